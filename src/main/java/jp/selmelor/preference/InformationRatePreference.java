/*
 * A preference that, when clicked, passes this app's own package name to StoreLinks.openStore.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.util.AttributeSet;

import jp.selmelor.system.StoreLinks;

public class InformationRatePreference extends LocalizedPreference {

    public InformationRatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        StoreLinks.openStore(getContext().getPackageName());
    }
}
