/*
 * Shows one trip on a map and keeps it current: the stops passed in the launching intent are drawn
 * at once, then a timer asks the server every 5 seconds for the trip's points and the bus
 * position. Each parsed reply replaces tripPointItems and the bus coordinates, and addMarkers
 * redraws every marker from those fields. The camera is centred on the bus only the first time a
 * non-zero bus position is known, so later refreshes leave the user's view where it is. The timer
 * runs while the activity is in the foreground: onPause cancels it and onResume creates a new one.
 */
package uk.co.calreno.redwing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.redwing.lib.CreateaResponseHandler;
import uk.co.calreno.redwing.lib.RestClient;
import uk.co.calreno.redwing.models.MapItem;
import uk.co.calreno.redwing.models.TripPointItem;

public class TripMapActivity extends AppCompatActivity {

    private int tripId;
    private String tripTitle;
    private Timer refreshTimer;
    private GoogleMap map;
    /**
     * Stops to draw. The intent fills it first, and each server reply replaces it; addMarkers
     * reads whatever it holds at the time.
     */
    private ArrayList<TripPointItem> tripPointItems;
    private ArrayList<Marker> markers;
    /**
     * Both stay 0 until a reply sets them, and addMarkers treats a 0 in either one as "no bus
     * position yet".
     */
    private double busLatitude;
    private double busLongitude;
    /**
     * Cleared after the first camera move to the bus, so that move happens once per activity
     * instance.
     */
    private boolean pinToBeSetForTheFirstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_map);

        Bundle bundle = getIntent().getExtras();
        tripId = bundle.getInt("trip_id");
        tripTitle = bundle.getString("trip_title");
        // These stops are drawn right away, so the map is not empty while the first request is
        // under way.
        tripPointItems = (ArrayList<TripPointItem>) bundle.getSerializable("trip_point_items");

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(tripTitle);
        }

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        map = mapFragment.getMap();

        // Only the zoom changes here. The camera target moves later, when addMarkers first centres
        // on the bus.
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(18);
        map.animateCamera(zoom);

        // At this point busLatitude and busLongitude are still 0, so only the stop pins are drawn.
        this.addMarkers();

        refreshTimer = new Timer();
        // Delay 0 and period 5000 ms: the first request goes out at once, then one every 5
        // seconds.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run runs on the Timer's own thread, and requestDataFromServer ends up
                // changing the map, which must happen on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestDataFromServer();
                    }
                });

            }
        }, 0, 5000);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        int menu_id = item.getItemId();

        if(menu_id == android.R.id.home) {
            this.finish();
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A cancelled Timer cannot be scheduled again, so a fresh one takes over from the one
        // that onCreate or the last onPause left.
        refreshTimer.cancel();
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestDataFromServer();
                    }
                });

            }
        }, 0, 5000);

    }

    @Override
    public void onPause()
    {
        super.onPause();

        // A cancelled Timer cannot be scheduled again; onResume starts a new one.
        refreshTimer.cancel();

    }

    public void requestDataFromServer()
    {
        // The list is emptied before the request. Any redraw before the reply arrives would show
        // no stops.
        tripPointItems = new ArrayList<TripPointItem>();

        RequestParams params = new RequestParams();

        // The reply is handled on the callback below, and its onSuccess is what calls addMarkers
        // again.
        RestClient.get(TripMapActivity.this, "timetables/trip/map/"+tripId, params, new CreateaResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                try {

                    // Expected reply shape: an object "Data" holding a "points" array and a
                    // "bus_position" object. A missing key throws JSONException, which is only
                    // printed, so the map keeps its previous markers.
                    JSONObject data = jsonObject.getJSONObject("Data");
                    JSONArray point = data.getJSONArray("points");

                    // Emptied here too: when a reply takes longer than 5 seconds, two requests
                    // overlap and each reply would add its points to the same list.
                    tripPointItems = new ArrayList<TripPointItem>();
                    for(int i = 0; i < point.length(); i++) {

                        tripPointItems.add(new TripPointItem(point.getJSONObject(i)));

                    }

                    //set bus location
                    JSONObject bus_position = data.getJSONObject("bus_position");
                     // These overwrite the previous bus position, so the marker moves to where the
                     // latest reply places it.
                     busLatitude = bus_position.getDouble("latitude");
                     busLongitude = bus_position.getDouble("longitude");

                    addMarkers();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {

                // The toast appears only when the failure has no JSON body, such as when no
                // connection could be made. A failure that returns a JSON body shows nothing here.
                if(jsonObject == null) {
                    Toast.makeText(TripMapActivity.this, "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                }
            }

        }, false);

    }

    public void addMarkers() {

        // Removes every marker, so each call redraws from scratch and no duplicates pile up across
        // refreshes.
        map.clear();

        markers = new ArrayList<Marker>();

        // Pins are scaled to 80 by 80 pixels. The bus icon below is scaled to 120 by 120 so it
        // stands out from them.
        int markerHeight = 80;
        int markerWidth = 80;
        //Adding marker
        Bitmap bitmapPointMarkerLarge = BitmapFactory.decodeResource(getResources(), R.drawable.icon_red_pin);
        Bitmap bitmapPointMarker = Bitmap.createScaledBitmap(bitmapPointMarkerLarge, markerWidth, markerHeight, false);

        BitmapDescriptor point_icon  = BitmapDescriptorFactory.fromBitmap(bitmapPointMarker);

        //add bus marker
        Bitmap bitmapBusMarker = BitmapFactory.decodeResource(getResources(), R.drawable.icon_map_bus);
        bitmapBusMarker = Bitmap.createScaledBitmap(bitmapBusMarker, 120, 120, false);
        BitmapDescriptor bus_icon = BitmapDescriptorFactory.fromBitmap(bitmapBusMarker);

        ArrayList<MapItem> map_points = new ArrayList<MapItem>();

        for(TripPointItem tripPointItem: tripPointItems) {
            map_points.add(new MapItem(MapItem.POINT, tripPointItem.getTitle(), tripPointItem.getSubtitle(), tripPointItem.getLatitude(), tripPointItem.getLongitude()));
        }

        // A coordinate of exactly 0 in either axis counts as "not known yet". For example, before
        // the first reply both are 0 and no bus marker is added.
        if(busLatitude != 0 && busLongitude != 0)
            map_points.add(new MapItem(MapItem.BUS, "Current bus position", "Current bus position", busLatitude, busLongitude));

        for(MapItem item: map_points) {
            // A POINT gets the pin. Any other type gets the bus icon and repeats its title as the
            // snippet.
            if(item.getType() == MapItem.POINT) {
                markers.add(map.addMarker(new MarkerOptions().position(new LatLng(item.getLatitude(), item.getLongitude())).title(item.getTitle()).icon(point_icon).snippet(item.getSubTitle())));
            }
            else {
                markers.add(map.addMarker(new MarkerOptions().position(new LatLng(item.getLatitude(), item.getLongitude())).title(item.getTitle()).icon(bus_icon).snippet(item.getTitle())));
            }
        }

        // Bounds are computed over all markers, but only the first-time bus centring below moves
        // the camera.
        if (markers.size() > 0) {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;

            // Runs once: the first call that has a non-zero bus position recentres the camera on
            // it, and every later refresh skips this step.
            if(busLatitude != 0 && busLongitude != 0 && pinToBeSetForTheFirstTime) {
                CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(busLatitude, busLongitude));
                map.moveCamera(center);
                pinToBeSetForTheFirstTime = false;
            }


        }

    }


}
