/*
 * Feeds the record-detail ViewPager2 with one page per entry in an ordered tab list. The list
 * starts with five fixed tabs, and setHasMarks inserts or removes a mark tab right after the
 * summary tab. Each page's stable id is its tab type, so getItemId and containsItem let
 * FragmentStateAdapter keep the fragments of surviving tabs when the mark tab shifts their
 * positions. getTabTitleRes reads the title for the same position the pager shows.
 */
package com.obreren.ai.app.ui.record;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.obreren.ai.app.R;

import java.util.ArrayList;
import java.util.List;

public class RecordDetailPagerAdapter extends FragmentStateAdapter {
    /**
     * Page order is exactly this list's order; every position passed in by the pager indexes into
     * it.
     */
    private final List<TabItem> items = new ArrayList<>();

    // Tab 类型常量
    public static final int TAB_TRANSCRIPT = 0;
    public static final int TAB_SUMMARY = 1;
    public static final int TAB_TODO = 2;
    public static final int TAB_TRANSLATE = 3;
    public static final int TAB_PODCAST = 4;
    /**
     * The constructor never adds this type; only setHasMarks adds or removes it. Types must stay
     * distinct because they double as item ids.
     */
    public static final int TAB_MARK = 99;

    public RecordDetailPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        // 默认添加 转录，总结，待办，翻译，播客
        items.add(new TabItem(TAB_TRANSCRIPT, R.string.detail_tab_trans));
        items.add(new TabItem(TAB_SUMMARY, R.string.detail_tab_sum));
        items.add(new TabItem(TAB_TODO, R.string.detail_tab_todo));
        items.add(new TabItem(TAB_TRANSLATE, R.string.detail_tab_transl));
        items.add(new TabItem(TAB_PODCAST, R.string.detail_tab_podcast));
    }

    /**
     * 控制标注 Tab 的动态显隐
     * @param hasMarks 是否需要显示标注
     */
    public void setHasMarks(boolean hasMarks) {
        // Holds the current position of the mark tab, or -1 when it is absent.
        int markIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == TAB_MARK) {
                markIndex = i;
                break;
            }
        }

        if (hasMarks && markIndex == -1) {
            // 需要显示且当前不存在：插入到“总结”之后
            int summaryIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).type == TAB_SUMMARY) {
                    summaryIndex = i;
                    break;
                }
            }
           // If no summary tab is found, the mark tab is not inserted at all.
           if (summaryIndex != -1) {
               items.add(summaryIndex + 1, new TabItem(TAB_MARK, R.string.file_label_mark));
               notifyItemInserted(summaryIndex + 1);
           }

        } else if (!hasMarks && markIndex > -1) {
            // 无需显示且当前存在：移除该 Tab
            items.remove(markIndex);
            // Notifying after the removal keeps getItemCount consistent with what the pager is
            // told.
            notifyItemRemoved(markIndex);
        }
    }

    public int getTabTitleRes(int position) {
        return items.get(position).titleRes;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        int type = items.get(position).type;
        // Transcript and translation both use TranFragment, with the translation page built
        // through newInstance(true). Summary and podcast both use SumFragment, with arguments 1
        // and 4.
        return switch (type) {
            case TAB_TRANSCRIPT -> new TranFragment();
            case TAB_SUMMARY -> SumFragment.newInstance(1);
            case TAB_TODO -> new TodoFragment();
            case TAB_TRANSLATE -> TranFragment.newInstance(true);
            case TAB_PODCAST -> SumFragment.newInstance(4);
            case TAB_MARK -> new MarkFragment();
            // Reached only for a type this adapter never adds.
            default -> throw new IllegalArgumentException("Invalid type: " + type);
        };
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Returning the type instead of the position lets an id follow its tab when the mark tab
        // shifts later pages. This works because each type appears at most once in the list.
        return items.get(position).type;
    }

    @Override
    public boolean containsItem(long itemId) {
        // FragmentStateAdapter uses this check to decide which saved fragments to drop, so a
        // removed mark tab's fragment is discarded.
        for (TabItem item : items) {
            if (item.type == itemId) return true;
        }
        return false;
    }

    private static class TabItem {
        int type;
        @StringRes int titleRes;
        TabItem(int type, @StringRes int titleRes) {
            this.type = type;
            this.titleRes = titleRes;
        }
    }
}
