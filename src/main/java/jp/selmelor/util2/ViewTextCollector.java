package jp.selmelor.util2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class ViewTextCollector
{
    /**
     * Appends the text of every non-empty TextView under the view, depth-first in child order.
     * Each text is followed by a blank line. Returns the same buffer it was given.
     */
    public static StringBuffer appendText(View view, StringBuffer stringBuffer) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                appendText(viewGroup.getChildAt(i), stringBuffer);
            }
        }
        else if (view instanceof TextView) {
            TextView textView = (TextView)view;
            if (textView.getText() != null) {
                if (!textView.getText().equals("")) {
                    stringBuffer.append(textView.getText());
                    stringBuffer.append("\n\n");
                }
            }
        }
        return stringBuffer;
    }
}
