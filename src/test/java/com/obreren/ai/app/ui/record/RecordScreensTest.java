/*
 * Checks that a stored record's detail screen and the sheets and screens reached from it open with
 * the views their code looks up, under Robolectric. The test signs in, starts the main screen and
 * adds an image mark to the first record before opening it. It then selects each detail tab, opens
 * each export sheet, switches the generate settings sheet to its model page, and deletes the image
 * from its preview screen. The private dialog helper waits until a tagged fragment both exists and
 * has a view.
 */
package com.obreren.ai.app.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Recordings;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.entity.RecordMarkSubmitDto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The record screens open from the calls the app makes, with the views their bindings need: the
 * detail with all six pages, each export sheet, the settings sheet's model page, the image preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class RecordScreensTest {

    /**
     * Used to resolve the expected sheet titles and passed to the helper that waits for the next
     * started screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // JUnit runs this after every test, including one that fails partway.
        Recordings.shutdown();
    }

    @Test
    public void recordScreensOpenWithTheirViews() throws Exception {
        Recordings.signInWithDevice();
        FragmentActivity main = Recordings.startMain(2);
        Record rec = Recordings.records().get(0);
        // The mark is stored before the detail opens, so the marks tab later shows exactly one
        // row, which its wait for a child count of 1 relies on.
        RecordMarkSubmitDto image = new RecordMarkSubmitDto();
        image.sessionId = rec.sessionId;
        image.type = 2;
        image.content = "http://127.0.0.1:9/p.jpg";
        image.timeSpan = "00:00:01";
        // blockingGet waits for the call to finish before the record row is clicked.
        App.getInstance().getRestAPI().apiService().submitFileLabel(image).blockingGet();

        Recordings.row(main.findViewById(R.id.rv_knowledge), rec.title).performClick();
        // The cast throws if the next screen is not the record detail.
        RecordDetailActivity detail = (RecordDetailActivity) Screens.waitForNext(app, 20000);
        TabLayout tabs = detail.findViewById(R.id.tab_layout);
        Screens.waitFor(() -> tabs.getTabCount() == 6, 5000);
        // Each tab's fragment is found by the tag "f" plus the id at the same index; for example,
        // tab 2 has id 99 and tag "f99", which the marks lookup below reuses.
        long[] pages = {0, 1, 99, 2, 3, 4};
        for (int i = 0; i < pages.length; i++) {
            tabs.getTabAt(i).select();
            String tag = "f" + pages[i];
            // Both checks are needed because a fragment can be added before its view is created.
            Screens.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag(tag) != null
                    && detail.getSupportFragmentManager().findFragmentByTag(tag).getView() != null, 3000);
        }
        assertNotNull(detail.getSupportFragmentManager().findFragmentById(R.id.audio_player_fragment).getView());

        // Each row holds the export row id, the expected sheet title and the expected number of
        // option views.
        int[][] exports = {
                {R.id.row_export_transcription, R.string.share_export_transcription, 3},
                {R.id.row_export_summary, R.string.share_export_summary, 3},
                {R.id.row_export_audio, R.string.share_export_audio, 2},
                {R.id.row_export_mind_map, R.string.share_export_mind_map, 2},
                {R.id.row_export_translation, R.string.share_export_translation, 3}};
        for (int[] export : exports) {
            detail.findViewById(R.id.action_share).performClick();
            // The share sheet is reopened on each pass, and the export row is clicked inside it.
            dialog(detail.getSupportFragmentManager(), "SharePrimaryDialog").requireView().findViewById(export[0]).performClick();
            Screens.waitFor(() -> true, 100);
            // Filtering on a non-null view picks the secondary sheet that is showing; if none is
            // found, orElseThrow fails the test.
            DialogFragment sheet = (DialogFragment) detail.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof ShareSecondaryDialog && f.getView() != null).findFirst().orElseThrow();
            assertEquals(app.getString(export[1]), ((TextView) sheet.requireView().findViewById(R.id.tv_title)).getText().toString());
            assertEquals(export[2], ((ViewGroup) sheet.requireView().findViewById(R.id.container_options)).getChildCount());
            sheet.dismiss();
            Screens.waitFor(() -> true, 100);
        }

        tabs.getTabAt(0).select();
        Screens.waitFor(() -> true, 100);
        detail.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.btn_transcribe).performClick();
        DialogFragment settings = dialog(detail.getSupportFragmentManager(), "GenerateSettingsDialog");
        // The model row is clicked only after the speaker label switch becomes enabled.
        Screens.waitFor(() -> settings.requireView().findViewById(R.id.switch_speaker_label).isEnabled(), 5000);
        settings.requireView().findViewById(R.id.row_ai_model).performClick();
        // Child 1 of the flipper is the model list page shown after the click.
        assertEquals(1, ((ViewFlipper) settings.requireView().findViewById(R.id.view_flipper)).getDisplayedChild());
        RecyclerView models = settings.requireView().findViewById(R.id.rv_models);
        // The models the dictionary offers.
        Screens.waitFor(() -> models.getChildCount() > 2, 2000);
        // Names are joined with ';' so each searched name must end at a separator, and the
        // assertion message lists every name that was found.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < models.getChildCount(); i++) {
            names.append(((TextView) models.getChildAt(i).findViewById(R.id.tv_model_name)).getText()).append(';');
        }
        assertTrue(names.toString(), names.indexOf("Standard model;") >= 0 && names.indexOf("Advanced model;") >= 0);
        settings.dismiss();

        tabs.getTabAt(2).select();
        RecyclerView marks = detail.getSupportFragmentManager().findFragmentByTag("f99").requireView().findViewById(R.id.rv_marks);
        Screens.waitFor(() -> marks.getChildCount() == 1, 3000);
        marks.getChildAt(0).findViewById(R.id.iv_preview).performClick();
        // The preview intent is taken from the recorded start-for-result and launched directly.
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity preview = Screens.start(intent);
        preview.findViewById(R.id.btn_delete).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The default of false makes the check fail when the deleted flag is missing.
        assertTrue(shadowOf(preview).getResultIntent().getBooleanExtra(ImagePreviewActivity.RESULT_DELETED, false));
    }

    private static DialogFragment dialog(FragmentManager fm, String tag) {
        // The same two checks are used for the tab fragments above, with a 3000 ms limit.
        Screens.waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null, 3000);
        return (DialogFragment) fm.findFragmentByTag(tag);
    }
}
