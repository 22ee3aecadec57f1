/*
 * Robolectric tests for the traceback module. One test runs GaltaLin.init against a local ad
 * server whose init answer carries an stb key. It then follows the logs and ActivityHolder state
 * as traceback starts and each integration stops. The other two call IntegrationUtils directly:
 * its reflective field search with a depth limit and ignore list, and its script context with
 * result and error callbacks.
 */
package com.dralatec.traceback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import adserver.AdServer;

import com.dralatec.traceback.attribution.ActivityHolder;
import com.galtalin.base.GaltaLin;
import com.galtalin.base.SdkTestSupport;
import com.galtalin.base.ads.internal.utils.SharedPrefUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DralatecTracebackTest {
    private AdServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Matches a substring in any log entry of the tag, so the message only needs to contain the
     * text.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * Only error-level entries under LogUtils.TAG count, so a debug line with the same text does
     * not end the wait.
     */
    private static boolean loggedError(String text) {
        return ShadowLog.getLogsForTag(LogUtils.TAG).stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.contains(text));
    }

    @Test
    public void initAnswerWithKeyStartsTracebackUpToTheEmptyTables() throws Exception {
        // The stb field in the init answer carries the key that starts traceback.
        server = SdkTestSupport.startServer("{\"stb\": \"key123\"}");
        Application app = RuntimeEnvironment.getApplication();
        // Consent is stored before init, which the later userConsent check depends on.
        GaltaLin.updateGDPRSettings(app, true, true);

        GaltaLin.init(app, "pub1", "app1");

        // TracebackStarter hands initialize the key and the device id it looked up.
        assertTrue(SdkTestSupport.await(() -> SharedPrefUtil.getDeviceIdentifier(app) != null
                && logged("GaltaLin", "stb =key123 user id = " + SharedPrefUtil.getDeviceIdentifier(app)), 5000));
        // initialize fills the holder, then stops where LogMessageBuilder reads its empty table.
        assertTrue(SdkTestSupport.await(() -> loggedError("stopped:"), 5000));
        // The holder keeps the same Application instance that init received.
        assertSame(app, ActivityHolder.getInstance().context);
        // setUserConsent, called next on the starter's thread, keeps the stored consent.
        assertTrue(SdkTestSupport.await(() -> ActivityHolder.getInstance().userConsent, 5000));
        // Each integration is created by name and started on its own; each stops at its empty tables.
        for (String integration : DralatecTraceback.INTEGRATIONS) {
            assertTrue(integration, SdkTestSupport.await(() -> loggedError("integration not started: " + integration), 5000));
        }
        // No listener remains registered once every integration has stopped.
        assertTrue(DralatecTraceback.getInstance().listeners.isEmpty());
    }

    static class Ad {
        String name = "ad";
        Object inner;
    }

    /**
     * Holds two Ad-typed fields: skipped, which is excluded by name, and view, whose inner field
     * is set to the target.
     */
    static class Holder {
        Ad skipped = new Ad();
        Object view = new Ad();
    }

    @Test
    public void objectFieldSearchGoesDepthFirstWithinDepthAndSkipsIgnoredFields() {
        Holder holder = new Holder();
        Ad target = new Ad();
        ((Ad) holder.view).inner = target;
        target.name = "target";
        IntegrationUtils.ObjectFieldChecker isTarget = field -> field.getValue() == target;
        IntegrationUtils.FieldGetter declared = object -> object.getClass().getDeclaredFields();

        // Depth 1 lets the search go from holder into view and match view.inner. skipped is never
        // descended because it is in the ignore list.
        IntegrationUtils.ObjectField found = IntegrationUtils.getObjectField(holder, isTarget, declared,
                Collections.singletonList("skipped"), 1);
        assertSame(target, found.getValue());
        assertEquals("inner", found.getField().getName());

        // With depth 0, only holder's own fields are tested, and neither is target, so the result
        // is null.
        assertNull(IntegrationUtils.getObjectField(holder, isTarget, declared, Collections.emptyList(), 0));
        // Ignoring view cuts the only path to target, since skipped.inner is null.
        assertNull(IntegrationUtils.getObjectField(holder, isTarget, declared, Arrays.asList("view"), 1));
    }

    @Test
    public void jsContextCallsTheScriptsFunctionsAndReportsAMissingOne() {
        JsContext context = IntegrationUtils.createJsContext("function join(a, b) { return a + '|' + b; }");
        java.util.List<String> heard = new java.util.ArrayList<>();
        JsCallback callback = new JsCallback() {
            @Override
            public void onResult(String result) {
                heard.add("result " + result);
            }

            @Override
            public void onError(String error) {
                heard.add("error");
            }
        };
        // Arguments reach the script as strings, so join gives "com.example.app|id". Calling an
        // undefined function reaches onError instead of throwing. The assert right after these
        // calls relies on both callbacks having run by then.
        context.callFunction(callback, "join", "com.example.app", "id");
        context.callFunction(callback, "absent");
        assertEquals(Arrays.asList("result com.example.app|id", "error"), heard);
    }
}
