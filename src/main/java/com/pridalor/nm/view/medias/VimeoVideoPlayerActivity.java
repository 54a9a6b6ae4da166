/*
 * Wraps the intent's HTML extra in a black, margin-free page and shows it in the shared web player
 * view.
 */
package com.pridalor.nm.view.medias;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;

/**
 * Plays a Vimeo video: HTML holds the player's iframe.
 */
public class VimeoVideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Lib.RemoveProgress();
        // The Vimeo host is the base URL, so relative links in the HTML resolve against it and the
        // page takes that origin.
        VideoViewActivity.player(this, R.id.wv_video_player).loadDataWithBaseURL("https://player.vimeo.com",
                "<html><body style=\"margin:0;background:#000\">" + getIntent().getStringExtra("HTML") + "</body></html>", "text/html", "utf-8", null);
    }
}
