/*
 * Stand-in for the image loader's packed c.b.a.v.i (see c_2).
 */
package c.b.a.v;

import android.os.Looper;

public final class i {
    private i() {}

    /** Whether this is a thread other than the main one. */
    public static boolean b() {
        return Looper.myLooper() != Looper.getMainLooper();
    }
}
