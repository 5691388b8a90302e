/*
 * Displays the address passed in the TARGET_URL extra in a WebView with JavaScript on, built in
 * code with no layout file; the back key walks that WebView's history and closes the screen once
 * none is left.
 */
package kr.co.dortelor.sports;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a page outside the portal, given as TARGET_URL, in its own WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class EtcActivity extends Activity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView rather than handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("TARGET_URL"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
