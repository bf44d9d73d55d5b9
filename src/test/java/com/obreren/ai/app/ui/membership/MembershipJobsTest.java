/*
 * Exercises the membership screens reached from the Me tab against the test backend. It covers the
 * Me card and membership summary, subscription and add-on purchases that end in a query-failed
 * toast, and a code that redeems once and is then refused. It also covers subscription management,
 * the three history tabs, and the route from the AI-limit sheet to the plan comparison. Each test
 * signs up a new address, then changes the account either through ApiService calls or by appending
 * activation codes to the backend's seed file with issue. Screens are walked by clicking and
 * following into the activity each click starts. Most reads poll with Screens.waitFor, because the
 * data arrives asynchronously.
 */
package com.obreren.ai.app.ui.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.TestBackend;
import com.obreren.ai.app.data.entity.TermsInfo;
import com.obreren.ai.app.data.entity.UseActivationCodeDto;
import com.obreren.ai.app.data.entity.User;
import com.obreren.ai.app.data.entity.UserMember;
import com.obreren.ai.app.data.network.ApiService;
import com.obreren.ai.app.ui.main.MainActivity;
import com.obreren.ai.app.ui.web.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Membership jobs from the Me tab, against the backend stand-in. Google Play is not on this
 * machine, so the served billing library answers every purchase unpaid; codes are issued in the
 * stand-in's seed as an operator issues them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MembershipJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The settings store outlives a test; no one stays signed in after it. */
    @After
    public void signOut() {
        // blockingGet waits for the clear to complete, so the next test starts with an empty
        // store.
        App.getInstance().getDataStoreManager().clearAll().blockingGet();
    }

    @Test
    public void meCardAndMembershipScreenShowTheMemberFromTheStandIn() throws Exception {
        // The returned user supplies the codeId that the membership screen's ID line is compared
        // with later.
        User user = TestBackend.signUp("mem" + System.nanoTime() + "@example.com", "secret123");
        // A 300-minute pack this user redeemed earlier.
        assertTrue(api().useActivationCode(new UseActivationCodeDto(issue("addOnId", 11))).blockingGet().isSuccess());
        FragmentActivity main = openMe();
        assertEquals(app.getString(R.string.me_standard_member), text(main, R.id.tv_membership_plan));
        // 330 of 330 minutes is the sum of the 300-minute pack and the 30 base minutes, which the
        // membership screen later shows as separate 30/30 and 300/300 values.
        assertEquals(app.getString(R.string.me_left_mins, 330, 330), text(main, R.id.tv_left_usage));
        assertEquals(app.getString(R.string.me_ai_count, 20, 20), text(main, R.id.tv_ai_usage));
        assertEquals(app.getString(R.string.me_upgrade_now), text(main, R.id.btn_membership_action));

        main.findViewById(R.id.membership_card).performClick();
        Activity membership = Screens.follow(app);
        UserMember m = member();
        // The add-on list fills in after the member data loads; waiting for its two children
        // ensures the other fields are bound before they are read.
        Screens.waitFor(() -> ((ViewGroup) membership.findViewById(R.id.addon_pack_list)).getChildCount() == 2, 5000);
        assertEquals(app.getString(R.string.me_standard_member), text(membership, R.id.tv_membership_plan));
        assertEquals(app.getString(R.string.membership_status_active), text(membership, R.id.tv_status_badge));
        // The expected strings are built from the member record fetched here, so the reset date
        // needs no fixed value.
        assertEquals(app.getString(R.string.membership_reset_time, m.memberEndTime), text(membership, R.id.tv_reset_time));
        // The member ID line is formatted from the codeId of the signed-up user.
        assertEquals(app.getString(R.string.membership_id, user.codeId), text(membership, R.id.tv_member_id));
        assertEquals(app.getString(R.string.membership_left_value, 30, 30), text(membership, R.id.tv_left_value));
        assertEquals(app.getString(R.string.membership_ai_value, 20, 20), text(membership, R.id.tv_ai_value));
        assertTrue(text(membership, R.id.tv_addon_value).endsWith("300/300 mins"));
        // No subscription source: nothing to manage.
        assertEquals(View.GONE, membership.findViewById(R.id.item_manage_membership).getVisibility());
    }

    @Test
    public void buyingASubscriptionEndsUnpaidWithoutPlay() throws Exception {
        TestBackend.signUp("buy" + System.nanoTime() + "@example.com", "secret123");
        FragmentActivity main = openMe();
        main.findViewById(R.id.btn_membership_action).performClick();
        Activity buy = Screens.follow(app);
        // The seed's first group is Pro: 9.99 a month, 99.99 a year.
        Screens.waitFor(() -> text(buy, R.id.tv_monthly_price).length() > 0, 5000);
        assertEquals(app.getString(R.string.membership_pro_member), text(buy, R.id.tv_plan_name));
        assertEquals(app.getString(R.string.price_per_month, "$9.99"), text(buy, R.id.tv_monthly_price));
        assertEquals(app.getString(R.string.price_per_year, "$99.99"), text(buy, R.id.tv_annual_price));
        // Twelve months at 9.99 cost 119.88; the yearly 99.99 saves 19.89 of that, about 16.6
        // percent, shown rounded as 17.
        assertEquals(app.getString(R.string.save_percent, 17), text(buy, R.id.tv_save_badge));

        buy.findViewById(R.id.btn_purchase).performClick();
        String failed = app.getString(R.string.query_product_info_failed);
        // The toast may take up to ten seconds. toast() reads the text of the custom toast_text
        // view, not a plain toast message.
        Screens.waitFor(() -> failed.equals(toast()), 10000);
        // The member level read back from the API is still 1, so the unpaid purchase changed
        // nothing on the account.
        assertEquals(1, member().memberLevel);
    }

    @Test
    public void aMemberIsNotSoldAnotherSubscription() throws Exception {
        TestBackend.signUp("again" + System.nanoTime() + "@example.com", "secret123");
        // A memberType 5 code makes this account the Pro member that the Me tab shows next.
        api().useActivationCode(new UseActivationCodeDto(issue("memberType", 5))).blockingGet();
        // The Me tab stores the level it reads; the purchase screen checks that stored level.
        FragmentActivity main = openMe();
        assertEquals(app.getString(R.string.me_pro_member), text(main, R.id.tv_membership_plan));
        main.findViewById(R.id.btn_membership_action).performClick();
        Activity buy = Screens.follow(app);
        // The purchase button changes to the current-plan label only once the stored level has
        // been read, so this wait also marks the point at which the purchase check can refuse.
        Screens.waitFor(() -> app.getString(R.string.current_plan).equals(text(buy, R.id.btn_purchase)), 5000);
        buy.findViewById(R.id.btn_purchase).performClick();
        String already = app.getString(R.string.already_member);
        Screens.waitFor(() -> already.equals(toast()), 5000);
    }

    @Test
    public void buyingAnAddOnPackEndsUnpaidWithoutPlay() throws Exception {
        TestBackend.signUp("pack" + System.nanoTime() + "@example.com", "secret123");
        // Opens the Me tab, then the membership card, then the extra-time button, and returns the
        // add-on screen it leads to.
        FragmentActivity addon = (FragmentActivity) openFromMembership(R.id.btn_get_extra_time);
        RecyclerView packs = addon.findViewById(R.id.rv_addon_packs);
        Screens.waitFor(() -> packs.getChildCount() == 2, 5000);
        assertEquals("300 mins", text(packs.getChildAt(0), R.id.tv_minutes));
        assertEquals("$4.99", text(packs.getChildAt(0), R.id.tv_price));
        // The first pack is preselected. Clicking the second must move the selection, so exactly
        // one background is selected.
        assertTrue(packs.getChildAt(0).findViewById(R.id.cl_bg).isSelected());
        packs.getChildAt(1).performClick();
        Screens.waitFor(() -> packs.getChildAt(1).findViewById(R.id.cl_bg).isSelected(), 2000);
        assertFalse(packs.getChildAt(0).findViewById(R.id.cl_bg).isSelected());

        addon.findViewById(R.id.tv_validity).performClick();
        // The usage rules sheet is found under the tag usage_rules; it is awaited before its
        // button is checked.
        Screens.waitFor(() -> addon.getSupportFragmentManager().findFragmentByTag("usage_rules") != null, 2000);
        assertTrue(((UsageRulesDialog) addon.getSupportFragmentManager().findFragmentByTag("usage_rules"))
                .requireView().findViewById(R.id.btn_got_it).isShown());

        addon.findViewById(R.id.btn_purchase).performClick();
        String failed = app.getString(R.string.query_product_info_failed);
        Screens.waitFor(() -> failed.equals(toast()), 10000);
        // An empty mealList shows the failed purchase added no pack to the account.
        assertTrue(member().mealList.isEmpty());
    }

    @Test
    public void anActivationCodeIsRedeemedOnce() throws Exception {
        TestBackend.signUp("code" + System.nanoTime() + "@example.com", "secret123");
        // The code is issued before the screens open, so it already exists in the seed when it is
        // redeemed.
        String code = issue("memberType", 5);
        FragmentActivity main = openMe();
        main.findViewById(R.id.membership_card).performClick();
        Activity membership = Screens.follow(app);
        // Waiting for the manage row to be GONE confirms the screen has loaded and shows that a
        // Standard member has nothing to manage yet.
        Screens.waitFor(() -> membership.findViewById(R.id.item_manage_membership).getVisibility() == View.GONE, 5000);
        membership.findViewById(R.id.item_activation_code).performClick();
        FragmentActivity redeem = (FragmentActivity) Screens.follow(app);
        ((EditText) redeem.findViewById(R.id.et_code)).setText("  " + code + " ");
        // The code was typed with spaces around it, and redemption must still succeed, so
        // surrounding whitespace makes no difference.
        redeem.findViewById(R.id.btn_redeem).performClick();
        Screens.waitFor(() -> redeem.getSupportFragmentManager().findFragmentByTag("RedeemSuccessDialog") != null, 5000);
        RedeemSuccessDialog done = (RedeemSuccessDialog) redeem.getSupportFragmentManager().findFragmentByTag("RedeemSuccessDialog");
        done.requireView().findViewById(R.id.btn_got_it).performClick();
        // Got it closes the redeem activity as well as its dialog.
        assertTrue(redeem.isFinishing());

        // Back on the membership screen first shown for a Standard member: the new level, its
        // source, and the row to manage it.
        Screens.returnTo(membership);
        Screens.waitFor(() -> app.getString(R.string.me_pro_member).equals(text(membership, R.id.tv_membership_plan)), 5000);
        assertEquals(View.VISIBLE, membership.findViewById(R.id.item_manage_membership).getVisibility());
        assertEquals(app.getString(R.string.membership_source_redeemed),
                text(membership.findViewById(R.id.item_manage_membership), R.id.tv_menu_value));

        // The same code is tried again on a new redeem screen. It must be refused with the inline
        // error, and no success dialog may appear.
        membership.findViewById(R.id.item_activation_code).performClick();
        FragmentActivity again = (FragmentActivity) Screens.follow(app);
        ((EditText) again.findViewById(R.id.et_code)).setText(code);
        again.findViewById(R.id.btn_redeem).performClick();
        Screens.waitFor(() -> again.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE, 5000);
        assertEquals("*This activation code is not valid or has been used", text(again, R.id.tv_error));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("RedeemSuccessDialog"));
    }

    @Test
    public void manageSubscriptionShowsTheRedeemedPlan() throws Exception {
        TestBackend.signUp("manage" + System.nanoTime() + "@example.com", "secret123");
        // A memberType 6 code gives the Unlimited plan that the management screen is checked for.
        api().useActivationCode(new UseActivationCodeDto(issue("memberType", 6))).blockingGet();
        Activity manage = openFromMembership(R.id.item_manage_membership);
        UserMember m = member();
        // The renewal line shows the member's expirationDate string exactly as the API returns it,
        // and that string is used as the wait condition.
        Screens.waitFor(() -> m.expirationDate.equals(text(manage, R.id.tv_renewal_value)), 5000);
        assertEquals(app.getString(R.string.membership_unlimited_member), text(manage, R.id.tv_plan_name));
        assertEquals(app.getString(R.string.membership_status_active), text(manage, R.id.tv_status_badge));
        // For a plan from a code, the billing period line shows the activation-code label instead
        // of a monthly or yearly period.
        assertEquals(app.getString(R.string.manage_subscription_activation_code), text(manage, R.id.tv_billing_period));
        assertEquals(app.getString(R.string.membership_source_redeemed), text(manage, R.id.tv_source_value));

        manage.findViewById(R.id.tv_email).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the address copies it; the first item of the primary clip must hold it.
        assertEquals("service@mail.example", cm.getPrimaryClip().getItemAt(0).getText().toString());
        manage.findViewById(R.id.tv_cancellation).performClick();
        // The cancellation link opens inside the app in WebViewActivity; only the started
        // component's class name is checked.
        assertEquals(WebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyShowsThreeTabsAndPagesTheAiUsage() throws Exception {
        TestBackend.signUp("hist" + System.nanoTime() + "@example.com", "secret123");
        // Eleven AI rewrites (as the template editor asks for them) and one redeemed code.
        for (int i = 0; i < 11; i++) {
            api().aiOptimization(new TermsInfo("## Point " + i)).blockingGet();
        }
        api().useActivationCode(new UseActivationCodeDto(issue("memberType", 5))).blockingGet();
        // Control 0 stops on the membership screen itself, without clicking any further.
        Activity membership = openFromMembership(0);
        ((Toolbar) membership.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_history_record, 0);
        FragmentActivity history = (FragmentActivity) Screens.follow(app);

        // list waits for the page fragment tagged f0, f1 or f2 before reading its recycler view,
        // because each page is added only when its tab is reached.
        RecyclerView transcriptions = list(history, "f0");
        Screens.waitFor(() -> transcriptions.getChildCount() == 1, 5000);
        // Nothing was transcribed, so the list holds a single empty-state row.
        assertEquals("No transcription records yet", ((TextView) transcriptions.getChildAt(0)).getText().toString());

        history.findViewById(R.id.tab_ai).performClick();
        RecyclerView ai = list(history, "f1");
        // The first page is checked through the adapter count, because rows become child views
        // only once they are laid out.
        Screens.waitFor(() -> ai.getAdapter() != null && ai.getAdapter().getItemCount() >= 10, 5000);
        // Scrolling 2000 pixels reaches the end of the first page, and the test then requires all
        // eleven entries to be present.
        ai.scrollBy(0, 2000);
        Screens.waitFor(() -> ai.getAdapter().getItemCount() == 11, 5000);

        history.findViewById(R.id.tab_billing).performClick();
        RecyclerView orders = list(history, "f2");
        // Both conditions are checked, because a single child could be an empty-state row that
        // lacks tv_title.
        Screens.waitFor(() -> orders.getChildCount() == 1 && orders.getChildAt(0).findViewById(R.id.tv_title) != null, 5000);
        assertEquals("Pro monthly", text(orders.getChildAt(0), R.id.tv_title));
        // The order came from an activation code, so its amount shows as zero.
        assertEquals("-$0.00", text(orders.getChildAt(0), R.id.tv_amount));
    }

    @Test
    public void aiLimitSheetLeadsToThePlansAndTheirComparison() throws Exception {
        TestBackend.signUp("limit" + System.nanoTime() + "@example.com", "secret123");
        FragmentActivity main = openMe();
        // A Standard member picking a document to upload meets the AI-limit sheet.
        main.findViewById(R.id.fab_add).performClick();
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("AddContentDialog") != null, 2000);
        Fragment add = main.getSupportFragmentManager().findFragmentByTag("AddContentDialog");
        add.requireView().findViewById(R.id.card_select_file).performClick();
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("AiLimitDialog") != null, 2000);
        AiLimitDialog limit = (AiLimitDialog) main.getSupportFragmentManager().findFragmentByTag("AiLimitDialog");
        // The limit sheet must hold four page indicators.
        assertEquals(4, ((ViewGroup) limit.requireView().findViewById(R.id.indicator_container)).getChildCount());
        limit.requireView().findViewById(R.id.btn_upgrade).performClick();
        FragmentActivity buy = (FragmentActivity) Screens.follow(app);
        Screens.waitFor(() -> text(buy, R.id.tv_monthly_price).length() > 0, 5000);

        // Compare answers once the member is known; a user taps again until it opens.
        Toolbar bar = buy.findViewById(R.id.toolbar);
        // The tap sits inside the condition, so every poll taps again. peekNextStartedActivity
        // leaves the intent queued for follow to take.
        Screens.waitFor(() -> bar.getMenu().performIdentifierAction(R.id.action_compare, 0)
                && shadowOf(app).peekNextStartedActivity() != null, 5000);
        // The compare intent is kept so it can be passed back as the request when the result is
        // delivered to the plans screen.
        Intent compare = shadowOf(app).peekNextStartedActivity();
        Activity diff = Screens.follow(app);
        RecyclerView features = diff.findViewById(R.id.rv_plan_features);
        assertEquals(11, features.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.unlock_unlimited), text(diff, R.id.btn_unlock));
        diff.findViewById(R.id.btn_unlock).performClick();
        // Robolectric does not pass results between activities by itself, so the comparison's
        // result code and data are handed to the plans screen by hand.
        shadowOf(buy).receiveResult(compare, shadowOf(diff).getResultCode(), shadowOf(diff).getResultIntent());
        // Back on the plans: the Unlimited page, billed yearly.
        Screens.waitFor(() -> app.getString(R.string.membership_unlimited_member).equals(text(buy, R.id.tv_plan_name)), 5000);
        assertEquals(app.getString(R.string.auto_renew_annual_note), text(buy, R.id.tv_auto_renew));
    }

    /**
     * Grants device permissions before launch, switches to the Me tab, and returns only once the
     * remaining-usage text is non-empty.
     */
    private FragmentActivity openMe() {
        Screens.grantDevicePermissions(app);
        FragmentActivity main = (FragmentActivity) Screens.start(new Intent(app, MainActivity.class));
        main.findViewById(R.id.nav_me).performClick();
        Screens.waitFor(() -> text(main, R.id.tv_left_usage).length() > 0, 5000);
        return main;
    }

    /** Me tab, membership card, then the given control of the membership screen (0: none). */
    private Activity openFromMembership(int control) {
        openMe().findViewById(R.id.membership_card).performClick();
        Activity membership = Screens.follow(app);
        // A non-empty member ID marks the membership screen as loaded.
        Screens.waitFor(() -> text(membership, R.id.tv_member_id).length() > 0, 5000);
        // 0 is never a valid view ID, so it safely means stop on the membership screen.
        if (control == 0) {
            return membership;
        }
        membership.findViewById(control).performClick();
        // Returns whatever activity the clicked control started.
        return Screens.follow(app);
    }

    /**
     * Looks a history page up by its fragment tag and returns the list inside it; the lookup would
     * fail if the tag never appeared.
     */
    private static RecyclerView list(FragmentActivity history, String page) {
        Screens.waitFor(() -> history.getSupportFragmentManager().findFragmentByTag(page) != null, 2000);
        return history.getSupportFragmentManager().findFragmentByTag(page).requireView().findViewById(R.id.recycler_view);
    }

    /** Issues a code in the stand-in's seed, as an operator does; e.g. memberType 5 or addOnId 11. */
    private static synchronized String issue(String field, int value) throws Exception {
        String code = "CODE-" + System.nanoTime();
        Path seed = Path.of(System.getProperty("backend.seed"));
        JsonObject s = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        JsonObject c = new JsonObject();
        c.addProperty("code", code);
        c.addProperty(field, value);
        c.addProperty("days", 30);
        // The code is appended to the activationCodes array and the whole seed is written back,
        // keeping every earlier entry.
        s.getAsJsonArray("activationCodes").add(c);
        Files.writeString(seed, s.toString());
        return code;
    }

    private static ApiService api() {
        return App.getInstance().getRestAPI().apiService();
    }

    private static UserMember member() {
        // Fetches the member record from the API each time, blocking until the reply arrives, so
        // callers always see the current account.
        return api().getUserMember().blockingGet().data;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Returns null if no toast has been shown yet; otherwise it returns the text of the latest
        // toast's toast_text view, which waits compare with equals.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
