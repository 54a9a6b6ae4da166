/*
 * Loads Youku's embed page for the id passed in the HTML extra into the shared web player.
 */
package com.pridalor.nm.view.medias;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pridalor.nm.R;

/**
 * Plays a Youku video: HTML holds the video's id.
 */
public class YoukuVideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is appended to the path unchanged.
        VideoViewActivity.player(this, R.id.wv_video_player).loadUrl("https://player.youku.com/embed/" + getIntent().getStringExtra("HTML"));
    }
}
