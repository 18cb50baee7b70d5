package jp.selmelor.util2;

import android.util.Base64;

import java.security.GeneralSecurityException;

import jp.selmelor.crypto.Crypto;

public final class StringEncryptor
{
    /**
     * Returns the Base64 of the encrypted default-charset bytes. Returns null for null input or a
     * crypto failure.
     */
    public static String encrypt(String plainText, byte[] key) {
        if (plainText == null) {
            return null;
        }
        try {
            return Base64.encodeToString(Crypto.encrypt(plainText.getBytes(), key), Base64.DEFAULT);
        }
        catch (GeneralSecurityException ex) {
            return null;
        }
    }
}
