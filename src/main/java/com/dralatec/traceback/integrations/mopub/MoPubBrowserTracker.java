package com.dralatec.traceback.integrations.mopub;

import com.mopub.common.MoPubBrowser;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.integrations.chartboost.ModMath;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;

import org.json.JSONObject;

final class MoPubBrowserTracker extends BaseMopubIntegration {
    private static char[] swappedAlphabet = {};
    private static char alphabetLength = '\u0004';

    MoPubBrowserTracker(MoPubListener listener) {
        super(listener);

        IntegrationUtils.setupActivityListener(buildEvent(MoPubBrowser.class.getName(),
                decodeString("", (byte) 24, 12).intern()));

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decodeString("", (byte) 107, 1).intern() + decodeString("", (byte) 24, 12).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventData, Object... params) {
                LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_DISPLAYED,
                        fillEventData(eventData, null, null, null));

            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED  + decodeString("", (byte) 107, 1).intern() + decodeString("", (byte) 24, 12).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventData, Object... params) {
                LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_CLICKED,
                        fillEventData(eventData, null, null, null));

            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED  + decodeString("", (byte) 107, 1).intern() + decodeString("", (byte) 24, 12).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventData, Object... params) {
                LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_CLOSED,
                        fillEventData(eventData, null, null, null));

            }
        });
    }

    @Override
    final void prepare() {
        IntegrationUtils.setupActivityListener(buildEvent(MoPubBrowser.class.getName(),
                decodeString("", (byte) 24, 12).intern()));

    }

    /**
     * Decodes an obfuscated string by substituting character pairs through the alphabet grid.
     */
    private static String decodeString(String str, byte offset, int length) {
        int j = 0;

        char[] chArray = (char[]) str.toCharArray();
        char[] swappedAlphabet = MoPubBrowserTracker.swappedAlphabet;
        char alphabetLength = MoPubBrowserTracker.alphabetLength;
        char[] output = new char[length];

        if ((length % 2) != 0){
            length--;
            char chValue = (char) (chArray[length] - offset);
            output[length] = chValue;
        }

        for (; j < (length) && (length > 1); j += 2) {

            char ch1 = chArray[j];
            char ch2 = chArray[j + 1];

            if (ch1 == ch2) {
                output[j] = (char) (ch1 - offset);
                output[j + 1] = (char) (ch2 - offset);
                continue;
            }

            int row1 = ModMath.quotient(ch1, alphabetLength);
            int col1 = ModMath.remainder(ch1, alphabetLength);
            int row2 = ModMath.quotient(ch2, alphabetLength);
            int col2 = ModMath.remainder(ch2, alphabetLength);

            if (col1 == col2) {
                int adjustedRow1 = ModMath.previousIndex(row1, alphabetLength);
                int adjustedRow2 = ModMath.previousIndex(row2, alphabetLength);

                int newIndex1 = ModMath.multiplyAdd(adjustedRow1, col1, alphabetLength);
                int newIndex2 = ModMath.multiplyAdd(adjustedRow2, col2, alphabetLength);

                output[j] = swappedAlphabet[newIndex1];
                output[j + 1] = swappedAlphabet[newIndex2];
            }
            else if (row1 == row2) {
                int adjustedCol1 = ModMath.previousIndex(col1, alphabetLength);
                int adjustedCol2 = ModMath.previousIndex(col2, alphabetLength);

                int newIndex1 = ModMath.multiplyAdd(row1, adjustedCol1, alphabetLength);
                int newIndex2 = ModMath.multiplyAdd(row2, adjustedCol2, alphabetLength);

                output[j] = swappedAlphabet[newIndex1];
                output[j + 1] = swappedAlphabet[newIndex2];
            }
            else {
                int newIndex1 = ModMath.multiplyAdd(row1, col2, alphabetLength);
                int newIndex2 = ModMath.multiplyAdd(row2, col1, alphabetLength);
                output[j] = swappedAlphabet[newIndex1];
                output[j + 1] = swappedAlphabet[newIndex2];
            }
        }

        return new String(output);
    }
}
