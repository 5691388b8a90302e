/*
 * Stand-in for the image loader under the packed name c.b.a.c_2, with k, j, t.e and v.i beside
 * it: c(Context) gives a loader, e() a request for a Bitmap, whose model (i_2) is the Uri to load.
 */
package c.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class c_2 {
    /** The main thread's handler. */
    public final Handler a = new Handler(Looper.getMainLooper());
    final Context context;

    c_2(Context context) {
        this.context = context;
    }

    public static c_2 c(Context context) {
        return new c_2(context.getApplicationContext());
    }

    /** A request that loads a Bitmap. */
    public k e() {
        return new k(this);
    }
}
