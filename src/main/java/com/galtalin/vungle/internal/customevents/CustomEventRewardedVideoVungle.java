/*
 * Adapts the Vungle SDK to the rewarded-video custom event contract: load validates the server
 * extras, makes sure the SDK is initialized, pushes the stored GDPR consent and requests the ad,
 * and show plays it. Results arrive asynchronously through three callback objects: initCallback
 * continues into loadAd, loadCallback reports loaded or failed, and playCallback turns play events
 * into opened, started, clicked, completed and closed. Every failure reaches the listener as
 * NETWORK_NO_FILL. load must run before show, since loadAd, show and playCallback all use the
 * placement id that load stores.
 */
package com.galtalin.vungle.internal.customevents;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.List;
import java.util.Map;

public final class CustomEventRewardedVideoVungle extends CustomEventRewardedVideo {

    private Context context;
    /**
     * Set by load only after the extras pass validation, and null until then.
     */
    private String placementId;
    private final String tag = CustomEventRewardedVideoVungle.class.getSimpleName();
    private final String placementIdKey= "rewarded_placement_id";
    private final String appIdKey = "aNAppId";
    /**
     * Static like the two GDPR flags below, so it is shared by all instances of this class and
     * overwritten by every load.
     */
    private static boolean vungleInitStatus = false;
    private CustomEventRewardedVideoListener listener;
    private static boolean gdprCountryStatus = false;
    /**
     * Read by initCallback and by the already-initialized branch of load to choose OPTED_IN or
     * OPTED_OUT.
     */
    private static boolean gdprAccepted = false;

    public CustomEventRewardedVideoVungle() {
    }

    /**
     * Both the app id and the placement id must be present and non-empty. For example, extras with
     * aNAppId "" and rewarded_placement_id "p" give hasRequiredParams false, so the listener gets
     * a load failure and nothing else runs.
     */
    @Override
    public void load(final Context context, CustomEventRewardedVideoListener listener, Map<String, Object> localExtras, final Map<String, String> serverExtras, XmAdSettings xmAdSettings) {
        this.context = context;
        this.listener = listener;
        // Read on every load, so the consent sent before each load request uses the latest stored
        // answer.
        gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(this.context);
        gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);
        vungleInitStatus = SharedPrefUtil.getVungleInitStatus(this.context);

        boolean hasRequiredParams = false;
        if (serverExtras.containsKey(appIdKey) && serverExtras.containsKey(placementIdKey)) {
            String appId = serverExtras.get(appIdKey);
            String requestedPlacementId = serverExtras.get(placementIdKey);

            hasRequiredParams = (appId != null && !appId.isEmpty()
                                    && requestedPlacementId != null && !requestedPlacementId.isEmpty());
        }
        if (!hasRequiredParams) {
            Log.e(tag, "load: serverExtras");
            if (this.listener != null) {
                this.listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
            return;
        }
        placementId = serverExtras.get(placementIdKey);

        String appId = serverExtras.get(appIdKey);

        // Init receives this list of placement ids stored in preferences, not just the requested
        // placement.
        List<String> placementIds = SharedPrefUtil.getVunglePlacementIds(this.context);

        if (!Vungle.isInitialized()) {
            // Init is posted to the main looper, so it runs after load returns. Its result arrives
            // in initCallback, which goes on to set consent and call loadAd.
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.post(new Runnable() {
                public void run() {
                    try {
                        // The stored init flag is set to true before init is attempted, whether or
                        // not init then succeeds.
                        SharedPrefUtil.saveVungleInitStatus(CustomEventRewardedVideoVungle.this.context, true);
                        Vungle.init(placementIds, appId, CustomEventRewardedVideoVungle.this.context.getApplicationContext(), initCallback);
                    } catch (Exception e) {
                        // Only an exception thrown by the init call lands here. Errors reported
                        // later go through initCallback.onError.
                        if (CustomEventRewardedVideoVungle.this.listener != null) {
                            CustomEventRewardedVideoVungle.this.listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
                        }
                    }
                }
            });
        }
        else {
            if (Vungle.isInitialized()) {
                // On an SDK that is already initialized, consent is pushed before each load, using
                // the flag just read from preferences.
                Vungle.updateConsentStatus(gdprAccepted ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, gdprAccepted ? "opted_in" : "opted_out");
                loadAd();
            }
            else {
                this.listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    /**
     * Requests the ad for placementId, and the outcome reaches the listener through loadCallback.
     * A synchronous exception is reported as a load failure instead.
     */
    private void loadAd() {
        try {
            Vungle.loadAd(placementId, loadCallback);
        }
        catch (Exception e) {
            if (this.listener != null) {
                this.listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }
    /**
     * Continues a load once the SDK is up by setting consent from gdprAccepted and then loading.
     * An init error becomes a load failure, and onAutoCacheAdAvailable only logs.
     */
    private final InitCallback initCallback = new InitCallback() {
        @Override
        public void onSuccess() {
            Log.e(tag, "vungle: init_success");
            if (gdprAccepted) {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "opted_in");
            }
            else {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "opted_out");
            }
            loadAd();
        }
        @Override
        public void onError(Throwable throwable) {
            Log.e(tag, "vungle: init_failure: " + throwable.toString());

            if (listener != null) {
                listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
        @Override
        public void onAutoCacheAdAvailable(String placementId) {
            Log.e(tag, "vungle: reward_loaded");
        }
    };

    /**
     * Relays the load outcome to the listener. The id the SDK passes is logged but never compared
     * with placementId.
     */
    private final LoadAdCallback loadCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {
            Log.d(tag, "LoadAdCallback - onAdLoad" + "\tPlacement Reference ID = " + id);
            if (listener != null) {
                listener.onRwdVideoAdLoaded(tag);
            }
        }

        @Override
        public void onError(String id, Throwable throwable) {
            Log.e(tag, "LoadAdCallback onError: " + throwable.toString());
            if (listener != null) {
                listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    };

    /**
     * Passed to playAd in show. Opened and started fire together and only when the id matches
     * placementId, while play errors are reported for any id.
     */
    private final PlayAdCallback playCallback = new PlayAdCallback() {

        @Override
        public void onAdStart(String id) {

            Log.d(tag, "PlayAdCallback - onAdStart"
                    + "\n\tPlacement Reference ID = " + id);
            if (id.equals(placementId) && listener != null) {
                listener.onRwdVideoAdOpened(tag);
                listener.onRwdVideoAdStartedPlaying(tag);
            }
        }

        @Override
        public void onError(String id, Throwable e) {
            Log.e(tag, "PlayAdCallback onError: " + e.toString());

            if (listener != null) {
                listener.onRwdVideoAdFailedToPlay(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        // Only the log line checks the placement id. Click, completion and close are forwarded for
        // any id in that order, and close is sent whenever a listener is set.
        @Override
        public void onAdEnd(String id, boolean completed, boolean clicked) {

            if (id.equals(placementId) && listener != null) {
                Log.d(tag, "<<<<<<<<<< Vungle AD Clicked and Completed. >>>>>>>>> " + clicked + " completed " +completed);
            }
            if (clicked && listener != null) {
                listener.onRwdVideoAdClicked(tag);
            }
            if (completed && listener != null) {
                // No reward data is passed with completion.
                listener.onRwdVideoAdComplete(tag, null);
            }
            if (listener != null) {
                listener.onRwdVideoAdClosed(tag);
            }
        }
    };

    /**
     * Plays only when the SDK reports the placement ready. Otherwise, or if any call throws, the
     * listener gets a play failure. The AdConfig enables the back button at once, turns on auto
     * rotation and leaves sound on.
     */
    @Override
    public void show() {
        try {
            if (Vungle.canPlayAd(placementId)) {
                AdConfig settings = new AdConfig();
                settings.setBackButtonImmediatelyEnabled(true);
                settings.setAutoRotate(true);
                settings.setMuted(false);
                // Sets the user id and the texts for the incentivized prompts as fixed strings
                // before each play.
                Vungle.setIncentivizedFields("TestUser","RewardedTitle","RewardedBody","RewardedKeepWatching","RewardedClose");
                Vungle.playAd(placementId, settings, playCallback);
            } else {
                if (listener != null) {
                    listener.onRwdVideoAdFailedToPlay(tag, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        } catch (Exception e) {
            Log.e(tag,"show: "+ e);

            if (listener != null) {
                listener.onRwdVideoAdFailedToPlay(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    /**
     * Clears the listener, so callbacks that null-check it stop reporting.
     */
    @Override
    public void onInvalidate() {
        listener = null;
    }

    /**
     * These lifecycle hooks only log and release or pause no SDK state.
     */
    @Override
    public void destroy(Context context) {
        Log.d(tag, "destroy: ");
    }

    @Override
    public void pause(Context context) {
        Log.d(tag, "pause: ");
    }

    @Override
    public void resume(Context context) {
        Log.d(tag, "resume: ");
    }
}
