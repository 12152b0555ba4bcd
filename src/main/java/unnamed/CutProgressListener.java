/*
 * Passes every SeekBar progress value straight to VideoCropActivity.setClipStart, so progress is
 * the clip start in milliseconds. Changes made by code and by the user are handled alike, and the
 * touch start and stop callbacks do nothing.
 */
package unnamed;

import android.widget.SeekBar;

import com.galvito.recordsdk.VideoCropActivity;

/**
 * 剪切进度条：选择剪切的开始位置
 *
 */
public final class CutProgressListener implements SeekBar.OnSeekBarChangeListener {

	private final VideoCropActivity activity;

	public CutProgressListener(VideoCropActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		VideoCropActivity.setClipStart(activity, progress);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

}
