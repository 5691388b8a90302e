/*
 * Stand-in for the push library's packed helper c.c.a.a.d.n.p, written from its callers: the
 * network checks of the screens.
 */
package c.c.a.a.d.n;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class p {
    private p() {}

    /** Whether the device is online over Wi-Fi. */
    public static boolean e(Context context) {
        return online(context, ConnectivityManager.TYPE_WIFI);
    }

    /** Whether the device is online over mobile data. */
    public static boolean b(Context context) {
        return online(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean online(Context context, int type) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }
}
