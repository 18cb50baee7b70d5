/*
 * Base for preference screens: onCreate loads the subclass's XML into private, multi-process
 * shared preferences and records the fragment as the host activity's current fragment. Between
 * onResume and onPause it listens for preference changes. A change to any key that has a matching
 * "key_" string resource flags a backup, and sends the service refresh action through
 * AccessibilityUtils when the subclass's shouldRestartService says so.
 */
package jp.selmelor.q.fragment;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import jp.selmelor.core.activity.HostActivity;
import jp.selmelor.util.AccessibilityUtils;

public abstract class BasePreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode must be set before addPreferencesFromResource so the inflated preferences use
        // these storage settings.
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        addPreferencesFromResource(getPreferencesResource());
        ((HostActivity) getActivity()).currentFragment = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so no change callbacks arrive while the
        // fragment is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Also returns when the fragment is detached. A null key becomes "null", so it is looked
        // up as key_null.
        if(getActivity() == null || getActivity().getResources().getIdentifier("key_".concat(String.valueOf(key)), "string", getActivity().getPackageName()) == 0)
            /* 対応する key_ 文字列リソースが無い場合 getIdentifier() は 0 を返すため、この方法でキーの存在を確認できる。 */
            return;
        new BackupManager(getActivity()).dataChanged();
        if(shouldRestartService(key))
            AccessibilityUtils.sendServiceAction("jp.selmelor.intent.action.SERVICE_REFRESH");
    }

    public abstract int getPreferencesResource();

    public abstract boolean shouldRestartService(String key);

}
