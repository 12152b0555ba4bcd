/*
 * A bound service that owns the floating windows. Binding with isShow true creates the bubble at x
 * 0, halfway down the display, for the game_id extra. Unbinding removes the bubble, the expanded
 * window and the record window. It returns false so that no onRebind is requested.
 */
package com.galvito.recordsdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import unnamed.WindowHelper;

/**
 * 悬浮窗服务：以isShow绑定时显示气泡，解绑时移除所有悬浮窗
 */
public class FloatViewService extends Service {

    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        if (intent.getBooleanExtra("isShow", false)) {
            WindowHelper.createFloatWindow(this, 0, getResources().getDisplayMetrics().heightPixels / 2,
                    intent.getIntExtra("game_id", 0));
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        WindowHelper.removeFloatWindow(this);
        WindowHelper.removeExpandedWindow(this);
        WindowHelper.removeRecordWindow(this);
        return false;
    }
}
