/*
 * Checks that writing a DeviceData to a Parcel and reading it back through CREATOR keeps every
 * public String field. The fields are found by reflection, so a newly added public String field is
 * covered without changing the test.
 */
package vn.telbeto.nasiagps2;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceDataTest {

    @Test
    public void everyFieldSurvivesAParcelRoundTrip() throws Exception {
        DeviceData data = new DeviceData("1", "dvc", "29A-101.01", "60", "24.5", "true", "false", "true",
                "21.02", "105.835", "42.0", "90", "Nguyễn Văn An", "B2-10101", "41", "55", "135", "40",
                "25", "4", "false", "86.2", "2026-12-17T10:00:00", null);
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Rewinding is needed; otherwise createFromParcel would start reading at the end of the
        // written data.
        parcel.setDataPosition(0);
        DeviceData copy = DeviceData.CREATOR.createFromParcel(parcel);

        for (Field field : DeviceData.class.getFields()) {
            if (field.getType() == String.class) {
                // One constructor argument is null, so this also checks that a null value survives
                // the round trip.
                assertEquals(field.getName(), field.get(data), field.get(copy));
            }
        }
    }
}
