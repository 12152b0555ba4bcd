package com.ymtx.dynamicload.internal;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Stand-in for the plugin framework that runs an activity out of a plugin apk, a host program
 * that is not rebuilt here. It remembers the apk that was loaded and answers whether an
 * activity could be started from it.
 */
public class DLPluginManager {

	/** Returned by startPluginActivity when no apk is loaded from an existing file. */
	public static final int START_RESULT_NO_PKG = 1;

	private static DLPluginManager instance;
	private String apkPath;

	private DLPluginManager() {
	}

	public static synchronized DLPluginManager getInstance(Context context) {
		if (instance == null) {
			instance = new DLPluginManager();
		}
		return instance;
	}

	public void loadApk(String path) {
		apkPath = new File(path).isFile() ? path : null;
	}

	public int startPluginActivity(Context context, DLIntent intent) {
		if (apkPath == null || !new File(apkPath).isFile()) {
			return START_RESULT_NO_PKG;
		}
		Log.d("DLPluginManager", "start " + intent.getPluginPackage() + "/" + intent.getPluginClass() + " from " + apkPath);
		return 0;
	}
}
