/*
 * A Runnable that stores the finished video's absolute path on the record view, then calls
 * onRecordFinished. The path is always set before onRecordFinished runs.
 */
package unnamed;

import com.galvito.recordsdk.FloatWindowRecordView;

import java.io.File;

/**
 * 录制结束后处理视频文件
 *
 */
public final class FileHandlingTask implements Runnable {

	private final FloatWindowRecordView view;
	private final File video;

	public FileHandlingTask(FloatWindowRecordView view, File video) {
		this.view = view;
		this.video = video;
	}

	@Override
	public final void run() {
		FloatWindowRecordView.setVideoPath(view, video.getAbsolutePath());
		FloatWindowRecordView.onRecordFinished(view);
	}

}
