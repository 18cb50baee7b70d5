/*
 * Application class that plugs this app into BaseApplication. It supplies SupportRegistry as data
 * provider, the notifications preference screen and ToolResources ids. It also returns a
 * localizable id set without screen_pinning_description.
 */
package jp.selmelor.supporttool.app;

import java.util.Set;

import jp.selmelor.core.BaseApplication;
import jp.selmelor.provider.DataProviderBase;
import jp.selmelor.supporttool.R;
import jp.selmelor.supporttool.ToolResources;
import jp.selmelor.supporttool.data.SupportRegistry;

public class App extends BaseApplication {

    @Override
    public final DataProviderBase createDataProvider() {
        return new SupportRegistry();
    }

    @Override
    public final int[] getPreferenceXmlIds() {
        return new int[] {
                R.xml.notifications
        };
    }

    @Override
    public final Object createResourceIds() {
        return new ToolResources.ResourceIds();
    }

    /**
     * Removing the id from the inherited set keeps screen_pinning_description out of the
     * translations.
     */
    @Override
    public final Set<Integer> getLocalizableResourceIds() {
        // The inherited set is changed and returned directly, so it must allow removal.
        Set<Integer> ids = super.getLocalizableResourceIds();
        ids.remove(R.string.screen_pinning_description);
        return ids;
    }
}
