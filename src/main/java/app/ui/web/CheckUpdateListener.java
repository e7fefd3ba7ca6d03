/*
 * Starts an update check on each click by running a new SettingsFragment.UpdateCheckTask, whose
 * dialogs and toasts report the result.
 */
package app.ui.web;

import androidx.preference.Preference;

/**
 * <strong>
 * 检查更新回调
 * </strong>
 */
public class CheckUpdateListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;

    public CheckUpdateListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        settingsFragment.new UpdateCheckTask().execute();
        return false;
    }
}
