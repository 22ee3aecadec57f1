/*
 * Serves one Unity Ads video placement through the CustomEventVideo contract, in the same way as
 * the rewarded adapter but with no reward. load takes the app id and placement id from
 * serverExtras, sets debug mode from the ad settings and commits GDPR consent. It then initializes
 * the SDK with this object as listener, or reports the ad loaded straight away when the SDK is
 * already initialized and the placement is ready. Because UnityAds is static, one listener serves
 * the process: load and show install this object, and destroy and onInvalidate remove it.
 * Callbacks for other placements are ignored, and adLoaded and adFinished hold back late NO_FILL
 * and ready events.
 */
package com.galtalin.unity.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MediationMetaData;
import com.unity3d.ads.metadata.MetaData;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class CustomEventVideoUnity extends CustomEventVideo implements IUnityAdsExtendedListener
{
    // Constants
    private static final String TAG = CustomEventVideoUnity.class.getSimpleName();

    /**
     * Compared against the placement id of every SDK callback; null until a load finds both keys.
     */
    private String placementId;
    /**
     * Keys into serverExtras: "video" holds the placement id, and "aNAppId" holds the id passed to
     * UnityAds.initialize.
     */
    private String placementKey = "video";
    private String appId;
    private String appIdKey = "aNAppId";
    /**
     * True once this load has an answer: ready, error, an unsupported device or a placement
     * already ready. While it is false, a NO_FILL state change is forwarded as a load failure.
     */
    private boolean adLoaded;
    /**
     * Set by this placement's finish and cleared by load; while it is set, onUnityAdsReady reports
     * nothing.
     */
    private boolean adFinished;
    /**
     * A weak reference, so the listener can be collected while this adapter lives; each callback
     * then just logs.
     */
    private WeakReference<CustomEventVideo.CustomEventVideoListener> listenerRef;

    /**
     * Static and incremented per show, so shows from every instance of this class share one
     * sequence: 1, 2, 3 and so on.
     */
    private static int ordinal = 1;

    /**
     * Saved by load; show uses it both for metadata and, cast to Activity, to present the ad.
     */
    private Context context;
    /**
     * Static and overwritten by each load with valid extras; gdprAccepted is the value sent as
     * consent.
     */
    private static boolean gdprCountry = false;
    private static boolean gdprAccepted = false;

    @Override
    public final void destroy(Context context)
    {
        // Clears the SDK's listener only; listenerRef keeps its listener until onInvalidate or the
        // next load.
        UnityAds.setListener(null);
    }

    @Override
    public final void pause(Context context)
    {
        Log.d(TAG, "pause: Unity");
    }

    @ProguardTarget
    @Override
    public final void load(Context context, CustomEventVideoListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras,
                           XmAdSettings adSettings)
    {
        Log.d(TAG, "Unity ads - load called");
        this.context = context;
        // Cleared first so a ready event from this new load is reported even after an earlier ad
        // finished.
        adFinished = false;
        // Replaced on every load, failing or not, so only the newest listener is reached.
        listenerRef = new WeakReference<>(listener);

        if (serverExtras.containsKey(appIdKey) && serverExtras.containsKey(placementKey))
        {
            appId = serverExtras.get(appIdKey);
            placementId = serverExtras.get(placementKey);
            adLoaded = false;
            gdprCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
            gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

            // With a non-Activity context nothing is loaded, and the load fails with
            // NETWORK_NO_FILL.
            if (context instanceof Activity)
            {
                // Debug mode follows the ad settings' test flag.
                UnityAds.setDebugMode(adSettings != null && adSettings.isTesting());
                if (UnityAds.isSupported())
                {
                    Log.d(TAG, "Unity ads - supported");
                    // GDPR consent is committed on every load, so a changed answer reaches the SDK.
                    MetaData consent = new MetaData(context);
                    consent.set("gdpr.consent", gdprAccepted);
                    consent.commit();
                    if (!UnityAds.isInitialized())
                    {
                        Log.d(TAG, "Unity ads - initializing...");
                        // Mediation metadata is committed before initialize, and only on the first
                        // initialization in the process.
                        MediationMetaData mediationMetaData = new MediationMetaData(context);
                        mediationMetaData.setName("x-mediate");
                        mediationMetaData.setVersion("1.6.1");
                        mediationMetaData.commit();

                        // Use test mode when the ad settings request it
                        boolean isTest = false;
                        if (adSettings != null)
                        {
                            isTest = adSettings.isTesting();
                        }
                        // From here the answer to the load arrives only through onUnityAdsReady,
                        // onUnityAdsError or a NO_FILL state change.
                        UnityAds.initialize((Activity) context, appId, this, isTest);
                    }
                    else
                    {
                        Log.d(TAG, "Unity ads already initialized.");
                        // A placement that is not ready yet gets no answer here; the callbacks
                        // supply it later.
                        if (listenerRef.get() != null && UnityAds.isReady(placementId))
                        {
                            adLoaded = true;
                            listenerRef.get().onVideoAdLoaded(TAG);
                        }
                    }
                    // Set after both branches, so the most recent loader takes over the SDK's
                    // callbacks.
                    UnityAds.setListener(this);
                }
                else
                {
                    Log.w(TAG, "Unity ads not supported.");
                    // Marking the load as answered stops a later NO_FILL from producing a second
                    // failure.
                    adLoaded = true;
                    if (listenerRef.get() != null)
                    {
                        listenerRef.get().onVideoAdFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
                    }
                }
            }
            else if (listener != null)
            {
                listener.onVideoAdFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
            }
        }
        else
        {
            Log.e(TAG, "Unity ads - failed. Invalid extras");
            if (listenerRef.get() != null)
            {
                listenerRef.get().onVideoAdFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void onInvalidate()
    {
        UnityAds.setListener(null);
        listenerRef = new WeakReference<>(null);
    }

    @Override
    public final void onUnityAdsClick(String placementId)
    {
        Log.d(TAG, "Unity ads video ad clicked.");
        if (listenerRef.get() != null)
        {
            // Clicks for other placements are ignored.
            if (this.placementId.equals(placementId))
            {
                listenerRef.get().onVideoAdClicked(TAG + ":" + placementId);
            }
        }
        else
        {
            Log.e(TAG, TAG + " listener is null");
        }
    }

    @Override
    public final void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message)
    {
        Log.e(TAG, "Unity ads : video ad failed with message = " + message + " ErrorCode :" + unityAdsError);
        if (listenerRef.get() != null)
        {
            // Every SDK error becomes NETWORK_NO_FILL, with the error and message carried in the
            // tag as TAG::error,message.
            adLoaded = true;
            listenerRef.get().onVideoAdFailedToLoad(TAG + "::" + unityAdsError + "," + message, XmErrorCode.NETWORK_NO_FILL);
        }
        else
        {
            Log.e(TAG, TAG + " listener is null");
        }
    }

    @Override
    public final void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState)
    {
        Log.d(TAG, "Unity ads - unity ad finished called");
        // Before any load the reference itself is null, and another placement's finish is not
        // this ad's, so either finish event is dropped.
        if (listenerRef == null || !this.placementId.equals(placementId))
        {
            return;
        }
        adFinished = true;

        if (listenerRef.get() != null)
        {
            // COMPLETED sends complete then closed, SKIPPED sends only closed, and any other state
            // sends a play failure with NETWORK_INVALID_STATE and no close.
            if (finishState.equals(UnityAds.FinishState.COMPLETED))
            {
                Log.d(TAG, "Unity ads video ad  successfully.");
                listenerRef.get().onVideoAdComplete(TAG + ":" + placementId);
                listenerRef.get().onVideoAdClosed(TAG + ":" + placementId);
            }
            else if (finishState.equals(UnityAds.FinishState.SKIPPED))
            {
                Log.d(TAG, "Unity ads video ad skipped.");
                listenerRef.get().onVideoAdClosed(TAG + ":" + placementId);
            }
            else
            {
                Log.e(TAG, "Unity ads video ad error.");
                listenerRef.get().onVideoAdFailedToPlay(TAG + ":" + placementId, XmErrorCode.NETWORK_INVALID_STATE);
            }
        }
        else
        {
            Log.e(TAG, TAG + " listener is null");
        }
    }

    @Override
    public final void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState)
    {
        XMCELog.d(TAG, "onUnityAdsPlacementStateChanged : oldState = " + oldState.name() + " newState = " + newState.name());
        // Only NO_FILL of this placement, before its load is answered, is forwarded. Other state
        // changes are only logged.
        if (newState == UnityAds.PlacementState.NO_FILL && placementId.equals(this.placementId) && !adLoaded)
        {
            //No fill
            if (listenerRef != null && listenerRef.get() != null)
            {
                listenerRef.get().onVideoAdFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    public final void onUnityAdsReady(String placementId)
    {
        Log.d(TAG, "Unity ads : Ready - video ad loaded successfully.");
        // This check comes before the placement match, so once the ad has finished, every ready
        // event is only logged until load runs again.
        if (adFinished)
        {
            Log.d(TAG, TAG + " Unity Ads already displayed");
        }
        else if (listenerRef.get() != null)
        {
            if (this.placementId.equals(placementId))
            {
                adLoaded = true;
                listenerRef.get().onVideoAdLoaded(TAG + ":" + placementId);
            }
        }
        else
        {
            Log.e(TAG, TAG + " listener is null");
        }
    }

    @Override
    public final void onUnityAdsStart(String placementId)
    {
        Log.d(TAG, "Unity ads : video ad started successfully.");
        if (listenerRef.get() != null)
        {
            if (this.placementId.equals(placementId))
            {
                // Opened comes before started playing for this placement.
                listenerRef.get().onVideoAdOpened(TAG + ":" + placementId);
                listenerRef.get().onVideoAdStartedPlaying(TAG + ":" + placementId);
            }
        }
        else
        {
            Log.e(TAG, TAG + " listener is null");
        }

    }

    @Override
    public final void resume(Context context)
    {
        Log.d(TAG, "resume: Unity");
    }

    @Override
    public final void show()
    {
        Log.d(TAG, "Unity video ads - show() called");
        if (UnityAds.isReady(placementId))
        {
            MediationMetaData mediationMetaData = new MediationMetaData(context);
            // Incremented only when the placement is ready, so a refused show does not use up a
            // number.
            mediationMetaData.setOrdinal(ordinal++);
            mediationMetaData.commit();
            // Reinstalled before showing, since a later load of another instance or onInvalidate
            // may have taken over or cleared the SDK's listener.
            UnityAds.setListener(this);
            UnityAds.show((Activity) context, placementId);
        }
        else
        {
            // Unity Ads not in ready-state
            Log.w(TAG, " UnityAds not in ready state");
            if (listenerRef.get() != null)
            {
                // An unready placement at show time is reported as a load failure with
                // NETWORK_INVALID_STATE.
                listenerRef.get().onVideoAdFailedToLoad(TAG, XmErrorCode.NETWORK_INVALID_STATE);
            }
        }
    }
}
