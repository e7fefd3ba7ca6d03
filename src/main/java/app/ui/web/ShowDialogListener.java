/*
 * Opens the custom JS dialog from the shared builder on each click, with the input reset to the
 * script AppUtil.loadJs currently returns. Edits left unsaved from an earlier opening are
 * therefore discarded.
 */
package app.ui.web;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.preference.Preference;

import app.webutil.AppUtil;

public class ShowDialogListener implements Preference.OnPreferenceClickListener {
    public final View view;
    public final AlertDialog.Builder builder;
    public final EditText input;

    public ShowDialogListener(SettingsFragment settingsFragment, View view, AlertDialog.Builder builder, EditText input) {
        this.view = view;
        this.builder = builder;
        this.input = input;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)  {
        // The same frame was added to the previous dialog. It has to leave that parent first,
        // because adding a view that already has a parent throws an IllegalStateException.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        builder.setView(view);
        input.setText(AppUtil.loadJs());
        builder.show();
        return false;
    }
}
