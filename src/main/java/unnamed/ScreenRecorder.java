/*
 * Records the screen on its own thread until quit is called. run builds an H.264 encoder and hands
 * its input surface to a virtual display from the MediaProjection, so the screen is drawn straight
 * into the encoder. The encoder's output is then drained in a loop and written by a MediaMuxer
 * into an MP4 at dstPath. The muxer can only start once the encoder reports its output format. The
 * finally block in run releases the encoder, display, projection and muxer whether recording ended
 * normally or failed.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通过MediaProjection录屏：编码器的输入Surface来自虚拟显示，输出由MediaMuxer写入mp4文件
 *
 */
public final class ScreenRecorder extends Thread {

	private static final String TAG = "ScreenRecorder";
	private static final String MIME_TYPE = "video/avc";
	private static final int FRAME_RATE = 30;
	/**
	 * Seconds between key frames.
	 */
	private static final int IFRAME_INTERVAL = 10;
	/**
	 * Each dequeue waits at most 10 ms, which bounds how long the loop takes to notice quit.
	 */
	private static final int TIMEOUT_US = 10000;

	private final int width;
	private final int height;
	private final int bitRate;
	private final int dpi;
	private final String dstPath;
	private MediaProjection mediaProjection;

	private MediaCodec encoder;
	private Surface surface;
	private MediaMuxer muxer;
	private VirtualDisplay virtualDisplay;
	private boolean muxerStarted = false;
	private int videoTrackIndex = -1;
	/**
	 * Atomic because quit is called from a thread other than the one running the loop.
	 */
	private final AtomicBoolean quit = new AtomicBoolean(false);
	private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

	public ScreenRecorder(int width, int height, int bitRate, int dpi, MediaProjection mediaProjection, String dstPath) {
		super(TAG);
		this.width = width;
		this.height = height;
		this.bitRate = bitRate;
		this.dpi = dpi;
		this.mediaProjection = mediaProjection;
		this.dstPath = dstPath;
	}

	/** 结束录制 */
	public final void quit() {
		quit.set(true);
	}

	@Override
	public void run() {
		try {
			// The encoder must exist first, since its input surface is what the virtual display
			// renders into.
			prepareEncoder();
			File dir = new File(dstPath).getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			virtualDisplay = mediaProjection.createVirtualDisplay(TAG + "-display", width, height, dpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
			Log.d(TAG, "created virtual display: " + virtualDisplay);
			recordVirtualDisplay();
		} catch (IOException e) {
			// The finally block still releases everything before the wrapped exception leaves the
			// thread.
			throw new RuntimeException(e);
		} finally {
			release();
		}
	}

	private void prepareEncoder() throws IOException {
		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
		encoder = MediaCodec.createEncoderByType(MIME_TYPE);
		encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		surface = encoder.createInputSurface();
		encoder.start();
	}

	private void recordVirtualDisplay() {
		while (!quit.get()) {
			int index = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
			// The format, with its codec config, arrives once before any encoded data; the track
			// can only be added then, and a second change cannot be applied to a muxer that has
			// already started.
			if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				if (muxerStarted) {
					throw new IllegalStateException("output format changed twice");
				}
				videoTrackIndex = muxer.addTrack(encoder.getOutputFormat());
				muxer.start();
				muxerStarted = true;
			} else if (index >= 0) {
				writeSample(index);
			}
		}
	}

	private void writeSample(int index) {
		ByteBuffer data = encoder.getOutputBuffer(index);
		if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
			// 编码配置已在格式变化时交给muxer
			bufferInfo.size = 0;
		}
		// Samples dequeued before the muxer started are released without being written.
		if (bufferInfo.size != 0 && muxerStarted && data != null) {
			data.position(bufferInfo.offset);
			data.limit(bufferInfo.offset + bufferInfo.size);
			muxer.writeSampleData(videoTrackIndex, data, bufferInfo);
		}
		encoder.releaseOutputBuffer(index, false);
	}

	private void release() {
		if (encoder != null) {
			encoder.stop();
			encoder.release();
			encoder = null;
		}
		if (virtualDisplay != null) {
			virtualDisplay.release();
			virtualDisplay = null;
		}
		if (mediaProjection != null) {
			mediaProjection.stop();
			mediaProjection = null;
		}
		if (muxer != null) {
			// MediaMuxer.stop throws if start was never called, for example when quit came before
			// the first format change.
			if (muxerStarted) {
				muxer.stop();
			}
			muxer.release();
			muxer = null;
		}
	}

}
