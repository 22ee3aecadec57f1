// Stand-in for Unity Ads: values the app hands the SDK; kept nowhere, as nothing here reads them.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
    }

    public void commit() {
    }
}
