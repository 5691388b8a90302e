/*
 * Stand-in for the support library's notification manager wrapper under the packed name
 * a.b.d.a.n0: the context and the NotificationManager it hands on to. No side-channel listener
 * runs on this host, so a side-channel task is dropped.
 */
package a.b.d.a;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class n0 {
    public final Context a_5;
    public final NotificationManager b;

    public n0(Context context) {
        a_5 = context;
        b = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A notification for the side channel. */
    public static class a_2 {
        public a_2(String packageName, int id, String tag, Notification notification) {}
    }

    public void a(a_2 task) {}
}
