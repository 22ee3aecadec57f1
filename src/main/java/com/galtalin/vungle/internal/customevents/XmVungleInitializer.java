/*
 * Prepares Vungle placement ids from the ad network settings map. Each rewarded or video placement
 * id is collected and saved to preferences under a fixed key for its ad type, while the app id is
 * only logged. Keys other than the three known ones are skipped. The InitCallback only writes to
 * Logcat and standard output.
 */
package com.galtalin.vungle.internal.customevents;

import android.content.Context;
import android.util.Log;

import com.vungle.warren.InitCallback;
import com.galtalin.base.ads.internal.common.initialization.XmAdNetworkInitializer;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XmVungleInitializer implements XmAdNetworkInitializer {
    private final String logTag = "vungle init";
    private final String appIdKey = "aNAppId";
    private final String rewardedPlacementIdKey= "rewarded_placement_id";
    private final String videoPlacementIdKey = "video_placement_id";
    /**
     * Logs each init outcome to both Logcat and standard output, and touches no preferences or
     * listeners.
     */
    private InitCallback initCallback = new InitCallback() {
        @Override
        public void onSuccess() {
            Log.d(logTag, "vungle: init_success");
            System.out.println("**V: init_onSuccess");
        }

        @Override
        public void onError(Throwable throwable) {
            Log.d(logTag, "vungle: init_failure: "+ throwable.getMessage());
            System.out.println("**V: init_onError: "+throwable.getMessage());

        }

        @Override
        public void onAutoCacheAdAvailable(String placementId) {
            Log.d(logTag, "vungle: reward_loaded");
            System.out.println("**V: reward_loaded");

        }
    };

    /**
     * A null or empty map does nothing. Each map key occurs once, so at most one rewarded id and
     * one video id are saved per call.
     */
    @Override
    public void initialize(Context context, HashMap<String, String> vungleHashMap) {
        Log.d(logTag, "initialize");
        ArrayList<String> vunglePlacementIds = new ArrayList<>();

        if (vungleHashMap != null && vungleHashMap.size() > 0) {

            for (Map.Entry<String, String> entry : vungleHashMap.entrySet()) {
                // These case labels compile because the final String fields are initialized with
                // literals, which makes them compile-time constants.
                switch (entry.getKey()) {
                    case appIdKey:
                        Log.d(logTag,"vungleAppId = " + entry.getValue());
                        break;

                    case rewardedPlacementIdKey:
                        String placementId = entry.getValue();
                        vunglePlacementIds.add(placementId);
                        SharedPrefUtil.saveVunglePlacementId(context,"xm_vungle_rwd_placement_id",placementId);
                        Log.d(logTag,"rw video placementId = " + placementId);
                        break;
                    case videoPlacementIdKey:
                        String videoPlacementId = entry.getValue();
                        vunglePlacementIds.add(videoPlacementId);
                        SharedPrefUtil.saveVunglePlacementId(context,"xm_vungle_video_placement_id",videoPlacementId);
                        Log.d(logTag,"video placementId = " + videoPlacementId);
                        break;
                }
            }
        }
    }
}
