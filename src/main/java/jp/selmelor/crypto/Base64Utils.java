/*
 * Decodes a Base64 string with the platform's DEFAULT flags and turns the bytes into a String
 * using the platform default charset.
 */
package jp.selmelor.crypto;

import android.util.Base64;

public final class Base64Utils {

    public static String decodeBase64(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }
}
