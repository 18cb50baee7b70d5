package jp.selmelor.archive;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileNames {

    /**
     * The name under which getSharedPreferences opens a shared_prefs file: its name without
     * ".xml".
     */
    public static String getPrefsName(File file) {
        return file.getName().replaceFirst("\\.xml$", "");
    }

    /**
     * Lets other apps, such as a file manager, read a file written to shared storage.
     */
    public static boolean makeReadable(File file) {
        return file.setReadable(true, false);
    }

    public static boolean copyUriToFile(Context context, Uri uri, String path) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            int size;
            while ((size = in.read(buffer)) != -1) out.write(buffer, 0, size);
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
