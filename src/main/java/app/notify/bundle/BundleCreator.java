/*
 * Rebuilds a BundleHolder from a safe-parcel, keeping field id 2 as its Bundle and skipping all
 * other fields. If that field is absent, the holder gets null.
 */
package app.notify.bundle;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BundleCreator implements Parcelable.Creator<BundleHolder> {
  public BundleCreator() {}

  @Override
  public BundleHolder createFromParcel(Parcel in) {
    int pos = SafeParcelReader.validateObjectHeader(in);
    Bundle bundle = null;
    while (in.dataPosition() < pos) {
      int readInt = in.readInt();
      // The low 16 bits of the header give the field id. The full header is passed on so the
      // reader can find the field length.
      int i = 0xffff & readInt;
      if (i != 2) {
        SafeParcelReader.skipUnknownField(in, readInt);
      } else {
        bundle = SafeParcelReader.createBundle(in, readInt);
      }
    }
    SafeParcelReader.ensureAtEnd(in, pos);
    return new BundleHolder(bundle);
  }

  @Override
  public BundleHolder[] newArray(int size) {
    return new BundleHolder[size];
  }
}
