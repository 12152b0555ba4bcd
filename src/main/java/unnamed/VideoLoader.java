/*
 * Reads a video file's duration through MediaMetadataRetriever into a VideoInfo.
 */
package unnamed;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * 读取录制视频的信息
 *
 */
public final class VideoLoader {

	private final Context context;

	public VideoLoader(Context context) {
		this.context = context;
	}

	/** 文件不存在或读不到时长时返回null */
	public VideoInfo loadVideoInfo(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// A missing duration, a failing setDataSource or an unparsable number all end in null.
			return duration == null ? null : new VideoInfo(Long.parseLong(duration));
		} catch (RuntimeException e) {
			return null;
		} finally {
			// Release always runs, and a failure there is ignored so it cannot replace the result.
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

}
