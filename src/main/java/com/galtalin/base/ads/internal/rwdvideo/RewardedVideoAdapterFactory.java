/*
 * Builds RewardedVideoAdapter instances for a list of networks, trackers and settings, passing the
 * arguments straight to the adapter constructor.
 */
package com.galtalin.base.ads.internal.rwdvideo;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.common.response.AdNetwork;
import com.galtalin.base.ads.internal.common.response.AdTrackers;

import java.util.List;

public final class RewardedVideoAdapterFactory
{
    protected static RewardedVideoAdapterFactory instance;

    static
    {
        instance = new RewardedVideoAdapterFactory();
    }

    /**
     * Each call returns a new adapter that registers its own lifecycle tracker, so every adapter
     * needs its own invalidate call.
     */
    public static RewardedVideoAdapter createAdapter(@NonNull Context context,
                                                     @NonNull List<AdNetwork> networks,
                                                     @NonNull AdTrackers trackers,
                                                     @NonNull XmAdSettings settings,
                                                     RewardedVideoAdapter.RewardedVideoListener listener)
    {
        return new RewardedVideoAdapter(context, networks, trackers, settings, listener);
    }
}
