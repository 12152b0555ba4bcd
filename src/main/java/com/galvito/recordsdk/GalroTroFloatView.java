/*
 * The entry point through which a game adds the floating record window. initRecordView stores the
 * game id and hands the setup to RecordInitTask on the UI thread. After that, helper classes read
 * and write the private state (support, sensorShake, the service connection, the activity) through
 * the static accessors below. Messages to handler do the later work: MSG_REFRESH binds or unbinds
 * FloatViewService to match the switch_state preference, and MSG_SHOW_UPDATE shows the plugin
 * update dialog. onShake toggles the record window, or opens one, only while sensorShake is set.
 */
package com.galvito.recordsdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.galrotro.core.GalroTroHelper;

import unnamed.FloatViewHandler;
import unnamed.PreferenceChangeListener;
import unnamed.RecordInitTask;
import unnamed.SdkUtils;
import unnamed.ShakeListener;
import unnamed.WindowHelper;

/**
 * 游戏接入录制悬浮窗的入口
 */
public class GalroTroFloatView {

    private static final String LOG_TAG = "galrotro";
    /** 刷新悬浮气泡 */
    public static final int MSG_REFRESH = 10;
    /** 显示插件更新对话框 */
    public static final int MSG_SHOW_UPDATE = 11;

    /**
     * Not final: setActivity can replace it, and refreshFloatWindow and onShake both use whichever
     * activity is current.
     */
    private Activity activity;
    private int gameId;
    /**
     * Stays false until setSupport; while false, refreshFloatWindow never binds the service.
     */
    private boolean support = false;
    /**
     * Gate for onShake; shakes are ignored until setSensorShake(true).
     */
    private boolean sensorShake = false;
    /**
     * Set by refreshFloatWindow when it binds and cleared when it unbinds; it guards against
     * binding twice and is what unbindService needs.
     */
    private ServiceConnection serviceConnection;
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);
    private final ShakeListener shakeListener = new ShakeListener(this);

    /**
     * FloatViewHandler is tied to the main looper, so messages can be sent from any thread and
     * still change windows on the UI thread.
     */
    public Handler handler = new FloatViewHandler(this);

    public GalroTroFloatView(Activity activity) {
        this.activity = activity;
    }

    public void initRecordView(int gameId, boolean showDialog, boolean showFloat) {
        this.gameId = gameId;
        // runOnUiThread runs the task at once when called on the UI thread, as from an Activity's
        // onCreate, and posts it otherwise.
        activity.runOnUiThread(new RecordInitTask(this, activity, gameId, showDialog, showFloat));
    }

    /** 设备支持录制后，以游戏界面作为SDK的Context并监听摇一摇 */
    public void onCreate(Activity activity) {
        GalroTroHelper.mContext = activity;
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // On a device without an accelerometer no shake listener is registered.
        if (accelerometer != null) {
            sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /** 根据switch_state显示或移除悬浮气泡 */
    public static void refreshFloatWindow(GalroTroFloatView view) {
        boolean switchState = SdkUtils.getBoolean(view.activity, "switch_state", false);
        // Example: switch on and support true with no connection binds once, and a later refresh
        // with the switch still on does nothing. Switching off unbinds and clears the connection.
        // Switch on with support false changes nothing, so an existing binding stays.
        if (switchState && view.support) {
            if (view.serviceConnection == null) {
                view.serviceConnection = view.new FloatServiceConnection();
                Intent floatWindowService = new Intent(view.activity, FloatViewService.class);
                floatWindowService.putExtra("game_id", view.gameId);
                floatWindowService.putExtra("isShow", true);
                // BIND_AUTO_CREATE creates the service if needed; the extras reach
                // FloatViewService.onBind, where isShow makes it create the bubble.
                view.activity.bindService(floatWindowService, view.serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } else if (!switchState && view.serviceConnection != null) {
            // Unbinding leads to FloatViewService.onUnbind, which removes all three windows.
            view.activity.unbindService(view.serviceConnection);
            view.serviceConnection = null;
        }
    }

    /** 摇一摇：切换录制窗口的录制状态，没有录制窗口时打开一个 */
    public static void onShake(GalroTroFloatView view) {
        if (!view.sensorShake) {
            return;
        }
        // With a record window open the shake toggles its recording; otherwise the position is
        // read first, then the bubble and the expanded window are removed and a record window
        // opens at that position.
        FloatWindowRecordView recordWindow = WindowHelper.getRecordWindow();
        if (recordWindow != null) {
            recordWindow.toggleRecord();
        } else {
            float x = WindowHelper.getWindowX();
            float y = WindowHelper.getWindowY();
            WindowHelper.removeFloatWindow(view.activity);
            WindowHelper.removeExpandedWindow(view.activity);
            WindowHelper.createRecordWindow(view.activity, x, y);
        }
    }

    /**
     * These static accessors let classes in the unnamed package read and set the private fields.
     */
    public static Activity getActivity(GalroTroFloatView view) {
        return view.activity;
    }

    public static void setActivity(GalroTroFloatView view, Activity activity) {
        view.activity = activity;
    }

    public static void setSupport(GalroTroFloatView view, boolean support) {
        view.support = support;
    }

    public static boolean isSupport(GalroTroFloatView view) {
        return view.support;
    }

    public static void setSensorShake(GalroTroFloatView view, boolean sensorShake) {
        view.sensorShake = sensorShake;
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    public static SharedPreferences.OnSharedPreferenceChangeListener getPreferenceListener(GalroTroFloatView view) {
        return view.preferenceListener;
    }

    public static void setServiceConnection(GalroTroFloatView view, ServiceConnection connection) {
        view.serviceConnection = connection;
    }

    public static ServiceConnection getServiceConnection(GalroTroFloatView view) {
        return view.serviceConnection;
    }

    /**
     * 悬浮窗服务的连接
     */
    public class FloatServiceConnection implements ServiceConnection {

        /**
         * The connection only logs; the service builds its windows in onBind itself, so the
         * returned binder is not used.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(LOG_TAG, "float service connected: " + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(LOG_TAG, "float service disconnected: " + name);
        }
    }
}
