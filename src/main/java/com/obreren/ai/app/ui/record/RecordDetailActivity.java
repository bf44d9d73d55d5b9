/*
 * Hosts a recording's detail screen: a tabbed ViewPager2 backed by a RecordDetailViewModel built
 * from the intent's record id and title, plus a PreferenceViewModel for generation settings.
 * onCreate wires the pager, toolbar and observers, then calls goTran. User actions such as the
 * share menu and transcription or translation requests become view-model calls. Results come back
 * as LiveData events, which this activity turns into dialogs, progress, toasts and Android share
 * intents through a FileProvider. PlayerManager is initialised in onCreate and released in
 * onDestroy.
 */
package com.obreren.ai.app.ui.record;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.entity.DictGroup;
import com.obreren.ai.app.data.entity.Preference;
import com.obreren.ai.app.data.entity.RecordDetail;
import com.obreren.ai.app.databinding.ActivityRecordDetailBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.membership.AiLimitDialog;
import com.obreren.ai.app.ui.preference.PreferenceViewModel;
import com.obreren.ai.app.ui.widget.CommonPickerDialog;
import com.obreren.ai.app.util.PlayerManager;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Recording detail page (multi-Tab)
 */
public class RecordDetailActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_ID = "extra_id";

    private ActivityRecordDetailBinding binding;
    private RecordDetailViewModel viewModel;
    private PreferenceViewModel preferenceViewModel;
    /**
     * Filled by setPendingGenerateSettingsShownListener, handed to the next
     * GenerateSettingsDialog, then cleared, so it applies to exactly one dialog.
     */
    private GenerateSettingsDialog.OnShownListener pendingSettingsShownListener;

    /**
     * Only title and id go into the intent; everything else is loaded by the view model.
     */
    public static void start(Context context, Record record) {
        Intent intent = new Intent(context, RecordDetailActivity.class);
        intent.putExtra(EXTRA_TITLE, record.title);
        intent.putExtra(EXTRA_ID, record.id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom factory is needed because the view model takes the application, id and title as
        // constructor arguments; a missing id reaches it as 0L.
        viewModel = new ViewModelProvider(this, new RecordDetailViewModel.Factory(
                getApplication(),
                getIntent().getLongExtra(EXTRA_ID, 0L),
                getIntent().getStringExtra(EXTRA_TITLE)
        )).get(RecordDetailViewModel.class);

        preferenceViewModel = new ViewModelProvider(this).get(PreferenceViewModel.class);

        binding = ActivityRecordDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        // Initialised before the pager builds its pages, and released in onDestroy, so the player
        // lives exactly as long as this activity.
        PlayerManager.init(this);

        setupViewPager();
        setupClickListeners();
        // Observers are registered before goTran, so goTranEvent is already being observed when it
        // fires.
        observeViewModel();

        // 进来之后跳去转写结果页
        viewModel.goTran();
    }

    /**
     * 配置 ViewPager2 + TabLayout
     */
    private void setupViewPager() {
        RecordDetailPagerAdapter pagerAdapter = new RecordDetailPagerAdapter(this);
        binding.viewPager.setAdapter(pagerAdapter);
        // A limit of 5 keeps up to five pages on each side of the current one alive, so tab pages
        // keep their state while the user switches tabs.
        binding.viewPager.setOffscreenPageLimit(5);
        // Swiping is disabled, so pages change only through tab taps or setCurrentItem.
        binding.viewPager.setUserInputEnabled(false);

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(
                binding.tabLayout,
                binding.viewPager,
                (tab, position) -> tab.setText(pagerAdapter.getTabTitleRes(position))
        );
        tabLayoutMediator.attach();

        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 99 是标记页的 item id
                if (pagerAdapter.getItemId(tab.getPosition()) == 99L) {
                    MobclickAgent.onEvent(RecordDetailActivity.this, "note_mark_tab_click");
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // When the adapter inserts or removes pages, the mediator is detached and reattached so
        // the tab row is rebuilt with the new count and titles.
        pagerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                tabLayoutMediator.detach();
                tabLayoutMediator.attach();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                tabLayoutMediator.detach();
                tabLayoutMediator.attach();
            }
        });
    }

    private void setupClickListeners() {
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        binding.toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_share) {
                showSharePrimaryDialog();
                return true;
            }
            return false;
        });
    }

    private void observeViewModel() {
        // The pair's second value is the fullscreen flag. When it is true, the toolbar, the tabs
        // and the audio player fragment's view are hidden; when it is false, all three are shown
        // again.
        viewModel.fullscreen.observe(this, pair -> {
            binding.toolbar.setVisibility(pair.second ? View.GONE : View.VISIBLE);
            binding.tabLayout.setVisibility(pair.second ? View.GONE : View.VISIBLE);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.audio_player_fragment);
            if (fragment != null) {
                fragment.requireView().setVisibility(pair.second ? View.GONE : View.VISIBLE);
            }
        });
        viewModel.progress.observe(this, progress -> {
            if (progress) {
                showProgress();
            } else {
                hideProgress();
            }
        });
        viewModel.toastEvent.observe(this, this::showToast);

        // 分享文件
        viewModel.shareFileEvent.observe(this, this::shareFile);

        // 分享链接
        viewModel.shareLinkEvent.observe(this, this::shareLink);

        // 申请次数用完了
        viewModel.exhaustEvent.observe(this, v ->
                AiLimitDialog.newInstance().show(getSupportFragmentManager(), "AiLimitDialog")
        );

        // 跳去转写结果页
        viewModel.goTranEvent.observe(this, v -> {
            // Position 0 is treated as the transcription result tab.
            binding.viewPager.setCurrentItem(0);
        });

        // Here the mark list only tells the adapter whether marks exist, while MarkFragment
        // observes the same LiveData to fill its list.
        viewModel.recordMarkList.observe(this, list -> {
            RecordDetailPagerAdapter pagerAdapter = (RecordDetailPagerAdapter) binding.viewPager.getAdapter();
            if (pagerAdapter != null) {
                pagerAdapter.setHasMarks(list != null && !list.isEmpty());
            }
        });

        viewModel.recordDetail.observe(this, recordDetail -> {
            // Each new record detail is passed to PreferenceViewModel through setRd.
            preferenceViewModel.setRd(recordDetail);
        });

        // For a translation request, a record status other than 0 or 3 opens only the language
        // picker, while status 0 or 3 opens the settings dialog in translation mode. A null record
        // detail drops a translation request, but a transcription request always opens the
        // settings dialog.
        viewModel.tranEvent.observe(this, isT -> {
            if (isT) {
                // 翻译
                // 是否存在翻译
                RecordDetail record = viewModel.recordDetail.getValue();
                if (record != null) {
                    if (record.status != 0 && record.status != 3) {
                        // 展示语言选择栏
                        showTranslationLanguagePicker();
                        return;
                    }
                    showGenerateSettings(true);
                }
            } else {
                // 转写
                showGenerateSettings(false);
            }
        });
    }

    /**
     * 展示语言选择控件
     */
    private void showTranslationLanguagePicker() {
        // With no picker data, nothing is shown and the request ends silently.
        List<Serializable> pickerData = preferenceViewModel.getTranslationLanguagePickerData();
        if (pickerData != null && !pickerData.isEmpty()) {
            // 默认用 UI 已选的语种
            DictGroup.Dict defaultDict = preferenceViewModel.getSelectedTranslationLanguage();
            // 已有翻译时改用其语种
            RecordDetail record = viewModel.recordDetail.getValue();
            if (record != null && record.translateInfo != null) {
                // The preselection is built with only its middle field, taken from
                // translateInfo.languageType; the other two fields are null.
                defaultDict = new DictGroup.Dict(null, record.translateInfo.languageType, null);
            }
            CommonPickerDialog dialog = CommonPickerDialog.newInstance(
                    getString(R.string.preference_translation_language),
                    pickerData,
                    defaultDict
            );
            dialog.setOnItemSelectedListener((groupDict, dict) -> {
                // The chosen dict's value and key are passed to translate in that order.
                viewModel.translate(dict.dictValue, dict.dictKey);
            });
            dialog.show(getSupportFragmentManager(), "TranslationLanguagePicker");
        }
    }

    /**
     * isT selects translation mode. The generate callback reads the preferences when it is tapped,
     * not when the dialog opens.
     */
    private void showGenerateSettings(boolean isT) {
        GenerateSettingsDialog dialog = GenerateSettingsDialog.newInstance(isT);
        if (pendingSettingsShownListener != null) {
            dialog.setOnShownListener(pendingSettingsShownListener);
            pendingSettingsShownListener = null;
        }
        dialog.setOnGenerateListener(() -> {
            Preference currentPreference = preferenceViewModel.getCurrentPreference();
            DictGroup.Dict currentTranslationLanguage = preferenceViewModel.getSelectedTranslationLanguage();
            DictGroup.Dict selectedSummaryTemplate = preferenceViewModel.getSelectedSummaryTemplate();
            // If there is no preference, or translation mode has no selected language, the tap
            // does nothing.
            if (currentPreference == null || (isT && currentTranslationLanguage == null)) {
                return;
            }
            // The translation value and key are sent only in translation mode; transcription
            // passes null for both.
            viewModel.transcript(
                    currentPreference.speakerLabel,
                    currentPreference.inputLanguage,
                    currentPreference.summaryLanguage,
                    selectedSummaryTemplate.isCustom,
                    selectedSummaryTemplate.dictKey,
                    isT ? currentTranslationLanguage.dictValue : null,
                    isT ? currentTranslationLanguage.dictKey : null,
                    currentPreference.model,
                    currentPreference.label
            );
        });
        dialog.show(getSupportFragmentManager(), "GenerateSettingsDialog");
    }

    /**
     * Package-private so that other classes in this package can register it; it affects only the
     * next showGenerateSettings call.
     */
    void setPendingGenerateSettingsShownListener(GenerateSettingsDialog.OnShownListener listener) {
        this.pendingSettingsShownListener = listener;
    }

    private void showSharePrimaryDialog() {
        SharePrimaryDialog dialog = SharePrimaryDialog.newInstance();
        dialog.setOnShareItemSelectedListener(this::handleSharePrimarySelection);
        dialog.show(getSupportFragmentManager(), "SharePrimaryDialog");
    }

    /**
     * Sharing a link asks the view model for one, which arrives through shareLinkEvent. Every
     * export choice opens the format dialog for its matching category.
     */
    private void handleSharePrimarySelection(SharePrimaryDialog.PrimaryItem item) {
        switch (item) {
            case SHARE_LINK:
                viewModel.getShareLink();
                break;
            case EXPORT_TRANSCRIPTION:
                showFileDialog(ShareSecondaryDialog.FileCategory.TRANSCRIPTION);
                break;
            case EXPORT_SUMMARY:
                showFileDialog(ShareSecondaryDialog.FileCategory.SUMMARY);
                break;
            case EXPORT_AUDIO:
                showFileDialog(ShareSecondaryDialog.FileCategory.AUDIO);
                break;
            case EXPORT_MIND_MAP:
                showFileDialog(ShareSecondaryDialog.FileCategory.MIND_MAP);
                break;
            case EXPORT_TRANSLATION:
                showFileDialog(ShareSecondaryDialog.FileCategory.TRANSLATION);
                break;
            case EXPORT_PODCAST_AUDIO:
                showFileDialog(ShareSecondaryDialog.FileCategory.PODCAST_AUDIO);
                break;
            case EXPORT_PODCAST_TEXT:
                showFileDialog(ShareSecondaryDialog.FileCategory.PODCAST_TEXT);
                break;
        }
    }

    private void showFileDialog(ShareSecondaryDialog.FileCategory category) {
        ShareSecondaryDialog dialog = ShareSecondaryDialog.newFile(category);
        // Only onExportFile is acted on, because the dialog here is created with newFile.
        dialog.setOnShareActionListener(new ShareSecondaryDialog.OnShareActionListener() {
            @Override
            public void onExportFile(ShareSecondaryDialog.FileCategory fileCategory, ShareSecondaryDialog.FileFormat format) {
                // The exported file arrives later through shareFileEvent, which calls shareFile.
                viewModel.getShareFile(fileCategory, format);
            }

            @Override
            public void onShareLinks(List<ShareSecondaryDialog.LinkOption> selectedOptions) {
            }
        });
        // The tag includes the category name, so each category's dialog gets its own tag.
        dialog.show(getSupportFragmentManager(), "ShareSecondaryDialogFile" + category.name());
    }

    private void shareLink(String shareLink) {
        // A null or empty link ends with the file-not-found toast.
        if (TextUtils.isEmpty(shareLink)) {
            showToast(getString(R.string.share_file_not_found));
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);

        try {
            // The copied toast appears as soon as the chooser starts; if startActivity throws, the
            // no-app toast is shown instead.
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_link)));
            showToast(getString(R.string.share_link_copied));
        } catch (Exception e) {
            showToast(getString(R.string.share_no_app));
        }
    }

    private void shareFile(File file) {
        // A null or missing file ends with a toast before any URI is built.
        if (file == null || !file.exists()) {
            showToast(getString(R.string.share_file_not_found));
            return;
        }

        // The authority is the package name plus ".fileprovider"; FileProvider throws
        // IllegalArgumentException if no provider is declared with that authority.
        Uri fileUri = FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type comes from the provider for this content URI.
        shareIntent.setType(getContentResolver().getType(fileUri));
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // Lets the receiving app read the content URI temporarily without file access of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_export)));
        } catch (Exception e) {
            showToast(getString(R.string.share_no_app));
        }
    }

    @Override
    protected void onDestroy() {
        // onDestroy also runs on configuration changes, so the player is released then too, even
        // though the view model survives.
        super.onDestroy();
        // 释放播放器资源
        PlayerManager.getInstance().release();
    }
}
