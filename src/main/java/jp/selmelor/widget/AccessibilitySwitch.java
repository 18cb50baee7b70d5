package jp.selmelor.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.selmelor.R;
import jp.selmelor.util.AccessibilityUtils;
import jp.selmelor.util.PermissionRequester;
import jp.selmelor.backup2.DialogBuilder;
import jp.selmelor.backup2.DialogHelper;
import jp.selmelor.backup2.PermissionDialogs;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.q.widget.HintSwitch;
import jp.selmelor.device.PermissionChecks;
import jp.selmelor.device.ServiceChecks;
import jp.selmelor.theme.AppTheme;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.util.Flags;

public class AccessibilitySwitch extends HintSwitch {
    protected boolean obscured;

    public AccessibilitySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        context.setTheme(AppTheme.getThemeResId());
    }

    public void setObscured(boolean flag) {
        obscured = flag;
    }

    @Override
    public void setEnable(boolean mode) {
        super.setEnable(mode);

        if (mode) {
            if (!ServiceChecks.isOwnAccessibilityServiceEnabled()) {
                final Context context = getContext();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && obscured) {
                    if (!ServiceChecks.isAccessibilityServiceEnabledByResource()) {
                        Map<String, String> m = new HashMap<>();
                        for (ResolveInfo ri : BaseApplication.getContext().getPackageManager().queryBroadcastReceivers(new Intent("jp.selmelor.inactive"), 0))
                            m.put(ri.activityInfo.applicationInfo.packageName, ri.loadLabel(BaseApplication.getContext().getPackageManager()).toString());

                        if (!Flags.enabled) {
                            Set<String> packages = new HashSet<>();

                            for (ActivityManager.RunningServiceInfo service : AndroidServices.getActivityManager().getRunningServices(Integer.MAX_VALUE))
                                if (m.containsKey(service.process) && service.clientLabel == 0)
                                    packages.add(m.get(service.process));

                            if (packages.size() != 0) {
                                String packageList = "";
                                for (String pkg : packages) packageList += "[ " + pkg + " ]\n";

                                Flags.enabled = true;
                                Intent pauseintent = new Intent("jp.selmelor.inactive");
                                pauseintent.putExtra("installer", true);
                                BaseApplication.getContext().sendBroadcast(pauseintent);
                                DialogBuilder builder = new DialogBuilder(context);
                                builder.setTitle(R.string.dialog_confirmation_title);
                                builder.setMessageFormat(R.string.dialog_paused_selmelor_message, packageList);
                                builder.setPositiveButton(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PermissionDialogs.showAccessibilityBlockedDialog(context, AccessibilitySwitch.this);
                                    }
                                });
                                builder.cancelable = false;
                                DialogHelper.show(builder).getButton(DialogInterface.BUTTON_POSITIVE).setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        // Swallow touches while another window covers the dialog
                                        return (event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0;
                                    }
                                });

                                return;
                            }
                        }

                        PermissionDialogs.showAccessibilityBlockedDialog(context, this);
                        return;
                    } else AccessibilityUtils.disableInactiveService();
                }

                PermissionRequester.requestAccessibilityPermission();
                Toasts.show(R.string.toast_accessibility_allow, context.getString(R.string.app_name));
                return;
            } else PermissionRequester.requestOverlayPermission();
        }

        AccessibilityUtils.sendServiceAction("jp.selmelor.intent.action.SWITCH_STATE_CHANGED");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        obscured = (ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final boolean isEnabledByDefault() {
        return ServiceChecks.isOwnAccessibilityServiceEnabled() && PermissionChecks.canDrawOverlays();
    }
}
