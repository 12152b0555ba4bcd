/*
 * Counts a shake when the accelerometer's total magnitude passes 1.8 g, about 17.65 m/s², and more
 * than a second has passed since the last shake, then tells the float view.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 摇一摇检测：加速度明显超过重力时算一次，1秒内只算一次
 *
 */
public final class ShakeListener implements SensorEventListener {

	private static final float SHAKE_THRESHOLD = SensorManager.GRAVITY_EARTH * 1.8f;
	private static final long SHAKE_INTERVAL = 1000;

	private final GalroTroFloatView view;
	private long lastShakeTime = 0;

	public ShakeListener(GalroTroFloatView view) {
		this.view = view;
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		long now = System.currentTimeMillis();
		// For values {25, 5, 9.8} the magnitude is about 27.3, enough for a shake; lastShakeTime
		// starts at 0, so the first strong reading always counts.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
			lastShakeTime = now;
			GalroTroFloatView.onShake(view);
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
