/*
 * A Handler on the main looper that turns GalroTroFloatView messages into actions. MSG_REFRESH
 * refreshes the bubble binding, MSG_SHOW_UPDATE runs UpdateDialogTask directly, and any other code
 * is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 悬浮窗入口的主线程Handler
 *
 */
public final class FloatViewHandler extends Handler {

	private final GalroTroFloatView view;

	public FloatViewHandler(GalroTroFloatView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == GalroTroFloatView.MSG_REFRESH) {
			GalroTroFloatView.refreshFloatWindow(view);
		} else if (msg.what == GalroTroFloatView.MSG_SHOW_UPDATE) {
			new UpdateDialogTask(view).run();
		}
	}

}
