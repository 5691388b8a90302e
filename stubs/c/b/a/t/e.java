/*
 * Stand-in for the image loader's future target under the packed name c.b.a.t.e (see c_2): the
 * size to load at, and get() waiting for the result.
 */
package c.b.a.t;

import android.os.Handler;

import java.util.concurrent.CompletableFuture;

public class e<R> extends CompletableFuture<R> {
    public final int width;
    public final int height;

    public e(Handler mainHandler, int width, int height) {
        this.width = width;
        this.height = height;
    }
}
