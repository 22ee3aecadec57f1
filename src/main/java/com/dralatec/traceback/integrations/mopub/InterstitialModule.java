/*
 * Tracks MoPub rewarded MRAID activities and rewarded VAST video player activities for the parent
 * ad integration. The constructor first calls prepare, which installs activity listeners for both
 * activity classes. It then registers handlers for displayed, clicked and closed local events.
 * startAd decides which completion receiver, if any, to register. Each receiver calls
 * trackVideoComplete when its in-process broadcast arrives, and trackClose unregisters any
 * receiver still held.
 */
package com.dralatec.traceback.integrations.mopub;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.RewardedMraidActivity;
import com.mopub.mobileads.VastVideoConfig;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.WebViewClientWrapper;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Integration of MoPub rewarded video and rewarded MRAID activities
 */
final class InterstitialModule extends MopubAdIntegration {

    /**
     * Read only through clones in decode.
     */
    private static int[] cipherKey = {};

    /**
     * Set by registerRewardedReceiver and cleared by trackClose; while null, trackClose skips it.
     */
    private BroadcastReceiver rewardedReceiver;
    /**
     * Set by startAd only for rewarded VAST video and cleared by trackClose.
     */
    private BroadcastReceiver videoReceiver;

    // Decodes an encrypted string, two chars per int
    private static String decode(int[] data, int length) {
        // Each int packs two chars: bits 16 and up give the first char, the low 16 bits give the
        // second. Two ints make one four-char block, so data must have an even length, because
        // each pass reads index + 1.
        char[] block = new char[4];
        char[] result = new char[data.length << 1];
        // Each call works on its own copy, so nothing processBlock does to its key argument
        // reaches cipherKey.
        int[] key = cipherKey.clone();
        for (int index = 0; index < data.length; index += 2) {
            block[0] = (char) (data[index] >> 16);
            block[1] = (char) data[index];
            block[2] = (char) (data[index + 1] >> 16);
            block[3] = (char) data[index + 1];
            // The result is read back from block, so the call changes the block in place.
            BlowfishCipher.processBlock(block, key, false);
            // Output starts at twice the input index, so for index 2 it fills result[4] to
            // result[7].
            result[index << 1] = block[0];
            result[(index << 1) + 1] = block[1];
            result[(index << 1) + 2] = block[2];
            result[(index << 1) + 3] = block[3];
        }
        // Drops trailing padding; 4 ints give 8 chars, and a length of 7 keeps the first 7.
        return new String(result, 0, length);
    }

    /**
     * Returns true only after setup and registration succeed for a RewardedMraidActivity. If the
     * MoPub class is absent at runtime, the NoClassDefFoundError leads to false, and startAd falls
     * back to the video path.
     */
    private boolean registerRewardedReceiver(final Activity activity, final Runnable onComplete) {
        if (activity instanceof RewardedMraidActivity) {
            try {
                setupMraid((RewardedMraidActivity) activity, onComplete);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(decode(new int[]{}, 42).intern());
                rewardedReceiver = new RewardedCompletionReceiver(this);
                // LocalBroadcastManager delivers only broadcasts sent within this app process.
                LocalBroadcastManager.getInstance(activity).registerReceiver(rewardedReceiver, intentFilter);
                return true;
            } catch (NoClassDefFoundError ignored) {
            }
        }
        return false;
    }

    @Override
    void startAd(final Activity activity, final Runnable onComplete) {
        // The rewarded MRAID path is tried first, and the video path runs only when it returns
        // false.
        boolean handled = registerRewardedReceiver(activity, onComplete);

        if (!handled) {
            if (activity instanceof MraidVideoPlayerActivity) {
                final VastVideoConfig vastVideoConfig = getVastVideoConfig(activity);
                // A missing config counts as not rewarded.
                boolean isRewardedVideo = vastVideoConfig != null && vastVideoConfig.isRewardedVideo();
                if (isRewardedVideo) {
                    setupVideo((MraidVideoPlayerActivity) activity, vastVideoConfig, onComplete);
                    registerClickReceiver(activity);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(decode(new int[]{}, 39).intern());
                    videoReceiver = new VideoCompletionReceiver(this);
                    LocalBroadcastManager.getInstance(activity).registerReceiver(videoReceiver, intentFilter);
                }
            } else {
                // Activities of neither kind need no tracking, so completion is signalled at once.
                onComplete.run();
            }
        }
    }

    // True only for MRAID video players that are not showing a rewarded video
    @Override
    boolean isActivityFinishing(Activity activity) {
        // Only MRAID video players can count as finishing, and only when their video is not
        // rewarded.
        if (!(activity instanceof MraidVideoPlayerActivity)) {
            return false;
        }
        final VastVideoConfig vastVideoConfig = getVastVideoConfig(activity);
        boolean isRewardedVideo = vastVideoConfig != null && vastVideoConfig.isRewardedVideo();
        return !isRewardedVideo;
    }

    InterstitialModule(MoPubListener listener) {
        super(listener);

        // Activity listeners are installed before the event handlers below are registered.
        prepare();

        // All three event names end in the same two decoded suffixes, so they differ only by the
        // leading constant.
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decode(new int[]{}, 1).intern()
                + decode(new int[]{}, 18).intern(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject event, final Object... args) throws UnsupportedEncodingException {
                // Display and close read the activity from argument 1, while click reads the web
                // view from 0 and its client wrapper from 1.
                trackDisplay(event, (Activity) getParam(1, args));
            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decode(new int[]{}, 1).intern()
                + decode(new int[]{}, 18).intern(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject event, final Object... args) {
                handleClick(event, (WebView) getParam(0, args),
                        (WebViewClientWrapper) getParam(1, args));
            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED + decode(new int[]{}, 1).intern()
                + decode(new int[]{}, 18).intern(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject event, final Object... args) {
                trackClose(event, (Activity) getParam(1, args));
            }
        });
    }

    @Override
    void prepare() {
        // RewardedMraidActivity is optional; any failure setting it up is ignored
        try {
            // The try keeps a failure for the optional class from stopping the video player
            // listener, which is set up after it.
            IntegrationUtils.setupActivityListener(buildFlaggedEvent(RewardedMraidActivity.class.getName(),
                    decode(new int[]{}, 18).intern()));
        } catch (Throwable e) {
        }

        IntegrationUtils.setupActivityListener(buildEvent(MraidVideoPlayerActivity.class.getName(),
                decode(new int[]{}, 18).intern()));
    }

    @Override
    void trackClose(final JSONObject event, final Activity activity) {
        // Parent close tracking runs before the receivers are dropped; nulling them lets a later
        // startAd register fresh ones.
        super.trackClose(event, activity);

        if (videoReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(videoReceiver);
            videoReceiver = null;
        }

        if (rewardedReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(rewardedReceiver);
            rewardedReceiver = null;
        }
    }

    @Override
    Advertising.AdType getAdType() {
        // Both the MRAID and the video paths report the rewarded video type.
        return Advertising.AdType.REWARDED_VIDEO;
    }

}
