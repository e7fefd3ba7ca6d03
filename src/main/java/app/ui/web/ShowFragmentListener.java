package app.ui.web;

import androidx.preference.Preference;

/**
 * <strong>显示许可协议fragment</strong>
 */
public class ShowFragmentListener implements Preference.d_2 {
    public final SettingsFragment settingsFragment;

    public ShowFragmentListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean a(Preference preference) {
        // A new LicenseFragment goes through showFragment's non-WebFragment branch, which sets the
        // licences title.
        SettingsFragment.showFragment(settingsFragment, new LicenseFragment());
        return false;
    }
}
