/*
 * Stand-in for the push library's packed helper c.c.a.a.d.n.p, written from its callers: the
 * network checks of the screens, and the reader of the parcel layout that BundleCreator walks
 * (BundleHolder.writeToParcel writes it). Each header int holds a field number in its low 16
 * bits and the field's size in its high 16 bits, or 0xffff there with the size in the next int.
 */
package c.c.a.a.d.n;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;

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

    /** Reads the object's header and gives the position where its fields end. */
    public static int b(Parcel in) {
        int size = size(in, in.readInt());
        int end = in.dataPosition() + size;
        if (size < 0 || end > in.dataSize()) {
            throw new BadParcelableException("object size " + size + " runs past the parcel");
        }
        return end;
    }

    /** Skips the field whose header was just read. */
    public static void i(Parcel in, int header) {
        int size = size(in, header);
        in.setDataPosition(in.dataPosition() + size);
    }

    /** Reads the Bundle field whose header was just read. */
    public static Bundle a(Parcel in, int header) {
        int size = size(in, header);
        int start = in.dataPosition();
        Bundle bundle = in.readBundle(p.class.getClassLoader());
        in.setDataPosition(start + size);
        return bundle;
    }

    /** Checks that the fields ended where the object's header said. */
    public static void c(Parcel in, int end) {
        if (in.dataPosition() != end) {
            throw new BadParcelableException("fields end at " + in.dataPosition() + ", not " + end);
        }
    }

    private static int size(Parcel in, int header) {
        return (header & 0xffff0000) == 0xffff0000 ? in.readInt() : header >>> 16;
    }
}
