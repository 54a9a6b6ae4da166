/*
 * A WebView that gets its setup in initView, which must be called after construction. initView
 * makes the background transparent and sets the chrome client. Unless the caller passes its own
 * WebViewClient, it also installs one that sends each tapped link to another app as an ACTION_VIEW
 * intent.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * A WebView for the server's HTML inside a screen: transparent, and without a client of its own
 * a tapped link opens outside the app from the given screen.
 */
public class CustomClientWebView extends WebView {

    public CustomClientWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(Context context, WebViewClient client, WebChromeClient chromeClient, Fragment fragment) {
        setBackgroundColor(Color.TRANSPARENT);
        setWebChromeClient(chromeClient);
        // A caller's own client takes over link handling completely, and the fragment and context
        // then go unused.
        setWebViewClient(client != null ? client : new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                // An attached fragment starts the intent in its own task. Otherwise the context
                // may not be an activity, and starting an activity from a context that is not an
                // activity needs FLAG_ACTIVITY_NEW_TASK.
                if (fragment != null && fragment.isAdded()) {
                    fragment.startActivity(intent);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                // Returning true stops the WebView from loading the link itself.
                return(true);
            }
        });
    }
}
