/*
 * Fragment that hosts a JavaScript-enabled WebView. onCreateView inflates the layout, wires the
 * close button, installs a WebViewClient that intercepts nmselfie links and then loads the page
 * chosen from the arguments. Intercepted add and edit links go to the listener and then to
 * backBtnCB. A delete link goes only to the listener. The listener has to be set before the page
 * reports, because with no listener the link only reaches backBtnCB. onBackPressed reads the same
 * arguments bundle to block back, step back in web history, or fall through to the base class.
 */
package com.pridalor.nm.view.web;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.web.listener.SelfieMediaListener;

/**
 * Shows a web page: webScreenLoadUrl, or the server's page webViewPageName. The selfie video
 * pages end on nmselfie://add|edit|delete/ID, which goes to the SelfieMediaListener; after an
 * add or an edit the page closes (after a delete its opener closes it).
 */
public class WebPageFragment extends ExtFragment {

    private SelfieMediaListener selfieMediaListener;
    private WebView webView;

    public void setSelfieMediaListener(SelfieMediaListener selfieMediaListener) {
        this.selfieMediaListener = selfieMediaListener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_web_page, container, false);
        // Calls super.onBackPressed, so the close button always leaves and bypasses this class's
        // override, which could block back or step back in history.
        parentView.findViewById(R.id.btn_web_page_close).setOnClickListener(v -> super.onBackPressed());
        webView = parentView.findViewById(R.id.wv_web_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Returning false lets the WebView load every other scheme itself.
                if (!"nmselfie".equals(uri.getScheme())) {
                    return(false);
                }
                String id = uri.getLastPathSegment();
                if (selfieMediaListener != null) {
                    if ("add".equals(uri.getHost())) {
                        selfieMediaListener.onAddSelfie(id);
                    } else if ("edit".equals(uri.getHost())) {
                        selfieMediaListener.onEditSelfie(id);
                    } else if ("delete".equals(uri.getHost())) {
                        // The delete branch returns before backBtnCB, so the page stays open until
                        // the listener's side closes it.
                        selfieMediaListener.onDeleteSelfie(id);
                        return(true);
                    }
                }
                // Reached after an add or an edit, for an unknown host, and whenever no listener
                // is set.
                backBtnCB();
                return(true);
            }
        });
        Bundle args = getArguments();
        // A non-null webViewPageName wins and is appended to Branding.hostStr. Otherwise
        // webScreenLoadUrl is used, defaulting to an empty string. Arguments must have been set,
        // or getArguments returns null here.
        String pageName = args.getString("webViewPageName");
        webView.loadUrl(pageName != null ? Branding.hostStr + pageName : args.getString("webScreenLoadUrl", ""));
        return(parentView);
    }

    @Override
    public void onBackPressed() {
        // When webViewDisableBack is true, back is swallowed entirely. A flag missing from the
        // bundle reads as false.
        if (getArguments().getBoolean("webViewDisableBack")) {
            return;
        }
        // Steps back through the web history only when the caller opted in with webViewCanGoBack
        // and there is an earlier page. Otherwise the base back runs.
        if (getArguments().getBoolean("webViewCanGoBack") && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
