/*
 * Shows and edits cloud sync settings: an automatic transfer switch, a Wi-Fi-only upload switch, a
 * used/total storage line and a card that opens CloudTransferActivity. The starting Preference and
 * UserMember arrive as serializable extras and are handed to a MeViewModel, whose LiveData the
 * screen observes. onResume asks the view model for fresh preference and membership data. Switch
 * changes go back through the view model only when the user pressed the switch.
 */
package com.obreren.ai.app.ui.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.core.content.IntentCompat;
import androidx.lifecycle.ViewModelProvider;

import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.Preference;
import com.obreren.ai.app.data.entity.UserMember;
import com.obreren.ai.app.databinding.ActivityCloudSyncBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.device.CloudTransferActivity;
import com.obreren.ai.app.ui.main.MeViewModel;
import com.obreren.ai.app.util.Spans;
import com.obreren.ai.app.util.Utils;

/**
 * 云同步管理页面
 * 功能：开启/关闭云同步、查看云存储使用情况、仅Wi-Fi上传、云上文件
 */
public class CloudSyncActivity extends BaseActivity {

    /**
     * Extra keys shared by start and onCreate; both objects are read back with
     * getSerializableExtra, so they must be Serializable.
     */
    private static final String EXTRA_PREFERENCE = "extra_preference";
    private static final String EXTRA_USER_MEMBER = "extra_user_member";

    private ActivityCloudSyncBinding binding;
    private MeViewModel viewModel;

    public static void start(Context context, Preference preference, UserMember userMember) {
        Intent intent = new Intent(context, CloudSyncActivity.class);
        intent.putExtra(EXTRA_PREFERENCE, preference);
        intent.putExtra(EXTRA_USER_MEMBER, userMember);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCloudSyncBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupEdgeToEdge(binding.getRoot());

        viewModel = new ViewModelProvider(this).get(MeViewModel.class);

        // The result is RESULT_OK only when the Wi-Fi-only switch is off at the moment of leaving;
        // otherwise finish runs without setting a result.
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!binding.switchWifiOnly.isChecked()) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // The toolbar arrow goes through the dispatcher so it runs the same callback as the system
        // back gesture.
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        // 开启云同步开关
        binding.switchCloudSync.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed filters out setChecked calls made by the preference observer, so only user
            // taps call updateCloudSync and rendered values are not sent back.
            if (buttonView.isPressed()) {
                viewModel.updateCloudSync(isChecked);
            }
        });

        // 仅Wi-Fi上传开关
        binding.switchWifiOnly.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                viewModel.updateWifiOnly(isChecked);
            }
        });

        // 云上文件点击
        binding.cardCloudFiles.setOnClickListener(v -> CloudTransferActivity.start(this));

        observeViewModel();

        // Seeds the view model with the intent values; the observers registered just above render
        // them.
        viewModel.setPreference(
                IntentCompat.getSerializableExtra(getIntent(), EXTRA_PREFERENCE, Preference.class),
                IntentCompat.getSerializableExtra(getIntent(), EXTRA_USER_MEMBER, UserMember.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.fetchPreference();
        viewModel.fetchUserMember();
    }

    private void observeViewModel() {
        viewModel.preference.observe(this, preference -> {
            // Boolean.TRUE.equals treats a null field as off instead of failing on unboxing.
            binding.switchCloudSync.setChecked(Boolean.TRUE.equals(preference.autoTransfer));
            binding.switchWifiOnly.setChecked(Boolean.TRUE.equals(preference.wifiOnly));
        });

        viewModel.userMember.observe(this, user -> {
            // Both numbers are multiplied by 1024 before formatting with no decimals, e.g.
            // cloudSpaceUse 2048 becomes 2,097,152 bytes. Only the used part gets the primary font
            // colour; the separator and total keep the default.
            String useStorage = Utils.formatBytes(user.cloudSpaceUse * 1024L, 0);
            String totalStorage = Utils.formatBytes(user.memberCloud * 1024L, 0);
            binding.tvCloudStorage.setText(new Spans()
                    .append(useStorage, new ForegroundColorSpan(ContextCompat.getColor(this, R.color.font_primary)))
                    .append(" / ")
                    .append(totalStorage));
        });

        viewModel.toastEvent.observe(this, this::showToast);
    }
}
