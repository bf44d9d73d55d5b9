// Stand-in for the app's backend (https://recorder.example/api/), which cannot be had here.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.util.encoders.Hex;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import stub.backend.Store.Account;
import stub.backend.Store.Blob;
import stub.backend.Store.Doc;
import stub.backend.Store.Folder;
import stub.backend.Store.Item;
import stub.backend.Store.Mark;
import stub.backend.Store.Member;
import stub.backend.Store.Msg;
import stub.backend.Store.Rec;
import stub.backend.Store.Template;

/**
 * Stand-in for the app's backend (ApiService under https://recorder.example/api/), which cannot be
 * had here. Listens on 127.0.0.1 and serves the same paths under /api/, with real stored state:
 * accounts, tokens, records, documents, devices, membership. AI results are derived from the input
 * (see Texts). Verification codes are "sent" by printing them to System.out. Paying (Google Play)
 * and Google sign-in always refuse.
 */
public final class BackendServer {
    /** How long the stand-in's "AI" work takes before the polled status turns to done. */
    static final long WORK_MILLIS = Long.getLong("backend.workMillis", 2000);
    private static final long DAY = 86_400_000L;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN =
            new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
    private static final Set<String> OPEN = Set.of("point-auth/auth/accountVerify", "point-auth/auth/token",
            "point-auth/google/token", "point-auth/auth/register1", "point-auth/auth/forgetPassword",
            "point-auth/sms/smsSend", "point-auth/sms/emailSend", "point-system/dictOpen/dictionary");
    private static final Set<String> FILES = Set.of("point-operation/workDetail/exportTodoList",
            "point-operation/recording/exportSummarize", "point-operation/recording/exportResult",
            "point-operation/recording/exportTranslate", "point-operation/file-s3/downloadAudioFile",
            "point-operation/workDetail/exportPodcast", "point-operation/recording/exportXmd",
            "point-knowledge/file/export");

    private final HttpServer http;
    private final File dataDir, blobDir, seedDir, seedPath;
    private final JsonObject seed;
    private final BigInteger privateKey;
    private final String publicKeyHex;
    private final SecureRandom random = new SecureRandom();
    private final Store st;

    /** dataDir null keeps everything in memory (uploads go to a temp dir). port 0 picks a free port. */
    public static BackendServer start(int port, File dataDir) throws IOException {
        return new BackendServer(port, dataDir);
    }

    private BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        seedPath = new File(System.getProperty("backend.seed", "stubs/backend/seed.json")).getAbsoluteFile();
        seedDir = seedPath.getParentFile();
        seed = JsonParser.parseString(Files.readString(seedPath.toPath())).getAsJsonObject();
        if (dataDir != null) {
            blobDir = new File(dataDir, "blobs");
            File state = new File(dataDir, "state.json");
            st = state.exists() ? GSON.fromJson(Files.readString(state.toPath()), Store.class) : new Store();
        } else {
            blobDir = Files.createTempDirectory("backend-blobs").toFile();
            st = new Store();
        }
        blobDir.mkdirs();
        issueCodes(seed);
        for (JsonElement e : seedArray("firmware")) seedFile("seed-fw-" + str(e, "version"), str(e, "file"));
        for (JsonElement e : seedArray("appVersions")) seedFile("seed-app-" + str(e, "version"), str(e, "file"));
        JsonArray videos = seedArray("tutorials");
        for (int i = 0; i < videos.size(); i++) seedFile("seed-video-" + i, str(videos.get(i), "file"));

        File keyFile = dataDir == null ? null : new File(dataDir, "sm2-private-key.txt");
        if (keyFile != null && keyFile.exists()) {
            privateKey = new BigInteger(Files.readString(keyFile.toPath()).trim(), 16);
        } else {
            privateKey = new BigInteger(256, random).mod(DOMAIN.getN().subtract(BigInteger.TWO)).add(BigInteger.ONE);
            if (keyFile != null) Files.writeString(keyFile.toPath(), privateKey.toString(16));
        }
        publicKeyHex = Hex.toHexString(DOMAIN.getG().multiply(privateKey).normalize().getEncoded(false));

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        save();
        log("listening on http://127.0.0.1:" + getPort() + "/api/");
        log("SM2 public key: " + publicKeyHex);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getPublicKeyHex() {
        return publicKeyHex;
    }

    public void stop() {
        http.stop(0);
        synchronized (this) {
            save();
            if (dataDir == null) {
                for (File f : blobDir.listFiles()) f.delete();
                blobDir.delete();
            }
        }
    }

    /** Arguments: [port, default 8080] [data dir, default ./backend-data]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port, new File(args.length > 1 ? args[1] : "backend-data"));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        path = path.startsWith("/api/") ? path.substring(5) : "";
        Raw out;
        try {
            Req q = new Req(ex);
            synchronized (this) {
                try {
                    Object data = route(path, q);
                    out = data instanceof Raw r ? r : json(200, envelope(200, "success", data));
                } finally {
                    save();
                }
            }
        } catch (Fail f) {
            int status = f.http == 200 && FILES.contains(path) ? 404 : f.http;
            out = json(status, envelope(status == 200 ? 500 : status, f.getMessage(), f.data));
        } catch (Exception e) {
            log("error on " + path + ": " + e);
            out = json(500, envelope(500, String.valueOf(e.getMessage()), null));
        }
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", out.type);
            if (out.name != null) {
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + enc(out.name));
            }
            ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
            if (out.body.length > 0) ex.getResponseBody().write(out.body);
        } catch (IOException e) {
            log("could not answer " + path + ": " + e);
        }
    }

    private Object route(String p, Req q) throws Exception {
        if (p.startsWith("download/")) return download(p);
        if (p.startsWith("share/")) return sharePage(p, q);
        if (p.isEmpty()) throw new Fail(404, "Not found");
        Account u = OPEN.contains(p) ? null : signedIn(q);
        return switch (p) {
            case "point-auth/auth/accountVerify" -> byKey(accountKey(q.s("type"), q.s("phoneArea"), decrypt(q.s("value")))) != null;
            case "point-auth/auth/token" -> login(q);
            case "point-auth/google/token" -> throw new Fail("Google sign-in is not available on this server");
            case "point-auth/auth/register1" -> register(q);
            case "point-auth/auth/forgetPassword" -> resetPassword(q);
            case "point-auth/sms/smsSend" -> sendCode(q, "phone", q.s("phone"));
            case "point-auth/sms/emailSend" -> sendCode(q, "email", q.s("email"));
            case "point-system/dictOpen/dictionary", "point-system/dict-biz/dictionary" -> {
                JsonElement list = seed.getAsJsonObject("dicts").get(q.s("code"));
                yield list == null ? new JsonArray() : list;
            }
            case "point-system/user/appDetail" -> user(u, q.token, false);
            case "point-system/user/appEditUserName" -> { u.name = required(q.s("name"), "Nickname"); yield true; }
            case "point-system/user/appEditUser" -> { u.avatar = required(q.s("avatar"), "Avatar"); yield true; }
            case "point-system/user/appLogout" -> deleteAccount(u);
            case "point-system/localConfig/detail" -> u.pref;
            case "point-system/localConfig/update" -> {
                u.pref = GSON.fromJson(q.json(), new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
                yield true;
            }
            case "point-system/userDir/submit" -> saveFolder(u, q);
            case "point-system/userDir/remove" -> removeFolders(u, q.s("ids"));
            case "point-system/userDir/getUserDirs" -> st.folders.values().stream().filter(f -> u.id.equals(f.userId))
                    .map(f -> map("id", f.id, "dirName", f.dirName, "color", f.color, "localDirCode", f.localDirCode,
                            "isDeleted", 0)).collect(Collectors.toList());
            case "point-operation/summarizeCode/getUserSummaryConfigs" -> templates(u);
            case "point-operation/summarizeTemplate/detail" -> {
                JsonObject t = systemTemplate("id", q.s("id"));
                if (t == null) throw new Fail("Template not found");
                yield map("id", str(t, "id"), "name", str(t, "dictValue"), "content", str(t, "content"), "description", str(t, "description"));
            }
            case "point-operation/summarizeCustom/detail" -> {
                Template t = owned(st.templates, q.s("id"), u, "Template");
                yield map("id", t.id, "name", t.name, "content", t.content);
            }
            case "point-operation/summarizeCustom/submit" -> saveTemplate(u, q);
            case "point-operation/summarizeCustom/remove" -> {
                for (String id : ids(q.s("ids"))) st.templates.remove(owned(st.templates, id, u, "Template").id.toString());
                yield true;
            }
            case "point-operation/summarizeCustom/aiOptimization" -> {
                String content = required(q.s("content"), "Template content");
                if (!useAi(u, "Custom template", null, "Template optimisation", content)) throw new Fail(AI_USED_UP);
                yield map("content", Texts.optimise(content));
            }
            case "point-operation/lexicon/getLexicon" -> map("content", u.lexicon);
            case "point-operation/lexicon/submit" -> {
                String[] terms = GSON.fromJson(required(q.s("content"), "Terms"), String[].class);
                u.lexicon = GSON.toJson(terms);
                yield true;
            }
            // recordings
            case "point-operation/file-s3/syncFileV2" -> uploadRecording(u, q);
            case "point-operation/file/userSyncFileV2" -> makePrivate(u, q);
            case "point-operation/file/getListV2" -> st.records.values().stream().filter(r -> u.id.equals(r.userId))
                    .map(r -> {
                        advance(r);
                        return map("id", r.id, "recordingType", r.scene, "name", r.name, "sn", r.sn, "sessionId", r.sessionId,
                                "duration", r.duration, "status", r.status, "zxStatus", r.zx, "proactiveDeleted", r.proactiveDeleted);
                    }).collect(Collectors.toList());
            case "point-operation/file-s3/getFileDownloadUrl" -> {
                Rec r = st.records.get(String.valueOf(q.s("id")));
                Blob b = r != null && u.id.equals(r.userId) ? st.blobs.get(r.audio) : st.blobs.get(String.valueOf(q.s("id")));
                if (b == null || b.owner != null && !b.owner.equals(u.id)) throw new Fail("File not found");
                yield url(q, b);
            }
            case "point-operation/file-s3/appDeletedByIds" -> {
                for (String id : ids(q.s("ids"))) {
                    Rec r = owned(st.records, id, u, "Recording");
                    r.status = 1;
                    r.proactiveDeleted = true;
                }
                yield true;
            }
            case "point-operation/file/moveFiles" -> moveFiles(u, q);
            case "point-operation/file/editFileName" -> { owned(st.records, q.s("id"), u, "Recording").name = required(q.s("name"), "Name"); yield true; }
            case "point-operation/recording/detail" -> detail(advance(owned(st.records, q.s("fileId"), u, "Recording")));
            case "point-operation/work/getDirIsEmpty" -> ids(q.s("ids")).stream().map(st.records::get)
                    .anyMatch(r -> r == null || !u.id.equals(r.userId) || advance(r).zx != 2);
            case "point-operation/ai/startLocalTransferV2" -> transcribe(u, q);
            case "point-operation/ai/translate" -> translate(u, q);
            case "point-operation/recording/updateSpeaker" -> editTranscript(u, q, false);
            case "point-operation/recordingLanguage/updateSpeaker" -> editTranscript(u, q, true);
            case "point-operation/recording/appShareV2" -> {
                Rec r = owned(st.records, q.s("fileId"), u, "Recording");
                if (r.shareKey == null) r.shareKey = secret();
                yield "http://" + q.host() + "/api/share/" + r.shareKey + "?parts=" + enc(String.valueOf(q.s("type")));
            }
            case "point-operation/fileLabel/getList" -> st.marks.values().stream()
                    .filter(m -> u.id.equals(m.userId) && String.valueOf(m.sessionId).equals(q.s("sessionId")))
                    .map(m -> map("id", m.id, "content", m.content, "timestamp", m.timestamp, "type", m.type,
                            "sessionId", m.sessionId, "showFilePath", m.type == 2 ? m.content : null))
                    .collect(Collectors.toList());
            case "point-operation/fileLabel/submit" -> saveMark(u, q);
            case "point-operation/file-s3/uploadFile" -> {
                Part f = q.multipart().get("file");
                if (f == null || f.data.length == 0) throw new Fail("No file");
                yield url(q, putBlob(null, f.name, f.type, f.data));
            }
            case "point-operation/work/getTodoDetail" -> {
                Rec r = advance(owned(st.records, q.s("relatedId"), u, "Recording"));
                if (r.todoId == null) r.todoId = nid();
                yield map("id", r.todoId, "todoStatus", r.todo,
                        "todo", r.todo == 2 ? map("id", r.todoId, "content", GSON.toJson(r.todos)) : null);
            }
            case "point-operation/work/generateTodo" -> {
                Rec r = byTodoId(u, q.s("id"));
                if (r.zx != 2) throw new Fail("Transcribe the recording first");
                if (!useAi(u, r.name, r.scene, "To-do list", null)) throw new Fail(AI_USED_UP);
                r.todo = 1;
                r.todoAt = now() + WORK_MILLIS;
                yield Long.valueOf(r.todoId);
            }
            case "point-operation/workDetail/updateTodo" -> {
                Rec r = byTodoId(u, q.s("id"));
                Integer sort = q.n("sort");
                if (r.todos == null || sort == null || sort < 0 || sort >= r.todos.size()) throw new Fail("To-do not found");
                Store.TodoEntry t = r.todos.get(sort);
                t.assignee = q.s("assignee");
                if (q.s("content") != null) t.content = q.s("content");
                t.dueDate = q.s("dueDate");
                t.dueDateHasTime = q.b("dueDateHasTime");
                t.isChoose = q.b("isChoose");
                yield true;
            }
            case "point-operation/recording/exportResult" -> {
                Rec r = owned(st.records, q.s("id"), u, "Recording");
                if (r.items == null) throw new Fail("No transcript yet");
                yield ".srt".equals(q.s("type")) ? file(r.name + "-Transcript.srt", "application/x-subrip", Texts.srt(r.items, r.duration).getBytes(StandardCharsets.UTF_8))
                        : textFile(r.name + "-Transcript", q.s("type"), Texts.transcriptMd(r.name, r.items));
            }
            case "point-operation/recording/exportTranslate" -> {
                Rec r = owned(st.records, q.s("id"), u, "Recording");
                if (r.trItems == null) throw new Fail("No translation yet");
                yield ".srt".equals(q.s("type")) ? file(r.name + "-Translation.srt", "application/x-subrip", Texts.srt(r.trItems, r.duration).getBytes(StandardCharsets.UTF_8))
                        : textFile(r.name + "-Translation", q.s("type"), Texts.transcriptMd(r.name + " (" + r.trLanguage + ")", r.trItems));
            }
            case "point-operation/recording/exportSummarize" -> textFile(summarised(u, q).name + "-Summary", q.s("type"), summarised(u, q).summary);
            case "point-operation/workDetail/exportPodcast" -> textFile(summarised(u, q).name + "-Podcast", q.s("type"), Texts.podcastMd(summarised(u, q)));
            case "point-operation/recording/exportXmd" -> file(summarised(u, q).name + "-Mind map.png", "image/png", Texts.mindMapPng(summarised(u, q).summary));
            case "point-operation/workDetail/exportTodoList" -> {
                Rec r = owned(st.records, q.s("id"), u, "Recording");
                if (r.todos == null) throw new Fail("No to-do list yet");
                yield textFile(r.name + "-To-do", q.s("type"), Texts.todoMd(r.name, r.todos));
            }
            case "point-operation/file-s3/downloadAudioFile" -> {
                Blob b = st.blobs.get(owned(st.records, q.s("id"), u, "Recording").audio);
                if (b == null) throw new Fail("No audio");
                yield file(b.name, b.type, read(b));
            }
            case "point-operation/work/getAudioLanguage" -> {
                Part f = q.multipart().get("file");
                if (f == null || f.data.length == 0) throw new Fail("No audio");
                yield String.format(Locale.ROOT, "Voice input of %.1f seconds.", Texts.mp4Seconds(f.data));
            }
            case "point-operation/feedback/like", "point-operation/feedback/save" -> {
                int on = p.endsWith("like") ? 1 : 2;
                st.feedback.put(required(q.s("relevanceId"), "Item"), Integer.valueOf(1).equals(q.n("type")) ? on : 0);
                yield true;
            }
            case "point-operation/fileShow/list" -> {
                List<Object> out = new ArrayList<>();
                // The seed file is read again, so a video an operator adds while the server runs is listed.
                JsonElement all = JsonParser.parseString(Files.readString(seedPath.toPath())).getAsJsonObject().get("tutorials");
                JsonArray videos = all != null && all.isJsonArray() ? all.getAsJsonArray() : new JsonArray();
                for (int i = 0; i < videos.size(); i++) {
                    seedFile("seed-video-" + i, str(videos.get(i), "file"));
                    Blob b = st.blobs.get("seed-video-" + i);
                    out.add(map("name", str(videos.get(i), "name"), "path", b != null ? url(q, b) : str(videos.get(i), "path")));
                }
                yield out;
            }
            case "point-operation/recording/getPage" -> page(u.transcriptions, q);
            case "point-operation/deduction/appGetPage" -> page(u.aiUses, q);
            // knowledge base
            case "point-knowledge/file/uploadFile" -> uploadDoc(u, q);
            case "point-knowledge/file/removeFile" -> trash(u, q, 1);
            case "point-knowledge/file/restoreFile" -> trash(u, q, 0);
            case "point-knowledge/file/removeCompletely" -> trash(u, q, -1);
            case "point-knowledge/file/editName", "point-knowledge/note/editName" -> {
                Doc d = owned(st.docs, q.s("id"), u, "Item");
                d.name = required(q.s("name"), "Name");
                d.updated = now();
                yield true;
            }
            case "point-knowledge/file/getList", "point-knowledge/note/getList" -> st.docs.values().stream()
                    .filter(d -> u.id.equals(d.userId) && d.note == p.contains("/note/") && Integer.valueOf(d.status).equals(q.n("type")))
                    .map(d -> doc(d, false)).collect(Collectors.toList());
            case "point-knowledge/note/submit" -> saveNote(u, q);
            case "point-knowledge/file/getDetail", "point-knowledge/note/getDetail" -> {
                Doc d = advance(owned(st.docs, q.s("id"), u, "Item"));
                d.isRead = true;
                yield doc(d, true);
            }
            case "point-knowledge/file/export" -> {
                Doc d = owned(st.docs, q.s("id"), u, "Item");
                yield d.note ? textFile(d.name, ".txt", d.text) : file(d.fileName, st.blobs.get(d.blob).type, read(st.blobs.get(d.blob)));
            }
            case "point-knowledge/knowledgeSession/createQuiz" -> ask(u, q);
            // membership
            case "point-commodity/commodity/getListV2" -> map("subscribe", seedArray("plans"), "addOn", seedArray("addOns"));
            case "point-commodity/userMember/getUserMember" -> member(u);
            case "point-commodity/googlePay/checkPay" -> {
                Fail f = new Fail("Purchases cannot be verified on this server; nothing was granted.");
                f.data = f.getMessage();
                throw f;
            }
            case "point-commodity/codeDetail/useCode" -> redeem(u, q.s("code"));
            case "point-commodity/order/getOrderList" -> page(u.orders, q).get("records");
            // devices and versions
            case "point-product/device/bandingEquipment" -> {
                String sn = required(decrypt(q.s("sn")), "Serial number");
                Store.Device d = st.devices.get(sn);
                if (d != null && !u.id.equals(d.userId)) throw new Fail("This device is bound to another account");
                if (d == null) {
                    d = new Store.Device();
                    d.id = Long.parseLong(nid());
                    d.sn = sn;
                    d.userId = u.id;
                    st.devices.put(sn, d);
                }
                yield true;
            }
            case "point-product/device/unbindTheEquipment" -> st.devices.remove(device(u, q.s("sn")).sn) != null;
            case "point-product/device/connectEquipment" -> {
                Store.Device d = device(u, q.s("sn"));
                st.devices.values().forEach(x -> x.isUse = x == d || !u.id.equals(x.userId) && x.isUse);
                yield true;
            }
            case "point-product/device/relieveEquipmentStatus" -> { device(u, q.s("sn")).isUse = false; yield true; }
            case "point-product/device/getUserEquipmentList" -> st.devices.values().stream().filter(d -> u.id.equals(d.userId))
                    .map(d -> map("id", d.id, "name", d.sn, "sn", d.sn, "isUse", d.isUse)).collect(Collectors.toList());
            case "point-product/otaSoftware/appOtaSoftwareDetail" -> {
                JsonObject v = newest("appVersions", q.n("version"));
                Blob b = v == null ? null : st.blobs.get("seed-app-" + str(v, "version"));
                yield v == null ? null : map("version", v.get("version").getAsInt(), "upgradeType", num(v, "upgradeType"),
                        "remark", str(v, "remark"), "androidDownloadPath", b != null ? url(q, b) : str(v, "androidDownloadPath"));
            }
            case "point-product/ota/appOtaDetail" -> {
                required(decrypt(q.header("sn")), "Serial number");
                JsonObject v = newest("firmware", q.n("version"));
                Blob b = v == null ? null : st.blobs.get("seed-fw-" + str(v, "version"));
                yield v == null || b == null ? null : map("version", str(v, "version"), "versionDetail", str(v, "versionDetail"),
                        "fileSize", String.valueOf(b.size), "fileId", b.id);
            }
            default -> throw new Fail(404, "No such endpoint: " + p);
        };
    }

    private static final String AI_USED_UP = "Your AI requests for this period are used up";

    /** Every other call needs "point-auth: Bearer <token>"; without a valid one it gets HTTP 401. */
    private Account signedIn(Req q) {
        String auth = q.header("point-auth");
        q.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        Account u = st.users.get(st.tokens.get(q.token));
        if (u == null) throw new Fail(401, "Please sign in again");
        refreshMember(u.member);
        return u;
    }

    // ---------------------------------------------------------------- accounts

    private static String accountKey(String type, String area, String value) {
        if (value == null || value.isBlank()) throw new Fail("Account is missing");
        return "phone".equals(type) ? "phone:" + (area == null ? "" : area.replaceAll("\\D", "")) + ":" + value.trim()
                : "email:" + value.trim().toLowerCase(Locale.ROOT);
    }

    private Account byKey(String key) {
        return st.users.values().stream().filter(a -> a.key.equals(key)).findFirst().orElse(null);
    }

    private Object login(Req q) {
        Account a = byKey(accountKey(q.s("accountType"), q.s("phoneArea"), decrypt(q.s("account"))));
        if (a == null || !a.hash.equals(hash(a.salt, decrypt(q.s("password"))))) throw new Fail("Wrong account or password");
        return user(a, issueToken(a), false);
    }

    private Object register(Req q) {
        String type = "phone".equals(q.s("type")) ? "phone" : "email", account = decrypt(q.s("account"));
        String key = accountKey(type, q.s("phoneArea"), account);
        if (byKey(key) != null) throw new Fail("This account is already registered");
        String password = validPassword(decrypt(q.s("password")));
        checkCode(key, 1, q.s("verificationCode"));
        Account a = new Account();
        setPassword(a, password);
        a.id = nid();
        a.key = key;
        a.loginType = type;
        a.name = type.equals("email") ? account.substring(0, Math.max(1, account.indexOf('@')))
                : "User" + account.substring(Math.max(0, account.length() - 4));
        do {
            a.codeId = String.valueOf(10_000_000 + random.nextInt(90_000_000));
        } while (st.users.values().stream().anyMatch(x -> x.codeId.equals(a.codeId)));
        a.avatar = "/static/avatar/1.png";
        a.pref = GSON.fromJson(seed.get("defaultPreference"), new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        applyLevel(a.member, 1);
        a.member.periodEnd = now() + 30 * DAY;
        st.users.put(a.id, a);
        log("account created: " + key);
        return user(a, issueToken(a), true);
    }

    private Object resetPassword(Req q) {
        String key = accountKey("phone".equals(q.s("type")) ? "phone" : "email", q.s("phoneArea"), decrypt(q.s("account")));
        Account a = byKey(key);
        if (a == null) throw new Fail("This account is not registered");
        String password = validPassword(decrypt(q.s("password")));
        checkCode(key, 2, q.s("verificationCode"));
        setPassword(a, password);
        st.tokens.values().removeIf(a.id::equals);
        return true;
    }

    /** The stand-in's "SMS/e-mail": the code goes to the log, where the user reads it. */
    private Object sendCode(Req q, String kind, String encrypted) {
        int purpose = Integer.valueOf(2).equals(q.n("type")) ? 2 : 1;
        String key = accountKey(kind, q.s("phoneArea"), decrypt(encrypted));
        if (purpose == 1 && byKey(key) != null) throw new Fail("This account is already registered");
        if (purpose == 2 && byKey(key) == null) throw new Fail("This account is not registered");
        Store.Code c = new Store.Code();
        c.code = String.format("%06d", random.nextInt(1_000_000));
        c.expires = now() + 10 * 60_000;
        st.codes.put(key + "|" + purpose, c);
        log("verification code for " + key + " (" + (purpose == 1 ? "sign-up" : "password reset") + "): " + c.code);
        return 600L;
    }

    private void checkCode(String key, int purpose, String code) {
        Store.Code c = st.codes.get(key + "|" + purpose);
        if (c == null || c.expires < now() || !c.code.equals(code)) throw new Fail("Wrong or expired verification code");
        st.codes.remove(key + "|" + purpose);
    }

    private static String validPassword(String password) {
        if (password == null || password.length() < 8 || password.length() > 16) throw new Fail("Password must have 8 to 16 characters");
        return password;
    }

    private void setPassword(Account a, String password) {
        a.salt = secret();
        a.hash = hash(a.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return Hex.toHexString(md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String issueToken(Account a) {
        String token = secret() + secret();
        st.tokens.put(token, a.id);
        return token;
    }

    private static Map<String, Object> user(Account a, String token, boolean first) {
        return map("id", a.id, "name", a.name, "codeId", a.codeId, "avatar", a.avatar, "loginType", a.loginType,
                "accessToken", token, "isFirstLogin", first);
    }

    private Object deleteAccount(Account u) {
        st.tokens.values().removeIf(u.id::equals);
        new ArrayList<>(st.records.values()).stream().filter(r -> u.id.equals(r.userId)).forEach(this::removeRecord);
        new ArrayList<>(st.docs.values()).stream().filter(d -> u.id.equals(d.userId)).forEach(this::removeDoc);
        for (Map<String, ? extends Store.Owned> m : List.of(st.folders, st.marks, st.templates, st.devices)) {
            m.values().removeIf(o -> u.id.equals(o.userId));
        }
        st.users.remove(u.id);
        log("account deleted: " + u.key);
        return true;
    }

    /** SM2 (sm2p256v1), hex C1C3C2 with C1 sent without its 04 prefix. */
    private String decrypt(String hex) {
        if (hex == null || hex.isEmpty()) return null;
        try {
            byte[] c = Hex.decode(hex), in = new byte[c.length + 1];
            in[0] = 4;
            System.arraycopy(c, 0, in, 1, c.length);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, new ECPrivateKeyParameters(privateKey, DOMAIN));
            return new String(engine.processBlock(in, 0, in.length), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail("Could not decrypt the request");
        }
    }

    // ---------------------------------------------------------------- membership

    private void applyLevel(Member m, int level) {
        JsonObject levels = seed.getAsJsonObject("levels");
        JsonObject l = levels.has(String.valueOf(level)) ? levels.getAsJsonObject(String.valueOf(level)) : levels.getAsJsonObject("1");
        m.level = level;
        m.planSeconds = num(l, "speechSeconds");
        m.aiLimit = num(l, "aiTimes");
        m.cloudKb = l.get("cloudKb").getAsLong();
    }

    /** Ends lapsed subscriptions and add-on packs; starts a new 30-day quota period when due. */
    private void refreshMember(Member m) {
        long now = now();
        if (m.expires > 0 && now >= m.expires) {
            applyLevel(m, 1);
            m.expires = 0;
            m.source = null;
            m.subType = 0;
            m.subStatus = 0;
        }
        while (now >= m.periodEnd) {
            m.periodEnd += 30 * DAY;
            m.planUsed = 0;
            m.aiUsed = 0;
        }
        m.packs.removeIf(p -> now >= p.end);
    }

    private static boolean unlimited(Member m) {
        return m.level == 4 || m.level == 6;
    }

    /** Takes transcription seconds from the plan first, then from add-on packs. */
    private static boolean useSeconds(Member m, int seconds) {
        if (unlimited(m)) return true;
        int left = m.planSeconds - m.planUsed + m.packs.stream().mapToInt(p -> p.speechDuration - p.useDuration).sum();
        if (seconds > left) return false;
        int fromPlan = Math.min(seconds, m.planSeconds - m.planUsed);
        m.planUsed += fromPlan;
        seconds -= fromPlan;
        for (Store.Pack p : m.packs) {
            int take = Math.min(seconds, p.speechDuration - p.useDuration);
            p.useDuration += take;
            seconds -= take;
        }
        return true;
    }

    /** Standard members (level 1) have a limited number of AI requests; paid levels do not. */
    private boolean useAi(Account u, String name, Integer scene, String typeName, String summary) {
        Member m = u.member;
        if (m.level == 1 && m.aiUsed >= m.aiLimit) return false;
        if (m.level == 1) m.aiUsed++;
        u.aiUses.add(map("name", name, "recordingType", scene, "summary", summary, "typeName", typeName, "showCreateTime", fmt(now())));
        return true;
    }

    private Map<String, Object> member(Account u) {
        Member m = u.member;
        int packTotal = m.packs.stream().mapToInt(p -> p.speechDuration).sum(), packUsed = m.packs.stream().mapToInt(p -> p.useDuration).sum();
        long cloudUsed = st.records.values().stream().filter(r -> u.id.equals(r.userId) && r.status == 2)
                .mapToLong(r -> st.blobs.containsKey(r.audio) ? st.blobs.get(r.audio).size : 0).sum() / 1024;
        return map("memberLevel", m.level, "memberDuration", m.planSeconds, "durationUse", m.planUsed,
                "durationCount", m.planSeconds + packTotal, "useCount", m.planUsed + packUsed,
                "memberCloud", m.cloudKb, "cloudSpaceUse", cloudUsed, "memberEndTime", day(m.periodEnd),
                "times", m.aiLimit, "useTimes", m.aiUsed, "subscribeType", m.subType, "subscribeStatus", m.subStatus,
                "expirationDate", m.expires == 0 ? null : fmt(m.expires), "belongs", m.source,
                "mealList", m.packs.stream().map(p -> map("speechDuration", p.speechDuration, "useDuration", p.useDuration,
                        "endTime", day(p.end))).collect(Collectors.toList()));
    }

    /** Takes in the codes an operator has issued in the seed file. */
    private void issueCodes(JsonObject s) {
        JsonElement codes = s.get("activationCodes");
        if (codes == null || !codes.isJsonArray()) return;
        for (JsonElement e : codes.getAsJsonArray()) {
            Store.Activation a = GSON.fromJson(e, Store.Activation.class);
            st.activationCodes.putIfAbsent(a.code, a);
        }
    }

    /**
     * Activation codes come only from seed.json (issued by an operator; the file is read again here,
     * so a code added while the server runs works) and work once.
     */
    private Object redeem(Account u, String code) throws IOException {
        issueCodes(JsonParser.parseString(Files.readString(seedPath.toPath())).getAsJsonObject());
        Store.Activation a = code == null ? null : st.activationCodes.get(code);
        if (a == null || a.usedBy != null) throw new Fail("This activation code is not valid or has been used");
        long days = a.days == null ? 30 : a.days;
        String name;
        if (a.memberType != null) {
            Member m = u.member;
            applyLevel(m, a.memberType);
            m.source = "code";
            m.subType = 3;
            m.subStatus = 1;
            m.expires = Math.max(m.expires, now()) + days * DAY;
            JsonObject plan = find(seedArray("plans"), "memberType", String.valueOf(a.memberType));
            name = plan == null ? "Membership" : str(plan, "name");
        } else {
            JsonObject pack = find(seedArray("addOns"), "id", String.valueOf(a.addOnId));
            if (pack == null) throw new Fail("This activation code is not valid or has been used");
            Store.Pack p = new Store.Pack();
            p.speechDuration = num(pack, "speechDuration");
            p.end = now() + days * DAY;
            u.member.packs.add(p);
            name = str(pack, "name");
        }
        a.usedBy = u.id;
        u.orders.add(map("name", name, "orderMoney", 0.0, "orderStatus", 1, "orderTime", fmt(now()),
                "showCreateTime", fmt(now()), "payType", "code", "description", "Activation code"));
        return true;
    }

    // ---------------------------------------------------------------- folders, templates, marks

    private Object saveFolder(Account u, Req q) {
        String id = q.s("id"), code = q.s("localDirCode");
        Folder f = id != null && !id.isEmpty() ? owned(st.folders, id, u, "Folder")
                : st.folders.values().stream().filter(x -> u.id.equals(x.userId) && code != null && code.equals(x.localDirCode))
                .findFirst().orElse(null);
        if (f == null) {
            f = new Folder();
            f.id = nid();
            f.userId = u.id;
            st.folders.put(f.id, f);
        }
        f.dirName = required(q.s("dirName"), "Folder name");
        f.color = q.s("color");
        if (code != null) f.localDirCode = code;
        return f.id;
    }

    private Object removeFolders(Account u, String idList) {
        for (String id : ids(idList)) {
            st.folders.remove(owned(st.folders, id, u, "Folder").id);
            st.records.values().stream().filter(r -> id.equals(r.dirId)).forEach(r -> r.dirId = null);
            st.docs.values().stream().filter(d -> id.equals(d.dirId)).forEach(d -> d.dirId = null);
        }
        return true;
    }

    private Object moveFiles(Account u, Req q) {
        String dir = Integer.valueOf(-1).equals(q.n("type")) ? null : owned(st.folders, q.s("localDirId"), u, "Folder").id;
        for (String id : ids(q.s("ids"))) owned(st.records, id, u, "Recording").dirId = dir;
        for (String id : ids(q.s("fileIds") + "," + q.s("noteIds"))) owned(st.docs, id, u, "Item").dirId = dir;
        return true;
    }

    private List<Object> templates(Account u) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : seedArray("templates")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.remove("content");
            t.addProperty("isCustom", false);
            out.add(t);
        }
        st.templates.values().stream().filter(t -> u.id.equals(t.userId)).forEach(t -> out.add(map("id", t.id,
                "moduleName", "My templates", "dictKey", String.valueOf(t.id), "dictValue", t.name,
                "description", t.content.split("\n")[0], "isCustom", true)));
        return out;
    }

    private JsonObject systemTemplate(String field, String value) {
        return find(seedArray("templates"), field, value);
    }

    private Object saveTemplate(Account u, Req q) {
        String id = q.s("id");
        Template t = id != null && !id.isEmpty() ? owned(st.templates, id, u, "Template") : new Template();
        if (t.id == null) {
            t.id = Long.valueOf(nid());
            t.userId = u.id;
            st.templates.put(t.id.toString(), t);
        }
        t.name = required(q.s("name"), "Template name");
        t.content = required(q.s("content"), "Template content");
        return t.id;
    }

    private Object saveMark(Account u, Req q) {
        Long id = q.n("id") == null ? null : Long.valueOf(q.s("id"));
        if (id != null) {
            Mark m = owned(st.marks, id.toString(), u, "Mark");
            if (q.s("content") == null || q.s("content").isEmpty()) {
                st.marks.remove(id.toString());
            } else {
                m.content = q.s("content");
                if (q.s("timestamp") != null) m.timestamp = q.s("timestamp");
            }
            return true;
        }
        Mark m = new Mark();
        m.id = Long.valueOf(nid());
        m.userId = u.id;
        m.content = required(q.s("content"), "Mark");
        m.timestamp = q.s("timestamp");
        m.type = q.n("type") == null ? 1 : q.n("type");
        m.sessionId = q.n("sessionId") == null ? 0 : q.n("sessionId");
        st.marks.put(m.id.toString(), m);
        return true;
    }

    // ---------------------------------------------------------------- recordings

    private Object uploadRecording(Account u, Req q) throws IOException {
        Map<String, Part> parts = q.multipart();
        Part f = parts.get("file");
        if (f == null || f.data.length == 0) throw new Fail("No audio file");
        String sn = snHeader(q);
        Integer session = intPart(parts.get("sessionId"));
        Rec r = session == null ? null : recording(u, sn, session);
        if (r == null) {
            r = new Rec();
            r.id = nid();
            r.userId = u.id;
            r.created = now();
            st.records.put(r.id, r);
        }
        r.sn = sn;
        r.sessionId = session;
        r.name = required(text(parts.get("name")), "Name");
        r.scene = intPart(parts.get("recordingType"));
        r.duration = intPart(parts.get("duration")) == null ? 0 : intPart(parts.get("duration"));
        String importTime = text(parts.get("importTime"));
        r.importTime = importTime == null || importTime.isEmpty() ? now() : Long.parseLong(importTime.trim());
        if (r.audio != null) dropBlob(r.audio);
        r.audio = putBlob(u.id, f.name == null ? r.name + ".ogg" : f.name, "audio/ogg", f.data).id;
        r.status = r.status == 2 ? 2 : 1;
        r.proactiveDeleted = false;
        return Long.valueOf(r.id);
    }

    /** Moves an uploaded recording into the user's private cloud space (status 2). */
    private Object makePrivate(Account u, Req q) {
        Rec r = recording(u, snHeader(q), q.n("sessionId"));
        if (r == null) throw new Fail("Recording not uploaded");
        long size = st.blobs.get(r.audio).size / 1024;
        long used = st.records.values().stream().filter(x -> u.id.equals(x.userId) && x.status == 2 && x != r)
                .mapToLong(x -> st.blobs.get(x.audio).size / 1024).sum();
        if (used + size > u.member.cloudKb) throw new Fail("Cloud storage is full");
        r.status = 2;
        r.proactiveDeleted = false;
        return Long.valueOf(r.id);
    }

    private Rec recording(Account u, String sn, Integer session) {
        return st.records.values().stream().filter(r -> u.id.equals(r.userId) && java.util.Objects.equals(sn, r.sn)
                && session != null && session.equals(r.sessionId)).findFirst().orElse(null);
    }

    private String snHeader(Req q) {
        String h = q.header("sn");
        return h == null || h.isEmpty() ? null : decrypt(h);
    }

    private Object transcribe(Account u, Req q) {
        Rec r = owned(st.records, q.s("fileId"), u, "Recording");
        if (r.zx == 1) throw new Fail("Transcription is already running");
        if (!useSeconds(u.member, r.duration)) throw new Fail("502");
        long now = now();
        r.diarization = q.b("diarization");
        r.locales = q.s("locales");
        r.summaryLanguage = q.s("summaryLanguage");
        r.isCustom = q.b("isCustom");
        r.template = q.s("summaryCode");
        r.model = q.s("model");
        r.labels = q.s("label");
        r.zx = 1;
        r.zxAt = now + WORK_MILLIS;
        r.zj = r.template == null ? 0 : 1;
        r.zjAt = now + 2 * WORK_MILLIS;
        r.summary = null;
        if (r.xmd != null) dropBlob(r.xmd);
        r.xmd = null;
        r.todo = 0;
        r.todos = null;
        r.fy = 0;
        r.trId = null;
        r.trItems = null;
        if (q.s("translationLanguage") != null) startTranslation(r, q.s("translationLanguage"), q.s("translationLanguageCode"));
        u.transcriptions.add(map("name", r.name, "recordingType", r.scene,
                "duration", String.valueOf(r.duration), "showCreateTime", fmt(now)));
        return Long.valueOf(r.id);
    }

    private Object translate(Account u, Req q) {
        Rec r = advance(owned(st.records, q.s("fileId"), u, "Recording"));
        if (r.zx != 2) throw new Fail("Transcribe the recording first");
        if (!useAi(u, r.name, r.scene, "Translation", q.s("language"))) throw new Fail("502");
        startTranslation(r, q.s("language"), q.s("languageCode"));
        return Long.valueOf(r.trId);
    }

    private void startTranslation(Rec r, String language, String code) {
        r.trId = nid();
        r.trLanguage = language;
        r.trCode = code == null ? language : code;
        r.trItems = null;
        r.fy = 1;
        r.fyAt = now() + 2 * WORK_MILLIS;
    }

    /** Finishes whatever work on the record is due (the app polls the detail while it runs). */
    private Rec advance(Rec r) {
        long now = now();
        if (r.zx == 1 && now >= r.zxAt) {
            r.items = Texts.transcript(r.name, r.duration, Boolean.TRUE.equals(r.diarization));
            r.speakers = Texts.speakers(r.items);
            r.zx = 2;
        }
        if (r.zj == 1 && r.zx == 2 && now >= r.zjAt) {
            Account u = st.users.get(r.userId);
            String[] tpl = {"Summary", ""};
            Template custom = Boolean.TRUE.equals(r.isCustom) ? st.templates.get(r.template) : null;
            JsonObject system = systemTemplate("dictKey", r.template);
            if (custom != null) tpl = new String[]{custom.name, custom.content};
            else if (system != null) tpl = new String[]{str(system, "dictValue"), str(system, "content")};
            if (useAi(u, r.name, r.scene, "Summary", tpl[0])) {
                r.summary = Texts.summary(r, tpl[0], tpl[1]);
                try {
                    r.xmd = putBlob(r.userId, r.name + "-Mind map.html", "text/html; charset=utf-8",
                            Texts.mindMapHtml(r.summary).getBytes(StandardCharsets.UTF_8)).id;
                } catch (IOException e) {
                    log("could not store the mind map: " + e);
                }
                r.zj = 2;
            } else {
                r.zj = 3;
            }
        }
        if (r.fy == 1 && r.zx == 2 && now >= r.fyAt) {
            r.trItems = Texts.translate(r.items, r.trCode);
            r.trSpeakers = r.speakers;
            r.fy = 2;
        }
        if (r.todo == 1 && r.zx == 2 && now >= r.todoAt) {
            r.todos = Texts.todos(r);
            r.todo = 2;
        }
        return r;
    }

    private Map<String, Object> detail(Rec r) {
        Map<String, Object> m = map("id", r.id, "name", r.name, "labels", r.labels, "locales", r.locales,
                "summaryLanguage", r.summaryLanguage, "summarizeTemplate", r.template, "diarization", Boolean.TRUE.equals(r.diarization),
                "speakers", r.speakers, "model", r.model, "result", r.items == null ? null : GSON.toJson(r.items),
                "status", r.zx, "zjStatus", r.zj, "zxFeedStatus", st.feedback.getOrDefault(r.id, 0), "fyStatus", r.fy,
                "fyFeedStatus", r.trId == null ? 0 : st.feedback.getOrDefault(r.trId, 0), "xmdFileId", r.xmd,
                "isHaveTodoList", r.todo == 2, "isHaveCon", false, "isHavePodcast", r.zj == 2);
        if (r.trId != null) {
            m.put("language", map("id", r.trId, "language", r.trLanguage, "languageType", r.trCode,
                    "translation", r.trItems == null ? null : GSON.toJson(r.trItems), "speakers", r.trSpeakers));
        }
        return m;
    }

    /** type 0: one line's speaker, 1: rename a speaker everywhere, 2: add a speaker, 3: one line's text. */
    private Object editTranscript(Account u, Req q, boolean translation) {
        String id = q.s("id");
        Rec r = translation ? st.records.values().stream().filter(x -> u.id.equals(x.userId) && id != null && id.equals(x.trId))
                .findFirst().orElseThrow(() -> new Fail("Translation not found")) : owned(st.records, id, u, "Recording");
        List<Item> items = translation ? r.trItems : r.items;
        Integer type = q.n("type"), sort = q.n("sort");
        String old = q.s("oldSpeaker"), now = q.s("nowSpeaker");
        if (items == null || type == null) throw new Fail("Nothing to edit yet");
        String speakers = translation ? r.trSpeakers : r.speakers;
        switch (type) {
            case 0 -> line(items, sort).name = required(now, "Speaker");
            case 1 -> {
                required(now, "Speaker");
                items.stream().filter(it -> Texts.speakerOf(it).equals(old)).forEach(it -> it.name = now);
                speakers = Arrays.stream(speakers.split(",")).map(s -> s.equals(old) ? now : s).collect(Collectors.joining(","));
            }
            case 2 -> speakers = speakers + "," + required(now, "Speaker");
            case 3 -> line(items, sort).Text = required(q.s("text"), "Text");
            default -> throw new Fail("Unknown change");
        }
        if (translation) r.trSpeakers = speakers;
        else r.speakers = speakers;
        return true;
    }

    private static Item line(List<Item> items, Integer sort) {
        return items.stream().filter(it -> sort != null && it.sort == sort).findFirst().orElseThrow(() -> new Fail("Line not found"));
    }

    private Rec byTodoId(Account u, String id) {
        return st.records.values().stream().filter(r -> u.id.equals(r.userId) && id != null && id.equals(r.todoId))
                .findFirst().orElseThrow(() -> new Fail("To-do list not found"));
    }

    private Rec summarised(Account u, Req q) {
        Rec r = advance(owned(st.records, q.s("id"), u, "Recording"));
        if (r.summary == null) throw new Fail("No summary yet");
        return r;
    }

    private Raw sharePage(String p, Req q) {
        String key = p.substring("share/".length());
        Rec r = st.records.values().stream().filter(x -> key.equals(x.shareKey)).findFirst()
                .orElseThrow(() -> new Fail(404, "This link is no longer valid"));
        String[] parts = String.valueOf(q.query.getOrDefault("parts", "1,1,1,1")).split(",");
        StringBuilder md = new StringBuilder("# ").append(r.name).append("\n\n");
        if (on(parts, 1) && r.summary != null) md.append(r.summary.replaceFirst("^# .*\n", "")).append('\n');
        if (on(parts, 0) && r.items != null) md.append(Texts.transcriptMd("Transcript", r.items).replaceFirst("^# ", "## "));
        if (on(parts, 2) && r.trItems != null) md.append(Texts.transcriptMd("Translation", r.trItems).replaceFirst("^# ", "## "));
        if (on(parts, 3) && r.todos != null) md.append(Texts.todoMd("To-do", r.todos).replaceFirst("^# ", "## "));
        return new Raw(200, "text/html; charset=utf-8", null, Texts.html(r.name, md.toString()).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean on(String[] parts, int i) {
        return i < parts.length && "1".equals(parts[i].trim());
    }

    private void removeRecord(Rec r) {
        dropBlob(r.audio);
        if (r.xmd != null) dropBlob(r.xmd);
        st.records.remove(r.id);
    }

    // ---------------------------------------------------------------- knowledge base

    private Object uploadDoc(Account u, Req q) throws IOException {
        Map<String, Part> parts = q.multipart();
        Part f = parts.get("file");
        if (f == null || f.data.length == 0) throw new Fail("No file");
        Doc d = new Doc();
        d.id = nid();
        d.userId = u.id;
        d.fileId = Long.parseLong(d.id);
        d.fileName = f.name == null ? "document" : f.name;
        d.name = d.fileName.replaceFirst("\\.[^.]*$", "");
        d.docType = required(text(parts.get("type")), "Type");
        d.size = f.data.length;
        d.blob = putBlob(u.id, d.fileName, f.type, f.data).id;
        d.text = Texts.docText(f.data, d.docType);
        d.jxStatus = d.text.isEmpty() ? 3 : 2;
        d.expand = Texts.questions(d.text);
        d.created = d.updated = now();
        st.docs.put(d.id, d);
        return d.id;
    }

    private Object saveNote(Account u, Req q) {
        String id = q.s("id");
        Doc d = id != null && !id.isEmpty() ? owned(st.docs, id, u, "Note") : new Doc();
        if (d.id == null) {
            d.id = nid();
            d.userId = u.id;
            d.note = true;
            d.created = now();
            st.docs.put(d.id, d);
        }
        d.name = required(q.s("name"), "Title");
        d.text = required(q.s("content"), "Content");
        d.size = d.text.getBytes(StandardCharsets.UTF_8).length;
        d.jxStatus = 2;
        d.expand = Texts.questions(d.text);
        d.updated = now();
        return true;
    }

    /** how: 1 to trash, 0 restore, -1 delete for good; records, documents and notes alike. */
    private Object trash(Account u, Req q, int how) {
        for (String id : ids(q.s("ids"))) {
            Rec r = owned(st.records, id, u, "Recording");
            if (how < 0) removeRecord(r);
            else r.trashed = how == 1;
        }
        for (String id : ids(q.s("fileIds") + "," + q.s("noteIds"))) {
            Doc d = owned(st.docs, id, u, "Item");
            if (how < 0) removeDoc(d);
            else d.status = how == 1 ? 3 : 2;
        }
        return true;
    }

    private void removeDoc(Doc d) {
        if (d.blob != null) dropBlob(d.blob);
        st.docs.remove(d.id);
    }

    private Object ask(Account u, Req q) {
        Doc d = owned(st.docs, q.s("id"), u, "Item");
        String question = required(q.s("quiz"), "Question");
        if (d.sessionStatus == 1) throw new Fail("Still answering the last question");
        if (!useAi(u, d.name, null, "Q&A", question)) return 2;
        d.msgs.add(msg(1, question));
        d.sessionStatus = 1;
        d.sessionAt = now() + WORK_MILLIS;
        return 1;
    }

    private Msg msg(int type, String content) {
        Msg m = new Msg();
        m.id = Long.valueOf(nid());
        m.type = type;
        m.content = content;
        m.createTime = fmt(now());
        return m;
    }

    private Doc advance(Doc d) {
        if (d.sessionStatus == 1 && now() >= d.sessionAt) {
            String question = d.msgs.isEmpty() ? "" : d.msgs.get(d.msgs.size() - 1).content;
            d.msgs.add(msg(2, Texts.answer(d.text == null ? "" : d.text, question)));
            d.sessionStatus = 2;
        }
        return d;
    }

    private Map<String, Object> doc(Doc d, boolean full) {
        Folder f = d.dirId == null ? null : st.folders.get(d.dirId);
        // The app reads a document's size in KB (FileSizeUtils.f).
        Map<String, Object> m = map("id", d.id, "fileId", d.fileId, "sessionId", 0, "docType", d.docType, "name", d.name,
                "fileName", d.fileName, "size", (d.size + 1023) / 1024, "status", d.status, "jxStatus", d.jxStatus, "isRead", d.isRead,
                "sessionStatus", d.sessionStatus, "content", d.text, "dirId", d.dirId, "dirName", f == null ? null : f.dirName,
                "showCreateTime", fmt(d.created), "createTime", fmt(d.created), "updateTime", fmt(d.updated));
        if (full) {
            m.put("expandJson", d.expand);
            m.put("sessionList", d.msgs.stream().map(x -> map("id", x.id, "type", x.type, "content", x.content,
                    "createTime", x.createTime, "likeStatus", st.feedback.getOrDefault(String.valueOf(x.id), 0))).collect(Collectors.toList()));
        }
        return m;
    }

    // ---------------------------------------------------------------- devices, seed

    private Store.Device device(Account u, String encryptedSn) {
        Store.Device d = st.devices.get(String.valueOf(decrypt(encryptedSn)));
        if (d == null || !u.id.equals(d.userId)) throw new Fail("This device is not bound to your account");
        return d;
    }

    /** The seed entry with the highest integer version above the caller's, or null. */
    /** The newest release above current; the seed file is read again, so one an operator adds while the server runs is offered. */
    private JsonObject newest(String list, Integer current) throws IOException {
        JsonElement all = JsonParser.parseString(Files.readString(seedPath.toPath())).getAsJsonObject().get(list);
        JsonObject best = null;
        for (JsonElement e : all != null && all.isJsonArray() ? all.getAsJsonArray() : new JsonArray()) {
            int v = Integer.parseInt(str(e, "version"));
            if (v > (current == null ? 0 : current) && (best == null || v > Integer.parseInt(str(best, "version")))) {
                best = e.getAsJsonObject();
            }
        }
        String id = best == null ? null : (list.equals("firmware") ? "seed-fw-" : "seed-app-") + str(best, "version");
        if (id != null && !st.blobs.containsKey(id)) seedFile(id, str(best, "file"));
        return best;
    }

    private JsonArray seedArray(String name) {
        JsonElement e = seed.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement e : list) if (value != null && value.equals(str(e, field))) return e.getAsJsonObject();
        return null;
    }

    private void seedFile(String id, String path) {
        if (path == null) return;
        File f = new File(seedDir, path);
        Blob b = new Blob();
        b.id = id;
        b.name = f.getName();
        b.type = "application/octet-stream";
        b.path = f.getAbsolutePath();
        b.size = f.length();
        st.blobs.put(id, b);
    }

    private static String str(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    // ---------------------------------------------------------------- files and helpers

    private Blob putBlob(String owner, String name, String type, byte[] data) throws IOException {
        Blob b = new Blob();
        b.id = secret();
        b.owner = owner;
        b.name = name == null ? b.id : name;
        b.type = type == null ? "application/octet-stream" : type;
        b.size = data.length;
        Files.write(new File(blobDir, b.id).toPath(), data);
        st.blobs.put(b.id, b);
        return b;
    }

    private byte[] read(Blob b) throws IOException {
        return Files.readAllBytes(new File(b.path != null ? b.path : new File(blobDir, b.id).getPath()).toPath());
    }

    private void dropBlob(String id) {
        Blob b = id == null ? null : st.blobs.remove(id);
        if (b != null && b.path == null) new File(blobDir, id).delete();
    }

    /** Files are fetched without a token (as from object storage); the secret id is the key. */
    private static String url(Req q, Blob b) {
        return "http://" + q.host() + "/api/download/" + b.id + "/" + enc(b.name);
    }

    private Raw download(String p) throws IOException {
        String[] parts = p.split("/");
        Blob b = parts.length < 2 ? null : st.blobs.get(parts[1]);
        if (b == null) throw new Fail(404, "File not found");
        return file(b.name, b.type, read(b));
    }

    private static Raw file(String name, String type, byte[] body) {
        return new Raw(200, type, name, body);
    }

    private static Raw textFile(String title, String ext, String md) throws IOException {
        return switch (ext == null ? "" : ext) {
            case ".txt" -> file(title + ".txt", "text/plain; charset=utf-8", Texts.plain(md).getBytes(StandardCharsets.UTF_8));
            case ".md" -> file(title + ".md", "text/markdown; charset=utf-8", md.getBytes(StandardCharsets.UTF_8));
            case ".docx" -> file(title + ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    Texts.docx(Texts.plain(md)));
            default -> file(title + ".html", "text/html; charset=utf-8", Texts.html(title, md).getBytes(StandardCharsets.UTF_8));
        };
    }

    private static Map<String, Object> page(List<Map<String, Object>> rows, Req q) {
        int size = q.n("size") == null || q.n("size") < 1 ? 10 : q.n("size");
        int current = q.n("current") == null || q.n("current") < 1 ? 1 : q.n("current");
        List<Map<String, Object>> newest = new ArrayList<>(rows);
        Collections.reverse(newest);
        int from = Math.min(newest.size(), (current - 1) * size);
        return map("current", current, "pages", (newest.size() + size - 1) / size, "size", size, "total", newest.size(),
                "records", newest.subList(from, Math.min(newest.size(), from + size)));
    }

    private <T extends Store.Owned> T owned(Map<String, T> m, String id, Account u, String what) {
        T t = id == null ? null : m.get(id.trim());
        if (t == null || !u.id.equals(t.userId)) throw new Fail(what + " not found");
        return t;
    }

    private static List<String> ids(String list) {
        return list == null ? List.of() : Arrays.stream(list.split(",")).map(String::trim)
                .filter(s -> !s.isEmpty() && !"null".equals(s)).collect(Collectors.toList());
    }

    private static String required(String value, String what) {
        if (value == null || value.trim().isEmpty()) throw new Fail(what + " is required");
        return value.trim();
    }

    private static String text(Part p) {
        return p == null ? null : new String(p.data, StandardCharsets.UTF_8);
    }

    private static Integer intPart(Part p) {
        String s = text(p);
        return s == null || s.isBlank() ? null : Integer.valueOf(s.trim());
    }

    private String nid() {
        return String.valueOf(st.nextId++);
    }

    private String secret() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        return Hex.toHexString(b);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String fmt(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    private static String day(long t) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> envelope(int code, String message, Object data) {
        return map("code", code, "message", message, "data", data);
    }

    private static Raw json(int status, Object body) {
        return new Raw(status, "application/json; charset=utf-8", null, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void save() {
        if (dataDir == null) return;
        try {
            File tmp = new File(dataDir, "state.json.tmp");
            Files.writeString(tmp.toPath(), GSON.toJson(st));
            Files.move(tmp.toPath(), new File(dataDir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log("could not save state: " + e);
        }
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }

    /** A failed call: HTTP 200 with code 500 and the message, unless http says otherwise. */
    static final class Fail extends RuntimeException {
        final int http;
        Object data;

        Fail(String message) {
            this(200, message);
        }

        Fail(int http, String message) {
            super(message, null, false, false);
            this.http = http;
        }
    }

    private record Raw(int status, String type, String name, byte[] body) {
    }

    private record Part(String name, String type, byte[] data) {
    }

    private static final class Req {
        final HttpExchange ex;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        String token;
        private JsonObject json;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            body = ex.getRequestBody().readAllBytes();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String host() {
            String h = header("Host");
            return h == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : h;
        }

        JsonObject json() {
            if (json == null) {
                JsonElement e = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                json = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
            return json;
        }

        /** A query parameter, else a field of the JSON body. */
        String s(String k) {
            String v = query.get(k);
            if (v != null || body.length == 0 || !String.valueOf(header("Content-Type")).contains("json")) return v;
            JsonElement e = json().get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        Integer n(String k) {
            try {
                String v = s(k);
                return v == null || v.isBlank() ? null : (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        boolean b(String k) {
            return Boolean.parseBoolean(s(k));
        }

        Map<String, Part> multipart() {
            Map<String, Part> parts = new HashMap<>();
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(header("Content-Type")));
            if (!bm.find()) return parts;
            byte[] boundary = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, boundary, 0);
            while (at >= 0) {
                int start = at + boundary.length + 2, headEnd = indexOf(body, gap, start);
                if (headEnd < 0) break;
                int next = indexOf(body, boundary, headEnd + 4);
                if (next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("(?<![a-z*])name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                Matcher type = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(head);
                if (name.find()) {
                    parts.put(name.group(1), new Part(file.find() ? file.group(1) : null, type.find() ? type.group(1).trim() : null,
                            Arrays.copyOfRange(body, headEnd + 4, next - 2)));
                }
                at = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
