/*
 * A timer task that stops recording on the main thread. When it runs on the Timer thread it
 * reposts itself to the view's main handler, and that second run calls stopRecord.
 */
package unnamed;

import android.os.Looper;

import com.galvito.recordsdk.FloatWindowRecordView;

import java.util.TimerTask;

/**
 * 录制10分钟后在主线程停止录制
 *
 */
public final class AutoStopTimerTask extends TimerTask {

	private final FloatWindowRecordView view;

	public AutoStopTimerTask(FloatWindowRecordView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			view.stopRecord();
		} else {
			FloatWindowRecordView.getMainHandler(view).post(this);
		}
	}

}
