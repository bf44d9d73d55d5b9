/*
 * Lets the user type or pick an assignee name and hands it back to the caller as an activity
 * result. A name in the launch intent pre-fills the field, and a text watcher keeps a length
 * counter and enables save only for a non-blank entry. Saving trims the name, adds it to the data
 * store's recent assignees and finishes with RESULT_OK and the name under EXTRA_NAME. Recent names
 * are shown as chips that fill the field when tapped; that subscription is disposed in onDestroy.
 */
package com.obreren.ai.app.ui.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.chip.Chip;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityAddAssigneeBinding;
import com.obreren.ai.app.ui.BaseActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Locale;

public class AddAssigneeActivity extends BaseActivity {

    /**
     * One key for both directions: the incoming current name and the chosen name in the result
     * intent.
     */
    public static final String EXTRA_NAME = "extra_name";

    private ActivityAddAssigneeBinding binding;
    private Disposable disposable;

    /**
     * A null or empty currentName leaves the field blank and the counter untouched.
     */
    public static Intent createIntent(Context context, String currentName) {
        Intent intent = new Intent(context, AddAssigneeActivity.class);
        intent.putExtra(EXTRA_NAME, currentName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAddAssigneeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupKeyboardHandling(binding.getRoot());

        String initialName = getIntent().getStringExtra(EXTRA_NAME);
        if (!TextUtils.isEmpty(initialName)) {
            binding.etName.setText(initialName);
            binding.etName.setSelection(initialName.length());
            // The text is set before the watcher is added, so the counter is set by hand here; for
            // example "Alice" shows "5/50".
            binding.tvNameCount.setText(String.format(Locale.US, "%d/50", initialName.length()));
        }

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        binding.etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                binding.tvNameCount.setText(String.format(Locale.US, "%d/50", s.length()));
                // The counter counts raw length while save checks the trimmed text, so "   " shows
                // "3/50" with save disabled.
                binding.btnSave.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });

        binding.btnSave.setOnClickListener(v -> {
            String name = binding.etName.getText().toString().trim();

            // The store write is subscribed without waiting for it, so the activity finishes right
            // away whatever its outcome.
            App.getInstance().getDataStoreManager().addRecentAssignee(name).subscribe();

            Intent result = new Intent();
            result.putExtra(EXTRA_NAME, name);
            setResult(RESULT_OK, result);
            finish();
        });

        // Sets the first enabled state, since the watcher only reacts to edits made after it was
        // added.
        binding.btnSave.setEnabled(!TextUtils.isEmpty(binding.etName.getText().toString().trim()));

        // Each emission of the recent list rebuilds the chip row on the main thread.
        disposable = App.getInstance().getDataStoreManager().getRecentAssignees()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(assignees -> {
                    if (assignees.isEmpty()) {
                        binding.tvRecentLabel.setVisibility(View.GONE);
                        binding.chipGroupRecent.setVisibility(View.GONE);
                    } else {
                        binding.tvRecentLabel.setVisibility(View.VISIBLE);
                        binding.chipGroupRecent.setVisibility(View.VISIBLE);
                        // Old chips are removed first so a later emission replaces the row instead
                        // of appending duplicates.
                        binding.chipGroupRecent.removeAllViews();
                        LayoutInflater inflater = LayoutInflater.from(this);
                        for (String name : assignees) {
                            Chip chip = (Chip) inflater.inflate(R.layout.item_chip_recent,
                                    binding.chipGroupRecent, false);
                            chip.setText(name);
                            chip.setOnClickListener(v -> {
                                // Setting the text from a chip goes through the watcher, so the
                                // counter and save button update too.
                                binding.etName.setText(name);
                                binding.etName.setSelection(name.length());
                            });
                            binding.chipGroupRecent.addView(chip);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        disposable.dispose();
        super.onDestroy();
    }
}
