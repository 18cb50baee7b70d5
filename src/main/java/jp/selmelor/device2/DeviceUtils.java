/*
 * Returns true only on Android 7.0 or 7.1 (API 24 to 25) when the device brand, lowercased, equals
 * "huawei".
 */
package jp.selmelor.device2;

import android.os.Build;

import java.util.Locale;

public final class DeviceUtils {

    public static boolean isHuaweiNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
                && Build.BRAND.toLowerCase(Locale.getDefault()).equals("huawei");
    }

}
