/*
 * Loads the site's login page in a WebView and checks the site's cookie after every finished page;
 * once a user id is found it updates the settings screen's login line, records the login in the
 * "pref" store and closes.
 */
package kr.co.dortelor.sports;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the site's login page. Once the site has set its login cookie, the user is put on the
 * settings screen and this screen closes.
 */
@SuppressLint("SetJavaScriptEnabled")
public class LogInActivity extends Activity {
    public static final String SITE_URL = "http://sports-news.example/";
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page, the login form included, so it returns until the cookie
                // exists; a cookie such as khan_uid_seen does not count, as the settings tests
                // show.
                String userId = MainActivity.getCookieValue(SITE_URL, "khan_uid");
                if (userId == null) {
                    return;
                }
                SetupActivity.setLoginText(userId);
                SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit().putString("loginOk", "Y");
                // Only a first login stores the id: an id already kept is left as it is.
                if (prefs.getString("loginId", "").equals("")) {
                    editor.putString("loginId", userId);
                }
                editor.apply();
                finish();
            }
        });
        setContentView(webView);
        webView.loadUrl(SITE_URL + "login.html");
    }
}
