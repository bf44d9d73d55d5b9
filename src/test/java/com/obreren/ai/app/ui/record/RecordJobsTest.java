/*
 * Robolectric tests with native graphics that sign in through Recordings with a simulated
 * recording device, open a recording from the files list and drive RecordDetailActivity: its
 * player, its tabs, its dialogs and its share sheet. The results are checked three ways: through
 * ApiService at the server, in the local Room records read through Recordings, and on screen. Tab
 * pages are found by ViewPager2 fragment tags, and dialogs by tag in the fragment manager that
 * shows them. The field rec holds the recording under test; it is set by open() or by the test
 * itself and read by mark, serverDetail and serverTodo, so it must be set before any of these run.
 * Recordings is shut down after each test.
 */
package com.obreren.ai.app.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.obreren.ai.app.App;
import com.obreren.ai.app.Constants;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Recordings;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.entity.CloudRecord;
import com.obreren.ai.app.data.entity.RecordDetail;
import com.obreren.ai.app.data.entity.RecordMarkItem;
import com.obreren.ai.app.data.entity.RecordMarkSubmitDto;
import com.obreren.ai.app.data.entity.User;
import com.obreren.ai.app.data.network.ApiService;
import com.obreren.ai.app.service.SyncForegroundService;
import com.obreren.ai.app.ui.login.LoginActivity;
import com.obreren.ai.app.util.CrashMonitor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stub.device.DeviceModel;

/** Jobs 26-35: a recording opened from the files list, then its player, tabs, dialogs and sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class RecordJobsTest {

    /**
     * The Robolectric application, used for strings, the content resolver and the queue of started
     * activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set before any helper that reads the recording's ids runs; null until then.
     */
    private Record rec;

    @After
    public void tearDown() {
        // Shuts down what Recordings started for the test, so the next test starts without it.
        Recordings.shutdown();
    }

    @Test
    public void openingARecordingUploadsItFirstAndRefusesOneOverFiveHours() throws Exception {
        Recordings.signInWithDevice();
        FragmentActivity main = Recordings.startMain(2);
        List<Record> records = Recordings.records();
        Record longOne = records.get(1);
        rec = records.get(0);
        // The device gives a length of size/8000 s; a five-hour file is set here instead of made.
        Recordings.io(() -> {
            // 18001 s is 5 h 0 min 1 s, one second over five hours; the raw SQL goes around Room,
            // so Room's observers are not told of it.
            App.getInstance().getDatabase().getOpenHelper().getWritableDatabase()
                    .execSQL("UPDATE record SET duration = ? WHERE id = ?", new Object[]{18001, longOne.id});
            // A write through Room, so its observers hear of the change.
            App.getInstance().getDatabase().recordDao().updateIsRead(longOne.id, false);
            // The callable's value is not used.
            return null;
        });
        RecyclerView list = main.findViewById(R.id.rv_knowledge);
        // Waits until the list shows the new length as "05h 00m 01s".
        Screens.waitFor(() -> "05h 00m 01s".equals(text(Recordings.row(list, longOne.title), R.id.tv_file_duration)), 5000);
        Recordings.row(list, longOne.title).performClick();
        Screens.waitFor(() -> true, 300);
        assertEquals(app.getString(R.string.audio_duration_limit_exceeded), Recordings.toastText());
        // The over-long recording opened no screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        Recordings.row(list, rec.title).performClick();
        // The normal recording opens only after its upload, so up to 20 s are allowed.
        RecordDetailActivity detail = (RecordDetailActivity) Screens.waitForNext(app, 20000);
        // The sync foreground service is stopped once the upload is done.
        assertEquals(SyncForegroundService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Record uploaded = Recordings.record(rec.id);
        // The local record now has cloud status 1 and a cloud id.
        assertEquals(1, uploaded.cloudStatus);
        CloudRecord cloud = api().getAllFiles().blockingGet().data.stream()
                .filter(c -> c.id.equals(uploaded.cloudId)).findFirst().orElseThrow();
        // The server's file carries the same sn and session id as the local record.
        assertEquals(rec.sn, cloud.sn);
        assertEquals(rec.sessionId, cloud.sessionId);
        // The refused recording was never uploaded, so it has no cloud id.
        assertNull(Recordings.record(longOne.id).cloudId);
        Screens.waitFor(() -> page(detail, 0).getView() != null, 2000);
        assertEquals(rec.title, text(page(detail, 0), R.id.tv_title));
    }

    @Test
    public void playerPlaysPausesAndSeeks() throws Exception {
        RecordDetailActivity detail = open();
        AudioPlayerViewModel player = new ViewModelProvider(detail).get(AudioPlayerViewModel.class);
        View play = detail.findViewById(R.id.btn_play_pause);
        TextView total = detail.findViewById(R.id.text_total_time);
        // The device's recording is 2 s of audio.
        Screens.waitFor(() -> "00:02".contentEquals(total.getText()), 5000);

        play.performClick();
        // The play button is selected while audio plays.
        assertTrue(play.isSelected());
        Screens.waitFor(() -> player.positionMs.getValue() > 0, 5000);
        play.performClick();
        Screens.waitFor(() -> !play.isSelected(), 2000);

        SeekBar seek = detail.findViewById(R.id.seek_bar);
        // The seek bar's range is the length in milliseconds, 2020 ms, which the total shows as
        // 00:02.
        assertEquals(2020, seek.getMax());
        // Calls the listener directly with fromUser true, as a user's drag to 1500 ms would.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1500, true);
        Screens.waitFor(() -> player.positionMs.getValue() == 1500, 2000);
        // 1500 ms shows as 00:01, so the time is cut to whole seconds, not rounded.
        assertEquals("00:01", ((TextView) detail.findViewById(R.id.text_current_time)).getText().toString());
    }

    @Test
    public void transcribeShowsTheLinesAndMirrorsSpeakersIntoRoom() throws Exception {
        RecordDetailActivity detail = open();
        Fragment tran = page(detail, 0);
        assertEquals(View.VISIBLE, tran.requireView().findViewById(R.id.group_untranscribed).getVisibility());
        tran.requireView().findViewById(R.id.btn_transcribe).performClick();
        generate(detail);
        Screens.waitFor(() -> tran.requireView().findViewById(R.id.group_transcribing).getVisibility() == View.VISIBLE, 5000);
        // Waits up to 20 s for the detail status to reach 2.
        Screens.waitFor(() -> vm(detail).recordDetail.getValue().status == 2, 20000);

        RecyclerView lines = tran.requireView().findViewById(R.id.rv_transcripts);
        Screens.waitFor(() -> lines.getChildCount() > 1, 2000);
        assertEquals("Speaker 1", text(lines.getChildAt(0), R.id.tv_speaker));
        // The first line's text starts with the recording's title.
        assertTrue(text(lines.getChildAt(0), R.id.tv_content).startsWith(rec.title));
        assertEquals(app.getString(R.string.re_transcribe), text(tran, R.id.btn_transcribe));
        // The speaker names are copied into the local record's tag.
        Screens.waitFor(() -> "Speaker 1".equals(Recordings.record(rec.id).tag), 2000);
    }

    @Test
    public void translateFromTheSettingsThenIntoAnotherLanguage() throws Exception {
        RecordDetailActivity detail = open();
        // Page type 3 is the translation tab.
        Fragment translation = page(detail, 3);
        // Not transcribed yet: the settings sheet asks for a translation language too.
        translation.requireView().findViewById(R.id.btn_transcribe).performClick();
        DialogFragment settings = dialog(detail.getSupportFragmentManager(), "GenerateSettingsDialog");
        assertEquals(View.VISIBLE, settings.requireView().findViewById(R.id.row_translation_language).getVisibility());
        generate(detail);
        // Waits up to 30 s for the translation status fyStatus to reach 2.
        Screens.waitFor(() -> vm(detail).recordDetail.getValue().fyStatus == 2, 30000);
        // The preference's translation language (zh) is the one in use, and the picker starts on it.
        assertEquals("zh", vm(detail).recordDetail.getValue().translateInfo.languageType);

        // With a translation in place, the same button opens the language picker instead of the
        // settings sheet.
        translation.requireView().findViewById(R.id.btn_transcribe).performClick();
        DialogFragment picker = dialog(detail.getSupportFragmentManager(), "TranslationLanguagePicker");
        RecyclerView languages = picker.requireView().findViewById(R.id.country_rv);
        // row() looks only at rows with a tv_value and fails the test when no row matches.
        assertEquals(View.VISIBLE, row(languages, "Chinese").findViewById(R.id.iv_check).getVisibility());
        row(languages, "German").performClick();
        picker.requireView().findViewById(R.id.btn_confirm).performClick();
        // Waits until both the language is German and the new translation has finished.
        Screens.waitFor(() -> "de".equals(vm(detail).recordDetail.getValue().translateInfo.languageType)
                && vm(detail).recordDetail.getValue().fyStatus == 2, 30000);
        RecyclerView lines = translation.requireView().findViewById(R.id.rv_transcripts);
        // The translated lines for German start with "[de] ".
        Screens.waitFor(() -> lines.getChildCount() > 0
                && text(lines.getChildAt(0), R.id.tv_content).startsWith("[de] "), 2000);
    }

    @Test
    public void speakersAndLinesAreEditedAtTheServerAndOnScreen() throws Exception {
        RecordDetailActivity detail = open();
        transcribe(detail);
        Fragment tran = page(detail, 0);
        // This tab shows its dialogs on its own child fragment manager, not the activity's.
        FragmentManager fm = tran.getChildFragmentManager();
        RecyclerView speakers = tran.requireView().findViewById(R.id.rv_speakers);
        RecyclerView lines = tran.requireView().findViewById(R.id.rv_transcripts);

        // Rename the speaker: every line and the list follow.
        speakers.getChildAt(0).findViewById(R.id.chip_speaker).performClick();
        DialogFragment name = dialog(fm, "EditSpeakerNameDialog");
        ((EditText) name.requireView().findViewById(R.id.et_speaker_name)).setText("Bob");
        name.requireView().findViewById(R.id.btn_positive).performClick();
        Screens.waitFor(() -> lines.getChildCount() > 0 && "Bob".equals(text(lines.getChildAt(0), R.id.tv_speaker)), 5000);

        // Add a speaker, then give the line to her.
        tran.requireView().findViewById(R.id.btn_add_speaker).performClick();
        name = dialog(fm, "EditSpeakerNameDialog");
        ((EditText) name.requireView().findViewById(R.id.et_speaker_name)).setText("Ann");
        name.requireView().findViewById(R.id.btn_positive).performClick();
        Screens.waitFor(() -> speakers.getChildCount() == 2, 5000);
        lines.getChildAt(0).findViewById(R.id.tv_speaker).performClick();
        DialogFragment change = dialog(fm, "ChangeSpeakerDialog");
        RecyclerView choices = change.requireView().findViewById(R.id.rv_speakers);
        // The second choice is Ann, added after Bob.
        choices.getChildAt(1).performClick();
        change.requireView().findViewById(R.id.btn_switch).performClick();
        Screens.waitFor(() -> "Ann".equals(text(lines.getChildAt(0), R.id.tv_speaker)), 5000);

        // Edit the line's text; an empty text cannot be saved.
        lines.getChildAt(0).findViewById(R.id.btn_edit).performClick();
        DialogFragment edit = dialog(fm, "EditTranscriptDialog");
        EditText content = edit.requireView().findViewById(R.id.et_transcript_content);
        content.setText("");
        // Saving is disabled while the text is empty.
        assertFalse(edit.requireView().findViewById(R.id.btn_positive).isEnabled());
        content.setText("Hello there");
        edit.requireView().findViewById(R.id.btn_positive).performClick();
        Screens.waitFor(() -> "Hello there".equals(text(lines.getChildAt(0), R.id.tv_content)), 5000);

        Record stored = Recordings.record(rec.id);
        RecordDetail server = api().getRecordDetail(stored.cloudId, stored.sessionId).blockingGet().data;
        // The server stores the speakers comma-joined in the order added; the transcript result
        // holds the line's new speaker and text.
        assertEquals("Bob,Ann", server.speakers);
        assertTrue(server.result.contains("\"name\":\"Ann\"") && server.result.contains("\"Text\":\"Hello there\""));
        // The local record's tag follows the server's speaker list.
        assertEquals("Bob,Ann", stored.tag);

        // Tapping a line moves the player to its start.
        AudioPlayerViewModel player = new ViewModelProvider(detail).get(AudioPlayerViewModel.class);
        Screens.waitFor(() -> player.durationMs.getValue() > 0, 5000);
        // Moves the player to 1500 ms first, so the jump back to the line's start at 0 can be
        // seen.
        player.seekTo(1500);
        lines.getChildAt(0).findViewById(R.id.tv_content).performClick();
        Screens.waitFor(() -> player.positionMs.getValue() == 0, 2000);
    }

    @Test
    public void likeAndDislikeWithFeedbackReachTheServer() throws Exception {
        RecordDetailActivity detail = open();
        transcribe(detail);
        Fragment tran = page(detail, 0);
        RecyclerView lines = tran.requireView().findViewById(R.id.rv_transcripts);
        // The last child of the transcript list is the footer with the like and dislike buttons.
        View footer = lines.getChildAt(lines.getChildCount() - 1);
        footer.findViewById(R.id.btn_like).performClick();
        // A like is stored at the server as feedback status 1, a dislike as 2.
        Screens.waitFor(() -> serverDetail().zxFeedStatus == 1, 5000);

        footer.findViewById(R.id.btn_dislike).performClick();
        DialogFragment feedback = dialog(tran.getChildFragmentManager(), "FeedbackDialog");
        View submit = feedback.requireView().findViewById(R.id.btn_submit);
        ((EditText) feedback.requireView().findViewById(R.id.et_feedback)).setText("The name is wrong");
        // Text alone does not enable submit; a chip must also be chosen.
        assertFalse(submit.isEnabled());
        feedback.requireView().findViewById(R.id.chip_false).performClick();
        assertTrue(submit.isEnabled());
        submit.performClick();
        Screens.waitFor(() -> serverDetail().zxFeedStatus == 2, 5000);
        assertEquals(2, vm(detail).recordDetail.getValue().zxFeedStatus);
    }

    @Test
    public void summaryAndPodcastTabsShowTheirPages() throws Exception {
        RecordDetailActivity detail = open();
        // Page type 1 is the summary tab.
        Fragment summary = page(detail, 1);
        summary.requireView().findViewById(R.id.btn_transcribe).performClick();
        generate(detail);
        Screens.waitFor(() -> vm(detail).recordDetail.getValue().zjStatus == 2, 30000);
        // The summary is shown in a WebViewFragment nested in the tab.
        Screens.waitFor(() -> summary.getChildFragmentManager().findFragmentByTag("WebViewFragment") != null, 2000);
        assertEquals("https://app.example/summarize", shadowOf(web(summary)).getLastLoadedUrl());

        Fragment podcast = page(detail, 4);
        podcast.requireView().findViewById(R.id.btn_transcribe).performClick();
        // The podcast button calls window.podcast() in the page through JavaScript.
        Screens.waitFor(() -> "javascript:window.podcast()".equals(shadowOf(web(podcast)).getLastEvaluatedJavascript()), 2000);
        assertEquals("https://app.example/summarize/content", shadowOf(web(podcast)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.renew_podcast), text(podcast, R.id.btn_transcribe));
    }

    @Test
    public void todoTabGeneratesItemsThatAreTickedAndAssigned() throws Exception {
        RecordDetailActivity detail = open();
        Fragment todo = page(detail, 2);
        // Without a summary the button leads to the transcript tab.
        detail.<androidx.viewpager2.widget.ViewPager2>findViewById(R.id.view_pager).setCurrentItem(2);
        todo.requireView().findViewById(R.id.btn_transcribe).performClick();
        // With no summary yet, the button moves the pager back to page 0.
        assertEquals(0, detail.<androidx.viewpager2.widget.ViewPager2>findViewById(R.id.view_pager).getCurrentItem());

        transcribe(detail);
        // The transcription also produced a summary, which the to-do tab needs.
        Screens.waitFor(() -> vm(detail).recordDetail.getValue().zjStatus == 2, 20000);
        todo.requireView().findViewById(R.id.btn_transcribe).performClick();
        RecyclerView items = todo.requireView().findViewById(R.id.rv_todo);
        Screens.waitFor(() -> items.getChildCount() == 1, 20000);
        assertTrue(text(items.getChildAt(0), R.id.tv_content).startsWith("Follow up: "));

        items.getChildAt(0).findViewById(R.id.check_box).performClick();
        // Ticking the box is saved into the server's to-do JSON as isChoose true.
        Screens.waitFor(() -> serverTodo().contains("\"isChoose\":true"), 5000);

        items.getChildAt(0).findViewById(R.id.tv_date).performClick();
        dialog(todo.getChildFragmentManager(), "TodoDatePicker").requireView().findViewById(R.id.btn_confirm).performClick();
        // Checks only that a dueDate value beginning with the digit 1 reached the server.
        Screens.waitFor(() -> serverTodo().contains("\"dueDate\":\"1"), 5000);
        Screens.waitFor(() -> !app.getString(R.string.add_date).equals(text(items.getChildAt(0), R.id.tv_date)), 5000);

        items.getChildAt(0).findViewById(R.id.tv_assignee).performClick();
        // The assignee screen is started for a result, so the test starts it itself and hands its
        // result back.
        Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity assignee = Screens.start(asked);
        ((EditText) assignee.findViewById(R.id.et_name)).setText("  Carol ");
        // The typed name has spaces around it; the list and server show it trimmed.
        assignee.findViewById(R.id.btn_save).performClick();
        assertTrue(assignee.isFinishing());
        shadowOf(detail).receiveResult(asked, shadowOf(assignee).getResultCode(), shadowOf(assignee).getResultIntent());
        Screens.waitFor(() -> "Carol".equals(text(items.getChildAt(0), R.id.tv_assignee)), 10000);
        assertTrue(serverTodo().contains("\"assignee\":\"Carol\""));
        // The name is offered next time.
        Activity again = Screens.start(AddAssigneeActivity.createIntent(app, null));
        Screens.waitFor(() -> again.findViewById(R.id.chip_group_recent).getVisibility() == View.VISIBLE, 2000);
    }

    @Test
    public void marksTabListsTheSessionsMarks() throws Exception {
        Recordings.signInWithDevice();
        FragmentActivity main = Recordings.startMain(2);
        rec = Recordings.records().get(0);
        // Marks the user made while this session was recording (job 36 makes them on screen).
        String url = api().uploadFileLabelImage(okhttp3.MultipartBody.Part.createFormData("file", "p.jpg",
                okhttp3.RequestBody.create(new byte[]{1, 2, 3}, okhttp3.MediaType.parse("image/*"))),
                okhttp3.RequestBody.create("5", okhttp3.MediaType.parse("text/plain"))).blockingGet().data;
        // Type 1 is plain text, type 2 the uploaded image's URL, and type 3 a time range.
        mark(1, "Budget agreed", "00:00:01");
        mark(2, url, "00:00:02");
        mark(3, "00:00:02-00:00:32", "00:00:02");

        Recordings.row(main.findViewById(R.id.rv_knowledge), rec.title).performClick();
        RecordDetailActivity detail = (RecordDetailActivity) Screens.waitForNext(app, 20000);
        com.google.android.material.tabs.TabLayout tabs = detail.findViewById(R.id.tab_layout);
        // With marks present the detail shows six tabs, the marks tab at index 2.
        Screens.waitFor(() -> tabs.getTabCount() == 6, 5000);
        assertEquals(app.getString(R.string.file_label_mark), tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        // The marks page is tagged "f99", so its item id is 99.
        Screens.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("f99") != null, 2000);
        RecyclerView marks = detail.getSupportFragmentManager().findFragmentByTag("f99").requireView().findViewById(R.id.rv_marks);
        // The three marks are listed in the order they were submitted.
        Screens.waitFor(() -> marks.getChildCount() == 3, 2000);
        assertEquals("Budget agreed", text(marks.getChildAt(0), R.id.tv_content));
        assertEquals("00:00:02-00:00:32", text(marks.getChildAt(2), R.id.tv_content));

        // The second mark is the image; its preview opens ImagePreviewActivity with the image URL.
        marks.getChildAt(1).findViewById(R.id.iv_preview).performClick();
        Intent preview = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(url, preview.getStringExtra(ImagePreviewActivity.EXTRA_URL));
    }

    @Test
    public void shareExportsFilesAndALink() throws Exception {
        RecordDetailActivity detail = open();
        // Before a transcript only the audio can go out.
        share(detail, R.id.row_share_link);
        Screens.waitFor(() -> app.getString(R.string.no_share_content).equals(Recordings.toastText()), 2000);
        share(detail, R.id.row_export_audio);
        // Option 1 in the audio format sheet exports an MP3.
        exportFormat(detail, "ShareSecondaryDialogFileAUDIO", 1);
        Intent mp3 = chooserTarget(detail);
        assertEquals("audio/mpeg", mp3.getType());
        Uri audio = mp3.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through the app's FileProvider authority.
        assertEquals("com.obreren.ai.app.fileprovider", audio.getAuthority());
        assertTrue(audio.getPath().endsWith(".mp3"));

        transcribe(detail);
        share(detail, R.id.row_export_transcription);
        // Option 0 in the transcript format sheet exports a .txt file.
        exportFormat(detail, "ShareSecondaryDialogFileTRANSCRIPTION", 0);
        Intent txt = chooserTarget(detail);
        Uri file = txt.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(file.getPath().endsWith("-Transcript.txt"));
        // Reads the exported file from the share folder by the last segment of its URI.
        String saved = Files.readString(new File(Constants.SHARE_DIR, file.getLastPathSegment()).toPath());
        assertTrue(saved.contains(rec.title + ", part 1 of 1"));

        share(detail, R.id.row_share_link);
        Intent link = chooserTarget(detail);
        String page = link.getStringExtra(Intent.EXTRA_TEXT);
        // Fetches the shared link and checks that the page names the recording.
        try (InputStream in = new java.net.URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(rec.title));
        }
    }

    @Test
    public void liveMarkingWhileTheDeviceRecords() throws Exception {
        DeviceModel device = Recordings.signInWithDevice();
        FragmentActivity main = Recordings.startMain(2);
        // The device's button starts a recording; the files tab shows its banner.
        int session = device.startRecording(1).session;
        View banner = main.findViewById(R.id.mv_recording);
        Screens.waitFor(() -> banner.getVisibility() == View.VISIBLE, 10000);
        banner.performClick();
        RecordMarkActivity marking = (RecordMarkActivity) Screens.follow(app);
        TextView length = marking.findViewById(R.id.tv_record_length);
        // The marking screen's clock has started counting.
        Screens.waitFor(() -> !"00:00:00".contentEquals(length.getText()), 3000);
        RecyclerView labels = marking.findViewById(R.id.rv_labels);

        marking.findViewById(R.id.btn_add_text).performClick();
        ((EditText) marking.findViewById(R.id.et_text_input)).setText("  Budget agreed ");
        // The sent text is trimmed before it is listed.
        marking.findViewById(R.id.btn_text_send).performClick();
        Screens.waitFor(() -> labels.getChildCount() == 1, 5000);
        assertEquals("Budget agreed", ((EditText) labels.getChildAt(0).findViewById(R.id.et_content)).getText().toString());

        // A marker spans 30 s; a second tap inside them adds none.
        marking.findViewById(R.id.btn_add_marker).performClick();
        Screens.waitFor(() -> labels.getChildCount() == 2, 5000);
        TextView marker = marking.findViewById(R.id.btn_add_marker);
        // While the marker's span is open, its button shows the marking label.
        assertTrue(marker.getText().toString().startsWith(app.getString(R.string.file_label_marking)));
        marker.performClick();
        Screens.waitFor(() -> true, 500);
        // The server still has only the text mark and the first marker.
        assertEquals(2, marks(session).size());

        // A photo from the gallery, shrunk and uploaded.
        marking.findViewById(R.id.btn_add_image).performClick();
        dialog(marking.getSupportFragmentManager(), "ImageSourcePicker").requireView()
                .findViewById(R.id.btn_choose_photos).performClick();
        // The gallery is opened with ACTION_GET_CONTENT.
        Intent pick = shadowOf(marking).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Registers the PNG bytes as the content of the picked URI, so the screen can read the
        // photo.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new java.io.ByteArrayInputStream(png()));
        shadowOf(marking).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Screens.waitFor(() -> labels.getChildCount() == 3, 10000);
        RecordMarkItem image = marks(session).stream().filter(m -> m.type == 2).findFirst().orElseThrow();
        try (InputStream in = new java.net.URL(image.showFilePath).openStream()) {
            // The uploaded file starts with 0xFF, as a JPEG does and a PNG does not, so the photo
            // was re-encoded.
            assertEquals(0xFF, in.read());
        }

        // Stop, confirmed: the device stops and the screen closes.
        marking.findViewById(R.id.btn_stop).performClick();
        dialog(marking.getSupportFragmentManager(), "StopRecordConfirmationDialog").requireView()
                .findViewById(R.id.btn_positive).performClick();
        Screens.waitFor(marking::isFinishing, 10000);
        // Once stopped, the device reports no current recording.
        assertNull(device.current());
    }

    @Test
    public void aRecordOpenedAfterItsSessionExpiredLeadsToLoginWithoutACrash() throws Exception {
        // External storage is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Recordings.signInWithDevice();
        FragmentActivity main = Recordings.startMain(2);
        rec = Recordings.records().get(0);
        User user = App.getInstance().getDataStoreManager().getUser().blockingFirst();
        // Saves the stored user again with "expired" in the field after loginType, keeping the
        // other fields.
        App.getInstance().getDataStoreManager().saveUser(new User(user.id, user.name, user.codeId, user.avatar,
                user.loginType, "expired", false)).blockingGet();
        Thread.sleep(1000); // LoginActivity.start ignores calls within 1 s of the last one

        RecordDetailActivity.start(main, rec);
        Screens.follow(app);
        // Opening the record then leads to LoginActivity.
        assertTrue(Screens.waitForNext(app, 10000) instanceof LoginActivity);
        long until = System.currentTimeMillis() + 2000;
        // Lets two more seconds pass, so a crash that came later would have been written by then.
        Screens.waitFor(() -> System.currentTimeMillis() > until, 3000);
        File crashReport = CrashMonitor.getCrashFile(app);
        // The test passes if there is no crash file or the file is empty.
        assertTrue(crashReport == null || crashReport.length() == 0);
    }

    // ---------------------------------------------------------------- steps a person takes

    /** Signs in with the device, starts the app and opens the newest recording from the list. */
    private RecordDetailActivity open() throws Exception {
        Recordings.signInWithDevice();
        FragmentActivity main = Recordings.startMain(2);
        rec = Recordings.records().get(0);
        Recordings.row(main.findViewById(R.id.rv_knowledge), rec.title).performClick();
        RecordDetailActivity detail = (RecordDetailActivity) Screens.waitForNext(app, 20000);
        // Waits for both the loaded detail and the transcript page's view.
        Screens.waitFor(() -> vm(detail).recordDetail.getValue() != null && page(detail, 0).getView() != null, 5000);
        return detail;
    }

    private void transcribe(RecordDetailActivity detail) {
        page(detail, 0).requireView().findViewById(R.id.btn_transcribe).performClick();
        generate(detail);
        Screens.waitFor(() -> vm(detail).recordDetail.getValue().status == 2, 20000);
        // More than one child means at least one transcript line plus the footer.
        Screens.waitFor(() -> ((RecyclerView) page(detail, 0).requireView().findViewById(R.id.rv_transcripts)).getChildCount() > 1, 2000);
    }

    /** The settings sheet's Generate, once the preference has loaded. */
    private void generate(RecordDetailActivity detail) {
        DialogFragment settings = dialog(detail.getSupportFragmentManager(), "GenerateSettingsDialog");
        // The speaker switch is enabled once the preference has loaded; generating before that
        // would not use it.
        Screens.waitFor(() -> settings.requireView().findViewById(R.id.switch_speaker_label).isEnabled(), 5000);
        settings.requireView().findViewById(R.id.btn_generate_settings).performClick();
    }

    private void share(RecordDetailActivity detail, int row) {
        detail.findViewById(R.id.action_share).performClick();
        dialog(detail.getSupportFragmentManager(), "SharePrimaryDialog").requireView().findViewById(row).performClick();
        Screens.waitFor(() -> true, 100);
    }

    private void exportFormat(RecordDetailActivity detail, String tag, int option) {
        // The option index picks a child of the sheet's options container.
        View sheet = dialog(detail.getSupportFragmentManager(), tag).requireView();
        ((android.view.ViewGroup) sheet.findViewById(R.id.container_options)).getChildAt(option).performClick();
        sheet.findViewById(R.id.btn_confirm).performClick();
    }

    /** The intent inside the share chooser the screen opens next. */
    private Intent chooserTarget(RecordDetailActivity detail) {
        Intent[] chooser = new Intent[1];
        // Polls the queue of started activities, keeping the first intent found in the array.
        Screens.waitFor(() -> (chooser[0] = shadowOf(detail).getNextStartedActivity()) != null, 20000);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT.
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void mark(int type, String content, String time) {
        RecordMarkSubmitDto dto = new RecordMarkSubmitDto();
        dto.sessionId = rec.sessionId;
        dto.type = type;
        dto.content = content;
        dto.timeSpan = time;
        // Fails the test at once if the server refuses the mark.
        assertTrue(api().submitFileLabel(dto).blockingGet().isSuccess());
    }

    private List<RecordMarkItem> marks(int session) {
        return api().getRecordMarkList(session).blockingGet().data;
    }

    /** A photo as a phone's gallery holds it. */
    private static byte[] png() {
        // A 640 by 480 opaque blue bitmap, compressed to PNG.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E90FA);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private RecordDetail serverDetail() {
        Record stored = Recordings.record(rec.id);
        return api().getRecordDetail(stored.cloudId, stored.sessionId).blockingGet().data;
    }

    private String serverTodo() {
        Record stored = Recordings.record(rec.id);
        // String.valueOf gives "null" when the to-do has no content yet, so contains() checks
        // never throw.
        return String.valueOf(api().getTodoDetail(new com.obreren.ai.app.data.entity.TodoReq(null, stored.cloudId, 5))
                .blockingGet().data.todoMap.get("content"));
    }

    private static ApiService api() {
        return App.getInstance().getRestAPI().apiService();
    }

    private static RecordDetailViewModel vm(RecordDetailActivity detail) {
        return new ViewModelProvider(detail).get(RecordDetailViewModel.class);
    }

    /** The pager's page for a tab type (ViewPager2 tags pages "f" + item id). */
    private static Fragment page(RecordDetailActivity detail, int type) {
        // The type doubles as the page's item id, so page type 2 is tag "f2".
        return detail.getSupportFragmentManager().findFragmentByTag("f" + type);
    }

    private static DialogFragment dialog(FragmentManager fm, String tag) {
        // Waits for both the fragment and its view, since callers use requireView.
        Screens.waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null, 3000);
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    private static WebView web(Fragment tab) {
        // The tab's WebView lives in its nested WebViewFragment.
        return tab.getChildFragmentManager().findFragmentByTag("WebViewFragment").requireView().findViewById(R.id.webView);
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView value = list.getChildAt(i).findViewById(R.id.tv_value);
            if (value != null && text.contentEquals(value.getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails with the missing text rather than returning null.
        throw new AssertionError("no row " + text);
    }

    private static String text(Fragment fragment, int id) {
        // requireView throws if the fragment's view does not exist yet.
        return text(fragment.requireView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
