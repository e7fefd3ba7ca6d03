/*
 * Handles the save button. It makes sure write storage permission is granted, hides the keyboard,
 * checks the typed filename, and then picks the save action from the suffix label that the type
 * listeners set. Without permission it only requests it and returns, so saving needs a second
 * press. A name that is empty once the characters \ / : * ? " < > | are removed shakes the button
 * and shows a toast instead of saving.
 */
package app.ui.web;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.yl.fadr.lorbelix.R;

/**
 * Execute button listener<br>
 * Starts execution
 */
public class SaveClickListener implements View.OnClickListener {
	public final WebFragment fragment;
	public final Button saveButton;

	public SaveClickListener(WebFragment webFragment, Button saveButton) {
		this.fragment = webFragment;
		this.saveButton = saveButton;
	}

	@Override
	public void onClick(View v) {
		// Check permission
		if (ContextCompat.checkSelfPermission(fragment.hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
			!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(fragment.hostActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				256);
			return;
		}
		// Hide keyboard
		try {
			InputMethodManager inputManager = (InputMethodManager)
				fragment.hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager != null) inputManager.hideSoftInputFromWindow(((EditText) fragment.rootView.findViewById(R.id.save_name))
				.getWindowToken(), 0);
		} catch (Exception e) {
			// A failure to hide the keyboard is only logged, and the finally block still runs the
			// save.
			Log.e("WebFragment", "onClick (btn_save): ", e);
		} finally {
			// Do the actions
			String extension = ((TextView) fragment.rootView.findViewById(R.id.save_name_suffix)).getText().toString();
			// The filter only tests the name and leaves the box unchanged: "a:b" passes as "ab",
			// while ":?" counts as empty.
			if (((EditText) fragment.rootView.findViewById(R.id.save_name)).getText().toString().replaceAll("[\\\\/:*?\"<>|]", "").length() > 0) {
				// Cases must match the suffix text exactly, and anything else, such as ".jpg" or
				// ".png", takes the screenshot path.
				switch (extension) {
					case ".html":
					case ".txt":
						fragment.fetchPageHtml();
						break;
					case ".pdf":
						fragment.new SavePdfTask().execute();
						break;
					case ".print":
						fragment.printPdf();
						break;
					case ".md":
						fragment.saveMarkdown();
						break;
					default:
						fragment.startScreenshotSave();
						break;
				}
			} else {
				saveButton.startAnimation(AnimationUtils.loadAnimation(fragment.hostActivity, R.anim.shake));
				Toast.makeText(fragment.hostActivity,
					fragment.getResources().getText(R.string.cant_be_empty),
					Toast.LENGTH_SHORT).show();
			}
		}
	}
}
