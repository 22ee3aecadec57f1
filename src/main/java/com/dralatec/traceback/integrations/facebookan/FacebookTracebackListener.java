/*
 * Adapts the Facebook Audience Network SDK to the TracebackListener interface, reporting the
 * listener's identity, supported version ranges and the SDK version it finds by reflection.
 * addAdInfo stamps event JSON with ad instance, ad type and version data. findUrlInObject and
 * extractUrl scan an ad object's declared fields for a URL-matching string, and isTrackableUrl
 * with isFacebookRedirect filter the URLs found. Every literal string comes from decodeString over
 * one shared static table, which the static initializer must fill before any other member runs.
 * The two static counters are advanced modulo 128 as methods run, and their parity picks between
 * alternative decode calls.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.internal.DisplayAdController;
import com.facebook.ads.internal.settings.AdSdkVersion;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.TracebackListener;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private, so it is built and driven from within this package; initialize is the only
 * place its helper fields are assigned.
 */
class FacebookTracebackListener implements TracebackListener {
   private FacebookAdIntegration adIntegration;
   private FieldScanner fieldScanner;
   private CharCipher charCipher;
   /**
    * Starts empty for each instance; a plain HashMap, so concurrent writers would need outside
    * locking.
    */
   Map<String, JSONObject> pendingEvents;
   private static int flowCounter = 0;
   private static int flowIndex = 1;
   private static long decodeKey = 5205249011205069435L;
   private static char[] decodeTable = null;
   static final String eventKeys;

   static {
      try {
         // Shared character table that all obfuscated strings are decoded from
         char[] table = new char[1051];
         ByteBuffer.wrap(""
               .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 1051);
         decodeTable = table;
         // The key string interleaves decoded pieces with LocalEventConsts keys, so changing a
         // table offset or length changes the assembled text.
         eventKeys = new StringBuilder().append(decodeString(547, '\0', 268).intern())
               .append(LocalEventConsts.EVENT_KEY_DESTINATION_URL).append(decodeString(18, '\0', 815).intern())
               .append(decodeString(45, '\u7575', 833).intern()).append(decodeString(16, '\ufcc4', 878).intern())
               .append(LocalEventConsts.EVENT_KEY_FINAL_URL).append(decodeString(16, '\0', 894).intern())
               .append(decodeString(5, '\0', 910).intern()).append(decodeString(15, '\uf95d', 915).intern())
               .append(LocalEventConsts.EVENT_KEY_CLICK_SOURCE).append(decodeString(10, '\0', 930).intern())
               .append(decodeString(4, '\u0b27', 940).intern()).append(decodeString(64, '\u3fe4', 944).intern())
               .append(decodeString(16, '\u42ab', 1008).intern()).append(decodeString(18, '\u93f3', 1024).intern())
               .append(decodeString(3, '\uf694', 1042).intern()).append(decodeString(6, '\0', 1045).intern())
               .toString();
         int step = flowCounter + 117;
         flowIndex = step % 128;
      } catch (Throwable thrown) {
         // Any failure while building the table or keys propagates unchanged, so the class fails
         // to load rather than running with a null table.
         throw rethrow(thrown);
      }
   }

   FacebookTracebackListener() {
      this.pendingEvents = new HashMap();
   }

   @Override
   public String getListenerName() {
      int step = flowIndex + 121;
      flowCounter = step % 128;
      // This same decoded value is written as the integration name in addAdInfo, so the two must
      // stay in step.
      String name = decodeString(8, '\u7857', 0).intern();
      step = flowCounter + 37;
      flowIndex = step % 128;
      return name;
   }

   @Override
   public String getListenerVersion() {
      int step = flowCounter + 53;
      flowIndex = step % 128;
      String version = decodeString(5, '\u4214', 8).intern();
      step = flowCounter + 1;
      flowIndex = step % 128;
      return version;
   }

   @Override
   public String getMinSdkVersion() {
      int step = flowCounter + 63;
      flowIndex = step % 128;
      String minSdkVersion;
      // The parity of step, taken before flowIndex is reduced, selects which table slice is
      // decoded.
      if (step % 2 == 0) {
         minSdkVersion = decodeString(7, '\ub710', 122).intern();
      } else {
         minSdkVersion = decodeString(6, '\ub710', 18).intern();
      }
      step = flowCounter + 101;
      flowIndex = step % 128;
      if (step % 2 == 0) {
         ((FacebookTracebackListener) null).superHashCode();
      }
      return minSdkVersion;
   }

   @Override
   public String getMaxSdkVersion() {
      int step = flowCounter + 103;
      flowIndex = step % 128;
      String maxSdkVersion;
      if (step % 2 == 0) {
         maxSdkVersion = decodeString(58, '\uebb0', 110).intern();
      } else {
         maxSdkVersion = decodeString(6, '\uebb0', 24).intern();
      }
      step = flowCounter + 113;
      flowIndex = step % 128;
      if (step % 2 == 0) {
         ((FacebookTracebackListener) null).superHashCode();
      }
      return maxSdkVersion;
   }

   @Override
   public String getMinAgentVersion() {
      int step = flowIndex + 25;
      flowCounter = step % 128;
      String minAgentVersion;
      if (step % 2 != 0) {
         minAgentVersion = decodeString(3, '\0', 51).intern();
      } else {
         minAgentVersion = decodeString(5, '\0', 13).intern();
      }
      return minAgentVersion;
   }

   @Override
   public String getSdkVersion() {
      int step = flowIndex + 73;
      flowCounter = step % 128;
      String sdkVersion;
      try {
         // Reads the first static String field of AdSdkVersion, so the get(null) call works
         // without knowing the field's name.
         sdkVersion = (String) IntegrationUtils.getFirstFieldOfType(AdSdkVersion.class, String.class).get(null);
      } catch (Throwable primaryFailure) {
         // Older SDKs keep the version class in a different package
         try {
            // The fallback returns directly, skipping the counter update below; if both lookups
            // fail the caller receives null.
            return (String) IntegrationUtils.getFirstFieldOfType(com.facebook.ads.internal.AdSdkVersion.class,
                  String.class).get(null);
         } catch (Throwable fallbackFailure) {
            return null;
         }
      }
      step = flowCounter + 1;
      flowIndex = step % 128;
      return sdkVersion;
   }

   @Override
   public void initialize(Context context) {
      // Each call replaces the helpers with fresh instances, dropping any state the previous ones
      // held.
      this.adIntegration = new FacebookAdIntegration();
      this.fieldScanner = new FieldScanner();
      this.charCipher = new CharCipher();
      int step = flowCounter + 123;
      flowIndex = step % 128;
   }

   @Override
   public void shutdown() {
      int step = flowIndex + 103;
      flowCounter = step % 128;
   }

   /**
    * Mutates and returns the same JSONObject. If a JSONException occurs, the error is logged and
    * the object is returned holding only the keys written before the failure.
    */
   final JSONObject addAdInfo(JSONObject eventData, Advertising.AdType adType, String adInstanceId) {
      int step = flowIndex + 3;
      flowCounter = step % 128;

      try {
         if (step % 2 != 0) {
            // Which decoded key receives the ad instance id depends on the parity of the counter
            // step.
            eventData.put(decodeString(111, '\u8867', 5).intern(), adInstanceId);
         } else {
            eventData.put(decodeString(11, '\u8867', 30).intern(), adInstanceId);
         }

         Integer adTypeValue;
         if (adType != null) {
            step = flowIndex + 35;
            flowCounter = step % 128;
            adTypeValue = adType.getValue();
         } else {
            step = flowCounter + 49;
            flowIndex = step % 128;
            adTypeValue = null;
         }

         // With org.json, putting null removes the key, so a null adType leaves the ad type absent
         // rather than stored as null.
         eventData.put(LocalEventConsts.EVENT_KEY_AD_TYPE, adTypeValue);
         eventData.put(LocalEventConsts.EVENT_KEY_INTEGRATION, decodeString(8, '\u7857', 0).intern());
         eventData.put(LocalEventConsts.EVENT_KEY_IV, decodeString(5, '\u4214', 8).intern());
         // getSdkVersion can return null, in which case the SDK version key is likewise removed
         // instead of set.
         eventData.put(LocalEventConsts.EVENT_KEY_SIV, getSdkVersion());
      } catch (JSONException jsonFailure) {
         LogUtils.LogError(decodeString(25, '\0', 41).intern(),
               decodeString(27, '\u48e9', 66).intern() + jsonFailure.getLocalizedMessage());
      }

      return eventData;
   }

   final String findUrlInObject(Object urlContainerObj) {
      // The checker accepts a field only when extractUrl finds a URL in its value, and the getter
      // lists only fields declared on the runtime class itself, not inherited ones.
      IntegrationUtils.ObjectField obj = IntegrationUtils.getObjectField(urlContainerObj,
            new IntegrationUtils.ObjectFieldChecker() {
         @Override
         public final boolean check(IntegrationUtils.ObjectField obj) {
            return obj.getValue() != null && extractUrl(obj.getValue()) != null;
         }
      }, new IntegrationUtils.FieldGetter() {
         @Override
         public final Field[] get(Object target) {
            return target.getClass().getDeclaredFields();
         }
      }, Arrays.asList(new String[]{decodeString(13, '\u25d6', 243).intern()}), 4);

      if (obj == null) {
         return null;
      }

      int step = flowIndex + 113;
      flowCounter = step % 128;
      // extractUrl runs again on the matched value because the search returns the field, not the
      // URL.
      String url = extractUrl(obj.getValue());
      step = flowIndex + 109;
      flowCounter = step % 128;
      if (step % 2 != 0) {
         ((FacebookTracebackListener) null).superHashCode();
      }
      return url;
   }

   /**
    * Returns null for any value that is neither an ad controller nor, when that class is absent, a
    * string that matches in full.
    */
   private static String extractUrl(Object obj) {
      String pattern = decodeString(12, '\u8ad7', 256).intern();
      try {
         if (DisplayAdController.class.isInstance(obj)) {
            // When the controller class is on the classpath, a plain String argument falls through
            // to the null return below.
            return IntegrationUtils.getFirstString(obj, pattern);
         }
      } catch (NoClassDefFoundError missingAdClass) {
         // Without the ad controller class, accept the value itself when it matches
         if (String.class.isInstance(obj)) {
            String candidate = (String) obj;
            // matches() requires the whole string to fit the pattern, so a URL embedded in longer
            // text is rejected.
            if (Pattern.compile(pattern).matcher(candidate).matches()) {
               int step = flowCounter + 89;
               flowIndex = step % 128;
               return candidate;
            }
         }
      }

      int step = flowCounter + 111;
      flowIndex = step % 128;
      return null;
   }

   /**
    * Empty or null input is rejected first, then the URL must begin with one of the decoded
    * prefixes and must not be a Facebook redirect.
    */
   static boolean isTrackableUrl(String url) {
      if (TextUtils.isEmpty(url)) {
         return false;
      }

      int step = flowCounter + 5;
      flowIndex = step % 128;
      boolean prefixMatch;
      if (step % 2 != 0) {
         prefixMatch = url.startsWith(decodeString(12, '\u6138', 93).intern());
      } else {
         prefixMatch = url.startsWith(decodeString(45, '\u6138', 96).intern());
      }
      if (!prefixMatch && !url.startsWith(decodeString(16, '\0', 105).intern())) {
         return false;
      }

      if (isFacebookRedirect(url)) {
         return false;
      }

      step = flowCounter + 99;
      flowIndex = step % 128;
      boolean trackable = step % 2 != 0;
      step = flowIndex + 17;
      flowCounter = step % 128;
      return trackable;
   }

   static boolean isFacebookRedirect(String url) {
      int step = flowIndex + 29;
      flowCounter = step % 128;
      // Starts as the raw URL so that a decoding failure still leaves a value to test.
      String urlDecoded = url;

      try {
         // Decoding first lets percent-encoded forms such as %2F compare as their plain
         // characters; URLDecoder also turns + into a space and throws on a malformed % escape,
         // which is caught below.
         urlDecoded = URLDecoder.decode(url, decodeString(5, '\ude2f', 121).intern());
      } catch (Exception decodeFailure) {
         // Fall back to the raw URL
      }

      if (!TextUtils.isEmpty(urlDecoded)) {
         // Both prefix checks run on the decoded text, so an encoded redirect is caught as well as
         // a plain one.
         if (urlDecoded.startsWith(decodeString(58, '\ub983', 126).intern())) {
            return true;
         }
         if (urlDecoded.startsWith(decodeString(59, '\u03fb', 184).intern())) {
            return true;
         }
      }

      step = flowIndex + 89;
      flowCounter = step % 128;
      return false;
   }

   // Decodes an obfuscated string from the shared character table
   private static String decodeString(int bytesCount, char xorConstant, int startFrom) {
      // Reads the slice from startFrom to startFrom plus bytesCount minus one, so that end must
      // stay below the table length of 1051 or indexing throws.
      char[] buf = new char[bytesCount];
      for (int cnt = 0; cnt < bytesCount; cnt++) {
         int step = flowCounter + 49;
         flowIndex = step % 128;
         // The long product cnt times decodeKey is XORed in and then cut to its low 16 bits by the
         // char cast; at cnt 0 that product is 0, so the first character is just the table entry
         // XORed with xorConstant.
         buf[cnt] = (char) (int) (decodeTable[startFrom + cnt] ^ cnt * decodeKey ^ xorConstant);
         step = flowIndex + 43;
         flowCounter = step % 128;
      }
      return new String(buf);
   }

   // Throws any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast to T is erased at runtime, so the original throwable is thrown as is;
      // the RuntimeException return type lets callers write throw rethrow(x) so the compiler sees
      // the path end.
      throw (T) thrown;
   }

   private int superHashCode() {
      return super.hashCode();
   }
}
