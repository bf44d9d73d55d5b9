/*
 * Shows the account deregistration agreement page in a WebViewFragment below a toolbar, with a
 * delete button. Pressing delete only sets RESULT_OK and finishes, so the caller must act on that
 * result to remove the account.
 */
package com.obreren.ai.app.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityDeleteAccountBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.web.WebViewFragment;

public class DeleteAccountActivity extends BaseActivity {

    private ActivityDeleteAccountBinding binding;

    public static Intent createIntent(Context context) {
        return new Intent(context, DeleteAccountActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDeleteAccountBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        setupToolbar();
        setupWebView();
        setupClickListeners();
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    private void setupWebView() {
        WebViewFragment fragment = WebViewFragment.newInstance(
                "https://docs.example/document?agreement=deregister",
                0,
                0L,
                false
        );

        // Runs on every onCreate, so after recreation the fragment restored by the manager is
        // replaced with a fresh one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    private void setupClickListeners() {
        // No request is made here; the result code is the only signal sent back.
        binding.btnDelete.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
