/*
 * Handles the result of SDK initialization. On success it starts TracebackStarter on a new thread
 * and saves the banner refresh settings, with AdsCore defaults filling gaps. It then merges the
 * vungle network parameters into AdsCore.vungleParams and starts the vungle initializer. A failure
 * is only logged.
 */
package com.galtalin.base.ads.internal;

import android.content.Context;

import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.internal.common.initialization.BannerInfo;
import com.galtalin.base.ads.internal.common.initialization.InitCallback;
import com.galtalin.base.ads.internal.common.initialization.InitNetworks;
import com.galtalin.base.ads.internal.common.initialization.InitResponse;
import com.galtalin.base.ads.internal.common.initialization.NetworkInitializerFactory;
import com.galtalin.base.ads.internal.common.response.AdNetwork;
import com.galtalin.base.ads.internal.common.response.AdNetworkParam;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.Logger;

import java.util.HashMap;
import java.util.List;

public final class AdsCoreInitCallback implements InitCallback
{
    final AdsCore adsCore;
    final Context context;

    public AdsCoreInitCallback(AdsCore adsCore, Context context) {
        this.adsCore = adsCore;
        this.context = context;
    }

    @Override
    public final void onInitSuccess(InitResponse response) {
        Logger.info("Init :: success");

        if (response != null) {
            // A separate thread keeps TracebackStarter's device id lookup from holding up this
            // callback; a response without traceback gives it null and it then does nothing.
            new Thread(new TracebackStarter(adsCore,context, response.traceback)).start();

            Logger.info("save Banner details");

            BannerInfo bannerInfo = response.bannerInfo;

            if (bannerInfo == null) {
                Logger.info("save Banner details. bannerInfo == null");
                // The false flag records that the response had no banner settings; the values
                // saved are AdsCore's current defaults, 30 and true unless changed.
                SharedPrefUtil.saveBannerRefreshDetails(context, false, adsCore.bannerAutoRefresh, adsCore.bannerRefreshInterval);

            } else {
                Logger.info("save Banner details. bannerInfo != null");
                // Each field falls back on its own: autoRefresh false with no interval saves true,
                // false and AdsCore.bannerRefreshInterval, 30 by default.
                Boolean bannerAutoRefresh = bannerInfo.autoRefresh;

                if (bannerAutoRefresh == null) {
                    bannerAutoRefresh = adsCore.bannerAutoRefresh;
                }

                Integer bannerRefreshInterval = bannerInfo.refreshInterval;

                if (bannerRefreshInterval == null) {
                    bannerRefreshInterval = adsCore.bannerRefreshInterval;
                }

                SharedPrefUtil.saveBannerRefreshDetails(context, true, bannerAutoRefresh, bannerRefreshInterval);
            }

            InitNetworks networks = response.networks;
            if (networks != null && networks.adNetworks != null) {
                for (AdNetwork adNet : networks.adNetworks) {
                    List<AdNetworkParam> params = adNet.params.params;

                    // Names are compared lower-cased, so any capitalization of a network name
                    // reaches its case.
                    switch (adNet.networkName.toLowerCase())
                    {
                        case "vungle":
                            // Parameters accumulate across responses: the map is created once and
                            // later values overwrite earlier ones with the same name.
                            if (adsCore.vungleParams == null) {
                                adsCore.vungleParams = new HashMap<>();
                            }
                            for (AdNetworkParam param : params) {
                                adsCore.vungleParams.put(param.name, param.value);
                            }
                            break;

                        case "inmobi":

                            break;

                        case "applovin":
                            Logger.info("Initializing AppLovin SDK");
                            for (AdNetworkParam param : params) {
                                if (param.name.equals("aNAppId")) {
                                    break;
                                }
                            }



                            break;

                        case "adcolony":

                            for (AdNetworkParam param : params) {
                                switch (param.name)
                                {
                                    case "aNAppId":
                                        break;

                                    case "video_zone_id":

                                        break;

                                    case "rewarded_video_zone_id":

                                        break;
                                }
                            }
                            break;
                    }
                }
            }
        } else {
            Logger.error("init response is null");
        }

        //Intializing Vungle
        if (adsCore.vungleParams!=null){
            // Runs even when the response was null, as long as an earlier response left vungle
            // parameters in AdsCore, so a repeated success callback initializes vungle again with
            // the merged map.
            new NetworkInitializerFactory().getInitializer("vungle").initialize(context,adsCore.vungleParams);
        }
        // Reached at the end of every success callback that completes, whatever the response held,
        // so the stored ironsource status is false afterwards.
        SharedPrefUtil.saveIronsourceInitStatus(context, false);
    }

    @Override
    public final void onInitFailure(XmErrorCode errorCode) {
        // Only logs; banner settings and network parameters saved by an earlier success stay as
        // they were.
        Logger.error("Init :: failure - " + errorCode.toString());
    }
}
