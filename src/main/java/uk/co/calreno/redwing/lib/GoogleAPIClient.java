package uk.co.calreno.redwing.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Reads the device's position through the framework's location service: connect, check that a
 * location provider is on, then deliver one fix.
 */
public class GoogleAPIClient {

	public interface ConnectedListener {
		void success(GoogleAPIClient instance);
		void failed();
	}

	public interface LocationTurnedOnListener {
		void success(GoogleAPIClient instance);
		void failed();
		void stop();
	}

	public interface LocationFoundListener {
		void success(String location);
		void successLatLng(double latitude, double longitude);
		void failed();
	}

	private Activity activity;
	private boolean showDialog;
	private ConnectedListener connectedListener;
	private LocationManager locationManager;
	private LocationListener locationListener;
	private ProgressDialog dialog;

	/**
	 * @param showDialog - whether a progress dialog shows until hideDialog is called
	 */
	public GoogleAPIClient(Activity activity, boolean showDialog, ConnectedListener connectedListener) {
		this.activity = activity;
		this.showDialog = showDialog;
		this.connectedListener = connectedListener;
	}

	public void connect() {
		if (showDialog) {
			dialog = ProgressDialog.show(activity, null, "Finding your location...", true);
		}
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			connectedListener.success(this);
		} else {
			hideDialog();
			connectedListener.failed();
		}
	}

	public void checkLocationTurnedOn(Activity activity, LocationTurnedOnListener listener) {
		if (getProvider() != null) {
			listener.success(this);
		} else {
			listener.failed();
			listener.stop();
		}
	}

	/**
	 * Listens to the enabled provider and hands the first fix to the listener; the caller stops
	 * listening with stopAndDisconnect.
	 */
	public void getLocationLatLng(Activity activity, final LocationFoundListener listener) {
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.successLatLng(location.getLatitude(), location.getLongitude());
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			locationManager.requestLocationUpdates(getProvider(), 0, 0, locationListener, Looper.getMainLooper());
		} catch (RuntimeException e) {
			// No provider left on, or the location permission was withdrawn
			locationListener = null;
			hideDialog();
			listener.failed();
		}
	}

	public void stopAndDisconnect() {
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}
	}

	public void hideDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private String getProvider() {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return LocationManager.GPS_PROVIDER;
		} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return LocationManager.NETWORK_PROVIDER;
		}
		return null;
	}

}
