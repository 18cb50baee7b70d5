package jp.selmelor.data;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.selmelor.archive.ZipUtils;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.localization.Localization;

/**
 * Imported translations wait as shared_prefs files with the temp_ prefix until they are renamed
 * into place or cleared.
 */
public final class TempFiles {

    public static final String PREFIX = "temp_";

    public static File getTempDirectory(Context context) {
        return new File(context.getApplicationInfo().dataDir, "shared_prefs");
    }

    public static void clearTempFiles(Context context) {
        File[] files = getTempDirectory(context).listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.getName().startsWith(PREFIX))
                file.delete();
        }
    }

    /**
     * Strings that are not text to translate: keys, package names, schemes, channel ids, and the
     * libraries' class names, paths and font names.
     */
    public static boolean isExcluded(String resourceName) {
        return resourceName.startsWith("key_") || resourceName.startsWith("package_")
                || resourceName.startsWith("scheme_") || resourceName.startsWith("channel_importance_")
                || resourceName.startsWith("path_") || resourceName.startsWith("abc_font_family_")
                || resourceName.endsWith("_behavior");
    }

    /**
     * Zips the enabled translations into the directory, with the package name as the comment.
     */
    public static File createBackupFile(File directory, List<Localization> localizations) {
        List<File> files = new ArrayList<>();
        for (Localization localization : localizations) {
            if (localization.enabled)
                files.add(localization.file);
        }
        File zip = new File(directory, "localization_" + BaseApplication.getContext().getPackageName().replaceAll("jp.selmelor.", "")
                + "_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date()) + ".zip");
        ZipUtils.zipFiles(files, zip, BaseApplication.getContext().getPackageName());
        return zip;
    }
}
