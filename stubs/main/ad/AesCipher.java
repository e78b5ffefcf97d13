package ad;

/**
 * STAND-IN, not the SDK's cipher. The real class unhides the ad server's address; this one
 * decodes nothing and returns the address set in the system property ad.server.url, whatever it
 * is given.
 */
public class AesCipher {
    public static String defaultKey = "";

    public static String decrypt(String data, String key) {
        return System.getProperty("ad.server.url");
    }
}
