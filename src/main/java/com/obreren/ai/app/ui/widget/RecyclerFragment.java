/*
 * Runs a paged list: onViewCreated builds the footer views, wraps the subclass adapter and asks
 * for page 1, and every later request goes through loadPage, whether from the scroll listener, a
 * swipe refresh or a tap on the error footer. loadPage and its callbacks share the loading,
 * hasMore, failedPage and currentPage fields with the scroll listener, which reads them to decide
 * whether another page may start. Each loadPage disposes the previous subscription, so one request
 * is live at a time.
 */
package com.obreren.ai.app.ui.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.PageResult;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list: pages are numbered from 1 and requested through onCreatePageObservable; the next
 * page loads when the list is scrolled to its end while the current page is below total_pages.
 * Swipe refresh reloads from page 1. The loading, error (tap to retry) and empty views are
 * footers of the list. The subclass layout holds R.id.swipe_refresh_layout and R.id.recycler_view.
 */
public abstract class RecyclerFragment<T> extends Fragment {

    private static final int FIRST_PAGE = 1;

    protected SwipeRefreshLayout swipe_refresh_layout;
    protected RecyclerView recycler_view;

    /**
     * Items of every page loaded so far; this instance is passed to onCreateAdapter and
     * notifyDataChanged, is cleared by a page 1 result and is appended to by later pages.
     */
    private final List<T> data = new ArrayList<>();
    private AdvanceAdapter adapter;
    private View loadingFooter;
    private View errorFooter;
    private View emptyView;
    private Disposable disposable;
    private int currentPage;
    /**
     * Stays false until page 1 arrives, so the scroll listener cannot ask for page 2 first.
     */
    private boolean hasMore;
    /**
     * Also set by the scroll listener before its posted load runs, so a burst of scroll events
     * queues only one load.
     */
    private boolean loading;
    /** The page whose request failed, 0 when none did. */
    private int failedPage;

    protected abstract int getLayoutResource();

    protected abstract int getEmptyResource();

    protected abstract int getErrorFooterResource();

    protected abstract int getLoadingFooterResource();

    public abstract RecyclerView.Adapter<? extends RecyclerView.ViewHolder> onCreateAdapter(List<T> data);

    public abstract Observable<PageResult<T>> onCreatePageObservable(int page);

    /**
     * Called with all items loaded so far after each page arrives.
     */
    public abstract void notifyDataChanged(List<T> data);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout);
        recycler_view = view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        loadingFooter = inflater.inflate(getLoadingFooterResource(), recycler_view, false);
        errorFooter = inflater.inflate(getErrorFooterResource(), recycler_view, false);
        emptyView = inflater.inflate(getEmptyResource(), recycler_view, false);
        errorFooter.setOnClickListener(v -> loadPage(failedPage));

        adapter = new AdvanceAdapter(onCreateAdapter(data));
        recycler_view.setAdapter(adapter);
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Loads only at the bottom edge, with no load running, more pages left and no
                // failed page waiting for a tap retry.
                if (!loading && hasMore && failedPage == 0 && !recyclerView.canScrollVertically(1)) {
                    loading = true;
                    // Posted: the adapter must not change while RecyclerView lays out or scrolls.
                    recyclerView.post(() -> loadPage(currentPage + 1));
                }
            }
        });
        swipe_refresh_layout.setOnRefreshListener(() -> loadPage(FIRST_PAGE));
        loadPage(FIRST_PAGE);
    }

    private void loadPage(int page) {
        // Disposing the earlier request keeps a late response from landing after a newer one, e.g.
        // a refresh to page 1 while page 3 is still loading.
        if (disposable != null) {
            disposable.dispose();
        }
        loading = true;
        failedPage = 0;
        adapter.removeFooter(errorFooter);
        adapter.removeFooter(loadingFooter);
        if (page == FIRST_PAGE) {
            swipe_refresh_layout.setRefreshing(true);
        } else {
            adapter.addFooter(loadingFooter);
        }
        // The callbacks change views and no scheduler is applied here, so the observable must
        // deliver on the main thread.
        disposable = onCreatePageObservable(page).subscribe(result -> {
            onPageEnd();
            // A page 1 result replaces the list, which is how a swipe refresh drops stale items.
            if (page == FIRST_PAGE) {
                data.clear();
            }
            if (result.elements != null) {
                data.addAll(result.elements);
            }
            currentPage = page;
            // A missing total_pages stops paging; e.g. page 2 of 3 leaves hasMore true, page 3 of
            // 3 sets it false.
            hasMore = result.total_pages != null && page < result.total_pages;
            notifyDataChanged(data);
            if (data.isEmpty()) {
                adapter.addFooter(emptyView);
            } else {
                adapter.removeFooter(emptyView);
            }
        }, e -> {
            onPageEnd();
            // Remembering the page lets the error footer retry that exact page, and holds off the
            // scroll listener until the retry starts.
            failedPage = page;
            adapter.removeFooter(emptyView);
            adapter.addFooter(errorFooter);
        });
    }

    private void onPageEnd() {
        loading = false;
        swipe_refresh_layout.setRefreshing(false);
        adapter.removeFooter(loadingFooter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a late result from touching the footers and swipe layout of the destroyed view.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
