/*
 * Adapts IronSource rewarded video to the CustomEventRewardedVideo contract. load checks the
 * extras and applies the stored GDPR consent. If the SDK was already started in this process, load
 * answers at once: loaded when a video is available, no-fill otherwise. On a first start, load
 * reads the advertiser ID in the background and starts the SDK, and the first availability
 * callback then settles the load. show plays the stored placement, while play, click, close and
 * reward events reach the stored listener through an inner listener; pause and resume pass
 * Activity lifecycle calls to the SDK.
 */
package com.galtalin.ironsource.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.rwdvideo.CustomEventRewardedVideo;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;

import java.util.Map;

/**
 * Rewarded-video adapter. initialized is static, so all instances share it. The loaded flag guards
 * load reports so they fire at most once; shown marks the one show per load.
 */
public final class CustomEventRewardedVideoIronSource extends CustomEventRewardedVideo {
    final String tag = CustomEventRewardedVideoIronSource.class.getCanonicalName();
    CustomEventRewardedVideoListener listener;
    private boolean loaded;
    boolean shown;

    private Context context;

    private Activity activity;

    private String appId;
    private final String appIdKey = "aNAppId";

    private String placementId;
    private final String placementIdKey = "rewarded_placement_id";

    /**
     * This flag is separate from the interstitial adapter's flag, although both save the same
     * stored init status. A start by one adapter therefore leaves the other's flag false, and the
     * other runs init itself.
     */
    private static boolean initialized = false;
    private static boolean gdprCountry = false;
    private static boolean gdprAccepted = false;


    /**
     * Unlike a plain SDK start, this task requests no video. The load result comes only from
     * onRewardedVideoAvailabilityChanged on the listener bound here.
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
            IronSource.setRewardedVideoListener(new IronSourceRewardedVideoListener());
            IronSource.setUserId(userId);
            if (!initialized) {
                // Set before init. With the stored flag saved below it keeps later loads of this
                // process on the initialized path.
                initialized = true;
                IronSource.init(activity, appId);
                SharedPrefUtil.saveIronsourceInitStatus(context, true);
            }

        }
    };

    @Override
    public final void load(final Context context,
                           final CustomEventRewardedVideoListener listener,
                           final Map<String, Object> localExtras,
                           final Map<String, String> serverExtras,
                           final XmAdSettings adSettings) {
        this.context = context;
        this.listener = listener;
        // loaded stays false until the first load report, and the listener callbacks check it so
        // that report is made once.
        this.loaded = false;
        this.shown = false;

        // For example, serverExtras holding only aNAppId gives a null placement ID, which fails
        // validation, so INVALID_DATA is reported.
        final boolean isValid = (serverExtras.containsKey("aNAppId")
                && this.validateExtras(serverExtras.get(this.appIdKey), serverExtras.get(this.placementIdKey)));
        if (!isValid) {
            XMCELog.d(tag, "invalid extras");

            if (this.listener != null) {
                this.listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.INVALID_DATA);
            }
        } else {
            this.appId = serverExtras.get(this.appIdKey);
            this.placementId = serverExtras.get(this.placementIdKey);

            // The context must be an Activity, since it is cast here and later passed to init.
            this.activity = (Activity) this.context;
            // The stored flag may be left by an earlier process, whose SDK start this one lacks.
            initialized = initialized && SharedPrefUtil.getIronsourceInitStatus(this.context);
            gdprCountry = SharedPrefUtil.getGDPRCountryStatus(this.context);
            gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);
            // Consent follows the stored GDPR acceptance on every load, before init or any
            // availability check.
            if (gdprAccepted) {
                IronSource.setConsent(true);
            } else {
                IronSource.setConsent(false);
            }

            // When the SDK is already started, availability is checked once and reported at once,
            // with no new video requested. loaded is set on both branches, so a later availability
            // change adds no second report.
            if (initialized) {
                IronSource.removeRewardedVideoListener();
                IronSource.setRewardedVideoListener(new IronSourceRewardedVideoListener());


                if (IronSource.isRewardedVideoAvailable()) {
                    this.loaded = true;
                    this.listener.onRwdVideoAdLoaded(tag);
                } else {
                    this.loaded = true;
                    this.listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
                }
            } else {
                // Only the first start path runs this instance's single task.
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
    public final void destroy(final Context context) {
    }

    @Override
    public final void onInvalidate() {
        // Once the SDK listener is removed and the listener is null, queued runnables and late
        // callbacks report nothing.
        IronSource.removeRewardedVideoListener();
        this.listener = null;
    }

    @Override
    public final void pause(final Context context) {
        // The SDK lifecycle calls take an Activity, so any other context is ignored.
        if (context instanceof Activity) {
            IronSource.onPause((Activity) context);
        }
    }

    @Override
    public final void resume(final Context context) {
        if (context instanceof Activity) {
            IronSource.onResume((Activity) context);
        }
    }

    @Override
    public final void show() {
        if (this.listener != null) {

            if (IronSource.isRewardedVideoAvailable()) {
                // shown allows one show per load. The start is reported to the listener before the
                // SDK is asked to play.
                if (!this.shown) {
                    this.shown = true;
                    this.listener.onRwdVideoAdStartedPlaying(tag);
                    IronSource.showRewardedVideo(placementId);
                }
            } else {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public final void run() {
                        if (!shown && listener != null) {
                            shown = true;
                            listener.onRwdVideoAdFailedToPlay(tag, XmErrorCode.NETWORK_NO_FILL);
                        }
                    }
                });
            }
        }
    }

    /**
     * Because this class is inner, each callback reads the enclosing instance's listener, loaded
     * and shown fields and drops events when the listener is null.
     */
    private final class IronSourceRewardedVideoListener implements RewardedVideoListener {

        @Override
        public final void onRewardedVideoAdClicked(final Placement placement) {
            Log.e(tag, "onRewardedVideoAdClicked");
            if (listener != null) {
                listener.onRwdVideoAdClicked(tag);
            }
        }

        @Override
        public final void onRewardedVideoAdClosed() {
            Log.e(tag, "onRewardedVideoAdClosed");
            if (listener != null) {
                listener.onRwdVideoAdClosed(tag);
            }
        }

        @Override
        public final void onRewardedVideoAdEnded() {
            Log.e(tag, "onRewardedVideoAdEnded");
        }

        @Override
        public final void onRewardedVideoAdOpened() {
            Log.e(tag, "onRewardedVideoAdOpened");
            if (listener != null) {
                Log.d(tag, "CustomEventRewardedVideoIronSource ++++++++ onRewardedVideoAdOpened");

                listener.onRwdVideoAdOpened(tag);
            }
        }

        @Override
        public final void onRewardedVideoAdRewarded(final Placement placement) {
            Log.e(tag, "onRewardedVideoAdRewarded");

            // Without a placement the reward stays null, and completion is still reported.
            XmRewardItem reward = null;
            if (placement != null) {
                XMCELog.d(tag, "reward = " + placement.getRewardName() + " " + placement.getRewardAmount());
                reward = new XmRewardItem(placement.getRewardName(), placement.getRewardAmount());
            }

            if (listener != null) {
                listener.onRwdVideoAdComplete(tag, reward);
            }
        }

        @Override
        public final void onRewardedVideoAdShowFailed(final IronSourceError ironSourceError) {
            Log.e(tag, "onRewardedVideoAdShowFailed : " + ironSourceError.getErrorMessage());
            if (listener != null) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public final void run() {
                        // A play failure answers the show this adapter asked for; loaded stays set so
                        // that later availability changes report nothing.
                        if (shown && listener != null) {
                            loaded = true;
                            listener.onRwdVideoAdFailedToPlay(tag, XmErrorCode.NETWORK_NO_FILL);
                        }
                    }
                });
            }

        }

        @Override
        public final void onRewardedVideoAdStarted() {
            Log.e(tag, "onRewardedVideoAdStarted");
            if (listener != null) {
                listener.onRwdVideoAdStartedPlaying(tag);
            }
        }

        @Override
        public final void onRewardedVideoAvailabilityChanged(final boolean available) {
            // Example: a start that reports available=false posts a failure. If available=true
            // arrives before that runnable runs, loaded is set and loaded is reported, and the
            // posted failure is then dropped.
            Log.e(tag, "onRewardedVideoAvailabilityChanged. available = " + available);
            if (listener != null) {
                if (available) {
                    if (!loaded) {
                        loaded = true;
                        listener.onRwdVideoAdLoaded(tag);
                    }
                } else {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        @Override
                        public final void run() {
                            if (!loaded && listener != null) {
                                loaded = true;
                                listener.onRwdVideoAdFailedToLoad(tag, XmErrorCode.NETWORK_NO_FILL);
                            }
                        }
                    });
                }
            } else {
                // With no listener the load counts as settled, so later availability changes
                // report nothing.
                loaded = true;
            }
        }
    }
}
