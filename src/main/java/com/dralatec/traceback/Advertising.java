package com.dralatec.traceback;

public final class Advertising {
    private Advertising() {}

    public enum AdType {
        BANNER(1), INTERSTITIAL(2), REWARDED_VIDEO(3), APP_WALL(4), VIDEO(5);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AdvertiserIdType {
        DOMAIN(1), PACKAGE(2);

        private final int value;

        AdvertiserIdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
