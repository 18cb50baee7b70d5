package jp.selmelor.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import jp.selmelor.core.BaseApplication;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.resources.AttributeResources;

public class CheckBox extends AppCompatCheckBox {
    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!BaseApplication.isPreferencesReady())
            /* NO-OP */;
        else if (getText() == null)
            /* NO-OP */;
        else {
            setText(AndroidServices.getLocalizedString(
                    AttributeResources.getStyledResourceId(context, attrs, android.R.attr.text)
            ));
        }
    }
}
