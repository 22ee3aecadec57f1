/*
 * Turns the outcome of a JavaScript call for the owning integration into error reports or saved
 * click parameters. onResult parses the answer as JSON. Without an error field, its entries are
 * copied into the owner's click params and an extra impression is requested. With one, that field
 * is removed and reported along with the rest. onError reports the failure text. Both paths end by
 * requesting the extra impression when the click params already hold a certain key. All keys and
 * tags come from decodeString, which reads charTable with mask as its width.
 */
package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.JsCallback;

import org.json.JSONObject;

final class BundleIdCallback implements JsCallback {
    private static int stepIndex = 0;
    private static int stepCounter = 1;
    private static char[] charTable = new char[]{};
    private static char mask = 6;
    private ChartboostIntegration owner;
    BundleIdCallback(ChartboostIntegration owner) {
        super();
        this.owner = owner;
    }

    // Decodes an obfuscated string constant pair by pair through the character table.
    private static String decodeString(String text, int blockCount, byte shift) {
        char[] source = text.toCharArray();
        char[] table = BundleIdCallback.charTable;
        char width = BundleIdCallback.mask;
        char[] result = new char[blockCount];
        // With an odd count, the last character has no partner, so it is only shifted down by
        // shift and the pair loop stops before it. For a count of 5, index 4 is shifted and pairs
        // (0,1) and (2,3) go through the table.
        if ((blockCount % 2) != 0) {
            --blockCount;
            result[blockCount] = ((char) (source[blockCount] - shift));
            int step = stepCounter + 39;
            stepIndex = step % 128;
            if ((step % 2) != 0) {
            }
        }

        if (blockCount > 1) {
            int index = 0;
            while (index < blockCount) {
                char first = source[index];
                char second = source[index + 1];
                // Two different characters are mapped through table using two coordinates that
                // ModMath takes from each against width. Two equal characters skip the table and
                // are only shifted down by shift.
                if (first != second) {
                    int firstRow = ModMath.quotient(first, width);
                    int firstColumn = ModMath.remainder(first, width);
                    int secondRow = ModMath.quotient(second, width);
                    int secondColumn = ModMath.remainder(second, width);
                    // When the second coordinates match, each first coordinate goes through
                    // ModMath.previousIndex before its cell is looked up.
                    if (firstColumn == secondColumn) {
                        int firstPrevious = ModMath.previousIndex(firstRow, width);
                        int secondPrevious = ModMath.previousIndex(secondRow, width);
                        int firstPosition = ModMath.multiplyAdd(firstPrevious, firstColumn, width);
                        int secondPosition = ModMath.multiplyAdd(secondPrevious, secondColumn, width);
                        result[index] = table[firstPosition];
                        result[index + 1] = table[secondPosition];
                    }
                    else if (firstRow == secondRow) {
                        int firstPrevious = ModMath.previousIndex(firstColumn, width);
                        int secondPrevious = ModMath.previousIndex(secondColumn, width);
                        int firstPosition = ModMath.multiplyAdd(firstRow, firstPrevious, width);
                        int secondPosition = ModMath.multiplyAdd(secondRow, secondPrevious, width);
                        result[index] = table[firstPosition];
                        result[index + 1] = table[secondPosition];
                    }
                    else {
                        // When neither coordinate is shared, the pair trades second coordinates:
                        // each takes the cell at its own first coordinate and the other's second.
                        int firstPosition = ModMath.multiplyAdd(firstRow, secondColumn, width);
                        int secondPosition = ModMath.multiplyAdd(secondRow, firstColumn, width);
                        result[index] = table[firstPosition];
                        result[index + 1] = table[secondPosition];
                    }
                }
                else {
                    result[index] = ((char) (first - shift));
                    result[index + 1] = ((char) (second - shift));
                }
                // blockCount is even by now, so stepping by two keeps index + 1 inside it.
                index += 2;
            }
        }

        String decoded = new String(result);
        int step = stepCounter + 47;
        stepIndex = step % 128;
        if ((step % 2) != 0) {
        }
        return decoded;
    }

    @Override
    public void onError(String error) {
        int step = stepIndex + 107;
        stepCounter = step % 128;

        IntegrationUtils.sendErrorForIntegration(decodeString("", 26, (byte) 6).intern(), error, decodeString("", 10, (byte) 28).intern(), null);
        // The extra impression request goes out only when the click params hold the decoded key,
        // the same test onResult ends with.
        if (ChartboostIntegration.getClickParams(this.owner).has(decodeString("", 11, (byte) 88).intern())) {
            int innerStep = stepIndex + 59;
            stepCounter = innerStep % 128;

            ChartboostIntegration.requestImpressionExtra(this.owner);
            int afterStep = stepCounter + 7;
            stepIndex = afterStep % 128;
        }

        int finalStep = stepIndex + 97;
        stepCounter = finalStep % 128;
        if ((finalStep % 2) == 0) {
            ((BundleIdCallback) null).baseHashCode();
        }
    }

    @Override
    public void onResult(String result) {
        try {
            // An answer that is not JSON throws here, and the catch below reports it together with
            // the owner's JS context.
            JSONObject object = new JSONObject(result);
            // Without the error field, the answer counts as data. The early return skips the test
            // at the end, so the extra request is sent once.
            if (!object.has(decodeString("", 5, (byte) 88).intern())) {
                IntegrationUtils.copyJSONEntries(ChartboostIntegration.getClickParams(this.owner), object);
                ChartboostIntegration.requestImpressionExtra(this.owner);
                return;
            }

            int step = stepIndex + 77;
            stepCounter = step % 128;
            // The parity of the static step counter picks which field is taken as the message and
            // which tags go with the report. The remaining object is sent along with it.
            if ((step % 2) != 0) {
                String message = (String) object.remove(decodeString("", 5, (byte) 88).intern());
                IntegrationUtils.sendErrorForIntegration(decodeString("", 26, (byte) 6).intern(), message, decodeString("", 10, (byte) 28).intern(), null, object);
            }
            else {
                String message = (String) object.remove(decodeString("", 4, (byte) 54).intern());
                IntegrationUtils.sendErrorForIntegration(decodeString("", 56, (byte) 22).intern(), message, decodeString("", 116, (byte) 76).intern(), null, object);
            }
        }
        catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decodeString("", 26, (byte) 6).intern(), decodeString("", 44, (byte) 41).intern() + ChartboostIntegration.jsContextOf(this.owner).toString(), decodeString("", 10, (byte) 28).intern(), e);
        }

        // Reached after an error answer or a parse failure; the extra request still goes out when
        // the click params hold the key.
        if (ChartboostIntegration.getClickParams(this.owner).has(decodeString("", 11, (byte) 88).intern())) {
            int step = stepIndex + 103;
            stepCounter = step % 128;

            ChartboostIntegration.requestImpressionExtra(this.owner);
            int afterStep = stepCounter + 91;
            stepIndex = afterStep % 128;
        }
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
