/*
 * Robolectric tests that drive the account screens against the test backend and check both what
 * the screens show and what the server holds. Each test starts from a fresh, uniquely addressed
 * user who is signed up with email and a password, has the store cleared and has device
 * permissions granted. The tests open screens through the Screens helpers and click real views.
 * Because Robolectric does not launch started activities by itself, the tests start each next
 * screen from the recorded intent and feed results back by hand.
 */
package com.obreren.ai.app.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.TestBackend;
import com.obreren.ai.app.data.datastore.DataStoreManager;
import com.obreren.ai.app.data.db.dao.FolderDao;
import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.data.entity.User;
import com.obreren.ai.app.data.network.ApiService;
import com.obreren.ai.app.ui.login.LoginActivity;
import com.obreren.ai.app.ui.main.MainActivity;
import com.obreren.ai.app.ui.main.MeViewModel;
import com.obreren.ai.app.ui.web.WebViewFragment;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;

/** Jobs 7 (sign-out), 9-12: the account screen from the Me tab, nickname, avatar, sign-out, deletion. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DataStoreManager store;
    private String email;
    private User user;
    private ApiService api;

    /** A signed-in user past the first-run prompts (the settings store outlives a test). */
    @Before
    public void signedIn() throws Exception {
        store = App.getInstance().getDataStoreManager();
        store.clearAll().blockingGet();
        // System.nanoTime makes the address new on every run, so signUp never meets an account
        // left at the backend by an earlier test; the deletion test signs up this same address
        // again.
        email = "acc" + System.nanoTime() + "@example.com";
        user = TestBackend.signUp(email, "secret123");
        store.setIndustryShown().blockingGet();
        Screens.grantDevicePermissions(app);
        // The profile tests read the server's copy of the user through this service, not the
        // screen's.
        api = App.getInstance().getRestAPI().apiService();
    }

    @Test
    public void theMeTabOpensTheProfileWithNameIdAndLoginMethod() {
        FragmentActivity main = (FragmentActivity) Screens.start(new Intent(app, MainActivity.class));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.nav_me);
        TextView name = main.findViewById(R.id.tv_username);
        // Waits up to 10 s until the Me tab shows the signed-up name, which means the user's
        // details have loaded before the header is clicked.
        Screens.waitFor(() -> user.name.equals(name.getText().toString()), 10000);
        main.findViewById(R.id.user_info_container).performClick();
        Activity profile = Screens.follow(app);
        assertTrue(profile instanceof AccountProfileActivity);
        assertEquals(user.name, text(profile, R.id.tv_nickname));
        assertEquals(user.codeId, text(profile, R.id.tv_id));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_login_email).getVisibility());
        // The account was created with email and a password, so the email icon is the only login
        // method shown.
        for (int id : new int[]{R.id.iv_login_apple, R.id.iv_login_phone, R.id.iv_login_google}) {
            assertEquals(View.GONE, profile.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aNewNicknameIsTrimmedAndSaved() {
        FragmentActivity profile = openProfile();
        profile.findViewById(R.id.item_nickname).performClick();
        DialogFragment dialog = dialog(profile, "ChangeNicknameDialog");
        EditText field = dialog.requireView().findViewById(R.id.et_nickname);
        View confirm = dialog.requireView().findViewById(R.id.btn_confirm);
        assertEquals(user.name, field.getText().toString());
        // A nickname of only spaces must leave Confirm disabled.
        field.setText("   ");
        assertFalse(confirm.isEnabled());
        // Surrounding spaces are trimmed, so "  Ann Lee " becomes "Ann Lee" both on the profile
        // screen and at the server.
        field.setText("  Ann Lee ");
        confirm.performClick();
        Screens.waitFor(() -> "Ann Lee".equals(text(profile, R.id.tv_nickname)), 10000);
        assertEquals("Ann Lee", api.getUserDetail().blockingGet().data.name);
    }

    @Test
    public void aChosenAvatarIsSavedAndShown() {
        FragmentActivity profile = openProfile();
        profile.findViewById(R.id.iv_avatar).performClick();
        // The avatar chooser is started for a result; the test launches it from that intent and
        // later replays its result into the profile.
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        Activity chooser = Screens.start(request.intent);
        View save = chooser.findViewById(R.id.btn_save);
        assertFalse(save.isEnabled()); // the current one, 1
        RecyclerView grid = chooser.findViewById(R.id.rv_avatars);
        assertEquals(16, grid.getAdapter().getItemCount());
        // Adapter positions start at 0, so position 4 is the fifth avatar, which the server stores
        // as "/static/avatar/5.png".
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertTrue(save.isEnabled());
        save.performClick();
        Screens.waitFor(chooser::isFinishing, 10000);
        assertEquals("/static/avatar/5.png", api.getUserDetail().blockingGet().data.avatar);

        // Hands the chooser's result code and intent back to the profile, which then shows the
        // drawable for avatar 5.
        shadowOf(profile).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        ImageView avatar = profile.findViewById(R.id.iv_avatar);
        assertEquals(MeViewModel.getAvatarResId(5), shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signOutAsksFirstThenClearsTheUserAndOpensLogin() throws Exception {
        FragmentActivity profile = openProfile();
        profile.findViewById(R.id.btn_sign_out).performClick();
        DialogFragment confirm = dialog(profile, "SignOutConfirmationDialog");
        Thread.sleep(1000); // LoginActivity.start ignores calls within 1 s of the last one
        confirm.requireView().findViewById(R.id.btn_positive).performClick();
        // Confirming sign-out opens LoginActivity and finishes the profile screen.
        assertTrue(Screens.waitForNext(app, 10000) instanceof LoginActivity);
        assertTrue(profile.isFinishing());
        // The access token is cleared after the new screen starts, so the test polls for up to 2 s
        // instead of checking once.
        Screens.waitFor(() -> store.getAccessToken().isEmpty(), 2000);
    }

    @Test
    public void deletingTheAccountRemovesItAtTheServerAndClearsThePhone() throws Exception {
        // A local folder is stored first, so the test can show later that deletion empties the
        // phone's database as well as the server.
        Folder folder = new Folder();
        folder.id = 1L;
        folder.name = "Work";
        folder.color = "#FF8800";
        folder.createTime = folder.updateTime = new Date();
        FolderDao folders = App.getInstance().getDatabase().folderDao();
        // The insert runs on the io scheduler and blockingAwait waits for it, because Room rejects
        // queries on the main thread by default.
        Completable.fromAction(() -> folders.insert(folder)).subscribeOn(Schedulers.io()).blockingAwait();
        FragmentActivity profile = openProfile();
        profile.findViewById(R.id.btn_delete_account).performClick();
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        FragmentActivity terms = (FragmentActivity) Screens.start(request.intent);
        assertTrue(terms.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WebViewFragment);
        assertNotNull(terms.findViewById(R.id.toolbar));
        // Delete only finishes the terms screen with RESULT_OK; the profile does the deleting once
        // it receives that result.
        terms.findViewById(R.id.btn_delete).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());

        Thread.sleep(1000); // LoginActivity.start ignores calls within 1 s of the last one
        // The result is replayed with null data, because only the code is read here.
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, null);
        Screens.waitFor(profile::isFinishing, 10000);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Screens.waitFor(() -> store.getAccessToken().isEmpty(), 2000);
        // The folder table is read off the main thread and must be empty after deletion.
        assertTrue(Single.fromCallable(folders::getAllSync).subscribeOn(Schedulers.io()).blockingGet().isEmpty());
        // The address is free again at the server.
        TestBackend.signUp(email, "secret123");
    }

    /**
     * Starts the profile with the user passed as "extra_user" and returns once the nickname
     * matches, so callers click on a loaded screen.
     */
    private FragmentActivity openProfile() {
        FragmentActivity profile = (FragmentActivity) Screens.start(new Intent(app, AccountProfileActivity.class)
                .putExtra("extra_user", user));
        Screens.waitFor(() -> user.name.equals(text(profile, R.id.tv_nickname)), 10000);
        return profile;
    }

    /**
     * Polls up to 2 s for the dialog fragment with this tag, because showing a dialog fragment is
     * not immediate.
     */
    private static DialogFragment dialog(FragmentActivity screen, String tag) {
        Screens.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null, 2000);
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Works only for views that are TextViews; any other view throws ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
