/*
 * Scrolls the fragment's web view toward its bottom by asking for a y offset of ten times the
 * reported content height, well past the end, then shows a short toast.
 */
package app.ui.web;

import android.view.View;

import com.yl.fadr.lorbelix.R;

public class ScrollBottomClickListener implements View.OnClickListener {
	public final WebFragment fragment;

	public ScrollBottomClickListener(WebFragment webFragment) {
		this.fragment = webFragment;
	}

	@Override
	public void onClick(View v) {
		fragment.webView.scrollTo(0, fragment.webView.getContentHeight() * 10);
		fragment.showToast(fragment.getString(R.string.go_bottom), null, null, 150);
	}
}
