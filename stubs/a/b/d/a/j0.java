/*
 * Stand-in for the support library's notification builder under the packed name a.b.d.a.j0:
 * the fields and setters that the push service uses, built with Notification.Builder so that
 * each of them shows in the built notification.
 */
package a.b.d.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class j0 {
    private static final int MAX_TEXT_LENGTH = 5 * 1024;

    /** Icon, ticker, time and defaults, set on it directly. */
    public Notification N = new Notification();
    /** The content intent. */
    public PendingIntent f;
    /** The number. */
    public int k;
    /** The priority. */
    public int l;

    private final Context context;
    private final String channelId;
    private final List<Notification.Action> actions = new ArrayList<>();
    private CharSequence title;
    private CharSequence text;
    private Bitmap largeIcon;
    private Uri sound;
    private boolean autoCancel;
    private Style style;

    /** A big-text or big-picture style. */
    public abstract static class Style {
        abstract Notification.Style build();
    }

    public j0(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        N.when = System.currentTimeMillis();
    }

    /** Cuts a text to the length a notification keeps. */
    public static CharSequence c(CharSequence text) {
        return text != null && text.length() > MAX_TEXT_LENGTH ? text.subSequence(0, MAX_TEXT_LENGTH) : text;
    }

    public j0 b(CharSequence title) {
        this.title = c(title);
        return this;
    }

    public j0 a(CharSequence text) {
        this.text = c(text);
        return this;
    }

    public j0 a(int icon, CharSequence title, PendingIntent intent) {
        actions.add(new Notification.Action(icon, title, intent));
        return this;
    }

    public j0 a(Style style) {
        this.style = style;
        return this;
    }

    public j0 a(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public j0 a(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    public j0 a(Uri sound) {
        this.sound = sound;
        return this;
    }

    public Notification a() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(N.icon)
                .setTicker(N.tickerText)
                .setWhen(N.when)
                .setDefaults(N.defaults)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(k)
                .setPriority(l)
                .setLargeIcon(largeIcon)
                .setSound(sound)
                .setAutoCancel(autoCancel)
                .setContentIntent(f);
        for (Notification.Action action : actions) {
            builder.addAction(action);
        }
        if (style != null) {
            builder.setStyle(style.build());
        }
        return builder.build();
    }
}
