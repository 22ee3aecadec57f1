/*
 * Runs a waterfall of rewarded-video ad networks: loadVideo takes the next list entry, resolves a
 * custom event class from its label or network name, creates it through CustomEventLoader and
 * starts it under a one-shot load timeout. The custom event reports back through the
 * CustomEventRewardedVideoListener callbacks, where retriable failures and timeouts call loadVideo
 * for the next network. A success or final failure sends the network-request trackers built from
 * networkTimestamps and notifies the RewardedVideoListener. Click, impression and completion
 * callbacks fire tracker URLs for the network at networkIndex, and invalidate stops callbacks from
 * reaching the listener.
 */
package com.galtalin.base.ads.internal.rwdvideo;

import android.app.Application;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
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

public class RewardedVideoAdapter implements CustomEventRewardedVideo.CustomEventRewardedVideoListener, AdapterListener
{
    private final String tag = RewardedVideoAdapter.class.getSimpleName();
    /**
     * Set to null in the constructor and passed unchanged to every custom event load.
     */
    private Map<String, Object> extras;
    private RewardedVideoListener listener;
    private ActivityLifecycleTracker lifecycleCallbacks = null;
    /**
     * Custom event for the current attempt, replaced on each loadVideo that gets as far as
     * creating one and cleared by invalidate.
     */
    volatile CustomEventRewardedVideo customEvent;
    private boolean destroyed;

    private List<AdNetwork> networks;
    private AdTrackers trackers;
    private Context context;
    private Map<String, String> networkParams;
    private Application application;
    private XmAdSettings adSettings;
    /**
     * Load time in seconds, as text, per network userId, for the attempts of one waterfall;
     * created lazily in loadVideo and cleared once success or final failure has been reported.
     */
    private HashMap<Integer,String> networkTimestamps;

    /**
     * Reset just before each custom event load, so every timestamp measures only its own network's
     * attempt.
     */
    private long loadStartMillis;
    private String adUnitId;
    private int timeoutMillis;
    /**
     * Starts at -1 so the first loadVideo tries entry 0; each later call moves one entry further
     * down the list.
     */
    private int networkIndex = -1;
    /**
     * Reset to false before each load and set true on success or a non-timeout failure; the
     * timer's onFinish reports a timeout only while it is false.
     */
    boolean loadFinished = false;

    // timer variables
    CountDownTimer loadTimer;
    /**
     * userId of the network being tried, used as the networkTimestamps key; entries sharing a
     * userId share one timestamp.
     */
    private int networkKey;
    /**
     * Holds one of the AdState values, written from loadVideo, showVideo, invalidate and the
     * custom event callbacks.
     */
    @NonNull
    public volatile int state;

    /**
     * Integer constants for the adapter state, from IDLE (1) to CLOSED (5).
     */
    public static final class AdState {

        public final static int IDLE = 1;
        public final static int LOADING = 2;
        public final static int LOADED = 3;
        public final static int SHOWING = 4;
        public final static int CLOSED = 5;
        private final static int[] ALL_STATES = {
                IDLE, LOADING, LOADED, SHOWING, CLOSED
        };

        protected AdState() {}
    }

    /**
     * Outward callbacks; for failures raised inside this adapter the adUnitId argument carries a
     * message text instead of an ad unit id.
     */
    public interface RewardedVideoListener
    {
        void onAdClicked(String adUnitId);
        void onAdClosed(String adUnitId);
        void onRewardEarned(String adUnitId, XmRewardItem rewardItem);
        void onAdExpiring(String adUnitId);
        void onAdFailedToLoad(String adUnitId, XmErrorCode code);
        void onAdFailedToPlay(String adUnitId, XmErrorCode code);
        void onAdLeftApplication(String adUnitId);
        void onAdLoaded(String adUnitId);
        void onAdOpened(String adUnitId);
        void onAdStartedPlaying(String adUnitId);
        void onThirdPartyAdActivityResumed(FrameLayout parentView, String adUnitId);
    }

    /**
     * The context's application context must be an Application, since it is cast to one to
     * register the lifecycle tracker that invalidate later unregisters.
     */
    public RewardedVideoAdapter(@NonNull Context context,
                                @NonNull List<AdNetwork> networks,
                                @NonNull AdTrackers trackers,
                                @NonNull XmAdSettings settings,
                                RewardedVideoListener listener)
    {
        this.context = context;
        this.networks = networks;
        this.trackers = trackers;
        this.extras = null;
        this.adSettings = settings;
        this.listener = listener;

        // register the Activity Lifecycle Tracker
        application = (Application) context.getApplicationContext();
        this.lifecycleCallbacks = new ActivityLifecycleTracker(this);
        this.application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
    }

    @Override
    public final void onActivityPaused() {

    }

    @Override
    public final void onThirdPartyAdActivityResumed(FrameLayout parentView)
    {
        Logger.log("Rewarded Video Adapter - onThirdPartyAdActivityResumed");
        if (this.listener != null)
            listener.onThirdPartyAdActivityResumed(parentView, adUnitId);
    }

    @Override
    public final void onActivityDestroyed() {

    }

    /**
     * Tears the adapter down: the custom event is invalidated with exceptions only logged,
     * references are dropped and destroyed is set, so later failures stop before retrying and no
     * callback reaches the listener.
     */
    @ProguardTarget
    public void invalidate()
    {
        try {
            if (customEvent != null)
                customEvent.onInvalidate();
        } catch (Exception ex) {
            Logger.log("Invalidating a custom event Video threw an exception", ex);
        }

        context = null;
        customEvent = null;
        destroyed = true;
        listener = null;

        // unregister the ActivityLifeCycleTracker
        application.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);

        this.state = AdState.CLOSED;
    }

    /**
     * Tries the next network in the list; on every early exit it reports through
     * onRwdVideoAdFailedToLoad, which decides whether to advance again or to give up.
     */
    @ProguardTarget
    public void loadVideo()
    {
        this.state = AdState.LOADING;

        AdNetwork adNetwork;

        // With two networks, calls move the index to 0, then 1; a third call reaches 2, which is
        // out of range and ends the waterfall.
        networkIndex++;
        Logger.log(tag + " mAdNetworkPriorityCounter = " + networkIndex);

        // make sure we haven't gone over the length of the list of priorities
        if (isOutOfNetworks())
        {
            Logger.warn(tag + " priority counter (" + networkIndex + ") is greater than network size (" + this.networks.size() + ")");
            // Steps back so networkIndex stays on the last entry that was tried (-1 for an empty
            // list, where the trackers read no entry).
            networkIndex--;
            adNetwork = null;
        }
        else
        {
            adNetwork = networks.get(networkIndex);
            Logger.log(tag + " adNetwork = " + adNetwork.networkName);

            // no data was found for this network
            if (adNetwork == null) {
                Logger.warn(tag + " adNetwork is null");
            }
        }

        // Only updated for a real network, so after running out networkKey still names the last
        // network tried.
        if (adNetwork != null)
            networkKey = adNetwork.userId;

        // initialise the map
        if (networkTimestamps == null)
            networkTimestamps = new HashMap<>();

        // NO_FILL is not one of the retriable codes, so this failure ends the waterfall and
        // reports the final failure.
        if (adNetwork == null)
        {
            Logger.warn(" No Ad network data found.");
            onRwdVideoAdFailedToLoad(tag + " No Ad network data found.", XmErrorCode.NO_FILL);
            return;
        }

        networkParams = getNetworkParams(adNetwork);
        adUnitId = adNetwork.tag;

        // attempt to load the specified network label or if it's null, then based on network name
        String className = adNetwork.label;

        // A non-null label is used as the class name directly; otherwise the lowercased network
        // name picks a known class, and an unmatched name leaves className null.
        if (className == null) {
            String network = adNetwork.networkName;
            switch (network.toLowerCase()) {
                case "mopub":
                    className = "com.galtalin.base.ads.internal.adnetworks.mopub.CustomEventRewardedVideoMopub";
                    break;
                case "admob":
                    className = "com.galtalin.admob.internal.customevents.CustomEventRewardedVideoAdmob";
                    break;
                case "chartboost":
                    className = "com.galtalin.chartboost.internal.customevents.CustomEventRewardedVideoChartboost";
                    break;
                case "facebook":
                    className = "com.galtalin.facebook.internal.customevents.CustomEventRewardedVideoFacebook";
                    break;
                case "vungle":
                    className = "com.galtalin.vungle.internal.customevents.CustomEventRewardedVideoVungle";
                    break;
                case "adcolony":
                    className = "com.galtalin.adcolony.internal.customevents.CustomEventRewardedVideoAdColony";
                    break;
                case "startapp":
                    className = "com.galtalin.startapp.internal.customevents.CustomEventRewardedVideoStartApp";
                    break;
                case "inmobi":
                    className = "com.galtalin.inmobi.internal.customevents.CustomEventRewardedVideoInMobi";
                    break;
                case "smaato":
                    className = "com.galtalin.smaato.internal.customevents.CustomEventRewardedVideoSmaato";
                    break;
                case "applovin":
                    className = "com.galtalin.applovin.internal.customevents.CustomEventRewardedVideoAppLovin";
                    break;
                case "unity":
                    className = "com.galtalin.unity.internal.customevents.CustomEventRewardedVideoUnity";
                    break;
                case "ironsrc":
                    className = "com.galtalin.ironsource.internal.customevents.CustomEventRewardedVideoIronSource";
                    break;
            }
        }

        // NETWORK_NO_FILL is retriable, so a network without a class name is skipped and the next
        // one is tried.
        if (TextUtils.isEmpty(className)) {
            Logger.log("Couldn't invoke custom event because the server did not specify one.");
            onRwdVideoAdFailedToLoad("Couldn't invoke custom event because the server did not specify one.", XmErrorCode.NETWORK_NO_FILL);
            return;
        }

        Logger.log("Attempting to invoke custom event: " + className );

        // A class absent from the build makes Class.forName throw, and the waterfall moves on to
        // the next network.
        try {
            customEvent = CustomEventLoader.createCustomEvent(className);
        } catch (Exception ex) {
            Log.d("+++++++", "loadCustomEvent: " + ex.toString() + " " + ex.getMessage());
            String message = "Couldn't locate or instantiate custom event: " + className + ".";
            Logger.log(message);
            onRwdVideoAdFailedToLoad(message, XmErrorCode.NETWORK_NO_FILL);
            return;
        }

        // Load the ad through the custom event.
        try {
            if (!destroyed && customEvent != null) {

                // Cleared before the timer starts so a leftover true from an earlier attempt
                // cannot hide this attempt's timeout.
                loadFinished = false;

                Logger.log("<<< Reset Rewared Video Load Timer >>>");
                cancelLoadTimer();

                Logger.log("<<< Start Rewarded Video Timeout Timer >>>");
                // AdConstants.loadTimeoutSeconds wins when non-zero, else the stored preference is
                // used; 30 seconds gives 30000 ms. The CountDownTimer's tick interval equals its
                // length, so it acts as a single delay ending in onFinish.
                int timeoutSeconds = AdConstants.loadTimeoutSeconds;
                if (timeoutSeconds != 0)
                    timeoutMillis = timeoutSeconds * 1000;
                else
                    timeoutMillis = SharedPrefUtil.getRewardedVideoLoadTimeoutTime(context) * 1000;

                // start the timeout timer

                loadTimer = new CountDownTimer(timeoutMillis, timeoutMillis) {
                    public void onTick(long millisUntilFinished) {
                    }

                    // A timeout invalidates the custom event and reports NETWORK_TIMEOUT, which is
                    // retriable, so the next network is tried.
                    public void onFinish() {
                        Logger.log("Rewarded Video Load Timeout - onFinish");
                        loadTimer.cancel();

                        // loadFinished is also set by non-timeout failures, so a late timer finish does
                        // not report a second failure for the same attempt.
                        if(!loadFinished) {
                            if(customEvent != null)
                                customEvent.onInvalidate();

                            onRwdVideoAdFailedToLoad("XmAdView", XmErrorCode.NETWORK_TIMEOUT);
                        }
                    }
                };

                loadTimer.start();

                // finally, load the video
                loadStartMillis = System.currentTimeMillis();
                // The timer is already running here, so a custom event that never calls back still
                // ends in a timeout failure.
                customEvent.load(this.context, this, extras, networkParams, adSettings);

            } else {
                Log.e("++++++++++", "loadAd: mCustomEventRewardedVideo - null");
            }
        } catch (Exception ex) {
            // The failure path cancels the timer started above before moving to the next network.
            Logger.log("Loading a custom event video threw an exception.", ex);
            onRwdVideoAdFailedToLoad("Loading a custom event video threw an exception.", XmErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * Each click tracker URL gets the current network's networkId:userId after its "&aNId="
     * placeholder and the SDK version after "&ver=".
     */
    @Override
    public void onRwdVideoAdClicked(String adUnitId)
    {
        // fire click tracker
        String description = describeNetwork(networks.get(networkIndex));

        for (String trackerUrl : trackers.getClcksTracker().getTrackerUrls()) {
            trackerUrl = appendSdkVersion(trackerUrl.replaceAll("&aNId=", "&aNId=" + description));

            Logger.log("trackClick::" + trackerUrl);
            new TrackingRequest(new HttpConnector()).send(trackerUrl);
        }

        if (!destroyed && listener != null) {
            listener.onAdClicked(adUnitId);
        }
    }

    @Override
    public void onRwdVideoAdClosed(String adUnitId)
    {
        this.state = AdState.CLOSED;

        if (!destroyed && listener != null) {
            listener.onAdClosed(adUnitId);
        }
    }

    /**
     * Completion fires the video trackers for the network at networkIndex, then passes the reward
     * to the listener.
     */
    @Override
    public void onRwdVideoAdComplete(String adUnitId, XmRewardItem rewardItem)
    {
        // fire video complete tracker
        String description = describeNetwork(networks.get(networkIndex));

        for (String trackerUrl : trackers.getVidTracker().getTrackerUrls()) {
            trackerUrl = appendSdkVersion(trackerUrl.replaceAll("&aNId=", "&aNId=" + description));

            Logger.log("trackVidComplete::" + trackerUrl);
            new TrackingRequest(new HttpConnector()).send(trackerUrl);
        }

        if (!this.destroyed && this.listener != null) {
            this.listener.onRewardEarned(adUnitId, rewardItem);
        }
    }

    /**
     * An expiring ad is treated as finished and the state becomes CLOSED.
     */
    @Override
    public void onRwdVideoAdExpiring(String adUnitId)
    {
        this.state = AdState.CLOSED;

        if (!destroyed && listener != null) {
            listener.onAdExpiring(adUnitId);
        }
    }

    /**
     * Central failure path for every load attempt: it stops the timer, invalidates the custom
     * event and then either retries with the next network or reports the final failure with
     * trackers.
     */
    @Override
    public void onRwdVideoAdFailedToLoad(String adUnitId, XmErrorCode code)
    {
        Logger.log(this.tag + " : " + adUnitId + " : " + code);

        // A timeout leaves the flag alone; the next loadVideo resets it to false anyway.
        if (code != XmErrorCode.NETWORK_TIMEOUT)
            loadFinished = true;

        // Cancelling here keeps an earlier attempt's timer from firing during the next network's
        // load.
        cancelLoadTimer();

        // reset state
        this.state = AdState.IDLE;

        // invalidate the current ad adapter
        try
        {
            if(customEvent != null)
                customEvent.onInvalidate();
        } catch (Exception ex) {
            Logger.warn("Exception while invalidating rw video adapter. " + ex.getMessage());
        }

        // ignore failures once the adapter has been invalidated
        if (this.destroyed)
            return;

        // no fill or xmedia error code? or have we tried beyond the end of our ad network list?
        if (code == null) {
            // A null code becomes UNSPECIFIED, which is not retriable and so ends the waterfall.
            code = XmErrorCode.UNSPECIFIED;
        }
        // Only these four codes move on to another network; any other code reports the final
        // failure at once.
        if (code.equals(XmErrorCode.NETWORK_NO_FILL)
            || code.equals(XmErrorCode.INVALID_DATA)
            || code.equals(XmErrorCode.NETWORK_INVALID_STATE)
            || code.equals(XmErrorCode.NETWORK_TIMEOUT) ) {

            // networkIndex still points at the failed entry here, so this is normally false;
            // running past the end is detected inside loadVideo, which then fails with NO_FILL.
            if(!isOutOfNetworks()) {
                Logger.log(this.tag + " : request from next network in the list");
                // load from our next network
                // Recorded before loadVideo(), while networkKey still refers to the failed
                // network. loadVideo() then overwrites it.
                networkTimestamps.put(networkKey, formatElapsed(System.currentTimeMillis()));

                loadVideo();
                return;
            }
        }

        // fire an ad failed tracker
        this.sendNetworkTrackers(true);

        // reset the network timestamps
        this.networkTimestamps.clear();

        // The listener gets the failure text with " Rewarded Video ad failed." appended, not an ad
        // unit id.
        if (!this.destroyed && this.listener != null) {
            this.listener.onAdFailedToLoad(adUnitId + " Rewarded Video ad failed.", code);
        }
    }

    @Override
    public void onRwdVideoAdFailedToPlay(String adUnitId, XmErrorCode code) {
        if (!this.destroyed && this.listener != null) {
            this.listener.onAdFailedToPlay(adUnitId, code);
        }
    }

    @Override
    public void onRwdVideoAdLeftApplication(String adUnitId) {
        if (!this.destroyed && this.listener != null) {
            this.listener.onAdLeftApplication(adUnitId);
        }
    }

    /**
     * Records the winning network's load time, sends the success trackers and clears the
     * timestamps for the next waterfall.
     */
    @Override
    public void onRwdVideoAdLoaded(String adUnitId) {

        // calculate the load time difference
        this.networkTimestamps.put(networkKey, formatElapsed(System.currentTimeMillis()));

        // The timer is not cancelled on success, but its onFinish sees this flag and reports
        // nothing.
        this.loadFinished = true;

        this.state = AdState.LOADED;

        // fire an ad loaded tracker
        this.sendNetworkTrackers(false);

        // reset the network timestamps
        this.networkTimestamps.clear();

        if (!this.destroyed && this.listener != null) {
            this.listener.onAdLoaded(adUnitId);
        }
    }

    /**
     * Opening sets the state to IDLE and fires the impression trackers for the network at
     * networkIndex before notifying the listener.
     */
    @Override
    public void onRwdVideoAdOpened(String adUnitId) {

        this.state = AdState.IDLE;

        // fire impression tracker
        String description = describeNetwork(networks.get(networkIndex));

        for (String trackerUrl : trackers.getImprsTracker().getTrackerUrls()) {
            trackerUrl = appendSdkVersion(trackerUrl.replaceAll("&aNId=", "&aNId=" + description));

            Logger.log("trackImpression::" + trackerUrl);
            new TrackingRequest(new HttpConnector()).send(trackerUrl);
        }

        if (!this.destroyed && this.listener != null) {
            this.listener.onAdOpened(adUnitId);
        }
    }

    @Override
    public void onRwdVideoAdStartedPlaying(String adUnitId) {
        if (!this.destroyed && this.listener != null) {
            this.listener.onAdStartedPlaying(adUnitId);
        }
    }

    /**
     * Sets SHOWING before show; an exception becomes a play failure with NETWORK_NO_FILL and
     * triggers no retry.
     */
    @ProguardTarget
    public void showVideo()
    {
        if (!this.destroyed && customEvent != null) {
            try
            {
                this.state = AdState.SHOWING;

                customEvent.show();
            }
            catch (Exception ex)
            {
                Logger.log("Showing a custom event video threw an exception.", ex);
                onRwdVideoAdFailedToPlay("Showing a custom event video threw an exception.", XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    /**
     * Seconds since the current attempt started, as decimal text; 2500 ms gives "2.5".
     */
    private String formatElapsed(long curTimeMillis) {

        double elapsedTimeSeconds = ((double) (curTimeMillis - loadStartMillis)) / 1000;
        return Double.toString(elapsedTimeSeconds);
    }

    /**
     * Every "&ver=" gets the fixed SDK version appended; URLs without it are returned unchanged.
     */
    private static String appendSdkVersion(String url) {
        String value;
        if (url.contains("&ver="))
            value = url.replace("&ver=", "&ver=1.6.1");
        else
            value = url;

        return value;
    }

    /**
     * Copies the network's name/value parameters into a map; a repeated name keeps its last value.
     */
    private static Map<String, String> getNetworkParams(AdNetwork network)
    {
        List<AdNetworkParam> params = network.params.params;
        Map<String, String> paramsMap = new HashMap<>();

        for (int i = 0; i < params.size(); i++)
            paramsMap.put(params.get(i).name, params.get(i).value);

        return paramsMap;
    }

    /**
     * Fills the "&aNId=" and "&fANIds=" placeholders of each network-request tracker URL with
     * networkId:userId:seconds entries, and does nothing before any network has been tried.
     */
    private void sendNetworkTrackers(boolean failed) {

        AdNetwork network = this.networkIndex < 0 ? null : this.networks.get(this.networkIndex);
        if (network != null) {

            // tracker partners
            StringBuilder anIds = new StringBuilder();
            StringBuilder fANIds = new StringBuilder();

            // On success aNId holds the winner and fANIds the networks listed before it; with A
            // (7, user 11) failing at 1.2 s and B (9, user 12) loading in 0.8 s, aNId is
            // "9:12:0.8" and fANIds is "7:11:1.2".
            if (!failed) {
                anIds.append(describeNetwork(network));

                for (AdNetwork adNetwork2: this.networks) {
                    if (adNetwork2 == network) {
                        anIds.append(":" + this.networkTimestamps.get(network.userId));
                        break;
                    }

                    if(!fANIds.toString().isEmpty()) fANIds.append(",");

                    fANIds.append(describeNetwork(adNetwork2));
                    // A network with no recorded time appears with "null" as its seconds.
                    fANIds.append(":" + this.networkTimestamps.get(adNetwork2.userId));
                }
            } else {
                // On failure aNId stays empty and fANIds lists every network in the list, tried or
                // not.
                for(AdNetwork nw : this.networks) {
                    if(!fANIds.toString().isEmpty()) fANIds.append(",");

                    fANIds.append(describeNetwork(nw));
                    fANIds.append(":" + this.networkTimestamps.get(nw.userId));
                }
            }

            Logger.log(anIds.toString());
            Logger.log(fANIds.toString());

            for (String trackerUrl : this.trackers.getAnReqsTracker().getTrackerUrls()) {
                trackerUrl = appendSdkVersion(
                                trackerUrl.replaceAll("&fANIds=", "&fANIds=" + fANIds.toString())
                                .replaceAll("&aNId=", "&aNId=" + anIds));

                Logger.log("trackAdNetworksRequests::" + trackerUrl);
                new TrackingRequest(new HttpConnector()).send(trackerUrl);
            }
        }
    }

    /**
     * Gives "networkId:userId", or an empty string for a null network.
     */
    private static String describeNetwork(AdNetwork network)
    {
        String description;
        if (network == null) {
            description = "";
        } else {
            description = network.networkId + ":" + network.userId;
        }
        return description;
    }

    /**
     * A null list counts as having no networks left.
     */
    private boolean isOutOfNetworks() {
        if (this.networks == null)
            return true;

        return this.networkIndex >= this.networks.size();
    }

    /**
     * Nulls the timer after cancelling, so a second call only logs.
     */
    private void cancelLoadTimer() {

        if(this.loadTimer != null) {
            Logger.log("<<< Stopping Rewarded Video Load Timer >>>");
            this.loadTimer.cancel();
            this.loadTimer = null;
        } else {
            Logger.log("Timer not in started state");
        }
    }
}
