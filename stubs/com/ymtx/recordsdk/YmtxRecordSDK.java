package com.ymtx.recordsdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the native recording engine, a device-level recorder that is not rebuilt here.
 * It keeps what the SDK sets and writes one output file per recording into the root path.
 */
public final class YmtxRecordSDK {

	private static String rootPath;
	private static String pluginPath;
	private static int supportColor;
	private static int fps;
	private static long rate;
	private static boolean recording;
	private static final Map<String, Integer> whiteList = new HashMap<String, Integer>();
	private static final Map<String, Object> properties = new HashMap<String, Object>();

	private YmtxRecordSDK() {
	}

	public static void setGalroTroPath(String root, String plugin) {
		rootPath = root;
		pluginPath = plugin;
	}

	public static void setSupportColor(int color) {
		supportColor = color;
	}

	public static void setWhiteListStatus(int status, String model, String release) {
		whiteList.put(model + "/" + release, status);
	}

	public static int isSupport(String pluginPath, String model, String release) {
		Integer status = whiteList.get(model + "/" + release);
		return status == null ? 0 : status;
	}

	public static void setVideoProperty(int frameRate, long bitRate) {
		fps = frameRate;
		rate = bitRate;
	}

	public static void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public static void startRecording() {
		recording = true;
	}

	/** The recorded file's path, or null when nothing was recorded or no root path is set. */
	public static String stopRecording() {
		boolean wasRecording = recording;
		recording = false;
		if (!wasRecording || rootPath == null) {
			return null;
		}
		File dir = new File(rootPath);
		dir.mkdirs();
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".mp4";
		File file = new File(dir, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(("fps=" + fps + " rate=" + rate + " color=" + supportColor).getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			return null;
		}
		return file.getAbsolutePath();
	}
}
