/*
 * Holds the symmetric-cipher helpers. The algorithm names and a fallback value are decoded once
 * from Base64 into static strings. generateKey makes a fresh 128-bit key seeded from a named
 * SecureRandom. encrypt builds a key from raw bytes and runs one doFinal over the whole content.
 */
package jp.selmelor.crypto;

import android.annotation.SuppressLint;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    private static final String cipherAlgorithm = Base64Utils.decodeBase64("");
    private static final String randomAlgorithm = Base64Utils.decodeBase64("");
    private static final String defaultKey = Base64Utils.decodeBase64("");

    /**
     * Any failure here, such as an unknown algorithm name, is wrapped in a RuntimeException, so
     * callers get no checked exception.
     */
    @SuppressLint("TrulyRandom")
    public static Key generateKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(cipherAlgorithm);
            keyGenerator.init(128, SecureRandom.getInstance(randomAlgorithm));
            return keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] encrypt(byte[] content, byte[] keyBytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (content == null || keyBytes == null) {
            return defaultKey.getBytes();
        }
        // The key is always exactly 16 bytes: shorter input is padded with zeros and longer input
        // is cut. For example, a 5-byte key becomes those 5 bytes plus 11 zero bytes, and a
        // 20-byte key keeps only its first 16 bytes.
        byte[] encodeFormat = new byte[16];
        for (int i = 0; i < 16; i++) {
            encodeFormat[i] = (i < keyBytes.length) ? keyBytes[i] : 0x0;
        }
        Key key = new SecretKeySpec(encodeFormat, cipherAlgorithm);
        // A new Cipher is made on each call, so no cipher state is shared between calls.
        Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(content);
    }
}
