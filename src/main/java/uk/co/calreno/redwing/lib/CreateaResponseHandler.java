package uk.co.calreno.redwing.lib;

import android.app.ProgressDialog;
import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON response handler shared by every screen. It shows an optional loading dialog while a
 * request runs, caches successful replies when asked to, and sends every reply that is not a JSON
 * object to onFailure with a null object.
 */
public class CreateaResponseHandler extends JsonHttpResponseHandler {

	/**
	 * Set by RestClient.get before the request is sent.
	 */
	public boolean shouldCache = false;
	public String url;

	private Context context;
	private ProgressDialog loadingDialog;

	public CreateaResponseHandler(Context context) {
		this.context = context;
	}

	public void start(boolean showLoading) {
		if (showLoading) {
			loadingDialog = ProgressDialog.show(context, null, "Loading...", true);
		}
	}

	/**
	 * Called with the client before the request is sent; override to change the request.
	 */
	public void preStart(RestClient restClient) {
	}

	@Override
	public void onFinish() {
		// Runs after every reply, so the dialog closes even where onFailure is overridden.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (shouldCache) {
			RestClient.writeObjectsToDisk(context, response, url);
		}
		onSuccess(response);
	}

	public void onSuccess(JSONObject response) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		onFailure(statusCode, headers, null, (JSONObject) null);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		onFailure(statusCode, headers, null, (JSONObject) null);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		onFailure(statusCode, headers, throwable, (JSONObject) null);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		onFailure(statusCode, headers, throwable, (JSONObject) null);
	}

}
