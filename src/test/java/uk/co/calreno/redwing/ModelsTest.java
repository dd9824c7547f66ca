/*
 * Checks how the model classes parse JSON, with no server or Robolectric: timetable rows by type,
 * the driver's Y flags, and a trip point surviving Java serialisation. Objects are built from JSON
 * literals in the lenient org.json form, with unquoted keys and single quotes.
 */
package uk.co.calreno.redwing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import uk.co.calreno.redwing.models.DriverItem;
import uk.co.calreno.redwing.models.DriverPointItem;
import uk.co.calreno.redwing.models.TimetableItem;
import uk.co.calreno.redwing.models.TripPointItem;

public class ModelsTest {

    @Test
    public void timetableRowsByType() throws JSONException {
        // A heading row keeps its value as the header text.
        TimetableItem heading = new TimetableItem(new JSONObject("{type: 'heading', value: 'Route 7'}"));
        assertEquals(TimetableItem.HEADING, heading.getType());
        assertEquals("Route 7", heading.getHeader());

        TimetableItem trip = new TimetableItem(new JSONObject("{type: 'trip', value: {id: 3, trip_number: 7, "
                + "trip_title: 'A', trip_subtitle: 'B', trip_status: 'Delayed'}}"));
        assertEquals(3, trip.getTripId());
        assertEquals(7, trip.getTripNumber());
        assertEquals("Delayed", trip.getTripStatus());

        // An unknown type gives a null type and no error.
        assertNull(new TimetableItem(new JSONObject("{type: 'advert', value: 'x'}")).getType());
        try {
            // A trip row whose value is not an object throws JSONException; reaching the next line
            // fails the test.
            new TimetableItem(new JSONObject("{type: 'trip', value: 'x'}"));
            throw new AssertionError("a trip needs an object");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void driverFlagsAreSetOnlyByY() throws JSONException {
        // Only an upper-case Y sets a flag, so 'y' leaves canAssign false.
        DriverItem mine = new DriverItem(new JSONObject("{id: 1, trip_title: 'A', trip_subtitle: 'B', trip_status: 'Late', "
                + "assigned_to_me: 'Y', can_assign_to_me: 'y'}"));
        assertTrue(mine.isAssigned());
        assertFalse(mine.canAssign());

        // stop_complete follows the same rule: Y gives true and N gives false.
        assertTrue(new DriverPointItem(new JSONObject("{id: 1, title: 'A', subtitle: 'B', stop_complete: 'Y'}")).getComplete());
        assertFalse(new DriverPointItem(new JSONObject("{id: 1, title: 'A', subtitle: 'B', stop_complete: 'N'}")).getComplete());
    }

    @Test
    public void tripPointsSurviveSerialisationForTheMapIntent() throws Exception {
        TripPointItem point = new TripPointItem(new JSONObject("{id: 4, title: 'Harbour', subtitle: 'Ferry', "
                + "status: 'On Time', latitude: 54.608, longitude: -5.915}"));
        // Writing the point out and reading it back through object streams checks that it survives
        // being carried as a Serializable.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(point);
        TripPointItem copy = (TripPointItem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Harbour", copy.getTitle());
        assertEquals(-5.915, copy.getLongitude(), 0);
    }
}
