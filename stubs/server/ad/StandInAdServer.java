package ad;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN AD SERVER, for the tests and the example only; it is not the real ad server. It runs
 * on this machine (127.0.0.1, a free port) and speaks the SDK's protocol: a POST carries
 * {"data": AesCipher2 text} of the ad request, and the answer is {"data": AesCipher2 text} of a
 * bid for the request's posId and adType, made from bids.json beside this file, with every URL
 * pointing back here. An unknown posId gets an empty answer (no fill). Every GET is recorded in
 * hits as "path?query" (impressions, clicks, deeplink reports, images, downloads).
 */
public class StandInAdServer {
    public final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final JSONObject data;

    public StandInAdServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        data = new JSONObject(new String(read("bids.json"), StandardCharsets.UTF_8).replace("{base}", base));
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The address the SDK posts its ad requests to.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ad";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject request = new JSONObject(AesCipher2.decrypt(new JSONObject(posted).getString("data")));
                String answer = answer(request);
                body = answer == null ? new byte[0] : new JSONObject().put("data", AesCipher2.encode(answer)).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                String query = exchange.getRequestURI().getRawQuery();
                String path = exchange.getRequestURI().getPath();
                hits.add(query == null ? path : path + "?" + query);
                body = path.endsWith(".png") ? read("img.png") : "stand-in\n".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        }
        exchange.close();
    }

    /**
     * The bid for the request, or null for an unknown posId.
     */
    private String answer(JSONObject request) throws Exception {
        JSONObject template = data.getJSONObject("bids").optJSONObject(request.optString("posId"));
        if (template == null) {
            return null;
        }
        JSONObject values = data.getJSONObject("assets");
        JSONArray assets = new JSONArray();
        JSONArray wanted = request.getJSONArray("assets");
        for (int i = 0; i < wanted.length(); i++) {
            String name = wanted.getJSONObject(i).getString("name");
            JSONObject asset = new JSONObject().put("id", wanted.getJSONObject(i).getInt("id"));
            if ("title".equals(name)) {
                asset.put("title", new JSONObject().put("text", values.getString(name)));
            } else if ("desc".equals(name) || "source".equals(name)) {
                asset.put("data", new JSONObject().put("value", values.getString(name)));
            } else {
                asset.put("img", new JSONObject().put("url", values.getString(name)).put("w", 64).put("h", 36));
            }
            assets.put(asset);
        }
        JSONObject adm = new JSONObject().put("native", new JSONObject().put("assets", assets));
        if (request.getInt("adType") == 7) {
            adm.put("video", data.getJSONObject("video"));
        }
        JSONObject bid = new JSONObject(template.toString())
                .put("id", UUID.randomUUID().toString())
                .put("impid", request.getString("id"))
                .put("adid", "ad-" + request.getString("posId"))
                .put("price", 100)
                .put("events", data.getJSONObject("events"))
                .put("admobject", adm);
        return new JSONObject()
                .put("id", request.getString("id"))
                .put("bidid", UUID.randomUUID().toString())
                .put("seatbid", new JSONObject().put("bid", new JSONArray().put(bid)))
                .toString();
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = StandInAdServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }
}
