package com.galtalin.base.ads.internal.common.initialization;

import com.galtalin.base.ads.XmErrorCode;

public interface InitCallback2 {
    void onInitSuccess(InitResponse response);

    void onInitFailure(XmErrorCode errorCode);
}
