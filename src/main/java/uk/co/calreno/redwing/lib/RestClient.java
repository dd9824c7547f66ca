/*
 * Sends GET and POST requests through AsyncHttpClient to paths joined onto BASE_URL, and keeps an
 * optional file cache of JSON GET responses. Each get overload fills in defaults and ends in the
 * eight-argument get. That get answers from the cached file while its timestamp in the PREFS_NAME
 * preferences is younger than the expiry, and otherwise starts the network call.
 * writeObjectsToDisk records that timestamp and writes the file, and getFile reads it back, both
 * under the same encoded file name. Every request builds its own RestClient, so headers and auth
 * are set afresh each time.
 */
package uk.co.calreno.redwing.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.redwing.models.AppUserItem;

public class RestClient {
	
	/**
	 * Taken from the system property redwing.api when it is set. getAbsoluteUrl appends paths with
	 * no separator handling, so a path of trips gives BASE_URL followed directly by trips.
	 */
	public static final String BASE_URL = System.getProperty("redwing.api", "https://app-server.example/api/");

	public AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Always marks the device type. Basic auth is added only when getUserDetails returns true,
	 * with the user id as text for the user name and the API key as the password.
	 */
	public void addHeader(Context context) {
		client.addHeader("x-device-type", "android");

		if(AppUserItem.getUserDetails(context)) {
			client.setBasicAuth(String.valueOf(AppUserItem.getUserId(context)), AppUserItem.getApiKey(context));
		}
	}
	

	
	public static void get(Context context, String url, RequestParams params, CreateaResponseHandler responseHandler) {
		get(context, url, params, responseHandler, true);
	}
	
	public static void get(Context context, String url, RequestParams params, CreateaResponseHandler responseHandler, boolean showLoading) {
		get(context, url, params, responseHandler, showLoading, false, 0);
	}
	
	public static void get(Context context, String url, RequestParams params, CreateaResponseHandler responseHandler, boolean showLoading, boolean shouldCache, int expirySeconds) {
		// The absolute URL doubles as the cache reference, so entries are keyed by the full URL.
		String absoluteUrl = getAbsoluteUrl(url);
		get(context, url, params, responseHandler, showLoading, shouldCache, expirySeconds, absoluteUrl);
	}

	public static void get(Context context, String url, RequestParams params, CreateaResponseHandler responseHandler, boolean showLoading, boolean shouldCache, int expirySeconds, String reference) {
		String absUrl = getAbsoluteUrl(url);
		
		// Serve the cached response while it is still fresh
		if(shouldCache) {
			// Fresh means the elapsed milliseconds since the stored timestamp are at most
			// expirySeconds times 1000. With 300 seconds, an entry 200000 ms old is fresh and one
			// 400000 ms old is outdated. With no stored timestamp, the elapsed time runs from the
			// epoch, so the entry counts as outdated.
			if(!getIsOutdated(context, reference, expirySeconds)) {
				
				JSONObject response = getFile(context, reference);
				// A fresh timestamp with a missing or unparsable file falls through to the network
				// request.
				if(response != null) {
					// Cached hits reach the handler as a 200 with null headers, and start is never
					// called for them.
					responseHandler.onSuccess(200, null, response);
					return;
				}
			}
		}
		
			responseHandler.start(showLoading);
			
			RestClient restClient = new RestClient();
			restClient.client.setUserAgent("Createadroid");
			// addHeader runs after preStart, so its header and auth are the last settings applied
			// to this client.
			responseHandler.preStart(restClient);
			// Tells the handler whether to cache and under which reference, the same key this
			// method reads back.
			responseHandler.shouldCache = shouldCache;
			responseHandler.url = reference;
			restClient.addHeader(context);
			restClient.client.get(absUrl, params, responseHandler);
	}

	
	public static void post(Context context, String url, RequestParams params, CreateaResponseHandler responseHandler) {
		post(context, url, params, responseHandler, true);
	}
		
	public static void post(Context context, String url, RequestParams params, CreateaResponseHandler responseHandler, boolean showLoading) {
		
		// POST never caches. A null handler skips start and preStart but is still passed to the
		// client.
		if (responseHandler != null) {
			responseHandler.start(showLoading);
		}
		RestClient restClient = new RestClient();
		restClient.client.setUserAgent("Createadroid");
		if (responseHandler != null) {
			responseHandler.preStart(restClient);
		}
		restClient.addHeader(context);
		restClient.client.post(getAbsoluteUrl(url), params, responseHandler);
	}
	
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
	
	
	/**
	 * Returns null when the file is missing, unreadable or not a JSON object. The file is read as
	 * UTF-8, as Android's OutputStreamWriter writes it.
	 */
	public static JSONObject getFile(Context context, String reference) {
        try (FileInputStream fis = context.openFileInput(cleanFile(reference))) {
          	InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
          	StringBuilder builder = new StringBuilder();
          	int ch;
          	while((ch = reader.read()) != -1){
          	    builder.append((char)ch);
          	}
          	
          	return new JSONObject(builder.toString());
          	
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        	
		return null;
	}
	
	
	/**
	 * The timestamp is stored before the write, and a failed write is only logged. get may then
	 * see a fresh entry with no readable file and fall back to the network.
	 */
	public static void writeObjectsToDisk(Context context, JSONObject data, String filename) {
		storeDateUpdated(context, filename);
		writeToFile(context, filename, data.toString());
	}
	
	
    private static void writeToFile(Context context, String filename, String data) {
		try {
			// MODE_PRIVATE replaces any earlier file of the same name.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					context.openFileOutput(cleanFile(filename), Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		} 
	}
	
    
    // Encodes every character but letters, digits and ".-*_", so each reference gets a file name
    // of its own, with no path separator in it
    private static String cleanFile(String file) throws UnsupportedEncodingException {
    	return URLEncoder.encode(file, "UTF-8");
    }
	
	private static void storeDateUpdated(Context context, String reference) {
		SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The key uses the raw reference rather than the encoded file name, matching
		// getIsOutdated; commit writes synchronously.
		editor.putLong("updated_"+reference, new Date().getTime());
		editor.commit();
	}
	
	private static boolean getIsOutdated(Context context, String reference, int expirySeconds) {
		SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		long lastUpdated = settings.getLong("updated_"+reference, 0);
		return (new Date().getTime() - lastUpdated) > expirySeconds * 1000;
	}	
	
	
}
