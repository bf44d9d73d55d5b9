/*
 * Plays one video in a centered dialog through the player held by PlayerManager.getInstance(),
 * with the URL and title passed in as fragment arguments that onCreate reads. onViewCreated
 * attaches that player to the view and swaps in a new media item only when the player's current
 * item has a different media id. It then prepares and starts playback. The fullscreen button
 * records the pending video on a TutorialVideoActivity host, adds a FullscreenVideoPlayerFragment
 * tagged "fullscreen_player" to the parent fragment manager, and dismisses the dialog.
 * onDestroyView skips stopping the player while a fragment with that tag is found.
 */
package com.obreren.ai.app.ui.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;

import com.obreren.ai.app.R;
import com.obreren.ai.app.databinding.DialogVideoPlayerBinding;
import com.obreren.ai.app.ui.widget.RoundedCenterDialogFragment;
import com.obreren.ai.app.util.PlayerManager;

/**
 * 视频播放器弹窗
 */
public class VideoPlayerDialog extends RoundedCenterDialogFragment {
    private static final String ARG_VIDEO_URL = "video_url";
    private static final String ARG_VIDEO_TITLE = "video_title";

    private DialogVideoPlayerBinding binding;
    private PlayerManager playerManager;
    private String videoUrl;
    private String videoTitle;

    /**
     * Both values go into the arguments Bundle rather than fields, so the fragment framework can
     * restore them when it recreates the dialog.
     */
    public static VideoPlayerDialog newInstance(String videoUrl, String videoTitle) {
        VideoPlayerDialog fragment = new VideoPlayerDialog();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_URL, videoUrl);
        args.putString(ARG_VIDEO_TITLE, videoTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        if (getArguments() != null) {
            videoUrl = getArguments().getString(ARG_VIDEO_URL);
            videoTitle = getArguments().getString(ARG_VIDEO_TITLE);
        }
        // The player comes from a shared manager, so its current item and position outlive this
        // dialog and are seen again the next time it opens.
        playerManager = PlayerManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogVideoPlayerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 绑定播放器
        binding.playerView.setPlayer(playerManager.getPlayer());

        // 设置标题
        binding.tvVideoTitle.setText(videoTitle);

        // 播放视频
        if (playerManager.getPlayer().getCurrentMediaItem() == null
                || !videoUrl.equals(playerManager.getPlayer().getCurrentMediaItem().mediaId)) {
            // The media id is set to the URL so the check above can recognize the same video on a
            // later open and keep the loaded item instead of reloading it.
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(videoUrl)
                    .setMediaId(videoUrl)
                    .build();

            playerManager.getPlayer().setMediaItem(mediaItem);
        }

        // prepare and play run in both branches, so a kept item resumes and a newly set one
        // starts.
        playerManager.getPlayer().prepare();
        playerManager.getPlayer().play();

        // 设置全屏按钮点击
        setupFullscreenButton();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the view from the shared player before the binding is dropped.
        binding.playerView.setPlayer(null);
        // Playback is stopped only when no fragment tagged "fullscreen_player" is registered and
        // the player is set to play when ready.
        if (getParentFragmentManager().findFragmentByTag("fullscreen_player") == null
                && playerManager.getPlayer().getPlayWhenReady()) {
            playerManager.getPlayer().stop();
        }
        binding = null;
    }

    private void setupFullscreenButton() {
        // The click handler ignores the isFullscreen flag; every click performs the same hand-off
        // to the fullscreen fragment.
        binding.playerView.setFullscreenButtonClickListener(isFullscreen -> {
            // 保存待播放视频信息
            if (getActivity() instanceof TutorialVideoActivity) {
                ((TutorialVideoActivity) getActivity()).setPendingVideo(videoUrl, videoTitle);
            }

            // 跳转到全屏播放Fragment
            getParentFragmentManager()
                    .beginTransaction()
                    .add(R.id.fullscreen_container, FullscreenVideoPlayerFragment.newInstance(), "fullscreen_player")
                    .addToBackStack(null)
                    .commit();

            // 关闭弹窗
            dismiss();
        });
    }
}
