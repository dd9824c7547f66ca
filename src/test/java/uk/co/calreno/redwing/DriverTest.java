/*
 * Drives the driver's screens under Robolectric against the per-test server from WithServer: the
 * home list where a trip is taken and opened, the trip screen's stops and its delay and emergency
 * statuses, and the location recorder that uploads fixes. recorder builds a trip screen that has
 * not been resumed. record then calls the screen's private location request by reflection and
 * feeds the shadow location manager a fix. busLatitude polls the customer's map call until an
 * upload has landed. Tests that stop the server start a new one with api.serve on the shared PORT,
 * and every screen ends paused.
 */
package uk.co.calreno.redwing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.calreno.redwing.lib.RestClient;

public class DriverTest extends WithServer {

    // Trip 1's three stops
    static final double[][] STOPS = {{54.5973, -5.9301}, {54.6012, -5.9265}, {54.6105, -5.9203}};

    /**
     * Builds the intent that both DriverTripActivity and TripDetailActivity are started with; the
     * title is derived from the id, so trip(1) carries "Trip 1".
     */
    private static Intent trip(int id) {
        return new Intent().putExtra("trip_id", id).putExtra("trip_title", "Trip " + id);
    }

    private static RecyclerView list(android.app.Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /**
     * Casts without checking, so the id must name a TextView inside the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The driver's trip screen with location allowed and on, created but not resumed: no one-second timer runs. */
    private static ActivityController<DriverTripActivity> recorder(int tripId) {
        // Grants the permission and enables GPS before create so that the screen's checks pass on
        // the first tick; locationOffIsReported turns GPS off again afterwards, and
        // locationIsAskedForAgainAfterARefusal builds its screen without this helper.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return Robolectric.buildActivity(DriverTripActivity.class, trip(tripId)).create().start();
    }

    /** Runs the screen's location request as its timer would, this many times, and lets the device report this fix. */
    private static void record(DriverTripActivity screen, int fixes, double[] position) throws Exception {
        // beginLocationRequest is private, so it is reached by reflection; each invoke counts as
        // one timer tick, and the tests count ticks against batches of ten.
        Method tick = DriverTripActivity.class.getDeclaredMethod("beginLocationRequest");
        tick.setAccessible(true);
        for (int i = 0; i < fixes; i++) {
            tick.invoke(screen);
        }
        // One fix is simulated after all the ticks, stamped with the current time; the main looper
        // is then idled so that listeners and posted work have run before the caller checks
        // anything.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(position[0]);
        fix.setLongitude(position[1]);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The driver's screen for trip 1 records and uploads a batch of ten fixes at this position. */
    private static void uploadTen(double[] position) throws Exception {
        ActivityController<DriverTripActivity> recorder = recorder(1);
        record(recorder.get(), 10, position);
        // The upload is asynchronous, so the helper polls the server until the reported latitude
        // matches; only the latitude is compared, and exactly.
        waitFor(() -> busLatitude(1) == position[0]);
        // Takes the screen through resume and pause so that it ends paused, as every screen in
        // these tests does.
        recorder.resume().pause();
    }

    /** The bus position that the customer's map call reports for the trip. */
    private static double busLatitude(int tripId) {
        // Opens a plain connection outside the app's client, so no reply cached by RestClient is
        // involved; the value read is Data.bus_position.latitude.
        try (InputStream in = new URL(RestClient.BASE_URL + "timetables/trip/map/" + tripId).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("Data").getJSONObject("bus_position").getDouble("latitude");
        } catch (Exception e) {
            // Any failure, including a missing key, becomes an unchecked exception; inside waitFor
            // this ends the test instead of returning false.
            throw new IllegalStateException(e);
        }
    }

    /** Opens the trip's screen and returns its rows' stop-complete ticks' visibility, then pauses it. */
    private static int[] ticks(int tripId) {
        // setup runs create, start and resume, so the screen loads its stops by itself.
        ActivityController<DriverTripActivity> controller = Robolectric.buildActivity(DriverTripActivity.class, trip(tripId)).setup();
        RecyclerView list = list(controller.get());
        waitFor(() -> list.getAdapter() != null);
        // Position 0 is the trip's status row with the delay and emergency buttons, as
        // delayAndEmergencyChangeTheStatus uses it, so one fewer than the count is read and row
        // i+1 maps to stop i; for trip 1's three stops the array has three entries.
        int[] shown = new int[list.getAdapter().getItemCount() - 1];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = row(list, i + 1).findViewById(R.id.image_complete).getVisibility();
        }
        controller.pause();
        return shown;
    }

    @Test
    public void takeATripAndOpenIt() {
        DriverActivity home = Robolectric.buildActivity(DriverActivity.class, logIn(DRIVER, "driverpass")).setup().get();
        RecyclerView list = list(home);
        // Four items are expected from the seed data, and no row is touched until they have
        // arrived.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Position 1 is trip 2, which is not yet taken: its title, status and image are checked,
        // and its delay button must be hidden.
        View open = row(list, 1);
        assertEquals("09:00 Bus Station to Castle Hill", text(open, R.id.text_title));
        assertEquals("Not Departed", text(open, R.id.text_status));
        assertEquals(R.drawable.image_route_cancelled, resId(((ImageView) open.findViewById(R.id.image_status)).getDrawable()));
        assertEquals(View.GONE, open.findViewById(R.id.button_delayed).getVisibility());

        // Clicking a trip that is not yet taken asks for confirmation first; the positive button
        // takes the trip on the server.
        open.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "The trip is now assigned to you.".equals(ShadowToast.getTextOfLatestToast()));
        // clicked runs on every poll and clicks again each time until one click starts a screen,
        // since the first click only asked to take the trip.
        waitFor(() -> clicked(list));
        // The trip is opened for a result; delayAndEmergencyChangeTheStatus delivers that result
        // to make the home list reload.
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(DriverTripActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("trip_id", 0));
    }

    /** Clicks trip 2's row; true once that opened a screen. */
    private static boolean clicked(RecyclerView list) {
        row(list, 1).performClick();
        // peek leaves the intent queued so that the caller's getNextStartedActivityForResult can
        // still take it.
        return shadowOf((android.app.Activity) list.getContext()).peekNextStartedActivity() != null;
    }

    @Test
    public void tripShowsStopsWithCompletion() throws Exception {
        logIn(DRIVER, "driverpass");
        // One batch at the first stop's position must mark only that stop complete.
        uploadTen(STOPS[0]);
        assertArrayEquals(new int[] {View.VISIBLE, View.GONE, View.GONE}, ticks(1));
    }

    @Test
    public void listScrollsWhileARefreshIsOutstanding() {
        logIn(DRIVER, "driverpass");
        ActivityController<DriverTripActivity> controller = Robolectric.buildActivity(DriverTripActivity.class, trip(1)).setup();
        RecyclerView list = list(controller.get());
        waitFor(() -> list.getAdapter() != null);
        // A list only 200 high leaves the later rows off screen, so the scroll below has to bind
        // new rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);

        // The refresh that onResume starts empties the list; scrolling must not bind the stops it had
        server.stop(0);
        // Pausing and then resuming runs onResume again, and its refresh now fails and shows the
        // connection toast.
        controller.pause().resume();
        waitFor(() -> CONNECTION.equals(ShadowToast.getTextOfLatestToast()));
        // The test passes if this scroll throws nothing; there is no assertion.
        list.scrollBy(0, 1000);
        controller.pause();
    }

    @Test
    public void delayAndEmergencyChangeTheStatus() {
        DriverActivity home = Robolectric.buildActivity(DriverActivity.class, logIn(DRIVER, "driverpass")).setup().get();
        waitFor(() -> list(home).getAdapter().getItemCount() == 4);
        // Position 0 is the trip this driver already has, which opens straight away with no
        // confirming dialog.
        row(list(home), 0).performClick();
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<DriverTripActivity> controller = Robolectric.buildActivity(DriverTripActivity.class, opened).setup();
        DriverTripActivity screen = controller.get();
        waitFor(() -> list(screen).getAdapter() != null);

        // The delay button opens a dialog of reasons; picking traffic raises an alert, and only
        // its positive button sends the status.
        row(list(screen), 0).findViewById(R.id.button_delayed).performClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        choices.findViewById(R.id.button_traffic).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Traffic".equals(text(row(list(screen), 0), R.id.text_status)));
        // The reason dialog must already be closed once the status is set.
        assertFalse(choices.isShowing());
        assertEquals("Your trip is now marked as Traffic.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.image_route_delayed, resId(((ImageView) row(list(screen), 0).findViewById(R.id.image_status)).getDrawable()));

        // Emergency needs no dialog: one click changes the status.
        row(list(screen), 0).findViewById(R.id.button_emergency).performClick();
        waitFor(() -> "Emergency".equals(text(row(list(screen), 0), R.id.text_status)));
        controller.pause();

        // Back on the home list, the trip shows its new status
        shadowOf(home).receiveResult(opened, android.app.Activity.RESULT_OK, null);
        waitFor(() -> "Emergency".equals(text(row(list(home), 0), R.id.text_status)));
    }

    @Test
    public void locationsGoUpInBatchesOfTenAndAFailedBatchGoesWithTheNext() throws Exception {
        logIn(DRIVER, "driverpass");
        ActivityController<DriverTripActivity> recorder = recorder(1);
        DriverTripActivity screen = recorder.get();
        // Nine fixes are one short of a batch, so nothing has reached the server yet and the
        // reported latitude is still 0.
        record(screen, 9, STOPS[0]);
        assertEquals(0, busLatitude(1), 0);
        // The tenth fix completes the batch and starts the upload.
        record(screen, 1, STOPS[0]);
        waitFor(() -> busLatitude(1) == STOPS[0][0]);

        // With the server stopped, the second batch's upload fails.
        server.stop(0);
        record(screen, 10, STOPS[1]);
        // Two seconds of polling give the failed request time to finish failing before the server
        // comes back.
        long failed = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > failed);
        // Serves the same api object again on the same port, so what it recorded before the stop
        // is expected to remain for the tick check below.
        server = api.serve(PORT);
        // The third batch is sent together with the failed second one.
        record(screen, 10, STOPS[2]);
        waitFor(() -> busLatitude(1) == STOPS[2][0]);
        recorder.resume().pause();

        // The put-back batch was sent too: every stop has been passed
        assertArrayEquals(new int[] {View.VISIBLE, View.VISIBLE, View.VISIBLE}, ticks(1));
    }

    @Test
    public void locationIsAskedForAgainAfterARefusal() throws Exception {
        // Unlike recorder, this grants no permission, and the rationale flag marks location as
        // refused before.
        ActivityController<DriverTripActivity> screen = Robolectric.buildActivity(DriverTripActivity.class, trip(1)).create().start();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // A single tick is enough for the screen to ask again; the requested permissions are read
        // off the shadow activity.
        record(screen.get(), 1, STOPS[0]);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions);
        screen.resume().pause();
    }

    @Test
    public void locationOffIsReported() throws Exception {
        ActivityController<DriverTripActivity> recorder = recorder(1);
        // GPS is switched off after creation, so the check made on the tick finds it off.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        record(recorder.get(), 1, STOPS[0]);
        assertEquals("You must have your location turned on.", ShadowToast.getTextOfLatestToast());
        recorder.resume().pause();
    }

    @Test
    public void tripMapShowsStopsAndTheBus() throws Exception {
        logIn(DRIVER, "driverpass");
        uploadTen(STOPS[1]);

        // Trip 1's detail screen opens the map from its map button, and the intent it starts
        // builds the map activity.
        TripDetailActivity detail = Robolectric.buildActivity(TripDetailActivity.class, trip(1)).setup().get();
        waitFor(() -> list(detail).getAdapter() != null);
        detail.findViewById(R.id.button_map).performClick();
        ActivityController<TripMapActivity> controller = Robolectric.buildActivity(TripMapActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        // markers is private to TripMapActivity, so it is read by reflection through the markers
        // helper.
        Field field = TripMapActivity.class.getDeclaredField("markers");
        field.setAccessible(true);
        // Four markers are the three stops and then the bus: index 2 is the last stop, and index 3
        // is the bus at the uploaded position.
        waitFor(() -> markers(field, controller.get()).size() == 4);
        List<Marker> markers = markers(field, controller.get());
        assertEquals(STOPS[2][1], markers.get(2).getPosition().longitude, 0);
        assertEquals(STOPS[1][0], markers.get(3).getPosition().latitude, 0);

        // Back on the map after leaving it, the bus moves on
        controller.pause();
        uploadTen(STOPS[2]);
        controller.resume();
        waitFor(() -> markers(field, controller.get()).get(3).getPosition().latitude == STOPS[2][0]);
        controller.pause();
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(Field field, TripMapActivity map) {
        try {
            return (List<Marker>) field.get(map);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
