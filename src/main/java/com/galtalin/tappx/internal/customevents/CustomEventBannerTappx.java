/*
 * Loads one Tappx banner for the mediation layer and passes its events on. loadBanner checks the
 * app id in serverExtras, turns the requested width and height into a Tappx size, and turns auto
 * refresh off. It then starts the load, with an AdRequest built from the ad settings when the
 * factory returns one. The class is its own TappxBannerListener, so each Tappx callback reaches
 * the CustomEventBannerListener saved by loadBanner, tagged with TAG. onInvalidate destroys the
 * banner and drops the listener, and callbacks after that only log.
 */
package com.galtalin.tappx.internal.customevents;

import android.content.Context;

import com.tappx.sdk.android.AdRequest;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxBanner;
import com.tappx.sdk.android.TappxBannerListener;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.banner.CustomEventBanner;
import com.galtalin.base.ads.internal.utils.XMCELog;
import com.galtalin.tappx.internal.request.TappxAdRequestFactory;

import java.util.Map;

public class CustomEventBannerTappx extends CustomEventBanner implements TappxBannerListener
{
    private static final String TAG = CustomEventBannerTappx.class.getSimpleName();
    /**
     * Saved at the start of each loadBanner, before the app id is checked, so the INVALID_DATA
     * failure can still be reported; null again after onInvalidate.
     */
    private CustomEventBannerListener listener;
    private TappxBanner banner;

    @Override
    public void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras,
                           Map<String, String> serverExtras, XmAdSettings adSettings)
    {
        this.listener = listener;
        // containsKey is tested first, so get is only called for a key that is present; an empty
        // value counts the same as a missing one.
        boolean isValidKey = serverExtras.containsKey("aNAppId") && !serverExtras.get("aNAppId").isEmpty();
        if (!isValidKey)
        {
            if (listener != null)
            {
                listener.onBannerFailedToLoad(TAG, XmErrorCode.INVALID_DATA);
            }
        }
        else
        {
            String appKey = serverExtras.get("aNAppId");
            // Both sizes come from localExtras as objects and are read through their text, so an
            // Integer 50 and the string "50" give the same result.
            int adHeight = Integer.parseInt(localExtras.get("ad_height").toString());
            int adWidth = Integer.parseInt(localExtras.get("ad_width").toString());
            banner = new TappxBanner(context, appKey);
            TappxBanner.AdSize adSize;

            // Only three exact pairs get a fixed size: 320 by 50 gives BANNER_320x50, while 320 by
            // 100, or the swapped 50 by 320, falls through to SMART_BANNER.
            if (adWidth == 320 && adHeight == 50)
            {
                adSize = TappxBanner.AdSize.BANNER_320x50;
            }
            else if (adWidth == 300 && adHeight == 250)
            {
                adSize = TappxBanner.AdSize.BANNER_300x250;
            }
            else if (adWidth == 728 && adHeight == 90)
            {
                adSize = TappxBanner.AdSize.BANNER_728x90;
            }
            else
            {
                adSize = TappxBanner.AdSize.SMART_BANNER;
            }

            banner.setAdSize(adSize);
            banner.setListener(this);
            // With refresh off, each loadBanner starts a single load, and a new ad needs another
            // loadBanner call.
            banner.setEnableAutoRefresh(false);
            TappxAdRequestFactory adRequestFactory = new TappxAdRequestFactory();
            AdRequest adRequest = adRequestFactory.createAdRequest(adSettings);
            // The factory may return null, and the banner then loads without a request of its own.
            if (adRequest == null)
            {
                banner.loadAd();
            }
            else
            {
                XMCELog.d(TAG, "Tappx Banner Ads : isTesting =" + adRequest.isUseTestAds());
                banner.loadAd(adRequest);
            }
        }
    }

    @Override
    public void onBannerClicked(TappxBanner banner)
    {
        XMCELog.d(TAG, "Tappax : banner ad clicked");
        if (listener != null)
        {
            listener.onBannerClicked(TAG);
        }
        else
        {
            XMCELog.e(TAG, "Tappx : mCustomEventBannerListener is null");
        }
    }

    @Override
    public void onBannerCollapsed(TappxBanner banner)
    {
        XMCELog.d(TAG, "Tappax : banner collapsed");
        if (listener != null)
        {
            listener.onBannerCollapsed(TAG);
        }
        else
        {
            XMCELog.e(TAG, "Tappx : mCustomEventBannerListener is null");
        }
    }

    @Override
    public void onBannerExpanded(TappxBanner banner)
    {
        XMCELog.d(TAG, "Tappax : banner expanded");
        if (listener != null)
        {
            listener.onBannerExpanded(TAG);
        }
        else
        {
            XMCELog.e(TAG, "Tappx : mCustomEventBannerListener is null");
        }
    }

    @Override
    public void onBannerLoadFailed(TappxBanner banner, TappxAdError error)
    {
        XMCELog.d(TAG, "Tappax : Banner ad failed to load " + error);
        if (listener != null)
        {
            // Whatever the Tappx error is, the listener receives NETWORK_NO_FILL; the error itself
            // only reaches the log.
            listener.onBannerFailedToLoad(TAG, XmErrorCode.NETWORK_NO_FILL);
        }
        else
        {
            XMCELog.e(TAG, "Tappx : mCustomEventBannerListener is null");
        }
    }

    @Override
    public void onBannerLoaded(TappxBanner banner)
    {
        XMCELog.d(TAG, "Tappx : banner ad loaded");
        if (listener != null)
        {
            // The loaded TappxBanner itself is handed over with the event.
            listener.onBannerLoaded(TAG, banner);
        }
        else
        {
            XMCELog.d(TAG, "Tappx : mCustomEventBannerListener is null");
        }

    }

    @Override
    public void onInvalidate()
    {
        XMCELog.d(TAG, "onInvalidate");
        // banner stays null when the app id was invalid or no load ran, so it is destroyed only if
        // it was created.
        if (banner != null)
        {
            banner.destroy();
        }
        listener = null;
    }

}
