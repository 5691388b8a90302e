package app.notify.bundle;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import c.c.a.a.d.n.p;

/**
 * Reads one parcelled field. The low 16 bits of each header give the field number, and only field
 * 2 supplies the bundle. If that field is absent, the bundle stays null.
 */
public final class BundleCreator implements Parcelable.Creator<BundleHolder> {
  public BundleCreator() {}

  @Override
  public BundleHolder createFromParcel(Parcel in) {
    int pos = p.b(in);
    Bundle bundle = null;
    while (in.dataPosition() < pos) {
      int readInt = in.readInt();
      int i = 0xffff & readInt;
      if (i != 2) {
        p.i(in, readInt);
      } else {
        bundle = p.a(in, readInt);
      }
    }
    p.c(in, pos);
    return new BundleHolder(bundle);
  }

  @Override
  public BundleHolder[] newArray(int size) {
    return new BundleHolder[size];
  }
}
