package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;

/** Tells the tracking listener, then the player's own one, that a video completed. */
final class CompletionListenerWrapper implements MediaPlayer.OnCompletionListener {
    private final MediaPlayer.OnCompletionListener original;
    private final MediaPlayer.OnCompletionListener extra;

    CompletionListenerWrapper(MediaPlayer.OnCompletionListener original, MediaPlayer.OnCompletionListener extra) {
        this.original = original;
        this.extra = extra;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        extra.onCompletion(player);
        original.onCompletion(player);
    }
}
