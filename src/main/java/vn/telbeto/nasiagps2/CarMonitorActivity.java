/*
 * Tracks one chosen vehicle on a Google map and refreshes its data every ten seconds from an HTTP
 * JSON endpoint picked by the domain code in the launching intent. A Timer thread posts each tick
 * to the UI thread. There a RetrieveFeedTask fetches the feed in the background, and back on the
 * UI thread it rebuilds mDeviceData and calls DrawDataToMap. DrawDataToMap finds the entry for the
 * chosen car, creates the single car marker once, animates it to the new position and heading
 * while drawing a green trail, and reverse-geocodes the spot. It then either shows the custom info
 * window or fills the detail panel, and the info window reads mDeviceData and strGetAddress
 * through the list index kept in the marker snippet. Three buttons pass the login, domain and car
 * extras on to other screens and finish this one.
 */
package vn.telbeto.nasiagps2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own map-ready, marker-click and map-click listener; mMap is only assigned once
 * onMapReady runs.
 */
public class CarMonitorActivity extends FragmentActivity implements
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
        OnMapReadyCallback {
    private GoogleMap mMap;
    /**
     * Holds the latest parsed feed, cleared and refilled on each parsed response and indexed by
     * the number stored in a marker's snippet.
     */
    private List<DeviceData> mDeviceData = new ArrayList<DeviceData>();
    /**
     * Device names and ids from the intent, kept only to hand back to the car selection screen.
     */
    private ArrayList<String> arrayList;
    private ArrayList<String> arrayID;
    /**
     * Last geocoded address of the focused car, written by DrawDataToMap and read by the info
     * window; it is empty when the lookup gives nothing.
     */
    String strGetAddress;
    /**
     * Set true only when the geocoder returned an address during the current draw.
     */
    boolean mGetAddressOK;
    private Button btnMonitor;
    private Button btnDevice;
    private Button btnHistory;
    private Button btnViewDetail;
    private TextView lblDevice;
    private TextView lblInfo2;
    /**
     * 1 means follow the car named by focusName; a marker click and every feed response set it.
     */
    private int focusMode = 0;
    private String focusName;
    /**
     * Index in mDeviceData of the entry last drawn in focus.
     */
    private int focusIndex;
    /**
     * End of the drawn trail; 0,0 means no point is recorded yet, so no segment is drawn from it.
     */
    private double lastLat = 0;
    private double lastLong = 0;
    /**
     * The one marker for the car, added on the first focused draw and then moved and turned
     * instead of being added again.
     */
    private Marker DeviceMarker;
    /**
     * False shows the car data in the map info window, true shows it in the lblInfo2 panel
     * instead.
     */
    private boolean viewDetail = false;
    /**
     * Drives the ten-second refresh and is cancelled in onDestroy so no ticks are posted after the
     * activity is gone.
     */
    private Timer myTimer;
    private String mUsername, mPassword, mDomain, mCarId, mCarName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_monitor);
        Intent myIntent = getIntent(); // gets the previously created intent
        mUsername = myIntent.getStringExtra("user");
        mPassword = myIntent.getStringExtra("pass");
        mDomain = myIntent.getStringExtra("domain");
        mCarId = myIntent.getStringExtra("carid");
        mCarName = myIntent.getStringExtra("carname");
        // The two lists are read through getExtras(), so the intent must carry extras.
        arrayList = myIntent.getExtras().getStringArrayList("DeviceName");
        arrayID = myIntent.getExtras().getStringArrayList("DeviceID");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map2);
        mapFragment.getMapAsync(this);
        btnMonitor = findViewById(R.id.btnMonitor2);
        btnMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CarMonitorActivity.this, "Giám sát toàn bộ xe",
                        Toast.LENGTH_LONG).show();
                // Passes the same login, domain and car extras on and finishes this activity,
                // which also cancels its timer through onDestroy.
                Intent i = new Intent(CarMonitorActivity.this,
                        MapsActivity.class);
                i.putExtra("user", mUsername);
                i.putExtra("pass", mPassword);
                i.putExtra("domain", mDomain);
                i.putExtra("carid", mCarId);
                i.putExtra("carname", mCarName);
                startActivity(i);
                finish();
            }
        });
        btnDevice = findViewById(R.id.btnDevice2);
        btnDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CarMonitorActivity.this,
                        SelectCarActivity.class);

                // The name and id lists go back too, so the selection screen can rebuild its list
                // without another fetch.
                i.putStringArrayListExtra("DeviceName", arrayList);
                i.putStringArrayListExtra("DeviceID", arrayID);

                i.putExtra("user", mUsername);
                i.putExtra("pass", mPassword);
                i.putExtra("domain", mDomain);
                i.putExtra("carid", mCarId);
                i.putExtra("carname", mCarName);
                startActivity(i);
                finish();
            }
        });
        btnHistory = findViewById(R.id.btnHistory2);
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the time selection screen for this car with the same login extras, then
                // finishes this screen.
                Intent i = new Intent(CarMonitorActivity.this,
                        SelectTimeActivity.class);
                i.putExtra("user", mUsername);
                i.putExtra("pass", mPassword);
                i.putExtra("domain", mDomain);
                i.putExtra("carid", mCarId);
                i.putExtra("carname", mCarName);
                startActivity(i);
                finish();
            }
        });
        lblInfo2 = findViewById(R.id.lblInfo2);
        lblInfo2.setVisibility(View.GONE);
        viewDetail = false;
        btnViewDetail = findViewById(R.id.btnViewDetail2);
        btnViewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the panel and the info window. Showing the panel redraws at once
                // to fill it, rather than waiting up to ten seconds for the next tick. Hiding it
                // resets the placeholder text, and the next draw reopens the info window.
                if (viewDetail) {
                    lblInfo2.setVisibility(View.GONE);
                    lblInfo2.setText("Thông tin xe...");
                    btnViewDetail.setText("+Chi tiết");
                    viewDetail = false;
                } else {
                    lblInfo2.setVisibility(View.VISIBLE);
                    btnViewDetail.setText("-Chi tiết");
                    viewDetail = true;
                    DrawDataToMap();
                }
            }
        });
        lblDevice = findViewById(R.id.lblDevice2);
        lblDevice.setText("");
        // Timer runs on its own thread, first at once and then every 10000 ms; TimerMethod moves
        // each run onto the UI thread.
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }

        }, 0, 10000);
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks; a feed task that has already started is not stopped by this.
        myTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Move the camera to Hanoi
        LatLng hanoi = new LatLng(21.029243, 105.835182);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(hanoi));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        // getInfoWindow always returns a view, so it replaces the whole window frame and
        // getInfoContents is not consulted.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker arg0) {
                // Getting view from the layout file info_window_layout
                View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                // The snippet holds the mDeviceData index set when the marker was added; text that
                // is not a number throws NumberFormatException here.
                int id = Integer.parseInt(arg0.getSnippet());
                TextView info01 = v.findViewById(R.id.info01);
                TextView info02 = v.findViewById(R.id.info02);
                info01.setText(
                        "Vận tốc gps: "
                                + mDeviceData.get(id).v_gps
                                + " km/h"
                                + "\nThời gian lái xe:"
                                + mDeviceData.get(id).thoigianlaixe
                                + " (phút)" + "\nThời gian dừng:"
                                + mDeviceData.get(id).thoigiandung
                                + " (phút)" + "\n"
                                + mDeviceData.get(id).thoigiancapnhat);
                info02.setText(strGetAddress);
                TextView info12 = v.findViewById(R.id.info12);
                TextView info22 = v.findViewById(R.id.info22);
                TextView info32 = v.findViewById(R.id.info32);
                TextView info42 = v.findViewById(R.id.info42);
                info22.setText(mDeviceData.get(id).v_gps + " km/h");
                info32.setText(mDeviceData.get(id).thoigianlaixe + " (phút)");
                info42.setText(mDeviceData.get(id).thoigiandung + " (phút)");
                info01.setText(mDeviceData.get(id).thoigiancapnhat);
                // Speed text is parsed with a "0.00" DecimalFormat; text that does not parse
                // leaves 0, which counts as not moving in the status checks below.
                double vantocgps = 0;
                try {
                    String vt = mDeviceData.get(id).v_gps;
                    DecimalFormat dF = new DecimalFormat("0.00");
                    Number num = dF.parse(vt);
                    vantocgps = num.doubleValue();
                } catch (Exception e) {
                }
                // Age of the last update is now minus the feed time, parsed down to the minute. If
                // parsing fails, diff stays 0 and the GPRS-lost case cannot match. For example, an
                // update two days old gives about 172,800,000 ms, which is over a day.
                Calendar c = Calendar.getInstance();
                long diff = 0;
                try {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                    java.util.Date date1 = c.getTime();
                    java.util.Date date2 = df.parse(mDeviceData.get(id).thoigiancapnhat);
                    diff = date1.getTime() - date2.getTime();
                } catch (ParseException e) {
                    Log.e("TEST", "Exception", e);
                }
                String gpsstatus = mDeviceData.get(id).gpsstatus;
                String quatocdo = mDeviceData.get(id).quatocdo;
                String khoaxe = mDeviceData.get(id).khoaxe;
                // no update for more than a day means the GPRS link is lost
                if (diff > DateUtils.DAY_IN_MILLIS) {
                    info12.setText("Mất GPRS");
                } else if (gpsstatus.matches("false")) {
                    info12.setText(" Mất GPS");
                } else if (vantocgps > 1.0) {
                    info12.setText(" Đang chạy");
                } else if (quatocdo.matches("true")) {
                    info12.setText(" Quá tốc độ");
                } else if (khoaxe.matches("false")) {
                    info12.setText(" Dừng tắt máy");
                } else if (khoaxe.matches("true")) {
                    info12.setText(" Dừng mở máy");
                } else {
                    info12.setText(" Chạy");
                }
                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        // Marker clicks go to onMarkerClick and map clicks to the empty onMapClick.
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
    }

    @Override
    public void onMapClick(LatLng point) {
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Returning true consumes the click, so the map's own camera move and info window are
        // skipped and the window is shown here instead. Focus is set to the chosen car so the next
        // draw follows it.
        focusMode = 1;
        focusName = mCarId;
        marker.showInfoWindow();
        lblDevice.setText(marker.getTitle());
        return true;
    }

    private void TimerMethod() {
        // Timer tasks run off the UI thread, while views and AsyncTask.execute belong on the UI
        // thread, so the tick is posted there.
        this.runOnUiThread(Timer_Tick);
    }

    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            // Each tick needs a new task, because one AsyncTask instance can be executed only
            // once.
            new RetrieveFeedTask().execute();
        }
    };

    /**
     * Maps a fraction from 0 to 1 to a point between a and b; the nested class is implicitly
     * public and static.
     */
    private interface LatLngInterpolator {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        class LinearFixed implements LatLngInterpolator {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // take the shorter way across the antimeridian
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                // Example: longitudes 170 to -170 give a delta of -340, corrected to 20, so
                // fraction 0.5 yields 180 rather than 0.
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }

    /**
     * Over three seconds, moves the marker linearly from its current position to the destination.
     * It turns the marker from its current rotation to fBearing along the shorter arc and keeps
     * the camera centered on it. A null marker makes this do nothing.
     */
    private void animateMarker(final Location destination,
                                  final float fBearing,
                                  final double vantoc,
                                  final Marker marker) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(destination.getLatitude(),
                    destination.getLongitude());

            final float startRotation = marker.getRotation();

            final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
            // Zoom is captured once before the animation. Frames keep it when it is above 10 and
            // otherwise zoom in to 16.
            final float zoom = mMap.getCameraPosition().zoom;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(3000); // duration 3 seconds
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float v = animation.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolator.interpolate(v,
                                startPosition, endPosition);
                        marker.setPosition(newPosition);
                        if (zoom > 10.0f) {
                            mMap.moveCamera(CameraUpdateFactory
                                    .newCameraPosition(new CameraPosition.Builder()
                                            .target(newPosition).zoom(zoom).build()));
                        } else {
                            mMap.moveCamera(CameraUpdateFactory
                                    .newCameraPosition(new CameraPosition.Builder()
                                            .target(newPosition).zoom(16).build()));
                        }

                        // On the frame that lands on the destination, a trail segment is drawn
                        // from the last point and the last point moves forward, but only if a last
                        // point already exists.
                        if (newPosition.latitude == destination.getLatitude()
                                && newPosition.longitude == destination.getLongitude()) {
                            if ((lastLat != 0) && (lastLong != 0)) {
                                mMap.addPolyline(new PolylineOptions()
                                        .add(new LatLng(lastLat, lastLong),
                                                new LatLng(
                                                        newPosition.latitude,
                                                        newPosition.longitude))
                                        .width(10)
                                        .color(Color.GREEN));
                                lastLat = newPosition.latitude;
                                lastLong = newPosition.longitude;
                            }
                        }
                        // The first animation ever records its first frame's position as the trail
                        // start. Because this runs after the end check, that trip's final frame
                        // draws a segment from where the marker began.
                        if ((lastLat == 0) && (lastLong == 0)) {
                            lastLat = newPosition.latitude;
                            lastLong = newPosition.longitude;
                        }

                        // The heading uses the same animation fraction as the position, so the
                        // turn and the move finish together.
                        float bearing = computeRotation(v, startRotation,
                                fBearing);
                        marker.setRotation(bearing);

                    } catch (Exception e) {
                    }
                }
            });
            // After the last frame the icon shows running when the speed is above 0 and stopped
            // otherwise.
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (vantoc > 0)
                        marker.setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.car_run));
                    else
                        marker.setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.car_stop_off));
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Turns from start toward end along the shorter arc. Example: start 350, end 10 gives -340,
     * then 20, clockwise, so fraction 0.5 yields 360, wrapped to 0. Start 10, end 350 gives 340,
     * which is over 180, so the rotation is -20 and fraction 0.5 yields 0.
     */
    private static float computeRotation(float fraction, float start, float end) {
        float normalizeEnd = end - start; // rotate start to 0
        float normalizedEndAbs = (normalizeEnd + 360) % 360;

        float direction = (normalizedEndAbs > 180) ? -1 : 1; // -1 = anticlockwise, 1 = clockwise
        float rotation;
        if (direction > 0) {
            rotation = normalizedEndAbs;
        } else {
            rotation = normalizedEndAbs - 360;
        }

        float result = fraction * rotation + start;
        // Adding 360 before the modulo keeps results from -360 up to 0 inside [0, 360).
        return (result + 360) % 360;
    }

    /**
     * Walks every feed entry but acts on the one whose id matches the focus. It places or moves
     * the single car marker, geocodes its position and then shows either the info window or the
     * text panel. It reads mMap, DeviceMarker, lastLat and lastLong and writes strGetAddress,
     * which the info window uses.
     */
    private void DrawDataToMap() {
        double fLat, fLong;
        float fBearing;
        for (int i = 0; i < mDeviceData.size(); i++) {

            // Coordinates and bearing must be numeric text; Double.parseDouble and
            // Float.parseFloat throw NumberFormatException otherwise.
            fLat = Double.parseDouble(mDeviceData.get(i).latitude);
            fLong = Double.parseDouble(mDeviceData.get(i).longitude);
            fBearing = Float.parseFloat(mDeviceData.get(i).bearing);

            MarkerOptions marker = new MarkerOptions().position(new LatLng(fLat, fLong));
            // Title is the plate and snippet is the list index, which the info window parses to
            // find the entry.
            marker.title(mDeviceData.get(i).biensoxe).snippet(String.valueOf(i));

            double vantocgps = 0;
            try {
                String vt = mDeviceData.get(i).v_gps;
                DecimalFormat dF = new DecimalFormat("0.00");
                Number num = dF.parse(vt);
                vantocgps = num.doubleValue();
            } catch (Exception e) {
            }

            // Sets the existing marker's icon from this entry's speed before any animation starts;
            // the animation end sets it again.
            if (DeviceMarker != null) {
                if (vantocgps > 0) {
                    DeviceMarker.setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.car_run));
                } else {
                    DeviceMarker.setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.car_stop_off));
                }
            }

            // anchor marker to center of the image
            marker.anchor(0.5f, 0.5f);
            // String.matches treats the entry's Id as a pattern that must match the whole
            // focusName.
            if (focusMode == 1 && focusName.matches(mDeviceData.get(i).id)) {
                Location location = new Location("gps");
                // The marker is added only once, with the running icon and rotation 0, so the
                // MarkerOptions built above matter only on that first draw.
                if (DeviceMarker == null) {
                    // set icon
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_run));
                    marker.rotation(0);
                    // add the marker to map
                    DeviceMarker = mMap.addMarker(marker);
                }

                location.setLatitude(fLat);
                location.setLongitude(fLong);

                // Animates only when the position differs from the last trail point, which
                // advances only when an animation ends; an unchanged position leaves the marker
                // still.
                if ((fLat != lastLat) || (fLong != lastLong)) {
                    animateMarker(location, fBearing, vantocgps, DeviceMarker);
                }
                lblDevice.setText(mDeviceData.get(i).biensoxe);
                // Looks up one address and joins up to four lines as line0, ", " line1, newline
                // line2, ", " line3. Address.getAddressLine gives null past its last line, and
                // String.valueOf turns that into "null", which the checks skip. Any geocoder
                // failure leaves the address empty.
                mGetAddressOK = false;
                strGetAddress="";
                try{
                    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale
                            .getDefault());
                    List<Address> addresses = geocoder.getFromLocation(fLat, fLong,
                            1);
                    if (addresses.isEmpty()) {
                        strGetAddress="";
                        mGetAddressOK=false;
                    } else {
                        if (addresses.size() > 0) {
                            strGetAddress = addresses.get(0).getAddressLine(0);
                            if (!String.valueOf(addresses.get(0).getAddressLine(1)).matches("null"))
                                strGetAddress += ", "+addresses.get(0).getAddressLine(1);
                            if (!String.valueOf(addresses.get(0).getAddressLine(2)).matches("null"))
                                strGetAddress += "\n"+addresses.get(0).getAddressLine(2);
                            if (!String.valueOf(addresses.get(0).getAddressLine(3)).matches("null"))
                                strGetAddress += ", "+addresses.get(0).getAddressLine(3);
                            mGetAddressOK = true;
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                if (viewDetail == false) {

                    // place the info window on top of the rotated marker
                    double angle = DeviceMarker.getRotation();
                    // Example: rotation 0 gives anchor (0.5, -0.1), just above the top center;
                    // rotation 90 gives (0.0, 0.4), on the left edge.
                    double x =
                            0.5 + 0.5 * Math.sin(-angle * Math.PI / 180.0);
                    double y =
                            0.5 - 0.5 * Math.cos(-angle * Math.PI / 180.0);
                    DeviceMarker.setInfoWindowAnchor((float) x, (float) y
                            - 0.1f);
                    DeviceMarker.showInfoWindow();
                } else {
                    // Panel mode hides the window and writes the full status text into lblInfo2.
                    DeviceMarker.hideInfoWindow();
                    String strStatus = "";
                    int id;
                    try {
                        // This is the snippet of this entry's new MarkerOptions, so id equals i; a
                        // parse failure returns from the whole draw.
                        id = Integer.parseInt(marker.getSnippet());
                    } catch (Exception e) {
                        return;
                    }
                    strStatus = "Tên lái xe:"
                            + mDeviceData.get(id).tenlaixe
                            + ". GPLX:" + mDeviceData.get(id).giaypheplaixe + "\n"
                            + "Vận tốc gps: " + mDeviceData.get(id).v_gps
                            + " km/h. " + "Vận tốc cơ: "
                            + mDeviceData.get(id).v_co + "\n"
                            + "Thời gian lái xe: "
                            + mDeviceData.get(id).thoigianlaixe + "(phút)"
                            + "\n" + "Thời gian lái xe liên tục: "
                            + mDeviceData.get(id).thoigianlaixelientuc
                            + "(phút)" + "\n" + "Thời gian dừng: "
                            + mDeviceData.get(id).thoigiandung + "(phút)" + "\n"
                            + "Số lần dừng: " + mDeviceData.get(id).solandung
                            + ". KM ngày: " + mDeviceData.get(id).kmngay;
                    // Flags count as on only when the text is exactly "true"; any other text gives
                    // the second wording.
                    if (mDeviceData.get(id).gpsstatus.matches("true")) {
                        strStatus += "\n" + "Trạng thái: GPS: Tốt.";

                    } else {

                        strStatus += "\n" + "Trạng thái: GPS: Chưa xác định.";
                    }
                    if (mDeviceData.get(id).khoaxe.matches("true")) {
                        strStatus += " Khóa xe: Mở.";

                    } else {

                        strStatus += " Khóa xe: Tắt.";
                    }
                    if (mDeviceData.get(id).dieuhoa.matches("true")) {
                        strStatus += " Điều hòa: Mở";

                    } else {

                        strStatus += " Điều hòa: Tắt";
                    }
                    double nhietdo = 0;
                    try {
                        String nd = mDeviceData.get(id).nhietdo;
                        DecimalFormat dF = new DecimalFormat("0.00");
                        Number num = dF.parse(nd);
                        nhietdo = num.doubleValue();
                    } catch (Exception e) {
                    }
                    // Temperature appears only when it parses to a non-zero value; 0 or text that
                    // does not parse hides the line.
                    if (nhietdo != 0) {
                        strStatus += "\n" + "Nhiệt độ: " + String.valueOf(nhietdo);

                    }

                    // Fuel is reported only when the sensor flag is "true"; the capacity defaults
                    // to 0 when it does not parse, which gives 0 litres.
                    if (mDeviceData.get(id).sensordau.matches("true")) {
                        double giatridau = 0;
                        try {
                            String dau = mDeviceData.get(id).giatridau;
                            DecimalFormat dF = new DecimalFormat("0.00");
                            Number num = dF.parse(dau);
                            giatridau = num.doubleValue();
                        } catch (Exception e) {
                        }
                        double dungtichbinh = 0;
                        try {
                            String dau2 = mDeviceData.get(id).dungtichbinh;
                            DecimalFormat dF = new DecimalFormat("0.00");
                            Number num = dF.parse(dau2);
                            dungtichbinh = num.doubleValue();
                        } catch (Exception e) {
                        }
                        // fuel level percentage applied to the tank capacity
                        dungtichbinh = (giatridau * dungtichbinh) / 100;
                        // Example: fuel value 50 and tank 200 give 50 * 200 / 100 = 100 litres.
                        strStatus += "\n" + "Giá trị dầu: "
                                + String.valueOf(giatridau) + "%" + " (~"
                                + String.valueOf(dungtichbinh) + " lit)";

                    }
                    strStatus += "\n" + strGetAddress;
                    strStatus += "\n" + "Cập nhật:"
                            + mDeviceData.get(id).thoigiancapnhat;
                    lblInfo2.setText(strStatus);

                }
                // Records where in the list the focused car was found during this draw.
                focusIndex = i;
            }
        }
    }

    /**
     * Percent-encodes a query value as UTF-8 so characters such as & or spaces in a name or
     * password keep the query intact. A null value becomes the text "null" first, and the fallback
     * returns the text unencoded.
     */
    static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * One fetch-parse-draw cycle: the HTTP request runs in the background, and parsing and drawing
     * run on the UI thread.
     */
    class RetrieveFeedTask extends AsyncTask<Void, Void, String> {

        private Exception exception;

        protected void onPreExecute() {
        }

        /**
         * Domain code "1" selects the taxi endpoint and "2" the third endpoint; "0" and any other
         * code use the plain device endpoint. Each request carries name, password and car id as
         * encoded query values.
         */
        protected String doInBackground(Void... urls) {
            String API_URL;
            if (mDomain.matches("0")) {
                API_URL = "http://gps.example/api/device?name=" + encodeParam(mUsername)
                        + "&pw=" + encodeParam(mPassword) + "&id=" + encodeParam(mCarId);
            } else if (mDomain.matches("1")) {
                API_URL = "http://gps.example/api/cartaxi?name=" + encodeParam(mUsername)
                        + "&pw=" + encodeParam(mPassword) + "&id=" + encodeParam(mCarId);
            } else if (mDomain.matches("2")) {
                API_URL = "http://gps.example/api/devicegs?name=" + encodeParam(mUsername)
                        + "&pw=" + encodeParam(mPassword) + "&id=" + encodeParam(mCarId);
            } else {
                API_URL = "http://gps.example/api/device?name=" + encodeParam(mUsername)
                        + "&pw=" + encodeParam(mPassword) + "&id=" + encodeParam(mCarId);
            }
            // Reads the whole body and joins lines with "\n". The finally block disconnects even
            // when reading fails, and any failure logs only the exception class and returns null.
            try {
                URL url = new URL(API_URL);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                try {
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(
                                    urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                }

                finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", "Request failed: " + e.getClass().getSimpleName());
                return null;
            }
        }

        protected void onPostExecute(String response) {
            try {
                if (response == null) {
                    // A null response is replaced by non-JSON text, so the JSONArray constructor
                    // throws and the catch leaves mDeviceData and the map as they were.
                    response = "THERE WAS AN ERROR";
                }

                JSONArray jsonMainNode = new JSONArray(response);

                int lengthJsonArr = jsonMainNode.length();

                // The list is cleared only after the array has parsed. A missing key in an entry
                // still throws mid-loop, which keeps only the earlier entries and skips the
                // redraw.
                mDeviceData.clear();

                for (int i = 0; i < lengthJsonArr; i++) {
                    JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                    // Each short key is read with getString, which also turns numbers and booleans
                    // into their text form.
                    String id = jsonChildNode.getString("Id");
                    String mathietbi = jsonChildNode.getString("dvc");
                    String biensoxe = jsonChildNode.getString("cp");
                    String dungtichbinh = jsonChildNode.getString("cfc");
                    String nhietdo = jsonChildNode.getString("ts");
                    String dieuhoa = jsonChildNode.getString("air");
                    String khoaxe = jsonChildNode.getString("key");
                    String gpsstatus = jsonChildNode.getString("gf");
                    String glat = jsonChildNode.getString("glat");
                    String glng = jsonChildNode.getString("glng");
                    String v_gps = jsonChildNode.getString("gs");
                    String bearing = jsonChildNode.getString("gd");
                    String tenlaixe = jsonChildNode.getString("dn");
                    String giaypheplaixe = jsonChildNode.getString("dl");
                    String v_co = jsonChildNode.getString("rs");
                    String giatridau = jsonChildNode.getString("rf");
                    String thoigianlaixe = jsonChildNode.getString("dt");
                    String thoigianlaixelientuc = jsonChildNode
                            .getString("dtc");
                    String thoigiandung = jsonChildNode.getString("st");
                    String solandung = jsonChildNode.getString("sc");
                    String quatocdo = jsonChildNode.getString("os");
                    String kmngay = jsonChildNode.getString("kmc");
                    String thoigiancapnhat = jsonChildNode.getString("ut");
                    String sensordau = jsonChildNode.getString("ef");

                    // Arguments are passed by position, so their order must follow the DeviceData
                    // constructor's parameter order.
                    mDeviceData.add(new DeviceData(id, mathietbi, biensoxe,
                            dungtichbinh, nhietdo, dieuhoa, khoaxe, gpsstatus,
                            glat, glng, v_gps, bearing, tenlaixe,
                            giaypheplaixe, v_co, giatridau, thoigianlaixe,
                            thoigianlaixelientuc, thoigiandung, solandung,
                            quatocdo, kmngay, thoigiancapnhat, sensordau));
                }
                // Points the focus at the chosen car id before drawing, so every refresh follows
                // that car whether or not its marker was clicked.
                focusMode = 1;
                focusName = mCarId;
                DrawDataToMap();
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }
}
