/*
 * Turns incoming push data messages into notifications and registers refreshed push tokens with a
 * server. When a data message arrives and the stored pushYN preference is "Y", showNotification
 * reads the title, body, URL, id and image fields from the payload. It skips a message whose
 * msg_id matches the last one seen, then posts a notification: tapping it opens MainActivity on
 * the message URL, three actions share the message, and a ShowMsgActivity popup is optional.
 * onNewToken creates the notification channel on API 26+ and passes the token to
 * sendTokenToServer, which posts it and stores it as regId on an "OK" reply. The "pref"
 * SharedPreferences file holds the state these paths share: pushYN, pushPopYN, sportsNotiId and
 * regId.
 */
package kr.co.dortelor.sports;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import app.notify.bundle.BundleHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.messaging.FirebaseMessagingService;

import app.dialog.request.JsonPostTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    public int number = 0;

    /**
     * Parsed msg_img address of the latest message that had an image; overwritten by each such
     * message.
     */
    public Uri bannerUri;

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor = null;

    /**
     * Value of pushYN read on each message; an unset preference reads as "" and so counts as
     * disabled.
     */
    public String pushYn = "";
    public String pushPopYn;

    /**
     * Positional values for the token post, filled by sendTokenToServer in a fixed order: action
     * name, the "sports" tag, token, package name, app version, SDK level and platform name.
     */
    public String[] tokenParams = new String[7];
    private String register_url = "https://push.newsapp.example/renew_android_token.html";

    public MyFireBaseMessagingService() {
        super();
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(BundleHolder remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.bundle.getString("from"));

        // Preferences are reread on every message, so a change to pushYN applies from the next
        // message on.
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        pushYn = prefs.getString("pushYN", "");

        Log.d(TAG, "onMessage pushYN : " + pushYn);

        if (pushYn != null && pushYn.equals("Y")) {
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                // A message with an empty data map is dropped even when pushes are enabled.
                showNotification(remoteMessage);
            }
        }
    }

    /**
     * Builds and posts one notification from the data map, then optionally launches the popup
     * activity. It relies on prefs having been loaded by onMessageReceived before it is called.
     */
    public void showNotification(BundleHolder remoteMessage) {


        String check_body = "";
        Log.d(TAG, "Message data payload: " + remoteMessage.getData());


        Map<String, String> params = remoteMessage.getData();


            // Any of these keys may be absent and then reads as null; a null msg_body or msg_url
            // becomes the text "null" when concatenated below.
            String msg_title = params.get("msg");
            String msg_body = params.get("msg_body");
            String msg_url = params.get("msg_url");
            String msg_id = params.get("msg_id");
            int m_id = 0;
            // When present, msg_id must be a decimal integer, or parseInt throws; when absent,
            // every such message uses id 0.
            if (msg_id != null) {
                m_id = Integer.parseInt(msg_id);
            }

            String banner_url = params.get("msg_img");

            Log.d(TAG, "banner_url : " + banner_url);

            String sportsNotiId = prefs.getString("sportsNotiId", "");

            // Dedupe against the last posted id, e.g. stored "42" with incoming "42" skips the
            // whole notification, while "43" proceeds and replaces the stored value.
            if (sportsNotiId == null || !sportsNotiId.equals(msg_id)) {

                // The id is recorded before the notification is built, so a failure further down
                // still marks this msg_id as seen.
                editor = prefs.edit();
                editor.putString("sportsNotiId", params.get("msg_id"));
                editor.apply();

                //푸쉬 메세지
                Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                String check_app_twitter = "com.twitter.android";
                String check_app_facebook = "com.facebook.katana";
                String check_app_kakaotalk = "com.kakao.talk";

                boolean isTwitterReady = false;
                boolean isFacebookReady = false;
                boolean isKakaoReady = false;

                // Each share intent starts as a plain-text SEND with the title as subject and
                // "body - url" as text, e.g. body "B" and url "U" give "B - U".
                Intent intentShareTwitter = new Intent(Intent.ACTION_SEND);
                intentShareTwitter.setType("text/plain");

                check_body = msg_body + " - " + msg_url;
                intentShareTwitter.putExtra(Intent.EXTRA_SUBJECT, msg_title);
                intentShareTwitter.putExtra(Intent.EXTRA_TEXT, check_body);


                Intent intentShareFacebook = new Intent(Intent.ACTION_SEND);
                intentShareFacebook.setType("text/plain");

                check_body = msg_body + " - " + msg_url;
                intentShareFacebook.putExtra(Intent.EXTRA_SUBJECT, msg_title);
                intentShareFacebook.putExtra(Intent.EXTRA_TEXT, check_body);


                Intent intentShareKakao = new Intent(Intent.ACTION_SEND);
                intentShareKakao.setType("text/plain");

                check_body = msg_body + " - " + msg_url;
                intentShareKakao.putExtra(Intent.EXTRA_SUBJECT, msg_title);
                intentShareKakao.putExtra(Intent.EXTRA_TEXT, check_body);



                List<ResolveInfo> resInfo3 = null;
                List<ResolveInfo> resInfo2 = null;
                List<ResolveInfo> resInfo1 = null;


                // to see the list of available activities to perform the action specified in the manifest


                PackageManager packageManager3 = getPackageManager();
                // Each of the three lookups finds the first activity whose package name starts
                // with its prefix, pins the intent to that exact activity and sets the matching
                // ready flag; with no match the flag stays false and the fallback below replaces
                // the intent.
                resInfo3 = packageManager3.queryIntentActivities(intentShareTwitter, 0);
                for (ResolveInfo resolveInfo : resInfo3) {
                    String packageName1 = resolveInfo.activityInfo.packageName;
                    if (!packageName1.startsWith(check_app_twitter)) continue;

                    ComponentName name = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);

                    // NEW_TASK is needed because the intent is launched from a notification,
                    // outside any activity task.
                    intentShareTwitter.addCategory(Intent.CATEGORY_LAUNCHER);
                    intentShareTwitter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intentShareTwitter.setComponent(name);
                    intentShareTwitter.setPackage(resolveInfo.activityInfo.packageName);

                    isTwitterReady = true;
                    break;
                }


                PackageManager packageManager2 = getPackageManager();
                resInfo2 = packageManager2.queryIntentActivities(intentShareFacebook, 0);
                for (ResolveInfo resolveInfo : resInfo2) {
                    String packageName1 = resolveInfo.activityInfo.packageName;
                    if (!packageName1.startsWith(check_app_facebook)) continue;

                    ComponentName name = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);

                    intentShareFacebook.addCategory(Intent.CATEGORY_LAUNCHER);
                    intentShareFacebook.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intentShareFacebook.setComponent(name);
                    intentShareFacebook.setPackage(resolveInfo.activityInfo.packageName);

                    isFacebookReady = true;
                    break;
                }


                PackageManager packageManager1 = getPackageManager();
                resInfo1 = packageManager1.queryIntentActivities(intentShareKakao, 0);
                for (ResolveInfo resolveInfo : resInfo1) {
                    String packageName1 = resolveInfo.activityInfo.packageName;
                    if (!packageName1.startsWith(check_app_kakaotalk)) continue;

                    ComponentName name = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);

                    intentShareKakao.addCategory(Intent.CATEGORY_LAUNCHER);
                    intentShareKakao.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intentShareKakao.setComponent(name);
                    intentShareKakao.setPackage(resolveInfo.activityInfo.packageName);

                    isKakaoReady = true;
                    break;
                }


                // The fallback replaces the whole intent and drops the SEND extras. Title, body
                // and URL are carried, encoded, in the share URL instead, e.g. "T%20-%20B&url=U".
                if (!isTwitterReady) {
                    String tweetUrl = "http://twitter.com/share?text=" + Uri.encode(msg_title + " - " + msg_body) + "&url=" + Uri.encode(msg_url);
                    intentShareTwitter = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
                }

                if (!isFacebookReady) {
                    // Only the encoded message URL is carried by this fallback; the title and body
                    // are not.
                    String facebookUrl = "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(msg_url);
                    intentShareFacebook = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                }

                if (!isKakaoReady) {
                    String kakaoUrl = null;
                    try {
                        // With no matching app installed, this action opens the app's store page
                        // rather than sharing anything.
                        kakaoUrl = "market://details?id=com.kakao.talk";
                    } catch (android.content.ActivityNotFoundException anfe) {
                    }
                    intentShareKakao = new Intent(Intent.ACTION_VIEW, Uri.parse(kakaoUrl));
                }


                // Tapping the notification body opens MainActivity with the page to load in
                // TARGET_URL.
                Intent intent = new Intent(this, MainActivity.class);
                // A missing or empty msg_url opens the default news flash page instead.
                if (msg_url == null || msg_url.equals("")) {
                    intent.putExtra("TARGET_URL", "http://m.newsapp.example/news_flash.html");
                } else {
                    intent.putExtra("TARGET_URL", msg_url);
                }
                // CLEAR_TASK with NEW_TASK discards any existing task for the activity so
                // MainActivity starts as its new root.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // All four PendingIntents use m_id as request code; FLAG_UPDATE_CURRENT makes a
                // later message with the same id refresh the extras of a matching existing
                // PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, m_id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                PendingIntent pendingIntent_twitter = PendingIntent.getActivity(this, m_id, intentShareTwitter,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent pendingIntent_facebook = PendingIntent.getActivity(this, m_id, intentShareFacebook,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent pendingIntent_kakaotalk = PendingIntent.getActivity(this, m_id, intentShareKakao,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                String channelId = getString(R.string.default_notification_channel_id);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, channelId);

                // The dedicated push icon is used from Lollipop on; older versions fall back to
                // the launcher icon.
                notificationBuilder.setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.mipmap.ic_push : R.mipmap.ic_launcher);

                long when = System.currentTimeMillis();//새 알림의 시각지정 (ms단위)

                notificationBuilder.setTicker(msg_title);
                notificationBuilder.setWhen(when);
                notificationBuilder.setContentTitle(msg_title);
                notificationBuilder.setContentText(msg_body);
                notificationBuilder.setNumber(number);

                // The three actions appear in this order under the expanded notification, each
                // firing its own share intent prepared above.
                notificationBuilder.addAction(R.mipmap.sns_twitter, "트위터", pendingIntent_twitter);
                notificationBuilder.addAction(R.mipmap.sns_facebook, "페이스북", pendingIntent_facebook);
                notificationBuilder.addAction(R.mipmap.sns_katalk, "카카오톡", pendingIntent_kakaotalk);

                NotificationCompat.BigTextStyle bigTextStyle2 = new NotificationCompat.BigTextStyle();
                bigTextStyle2.bigText(msg_body);
                notificationBuilder.setStyle(bigTextStyle2);
                notificationBuilder.setAutoCancel(true);
                // No image gives an expanded text layout with the launcher icon; an image URL
                // switches to the picture layout.
                if (banner_url == null || banner_url.equals("")) {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.setBigContentTitle(msg_title);
                    bigTextStyle.bigText(msg_body);
                    notificationBuilder.setLargeIcon(largeIcon);
                    notificationBuilder.setStyle(bigTextStyle);
                } else {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.setBigContentTitle(msg_title);
                    bigPictureStyle.setSummaryText(msg_body);
                    // A null big large icon hides the large icon while expanded, so only the
                    // banner shows there.
                    bigPictureStyle.bigLargeIcon(null);


                    bannerUri = Uri.parse(banner_url);

                    // Load the banner image as a 512x256 bitmap and wait for it
                    FutureTarget<Bitmap> futureTarget = Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(bannerUri)
                            .submit(512, 256);
                    // get() blocks this thread until the 512x256 image is loaded or loading fails.
                    try {
                        Bitmap bitmap = futureTarget.get();
                        notificationBuilder.setLargeIcon(bitmap);
                        bigPictureStyle.bigPicture(bitmap);
                        bigPictureStyle.bigLargeIcon(null);
                    } catch (ExecutionException e) {
                        // On a load failure the picture style is still applied, but with no
                        // picture and no large icon.
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    notificationBuilder.setStyle(bigPictureStyle);
                }

                notificationBuilder.setContentIntent(pendingIntent);

                // Priority only applies below API 26. From API 26 the channel importance set in
                // onNewToken applies instead.
                notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                // Vibration comes from the platform default, while sound is set explicitly to the
                // default notification tone.
                notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                notificationBuilder.setSound(defaultSoundUri);


                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                // build() uses every setting above, so any builder change must come before this
                // line.
                Notification notification = notificationBuilder.build();

                // Posted with id m_id, so a message with the same msg_id replaces the earlier
                // notification.
                notificationManager.notify(m_id, notification);

                // Data for the popup activity; the id is stored as a long under notiId although it
                // is parsed as an int.
                Bundle call_bundle = new Bundle();//번들 객체 생성
                call_bundle.putString("notiTitle", msg_title);
                call_bundle.putString("notiMessage", msg_body);
                call_bundle.putString("notiUrl", msg_url);
                call_bundle.putLong("notiId", m_id);

                // pushPopYN is read fresh here, so the popup is controlled separately from pushYN
                // and only "Y" enables it.
                prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
                pushPopYn = prefs.getString("pushPopYN", "");
                if (pushPopYn != null && pushPopYn.equals("Y")) {
                    Intent msgIntent = new Intent(getApplicationContext(), ShowMsgActivity.class);
                    msgIntent.putExtras(call_bundle);
                    // Shares request code m_id with the tap intent but targets a different
                    // activity, so the two stay separate PendingIntents.
                    PendingIntent msgPendingIntent = PendingIntent.getActivity(getApplicationContext(), m_id, msgIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    try {
                        // send() launches the popup at once, without any user action; a cancelled
                        // PendingIntent is silently ignored.
                        msgPendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                }
            }
    }


    /**
     * Called with a new registration token; creates the notification channel
     * and registers the token with the server.
     */
    @Override
    public void onNewToken(String token) {
        // Runs whenever messaging issues a new token; channel setup and server registration both
        // hang off this call.
        Log.d(TAG, "Messaging Refreshed token: " + token);

        // 26 버전부터 NotificationChannel 을 사용하여 알림 관리
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // 채널 식별값
            String id = getString(R.string.default_notification_channel_id);

            // 채널 이름
            String name = getString(R.string.default_notification_channel_name);

            // 채널 설명
            String description = getString(R.string.default_notification_channel_description);

            // 채널 중요도
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // 채널 생성 메소드 호출
            NotificationChannel channel = new NotificationChannel(id, name, importance);

            // 채널 설명 세팅
            channel.setDescription(description);

            // 생성한 채널을 NotificationManager에 등록
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Creating a channel that already has this id does not add a second one, so calling
            // this on every token refresh is harmless.
            notificationManager.createNotificationChannel(channel);
        }

        // FCM registration token to my server.
        sendTokenToServer(token);
    }

    /**
     * Only logs; the dropped messages are not fetched again or shown.
     */
    @Override
    public void onDeletedMessages() {

        Log.d(TAG, "Messageon DeletedMessages");

    }

    /**
     * Posts the token with app and device details to register_url and records it locally only if
     * the server accepts it.
     */
    public void sendTokenToServer(String tToken) {
        tokenParams[0] = "tokenRegister";
        tokenParams[1] = "sports";
        tokenParams[2] = tToken;
        tokenParams[3] = getApplicationContext().getPackageName();
        // The app version comes from SplashActivity, so that helper must work from a service
        // context as well.
        tokenParams[4] = SplashActivity.getAppVersion(getApplicationContext());
        tokenParams[5] = Integer.toString(android.os.Build.VERSION.SDK_INT);
        tokenParams[6] = "Android";
        // The task receives the whole tokenParams array; its order must match what the server
        // expects.
        AsyncTask<String, Integer, String> postReqJsonOk = new JsonPostTask(register_url, tokenParams);
        try {
            // execute().get() blocks this thread until the post finishes and returns the server's
            // reply text.
            String result_url = postReqJsonOk.execute().get();
            Log.d("MyFirebaseMsgService", "Json Result : " + tokenParams[0] + " : " + result_url);
            // regId is stored only when the server replies exactly "OK". Any other reply, or a
            // failed post, leaves the previous regId in place.
            if ("OK".equals(result_url)) {
                prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
                editor = prefs.edit();
                editor.putString("regId", tToken);
                editor.apply();
            }
        } catch (ExecutionException e) {
            // Failures are only printed; the token is not retried here and regId stays unchanged.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Log tag shared by every log call in this class except the one in sendTokenToServer, which
     * uses the same text as a literal.
     */
    private static final String TAG = "MyFirebaseMsgService";
}
