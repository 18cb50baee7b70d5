/*
 * True only when the device manufacturer string matches the fixed value exactly, case included.
 */
package jp.selmelor.device;

import android.os.Build;

public final class AmazonCheck {
	
	public static boolean isAmazonDevice() {
		return Build.MANUFACTURER.equals("Amazon");
	}
	
}
