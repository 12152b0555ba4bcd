/*
 * Shows the record seconds in the view's time format; the seconds are turned into a Date, and
 * 1000L keeps the product in long so large counts cannot overflow int.
 */
package unnamed;

import com.galvito.recordsdk.FloatWindowRecordView;

import java.util.Date;

/**
 * 显示录制时间 mm:ss
 *
 */
public final class ViewUpdateTask implements Runnable {

	private final FloatWindowRecordView view;

	public ViewUpdateTask(FloatWindowRecordView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		FloatWindowRecordView.getTimeView(view).setText(FloatWindowRecordView.getTimeFormat(view)
				.format(new Date(FloatWindowRecordView.getRecordSeconds() * 1000L)));
	}

}
