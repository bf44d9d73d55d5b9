/*
 * Hosts a WebView whose page behaviour is handed to a WebViewBridge, and relays the bridge's
 * callbacks to a progress bar, the host activity's toast and an optional OnWebViewListener. In
 * onViewCreated the bridge is built and set up first, then given the content type, page URL and
 * cloud id from the arguments before the first URL loads. The host can load, reload and go back
 * through public methods. Those methods and most callbacks check binding, so they do nothing once
 * onDestroyView has released the view.
 */
package com.obreren.ai.app.ui.web;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.obreren.ai.app.databinding.FragmentWebViewBinding;
import com.obreren.ai.app.ui.BaseActivity;

/**
 * 通用WebView容器
 * <p>
 * 管理WebView生命周期和WebViewBridge。
 */
public class WebViewFragment extends Fragment implements WebViewBridge.BridgeCallback {

    private FragmentWebViewBinding binding;
    private WebViewBridge bridge;
    private OnWebViewListener listener;

    /**
     * 模板选取的Launcher
     */
    private final ActivityResultLauncher<Intent> templateLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Results are forwarded only once setupWebView has created the bridge, and the
                // result code and Intent pass through unchanged.
                if (bridge != null) {
                    bridge.handleTemplateResult(result.getResultCode(), result.getData());
                }
            });

    /**
     * Packs the arguments under the keys loadUrl() reads back. putLong unboxes id, so id must not
     * be null. A null or empty url leaves the page blank, because loadUrl() then skips loading.
     */
    public static WebViewFragment newInstance(String url, int content, Long id, boolean isDirectory) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("extra_url", url);
        args.putInt("extra_content", content);
        args.putLong("extra_id", id);
        args.putBoolean("extra_is_directory", isDirectory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater,
                                          android.view.ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentWebViewBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bridge must exist before loadUrl(), which configures it. Both run after
        // onCreateView, so getWebView() can read the binding.
        setupWebView();
        loadUrl();
    }

    /**
     * 初始化WebViewBridge
     */
    private void setupWebView() {
        bridge = createWebViewBridge();
        // The launcher is given to the bridge before setup(), and its results return through
        // templateLauncher's callback to handleTemplateResult.
        bridge.setTemplateLauncher(templateLauncher);
        bridge.setup();
    }

    /**
     * 创建WebViewBridge实例
     * <p>
     * 子类可重写此方法返回自定义的Bridge子类。
     *
     * @return WebViewBridge实例
     */
    protected WebViewBridge createWebViewBridge() {
        return new WebViewBridge(requireContext(), getWebView(), this);
    }

    /**
     * 获取WebView实例
     * <p>
     * 子类可重写此方法返回自定义布局中的WebView
     *
     * @return WebView实例
     */
    protected WebView getWebView() {
        return binding.webView;
    }

    private void loadUrl() {
        Bundle args = getArguments();
        if (args != null) {
            String url = args.getString("extra_url");
            // Nothing is configured or loaded when arguments are missing or the URL is empty. A
            // missing extra_content or extra_is_directory reads as 0 or false, and extra_id
            // defaults to 0.
            if (url != null && !url.isEmpty()) {
                int content = args.getInt("extra_content");
                bridge.setContent(content);
                bridge.setPageUrl(url);
                bridge.setCloudId(args.getLong("extra_id", 0),
                        args.getBoolean("extra_is_directory"));
                // The bridge receives content, URL and cloud id before loading starts.
                binding.webView.loadUrl(url);
            }
        }
    }

    /**
     * 外部通知：加载新URL（供宿主Activity/Fragment调用）
     *
     * @param url 要加载的URL
     */
    public void loadUrl(String url) {
        // Does nothing before the view exists or after onDestroyView. Only the bridge's page URL
        // is updated; the content and cloud id set from the arguments stay as they were.
        if (binding != null && url != null) {
            bridge.setPageUrl(url);
            binding.webView.loadUrl(url);
        }
    }

    /**
     * 外部通知：刷新页面
     */
    public void reload() {
        if (binding != null) {
            binding.webView.reload();
        }
    }

    /**
     * 外部通知：检查是否可以回退
     *
     * @return true表示可以回退
     */
    public boolean canGoBack() {
        return binding != null && binding.webView.canGoBack();
    }

    /**
     * 外部通知：执行回退操作
     */
    public void goBack() {
        if (binding != null && binding.webView.canGoBack()) {
            binding.webView.goBack();
        }
    }

    /**
     * 获取WebViewBridge实例
     *
     * @return WebViewBridge实例
     */
    public WebViewBridge getBridge() {
        return bridge;
    }

    /**
     * 设置WebView事件监听器
     *
     * @param listener 监听器回调
     */
    public void setOnWebViewListener(OnWebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (binding != null) {
            binding.webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (binding != null) {
            binding.webView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // The bridge is destroyed before the WebView it wraps, and binding is cleared so every
        // later call guarded by binding != null becomes a no-op.
        if (bridge != null) {
            bridge.destroy();
        }
        if (binding != null) {
            binding.webView.destroy();
        }
        binding = null;
        super.onDestroyView();
    }

    // ==================== BridgeCallback ====================

    @Override
    public void onPageStarted(String url) {
        // Each new page restarts the bar at 0. onPageFinished hides it again, as does
        // onProgressChanged when it reports 100 or more, whichever comes first.
        if (binding != null) {
            binding.progressBar.setVisibility(android.view.View.VISIBLE);
            binding.progressBar.setProgress(0);
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (binding != null) {
            binding.progressBar.setVisibility(android.view.View.GONE);
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        if (binding != null) {
            binding.progressBar.setProgress(progress);
            if (progress >= 100) {
                binding.progressBar.setVisibility(android.view.View.GONE);
            }
        }
    }

    @Override
    public void onTitleChanged(String title) {
        // Events are dropped when no listener is registered; the close, fullscreen and
        // summarize-reload callbacks below behave the same way.
        if (listener != null) {
            listener.onTitleChanged(title);
        }
    }

    @Override
    public void onCloseRequested() {
        if (listener != null) {
            listener.onCloseRequested();
        }
    }

    /**
     * The host activity must be a BaseActivity. requireActivity() throws when the fragment is
     * detached, and the cast fails for any other activity type.
     */
    @Override
    public void onShowToast(String message) {
        ((BaseActivity) requireActivity()).showToast(message);
    }

    @Override
    public void onToolbarVisibilityChanged(boolean visible) {
        // WebViewFragment 本身不管理工具栏
    }

    @Override
    public void onSetFullScreen(boolean fullscreen) {
        if (listener != null) {
            listener.onSetFullscreen(fullscreen);
        }
    }

    @Override
    public void onReloadSummarize() {
        if (listener != null) {
            listener.onReloadSummarize();
        }
    }

    // ==================== OnWebViewListener ====================

    /**
     * WebViewFragment事件监听接口
     * <p>
     * WebViewBridge的部分回调被转发到此接口。
     */
    public interface OnWebViewListener {
        /** 标题变化时通知 */
        void onTitleChanged(String title);

        /** 请求关闭时通知 */
        void onCloseRequested();

        /**
         * Receives the bridge's onSetFullScreen value unchanged.
         */
        void onSetFullscreen(boolean fullscreen);

        /**
         * Receives the bridge's onReloadSummarize event unchanged.
         */
        void onReloadSummarize();
    }
}
