/*
 * Shows one trip point's details: its title, subtitle and status in text views, and its position
 * as a single pin on a map. onCreate reads the point's id and title from the intent, places the
 * camera at a fixed start and calls addMarkers. That method fetches the point from the server and,
 * in the reply, fills the views, picks the status image, adds the marker and moves the camera to
 * fit it. The coordinates kept from that reply are what the map menu item passes to an external
 * map app.
 */
package uk.co.calreno.redwing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.redwing.lib.CreateaResponseHandler;
import uk.co.calreno.redwing.lib.RestClient;
import uk.co.calreno.redwing.models.MapItem;

public class TripPointDetailActivity extends AppCompatActivity {

    private int tripPointId;
    private String tripPointTitle;
    private TextView text_title;
    private TextView text_subtitle;
    private TextView text_status;
    private ImageView image_status;
    private GoogleMap map;
    private ArrayList<Marker> markers;
    /**
     * Stay 0 until the server reply sets them, so the map menu item used earlier opens
     * "geo:0.000000,0.000000?q=0.000000,0.000000".
     */
    private double pointLatitude;
    private double pointLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_point_detail);

        text_title = (TextView) findViewById(R.id.text_title);
        text_subtitle = (TextView) findViewById(R.id.text_subtitle);
        text_status = (TextView) findViewById(R.id.text_status);
        image_status = (ImageView) findViewById(R.id.image_status);

        Bundle bundle = getIntent().getExtras();
        // The id picks which point the request in addMarkers asks for, and the title is shown in
        // the action bar.
        tripPointId = bundle.getInt("trip_point_id");
        tripPointTitle = bundle.getString("trip_point_title");

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(tripPointTitle);
        }

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        map = mapFragment.getMap();

        // A fixed start position, held until the reply arrives and the camera moves to the point's
        // own coordinates.
        CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(54.418930, -2.504883));
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

        map.moveCamera(center);
        map.animateCamera(zoom);

        // The markers are added only in the reply callback, after the views and coordinates are
        // set.
        this.addMarkers();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.trip_point, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        int id = item.getItemId();

        if(id == android.R.id.home) {
            this.finish();
        }
        else if (id == R.id.action_map) {

            // Locale.ENGLISH makes %f write a dot as the decimal separator whatever the device
            // locale is, with six decimals; for example 54.41893 becomes "54.418930". The same
            // coordinates serve as the map centre and as the query, so the app drops a pin there.
            String map_uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f", pointLatitude, pointLongitude, pointLatitude, pointLongitude);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map_uri));
            startActivity(intent);

        } else {

            ret = super.onOptionsItemSelected(item);

        }

        return ret;
    }

    public void addMarkers() {

        // A new list on each call. The reply callback adds to it later, not this method.
        markers = new ArrayList<Marker>();

        int markerHeight = 80;
        int markerWidth = 80;
        //Adding marker
        Bitmap bitmapMarker = BitmapFactory.decodeResource(getResources(), R.drawable.icon_red_pin);
        bitmapMarker = Bitmap.createScaledBitmap(bitmapMarker, markerWidth, markerHeight, false);

        BitmapDescriptor mapIcon  = BitmapDescriptorFactory.fromBitmap(bitmapMarker);

        ArrayList<MapItem> map_points = new ArrayList<MapItem>();

        RequestParams params = new RequestParams();

        // The request is asynchronous: this method returns at once, and the views, marker and
        // camera are updated in onSuccess.
        RestClient.get(TripPointDetailActivity.this, "timetables/trip_point/"+tripPointId, params, new CreateaResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                try {

                    JSONObject data = jsonObject.getJSONObject("Data");

                    String title = data.getString("title");
                    String subTitle = data.getString("subtitle");
                    String status = data.getString("status");
                    // Stored in fields, not locals, so that onOptionsItemSelected can use them for
                    // the map intent.
                    pointLatitude = data.getDouble("latitude");
                    pointLongitude = data.getDouble("longitude");

                    text_title.setText(title);
                    text_subtitle.setText(subTitle);
                    text_status.setText(status);

                    // "Not Departed" hides both the image and the text. Any other status shows
                    // them, but only "On Time", a status containing "Delayed" or "Cancelled"
                    // changes the image; other statuses keep whatever drawable the view already
                    // had.
                    if(status.equals("Not Departed")) {
                        image_status.setVisibility(View.GONE);
                        text_status.setVisibility(View.GONE);
                    } else {
                        image_status.setVisibility(View.VISIBLE);
                        text_status.setVisibility(View.VISIBLE);
                        if(status.equals("On Time")) {
                            image_status.setImageDrawable(getResources().getDrawable(R.drawable.image_route_on_time));
                        } else if(status.contains("Delayed")) {
                            image_status.setImageDrawable(getResources().getDrawable(R.drawable.image_route_delayed));
                        } else if(status.equals("Cancelled")) {
                            image_status.setImageDrawable(getResources().getDrawable(R.drawable.image_route_cancelled));
                        }
                    }

                    // map_points only ever holds this one item, so the loop below adds a single
                    // marker.
                    map_points.add(new MapItem(MapItem.POINT, title, subTitle, pointLatitude, pointLongitude));

                    for(MapItem item: map_points) {
                        markers.add(map.addMarker(new MarkerOptions().position(new LatLng(item.getLatitude(), item.getLongitude())).title(item.getTitle()).icon(mapIcon).snippet(item.getSubTitle())));
                    }

                    if (markers.size() > 0) {

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (Marker marker : markers) {
                            builder.include(marker.getPosition());
                        }
                        LatLngBounds bounds = builder.build();

                        int padding = 100; // offset from edges of the map in pixels
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels;
                        // Fits the bounds into a screen-sized area with 100 px of padding. With
                        // one marker, the bounds are that single point, so the camera centres on
                        // it.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                        map.animateCamera(cu);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {

                // The toast appears only when the failure has no JSON body. A failure that returns
                // a JSON body leaves the views and map as they are.
                if(jsonObject == null) {
                    Toast.makeText(TripPointDetailActivity.this, "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

}
