/*
 * Follows one car from selection to its live monitor screen, with a track server fed from a text
 * file. The test writes the fleet data, opens SelectCarActivity with one car and taps it, then
 * starts CarMonitorActivity from the resulting intent and captures its map. It rewrites the data
 * with a newer position and checks that the marker moves, that the trail joins the old and new
 * positions and that the running icon is shown. It then checks the detail panel, the jump to
 * SelectTimeActivity and that the activity's timer is cancelled on destroy.
 */
package vn.telbeto.nasiagps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CarMonitorActivityTest {
    /**
     * One account, one car with id 101 and plate 29A-101.01, and one position for that car at
     * longitude 105.8300.
     */
    static final String FLEET = "account|demo|123456\n"
            + "car|demo|101|DV101|29A-101.01|60|0|true|true|true|Nguyễn Văn An|B2-10101|42|55|135|40|25|4|false|86.2|true\n"
            + "pos|101|5|21.0200|105.8300|40.0|90\n";

    @AfterClass
    public static void stopServer() throws Exception {
        // Stops the server once, after all tests of this class.
        TrackServerProcess.stop();
    }

    /**
     * Each call overwrites target/follow.txt and starts the server on it, so the second call in
     * the test replaces the earlier data.
     */
    static void startServer(String data) throws Exception {
        Path file = Paths.get("target/follow.txt");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        TrackServerProcess.start(file.toString());
    }

    @Test
    public void followingACarMovesItsMarkerAndDrawsItsTrail() throws Exception {
        startServer(FLEET);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCarActivity.class);
        intent.putStringArrayListExtra("DeviceName", new ArrayList<>(Arrays.asList("29A-101.01")));
        intent.putStringArrayListExtra("DeviceID", new ArrayList<>(Arrays.asList("101")));
        intent.putExtra("user", "demo");
        intent.putExtra("pass", "123456");
        intent.putExtra("domain", "0");
        // setup takes the activity through create, start and resume, so its list is ready to be
        // clicked.
        SelectCarActivity select = Robolectric.buildActivity(SelectCarActivity.class, intent).setup().get();
        ((android.widget.ListView) select.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        ActivityController<CarMonitorActivity> controller = Robolectric.buildActivity(CarMonitorActivity.class,
                shadowOf(select).getNextStartedActivity()).setup();
        CarMonitorActivity monitor = controller.get();
        GoogleMap[] maps = new GoogleMap[1];
        ((SupportMapFragment) monitor.getSupportFragmentManager().findFragmentById(R.id.map2))
                .getMapAsync(googleMap -> maps[0] = googleMap);
        // maps[0] is read right after getMapAsync, so this relies on the callback having run by
        // the time that call returns.
        GoogleMap map = maps[0];

        // One marker and an open info window mean the first position has reached the map.
        TrackServerProcess.waitFor(() -> map.markers.size() == 1 && map.infoWindow != null);
        Marker marker = map.markers.get(0);
        assertEquals("29A-101.01", ((TextView) monitor.findViewById(R.id.lblDevice2)).getText().toString());
        assertEquals(105.83, marker.getPosition().longitude, 1e-9);
        assertEquals(" Đang chạy", ((TextView) map.infoWindow.findViewById(R.id.info12)).getText().toString());

        // the car drives east along the same latitude
        startServer(FLEET + "pos|101|1|21.0200|105.8350|42.0|90\n");
        // The appended line is the newer position, so the marker shows it once the monitor has
        // picked up the rewritten data.
        TrackServerProcess.waitFor(() -> marker.getPosition().longitude == 105.835);
        // the trail ends in the new position, from the one before it
        PolylineOptions trail = map.polylines.get(map.polylines.size() - 1);
        assertEquals(105.83, trail.points.get(0).longitude, 1e-9);
        assertEquals(105.835, trail.points.get(1).longitude, 1e-9);
        assertEquals(R.drawable.car_run, marker.getIcon().resourceId);

        monitor.findViewById(R.id.btnViewDetail2).performClick();
        TextView lblInfo2 = monitor.findViewById(R.id.lblInfo2);
        assertTrue(lblInfo2.isShown());
        assertTrue(lblInfo2.getText().toString().startsWith("Tên lái xe:Nguyễn Văn An. GPLX:B2-10101"));

        monitor.findViewById(R.id.btnHistory2).performClick();
        Intent time = shadowOf(monitor).getNextStartedActivity();
        assertEquals(SelectTimeActivity.class.getName(), time.getComponent().getClassName());
        assertEquals("101", time.getStringExtra("carid"));
        assertEquals("29A-101.01", time.getStringExtra("carname"));
        // Opening the time picker also finishes the monitor.
        assertTrue(monitor.isFinishing());
        controller.pause().stop().destroy();
        // The activity is destroyed through its controller first, so this check sees the state
        // after onDestroy.
        TrackServerProcess.assertTimerCancelled(monitor);
    }
}
