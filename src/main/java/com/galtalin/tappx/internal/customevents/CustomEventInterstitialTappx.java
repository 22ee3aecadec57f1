/*
 * Loads a Tappx interstitial for the mediation layer, passes its lifecycle events on, and shows it
 * on request. loadInterstitial needs a non-empty app id. It creates the TappxInterstitial,
 * registers this object as its listener and loads it, passing an AdRequest from the ad settings
 * when the factory returns one. Each Tappx callback is forwarded to the saved
 * CustomEventInterstitialListener with TAG. Loading and showing are separate steps, and
 * showInterstitial only shows once the interstitial reports ready. onInvalidate destroys the
 * interstitial and clears the listener.
 */
package com.galtalin.tappx.internal.customevents;

import android.content.Context;

import com.tappx.sdk.android.AdRequest;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxInterstitial;
import com.tappx.sdk.android.TappxInterstitialListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.XMCELog;
import com.galtalin.tappx.internal.request.TappxAdRequestFactory;

import java.util.Map;

public class CustomEventInterstitialTappx extends CustomEventInterstitial implements TappxInterstitialListener
{
    private static final String TAG = CustomEventInterstitialTappx.class.getSimpleName();
    /**
     * Set by loadInterstitial and cleared by onInvalidate; each callback checks it for null and
     * only logs when it is missing.
     */
    private CustomEventInterstitialListener listener;
    /**
     * Created only for a valid app id; showInterstitial and onInvalidate both handle it being
     * null.
     */
    private TappxInterstitial interstitial;

    @Override
    public void loadInterstitial(Context context,
                                 CustomEventInterstitialListener customEventInterstitialListener,
                                 Map<String, Object> localExtras,
                                 Map<String, String> serverExtras,
                                 XmAdSettings adSettings)
    {
        // Saved before validation so the INVALID_DATA failure can be reported to it.
        this.listener = customEventInterstitialListener;
        // The app id is read from serverExtras. It must contain a non-empty "aNAppId", or the load
        // fails with INVALID_DATA and no interstitial is created.
        boolean isValidKey = serverExtras.containsKey("aNAppId") && !serverExtras.get("aNAppId").isEmpty();
        if (!isValidKey)
        {
            if (listener != null)
            {
                listener.onInterstitialFailedToLoad(TAG, XmErrorCode.INVALID_DATA);
            }
        }
        else
        {
            String appKey = serverExtras.get("aNAppId");
            interstitial = new TappxInterstitial(context, appKey);
            TappxAdRequestFactory adRequestFactory = new TappxAdRequestFactory();
            AdRequest adRequest = adRequestFactory.createAdRequest(adSettings);
            // The listener is registered before either loadAd call, so the result of the load
            // reaches this object.
            interstitial.setListener(this);
            if (adRequest == null)
            {
                interstitial.loadAd();
            }
            else
            {
                XMCELog.e(TAG, "Tappx : Interstitial Ads - isTesting =" + adRequest.isUseTestAds());
                interstitial.loadAd(adRequest);
            }
        }
    }

    @Override
    public void onInterstitialClicked(TappxInterstitial interstitial)
    {
        XMCELog.d(TAG, "Tappx : Interstitial ad clicked");
        if (listener != null)
        {
            listener.onInterstitialClicked(TAG);
        }
        else
        {
            XMCELog.e(TAG, "Tappx : listener is null");
        }
    }

    @Override
    public void onInterstitialDismissed(TappxInterstitial interstitial)
    {
        XMCELog.d(TAG, "Tappx : Interstitial ad dismissed");
        if (listener != null)
        {
            listener.onInterstitialDismissed(TAG);
        }
        else
        {
            XMCELog.e(TAG, "Tappx : listener is null");
        }
    }

    @Override
    public void onInterstitialLoadFailed(TappxInterstitial interstitial, TappxAdError error)
    {

        XMCELog.e(TAG, "Tappx : Interstitial ad failed to load with error " + error);
        if (listener != null)
        {
            // Every Tappx load error maps to NETWORK_NO_FILL, and its details are only logged.
            listener.onInterstitialFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
        }
        else
        {
            XMCELog.e(TAG, "Tappx : listener is null");
        }

    }

    @Override
    public void onInterstitialLoaded(TappxInterstitial interstitial)
    {

        XMCELog.d(TAG, "Tappx : Interstitial ad loaded");
        if (listener != null)
        {
            // Unlike the banner, no ad object is handed over; the ad stays here until
            // showInterstitial.
            listener.onInterstitialLoaded(TAG);
        }
        else
        {
            XMCELog.e(TAG, "Tappx : listener is null");
        }
    }

    @Override
    public void onInterstitialShown(TappxInterstitial interstitial)
    {

        XMCELog.d(TAG, "Tappx : Interstitial ad shown");
        if (listener != null)
        {
            listener.onInterstitialShown(TAG);
        }
        else
        {
            XMCELog.e(TAG, "Tappx : listener is null");
        }
    }

    @Override
    public void onInvalidate()
    {

        // The field keeps its reference after destroy; only the listener is set to null.
        if (interstitial != null)
        {
            interstitial.destroy();
        }
        listener = null;
    }

    @Override
    public void showInterstitial()
    {

        // Showing needs both a created interstitial and isReady; otherwise only an error is logged
        // and no listener callback follows.
        if (interstitial != null && interstitial.isReady())
        {
            interstitial.show();
        }
        else
        {
            XMCELog.e(TAG, "Tappx : Interstitial ads not ready");
        }
    }

}
