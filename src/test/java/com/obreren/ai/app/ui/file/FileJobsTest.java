/*
 * Drives the file screens end to end under Robolectric. Each test signs in and seeds recordings,
 * documents or notes, then opens the main screen and reaches the management, trash or search
 * screen from the files tab. Rows are picked by their visible title, and each click toggles a
 * row's selection. The private helpers long-press into management, rename through the dialog, find
 * history chips and look up a file's cloud title. Results are checked on screen, in the app
 * database read through off(...), and against the backend API, with Screens.waitFor because lists
 * and toasts update asynchronously.
 */
package com.obreren.ai.app.ui.file;

import static com.obreren.ai.app.ui.main.FilesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.entity.CloudRecord;
import com.obreren.ai.app.util.AudioUtils;
import com.obreren.ai.app.util.DateUtils;
import com.obreren.ai.app.util.LocaleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Set;

/** Jobs of the file screens (management, trash, search), reached from the files tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class FileJobsTest {

    /**
     * Every database check reads the app instance's database, so it sees the rows the screens
     * themselves write.
     */
    private static AppDatabase db() {
        return App.getInstance().getDatabase();
    }

    /** Long-presses a file on the all tab, which opens the management screen. */
    private static FragmentActivity manage(FragmentActivity main, String title) {
        // Tab 0 is the all tab; the wait keeps the long press from landing before the seeded file
        // is listed.
        RecyclerView all = tab(main, 0);
        Screens.waitFor(() -> titles(all).contains(title), 5000);
        row(all, title).performLongClick();
        // Returns the activity the long press started, cast so tests can reach its support
        // fragment manager and dialogs.
        return (FragmentActivity) Screens.follow(RuntimeEnvironment.getApplication());
    }

    /**
     * Expects a selection that has enabled the rename button; it saves without waiting, so callers
     * wait for the list or the toast that follows.
     */
    private static void rename(FragmentActivity screen, String name) {
        screen.findViewById(R.id.btn_rename).performClick();
        View d = dialog(screen, "FileRenameDialog").requireView();
        ((EditText) d.findViewById(R.id.et_file_name)).setText(name);
        d.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void renameFiles() throws Exception {
        signIn();
        // Only Draft is uploaded, so only its cloud title is checked after the rename.
        Record draft = uploaded(recording("Draft", System.currentTimeMillis() - 60_000, null));
        Record other = recording("Other", System.currentTimeMillis() - 120_000, null);
        String doc = document("Notes.txt", "Some notes about the recorder.");
        FragmentActivity screen = manage(openMain(), "Draft");
        RecyclerView files = screen.findViewById(R.id.rv_files);
        // Three rows: the two recordings and the document; the rename button stays off until a row
        // is selected.
        Screens.waitFor(() -> titles(files).size() == 3, 5000);
        assertFalse(screen.findViewById(R.id.btn_rename).isEnabled());

        // A plain click selects the row, and the rename dialog then opens prefilled with the
        // current title.
        row(files, "Draft").performClick();
        assertTrue(screen.findViewById(R.id.btn_rename).isEnabled());
        screen.findViewById(R.id.btn_rename).performClick();
        View d = dialog(screen, "FileRenameDialog").requireView();
        assertEquals("Draft", ((EditText) d.findViewById(R.id.et_file_name)).getText().toString());
        ((EditText) d.findViewById(R.id.et_file_name)).setText("   ");
        // A blank name is refused: the dialog is still found under its tag afterwards.
        d.findViewById(R.id.btn_save).performClick();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("FileRenameDialog"));
        ((EditText) d.findViewById(R.id.et_file_name)).setText(" Final ");
        // Surrounding spaces are trimmed, so " Final " is stored as Final both in the database row
        // and as the cloud copy's title.
        d.findViewById(R.id.btn_save).performClick();
        Screens.waitFor(() -> titles(files).contains("Final"), 5000);
        assertEquals("Final", off(() -> db().recordDao().getRecordsByIds(List.of(draft.id)).get(0)).title);
        assertEquals("Final", cloudName(draft.cloudId));

        // A title another recording has is refused.
        row(files, "Final").performClick();
        // Final was clicked just before to deselect it, leaving Other as the only selection;
        // renaming it to the taken title shows a toast and leaves its stored title unchanged.
        row(files, "Other").performClick();
        rename(screen, "Final");
        Screens.waitFor(() -> screen.getString(R.string.title_already_exists).equals(toast()), 5000);
        assertEquals("Other", off(() -> db().recordDao().getRecordsByIds(List.of(other.id)).get(0)).title);

        // Other is deselected and the document, listed as Notes without its .txt ending, is
        // selected; its new title is then read back from the server's document detail.
        row(files, "Other").performClick();
        row(files, "Notes").performClick();
        rename(screen, "Handbook");
        Screens.waitFor(() -> titles(files).contains("Handbook"), 5000);
        assertEquals("Handbook", api().getDocDetail(doc).blockingGet().data.title);
    }

    @Test
    public void mergeRecordings() throws Exception {
        signIn();
        long now = System.currentTimeMillis();
        // Part one and Part two are the pair to merge; Long is built separately so its duration
        // can be set before insert.
        recording("Part one", now - 120_000, null);
        recording("Part two", now - 60_000, null);
        Record longOne = newRecording("Long", now - 180_000);
        // 17,999 is one short of 18,000, five hours in seconds, so adding another recording to
        // Long crosses the limit that the end of the test checks.
        longOne.duration = 17_999;
        insert(longOne);
        document("Readme.txt", "Read me first.");
        FragmentActivity screen = manage(openMain(), "Part one");
        RecyclerView files = screen.findViewById(R.id.rv_files);
        // Four rows: three recordings and the document.
        Screens.waitFor(() -> titles(files).size() == 4, 5000);
        View merge = screen.findViewById(R.id.btn_merge);

        // One recording keeps merge off and two turn it on. Adding Readme turns it off again, so
        // Readme is deselected before merging.
        row(files, "Part one").performClick();
        assertFalse(merge.isEnabled());
        row(files, "Part two").performClick();
        assertTrue(merge.isEnabled());
        row(files, "Readme").performClick();
        assertFalse(merge.isEnabled());
        row(files, "Readme").performClick();
        merge.performClick();
        // The merged recording appears as a fifth row while both parts stay listed; the longer 20
        // s wait allows for the merge work.
        Screens.waitFor(() -> titles(files).size() == 5, 20000);
        assertEquals(screen.getString(R.string.merged_successfully), toast());
        // The merged row is found by its file name prefix. Its stored duration is 4, its audio
        // file measures 4.0 s within 0.2 s, and its title starts with the device detail string.
        Record merged = off(() -> db().recordDao().getAllAsync().blockingFirst()).stream()
                .filter(r -> r.fileName.startsWith("merged_")).findFirst().get();
        assertEquals(4, (int) merged.duration);
        assertTrue(merged.title.startsWith(screen.getString(R.string.device_detail_normal)));
        assertEquals(4.0, AudioUtils.getAudioDuration(new File(App.getInstance().getRecordDir(), merged.fileName)
                .getAbsolutePath()), 0.2);

        // Over five hours together is refused.
        row(files, "Part one").performClick();
        // With Part one and Long selected, the combined length is over five hours: a toast refuses
        // the merge and the list keeps its five rows.
        row(files, "Long").performClick();
        merge.performClick();
        Screens.waitFor(() -> screen.getString(R.string.merge_duration_limit_exceeded).equals(toast()), 5000);
        assertEquals(5, titles(files).size());
    }

    @Test
    public void trashRestoreAndDeleteForGood() throws Exception {
        signIn();
        long now = System.currentTimeMillis();
        // Memo is uploaded so that deleting it for good can be checked against the cloud list;
        // Scratch is not.
        Record memo = uploaded(recording("Memo", now - 60_000, null));
        Record scratch = recording("Scratch", now - 120_000, null);
        String old = document("Old.txt", "An old document.");
        note("Todo", "Buy batteries");
        FragmentActivity main = openMain();
        FragmentActivity screen = manage(main, "Memo");
        RecyclerView files = screen.findViewById(R.id.rv_files);
        Screens.waitFor(() -> titles(files).size() == 4, 5000);
        // All four items, two recordings, a document and a note, are selected and moved to the
        // trash once the confirmation dialog is accepted.
        for (String t : List.of("Memo", "Scratch", "Old", "Todo")) row(files, t).performClick();
        screen.findViewById(R.id.btn_delete).performClick();
        confirm(screen, "ActionConfirmationDialog");
        Screens.waitFor(() -> titles(files).isEmpty(), 5000);
        assertEquals(screen.getString(R.string.files_moved_to_trash), toast());
        // Moving to the trash marks items rather than removing them: the record keeps its row with
        // deleteStatus 1, and the server document reports status 3.
        assertEquals(1, off(() -> db().recordDao().getRecordsByIds(List.of(memo.id)).get(0)).deleteStatus);
        assertEquals(3, api().getDocDetail(old).blockingGet().data.status);

        // The trash screen opens from the main screen's trash button, and restore stays off until
        // a row is picked.
        main.findViewById(R.id.btn_trash).performClick();
        FragmentActivity trash = (FragmentActivity) Screens.follow(RuntimeEnvironment.getApplication());
        RecyclerView bin = trash.findViewById(R.id.rv_trash);
        Screens.waitFor(() -> titles(bin).size() == 4, 5000);
        assertFalse(trash.findViewById(R.id.btn_restore).isEnabled());
        row(bin, "Scratch").performClick();
        row(bin, "Old").performClick();
        // Restoring Scratch and Old leaves two rows in the trash; the record's deleteStatus
        // returns to 0 and the document's status to 2.
        trash.findViewById(R.id.btn_restore).performClick();
        confirm(trash, "TrashRestoreDialog");
        Screens.waitFor(() -> titles(bin).size() == 2, 5000);
        assertEquals(trash.getString(R.string.trash_toast_restored), toast());
        assertEquals(0, off(() -> db().recordDao().getRecordsByIds(List.of(scratch.id)).get(0)).deleteStatus);
        assertEquals(2, api().getDocDetail(old).blockingGet().data.status);

        row(bin, "Memo").performClick();
        row(bin, "Todo").performClick();
        // Deleting for good removes the database row and the audio file in the record directory.
        // It also removes the cloud copy, so cloudName returns null, and the note list fetched
        // with argument 3 comes back empty.
        trash.findViewById(R.id.btn_delete).performClick();
        confirm(trash, "TrashDeleteDialog");
        Screens.waitFor(() -> titles(bin).isEmpty(), 5000);
        assertTrue(off(() -> db().recordDao().getRecordsByIds(List.of(memo.id))).isEmpty());
        assertFalse(new File(App.getInstance().getRecordDir(), memo.fileName).exists());
        assertEquals(null, cloudName(memo.cloudId));
        assertTrue(api().getKnowledgeNoteList(3).blockingGet().data.isEmpty());
    }

    @Test
    public void searchByTitleAndSpeakerWithHistory() throws Exception {
        signIn();
        long now = System.currentTimeMillis();
        // Tags hold the speakers as comma-separated names. Daily sync is dated 3 × 86,400,000 ms,
        // three days, back, so it cannot match a search by today's date.
        Record review = newRecording("Budget review", now - 60_000);
        review.tag = "Alice,Bob";
        insert(review);
        Record sync = newRecording("Daily sync", now - 3 * 86_400_000L);
        sync.tag = "Carol";
        insert(sync);
        document("Budget.txt", "Budget for the next year.");
        note("Shopping", "bread");
        FragmentActivity main = openMain();
        main.findViewById(R.id.iv_search).performClick();
        FragmentActivity search = (FragmentActivity) Screens.follow(RuntimeEnvironment.getApplication());
        EditText field = search.findViewById(R.id.et_search);
        RecyclerView results = search.findViewById(R.id.rv_search_results);
        Screens.waitFor(() -> true, 500);

        // Search ignores case and surrounding spaces: " budget " finds the recording and the
        // document titled Budget, and the field is rewritten to the trimmed text.
        field.setText(" budget ");
        search.findViewById(R.id.btn_search).performClick();
        Screens.waitFor(() -> titles(results).size() == 2, 5000);
        assertEquals(Set.of("Budget review", "Budget"), Set.copyOf(titles(results)));
        assertEquals("budget", field.getText().toString());

        // Speakers: the chip re-runs the search on the field's text, which names no speaker.
        ((Chip) search.findViewById(R.id.chip_filter_speaker)).setChecked(true);
        // With the speaker filter on, the search re-runs on "budget", which matches no tag.
        // "carol" then matches Daily sync's tag Carol regardless of case.
        Screens.waitFor(() -> search.findViewById(R.id.empty_view).isShown(), 2000);
        field.setText("carol");
        search.findViewById(R.id.btn_search).performClick();
        Screens.waitFor(() -> titles(results).equals(List.of("Daily sync")), 2000);
        ((Chip) search.findViewById(R.id.chip_filter_title)).setChecked(true);
        // Back on the title filter, "carol" matches no title, so the empty view shows.
        Screens.waitFor(() -> search.findViewById(R.id.empty_view).isShown(), 2000);

        // Over 80 characters is cut.
        field.setText("x".repeat(85));
        // The field holds 85 typed characters to 80 and shows the maximum-characters toast.
        assertEquals(80, field.length());
        assertEquals(search.getString(R.string.maximum_characters), toast());

        // History: each search kept; a chip searches again; delete one, then all.
        search.findViewById(R.id.btn_clear_search).performClick();
        // Clearing the field brings up the history view, with two chips: budget and carol.
        ChipGroup history = search.findViewById(R.id.chip_group_history);
        assertTrue(search.findViewById(R.id.history_view).isShown());
        Screens.waitFor(() -> history.getChildCount() == 2, 2000);
        // Tapping a history chip runs its search again, giving the same two results.
        chip(history, "budget").performClick();
        Screens.waitFor(() -> titles(results).size() == 2, 2000);
        search.findViewById(R.id.btn_clear_search).performClick();
        // Delete mode shows a close icon on each chip. Closing carol leaves one chip, and delete
        // all, once confirmed, empties both the chips and the history held in the data store.
        search.findViewById(R.id.btn_enter_delete_mode).performClick();
        Screens.waitFor(() -> chip(history, "carol").isCloseIconVisible(), 2000);
        chip(history, "carol").performCloseIconClick();
        Screens.waitFor(() -> history.getChildCount() == 1, 2000);
        search.findViewById(R.id.btn_delete_all).performClick();
        confirm(search, "delete_all_history");
        Screens.waitFor(() -> history.getChildCount() == 0, 2000);
        assertTrue(App.getInstance().getDataStoreManager().getSearchHistory().blockingFirst().isEmpty());

        // By day: the picker opens on today; today's recording is found.
        search.findViewById(R.id.chip_filter_time).performClick();
        // Confirming the picker unchanged picks today, which the time chip then shows in the
        // locale's date pattern.
        dialog(search, "SearchDatePicker").requireView().findViewById(R.id.btn_confirm).performClick();
        String today = DateUtils.dateToStr(new Date(), LocaleUtils.getLocaleDatePattern());
        assertEquals(today, ((Chip) search.findViewById(R.id.chip_filter_time)).getText().toString());
        // Only Budget review is expected: Daily sync lies three days back, and neither the
        // document nor the note is listed.
        Screens.waitFor(() -> titles(results).equals(List.of("Budget review")), 2000);
    }

    /**
     * Compares with contentEquals because chip text is a CharSequence; a missing chip fails the
     * test, naming the text, rather than returning null.
     */
    private static Chip chip(ChipGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip c = (Chip) group.getChildAt(i);
            if (text.contentEquals(c.getText())) return c;
        }
        throw new AssertionError("no chip " + text);
    }

    /**
     * Lists every cloud file and returns the title of the one with this id, or null when none
     * matches; the trash test relies on that null.
     */
    private static String cloudName(String cloudId) {
        for (CloudRecord r : api().getAllFiles().blockingGet().data) {
            if (r.id.equals(cloudId)) return r.title;
        }
        return null;
    }
}
