/*
 * Checks that BundleHolder and BundleCreator agree on the parcel layout, and that the creator
 * skips any field other than the bundle.
 */
package app.notify.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleCreatorTest {
    @Test
    public void aMessageParcelsAndUnparcelsWhole() {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("msg", "title");
        data.putString("msg_url", "http://mobile.newsportal.example/a.html");
        Parcel parcel = Parcel.obtain();
        new BundleHolder(data).writeToParcel(parcel, 0);
        // Rewinds to the start so the creator reads what was just written.
        parcel.setDataPosition(0);

        BundleHolder message = BundleHolder.CREATOR.createFromParcel(parcel);

        assertEquals("sender", message.bundle.getString("from"));
        Map<String, String> payload = message.getData();
        // "from" is a service key that getData drops, so of the three strings two remain.
        assertEquals(2, payload.size());
        assertEquals("title", payload.get("msg"));
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }

    @Test
    public void otherFieldsAreSkippedAndAMissingBundleStaysNull() {
        Parcel parcel = Parcel.obtain();
        // The header, the field header and the value take four bytes each: 12 bytes in all, and
        // reading ends exactly there after field 3 is skipped.
        parcel.writeInt(20293 | (8 << 16)); // the object header: 8 bytes of fields
        parcel.writeInt(3 | (4 << 16));  // field 3: 4 bytes
        parcel.writeInt(42);
        parcel.setDataPosition(0);

        assertNull(new BundleCreator().createFromParcel(parcel).bundle);
        assertEquals(12, parcel.dataPosition());
    }
}
