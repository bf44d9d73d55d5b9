/*
 * Runs a two-stage intro: the system splash hands over to a brand view, which after 1.2 seconds is
 * swapped for a product view with its own window background, and 2 seconds later the login screen
 * opens and this activity finishes. Both steps are chained through one main-thread Handler.
 */
package com.obreren.ai.app.ui.intro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.ui.BaseActivity;
import com.obreren.ai.app.ui.login.LoginActivity;

public class IntroActivity extends BaseActivity {

    private static final long BRAND_DURATION_MS = 1200L;
    private static final long PRODUCT_DURATION_MS = 2000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View brandContainer;
    private View productContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen has to be installed before super.onCreate for its theme handover to
        // apply.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        brandContainer = findViewById(R.id.brandContainer);
        productContainer = findViewById(R.id.productContainer);
        setupEdgeToEdge(brandContainer.getRootView());

        handler.postDelayed(showProductRunnable, BRAND_DURATION_MS);
    }

    @Override
    protected void onDestroy() {
        // Removing both pending callbacks means a destroyed intro never swaps views or opens login
        // later.
        handler.removeCallbacks(showProductRunnable);
        handler.removeCallbacks(launchMainRunnable);
        super.onDestroy();
    }

    @Override
    protected boolean isLight() {
        return false;
    }

    private final Runnable launchMainRunnable = () -> {
        LoginActivity.start(App.getInstance());
        finish();
    };

    private final Runnable showProductRunnable = () -> {
        if (productContainer == null || brandContainer == null) {
            return;
        }

        brandContainer.setVisibility(View.GONE);
        productContainer.setVisibility(View.VISIBLE);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.product_show));
        handler.postDelayed(launchMainRunnable, PRODUCT_DURATION_MS);
    };
}
