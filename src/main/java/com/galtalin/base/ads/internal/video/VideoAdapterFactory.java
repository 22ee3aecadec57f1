package com.galtalin.base.ads.internal.video;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.common.response.AdNetwork;
import com.galtalin.base.ads.internal.common.response.AdTrackers;

import java.util.List;

/**
 * @hide
 * A factory that returns VideoAdapter objects for use in ad information and the control
 * of ad operations.
 */

public final class VideoAdapterFactory {

    protected static VideoAdapterFactory instance = new VideoAdapterFactory();

    /**
     * Create a new VideoAdapter object.
     * @param context the Android <a href="http://d.android.com/reference/android/content/Context.html">Context</a>
     * @param networks the ad networks to try in order
     * @param trackers the trackers
     * @param adSettings the ad settings
     * @param listener the listener receiving video ad events
     */
    public static VideoAdapter createAdapter(@NonNull Context context,
                                             @NonNull List<AdNetwork> networks,
                                             @NonNull AdTrackers trackers, @NonNull XmAdSettings adSettings,
                                             VideoAdapter.VideoAdListener listener) {
        // The constructor registers activity lifecycle callbacks on the Application. The caller
        // owns the returned adapter and must call invalidate to unregister them.
        return new VideoAdapter(context, networks, trackers, adSettings, listener);
    }

	
}
