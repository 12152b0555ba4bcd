package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.galrotro.core.GalroTroHelper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import vendor.VendorServer;

/** Sets the host's state that a device would have, for tests and the example run. */
public final class Host {

	private Host() {
	}

	/** Mounted storage, and an SDK that no earlier test has initialized. */
	public static void reset() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GalroTroHelper.galroTroManager = null;
		GalroTroHelper.mContext = null;
		GalroTroHelper.gameId = 0;
	}

	/** A connected network of the given type (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE), or none for -1. */
	public static void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Starts the vendor stand-in and points the JVM's HTTP proxy at it. */
	public static VendorServer startServer(Map<String, Integer> table, File pluginApk, File uploadDir) throws IOException {
		VendorServer server = new VendorServer(0, RuntimeEnvironment.getApplication().getPackageName(), table,
				pluginApk, uploadDir);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, for at most timeoutMillis of real time. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.nanoTime() + timeoutMillis * 1000000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}
}
