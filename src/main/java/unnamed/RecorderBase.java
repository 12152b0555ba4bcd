package unnamed;

import android.content.Context;

import cn.galrotro.core.GalroTroRecordListener;
import cn.galrotro.core.GalroTroSupportListener;

/**
 * Class for controlling the recording service.
 *
 */
public abstract class RecorderBase {
	static RecorderBase instance;

	/**
	 * Start recording the screen
	 */
	public abstract void startRecording();

	public abstract void setMaxDuration(long value);

	/**
	 * Check whether the current device is a supported model.
	 *
	 * @param context
	 *            The Context. Usually your activity.
	 * @param gameId
	 *            The current game's ID.
	 * @param unityObject
	 *            The unity object or null
	 */
	public abstract void checkUnitySupport(Context context, int gameId, String unityObject);

	/**
	 * Set the record listener
	 *
	 * @param listener
	 *            The listener, may be null
	 * @see cn.galrotro.core.GalroTroRecordListener
	 */
	public abstract void setRecordListener(GalroTroRecordListener listener);

	/**
	 * Check whether the current device is a supported model.
	 *
	 * @param listener
	 *            Should never be "null"
	 * @param context
	 *            The Context. Usually your activity.
	 * @param gameId
	 *            The current game's ID.
	 */
	public abstract void checkSupport(GalroTroSupportListener listener, Context context, int gameId);

	public abstract void setPaths(String rootDir, String pluginDir);

	/**
	 * Stop recording and return the recorded video's path. Null if recording failed, empty if not recording.
	 */
	public abstract String stopRecording();

	/**
	 * Check if currently recording.
	 */
	public abstract boolean isRecording();
}
