/*
 * Shows a fixed comparison of features across three plan tiers, plus one unlock button. Tapping
 * the button only sets RESULT_OK and finishes, so the caller must start this screen through
 * createIntent with a for-result launch and handle what follows. The button reads as renew for
 * member levels 4 and 6, and as unlock for any other level or a missing member. The table comes
 * from a hard-coded list built in createFeatures and bound through SlimAdapter.
 */
package com.obreren.ai.app.ui.membership;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.IntentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.PlanFeature;
import com.obreren.ai.app.data.entity.UserMember;
import com.obreren.ai.app.databinding.ActivityPlanDiffBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.SlimAdapter;

import java.util.Arrays;
import java.util.List;

/** 会员等级权益对比页面. */
public class PlanDiffActivity extends BaseActivity {

    /**
     * Uses the same key string as MembershipActivity's member extra; here it is written only by
     * createIntent.
     */
    private static final String EXTRA_USER_MEMBER = "extra_user_member";

    @Override
    protected boolean isLight() {
        return false;
    }

    /**
     * Returns the intent instead of starting it, so the caller can launch it and receive the
     * result set by the unlock button.
     */
    public static Intent createIntent(Context context, UserMember userMember) {
        Intent intent = new Intent(context, PlanDiffActivity.class);
        intent.putExtra(EXTRA_USER_MEMBER, userMember);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityPlanDiffBinding binding = ActivityPlanDiffBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.clRoot);

        UserMember member = IntentCompat.getSerializableExtra(getIntent(), EXTRA_USER_MEMBER, UserMember.class);
        // A missing extra gives a null member, which gets the unlock label.
        if (member != null && (member.memberLevel == 4 || member.memberLevel == 6))
            binding.btnUnlock.setText(R.string.renew_subscription);
        else
            binding.btnUnlock.setText(R.string.unlock_unlimited);

        // 返回按钮.
        binding.toolbar.setNavigationOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());

        // 解锁按钮 — 返回结果, 由上级页面处理跳转.
        binding.btnUnlock.setOnClickListener(view -> {
            // Returns no data intent; the result code alone tells the caller that the button was
            // pressed.
            setResult(RESULT_OK);
            finish();
        });

        setupRecycler(binding);
    }

    /**
     * setHasFixedSize declares that item changes never resize the RecyclerView itself. The
     * injector binds each PlanFeature's four strings to the row's text views, and attachTo
     * installs the adapter before the one-time submitList.
     */
    private void setupRecycler(ActivityPlanDiffBinding binding) {
        binding.rvPlanFeatures.setLayoutManager(new LinearLayoutManager(this));
        binding.rvPlanFeatures.setHasFixedSize(true);
        SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<PlanFeature>() {

                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_plan_feature;
                    }

                    @Override
                    public void onBind(PlanFeature data, SlimAdapter.SlimViewHolder<PlanFeature> viewHolder) {
                        viewHolder.text(R.id.tv_feature_name, data.name)
                                .text(R.id.tv_starter_value, data.starter)
                                .text(R.id.tv_pro_value, data.pro)
                                .text(R.id.tv_unlimited_value, data.unlimited);
                    }
                })
                .attachTo(binding.rvPlanFeatures)
                .submitList(createFeatures());
    }

    /**
     * Builds the table rows in display order. Only the feature names and the unlimited and
     * full-access labels come from resources; every other cell is a literal string shown as
     * written. Arrays.asList returns a fixed-size list.
     */
    private List<PlanFeature> createFeatures() {
        String myUnlimited = getString(R.string.feature_unlimited);
        String myFullAccess = getString(R.string.feature_full_access);
        return Arrays.asList(
                new PlanFeature(getString(R.string.feature_time), "360min", "1,200m", myUnlimited),
                new PlanFeature(getString(R.string.feature_ai_actions), "100 times", myUnlimited, myUnlimited),
                new PlanFeature(getString(R.string.feature_templates), myFullAccess, myFullAccess, myFullAccess),
                new PlanFeature(getString(R.string.feature_languages), "100+", "100+", "100+"),
                new PlanFeature(getString(R.string.feature_cloud), "64GB", "64GB", "64GB"),
                new PlanFeature(getString(R.string.feature_ai_assistant), "✅", "✅", "✅"),
                new PlanFeature(getString(R.string.feature_mind_map), "✅", "✅", "✅"),
                new PlanFeature(getString(R.string.feature_speaker_id), "✅", "✅", "✅"),
                new PlanFeature(getString(R.string.feature_ai_denoise), "✅", "✅", "✅"),
                new PlanFeature(getString(R.string.feature_merge_audio), "✅", "✅", "✅"),
                new PlanFeature(getString(R.string.feature_export_types), "✅", "✅", "✅")
        );
    }
}
