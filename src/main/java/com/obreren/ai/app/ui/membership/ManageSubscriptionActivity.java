/*
 * Shows the user's subscription: plan name, header and badge styling, status, billing period,
 * expiry date and source. It also offers a button that copies the support email and a link that
 * opens a cancellation web page. A member passed in the start intent is rendered immediately.
 * Every onResume asks MeViewModel for fresh data, which the userMember observer renders again.
 * renderMember turns memberLevel into a display tier from 0 to 2 and uses it to index the parallel
 * resource arrays.
 */
package com.obreren.ai.app.ui.membership;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.core.content.IntentCompat;
import androidx.lifecycle.ViewModelProvider;

import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.UserMember;
import com.obreren.ai.app.databinding.ActivityManageSubscriptionBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.main.MeViewModel;
import com.obreren.ai.app.ui.web.WebViewActivity;
import com.obreren.ai.app.ui.widget.GradientSpan;
import com.obreren.ai.app.util.Spans;

public class ManageSubscriptionActivity extends BaseActivity {

    private static final String EXTRA_USER_MEMBER = "extra_user_member";

    private ActivityManageSubscriptionBinding binding;
    private MeViewModel mViewModel;

    /**
     * The four arrays are parallel and indexed by getMemberDisplayIndex, which only returns 0, 1
     * or 2, so each needs three entries in the same tier order.
     */
    private final int[] membershipBg = {
        R.drawable.bg_membership_standard,
        R.drawable.bg_membership_pro,
        R.drawable.bg_membership_unlimited
    };
    private final int[] membershipTextColor = {
        R.color.membership_standard, R.color.membership_pro, R.color.membership_unlimited
    };
    private final int[] membershipPlanName = {
        R.string.membership_standard_member,
        R.string.membership_pro_member,
        R.string.membership_unlimited_member
    };
    private final int[] membershipBadgeBg = {
        R.drawable.bg_status_badge_standard,
        R.drawable.bg_status_badge_pro,
        R.drawable.bg_status_badge_unlimited
    };

    public static void start(Context context, UserMember member) {
        Intent intent = new Intent(context, ManageSubscriptionActivity.class);
        // Stored as a Serializable, matching the getSerializableExtra read in onCreate.
        intent.putExtra(EXTRA_USER_MEMBER, member);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityManageSubscriptionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        // Scoped to this activity, so its data lasts only as long as this screen.
        mViewModel = new ViewModelProvider(this).get(MeViewModel.class);

        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        Paint paint = binding.tvEmail.getPaint();
        // ORs the underline flag into the existing flags, so flags already set stay set.
        paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        paint.setAntiAlias(true);
        binding.tvEmail.setOnClickListener(v -> copyEmail());
        binding.tvCancellation.setOnClickListener(
                v -> WebViewActivity.start(this,"https://app.example/subscription/unsubscribe"));

        observeViewModel();

        // Gives a first render before any fetch returns; if the extra is missing, the views keep
        // their layout defaults until userMember emits.
        UserMember member = IntentCompat.getSerializableExtra(getIntent(), EXTRA_USER_MEMBER, UserMember.class);
        if (member != null) {
            renderMember(member);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every return, for example after the cancellation page, lets the status
        // badge pick up changes.
        mViewModel.fetchUserMember();
    }

    private void observeViewModel() {
        mViewModel.userMember.observe(
                this,
                userMember -> {
                    // Null values are skipped, so an empty emission does not clear a member
                    // already shown.
                    if (userMember != null) {
                        renderMember(userMember);
                    }
                });
    }

    private void renderMember(UserMember member) {
        // Example: memberLevel 4 maps to index 2, selecting the third background, badge, color and
        // plan name, plus the three-stop gradient on the name.
        int index = getMemberDisplayIndex(member.memberLevel);
        int textColor = ContextCompat.getColor(this, membershipTextColor[index]);

        String planName = getString(membershipPlanName[index]);

        // Tiers 2 and 1 get gradient text; tier 0 gets a fixed solid color instead.
        if (index == 2) {
            binding.tvPlanName.setText(
                    new Spans().append(planName, new GradientSpan(0xFFF0EAD0, 0xFFEFCBA1, 0xFFEDAD72)));
        } else if (index == 1) {
            binding.tvPlanName.setText(
                    new Spans().append(planName, new GradientSpan(0xFFFFFFFF, 0xFFF4EFFF, 0xFFD8C7FF)));
        } else {
            binding.tvPlanName.setText(planName);
            binding.tvPlanName.setTextColor(0xFF23324A);
        }

        binding.membershipHeader.setBackgroundResource(membershipBg[index]);
        binding.tvStatusBadge.setBackgroundResource(membershipBadgeBg[index]);

        // Only subscriptionStatus 2 shows the canceled badge; every other value shows active.
        boolean isActive = member.subscriptionStatus != 2;
        binding.tvStatusBadge.setText(
                isActive ? R.string.membership_status_active : R.string.membership_status_canceled);

        // Types 3 and 2 have their own labels; any other type is shown as monthly.
        if (member.subscriptionType == 3) {
            binding.tvBillingPeriod.setText(R.string.manage_subscription_activation_code);
        } else if (member.subscriptionType == 2) {
            binding.tvBillingPeriod.setText(R.string.manage_subscription_billed_annually);
        } else {
            binding.tvBillingPeriod.setText(R.string.manage_subscription_billed_monthly);
        }
        // The period text takes the tier color, while the plan name uses a gradient or a fixed
        // color.
        binding.tvBillingPeriod.setTextColor(textColor);

        binding.tvRenewalValue.setText(member.expirationDate);

        // Only the exact strings "apple" and "code" are matched; anything else, null included,
        // gets the Google Play label.
        if ("apple".equals(member.subscriptionSource)) {
            binding.tvSourceValue.setText(R.string.membership_source_app_store);
        } else if ("code".equals(member.subscriptionSource)) {
            binding.tvSourceValue.setText(R.string.membership_source_redeemed);
        } else {
            binding.tvSourceValue.setText(R.string.membership_source_google_play);
        }
    }

    /**
     * Copies the support address as plain text and confirms with a toast; if the clipboard service
     * is unavailable it returns without doing anything.
     */
    private void copyEmail() {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        cm.setPrimaryClip(ClipData.newPlainText("email", "service@mail.example"));
        showToast(getString(R.string.service_email_copied));
    }

    /**
     * Folds the raw level into three tiers: 2, 3 and 5 become 1; 4 and 6 become 2; every other
     * value becomes 0.
     */
    private int getMemberDisplayIndex(int rawLevel) {
        switch (rawLevel) {
            case 2:
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                return 1;
            case 6:
                return 2;
            default:
                return 0;
        }
    }
}
