/*
 * Tests the app's lib package: RestClient's file cache and its handling of replies that are not a
 * JSON object, plus the Constants helpers for fonts, password fields, bitmap rotation and
 * timestamps. Outcome is a response handler that records what a call delivered, and get issues a
 * GET through RestClient with the caching flags each test needs. Tests poll the outcome with
 * waitFor, which idles the main looper between checks.
 */
package uk.co.calreno.redwing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uk.co.calreno.redwing.lib.Constants;
import uk.co.calreno.redwing.lib.CreateaResponseHandler;
import uk.co.calreno.redwing.lib.RestClient;

public class LibTest extends WithServer {

    /** Keeps what a call got: the object on success, or "failed" with a null object. */
    private static class Outcome extends CreateaResponseHandler {
        /**
         * Set only on success, and null otherwise.
         */
        JSONObject success;
        /**
         * True only when a failure arrived without a JSON object.
         */
        boolean failedWithoutObject;

        Outcome() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSuccess(JSONObject response) {
            success = response;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject response) {
            failedWithoutObject = response == null;
        }
    }

    private static Outcome get(String path, boolean shouldCache, int expirySeconds) {
        Outcome outcome = new Outcome();
        // Passes the caching flag and the expiry in seconds straight through; the boolean before
        // them is always false here.
        RestClient.get(RuntimeEnvironment.getApplication(), path, new RequestParams(), outcome, false, shouldCache, expirySeconds);
        return outcome;
    }

    @Test
    public void cachedGetIsServedFromTheFileUntilItExpires() throws Exception {
        Outcome first = get("faq/list", true, 60);
        waitFor(() -> first.success != null);
        // With the server stopped, the next identical GET can only be answered from the cached
        // file.
        server.stop(0);

        Outcome cached = get("faq/list", true, 60);
        // The cached reply arrives at once, because nothing is waited for before this assertion.
        assertEquals(3, cached.success.getJSONArray("Data").length());

        // References that differ only in digits are kept apart
        server = api.serve(PORT);
        Outcome stop10 = get("timetables/trip_point/10", true, 60);
        waitFor(() -> stop10.success != null);
        Outcome stop11 = get("timetables/trip_point/11", true, 60);
        waitFor(() -> stop11.success != null);
        // Both stops are fetched while the server runs; with it stopped, stop 10 must come back as
        // its own reply and not as stop 11's.
        server.stop(0);
        assertEquals("Harbour", get("timetables/trip_point/10", true, 60).success.getJSONObject("Data").getString("title"));

        // The 5 ms pause makes the cached file older than an expiry of zero seconds, so the call
        // goes to the stopped server and fails without an object.
        Thread.sleep(5);
        Outcome expired = get("faq/list", true, 0);
        waitFor(() -> expired.failedWithoutObject);
        assertNull(expired.success);
    }

    @Test
    public void repliesThatAreNotAJsonObjectFail() {
        // Each body is served under /api/ plus its length, so the HTML body is at /api/24 and the
        // array at /api/6.
        for (String reply : new String[] {"<html>Bad gateway</html>", "[1, 2]"}) {
            server.createContext("/api/" + reply.length(), exchange -> {
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        Outcome text = get("24", false, 0);
        Outcome array = get("6", false, 0);
        // Both calls must fail with no object, even though each reply has status 200.
        waitFor(() -> text.failedWithoutObject && array.failedWithoutObject);
    }

    @Test
    public void constantsFontsBitmapsAndTimestamp() {
        // A real activity supplies the context that the font helpers load from.
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        assertNotNull(Constants.getHelveticaFont(activity));
        assertNotNull(Constants.getDroidSansFont(activity));
        assertNotNull(Constants.getLeagueGothicFont(activity));

        EditText field = new EditText(activity);
        Constants.fixPasswordFieldFont(activity, field);
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertNotNull(field.getTypeface());

        // Rotating a 40 by 20 bitmap by 90 degrees swaps its sides to 20 by 40.
        Bitmap rotated = Constants.rotateBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 90);
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());

        // The pattern is year-month-day hour:minute:second with a four-digit year and every other
        // field zero-padded to two digits.
        assertTrue(Constants.getCurrentTimeStamp().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
