package com.dralatec.traceback.integrations.mopub;

/**
 * Added by MoPubListener.initialize when MoPub's native ads are present; it registers nothing yet.
 */
final class BannerModule extends BaseMopubIntegration {

    BannerModule(MoPubListener bridge) {
        super(bridge);
    }

    @Override
    final void prepare() {
    }
}
