package kr.co.dortelor.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private PushServer server;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // Binding throws IOException while another server still holds either port, which is why
        // every test must end in stopServer.
        server = new PushServer(80, 443);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper's due work until done holds, giving background posts up to five seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of a 10 ms sleep give about five seconds. The loop stops as soon as done
        // holds. At the limit it returns without failing, so the assertions that follow report the
        // timeout. Sleeping before each idle lets worker threads post their results first.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Takes the push servers' https port and answers nothing; closes it after five seconds if the test has not. */
    static ServerSocket silentPushPort() throws IOException {
        // This binding only works after the push server has stopped. Connections queue in the
        // backlog but are never accepted, so a client's request hangs.
        final ServerSocket silent = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        // The daemon timer never keeps the JVM alive. Closing the socket makes hung connections
        // fail within five seconds even if the test never closes it.
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    silent.close();
                } catch (IOException ignored) {
                }
            }
        }, 5000);
        return silent;
    }

    @Test
    public void onlineStoresTheLatestVersionRenewsTheTokenAndCloses() throws Exception {
        // Installed version "1.0" (asserted below) is older than "1.1", so an update is flagged.
        server.latest.put("sports", "1.1");
        prefs.edit().putString("regId", "token-1").apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for two separate posts: the version check and the token renewal.
        idleUntil(() -> prefs.contains("updateVerYN") && server.tokens.containsKey("token-1"));

        assertEquals("1.0", prefs.getString("currentVer", ""));
        assertEquals("1.1", prefs.getString("updateVer", ""));
        assertEquals("Y", prefs.getString("updateVerYN", ""));
        assertEquals("Y", prefs.getString("pushYN", ""));
        // Index 0 of the recorded array is postKey[3], here the package name.
        assertEquals("kr.co.dortelor.sports", server.tokens.get("token-1")[0]);
        assertFalse(splash.isFinishing());
        // The splash closes after a delay that one second of main-looper time covers.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theSameVersionNeedsNoUpdate() throws Exception {
        server.latest.put("sports", "1.0");
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleUntil(() -> prefs.contains("updateVerYN"));
        assertEquals("N", prefs.getString("updateVerYN", ""));
    }

    @Test
    public void aServerThatDoesNotAnswerDoesNotHoldTheSplash() throws Exception {
        // Frees port 443 for silentPushPort.
        server.stop();
        try (ServerSocket silent = silentPushPort()) {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // setup has already returned while the request still hangs, so onCreate does not wait
            // on the server.
            assertFalse(silent.isClosed());
        }
        // The socket is closed now, so the request fails, yet updateVerYN is still expected to be
        // written.
        idleUntil(() -> prefs.contains("updateVerYN"));
    }

    @Test
    public void offlineShowsTheNetworkDialogAndAsksNothing() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity must treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        // A stored token that is never posted shows that no renewal is sent offline.
        prefs.edit().putString("regId", "token-2").apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(prefs.contains("updateVer"));
        assertTrue(server.tokens.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Unlike the online case, the splash stays open.
        assertFalse(splash.isFinishing());
    }
}
