package app.ui.web;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yl.fadr.lorbelix.R;

/**
 * Find filename form area and clear all entries<br>
 * Reset path to /Download/
 */
public class ClearNameClickListener implements View.OnClickListener {
	public final WebFragment fragment;

	public ClearNameClickListener(WebFragment webFragment) {
		this.fragment = webFragment;
	}

	@Override
	public void onClick(View v) {
		// Collapse the expanded tab view first. The name is then emptied and the path label falls
		// back to the bare folder.
		if (fragment.tabView.expanded) fragment.tabView.collapse();
		((EditText) fragment.rootView.findViewById(R.id.save_name)).setText("");
		((TextView) fragment.rootView.findViewById(R.id.save_location)).setText("/Download/");
	}
}
