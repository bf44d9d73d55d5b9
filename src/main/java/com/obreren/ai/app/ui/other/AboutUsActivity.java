/*
 * About screen that shows the app version, a list of link rows, the cache size and an update
 * check. onCreate inflates the binding, then fills each row's icon, title and optional value,
 * wires the click handlers and starts observing the cache-size LiveData. onResume asks the view
 * model to recompute the size, so the clear-cache row refreshes after returning from
 * CleanCacheActivity. Link rows open an outside app or an in-app web page, and the log row shares
 * a crash file. The update check runs one network call, and its subscription is disposed in
 * onDestroy.
 */
package com.obreren.ai.app.ui.other;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.ActivityAboutUsBinding;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.main.UpdateAppDialog;
import com.obreren.ai.app.ui.web.WebViewActivity;
import com.obreren.ai.app.util.CrashMonitor;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import timber.log.Timber;

/**
 * 关于我们界面
 */
public class AboutUsActivity extends BaseActivity {

    private ActivityAboutUsBinding binding;
    /**
     * Scoped to this activity, so it is a separate instance from the one CleanCacheActivity
     * creates. The two share no state, which is why the size is recalculated on every resume.
     */
    private CleanCacheViewModel cacheViewModel;
    /**
     * Holds the latest update-check subscription so onDestroy can cancel a request that is still
     * in flight.
     */
    private Disposable updateDisposable;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutUsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAboutUsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupEdgeToEdge(binding.getRoot());

        // Created before observeCacheSize and before the first onResume, since both of them use
        // it.
        cacheViewModel = new ViewModelProvider(this).get(CleanCacheViewModel.class);

        setupToolbar();
        setupVersion();
        setupMenuItems();
        setupClickListeners();
        observeCacheSize();
    }

    @Override
    protected void onResume() {
        // onResume also runs on first display, right after onCreate, so onCreate needs no separate
        // first calculation.
        super.onResume();
        // 每次返回页面时刷新缓存大小
        cacheViewModel.calculateCacheSize();
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    private void setupVersion() {
        binding.tvVersion.setText(String.format("V%s", getVersionName()));
    }

    private String getVersionName() {
        // Reads the installed package's version name, and falls back to "1.0" if the lookup throws
        // NameNotFoundException.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
    }

    /**
     * Only the website, email and WhatsApp rows get a value text; every other row passes null, so
     * its value view is hidden. The clear-cache row also starts hidden and becomes visible once
     * observeCacheSize receives a size.
     */
    private void setupMenuItems() {
        // 官方网站
        setupMenuItem(binding.itemWebsite.getRoot(), R.drawable.ic_about_website,
                R.string.about_website, getString(R.string.about_website_value));

        // 官方邮箱
        setupMenuItem(binding.itemEmail.getRoot(), R.drawable.ic_about_email,
                R.string.about_email, getString(R.string.about_email_value));

        // WhatsApp
        setupMenuItem(binding.itemWhatsapp.getRoot(), R.drawable.ic_about_whatsapp,
                R.string.about_whatsapp, getString(R.string.about_whatsapp_connect));

        // 所有社交链接
        setupMenuItem(binding.itemAllSocialLinks.getRoot(), R.drawable.ic_about_all_social_links,
                R.string.about_all_social_links, null);

        // Instagram
        setupMenuItem(binding.itemInstagram.getRoot(), R.drawable.ic_about_instagram,
                R.string.about_instagram, null);

        // Tiktok
        setupMenuItem(binding.itemTiktok.getRoot(), R.drawable.ic_about_tiktok,
                R.string.about_tiktok, null);

        // Youtube
        setupMenuItem(binding.itemYoutube.getRoot(), R.drawable.ic_about_youtube,
                R.string.about_youtube, null);

        // X
        setupMenuItem(binding.itemX.getRoot(), R.drawable.ic_about_x,
                R.string.about_x, null);

        // Facebook
        setupMenuItem(binding.itemFacebook.getRoot(), R.drawable.ic_about_facebook,
                R.string.about_facebook, null);

        // 关于我们
        setupMenuItem(binding.itemAboutUs.getRoot(), R.drawable.ic_about_rec_point,
                R.string.about_recpoint, null);

        // 分享日志
        setupMenuItem(binding.itemShareLog.getRoot(), R.drawable.ic_about_share_log,
                R.string.share_log, null);

        // 清理缓存
        setupMenuItem(binding.itemClearCache.getRoot(), R.drawable.ic_about_clear_cache,
                R.string.clean_app_cache, null);

        // 用户协议
        setupMenuItem(binding.itemUserAgreement.getRoot(), R.drawable.ic_about_user_agreement,
                R.string.about_user_agreement, null);

        // 隐私政策
        setupMenuItem(binding.itemPrivacyPolicy.getRoot(), R.drawable.ic_about_privacy_policy,
                R.string.about_privacy_policy, null);
    }

    /**
     * Each row is an included layout holding iv_menu_icon, tv_menu_title and tv_menu_value. A null
     * value sets the value view to GONE, so it takes no space. Any non-null string, even an empty
     * one, makes the value view visible.
     */
    private void setupMenuItem(View itemView, int iconRes, int titleRes, String value) {
        ImageView ivIcon = itemView.findViewById(R.id.iv_menu_icon);
        TextView tvTitle = itemView.findViewById(R.id.tv_menu_title);
        TextView tvValue = itemView.findViewById(R.id.tv_menu_value);

        ivIcon.setImageResource(iconRes);
        tvTitle.setText(titleRes);

        if (value != null) {
            tvValue.setText(value);
            tvValue.setVisibility(View.VISIBLE);
        } else {
            tvValue.setVisibility(View.GONE);
        }
    }

    /**
     * Each row's root view is the click target. Outside links go through openUrl to an external
     * app. The about, agreement and privacy pages open inside WebViewActivity, using the row's
     * title string as the page title.
     */
    private void setupClickListeners() {
        // 官方网站
        binding.itemWebsite.getRoot().setOnClickListener(v ->
                openUrl("https://www.vendor.example/"));

        // 邮箱
        binding.itemEmail.getRoot().setOnClickListener(v -> sendEmail());

        // WhatsApp
        binding.itemWhatsapp.getRoot().setOnClickListener(v ->
                openUrl("https://wa.me/10000000000"));

        // 所有社交链接
        binding.itemAllSocialLinks.getRoot().setOnClickListener(v ->
                openUrl("https://linktr.ee/vendor_app"));

        // Instagram
        binding.itemInstagram.getRoot().setOnClickListener(v ->
                openUrl("https://instagram.com/vendor_app"));

        // Tiktok
        binding.itemTiktok.getRoot().setOnClickListener(v ->
                openUrl("https://tiktok.com/@vendor_app"));

        // Youtube
        binding.itemYoutube.getRoot().setOnClickListener(v ->
                openUrl("https://youtube.com/@vendor_app"));

        // X
        binding.itemX.getRoot().setOnClickListener(v ->
                openUrl("https://x.com/vendor_app"));

        // Facebook
        binding.itemFacebook.getRoot().setOnClickListener(v ->
                openUrl("https://facebook.com/vendor_app"));

        // 关于我们
        binding.itemAboutUs.getRoot().setOnClickListener(v ->
                WebViewActivity.start(this,
                        "https://docs.vendor.example/document?agreement=aboutUs", getString(R.string.about_recpoint)));

        // 分享日志
        binding.itemShareLog.getRoot().setOnClickListener(v -> {
            // The analytics event is logged on every tap, even when shareCrashLog only shows the
            // no-log toast.
            shareCrashLog();
            MobclickAgent.onEvent(v.getContext(), "note_mine_about_share_log_click");
        });

        // 清理缓存
        binding.itemClearCache.getRoot().setOnClickListener(v ->
                CleanCacheActivity.start(this));

        // 用户协议
        binding.itemUserAgreement.getRoot().setOnClickListener(v ->
                WebViewActivity.start(this,
                        "https://docs.vendor.example/document?agreement=userAgreement", getString(R.string.about_user_agreement)));

        // 隐私政策
        binding.itemPrivacyPolicy.getRoot().setOnClickListener(v ->
                WebViewActivity.start(this,
                        "https://docs.vendor.example/document?agreement=privacyAgreement", getString(R.string.about_privacy_policy)));
        // 版本更新
        binding.tvUpdates.setOnClickListener(v -> checkForUpdates());
    }

    /**
     * ACTION_VIEW lets the system choose an app for the link. If none is installed, startActivity
     * throws ActivityNotFoundException, which is only logged, so the tap does nothing visible.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e, "No activity to handle link");
        }
    }

    private void sendEmail() {
        // ACTION_SENDTO with a mailto URI limits the match to email apps. With no such app, the
        // failure is logged and the tap is otherwise ignored.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:service@vendor.example"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e, "No activity to handle link");
        }
    }

    private void shareCrashLog() {
        File crashLog = CrashMonitor.getCrashFile(this);
        // A null, missing or zero-length crash file shows a toast instead of opening an empty
        // share.
        if (crashLog == null || !crashLog.exists() || crashLog.length() == 0) {
            showToast(getString(R.string.no_crash_log));
            return;
        }

        // 使用 FileProvider 分享
        Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", crashLog);
        // FileProvider turns the private file into a content URI, and its authority (package name
        // plus ".fileprovider") must match the provider the app registers. The read-permission
        // flag lets the app picked in the chooser open that URI.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_log)));
    }

    private void checkForUpdates() {
        // The progress indicator is hidden on both the success path and the error path. The dialog
        // appears only when the call succeeds, data is present and the returned version is greater
        // than 232, the same value sent in the request. Every other outcome, a network error
        // included, is reported as already up to date.
        showProgress();
        updateDisposable = App.getInstance().getRestAPI().apiService()
                .checkAppVersion(232, "android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    hideProgress();
                    if (data.isSuccess() && data.data != null && data.data.version > 232) {
                        UpdateAppDialog.newInstance(data.data)
                                .show(getSupportFragmentManager(), "UpdateAppDialog");
                    } else {
                        showToast(getString(R.string.app_already_latest));
                    }
                }, error -> {
                    hideProgress();
                    showToast(getString(R.string.app_already_latest));
                });
    }

    private void observeCacheSize() {
        // Observed with this activity as lifecycle owner, so updates arrive only while it is
        // started. Each new size replaces the row's value text and makes it visible.
        cacheViewModel.cacheSize.observe(this, size -> {
            TextView tvValue = binding.itemClearCache.getRoot().findViewById(R.id.tv_menu_value);
            tvValue.setText(size);
            tvValue.setVisibility(View.VISIBLE);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending update check from calling hideProgress or showing the dialog
        // on a destroyed activity.
        if (updateDisposable != null && !updateDisposable.isDisposed()) {
            updateDisposable.dispose();
        }
    }
}
