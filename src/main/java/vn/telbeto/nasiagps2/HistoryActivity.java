/*
 * Shows the route one car took over a chosen time range. onCreate reads the account, car and time
 * extras and asks for the map asynchronously. Only onMapReady starts RetrieveHistoryTask, so mMap
 * is set before anything is drawn. The task fetches the positions off the main thread as a JSON
 * array. Back on the main thread, it adds one blue polyline through them, puts a marker at the
 * first and the last, and moves the camera to the last. A failed request or an empty range draws
 * no route, and only the empty case is reported in a toast.
 */
package vn.telbeto.nasiagps2;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws one car's route in the time range that SelectTimeActivity chose: a line through its
 * positions, with a marker at the first and at the last.
 */
public class HistoryActivity extends FragmentActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    private TextView lblDevice;
    private String mUsername, mPassword, mCarId, mCarName, mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Intent myIntent = getIntent(); // gets the previously created intent
        mUsername = myIntent.getStringExtra("user");
        mPassword = myIntent.getStringExtra("pass");
        mCarId = myIntent.getStringExtra("carid");
        mCarName = myIntent.getStringExtra("carname");
        mTime = myIntent.getStringExtra("time");
        lblDevice = findViewById(R.id.lblDevice3);
        lblDevice.setText(mCarName);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map3);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        new RetrieveHistoryTask().execute();
    }

    class RetrieveHistoryTask extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... urls) {
            // The user name and password pass through CarMonitorActivity.encodeParam, so
            // characters such as & or # in them cannot split the query. The car id and mTime are
            // joined as they are, with mTime directly after the id.
            String API_URL = "http://sv.track.example/api/history?name=" + CarMonitorActivity.encodeParam(mUsername)
                    + "&pw=" + CarMonitorActivity.encodeParam(mPassword) + "&id=" + mCarId + mTime;
            try {
                URL url = new URL(API_URL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Lines are rejoined with one newline each; the JSON parser treats that as
                        // whitespace.
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                }
                finally{
                    // disconnect runs on both the success path and the exception path.
                    urlConnection.disconnect();
                }
            }
            catch(Exception e) {
                // Only the exception's class name is logged, not its message. Returning null tells
                // onPostExecute that the request failed.
                Log.e("ERROR", "Request failed: " + e.getClass().getSimpleName());
                return null;
            }
        }

        protected void onPostExecute(String response) {
            if(response == null) {
                // The replacement text is not a JSON array, so the parse below throws a
                // JSONException, which is caught at the end. A failed request therefore leaves the
                // map empty and shows no toast.
                response = "THERE WAS AN ERROR";
            }
            try {
                JSONArray jsonMainNode = new JSONArray(response);
                int lengthJsonArr = jsonMainNode.length();
                if (lengthJsonArr == 0) {
                    Toast.makeText(HistoryActivity.this, "Không có lộ trình trong thời gian này", Toast.LENGTH_LONG).show();
                    return;
                }
                PolylineOptions route = new PolylineOptions().width(10).color(Color.BLUE);
                LatLng position = null;
                for (int i = 0; i < lengthJsonArr; i++) {
                    JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                    position = new LatLng(Double.parseDouble(jsonChildNode.getString("glat")),
                            Double.parseDouble(jsonChildNode.getString("glng")));
                    route.add(position);
                    // With a single position, i is both 0 and the last index, but the check runs
                    // once per i, so only one marker is added. Each marker's title is that point's
                    // "ut" value.
                    if (i == 0 || i == lengthJsonArr - 1) {
                        mMap.addMarker(new MarkerOptions().position(position).title(jsonChildNode.getString("ut")));
                    }
                }
                mMap.addPolyline(route);
                // position holds the last point here, and it cannot be null because an empty array
                // returned earlier. For a four-point route, the camera centres on the fourth point
                // and the zoom then animates to level 14.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(position));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
