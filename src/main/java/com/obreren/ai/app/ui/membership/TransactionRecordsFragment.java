/*
 * Lists transaction records in a paged, pull-to-refresh list built on RecyclerFragment, which
 * calls the hooks here for layouts, adapter creation, page loading and list updates.
 * onCreateAdapter builds a SlimAdapter and keeps it in mAdapter, so notifyDataChanged can only
 * work after the adapter has been created. Each page request sends a fixed page size of 10. The
 * plain list that comes back is wrapped into a PageResult before results are delivered on the main
 * thread.
 */
package com.obreren.ai.app.ui.membership;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.PageDto;
import com.obreren.ai.app.data.entity.PageResult;
import com.obreren.ai.app.data.entity.TransactionRecord;
import com.obreren.ai.app.ui.widget.RecyclerFragment;
import com.obreren.ai.app.ui.widget.SlimAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

public class TransactionRecordsFragment extends RecyclerFragment<TransactionRecord> {

    private SlimAdapter mAdapter;

    public static TransactionRecordsFragment newInstance() {
        return new TransactionRecordsFragment();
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
        return R.layout.empty_transaction_records;
    }


    @Override
    @NonNull
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> onCreateAdapter(List<TransactionRecord> data) {
        return mAdapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<TransactionRecord>() {
                    // Both labels are resolved once, when the injector is built in
                    // onCreateAdapter, and are reused for every row.
                    private final String appPay = getString(R.string.apple_pay);
                    private final String googlePay = getString(R.string.google_pay);

                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_record_transaction;
                    }

                    @Override
                    public void onBind(TransactionRecord data, SlimAdapter.SlimViewHolder<TransactionRecord> holder) {
                        // Only a payType exactly equal to "apple" gets the Apple Pay label;
                        // anything else, null included, gets the Google Pay label. The amount is
                        // always shown as a charge: an orderMoney of 9.9 becomes "-$9.90". The
                        // default locale picks the decimal mark, so some locales show "-$9,90".
                        holder.text(R.id.tv_title, data.name)
                                .text(R.id.tv_pay_type, TextUtils.equals("apple", data.payType) ? appPay : googlePay)
                                .text(R.id.pay_time, data.showCreateTime)
                                .text(R.id.tv_amount, "-$" + String.format(Locale.getDefault(),"%.2f", Double.valueOf(data.orderMoney)));
                    }
                });
    }

    @NonNull
    @Override
    public Observable<PageResult<TransactionRecord>> onCreatePageObservable(int currentPage) {
        PageDto pageDto = new PageDto();
        pageDto.pageSize = 10;
        pageDto.pageNumber = currentPage;
        // subscribeOn moves both the request and the mapping onto the IO scheduler. cache replays
        // the single result to later subscribers instead of sending the request again.
        return App.getInstance().getRestAPI().apiService()
                .getTransactionRecord(pageDto)
                .map(data -> {
                    // The endpoint returns a plain list, not a page, so the whole response is
                    // treated as one page. Three records give total_elements 3 and total_pages 1,
                    // and an empty list gives total_pages 0. page_size stays 10 whatever the list
                    // size.
                    PageResult<TransactionRecord> result = new PageResult<>();
                    result.page_number = currentPage;
                    result.page_size = 10;
                    result.total_elements = data.data.size();
                    result.elements = data.data;
                    result.total_pages = result.elements.isEmpty() ? 0 : 1;
                    return result;
                })
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .cache();
    }

    @Override
    public void notifyDataChanged(List<TransactionRecord> data) {
        mAdapter.submitList(data);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Both are set before super.onViewCreated, so they are already in place when the base
        // class's own onViewCreated runs.
        swipe_refresh_layout.setColorSchemeResources(R.color.primary);
        recycler_view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        super.onViewCreated(view, savedInstanceState);
    }
}
