/*
 * Shows one template's detail on a page. The template arrives as a serialized argument and its
 * value becomes the title. Its detail is fetched from the REST service and rendered as markdown,
 * or an empty state is shown when there is no content or the fetch fails. The request runs on the
 * io scheduler and updates views on the main thread, with a progress bar shown from subscription
 * until it finishes. The subscription is kept in a field so it can be disposed when the view is
 * torn down.
 */
package com.obreren.ai.app.ui.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obreren.ai.app.App;
import com.obreren.ai.app.data.entity.DictGroup;
import com.obreren.ai.app.databinding.FragmentTemplateDetailPageBinding;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Map;

/**
 * 单个模板详情页Fragment
 */
public class TemplateDetailPageFragment extends Fragment {
    /**
     * Bundle key that newInstance writes the template under and onCreate reads it back from.
     */
    private static final String ARG_TEMPLATE = "template";

    private FragmentTemplateDetailPageBinding binding;
    private DictGroup.Dict template;
    private Disposable disposable;

    /**
     * The template is stored in the arguments bundle rather than a field, so the fragment can
     * rebuild it when it is recreated from saved state.
     */
    public static TemplateDetailPageFragment newInstance(DictGroup.Dict template) {
        TemplateDetailPageFragment fragment = new TemplateDetailPageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TEMPLATE, template);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments the template stays null, and onViewCreated reads it without a
            // check, so instances must be built through newInstance.
            template = (DictGroup.Dict) getArguments().getSerializable(ARG_TEMPLATE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentTemplateDetailPageBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.tvTemplateTitle.setText(template.dictValue);
        binding.btnClose.setOnClickListener(v -> {
            // The close button dismisses the parent, which the cast requires to be a
            // TemplateDetailDialog; with no parent fragment the tap does nothing.
            if (getParentFragment() != null) {
                ((TemplateDetailDialog) getParentFragment()).dismiss();
            }
        });
        // Called after the binding exists, because the progress and result callbacks write
        // straight into its views.
        loadTemplateDetail();
    }

    private void loadTemplateDetail() {
        // Boolean.TRUE.equals treats a null isCustom as false, so only templates flagged true use
        // the custom endpoint; the rest, including null, use the summary endpoint.
        disposable = (Boolean.TRUE.equals(template.isCustom) ?
                App.getInstance().getRestAPI().apiService().getCustomTemplateDetail(template.id) :
                App.getInstance().getRestAPI().apiService().getSummaryTemplateDetail(template.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // doOnSubscribe runs when subscribe is called, here from onViewCreated on the
                    // main thread, so the view can be touched directly.
                    binding.progressBar.setVisibility(View.VISIBLE);
                })
                .doFinally(() -> {
                    // doFinally runs after success, after error and on dispose, so the progress
                    // bar is hidden on every path.
                    binding.progressBar.setVisibility(View.GONE);
                })
                .subscribe(response -> {
                    // The response data is read as a map. A failed reply with no data, or a missing
                    // or null "content" entry, shows the empty state instead of the markdown.
                    Map<?, ?> data = (Map<?, ?>) response.data;
                    Object content = data == null ? null : data.get("content");
                    if (content == null) {
                        binding.llNoContent.setVisibility(View.VISIBLE);
                        return;
                    }
                    binding.llNoContent.setVisibility(View.GONE);
                    binding.tvContent.loadMarkdown(content.toString());
                }, throwable -> {
                    // 加载失败时显示空状态
                    binding.llNoContent.setVisibility(View.VISIBLE);
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing before the binding is cleared stops any pending result or error callback from
        // reaching views that no longer exist.
        disposable.dispose();
        binding = null;
    }
}
