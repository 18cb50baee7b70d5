package jp.selmelor.core;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.Set;

import jp.selmelor.R;
import jp.selmelor.provider.DataProviderBase;
import jp.selmelor.util.AndroidServices;
import jp.selmelor.util.PreferenceUtils;
import jp.selmelor.util2.BitmapUtils;

/**
 * Holds the application context, the main thread handler and the active localization
 * preferences for the whole library.
 */
public abstract class BaseApplication extends Application {

    private static BaseApplication instance;
    private static Handler handler;
    private static SharedPreferences preferences;

    public static Context getContext() {
        return instance;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * True while a localization is active, so the localized views read their texts from it.
     */
    public static boolean isPreferencesReady() {
        return preferences != null;
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static void setPreferences(SharedPreferences localizationPrefs) {
        preferences = localizationPrefs;
    }

    /**
     * Sets the default of every preference that has none yet, from the library's screens and the
     * application's own.
     */
    public static void initDefaultPreferences() {
        int[] libraryXmlIds = {R.xml.appearances, R.xml.managements, R.xml.permissions, R.xml.informations};
        for (int id : libraryXmlIds)
            PreferenceManager.setDefaultValues(instance, id, true);
        for (int id : instance.getPreferenceXmlIds())
            PreferenceManager.setDefaultValues(instance, id, true);
    }

    /**
     * Creates the data provider that fills and opens the database.
     */
    public abstract DataProviderBase createDataProvider();

    public abstract int[] getPreferenceXmlIds();

    /**
     * Returns an object whose int fields are the ids of the translatable strings.
     */
    public abstract Object createResourceIds();

    public Set<Integer> getLocalizableResourceIds() {
        return BitmapUtils.getIntFieldValues(createResourceIds());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler();

        createDataProvider();
        DataProviderBase.runFirstPhase();
        initDefaultPreferences();
        setPreferences(PreferenceUtils.getActiveLocalizationPrefs());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = AndroidServices.getNotificationManager();
            manager.createNotificationChannel(new NotificationChannel(getString(R.string.channel_importance_default),
                    AndroidServices.getLocalizedString(R.string.channel_name_high), NotificationManager.IMPORTANCE_DEFAULT));
            manager.createNotificationChannel(new NotificationChannel(getString(R.string.channel_importance_min),
                    AndroidServices.getLocalizedString(R.string.channel_name_low), NotificationManager.IMPORTANCE_MIN));
            manager.createNotificationChannel(new NotificationChannel(getString(R.string.channel_importance_none),
                    AndroidServices.getLocalizedString(R.string.channel_name_none), NotificationManager.IMPORTANCE_NONE));
        }
    }
}
