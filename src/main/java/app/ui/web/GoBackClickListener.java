/*
 * Steps the fragment's web view one page back in its history when it has one, and shows a short
 * toast either way.
 */
package app.ui.web;

import android.view.View;

import com.yl.fadr.lorbelix.R;

public class GoBackClickListener implements View.OnClickListener {
	public final WebFragment fragment;

	public GoBackClickListener(WebFragment webFragment) {
		this.fragment = webFragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.webView.canGoBack()) fragment.webView.goBack();
		fragment.showToast(fragment.getString(R.string.go_back), null, null, 150);
	}
}
