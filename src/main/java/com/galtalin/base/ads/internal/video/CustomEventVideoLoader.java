/*
 * Creates a CustomEventVideo from a class name at runtime through reflection, calling that class's
 * no-argument constructor.
 */
package com.galtalin.base.ads.internal.video;

import java.lang.reflect.Constructor;

/**
 * @hide
 * Instantiates CustomEventVideo implementations by class name via reflection.
 */

public final class CustomEventVideoLoader {

    private static CustomEventVideoLoader instance = new CustomEventVideoLoader();

    public static CustomEventVideo instantiate(String className) throws Exception {
        // An unknown name, or a class that is not a CustomEventVideo, throws here, and the
        // exception passes to the caller.
        Class<? extends CustomEventVideo> customEventClass = Class.forName(className).asSubclass(CustomEventVideo.class);
        Constructor<? extends CustomEventVideo> constructor = customEventClass.getDeclaredConstructor();
        // Allows a non-public no-argument constructor to be called.
        constructor.setAccessible(true);
		return constructor.newInstance();

    }
}
