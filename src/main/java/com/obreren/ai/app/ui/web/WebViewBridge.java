/*
 * Connects a WebView page to native app features through a JavaScript bridge. setup configures the
 * WebView and registers NativeBridge, and after each page finishes, injectBridgeScript defines
 * window.Bridge, whose call() sends a method name, JSON params and a callback id to callNative.
 * Each call is posted to the main thread, dispatched by name in handleJsCall and answered through
 * respondToJs, which runs Bridge.onCallback with a JSON result. Messages that start on the native
 * side go out through callJs and sendEvent as Bridge.onEvent. The host must call setup, call
 * setCloudId and setContent before the page asks for getInfo, setPageUrl before getToken and
 * setTemplateLauncher before the template picker, and call destroy when done.
 */
package com.obreren.ai.app.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.App;
import com.obreren.ai.app.data.db.AppDatabase;
import com.obreren.ai.app.data.entity.DictGroup;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.membership.AiLimitDialog;
import com.obreren.ai.app.ui.membership.PurchaseMembershipActivity;
import com.obreren.ai.app.ui.other.TutorialVideoActivity;
import com.obreren.ai.app.ui.preference.SummaryTemplateActivity;
import com.obreren.ai.app.util.LocaleUtils;
import com.obreren.ai.app.util.MediaRecorderHelper;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.PermissionUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kotlin.Triple;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import timber.log.Timber;

public class WebViewBridge {
    /**
     * Action of the local broadcast sent for the downUrl method; receivers read the file address
     * from the "url" extra.
     */
    public static final String ACTION_DOWNLOAD_SHARE_FILE = "com.ai.zy.recpoint.app.action.DOWNLOAD_SHARE_FILE";

    private static final String TAG = "WebViewBridge";
    private static final String JS_INTERFACE_NAME = "NativeBridge";

    /**
     * Sent to the page as contentType in the getInfo reply.
     */
    protected int content;
    protected final Gson gson = new Gson();
    protected final Context context;

    protected final WebView webView;
    /**
     * Handler on the main looper. JS calls and outgoing scripts are posted through it because
     * JavascriptInterface methods arrive on a WebView background thread, while evaluateJavascript
     * must run on the UI thread.
     */
    private final Handler mainHandler;
    /**
     * Holds the getInfo and audioToText subscriptions so that destroy can cancel them.
     */
    private final CompositeDisposable disposables;
    private final BridgeCallback bridgeCallback;
    private final AppDatabase database;
    /**
     * Local folder or record id set by setCloudId; isDirectory selects which table getInfo reads.
     */
    protected Long id;
    protected boolean isDirectory;
    /** Origin (scheme, host and port) of the page the app loaded; only a page there gets the access token. */
    private String pageOrigin;
    /**
     * Callbacks registered by callJs, keyed native_cb_1, native_cb_2 and so on from
     * callbackIdCounter; destroy empties it.
     */
    private final Map<String, JsCallback> jsCallbacks = new HashMap<>();
    private int callbackIdCounter = 0;
    /**
     * Volatile because destroy may run while posted work is pending; once it is true, handleJsCall
     * and evaluateJavascript do nothing.
     */
    private volatile boolean isDestroyed = false;

    protected final MediaRecorderHelper recorderHelper;
    protected ActivityResultLauncher<Intent> templateLauncher;
    /**
     * Callback id of the open template picker, held until handleTemplateResult replies. A second
     * openTemplatePicker before the result replaces it, so only the newer request is answered.
     */
    protected String templateCallbackId;

    public interface JsCallback {
        void onResult(String result);
    }

    public interface BridgeCallback {
        void onPageStarted(String url);
        void onPageFinished(String url);
        void onProgressChanged(int progress);
        void onTitleChanged(String title);
        void onShowToast(String message);
        void onCloseRequested();
        void onReloadSummarize();
        void onSetFullScreen(boolean fullScreen);
        void onToolbarVisibilityChanged(boolean visible);
    }

    // 注册模板选择 launcher
    public void setTemplateLauncher(ActivityResultLauncher<Intent> launcher) {
        this.templateLauncher = launcher;
    }

    // 处理模板选择结果
    public void handleTemplateResult(int resultCode, Intent data) {
        // With no pending id there is nobody to answer. A success reply needs RESULT_OK and a
        // non-null selected_template extra, which is sent back as the data. Any other outcome,
        // including a cancelled picker, replies with failure. The id is cleared on both paths, so
        // a repeated result cannot answer the page twice.
        if (templateCallbackId == null) return;
        if (resultCode == Activity.RESULT_OK && data != null) {
            Serializable selected = data.getSerializableExtra("selected_template");
            if (selected != null) {
                respondToJs(templateCallbackId, true, selected);
                templateCallbackId = null;
                return;
            }
        }
        respondToJs(templateCallbackId, false, null);
        templateCallbackId = null;
    }

    public WebViewBridge(Context context, WebView webView, BridgeCallback callback) {
        this.context = context;
        this.webView = webView;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.disposables = new CompositeDisposable();
        this.bridgeCallback = callback;
        // The database comes from the App singleton, so App must be initialized before any bridge
        // is built.
        database = App.getInstance().getDatabase();
        recorderHelper = new MediaRecorderHelper();
    }

    public void setCloudId(Long id, boolean isDirectory) {
        this.id = id;
        this.isDirectory = isDirectory;
    }

    public void setContent(int content) {
        this.content = content;
    }

    public void setPageUrl(String url) {
        // Only scheme and authority are kept, so the getToken check compares host and port but
        // ignores path and query.
        this.pageOrigin = origin(url);
    }

    private static String origin(String url) {
        Uri uri = Uri.parse(String.valueOf(url));
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    public void setup() {
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Every load goes to the network and ignores the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // An https page may not load http subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);

        // Registered before any page loads, so window.NativeBridge exists for the injected script;
        // it is only reachable because JavaScript is enabled above.
        webView.addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                bridgeCallback.onPageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                bridgeCallback.onPageFinished(url);

                // Runs after every finished load because a new document starts without
                // window.Bridge; the script's own guard makes a repeat on the same document a
                // no-op.
                injectBridgeScript();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                // Phone, mail and SMS links are handed to the system. Returning true keeps the
                // WebView from loading them, and on a device with no handler the failure is only
                // logged.
                if (url.startsWith("tel:") || url.startsWith("mailto:") ||
                    url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Timber.e(e, "No activity to handle link");
                    }
                    return true;
                }

                if (url.startsWith("native://")) {
                    handleNativeScheme(url);
                    return true;
                }

                // Any other URL, including http and https, is loaded by the WebView itself.
                return false;
            }
        });

        webView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                bridgeCallback.onProgressChanged(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles that start with http, such as a bare address, are not passed on, so the
                // host keeps its previous title.
                if (title != null && !title.startsWith("http")) {
                    bridgeCallback.onTitleChanged(title);
                }
            }
        });
    }

    private void injectBridgeScript() {
        // The injected Bridge numbers its own callbacks cb_1, cb_2 and so on, a sequence separate
        // from the native_cb ids in callJs. call() always sends an id even without a callback, and
        // params default to an empty object. onCallback parses the result string and deletes the
        // entry, so each callback runs at most once. onEvent re-dispatches native events as a
        // window nativeEvent whose detail holds event and data.
        String js = "javascript:(function() {" +
                "if (window.Bridge) return;" +
                "window.Bridge = {" +
                "  callbacks: {}," +
                "  callbackId: 0," +
                "  call: function(method, params, callback) {" +
                "    var id = 'cb_' + (++this.callbackId);" +
                "    if (callback) { this.callbacks[id] = callback; }" +
                "    window.NativeBridge.callNative(method, JSON.stringify(params || {}), id);" +
                "  }," +
                "  onCallback: function(callbackId, result) {" +
                "    var cb = this.callbacks[callbackId];" +
                "    if (cb) { cb(JSON.parse(result)); delete this.callbacks[callbackId]; }" +
                "  }," +
                "  onEvent: function(event, data) {" +
                "    var e = new CustomEvent('nativeEvent', { detail: { event: event, data: data } });" +
                "    window.dispatchEvent(e);" +
                "  }" +
                "};" +
                "})();";

        evaluateJavascript(js);
    }

    private void evaluateJavascript(String script) {
        // After destroy no script reaches the WebView, and that includes tasks still posted on the
        // handler.
        if (isDestroyed) return;
        webView.evaluateJavascript(script, null);
    }

    public void callJs(String method, Object params) {
        callJs(method, params, null);
    }

    public void callJs(String method, Object params, JsCallback callback) {
        if ("resummary".equals(method) || "todoList".equals(method) ||
                "podcast".equals(method)) {
            String js = "javascript:window." + method + "()";
            mainHandler.post(() -> evaluateJavascript(js));
            return;
        }
        // Params become the second argument of Bridge.onEvent as a JSON literal. For example,
        // method refresh with a map holding id 3 gives Bridge.onEvent('refresh', {"id":3}).
        String paramsJson = gson.toJson(params);
        String callbackId = "";
        if (callback != null) {
            // A non-null callback is stored under the next native_cb id, counted from 1.
            callbackId = "native_cb_" + (++callbackIdCounter);
            jsCallbacks.put(callbackId, callback);
        }
        String js = String.format("javascript:Bridge.onEvent('%s', %s)", method, paramsJson);
        mainHandler.post(() -> evaluateJavascript(js));
    }

    public void sendEvent(String eventName, Object data) {
        // Uses the same event format as callJs but has no callback handling; posting lets callers
        // use it from any thread.
        String js = String.format("javascript:Bridge.onEvent('%s', %s)", eventName, gson.toJson(data));
        mainHandler.post(() -> evaluateJavascript(js));
    }

    private void handleNativeScheme(String url) {
        Uri uri = Uri.parse(url);
        String action = uri.getHost();

        if ("close".equals(action)) {
            bridgeCallback.onCloseRequested();
        }
    }

    public void destroy() {
        // The flag is set before anything is released so that work which has already started sees
        // it on its next check. removeCallbacksAndMessages(null) then drops every task still
        // queued on this handler.
        isDestroyed = true;
        mainHandler.removeCallbacksAndMessages(null);

        // 释放录音资源
        if (recorderHelper.isRecording()) {
            // An active recording is stopped before the recorder is released.
            recorderHelper.stop();
        }
        recorderHelper.release();

        // Clearing disposes the in-flight getInfo and audioToText requests, so their replies never
        // reach the page.
        disposables.clear();
        jsCallbacks.clear();
    }

    private class JsInterface {
        @JavascriptInterface
        public void callNative(String method, String paramsJson, String callbackId) {
            // Runs on a WebView background thread, so the work moves to the main thread, where
            // handleJsCall and its UI calls run.
            mainHandler.post(() -> handleJsCall(method, paramsJson, callbackId));
        }
    }

    @SuppressLint("CheckResult")
    private void handleJsCall(String method, String paramsJson, String callbackId) {
        if (isDestroyed) {
            return;
        }

        // Gson reads numbers as Double and booleans as Boolean, so each key must hold the JSON
        // type its cast below expects.
        Map<String, Object> params = parseParams(paramsJson);

        // Most cases reply with success at once. openSystemBrowser, downUrl, showLoading and
        // hideLoading never reply. getInfo, the template picker, recording, sharing and the limit
        // dialog reply later or only on failure.
        switch (method) {
            case "showToast":
                handleShowToast(params);
                respondToJs(callbackId, true, null);
                break;

            case "setTitle":
                String title = (String) params.get("title");
                if (title != null) {
                    bridgeCallback.onTitleChanged(title);
                }
                respondToJs(callbackId, true, null);
                break;

            case "navigateTo":
                handleNavigateTo(params);
                respondToJs(callbackId, true, null);
                break;

            case "closePage":
                bridgeCallback.onCloseRequested();
                respondToJs(callbackId, true, null);
                break;

            case "reloadSummarize":
                bridgeCallback.onReloadSummarize();
                respondToJs(callbackId, true, null);
                break;

            case "showFullscreen":
                // A missing or null visible key counts as false.
                Boolean fullscreen = (Boolean) params.get("visible");
                bridgeCallback.onSetFullScreen(fullscreen != null && fullscreen);
                respondToJs(callbackId, true, null);
                break;

            case "showToolbar":
                bridgeCallback.onToolbarVisibilityChanged(true);
                respondToJs(callbackId, true, null);
                break;

            case "hideToolbar":
                bridgeCallback.onToolbarVisibilityChanged(false);
                respondToJs(callbackId, true, null);
                break;

            case "openSystemBrowser":
                handleOpenSystemBrowser(params);
                break;

            case "getInfo":
                handleGetInfo(callbackId);
                break;

            case "showAiLimitPop":
                // Showing the dialog sends no reply; only a host that is not a FragmentActivity
                // gets a failure.
                if (context instanceof FragmentActivity) {
                    AiLimitDialog.newInstance().show(((FragmentActivity) context).getSupportFragmentManager(), "AiLimitDialog");
                } else {
                    respondToJs(callbackId, false, null);
                }
                break;

            case "openTemplatePicker":
                handleOpenTemplatePicker(paramsJson, callbackId);
                // The analytics event is recorded every time the picker is requested, even when
                // the call fails for lack of a launcher.
                MobclickAgent.onEvent(context, "note_summary_retry_click");
                break;

            case "showLoading":
                // Loading calls never reply, and they do nothing unless the host is a
                // BaseActivity.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showProgress();
                }
                break;
            case "hideLoading":
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).hideProgress();
                }
                break;

            case "startRecording":
                handleStartRecording(callbackId);
                break;

            case "stopRecording":
                handleStopRecording(callbackId);
                break;

            // The token goes out only while the WebView still shows a document from the origin
            // given to setPageUrl; if setPageUrl was never called, the reply is always failure.
            case "getToken":
                // A site the page navigated to gets no token.
                if (pageOrigin == null || !pageOrigin.equals(origin(webView.getUrl()))) {
                    respondToJs(callbackId, false, null);
                    break;
                }
                Map<String, Object> items = new HashMap<>();
                items.put("token", App.getInstance().getDataStoreManager().getAccessToken());
                respondToJs(callbackId, true, items);
                break;

            case "downUrl":
                // The download is left to whichever receiver listens for
                // ACTION_DOWNLOAD_SHARE_FILE; the page gets no reply.
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent(ACTION_DOWNLOAD_SHARE_FILE)
                                .putExtra("url", (String) params.get("url")));
                break;

            case "openPop":
                if (context instanceof FragmentActivity) {
                    ShareDialogForH5 shareDialog = ShareDialogForH5.newInstance(paramsJson);
                    // The listener replies with the chosen key each time a share action fires. The
                    // page's Bridge deletes a callback after its first reply, so later replies are
                    // dropped.
                    shareDialog.setOnShareActionListener((key, recordId) -> {
                        Map<String, Object> map = new HashMap<>();
                        map.put("key", key);
                        respondToJs(callbackId, true, map);
                    });
                    shareDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "ShareDialogForH5");
                } else {
                    respondToJs(callbackId, false, null);
                }
                break;

            case "getLanguage":
                Map<String, Object> langData = new HashMap<>();
                langData.put("language", LocaleUtils.getAcceptLanguage());
                respondToJs(callbackId, true, langData);
                break;

            default:
                // Unknown names get a failure reply whose data is the text Unknown method followed
                // by the name.
                respondToJs(callbackId, false, "Unknown method: " + method);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parseParams(String paramsJson) {
        try {
            // Invalid JSON yields an empty map instead of an exception, so a bad payload behaves
            // like a call with no params.
            return gson.fromJson(paramsJson, Map.class);
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    protected void respondToJs(String callbackId, boolean success, Object data) {
        // Calls without an id are one-way, and nothing is sent back.
        if (callbackId == null || callbackId.isEmpty()) {
            return;
        }

        // The reply always has success and code, which is 0 on success and -1 on failure, and the
        // same value goes into both message and data. With Gson's default settings null entries
        // are left out, so success with no data gives {"success":true,"code":0}.
        Map<String, Object> body = new HashMap<>();
        body.put("success", success);
        body.put("code", success ? 0 : -1);
        body.put("message", data);
        body.put("data", data);

        String jsonBody = gson.toJson(body);
        // 转义反斜杠和单引号，避免破坏 JS 字符串字面量
        jsonBody = jsonBody.replace("\\", "\\\\").replace("'", "\\'");

        // The JSON sits inside a single-quoted literal, and onCallback parses it again. The
        // escaping above doubles backslashes before it escapes quotes, because the reverse order
        // would double the backslash added before each quote. For example, a data value it's is
        // embedded as it\'s, which the page reads back as it's.
        String js = String.format("javascript:Bridge.onCallback('%s', '%s')", callbackId, jsonBody);
        // Runs the script directly without posting, so callers must already be on the main thread.
        evaluateJavascript(js);
    }

    protected void handleShowToast(Map<String, Object> params) {
        String message = (String) params.get("message");
        // A missing message passes null to the host's toast callback.
        bridgeCallback.onShowToast(message);
    }

    protected void handleNavigateTo(Map<String, Object> params) {
        // Only TutorialList, AIAssistant and Subscribe open a screen. Any other page value does
        // nothing, yet the caller still replies with success.
        String page = (String) params.get("page");
        if ("TutorialList".equals(page)) {
            TutorialVideoActivity.start(context);
        } else if ("AIAssistant".equals(page)) {
            WebViewActivity.start(context, "https://assistant.example/server");
        } else if ("Subscribe".equals(page)) {
            PurchaseMembershipActivity.start(context);
        }
    }

    protected void handleGetInfo(String callbackId) {
        // Zips two sources: the first member level from the data store and the cloud info of the
        // item set by setCloudId. Both must succeed, and any error is turned into a message by
        // NetworkErrorHandler and sent as a failure reply.
        disposables.add(
                Single.zip(
                        App.getInstance().getDataStoreManager().getMemberLevel().firstOrError(),
                        Single.just(true)
                                .flatMap(i -> {
                                    // A folder needs no network call, and its Triple is cloud id,
                                    // name and an empty summary language. Because of filter plus
                                    // firstOrError, a folder or record without a cloud id fails
                                    // the whole call with an error reply.
                                    if (isDirectory) {
                                        return database.folderDao().getFolderById(id)
                                                .filter(folder -> !TextUtils.isEmpty(folder.cloudId))
                                                .firstOrError()
                                                .map(folder -> new Triple<>(folder.cloudId, folder.name, ""));
                                    } else {
                                        // A record also fetches its detail from the server, using
                                        // cloudId and sessionId, to get summaryLanguage. Its
                                        // Triple is cloud id, title and that language.
                                        return database.recordDao().getRecordById(id)
                                                .filter(record -> !TextUtils.isEmpty(record.cloudId))
                                                .firstOrError()
                                                .flatMap(record -> Single.just(record)
                                                        .zipWith(App.getInstance().getRestAPI().apiService()
                                                                        .getRecordDetail(record.cloudId, record.sessionId),
                                                                (detailRecord, res) -> new Triple<>(detailRecord.cloudId, detailRecord.title, res.data.summaryLanguage)));
                                    }
                                }),
                        (level, info) -> {
                            // This combiner runs before observeOn, so it runs off the main thread,
                            // where the blocking read below waits.
                            Map<String, Object> maps = new HashMap<>();
                            maps.put("contentType", content);
                            maps.put("lang", LocaleUtils.getAcceptLanguage());
                            maps.put("level", level);
                            maps.put("fileId", info.getFirst());
                            maps.put("name", info.getSecond());
                            maps.put("isDir", isDirectory);
                            if (isDirectory) {
                                // For a folder, ids lists the cloud ids of the records in it
                                // joined by commas, for example c1,c2,c3, taken from the first
                                // emission with a blocking wait.
                                maps.put("ids", database.recordDao().getRecordsWithFolderId(id).blockingFirst().stream().map(item -> item.record.cloudId).collect(Collectors.joining(",")));
                            } else {
                                maps.put("summaryLanguage", info.getThird());
                            }
                            return maps;
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> respondToJs(callbackId, true, result),
                        error -> respondToJs(callbackId, false,
                                NetworkErrorHandler.getErrorMessage(error))
                )
        );
    }

    protected void handleOpenSystemBrowser(Map<String, Object> params) {
        // A null map or a missing or empty url does nothing. A failure to open is only logged, and
        // the page never gets a reply.
        String url = params != null ? (String) params.get("url") : null;
        if (url != null && !url.isEmpty()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                Timber.e(e, "Failed to open system browser");
            }
        }
    }

    protected void handleOpenTemplatePicker(String paramsJson, String callbackId) {
        // Without a launcher from setTemplateLauncher the page gets an immediate failure.
        if (templateLauncher == null) {
            respondToJs(callbackId, false, "Not supported");
            return;
        }
        templateCallbackId = callbackId;
        DictGroup.Dict selected = null;
        try {
            // The whole params object is read as the template that is currently selected; if
            // parsing fails, the picker opens with none selected.
            selected = gson.fromJson(paramsJson, DictGroup.Dict.class);
        } catch (Exception ignored) {
        }
        Intent intent = SummaryTemplateActivity.createIntent(context, selected);
        // The reply comes later, when the host passes the picker result to handleTemplateResult.
        templateLauncher.launch(intent);
    }

    // 开始录音（带权限检查）
    protected void handleStartRecording(String callbackId) {
        // Only one recording runs at a time; a second start fails instead of replacing the file.
        if (recorderHelper.isRecording()) {
            respondToJs(callbackId, false, "Recording already in progress");
            return;
        }

        if (!PermissionUtils.hasRecordAudioPermission(context)) {
            // Without permission, the request goes to the user and the reply waits for the answer.
            requestRecordAudioPermission(callbackId);
            return;
        }

        startRecordingInternal(callbackId);
    }

    // 内部开始录音
    protected void startRecordingInternal(String callbackId) {
        // Each recording gets a new file in the external cache dir, named h5_record_ followed by
        // the current time in milliseconds and .m4a.
        File cacheDir = new File(context.getExternalCacheDir(),
                "h5_record_" + System.currentTimeMillis() + ".m4a");
        recorderHelper.setOutputPath(cacheDir.getAbsolutePath());
        // The reply reports whether the recorder started.
        boolean started = recorderHelper.start();
        if (started) {
            respondToJs(callbackId, true, null);
        } else {
            respondToJs(callbackId, false, "Failed to start recording");
        }
    }

    // 请求录音权限
    protected void requestRecordAudioPermission(String callbackId) {
        // Permission can only be requested from a FragmentActivity; other hosts fail at once.
        if (!(context instanceof FragmentActivity)) {
            respondToJs(callbackId, false, "Record audio permission not granted");
            return;
        }

        // If permission is granted, the recording starts and answers the same callback id; if it
        // is denied, the reply is a failure.
        PermissionUtils.requestRecordAudioPermission((FragmentActivity) context, granted -> {
            if (granted) {
                startRecordingInternal(callbackId);
            } else {
                respondToJs(callbackId, false, "Record audio permission denied");
            }
        });
    }

    // 停止录音，调用 audioToText 返回识别结果
    @SuppressLint("CheckResult")
    protected void handleStopRecording(String callbackId) {
        // The checks run in order: a recording must be active, stop must succeed with a known
        // path, and the file must exist with a nonzero length. Each failing step replies with its
        // own message, and nothing is uploaded.
        if (!recorderHelper.isRecording()) {
            respondToJs(callbackId, false, "Recording not started");
            return;
        }

        boolean stopped = recorderHelper.stop();
        String path = recorderHelper.getOutputPath();
        if (!stopped || path == null) {
            respondToJs(callbackId, false, "Failed to stop recording");
            return;
        }

        File cacheFile = new File(path);
        if (!cacheFile.exists() || cacheFile.length() == 0) {
            respondToJs(callbackId, false, "Recording file not found");
            return;
        }

        // The m4a file is sent to audioToText as multipart part file with type audio/mp4.
        RequestBody fileBody = RequestBody.create(cacheFile, MediaType.parse("audio/mp4"));
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", cacheFile.getName(), fileBody);
        disposables.add(
                App.getInstance().getRestAPI().apiService().audioToText(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                data -> {
                                    // A successful response returns its data as text; a response
                                    // not marked successful fails with Empty response.
                                    if (data.isSuccess()) {
                                        Map<String, Object> result = new HashMap<>();
                                        result.put("text", data.data);
                                        respondToJs(callbackId, true, result);
                                    } else {
                                        respondToJs(callbackId, false, "Empty response");
                                    }
                                    // The temporary file is deleted after success and after error
                                    // alike.
                                    cacheFile.delete();
                                },
                                error -> {
                                    respondToJs(callbackId, false, NetworkErrorHandler.getErrorMessage(error));
                                    cacheFile.delete();
                                }
                        )
        );
    }
}
