/*
 * Removes a view from the window manager only when it has a parent, and swallows any exception the
 * removal throws.
 */
package jp.selmelor.q.view;

import android.view.View;

import jp.selmelor.util.AndroidServices;

public abstract class ViewRemover {

    public static void removeFromParent(View view) {
        try {
            if(isAttached(view))
                AndroidServices.getWindowManager().removeView(view);
        } catch (Exception ignored) {   }
    }

    public static boolean isAttached(View view) {
        return view.getParent() != null;
    }

}
