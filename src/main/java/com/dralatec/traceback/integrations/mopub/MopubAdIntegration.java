/*
 * Follows a MoPub full-screen ad through display, impression, click, video completion and close,
 * and posts each step as a local event built from ad data taken out of MoPub objects. setupMraid
 * reaches the AdResponse by reflection and hands it to MopubResultListener. setupVideo reads the
 * VAST config and its tracker URLs and may call into the JS bridge through MopubAdCallback; both
 * methods run their callback once the data is gathered. The fields adUnitId, clickData, videoData
 * and trackerData are shared by all these methods and are cleared by trackDisplay and trackClose.
 * Clicks arrive through a local broadcast or through handleClick.
 */
package com.dralatec.traceback.integrations.mopub;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mopub.common.AdReport;
import com.mopub.mobileads.BaseHtmlWebView;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.VastTracker;
import com.mopub.mobileads.VastVideoConfig;
import com.mopub.mraid.MraidBridge;
import com.mopub.mraid.MraidController;
import com.mopub.mraid.TBMraidBridge;
import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.WebViewClientWrapper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for MoPub full-screen ad integrations.
 */
abstract class MopubAdIntegration extends BaseMopubIntegration {

    /**
     * The caller's shift is added first and this is subtracted after, so the net change to each
     * char is shift minus 145; for example, a shift of 241 adds 96.
     */
    private static final int RECEIVER_DECODE_SHIFT = 145;
    private static char[] encodedChars;
    private static long decodeKey;
    static int sSeed;
    static int sIndex;

    /**
     * Filled from the AdResponse, from a tracker URL query parameter, or from the JS result, and
     * cleared in trackClose.
     */
    String adUnitId;
    /**
     * Fields cached from impressions or trackers, which later click, close and completion events
     * pick up.
     */
    JSONObject clickData;
    /**
     * The data of the last display event, used as the base for broadcast clicks and for video
     * completion.
     */
    private JSONObject adData;
    JSONObject videoData;
    JSONObject trackerData;
    JSONObject responseData;
    private String clickUrl;
    private BroadcastReceiver clickReceiver;
    private Context context;

    /**
     * impressed and displayed together make sure the extra impression is posted once per display,
     * by whichever of trackDisplay or handleImpression finds both conditions met first.
     */
    private boolean impressed;
    private boolean displayed;

    static {
        try {
            char[] chars = new char[684];
            ByteBuffer.wrap(""
                    .getBytes("")).asCharBuffer().get(chars, 0, 684);
            encodedChars = chars;
            decodeKey = -3347338260853404337L;
        } catch (UnsupportedEncodingException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    MopubAdIntegration(MoPubListener moPubListener) {
        super(moPubListener);
    }

    // decodes a string from the encoded character table
    static String decodeString(char key, int offset, int length) {
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++) {
            // Same scheme as MopubAdCallback: the table char is XORed with index times decodeKey
            // and with key, and the result is cut to 16 bits.
            decoded[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
        }
        return new String(decoded);
    }

    // decodes an inline string by shifting its characters, then rotating and optionally reversing them
    private static String decodeReceiverString(int rotation, boolean reverse, String encoded, int length, int shift) {
        char[] source = encoded.toCharArray();
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++) {
            decoded[index] = (char) (source[index] + shift);
            decoded[index] -= RECEIVER_DECODE_SHIFT;
        }
        // This is a left rotation by rotation chars: with length 5 and rotation 2, "abcde" becomes
        // "cdeab".
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
        }
        // Reversal happens after rotation, so "cdeab" would become "baedc".
        if (reverse) {
            char[] reversed = new char[length];
            for (int index = 0; index < length; index++) {
                reversed[index] = decoded[length - index - 1];
            }
            decoded = reversed;
        }
        return new String(decoded);
    }

    final void registerClickReceiver(Context context) {
        this.context = context;

        // register receiver for click events
        IntentFilter filter = new IntentFilter();
        filter.addAction(decodeString('\0', 50, 35).intern());
        // Each broadcast starts from adData, adds the clickUrl saved by setupVideo and posts
        // through trackClick; with org.json, putting a null clickUrl removes that key.
        clickReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // add click url to existing event data, then send the message
                JSONObject data = IntegrationUtils.copyJSONObject(adData);
                try {
                    data.put(LocalEventConsts.EVENT_KEY_CLICK_URL, clickUrl);
                } catch (JSONException e) {
                    LogUtils.LogError(decodeReceiverString(24, true,
                            "",
                            36, 241).intern(),
                            decodeReceiverString(22, false,
                            "",
                            25, 238).intern() + e.getLocalizedMessage());
                }
                trackClick(data);
            }
        };
        // The context kept here is the one trackClose uses to unregister, so it must stay set
        // until close.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(clickReceiver, filter);
    }

    /**
     * The chain goes from the activity to its first MraidController field, then to that
     * controller's first AdReport field, then to that report's first AdResponse field. The
     * listener then fills the shared fields and runs callback.
     */
    final void setupMraid(MraidActivity activity, Runnable callback) {
        try {
            // get mraid bridge from activity
            Field mraidControllerField = IntegrationUtils.getFirstFieldOfType(activity.getClass(),
                    MraidController.class, false);
            mraidControllerField.setAccessible(true);
            MraidController mraidController = (MraidController) mraidControllerField.get(activity);

            Field adReportField = IntegrationUtils.getFirstFieldOfType(MraidController.class,
                    AdReport.class);
            adReportField.setAccessible(true);
            AdReport adReport = (AdReport) adReportField.get(mraidController);

            Field adResponseField = IntegrationUtils.getFirstFieldOfType(adReport, AdResponse.class);
            adResponseField.setAccessible(true);
            AdResponse response = (AdResponse) adResponseField.get(adReport);
            dispatchAdResponse(response, new MopubResultListener(this, response, callback));
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decodeString('\0', 191, 36).intern(),
                    decodeString('\ub1c5', 307, 43).intern() + e.getLocalizedMessage(),
                    decodeString('\u7b73', 267, 5).intern(), e);
            // On success the listener runs callback, so it is run here only when a step of the
            // chain threw.
            callback.run();
            return;
        }
    }

    // reads the VAST video config from the activity's extras, trying a second key if the first is missing
    static VastVideoConfig getVastVideoConfig(Activity activity) {
        // The second key is tried only when the first one gives null, and any value that is not a
        // VastVideoConfig gives null, which setupVideo accepts.
        Serializable serializable = activity.getIntent().getExtras().getSerializable(decodeString('\0', 594, 17).intern());
        if (serializable == null) {
            serializable = activity.getIntent().getExtras().getSerializable(decodeString('\u890d', 611, 24).intern());
        }
        if (serializable instanceof VastVideoConfig) {
            return (VastVideoConfig) serializable;
        }
        return null;
    }

    /**
     * There are three ways out of this method. Without a config, one intent extra is recorded and
     * callback runs at the end. When the trackers already filled the checked key, callback runs
     * right away. Otherwise the tracker URLs and the click-through URL go to a JS function, and
     * MopubAdCallback runs callback later.
     */
    final void setupVideo(MraidVideoPlayerActivity activity, VastVideoConfig config, Runnable callback) {
        try {
            // add video data
            videoData = new JSONObject();
            String url = activity.getIntent().getExtras().getString(decodeString('\u55b5', 358, 21).intern());
            videoData.put(decodeString('\uda65', 350, 8).intern(), url);

            if (config != null) {
                // it's ok for the vast config to be null.

                // collect ad data
                trackerData = new JSONObject();
                JSONArray eventUrls = new JSONArray();
                List<VastTracker> trackers = config.getImpressionTrackers();
                // A tracker whose String field cannot be read is reported and skipped, along with
                // trackers whose URL is null.
                for (VastTracker tracker : trackers) {
                    String trackerUrl = null;
                    try {
                        Field trackerField = IntegrationUtils.getFirstFieldOfType(VastTracker.class, String.class);
                        trackerUrl = (String) trackerField.get(tracker);
                    } catch (Exception e) {
                        IntegrationUtils.sendErrorForIntegration(decodeString('\0', 191, 36).intern(),
                                decodeString('\u0830', 379, 36).intern() + e.getLocalizedMessage(),
                                decodeString('\u7b73', 267, 5).intern(), e);
                    }
                    if (trackerUrl == null) {
                        continue;
                    }
                    // Query parameters are read only while the ad unit id is still unknown.
                    // Because putting a null value removes the key, the key at offset 0 ends up
                    // showing only the last tracker parsed before an id was found.
                    if (adUnitId == null) {
                        Uri trackUri = Uri.parse(trackerUrl);
                        String trackerAdUnitId = trackUri.getQueryParameter(decodeString('\0', 415, 9).intern());
                        if (trackerAdUnitId != null) {
                            adUnitId = trackerAdUnitId;
                        }
                        videoData.put(decodeString('\u5ac1', 0, 9).intern(),
                                trackUri.getQueryParameter(decodeString('\0', 424, 12).intern()));
                    }

                    eventUrls.put(trackerUrl);
                    // Only the first tracker with either prefix seeds clickData, because clickData
                    // is no longer null after that.
                    if (trackerUrl.startsWith(decodeString('\0', 436, 20).intern())
                            || trackerUrl.startsWith(decodeString('\u8a4d', 456, 21).intern())) {
                        String clickTrackerUrl = config.getClickThroughUrl();
                        if (clickData == null) {
                            clickData = createDomainAdvertiserData(trackerUrl, clickTrackerUrl);
                        }
                    }
                }

                // add config data to JSON
                videoData.put(decodeString('\0', 477, 15).intern(), config.getDspCreativeId());
                videoData.put(decodeString('\0', 492, 10).intern(), config.getNetworkMediaFileUrl());
                trackerData.put(decodeString('\u3a7b', 502, 9).intern(), eventUrls);
                clickUrl = config.getClickThroughUrl();

                // no bridge call when the trackers already supplied this field
                if (videoData.has(decodeString('\u5ac1', 0, 9).intern())) {
                    callback.run();
                    return;
                }

                String clickThroughUrl = config.getClickThroughUrl();
                // A non-empty click-through URL replaces any clickData built from the trackers
                // with an object that holds only the destination URL.
                if (!TextUtils.isEmpty(clickThroughUrl)) {
                    JSONObject event = new JSONObject();
                    try {
                        event.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, clickThroughUrl);
                    } catch (JSONException ignored) {
                    }
                    clickData = event;
                }

                // The JS function receives the impression tracker URLs first, with the
                // click-through URL last.
                eventUrls.put(config.getClickThroughUrl());

                String configStr = eventUrls.toString();
                MopubAdCallback cb = new MopubAdCallback(this, callback);
                // MopubAdCallback runs callback when the JS result or error arrives, so this
                // return must skip the callback.run below.
                getBridge().getJsContext().callFunction(cb, decodeString('\uc30e', 574, 20).intern(), configStr);
                return;
            } else {
                videoData.put(decodeString('\0', 492, 10).intern(), activity.getIntent().getExtras().getString
                        (decodeString('\u1879', 511, 9).intern()));
            }
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decodeString('\0', 191, 36).intern(),
                    decodeString('\0', 520, 54).intern() + e.getLocalizedMessage(),
                    decodeString('\u7b73', 267, 5).intern(), e);
        }
        // Reached on the path without a config and after any exception, but never after the bridge
        // call or the early return.
        callback.run();
    }

    /**
     * Per-ad state is cleared before startAd, so data from the previous ad cannot leak into this
     * display; trackerData is not cleared here.
     */
    final void trackDisplay(final JSONObject data, Activity activity) throws UnsupportedEncodingException {
        clickData = null;
        impressed = false;
        displayed = false;
        responseData = null;
        videoData = null;

        final MopubAdIntegration integration = this;
        startAd(activity, new SafeRunnable() {
            @Override
            public final void safeRun() {
                JSONObject dataToSend = data;
                if (integration.clickData != null) {
                    IntegrationUtils.copyJSONEntries(integration.clickData, dataToSend, true);
                }
                // This snapshot becomes adData, the base for later broadcast clicks and
                // video-completion events.
                integration.adData = IntegrationUtils.copyJSONObject(dataToSend, true);
                IntegrationUtils.copyJSONEntries(dataToSend, integration.trackerData);
                LocalEventManager.post(
                        LocalEventConsts.EVENT_AD_DISPLAYED,
                        fillEventData(dataToSend, integration.getAdType(), integration.adUnitId, integration.videoData)
                );

                // displayed is set before the impression check, so a later handleImpression can
                // still post the extra impression if clickData is not ready yet.
                MopubAdIntegration.this.displayed = true;

                // The extra impression is posted here only if setup or an earlier handleImpression
                // has already filled clickData; if not, handleImpression posts it.
                if (clickData != null) {
                    // report the extra impression only once
                    if (impressed == false) {
                        impressed = true;
                        // Copy of the JSONObject, so we don't alter the data for the other event.
                        JSONObject impressionData = IntegrationUtils.copyJSONObject(clickData);

                        LocalEventManager.post(
                                LocalEventConsts.EVENT_IMP_EXTRA,
                                fillEventData(impressionData, integration.getAdType(), integration.adUnitId, integration.videoData)
                        );
                    }
                }
            }
        });
    }

    abstract void startAd(Activity activity, Runnable callback) throws UnsupportedEncodingException;

    /**
     * The window runs from 10 chars before the first match of the marker to 1000 chars after it,
     * clamped to the body. For example, a marker at index 4 in a 50-char body gives the whole
     * range 0 to 50. The pattern must match the entire window, and group 1 is returned; otherwise
     * the result is null.
     */
    static String extractBodyUrl(String body) {
        String sourceKey = decodeString('\uc2fe', 635, 13).intern();
        if (body.contains(sourceKey)) {
            int nextIndex = body.indexOf(sourceKey);
            String subbody = body.substring(Math.max(0, nextIndex - 10), Math.min(body.length(), nextIndex + 1000));
            Pattern pattern = Pattern.compile(decodeString('\u27d4', 648, 36).intern());
            Matcher m = pattern.matcher(subbody);
            if (m.matches()) {
                return m.group(1);
            }
            return null;
        }
        return null;
    }

    /**
     * Only clicks that isClicked confirms are counted; optString gives an empty string for a
     * missing URL, and such clicks are still tracked.
     */
    final void handleClick(JSONObject data, WebView webView, WebViewClientWrapper wrappedWebViewClient) {
        if (isClicked(webView, wrappedWebViewClient)) {
            String clickUrl = data.optString(LocalEventConsts.EVENT_KEY_CLICK_URL);

            // clicks with one of these url prefixes are not tracked here
            if (TextUtils.isEmpty(clickUrl) ||
                    !(clickUrl.startsWith(decodeString('\0', 85, 13).intern()) ||
                    clickUrl.startsWith(decodeString('\u2642', 98, 22).intern()) ||
                    clickUrl.startsWith(decodeString('\uc73d', 120, 32).intern()) ||
                    clickUrl.startsWith(decodeString('\ue812', 152, 18).intern()) ||
                    clickUrl.startsWith(decodeString('\0', 170, 16).intern()))) {
                trackClick(data);
            }
        }
    }

    /**
     * A web view that is neither of the MRAID kind nor a BaseHtmlWebView counts as not clicked.
     * For the MRAID kind, the bridge is read from the first MraidBridge field of the wrapped
     * client. Any exception is reported and gives false.
     */
    private static boolean isClicked(WebView webView, WebViewClientWrapper wrappedWebViewClient) {
        try {
            // web views of this kind report clicks through their MRAID bridge
            if (!webView.getClass().getName().contains(decodeString('\0', 186, 5).intern())) {
                if (!(webView instanceof BaseHtmlWebView)) {
                    return false;
                } else {
                    return ((BaseHtmlWebView) webView).wasClicked();
                }
            } else {
                WebViewClient webViewClient = wrappedWebViewClient.getWrappedWebViewClient();
                Field bridgeField = IntegrationUtils.getFirstFieldOfType(webViewClient, MraidBridge.class);

                MraidBridge bridge = (MraidBridge) bridgeField.get(webViewClient);
                return TBMraidBridge.isClicked(bridge);
            }
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decodeString('\0', 191, 36).intern(),
                    decodeString('\u29e4', 227, 40).intern() + e.getLocalizedMessage(),
                    decodeString('\u7b73', 267, 5).intern(), e);
        }

        return false;
    }

    private void trackClick(JSONObject data) {
        if (clickData != null) {
            // copy the ad data if we have it (all but final-url)
            IntegrationUtils.copyJSONEntries(data, clickData);
        }
        // adUnitId and videoData may still be null here if setup did not fill them.
        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, fillEventData(data, getAdType(), adUnitId, videoData));
    }

    abstract boolean isActivityFinishing(Activity activity);

    void trackClose(JSONObject data, Activity activity) {
        // When the subclass reports true, nothing is posted and no state is cleared.
        if (isActivityFinishing(activity)) {
            return;
        }

        if (clickData != null) {
            // copy the ad data if we have it (all but final-url)
            IntegrationUtils.copyJSONEntries(data, clickData);
        }

        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED, fillEventData(data, getAdType(), adUnitId, videoData));

        // clickData and videoData survive close and are reset by the next trackDisplay. The
        // receiver is unregistered at most once because clickReceiver is set to null afterward.
        adUnitId = null;
        clickUrl = null;
        adData = null;
        if (clickReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(clickReceiver);
            context = null;
            clickReceiver = null;
        }
    }

    abstract Advertising.AdType getAdType();

    final boolean handleImpression(JSONObject impressionData) {
        // Impressions that have none of these five keys are left for others to handle, and false
        // is returned.
        if (!impressionData.has(LocalEventConsts.EVENT_KEY_SOURCE_URL)) {
            if (!impressionData.has(LocalEventConsts.EVENT_KEY_FINAL_URL)) {
                if (!impressionData.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL)) {
                    if (!impressionData.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)) {
                        if (!impressionData.has(LocalEventConsts.EVENT_KEY_EMPTY)) {
                            return false;
                        }
                    }
                }
            }
        }

        // we use this to cache certain fields from Mopub impressions so we can later attach them to other events.
        clickData = IntegrationUtils.copyJSONObject(impressionData, true);

        // true is returned even when nothing is posted, for example when the ad has not been
        // displayed yet.
        if (impressed == false) {
            if (displayed) {
                impressed = true;
                LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA,
                        fillEventData(impressionData, getAdType(), adUnitId, videoData));
            }
        }

        return true;
    }

    final void trackVideoComplete() {
        try {
            // Errors here are reported rather than thrown, so the caller never sees a failure from
            // this method.
            JSONObject data = IntegrationUtils.copyJSONObject(adData);
            if (!(clickData == null)) {
                IntegrationUtils.copyJSONEntries(data, clickData);
            }
            LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_COMPLETED,
                    fillEventData(data, getAdType(), adUnitId, videoData));
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decodeString('\0', 191, 36).intern(),
                    decodeString('\0', 272, 35).intern(), decodeString('\u7b73', 267, 5).intern(), e);
        }
    }
}
