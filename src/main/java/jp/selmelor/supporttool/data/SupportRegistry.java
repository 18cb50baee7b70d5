/*
 * Data provider that adds this app's model classes to the provider's class groups 1 and 2. It also
 * seeds group 1 with the collector Target, whose package name is DEFAULT_TEXT.
 */
package jp.selmelor.supporttool.data;

import android.util.SparseArray;

import java.util.List;

import jp.selmelor.provider.EncodedDataProvider;
import jp.selmelor.supporttool.model.Backup;
import jp.selmelor.supporttool.model.Target;
import jp.selmelor.supporttool.model.TargetObject;
import jp.selmelor.supporttool.process.ProcessConstants;

public final class SupportRegistry extends EncodedDataProvider {

    @Override
    public final void addExtraClasses(SparseArray<List<Class<?>>> classes) {
        // get(1) and get(2) must already hold lists, or these calls throw.
        classes.get(1).add(Target.class);
        classes.get(1).add(TargetObject.class);
        classes.get(2).add(Backup.class);
    }

    @Override
    public final void addExtraObjects(SparseArray<List<Object>> objects) {
        Target collector = new Target();
        collector.packageName = ProcessConstants.DEFAULT_TEXT;
        objects.get(1).add(collector);
    }
}
