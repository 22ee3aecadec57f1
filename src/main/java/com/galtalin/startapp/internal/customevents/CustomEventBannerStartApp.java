/*
 * Loads a StartApp banner for the mediation layer. loadBanner reads the app id from the server
 * parameters and the size from the local extras, then initialises the SDK with the stored consent
 * flag. It builds a Banner view at that size and starts it with a listener that forwards load,
 * failure and click events to the supplied CustomEventBannerListener. onInvalidate detaches that
 * listener, hides the banner and drops both references, so SDK callbacks that arrive later meet a
 * null listener and do nothing.
 */
package com.galtalin.startapp.internal.customevents;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;

import java.util.Map;

public class CustomEventBannerStartApp extends CustomEventBanner {
    private final String TAG = CustomEventBannerStartApp.class.getSimpleName();

    private CustomEventBannerListener listener;
    private Map<String, Object> localExtras;
    private Map<String, String> serverParams;
    private Banner banner;

    private Context context;
    private String appId;
    private int adWidth;
    private int adHeight;

    /**
     * Server parameter key that holds the StartApp app id; without it loadBanner reports a failure
     * instead of loading.
     */
    private final String appIdKey = "aNAppId";

    private static boolean gdprCountryStatus = false;
    private static boolean gdprAccepted = false;

    @Override
    @ProguardTarget
    public void loadBanner(Context context,
                           CustomEventBannerListener customEventBannerListener,
                           Map<String, Object> localExtras,
                           Map<String, String> serverParams,
                           XmAdSettings adSettings) {

        this.context = context;
        this.listener = customEventBannerListener;
        this.localExtras = localExtras;
        this.serverParams = serverParams;

        if (this.serverParams.containsKey(this.appIdKey)) {

            this.appId = serverParams.get(this.appIdKey);
            // Both size extras must be present and hold integer text: a missing key makes toString
            // throw NullPointerException, text such as "320dp" throws NumberFormatException, and
            // neither is caught here. The values go straight into LayoutParams, so they are pixel
            // sizes or constants such as -1 for MATCH_PARENT.
            this.adWidth = Integer.parseInt(localExtras.get("ad_width").toString());
            this.adHeight = Integer.parseInt(localExtras.get("ad_height").toString());

            gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(this.context);
            gdprAccepted = SharedPrefUtil.getWasGDPRAcceptedStatus(this.context);


            // The context must be an Activity or this cast throws ClassCastException before any
            // callback can fire. Consent is then recorded from the stored GDPR acceptance flag,
            // stamped with the current time.
            StartAppSDK.init((Activity) context, appId, false);
            StartAppSDK.setUserConsent(context, "EULA",
                    System.currentTimeMillis(), gdprAccepted);
            StartAppAd.disableSplash();
            banner = new Banner(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(this.adWidth,this.adHeight);
            banner.setLayoutParams(layoutParams);

            BannerListener bannerListener = new BannerListener() {
                @Override
                public void onReceiveAd(View banner) {
                    XMCELog.d(TAG, "StartApp banner ad loaded successfully.");
                    if (listener != null) {
                        listener.onBannerLoaded(TAG, banner);
                    }
                }

                @Override
                public void onFailedToReceiveAd(View banner) {
                    XMCELog.e(TAG, "StartApp banner ad failed to load.");
                    // Clears the outer field rather than the callback's parameter, so a later
                    // onInvalidate skips hideBanner for a view that never loaded.
                    CustomEventBannerStartApp.this.banner = null;
                    if (listener != null) {
                        listener.onBannerFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
                    }
                }

                @Override
                public void onClick(View banner) {
                    XMCELog.d(TAG, "StartApp banner ad clicked.");
                    if (listener != null) {
                        listener.onBannerClicked(TAG);
                    }
                }
            };

            // The listener is attached before showBanner starts the request, so a result reported
            // during that call still reaches it.
            banner.setBannerListener(bannerListener);
            banner.showBanner();

        } else {
            // A missing app id is reported with NETWORK_NO_FILL, the same code as a real no-fill,
            // so callers cannot tell the two apart.
            XMCELog.e(TAG, "StartApp Ad Failed. Invalid Extra");
            if (this.listener != null) {
                this.listener.onBannerFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
            }
        }


    }

    @Override
    public void onInvalidate() {
        XMCELog.d(TAG, "onInvalidate");
        // Removing the SDK listener first keeps the banner from calling back into this adapter
        // after invalidation; listener is also nulled so any queued callback is skipped by the
        // null checks.
        if(banner != null) {
            banner.setBannerListener(null);
            banner.hideBanner();
            banner = null;
        }

        listener = null;
    }

}
