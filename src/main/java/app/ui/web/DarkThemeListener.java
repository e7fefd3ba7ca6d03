/*
 * Applies the dark-theme switch. It stores the switch's state under "darkTheme", sets the app-wide
 * night mode to match, and stores "change" as true so that code reading these settings can tell a
 * theme switch happened.
 */
package app.ui.web;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

/**
 * 夜间模式切换回调
 */
public class DarkThemeListener implements Preference.OnPreferenceClickListener {
    public final SwitchPreference darkThemeSwitch;
    public final SharedPreferences.Editor editor;

    public DarkThemeListener(SettingsFragment settingsFragment, SwitchPreference darkThemeSwitch, SharedPreferences.Editor editor) {
        this.darkThemeSwitch = darkThemeSwitch;
        this.editor = editor;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // isChecked already reflects the toggle, since the switch flips itself before this
        // listener runs.
        if (darkThemeSwitch.isChecked()) {
            editor.putBoolean("darkTheme", true);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES); // 夜间模式
            darkThemeSwitch.setChecked(true);
        } else {
            editor.putBoolean("darkTheme", false);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); // 日间模式
            darkThemeSwitch.setChecked(false);
        }
        // "change" is set in both branches, so turning dark mode off marks a change just as
        // turning it on does.
        editor.putBoolean("change", true);
        editor.apply();
        editor.commit();
        return false;
    }
}
