/*
 * Drives the knowledge-base screens end to end under Robolectric. Each test creates a note or
 * document through the UI or the fixture, opens whatever screen the last click started, and polls
 * until asynchronous loads show on screen. It then checks the visible rows and also the stored
 * item fetched through api(). The detail screens keep a header row at position 0 of their
 * RecyclerView and chat messages after it, so the helpers read the header from row 0 and the chat
 * from the rows that follow. Share actions are checked by following the chooser intent to the
 * shared file and reading its text.
 */
package com.obreren.ai.app.ui.knowledge;

import static com.obreren.ai.app.ui.main.FilesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.obreren.ai.app.Constants;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.data.entity.KnowledgeItemNote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Notes and documents of the knowledge base: writing a note, and the detail screens with their AI chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class KnowledgeJobsTest {

    /**
     * Returns the activity that the last click started, as Screens.follow builds it. The cast
     * means a screen that is not a FragmentActivity fails here with a ClassCastException.
     */
    private static FragmentActivity next() {
        return (FragmentActivity) Screens.follow(RuntimeEnvironment.getApplication());
    }

    private static void menu(FragmentActivity screen, int item) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // performIdentifierAction returns false when the toolbar menu has no item with that id, so
        // a missing action fails at once instead of silently doing nothing.
        assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
    }

    /** The chat's messages below the header, as shown. */
    private static List<String> chat(FragmentActivity screen) {
        List<String> out = new ArrayList<>();
        List<View> rows = rows(screen.findViewById(R.id.rv_detail));
        // subList(1, size) skips the header row. An empty list would throw here, because
        // subList(1, 0) is out of range. Rows without a tv_content view are left out, so the
        // result holds only message texts, top to bottom.
        for (View row : rows.subList(1, rows.size())) {
            TextView t = row.findViewById(R.id.tv_content);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    private static String header(FragmentActivity screen, int id) {
        // Reads one text view from row 0, the header, so it works for both the note and the
        // document detail layouts.
        return text(rows(screen.findViewById(R.id.rv_detail)).get(0), id);
    }

    @Test
    public void writeANewNoteThenEditIt() throws Exception {
        signIn();
        FragmentActivity main = openMain();
        main.findViewById(R.id.fab_add).performClick();
        dialog(main, "AddContentDialog").requireView().findViewById(R.id.card_new_note).performClick();
        FragmentActivity edit = next();
        View save = edit.findViewById(R.id.btn_save);
        // Save stays disabled with both fields empty and still with only a title, so saving needs
        // content.
        assertFalse(save.isEnabled());
        ((EditText) edit.findViewById(R.id.et_title)).setText("Trip");
        assertFalse(save.isEnabled());
        ((EditText) edit.findViewById(R.id.et_content)).setText("Pack the recorder.");
        // The title counter shows length over limit: "Trip" has 4 characters, giving "4/50".
        assertEquals("4/50", text(edit.getWindow().getDecorView(), R.id.tv_title_count));
        save.performClick();
        // Saving finishes the editor asynchronously, so the test polls for up to 5000 ms instead
        // of asserting at once.
        Screens.waitFor(edit::isFinishing, 5000);
        assertEquals(edit.getString(R.string.saved_to_knowledge_base), toast());

        // Back on the files tab, which refreshes its notes when it shows again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Tab 3 holds the notes list and tab 2 the documents, as the other tests here also use.
        RecyclerView notes = tab(main, 3);
        Screens.waitFor(() -> titles(notes).equals(List.of("Trip")), 5000);

        // Edit from the note's page; the page reloads when the editor closes.
        row(notes, "Trip").performClick();
        FragmentActivity detail = next();
        Screens.waitFor(() -> "Pack the recorder.".equals(header(detail, R.id.tv_content)), 5000);
        menu(detail, R.id.action_edit);
        // Edit is started for a result, so the test takes the intent that Robolectric recorded and
        // starts that screen itself.
        Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        FragmentActivity again = (FragmentActivity) Screens.start(editIntent);
        assertEquals("Trip", ((EditText) again.findViewById(R.id.et_title)).getText().toString());
        ((EditText) again.findViewById(R.id.et_content)).setText("Pack the recorder and its cable.");
        again.findViewById(R.id.btn_save).performClick();
        Screens.waitFor(again::isFinishing, 5000);
        // Robolectric does not pass results between activities by itself. The editor's result code
        // and intent are handed to the detail screen by hand, and that is what makes the page
        // reload.
        shadowOf(detail).receiveResult(editIntent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        Screens.waitFor(() -> "Pack the recorder and its cable.".equals(header(detail, R.id.tv_content)), 5000);
        // The first entry of the list returned by getKnowledgeNoteList(2) is expected to be the
        // note just edited, with both fields as saved.
        KnowledgeItemNote saved = api().getKnowledgeNoteList(2).blockingGet().data.get(0);
        assertEquals(List.of("Trip", "Pack the recorder and its cable."), List.of(saved.title, saved.content));
    }

    @Test
    public void documentDetailAnswersRenamesSharesAndDeletes() throws Exception {
        signIn();
        String id = document("Handbook.txt", "The recorder keeps five hours of audio. It charges over USB-C. "
                + "Files move to the phone by Bluetooth or Wi-Fi.");
        FragmentActivity main = openMain();
        RecyclerView docs = tab(main, 2);
        // The list title drops the ".txt" extension of the uploaded name.
        Screens.waitFor(() -> titles(docs).equals(List.of("Handbook")), 5000);
        row(docs, "Handbook").performClick();
        FragmentActivity detail = next();
        Screens.waitFor(() -> "Handbook".equals(header(detail, R.id.tv_title)), 5000);
        assertEquals(detail.getString(R.string.parsed), header(detail, R.id.tv_parse_status));
        View send = detail.findViewById(R.id.btn_send);
        assertFalse(send.isEnabled());

        // A suggested question from the footer, then one typed in.
        View questions = detail.findViewById(R.id.layout_questions);
        String suggested = text(((android.view.ViewGroup) questions).getChildAt(0), R.id.tv_question);
        ((android.view.ViewGroup) questions).getChildAt(0).performClick();
        // At least two messages means the suggested question and its answer. The 10 s limit covers
        // the answer's round trip.
        Screens.waitFor(() -> chat(detail).size() >= 2, 10000);
        assertEquals(suggested, chat(detail).get(0));
        ((EditText) detail.findViewById(R.id.et_question)).setText("Which port charges it?");
        assertTrue(send.isEnabled());
        send.performClick();
        // The input is cleared as soon as send is clicked, before any answer arrives.
        assertEquals("", ((EditText) detail.findViewById(R.id.et_question)).getText().toString());
        Screens.waitFor(() -> chat(detail).size() >= 4 && chat(detail).contains("Which port charges it?"), 10000);
        // The answer is the message right after the typed question. After the suggested exchange,
        // that question sits at index 2, so the answer is at index 3.
        String answer = chat(detail).get(chat(detail).indexOf("Which port charges it?") + 1);
        assertTrue(answer, answer.contains("USB-C"));

        menu(detail, R.id.action_rename);
        View rename = dialog(detail, "FileRenameDialog").requireView();
        ((EditText) rename.findViewById(R.id.et_file_name)).setText("Manual");
        rename.findViewById(R.id.btn_save).performClick();
        Screens.waitFor(() -> "Manual".equals(header(detail, R.id.tv_title)), 5000);
        // The rename is checked on the stored document as well as on screen.
        assertEquals("Manual", api().getDocDetail(id).blockingGet().data.title);

        menu(detail, R.id.action_share);
        // 29 is the length of "The recorder keeps five hours", the opening of the uploaded text.
        assertEquals("The recorder keeps five hours", shared(detail).substring(0, 29));

        menu(detail, R.id.action_delete);
        confirm(detail, "DeleteDocDialog");
        Screens.waitFor(detail::isFinishing, 5000);
        // After delete, the document can still be fetched and its status reads 3.
        assertEquals(3, api().getDocDetail(id).blockingGet().data.status);
    }

    @Test
    public void noteDetailChatsSharesAndDeletes() throws Exception {
        signIn();
        String id = note("Packing", "Recorder, cable, charger and the blue case.");
        FragmentActivity main = openMain();
        RecyclerView notes = tab(main, 3);
        Screens.waitFor(() -> titles(notes).equals(List.of("Packing")), 5000);
        row(notes, "Packing").performClick();
        FragmentActivity detail = next();
        Screens.waitFor(() -> "Packing".equals(header(detail, R.id.tv_title)), 5000);

        ((EditText) detail.findViewById(R.id.et_question)).setText("What colour is the case?");
        detail.findViewById(R.id.btn_send).performClick();
        // Exactly two messages here, because no suggested question was asked first.
        Screens.waitFor(() -> chat(detail).size() == 2, 10000);
        assertTrue(chat(detail).get(1), chat(detail).get(1).contains("blue"));
        // Row 0 is the header, row 1 the question and row 2 the answer.
        View answer = rows(detail.findViewById(R.id.rv_detail)).get(2);
        answer.findViewById(R.id.btn_like).performClick();
        // The like is checked on the stored session: entry 1 of sessionList, the answer, must read
        // likeStatus 1.
        Screens.waitFor(() -> api().getNoteDetail(id).blockingGet().data.sessionList.get(1).likeStatus == 1, 5000);
        // The rows are looked up again rather than reusing answer, since the list may have rebound
        // its views after the like.
        rows(detail.findViewById(R.id.rv_detail)).get(2).findViewById(R.id.btn_dislike).performClick();
        // Dislike opens a feedback dialog; dismissing it sends no feedback text.
        dialog(detail, "FeedbackDialog").dismiss();

        menu(detail, R.id.action_share);
        assertTrue(shared(detail).contains("blue case"));

        menu(detail, R.id.action_delete);
        confirm(detail, "DeleteNoteDialog");
        Screens.waitFor(detail::isFinishing, 5000);
        assertEquals(3, api().getNoteDetail(id).blockingGet().data.status);
    }

    /** The share sheet the screen opens: a file from the app's FileProvider; returns its text. */
    private static String shared(FragmentActivity screen) throws Exception {
        // A one-element array lets the lambda store the intent it finds, since lambdas capture
        // only effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so started intents that are not
        // choosers are discarded while polling.
        Screens.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(next[0].getAction()), 5000);
        // The chooser wraps the send intent in EXTRA_INTENT, and the file URI is that inner
        // intent's EXTRA_STREAM.
        Uri uri = ((Intent) next[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(screen.getPackageName() + ".fileprovider", uri.getAuthority());
        // The file is read straight from SHARE_DIR by the URI's last path segment, so the provider
        // path must end in the bare file name.
        return Files.readString(new File(Constants.SHARE_DIR, uri.getLastPathSegment()).toPath());
    }
}
