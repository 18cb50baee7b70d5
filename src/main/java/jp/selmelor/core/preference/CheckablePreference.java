package jp.selmelor.core.preference;

import android.content.Context;
import android.util.AttributeSet;

import jp.selmelor.preference.CheckBoxPreference;

/**
 * A localized check box row whose state the subclass sets from a permission it reads.
 */
public class CheckablePreference extends CheckBoxPreference {

    public CheckablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
