/*
 * A check-box preference that only swaps its widget for the switch layout and keeps the check-box
 * behaviour.
 */
package jp.selmelor.q.preference;

import android.content.Context;
import android.util.AttributeSet;

import jp.selmelor.R;
import jp.selmelor.preference.CheckBoxPreference;

public abstract class SwitchPreference extends CheckBoxPreference {

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_switch);
    }

}
