/*
 * Static helpers for an event and attribution layer. They read and cache device identifiers and
 * build a JSON snapshot of device, network, memory, location and app state. They also parse URLs
 * and version strings, find fields by reflection so view and media-player listeners can be
 * wrapped, and hand stored objects to LocalBroadcastManager receivers. Many static caches and
 * scratch objects are shared, and most are touched inside synchronized (RequestUtils.class)
 * blocks. Objects passed through broadcasts are counted: registerEventReceiver raises a per-event
 * receiver count, storeObject copies that count onto each object, and each receiver lowers it
 * until the last one drops the object. Text literals are built at run time by decodeString from
 * one shared character table.
 */
package com.dralatec.traceback.attribution;

import android.support.v4.content.LocalBroadcastManager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.UrlQuerySanitizer;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.VideoView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all state here is process-wide and shared by every caller.
 */
public class RequestUtils {

    /**
     * Multiplier mixed into each decoded character; see decodeString.
     */
    private static final long keySeed = -5145266895730709301L;
    private static final char[] keyChars = {};

    /**
     * Builds a string of the given length from keyChars starting at offset. Each character is
     * XORed with the low 16 bits of position times keySeed and with key; the char cast drops the
     * upper bits of the long product. At position 0 the seed term is zero, so the first character
     * is just keyChars[offset] XOR key. offset plus length must stay within keyChars.
     */
    private static String decodeString(int length, char key, int offset) {
        char[] chars = new char[length];
        for (int low = 0; low < length; low++) {
            chars[low] = (char) (keyChars[offset + low] ^ (low * keySeed) ^ key);
        }

        return new String(chars);
    }

    /**
     * Wall-clock time from Calendar, so it jumps if the user changes the clock; getElapsedRealtime
     * is the monotonic alternative.
     */
    public static long getCurrentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }
    /**
     * Scratch list reused by findField and findFieldByTypeName under the class lock; only its
     * first element is returned, so the list itself never leaves those methods.
     */
    private static ArrayList<Field> fieldResults;
    /**
     * Single reusable definition for findFieldByType, overwritten on each call while the class
     * lock is held.
     */
    private static FieldDefinitionImpl searchFilter;
    /**
     * Reusable filter for collectFields; its definition and skip counter are reset on every call.
     */
    private static FieldFilter definitionFilter;
    /**
     * Null means the advertising ID has not been fetched yet; an empty string means a fetch was
     * tried and failed (see fetchAdvertisingId).
     */
    private static String advertisingId = null;

    /**
     * Interned once at class load; used as the preferences file name in getPreferences.
     */
    private static final String sharedPrefname = decodeString(16, '\u4ce8', 1384).intern();
    private static final String LOGTAG = decodeString(21, '\0', 26).intern();
    private static String androidId = null;
    /**
     * Latest battery snapshot from storeBatteryInfo; replaced whole on each update and merged into
     * collectDeviceInfo output under the class lock.
     */
    private static JSONObject batteryInfo = null;
    /**
     * The three listener Field handles are resolved on first use and then reused, each against
     * whichever class was searched at that first call.
     */
    private static Field onTouchListenerField = null;
    private static Field onClickListenerField = null;
    private static Field onScrollListenerField = null;
    private static Field listenerInfoField = null;
    /**
     * Stays null until a stored value is found, so getCachedDeviceId keeps retrying the lookup
     * while it is null.
     */
    private static String cachedDeviceId = null;
    /**
     * Result of the one-time class probe in getCachedDeviceId; it decides whether the stored
     * device ID is read at all.
     */
    private static String storeType = null;
    /**
     * Country code cached by getCountryCode; reset to null after a failed lookup so the next call
     * tries again.
     */
    private static String countryCode = null;

    /**
     * MODE_PRIVATE keeps the file readable only by this app's UID.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(sharedPrefname, Context.MODE_PRIVATE);
    }

    /**
     * Becomes true after the first fetch attempt even if it failed, because failure stores an
     * empty string rather than null.
     */
    static boolean isAdvertisingIdSet() { return advertisingId != null; }

    /**
     * Prefers the advertising ID and falls back to the Android ID. The fallback path substitutes a
     * default when Settings has no value, so the result is not null.
     */
    public static String getDeviceIdentifier(Context context) {
        String advId = fetchAdvertisingId(context);
        return advId == null ? fetchAndroidId(context) : advId;
    }

    /**
     * The shared scratch list is cleared, filled and read inside one lock, so concurrent callers
     * cannot see each other's matches. collectFields takes the same monitor again, which is
     * allowed because Java monitors are reentrant. Returns null when nothing matches, otherwise
     * the first match after any skipped ones.
     */
    public static Field findField(Class<?> clazz, FieldDefinition fieldDefinition) {

        synchronized (RequestUtils.class) {
            if (fieldResults == null) {
                fieldResults = new ArrayList<Field>();
            }

            fieldResults.clear();
            collectFields(clazz, fieldDefinition, fieldResults);
            return fieldResults.isEmpty() ? null : fieldResults.get(0);
        }
    }

    /**
     * Fills the shared searchFilter and delegates to findField. resetValues runs first so this
     * call starts from reset values rather than the previous caller's settings. For example,
     * hookCompletionListener asks for an exact-type match with skip 0, no required modifiers,
     * FINAL excluded and no superclass search.
     */
    public static <T> Field findFieldByType(Class<?> clazz, Class<T> type, int skipFields,
                                            boolean searchForExactType, int modifiersToInclude,
                                            int modifiersToExclude, boolean searchInSuperclass,
                                            int superclassLevelLimit) {
        synchronized (RequestUtils.class) {
            if (searchFilter == null) {
                searchFilter = new FieldDefinitionImpl();
            }

            FieldDefinitionImpl filter = searchFilter;
            filter.resetValues();
            filter.typeToFind = type;
            filter.skipFields = skipFields;
            filter.searchForExactType = searchForExactType;
            filter.modifiersToInclude = modifiersToInclude;
            filter.modifiersToExclude = modifiersToExclude;
            filter.searchInSuperclass = searchInSuperclass;
            filter.superLevelLimit = superclassLevelLimit;

            return findField(clazz, searchFilter);
        }
    }

    /**
     * Matches fields whose fully qualified type name starts with typeName, ignoring case. For
     * example, "android.media" matches a field of type android.media.MediaPlayer. The anonymous
     * filter leaves its definition null, so collectMatchingFields scans only the fields declared
     * directly in clazz and no skip count applies.
     */
    public static Field findFieldByTypeName(Class<?> clazz, final String typeName) {

        FieldFilter filter = new FieldFilter() {

            @Override
            public boolean matches(Field field) {
                // Class.getName gives the binary name, so nested types carry '$' separators that
                // typeName must use as well.
                String name = field.getType().getName().toLowerCase();
                String nameToMatch = typeName.toLowerCase();

                return name.startsWith(nameToMatch);
            }

        };

        synchronized (RequestUtils.class) {
            if (fieldResults == null) {
                fieldResults = new ArrayList<Field>();
            }

            fieldResults.clear();

            collectMatchingFields(clazz, filter, fieldResults);
            return fieldResults.isEmpty() ? null : fieldResults.get(0);
        }
    }

    /**
     * Returns every match in a new list the caller owns; the definition's skip count still drops
     * the first matches.
     */
    public static ArrayList<Field> findAllFields(Class<?> clazz, FieldDefinition fieldDefinition) {
        ArrayList<Field> fields = new ArrayList<Field>();

        collectFields(clazz, fieldDefinition, fields);
        return fields;
    }

    /**
     * Points the shared filter at the definition and reloads skipCount, because matches()
     * decrements it and the previous scan may have used it up. With skipFields = 1, the first
     * field that passes every other test is consumed by the counter, and the second one becomes
     * the first result. The lock covers the whole scan because the counter is shared.
     */
    private static void collectFields(Class<?> clazz, FieldDefinition definition, ArrayList<Field> fields) {
        synchronized (RequestUtils.class) {
            if (definitionFilter == null) {
                definitionFilter = new FieldFilter();
            }

            definitionFilter.definition = definition;
            definitionFilter.skipCount = definitionFilter.definition.getSkipFields();

            collectMatchingFields(clazz, definitionFilter, fields);
        }
    }

    /**
     * With superclass search, getAllFields joins declared and public fields of the class and its
     * ancestors, so one public field can be listed twice and each listing counts against the skip
     * count. Without it, only clazz's own declared fields are scanned, in the order reflection
     * returns them.
     */
    private static void collectMatchingFields(Class<?> clazz, FieldFilter filter, ArrayList<Field> fields) {
        FieldDefinition definition = filter.definition;
        final Field[] allFields;

        if (definition != null && definition.shouldSearchInSuperclass()) {
            allFields = getAllFields(clazz, definition.shouldSearchInSuperclass(), definition.getSuperLevelLimit());
        }
        else {
            allFields = clazz.getDeclaredFields();
        }

        for (Field field : allFields) {
            if (filter.matches(field)) {
                // Made accessible here so callers can get and set private fields on the returned
                // handles without further setup.
                field.setAccessible(true);
                fields.add(field);
            }
        }
    }

    /**
     * Unwraps a URL carried as a parameter value inside another URL. When url contains the
     * one-character marker, the text after its first occurrence is split into name and value
     * pairs. Each value is URL-decoded, and the first value starting with either of two decoded
     * prefixes is unwrapped again by recursion. If nothing qualifies, or parsing throws, the
     * original url is returned.
     */
    private static String extractNestedUrl(String url) {

        if (url.contains(decodeString(1, '\0', 1051).intern())) {
            try {

                String paramString = url.substring(url.indexOf(decodeString(1, '\0', 1051).intern()) + 1);
                String[] params = paramString.split(decodeString(1, '\ueb87', 1016).intern());
                for (String param : params) {
                    String[] pair = param.split(decodeString(1, '\u083f', 1052).intern());
                    // A pair without a value part cannot hold a nested URL, so it is skipped.
                    if (pair.length > 1) {
                        String value = URLDecoder.decode(pair[1], decodeString(5, '\0', 1053).intern());
                        boolean urlValue = value.startsWith(decodeString(7, '\0', 1058).intern())
                                || value.startsWith(decodeString(8, '\ucdb7', 1065).intern());
                        if (urlValue) {
                            return extractNestedUrl(value);
                        }
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.logWithFlag(LOGTAG, decodeString(29, '\0', 1073).intern() + url, ex, false);
            }
        }

        return url;
    }

    /**
     * Swaps a five-character sequence for the pair separator used in extractNestedUrl before
     * parsing, so such parameters are split like the rest. Returns null both when the key is
     * absent and when parsing throws, so callers cannot tell the two apart.
     */
    public static String getUrlParameter(String url, String key) {

        try {
            url = url.replace(decodeString(5, '\0', 1011).intern(), decodeString(1, '\ueb87', 1016).intern());

            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
            if (!sanitizer.hasParameter(key)) {
                return null;
            }

            return sanitizer.getValue(key);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Decodes the URL repeatedly, then tries five patterns in order. matches() needs the whole
     * string to match, and the first pattern that does returns its first capture group. A null
     * url, or no matching pattern, gives null.
     */
    public static String extractId(String url) {
        if (url == null) {
            return null;
        }

        url = urlDecodeFully(url);

        String patterns[] = {
                decodeString(65, '\0', 1583).intern(),
                decodeString(34, '\0', 1648).intern(),
                decodeString(32, '\u1b3a', 1682).intern(),
                decodeString(36, '\uebf6', 1714).intern(),
                decodeString(43, '\u0e83', 1750).intern()
        };

        for (String pattern : patterns) {
            Matcher m = Pattern.compile(pattern).matcher(url);
            if (m.matches()) {
                return m.group(1);
            }
        }

        return null;
    }

    /**
     * Same flow as extractId but with one pattern; the whole decoded URL must match, and the first
     * capture group is returned.
     */
    public static String extractIdentifier(String url) {
        if (url == null) {
            return null;
        }

        url = urlDecodeFully(url);

        Matcher m2 = Pattern.compile(decodeString(38, '\0', 1793).intern()).matcher(url);
        if (m2.matches()) {
            return m2.group(1);
        }

        return null;
    }

    /**
     * True when any of the four keys from getUrlKeys has a non-empty value; optString gives "" for
     * a missing key, so absent keys count as empty.
     */
    public static boolean hasAdvertisingValue(JSONObject appEvent) {
        for (String key : getUrlKeys()) {
            String value = appEvent.optString(key);
            if (!TextUtils.isEmpty(value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Nested URLs are unwrapped first, so the host comes from the innermost URL. If the whole
     * string fails URI parsing, the text before the first pair separator is parsed, or failing
     * that the text before the first marker. The result is null when the URI has no host, when
     * neither character is present, or when the retry also fails (that failure is logged).
     */
    public static String getUrlHost(String urlString) {
        urlString = extractNestedUrl(urlString);

        String result = null;

        try {
            result = new URI(urlString).getHost();
        } catch (URISyntaxException e) {
            try {
                if (urlString.contains(decodeString(1, '\ueb87', 1016).intern())) {
                    String baseUrl = urlString.substring(0, urlString.indexOf(decodeString(1, '\ueb87', 1016).intern()));
                    result = new URI(baseUrl).getHost();
                } else if (urlString.contains(decodeString(1, '\0', 1051).intern())) {
                    String baseUrl = urlString.substring(0, urlString.indexOf(decodeString(1, '\0', 1051).intern()));
                    result = new URI(baseUrl).getHost();
                }
            } catch (URISyntaxException ex) {
                LogUtils.LogError(LOGTAG, decodeString(29, '\u207e', 1831).intern() + urlString, ex);
            }
        }

        return result;
    }

    /**
     * Copies without removing the timestamp.
     */
    public static JSONObject copyJson(JSONObject original) {
        return copyJson(original, false);
    }

    /**
     * The round trip through toString builds new nested JSONObjects and arrays, so changes to the
     * copy never reach the original. A null original gives an empty object, and so does a parse
     * failure.
     */
    public static JSONObject copyJson(JSONObject original, boolean removeTimeStamp) {
        JSONObject copy;
        try {
            copy = (original != null) ? new JSONObject(original.toString()) : new JSONObject();
            if (removeTimeStamp) {
                copy.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
            }
        } catch (JSONException e) {
            copy = new JSONObject();
        }
        return copy;
    }

    /**
     * Merges and keeps the timestamp.
     */
    public static JSONObject mergeJson(JSONObject target, JSONObject source) {
        return mergeJson(target, source, false);
    }

    /**
     * Shallow merge into target: every source value replaces the same key in target, and nested
     * objects are shared, not copied. The timestamp is removed after the merge, so it goes
     * whichever side supplied it. A null source returns target unchanged and does not remove the
     * timestamp. A failed put is logged and the remaining keys still merge.
     */
    public static JSONObject mergeJson(JSONObject target, JSONObject source, boolean ignoreTime) {
        if (source != null) {

            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    target.put(key, source.get(key));
                } catch (JSONException e) {
                    LogUtils.LogError(LOGTAG, decodeString(19, '\0', 992).intern(), e);
                }
            }

            if (ignoreTime) {
                target.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
            }
        }

        return target;
    }

    /**
     * getUrlKeys returns a new list, so appending the two advertiser type and source keys here
     * changes no shared state. opt returns null for a missing key, and JSONObject.put with a null
     * value stores nothing, so the copy holds only keys present in source.
     */
    public static JSONObject copyAdvertisingKeys(JSONObject source) {
        List<String> keys = getUrlKeys();
        keys.add(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE);
        keys.add(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_SOURCE);

        JSONObject copy = new JSONObject();
        for ( String key : keys ) {
            try {
                Object value = source.opt(key);
                copy.put( key, value);
            } catch (JSONException e) {
            }
        }

        return copy;
    }

    /**
     * Removes the same six keys that copyAdvertisingKeys copies; removing a missing key does
     * nothing.
     */
    public static void removeAdvertisingKeys(JSONObject target) {
        List<String> advertisingKeys = getUrlKeys();
        advertisingKeys.add(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE);
        advertisingKeys.add(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_SOURCE);

        for ( String key : advertisingKeys ) {
            target.remove(key);
        }
    }

    /**
     * Strips characters matching the first pattern from both strings, splits each on the second
     * pattern, and skips leading components that are equal as strings. The first differing pair is
     * compared as integers. If one list runs out first, the longer list is greater. For [1,2,10]
     * vs [1,2,9] index 2 gives +1, and for [1,2] vs [1,2,0] the result is signum(2 - 3) = -1. A
     * differing component that is not an int throws NumberFormatException.
     */
    public static int compareVersions(String first, String second) {

        first = first.replaceAll(decodeString(7, '\u7371', 1102).intern(), "");
        second = second.replaceAll(decodeString(7, '\u7371', 1102).intern(), "");

        String[] vals1 = first.split(decodeString(2, '\0', 1109).intern());
        String[] vals2 = second.split(decodeString(2, '\0', 1109).intern());

        int retValue = 0;

        int i=0;
        while(i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }

        if (i < vals1.length && i < vals2.length ) {
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            retValue = Integer.signum(diff);
        } else {
            retValue = Integer.signum(vals1.length - vals2.length);
        }

        return retValue;
    }

    /**
     * split() treats separator as a regex, but it is prepended as literal text. The piece before
     * the first separator is dropped, and each later piece is cut at the first match of a
     * five-character pattern. For text with two separators the result has two entries, each
     * starting with separator. On an exception the error is logged and whatever was collected so
     * far is returned.
     */
    public static ArrayList<String> splitWithPrefix(String text, String separator) {
        ArrayList<String> parts = new ArrayList<String>();
        try {
            String[] pieces = text.split(separator);
            for (int i = 1; i < pieces.length; i++) {
                parts.add(separator + pieces[i].split(decodeString(5, '\0', 1017).intern())[0]);
            }
            return parts;
        } catch (Exception ex) {
            ErrorLogger.logWithFlag(LOGTAG, decodeString(14, '\0', 1022).intern() + separator
                    + decodeString(15, '\u439f', 1036).intern(), ex, false);
        }

        return parts;
    }

    /**
     * Reads a non-public AbsListView field by name, because the framework has no public getter for
     * the scroll listener. The Field is looked up once under the lock and cached. Any failure,
     * including a missing field, gives null.
     */
    public static AbsListView.OnScrollListener getOnScrollListener(AbsListView listView) {
        AbsListView.OnScrollListener onScrollListener = null;
        try {
            synchronized (RequestUtils.class) {
                if (onScrollListenerField == null) {
                    onScrollListenerField = AbsListView.class.getDeclaredField(decodeString(17, '\0', 2015).intern());
                    onScrollListenerField.setAccessible(true);
                }
            }

            onScrollListener = (AbsListView.OnScrollListener)onScrollListenerField.get(listView);
        }
        catch (Exception e) {
        }

        return onScrollListener;
    }

    /**
     * From API 15 the click listener lives in a holder object inside View, so the field is looked
     * up on that holder's class; otherwise it is looked up on View itself. The handle is cached
     * from the first call, so later calls read the same field whatever getListenerInfo returns
     * then. Any reflection failure gives null.
     */
    public static View.OnClickListener getOnClickListener(View view) {
        View.OnClickListener onClickListener = null;

        try {
            Class<?> clazz = View.class;
            Object object = view;

            Object listener = getListenerInfo(view);
            if (listener != null) {
                clazz = listener.getClass();
                object = listener;
            }

            synchronized (RequestUtils.class) {
                if (onClickListenerField == null) {
                    onClickListenerField = clazz.getDeclaredField(decodeString(16, '\0', 1890).intern());
                    onClickListenerField.setAccessible(true);
                }
            }

            onClickListener = (View.OnClickListener)onClickListenerField.get(object);
        } catch (Exception e) {
            onClickListener = null;
        }

        return onClickListener;
    }

    /**
     * Same lookup as getOnClickListener, but for the touch listener field, with its own cached
     * handle.
     */
    public static View.OnTouchListener getOnTouchListener(View view) {
        View.OnTouchListener onTouchListener = null;

        try {
            Class<?> clazz = View.class;
            Object object = view;

            Object listener = getListenerInfo(view);
            if (listener != null) {
                clazz = listener.getClass();
                object = listener;
            }

            synchronized (RequestUtils.class) {
                if (onTouchListenerField == null) {
                    onTouchListenerField = clazz.getDeclaredField(decodeString(16, '\u7be4', 1906).intern());
                    onTouchListenerField.setAccessible(true);
                }
            }

            onTouchListener = (View.OnTouchListener)onTouchListenerField.get(object);
        } catch (Exception e) {
            onTouchListener = null;
        }

        return onTouchListener;
    }

    /**
     * Returns View's internal listener holder only when SDK_INT is above ICE_CREAM_SANDWICH, that
     * is API 15 and up. It returns null on older releases, when the holder is not yet created, or
     * on any reflection error, and callers then fall back to View.
     */
    private static Object getListenerInfo(View view) {
        try {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                synchronized (RequestUtils.class) {
                    if (listenerInfoField == null) {
                        listenerInfoField = View.class.getDeclaredField(decodeString(13, '\0', 1922).intern());
                        listenerInfoField.setAccessible(true);
                    }
                }

                return listenerInfoField.get(view);
            }
        }
        catch (Exception ex) {
        }

        return null;
    }

    /**
     * Milliseconds since boot including deep sleep; it never goes backwards, which suits measuring
     * intervals.
     */
    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Builds a device and app snapshot on a copy of obj, so the caller's object is not changed. A
     * missing LogMessageBuilder or an empty tag logs an error and returns null. With timeZone
     * false, the result is just the copy plus the tag. Each later section has its own try, so one
     * failure leaves the other sections in place.
     */
    public static JSONObject collectDeviceInfo(JSONObject obj, boolean timeZone, boolean telephony) throws JSONException {

        LogMessageBuilder messageBuilder = LogMessageBuilder.getInstance();
        if (messageBuilder == null) {
            LogUtils.ExtLogError(LOGTAG, decodeString(35, '\0', 84).intern());
            return null;
        }

        if (TextUtils.isEmpty(messageBuilder.tag)) {
            LogUtils.ExtLogError(LOGTAG, decodeString(35, '\0', 84).intern());
            return null;
        }

        JSONObject json = copyJson(obj);
        // Written outside any try, so a JSONException here propagates from the method as declared.
        json.put(decodeString(6, '\0', 119).intern(), messageBuilder.tag);

        if (timeZone) {
            json.put(decodeString(2, '\0', 125).intern(), LogMessageBuilder.getInstance().enabled);

            // The raw offset in milliseconds divided by 3,600,000 gives hours; 19,800,000 ms gives
            // 5.5. The raw offset ignores daylight saving time.
            double timeZoneOffset = Calendar.getInstance().getTimeZone().getRawOffset() / 3.6e6;
            json.put(decodeString(2, '\u2747', 127).intern(), timeZoneOffset);

            json.put(decodeString(5, '\u7018', 129).intern(), decodeString(5, '\u3a1f', 134).intern());
            json.put(decodeString(1, '\0', 139).intern(), getFrameworkName());

            // AdvertisingIdClient.getAdvertisingIdInfo blocks, and Play services rejects it on the
            // main thread; that error is caught in fetchAdvertisingId, which then tries the
            // fallback fetcher.
            String advId = fetchAdvertisingId(ActivityHolder.getInstance().context);
            json.put(decodeString(3, '\ucd51', 140).intern(), advId);

            // The Android ID is written only when no advertising ID is available, so the output
            // holds at most one of the two identifiers.
            if (advId == null) {
                json.put(decodeString(3, '\u4b5c', 143).intern(), fetchAndroidId(ActivityHolder.getInstance().context));
            }

            String cachedDeviceId = getCachedDeviceId();
            json.put(decodeString(5, '\0', 146).intern(), cachedDeviceId);

            json.put(decodeString(5, '\ud075', 151).intern(), android.os.Build.MODEL);
            json.put(decodeString(12, '\u7e03', 156).intern(), android.os.Build.MANUFACTURER);
            json.put(decodeString(8, '\0', 168).intern(), decodeString(7, '\0', 176).intern());
            json.put(decodeString(3, '\u52c5', 183).intern(), android.os.Build.VERSION.RELEASE);
            json.put(decodeString(2, '\ub950', 186).intern(), getCountryCode());
            json.put(decodeString(3, '\0', 188).intern(), messageBuilder.detail);

            // wi-fi details
            try {
                // Wi-Fi details are read only when the decoded permission is granted. The
                // supplicant state is always recorded; SSID, signal strength and link speed only
                // when the state is COMPLETED.
                int hasPerm = ActivityHolder.getInstance().context.checkCallingOrSelfPermission(
                        decodeString(36, '\u1b61', 594).intern());
                boolean hasPermission = (hasPerm == PackageManager.PERMISSION_GRANTED);
                if (hasPermission) {
                    WifiManager cManager = (WifiManager) ActivityHolder.getInstance().context.getSystemService(
                            decodeString(4, '\0', 630).intern());
                    WifiInfo cInfo = cManager.getConnectionInfo();
                    json.put(decodeString(4, '\u013f', 634).intern(), cInfo.getSupplicantState());
                    if (cInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        String ssid = cInfo.getSSID();
                        // When the SSID is longer than one character and both starts and ends with
                        // the same one-character marker, both ends are cut off; a six-character
                        // value wrapped that way keeps its inner four characters.
                        if (!TextUtils.isEmpty(ssid) && ssid.length() > 1
                                && ssid.startsWith(decodeString(1, '\u94e9', 681).intern())
                                && ssid.endsWith(decodeString(1, '\u94e9', 681).intern())) {
                            ssid = ssid.substring(1, ssid.length() - 1);
                        }
                        json.put(decodeString(4, '\0', 638).intern(), ssid);
                        json.put(decodeString(4, '\0', 642).intern(), cInfo.getRssi());
                        json.put(decodeString(4, '\0', 646).intern(), cInfo.getLinkSpeed());
                    }
                }
            } catch (Exception e) {
                LogUtils.LogError(LOGTAG, decodeString(31, '\0', 650).intern(), e);
            }

            // Telephony details
            try {
                // Mobile details are written only when a mobile NetworkInfo exists and is
                // CONNECTED. SIM operator fields are added only when the telephony flag is set.
                ConnectivityManager connectivity = (ConnectivityManager) ActivityHolder.getInstance().context
                        .getSystemService(decodeString(12, '\0', 457).intern());
                TelephonyManager telManager = (TelephonyManager) ActivityHolder.getInstance().context
                        .getSystemService(decodeString(5, '\0', 469).intern());

                NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (info != null) {
                    json.put(decodeString(4, '\uf41e', 474).intern(), info.getState());
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        json.put(decodeString(5, '\0', 478).intern(), info.getType());
                        json.put(decodeString(4, '\0', 483).intern(), info.getTypeName());
                        json.put(decodeString(5, '\u29ba', 487).intern(), info.getSubtype());
                        json.put(decodeString(4, '\u27b8', 492).intern(), info.getSubtypeName());
                        json.put(decodeString(4, '\uc3f0', 496).intern(), telManager.getNetworkOperator());
                        json.put(decodeString(4, '\u520a', 500).intern(), telManager.getNetworkOperatorName());
                        json.put(decodeString(4, '\0', 504).intern(), telManager.getNetworkCountryIso());

                        if (telephony) {
                            json.put(decodeString(4, '\u46ba', 508).intern(), telManager.getSimOperator());
                            json.put(decodeString(4, '\u1016', 512).intern(), telManager.getSimOperatorName());
                        }
                    }
                }

                // cell location needs either of two location permissions
                boolean hasLocationPermission = ActivityHolder.getInstance().context.checkCallingOrSelfPermission(
                        decodeString(41, '\0', 516).intern()) == PackageManager.PERMISSION_GRANTED
                        || ActivityHolder.getInstance().context.checkCallingOrSelfPermission(
                        decodeString(39, '\0', 230).intern()) == PackageManager.PERMISSION_GRANTED;
                if (hasLocationPermission) {
                    json.put(decodeString(4, '\0', 557).intern(), telManager.getCellLocation());
                }
            } catch (Exception e) {
                LogUtils.LogError(LOGTAG, decodeString(33, '\u3f14', 561).intern(), e);
            }

            // storeBatteryInfo replaces the snapshot from other threads, so the merge reads it
            // under the same lock.
            synchronized (RequestUtils.class) {
                if (batteryInfo != null) {
                    mergeJson(json, batteryInfo, false);
                }
            }

            // Takes received-byte counters for the device and for this app's UID on either side of
            // readCpuUsage, whose 100 ms sleep forms the sampling window. The rate in bytes per
            // second is the delta times 1000 over the elapsed ms; 5,000 bytes over 125 ms gives
            // 40,000. Without the app info, the UID stays -1 and the per-app figures are skipped.
            try {
                long totalRx1 = TrafficStats.getTotalRxBytes();
                int uid = -1;
                ApplicationInfo appinfo = ActivityHolder.getInstance().getApplicationInfo(
                        ActivityHolder.decodeString(19, 2933, '\0').intern());
                uid = appinfo != null ? appinfo.uid : -1;
                long localRx1 = uid != -1 ? TrafficStats.getUidRxBytes(uid) : 0;
                long time1 = System.currentTimeMillis();
                json.put(decodeString(3, '\0', 364).intern(), readCpuUsage());
                long time2 = System.currentTimeMillis();
                // UNSUPPORTED means the device keeps no counters; then the rate and total fields
                // are left out.
                if (totalRx1 != TrafficStats.UNSUPPORTED) {
                    long totalRx2 = TrafficStats.getTotalRxBytes();
                    long dif2 = totalRx2 - totalRx1;
                    int rxRate = Math.round(dif2 * (1000.0F / (time2 - time1)));
                    json.put(decodeString(4, '\0', 367).intern(), rxRate);
                    json.put(decodeString(4, '\u5e61', 371).intern(), totalRx2);
                }
                if (uid != -1 && localRx1 != TrafficStats.UNSUPPORTED) {
                    long localRx2 = TrafficStats.getUidRxBytes(uid);
                    long dif3 = localRx2 - localRx1;
                    int localRxRate = Math.round(dif3 * (1000.0F / (time2 - time1)));
                    json.put(decodeString(4, '\u05b3', 375).intern(), localRxRate);
                    json.put(decodeString(4, '\0', 379).intern(), localRx2);
                }
                json.put(decodeString(4, '\0', 383).intern(), NetworkReceiver.isConnected());
            } catch (Throwable th) {
                LogUtils.LogError(LOGTAG, decodeString(35, '\0', 387).intern(), th);
            }

            // Memory sizes are divided by 0x100000 to give MiB; 1,610,612,736 bytes gives 1536.
            // The low-memory flag is written only when true, and total memory only from Jelly Bean
            // on, where MemoryInfo has totalMem.
            try {
                ActivityManager activityManager = (ActivityManager) ActivityHolder.getInstance().context
                        .getSystemService(decodeString(8, '\ud341', 312).intern());
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(mi);
                json.put(decodeString(4, '\0', 320).intern(), mi.availMem / 0x100000L);
                json.put(decodeString(4, '\ud3d9', 324).intern(), mi.threshold / 0x100000L);

                if (mi.lowMemory) {
                    json.put(decodeString(4, '\u084e', 328).intern(), mi.lowMemory);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    json.put(decodeString(4, '\0', 332).intern(), mi.totalMem / 0x100000L);
                }
            }
            catch (Throwable th) {
                LogUtils.LogError(LOGTAG, decodeString(28, '\0', 336).intern() + th.getLocalizedMessage());
            }

            // Adds the last known location when permission allows; see putLastLocation.
            putLastLocation(json);

            String thisPackageName = ActivityHolder.getInstance().context.getPackageName();

            // package name
            try {
                json.put(decodeString(2, '\0', 682).intern(), thisPackageName);
            } catch (JSONException e) {
                LogUtils.LogError(LOGTAG, decodeString(34, '\0', 684).intern(), e);
            }

            PackageManager pm = ActivityHolder.getInstance().context.getPackageManager();

            // install package name
            try {
                // getInstallerPackageName can return null for sideloaded apps, and put with null
                // then stores no key.
                json.put(decodeString(2, '\ub951', 718).intern(), pm.getInstallerPackageName(thisPackageName));
            } catch (JSONException e) {
                LogUtils.LogDebug(LOGTAG, decodeString(52, '\u4fea', 720).intern() + e.getLocalizedMessage());
            }

            // package version
            try {
                PackageInfo info = pm.getPackageInfo(thisPackageName, 0);
                // Stored as a string, while versionName keeps its own type.
                json.put(decodeString(2, '\0', 772).intern(), Integer.toString(info.versionCode));
                json.put(decodeString(2, '\0', 774).intern(), info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.LogDebug(LOGTAG, decodeString(33, '\u4346', 776).intern() + thisPackageName
                        + decodeString(10, '\u4bc7', 809).intern() + e.getLocalizedMessage());
            } catch (JSONException e) {
                LogUtils.LogDebug(LOGTAG, decodeString(46, '\0', 819).intern() + e.getLocalizedMessage());
            }

            try {
                // The label comes from the application info, so it follows the app's current
                // locale resources.
                ApplicationInfo appInfo = pm.getApplicationInfo(thisPackageName, 0);
                json.put(decodeString(2, '\0', 865).intern(), pm.getApplicationLabel(appInfo).toString());
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.LogDebug(LOGTAG, decodeString(33, '\u4346', 776).intern() + thisPackageName
                        + decodeString(10, '\u4bc7', 809).intern()
                        + e.getLocalizedMessage());
            } catch (JSONException e) {
                LogUtils.LogDebug(LOGTAG, decodeString(43, '\0', 867).intern() + e.getLocalizedMessage());
            }

            putScreenSize(json);
        }

        return json;
    }

    /**
     * Probes for two classes by name in order, and the first one found sets a one-character label.
     * If neither is present, the default label stays. Class.forName also initializes a class it
     * finds.
     */
    private static String getFrameworkName() {
        String frameworkName = decodeString(1, '\ue972', 991).intern();

        try {
            Class.forName(decodeString(30, '\uea59', 910).intern());
            frameworkName = decodeString(1, '\0', 940).intern();
        }
        catch (ClassNotFoundException e1) {

            try {
                Class.forName(decodeString(49, '\u56d0', 941).intern());
                frameworkName = decodeString(1, '\ubb8e', 990).intern();
            }
            catch (ClassNotFoundException e2) {
            }
        }

        return frameworkName;
    }

    /**
     * Reads pixel size from the current activity's default display. Without a current activity,
     * both values are -1 so the key is always present.
     */
    private static void putScreenSize(JSONObject json) {
        try {
            JSONObject screenSizeJSON = new JSONObject();

            Activity activity = ViewTracker.getCurrentActivity();
            if (activity != null) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels;
                int height = displaymetrics.heightPixels;

                screenSizeJSON.put(decodeString(1, '\0', 191).intern(), width);
                screenSizeJSON.put(decodeString(1, '\0', 192).intern(), height);
            } else {
                screenSizeJSON.put(decodeString(1, '\0', 191).intern(), -1);
                screenSizeJSON.put(decodeString(1, '\0', 192).intern(), -1);
            }

            json.put(decodeString(4, '\0', 193).intern(), screenSizeJSON);
        } catch (Exception e) {
            LogUtils.LogError(LOGTAG, decodeString(25, '\0', 197).intern(), e);
        }
    }

    /**
     * With the decoded location permission granted, asks one named provider for its cached fix,
     * without requesting a new one. It writes latitude, longitude, accuracy, altitude, speed and
     * bearing joined by a one-character separator in that order. No cached fix means no key.
     */
    private static void putLastLocation(JSONObject obj) {
        try {
            LocationManager locationManager = (LocationManager) ActivityHolder.getInstance().context
                    .getSystemService(decodeString(8, '\0', 222).intern());

            int perm = ActivityHolder.getInstance().context.checkCallingOrSelfPermission(
                    decodeString(39, '\0', 230).intern());
            if (perm == PackageManager.PERMISSION_GRANTED) {

                Location location = locationManager.getLastKnownLocation(decodeString(7, '\u5760', 269).intern());
                if (location != null) {
                    String locationStr = location.getLatitude() + decodeString(1, '\0', 311).intern()
                            + location.getLongitude() + decodeString(1, '\0', 311).intern()
                            + location.getAccuracy() + decodeString(1, '\0', 311).intern()
                            + location.getAltitude() + decodeString(1, '\0', 311).intern()
                            + location.getSpeed() + decodeString(1, '\0', 311).intern()
                            + location.getBearing();
                    obj.put(decodeString(4, '\0', 276).intern(), locationStr);
                }
            }
        } catch (Exception e) {
            LogUtils.LogError(LOGTAG, decodeString(31, '\u2cd1', 280).intern() + e.getLocalizedMessage());
        }
    }

    /**
     * Fetched at most once per process: success caches the ID, and failure caches "" so later
     * calls don't retry. Errors such as a missing Play services class are caught alongside
     * exceptions, and both try the fallback. A null ID from the library is stored as "" too.
     * Callers get null for the empty cache.
     */
    private static String fetchAdvertisingId(Context context) {
        if (advertisingId == null) {
            try {
                AdvertisingIdClient.Info advInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                advertisingId = advInfo.getId();
            }
            catch (Error error) {
                advertisingId = fetchAdvertisingIdFallback(context, error);
            }
            catch (Exception ex) {
                advertisingId = fetchAdvertisingIdFallback(context, ex);
            }

            if (advertisingId == null) {
                advertisingId = "";
            }
        }

        return TextUtils.isEmpty(advertisingId) ? null : advertisingId;
    }

    /**
     * Second attempt through AdvertisingIdFetcher. If it also fails, a warning is logged, and with
     * debug logging on the first throwable is logged too, so the root cause is not lost. Returns
     * null on failure.
     */
    private static String fetchAdvertisingIdFallback(Context context, Throwable originalException) {
        String advertisingId = null;

        LogUtils.LogWarning(LOGTAG, decodeString(56, '\u0459', 1199).intern());

        try {
            advertisingId = AdvertisingIdFetcher.fetchInfo(context).advertisingId;
        }
        catch( Exception ex ) {
            LogUtils.LogWarning(LOGTAG, decodeString(58, '\u3daf', 1255).intern());

            if (LogUtils.logDebug) {
                Log.w(LOGTAG, originalException);
            }
        }

        return advertisingId;
    }

    /**
     * Cached after the first read. An empty or missing Settings value is logged and replaced by a
     * decoded seven-character default, which is cached as well, so this never returns an empty
     * string.
     */
    private static String fetchAndroidId(Context context) {
        if (androidId == null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), decodeString(10, '\u3d51', 1111).intern());
            if (TextUtils.isEmpty(androidId)) {
                LogUtils.LogError(LOGTAG, decodeString(25, '\u6d55', 1121).intern());
                androidId = decodeString(7, '\0', 1146).intern();
            }
        }

        return androidId;
    }

    /**
     * The class probe runs once and its result is kept in storeType. A stored ID is read from a
     * named preferences file only when the probe found the class. Catching Throwable also covers
     * linkage errors from Class.forName.
     */
    private static String getCachedDeviceId() {
        if (cachedDeviceId == null) {
            if (storeType == null) {
                try {
                    Class.forName(decodeString(25, '\0', 1153).intern());
                    storeType = decodeString(4, '\0', 1178).intern();
                } catch (Throwable e) {
                    storeType = decodeString(5, '\0', 1182).intern();
                }
            }

            if (storeType.equals(decodeString(4, '\0', 1178).intern())) {
                cachedDeviceId = ActivityHolder.getInstance().context
                        .getSharedPreferences(decodeString(8, '\0', 1187).intern(), Context.MODE_PRIVATE)
                        .getString(decodeString(4, '\u94fc', 1195).intern(), null);
            }
        }

        return cachedDeviceId;
    }

    /**
     * Uses the configured locale's country first. Only if that is empty does it geocode the newest
     * known location. The class lock stays held during geocoding, so other synchronized helpers
     * here wait until it ends. On failure the cache is reset to null and "" is returned, so the
     * next call tries again.
     */
    private static String getCountryCode() {
        synchronized (RequestUtils.class) {
            if (countryCode == null) {
                countryCode = ActivityHolder.getInstance().context.getResources().getConfiguration().locale.getCountry();
                if (TextUtils.isEmpty(countryCode)) {
                    // get the locale from the location but might be expensive.
                    Location location = getBestLastLocation();
                    countryCode = getCountryCodeFromLocation(location);
                    if (TextUtils.isEmpty(countryCode)) {
                        countryCode = null; // no country code obtained.
                        LogUtils.LogWarning(LOGTAG, decodeString(24, '\uab4b', 1508).intern());
                        return "";
                    }
                }
            }

            return countryCode;
        }
    }

    /**
     * Picks the most recent fix by getTime across every provider, including disabled ones. Any
     * exception, such as a SecurityException from a provider the app lacks permission for, ends
     * the scan and gives null.
     */
    private static Location getBestLastLocation() {
        try {
            LocationManager locationManager = (LocationManager) ActivityHolder.getInstance().context
                    .getSystemService(decodeString(8, '\0', 222).intern());

            Location bestLocation = null;

            List<String> providers = locationManager.getAllProviders();
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);

                // keep the most recent fix
                if (location != null && (bestLocation == null || bestLocation.getTime() < location.getTime())) {
                    bestLocation = location;
                }
            }

            return bestLocation;
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * Asks the Geocoder for at most one address and takes its country code. A null location or an
     * empty result gives null, and an IOException is logged and also gives null.
     */
    private static String getCountryCodeFromLocation(Location location) {

        String countryCode = null;

        if (location != null) {
            Geocoder geocoder = new Geocoder(ActivityHolder.getInstance().context);
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if ( addresses != null && addresses.size() > 0 ) {
                    countryCode = addresses.get(0).getCountryCode();
                }
            } catch (IOException e) {
                LogUtils.LogError(LOGTAG, decodeString(51, '\u6697', 1532).intern(), e);
            }
        }

        return countryCode;
    }

    /**
     * Reads a file's first line twice, 100 ms apart, splitting on a one-character separator. Token
     * 5 is counted as idle time, and tokens 2, 3, 4, 6, 7 and 8 as busy time. The result is the
     * busy delta over the total delta, as a percentage. Busy 100 to 130 and idle 900 to 970 give
     * 30 over 100, so 30. A missing file gives -1 silently, and any other failure is logged and
     * gives -1.
     */
    private static int readCpuUsage() {
        int currentCpu = -1;
        try {
            RandomAccessFile reader = new RandomAccessFile(decodeString(10, '\0', 422).intern(),
                    decodeString(1, '\0', 432).intern());
            String load = reader.readLine();

            String[] toks = load.split(decodeString(1, '\ubbb5', 433).intern());
            long idle = Long.parseLong(toks[5]);
            long cpu = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            try {

                Thread.sleep(100);

            } catch (Exception e) {
            }

            // seek(0) reopens the read at the start, so the second sample comes from fresh file
            // content without reopening the file.
            reader.seek(0);
            load = reader.readLine();
            reader.close();

            toks = load.split(decodeString(1, '\ubbb5', 433).intern());
            long idle2 = Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            float cpuDif = (float)(cpu2 - cpu);
            currentCpu = Math.round(cpuDif / (cpu2 + idle2 - (idle + cpu)) * 100.0F);

        } catch (FileNotFoundException e) {
            currentCpu = -1;
        } catch (Throwable th) {
            LogUtils.LogError(LOGTAG, decodeString(23, '\0', 434).intern(), th);
            currentCpu = -1;
        }
        return currentCpu;
    }

    /**
     * AlertDialog needs a Context that can host windows, such as an Activity, and must be shown on
     * the UI thread. The neutral button only dismisses the dialog.
     */
    public static void showDialog(Context context, String msg) {
        AlertDialog alertDialog = (new AlertDialog.Builder(context)).create();
        alertDialog.setTitle(decodeString(14, '\ud938', 1874).intern());
        alertDialog.setMessage(msg);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, decodeString(2, '\0', 1888).intern(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Base64-decodes the input and drops its first 16 bytes; the IV comes from ivServer as hex,
     * and only its first block-size bytes are used. The key is derived from password and salt with
     * one iteration and a 256-bit length. Base64 errors, and input shorter than 16 bytes, throw
     * before the try and reach the caller. Failures inside the try are logged and return "", since
     * nothing is appended until the whole stream has been read.
     */
    public static String decryptString(String encrypted, String password,
                                       String ivServer, String saltServer) {
        ByteArrayInputStream buffer = null;
        CipherInputStream decrypter = null;
        StringBuilder builder = new StringBuilder();

        byte[] entireStr = Base64.decode(encrypted.getBytes(), Base64.DEFAULT);
        byte[] ciphertext = Arrays.copyOfRange(entireStr, 16, entireStr.length);

        try {
            byte[] iv = hexToBytes(ivServer);
            byte[] salt = hexToBytes(saltServer);
            Cipher decrypterCrypto = Cipher.getInstance(decodeString(20, '\u1a8c', 1429).intern());

            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 1, 256);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(decodeString(34, '\0', 1449).intern(),
                    decodeString(2, '\u64d9', 1483).intern());
            SecretKey key = keyFactory.generateSecret(keySpec);

            decrypterCrypto.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv, 0,
                    decrypterCrypto.getBlockSize()));
            buffer = new ByteArrayInputStream(ciphertext);
            decrypter = new CipherInputStream(buffer, decrypterCrypto);

            // Reads in 8 KB chunks into an in-memory buffer until the stream returns -1.
            byte[] buff = new byte[8192];
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            int len = decrypter.read(buff);
            while(len >= 0) {
                plain.write(buff, 0, len);

                len = decrypter.read(buff);
            }
            // Decoded once, so a character split between two reads stays whole.
            builder.append(new String(plain.toByteArray(), decodeString(5, '\0', 1053).intern()));

        } catch (Exception e) {
            ErrorLogger.logWithFlag(LOGTAG, decodeString(23, '\u8089', 1485).intern(), e, false);

        } finally {
            try {
                if(decrypter != null) {
                    decrypter.close();
                }
            } catch (IOException e) {}
        }

        return builder.toString();
    }

    /**
     * The key pieces and the Mac algorithm name come from the local arrays and the app tag.
     * mac.getAlgorithm() reuses that same name for the key spec, so the two always agree. Any
     * failure from here on is logged and gives null, not a partial signature.
     */
    public static String signPayload(String payload) {
        int[] keyIndexes = {};
        char[] secretChars = {};

        // The signing key is assembled from pieces of the embedded secret and the app key
        String secretString = new String(secretChars);
        String appKey = LogMessageBuilder.getInstance().tag;
        String prefix = emptyString;
        String secret = new String(new char[]{}) + secretString;
        String keySource = prefix + appKey;
        String part1 = secret.substring(keyIndexes[keyIndexes[3]], keyIndexes[keyIndexes[3]] + keyIndexes[2]);
        String part2 = secret.substring(keyIndexes[keyIndexes[14]],
                keyIndexes[keyIndexes[14]] + keyIndexes[keyIndexes[16]]);
        String part3 = secret.substring(keyIndexes[5] + keyIndexes[keyIndexes[17]],
                keyIndexes[5] + keyIndexes[keyIndexes[17]] + 4);
        String part4 = secret.substring(keyIndexes[keyIndexes[13]], keyIndexes[keyIndexes[13]] + keyIndexes[2]);
        String part5 = secret.substring(keyIndexes[keyIndexes[4]], keyIndexes[keyIndexes[4]] + keyIndexes[10]);
        String infix = decodeString(1, '\0', 1420).intern();
        String part6 = keySource.substring(keyIndexes[7] - (keyIndexes[5] + keyIndexes[keyIndexes[17]]),
                keyIndexes[7] - (keyIndexes[5] + keyIndexes[keyIndexes[17]]) + keyIndexes[2] - keyIndexes[1]);
        String part7 = keySource.substring(keyIndexes[keyIndexes[7] - 2],
                keyIndexes[keyIndexes[7] - 2] + keyIndexes[6] - keyIndexes[5]);
        String part8 = keySource.substring(keyIndexes[keyIndexes[7] - 2] << 1,
                (keyIndexes[keyIndexes[7] - 2] << 1) + keyIndexes[16] - keyIndexes[13]);
        String part9 = keySource.substring(keyIndexes[12] - (keyIndexes[7] - 2),
                keyIndexes[12] - (keyIndexes[7] - 2) + 1);
        int lastStart = keyIndexes[12] - (keyIndexes[7] - keyIndexes[6] / 2) - 2;
        String key = part1 + part2 + part3 + part4 + part5 + infix + part6 + part7 + part8 + part9
                + keySource.substring(lastStart, keyIndexes[2] + lastStart);

        String signature;
        try {
            Mac mac = Mac.getInstance(new String(new char[]{}));
            mac.init(new SecretKeySpec(key.getBytes(decodeString(5, '\0', 1053).intern()), mac.getAlgorithm()));
            // Both characters are removed with replaceAll, which reads its first argument as a
            // regex. Payloads that differ only in these characters get the same signature.
            String cleaned = payload.replaceAll(decodeString(1, '\ubbb5', 433).intern(), "")
                    .replaceAll(decodeString(1, '\0', 1421).intern(), "");
            signature = com.dralatec.util.ByteEncoder.encode(
                    mac.doFinal(cleaned.getBytes(decodeString(5, '\0', 1053).intern())));
        } catch (Exception e) {
            LogUtils.LogError(LOGTAG, decodeString(7, '\ue431', 1422).intern() + e.getLocalizedMessage());
            signature = null;
        }

        return signature;
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first; "0aff" gives {0x0a, (byte)
     * 0xff}, which is -1. An odd length fails at the last character, and a non-hex character gives
     * -1 from Character.digit, which goes into the byte without error.
     */
    private static byte[] hexToBytes(String str) {
        int len = str.length();
        byte[] data = new byte[len/2];
        for(int i = 0; i < len; i+=2) {
            data[i/2] = (byte)((Character.digit(str.charAt(i), 16) << 4)
                    +Character.digit(str.charAt(i+1), 16));
        }

        return data;
    }

    /**
     * Applies URL decoding until the text stops changing, so double-encoded input is fully
     * unwrapped: "%2541" becomes "%41" and then "A". If a decode throws, for example on a
     * malformed escape, the last good text gets four literal replacements, each of a
     * three-character sequence by one character. Each replacement repeats until nothing changes,
     * because a replacement can form a new occurrence. Decoding stops after that pass.
     */
    private static String urlDecodeFully(String encoded) {
        String current = encoded;

        while (true) {
            try {
                encoded = URLDecoder.decode(current, decodeString(5, '\0', 1053).intern());
                if (!encoded.equals(current)) {
                    current = encoded;
                }
                else {
                    break;
                }
            }
            catch(Exception e) {
                encoded = current;

                String from = decodeString(3, '\0', 1860).intern();
                String to = decodeString(1, '\uef5f', 1863).intern();
                while (true) {
                    current = encoded.replace(from, to);
                    if (!current.equals(encoded)) {
                        encoded = current;
                    } else {
                        break;
                    }
                }

                from = decodeString(3, '\ue484', 1864).intern();
                // The replacement characters here and below are the same marker and pair
                // characters used by extractNestedUrl.
                to = decodeString(1, '\0', 1051).intern();
                while (true) {
                    current = encoded.replace(from, to);
                    if (!current.equals(encoded)) {
                        encoded = current;
                    } else {
                        break;
                    }
                }

                from = decodeString(3, '\0', 1867).intern();
                to = decodeString(1, '\u083f', 1052).intern();
                while (true) {
                    current = encoded.replace(from, to);
                    if (!current.equals(encoded)) {
                        encoded = current;
                    } else {
                        break;
                    }
                }

                from = decodeString(3, '\u9b93', 1870).intern();
                to = decodeString(1, '\0', 1873).intern();
                while (true) {
                    current = encoded.replace(from, to);
                    if (!current.equals(encoded)) {
                        encoded = current;
                    } else {
                        break;
                    }
                }

                encoded = current;
                break;
            }
        }

        return encoded;
    }

    /**
     * Returns a new mutable list each time, so copyAdvertisingKeys and removeAdvertisingKeys can
     * append to it safely.
     */
    private static List<String> getUrlKeys() {
        List<String> keys = new ArrayList<String>();
        keys.add(LocalEventConsts.EVENT_KEY_DESTINATION_URL);
        keys.add(LocalEventConsts.EVENT_KEY_FINAL_URL);
        keys.add(LocalEventConsts.EVENT_KEY_SOURCE_URL);
        keys.add(LocalEventConsts.EVENT_KEY_ADVERTISER_ID);
        return keys;
    }

    /**
     * A level of -1 never equals the traversal counter, so the walk goes all the way up to Object.
     */
    public static Field[] getAllFields(Object obj, boolean getFieldsOfSuperclass) {
        Class<?> clazz = obj.getClass();
        return getAllFields(clazz, getFieldsOfSuperclass, -1);
    }

    /**
     * Joins the class's declared fields with its public fields (including inherited public ones),
     * then does the same for each superclass while the level limit allows. With level 2 it takes
     * clazz plus two ancestors. With level 0 it takes no ancestors even when getFieldsOfSuperclass
     * is true.
     */
    private static Field[] getAllFields(Class<?> clazz, boolean getFieldsOfSuperclass, int level) {
        Field[] fields = clazz.getDeclaredFields();

        Field[] publicFields = clazz.getFields();
        fields = concatFields(fields, publicFields);

        if (getFieldsOfSuperclass) {
            int levelsTraversed = 0;
            clazz = clazz.getSuperclass();
            while (clazz != null && levelsTraversed != level) {
                Field[] superFields = clazz.getDeclaredFields();
                fields = concatFields(fields, superFields);

                Field[] publicSuperFields = clazz.getFields();
                fields = concatFields(fields, publicSuperFields);

                clazz = clazz.getSuperclass();
                levelsTraversed++;
            }
        }

        return fields;
    }

    /**
     * Keeps order: all of first, then all of second; neither input array is changed.
     */
    public static Field[] concatFields(Field[] first, Field[] second) {
        int firstLen  = first.length;
        int secondLen = second.length;

        Field[] result = new Field[firstLen + secondLen];

        System.arraycopy(first , 0, result, 0       , firstLen );
        System.arraycopy(second, 0, result, firstLen, secondLen);

        return result;
    }

    public static FieldDefinitionImpl.FieldDefinitionBuilderImpl newFieldDefinitionBuilder() {
        return new FieldDefinitionImpl.FieldDefinitionBuilderImpl();
    }

    /**
     * Searches the object's runtime class and reads instance values from obj.
     */
    public static String findStringField(Object obj, String pattern) {
        return findStringFieldValue(obj, obj.getClass(), pattern);
    }

    public static EventWrapper createWrapper(String eventName) {
        return new EventWrapper(eventName);
    }

    /**
     * With no instance, only static String fields can be read; reading an instance field throws
     * and that field is skipped.
     */
    public static String findStringField(Class<?> clazz, String pattern) {
        return findStringFieldValue(null, clazz, pattern);
    }

    /**
     * Checks only fields declared directly in clazz, not in superclasses. Returns the value of the
     * first String field whose whole value matches the regex. Reflection gives fields in no
     * guaranteed order, so with several matches the winner is not fixed. Read errors are skipped
     * silently.
     */
    private static String findStringFieldValue(Object obj, Class<?> clazz, String pattern) {
        Field[] allFields = clazz.getDeclaredFields();

        if (allFields != null) {
            for (int i = 0; i < allFields.length; ++i) {
                if (allFields[i].getType().equals(String.class)) {
                    allFields[i].setAccessible(true);
                    try {
                        String strValue = (String)allFields[i].get(obj);
                        if (strValue != null) {
                            Pattern p = Pattern.compile(pattern);
                            Matcher m = p.matcher(strValue);
                            if (m.matches()) {
                                return strValue;
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }

        return null;
    }

    /**
     * From Honeycomb on, plain execute() runs tasks one after another, so the thread-pool executor
     * is used to let this task run alongside others. Older releases fall back to execute().
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    @SuppressWarnings("deprecation")
    public static void executeOnPool(AsyncTask task,
                                     Object... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }

    /**
     * Finds the first non-final field declared directly in holder whose type is exactly
     * OnCompletionListener, and replaces its value with a wrapper around the existing listener and
     * the new one. It does nothing when no such field or no current listener exists, or when the
     * value is already wrapped, so repeated calls don't stack wrappers.
     */
    private static void hookCompletionListener(Class<?> holder, Object view,
                                               MediaPlayer.OnCompletionListener listener) {
        try {

            Field completionListener = findFieldByType(holder,
                    MediaPlayer.OnCompletionListener.class, 0, true,
                    0, Modifier.FINAL, false, 0);

            if (completionListener == null) {
                return;
            }

            MediaPlayer.OnCompletionListener existingListener = (MediaPlayer.OnCompletionListener) completionListener
                    .get(view);
            if (existingListener == null) {
                return;
            }

            if (existingListener instanceof CompletionListenerWrapper) {
                return;
            } else {
                completionListener.set(view, new CompletionListenerWrapper(existingListener,
                        listener));
            }
        } catch (Exception ex) {
            ErrorLogger.logWithFlag(LOGTAG, decodeString(41, '\u7a8d', 1935).intern(), ex, false);
        }
    }

    /**
     * Searches the view's own runtime class only, since superclass search is off; a field declared
     * in a parent class is not found.
     */
    public static void wrapCompletionListener(View view, MediaPlayer.OnCompletionListener listener) {
        hookCompletionListener(view.getClass(), view, listener);
    }

    /**
     * Searches MediaPlayer's declared fields and modifies the given player instance.
     */
    public static void wrapCompletionListener(MediaPlayer mediaPlayer, MediaPlayer.OnCompletionListener listener) {
        hookCompletionListener(MediaPlayer.class, mediaPlayer, listener);
    }

    /**
     * Looks in VideoView's declared fields for a field of the prepared-listener type, using a
     * definition that sets only the type to find. The same rules apply as for completion
     * listeners: no field, no current listener, or an existing wrapper means no change. A view
     * that isn't a VideoView makes the field access throw, which is logged.
     */
    public static void wrapPreparedListener(View view, MediaPlayer.OnPreparedListener listener) {
        try {
            Field preparedListener = findField(
                    VideoView.class,
                    new FieldDefinitionImpl.FieldDefinitionBuilderImpl()
                            .setTypeToFind(MediaPlayer.OnPreparedListener.class).build());

            if (preparedListener == null) {
                return;
            }

            MediaPlayer.OnPreparedListener existingListener = (MediaPlayer.OnPreparedListener) preparedListener
                    .get(view);
            if (existingListener == null) {
                return;
            }

            if (existingListener instanceof PreparedListenerWrapper) {
                return;
            } else {
                preparedListener.set(view, new PreparedListenerWrapper(existingListener, listener));
            }
        } catch (Exception ex) {
            ErrorLogger.logWithFlag(LOGTAG, decodeString(39, '\0', 1976).intern(), ex, false);
        }
    }

    /**
     * The wrapper is installed through the public setter, which also marks the view clickable.
     * Views with no current click listener, or one already wrapped, are left alone.
     */
    public static void wrapOnClickListener(View view, View.OnClickListener listener) {
        View.OnClickListener existingListener = getOnClickListener(view);
        if (existingListener == null) {
            return;
        }

        if (!(existingListener instanceof ClickListenerWrapper)) {
            view.setOnClickListener(new ClickListenerWrapper(existingListener, listener));
        }
    }

    /**
     * Same rules as wrapOnClickListener, applied to the touch listener.
     */
    public static void wrapOnTouchListener(View view, View.OnTouchListener listener) {
        View.OnTouchListener existingListener = getOnTouchListener(view);
        if (existingListener == null) {
            return;
        }

        if (!(existingListener instanceof TouchListenerWrapper)) {
            view.setOnTouchListener(new TouchListenerWrapper(existingListener, listener));
        }
    }

    /**
     * getGlobalVisibleRect overwrites the rectangle set by getHitRect and returns whether any part
     * of the view is visible on screen. View calls belong on the UI thread, which also keeps the
     * shared rectangle from being used by two callers at once.
     */
    public static boolean isViewVisible(View view) {
        view.getHitRect(visibleRect);
        return view.getGlobalVisibleRect(visibleRect);
    }

    /**
     * Replaces the snapshot before filling it, so a failed put leaves a partial object that
     * collectDeviceInfo still merges. One integer extra is stored as it is, with -1 when absent.
     * The percentage is level times 100 over scale, rounded; level 45 and scale 50 give 90.
     */
    public static void storeBatteryInfo(Intent intent) {
        synchronized (RequestUtils.class) {
            batteryInfo = new JSONObject();

            try {
                batteryInfo.put(decodeString(4, '\0', 1).intern(),
                        intent.getIntExtra( decodeString(7, '\0', 5).intern(), -1));

                int level = intent.getIntExtra(decodeString(5, '\0', 12).intern(), -1);
                int scale = intent.getIntExtra(decodeString(5, '\0', 17).intern(), -1);

                batteryInfo.put(decodeString(4, '\0', 22).intern(), Math.round(level * 100.0F / scale));
            } catch (Exception ex) {
                LogUtils.LogDebug(LOGTAG, decodeString(37, '\0', 47).intern() + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Registers a LocalBroadcastManager receiver for the action eventNameAndObj and bumps that
     * name's receiver count. storeObject copies the count, so every registered receiver must
     * handle an object before it is dropped.
     */
    public static void registerEventReceiver(Context context, final String eventNameAndObj,
                                             final LocalEvent localEvent) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            // The receiver has its own seed and table, decoded the same way as decodeString.
            private final long receiverKeySeed = -6014107642118291645L;
            private final char[] receiverKeyChars = {};

            private String decodeReceiverString(int length, char key, int offset) {
                char[] chars = new char[length];
                for (int low = 0; low < length; low++) {
                    chars[low] = (char) (receiverKeyChars[offset + low] ^ (low * receiverKeySeed) ^ key);
                }

                return new String(chars);
            }

            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // Reads the user-info JSON, then object UUID extras numbered 0, 1, 2 and so on
                // until the first one is missing. Each UUID maps to its stored object, in order,
                // with null for an unknown UUID.
                String tag = decodeReceiverString(21, '\u7b25', 0).intern();
                LogUtils.LogDebug(tag, decodeReceiverString(15, '\0', 21).intern() + intent.getAction()
                        + decodeReceiverString(13, '\0', 36).intern() + intent.getExtras());

                JSONObject userInfo = new JSONObject();
                List<String> uuids = new ArrayList<String>();
                List<Object> objects = new ArrayList<Object>();

                try {
                    String userInfoString = intent.getStringExtra(LocalEventConsts.EVENT_KEY_USER_INFO);
                    // If this parse throws, the UUID loop below never runs, so the event is
                    // delivered with no objects and no counts are lowered.
                    userInfo = userInfoString != null ? new JSONObject(userInfoString) : userInfo;

                    int i = 0;
                    while (true) {
                        String uuid = intent.getStringExtra(LocalEventConsts.EVENT_KEY_OBJECT_UUID + i);
                        if (uuid != null) {
                            uuids.add(uuid);

                            Object storedObject = getStoredObject(uuid);

                            objects.add(storedObject);

                            LogUtils.LogDebug(tag, decodeReceiverString(13, '\u4090', 49).intern() + storedObject
                                    + decodeReceiverString(11, '\u530e', 62).intern() + uuid);

                            ++i;
                        } else {
                            break;
                        }
                    }

                    // The filter matches only the action eventNameAndObj, so reading the count
                    // through the intent's action and writing it through eventNameAndObj use the
                    // same key. A count of 1, or none, means this is the last receiver, so the
                    // object and its count are removed; otherwise the count drops by one. With two
                    // receivers the first takes 2 to 1 and the second removes the object.
                    synchronized (RequestUtils.class) {
                        Iterator<String> it = uuids.iterator();
                        while (it.hasNext()) {
                            String uuid = it.next();

                            String key = intent.getAction()
                                    + decodeReceiverString(1, '\0', 73).intern() + uuid;
                            Integer referenceCount = (Integer)objectRefCounts.get(key);
                            if (referenceCount == null || referenceCount == 1) {
                                pendingObjects.remove(uuid);
                                objectRefCounts.remove(eventNameAndObj
                                        + decodeReceiverString(1, '\0', 73).intern() + uuid);
                            } else {
                                objectRefCounts.put(eventNameAndObj
                                        + decodeReceiverString(1, '\0', 73).intern() + uuid, referenceCount - 1);
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    LogUtils.LogError(tag, decodeReceiverString(39, '\u0944', 74).intern() + eventNameAndObj);
                    LogUtils.LogError(tag, decodeReceiverString(8, '\0', 113).intern() + e.getLocalizedMessage());
                }

                // Any Throwable from the listener is caught here so it never reaches
                // LocalBroadcastManager. It is logged with the event type, taken as the text after
                // the first separator in eventNameAndObj.
                try {
                    localEvent.onEvent(userInfo, objects.toArray());
                }
                catch (Throwable th) {
                    try {
                        String eventType = eventNameAndObj;
                        if (eventType.contains(decodeReceiverString(1, '\0', 73).intern())) {
                            eventType = eventType.substring(
                                    eventType.indexOf(decodeReceiverString(1, '\0', 73).intern()) + 1);
                        }

                        ErrorLogger.logThrowable(tag, decodeReceiverString(21, '\0', 121).intern() + eventNameAndObj,
                                decodeReceiverString(6, '\u4222', 142).intern() + eventType +
                                        decodeReceiverString(1, '\u0662', 148).intern(), th);
                        LogUtils.ExtLogError( decodeReceiverString(21, '\0', 121).intern() + eventType);

                        LogUtils.LogError(tag, decodeReceiverString(8, '\0', 149).intern(), th);
                    }
                    catch (Exception ex) {
                    }
                }
            }
        };
        // The receiver is handed to the event object before registration, so that object holds the
        // same instance the manager will call.
        localEvent.setBroadcastReceiver(receiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(eventNameAndObj));

        // Counts registrations per event name; storeObject reads this count for each new object.
        synchronized (RequestUtils.class) {
            Integer referenceCount = (Integer)receiverCounts.get(eventNameAndObj);
            if (referenceCount == null) {
                referenceCount = 0;
            }

            receiverCounts.put(eventNameAndObj, referenceCount + 1);
        }
    }

    /**
     * Stores obj under a new random UUID, which the caller puts in the broadcast extras. The
     * number of receivers currently registered for eventSubName becomes the object's remaining
     * count. With no receivers that count is null, and the first receiver to see it treats itself
     * as the last.
     */
    public static String storeObject(Object obj, String eventSubName) {
        synchronized (RequestUtils.class) {
            String uuid = UUID.randomUUID().toString();

            pendingObjects.put(uuid, obj);
            String key = eventSubName + decodeString(1, '\0', 0).intern() + uuid;

            objectRefCounts.put(key, receiverCounts.get(eventSubName));

            return uuid;
        }
    }

    /**
     * A static synchronized method locks RequestUtils.class, the same monitor as the synchronized
     * blocks.
     */
    private static synchronized Object getStoredObject(String uuid) {
        if (uuid == null) {
            return null;
        } else {
            return pendingObjects.get(uuid);
        }
    }

    /**
     * Tests a field in this order: definition present, every include modifier present, no exclude
     * modifier present, type not ignored, then exact type or assignable type. Only a field that
     * passes all of these can use up the skip counter. An include mask of 0 always passes, and an
     * exclude of Modifier.FINAL rejects final fields.
     */
    static class FieldFilter {

        FieldDefinition definition;
        int skipCount;

        public boolean matches(Field field) {
            if (definition == null) {
                return false;
            }

            if ((field.getModifiers() & definition.getModifiersToInclude())
                    != definition.getModifiersToInclude()) {
                return false;
            }

            if ((field.getModifiers() & definition.getModifiersToExclude()) != 0) {
                return false;
            }

            if (definition.getTypesToIgnore().contains(field.getType())) {
                return false;
            }

            if (definition.shouldSearchForExactType()) {
                if (!field.getType().equals(definition.getTypeToFind())) {
                    return false;
                }
            } else {
                if (!definition.getTypeToFind().isAssignableFrom(
                        field.getType())) {
                    return false;
                }
            }

            // Each skipped match lowers the counter, so with skipCount 2 the third passing field
            // is the first one accepted.
            if (skipCount != 0) {
                --skipCount;
                return false;
            }

            return true;
        }

    }

    private static final String emptyString = new String(new char[]{});

    /**
     * Starts the same request task as addListener, with usePayload set to true.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static void addAsyncListener(String url, ResponseCallback httpListener) {
        startTask(url, httpListener, true);
    }

    /**
     * Same as addAsyncListener but with usePayload set to false.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static void addListener(String url, ResponseCallback httpListener) {
        startTask(url, httpListener, false);
    }

    /**
     * UUID to stored object, filled by storeObject and cleared by the last receiver to use each
     * object.
     */
    private static HashMap pendingObjects = new HashMap();
    /**
     * Event name to number of registered receivers.
     */
    private static HashMap receiverCounts = new HashMap();
    /**
     * Event name plus separator plus UUID to the number of receivers that still have to handle
     * that object.
     */
    private static HashMap objectRefCounts = new HashMap();
    private static Rect visibleRect = new Rect();

    /**
     * An empty URL or a null listener is logged and nothing runs. Otherwise the task runs on the
     * thread pool from Honeycomb on, as in executeOnPool, with the URL and listener as its
     * parameters.
     */
    static void startTask(String url, ResponseCallback listener, boolean usePayload) {

        if (TextUtils.isEmpty(url) || listener == null) {
            LogUtils.LogError( LOGTAG, decodeString(71, '\0', 1313).intern());
            return;
        }

        AsyncTask task = new ServerRequestTask(url, listener, usePayload);
        Object[] params = new Object[] { url, listener };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            return;
        }
        task.execute(params);
    }
}
