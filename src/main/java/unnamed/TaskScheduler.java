/*
 * Runs a task on the main thread after delay milliseconds, using a new Handler on the main looper
 * for each call.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程延迟执行任务
 *
 */
public final class TaskScheduler {

	private TaskScheduler() {
	}

	public static void schedule(Runnable task, long delay) {
		new Handler(Looper.getMainLooper()).postDelayed(task, delay);
	}

}
