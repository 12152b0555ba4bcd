/*
 * Reacts to preference changes for the floating window: a change to switch_state reruns the
 * record-view refresh on the calling thread, and a change to sensor_shake passes the new flag to
 * the float view, reading false if the key is gone; other keys are ignored.
 */
package unnamed;

import android.content.SharedPreferences;

import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 监听悬浮窗开关和摇一摇设置
 *
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	private final GalroTroFloatView view;

	public PreferenceChangeListener(GalroTroFloatView view) {
		this.view = view;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if ("switch_state".equals(key)) {
			new RecordViewRefreshTask(view).run();
		} else if ("sensor_shake".equals(key)) {
			GalroTroFloatView.setSensorShake(view, prefs.getBoolean("sensor_shake", false));
		}
	}

}
