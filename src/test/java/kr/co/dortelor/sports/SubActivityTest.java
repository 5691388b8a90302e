/*
 * Robolectric tests cover SubActivity and EtcActivity. Each opens the activity with a TARGET_URL
 * extra. The tests then drive its toolbar views, WebViewClient and WebChromeClient callbacks, and
 * onActivityResult. They check the intents it starts and, through ShadowWebView, what its WebView
 * loads. SubActivity.webView is static and is read again after each open, so it belongs to the
 * most recently created activity. open empties the application's started-activity queue, so
 * nextStarted and MainActivityTest.nextStartedData see only intents raised after setup.
 */
package kr.co.dortelor.sports;

import static kr.co.dortelor.sports.MainActivityTest.assertOpened;
import static kr.co.dortelor.sports.MainActivityTest.nextStartedData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SubActivityTest {
    /**
     * A page on the app's own site, which stays in the web view; other hosts are routed elsewhere.
     */
    static final String ARTICLE = "http://app.daily.press.example/a.html";

    static SubActivity open(String url) {
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, new Intent().putExtra("TARGET_URL", url))
                .setup().get();
        // Without clearing, intents started during setup would be returned by the first
        // nextStarted call.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return sub;
    }

    static Intent nextStarted() {
        // Returns the oldest queued intent and removes it, or null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A file chooser request, from a page's file input, with or without capture. */
    static class Chooser extends WebChromeClient.FileChooserParams {
        final boolean capture;

        Chooser(boolean capture) {
            this.capture = capture;
        }

        public int getMode() {
            return MODE_OPEN;
        }

        public String[] getAcceptTypes() {
            return new String[] {"image/*"};
        }

        public boolean isCaptureEnabled() {
            return capture;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        public Intent createIntent() {
            return null;
        }
    }

    @Test
    public void opensItsTargetUrlTheStoreOrCloses() {
        open(ARTICLE);
        assertEquals(ARTICLE, shadowOf(SubActivity.webView).getLastLoadedUrl());
        Robolectric.buildActivity(SubActivity.class,
                new Intent().putExtra("TARGET_URL", "https://play.google.com/store/apps/details?id=com.example")).setup();
        assertEquals("market://details?id=com.example", nextStartedData());
        // An unparsable target finishes the activity at once.
        assertTrue(open("not an address").isFinishing());
    }

    @Test
    public void toolbarButtonsDoTheirJobs() {
        SubActivity sub = open(ARTICLE);
        WebView web = SubActivity.webView;
        ShadowWebView shadow = shadowOf(web);

        // The setup button toggles moreLayer between VISIBLE and GONE.
        sub.setupBtn.performClick();
        assertEquals(View.VISIBLE, sub.moreLayer.getVisibility());
        sub.setupBtn.performClick();
        assertEquals(View.GONE, sub.moreLayer.getVisibility());

        // The received title is used by sharing.
        shadow.getWebChromeClient().onReceivedTitle(web, "Title");
        sub.shareBtn.performClick();
        // The share intent is wrapped in EXTRA_INTENT of the started chooser. Its text is the
        // title, two spaces, then the current URL.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("Title  " + ARTICLE, share.getStringExtra(Intent.EXTRA_TEXT));
        sub.newsBtnLayout.performClick();
        // The news button loads news_flash.html on the same host.
        assertEquals("http://app.daily.press.example/news_flash.html", shadow.getLastLoadedUrl());
        sub.replyView.performClick();
        // The reply view calls the page's own reply_url function through a javascript: URL.
        assertEquals("javascript:reply_url()", shadow.getLastLoadedUrl());
        sub.goRefreshBtn.performClick();
        assertEquals(1, shadow.getReloadInvocations());
        sub.settingBtnLayout.performClick();
        assertOpened(SetupActivity.class, null);

        shadow.pushEntryToHistory(ARTICLE);
        shadow.pushEntryToHistory("http://app.daily.press.example/b.html");
        // History now stands on ARTICLE with b.html ahead, so the next button can go forward.
        web.goBack();
        sub.goNextBtn.performClick();
        assertEquals(1, shadow.getGoForwardInvocations());

        // A page start followed by two history updates for the same URL sets up the case checked
        // below.
        shadow.getWebViewClient().onPageStarted(web, ARTICLE, null);
        shadow.getWebViewClient().doUpdateVisitedHistory(web, ARTICLE, false);
        shadow.getWebViewClient().doUpdateVisitedHistory(web, ARTICLE, false);
        shadow.setCanGoBack(true);
        sub.goPrevBtn.performClick();
        // One goBack came from the direct call above, so this single click called goBack twice.
        assertEquals(3, shadow.getGoBackInvocations());
        shadow.setCanGoBack(false);
        // With no history left, the back button closes the screen instead.
        sub.goPrevBtn.performClick();
        assertTrue(sub.isFinishing());
        sub = open(ARTICLE);
        sub.goHomeBtn.performClick();
        assertTrue(sub.isFinishing());
    }

    @Test
    public void linksAreRoutedByTheirKind() throws Exception {
        // Launching MainActivity creates MainActivity.mainWebView, which the home-URL case
        // reloads.
        MainActivityTest.launch();
        SubActivity sub = open(ARTICLE);
        WebView web = SubActivity.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The app's own scheme with q=appstore opens this app's store page.
        client.shouldOverrideUrlLoading(web, "kyunghyang://detail?q=appstore");
        assertEquals("market://details?id=kr.co.dortelor.sports", nextStartedData());
        // sms: and mailto: links start ACTION_SENDTO with the link as data.
        client.shouldOverrideUrlLoading(web, "sms:0101234567");
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:0101234567", sms.getDataString());
        client.shouldOverrideUrlLoading(web, "mailto:desk@press.example");
        assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());
        client.shouldOverrideUrlLoading(web, "market://details?id=com.example");
        assertEquals("market://details?id=com.example", nextStartedData());
        // An intent: URL leads to the market page of the package it names.
        client.shouldOverrideUrlLoading(web, "intent://open#Intent;scheme=x;package=com.example;end");
        assertEquals("market://details?id=com.example", nextStartedData());
        client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=com.example");
        assertEquals("market://details?id=com.example", nextStartedData());

        // Own-site links return false and are loaded in this web view.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://app.daily.press.example/b.html"));
        assertEquals("http://app.daily.press.example/b.html", shadowOf(web).getLastLoadedUrl());
        // Comment pages on livere.com also stay in this web view.
        client.shouldOverrideUrlLoading(web, "https://livere.com/comments");
        assertEquals("https://livere.com/comments", shadowOf(web).getLastLoadedUrl());
        // Any other host returns true and opens EtcActivity with the URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.other.example/"));
        assertOpened(EtcActivity.class, "http://www.other.example/");

        assertFalse(sub.isFinishing());
        // The home URL with app_page=main reloads the main web view once and closes this screen
        // instead of loading.
        client.shouldOverrideUrlLoading(web, MainActivity.getHomeUrl() + "?app_page=main");
        assertEquals(1, shadowOf(MainActivity.mainWebView).getReloadInvocations());
        assertTrue(sub.isFinishing());

        sub = open(ARTICLE);
        // q=close closes the screen.
        shadowOf(SubActivity.webView).getWebViewClient().shouldOverrideUrlLoading(SubActivity.webView, "kyunghyang://detail?q=close");
        assertTrue(sub.isFinishing());
    }

    @Test
    public void aPickedOrTakenPhotoGoesBackToThePage() {
        SubActivity sub = open(ARTICLE);
        WebChromeClient chrome = shadowOf(SubActivity.webView).getWebChromeClient();
        final List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        };

        // Without capture, the activity starts a chooser for result that wraps an
        // ACTION_GET_CONTENT intent.
        chrome.onShowFileChooser(SubActivity.webView, page, new Chooser(false));
        Intent gallery = shadowOf(sub).getNextStartedActivityForResult().intent
                .getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // Request code 2002 with RESULT_OK hands the picked URI from the result data to the page
        // as a one-element array.
        sub.onActivityResult(2002, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answers.get(0)[0]);

        // With capture, the camera intent carries an EXTRA_OUTPUT URI from the app's file
        // provider.
        chrome.onShowFileChooser(SubActivity.webView, page, new Chooser(true));
        Intent camera = shadowOf(sub).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri taken = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("content://kr.co.dortelor.sports.fileprovider/files/fokCamera.png", taken.toString());
        // The camera returns no data, so the activity answers with its own output URI.
        sub.onActivityResult(2002, Activity.RESULT_OK, null);
        assertEquals(taken, answers.get(1)[0]);

        chrome.onShowFileChooser(SubActivity.webView, page, new Chooser(false));
        // A cancelled pick answers the page with null, releasing its callback.
        sub.onActivityResult(2002, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(2));
    }

    @Test
    public void theStatusBarFollowsTheSiteAndSslErrorsAreAsked() {
        SubActivity sub = open(ARTICLE);
        WebViewClient client = shadowOf(SubActivity.webView).getWebViewClient();
        // Pages on the magazine host give the weekly colour; any other host gives the main one.
        client.onPageStarted(SubActivity.webView, "http://app.magazine.press.example/", null);
        assertEquals(sub.getColor(R.color.colorWeekly), sub.getWindow().getStatusBarColor());
        client.onPageStarted(SubActivity.webView, "http://www.other.example/", null);
        assertEquals(sub.getColor(R.color.colorKhan), sub.getWindow().getStatusBarColor());

        // Choosing the positive button of the SSL error dialog lets the page proceed.
        assertEquals(List.of("proceed"),
                MainActivityTest.answerSslError(client, SubActivity.webView, DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void etcActivityShowsAnOutsidePage() {
        EtcActivity etc = Robolectric.buildActivity(EtcActivity.class,
                new Intent().putExtra("TARGET_URL", "http://www.other.example/")).setup().get();
        // etc.webView is an instance field and holds the page from TARGET_URL.
        assertEquals("http://www.other.example/", shadowOf(etc.webView).getLastLoadedUrl());
        shadowOf(etc.webView).setCanGoBack(true);
        // Back moves through the web view's history while it can go back, and finishes once it
        // cannot.
        etc.onBackPressed();
        assertEquals(1, shadowOf(etc.webView).getGoBackInvocations());
        shadowOf(etc.webView).setCanGoBack(false);
        etc.onBackPressed();
        assertTrue(etc.isFinishing());
    }
}
