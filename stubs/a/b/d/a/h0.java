/*
 * Stand-in for the support library's big-picture style under the packed name a.b.d.a.h0.
 */
package a.b.d.a;

import android.app.Notification;
import android.graphics.Bitmap;

public class h0 extends j0.Style {
    /** The title shown when expanded. */
    public CharSequence b;
    /** The summary text, used when d is set. */
    public CharSequence c;
    public boolean d;
    /** The picture. */
    public Bitmap e;
    /** The large icon when expanded, used when g is set. */
    public Bitmap f;
    public boolean g;

    @Override
    Notification.Style build() {
        Notification.BigPictureStyle style =
                new Notification.BigPictureStyle().setBigContentTitle(b).bigPicture(e);
        if (d) {
            style.setSummaryText(c);
        }
        if (g) {
            style.bigLargeIcon(f);
        }
        return style;
    }
}
