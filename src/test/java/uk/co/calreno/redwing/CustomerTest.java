package uk.co.calreno.redwing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CustomerTest extends WithServer {

    private CustomerActivity home() {
        CustomerActivity home = Robolectric.buildActivity(CustomerActivity.class, logIn(CUSTOMER, "customerpass")).setup().get();
        return home;
    }

    private static void tab(CustomerActivity home, int id) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The icon that the action bar shows for the trip's alert item. */
    private static int alertIcon(TripDetailActivity trip) {
        return resId(((ActionMenuItemView) trip.findViewById(R.id.action_alert)).getItemData().getIcon());
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static void assertTripRow(View row, String status, int colour, int image) {
        assertEquals(status, ((TextView) row.findViewById(R.id.text_status)).getText().toString());
        assertEquals(row.getResources().getColor(colour), ((ColorDrawable) row.findViewById(R.id.layout_trip).getBackground()).getColor());
        assertEquals(image, resId(((ImageView) row.findViewById(R.id.image_status)).getDrawable()));
    }

    @Test
    public void timetableShowsStatusesAndOpensATrip() {
        CustomerActivity home = home();
        RecyclerView list = list(home);
        waitFor(() -> list.getAdapter().getItemCount() == 7);

        assertEquals("Route 1: Bus Station to Castle Hill", ((TextView) row(list, 0).findViewById(R.id.text_heading)).getText().toString());
        View notDeparted = row(list, 1);
        assertEquals("1", ((TextView) notDeparted.findViewById(R.id.text_route_number)).getText().toString());
        assertEquals(View.GONE, notDeparted.findViewById(R.id.text_status).getVisibility());
        assertTripRow(row(list, 4), "On Time", R.color.routeOnTimeOrNotDeparted, R.drawable.image_route_on_time);
        assertTripRow(row(list, 5), "Delayed", R.color.routeDelayed, R.drawable.image_route_delayed);
        assertTripRow(row(list, 6), "Cancelled", R.color.routeCancelled, R.drawable.image_route_cancelled);

        row(list, 4).performClick();
        Intent trip = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(TripDetailActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals(3, trip.getIntExtra("trip_id", 0));

        // Back from the trip loads the timetable again: with the server down, that shows the connection message
        server.stop(0);
        shadowOf(home).receiveResult(trip, Activity.RESULT_OK, null);
        waitFor(() -> CONNECTION.equals(ShadowToast.getTextOfLatestToast()));
    }

    private TripDetailActivity trip(int id) {
        Intent intent = new Intent().putExtra("trip_id", id).putExtra("trip_title", "Trip " + id);
        TripDetailActivity trip = Robolectric.buildActivity(TripDetailActivity.class, intent).setup().get();
        waitFor(() -> list(trip).getAdapter() != null);
        return trip;
    }

    @Test
    public void tripStopsAndAStopsDetailWithItsMap() {
        home();
        TripDetailActivity trip = trip(4);
        RecyclerView list = list(trip);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Calls at the harbour, Riverside and the university.",
                ((TextView) row(list, 0).findViewById(R.id.text_description)).getText().toString());
        assertTripRow(row(list, 2), "Delayed", R.color.routeDelayed, R.drawable.image_route_delayed);

        row(list, 2).performClick();
        Intent intent = shadowOf(trip).getNextStartedActivity();
        assertEquals(11, intent.getIntExtra("trip_point_id", 0));
        TripPointDetailActivity stop = Robolectric.buildActivity(TripPointDetailActivity.class, intent).setup().get();
        TextView title = stop.findViewById(R.id.text_title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("Riverside", title.getText().toString());
        assertEquals("Delayed", ((TextView) stop.findViewById(R.id.text_status)).getText().toString());

        shadowOf(stop).clickMenuItem(R.id.action_map);
        assertEquals("geo:54.599000,-5.918000?q=54.599000,-5.918000", shadowOf(stop).getNextStartedActivity().getDataString());
    }

    @Test
    public void alertStaysSetWhenTheTripOpensAgain() {
        home();
        TripDetailActivity trip = trip(1);
        assertEquals(R.drawable.bar_alert_off, alertIcon(trip));
        shadowOf(trip).clickMenuItem(R.id.action_alert);
        waitFor(() -> "You will get alerts for this trip.".equals(ShadowToast.getTextOfLatestToast()));

        TripDetailActivity again = trip(1);
        assertEquals(R.drawable.bar_alert_on, alertIcon(again));
    }

    @Test
    public void faqListOpensAnAnswer() {
        CustomerActivity home = home();
        tab(home, R.id.navigation_faq);
        waitFor(() -> list(home).getAdapter().getItemCount() == 3);
        row(list(home), 1).performClick();

        FAQDetailActivity faq = Robolectric.buildActivity(FAQDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("What does Delayed mean?", ((TextView) faq.findViewById(R.id.text_question)).getText().toString());
        assertTrue(((TextView) faq.findViewById(R.id.text_answer)).getText().toString().startsWith("The driver has reported"));

        // A failure that arrives after the FAQ tab was left has no screen to show on
        server.createContext("/api/faq/list", exchange -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        tab(home, R.id.navigation_faq);
        Dialog loading = ShadowDialog.getLatestDialog();
        tab(home, R.id.navigation_timetable);
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void contactSendsAMessageAndOffersCallAndEmail() {
        CustomerActivity home = home();
        tab(home, R.id.navigation_contact);
        TextView email = home.findViewById(R.id.input_email);
        waitFor(() -> email.getText().length() > 0);
        assertEquals(CUSTOMER, email.getText().toString());
        assertEquals("Casey Customer", ((TextView) home.findViewById(R.id.input_name)).getText().toString());

        home.findViewById(R.id.button_submit).performClick();
        assertEquals("Required", ((TextView) home.findViewById(R.id.input_message)).getError().toString());
        type(home, R.id.input_message, "Is there a night bus?");
        home.findViewById(R.id.button_submit).performClick();
        waitFor(() -> "Your message has been received. You will receive a response as soon as possible.".equals(ShadowToast.getTextOfLatestToast()));

        home.findViewById(R.id.image_call).performClick();
        Dialog numbers = ShadowDialog.getLatestDialog();
        numbers.findViewById(R.id.button_number_two).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:07700900123", dial.getDataString());
        numbers.findViewById(R.id.button_cancel).performClick();
        assertTrue(!numbers.isShowing());

        home.findViewById(R.id.image_email).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@northfield.example", mail.getData().getSchemeSpecificPart());
    }
}
