/*
 * Reacts to a check in the image and PDF radio group by reshaping the save form for that type. It
 * sets the suffix label, shows or hides the name, location and quality controls and the share
 * button, and sets a page estimate. Each handled case clears typeGroup and save_type_radioGroup_3
 * and mirrors the id into typeGroupAux, so one type stays checked across the groups. After the
 * switch, for any id, the location label is rebuilt from "/Download/", the name in the box and the
 * suffix. Only then is the box reset to buildFileName(), so the label is built from the name typed
 * before the reset.
 */
package app.ui.web;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yl.fadr.lorbelix.R;
import app.util.PathBuilder;

/**
 * Listener for the image and PDF file types
 */
public class SaveTypeImageListener implements RadioGroup.OnCheckedChangeListener {
	public final WebFragment fragment;
	public final RadioGroup typeGroup;
	public final RadioGroup typeGroupAux;
	public final TextView extensionView;
	public final TextView pageInfoView;

	/**
	 * infoView is kept as pageInfoView, which gets the PDF page estimate and is emptied for JPG
	 * and PNG.
	 */
	public SaveTypeImageListener(WebFragment webFragment, RadioGroup typeGroup, RadioGroup typeGroupAux,
					  TextView extensionView, TextView infoView) {
		this.fragment = webFragment;
		this.typeGroup = typeGroup;
		this.typeGroupAux = typeGroupAux;
		this.extensionView = extensionView;
		this.pageInfoView = infoView;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Other ids, such as the -1 a group reports after clearCheck, skip the switch and only
		// refresh the label and name.
		switch (checkedId) {
			case R.id.save_type_pdf:
				// Clearing or checking another group can run that group's listener as well, so
				// every listener has to cope with ids it does not own.
				typeGroup.clearCheck();
				typeGroupAux.check(checkedId);
				((RadioGroup) fragment.rootView.findViewById(R.id.save_type_radioGroup_3)).clearCheck();
				fragment.shareButton.setVisibility(View.GONE);
				extensionView.setText(".pdf");
				((TextView) fragment.rootView.findViewById(R.id.save_name_title)).setVisibility(View.VISIBLE);
				((EditText) fragment.rootView.findViewById(R.id.save_name)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_name_suffix)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_location_title)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_location)).setVisibility(View.VISIBLE);
				fragment.qualityContainer.setVisibility(View.GONE); // Hide default image quality selection for PDF
				fragment.qualitySeekBar.setVisibility(View.GONE);
				((TextView) fragment.rootView.findViewById(R.id.save_quality_title)).setVisibility(View.GONE);
				((TextView) fragment.rootView.findViewById(R.id.save_quality_hint)).setVisibility(View.GONE);
				// This uses integer division: a 5000-pixel-high web view gives 5000 / 2480 = 2,
				// plus one, so 3 pages, and any height below 2480 gives 1.
				pageInfoView.setText(String.format(fragment.getString(R.string.about_pages), fragment.webView.getHeight() / 2480 + 1));
				break;
			case R.id.save_type_jpg:
				typeGroup.clearCheck();
				typeGroupAux.check(checkedId);
				((RadioGroup) fragment.rootView.findViewById(R.id.save_type_radioGroup_3)).clearCheck();
				fragment.shareButton.setVisibility(View.VISIBLE);
				extensionView.setText(".jpg");
				((TextView) fragment.rootView.findViewById(R.id.save_name_title)).setVisibility(View.VISIBLE);
				((EditText) fragment.rootView.findViewById(R.id.save_name)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_name_suffix)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_location_title)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_location)).setVisibility(View.VISIBLE);
				// JPG shows and enables the seek bar but keeps its current progress, so an earlier
				// value survives, including the 100 that PNG forces.
				fragment.qualityContainer.setVisibility(View.VISIBLE);
				fragment.qualitySeekBar.setVisibility(View.VISIBLE);
				fragment.qualitySeekBar.setEnabled(true); // Only available for JPG
				((TextView) fragment.rootView.findViewById(R.id.save_quality_title)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_quality_hint)).setVisibility(View.VISIBLE);
				// Clears a page estimate left over from the PDF choice.
				pageInfoView.setText("");
				break;
			case R.id.save_type_png:
				typeGroup.clearCheck();
				typeGroupAux.check(checkedId);
				((RadioGroup) fragment.rootView.findViewById(R.id.save_type_radioGroup_3)).clearCheck();
				fragment.shareButton.setVisibility(View.VISIBLE);
				extensionView.setText(".png");
				((TextView) fragment.rootView.findViewById(R.id.save_name_title)).setVisibility(View.VISIBLE);
				((EditText) fragment.rootView.findViewById(R.id.save_name)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_name_suffix)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_location_title)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_location)).setVisibility(View.VISIBLE);
				fragment.qualityContainer.setVisibility(View.VISIBLE);
				fragment.qualitySeekBar.setVisibility(View.VISIBLE);
				// PNG pins the seek bar at 100 and writes "100%" into the hint itself, since the
				// disabled bar takes no input.
				fragment.qualitySeekBar.setProgress(100);
				fragment.qualitySeekBar.setEnabled(false); // Unavailable for PNG
				((TextView) fragment.rootView.findViewById(R.id.save_quality_title)).setVisibility(View.VISIBLE);
				((TextView) fragment.rootView.findViewById(R.id.save_quality_hint)).setText("100%");
				((TextView) fragment.rootView.findViewById(R.id.save_quality_hint)).setVisibility(View.VISIBLE);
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
