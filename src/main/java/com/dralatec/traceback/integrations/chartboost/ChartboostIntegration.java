/*
 * Tracks Chartboost ad activity by installing a wrapper delegate and turning its display, click,
 * close and reward callbacks into LocalEventManager posts. Each post is tagged with the stored
 * key, placement, ad type and a random per-display hash. initialize hooks activity starts and one
 * decor-view layout listener, and both re-run setTracebackDelegate so a replaced delegate is
 * wrapped again. onAdDisplayed resets the shared per-ad fields that later click, close and
 * completion handlers read, so those events are tied to the latest display. Click details come
 * from reflection into Chartboost objects and from a field walk of the ad WebView, sometimes
 * finished through the JsContext.
 */
package com.dralatec.traceback.integrations.chartboost;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.chartboost.sdk.CBImpressionActivity;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.TracebackListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields hold mutable state for the current ad, shared by the static handlers and helper
 * classes. Only the JsContext accessors are synchronized.
 */
class ChartboostIntegration implements TracebackListener {

    /**
     * Filled once in the static initializer and only read afterwards, by decodeString.
     */
    private static char[] decodeTable;
    private static long decodeKey;

    static {
        try {
            char[] table = new char[2021];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 2021);
            decodeTable = table;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // Mixed into every character that decodeString produces, scaled by the character's index.
        decodeKey = 3150076009534276632L;
    }

    /**
     * Decodes a string stored XOR-encoded in the decode table.
     *
     * @param start the encoded string's offset inside decodeTable
     * @param length the encoded string's length
     * @param key the key for the specific string
     * @return the decoded string
     */
    private static String decodeString(int start, int length, char key) {
        char[] decodedChars = new char[length];
        for (int i = 0; i < length; ++i) {
            // For i = 0 the index term is zero, so the first character is the table entry XOR the
            // per-string key. Later characters also XOR in i * decodeKey, truncated to its low 16
            // bits by the char cast.
            decodedChars[i] = (char) (decodeTable[start + i] ^ ((long) i * decodeKey) ^ key);
        }
        return new String(decodedChars);
    }

    /**
     * Set true on every display and false on the first close that follows. It gates onAdClosed and
     * postImpressionExtra, so a duplicate dismiss posts only one close.
     */
    private boolean adShowing;
    /**
     * Interstitial-only details, cleared at each display. addAdInfo merges them only when the ad
     * type is INTERSTITIAL.
     */
    private JSONObject extraParams;
    /**
     * Never reset, so a layout listener is attached at most once per instance, to the first
     * activity that reaches attachLayoutListener.
     */
    private boolean layoutHooked = false;
    /**
     * Hash codes of a string field from each ad JSON already returned by findJsonObjectRecursive.
     * It lasts for the instance's lifetime, so one ad object is not picked again for a later
     * display.
     */
    private Set<Integer> seenAdHashes = new HashSet<Integer>();
    private Context appContext;
    /**
     * Null until a display finds ad JSON in the web view. It is copied into click, close and
     * completion events.
     */
    JSONObject clickParams;
    Advertising.AdType adType;
    String placement;
    /**
     * Set to a random non-negative int at each display and posted in hex, so all events of one
     * impression share a value.
     */
    int adHash;
    /**
     * Looked up lazily. While it stays null, each setTracebackDelegate call repeats the preference
     * and mediation-class lookup.
     */
    private String storedKey;
    /**
     * Run once, at the end of initialize.
     */
    private Runnable startupTask = new StartupTask(this);

    /**
     * Replaced by each initJsContext call that receives non-empty script.
     */
    private JsContext jsContext;

    @Override
    public String getListenerVersion() {
        // The same string is posted as EVENT_KEY_IV by addAdInfo.
        return decodeString(10, 5, '\u8dee').intern();
    }

    @Override
    public String getListenerName() {
        // The same string is posted as EVENT_KEY_INTEGRATION by addAdInfo.
        return decodeString(0, 10, '\u827a').intern();
    }

    @Override
    public String getSdkVersion() {
        // Error is caught so that a Chartboost build without this method falls back to a fixed
        // string instead of crashing with a linkage error.
        try {
            return Chartboost.getSDKVersion();
        } catch (Error e) {
            return decodeString(15, 5, '\u163e').intern();
        }
    }

    @Override
    public String getMinAgentVersion() {
        return decodeString(20, 5, '\uf0c8').intern();
    }

    @Override
    public String getMinSdkVersion() {
        return decodeString(25, 5, '\0').intern();
    }

    @Override
    public String getMaxSdkVersion() {
        return decodeString(30, 5, '\ud683').intern();
    }

    @Override
    public void initialize(Context context) {
        // The application context is kept, not the passed activity. setTracebackDelegate needs it
        // for SharedPreferences, so initialize must run before that method.
        appContext = context.getApplicationContext();

        // Whenever an activity starts, make sure our delegate wrapper is set and watch the activity's layout
        LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_STARTED, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject value, Object... params) {
                setTracebackDelegate(true);

                // The first event parameter is cast to Activity. A missing one only skips the
                // layout hook; the delegate check above still runs.
                Activity currentActivity = (Activity) getParam(0, params);

                if (currentActivity != null) {
                    attachLayoutListener(currentActivity);
                }
            }
        });

        // When initialize is called from an activity, its layout is hooked at once instead of
        // waiting for the next activity start.
        if (context instanceof Activity) {
            attachLayoutListener((Activity) context);
        }

        // Hands the activity listener a description of Chartboost's impression activity, built by
        // buildImpressionActivityInfo.
        IntegrationUtils.setupActivityListener(buildImpressionActivityInfo());

        // Listen to the web chrome client events of the Chartboost web views
        LocalEventManager.register(LocalEventConsts.EVENT_WEB_CHROME_CLIENT + decodeString(35, 1, '\0').intern() + decodeString(36, 30, '\u98fe').intern(), new WebChromeClientEventListener(this));

        // Each initJsContext call builds a new context, so this one stays in use only if
        // getUtilsJs on the next line returns empty text.
        initJsContext(decodeString(233, 1172, '\0').intern());
        initJsContext(IntegrationUtils.getUtilsJs(decodeString(1405, 19, '\uaa58').intern(), decodeString(1424, 3, '\0').intern(), new UtilsJsCallback(this)));

        // Runs on the calling thread, after both listeners and the JS context are in place.
        this.startupTask.run();
    }

    @Override
    public void shutdown() {
    }

    //
    // Attaches a layout listener to the activity's decor view (once) that re-checks our delegate wrapper on every layout change
    //
    private void attachLayoutListener(final Activity currentActivity) {

        // addOnLayoutChangeListener exists only from API level 11. The flag is set before adding
        // so a nested call cannot add a second listener.
        if (!layoutHooked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            layoutHooked = true;

            // Captured because this inside the anonymous listener refers to the listener, not the
            // integration.
            final ChartboostIntegration integration = this;

            currentActivity.getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                private final int offset = 1496076792;
                private final int base = 1357455637;
                private final int delta = 101;
                private final byte[] table = {};

                // Decodes a string stored in the encoded byte table
                private String decode(int length, byte mask, short shift, int first, int start) {
                    // The character count is length plus delta, or is read from the table when
                    // that sum is -1. The first character is base plus first, and each later one
                    // adds a shifted, masked table byte to the previous character.
                    StringBuilder builder = new StringBuilder();
                    int count = length + delta;
                    boolean lengthInTable = count == -1;

                    if (lengthInTable) {
                        count = (byte) (table[offset + start] + delta);
                    }

                    if (count > 0) {
                        // Reading starts at the last byte of the run and moves backwards. It is
                        // offset by one more when the first byte holds the count.
                        int index = (lengthInTable ? 1 : 0) + (start + count - 2 + offset);
                        char current = (char) (base + first);
                        builder.append(current);

                        for (int k = 1; k < count; k++) {
                            current = (char) (((byte) (table[index] + shift) ^ mask) + current);
                            builder.append(current);
                            index--;
                        }
                    }

                    return builder.toString();
                }

                @Override
                public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    try {
                        // Any Exception from the reflection path is reported instead of escaping
                        // the layout callback. Errors still propagate.
                        integration.setTracebackDelegate(true);
                    } catch (Exception e) {
                        IntegrationUtils.sendErrorForIntegration(decode(-75, (byte) -68, (short) 19, -1357455554, -1496076792).intern(),
                                decode(-69, (byte) -50, (short) -65, -1357455568, -1496076767).intern(),
                                decode(-91, (byte) -25, (short) -66, -1357455570, -1496076736).intern(), e);
                    }
                }
            });
        }
    }

    //
    // Wraps Chartboost's public delegate with our own delegate so that we are notified of ad events.
    // Returns true if our wrapper is the current delegate.
    //
    public boolean setTracebackDelegate(boolean force) {
        // Chartboost's internal instance has to be reachable
        Chartboost chartboost = findChartboostInstance();

        // The delegate is only touched when at least one of three reflection lookups finds a
        // Chartboost object. If all three return null, the method returns false and storedKey is
        // not read.
        if (chartboost == null) {
            Object chartboostHolder = findChartboostHolder();

            if (chartboostHolder == null) {
                Object preferencesHolder = findSharedPreferencesInstance();

                if (preferencesHolder == null) {
                    return false;
                }
            }
        }

        // A wrapper is installed when a foreign delegate is set, or when none is set and force is
        // true. An existing wrapper is left alone, so repeated layout calls never nest wrappers.
        // For example, if the app calls setDelegate after startup, the next layout change wraps
        // the app's delegate, which then still receives every callback.
        if ((Chartboost.getDelegate() == null && force) || (Chartboost.getDelegate() != null && !(Chartboost.getDelegate() instanceof ChartboostDelegateWrapper))) {
            LogUtils.LogDebug(decodeString(85, 26, '\ufbc6').intern(), decodeString(1460, 39, '\ua6fb').intern());

            // Wrap the current public delegate (or a blank one) and set it for Chartboost
            Chartboost.setDelegate(new ChartboostDelegateWrapper(Chartboost.getDelegate()));

            // Posted each time a new wrapper is installed, not on calls that find one already in
            // place.
            LocalEventManager.post(LocalEventConsts.EVENT_START_DISPLAY_TIMER, new JSONObject());
        }

        // Read the stored key, falling back to the mediation class
        if (storedKey == null) {
            // Read from private SharedPreferences first. The mediation-class static field below is
            // consulted only when no stored value exists.
            storedKey = appContext.getSharedPreferences(decodeString(1499, 7, '\0').intern(), Context.MODE_PRIVATE).getString(decodeString(1506, 5, '\0').intern(), null);

            if (storedKey == null) {
                Class mediationClass = findMediationClass();

                if (mediationClass != null) {
                    storedKey = IntegrationUtils.getFirstString(mediationClass, decodeString(1511, 15, '\u16b3').intern());

                    LogUtils.LogDebug(decodeString(85, 26, '\ufbc6').intern(), decodeString(1526, 17, '\uabc5').intern() + storedKey);
                }
            }
        }

        // The instanceof test already excludes null. With force false and no delegate set, the
        // result is false.
        if (Chartboost.getDelegate() != null && Chartboost.getDelegate() instanceof ChartboostDelegateWrapper) {
            return true;
        }

        return false;
    }

    //
    // First class of the Chartboost package that holds a CBMediation field
    //
    private static Class findMediationClass() {
        // Tries the single-letter class names a to z in Chartboost's package and returns the first
        // one with a matching static field. Names that do not exist are skipped.
        for (char c = 'a'; c <= 'z'; ++c) {
            try {
                Class cls = Class.forName(Chartboost.class.getPackage().getName() + decodeString(1592, 1, '\0').intern() + c);

                if (IntegrationUtils.getFirstFieldOfType(cls, Chartboost.CBMediation.class, Modifier.STATIC, 0) != null) {
                    return cls;
                }
            } catch (ClassNotFoundException e) {
            }
        }

        return null;
    }

    //
    // The Chartboost instance held in a static field of Chartboost itself
    //
    private static Chartboost findChartboostInstance() {
        // The first declared field typed Chartboost is read statically. A field holding null
        // yields null just as no field does.
        try {
            for (Field f : Chartboost.class.getDeclaredFields()) {
                if (f.getType().equals(Chartboost.class)) {
                    f.setAccessible(true);

                    return (Chartboost) f.get(null);
                }
            }
        } catch (IllegalAccessException e) {
            LogUtils.LogError(decodeString(85, 26, '\ufbc6').intern(), decodeString(1543, 49, '\ua68a').intern() + e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * A class elsewhere in the package is found that holds a Chartboost-typed field, and that
     * field's static value is returned.
     */
    private static Object findChartboostHolder() {
        try {
            Class chartboost = findClassWithFieldType(Chartboost.class, 0);

            if (chartboost == null) {
                return null;
            }

            for (Field f : chartboost.getDeclaredFields()) {
                if (f.getType().equals(Chartboost.class)) {
                    f.setAccessible(true);

                    return f.get(null);
                }
            }
        } catch (IllegalAccessException e) {
            LogUtils.LogError(decodeString(85, 26, '\ufbc6').intern(), decodeString(1543, 49, '\ua68a').intern() + e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * A class with a non-public SharedPreferences field is found, and a static field of that same
     * class's type is returned, which is its own held instance.
     */
    private static Object findSharedPreferencesInstance() {
        try {
            Class sharedPreferenceInterface = findClassWithFieldType(SharedPreferences.class, Modifier.PUBLIC);

            if (sharedPreferenceInterface == null) {
                return null;
            }

            for (Field f : sharedPreferenceInterface.getDeclaredFields()) {
                if (f.getType().equals(sharedPreferenceInterface)) {
                    f.setAccessible(true);

                    return f.get(null);
                }
            }
        } catch (IllegalAccessException e) {
            LogUtils.LogError(decodeString(85, 26, '\ufbc6').intern(), decodeString(1543, 49, '\ua68a').intern() + e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * First class of the Chartboost package with a field of the given type.
     *
     * @param fieldType the type of the field we are looking for
     * @param modifiersToExclude modifiers the field must not have
     * @return the first matching class, or null
     */
    private static Class findClassWithFieldType(Class fieldType, final int modifiersToExclude) {
        // Same a-to-z scan as findMediationClass, with the field type and excluded modifiers
        // chosen by the caller. Letter order decides between several matches.
        for (char c = 'a'; c <= 'z'; ++c) {
            try {
                Class cls = Class.forName(Chartboost.class.getPackage().getName() + decodeString(1592, 1, '\0').intern() + c);

                if (IntegrationUtils.getFirstFieldOfType(cls, fieldType, 0, modifiersToExclude) != null) {
                    return cls;
                }
            } catch (ClassNotFoundException e) {
            }
        }

        return null;
    }

    /**
     * Bound to the main looper when the class loads. Helpers reach it through getMainHandler.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    // our special Delegate wrapper (ChartboostDelegateWrapper), that allows
    // us to grab events and notify LocalEventManager about them
    final class ChartboostDelegateWrapper extends ChartboostDelegate {
        private ChartboostIntegration owner;
        private ChartboostDelegate delegate;

        public ChartboostDelegateWrapper(ChartboostDelegate delegate) {
            this.owner = ChartboostIntegration.this;
            this.delegate = delegate;

            // A null wrapped delegate is replaced by an empty one, so forwarding never needs a
            // null check.
            if (this.delegate == null) {
                this.delegate = new ChartboostDelegate() {
                };
            }
        }

        @Override
        public final void didCacheInterstitial(String s) {
            delegate.didCacheInterstitial(s);
        }

        @Override
        public final void didFailToLoadInterstitial(String s, CBError.CBImpressionError cbImpressionError) {
            delegate.didFailToLoadInterstitial(s, cbImpressionError);
        }

        @Override
        public final void didCacheRewardedVideo(String location) {
            delegate.didCacheRewardedVideo(location);
        }

        @Override
        public final void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            delegate.didFailToLoadRewardedVideo(location, error);
        }

        @Override
        public final void didClickRewardedVideo(String location) {
            // Rewarded clicks are tracked here. Interstitial and more-apps clicks use their own
            // callbacks below.
            ChartboostIntegration.onAdClicked(owner, Advertising.AdType.REWARDED_VIDEO, location);

            delegate.didClickRewardedVideo(location);
        }

        @Override
        public final void didCompleteRewardedVideo(String location, int reward) {
            // The reward amount goes to onVideoCompleted, which posts it only when positive.
            ChartboostIntegration.onVideoCompleted(owner, Advertising.AdType.REWARDED_VIDEO, location, reward);

            delegate.didCompleteRewardedVideo(location, reward);
        }

        @Override
        public final void didCloseRewardedVideo(String s) {
            // The close event comes from didDismissRewardedVideo, so this callback is only
            // forwarded.
            delegate.didCloseRewardedVideo(s);
        }

        @Override
        public final void didDismissRewardedVideo(String s) {
            // The dismiss callback, not close, ends the ad. onAdClosed ignores it unless a display
            // is still marked showing.
            ChartboostIntegration.onAdClosed(owner, Advertising.AdType.REWARDED_VIDEO, s);
            delegate.didDismissRewardedVideo(s);
        }

        @Override
        public final void didDisplayRewardedVideo(String s) {
            ChartboostIntegration.onAdDisplayed(owner, Advertising.AdType.REWARDED_VIDEO, s);
            delegate.didDisplayRewardedVideo(s);
        }

        @Override
        public final void willDisplayVideo(String s) {
            delegate.willDisplayVideo(s);
        }

        @Override
        public final void didInitialize() {
            delegate.didInitialize();
        }

        @Override
        public final boolean shouldRequestInterstitial(String s) {
            // The empty default delegate answers with the library's default, so requests go ahead
            // when the app set no delegate.
            return delegate.shouldRequestInterstitial(s);
        }

        @Override
        public final boolean shouldDisplayInterstitial(String s) {
            return delegate.shouldDisplayInterstitial(s);
        }

        @Override
        public final boolean shouldDisplayRewardedVideo(String s) {
            return delegate.shouldDisplayRewardedVideo(s);
        }

        @Override
        public final void didCacheInPlay(String s) {
            delegate.didCacheInPlay(s);
        }

        @Override
        public final void didFailToLoadInPlay(String s, CBError.CBImpressionError cbImpressionError) {
            delegate.didFailToLoadInPlay(s, cbImpressionError);
        }

        @Override
        public final void didDisplayInterstitial(String location) {
            // Interstitial displays also trigger the reflection lookup of impression details in
            // onAdDisplayed.
            ChartboostIntegration.onAdDisplayed(owner, Advertising.AdType.INTERSTITIAL, location);
            delegate.didDisplayInterstitial(location);
        }

        @Override
        public final void didClickInterstitial(String s) {
            ChartboostIntegration.onAdClicked(owner, Advertising.AdType.INTERSTITIAL, s);
            delegate.didClickInterstitial(s);
        }

        @Override
        public final void didCloseInterstitial(String s) {
            delegate.didCloseInterstitial(s);
        }

        @Override
        public final void didDismissInterstitial(String location) {
            ChartboostIntegration.onAdClosed(owner, Advertising.AdType.INTERSTITIAL, location);

            delegate.didDismissInterstitial(location);
        }

        @Override
        public final void didCacheMoreApps(String s) {
            delegate.didCacheMoreApps(s);
        }

        @Override
        public final void didFailToLoadMoreApps(String s, CBError.CBImpressionError cbImpressionError) {
            delegate.didFailToLoadMoreApps(s, cbImpressionError);
        }

        @Override
        public final boolean shouldDisplayMoreApps(String s) {
            return delegate.shouldDisplayMoreApps(s);
        }

        @Override
        public final boolean shouldRequestMoreApps(String s) {
            return delegate.shouldRequestMoreApps(s);
        }

        @Override
        public final void didCloseMoreApps(String s) {
            delegate.didCloseMoreApps(s);
        }

        @Override
        public final void didClickMoreApps(String s) {
            ChartboostIntegration.onAdClicked(owner, Advertising.AdType.APP_WALL, s);

            delegate.didClickMoreApps(s);
        }

        @Override
        public final void didDismissMoreApps(String s) {
            ChartboostIntegration.onAdClosed(owner, Advertising.AdType.APP_WALL, s);

            delegate.didDismissMoreApps(s);
        }

        @Override
        public final void didDisplayMoreApps(String s) {
            ChartboostIntegration.onAdDisplayed(owner, Advertising.AdType.APP_WALL, s);

            delegate.didDisplayMoreApps(s);
        }

        /**
         * Click-recording failures are only forwarded; no event is posted.
         */
        @Override
        public final void didFailToRecordClick(String uri, CBError.CBClickError error) {
            delegate.didFailToRecordClick(uri, error);
        }
    }

    //
    // Handles a displayed ad: resets the ad state, posts the display and collects click parameters from the ad web view
    //
    static void onAdDisplayed(ChartboostIntegration integration, Advertising.AdType adType, String location) {
        LogUtils.LogDebug(decodeString(85, 26, '\ufbc6').intern(), adType + decodeString(1593, 13, '\u0515').intern());

        // Per-ad state is reset before anything is posted, so later events for this ad use the new
        // hash and placement. A click from the previous ad is not mixed in.
        integration.adShowing = true;
        integration.adType = adType;
        integration.adHash = (int) (Math.random() * Integer.MAX_VALUE);
        integration.placement = location;
        integration.extraParams = null;

        if (adType == Advertising.AdType.INTERSTITIAL) {
            Field currentImpressionField = IntegrationUtils.getFirstFieldWithPrefix(Chartboost.class, decodeString(1898, 24, '\0').intern());

            if (currentImpressionField != null) {
                try {
                    currentImpressionField.setAccessible(true);

                    // The impression field is read from the Chartboost instance, or else from the
                    // holder. If both are null, a non-static field throws, and that lands in the
                    // catch below.
                    Object chartboost = findChartboostInstance();
                    Object holder = null;

                    if (chartboost == null) {
                        holder = findChartboostHolder();
                    }

                    Object chartboostImpression = currentImpressionField.get(chartboost != null ? chartboost : holder);

                    if (chartboostImpression != null) {
                        Field baseViewField = IntegrationUtils.getFirstFieldWithPrefix(chartboostImpression.getClass(), decodeString(1922, 28, '\0').intern());

                        if (baseViewField != null) {
                            baseViewField.setAccessible(true);
                            Object baseView = baseViewField.get(chartboostImpression);

                            // The base view's toString text is parsed as JSON. Non-JSON text or a
                            // null view ends in the catch and is reported.
                            JSONObject impression = new JSONObject(baseView.toString());

                            // extraParams is filled only when this status field equals 200;
                            // otherwise it stays null from the reset above.
                            if (impression.optInt(decodeString(1427, 6, '\u7617').intern()) == 200) {
                                integration.extraParams = new JSONObject();

                                integration.extraParams.put(decodeString(1950, 17, '\0').intern(), impression.getString(decodeString(1967, 2, '\ueb3c').intern()));

                                String destinationUrl = impression.getString(decodeString(1606, 4, '\ub05c').intern());

                                // The URL is stored only if it contains the marker substring. The
                                // package name is extracted from it either way.
                                if (destinationUrl.contains(decodeString(1610, 3, '\0').intern()))
                                    integration.extraParams.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, destinationUrl);
                                integration.extraParams.put(LocalEventConsts.EVENT_KEY_AD_PACKAGE, IntegrationUtils.extractPackageNameFromString(impression.getString(decodeString(1606, 4, '\ub05c').intern())));

                                // The ad id sits inside a nested JSON string, so that string is
                                // parsed before the id is read.
                                String adID = new JSONObject(impression.getString(decodeString(1981, 8, '\0').intern())).getString(decodeString(1989, 11, '\0').intern());

                                integration.extraParams.put(decodeString(1969, 12, '\u0442').intern(), adID);
                            }
                        }
                    }
                } catch (Exception e) {
                    IntegrationUtils.sendErrorForIntegration(decodeString(85, 26, '\ufbc6').intern(), decodeString(2000, 21, '\0').intern() + e.getLocalizedMessage(), decodeString(145, 10, '\uf813').intern(), e);
                }
            }
        }

        // Posted after extraParams is set, so addAdInfo can merge the interstitial details into
        // the display event.
        LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, integration.addAdInfo(new JSONObject(), integration.adHash, adType, location));

        // An impression extra is posted immediately when the reflection path found a destination
        // URL.
        if (integration.extraParams != null && integration.extraParams.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL)) {
            LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, integration.addAdInfo(new JSONObject(), integration.adHash, adType, location));
        }

        // Cleared so clicks on this ad never carry parameters left from the previous ad.
        integration.clickParams = null;

        // Look for the ad data inside the ad web view to build the click parameters
        WebView adWebView = IntegrationUtils.getAdWebViewFromActivity(IntegrationUtils.getCurrentActivity(), -1, null);

        if (adWebView != null) {
            // A fresh visited set is used for each display, while seenAdHashes carries over
            // between displays.
            JSONObject adJson = integration.findJsonObjectRecursive(adWebView, 0, new HashSet<Object>());

            if (adJson != null) {
                integration.clickParams = new JSONObject();
                String destinationUrl = adJson.optString(decodeString(1606, 4, '\ub05c').intern());

                // A destination URL containing the marker is enough. It is posted as an impression
                // extra, and the advertiser and bundle lookups are skipped.
                if (!TextUtils.isEmpty(destinationUrl) && destinationUrl.contains(decodeString(1610, 3, '\0').intern())) {
                    try {
                        integration.clickParams.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, destinationUrl);

                        integration.postImpressionExtra();
                    } catch (JSONException e) {
                    }
                    return;
                }

                try {
                    // A missing outer object gives a NullPointerException, which is reported.
                    // Processing then continues with the advertiser lookup.
                    integration.clickParams.put(decodeString(1613, 11, '\uea42').intern(), adJson.optJSONObject(decodeString(1624, 6, '\u3914').intern()).optJSONArray(decodeString(1613, 11, '\uea42').intern()));
                } catch (Exception e) {
                    IntegrationUtils.sendErrorForIntegration(decodeString(85, 26, '\ufbc6').intern(), decodeString(1630, 25, '\u381e').intern(), decodeString(145, 10, '\uf813').intern(), e);
                }

                try {
                    // Both look-ups use opt calls. A missing object or array throws on the next
                    // access and is reported by the catch at the end.
                    JSONArray advertiserAndAppFilters = adJson.optJSONObject(decodeString(1655, 7, '\u079b').intern()).optJSONArray(decodeString(1662, 8, '\0').intern());
                    String advertiserId = findAdValue(advertiserAndAppFilters, decodeString(1670, 9, '\uf056').intern(), decodeString(1679, 5, '\0').intern());

                    if (!TextUtils.isEmpty(advertiserId)) {
                        // This one advertiser value is treated as absent, so control falls through
                        // to the bundle ID lookup.
                        if (!advertiserId.equals(decodeString(1684, 14, '\0').intern())) {
                            try {
                                integration.clickParams.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, advertiserId);
                                integration.clickParams.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
                                integration.clickParams.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_SOURCE, decodeString(1670, 9, '\uf056').intern());
                            } catch (JSONException e) {
                            }

                            // A usable advertiser ID ends the work for this display; bundle IDs
                            // are not consulted.
                            integration.postImpressionExtra();
                            return;
                        }
                    }

                    String encodedBundleID = findAdValue(advertiserAndAppFilters, decodeString(1698, 6, '\0').intern(), decodeString(1679, 5, '\0').intern());

                    if (!TextUtils.isEmpty(encodedBundleID)) {
                        String encodingScheme = findAdValue(advertiserAndAppFilters, decodeString(1718, 8, '\0').intern(), decodeString(1679, 5, '\0').intern());
                        // Base64 decoding is applied only when the scheme entry matches. Otherwise
                        // the value is used as stored, and the bytes become a string in the
                        // default charset.
                        String decodedBundleID = decodeString(1726, 6, '\0').intern().equals(encodingScheme) ? new String(Base64.decode(encodedBundleID, Base64.DEFAULT)) : encodedBundleID;

                        // The bundle ID is passed to a JS function, and its result is handled by
                        // BundleIdCallback rather than here.
                        integration.getJsContext().callFunction(new BundleIdCallback(integration), decodeString(1732, 11, '\u291a').intern(), decodedBundleID);
                    } else {
                        // The error is sent with a null throwable since no exception occurred.
                        IntegrationUtils.sendErrorForIntegration(decodeString(85, 26, '\ufbc6').intern(), decodeString(1704, 14, '\u6a68').intern(), decodeString(145, 10, '\uf813').intern(), null);

                        // JSONObject.put with a null value stores nothing, so this key exists only
                        // if the earlier step found a real array.
                        if (integration.clickParams.has(decodeString(1613, 11, '\uea42').intern())) {
                            integration.postImpressionExtra();
                        }
                    }
                } catch (Exception e) {
                    IntegrationUtils.sendErrorForIntegration(decodeString(85, 26, '\ufbc6').intern(), decodeString(1743, 25, '\u6c2d').intern(), decodeString(145, 10, '\uf813').intern(), e);
                }
            }
        }
    }

    /**
     * This does not check adShowing. It uses the hash of the latest display, but the ad type and
     * location from the callback.
     */
    static void onAdClicked(ChartboostIntegration integration, Advertising.AdType adType, String location) {
        LogUtils.LogDebug(decodeString(85, 26, '\ufbc6').intern(), adType + decodeString(1781, 11, '\uc8a7').intern());

        JSONObject params = new JSONObject();
        try {
            // The click source is set first, so a clickParams entry with the same key overwrites
            // it.
            params.put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE, decodeString(1792, 3, '\u325b').intern());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(85, 26, '\ufbc6').intern(), decodeString(1795, 27, '\u86f9').intern() + e.getLocalizedMessage());
        }

        if (integration.clickParams != null) {
            IntegrationUtils.copyJSONEntries(params, integration.clickParams);
        }

        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, integration.addAdInfo(params, integration.adHash, adType, location));
    }

    // Posts the close of a showing ad
    static void onAdClosed(ChartboostIntegration integration, Advertising.AdType adType, String location) {
        // Returns early unless a display is marked showing. For example, a second dismiss after a
        // close, or a dismiss with no display, posts nothing.
        if (!integration.adShowing) {
            return;
        }

        LogUtils.LogDebug(decodeString(85, 26, '\ufbc6').intern(), adType + decodeString(1844, 10, '\ua8ad').intern());
        // Cleared before posting, so any later postImpressionExtra for this ad is ignored.
        integration.adShowing = false;

        JSONObject params = new JSONObject();
        if (integration.clickParams != null) {
            IntegrationUtils.copyJSONEntries(params, integration.clickParams);
        }

        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED, integration.addAdInfo(params, integration.adHash, adType, location));
    }

    static void onVideoCompleted(ChartboostIntegration integration, Advertising.AdType adType, String location, int reward) {
        LogUtils.LogDebug(decodeString(85, 26, '\ufbc6').intern(), adType + decodeString(1822, 16, '\0').intern());

        // Ad info is added first, then the reward, then clickParams. A clickParams entry with a
        // matching key would overwrite earlier values.
        JSONObject params = integration.addAdInfo(new JSONObject(), integration.adHash, adType, location);

        // A reward of zero or less is left out of the event.
        if (reward > 0) {
            try {
                params.put(decodeString(1838, 6, '\u4792').intern(), reward);
            } catch (JSONException e) {
                // the event is posted without the reward
            }
        }

        if (integration.clickParams != null) {
            IntegrationUtils.copyJSONEntries(params, integration.clickParams);
        }

        LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_COMPLETED, params);
    }

    //
    // Handles a web chrome client event of the ad web view; a matching JS prompt is posted as an ad click
    //
    static void onWebChromeClientEvent(ChartboostIntegration integration, JSONObject event) {
        try {
            JSONObject wccParams = event.optJSONObject(LocalEventConsts.EVENT_KEY_WCC_PARAMS);
            // The raw chrome-client parameters are removed so they are not part of the click event
            // posted below.
            event.remove(LocalEventConsts.EVENT_KEY_WCC_PARAMS);

            if (wccParams == null) {
                return;
            }

            // Only JS prompt events can become clicks; other chrome-client methods are ignored.
            if (!wccParams.optString(LocalEventConsts.EVENT_KEY_WCC_METHOD_NAME).equals(LocalEventConsts.WCC_METHOD_ON_JS_PROMPT)) {
                return;
            }

            String message = wccParams.optString(LocalEventConsts.EVENT_KEY_WCC_MESSAGE);
            // The prompt message must be JSON. Any other text throws JSONException and is reported
            // by the catch.
            String promptValue = new JSONObject(message).optString(decodeString(66, 9, '\u71dc').intern());

            if (!decodeString(75, 7, '\u2223').intern().equals(promptValue)) {
                return;
            }

            // This click source value differs from the one onAdClicked sets, so the two click
            // paths can be told apart.
            event.put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE, decodeString(82, 3, '\0').intern());

            if (integration.clickParams != null) {
                IntegrationUtils.copyJSONEntries(event, integration.clickParams);
            }

            // The event has no ad type or placement of its own, so those of the latest display are
            // used.
            LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, integration.addAdInfo(event, integration.adHash, integration.adType, integration.placement));
        } catch (JSONException e) {
            IntegrationUtils.sendErrorForIntegration(decodeString(85, 26, '\ufbc6').intern(), decodeString(111, 34, '\0').intern(), decodeString(145, 10, '\uf813').intern(), e);
        }
    }

    // Accessors used by the integration's helper classes
    static int getRetryDelay() {
        return retryDelay;
    }

    static int doubleRetryDelay() {
        // Doubles the shared static delay in place and returns the new value: 200, then 400, then
        // 800. The value is shared by every instance.
        return retryDelay <<= 1;
    }

    static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * These static accessors give the helper classes access to private state and methods.
     */
    static JSONObject getClickParams(ChartboostIntegration integration) {
        return integration.clickParams;
    }

    static void requestImpressionExtra(ChartboostIntegration integration) {
        integration.postImpressionExtra();
    }

    static JsContext jsContextOf(ChartboostIntegration integration) {
        return integration.getJsContext();
    }

    static void loadJsContext(ChartboostIntegration integration, String javascript) {
        integration.initJsContext(javascript);
    }

    final void postImpressionExtra() {
        // Only while an ad is showing
        if (adShowing) {
            // Posts the current clickParams with the ad info, but only between a display and its
            // close.
            LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, addAdInfo(IntegrationUtils.copyJSONObject(clickParams), adHash, adType, placement));
        }
    }

    /**
     * Both accessors lock on this instance, so a reader sees the context stored by the latest
     * initJsContext.
     */
    final synchronized JsContext getJsContext() {
        return jsContext;
    }

    private synchronized void initJsContext(String javascript) {
        // Null or empty script leaves the current context unchanged.
        if (!TextUtils.isEmpty(javascript)) {
            jsContext = IntegrationUtils.createJsContext(javascript);
        }
    }

    /**
     * Starting value for the delay returned by getRetryDelay and grown by doubleRetryDelay.
     */
    static int retryDelay = 200;

    /**
     * Fills in and returns the same object it was given. A JSONException is logged and the partly
     * filled object is still returned.
     */
    final JSONObject addAdInfo(JSONObject jsonObject, int adHash, Advertising.AdType adType, String placement) {
        try {
            if (adType == Advertising.AdType.INTERSTITIAL) {
                if (extraParams != null) {
                    IntegrationUtils.copyJSONEntries(jsonObject, extraParams);
                }
            }

            // JSONObject.put with null removes the key, so a null storedKey or placement leaves
            // that entry out instead of storing null.
            jsonObject.put(decodeString(1854, 7, '\0').intern(), storedKey);
            jsonObject.put(decodeString(1861, 10, '\0').intern(), placement);
            jsonObject.put(LocalEventConsts.EVENT_KEY_AD_TYPE, adType.getValue());
            // The hash is posted as lowercase hex; for example 255 becomes "ff".
            jsonObject.put(LocalEventConsts.EVENT_KEY_AD_HASH, Integer.toHexString(adHash));
            jsonObject.put(LocalEventConsts.EVENT_KEY_INTEGRATION, decodeString(0, 10, '\u827a').intern());
            jsonObject.put(LocalEventConsts.EVENT_KEY_IV, decodeString(10, 5, '\u8dee').intern());
            jsonObject.put(LocalEventConsts.EVENT_KEY_SIV, getSdkVersion());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(85, 26, '\ufbc6').intern(), decodeString(1871, 27, '\0').intern() + e.getLocalizedMessage());
        }

        return jsonObject;
    }

    //
    // Value of the first entry whose two keys match the given values, or null
    //
    private static String findAdValue(JSONArray jsonArray, String firstValue, String secondValue) {
        // The first object entry whose two compared fields equal the given values wins. optString
        // gives "" for a missing field, so a missing field matches only an empty wanted value.
        String value = null;
        JSONObject entry = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            if ((entry = jsonArray.optJSONObject(i)) != null) {
                if (entry.optString(decodeString(1768, 4, '\ue911').intern()).equals(firstValue)) {
                    if (entry.optString(decodeString(1772, 4, '\0').intern()).equals(secondValue)) {
                        // The third field is returned as a string, or "" if the matched entry
                        // lacks it.
                        value = entry.optString(decodeString(1776, 5, '\0').intern());
                        return value;
                    }
                }
            }
        }
        return null;
    }

    //
    // Walks the fields of the object (up to a fixed depth) looking for a not yet seen ad JSON object
    //
    private JSONObject findJsonObjectRecursive(Object object, int depth, Set<Object> encounteredObjects) {
        // The depth cap and the visited set together bound the walk through object graphs that may
        // loop.
        int MAX_DEPTH = 7;

        if (depth == MAX_DEPTH || object == null) {
            return null;
        }
        // skip objects already visited and activities below the root
        if (encounteredObjects.contains(object) || (depth > 0 && object instanceof Activity)) {
            return null;
        }
        encounteredObjects.add(object);

        // Fields are checked in the order that getFields returns, and the first match found
        // depth-first wins.
        Field[] fields = IntegrationUtils.getFields(object, true);

        for (int i = 0; i < fields.length; ++i) {
            try {
                Field f = fields[i];

                f.setAccessible(true);

                JSONObject result = null;

                if (f.getType().equals(JSONObject.class)) {
                    JSONObject jsonObject = (JSONObject) f.get(object);

                    if (jsonObject != null) {
                        result = jsonObject;

                        // A JSON field is accepted only if it has the marker key and the hash of
                        // its second key's string is new. Otherwise the scan moves on to the next
                        // field.
                        if (result.has(decodeString(1427, 6, '\u7617').intern()) && !seenAdHashes.contains(result.optString(decodeString(1433, 5, '\0').intern()).hashCode())) {
                            seenAdHashes.add(result.optString(decodeString(1433, 5, '\0').intern()).hashCode());

                            return result;
                        } else {
                            result = null;
                        }
                    }
                } else if (f.get(object) instanceof WeakReference && ((WeakReference) f.get(object)).get() != null) {   // get the object this weak reference is holding
                    result = findJsonObjectRecursive(((WeakReference) f.get(object)).get(), depth + 1, encounteredObjects);
                } else {
                    // instanceof Object is false for null, so null fields are skipped. Only
                    // objects whose class name starts with the prefix string are entered.
                    if (f.get(object) instanceof Object && f.get(object).getClass().getName().startsWith(decodeString(1438, 15, '\0').intern())) {
                        result = findJsonObjectRecursive(f.get(object), depth + 1, encounteredObjects);
                    } else {
                        result = null;
                    }
                }

                if (result != null) {
                    return result;
                }
            } catch (IllegalAccessException e) {
                LogUtils.LogError(decodeString(85, 26, '\ufbc6').intern(), decodeString(1453, 7, '\u5e2b').intern() + e.getLocalizedMessage());
            }
        }

        return null;
    }

    private static JSONObject buildImpressionActivityInfo() {
        JSONObject activityInfo = new JSONObject();
        try {
            // The second entry uses the same string that initialize appends to the web chrome
            // client event name. The third is the boolean true.
            activityInfo.put(decodeString(155, 14, '\u2832').intern(), CBImpressionActivity.class.getName());
            activityInfo.put(decodeString(169, 14, '\ua515').intern(), decodeString(36, 30, '\u98fe').intern());
            activityInfo.put(decodeString(183, 18, '\u577c').intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(85, 26, '\ufbc6').intern(), decodeString(201, 29, '\udf2e').intern() + e + decodeString(230, 3, '\0').intern() + e.getLocalizedMessage());
        }

        return activityInfo;
    }
}
