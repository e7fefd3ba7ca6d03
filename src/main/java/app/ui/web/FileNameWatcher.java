package app.ui.web;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.yl.fadr.lorbelix.R;

/**
 * A watcher for the filename input box<br>
 * Formats entered text to remove unsuitable characters<br>
 * Syncs filename to the filepath display
 */
public class FileNameWatcher implements TextWatcher {
	public final WebFragment fragment;

	public FileNameWatcher(WebFragment webFragment) {
		this.fragment = webFragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Strips \ / : * ? " < > | for the label only, while the field keeps what was typed, so
		// "a/b:c" shows as "abc". SaveClickListener checks against the same set.
		String placeholder = s.toString().replaceAll("[\\\\/:*?\"<>|]", ""); // Remove unsuitable characters
		((TextView) fragment.rootView.findViewById(R.id.save_location)).setText("/Download/"
				+ placeholder
				+ ((TextView) fragment.rootView.findViewById(R.id.save_name_suffix)).getText().toString());
	}
}
