/*
 * Drives the recording screens under Robolectric: the video player and the crop screen each open
 * on one empty temporary file whose duration the metadata shadow reports as 25000 ms. Tests tap or
 * click views and move the crop bar. They then check the video view's shadowed state, the labels,
 * the toasts and the next activity started. Crop results are read through nextStarted, which pumps
 * the main looper in real time until a start appears, because the cut's outcome can arrive after
 * the click returns.
 */
package com.galvito.recordsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.galvito.video.R;

import host.Host;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String path;

	@Before
	public void setUp() throws Exception {
		path = folder.newFile("20261216_120000.mp4").getPath();
		// Without this the screens would read no duration; 25000 ms is what the crop screen shows
		// as "00:25".
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "25000");
	}

	private <T extends Activity> T open(Class<T> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("path", path);
		intent.putExtra("game_id", 10001);
		// setup() takes the activity through create, start and resume, so views are inflated and
		// playback has begun before a test looks.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private Intent nextStarted() throws InterruptedException {
		// Fails the test if no activity start shows up within 5 s; the peek leaves the intent
		// queued so the next line can take it.
		assertTrue(Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps the window at the middle of the view, so whatever is drawn over it, such as its word, is hit first. */
	private static void tapCenter(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Window coordinates are used because the events go to the root view, which routes them by
		// position.
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		Host.touch(view.getRootView(), MotionEvent.ACTION_DOWN, x, y);
		Host.touch(view.getRootView(), MotionEvent.ACTION_UP, x, y);
		// Runs the work the taps posted to the main looper before the test checks state.
		Host.idle(0);
	}

	@Test
	public void playerPlaysPausesAndGoesBack() {
		VideoPlayerActivity player = open(VideoPlayerActivity.class);
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.vv_crop_video));
		assertEquals(path, video.getVideoPath());
		// Playback starts by itself on open, so the first tap pauses and the second resumes.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		tapCenter(player.findViewById(R.id.ib_player));
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		tapCenter(player.findViewById(R.id.ib_player));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		player.findViewById(R.id.btn_back_game).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void clipStartFollowsTheBarWithinTheRecording() {
		VideoCropActivity crop = open(VideoCropActivity.class);
		assertEquals("00:25", ((TextView) crop.findViewById(R.id.tv_video_time)).getText().toString());
		SeekBar bar = (SeekBar) crop.findViewById(R.id.cut_progress);
		// Inside the range the start equals the bar: 7000 ms, shown as "00:07".
		bar.setProgress(7000);
		assertEquals(7000, VideoCropActivity.getClipStart(crop));
		assertEquals("00:07", ((TextView) crop.findViewById(R.id.tv_propress_time)).getText().toString());
		// A bar value of 24000 gives a start of 15000, not 24000: near the 25000 ms end the start
		// is held back from it.
		bar.setProgress(24000);
		assertEquals(15000, VideoCropActivity.getClipStart(crop));
	}

	@Test
	public void confirmCutsTheClipAndPlaysIt() throws Exception {
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", 720, 1280);
		// Gives the extractor one AVC track with 64 KB of sample data for the recording, so the
		// cut has something to copy.
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[64 * 1024]);
		VideoCropActivity crop = open(VideoCropActivity.class);
		((SeekBar) crop.findViewById(R.id.cut_progress)).setProgress(7000);
		crop.findViewById(R.id.btn_confirm_cut).performClick();
		assertEquals(crop.getString(R.string.croping), ShadowToast.getTextOfLatestToast());
		Intent player = nextStarted();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		// The clip is written next to the recording, named with the recording's base name followed
		// by the start in seconds, 7 from 7000 ms.
		assertEquals(new File(folder.getRoot(), "20261216_120000_7.mp4").getPath(), player.getStringExtra("path"));
		assertTrue(new File(player.getStringExtra("path")).isFile());
		assertTrue(crop.isFinishing());
	}

	@Test
	public void cutWithoutTracksFails() throws Exception {
		// No track is registered for the path, so the cut has nothing to read.
		VideoCropActivity crop = open(VideoCropActivity.class);
		crop.findViewById(R.id.btn_confirm_cut).performClick();
		// The failure toast can arrive after the click returns, hence the wait; the screen stays
		// open for another try.
		assertTrue(Host.waitFor(() -> crop.getString(R.string.crop_failed).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(crop.isFinishing());
	}

	@Test
	public void cancelPlaysTheWholeRecording() throws Exception {
		VideoCropActivity crop = open(VideoCropActivity.class);
		crop.findViewById(R.id.btn_cancel_cut).performClick();
		Intent player = nextStarted();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		// Cancel hands on the unchanged recording path, not a cut copy.
		assertEquals(path, player.getStringExtra("path"));
		assertTrue(crop.isFinishing());
	}
}
