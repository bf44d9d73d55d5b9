/*
 * Robolectric tests that sign up a fresh account on the test backend, open the preference screen
 * from the Me tab of MainActivity, change each setting through the UI, and check the result both
 * through ApiService and on a screen opened again. Screens are entered with open(), which keeps
 * the launched intent in the shared field launched, and left with returnTo(), which hands the
 * finished child's result back to its parent with that intent. So every returnTo must follow the
 * open (or the manual capture of launched) for the same child. Rows and cards are found by exact
 * text in RecyclerViews, and asynchronous work is polled with Screens.waitFor. After each test the
 * data store is cleared.
 */
package com.obreren.ai.app.ui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.TestBackend;
import com.obreren.ai.app.data.entity.Preference;
import com.obreren.ai.app.data.entity.SaveCustomTemplateDto;
import com.obreren.ai.app.data.network.ApiService;
import com.obreren.ai.app.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Preference jobs from the Me tab, each change checked at the backend stand-in and on screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class PreferenceJobsTest {

    /**
     * The Robolectric application, used for string resources and, through shadowOf(app), for
     * reading which activities were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openPreferences and kept so a test can open the preference screen a second time from
     * the same main screen.
     */
    private FragmentActivity main;
    /** The intent of the screen opened last, to hand its result back as Android does. */
    private Intent launched;

    /** The settings store outlives a test; no one stays signed in after it. */
    @After
    public void signOut() {
        // blockingGet waits until the clear has finished, so the next test starts with no stored
        // user or settings.
        App.getInstance().getDataStoreManager().clearAll().blockingGet();
    }

    @Test
    public void defaultPreferencesAreSavedAndShownAgain() throws Exception {
        // System.nanoTime makes the address unique on each run, so the sign-up never meets an
        // account that already exists.
        TestBackend.signUp("pref" + System.nanoTime() + "@example.com", "secret123");
        FragmentActivity pref = openPreferences();
        // The stand-in's defaults, named from its dictionaries and templates.
        assertEquals("English (US)", text(pref, R.id.tv_input_language_value));
        assertEquals("Chinese", text(pref, R.id.tv_translation_language_value));
        assertEquals(app.getString(R.string.preference_follow_transcription), text(pref, R.id.tv_summary_language_value));
        assertEquals("General summary", text(pref, R.id.tv_summary_template_value));
        assertEquals(app.getString(R.string.preference_option_auto), text(pref, R.id.tv_ai_model_value));

        // Uses a real touch rather than performClick, so the switch takes the tap as a user's
        // finger would; the later assertFalse expects a single tap to leave it off.
        tap(pref, pref.findViewById(R.id.switch_speaker_label));
        // The row, not the switch itself, is tapped here.
        tap(pref, pref.findViewById(R.id.tv_auto_summary_title));
        // The row's click shows the picker sheet, and pick() then finds that sheet by its fragment
        // tag.
        pref.findViewById(R.id.row_input_language).performClick();
        pick(pref, "InputLanguagePicker", "Japanese");
        pref.findViewById(R.id.row_translation_language).performClick();
        pick(pref, "TranslationLanguagePicker", "German");
        pref.findViewById(R.id.row_summary_language).performClick();
        pick(pref, "SummaryLanguagePicker", "Spanish");
        // Polls the backend until the last change, Spanish stored as "es", has arrived; the other
        // fields are then read from one later fetch.
        Screens.waitFor(() -> "es".equals(stored().summaryLanguage), 5000);
        Preference p = stored();
        assertFalse(p.speakerLabel);
        assertFalse(p.autoSummary);
        assertEquals("ja-JP", p.inputLanguage);
        assertEquals("de", p.translationLanguage);

        // Opens from main rather than reusing pref, so a new preference screen loads its values
        // from the backend again.
        FragmentActivity again = (FragmentActivity) open(main, R.id.item_preference);
        Screens.waitFor(() -> "Japanese".equals(text(again, R.id.tv_input_language_value)), 5000);
        assertEquals("German", text(again, R.id.tv_translation_language_value));
        assertEquals("Spanish", text(again, R.id.tv_summary_language_value));
        assertFalse(((Checkable) again.findViewById(R.id.switch_speaker_label)).isChecked());
        assertFalse(((Checkable) again.findViewById(R.id.switch_auto_summary)).isChecked());
    }

    @Test
    public void aiModelIsSavedOnTapAndReturned() throws Exception {
        TestBackend.signUp("model" + System.nanoTime() + "@example.com", "secret123");
        FragmentActivity pref = openPreferences();
        // open() taps the row and builds the model list screen that the tap started.
        FragmentActivity models = (FragmentActivity) open(pref, R.id.row_ai_model);
        RecyclerView list = models.findViewById(R.id.rv_models);
        // Three model rows are expected once the list has loaded.
        Screens.waitFor(() -> list.getChildCount() == 3, 5000);
        // On a new account, Auto carries the check mark.
        assertEquals(View.VISIBLE, row(list, "Auto").findViewById(R.id.iv_check).getVisibility());
        row(list, "Advanced model").performClick();
        // A tap alone saves the choice with no confirm step; "Advanced model" is stored as the
        // code "advanced".
        Screens.waitFor(() -> "advanced".equals(stored().model), 5000);
        assertEquals(View.VISIBLE, row(list, "Advanced model").findViewById(R.id.iv_check).getVisibility());

        // The back press finishes the model screen, and returnTo passes its result to pref, which
        // then shows the chosen name.
        models.getOnBackPressedDispatcher().onBackPressed();
        returnTo(pref, models);
        assertEquals("Advanced model", text(pref, R.id.tv_ai_model_value));
    }

    @Test
    public void summaryTemplateIsChosenFromItsRenderedDetail() throws Exception {
        TestBackend.signUp("tmpl" + System.nanoTime() + "@example.com", "secret123");
        FragmentActivity pref = openPreferences();
        FragmentActivity templates = (FragmentActivity) open(pref, R.id.row_summary_template);
        // card() searches every template group, so the test does not depend on which group holds
        // this template.
        View meeting = card(templates, "Meeting minutes");
        meeting.findViewById(R.id.iv_expand).performClick();
        TemplateDetailDialog detail = (TemplateDetailDialog) dialog(templates, "TemplateDetailDialog");
        View page = detail.requireView();
        WebView markdown = page.findViewById(R.id.tv_content);
        // The detail renders its markdown as HTML through loadDataWithBaseURL, so the test waits
        // until that call has been made and then checks the HTML.
        Screens.waitFor(() -> shadowOf(markdown).getLastLoadDataWithBaseURL() != null, 5000);
        assertTrue(shadowOf(markdown).getLastLoadDataWithBaseURL().data.contains("<h2>Agenda</h2>"));
        // Only custom templates can be edited.
        page.findViewById(R.id.btn_edit).performClick();
        // toast() reads the text view inside the app's custom toast layout.
        assertEquals(app.getString(R.string.template_detail_not_custom_error), toast());
        page.findViewById(R.id.btn_confirm).performClick();

        // The screen's own confirm finishes the template list with the chosen template as its
        // result.
        templates.findViewById(R.id.btn_confirm).performClick();
        returnTo(pref, templates);
        assertEquals("Meeting minutes", text(pref, R.id.tv_summary_template_value));
        // The choice is stored at the backend under the code "meeting".
        Screens.waitFor(() -> "meeting".equals(stored().summaryTemplate), 5000);
    }

    @Test
    public void customTemplateIsCreatedRewrittenEditedAndDeleted() throws Exception {
        TestBackend.signUp("custom" + System.nanoTime() + "@example.com", "secret123");
        FragmentActivity pref = openPreferences();
        FragmentActivity templates = (FragmentActivity) open(pref, R.id.row_summary_template);
        card(templates, "+ New template").performClick();
        // The create card starts its screen directly, not through open(), so launched is captured
        // here for the returnTo that follows.
        launched = shadowOf(app).peekNextStartedActivity();
        Activity edit = Screens.follow(app);
        EditText name = edit.findViewById(R.id.et_name);
        EditText content = edit.findViewById(R.id.et_content);
        name.setText("Standup");
        content.setText("yesterday\ntoday\nblockers");
        edit.findViewById(R.id.btn_ai_optimize).performClick();
        // AI optimize replaces the text asynchronously; the test waits until the content no longer
        // starts with the original first word.
        Screens.waitFor(() -> !content.getText().toString().startsWith("yesterday"), 5000);
        String rewritten = content.getText().toString();
        edit.findViewById(R.id.btn_save).performClick();
        // A successful save finishes the editor.
        Screens.waitFor(edit::isFinishing, 5000);
        returnTo(templates, edit);

        // The new template is listed among "My templates" and selected.
        View mine = card(templates, "Standup");
        // Looks the new template up through the backend's template dictionary and fetches its
        // detail as a raw map.
        Map<?, ?> saved = customTemplate("Standup");
        // The backend holds the rewritten text with its surrounding whitespace trimmed.
        assertEquals(rewritten.trim(), saved.get("content"));
        mine.findViewById(R.id.iv_expand).performClick();
        TemplateDetailDialog detail = (TemplateDetailDialog) dialog(templates, "TemplateDetailDialog");
        detail.requireView().findViewById(R.id.btn_edit).performClick();
        // The edit button starts another editor; launched is overwritten, and this editor's result
        // is not handed back.
        launched = shadowOf(app).peekNextStartedActivity();
        Activity change = Screens.follow(app);
        EditText changeName = change.findViewById(R.id.et_name);
        // The editor loads the existing name asynchronously, so the field is empty until the fetch
        // returns.
        Screens.waitFor(() -> "Standup".equals(changeName.getText().toString()), 5000);
        changeName.setText("Daily standup");
        change.findViewById(R.id.btn_save).performClick();
        Screens.waitFor(change::isFinishing, 5000);
        // The id is read from an untyped map, so it is cast to Number and turned into a long.
        Number id = (Number) saved.get("id");
        assertEquals("Daily standup", api().getCustomTemplateDetail(id.longValue()).blockingGet().data.get("name"));

        // Opens the editor for this id directly from its intent, without going through the
        // template list.
        FragmentActivity delete = (FragmentActivity) Screens.start(CustomTemplateEditActivity.createIntentForEdit(app, id.longValue()));
        delete.findViewById(R.id.btn_delete).performClick();
        dialog(delete, "DeleteCustomTemplateDialog").requireView().findViewById(R.id.btn_positive).performClick();
        Screens.waitFor(delete::isFinishing, 5000);
        // Once deleted, the detail request no longer succeeds.
        assertFalse(api().getCustomTemplateDetail(id.longValue()).blockingGet().isSuccess());
    }

    @Test
    public void customTemplatesKeepTheirLimits() throws Exception {
        TestBackend.signUp("limits" + System.nanoTime() + "@example.com", "secret123");
        FragmentActivity edit = (FragmentActivity) Screens.start(CustomTemplateEditActivity.createIntentForCreate(app));
        EditText name = edit.findViewById(R.id.et_name);
        EditText content = edit.findViewById(R.id.et_content);
        // 81 characters are typed and only 80 are kept, so the name field's limit is 80.
        name.setText("n".repeat(81));
        assertEquals(80, name.length());
        content.setText("c".repeat(3001));
        assertEquals(3000, content.length());
        // Name without content is not sent.
        name.setText("Only a name");
        // Content of spaces only counts as empty when saving.
        content.setText("   ");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.custom_template_content_required), toast());
        // The refused save leaves the editor open.
        assertFalse(edit.isFinishing());

        // With 20 of one's own, the create card refuses.
        for (int i = 0; i < 20; i++) {
            // The 20 templates are created straight through the API, which is faster than the UI.
            api().saveCustomTemplate(new SaveCustomTemplateDto(null, "T" + i, "## Part " + i)).blockingGet();
        }
        // null is passed as the template selected on entry.
        FragmentActivity templates = (FragmentActivity) Screens.start(SummaryTemplateActivity.createIntent(app, null));
        Screens.waitFor(() -> {
            View group = ((RecyclerView) templates.findViewById(R.id.rv_groups)).getChildAt(0);
            // 21 items in the first group: the 20 custom templates plus the create card.
            return group != null && ((RecyclerView) group.findViewById(R.id.rv_group_templates)).getAdapter().getItemCount() == 21;
        }, 5000);
        card(templates, "+ New template").performClick();
        assertEquals(app.getString(R.string.custom_template_limit_error), toast());
        // Reading the next started activity as null shows that the refused card opened nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void industryLabelIsPickedInTwoStepsAndPrefilled() throws Exception {
        TestBackend.signUp("industry" + System.nanoTime() + "@example.com", "secret123");
        FragmentActivity pref = openPreferences();
        Activity industry = open(pref, R.id.row_industry);
        RecyclerView options = industry.findViewById(R.id.rv_options);
        // The first level's options load asynchronously.
        Screens.waitFor(() -> row(options, "Finance") != null, 5000);
        View next = industry.findViewById(R.id.btn_primary);
        // Next stays disabled until an option at the current level is picked.
        assertFalse(next.isEnabled());
        row(options, "Finance").performClick();
        Screens.waitFor(next::isEnabled, 2000);
        next.performClick();
        Screens.waitFor(() -> row(options, "Banking") != null, 2000);
        row(options, "Banking").performClick();
        Screens.waitFor(next::isEnabled, 2000);
        next.performClick();
        Screens.waitFor(industry::isFinishing, 5000);
        // The two levels are stored joined with "~~" and shown on the preference screen on two
        // lines.
        assertEquals("Finance~~Banking", stored().label);
        returnTo(pref, industry);
        assertEquals("Finance\nBanking", text(pref, R.id.tv_industry_value));

        Activity again = open(pref, R.id.row_industry);
        RecyclerView prefilled = again.findViewById(R.id.rv_options);
        Screens.waitFor(() -> row(prefilled, "Finance") != null, 5000);
        // Opening the screen again preselects the stored first level and enables the button at
        // once.
        assertEquals(View.VISIBLE, row(prefilled, "Finance").findViewById(R.id.iv_selected).getVisibility());
        assertTrue(again.findViewById(R.id.btn_primary).isEnabled());
    }

    @Test
    public void customTermsAreSavedTrimmedAndShownAgain() throws Exception {
        TestBackend.signUp("terms" + System.nanoTime() + "@example.com", "secret123");
        FragmentActivity pref = openPreferences();
        Activity terms = open(pref, R.id.row_custom_terms);
        RecyclerView rows = terms.findViewById(R.id.rv_terms);
        // Two children on a new account: one empty term field plus the row that adds a term.
        Screens.waitFor(() -> rows.getChildCount() == 2, 5000);
        term(rows, 0).setText("Acme");
        // The add row is always the last child; tapping it appends an empty term above it.
        rows.getChildAt(1).performClick();
        Screens.waitFor(() -> rows.getChildCount() == 3, 2000);
        // Two spaces plus 45 letters is 47 characters, cut to 40 by the field's limit: the two
        // spaces and 38 letters.
        term(rows, 1).setText("  " + "z".repeat(45));
        assertEquals(40, term(rows, 1).length());
        // A third, empty term is added; it is not counted on the save button and is not sent.
        rows.getChildAt(2).performClick();
        Screens.waitFor(() -> rows.getChildCount() == 4, 2000);
        // The button's label counts filled terms against the limit: 2 of 100.
        assertEquals(app.getString(R.string.custom_terms_save_format, 2, 100), text(terms, R.id.btn_save));
        terms.findViewById(R.id.btn_save).performClick();
        Screens.waitFor(terms::isFinishing, 5000);
        // Terms are sent as a JSON array, each one trimmed and the empty one dropped: the
        // 40-character field becomes 38 letters.
        String expected = "[\"Acme\",\"" + "z".repeat(38) + "\"]";
        assertEquals(expected, api().getCustomTerms().blockingGet().data.content);

        Activity again = open(pref, R.id.row_custom_terms);
        RecyclerView shown = again.findViewById(R.id.rv_terms);
        // Three children on reopening: the two saved terms plus the add row.
        Screens.waitFor(() -> shown.getChildCount() == 3, 5000);
        assertEquals("Acme", term(shown, 0).getText().toString());
    }

    @Test
    public void customTermsStopAtOneHundred() throws Exception {
        TestBackend.signUp("terms" + System.nanoTime() + "@example.com", "secret123");
        FragmentActivity terms = (FragmentActivity) open(openPreferences(), R.id.row_custom_terms);
        // The activity's own ViewModel is used to pass the limit quickly, without more than a
        // hundred taps.
        CustomTermsViewModel model = new ViewModelProvider(terms).get(CustomTermsViewModel.class);
        Screens.waitFor(() -> ((RecyclerView) terms.findViewById(R.id.rv_terms)).getChildCount() == 2, 5000);
        // Runs MAX_TERMS + 1 times on top of the term already present, so the list would exceed
        // the limit without its check.
        for (int i = 0; i <= CustomTermsViewModel.MAX_TERMS; i++) {
            model.addEmptyTerm();
        }
        assertEquals(100, model.terms.getValue().size());
        assertEquals(app.getString(R.string.custom_terms_limit_error, 100), toast());
    }

    private FragmentActivity openPreferences() {
        // Permissions are granted before MainActivity starts, so no permission request blocks the
        // flow.
        Screens.grantDevicePermissions(app);
        main = (FragmentActivity) Screens.start(new Intent(app, MainActivity.class));
        main.findViewById(R.id.nav_me).performClick();
        FragmentActivity pref = (FragmentActivity) open(main, R.id.item_preference);
        // A filled input language value shows that the preference has loaded from the backend.
        Screens.waitFor(() -> text(pref, R.id.tv_input_language_value).length() > 0, 5000);
        return pref;
    }

    /** Taps a control that opens another screen and builds that screen. */
    private Activity open(Activity from, int control) {
        from.findViewById(control).performClick();
        // peek leaves the intent queued for Screens.follow to build, while a copy is kept in
        // launched for returnTo.
        launched = shadowOf(app).peekNextStartedActivity();
        return Screens.follow(app);
    }

    /** Hands a finished screen's result to the one that launched it, as Android does. */
    private void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // receiveResult delivers the child's result code and data as an activity result; idling
        // the main looper then runs what the parent posts in response.
        shadowOf(parent).receiveResult(launched, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap on the view's centre, delivered through the window. */
    private static void tap(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The view's centre in window coordinates, the coordinate space of the decor view that
        // receives the events.
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        // A DOWN and an UP at the same point 50 ms apart form a click for the view under that
        // point.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In a picker sheet: types the name into the filter, checks the row and confirms. */
    private static void pick(FragmentActivity a, String tag, String value) {
        // The filter field narrows the sheet's list to rows matching the typed name.
        View sheet = dialog(a, tag).requireView();
        ((EditText) sheet.findViewById(R.id.filter_edit)).setText(value);
        RecyclerView list = sheet.findViewById(R.id.country_rv);
        // Filtering is asynchronous, so the row is polled for before it is tapped.
        Screens.waitFor(() -> row(list, value) != null, 2000);
        row(list, value).performClick();
        sheet.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment dialog(FragmentActivity a, String tag) {
        // Waits for both the fragment and its view, since callers use requireView, which throws
        // while the view is not yet created.
        Screens.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null, 5000);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The card (in any template group) showing the given name. */
    private static View card(Activity templates, String name) {
        RecyclerView groups = templates.findViewById(R.id.rv_groups);
        // A one-element array lets the polling lambda hand its result out.
        View[] found = new View[1];
        Screens.waitFor(() -> {
            // Stops at the first group holding the card; each poll scans only the group rows
            // currently attached to the outer list.
            for (int g = 0; g < groups.getChildCount() && found[0] == null; g++) {
                found[0] = row(groups.getChildAt(g).findViewById(R.id.rv_group_templates), name);
            }
            return found[0] != null;
        }, 5000);
        return found[0];
    }

    private static Map<?, ?> customTemplate(String name) {
        // Takes the first custom entry whose name matches and fetches its detail; orElseThrow
        // fails the test when none matches.
        return api().getSummaryTemplateDict().blockingGet().data.stream()
                .filter(d -> Boolean.TRUE.equals(d.isCustom) && name.equals(d.dictValue))
                .map(d -> api().getCustomTemplateDetail(d.id).blockingGet().data)
                .findFirst().orElseThrow();
    }

    /** The list row holding a text view with exactly this text, or null. */
    private static View row(RecyclerView list, String text) {
        // Only the attached children are searched, so a row scrolled out of the list is reported
        // as null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        // Depth-first search through the row's view tree for a TextView whose whole text equals
        // the given text.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static EditText term(RecyclerView rows, int i) {
        return rows.getChildAt(i).findViewById(R.id.et_term);
    }

    private static ApiService api() {
        return App.getInstance().getRestAPI().apiService();
    }

    private static Preference stored() {
        // Each call makes a new blocking fetch, so polling lambdas see the backend's latest state.
        return api().getPreference().blockingGet().data;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Returns null when no toast has been shown; otherwise reads the text view in the app's
        // custom toast layout.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
