/*
 * Shows the shared PlayerManager player in a full-screen view. When the view is created it
 * attaches the player and lets the activity rotate with the sensor. onResume and onPause hide and
 * restore the status and navigation bars. The orientation requested before this fragment is saved
 * in onCreate and restored in onDestroyView, where the player is also detached. The player's
 * full-screen button pops the back stack to leave.
 */
package com.obreren.ai.app.ui.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import com.obreren.ai.app.databinding.FragmentFullscreenVideoPlayerBinding;
import com.obreren.ai.app.util.PlayerManager;

/**
 * 全屏视频播放器Fragment
 * 支持横屏播放和沉浸式模式
 */
public class FullscreenVideoPlayerFragment extends Fragment {

    private FragmentFullscreenVideoPlayerBinding binding;
    private PlayerManager playerManager;
    /**
     * Recorded in onCreate, before onViewCreated switches to sensor rotation, so it holds the
     * activity's earlier setting even if the view is recreated.
     */
    private int originalOrientation;

    public static FullscreenVideoPlayerFragment newInstance() {
        return new FullscreenVideoPlayerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerManager = PlayerManager.getInstance();
        // 保存原始屏幕方向
        originalOrientation = requireActivity().getRequestedOrientation();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        binding = FragmentFullscreenVideoPlayerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This view attaches to the instance PlayerManager already holds; it neither creates nor
        // releases the player.
        binding.playerView.setPlayer(playerManager.getPlayer());

        // 设置全屏按钮点击事件 -> 退出全屏
        binding.playerView.setFullscreenButtonClickListener(v -> {
            // Leaving is done by popping the back stack, which also fires any back-stack listener
            // on the activity.
            getParentFragmentManager().popBackStack();
        });

        // 屏幕方向跟随传感器自动旋转
        requireActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 隐藏状态栏和导航栏，进入沉浸式模式
        enterFullscreen();
    }

    @Override
    public void onPause() {
        // Bars are restored before super.onPause, so they reappear whenever the fragment leaves
        // the foreground, not only on exit.
        exitFullscreen();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 恢复原始屏幕方向
        requireActivity().setRequestedOrientation(originalOrientation);
        // Detaching keeps the destroyed view from holding the shared player; binding is nulled
        // because its views are gone.
        binding.playerView.setPlayer(null);
        binding = null;
    }

    private void enterFullscreen() {
        Window window = requireActivity().getWindow();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.hide(WindowInsetsCompat.Type.statusBars());
        controller.hide(WindowInsetsCompat.Type.navigationBars());
        // While the bars are hidden, a swipe from the edge shows them for a moment, and then they
        // hide again.
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    private void exitFullscreen() {
        Window window = requireActivity().getWindow();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.show(WindowInsetsCompat.Type.statusBars());
        controller.show(WindowInsetsCompat.Type.navigationBars());
    }
}
