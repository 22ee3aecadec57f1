package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;

/** Tells the tracking listener, then the player's own one, that a video is prepared. */
final class PreparedListenerWrapper implements MediaPlayer.OnPreparedListener {
    private final MediaPlayer.OnPreparedListener original;
    private final MediaPlayer.OnPreparedListener extra;

    PreparedListenerWrapper(MediaPlayer.OnPreparedListener original, MediaPlayer.OnPreparedListener extra) {
        this.original = original;
        this.extra = extra;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        extra.onPrepared(player);
        original.onPrepared(player);
    }
}
