/*
 * Handles the record window's messages on the given looper: after a successful stop it resets the
 * time text to the formatted zero time, on an incoming call it stops the recording, and any other
 * code is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvito.recordsdk.FloatWindowRecordView;

import java.util.Date;

/**
 * 录制窗口的UI消息：停止后重置时间，来电时停止录制
 *
 */
public final class RecordUiHandler extends Handler {

	private final FloatWindowRecordView view;

	public RecordUiHandler(FloatWindowRecordView view, Looper looper) {
		super(looper);
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == FloatWindowRecordView.RECORD_STOP_SUCCESS) {
			FloatWindowRecordView.getTimeView(view).setText(FloatWindowRecordView.getTimeFormat(view).format(new Date(0)));
		} else if (msg.what == FloatWindowRecordView.TELEPHONE_ARRIVE) {
			view.stopRecord();
		}
	}

}
