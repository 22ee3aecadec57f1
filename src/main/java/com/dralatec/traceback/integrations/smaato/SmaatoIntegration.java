package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.interstitial.InterstitialAdListener;
import com.smaato.soma.video.RewardedVideoListener;
import com.smaato.soma.video.VASTAdActivity;
import com.smaato.soma.video.VASTAdListener;
import com.smaato.soma.video.VASTView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

final class SmaatoIntegration extends InterstitialAdBase {
    // Counters that drive the branch switches; toggleState stays even and toggleIndex odd.
    static int toggleState = 0;
    static int toggleIndex = 1;
    private static char[] encodedChars = {};
    private static long seedKey = -1416314735174308581L;
    Advertising.AdType adType;

    class ForwardingRewardedListener implements RewardedVideoListener {
        JSONObject eventData;
        private RewardedVideoListener delegate;
        WeakReference<VASTView> viewRef;

        public ForwardingRewardedListener(RewardedVideoListener del, JSONObject eventData, VASTView vastView) {
            delegate = del;
            this.eventData = IntegrationUtils.copyJSONObject(eventData, true);
            viewRef = new WeakReference<>(vastView);
        }

        @Override
        public void onWillShow() {
            if (delegate != null) {
                delegate.onWillShow();
            }
        }

        @Override
        public void onWillOpenLandingPage() {
            if (delegate != null) {
                delegate.onWillOpenLandingPage();
            }
        }

        @Override
        public void onWillClose() {
            if (delegate != null) {
                delegate.onWillClose();
            }
        }

        @Override
        public void onFailedToLoadAd() {
            if (delegate != null) {
                delegate.onFailedToLoadAd();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            if (delegate != null) {
                delegate.onRewardedVideoStarted();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            if (delegate != null) {
                delegate.onRewardedVideoCompleted();
            }
        }

        @Override
        public void onReadyToShow() {
            if (delegate != null) {
                delegate.onReadyToShow();
            }
        }

        @Override
        public void onSecondQuartileCompleted() {
            if (delegate != null) {
                delegate.onSecondQuartileCompleted();
            }
        }

        @Override
        public void onThirdQuartileCompleted() {
            if (delegate != null) {
                delegate.onThirdQuartileCompleted();
            }
        }

        @Override
        public void onFirstQuartileCompleted() {
            if (delegate != null) {
                delegate.onFirstQuartileCompleted();
            }
        }
    }

    class ForwardingVastListener implements VASTAdListener {
        JSONObject eventData;
        private VASTAdListener delegate;
        WeakReference<VASTView> viewRef;

        public ForwardingVastListener(VASTAdListener del, JSONObject eventData, VASTView vastView) {
            delegate = del;
            this.eventData = IntegrationUtils.copyJSONObject(eventData, true);
            viewRef = new WeakReference<>(vastView);
        }

        @Override
        public void onWillShow() {
            if (delegate != null) {
                delegate.onWillShow();
            }
        }

        @Override
        public void onWillOpenLandingPage() {
            if (delegate != null) {
                delegate.onWillOpenLandingPage();
            }
        }

        @Override
        public void onWillClose() {
            if (delegate != null) {
                delegate.onWillClose();
            }
        }

        @Override
        public void onFailedToLoadAd() {
            if (delegate != null) {
                delegate.onFailedToLoadAd();
            }
        }

        @Override
        public void onReadyToShow() {
            if (delegate != null) {
                delegate.onReadyToShow();
            }
        }
    }

    SmaatoIntegration() {
        IntegrationUtils.setupActivityListener(buildAdInfo());
        final SmaatoIntegration owner = this;
        LocalEventManager.register(new StringBuilder().append(LocalEventConsts.EVENT_INTG_AD_DISPLAYED)
                .append(decodeString(0, 1, '\u4343').intern())
                .append(decodeString(1, 11, '\u9976').intern())
                .toString(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject jsonObject, Object... objs) {
                onAdDisplayed(jsonObject, (VASTAdActivity) getParam(1, objs));
            }
        });
        LocalEventManager.register(new StringBuilder().append(LocalEventConsts.EVENT_INTG_AD_CLICKED)
                .append(decodeString(0, 1, '\u4343').intern())
                .append(decodeString(1, 11, '\u9976').intern())
                .toString(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject jsonObject, Object... objs) {
                SmaatoIntegration.onAdClicked(jsonObject, (VASTAdActivity) getParam(2, objs));
            }
        });
        LocalEventManager.register(new StringBuilder().append(LocalEventConsts.EVENT_INTG_AD_CLOSED)
                .append(decodeString(0, 1, '\u4343').intern())
                .append(decodeString(1, 11, '\u9976').intern())
                .toString(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject jsonObject, Object... objs) {
                VASTAdActivity activity = (VASTAdActivity) getParam(1, objs);
                int i = SmaatoIntegration.toggleIndex + 119;
                SmaatoIntegration.toggleState = i % 128;
                if (activity instanceof VASTAdActivity) {
                    i = SmaatoIntegration.toggleState + 17;
                    SmaatoIntegration.toggleIndex = i % 128;
                    VASTView vastView = SmaatoIntegration.findVastView(activity);
                    IntegrationUtils.copyJSONEntries(jsonObject, buildClickInfo(vastView));
                    LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED,
                            SmaatoIntegration.buildEventData(jsonObject, owner.adType, vastView));
                }
                i = SmaatoIntegration.toggleState + 107;
                SmaatoIntegration.toggleIndex = i % 128;
            }
        });
    }

    // Decodes a string from encodedChars.
    private static String decodeString(int offset, int length, char key) {
        int i = toggleIndex + 7;
        toggleState = i % 128;
        char[] chars;
        int index;
        if (i % 2 != 0) {
            chars = new char[length];
            index = 1;
        } else {
            chars = new char[length];
            index = 0;
        }
        while (index < length) {
            int j = toggleIndex + 99;
            toggleState = j % 128;
            if (j % 2 != 0) {
                chars[index] = (char) (int) ((encodedChars[offset / index] ^ index % seedKey) + key);
                index += 4;
            } else {
                chars[index] = (char) (int) (encodedChars[offset + index] ^ index * seedKey ^ key);
                index++;
            }
        }
        String decoded = new String(chars);
        i = toggleIndex + 11;
        toggleState = i % 128;
        return decoded;
    }

    private static JSONObject buildAdInfo() {
        JSONObject ret = new JSONObject();
        try {
            ret.put(decodeString(12, 14, '\u2195')
                    .intern(), VASTAdActivity.class.getName());
            ret.put(decodeString(26, 14, '\u6f34')
                    .intern(), decodeString(1, 11, '\u9976')
                    .intern());
            ret.put(decodeString(40, 16, '\uc94b')
                    .intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(56, 26, '\u0000').intern(),
                    decodeString(82, 27, '\u0000').intern(), e);
            return ret;
        }
        int i = toggleState + 45;
        toggleIndex = i % 128;
        return ret;
    }

    static VASTView findVastView(VASTAdActivity activity) {
        int i = toggleState + 77;
        toggleIndex = i % 128;
        VASTView view;
        try {
            Field vastviewField = IntegrationUtils.getFirstFieldOfType(activity.getClass(), VASTView.class);
            view = (VASTView) vastviewField.get(activity);
        } catch (Exception ex) {
            IntegrationUtils.sendErrorForIntegration(decodeString(56, 26, '\u0000')
                    .intern(), decodeString(188, 42, '\u0000')
                    .intern(), decodeString(142, 6, '\uab71')
                    .intern(), ex);
            return null;
        }
        i = toggleState + 119;
        toggleIndex = i % 128;
        return view;
    }

    static JSONObject buildClickInfo(VASTView vastView) {
        JSONObject clickInfo = null;
        int i = toggleState + 9;
        toggleIndex = i % 128;
        if (vastView != null) {
            try {
                return new JSONObject().put(LocalEventConsts.EVENT_KEY_DESTINATION_URL,
                        vastView.getVastAd().getVideoClickThrough());
            } catch (JSONException je) {
                LogUtils.LogError(decodeString(56, 26, '\u0000').intern(),
                        decodeString(164, 24, '\ud852').intern(), je);
            }
        }
        i = toggleIndex + 13;
        toggleState = i % 128;
        return clickInfo;
    }

    private VASTAdListener findAdListener(VASTView vastView) {
        VASTAdListener vastAdListener = null;
        IntegrationUtils.ObjectField listenerField = IntegrationUtils.getObjectField(vastView, new IntegrationUtils.ObjectFieldChecker() {
            @Override
            public boolean check(IntegrationUtils.ObjectField objectField) {
                return InterstitialAdListener.class.isAssignableFrom(objectField.getField()
                        .getType()) && (objectField.getValue() instanceof VASTAdListener);
            }
        }, new IntegrationUtils.FieldGetter() {
            @Override
            public Field[] get(Object obj) {
                return IntegrationUtils.getFields(obj, true);
            }
        }, Arrays.asList(decodeString(148, 16, '\u0000')
                .intern()), 3);
        if (listenerField != null) {
            int i = toggleState + 1;
            toggleIndex = i % 128;
            vastAdListener = (VASTAdListener) listenerField.getValue();
            i = toggleState + 41;
            toggleIndex = i % 128;
        }
        return vastAdListener;
    }

    static void onAdClicked(JSONObject eventData, VASTAdActivity activity) {
        if (activity instanceof VASTAdActivity) {
            int i = toggleState + 109;
            toggleIndex = i % 128;
            IntegrationUtils.copyJSONEntries(eventData, buildClickInfo(findVastView(activity)));
        }
        int i2 = toggleState + 53;
        toggleIndex = i2 % 128;
    }

    final void onAdDisplayed(JSONObject eventData, VASTAdActivity activity) {
        if (activity instanceof VASTAdActivity) {
            VASTView vastView = findVastView(activity);
            boolean rewarded = vastView != null && vastView.isRewardedVideo();
            this.adType = rewarded ? Advertising.AdType.REWARDED_VIDEO : Advertising.AdType.VIDEO;
            if (vastView != null) {
                int i = toggleState + 27;
                toggleIndex = i % 128;
                try {
                    IntegrationUtils.copyJSONEntries(eventData, parseUrlParams(vastView.getVastAd()
                                    .getVideoClickThrough()
                                    .replace(decodeString(109, 5, '\u0000')
                                            .intern(), decodeString(114, 1, '\u8f01')
                                            .intern()),
                            decodeString(115, 4, '\u0000')
                                    .intern()));
                } catch (Exception e) {
                    IntegrationUtils.sendErrorForIntegration(decodeString(56, 26, '\u0000')
                            .intern(), decodeString(119, 23, '\u0000')
                            .intern(), decodeString(142, 6, '\uab71')
                            .intern(), e);
                }
            }
            LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, buildEventData(eventData, this.adType, vastView));
            JSONObject clickInfo = buildClickInfo(vastView);
            if (clickInfo != null) {
                IntegrationUtils.copyJSONEntries(eventData, clickInfo);
                LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, buildEventData(eventData, this.adType, vastView));
            }
            if (vastView != null) {
                int i = toggleState + 53;
                toggleIndex = i % 128;
                if (!vastView.isRewardedVideo()) {
                    VASTAdListener vastAdListener;
                    try {
                        vastAdListener = vastView.getVastAdListener();
                    } catch (NoSuchMethodError e2) {
                        vastAdListener = findAdListener(vastView);
                    }
                    if (!(vastAdListener instanceof ForwardingVastListener)) {
                        vastView.setVastAdListener(new ForwardingVastListener(vastAdListener, eventData, vastView) {
                            private static int toggleIndex = 0;
                            private static int toggleValue = 1;
                            private static int[] keyWords = {};

                            // Decodes a string packed two chars per int.
                            private static String decodeString(int[] encoded, int length) {
                                int i = toggleIndex + 1;
                                toggleValue = i % 128;
                                char[] block;
                                char[] output;
                                int[] key;
                                int j;
                                if (i % 2 == 0) {
                                    block = new char[3];
                                    output = new char[encoded.length % 0];
                                    key = keyWords.clone();
                                    j = 1;
                                } else {
                                    block = new char[4];
                                    output = new char[encoded.length << 1];
                                    key = keyWords.clone();
                                    j = 0;
                                }
                                while (j < encoded.length) {
                                    i = toggleValue + 115;
                                    toggleIndex = i % 128;
                                    block[0] = (char) (encoded[j] >> 16);
                                    block[1] = (char) encoded[j];
                                    block[2] = (char) (encoded[j + 1] >> 16);
                                    block[3] = (char) encoded[j + 1];
                                    BlowfishCipher.transformBlock(block, key, false);
                                    output[j << 1] = block[0];
                                    output[(j << 1) + 1] = block[1];
                                    output[(j << 1) + 2] = block[2];
                                    output[(j << 1) + 3] = block[3];
                                    j += 2;
                                }
                                String decoded = new String(output, 0, length);
                                i = toggleValue + 83;
                                toggleIndex = i % 128;
                                return decoded;
                            }

                            @Override
                            public final void onWillOpenLandingPage() {
                                super.onWillOpenLandingPage();
                                JSONObject clickInfo = new JSONObject();
                                try {
                                    IntegrationUtils.copyJSONEntries(clickInfo, eventData);
                                    clickInfo.put(LocalEventConsts.EVENT_KEY_CLICK_URL,
                                            eventData.optString(LocalEventConsts.EVENT_KEY_DESTINATION_URL, null));
                                    int resumeCatchLevel = toggleValue + 83;
                                    toggleIndex = resumeCatchLevel % 128;
                                } catch (JSONException ex) {
                                    LogUtils.LogError(decodeString(new int[]{}, 26)
                                            .intern(), decodeString(new int[]{}, 22)
                                            .intern(), ex);
                                }
                                LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED,
                                        SmaatoIntegration.buildEventData(clickInfo, adType, viewRef.get()));
                            }
                        });
                    }
                } else {
                    int i2 = toggleIndex + 47;
                    toggleState = i2 % 128;
                    i2 = toggleState + 53;
                    toggleIndex = i2 % 128;
                    RewardedVideoListener rewardedListener;
                    try {
                        rewardedListener = vastView.getRewardedVideoListener();
                    } catch (NoSuchMethodError e3) {
                        rewardedListener = (RewardedVideoListener) findAdListener(vastView);
                    }
                    if (!(rewardedListener instanceof ForwardingRewardedListener)) {
                        RewardedVideoListener forwardingListener = new ForwardingRewardedListener(rewardedListener, eventData, vastView) {
                            private static int toggleIndex = 0;
                            private static int toggleValue = 1;
                            private static char keyPartA = '\u42c1';
                            private static char keyPartB = '\ub803';
                            private static char keyPartC = '\u1241';
                            private static char keyPartD = '\u263a';

                            // Decodes a string whose first decoded char holds its length.
                            private static String decodeString(String encoded) {
                                char[] source = encoded.toCharArray();
                                char[] output = new char[source.length];
                                char[] block = new char[2];
                                int j = 0;
                                while (j < source.length) {
                                    block[0] = source[j];
                                    block[1] = source[j + 1];
                                    TeaDecipher.decipherBlock(block, keyPartA, keyPartC, keyPartB, keyPartD);
                                    output[j] = block[0];
                                    output[j + 1] = block[1];
                                    j += 2;
                                    int i = toggleValue + 17;
                                    toggleIndex = i % 128;
                                }
                                char length = output[0];
                                String decoded = new String(output, 1, length);
                                int i = toggleIndex + 29;
                                toggleValue = i % 128;
                                return decoded;
                            }

                            @Override
                            public final void onWillOpenLandingPage() {
                                super.onWillOpenLandingPage();
                                JSONObject clickInfo = new JSONObject();
                                try {
                                    IntegrationUtils.copyJSONEntries(clickInfo, eventData);
                                    clickInfo.put(LocalEventConsts.EVENT_KEY_CLICK_URL,
                                            eventData.optString(LocalEventConsts.EVENT_KEY_DESTINATION_URL, null));
                                    int resumeCatchLevel = toggleValue + 101;
                                    toggleIndex = resumeCatchLevel % 128;
                                } catch (JSONException ex) {
                                    LogUtils.LogError(decodeString("")
                                            .intern(), decodeString("")
                                            .intern(), ex);
                                }
                                LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED,
                                        SmaatoIntegration.buildEventData(clickInfo, adType, viewRef.get()));
                            }

                            @Override
                            public final void onRewardedVideoStarted() {
                                super.onRewardedVideoStarted();
                                JSONObject videoStartedEventData = new JSONObject();
                                try {
                                    IntegrationUtils.copyJSONEntries(videoStartedEventData, eventData);
                                    videoStartedEventData.put(LocalEventConsts.EVENT_KEY_CLICK_URL,
                                            eventData.optString(LocalEventConsts.EVENT_KEY_DESTINATION_URL, null));
                                } catch (JSONException ex) {
                                    LogUtils.LogError(decodeString("")
                                            .intern(), decodeString("")
                                            .intern(), ex);
                                }
                                LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_STARTED,
                                        SmaatoIntegration.buildEventData(videoStartedEventData, adType, viewRef.get()));
                                int resumeCatchLevel = toggleValue + 3;
                                toggleIndex = resumeCatchLevel % 128;
                            }

                            @Override
                            public final void onRewardedVideoCompleted() {
                                super.onRewardedVideoCompleted();
                                JSONObject videoCompletedEventData = new JSONObject();
                                try {
                                    IntegrationUtils.copyJSONEntries(videoCompletedEventData, eventData);
                                    videoCompletedEventData.put(LocalEventConsts.EVENT_KEY_CLICK_URL,
                                            eventData.optString(LocalEventConsts.EVENT_KEY_DESTINATION_URL, null));
                                    int resumeCatchLevel = toggleIndex + 93;
                                    toggleValue = resumeCatchLevel % 128;
                                } catch (JSONException ex) {
                                    LogUtils.LogError(decodeString("")
                                            .intern(), decodeString("")
                                            .intern(), ex);
                                }
                                LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_COMPLETED,
                                        SmaatoIntegration.buildEventData(videoCompletedEventData, adType, viewRef.get()));
                                int resumeCatchLevel = toggleIndex + 121;
                                toggleValue = resumeCatchLevel % 128;
                            }
                        };
                        try {
                            vastView.setRewardedVideoListener(forwardingListener);
                            int i3 = toggleIndex + 29;
                            toggleState = i3 % 128;
                        } catch (NoSuchMethodError e4) {
                            vastView.setVastAdListener(forwardingListener);
                        }
                    }
                }
            }
        }
    }
}
