package com.galtalin.base.ads.internal.common.initialization;

import com.galtalin.base.ads.internal.utils.Logger;

/**
 * Finds a network's initializer by the network's name, as the adapters find their custom events:
 * com.galtalin.NAME.internal.customevents.XmNAMEInitializer. Null when that network's module is absent.
 */
public final class NetworkInitializerFactory {

    public XmAdNetworkInitializer getInitializer(String networkName) {
        String name = networkName.toLowerCase();
        String className = "com.galtalin." + name + ".internal.customevents.Xm"
                + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Initializer";
        try {
            return Class.forName(className).asSubclass(XmAdNetworkInitializer.class).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Logger.logException("no initializer for " + networkName, e);
            return null;
        }
    }
}
