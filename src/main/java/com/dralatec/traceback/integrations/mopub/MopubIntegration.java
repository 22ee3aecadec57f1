/*
 * Hooks MoPub's full-screen ad activities so that each interstitial is tracked as it is shown,
 * clicked and closed. The constructor first calls prepare to install activity listeners for three
 * MoPub activity classes. It then registers five local-event handlers, each keyed by an event
 * constant plus two shared suffixes, that pull a WebView or Activity out of the event's parameters
 * and forward it to the parent class's tracking methods. startAd picks a setup path by the
 * concrete activity type and runs the caller's runnable itself whenever it cannot hook the
 * activity.
 */
package com.dralatec.traceback.integrations.mopub;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mopub.common.AdReport;
import com.mopub.mobileads.MoPubActivity;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.VastVideoConfig;
import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.WebViewClientWrapper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 *
 * MoPub interstitial integration that hooks MoPub's ad activities and ad events.
 *
 */
final class MopubIntegration extends MopubAdIntegration {

    // Decodes an obfuscated string through the lookup table, read back to front.
    private static String decodeString(final String str)
            throws UnsupportedEncodingException {
        int i = 0;
        final byte[] bytes = str.getBytes("");
        final char[] table = MopubIntegration.decodeTable;
        final int offset = MopubIntegration.decodeOffset;
        
        String s;
        
        // With forwardDecodeEnabled at its initial true, each output char comes from the input
        // bytes read back to front. For a three-byte input, chars[0] reads bytes[2] and chars[2]
        // reads bytes[0]. The byte is raised by 127 to index decodeTable, and decodeOffset is
        // subtracted from the table entry.
        if (MopubIntegration.forwardDecodeEnabled) {
            final int counter = MopubIntegration.sequenceCounter + 105;
            MopubIntegration.sequenceValue = counter % 128;
            if (counter % 2 == 0) {}
            final int length = bytes.length;
            final char[] chars = new char[length];
            
            while (i < length) {
                chars[i] = (char) (table[bytes[length - 1 - i] + 127] - offset);
                i ++;
            }
            
            s = new String(chars);
        } else {
            if (!MopubIntegration.fallbackDecodeEnabled) {
                final int length = ((Object[])null).length;
                final char[] chars = new char[length];
                
                while (i < length) {
                    chars[i] = (char) (table[((int[])null)[length - 1 - i] - 127] - offset);
                    i ++;
                }
                
                return new String(chars);
            }
            final int length = ((Object[])null).length;
            final char[] chars = new char[length];
            
            while (i < length) {
                final int counter = MopubIntegration.sequenceCounter + 51;
                MopubIntegration.sequenceValue = counter % 128;
                if (counter % 2 == 0) {}
                chars[i] = (char) (table[((char[])null)[length - 1 - i] - 127] - offset);
                i ++;
            }
            
            s = new String(chars);
        }
        
        return s;
    }

    MopubIntegration(final MoPubListener listener) throws UnsupportedEncodingException {
        super(listener);
        
        // Both suffixes are computed once here and appended to every event key below, so all five
        // registrations share the same key ending.
        final String sz = decodeString("").intern();
        final String sz2 = decodeString("").intern();
        
        // prepare runs before any handler is registered, so the activity listeners are in place
        // first.
        prepare();

        final StringBuilder str = new StringBuilder();
        final MopubIntegration mopubIntegration = this;
        
        // Display handler: parameter 1 is cast to Activity and passed to trackDisplay.
        LocalEventManager.register(str.append(LocalEventConsts.EVENT_INTG_AD_DISPLAYED)
                .append(sz).append(sz2).toString(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject object, final Object... objArray)
                    throws UnsupportedEncodingException {
                mopubIntegration.trackDisplay(object, (Activity)getParam(1, objArray));
            }
        });
        
        LocalEventManager.register(new StringBuilder()
                .append(LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA).append(sz)
                .append(sz2).toString(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject object, final Object... objArray)  {
                // Extra display handler: parameter 0 is the ad's WebView.
                final MopubAdIntegration mopubAdIntegration = mopubIntegration;
                final WebView webView = (WebView)getParam(0, objArray);
                
                final int counter = MopubAdIntegration.sSeed + 95;
                MopubAdIntegration.sIndex = counter % 128;
                
                // When handleImpression returns false and responseData holds a non-empty string
                // under the decoded key, the WebView loads a URL built from a decoded prefix, that
                // string and a decoded suffix. When it returns true, or the string is missing or
                // empty, nothing is loaded.
                if (!mopubAdIntegration.handleImpression(object)) {
                    final int counter2 = MopubAdIntegration.sSeed + 51;
                    MopubAdIntegration.sIndex = counter2 % 128;
                    
                    if ( mopubAdIntegration.responseData != null ) {
                        final String url = mopubAdIntegration.responseData.optString(
                                MopubAdIntegration.decodeString('\u5ac1', 0, 9).intern());
                        
                        if (!TextUtils.isEmpty(url)) {
                            webView.loadUrl(new StringBuilder()
                                    .append(MopubAdIntegration.decodeString('\0', 9, 38).intern())
                                    .append(url)
                                    .append(MopubAdIntegration.decodeString('\uc637', 47, 3).intern()).toString());
                        }
                    }
                }
                
                final int counter3 = MopubAdIntegration.sIndex + 87;
                MopubAdIntegration.sSeed = counter3 % 128;
            }
        });
        
        LocalEventManager.register(new StringBuilder()
                .append(LocalEventConsts.EVENT_INTG_AD_CLICKED).append(sz)
                .append(sz2).toString(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject object, final Object... objArray)  {
                // Click handler: parameter 0 is the WebView and parameter 1 its
                // WebViewClientWrapper, both passed to handleClick.
                mopubIntegration.handleClick(object, (WebView)getParam(0, objArray), (WebViewClientWrapper)getParam(1, objArray));
            }
        });
        
        LocalEventManager.register(new StringBuilder()
                .append(LocalEventConsts.EVENT_INTG_AD_CLOSED).append(sz)
                .append(sz2).toString(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject object, final Object... objArray)  {
                // Close handler: like the display handler, it takes the Activity from parameter 1.
                mopubIntegration.trackClose(object, (Activity)getParam(1, objArray));
            }
        });
        
        LocalEventManager.register(new StringBuilder()
                .append(LocalEventConsts.EVENT_CUSTOM).append(sz)
                .append(sz2).toString(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject object, final Object... objArray)  {
                // Custom events only record an impression; the boolean result is ignored here.
                mopubIntegration.handleImpression(object);
            }
        });
    }

    @Override
    final void startAd(final Activity activity, final Runnable runnable)
            throws UnsupportedEncodingException {
        // Dispatch is by activity type, checked in order: MoPubActivity, then MraidActivity, then
        // MraidVideoPlayerActivity, else none.
        int skip = 0;
        if (activity instanceof MoPubActivity) {
            final MoPubActivity moPubActivity = (MoPubActivity)activity;
            
            try {
                // The AdReport is read by reflection from the activity's superclass, using the
                // first field matched by the AdReport class-name prefix. The AdResponse is then
                // taken from the report's first field of that type.
                final Field firstFieldWithPrefix = IntegrationUtils.getFirstFieldWithPrefix(moPubActivity
                        .getClass().getSuperclass(), AdReport.class.getName());
                firstFieldWithPrefix.setAccessible(true);
                final AdReport adReport = (AdReport)firstFieldWithPrefix.get(moPubActivity);
                
                final Field field = IntegrationUtils.getFirstFieldOfType(adReport, AdResponse.class);
                field.setAccessible(true);
                final AdResponse adResponse = (AdResponse)field.get(adReport);
                
                // The listener receives this integration, the response and the runnable together.
                dispatchAdResponse(adResponse, new MopubResultListener(this, adResponse, runnable));
            } catch (final Exception ex) {
                IntegrationUtils.sendErrorForIntegration(decodeString("").intern(),
                        new StringBuilder().append(decodeString("").intern()).append(ex.getLocalizedMessage())
                        .toString(), decodeString("").intern(), ex);
                runnable.run();
            }
        }
        else if (activity instanceof MraidActivity) {
            final int counter = MopubIntegration.sequenceValue + 27;
            MopubIntegration.sequenceCounter = counter % 128;
            // MRAID activities get their own setup, which is also handed the runnable.
            setupMraid((MraidActivity)activity, runnable);
        }
        else if (activity instanceof MraidVideoPlayerActivity) {
            // The counter updates in both branches have no other effect; vastConfig can be null
            // here.
            final VastVideoConfig vastConfig = getVastVideoConfig(activity);
            if (vastConfig != null && vastConfig.isRewardedVideo()) {
                final int counter = MopubIntegration.sequenceValue + 107;
                MopubIntegration.sequenceCounter = counter % 128;
            }
            else {
                final int counter = MopubIntegration.sequenceValue + 51;
                MopubIntegration.sequenceCounter = counter % 128;
            }
            // skip stays 0 in this method, so the video is always set up and a click receiver
            // registered, even when vastConfig is null.
            if (skip == 0) {
                setupVideo((MraidVideoPlayerActivity)activity, vastConfig, runnable);
                registerClickReceiver(activity);
            }
        }
        else {
            // Any other activity type is not hooked, and the runnable runs at once.
            runnable.run();
        }
    }

    @Override
    final boolean isActivityFinishing(final Activity activity) {
        if (activity instanceof MraidVideoPlayerActivity) {
            final int counter = MopubIntegration.sequenceValue + 39;
            MopubIntegration.sequenceCounter = counter % 128;
            final VastVideoConfig vastConfig = getVastVideoConfig(activity);
            boolean rewarded = false;
            if (vastConfig != null && vastConfig.isRewardedVideo()) {
                final int counter2 = MopubIntegration.sequenceValue + 111;
                MopubIntegration.sequenceCounter = counter2 % 128;
                rewarded = true;
            }
            if (rewarded) {
                final int counter3 = MopubIntegration.sequenceCounter + 123;
                MopubIntegration.sequenceValue = counter3 % 128;
                return true;
            }
        }
        return false;
    }
    
    @Override
    final void prepare() throws UnsupportedEncodingException {
        final int counter = MopubIntegration.sequenceCounter + 123;
        MopubIntegration.sequenceValue = counter % 128;
        IntegrationUtils.setupActivityListener(this.buildEvent(MoPubActivity.class.getName(), decodeString("").intern()));
        IntegrationUtils.setupActivityListener(this.buildFlaggedEvent(MraidActivity.class.getName(), decodeString("").intern()));
        IntegrationUtils.setupActivityListener(this.buildEvent(MraidVideoPlayerActivity.class.getName(), decodeString("").intern()));
        final int counter2 = MopubIntegration.sequenceValue + 29;
        MopubIntegration.sequenceCounter = counter2 % 128;
    }
    
    @Override
    final Advertising.AdType getAdType() {
        final int counter = MopubIntegration.sequenceValue + 117;
        MopubIntegration.sequenceCounter = counter % 128;
        return Advertising.AdType.INTERSTITIAL;
    }
    
    /**
     * sequenceCounter and sequenceValue are each reassigned as a sum modulo 128 throughout this
     * class, so the stored values stay within 0 to 127 while the sums stay non-negative.
     */
    private static int sequenceCounter = 0;
    
    private static int sequenceValue = 1;
    
    /**
     * Selects the byte-array path in decodeString; when false, fallbackDecodeEnabled chooses
     * between the two other paths.
     */
    private static boolean forwardDecodeEnabled = true;
    
    private static boolean fallbackDecodeEnabled = true;
    
    private static char[] decodeTable = {};
    
    /**
     * Subtracted from every table entry that decodeString looks up.
     */
    private static int decodeOffset = 223;
}
