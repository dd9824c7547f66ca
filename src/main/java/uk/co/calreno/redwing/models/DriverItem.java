/*
 * Wraps one trip row from a JSON object for a driver, copying its id, title, subtitle and status
 * and turning two "Y"/other text flags into booleans. Only getters follow, so the parsed values
 * stay as read.
 */
package uk.co.calreno.redwing.models;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverItem {
	
	public static final String ACTIVE = "Active";
	public static final String NOT_DEPARTED = "Not Departed";
	public static final String EMERGENCY = "Emergency";
	public static final String LATE = "Late";
	public static final String TRAFFIC = "Traffic";
	
	private int id;
	private String title;
	private String subtitle;
	private String status;
	private boolean isAssigned = false;
	private boolean canAssign = false;
	
	public DriverItem(JSONObject JSONrow) throws JSONException {
		
		id = JSONrow.getInt("id");
		title = JSONrow.getString("trip_title");
		subtitle = JSONrow.getString("trip_subtitle");
		status = JSONrow.getString("trip_status");
		
		// Only an exact "Y" sets a flag. "y", "N" or any other text leaves it false, and a missing
		// key throws JSONException.
		if (JSONrow.getString("assigned_to_me").equals("Y")) { isAssigned = true; }
		if (JSONrow.getString("can_assign_to_me").equals("Y")) { canAssign = true; }
		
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
	
	public boolean isAssigned() {
		return isAssigned;
	}
	
	public boolean canAssign() {
		return canAssign;
	}
	
}
