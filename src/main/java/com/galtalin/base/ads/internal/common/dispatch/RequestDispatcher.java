/*
 * Only carries the RequestExecutor given at construction, in a final public field.
 */
package com.galtalin.base.ads.internal.common.dispatch;

/**
 * Hands requests to its executor.
 */
public final class RequestDispatcher {
    public final RequestExecutor executor;

    public RequestDispatcher(RequestExecutor executor) {
        this.executor = executor;
    }
}
