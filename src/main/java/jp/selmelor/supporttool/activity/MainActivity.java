/*
 * Main screen that lists supported apps under a leading collective row. The user can launch an
 * app, request a permission for it, or open a dialog that explains each feature.
 * ItemRepository.loadTargets builds the list in onCreate and rebuilds it when the reload broadcast
 * registered in addReceivers arrives. Between rebuilds, regaining window focus only asks the
 * existing adapter to refresh its state. The options menu opens SettingsActivity.
 */
package jp.selmelor.supporttool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Map;

import jp.selmelor.core.activity.BaseActivity;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.supporttool.R;
import jp.selmelor.supporttool.adapter.TargetAdapter;
import jp.selmelor.supporttool.data.dao.ItemRepository;
import jp.selmelor.supporttool.model.Target;
import jp.selmelor.supporttool.dialog.AppPickerDialog;
import jp.selmelor.util.PermissionRequester;
import jp.selmelor.util.ReceiverFilters;
import jp.selmelor.widget.Toasts;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Below Lollipop the pinning button is hidden, and from Oreo on the switcher button is
        // hidden; their click listeners are still set below, so onClick keeps cases for both.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.button_pinning).setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById(R.id.button_switcher).setVisibility(View.GONE);
        }

        listView = (ListView) findViewById(R.id.listView);
        // loadTargets also inserts, deletes and backs up rows, so building the list here writes to
        // the database as well as reading it.
        listView.setAdapter(new TargetAdapter(this, ItemRepository.loadTargets()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Target target = (Target) parent.getItemAtPosition(position);
                // The collective row is the one ItemRepository puts first; it has no app of its
                // own to launch, so it only explains itself in a dialog.
                if (target.isCollective()) {
                    AppPickerDialog.showMessage(MainActivity.this,
                            R.string.collective, R.string.dialog_collective_message);
                } else {
                    try {
                        // getLaunchIntentForPackage returns null for a package with no launcher
                        // entry, so setFlags then throws; the catch turns that, like any failed
                        // start, into a toast.
                        Intent launch = BaseApplication.getContext().getPackageManager()
                                .getLaunchIntentForPackage(target.packageName);
                        // NEW_TASK is needed because the activity is started from the application
                        // context rather than from this activity.
                        launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseApplication.getContext().startActivity(launch);
                    } catch (Exception e) {
                        Toasts.show(R.string.toast_unopened_app, true);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Target t = (Target) parent.getItemAtPosition(position);
                // For the collective row the request is made for this app's own package instead of
                // a target's.
                if (t.isCollective()) {
                    PermissionRequester.request(getPackageName());
                } else {
                    PermissionRequester.request(t.packageName);
                }
                // Returning true consumes the long press so the normal item click does not also
                // fire.
                return true;
            }
        });

        findViewById(R.id.button_supports).setOnClickListener(this);
        findViewById(R.id.button_keyboard).setOnClickListener(this);
        findViewById(R.id.button_pinning).setOnClickListener(this);
        findViewById(R.id.button_system).setOnClickListener(this);
        findViewById(R.id.button_object).setOnClickListener(this);
        findViewById(R.id.button_sensor).setOnClickListener(this);
        findViewById(R.id.button_switcher).setOnClickListener(this);
    }

    @Override
    public final boolean isSubScreen() {
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus comes back after a launched app or a dialog closes; only the state of existing
        // items is refreshed here, and the list itself is rebuilt only by the reload broadcast.
        if (hasFocus) {
            TargetAdapter adapter = (TargetAdapter) listView.getAdapter();
            adapter.refreshState();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.string.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each button only shows its own title and message pair; no setting is changed here.
        switch (v.getId()){
            case R.id.button_supports:
                AppPickerDialog.showMessage(this,
                        R.string.target, R.string.dialog_target_message);
                break;
            case R.id.button_keyboard:
                AppPickerDialog.showMessage(this,
                        R.string.keyboard, R.string.dialog_keyboard_message);
                break;
            case R.id.button_pinning:
                AppPickerDialog.showMessage(this,
                        R.string.pinning, R.string.dialog_pinning_message);
                break;
            case R.id.button_system:
                AppPickerDialog.showMessage(this,
                        R.string.system, R.string.dialog_system_message);
                break;
            case R.id.button_object:
                AppPickerDialog.showMessage(this,
                        R.string.object, R.string.dialog_object_message);
                break;
            case R.id.button_sensor:
                AppPickerDialog.showMessage(this,
                        R.string.sensor, R.string.dialog_sensor_message);
                break;
            case R.id.button_switcher:
                AppPickerDialog.showMessage(this,
                        R.string.switcher, R.string.dialog_switcher_message);
                break;
        }
    }

    @Override
    public final void addReceivers(Map<BroadcastReceiver, IntentFilter> map, Map<BroadcastReceiver, IntentFilter> once) {
        // The base class's receivers are added first; this one goes into map, not once.
        super.addReceivers(map, once);

        map.put(new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent data) {
                // A new adapter replaces the old one, so the list reflects a fresh loadTargets
                // run, database writes included.
                listView.setAdapter(new TargetAdapter(MainActivity.this, ItemRepository.loadTargets()));
            }
        }, ReceiverFilters.reloadFilter());
    }
}
