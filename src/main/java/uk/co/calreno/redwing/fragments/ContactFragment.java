/*
 * Shows a contact form plus two shortcuts: a call icon that opens a dialog of dial buttons, and an
 * email icon that hands a prepared message to an app chooser. While the view is built, it requests
 * the user's details and fills the name and email fields from the response. Only after that
 * succeeds is the submit button given a listener. A tap validates the three fields and, if all are
 * filled, posts them and reports the result in a toast. The input fields are shared by these
 * callbacks, so they must be bound in onCreateView before any callback runs.
 */
package uk.co.calreno.redwing.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.redwing.R;
import uk.co.calreno.redwing.lib.CreateaResponseHandler;
import uk.co.calreno.redwing.lib.MGDialog;
import uk.co.calreno.redwing.lib.RestClient;

public class ContactFragment extends Fragment {

    /**
     * Bound in onCreateView, written by the details callback and read by validation and
     * submission.
     */
    private EditText input_name, input_email, input_message;
    private Button button_submit;
    private ImageView image_call, image_email;

    public static  ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called, and the menu entries from elsewhere
        // would stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact, container, false);

        input_name = (EditText) v.findViewById(R.id.input_name);
        input_email = (EditText) v.findViewById(R.id.input_email);
        input_message = (EditText) v.findViewById(R.id.input_message);
        button_submit = (Button) v.findViewById(R.id.button_submit);

        image_call = (ImageView) v.findViewById(R.id.image_call);
        // The call icon does not dial directly; it opens a dialog of numbers to choose from.
        image_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContactNumberDialog();
            }
        });

        image_email = (ImageView) v.findViewById(R.id.image_email);
        image_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI offers only apps that handle mailto links. The
                // subject is prefilled and the body is left empty.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","info@northfield.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact Northfield");
                startActivity(Intent.createChooser(emailIntent, "Contact Northfield"));
            }
        });

        // Submitting is only enabled once the user's details have loaded
        getUserDetails(new OnServerRequestComplete() {
            @Override
            public void onComplete() {
                // If the details request fails, or its JSON lacks a field, this line is never
                // reached and tapping the button does nothing.
                button_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Validation reads the fields at tap time, so edits made after the details
                        // loaded are what get checked and sent.
                        validateUserDetails(new OnDetailsValidated() {
                            @Override
                            public void onCorrect() {
                                submitContactRequest();
                            }
                        });
                    }
                });
            }
        });

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Emptying the menu hides items added by the host activity or other fragments while this
        // screen is shown.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sends a GET with no parameters. On success it expects {"Data": {"name": ...,
     * "email_address": ...}}, fills both fields and only then calls the listener.
     */
    private void getUserDetails(final OnServerRequestComplete listener) {
        RequestParams params = new RequestParams();

        RestClient.get(getActivity(), "user/details", params, new CreateaResponseHandler(getActivity()) {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                try {
                    // A missing "Data" object or key throws and lands in the catch, so the
                    // listener is skipped. For example, if "name" is present but "email_address"
                    // is missing, the name is filled, the email is not, and submit stays inert.
                    JSONObject data = jsonObject.getJSONObject("Data");

                    input_name.setText(data.getString("name"));
                    input_email.setText(data.getString("email_address"));

                    // Runs only after both fields have been set.
                    listener.onComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {
                // Once the fragment has left its activity there is no screen to tell.
                if (getActivity() == null) {
                    return;
                }
                // A null body means no JSON came back, so the generic connection message is shown.
                if (jsonObject == null) {
                    Toast.makeText(getActivity(), "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                }
                else {
                    try {
                        // Expects {"Error": ["message", ...]} and shows only the first entry. A
                        // missing key or an empty array throws, which falls back to the generic
                        // message.
                        JSONArray errorObject = jsonObject.getJSONArray("Error");

                        Toast.makeText(getActivity(), errorObject.getString(0), Toast.LENGTH_SHORT).show();
                    }
                    catch (JSONException e) {
                        Toast.makeText(getActivity(), "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Checks name, then email, then message, and stops at the first empty one, marking it
     * "Required" and focusing it. With the name and message both empty, only the name is flagged.
     * Only length is tested, so spaces pass and the email format is not checked.
     */
    private void validateUserDetails(OnDetailsValidated listener) {
        String name = input_name.getText().toString();
        String email = input_email.getText().toString();
        String message = input_message.getText().toString();

        if (name.length() == 0) {
            input_name.setError("Required");
            input_name.requestFocus();
        }
        else if (email.length() == 0) {
            input_email.setError("Required");
            input_email.requestFocus();
        }
        else if (message.length() == 0) {
            input_message.setError("Required");
            input_message.requestFocus();
        }
        else {
            // Reached only when all three fields are non-empty.
            listener.onCorrect();
        }
    }

    /**
     * Reads the fields again rather than taking the validated values. Because this runs
     * synchronously from the validation callback, the text is the same.
     */
    private void submitContactRequest() {
        RequestParams params = new RequestParams();
        params.put("name", input_name.getText().toString());
        params.put("email_address", input_email.getText().toString());
        params.put("message", input_message.getText().toString());

        RestClient.post(getActivity(), "contact/send", params, new CreateaResponseHandler(getActivity()) {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // The activity check comes after super.onSuccess, so the shared handler still runs
                // even when no toast can be shown.
                if (getActivity() == null) {
                    return;
                }

                Toast.makeText(getActivity(), "Your message has been received. You will receive a response as soon as possible.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {
                if (getActivity() == null) {
                    return;
                }
                if (jsonObject == null) {
                    Toast.makeText(getActivity(), "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                }
                else {
                    try {
                        // Same error format and fallback as the details request.
                        JSONArray errorObject = jsonObject.getJSONArray("Error");
                        Toast.makeText(getActivity(), errorObject.getString(0), Toast.LENGTH_SHORT).show();
                    }
                    catch (JSONException e) {
                        Toast.makeText(getActivity(), "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void showContactNumberDialog() {
        MGDialog dialog = new MGDialog(getActivity(), R.layout.dialog_contact_number, false) {

            @Override
            protected void initView(final Dialog dialog, View v) {
                Button button_number_one = (Button) v.findViewById(R.id.button_number_one);
                button_number_one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call, so no call permission is involved.
                        Intent numberOneIntent = new Intent(Intent.ACTION_DIAL);
                        numberOneIntent.setData(Uri.parse("tel:01632 960000"));
                        startActivity(numberOneIntent);
                    }
                });

                Button button_number_two = (Button) v.findViewById(R.id.button_number_two);
                button_number_two.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent numberTwoIntent = new Intent(Intent.ACTION_DIAL);
                        numberTwoIntent.setData(Uri.parse("tel:07700900123"));
                        startActivity(numberTwoIntent);
                    }
                });

                Button button_cancel = (Button) v.findViewById(R.id.button_cancel);
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the dialog handed to initView, since the outer local is not yet
                        // assigned inside this anonymous class.
                        dialog.dismiss();
                    }
                });
            }
        };

        // Lets the back key dismiss the dialog as well as the cancel button.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Defers wiring the submit button until the details request has succeeded.
     */
    private interface OnServerRequestComplete {
        void onComplete();
    }

    /**
     * Has no failure method, because validation failures are shown on the fields themselves.
     */
    private interface OnDetailsValidated {
        void onCorrect();
    }
}
