/*
 * Creates a RecorderImpl and stores it both as RecorderBase.instance and as
 * GalroTroHelper.galroTroManager. It then gives it the recording and plugin directories derived
 * from the activity.
 */
package unnamed;

import android.app.Activity;

import cn.galrotro.core.GalroTroHelper;

/**
 * 创建录制管理器的任务
 *
 */
public final class InitTask implements Runnable {

	private final Activity activity;

	public InitTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		RecorderImpl recorder = new RecorderImpl();
		RecorderBase.instance = recorder;
		GalroTroHelper.galroTroManager = recorder;
		recorder.setPaths(GalroTroHelper.getDirectory(activity), GalroTroHelper.getPluginDirectory(activity));
	}

}
