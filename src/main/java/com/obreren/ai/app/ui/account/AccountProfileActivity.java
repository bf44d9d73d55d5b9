/*
 * Shows the signed-in user's profile and lets them change it. onCreate seeds
 * AccountProfileViewModel with the User from the intent and then refetches it, and every screen
 * refresh comes from observing viewModel.user. Avatar picks, nickname edits, sign-out and account
 * deletion run through launchers or dialogs into view-model calls, which report back through
 * one-shot events. Sign-out and deletion both end by starting LoginActivity and finishing this
 * screen. Deletion first empties caches through CleanCacheViewModel and then clears the data
 * store.
 */
package com.obreren.ai.app.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.IntentCompat;
import androidx.lifecycle.ViewModelProvider;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.User;
import com.obreren.ai.app.databinding.ActivityAccountProfileBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.login.LoginActivity;
import com.obreren.ai.app.ui.main.MeViewModel;
import com.obreren.ai.app.ui.other.CleanCacheViewModel;
import com.obreren.ai.app.ui.widget.ActionConfirmationDialog;

/**
 * Account Profile Activity
 */
public class AccountProfileActivity extends BaseActivity {

    /**
     * start() and onCreate share this key. onCreate reads the User back as a Serializable extra.
     */
    private static final String EXTRA_USER = "extra_user";
    private ActivityAccountProfileBinding binding;
    private AccountProfileViewModel viewModel;
    private CleanCacheViewModel cacheViewModel;
    /**
     * Holds a server-style avatar path such as "/static/avatar/3.png" and passes it to
     * ChooseAvatarActivity. The picker result and each user emission both overwrite it.
     */
    private String currentAvatar;

    private final ActivityResultLauncher<Intent> chooseAvatarLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    // A missing extra falls back to avatar number 1. Picking avatar 3 shows that
                    // drawable and sets currentAvatar to "/static/avatar/3.png". This launcher
                    // sends nothing to the server.
                    int avatarResNumber = result.getData().getIntExtra("avatar_path_res_number", 1);
                    binding.ivAvatar.setImageResource(MeViewModel.getAvatarResId(avatarResNumber));
                    currentAvatar = "/static/avatar/" + avatarResNumber + ".png";
                }
            });

    /**
     * Only a RESULT_OK returned from DeleteAccountActivity triggers the deletion request.
     * Cancelling or backing out does nothing.
     */
    private final ActivityResultLauncher<Intent> deleteAccountLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    viewModel.deleteAccount();
                }
            });


    /**
     * Start [AccountProfileActivity] with user info.
     *
     * @param context Context
     * @param user    [User] info to display
     */
    public static void start(Context context, User user) {
        Intent intent = new Intent(context, AccountProfileActivity.class);
        intent.putExtra(EXTRA_USER, user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAccountProfileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The root view pads itself away from the system bars, because BaseActivity.onCreate
        // turned off decor fitting.
        setupEdgeToEdge(binding.getRoot());

        // Both view models are scoped to this activity, so they survive rotation together.
        cacheViewModel = new ViewModelProvider(this).get(CleanCacheViewModel.class);
        viewModel = new ViewModelProvider(this).get(AccountProfileViewModel.class);

        setupToolbar();
        setupClickListeners();
        observeViewModel();

        // Initialize user info from Intent
        User user = IntentCompat.getSerializableExtra(getIntent(), EXTRA_USER, User.class);
        // setUserInfo ignores null, so a missing extra leaves the fields blank until
        // fetchUserDetail succeeds.
        viewModel.setUserInfo(user);

        // Fetch latest user detail
        viewModel.fetchUserDetail();
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    private void setupClickListeners() {
        // Change Avatar
        binding.ivAvatar.setOnClickListener(v ->
                chooseAvatarLauncher.launch(ChooseAvatarActivity.createIntent(this, currentAvatar)));

        // Change Nickname
        binding.itemNickname.setOnClickListener(v -> {
            // The dialog is pre-filled from the nickname currently on screen, not from the User
            // object.
            ChangeNicknameDialog dialog = ChangeNicknameDialog
                    .newInstance(binding.tvNickname.getText().toString());
            dialog.setOnConfirmListener(viewModel::updateNickname);
            dialog.show(getSupportFragmentManager(), "ChangeNicknameDialog");
        });

        // Sign Out - show confirmation dialog
        binding.btnSignOut.setOnClickListener(v -> showLogoutConfirmation());

        // Delete Account
        binding.btnDeleteAccount.setOnClickListener(v ->
                deleteAccountLauncher.launch(DeleteAccountActivity.createIntent(this)));
    }

    private void observeViewModel() {
        // Observe user data
        viewModel.user.observe(this, user -> {
            binding.tvNickname.setText(user.name);
            binding.tvId.setText(user.codeId);

            // Update avatar
            currentAvatar = user.avatar;
            // A result of 0, meaning no avatar or one that could not be parsed, keeps whatever
            // image is already shown.
            int avatarResId = viewModel.getAvatarResId();
            if (avatarResId != 0) {
                binding.ivAvatar.setImageResource(avatarResId);
            }

            // Update login method icon
            updateLoginMethodIcons();
        });

        // Observe progress
        viewModel.progress.observe(this, isLoading -> {
            if (isLoading) {
                // These calls go to BaseActivity's guarded progress dialog, so repeated true
                // values show it only once.
                showProgress();
            } else {
                hideProgress();
            }
        });

        // Observe events
        viewModel.signOutSuccessEvent.observe(this, v -> {
            LoginActivity.start(App.getInstance());
            finish();
        });
        // Deletion continues in stages: after the server delete and device unbind, caches are
        // cleaned, and cleanSuccessEvent then finishes the logout.
        viewModel.deleteAccountSuccessEvent.observe(this, v -> cacheViewModel.cleanAllCache());
        // After a successful nickname change, the user is refetched so the screen shows the
        // server's stored value.
        viewModel.updateSuccessEvent.observe(this, v -> viewModel.fetchUserDetail());
        viewModel.errorEvent.observe(this, this::showToast);

        cacheViewModel.cleanSuccessEvent.observe(this, v -> {
            // subscribe() with no handlers starts clearAll without waiting for it. The login
            // screen starts right after.
            App.getInstance().getDataStoreManager().clearAll().subscribe();
            LoginActivity.start(App.getInstance());
            finish();
        });
    }

    /**
     * Update login method icons - show only the icon that matches current login type.
     * APPLE=1, PHONE=2, EMAIL=3, GOOGLE=4
     */
    private void updateLoginMethodIcons() {
        // The method maps 0 when the user or login type is unknown. In that case all four icons
        // are hidden.
        int loginMethod = viewModel.getLoginMethod();
        binding.ivLoginApple.setVisibility(loginMethod == 1 ? View.VISIBLE : View.GONE);
        binding.ivLoginPhone.setVisibility(loginMethod == 2 ? View.VISIBLE : View.GONE);
        binding.ivLoginEmail.setVisibility(loginMethod == 3 ? View.VISIBLE : View.GONE);
        binding.ivLoginGoogle.setVisibility(loginMethod == 4 ? View.VISIBLE : View.GONE);
    }

    private void showLogoutConfirmation() {
        // Sign-out runs only when the user confirms this dialog. Cancel just dismisses it.
        ActionConfirmationDialog dialog = ActionConfirmationDialog.newInstance(
                getString(R.string.account_sign_out),
                getString(R.string.sign_out_message),
                getString(R.string.account_sign_out),
                getString(R.string.cancel),
                R.style.Widget_App_Button_Primary);

        dialog.setOnActionConfirmedListener(() -> {
            viewModel.signOut();
        });

        dialog.show(getSupportFragmentManager(), "SignOutConfirmationDialog");
    }
}
