/*
 * Turns a string into Base64 (without line breaks) of its AES-encrypted UTF-8 bytes, and back,
 * using one fixed key. decrypt undoes encrypt only when both sides use the same key, mode and
 * padding.
 */
package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The billing protocol's body encoding: AES of the UTF-8 JSON, then Base64. The billing server
 * shares the key.
 */
public class CryptoUtil {
    private static final byte[] KEY = "b1ll1ngS3rv3rK3y".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) throws Exception {
        byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws Exception {
        // Throws when the input is not Base64, is not a whole number of cipher blocks, or has bad
        // padding.
        byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * A new Cipher is built on every call, so calls never share cipher state.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher;
    }
}
