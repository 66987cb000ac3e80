/*
 * Shows the games-list page named by the web_url extra in a WebView, with a close button on top.
 * Each link the page follows is reported to the MoregameCallback registered on ATPUSH and then
 * opened with an ACTION_VIEW intent instead of inside the WebView.
 */
package com.welretia.sdk.moregame.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.welretia.sdk.moregame.ATPUSH;
import com.welretia.sdk.moregame.callback.MoregameCallback;

/**
 * 更多游戏列表
 */
public class MoregameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is read once at creation, so a callback set later is not seen by this
        // screen.
        MoregameCallback callback = ATPUSH.getInstance().getMoregameCallback();
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (callback != null) {
                    callback.onJump(url);
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Returning true keeps the WebView from loading the link itself.
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("web_url"));
        FrameLayout layout = new FrameLayout(this);
        layout.addView(webView);
        layout.addView(InteractionView.closeButton(this, () -> {
            // onClose runs right after finish is requested, while the screen is already closing.
            finish();
            if (callback != null) {
                callback.onClose();
            }
        }));
        setContentView(layout);
    }
}
