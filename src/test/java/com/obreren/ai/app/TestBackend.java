package com.obreren.ai.app;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.obreren.ai.app.data.datastore.DataStoreManager;
import com.obreren.ai.app.data.entity.EmailSendDto;
import com.obreren.ai.app.data.entity.ResponseData;
import com.obreren.ai.app.data.entity.SignUpDto;
import com.obreren.ai.app.data.entity.SmsSendDto;
import com.obreren.ai.app.data.entity.User;
import com.obreren.ai.app.data.network.ApiService;
import com.obreren.ai.app.util.Sm2JsEncryptor;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stub.backend.BackendServer;

/**
 * Starts the backend stand-in once per JVM on a free local port and points the app at it, through
 * the same settings a run uses. Its log is kept in a file, where a test reads a verification code
 * as a user reads it.
 */
public final class TestBackend {

    private TestBackend() {
    }

    /**
     * Surefire's listener: starts the stand-in before the first test, so the app's settings are
     * in place before any sandbox loads RestAPI.
     */
    public static class Starter extends RunListener {
        @Override
        public void testRunStarted(Description description) {
            start();
        }
    }

    public static synchronized void start() {
        if (System.getProperty("recorder.api.url") != null) {
            return;
        }
        try {
            Path log = Files.createTempFile("backend", ".log");
            OutputStream file = new FileOutputStream(log.toFile(), true);
            PrintStream console = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    console.write(b);
                    file.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    console.write(b, off, len);
                    file.write(b, off, len);
                    file.flush();
                }
            }, true));
            System.setProperty("recorder.backend.log", log.toString());
            Path data = Files.createTempDirectory("backend");
            // The seed is copied into the data dir: there a test issues what an operator issues
            // (activation codes), without touching the project's seed.
            if (System.getProperty("backend.seed") == null) {
                Path seed = data.resolve("seed.json");
                Files.copy(Path.of("stubs/backend/seed.json"), seed);
                System.setProperty("backend.seed", seed.toString());
            }
            BackendServer server = BackendServer.start(0, data.toFile());
            System.setProperty("recorder.api.url", "http://127.0.0.1:" + server.getPort() + "/api/");
            System.setProperty("recorder.sm2.publicKey", server.getPublicKeyHex());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs a new e-mail account up at the stand-in through the app's own API client and stores it
     * as the signed-in user, as VerificationCodeActivity does; returns the stored user.
     */
    public static User signUp(String email, String password) throws IOException {
        start();
        App app = App.getInstance();
        ApiService api = app.getRestAPI().apiService();
        api.emailSend(new EmailSendDto(1, encrypt(email))).blockingGet();
        return keep(api.signUp(new SignUpDto("email", null, encrypt(email),
                encrypt(password), lastCode(email))).blockingGet());
    }

    /** The same for a phone number under its calling code, e.g. "+44". */
    public static User signUpPhone(String area, String phone, String password) throws IOException {
        start();
        App app = App.getInstance();
        ApiService api = app.getRestAPI().apiService();
        api.smsSend(new SmsSendDto(1, area, encrypt(phone))).blockingGet();
        return keep(api.signUp(new SignUpDto("phone", area, encrypt(phone),
                encrypt(password), lastCode(phone))).blockingGet());
    }

    private static User keep(ResponseData<User> r) {
        if (!r.isSuccess()) {
            throw new IllegalStateException(r.message);
        }
        DataStoreManager store = App.getInstance().getDataStoreManager();
        store.saveUser(r.data).blockingGet();
        // The token the app sends is cached from the user stream, which catches up a moment later.
        Screens.waitFor(() -> r.data.accessToken.equals(store.getAccessToken()), 2000);
        return r.data;
    }

    /** Encrypts as the app does, with the key in the app's setting. */
    public static String encrypt(String text) {
        String[] out = new String[1];
        new Sm2JsEncryptor(App.getInstance()).encrypt(text, null, new Sm2JsEncryptor.EncryptCallback() {
            @Override
            public void onEncrypted(String encryptedData) {
                out[0] = encryptedData;
            }

            @Override
            public void onError(String errorMessage) {
                throw new IllegalStateException(errorMessage);
            }
        });
        return out[0];
    }

    /** The newest code the stand-in "sent" to the given account, read from its log. */
    public static String lastCode(String account) throws IOException {
        List<String> lines = Files.readAllLines(Path.of(System.getProperty("recorder.backend.log")),
                StandardCharsets.UTF_8);
        Pattern p = Pattern.compile("verification code for \\w+:(?:\\S+:)?" + Pattern.quote(account) + " .*: (\\d{6})");
        String code = null;
        for (String line : lines) {
            Matcher m = p.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }
}
