/*
 * Sets up the shared base activity. It handles edge-to-edge windows, inset listeners that pad the
 * root view or lift a bottom bar above the keyboard, a guarded progress dialog, and one reusable
 * custom Toast. onCreate turns off decor fitting, so a subclass must pass its root view to one of
 * the setup methods or its content is drawn under the system bars. Each setup method installs a
 * listener on the given view with ViewCompat.setOnApplyWindowInsetsListener, so the last one
 * called for that view is the one that acts. isProgressShowing pairs the show and hide calls, so
 * ProgressDialog is asked to show at most once until hideProgress runs.
 */
package com.obreren.ai.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obreren.ai.app.R;
import com.obreren.ai.app.ui.widget.ProgressDialog;

/**
 * 基础Activity，提供统一的配置和进度条管理
 * 所有Activity都应该继承这个类
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /**
     * This flag is per instance and starts false. Only the show and hide methods below change it.
     */
    private boolean isProgressShowing = false;
    /**
     * ensureToast creates this Toast and the three view fields below on first use. showToast then
     * reuses them for later calls on this activity.
     */
    private Toast sharedToast;
    private TextView sharedToastText;
    private ImageView sharedToastIcon;
    private View sharedToastView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // isLight() is read once here. A subclass override therefore decides the status-bar icon
        // contrast for the activity's whole lifetime.
        super.onCreate(savedInstanceState);

        // 启用 Edge-to-Edge 模式
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // 默认浅色系统栏图标，子类可重写
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(isLight());
    }

    /**
     * 设置 Edge-to-Edge 处理
     * 为根布局设置系统栏 Insets 处理
     *
     * @param rootView 根布局视图
     */
    protected void setupEdgeToEdge(@NonNull View rootView) {
        // Returning the insets unconsumed lets child views receive them too. Example: a 24px
        // status bar and a 48px navigation bar give padding (0, 24, 0, 48).
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // 四边 padding 均避让系统栏
            v.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom
            );

            return insets;
        });
    }

    /**
     * 设置键盘处理
     * 用 inset 直接驱动 padding，键盘弹出时让内容跟着上推。
     *
     * <p>键盘可见时 bottom = imeInsets（内容上推），键盘收起时 bottom = systemBars.bottom
     * （避让导航栏）。
     *
     * @param rootView 根布局视图
     */
    protected void setupKeyboardHandling(@NonNull View rootView) {
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // 顶部 / 左右始终由 systemBars 决定，bottom 由键盘高度覆盖（键盘弹出时）
            int bottom = Math.max(0, ime.bottom - systemBars.bottom) > 0
                    ? ime.bottom
                    : systemBars.bottom;

            // Example with a 48px navigation bar: a 900px keyboard gives 900 − 48 > 0, so bottom
            // padding becomes the full 900, an inset that already spans the navigation bar. With
            // the keyboard closed, ime.bottom is 0 and the padding stays 48.
            v.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    bottom
            );

            return insets;
        });
    }

    /**
     * 设置键盘处理（带底部按钮）
     *
     * <p>根布局 padding 始终避让系统栏。键盘弹出时底部按钮改为贴住父布局底部，
     * 并以键盘超出导航栏的高度作为 bottomMargin；键盘收起时恢复原有约束和边距。
     *
     * @param rootView  根布局视图
     * @param bottomBar 底部按钮容器（布局参数须为 ConstraintLayout.LayoutParams）
     */
    protected void setupKeyboardHandling(@NonNull View rootView, @NonNull View bottomBar) {
        // The original constraints are captured once, when this method is called, so the else
        // branch below can restore them. The cast throws ClassCastException unless bottomBar sits
        // in a ConstraintLayout.
        ConstraintLayout.LayoutParams originalParams = (ConstraintLayout.LayoutParams) bottomBar.getLayoutParams();
        int bottomToBottom = originalParams.bottomToBottom;
        int bottomToTop = originalParams.bottomToTop;
        int bottomMargin = originalParams.bottomMargin;
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // The root padding here ignores the keyboard, unlike the one-argument version. Only
            // bottomBar moves when the keyboard opens.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

            // This is the keyboard height beyond the navigation bar, for example 900 − 48 = 852.
            // If bottomBar's parent is the padded root, an 852 margin above that 48px padding puts
            // the bar just on top of the keyboard.
            int keyboardHeight = Math.max(0, ime.bottom - systemBars.bottom);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bottomBar.getLayoutParams();
            if (keyboardHeight > 0) {
                // bottomToTop is cleared so the parent's bottom edge is the bar's only bottom
                // anchor while the margin is applied.
                params.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomMargin = keyboardHeight;
            } else {
                params.bottomToBottom = bottomToBottom;
                params.bottomToTop = bottomToTop;
                params.bottomMargin = bottomMargin;
            }
            // Setting the params again triggers a new layout with the values changed in place
            // above.
            bottomBar.setLayoutParams(params);
            return insets;
        });
    }

    /**
     * 显示进度条（自动确保只显示一个）
     */
    public void showProgress() {
        // While a dialog is showing, further calls are ignored. That includes the message
        // overload, which does not replace the text already shown.
        if (!isProgressShowing) {
            ProgressDialog.showProgress(getSupportFragmentManager());
            isProgressShowing = true;
        }
    }

    /**
     * 显示进度条（带消息，自动确保只显示一个）
     *
     * @param message 提示消息
     */
    public void showProgress(String message) {
        if (!isProgressShowing) {
            ProgressDialog.showProgress(getSupportFragmentManager(), message);
            isProgressShowing = true;
        }
    }

    /**
     * 隐藏进度条
     */
    public void hideProgress() {
        // hideProgress does nothing unless this activity showed the dialog, so extra hide calls
        // are harmless.
        if (isProgressShowing) {
            ProgressDialog.hideProgress(getSupportFragmentManager());
            isProgressShowing = false;
        }
    }

    /**
     * 显示短暂提示。每个 Activity 复用一个 Toast 实例——再次调用时刷新文字/图标，避免连出。
     *
     * @param message 提示文字
     */
    public void showToast(String message) {showToast(message, 0);}

    /**
     * 显示短暂提示（带图标）。{@code iconResId == 0} 时图标隐藏。
     */
    public void showToast(String message, @DrawableRes int iconResId) {
        ensureToast();
        sharedToastText.setText(message);
        // An iconResId of 0 sets the icon to GONE, so the text takes up the icon's space.
        if (iconResId == 0) sharedToastIcon.setVisibility(View.GONE);
        else {
            sharedToastIcon.setImageResource(iconResId);
            sharedToastIcon.setVisibility(View.VISIBLE);
        }
        sharedToast.show();
    }

    @SuppressLint("InflateParams")
    private void ensureToast() {
        // The Toast and its view are built once per activity instance. Later calls only reuse
        // them.
        if (sharedToast == null || sharedToastView == null) {
            // The view is inflated with no parent because the Toast holds it directly through
            // setView.
            View view = LayoutInflater.from(this).inflate(R.layout.toast_custom, null);
            sharedToastView = view;
            sharedToastText = view.findViewById(R.id.toast_text);
            sharedToastIcon = view.findViewById(R.id.toast_icon);

            Toast toast = new Toast(this);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            sharedToast = toast;
        }
    }

    /**
     * The value feeds setAppearanceLightStatusBars in onCreate. true asks for dark icons on a
     * light status bar; a subclass returns false to get light icons.
     */
    protected boolean isLight() {
        return true;
    }
}
