/*
 * Shows an upgrade bottom sheet with a feature carousel, dot indicators, and upgrade, close and
 * maybe-later actions. The carousel pages without end by reporting Integer.MAX_VALUE items,
 * starting near the middle, and mapping every position back into the features list with a modulo.
 * Auto-scroll advances one page every three seconds. Each page change and onResume reschedule it,
 * while onPause and onDestroyView cancel it. After the user's first drag, userInteracted stays
 * true and auto-scroll stops for the rest of this fragment instance.
 */
package com.obreren.ai.app.ui.membership;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.DialogAiLimitBinding;
import com.obreren.ai.app.databinding.ItemAiLimitFeatureBinding;
import com.obreren.ai.app.ui.widget.GradientSpan;
import com.obreren.ai.app.ui.widget.RoundedBottomSheetDialogFragment;
import com.obreren.ai.app.util.Spans;

import java.util.Arrays;
import java.util.List;

public class AiLimitDialog extends RoundedBottomSheetDialogFragment {

    /**
     * Delay in milliseconds between automatic page advances.
     */
    private static final long AUTO_SCROLL_INTERVAL = 3000L;

    private DialogAiLimitBinding binding;
    /**
     * Set on the first drag and never reset, so any manual swipe stops auto-scroll for good.
     */
    private boolean userInteracted = false;

    /**
     * This order sets both the page order and the dot order: dot i is lit while features.get(i) is
     * shown.
     */
    private final List<FeatureItem> features =
            Arrays.asList(
                    new FeatureItem(
                            R.drawable.bg_go_limitless,
                            R.drawable.ic_go_limitless,
                            R.string.ai_limit_feature_go_limitless,
                            R.string.ai_limit_feature_go_limitless_desc),
                    new FeatureItem(
                            R.drawable.bg_smart_summaries,
                            R.drawable.ic_smart_summaries,
                            R.string.ai_limit_feature_smart_summaries,
                            R.string.ai_limit_feature_smart_summaries_desc),
                    new FeatureItem(
                            R.drawable.bg_instant_templates,
                            R.drawable.ic_instant_templates,
                            R.string.ai_limit_feature_instant_templates,
                            R.string.ai_limit_feature_instant_templates_desc),
                    new FeatureItem(
                            R.drawable.bg_expert_translation,
                            R.drawable.ic_expert_translation,
                            R.string.ai_limit_feature_expert_translation,
                            R.string.ai_limit_feature_expert_translation_desc));

    public static AiLimitDialog newInstance() {
        return new AiLimitDialog();
    }

    @Override
    @Nullable
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Cleared in onDestroyView; scheduleAutoScroll, cancelAutoScroll and the runnable all
        // check it for null before use.
        binding = DialogAiLimitBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        String fullTitle = getString(R.string.ai_limit_title);
        // The whole title is drawn with a two-color gradient span.
        binding.tvTitle.setText(
                new Spans().append(fullTitle, new GradientSpan(0xFF0052FF, 0xFF00D4FF)));

        // The dots are built after the pager, so if setCurrentItem fires onPageSelected during
        // setup the container is still empty; the explicit updateIndicators(0) is what lights the
        // first dot, matching the start position.
        setupViewPager();
        setupIndicators();
        updateIndicators(0);

        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.tvMaybeLater.setOnClickListener(v -> dismiss());
        binding.btnUpgrade.setOnClickListener(
                v -> {
                    // Opens the membership purchase screen, logs the analytics event for this
                    // button, then closes the sheet.
                    PurchaseMembershipActivity.start(v.getContext());
                    MobclickAgent.onEvent(
                            v.getContext(), "note_home_membership_marketing_popup_upgrade_now_click");
                    dismiss();
                });
    }

    private void setupViewPager() {
        FeaturePagerAdapter adapter = new FeaturePagerAdapter();
        binding.viewPager.setAdapter(adapter);

        // Start at the middle for infinite scrolling
        int startPosition = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2 % features.size());
        binding.viewPager.setCurrentItem(startPosition, false);

        binding.viewPager.registerOnPageChangeCallback(
                new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        // Maps the pager position to a feature index, e.g. 1073741821 % 4 = 1
                        // lights the second dot.
                        updateIndicators(position % features.size());
                        // Rescheduling on every selection measures the interval from the latest
                        // page change, including changes made by the runnable itself.
                        scheduleAutoScroll();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Only a drag counts as interaction; the runnable's animated
                        // setCurrentItem settles without passing through DRAGGING.
                        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                            userInteracted = true;
                            cancelAutoScroll();
                        }
                    }
                });
    }

    /**
     * Builds one 8dp dot per feature with a 6dp gap before every dot but the first, all inactive
     * at first; removeAllViews keeps a repeat call from doubling the dots.
     */
    private void setupIndicators() {
        binding.indicatorContainer.removeAllViews();
        for (int i = 0; i < features.size(); i++) {
            View dot = new View(requireContext());
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(dpToPx(8), dpToPx(8));
            if (i > 0) {
                params.setMarginStart(dpToPx(6));
            }
            dot.setLayoutParams(params);
            dot.setBackgroundResource(R.drawable.bg_ai_limit_dot_inactive);
            binding.indicatorContainer.addView(dot);
        }
    }

    /**
     * activePosition must already be reduced modulo features.size(); a raw pager position would
     * match no dot.
     */
    private void updateIndicators(int activePosition) {
        for (int i = 0; i < binding.indicatorContainer.getChildCount(); i++) {
            View dot = binding.indicatorContainer.getChildAt(i);
            dot.setBackgroundResource(
                    i == activePosition
                            ? R.drawable.bg_ai_limit_dot_active
                            : R.drawable.bg_ai_limit_dot_inactive);
        }
    }

    /**
     * Cancels first, so at most one run is queued, then posts only while the view exists and the
     * user has not dragged.
     */
    private void scheduleAutoScroll() {
        cancelAutoScroll();
        if (binding != null && !userInteracted) {
            binding.viewPager.postDelayed(autoScrollRunnable, AUTO_SCROLL_INTERVAL);
        }
    }

    private void cancelAutoScroll() {
        if (binding != null) {
            binding.viewPager.removeCallbacks(autoScrollRunnable);
        }
    }

    /**
     * Moves to the next position with animation; the resulting onPageSelected queues the next run,
     * so the chain repeats until it is canceled.
     */
    private final Runnable autoScrollRunnable =
            new Runnable() {
                @Override
                public void run() {
                    if (binding != null && !userInteracted) {
                        int current = binding.viewPager.getCurrentItem();
                        binding.viewPager.setCurrentItem(current + 1, true);
                    }
                }
            };

    /**
     * Rounds to the nearest pixel: 6dp at density 2.75 is 16.5, plus 0.5 gives 17.0, cast to 17px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelAutoScroll();
    }

    @Override
    public void onDestroyView() {
        // Callbacks are removed while binding is still set, because cancelAutoScroll needs the
        // pager; binding is nulled only after that.
        cancelAutoScroll();
        super.onDestroyView();
        binding = null;
    }

    /**
     * The background, icon, title and description resource ids for one carousel page.
     */
    private static class FeatureItem {
        final int backgroundRes;
        final int iconRes;
        final int titleRes;
        final int descRes;

        FeatureItem(int backgroundRes, int iconRes, int titleRes, int descRes) {
            this.backgroundRes = backgroundRes;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.descRes = descRes;
        }
    }

    @Override
    protected int getBackgroundFillColor() {
        return 0xFFEFF1F6;
    }

    private class FeaturePagerAdapter extends RecyclerView.Adapter<FeaturePagerAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemAiLimitFeatureBinding itemBinding =
                    ItemAiLimitFeatureBinding.inflate(
                            LayoutInflater.from(parent.getContext()), parent, false);
            return new ViewHolder(itemBinding);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Wraps the position into the list, so position n shows features.get(n %
            // features.size()).
            FeatureItem item = features.get(position % features.size());
            holder.binding.ivBackground.setImageResource(item.backgroundRes);
            holder.binding.ivIcon.setImageResource(item.iconRes);
            holder.binding.tvFeatureTitle.setText(item.titleRes);
            holder.binding.tvFeatureDesc.setText(item.descRes);
        }

        @Override
        public int getItemCount() {
            // The huge count leaves no reachable end in practice; it works only together with the
            // modulo in onBindViewHolder and onPageSelected.
            return Integer.MAX_VALUE;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ItemAiLimitFeatureBinding binding;

            ViewHolder(ItemAiLimitFeatureBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
