package jp.selmelor.localization;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class LocalizationFiles {

    /**
     * The translations of this app: shared_prefs files named
     * localization_&lt;package&gt;_&lt;language&gt;_&lt;country&gt;.xml.
     */
    public static List<File> getLocalizationFiles(Context context) {
        List<File> localizations = new ArrayList<>();
        File[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        if (files == null)
            return localizations;
        for (File file : files) {
            if (file.getName().startsWith("localization_" + context.getPackageName() + "_") && file.getName().endsWith(".xml"))
                localizations.add(file);
        }
        return localizations;
    }
}
