package com.galtalin.base.ads.internal.common.initialization;

import com.galtalin.base.ads.internal.common.response.AdNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * The networks of the init answer, with their params.
 */
public final class InitNetworks {
    public List<AdNetwork> adNetworks = new ArrayList<>();
}
