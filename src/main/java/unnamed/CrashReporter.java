/*
 * Building an instance sends one crash report through SdkUtils.post, with the game id, device id,
 * model and OS release.
 */
package unnamed;

import android.os.Build;

/**
 * 上报崩溃信息
 *
 */
public final class CrashReporter {

	public CrashReporter(int gameId, String deviceId) {
		SdkUtils.post("/stats/crash/", gameId, null, "game_id", "" + gameId, "device_id", deviceId,
				"model", Build.MODEL, "version", Build.VERSION.RELEASE);
	}

}
