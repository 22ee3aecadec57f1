package com.galtalin.base.ads.internal.video;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.common.network.HttpConnector;
import com.galtalin.base.ads.internal.common.network.TrackingRequest;
import com.galtalin.base.ads.internal.common.response.AdConstants;
import com.galtalin.base.ads.internal.common.response.AdNetwork;
import com.galtalin.base.ads.internal.common.response.AdNetworkParam;
import com.galtalin.base.ads.internal.common.response.AdTrackers;
import com.galtalin.base.ads.internal.utils.ActivityLifecycleTracker;
import com.galtalin.base.ads.internal.utils.AdapterListener;
import com.galtalin.base.ads.internal.utils.Logger;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Video ad adapter class 
 * @hide
 */
public class VideoAdapter implements AdapterListener, CustomEventVideo.CustomEventVideoListener {
	
	/** The log tag. */
	private final String logTag = VideoAdapter.class.getSimpleName();
	
	/** The context. */
	private Context context;
	
	/** The list of {@code AdNetwork} objects. */
	private List<AdNetwork> networks;
	
	/** The {@code AdTrackers} object. */
	private AdTrackers trackers;
	
	/** The custom params. */
	private Map<String, Object> customParams;
	
	/** The network index, which is the index into the next network object
     *  in the sequence provided by the server. */
	private int networkIndex = -1;
	
	/** The network params. */
	private Map<String, String> networkParams;
	
	/** The {@code XmAdSettings} object.*/
    private XmAdSettings adSettings;
	
    /** The {@code VideoAdListener} object. */
    private VideoAdListener listener;
    
    /** The time(in milliseconds) when a network request was sent to load video ad. */
    private long loadStartTime;
    
    /** The ad unit id of the current network. */
    private String adUnitId;
    
    /** The load timer provides timing algorithm for reporting network timeout when
     *  requests are taking too long. */
    CountDownTimer loadTimer;
    
    /** {@code true} once the current load attempt has finished, successfully or not, {@code false} otherwise. */
    boolean loadFinished = false;

    /** The load timeout in milliseconds. */
    private int timeoutMillis;

    /** The current state of ad flow. */
    public volatile @VideoState int state;

    /**
     * The custom event for the network being tried now. Each loadVideo attempt replaces it, and
     * invalidate clears it.
     */
    CustomEventVideo customEvent;

    private Application application;
    
    private ActivityLifecycleTracker lifecycleCallbacks;

    /** The user id of the network currently loading. */
    private int networkKey;

    /**
     * Set only by invalidate. Once true, listener callbacks are suppressed and failures no longer
     * move on to the next network.
     */
    private boolean destroyed;

    /** Elapsed load time per network, keyed by user id. */
    private HashMap<Integer, String> networkTimestamps;

    /**
     * Instantiates a new video adapter.
     *
     * @param context the context
     * @param networks the networks
     * @param trackers the trackers
     * @param adSettings the ad settings
     * @param listener the listener
     */
    public VideoAdapter(@NonNull Context context, @NonNull List<AdNetwork> networks, @NonNull AdTrackers trackers, @NonNull XmAdSettings adSettings, VideoAdListener listener) {
    	this.context = context;
    	this.networks = networks;
    	this.trackers = trackers;
    	// Never assigned anywhere else in this class, so custom events always receive null custom
    	// params.
    	this.customParams = null;
    	this.adSettings = adSettings;
    	this.listener = listener;

        // Lifecycle callbacks are registered on the Application, so the tracker sees every
        // activity; invalidate must unregister them.
        application = (Application) context.getApplicationContext();

        lifecycleCallbacks = new ActivityLifecycleTracker(this);

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // The class name of the top activity is stored on the tracker, or an empty string when
            // that task has no top activity.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            ComponentName componentInfo = tasks.get(0).topActivity;
            lifecycleCallbacks.activityName = (componentInfo!= null) ? componentInfo.getClassName() : "";
        }

        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Calculate the duration of the requests.
     *
     * @param now the current time in milliseconds
     * @return the elapsed time in seconds
     */
    private String formatElapsed(long now) {
        // For example, 2500 ms after loadStartTime this returns "2.5".
        double elapsedTime = (now - loadStartTime) / 1000.0;
        return Double.toString(elapsedTime);
    }
    
    /**
     * Adds the sdk version.
     *
     * @param url the uRL to add version
     */
    private static String addSdkVersion(String url) {
        String replacement = "&ver=1.6.1";
        // Only URLs that contain the "&ver=" marker change; the fixed value is inserted after
        // every occurrence. Other URLs are returned as they are.
        return url.contains("&ver=") ? url.replace("&ver=", replacement) : url;
    }
    
    /**
     * Builds the network params.
     *
     * @param adNetwork the network to read param values from
     */
    private static Map<String, String> buildNetworkParams(AdNetwork adNetwork) {

        // If two params share a name, the later entry overwrites the earlier one.
        List<AdNetworkParam> list = adNetwork.params.params;
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            map.put(list.get(i).name, list.get(i).value);
        }
        return map;
    }

    /**
     * Send the tracking Ad Networks URLs.
     *
     * @param failure the failure
     */
    private void trackAdNetworks(boolean failure) {
    	
    	// loadVideo steps networkIndex back after running past the end, to the last entry tried,
    	// or to -1 for an empty list, where no entry is read.
    	AdNetwork pastAdNetwork = networkIndex < 0 ? null : networks.get(networkIndex);
    	if (pastAdNetwork != null) {
    		StringBuilder anIds = new StringBuilder();
    		StringBuilder fANIds = new StringBuilder();
    		
    		// On success, aNId gets "networkId:userId:seconds" for the winner, and fANIds lists
    		// the entries before it with their recorded times.
    		if (!failure) {
        		anIds.append(describeNetwork(pastAdNetwork));
    			for (AdNetwork network : networks) {
    				// Matching is by networkId, so the first entry with the winner's networkId
    				// ends the list, even if it is an earlier entry.
    				if (network.networkId == pastAdNetwork.networkId) {
    					anIds.append(":" + networkTimestamps.get(pastAdNetwork.userId));
    					break;
    				} else {
    					if (!fANIds.toString().isEmpty()) {
    						fANIds.append(",");
    					}
    					fANIds.append(describeNetwork(network));
    					fANIds.append(":" + networkTimestamps.get(network.userId));
    				}
        		}
    		} else {
    			// On failure, aNId stays empty and every network in the list goes into fANIds.
    			for (AdNetwork network : networks) {
    				if (!fANIds.toString().isEmpty()) {
						fANIds.append(",");
					}
    				fANIds.append(describeNetwork(network));
					fANIds.append(":" + networkTimestamps.get(network.userId));
    			}
    		}
    		
    		Logger.log(anIds.toString());
    		Logger.log(fANIds.toString());
    		
    		for (String anRequestTrackerUrl : trackers.getAnReqsTracker().getTrackerUrls()) {
    			String formattedTrackerUrl = addSdkVersion(anRequestTrackerUrl
    					.replaceAll("&fANIds=", "&fANIds=" + fANIds.toString())
    					.replaceAll("&aNId=", "&aNId=" + anIds));
    	            Logger.log("trackAdNetworksRequests::" + formattedTrackerUrl);
    	            new TrackingRequest(new HttpConnector()).send(formattedTrackerUrl);
    	   }
    	}
    }

    /**
     * Describe ad entry using schema networkId:userId.
     *
     * @param network Ad network pojo instance
     * @return the string describing the network
     */
    private static String describeNetwork(AdNetwork network) {
        if (network != null) {
        	return network.networkId + ":" + network.userId;
        } else {
        	return "";
        }
    }

    /**
     * networkList size check if ad network index reached.
     * @return {@code true} if all network request has failed, {@code false} otherwise */
    private boolean isNetworkListExhausted() {
    	if (networks == null) {
    		Logger.warn("Network list is null");
    		return true;
    	}
		// An index equal to the size means every entry has been tried.
		return (networkIndex >= networks.size());
	}
    
	/**
     * Stops the load timer, if there is one.
     */
    private void stopLoadTimer() {
    	if (loadTimer != null) {
    		Logger.log("<<< Stopping Rewarded Video Load Timer >>>");
            loadTimer.cancel();
            // Clearing the field lets stopLoadTimer be called again without effect.
            loadTimer = null;
    	} else {
    		Logger.log("Timer not in started state");
    	}
    }

    /**
     * Values stored in the volatile state field.
     */
    public @interface VideoState {

        int IDLE = 1;
        int LOADING = 2;
        int LOADED = 3;
        int PLAYING = 4;
        int CLOSED = 5;
    }
    
	@Override
	public final void onThirdPartyAdActivityResumed(FrameLayout adContainer) {
		Logger.log("Video Adapter - onActivityResumed");
		
		if (listener != null)
			listener.onResumed(adContainer, adUnitId);		
	}

	@Override
	public final void onActivityPaused() {

	}

	@Override
	public final void onActivityDestroyed() {

	}

    @ProguardTarget
    public void invalidate() {
        if (customEvent != null) {
            try {
                customEvent.onInvalidate();
            } catch (Exception e) {
                Logger.log("Invalidating a custom event Video threw an exception", e);
            }
        }
        context = null;
        customEvent = null;
        destroyed = true;
        listener = null;
        // Must match the registration in the constructor, or the Application keeps a reference to
        // this adapter.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        state = VideoState.CLOSED;
    }

    /**
     * Load video.
     */
    @ProguardTarget
    public void loadVideo() {
		
    	state = VideoState.LOADING;
    	
    	AdNetwork network = null;
    	// networkIndex starts at -1, so the first call tries entry 0 and each later call advances
    	// by one.
    	networkIndex++;

        Logger.log(logTag + " get network = " + networkIndex);
		if (isNetworkListExhausted()) {
			Logger.warn(logTag + " priority counter " + "(" + networkIndex + ") is greater than network size (" + networks.size() + ")");
			// Stepping back keeps networkIndex on the last valid entry for the trackers. network
			// stays null, so the load fails with NO_FILL, which is not retried.
			networkIndex--;
		} else {
			network = networks.get(networkIndex);
			if (network == null) {
				Logger.warn(logTag + " adNetwork is null");
			}
		}
		if (network != null) {
			// When no network is found, the previous key is kept.
			networkKey = network.userId;
		}
		// Created on first use and cleared after each final success or failure, so timings cover
		// one waterfall only.
		if (networkTimestamps == null) {
			networkTimestamps = new HashMap<>();
		}
		if (network == null) {
			Logger.warn(" No Ad network data found.");
			onVideoAdFailedToLoad(logTag + " No Ad network data found.", XmErrorCode.NO_FILL);
		} else {
            networkParams = buildNetworkParams(network);
            adUnitId = network.tag;
            String networkName = network.networkName;
            String customEventClassName = network.label;

			// A server-supplied label takes precedence. Otherwise the network name is matched in
			// lower case, and unknown names fail with NETWORK_NO_FILL, which moves on to the next
			// network.
			if (customEventClassName == null) {
                customEventClassName = customEventClassName(networkName);
            }

            if (TextUtils.isEmpty(customEventClassName)) {
                String msg = "Couldn't invoke custom event because the server did not specify one.";
                Logger.log(msg);
                onVideoAdFailedToLoad(msg, XmErrorCode.NETWORK_NO_FILL);
            } else {
                Logger.log("Attempting to invoke custom event: " + customEventClassName);
                try {
                    customEvent = createCustomEvent(customEventClassName);
                } catch (Exception exception) {
                	String msg = "Couldn't locate or instantiate custom event: " + customEventClassName + ".";
                    Logger.log(msg);
                    onVideoAdFailedToLoad(msg, XmErrorCode.NETWORK_NO_FILL);
                    return;
                }

                // If invalidate ran, or no instance could be created, nothing is loaded here.
                if (destroyed || customEvent == null) {
                    return;
                }

                try {
                    // Arms the timeout. Every terminal load callback sets loadFinished back to true,
                    // so a late timer does nothing.
                    loadFinished = false;
                    Logger.log("<<< Reset Rewared Video Load Timer >>>");
                    stopLoadTimer();
                    Logger.log("<<< Start Video Timeout Timer >>>");
                    // videoLoadTimeout is in seconds, and 0 means use the stored preference
                    // instead. For example, 30 gives 30000 ms.
                    int timeoutSeconds = AdConstants.videoLoadTimeout;
                    if (timeoutSeconds != 0) {
                    	timeoutMillis = timeoutSeconds * 1000;
                    } else {
                    	timeoutMillis = SharedPrefUtil.getVideoLoadTimeoutTime(context) * 1000;
                    }
                    // The tick interval equals the total, so only onFinish matters; it fires once
                    // after timeoutMillis.
                    loadTimer = new CountDownTimer(timeoutMillis, timeoutMillis) {

                        @Override
                        public void onFinish() {
                            Logger.log("Video Load Timeout - onFinish");
                            loadTimer.cancel();
                            if (!loadFinished) {
                                if (customEvent != null) {
                                    customEvent.onInvalidate();
                                }
                                // NETWORK_TIMEOUT is one of the retryable codes, so a timeout
                                // moves on to the next network.
                                onVideoAdFailedToLoad("XmAdView", XmErrorCode.NETWORK_TIMEOUT);
                            }
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {

                        }
                    }.start();

                    // Set immediately before load so formatElapsed measures only this network's
                    // attempt.
                    loadStartTime = System.currentTimeMillis();
                    customEvent.load(context, this, customParams, networkParams, adSettings);
                } catch (Exception exception) {
                    Logger.log("Loading a custom event video threw an exception.", exception);
                    onVideoAdFailedToLoad("Loading a custom event video threw an exception.", XmErrorCode.NETWORK_NO_FILL);
                }
            }
		}
	}

    /**
     * The custom event class of a network name, or null when the name is unknown.
     */
    protected String customEventClassName(String networkName) {
        String customEventClassName;
        switch (networkName.toLowerCase()) {
            case "admob":
                customEventClassName = "com.galtalin.admob.internal.customevents.CustomEventVideoAdmob";
                break;
            case "adcolony":
                customEventClassName = "com.galtalin.adcolony.internal.customevents.CustomEventVideoAdColony";
                break;
            case "applovin":
                customEventClassName = "com.galtalin.applovin.internal.customevents.CustomEventVideoAppLovin";
                break;
            case "chartboost":
                customEventClassName = "com.galtalin.chartboost.internal.customevents.CustomEventVideoChartboost";
                break;
            case "facebook":
                customEventClassName = "com.galtalin.facebook.internal.customevents.CustomEventVideoFacebook";
                break;
            case "ironsrc":
                customEventClassName = "com.galtalin.ironsource.internal.customevents.CustomEventVideoIronSource";
                break;
            case "mopub":
                customEventClassName = "com.galtalin.base.ads.internal.adnetworks.mopub.CustomEventVideoMopub";
                break;
            case "smaato":
                customEventClassName = "com.galtalin.smaato.internal.customevents.CustomEventVideoSmaato";
                break;
            case "startapp":
                customEventClassName = "com.galtalin.startapp.internal.customevents.CustomEventVideoStartApp";
                break;
            case "unity":
                customEventClassName = "com.galtalin.unity.internal.customevents.CustomEventVideoUnity";
                break;
            case "vungle":
                customEventClassName = "com.galtalin.vungle.internal.customevents.CustomEventVideoVungle";
                break;
            case "inmobi":
                customEventClassName = "com.galtalin.inmobi.internal.customevents.CustomEventVideoInMobi";
                break;
            case "mobfox":
                customEventClassName = "com.galtalin.mobfox.internal.customevents.CustomEventVideoMobfox";
                break;
            default:
                customEventClassName = null;
                break;
        }
        return customEventClassName;
    }

    /**
     * Creates the custom event of the class the network resolved to; failures are thrown.
     */
    protected CustomEventVideo createCustomEvent(String className) throws Exception {
        return CustomEventVideoLoader.instantiate(className);
    }

	@Override
	public void onVideoAdClicked(String adUnitId) {
		String formattedUrl;
		// Click, impression and completion trackers are all tagged with the network at
		// networkIndex, which is the one that loaded.
		String network = describeNetwork(networks.get(networkIndex));

		for (String clickTrackerUrl : trackers.getClcksTracker().getTrackerUrls()) {
			formattedUrl = addSdkVersion(clickTrackerUrl.replaceAll("&aNId=", "&aNId=" + network));
			Logger.log("trackClick::" + formattedUrl);
			new TrackingRequest(new HttpConnector()).send(formattedUrl);
		}

		if (!destroyed && listener != null)
			listener.onAdClicked(adUnitId);
	}

	@Override
	public void onVideoAdClosed(String adUnitId) {
		state = VideoState.CLOSED;

		if (!destroyed && listener != null)
			listener.onAdClosed(adUnitId);
	}

	@Override
	public void onVideoAdComplete(String adUnitId) {
		String formattedUrl;

		String network = describeNetwork(networks.get(networkIndex));

		for (String videoCompleteTrackerUrl : trackers.getVidTracker().getTrackerUrls()) {
			formattedUrl = addSdkVersion(videoCompleteTrackerUrl.replaceAll("&aNId=", "&aNId=" + network));
			Logger.log("trackVidComplete::" + formattedUrl);
			new TrackingRequest(new HttpConnector()).send(formattedUrl);
		}

		if (!destroyed && listener != null)
			listener.onAdComplete(adUnitId);
	}

	@Override
	public void onVideoAdExpiring(String adUnitId) {
		state = VideoState.CLOSED;

		if (!destroyed && listener != null) {
			listener.onAdExpiring(adUnitId);
		}
	}

	@Override
	public void onVideoAdFailedToLoad(String adUnitId, XmErrorCode errorCode) {
		Logger.log(logTag + " : " + adUnitId + " : " + errorCode);
		
		// Set before the timer is stopped, so a timer that has already fired does not report a
		// second failure.
		loadFinished = true;
		stopLoadTimer();
		state = VideoState.IDLE;

        try {
            if (customEvent != null) {
                customEvent.onInvalidate();
            }
        } catch (Exception e) {
            Logger.warn("Exception while invalidating video adapter. " + e.getMessage());
        }
		
		// Once invalidated, the failure is neither retried nor reported.
		if (!destroyed) {

            if (errorCode == null) {
                errorCode = XmErrorCode.UNSPECIFIED;
            }

            // Only these four codes try the next network. All other codes, null included, end the
            // waterfall right away.
            boolean shouldReloadAd = errorCode.equals(XmErrorCode.NETWORK_NO_FILL) ||
                    errorCode.equals(XmErrorCode.INVALID_DATA) ||
                    errorCode.equals(XmErrorCode.NETWORK_INVALID_STATE) ||
                    errorCode.equals(XmErrorCode.NETWORK_TIMEOUT);

			if (shouldReloadAd && !isNetworkListExhausted()) {
                Logger.log(logTag + " : request from next network in the list");
				
				// This failed network's time is recorded before loadVideo moves to the next one.
				String currDuration = formatElapsed(System.currentTimeMillis());
				networkTimestamps.put(networkKey, currDuration);
				loadVideo();
			} else {
				// No networks are left: send the aggregated report, then reset the timings for the
				// next cycle.
				trackAdNetworks(true);
                networkTimestamps.clear();

				if (listener != null) {
					listener.onAdFailedToLoad(adUnitId + " Video ad failed.", errorCode);
				}
			}
		}
	}

	@Override
	public void onVideoAdFailedToPlay(String adUnitId, XmErrorCode errorCode) {
		if (!destroyed && listener != null)
			listener.onAdFailedToPlay(adUnitId, errorCode);
	}

	@Override
	public void onVideoAdLeftApplication(String adUnitId) {
		if (!destroyed && listener != null)
			listener.onAdLeftApplication(adUnitId);
	}

	@Override
	public void onVideoAdLoaded(String adUnitId) {
		// The winner's time must be in the map before trackAdNetworks reads it.
		String currDuration = formatElapsed(System.currentTimeMillis());
		networkTimestamps.put(networkKey, currDuration);
		
		state = VideoState.LOADED;
		
		// Marks the attempt finished so the timeout timer cannot report a failure after a
		// successful load.
		loadFinished = true;
		stopLoadTimer();
		
		trackAdNetworks(false);
        networkTimestamps.clear();

		if (!destroyed && listener != null) {
			listener.onAdLoaded(adUnitId);
		}
	}

	@Override
	public void onVideoAdOpened(String adUnitId) {
		state = VideoState.IDLE;

		String formattedUrl;

        String network = describeNetwork(networks.get(networkIndex));
		
		for (String imprsTrackerUrl : trackers.getImprsTracker().getTrackerUrls()) {
			formattedUrl = addSdkVersion(imprsTrackerUrl.replaceAll("&aNId=", "&aNId=" + network));
			Logger.log("trackImpression::" + formattedUrl);
			new TrackingRequest(new HttpConnector()).send(formattedUrl);
		}

		if (!destroyed && listener != null)
			listener.onAdOpened(adUnitId);
	}

	@Override
	public void onVideoAdStartedPlaying(String adUnitId) {		
		if (!destroyed && listener != null)
			listener.onAdStartedPlaying(adUnitId);
	}

    @ProguardTarget
	public void showVideo() {
		// Does nothing until loadVideo has created a custom event, or after invalidate.
		if (destroyed || customEvent == null) {
            return;
        }

        try {
            state = VideoState.PLAYING;
            customEvent.show();
        } catch (Exception exception) {
            Logger.log("Showing a custom event video threw an exception.", exception);
            onVideoAdFailedToPlay("Showing a custom event video threw an exception.", XmErrorCode.NETWORK_NO_FILL);
        }
	}

    /**
	 * Receives video ad events from a {@code VideoAdapter}.
	 */
	public interface VideoAdListener {		

		/**
		 * On activity resume actions.
		 */
		void onResumed(FrameLayout adContainer, String adUnitId);

		/**
		 * Invoked to indicate that the Rewarded Video is loaded
		 * 
		 * @param adUnitId Ad unit Id in string format
		 */
		void onAdLoaded(String adUnitId);
		
		/**
		 * Invoked if a Rewarded video fails to load
		 * 
		 * @param errorMsg Error message in string format
		 * @param errorCode Error code
		 */
		void onAdFailedToLoad(String errorMsg, XmErrorCode errorCode);

		/**
		 * Invoked once a Rewarded video has shown to the user 
		 */
		void onAdOpened(String adUnitId);
		
		/**
		 * Invoked if a Rewarded video fails to play 
		 */
		void onAdFailedToPlay(String adUnitId, XmErrorCode errorCode);

		/**
		 * Invoked if Rewarded video has been clicked
		 */
		void onAdClicked(String adUnitId);

		/**
		 * Invoked if a Rewarded video closes
		 */
		void onAdClosed(String adUnitId);

		/**
		 * Invoked if leaving current application
		 */
		void onAdLeftApplication(String adUnitId);

		/**
		 * Invoked if a Rewarded video starts playing
		 */
		void onAdStartedPlaying(String adUnitId);

		/**
		 *Invoked if a Rewarded video completes
		 */
		void onAdComplete(String adUnitId);

        /**
         *Invoked if a Rewarded video expired
         */
        void onAdExpiring(String adUnitId);
    }
}
