/*
 * Reports display sizes in pixels through the system window manager, and reads the status bar
 * height from a system dimension resource. getDisplaySize gives the size available to the app, and
 * getRealDisplaySize gives the full physical size.
 */
package jp.selmelor.display;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

import jp.selmelor.core.BaseApplication;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.resources.ResourceIds;
import jp.selmelor.resources.SystemResources;

public final class DisplayUtils {

    public static Point getDisplaySize() {
        Display display = AndroidServices.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    @SuppressLint("NewApi")
    public static Point getRealDisplaySize() {
        WindowManager windowManager = AndroidServices.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Starts at (0, 0), which is what the caller gets back if the reflective lookup or
        // invocation throws.
        Point size = new Point(0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            // Older releases only expose the raw size through hidden methods
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                size.set(
                        (Integer) mGetRawW.invoke(display),
                        (Integer) mGetRawH.invoke(display)
                );
            } catch (Exception ignored) {
            }
        }
        return size;
    }

    public static int getStatusBarHeight() {
        int resId = SystemResources.findSystemResourceId(
                ResourceIds.StatusBarDimen.status_bar_height.toString(), ResourceIds.ResourceType.dimen);
        // A non-positive id counts as not found and gives a height of 0.
        return resId > 0 ? BaseApplication.getContext().getResources().getDimensionPixelSize(resId) : 0;
    }

}
