/*
 * Renders one plan card per PlanGroup in a RecyclerView. Each group's memberType is looked up in
 * four static SparseIntArrays, filled only for types 5 and 6, to pick the card background and the
 * badge background, text and text color. A type that is not in the maps falls back to the type-5
 * resources through the default argument of each lookup. submitList replaces the adapter's own
 * list and rebinds every card.
 */
package com.obreren.ai.app.ui.membership;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.PlanGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 套餐卡片适配器.
 */
public class PlanCardAdapter extends RecyclerView.Adapter<PlanCardAdapter.ViewHolder> {

    /**
     * Keyed by memberType; only keys 5 and 6 are populated in the static block.
     */
    private static final SparseIntArray CARD_BG_MAP = new SparseIntArray();
    private static final SparseIntArray BADGE_BG_MAP = new SparseIntArray();
    private static final SparseIntArray BADGE_TEXT_MAP = new SparseIntArray();
    private static final SparseIntArray BADGE_TEXT_COLOR_MAP = new SparseIntArray();

    static {
        // Pro
        CARD_BG_MAP.put(5, R.drawable.bg_plan_card_pro);
        BADGE_BG_MAP.put(5, R.drawable.bg_badge_pro);
        BADGE_TEXT_MAP.put(5, R.string.plan_badge_pro);
        BADGE_TEXT_COLOR_MAP.put(5, R.color.white);
        // Unlimited
        CARD_BG_MAP.put(6, R.drawable.bg_plan_card_unlimited);
        BADGE_BG_MAP.put(6, R.drawable.bg_badge_unlimited);
        BADGE_TEXT_MAP.put(6, R.string.plan_badge_unlimited);
        BADGE_TEXT_COLOR_MAP.put(6, R.color.membership_background);
    }

    private final List<PlanGroup> groups = new ArrayList<>();

    /**
     * Copies into the adapter's own list, so later edits to the caller's list have no effect until
     * it is submitted again. A null list clears the cards, and notifyDataSetChanged rebinds all of
     * them.
     */
    public void submitList(List<PlanGroup> list) {
        groups.clear();
        if (list != null) groups.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Styling uses the group's memberType, but the benefits text uses the first plan's
        // memberType, so plans must hold at least one entry. Type 5 selects the pro benefits and
        // any other value selects the unlimited benefits.
        PlanGroup group = groups.get(position);
        int memberType = group.memberType;

        // 背景
        holder.cardRoot.setBackgroundResource(CARD_BG_MAP.get(memberType, R.drawable.bg_plan_card_pro));
        // 徽标
        holder.tvBadge.setBackgroundResource(BADGE_BG_MAP.get(memberType, R.drawable.bg_badge_pro));
        holder.tvBadge.setText(BADGE_TEXT_MAP.get(memberType, R.string.plan_badge_pro));
        holder.tvBadge.setTextColor(holder.itemView.getContext().getColor(BADGE_TEXT_COLOR_MAP.get(memberType, R.color.white)));
        // 权益列表
        holder.tvBenefits.setText(holder.itemView.getContext().getString(
                group.plans.get(0).memberType == 5 ? R.string.pro_benefits : R.string.unlimited_benefits));

    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Looks up the three views once per inflated card so that binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout cardRoot;
        final TextView tvBadge;
        final TextView tvBenefits;

        ViewHolder(View itemView) {
            super(itemView);
            cardRoot = itemView.findViewById(R.id.card_root);
            tvBadge = itemView.findViewById(R.id.tv_badge);
            tvBenefits = itemView.findViewById(R.id.tv_benefits);
        }
    }
}
