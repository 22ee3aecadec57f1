// Stand-in for the Smaato SDK: a video ad that loads when its ad space is set and plays through at once.
package com.smaato.soma.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.internal.requests.settings.UserSettings;

/**
 * The context, disableAutoClose and setUserSettings are ignored and no request is made, whereas
 * Smaato sends those settings with a network request for the video.
 */
public class Video {
    private final AdSettings adSettings = new AdSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    VASTAdListener listener;
    private boolean playable;

    public Video(Context context) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void disableAutoClose(boolean disabled) {
    }

    public void setVastAdListener(VASTAdListener listener) {
        this.listener = listener;
    }

    public void setUserSettings(UserSettings userSettings) {
    }

    public void asyncLoadNewBanner() {
        handler.post(() -> {
            playable = adSettings.isSet();
            if (listener == null) {
                return;
            }
            if (playable) {
                listener.onReadyToShow();
            } else {
                listener.onFailedToLoadAd();
            }
        });
    }

    public boolean isVideoPlayable() {
        return playable;
    }

    public void show() {
        playable = false;
        handler.post(() -> {
            if (listener != null) {
                listener.onWillShow();
                play();
                listener.onWillClose();
            }
        });
    }

    void play() {
    }

    public void destroy() {
        listener = null;
    }
}
