/*
 * Shows a live map of the user's vehicles. It polls a tracking API every ten seconds and redraws
 * one rotated, status-coloured marker per vehicle. A timer thread posts a runnable to the UI
 * thread, which starts RetrieveFeedTask; its worker thread fetches a JSON array, and onPostExecute
 * replaces mDeviceData and the name and ID lists before calling DrawDataToMap. When a vehicle is
 * focused, DrawDataToMap also recenters the camera, reverse-geocodes the position and shows either
 * an info window or the detail label. Marker clicks, the drawer list and the previous/next buttons
 * set the shared focus fields, a map click clears them, and each marker's snippet holds its list
 * index so the info window and click handlers can find the record. The drawer list is a filtered
 * copy of mDeviceData, and the last clicked position is saved to preferences so the camera can
 * start there next time.
 */
package vn.telbeto.nasiagps2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the map's ready, marker-click, map-click and camera listeners. All of these
 * callbacks, the button handlers and onPostExecute run on the UI thread, so they read and write
 * the focus fields and mDeviceData without locking.
 */
public class MapsActivity extends FragmentActivity implements
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        OnMapReadyCallback {

    /**
     * lblDevice shows the focused plate; lblInfo1 is the multi-line detail panel, visible only
     * while viewDetail is true.
     */
    private TextView lblDevice, lblInfo1;
    private Button btnMonitor, btnDevice, btnNext, btnPrevious, btnHistory, btnUser, btnViewDetail, btnList;

    private GoogleMap mMap;
    /**
     * When true, focusing a vehicle fills lblInfo1 with its details instead of opening the marker
     * info window. Only btnViewDetail sets it, and a map click clears it.
     */
    private boolean viewDetail = false;
    private int focusMode = 0; //mode = 0 => focus to all device, mode = 1 => focus to DeviceFocus
    /**
     * Position in mDeviceData of the focused vehicle. DrawDataToMap resets it to the index whose
     * plate matches focusName, so btnPrevious and btnNext continue from the vehicle chosen by a
     * marker or list click.
     */
    private int focusIndex;
    private String mUsername;
    private String mPassword;
    private String mDomain;
    /**
     * Plate of the focused vehicle. DrawDataToMap finds the vehicle by comparing this with each
     * record's biensoxe, so focus follows the plate rather than a list position across refreshes.
     */
    private String focusName;
    /**
     * Filled by the geocoder in DrawDataToMap for the focused vehicle and read by the info window
     * adapter. onMarkerClick empties it, so the window shows no address until the next redraw
     * geocodes again.
     */
    String strGetAddress; // dia chi goi bang google maps
    boolean mGetAddressOK; // co goi thanh cong dia chi tu google maps ?
    private String mCarName; // set when a car is focused on the map
    /**
     * Passed to SelectTimeActivity by btnHistory; updated both by onMarkerClick and by
     * DrawDataToMap when it matches the focused plate.
     */
    private String mCarId;

    /**
     * Drives the ten-second poll started at the end of onCreate; onDestroy cancels it so no
     * further ticks reach a finished activity.
     */
    private Timer myTimer;
    /**
     * Preferences file holding the saved login fields cleared on logout and the lastLat/lastLong
     * pair written by onMarkerClick and read by onMapReady.
     */
    public static final String PREFS_NAME = "NASIAsettings";

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    protected ActionBarDrawerToggle mDrawerToggle;

    private Spinner spFilterCar;
    private ListView list_inNav;
    EditText inputSearch;
    /**
     * Adapter for the drawer list; its filter is driven by the search box text.
     */
    private SearchableAdapter2 adapter;
    /**
     * Working list behind the drawer adapter. The spinner and the list button rebuild it in place
     * from mDeviceData and then notify the adapter.
     */
    private ArrayList<DeviceData> arrayList;

    /**
     * Latest poll result. onPostExecute clears and refills it, and the marker snippets written by
     * DrawDataToMap are indexes into it, so they stay valid only until the next refill redraws the
     * map.
     */
    private List<DeviceData> mDeviceData = new ArrayList<DeviceData>();
    /**
     * listDeviceName and listDeviceID are parallel lists: entry k of each comes from the same JSON
     * object, and both are handed to SelectCarActivity.
     */
    private ArrayList<String> listDeviceName = new ArrayList<String>();
    private ArrayList<String> listDeviceID = new ArrayList<String>();
    /**
     * True between camera-move-started and camera-idle callbacks; Timer_Tick skips the network
     * poll while it is set, so the markers are not cleared under a moving camera.
     */
    private boolean cameraMove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // get username/password
        Intent myIntent = getIntent();
        // Credentials and domain come only from the launching intent. They are reused for every
        // poll URL and forwarded to the car-selection and history screens.
        mUsername = myIntent.getStringExtra("user");
        mPassword = myIntent.getStringExtra("pass");
        mDomain = myIntent.getStringExtra("domain");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady fires asynchronously later, and mMap stays null until then. Any code that
        // touches mMap, including DrawDataToMap, depends on the map having become ready first.
        mapFragment.getMapAsync(this);

        initNavigationDrawer();

        lblInfo1 = findViewById(R.id.lblInfo1);
        // mac dinh an lblInfo1; khi bam nut Chi Tiet moi hien thi thong tin chi tiet.
        if(!viewDetail) {
            lblInfo1.setVisibility(View.GONE);
        } else {
            lblInfo1.setVisibility(View.VISIBLE);
        }

        btnMonitor = findViewById(R.id.btnMonitor);
        btnMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows a toast; the map already tracks every vehicle whenever focusMode is
                // 0.
                Toast.makeText(MapsActivity.this, "Giám sát toàn bộ xe", Toast.LENGTH_LONG).show();

            }
        });

        btnDevice = findViewById(R.id.btnDevice);
        btnDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the current device name and ID lists as they stood after the last
                // successful poll, so they are empty before the first poll returns.
                Intent i = new Intent(MapsActivity.this, SelectCarActivity.class);
                i.putStringArrayListExtra("DeviceName", listDeviceName);
                i.putStringArrayListExtra("DeviceID", listDeviceID);
                i.putExtra("user", mUsername);
                i.putExtra("pass", mPassword);
                i.putExtra("domain", mDomain);

                startActivity(i);
            }
        });

        btnPrevious = findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves focus backwards with wrap-around. For example, with 5 vehicles and
                // focusIndex 0 it jumps to index 4 and redraws.
                if(focusMode == 1 && mDeviceData.size()>0) {
                    // dang focus 1 xe => chuyen sang xe truoc
                    if(focusIndex>0) {
                        focusIndex--;
                        focusName = mDeviceData.get(focusIndex).biensoxe;
                        DrawDataToMap();
                    } else { // set focus on last car
                        focusIndex = mDeviceData.size() - 1;
                        focusName = mDeviceData.get(focusIndex).biensoxe;
                        DrawDataToMap();
                    }
                } else if (focusMode == 0 && mDeviceData.size()>0){
                    // chua focus xe nao => set focus on first car.
                    focusMode = 1;
                    focusIndex = 0;
                    focusName = mDeviceData.get(focusIndex).biensoxe;
                }
            }
        });

        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors btnPrevious: with 5 vehicles, index 4 wraps to 0 and redraws.
                if(focusMode == 1 && mDeviceData.size()>0) {
                    // dang focus 1 xe => chuyen sang xe tiep theo
                    if(focusIndex<mDeviceData.size()-1) {
                        focusIndex++;
                        focusName = mDeviceData.get(focusIndex).biensoxe;
                        DrawDataToMap();
                    } else { // set focus on first car
                        focusIndex = 0;
                        focusName = mDeviceData.get(focusIndex).biensoxe;
                        DrawDataToMap();
                    }
                } else if (focusMode == 0 && mDeviceData.size()>0){
                    // chua focus xe nao => set focus on first car.
                    focusMode = 1;
                    focusIndex = 0;
                    focusName = mDeviceData.get(focusIndex).biensoxe;
                }
            }
        });

        btnUser = findViewById(R.id.btnUser);
        btnUser.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Popup actions: item one logs out, item two shows an account information dialog.
                PopupMenu popup = new PopupMenu(MapsActivity.this, btnUser);
                popup.getMenuInflater().inflate(R.menu.popup_menu,popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.one:
                                // Overwrites the stored login fields with empty strings. commit
                                // writes them synchronously, so they are saved before
                                // LoginActivity starts.
                                SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("username", "");
                                editor.putString("password", "");
                                editor.putString("domain", "");
                                // Commit the edits!
                                editor.commit();
                                Intent intent = new Intent(MapsActivity.this, LoginActivity.class);
                                intent.putExtra("finish", true);
                                // The flags clear the existing task so the map screen is not left
                                // on the back stack behind the login screen; finish closes this
                                // activity as well.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                break;
                            case R.id.two:
                                AlertDialog.Builder alert = new AlertDialog.Builder(MapsActivity.this);
                                alert.setTitle("Thông tin");
                                // Builds the dialog text from the username and a service label
                                // chosen by the domain code, matched with the same "1"/"2"/other
                                // split used for the poll URL.
                                String strMessage = "Tài khoản: " + mUsername + "\nDịch vụ sử dụng: ";
                                if (mDomain.matches("1")) {
                                    strMessage = strMessage + "cab.fleet.example";
                                } else if (mDomain.matches("2")) {
                                    strMessage = strMessage + "monitor.fleet.example";
                                } else {
                                    strMessage = strMessage + "track.example";
                                }
                                strMessage = strMessage + "\n\nFleet Tracker 2017\nỨng dụng giám sát xe v17.15";
                                alert.setMessage(strMessage);
                                alert.setPositiveButton("OK", null);
                                alert.show();
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        btnViewDetail = findViewById(R.id.btnViewDetail);
        btnViewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles detail mode only while a vehicle is focused, so pressing it with nothing
                // focused does nothing.
                if (focusMode == 1) {
                    if (viewDetail) {
                        lblInfo1.setVisibility(View.GONE);
                        lblInfo1.setText("Thông tin xe...");
                        btnViewDetail.setText("+Chi tiết");
                        viewDetail = false;
                    } else {
                        viewDetail = true;
                        lblInfo1.setVisibility(View.VISIBLE);
                        btnViewDetail.setText("-Chi tiết");
                        // The redraw fills lblInfo1 right away for the focused vehicle instead of
                        // waiting for the next poll.
                        DrawDataToMap();
                    }
                }
            }
        });

        btnList = findViewById(R.id.btnList);
        btnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the drawer list from the latest poll, then applies the spinner's
                // current filter so the drawer reflects fresh data each time it is opened.
                if(arrayList != null) {
                    if(arrayList.size()>0) {arrayList.clear();}
                    arrayList.addAll(mDeviceData);

                    // Spinner positions 0 to 5 select the same filters as the spinner listener
                    // below; any other position leaves the full list.
                    int pos = spFilterCar.getSelectedItemPosition();
                    switch (pos) {
                        case 0: // tat ca
                            if(arrayList != null) {
                                if(arrayList.size()>0) {arrayList.clear();}
                                arrayList.addAll(mDeviceData);
                                inputSearch.setText("");
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case 1: // hoat dong
                            if(arrayList != null) {
                                if(arrayList.size()>0) {arrayList.clear();}
                                arrayList.addAll(mDeviceData);
                                Iterator<DeviceData> myItr = arrayList.iterator();
                                while(myItr.hasNext()){
                                    DeviceData item = myItr.next();
                                    // Keeps vehicles whose speed text is not exactly "0.0". A
                                    // speed of "0" or "0.00" passes the string comparison and
                                    // stays in the list.
                                    if(item.v_gps.equalsIgnoreCase("0.0")) {myItr.remove();}
                                }
                                inputSearch.setText("");
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case 2: // dung
                            if(arrayList != null) {
                                if(arrayList.size()>0) {arrayList.clear();}
                                arrayList.addAll(mDeviceData);
                                Iterator<DeviceData> myItr = arrayList.iterator();
                                while(myItr.hasNext()){
                                    DeviceData item = myItr.next();
                                    double vantoc = 0 ;
                                    try{
                                        // A speed that fails to parse counts as 0, so that vehicle
                                        // is kept in this list.
                                        vantoc = Double.parseDouble(item.v_gps);
                                    } catch (Exception ex) {}

                                    if(vantoc>0) {myItr.remove();}
                                }
                                inputSearch.setText("");
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case 3: // qua toc do
                            if(arrayList != null) {
                                if(arrayList.size()>0) {arrayList.clear();}
                                arrayList.addAll(mDeviceData);
                                Iterator<DeviceData> myItr = arrayList.iterator();
                                while(myItr.hasNext()){
                                    DeviceData item = myItr.next();
                                    // Keeps only vehicles whose over-speed flag is not "false".
                                    if(item.quatocdo.equalsIgnoreCase("false")) {myItr.remove();}
                                }
                                inputSearch.setText("");
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case 4: // mat gps
                            if(arrayList != null) {
                                if(arrayList.size()>0) {arrayList.clear();}
                                arrayList.addAll(mDeviceData);
                                Iterator<DeviceData> myItr = arrayList.iterator();
                                while(myItr.hasNext()){
                                    DeviceData item = myItr.next();
                                    // Keeps only vehicles whose GPS flag is not "true".
                                    if(item.gpsstatus.equalsIgnoreCase("true")) {myItr.remove();}
                                }
                                inputSearch.setText("");
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case 5: // mat gprs
                            if(arrayList != null) {
                                if(arrayList.size()>0) {arrayList.clear();}
                                arrayList.addAll(mDeviceData);
                                Iterator<DeviceData> myItr = arrayList.iterator();
                                while(myItr.hasNext()){
                                    DeviceData item = myItr.next();
                                    Calendar c = Calendar.getInstance();
                                    try{
                                        // The update time must look like "2017-05-01T08:30". A
                                        // record that fails to parse is logged and kept.
                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                        Date date1 = c.getTime();
                                        Date date2 = df.parse(item.thoigiancapnhat);
                                        long diff = date1.getTime() - date2.getTime();
                                        // Removes vehicles updated less than three days ago. For
                                        // example, one updated four days ago has diff of four
                                        // days, which is not below three days, so it stays in the
                                        // list.
                                        if(diff<3*DateUtils.DAY_IN_MILLIS) {myItr.remove();} // show nhung xe khong cap nhat trong 3 ngay
                                    } catch (ParseException ex) {
                                        Log.e("TEST", "Exception", ex);
                                    }
                                }
                                inputSearch.setText("");
                                adapter.notifyDataSetChanged();
                            }
                            break;
                    }

                    // Clearing the search box fires onTextChanged, which re-runs the adapter
                    // filter with empty text over the rebuilt list.
                    inputSearch.setText("");
                    adapter.notifyDataSetChanged();
                }
                // The drawer opens even when arrayList is null, in which case the list keeps its
                // previous content.
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });

        btnHistory = findViewById(R.id.btnHistory);
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History needs a focused vehicle; mCarId and mCarName are whatever the last
                // marker click or matching redraw stored.
                if(focusMode == 0) {
                    Toast.makeText(MapsActivity.this, "Bạn nhấn chọn xe cần xem lộ trình!", Toast.LENGTH_LONG).show();
                } else {
                    // dang lay lich su cho focus car;
                    Intent i = new Intent(MapsActivity.this, SelectTimeActivity.class);
                    i.putExtra("user", mUsername);
                    i.putExtra("pass", mPassword);
                    i.putExtra("domain", mDomain);
                    i.putExtra("carid", mCarId);
                    i.putExtra("carname", mCarName);

                    startActivity(i);
                }
            }
        });

        lblDevice = findViewById(R.id.lblDevice);
        // Reset to this text whenever focus is cleared by a map click.
        lblDevice.setText("Chưa chọn xe");

        // search in NavigationDrawer


        list_inNav = findViewById(R.id.listview_inNav);
        inputSearch = findViewById(R.id.inputSearch_inNav);

        // Seeded from mDeviceData, which is still empty here, plus one fixed DeviceData built from
        // literal strings. The list shows that entry until the spinner or list button rebuilds
        // arrayList.
        arrayList = new ArrayList<DeviceData>(mDeviceData);
        arrayList.add(new DeviceData("1", "code 1", "Car 1", "dungtich", "nhietdo","dieuhoa","khoaxe","gps", "lat","long", "vgps","bearing","ten","giayphep","vco","giatridau",
                "thoigian", "lientuc", "dung", "solan","tocdo","kmngay","capnhat","dau"));

        adapter = new SearchableAdapter2(MapsActivity.this, arrayList);
        list_inNav.setAdapter(adapter);

        // Focusing from the drawer sets only the plate; DrawDataToMap locates the vehicle by
        // plate, recenters the map and updates focusIndex.
        list_inNav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Reads through the list view, so the position refers to the currently filtered
                // and searched rows rather than to mDeviceData.
                DeviceData itemValue = (DeviceData) list_inNav.getItemAtPosition(position);
                focusMode = 1;
                focusName = itemValue.biensoxe;
                DrawDataToMap();

                mDrawerLayout.closeDrawers();
            }
        });
        // Capture Text in EditText
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // When user changed the Text
                adapter.getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        //Spinner
        spFilterCar = findViewById(R.id.sp_FilterCar);
        // Each selection rebuilds arrayList from mDeviceData and keeps only matching vehicles: 0
        // all, 1 speed text not "0.0", 2 parsed speed not above 0, 3 over-speed flag not "false",
        // 4 GPS flag not "true", 5 not updated within three days.
        spFilterCar.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: // tat ca
                        if(arrayList != null) {
                            if(arrayList.size()>0) {arrayList.clear();}
                            arrayList.addAll(mDeviceData);
                            inputSearch.setText("");
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 1: // hoat dong
                        if(arrayList != null) {
                            if(arrayList.size()>0) {arrayList.clear();}
                            arrayList.addAll(mDeviceData);
                            Iterator<DeviceData> myItr = arrayList.iterator();
                            while(myItr.hasNext()){
                                DeviceData item = myItr.next();
                                if(item.v_gps.equalsIgnoreCase("0.0")) {myItr.remove();}
                            }
                            inputSearch.setText("");
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 2: // dung
                        if(arrayList != null) {
                            if(arrayList.size()>0) {arrayList.clear();}
                            arrayList.addAll(mDeviceData);
                            Iterator<DeviceData> myItr = arrayList.iterator();
                            while(myItr.hasNext()){
                                DeviceData item = myItr.next();
                                double vantoc = 0 ;
                                try{
                                    vantoc = Double.parseDouble(item.v_gps);
                                } catch (Exception ex) {}

                                if(vantoc>0) {myItr.remove();}
                            }
                            inputSearch.setText("");
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 3: // qua toc do
                        if(arrayList != null) {
                            if(arrayList.size()>0) {arrayList.clear();}
                            arrayList.addAll(mDeviceData);
                            Iterator<DeviceData> myItr = arrayList.iterator();
                            while(myItr.hasNext()){
                                DeviceData item = myItr.next();
                                if(item.quatocdo.equalsIgnoreCase("false")) {myItr.remove();}
                            }
                            inputSearch.setText("");
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 4: // mat gps
                        if(arrayList != null) {
                            if(arrayList.size()>0) {arrayList.clear();}
                            arrayList.addAll(mDeviceData);
                            Iterator<DeviceData> myItr = arrayList.iterator();
                            while(myItr.hasNext()){
                                DeviceData item = myItr.next();
                                if(item.gpsstatus.equalsIgnoreCase("true")) {myItr.remove();}
                            }
                            inputSearch.setText("");
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 5: // mat gprs
                        if(arrayList != null) {
                            if(arrayList.size()>0) {arrayList.clear();}
                            arrayList.addAll(mDeviceData);
                            Iterator<DeviceData> myItr = arrayList.iterator();
                            while(myItr.hasNext()){
                                DeviceData item = myItr.next();
                                Calendar c = Calendar.getInstance();
                                try{
                                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                    Date date1 = c.getTime();
                                    Date date2 = df.parse(item.thoigiancapnhat);
                                    long diff = date1.getTime() - date2.getTime();
                                    // A date that fails to parse is logged and the vehicle kept;
                                    // for example, one updated one day ago gives diff of one day,
                                    // below three days, so it is removed.
                                    if(diff<3*DateUtils.DAY_IN_MILLIS) {myItr.remove();} // show nhung xe khong cap nhat trong 3 ngay
                                } catch (ParseException ex) {
                                    Log.e("TEST", "Exception", ex);
                                }
                            }
                            inputSearch.setText("");
                            adapter.notifyDataSetChanged();
                        }
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // set timer
        myTimer = new Timer();
        // Runs first immediately and then every 10000 ms on the timer's own thread, so TimerMethod
        // must hand the work to the UI thread.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }
        }, 0, 10000);
    }

    @Override
    protected void onDestroy() {
        // Stops future polls; super.onDestroy must still run after it.
        myTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else {
            super.onBackPressed();
        }
    }

    protected boolean isNavDrawerOpen() {
        // Null-checked because the drawer helpers can be reached before initNavigationDrawer has
        // assigned the layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    protected void closeNavDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    private void initNavigationDrawer() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mNavigationView = findViewById(R.id.navigation_view);
        // The toggle is built before the menu content so the drawer listener is attached before
        // any items are added.
        setupActionBarDrawerToggle();
        setupDrawerContent(mNavigationView);
    }

    private void setupActionBarDrawerToggle() {
        mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            // Called when a drawer has settled in a completely closed state.
            public void onDrawerClosed(View view) {
                // Hides the keyboard left open by the drawer's search box once the drawer finishes
                // closing.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                View focused = getCurrentFocus();
                if (focused != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(),0);
                }
            }

            // Called when a drawer has settled in a completely open state.
            public void onDrawerOpened(View drawerView) {
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Syncs the toggle's indicator with whether the drawer is currently open or closed.
        mDrawerToggle.syncState();
    }

    private void setupDrawerContent(NavigationView navigationView) {

        // Adds the menu items first, then installs a selection listener that only checks the item,
        // shows a toast and closes the drawer.
        addItemsRunTime(navigationView);

        // set click item listener
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        menuItem.setChecked(true);
                        Toast.makeText(MapsActivity.this, "menu click.", Toast.LENGTH_SHORT).show();

                        mDrawerLayout.closeDrawers();
                        return true;
                    }
                });
    }

    private void addItemsRunTime(NavigationView navigationView) {
        // add items in Menu run time.
        Menu menu = navigationView.getMenu();

        // Adds three plain items and a submenu with two items to the navigation menu at run time.
        for (int i = 1; i <= 3; i++) {
            menu.add("Runtime item " + i);
        }

        SubMenu subMenu = menu.addSubMenu("SubMenu Title");
        for (int i = 1; i <= 2; i++) {
            subMenu.add("SubMenu Item " + i);
        }

        // For any ListView child of the navigation view, unwraps its header adapter and notifies
        // the inner adapter so the newly added items are shown.
        for (int i = 0, count = mNavigationView.getChildCount(); i < count; i++) {

            View child = mNavigationView.getChildAt(i);
            if (child != null && child instanceof ListView) {

                ListView menuView = (ListView) child;
                HeaderViewListAdapter adapter = (HeaderViewListAdapter) menuView.getAdapter();
                BaseAdapter wrapped = (BaseAdapter) adapter.getWrappedAdapter();
                wrapped.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        //Restore preferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        // Reads the position saved by the last marker click. Missing, empty or unparseable values
        // fall back to the fixed default coordinates.
        String lastLat = settings.getString("lastLat", null);
        String lastLong = settings.getString("lastLong", null);
        double latitude;
        double longitude;
        if (lastLat==null || lastLat.matches("") || lastLong==null || lastLong.matches("")) {
            latitude = 21.029243;
            longitude = 105.835182;
            LatLng hanoi = new LatLng(latitude,longitude);

            // Only in the no-saved-position case is a marker placed at the default point. It has
            // no snippet, so the info window and click handlers skip the record lookup for it.
            MarkerOptions marker = new MarkerOptions().position(hanoi).title("FleetMaps");
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.car1_0));
            marker.anchor(0.5f, 0.5f);
            mMap.addMarker(marker);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(hanoi));
            // moveCamera centers first, and the animated zoom then sets level 14 for either
            // starting point.
            mMap.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
        } else {
            try {
                latitude = Double.parseDouble(lastLat);
                longitude = Double.parseDouble(lastLong);
            } catch (Exception ex) {
                latitude = 21.029243;
                longitude = 105.835182;
            }

            LatLng lastPosition = new LatLng(latitude,longitude);

            mMap.moveCamera(CameraUpdateFactory.newLatLng(lastPosition));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
        }

        // Builds a custom info window for a vehicle marker from the mDeviceData record whose index
        // is stored in the marker's snippet.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter(){


            @Override
            public View getInfoWindow(final Marker marker) {
                View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                int id;
                try {
                    // Returning null for a non-numeric snippet falls through to getInfoContents,
                    // which also returns null, so the map shows its default window for such
                    // markers.
                    id = Integer.parseInt(marker.getSnippet());
                } catch (Exception ex) {
                    return null;
                }
                TextView info01 = v.findViewById(R.id.info01);
                TextView info02 = v.findViewById(R.id.info02);
                info01.setText("Vận tốc gps: " + mDeviceData.get(id).v_gps + " km/h\n" +
                        "Thời gian lái xe:" + mDeviceData.get(id).thoigianlaixe + " (phút)\n" +
                        "Thời gian dừng:" + mDeviceData.get(id).thoigiandung + " (phút)\n" +
                        mDeviceData.get(id).thoigiancapnhat);

                // Shows the address geocoded by the last DrawDataToMap for the focused vehicle, or
                // an empty string after a new marker click.
                info02.setText(strGetAddress);

                TextView info12 = v.findViewById(R.id.info12);
                TextView info22 = v.findViewById(R.id.info22);
                TextView info32 = v.findViewById(R.id.info32);
                TextView info42 = v.findViewById(R.id.info42);
                info22.setText(mDeviceData.get(id).v_gps + " km/h");
                info32.setText(mDeviceData.get(id).thoigianlaixe + " (phút)");
                info42.setText(mDeviceData.get(id).thoigiandung + " (phút)");

                info01.setText(mDeviceData.get(id).thoigiancapnhat);

                double vantocgps = 0 ;
                try{
                    String vt = mDeviceData.get(id).v_gps;
                    DecimalFormat dF = new DecimalFormat("0.00");
                    Number num = dF.parse(vt);
                    // Unparseable speed stays 0, which sends the status ladder below past the
                    // running branch.
                    vantocgps = num.doubleValue();
                } catch (Exception ex) {}

                Calendar c = Calendar.getInstance();
                long diff = 0;
                try{
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                    Date date1 = c.getTime();
                    Date date2 = df.parse(mDeviceData.get(id).thoigiancapnhat);
                    // diff stays 0 when the update time cannot be parsed, so that vehicle is
                    // treated as freshly updated.
                    diff = date1.getTime() - date2.getTime();
                } catch (ParseException ex) {
                    Log.e("TEST", "Exception", ex);
                }
                String gpsstatus = mDeviceData.get(id).gpsstatus;
                String quatocdo = mDeviceData.get(id).quatocdo;
                String khoaxe = mDeviceData.get(id).khoaxe;

                // Picks the first matching status, in the same order used for the marker icons:
                // stale for over one day, no GPS, speed above 5, over speed, key "false", key
                // "true", else running. For example, a vehicle at speed 40 whose last update is
                // two days old is labelled by the first branch.
                if(diff>DateUtils.DAY_IN_MILLIS) {
                    // khong cap nhat GPRS
                    info12.setText("Mất GPRS");
                } else if(gpsstatus.matches("false")) {
                    // khong co GPS Status
                    info12.setText(" Mất GPS");
                } else if(vantocgps>5) {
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

        // Attaching the listeners here, after mMap is set, keeps the click and camera callbacks
        // from firing while mMap is null.
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);

        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveStartedListener(this);
    }

    @Override
    public void onMapClick(LatLng point) {
        // Tapping empty map clears focus and collapses the detail panel, so later redraws stop
        // recentering on a vehicle.
        focusMode = 0;
        lblDevice.setText("Chưa chọn xe");
        lblInfo1.setVisibility(View.GONE);
        lblInfo1.setText("Thông tin xe...");
        btnViewDetail.setText("+Chi tiết");
        viewDetail = false;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // The poll is paused from this call until onCameraIdle, including camera moves started by
        // DrawDataToMap itself.
        cameraMove = true;
    }

    @Override
    public void onCameraIdle() {
        cameraMove = false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker click focuses by title, which DrawDataToMap sets to the plate, so the next
        // redraw follows this vehicle.
        focusMode = 1; //mode = 0 => focus to all device, mode = 1 => focus to DeviceFocus
        focusName = marker.getTitle();
        strGetAddress = "";
        try {
            // The snippet is the record index; for the default marker parseInt throws and mCarId
            // keeps its previous value.
            mCarId = mDeviceData.get(Integer.parseInt(marker.getSnippet())).id;
            mCarName = focusName;
        } catch (Exception ex) {}

        if(!viewDetail) {
            // show kieu cu
            double angle = marker.getRotation();
            // Places the info window anchor on a circle of radius 0.5 around the icon centre,
            // counter-rotated by the marker's bearing. At 0° this gives x 0.5, y 0, the top
            // centre; at 90° it gives x 0, y 0.5. The 0.1 subtraction then lifts the anchor
            // slightly.
            double x = 0.5 * Math.sin((-angle) * Math.PI / 180) + 0.5;
            double y = -(0.5 * Math.cos((-angle) * Math.PI / 180) - 0.5);

            marker.setInfoWindowAnchor((float) x, (float) y - 0.1f);
            marker.showInfoWindow();
        } else {
            int id;
            try {
                id = Integer.parseInt(marker.getSnippet());
            }catch(Exception ex){
                // Returning false here still lets the map run its default click handling.
                return false;
            }
            // Detail text mirrors the one built in DrawDataToMap but without the address line.
            String strStatus = "Tên lái xe:" + mDeviceData.get(id).tenlaixe + ". GPLX:" + mDeviceData.get(id).giaypheplaixe + "\n"
                    + "Vận tốc gps: " + mDeviceData.get(id).v_gps + " km/h. Vận tốc cơ: " + mDeviceData.get(id).v_co + "\n"
                    + "Thời gian lái xe: " + mDeviceData.get(id).thoigianlaixe + "(phút)\n"
                    + "Thời gian lái xe liên tục: " + mDeviceData.get(id).thoigianlaixelientuc + "(phút)\n"
                    + "Thời gian dừng: " + mDeviceData.get(id).thoigiandung + "(phút)\n"
                    + "Số lần dừng: " + mDeviceData.get(id).solandung + ". KM ngày: " + mDeviceData.get(id).kmngay;

            if(mDeviceData.get(id).gpsstatus.matches("true")) {
                strStatus = strStatus + "\nTrạng thái: GPS: Tốt";
            }
            else {
                strStatus = strStatus + "\nTrạng thái: GPS: Chưa xác định";
            }
            if(mDeviceData.get(id).khoaxe.matches("true")){strStatus = strStatus+" Khóa xe: Mở";}
            else {strStatus = strStatus + " Khóa xe: Tắt";}
            if(mDeviceData.get(id).dieuhoa.matches("true")){strStatus = strStatus+" Điều hòa: Mở";}
            else {strStatus = strStatus + " Điều hòa: Tắt";}
            double nhietdo = 0;
            try{
                String nd = mDeviceData.get(id).nhietdo;
                DecimalFormat dF = new DecimalFormat("0.00");
                Number num = dF.parse(nd);
                nhietdo = num.doubleValue();
            } catch (Exception ex) {}
            // A temperature of exactly 0, or one that fails to parse, is left out of the panel.
            if (nhietdo!=0) {
                strStatus = strStatus+ "\nNhiệt độ: " + String.valueOf(nhietdo);
            }
            if (mDeviceData.get(id).sensordau.matches("true")){
                double giatridau = 0;
                try{
                    String dau = mDeviceData.get(id).giatridau;
                    DecimalFormat dF = new DecimalFormat("0.00");
                    Number num = dF.parse(dau);
                    giatridau = num.doubleValue();
                } catch (Exception ex) {}
                double dungtichbinh = 0;
                try{
                    String dau = mDeviceData.get(id).dungtichbinh;
                    DecimalFormat dF = new DecimalFormat("0.00");
                    Number num = dF.parse(dau);
                    dungtichbinh = num.doubleValue();
                } catch (Exception ex) {}
                // Converts the fuel reading into litres, assuming the tank value is in litres and
                // the reading in percent. For example, a 60 tank and a 25 reading give 60*25/100 =
                // 15.
                dungtichbinh = dungtichbinh*giatridau/100;

                strStatus = strStatus + "\nGiá trị dầu: " + String.valueOf(giatridau) + "%" + " (~" + String.valueOf(dungtichbinh) + " lit)";
            }

            strStatus = strStatus+  "\nCập nhật:" + mDeviceData.get(id).thoigiancapnhat;
            lblInfo1.setText(strStatus);
        }
        lblDevice.setText(focusName);

        LatLng position = marker.getPosition();

        //Save last Position
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Saved with apply, which writes in the background; onMapReady reads these two keys on the
        // next start.
        editor.putString("lastLat",String.valueOf(position.latitude));
        editor.putString("lastLong",String.valueOf(position.longitude));
        // Apply the edits
        editor.apply();

        // We return false to indicate that we have not consumed the event and that we wish
        // for the default behavior to occur (which is for the camera to move such that the
        // marker is centered and for the marker's info window to open, if it has one).
        return false;
    }

    private void TimerMethod()
    {
        // Called on the timer thread, so the actual work is posted to the UI thread, where
        // cameraMove and AsyncTask.execute are used.
        runOnUiThread(Timer_Tick);
    }

    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            // Skipping while the camera moves means a tick can be dropped entirely; the next
            // attempt is ten seconds later.
            if(!cameraMove) {
                new RetrieveFeedTask().execute();
            }

        }
    };

    /**
     * One poll: doInBackground fetches the raw response on a worker thread, and onPostExecute
     * parses it and redraws on the UI thread.
     */
    class RetrieveFeedTask extends AsyncTask<Void, Void, String> {

        private Exception exception;

        protected void onPreExecute() {
        }

        protected String doInBackground(Void... urls) {
            String API_URL = "";
            // Domain code "1" and "2" choose their own endpoints, while "0" and any other value
            // use the same device endpoint. The username and password are passed through
            // encodeParam before being put in the query string.
            if(mDomain.matches("0")) {
                API_URL = "http://sv.track.example/api/device?name="+ CarMonitorActivity.encodeParam(mUsername) + "&pw=" + CarMonitorActivity.encodeParam(mPassword);
            } else if (mDomain.matches("1")) {
                API_URL = "http://sv.track.example/api/cartaxi?name="+ CarMonitorActivity.encodeParam(mUsername) + "&pw=" + CarMonitorActivity.encodeParam(mPassword);
            } else if (mDomain.matches("2")) {
                API_URL = "http://sv.track.example/api/devicegs?name="+ CarMonitorActivity.encodeParam(mUsername) + "&pw=" + CarMonitorActivity.encodeParam(mPassword);
            } else {
                API_URL = "http://sv.track.example/api/device?name="+ CarMonitorActivity.encodeParam(mUsername) + "&pw=" + CarMonitorActivity.encodeParam(mPassword);
            }

            try {
                URL url = new URL(API_URL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // lay ve respone Text
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                }
                finally{
                    // Disconnects whether reading succeeded or threw; the outer catch then turns
                    // any failure into a null result.
                    urlConnection.disconnect();
                }
            }
            catch(Exception e) {
                Log.e("ERROR", "Request failed: " + e.getClass().getSimpleName());
                return null;
            }
        }

        protected void onPostExecute(String response) {
            if(response == null) {
                // A null result becomes text that is not JSON, so the JSONArray constructor throws
                // and the catch leaves mDeviceData, the lists and the map as they were.
                response = "THERE WAS AN ERROR";
            }
            try {
                JSONArray jsonMainNode = new JSONArray(response);

                int lengthJsonArr = jsonMainNode.length();
                // Clearing happens only after the response parsed as an array. If a later
                // getString throws for a missing key, the lists keep the objects added before it
                // and no redraw happens.
                mDeviceData.clear();
                listDeviceName.clear();
                listDeviceID.clear();
                for (int i = 0; i < lengthJsonArr; i++) {
                    JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                    String id,mathietbi,biensoxe,dungtichbinh,nhietdo, dieuhoa,khoaxe,gpsstatus,glat,glng,v_gps,bearing,tenlaixe,giaypheplaixe,v_co,giatridau,
                            thoigianlaixe,thoigianlaixelientuc,thoigiandung, solandung, quatocdo,kmngay, thoigiancapnhat,sensordau;

                    // Every key is required: getString throws JSONException for any missing key,
                    // ending the loop for the rest of the array.
                    id = jsonChildNode.getString("Id");
                    mathietbi = jsonChildNode.getString("dvc");
                    biensoxe = jsonChildNode.getString("cp");
                    dungtichbinh = jsonChildNode.getString("cfc");
                    nhietdo = jsonChildNode.getString("ts");
                    dieuhoa = jsonChildNode.getString("air");
                    khoaxe = jsonChildNode.getString("key");
                    gpsstatus = jsonChildNode.getString("gf");
                    glat = jsonChildNode.getString("glat");
                    glng = jsonChildNode.getString("glng");
                    v_gps = jsonChildNode.getString("gs");
                    bearing = jsonChildNode.getString("gd");
                    tenlaixe = jsonChildNode.getString("dn");
                    giaypheplaixe = jsonChildNode.getString("dl");
                    v_co = jsonChildNode.getString("rs");
                    giatridau = jsonChildNode.getString("rf");
                    thoigianlaixe = jsonChildNode.getString("dt");
                    thoigianlaixelientuc = jsonChildNode.getString("dtc");
                    thoigiandung = jsonChildNode.getString("st");
                    solandung = jsonChildNode.getString("sc");
                    quatocdo = jsonChildNode.getString("os");
                    kmngay = jsonChildNode.getString("kmc");
                    thoigiancapnhat = jsonChildNode.getString("ut");
                    sensordau = jsonChildNode.getString("ef");

                    // Appends in the same order to mDeviceData, listDeviceName and listDeviceID,
                    // so index k refers to one vehicle in all three.
                    mDeviceData.add(new DeviceData(id,mathietbi,biensoxe,dungtichbinh,nhietdo,dieuhoa,khoaxe,gpsstatus,glat,glng,v_gps,bearing,tenlaixe,giaypheplaixe,v_co,
                            giatridau,thoigianlaixe,thoigianlaixelientuc,thoigiandung, solandung,quatocdo,kmngay,thoigiancapnhat,sensordau));
                    listDeviceName.add(biensoxe);
                    listDeviceID.add(id);
                }

                // draw data to map
                DrawDataToMap();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Redraws every vehicle marker and, for the vehicle whose plate equals focusName in focus mode
     * 1, recenters at the current zoom, geocodes its address and shows its info window or detail
     * panel. Needs mMap to be ready.
     */
    private void DrawDataToMap(){
        String strStatus;

        if(mDeviceData.size()>0) {
            // With an empty list the old markers are kept, so a poll that returns an empty array
            // leaves the map unchanged.
            mMap.clear();
        }
        for (int i= 0; i<mDeviceData.size(); i++) {
            // Latitude, longitude and bearing are parsed without a try, so all three must be
            // numeric strings for every record.
            double fLat = Double.parseDouble(mDeviceData.get(i).latitude);
            double fLong = Double.parseDouble(mDeviceData.get(i).longitude);
            float fBearing = Float.parseFloat(mDeviceData.get(i).bearing);

            MarkerOptions marker = new MarkerOptions().position(new LatLng(fLat, fLong));
            // The snippet holds the loop index i; the info window adapter, onMarkerClick and the
            // detail branch below parse it back to find this record.
            marker.title(mDeviceData.get(i).biensoxe).snippet(String.valueOf(i));
            double vantocgps = 0 ;
            try{
                String vt = mDeviceData.get(i).v_gps;
                DecimalFormat dF = new DecimalFormat("0.00");
                Number num = dF.parse(vt);
                vantocgps = num.doubleValue();
            } catch (Exception ex) {}
            Calendar c = Calendar.getInstance();
            long diff = 0;
            try{
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                Date date1 = c.getTime();
                Date date2 = df.parse(mDeviceData.get(i).thoigiancapnhat);
                // diff stays 0 on a parse failure, so the vehicle is treated as freshly updated
                // and its icon comes from the later branches.
                diff = date1.getTime() - date2.getTime();
            } catch (ParseException ex) {
                Log.e("TEST", "Exception", ex);
            }
            String gpsstatus = mDeviceData.get(i).gpsstatus;
            String quatocdo = mDeviceData.get(i).quatocdo;
            String khoaxe = mDeviceData.get(i).khoaxe;

            // Icon ladder, first match wins: stale for over one day, GPS flag "false", speed above
            // 5, over-speed "true", key "false", key "true", else the default icon. For example,
            // speed 3 with key "true" and fresh data gets webcar07.
            if(diff>DateUtils.DAY_IN_MILLIS) {marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.webcar03));} // khong cap nhat GPRS
            else if(gpsstatus.matches("false")) {marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.webcar01));} // khong co GPS Status
            else if(vantocgps>5) {marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.webcar02));}
            else if (quatocdo.matches("true")) {marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.webcar04));}
            else if (khoaxe.matches("false")) {marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.webcar09));}
            else if (khoaxe.matches("true")) {marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.webcar07));}
            else {marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.webcar05));}

            // Rotating by the reported bearing, with the anchor at the icon centre, turns the icon
            // in place.
            marker.rotation(fBearing);
            marker.anchor(0.5f, 0.5f);
            Marker DeviceMarker = mMap.addMarker(marker);
            // matches treats the record's plate as a regular expression that must match the whole
            // of focusName; plates made of letters, digits and hyphens therefore compare as plain
            // equality.
            if (focusMode == 1  && focusName.matches(mDeviceData.get(i).biensoxe)) {
                lblDevice.setText(mDeviceData.get(i).biensoxe);
                mCarName = mDeviceData.get(i).biensoxe;
                mCarId = mDeviceData.get(i).id;
                float zoom = mMap.getCameraPosition().zoom;
                LatLng newPosition = new LatLng(fLat, fLong);
                // Keeps the user's current zoom and only moves the target, so following a vehicle
                // does not reset the zoom level.
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(newPosition).zoom(zoom).build()));
                mGetAddressOK = false;
                strGetAddress = "";
                try {

                    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                    // Asks for at most one result. An empty result or any exception leaves
                    // strGetAddress empty and mGetAddressOK false.
                    List<Address> addresses = geocoder.getFromLocation(fLat, fLong, 1);
                    if (addresses.isEmpty()) {
                        strGetAddress = "";
                        mGetAddressOK = false;
                    }
                    else
                    {
                        if (addresses.size() > 0)
                        {
                            strGetAddress = addresses.get(0).getAddressLine(0);
                            if (!String.valueOf(addresses.get(0).getAddressLine(1)).matches("null"))
                            {
                                strGetAddress = strGetAddress + ", " + addresses.get(0).getAddressLine(1);
                            }
                            if (!String.valueOf(addresses.get(0).getAddressLine(2)).matches("null"))
                            {
                                strGetAddress = strGetAddress + "\n" + addresses.get(0).getAddressLine(2);
                            }
                            if (!String.valueOf(addresses.get(0).getAddressLine(3)).matches("null"))
                            {
                                strGetAddress = strGetAddress + ", " + addresses.get(0).getAddressLine(3);
                            }
                            mGetAddressOK = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                if(!viewDetail) {
                    // show kieu cu
                    double angle = DeviceMarker.getRotation();
                    double x = 0.5 * Math.sin((-angle) * Math.PI / 180) + 0.5;
                    double y = -(0.5 * Math.cos((-angle) * Math.PI / 180) - 0.5);
                    DeviceMarker.setInfoWindowAnchor((float) x, (float) y - 0.1f);
                    DeviceMarker.showInfoWindow();
                } else {
                    int id;
                    try {
                        // marker here is the MarkerOptions built for this record, so its snippet
                        // parses back to i.
                        id = Integer.parseInt(marker.getSnippet());
                    }catch(Exception ex){
                        return ;
                    }
                    strStatus = "Tên lái xe:" + mDeviceData.get(id).tenlaixe + ". GPLX:" + mDeviceData.get(id).giaypheplaixe + "\n"
                            + "Vận tốc gps: " + mDeviceData.get(id).v_gps + " km/h. Vận tốc cơ: " + mDeviceData.get(id).v_co + "\n"
                            + "Thời gian lái xe: " + mDeviceData.get(id).thoigianlaixe + "(phút)\n"
                            + "Thời gian lái xe liên tục: " + mDeviceData.get(id).thoigianlaixelientuc + "(phút)\n"
                            + "Thời gian dừng: " + mDeviceData.get(id).thoigiandung + "(phút)\n"
                            + "Số lần dừng: " + mDeviceData.get(id).solandung + ". KM ngày: " + mDeviceData.get(id).kmngay;

                    if(mDeviceData.get(id).gpsstatus.matches("true")) {
                        strStatus = strStatus + "\nTrạng thái: GPS: Tốt";
                    }
                    else {
                        strStatus = strStatus + "\nTrạng thái: GPS: Chưa xác định";
                    }
                    if(mDeviceData.get(id).khoaxe.matches("true")){strStatus = strStatus+" Khóa xe: Mở";}
                    else {strStatus = strStatus + " Khóa xe: Tắt";}
                    if(mDeviceData.get(id).dieuhoa.matches("true")){strStatus = strStatus+" Điều hòa: Mở";}
                    else {strStatus = strStatus + " Điều hòa: Tắt";}
                    double nhietdo = 0;
                    try{
                        String nd = mDeviceData.get(id).nhietdo;
                        DecimalFormat dF = new DecimalFormat("0.00");
                        Number num = dF.parse(nd);
                        nhietdo = num.doubleValue();
                    } catch (Exception ex) {}
                    if (nhietdo!=0) {
                        strStatus = strStatus+ "\nNhiệt độ: " + String.valueOf(nhietdo);
                    }
                    if (mDeviceData.get(id).sensordau.matches("true")){
                        double giatridau = 0;
                        try{
                            String dau = mDeviceData.get(id).giatridau;
                            DecimalFormat dF = new DecimalFormat("0.00");
                            Number num = dF.parse(dau);
                            giatridau = num.doubleValue();
                        } catch (Exception ex) {}
                        double dungtichbinh = 0;
                        try{
                            String dau = mDeviceData.get(id).dungtichbinh;
                            DecimalFormat dF = new DecimalFormat("0.00");
                            Number num = dF.parse(dau);
                            dungtichbinh = num.doubleValue();
                        } catch (Exception ex) {}
                        dungtichbinh = dungtichbinh*giatridau/100;

                        strStatus = strStatus + "\nGiá trị dầu: " + String.valueOf(giatridau) + "%" + " (~" + String.valueOf(dungtichbinh) + " lit)";
                    }

                    // Unlike the panel built in onMarkerClick, this one includes the freshly
                    // geocoded address before the update time.
                    strStatus = strStatus+ "\n" + strGetAddress;
                    strStatus = strStatus+  "\nCập nhật:" + mDeviceData.get(id).thoigiancapnhat;
                    lblInfo1.setText(strStatus);
                }

                lblDevice.setText(focusName);

                // Keeps btnPrevious and btnNext in step with a focus set by plate from a marker
                // click or the drawer list.
                focusIndex = i;
            }
        }
    }
}
