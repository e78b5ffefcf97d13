/*
 * Model of a bid response plus its parser. parse takes a JSON envelope whose "data" string
 * AesCipher2 decrypts into the real payload. It then builds a BidResponse holding one SeatBid with
 * exactly one Bid, taken from the first entry of the payload's seatbid.bid array. That Bid carries
 * ids, a price, tracking URLs and a BidAdm creative holding a native asset list, a video, or both.
 * getBid and getCreative read that first bid back and return null whenever the seat bid or its
 * list is absent or empty.
 */
package bid;

import ad.AesCipher2;
import ad.AdLog;
import ad.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BidResponse implements Serializable {
    public String id;
    public SeatBid seatBid;
    public String bidId;

    /**
     * Holds a list, although parse only ever puts one Bid into it; getBid and getCreative read
     * index 0.
     */
    public static class SeatBid implements Serializable {
        public List<Bid> bids;

        public static class Bid implements Serializable {

            public String id;

            public String adId;

            public String creativeId;

            public String impId;

            public String deeplink;

            public String advertiser;

            public String category;

            public String target;

            /**
             * Read with optInt, so a fractional price in the JSON is truncated to its integer part
             * (12.9 becomes 12), and a missing price becomes 0.
             */
            public int price;

            /**
             * Stored as the raw string; RewardAdView compares it with "2" to choose its download
             * label.
             */
            public String action;

            public String adsourceNumId;

            public String budgetNumId;

            public BidEvents events;

            public String noticeUrl;

            public String campaignId;

            public BidAdm creative;

            /**
             * parse fills whichever of "native" and "video" the payload has, so either member may
             * be null, and it rejects a payload that has neither.
             */
            public static class BidAdm implements Serializable {
                public NativeAd nativeAd;
                public VideoAd videoAd;

                public static class VideoAd implements Serializable {
                    public String cover;
                    public String url;
                    public int duration;
                    public int width;
                    public int height;
                }

                public static class NativeAd implements Serializable {

                    public List<Asset> assets;

                    public static class Asset implements Serializable {
                        public int assetId;

                        public int required;

                        public AssetTitle title;

                        public AssetImage image;

                        public AssetData data;

                        public AssetVideo video;

                        public static class AssetTitle implements Serializable {
                            public String text;
                        }

                        public static class AssetData implements Serializable {
                            public String value;
                        }

                        public static class AssetImage implements Serializable {
                            public String url;
                            public int width;
                            public int height;
                            public int imageType;
                        }

                        public static class AssetVideo implements Serializable {
                            public String url;
                            public String cover;
                            public int duration;
                        }
                    }
                }
            }

            /**
             * When the bid has no "events" object, this instance still exists but all three lists
             * stay null; when it has one, all three lists are created, possibly empty.
             */
            public static class BidEvents implements Serializable {
                public List<String> impUrls;

                public List<String> clickUrls;

                public List<String> deeplinkUrls;
            }
        }
    }

    /**
     * Returns the first bid, or null when seatBid is null or its bid list is null or empty, so
     * callers that read a field off the result must rule that case out first.
     */
    public SeatBid.Bid getBid() {
        if (seatBid == null) {
            return null;
        }
        if (null == seatBid.bids || seatBid.bids.size() == 0) {
            return null;
        }
        return seatBid.bids.get(0);
    }

    /**
     * Uses the same guards as getBid and returns the first bid's creative; a response returned by
     * parse always has that creative set.
     */
    public SeatBid.Bid.BidAdm getCreative() {
        if (seatBid == null) {
            return null;
        }
        if (null == seatBid.bids || seatBid.bids.size() == 0) {
            return null;
        }
        return seatBid.bids.get(0).creative;
    }

    /**
     * Returns null for empty input and for a payload missing seatbid, a non-empty bid array,
     * admobject, or both native and video. It also returns null after logging any exception. Every
     * opt* read falls back to an empty string or 0 instead of failing, so a returned response can
     * hold blank fields.
     */
    public static BidResponse parse(String jsonString) {
        if (StringUtil.isEmpty(jsonString)) {
            return null;
        }
        BidResponse bidResponse = new BidResponse();
        try {
            JSONObject json = new JSONObject(jsonString);
            // getString throws when "data" is absent, and the catch turns that into a null result;
            // the decrypted text must itself be a JSON object, or the next line throws the same
            // way.
            String data = json.getString("data");
            data = AesCipher2.decrypt(data);
            JSONObject jo = new JSONObject(data);
            bidResponse.id = jo.optString("id");
            bidResponse.bidId = jo.optString("bidid");
            JSONObject seatbid = jo.optJSONObject("seatbid");
            // Returning here discards the id and bidId already read; callers see only null.
            if (seatbid == null) {
                return null;
            }

            SeatBid sb = new SeatBid();
            bidResponse.seatBid = sb;

            JSONArray bids = seatbid.optJSONArray("bid");
            if (bids == null || bids.length() < 1) {
                AdLog.error("resp parse error: no data");
                return null;
            }

            sb.bids = new ArrayList<>();
            SeatBid.Bid bid = new SeatBid.Bid();
            sb.bids.add(bid);

            // Only the first element is used; any further bids in the array are ignored.
            JSONObject itemBid = bids.getJSONObject(0);
            JSONObject admobject = itemBid.optJSONObject("admobject");
            if (admobject == null) {
                return null;
            }
            JSONObject nativeAd = admobject.optJSONObject("native");
            JSONObject videoAd = admobject.optJSONObject("video");
            if (nativeAd == null && videoAd == null) {
                return null;
            }
            SeatBid.Bid.BidAdm bidAdm = new SeatBid.Bid.BidAdm();
            bid.creative = bidAdm;
            if (nativeAd != null) {
                bidAdm.nativeAd = new SeatBid.Bid.BidAdm.NativeAd();
                bidAdm.nativeAd.assets = new ArrayList<>();
                JSONArray assets = nativeAd.optJSONArray("assets");
                if (assets != null && assets.length() > 0) {
                    for (int i = 0; i < assets.length(); i++) {
                        // optJSONObject yields null for an element that is not an object, and the
                        // optInt call that follows then throws, so such an element makes the whole
                        // parse return null.
                        JSONObject item = assets.optJSONObject(i);
                        SeatBid.Bid.BidAdm.NativeAd.Asset asset = new SeatBid.Bid.BidAdm.NativeAd.Asset();
                        asset.assetId = item.optInt("id");
                        asset.required = item.optInt("isrequired");
                        JSONObject tl = item.optJSONObject("title");
                        JSONObject il = item.optJSONObject("img");
                        JSONObject dl = item.optJSONObject("data");
                        JSONObject vl = item.optJSONObject("video");
                        // An asset may carry several of title, img, data and video at once; each
                        // one present is filled in, and each one absent leaves its field null.
                        if (tl != null) {
                            asset.title = new SeatBid.Bid.BidAdm.NativeAd.Asset.AssetTitle();
                            asset.title.text = tl.optString("text");
                        }
                        if (il != null) {
                            asset.image = new SeatBid.Bid.BidAdm.NativeAd.Asset.AssetImage();
                            asset.image.url = il.optString("url");
                            asset.image.width = il.optInt("w");
                            asset.image.height = il.optInt("h");
                            asset.image.imageType = il.optInt("type");
                        }
                        if (dl != null) {
                            asset.data = new SeatBid.Bid.BidAdm.NativeAd.Asset.AssetData();
                            asset.data.value = dl.optString("value");
                        }
                        if (vl != null) {
                            asset.video = new SeatBid.Bid.BidAdm.NativeAd.Asset.AssetVideo();
                            asset.video.cover = vl.optString("cover");
                            asset.video.url = vl.optString("url");
                            asset.video.duration = vl.optInt("duration");
                        }
                        bidAdm.nativeAd.assets.add(asset);
                    }
                }
            }

            if (videoAd != null) {
                bidAdm.videoAd = new SeatBid.Bid.BidAdm.VideoAd();
                bidAdm.videoAd.cover = videoAd.optString("cover");
                bidAdm.videoAd.duration = videoAd.optInt("duration");
                bidAdm.videoAd.url = videoAd.optString("url");
                bidAdm.videoAd.width = videoAd.optInt("w");
                bidAdm.videoAd.height = videoAd.optInt("h");
            }
            // These scalar fields are read after the creative, so a payload rejected above never
            // reaches them.
            bid.id = itemBid.optString("id");
            bid.adId = itemBid.optString("adid");
            bid.creativeId = itemBid.optString("crid");
            bid.impId = itemBid.optString("impid");
            bid.price = itemBid.optInt("price");
            bid.noticeUrl = itemBid.optString("nurl");
            bid.target = itemBid.optString("target");
            bid.deeplink = itemBid.optString("deeplink");

            bid.action = itemBid.optString("action");
            bid.adsourceNumId = itemBid.optString("adsource_num_id");
            bid.budgetNumId = itemBid.optString("budget_num_id");
            SeatBid.Bid.BidEvents events = new SeatBid.Bid.BidEvents();
            JSONObject eventsJson = itemBid.optJSONObject("events");
            if (eventsJson != null) {
                events.impUrls = new ArrayList<>();
                JSONArray impUrls = eventsJson.optJSONArray("imp_urls");
                if (impUrls != null && impUrls.length() > 0) {
                    for (int k = 0; k < impUrls.length(); k++) {
                        events.impUrls.add(impUrls.optString(k));
                    }
                }

                events.clickUrls = new ArrayList<>();
                JSONArray clickUrls = eventsJson.optJSONArray("click_urls");
                if (clickUrls != null && clickUrls.length() > 0) {
                    for (int k = 0; k < clickUrls.length(); k++) {
                        events.clickUrls.add(clickUrls.optString(k));
                    }
                }

                events.deeplinkUrls = new ArrayList<>();
                JSONArray deeplinkUrls = eventsJson.optJSONArray("deeplink_urls");
                if (deeplinkUrls != null && deeplinkUrls.length() > 0) {
                    for (int k = 0; k < deeplinkUrls.length(); k++) {
                        events.deeplinkUrls.add(deeplinkUrls.optString(k));
                    }
                }
            }
            // Assigned even when "events" was absent, so bid.events is never null on a returned
            // response.
            bid.events = events;
            return bidResponse;
        } catch (Exception e) {
            AdLog.error("resp parse error: " + e.getMessage());
            return null;
        }
    }
}
