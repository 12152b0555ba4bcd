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
public final class ScreenRecorder2 {

	private static ScreenRecorder2 instance;

	private ScreenRecorder2() {
	}

	public static synchronized ScreenRecorder2 getInstance() {
		if (instance == null) {
			instance = new ScreenRecorder2();
		}
		return instance;
	}

	public void start() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Intent intent = new Intent(GalroTroHelper.mContext, ScreenRecorderActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			GalroTroHelper.mContext.startActivity(intent);
		}
	}

	public void stop() {
		LocalBroadcastManager.getInstance(GalroTroHelper.mContext)
				.sendBroadcast(new Intent("cn.galrotro.float.finish.action"));
	}

}
