package jp.selmelor.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.selmelor.R;
import jp.selmelor.backup2.DialogBuilder;
import jp.selmelor.backup2.DialogHelper;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.core.activity.BaseActivity;
import jp.selmelor.data.TempFiles;
import jp.selmelor.localization.Localization;
import jp.selmelor.localization.LocalizationEntry;
import jp.selmelor.resources.AppResources;

/**
 * Edits one translation: a row for each translatable string, with the app's text and the
 * translated one.
 */
public class TranslationsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ArrayAdapter<LocalizationEntry> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Localization localization = new Localization(new Locale(
                getIntent().getStringExtra("jp.selmelor.intent.extra.locale.LANGUAGE"),
                getIntent().getStringExtra("jp.selmelor.intent.extra.locale.COUNTRY")));
        setTitle(localization.toString());

        List<LocalizationEntry> entries = new ArrayList<>();
        for (Integer id : BaseApplication.getInstance().getLocalizableResourceIds()) {
            String name = getResources().getResourceEntryName(id);
            if (!TempFiles.isExcluded(name) && !getString(id).equals(""))
                entries.add(new LocalizationEntry(entries.size(), name, localization.prefs));
        }
        adapter = new ArrayAdapter<LocalizationEntry>(this, android.R.layout.simple_list_item_2, android.R.id.text1, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(AppResources.getAppString(getItem(position).key));
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getValue());
                return view;
            }
        };
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    /**
     * Edits the translation of the tapped string; Save stores it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final LocalizationEntry entry = adapter.getItem(position);
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.translation);
        builder.setFooterLayout(R.layout.base_dialog_edit);
        final EditText edit = (EditText) builder.footerView.findViewById(android.R.id.edit);
        edit.setHint(AppResources.getAppString(entry.key));
        edit.setText(entry.getValue());
        builder.positiveTextRes = R.string.save;
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                entry.prefs.edit().putString(entry.key, edit.getText().toString()).commit();
                adapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton();
        DialogHelper.show(builder);
    }
}
