/*
 * Opens a new LicenseFragment in the settings container through SettingsFragment.showFragment on
 * each click. That call also retitles the activity and puts the settings list on the back stack.
 */
package app.ui.web;

import androidx.preference.Preference;

/**
 * <strong>显示许可协议fragment</strong>
 */
public class ShowFragmentListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;

    public ShowFragmentListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SettingsFragment.showFragment(settingsFragment, new LicenseFragment());
        return false;
    }
}
