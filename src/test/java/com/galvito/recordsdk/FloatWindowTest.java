/*
 * Robolectric tests for the floating window flow. A GalroTroFloatView is initialised for game
 * 10001. The test plays the system's part by binding FloatViewService with the intent the SDK
 * started. It then drives the bubble, expanded and record windows through taps, touches,
 * broadcasts, sensor events and preference changes. The checks cover toasts, dialogs, started
 * activities, shown windows, reports sent to a local test server and the downloaded plugin.
 */
package com.galvito.recordsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.Host.tap;
import static host.Host.touch;
import static host.Host.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.galrotro.core.GalroTroHelper;

import com.galvito.video.R;
import com.ymtx.recordsdk.YmtxRecordSDK;

import host.Host;
import host.SupportAnswers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import unnamed.SdkUtils;
import unnamed.WindowHelper;
import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;
	private FloatViewService service;
	private VendorServer server;
	private GalroTroFloatView floatView;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Marks this model and release with whitelist status 2, the value the server tests use for
		// a supported device.
		YmtxRecordSDK.setWhiteListStatus(2, Build.MODEL, Build.VERSION.RELEASE);
		File plugin = SdkUtils.getPluginApk(activity);
		plugin.getParentFile().mkdirs();
		// The plugin file exists by default so no update dialog shows; the download test deletes
		// it.
		plugin.createNewFile();
		// Registers block counts for external storage, so reads of its free space find room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		// The windows are static in WindowHelper, so without this they would carry over into the
		// next test.
		WindowHelper.removeFloatWindow(activity);
		WindowHelper.removeExpandedWindow(activity);
		WindowHelper.removeRecordWindow(activity);
		if (server != null) {
			server.stop();
		}
	}

	private GalroTroFloatView initRecordView(boolean showFloat) {
		floatView = new GalroTroFloatView(activity);
		floatView.initRecordView(10001, false, showFloat);
		Host.idle(10);
		return floatView;
	}

	/** The system's part: creates the bound service and binds it with the intent the SDK gave. */
	private void bindService() {
		Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
		service = Robolectric.buildService(FloatViewService.class, intent).create().get();
		service.onBind(intent);
	}

	/** Bubble tap, then record. */
	private FloatWindowRecordView openRecordWindow() {
		tap(window(activity, FloatWindowSmallView.class));
		window(activity, FloatWindowBigView.class).findViewById(R.id.iv_float_record).performClick();
		return (FloatWindowRecordView) window(activity, FloatWindowRecordView.class);
	}

	@Test
	public void unmountedStorageShowsCheckSd() {
		// Removed storage leads to the check_sd toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		initRecordView(true);
		assertEquals(activity.getString(R.string.check_sd), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceThatTheWhitelistRefusesShowsSupportNotify() throws Exception {
		Host.network(ConnectivityManager.TYPE_WIFI);
		// The server answers 1 for this model, which the support check reports as nonSupport.
		server = Host.startServer(Collections.singletonMap(Build.MODEL, 1), null, folder.getRoot());
		GalroTroHelper.initialize(activity, 10001);
		SupportAnswers answers = new SupportAnswers();
		GalroTroHelper.isSupport(answers);
		assertTrue(Host.waitFor(() -> answers.list.contains("nonSupport"), 5000));

		initRecordView(true);
		// An unsupported device gets support_notify, and no service is started.
		assertEquals(activity.getString(R.string.support_notify), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
	}

	@Test
	public void supportedDeviceShowsTheBubbleAndReports() throws Exception {
		Host.network(ConnectivityManager.TYPE_WIFI);
		// Answer 2 marks the model as supported.
		server = Host.startServer(Collections.singletonMap(Build.MODEL, 2), null, folder.getRoot());
		initRecordView(true);
		bindService();
		assertNotNull(window(activity, FloatWindowSmallView.class));
		assertEquals(activity, GalroTroHelper.mContext);
		// Two reports must reach the server: the start stats with game, package and model, and the
		// crash report with a device id.
		assertTrue(Host.waitFor(() -> server.getReports().size() == 2, 5000));
		String reports = server.getReports().toString();
		assertTrue(reports, reports.contains("/stats/start/?game_id=10001&package=com.galvito.video&model="));
		assertTrue(reports, reports.contains("/stats/crash/?game_id=10001&device_id="));
	}

	@Test
	public void firstRunOnMiuiShowsTheDialogOnce() {
		// Overriding the ROM version property makes getRomVersion return V6, and init then shows
		// the first-run dialog.
		ShadowSystemProperties.override("ro.miui.ui.version.name", "V6");
		initRecordView(false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof unnamed.FirstRunDialog);
		// The settings button opens the permission editor action and closes the dialog.
		dialog.findViewById(R.id.btn_settings).performClick();
		assertEquals("miui.intent.action.APP_PERM_EDITOR", shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());

		// A second init shows no further dialog, so only one was ever shown.
		initRecordView(false);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void missingPluginIsDownloadedOnConfirm() throws Exception {
		File apk = folder.newFile("plugin.apk");
		Files.write(apk.toPath(), "plugin".getBytes("UTF-8"));
		server = Host.startServer(Collections.<String, Integer>emptyMap(), apk, folder.getRoot());
		File plugin = SdkUtils.getPluginApk(activity);
		// Deleting the plugin makes init show the update dialog; confirming it shows
		// update_loading and downloads the server's apk into the private plugin path.
		assertTrue(plugin.delete());
		initRecordView(false);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(10);
		assertEquals(activity.getString(R.string.update_loading), ShadowToast.getTextOfLatestToast());
		assertTrue(Host.waitFor(() -> plugin.isFile(), 5000));
		assertEquals("plugin", new String(Files.readAllBytes(plugin.toPath()), "UTF-8"));
	}

	@Test
	public void recordFromTheBubbleThenStopAfterFiveSeconds() throws Exception {
		initRecordView(true);
		bindService();
		FloatWindowRecordView record = openRecordWindow();
		// Opening the record window removes the bubble, starts recording and opens the capture
		// activity.
		assertNull(window(activity, FloatWindowSmallView.class));
		assertTrue(FloatWindowRecordView.isRecording(record));
		Intent capture = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("cn.galrotro.mediaprojection.ScreenRecorderActivity", capture.getComponent().getClassName());

		TextView time = FloatWindowRecordView.getTimeView(record);
		// After one second the time reads 00:01.
		assertTrue(Host.waitFor(() -> "00:01".equals(time.getText().toString()), 3000));

		// A tap at about one second is refused as too short: a toast shows and recording
		// continues.
		tap(record);
		assertEquals(activity.getString(R.string.action_record_short), ShadowToast.getTextOfLatestToast());
		assertTrue(FloatWindowRecordView.isRecording(record));

		// About 5.5 seconds in, a tap stops recording, the file exists, and the bubble replaces
		// the record window.
		Thread.sleep(4500);
		tap(record);
		String path = FloatWindowRecordView.getVideoPath(record);
		assertTrue(new File(path).isFile());
		assertNull(window(activity, FloatWindowRecordView.class));
		assertNotNull(window(activity, FloatWindowSmallView.class));
		// A 5000 ms duration makes the stop open the player with the path.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
		Host.idle(150);
		Intent player = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(path, player.getStringExtra("path"));
	}

	@Test
	public void expandedWindowGoesBackToTheBubble() {
		initRecordView(true);
		bindService();
		tap(window(activity, FloatWindowSmallView.class));
		// A touch outside the expanded window closes it.
		touch(window(activity, FloatWindowBigView.class), MotionEvent.ACTION_OUTSIDE, 400, 400);
		assertNull(window(activity, FloatWindowBigView.class));

		tap(window(activity, FloatWindowSmallView.class));
		// This button opens the main app activity and returns to the bubble.
		window(activity, FloatWindowBigView.class).findViewById(R.id.iv_float_tuoluo).performClick();
		assertEquals("com.galvito.video.YxtlMainActivity",
				shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertNull(window(activity, FloatWindowBigView.class));
		assertNotNull(window(activity, FloatWindowSmallView.class));
	}

	@Test
	public void dragSnapsToTheNearerEdge() {
		initRecordView(true);
		bindService();
		FloatWindowRecordView record = openRecordWindow();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// Dragging to width - 100 snaps the window to the right edge at x = width - 10, for
		// example 470 on a 480-pixel screen; dragging to x 100 snaps it to the left edge at -10.
		touch(record, MotionEvent.ACTION_DOWN, 10, 10);
		touch(record, MotionEvent.ACTION_MOVE, width - 100, 200);
		touch(record, MotionEvent.ACTION_UP, width - 100, 200);
		assertEquals(width - 10, WindowHelper.recordWindowParams.x);
		touch(record, MotionEvent.ACTION_DOWN, 10, 10);
		touch(record, MotionEvent.ACTION_MOVE, 100, 200);
		touch(record, MotionEvent.ACTION_UP, 100, 200);
		assertEquals(-10, WindowHelper.recordWindowParams.x);
		// Dragging does not stop the recording.
		assertTrue(FloatWindowRecordView.isRecording(record));
	}

	@Test
	public void ringingCallStopsTheRecordingAndATapRecordsAgain() {
		initRecordView(true);
		bindService();
		FloatWindowRecordView record = openRecordWindow();
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call state plus the phone-state broadcast stops the recording.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		activity.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		Host.idle(10);
		assertFalse(FloatWindowRecordView.isRecording(record));

		// A tap then records again in the same window.
		tap(record);
		assertTrue(FloatWindowRecordView.isRecording(record));
		assertEquals(record, window(activity, FloatWindowRecordView.class));
	}

	@Test
	public void shakeStopsTheRecording() throws Exception {
		// The shake preference and an accelerometer are set up before init, so the view has a
		// sensor to listen to.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("sensor_shake", true).commit();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		initRecordView(true);
		bindService();
		FloatWindowRecordView record = openRecordWindow();
		// Waits more than five seconds, longer than the recording the bubble test sees refused as
		// too short.
		Thread.sleep(5100);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 25f, 5f, 9.8f }).build());
		assertFalse(FloatWindowRecordView.isRecording(record));
		assertNotNull(window(activity, FloatWindowSmallView.class));
	}

	@Test
	public void switchingOffRemovesTheBubble() {
		// With switch_state on, init with false still shows the bubble.
		SdkUtils.putBoolean(activity, "switch_state", true);
		initRecordView(false);
		bindService();
		assertNotNull(window(activity, FloatWindowSmallView.class));
		// Turning switch_state off unbinds the service, and the system's onUnbind call then
		// removes the bubble.
		SdkUtils.putBoolean(activity, "switch_state", false);
		Host.idle(10);
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
		service.onUnbind(new Intent());
		assertNull(window(activity, FloatWindowSmallView.class));
	}
}
