/*
 * Checks SlimAdapter, alone and wrapped in AdvanceAdapter, on a RecyclerView that is measured and
 * laid out by hand with no window. Each data object is bound by the injector registered for its
 * class, whose onBind fills the row through SlimViewHolder. Item supplies a diff id, so that when
 * a new list is submitted the differ can tell a changed row from an inserted or removed one.
 * recordEvents captures the notifications a submit sends, and text reads a bound row back.
 */
package com.obreren.ai.app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class SlimAdapterTest {

    /**
     * Same id means the same row to the differ, while equals also compares name, so Item(1, "one")
     * and Item(1, "uno") are one row whose content changed.
     */
    static class Item implements SlimAdapter.Diffable {
        final int id;
        final String name;

        Item(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public Object getDiffId() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Item && ((Item) o).id == id && Objects.equals(((Item) o).name, name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name);
        }
    }

    private RecyclerView recyclerView;

    @Before
    public void setUp() {
        recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // Without change animations a changed row is rebound in its own holder.
        recyclerView.setItemAnimator(null);
    }

    /**
     * Puts name on the first line and "#" plus id on the second, so Item(2, "two") shows two and
     * #2.
     */
    private SlimAdapter.SlimInjector<Item> itemInjector() {
        return new SlimAdapter.SlimInjector<Item>() {
            @Override
            public int onGetLayoutResource() {
                return android.R.layout.two_line_list_item;
            }

            @Override
            public void onBind(Item data, SlimAdapter.SlimViewHolder<Item> holder) {
                holder.text(android.R.id.text1, data.name).text(android.R.id.text2, "#" + data.id);
            }
        };
    }

    /**
     * With no window, rows are only created and bound when the view is measured and laid out; 480
     * by 800 leaves room for every row these tests add.
     */
    private void layout() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
    }

    /**
     * Text of a view in the row at an adapter position; the row must already be laid out, or no
     * holder is found.
     */
    private String text(int position, int id) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void bindsEachItemWithTheInjectorOfItsClass() {
        Item one = new Item(1, "one");
        // The String injector and the Item injector each take only data of their own class, so one
        // list can mix a title string with Items.
        SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<String>() {
                    @Override
                    public int onGetLayoutResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public void onBind(String data, SlimAdapter.SlimViewHolder<String> holder) {
                        holder.text(android.R.id.text1, data);
                    }
                })
                .register(itemInjector())
                .attachTo(recyclerView)
                .submitList(Arrays.asList("title", one, new Item(2, "two")));
        layout();

        assertEquals(3, recyclerView.getChildCount());
        assertEquals("title", text(0, android.R.id.text1));
        assertEquals("one", text(1, android.R.id.text1));
        assertEquals("#1", text(1, android.R.id.text2));
        assertEquals("#2", text(2, android.R.id.text2));
        // The holder keeps the very object bound to it, not a copy.
        assertSame(one, ((SlimAdapter.SlimViewHolder<?>) recyclerView.findViewHolderForAdapterPosition(1)).itemData);
    }

    @Test
    public void differRebindsAnItemWithTheSameDiffIdInItsHolder() {
        Item two = new Item(2, "two");
        SlimAdapter adapter = SlimAdapter.create().register(itemInjector()).attachTo(recyclerView);
        adapter.submitList(Arrays.asList(new Item(1, "one"), two));
        layout();
        RecyclerView.ViewHolder first = recyclerView.findViewHolderForAdapterPosition(0);
        // Observing starts after the first list is shown, so only the second submit's
        // notifications are recorded.
        List<String> events = recordEvents(adapter);

        adapter.submitList(Arrays.asList(new Item(1, "uno"), two));
        layout();

        // A single change at start 0 with count 1 and no insert, remove or full refresh: the diff
        // id matched but the content did not.
        assertEquals(Arrays.asList("changed 0+1"), events);
        assertSame(first, recyclerView.findViewHolderForAdapterPosition(0));
        assertEquals("uno", text(0, android.R.id.text1));
    }

    @Test
    public void headerKeepsBindingPositionsAtDataIndices() {
        SlimAdapter adapter = SlimAdapter.create().register(itemInjector());
        AdvanceAdapter advanceAdapter = new AdvanceAdapter(adapter);
        advanceAdapter.addHeader(new View(RuntimeEnvironment.getApplication()));
        recyclerView.setAdapter(advanceAdapter);
        adapter.submitList(Arrays.asList(new Item(1, "one"), new Item(2, "two")));
        layout();

        // The header adds one row to the two items.
        assertEquals(3, advanceAdapter.getItemCount());
        assertEquals("two", text(2, android.R.id.text1));
        // Adapter position 2 is the second item, bound at its index 1 in the wrapped adapter.
        assertEquals(1, recyclerView.findViewHolderForAdapterPosition(2).getBindingAdapterPosition());
    }

    @Test
    public void footerAddedAgainWhileItsRemovalStillAnimatesIsShown() {
        // With the default animator the removal animates, so the footer is added again while its
        // old holder may still be animating out.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        AdvanceAdapter advanceAdapter = new AdvanceAdapter(SlimAdapter.create().register(itemInjector()));
        recyclerView.setAdapter(advanceAdapter);
        View footer = new TextView(RuntimeEnvironment.getApplication());
        advanceAdapter.addFooter(footer);
        layout();
        advanceAdapter.removeFooter(footer);
        layout();
        advanceAdapter.addFooter(footer);
        layout();

        // The footer is the only row, so it must be the view at position 0.
        assertSame(footer, recyclerView.findViewHolderForAdapterPosition(0).itemView);
    }

    /**
     * Logs each notification as a string, such as "changed 0+1" for start 0 and count 1, or "all"
     * for a full change; moves are not logged.
     */
    private static List<String> recordEvents(RecyclerView.Adapter<?> adapter) {
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                events.add("all");
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                events.add("changed " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("inserted " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("removed " + positionStart + "+" + itemCount);
            }
        });
        return events;
    }
}
