/*
 * Immutable holder for a recorded video's duration in milliseconds.
 */
package unnamed;

/**
 * 录制视频的信息
 *
 */
public final class VideoInfo {

	private final long duration;

	VideoInfo(long duration) {
		this.duration = duration;
	}

	/** 时长，毫秒 */
	public long getDuration() {
		return duration;
	}

}
