package jp.selmelor.supporttool.item;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.selmelor.supporttool.widget.FixedCheckBox;

/**
 * Holds the views of one expanded item row. The caller assigns the fields, and any of them may
 * stay null.
 */
public final class ExpandedItemViews {
	public ExpandedItemViews() {
		
	}
	
	public ImageView iconView;
	public TextView titleView;
	public CheckBox pinningCheckBox;
	public FixedCheckBox objectCheckBox;
	public CheckBox keyboardCheckBox;
	public FixedCheckBox sensorCheckBox;
	public CheckBox systemCheckBox;
	public ImageButton switcherButton;
}
