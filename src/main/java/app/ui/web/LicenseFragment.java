/*
 * Shows the third-party libraries used, one inflated row each with title, link and licence name,
 * and opens a row's link in a browser when the row is tapped. onCreateView inflates the container.
 * onViewCreated then fills it, casting the root to LinearLayout, so fragment_license must have a
 * LinearLayout at its root.
 */
package app.ui.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yl.fadr.lorbelix.R;

import java.util.ArrayList;
import java.util.Arrays;

public class LicenseFragment extends Fragment {
  /**
   * Root inflated in onCreateView and returned to the fragment manager; onViewCreated receives the
   * same view as its parameter.
   */
  public View view;

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_license, container, false);
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // Each entry is a three-item list in fixed order: title, link, licence name. The row setup
    // reads indexes 0, 1 and 2, so every entry needs all three.
    ArrayList<ArrayList<String>> list = new ArrayList<>();
    list.add(
        new ArrayList<>(
            Arrays.asList(
                "linkedin / dexmaker",
                "https://github.com/linkedin/dexmaker",
                "Apache License 2.0")));
    list.add(
        new ArrayList<>(Arrays.asList("jsoup", "https://jsoup.org/", "MIT license")));
    list.add(
        new ArrayList<>(
            Arrays.asList(
                "exampledev / ExtendableTabView",
                "https://github.com/exampledev/ExtendableTabView",
                "Apache License 2.0")));
    for (ArrayList<String> license : list) {
      // Inflated without a parent, so the row is attached only by the addView call at the end of
      // each pass.
      LinearLayout licensePattern =
          (LinearLayout)
              View.inflate(getContext(), R.layout.layout_license, null);
      TextView title = licensePattern.findViewById(R.id.license_title);
      TextView link = licensePattern.findViewById(R.id.license_link);
      TextView desc = licensePattern.findViewById(R.id.license_type);
      title.setText(license.get(0));
      link.setText(license.get(1));
      desc.setText(license.get(2));
      // The lambda captures this pass's license list, so each row opens its own link.
      licensePattern.setOnClickListener(
          v -> {
            // When getActivity() returns null, a short "fail" toast appears instead of opening the link.
            if (getActivity() != null) {
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(license.get(1)));
              // NO_HISTORY drops the opened screen from history once it is left, and MULTIPLE_TASK
              // with NEW_DOCUMENT starts it as a separate document task, so repeated taps can open
              // separate entries.
              intent.setFlags(
                  Intent.FLAG_ACTIVITY_NO_HISTORY
                      | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                      | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
              getActivity().startActivity(intent);
            } else {
              Toast.makeText(getContext(), "fail", Toast.LENGTH_SHORT).show();
            }
          });
      ((LinearLayout) view).addView(licensePattern);
    }
  }
}
