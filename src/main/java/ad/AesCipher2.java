/*
 * Encrypts and decrypts the ad protocol's text with AES in CBC mode under a fixed key held in the
 * class. encode puts a fresh random 16-byte IV in front of the cipher bytes and Base64-encodes the
 * whole. decrypt splits that same layout back apart, so it only reads strings laid out the way
 * encode writes them.
 */
package ad;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ad protocol's cipher: AES/CBC with the protocol key; the text is Base64 of a random IV
 * followed by the cipher bytes.
 */
public class AesCipher2 {
    private static final byte[] KEY = "f.b.ad.sdk.2024!".getBytes(StandardCharsets.UTF_8);
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encode(String text) throws Exception {
        byte[] iv = new byte[16];
        // A new IV on every call, so the same text encodes differently each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // copyOf pads with zeros to the full length, then the cipher bytes overwrite from index
        // 16, giving IV followed by body.
        byte[] out = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String text) throws Exception {
        byte[] in = Base64.getDecoder().decode(text);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 16 bytes are the IV; shorter input throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
