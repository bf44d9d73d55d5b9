/*
 * Runs the sign-in screen: an auto-advancing image carousel, a disclaimer with tappable agreement
 * links, and three sign-in buttons, where phone and email hand off to PwdLoginActivity and Google
 * sign-in runs here. The Google path is one RxJava chain held in mDisposable: Credential Manager
 * yields an ID token, the backend exchanges it for a user that is saved, then preferences are
 * fetched, applied, and MainActivity replaces the task. The carousel is driven by sliderRunnable
 * posted on the ViewPager2. It is rescheduled on each page change and removed in onPause, so it
 * advances only while the screen is resumed.
 */
package com.obreren.ai.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.GoogleLoginDto;
import com.obreren.ai.app.databinding.ActivityLoginBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.main.MainActivity;
import com.obreren.ai.app.ui.web.WebViewActivity;
import com.obreren.ai.app.ui.widget.SlimAdapter;
import com.obreren.ai.app.util.LocaleUtils;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.Spans;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Executor;

import timber.log.Timber;

public class LoginActivity extends BaseActivity {

    private ActivityLoginBinding binding;
    private Disposable mDisposable;

    private SlimAdapter adapter;

    /**
     * Advances one page and wraps with a modulo; with three slides, from index 2 it goes to (2 +
     * 1) % 3 = 0. It reads adapter, which onCreate sets before onResume first posts this runnable.
     */
    private final Runnable sliderRunnable = new Runnable() {
        @Override
        public void run() {
            int nextItem = (binding.viewPager.getCurrentItem() + 1) % adapter.getItemCount();
            binding.viewPager.setCurrentItem(nextItem, true);
        }
    };

    /**
     * Static, so the debounce in start is shared by every caller in the process, not per context.
     */
    private static long lastStartTime = 0;

    public static void start(@NonNull Context context) {
        long currentTime = System.currentTimeMillis();
        // Debounces rapid calls: a launch at 5000 ms makes a call at 5600 ms return early, while a
        // call at 6100 ms proceeds. The timestamp is only updated when a launch actually happens.
        if (currentTime - lastStartTime < 1000) return;
        lastStartTime = currentTime;

        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK makes this screen the only activity in its task, so Back cannot
        // return to screens opened before it. NEW_TASK also lets a non-activity context launch it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected boolean isLight() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.buttonGoogle.setOnClickListener(view -> continueWithGoogle());
        binding.buttonPhone.setOnClickListener(view -> PwdLoginActivity.start(LoginActivity.this, PwdLoginActivity.LoginType.PHONE));
        binding.buttonEmail.setOnClickListener(view -> PwdLoginActivity.start(LoginActivity.this, PwdLoginActivity.LoginType.EMAIL));

        // Each slide item is a drawable resource id, bound into R.id.imageView of item_slider.
        adapter = SlimAdapter.create()
                .register(new SlimAdapter.SlimInjector<Integer>() {
                    @Override
                    public int onGetLayoutResource() {
                        return R.layout.item_slider;
                    }

                    @Override
                    public void onBind(Integer data, SlimAdapter.SlimViewHolder<Integer> viewHolder) {
                        viewHolder.image(R.id.imageView, data);
                    }
                })
                .submitList(Arrays.asList(
                        R.drawable.login_bg_1,
                        R.drawable.login_bg_2,
                        R.drawable.login_bg_3
                ));

        binding.viewPager.setAdapter(adapter);
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Removing before posting keeps at most one pending advance. Otherwise a manual
                // swipe would leave the old timer running beside the new one, and pages would
                // change early.
                binding.viewPager.removeCallbacks(sliderRunnable);
                binding.viewPager.postDelayed(sliderRunnable, 3000);
            }
        });

        // The two policy strings are located inside the disclaimer text and styled bold plus
        // clickable. Each span set is built by its own lambda.
        binding.textViewDisclaimer.setText(new Spans(getString(R.string.login_disclaimer))
                .findAndSpan(getString(R.string.user_agreement), () -> new Object[]{
                        new StyleSpan(Typeface.BOLD),
                        new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                WebViewActivity.start(widget.getContext(), "https://docs.example/document?agreement=userAgreement", getString(R.string.about_user_agreement));
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                // Overrides ClickableSpan's default drawing so the links render
                                // white and underlined instead of in the theme's link colour.
                                ds.setColor(Color.WHITE);
                                ds.setUnderlineText(true);
                            }
                        }
                }, true)
                .findAndSpan(getString(R.string.privacy_policy), () -> new Object[]{
                        new StyleSpan(Typeface.BOLD),
                        new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                WebViewActivity.start(widget.getContext(), "https://docs.example/document?agreement=privacyAgreement", getString(R.string.about_privacy_policy));
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(Color.WHITE);
                                ds.setUnderlineText(true);
                            }
                        }
                }, true));
        // Without LinkMovementMethod the TextView ignores taps on ClickableSpans, and the links
        // would never open.
        binding.textViewDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the carousel while the activity is not in the foreground.
        binding.viewPager.removeCallbacks(sliderRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the carousel 3 s after resuming; onPageSelected keeps it going from then on.
        binding.viewPager.postDelayed(sliderRunnable, 3000);
    }

    private void continueWithGoogle() {
        // Checks only that the Play services package is present, before any credential request is
        // made.
        if (!isGooglePlayServicesInstalled()) {
            showToast(getString(R.string.google_play_services_unavailable));
            return;
        }

        // Disposing a previous chain stops repeated taps from running two logins at once. Its
        // pending credential request is cancelled through the emitter's cancellable.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // Tries the ID-token option first and, only on a GetCredentialException other than a
        // cancellation, retries with the Sign in with Google option. Other errors, a cancellation
        // included, go straight to the error handler. The network
        // calls then run on the IO scheduler, and the result returns to the main thread for UI
        // work.
        mDisposable = requestGoogleIdToken()
                .onErrorResumeNext(error -> {
                    if (error instanceof GetCredentialException
                            && !(error instanceof GetCredentialCancellationException)) {
                        Timber.w(error, "GetGoogleIdOption failed, falling back to GetSignInWithGoogleOption");
                        return requestGoogleIdTokenFallback();
                    }
                    return Single.error(error);
                })
                .observeOn(Schedulers.io())
                .flatMap(idToken -> App.getInstance().getRestAPI().apiService().loginWithGoogle(new GoogleLoginDto(idToken, getArea())))
                .flatMap(response -> {
                    // A backend failure is turned into an exception so it skips the remaining
                    // steps and reaches the error consumer, where its message is shown.
                    if (!response.isSuccess()) {
                        throw new RuntimeException(response.message);
                    }
                    return App.getInstance().getDataStoreManager().saveUser(response.data);
                })
                .flatMap(data -> App.getInstance().getRestAPI().apiService().getPreference())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showProgress())
                .doFinally(this::hideProgress)
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        // Boolean.TRUE.equals treats a null flag as false.
                        App.getInstance().getDataStoreManager().saveSyncPrefs(Boolean.TRUE.equals(response.data.autoTransfer),
                                Boolean.TRUE.equals(response.data.wifiOnly),
                                response.data.label)
                                .subscribe();
                        LocaleUtils.setLocale(response.data.appLanguage);
                        showToast(getString(R.string.welcome));
                        Intent intent = new Intent(this, MainActivity.class);
                        // Clears the task so Back from MainActivity does not return to the login
                        // screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        MobclickAgent.onEvent(this, "app_login_click");
                    } else {
                        showToast(response.message);
                    }
                }, error -> {
                    Timber.e(error, "Google login failed");
                    showToast(getGoogleSignInErrorMessage(error));
                });
    }

    private Single<String> requestGoogleIdToken() {
        // Nothing runs until subscription; the request is built and sent lazily, and
        // requestCredential completes the emitter.
        return Single.create(emitter -> {
            // Filtering by authorized accounts is off, so every Google account on the device is
            // offered, not only ones already used with this app.
            GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                    .setServerClientId("YOUR_GOOGLE_SERVER_CLIENT_ID")
                    .setFilterByAuthorizedAccounts(false)
                    .build();

            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build();

            requestCredential(request, emitter);
        });
    }

    private Single<String> requestGoogleIdTokenFallback() {
        return Single.create(emitter -> {
            // Second attempt uses the Sign in with Google button flow, reached only through the
            // fallback in continueWithGoogle.
            GetSignInWithGoogleOption signInWithGoogleOption = new GetSignInWithGoogleOption.Builder(
                    "YOUR_GOOGLE_SERVER_CLIENT_ID"
            ).build();

            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(signInWithGoogleOption)
                    .build();

            requestCredential(request, emitter);
        });
    }

    private void requestCredential(@NonNull GetCredentialRequest request, @NonNull SingleEmitter<String> emitter) {
        CredentialManager credentialManager = CredentialManager.create(this);
        // Results are delivered on the main thread; the Rx chain moves later work off it.
        Executor executor = ContextCompat.getMainExecutor(this);
        CancellationSignal cancellationSignal = new CancellationSignal();
        // Disposing the subscription cancels the in-flight Credential Manager request.
        emitter.setCancellable(cancellationSignal::cancel);

        credentialManager.getCredentialAsync(
                this,
                request,
                cancellationSignal,
                executor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        Credential credential = result.getCredential();
                        // Only a Google ID token credential is accepted; any other credential type
                        // ends the Single with an error.
                        if (credential.getType().equals(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL)) {
                            GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                            String idToken = googleIdTokenCredential.getIdToken();
                            // An empty token is rejected so it never reaches the backend login
                            // call.
                            if (idToken.isEmpty()) {
                                // tryOnError, unlike onError, does not report the error as
                                // undeliverable if the subscriber has already disposed.
                                emitter.tryOnError(new IllegalStateException("Google idToken is empty"));
                            } else {
                                emitter.onSuccess(idToken);
                            }
                        } else {
                            emitter.tryOnError(new IllegalStateException("Unexpected credential type"));
                        }
                    }

                    @Override
                    public void onError(@NonNull GetCredentialException error) {
                        emitter.tryOnError(error);
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        // Disposal stops callbacks and progress UI from touching the activity after it is
        // destroyed.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * 获取所在国家或地区
     */
    @NonNull
    private String getArea() {
        // Returns the region code of the default locale, for example "US" for en_US, or an empty
        // string when the locale has no country.
        return Locale.getDefault().getCountry();
    }

    private boolean isGooglePlayServicesInstalled() {
        try {
            // A missing package throws, and any exception here maps to false; version and enabled
            // state are not checked.
            getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private String getGoogleSignInErrorMessage(@NonNull Throwable error) {
        // When no credential is available, the add-account screen is opened as a side effect
        // before the message is returned.
        if (error instanceof NoCredentialException) {
            openGoogleAccountSettings();
            return getString(R.string.google_no_credential);
        }
        if (error instanceof GetCredentialCancellationException) {
            return getString(R.string.google_sign_in_cancelled);
        }
        // Errors other than these two, such as network or backend failures, are converted to text
        // by NetworkErrorHandler.
        return NetworkErrorHandler.getErrorMessage(error);
    }

    private void openGoogleAccountSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
            // Limits the add-account screen to Google accounts.
            intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"});
            startActivity(intent);
        } catch (Exception e) {
            Timber.w(e, "Unable to open Google account settings");
        }
    }
}
