/*
 * Robolectric tests that open SelectTimeActivity with the extras its callers send, choose a range
 * either with the two-hour option or through the date and time pickers, then press OK. The
 * selectTime helper builds the activity, and ok presses OK, checks that HistoryActivity was
 * started and that this activity is finishing, and returns that intent for the tests to inspect.
 * Each picker dialog is fetched as the latest one shown, so a picker must be opened just before it
 * is read.
 */
package vn.telbeto.nasiagps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class SelectTimeActivityTest {

    /** What MapsActivity and CarMonitorActivity send for the focused car. */
    static SelectTimeActivity selectTime(String carId, String carName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectTimeActivity.class);
        intent.putExtra("user", "demo");
        intent.putExtra("pass", "123456");
        intent.putExtra("domain", "0");
        intent.putExtra("carid", carId);
        intent.putExtra("carname", carName);
        // setup() runs the activity through create, start and resume, so its views exist and take
        // clicks.
        return Robolectric.buildActivity(SelectTimeActivity.class, intent).setup().get();
    }

    static Intent ok(SelectTimeActivity activity) {
        activity.findViewById(R.id.btnOK).performClick();
        // Returns the intent that the OK handler passed to startActivity; it would be null if no
        // activity was started.
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return history;
    }

    @Test
    public void theLastTwoHoursGoToHistory() throws Exception {
        SelectTimeActivity activity = selectTime("101", "29A-101.01");
        activity.findViewById(R.id.hour2).performClick();
        Intent history = ok(activity);
        assertEquals("101", history.getStringExtra("carid"));
        assertEquals("29A-101.01", history.getStringExtra("carname"));
        assertEquals("123456", history.getStringExtra("pass"));

        // The extra reads "&tbegin=B&tend=E", so splitting on either marker leaves an empty string
        // at index 0, begin at 1 and end at 2.
        String[] time = history.getStringExtra("time").split("&tbegin=|&tend=");
        // The quoted '%20' matches the URL-encoded space between date and time literally, as in
        // "2026-03-05%2008:05:00".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'%20'HH:mm:ss");
        long hours = format.parse(time[2]).getTime() - format.parse(time[1]).getTime();
        // Two hours is 2 × 3,600 × 1,000 = 7,200,000 ms.
        assertEquals(2 * 3600 * 1000, hours);
    }

    @Test
    public void aRangeFromThePickersGoesToHistory() {
        SelectTimeActivity activity = selectTime("101", "29A-101.01");
        activity.findViewById(R.id.hourRange).performClick();
        activity.findViewById(R.id.lblDateStart).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2 is March, which gives "2026-03-05" in the expected
        // string.
        date.updateDate(2026, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets work posted by the dialog's button finish before the next
        // label is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.lblTimeStart).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.lblDateEnd).performClick();
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 2, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The end time is never picked, yet the expected end is 23:59:00 on the end date; the
        // start 8:05 is written as 08:05:00.
        assertEquals("&tbegin=2026-03-05%2008:05:00&tend=2026-03-06%2023:59:00", ok(activity).getStringExtra("time"));
    }
}
