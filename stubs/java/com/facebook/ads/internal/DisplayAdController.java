// Stand-in for the Facebook Audience Network SDK: the controller behind a displayed ad (named by type only).
package com.facebook.ads.internal;

public class DisplayAdController {
}
