package com.galtalin.applovin.internal.setup;

/**
 * Created before the AppLovin SDK is reached; the SDK needs no setup of its own beyond
 * AppLovinSdk.getInstance.
 */
public class AppLovinBootstrap {
}
