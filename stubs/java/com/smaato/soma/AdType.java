// Stand-in for the Smaato SDK: the kind of a received ad.
package com.smaato.soma;

public enum AdType {
    MEDIATION
}
