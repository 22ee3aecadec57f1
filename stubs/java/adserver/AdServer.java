// Stand-in for the SDK's back end (an ad service): a small HTTP server on loopback that answers the
// init request, the ad request and the tracker hits from its config file, and records the hits.
package adserver;

import com.galtalin.base.ads.internal.AdFormat;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Config (JSON): {"stb": "", "bannerInfo": {"autoRefresh": true, "refreshInterval": 45},
 * "networks": {"vungle": {"aNAppId": "..."}},
 * "formats": {"REWARDED_VIDEO": {"avType": "REWARDED_VIDEO", "waterfall": [{"network": "mopub", "params": {...}}]}}}.
 * A format the config lacks, or one with an empty waterfall, is answered 204 (no fill).
 */
public final class AdServer {
    private final JSONObject config;
    private final HttpServer server;
    private final List<String> trackerHits = new ArrayList<>();
    private final AtomicInteger requestCount = new AtomicInteger();

    public AdServer(JSONObject config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/init", exchange -> answer(exchange, () -> init(query(exchange))));
        server.createContext("/ad", exchange -> answer(exchange, () -> ad(query(exchange))));
        server.createContext("/tracking/api/v1/trck", exchange -> {
            synchronized (trackerHits) {
                trackerHits.add(exchange.getRequestURI().getRawQuery());
                trackerHits.notifyAll();
            }
            answer(exchange, () -> new Answer(200, "{}"));
        });
        server.start();
    }

    /** The base URL to give the SDK through the galtalin.server property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The queries of the tracker hits so far. */
    public List<String> trackerHits() {
        synchronized (trackerHits) {
            return new ArrayList<>(trackerHits);
        }
    }

    /** Waits up to timeoutMillis for a tracker hit whose query holds every given part; returns it, or null. */
    public String awaitHit(long timeoutMillis, String... parts) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (trackerHits) {
            while (true) {
                for (String hit : trackerHits) {
                    boolean all = true;
                    for (String part : parts) {
                        all &= hit.contains(part);
                    }
                    if (all) {
                        return hit;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                trackerHits.wait(left);
            }
        }
    }

    private Answer init(Map<String, String> query) throws JSONException {
        if (isEmpty(query.get("pubId")) || isEmpty(query.get("appId"))) {
            return new Answer(400, "{}");
        }
        JSONObject answer = new JSONObject().put("stb", config.optString("stb", ""));
        if (config.has("bannerInfo")) {
            answer.put("bannerInfo", config.getJSONObject("bannerInfo"));
        }
        JSONArray networks = new JSONArray();
        JSONObject configured = config.optJSONObject("networks");
        if (configured != null) {
            for (Iterator<String> names = configured.keys(); names.hasNext(); ) {
                String name = names.next();
                networks.put(new JSONObject().put("aNName", name).put("aNUsrInfo", usrInfo(configured.getJSONObject(name))));
            }
        }
        return new Answer(200, answer.put("aNetwrks", networks).toString());
    }

    private Answer ad(Map<String, String> query) throws JSONException {
        if (isEmpty(query.get("pubId")) || isEmpty(query.get("appId")) || isEmpty(query.get("format"))) {
            return new Answer(400, "{}");
        }
        JSONObject formats = config.optJSONObject("formats");
        JSONObject format = formats == null ? null : formats.optJSONObject(query.get("format"));
        JSONArray waterfall = format == null ? null : format.optJSONArray("waterfall");
        if (waterfall == null || waterfall.length() == 0) {
            return new Answer(204, "");
        }
        String requestId = "req" + requestCount.incrementAndGet();
        AdFormat answerFormat = AdFormat.valueOf(format.optString("avType", query.get("format")));
        String size = isEmpty(query.get("size")) ? format.optString("avSize", "") : query.get("size");
        JSONArray networks = new JSONArray();
        for (int i = 0; i < waterfall.length(); i++) {
            JSONObject entry = waterfall.getJSONObject(i);
            networks.put(new JSONObject().put("aNId", i + 1).put("aUId", 100 + i + 1).put("aNName", entry.getString("network"))
                    .put("priority", i + 1).put("tag", entry.optString("tag", ""))
                    .put("aNUsrInfo", usrInfo(entry.optJSONObject("params"))));
        }
        String base = url() + "/tracking/api/v1/trck?pubId=" + query.get("pubId") + "&appId=" + query.get("appId")
                + "&aReqId=" + requestId + "&aType=" + answerFormat.name() + "&ver=";
        JSONObject trackers = new JSONObject()
                .put("aNReqs", new JSONArray().put(base + "&reqType=1&aNId=&fANIds="))
                .put("imprs", new JSONArray().put(base + "&reqType=2&aNId="))
                .put("clcks", new JSONArray().put(base + "&reqType=3&aNId="))
                .put("vidComp", new JSONArray().put(base + "&reqType=4&aNId="))
                .put("batr", new JSONArray())
                .put("br", new JSONArray());
        return new Answer(200, new JSONObject().put("aReqId", requestId)
                .put("avDtls", new JSONObject().put("avType", answerFormat.mValue).put("avSize", size))
                .put("aNetwrks", networks).put("trckrs", trackers).toString());
    }

    private static JSONObject usrInfo(JSONObject params) throws JSONException {
        JSONArray list = new JSONArray();
        if (params != null) {
            for (Iterator<String> names = params.keys(); names.hasNext(); ) {
                String name = names.next();
                list.put(new JSONObject().put("param", name).put("value", params.getString(name)));
            }
        }
        return new JSONObject().put("aNParams", list);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private interface Handler {
        Answer handle() throws Exception;
    }

    private static final class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        Answer answer;
        try {
            answer = handler.handle();
        } catch (Exception e) {
            answer = new Answer(500, String.valueOf(e));
        }
        byte[] body = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer.status, answer.status == 204 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer.status != 204) {
                out.write(body);
            }
        }
    }

    /** Starts the server with the config file given as the first argument and prints its URL. */
    public static void main(String[] args) throws Exception {
        AdServer server = new AdServer(new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8)));
        System.out.println(server.url());
    }
}
