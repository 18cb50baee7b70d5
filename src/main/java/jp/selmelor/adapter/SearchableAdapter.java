package jp.selmelor.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.selmelor.R;

/**
 * A list that a search text narrows to the items whose text contains it, ignoring case.
 */
public class SearchableAdapter<T> extends ArrayAdapter<T> {

    protected final Context context;
    private final List<T> allItems;
    private String query = "";

    public SearchableAdapter(Context context, int resource, List<T> list) {
        super(context, resource, list);
        this.context = context;
        this.allItems = new ArrayList<>(list);
    }

    /**
     * The text with each occurrence of the search text in the highlight colour.
     */
    public CharSequence highlight(String text) {
        SpannableString spannable = new SpannableString(text);
        if (query.isEmpty())
            return spannable;
        String lower = text.toLowerCase(Locale.getDefault());
        for (int start = lower.indexOf(query); start >= 0; start = lower.indexOf(query, start + query.length())) {
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.deepskyblue)),
                    start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                List<T> matches = new ArrayList<>();
                for (T item : allItems) {
                    if (item.toString().toLowerCase(Locale.getDefault()).contains(text))
                        matches.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                setNotifyOnChange(false);
                clear();
                addAll((List<T>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
