package app.ui.web;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import app.webutil.AdBlocker;
import app.webutil.HostListClearer;

public class AdFilterListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;
    public final SwitchPreference adFilterSwitch;
    public final SharedPreferences.Editor editor;

    public AdFilterListener(SettingsFragment settingsFragment, SwitchPreference adFilterSwitch, SharedPreferences.Editor editor) {
        this.settingsFragment = settingsFragment;
        this.adFilterSwitch = adFilterSwitch;
        this.editor = editor;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (adFilterSwitch.isChecked()) {
            editor.putBoolean("adFilter", true);
            // The double negation reduces to isEmpty(). Hosts load only when none are loaded, so
            // turning the filter on again does not reload them.
            if (!!AdBlocker.blockedHosts.isEmpty()) {
                Context c = settingsFragment.getContext();
                AdBlocker.HostListLoader hl = new AdBlocker.HostListLoader(c);
                hl.execute(new Void[0]);
            }
            adFilterSwitch.setChecked(true);
        } else {
            editor.putBoolean("adFilter", false);
            // The clearer runs only when there are hosts to clear.
            if (!AdBlocker.blockedHosts.isEmpty()) {
                HostListClearer hc = new HostListClearer();
                hc.execute(new Void[0]);
            }
            adFilterSwitch.setChecked(false);
        }
        editor.apply();
        // commit() after apply() waits for the same edits to be written on this thread.
        editor.commit();
        return false;
    }
}
