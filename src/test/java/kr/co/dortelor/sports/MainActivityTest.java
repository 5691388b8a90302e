/*
 * Exercises MainActivity under Robolectric: its start and the splash it opens, the more menu, how
 * its WebView client routes links to other screens or the store, the back and menu keys, the
 * offline dialog, the status bar colour, SSL errors and the local logout on close. The helpers
 * read started screens from the application's list, so each assertion consumes one started intent,
 * in order.
 */
package kr.co.dortelor.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Home page that the main WebView loads on start and again on retry after the offline dialog.
     */
    static final String HOME = "http://mobile.athletics.newsportal.example/?app_page=main";

    /** Starts MainActivity and takes the screens it opens off the list of started screens. */
    static MainActivity launch() {
        // setup() takes the activity through create, start and resume, so the WebView exists and
        // the splash has already been started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the splash and any other launch intents so that assertions see only what the test
        // itself triggers.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    static void assertOpened(Class<?> screen, String targetUrl) {
        // Takes the next intent recorded for the application, so calls must follow the order in
        // which screens were opened.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        assertEquals(targetUrl, opened.getStringExtra("TARGET_URL"));
    }

    static String nextStartedData() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Reports an SSL error and answers the question with the given button. */
    static List<String> answerSslError(WebViewClient client, WebView view, int button) {
        final List<String> answers = new ArrayList<>();
        // Records which of the handler's two answers the dialog's button gives.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        SslCertificate certificate = new SslCertificate("a", "b", "2020-01-01", "2030-01-01");
        client.onReceivedSslError(view, handler, new SslError(SslError.SSL_UNTRUSTED, certificate, "https://x.example/"));
        // The question appears as the latest alert dialog; idling afterwards runs the work the
        // click posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return answers;
    }

    @Test
    public void launcherOpensTheHomePageWithTheSplashOverIt() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("kr.co.dortelor.sports");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ShadowWebView web = shadowOf(MainActivity.mainWebView);
        assertEquals(HOME, web.getLastLoadedUrl());
        // Only the end is checked, since the WebView's default string comes first.
        assertTrue(MainActivity.mainWebView.getSettings().getUserAgentString().endsWith(" KHAN (sports, 1.0)"));
        // CAMERA must be the second permission of the last request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreMenuTogglesAndOpensSettingsNewsAndServices() {
        MainActivity main = launch();
        // The first click shows the layer with an animation; the second hides it as GONE.
        main.moreButton.performClick();
        assertEquals(View.VISIBLE, main.moreLayer.getVisibility());
        assertNotNull(main.moreLayer.getAnimation());
        main.moreButton.performClick();
        assertEquals(View.GONE, main.moreLayer.getVisibility());

        main.setupLayer.performClick();
        // Settings opens with no TARGET_URL extra.
        assertOpened(SetupActivity.class, null);
        main.newsLayer.performClick();
        assertOpened(SubActivity.class, "http://mobile.athletics.newsportal.example/news_flash.html");
        main.serviceLayer.performClick();
        assertOpened(SubActivity.class, "http://mobile.newsportal.example/service_menu.html?med_id=sports");
    }

    @Test
    public void linksGoToArticlesTheStoreOrOtherSites() {
        launch();
        WebView web = MainActivity.mainWebView;
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A link on the sports host returns false and stays in the main WebView; other portal
        // pages open in SubActivity.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://mobile.athletics.newsportal.example/"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://mobile.newsportal.example/article/1.html"));
        assertOpened(SubActivity.class, "http://mobile.newsportal.example/article/1.html");
        client.shouldOverrideUrlLoading(web, "market://details?id=com.example");
        assertEquals("market://details?id=com.example", nextStartedData());
        // A store web link is rewritten to the market scheme with the same id before it is
        // started.
        client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=com.example");
        assertEquals("market://details?id=com.example", nextStartedData());
        client.shouldOverrideUrlLoading(web, "http://www.other.example/page.html");
        assertOpened(EtcActivity.class, "http://www.other.example/page.html");
        // photo_collection goes to EtcActivity even though it is on the portal host.
        client.shouldOverrideUrlLoading(web, "http://mobile.newsportal.example/photo_collection.html");
        assertOpened(EtcActivity.class, "http://mobile.newsportal.example/photo_collection.html");
    }

    @Test
    public void backGoesBackElseClosesOnTheSecondPressWithinASecond() {
        MainActivity main = launch();
        shadowOf(MainActivity.mainWebView).setCanGoBack(true);
        // With history, the back press only moves the WebView back.
        main.onBackPressed();
        assertEquals(1, shadowOf(MainActivity.mainWebView).getGoBackInvocations());
        shadowOf(MainActivity.mainWebView).setCanGoBack(false);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no history, the first press only shows the exit toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("'뒤로'버튼 한번 더  누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        // One second later the window has passed: the next press counts as a first press again,
        // and the press after it, within the window, closes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());

        main = launch();
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        // The menu key closes the same way, on a second press.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        assertEquals("'메뉴'버튼  한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlinePageLoadShowsTheDialogOnceAndRetryReloads() {
        launch();
        goOffline();
        WebView web = MainActivity.mainWebView;
        web.loadUrl("https://mobile.newsportal.example/secure.html");
        // Two progress reports while offline show one dialog, not two.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The negative button is the retry: it reloads HOME, and the next progress report can show
        // the dialog again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aTargetUrlOpensTheArticle() {
        Intent intent = new Intent().putExtra("TARGET_URL", "http://mobile.newsportal.example/a.html");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The home page still loads underneath while the target opens in SubActivity.
        assertEquals(HOME, shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
        assertOpened(SubActivity.class, "http://mobile.newsportal.example/a.html");
    }

    @Test
    public void theStatusBarFollowsTheSite() {
        MainActivity main = launch();
        WebViewClient client = shadowOf(MainActivity.mainWebView).getWebViewClient();
        client.onPageStarted(MainActivity.mainWebView, "http://mobile.women.newsportal.example/", null);
        // The colour is chosen in onPageStarted by host: the women's portal host gets colorLady
        // and other sites get colorKhan.
        assertEquals(main.getColor(R.color.colorLady), main.getWindow().getStatusBarColor());
        client.onPageStarted(MainActivity.mainWebView, "http://www.other.example/", null);
        assertEquals(main.getColor(R.color.colorKhan), main.getWindow().getStatusBarColor());
    }

    @Test
    public void anSslErrorAsksWhetherToGoOn() {
        launch();
        WebViewClient client = shadowOf(MainActivity.mainWebView).getWebViewClient();
        // Positive proceeds and negative cancels, each exactly once.
        assertEquals(List.of("proceed"), answerSslError(client, MainActivity.mainWebView, DialogInterface.BUTTON_POSITIVE));
        assertEquals(List.of("cancel"), answerSslError(client, MainActivity.mainWebView, DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void closingLogsOutLocally() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0);
        prefs.edit().putString("loginOk", "Y").apply();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // The default "Y" shows that the key is kept with an empty value, not removed.
        assertEquals("", prefs.getString("loginOk", "Y"));
    }
}
