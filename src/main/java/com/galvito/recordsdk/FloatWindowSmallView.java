/*
 * The collapsed floating bubble. On ACTION_UP it removes itself and opens the expanded window
 * through WindowHelper. It returns true for every event, including ACTION_DOWN; without that, the
 * view would never be sent the ACTION_UP that opens the window.
 */
package com.galvito.recordsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import unnamed.SdkUtils;
import unnamed.WindowHelper;

/**
 * 悬浮气泡，点击后在原位置展开
 */
public class FloatWindowSmallView extends LinearLayout {

    public FloatWindowSmallView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(SdkUtils.getResId(context, "layout", "float_window_small"), this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            WindowHelper.removeFloatWindow(getContext());
            WindowHelper.createExpandedWindow(getContext());
        }
        return true;
    }
}
