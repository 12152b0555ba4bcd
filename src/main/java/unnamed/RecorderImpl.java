/*
 * Drives screen recording through the native recording SDK and reports progress to an optional
 * listener. Starting opens a RecordSession, starts the SDK and schedules two timers: a one-second
 * RecordTimeTask that advances recordTime, and an AutoStopTask that calls stopRecording after
 * MAX_DURATION. Stopping cancels and drops both timers, stops the SDK and the session, and reports
 * success or failure. Device support checks run on new threads.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import cn.galrotro.core.GalroTroRecordListener;
import cn.galrotro.core.GalroTroSupportListener;

import com.ymtx.recordsdk.YmtxRecordSDK;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p/>
 * Description : WeRec的录制实现
 */
public final class RecorderImpl extends RecorderBase {

    /**
     * Shared by all instances; RecordTimeTask adds one per tick and stopRecording resets it to 0.
     */
    static int tickCount = 0;
    GalroTroRecordListener listener = null;
    private boolean recording = false;

    private Timer timer = null;
    private TimerTask timerTask = null;
    private Timer stopTimer = null;
    private TimerTask stopTask = null;
    private RecordSession session = null;

    // 自动停止录制的时长, 默认10分钟
    private static long MAX_DURATION = 10 * 60 * 1000;
    long recordTime;
    private String outputPath = null;

    public RecorderImpl(){
        YmtxRecordSDK.setSupportColor(SdkUtils.getSupportColor());
    }

    @Override
    public void startRecording() {
        // A call while already recording does nothing, so no extra timers or sessions are created.
        if (recording == false) {
            recordTime = 0;

            if (listener != null) {
                listener.onStartRecording();
            }
            session = RecordSession.getInstance();
            session.start();
            YmtxRecordSDK.startRecording();

            // Timers and tasks are made anew after each stop, since a cancelled Timer or TimerTask
            // cannot be scheduled again.
            if (timer == null) {
                timer = new Timer();
            }

            if (timerTask == null) {
                timerTask = new RecordTimeTask(this);
            }

            if (timer != null && timerTask != null) {
                // The first tick comes after 10 ms, then one every 1000 ms; after three ticks
                // recordTime is 3000.
                timer.schedule(timerTask, 10, 1000);
            }

            // 创建自动关闭的定时器
            if (stopTimer == null) {
                stopTimer = new Timer();
            }
            if (stopTask == null) {
                stopTask = new AutoStopTask(this);
            }

            if (stopTimer != null && stopTask != null) {
                // With the default 600,000 ms, recording stops itself after ten minutes on the
                // stop timer's thread, so the listener callbacks from that stop arrive on that
                // thread.
                stopTimer.schedule(stopTask, MAX_DURATION);
            }
            recording = true;
        }
    }

    @Override
    public String stopRecording() {
        // When not recording, this returns an empty string and fires no callback; a failed SDK
        // stop returns null.
        if (recording == false) {
            return "";
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        tickCount = 0;

        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer = null;
        }
        if (stopTask != null) {
            stopTask.cancel();
            stopTask = null;
        }
        outputPath = YmtxRecordSDK.stopRecording();

        session.stop();
        session = null;

        if (outputPath == null) {
            if (listener != null) {
                listener.onFailedRecording();
            }
        } else {
            if (listener != null) {
                listener.onSuccessRecording(outputPath);
            }
        }

        recordTime = 0;
        recording = false;

        return outputPath;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void setPaths(String rootDir, String pluginDir) {
        Log.d("GalroTro", "rootDir: " + rootDir + " pluginDir: " + pluginDir);
        YmtxRecordSDK.setGalroTroPath(rootDir, pluginDir);
    }

    @Override
    public void setRecordListener(GalroTroRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public void setMaxDuration(long maxDuration) {
        // Takes effect from the next startRecording; a recording in progress keeps the stop time
        // already scheduled.
        MAX_DURATION = maxDuration;
    }

    @Override
    public void checkSupport(GalroTroSupportListener listener, Context context, int gameId) {
        if (listener == null) {
            throw new RuntimeException("GalroTro : GalroTroSupportListener must not be null.");
        }

        // The listener is called from this new thread, not from the caller's.
        new Thread(new SupportCheckTask(this, context, listener, gameId)).start();
    }

    @Override
    public void checkUnitySupport(Context context, int gameId, String unityObject) {
        new Thread(new UnitySupportCheckTask(this, context, unityObject, gameId)).start();
    }



}
