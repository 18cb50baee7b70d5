package jp.selmelor.core.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import jp.selmelor.q.fragment.BasePreferenceFragment;
import jp.selmelor.theme.AppTheme;

/**
 * Hosts the preference fragments under an AppCompat action bar. A plain activity underneath, so
 * any int serves as a request code; results go on to the fragment shown.
 */
public abstract class HostActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    /**
     * The preference fragment on screen; it records itself when created.
     */
    public BasePreferenceFragment currentFragment;

    /**
     * True while the last touch went through a window covering this one.
     */
    public boolean isManagedSession = false;

    /**
     * From the given API level until Oreo, a covering window blocks the system's permission
     * screens.
     */
    public boolean isApiBlocked(int api) {
        return isManagedSession && Build.VERSION.SDK_INT >= api && Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /**
     * Reads the shown preferences or headers again, so they take restored values and texts.
     */
    public void refreshPreferences() {
        // A screen recreated since reads them anew.
        if (isDestroyed())
            return;
        if (currentFragment != null && currentFragment.getPreferenceScreen() != null) {
            currentFragment.getPreferenceScreen().removeAll();
            currentFragment.addPreferencesFromResource(currentFragment.getPreferencesResource());
        } else {
            invalidateHeaders();
        }
    }

    private AppCompatDelegate getDelegate() {
        if (delegate == null)
            delegate = AppCompatDelegate.create(this, null);
        return delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppTheme.getThemeResId());
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
        BaseActivity.applyColors(this, getDelegate().getSupportActionBar());
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        isManagedSession = (ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null)
            currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (currentFragment != null)
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
