/*
 * Scrolls the fragment's web view back to its top-left origin and shows a short toast.
 */
package app.ui.web;

import android.view.View;

import com.yl.fadr.lorbelix.R;

public class ScrollTopClickListener implements View.OnClickListener {
	public final WebFragment fragment;

	public ScrollTopClickListener(WebFragment webFragment) {
		this.fragment = webFragment;
	}

	@Override
	public void onClick(View v) {
		fragment.webView.scrollTo(0, 0);
		fragment.showToast(fragment.getString(R.string.go_top), null, null, 150);
	}
}
