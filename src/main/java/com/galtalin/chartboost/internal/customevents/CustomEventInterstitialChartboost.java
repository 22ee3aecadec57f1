/*
 * Loads and shows a Chartboost interstitial at the "Default" location for the mediation layer, and
 * forwards SDK callbacks to the listener. loadInterstitial reads the app id and signature from
 * serverExtras, starts the SDK on the Activity, and restricts data collection unless stored GDPR
 * consent says otherwise. It then installs an InterstitialDelegate and either reports an ad that
 * is already cached or asks the SDK to cache one. The static cachedLocations list is shared by
 * every instance: the delegate adds "Default" when an ad caches and removes it on close or
 * dismiss, and showInterstitial shows only while it is present. load must run before show, because
 * show reinstalls the delegate that load creates.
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
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.Map;

public final class CustomEventInterstitialChartboost extends CustomEventInterstitial
{
	private Context context;
	private Activity activity;

	private String appId;
	private String appSignature;

	private ChartboostDelegate delegate;
	private CustomEventInterstitialListener listener;

	private static final String logTag = CustomEventInterstitialChartboost.class.getSimpleName();
	/**
	 * Static, so cache state outlives any one adapter instance; an entry means an ad is ready to
	 * show at that location.
	 */
	private static ArrayList<String> cachedLocations = new ArrayList<String>();

	private static boolean gdprCountry = false;
	private static boolean gdprAccepted = false;

	public CustomEventInterstitialChartboost() {}

	/**
	 * Load the Chartboost interstitial ad
	 */
	@ProguardTarget
	@Override
	public void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings)
	{
		this.context = context;
		listener = customEventInterstitialListener;
		// Both keys are required; if either is missing, the SDK is left untouched and the load
		// fails with NETWORK_NO_FILL.
		boolean hasAppIdAndSignature = serverExtras.containsKey("aNAppId") && serverExtras.containsKey("appSignature");

		if(hasAppIdAndSignature)
		{
			appId = serverExtras.get("aNAppId");
			appSignature = serverExtras.get("appSignature");

			try
			{
				// Throws ClassCastException when the context is not an Activity; the catch below
				// turns that into a NETWORK_NO_FILL failure.
				activity = (Activity)this.context;

				delegate = new InterstitialDelegate();

				gdprCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
				gdprAccepted= SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);

				Chartboost.startWithAppId(activity, appId, appSignature);

				// Collection is unrestricted only when acceptance was stored; any other stored
				// state leaves it restricted.
				if(gdprAccepted)
				{
					Chartboost.restrictDataCollection(this.context, false);
				}
				else
				{
					Chartboost.restrictDataCollection(this.context, true);
				}

				Chartboost.setShouldRequestInterstitialsInFirstSession(true);
				// With auto-caching off, an ad is fetched only by the explicit cacheInterstitial
				// call below. With activity callbacks off, the lifecycle is driven by the
				// onCreate/onStart calls here and by the later onDestroy calls.
				Chartboost.setAutoCacheAds(false);
				Chartboost.setMediation(Chartboost.CBMediation.CBMediationOther, "1.6.1");
				Chartboost.setActivityCallbacks(false);
				Chartboost.setLoggingLevel(CBLogging.Level.ALL);
				// Installed before caching so that the cache result reaches this instance's
				// listener.
				Chartboost.setDelegate(delegate);

				// If an earlier instance already cached an ad, the delegate is called directly,
				// which reports onInterstitialLoaded at once without a new request.
				if(cachedLocations.contains("Default"))
				{
					delegate.didCacheInterstitial("Default");
				}
				else
				{
					// The lifecycle is replayed by hand, because activity callbacks are off,
					// before the cache request is made.
					Chartboost.onCreate(activity);
					Chartboost.onStart(activity);
					Chartboost.cacheInterstitial("Default");
				}
			}
			catch(Exception exc)
			{
				Log.e(logTag, ("chartboost interstitial load failed - " + exc.toString()));
				if(listener != null) listener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
			}
		}
		else
		{
			if(listener != null) listener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onInvalidate()
	{
		// Clearing the listener makes the delegate's null checks drop any callback that arrives
		// later.
		if(activity != null) Chartboost.onDestroy(activity);
		listener = null;
	}

	/**
	 * Show the Chartboost interstitial ad
	 */
	@Override
	public void showInterstitial()
	{
		// If nothing is cached, the call only logs; the listener hears nothing.
		if(cachedLocations.contains("Default"))
		{
			// Reinstalls this instance's delegate, so display callbacks reach this listener and
			// not whichever delegate was set last.
			Chartboost.setDelegate(delegate);
			Chartboost.showInterstitial("Default");
		}
		else
		{
			Log.e(logTag, "Tried to show a chartboost interstitial ad before it finished loading. Please try again.");
		}
	}

	private final class InterstitialDelegate extends ChartboostDelegate
	{
		private InterstitialDelegate() { }

	    @Override
	    public void didInitialize()
	    {
	        Log.d(logTag, "chartboost interstitial ad initialized.");
	    }

	    @Override
	    public boolean shouldRequestInterstitial(String location)
	    {
	    	Log.d(logTag, ("chartboost shouldRequestInterstitial - location: " + location));
	        // Returns false for a location that is already cached, so the SDK skips a duplicate
	        // request.
	        return !cachedLocations.contains(location);
	    }

	    @Override
	    public boolean shouldDisplayInterstitial(String location)
	    {
	        Log.d(logTag, ("chartboost shouldDisplayInterstitial - location: " + location));
	        return cachedLocations.contains(location);
	    }

	    @Override
	    public void didCacheInterstitial(String location)
	    {
	        Log.d(logTag, "chartboost interstitial ad loaded successfully.");

	        // Stores "Default", the only location this class requests; the contains check keeps
	        // repeat cache callbacks from adding a duplicate.
	        if(!cachedLocations.contains(location)) cachedLocations.add("Default");
	        if(listener != null) listener.onInterstitialLoaded(logTag);
	    }

	    @Override
	    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
	    {
	        Log.e(logTag, ("chartboost interstitial ad failed to load." + error.toString()));
	        if(listener != null) listener.onInterstitialFailedToLoad(logTag, XmErrorCode.NETWORK_NO_FILL);
	    }

	    @Override
	    public void didDisplayInterstitial(String location)
	    {
	    	Log.d(logTag, "chartboost interstitial ad shown.");
	        if(listener != null) listener.onInterstitialShown(logTag);
	    }

	    @Override
	    public void didClickInterstitial(String location)
	    {
	        Log.d(logTag, "chartboost interstitial ad clicked.");
	        if(listener != null) listener.onInterstitialClicked(logTag);
	    }

	    @Override
	    public void didCloseInterstitial(String location)
	    {
	        Log.d(logTag, "chartboost interstitial ad closed.");

	        // Removing the entry blocks show until the next load caches again. onDestroy ends the
	        // lifecycle started in load. Close does not notify the listener.
	        if(cachedLocations.contains(location)) cachedLocations.remove(location);
	        if(activity != null) Chartboost.onDestroy(activity);
	    }

	    @Override
	    public void didDismissInterstitial(String location)
	    {
	        Log.d(logTag, "chartboost interstitial ad dismissed.");

	        // Dismissal also clears the cache entry and ends the lifecycle, and it is the only
	        // callback that reports onInterstitialDismissed.
	        if(cachedLocations.contains(location)) cachedLocations.remove(location);
	        if(activity != null) Chartboost.onDestroy(activity);

	        if(listener != null) listener.onInterstitialDismissed(logTag);
	    }
	}
}
