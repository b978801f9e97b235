/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and passes the ciphertext
 * as Base64 text. Both directions derive the same key spec, cached in a static field, and the same
 * IV from the static key string. decode therefore reverses encode only while that string stays
 * unchanged. On any failure either method logs the error and returns its input unchanged.
 */
package kr.co.jalrelin.lib.common.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

@SuppressWarnings("unused")
public class AES256Util {

    private static String key = "AES_KEY_PLACEHOLDER_000000000000"; // 32 bytes
    private static SecretKeySpec sks;

    /**
     * Built lazily once and cached; it stays null if the copy fails, which makes encode and decode
     * return their input.
     */
    private static SecretKeySpec getSecretKey() {

        if (sks == null) {
            try {
                byte[] data = new byte[16];

                // Copies at most 16 UTF-8 bytes of the key, so the cipher runs as AES-128; a
                // shorter key leaves trailing zero bytes in the array.
                System.arraycopy(key.getBytes("UTF-8"), 0, data, 0,
                        key.getBytes("UTF-8").length > data.length ? data.length : key.getBytes("UTF-8").length);

                sks = new SecretKeySpec(data, "AES");
            } catch (Exception e) {
                LogUtil.error("getSecretKey, exception.", e);
            }
        }

        return sks;
    }

    private static String getKey() {

        // The IV is the first 16 characters of the key string; this throws if the key is shorter
        // than 16 characters.
        return key.substring(0, 16);
    }

    public static String encode(final String str) {

        sks = getSecretKey();

        try {
            if (sks != null) {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

                cipher.init(Cipher.ENCRYPT_MODE, sks, new IvParameterSpec(getKey().getBytes()));

                byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));

                if (encrypted != null) {
                    return new String(Base64.encodeBase64(encrypted));
                }
            }
        } catch (Exception e) {
            LogUtil.error("encode, exception.", e);
        }

        // Callers cannot tell a failed encryption from success by type; a failure returns the
        // plaintext itself.
        return str;
    }

    public static String decode(final String str) {

        sks = getSecretKey();

        try {
            if (sks != null) {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

                cipher.init(Cipher.DECRYPT_MODE, sks, new IvParameterSpec(getKey().getBytes("UTF-8")));

                // Invalid Base64 or a wrong key makes doFinal throw, and the catch then returns
                // the original text.
                byte[] byteStr = Base64.decodeBase64(str.getBytes());
                byte[] decrypted = cipher.doFinal(byteStr);

                if (decrypted != null) {
                    return new String(decrypted, "UTF-8");
                }
            }
        } catch (Exception e) {
            LogUtil.error("decode, exception.", e);
        }

        return str;
    }
}
