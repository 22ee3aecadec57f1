/*
 * Loads and shows a Chartboost rewarded video at the "Default" location for the mediation layer.
 * It passes reward and lifecycle callbacks to the listener through an anonymous ChartboostDelegate
 * that is created along with each instance. load reads the app id and signature from serverExtras,
 * starts the SDK on the Activity, and sets the data-collection restriction from stored GDPR
 * consent. It then installs the delegate and either reports an ad already in this class's static
 * cachedLocations list or asks the SDK to cache one. Completion, close and dismiss each remove the
 * cached entry, and show plays the video only while that entry is present. onInvalidate uninstalls
 * the delegate only if it is still the SDK's current one.
 */
package com.galtalin.chartboost.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.Map;

public final class CustomEventRewardedVideoChartboost extends CustomEventRewardedVideo
{
	private Context context;
	private Activity activity;

	private String appId;
	private String appSignature;

    private CustomEventRewardedVideoListener listener;

    /**
     * A single delegate per adapter, created with the object, so load and show install the same
     * instance, and onInvalidate can compare against it to remove only its own.
     */
    private ChartboostDelegate delegate = new ChartboostDelegate()
    {
    	@Override
        public boolean shouldDisplayRewardedVideo(String location)
        {
        	Log.d(logTag, ("chartboost rewarded video shouldDisplayRewardedVideo - location: " + location));
            // Display is allowed only for a location already recorded as cached.
            return cachedLocations.contains(location);
        }

        @Override
        public void didCacheRewardedVideo(String location)
        {
            Log.d(logTag, "chartboost rewarded video  ad loaded successfully.");

            // Stores "Default", the only location this class caches; the contains check prevents
            // duplicates when the callback repeats.
            if(!cachedLocations.contains(location)) cachedLocations.add("Default");
            if(listener != null) listener.onRwdVideoAdLoaded(logTag);
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
        {
            Log.e(logTag, ("chartboost rewarded video ad failed to load." + error.toString()));
            if(listener != null) listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        }

        @Override
        public void willDisplayVideo(String location)
        {
            // Logs only; the listener is told about display in didDisplayRewardedVideo.
            Log.d(logTag, "chartboost rewarded video ad display.");
        }

        @Override
        public void didDisplayRewardedVideo(String location)
        {
        	Log.d(logTag, "chartboost rewarded video ad shown.");
            if(listener != null) listener.onRwdVideoAdOpened(logTag);
        }

        @Override
        public void didClickRewardedVideo(String location)
        {
            Log.d(logTag, "chartboost rewarded video ad clicked.");
            if(listener != null) listener.onRwdVideoAdClicked(logTag);
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward)
        {
            Log.d(logTag, "chartboost rewarded video ad complete.");

            // Removing the entry keeps the finished ad from being shown again. The reward item
            // carries an empty type and the SDK's amount, for example reward 10 gives
            // XmRewardItem("", 10).
            if(cachedLocations.contains(location)) cachedLocations.remove(location);
            if(listener != null)
            {
            	XmRewardItem rewardItem = new XmRewardItem("", reward);
                listener.onRwdVideoAdComplete(logTag, rewardItem);
            }
        }

        @Override
        public void didCloseRewardedVideo(String location)
        {
            Log.d(logTag, "chartboost rewarded video ad closed.");

            // Close only clears the cache entry; the listener learns of closing through
            // didDismissRewardedVideo.
            if(cachedLocations.contains(location)) cachedLocations.remove(location);
        }

        @Override
        public void didDismissRewardedVideo(String location)
        {
            Log.d(logTag, "chartboost rewarded video ad dismissed.");

            if(cachedLocations.contains(location)) cachedLocations.remove(location);
            // Dismissal is the only callback that reports onRwdVideoAdClosed.
            if(listener != null) listener.onRwdVideoAdClosed(logTag);
        }
    };

	private static final String logTag = CustomEventRewardedVideoChartboost.class.getSimpleName();
	/**
	 * Static and declared in this class, so it tracks rewarded-video caching across instances of
	 * this adapter.
	 */
	private static ArrayList<String> cachedLocations = new ArrayList<String>();

	private static boolean gdprCountry = false;
	private static boolean gdprAccepted = false;

	public CustomEventRewardedVideoChartboost() { }

	/**
	 * Load the Chartboost rewarded video
	 */
	@ProguardTarget
	@Override
	public void load(Context context, CustomEventRewardedVideoListener customEventRewardedVideoListener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings)
	{
		this.context = context;
        listener = customEventRewardedVideoListener;
		// Both keys are required; if either is missing, the load fails with NETWORK_NO_FILL and
		// the SDK is never started.
		boolean hasAppIdAndSignature = serverExtras.containsKey("aNAppId") && serverExtras.containsKey("appSignature");

		if(hasAppIdAndSignature)
		{
			appId = serverExtras.get("aNAppId");
			appSignature = serverExtras.get("appSignature");

			try
            {
				// A non-Activity context throws ClassCastException here, which is caught below and
				// reported as no fill.
				activity = (Activity)this.context;

				gdprCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
				gdprAccepted= SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

				Chartboost.startWithAppId(activity, appId, appSignature);

				// Without stored acceptance, data collection stays restricted.
				if(gdprAccepted)
				{
					Chartboost.restrictDataCollection(this.context, false);
				}
				else
				{
					Chartboost.restrictDataCollection(this.context, true);
				}

				// Auto-caching is off, so only cacheRewardedVideo below fetches an ad. Activity
				// callbacks are off, so the lifecycle is driven by the onCreate/onStart calls here
				// and onDestroy in onInvalidate.
				Chartboost.setAutoCacheAds(false);
				Chartboost.setActivityCallbacks(false);
				Chartboost.setLoggingLevel(CBLogging.Level.ALL);
				Chartboost.setDelegate(delegate);

				// An ad cached by an earlier instance is reported straight away through the
				// delegate, with no new request.
				if(cachedLocations.contains("Default"))
				{
					delegate.didCacheRewardedVideo("Default");
				}
				else
				{
					// Lifecycle calls are made by hand before caching, because automatic activity
					// callbacks are off.
					Chartboost.onCreate(activity);
					Chartboost.onStart(activity);
					Chartboost.cacheRewardedVideo("Default");
				}
            }
            catch (Exception exc)
            {
            	Log.e(logTag, ("chartboost rewarded video load failed - " + exc.toString()));
            	// Any failure during setup, including the cast, is reported as NETWORK_NO_FILL.
            	if(listener != null) listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
        else
        {
        	if(listener != null) listener.onRwdVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
        }
	}

	@Override
	public void onInvalidate()
	{
		// activity is set only once a load reached the cast, so an adapter that never loaded skips
		// the SDK teardown.
		if(activity != null)
		{
			// The SDK delegate is cleared before onDestroy, so no SDK callback reaches this
			// instance after invalidation; another adapter's delegate stays installed.
			if(Chartboost.getDelegate() == delegate) Chartboost.setDelegate(null);
			delegate = null;
			Chartboost.onDestroy(activity);
		}

		// Cleared whether or not the SDK was torn down, so the delegate's null checks discard
		// later callbacks.
		listener = null;
	}

	/**
	 * Show the Chartboost rewarded video
	 */
	@Override
	public void show()
	{
		// Shows only while the entry is cached; otherwise it just logs and the listener is not
		// told.
		if(cachedLocations.contains("Default"))
		{
			// Another adapter may have replaced the SDK's one static delegate since load.
			Chartboost.setDelegate(delegate);
			Chartboost.showRewardedVideo("Default");
		}
		else
		{
			Log.e(logTag, "Tried to show a chartboost rewarded ad before it finished loading. Please try again.");
		}
	}

	/**
	 * These lifecycle hooks do nothing; SDK setup and teardown happen in load and onInvalidate.
	 */
	@Override
	public void destroy(Context context) { }

	@Override
	public void resume(Context context) { }

	@Override
	public void pause(Context context) { }
}
