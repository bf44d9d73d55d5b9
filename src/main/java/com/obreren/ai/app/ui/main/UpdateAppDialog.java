/*
 * Shows an update notice built from the VersionInfo passed in the arguments: a gradient title, the
 * version written with dots, the release notes and a button that opens the download path. onCreate
 * reads the VersionInfo before the view exists, and onViewCreated relies on it, so the instance
 * must come from newInstance. When upgradeType is 1, both dismiss controls are hidden and the
 * sheet cannot be cancelled.
 */
package com.obreren.ai.app.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.BundleCompat;

import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.VersionInfo;
import com.obreren.ai.app.databinding.DialogUpdateAppBinding;
import com.obreren.ai.app.ui.widget.GradientSpan;
import com.obreren.ai.app.ui.widget.ImageBackgroundBottomSheetDialogFragment;
import com.obreren.ai.app.util.Spans;

import java.util.stream.Collectors;

public class UpdateAppDialog extends ImageBackgroundBottomSheetDialogFragment {

    private static final String ARG_VERSION_INFO = "version_info";
    private DialogUpdateAppBinding binding;
    private VersionInfo versionInfo;

    @Override
    protected int getBackgroundDrawableRes() {
        return R.drawable.bg_login_gradient;
    }

    @Override
    protected ImageView.ScaleType getBackgroundScaleType() {
        return ImageView.ScaleType.FIT_XY;
    }

    public static UpdateAppDialog newInstance(VersionInfo versionInfo) {
        Bundle args = new Bundle();
        // Stored as a serializable in the argument bundle, so the info comes back with the
        // fragment after recreation.
        args.putSerializable(ARG_VERSION_INFO, versionInfo);
        UpdateAppDialog fragment = new UpdateAppDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // BundleCompat reads the serializable with the expected class on every API level.
            versionInfo = BundleCompat.getSerializable(getArguments(), ARG_VERSION_INFO,
                                                       VersionInfo.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DialogUpdateAppBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (versionInfo.upgradeType == 1) { //强制升级
            binding.btnClose.setVisibility(View.GONE);
            binding.tvMaybeLater.setVisibility(View.GONE);
            // With both dismiss controls gone and cancelling turned off, the only action left is
            // the update button, which never dismisses.
            setCancelable(false);
        }
        String newReleaseText = getString(R.string.update_available);
        binding.tvTitle.setText(new Spans().append(newReleaseText,
                                                   new GradientSpan(0xFF0052FF, 0xFF00D4FF)));
        // Splits the decimal digits of version and joins them with dots, so 123 becomes "1.2.3"
        // and each part is a single digit.
        String version = String.valueOf(versionInfo.version).chars().mapToObj(c -> String.valueOf((char) c))
                               .collect(Collectors.joining("."));
        binding.tvAppVersion.setText(getString(R.string.app_version_name, version));
        binding.tvRemark.setText(versionInfo.remark);
        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.tvMaybeLater.setOnClickListener(v -> dismiss());
        binding.btnUpdate.setOnClickListener(v -> {
            // Opens the download path with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets the viewer
            // start in a task of its own.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                                       Uri.parse(versionInfo.androidDownloadPath));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    protected int getBackgroundFillColor() {
        return 0xFFEFF1F6;
    }
}
