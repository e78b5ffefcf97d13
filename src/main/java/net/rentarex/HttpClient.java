/*
 * Performs blocking HTTP GET or POST requests and file downloads with HttpURLConnection, returning
 * the response body or a success marker, or null on any failure. In request, a header string under
 * key_request_headers is taken out of the map, and the remaining entries become a query string for
 * GET or the body for POST. Both methods add a User-Agent when one is set, and request also goes
 * through an HTTP proxy when both host and port are set. RequestDispatcher runs these calls on its
 * worker threads.
 */
package net.rentarex;

import android.text.TextUtils;

import ad.AdLog;
import ad.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpClient {
    private static String userAgent;
    private static String proxyHost;
    private static String proxyPort;

    /**
     * @param method 1 for GET, any other value for POST
     * @return the response body, or null on failure
     */
    public static String request(String url, int method, Map requestData) {
        String jsonStr = null;
        // A null map becomes empty, so the lookups below need no null checks.
        if (requestData == null) {
            requestData = new HashMap();
        }
        String requestBody = "";
        String contentType = "application/json";
        OutputStream out = null;
        InputStream in = null;
        HttpURLConnection connection = null;
        boolean isHttps = url.startsWith("https");
        // The header entry is removed from the caller's map before the rest becomes the query or
        // body, so it is not also sent as a parameter.
        String headerStr = (String) requestData.get("key_request_headers");
        if (!TextUtils.isEmpty(headerStr)) {
            requestData.remove("key_request_headers");
        }
        if (1 == method) {//GET方式
            String requestDataStr = StringUtil.toQueryString(requestData);
            if (!TextUtils.isEmpty(requestDataStr)) {
                if (url.indexOf("?") > 0) {
                    url += "&" + requestDataStr;
                } else {
                    url += "?" + requestDataStr;
                }
            }
        } else { //POST方式
            // A ready-made body under key_post_body is sent as is; otherwise the remaining entries
            // become a form-encoded query string.
            requestBody = (String) requestData.get("key_post_body");
            if (TextUtils.isEmpty(requestBody)) {
                requestBody = StringUtil.toQueryString(requestData);
                contentType = "application/x-www-form-urlencoded";
            }
            AdLog.debug("requestData is == " + url + " ;;; " + requestBody);
        }
        try {
            AdLog.debug("request url ... " + url);
            URL httpUrl = new URL(url);
            Proxy proxy = null;
            if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
                // Integer.parseInt throws on a non-numeric port, which the catch below turns into
                // a null result.
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort)));
                AdLog.debug("request with proxy " + proxyHost + ":" + proxyPort);
            }

            connection = proxy == null ? (HttpURLConnection) httpUrl.openConnection() : (HttpURLConnection) httpUrl.openConnection(proxy);
            // For https the connection is opened again and cast to HttpsURLConnection, replacing
            // the one opened just above.
            if (isHttps) {
                connection = proxy == null ? (HttpsURLConnection) httpUrl.openConnection() : (HttpsURLConnection) httpUrl.openConnection(proxy);
            }

            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }

            if (!TextUtils.isEmpty(headerStr)) {
                // headers are given as "key,value;key,value"
                String[] keyValues = headerStr.split(";");
                for (String str : keyValues) {
                    String[] keyValue = str.split(",");
                    // Entries without exactly one comma, such as "a,b,c" or "a", are skipped.
                    if (keyValue == null || keyValue.length != 2) {
                        continue;
                    }
                    connection.setRequestProperty(keyValue[0], keyValue[1]);
                }
                AdLog.debug("request headers " + connection.getRequestProperties());
            }
            if (1 == method) {
                connection.setRequestMethod("GET");
            } else {
                // The body is encoded as UTF-8 first so Content-Length counts bytes, not
                // characters.
                byte[] body = requestBody.getBytes("utf-8");
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                // Both timeouts are 30 * 2000 = 60000 ms; they are set only for POST, so GET uses
                // the connection's defaults.
                connection.setConnectTimeout(30 * 2000);
                connection.setReadTimeout(30 * 2000);
                connection.setDoInput(true);
                connection.setInstanceFollowRedirects(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                out = connection.getOutputStream();
                out.write(body);
            }
            AdLog.debug("http code " + connection.getResponseCode());
            // Only status 200 yields a body; any other code leaves jsonStr null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String tmp = null;
                // readLine drops line breaks, so a multi-line response is joined into one line.
                while ((tmp = reader.readLine()) != null) {
                    sb.append(tmp);
                }
                reader.close();
                jsonStr = sb.toString();
                AdLog.debug("get request data = " + jsonStr);
                if (TextUtils.isEmpty(jsonStr)) {
                    AdLog.debug("network json str is empty");
                    jsonStr = null;
                }
            } else {
                AdLog.debug("requestData code error = " + connection.getResponseCode());
            }

        } catch (Exception e) {
            // Any exception, from URL parsing to reading, ends in a null result instead of
            // reaching the caller.
            e.printStackTrace();
            jsonStr = null;
        } finally {
            // Streams are closed and the connection disconnected whether or not the request
            // succeeded.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return jsonStr;
    }

    public static String download(File localFile, String requestURL) {
        String result = null;
        // An existing file at the target is deleted first, so a failed download leaves no old file
        // behind.
        if (localFile.isFile()) {
            localFile.delete();
        }

        URLConnection connection = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            connection = (HttpURLConnection) new URL(requestURL).openConnection();
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }

            is = connection.getInputStream();
            // Reached only after the input stream has opened, so a connection that fails creates
            // no empty file.
            if (localFile.exists()) {
                localFile.delete();
            }
            localFile.getParentFile().mkdirs();
            localFile.createNewFile();
            os = new FileOutputStream(localFile);
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[4 * 1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            // The literal "success" is the only non-null result, which postResult passes to
            // onSuccess.
            result = "success";
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return result;
    }
}
