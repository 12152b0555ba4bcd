/*
 * Holds the single small bubble, expanded window and record window as static fields, adding each
 * to the window manager only when its field is empty and clearing the field on removal. The
 * bubble's position and game id are saved by createFloatWindow and read back by createParams, so
 * the expanded window opens where the bubble was last placed.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.galvito.recordsdk.FloatWindowBigView;
import com.galvito.recordsdk.FloatWindowRecordView;
import com.galvito.recordsdk.FloatWindowSmallView;

/**
 * 管理悬浮气泡、展开窗口和录制窗口，每种窗口只保留一个
 *
 */
public final class WindowHelper {

	/** 录制窗口共用的参数 */
	public static WindowManager.LayoutParams recordWindowParams;

	private static FloatWindowSmallView smallWindow;
	private static FloatWindowBigView bigWindow;
	private static FloatWindowRecordView recordWindow;
	private static float windowX;
	private static float windowY;
	private static int gameId;

	private WindowHelper() {
	}

	/** 创建悬浮气泡 */
	public static void createFloatWindow(Context context, float x, float y, int id) {
		// Position and id are saved even when a bubble already exists, so a later expanded window
		// uses the new place.
		windowX = x;
		windowY = y;
		gameId = id;
		if (smallWindow == null) {
			smallWindow = new FloatWindowSmallView(context);
			getWindowManager(context).addView(smallWindow, createParams(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL));
		}
	}

	public static void removeFloatWindow(Context context) {
		removeWindow(context, smallWindow);
		smallWindow = null;
	}

	/** 在气泡的位置创建展开窗口 */
	public static void createExpandedWindow(Context context) {
		if (bigWindow == null) {
			bigWindow = new FloatWindowBigView(context);
			getWindowManager(context).addView(bigWindow, createParams(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH));
		}
	}

	public static void removeExpandedWindow(Context context) {
		removeWindow(context, bigWindow);
		bigWindow = null;
	}

	/** 创建录制窗口，创建时即开始录制 */
	public static void createRecordWindow(Context context, float x, float y) {
		// recordWindowParams is not built here and must be assigned before this call.
		if (recordWindow == null) {
			recordWindow = new FloatWindowRecordView(context, x, y, null);
			getWindowManager(context).addView(recordWindow, recordWindowParams);
		}
	}

	public static void removeRecordWindow(Context context) {
		// removeWindow ignores null, so each remove is harmless when its window is absent.
		removeWindow(context, recordWindow);
		recordWindow = null;
	}

	public static FloatWindowRecordView getRecordWindow() {
		return recordWindow;
	}

	public static float getWindowX() {
		return windowX;
	}

	public static float getWindowY() {
		return windowY;
	}

	public static int getGameId() {
		return gameId;
	}

	private static WindowManager getWindowManager(Context context) {
		return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}

	private static void removeWindow(Context context, View window) {
		if (window != null) {
			getWindowManager(context).removeView(window);
		}
	}

	private static WindowManager.LayoutParams createParams(int flags) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Android 8.0 and later only accept TYPE_APPLICATION_OVERLAY for app overlays; older
		// versions use TYPE_PHONE.
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input keeps going to the app underneath.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | flags;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// Positions come from the saved bubble coordinates, truncated to whole pixels: 120.7
		// becomes 120.
		params.x = (int) windowX;
		params.y = (int) windowY;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		return params;
	}

}
