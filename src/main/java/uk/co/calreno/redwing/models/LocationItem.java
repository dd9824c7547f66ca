package uk.co.calreno.redwing.models;

public class LocationItem {
	
	private double latitude;
	private double longitude;
	private long time;
	
	public LocationItem(double latitude, double longitude, long time) {
		
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
		
	}
	
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public long getTime() { return time; }
}
