/*
 * Drives HistoryActivity through SelectTimeActivity's confirmation, with the shared track server,
 * and reads back what it drew. openHistory picks a time range for a car, starts HistoryActivity
 * with the resulting intent, checks the car name label and returns the captured map. The tests
 * then wait for either the route or the empty-range toast.
 */
package vn.telbeto.nasiagps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest extends TrackServerProcess {

    static GoogleMap openHistory(String carId, String carName) {
        SelectTimeActivity selectTime = SelectTimeActivityTest.selectTime(carId, carName);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                SelectTimeActivityTest.ok(selectTime)).setup().get();
        assertEquals(carName, ((TextView) history.findViewById(R.id.lblDevice3)).getText().toString());
        return mapOf(history);
    }

    static GoogleMap mapOf(HistoryActivity history) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) history.getSupportFragmentManager().findFragmentById(R.id.map3))
                .getMapAsync(googleMap -> map[0] = googleMap);
        // Relies on getMapAsync having called back before it returns; otherwise this returns null.
        return map[0];
    }

    @Test
    public void theRouteOfTheLastHourIsDrawn() throws Exception {
        GoogleMap map = openHistory("101", "29A-101.01");
        waitFor(() -> map.polylines.size() == 1);
        // the sample's positions 50, 30, 10 and 1 minutes old, not the one 90 minutes old
        List<LatLng> route = map.polylines.get(0).points;
        assertEquals(4, route.size());
        assertEquals(105.81, route.get(0).longitude, 1e-9);
        assertEquals(105.835, route.get(3).longitude, 1e-9);
        assertEquals(2, map.markers.size());
        // The camera ends on the last point of the route.
        assertEquals(105.835, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void noPositionInTheRangeIsSaid() throws Exception {
        // Car 103 has no position in the chosen range, so only the toast appears and no polyline
        // is added.
        GoogleMap map = openHistory("103", "30E-103.03");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Không có lộ trình trong thời gian này", ShadowToast.getTextOfLatestToast());
        assertTrue(map.polylines.isEmpty());
    }
}
