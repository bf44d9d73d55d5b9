/*
 * Builds the account screen: the user's name, ID and avatar, a membership card styled by tier, and
 * a menu that opens other screens and logs an analytics event on each tap. onViewCreated gets two
 * view models scoped to the host activity, so their data is shared with other screens of that
 * activity, then fills the menu, wires the clicks and starts observing. onResume asks MeViewModel
 * to refetch user, membership and preference data, and the observers redraw the views when the
 * results arrive. The binding exists only between onCreateView and onDestroyView.
 */
package com.obreren.ai.app.ui.main;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.rallero.business.Device;
import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.DeviceDto;
import com.obreren.ai.app.databinding.FragmentMeBinding;
import com.obreren.ai.app.ui.BaseFragment;
import com.obreren.ai.app.ui.account.AccountProfileActivity;
import com.obreren.ai.app.ui.device.DeviceDetailActivity;
import com.obreren.ai.app.ui.membership.MembershipActivity;
import com.obreren.ai.app.ui.membership.PurchaseMembershipActivity;
import com.obreren.ai.app.ui.other.AboutUsActivity;
import com.obreren.ai.app.ui.other.CloudSyncActivity;
import com.obreren.ai.app.ui.other.RecPointWebActivity;
import com.obreren.ai.app.ui.preference.PreferenceActivity;
import com.obreren.ai.app.ui.web.WebViewActivity;
import com.obreren.ai.app.ui.widget.GradientSpan;
import com.obreren.ai.app.util.Spans;

import java.util.List;

public class MeFragment extends BaseFragment {

    /**
     * Valid only while the view exists; onDestroyView sets it to null, so it must not be touched
     * outside the view lifecycle.
     */
    private FragmentMeBinding binding;
    private FileTransferViewModel transferViewModel;
    private MeViewModel mViewModel;

    // 标准版、Pro版、无限卡
    private final int[] membershipBg = {R.drawable.bg_membership_standard, R.drawable.bg_membership_pro, R.drawable.bg_membership_unlimited};
    /**
     * These five arrays run in parallel and are indexed by getMemberDisplayIndex, which returns 0,
     * 1 or 2, so each array needs exactly three entries in the same tier order.
     */
    private final int[] membershipText = {R.string.me_standard_member, R.string.me_pro_member, R.string.me_unlimited_member};
    private final int[] membershipTextColor = {R.color.membership_standard, R.color.membership_pro, R.color.membership_unlimited};
    private final int[] membershipBtnBg = {R.drawable.bg_btn_membership_standard, R.drawable.bg_btn_membership_pro, R.drawable.bg_btn_membership_unlimited};
    /**
     * Raw ARGB colour ints rather than resource IDs, which is why they go straight to setTextColor
     * without ContextCompat.
     */
    private final int[] membershipBtnTextColor = {0xFFFFFFFF, 0xFF4E35B8, 0xFF2A1705};

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentMeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both view models come from the activity's store, not the fragment's, so they outlive
        // this fragment's view and keep the last fetched values between visits.
        transferViewModel = new ViewModelProvider(requireActivity()).get(FileTransferViewModel.class);
        mViewModel = new ViewModelProvider(requireActivity()).get(MeViewModel.class);
        setupMenuItems();
        setupClickListeners();
        observeViewModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume picks up changes made on screens opened from here, such as
        // profile, membership or preference edits, when the user comes back.
        mViewModel.fetchUserDetail();
        mViewModel.fetchUserMember();
        mViewModel.fetchPreference();
    }

    private void observeViewModel() {
        // Observers are bound to the view lifecycle owner, so they stop before onDestroyView
        // clears the binding and never write to a null binding.
        mViewModel.avatarResId.observe(getViewLifecycleOwner(), resId -> binding.ivAvatar.setImageResource(resId));

        mViewModel.preference.observe(getViewLifecycleOwner(), it -> {
            // A null preference or a null autoTransfer both show as off; only an explicit true
            // shows on.
            boolean on = it != null && Boolean.TRUE.equals(it.autoTransfer);
            setupMenuValue(binding.itemCloudSync.getRoot(), getString(on ? R.string.me_on : R.string.me_off));
        });

        mViewModel.user.observe(getViewLifecycleOwner(), it -> {
            binding.tvUsername.setText(it.name);
            binding.tvUserId.setText(it.codeId);
        });
        mViewModel.userMember.observe(getViewLifecycleOwner(), it -> {
            // Many backend levels fold into three display styles; for example, level 5 gives index
            // 1, so the pro background, text and button colours are used.
            int level = getMemberDisplayIndex(it.memberLevel);
            int leftUsageColor = ContextCompat.getColor(requireContext(), membershipTextColor[level]);
            binding.membershipHeader.setBackgroundResource(membershipBg[level]);
            binding.tvLeftUsage.setTextColor(leftUsageColor);
            binding.tvAiUsage.setTextColor(leftUsageColor);
            binding.ivMembershipArrow.setImageTintList(ColorStateList.valueOf(leftUsageColor));
            binding.ivQuestion.setImageTintList(ColorStateList.valueOf(leftUsageColor));

            String planText = getString(membershipText[level]);
            // Index 2 is the unlimited tier: both the minutes and the AI lines show unlimited
            // text, and no counts are computed.
            if (level == 2) {
                binding.tvMembershipPlan.setText(new Spans().append(planText, new GradientSpan(
                        0xFFF0EAD0,
                        0xFFEFCBA1,
                        0xFFEDAD72
                )));
                binding.tvLeftUsage.setText(getString(R.string.me_left_unlimited));
                binding.tvAiUsage.setText(getString(R.string.me_ai_unlimited));
            } else {
                // Seconds are converted to whole minutes; with durationCount 3600 and useCount
                // 1500 the text gets 35 remaining out of 60.
                String leftMinsStr = getString(R.string.me_left_mins, Math.round((it.durationCount - it.useCount) / 60f), Math.round(it.durationCount / 60f));
                String minsStr = String.valueOf(Math.round((it.durationCount - it.useCount) / 60f));
                // The remaining-minutes number is found inside the formatted string and made bold,
                // so minsStr must be rounded the same way as the first format argument.
                binding.tvLeftUsage.setText(new Spans(leftMinsStr).findAndSpan(minsStr, () -> new Object[]{new StyleSpan(Typeface.BOLD)}, true));
                // The pro tier has limited minutes but unlimited AI requests, so only the plan
                // name gets a gradient and the AI line gets fixed text.
                if (level == 1) {
                    binding.tvMembershipPlan.setText(new Spans().append(planText, new GradientSpan(
                            0xFFFFFFFF,
                            0xFFF4EFFF,
                            0xFFD8C7FF
                    )));
                    binding.tvAiUsage.setText(getString(R.string.me_ai_unlimited));
                } else {
                    // The standard tier sets an explicit text colour because it has no gradient
                    // span; the tiers above rely on the span for colour.
                    binding.tvMembershipPlan.setText(planText);
                    binding.tvMembershipPlan.setTextColor(0xFF23324A);
                    // The standard tier shows remaining AI requests as limit minus used, and the
                    // remaining number is bolded the same way as the minutes.
                    String aiUsageStr = getString(R.string.me_ai_count, it.aiRequestLimit - it.aiRequestCount, it.aiRequestLimit);
                    String aiCountStr = String.valueOf(it.aiRequestLimit - it.aiRequestCount);
                    binding.tvAiUsage.setText(new Spans(aiUsageStr).findAndSpan(aiCountStr, () -> new Object[]{new StyleSpan(Typeface.BOLD)}, true));
                }
            }
            // Only the standard tier is offered an upgrade; the pro and unlimited tiers are
            // offered a renewal.
            if (level == 0) {
                binding.btnMembershipAction.setText(R.string.me_upgrade_now);
            } else {
                binding.btnMembershipAction.setText(R.string.me_renew_now);
            }
            // The tint is cleared first; otherwise a theme background tint would recolour the
            // tier-specific drawable set next.
            binding.btnMembershipAction.setBackgroundTintList(null);
            binding.btnMembershipAction.setBackgroundResource(membershipBtnBg[level]);
            binding.btnMembershipAction.setTextColor(membershipBtnTextColor[level]);
        });
    }

    private void setupMenuItems() {
        setupMenuItem(binding.itemCloudSync.getRoot(), R.drawable.ic_me_cloud_sync, R.string.me_cloud_sync);
        // Shows off until the preference observer reports the real value from the view model.
        setupMenuValue(binding.itemCloudSync.getRoot(), getString(R.string.me_off));
        setupMenuItem(binding.itemRecpointWeb.getRoot(), R.drawable.ic_me_rec_point_web, R.string.me_recpoint_web);
        setupMenuItem(binding.itemUserGuide.getRoot(), R.drawable.ic_me_user_guide, R.string.user_guide);
        setupMenuItem(binding.itemMyDevices.getRoot(), R.drawable.ic_me_my_devices, R.string.me_my_devices);
        setupMenuItem(binding.itemPreference.getRoot(), R.drawable.ic_me_preferences, R.string.preference);
        setupMenuItem(binding.itemHelpSupport.getRoot(), R.drawable.ic_me_help, R.string.me_help_support);
        setupMenuItem(binding.itemAbout.getRoot(), R.drawable.ic_me_about, R.string.about_recpoint);
    }

    private void setupMenuItem(View menuItemView, int iconRes, int titleRes) {
        ImageView ivIcon = menuItemView.findViewById(R.id.iv_menu_icon);
        TextView tvTitle = menuItemView.findViewById(R.id.tv_menu_title);

        ivIcon.setImageResource(iconRes);
        tvTitle.setText(titleRes);
    }

    /**
     * The value view is made visible here, so menu items that never get a value keep that view in
     * its layout default state.
     */
    private void setupMenuValue(View menuItemView, String value) {
        TextView tvValue = menuItemView.findViewById(R.id.tv_menu_value);
        tvValue.setText(value);
        tvValue.setVisibility(View.VISIBLE);
    }

    private void setupClickListeners() {
        // Passes whatever user is cached in the view model, which is null if no fetch has
        // succeeded yet.
        binding.userInfoContainer.setOnClickListener(v -> AccountProfileActivity.start(requireContext(), mViewModel.user.getValue()));

        binding.membershipCard.setOnClickListener(v -> MembershipActivity.start(requireContext(), mViewModel.user.getValue(), mViewModel.userMember.getValue()));

        binding.btnMembershipAction.setOnClickListener(v -> PurchaseMembershipActivity.start(requireContext()));

        binding.ivQuestion.setOnClickListener(this::showLeftTooltip);

        binding.itemCloudSync.getRoot().setOnClickListener(v -> {
            CloudSyncActivity.start(v.getContext(), mViewModel.preference.getValue(), mViewModel.userMember.getValue());
            MobclickAgent.onEvent(v.getContext(), "note_mine_private_cloud_click");
        });
        binding.itemRecpointWeb.getRoot().setOnClickListener(v -> {
            RecPointWebActivity.start(v.getContext());
            MobclickAgent.onEvent(v.getContext(), "note_mine_web_click");
        });
        binding.itemUserGuide.getRoot().setOnClickListener(v -> {
            WebViewActivity.start(requireContext(), "https://app.example/subscription/userGuide", getString(R.string.user_guide));
            MobclickAgent.onEvent(v.getContext(), "note_mine_user_guide_click");
        });
        // The device lookup and navigation run only inside the callback handed to checkRecording,
        // not directly on tap.
        binding.itemMyDevices.getRoot().setOnClickListener(v -> transferViewModel.checkRecording(() -> {
            Device device = App.getInstance().getBleMasterListener().getCurrentDevice();
            // With no current connected device, the fallback is the first list entry marked isUse,
            // or else the first entry; an empty or null list only shows a toast.
            if (device == null) {
                List<DeviceDto> deviceList = transferViewModel.deviceList.getValue();
                if (deviceList == null || deviceList.isEmpty()) {
                    showToast(getString(R.string.no_connected_device));
                } else {
                    // orElse evaluates get(0) eagerly, which is fine here because the list was
                    // checked to be non-empty.
                    DeviceDto defaultDevice = deviceList.stream().filter(it -> it.isUse).findFirst().orElse(deviceList.get(0));
                    DeviceDetailActivity.start(requireContext(), defaultDevice.sn, false);
                }
            } else {
                DeviceDetailActivity.start(requireContext(), device.sn, false);
            }
            MobclickAgent.onEvent(v.getContext(), "note_mine_my_devices_click");
        }));
        binding.itemPreference.getRoot().setOnClickListener(v -> {
            PreferenceActivity.start(requireContext());
            MobclickAgent.onEvent(v.getContext(), "note_mine_preferences_click");
        });
        binding.itemHelpSupport.getRoot().setOnClickListener(v -> {
            WebViewActivity.start(requireContext(), "https://app.example/document?agreement=helpAndFeedback", getString(R.string.me_help_support));
            MobclickAgent.onEvent(v.getContext(), "note_mine_help_support_click");
        });
        binding.itemAbout.getRoot().setOnClickListener(v -> {
            AboutUsActivity.start(requireContext());
            MobclickAgent.onEvent(v.getContext(), "note_mine_about_click");
        });
    }

    private void showLeftTooltip(View anchor) {
        // Inflated with no parent because a PopupWindow supplies its own window; root layout
        // params from XML are therefore ignored.
        View popupView = LayoutInflater.from(requireContext()).inflate(R.layout.popup_tooltip, null);
        TextView tvTooltip = popupView.findViewById(R.id.tv_tooltip);
        tvTooltip.setText(R.string.me_left_tooltip);
        // The last argument makes the popup focusable, and with the transparent background and
        // outside-touchable flag a tap outside dismisses it.
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setElevation(8);
        popupWindow.setOutsideTouchable(true);
        // The popup is measured before showing so its width is known for centring.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The x offset centres the popup under the anchor: with popup width 200 and anchor width
        // 24 it is -100 + 12 = -88, and it sits 4 pixels below.
        popupWindow.showAsDropDown(anchor, -(popupView.getMeasuredWidth() / 2) + anchor.getWidth() / 2, 4);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view hierarchy, since the fragment instance can outlive its view, for
        // example on the back stack.
        binding = null;
    }

    // Maps the member level to the index used by the membership style arrays
    private int getMemberDisplayIndex(int memberLevel) {
        // For example, 2, 3 and 5 map to index 1; 4 and 6 map to index 2; 1, 0 or any unknown
        // value falls back to index 0.
        switch (memberLevel) {
            case 2:
            case 3:
            case 5:
                return 1;
            case 4:
            case 6:
                return 2;
            default:
                return 0;
        }
    }
}
