/*
 * Creates rewarded-video custom events by reflection from a fully qualified class name, so each ad
 * network's adapter class is loaded only when its name is requested.
 */
package com.galtalin.base.ads.internal.rwdvideo;

import java.lang.reflect.Constructor;

public final class CustomEventLoader
{
    private static CustomEventLoader instance;

    static
    {
        instance = new CustomEventLoader();
    }

    public CustomEventLoader() {
    }

    /**
     * Throws if the class is missing, is not a CustomEventRewardedVideo, lacks a no-argument
     * constructor or its constructor fails; non-public constructors are still invoked.
     */
    public static CustomEventRewardedVideo createCustomEvent(String className) throws Exception {
        Class<? extends CustomEventRewardedVideo> customEventClass =
                Class.forName(className).asSubclass(CustomEventRewardedVideo.class);
        Constructor<? extends CustomEventRewardedVideo> constructor =
                customEventClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
