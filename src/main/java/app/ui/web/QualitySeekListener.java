/*
 * Shows a seek bar's position as a percentage in the save_quality_hint text of the web fragment's
 * layout. For example, progress 75 shows "75%".
 */
package app.ui.web;

import android.widget.SeekBar;
import android.widget.TextView;

import com.yl.fadr.lorbelix.R;

public class QualitySeekListener implements SeekBar.OnSeekBarChangeListener {
    public final WebFragment webFragment;

    public QualitySeekListener(WebFragment webFragment) {
        this.webFragment = webFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The text view is looked up again on every change, so rootView must already be inflated
        // when the bar first moves.
        TextView qualityTv = webFragment.rootView.findViewById(R.id.save_quality_hint);
        qualityTv.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
