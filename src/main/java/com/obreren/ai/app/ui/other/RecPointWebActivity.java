/*
 * Shows a static web recording info page. Its only behaviour is a toolbar back button and a button
 * that puts a fixed web address on the clipboard as plain text, confirmed with a toast.
 */
package com.obreren.ai.app.ui.other;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityRecPointWebBinding;
import com.obreren.ai.app.ui.BaseActivity;

public class RecPointWebActivity extends BaseActivity {

    private ActivityRecPointWebBinding binding;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RecPointWebActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRecPointWebBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupEdgeToEdge(binding.getRoot());

        setupToolbar();
        setupClickListeners();
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    private void setupClickListeners() {
        binding.btnCopyLink.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // If the clipboard service is unavailable, nothing is copied and no toast appears.
            if (clipboard != null) {
                // The first argument is only the clip's label; the pasted content is the address
                // string.
                clipboard.setPrimaryClip(ClipData.newPlainText("rec_web_url", "https://web.example/"));
                showToast(getString(R.string.share_link_copied));
            }
        });
    }
}
