/*
 * Configures the SDK through the shared AdsCore singleton, whose fields each static method here
 * writes. init stores the publisher and app ids and applies the current GDPR values. It then
 * dispatches an initialization request when both ids are present and reports the device id with a
 * tracking call. Last, it registers the lifecycle tracker on the application. The banner setters
 * only change fields that other code reads on later banner loads.
 */
package com.galtalin.base;

import android.app.Application;
import android.content.Context;

import com.galtalin.base.ads.internal.AdsCore;
import com.galtalin.base.ads.internal.AdsCoreInitCallback;
import com.galtalin.base.ads.internal.DeviceIdReportTask;
import com.galtalin.base.ads.internal.common.dispatch.RequestDispatcher;
import com.galtalin.base.ads.internal.common.dispatch.RequestExecutor;
import com.galtalin.base.ads.internal.common.initialization.InitializationRequest;
import com.galtalin.base.ads.internal.common.network.HttpConnector;
import com.galtalin.base.ads.internal.common.network.TrackingRequest;
import com.galtalin.base.ads.internal.utils.Logger;
import com.galtalin.base.ads.internal.utils.ProguardTarget;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import java.util.Timer;

/**
 * Public entry point of the SDK. Every method works on the shared AdsCore instance.
 */
public class GaltaLin {

    @ProguardTarget public static void init(Application application, String publisherId, String appId) {
        AdsCore controller = AdsCore.getInstance();
        controller.appId = appId;
        controller.pubId = publisherId;
        controller.lifecycleTracker = controller.new LifecycleTracker();
        Context context = application.getApplicationContext();
        AdsCore.savePubIdAppId(application, publisherId, appId);
        RequestDispatcher dispatcher = new RequestDispatcher(new RequestExecutor());
        // Re-applies the GDPR values already held by the core before the initialization request is
        // dispatched below.
        controller.setGdprStatus(context, controller.gdprCountry.get(), controller.gdprAccepted.get());

        InitializationRequest.Builder configurationBuilder = new InitializationRequest.Builder();
        configurationBuilder.publisherId = publisherId;
        configurationBuilder.appId = appId;

        InitializationRequest initializationRequest = null;
        // A null appId or pubId leaves the request null, so only an error is logged; device id
        // reporting and lifecycle registration still run.
        if (configurationBuilder.appId != null && configurationBuilder.publisherId != null) {
            initializationRequest = new InitializationRequest(configurationBuilder);
        }
        if (initializationRequest == null) {
            Logger.error("Invalid appId or pubId");
        } else {
            AdsCoreInitCallback callback = new AdsCoreInitCallback(controller, context);
            dispatcher.executor.execute(initializationRequest, callback);
        }

        // The device id comes from shared preferences first, then from fetchUserId; reporting is
        // deferred only when both give null.
        String devId = SharedPrefUtil.getDeviceIdentifier(application);
        if (devId == null) {
            devId = controller.fetchUserId(application);
        }

        if (devId == null) {
            Logger.debug("device id is null. tracker will be fired after 5 sec");
            // A one-shot Timer runs the task once after 5000 ms, that is 5 seconds, with the same
            // controller, application and ids.
            new Timer().schedule(new DeviceIdReportTask(controller, application, publisherId, appId), 5000);
        } else {
            // The ids are concatenated into the query as given, and the trailing ad parameters are
            // sent empty.
            String url = "https://tracking.adsdk.example/tracking/api/v1/trck?reqType=6&pubId=" + publisherId + "&appId=" + appId + "&devId=" + devId + "&aNId=&aReqId=&aType=";
            new TrackingRequest(new HttpConnector()).send(url);
        }

        // Registered last, so activity callbacks reach the tracker only after the ids and GDPR
        // state above have been set.
        application.registerActivityLifecycleCallbacks(controller.lifecycleTracker);
    }

    @ProguardTarget public static void setBannerRefreshTime(int refreshInSeconds) {
        AdsCore controller = AdsCore.getInstance();
        Logger.debug("XmSdkSetup - user input for setBannerRefreshTime = " + refreshInSeconds);
        // Clamps to the range 30 to 90 seconds: 15 becomes 30, 120 becomes 90, and 45 is kept.
        if (refreshInSeconds >= 30 && refreshInSeconds <=90) {
            controller.bannerRefreshInterval = refreshInSeconds;
        } else if (refreshInSeconds < 30) {
            controller.bannerRefreshInterval = 30;
        } else {
            controller.bannerRefreshInterval = 90;
        }
    }

    @ProguardTarget public static void shouldRefreshBanner(boolean shouldRefresh) {
        AdsCore controller = AdsCore.getInstance();
        controller.bannerAutoRefresh = shouldRefresh;
    }

    @ProguardTarget public static void updateGDPRSettings(Context context, boolean dataCollectionEnabled, boolean serviceSpecificUsageEnabled) {
        AdsCore controller = AdsCore.getInstance();
        // Forwards both flags unchanged to the core; no check is made here.
        controller.setGdprStatus(context, dataCollectionEnabled, serviceSpecificUsageEnabled);
    }
}
