/*
 * Sends a verification code to a phone number or email address, then checks the code the user
 * types, for either sign-up or password reset. start packs the business type, login type, area
 * code, credential and password into the intent, and onCreate reads them back, labels the screen
 * and asks for the first code at once. sendCode and verifyCode both encrypt their inputs with
 * Sm2JsEncryptor before calling the REST service. They share one Disposable, so a new request
 * cancels the one still running. A successful send starts a 60-second countdown that locks the
 * resend button, and a successful check moves on to the main screen or back to the password login
 * screen.
 */
package com.obreren.ai.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.core.util.Pair;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.EmailSendDto;
import com.obreren.ai.app.data.entity.Preference;
import com.obreren.ai.app.data.entity.SignUpDto;
import com.obreren.ai.app.data.entity.SmsSendDto;
import com.obreren.ai.app.databinding.ActivityVerificationCodeBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.main.MainActivity;
import com.obreren.ai.app.util.EmitterEncryptCallback;
import com.obreren.ai.app.util.LocaleUtils;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.Sm2JsEncryptor;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;

public class VerificationCodeActivity extends BaseActivity {
    public static final String EXTRA_PHONE_AREA = "EXTRA_PHONE_AREA";
    public static final String EXTRA_CREDENTIAL = "EXTRA_CREDENTIAL";
    public static final String EXTRA_PWD = "EXTRA_PWD";

    private ActivityVerificationCodeBinding binding;
    private CountDownTimer countDownTimer;

    private PwdLoginActivity.BusinessType businessType;
    private PwdLoginActivity.LoginType loginType;
    private String phoneArea;
    private String credential;
    private String pwd;

    private Disposable mDisposable;

    /**
     * The two enum extras use literal keys rather than the public constants, so onCreate must read
     * them with the same literals; both enums travel as Serializable extras.
     */
    public static void start(Context context, PwdLoginActivity.BusinessType businessType, PwdLoginActivity.LoginType loginType, String phoneArea, String credential, String pwd) {
        Intent intent = new Intent(context, VerificationCodeActivity.class);
        intent.putExtra("EXTRA_BUSINESS_TYPE", businessType);
        intent.putExtra("EXTRA_LOGIN_TYPE", loginType);
        intent.putExtra(EXTRA_PHONE_AREA, phoneArea);
        intent.putExtra(EXTRA_CREDENTIAL, credential);
        intent.putExtra(EXTRA_PWD, pwd);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVerificationCodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        // All five fields must be set before the three calls below, because the labels, the send
        // request and every later verify request read them.
        businessType = (PwdLoginActivity.BusinessType) getIntent().getSerializableExtra("EXTRA_BUSINESS_TYPE");
        loginType = (PwdLoginActivity.LoginType) getIntent().getSerializableExtra("EXTRA_LOGIN_TYPE");
        credential = getIntent().getStringExtra(EXTRA_CREDENTIAL);
        phoneArea = getIntent().getStringExtra(EXTRA_PHONE_AREA);
        pwd = getIntent().getStringExtra(EXTRA_PWD);

        setupUIForLoginType();
        setupListeners();
        // The first code is requested as soon as the screen opens, so the action button only
        // serves for resends.
        sendCode();
    }

    private void setupUIForLoginType() {
        // Email shows the address alone, while phone puts the area code in front, so area "+1" and
        // number "5550100" display as "+1 5550100".
        binding.textCredential.setText(loginType == PwdLoginActivity.LoginType.EMAIL ? credential : String.format("%s %s", phoneArea, credential));
        // Any login type other than PHONE gets the email subtitle and button text.
        if (loginType == PwdLoginActivity.LoginType.PHONE) {
            binding.textSubtitle.setText(R.string.verification_code_phone_subtitle);
            binding.buttonAction.setText(R.string.forgot_password_send_code_button);
        } else {
            binding.textSubtitle.setText(R.string.verification_code_email_subtitle);
            binding.buttonAction.setText(R.string.forgot_password_send_email_button);
        }
    }

    private void setupListeners() {
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        // The code input's entered callback passes the typed code straight to verifyCode; there is
        // no separate submit step.
        binding.verificationCodeInput.setOnCodeEnteredListener(this::verifyCode);
        binding.textCodeNotReceived.setOnClickListener(v -> CodeTipDialog.newInstance().show(getSupportFragmentManager(), "CodeTipDialog"));
        binding.buttonAction.setOnClickListener(v -> sendCode());
    }

    private void sendCode() {
        // Disposing first keeps at most one request alive, and since verifyCode stores into the
        // same field, a resend also cancels a pending verification.
        if (mDisposable != null) mDisposable.dispose();
        showProgress();
        // The subscribeOn(mainThread) nearest the source decides where create runs, so the
        // encryptor is built and called on the main thread and the later subscribeOn(io) does not
        // move it; the emitter is wrapped in EmitterEncryptCallback so the encrypted credential
        // reaches flatMap.
        mDisposable = Single.<String>create(emitter -> new Sm2JsEncryptor(this).encrypt(credential, "044b1dacb8b307e709edf1c60ff3e382e449c4ec5b20e173f218e73b9187aabfce97c89852857e073b15be1c19d9b4d337808f1d53b3b7fe57a17060a38eed9c69", new EmitterEncryptCallback(emitter)))
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(encryptedCredential -> {
                    if (loginType == PwdLoginActivity.LoginType.PHONE) {
                        // The first DTO argument is 1 for SIGN_UP and 2 for any other business
                        // type; phone requests also carry the area code and email requests do not.
                        SmsSendDto dto = new SmsSendDto(businessType == PwdLoginActivity.BusinessType.SIGN_UP ? 1 : 2, phoneArea, encryptedCredential);
                        return App.getInstance().getRestAPI().apiService().smsSend(dto);
                    } else {
                        EmailSendDto dto = new EmailSendDto(businessType == PwdLoginActivity.BusinessType.SIGN_UP ? 1 : 2, encryptedCredential);
                        return App.getInstance().getRestAPI().apiService().emailSend(dto);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    hideProgress();
                    // Only a successful send starts the countdown; on failure the button stays
                    // enabled so the user can retry at once.
                    if (data.isSuccess()) {
                        startCountdown();
                    } else {
                        showToast(data.message);
                    }
                }, e -> {
                    hideProgress();
                    showToast(NetworkErrorHandler.getErrorMessage(e));
                });
    }

    private void verifyCode(String code) {
        if (mDisposable != null) mDisposable.dispose();
        showProgress();
        // The credential and the password are encrypted separately and zipped into a Pair, with
        // the credential first and the password second, which is the order SignUpDto receives them
        // in.
        mDisposable = Single.<String>create(emitter -> new Sm2JsEncryptor(this).encrypt(credential, "044b1dacb8b307e709edf1c60ff3e382e449c4ec5b20e173f218e73b9187aabfce97c89852857e073b15be1c19d9b4d337808f1d53b3b7fe57a17060a38eed9c69", new EmitterEncryptCallback(emitter)))
                .zipWith(Single.<String>create(emitter -> new Sm2JsEncryptor(this).encrypt(pwd, "044b1dacb8b307e709edf1c60ff3e382e449c4ec5b20e173f218e73b9187aabfce97c89852857e073b15be1c19d9b4d337808f1d53b3b7fe57a17060a38eed9c69", new EmitterEncryptCallback(emitter))), Pair::new)
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(pair -> {
                    // The same DTO serves both flows, and its channel is "phone" for PHONE and
                    // "email" otherwise.
                    SignUpDto dto = new SignUpDto(loginType == PwdLoginActivity.LoginType.PHONE ? "phone" : "email", phoneArea, pair.first, pair.second, code);
                    if (businessType == PwdLoginActivity.BusinessType.SIGN_UP) {
                        return App.getInstance().getRestAPI().apiService().signUp(dto)
                                .flatMap(data -> {
                                    // Throwing here turns a refused sign-up into an error, so it
                                    // reaches the error handler below instead of saving a user.
                                    if (!data.isSuccess()) throw new RuntimeException(data.message);
                                    // After the user is saved the stream continues with the
                                    // preference request, so the result seen below is that
                                    // response and not the sign-up response.
                                    return App.getInstance().getDataStoreManager().saveUser(data.data);
                                }).flatMap(preferences -> App.getInstance().getRestAPI().apiService().getPreference());
                    } else {
                        // A password reset returns its own response directly, and that response
                        // alone decides success below.
                        return App.getInstance().getRestAPI().apiService().forgetPassword(dto);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    hideProgress();
                    // A failed reset marks the code as wrong, while a sign-up result that gets
                    // this far never does, because signUp has already accepted the code.
                    if (data.isSuccess() || businessType == PwdLoginActivity.BusinessType.SIGN_UP) {
                        Intent intent;
                        // Sign-up reaches here only after the user is saved, so it goes to the
                        // main screen even when no Preference came back.
                        if (businessType == PwdLoginActivity.BusinessType.SIGN_UP) {
                            if (data.isSuccess() && data.data instanceof Preference) {
                                // Boolean.TRUE.equals treats a missing autoTransfer or wifiOnly as
                                // false; the save is started with a bare subscribe and its result
                                // is not handled.
                                App.getInstance().getDataStoreManager().saveSyncPrefs(Boolean.TRUE.equals(((Preference) data.data).autoTransfer), Boolean.TRUE.equals(((Preference) data.data).wifiOnly), ((Preference) data.data).label).subscribe();
                                LocaleUtils.setLocale(((Preference) data.data).appLanguage);
                            }
                            showToast(getString(R.string.welcome));
                            intent = new Intent(this, MainActivity.class);
                            // Clearing the task removes the login screens, so Back from the main
                            // screen cannot return to them.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MobclickAgent.onEvent(this, "app_register_click");
                        } else {
                            intent = new Intent(this, PwdLoginActivity.class);
                            // The login type is passed back so the login screen reopens in phone
                            // or email mode, and CLEAR_TOP closes the activities above an existing
                            // login screen, including this one.
                            intent.putExtra("EXTRA_LOGIN_TYPE", loginType);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        startActivity(intent);
                    } else {
                        binding.verificationCodeInput.setError(getString(R.string.verification_code_error));
                        showToast(data.message);
                    }
                }, e -> {
                    hideProgress();
                    showToast(NetworkErrorHandler.getErrorMessage(e));
                });
    }

    private void startCountdown() {
        binding.textCodeNotReceived.setVisibility(View.GONE);
        binding.buttonAction.setEnabled(false);

        // Cancelling an earlier timer keeps two countdowns from writing to the same button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Counts down 60 seconds, ticking once per second.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so 30999 ms shows as 30, and the
                // help link comes back once the count reaches 30.
                long seconds = millisUntilFinished / 1000;
                if (seconds == 30L) {
                    binding.textCodeNotReceived.setVisibility(View.VISIBLE);
                }
                // The resend string takes the remaining seconds as its format argument.
                binding.buttonAction.setText(String.format(Locale.getDefault(), getString(R.string.verification_code_resend_in), seconds));
            }

            @Override
            public void onFinish() {
                binding.buttonAction.setEnabled(true);
                // Restores the same label that setupUIForLoginType chose for this login type.
                String buttonText = loginType == PwdLoginActivity.LoginType.PHONE ? getString(R.string.forgot_password_send_code_button) : getString(R.string.forgot_password_send_email_button);
                binding.buttonAction.setText(buttonText);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer and the request here keeps their callbacks from touching the binding
        // or starting activities after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
