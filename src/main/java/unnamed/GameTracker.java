/*
 * A lazily created singleton, synchronized on first access. Its track call posts one start report
 * through SdkUtils.post, with the game id, package name, device model and OS release.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

/**
 * 上报游戏启动
 *
 */
public final class GameTracker {

	private static GameTracker instance;

	private GameTracker() {
	}

	public static synchronized GameTracker getInstance() {
		if (instance == null) {
			instance = new GameTracker();
		}
		return instance;
	}

	public void track(Activity activity, int gameId) {
		SdkUtils.post("/stats/start/", gameId, null, "game_id", "" + gameId, "package", activity.getPackageName(),
				"model", Build.MODEL, "version", Build.VERSION.RELEASE);
	}

}
