package setup;

import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void runs() {
        assertNotNull(RuntimeEnvironment.getApplication());
    }
}
