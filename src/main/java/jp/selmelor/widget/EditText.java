package jp.selmelor.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import jp.selmelor.core.BaseApplication;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.resources.AttributeResources;

public class EditText extends AppCompatEditText {
    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!BaseApplication.isPreferencesReady())
            /* NO-OP */;
        else if (getHint() == null)
            /* NO-OP */;
        else {
            setHint(AndroidServices.getLocalizedString(
                    AttributeResources.getStyledResourceId(context, attrs, android.R.attr.hint)
            ));
        }
    }

    public void setError(int resid) {
        setError(AndroidServices.getLocalizedString(resid));
    }
}
