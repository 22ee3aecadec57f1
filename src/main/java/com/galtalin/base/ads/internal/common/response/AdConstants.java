package com.galtalin.base.ads.internal.common.response;

/**
 * These fields are mutable statics; each is 0 until assigned.
 */
public final class AdConstants {
    public static int firstValue;
    public static int secondValue;
    public static int thirdValue;
    public static int fourthValue;
    public static int fifthValue;
    /** Seconds a rewarded video network may take to load; 0 uses the stored time-out. */
    public static int loadTimeoutSeconds;
    /** Seconds a video network may take to load; 0 uses the stored time-out. */
    public static int videoLoadTimeout;
}
