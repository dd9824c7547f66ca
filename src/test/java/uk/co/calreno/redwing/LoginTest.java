package uk.co.calreno.redwing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends WithServer {

    @Test
    public void customerAndDriverEachReachTheirHome() {
        Intent home = logIn(CUSTOMER, "customerpass");
        assertEquals(CustomerActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Welcome back, Casey Customer", ShadowToast.getTextOfLatestToast());

        home = logIn(DRIVER, "driverpass");
        assertEquals(DriverActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.button_login).performClick();
        assertEquals("Required", ((EditText) login.findViewById(R.id.input_email)).getError().toString());

        type(login, R.id.input_email, CUSTOMER);
        login.findViewById(R.id.button_login).performClick();
        assertEquals("Required", ((EditText) login.findViewById(R.id.input_password)).getError().toString());

        type(login, R.id.input_password, "wrong");
        login.findViewById(R.id.button_login).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your login details are incorrect. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
