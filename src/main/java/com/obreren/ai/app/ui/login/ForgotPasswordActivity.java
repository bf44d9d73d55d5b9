/*
 * Starts a password reset. The user enters a phone number with an area code or an email address,
 * plus a new password. Both are checked locally, the credential alone is encrypted through
 * Sm2JsEncryptor, and the server is asked whether the account exists; if it does,
 * VerificationCodeActivity opens with the forgot-password business type. The login type comes in
 * as a serializable intent extra written by start, and setupUIForLoginType builds the layout from
 * it. Area codes are fetched on the first picker tap and cached. The verify call and the area
 * fetch share mDisposable, so starting either one disposes the other.
 */
package com.obreren.ai.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.AccountVerifyDto;
import com.obreren.ai.app.data.entity.DictGroup;
import com.obreren.ai.app.databinding.ActivityForgotPasswordBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.widget.CommonPickerDialog;
import com.obreren.ai.app.util.DimenUtils;
import com.obreren.ai.app.util.EmitterEncryptCallback;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.Sm2JsEncryptor;
import com.obreren.ai.app.util.ValidationUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class ForgotPasswordActivity extends BaseActivity {

    private ActivityForgotPasswordBinding binding;
    /**
     * A null value gets the email layout and the "email" credential type, but it matches neither
     * validation branch in validateAndProceed.
     */
    private PwdLoginActivity.LoginType loginType;
    @Nullable
    private Disposable mDisposable;
    /**
     * Null until the first successful area-code fetch; an empty list is treated like null and
     * triggers another fetch.
     */
    private List<DictGroup.NoLoginDict> phoneAreaList;

    public static void start(@NonNull Context context, @NonNull PwdLoginActivity.LoginType loginType) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        // The key must match the one read in onCreate, or loginType arrives as null.
        intent.putExtra("EXTRA_LOGIN_TYPE", loginType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityForgotPasswordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        // Returns null when the activity is launched without going through start.
        loginType = (PwdLoginActivity.LoginType) getIntent().getSerializableExtra("EXTRA_LOGIN_TYPE");

        setupUIForLoginType();
        setupTextWatchers();
    }

    private void setupUIForLoginType() {
        if (loginType == PwdLoginActivity.LoginType.PHONE) {
            binding.textSubtitleCredential.setText(R.string.forgot_password_phone_subtitle);
            binding.inputLayoutCredential.setHint(getString(R.string.phone_login_credential_hint));
            binding.inputLayoutCredential.setHintEnabled(false);
            // The phone layout turns off the input layout's error area, which is why phone errors
            // go to tvCredentialError instead.
            binding.inputLayoutCredential.setErrorEnabled(false);
            if (binding.inputLayoutCredential.getEditText() != null) {
                binding.inputLayoutCredential.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
            }
            binding.tvPhoneArea.setVisibility(View.VISIBLE);
            binding.tvPhoneArea.setOnClickListener(v -> showPhoneAreaPicker());

            // Offset the EditText content to avoid text overlapping with the country code TextView
            int paddingTop = binding.editTextCredential.getPaddingTop();
            int paddingBottom = binding.editTextCredential.getPaddingBottom();
            int paddingEnd = binding.editTextCredential.getPaddingEnd();
            // Start padding is 16 + 52 = 68 dp converted to pixels; on a 3x density screen that is
            // 204 px, leaving room for the area-code view.
            int paddingStart = (int) DimenUtils.dipToPixels(16 + 52, this);
            binding.editTextCredential.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);

            binding.buttonAction.setText(R.string.forgot_password_send_code_button);
        } else {
            binding.textSubtitleCredential.setText(R.string.forgot_password_email_subtitle);
            binding.inputLayoutCredential.setHint(getString(R.string.email_login_credential_hint));
            binding.inputLayoutCredential.setHintEnabled(false);
            if (binding.inputLayoutCredential.getEditText() != null) {
                binding.inputLayoutCredential.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            // Hidden but not cleared: validateAndProceed still reads this text and sends it with
            // the email request.
            binding.tvPhoneArea.setVisibility(View.GONE);

            binding.buttonAction.setText(R.string.forgot_password_send_email_button);
        }

        // Disable floating label for the password field
        binding.inputLayoutPassword.setHintEnabled(false);

        binding.buttonAction.setOnClickListener(v -> validateAndProceed());

        // Toolbar back button
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        binding.inputLayoutCredential.requestFocus();
    }

    private void setupTextWatchers() {
        EditText etCredential = binding.inputLayoutCredential.getEditText();
        EditText etPassword = binding.inputLayoutPassword.getEditText();

        // One watcher serves both fields, so editing either one re-evaluates the button from both
        // fields' current text.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Clear errors when user types
                binding.inputLayoutPassword.setError(null);
                binding.tvCredentialError.setVisibility(View.GONE);
                binding.inputLayoutCredential.setError(null);

                // Enable button only if both fields have text
                String credential = etCredential.getText().toString();
                String password = etPassword.getText().toString();
                boolean credentialFilled = !TextUtils.isEmpty(credential);
                boolean passwordFilled = !TextUtils.isEmpty(password);
                // For example, credential "a" with an empty password leaves the button disabled;
                // spaces count as filled because isEmpty only checks length.
                binding.buttonAction.setEnabled(credentialFilled && passwordFilled);
            }
        };

        etCredential.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);

        // Initially disable button
        binding.buttonAction.setEnabled(false);
    }

    private void validateAndProceed() {
        EditText etCredential = binding.inputLayoutCredential.getEditText();
        EditText etPassword = binding.inputLayoutPassword.getEditText();
        String phoneArea = binding.tvPhoneArea.getText() == null ? null : binding.tvPhoneArea.getText().toString();
        String credential = etCredential.getText().toString();
        String password = etPassword.getText().toString();

        // Determine credential type for API
        String credentialType = loginType == PwdLoginActivity.LoginType.PHONE ? "phone" : "email";

        // Validate credential format based on type
        if (loginType == PwdLoginActivity.LoginType.PHONE) {
            // The area code is passed along with the number, so the same digits can pass or fail
            // depending on the chosen region.
            if (!ValidationUtils.isValidPhoneNumber(phoneArea, credential)) {
                binding.tvCredentialError.setText(getString(R.string.login_error_enter_phone));
                binding.tvCredentialError.setVisibility(View.VISIBLE);
                return;
            }
        } else if (loginType == PwdLoginActivity.LoginType.EMAIL) {
            if (!ValidationUtils.isValidEmail(credential)) {
                binding.inputLayoutCredential.setError(getString(R.string.login_error_enter_email));
                return;
            }
        }

        // Validate password format
        if (!ValidationUtils.isValidPassword(password)) {
            showToast(getString(R.string.login_password_requirement));
            return;
        }

        // Cancel any existing call
        if (mDisposable != null) {
            // Disposing before reassigning keeps at most one request live per screen, so repeated
            // taps never produce two navigations.
            mDisposable.dispose();
        }

        // Show progress
        showProgress();

        // Encrypt credential and call API
        String publicKey = "044b1dcb7b1c09dadc9caf5faa9e65624ff64fc57079dea6c60c425c845fe28a73a8d2e02e69e2f9f438db21e793ff07e7593b0488b9d98f2c138a87eeecbc1d82";
        // Single.create turns the callback-based encryptor into a Single; the
        // EmitterEncryptCallback wrapper must emit the ciphertext or an error, or the chain never
        // reaches the API call.
        mDisposable = Single.<String>create(emitter -> {
            Sm2JsEncryptor encryptor = new Sm2JsEncryptor(this);
            // The ciphertext goes into AccountVerifyDto together with the plain type and area
            // code; the password is not sent in this request.
            encryptor.encrypt(credential, publicKey, new EmitterEncryptCallback(emitter));
        }).subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(encryptedCredential -> App.getInstance().getRestAPI().apiService().accountVerify(
                        new AccountVerifyDto(credentialType, phoneArea, encryptedCredential)
                ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            hideProgress();
                            if (data.isSuccess()) {
                                // A true payload means the account exists; false is shown as a
                                // not-registered error on the field that matches the login type.
                                if (data.data) {
                                    // Account exists - proceed to VerificationCodeActivity
                                    VerificationCodeActivity.start(this,
                                            PwdLoginActivity.BusinessType.FORGOT_PASSWORD,
                                            loginType, phoneArea, credential, password);
                                } else {
                                    // Account doesn't exist - show appropriate error message
                                    if (loginType == PwdLoginActivity.LoginType.PHONE) {
                                        binding.tvCredentialError.setText(getString(R.string.forgot_password_error_phone_not_registered));
                                        binding.tvCredentialError.setVisibility(View.VISIBLE);
                                    } else {
                                        binding.inputLayoutCredential.setError(getString(R.string.forgot_password_error_email_not_registered));
                                    }
                                }
                            } else {
                                hideProgress();
                                // A server-side failure shows the server's own message.
                                showToast(data.message);
                            }
                        },
                        throwable -> {
                            hideProgress();
                            showToast(NetworkErrorHandler.getErrorMessage(throwable));
                        }
                );
    }

    @Override
    protected void onDestroy() {
        // Disposing here stops a late response from touching views of a destroyed activity.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    private void showPhoneAreaPicker() {
        // A cached list is reused, so only the first tap pays for a network call.
        if (phoneAreaList != null && !phoneAreaList.isEmpty()) {
            showPickerDialog();
        } else {
            fetchPhoneAreaAndShowPicker();
        }
    }

    private void fetchPhoneAreaAndShowPicker() {
        // This disposes a verify request that is still in flight, since both requests share the
        // field.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        showProgress();
        // "phone_area" is the dictionary group requested from the endpoint that needs no login.
        mDisposable = App.getInstance().getRestAPI().apiService().getDictNoLogin("phone_area")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            hideProgress();
                            // Only a successful, non-null result is cached; on failure the list
                            // stays null and the next tap fetches again.
                            if (data.isSuccess() && data.data != null) {
                                this.phoneAreaList = data.data;
                                showPickerDialog();
                            } else {
                                showToast(data.message);
                            }
                        },
                        throwable -> {
                            hideProgress();
                            showToast(NetworkErrorHandler.getErrorMessage(throwable));
                        }
                );
    }

    private void showPickerDialog() {
        CommonPickerDialog dialog = CommonPickerDialog.newInstance(null, phoneAreaList);
        // The selected item's dictKey becomes the shown area code, which validateAndProceed later
        // reads and sends.
        dialog.setOnItemSelectedListener((item, allItems) -> binding.tvPhoneArea.setText(item.dictKey));
        dialog.show(getSupportFragmentManager(), "CountryPicker");
    }
}
