/*
 * Loads metadata for a recorded video and opens either the crop screen or the player for it from
 * the helper's shared static context. A null load result shows a record-failed toast and stops
 * there. The game ID comes from the helper's static field, filled from stored settings while it is
 * still zero, and goes to the opened screen and to the stats report.
 */
package unnamed;

import android.content.Intent;
import android.widget.Toast;

import cn.galrotro.core.GalroTroHelper;

import com.galvito.recordsdk.VideoCropActivity;
import com.galvito.recordsdk.VideoPlayerActivity;

/**
 * 打开视频播放界面的任务
 * 
 * 
 */
public final class OpenVideoTask implements Runnable {

	private final String path;

	public OpenVideoTask(String path) {
		this.path = path;
	}

	@Override
	public final void run() {
		VideoLoader loader = new VideoLoader(GalroTroHelper.mContext);
		VideoInfo videoInfo = loader.loadVideoInfo(path);

		if (videoInfo == null) {
			Toast.makeText(GalroTroHelper.mContext, SdkUtils.getResId(GalroTroHelper.mContext, "string", "record_failed"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (GalroTroHelper.gameId == 0) {
			GalroTroHelper.gameId = SdkUtils.getInt(GalroTroHelper.mContext, "game_id", 0);
		}

		// The crop screen is chosen only when the duration exceeds 10000 and is_clip is on: 12000
		// goes to crop, while exactly 10000 goes to the player.
		if (videoInfo.getDuration() > 10000 && SdkUtils.getBoolean(GalroTroHelper.mContext, "is_clip", false)) {
			Intent intent = new Intent(GalroTroHelper.mContext, VideoCropActivity.class);
			// Starting an activity from a context that is not an activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("path", path);
			intent.putExtra("game_id", GalroTroHelper.gameId);
			GalroTroHelper.mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(GalroTroHelper.mContext, VideoPlayerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("path", path);
			intent.putExtra("game_id", GalroTroHelper.gameId);
			GalroTroHelper.mContext.startActivity(intent);
		}

		// Offline runs skip the report entirely; nothing is queued for later.
		if (SdkUtils.isNetworkAvailable(GalroTroHelper.mContext)) {
			RecordStatsReporter.getInstance().report(GalroTroHelper.mContext, GalroTroHelper.gameId, videoInfo.getDuration());
		}
	}
}
