/*
 * Prepares game screen recording for one activity. It first records the game with a tracker, then
 * requires mounted external storage and a supported device before going further. On that path it
 * stores the game ID and clip setting, points the recording SDK at its directories, applies the
 * shake preference and creates the float view. It then does upkeep kept in default shared
 * preferences: a first-run dialog, a daily update stamp and a three-day crash report. Last, it
 * listens for preference changes and binds the float view service when showFloat or the stored
 * switch state asks for it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.galrotro.core.GalroTroHelper;

import com.ymtx.recordsdk.YmtxRecordSDK;
import com.galvito.recordsdk.FloatViewService;
import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 初始化录制悬浮窗的任务
 *
 */
public final class RecordInitTask implements Runnable {

	private final int gameId;
	private final boolean showDialog;
	private final boolean showFloat;

	private final Activity activity;

	private GalroTroFloatView view;

	public RecordInitTask(GalroTroFloatView view,Activity activity, int gameId,
			boolean showDialog, boolean showFloat) {
		this.view = view;
		this.activity = activity;
		this.gameId = gameId;
		this.showDialog = showDialog;
		this.showFloat = showFloat;
	}

	@Override
	public final void run() {

		GameTracker.getInstance().track(activity, gameId);

		// 检查SD卡是否挂载
		String state = Environment.getExternalStorageState();
		// With no mounted storage, only a toast is shown, through the activity the view already
		// held, because the new activity is assigned only in the mounted branch.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(GalroTroFloatView.getActivity(view), SdkUtils.getResId(GalroTroFloatView.getActivity(view), "string", "check_sd"), Toast.LENGTH_LONG)
					.show();
		} else {
			GalroTroFloatView.setActivity(view, activity);

			// 保存游戏ID
			Activity viewActivity = GalroTroFloatView.getActivity(view);
			SharedPreferences.Editor gameEditor = PreferenceManager.getDefaultSharedPreferences(viewActivity).edit();
			gameEditor.putInt("game_id", gameId);
			gameEditor.commit();

			// The support result is stored on the view and read back just below; an unsupported
			// device gets a toast and none of the later setup.
			GalroTroFloatView.setSupport(view, SdkUtils.checkDeviceSupport(activity, gameId, view.handler));

			if (!GalroTroFloatView.isSupport(view)) {
				Toast.makeText(GalroTroFloatView.getActivity(view), SdkUtils.getResId(GalroTroFloatView.getActivity(view), "string", "support_notify"),
						Toast.LENGTH_LONG).show();
			} else {

				// Stores showDialog under is_clip, the key that OpenVideoTask checks to send
				// videos longer than 10000 to the crop screen.
				SdkUtils.putBoolean(GalroTroFloatView.getActivity(view), "is_clip", showDialog);
				// 设置录制路径
				YmtxRecordSDK.setGalroTroPath(GalroTroHelper.getDirectory(GalroTroFloatView.getActivity(view)),
						GalroTroHelper.getPluginDirectory(GalroTroFloatView.getActivity(view)));

				SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(GalroTroFloatView.getActivity(view));

				GalroTroFloatView.setSensorShake(view, sPrefs.getBoolean("sensor_shake", false));

				view.onCreate(activity);

				Log.d(GalroTroFloatView.getLogTag(), "" + SdkUtils.getRomVersion());

				String romVersion = SdkUtils.getRomVersion();

				// 首次运行且为V5/V6时显示提示对话框
				if (romVersion != null && sPrefs.getBoolean("isFristRun", true)
						&& (romVersion.equals("V6") || romVersion.equals("V5"))) {
					SharedPreferences.Editor editor = sPrefs.edit();
					editor.putBoolean("isFristRun", false);
					editor.commit();
					FirstRunDialog dialog = new FirstRunDialog(activity);
					dialog.setCancelable(false);
					dialog.show();
				}

				// 间隔1天以上时记录更新时间
				if ((sPrefs.getLong("tuoluo_plugin_lastupdate", 0) + 1 * 24 * 60 * 60 * 1000) < System.currentTimeMillis()
						&& SdkUtils.isNetworkAvailable(activity)) {
					long currTime = System.currentTimeMillis();

					SharedPreferences.Editor editor = sPrefs.edit();

					editor.putLong("tuoluo_plugin_lastupdate", currTime);

					// 没有保存游戏ID时写入当前游戏ID
					if (sPrefs.getInt("game_id", 0) == 0) {
						editor.putInt("game_id", gameId);
					}

					editor.commit();
				}

				// 上报崩溃的间隔为3天
				if ((sPrefs.getLong("tuoluo_report_crash", 0) + 3 * 24 * 60 * 60 * 1000) < System.currentTimeMillis()
						&& SdkUtils.isNetworkAvailable(activity)) {
					long currTime = System.currentTimeMillis();
					SharedPreferences.Editor editor = sPrefs.edit();
					editor.putLong("tuoluo_report_crash", currTime);
					// The stamp is committed before the device ID is read and the report built, so
					// the next attempt waits three days even if those lines throw.
					editor.commit();
                    // 要上报的崩溃信息
					TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
					String deviceId = tm.getDeviceId();
					new CrashReporter(gameId, deviceId);
				}

				// 监听偏好设置的变化
				sPrefs.registerOnSharedPreferenceChangeListener(GalroTroFloatView.getPreferenceListener(view));

				boolean switchState = SdkUtils.getBoolean(GalroTroFloatView.getActivity(view), "switch_state", false);

				Log.d("sdk", "initRecordView isSupport:" + GalroTroFloatView.isSupport(view) + " " + switchState);

				// isSupport is already true inside this branch, so binding rests on showFloat or
				// switch_state. A new connection is stored on the view before binding, and
				// BIND_AUTO_CREATE creates the service if it is not running.
				if (GalroTroFloatView.isSupport(view) && (showFloat || switchState)) {
					Log.d("galrotro", "start service!!!!");
					GalroTroFloatView.setServiceConnection(view, view.new FloatServiceConnection());

					Intent floatWindowService = new Intent(activity, FloatViewService.class);

					floatWindowService.putExtra("game_id", gameId);
					floatWindowService.putExtra("isShow", showFloat || switchState);

					activity.bindService(floatWindowService, GalroTroFloatView.getServiceConnection(view), Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

}
