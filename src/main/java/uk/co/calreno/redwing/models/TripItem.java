/*
 * Copies a JSON row describing one trip on a route into fields exposed only through getters.
 */
package uk.co.calreno.redwing.models;

import org.json.JSONException;
import org.json.JSONObject;

public class TripItem {
	
	private int id;
	private int routeNumber;
	private String title;
	private String subtitle;
	private String status;
	
	public TripItem(JSONObject JSONrow) throws JSONException {
		
		// Each getInt or getString throws JSONException when its key is absent, so a partial row
		// produces no object.
		id = JSONrow.getInt("id");
		routeNumber = JSONrow.getInt("route_number");
		title = JSONrow.getString("title");
		subtitle = JSONrow.getString("subtitle");
		status = JSONrow.getString("status");
		
	}
	
	public int getId() {
		return id;
	}
	
	public int getRouteNumber() {
		return routeNumber;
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
	
}
