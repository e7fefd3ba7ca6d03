/*
 * Handles clicks on the ad-filter switch. It stores the switch's state under "adFilter" with the
 * settings editor, then fills or empties the shared AdBlocker.blockedHosts list to match. The load
 * runs as an AdBlocker.HostListLoader task and the clearing as a HostListClearer task.
 */
package app.ui.web;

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
        // isChecked already holds the new state, because a two-state preference toggles itself
        // before it calls its click listener.
        if (adFilterSwitch.isChecked()) {
            editor.putBoolean("adFilter", true);
            // Hosts load only when none are loaded, so turning the filter on again does not reload
            // them.
            if (AdBlocker.blockedHosts.isEmpty()) {
                new AdBlocker.HostListLoader(settingsFragment.getContext()).execute();
            }
            adFilterSwitch.setChecked(true);
        } else {
            editor.putBoolean("adFilter", false);
            // Clearing starts only when hosts are loaded, so turning the filter off twice starts
            // one clearing task.
            if (!AdBlocker.blockedHosts.isEmpty()) {
                new HostListClearer().execute();
            }
            adFilterSwitch.setChecked(false);
        }
        editor.apply();
        editor.commit();
        // Returning false lets the preference carry on with its own click handling.
        return false;
    }
}
