/*
 * The expanded floating window, with two actions. The record icon replaces it with the record
 * window at the position WindowHelper shares. The other icon starts the plugin through
 * GalroTroHelper and collapses back to the bubble, as a touch outside the window does. Ids are
 * looked up by name at runtime through SdkUtils.getResId, so clicks are matched against the stored
 * fields and not against R constants.
 */
package com.galvito.recordsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.galrotro.core.GalroTroHelper;

import unnamed.SdkUtils;
import unnamed.WindowHelper;

/**
 * 展开的悬浮窗：录制或打开GalroTro应用，点击外部收回气泡
 */
public class FloatWindowBigView extends LinearLayout implements View.OnClickListener {

    private final int recordId;
    private final int tuoluoId;

    public FloatWindowBigView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(SdkUtils.getResId(context, "layout", "float_window_big"), this);
        recordId = SdkUtils.getResId(context, "id", "iv_float_record");
        tuoluoId = SdkUtils.getResId(context, "id", "iv_float_tuoluo");
        findViewById(recordId).setOnClickListener(this);
        findViewById(tuoluoId).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == recordId) {
            WindowHelper.removeExpandedWindow(getContext());
            WindowHelper.createRecordWindow(getContext(), WindowHelper.getWindowX(), WindowHelper.getWindowY());
        } else if (v.getId() == tuoluoId) {
            GalroTroHelper.startGalroTroPlugin();
            backToFloatWindow();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            backToFloatWindow();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Recreates the bubble at the x, y and game id WindowHelper holds, so collapsing leaves the
     * bubble where the user put it.
     */
    private void backToFloatWindow() {
        WindowHelper.removeExpandedWindow(getContext());
        WindowHelper.createFloatWindow(getContext(), WindowHelper.getWindowX(), WindowHelper.getWindowY(),
                WindowHelper.getGameId());
    }
}
