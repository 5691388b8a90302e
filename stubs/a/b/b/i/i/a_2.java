/*
 * Stand-in for the support library's packed a.b.b.i.i.a_2: a notification's extras.
 */
package a.b.b.i.i;

import android.app.Notification;
import android.os.Bundle;

public class a_2 {
    public static Bundle a(Notification notification) {
        return notification.extras;
    }
}
