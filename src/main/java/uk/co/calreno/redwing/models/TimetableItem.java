/*
 * Parses one timetable row that is either a section heading or a trip, chosen by its "type" text.
 * Callers read getType first, then either getHeader or the trip getters.
 */
package uk.co.calreno.redwing.models;

import org.json.JSONException;
import org.json.JSONObject;

public class TimetableItem {
	
	public static final String HEADING = "heading";
	public static final String TRIP = "trip";
	
	public static final String ON_TIME = "On Time";
	public static final String NOT_DEPARTED = "Not Departed";
	public static final String DELAYED = "Delayed";
	public static final String CANCELLED = "Cancelled";
	
	private String type;
	private String header;
	private int tripId;
	private int tripNumber;
	private String tripTitle;
	private String tripSubtitle;
	private String tripStatus;
	
	public TimetableItem(JSONObject JSONrow) throws JSONException {
		
		// A type other than HEADING or TRIP throws nothing: type stays null and every field keeps
		// its default, such as 0 for tripId.
		if(JSONrow.getString("type").equals(HEADING)) {
			
			type = HEADING;
			header = JSONrow.getString("value");
			
		} else if(JSONrow.getString("type").equals(TRIP)) {
			
			type = TRIP;
			
			// For trips "value" must be a nested object, not text; header stays null in this
			// branch.
			JSONObject tripData = JSONrow.getJSONObject("value");
			
			tripId = tripData.getInt("id");
			tripNumber = tripData.getInt("trip_number");
			tripTitle = tripData.getString("trip_title");
			tripSubtitle = tripData.getString("trip_subtitle");
			tripStatus = tripData.getString("trip_status");
			
		}
		
	}
	
	public String getType() {
		return type;
	}
	
	public String getHeader() {
		return header;
	}
	
	public int getTripId() {
		return tripId;
	}
	
	public int getTripNumber() {
		return tripNumber;
	}
	
	public String getTripTitle() {
		return tripTitle;
	}
	
	public String getTripSubtitle() {
		return tripSubtitle;
	}
	
	public String getTripStatus() {
		return tripStatus;
	}
	
}
