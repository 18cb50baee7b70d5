/*
 * Settings screen whose behavior comes entirely from BaseSettingsActivity.
 */
package jp.selmelor.supporttool.activity;

import jp.selmelor.core.activity.BaseSettingsActivity;

public class SettingsActivity extends BaseSettingsActivity {
}
