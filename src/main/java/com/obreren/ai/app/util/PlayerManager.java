/*
 * Holds one process-wide ExoPlayer, built from the application context the first time getPlayer is
 * called. init must run before getInstance, which throws otherwise. release frees the player, and
 * the next getPlayer builds a new one.
 */
package com.obreren.ai.app.util;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;

public class PlayerManager {
    /**
     * Holding the application context, not the caller's, keeps the singleton from retaining an
     * Activity.
     */
    private static Context appContext;
    private ExoPlayer player;

    private PlayerManager() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The nested holder class creates the instance only on first access, and class initialization
     * makes that creation thread-safe.
     */
    private static class Holder {
        private static final PlayerManager INSTANCE = new PlayerManager();
    }

    public static PlayerManager getInstance() {
        if (appContext == null) {
            throw new IllegalStateException("PlayerManager not initialized. Call init(Context) first.");
        }
        return Holder.INSTANCE;
    }

    public ExoPlayer getPlayer() {
        if (player == null) {
            player = new ExoPlayer.Builder(appContext).build();
        }
        return player;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
