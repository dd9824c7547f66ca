/*
 * Binds a list of timetable entries to a RecyclerView, where each entry is either a heading or a
 * trip. getItemViewType maps the type heading to 0 and anything else to 1, and onCreateViewHolder
 * inflates the matching row layout and holder. onBindViewHolder repeats the same test before
 * casting, so the two must stay in step. Trip rows are coloured by status, and tapping one opens
 * TripDetailActivity through the fragment so the result comes back to that fragment. The list is
 * kept by reference, so callers that change it must notify the adapter.
 */
package uk.co.calreno.redwing.lib;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.calreno.redwing.R;
import uk.co.calreno.redwing.TripDetailActivity;
import uk.co.calreno.redwing.models.TimetableItem;

public class TimetableItemAdapter extends RecyclerView.Adapter<TimetableItemAdapter.BaseViewHolder> {

    private Activity activity;
    /**
     * The caller's list, not a copy; positions passed in by RecyclerView index straight into it.
     */
    private ArrayList<TimetableItem> timetableItems;
    private Fragment fragment;

    /**
     * Request code passed when opening a trip, for matching in the fragment's onActivityResult.
     */
    public static final int RESULT_FROM_TRIP = 100;

    /**
     * Common base so one adapter type can hold both heading and trip holders.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

    }

    public class TripHeadingViewHolder extends BaseViewHolder {

        private TextView text_heading;

        public TripHeadingViewHolder(View itemView) {
            super(itemView);

            text_heading = (TextView) itemView.findViewById(R.id.text_heading);
        }
    }

    public class TripViewHolder extends BaseViewHolder {

        private LinearLayout layout_trip;
        private TextView text_route_number;
        private TextView text_title;
        private TextView text_subtitle;
        private TextView text_status;
        private ImageView image_status;

        public TripViewHolder(View itemView) {
            super(itemView);

            layout_trip = (LinearLayout) itemView.findViewById(R.id.layout_trip);
            text_route_number = (TextView) itemView.findViewById(R.id.text_route_number);
            text_title = (TextView) itemView.findViewById(R.id.text_title);
            text_subtitle = (TextView) itemView.findViewById(R.id.text_subtitle);
            text_status = (TextView) itemView.findViewById(R.id.text_status);
            image_status = (ImageView) itemView.findViewById(R.id.image_status);
        }
    }

    public TimetableItemAdapter(Activity activity, ArrayList<TimetableItem> timetableItems, Fragment fragment) {

        this.activity = activity;
        this.timetableItems = timetableItems;
        this.fragment = fragment;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseViewHolder holder;

        switch (viewType) {
            case 0:
                // Inflated against the parent with attachToRoot false, so the row gets the
                // parent's layout params while RecyclerView does the attaching.
                View vHeading = LayoutInflater.from(activity).inflate(R.layout.row_route_list_heading_item, parent, false);

                holder = new TripHeadingViewHolder(vHeading);
                break;

            case 1:
                View vTrip = LayoutInflater.from(activity).inflate(R.layout.row_route_list_item, parent, false);

                holder = new TripViewHolder(vTrip);
                break;
            default:
                View vDefault = LayoutInflater.from(activity).inflate(R.layout.row_route_list_item, parent, false);

                holder = new TripViewHolder(vDefault);
                break;

        }

        return holder;
    }


    @Override
    public int getItemViewType(int position) {

        // getType is dereferenced, so an entry with a null type throws here. The codes 0 and 1
        // must match the switch in onCreateViewHolder.
        return timetableItems.get(position).getType().equals("heading") ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        final TimetableItem timetableItem = timetableItems.get(position);

        // Same test as getItemViewType, which makes the cast below match the holder created for
        // this position.
        if(timetableItem.getType().equals("heading")) {
            TripHeadingViewHolder headingViewHolder = (TripHeadingViewHolder) holder;

            headingViewHolder.text_heading.setText(timetableItem.getHeader());

        } else {
            TripViewHolder routeViewHolder = (TripViewHolder) holder;

            // Wrapped in String.valueOf because setText with an int looks up a string resource
            // instead.
            routeViewHolder.text_route_number.setText(String.valueOf(timetableItem.getTripNumber()));

            routeViewHolder.text_title.setText(timetableItem.getTripTitle());

            routeViewHolder.text_subtitle.setText(timetableItem.getTripSubtitle());
            routeViewHolder.text_status.setText(timetableItem.getTripStatus());

            // Not Departed uses the on-time background and hides both status views. getTripStatus
            // must be non-null, since equals is called on it.
            if (timetableItem.getTripStatus().equals("Not Departed")) {
                routeViewHolder.layout_trip.setBackgroundColor(activity.getResources().getColor(R.color.routeOnTimeOrNotDeparted));

                routeViewHolder.image_status.setVisibility(View.GONE);
                routeViewHolder.text_status.setVisibility(View.GONE);

            } else {
                // Status views are shown again here because a recycled holder may have had them
                // hidden by a Not Departed row.
                routeViewHolder.image_status.setVisibility(View.VISIBLE);
                routeViewHolder.text_status.setVisibility(View.VISIBLE);


                // On Time, Delayed and Cancelled each set their own background colour and status
                // image.
                if (timetableItem.getTripStatus().equals("On Time")) {
                    routeViewHolder.layout_trip.setBackgroundColor(activity.getResources().getColor(R.color.routeOnTimeOrNotDeparted));

                    routeViewHolder.image_status.setImageDrawable(activity.getResources().getDrawable(R.drawable.image_route_on_time));
                } else if (timetableItem.getTripStatus().equals("Delayed")) {
                    routeViewHolder.layout_trip.setBackgroundColor(activity.getResources().getColor(R.color.routeDelayed));

                    routeViewHolder.image_status.setImageDrawable(activity.getResources().getDrawable(R.drawable.image_route_delayed));
                } else if (timetableItem.getTripStatus().equals("Cancelled")) {
                    routeViewHolder.layout_trip.setBackgroundColor(activity.getResources().getColor(R.color.routeCancelled));

                    routeViewHolder.image_status.setImageDrawable(activity.getResources().getDrawable(R.drawable.image_route_cancelled));
                }
            }

            // The listener is replaced on every bind and captures this position's final item, so a
            // recycled row opens the trip it now shows.
            routeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(activity, TripDetailActivity.class);
                    intent.putExtra("trip_id", timetableItem.getTripId());
                    intent.putExtra("trip_title", timetableItem.getTripTitle());
                    // Starting through the fragment rather than the activity delivers the result,
                    // with RESULT_FROM_TRIP, to the fragment.
                    fragment.startActivityForResult(intent, RESULT_FROM_TRIP);
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        return timetableItems.size();
    }
}
