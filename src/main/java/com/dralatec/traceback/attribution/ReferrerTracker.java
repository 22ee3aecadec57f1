/*
 * Wraps the AppsFlyer SDK's conversion listener and later reports the install referrer to
 * ActivityHolder, at most once per process. scheduleAttribution posts two runnables to the main
 * looper: one swaps AppsFlyer's listener for a ConversionListenerWrapper found by reflection, and
 * the other starts 5 seconds later and reports only if that swap succeeded. The report uses the
 * AppsFlyer referrer when it contains a marker, or else a JSON map kept in shared preferences, and
 * is retried every 5 seconds while neither is available. The static flags sent, listenerRegistered
 * and retryCount are shared by both runnables and by every call.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class waits for a return referrer and sends it to the server when received.
 */
public final class ReferrerTracker {

    private static long decodeKey = 3290408825631858508L;
    private static char[] encodedChars = {};

    // decodes a string of the given length stored at the given offset
    private static String decode(int length, char key, int offset) {
        // Each output char is the table char XORed with the position times the long key, which the
        // char cast cuts to 16 bits, and with the per-call key char.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    public static void scheduleAttribution(final Context context) {

        // The registration is posted without delay and the report with a 5-second delay on the
        // same looper, so registration runs first.
        Handler appsflyerRegisterHandler = new Handler(Looper.getMainLooper());
        appsflyerRegisterHandler.post(new SafeRunnable() {
            @Override
            public void safeRun() {

                try {
                    // The listener is not reached through a public accessor; the first field of
                    // the listener type on the AppsFlyer singleton is read instead, and
                    // setAccessible lets a private field be read.
                    Field conversionListenerField = IntegrationUtils.getFirstFieldOfType(AppsFlyerLib
                            .getInstance(), AppsFlyerConversionListener.class);
                    conversionListenerField.setAccessible(true);
                    AppsFlyerConversionListener conversionListener = (AppsFlyerConversionListener)
                            conversionListenerField.get(AppsFlyerLib.getInstance());
                    // The instanceof check keeps repeated calls from wrapping a wrapper. A null
                    // current listener also fails it and gets wrapped with a null delegate, whose
                    // calls then throw inside the wrapper and are swallowed there.
                    if (!(conversionListener instanceof ConversionListenerWrapper)) {
                        AppsFlyerLib.getInstance().registerConversionListener(context, new
                                ConversionListenerWrapper(conversionListener));
                    }
                    // This is set even when the listener was already wrapped. If any step above
                    // throws, the error is reported, the flag stays false, and the delayed report
                    // never sends.
                    listenerRegistered = true;
                } catch (Throwable e) {
                    IntegrationUtils.sendErrorForIntegration(decode(27, '\u2582', 3).intern(),
                            decode(28, '\u8959', 228).intern(), decode(9, '\u42d6', 84).intern(), e);
                }
            }
        });

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new SafeRunnable() {

            @Override
            public void safeRun() {

                // This is checked only when the runnable runs. If registration has not succeeded
                // by then, nothing is sent and no retry is scheduled.
                if (listenerRegistered && !sent) {
                    try {
                        // The count goes up on every attempt, including the first, and retries
                        // happen only while it is below 20. That allows at most 20 attempts, at 5,
                        // 10, … 100 seconds. Because the count is static and never reset, a later
                        // scheduleAttribution call gets fewer attempts.
                        retryCount++;
                        SharedPreferences prefs = context.getSharedPreferences(decode(14, '\ua93d', 93).intern(), Context.MODE_PRIVATE);
                        String referrer = AppsFlyerProperties.getInstance().getReferrer(context);

                        Map referrerExtras;

                        // The live referrer is used only when it is non-empty and contains the
                        // marker; otherwise the stored JSON map is the fallback.
                        if (referrer == null ||
                        		referrer.length() <= 0 ||
                        		!referrer.contains(decode(9, '\0', 107).intern())) {
                        
	                        String jsonMap = prefs.getString(decode(13, '\0', 116).intern(), null);
	
	                        if (jsonMap != null &&
	                        		jsonMap.length() > 0) {
	
	                            referrerExtras = parseJsonMap(jsonMap);
	
	                        } else {
	                            // Throwing here sends control to the retry branch below, so an
	                            // empty referrer together with no stored map counts as "not
	                            // available yet".
	                            throw new RuntimeException();
	                        }
	
                        } else {
                            referrerExtras = parseReferrer(context, referrer);
                        }

                        ActivityHolder.getInstance().reportEvent(decode(2, '\0', 226).intern(), referrerExtras,
                                getAppsFlyerUid(ActivityHolder.getInstance().context));
                        // This is set only after reportEvent returns. Once it is set, every later
                        // run of either runnable, including runs from new scheduleAttribution
                        // calls, skips the report.
                        sent = true;
                    } catch (Exception e) {
                        // retry while the referrer is not available yet
                        if (e instanceof RuntimeException && retryCount < 20) {
                            // A Handler made without a looper binds to the current thread's
                            // looper, which is the main one here. Reposting this same runnable
                            // keeps the shared counters in force.
                            Handler handler = new Handler();
                            handler.postDelayed(this, 5000L);
                        }
                    }
                }
            }
        }, 5000L);
    }

	/**
	 * Writes the AppsFlyer UID into the given JSON under a fixed key. A put failure is only
	 * logged. When the UID lookup fails it yields null, and Android's JSONObject.put with a null
	 * value removes that key.
	 */
	public static void addUidToJson(Context context, JSONObject json) {
		try {
			json.put(decode(3, '\0', 0).intern(), ReferrerTracker.getAppsFlyerUid(context));
		} catch (JSONException e) {
			LogUtils.LogError(decode(27, '\u2582', 3).intern(),
					decode(27, '\u4950', 30).intern(), e);
		}
	}
	
    /**
     * Returns null when AppsFlyer throws, after reporting the error, so callers must accept a
     * missing UID.
     */
    private static String getAppsFlyerUid(Context context) {
        String result = null;
        try {
            result = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        } catch (Throwable e) {
            IntegrationUtils.sendErrorForIntegration(decode(27, '\u2582', 3).intern(),
                    decode(27, '\0', 57).intern(), decode(9, '\u42d6', 84).intern(), e);
        }
        return result;
    }

    /**
     * Forwards every AppsFlyer callback to the listener it replaced and swallows any Exception the
     * delegate throws, including one from a null delegate, so none reaches AppsFlyer.
     */
    static final class ConversionListenerWrapper implements AppsFlyerConversionListener
    {
    	private AppsFlyerConversionListener delegate;
    	
    	ConversionListenerWrapper(AppsFlyerConversionListener delegate) {
    		this.delegate = delegate;
    	}
    	
		@Override
		public void onAppOpenAttribution(Map<String, String> attributionData) {
			try { this.delegate.onAppOpenAttribution(attributionData); } catch (Exception e) {}
		}

		@Override
		public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
			try { this.delegate.onInstallConversionDataLoaded(conversionData); } catch (Exception e) {}
		}

		@Override
		public void onInstallConversionFailure(String errorMessage) {
			try { this.delegate.onInstallConversionFailure(errorMessage); } catch (Exception e) {}
		}

		@Override
		public void onAttributionFailure(String errorMessage) {
			try { this.delegate.onAttributionFailure(errorMessage); } catch (Exception e) {}
		}
	}

    /**
     * Copies every key except one ignored key into a map of strings. Malformed JSON returns null,
     * not a partial map.
     */
    private static HashMap parseJsonMap(String jsonStr) {
        HashMap fields = new HashMap<String, String>();

        try {
            JSONObject json = new JSONObject(jsonStr);
            Iterator<String> it = json.keys();

            while (it.hasNext()) {
                String key = it.next();
                List<String> keysToIgnore = Arrays.asList(new String[]{decode(8, '\ubd17', 218).intern()});
                if (!keysToIgnore.contains(key)) {
                    fields.put(key, json.getString(key));
                }
            }
        } catch (JSONException e) {
            return null;
        }

        return fields;
    }

    /**
     * Splits the referrer into pairs on one separator char, then splits each pair at the first
     * occurrence of a second separator into key and value. A pair with no separator, with the
     * separator at index 0, or with nothing after it gets a null value; in the first two cases the
     * whole pair becomes the key.
     */
    private static LinkedHashMap parseReferrer(Context context, String referrer) {
        LinkedHashMap fields = new LinkedHashMap<String, String >();
        String referrerKeyValuePairs[] = referrer.split(decode(1, '\0', 129).intern());
        // parse each key value pair
        boolean isAndroidStandardAttribution = false;
        for (String referrerKeyValuePair : referrerKeyValuePairs) {

            String key = referrerKeyValuePair;
            int separatorIndex = key.indexOf(decode(1, '\0', 130).intern());

            // the key is the part before the separator, if there is one
            if (separatorIndex > 0) {
                key = referrerKeyValuePair.substring(0, separatorIndex);
            }
            // Three keys are renamed the first time they are seen. A repeated key keeps only its
            // last value, and a repeated bare key resets the value to null.
            if (!fields.containsKey(key)) {
                // some keys are stored under another name
                if (key.equals(decode(1, '\u79ea', 131).intern())) {
                    key = decode(8, '\0', 132).intern();
                } else if (key.equals(decode(3, '\0', 140).intern())) {
                    key = decode(12, '\u5905', 143).intern();
                } else if (key.equals(decode(6, '\u52d8', 155).intern())) {
                    isAndroidStandardAttribution = true;
                    key = decode(6, '\0', 161).intern();
                }
                // This empty placeholder is always overwritten by one of the two puts below.
                fields.put(key, new String());
            }
            if ((separatorIndex > 0 && referrerKeyValuePair.length() > separatorIndex + 1)) {
                fields.put(key, referrerKeyValuePair.substring(separatorIndex + 1));
            } else {
                fields.put(key, null);
            }
        }
        // if there is no install time put the first install time
        try {
            // The first-install time is filled in only when the referrer did not supply it. If the
            // package lookup or formatting throws, the key is left out.
            if (!fields.containsKey(decode(12, '\u3ad4', 167).intern())) {
                long firstInstallMillis = context.getPackageManager().getPackageInfo(context
                        .getPackageName(), 0).firstInstallTime;
                SimpleDateFormat formatter = new SimpleDateFormat(decode(19, '\ubcfc', 179).intern());
                Date resultDate = new Date(firstInstallMillis);
                fields.put(decode(12, '\u3ad4', 167).intern(), formatter.format(resultDate));
            }
        } catch (Exception getInstallMillisException) {
        }
        // put a default value when the key is missing
        if (!fields.containsKey(decode(9, '\u8a8c', 198).intern())) {
            fields.put(decode(9, '\u8a8c', 198).intern(), decode(11, '\uef7d', 207).intern());
        }
        // this key is not kept together with the standard attribution key
        if (isAndroidStandardAttribution) {
            fields.remove(decode(12, '\u5905', 143).intern());
        }
        return fields;
    }

    /**
     * These static flags live for the whole process and are shared by every scheduled runnable.
     */
    private static boolean sent = false;
    private static boolean listenerRegistered = false;
    private static int retryCount = 0;

}
