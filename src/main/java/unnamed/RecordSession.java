/*
 * Singleton that starts and stops screen capture through the shared context in GalroTroHelper:
 * start opens ScreenRecorderActivity, and stop ends it with a local broadcast that the activity
 * listens for.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import cn.galrotro.core.GalroTroHelper;
import cn.galrotro.mediaprojection.ScreenRecorderActivity;

/**
 * 录制连接器：5.0以上通过MediaProjection录屏
 *
 */
public final class RecordSession {

	private static RecordSession instance;

	private RecordSession() {
	}

	public static synchronized RecordSession getInstance() {
		if (instance == null) {
			instance = new RecordSession();
		}
		return instance;
	}

	public void start() {
		// Below Android 5.0 start does nothing, since MediaProjection only exists from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Intent intent = new Intent(GalroTroHelper.mContext, ScreenRecorderActivity.class);
			// NEW_TASK is required when an activity is started from a context that is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			GalroTroHelper.mContext.startActivity(intent);
		}
	}

	public void stop() {
		LocalBroadcastManager.getInstance(GalroTroHelper.mContext)
				.sendBroadcast(new Intent("cn.galrotro.float.finish.action"));
	}

}
