/*
 * Reads one XML attribute as a resource reference and returns its id.
 */
package jp.selmelor.resources;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class AttributeResources {

    public static int getStyledResourceId(Context context, AttributeSet attrs, int attrRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{attrRes});
        // The result is 0 when the attribute is absent or is not a resource reference. recycle
        // must run after the read, and the value is copied out before it.
        int resId = ta.getResourceId(0, 0);
        ta.recycle();
        return resId;
    }
}
