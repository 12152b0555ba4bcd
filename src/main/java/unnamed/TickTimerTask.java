/*
 * Each run adds 500 ms to the record duration, so the count is only accurate when the task is
 * scheduled every 500 ms: after 3 runs the duration is 1500 and the seconds 1. The display update
 * is then posted to the view's main handler.
 */
package unnamed;

import com.galvito.recordsdk.FloatWindowRecordView;

import java.util.TimerTask;

/**
 * 每0.5秒累计录制时间并刷新显示
 *
 */
public final class TickTimerTask extends TimerTask {

	private final FloatWindowRecordView view;
	private long ticks = 0;

	public TickTimerTask(FloatWindowRecordView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		ticks++;
		long duration = ticks * 500;
		FloatWindowRecordView.setRecordDuration(view, duration);
		FloatWindowRecordView.setRecordSeconds((int) (duration / 1000));
		FloatWindowRecordView.getMainHandler(view).post(view.updateTask);
	}

}
