/*
 * Tracks device connectivity in a synchronized static flag and rebroadcasts changes as local
 * network-connected or network-disconnected events. onReceive filters system broadcasts by action.
 * A no-connectivity extra clears the flag at once. Any other notice starts a thread that asks
 * ConnectivityManager for the active network, then sets the flag and picks the event from its
 * answer. ValueRequestTask reads isConnected before it touches the network.
 */
package com.dralatec.traceback.attribution;

import android.support.v4.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

public final class NetworkReceiver extends BroadcastReceiver {
    /**
     * Only its low 16 bits affect decrypt, because the XOR result is cast back to char.
     */
    private static long magic = 3657351917390520031L;

    /**
     * The first character acts as a key. Each later character at index i is XORed with i times
     * that key and then with magic. The key itself is dropped, so the output is one character
     * shorter than the input.
     */
    private static String decrypt(String encoded) {
        switch ((NetworkReceiver.branchCounter + 3) % 2 == 0 ? 26 : 92) {
            default:
                branchToggle = (branchCounter + 3) % 128;
                char[] chars = encoded.toCharArray();
                char power = chars[0];
                char[] finalChars = new char[chars.length - 1];
                for (int i = 1; i < chars.length; i++) {
                    char block = (char) (chars[i] ^ (i * power));
                    finalChars[i - 1] = (char) (block ^ magic);
                }
                return new String(finalChars);
        }
    }
    private static int branchCounter = 0;
    private static int branchToggle = 1;

    /**
     * Starts false, so requests made before the first connectivity broadcast are treated as
     * offline and deferred.
     */
    private static boolean connected = false;

    private static String logTag = decrypt("").intern();

    /**
     * Synchronized with setConnected, so the probe thread's write is visible to callers on other
     * threads.
     */
    public static synchronized boolean isConnected() {
        return NetworkReceiver.connected;
    }

    private static synchronized void setConnected(boolean connected) {
        NetworkReceiver.connected = connected;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ActivityHolder.getInstance().context.getSystemService(decrypt("").intern());
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // A null active network yields false without logging; otherwise the answer comes from
        // isConnected on that network.
        switch (!(activeNetworkInfo != null) ? 0 : 1) {
            default:
                branchToggle = (branchCounter + 33) % 128;
                if (activeNetworkInfo.isConnected()) {
                    LogUtils.LogDebug(logTag, decrypt("").intern() + activeNetworkInfo.getTypeName() + decrypt("").intern());
                    return true;
                } else {
                    return false;
                }

            case 0:
                return false;
        }
    }

    @Override
    public final void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals(decrypt("").intern())) {
            branchCounter = (branchToggle + 63) % 128;
            LogUtils.LogDebug(logTag, decrypt("").intern());
            // Defaults to false, so a broadcast lacking the extra goes down the probe path.
            boolean noConnectivity = intent.getBooleanExtra(decrypt("").intern(), false);
            if (noConnectivity) {
                LogUtils.LogDebug(logTag, decrypt("").intern());
                Intent networkDisconnected = new Intent(LocalEventConsts.EVENT_NETWORK_DISCONNECTED);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(networkDisconnected);
                setConnected(false);
            } else {
                // The probe runs on a new thread, and its result decides which event is sent. The
                // flag can therefore end up false even when the no-connectivity extra was absent.
                Thread t = new Thread() {
                    @Override
                    public final void run() {
                        boolean connected = isNetworkAvailable();
                        if (connected) {
                            setConnected(true);
                            Intent networkConnected = new Intent(LocalEventConsts.EVENT_NETWORK_CONNECTED);
                            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(networkConnected);
                        } else {
                            setConnected(false);
                            Intent networkDisconnected = new Intent(LocalEventConsts.EVENT_NETWORK_DISCONNECTED);
                            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(networkDisconnected);
                        }
                    }
                };
                t.start();
            }
        }
    }
}
