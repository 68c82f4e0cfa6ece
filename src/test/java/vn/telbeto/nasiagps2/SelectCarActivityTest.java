/*
 * Walks from the fleet map to SelectCarActivity through btnDevice, searches the car list and picks
 * a car. The searched list must narrow, come back in full when the search is cleared, and ignore
 * case. The chosen car's id and name and the user are passed on to CarMonitorActivity, together
 * with the full list of six ids.
 */
package vn.telbeto.nasiagps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectCarActivityTest extends TrackServerProcess {

    @Test
    public void aCarChosenFromTheSearchedListOpensItsMonitor() throws Exception {
        MapsActivity maps = MapsActivityTest.openMap("demo", "123456");
        GoogleMap map = MapsActivityTest.mapOf(maps);
        waitFor(() -> map.markers.size() == 6);
        maps.findViewById(R.id.btnDevice).performClick();
        SelectCarActivity select = Robolectric.buildActivity(SelectCarActivity.class,
                shadowOf(maps).getNextStartedActivity()).setup().get();
        ListView list = select.findViewById(R.id.listview);
        EditText search = select.findViewById(R.id.inputSearch);
        assertEquals(6, list.getAdapter().getCount());

        search.setText("30F");
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Clearing the text brings back all six cars, because the filter always runs against the
        // full list.
        search.setText("");
        waitFor(() -> list.getAdapter().getCount() == 6);
        search.setText("30f");
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Lowercase input finds the same plate as uppercase input did.
        assertEquals("30F-104.04", list.getItemAtPosition(0));

        list.performItemClick(null, 0, 0);
        Intent monitor = shadowOf(select).getNextStartedActivity();
        assertEquals(CarMonitorActivity.class.getName(), monitor.getComponent().getClassName());
        // The only row of the filtered list is 30F-104.04, and its id, 104, is what gets sent.
        assertEquals("104", monitor.getStringExtra("carid"));
        assertEquals("30F-104.04", monitor.getStringExtra("carname"));
        assertEquals("demo", monitor.getStringExtra("user"));
        assertEquals(6, monitor.getStringArrayListExtra("DeviceID").size());
        // Choosing a car also finishes the selection screen.
        assertTrue(select.isFinishing());
    }
}
