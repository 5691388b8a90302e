/*
 * Stand-in for the push library's service base class. The intents that the push service starts
 * it with become calls, each on a worker thread as the push library makes them: a new token
 * (NEW_TOKEN with the "token" extra) onNewToken, deleted messages (message_type
 * "deleted_messages") onDeletedMessages, and any other message onMessageReceived with the
 * intent's extras. The service stops itself when the call returns.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.notify.bundle.BundleHolder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(BundleHolder message) {}

    public void onNewToken(String token) {}

    public void onDeletedMessages() {}

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                    onNewToken(intent.getStringExtra("token"));
                } else if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                    onDeletedMessages();
                } else {
                    onMessageReceived(new BundleHolder(intent.getExtras()));
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
