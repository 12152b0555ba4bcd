/*
 * Singleton that reports a finished recording's duration: for gameId 10001 and duration 5000 it
 * posts /stats/record/?game_id=10001&package=<package>&duration=5000 on a background thread.
 */
package unnamed;

import android.content.Context;

/**
 * 上报录制视频的时长
 *
 */
public final class RecordStatsReporter {

	private static RecordStatsReporter instance;

	private RecordStatsReporter() {
	}

	public static synchronized RecordStatsReporter getInstance() {
		if (instance == null) {
			instance = new RecordStatsReporter();
		}
		return instance;
	}

	public void report(Context context, int gameId, long duration) {
		SdkUtils.post("/stats/record/", gameId, null, "game_id", "" + gameId, "package", context.getPackageName(),
				"duration", "" + duration);
	}

}
