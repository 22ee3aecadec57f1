// Stand-in for Unity Ads: the mediator's name, version and show count.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MediationMetaData extends MetaData {
    public MediationMetaData(Context context) {
        super(context);
    }

    public void setName(String name) {
    }

    public void setVersion(String version) {
    }

    public void setOrdinal(int ordinal) {
    }
}
