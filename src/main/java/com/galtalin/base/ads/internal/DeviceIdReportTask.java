/*
 * Timer task that reports the stored device identifier with a reqType=6 tracking request, using
 * the pubId and appId fixed at construction.
 */
package com.galtalin.base.ads.internal;

import android.content.Context;

import com.galtalin.base.ads.internal.common.network.HttpConnector;
import com.galtalin.base.ads.internal.common.network.TrackingRequest;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.Logger;

import java.util.TimerTask;

public final class DeviceIdReportTask extends TimerTask
{
    final AdsCore adsCore;
    final Context context;
    final String pubId;
    final String appId;

    public DeviceIdReportTask(AdsCore adsCore, Context context, String pubId, String appId) {
        this.adsCore = adsCore;
        this.context = context;
        this.pubId = pubId;
        this.appId = appId;
    }

    @Override
    public final void run() {
        // Reads only the stored identifier, with no fallback lookup; if none is stored, the text
        // null is sent as devId.
        String deviceId = SharedPrefUtil.getDeviceIdentifier(context);
        Logger.info("device id after 5 sec = " + deviceId);

        // The query also carries empty aNId, aReqId and aType fields after the ids.
        String urlString ="https://tracking.example/tracking/api/v1/trck?reqType=6&pubId="+ pubId + "&appId="+ appId +"&devId="+deviceId+"&aNId=&aReqId=&aType=";

        /**
         * sending request device id availability
         * */
        new TrackingRequest(new HttpConnector()).send(urlString);
    }
}
