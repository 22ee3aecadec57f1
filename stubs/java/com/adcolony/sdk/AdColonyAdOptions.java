// Stand-in for the AdColony SDK: ad options (none are used).
package com.adcolony.sdk;

public class AdColonyAdOptions {
}
