package jp.selmelor.provider;

import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.SparseArray;

import java.util.List;

import jp.selmelor.util2.StringEncryptor;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.crypto.Crypto;
import jp.selmelor.db.DatabaseManager;
import jp.selmelor.database.MasterRecord;

/**
 * Slot 1 holds MasterRecord entries for the key, version and save time. Subclasses append further
 * classes and objects.
 */
public abstract class EncodedDataProvider extends DataProviderBase {

    @Override
    protected final void fillClassSlots(SparseArray<List<Class<?>>> slots) {

        // The first slot always holds the MasterRecord class.
        slots.get(1).add(MasterRecord.class);

        // Extras are added after MasterRecord, so MasterRecord stays first in slot 1.
        addExtraClasses(slots);
    }

    @Override
    protected final void fillObjectSlots(SparseArray<List<Object>> slots) {

        // A new key is generated on every call, so each object set can be decrypted only with the
        // key stored alongside it.
        final byte[] encryptionKey = Crypto.generateKey().getEncoded();

        // The 'FIRST' record that contains the Base64-encoded key.
        MasterRecord key = new MasterRecord();
        {
            key.key = MasterRecord.SortOrder.FIRST;
            // Base64.DEFAULT adds line breaks. For example, 16 bytes would encode to 24 characters
            // plus a trailing newline.
            key.value = Base64.encodeToString(encryptionKey, Base64.DEFAULT);
            slots.get(1).add(key);
        }

        // The 'SECOND' record that contains the encrypted version code of this app.
        try {
            MasterRecord ver = new MasterRecord();
            {
                // If the package lookup fails, the SECOND record is omitted. Readers must then
                // accept slot 1 with only FIRST and THIRD.
                final int versionCode = BaseApplication.getContext().getPackageManager().getPackageInfo(BaseApplication.getContext().getPackageName(), 0).versionCode;
                ver.key = MasterRecord.SortOrder.SECOND;
                ver.value = StringEncryptor.encrypt(Integer.toString(versionCode), encryptionKey);
                slots.get(1).add(ver);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The version record is skipped.
        }

        // The 'THIRD' record that contains the encrypted saved time.
        MasterRecord timeStamp = new MasterRecord();
        {
            // Wall-clock milliseconds are encrypted as a decimal string.
            final long savedTime = System.currentTimeMillis();
            timeStamp.key = MasterRecord.SortOrder.THIRD;
            timeStamp.value = StringEncryptor.encrypt(Long.toString(savedTime), encryptionKey);
            slots.get(1).add(timeStamp);
        }

        addExtraObjects(slots);
    }

    /**
     * Each phase maps to one DatabaseManager call. The caller decides when each phase runs.
     */
    @Override
    protected final void onFirstPhase() {

        // The first phase acquires a database helper object.
        DatabaseManager.acquireHelper();
    }

    @Override
    protected final void onSecondPhase() {

        // The second phase releases a database helper object.
        DatabaseManager.releaseHelper();
    }

    @Override
    protected final void onThirdPhase() {

        // The third phase resets a database helper object.
        DatabaseManager.resetHelper();
    }

    /**
     * Override the method to add further data classes to the slots.
     *
     * @param slots A pre-created array to hold the data classes.
     * @see #addExtraObjects(SparseArray)
     */
    protected abstract void addExtraClasses(SparseArray<List<Class<?>>> slots);

    /**
     * Override the method to add further data objects to the slots.
     *
     * @param slots A pre-created array to hold the data objects.
     * @see #addExtraClasses(SparseArray)
     */
    protected abstract void addExtraObjects(SparseArray<List<Object>> slots);
}
