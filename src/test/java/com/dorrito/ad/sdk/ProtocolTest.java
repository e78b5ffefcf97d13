/*
 * Checks the SDK's wire formats under Robolectric: BidResponse.parse on wrapped bid JSON, which
 * must reject incomplete answers and read only the first bid, and FBirdSdkConfig through a toJson
 * and parse round trip. The parse helper frames a bid the way a server answer is framed: a JSON
 * object whose data field holds the AesCipher2-encoded bid. Tests that use it therefore exercise
 * the decode step as well as the bid parsing.
 */
package com.dorrito.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorrito.ad.sdk.model.FBirdSdkConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import ad.AesCipher2;
import bid.BidResponse;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    private static BidResponse parse(String bid) throws Exception {
        return BidResponse.parse(new JSONObject().put("data", AesCipher2.encode(bid)).toString());
    }

    @Test
    public void bidParseRejectsIncompleteAnswers() throws Exception {
        // The first two calls skip the envelope: an empty body and an object with no data field
        // both give null. The rest go through the helper and fail on the bid's content: no
        // seatbid, an empty bid list, a bid without admobject, and an empty admobject.
        assertNull(BidResponse.parse(""));
        assertNull(BidResponse.parse("{}"));
        assertNull(parse("{}"));
        assertNull(parse("{\"seatbid\":{\"bid\":[]}}"));
        assertNull(parse("{\"seatbid\":{\"bid\":[{\"id\":\"b\"}]}}"));
        assertNull(parse("{\"seatbid\":{\"bid\":[{\"admobject\":{}}]}}"));
    }

    @Test
    public void bidParseReadsFirstBid() throws Exception {
        // Two bids are sent, and every asserted value comes from the first one (action 2, not 1).
        // The price string "15" is read as the number 15. With no events object, impUrls stays
        // null.
        BidResponse video = parse("{\"seatbid\":{\"bid\":[{\"action\":\"2\",\"price\":\"15\","
                + "\"admobject\":{\"video\":{\"url\":\"v.mp4\",\"duration\":9}}},{\"action\":\"1\"}]}}");
        assertEquals("2", video.getBid().action);
        assertEquals(15, video.getBid().price);
        assertEquals(9, video.getCreative().videoAd.duration);
        assertNull(video.getCreative().nativeAd);
        assertNull(video.getBid().events.impUrls);

        // Here an events object is present, so imp_urls, which it lacks, comes back as an empty
        // list rather than null. Assets keep their order, and the img field w is read as
        // image.width.
        BidResponse nativeAd = parse("{\"seatbid\":{\"bid\":[{\"adsource_num_id\":\"s1\",\"events\":{\"click_urls\":[\"c\"]},"
                + "\"admobject\":{\"native\":{\"assets\":[{\"id\":1,\"title\":{\"text\":\"T\"}},{\"id\":2,\"img\":{\"url\":\"i\",\"w\":3}}]}}}]}}");
        assertEquals("s1", nativeAd.getBid().adsourceNumId);
        assertEquals("c", nativeAd.getBid().events.clickUrls.get(0));
        assertEquals(0, nativeAd.getBid().events.impUrls.size());
        assertEquals("T", nativeAd.getCreative().nativeAd.assets.get(0).title.text);
        assertEquals(3, nativeAd.getCreative().nativeAd.assets.get(1).image.width);

        // ObjectOutputStream throws NotSerializableException if any object it reaches is not
        // Serializable, so both parsed responses must serialize whole.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(video);
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(nativeAd);
    }

    @Test
    public void sdkConfigJsonRoundTrip() {
        // Only channel, oaid, mac and two permission flags are set. After the round trip, the
        // unset fields read as defaults: IMEI as an empty string and useAndroidId as
        // PERMISSION_OFF.
        FBirdSdkConfig config = new FBirdSdkConfig();
        config.setChannel("ch");
        config.setOaid("oaid");
        config.setMacAddress("mac");
        config.setUseMacAddress(FBirdSdkConfig.PERMISSION_ON);
        config.setUseWifiStatePermission(FBirdSdkConfig.PERMISSION_ON);
        FBirdSdkConfig back = FBirdSdkConfig.parse(config.toJson());
        assertEquals("ch", back.getChannel());
        assertEquals("oaid", back.getOaid());
        assertEquals("mac", back.getMacAddress());
        assertEquals("", back.getImei());
        assertEquals(FBirdSdkConfig.PERMISSION_ON, back.getUseMacAddress());
        assertEquals(FBirdSdkConfig.PERMISSION_ON, back.getUseWifiStatePermission());
        assertEquals(FBirdSdkConfig.PERMISSION_OFF, back.getUseAndroidId());

        // Text that is not JSON, and null, give null instead of throwing.
        assertNull(FBirdSdkConfig.parse("not json"));
        assertNull(FBirdSdkConfig.parse(null));
    }
}
