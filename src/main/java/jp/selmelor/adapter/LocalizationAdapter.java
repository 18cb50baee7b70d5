package jp.selmelor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.selmelor.localization.Localization;

/**
 * The stored translations, one row each.
 */
public final class LocalizationAdapter extends ArrayAdapter<Localization> {

    public LocalizationAdapter(Context context, List<Localization> localizations) {
        super(context, android.R.layout.simple_list_item_1, localizations);
    }
}
