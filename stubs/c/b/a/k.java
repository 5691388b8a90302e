/*
 * Stand-in for the image loader's Bitmap request under the packed name c.b.a.k (see c_2): it
 * loads its model, an http, https, file or content Uri, on a worker thread, scales it to the
 * target's size and completes the target.
 */
package c.b.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import c.b.a.t.e;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class k {
    public final c_2 f;
    /** The model: the Uri to load. */
    public Object i_2;
    /** Whether the model is set. */
    public boolean o;

    k(c_2 loader) {
        f = loader;
    }

    /** Loads into target; listener hears a failure. */
    public void a(final e<Bitmap> target, final e<Bitmap> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = load();
                    target.complete(Bitmap.createScaledBitmap(bitmap, target.width, target.height, true));
                } catch (Exception failure) {
                    listener.completeExceptionally(failure);
                }
            }
        }).start();
    }

    private Bitmap load() throws IOException {
        if (!o) {
            throw new IOException("no model set");
        }
        Uri uri = (Uri) i_2;
        String scheme = uri.getScheme();
        InputStream in = "http".equals(scheme) || "https".equals(scheme)
                ? new URL(uri.toString()).openStream()
                : f.context.getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not a picture: " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
