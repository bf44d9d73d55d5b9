package com.obreren.ai.app.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.Screens;
import com.obreren.ai.app.TestBackend;
import com.obreren.ai.app.data.db.entity.Folder;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.entity.KnowledgeItemNote;
import com.obreren.ai.app.data.entity.ResponseData;
import com.obreren.ai.app.data.entity.UpdateFolderDto;
import com.obreren.ai.app.data.entity.UseActivationCodeDto;
import com.obreren.ai.app.data.network.ApiService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** What the files jobs start from: a signed-in user, recordings on the phone, documents and notes at the stand-in. */
public final class FilesFixture {

    private FilesFixture() {
    }

    public static ApiService api() {
        return App.getInstance().getRestAPI().apiService();
    }

    /** Signs a new user up at the stand-in, on a phone past the permission walk-through. */
    public static void signIn() throws IOException {
        TestBackend.signUp("files" + System.nanoTime() + "@example.com", "secret123");
        Screens.grantDevicePermissions(RuntimeEnvironment.getApplication());
    }

    /** The launcher, which opens on the files tab. */
    public static FragmentActivity openMain() {
        Application app = RuntimeEnvironment.getApplication();
        return (FragmentActivity) Screens.start(new Intent(app, MainActivity.class));
    }

    /** A folder as the folder sync leaves it: at the stand-in and in Room. */
    public static Folder folder(String name, String color) throws Exception {
        Folder f = new Folder();
        f.name = name;
        f.color = color;
        f.createTime = f.updateTime = new Date();
        return off(() -> {
            f.id = App.getInstance().getDatabase().folderDao().getNextFolderId();
            f.cloudId = api().createOrUpdateFolder(new UpdateFolderDto(null, name, color, String.valueOf(f.id)))
                    .blockingGet().data;
            App.getInstance().getDatabase().folderDao().insert(f);
            return f;
        });
    }

    /** A short Opus recording in the record dir, as the device sync or an import leaves it. */
    public static Record recording(String title, long timeMs, Long folderId) throws Exception {
        Record r = newRecording(title, timeMs);
        r.folderId = folderId;
        return insert(r);
    }

    /** A recording with its 2 s of audio written, not yet in Room. */
    public static Record newRecording(String title, long timeMs) throws Exception {
        File dir = App.getInstance().getRecordDir();
        File ogg = new File(dir, "rec_" + System.nanoTime() + ".ogg");
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=2", "-c:a", "libopus", "-b:a", "64k", "-ar", "16000",
                ogg.getAbsolutePath()).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("ffmpeg failed");
        Record r = new Record();
        r.title = title;
        r.fileName = ogg.getName();
        r.size = (int) ogg.length();
        r.duration = 2;
        r.scene = 1;
        r.sessionId = (int) (timeMs / 1000);
        r.recordTime = r.createTime = r.updateTime = new Date(timeMs);
        return r;
    }

    /** Stores a recording in Room; returns it with its id. */
    public static Record insert(Record r) throws Exception {
        return off(() -> {
            App.getInstance().getDatabase().recordDao().insert(r);
            for (Record x : App.getInstance().getDatabase().recordDao().getAllAsync().blockingFirst()) {
                if (r.title.equals(x.title)) return x;
            }
            throw new AssertionError("not inserted");
        });
    }

    /** Runs Room work off the main thread, as the app does. */
    public static <T> T off(Callable<T> work) throws Exception {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return work.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).get();
    }

    /** Uploads a recording as the sync service does and keeps its cloud id in Room. */
    public static Record uploaded(Record r) throws Exception {
        File ogg = new File(App.getInstance().getRecordDir(), r.fileName);
        ResponseData<Long> res = api().syncFileV2("", plain(r.title), plain(r.scene), plain(r.recordTime.getTime()),
                plain(r.duration), plain(r.sessionId), MultipartBody.Part.createFormData("file", ogg.getName(),
                        RequestBody.create(ogg, MediaType.parse("audio/ogg")))).blockingGet();
        r.cloudId = String.valueOf(res.data);
        return off(() -> {
            App.getInstance().getDatabase().recordDao().updateCloudIdAndStatus(r.id, r.cloudId, (short) 1);
            return r;
        });
    }

    private static RequestBody plain(Object value) {
        return RequestBody.create(String.valueOf(value), MultipartBody.FORM);
    }

    /** A text document uploaded to the stand-in; returns its id. */
    public static String document(String fileName, String text) {
        ResponseData<Object> res = api().uploadDoc(MultipartBody.Part.createFormData("file", fileName,
                        RequestBody.create(text.getBytes(StandardCharsets.UTF_8), MediaType.parse("text/plain"))),
                RequestBody.create("txt", MediaType.parse("text/plain"))).blockingGet();
        return String.valueOf(res.data);
    }

    /** A note saved at the stand-in; returns its id. */
    public static String note(String title, String content) {
        api().submitNote(new KnowledgeItemNote(null, title, content)).blockingGet();
        for (KnowledgeItemNote n : api().getKnowledgeNoteList(2).blockingGet().data) {
            if (title.equals(n.title)) return n.id;
        }
        throw new AssertionError("note not saved");
    }

    /** A paid Pro plan: an operator issues an activation code (in the stand-in's seed), the user redeems it. */
    public static void proPlan() throws Exception {
        String code = "FILES-" + System.nanoTime();
        Path seed = Path.of(System.getProperty("backend.seed"));
        JsonObject s = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        JsonObject c = new JsonObject();
        c.addProperty("code", code);
        c.addProperty("memberType", 5);
        c.addProperty("days", 30);
        s.getAsJsonArray("activationCodes").add(c);
        Files.writeString(seed, s.toString());
        if (!api().useActivationCode(new UseActivationCodeDto(code)).blockingGet().isSuccess()) {
            throw new AssertionError("code not redeemed");
        }
    }

    /** Binds the recorder with this serial number to the signed-in user at the stand-in. */
    public static void bindDevice(String sn) {
        api().bindDevice(TestBackend.encrypt(sn)).blockingGet();
    }

    /**
     * What the system's file picker hands back: a content Uri of a file, served with its name,
     * size and type as a documents provider serves them.
     */
    public static Uri picked(File file, String mimeType) {
        PickedFiles.files.put(file.getName(), file);
        PickedFiles.types.put(file.getName(), mimeType);
        Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
        Uri uri = DocumentsContract.buildDocumentUri(PickedFiles.AUTHORITY, file.getName());
        // The bytes come as a stream: a ParcelFileDescriptor cannot be opened on this JVM.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /** A file made with /usr/bin/ffmpeg from a tone, e.g. "meeting.mp3". */
    public static File audioFile(String name, int seconds) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-f", "lavfi",
                "-i", "sine=frequency=330:duration=" + seconds, f.getAbsolutePath()).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("ffmpeg failed");
        return f;
    }

    /** The documents a test picks, keyed by document id (the file name). */
    public static class PickedFiles extends ContentProvider {
        static final String AUTHORITY = "test.picked.files";
        static final Map<String, File> files = new HashMap<>();
        static final Map<String, String> types = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String id = DocumentsContract.getDocumentId(uri);
            File f = files.get(id);
            MatrixCursor c = new MatrixCursor(projection);
            if (f == null) return c;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case DocumentsContract.Document.COLUMN_DOCUMENT_ID -> row[i] = id;
                    case DocumentsContract.Document.COLUMN_DISPLAY_NAME -> row[i] = f.getName();
                    case DocumentsContract.Document.COLUMN_SIZE -> row[i] = f.length();
                    case DocumentsContract.Document.COLUMN_MIME_TYPE -> row[i] = types.get(id);
                    default -> row[i] = null;
                }
            }
            c.addRow(row);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return types.get(DocumentsContract.getDocumentId(uri));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The list tab of the files page: 0 all, 1 audio, 2 docs, 3 notes. */
    public static FilesFragment tabFragment(FragmentActivity main, int type) {
        Fragment root = main.getSupportFragmentManager().findFragmentByTag("FOLDER_FRAGMENT_TAG");
        return (FilesFragment) root.getChildFragmentManager().findFragmentByTag("f" + type);
    }

    /** Taps the tab and returns its list. */
    public static RecyclerView tab(FragmentActivity main, int type) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(type).select();
        return tabFragment(main, type).requireView().findViewById(R.id.rv_knowledge);
    }

    /** The rows a list has, top to bottom (laid out as on a tall screen, so all are there). */
    public static List<View> rows(RecyclerView rv) {
        int width = rv.getWidth() > 0 ? rv.getWidth() : 1080;
        rv.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getLeft() + width, rv.getTop() + 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(rv.getChildAt(i));
        }
        return out;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The file titles a list shows, top to bottom. */
    public static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (View row : rows(rv)) {
            out.add(text(row, R.id.tv_file_title));
        }
        return out;
    }

    /** The row of the file with this title. */
    public static View row(RecyclerView rv, String title) {
        for (View row : rows(rv)) {
            if (title.equals(text(row, R.id.tv_file_title))) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /** A dialog the screen shows under the given tag, once it is up. */
    public static <T extends DialogFragment> T dialog(FragmentActivity a, String tag) {
        return dialog(a.getSupportFragmentManager(), tag);
    }

    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T dialog(FragmentManager fm, String tag) {
        Screens.waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null, 2000);
        return (T) fm.findFragmentByTag(tag);
    }

    /** Presses the confirm button of an ActionConfirmationDialog. */
    public static void confirm(FragmentActivity a, String tag) {
        View v = dialog(a, tag).requireView();
        View positive = v.findViewById(R.id.btn_positive);
        (positive.getVisibility() == View.VISIBLE ? positive : v.findViewById(R.id.btn_positive2)).performClick();
    }

    public static String toast() {
        if (ShadowToast.getLatestToast() == null) return null;
        TextView t = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        return t.getText().toString();
    }
}
