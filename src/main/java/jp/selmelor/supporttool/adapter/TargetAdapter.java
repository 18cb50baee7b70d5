package jp.selmelor.supporttool.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.selmelor.util.AccessibilityUtils;
import jp.selmelor.db.DatabaseQueries;
import jp.selmelor.supporttool.R;
import jp.selmelor.supporttool.item.ExpandedItemViews;
import jp.selmelor.supporttool.control.ServiceControl;
import jp.selmelor.supporttool.model.Target;
import jp.selmelor.supporttool.data.dao.FeatureSettings;
import jp.selmelor.supporttool.dialog.AppPickerDialog;
import jp.selmelor.supporttool.widget.FixedCheckBox;
import jp.selmelor.util.AndroidServices;

public final class TargetAdapter extends ArrayAdapter<Target> implements View.OnClickListener {

    public static final Map<String, Boolean> enabledStates = new HashMap<>();

    // View holder
    private ExpandedItemViews viewHolder;

    // Intent to get enabled status
    private final Intent enabledIntent = new Intent("jp.selmelor.intent.action.GET_ENABLED");
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (getResultCode() == Activity.RESULT_OK) {
                // Enabled or disabled
                Bundle bundle = getResultExtras(false);
                if (bundle.getString("jp.selmelor.intent.extra.package.NAME") != null) {
                    enabledStates.put(bundle.getString("jp.selmelor.intent.extra.package.NAME"), bundle.getBoolean("jp.selmelor.intent.extra.ENABLE"));
                    TargetAdapter.super.notifyDataSetChanged();
                }
            }
        }

    };

    private final Handler handler = new Handler();

    private Set<String> pendingPackages = new HashSet<>();

    public TargetAdapter(Context context, List<Target> list) {
        super(context, 0, list);
        enabledStates.clear();
        for (Target item : list) {
            if (!item.isCollective()) {
                pendingPackages.add(item.packageName);
            }
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag() == null) {
            // Generate new view holder
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_target, parent, false);
            viewHolder = new ExpandedItemViews();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.image_icon);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.text_label);
            viewHolder.keyboardCheckBox = (CheckBox) convertView.findViewById(R.id.check_keyboard);
            viewHolder.pinningCheckBox = (CheckBox) convertView.findViewById(R.id.check_pinning);
            viewHolder.systemCheckBox = (CheckBox) convertView.findViewById(R.id.check_system);
            viewHolder.objectCheckBox = (FixedCheckBox) convertView.findViewById(R.id.check_object);
            viewHolder.sensorCheckBox = (FixedCheckBox) convertView.findViewById(R.id.check_sensor);
            viewHolder.switcherButton = (ImageButton) convertView.findViewById(R.id.button_switcher);
            // Pinning check box is hidden before Lollipop
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                viewHolder.pinningCheckBox.setVisibility(View.GONE);
            }

            // Set clickListener to check box
            viewHolder.keyboardCheckBox.setOnClickListener(this);
            viewHolder.pinningCheckBox.setOnClickListener(this);
            viewHolder.systemCheckBox.setOnClickListener(this);
            viewHolder.objectCheckBox.setOnClickListener(this);
            viewHolder.sensorCheckBox.setOnClickListener(this);
            viewHolder.switcherButton.setOnClickListener(this);
            // Set view holder to contentView
            convertView.setTag(viewHolder);
        } else {
            // Use old holder
            viewHolder = (ExpandedItemViews) convertView.getTag();
        }

        Target item = getItem(position);
        // Set data
        viewHolder.iconView.setImageDrawable(item.getIcon());
        viewHolder.titleView.setText(item.getLabel());

        if (item.isPausable()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                viewHolder.objectCheckBox.setCheck(false);
                viewHolder.sensorCheckBox.setCheck(false);
            }

            viewHolder.keyboardCheckBox.setEnabled(true);
            viewHolder.pinningCheckBox.setEnabled(true);
            viewHolder.systemCheckBox.setEnabled(true);
            viewHolder.objectCheckBox.setEnabled(true);
            viewHolder.sensorCheckBox.setEnabled(true);

            viewHolder.keyboardCheckBox.setChecked(item.isKeyboard);
            viewHolder.pinningCheckBox.setChecked(item.isPinning);
            viewHolder.systemCheckBox.setChecked(item.isSystem);
            viewHolder.objectCheckBox.setCheck(item.isObject || item.objects.size() > 0);
            viewHolder.sensorCheckBox.setCheck(item.isSensor || item.hasSensor());

            if (getItem(0).isObject && !item.isCollective() && item.objects.size() > 0) {
                viewHolder.objectCheckBox.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.deepskyblue), PorterDuff.Mode.SRC_IN);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                viewHolder.objectCheckBox.setButtonDrawable(viewHolder.objectCheckBox.getDrawable());
            } else {
                viewHolder.objectCheckBox.getDrawable().clearColorFilter();
            }
            if (getItem(0).isSensor && !item.isCollective() && item.hasSensor()) {
                viewHolder.sensorCheckBox.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.deepskyblue), PorterDuff.Mode.SRC_IN);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                viewHolder.sensorCheckBox.setButtonDrawable(viewHolder.sensorCheckBox.getDrawable());
            } else {
                viewHolder.sensorCheckBox.getDrawable().clearColorFilter();
            }

        } else {
            // Check boxes are unchecked and disabled because of not use.
            viewHolder.keyboardCheckBox.setEnabled(false);
            viewHolder.pinningCheckBox.setEnabled(false);
            viewHolder.systemCheckBox.setEnabled(false);
            viewHolder.objectCheckBox.setEnabled(false);
            viewHolder.sensorCheckBox.setEnabled(false);

            viewHolder.keyboardCheckBox.setChecked(false);
            viewHolder.pinningCheckBox.setChecked(false);
            viewHolder.systemCheckBox.setChecked(false);
            viewHolder.objectCheckBox.setCheck(false);
            viewHolder.sensorCheckBox.setCheck(false);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                viewHolder.objectCheckBox.setButtonDrawable(viewHolder.objectCheckBox.getDrawable());
            } else {
                viewHolder.objectCheckBox.getDrawable().clearColorFilter();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                viewHolder.sensorCheckBox.setButtonDrawable(viewHolder.sensorCheckBox.getDrawable());
            } else {
                viewHolder.sensorCheckBox.getDrawable().clearColorFilter();
            }
        }

        // Start/stop button is hidden on Android O and later
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            viewHolder.switcherButton.setVisibility(item.isStartStoppable() ? View.VISIBLE : View.INVISIBLE);
        } else {
            viewHolder.switcherButton.setVisibility(View.GONE);
        }

        if (item.isCollective()) {
            boolean isRunning = false;
            for (int i = 1; i < getCount(); i++) {
                if (getItem(i).isStartStoppable() && getItem(i).isAllowed()) {
                    isRunning = true;
                    break;
                }
            }
            viewHolder.switcherButton.setImageResource(isRunning ? R.drawable.ic_stop : R.drawable.ic_play_arrow);
        } else {
            viewHolder.switcherButton.setImageResource(item.isAllowed() ? R.drawable.ic_stop : R.drawable.ic_play_arrow);
        }

        // Set tag to checkbox
        viewHolder.keyboardCheckBox.setTag(item);
        viewHolder.pinningCheckBox.setTag(item);
        viewHolder.systemCheckBox.setTag(item);
        viewHolder.objectCheckBox.setTag(item);
        viewHolder.sensorCheckBox.setTag(item);
        viewHolder.switcherButton.setTag(item);

        return convertView;
    }

    @SuppressLint("InlinedApi")
    @Override
    public final void onClick(View v) {
        // Explicit reference to Target item
        Target item = (Target) v.getTag();

        if (item.isCollective()) {
            switch (v.getId()) {
                case R.id.check_keyboard:
                    for (int i = 0; i < getCount(); i++) {
                        getItem(i).isKeyboard = ((CheckBox) v).isChecked();
                    }
                    boolean isChecked = ((CheckBox) v).isChecked();
                    FeatureSettings.setKeyboardFlag(isChecked);
                    DatabaseQueries.updateField(Target.class, "is_keyboard", isChecked);
                    break;
                case R.id.check_pinning:
                    for (int i = 0; i < getCount(); i++) {
                        getItem(i).isPinning = ((CheckBox) v).isChecked();
                    }
                    isChecked = ((CheckBox) v).isChecked();
                    FeatureSettings.setPinningFlag(isChecked);
                    DatabaseQueries.updateField(Target.class, "is_pinning", isChecked);
                    break;
                case R.id.check_system:
                    for (int i = 0; i < getCount(); i++) {
                        getItem(i).isSystem = ((CheckBox) v).isChecked();
                    }
                    isChecked = ((CheckBox) v).isChecked();
                    FeatureSettings.setSystemFlag(isChecked);
                    DatabaseQueries.updateField(Target.class, "is_system", isChecked);
                    break;
                case R.id.check_object:
                    AppPickerDialog.showAppPicker(getContext(), (FixedCheckBox) v, this);
                    return;
                case R.id.check_sensor:
                    AppPickerDialog.showSensorSettings(getContext(), (FixedCheckBox) v, this);
                    return;
                case R.id.button_switcher:
                    boolean running = false;
                    for (int i = 1; i < getCount(); i++) {
                        if (getItem(i).isStartStoppable() && getItem(i).isAllowed()) {
                            running = true;
                            break;
                        }
                    }

                    for (int i = 1; i < getCount(); i++) {
                        if (getItem(i).isStartStoppable()) {
                            if (running) {
                                if (getItem(i).isAllowed()) {
                                    ServiceControl.stopService(getItem(i).packageName);
                                }
                            } else {
                                if (!getItem(i).isAllowed()) {
                                    ServiceControl.startService(getItem(i).packageName);
                                }
                            }
                        }
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            refreshState();
                        }
                    }, 200);
                    return;
            }
        } else {
            switch (v.getId()) {
                case R.id.check_keyboard:
                    item.isKeyboard = ((CheckBox) v).isChecked();
                    DatabaseQueries.createOrUpdate(item);
                    boolean isChecked = true;
                    for (int i = 1; i < getCount(); i++) {
                        if (!getItem(i).isKeyboard) {
                            isChecked = false;
                            break;
                        }
                    }
                    if (getItem(0).isKeyboard != isChecked) {
                        getItem(0).isKeyboard = isChecked;
                        DatabaseQueries.createOrUpdate(getItem(0));
                        if (isChecked) {
                            FeatureSettings.setKeyboardFlag(isChecked);
                        }
                    }
                    break;
                case R.id.check_pinning:
                    item.isPinning = ((CheckBox) v).isChecked();
                    DatabaseQueries.createOrUpdate(item);
                    isChecked = true;
                    for (int i = 1; i < getCount(); i++) {
                        if (!getItem(i).isPinning) {
                            isChecked = false;
                            break;
                        }
                    }
                    if (getItem(0).isPinning != isChecked) {
                        getItem(0).isPinning = isChecked;
                        DatabaseQueries.createOrUpdate(getItem(0));
                        if (isChecked) {
                            FeatureSettings.setPinningFlag(isChecked);
                        }
                    }
                    break;
                case R.id.check_system:
                    item.isSystem = ((CheckBox) v).isChecked();
                    DatabaseQueries.createOrUpdate(item);
                    isChecked = true;
                    for (int i = 1; i < getCount(); i++) {
                        if (!getItem(i).isSystem) {
                            isChecked = false;
                            break;
                        }
                    }
                    if (getItem(0).isSystem != isChecked) {
                        getItem(0).isSystem = isChecked;
                        DatabaseQueries.createOrUpdate(getItem(0));
                        if (isChecked) {
                            FeatureSettings.setSystemFlag(isChecked);
                        }
                    }
                    break;
                case R.id.check_object:
                    AppPickerDialog.showAppPicker(getContext(), (FixedCheckBox) v, this);
                    return;
                case R.id.check_sensor:
                    AppPickerDialog.showSensorSettings(getContext(), (FixedCheckBox) v, this);
                    return;
                case R.id.button_switcher:
                    if (item.isAllowed()) {
                        ServiceControl.stopService(item.packageName);
                    } else {
                        ServiceControl.startService(item.packageName);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            refreshState();
                        }
                    }, 200);
                    return;
            }
        }

        saveAndRefresh();
    }

    private int runningCount = countRunningServices();

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        runningCount = countRunningServices();
    }

    public final void refreshState() {
        getContext().sendOrderedBroadcast(enabledIntent, null, stateReceiver, null, 0, null, null);

        int size = countRunningServices();
        if (runningCount != size) {
            runningCount = size;
            super.notifyDataSetChanged();
        }
    }


    private int countRunningServices() {
        int counter = 0;

        List<ActivityManager.RunningServiceInfo> runningServices = AndroidServices.getActivityManager().getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            if (service.clientLabel != 0) {
                continue;
            }

            if (pendingPackages.contains(service.process)) {
                ++counter;
            }
        }

        return counter;
    }

    public final void saveAndRefresh() {
        notifyDataSetChanged();
        new BackupManager(getContext()).dataChanged();
        AccessibilityUtils.sendServiceAction("jp.selmelor.intent.action.SERVICE_REFRESH");
    }
}
