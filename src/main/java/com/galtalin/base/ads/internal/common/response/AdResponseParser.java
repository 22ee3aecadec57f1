/*
 * Turns the JSON body of an ad-server reply into an AdResponse in one static pass. It reads the
 * request id, then the required avDtls block for format and size, then the network list with each
 * network's name/value parameters, and finally six tracker URL arrays, which it stores in an
 * AdTrackers. Missing optional parts fall back to defaults such as an empty id, a 0x0 size or
 * empty lists, while a missing avDtls or avType, or a format value with no match, aborts with
 * null.
 */
package com.galtalin.base.ads.internal.common.response;

import com.galtalin.base.ads.XmAdSize;
import com.galtalin.base.ads.internal.AdFormat;
import com.galtalin.base.ads.internal.common.AdTrackerType;
import com.galtalin.base.ads.internal.common.adinfo.AdSizeInfo;
import com.galtalin.base.ads.internal.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdResponseParser {
    /**
     * Three outcomes: a null input gives an AdResponse with only constructor defaults; a missing
     * avDtls, a missing avType or an unmatched format gives null; otherwise a filled response.
     * Text that is not a JSON object throws JSONException from the JSONObject constructor.
     */
    public static AdResponse parse(String result) throws JSONException {
        // Logs the raw reply before any parsing, so it is recorded even when parsing fails.
        Logger.log(result);

        AdResponse adResponse = new AdResponse();

        if (result != null) {
            JSONObject data = new JSONObject(result);
            JSONObject av;
            // The request id is optional; on failure requestId keeps the empty string set by the
            // AdResponse constructor.
            try {
                adResponse.requestId = data.getString("aReqId");
            } catch (Exception e) {
                Logger.logError("no ad req id found");

            }
            // Unlike the request id, avDtls is required because the format and size are read from
            // it.
            try {
                av = data.getJSONObject("avDtls");
            } catch (JSONException e) {
                Logger.logError("Ad response parse error at avDtls:" + e.getMessage());
                return null;
            }
            // get ad format
            Integer formatInt;
            try {
                formatInt = av.getInt("avType");
            } catch (JSONException e) {
                Logger.logError("Ad response parse error at avType:" + e.getMessage());
                return null;
            }
            AdFormat adFormat = null;
            // There is no break, so if two formats shared a value, the last in declaration order
            // would win; with no match, adFormat stays null.
            for (AdFormat af : AdFormat.values()) {
                if (af.mValue == formatInt)
                    adFormat = af;
            }
            if (adFormat == null) {
                Logger.logError("Ad response parse error at AdFormat: adFormat not found");
                return null;
            }
            // get ad size
            String sizeText = "";
            // avSize is optional; a missing value is only logged for BANNER, and any format then
            // keeps the empty text and gets a 0x0 size.
            try {
                sizeText = av.getString("avSize");
            } catch (JSONException e) {
                if (adFormat.equals(AdFormat.BANNER)) {
                    Logger.logError("Ad response parse error at avSize:" + e.getMessage());
                }
            }
            int width = 0;
            int height = 0;
            // Splits on an uppercase X only: "320X50" gives width 320 and height 50, while
            // "320x50" or an empty text leaves both at 0.
            if ( sizeText.contains( "X" )) {
                String[] size = sizeText.split( "X" );
                width = Integer.valueOf( size[ 0 ] );
                height = Integer.valueOf( size[ 1 ] );
            }
            XmAdSize adSize = new XmAdSize( width, height );

            AdSizeInfo sizeInfo = new AdSizeInfo();
            sizeInfo.format = adFormat;
            sizeInfo.size = adSize;
            adResponse.adInfo = sizeInfo;

            // parse ad info
            List<AdNetwork> networks = new ArrayList();
            JSONArray jnetworks = null;
            // One try covers the whole loop, so a missing aNetwrks leaves the list empty, and a
            // bad key in, say, the third network stops parsing but keeps the first two.
            try {
                jnetworks = data.getJSONArray("aNetwrks");
                if (jnetworks != null) {
                    for (int i = 0; i < jnetworks.length(); i++) {
                        JSONObject adNet = jnetworks.getJSONObject(i);
                        AdNetwork net = new AdNetwork();

                        // Every network needs aNId, aUId, aNName, priority, tag and aNUsrInfo with
                        // an aNParams array; any missing key throws into the catch below.
                        int networkId = adNet.getInt("aNId");
                        int userId = adNet.getInt("aUId");

                        String name = adNet.getString("aNName");
                        int priority = adNet.getInt("priority");
                        String tag = adNet.getString("tag");

                        JSONObject usrInfo = adNet.getJSONObject("aNUsrInfo");

                        AdNetworkParams params = new AdNetworkParams();
                        JSONArray adListParams = usrInfo.getJSONArray("aNParams");
                        // Parameters keep server order, and each entry needs both a param key and
                        // a value key.
                        for (int j = 0; j < adListParams.length(); j++) {
                            JSONObject param = adListParams.getJSONObject(j);
                            String paramName = param.getString("param");
                            String paramValue = param.getString("value");

                            params.addParam(new AdNetworkParam(paramName, paramValue));
                        }

                        net.networkId = networkId;
                        net.userId = userId;
                        net.networkName = name;

                        // Priority is the key that AdResponse.getSortedNetworks orders by, with
                        // lower values first.
                        net.priority = priority;
                        net.tag = tag;
                        net.params = params;

                        networks.add( net );
                    }
                }
            } catch (JSONException e) {
                Logger.logError("No Ad Networks returned from GaltaLin server.");
            }
            // Replaces the constructor's empty list with whatever was parsed, which may be empty
            // or partial.
            adResponse.networks = networks;

            // A missing trckrs block becomes an empty object, so each of the six lookups below
            // falls back to an empty array instead of failing.
            JSONObject trckrs = null;
            try {
                trckrs = data.getJSONObject("trckrs");
            } catch (JSONException e) {
                trckrs =  new JSONObject();
            }

            // Each tracker array follows the same pattern: a missing key gives an empty list and
            // thus a tracker with no URLs.
            JSONArray imprs = null;
            try {
                imprs = trckrs.getJSONArray("imprs");
            } catch (JSONException e) {
                imprs = new JSONArray();
            }

            List<String> impressionTrackers = new ArrayList();
            // This loop sits outside any try, so a getString failure on an element reaches the
            // caller as JSONException; the same holds for the five loops below.
            for (int j = 0; j < imprs.length(); j++) {
                String imprInNetwork = imprs.getString(j);
                impressionTrackers.add(imprInNetwork);
            }
            AdTracker impress = new AdTracker(AdTrackerType.IMPRESSION, impressionTrackers);



            JSONArray clcks = null;
            try {
                clcks = trckrs.getJSONArray("clcks");
            } catch (JSONException e) {
                clcks = new JSONArray();
            }

            List<String> clickTrackers = new ArrayList();
            for (int j = 0; j < clcks.length(); j++) {
                String clckInNetwork = clcks.getString(j);
                clickTrackers.add(clckInNetwork);
            }
            AdTracker clicks = new AdTracker(AdTrackerType.CLICK, clickTrackers);


            // batr maps to BAD_AD, aNReqs to AN_REQ, vidComp to VIDEO_COMPLETE and br to BRAND,
            // each handled the same way.
            JSONArray batr = null;
            try {
                batr = trckrs.getJSONArray("batr");
            } catch (JSONException e) {
                batr = new JSONArray();
            }

            List<String> badTrackers = new ArrayList();
            for (int j = 0; j < batr.length(); j++) {
                String batrInNetwork = batr.getString(j);
                badTrackers.add(batrInNetwork);
            }
            AdTracker badtrckr = new AdTracker(AdTrackerType.BAD_AD, badTrackers);


            JSONArray anReqs = null;
            try {
                anReqs = trckrs.getJSONArray("aNReqs");
            } catch (JSONException e) {
                anReqs = new JSONArray();
            }

            List<String> anReqsTrackers = new ArrayList();
            for (int j = 0; j < anReqs.length(); j++) {
                String anreqInNetwork = anReqs.getString(j);
                anReqsTrackers.add(anreqInNetwork);
            }
            AdTracker anreqstrckr = new AdTracker(AdTrackerType.AN_REQ, anReqsTrackers);


            JSONArray vidComp = null;
            try {
                vidComp = trckrs.getJSONArray("vidComp");
            } catch (JSONException e) {
                vidComp = new JSONArray();
            }

            List<String> vidCompleteTrackers = new ArrayList();
            for (int j = 0; j < vidComp.length(); j++) {
                String vidCompleteInNetwork = vidComp.getString(j);
                vidCompleteTrackers.add(vidCompleteInNetwork);
            }
            AdTracker vidCompleteTrckr = new AdTracker(AdTrackerType.VIDEO_COMPLETE, vidCompleteTrackers);

            JSONArray br = null;
            try {
                br = trckrs.getJSONArray("br");
            } catch (JSONException e) {
                br = new JSONArray();
            }

            List<String> brTrackers = new ArrayList();
            for (int j = 0; j < br.length(); j++) {
                String brInNetwork = br.getString(j);
                brTrackers.add(brInNetwork);
            }
            AdTracker brandTrckr = new AdTracker(AdTrackerType.BRAND, brTrackers);




            // Each setter replaces the empty default tracker that AdTrackers builds at
            // construction, so all six end up holding the parsed lists.
            AdTrackers trackers = new AdTrackers();
            trackers.setImprsTracker(impress);
            trackers.setClcksTracker(clicks);
            trackers.setAnReqsTracker(anreqstrckr);
            trackers.setBadTracker(badtrckr);
            trackers.setVidTracker(vidCompleteTrckr);
            trackers.setBrandTracker( brandTrckr );

            adResponse.trackers = trackers;
        }
        // Reached with a filled response, or with a default one when the input was null.
        return adResponse;
    }
}
