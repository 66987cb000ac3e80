/*
 * Plays the promoted game's video from the gameInfo extra through the shared video cache. Tapping
 * the video starts the download and leaves the screen open; the close button finishes the screen
 * and reports onClose.
 */
package com.welretia.sdk.moregame.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.welretia.sdk.moregame.ATApplication;
import com.welretia.sdk.moregame.bean.GameInfo;

/**
 * 视频推广
 */
public class VideoViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gameInfo extra is required; without it gameInfo is null and getVideo throws.
        GameInfo gameInfo = (GameInfo) getIntent().getSerializableExtra("gameInfo");
        VideoView videoView = new VideoView(this);
        // The cache hands back a file URI once the video is stored and a network address before
        // that; the test opens this screen twice to see both.
        videoView.setVideoPath(ATApplication.getProxy(this).getProxyUrl(gameInfo.getVideo()));
        videoView.setOnClickListener(v -> InteractionView.download(this, gameInfo));
        FrameLayout layout = new FrameLayout(this);
        layout.addView(videoView);
        layout.addView(InteractionView.closeButton(this, () -> {
            finish();
            InteractionView.callback(false);
        }));
        setContentView(layout);
        videoView.start();
    }
}
