/*
 * Drives the example game end to end under Robolectric. It first prepares storage stats, Wi-Fi and
 * a local vendor HTTP server, then launches ExampleGameActivity. It then walks the SDK through the
 * whitelist check, the plugin update dialog, a recording made with the game's button, and a
 * recording made through the float windows. Between steps it lets time pass with Host.idle and
 * Host.waitFor, and it plays the parts the system would play, such as the media scan callback and
 * binding FloatViewService from the intent the SDK queued. At the end it prints every report the
 * server received and stops the server.
 */
import static host.Host.tap;
import static host.Host.window;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;

import cn.galrotro.core.GalroTroHelper;
import cn.galrotro.core.GalroTroSupportListener;

import com.galvito.recordsdk.FloatViewService;
import com.galvito.recordsdk.FloatWindowBigView;
import com.galvito.recordsdk.FloatWindowRecordView;
import com.galvito.recordsdk.FloatWindowSmallView;
import com.galvito.video.R;

import host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.MediaScanListener;
import unnamed.SdkUtils;
import vendor.VendorServer;

/**
 * Runs the example game on Robolectric as the host: mounted storage, Wi-Fi, the vendor stand-in
 * server, and the device's media scanner and bound service played by this run. Prints what the SDK did.
 * Start it with: mvn -B test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	@Test
	public void play() throws Exception {
		Host.reset();
		Host.network(ConnectivityManager.TYPE_WIFI);
		// Gives Robolectric's StatFs shadow 100000 total, free and available blocks for the
		// external storage directory, so any free-space check the SDK makes there sees room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		File serverDir = Files.createTempDirectory("vendor").toFile();
		File pluginApk = new File(serverDir, "plugin.apk");
		// The served plugin is a few bytes of text; the run only checks later that a file arrives
		// at SdkUtils.getPluginApk.
		Files.write(pluginApk.toPath(), "plugin apk".getBytes("UTF-8"));
		// The server's table pairs the model Robolectric reports with the value 2.
		VendorServer server = Host.startServer(Collections.singletonMap(Build.MODEL, 2), pluginApk, serverDir);
		System.out.println("vendor stand-in on 127.0.0.1:" + server.getPort());

		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is set on the shadow TelephonyManager before the activity exists, so
		// anything the SDK reads during onCreate already sees it.
		shadowOf(phone).setDeviceId("860000000000001");
		// setup() runs create, start, resume and makes the activity visible, so
		// ExampleGameActivity.onCreate initializes the SDK and the float view here.
		ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		Host.idle(10);
		// Shows what initialization stored in GalroTroHelper.galroTroManager; InitTask puts a
		// RecorderImpl there.
		System.out.println("sdk: manager " + GalroTroHelper.galroTroManager.getClass().getSimpleName());

		// The listener form starts the check and reports its outcome through
		// PrintingSupportListener; the no-argument form is then polled until it leaves 0, for at
		// most 5000 ms.
		GalroTroHelper.isSupport(new PrintingSupportListener());
		Host.waitFor(() -> GalroTroHelper.isSupport() != 0, 5000);
		System.out.println("sdk: engine whitelist status " + GalroTroHelper.isSupport());

		// Takes the newest dialog, the update prompt, and presses its positive button; the next
		// wait polls until a file exists at SdkUtils.getPluginApk, which PluginDownloadTask fills
		// by renaming its .tmp copy.
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("sdk: update dialog shown: " + update.isShowing());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> SdkUtils.getPluginApk(game).isFile(), 5000);
		System.out.println("sdk: plugin stored at " + SdkUtils.getPluginApk(game));

		// The game's own button.
		game.onRecordButton();
		// Each nextActivity call pops one queued activity start, so every print shows only what
		// was started since the previous print.
		System.out.println("sdk: opened " + nextActivity(game));
		// The condition is never true, so this wait lasts its full 1200 ms, the recording length
		// that the metadata below reports.
		Host.waitFor(() -> false, 1200);
		// The second press stops recording and returns the path from stopRecordingAndAutoPlay, the
		// file the scan below reports.
		String path = game.onRecordButton();
		// The device's media scanner reports the file.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1200");
		// The duration is registered before the scan callback fires with a null Uri, so whatever
		// the SDK reads from the file sees 1200 ms.
		new MediaScanListener().onScanCompleted(path, null);
		Host.idle(150);
		System.out.println("sdk: opened " + nextActivity(game));

		// The system binds the float service that the SDK asked for.
		Intent bind = shadowOf(game.getApplication()).getNextStartedService();
		// The service is built with the intent taken from the shadow, so onBind sees its game_id
		// and isShow extras; isShow true makes FloatViewService create the bubble.
		FloatViewService service = Robolectric.buildService(FloatViewService.class, bind).create().get();
		service.onBind(bind);
		System.out.println("sdk: bubble shown: " + (window(game, FloatWindowSmallView.class) != null));
		// The bubble reacts to ACTION_UP by replacing itself with the expanded FloatWindowBigView,
		// which the next line looks up.
		tap(window(game, FloatWindowSmallView.class));
		// The record icon removes the expanded window and opens FloatWindowRecordView at the
		// position WindowHelper holds.
		window(game, FloatWindowBigView.class).findViewById(R.id.iv_float_record).performClick();
		View record = window(game, FloatWindowRecordView.class);
		System.out.println("sdk: record window shown, opened " + nextActivity(game));
		// A full 5100 ms passes before the record window is tapped again, matching the duration
		// registered for its file.
		Host.waitFor(() -> false, 5100);
		tap(record);
		String floatPath = FloatWindowRecordView.getVideoPath((FloatWindowRecordView) record);
		ShadowMediaMetadataRetriever.addMetadata(floatPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "5100");
		Host.idle(150);
		System.out.println("sdk: bubble back: " + (window(game, FloatWindowSmallView.class) != null) + ", opened " + nextActivity(game));

		// Waits up to 5000 ms until the server holds at least four reports, then prints each one.
		Host.waitFor(() -> server.getReports().size() >= 4, 5000);
		for (String report : server.getReports()) {
			System.out.println("vendor stand-in received " + report);
		}
		server.stop();
	}

	/**
	 * Pops the next activity intent the shadow Application recorded, so each start is reported
	 * once; with none queued it returns "nothing", otherwise the short class name and the extras.
	 */
	private static String nextActivity(Context context) {
		Intent intent = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedActivity();
		return intent == null ? "nothing" : intent.getComponent().getShortClassName() + " " + intent.getExtras();
	}

	/**
	 * Prints each outcome the SDK reports for the check started by isSupport with a listener.
	 */
	static final class PrintingSupportListener implements GalroTroSupportListener {
		public void onCheckFaild(String message) {
			System.out.println("game: whitelist check failed: " + message);
		}

		public void onUnKnownDevice() {
			System.out.println("game: device unknown to the whitelist");
		}

		public void onNonSupportDevice() {
			System.out.println("game: device not supported");
		}

		public void onSupportDevice() {
			System.out.println("game: device supported");
		}
	}
}
