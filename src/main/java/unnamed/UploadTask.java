/*
 * Posts the view's recorded video file to /video/upload/, with the game id, the given device id
 * and time as duration in the query; the post itself runs on its own thread.
 */
package unnamed;

import com.galvito.recordsdk.FloatWindowRecordView;

import java.io.File;

/**
 * 上传录制的视频
 *
 */
public final class UploadTask implements Runnable {

	private final FloatWindowRecordView view;
	private final String deviceId;
	private final long time;

	public UploadTask(FloatWindowRecordView view, String deviceId, long time) {
		this.view = view;
		this.deviceId = deviceId;
		this.time = time;
	}

	@Override
	public final void run() {
		int gameId = FloatWindowRecordView.getGameId(view);
		SdkUtils.post("/video/upload/", gameId, new File(FloatWindowRecordView.getVideoPath(view)),
				"game_id", "" + gameId, "device_id", deviceId, "duration", "" + time);
	}

}
