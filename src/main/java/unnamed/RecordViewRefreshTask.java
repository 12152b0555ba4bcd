/*
 * Posts a new MSG_REFRESH message to the float view's handler, so the refresh runs on that
 * handler's thread.
 */
package unnamed;

import android.os.Message;

import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 录制气泡刷新任务
 *
 */
public final class RecordViewRefreshTask implements Runnable {

	private GalroTroFloatView view;

	public RecordViewRefreshTask(GalroTroFloatView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		Message msg = new Message();
		msg.what = GalroTroFloatView.MSG_REFRESH;
		view.handler.sendMessage(msg);
	}

}
