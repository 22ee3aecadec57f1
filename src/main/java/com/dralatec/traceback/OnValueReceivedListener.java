package com.dralatec.traceback;

public interface OnValueReceivedListener {
    void onValueReceived(String key, String value);
}
