/*
 * Signs a user in with a phone number or email plus password, or sends an unknown account on to
 * sign-up. The login type comes from the launching intent and drives both the layout set-up and
 * the later request payloads. A shared text watcher checks input live and enables the continue
 * button. On submit, the credential and password are encrypted, an account-existence check decides
 * between logging in and starting sign-up, and a successful login stores the user, applies
 * server-side preferences and resets the task to the main screen. The phone-area picker loads its
 * list once and reuses it afterwards.
 */
package com.obreren.ai.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.AccountVerifyDto;
import com.obreren.ai.app.data.entity.DictGroup;
import com.obreren.ai.app.data.entity.LoginDto;
import com.obreren.ai.app.data.entity.Preference;
import com.obreren.ai.app.data.entity.ResponseData;
import com.obreren.ai.app.databinding.ActivityPwdLoginBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.main.MainActivity;
import com.obreren.ai.app.ui.web.WebViewActivity;
import com.obreren.ai.app.ui.widget.CommonPickerDialog;
import com.obreren.ai.app.util.DimenUtils;
import com.obreren.ai.app.util.EmitterEncryptCallback;
import com.obreren.ai.app.util.LocaleUtils;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.Sm2JsEncryptor;
import com.obreren.ai.app.util.Spans;
import com.obreren.ai.app.util.ValidationUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class PwdLoginActivity extends BaseActivity {

    public static final String EXTRA_BUSINESS_TYPE = "EXTRA_BUSINESS_TYPE";

    public static final String EXTRA_LOGIN_TYPE = "EXTRA_LOGIN_TYPE";

    private ActivityPwdLoginBinding binding;

    /**
     * Read once in onCreate; any value other than PHONE, null included, takes the email branches
     * everywhere below.
     */
    private LoginType loginType;

    /**
     * Holds whichever request ran last, the login chain or the phone-area fetch, so starting one
     * disposes the other and onDestroy can cancel it.
     */
    private Disposable mDisposable;

    /**
     * Cache of the phone-area dictionary; stays null until the first successful fetch, after which
     * the picker opens without a network call.
     */
    private List<DictGroup.NoLoginDict> phoneAreaList;

    /**
     * Only the login type is passed; the activity needs it to choose layout, validation and the
     * request's "phone"/"email" type.
     */
    public static void start(Context context, LoginType loginType) {
        Intent intent = new Intent(context, PwdLoginActivity.class);
        intent.putExtra(EXTRA_LOGIN_TYPE, loginType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPwdLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        // The extra is set by start(); if it is missing this is null and the screen behaves as
        // email login.
        loginType = (LoginType) getIntent().getSerializableExtra(EXTRA_LOGIN_TYPE);

        setupUIForLoginType();
        setupTextWatchers();

        // Finds the localized user-agreement and privacy-policy phrases inside the disclaimer and
        // gives each a bold, clickable span that opens the matching document in the in-app web
        // view.
        binding.textDisclaimer.setText(new Spans(getString(R.string.login_disclaimer))
                .findAndSpan(getString(R.string.user_agreement),
                        () -> new Object[]{new StyleSpan(Typeface.BOLD), new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                WebViewActivity.start(widget.getContext(), "https://docs.example/document?agreement=userAgreement", getString(R.string.about_user_agreement));
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                // Overrides the default link styling so both phrases keep a fixed
                                // dark color with an underline.
                                ds.setColor(0xFF1F1F1F);
                                ds.setUnderlineText(true);
                            }
                        }}, true)
                .findAndSpan(getString(R.string.privacy_policy),
                        () -> new Object[]{new StyleSpan(Typeface.BOLD), new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                WebViewActivity.start(widget.getContext(), "https://docs.example/document?agreement=privacyAgreement", getString(R.string.about_privacy_policy));
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(0xFF1F1F1F);
                                ds.setUnderlineText(true);
                            }
                        }}, true));
        // ClickableSpan only receives taps when the TextView uses a link movement method.
        binding.textDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Switches title, hint, keyboard type, button text and the area-code view between phone and
     * email modes, then wires the shared click handlers.
     */
    private void setupUIForLoginType() {
        if (loginType == LoginType.PHONE) {
            binding.textTitle.setText(R.string.phone_login_title);
            binding.inputLayoutCredential.setHint(getString(R.string.phone_login_credential_hint));
            binding.inputLayoutCredential.setHintEnabled(false);
            binding.inputLayoutCredential.setErrorEnabled(false);
            // getEditText() may be null if the input layout has no child edit text, so the input
            // type is only set when one exists.
            if (binding.inputLayoutCredential.getEditText() != null) {
                binding.inputLayoutCredential.getEditText().setInputType(EditorInfo.TYPE_CLASS_PHONE);
            }
            binding.tvPhoneArea.setVisibility(View.VISIBLE);
            binding.tvPhoneArea.setOnClickListener(v -> showPhoneAreaPicker());

            // Offset the edit text's start padding to make room for the phone area view
            int paddingTop = binding.editTextCredential.getPaddingTop();
            int paddingBottom = binding.editTextCredential.getPaddingBottom();
            int paddingEnd = binding.editTextCredential.getPaddingEnd();
            int paddingStart = (int) DimenUtils.dipToPixels(68, this);
            binding.editTextCredential.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);

            binding.buttonContinue.setText(R.string.phone_login_continue_button);
        } else { // EMAIL
            binding.textTitle.setText(R.string.email_login_title);
            binding.inputLayoutCredential.setHint(getString(R.string.email_login_credential_hint));
            binding.inputLayoutCredential.setHintEnabled(false);
            if (binding.inputLayoutCredential.getEditText() != null) {
                binding.inputLayoutCredential.getEditText().setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            binding.tvPhoneArea.setVisibility(View.GONE);
            binding.buttonContinue.setText(R.string.email_login_continue_button);
        }

        // Wired after the branch so the continue and forgot-password actions receive the same
        // loginType chosen above.
        binding.inputLayoutPassword.setHintEnabled(false);
        binding.buttonContinue.setOnClickListener(v -> validateAndProceed(loginType));
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        binding.textForgotPassword.setOnClickListener(v -> ForgotPasswordActivity.start(this, loginType));

        binding.inputLayoutCredential.requestFocus();
    }

    /**
     * One watcher serves both fields, so editing either re-runs credential validation and
     * recomputes the button state from both current values.
     */
    private void setupTextWatchers() {
        final EditText credentialEditText = binding.inputLayoutCredential.getEditText();
        final EditText passwordEditText = binding.inputLayoutPassword.getEditText();

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any password error is cleared on every edit so a stale message never outlives
                // the input it described.
                binding.inputLayoutPassword.setError(null);
                String credential = credentialEditText.getText().toString();
                String password = passwordEditText.getText().toString();

                if (loginType == LoginType.PHONE) {
                    // The area-code text is passed as the country code; for phone login a number
                    // is judged against the currently selected area.
                    String countryCode = binding.tvPhoneArea.getText() != null ? binding.tvPhoneArea.getText().toString() : null;
                    boolean isValid = ValidationUtils.isValidPhoneNumber(countryCode, credential);
                    if (isValid) {
                        binding.tvCredentialError.setVisibility(View.GONE);
                    } else {
                        binding.tvCredentialError.setText(getString(R.string.login_error_enter_phone));
                        binding.tvCredentialError.setVisibility(View.VISIBLE);
                    }
                } else { // EMAIL
                    if (ValidationUtils.isValidEmail(credential)) {
                        binding.inputLayoutCredential.setError(null);
                    } else {
                        binding.inputLayoutCredential.setError(getString(R.string.login_error_enter_email));
                    }
                }

                // The button depends only on both fields being non-empty, not on validity; an
                // invalid entry is caught again in validateAndProceed.
                boolean isButtonEnabled = !TextUtils.isEmpty(credential) && !TextUtils.isEmpty(password);
                binding.buttonContinue.setEnabled(isButtonEnabled);
            }
        };

        credentialEditText.addTextChangedListener(watcher);
        passwordEditText.addTextChangedListener(watcher);
        // Disabled at start because the watcher only runs after the first edit.
        binding.buttonContinue.setEnabled(false);
    }

    /**
     * Checks run in order and stop at the first failure: phone number against area code, then
     * email format, then the password rule, each showing its own feedback before any network work
     * begins.
     */
    private void validateAndProceed(@NonNull LoginType loginType) {
        EditText credentialEditText = binding.inputLayoutCredential.getEditText();
        EditText passwordEditText = binding.inputLayoutPassword.getEditText();
        String code = binding.tvPhoneArea.getText() != null ? binding.tvPhoneArea.getText().toString() : null;
        String credential = credentialEditText.getText().toString();
        String safePassword = passwordEditText.getText().toString();
        // Used as the account type in both the verify and login DTOs.
        String type = (loginType == LoginType.PHONE ? "phone" : "email");

        if (loginType == LoginType.PHONE && !ValidationUtils.isValidPhoneNumber(code, credential)) {
            binding.tvCredentialError.setText(getString(R.string.login_error_enter_phone));
            binding.tvCredentialError.setVisibility(View.VISIBLE);
            return;
        }

        if (loginType == LoginType.EMAIL && !ValidationUtils.isValidEmail(credential)) {
            binding.inputLayoutCredential.setError(getString(R.string.login_error_enter_email));
            return;
        }

        if (!ValidationUtils.isValidPassword(safePassword)) {
            showToast(getString(R.string.login_password_requirement));
            return;
        }

        // Cancels a request still in flight, such as a phone-area fetch, before the login chain
        // takes over the shared handle.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        showProgress();
        // Both values are encrypted with the same fixed public key and zipped into a Pair of
        // ciphertexts. publish shares that single emission so encryption runs once while it feeds
        // both the account check, which gets the encrypted credential, and the zip that pairs the
        // ciphertexts with the check's response. Subscription starts on the main thread and the
        // later stages run on the io scheduler.
        mDisposable = Single.create((SingleEmitter<String> emitter) -> new Sm2JsEncryptor(PwdLoginActivity.this).encrypt(credential,
                        "044b1dcb7b1c09dadc9caf5faa9e65624ff64fc57079dea6c60c425c845fe28a73a8d2e02e69e2f9f438db21e793ff07e7593b0488b9d98f2c138a87eeecbc1d82",
                        new EmitterEncryptCallback(emitter)))
                .zipWith(Single.create((SingleEmitter<String> emitter) -> new Sm2JsEncryptor(PwdLoginActivity.this).encrypt(safePassword,
                        "044b1dcb7b1c09dadc9caf5faa9e65624ff64fc57079dea6c60c425c845fe28a73a8d2e02e69e2f9f438db21e793ff07e7593b0488b9d98f2c138a87eeecbc1d82",
                        new EmitterEncryptCallback(emitter))), Pair::new)
                .toFlowable()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .publish(shared -> shared.zipWith(shared.flatMap(pair -> App.getInstance().getRestAPI().apiService()
                                        .accountVerify(new AccountVerifyDto(type, code, pair.first))
                                        .toFlowable()),
                                Pair::new)
                ).flatMap(pair -> {
                    // s holds the encrypted credential and password, r the account-check response.
                    Pair<String, String> s = pair.first;
                    ResponseData r = pair.second;
                    // Only a successful check whose data is true leads to login; the && keeps the
                    // cast from being evaluated on a failed response.
                    if (r.isSuccess() && (boolean) r.data) { // 账号已存在
                        // Login, then saving the user, then fetching preferences run in sequence,
                        // so the item that reaches the subscriber here is the preference response
                        // rather than the login response.
                        return App.getInstance().getRestAPI().apiService().login(new LoginDto(type, code, s.first, s.second))
                                .flatMap(loginResponse -> {
                                    if (loginResponse.isSuccess()) {
                                        return App.getInstance().getDataStoreManager().saveUser(loginResponse.data);
                                    } else {
                                        // A rejected login becomes an error, so its server message
                                        // reaches the user through the error handler below.
                                        throw new RuntimeException(loginResponse.message);
                                    }
                                })
                                .flatMap(preferences -> App.getInstance().getRestAPI().apiService().getPreference())
                                .toFlowable();
                    } else {
                        // Passing the check response on unchanged lets the subscriber tell the two
                        // outcomes apart by the type of its data.
                        return Flowable.just(r);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    // Progress is hidden first in both outcomes so the dialog never stays up after
                    // a result.
                    hideProgress();
                    if (r.isSuccess()) {
                        // Boolean data can only come from the account check that did not lead to
                        // login, meaning no such account, so the plain-text credentials are handed
                        // to code verification for sign-up.
                        if (r.data instanceof Boolean) {
                            VerificationCodeActivity.start(this, BusinessType.SIGN_UP, loginType, code, credential, safePassword);
                        } else {
                            // Null flags in the preference response count as false; the save runs
                            // with its result ignored.
                            App.getInstance().getDataStoreManager().saveSyncPrefs(
                                    Boolean.TRUE.equals(((Preference) r.data).autoTransfer),
                                    Boolean.TRUE.equals(((Preference) r.data).wifiOnly),
                                    ((Preference) r.data).label
                            ).subscribe();
                            LocaleUtils.setLocale(((Preference) r.data).appLanguage);
                            showToast(getString(R.string.welcome));
                            Intent intent = new Intent(PwdLoginActivity.this, MainActivity.class);
                            // Clearing the task removes this login screen and earlier screens so
                            // back does not return to them.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            MobclickAgent.onEvent(this, "app_login_click");
                        }
                    } else {
                        // A failed account check lands here with the server's message.
                        showToast(r.message);
                    }
                }, e -> {
                    // Encryption, network and login-rejection errors all end here with a readable
                    // message.
                    hideProgress();
                    showToast(NetworkErrorHandler.getErrorMessage(e));
                });
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending request from calling back into a destroyed activity.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Uses the cached list when it has entries; a null or empty cache triggers a fetch that opens
     * the picker on success.
     */
    private void showPhoneAreaPicker() {
        if (phoneAreaList != null && !phoneAreaList.isEmpty()) {
            showPickerDialog();
        } else {
            fetchPhoneAreaAndShowPicker();
        }
    }

    /**
     * Runs on the io scheduler and returns to the main thread; a failed or empty response shows
     * the server message and leaves the cache null, so the next tap fetches again.
     */
    private void fetchPhoneAreaAndShowPicker() {
        if (mDisposable != null) mDisposable.dispose();
        showProgress();
        mDisposable = App.getInstance().getRestAPI().apiService()
                .getDictNoLogin("phone_area")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    hideProgress();
                    if (response.isSuccess() && response.data != null) {
                        phoneAreaList = response.data;
                        showPickerDialog();
                    } else {
                        showToast(response.message);
                    }
                }, throwable -> {
                    hideProgress();
                    showToast(NetworkErrorHandler.getErrorMessage(throwable));
                });
    }

    private void showPickerDialog() {
        // Builds a fresh picker from the cached list each time it is shown.
        CommonPickerDialog dialog = CommonPickerDialog.newInstance(null, phoneAreaList);
        dialog.setOnItemSelectedListener((selectedDict, otherDict) -> {
            // The selected key becomes the area code used by validation and by both request DTOs.
            binding.tvPhoneArea.setText(selectedDict.dictKey);
        });
        dialog.show(getSupportFragmentManager(), "CountryPicker");
    }

    /**
     * Passed through intents as a Serializable extra and forwarded to the forgot-password and
     * verification screens.
     */
    public enum LoginType {PHONE, EMAIL}

    /**
     * Tells the verification screen which flow it serves; this screen only starts it with SIGN_UP.
     */
    public enum BusinessType {SIGN_UP, FORGOT_PASSWORD}
}
