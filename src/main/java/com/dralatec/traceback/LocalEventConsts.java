package com.dralatec.traceback;

/**
 * Names of the local broadcasts that the tracking part and its integrations exchange, and of their
 * extras. Each value is its own name under this package.
 */
public final class LocalEventConsts {
    private LocalEventConsts() {}

    public static final String EVENT_ACTIVITY_CREATED = "com.dralatec.traceback.EVENT_ACTIVITY_CREATED";
    public static final String EVENT_ACTIVITY_DESTROYED = "com.dralatec.traceback.EVENT_ACTIVITY_DESTROYED";
    public static final String EVENT_ACTIVITY_PAUSED = "com.dralatec.traceback.EVENT_ACTIVITY_PAUSED";
    public static final String EVENT_ACTIVITY_RESUMED = "com.dralatec.traceback.EVENT_ACTIVITY_RESUMED";
    public static final String EVENT_ACTIVITY_SAVE_INSTANCE_STATE = "com.dralatec.traceback.EVENT_ACTIVITY_SAVE_INSTANCE_STATE";
    public static final String EVENT_ACTIVITY_STARTED = "com.dralatec.traceback.EVENT_ACTIVITY_STARTED";
    public static final String EVENT_ACTIVITY_STOPPED = "com.dralatec.traceback.EVENT_ACTIVITY_STOPPED";
    public static final String EVENT_AD_CLICKED = "com.dralatec.traceback.EVENT_AD_CLICKED";
    public static final String EVENT_AD_CLOSED = "com.dralatec.traceback.EVENT_AD_CLOSED";
    public static final String EVENT_AD_DISPLAYED = "com.dralatec.traceback.EVENT_AD_DISPLAYED";
    public static final String EVENT_AD_EXPANDED = "com.dralatec.traceback.EVENT_AD_EXPANDED";
    public static final String EVENT_APP_TO_BACKGROUND = "com.dralatec.traceback.EVENT_APP_TO_BACKGROUND";
    public static final String EVENT_APP_TO_FOREGROUND = "com.dralatec.traceback.EVENT_APP_TO_FOREGROUND";
    public static final String EVENT_BROWSER_CLICKED = "com.dralatec.traceback.EVENT_BROWSER_CLICKED";
    public static final String EVENT_BROWSER_CLOSED = "com.dralatec.traceback.EVENT_BROWSER_CLOSED";
    public static final String EVENT_BROWSER_DISPLAYED = "com.dralatec.traceback.EVENT_BROWSER_DISPLAYED";
    public static final String EVENT_CLICK_EXTRA = "com.dralatec.traceback.EVENT_CLICK_EXTRA";
    public static final String EVENT_CUSTOM = "com.dralatec.traceback.EVENT_CUSTOM";
    public static final String EVENT_IMP_EXTRA = "com.dralatec.traceback.EVENT_IMP_EXTRA";
    public static final String EVENT_INTG_AD_CLICKED = "com.dralatec.traceback.EVENT_INTG_AD_CLICKED";
    public static final String EVENT_INTG_AD_CLOSED = "com.dralatec.traceback.EVENT_INTG_AD_CLOSED";
    public static final String EVENT_INTG_AD_DISPLAYED = "com.dralatec.traceback.EVENT_INTG_AD_DISPLAYED";
    public static final String EVENT_INTG_AD_DISPLAYED_EXTRA = "com.dralatec.traceback.EVENT_INTG_AD_DISPLAYED_EXTRA";
    public static final String EVENT_KEY_ACTIVITY = "activity";
    public static final String EVENT_KEY_ADVERTISER_ID = "advertiser_id";
    public static final String EVENT_KEY_ADVERTISER_ID_SOURCE = "advertiser_id_source";
    public static final String EVENT_KEY_ADVERTISER_ID_TYPE = "advertiser_id_type";
    public static final String EVENT_KEY_AD_HASH = "ad_hash";
    public static final String EVENT_KEY_AD_PACKAGE = "ad_package";
    public static final String EVENT_KEY_AD_TYPE = "ad_type";
    public static final String EVENT_KEY_CLICK_SOURCE = "click_source";
    public static final String EVENT_KEY_CLICK_URL = "click_url";
    public static final String EVENT_KEY_DESTINATION_URL = "destination_url";
    public static final String EVENT_KEY_EMPTY = "empty";
    public static final String EVENT_KEY_FINAL_URL = "final_url";
    public static final String EVENT_KEY_INTEGRATION = "integration";
    public static final String EVENT_KEY_IV = "iv";
    public static final String EVENT_KEY_OBJECT_UUID = "object_uuid";
    public static final String EVENT_KEY_PLGN = "plgn";
    public static final String EVENT_KEY_SIV = "siv";
    public static final String EVENT_KEY_SOURCE_URL = "source_url";
    public static final String EVENT_KEY_TIMESTAMP = "timestamp";
    public static final String EVENT_KEY_USER_INFO = "user_info";
    public static final String EVENT_KEY_WCC_MESSAGE = "wcc_message";
    public static final String EVENT_KEY_WCC_METHOD_NAME = "wcc_method_name";
    public static final String EVENT_KEY_WCC_PARAMS = "wcc_params";
    public static final String EVENT_NETWORK_CONNECTED = "com.dralatec.traceback.EVENT_NETWORK_CONNECTED";
    public static final String EVENT_NETWORK_DISCONNECTED = "com.dralatec.traceback.EVENT_NETWORK_DISCONNECTED";
    public static final String EVENT_START_DISPLAY_TIMER = "com.dralatec.traceback.EVENT_START_DISPLAY_TIMER";
    public static final String EVENT_VIDEO_COMPLETED = "com.dralatec.traceback.EVENT_VIDEO_COMPLETED";
    public static final String EVENT_VIDEO_STARTED = "com.dralatec.traceback.EVENT_VIDEO_STARTED";
    public static final String EVENT_WEB_CHROME_CLIENT = "com.dralatec.traceback.EVENT_WEB_CHROME_CLIENT";
    public static final String WCC_METHOD_ON_JS_PROMPT = "com.dralatec.traceback.WCC_METHOD_ON_JS_PROMPT";
}
