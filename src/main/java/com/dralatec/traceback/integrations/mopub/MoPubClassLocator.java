/*
 * Reports whether four MoPub SDK classes can be loaded: interstitial, rewarded video, HTML banner
 * web view and native ad. createLocator picks an implementation from
 * IntegrationUtils.isProduction(). One implementation returns class literals, and the other
 * resolves names at run time through Class.forName. Each verify method calls its abstract getter
 * inside a try, logs a debug message built by decodeString, and turns any Throwable into false.
 * Static counters shared by every instance are updated on each call, and in several methods their
 * parity decides which branch runs.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.mobileads.HtmlBannerWebView;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.nativeads.NativeAd;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LogUtils;

/**
 * Helper class used to check whether the MoPub classes are present.
 * In production builds a {@link DirectMoPubClassLocator} references the classes directly,
 * otherwise a {@link ReflectiveMoPubClassLocator} looks them up by name.
 */
abstract class MoPubClassLocator {
    /**
     * flowState and flowParity are counters kept modulo 128. A method adds a constant to one and
     * stores the sum in the other. Example: verifyInterstitialClass with flowParity 1 computes 20,
     * stores it in flowState, and takes its even branch.
     */
    private static int flowState = 0;
    private static int flowParity = 1;
    /**
     * Subtracted from every character after the shift in decodeString.
     */
    private static int charOffset = 39;

    /**
     * Builds a new locator on every call. The counter updates here have no effect on which
     * subclass is chosen.
     */
    static MoPubClassLocator createLocator() {
        int next = flowState + 103;
        flowParity = next % 128;
        MoPubClassLocator locator;
        if (IntegrationUtils.isProduction()) {
            locator = new MoPubClassLocator.DirectMoPubClassLocator();
            next = flowParity + 117;
            flowState = next % 128;
        } else {
            locator = new MoPubClassLocator.ReflectiveMoPubClassLocator();
            next = flowState + 59;
            flowParity = next % 128;
        }
        return locator;
    }

    // shifts each char, then rotates the result left by `rotation` and optionally reverses it
    private static String decodeString(int rotation, String encoded, int shift, int length, boolean reverse) {
        // Each output char is the source char plus shift minus charOffset, in char arithmetic, so
        // results wrap modulo 65536. Example: 100 + 133 - 39 gives 194. The method reads only the
        // first length chars, so length must not exceed the encoded string's length.
        char[] source = encoded.toCharArray();
        char[] shifted = new char[length];
        for (int index = 0; index < length; index++) {
            int next = flowState + 43;
            flowParity = next % 128;
            shifted[index] = (char) (source[index] + shift);
            shifted[index] -= charOffset;
        }
        // Rotates left by copying from a snapshot, because source and destination would otherwise
        // overlap. Example: with length 5 and rotation 2, "abcde" becomes "cdeab". The rotation
        // must not exceed length.
        if (rotation > 0) {
            int next = flowParity + 83;
            flowState = next % 128;
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            System.arraycopy(copy, 0, shifted, length - rotation, rotation);
            System.arraycopy(copy, rotation, shifted, 0, length - rotation);
        }
        char[] result;
        // Reversal fills a new array from the end, so "cdeab" becomes "baedc".
        if (!reverse) {
            result = shifted;
        } else {
            result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = shifted[length - index - 1];
                int next = flowState + 83;
                flowParity = next % 128;
            }
            int next = flowState + 69;
            flowParity = next % 128;
        }
        return new String(result);
    }

    /**
     * Both branches perform the same lookup and differ only in the logged text. Catching Throwable
     * also covers linkage errors such as NoClassDefFoundError from the direct subclass, not just
     * ClassNotFoundException.
     */
    final boolean verifyInterstitialClass() {
        int next = flowParity + 19;
        flowState = next % 128;
        boolean oddBranch = next % 2 != 0;
        try {
            if (oddBranch) {
                getInterstitialClass();
                LogUtils.LogDebug(decodeString(29, "", 14819, 69, false).intern(),
                        decodeString(31, "", 12358, 21, false).intern());
            } else {
                getInterstitialClass();
                LogUtils.LogDebug(decodeString(8, "", 133, 30, true).intern(),
                        decodeString(26, "", 135, 28, true).intern());
            }
        } catch (Throwable error) {
            LogUtils.LogDebug(decodeString(8, "", 133, 30, true).intern(),
                    decodeString(14, "", 134, 33, true).intern());
            return false;
        }
        next = flowState + 109;
        flowParity = next % 128;
        return true;
    }

    /**
     * Returns false and logs a failure message when the rewarded video class lookup throws
     * anything.
     */
    final boolean verifyRewardedVideoClass() {
        int next = flowState + 103;
        flowParity = next % 128;
        try {
            getRewardedVideoClass();
            LogUtils.LogDebug(decodeString(8, "", 133, 30, true).intern(),
                    decodeString(5, "", 131, 30, true).intern());
        } catch (Throwable error) {
            LogUtils.LogDebug(decodeString(8, "", 133, 30, true).intern(),
                    decodeString(6, "", 131, 35, true).intern());
            return false;
        }
        next = flowParity + 87;
        flowState = next % 128;
        if (next % 2 != 0) {
            // throws a NullPointerException on odd counter values
            ((MoPubClassLocator) null).hashCode();
        }
        return true;
    }

    /**
     * found starts true but is set to false in the even branch even after a successful lookup, so
     * the result also depends on the counter. Example: flowState 1 gives 44, which is even, so the
     * method returns false.
     */
    final boolean verifyBannerWebViewClass() {
        boolean found = true;
        int next = flowState + 43;
        flowParity = next % 128;
        boolean evenBranch = next % 2 == 0;
        try {
            if (!evenBranch) {
                getBannerWebViewClass();
                LogUtils.LogDebug(decodeString(8, "", 133, 30, true).intern(),
                        decodeString(6, "", 131, 22, true).intern());
            } else {
                getBannerWebViewClass();
                LogUtils.LogDebug(decodeString(87, "", 20762, 26, false).intern(),
                        decodeString(3, "", 27060, 17, false).intern());
                found = false;
            }
        } catch (Throwable error) {
            LogUtils.LogDebug(decodeString(8, "", 133, 30, true).intern(),
                    decodeString(3, "", 131, 27, false).intern());
            return false;
        }
        next = flowState + 125;
        flowParity = next % 128;
        return found;
    }

    /**
     * Follows the same pattern as the other verify methods: a successful lookup is logged and
     * returns true, and any Throwable returns false.
     */
    final boolean verifyNativeAdClass() {
        int next = flowParity + 85;
        flowState = next % 128;
        try {
            getNativeAdClass();
            LogUtils.LogDebug(decodeString(8, "", 133, 30, true).intern(),
                    decodeString(13, "", 131, 22, true).intern());
        } catch (Throwable error) {
            LogUtils.LogDebug(decodeString(8, "", 133, 30, true).intern(),
                    decodeString(15, "", 131, 27, true).intern());
            return false;
        }
        next = flowState + 113;
        flowParity = next % 128;
        return true;
    }

    /**
     * Implementations return the class or throw ClassNotFoundException. The verify methods catch
     * this and report it as false.
     */
    abstract Class getInterstitialClass() throws ClassNotFoundException;
    abstract Class getRewardedVideoClass() throws ClassNotFoundException;
    abstract Class getBannerWebViewClass() throws ClassNotFoundException;
    abstract Class getNativeAdClass() throws ClassNotFoundException;

    /**
     * The implementation of {@link MoPubClassLocator} using {@link Class#forName(String)}
     */
    static final class ReflectiveMoPubClassLocator extends MoPubClassLocator {
        /**
         * Separate counters used only by the reflective subclass. They are updated the same way as
         * the outer counters.
         */
        private static int decodeState = 0;
        private static int decodeParity = 1;
        private static boolean useByteInput = true;
        private static boolean useCharInput = true;
        /**
         * The lookup table and base used by decodeClassName. Each table entry minus charBase
         * becomes one output character.
         */
        private static char[] charTable = {};
        private static int charBase = 287;

        private ReflectiveMoPubClassLocator() {}

        // maps each input byte, read from the end, through the char table
        private static String decodeClassName(int offset, String encoded) {
            try {
                // Any exception from here on is rethrown unchanged by sneakyThrow, such as an
                // unknown charset name or an index outside the table.
                byte[] bytes = encoded.getBytes("");
                char[] table = charTable;
                int base = charBase;
                String decoded;
                if (useByteInput) {
                    int next = decodeState + 29;
                    decodeParity = next % 128;
                    int length = bytes.length;
                    char[] chars = new char[length];
                    next = decodeParity + 15;
                    decodeState = next % 128;
                    for (int index = 0; index < length; index++) {
                        // Output index i takes the input byte at length-1-i, so the input is read
                        // in reverse. Each signed byte, -128 to 127, plus offset indexes the
                        // table. Example: bytes {3, 7} with offset 127 give table[134]-base and
                        // then table[130]-base.
                        chars[index] = (char) (table[bytes[length - 1 - index] + offset] - base);
                    }
                    decoded = new String(chars);
                } else if (useCharInput) {
                    int next = decodeParity + 41;
                    decodeState = next % 128;
                    int length = ((Object[]) null).length;
                    char[] chars = new char[length];
                    for (int index = 0; index < length; index++) {
                        next = decodeParity + 27;
                        decodeState = next % 128;
                        chars[index] = (char) (table[((char[]) null)[length - 1 - index] - offset] - base);
                    }
                    decoded = new String(chars);
                } else {
                    int length = ((Object[]) null).length;
                    char[] chars = new char[length];
                    for (int index = 0; index < length; index++) {
                        chars[index] = (char) (table[((int[]) null)[length - 1 - index] - offset] - base);
                    }
                    decoded = new String(chars);
                }
                return decoded;
            } catch (Throwable error) {
                // sneakyThrow always throws itself, so this outer throw is never reached. It
                // exists only so the method needs no return after the catch.
                throw sneakyThrow(error);
            }
        }

        @Override
        protected final Class getInterstitialClass() throws ClassNotFoundException {
            int next = decodeParity + 77;
            decodeState = next % 128;
            // Class.forName loads and initializes the class through the caller's loader. A missing
            // name throws ClassNotFoundException to verifyInterstitialClass.
            Class found = Class.forName(decodeClassName(127, "").intern());
            next = decodeParity + 93;
            decodeState = next % 128;
            return found;
        }

        @Override
        protected final Class getRewardedVideoClass() throws ClassNotFoundException {
            int next = decodeParity + 99;
            decodeState = next % 128;
            // Uses the same table offset as the interstitial lookup, and only the encoded input
            // differs.
            Class found = Class.forName(decodeClassName(127, "").intern());
            next = decodeParity + 83;
            decodeState = next % 128;
            return found;
        }

        @Override
        protected final Class getBannerWebViewClass() throws ClassNotFoundException {
            int next = decodeParity + 3;
            decodeState = next % 128;
            Class found;
            // The parity of the counter picks table offset 101 or 127. Both paths end in
            // Class.forName.
            if (next % 2 != 0) {
                found = Class.forName(decodeClassName(101, "").intern());
            } else {
                found = Class.forName(decodeClassName(127, "").intern());
            }
            return found;
        }

        @Override
        protected final Class getNativeAdClass() throws ClassNotFoundException {
            int next = decodeState + 3;
            decodeParity = next % 128;
            Class found;
            // An odd counter value uses offset 127, and an even one uses offset 28.
            if (next % 2 != 0) {
                found = Class.forName(decodeClassName(127, "").intern());
            } else {
                found = Class.forName(decodeClassName(28, "").intern());
            }
            next = decodeState + 45;
            decodeParity = next % 128;
            return found;
        }

        // rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erased at run time, so checked exceptions pass
            // through without a throws clause.
            throw (T) thrown;
        }
    }

    /**
     * The implementation of {@link MoPubClassLocator} using direct class references
     */
    static final class DirectMoPubClassLocator extends MoPubClassLocator {

        /**
         * A private constructor, so only createLocator in the enclosing class creates instances.
         */
        private DirectMoPubClassLocator() {}

        /**
         * Each getter returns a class literal directly. If the class is absent at run time,
         * resolving the literal throws NoClassDefFoundError, which the verify methods catch as a
         * Throwable.
         */
        @Override
        protected final Class getInterstitialClass() { return MoPubInterstitial.class; }

        @Override
        protected final Class getRewardedVideoClass() { return MoPubRewardedVideos.class; }

        @Override
        protected final Class getBannerWebViewClass() { return HtmlBannerWebView.class; }

        @Override
        protected final Class getNativeAdClass() { return NativeAd.class; }
    }
}
