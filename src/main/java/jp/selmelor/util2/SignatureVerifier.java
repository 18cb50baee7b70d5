package jp.selmelor.util2;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

import jp.selmelor.core.BaseApplication;
import jp.selmelor.crypto.Base64Utils;

public final class SignatureVerifier
{
    /**
     * Returns true if any given Base64 digest matches a signer of this app. An empty set gives
     * false.
     */
    public static boolean matchesAnySignature(Set<String> hashes) {
        for (String str : hashes) {
            if (hasSignature(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A failed package lookup counts as no match, so this returns false instead of throwing.
     */
    private static boolean hasSignature(String hash) {
        Signature[] apkContentsSigners;
        try {
            // 64 = GET_SIGNATURES, 134217728 = GET_SIGNING_CERTIFICATES
            if (Build.VERSION.SDK_INT < 28) {
                apkContentsSigners = (BaseApplication.getContext()).getPackageManager().getPackageInfo((BaseApplication.getContext()).getPackageName(), 64).signatures;
            }
            else {
                // From API 28 the signers are read from signingInfo instead of the older
                // signatures field.
                apkContentsSigners = (BaseApplication.getContext()).getPackageManager().getPackageInfo((BaseApplication.getContext()).getPackageName(), 134217728).signingInfo.getApkContentsSigners();
            }
            for (Signature signature : apkContentsSigners) {
                if (hash.equals(computeSignatureHash(signature))) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    // Base64 encoded digest of the signing certificate
    private static String computeSignatureHash(Signature signature) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(Base64Utils.decodeBase64("U0hB"));
            messageDigest.update(signature.toByteArray());
            // trim removes the trailing newline that Base64.DEFAULT adds, so the result can equal
            // a stored digest string.
            return Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT).trim();
        }
        catch (NoSuchAlgorithmException ex) {
            // A null digest never equals the non-null hash, so this signer simply does not match.
            return null;
        }
    }
}
