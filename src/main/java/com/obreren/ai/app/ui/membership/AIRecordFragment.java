/*
 * Paged list of AI records built on RecyclerFragment, which is given the layouts, an adapter and a
 * per-page request, and calls back with the data to show. Each page request asks the API for ten
 * records of the given page number and unwraps the response's data field. Each row shows the
 * title, the type name and the creation time.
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
import com.obreren.ai.app.data.entity.AIRecord;
import com.obreren.ai.app.data.entity.PageDto;
import com.obreren.ai.app.data.entity.PageResult;
import com.obreren.ai.app.ui.widget.RecyclerFragment;
import com.obreren.ai.app.ui.widget.SlimAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class AIRecordFragment extends RecyclerFragment<AIRecord> {

    /**
     * Assigned in onCreateAdapter; notifyDataChanged relies on that having run first.
     */
    private SlimAdapter mAdapter;

    public static AIRecordFragment newInstance() {
        return new AIRecordFragment();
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
        return R.layout.empty_ai_records;
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> onCreateAdapter(List<AIRecord> data) {
        mAdapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<AIRecord>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_record_history;
                    }

                    @Override
                    public void onBind(AIRecord data, SlimAdapter.SlimViewHolder<AIRecord> holder) {
                        // Records without a title fall back to a generic string resource.
                        String title = data.title != null ? data.title : getString(R.string.device_detail_normal);
                        int usage = -1;
                        holder.text(R.id.tv_title, title)
                                .text(R.id.tv_summary, data.typeName + " | " + usage + " AI")
                                .text(R.id.tv_session_time, getString(R.string.time, data.showCreateTime));

                    }
                });

        return mAdapter;
    }

    @Override
    public Observable<PageResult<AIRecord>> onCreatePageObservable(int currentPage) {
       PageDto pageDto= new  PageDto();
       pageDto.pageSize= 10;
       pageDto.pageNumber = currentPage;
        // The request runs on the io scheduler and results arrive on the main thread. cache() lets
        // several subscribers share one response instead of each sending the request again.
        return App.getInstance().getRestAPI().apiService()
                .getAIRecord(pageDto).map(r -> r.data).toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).cache();
    }

    @Override
    public void notifyDataChanged(List<AIRecord> data) {
        mAdapter.submitList(data);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The colour scheme and layout manager are set before super.onViewCreated, so they are in
        // place before the base class's view setup runs.
        swipe_refresh_layout.setColorSchemeResources(R.color.primary);
        recycler_view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        super.onViewCreated(view, savedInstanceState);
    }
}
