/*
 * Signs a user in against the REST service and sends them to the customer or driver screen by
 * account type. onCreate wires three buttons. Login runs validateUserDetails, which calls
 * loginUser through an OnDetailsValidated callback only when both fields are filled. Forgot opens
 * a dialog that posts a reset request, and register opens RegisterActivity. loginUser stores the
 * returned id, name, API key and account type through AppUserItem before navigating. onResume
 * reads them back, so a user already stored skips the form entirely.
 */
package uk.co.calreno.redwing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.redwing.lib.CreateaResponseHandler;
import uk.co.calreno.redwing.lib.MGDialog;
import uk.co.calreno.redwing.lib.RestClient;
import uk.co.calreno.redwing.models.AppUserItem;

public class LoginActivity extends AppCompatActivity {

    /**
     * Both fields are read when validating and again when building the login request, so the
     * values sent are those present at the moment of the tap.
     */
    private EditText input_email;
    private EditText input_password;

    private Button button_forgot;
    private Button button_login;
    private Button button_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The login screen is shown without an action bar; the null check covers a theme that
        // provides none.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        input_email = (EditText) findViewById(R.id.input_email);
        input_password = (EditText) findViewById(R.id.input_password);

        button_forgot = (Button) findViewById(R.id.button_forgot);
        button_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgottenPasswordDialog();
            }
        });

        button_login = (Button) findViewById(R.id.button_login);
        // A tap reaches loginUser only if validation passes; otherwise the error is shown on the
        // field and no request is sent.
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateUserDetails(new OnDetailsValidated() {
                    @Override
                    public void onCorrect() {
                        loginUser();
                    }
                });
            }
        });

        button_register = (Button) findViewById(R.id.button_register);
        button_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration opens on top of this screen without finish(), so this activity
                // stays in the back stack beneath it.
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the activity returns to the foreground, not only on first launch, so a
        // user saved while this screen sat in the back stack also skips the form. A stored id of
        // zero is treated as no one signed in.
        if (AppUserItem.getUserId(this) != 0) {
            if (AppUserItem.getAccountType(this).equals("customer")) {
                // customer is logged in
                Intent i = new Intent(this, CustomerActivity.class);
                // CLEAR_TOP removes activities above an existing CustomerActivity in the task.
                // finish() then drops this screen so Back does not return to the form.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Login passes 21 here and in loginUser, while RegisterActivity passes 22 for the
                // same extra.
                i.putExtra("arrived_from", 21);
                startActivity(i);
                finish();
            } else if (AppUserItem.getAccountType(this).equals("driver")) {
                // driver is logged in
                Intent i = new Intent(this, DriverActivity.class);
                // An account type that is neither "customer" nor "driver" falls through both
                // branches and leaves the user on the form.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * Checks the fields in order and stops at the first empty one, putting an error and focus on
     * it; the listener runs only when both fields are non-empty. Only the length is tested, so a
     * field holding just a space passes: email " " with password "x" goes on to loginUser.
     */
    private void validateUserDetails(OnDetailsValidated listener) {
        String email = input_email.getText().toString();
        String password = input_password.getText().toString();
        if (email.length() == 0) {
            input_email.setError("Required");
            input_email.requestFocus();
        } else if (password.length() == 0) {
            input_password.setError("Required");
            input_password.requestFocus();
        } else {
            listener.onCorrect();
        }
    }

    /**
     * Posts the typed email and password to user/login. The handler overrides the one-argument
     * onSuccess and the four-argument onFailure.
     */
    private void loginUser() {
        RequestParams params = new RequestParams();
        params.put("email_address", input_email.getText().toString());
        params.put("password", input_password.getText().toString());
        RestClient.post(this, "user/login", params, new CreateaResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                JSONObject data;
                try {
                    // Each getter throws JSONException when its key is absent or has the wrong
                    // type, so storeUserData below runs only once all four values have been read.
                    data = jsonObject.getJSONObject("Data");
                    int id = data.getInt("id");
                    String name = data.getString("name");
                    String apiKey = data.getString("api_key");
                    String accountType = data.getString("account_type");

                    AppUserItem.storeUserData(LoginActivity.this, id, name, apiKey, accountType);

                    // Any account type other than "customer" goes to DriverActivity here, whereas
                    // onResume checks for "driver" explicitly.
                    if (accountType.equals("customer")) {
                        Toast.makeText(LoginActivity.this, String.format(getString(R.string.logged_in_message), name), Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(LoginActivity.this, CustomerActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("arrived_from", 21);
                        startActivity(i);
                        finish();
                    }
                    else {
                        Intent i = new Intent(LoginActivity.this, DriverActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                } catch (JSONException e) {
                    // When the Data block is malformed the exception is only logged: nothing is
                    // stored, no toast appears and the user stays on the form.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {
                try {
                    // A 403 is only recognised when "Error" is an object with an "error_code"
                    // field, and then its message is the only one shown. If "Error" is an array,
                    // getJSONObject throws, the exception is only logged and the branch below runs.
                    if (jsonObject != null && jsonObject.getJSONObject("Error").getInt("error_code") == 403) {
                        Toast.makeText(LoginActivity.this, "Your login details are incorrect. Please try again.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null body is taken to mean no server reply. Otherwise the first element of an
                // "Error" array is shown, and a body of any other shape falls back to the
                // connection message.
                if (jsonObject == null) {
                    Toast.makeText(LoginActivity.this, "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONArray errorObject = jsonObject.getJSONArray("Error");
                        Toast.makeText(LoginActivity.this, errorObject.getString(0), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        Toast.makeText(LoginActivity.this, "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the reset dialog with MGDialog, whose initView receives the dialog and its inflated
     * view. The buttons close over d so they can dismiss it.
     */
    private void showForgottenPasswordDialog() {
        MGDialog dialog = new MGDialog(this, R.layout.dialog_forgotten_password, false) {
            @Override
            protected void initView(final Dialog d, View v) {
                final EditText input_email_address = (EditText)v.findViewById(R.id.input_email_address);
                Button button_cancel = (Button)v.findViewById(R.id.button_cancel);
                Button button_submit = (Button)v.findViewById(R.id.button_submit);

                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
                button_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String email_address = input_email_address.getText().toString();
                        // An empty address gets an inline error and sends nothing.
                        if (email_address.length() == 0) {
                            input_email_address.setError("Please enter your email address.");
                            input_email_address.requestFocus();
                        } else {
                            RequestParams params = new RequestParams();
                            // The reset call names the field "email", whereas user/login uses
                            // "email_address".
                            params.put("email", email_address);
                            RestClient.post(LoginActivity.this, "user/reset", params, new CreateaResponseHandler(LoginActivity.this) {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    try {
                                        String message = response.getString("Message");
                                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                        // The dialog closes only after "Message" has been read; if
                                        // that key is missing, the exception is logged and the
                                        // dialog stays open.
                                        d.dismiss();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {
                                    // With a body, the first "Error" entry is shown and the dialog
                                    // stays open for another try. With no body nothing is shown at
                                    // all.
                                    if (jsonObject != null) {
                                        try {
                                            String message = jsonObject.getJSONArray("Error").getString(0);
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } // network not available
                                }
                            });
                        }
                    }
                });
            }
        };
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Keeps validateUserDetails separate from the action that follows a valid form; login passes
     * loginUser through it.
     */
    private interface OnDetailsValidated {
        void onCorrect();
    }
}
