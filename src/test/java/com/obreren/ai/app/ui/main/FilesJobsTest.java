/*
 * Drives the launcher's files page through Robolectric from start to end. Each test signs up a
 * fresh user, seeds folders, recordings, documents and notes through FilesFixture into Room and
 * the backend API, and then opens MainActivity. It then taps views and checks what the lists,
 * counters, toasts, Room and the backend report. Effects that arrive asynchronously are awaited
 * with Screens.waitFor, which polls a condition until a timeout. Dialogs are looked up by fragment
 * tag, so each lookup must use the fragment manager the screen adds that dialog to: the
 * activity's, the tab fragment's child manager, or the move sheet's child manager.
 */
package com.obreren.ai.app.ui.main;

import static com.obreren.ai.app.ui.main.FilesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.entity.CloudFolderDto;
import com.obreren.ai.app.data.entity.KnowledgeItemDoc;
import com.obreren.ai.app.util.AudioUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** Files tab jobs from the launcher, against the backend stand-in and Room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class FilesJobsTest {

    /**
     * Reads a TextView anywhere in the activity's hierarchy by id. The cast throws if the id
     * belongs to another kind of view.
     */
    private static String text(FragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The folder chip's label on the row with this title: a folder name, or the unfiled text.
     * row() throws AssertionError when no row has that title.
     */
    private static String chipOf(RecyclerView list, String title) {
        return FilesFixture.text(row(list, title), R.id.chip_folder);
    }

    /**
     * Seeds one folder, two recordings (one filed in Work), one document and one note. It then
     * checks ordering, counters, folder filtering, the unfiled filter and sorting by modification
     * on the all tab.
     */
    @Test
    public void browseFilesByFolderAndSort() throws Exception {
        signIn();
        long now = System.currentTimeMillis();
        Folder work = folder("Work", "#8277FF");
        // Old talk is created 30 days back (30 × 86,400,000 ms) but its updateTime is one day
        // ahead. It is therefore last by creation and first by modification, which is what the
        // sort check at the end relies on.
        Record old = newRecording("Old talk", now - 86_400_000L * 30);
        old.updateTime = new Date(now + 86_400_000L);
        insert(old);
        recording("Work call", now - 86_400_000L, work.id);
        document("Plan.txt", "The plan is to ship the recorder in May.");
        note("Groceries", "milk, eggs");
        FragmentActivity main = openMain();
        RecyclerView all = tab(main, 0);
        // Four items are expected: two recordings, one document and one note. The list fills from
        // Room and from the network, so the first wait allows 5 s.
        Screens.waitFor(() -> titles(all).size() == 4, 5000);
        // Newest first by creation: the document and note of today, then the two recordings.
        List<String> t = titles(all);
        // The document and note are made within moments of each other, so only their set is
        // compared, not their order. The document is listed as "Plan", without its ".txt"
        // extension.
        assertEquals(Set.of("Plan", "Groceries"), Set.copyOf(t.subList(0, 2)));
        assertEquals(List.of("Work call", "Old talk"), t.subList(2, 4));
        // The local count covers all four items. The unfiled count excludes only Work call, giving
        // 3.
        assertEquals("( 4 )", text(main, R.id.tv_local_files_count));
        assertEquals("( 3 )", text(main, R.id.tv_uncat_files_count));

        main.findViewById(R.id.ll_knowledge_base_title).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer slides in as frames are drawn.
        Screens.waitFor(() -> {
            // Calling computeScroll on every poll steps the drawer's slide, so isDrawerOpen can
            // turn true within the 2 s.
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        }, 2000);
        RecyclerView folders = main.findViewById(R.id.rv_folders);
        Screens.waitFor(() -> folders.getChildCount() == 1, 2000);
        // Work is the only folder, and its count of 1 is the recording filed into it at the start.
        assertEquals("( 1 )", ((TextView) folders.getChildAt(0).findViewById(R.id.tv_folder_count)).getText().toString());
        // Choosing a folder both filters the all list and replaces the page title with the folder
        // name.
        folders.getChildAt(0).performClick();
        Screens.waitFor(() -> titles(all).equals(List.of("Work call")), 2000);
        assertEquals("Work", text(main, R.id.tv_knowledge_base_title));

        main.findViewById(R.id.item_uncat_files).performClick();
        // The unfiled filter shows the three items without a folder.
        Screens.waitFor(() -> titles(all).size() == 3 && !titles(all).contains("Work call"), 2000);

        // Sorted by modification the old talk, edited tomorrow, comes first.
        main.findViewById(R.id.item_local_files).performClick();
        main.findViewById(R.id.item_sort_modified).performClick();
        Screens.waitFor(() -> titles(all).size() == 4 && titles(all).get(0).equals("Old talk"), 2000);
        // The sort check icon moves to the chosen option.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_sort_modified).getVisibility());
    }

    /**
     * Walks a folder through its life cycle. After each step the Room row and the backend folder
     * list are compared, so both copies must stay in step.
     */
    @Test
    public void createRenameRecolourAndDeleteAFolder() throws Exception {
        signIn();
        FragmentActivity main = openMain();
        AppDatabase db = App.getInstance().getDatabase();
        main.findViewById(R.id.btn_new_folder).performClick();
        View editor = dialog(main, "FolderEditorDialog").requireView();
        // Confirm stays disabled while the name field is empty.
        assertFalse(editor.findViewById(R.id.btn_confirm).isEnabled());
        ((EditText) editor.findViewById(R.id.et_folder_name)).setText("  Meetings ");
        // Per the assertions below, colour option 2 is stored as #819EFF.
        editor.findViewById(R.id.color_option_2).performClick();
        editor.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> main.getString(R.string.created_successfully).equals(toast()), 5000);
        // get(0) relies on a freshly signed-up user having no other folder.
        Folder f = off(() -> db.folderDao().getAllSync().get(0));
        assertEquals("Meetings", f.name);
        assertEquals("#819EFF", f.color);
        CloudFolderDto cloud = api().getUserFolders().blockingGet().data.get(0);
        assertEquals(List.of(f.cloudId, "Meetings", "#819EFF"), List.of(cloud.id, cloud.dirName, cloud.color));
        RecyclerView folders = main.findViewById(R.id.rv_folders);
        Screens.waitFor(() -> folders.getChildCount() == 1, 2000);

        // Rename and recolour from the row's menu.
        Record inside = recording("Weekly", System.currentTimeMillis(), f.id);
        folders.getChildAt(0).findViewById(R.id.btn_more).performClick();
        popup().findViewById(R.id.action_rename).performClick();
        View rename = dialog(main, "FolderRenameDialog").requireView();
        assertEquals("Meetings", ((EditText) rename.findViewById(R.id.et_folder_name)).getText().toString());
        ((EditText) rename.findViewById(R.id.et_folder_name)).setText("Standups");
        // Colour option 4 is stored as #FF58A9.
        rename.findViewById(R.id.color_option_4).performClick();
        rename.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> "Standups".equals(((TextView) folders.getChildAt(0).findViewById(R.id.tv_folder_name))
                .getText().toString()), 5000);
        Folder renamed = off(() -> db.folderDao().getFolderByIdSync(f.id));
        // The cloud id is unchanged after the rename, so renaming updates the existing backend
        // folder rather than creating another.
        assertEquals(List.of("Standups", "#FF58A9", f.cloudId), List.of(renamed.name, renamed.color, renamed.cloudId));
        cloud = api().getUserFolders().blockingGet().data.get(0);
        assertEquals(List.of("Standups", "#FF58A9"), List.of(cloud.dirName, cloud.color));

        // Delete after confirming: gone here and at the stand-in, its recording unfiled.
        folders.getChildAt(0).findViewById(R.id.btn_more).performClick();
        popup().findViewById(R.id.action_delete).performClick();
        confirm(main, "FolderDeleteDialog");
        Screens.waitFor(() -> folders.getChildCount() == 0, 5000);
        assertTrue(off(() -> db.folderDao().getAllSync()).isEmpty());
        assertTrue(api().getUserFolders().blockingGet().data.isEmpty());
        assertNull(off(() -> db.recordDao().getRecordsByIds(List.of(inside.id)).get(0)).folderId);
    }

    /**
     * Moves items through the move sheet. Only recordings that already have a cloud id, and
     * documents, may move.
     */
    @Test
    public void moveFilesBetweenFolders() throws Exception {
        signIn();
        Folder work = folder("Work", "#8277FF");
        // Call is uploaded, so it gets a cloud id. Local only stays in Room only, which the third
        // step depends on.
        Record call = uploaded(recording("Call", System.currentTimeMillis() - 60_000, null));
        recording("Local only", System.currentTimeMillis() - 120_000, null);
        String spec = document("Spec.txt", "Specification of the recorder.");
        FragmentActivity main = openMain();
        RecyclerView all = tab(main, 0);
        // The tab fragment adds the move sheet to its own child manager, not the activity's.
        FragmentManager tabDialogs = tabFragment(main, 0).getChildFragmentManager();
        Screens.waitFor(() -> titles(all).size() == 3, 5000);

        row(all, "Call").findViewById(R.id.chip_folder).performClick();
        moveTo(dialog(tabDialogs, "MoveFilesDialog").requireView(), "Work");
        Screens.waitFor(() -> "Work".equals(chipOf(all, "Call")), 5000);
        assertEquals(main.getString(R.string.file_moved), toast());
        // Room stores the folder's local id in the recording's folderId.
        assertEquals(work.id, off(() -> db().recordDao().getRecordsByIds(List.of(call.id)).get(0)).folderId);

        // A document, into a folder made from the sheet.
        row(all, "Spec").findViewById(R.id.chip_folder).performClick();
        MoveFilesDialog sheet = dialog(tabDialogs, "MoveFilesDialog");
        sheet.requireView().findViewById(R.id.btn_new_folder).performClick();
        // A folder created from the sheet is added to the sheet's own child manager.
        View editor = dialog(sheet.getChildFragmentManager(), "CreateFolderInMoveDialog").requireView();
        ((EditText) editor.findViewById(R.id.et_folder_name)).setText("Specs");
        editor.findViewById(R.id.btn_confirm).performClick();
        // Three rows: the unfiled row, Work, and the new Specs.
        Screens.waitFor(() -> rows(sheet.requireView().findViewById(R.id.rv_folders)).size() == 3, 5000);
        moveTo(sheet.requireView(), "Specs");
        Screens.waitFor(() -> "Specs".equals(chipOf(all, "Spec")), 5000);
        Folder specs = off(() -> db().folderDao().getAllSync()).stream().filter(f -> f.name.equals("Specs")).findFirst().get();
        // At the backend, a document's folderId is the folder's cloud id, not its Room id.
        assertEquals(specs.cloudId, api().getDocDetail(spec).blockingGet().data.folderId);

        // A recording not yet in the cloud cannot move; it stays unfiled.
        row(all, "Local only").findViewById(R.id.chip_folder).performClick();
        moveTo(dialog(tabDialogs, "MoveFilesDialog").requireView(), "Work");
        Screens.waitFor(() -> main.getString(R.string.file_synchronization_not_completed).equals(toast()), 5000);
        assertEquals(main.getString(R.string.unfiled), chipOf(all, "Local only"));

        // Back to unfiled: the dialog opens on the recording's folder.
        row(all, "Call").findViewById(R.id.chip_folder).performClick();
        View back = dialog(tabDialogs, "MoveFilesDialog").requireView();
        // Row 1 is Work, after the unfiled row, and it is pre-checked because Call is currently in
        // Work.
        assertEquals(View.VISIBLE, rows(back.findViewById(R.id.rv_folders)).get(1).findViewById(R.id.iv_check).getVisibility());
        moveTo(back, main.getString(R.string.unfiled));
        Screens.waitFor(() -> main.getString(R.string.unfiled).equals(chipOf(all, "Call")), 5000);
    }

    @Test
    public void importAudioFromThePicker() throws Exception {
        signIn();
        // Binding a recorder makes the current-device section appear, and the test waits for it
        // before tapping upload.
        bindDevice("RP9A24070042");
        FragmentActivity main = openMain();
        Screens.waitFor(() -> main.findViewById(R.id.ll_current_device).isShown(), 5000);
        main.findViewById(R.id.nav_upload).performClick();
        // The upload button starts an ACTION_OPEN_DOCUMENT picker for result. The shadow hands
        // back that intent so the test can answer it.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File text = new File(main.getCacheDir(), "notes.txt");
        Files.writeString(text.toPath(), "not audio");
        // A text file is rejected with a toast, and nothing is imported.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked(text, "text/plain")));
        assertEquals(main.getString(R.string.unsupported_audio_format), toast());

        main.findViewById(R.id.nav_upload).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // A 3 s MP3 is imported. Conversion can take a while, hence the 20 s wait.
        Uri mp3 = picked(audioFile("Board meeting.mp3", 3), "audio/mpeg");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(mp3));
        RecyclerView all = tab(main, 0);
        Screens.waitFor(() -> titles(all).contains("Board meeting"), 20000);
        assertEquals(main.getString(R.string.file_imported_successfully), toast());
        Record r = off(() -> db().recordDao().getAllAsync().blockingFirst().get(0));
        // The import is stored as an Ogg named after the picked file, with a duration of 3 and
        // scene 1.
        assertEquals(List.of("Board meeting.ogg", 3, (short) 1), List.of(r.fileName, r.duration, r.scene));
        // Only the converted file remains in the record dir; the MP3 is not kept there.
        assertEquals(List.of("Board meeting.ogg"), List.of(App.getInstance().getRecordDir().list()));

        // The same name picked again gets its own file; the first recording keeps its audio.
        main.findViewById(R.id.nav_upload).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // Picking the same display name again, now 5 s long, must not overwrite the first file.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked(audioFile("Board meeting.mp3", 5), "audio/mpeg")));
        Screens.waitFor(() -> titles(all).stream().filter("Board meeting"::equals).count() == 2, 20000);
        List<Record> both = off(() -> db().recordDao().getAllAsync().blockingFirst());
        // The second import gets a _1 suffix.
        assertEquals(Set.of("Board meeting.ogg", "Board meeting_1.ogg"), Set.of(App.getInstance().getRecordDir().list()));
        // Durations are measured from the files themselves: 3 and 5 prove that each file holds its
        // own audio.
        assertEquals(Set.of("Board meeting.ogg 3", "Board meeting_1.ogg 5"),
                both.stream().map(each -> each.fileName + " " + Math.round(AudioUtils.getAudioDuration(
                        new File(App.getInstance().getRecordDir(), each.fileName).getAbsolutePath()))).collect(Collectors.toSet()));
    }

    /**
     * Checks the document picker's size and type limits for a Pro user, then uploads one document
     * successfully.
     */
    @Test
    public void uploadADocument() throws Exception {
        signIn();
        proPlan();
        FragmentActivity main = openMain();
        // Waits until the Pro plan shows on screen before picking anything.
        Screens.waitFor(() -> main.getString(R.string.me_pro_member).equals(text(main, R.id.tv_membership_plan)), 5000);
        File big = new File(main.getCacheDir(), "big.pdf");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 15 × 1024 × 1024 + 1 = 15,728,641 bytes. setLength makes the file without writing
            // its content.
            f.setLength(15 * 1024 * 1024 + 1);
        }
        File image = new File(main.getCacheDir(), "photo.png");
        // Three bytes are far under the size limit, so this file is rejected for its type alone.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        File plan = new File(main.getCacheDir(), "Plan.txt");
        Files.writeString(plan.toPath(), "We ship the recorder in May. Marketing starts in April.");

        pickDocument(main, picked(big, "application/pdf"));
        assertEquals(main.getString(R.string.file_size_limit_exceeded), toast());
        pickDocument(main, picked(image, "image/png"));
        assertEquals(main.getString(R.string.unsupported_file_format), toast());
        pickDocument(main, picked(plan, "text/plain"));
        RecyclerView docs = tab(main, 2);
        // Tab 2 is the documents tab.
        Screens.waitFor(() -> titles(docs).equals(List.of("Plan")), 5000);
        assertEquals(main.getString(R.string.upload_successfully), toast());
        KnowledgeItemDoc doc = api().getKnowledgeDocList(2).blockingGet().data.get(0);
        // The document title drops its extension, and the backend reports docType "txt" and
        // jxStatus 2 for it.
        assertEquals(List.of("Plan", "txt", 2), List.of(doc.title, doc.docType, doc.jxStatus));
    }

    /** The add button's sheet, "select file", and the picker's answer. */
    private static void pickDocument(FragmentActivity main, Uri uri) {
        main.findViewById(R.id.fab_add).performClick();
        // The add sheet's select-file card opens the system picker.
        dialog(main, "AddContentDialog").requireView().findViewById(R.id.card_select_file).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The picker's answer carries the content Uri as the intent's data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Picks the named row in the move sheet and presses Move. */
    private static void moveTo(View sheet, String name) {
        // Every row whose name matches is clicked. If none matches, Move is still pressed with
        // whatever row the sheet already has selected.
        for (View r : rows(sheet.findViewById(R.id.rv_folders))) {
            if (name.equals(FilesFixture.text(r, R.id.tv_name))) r.performClick();
        }
        sheet.findViewById(R.id.btn_move).performClick();
    }

    private static AppDatabase db() {
        return App.getInstance().getDatabase();
    }

    /**
     * The content view of the latest popup window the application showed, here a row's more menu.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
