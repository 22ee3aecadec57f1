package com.galtalin.base.ads.adsettings;

/**
 * Values of the "gender" targeting param.
 */
public final class XmGender {
    public static final String MALE = "male";
    public static final String FEMALE = "female";

    private XmGender() {}
}
