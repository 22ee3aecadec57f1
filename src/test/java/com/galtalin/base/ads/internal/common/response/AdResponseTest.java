/*
 * Parses one ad response JSON, writes it through Java serialization and reads it back. It then
 * checks that the network, its parameter, the tracker URL and the ad size survive the round trip.
 */
package com.galtalin.base.ads.internal.common.response;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AdResponseTest {
    @Test
    public void parsedResponseWithNetworksAndTrackersSurvivesSerialization() throws Exception {
        // avSize "320X50" must yield a height of 50, which is checked on the copy.
        AdResponse response = AdResponseParser.parse("{\"aReqId\": \"r1\", \"avDtls\": {\"avType\": 3, \"avSize\": \"320X50\"},"
                + " \"aNetwrks\": [{\"aNId\": 1, \"aUId\": 101, \"aNName\": \"mopub\", \"priority\": 1, \"tag\": \"t1\","
                + " \"aNUsrInfo\": {\"aNParams\": [{\"param\": \"rewarded_video_adunit_id\", \"value\": \"rv1\"}]}}],"
                + " \"trckrs\": {\"aNReqs\": [\"http://host/trck?reqType=1&aNId=\"]}}");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(response);
        }
        // The copy is built only from the bytes, so every checked field had to be serialized.
        AdResponse copy = (AdResponse) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        // With a single network, getSortedNetworks gives that network at index 0.
        AdNetwork network = copy.getSortedNetworks().get(0);
        assertEquals("mopub", network.networkName);
        assertEquals("rv1", network.params.params.get(0).value);
        assertEquals("http://host/trck?reqType=1&aNId=", copy.trackers.getAnReqsTracker().getTrackerUrls().get(0));
        assertEquals(50, copy.adInfo.size.getHeight());
    }
}
