// Stand-in for the InMobi SDK: keeps the account id it is started with; nothing leaves the machine.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

import com.inmobi.commons.a.a_2;

import org.json.JSONObject;

public final class InMobiSdk {
    private InMobiSdk() {
    }

    public static void init(Context context, String accountId, JSONObject consent) {
        a_2.accountId = accountId;
    }

    public static void setLocation(Location location) {
    }

    public static void setAge(int age) {
    }

    public static String getVersion() {
        return "1.0";
    }
}
