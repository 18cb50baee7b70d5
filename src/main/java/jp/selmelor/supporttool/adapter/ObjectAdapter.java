package jp.selmelor.supporttool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.selmelor.adapter.SearchableAdapter;
import jp.selmelor.supporttool.R;
import jp.selmelor.supporttool.item.CompactItemViews;
import jp.selmelor.supporttool.model.TargetObject;
import jp.selmelor.util.launcher.AppEntry;

public final class ObjectAdapter extends SearchableAdapter<AppEntry> {

    private CompactItemViews viewHolder;

    private final Set<String> enabledPackages, excludedPackages = new HashSet<>();

    public ObjectAdapter(Context context, List<AppEntry> list, Set<String> set, List<TargetObject> exclusions) {
        super(context, 0, list);
        this.enabledPackages = set;
        if (exclusions == null) {
            return;
        }
        for (TargetObject item : exclusions) {
            this.excludedPackages.add(item.objectPackageName);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag() == null) {
            // Generate new view holder
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_object, parent, false);
            viewHolder = new CompactItemViews();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.image_icon);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.text_label);
            viewHolder.enableCheckBox = (CheckBox) convertView.findViewById(R.id.check_enable);
            // Set view holder to contentView
            convertView.setTag(viewHolder);
        } else {
            // Use old holder
            viewHolder = (CompactItemViews) convertView.getTag();
        }

        AppEntry item = getItem(position);
        // Set data
        viewHolder.iconView.setImageDrawable(item.icon);
        viewHolder.titleView.setText(highlight(item.label));
        viewHolder.enableCheckBox.setEnabled(!excludedPackages.contains(item.packageName));
        viewHolder.enableCheckBox.setChecked(excludedPackages.contains(item.packageName) || enabledPackages.contains(item.packageName));

        return convertView;
    }

    @Override
    public final boolean isEnabled(int i) {
        return !excludedPackages.contains(getItem(i).packageName);
    }

}
