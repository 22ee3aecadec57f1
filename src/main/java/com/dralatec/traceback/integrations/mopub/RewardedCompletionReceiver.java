/*
 * Receives the in-process completion broadcast registered for rewarded MRAID ads and forwards it
 * to the owning InterstitialModule's trackVideoComplete.
 */
package com.dralatec.traceback.integrations.mopub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RewardedCompletionReceiver extends BroadcastReceiver {
    private InterstitialModule owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.trackVideoComplete();
    }

    RewardedCompletionReceiver(InterstitialModule owner) {
        super();
        this.owner = owner;
    }
}
