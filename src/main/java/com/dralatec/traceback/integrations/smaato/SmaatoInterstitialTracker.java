/*
 * Reports interstitial ad events from the ad SDK's web views to the local event system. The
 * constructor first installs an activity listener built by buildInitParams. It then registers
 * LocalEvent handlers for displayed, clicked and closed events. Each handler takes the
 * CustomWebView from the first parameter and acts only when a received banner exists and is not a
 * mediation ad. It then merges the banner's server info into the event and forwards it through
 * sendAdEvent.
 */
package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.AdType;
import com.smaato.soma.internal.ReceivedBanner;
import com.smaato.soma.internal.views.CustomWebView;
import com.smaato.soma.interstitial.InterstitialActivity;
import com.smaato.soma.interstitial.InterstitialBannerView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class SmaatoInterstitialTracker extends InterstitialAdBase {

    private static int prevState = 0;
    private static int[] keySchedule = new int[]{};
    private static int nextState = 1;

    SmaatoInterstitialTracker() {
        IntegrationUtils.setupActivityListener(buildInitParams());

        // The anonymous handlers need this reference, because inside them `this` is the LocalEvent
        // rather than the tracker.
        final SmaatoInterstitialTracker tracker = this;

        // Each event name is a shared constant followed by the same two decoded suffixes, so the
        // three registrations differ only in their constant.
        final String EVENT_DISPLAYED = LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decodeString(new int[]{}, 1).intern() + decodeString(new int[]{}, 18).intern();
        LocalEventManager.register(EVENT_DISPLAYED, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject evt, Object... params) {
                CustomWebView webView = (CustomWebView) getParam(0, params);
                tracker.onDisplayed(evt, webView);
            }
        });

        final String EVENT_CLICKED = LocalEventConsts.EVENT_INTG_AD_CLICKED + decodeString(new int[]{}, 1).intern() + decodeString(new int[]{}, 18).intern();
        LocalEventManager.register(EVENT_CLICKED, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject evt, Object... params) {
                final CustomWebView webView = (CustomWebView) getParam(0, params);


                // The null test runs before getAdType, so a missing banner never causes a call on
                // null, and mediation ads are skipped.
                if (InterstitialAdBase.getReceivedBanner(webView) != null && InterstitialAdBase.getReceivedBanner(webView).getAdType() != AdType.MEDIATION) {
                    // Click extras go out only when the banner view is an InterstitialBannerView,
                    // while the close handler below has no such check.
                    if (InterstitialAdBase.getBannerView(webView) instanceof InterstitialBannerView) {
                        ReceivedBanner banner = tracker.getReceivedBanner(webView);

                        // Server fields are merged into evt before sending, so the extra event
                        // carries both the SDK fields and the banner's server fields.
                        IntegrationUtils.copyJSONEntries(evt, tracker.getServerInfo(banner));
                        sendAdEvent(LocalEventConsts.EVENT_CLICK_EXTRA, evt, Advertising.AdType.INTERSTITIAL, webView);
                    }
                }
            }
        });

        final String EVENT_CLOSED = LocalEventConsts.EVENT_INTG_AD_CLOSED + decodeString(new int[]{}, 1).intern() + decodeString(new int[]{}, 18).intern();
        LocalEventManager.register(EVENT_CLOSED, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject evt, Object... params) {
                final CustomWebView webView = (CustomWebView) getParam(0, params);

                if (InterstitialAdBase.getReceivedBanner(webView) != null && InterstitialAdBase.getReceivedBanner(webView).getAdType() != AdType.MEDIATION) {
                    ReceivedBanner banner = tracker.getReceivedBanner(webView);

                    IntegrationUtils.copyJSONEntries(evt, tracker.getServerInfo(banner));
                    sendAdEvent(LocalEventConsts.EVENT_AD_CLOSED, evt, Advertising.AdType.INTERSTITIAL, webView);
                }
            }
        });
    }


    /**
     * Decrypts the ints two at a time. Each pair is split into four 16-bit chars, run backwards
     * through BlowfishCipher with a private copy of the key schedule, and stored in out, which
     * holds two chars per int. Six ints give three blocks and twelve chars. The array needs an
     * even count, and length may not exceed twice its size.
     */
    private static String decodeString(int[] keySchedule, int length) {
        nextState = (prevState + 29) % 128;
        if (nextState % 2 == 0) {
        }
        char[] cipherBinaryString = new char[4];
        char[] out = new char[keySchedule.length << 1];
        // The copy keeps the in-place subkey reversal away from the shared static field.
        int[] subKeys = SmaatoInterstitialTracker.keySchedule.clone();
        nextState = (prevState + 109) % 128;
        for (int i = 0; i < keySchedule.length; i += 2) {
            prevState = (nextState + 101) % 128;
            if (prevState % 2 != 0) {
            }
            cipherBinaryString[0] = (char) (keySchedule[i] >> 16);
            cipherBinaryString[1] = (char) keySchedule[i];
            cipherBinaryString[2] = (char) (keySchedule[i + 1] >> 16);
            cipherBinaryString[3] = (char) keySchedule[i + 1];
            BlowfishCipher.transformBlock(cipherBinaryString, subKeys, false);
            // The block at index i fills chars 2i to 2i+3, so the pair at i=2 fills out[4..7].
            out[i << 1] = cipherBinaryString[0];
            out[(i << 1) + 1] = cipherBinaryString[1];
            out[(i << 1) + 2] = cipherBinaryString[2];
            out[(i << 1) + 3] = cipherBinaryString[3];
        }
        return new String(out, 0, length);
    }

    /**
     * Collects the listener settings: the interstitial activity's class name, a second decoded
     * value and a true flag, each under a decoded key. A JSONException is logged, and the partly
     * filled object is still returned.
     */
    private static JSONObject buildInitParams() {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put(decodeString(new int[]{}, 14).intern(), InterstitialActivity.class.getName());
            parameters.put(decodeString(new int[]{}, 14).intern(), decodeString(new int[]{}, 18).intern());
            parameters.put(decodeString(new int[]{}, 16).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(new int[]{}, 33).intern(), decodeString(new int[]{}, 27).intern(), e);
        }
        nextState = (prevState + 19) % 128;
        if (nextState % 2 == 0) {
            ((SmaatoInterstitialTracker) null).superHashCode();
        }
        return parameters;
    }

    /**
     * For a non-mediation banner in an InterstitialBannerView, this merges rich-media fields into
     * evt, sends the display event, then sends an impression-extra event when server info exists,
     * and finally reports the ad view. The order matters because evt keeps gathering fields, so
     * each later send carries everything added before it.
     */
    final void onDisplayed(JSONObject evt, CustomWebView webView) {
        prevState = (nextState + 95) % 128;
        boolean isValidBanner = false;
        if (prevState % 2 != 0 ?
                InterstitialAdBase.getReceivedBanner(webView) != null :
                InterstitialAdBase.getReceivedBanner(webView) != null) {
            prevState = (nextState + 17) % 128;
            isValidBanner = InterstitialAdBase.getReceivedBanner(webView).getAdType() != AdType.MEDIATION;
        }

        if (isValidBanner && InterstitialAdBase.getBannerView(webView) instanceof InterstitialBannerView) {
            ReceivedBanner banner = getReceivedBanner(webView);
            if (banner != null) {
                IntegrationUtils.copyJSONEntries(evt, parseRichMedia(banner.getRichMediaData(),
                        decodeString(new int[]{}, 5).intern()));
            }

            sendAdEvent(LocalEventConsts.EVENT_AD_DISPLAYED, evt, Advertising.AdType.INTERSTITIAL, webView);

            // integration server info
            JSONObject serverInfoJSON = getServerInfo(banner);
            if (serverInfoJSON != null) {
                IntegrationUtils.copyJSONEntries(evt, serverInfoJSON);
                sendAdEvent(LocalEventConsts.EVENT_IMP_EXTRA, evt, Advertising.AdType.INTERSTITIAL, webView);
            }

            reportAdView(evt, webView, getBannerView(webView));
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
