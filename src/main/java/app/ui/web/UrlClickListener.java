/*
 * Click handler for a link row in SelectorFragment: it reads the link text from the clicked
 * TextView and prepares it. The link then opens in a WebFragment that replaces main_frame and goes
 * on the back stack.
 */
package app.ui.web;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.yl.fadr.lorbelix.R;

public class UrlClickListener implements View.OnClickListener {

  public final SelectorFragment owner;

  public UrlClickListener(SelectorFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    String url = ((TextView) view).getText().toString();
    // The file:/ prefix guarantees at least six characters, so both substring checks stay in
    // range; e.g. "file:/" alone compares from index 2 and index 0.
    if (url.startsWith("file:/")
        && (url.substring(url.length() - 4).equals(".mht")
            || url.substring(url.length() - 6).equals(".mhtml"))) {
      // Saved-page files need storage read permission; without it the request is made with code
      // 256 and nothing opens on this click.
      if (ContextCompat.checkSelfPermission(owner.context, Manifest.permission.READ_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(
            owner.getActivity(),
            new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
            256);
        return;
      }
    } else {
      if (!url.startsWith("http://") && !url.startsWith("https://")) {
        url = "https://" + url;
      }
    }
    WebFragment nextWebFrag = new WebFragment(owner.context, url);
    FragmentTransaction transaction = owner.getFragmentManager().beginTransaction();
    transaction.replace(R.id.main_frame, nextWebFrag, "WebFragment");
    transaction.addToBackStack(null);
    transaction.commit();
  }
}
