/*
 * Robolectric tests for the public recording API. They drive initialize, start and stop recording,
 * auto-play, video playback and plugin launch, and check the resulting listener events, started
 * activities, media scans and toasts. Each test builds a fresh activity after Host.reset. The
 * Events listener records every callback as a string, so their order and content can be asserted.
 */
package cn.galrotro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.galvito.recordsdk.VideoCropActivity;
import com.galvito.recordsdk.VideoPlayerActivity;
import com.galvito.video.R;
import com.ymtx.recordsdk.YmtxRecordSDK;

import host.DeviceMediaScanner;
import host.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import unnamed.SdkUtils;

@RunWith(RobolectricTestRunner.class)
public class GalroTroHelperTest {

	private Activity activity;
	private ShadowApplication application;
	private final Events events = new Events();

	@Before
	public void setUp() {
		Host.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		application = shadowOf(activity.getApplication());
	}

	/**
	 * Registers the event recorder after initialize, which the listener test shows is required.
	 */
	private void initialize() {
		GalroTroHelper.initialize(activity, 10001);
		GalroTroHelper.Recorder.setOnGalrotroRecordListener(events);
	}

	@Test
	public void initializeCreatesTheManager() {
		GalroTroHelper.initialize(activity, 10001);
		assertNotNull(GalroTroHelper.galroTroManager);
		assertFalse(GalroTroHelper.isRecording());
	}

	@Test(expected = IllegalStateException.class)
	public void listenerBeforeInitializeThrows() {
		GalroTroHelper.Recorder.setOnGalrotroRecordListener(events);
	}

	@Test
	public void startAndStopReportToTheListener() throws Exception {
		initialize();
		GalroTroHelper.startRecording();
		assertTrue(GalroTroHelper.isRecording());
		// Starting a recording first opens the capture activity.
		assertEquals("cn.galrotro.mediaprojection.ScreenRecorderActivity",
				application.getNextStartedActivity().getComponent().getClassName());
		// A time update of 1000 must arrive while recording.
		assertTrue(Host.waitFor(() -> events.list.contains("time 1000"), 3000));

		String path = GalroTroHelper.stopRecording();
		assertTrue(path, new File(path).isFile());
		// The file lies under the helper's video directory, and the events begin with start and
		// end with success plus the path.
		assertTrue(path.startsWith(GalroTroHelper.getDirectory(activity)));
		assertEquals("start", events.list.get(0));
		assertEquals("success " + path, events.list.get(events.list.size() - 1));
		assertFalse(GalroTroHelper.isRecording());
		// A second stop, with nothing recording, returns an empty string rather than null.
		assertEquals("", GalroTroHelper.stopRecording());
	}

	@Test
	public void aRecordingWithoutFileFailsWithNull() {
		initialize();
		GalroTroHelper.startRecording();
		// Clearing the SDK's path makes stop find no file: it returns null, reports failed and
		// passes nothing to the media scanner.
		YmtxRecordSDK.setGalroTroPath(null, null);
		assertNull(GalroTroHelper.stopRecording());
		assertTrue(events.list.contains("failed"));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
	}

	@Test
	public void maxDurationStopsTheRecording() throws Exception {
		initialize();
		// A 300 ms limit must end the recording on its own with a success event.
		GalroTroHelper.setMaxRecDuration(300);
		try {
			GalroTroHelper.startRecording();
			assertTrue(Host.waitFor(() -> !GalroTroHelper.isRecording(), 3000));
			assertTrue(events.list.get(events.list.size() - 1).startsWith("success "));
		} finally {
			// The limit is static, so it is put back to ten minutes, 600000 ms, for later tests.
			GalroTroHelper.setMaxRecDuration(10 * 60 * 1000);
		}
	}

	@Test
	@Config(shadows = DeviceMediaScanner.class)
	public void onlyAutoPlayOpensPlayerOrCropScreen() {
		initialize();
		GalroTroHelper.startRecording();
		// Consumes the capture activity intent, so the next started activity is whatever stop
		// opens.
		application.getNextStartedActivity();
		String scanned = GalroTroHelper.stopRecording();
		ShadowMediaMetadataRetriever.addMetadata(scanned, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		Host.idle(150);
		// A plain stop scans the file but opens nothing.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(scanned));
		assertNull(application.getNextStartedActivity());

		// With auto-play, a 3000 ms video opens the player.
		assertEquals(VideoPlayerActivity.class.getName(), recordAndScan(3000).getComponent().getClassName());

		// With is_clip set, a 15000 ms video opens the crop screen instead, carrying the game id.
		SdkUtils.putBoolean(activity, "is_clip", true);
		Intent crop = recordAndScan(15000);
		assertEquals(VideoCropActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(10001, crop.getIntExtra("game_id", 0));
	}

	private Intent recordAndScan(long duration) {
		GalroTroHelper.startRecording();
		application.getNextStartedActivity();
		String path = GalroTroHelper.stopRecordingAndAutoPlay();
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
		// Registers the duration the retriever reports for this path, which decides which screen
		// opens.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
		Host.idle(150);
		Intent opened = application.getNextStartedActivity();
		// Whichever screen opens receives the video path.
		assertEquals(path, opened.getStringExtra("path"));
		return opened;
	}

	@Test
	public void playingAMissingFileShowsRecordFailed() {
		initialize();
		// A path that does not exist gives the record_failed toast and starts no activity.
		GalroTroHelper.palyGalroTroVideo(new File(activity.getCacheDir(), "none.mp4").getPath());
		Host.idle(50);
		assertEquals(activity.getString(R.string.record_failed), ShadowToast.getTextOfLatestToast());
		assertNull(application.getNextStartedActivity());
	}

	@Test
	public void startPluginOpensAppThenPluginThenNotifies() throws Exception {
		initialize();
		GalroTroHelper.startGalroTroPlugin();
		Intent app = application.getNextStartedActivity();
		assertEquals("com.galvito.video.YxtlMainActivity", app.getComponent().getClassName());
		// Without a plugin, the main app activity opens with the app name as game_name.
		assertEquals(activity.getString(R.string.app_name), app.getStringExtra("game_name"));

		// From here on, starting an activity whose intent resolves to nothing throws, as on a
		// device.
		application.checkActivities(true);
		File plugin = SdkUtils.getPluginApk(activity);
		plugin.getParentFile().mkdirs();
		assertTrue(plugin.createNewFile());
		GalroTroHelper.startGalroTroPlugin();
		// With the plugin apk in the private directory, no toast is shown.
		assertEquals(0, ShadowToast.shownToastCount());

		assertTrue(plugin.delete());
		// A plugin that another app put in shared storage is not loaded.
		File shared = new File(Environment.getExternalStorageDirectory(),
				"galrotro.plugin/" + activity.getPackageName() + "/plugin.apk");
		shared.getParentFile().mkdirs();
		assertTrue(shared.createNewFile());
		GalroTroHelper.startGalroTroPlugin();
		assertEquals(activity.getString(R.string.install_notify), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Stores each callback as text in a synchronized list, so the test thread can read it while
	 * callbacks add to it.
	 */
	static final class Events implements GalroTroRecordListener {
		final List<String> list = Collections.synchronizedList(new ArrayList<String>());

		public void onStartRecording() {
			list.add("start");
		}

		public void onSuccessRecording(String videoPath) {
			list.add("success " + videoPath);
		}

		public void onStopRecording(int duration) {
			list.add("stop " + duration);
		}

		public void onFailedRecording() {
			list.add("failed");
		}

		public void onRecordTimeUpdate(long time) {
			list.add("time " + time);
		}
	}
}
