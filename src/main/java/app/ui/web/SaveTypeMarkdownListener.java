package app.ui.web;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yl.fadr.lorbelix.R;
import app.util.PathBuilder;

/**
 * Listener for generate markdown file types
 */
public class SaveTypeMarkdownListener implements RadioGroup.OnCheckedChangeListener {
	public final WebFragment fragment;
	public final RadioGroup typeGroup;
	public final RadioGroup typeGroupAux;
	public final TextView extensionView;
	public final TextView pageInfoView;

	public SaveTypeMarkdownListener(WebFragment webFragment, RadioGroup typeGroup, RadioGroup typeGroupAux,
					  TextView extensionView, TextView infoView) {
		this.fragment = webFragment;
		this.typeGroup = typeGroup;
		this.typeGroupAux = typeGroupAux;
		this.extensionView = extensionView;
		this.pageInfoView = infoView;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// This listener handles only one type, so any other id skips straight to the path refresh
		// and name reset. The button's own state is read because clearCheck() in another listener
		// calls this one with save_type_md once more after unchecking it.
		if (checkedId == R.id.save_type_md && ((RadioButton) group.findViewById(checkedId)).isChecked()) {
			// Unlike the image and text listeners, both groups are cleared and nothing is checked
			// in the aux group. Neither typeGroup nor typeGroupAux shows a type while markdown is
			// chosen; clearing them calls the other listeners, so markdown is checked again here.
			typeGroup.clearCheck();
			typeGroupAux.clearCheck();
			group.check(checkedId);
			fragment.shareButton.setVisibility(View.GONE);
			// SaveClickListener matches ".md" to call saveMarkdown.
			extensionView.setText(".md");
			((TextView) fragment.rootView.findViewById(R.id.save_name_title)).setVisibility(View.VISIBLE);
			((EditText) fragment.rootView.findViewById(R.id.save_name)).setVisibility(View.VISIBLE);
			((TextView) fragment.rootView.findViewById(R.id.save_name_suffix)).setVisibility(View.VISIBLE);
			((TextView) fragment.rootView.findViewById(R.id.save_location_title)).setVisibility(View.VISIBLE);
			((TextView) fragment.rootView.findViewById(R.id.save_location)).setVisibility(View.VISIBLE);
			fragment.qualityContainer.setVisibility(View.GONE); // Never show the quality setting view
			fragment.qualitySeekBar.setVisibility(View.GONE);
			((TextView) fragment.rootView.findViewById(R.id.save_quality_title)).setVisibility(View.GONE);
			((TextView) fragment.rootView.findViewById(R.id.save_quality_hint)).setVisibility(View.GONE);
			// Clear any page estimate left by a PDF choice.
			pageInfoView.setText("");
		}
		// Update filename content in Label
		((TextView) fragment.rootView.findViewById(R.id.save_location)).setText(PathBuilder.builder("/Download/")
				.append(((EditText) fragment.rootView.findViewById(R.id.save_name)).getText().toString())
				.append(((TextView) fragment.rootView.findViewById(R.id.save_name_suffix)).getText().toString())
				.toString());
		// Reset the default filename
		((TextView) fragment.rootView.findViewById(R.id.save_name)).setText(fragment.buildFileName());
	}
}
