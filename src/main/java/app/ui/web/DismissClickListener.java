/*
 * Closes the dialog when the button it is attached to is pressed. The index of the pressed button
 * is ignored.
 */
package app.ui.web;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(SettingsFragment settingsFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
