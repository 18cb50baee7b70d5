package jp.selmelor.core.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

import jp.selmelor.theme.AppTheme;

/**
 * An activity in the chosen theme and colours. Receivers from addReceivers are registered while
 * it is in front (map) or while it exists (once).
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final Map<BroadcastReceiver, IntentFilter> receivers = new HashMap<>();
    private final Map<BroadcastReceiver, IntentFilter> onceReceivers = new HashMap<>();

    /**
     * Applies the stored action bar, status bar, navigation bar and background colours.
     */
    public static void applyColors(Activity activity, ActionBar actionBar) {
        Integer color = AppTheme.getActionBarColor();
        if (actionBar != null && color != null)
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            color = AppTheme.getStatusBarColor();
            if (color != null)
                activity.getWindow().setStatusBarColor(color);
            color = AppTheme.getNavigationBarColor();
            if (color != null)
                activity.getWindow().setNavigationBarColor(color);
        }
        color = AppTheme.getBackgroundColor();
        if (color != null)
            activity.findViewById(android.R.id.content).setBackgroundColor(color);
    }

    /**
     * A sub screen shows the up button in its action bar.
     */
    public boolean isSubScreen() {
        return true;
    }

    public void addReceivers(Map<BroadcastReceiver, IntentFilter> map, Map<BroadcastReceiver, IntentFilter> once) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppTheme.getThemeResId());
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(isSubScreen());
        addReceivers(receivers, onceReceivers);
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : onceReceivers.entrySet())
            registerReceiver(entry.getKey(), entry.getValue());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        applyColors(this, getSupportActionBar());
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet())
            registerReceiver(entry.getKey(), entry.getValue());
    }

    @Override
    protected void onPause() {
        for (BroadcastReceiver receiver : receivers.keySet())
            unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (BroadcastReceiver receiver : onceReceivers.keySet())
            unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
