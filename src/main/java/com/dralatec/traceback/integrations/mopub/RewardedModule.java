package com.dralatec.traceback.integrations.mopub;

/**
 * Added by MoPubListener.initialize when MoPub's native ads are present; it registers nothing yet.
 */
final class RewardedModule extends BaseMopubIntegration {

    RewardedModule(MoPubListener bridge) {
        super(bridge);
    }

    @Override
    final void prepare() {
    }
}
