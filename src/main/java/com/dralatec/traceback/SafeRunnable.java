package com.dralatec.traceback;

/**
 * A Runnable whose failure is logged instead of ending the thread it runs on.
 */
public abstract class SafeRunnable implements Runnable {

    public SafeRunnable() {
    }

    public abstract void safeRun() throws Exception;

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Throwable throwable) {
            LogUtils.LogError(LogUtils.TAG, "stopped: " + throwable, throwable);
        }
    }
}
