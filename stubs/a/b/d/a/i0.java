/*
 * Stand-in for the support library's big-text style under the packed name a.b.d.a.i0.
 */
package a.b.d.a;

import android.app.Notification;

public class i0 extends j0.Style {
    /** The title shown when expanded. */
    public CharSequence b;
    private CharSequence bigText;

    public i0 a(CharSequence bigText) {
        this.bigText = j0.c(bigText);
        return this;
    }

    @Override
    Notification.Style build() {
        return new Notification.BigTextStyle().setBigContentTitle(b).bigText(bigText);
    }
}
