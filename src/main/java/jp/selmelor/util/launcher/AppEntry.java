/*
 * A mutable holder for one launchable app's package name, label and icon.
 */
package jp.selmelor.util.launcher;

import android.graphics.drawable.Drawable;

public final class AppEntry {

    public String packageName;
    public String label;
    public Drawable icon;

    /**
     * Returning the label lets any view that renders items by toString, such as an ArrayAdapter,
     * show it directly.
     */
    @Override
    public String toString() {
        return this.label;
    }
}
