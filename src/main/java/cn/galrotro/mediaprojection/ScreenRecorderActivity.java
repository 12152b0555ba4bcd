/*
 * Captures the screen into an MP4 through MediaProjection. onCreate asks the user for capture
 * permission and registers a FinishReceiver for the local finish action. Once the result returns,
 * onActivityResult starts a ScreenRecorder on a timestamped file under the app's galrotro.tv
 * folder, then sends its task to the back. It then broadcasts the file path locally. onDestroy
 * quits the recorder and unregisters the receiver, so recording lasts as long as this activity.
 */
package cn.galrotro.mediaprojection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.FinishReceiver;
import unnamed.ScreenRecorder;

public class ScreenRecorderActivity extends Activity {

	private MediaProjectionManager projectionManager;
	private ScreenRecorder recorder;

	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver finishReceiver;

	/** 文件名：yyyyMMdd_HH：mm：ss */
	private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HH：mm：ss", Locale.getDefault());

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		// Request code 1 is never checked in onActivityResult, which treats any result as the
		// capture answer.
		startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);
		
		IntentFilter finishFilter = new IntentFilter();
		finishFilter.addAction("cn.galrotro.float.finish.action");
		// The receiver is given this activity and listens only on the local broadcast bus of this
		// process.
		finishReceiver = new FinishReceiver(this);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(finishReceiver,finishFilter);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, data);
		// A declined or cancelled permission yields null, so the activity finishes without
		// recording.
		if (mediaProjection == null) {
			Log.e("@@", "media projection is null");
			finish();
			return;
		}

		Log.d("@@", getPackageName());
		File dirVideo = Environment.getExternalStorageDirectory();
		String path = dirVideo.getPath() + "/galrotro.tv/" + getPackageName() +  "/";
		// The directory is only named here, not created; the path matches
		// GalroTroHelper.getDirectory.
		File rootDirectory = new File(path);
		
		/* Start Mediaprojection */
		String fileName = fileNameFormat.format(new Date(System.currentTimeMillis()))+ ".mp4";
		File mp4VideoFile = new File(rootDirectory,fileName);
		// Recorder settings are fixed constants, the same for every device.
		recorder = new ScreenRecorder(720, 1280, 6000000, 1, mediaProjection,
				mp4VideoFile.getAbsolutePath());
		recorder.start();
		// The task goes to the back instead of finishing, so the recorder keeps running while the
		// game returns to the front.
		moveTaskToBack(true);
		
	    Intent intent = new Intent("cn.galrotro.float.record.action");
	    // Listeners on "cn.galrotro.float.record.action" receive the absolute path of the file
	    // being written.
	    intent.putExtra("file_path", mp4VideoFile.getAbsolutePath());
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (recorder != null) {
			// Quitting here ties the end of recording to the destruction of this activity.
			recorder.quit();
			recorder = null;
		}
		
		if (finishReceiver != null) {
			// Matches the registration made in onCreate.
			broadcastManager.unregisterReceiver(finishReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("@@", "media projection is onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("@@", "media projection is onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("@@", "media projection is onStop");
	}
}
