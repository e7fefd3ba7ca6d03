package app.ui.web;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.yl.fadr.lorbelix.R;

import app.webutil.AppUtil;

public class ConnectionStatusListener implements Preference.d_2 {
    public final SettingsFragment settingsFragment;
    public final PreferenceScreen screen;

    public ConnectionStatusListener(SettingsFragment settingsFragment, PreferenceScreen screen) {
        this.settingsFragment = settingsFragment;
        this.screen = screen;
    }

    /**
     * 清除缓存，并在摘要中显示结果
     */
    @Override
    public boolean a(Preference preference) {
        // Clears the cache and puts the success or error string in the summary. The listener
        // returns false in both cases.
        if (AppUtil.clearCache(settingsFragment.l())) {
            screen.E(settingsFragment.t().getString(R.string.success));
        } else {
            screen.E(settingsFragment.t().getString(R.string.error));
        }
        return false;
    }
}
