/*
 * Holds one stop of a driver's route read from a JSON row: id, title, subtitle and a completion
 * flag.
 */
package uk.co.calreno.redwing.models;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverPointItem {
	
	private int id;
	private String title;
	private String subtitle;
	private boolean complete = false;
	
	public DriverPointItem(JSONObject JSONrow) throws JSONException {
		
		id = JSONrow.getInt("id");
		title = JSONrow.getString("title");
		subtitle = JSONrow.getString("subtitle");
		
		// Only an exact "Y" marks the stop complete; any other value leaves it false.
		if(JSONrow.getString("stop_complete").equals("Y")) complete = true;
		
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
	
	public boolean getComplete() {
		return complete;
	}
	
}
