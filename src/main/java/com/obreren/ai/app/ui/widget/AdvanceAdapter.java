package com.obreren.ai.app.ui.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter with header views before and footer views after its items. The wrapped
 * adapter's changes are passed on shifted by the headers, and its holders' binding adapter
 * positions stay its own item indices.
 */
public class AdvanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    /**
     * Every header or footer view keeps one view type, -1 - its index here; the wrapped
     * adapter's types are not negative.
     */
    private final List<View> typedViews = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public AdvanceAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // RecyclerView moves one item at a time.
                notifyItemMoved(fromPosition + headers.size(), toPosition + headers.size());
            }
        });
    }

    public void addHeader(View view) {
        headers.add(view);
        notifyItemInserted(headers.size() - 1);
    }

    /**
     * A view that is already a footer stays where it is.
     */
    public void addFooter(View view) {
        if (footers.contains(view)) {
            return;
        }
        footers.add(view);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Does nothing for a view that is not a footer.
     */
    public void removeFooter(View view) {
        int index = footers.indexOf(view);
        if (index < 0) {
            return;
        }
        footers.remove(index);
        notifyItemRemoved(headers.size() + adapter.getItemCount() + index);
    }

    @Override
    public int getItemCount() {
        return headers.size() + adapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        int innerPosition = position - headers.size();
        if (innerPosition < 0) {
            return typeOf(headers.get(position));
        }
        int innerCount = adapter.getItemCount();
        if (innerPosition < innerCount) {
            return adapter.getItemViewType(innerPosition);
        }
        return typeOf(footers.get(innerPosition - innerCount));
    }

    private int typeOf(View view) {
        int index = typedViews.indexOf(view);
        if (index < 0) {
            typedViews.add(view);
            index = typedViews.size() - 1;
        }
        return -1 - index;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType < 0) {
            View view = typedViews.get(-1 - viewType);
            if (view.getParent() instanceof RecyclerView) {
                // A header or footer removed a moment ago may still be animating out of the list.
                RecyclerView list = (RecyclerView) view.getParent();
                RecyclerView.ItemAnimator animator = list.getItemAnimator();
                if (animator != null) {
                    animator.endAnimation(list.getChildViewHolder(view));
                }
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int innerPosition = position - headers.size();
        if (innerPosition >= 0 && innerPosition < adapter.getItemCount()) {
            // Binding through the wrapped adapter makes it the holder's binding adapter.
            adapter.bindViewHolder(holder, innerPosition);
        }
    }

    @Override
    public int findRelativeAdapterPositionIn(@NonNull RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter,
                                             @NonNull RecyclerView.ViewHolder viewHolder, int localPosition) {
        if (adapter == this) {
            return localPosition;
        }
        return this.adapter.findRelativeAdapterPositionIn(adapter, viewHolder, localPosition - headers.size());
    }
}
