/*
 * Adapts the IronSource interstitial SDK to the CustomEventInterstitial contract. loadInterstitial
 * checks the server extras and applies the stored GDPR consent. It then either reuses an SDK that
 * this process already started, or reads the advertiser ID off the main thread and starts the SDK
 * before requesting an ad. Each load replaces the SDK's interstitial listener with an inner
 * listener of this instance, which forwards SDK events to the stored listener. The static
 * initialized flag is shared by all instances, and showInterstitial must follow a load because it
 * uses the placement ID that the load stored.
 */
package com.galtalin.ironsource.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;

import java.util.Map;

public class CustomEventInterstitialIronSource extends CustomEventInterstitial {
    /**
     * The canonical class name is used as the source name in every log line and listener callback.
     */
    final String tag = CustomEventInterstitialIronSource.class.getCanonicalName();
    CustomEventInterstitialListener listener;
    private boolean loaded;
    boolean shown;

    private Context context;

    private Activity activity;
    private String appId;
    private final String appIdKey = "aNAppId";

    private String placementId;
    private final String placementIdKey = "interstitial_placement_id";
    /**
     * This flag is static, so every instance of this adapter in the process shares it. A start
     * made by the rewarded adapter does not set it.
     */
    private static boolean initialized = false;
    private static boolean gdprCountry = false;
    private static boolean gdprAccepted = false;

    /**
     * Each instance has one task. It reads the advertiser ID in the background, then on the main
     * thread starts the SDK with the activity and appId that loadInterstitial stored first.
     */
    private final AsyncTask<Void, Void, String> advertiserIdTask = new AsyncTask<Void, Void, String>() {
        @Override
        protected final String doInBackground(final Void... params) {
            return IronSource.getAdvertiserId(context);
        }

        @Override
        protected final void onPostExecute(final String advertiserId) {
            // A null or empty advertiser ID falls back to the fixed user ID.
            final String userId = TextUtils.isEmpty(advertiserId) ? "userId" : advertiserId;
            IntegrationHelper.validateIntegration(activity);
            // The listener is bound before init and before the ad request, so the SDK already
            // holds this instance's listener when it reports.
            IronSource.setInterstitialListener(new IronSourceInterstitialListener());
            IronSource.setUserId(userId);
            // initialized holds only when a load of this process started the SDK and the stored
            // start still stands, so init runs otherwise.
            if (!initialized) {
                initialized = true;
                IronSource.init(activity, appId);
                SharedPrefUtil.saveIronsourceInitStatus(context, true);
            }

            // An ad is requested whether or not init ran just now, and the outcome arrives as
            // onInterstitialAdReady or onInterstitialAdLoadFailed.
            IronSource.loadInterstitial();
        }
    };

    @Override
    public void loadInterstitial(final Context context,
                                 final CustomEventInterstitialListener listener,
                                 final Map<String, Object> localExtras,
                                 final Map<String, String> serverExtras,
                                 final XmAdSettings adSettings) {
        XMCELog.d(tag, "load");

        this.context = context;
        this.listener = listener;
        // The per-load flags are reset, so a reused instance can be shown again after a new load.
        this.loaded = false;
        this.shown = false;

        // For example, an appId with a missing or empty placement ID fails validateExtras, so
        // INVALID_DATA is reported and no SDK call is made.
        final boolean isValid = (serverExtras.containsKey("aNAppId")
                && this.validateExtras(serverExtras.get(this.appIdKey), serverExtras.get(this.placementIdKey)));
        if (!isValid) {
            XMCELog.d(tag, "invalid extras");

            if (this.listener != null) {
                this.listener.onInterstitialFailedToLoad(tag, XmErrorCode.INVALID_DATA);
            }
        } else {
            this.appId = serverExtras.get(this.appIdKey);
            this.placementId = serverExtras.get(this.placementIdKey);

            // The context must be an Activity, since it is cast here and later passed to
            // validateIntegration and init.
            this.activity = (Activity) this.context;
            initialized = initialized && SharedPrefUtil.getIronsourceInitStatus(this.context);
            gdprCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
            gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);
            // On every load, consent follows the stored GDPR acceptance before any init or ad
            // request.
            if (gdprAccepted) {
                IronSource.setConsent(true);
            } else {
                IronSource.setConsent(false);
            }


            // When already initialized, an ad that is ready now answers at once; otherwise a new
            // one is requested and its result comes back through the listener.
            if (initialized) {


                // Replacing the listener re-binds SDK callbacks to this instance, so they reach
                // the listener passed to this load.
                IronSource.removeInterstitialListener();
                IronSource.setInterstitialListener(new IronSourceInterstitialListener());

                if (IronSource.isInterstitialReady()) {
                    this.loaded = true;
                    this.listener.onInterstitialLoaded(tag);
                } else {
                    IronSource.loadInterstitial();
                }

            } else {
                advertiserIdTask.execute();
            }
        }
    }

    /**
     * Returns true only when both IDs are non-null and non-empty.
     */
    private boolean validateExtras(final String appId,
                                   final String placementId) {
        return appId != null
                && !appId.isEmpty()
                && placementId != null
                && !placementId.isEmpty();
    }

    @Override
    public void onInvalidate() {
        XMCELog.d(tag, "onInvalidate");
        // After this the SDK stops calling this adapter, and any runnable still queued finds a
        // null listener, so nothing more is reported.
        IronSource.removeInterstitialListener();
        this.listener = null;
    }

    @Override
    public void showInterstitial() {
        XMCELog.d(tag, "show");
        if (this.listener != null) {
            if (IronSource.isInterstitialReady()) {
                // shown limits each load to one SDK show call, even if showInterstitial is called
                // again.
                if (!this.shown) {
                    this.shown = true;
                    IronSource.showInterstitial(placementId);
                }
            } else {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public final void run() {
                        if (!shown && listener != null) {
                            shown = true;
                            listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
                        }
                    }
                });
            }
        }
    }

    /**
     * Because this class is inner, each callback reads the enclosing instance's current listener
     * and drops the event when that listener is null.
     */
    private final class IronSourceInterstitialListener implements InterstitialListener {

        @Override
        public final void onInterstitialAdClicked() {
            XMCELog.d(tag, "onInterstitialAdClicked");
            if (listener != null) {
                listener.onInterstitialClicked(tag);
            }
        }

        @Override
        public final void onInterstitialAdClosed() {
            XMCELog.d(tag, "onInterstitialAdClosed");
            if (listener != null) {
                listener.onInterstitialDismissed(tag);
            }
        }

        @Override
        public final void onInterstitialAdLoadFailed(final IronSourceError ironSourceError) {
            XMCELog.d(tag, "onInterstitialAdLoadFailed. " + ironSourceError.getErrorMessage());
            if (listener != null) {
                listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public final void onInterstitialAdOpened() {
            XMCELog.d(tag, "onInterstitialAdOpened");
            if (listener != null) {
                listener.onInterstitialShown(tag);
            }
        }

        @Override
        public final void onInterstitialAdReady() {
            XMCELog.d(tag, "onInterstitialAdReady");
            if (listener != null) {
                listener.onInterstitialLoaded(tag);
            }
        }

        /**
         * A failed show is reported as showInterstitial reports one with no ad ready.
         */
        @Override
        public final void onInterstitialAdShowFailed(final IronSourceError ironSourceError) {
            XMCELog.d(tag, "onInterstitialAdShowFailed " + ironSourceError.getErrorMessage());
            if (listener != null) {
                listener.onInterstitialFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public final void onInterstitialAdShowSucceeded() {
            // Nothing is forwarded here, since the shown report comes from onInterstitialAdOpened.
            XMCELog.d(tag, "onInterstitialAdShowSucceeded");
        }
    }
}
