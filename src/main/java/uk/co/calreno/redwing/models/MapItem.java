/*
 * Pairs a kind of marker with a title, subtitle and coordinates in degrees as plain values with
 * getters only.
 */
package uk.co.calreno.redwing.models;

public class MapItem {
	
	/**
	 * Values for type; the constructor accepts any int without checking it against these.
	 */
	public static final int POINT = 1;
	public static final int BUS = 2;
	
	private int type;
	private String title;
	private String subTitle;
	private double latitude;
	private double longitude;
	
	public MapItem(int type, String title, String subTitle, double latitude, double longitude) {
		
		this.type = type;
		this.title = title;
		this.subTitle = subTitle;
		this.latitude = latitude;
		this.longitude = longitude;
		
	}
	
	public int getType() { return type; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public String getTitle() { return title; }
	public String getSubTitle() { return subTitle; }
}
