/*
 * String checks and query-string building for the SDK's HTTP calls.
 */
package ad;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class StringUtil {

    /**
     * Only null and "" count as empty; " " does not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Also true for whitespace-only text, since trim() strips every char up to a space.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * k=v&k2=v2, keys and values URL-encoded as UTF-8; "" for an empty map.
     */
    public static String toQueryString(Map<?, ?> map) {
        // Pairs follow the map's iteration order; a HashMap gives no particular order.
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // & goes before every pair but the first.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // String.valueOf turns a null key or value into the text null; URLEncoder makes
                // spaces + and & %26, so {q=a b&c} gives q=a+b%26c.
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this does not happen in practice; pairs appended
            // before it would stay.
            AdLog.error("query encode error: " + e.getMessage());
        }
        return sb.toString();
    }
}
