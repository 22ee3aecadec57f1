package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Looper;

import adserver.AdServer;

import com.galtalin.base.ads.internal.common.network.HttpConnector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

/** Runs the example: starts the stand-in server from example/adserver.json and the example Activity under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        AdServer server = new AdServer(new JSONObject(new String(Files.readAllBytes(Paths.get("example/adserver.json")), StandardCharsets.UTF_8)));
        System.setProperty(HttpConnector.SERVER_PROPERTY, server.url());
        System.out.println("stand-in server at " + server.url());
        // The running task a device would report, which the ad adapters read.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), ExampleActivity.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        Robolectric.buildActivity(ExampleActivity.class).setup();
        for (int i = 0; i < 700; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String hit : server.trackerHits()) {
            System.out.println("tracker hit: " + hit);
        }
        server.stop();
    }
}
