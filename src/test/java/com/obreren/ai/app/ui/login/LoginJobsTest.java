/*
 * Covers the login screens against TestBackend. Accounts are created directly on the backend, then
 * signed out so that each flow starts from the login screen. Tests drive LoginActivity, the
 * password login, the verification code and password reset screens. They wait for the next started
 * activity and judge the outcome by the toast shown, the stored access token and the screen that
 * opens. The settings store is reached through the App singleton. Its contents are cleared before
 * each test, and the app locale, which account-language login changes, is reset after each one.
 */
package com.obreren.ai.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.TestBackend;
import com.obreren.ai.app.data.datastore.DataStoreManager;
import com.obreren.ai.app.data.entity.Preference;
import com.obreren.ai.app.data.entity.User;
import com.obreren.ai.app.data.network.ApiService;
import com.obreren.ai.app.ui.main.MainActivity;
import com.obreren.ai.app.ui.widget.CommonPickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

/** Jobs 2-7: password login, sign-up and reset with a code, Google, country code, session end. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The default locale is captured when the test instance is built, before any test can change
     * it, so restoreLocale can put it back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();
    private DataStoreManager store;

    /** The settings store outlives a test; each starts with no one signed in. */
    @Before
    public void noOneSignedIn() {
        store = App.getInstance().getDataStoreManager();
        store.clearAll().blockingGet();
        // The token is polled for up to 2000 ms, not asserted once, so the test does not start
        // while the cleared value has yet to show.
        Screens.waitFor(() -> store.getAccessToken().isEmpty(), 2000);
    }

    @After
    public void restoreLocale() {
        // The empty list makes the app follow the system locale again, undoing the "de" applied by
        // the first test.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
        Locale.setDefault(locale);
    }

    @Test
    public void emailLoginRefusesAWrongPasswordThenSignsInWithTheAccountsLanguage() throws Exception {
        // nanoTime makes the address new on each run, so signUp never meets an existing account.
        String email = "login" + System.nanoTime() + "@example.com";
        TestBackend.signUp(email, "secret123");
        ApiService api = App.getInstance().getRestAPI().apiService();
        Preference pref = api.getPreference().blockingGet().data;
        // The language is set on the account, not on the device, before signing out; login must
        // read it back from the account.
        pref.appLanguage = "de";
        api.updatePreference(pref).blockingGet();
        signOut();

        Activity pwd = openPwdLogin(R.id.button_email);
        // "short1" is refused locally. The requirement toast is checked without waiting, so no
        // network call is involved.
        type(pwd, email, "short1");
        pwd.findViewById(R.id.button_continue).performClick();
        assertEquals(pwd.getString(R.string.login_password_requirement), toast());
        type(pwd, email, "wrongpass1");
        pwd.findViewById(R.id.button_continue).performClick();
        // The backend's refusal text is shown as the toast, and it arrives asynchronously, hence
        // the wait.
        Screens.waitFor(() -> "Wrong account or password".equals(toast()), 10000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", store.getAccessToken());

        type(pwd, email, "secret123");
        pwd.findViewById(R.id.button_continue).performClick();
        assertTrue(Screens.waitForNext(app, 10000) instanceof MainActivity);
        assertFalse(store.getAccessToken().isEmpty());
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // After this login the Wi-Fi-only setting reads true.
        assertTrue(store.getWifiOnly().blockingFirst());
    }

    @Test
    public void phoneLoginWithTheCountryCodePickedFromTheList() throws Exception {
        // A number starting with "7" and built from the clock, so each run signs up a new phone
        // account.
        String phone = "7" + (100000000 + System.nanoTime() % 900000000);
        TestBackend.signUpPhone("+44", phone, "secret123");
        signOut();

        FragmentActivity pwd = (FragmentActivity) openPwdLogin(R.id.button_phone);
        TextView area = pwd.findViewById(R.id.tv_phone_area);
        // The area code defaults to +1 before any pick.
        assertEquals("+1", area.getText().toString());
        assertEquals(pwd.getString(R.string.phone_login_credential_hint),
                ((EditText) pwd.findViewById(R.id.edit_text_credential)).getHint().toString());
        area.performClick();
        Screens.waitFor(() -> pwd.getSupportFragmentManager().findFragmentByTag("CountryPicker") != null, 10000);
        CommonPickerDialog picker = (CommonPickerDialog) pwd.getSupportFragmentManager().findFragmentByTag("CountryPicker");
        Screens.waitFor(() -> picker.getView() != null, 2000);
        RecyclerView rows = picker.requireView().findViewById(R.id.country_rv);
        // The unfiltered list has 18 countries. The filter "king" narrows it to one row, and the
        // test waits for that row to be laid out as well as counted before clicking it.
        assertEquals(18, rows.getAdapter().getItemCount());
        ((EditText) picker.requireView().findViewById(R.id.filter_edit)).setText("king");
        Screens.waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1, 2000);
        rows.getChildAt(0).performClick();
        assertEquals("+44", area.getText().toString());

        type(pwd, phone, "secret123");
        pwd.findViewById(R.id.button_continue).performClick();
        assertTrue(Screens.waitForNext(app, 10000) instanceof MainActivity);
        assertFalse(store.getAccessToken().isEmpty());
    }

    @Test
    public void phoneSignUpRefusesAWrongCodeThenCreatesTheAccount() throws Exception {
        // A number with no account behind it, so continuing leads to sign-up by code.
        String phone = "555" + (1000000 + System.nanoTime() % 9000000);
        Activity pwd = openPwdLogin(R.id.button_phone);
        type(pwd, phone, "secret123");
        pwd.findViewById(R.id.button_continue).performClick();
        Activity code = Screens.waitForNext(app, 10000);
        assertTrue(code instanceof VerificationCodeActivity);
        // The credential is shown with the area code and a space in front of the number.
        assertEquals("+1 " + phone, ((TextView) code.findViewById(R.id.text_credential)).getText().toString());
        View resend = code.findViewById(R.id.button_action);
        Screens.waitFor(() -> !resend.isEnabled(), 10000); // sent: the countdown runs
        String sent = TestBackend.lastCode(phone);

        EditText input = code.findViewById(R.id.edit_text_code);
        // A wrong code is the sent one plus one, wrapped to six digits: "123456" becomes "123457"
        // and "999999" becomes "000000". Filling the field submits without a button.
        input.setText(String.format("%06d", (Integer.parseInt(sent) + 1) % 1000000));
        Screens.waitFor(() -> "Wrong or expired verification code".equals(toast()), 10000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", store.getAccessToken());

        input.setText(sent);
        assertTrue(Screens.waitForNext(app, 10000) instanceof MainActivity);
        User user = store.getUser().blockingFirst();
        assertEquals("phone", user.loginType);
        // The token in the stored user and the token read alone must match.
        assertEquals(user.accessToken, store.getAccessToken());
    }

    @Test
    public void theCodeNotReceivedHelpComesBackAfter30sAndCopiesTheSupportAddress() {
        Activity pwd = openPwdLogin(R.id.button_email);
        type(pwd, "help" + System.nanoTime() + "@example.com", "secret123");
        pwd.findViewById(R.id.button_continue).performClick();
        FragmentActivity code = (FragmentActivity) Screens.waitForNext(app, 10000);
        TextView resend = code.findViewById(R.id.button_action);
        View help = code.findViewById(R.id.text_code_not_received);
        Screens.waitFor(() -> !resend.isEnabled(), 10000);
        assertEquals(View.GONE, help.getVisibility());
        // idleFor advances Robolectric's main-looper clock by 30 s without real waiting. At that
        // point help shows while resend is still counting down.
        shadowOf(code.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, help.getVisibility());
        assertFalse(resend.isEnabled());

        help.performClick();
        Screens.waitFor(() -> code.getSupportFragmentManager().findFragmentByTag("CodeTipDialog") != null, 2000);
        CodeTipDialog tip = (CodeTipDialog) code.getSupportFragmentManager().findFragmentByTag("CodeTipDialog");
        TextView email = tip.requireView().findViewById(R.id.tv_email);
        Spanned text = (Spanned) email.getText();
        // The first ClickableSpan is invoked directly, because Robolectric does not turn a click
        // on the view into a span click.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(email);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("support@helpdesk.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(code.getString(R.string.service_email_copied), toast());

        // Another 30 s re-enables resend, so the countdown ends after more than 30 and at most 60
        // seconds.
        shadowOf(code.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(resend.isEnabled());
    }

    @Test
    public void forgottenPasswordIsResetWithACodeAndTheNewOneSignsIn() throws Exception {
        String email = "reset" + System.nanoTime() + "@example.com";
        TestBackend.signUp(email, "secret123");
        signOut();
        Activity pwd = openPwdLogin(R.id.button_email);
        pwd.findViewById(R.id.text_forgot_password).performClick();
        Activity forgot = Screens.follow(app);
        assertTrue(forgot instanceof ForgotPasswordActivity);

        // An address nobody signed up with is refused on the spot.
        type(forgot, "nobody" + System.nanoTime() + "@example.com", "newpass123");
        forgot.findViewById(R.id.button_action).performClick();
        TextInputLayout credential = forgot.findViewById(R.id.input_layout_credential);
        // An unregistered address is reported as an error on the input layout, not as a toast.
        Screens.waitFor(() -> credential.getError() != null, 10000);
        assertEquals(forgot.getString(R.string.forgot_password_error_email_not_registered), credential.getError().toString());

        type(forgot, email, "newpass123");
        forgot.findViewById(R.id.button_action).performClick();
        Activity code = Screens.waitForNext(app, 10000);
        assertTrue(code instanceof VerificationCodeActivity);
        Screens.waitFor(() -> !code.findViewById(R.id.button_action).isEnabled(), 10000);
        ((EditText) code.findViewById(R.id.edit_text_code)).setText(TestBackend.lastCode(email));

        // Back on the password login, same type, where the new password works.
        Activity again = Screens.waitForNext(app, 10000);
        assertTrue(again instanceof PwdLoginActivity);
        // The reset returns to the existing password login with CLEAR_TOP, and the hidden area
        // code shows that it is still the email type.
        assertTrue((again.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(View.GONE, again.findViewById(R.id.tv_phone_area).getVisibility());
        type(again, email, "newpass123");
        again.findViewById(R.id.button_continue).performClick();
        assertTrue(Screens.waitForNext(app, 10000) instanceof MainActivity);
    }

    @Test
    public void googleSignInEndsAtOnceWithoutPlayServices() {
        Activity login = Screens.start(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.button_google).performClick();
        Screens.waitFor(() -> true, 0);
        // Robolectric has no Play Services, so the Google button only shows this toast and starts
        // nothing.
        assertEquals(login.getString(R.string.google_play_services_unavailable), toast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", store.getAccessToken());
    }

    @Test
    public void anExpiredSessionClearsTheUserAndOpensLogin() throws Exception {
        User user = TestBackend.signUp("expired" + System.nanoTime() + "@example.com", "secret123");
        // The user is saved again with the token "expired", copying the other fields from the
        // signed-up user.
        store.saveUser(new User(user.id, user.name, user.codeId, user.avatar, user.loginType, "expired", false)).blockingGet();
        Screens.waitFor(() -> "expired".equals(store.getAccessToken()), 2000);
        store.setIndustryShown().blockingGet();
        Screens.grantDevicePermissions(app);
        Thread.sleep(1000); // LoginActivity.start ignores calls within 1 s of the last one

        // Starting MainActivity with that token has to end on LoginActivity with the stored token
        // cleared.
        Screens.start(new Intent(app, MainActivity.class));
        Activity login = Screens.waitForNext(app, 10000);
        assertTrue(login instanceof LoginActivity);
        Screens.waitFor(() -> store.getAccessToken().isEmpty(), 2000);
    }

    /**
     * Clicks the email or phone button on LoginActivity and returns the password login screen it
     * starts.
     */
    private Activity openPwdLogin(int button) {
        Activity login = Screens.start(new Intent(app, LoginActivity.class));
        login.findViewById(button).performClick();
        return Screens.follow(app);
    }

    private void signOut() {
        // Saving a null user is how these tests sign out; the empty token confirms it.
        store.saveUser(null).blockingGet();
        Screens.waitFor(() -> store.getAccessToken().isEmpty(), 2000);
    }

    private static void type(Activity screen, String credential, String password) {
        ((EditText) screen.findViewById(R.id.edit_text_credential)).setText(credential);
        ((EditText) screen.findViewById(R.id.edit_text_password)).setText(password);
    }

    /**
     * Returns null when no toast has been shown. Otherwise it reads the toast_text view of the
     * app's toast layout, not the plain toast text.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
