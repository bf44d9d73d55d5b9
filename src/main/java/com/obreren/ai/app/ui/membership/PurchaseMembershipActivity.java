/*
 * Shows purchasable membership plans as swipeable cards, one page per member-type group, and lets
 * the user pick a monthly or annual option and start a purchase. Plans and the current membership
 * arrive from PurchaseMembershipViewModel through LiveData observers. The plan map becomes the
 * planGroups list, which both the pager adapter and the page callback read by index. Selecting a
 * page sets currentPlanGroup, and every update method reads it to restyle the header, prices,
 * option backgrounds and purchase button. The monthly/annual flag and the loaded membership then
 * decide the button text and renewal note, and the purchase click hands the matching Plan to the
 * ViewModel.
 */
package com.obreren.ai.app.ui.membership;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.Plan;
import com.obreren.ai.app.data.entity.PlanGroup;
import com.obreren.ai.app.data.entity.UserMember;
import com.obreren.ai.app.databinding.ActivityPurchaseMembershipBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PurchaseMembershipActivity extends BaseActivity {
    private ActivityPurchaseMembershipBinding binding;
    private PurchaseMembershipViewModel mViewModel;
    private PlanCardAdapter cardAdapter;
    /**
     * Filled from the ViewModel's plan map in insertion order and handed to the adapter as this
     * same list instance, so a pager position is directly an index here.
     */
    private final List<PlanGroup> planGroups = new ArrayList<>();
    /**
     * Null until the pager reports its first selected page; it is assigned only in onPageSelected.
     */
    private PlanGroup currentPlanGroup;
    /**
     * False means the monthly option (subscriptionType 1) is selected and true means the annual
     * one (subscriptionType 2); getSelectedPlan reads it at purchase time.
     */
    private boolean isAnnualSelected = false;
    /**
     * Latest membership from the ViewModel; it stays null until a fetch succeeds, which makes the
     * compare menu do nothing and the subscribed check return false.
     */
    private UserMember userMember;

    /**
     * Opens the plan comparison screen; an OK result switches to the annual option and smoothly
     * scrolls to page 1, the second plan group in the map's order.
     */
    private final ActivityResultLauncher<Intent> planDiffLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == RESULT_OK) {
                            isAnnualSelected = true;
                            binding.vpPlans.setCurrentItem(1, true);
                        }
                    });
    /**
     * Starts this screen with no extras, since plans and membership are loaded by the ViewModel.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PurchaseMembershipActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPurchaseMembershipBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.clRoot);
        // The ViewModel is scoped to this activity, so it and its billing connection survive
        // configuration changes while the observers below are registered again.
        mViewModel = new ViewModelProvider(this).get(PurchaseMembershipViewModel.class);

        setupToolbar();
        setupViewPager();
        setupPricingOptions();
        setupActions();
        observeViewModel();
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        binding.toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_compare) {
                // The comparison screen needs the membership, so taps before it loads are consumed
                // but do nothing.
                if (userMember != null) {
                    planDiffLauncher.launch(PlanDiffActivity.createIntent(this, userMember));
                }
                return true;
            }
            return false;
        });
    }

    private void setupViewPager() {
        cardAdapter = new PlanCardAdapter();
        binding.vpPlans.setAdapter(cardAdapter);
        // Keeps neighbouring cards laid out so the padded, unclipped pager can show them beside
        // the current one.
        binding.vpPlans.setOffscreenPageLimit(3);
        binding.vpPlans.setPageTransformer(new CardScalePageTransformer());
        ((ViewGroup)binding.vpPlans.getChildAt(0)).setClipChildren(false);
        // 50dp of padding on each side narrows the page, so the previous and next cards peek into
        // that space, and clipToPadding off keeps them visible there.
        binding.vpPlans.getChildAt(0).setPadding((int)DimenUtils.dipToPixels(50, this), 0, (int)DimenUtils.dipToPixels(50, this), 0);
        ((ViewGroup)binding.vpPlans.getChildAt(0)).setClipToPadding(false);
        binding.vpPlans.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Order matters: currentPlanGroup must be set before the update calls, which all
                // read it, and updatePricingOption runs last so the button text matches the new
                // group.
                currentPlanGroup = planGroups.get(position);
                binding.ivTopBg.setImageResource(currentPlanGroup.memberType == 5 ? R.drawable.bg_subscribe_1 : R.drawable.bg_subscribe_2);
                updatePlanInfo();
                updatePricing();
                updatePricingOption();
            }
        });
    }

    private void setupPricingOptions() {
        binding.optionMonthly.setOnClickListener(v -> {
            isAnnualSelected = false;
            updatePricingOption();
        });

        binding.optionAnnual.setOnClickListener(v -> {
            isAnnualSelected = true;
            updatePricingOption();
        });
    }

    private void updatePricingOption() {
        // The selected style depends on the group (type 5 versus any other type), while the
        // unselected option always gets the normal background; it expects currentPlanGroup to be
        // set already.
        int selectedBackground = currentPlanGroup.memberType == 5 ? R.drawable.bg_plan_option_pro_selected
                : R.drawable.bg_plan_option_unlimited_selected;
        binding.optionMonthly.setBackgroundResource(isAnnualSelected ? R.drawable.bg_plan_option_normal
                : selectedBackground);
        binding.optionAnnual.setBackgroundResource(isAnnualSelected ? selectedBackground : R.drawable.bg_plan_option_normal);
        updateSubscriptionState();
    }

    private void updateSubscriptionState() {
        // This check is needed because the membership observer can call here before any page has
        // been selected.
        if (currentPlanGroup == null) {
            return;
        }
        // Subscription is judged by group alone, so an owned plan shows as current for both the
        // monthly and annual options.
        if (isCurrentPlanSubscribed()) {
            binding.btnPurchase.setText(R.string.current_plan);
            binding.tvAutoRenew.setText(getString(R.string.next_billing, userMember.memberEndTime));
        } else {
            binding.btnPurchase.setText(R.string.subscribe);
            binding.tvAutoRenew.setText(isAnnualSelected ? R.string.auto_renew_annual_note
                    : R.string.auto_renew_note);
        }
    }

    private boolean isCurrentPlanSubscribed() {
        if (userMember == null) {
            return false;
        }
        // A level of 2, 3 or 5 counts for type 5, and 4 or 6 counts for every other type; any
        // other level, including 1, is never treated as subscribed.
        int level = userMember.memberLevel;
        // Member type 5 is the Pro group; the other group is Unlimited
        if (currentPlanGroup.memberType == 5) {
            return level == 2 || level == 3 || level == 5;
        } else {
            return level == 4 || level == 6;
        }
    }

    private void setupActions() {
        binding.btnPurchase.setOnClickListener(v -> {
            // This is null when the group has no plan of the selected type, and the analytics
            // event below is still logged in that case.
            Plan selectedPlan = getSelectedPlan();
            if (selectedPlan != null) {
                mViewModel.googlePay(this, selectedPlan);
            }
            MobclickAgent.onEvent(v.getContext(),"note_membership_subscribe_click");
        });
    }

    private void observeViewModel() {
        mViewModel.plans.observe(this, plans -> {
            planGroups.clear();
            // Each map key is a memberType and its value holds that type's plans, so one PlanGroup
            // is built per type; clearing first keeps a new emission from duplicating pages.
            for (Map.Entry<Integer, List<Plan>> entry :plans.entrySet()) {
                planGroups.add(new PlanGroup(entry.getKey(), entry.getValue()));
            }
            cardAdapter.submitList(planGroups);
        });
        mViewModel.userMember.observe(this, userMember -> {
            this.userMember = userMember;
            updateSubscriptionState();
        });
        mViewModel.progress.observe(this, show -> {
            if (show) {
                showProgress();
            } else {
                hideProgress();
            }
        });
        mViewModel.toastEvent.observe(this, this::showToast);
    }

    private void updatePlanInfo() {
        binding.tvPlanName.setText(currentPlanGroup.memberType == 5 ? R.string.membership_pro_member : R.string.membership_unlimited_member);
        binding.tvPlanSubtitle.setText(currentPlanGroup.memberType == 5 ? R.string.membership_pro_member_des : R.string.membership_unlimited_member_des);
        binding.btnPurchase.setBackgroundResource(currentPlanGroup.memberType == 5 ? R.drawable.bg_purchase_btn : R.drawable.bg_purchase_unlimited_btn);
        binding.btnPurchase.setTextColor(getColor(currentPlanGroup.memberType == 5 ? R.color.white : R.color.membership_background));
        binding.tvSaveBadge.setBackgroundResource(currentPlanGroup.memberType == 5 ? R.drawable.bg_save_badge : R.drawable.bg_save_badge_unlimited);
        binding.tvSaveBadge.setTextColor(getColor(currentPlanGroup.memberType == 5 ? R.color.white : R.color.membership_background));
    }

    private void updatePricing() {
        // Only the first plan of each subscription type is used; later plans of the same type in
        // the group are ignored.
        Plan monthlyPlan = currentPlanGroup.plans.stream().filter(plan -> (plan.subscriptionType == 1)).findFirst().orElse(null);
        Plan annualPlan = currentPlanGroup.plans.stream().filter(plan -> (plan.subscriptionType == 2)).findFirst().orElse(null);

        if (monthlyPlan != null) {
            // A null price shows as $0.00; prices use two decimals and the device locale, so the
            // decimal separator follows that locale.
            double priceValue = monthlyPlan.price != null ? monthlyPlan.price : 0.0;
            binding.tvMonthlyPrice.setText(getString(R.string.price_per_month, String.format(Locale.getDefault(), "%s%.2f", "$", priceValue)));
            binding.optionMonthly.setVisibility(View.VISIBLE);

            if (annualPlan != null) {
                double annualPriceValue = annualPlan.price != null ? annualPlan.price : 0.0;
                binding.tvAnnualPrice.setText(getString(R.string.price_per_year, String.format(Locale.getDefault(), "%s%.2f", "$", annualPriceValue)));
                binding.optionAnnual.setVisibility(View.VISIBLE);

                // Savings compare the annual price with twelve monthly payments: monthly 9.99 and
                // annual 59.99 give 119.88, and 1 - 59.99/119.88 ≈ 0.4996, which rounds to 50
                // percent.
                double monthlyTotal = priceValue * 12;
                // With a zero monthly price the division is skipped and the badge keeps whatever
                // visibility it had.
                if (monthlyTotal > 0) {
                    int savePercent = (int) Math.round((1 - annualPriceValue / monthlyTotal) * 100);
                    if (savePercent > 0) {
                        binding.tvSaveBadge.setText(getString(R.string.save_percent, savePercent));
                        binding.tvSaveBadge.setVisibility(View.VISIBLE);
                    } else {
                        binding.tvSaveBadge.setVisibility(View.GONE);
                    }
                }
            } else {
                binding.optionAnnual.setVisibility(View.GONE);
                binding.tvSaveBadge.setVisibility(View.GONE);
            }
        } else if (annualPlan != null) {
            double annualPriceValue = annualPlan.price != null ? annualPlan.price : 0.0;
            binding.tvAnnualPrice.setText(getString(R.string.price_per_year, String.format(Locale.getDefault(), "%s%.2f", "$", annualPriceValue)));
            binding.optionMonthly.setVisibility(View.GONE);
            binding.optionAnnual.setVisibility(View.VISIBLE);
            binding.tvSaveBadge.setVisibility(View.GONE);
        }
    }

    private Plan getSelectedPlan() {
        // Returns the first plan whose subscriptionType is 2 when annual is selected and 1
        // otherwise, or null if the group has none.
        return currentPlanGroup.plans.stream().filter(plan -> (plan.subscriptionType == (isAnnualSelected ? 2 : 1))).findFirst().orElse(null);
    }

    @Override
    protected boolean isLight() {
        return false;
    }
}
