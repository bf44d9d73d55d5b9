/*
 * Shows the details of the signed-in member's current plan and links out to the purchase, add-on
 * pack, history and subscription screens. The User and UserMember arrive as intent extras from
 * start(), seed an activity-scoped MeViewModel in onCreate, and are fetched again on every
 * onResume. Each value the view model's userMember LiveData emits redraws the whole screen through
 * renderMember. The member level becomes a display index of 0, 1 or 2. That index picks resources
 * from five parallel arrays and decides whether the time and AI-request quotas are shown as
 * limited.
 */
package com.obreren.ai.app.ui.membership;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.IntentCompat;
import androidx.lifecycle.ViewModelProvider;

import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.AddonPackBought;
import com.obreren.ai.app.data.entity.User;
import com.obreren.ai.app.data.entity.UserMember;
import com.obreren.ai.app.databinding.ActivityMembershipBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.main.MeViewModel;
import com.obreren.ai.app.ui.web.WebViewActivity;
import com.obreren.ai.app.ui.widget.GradientSpan;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.Spans;

import java.util.concurrent.TimeUnit;

/**
 * 当前会员详情.
 */
public class MembershipActivity extends BaseActivity {

    /**
     * Both keys are written by start() and read back with the same strings in onCreate; the values
     * travel as Serializable extras.
     */
    private static final String EXTRA_USER = "extra_user";
    private static final String EXTRA_USER_MEMBER = "extra_user_member";

    private ActivityMembershipBinding binding;
    private MeViewModel mViewModel;

    /**
     * All five arrays are indexed by getMemberDisplayIndex, so they must each keep three entries
     * in the same order. By their resource names, index 0 is the standard variant, 1 is pro and 2
     * is unlimited.
     */
    private final int[] membershipBg = {R.drawable.bg_membership_standard, R.drawable.bg_membership_pro, R.drawable.bg_membership_unlimited};
    private final int[] membershipText = {R.string.me_standard_member, R.string.me_pro_member, R.string.me_unlimited_member};
    private final int[] membershipTextColor = {R.color.membership_standard, R.color.membership_pro, R.color.membership_unlimited};
    private final int[] membershipBadgeBg = {R.drawable.bg_status_badge_standard, R.drawable.bg_status_badge_pro, R.drawable.bg_status_badge_unlimited};
    private final int[] membershipProgress = {R.drawable.bg_progress_standard, R.drawable.bg_progress_pro, R.drawable.bg_progress_unlimited};

    /**
     * Puts the user and member into the intent, where onCreate reads them back.
     */
    public static void start(Context context, User user, UserMember userMember) {
        Intent intent = new Intent(context, MembershipActivity.class);
        intent.putExtra(EXTRA_USER, user);
        intent.putExtra(EXTRA_USER_MEMBER, userMember);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMembershipBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        // ViewModelProvider(this) scopes MeViewModel to this activity, so the instance survives
        // configuration changes.
        mViewModel = new ViewModelProvider(this).get(MeViewModel.class);

        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        binding.toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        binding.btnCopyId.setOnClickListener(v -> copyMemberId());
        binding.btnGetExtraTime.setOnClickListener(v -> AddonPackActivity.start(this));

        // 加油包促销入口
        binding.addonPackPromo.setOnClickListener(v -> AddonPackActivity.start(this));

        binding.btnAction.setOnClickListener(v -> PurchaseMembershipActivity.start(this));

        // 会员升级通知
        binding.noticeUpgrade.setOnClickListener(v -> WebViewActivity.start(this, "https://membership.example/subscription/detail"));

        // 会员服务入口
        setupMemberServices();

        // Only userMember is observed. The user is read on demand inside renderMember and
        // copyMemberId.
        observeViewModel();

        // IntentCompat returns null for a missing extra, so either argument may be null here.
        mViewModel.setUserInfo(IntentCompat.getSerializableExtra(getIntent(), EXTRA_USER, User.class), IntentCompat.getSerializableExtra(getIntent(), EXTRA_USER_MEMBER, UserMember.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume means changes made on screens launched from here show up when
        // the user comes back.
        mViewModel.fetchUserDetail();
        mViewModel.fetchUserMember();
    }

    /**
     * Returns true only for the history-record item, marking it handled; every other item falls
     * through to default handling.
     */
    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_history_record) {
            HistoryRecordsActivity.start(this);
            return true;
        }
        return false;
    }

    private void observeViewModel() {
        mViewModel.userMember.observe(this, this::renderMember);
        mViewModel.toastEvent.observe(this, this::showToast);
    }

    private void renderMember(UserMember member) {
        // A null member is ignored, and the previous render stays on screen.
        if (member == null) return;

        // 升级通知
        boolean shouldUpgrade = member.memberLevel == 2 || member.memberLevel == 3 || member.memberLevel == 4;
        // Levels 2 and 3 map to the pro index and 4 maps to unlimited. The notice therefore
        // appears for those levels but not for 5 or 6, which share the same indices.
        binding.noticeUpgrade.setVisibility(shouldUpgrade ? View.VISIBLE : View.GONE);

        // For example, level 3 gives index 1, so every lookup below uses the pro entries of the
        // resource arrays.
        int index = getMemberDisplayIndex(member.memberLevel);

        // 标题区域
        int textColor = ContextCompat.getColor(this, membershipTextColor[index]);
        // Two separate drawables are fetched because a ProgressBar drives its drawable's level.
        // One shared instance would make both bars show the same fill.
        Drawable pd = ContextCompat.getDrawable(this, membershipProgress[index]);
        Drawable apd = ContextCompat.getDrawable(this, membershipProgress[index]);
        String memberText = getString(membershipText[index]);

        binding.membershipHeader.setBackgroundResource(membershipBg[index]);
        binding.tvResetTime.setTextColor(textColor);
        binding.tvMemberId.setTextColor(textColor);
        binding.btnCopyId.setImageTintList(ColorStateList.valueOf(textColor));

        // 状态徽标
        boolean showActive = member.subscriptionStatus != 2;
        // Only status 2 shows the canceled label; every other value, including 0, shows active.
        binding.tvStatusBadge.setText(showActive ? R.string.membership_status_active : R.string.membership_status_canceled);
        binding.tvStatusBadge.setBackgroundResource(membershipBadgeBg[index]);

        // 重置时间
        binding.tvResetTime.setText(getString(R.string.membership_reset_time, member.memberEndTime));

        // ID
        User user = mViewModel.user.getValue();
        // When codeId is empty the ID text is left untouched rather than cleared.
        if (user != null && !TextUtils.isEmpty(user.codeId)) {
            binding.tvMemberId.setText(getString(R.string.membership_id, user.codeId));
        }

        // 进度条
        binding.progressLeft.setProgressDrawable(pd);
        binding.progressAi.setProgressDrawable(apd);

        // Unlimited shows both quotas as unlimited with full bars, and computes no remaining
        // values.
        if (index == 2) {
            // Unlimited 无限制
            binding.tvMembershipPlan.setText(new Spans().append(memberText, new GradientSpan(0xFFF0EAD0, 0xFFEFCBA1, 0xFFEDAD72)));
            binding.tvLeftValue.setText(R.string.membership_left_unlimited);
            binding.tvAiValue.setText(R.string.membership_ai_unlimited);
            binding.progressLeft.setProgress(100);
            binding.progressAi.setProgress(100);
        } else if (index == 1) {
            // Pro
            binding.tvMembershipPlan.setText(new Spans().append(memberText, new GradientSpan(0xFFFFFFFF, 0xFFF4EFFF, 0xFFD8C7FF)));
            // Pro limits only speech time. For example, memberDuration 72000 s and durationUse
            // 18000 s give left 900 and dur 1200, so the bar shows 900*100/1200 = 75. Integer
            // division truncates, and dur 0 yields 0 instead of dividing by zero.
            int left = toMinutes(member.memberDuration - member.durationUse), dur = toMinutes(member.memberDuration);
            binding.tvLeftValue.setText(getString(R.string.membership_left_value, left, dur));
            binding.tvAiValue.setText(R.string.membership_ai_unlimited);
            binding.progressLeft.setProgress(dur == 0 ? 0 : left * 100 / dur);
            binding.progressAi.setProgress(100);
        } else {
            // Standard
            binding.tvMembershipPlan.setText(memberText);
            // Standard uses plain text in a fixed color, while the other tiers wrap the name in a
            // gradient span.
            binding.tvMembershipPlan.setTextColor(0xFF23324A);
            int dur = toMinutes(member.memberDuration), use = toMinutes(member.memberDuration - member.durationUse);
            binding.tvLeftValue.setText(getString(R.string.membership_left_value, use, dur));
            // Remaining AI requests are limit minus count. The bar is that remainder as a
            // percentage of the limit, and a zero limit is guarded to 0.
            binding.tvAiValue.setText(getString(R.string.membership_ai_value, member.aiRequestLimit - member.aiRequestCount, member.aiRequestLimit));
            binding.progressLeft.setProgress(dur == 0 ? 0 : use * 100 / dur);
            binding.progressAi.setProgress(member.aiRequestLimit == 0 ? 0 : (member.aiRequestLimit - member.aiRequestCount) * 100 / member.aiRequestLimit);
        }

        // 加油包列表
        binding.addonPackList.removeAllViews();
        if (member.mealList != null && !member.mealList.isEmpty()) {
            for (AddonPackBought pack : member.mealList) {
                // Each row gets its own drawable instance so that the bars keep independent
                // levels.
                addAddonPackRow(pack, ContextCompat.getDrawable(this, membershipProgress[index]));
            }
        }

        // Unlimited members get the renew label; all others get the upgrade label.
        binding.btnAction.setText(index == 2 ? R.string.membership_renew_membership : R.string.membership_upgrade_membership);

        // The manage row is hidden when there is no subscription source. Otherwise the literal
        // values "apple" and "code" each select their own label, and any other non-empty value
        // selects the third.
        if (TextUtils.isEmpty(member.subscriptionSource)) {
            binding.itemManageMembership.getRoot().setVisibility(View.GONE);
        } else {
            binding.itemManageMembership.getRoot().setVisibility(View.VISIBLE);
            TextView tvMenuValue = binding.itemManageMembership.getRoot().findViewById(R.id.tv_menu_value);
            tvMenuValue.setVisibility(View.VISIBLE);
            if ("apple".equals(member.subscriptionSource))
                tvMenuValue.setText(R.string.membership_source_app_store);
            else if ("code".equals(member.subscriptionSource))
                tvMenuValue.setText(R.string.membership_source_redeemed);
            else
                tvMenuValue.setText(R.string.membership_source_google_play);
        }
    }

    /**
     * Appends a divider and then an inflated row for one add-on pack to addonPackList. The row
     * shows the days until the pack's endTime and its remaining speech minutes.
     */
    private void addAddonPackRow(AddonPackBought pack, Drawable progressDrawable) {
        // 分隔线
        View divider = new View(this);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(ContextCompat.getColor(this, R.color.divider));
        ((LinearLayout.LayoutParams) divider.getLayoutParams()).setMarginStart((int) (16 * getResources().getDisplayMetrics().density));
        binding.addonPackList.addView(divider);

        // 项目行
        View row = LayoutInflater.from(this).inflate(R.layout.item_membership_addon_row, binding.addonPackList, false);
        TextView tvLabel = row.findViewById(R.id.tv_addon_label);
        TextView tvValue = row.findViewById(R.id.tv_addon_value);
        ProgressBar progress = row.findViewById(R.id.progress_addon);

        // Remaining milliseconds until endTime. toDays truncates, so 36 hours shows 1 day, and a
        // pack already past its end is clamped to 0.
        long remaining = DateUtils.strToDate(pack.endTime).getTime() - System.currentTimeMillis();
        int days = (int) TimeUnit.MILLISECONDS.toDays(remaining);
        if (days < 0) days = 0;

        tvLabel.setText(R.string.membership_addon_pack);
        int left = toMinutes(pack.speechDuration - pack.useDuration), dur = toMinutes(pack.speechDuration);
        tvValue.setText(getString(R.string.membership_addon_remaining, days, left, dur));
        progress.setProgressDrawable(progressDrawable);
        // The percentage uses raw seconds. For example, speechDuration 3600 and useDuration 900
        // give 2700*100/3600 = 75.
        progress.setProgress(pack.speechDuration == 0 ? 0 : (pack.speechDuration - pack.useDuration) * 100 / pack.speechDuration);

        binding.addonPackList.addView(row);
    }

    /**
     * The three service rows share one included layout. Each row hides its icon and gets its title
     * here, once, while renderMember only toggles the manage row's visibility and value.
     */
    private void setupMemberServices() {
        // 激活码 item
        View itemActivationCode = binding.itemActivationCode.getRoot();
        itemActivationCode.findViewById(R.id.iv_menu_icon).setVisibility(View.GONE);
        TextView tvTitle = itemActivationCode.findViewById(R.id.tv_menu_title);
        tvTitle.setText(R.string.membership_activation_code);

        // 管理会员 item
        View itemManageMembership = binding.itemManageMembership.getRoot();
        itemManageMembership.findViewById(R.id.iv_menu_icon).setVisibility(View.GONE);
        TextView tvManageTitle = itemManageMembership.findViewById(R.id.tv_menu_title);
        tvManageTitle.setText(R.string.membership_manage_membership);

        // 会员常见问题 item
        View itemFaq = binding.itemMembershipFaq.getRoot();
        itemFaq.findViewById(R.id.iv_menu_icon).setVisibility(View.GONE);
        TextView tvFaqTitle = itemFaq.findViewById(R.id.tv_menu_title);
        tvFaqTitle.setText(R.string.membership_faq);

        // 注册点击监听
        itemActivationCode.setOnClickListener(v -> ActivationCodeActivity.start(this));
        // The member is read when the row is clicked, so it may be null if nothing has loaded yet.
        itemManageMembership.setOnClickListener(v -> ManageSubscriptionActivity.start(this, mViewModel.userMember.getValue()));
        itemFaq.setOnClickListener(v -> WebViewActivity.start(v.getContext(), "https://membership.example/subscription/faq"));
    }

    /**
     * Does nothing without a user or with an empty codeId. Otherwise it puts the ID on the
     * clipboard as plain text labelled "member_id" and confirms with a toast.
     */
    private void copyMemberId() {
        User user = mViewModel.user.getValue();
        if (user != null && !TextUtils.isEmpty(user.codeId)) {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("member_id", user.codeId));
            showToast(getString(R.string.membership_id_copied));
        }
    }

    /**
     * Rounds to the nearest minute: 89 s is 1.48 and becomes 1, while 90 s is exactly 1.5 and
     * rounds up to 2.
     */
    private int toMinutes(int seconds) {
        return Math.round(seconds / 60f);
    }

    /**
     * Levels 2, 3 and 5 map to 1, levels 4 and 6 map to 2, and every other value, including 0 and
     * negatives, maps to 0.
     */
    private int getMemberDisplayIndex(int memberLevel) {
        if (memberLevel == 5 || memberLevel == 3 || memberLevel == 2) return 1;
        if (memberLevel == 6 || memberLevel == 4) return 2;
        return 0;
    }
}
