package jp.selmelor.supporttool.item;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one compact item row. The fields start null.
 */
public final class CompactItemViews {
	public CompactItemViews() {
		
	}
	
	public ImageView iconView;
	public TextView titleView;
	public CheckBox enableCheckBox;
}
