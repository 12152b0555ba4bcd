/*
 * A receiver tied to one activity that finishes it when an intent with the action
 * cn.galrotro.float.finish.action arrives. The action is checked here too, so any other action
 * delivered to it is ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到结束广播时关闭录屏界面
 *
 */
public final class FinishReceiver extends BroadcastReceiver {

	private final Activity activity;

	public FinishReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("cn.galrotro.float.finish.action".equals(intent.getAction())) {
			activity.finish();
		}
	}

}
