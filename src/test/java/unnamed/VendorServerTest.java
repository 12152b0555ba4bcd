package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.galrotro.core.GalroTroHelper;

import com.galvito.recordsdk.FloatWindowRecordView;

import host.Host;
import host.SupportAnswers;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class VendorServerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;
	private VendorServer server;

	@Before
	public void setUp() {
		Host.reset();
		Host.network(ConnectivityManager.TYPE_WIFI);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		GalroTroHelper.initialize(activity, 10001);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private void startServer(Integer status) throws Exception {
		Map<String, Integer> table = new HashMap<String, Integer>();
		table.put("another model", 2);
		if (status != null) {
			// With null the device's model is left out of the table, so the server answers status
			// 0; the other model's entry is there either way.
			table.put(Build.MODEL, status);
		}
		server = Host.startServer(table, null, folder.newFolder());
	}

	private String check() throws Exception {
		SupportAnswers answers = new SupportAnswers();
		GalroTroHelper.isSupport(answers);
		// The check answers asynchronously; only the first callback is returned.
		assertTrue(Host.waitFor(() -> !answers.list.isEmpty(), 5000));
		return answers.list.get(0);
	}

	@Test
	public void whitelistAnswersEachStatus() throws Exception {
		startServer(2);
		assertEquals("support", check());
		// After a check, the no-argument isSupport gives the same status as a number: 2, 1, then
		// 0.
		assertEquals(2, GalroTroHelper.isSupport());
		server.stop();
		startServer(1);
		assertEquals("nonSupport", check());
		assertEquals(1, GalroTroHelper.isSupport());
		server.stop();
		startServer(null);
		assertEquals("unknown", check());
		assertEquals(0, GalroTroHelper.isSupport());
	}

	@Test
	public void whitelistFailsWithoutAnswer() throws Exception {
		// With no active network the check fails.
		Host.network(-1);
		assertTrue(check().startsWith("failed"));

		Host.network(ConnectivityManager.TYPE_WIFI);
		startServer(2);
		// The proxy still points at the stopped server's port, so the request gets no answer.
		server.stop();
		assertTrue(check().startsWith("failed"));

		// This server encrypts its answers with a key derived from another package name, so the
		// SDK cannot read them; only the port is changed because the proxy host is already set.
		server = new VendorServer(0, "com.other.game", Collections.singletonMap(Build.MODEL, 2), null, folder.getRoot());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		assertTrue(check().startsWith("failed"));
	}

	@Test
	public void unityObjectIsToldOfSupport() throws Exception {
		startServer(2);
		GalroTroHelper.isSupportForUnity("GameObject", 10);
		Host.idle(20);
		assertTrue(Host.waitFor(() -> ShadowLog.getLogsForTag("Unity").size() > 0, 5000));
		assertEquals("GameObject.onSupportDevice()", ShadowLog.getLogsForTag("Unity").get(0).msg);
	}

	@Test
	public void playedRecordingIsReported() throws Exception {
		startServer(2);
		File video = folder.newFile("video.mp4");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		GalroTroHelper.palyGalroTroVideo(video.getPath());
		Host.idle(50);
		assertTrue(Host.waitFor(() -> server.getReports().size() > 0, 5000));
		// The report carries the game id from setUp, the app's package name and the 3000 ms
		// duration registered above.
		assertEquals("/stats/record/?game_id=10001&package=com.galvito.video&duration=3000", server.getReports().get(0));
	}

	@Test
	public void floatRecordingIsUploadedOnWifiOnly() throws Exception {
		startServer(2);
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("860000000000001");
		Host.network(ConnectivityManager.TYPE_MOBILE);
		recordInFloatWindow();
		// A fixed real-time pause; an empty list after it shows that no upload was sent on the
		// mobile network.
		Thread.sleep(300);
		assertTrue(server.getReports().isEmpty());

		Host.network(ConnectivityManager.TYPE_WIFI);
		String path = recordInFloatWindow();
		assertTrue(Host.waitFor(() -> server.getReports().size() > 0, 5000));
		String upload = server.getReports().get(0);
		assertTrue(upload, upload.startsWith("/video/upload/?game_id=") && upload.contains("&device_id=860000000000001&duration=4000 file="));
		// The stored upload has exactly the recorded file's length.
		assertTrue(upload.endsWith("bytes=" + new File(path).length()));
	}

	private String recordInFloatWindow() {
		WindowHelper.createRecordWindow(activity, 0, 0);
		FloatWindowRecordView view = WindowHelper.getRecordWindow();
		view.stopRecord();
		WindowHelper.removeRecordWindow(activity);
		String path = FloatWindowRecordView.getVideoPath(view);
		// Registered before the looper is idled, and the upload report then carries duration=4000.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		Host.idle(150);
		return path;
	}
}
