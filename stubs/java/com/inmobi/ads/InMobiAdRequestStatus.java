// Stand-in for the InMobi SDK: the reason a load failed.
package com.inmobi.ads;

public final class InMobiAdRequestStatus {
    private final String message;

    InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
