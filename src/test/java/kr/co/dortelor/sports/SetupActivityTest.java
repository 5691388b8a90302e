/*
 * Exercises SetupActivity against the local push server. The push and popup switches, each
 * confirmed through an HTML dialog, register or unregister the stored token over https. The tests
 * also cover the offline dialog, the version line and update button, cookie and cache deletion,
 * and the login line. Preferences are written before the screen is built, because the tests expect
 * it to show what they hold.
 */
package kr.co.dortelor.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    /**
     * The same site whose khan_uid cookie LogInActivity reads.
     */
    private static final String SITE = "http://sports-news.example/";
    private PushServer server;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // No cleartext port: the token goes over https only.
        server = new PushServer(0, 443);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0);
        // The stored token that the switches send; the server's table is then keyed by it.
        prefs.edit().putString("regId", "token-1").apply();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private SetupActivity open(String pushYN, String pushPopYN) {
        // Written before the build so the screen starts with these checkbox states.
        prefs.edit().putString("pushYN", pushYN).putString("pushPopYN", pushPopYN).apply();
        return Robolectric.buildActivity(SetupActivity.class).setup().get();
    }

    /** Taps a view, then the HTML dialog's confirm or cancel button. */
    static void tapAndAnswer(SetupActivity setup, int viewId, int answerId) {
        setup.findViewById(viewId).performClick();
        // The first idle lets the click show the confirm dialog; the second runs the work the
        // answer posts.
        shadowOf(Looper.getMainLooper()).idle();
        setup.confirmDialog.getDialog().findViewById(answerId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushOnRegistersTheToken() throws Exception {
        SetupActivity setup = open("N", "N");
        tapAndAnswer(setup, R.id.pushSetChk, R.id.confirmBtn);
        // Registration runs in the background, so the test waits until the server holds the token.
        SplashActivityTest.idleUntil(() -> server.tokens.containsKey("token-1"));

        assertEquals("Y", prefs.getString("pushYN", ""));
        assertTrue(setup.pushSetCheck.isChecked());
        // Index 3 of the stored entry is the platform field.
        assertEquals("Android", server.tokens.get("token-1")[3]);
        assertEquals("뉴스 속보 알림 서비스가 설정되었습니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushOffUnregistersTheTokenAndClearsThePopup() throws Exception {
        // The token is on the server beforehand so that unregistering has something to remove.
        server.tokens.put("token-1", new String[4]);
        SetupActivity setup = open("Y", "Y");
        // Tapping the label acts like tapping the checkbox.
        tapAndAnswer(setup, R.id.pushSetText, R.id.confirmBtn);
        SplashActivityTest.idleUntil(() -> !server.tokens.containsKey("token-1"));

        assertNull(server.tokens.get("token-1"));
        assertEquals("N", prefs.getString("pushYN", ""));
        // Turning push off also turns the popup off.
        assertEquals("N", prefs.getString("pushPopYN", ""));
        assertFalse(setup.pushSetCheck.isChecked());
        assertFalse(setup.pushPopCheck.isChecked());
    }

    @Test
    public void aServerThatDoesNotAnswerDoesNotHoldTheScreen() throws Exception {
        // With the server stopped, the tap and the answer happen while the socket from
        // silentPushPort is still open, so the tap returns without waiting for a reply.
        server.stop();
        SetupActivity setup = open("N", "N");
        try (ServerSocket silent = SplashActivityTest.silentPushPort()) {
            tapAndAnswer(setup, R.id.pushSetChk, R.id.confirmBtn);
            assertFalse(silent.isClosed());
        }
        // The failed post's empty reply arrives on the UI thread without harm.
        SplashActivityTest.idleUntil(() -> ShadowLog.getLogsForTag("SetupActivity").size() > 1);
        // The second log line records the failed registration's null result.
        assertEquals("Json Result : registrationToServer : null", ShadowLog.getLogsForTag("SetupActivity").get(1).msg);
    }

    @Test
    public void cancelRestoresTheCheckbox() {
        SetupActivity setup = open("N", "N");
        // Cancelling puts the checkbox back, saves nothing and sends nothing.
        tapAndAnswer(setup, R.id.pushSetChk, R.id.cancelBtn);

        assertFalse(setup.pushSetCheck.isChecked());
        assertEquals("N", prefs.getString("pushYN", ""));
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void offlineTapShowsTheNetworkDialog() {
        SetupActivity setup = open("N", "N");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        // Offline, the tap shows the network alert instead of the confirm dialog, which is never
        // created.
        setup.findViewById(R.id.pushSetChk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(setup.confirmDialog.getDialog());
    }

    @Test
    public void popupOnTurnsPushOnAndRegistersTheToken() throws Exception {
        SetupActivity setup = open("N", "N");
        // Turning popups on also turns push on, so the token is registered.
        tapAndAnswer(setup, R.id.pushPopChk, R.id.confirmBtn);
        SplashActivityTest.idleUntil(() -> server.tokens.containsKey("token-1"));

        assertEquals("Y", prefs.getString("pushPopYN", ""));
        assertEquals("Y", prefs.getString("pushYN", ""));
        assertTrue(setup.pushSetCheck.isChecked() && setup.pushPopCheck.isChecked());
        assertTrue(server.tokens.containsKey("token-1"));
    }

    @Test
    public void versionsShowAndTheUpdateButtonOpensTheStoreOnlyWhenDue() {
        prefs.edit().putString("currentVer", "1.0").putString("updateVer", "1.1").putString("updateVerYN", "N").apply();
        SetupActivity setup = open("Y", "N");
        // The version texts come straight from currentVer and updateVer.
        assertEquals("1.0", setup.currentVersionText.getText().toString());
        assertEquals("1.1", setup.updateVersionText.getText().toString());
        // With updateVerYN "N" the update button starts nothing; with "Y" it opens the store page
        // for the app's package.
        setup.findViewById(R.id.updateBtn).performClick();
        assertNull(shadowOf(setup).getNextStartedActivity());

        prefs.edit().putString("updateVerYN", "Y").apply();
        setup = open("Y", "N");
        setup.findViewById(R.id.updateBtn).performClick();
        Intent store = shadowOf(setup).getNextStartedActivity();
        assertEquals("market://details?id=kr.co.dortelor.sports", store.getDataString());

        setup.findViewById(R.id.backBtn).performClick();
        assertTrue(setup.isFinishing());
    }

    @Test
    public void deletingCookiesLogsOutLocallyAndDeletingTheCacheClearsIt() {
        // MainActivity and SubActivity are opened first so that both WebViews exist and their
        // reloads can be counted.
        MainActivityTest.launch();
        SubActivityTest.open(SubActivityTest.ARTICLE);
        CookieManager.getInstance().setCookie(SITE, "khan_uid=reader");
        prefs.edit().putString("loginId", "reader").putString("simpleLogin", "Y").apply();
        SetupActivity setup = open("N", "N");
        // With the login cookie set, opening the screen shows the id and records loginOk.
        assertEquals("reader >", SetupActivity.loginText.getText().toString());
        assertEquals("Y", prefs.getString("loginOk", ""));

        // Deleting cookies removes the login cookie, resets the login line and loginOk, and
        // reloads both WebViews; while simpleLogin is "Y", loginId is kept.
        tapAndAnswer(setup, R.id.cookieBtn, R.id.confirmBtn);
        assertNull(MainActivity.getCookieValue(SITE, "khan_uid"));
        assertEquals("로그인 하세요 >", SetupActivity.loginText.getText().toString());
        assertEquals("", prefs.getString("loginOk", "Y"));
        assertEquals("reader", prefs.getString("loginId", ""));
        assertEquals(1, shadowOf(MainActivity.mainWebView).getReloadInvocations());
        assertEquals(1, shadowOf(SubActivity.webView).getReloadInvocations());
        assertEquals("쿠키가 삭제되었습니다", ShadowToast.getTextOfLatestToast());
        prefs.edit().putString("simpleLogin", "N").apply();
        // The cookie layer does the same as the button; with simpleLogin "N" loginId is cleared
        // too.
        tapAndAnswer(setup, R.id.cookieLayer, R.id.confirmBtn);
        assertEquals("", prefs.getString("loginId", "reader"));

        assertFalse(shadowOf(MainActivity.mainWebView).wasClearFormDataCalled());
        // Deleting the cache also clears the main WebView's form data.
        tapAndAnswer(setup, R.id.cacheBtn, R.id.confirmBtn);
        assertTrue(shadowOf(MainActivity.mainWebView).wasClearFormDataCalled());
        assertEquals("캐쉬가 삭제되었습니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLoginLineOpensTheLoginWhoseUserThenShows() {
        SetupActivity setup = open("N", "N");
        assertEquals("로그인 하세요 >", SetupActivity.loginText.getText().toString());
        setup.myInfoLayout.performClick();
        Intent intent = shadowOf(setup).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), intent.getComponent().getClassName());

        LogInActivity login = Robolectric.buildActivity(LogInActivity.class, intent).setup().get();
        WebViewClient client = shadowOf(login.webView).getWebViewClient();
        // A cookie whose name only starts with khan_uid does not count, so the screen stays open.
        CookieManager.getInstance().setCookie(SITE, "khan_uid_seen=1");
        client.onPageFinished(login.webView, SITE + "login.html");
        assertFalse(login.isFinishing());
        CookieManager.getInstance().setCookie(SITE, "khan_uid=reader");
        // Once khan_uid is set, the next finished page closes the login, and the settings screen's
        // static login text shows the id.
        client.onPageFinished(login.webView, SITE);
        assertTrue(login.isFinishing());
        assertEquals("reader >", SetupActivity.loginText.getText().toString());
        assertEquals("Y", prefs.getString("loginOk", ""));
        // No id was stored before, so the login's id is kept.
        assertEquals("reader", prefs.getString("loginId", ""));
    }
}
