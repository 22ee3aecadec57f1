/*
 * Adapts the Vungle SDK to the plain video custom event contract. load validates the server
 * extras, initializes the SDK if needed or otherwise sets GDPR consent and requests the ad, and
 * show plays it. initCallback, loadCallback and playCallback carry the asynchronous results to the
 * listener, and every failure is reported as NETWORK_NO_FILL. The placement comes from
 * video_placement_id, and the end of playback is reported only for that stored placement. load
 * must run before show, because show and the callbacks use the placementId it saves.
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
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.video.CustomEventVideo;

import java.util.List;
import java.util.Map;

public final class CustomEventVideoVungle extends CustomEventVideo {

    private Context context;
    /**
     * Stored by load after validation and used by loadAd, show and both play checks.
     */
    private String placementId;
    private final String tag = CustomEventVideoVungle.class.getSimpleName();
    private final String appIdKey = "aNAppId";
    private final String placementIdKey = "video_placement_id";
    private CustomEventVideoListener listener;
    /**
     * Static, so shared by every instance of this class, and load overwrites these flags from
     * preferences each time.
     */
    private static boolean vungleInitStatus = false;
    private static boolean gdprCountryStatus = false;
    /**
     * Chooses OPTED_IN or OPTED_OUT in each consent update below.
     */
    private static boolean gdprAccepted = false;

    public CustomEventVideoVungle() { }

    /**
     * Rejects the request unless both aNAppId and video_placement_id are non-empty. A missing key,
     * a null value or "" each cause an immediate load failure.
     */
    @Override
    public void load(final Context context, CustomEventVideoListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras, XmAdSettings adSettings) {
        this.context = context;
        this.listener = listener;
        // Read on every load, so the consent sent before each load request uses the latest stored
        // answer.
        gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(this.context);
        gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);
        vungleInitStatus = SharedPrefUtil.getVungleInitStatus(context);

        boolean hasRequiredParams = false;
        if (serverExtras.containsKey(appIdKey) && serverExtras.containsKey(placementIdKey)) {
            String appId = serverExtras.get(appIdKey);
            String requestedPlacementId = serverExtras.get(placementIdKey);

            hasRequiredParams = (appId != null && !appId.isEmpty()) && (requestedPlacementId != null && !requestedPlacementId.isEmpty());
        }

        if (!hasRequiredParams) {
            if (this.listener != null) {
                this.listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
            return;
        }

        placementId = serverExtras.get(placementIdKey);
        String appId = serverExtras.get(appIdKey);

        // Init gets the ids stored in preferences, and the requested id is loaded only after init
        // succeeds.
        List<String> placementIds = SharedPrefUtil.getVunglePlacementIds(this.context);

        if (!Vungle.isInitialized()) {
            // Init runs later on the main looper, and initCallback then sets consent and calls
            // loadAd.
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.post(new Runnable() {
                public void run() {
                    try {
                        // Marked initialized in preferences before init is tried, whatever its
                        // outcome.
                        SharedPrefUtil.saveVungleInitStatus(CustomEventVideoVungle.this.context, true);
                        Vungle.init(placementIds, appId, CustomEventVideoVungle.this.context.getApplicationContext(), initCallback);

                        // Consent is set right after init is started, and initCallback.onSuccess
                        // sets it again before loading.
                        if (gdprAccepted) {
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "opted_in");
                        }
                        else {
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "opted_out");
                        }
                    } catch (Exception e) {
                        // Only exceptions thrown synchronously land here. Asynchronous init errors
                        // arrive in initCallback.onError.
                        if (CustomEventVideoVungle.this.listener !=null ) {
                            CustomEventVideoVungle.this.listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
                        }
                    }
                }
            });
        }
        else {
            if (Vungle.isInitialized()) {
                // When the SDK is already initialized, consent comes from the stored flag and is
                // followed by the ad request.
                Vungle.updateConsentStatus(gdprAccepted ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, gdprAccepted ? "opted_in" : "opted_out");
                loadAd();
            }
            else if (this.listener != null) {
                this.listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    /**
     * The outcome goes to loadCallback, and a thrown exception becomes an immediate load failure.
     */
    private void loadAd() {
        try {
            Vungle.loadAd(placementId, loadCallback);
        }
        catch (Exception e) {
            if (this.listener != null) {
                this.listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    /**
     * The path from a fresh init to loadAd. onError turns an init failure into a load failure, and
     * onAutoCacheAdAvailable only logs.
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
                listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAutoCacheAdAvailable(String placementId) {
            Log.e(tag, "vungle: reward_loaded");
        }
    };

    /**
     * Reports loaded or failed for whatever id the SDK passes, without comparing it to
     * placementId.
     */
    private final LoadAdCallback loadCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {
            Log.d(tag, "LoadAdCallback - onAdLoad" + "\tPlacement Reference ID = " + id);
            if (listener != null) {
                listener.onVideoAdLoaded(tag);
            }
        }

        @Override
        public void onError(String id, Throwable throwable) {
            Log.e(tag, "LoadAdCallback onError: " + throwable.toString());
            if (listener != null) {
                listener.onVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    };

    /**
     * Handed to playAd in show. Opened and started fire together only for the stored placement,
     * while play errors are reported for any id.
     */
    private final PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {
            Log.d(tag, "PlayAdCallback - onAdStart" + "\n\tPlacement Reference ID = " + id);
            if (id.equals(placementId) && listener != null) {
                listener.onVideoAdOpened(tag);
                listener.onVideoAdStartedPlaying(tag);
            }
        }

        @Override
        public void onError(String id, Throwable e) {
            Log.e(tag, "PlayAdCallback onError: " + e.toString());

            if (listener != null) {
                listener.onVideoAdFailedToPlay(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAdEnd(String id, boolean completed, boolean clicked) {
            // All end events require a match with this placement.
            if (id.equals(placementId) && listener != null) {
                // The order is clicked, then complete, then closed. Close fires even when the
                // video was neither clicked nor finished.
                if (clicked) {
                    listener.onVideoAdClicked(tag);
                }
                if (completed) {
                    listener.onVideoAdComplete(tag);
                }
                listener.onVideoAdClosed(tag);
            }
        }
    };

    /**
     * Clears the listener, and since every listener call in this class is null-checked, later
     * callbacks report nothing.
     */
    @Override
    public void onInvalidate() {
        listener = null;
    }

    /**
     * Plays only if the SDK says the placement can play, with the back button enabled at once,
     * auto rotation and sound on. A placement that is not ready, or any exception, is reported as
     * a play failure.
     */
    @Override
    public void show() {
        try {
            if (Vungle.canPlayAd(placementId)) {
                AdConfig settings = new AdConfig();
                settings.setBackButtonImmediatelyEnabled(true);
                settings.setAutoRotate(true);
                settings.setMuted(false);
                // A fixed user id and fixed prompt texts are set before each play.
                Vungle.setIncentivizedFields("TestUser", "RewardedTitle", "RewardedBody", "RewardedKeepWatching", "RewardedClose");
                Vungle.playAd(placementId, settings, playCallback);
            }
            else {
                if (listener != null) {
                    listener.onVideoAdFailedToPlay(tag, XmErrorCode.NETWORK_NO_FILL);
                }
            }
        } catch (Exception e) {
            Log.e(tag,"show: "+ e );

            if (listener != null) {
                listener.onVideoAdFailedToPlay(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    /**
     * Pause and resume do nothing, and destroy only logs.
     */
    @Override
    public void pause(Context context) {
    }

    @Override
    public void resume(Context context) {
    }

    @Override
    public void destroy(Context context) {
        Log.d(tag,"destroy: ");
    }
}
