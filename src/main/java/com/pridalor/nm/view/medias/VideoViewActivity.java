/*
 * Builds a YouTube embed URL from the intent's video id, optionally with looping, and loads it
 * into a web view made by player(). The Vimeo and Youku players here call player() too. It builds
 * the view in code and makes it the whole content of the activity.
 */
package com.pridalor.nm.view.medias;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.pridalor.nm.R;

/**
 * Plays a YouTube video (YOUTUBE_VIDEO_ID) in its embedded web player, looping with
 * YOUTUBE_CONTINUOUS_LOOP.
 */
public class VideoViewActivity extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoId = getIntent().getStringExtra("YOUTUBE_VIDEO_ID");
        String url = "https://www.youtube.com/embed/" + videoId + "?autoplay=1";
        // Looping one embedded video also needs the playlist parameter naming that same id, so for
        // id abc the URL ends ?autoplay=1&loop=1&playlist=abc.
        if (getIntent().getBooleanExtra("YOUTUBE_CONTINUOUS_LOOP", false)) {
            url += "&loop=1&playlist=" + videoId;
        }
        player(this, R.id.wv_video_player).loadUrl(url);
    }

    /** A full-screen web view with JavaScript, as the web players need. */
    @SuppressLint("SetJavaScriptEnabled")
    static WebView player(AppCompatActivity activity, int id) {
        WebView webView = new WebView(activity);
        webView.setId(id);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        activity.setContentView(webView);
        return(webView);
    }
}
