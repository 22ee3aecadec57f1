/*
 * Turns the video waterfall into a banner loader: loadBanner runs VideoAdapter's load, and the two
 * overrides supply banner class names by network and instances of them. createCustomEvent loads a
 * class by reflection and wraps it in a BannerEvent. That wrapper forwards the network's banner
 * callbacks as video listener calls, puts a loaded banner into the XmAdView, and passes expanded
 * and collapsed to the BannerAdListener. invalidate() clears that listener first, and BannerEvent
 * checks it to keep late banners out of the view.
 */
package com.galtalin.base.ads.internal.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.galtalin.base.ads.XmAdView;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.common.response.AdNetwork;
import com.galtalin.base.ads.internal.common.response.AdTrackers;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.video.CustomEventVideo;
import com.galtalin.base.ads.internal.video.VideoAdapter;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Banner ad adapter class: runs the waterfall, time-outs and trackers of VideoAdapter over the
 * networks' banner custom events, and puts the loaded network's view into the XmAdView.
 * @hide
 */
public class BannerAdapter extends VideoAdapter {

    /**
     * The view each loaded banner is placed into; its banner width and height also size every
     * network request.
     */
    private final XmAdView adView;

    /** Hears expanded and collapsed, which a video has not; null once invalidated. */
    private BannerAdListener bannerListener;

    public BannerAdapter(@NonNull Context context, @NonNull XmAdView adView, @NonNull List<AdNetwork> networks,
                         @NonNull AdTrackers trackers, @NonNull XmAdSettings adSettings, BannerAdListener listener) {
        super(context, networks, trackers, adSettings, listener);
        this.adView = adView;
        this.bannerListener = listener;
    }

    /**
     * Load banner.
     */
    @ProguardTarget
    public void loadBanner() {
        // A banner load is the base waterfall with banner custom events.
        loadVideo();
    }

    @Override
    public void invalidate() {
        // Cleared before the base invalidate, so onBannerLoaded, expanded and collapsed callbacks
        // from here on are dropped.
        bannerListener = null;
        super.invalidate();
    }

    @Override
    protected String customEventClassName(String networkName) {
        // Matching ignores case, so "AdMob" and "ADMOB" both pick the admob class; an unknown name
        // gives null.
        switch (networkName.toLowerCase()) {
            case "admob":
                return "com.galtalin.admob.internal.customevents.CustomEventBannerAdmob";
            case "facebook":
                return "com.galtalin.facebook.internal.customevents.CustomEventBannerFacebook";
            case "inmobi":
                return "com.galtalin.inmobi.internal.customevents.CustomEventBannerInMobi";
            case "mopub":
                return "com.galtalin.base.ads.internal.adnetworks.mopub.CustomEventBannerMopub";
            case "startapp":
                return "com.galtalin.startapp.internal.customevents.CustomEventBannerStartApp";
            case "tappx":
                return "com.galtalin.tappx.internal.customevents.CustomEventBannerTappx";
            default:
                return null;
        }
    }

    @Override
    protected CustomEventVideo createCustomEvent(String className) throws Exception {
        // The class must extend CustomEventBanner and have a no-argument constructor; otherwise
        // the lookup throws and the exception goes to the caller.
        Constructor<? extends CustomEventBanner> constructor = Class.forName(className)
                .asSubclass(CustomEventBanner.class).getDeclaredConstructor();
        constructor.setAccessible(true);
        // The wrapper lets the base adapter drive a banner as if it were a video event.
        return new BannerEvent(constructor.newInstance());
    }

    /**
     * Receives banner ad events from a {@code BannerAdapter}: those of a video, and expanded and
     * collapsed.
     */
    public interface BannerAdListener extends VideoAdListener {

        void onAdExpanded(String adUnitId);

        void onAdCollapsed(String adUnitId);
    }

    /**
     * One network's banner as the adapter drives it. Loaded puts the view into the XmAdView and
     * counts as opened (the impression); the banner's click, and a touch on it that the XmAdView
     * reports, count once for the banner.
     */
    private final class BannerEvent extends CustomEventVideo
            implements CustomEventBanner.CustomEventBannerListener, AdViewCustomClick {

        private final CustomEventBanner banner;

        private CustomEventVideoListener listener;

        /**
         * Set on load so that a touch reported by the XmAdView is sent with this unit's id; null
         * until then.
         */
        private String adUnitId;

        private boolean clicked;

        BannerEvent(CustomEventBanner banner) {
            this.banner = banner;
        }

        @Override
        protected void load(Context context, CustomEventVideoListener listener, Map<String, Object> localExtras,
                            Map<String, String> serverExtras, XmAdSettings adSettings) {
            this.listener = listener;
            Map<String, Object> extras = new HashMap<>();
            // The given localExtras are not passed on; the network gets only the banner's width
            // and height.
            extras.put("ad_width", adView.getBannerWidth());
            extras.put("ad_height", adView.getBannerHeight());
            banner.loadBanner(context, this, extras, serverExtras, adSettings);
        }

        /**
         * A banner shows as soon as it loads, so the show step does nothing.
         */
        @Override
        protected void show() {
        }

        @Override
        protected void onInvalidate() {
            banner.onInvalidate();
        }

        @Override
        protected void destroy(Context context) {
        }

        @Override
        protected void pause(Context context) {
        }

        @Override
        protected void resume(Context context) {
        }

        @Override
        public void onBannerLoaded(String adUnitId, View bannerView) {
            // A banner that comes after invalidate stays out of the view.
            if (bannerListener == null) {
                return;
            }
            this.adUnitId = adUnitId;
            // Sizes are converted from dp to pixels; for example, a 320 by 50 banner at density
            // 2.0 gets a centred frame of 640 by 100 pixels.
            float density = adView.getResources().getDisplayMetrics().density;
            // Removes any earlier banner, so only one network's view is in the XmAdView.
            adView.removeAllViews();
            adView.setAdContentView(bannerView, new FrameLayout.LayoutParams(Math.round(adView.getBannerWidth() * density),
                    Math.round(adView.getBannerHeight() * density), Gravity.CENTER), this);
            // Loaded and opened are sent together, so the listener hears opened right after
            // loaded.
            listener.onVideoAdLoaded(adUnitId);
            listener.onVideoAdOpened(adUnitId);
        }

        @Override
        public void onBannerFailedToLoad(String adUnitId, XmErrorCode code) {
            listener.onVideoAdFailedToLoad(adUnitId, code);
        }

        @Override
        public void onBannerClicked(String adUnitId) {
            // Both the network's click and a touch on the view land here, so only the first of
            // either is forwarded.
            if (!clicked) {
                clicked = true;
                listener.onVideoAdClicked(adUnitId);
            }
        }

        @Override
        public void onAdViewClicked() {
            onBannerClicked(adUnitId);
        }

        @Override
        public void onBannerExpanded(String adUnitId) {
            if (bannerListener != null) {
                bannerListener.onAdExpanded(adUnitId);
            }
        }

        @Override
        public void onBannerCollapsed(String adUnitId) {
            if (bannerListener != null) {
                bannerListener.onAdCollapsed(adUnitId);
            }
        }

        @Override
        public void onLeaveApplication(String adUnitId) {
            listener.onVideoAdLeftApplication(adUnitId);
        }
    }
}
