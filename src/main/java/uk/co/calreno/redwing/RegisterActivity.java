/*
 * Collects a name, email and password, checks them locally, then posts them to user/register. The
 * OnDetailsValidated callback joins validation to the request, so nothing is posted until every
 * check passes. A successful reply is stored through AppUserItem just as login stores it, and the
 * new user goes to CustomerActivity. A failed one shows the server's first error or a connection
 * message.
 */
package uk.co.calreno.redwing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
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
import uk.co.calreno.redwing.lib.RestClient;
import uk.co.calreno.redwing.models.AppUserItem;

public class RegisterActivity extends AppCompatActivity {

    private EditText input_name;
    private EditText input_email;
    private EditText input_password;
    private EditText input_confirm_password;

    private Button button_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Home-as-up is enabled here and handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Register");
        }

        input_name = (EditText) findViewById(R.id.input_name);
        input_email = (EditText) findViewById(R.id.input_email);
        input_password = (EditText) findViewById(R.id.input_password);
        input_confirm_password = (EditText) findViewById(R.id.input_confirm_password);

        button_register = (Button) findViewById(R.id.button_register);
        button_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateUserDetails(new OnDetailsValidated() {
                    @Override
                    public void onCorrect() {
                        insertUserDetails();
                    }
                });
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow; finishing returns to whatever started this activity,
        // and other items go to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the fields in the order name, email, password, confirmation and reports only the
     * first empty one, with an error and focus. A mismatch is checked last and reported by toast,
     * with no field error or focus. The match uses exact, case-sensitive equals, so "abc" and "abc
     * " differ.
     */
    private void validateUserDetails(OnDetailsValidated listener) {
        String name = input_name.getText().toString();
        String email = input_email.getText().toString();
        String password = input_password.getText().toString();
        String confirm_password = input_confirm_password.getText().toString();
        if (name.length() == 0) {
            input_name.setError("Required");
            input_name.requestFocus();
        } else if (email.length() == 0) {
            input_email.setError("Required");
            input_email.requestFocus();
        } else if (password.length() == 0) {
            input_password.setError("Required");
            input_password.requestFocus();
        } else if (confirm_password.length() == 0) {
            input_confirm_password.setError("Required");
            input_confirm_password.requestFocus();
        } else if (!(password.equals(confirm_password))) {
            Toast.makeText(this, "Your passwords do not match.", Toast.LENGTH_SHORT).show();
        } else {
            listener.onCorrect();
        }
    }

    private void insertUserDetails() {
        RequestParams params = new RequestParams();
        // The confirmation field is not sent; it serves only the local check.
        params.put("name", input_name.getText().toString());
        params.put("email", input_email.getText().toString());
        params.put("password", input_password.getText().toString());

        RestClient.post(this, "user/register", params, new CreateaResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                JSONObject data;
                try {
                    // A missing or mistyped key throws before storeUserData, so a bad reply stores
                    // nothing. The form stays open and the exception is only logged.
                    data = jsonObject.getJSONObject("Data");
                    int id = data.getInt("id");
                    String name = data.getString("name");
                    String apiKey = data.getString("api_key");
                    String accountType = data.getString("account_type");

                    AppUserItem.storeUserData(RegisterActivity.this, id, name, apiKey, accountType);
                    Toast.makeText(RegisterActivity.this, String.format(getString(R.string.registered_message), name), Toast.LENGTH_SHORT).show();
                    // Whatever account_type the server returns, a new registration always goes to
                    // CustomerActivity, with 22 in arrived_from.
                    Intent i = new Intent(RegisterActivity.this, CustomerActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("arrived_from", 22);
                    startActivity(i);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {
                // Handles failure like login but without its 403 case. A null body gives the
                // connection message, an "Error" array shows its first entry, and any other body
                // falls back to the connection message.
                if (jsonObject == null) {
                    Toast.makeText(RegisterActivity.this, "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONArray errorObject = jsonObject.getJSONArray("Error");
                        Toast.makeText(RegisterActivity.this, errorObject.getString(0), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        Toast.makeText(RegisterActivity.this, "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private interface OnDetailsValidated {
        void onCorrect();
    }
}
