package uk.co.calreno.redwing.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TripPointItem implements Serializable {
	
	private int id;
	private String title;
	private String subtitle;
	private String status;
	private double latitude;
	private double longitude;
	
	public TripPointItem(JSONObject JSONrow) throws JSONException {
		
		id = JSONrow.getInt("id");
		title = JSONrow.getString("title");
		subtitle = JSONrow.getString("subtitle");
		status = JSONrow.getString("status");
		latitude = JSONrow.getDouble("latitude");
		longitude = JSONrow.getDouble("longitude");
		
	}
	
	public int getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public String getStatus() {
		return status;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
}
