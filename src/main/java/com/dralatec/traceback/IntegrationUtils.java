package com.dralatec.traceback;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralatec.traceback.attribution.ErrorLogger;
import com.dralatec.traceback.attribution.RequestUtils;
import com.dralatec.traceback.attribution.ValueFetcher;
import com.dralatec.traceback.attribution.ViewTracker;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;

/**
 * What the integrations call; most of it is RequestUtils, ErrorLogger and ValueFetcher under the
 * names the integrations use.
 */
public final class IntegrationUtils {
    /** The third part of an integration script's fetch key. */
    static final String SCRIPT_GAME = "integration";

    private IntegrationUtils() {}

    public interface ObjectField {
        Object getValue();

        Field getField();
    }

    public interface ObjectFieldChecker {
        boolean check(ObjectField field);
    }

    public interface FieldGetter {
        Field[] get(Object object);
    }

    public static void sendErrorForIntegration(String tag, String message, String location, Throwable throwable) {
        ErrorLogger.logThrowable(tag, message, location, throwable);
    }

    public static void sendErrorForIntegration(String tag, String message, String location, Throwable throwable, JSONObject extra) {
        ErrorLogger.logThrowableWithJson(tag, message, location, throwable, extra);
    }

    public static void copyJSONEntries(JSONObject target, JSONObject source) {
        RequestUtils.mergeJson(target, source);
    }

    public static void copyJSONEntries(JSONObject target, JSONObject source, boolean ignoreTime) {
        RequestUtils.mergeJson(target, source, ignoreTime);
    }

    public static JSONObject copyJSONObject(JSONObject original) {
        return RequestUtils.copyJson(original);
    }

    public static JSONObject copyJSONObject(JSONObject original, boolean removeTimeStamp) {
        return RequestUtils.copyJson(original, removeTimeStamp);
    }

    public static Field getFirstFieldOfType(Object object, Class<?> type) {
        return getFirstFieldOfType(object.getClass(), type);
    }

    public static Field getFirstFieldOfType(Class<?> clazz, Class<?> type) {
        return getFirstFieldOfType(clazz, type, true);
    }

    public static Field getFirstFieldOfType(Class<?> clazz, Class<?> type, boolean exactType) {
        return RequestUtils.findFieldByType(clazz, type, 0, exactType, 0, 0, false, 0);
    }

    public static Field getFirstFieldOfType(Class<?> clazz, Class<?> type, int modifiersToInclude, int modifiersToExclude) {
        return RequestUtils.findFieldByType(clazz, type, 0, true, modifiersToInclude, modifiersToExclude, false, 0);
    }

    public static Field getFirstFieldWithPrefix(Class<?> clazz, String typeNamePrefix) {
        return RequestUtils.findFieldByTypeName(clazz, typeNamePrefix);
    }

    public static String getFirstString(Object object, String regex) {
        return RequestUtils.findStringField(object, regex);
    }

    public static String getFirstString(Class<?> clazz, String regex) {
        return RequestUtils.findStringField(clazz, regex);
    }

    public static Field[] getFields(Object object, boolean withSuperclasses) {
        return RequestUtils.getAllFields(object, withSuperclasses);
    }

    public static List<Field> getFields(Class<?> clazz, FieldDefinition definition) {
        return RequestUtils.findAllFields(clazz, definition);
    }

    public static Field getField(Class<?> clazz, FieldDefinition definition) {
        return RequestUtils.findField(clazz, definition);
    }

    public static FieldDefinitionBuilder createFieldDefBuilder() {
        return RequestUtils.newFieldDefinitionBuilder();
    }

    /**
     * Searches the object graph under root, depth levels deep, for the first field value the
     * checker accepts; the getter gives each object's fields, and fields whose names are in
     * ignore are not entered. Null when none is found.
     */
    public static ObjectField getObjectField(Object root, ObjectFieldChecker checker, FieldGetter getter,
                                             List<String> ignore, int depth) {
        if (root == null || depth < 0) {
            return null;
        }
        Field[] fields = getter.get(root);
        if (fields == null) {
            return null;
        }
        for (final Field field : fields) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()
                    || (ignore != null && ignore.contains(field.getName()))) {
                continue;
            }
            final Object value;
            try {
                field.setAccessible(true);
                value = field.get(root);
            } catch (Exception e) {
                continue;
            }
            if (value == null) {
                continue;
            }
            ObjectField found = new ObjectField() {
                @Override
                public Object getValue() {
                    return value;
                }

                @Override
                public Field getField() {
                    return field;
                }
            };
            if (checker.check(found)) {
                return found;
            }
            ObjectField deeper = getObjectField(value, checker, getter, ignore, depth - 1);
            if (deeper != null) {
                return deeper;
            }
        }
        return null;
    }

    public static String getQueryParameter(String url, String key) {
        return RequestUtils.getUrlParameter(url, key);
    }

    public static String extractPackageNameFromString(String text) {
        return RequestUtils.extractId(text);
    }

    /** Hooks the activity that the config names for its integration; the config's keys are hidden, so it is only logged. */
    public static void setupActivityListener(JSONObject config) {
        LogUtils.LogDebug(LogUtils.TAG, "activity listener " + config);
    }

    /** Hooks the views that the config names for its integration; the config's keys are hidden, so it is only logged. */
    public static void setupViewListeners(JSONObject config) {
        LogUtils.LogDebug(LogUtils.TAG, "view listeners " + config);
    }

    public static Activity getCurrentActivity() {
        return ViewTracker.getCurrentActivity();
    }

    /** The first WebView under the activity's content view (or under the view with this id when it is not -1). */
    public static WebView getAdWebViewFromActivity(Activity activity, int viewId, Object unused) {
        if (activity == null) {
            return null;
        }
        View root = viewId == -1 ? activity.findViewById(android.R.id.content) : activity.findViewById(viewId);
        return findWebView(root);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static JsContext createJsContext(String script) {
        return new JsContext(script);
    }

    public static String getUtilsJs(String key, String name, OnValueReceivedListener listener) {
        return new ValueFetcher().fetchValue(key, name, SCRIPT_GAME, listener);
    }

    public static String getWebViewJs(String key, String name, OnValueReceivedListener listener) {
        return new ValueFetcher().fetchValue(key, name, SCRIPT_GAME, listener);
    }

    /** True in a production build, where the integrated SDKs' class names are their own. */
    public static boolean isProduction() {
        return true;
    }
}
