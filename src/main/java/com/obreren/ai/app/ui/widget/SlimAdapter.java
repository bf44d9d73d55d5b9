/*
 * Binds a RecyclerView to a list of mixed items: register stores an injector and the item class
 * read from its type argument at the same index, getItemViewType maps each item to that index, and
 * the create and bind callbacks use the index to pick the injector that inflates and fills the
 * row. submitList replaces the data and reports the change, either through DiffUtil or as a full
 * refresh. SlimViewHolder caches the views it looks up by id and offers chained setters for
 * injectors to fill rows. Any item whose class has no injector makes getItemViewType throw.
 */
package com.obreren.ai.app.ui.widget;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * RecyclerView adapter built from injectors, one per item class. The injector for an item is the
 * first one registered for its exact class, else the first whose class it is assignable to.
 */
public class SlimAdapter extends RecyclerView.Adapter<SlimAdapter.SlimViewHolder<Object>> {

    /**
     * Parallel to itemClasses: the item class at index i is handled by the injector at i, and i is
     * the view type.
     */
    private final List<SlimInjector<Object>> injectors = new ArrayList<>();
    private final List<Class<?>> itemClasses = new ArrayList<>();
    /**
     * Replaced as a whole by submitList, never changed in place by this class.
     */
    private List<Object> data = new ArrayList<>();
    private boolean useDiffer = true;

    public static SlimAdapter create() {
        return new SlimAdapter();
    }

    /**
     * The item class is read from the injector's type argument, e.g. SlimInjector&lt;Record&gt;.
     */
    @SuppressWarnings("unchecked")
    public <T> SlimAdapter register(SlimInjector<T> injector) {
        // Registration order decides the fallback: e.g. with Animal registered before Dog, a Dog
        // item still gets Dog's injector by exact match, while a Cat item falls back to Animal's.
        itemClasses.add(itemClassOf(injector));
        injectors.add((SlimInjector<Object>) injector);
        return this;
    }

    public SlimAdapter attachTo(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    /**
     * With the differ on (the default), submitList dispatches the changes DiffUtil finds: items
     * are the same when their diff ids (Diffable) or the items themselves are equal, and
     * unchanged when equals() holds. With it off, submitList refreshes the whole list.
     */
    public SlimAdapter setUseDiffer(boolean useDiffer) {
        this.useDiffer = useDiffer;
        return this;
    }

    /**
     * The adapter keeps its own copy, so the caller may go on changing the list it passed; null
     * counts as empty.
     */
    public SlimAdapter submitList(Collection<?> list) {
        // Copying keeps oldData and newData apart even when the caller passes the very list it got
        // from getData.
        List<Object> newData = list == null ? new ArrayList<>() : new ArrayList<>(list);
        if (!useDiffer) {
            data = newData;
            notifyDataSetChanged();
            return this;
        }
        List<Object> oldData = data;
        // calculateDiff runs on the calling thread, so a long list costs its time there.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldData.size();
            }

            @Override
            public int getNewListSize() {
                return newData.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                Object oldItem = oldData.get(oldPosition);
                Object newItem = newData.get(newPosition);
                // Diffable items match by class and diff id, so an edited record keeps its row and
                // is only rebound; other items match only when equal, so any change to them shows
                // as a removal plus an insertion.
                if (oldItem instanceof Diffable && newItem instanceof Diffable) {
                    return oldItem.getClass() == newItem.getClass()
                            && Objects.equals(((Diffable) oldItem).getDiffId(), ((Diffable) newItem).getDiffId());
                }
                return Objects.equals(oldItem, newItem);
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return Objects.equals(oldData.get(oldPosition), newData.get(newPosition));
            }
        });
        // The new list is put in place before dispatching because the notifications make the
        // adapter read data at the new positions.
        data = newData;
        result.dispatchUpdatesTo(this);
        return this;
    }

    public List<Object> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> itemClass = data.get(position).getClass();
        // indexOf compares classes with equals, so this first pass finds exact matches only.
        int type = itemClasses.indexOf(itemClass);
        if (type >= 0) {
            return type;
        }
        for (int i = 0; i < itemClasses.size(); i++) {
            if (itemClasses.get(i).isAssignableFrom(itemClass)) {
                return i;
            }
        }
        // Thrown when neither the item's class nor any class or interface it is assignable to was
        // registered.
        throw new IllegalStateException("No SlimInjector registered for " + itemClass.getName());
    }

    @NonNull
    @Override
    public SlimViewHolder<Object> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SlimInjector<Object> injector = injectors.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(injector.onGetLayoutResource(), parent, false);
        SlimViewHolder<Object> holder = new SlimViewHolder<>(view);
        injector.onInit(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SlimViewHolder<Object> holder, int position) {
        Object item = data.get(position);
        // Set before onBind so listeners set up in onInit see this item when the holder is reused
        // for another position.
        holder.itemData = item;
        injectors.get(getItemViewType(position)).onBind(item, holder);
    }

    private static Class<?> itemClassOf(SlimInjector<?> injector) {
        for (Type type : injector.getClass().getGenericInterfaces()) {
            // Only the interfaces the injector's own class implements directly are read, so it
            // must name a concrete item class, as in new SlimInjector<Record>() {...}; a lambda's
            // class carries no type argument and reaches the exception.
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == SlimInjector.class) {
                return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        throw new IllegalArgumentException("SlimInjector must name its item class as type argument");
    }

    /**
     * Items that keep their identity across submitted lists.
     */
    public interface Diffable {
        Object getDiffId();
    }

    public interface SlimInjector<T> {
        int onGetLayoutResource();

        /**
         * Called once per created holder, before any bind; listeners set here read holder.itemData.
         */
        default void onInit(SlimViewHolder<T> holder) {
        }

        void onBind(T data, SlimViewHolder<T> holder);
    }

    public static class SlimViewHolder<T> extends RecyclerView.ViewHolder {

        /**
         * The item last bound to this holder.
         */
        public T itemData;

        private final SparseArray<View> views = new SparseArray<>();

        public SlimViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        private View find(int id) {
            // An id missing from the layout yields null, and the setter that uses it then throws.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        /**
         * Each setter casts to the view class it needs, so an id of another view type throws
         * ClassCastException.
         */
        public SlimViewHolder<T> text(int id, CharSequence text) {
            ((TextView) find(id)).setText(text);
            return this;
        }

        public SlimViewHolder<T> textColor(int id, int color) {
            ((TextView) find(id)).setTextColor(color);
            return this;
        }

        public SlimViewHolder<T> image(int id, int drawableRes) {
            ((ImageView) find(id)).setImageResource(drawableRes);
            return this;
        }

        public SlimViewHolder<T> background(int id, int drawableRes) {
            find(id).setBackgroundResource(drawableRes);
            return this;
        }

        public SlimViewHolder<T> visibility(int id, int visibility) {
            find(id).setVisibility(visibility);
            return this;
        }

        public SlimViewHolder<T> gone(int id) {
            return visibility(id, View.GONE);
        }

        public SlimViewHolder<T> checked(int id, boolean checked) {
            ((Checkable) find(id)).setChecked(checked);
            return this;
        }

        public SlimViewHolder<T> selected(int id, boolean selected) {
            find(id).setSelected(selected);
            return this;
        }

        public SlimViewHolder<T> progress(int id, int progress) {
            ((ProgressBar) find(id)).setProgress(progress);
            return this;
        }

        public SlimViewHolder<T> clicked(int id, View.OnClickListener listener) {
            find(id).setOnClickListener(listener);
            return this;
        }

        public SlimViewHolder<T> clicked(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
            return this;
        }

        public SlimViewHolder<T> longClicked(View.OnLongClickListener listener) {
            itemView.setOnLongClickListener(listener);
            return this;
        }

        public SlimViewHolder<T> with(int id, Action action) {
            action.action(find(id));
            return this;
        }

        public interface Action {
            void action(View view);
        }
    }
}
