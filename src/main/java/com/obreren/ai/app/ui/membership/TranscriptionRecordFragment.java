/*
 * Lists transcription records in the same paged RecyclerFragment setup, with ten records requested
 * per page. onCreateAdapter stores the SlimAdapter in mAdapter, and notifyDataChanged later feeds
 * new lists to it through submitList, so the adapter must be created first. This endpoint's
 * response already carries a PageResult, so its data field is passed through as the page without
 * rebuilding it.
 */
package com.obreren.ai.app.ui.membership;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.PageDto;
import com.obreren.ai.app.data.entity.PageResult;
import com.obreren.ai.app.data.entity.TranscriptionRecord;
import com.obreren.ai.app.ui.widget.RecyclerFragment;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.DateUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/**
 * 转写记录列表
 */
public class TranscriptionRecordFragment extends RecyclerFragment<TranscriptionRecord> {

    private SlimAdapter mAdapter;
    public static TranscriptionRecordFragment newInstance() {
        return new TranscriptionRecordFragment();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_recycler;
    }

    @Override
    protected int getLoadingFooterResource() {
        return R.layout.loading_footer;
    }

    @Override
    protected int getErrorFooterResource() {
        return R.layout.error_footer;
    }

    @Override
    protected int getEmptyResource() {
        return R.layout.empty_transcription_records;
    }

    @Override
    @NonNull
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> onCreateAdapter(List<TranscriptionRecord> data) {
       return mAdapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<TranscriptionRecord>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_record_history;
                    }

                    @Override
                    public void onBind(TranscriptionRecord data, SlimAdapter.SlimViewHolder<TranscriptionRecord> holder) {
                        // A null title falls back to a default string. A null duration counts as
                        // 0; any other value is read with Long.parseLong before formatDuration2
                        // turns it into text, which is then prefixed with "- ".
                        CharSequence title = data.title != null ? data.title : getString(R.string.device_detail_normal);
                        //时长
                        CharSequence summary = "- " + DateUtils.formatDuration2(data.duration == null ? 0 : Long.parseLong(data.duration));

                        holder.text(R.id.tv_title, title)
                                .text(R.id.tv_summary, summary)
                                .text(R.id.tv_session_time, data.showCreateTime);
                    }
                });
    }

    @NonNull
    @Override
    public Observable<PageResult<TranscriptionRecord>> onCreatePageObservable(int currentPage) {
        PageDto dto = new PageDto();
        dto.pageSize = 10;
        dto.pageNumber = currentPage;
        // The request and its unwrapping run on the IO scheduler, and results arrive on the main
        // thread. cache shares one response with every subscriber rather than sending the request
        // again.
        return App.getInstance().getRestAPI().apiService()
                .getTranscriptionRecord(dto)
                .map(data -> data.data)
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .cache();
    }

    /**
     * Relies on mAdapter having been assigned by onCreateAdapter.
     */
    @Override
    public void notifyDataChanged(List<TranscriptionRecord> data) {
        mAdapter.submitList(data);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Configured before super.onViewCreated, so both are set before the base class's own view
        // setup runs.
        swipe_refresh_layout.setColorSchemeResources(R.color.primary);
        recycler_view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        super.onViewCreated(view, savedInstanceState);
    }
}
