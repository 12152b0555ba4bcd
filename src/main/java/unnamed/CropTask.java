/*
 * The same Runnable runs twice. On the worker thread it crops and stores the outcome in result;
 * runOnUiThread then runs it again, and the looper check sends that run to onCropFinished. result
 * is dstPath on success, and null after any exception, once the partial output file has been
 * deleted.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Looper;
import android.util.Log;

import com.galvito.recordsdk.VideoCropActivity;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 在后台线程剪切视频：MediaExtractor读取范围内每个轨道的数据，MediaMuxer写入新文件；
 * 完成后回到主线程通知剪切界面
 *
 */
public final class CropTask implements Runnable {

	/**
	 * The starting size of the sample buffer; it grows to the largest KEY_MAX_INPUT_SIZE that any
	 * track declares.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

	private final VideoCropActivity activity;
	private final String srcPath;
	private final String dstPath;
	private final long startUs;
	private final long endUs;
	private String result;

	public CropTask(VideoCropActivity activity, String srcPath, String dstPath, long startUs, long endUs) {
		this.activity = activity;
		this.srcPath = srcPath;
		this.dstPath = dstPath;
		this.startUs = startUs;
		this.endUs = endUs;
	}

	@Override
	public final void run() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			activity.onCropFinished(result);
			return;
		}
		try {
			crop();
			result = dstPath;
		} catch (Exception e) {
			Log.e("CropTask", "crop failed", e);
			new File(dstPath).delete();
			result = null;
		}
		activity.runOnUiThread(this);
	}

	private void crop() throws Exception {
		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;
		try {
			extractor.setDataSource(srcPath);
			muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			int trackCount = extractor.getTrackCount();
			// Maps each extractor track index to its muxer track index, because each sample names
			// its source track.
			int[] tracks = new int[trackCount];
			int bufferSize = DEFAULT_BUFFER_SIZE;
			for (int i = 0; i < trackCount; i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				// Every track is selected, so readSampleData returns the samples of all tracks
				// interleaved in file order.
				extractor.selectTrack(i);
				tracks[i] = muxer.addTrack(format);
				if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
					bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
				}
			}
			muxer.start();
			ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			// SEEK_TO_PREVIOUS_SYNC starts at the key frame at or before startUs, so the clip
			// begins on a decodable frame.
			extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			while (true) {
				info.offset = 0;
				info.size = extractor.readSampleData(buffer, 0);
				long time = extractor.getSampleTime();
				// Stops at the end of the stream (a negative size) or at the first sample later
				// than endUs; with endUs 33500000, a sample at exactly 33.5 s is still written.
				if (info.size < 0 || time > endUs) {
					break;
				}
				// Shifts timestamps so the clip starts at 0: a sample at 24000000 µs is written at
				// 500000 µs, and key-frame samples before startUs are clamped to 0.
				info.presentationTimeUs = Math.max(0, time - startUs);
				info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
						? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
				muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
				extractor.advance();
			}
			muxer.stop();
		} finally {
			// Releases run on success and on failure; muxer stays null if setDataSource or the
			// MediaMuxer constructor threw.
			if (muxer != null) {
				muxer.release();
			}
			extractor.release();
		}
	}

}
