/*
 * Plays the file named by the path extra. One button toggles between pause and play, and another
 * closes the screen. The layout and ids are found by name through SdkUtils.getResId.
 */
package com.galvito.recordsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import unnamed.SdkUtils;

/**
 * 播放录制的视频
 */
public class VideoPlayerActivity extends Activity implements View.OnClickListener {

    private VideoView videoView;
    private ImageButton playButton;
    private int backId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkUtils.getResId(this, "layout", "video_play"));
        videoView = (VideoView) findViewById(SdkUtils.getResId(this, "id", "vv_crop_video"));
        playButton = (ImageButton) findViewById(SdkUtils.getResId(this, "id", "ib_player"));
        backId = SdkUtils.getResId(this, "id", "btn_back_game");
        playButton.setOnClickListener(this);
        findViewById(backId).setOnClickListener(this);

        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backId) {
            finish();
        } else if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(SdkUtils.getResId(this, "drawable", "ic_crop_play"));
        } else {
            videoView.start();
            playButton.setImageResource(SdkUtils.getResId(this, "drawable", "ic_crop_pause"));
        }
    }
}
