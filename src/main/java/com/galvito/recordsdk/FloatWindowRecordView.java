/*
 * Shows a draggable overlay control that begins a screen recording as soon as it is constructed,
 * updates elapsed time, and stops the recording on a tap, on a call, or after a time limit.
 * Construction takes the window parameters held in WindowHelper.recordWindowParams, starts the
 * recording session and the recording SDK, schedules a 500 ms tick timer and a one-shot auto-stop
 * timer, and registers a phone-state receiver. Each stop path stops the SDK, releases the session,
 * cancels the timers, posts RECORD_STOP_SUCCESS to uiHandler and schedules file handling 100 ms
 * later. onRecordFinished then opens a crop or player screen and may start an upload thread.
 * Static accessors let helper tasks in another package read and change this view's private state.
 */
package com.galvito.recordsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ViewUpdateTask;
import unnamed.RecordUiHandler;
import unnamed.TickTimerTask;
import unnamed.AutoStopTimerTask;
import unnamed.FileHandlingTask;
import unnamed.UploadTask;
import unnamed.WindowHelper;
import unnamed.VideoInfo;
import unnamed.VideoLoader;
import unnamed.SdkUtils;
import unnamed.RecordSession;

/**
 * Combines drag-tracking state and recording state in one view; several recording fields are also
 * changed from outside through the static accessors, so a change to a field's meaning reaches
 * beyond this class.
 */
public class FloatWindowRecordView extends LinearLayout {

    private static final String RECORD_TAG = "record";
    private static final String RESOURCE_TYPE_LAYOUT = "layout";
    private static final String RESOURCE_TYPE_ID = "id";
    private static final String RESOURCE_TYPE_DRAWABLE = "drawable";
    private static final String RESOURCE_TYPE_STRING = "string";
    /**
     * Message codes for uiHandler: RECORD_STOP_SUCCESS is posted after each completed stop, and
     * TELEPHONE_ARRIVE is posted by PhoneStateReceiver when the phone starts ringing.
     */
    public static final int RECORD_STOP_SUCCESS = 1;
    public static final int TELEPHONE_ARRIVE = 3;
    // 录像最长10分钟
    private static final long MAX_RECORD_DURATION = 600000L;

    // 浮窗相关
    private WindowManager windowManager;
    /**
     * This is the same object as WindowHelper.recordWindowParams, so the position and flag changes
     * made here are also seen through that static field.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Offset of the finger inside this view at ACTION_DOWN; updateWindowLayout subtracts it so the
     * window keeps the same spot under the finger instead of jumping its corner to the touch
     * point.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Screen coordinates of the finger, with Y reduced by the status bar height so that it uses
     * the same origin as layoutParams.y.
     */
    private float rawX;
    private float rawY;
    private float moveY;
    /**
     * Set by an accepted ACTION_MOVE; on ACTION_UP it decides between ending a drag (snap to an
     * edge) and treating the touch as a tap that toggles recording.
     */
    private boolean isMoving = false;
    /**
     * Records which side the control sits on: at touch down it is true when rawX exceeds
     * SCREEN_SHOW_LENGTH, and after a drag it follows the half-screen snap.
     */
    private boolean isOnRight = false;
    /**
     * Y at which a move was last applied; a later move is accepted when it differs from this by
     * more than 5 px, even near the side edges.
     */
    private float lastY = 0;
    private ImageView recordView;// 只有开始、结束录屏
    private TextView timeView;
    private Context context;
    private Handler uiHandler = null;// UI Handler

    // 录像相关
    private boolean isRecording = false;
    /**
     * Start of the current recording in epoch milliseconds; the stop paths refuse to stop until
     * 5000 ms have passed since it.
     */
    private long startTime = 0;
    /**
     * tickTimer/tickTask run TickTimerTask every 500 ms while recording;
     * autoStopTimer/autoStopTask run AutoStopTimerTask once after MAX_RECORD_DURATION.
     */
    private Timer tickTimer = null;// 更新时间
    private TimerTask tickTask = null;
    private Timer autoStopTimer = null;// 自动停止录像
    private TimerTask autoStopTask = null;
    /**
     * Session from RecordSession.getInstance(), started together with the SDK; each stop path
     * calls stop() on it and then nulls the field, so it is non-null only between a start and the
     * next stop.
     */
    private RecordSession recorder = null;
    /**
     * Minute:second formatter handed to outside code through getTimeFormat.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
    /**
     * Static, so its value is shared by every instance; stopTickTimer resets it to 0.
     */
    private static int recordSeconds = 0;
    /**
     * Starts as the constructor's path and is overwritten with whatever the SDK's stopRecording
     * returns, which may be null.
     */
    private String videoPath;
    /**
     * Zero until onRecordFinished fills it from stored settings; it is passed along to
     * WindowHelper.createFloatWindow and to the crop and player screens.
     */
    private int gameId;
    /**
     * Main-looper handler used for the delayed file handling and exposed to helpers through
     * getMainHandler.
     */
    private Handler mainHandler;
    /**
     * Reset to 0 in the constructor; otherwise it is only read and written through the static
     * accessors.
     */
    private long recordDuration;

    /**
     * Set when a receiver is registered and nulled when it is unregistered; the null checks before
     * unregisterReceiver prevent a second unregister of the same receiver, which the platform
     * rejects with IllegalArgumentException.
     */
    private PhoneStateReceiver phoneReceiver;


    /**
     * Building this view starts a recording at once; windowX/windowY become the initial window
     * position and path becomes the initial videoPath.
     */
    public FloatWindowRecordView(final Context context, float windowX, float windowY, String path) {
        super(context);

        // Created lazily so that every record view reuses one shared parameters object.
        if (WindowHelper.recordWindowParams == null) {
            WindowHelper.recordWindowParams = new WindowManager.LayoutParams();
        }

        layoutParams = WindowHelper.recordWindowParams;


        // The application context's WindowManager is used, so the overlay is not bound to the
        // window of the context passed in.
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        this.context = context;
        isMoving = false;
        isOnRight = false;
        this.videoPath = path;

        // Resources are looked up by type and name through SdkUtils.getResId instead of generated
        // R constants.
        LayoutInflater.from(context).inflate(SdkUtils.getResId(getContext(), RESOURCE_TYPE_LAYOUT, "float_window_record"), this);

        // Phone-type overlay window; NOT_FOCUSABLE leaves key input to the app underneath,
        // KEEP_SCREEN_ON keeps the display lit while the control is shown, and WATCH_OUTSIDE_TOUCH
        // asks to be told about touches outside it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // TOP|LEFT gravity makes x and y offsets from the top-left corner, matching the
        // raw-coordinate arithmetic in updateWindowLayout.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        Log.d("View", "---- view ---- " + windowX + " " + windowY);
        layoutParams.x = (int) windowX;
        layoutParams.y = (int) windowY;
        // The starting position is kept so toggleRecord can recreate the float window at the same
        // spot after a stop.
        startX = windowX;
        startY = windowY;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


        timeView = (TextView) findViewById(SdkUtils.getResId(context, RESOURCE_TYPE_ID, "iv_float_time"));
        recordView = (ImageView) findViewById(SdkUtils.getResId(context, RESOURCE_TYPE_ID, "iv_float_record_view"));

        mainHandler = new Handler(Looper.getMainLooper());
        recordDuration = 0;
        // isRecording is false in a freshly built object, so construction takes the start branch.
        if (!isRecording) {
            recordView.setBackgroundResource(SdkUtils.getResId(getContext(), RESOURCE_TYPE_DRAWABLE, "end_record"));
            // The supported color is passed to the SDK before startRecording is called.
            YmtxRecordSDK.setSupportColor(SdkUtils.getSupportColor());
            recorder = RecordSession.getInstance();
            recorder.start();
            YmtxRecordSDK.startRecording();
            startTime = System.currentTimeMillis();
            startTickTimer();
            startAutoStopTimer();

            // Registered on this.context, so each unregister must use that same context, as the
            // stop paths do.
            phoneReceiver = new PhoneStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.setPriority(Integer.MAX_VALUE); //设置最高优先级
            this.context.registerReceiver(phoneReceiver, filter);
        } else {
            if (System.currentTimeMillis() - startTime < 5000) {// 时间过短，不能录屏
                Toast.makeText(context, SdkUtils.getResId(context, RESOURCE_TYPE_STRING, "action_record_short"), Toast.LENGTH_SHORT).show();
                return;
            }
            recordView.setBackgroundResource(SdkUtils.getResId(context, RESOURCE_TYPE_DRAWABLE, "start_record"));
            videoPath = YmtxRecordSDK.stopRecording();// 停止录屏
            // 关闭录制连接器
            recorder.stop();
            recorder = null;

            stopTickTimer();
            stopAutoStopTimer();

            sendUiMessage(RECORD_STOP_SUCCESS);

            Log.d(RECORD_TAG, "videoPath: " + videoPath);

            if (videoPath != null) {
                scheduleFileHandling(new File(videoPath));
            } else {
                Toast.makeText(context, SdkUtils.getResId(context, RESOURCE_TYPE_STRING, "record_failed2"), Toast.LENGTH_LONG).show();
            }

            if (phoneReceiver != null) {
                context.unregisterReceiver(phoneReceiver);
                phoneReceiver = null;
            }
        }
        // Flipping after the branch leaves isRecording true once the constructor has started a
        // recording.
        isRecording = !isRecording;

        // Created last; a sendUiMessage call made before this assignment finds uiHandler null and
        // is dropped.
        uiHandler = new RecordUiHandler(this, Looper.getMainLooper());
    }

    /**
     * The static accessors from here on take the view as their first argument and give outside
     * helpers direct access to private fields.
     */
    public static ImageView getRecordView(FloatWindowRecordView view) {
        return view.recordView;
    }

    public static TextView getTimeView(FloatWindowRecordView view) {
        return view.timeView;
    }

    public static Handler getMainHandler(FloatWindowRecordView view) {
        return view.mainHandler;
    }

    public static Context getRecordContext(FloatWindowRecordView view) {
        return view.context;
    }

    public static void setRecording(FloatWindowRecordView view, boolean recording) {
        view.isRecording = recording;
    }

    public static boolean isRecording(FloatWindowRecordView view) {
        return view.isRecording;
    }

    /**
     * Writes the static counter, so it affects every instance.
     */
    public static void setRecordSeconds(int seconds) {
        FloatWindowRecordView.recordSeconds = seconds;
    }

    public static int getRecordSeconds() {
        return recordSeconds;
    }

    public static void setVideoPath(FloatWindowRecordView view, String path) {
        view.videoPath = path;
    }

    public static String getVideoPath(FloatWindowRecordView view) {
        return view.videoPath;
    }

    public static int getGameId(FloatWindowRecordView view) {
        return view.gameId;
    }

    /**
     * 清空录制连接器，参数不使用
     */
    public static void clearRecorder(FloatWindowRecordView view, RecordSession session) {
        // Only drops the reference; stop() is not called on the session here.
        view.recorder = null;
    }

    public static RecordSession getRecorder(FloatWindowRecordView view) {
        return view.recorder;
    }

    /**
     * 清空来电广播接收器，参数不使用
     */
    public static void clearPhoneReceiver(FloatWindowRecordView view, PhoneStateReceiver receiver) {
        // Only drops the reference; unregisterReceiver is not called here.
        view.phoneReceiver = null;
    }

    public static PhoneStateReceiver getPhoneReceiver(FloatWindowRecordView view) {
        return view.phoneReceiver;
    }

    public static SimpleDateFormat getTimeFormat(FloatWindowRecordView view) {
        return view.timeFormat;
    }

    public static void setRecordDuration(FloatWindowRecordView view, long duration) {
        view.recordDuration = duration;
    }

    public static long getRecordDuration(FloatWindowRecordView view) {
        return view.recordDuration;
    }

    /**
     * 向主线程的Handler发送消息
     *
     * @param what 消息的类型
     */
    public final void sendUiMessage(int what) {
        // Messages are dropped while uiHandler is null; Message.obtain takes a pooled message with
        // uiHandler as its target.
        if (uiHandler != null) {
            Message message = Message.obtain(uiHandler, what);
            uiHandler.sendMessage(message);
        }
    }

    /**
     * 开始记录录屏时间
     */
    private void startTickTimer() {
        // Existing objects are reused; a new Timer and task are created only after stopTickTimer
        // has nulled them.
        if (tickTimer == null) {
            tickTimer = new Timer();
        }
        if (tickTask == null) {
            tickTask = new TickTimerTask(this);
        }
        // First tick after 10 ms, then every 500 ms. A cancelled Timer or TimerTask cannot be
        // scheduled again, which is why the stop method nulls both fields.
        if (tickTimer != null && tickTask != null) {
            // 每0.5s更新一次时间
            tickTimer.schedule(tickTask, 10, 500);
        }
    }

    public static void stopTickTimer(FloatWindowRecordView view) {
        view.stopTickTimer();
    }

    /**
     * 停止记录录屏时间
     */
    private void stopTickTimer() {
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        // Resetting the shared counter makes the next recording count from zero.
        recordSeconds = 0;
    }

    /**
     * One-shot timer: AutoStopTimerTask runs once, 600000 ms (10 minutes) after the start.
     */
    private void startAutoStopTimer() {
        if (autoStopTimer == null) {
            autoStopTimer = new Timer();
        }
        if (autoStopTask == null) {
            autoStopTask = new AutoStopTimerTask(this);
        }
        if (autoStopTimer != null && autoStopTask != null) {
            autoStopTimer.schedule(autoStopTask, MAX_RECORD_DURATION);
        }
    }

    public static void stopAutoStopTimer(FloatWindowRecordView view) {
        view.stopAutoStopTimer();
    }

    /**
     * 停止自动停止录像
     */
    private void stopAutoStopTimer() {
        if (autoStopTimer != null) {
            autoStopTimer.cancel();
            autoStopTimer = null;
        }
        if (autoStopTask != null) {
            autoStopTask.cancel();
            autoStopTask = null;
        }
    }

    /**
     * 视频最长10分钟，定时停止。
     */
    public final void stopRecord() {
        if (isRecording) {
            Log.d(RECORD_TAG, "-----stopRecord-----");
            recordView.setBackgroundResource(SdkUtils.getResId(context, RESOURCE_TYPE_DRAWABLE, "start_record"));
            videoPath = YmtxRecordSDK.stopRecording();// 停止录屏
            // Relies on recorder being non-null whenever isRecording is true.
            recorder.stop();
            recorder = null;
            stopTickTimer();

            sendUiMessage(RECORD_STOP_SUCCESS);

            if (videoPath != null) {
                scheduleFileHandling(new File(videoPath));
            } else {
                Toast.makeText(context, SdkUtils.getResId(context, RESOURCE_TYPE_STRING, "record_failed2"), Toast.LENGTH_LONG).show();
            }

            // Set directly rather than toggled, so a repeated call leaves the state false.
            isRecording = false;
        }

        if (phoneReceiver != null) {
            context.unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }

        stopAutoStopTimer();
    }


    /**
     * 小米设备上注销来电广播接收器。
     */
    public final void unregisterPhoneReceiver() {
        if (Build.MANUFACTURER.contains("Xiaomi")) {
            if (phoneReceiver != null) {
                Log.d(RECORD_TAG, "---unregisterReceiver---");
                context.unregisterReceiver(phoneReceiver);
                phoneReceiver = null;
            }
        }
    }


    /**
     * Creates and registers a receiver only when none is held, so repeated calls do not stack
     * registrations.
     */
    public final void registerPhoneReceiver() {
        if (Build.MANUFACTURER.contains("Xiaomi")) {
            if (phoneReceiver == null) {
                Log.d(RECORD_TAG, "---registerReceiver---");
                phoneReceiver = new PhoneStateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.PHONE_STATE");
                filter.setPriority(Integer.MAX_VALUE); //设置最高优先级
                context.registerReceiver(phoneReceiver, filter);
            }
        }
    }

    public static void scheduleFileHandling(FloatWindowRecordView view, File video) {
        view.scheduleFileHandling(video);
    }

    /**
     * @param video 录制后生成的视频
     */
    private void scheduleFileHandling(File video) {//延迟100毫秒后，再处理视频
        // FileHandlingTask runs on the main thread 100 ms after the stop rather than immediately.
        mainHandler.postDelayed(new FileHandlingTask(this, video), 100);
    }


    /**
     * 根据视频时长和设置跳转到剪切或播放界面，必要时启动上传线程。
     */
    @SuppressWarnings("deprecation")
    public static void onRecordFinished(FloatWindowRecordView view) {
        // A null VideoInfo means the recorded file could not be read, and the user gets a failure
        // toast instead of any navigation.
        VideoInfo videoInfo = new VideoLoader(view.context).loadVideoInfo(view.videoPath);
        if (videoInfo == null) {
            Toast.makeText(view.context, SdkUtils.getResId(view.context, RESOURCE_TYPE_STRING, "record_failed"), Toast.LENGTH_SHORT).show();
        } else {
            // The game id falls back to the stored "game_id" value, or 10100 if none is stored,
            // only when it is still zero.
            if (view.gameId == 0) {
                view.gameId = SdkUtils.getInt(view.context, "game_id", 10100);
            }

            // The crop screen is chosen only when the duration exceeds 10 * 1000 and "is_clip" is
            // true: with is_clip set, a duration of 12000 goes to crop and 9000 to the player.
            if (videoInfo.getDuration() > 10 * 1000 && SdkUtils.getBoolean(view.context, "is_clip", false)) {
                // 跳转到剪切界面
                Intent intent = new Intent(view.context, VideoCropActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, and
                // starting an activity from a non-Activity context requires it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("path", view.videoPath);
                intent.putExtra("game_id", view.gameId);
                view.context.startActivity(intent);
            } else {
                // 跳转到播放界面
                Intent intent = new Intent(view.context, VideoPlayerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("path", view.videoPath);
                intent.putExtra("game_id", view.gameId);
                view.context.startActivity(intent);
            }

            // The upload runs on a new thread with the device id and duration; it is skipped when
            // getDeviceId returns null.
            if (SdkUtils.isUploadEnabled(view.context)) {
                long time = videoInfo.getDuration();
                TelephonyManager phoneMgr = (TelephonyManager) view.context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = phoneMgr.getDeviceId();
                if (deviceId != null) {
                    new Thread(new UploadTask(view, deviceId, time)).start();
                }
            }
        }
    }

    /**
     * Starts or stops recording; it returns early without changing state when recordView is null,
     * when free space is low, or when a stop is tried too soon.
     */
    public final void toggleRecord() {
        if (recordView == null) {
            return;
        }
        // 检查sdcard空间是否大于160M
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free space in MB from block size times available blocks, computed in long: 4096-byte
        // blocks × 40960 = 167772160 bytes = 160 MB, which passes; 40000 blocks gives 156 MB and
        // is refused.
        long sdCardSizeMB = (blockSize * availableBlocks) / 1024 / 1024;
        if (sdCardSizeMB < 160) {
            Toast.makeText(context, SdkUtils.getResId(context, RESOURCE_TYPE_STRING, "check_sdcard2"), Toast.LENGTH_LONG).show();
            return;
        }

        if (!isRecording) {
            recordView.setBackgroundResource(SdkUtils.getResId(context, RESOURCE_TYPE_DRAWABLE, "end_record"));
            recorder = RecordSession.getInstance();
            YmtxRecordSDK.startRecording();
            startTime = System.currentTimeMillis();
            startTickTimer();
            recorder.start();
            startAutoStopTimer();

            phoneReceiver = new PhoneStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.setPriority(Integer.MAX_VALUE); //设置最高优先级
            context.registerReceiver(phoneReceiver, filter);

        } else {
            // 5-second minimum: a toggle 3200 ms after the start shows a toast and returns, so
            // isRecording is not flipped and the recording continues.
            if (System.currentTimeMillis() - startTime < 5000) {// 时间过短，不能录屏
                Toast.makeText(context, SdkUtils.getResId(context, RESOURCE_TYPE_STRING, "action_record_short"), Toast.LENGTH_SHORT).show();
                return;
            }
            recordView.setBackgroundResource(SdkUtils.getResId(context, RESOURCE_TYPE_DRAWABLE, "start_record"));
            videoPath = YmtxRecordSDK.stopRecording();// 停止录屏
            // 关闭录制连接器
            recorder.stop();
            recorder = null;

            stopTickTimer();
            stopAutoStopTimer();

            sendUiMessage(RECORD_STOP_SUCCESS);

            if (videoPath != null) {
                scheduleFileHandling(new File(videoPath));
            } else {
                Toast.makeText(context, SdkUtils.getResId(context, RESOURCE_TYPE_STRING, "record_failed2"), Toast.LENGTH_LONG).show();
            }

            if (phoneReceiver != null) {
                context.unregisterReceiver(phoneReceiver);
                phoneReceiver = null;
            }
            // After a stop, the float window is created at the saved start position before this
            // record window is removed.
            WindowHelper.createFloatWindow(getContext(), startX, startY, gameId);
            WindowHelper.removeRecordWindow(getContext());
        }
        isRecording = !isRecording;

    }


    /**
     * Pixel threshold from the left edge used at touch down to decide isOnRight.
     */
    private static final int SCREEN_SHOW_LENGTH = 250;

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The visible frame's top gives the status bar height, which is subtracted from raw Y so
        // it matches window coordinates.
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                lastY = rawY;
                isMoving = false;
                if (rawX > SCREEN_SHOW_LENGTH) {
                    isOnRight = true;
                } else {
                    isOnRight = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                moveY = event.getRawY() - statusBarHeight;
                // && binds tighter than ||: a move is applied when the finger is more than 85 px
                // from both side edges, or when Y changed by more than 5 px. On a 1080 px screen,
                // rawX 500 moves; rawX 40 with a 3 px Y change is ignored.
                if (rawX > 85 && screenWidth - rawX > 85 || Math.abs(moveY - lastY) > 5) {
                    isMoving = true;
                    lastY = moveY;
                    updateWindowLayout();
                }
                break;

            case MotionEvent.ACTION_UP:
                Log.d("tag", " up --- isMove " + isMoving + " isRight " + isOnRight);
                boolean moved;
                if (isMoving) {
                    moved = false;
                    isMoving = false;
                    // A drag ends by snapping to the nearer side edge: on a 1080 px screen, rawX
                    // 700 becomes 1080 and rawX 300 becomes 0, then the layout is applied once
                    // more.
                    if (rawX > screenWidth / 2) {
                        rawX = screenWidth;
                        isOnRight = true;
                    } else {
                        rawX = 0;
                        isOnRight = false;
                    }
                    updateWindowLayout();
                } else {
                    // moved ends up true only when the tap actually started or stopped recording.
                    // Only then is the flag flipped. The window position is saved and rebuilt
                    // only after a stop, so a started recording keeps this window as its control.
                    moved = true;
                    if (!isRecording) {
                        recordView.setBackgroundResource(SdkUtils.getResId(getContext(), RESOURCE_TYPE_DRAWABLE, "end_record"));
                        recorder = RecordSession.getInstance();
                        YmtxRecordSDK.startRecording();
                        recorder.start();
                        startTime = System.currentTimeMillis();
                        startTickTimer();
                        startAutoStopTimer();

                        phoneReceiver = new PhoneStateReceiver();
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("android.intent.action.PHONE_STATE");
                        filter.setPriority(Integer.MAX_VALUE); //设置最高优先级
                        context.registerReceiver(phoneReceiver, filter);
                    } else if (System.currentTimeMillis() - startTime < 5000) {// 时间过短，不能录屏
                        Toast.makeText(context, SdkUtils.getResId(context, RESOURCE_TYPE_STRING, "action_record_short"), Toast.LENGTH_SHORT).show();
                        moved = false;
                    } else {
                        recordView.setBackgroundResource(SdkUtils.getResId(context, RESOURCE_TYPE_DRAWABLE, "start_record"));
                        videoPath = YmtxRecordSDK.stopRecording();// 停止录屏
                        // 关闭录制连接器
                        recorder.stop();
                        recorder = null;

                        stopTickTimer();
                        stopAutoStopTimer();

                        sendUiMessage(RECORD_STOP_SUCCESS);

                        Log.d(RECORD_TAG, "videoPath: " + videoPath);

                        if (videoPath != null) {
                            scheduleFileHandling(new File(videoPath));
                        } else {
                            Toast.makeText(context, SdkUtils.getResId(context, RESOURCE_TYPE_STRING, "record_failed2"), Toast.LENGTH_LONG).show();
                        }

                        if (phoneReceiver != null) {
                            context.unregisterReceiver(phoneReceiver);
                            phoneReceiver = null;
                        }
                    }
                    // 录制状态切换成功后才切换标志
                    if (moved) {
                        isRecording = !isRecording;
                    }
                }

                // Only after a completed stop: the view's top-left corner is the finger's raw
                // position minus the touch offset inside the view (rawX 300, getX 40 gives startX
                // 260), and the window is rebuilt there.
                if (moved && !isRecording) {
                    startX = rawX - event.getX();
                    startY = rawY - event.getY();
                    saveWindowPosition(startX, startY);
                }

                // Clears the touch offset so a stale value cannot shift a later layout update.
                touchDownX = touchDownY = 0;

                break;
        }

        // Consuming every event keeps the ACTION_MOVE and ACTION_UP events coming to this view.
        return true;
    }

    public static float getStartX(FloatWindowRecordView view) {
        return view.startX;
    }

    public static float getStartY(FloatWindowRecordView view) {
        return view.startY;
    }

    public static void saveWindowPosition(FloatWindowRecordView view, float x, float y) {
        view.saveWindowPosition(x, y);
    }

    /**
     * Time of the last accepted saveWindowPosition; it starts at 0, so the first call always
     * passes.
     */
    private long lastUpdateTime;

    /**
     * Throttled to once per 1000 ms: a second call within a second is ignored. Otherwise it
     * removes the float, expanded and record windows and creates a float window at x, y.
     */
    private void saveWindowPosition(float x, float y) {
        if (System.currentTimeMillis() - lastUpdateTime >= 1000) {
            lastUpdateTime = System.currentTimeMillis();

            WindowHelper.removeFloatWindow(getContext());
            WindowHelper.removeExpandedWindow(getContext());
            WindowHelper.removeRecordWindow(getContext());

            System.gc();
            WindowHelper.createFloatWindow(getContext(), x, y, gameId);
        }
    }

    /**
     * Runnable bound to this view and exposed as a public field for other code to post.
     */
    public Runnable updateTask = new ViewUpdateTask(FloatWindowRecordView.this);

    /**
     * The window corner is the finger position minus the touch offset: rawX 500 with touchDownX 30
     * gives x 470. updateViewLayout requires this view to be attached to windowManager.
     */
    private void updateWindowLayout() {
        layoutParams.x = (int) (rawX - touchDownX);
        layoutParams.y = (int) (rawY - touchDownY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * startX and startY hold the window position later used when the float window is recreated.
     */
    private float startX;

    private float startY;

    /**
     * 处理电话相关的广播接受
     */
    public final class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("BroadcastReceiverMgr", "[Broadcast]" + action);
            if (action.equals("android.intent.action.PHONE_STATE")) {
                Log.i("BroadcastReceiverMgr", "[Broadcast]PHONE_STATE");
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Only the ringing state posts TELEPHONE_ARRIVE; off-hook and idle states are
                // ignored.
                int state = telephony.getCallState();
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:// 来电响铃
                        sendUiMessage(TELEPHONE_ARRIVE);
                        break;
                    default:
                        break;
                }
            }
        }
    }// END Phone broadcast receiver

}
