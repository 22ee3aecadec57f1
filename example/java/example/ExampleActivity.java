package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.galtalin.base.GaltaLin;
import com.galtalin.base.ads.XmAdView;
import com.galtalin.base.ads.XmBannerAdListener;
import com.galtalin.base.ads.XmBannerType;
import com.galtalin.base.ads.XmErrorCode;
import com.galtalin.base.ads.XmFullScreenAdListener;
import com.galtalin.base.ads.XmFullScreenAdType;
import com.galtalin.base.ads.XmFullscreenAd;
import com.galtalin.base.ads.XmFullscreenAdVideoPlayBackListener;
import com.galtalin.base.ads.XmRewardItem;
import com.galtalin.base.ads.XmRewardedVideoAd;
import com.galtalin.base.ads.XmRewardedVideoAdListener;

/** What an app does with the SDK: init with its ids, then load and show each ad kind, logging what its listeners hear. */
public class ExampleActivity extends Activity implements XmRewardedVideoAdListener, XmFullScreenAdListener,
        XmFullscreenAdVideoPlayBackListener, XmBannerAdListener {
    static final String TAG = "Example";
    XmRewardedVideoAd rewardedVideoAd;
    XmFullscreenAd fullscreenAd;
    XmAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaltaLin.setBannerRefreshTime(30);
        GaltaLin.init(getApplication(), "example-pub", "example-app");
        Log.i(TAG, "GaltaLin.init sent");

        adView = new XmAdView(this);
        adView.setXmBannerType(XmBannerType.BANNER);
        adView.setAdListener(this);
        setContentView(adView);
        adView.loadAd(null);

        rewardedVideoAd = new XmRewardedVideoAd(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.load(null);

        fullscreenAd = new XmFullscreenAd(this);
        fullscreenAd.setFullScreenAdListener(this);
        fullscreenAd.setVideoPlayBackListener(this);
        fullscreenAd.load(XmFullScreenAdType.FULL_SCREEN_TYPE_DEFAULT);
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        rewardedVideoAd.destroy();
        fullscreenAd.destroy();
        super.onDestroy();
    }

    @Override public void onRewardedVideoAdLoaded() {
        Log.i(TAG, "rewarded: loaded, ready " + rewardedVideoAd.isReady());
        rewardedVideoAd.show();
    }
    @Override public void onRewardedVideoAdFailedToLoad(XmErrorCode errorCode) { Log.i(TAG, "rewarded: failed to load " + errorCode); }
    @Override public void onRewardedVideoAdOpened() { Log.i(TAG, "rewarded: opened"); }
    @Override public void onRewardedVideoStarted() { Log.i(TAG, "rewarded: started"); }
    @Override public void onRewardedVideoAdClicked() { Log.i(TAG, "rewarded: clicked"); }
    @Override public void onRewardedVideoAdClosed() { Log.i(TAG, "rewarded: closed"); }
    @Override public void onRewarded(XmRewardItem rewardItem) { Log.i(TAG, "rewarded: reward " + rewardItem.getAmount() + " " + rewardItem.getType()); }
    @Override public void onRewardedVideoAdFailedToPlay(XmErrorCode errorCode) { Log.i(TAG, "rewarded: failed to play " + errorCode); }
    @Override public void onRewardedVideoAdLeftApplication() { Log.i(TAG, "rewarded: left application"); }

    @Override public void onFullScreenAdLoaded() {
        Log.i(TAG, "full screen: loaded, ready " + fullscreenAd.isReady());
        fullscreenAd.show();
    }
    @Override public void onFullScreenAdFailedToLoad(XmErrorCode errorCode) { Log.i(TAG, "full screen: failed to load " + errorCode); }
    @Override public void onFullScreenAdShown() { Log.i(TAG, "full screen: shown"); }
    @Override public void onFullScreenAdClicked() { Log.i(TAG, "full screen: clicked"); }
    @Override public void onFullScreenAdDismissed() { Log.i(TAG, "full screen: dismissed"); }
    @Override public void onVideoStarted() { Log.i(TAG, "full screen: video started"); }
    @Override public void onVideoCompleted() { Log.i(TAG, "full screen: video completed"); }

    @Override public void onBannerAdLoaded() { Log.i(TAG, "banner: loaded, views in the ad view " + adView.getChildCount()); }
    @Override public void onBannerAdFailedToLoad(XmErrorCode errorCode) { Log.i(TAG, "banner: failed to load " + errorCode); }
    @Override public void onBannerAdClicked() { Log.i(TAG, "banner: clicked"); }
    @Override public void onBannerAdExpanded() { Log.i(TAG, "banner: expanded"); }
    @Override public void onBannerAdCollapsed() { Log.i(TAG, "banner: collapsed"); }
    @Override public void onBannerAdLeftApplication() { Log.i(TAG, "banner: left application"); }
}
