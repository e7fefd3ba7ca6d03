/*
 * Clears the app cache through AppUtil.clearCache when the preference is clicked. It reports the
 * outcome in the given screen preference's summary as the success or error string.
 */
package app.ui.web;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.yl.fadr.lorbelix.R;

import app.webutil.AppUtil;

public class ClearCacheListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;
    public final PreferenceScreen screen;

    public ClearCacheListener(SettingsFragment settingsFragment, PreferenceScreen screen) {
        this.settingsFragment = settingsFragment;
        this.screen = screen;
    }

    /**
     * 清除缓存，并在摘要中显示结果
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The boolean from clearCache picks the string. The summary keeps the last result until
        // the next click replaces it.
        if (AppUtil.clearCache(settingsFragment.getContext())) {
            screen.setSummary(settingsFragment.getResources().getString(R.string.success));
        } else {
            screen.setSummary(settingsFragment.getResources().getString(R.string.error));
        }
        return false;
    }
}
