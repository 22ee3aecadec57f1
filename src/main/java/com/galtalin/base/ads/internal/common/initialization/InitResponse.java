/*
 * Turns the init answer's JSON text into plain holders: a traceback, banner settings and a network
 * list whose entries carry name-value params. parse is the one entry point and builds each part
 * only when it reads the matching key, so a part the answer omits stays null; the traceback is the
 * exception and is always created.
 */
package com.galtalin.base.ads.internal.common.initialization;

import com.galtalin.base.ads.internal.common.response.AdNetwork;
import com.galtalin.base.ads.internal.common.response.AdNetworkParam;
import com.galtalin.base.ads.internal.common.response.AdNetworkParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The init answer: {"stb": "...", "bannerInfo": {"autoRefresh": true, "refreshInterval": 45},
 * "aNetwrks": [{"aNName": "vungle", "aNUsrInfo": {"aNParams": [{"param": "...", "value": "..."}]}}]}.
 * Absent parts stay null.
 */
public final class InitResponse {
    public TracebackInfo traceback;
    public BannerInfo bannerInfo;
    public InitNetworks networks;

    /**
     * Throws JSONException when the text is not a JSON object or when a network entry lacks
     * aNName, aNUsrInfo, aNParams, param or value, so one malformed network fails the whole
     * answer.
     */
    public static InitResponse parse(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        InitResponse response = new InitResponse();
        response.traceback = new TracebackInfo();
        response.traceback.stb = data.optString("stb", "");
        JSONObject banner = data.optJSONObject("bannerInfo");
        if (banner != null) {
            response.bannerInfo = new BannerInfo();
            // The has() check keeps a missing key null rather than false or 0, so callers can tell
            // a key the server did not send from a sent value.
            response.bannerInfo.autoRefresh = banner.has("autoRefresh") ? banner.getBoolean("autoRefresh") : null;
            response.bannerInfo.refreshInterval = banner.has("refreshInterval") ? banner.getInt("refreshInterval") : null;
        }
        JSONArray networks = data.optJSONArray("aNetwrks");
        if (networks != null) {
            response.networks = new InitNetworks();
            for (int i = 0; i < networks.length(); i++) {
                JSONObject entry = networks.getJSONObject(i);
                AdNetwork network = new AdNetwork();
                network.networkName = entry.getString("aNName");
                network.params = new AdNetworkParams();
                JSONArray params = entry.getJSONObject("aNUsrInfo").getJSONArray("aNParams");
                for (int j = 0; j < params.length(); j++) {
                    JSONObject param = params.getJSONObject(j);
                    network.params.addParam(new AdNetworkParam(param.getString("param"), param.getString("value")));
                }
                response.networks.adNetworks.add(network);
            }
        }
        return response;
    }
}
