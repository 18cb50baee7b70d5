package jp.selmelor.supporttool.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

public class FixedCheckBox extends AppCompatCheckBox {

    private Drawable buttonDrawable;

    public FixedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Ignored so that clicks don't change the state; use setCheck instead.
    }

    public void setCheck(boolean checked) {
        super.setChecked(checked);
    }

    @Override
    public void setButtonDrawable(Drawable d) {
        super.setButtonDrawable(d);
        buttonDrawable = d;
    }

    public Drawable getDrawable() {
        return buttonDrawable;
    }

}
