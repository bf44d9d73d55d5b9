/*
 * Hosts the main screen, which is set up only when an access token is stored; a missing Bluetooth
 * or location permission opens the permission screen on top. Three tab fragments share one
 * container and are switched by hiding and showing, while a drawer fragment sits in its own
 * container. Four activity-scoped view models are observed here: their progress and toast streams
 * drive the shared progress indicator and toasts, and the transfer model's recording stream drives
 * the record button. Two document pickers feed the file view model after size and type checks, and
 * the visible tab's tag is saved so the same tab comes back after recreation.
 */
package com.obreren.ai.app.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.rallero.business.FileItem;
import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.UserMember;
import com.obreren.ai.app.databinding.ActivityMainBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.common.GuideOverlayView;
import com.obreren.ai.app.ui.device.UsbAccessActivity;
import com.obreren.ai.app.ui.intro.IntroActivity;
import com.obreren.ai.app.ui.intro.PermissionCheckActivity;
import com.obreren.ai.app.ui.knowledge.NoteEditActivity;
import com.obreren.ai.app.ui.membership.AiLimitDialog;
import com.obreren.ai.app.ui.preference.IndustryLabelActivity;
import com.obreren.ai.app.util.PermissionUtils;

import java.util.Locale;

public class MainActivity extends BaseActivity {

    /**
     * Bundle key for the visible tab's tag; the other tags are used both to add the fragments and
     * to find them again after recreation.
     */
    private static final String ACTIVE_FRAGMENT_TAG = "ACTIVE_FRAGMENT_TAG";
    private static final String FOLDER_FRAGMENT_TAG = "FOLDER_FRAGMENT_TAG";
    private static final String AI_ASSISTANT_FRAGMENT_TAG = "AI_ASSISTANT_FRAGMENT_TAG";
    private static final String ME_FRAGMENT_TAG = "ME_FRAGMENT_TAG";
    private static final String DRAWER_FRAGMENT_TAG = "DRAWER_FRAGMENT_TAG";
    private ActivityMainBinding binding;

    private FilesRootFragment mFilesRootFragment;
    private AiAssistantFragment mAiAssistantFragment;
    private MeFragment mMeFragment;
    private DrawerFragment mDrawerFragment;
    /**
     * The tab shown now; switchFragment hides it before showing another, and showFirstContentGuide
     * runs only while it is the files tab.
     */
    private Fragment mActiveFragment;

    /**
     * 组件间共享的ViewModel，绑定Activity生命周期
     */

    private FilesViewModel filesViewModel;
    private FileTransferViewModel transferViewModel;
    private AiAssistantViewModel aiAssistantViewModel;
    private MeViewModel meViewModel;

    /**
     * Latest value from the recording stream; null means no recording is running, and the record
     * button uses this to choose between start and stop.
     */
    private FileItem recording;
    /**
     * The guide overlay on screen, if any; each guide step dismisses it and sets it to null before
     * the next overlay is shown.
     */
    private GuideOverlayView guideOverlayView;

    /**
     * Checks the resolver's MIME type first, ignoring case. If that does not match, it falls back
     * to the display name's extension, so a file with an unknown type named notes.MD still passes.
     * A missing or empty name is rejected.
     */
    private boolean isSupportedDocumentUri(Uri uri) {
        String mimeType = getContentResolver().getType(uri);
        if ("application/pdf".equalsIgnoreCase(mimeType)
                || "text/plain".equalsIgnoreCase(mimeType)
                || "text/markdown".equalsIgnoreCase(mimeType)) {
            return true;
        }
        // 扩展名兜底
        DocumentFile documentFile = DocumentFile.fromSingleUri(this, uri);
        String fileName = documentFile != null ? documentFile.getName() : null;
        if (TextUtils.isEmpty(fileName)) return false;
        String lower = fileName.toLowerCase(Locale.ROOT);
        return lower.endsWith(".pdf") || lower.endsWith(".txt") || lower.endsWith(".md") || lower.endsWith(".markdown");
    }

    /**
     * The lowercased MIME type is compared with a fixed list of MP3, WAV and M4A types. An image
     * type is rejected at once, without the name check; any other or absent type falls through to
     * the .mp3, .wav or .m4a extension check.
     */
    private boolean isSupportedAudioUri(Uri uri) {
        String mimeType = getContentResolver().getType(uri);
        if (!TextUtils.isEmpty(mimeType)) {
            String lower = mimeType.toLowerCase(java.util.Locale.ROOT);
            if ("audio/mpeg".equals(lower)
                    || "audio/mp3".equals(lower)
                    || "audio/wav".equals(lower)
                    || "audio/x-wav".equals(lower)
                    || "audio/wave".equals(lower)
                    || "audio/x-pn-wav".equals(lower)
                    || "audio/mp4".equals(lower)
                    || "audio/x-m4a".equals(lower)) {
                return true;
            }
            if (lower.startsWith("image/")) {
                return false;
            }
        }
        // 扩展名兜底
        DocumentFile documentFile = DocumentFile.fromSingleUri(this, uri);
        String fileName = documentFile != null ? documentFile.getName() : null;
        if (TextUtils.isEmpty(fileName)) return false;
        String lower = fileName.toLowerCase(java.util.Locale.ROOT);
        return lower.endsWith(".mp3") || lower.endsWith(".wav") || lower.endsWith(".m4a");
    }

    /**
     * Returns false when the uri cannot be resolved or the document does not exist; otherwise the
     * size limit is inclusive, so a file of exactly maxBytes passes.
     */
    private boolean isFileSizeValid(Uri uri, long maxBytes) {
        DocumentFile documentFile = DocumentFile.fromSingleUri(this, uri);
        if (documentFile == null || !documentFile.exists()) {
            return false;
        }
        return documentFile.length() <= maxBytes;
    }

    /**
     * 上传音频文件
     */
    private final ActivityResultLauncher<String[]> mPickAudio = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(), uri -> {
                // A null uri means the picker was cancelled. Size is checked before type, so an
                // oversized file of any type gets the size message; 104857600 bytes is 100 × 1024
                // × 1024.
                if (uri == null) return;
                if (!isFileSizeValid(uri, 104857600L)) {
                    showToast(getString(R.string.audio_size_limit_exceeded));
                    return;
                }
                if (!isSupportedAudioUri(uri)) {
                    showToast(getString(R.string.unsupported_audio_format));
                    return;
                }
                filesViewModel.importAudio(uri);
            });

    /**
     * 上传文档文件
     */
    private final ActivityResultLauncher<String[]> mPickDoc = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(), uri -> {
                // Same order as the audio picker, with a limit of 15728640 bytes, which is 15 ×
                // 1024 × 1024.
                if (uri == null) return;
                if (!isFileSizeValid(uri, 15728640L)) {
                    showToast(getString(R.string.file_size_limit_exceeded));
                    return;
                }
                if (!isSupportedDocumentUri(uri)) {
                    showToast(getString(R.string.unsupported_file_format));
                    return;
                }
                filesViewModel.uploadDoc(uri);
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, as the splash screen library requires.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "app_launch_load");

        // 检查是否需要重定向到IntroActivity
        if (TextUtils.isEmpty(App.getInstance().getDataStoreManager().getAccessToken())) {
            // 重定向到IntroActivity
            Intent intent = new Intent(this, IntroActivity.class);
            // Without a token this activity finishes, and the return skips all view and view model
            // setup, so later callbacks must not assume that setup ran.
            startActivity(intent);
            finish();
            return;
        }

        // The permission screen is started on top, but setup continues so the main screen already
        // exists underneath when the user returns.
        if (!PermissionUtils.isBluetoothFullySatisfied() ||!PermissionUtils.isLocationFullySatisfied()) {
            Intent intent = new Intent(this, PermissionCheckActivity.class);
            startActivity(intent);
        }

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // 强制 FAB 位于最上层
        binding.fabRecord.bringToFront();


        // The bottom margin is read once, before any insets arrive, so each inset pass adds the
        // bar height to the original value instead of an enlarged one; a 16 px margin with a 48 px
        // bar becomes 64 px on every pass and never grows further.
        int margin = ((ViewGroup.MarginLayoutParams) binding.bottomNavigationView.getLayoutParams()).bottomMargin;

        ViewCompat.setOnApplyWindowInsetsListener(binding.mainContent, (v, insets) -> {
            androidx.core.graphics.Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Bottom padding stays 0 because the bottom inset goes into the navigation bar's
            // margin instead.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.bottomNavigationView.getLayoutParams();
            params.bottomMargin = margin + systemBars.bottom;
            binding.bottomNavigationView.setLayoutParams(params);
            return insets;
        });

        // This pass-through listener replaces the navigation view's own inset handling, leaving
        // the margin set above as its only bottom offset.
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomNavigationView, (v, insets) -> insets);

        // Prevent BottomNavigationView from tinting item icons
        binding.bottomNavigationView.setItemIconTintList(null);

        // Scoped to this activity, so any fragment that asks the activity's ViewModelProvider for
        // these classes gets these same instances.
        filesViewModel = new ViewModelProvider(this).get(FilesViewModel.class);
        transferViewModel = new ViewModelProvider(this).get(FileTransferViewModel.class);
        aiAssistantViewModel = new ViewModelProvider(this).get(AiAssistantViewModel.class);
        meViewModel = new ViewModelProvider(this).get(MeViewModel.class);

        // All three tabs are added at once with only the files tab visible, so switching tabs
        // later only hides and shows them and never recreates them.
        if (savedInstanceState == null) {
            // 首次启动时，创建并显示Fragment
            mFilesRootFragment = FilesRootFragment.newInstance();
            mAiAssistantFragment = new AiAssistantFragment();
            mMeFragment = MeFragment.newInstance();
            mDrawerFragment = DrawerFragment.newInstance();

            mActiveFragment = mFilesRootFragment;

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mFilesRootFragment, FOLDER_FRAGMENT_TAG)
                    .add(R.id.fragment_container, mAiAssistantFragment, AI_ASSISTANT_FRAGMENT_TAG).hide(mAiAssistantFragment)
                    .add(R.id.fragment_container, mMeFragment, ME_FRAGMENT_TAG).hide(mMeFragment)
                    .commit();

            // DrawerFragment 放入独立容器
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.drawer_container, mDrawerFragment, DRAWER_FRAGMENT_TAG)
                    .commit();
        } else {
            // 配置更改后（如屏幕旋转），从FragmentManager中恢复引用
            mFilesRootFragment = (FilesRootFragment) getSupportFragmentManager().findFragmentByTag(FOLDER_FRAGMENT_TAG);
            mAiAssistantFragment = (AiAssistantFragment) getSupportFragmentManager().findFragmentByTag(AI_ASSISTANT_FRAGMENT_TAG);
            mMeFragment = (MeFragment) getSupportFragmentManager().findFragmentByTag(ME_FRAGMENT_TAG);
            mDrawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentByTag(DRAWER_FRAGMENT_TAG);

            // 恢复mActiveFragment的引用
            String activeFragmentTag = savedInstanceState.getString(ACTIVE_FRAGMENT_TAG);
            // A tag is saved only when a fragment was active; with none saved, the files tab is
            // used.
            if (activeFragmentTag != null) {
                mActiveFragment = getSupportFragmentManager().findFragmentByTag(activeFragmentTag);
            } else {
                // 如果没有保存，就默认为主Fragment
                mActiveFragment = mFilesRootFragment;
            }
        }

        // Tab items return true so they become selected. The upload item returns false, so it
        // starts the audio flow while the current tab stays highlighted.
        binding.bottomNavigationView.setOnItemSelectedListener(
                item -> {
                    int itemId = item.getItemId();
                    if (itemId == R.id.nav_files) {
                        switchFragment(mFilesRootFragment);
                        MobclickAgent.onEvent(this, "note_tab_file_click");
                        return true;
                    } else if (itemId == R.id.nav_ai_mastery) {
                        switchFragment(mAiAssistantFragment);
                        MobclickAgent.onEvent(this, "note_tab_ai_assistant_click");
                        return true;
                    } else if (itemId == R.id.nav_upload) {
                        uploadAudio();
                        MobclickAgent.onEvent(this, "note_home_upload_file_click");
                        return false;
                    } else if (itemId == R.id.nav_me) {
                        switchFragment(mMeFragment);
                        MobclickAgent.onEvent(this, "note_tab_mine_click");
                        return true;
                    }
                    return false;
                });

        binding.fabAdd.setOnClickListener(v -> {
            showAddContentDialog();
            MobclickAgent.onEvent(this, "note_home_plus_bottom_click");
        });

        // Decides from the cached recording value: null starts a recording, anything else stops
        // it. The button's look changes only when the recording stream emits, not on the click
        // itself.
        binding.fabRecord.setOnClickListener(v -> {
            FileItem record = recording;
            FileTransferViewModel viewModel = transferViewModel;
            if (record == null) {
                viewModel.startRecord();
            } else {
                viewModel.stopRecord();
            }
            MobclickAgent.onEvent(this, "note_tab_record_button_click");
        });

        // Caching the value here keeps the record button's click handler in step with the
        // animation shown.
        transferViewModel.recording.observe(this, item -> {
            recording = item;
            if (item == null) {
                binding.fabRecord.cancelAnimation();
                binding.fabRecord.setImageResource(R.drawable.ic_recoding_not);
            } else {
                binding.fabRecord.setAnimation(R.raw.ic_recording_lottie);
                binding.fabRecord.playAnimation();
            }
        });

        // Opens the USB access screen with the address of the listener's current device.
        transferViewModel.usbModeEvent.observe(this, aVoid -> {
            UsbAccessActivity.start(this, App.getInstance().getBleMasterListener().getCurrentDevice().address);
        });

        // Shows the update dialog only when the reported version is above 232. The tag lookup
        // keeps repeated emissions from stacking more than one dialog.
        transferViewModel.versionInfo.observe(this, info -> {
            if (info.version > 232) {
                final String dialogTag = "UpdateAppDialog";
                FragmentManager fm = getSupportFragmentManager();
                if (fm.findFragmentByTag(dialogTag) == null) {
                    UpdateAppDialog dialog = UpdateAppDialog.newInstance(info);
                    dialog.show(fm, dialogTag);
                }
            }
        });

        // All four progress streams drive the same indicator, and any false value hides it.
        transferViewModel.progress.observe(this, aBoolean -> {
            if (aBoolean) {
                showProgress();
            } else {
                hideProgress();
            }
        });
        // Differs from progress only in showing a processing-file message.
        transferViewModel.progress2.observe(this, aBoolean -> {
            if (aBoolean) {
                showProgress(getString(R.string.processing_file));
            } else {
                hideProgress();
            }
        });
        transferViewModel.toastEvent.observe(this, this::showToast);

        filesViewModel.progress.observe(this, aBoolean -> {
            if (aBoolean) {
                showProgress();
            } else {
                hideProgress();
            }
        });
        filesViewModel.toastEvent.observe(this, this::showToast);

        aiAssistantViewModel.progress.observe(this, aBoolean -> {
            if (aBoolean) {
                showProgress();
            } else {
                hideProgress();
            }
        });
        aiAssistantViewModel.toastEvent.observe(this, this::showToast);

        meViewModel.toastEvent.observe(this, this::showToast);

        // The guide shows at most once. It runs only when the device list becomes non-empty and
        // the stored guide flag is false, and the flag is saved right after. blockingFirst(false)
        // reads the flag synchronously and treats an empty result as false.
        transferViewModel.deviceList.observe(this, list -> {
            if (list.isEmpty()) return;
            if (App.getInstance().getDataStoreManager().getGuide().blockingFirst(false)) return;
            showFirstContentGuide();
            App.getInstance().getDataStoreManager().saveGuide(true).subscribe();
        });

        // 首次进入主页时展示行业标签选择页（仅一次）
        if (!App.getInstance().getDataStoreManager().isIndustryShown().blockingFirst(false)
                && TextUtils.isEmpty(App.getInstance().getDataStoreManager().getIndustryLabel().blockingFirst())) {
            // Opens only if the screen was never shown and no label is stored. The shown flag is
            // set at once, so the screen opens at most once even if the user leaves without
            // choosing.
            IndustryLabelActivity.start(this);
            App.getInstance().getDataStoreManager().setIndustryShown().subscribe();
        }

    }

    private void showAddContentDialog() {
        showAddContentDialog(null);
    }

    /**
     * When given, onShown receives an anchor view once the dialog is showing; the guide uses it to
     * place its second card. The tag passed to show is the one showFirstContentGuide looks up.
     */
    private void showAddContentDialog(@Nullable AddContentDialog.OnShownListener onShown) {
        AddContentDialog dialog = AddContentDialog.newInstance();
        dialog.setOnActionSelectedListener(new AddContentDialog.OnActionSelectedListener() {
            @Override
            public void onUploadAudio() {
                uploadAudio();
                MobclickAgent.onEvent(MainActivity.this, "note_home_add_content_popup_upload_audio_click");
            }

            @Override
            public void onSelectFile() {
                uploadDoc();
                MobclickAgent.onEvent(MainActivity.this, "note_home_add_content_popup_select_file_click");
            }

            @Override
            public void onNewNote() {
                NoteEditActivity.start(MainActivity.this);
                MobclickAgent.onEvent(MainActivity.this, "note_home_add_content_popup_create_note_click");
            }
        });
        if (onShown != null) {
            dialog.setOnShownListener(onShown);
        }
        dialog.show(getSupportFragmentManager(), "AddContentDialog");
    }

    private void showFirstContentGuide() {
        // Skipped while the activity is going away or another tab is visible, because the first
        // card anchors to the add button on the files screen.
        if (isFinishing() || isDestroyed() || mActiveFragment != mFilesRootFragment) return;
        // The first card points at the add button. Its callback clears that overlay and opens the
        // add dialog with a listener that shows the second card inside the dialog's own window.
        guideOverlayView = GuideOverlayView.show(
                this,
                binding.fabAdd,
                R.layout.view_guide_card_1,
                () -> {
                    if (guideOverlayView != null) {
                        guideOverlayView.dismiss();
                        guideOverlayView = null;
                    }
                    showAddContentDialog(anchor -> {
                        AddContentDialog dlg = (AddContentDialog) getSupportFragmentManager()
                                .findFragmentByTag("AddContentDialog");
                        // Without the dialog's window there is nowhere to attach the second card,
                        // so the guide simply ends.
                        if (dlg == null || dlg.getDialog() == null || dlg.getDialog().getWindow() == null) return;
                        Window dialogWindow = dlg.getDialog().getWindow();
                        guideOverlayView = GuideOverlayView.show(
                                dialogWindow,
                                anchor,
                                R.layout.view_guide_card_2,
                                false,
                                () -> {
                                    if (guideOverlayView != null) {
                                        guideOverlayView.dismiss();
                                        guideOverlayView = null;
                                    }
                                }
                        );
                    });
                }
        );
    }

    private void uploadAudio() {
        // With a null or empty device list, the purchase dialog is shown instead of the picker.
        // The MIME list only filters the picker; isSupportedAudioUri still checks the chosen file.
        if (transferViewModel.deviceList.getValue() == null || transferViewModel.deviceList.getValue().isEmpty()) {
            BuyRecPointNoteDialog dialog = new BuyRecPointNoteDialog();
            dialog.show(getSupportFragmentManager(), "BuyRecPointNoteDialog");
        } else {
            mPickAudio.launch(new String[]{
                    "audio/mpeg", "audio/mp3",
                    "audio/x-wav", "audio/wav", "audio/wave", "audio/x-pn-wav",
                    "audio/mp4", "audio/m4a", "audio/x-m4a"
            });
        }
    }

    private void uploadDoc() {
        // Does nothing until membership is loaded; levels above 1 get the document picker, and the
        // rest get the limit dialog.
        UserMember value = meViewModel.userMember.getValue();
        if (value == null) return;
        if (value.memberLevel > 1) {
            mPickDoc.launch(new String[]{"application/pdf", "text/plain", "text/markdown"});
        } else {
            AiLimitDialog.newInstance().show(getSupportFragmentManager(), "AiLimitDialog");
        }
    }

    private void switchFragment(Fragment fragment) {
        // Ignores a null target and a tap on the visible tab; otherwise it hides and shows in one
        // transaction and then records the new active tab.
        if (mActiveFragment == fragment || fragment == null) return;

        getSupportFragmentManager().beginTransaction()
                .hide(mActiveFragment)
                .show(fragment)
                .commit();

        mActiveFragment = fragment;
    }

    /**
     * 保存当前显示的Fragment Tag
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActiveFragment != null) {
            // Saves the fragment's own tag, which onCreate passes to findFragmentByTag after
            // recreation.
            outState.putString(ACTIVE_FRAGMENT_TAG, mActiveFragment.getTag());
        }
    }

    // 打开侧滑
    void openDrawer() {
        binding.drawerLayout.openDrawer(Gravity.START);
    }

    // 关闭侧滑
    void closeDrawer() {
        binding.drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * 选中第一个tab
     */
    void navFiles() {
        // Selecting through the navigation view runs the item listener, so the files tab is shown
        // and its click event is logged as well.
        binding.bottomNavigationView.setSelectedItemId(R.id.nav_files);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notes and documents are reloaded every time the activity resumes, for example after
        // returning from the note editor.
        filesViewModel.refreshNote();
        filesViewModel.refreshDoc();
    }

    @Override
    protected void onDestroy() {
        // The exit event is logged before super.onDestroy, while the activity is still a valid
        // context.
        MobclickAgent.onEvent(this, "app_exit_use");
        super.onDestroy();
    }
}
