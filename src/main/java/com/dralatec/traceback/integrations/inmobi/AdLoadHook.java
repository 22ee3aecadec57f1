package com.dralatec.traceback.integrations.inmobi;

/**
 * Created by InMobiIntegration.initialize beside the banner tracker; what it hooks is not in this commit.
 */
final class AdLoadHook extends InMobiAdapterBase {

    AdLoadHook(InMobiIntegration state) {
        super(state);
    }

    @Override
    final void execute() {
    }
}
