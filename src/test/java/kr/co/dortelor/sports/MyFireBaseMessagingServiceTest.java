/*
 * Drives MyFireBaseMessagingService through Robolectric with intents shaped like the push
 * library's: a new token, data messages and a deleted-messages notice. Each test sets the push
 * preferences, delivers, waits for the service to stop itself, then checks the notifications
 * posted, the server's token table, the preferences, the log and the screens started.
 */
package kr.co.dortelor.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class MyFireBaseMessagingServiceTest {
    private PushServer server;
    private Application app;
    private SharedPreferences prefs;
    /**
     * The shared notification manager; its shadow lists every posted notification by id.
     */
    private NotificationManager notifications;

    @Before
    public void startServer() throws Exception {
        // No cleartext port: the token goes over https only.
        server = new PushServer(0, 443);
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("pref", 0);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void deliver(Intent intent) throws InterruptedException {
        // create() and startCommand(0, 1) hand the intent to the service as the system would.
        MyFireBaseMessagingService service =
                Robolectric.buildService(MyFireBaseMessagingService.class, intent).create().startCommand(0, 1).get();
        // The push library calls back on a worker thread: the main looper runs until it is done.
        for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
            // At most 1000 rounds of 10 ms: the wait gives up after about ten seconds without
            // failing on its own.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void deliverMessage(String id, String banner) throws InterruptedException {
        // Every message has the same sender and article address; only the id and the banner vary.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender").putExtra("msg", "Title").putExtra("msg_body", "Body")
                .putExtra("msg_url", "http://mobile.newsportal.example/a.html")
                .putExtra("msg_id", id).putExtra("msg_img", banner));
    }

    @Test
    public void aNewTokenCreatesTheChannelAndIsRegistered() throws Exception {
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-9"));

        // The channel "sports_news" exists after a token arrives, before any message is shown.
        assertNotNull(notifications.getNotificationChannel("sports_news"));
        // The server keeps the app's package at index 0 of the token's entry.
        assertEquals("kr.co.dortelor.sports", server.tokens.get("token-9")[0]);
        assertEquals("token-9", prefs.getString("regId", ""));

        // An empty token is ignored, so regId keeps token-9.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", ""));
        assertEquals("token-9", prefs.getString("regId", ""));
    }

    @Test
    public void aMessageWithPushOnShowsOneNotificationWithItsBanner() throws Exception {
        prefs.edit().putString("pushYN", "Y").apply();
        // Writes a real 40 by 20 PNG so the service has a banner to load through a file address.
        File banner = new File(app.getFilesDir(), "banner.png");
        try (FileOutputStream out = new FileOutputStream(banner)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Share";
        twitter.activityInfo.applicationInfo = new ApplicationInfo();
        twitter.activityInfo.applicationInfo.packageName = "com.twitter.android";
        // Registers one app as the answer to a plain-text send, so the first share action targets
        // it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);

        deliverMessage("7", "file://" + banner.getPath());

        // The message's msg_id, 7, is also the notification id.
        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The big picture style stores its bitmap under EXTRA_PICTURE.
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class);
        // loaded at 512x256; the notification then shrinks big pictures to its own maximum
        assertTrue(picture.getWidth() > 40 && picture.getWidth() == 2 * picture.getHeight());
        // The notification clears itself when tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Three actions in order: the registered share app, a web share page with the article
        // address URL-encoded as its u parameter, and a store page.
        assertEquals(3, notification.actions.length);
        assertEquals("com.twitter.android",
                shadowOf(notification.actions[0].actionIntent).getSavedIntent().getComponent().getPackageName());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2Fmobile.newsportal.example%2Fa.html",
                shadowOf(notification.actions[1].actionIntent).getSavedIntent().getDataString());
        assertEquals("market://details?id=com.kakao.talk",
                shadowOf(notification.actions[2].actionIntent).getSavedIntent().getDataString());
        // Tapping the notification opens MainActivity with the article as TARGET_URL.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://mobile.newsportal.example/a.html", open.getStringExtra("TARGET_URL"));

        notifications.cancelAll();
        // The same id delivered again posts nothing; an empty banner by itself does not prevent a
        // notification, as id 9 shows.
        deliverMessage("7", "");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aMessageWithoutAddressOrBannerOpensTheNewsFlash() throws Exception {
        prefs.edit().putString("pushYN", "Y").apply();
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("msg", "Title").putExtra("msg_body", "Body").putExtra("msg_id", "10"));

        Notification notification = shadowOf(notifications).getNotification(10);
        // Without msg_url the notification falls back to the news-flash page.
        assertEquals("http://m.newsapp.example/news_flash.html",
                shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("TARGET_URL"));
    }

    @Test
    public void deletedMessagesAreLogged() throws Exception {
        prefs.edit().putString("pushYN", "Y").apply();
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message_type", "deleted_messages"));
        // Only the log line is written; no notification is posted.
        assertEquals("Messageon DeletedMessages", ShadowLog.getLogsForTag("MyFirebaseMsgService").get(0).msg);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void pushOffShowsNothing() throws Exception {
        prefs.edit().putString("pushYN", "N").apply();
        // With pushYN "N" a full message posts nothing.
        deliverMessage("8", "");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void withPopupsOnTheMessageOpensThePopup() throws Exception {
        // Both switches are on here, push and popup.
        prefs.edit().putString("pushYN", "Y").putString("pushPopYN", "Y").apply();
        deliverMessage("9", "");
        assertNotNull(shadowOf(notifications).getNotification(9));

        // With popups on, the service also starts ShowMsgActivity, recorded on the application.
        Intent popupIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowMsgActivity.class.getName(), popupIntent.getComponent().getClassName());
        ShowMsgActivity popup = Robolectric.buildActivity(ShowMsgActivity.class, popupIntent).setup().get();
        // The popup shows msg_body.
        assertEquals("Body", popup.messageText.getText().toString());

        popup.findViewById(R.id.alertCloseBtn).performClick();
        assertTrue(popup.isFinishing());
        // Closing the popup leaves the notification in place.
        assertNotNull(shadowOf(notifications).getNotification(9));

        popup = Robolectric.buildActivity(ShowMsgActivity.class, popupIntent).setup().get();
        // The article button reopens MainActivity with clear-top for the same address and removes
        // the notification.
        popup.findViewById(R.id.articleViewBtn).performClick();
        Intent main = shadowOf(popup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("http://mobile.newsportal.example/a.html", main.getStringExtra("TARGET_URL"));
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(0, shadowOf(notifications).size());
    }
}
