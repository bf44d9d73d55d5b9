/*
 * Drives the app's in-app web pages under Robolectric, acting as a page's script would, after
 * reaching them from the Me tab, a folder's assistant page or the account deletion screen. call
 * invokes the NativeBridge object registered on the WebView by reflection, runs the main looper,
 * and polls the last evaluated JavaScript for the Bridge.onCallback answer that carries its own
 * callback id. lastAnswer turns that answer's JS string literal back into JSON. The Microphone
 * shadow replaces MediaRecorder's stop so that a recording leaves a real audio file of the length
 * it ran, which the voice test sends on to speech-to-text.
 */
package com.obreren.ai.app.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.TestBackend;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.ui.account.DeleteAccountActivity;
import com.obreren.ai.app.ui.main.MainActivity;
import com.obreren.ai.app.ui.membership.AiLimitDialog;
import com.obreren.ai.app.ui.membership.PurchaseMembershipActivity;
import com.obreren.ai.app.ui.other.OtherJobsTest;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Date;
import java.util.Set;

/** In-app web pages and the bridge their scripts call, as a signed-in user opens them. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts bridge calls so each one gets its own callback id: the first call sends cb_1 and the
     * third sends cb_3.
     */
    private static int calls;

    /**
     * What a page's script does: window.NativeBridge.callNative(method, params, id). Waits up to
     * waitMs for the app's Bridge.onCallback answer and returns its JSON (null when none is due).
     */
    public static JsonObject call(WebView web, String method, String params, long waitMs) throws Exception {
        String id = "cb_" + (++calls);
        Object bridge = shadowOf(web).getJavascriptInterface("NativeBridge");
        // setAccessible lets reflection invoke the public method even when the bridge's class
        // itself is not public.
        Method callNative = bridge.getClass().getMethod("callNative", String.class, String.class, String.class);
        callNative.setAccessible(true);
        callNative.invoke(bridge, method, params, id);
        // Runs what the bridge posted to the main thread, so answers given at once, toasts and UI
        // changes are in place before this method goes on.
        shadowOf(Looper.getMainLooper()).idle();
        // A waitMs of 0 is for calls whose outcome is read some other way, such as a sheet
        // confirmed later or an activity started.
        if (waitMs == 0) {
            return null;
        }
        // Matching this call's own id keeps an earlier call's answer from passing for this one;
        // waitFor gives up after waitMs.
        String prefix = "javascript:Bridge.onCallback('" + id + "', '";
        Screens.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith(prefix), waitMs);
        return lastAnswer(web);
    }

    /**
     * What the page's Bridge.onCallback gets from the last answer: the string the JS literal
     * stands for, read by JSON.parse (strict).
     */
    private static JsonObject lastAnswer(WebView web) throws IOException {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The literal sits between the first "', '" and the closing "')": for
        // javascript:Bridge.onCallback('cb_2', 'X') it is X.
        String literal = js.substring(js.indexOf("', '") + 4, js.length() - 2);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c == '\\') {
                c = literal.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(literal.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                }
            }
            text.append(c);
        }
        return new Gson().getAdapter(JsonObject.class).read(new JsonReader(new StringReader(text.toString())));
    }

    /**
     * Text of the latest toast as the app's layout shows it in R.id.toast_text, or null when no
     * toast has appeared.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void pagesFromTheMeTabOpenAndTheirScriptsGetAnswers() throws Exception {
        FragmentActivity main = OtherJobsTest.meTab(app);

        // The web-app row copies the link.
        main.findViewById(R.id.item_recpoint_web).performClick();
        Activity rec = Screens.follow(app);
        rec.findViewById(R.id.btn_copy_link).performClick();
        assertEquals("https://web.example/", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(rec.getString(R.string.share_link_copied), toast());

        // The user guide opens in the in-app web view under its own title.
        main.findViewById(R.id.item_user_guide).performClick();
        WebViewActivity page = (WebViewActivity) Screens.follow(app);
        WebView web = page.findViewById(R.id.web_view);
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        assertEquals("https://app.example/subscription/userGuide", shadowOf(web).getLastLoadedUrl());
        assertEquals(page.getString(R.string.user_guide), toolbar.getTitle().toString());
        // Robolectric loads no page, so the finish is signalled by hand; that is when the host
        // injects the window.Bridge script and hides the progress bar.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.Bridge = {"));
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());

        // A successful answer carries success true and code 0.
        JsonObject answer = call(web, "showToast", "{\"message\":\"Saved\"}", 1000);
        assertTrue(answer.get("success").getAsBoolean());
        assertEquals(0, answer.get("code").getAsInt());
        assertEquals("Saved", toast());
        // A page opened under its own title keeps it: setTitle leaves the toolbar as it was,
        // unlike the untitled assistant page in the next test.
        call(web, "setTitle", "{\"title\":\"Guide v2\"}", 1000);
        assertEquals(page.getString(R.string.user_guide), toolbar.getTitle().toString());
        call(web, "hideToolbar", "{}", 1000);
        assertEquals(View.GONE, toolbar.getVisibility());
        call(web, "showToolbar", "{}", 1000);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(App.getInstance().getDataStoreManager().getAccessToken(),
                call(web, "getToken", "{}", 1000).getAsJsonObject("data").get("token").getAsString());
        // A site the page navigates to gets no token.
        shadowOf(web).pushEntryToHistory("https://elsewhere.example/");
        // The refusal is an answer with success false and no data field at all.
        answer = call(web, "getToken", "{}", 1000);
        assertFalse(answer.get("success").getAsBoolean());
        assertFalse(answer.has("data"));
        assertEquals("en", call(web, "getLanguage", "{}", 1000).getAsJsonObject("data").get("language").getAsString());
        // An unknown method is answered, not ignored: code -1 and a message naming the method.
        answer = call(web, "nope", "{}", 1000);
        assertFalse(answer.get("success").getAsBoolean());
        assertEquals(-1, answer.get("code").getAsInt());
        assertEquals("Unknown method: nope", answer.get("message").getAsString());

        // No answer is awaited; what counts is the ACTION_VIEW intent started for the URL.
        call(web, "openSystemBrowser", "{\"url\":\"https://example.org/terms\"}", 0);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/terms", browser.getDataString());

        // Back walks the page's history first, then closes the screen.
        shadowOf(web).setCanGoBack(true);
        page.getOnBackPressedDispatcher().onBackPressed();
        // The page had history, so back went one step in it and the screen stays open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(page.isFinishing());

        // The page host as a fragment, where account deletion shows its terms.
        Activity terms = Screens.start(DeleteAccountActivity.createIntent(app));
        WebView termsWeb = terms.findViewById(R.id.webView);
        assertEquals("https://docs.example/document?agreement=deregister", shadowOf(termsWeb).getLastLoadedUrl());
        assertTrue(call(termsWeb, "showToast", "{\"message\":\"Read to the end\"}", 1000).get("success").getAsBoolean());
        assertEquals("Read to the end", toast());
    }

    @Test
    public void pageOpensPopupsOtherPagesAndSharesAFileItHandsOver() throws Exception {
        FragmentActivity main = OtherJobsTest.meTab(app);
        main.findViewById(R.id.item_help_support).performClick();
        WebViewActivity page = (WebViewActivity) Screens.follow(app);
        WebView web = page.findViewById(R.id.web_view);

        // A choice sheet built from the page's options; the confirmed option's type goes back.
        call(web, "openPop", "{\"title\":\"Export\",\"subText\":\"Share\",\"options\":"
                + "[{\"label\":\"Text\",\"type\":\"txt\"},{\"label\":\"Word\",\"type\":\"docx\"}]}", 0);
        // The sheet is found by its fragment tag; the page's title fills the sheet's title and its
        // subText labels the confirm button.
        ShareDialogForH5 sheet = (ShareDialogForH5) page.getSupportFragmentManager().findFragmentByTag("ShareDialogForH5");
        View sheetView = sheet.requireView();
        assertEquals("Export", ((TextView) sheetView.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Share", ((TextView) sheetView.findViewById(R.id.btn_confirm)).getText().toString());
        ViewGroup options = sheetView.findViewById(R.id.container_options);
        // Selecting the second option shows its check and hides the first's, so only one option is
        // marked at a time.
        options.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, options.getChildAt(1).findViewById(R.id.iv_check).getVisibility());
        assertEquals(View.INVISIBLE, options.getChildAt(0).findViewById(R.id.iv_check).getVisibility());
        sheetView.findViewById(R.id.btn_confirm).performClick();
        // The confirm click answers at once, so the answer is read without call's wait; data.key
        // is the type of the chosen option.
        JsonObject answer = lastAnswer(web);
        assertEquals("docx", answer.getAsJsonObject("data").get("key").getAsString());
        // A sheet sent without options opens empty, and its button only closes it.
        call(web, "openPop", "{\"title\":\"Export\"}", 0);
        ShareDialogForH5 empty = (ShareDialogForH5) page.getSupportFragmentManager().findFragmentByTag("ShareDialogForH5");
        assertEquals(0, ((ViewGroup) empty.requireView().findViewById(R.id.container_options)).getChildCount());
        empty.requireView().findViewById(R.id.btn_confirm).performClick();
        // Runs the pending dismissal so the fragment is gone before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getSupportFragmentManager().findFragmentByTag("ShareDialogForH5"));

        call(web, "showAiLimitPop", "{}", 0);
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("AiLimitDialog") instanceof AiLimitDialog);

        // Subscribe opens the membership purchase screen instead of another web page.
        call(web, "navigateTo", "{\"page\":\"Subscribe\"}", 1000);
        assertEquals(PurchaseMembershipActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A page opened without a title takes the one its script sets, and can close itself.
        call(web, "navigateTo", "{\"page\":\"AIAssistant\"}", 1000);
        WebViewActivity assistant = (WebViewActivity) Screens.follow(app);
        WebView aWeb = assistant.findViewById(R.id.web_view);
        assertEquals("https://assistant.example/server", shadowOf(aWeb).getLastLoadedUrl());
        call(aWeb, "setTitle", "{\"title\":\"Assistant\"}", 1000);
        assertEquals("Assistant", ((Toolbar) assistant.findViewById(R.id.toolbar)).getTitle().toString());
        call(aWeb, "closePage", "{}", 1000);
        assertTrue(assistant.isFinishing());

        // A file the page hands over is downloaded and offered to other apps through the FileProvider.
        String url = App.getInstance().getRestAPI().apiService().uploadFileLabelImage(
                MultipartBody.Part.createFormData("file", "chart.png", RequestBody.create(new byte[]{(byte) 0x89, 'P', 'N', 'G'},
                        MediaType.parse("image/png"))), RequestBody.create("mark", MediaType.parse("text/plain"))).blockingGet().data;
        call(web, "downUrl", "{\"url\":\"" + url + "\"}", 0);
        Intent[] chooser = new Intent[1];
        // The download ends after call returns, so the chooser is polled for up to 5 s; the
        // one-element array lets the lambda keep the intent it found.
        Screens.waitFor(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null, 5000);
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Querying the FileProvider URI shows the shared file keeps the name it was uploaded
        // under.
        try (Cursor c = app.getContentResolver().query(file, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("chart.png", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        }
    }

    /**
     * The phone's microphone, which Robolectric lacks: when a recording stops, the file MediaRecorder
     * was told to write holds a tone as long as the recording ran, encoded as asked (AAC in MP4).
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Uptime when recording began; stop measures the recording's length from it.
         */
        private long startedAt;

        @Implementation
        @Override
        protected void start() {
            super.start();
            startedAt = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // Robolectric's clock moves only as the looper is idled, so idling 2 s between start
            // and stop gives seconds = 2.0 and a tone of 2.0 s.
            double seconds = (SystemClock.uptimeMillis() - startedAt) / 1000.0;
            try {
                // ffmpeg writes a 440 Hz sine of that length to the path the app passed to
                // setOutputFile, overwriting any file there; a non-zero exit fails the test.
                Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                        "sine=frequency=440:duration=" + seconds, "-c:a", "aac", "-b:a", "128k", "-ar", "44100",
                        "-f", "mp4", getOutputPath()).inheritIO().start();
                assertEquals(0, ffmpeg.waitFor());
            } catch (Exception e) {
                // Wraps checked exceptions, interruption included, in an unchecked one, since
                // stop() declares none.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    @Config(shadows = Microphone.class)
    public void voiceInputForAPageAsksForTheMicrophoneRecordsAndReturnsTheText() throws Exception {
        FragmentActivity main = OtherJobsTest.meTab(app);
        // Denied up front, so startRecording has to ask for the microphone.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        main.findViewById(R.id.item_user_guide).performClick();
        WebViewActivity page = (WebViewActivity) Screens.follow(app);
        WebView web = page.findViewById(R.id.web_view);

        // Stopping before any start gets an error message as its answer.
        assertEquals("Recording not started", call(web, "stopRecording", "{}", 1000).get("message").getAsString());
        // The first time, Android asks for the microphone; the user allows it and recording starts.
        call(web, "startRecording", "{}", 0);
        // startRecording was sent without waiting, so the test polls until the activity has asked
        // for a permission.
        Screens.waitFor(() -> shadowOf(page).getLastRequestedPermission() != null, 2000);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not answer permission requests, so the grant is fed to the activity by
        // hand.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The answer to startRecording comes only after the grant.
        Screens.waitFor(() -> shadowOf(web).getLastEvaluatedJavascript().contains("\"success\":true"), 2000);
        assertEquals("Recording already in progress", call(web, "startRecording", "{}", 1000).get("message").getAsString());

        // Two seconds of speech, then the text from the stand-in's speech-to-text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The long wait covers the recorded file being sent on and turned into text before the
        // answer comes.
        JsonObject answer = call(web, "stopRecording", "{}", 10000);
        assertTrue(answer.get("success").getAsBoolean());
        // The 2.0 in the text matches the tone's length, so the whole recording reached the
        // speech-to-text.
        assertEquals("Voice input of 2.0 seconds.", answer.getAsJsonObject("data").get("text").getAsString());
        // No h5_record_ file may remain in the external cache once the text has been returned.
        File[] left = app.getExternalCacheDir().listFiles((dir, name) -> name.startsWith("h5_record_"));
        assertEquals(0, left.length);
    }

    @Test
    public void assistantPageForAFolderGetsItsCloudIdsNameAndLevel() throws Exception {
        // An address built from nanoTime gives each run a fresh account.
        TestBackend.signUp("info" + System.nanoTime() + "@example.com", "secret123");
        // A synced folder named with quotes and a backslash, holding two synced recordings.
        AppDatabase db = App.getInstance().getDatabase();
        Folder folder = new Folder();
        // The quotes and the backslash must survive escaping into the JS answer and come back
        // intact through lastAnswer.
        folder.name = "Client \"Acme\" \\ 2025";
        folder.cloudId = "f-7";
        // The insert runs on the io scheduler, then the id is read from the first folder the DAO
        // lists, which relies on this being the only folder.
        folder.id = Completable.fromRunnable(() -> db.folderDao().insert(folder)).subscribeOn(Schedulers.io())
                .andThen(db.folderDao().getAllAsync().firstOrError()).blockingGet().get(0).id;
        for (String cloudId : new String[]{"r-1", "r-2"}) {
            Record record = new Record();
            record.title = cloudId;
            record.fileName = cloudId + ".opus";
            record.duration = 60;
            record.recordTime = new Date();
            record.cloudId = cloudId;
            record.cloudStatus = 2;
            // Each recording points at the folder's generated local id, so the page's info can
            // gather both.
            record.folderId = folder.id;
            Completable.fromRunnable(() -> db.recordDao().insert(record)).subscribeOn(Schedulers.io()).blockingAwait();
        }
        // As the AI tab opens the assistant for a whole folder.
        Screens.grantDevicePermissions(app);
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        // Drops the activities started so far, so that what is followed next is the web page.
        shadowOf(app).clearNextStartedActivities();
        // The folder's local id is what is passed here; the page's info must still report its
        // cloud id.
        WebViewActivity.start(main, "https://app.example/assistant", folder.name, 0, folder.id, true);
        WebView web = Screens.follow(app).findViewById(R.id.web_view);

        JsonObject info = call(web, "getInfo", "{}", 5000).getAsJsonObject("data");
        assertEquals("f-7", info.get("fileId").getAsString());
        assertEquals(folder.name, info.get("name").getAsString());
        assertTrue(info.get("isDir").getAsBoolean());
        assertEquals(1, info.get("level").getAsInt());
        assertEquals(0, info.get("contentType").getAsInt());
        // ids joins the recordings' cloud ids with commas in no set order, so they are compared as
        // sets.
        assertEquals(Set.of("r-1", "r-2"), Set.of(info.get("ids").getAsString().split(",")));
    }
}
