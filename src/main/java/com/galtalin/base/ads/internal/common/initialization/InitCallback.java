/*
 * Gets the outcome of init: the parsed answer or an error code.
 */
package com.galtalin.base.ads.internal.common.initialization;

import com.galtalin.base.ads.XmErrorCode;

public interface InitCallback {
    void onInitSuccess(InitResponse response);

    void onInitFailure(XmErrorCode errorCode);
}
