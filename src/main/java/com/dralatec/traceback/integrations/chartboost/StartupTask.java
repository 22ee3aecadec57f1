/*
 * Keeps retrying the owning integration's setTracebackDelegate(false) on the main handler,
 * doubling the wait each time, until it returns true or the delay reaches 5000 ms. In that last
 * case it logs and calls it once with true.
 */
package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

final class StartupTask extends SafeRunnable {
    private static int stepCounter = 0;
    private static int stepIndex = 1;
    private static char xorKey = '\ub2a8';
    private ChartboostIntegration owner;
    StartupTask(ChartboostIntegration owner) {
        super();
        this.owner = owner;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(String text, char key, String salt, String encoded) {
        int step = stepCounter + 21;
        stepIndex = step % 128;
        if ((step % 2) == 0) {
            ((StartupTask) null).baseHashCode();
        }

        char[] data = encoded.toCharArray();
        int nextStep = stepIndex + 89;
        stepCounter = nextStep % 128;
        if ((nextStep % 2) != 0) {
        }

        char[] saltChars = salt.toCharArray();
        // state is text with its first character XORed with key, and mixState is a copy of salt.
        // BlockMixer.mix stirs both before each output character.
        char[] state = text.toCharArray().clone();
        char[] mixState = saltChars.clone();
        state[0] = ((char) (state[0] ^ key));
        mixState[2] = ((char) (mixState[2] + 0));
        int length = data.length;
        char[] result = new char[length];
        int index = 0;
        while (index < length) {
            BlockMixer.mix(state, mixState, index);
            // The state slot rotates as (index + 3) % 4: index 0 uses slot 3, index 1 uses slot 0,
            // and index 4 uses slot 3 again.
            result[index] = ((char) (((long) (data[index] ^ state[(index + 3) % 4])) ^ xorKey));
            ++index;
        }
        return new String(result);
    }

    // Reschedules itself while the delay is below 5000 ms.
    @Override
    public void safeRun() {
        int step = stepCounter + 23;
        stepIndex = step % 128;
        if (this.owner.setTracebackDelegate(false)) {
            return;
        }

        if (ChartboostIntegration.getRetryDelay() < 5000) {
            int nextStep = stepIndex + 81;
            stepCounter = nextStep % 128;

            // The posted wait is the delay before doubling. Starting at 1000 ms, the waits are
            // 1000, 2000 and 4000, then 8000 ends the loop.
            ChartboostIntegration.getMainHandler().postDelayed(this, ChartboostIntegration.getRetryDelay());
            ChartboostIntegration.doubleRetryDelay();
            return;
        }
        else {
            LogUtils.LogDebug(decodeString("", '\u0420', "", "").intern(), decodeString("", '\ud848', "", "").intern());
            this.owner.setTracebackDelegate(true);
            return;
        }
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
