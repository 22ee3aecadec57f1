/*
 * Serves a video ad through Chartboost's interstitial calls at the "Default" location, with
 * VideoDelegate turning interstitial callbacks into video listener events. load reads the app id
 * and signature from serverExtras, starts the SDK on the Activity, and sets the data-collection
 * restriction from stored GDPR consent. It then installs a fresh delegate and either reports an ad
 * already in this class's static cachedLocations list or asks the SDK to cache an interstitial.
 * show replays that cached interstitial using the delegate created in load, so load must come
 * first. On dismissal the listener receives completion and then closure; destroy, resume and pause
 * only log.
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
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.util.ArrayList;
import java.util.Map;

public final class CustomEventVideoChartboost extends CustomEventVideo
{
	private Context context;
	private Activity activity;

	private String appId;
	private String appSignature;

	private ChartboostDelegate delegate;
	private CustomEventVideoListener listener;

	private static final String logTag = CustomEventVideoChartboost.class.getSimpleName();
	/**
	 * Static and per class: an entry means an interstitial is cached for this video adapter, and
	 * it is shared by every instance.
	 */
	private static ArrayList<String> cachedLocations = new ArrayList<String>();

	private static boolean gdprCountry = false;
	private static boolean gdprAccepted = false;

	public CustomEventVideoChartboost() { }

	/**
	 * Load the Chartboost video ad
	 */
	@ProguardTarget
	@Override
	public void load(Context context, CustomEventVideoListener customEventVideoListener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings)
	{
		this.context = context;
		listener = customEventVideoListener;
		// Both keys are required; if either is missing, the load fails with NETWORK_NO_FILL and
		// the SDK is never touched.
		boolean hasAppIdAndSignature = serverExtras.containsKey("aNAppId") && serverExtras.containsKey("appSignature");

		if(hasAppIdAndSignature)
		{
			appId = serverExtras.get("aNAppId");
			appSignature = serverExtras.get("appSignature");

			try
			{
				// Throws ClassCastException for a non-Activity context, and the catch turns it
				// into a no-fill failure.
				activity = (Activity)this.context;

				// A new delegate is made on each load, and show reinstalls whichever one the
				// latest load created.
				delegate = new VideoDelegate();

				gdprCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
				gdprAccepted= SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

				Chartboost.startWithAppId(activity, appId, appSignature);

				// Data collection is unrestricted only when acceptance was stored.
				if(gdprAccepted)
				{
					Chartboost.restrictDataCollection(this.context, false);
				}
				else
				{
					Chartboost.restrictDataCollection(this.context, true);
				}

				Chartboost.setShouldRequestInterstitialsInFirstSession(true);
				// Auto-caching is off, so only cacheInterstitial below fetches an ad. Activity
				// callbacks are off, so the lifecycle runs through the manual onCreate/onStart and
				// onDestroy calls.
				Chartboost.setAutoCacheAds(false);
				Chartboost.setMediation(Chartboost.CBMediation.CBMediationOther, "1.6.1");
				Chartboost.setActivityCallbacks(false);
				Chartboost.setLoggingLevel(CBLogging.Level.ALL);
				Chartboost.setDelegate(delegate);

				// An ad cached by an earlier instance is reported at once through
				// didCacheInterstitial, which calls onVideoAdLoaded with no new request.
				if(cachedLocations.contains("Default"))
				{
					delegate.didCacheInterstitial("Default");
				}
				else
				{
					// Lifecycle calls are made by hand before the cache request, because automatic
					// activity callbacks are off.
					Chartboost.onCreate(activity);
					Chartboost.onStart(activity);
					Chartboost.cacheInterstitial("Default");
				}
			}
			catch(Exception exc)
			{
				Log.e(logTag, ("chartboost video load failed - " + exc.toString()));
				if(listener != null) listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
			}
		}
		else
		{
			if(listener != null) listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onInvalidate()
	{
		// Clearing the listener makes the delegate's null checks ignore callbacks that arrive
		// after invalidation.
		if(activity != null) Chartboost.onDestroy(activity);

		listener = null;
	}

	/**
	 * Show the Chartboost video ad
	 */
	@Override
	public void show()
	{
		// Without a cached entry the call only logs, and the listener is not told.
		if(cachedLocations.contains("Default"))
		{
			Chartboost.setDelegate(delegate);
			// The ad was cached as an interstitial, so it is shown through the interstitial call.
			Chartboost.showInterstitial("Default");
		}
		else
		{
			Log.e(logTag, "Tried to show a chartboost video ad before it finished loading. Please try again.");
		}
	}

	@Override
	public void destroy(Context context)
	{
		Log.d(logTag, "destroy: Chartboost");
	}

	@Override
	public void resume(Context context)
	{
		Log.d(logTag, "resume: Chartboost");
	}

	@Override
	public void pause(Context context)
	{
		Log.d(logTag, "pause: Chartboost");
	}

	private final class VideoDelegate extends ChartboostDelegate
	{
		private VideoDelegate() { }

	    @Override
	    public void didInitialize()
	    {
	        Log.d(logTag, "chartboost video ad initialized.");
	    }

	    @Override
	    public boolean shouldRequestInterstitial(String location)
	    {
	    	Log.d(logTag, ("chartboost shouldRequestInterstitial for video - location: " + location));
	        // Returns false when the location is already cached, so the SDK does not fetch a
	        // duplicate.
	        return !cachedLocations.contains(location);
	    }

	    @Override
	    public boolean shouldDisplayInterstitial(String location)
	    {
	        Log.d(logTag, ("chartboost shouldDisplayInterstitial for video - location: " + location));
	        // Display is permitted only for a cached location.
	        return cachedLocations.contains(location);
	    }

	    @Override
	    public void didCacheInterstitial(String location)
	    {
	        Log.d(logTag, "chartboost video ad loaded successfully.");

	        // Stores "Default", the only location this class uses; the contains check blocks
	        // duplicate entries.
	        if(!cachedLocations.contains(location)) cachedLocations.add("Default");
	        if(listener != null) listener.onVideoAdLoaded(logTag);
	    }

	    @Override
	    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
	    {
	        Log.e(logTag, ("chartboost video ad failed to load." + error.toString()));
	        if(listener != null) listener.onVideoAdFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
	    }

	    @Override
	    public void didDisplayInterstitial(String location)
	    {
	    	Log.d(logTag, "chartboost video ad shown.");
	    	// An interstitial display is reported to the listener as the video opening.
	    	if(listener != null) listener.onVideoAdOpened(logTag);
	    }

	    @Override
	    public void didClickInterstitial(String location)
	    {
	        Log.d(logTag, "chartboost video ad clicked.");
	        if(listener != null) listener.onVideoAdClicked(logTag);
	    }

	    @Override
	    public void didCloseInterstitial(String location)
	    {
	        Log.d(logTag, "chartboost video ad closed.");

	        if(cachedLocations.contains(location)) cachedLocations.remove(location);
	        // Close clears the cached entry and ends the lifecycle started in load, but does not
	        // call the listener.
	        if(activity != null) Chartboost.onDestroy(activity);
	    }

	    @Override
	    public void didDismissInterstitial(String location)
	    {
	        Log.d(logTag, "chartboost video ad dismissed.");

	        if(cachedLocations.contains(location)) cachedLocations.remove(location);
	        // Clearing the entry blocks show until a new ad caches, and onDestroy ends the manual
	        // lifecycle.
	        if(activity != null) Chartboost.onDestroy(activity);
	        // Every dismissal, by close or by click, is reported to the listener as completion
	        // and closed.
	        if(listener != null) listener.onVideoAdComplete(logTag);
	        // Closed is reported after complete, so a listener sees completion before it tears
	        // down the ad.
	        if(listener != null) listener.onVideoAdClosed(logTag);
	    }
	}
}
