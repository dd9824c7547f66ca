/*
 * Shows one timetable trip as a description heading followed by its stop points, coloured by
 * status, with an alert toggle in the menu and a button to the map. onCreate reads the trip id and
 * title from the launching intent and fetches timetables/trip/{id}. On success it fills the
 * description, the alert flag and tripPointItems, then attaches the adapter. The adapter reads
 * description and tripPointItems straight from the activity, so it is attached only after they are
 * filled. The alert item changes at once and is posted to alerts/toggle, and the flag is rolled
 * back if that call fails.
 */
package uk.co.calreno.redwing;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.redwing.lib.CreateaResponseHandler;
import uk.co.calreno.redwing.lib.RestClient;
import uk.co.calreno.redwing.models.TripPointItem;

public class TripDetailActivity extends AppCompatActivity {

    /**
     * Both come from the launching intent and are passed on to TripMapActivity; tripId also forms
     * the fetch path and the alert toggle parameter.
     */
    private int tripId;
    private String tripTitle;

    /**
     * Filled once by the fetch in onCreate. The adapter shows it after its heading row, and the
     * map button passes on the whole list.
     */
    private ArrayList<TripPointItem> tripPointItems;

    private TripPointItemAdapter tripPointItemAdapter;

    private RecyclerView recycler_view;

    /**
     * Text for the heading row, set by the fetch before the adapter exists.
     */
    private String description;

    /**
     * Captured in onCreateOptionsMenu so the click and failure handlers can swap its icon later.
     */
    private MenuItem menuItemAlert;
    /**
     * Set from the fetched "alert" field and flipped by each menu tap.
     */
    private boolean alertSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail);

        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when "trip_id" is absent, which would request timetables/trip/0.
        tripId = extras.getInt("trip_id");
        tripTitle = extras.getString("trip_title");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(tripTitle);
        }

        tripPointItems = new ArrayList<>();

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(linearLayoutManager);

        // Declared final so the success callback can attach the listener once the data has
        // arrived; until then the button gets no listener here.
        final FloatingActionButton button_map = (FloatingActionButton) findViewById(R.id.button_map);

        RequestParams params = new RequestParams();
        // The params are empty because the trip id travels in the path: id 42 gives
        // "timetables/trip/42".
        RestClient.get(TripDetailActivity.this, "timetables/trip/" + tripId, params, new CreateaResponseHandler(TripDetailActivity.this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    JSONObject data = jsonObject.getJSONObject("Data");
                    description = data.getString("description");
                    // invalidateOptionsMenu makes onCreateOptionsMenu run again, so the "on" icon
                    // is applied even if the menu was built before this reply. Any value other
                    // than "on" leaves the flag false.
                    if (data.getString("alert").equals("on")) {
                        alertSet = true;
                        invalidateOptionsMenu();
                    }
                    JSONArray point = data.getJSONArray("points");
                    // Description and alert are read before the points, so a bad point entry
                    // leaves them set. Points parsed before it stay in the list, but the adapter
                    // is never attached.
                    for (int i = 0; i < point.length(); i++) {
                        tripPointItems.add(new TripPointItem(point.getJSONObject(i)));
                    }
                    // The adapter is attached only here, after the list and description are
                    // filled, so the recycler shows nothing until the fetch succeeds.
                    tripPointItemAdapter = new TripPointItemAdapter();
                    recycler_view.setAdapter(tripPointItemAdapter);
                    if (button_map != null) {
                        button_map.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent mapIntent = new Intent(TripDetailActivity.this, TripMapActivity.class);
                                mapIntent.putExtra("trip_id", tripId);
                                mapIntent.putExtra("trip_title", tripTitle);
                                // The list goes through the Serializable overload of putExtra, so
                                // TripPointItem has to be serializable for the map screen to
                                // receive it.
                                mapIntent.putExtra("trip_point_items", tripPointItems);
                                startActivity(mapIntent);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {
                // A null body is treated as a lost connection. A body with no "Error" array shows
                // the fixed "Invalid login details" text.
                if (jsonObject == null) {
                    Toast.makeText(TripDetailActivity.this, "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONArray errorObject = jsonObject.getJSONArray("Error");
                        Toast.makeText(TripDetailActivity.this, errorObject.getString(0), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        Toast.makeText(TripDetailActivity.this, "Invalid login details", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.trip, menu);
        // The item reference is kept for the toggle handlers. When alertSet is false the icon
        // stays as the menu resource declares it.
        menuItemAlert = menu.findItem(R.id.action_alert);
        if (alertSet) {
            menuItemAlert.setIcon(getResources().getDrawable(R.drawable.bar_alert_on));
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Both Back and up report RESULT_OK to a caller that started this screen for a result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            return true;
        } else if (id == R.id.action_alert) {
            // The flag and icon change at once, before the server replies; a failed reply sets
            // them back.
            if (alertSet) {
                alertSet = false;
                menuItemAlert.setIcon(getResources().getDrawable(R.drawable.bar_alert_off));
                // toggleAlert sends only the trip id, not the state wanted, so the server flips
                // its own state; both branches make the same call.
                toggleAlert();
            } else {
                alertSet = true;
                menuItemAlert.setIcon(getResources().getDrawable(R.drawable.bar_alert_on));
                toggleAlert();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts trip_id to alerts/toggle and on success shows the server's "Message" as it stands. The
     * caller has already changed the local flag and icon.
     */
    private void toggleAlert() {
        RequestParams params = new RequestParams();
        params.put("trip_id", tripId);
        RestClient.post(TripDetailActivity.this, "alerts/toggle", params, new CreateaResponseHandler(TripDetailActivity.this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    String message = jsonObject.getString("Message");
                    Toast.makeText(TripDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {
                // The server's state is unchanged, so the flag and icon go back to it.
                alertSet = !alertSet;
                menuItemAlert.setIcon(getResources().getDrawable(alertSet ? R.drawable.bar_alert_on : R.drawable.bar_alert_off));
                if (jsonObject == null) {
                    Toast.makeText(TripDetailActivity.this, "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONArray errorObject = jsonObject.getJSONArray("Error");
                        Toast.makeText(TripDetailActivity.this, errorObject.getString(0), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        // As in the initial fetch, a body with no "Error" array shows the fixed
                        // login text.
                        Toast.makeText(TripDetailActivity.this, "Invalid login details", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Lays out the list as one heading row at position 0 followed by one row per trip point, so
     * every point index is its position minus one.
     */
    public class TripPointItemAdapter extends RecyclerView.Adapter<TripPointItemAdapter.BaseViewHolder> {

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder;
            View v;
            // View type 0 inflates the heading layout; type 1 and any other value inflate a point
            // row.
            switch (viewType) {
                case 0: {
                    v = LayoutInflater.from(TripDetailActivity.this).inflate(R.layout.row_trip_heading_item, parent, false);
                    holder = new HeadingViewHolder(v);
                    break;
                }
                case 1:
                default: {
                    v = LayoutInflater.from(TripDetailActivity.this).inflate(R.layout.row_trip_point_list_item, parent, false);
                    holder = new TripPointViewHolder(v);
                    break;
                }

            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            if (position == 0) {
                HeadingViewHolder headingViewHolder = (HeadingViewHolder) holder;
                // The heading shows the description fetched in onCreate.
                headingViewHolder.text_description.setText(description);
            } else {
                // Skips the heading row: position 1 reads tripPointItems index 0.
                int positionForArray = position - 1;
                final TripPointItem tripPointItem = tripPointItems.get(positionForArray);
                TripPointViewHolder tripPointViewHolder = (TripPointViewHolder) holder;
                tripPointViewHolder.text_title.setText(tripPointItem.getTitle());
                tripPointViewHolder.text_subtitle.setText(tripPointItem.getSubtitle());
                tripPointViewHolder.text_status.setText(tripPointItem.getStatus());
                // "Not Departed" hides the status icon and text, and every other status shows
                // both. "Delayed" is matched with contains, so a status such as "Delayed 5 min"
                // also gets the delayed colour, while the other values must match exactly.
                if (tripPointItem.getStatus().equals("Not Departed")) {
                    tripPointViewHolder.layout_trip.setBackgroundColor(getResources().getColor(R.color.routeOnTimeOrNotDeparted));
                    tripPointViewHolder.image_status.setVisibility(View.GONE);
                    tripPointViewHolder.text_status.setVisibility(View.GONE);
                } else {
                    tripPointViewHolder.image_status.setVisibility(View.VISIBLE);
                    tripPointViewHolder.text_status.setVisibility(View.VISIBLE);
                    if (tripPointItem.getStatus().equals("On Time")) {
                        tripPointViewHolder.layout_trip.setBackgroundColor(getResources().getColor(R.color.routeOnTimeOrNotDeparted));
                        tripPointViewHolder.image_status.setImageDrawable(getResources().getDrawable(R.drawable.image_route_on_time));
                    } else if (tripPointItem.getStatus().contains("Delayed")) {
                        tripPointViewHolder.layout_trip.setBackgroundColor(getResources().getColor(R.color.routeDelayed));
                        tripPointViewHolder.image_status.setImageDrawable(getResources().getDrawable(R.drawable.image_route_delayed));
                    } else if (tripPointItem.getStatus().equals("Cancelled")) {
                        tripPointViewHolder.layout_trip.setBackgroundColor(getResources().getColor(R.color.routeCancelled));
                        tripPointViewHolder.image_status.setImageDrawable(getResources().getDrawable(R.drawable.image_route_cancelled));
                    }
                }
                // Holders are reused across positions, so the listener is set again on each bind;
                // the final tripPointItem ties it to the item bound here.
                tripPointViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(TripDetailActivity.this, TripPointDetailActivity.class);
                        intent.putExtra("trip_point_id", tripPointItem.getId());
                        intent.putExtra("trip_point_title", tripPointItem.getTitle());
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The extra slot is the heading: 3 points give 4 rows, and with no points only the
            // heading appears.
            return tripPointItems.size() + 1;
        }

        /**
         * A common type lets onCreateViewHolder return either holder and lets onBindViewHolder
         * cast by position.
         */
        public class BaseViewHolder extends RecyclerView.ViewHolder {
            public BaseViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class TripPointViewHolder extends BaseViewHolder {

            private TextView text_title;
            private TextView text_subtitle;
            private TextView text_status;
            private LinearLayout layout_trip;
            private ImageView image_status;

            public TripPointViewHolder(View itemView) {
                super(itemView);

                layout_trip = (LinearLayout) itemView.findViewById(R.id.layout_trip);
                text_title = (TextView) itemView.findViewById(R.id.text_title);
                text_subtitle = (TextView) itemView.findViewById(R.id.text_subtitle);
                text_status = (TextView) itemView.findViewById(R.id.text_status);
                image_status = (ImageView) itemView.findViewById(R.id.image_status);

            }
        }

        public class HeadingViewHolder extends BaseViewHolder {
            private TextView text_description;

            public HeadingViewHolder(View itemView) {
                super(itemView);
                text_description = (TextView) itemView.findViewById(R.id.text_description);
            }
        }

    }

}
