/*
 * Lets the user pick a 10-second clip of a recording and cuts it out. onCreate reads the path and
 * game_id extras, loads the duration through VideoLoader, and sizes the SeekBar so that its
 * progress is the clip start in milliseconds. CutProgressListener passes each change to
 * setClipStart, which also seeks the preview. Confirm runs CropTask on a new thread, and CropTask
 * calls onCropFinished back on the UI thread. Cancel, or a finished crop, opens
 * VideoPlayerActivity and closes this screen.
 */
package com.galvito.recordsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.CropTask;
import unnamed.CutProgressListener;
import unnamed.SdkUtils;
import unnamed.VideoInfo;
import unnamed.VideoLoader;

/**
 * 从录制的视频中剪切10秒
 */
public class VideoCropActivity extends Activity implements View.OnClickListener {

    /** 剪切的长度，毫秒 */
    public static final long CLIP_DURATION = 10 * 1000;

    private String path;
    private int gameId;
    /**
     * Milliseconds into the video; it stays 0 until the SeekBar moves.
     */
    private long clipStart = 0;
    private VideoView videoView;
    private TextView startTimeView;
    private int confirmId;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkUtils.getResId(this, "layout", "video_crop"));
        path = getIntent().getStringExtra("path");
        gameId = getIntent().getIntExtra("game_id", 0);

        VideoInfo info = new VideoLoader(this).loadVideoInfo(path);
        // A missing VideoInfo counts as length 0, which gives a SeekBar max of 0, so the clip
        // always starts at 0.
        long duration = info == null ? 0 : info.getDuration();
        videoView = (VideoView) findViewById(SdkUtils.getResId(this, "id", "vv_crop_video"));
        startTimeView = (TextView) findViewById(SdkUtils.getResId(this, "id", "tv_propress_time"));
        ((TextView) findViewById(SdkUtils.getResId(this, "id", "tv_video_time"))).setText(formatTime(duration));
        startTimeView.setText(formatTime(0));

        SeekBar cutProgress = (SeekBar) findViewById(SdkUtils.getResId(this, "id", "cut_progress"));
        // The max is the duration minus 10000 ms, floored at 0, so a clip starting at the max ends
        // at the video's end. A 65000 ms video gives 55000, and a 6000 ms video gives 0.
        cutProgress.setMax((int) Math.max(0, duration - CLIP_DURATION));
        cutProgress.setOnSeekBarChangeListener(new CutProgressListener(this));

        confirmId = SdkUtils.getResId(this, "id", "btn_confirm_cut");
        findViewById(confirmId).setOnClickListener(this);
        findViewById(SdkUtils.getResId(this, "id", "btn_cancel_cut")).setOnClickListener(this);

        videoView.setVideoPath(path);
        videoView.start();
    }

    /** 剪切的开始位置，毫秒 */
    public static void setClipStart(VideoCropActivity activity, long start) {
        activity.clipStart = start;
        activity.startTimeView.setText(activity.formatTime(start));
        activity.videoView.seekTo((int) start);
    }

    public static long getClipStart(VideoCropActivity activity) {
        return activity.clipStart;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == confirmId) {
            Toast.makeText(this, SdkUtils.getResId(this, "string", "croping"), Toast.LENGTH_SHORT).show();
            File source = new File(path);
            // Example: clipStart 23500 on rec.mp4 gives rec_23.mp4 in the same directory, because
            // the division drops the milliseconds; only a trailing .mp4 is stripped.
            String name = source.getName().replaceFirst("\\.mp4$", "") + "_" + clipStart / 1000 + ".mp4";
            String clipPath = new File(source.getParentFile(), name).getAbsolutePath();
            // CropTask works in microseconds, so both bounds are multiplied by 1000: a start of
            // 23500 ms becomes 23500000 and the end becomes 33500000.
            new Thread(new CropTask(this, path, clipPath, clipStart * 1000, (clipStart + CLIP_DURATION) * 1000)).start();
        } else {
            openPlayer(path);
        }
    }

    /** 剪切结束：成功时播放剪切的视频，失败时提示 */
    public void onCropFinished(String clipPath) {
        // null means CropTask failed and has already deleted its partial output; the screen stays
        // open, so confirm can be pressed again.
        if (clipPath == null) {
            Toast.makeText(this, SdkUtils.getResId(this, "string", "crop_failed"), Toast.LENGTH_SHORT).show();
        } else {
            openPlayer(clipPath);
        }
    }

    private void openPlayer(String videoPath) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("path", videoPath);
        intent.putExtra("game_id", gameId);
        startActivity(intent);
        // finish() takes this screen off the stack, so going back from the player skips the crop
        // screen.
        finish();
    }

    private String formatTime(long millis) {
        return timeFormat.format(new Date(millis));
    }
}
