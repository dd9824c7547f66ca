/*
 * Tests the login, stored login, forgotten password and registration screens against the server
 * from WithServer. Each test starts logged out, and the real screens are driven through logIn and
 * setupActivity. Outcomes are read from toasts, field errors and the intents the shadow activities
 * recorded. The customer and driver accounts come from the seed file that the server loads.
 */
package uk.co.calreno.redwing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.calreno.redwing.models.AppUserItem;

public class LoginTest extends WithServer {

    @Test
    public void customerAndDriverEachReachTheirHome() {
        // The customer reaches the customer's home, and the welcome toast names the account.
        Intent home = logIn(CUSTOMER, "customerpass");
        assertEquals(CustomerActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Welcome back, Casey Customer", ShadowToast.getTextOfLatestToast());

        // Logging out between the two logins keeps the stored customer from sending the second
        // login screen straight home.
        AppUserItem.logout(RuntimeEnvironment.getApplication());
        home = logIn(DRIVER, "driverpass");
        assertEquals(DriverActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Empty fields are checked in order, the email first and only then the password, each
        // getting the Required error.
        login.findViewById(R.id.button_login).performClick();
        assertEquals("Required", ((EditText) login.findViewById(R.id.input_email)).getError().toString());

        type(login, R.id.input_email, CUSTOMER);
        login.findViewById(R.id.button_login).performClick();
        assertEquals("Required", ((EditText) login.findViewById(R.id.input_password)).getError().toString());

        type(login, R.id.input_password, "wrong");
        login.findViewById(R.id.button_login).performClick();
        // The loading dialog is up while the request is out and must be closed after the failure
        // toast.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your login details are incorrect. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
        // No screen starts after a refused login.
        assertNull(shadowOf(login).getNextStartedActivity());

        // A 403 in the object form gets its own message alone
        server.createContext("/api/user/login", exchange -> {
            byte[] body = "{\"Error\": {\"error_code\": 403}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // The count is taken before the click so that the check below proves exactly one toast,
        // and not the same message shown twice.
        int shown = ShadowToast.shownToastCount();
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("Your login details are incorrect. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedLoginGoesHomeUntilLogOut() {
        logIn(CUSTOMER, "customerpass");
        // A stored login sends a new login screen straight to the customer's home and finishes it.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(CustomerActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        CustomerActivity home = Robolectric.setupActivity(CustomerActivity.class);
        // Logging out from the menu returns to the login screen, which then stays open.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        LoginActivity afterLogout = Robolectric.setupActivity(LoginActivity.class);
        assertNull(shadowOf(afterLogout).getNextStartedActivity());
        assertFalse(afterLogout.isFinishing());
    }

    @Test
    public void forgottenPasswordDialog() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.button_forgot).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.input_email_address);
        dialog.findViewById(R.id.button_submit).performClick();
        // An empty submit sets the error on the email field.
        assertEquals("Please enter your email address.", email.getError().toString());

        email.setText(CUSTOMER);
        dialog.findViewById(R.id.button_submit).performClick();
        // The dialog closes once the server accepts the address, and the toast then names it.
        waitFor(() -> !dialog.isShowing());
        assertEquals("A link to reset your password has been sent to " + CUSTOMER + ".", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerReachesTheCustomersHome() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        type(register, R.id.input_name, "Robin Rider");
        type(register, R.id.input_email, "robin@redwing.example");
        type(register, R.id.input_password, "secret");
        type(register, R.id.input_confirm_password, "Secret");
        register.findViewById(R.id.button_register).performClick();
        // Passwords that differ only in case are refused before any request is made, since the
        // toast is asserted at once.
        assertEquals("Your passwords do not match.", ShadowToast.getTextOfLatestToast());

        type(register, R.id.input_confirm_password, "secret");
        register.findViewById(R.id.button_register).performClick();
        // next waits for the customer's home, because registration goes through the server.
        assertEquals(CustomerActivity.class.getName(), next(register).getComponent().getClassName());
        assertEquals("Welcome to Redwing, Robin Rider", ShadowToast.getTextOfLatestToast());

        // Registering the same email again under another name is refused by the server.
        register = Robolectric.setupActivity(RegisterActivity.class);
        type(register, R.id.input_name, "Robin Again");
        type(register, R.id.input_email, "robin@redwing.example");
        type(register, R.id.input_password, "secret");
        type(register, R.id.input_confirm_password, "secret");
        register.findViewById(R.id.button_register).performClick();
        waitFor(() -> "That email address is already registered.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
