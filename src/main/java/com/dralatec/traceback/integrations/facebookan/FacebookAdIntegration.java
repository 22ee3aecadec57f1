/*
 * Tracks display and click events of Facebook banner ads by watching the web views inside them.
 * The constructor registers two local event handlers. The display handler wraps the enclosing
 * AdView's listener, stores per-view ad info and resets that view's click state. The click handler
 * records click URLs and posts clicks for trackable URLs. The wrapper's onAdClicked queues a
 * ClickRunnable that reads the same adInfos, clickUrls, clickedHashes and pendingEvents maps, so a
 * view's display must be handled before its click for ad info to exist.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks display and click events of Facebook banner {@link AdView}s.
 */

final class FacebookAdIntegration extends FacebookTracebackListener {

    // encoded string data and key used by decode
    private static char[] encodedChars = {};
    /**
     * XOR key used by decode; each character index is multiplied by it before masking.
     */
    private static long stringKey = -1044899230436471329L;

    // map of ad view hash to ad info
    Map<String, JSONObject> adInfos = new HashMap<String, JSONObject>();

    // map of ad view hash to click URL
    Map<String, String> clickUrls = new HashMap<String, String>();

    // ad view hashes whose click was already posted by the web view
    Set<String> clickedHashes = new HashSet<String>();

    /**
     * Each instance registers its own handlers, and those handlers and ClickRunnable all share
     * this instance's maps.
     */
    FacebookAdIntegration() {
        JSONObject eventData = buildEventData();

        // The listener setup gets the event description built once by buildEventData.
        IntegrationUtils.setupViewListeners(eventData);

        // FacebookAd Displayed
        LocalEventManager.register(
                LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decode(1, '\0', 0).intern() + decode(16, '\u8001', 1).intern(),
                new LocalEvent() {
                    @Override
                    public void onEvent(JSONObject userInfo, Object... params) {
                        // The first event parameter is the ad's WebView; its hash keys adInfos,
                        // clickUrls and clickedHashes.
                        WebView adWebView = getParam(0, params);
                        try {
                            AdView adView = findAdView(adWebView);
                            if (adView != null) {
                                // Reflection reads the listener the AdView currently holds,
                                // because the wrapper must forward to it.
                                Field listenerField =
                                        IntegrationUtils.getFirstFieldOfType(adView, AdListener.class);
                                listenerField.setAccessible(true);
                                AdListener adListener = (AdListener) listenerField.get(adView);
                                // Skipping views that already hold a ListenerWrapper keeps
                                // repeated display events from nesting wrappers, which would queue
                                // one ClickRunnable per layer on each click.
                                if (!(adListener instanceof ListenerWrapper)) {
                                    adView.setAdListener(new ListenerWrapper(adListener, adWebView));
                                }
                            }
                        } catch (Exception e) {
                            // Errors while wrapping are reported, but the display is still
                            // recorded and posted below.
                            IntegrationUtils.sendErrorForIntegration(
                                    decode(29, '\udedc', 72).intern(),
                                    decode(36, '\u0187', 133).intern() + e.getLocalizedMessage(),
                                    decode(8, '\uc699', 169).intern(),
                                    e);
                        }

                        // Hex form of the identity hash, e.g. a hash of 255 gives "ff";
                        // ClickRunnable builds the same key.
                        String adViewHashCode = Integer.toHexString(adWebView.hashCode());

                        JSONObject eventInfo = IntegrationUtils.copyJSONObject(userInfo);
                        // The stored copy drops the display timestamp so it does not travel into a
                        // later click event.
                        eventInfo.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
                        adInfos.put(adViewHashCode, eventInfo);
                        // A new display starts a fresh click cycle for this view, so its next
                        // click is counted again.
                        clickUrls.remove(adViewHashCode);
                        clickedHashes.remove(adViewHashCode);

                        // Pending events are keyed by ad hash, not view hash; any earlier entry is
                        // dropped and only re-added below when the new info has a URL or
                        // advertiser id.
                        pendingEvents.remove(userInfo.optString(LocalEventConsts.EVENT_KEY_AD_HASH));
                        if (userInfo.has(LocalEventConsts.EVENT_KEY_FINAL_URL)
                                || userInfo.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL)) {
                            // has the URL, just store this event
                            eventInfo = IntegrationUtils.copyJSONObject(userInfo);
                            eventInfo.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
                            pendingEvents.put(userInfo.optString(LocalEventConsts.EVENT_KEY_AD_HASH), eventInfo);
                        } else if (userInfo.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)) {
                            // has an advertiser id, store this event too
                            eventInfo = IntegrationUtils.copyJSONObject(userInfo);
                            eventInfo.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
                            pendingEvents.put(userInfo.optString(LocalEventConsts.EVENT_KEY_AD_HASH), eventInfo);
                        }

                        // make sure pending event has latest info
                        if (pendingEvents.get(userInfo.optString(LocalEventConsts.EVENT_KEY_AD_HASH)) != null) {
                            IntegrationUtils.copyJSONEntries(
                                    userInfo,
                                    pendingEvents.get(userInfo.optString(LocalEventConsts.EVENT_KEY_AD_HASH)));
                        }


                        // The displayed event is always posted as a banner, with the placement
                        // resolved from the view tree.
                        LocalEventManager.post(
                                LocalEventConsts.EVENT_AD_DISPLAYED,
                                addAdInfo(userInfo, Advertising.AdType.BANNER, resolvePlacement(adWebView)));
                    }
                }
        );

        // FacebookAd Clicked
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decode(1, '\0', 0).intern() + decode(16, '\u8001', 1).intern(),
                new LocalEvent() {
                    @Override
                    public void onEvent(JSONObject userInfo, Object... params) {
                        WebView adWebView = getParam(0, params);

                        // optString gives an empty string when the key is missing, so the check
                        // below keeps empty URLs out of clickUrls.
                        String clickUrl = userInfo.optString(LocalEventConsts.EVENT_KEY_CLICK_URL);
                        String adViewHashCode = Integer.toHexString(adWebView.hashCode());
                        if (!TextUtils.isEmpty(clickUrl)) {
                            clickUrls.put(adViewHashCode, clickUrl);
                        }

                        // Non-trackable clicks are left to ClickRunnable, which later uses the URL
                        // stored above.
                        if (isTrackableUrl(clickUrl)) {
                            if (pendingEvents.get(userInfo.optString(LocalEventConsts.EVENT_KEY_AD_HASH)) != null) {
                                IntegrationUtils.copyJSONEntries(
                                        userInfo, pendingEvents.get(userInfo.optString(LocalEventConsts.EVENT_KEY_AD_HASH)));
                            }

                            // post click event
                            LocalEventManager.post(
                                    LocalEventConsts.EVENT_AD_CLICKED,
                                    addAdInfo(userInfo, Advertising.AdType.BANNER, resolvePlacement(adWebView)));
                            // Marking the hash after posting makes a later ClickRunnable for this
                            // view return without posting a second click.
                            clickedHashes.add(adViewHashCode);
                        }
                    }
                }
        );
    }

    // decodes a string from encodedChars
    private static String decode(int length, char key, int offset) {
        // Reads length characters starting at offset, e.g. length 3 and offset 5 read
        // encodedChars[5] to encodedChars[7].
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Multiplication binds before XOR, so each char is masked with index * stringKey and
            // then key, and the char cast keeps the low 16 bits.
            chars[index] = (char) (encodedChars[offset + index] ^ index * stringKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Uses the enclosing AdView's placement id, falls back to searching the AdView when the method
     * is absent, and uses a fixed decoded value when no AdView encloses the web view.
     */
    String resolvePlacement(WebView adWebView) {
        String placement;
        AdView adView = findAdView(adWebView);
        if (adView != null) {
            try {
                placement = adView.getPlacementId();
            } catch (NoSuchMethodError e) {
                // this SDK version has no getPlacementId, search the view instead
                placement = findUrlInObject(adView);
            }
        } else {
            placement = decode(5, '\u16ae', 177).intern();
        }
        return placement;
    }

    /**
     * Builds the description passed to setupViewListeners from AdView's class name, eventKeys and
     * fixed decoded values.
     */
    private static JSONObject buildEventData() {
        JSONObject eventData = new JSONObject();
        try {
            eventData.put(
                    decode(15, '\0', 17).intern(),
                    AdView.class.getName());
            eventData.put(decode(14, '\ud597', 32).intern(),
                    decode(16, '\u8001', 1).intern());
            eventData.put(decode(10, '\0', 46).intern(), eventKeys);
            eventData.put(decode(16, '\0', 56).intern(), true);
        } catch (JSONException e) {
            // A JSONException is only logged, so the object returned may hold fewer than four
            // entries.
            LogUtils.LogError(
                    decode(29, '\udedc', 72).intern(),
                    decode(29, '\0', 101).intern() + e +
                            decode(3, '\0', 130).intern() + e.getLocalizedMessage());
        }
        return eventData;
    }

    /**
     * Starts at the web view itself and climbs parents until an AdView is met or the chain ends,
     * returning null in that case.
     */
    private static AdView findAdView(WebView adWebView) {
        View adView = adWebView;
        while (adView != null && !(adView instanceof AdView)) {
            adView = (View) adView.getParent();
        }
        return (adView instanceof AdView) ? (AdView) adView : null;
    }

    /**
     * Installed on the AdView in place of its listener; each callback forwards to the previous
     * listener when there was one.
     */
    final class ListenerWrapper implements AdListener {
        private AdListener delegate;
        /**
         * Weak so the wrapper kept by the AdView does not keep the web view alive; ClickRunnable
         * returns early once it is cleared.
         */
        WeakReference<WebView> viewRef;

        public ListenerWrapper(AdListener delegate, WebView view) {
            this.delegate = delegate;
            viewRef = new WeakReference<WebView>(view);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (delegate != null) {
                delegate.onAdLoaded(ad);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (delegate != null) {
                delegate.onError(ad, adError);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // post to the main looper; the runnable skips clicks already posted by the web view
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Posting defers the check, so a click the web view handler marks before the runnable
            // runs is skipped by it.
            mainHandler.post(new ClickRunnable(FacebookAdIntegration.this, this));

            if (delegate != null) {
                delegate.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (delegate != null) {
                delegate.onLoggingImpression(ad);
            }
        }
    }
}
