/*
 * Hosts an H5 page in a WebView, with WebViewBridge handling the page-side calls and reporting
 * back through the BridgeCallback methods, which drive the progress bar, toolbar title, toolbar
 * visibility, toasts and closing. The static start overloads and createIntent put the URL, title,
 * content value, cloud id and directory flag into Intent extras; onCreate sets up the toolbar and
 * the bridge, installs the back handler, passes the extras to the bridge, loads the URL and
 * registers a local broadcast receiver. A share broadcast carries a JSON payload that
 * ShareFileUtils turns into a file on an IO thread, and that file is then shared through a
 * FileProvider URI and the system chooser. Template screens are launched through templateLauncher,
 * and their result is handed back to the bridge.
 */
package com.obreren.ai.app.ui.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityWebViewBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.ShareFileUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

/**
 * Implements the bridge callback so the bridge can update this screen's toolbar, progress bar and
 * lifecycle.
 */
public class WebViewActivity extends BaseActivity implements WebViewBridge.BridgeCallback {

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_CONTENT = "extra_content";
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_IS_DIRECTORY = "extra_is_directory";

    private ActivityWebViewBinding binding;
    private WebViewBridge bridge;
    /**
     * Set when the Intent supplied a non-empty title; it then stops page titles from replacing the
     * toolbar title.
     */
    private boolean isCustomTitle = false;
    private BroadcastReceiver downloadShareFileReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds the share-file subscriptions so onDestroy can cancel any that are still running.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires; the result is forwarded to the bridge, which is checked
     * for null because it is only created in onCreate.
     */
    private final ActivityResultLauncher<Intent> templateLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (bridge != null) {
                            bridge.handleTemplateResult(result.getResultCode(), result.getData());
                        }
                    });

    /**
     * 启动 WebViewActivity（不带内容参数）。
     *
     * @param context 上下文
     * @param url     H5 页面 URL
     */
    public static void start(Context context, String url) {
        // Delegates with content 0, no cloud id and not a directory; loadUrl then reads the
        // missing id as 0.
        start(context, url, null, 0, null, false);
    }

    /**
     * 启动 WebViewActivity（不带内容参数）。
     *
     * @param context 上下文
     * @param url     H5 页面 URL
     * @param title   页面标题
     */
    public static void start(Context context, String url, String title) {
        start(context, url, title, 0, null, false);
    }

    /**
     * 启动 WebViewActivity（带文件内容和云端参数）。
     *
     * @param context     上下文
     * @param url         H5 页面 URL
     * @param title       页面标题
     * @param content     内容类型值
     * @param cloudId     云端资源 ID
     * @param isDirectory 是否为云端目录
     */
    public static void start(Context context, String url, String title, int content, Long cloudId, boolean isDirectory) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        // cloudId may be null; a null value reads back as the default 0 in loadUrl.
        intent.putExtra(EXTRA_ID, cloudId);
        intent.putExtra(EXTRA_IS_DIRECTORY, isDirectory);
        context.startActivity(intent);
    }

    /**
     * 构建 Intent（供 ActivityResultLauncher 等方式使用）。
     *
     * @param context 上下文
     * @param url     H5 页面 URL
     * @param title   页面标题
     * @return 配置好的 Intent
     */
    public static Intent createIntent(Context context, String url, String title) {
        // Carries only URL and title, so loadUrl falls back to content 0, cloud id 0 and not a
        // directory.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityWebViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupEdgeToEdge(binding.getRoot());

        // The bridge is created here before setupBackPress and loadUrl, both of which use it or
        // the WebView it configures.
        setupToolbar();
        setupWebView();
        setupBackPress();
        loadUrl();
        registerDownloadReceiver();
    }

    /**
     * 注册下载分享文件的广播接收器。
     * <p>
     * 收到广播后在后台线程处理分享数据，完成后在主线程调用系统分享页面。
     */
    private void registerDownloadReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        downloadShareFileReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra named url holds the JSON payload handed to ShareFileUtils, not a plain
                // address.
                String jsonPayload = intent.getStringExtra("url");
                // Work is subscribed on the IO scheduler and results are delivered on the main
                // thread; the progress indicator appears at subscription and doFinally hides it on
                // success, error or disposal.
                disposables.add(
                        ShareFileUtils.handleShareData(jsonPayload)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(d -> showProgress())
                                .doFinally(() -> hideProgress())
                                .subscribe(
                                        WebViewActivity.this::shareFile,
                                        throwable -> showToast(NetworkErrorHandler.getErrorMessage(throwable))));
            }
        };

        IntentFilter filter = new IntentFilter();
        // Only broadcasts with exactly this action string reach the receiver.
        filter.addAction("com.ai.zy.recpoint.app.action.DOWNLOAD_SHARE_FILE");
        localBroadcastManager.registerReceiver(downloadShareFileReceiver, filter);
    }

    /**
     * 初始化 Toolbar。若 Intent 指定了标题，则使用自定义标题并跳过 H5 回调的标题覆盖。
     */
    private void setupToolbar() {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null && !title.isEmpty()) {
            binding.toolbar.setTitle(title);
            isCustomTitle = true;
        }
        // Routes the toolbar arrow through the dispatcher, so it follows the same WebView-history
        // logic as the system back button.
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    /**
     * 配置 WebView 及其桥接层。
     * 将模板启动器传递给桥接层，并委托桥接完成 WebView 的初始化设置。
     */
    private void setupWebView() {
        bridge = new WebViewBridge(this, binding.webView, this);
        bridge.setTemplateLauncher(templateLauncher);
        bridge.setup();
    }

    /**
     * 从 Intent 中读取 URL 并加载到 WebView。
     * 同时将文件内容和云端 ID 设置到桥接层。
     */
    private void loadUrl() {
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A null or empty URL leaves the page blank and gives the bridge no content, page URL or
        // cloud id.
        if (url != null && !url.isEmpty()) {
            // The bridge gets content, page URL and cloud id before loading starts, so they are
            // already set when the page begins to load.
            bridge.setContent(getIntent().getIntExtra(EXTRA_CONTENT, 0));
            bridge.setPageUrl(url);
            bridge.setCloudId(getIntent().getLongExtra(EXTRA_ID, 0), getIntent().getBooleanExtra(EXTRA_IS_DIRECTORY, false));
            binding.webView.loadUrl(url);
        }
    }

    /** 注册返回键拦截：WebView 可返回时先回退网页，否则关闭 Activity。 */
    private void setupBackPress() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (binding.webView.canGoBack()) {
                    binding.webView.goBack();
                } else {
                    // Disabling this callback before re-dispatching lets the next handler close
                    // the activity; if it stayed enabled, the dispatch would call this method
                    // again without end.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity lifecycle on to the WebView, so page processing pauses and resumes
        // with the screen.
        binding.webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        binding.webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and clears pending subscriptions first, so no share result
        // reaches shareFile after destruction; the bridge is torn down before the WebView it
        // wraps.
        localBroadcastManager.unregisterReceiver(downloadShareFileReceiver);
        disposables.clear();
        bridge.destroy();
        binding.webView.destroy();
        super.onDestroy();
    }

    /**
     * 调用系统分享功能，将文件分享给其他应用。
     * 文件已在后台线程准备完成，此方法仅在主线程发起分享 Intent。
     */
    private void shareFile(File file) {
        // Covers a null result or a file that is no longer on disk by the time the main thread
        // receives it.
        if (file == null || !file.exists()) {
            showToast(getString(R.string.share_file_not_found));
            return;
        }

        // The authority is the package name plus ".fileprovider" and must match the declared
        // FileProvider, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(
                this,
                getPackageName() + ".fileprovider",
                file
        );

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type comes from the content resolver for the FileProvider URI, so receiving
        // apps see the file's real type.
        shareIntent.setType(getContentResolver().getType(uri));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this read grant the receiving app cannot open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_export)));
        } catch (Exception e) {
            showToast(getString(R.string.share_no_app));
        }
    }

    @Override
    public void onPageStarted(String url) {
        binding.progressBar.setVisibility(View.VISIBLE);
        // Resets to 0 so the bar does not show the previous page's progress.
        binding.progressBar.setProgress(0);
    }

    @Override
    public void onPageFinished(String url) {
        binding.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(int progress) {
        binding.progressBar.setProgress(progress);
        // Hides the bar as soon as progress reaches 100, even if onPageFinished arrives later.
        if (progress >= 100) {
            binding.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTitleChanged(String title) {
        // Page titles are ignored once a custom title was given, and also when they contain the
        // "scribe-lab" substring.
        if (!isCustomTitle && title != null && !title.contains("scribe-lab")) {
            binding.toolbar.setTitle(title);
        }
    }

    @Override
    public void onCloseRequested() {
        finish();
    }

    @Override
    public void onToolbarVisibilityChanged(boolean visible) {
        binding.toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSetFullScreen(boolean fullScreen) {
        // 此页面不处理
    }

    @Override
    public void onReloadSummarize() {
        // 此页面不处理
    }

    @Override
    public void onShowToast(String message) {
        showToast(message);
    }
}
