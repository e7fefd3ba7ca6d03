/*
 * Steps the fragment's web view one page forward in its history when it has one, and shows a short
 * toast either way.
 */
package app.ui.web;

import android.view.View;

import com.yl.fadr.lorbelix.R;

public class GoForwardClickListener implements View.OnClickListener {
	public final WebFragment fragment;

	public GoForwardClickListener(WebFragment webFragment) {
		this.fragment = webFragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.webView.canGoForward()) fragment.webView.goForward();
		fragment.showToast(fragment.getString(R.string.go_forward), null, null, 150);
	}
}
