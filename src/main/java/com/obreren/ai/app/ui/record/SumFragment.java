/*
 * Shows one AI result tab for a record, chosen by the int argument: content 1 shows the summary
 * views and content 4 the podcast views. It observes the activity-scoped RecordDetailViewModel,
 * and each recordDetail change runs updateUI, which hides all state groups and shows the one
 * matching zjStatus (and isHavePodcast on the podcast tab). Result pages live in a child
 * SumWebViewFragment tagged "WebViewFragment", which setupSuccessView creates or replaces and
 * callJs looks up to send commands to the page. The page reports fullscreen changes through the
 * view model's fullscreen value, which toggles the bottom button bar, and its template-picker
 * request opens SummaryTemplateActivity.
 */
package com.obreren.ai.app.ui.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.DictGroup;
import com.obreren.ai.app.data.entity.RecordDetail;
import com.obreren.ai.app.databinding.FragmentSumBinding;
import com.obreren.ai.app.ui.BaseFragment;
import com.obreren.ai.app.ui.preference.PreferenceViewModel;
import com.obreren.ai.app.ui.preference.SummaryTemplateActivity;
import com.obreren.ai.app.ui.web.WebViewBridge;
import com.obreren.ai.app.ui.web.WebViewFragment;

import java.io.Serializable;
import java.util.ArrayList;

public class SumFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the content code and onCreate reads it back.
     */
    private static final String ARG_CONTENT = "content";

    private FragmentSumBinding binding;
    private RecordDetailViewModel viewModel;
    /**
     * Tab code, 1 or 4 in the branches below; any other value leaves updateUI showing nothing
     * after it hides the groups.
     */
    private int content;

    /**
     * Passes content through arguments rather than a constructor so the value survives the
     * fragment being recreated.
     */
    public static SumFragment newInstance(int content) {
        Bundle args = new Bundle();
        args.putInt(ARG_CONTENT, content);
        SumFragment fragment = new SumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to 1 only when arguments exist but lack the key; with no arguments at
            // all, content stays 0.
            content = getArguments().getInt(ARG_CONTENT, 1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentSumBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity so this fragment, its sibling tabs and the embedded web page
        // share one RecordDetailViewModel.
        viewModel = new ViewModelProvider(requireActivity()).get(RecordDetailViewModel.class);

        viewModel.recordDetail.observe(getViewLifecycleOwner(), this::updateUI);

        // The fullscreen value is a pair of tab code and flag, shared by all tabs, so each
        // fragment ignores pairs meant for another content code.
        viewModel.fullscreen.observe(getViewLifecycleOwner(), data -> {
            if (content != data.first) return;
            // The summary tab's bottom bar is driven only by updateUI, so fullscreen changes leave
            // it alone.
            if (content != 1) {
                RecordDetail detail = viewModel.recordDetail.getValue();
                // The bar hides while the page is fullscreen or while zjStatus is 1, and reappears
                // otherwise.
                binding.groupBottom.setVisibility(data.second || (detail != null && detail.zjStatus == 1) ? View.GONE : View.VISIBLE);
            }
        });

        // The podcast tab always starts with its bottom bar visible, before any record detail
        // arrives.
        if (content == 4) {
            binding.groupBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets every state group first so that each status branch only has to turn on what it needs;
     * detail must be non-null because zjStatus is read directly.
     */
    private void updateUI(RecordDetail detail) {
        binding.groupUntranscribed.setVisibility(View.GONE);
        binding.groupTranscribing.setVisibility(View.GONE);
        binding.layoutSuccess.setVisibility(View.GONE);
        binding.groupError.setVisibility(View.GONE);
        // Only the summary tab hides the bar here, so the podcast tab keeps the bar set by
        // onViewCreated or the fullscreen observer.
        if (content == 1) {
            binding.groupBottom.setVisibility(View.GONE);
        }

        final short status = detail.zjStatus;

        if (content == 1) {
            // Status 0 shows the intro art and a button that starts transcription and logs an
            // analytics event.
            if (status == 0) {
                binding.btnTranscribe.setText(R.string.go_transcribe);
                binding.btnTranscribe.setOnClickListener(v -> {
                    viewModel.transcribe(false);
                    MobclickAgent.onEvent(v.getContext(), "note_summary_start_click");
                });
                binding.groupBottom.setVisibility(View.VISIBLE);

                binding.groupUntranscribed.setVisibility(View.VISIBLE);
                binding.demoImg.setImageResource(R.drawable.ic_ai_summary);
                binding.demoTxt.setText(R.string.ai_summary);
                binding.demoTxtDes.setText(R.string.ai_summary_des);

            } else if (status == 1) {
                // Status 1 shows only the in-progress group, with no button bar.
                binding.groupTranscribing.setVisibility(View.VISIBLE);

            } else if (status == 2) {
                // Status 2 shows the web result page.
                binding.layoutSuccess.setVisibility(View.VISIBLE);
                setupSuccessView(detail);

            } else if (status == 3) {
                // Status 3 builds the web page but leaves layoutSuccess hidden and shows the error
                // group over a retry button.
                setupSuccessView(detail);
                binding.btnTranscribe.setText(R.string.re_summarize);
                binding.btnTranscribe.setOnClickListener(v -> {
                    // With no transcript items the retry starts transcription again; otherwise it
                    // asks the already loaded page to rerun its summary via the "resummary"
                    // module.
                    if (detail.tranItems == null || detail.tranItems.isEmpty()) {
                        viewModel.transcribe(false);
                    } else {
                        callJs("resummary");
                    }
                });
                binding.groupBottom.setVisibility(View.VISIBLE);
                binding.tvErrorTitle.setText(R.string.processing_failed);
                binding.tvErrorSubtitle.setText(R.string.please_try_again);
                binding.groupError.setVisibility(View.VISIBLE);

            } else if (status == 4) {
                // Status 4 shows the network error text without a button bar.
                binding.tvErrorTitle.setText(R.string.poor_network);
                binding.tvErrorSubtitle.setText(R.string.please_check_network_connection);
                binding.groupError.setVisibility(View.VISIBLE);
            }

        } else if (content == 4) {
            // The podcast tab always attaches the web page first; setupSuccessView keeps the
            // existing one while anything is still processing.
            setupSuccessView(detail);
            if (detail.isHavePodcast) {
                binding.btnTranscribe.setText(R.string.renew_podcast);
                binding.layoutSuccess.setVisibility(View.VISIBLE);
            } else {
                // Without a podcast and with status other than 2, the button keeps whatever text
                // it already had.
                if (status == 2) {
                    binding.btnTranscribe.setText(R.string.get_podcast);
                }
                binding.groupUntranscribed.setVisibility(View.VISIBLE);

                binding.demoImg.setImageResource(R.drawable.ic_ai_podcast);
                binding.demoTxt.setText(R.string.ai_podcast);
                binding.demoTxtDes.setText(R.string.ai_podcast_des);
            }

            // status is captured when updateUI runs, so the click acts on the status of the last
            // update, not a later one.
            binding.btnTranscribe.setOnClickListener(v -> {
                // With status 2 the page is asked to build the podcast and shown at once;
                // otherwise the record is sent to transcription first through goTran.
                if (status == 2) {
                    callJs("podcast");
                    binding.btnTranscribe.setText(R.string.renew_podcast);
                    binding.layoutSuccess.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(v.getContext(), "note_podcast_regenerate_click");
                } else {
                    viewModel.goTran();
                    MobclickAgent.onEvent(v.getContext(), "note_podcast_generate_click");
                }
            });
        }
    }

    /**
     * Replaces the child web page with a fresh one for the current tab, so every call reloads the
     * page unless the guard below returns early.
     */
    private void setupSuccessView(RecordDetail detail) {
        // Keep the existing podcast page while any processing is still running
        Fragment f = getChildFragmentManager().findFragmentByTag("WebViewFragment");
        // Example: on the podcast tab with a page already attached and fyStatus 1, the method
        // returns and the page is not reloaded.
        if (f != null && content == 4 && (detail.status == 1 || detail.zjStatus == 1 || detail.fyStatus == 1)) {
            return;
        }

        // The summary tab and the podcast tab load different page addresses; both pass the record
        // id so the page can load that record.
        WebViewFragment fragment = SumWebViewFragment.newInstance(content == 1 ? "https://app.example/summarize" : "https://app.example/summarize/content", content, viewModel.getId(), false);
        fragment.setOnWebViewListener(new WebViewFragment.OnWebViewListener() {
            @Override
            public void onSetFullscreen(boolean isFullScreen) {
                viewModel.setFullScreen(content, isFullScreen);
            }

            @Override
            public void onTitleChanged(String title) {
            }

            // When the page asks to reload, the view model records a new summary start time and
            // refetches the detail, which flows back through updateUI.
            @Override
            public void onReloadSummarize() {
                viewModel.setSummaryStartTime();
                viewModel.getRecordDetail();
            }

            @Override
            public void onCloseRequested() {
            }
        });
        // Tagged so that the guard above and callJs can find the same child fragment.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.layout_success, fragment, "WebViewFragment")
                .commit();
    }

    /**
     * Sends a named module call with no parameters to the page through its bridge; does nothing if
     * no page has been attached yet.
     */
    private void callJs(String moduleName) {
        Fragment f = getChildFragmentManager().findFragmentByTag("WebViewFragment");
        if (f != null) {
            ((WebViewFragment) f).getBridge().callJs(moduleName, null);
        }
    }

    /**
     * Web page fragment whose bridge can also open the summary template picker.
     */
    public static class SumWebViewFragment extends WebViewFragment {

        @NonNull
        public static SumWebViewFragment newInstance(String url, int content, Long id, boolean directoryHome) {
            SumWebViewFragment fragment = new SumWebViewFragment();
            Bundle args = new Bundle();
            args.putString("extra_url", url);
            args.putInt("extra_content", content);
            args.putLong("extra_id", id);
            args.putBoolean("extra_is_directory", directoryHome);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected WebViewBridge createWebViewBridge() {
            return new SumWebViewBridge(requireContext(), getWebView(), this);
        }

        /**
         * Prefers the language whose key matches the record's summaryLanguage; if the record is
         * missing or the key is not found, falls back to the user's selected summary language.
         */
        @Nullable
        private DictGroup.Dict resolveSummaryLanguage(@NonNull PreferenceViewModel preferenceVM, @NonNull RecordDetailViewModel recordDetailVM) {
            RecordDetail detail = recordDetailVM.recordDetail.getValue();
            DictGroup.Dict language = preferenceVM.findSummaryLanguageByKey(detail != null ? detail.summaryLanguage : null);
            if (language != null) return language;
            return preferenceVM.getSelectedSummaryLanguage();
        }


        /**
         * Adds template-picker handling to the base bridge; it needs the owning SumWebViewFragment
         * to reach the activity's view models.
         */
        private static class SumWebViewBridge extends WebViewBridge {
            private final SumWebViewFragment fragment;

            SumWebViewBridge(Context context, WebView webView, BridgeCallback callback) {
                super(context, webView, callback);
                // The callback must be a SumWebViewFragment; createWebViewBridge guarantees this
                // by passing this.
                fragment = (SumWebViewFragment) callback;
            }

            @Override
            protected void handleOpenTemplatePicker(String paramsJson, String callbackId) {
                // Without a launcher the page gets an immediate failure reply instead of waiting
                // for a picker that never opens.
                if (templateLauncher == null) {
                    respondToJs(callbackId, false, "Not supported");
                    return;
                }

                PreferenceViewModel preferenceVM = new ViewModelProvider(fragment.requireActivity()).get(PreferenceViewModel.class);
                RecordDetailViewModel recordDetailVM = new ViewModelProvider(fragment.requireActivity()).get(RecordDetailViewModel.class);
                // Stores the page's callback id in the bridge so the picker result can later be
                // routed to this request.
                templateCallbackId = callbackId;
                DictGroup.Dict template = null;
                // Bad or empty JSON leaves template null, and the picker still opens with no
                // preselected template.
                try {
                    template = gson.fromJson(paramsJson, DictGroup.Dict.class);
                } catch (Exception ignored) {
                }
                ArrayList<Serializable> list = preferenceVM.getSummaryLanguagePickerDataArray();
                DictGroup.Dict language = fragment.resolveSummaryLanguage(preferenceVM, recordDetailVM);
                Intent intent = SummaryTemplateActivity.createIntent(context, template, language, list);
                // Starts the picker through the launcher; the chosen result is handled wherever
                // templateLauncher was registered.
                templateLauncher.launch(intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so the fragment does not hold the destroyed view hierarchy.
        binding = null;
    }
}
