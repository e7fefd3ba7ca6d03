/*
 * Reacts to a check in the text-type radio group and sets up the save form for HTML, plain text or
 * printing. Each handled case clears typeGroup and save_type_radioGroup_3 and mirrors the id into
 * typeGroupAux. It also hides the share button and quality controls, empties the page estimate and
 * writes the suffix label that SaveClickListener routes on. HTML and text keep the name and
 * location fields visible, while print hides them. After the switch, for every id, the location
 * label is rebuilt with the name still in the box, and then the box is reset to buildFileName().
 */
package app.ui.web;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yl.fadr.lorbelix.R;
import app.util.PathBuilder;

/**
 * Listener for generate text file types
 */
public class SaveTypeTextListener implements RadioGroup.OnCheckedChangeListener {
	public final WebFragment fragment;
	public final RadioGroup typeGroup;
	public final RadioGroup typeGroupAux;
	public final TextView extensionView;
	public final TextView pageInfoView;

	/**
	 * infoView is kept as pageInfoView so each case can empty any PDF page estimate.
	 */
	public SaveTypeTextListener(WebFragment webFragment, RadioGroup typeGroup, RadioGroup typeGroupAux,
					  TextView extensionView, TextView infoView) {
		this.fragment = webFragment;
		this.typeGroup = typeGroup;
		this.typeGroupAux = typeGroupAux;
		this.extensionView = extensionView;
		this.pageInfoView = infoView;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Unhandled ids, including the -1 from a clearCheck, go straight to the refresh below.
		switch (checkedId) {
			case R.id.save_type_html:
				// The same id is mirrored into typeGroupAux, and these calls may run the other
				// groups' listeners in turn.
				typeGroup.clearCheck();
				typeGroupAux.check(checkedId);
				((RadioGroup) fragment.rootView.findViewById(R.id.save_type_radioGroup_3)).clearCheck();
				fragment.shareButton.setVisibility(View.GONE);
				// SaveClickListener sends both ".html" and ".txt" to fetchPageHtml.
				extensionView.setText(".html");
				((TextView) fragment.rootView.findViewById(R.id.save_name_title)).setVisibility(View.VISIBLE);
				((EditText) fragment.rootView.findViewById(R.id.save_name)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_name_suffix)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_location_title)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_location)).setVisibility(View.VISIBLE);
				fragment.qualityContainer.setVisibility(View.GONE); // Never show the quality setting view
				fragment.qualitySeekBar.setVisibility(View.GONE);
				((TextView) fragment.rootView.findViewById(R.id.save_quality_title)).setVisibility(View.GONE);
				((TextView) fragment.rootView.findViewById(R.id.save_quality_hint)).setVisibility(View.GONE);
				// Emptying the estimate keeps a PDF page count from lingering under a text type.
				pageInfoView.setText("");
				break;
			case R.id.save_type_txt:
				typeGroup.clearCheck();
				typeGroupAux.check(checkedId);
				((RadioGroup) fragment.rootView.findViewById(R.id.save_type_radioGroup_3)).clearCheck();
				// Share stays hidden for every type this listener handles.
				fragment.shareButton.setVisibility(View.GONE);
				extensionView.setText(".txt");
				((TextView) fragment.rootView.findViewById(R.id.save_name_title)).setVisibility(View.VISIBLE);
				((EditText) fragment.rootView.findViewById(R.id.save_name)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_name_suffix)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_location_title)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_location)).setVisibility(View.VISIBLE);
				fragment.qualityContainer.setVisibility(View.GONE); // Never show the quality setting view
				fragment.qualitySeekBar.setVisibility(View.GONE);
				((TextView) fragment.rootView.findViewById(R.id.save_quality_title)).setVisibility(View.GONE);
				((TextView) fragment.rootView.findViewById(R.id.save_quality_hint)).setVisibility(View.GONE);
				pageInfoView.setText("");
				break;
			// Print hides the name box, yet SaveClickListener still refuses a name that is empty
			// after filtering. The box is refilled from buildFileName() after the switch, so that
			// check sees its result.
			case R.id.save_type_print:
				typeGroup.clearCheck();
				typeGroupAux.check(checkedId);
				((RadioGroup) fragment.rootView.findViewById(R.id.save_type_radioGroup_3)).clearCheck();
				fragment.shareButton.setVisibility(View.GONE);
				// ".print" serves as a routing key, and SaveClickListener matches this exact text
				// to call printPdf.
				extensionView.setText(".print");
				((TextView) fragment.rootView.findViewById(R.id.save_name_title)).setVisibility(View.GONE);
				((EditText) fragment.rootView.findViewById(R.id.save_name)).setVisibility(View.GONE);
				((TextView) fragment.rootView.findViewById(R.id.save_name_suffix)).setVisibility(View.GONE);
				((TextView) fragment.rootView.findViewById(R.id.save_location_title)).setVisibility(View.GONE);
				((TextView) fragment.rootView.findViewById(R.id.save_location)).setVisibility(View.GONE);
				fragment.qualityContainer.setVisibility(View.GONE); // Never show the quality setting view
				fragment.qualitySeekBar.setVisibility(View.GONE);
				((TextView) fragment.rootView.findViewById(R.id.save_quality_title)).setVisibility(View.GONE);
				((TextView) fragment.rootView.findViewById(R.id.save_quality_hint)).setVisibility(View.GONE);
				pageInfoView.setText("");
				break;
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
