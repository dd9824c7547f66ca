/*
 * Shows one driver trip, a heading row followed by one row per trip point, and keeps it current by
 * fetching the trip from the server every 30 seconds. While the screen is resumed it also tries to
 * take a device location fix once a second, collecting fixes in locationItems and uploading them
 * in batches through sendPointsToServer. onCreate reads the trip id and starts the refresh,
 * onResume restarts it and starts the location timer, and onPause cancels both timers.
 * getDriverTripData fills title, subtitle, status and driverPointItems, which DriverItemAdapter
 * reads directly. The heading's delay and emergency buttons post alerts, and each successful alert
 * triggers another fetch.
 */
package uk.co.calreno.redwing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.redwing.lib.Constants;
import uk.co.calreno.redwing.lib.CreateaResponseHandler;
import uk.co.calreno.redwing.lib.GoogleAPIClient;
import uk.co.calreno.redwing.lib.MGDialog;
import uk.co.calreno.redwing.lib.RestClient;
import uk.co.calreno.redwing.models.DriverPointItem;
import uk.co.calreno.redwing.models.LocationItem;

public class DriverTripActivity extends AppCompatActivity {

    /**
     * Trip id from the "trip_id" extra; it forms part of every trip, location and alert request.
     */
    private int tripId;
    /**
     * True while a location batch upload is in flight; set just before sendPointsToServer and
     * cleared by either of its outcomes, so only one batch is ever uploading.
     */
    private boolean isSendingLocation = false;

    private RecyclerView recycler_view;
    private DriverItemAdapter driverItemAdapter;

    /**
     * Rows for the trip points, rebuilt on each fetch; the adapter's row count and bindings read
     * this field, so replacing it must be followed by a notify or a new adapter.
     */
    private ArrayList<DriverPointItem> driverPointItems;
    /**
     * Fixes gathered since the last batch was taken; a failed upload puts its batch back at the
     * front.
     */
    private ArrayList<LocationItem> locationItems;

    /**
     * Each java.util.Timer runs its tasks on its own background thread, which is why every task
     * below hops to the UI thread with runOnUiThread.
     */
    private Timer refreshTimer, taskTimer;

    /**
     * Request code passed with the fine-location permission request.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 101;

    /**
     * Heading row values from the latest successful fetch; the adapter is only created after they
     * are set, so it never binds them while null.
     */
    private String title, subtitle, status;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_trip);

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, so callers must always supply
        // them; a missing "trip_id" reads as 0.
        tripId = extras.getInt("trip_id");
        String tripTitle = extras.getString("trip_title");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(tripTitle);
        }

        driverPointItems = new ArrayList<>();
        locationItems = new ArrayList<>();

        // The list has no adapter until the first successful fetch, so it stays empty until then.
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(linearLayoutManager);

        refreshTimer = new Timer();
        // A delay of 0 makes the first fetch run at once, then every 30,000 ms.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // getDriverTripData touches the adapter and views, which must happen on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getDriverTripData();
                    }
                });
            }
        }, 0, 30 * 1000); // refresh every 30 seconds

    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK to the caller, the same result the up button gives.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume this cancels the timer onCreate started, so only one periodic
        // refresh keeps running; a request already sent still completes. A cancelled Timer cannot
        // be scheduled again, hence the new instance.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getDriverTripData();
                    }
                });
            }
        }, 0, 30 * 1000); // refresh every 30 seconds

        // No cancel is needed first because onPause cancelled the previous location timer.
        taskTimer = new Timer();
        taskTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        beginLocationRequest();
                    }
                });
            }
        }, 0, 1 * 1000); // fire every second

    }


    @Override
    public void onPause() {
        super.onPause();

        // Both fields are set by this point: refreshTimer in onCreate and taskTimer in onResume,
        // which always runs before onPause.
        refreshTimer.cancel();
        taskTimer.cancel();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up (home) item is handled here; every other item goes to the superclass.
        boolean continueToSuper = true;

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            setResult(Activity.RESULT_OK);
            finish();
            continueToSuper = false;
        }

        if (continueToSuper) {
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }


    /**
     * Returns true only if fine location is granted now. Otherwise it asks for it, also after a
     * refusal, and returns false. Because this runs every second, the request repeats until
     * granted.
     */
    private boolean checkLocationsPermission() {

        boolean permissionGranted = false;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            permissionGranted = true;
        }

        return permissionGranted;

    }



    /**
     * Runs every second; when permission is granted it builds a new GoogleAPIClient, connects,
     * checks that location is on, takes one fix and appends it with a timestamp. Each call creates
     * its own client, so slow ticks can overlap.
     */
    private void beginLocationRequest() {

        if (checkLocationsPermission()) {

            final GoogleAPIClient googleAPIClient = new GoogleAPIClient(DriverTripActivity.this, false, new GoogleAPIClient.ConnectedListener() {
                @Override
                public void success(final GoogleAPIClient instance) {

                    instance.checkLocationTurnedOn(DriverTripActivity.this, new GoogleAPIClient.LocationTurnedOnListener() {
                        @Override
                        public void success(final GoogleAPIClient instance) {

                            instance.getLocationLatLng(DriverTripActivity.this, new GoogleAPIClient.LocationFoundListener() {
                                // The text form of the location is ignored; only the
                                // latitude/longitude callback records a fix.
                                @Override
                                public void success(String location) {

                                }

                                @Override
                                public void successLatLng(double latitude, double longitude) {

                                    // The fix is taken, so this tick's client is disconnected and
                                    // its dialog hidden.
                                    instance.stopAndDisconnect();
                                    instance.hideDialog();

                                    Log.d(Constants.TAG_APP, "RW Lat: " + latitude + " Lng: " + longitude);

                                    Date d = new Date();
                                    // Milliseconds divided by 1000 with integer division gives
                                    // whole seconds, for example 12,345 ms becomes 12.
                                    long time = d.getTime() / 1000;

                                    locationItems.add(new LocationItem(latitude, longitude, time));

                                    // A batch goes out only when the count is exactly a multiple
                                    // of ten. For example, if an upload is still pending when the
                                    // list reaches 10, nothing is sent then, and the next chance
                                    // is at 20.
                                    if (locationItems.size() % 10 == 0 && !isSendingLocation) {

                                        ArrayList<LocationItem> locationItemsToSendToServer = new ArrayList<>();

                                        // Takes the batch as a separate list, then replaces the
                                        // field so fixes arriving during the upload go into a
                                        // fresh list.
                                        for (LocationItem locationItem : locationItems) {
                                            locationItemsToSendToServer.add(locationItem);
                                        }

                                        locationItems = new ArrayList<>();

                                        // Set before the call so later ticks cannot start a second
                                        // upload while this one is pending.
                                        DriverTripActivity.this.isSendingLocation = true;
                                        sendPointsToServer(locationItemsToSendToServer);

                                    }

                                }

                                @Override
                                public void failed() {

                                }
                            });

                        }

                        @Override
                        public void failed() {
                            // Shown when the location-on check fails; nothing is recorded on this
                            // tick.
                            Toast.makeText(DriverTripActivity.this, "You must have your location turned on.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void stop() {
                            // On stop the client is disconnected and its dialog hidden without
                            // taking a fix.
                            instance.stopAndDisconnect();
                            instance.hideDialog();
                        }
                    });

                }

                @Override
                public void failed() {
                    Toast.makeText(DriverTripActivity.this, "You must have your location turned on.", Toast.LENGTH_SHORT).show();
                }

            });

            googleAPIClient.connect();

        }

    }


    /**
     * Encodes the batch as indexed form fields and posts them to drivers/location_update/<tripId>.
     * Two fixes, for example, give six fields: locations[0][lat], locations[0][lng],
     * locations[0][time], then the same three for index 1.
     */
    public void sendPointsToServer(final ArrayList<LocationItem> locationItemsTemp) {

        RequestParams params = new RequestParams();

        int locationItemCount = 0;

        for (LocationItem locationItem : locationItemsTemp) {
            params.put("locations[" + locationItemCount + "][lat]", locationItem.getLatitude());
            params.put("locations[" + locationItemCount + "][lng]", locationItem.getLongitude());
            params.put("locations[" + locationItemCount + "][time]", locationItem.getTime());
            locationItemCount++;
        }

        RestClient.post(DriverTripActivity.this, "drivers/location_update/" + tripId, params, new CreateaResponseHandler(DriverTripActivity.this) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Clearing the flag lets the next multiple of ten start another batch.
                isSendingLocation = false;

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {

                // The returned batch goes back in its own order, ahead of fixes gathered during
                // the upload.
                int position = 0;
                // For example, a returned batch A, B with C gathered meanwhile gives A, B, C.
                for (LocationItem locationItem : locationItemsTemp) {
                    locationItems.add(position++, locationItem);
                }
                // Cleared after the batch is restored, so a later send includes these fixes again.
                isSendingLocation = false;

            }

        }, false);
    }


    /**
     * Fetches drivers/trip/<tripId>. On success it reads "Data" for the heading text, status and
     * the "points" array, rebuilds driverPointItems and attaches a new adapter. On failure it
     * shows a toast and the list stays empty.
     */
    private void getDriverTripData() {

        driverPointItems = new ArrayList<>();
        // The shown adapter reads this list directly, so it must drop its rows for the old one.
        if (driverItemAdapter != null) {
            driverItemAdapter.notifyDataSetChanged();
        }

        RequestParams params = new RequestParams();
        RestClient.get(DriverTripActivity.this, "drivers/trip/" + tripId, params, new CreateaResponseHandler(DriverTripActivity.this) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {

                    // A missing key or wrong type throws JSONException, caught below; the list
                    // then stays empty and no new adapter is attached.
                    JSONObject data = response.getJSONObject("Data");

                    title = data.getString("trip_title");
                    subtitle = data.getString("trip_subtitle");
                    status = data.getString("trip_status");

                    JSONArray points = data.getJSONArray("points");
                    // Emptied here too: the refresh that onCreate starts and the one that onResume
                    // starts can both be in flight, and each reply would add its points to one list.
                    driverPointItems = new ArrayList<>();
                    for (int i = 0; i < points.length(); i++) {
                        driverPointItems.add(new DriverPointItem(points.getJSONObject(i)));
                    }

                    // A fresh adapter is attached on every successful fetch instead of notifying
                    // the old one.
                    driverItemAdapter = new DriverItemAdapter();
                    recycler_view.setAdapter(driverItemAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {
                // jsonObject is null when the failure has no JSON body, such as no connection;
                // otherwise the first entry of its "Error" array is shown, and a body without that
                // array shows a fixed message.
                if (jsonObject == null) {
                    Toast.makeText(DriverTripActivity.this, "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONArray errorObject = jsonObject.getJSONArray("Error");
                        Toast.makeText(DriverTripActivity.this, errorObject.getString(0), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        Toast.makeText(DriverTripActivity.this, "Invalid login details", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }, false);
    }



    /**
     * Opens a dialog with late, traffic, accident and cancel buttons. Each of the first three asks
     * for confirmation and, on yes, calls actionDelayed with LATE, TRAFFIC or ACCIDENT; yes and no
     * both dismiss the outer dialog.
     */
    private void showDelayedDialog(final int tripId) {

        final MGDialog d = new MGDialog(this, R.layout.dialog_driver_delay, false) {

            @Override
            protected void initView(final Dialog d, View v) {

                Button button_late = (Button) v.findViewById(R.id.button_late);
                button_late.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new AlertDialog.Builder(DriverTripActivity.this)
                                .setTitle("Delayed")
                                .setMessage("Are you sure you want to mark your trip as late?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The alert type string is sent to the server as
                                        // alert_type.
                                        actionDelayed(tripId, "LATE");
                                        d.dismiss();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        d.dismiss();
                                    }
                                })
                                .show();

                    }
                });

                Button button_traffic = (Button) v.findViewById(R.id.button_traffic);
                button_traffic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new AlertDialog.Builder(DriverTripActivity.this)
                                .setTitle("Delayed")
                                .setMessage("Are you sure you want to mark your trip as in traffic?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        actionDelayed(tripId, "TRAFFIC");
                                        d.dismiss();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        d.dismiss();
                                    }
                                })
                                .show();

                    }
                });

                Button button_accident = (Button) v.findViewById(R.id.button_accident);
                button_accident.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new AlertDialog.Builder(DriverTripActivity.this)
                                .setTitle("Delayed")
                                .setMessage("Are you sure you want to mark your trip as in an accident?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        actionDelayed(tripId, "ACCIDENT");
                                        d.dismiss();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        d.dismiss();
                                    }
                                })
                                .show();

                    }
                });

                Button button_cancel = (Button) v.findViewById(R.id.button_cancel);
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        d.dismiss();

                    }
                });

            }
        };

        // Back or a tap outside also closes the dialog without sending anything.
        d.setCancelable(true);
        d.show();

    }


    /**
     * Posts trip_id and alert_type to drivers/delay. On success it shows the server's "Message"
     * and fetches the trip again so the heading shows the new status; failures are reported the
     * same way as in getDriverTripData.
     */
    public void actionDelayed(int tripId, String alertType) {

        RequestParams params = new RequestParams();
        params.put("trip_id", tripId);
        params.put("alert_type", alertType);

        RestClient.post(DriverTripActivity.this, "drivers/delay", params, new CreateaResponseHandler(DriverTripActivity.this) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {

                    String message = response.getString("Message");
                    Toast.makeText(DriverTripActivity.this, message, Toast.LENGTH_SHORT).show();

                    // Reload only after a readable "Message"; a reply without it is logged and
                    // nothing is reloaded.
                    getDriverTripData();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {
                if (jsonObject == null) {
                    Toast.makeText(DriverTripActivity.this, "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONArray errorObject = jsonObject.getJSONArray("Error");
                        Toast.makeText(DriverTripActivity.this, errorObject.getString(0), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        Toast.makeText(DriverTripActivity.this, "Invalid login details", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }


    /**
     * Posts trip_id to drivers/emergency as soon as it is called, with no confirmation step; the
     * reply is handled the same way as in actionDelayed.
     */
    public void actionEmergency(int tripId) {

        RequestParams params = new RequestParams();
        params.put("trip_id", tripId);

        RestClient.post(DriverTripActivity.this, "drivers/emergency", params, new CreateaResponseHandler(DriverTripActivity.this) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {

                    String message = response.getString("Message");
                    Toast.makeText(DriverTripActivity.this, message, Toast.LENGTH_SHORT).show();

                    getDriverTripData();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {
                if (jsonObject == null) {
                    Toast.makeText(DriverTripActivity.this, "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONArray errorObject = jsonObject.getJSONArray("Error");
                        Toast.makeText(DriverTripActivity.this, errorObject.getString(0), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        Toast.makeText(DriverTripActivity.this, "Invalid login details", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * ADAPTER
     */

    public class DriverItemAdapter extends RecyclerView.Adapter<DriverItemAdapter.BaseViewHolder> {


        /**
         * View type 0 gets the heading layout, and any other type gets the point layout.
         */
        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            BaseViewHolder holder;
            View v;

            switch (viewType) {
                case 0:
                    v = LayoutInflater.from(DriverTripActivity.this).inflate(R.layout.row_driver_list_item, viewGroup, false);
                    holder = new HeadingItemViewHolder(v);
                    break;
                case 1:
                    v = LayoutInflater.from(DriverTripActivity.this).inflate(R.layout.row_driver_point_list_item, viewGroup, false);
                    holder = new PointItemViewHolder(v);
                    break;
                // getItemViewType only returns 0 or 1, so this branch just repeats the point
                // layout.
                default:
                    v = LayoutInflater.from(DriverTripActivity.this).inflate(R.layout.row_driver_point_list_item, viewGroup, false);
                    holder = new PointItemViewHolder(v);
                    break;
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the heading; every later position is a point row.
            return (position == 0 ? 0 : 1);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {

            if (position == 0) {

                HeadingItemViewHolder headingViewHolder = (HeadingItemViewHolder) holder;

                headingViewHolder.text_title.setText(title);
                headingViewHolder.text_subtitle.setText(subtitle);

                headingViewHolder.button_delayed.setVisibility(View.VISIBLE);
                headingViewHolder.button_delayed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showDelayedDialog(tripId);

                    }
                });

                headingViewHolder.button_emergency.setVisibility(View.VISIBLE);
                headingViewHolder.button_emergency.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        actionEmergency(tripId);

                    }
                });

                headingViewHolder.text_status.setVisibility(View.VISIBLE);
                headingViewHolder.text_status.setText(status);

                headingViewHolder.image_status.setVisibility(View.VISIBLE);

                // Any other status leaves whatever drawable the image already had.
                if (status.equals("Active")) {
                    headingViewHolder.image_status.setImageDrawable(getResources().getDrawable(R.drawable.image_route_on_time));
                } else if (status.equals("Late") || status.equals("Traffic") || status.equals("Emergency")) {
                    headingViewHolder.image_status.setImageDrawable(getResources().getDrawable(R.drawable.image_route_delayed));
                } else if (status.equals("Not Departed")) {
                    headingViewHolder.image_status.setImageDrawable(getResources().getDrawable(R.drawable.image_route_cancelled));
                }


            } else {

                // Points are offset by the heading row, for example adapter position 3 shows
                // driverPointItems[2].
                final int positionForArray = position - 1;

                DriverPointItem driverPointItem = driverPointItems.get(positionForArray);

                PointItemViewHolder tripPointViewHolder = (PointItemViewHolder) holder;

                tripPointViewHolder.text_title.setText(driverPointItem.getTitle());
                tripPointViewHolder.text_subtitle.setText(driverPointItem.getSubtitle());

                // Both branches set visibility, so a recycled row never keeps the tick from an
                // earlier point.
                if (!driverPointItem.getComplete()) {
                    tripPointViewHolder.image_complete.setVisibility(View.GONE);
                } else {
                    tripPointViewHolder.image_complete.setVisibility(View.VISIBLE);
                }

            }

        }

        @Override
        public int getItemCount() {
            // The extra row is the heading, so a trip with no points still shows one row.
            return driverPointItems.size() + 1;
        }



        /**
         * Shared holder type so one adapter can hold both heading and point holders.
         */
        public class BaseViewHolder extends RecyclerView.ViewHolder {

            public BaseViewHolder(View itemView) {
                super(itemView);
            }

        }

        public class HeadingItemViewHolder extends BaseViewHolder {

            private TextView text_title, text_subtitle, text_status;
            private ImageView image_status;
            private Button button_delayed, button_emergency;

            public HeadingItemViewHolder(View itemView) {
                super(itemView);

                text_title = (TextView) itemView.findViewById(R.id.text_title);
                text_subtitle = (TextView) itemView.findViewById(R.id.text_subtitle);
                text_status = (TextView) itemView.findViewById(R.id.text_status);

                image_status = (ImageView) itemView.findViewById(R.id.image_status);

                button_delayed = (Button) itemView.findViewById(R.id.button_delayed);
                button_emergency = (Button) itemView.findViewById(R.id.button_emergency);

            }

        }

        public class PointItemViewHolder extends BaseViewHolder {

            private TextView text_title, text_subtitle;
            private ImageView image_complete;

            public PointItemViewHolder(View itemView) {
                super(itemView);

                text_title = (TextView) itemView.findViewById(R.id.text_title);
                text_subtitle = (TextView) itemView.findViewById(R.id.text_subtitle);

                image_complete = (ImageView) itemView.findViewById(R.id.image_complete);

            }

        }

    }

}
