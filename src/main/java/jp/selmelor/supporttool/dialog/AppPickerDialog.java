/*
 * Builds the dialogs for a target row: a plain message box, a searchable multi-choice list of
 * launcher apps that edits which packages the row's Target watches, and a hand-off to the sensor
 * settings dialog. The app picker copies the target's current object package names into a set,
 * loads launcher apps on a worker thread, then builds the list dialog on the main thread. Clicks
 * toggle that set. The positive button writes it back into the Target and the TargetAdapter, and
 * the neutral button empties it. The Target is carried as the tag of the checkbox that opened the
 * picker.
 */
package jp.selmelor.supporttool.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.selmelor.backup2.DialogBuilder;
import jp.selmelor.backup2.DialogHelper;
import jp.selmelor.backup2.PermissionDialogs;
import jp.selmelor.db.DatabaseQueries;
import jp.selmelor.supporttool.R;
import jp.selmelor.supporttool.adapter.ObjectAdapter;
import jp.selmelor.supporttool.adapter.TargetAdapter;
import jp.selmelor.supporttool.model.Target;
import jp.selmelor.supporttool.model.TargetObject;
import jp.selmelor.supporttool.data.dao.ItemRepository;
import jp.selmelor.supporttool.data.dao.ObjectRepository;
import jp.selmelor.supporttool.process.ProcessConstants;
import jp.selmelor.supporttool.widget.FixedCheckBox;
import jp.selmelor.util.launcher.AppEntry;
import jp.selmelor.util.launcher.LauncherApps;

public final class AppPickerDialog {

    /**
     * Title and message are string resource ids, and the only button is labelled with
     * R.string.close and given no listener.
     */
    public static void showMessage(Context context, int title, int message) {
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.positiveTextRes = R.string.close;
        builder.setPositiveButton(null);
        DialogHelper.show(builder);
    }

    public static void showAppPicker(Context context, FixedCheckBox view, TargetAdapter adapter) {
        // The checkbox tag must hold the Target, since any other tag fails this cast with a
        // ClassCastException.
        Target target = (Target) view.getTag();
        // This is the working selection, seeded from the packages already stored on the target,
        // and every later toggle and both save paths read and write this one set. Duplicate names
        // in target.objects collapse to one entry.
        Set<String> selectedPackages = new HashSet<>();
        for (TargetObject object : target.objects)
            selectedPackages.add(object.objectPackageName);

        // The loading dialog stays up until the app list arrives and is dismissed first thing in
        // the posted runnable.
        ProgressDialog dialog = PermissionDialogs.createLoadingDialog(context);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Launcher apps are gathered on this background thread so the UI thread is not
                // blocked while they load.
                List<AppEntry> apps = LauncherApps.getLauncherApps();

                // Everything that touches views must run on the main looper, so the finished list
                // is posted back rather than used here.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        dialog.dismiss();
                        // A collective target gives the adapter null as its last argument. Any
                        // other target gives it the TargetObject rows whose target_package_name
                        // equals ProcessConstants.DEFAULT_TEXT.
                        ObjectAdapter objectAdapter = new ObjectAdapter(context, apps, selectedPackages,
                                target.isCollective() ?
                                        null :
                                        DatabaseQueries.selectEq(TargetObject.class, "target_package_name", ProcessConstants.DEFAULT_TEXT)
                        );

                        DialogBuilder builder = new DialogBuilder(context);
                        builder.setTitle(R.string.apps);
                        // The content layout is a search title bar, and the icon button and edit
                        // field are looked up by their android.R ids in the inflated contentView.
                        builder.setContentLayout(R.layout.titlebar_search);
                        builder.cancelable = true;
                        final ImageButton button = (ImageButton) builder.contentView.findViewById(android.R.id.icon);
                        final EditText text = (EditText) builder.contentView.findViewById(android.R.id.edit);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // The button toggles the search field. Closing it empties the text
                                // first, which fires the TextWatcher with an empty string and
                                // clears the list filter, then hides the field and the soft
                                // keyboard. Opening it shows the field, focuses it and asks for
                                // the keyboard.
                                if (text.getVisibility() == View.VISIBLE) {
                                    button.setImageResource(R.drawable.ic_search);
                                    text.setText("");
                                    text.setVisibility(View.INVISIBLE);
                                    text.clearFocus();
                                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(text.getWindowToken(), 0);
                                } else {
                                    button.setImageResource(R.drawable.ic_clear);
                                    text.setVisibility(View.VISIBLE);
                                    text.requestFocus();
                                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }
                        });
                        text.addTextChangedListener(new TextWatcher() {
                            @Override
                            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Each keystroke re-filters the adapter with the whole current
                                // text, so deleting characters widens the list again.
                                objectAdapter.getFilter().filter(s);
                            }

                            @Override
                            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public final void afterTextChanged(Editable s) {
                            }
                        });

                        builder.setAdapter(objectAdapter, new AdapterView.OnItemClickListener() {
                            @Override
                            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The app is read through the clicked list's own adapter at the
                                // clicked position, which follows the filtered order while a
                                // search is active.
                                ObjectAdapter innerAdapter = (ObjectAdapter) parent.getAdapter();
                                AppEntry app = innerAdapter.getItem(position);
                                // Toggles the package in or out of the selection, with no limit on
                                // how many are chosen.
                                if (selectedPackages.contains(app.packageName))
                                    selectedPackages.remove(app.packageName);
                                else
                                    selectedPackages.add(app.packageName);
                                // Redraws the rows so the clicked app's changed check state is
                                // shown.
                                objectAdapter.notifyDataSetChanged();
                            }
                        });
                        builder.setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Save
                                ObjectRepository.deleteObjectRecords(target.packageName);
                                // The stored records and the in-memory list are cleared before
                                // rebuilding, so afterwards target.objects holds exactly one
                                // TargetObject per package in the set.
                                target.objects.clear();
                                // For a collective target, each selected package's TargetObject
                                // rows are also deleted by object_package_name across the whole
                                // table. For any other target this loop does nothing.
                                for (String toRemove : selectedPackages) {
                                    if (!target.isCollective())
                                        continue;
                                    DatabaseQueries.deleteWhereEq(TargetObject.class, "object_package_name", toRemove);
                                }
                                for (String selectedPackage : selectedPackages) {
                                    TargetObject object = new TargetObject();
                                    object.target = target;
                                    object.objectPackageName = selectedPackage;
                                    target.objects.add(object);
                                }
                                // For a collective target, every row in the adapter gets the same
                                // isObject value, and the repository flag is set to match.
                                // Example: with two packages selected the value is true; with none
                                // it is false.
                                if (target.isCollective()) {
                                    for (int i = 0; i < adapter.getCount(); i++) {
                                        Target t = adapter.getItem(i);
                                        t.isObject = target.objects.size() > 0;
                                    }
                                    ItemRepository.updateObjectFlag(target.objects.size() > 0);
                                }
                                // Persists and redraws the target list once all the changes above
                                // are made.
                                adapter.saveAndRefresh();
                            }
                        });
                        // The negative button only closes the dialog, as back and outside touch
                        // do, since it is cancelable.
                        builder.setNegativeButton();
                        // The neutral button is relabelled to uncheck all before its listener is
                        // set.
                        builder.neutralTextRes = R.string.dialog_button_uncheck_all;
                        builder.setNeutralButton(new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Clears all object packages for this target without reading the
                                // current selection. For a collective target it also sets isObject
                                // false on every row and in the repository.
                                ObjectRepository.deleteObjectRecords(target.packageName);
                                target.objects.clear();
                                if (target.isCollective()) {
                                    for (int i = 0; i < adapter.getCount(); i++)
                                        adapter.getItem(i).isObject = false;
                                    ItemRepository.updateObjectFlag(false);
                                }
                                adapter.saveAndRefresh();
                            }
                        });
                        Dialog realDialog = DialogHelper.show(builder);
                        // Clearing these two window flags lets the dialog's search field take
                        // focus and receive soft keyboard input.
                        realDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    }
                });
            }
        }).start();
    }

    public static void showSensorSettings(Context context, FixedCheckBox checkBox, TargetAdapter adapter) {
        // Construction alone opens the sensor settings, and the dialog instance is not kept.
        new SensorSettingDialog(context, checkBox, adapter);
    }
}
