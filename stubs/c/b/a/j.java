/*
 * Stand-in for the image loader's packed c.b.a.j (see c_2): starts a request on the main thread.
 */
package c.b.a;

import c.b.a.t.e;

public class j implements Runnable {
    private final k request;
    private final e target;

    public j(k request, e target) {
        this.request = request;
        this.target = target;
    }

    @Override
    public void run() {
        if (!target.isCancelled()) {
            request.a(target, target);
        }
    }
}
