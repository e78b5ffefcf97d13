/*
 * Sits between the SDK's load path and the ad server. buildAdRequest turns the saved SDK config
 * and the screen metrics into the request JSON, and buildRenderModel maps a bid's native assets
 * onto a render model. reportViewTrackers and handleClick fire the bid's tracking URLs through
 * RequestDispatcher. The asset ids listed in the request are the same ones the switch in
 * buildRenderModel reads back. State comes from DeviceInfo and AppContext, so AppContext must hold
 * the application before a request is built.
 */
package ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dorrito.ad.sdk.model.FBirdAdRenderModel;
import com.dorrito.ad.sdk.model.FBirdClickModel;
import com.dorrito.ad.sdk.model.FBirdSdkConfig;

import net.rentarex.RequestDispatcher;
import net.rentarex.ResponseCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bid.BidResponse;

/**
 * Builds ad requests, turns bids into render models, and reports impressions and clicks.
 */
public class AdManager {
    /**
     * Native asset ids, one per field; the request lists them and the bid's assets carry them.
     */
    public static final int ASSET_TITLE = 1;
    public static final int ASSET_IMAGE = 2;
    public static final int ASSET_ICON = 3;
    public static final int ASSET_LOGO = 4;
    public static final int ASSET_DESC = 5;
    public static final int ASSET_SOURCE = 6;
    /**
     * Index i carries id i + 1, so this order must match the ASSET_ constants, e.g. "icon" at
     * index 2 is ASSET_ICON = 3.
     */
    private static final String[] ASSET_NAMES = {"title", "img", "icon", "logo", "desc", "source"};

    /**
     * Eager singleton with no fields; all state it uses comes from DeviceInfo and AppContext.
     */
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public String buildAdRequest(String posId, int adType) throws JSONException {
        // Null until a config is set or restored; a fresh config then supplies channel, ip and the
        // identifier switches with their defaults.
        FBirdSdkConfig config = DeviceInfo.getInstance().getConfig();
        if (config == null) {
            config = new FBirdSdkConfig();
        }
        JSONObject app = new JSONObject();
        // Throws if AppContext was never given the application.
        app.put("package", AppContext.get().getPackageName());
        app.put("channel", config.getChannel());

        JSONObject device = new JSONObject();
        device.put("os", "android");
        device.put("osv", Build.VERSION.RELEASE);
        device.put("model", Build.MODEL);
        device.put("w", DeviceInfo.getInstance().getScreenWidth());
        device.put("h", DeviceInfo.getInstance().getScreenHeight());
        // The user id held in DeviceInfo goes out under the oaid key.
        device.put("oaid", DeviceInfo.getInstance().getUserId());
        device.put("ip", config.getIp());
        // Identifiers go out only where the host app switched them on.
        if (config.getUsePhoneStatePermission() == FBirdSdkConfig.PERMISSION_ON) {
            device.put("imei", config.getImei());
        }
        if (config.getUseAndroidId() == FBirdSdkConfig.PERMISSION_ON) {
            device.put("androidId", config.getAndroidId());
        }
        if (config.getUseMacAddress() == FBirdSdkConfig.PERMISSION_ON) {
            device.put("macAddress", config.getMacAddress());
        }

        JSONArray assets = new JSONArray();
        for (int i = 0; i < ASSET_NAMES.length; i++) {
            // Gives [{id:1,name:title}, ..., {id:6,name:source}], telling the server which asset
            // id stands for which field.
            assets.put(new JSONObject().put("id", i + 1).put("name", ASSET_NAMES[i]));
        }

        JSONObject request = new JSONObject();
        // A fresh random id for each request.
        request.put("id", UUID.randomUUID().toString());
        request.put("posId", posId);
        request.put("adType", adType);
        request.put("app", app);
        request.put("device", device);
        request.put("assets", assets);
        return request.toString();
    }

    public FBirdAdRenderModel buildRenderModel(BidResponse response) {
        FBirdAdRenderModel model = new FBirdAdRenderModel();
        BidResponse.SeatBid.Bid.BidAdm creative = response.getCreative();
        // With no creative or no native part, an empty model comes back with every field null,
        // never null itself.
        if (creative == null || creative.nativeAd == null) {
            return model;
        }
        // Assets are matched by id, not by position. An unknown id is skipped, and a repeated id
        // overwrites the earlier one, so the last one wins.
        for (BidResponse.SeatBid.Bid.BidAdm.NativeAd.Asset asset : creative.nativeAd.assets) {
            // The image URL and data value are read for every asset, but only the case matching
            // its id uses one.
            String image = asset.image == null ? null : asset.image.url;
            String data = asset.data == null ? null : asset.data.value;
            switch (asset.assetId) {
                case ASSET_TITLE:
                    // Title text is held in its own sub-object, not in data.
                    model.title = asset.title == null ? null : asset.title.text;
                    break;
                case ASSET_IMAGE:
                    model.imgUrl = image;
                    break;
                case ASSET_ICON:
                    model.iconUrl = image;
                    break;
                case ASSET_LOGO:
                    model.logoUrl = image;
                    break;
                case ASSET_DESC:
                    model.desc = data;
                    break;
                case ASSET_SOURCE:
                    model.source = data;
                    break;
            }
        }
        return model;
    }

    /**
     * Sends the impression: a GET to each impression URL with the view's size and position.
     */
    public void reportViewTrackers(Context context, BidResponse response, FBirdClickModel clickModel) {
        // A null response or one without a bid sends nothing.
        BidResponse.SeatBid.Bid bid = response == null ? null : response.getBid();
        if (bid == null) {
            return;
        }
        // Raw map sent with each impression GET; the size and position come from the shown view's
        // click model.
        HashMap data = new HashMap();
        data.put("width", clickModel.width);
        data.put("height", clickModel.height);
        data.put("x", clickModel.x_position);
        data.put("y", clickModel.y_position);
        // Each impression URL gets its own request with the same data; a null list sends none.
        report(bid.events.impUrls, data);
    }

    /**
     * Reports the click with its touch coordinates, then opens the landing: the deeplink, else a
     * download for action "2", else the target URL.
     */
    public void handleClick(Context context, BidResponse response, FBirdClickModel clickModel) {
        BidResponse.SeatBid.Bid bid = response == null ? null : response.getBid();
        if (bid == null) {
            return;
        }
        HashMap data = new HashMap();
        data.put("down_x", clickModel.down_X);
        data.put("down_y", clickModel.down_Y);
        data.put("up_x", clickModel.up_X);
        data.put("up_y", clickModel.up_Y);
        report(bid.events.clickUrls, data);

        // A deeplink takes precedence over action and target. Deeplink tracking URLs fire only if
        // startActivity succeeded.
        if (!StringUtil.isEmpty(bid.deeplink)) {
            if (open(context, bid.deeplink)) {
                report(bid.events.deeplinkUrls, null);
            }
        } else if ("2".equals(bid.action)) {
            final File file = new File(CacheCleaner.getDownloadDir(), Uri.parse(bid.target).getLastPathSegment());
            RequestDispatcher.getInstance().download(bid.target, file.getPath(), new ResponseCallback() {
                @Override
                public void onSuccess(String data) {
                    // The callbacks only log; no listener hears how the download went.
                    AdLog.log("download done: " + file.getPath());
                }

                @Override
                public void onFailure(String msg) {
                    AdLog.warn("download failed: " + file.getPath());
                }
            });
        } else if (!StringUtil.isEmpty(bid.target)) {
            // Whether the target opened is not reported.
            open(context, bid.target);
        }
    }

    /**
     * Asks whichever app handles ACTION_VIEW for url; NEW_TASK lets a non-activity context start
     * it. Any exception, such as no handler, is logged and gives false.
     */
    private boolean open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            AdLog.warn("open landing failed: " + url);
            return false;
        }
    }

    private void report(List<String> urls, Map data) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            // Method 1 is a GET with data as its query, as HttpClientTest checks; with a null
            // callback the answer is ignored.
            RequestDispatcher.getInstance().request(url, 1, data, null);
        }
    }
}
