package jp.selmelor.supporttool.app;

import java.util.Set;

import jp.selmelor.core.BaseApplication;
import jp.selmelor.provider.DataProviderBase;
import jp.selmelor.supporttool.R;
import jp.selmelor.supporttool.ToolResources;
import jp.selmelor.supporttool.data.SupportRegistry;

public class App extends BaseApplication {

    /**
     * SupportRegistry registers the target, object and backup classes and seeds the collector row.
     */
    @Override
    public final DataProviderBase createFeatureController() {
        return new SupportRegistry();
    }

    @Override
    public final int[] getPreferenceXmlIds() {
        return new int[] {
                R.xml.notifications
        };
    }

    @Override
    public final Object createSettings() {
        return new ToolResources.ResourceIds();
    }

    /**
     * Removing the id from the inherited set stops screen_pinning_description from being excluded.
     */
    @Override
    public final Set<Integer> getExcludedResourceIds() {
        Set<Integer> ids = super.getExcludedResourceIds();
        ids.remove(R.string.screen_pinning_description);
        return ids;
    }
}
