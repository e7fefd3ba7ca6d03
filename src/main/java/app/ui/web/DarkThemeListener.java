package app.ui.web;

import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

/**
 * 夜间模式切换回调
 */
public class DarkThemeListener implements Preference.d_2 {
    public final SwitchPreference darkThemeSwitch;
    public final SharedPreferences.Editor editor;

    public DarkThemeListener(SettingsFragment settingsFragment, SwitchPreference darkThemeSwitch, SharedPreferences.Editor editor) {
        this.darkThemeSwitch = darkThemeSwitch;
        this.editor = editor;
    }

    /**
     * Every click writes "darkTheme" for the current branch and sets "change" to true. The
     * listener always returns false.
     */
    @Override
    public boolean a(Preference preference) {
        if (darkThemeSwitch.O) {
            editor.putBoolean("darkTheme", true);
            b.b.k.l.p(2); // 夜间模式
            darkThemeSwitch.I(true);
        } else {
            editor.putBoolean("darkTheme", false);
            b.b.k.l.p(1); // 日间模式
            darkThemeSwitch.I(false);
        }
        editor.putBoolean("change", true);
        // commit() after apply() writes the same edits again, and waits for the write on this
        // thread.
        editor.apply();
        editor.commit();
        return false;
    }
}
