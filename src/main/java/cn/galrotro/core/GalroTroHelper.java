/*
 * Static facade over one shared RecorderBase held in galroTroManager, which every recording call
 * reads but nothing here assigns. initialize must come first: it stores the game id and context,
 * and posts InitTask to the UI thread while no manager exists. Start, stop and status calls go to
 * the manager and only log or return defaults while it is null. A non-empty stop path goes to the
 * media scanner, optionally with MediaScanListener. startGalroTroPlugin opens an external video
 * activity and falls back to loading the plugin APK through DLPluginManager.
 */
package cn.galrotro.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;
import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.File;

import unnamed.InitTask;
import unnamed.MediaScanListener;
import unnamed.OpenVideoTask;
import unnamed.RecorderBase;
import unnamed.SdkUtils;
import unnamed.TaskScheduler;
import unnamed.UnitySupportRequestTask;

public class GalroTroHelper {
	private static final String TAG = "GalroTro";
	/** Entry Point */
	public static RecorderBase galroTroManager;
	public static Context mContext;
	/**
	 * Zero means unset; startGalroTroPlugin then reads "game_id" through SdkUtils with 10001 as
	 * the default.
	 */
	public static int gameId;

	/**
	 * Title : Static Tools
	 */
	public static String getDirectory(Context context) {
		// Builds external storage + "/galrotro.tv/" + package + "/", the same folder
		// ScreenRecorderActivity records into; package com.example.game gives
		// ".../galrotro.tv/com.example.game/".
		Log.d(TAG, context.getPackageName());
		File dirVideo = Environment.getExternalStorageDirectory();
		String path = dirVideo.getPath() + "/galrotro.tv/" + context.getPackageName() + "/";
		return path;
	}

	public static String getPluginDirectory(Context context) {
		File dirVideo = Environment.getExternalStorageDirectory();
		String path = dirVideo.getPath() + "/galrotro.plugin//";

		return path;
	}

	/**
	 * Title : PUBLIC INTERFACE
	 */
	public static void initialize(final Activity activity, int game_id) {
		// Set before the null check, so a repeat call still updates the id and context but does
		// not queue InitTask again while a manager exists.
		gameId = game_id;

		setContext(activity);

		if (galroTroManager == null) {
			activity.runOnUiThread(new InitTask(activity));
		}
	}

	private static void setContext(Context context) {
		// A null context throws here, after gameId has already been overwritten.
		if (context == null)
			throw new RuntimeException("GalroTro : Context must not be null.");

		mContext = context;
	}

	public static void startRecording() {
		if (galroTroManager != null) {
			Log.d(TAG, "GalroTro : startRecording !!!");

			galroTroManager.startRecording();
		} else
			Log.d(TAG, "GalroTro : startRecording failed !!!");
	}

	public static String stopRecording() {
		String videoPath = null;
		if (galroTroManager != null) {
			// Three outcomes reach the caller: the "stop_limit" sentinel is returned unscanned, a
			// null or empty path is returned unscanned, and any other path is scanned; with no
			// manager the result is null.
			videoPath = galroTroManager.stopRecording();
			Log.d(TAG, "GalroTro : stopRecording !!! " + videoPath);

			if ("stop_limit".equals(videoPath)) {
				videoPath = "stop_limit";
			} else if (!TextUtils.isEmpty(videoPath)) {
				/* Notify MediaScanner */
				File file = new File(videoPath);
				scanMediaFile(file, false);
			}
		} else
			Log.d(TAG, "GalroTro : stopRecording failed !!!");

		return videoPath;
	}

	public static void palyGalroTroVideo(String path) {
		// Delegates with a default timeout of 20, passed unchanged to TaskScheduler.
		palyGalroTroVideo(path, 20);
	}

	/** open a video, accept a local disk path */
	public static void palyGalroTroVideo(String path, long timeout) {
		TaskScheduler.schedule(new OpenVideoTask(path), timeout);
	}

	public static String stopRecordingAndAutoPlay() {
		String videoPath = null;
		if (galroTroManager != null) {
			videoPath = galroTroManager.stopRecording();
			Log.d(TAG, "GalroTro : stopRecording !!! " + videoPath);

			if ("stop_limit".equals(videoPath)) {
				videoPath = "stop_limit";
			} else if (!TextUtils.isEmpty(videoPath)) {
				/* Notify MediaScanner */
				File file = new File(videoPath);
				// Same flow as stopRecording, except true attaches MediaScanListener, which runs
				// when the scan completes.
				scanMediaFile(file, true);
			}
		} else
			Log.d(TAG, "GalroTro : stopRecording failed !!!");

		return videoPath;
	}

	public static boolean isRecording() {
		// Reports false until a manager exists.
		return galroTroManager != null ? galroTroManager.isRecording() : false;
	}

	public static void setProperty(String name, Object value) {
		YmtxRecordSDK.setProperty(name, value);
	}

	public static int isSupport() {
		File dirVideo = Environment.getExternalStorageDirectory();
		String path = dirVideo.getPath() + "/galrotro.plugin/";

		// Probes the "/galrotro.plugin/" folder under external storage together with the device
		// model and OS release; the int code comes straight from YmtxRecordSDK.
		return YmtxRecordSDK.isSupport(path, Build.MODEL, Build.VERSION.RELEASE);
	}

	@SuppressWarnings("deprecation")
	public static void isSupport(GalroTroSupportListener listener) {
		// With no manager, nothing happens and the listener is never called; with a manager but no
		// context, it throws.
		if (galroTroManager != null) {
			if (mContext != null)
				galroTroManager.checkSupport(listener, mContext, gameId);
			else
				throw new RuntimeException("GalroTro : Context must not be null. Please call init.");
		}
	}

	public static void isSupportForUnity(String unityObject, long timeout) {
		TaskScheduler.schedule(new UnitySupportRequestTask(unityObject), timeout);
	}

	public static void setVideoProperty(int key, long value) {
		YmtxRecordSDK.setVideoProperty(key, value);
	}

	public static void uploadVideoFile() {
		uploadVideoFile(null);
	}

	public static void uploadVideoFile(String videoPath) {
		if (GalroTroHelper.galroTroManager != null) {
		}
	}

	public static class Recorder {
		public static void setOnGalrotroRecordListener(GalroTroRecordListener recListener) {
			// Unlike most calls here, a missing manager throws IllegalStateException instead of
			// being ignored.
			if (galroTroManager != null)
				galroTroManager.setRecordListener(recListener);
			else {
				throw new IllegalStateException("GalroTro : Initialization Failed. " + "GalroTroHelper need to initialize.");
			}
		}
	}

	/** 通过调整最大录制时间自动中止录制 */
	public static void setMaxRecDuration(long duration) {
		// Ignored silently before initialization.
		if (galroTroManager != null)
			galroTroManager.setMaxDuration(duration);
	}

	public static void setMinRecDuration(long duration) {
		if (GalroTroHelper.galroTroManager != null) {
		}
	}

	public static void startGalroTroPlugin() {
		if (gameId == 0) {
			// Covers startGalroTroPlugin being reached without initialize having set a game id.
			gameId = SdkUtils.getInt(mContext, "game_id", 10001);
		}
		try {
			Intent i = new Intent();
			// NEW_TASK lets startActivity launch from mContext even when it is not an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// First attempt targets the installed app by explicit component; if startActivity
			// throws, control moves to the plugin fallback below.
			i.setComponent(new ComponentName("com.galvito.video",
					"com.galvito.video.YxtlMainActivity"));
			Bundle bundle = new Bundle();
			// The game name is the host application's label string, so a label without a resource
			// id would throw and also trigger the fallback.
			bundle.putString("game_name", mContext.getString(mContext.getApplicationInfo().labelRes));
			bundle.putInt("game_id", gameId);
			bundle.putString("packagename", mContext.getPackageName());
			i.putExtras(bundle);
			i.setAction(Intent.ACTION_VIEW);
			mContext.startActivity(i);
		} catch (Exception e) {
			Log.d("yxtl", "app not install!!!");
			try {
				// Fallback: load the downloaded plugin APK and start the same activity class
				// inside it with the same extras, plus "extra.dex.path" pointing at the APK.
				DLIntent intent = new DLIntent("com.galvito.video",
						"com.galvito.video.YxtlMainActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("extra.dex.path", SdkUtils.getPluginApk(mContext).getPath());
				 Bundle bundle =new Bundle();
				 bundle.putString("game_name",
				 mContext.getString(mContext.getApplicationInfo().labelRes));
				 bundle.putInt("game_id",gameId);
				 bundle.putString("packagename",mContext.getPackageName());
				 intent.putExtras(bundle);
				DLPluginManager.getInstance(mContext).loadApk(SdkUtils.getPluginApk(mContext).getPath());
				int ret = DLPluginManager.getInstance(mContext).startPluginActivity(mContext, intent);
				// A non-zero result from startPluginActivity shows the install_notify string
				// instead.
				if (ret != 0) {
					Toast.makeText(mContext, SdkUtils.getResId(mContext, "string", "install_notify"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				Toast.makeText(mContext, SdkUtils.getResId(mContext, "string", "install_notify"), Toast.LENGTH_LONG).show();
				// Any failure in the fallback also deletes the plugin APK file if it exists.
				File file = SdkUtils.getPluginApk(mContext);
				if (file.exists()) {
					file.delete();
				}
			}

		}
	}

	/** Tool Method */
	private static void scanMediaFile(File file, boolean startPlugin) {
		// The file is registered as video/mp4; a listener is attached only when startPlugin is
		// true.
		MediaScannerConnection.scanFile(mContext, new String[] { file.getAbsolutePath() },
				new String[] { "video/mp4" }, startPlugin ? new MediaScanListener() : null);
	}

	public static boolean isAndroidEmulator(Context context) {

		try {
			// Any exception from the telephony lookup, such as a missing permission, is swallowed
			// and the Build checks decide.
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();

			if (imei != null && imei.equals("000000000000000"))
				return true;
		} catch (Exception e) {
		}
		// Heuristic Build checks: model exactly "sdk" or "google_sdk", a product containing "sdk"
		// (the optional underscores let "sdk_gphone_x86" match), or any x86 ABI.
		return (Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk"))
				|| Build.PRODUCT.matches(".*_?sdk_?.*") || Build.CPU_ABI.contains("x86");
	}

}
