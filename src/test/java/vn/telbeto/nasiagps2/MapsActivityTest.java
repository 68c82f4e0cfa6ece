/*
 * Runs MapsActivity against the track server's demo fleet of six cars. openMap logs in through
 * LoginActivityTest with the first service and builds the map activity from the intent that login
 * started. mapOf captures the activity's GoogleMap, and marker finds a car by its plate. The tests
 * cover the status icons, a wrong password and a password with URL-reserved characters. They also
 * cover focusing and stepping through cars, the car list drawer with its search and status filter,
 * and the user menu's account dialog and logout.
 */
package vn.telbeto.nasiagps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.internal.NavigationMenu;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest extends TrackServerProcess {

    static MapsActivity openMap(String username, String password) {
        // Service position 0 is used for every test in this class.
        Intent intent = shadowOf(LoginActivityTest.logIn(username, password, 0)).getNextStartedActivity();
        return Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
    }

    static GoogleMap mapOf(MapsActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        // The callback must have run before getMapAsync returns, or this returns null.
        return map[0];
    }

    static Marker marker(GoogleMap map, String plate) {
        for (Marker marker : map.markers) {
            if (marker.getTitle().equals(plate)) {
                return marker;
            }
        }
        // Fails the test instead of returning null, so a missing car is reported by its plate.
        throw new AssertionError("no marker " + plate);
    }

    @Test
    public void theFleetMapShowsEveryCarWithItsStatusIcon() throws Exception {
        MapsActivity activity = openMap("demo", "123456");
        GoogleMap map = mapOf(activity);
        // Six markers, one per car of the demo account, mean the whole fleet has been drawn.
        waitFor(() -> map.markers.size() == 6);

        Map<String, Integer> icons = new HashMap<>();
        for (Marker marker : map.markers) {
            icons.put(marker.getTitle(), marker.getIcon().resourceId);
        }
        // Each plate is in a different state in the sample data, so each one expects its own icon.
        assertEquals(R.drawable.webcar02, (int) icons.get("29A-101.01"));
        assertEquals(R.drawable.webcar07, (int) icons.get("29B-102.02"));
        assertEquals(R.drawable.webcar09, (int) icons.get("30E-103.03"));
        assertEquals(R.drawable.webcar04, (int) icons.get("30F-104.04"));
        assertEquals(R.drawable.webcar01, (int) icons.get("29C-105.05"));
        assertEquals(R.drawable.webcar03, (int) icons.get("29D-106.06"));
        Marker running = marker(map, "29A-101.01");
        // The running car's marker is rotated by 90 degrees and sits at the newer longitude.
        assertEquals(90f, running.getRotation(), 0);
        assertEquals(105.835, running.getPosition().longitude, 1e-9);
    }

    @Test
    public void aWrongPasswordShowsNoCar() throws Exception {
        MapsActivity activity = openMap("demo", "wrong");
        GoogleMap map = mapOf(activity);
        // A refused request logs under the ERROR tag. The sleep and the main looper idle then let
        // any work posted after that failure run before the markers are counted.
        waitFor(() -> !ShadowLog.getLogsForTag("ERROR").isEmpty());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map.markers.size());
        // The single marker left is not a car, so no vehicle was drawn.
        assertEquals("FleetMaps", map.markers.get(0).getTitle());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // No log message or logged throwable may contain the password.
            assertFalse(item.msg + item.throwable, (item.msg + item.throwable).contains("wrong"));
        }
    }

    @Test
    public void aPasswordWithCharactersThatAUrlReservesShowsTheCarAndItsRoute() throws Exception {
        // In a query, & would end the value and # would start a fragment. The car and its
        // two-point route only come back when the password reaches the server intact.
        MapsActivity activity = openMap("taxi", "taxi&123#");
        GoogleMap map = mapOf(activity);
        waitFor(() -> map.markers.get(0).getTitle().equals("51G-201.01"));
        // Calling onMarkerClick directly selects the car, which btnHistory needs in order to pass
        // its id on.
        activity.onMarkerClick(map.markers.get(0));
        activity.findViewById(R.id.btnHistory).performClick();
        SelectTimeActivity time = Robolectric.buildActivity(SelectTimeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, SelectTimeActivityTest.ok(time)).setup().get();
        GoogleMap route = HistoryActivityTest.mapOf(history);
        waitFor(() -> route.polylines.size() == 1);
        assertEquals(2, route.polylines.get(0).points.size());
    }

    @Test
    public void focusingACar() throws Exception {
        MapsActivity activity = openMap("demo", "123456");
        GoogleMap map = mapOf(activity);
        waitFor(() -> map.markers.size() == 6);
        TextView lblDevice = activity.findViewById(R.id.lblDevice);

        Marker running = marker(map, "29A-101.01");
        activity.onMarkerClick(running);
        assertEquals("29A-101.01", lblDevice.getText().toString());
        // The info window shows the selected car's status and its speed, 42.0 km/h for this car.
        assertEquals(" Đang chạy", ((TextView) map.infoWindow.findViewById(R.id.info12)).getText().toString());
        assertEquals("42.0 km/h", ((TextView) map.infoWindow.findViewById(R.id.info22)).getText().toString());
        activity.findViewById(R.id.btnHistory).performClick();
        assertEquals("101", shadowOf(activity).getNextStartedActivity().getStringExtra("carid"));
        // A new MapsActivity built from the same intent centres on the focused car at longitude
        // 105.835.
        GoogleMap reopened = mapOf(Robolectric.buildActivity(MapsActivity.class, activity.getIntent()).setup().get());
        assertEquals(105.835, reopened.getCameraPosition().target.longitude, 1e-9);

        activity.findViewById(R.id.btnViewDetail).performClick();
        TextView lblInfo1 = activity.findViewById(R.id.lblInfo1);
        assertTrue(lblInfo1.isShown());
        assertTrue(lblInfo1.getText().toString().startsWith("Tên lái xe:Nguyễn Văn An. GPLX:B2-10101"));

        // Next steps to the following car, 29B-102.02, and moves the camera to its latitude of
        // 21.03; Previous then goes back.
        activity.findViewById(R.id.btnNext).performClick();
        waitFor(() -> lblDevice.getText().toString().equals("29B-102.02"));
        assertEquals(21.03, map.getCameraPosition().target.latitude, 1e-9);
        activity.findViewById(R.id.btnPrevious).performClick();
        assertEquals("29A-101.01", lblDevice.getText().toString());
        activity.findViewById(R.id.btnPrevious).performClick();
        // Previous from the first car wraps around to the last one, 29D-106.06.
        assertEquals("29D-106.06", lblDevice.getText().toString());

        // A click on the map, even at the car's own position, clears the selection and hides the
        // detail panel.
        activity.onMapClick(running.getPosition());
        assertEquals("Chưa chọn xe", lblDevice.getText().toString());
        assertFalse(lblInfo1.isShown());
    }

    @Test
    public void theCarListDrawerSearchesFiltersAndFocuses() throws Exception {
        MapsActivity activity = openMap("demo", "123456");
        GoogleMap map = mapOf(activity);
        waitFor(() -> map.markers.size() == 6);
        ListView list = activity.findViewById(R.id.listview_inNav);

        activity.findViewById(R.id.btnList).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Robolectric draws no frame, so the test steps the drawer's slide as drawing would.
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        // All six cars are listed, and each row's icon is the same drawable as that car's marker.
        assertEquals(6, list.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String plate = ((TextView) row.findViewById(R.id.lblBiensoxe)).getText().toString();
            ImageView icon = row.findViewById(R.id.imgCar);
            assertEquals(plate, marker(map, plate).getIcon().resourceId, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        ((EditText) activity.findViewById(R.id.inputSearch_inNav)).setText("30e");
        // The search ignores case, so "30e" leaves only 30E-103.03; the list items are DeviceData
        // objects.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("30E-103.03", ((DeviceData) list.getItemAtPosition(0)).biensoxe);

        ((Spinner) activity.findViewById(R.id.sp_FilterCar)).setSelection(2); // stopped
        // Position 2 of the status filter lists four cars. Clicking the fourth, 29D-106.06,
        // focuses it and closes the drawer.
        waitFor(() -> list.getAdapter().getCount() == 4);
        list.performItemClick(null, 3, 3);
        assertEquals("29D-106.06", ((TextView) activity.findViewById(R.id.lblDevice)).getText().toString());
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(GravityCompat.START);
        });

        NavigationMenu menu = (NavigationMenu) ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertEquals("Runtime item 1", menu.getItem(0).getTitle());
        menu.performItemAction(menu.getItem(0), 0);
        // The navigation view's first item answers a click with a toast.
        assertEquals("menu click.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theUserMenuShowsTheAccountAndLogsOut() throws Exception {
        Intent intent = shadowOf(LoginActivityTest.logIn("demo", "123456", 0)).getNextStartedActivity();
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, intent).setup();
        MapsActivity activity = controller.get();
        activity.findViewById(R.id.btnUser).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();

        // Item two shows a dialog with the account name and the service in use.
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.two));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("Tài khoản: demo\nDịch vụ sử dụng: track.example"));

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.one));
        assertTrue(activity.isFinishing());
        // Logout blanks the saved user name rather than removing it. That is enough for
        // LoginActivity to show its form, because it needs a non-empty name.
        assertEquals("", activity.getSharedPreferences(MapsActivity.PREFS_NAME, 0).getString("username", null));
        controller.pause().stop().destroy();
        // Checked after destroy, so the activity's timer cannot outlive the activity.
        assertTimerCancelled(activity);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertNull(shadowOf(next).getNextStartedActivity());
        // The new login screen starts nothing and shows its login button.
        assertTrue(next.findViewById(R.id.btnLogin).isShown());
    }
}
