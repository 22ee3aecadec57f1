// Stand-in for the InMobi SDK: its internal holder of the account id given to InMobiSdk.init.
package com.inmobi.commons.a;

public final class a_2 {
    public static String accountId;

    public static Object d() {
        return accountId;
    }

    public static String e() {
        return accountId;
    }
}
