/*
 * Base for the server-backed tests: each test starts with the stored user logged out and a fresh
 * ApiServer loaded from the seed file, serving on one port that is chosen when the class loads.
 * The helpers drive screens through Robolectric and poll with waitFor, which idles the main looper
 * so that posted callbacks run between checks.
 */
package uk.co.calreno.redwing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ApiServer;
import uk.co.calreno.redwing.models.AppUserItem;

/**
 * Runs each test against a fresh stand-in API server on 127.0.0.1, logged out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {

    static final String CUSTOMER = "customer@redwing.example";
    static final String DRIVER = "driver@redwing.example";
    /**
     * The toast the app shows when a request cannot reach the server;
     * listScrollsWhileARefreshIsOutstanding waits for it.
     */
    static final String CONNECTION = "Please make sure you have a working connection and try again";

    /** RestClient reads redwing.api once, so one port serves the whole run. */
    static final int PORT = freePort();

    /**
     * Tests call api.serve(PORT) again after stopping the server, so a restarted server reuses
     * this object.
     */
    protected ApiServer api;
    /**
     * Reassigned by tests that restart the server; stopServer stops whichever one is current.
     */
    protected HttpServer server;

    private static int freePort() {
        // Port 0 asks the system for any free port, and the socket is closed at once so the server
        // can bind it; the property is set here so it is in place when RestClient reads it.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("redwing.api", "http://127.0.0.1:" + socket.getLocalPort() + "/api/");
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void startServer() throws IOException {
        // Logging out first keeps a login stored by an earlier test from sending screens straight
        // home.
        AppUserItem.logout(RuntimeEnvironment.getApplication());
        api = new ApiServer(Paths.get("stubs/server/seed.txt"));
        server = api.serve(PORT);
    }

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) {
        // Each pass idles the looper, checks the condition and sleeps 10 ms so that background
        // requests can progress; the condition is checked once more at the end, so a success that
        // comes late still passes.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Logs in through the login screen and returns the intent of the home screen it opens. */
    static Intent logIn(String email, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, password);
        login.findViewById(R.id.button_login).performClick();
        // peek leaves the intent queued so that getNextStartedActivity can return it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the screen's next started activity and returns its intent. */
    static Intent next(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lays out the list and returns the row at this position. */
    static View row(RecyclerView list, int position) {
        // An exact 1080 by 6000 size gives the list room to lay out and bind rows further down; a
        // position that is still not laid out has no view holder, and then the call throws
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int resId(android.graphics.drawable.Drawable drawable) {
        // Reads which drawable resource the shadow drawable was made from, so tests can compare it
        // with R.drawable ids.
        return shadowOf(drawable).getCreatedFromResId();
    }
}
