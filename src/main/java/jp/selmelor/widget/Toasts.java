package jp.selmelor.widget;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.view.WindowManager;
import android.widget.Toast;

import jp.selmelor.device2.DeviceUtils;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.device.PermissionChecks;
import jp.selmelor.reflect.ReflectionUtils;
import jp.selmelor.util.AndroidServices;

public final class Toasts {
    private static Toast makeToast(CharSequence text) {
        return Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_LONG);
    }

    private static Toast makeToast(int resid, boolean longDuration) {
        return Toast.makeText(BaseApplication.getContext(), AndroidServices.getLocalizedString(resid), longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    private static Toast makeFormattedToast(int resid, Object... args) {
        if (args[0] instanceof Integer)
            for (int i = 0; i < args.length; i++)
                args[i] = AndroidServices.getLocalizedString(
                        (Integer) args[i]
                );
        return makeToast(
                AndroidServices.getFormattedString(resid, args)
        );
    }

    public static void show(CharSequence text) {
        if (text == null) return;
        showToast(makeToast(text));
    }

    public static void show(int resid, boolean longDuration) {
        if (resid == 0) return;
        showToast(makeToast(resid, longDuration));
    }

    public static void show(int resid, Object... args) {
        if (resid == 0) return;
        showToast(makeFormattedToast(resid, args));
    }

    private static void showToast(final Toast toast) {
        if (NotificationManagerCompat.from(BaseApplication.getContext()).areNotificationsEnabled()) {
            try {
                toast.show();
            } catch (Exception ignored) {
            }

            // Re-add the toast view as an overlay window when the system did not attach it
            if (DeviceUtils.isHuaweiNougat() && PermissionChecks.canDrawOverlays()) BaseApplication.getHandler().post(new Runnable() {
                @Override
                @SuppressLint("InlinedApi")
                public final void run() {
                    if (toast.getView().getParent() != null) return;
                    try {
                        toast.cancel();
                        WindowManager.LayoutParams params = getLayoutParams(toast);

                        params.type = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ?
                                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

                        params.gravity = toast.getGravity();
                        params.y = toast.getYOffset();

                        AndroidServices.getWindowManager().addView(toast.getView(), params);
                        BaseApplication.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AndroidServices.getWindowManager().removeView(toast.getView());
                                } catch (Exception ignored) {
                                }
                            }
                        }, toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    public static WindowManager.LayoutParams getLayoutParams(Toast toast) {
        try {
            Object tn = ReflectionUtils.getFieldValue(toast, "mTN");
            return (WindowManager.LayoutParams) ReflectionUtils.getFieldValue(tn, "mParams");
        } catch (Exception ignored) {
            return null;
        }
    }
}
