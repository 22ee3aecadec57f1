/*
 * Adapts the AppLovin SDK to the host's interstitial custom-event contract. loadInterstitial reads
 * stored GDPR flags, checks the app id in serverExtras, builds an SDK instance and dialog, and
 * requests an ad. The asynchronous adLoadListener keeps the received ad in loadedAd, which
 * showInterstitial then renders. The click and display listeners pass SDK events to the host
 * listener, and every relay checks listener for null, so callbacks arriving after onInvalidate are
 * dropped. loadInterstitial must complete before showInterstitial; otherwise the show reports
 * NETWORK_INVALID_STATE.
 */
package com.galtalin.applovin.internal.customevents;

import android.content.Context;
import android.support.annotation.NonNull;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.galtalin.applovin.internal.setup.AppLovinBootstrap;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.adsettings.XmAdSettings;
import com.galtalin.base.ads.internal.interstitial.CustomEventInterstitial;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;
import com.galtalin.base.ads.internal.utils.XMCELog;

import java.util.Map;

/**
 * FOR INTERNAL USE ONLY
 */

public final class CustomEventInterstitialAppLovin extends
		CustomEventInterstitial {

	private final String tag = CustomEventInterstitialAppLovin.class
			.getSimpleName();
	private CustomEventInterstitialListener listener;

	private Context context;
	private AppLovinAd loadedAd;
	private AppLovinSdk sdk;
	private String appId;
	private AppLovinInterstitialAdDialog interstitialAdDialog;

	/**
	 * Static, so shared by every instance of this class; each load overwrites both with the
	 * currently stored values.
	 */
	private static boolean gdprCountryStatus = false;
	private static boolean gdprAcceptedStatus = false;

	@Override
	public final void loadInterstitial(Context context,
			@NonNull CustomEventInterstitialListener listener,
			Map<String, Object> localExtras, Map<String, String> serverExtras,
			XmAdSettings settings) {

		this.context = context;
		this.listener = listener;

		gdprCountryStatus = SharedPrefUtil.getGDPRCountryStatus(this.context);

		gdprAcceptedStatus = SharedPrefUtil
				.getWasGDPRAcceptedStatus(this.context);

		// containsKey is tested first, so the get runs only for a present key; an empty id fails
		// validation and is reported as INVALID_DATA.
		boolean isValidAppID = serverExtras.containsKey("aNAppId")
				&& !serverExtras.get("aNAppId").isEmpty();

		if (isValidAppID) {
			appId = serverExtras.get("aNAppId");
			AppLovinSdkSettings appLovinSdkSettings = new AppLovinSdkSettings();
			new AppLovinBootstrap();
			appLovinSdkSettings.setTestAdsEnabled(settings.isTesting());
			// Consent comes from the stored acceptance flag and is set before the SDK instance is
			// obtained below.
			AppLovinPrivacySettings.setHasUserConsent(gdprAcceptedStatus,
					context);
			sdk = AppLovinSdk.getInstance(appId, appLovinSdkSettings,
					this.context);
			interstitialAdDialog = AppLovinInterstitialAd.create(sdk,
					this.context);

			// The listener fields are initialized at construction, so they are non-null when
			// attached here, before any ad can be shown.
			interstitialAdDialog.setAdClickListener(adClickListener);
			interstitialAdDialog.setAdDisplayListener(adDisplayListener);

			// The load result arrives later through adLoadListener; if there is no ad service, the
			// failure is reported at once as NETWORK_NO_FILL.
			if (sdk.getAdService() != null)
				sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL,
						adLoadListener);
			else {
				XMCELog.e(tag,
						"Applovin : applovin sdk service not ready");
				if (this.listener != null)
					this.listener.onInterstitialFailedToLoad(tag,
							XmErrorCode.NETWORK_NO_FILL);
			}

		} else {

			if (this.listener != null)
				this.listener.onInterstitialFailedToLoad(tag,
						XmErrorCode.INVALID_DATA);
		}
	}

	@Override
	public final void onInvalidate() {

		// Only a dialog that is currently showing is dismissed; clearing loadedAd forces a new
		// load before the next show, and clearing listener silences any later SDK callback.
		if (interstitialAdDialog != null && interstitialAdDialog.isShowing()
				&& context != null)
			interstitialAdDialog.dismiss();

		loadedAd = null;
		listener = null;
	}

	@Override
	public final void showInterstitial() {

		XMCELog.d(tag, "AppLovin : Show Ad");

		// Both the ad from adReceived and the dialog from a valid load are needed; if either is
		// missing, the failed-to-load callback reports NETWORK_INVALID_STATE.
		if (loadedAd != null && interstitialAdDialog != null) {

			interstitialAdDialog.showAndRender(loadedAd);

		} else {

			XMCELog.e(tag,
					"AppLovin Ads Not ready. Please load again.");
			if (listener != null)
				listener.onInterstitialFailedToLoad(tag,
						XmErrorCode.NETWORK_INVALID_STATE);
		}

	}

	private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
		@Override
		public void adReceived(AppLovinAd ad) {

			XMCELog.d(tag, "AppLovin : Interstitial Ad Loaded. "
					+ ad.toString() + " Type = " + ad.getType());

			// Stored before notifying, so a show triggered from onInterstitialLoaded finds the ad.
			loadedAd = ad;

			if (listener != null)
				listener.onInterstitialLoaded(tag);

		}

		@Override
		public void failedToReceiveAd(int errorCode) {

			XMCELog.e(tag,
					"AppLovin : Failed to load interstitial Ad. ErrorCode = "
							+ errorCode);

			// 204 = no fill
			if (errorCode == 204)
				XMCELog.e(tag, "AppLovin Error - NO FILL");

			// Every error code maps to NETWORK_NO_FILL; 204 only adds an extra log line.
			if (listener != null)
				listener.onInterstitialFailedToLoad(tag,
						XmErrorCode.NETWORK_NO_FILL);

		}
	};

	private AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {

		@Override
		public void adClicked(AppLovinAd ad) {

			XMCELog.d(tag,
					"AppLovin : Interstitial Ad Clicked ");

			if (listener != null)
				listener.onInterstitialClicked(tag);
		}
	};

	private AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {

		@Override
		public void adDisplayed(AppLovinAd ad) {

			XMCELog.d(tag, "AppLovin : Ad displayed");

			if (listener != null)
				listener.onInterstitialShown(tag);
		}

		@Override
		public void adHidden(AppLovinAd ad) {

			XMCELog.d(tag, "AppLovin : Ad Hidden");

			if (listener != null)
				listener.onInterstitialDismissed(tag);
		}
	};
}
