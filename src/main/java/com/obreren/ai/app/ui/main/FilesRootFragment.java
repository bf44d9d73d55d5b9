/*
 * Drives the root screen of the files area: a header that switches between a bind-device prompt
 * and the current device's status, a recording card, a transfer progress bar, and four tabbed file
 * lists. Device, recording and transfer state come from a FileTransferViewModel shared at activity
 * scope, and folder and file counts come from a FilesViewModel. Observers registered in
 * onViewCreated push that state into the views. Clicks route back into the view model or open
 * other screens. Two result launchers carry the cloud-sync and permission flows back into this
 * fragment. The periodic refresh and the flipper animation run only between onResume and onPause.
 */
package com.obreren.ai.app.ui.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.rallero.ble.master.BleMaster;
import com.rallero.business.FileItem;
import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.DeviceDto;
import com.obreren.ai.app.databinding.FragmentFilesRootBinding;
import com.obreren.ai.app.ui.BaseFragment;
import com.obreren.ai.app.ui.device.DeviceDetailActivity;
import com.obreren.ai.app.ui.device.DeviceListActivity;
import com.obreren.ai.app.ui.file.SearchActivity;
import com.obreren.ai.app.ui.intro.PermissionCheckActivity;
import com.obreren.ai.app.ui.other.CloudSyncActivity;
import com.obreren.ai.app.ui.record.RecordMarkActivity;
import com.obreren.ai.app.ui.web.WebViewActivity;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog;
import com.obreren.ai.app.ui.widget.GradientSpan;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.DimenUtils;
import com.obreren.ai.app.util.LocaleUtils;
import com.obreren.ai.app.util.PermissionUtils;
import com.obreren.ai.app.util.Spans;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FilesRootFragment extends BaseFragment {

    /**
     * View binding, valid only between onCreateView and onDestroyView; it is nulled when the view
     * is destroyed, so callbacks must not touch it after that.
     */
    private FragmentFilesRootBinding binding;
    private FileTransferViewModel transferViewModel;
    private FilesViewModel filesViewModel;
    /**
     * Created lazily, by the device-list observer or by showDevicePopup, whichever runs first, and
     * reused after that rather than rebuilt.
     */
    private PopupWindow devicePopupWindow;
    /**
     * Assigned only as a side effect of createDevicePopupWindow, so the popup must exist before
     * the device-list observer calls submitList on it.
     */
    private SlimAdapter popupAdapter;

    /**
     * Record id waiting for the cloud-sync screen to return; set when the wifi-only dialog is
     * confirmed and read by cloudSyncLauncher.
     */
    private Long pendingUploadRecordId;

    /**
     * Registered as a field initializer so that registration happens while the fragment is being
     * constructed, before it is started, which the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> cloudSyncLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A result with no pending id, for example a launch from elsewhere, is ignored.
                if (pendingUploadRecordId != null) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        transferViewModel.manualUpload(pendingUploadRecordId);
                    }
                    // Cleared whatever the result code, so a cancelled settings visit does not
                    // upload later.
                    pendingUploadRecordId = null;
                }
            });

    private final ActivityResultLauncher<Intent> permissionCheckLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // The device list opens only if the permission screen reports success; any other
                // result leaves the user here.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    startActivity(new Intent(getActivity(), DeviceListActivity.class));
                }
            });

    public static FilesRootFragment newInstance() {
        return new FilesRootFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        binding = FragmentFilesRootBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both view models are scoped to the host activity, so their state outlives this view and
        // is shared with anything else scoped to the same activity.
        transferViewModel = new ViewModelProvider(requireActivity()).get(FileTransferViewModel.class);
        filesViewModel = new ViewModelProvider(requireActivity()).get(FilesViewModel.class);

        setupHeader();
        setupTabs();
        observeViewModel();

        // Fade out the top header as the app bar collapses
        binding.appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // A range of zero means the app bar cannot collapse; returning early also avoids
            // dividing by zero.
            int scrollRange = appBarLayout.getTotalScrollRange();
            if (scrollRange == 0) {
                return;
            }
            // The 1.3 factor makes the header vanish before the bar fully collapses; with a range
            // of 200 and an offset of -100, alpha is 1 - 0.5 * 1.3 = 0.35, and it reaches 0 at
            // about 77% of the range.
            float fade = Math.max(0f, 1f - (Math.abs((float) verticalOffset) / scrollRange) * 1.3f);
            binding.clTop.setAlpha(fade);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopRefresh in onPause, so the view model polls only while this screen is in
        // the foreground.
        transferViewModel.startRefresh();
        binding.vsSupport.startFlipping();
    }

    @Override
    public void onPause() {
        transferViewModel.stopRefresh();
        binding.vsSupport.stopFlipping();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is dismissed before the binding is dropped because its dismiss listener writes
        // to the binding.
        if (devicePopupWindow != null) {
            devicePopupWindow.dismiss();
        }
        binding = null;
    }

    private void setupHeader() {
        String inspiration = getString(R.string.inspiration);
        String strikes = getString(R.string.strikes);
        String captureInspiration = getString(R.string.capture_inspiration);

        // Each matched word, inspiration and strikes, gets a gradient span; the supplier builds a
        // new GradientSpan on each call, so no span object is shared.
        binding.tvCaptureInspiration.setText(
                new Spans(captureInspiration)
                        .findAndSpan(inspiration, () -> new Object[]{new GradientSpan(0xFF0052FF, 0xFF00D4FF)}, false)
                        .findAndSpan(strikes, () -> new Object[]{new GradientSpan(0xFF0052FF, 0xFF00D4FF)}, false));

        binding.tvBindDevice.setOnClickListener(v -> toDeviceList());
        binding.llInspiration.setOnClickListener(v -> toDeviceList());

        // Opens the in-use device, or the first device if none is marked in use; for example [A
        // not in use, B in use] opens B, and [A, B] both not in use opens A.
        binding.ivCurrentDeviceStatus.setOnClickListener(v -> {
            List<DeviceDto> deviceList = transferViewModel.deviceList.getValue();
            if (deviceList != null && !deviceList.isEmpty()) {
                DeviceDto deviceDto = deviceList.stream()
                        .filter(item -> item.isUse)
                        .findFirst()
                        .orElse(deviceList.get(0));
                DeviceDetailActivity.start(v.getContext(), deviceDto.sn, false);
            }
            // Logged on every click, even when the list is empty and nothing opens.
            MobclickAgent.onEvent(v.getContext(), "note_home_device_connect_click");
        });
        // The popup opens through checkRecording's callback and is anchored to the clicked view's
        // parent; showDevicePopup also refuses to open while a recording exists.
        binding.tvCurrentDeviceStatus.setOnClickListener(v ->
                transferViewModel.checkRecording(() -> showDevicePopup((ViewGroup) v.getParent())));
        binding.ivCurrentDeviceArrow.setOnClickListener(v ->
                transferViewModel.checkRecording(() -> showDevicePopup((ViewGroup) v.getParent())));

        binding.llKnowledgeBaseTitle.setOnClickListener(v -> openDrawer());

        binding.ivSearch.setOnClickListener(v -> {
            startActivity(new Intent(v.getContext(), SearchActivity.class));
            MobclickAgent.onEvent(v.getContext(), "note_home_search_click");
        });

        binding.ivHeadset.setOnClickListener(v -> {
            WebViewActivity.start(v.getContext(), "https://support.example/server");
            MobclickAgent.onEvent(v.getContext(), "note_home_customer_service_click");
        });

        // Does nothing if no recording is active; the session id identifies which recording to
        // open for marking.
        binding.mvRecording.setOnClickListener(v -> {
            FileItem recording = transferViewModel.recording.getValue();
            if (recording != null) {
                MobclickAgent.onEvent(v.getContext(), "note_recording_click");
                RecordMarkActivity.start(v.getContext(), recording.sessionId);
            }
        });

        binding.mvWa.setOnClickListener(v -> {
            // Ignored while a recording exists or a transfer is in progress; Boolean.TRUE.equals
            // treats a null inProgress as false.
            if (transferViewModel.recording.getValue() != null
                    || Boolean.TRUE.equals(transferViewModel.inProgress.getValue())) {
                return;
            }
            openWhatsAppSupport();
        });

        binding.mvUserGuide.setOnClickListener(v -> {
            if (transferViewModel.recording.getValue() != null
                    || Boolean.TRUE.equals(transferViewModel.inProgress.getValue())) {
                return;
            }
            WebViewActivity.start(v.getContext(),
                    "https://support.example/subscription/userGuide",
                    getString(R.string.user_guide));
            MobclickAgent.onEvent(v.getContext(), "note_mine_user_guide_click");
        });

        binding.btnSpdUp.setOnClickListener(v -> {
            SelectTransferMethodDialog dialog = SelectTransferMethodDialog.newInstance();
            dialog.setOnMethodListener(transferType -> {
                // Only transfer type 1 triggers speedUp; any other choice closes the dialog with
                // no effect.
                if (transferType == 1) {
                    transferViewModel.speedUp();
                }
            });
            dialog.show(getParentFragmentManager(), "SelectTransferMethodDialog");
        });
    }

    private void setupTabs() {
        binding.viewPager.setAdapter(new KnowledgePagerAdapter(this));
        // A limit of 4 equals the page count, so every tab's fragment stays alive once created.
        binding.viewPager.setOffscreenPageLimit(4);

        // Labels for positions 0 to 3 must stay in step with KnowledgePagerAdapter.getItemCount; a
        // fifth page would get no text.
        new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) -> {
            switch (position) {
                case 0:
                    tab.setText(R.string.all);
                    break;
                case 1:
                    tab.setText(R.string.audio);
                    break;
                case 2:
                    tab.setText(R.string.docs);
                    break;
                case 3:
                    tab.setText(R.string.notes);
                    break;
            }
        }).attach();

        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only tabs 1 to 3 log an analytics event; selecting tab 0 logs nothing.
                switch (tab.getPosition()) {
                    case 1:
                        MobclickAgent.onEvent(requireContext(), "note_home_audio_click");
                        break;
                    case 2:
                        MobclickAgent.onEvent(requireContext(), "note_home_file_click");
                        break;
                    case 3:
                        MobclickAgent.onEvent(requireContext(), "note_home_note_click");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void observeViewModel() {
        // Expects a non-null list; the popup is created first so that popupAdapter exists before
        // submitList.
        transferViewModel.deviceList.observe(getViewLifecycleOwner(), deviceList -> {
            if (devicePopupWindow == null) {
                devicePopupWindow = createDevicePopupWindow();
            }
            popupAdapter.submitList(deviceList);

            // With no devices the bind prompts show; with any device they are replaced by the
            // current-device row.
            if (deviceList.isEmpty()) {
                binding.tvBindDevice.setVisibility(View.VISIBLE);
                binding.llInspiration.setVisibility(View.VISIBLE);
                binding.llCurrentDevice.setVisibility(View.GONE);
            } else {
                binding.tvBindDevice.setVisibility(View.GONE);
                binding.llInspiration.setVisibility(View.GONE);
                binding.llCurrentDevice.setVisibility(View.VISIBLE);

                // Status reflects the first in-use device only; if none is in use, the row shows
                // offline even when the list has devices.
                deviceList.stream()
                        .filter(item -> item.isUse)
                        .findFirst()
                        .ifPresentOrElse(deviceDto -> {
                            // A device counts as online only in state CONFIG_SUCCESS; every other
                            // state shows the disconnected icon.
                            boolean online = deviceDto.stateName == BleMaster.StateName.CONFIG_SUCCESS;
                            binding.ivCurrentDeviceStatus.setImageResource(online
                                    ? R.drawable.ic_device_connected
                                    : R.drawable.ic_device_disconnected);
                            binding.tvCurrentDeviceStatus.setText(online ? R.string.device_name : R.string.offline);
                        }, () -> {
                            binding.ivCurrentDeviceStatus.setImageResource(R.drawable.ic_device_disconnected);
                            binding.tvCurrentDeviceStatus.setText(R.string.offline);
                        });
            }
        });

        transferViewModel.recording.observe(getViewLifecycleOwner(), recordingChanged -> {
            // A null recording hides the card and stops the length counter that the non-null
            // branch starts.
            if (recordingChanged == null) {
                binding.mvRecording.setVisibility(View.GONE);
                transferViewModel.stopCountRecordingLength();
            } else {
                binding.mvRecording.setVisibility(View.VISIBLE);
                binding.ivScene.setImageResource(recordingChanged.scene == 2
                        ? R.drawable.ic_list_phone
                        : R.drawable.ic_list_microphone);
                // The session id is taken as seconds and scaled to milliseconds for Date; for
                // example 60 becomes 60000 ms after the epoch.
                binding.tvTime.setText(DateUtils.dateToStr(new Date(recordingChanged.sessionId * 1000L), LocaleUtils.getLocaleDatePattern()));
                transferViewModel.startCountRecordingLength(recordingChanged.sessionId);
            }
        });

        transferViewModel.recordingLength.observe(getViewLifecycleOwner(), recordingLength ->
                binding.tvRecordingLength.setText(recordingLength));

        transferViewModel.inProgress.observe(getViewLifecycleOwner(), inProgress ->
                binding.mvProgress.setVisibility(inProgress ? View.VISIBLE : View.GONE));

        transferViewModel.countProgress.observe(getViewLifecycleOwner(), progress ->
                binding.tvSummaryProgress.setText(getString(R.string.transferring, progress)));

        // The literal %% prints a percent sign, so a value of 42 shows as 42%.
        transferViewModel.percentProgress.observe(getViewLifecycleOwner(), percent ->
                binding.tvCurrentProgress.setText(String.format("%s%%", percent)));

        transferViewModel.connectSuccessEvent.observe(getViewLifecycleOwner(), sn ->
                DeviceDetailActivity.start(requireContext(), sn, true));

        transferViewModel.wifiSuccessEvent.observe(getViewLifecycleOwner(), deviceInfo -> {
            WifiTransferDialog dialog = WifiTransferDialog.newInstance(
                    deviceInfo.getFirst(),
                    deviceInfo.getSecond(),
                    deviceInfo.getThird(),
                    transferViewModel.getPendingFileIds());
            // Messages from the dialog are routed through the view model instead of being shown
            // directly.
            dialog.setOnMessageListener(transferViewModel::delegateToast);
            dialog.show(getParentFragmentManager(), "WifiTransferDialog");
        });

        transferViewModel.wifiOnlyBlockedEvent.observe(getViewLifecycleOwner(), recordId -> {
            ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                    getString(R.string.wifi_only_enabled_title),
                    getString(R.string.wifi_only_enabled_message),
                    getString(R.string.wifi_only_enabled_settings),
                    getString(R.string.cancel),
                    R.style.Widget_App_Button_Primary);
            dialog.setOnActionConfirmedListener(() -> {
                // The id is stored before launching so the result callback knows which record to
                // upload once settings return OK.
                pendingUploadRecordId = recordId;
                cloudSyncLauncher.launch(new Intent(requireContext(), CloudSyncActivity.class));
            });
            dialog.show(getParentFragmentManager(), "WifiOnlyBlockedDialog");
        });

        transferViewModel.useCellularDataEvent.observe(getViewLifecycleOwner(), ignored -> {
            ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                    getString(R.string.use_cellular_data_title),
                    getString(R.string.use_cellular_data_message),
                    getString(R.string.continue_str),
                    getString(R.string.use_cellular_data_not_now),
                    R.style.Widget_App_Button_Primary);
            // Only the confirm action resumes; dismissing or choosing not now does nothing here.
            dialog.setOnActionConfirmedListener(() -> transferViewModel.allowCellularAndResume());
            dialog.show(getParentFragmentManager(), "UseCellularDataDialog");
        });

        filesViewModel.currentFolder.observe(getViewLifecycleOwner(), folder -> {
            // Null or unnamed folders are ignored, leaving the previous title in place.
            if (folder == null || TextUtils.isEmpty(folder.name)) {
                return;
            }
            // Two sentinel names map to localized titles: __ALL__ shows the knowledge-base label
            // and __UNCATEGORIZED__ shows unfiled; any other name is shown as-is.
            binding.tvKnowledgeBaseTitle.setText("__ALL__".equals(folder.name)
                    ? getString(R.string.knowledge_base)
                    : "__UNCATEGORIZED__".equals(folder.name)
                            ? getString(R.string.unfiled)
                            : folder.name);
        });

        filesViewModel.allFiles.observe(getViewLifecycleOwner(), files -> {
            // A null list counts as zero, so three files display as " ( 3 ) ".
            int size = files == null ? 0 : files.size();
            binding.tvRecordCount.setText(String.format(Locale.getDefault(), " ( %d ) ", size));
        });
    }

    private void showDevicePopup(View anchor) {
        // Refuses to open while a recording exists, even when reached without checkRecording.
        if (transferViewModel.recording.getValue() != null) {
            return;
        }
        if (devicePopupWindow == null) {
            devicePopupWindow = createDevicePopupWindow();
        }
        // A second tap while the popup is showing closes it, so the arrow acts as a toggle.
        if (devicePopupWindow.isShowing()) {
            devicePopupWindow.dismiss();
            return;
        }
        int margin = (int) DimenUtils.dipToPixels(16, requireContext());
        // Width is reset on every show because the parent's width can change after the popup was
        // created.
        devicePopupWindow.setWidth(devicePopupWidth());
        devicePopupWindow.showAsDropDown(anchor, 0, margin);
        // The arrow points up while open; the dismiss listener set in createDevicePopupWindow
        // turns it back down.
        binding.ivCurrentDeviceArrow.setImageResource(R.drawable.ic_arrow_up);
    }

    /** The device row's parent width minus 32dp. */
    private int devicePopupWidth() {
        return ((ViewGroup) binding.flDevice.getParent()).getWidth() - (int) DimenUtils.dipToPixels(32, requireContext());
    }

    private PopupWindow createDevicePopupWindow() {
        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the root only for layout parameters; attachToRoot is false because the
        // PopupWindow hosts the view.
        View popupView = inflater.inflate(R.layout.popup_device_list, binding.getRoot(), false);
        // Width is the device row's parent width minus 32dp, measured again each time it is shown.
        int width = devicePopupWidth();
        // Passing true makes the popup focusable, so touches outside it and the back key dismiss
        // it.
        PopupWindow popupWindow = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        RecyclerView recyclerView = popupView.findViewById(R.id.rv_popup_devices);
        TextView addDeviceButton = popupView.findViewById(R.id.btn_add_device);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        popupAdapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<DeviceDto>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_popup_device;
                    }

                    @Override
                    public void onInit(SlimAdapter.SlimViewHolder<DeviceDto> holder) {
                        holder.clicked(view -> {
                            // Reads itemData at click time, so a recycled holder connects to the
                            // device it currently shows, not the one it was created for.
                            transferViewModel.connect(holder.itemData.sn);
                            popupWindow.dismiss();
                        });
                    }

                    @Override
                    public void onBind(DeviceDto data, SlimAdapter.SlimViewHolder<DeviceDto> holder) {
                        // Same online rule as the header: only CONFIG_SUCCESS gets the primary
                        // text colour and the connected icon.
                        boolean online = data.stateName == BleMaster.StateName.CONFIG_SUCCESS;
                        holder.text(R.id.tv_device_sn, "SN:" + data.sn)
                                .textColor(R.id.tv_device_sn, ContextCompat.getColor(holder.itemView.getContext(),
                                        online ? R.color.font_primary : R.color.font_secondary))
                                .image(R.id.iv_device_status, online
                                        ? R.drawable.ic_device_connected
                                        : R.drawable.ic_device_disconnected);
                    }
                })
                .attachTo(recyclerView);

        addDeviceButton.setOnClickListener(view -> {
            toDeviceList();
            popupWindow.dismiss();
            MobclickAgent.onEvent(view.getContext(), "note_home_add_device_click");
        });

        // Runs on every dismissal, whether from a row, the add button, an outside touch or
        // onDestroyView.
        popupWindow.setOnDismissListener(() ->
                binding.ivCurrentDeviceArrow.setImageResource(R.drawable.ic_arrow_down));
        return popupWindow;
    }

    private void toDeviceList() {
        // Goes straight to the device list only when both the Bluetooth and location checks pass;
        // otherwise the permission screen runs first, and permissionCheckLauncher opens the list
        // on success.
        if (PermissionUtils.isBluetoothFullySatisfied() && PermissionUtils.isLocationFullySatisfied()) {
            startActivity(new Intent(getActivity(), DeviceListActivity.class));
            return;
        }
        permissionCheckLauncher.launch(new Intent(getActivity(), PermissionCheckActivity.class));
    }

    private void openDrawer() {
        // A no-op when the host is any other activity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openDrawer();
        }
    }

    private void openWhatsAppSupport() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/00000000000"));
            // NEW_TASK lets the link open in a separate task of whatever app handles it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            // Reached when no installed app can handle the link; the user sees the support channel
            // text as a toast instead.
            showToast(getString(R.string.whatsapp_support_channel));
        }
    }

    /**
     * Static, so it holds no implicit reference to the enclosing fragment; the fragment passed to
     * super owns the page lifecycles.
     */
    private static class KnowledgePagerAdapter extends FragmentStateAdapter {

        public KnowledgePagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // The page position is passed through unchanged, so FilesFragment gets values 0 to 3
            // matching the tab labels.
            return FilesFragment.newInstance(position);
        }

        @Override
        public int getItemCount() {
            // Four pages, matching the tab labels and the offscreen limit set in setupTabs.
            return 4;
        }
    }
}
