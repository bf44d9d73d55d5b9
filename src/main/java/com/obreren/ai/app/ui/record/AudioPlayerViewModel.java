/*
 * Owns a single ExoPlayer for the view model's lifetime and exposes its state as LiveData: playing
 * flag, duration, position, current media id and whether media is loaded. Commands call the player
 * and set the flags at once, while a player listener and a main-thread runnable keep them in line
 * with the player afterwards. While playing, the runnable republishes duration and position every
 * 500 ms and reschedules itself, stopping once playback halts. onCleared stops the ticks, removes
 * the listener and releases the player.
 */
package com.obreren.ai.app.ui.record;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.obreren.ai.app.ui.BaseViewModel;

import java.io.File;

public class AudioPlayerViewModel extends BaseViewModel {

    private static final long PROGRESS_INTERVAL_MS = 500L;

    private final ExoPlayer player;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each private mutable value is paired with a read-only public view for observers.
     */
    private final MutableLiveData<Boolean> _isPlaying = new MutableLiveData<>(false);
    public final LiveData<Boolean> isPlaying = _isPlaying;

    private final MutableLiveData<Long> _durationMs = new MutableLiveData<>(0L);
    public final LiveData<Long> durationMs = _durationMs;

    private final MutableLiveData<Long> _positionMs = new MutableLiveData<>(0L);
    public final LiveData<Long> positionMs = _positionMs;

    private final MutableLiveData<String> _mediaId = new MutableLiveData<>(null);
    public final LiveData<String> mediaId = _mediaId;

    private final MutableLiveData<Boolean> _hasMedia = new MutableLiveData<>(false);
    public final LiveData<Boolean> hasMedia = _hasMedia;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onIsPlayingChanged(boolean playing) {
            // Ticks are started only when playback begins; when it stops, the running tick sees
            // isPlaying false and does not reschedule.
            _isPlaying.postValue(playing);
            if (playing) {
                startProgressUpdates();
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_READY) {
                // In the ready state the duration is known, so it is published before ticks
                // resume.
                updateDurationAndPosition();
                startProgressUpdates();
            } else if (playbackState == Player.STATE_ENDED) {
                // At the end the flag is cleared and the final duration and position are
                // published.
                _isPlaying.postValue(false);
                updateDurationAndPosition();
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // An error only clears the playing flag; position and media stay as they were.
            _isPlaying.postValue(false);
        }
    };

    public AudioPlayerViewModel(@NonNull Application application) {
        super(application);
        player = new ExoPlayer.Builder(application.getApplicationContext()).build();
        player.addListener(playerListener);
    }

    public void setMediaFile(File audioFile) {
        if (audioFile == null) {
            return;
        }
        String newMediaId = audioFile.getAbsolutePath();
        // A repeated path is a no-op; on the first call getValue is null, so equals is false and
        // loading goes ahead.
        if (newMediaId.equals(_mediaId.getValue())) {
            return;
        }

        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(Uri.fromFile(audioFile))
                .setMediaId(newMediaId)
                .build();

        _mediaId.setValue(newMediaId);
        _hasMedia.setValue(true);
        _durationMs.setValue(0L);
        _positionMs.setValue(0L);
        // Passing true resets the position to the start of the new item.
        player.setMediaItem(mediaItem, true);
        player.prepare();
        // Reads the player's actual state rather than assuming playback started.
        _isPlaying.setValue(player.isPlaying());
        // Publishes the fresh values once; the tick repeats only if the player is playing.
        startProgressUpdates();
    }

    public void togglePlayPause() {
        if (player.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void play() {
        if (!Boolean.TRUE.equals(_hasMedia.getValue())) {
            return;
        }
        // An ended player would not restart from play alone, so it is rewound to zero first.
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekTo(0);
        }
        player.play();
        // Set at once for the UI; the listener posts the player's real state when it changes.
        _isPlaying.setValue(true);
        startProgressUpdates();
    }

    public void pause() {
        player.pause();
        // Ticks are not removed here; the next run sees the player stopped and ends the loop.
        _isPlaying.setValue(false);
    }

    public void seekTo(long positionMs) {
        if (!Boolean.TRUE.equals(_hasMedia.getValue())) {
            return;
        }
        player.seekTo(positionMs);
        // Publishes the new position at once instead of waiting for the next tick.
        updateDurationAndPosition();
    }

    public void stop() {
        player.stop();
        _isPlaying.setValue(false);
        updateDurationAndPosition();
    }

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateDurationAndPosition();
            if (player.isPlaying()) {
                mainHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private void startProgressUpdates() {
        // Removing first keeps a single tick chain; repeated starts would otherwise stack loops
        // that each reschedule.
        mainHandler.removeCallbacks(progressRunnable);
        mainHandler.post(progressRunnable);
    }

    private void stopProgressUpdates() {
        mainHandler.removeCallbacks(progressRunnable);
    }

    private void updateDurationAndPosition() {
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        // The player reports a negative duration while it is unknown, and such values are clamped
        // to 0 before publishing.
        if (duration < 0) {
            duration = 0;
        }
        if (position < 0) {
            position = 0;
        }
        _durationMs.postValue(duration);
        _positionMs.postValue(position);
    }

    @Override
    protected void onCleared() {
        // Ticks are cancelled before release so no pending run queries a released player.
        stopProgressUpdates();
        player.removeListener(playerListener);
        player.release();
    }
}
