package jp.selmelor.system;

import android.content.Intent;
import android.net.Uri;

import jp.selmelor.R;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.widget.Toasts;

public final class StoreLinks {

    /**
     * Opens the package's page in the store app, or else on the store's web site.
     */
    public static void openStore(String packageName) {
        for (int scheme : new int[] {R.string.scheme_market, R.string.scheme_https_market}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AndroidServices.getStringArgs(scheme, packageName)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(BaseApplication.getContext().getPackageManager()) != null) {
                BaseApplication.getContext().startActivity(intent);
                return;
            }
        }
        Toasts.show(R.string.toast_unfound_market, true);
    }
}
