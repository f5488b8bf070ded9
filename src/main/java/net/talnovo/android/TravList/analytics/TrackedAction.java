/*
 * Analytics action names; each constant carries the label that toString returns. Several labels
 * are the same text as in TrackedElement, such as "Send", "Reload" and "Delete", so the two enums
 * differ by type, not by string.
 */
package net.talnovo.android.TravList.analytics;

public enum TrackedAction {

	OPEN_SCAN_QR_CODE ("Open Scan QR code"),
	CLOSE_SCAN_QR_CODE("Close Scan QR code"),
	
	TAP_STEP_TWO_IMAGE ("Tap on step two"),
	
	SKIP ("SKIP INTRO"),
	
	NEXT ("Next"),
	
	DONE ("Done"),
	
	OPEN_TRIP_DETAILS ("Open Trip details"),
	OPEN_TRIP_DETAILS_FROM_SERVICE_ICON ("Open Trip details from service icon"),

	OPEN_TRIPS_OTIONS("Open Trip's Options"),
	
	OPEN_FLIGHT_ALERTS("Open Flight alerts"),
	
	CALL_THE_AGENCY("Call the agency"),
	EMAIL_THE_AGENCY("Email the agency"),
	OPEN_AGENCY_WEBSITE("Open agency website"),
	
	ADD_NEW_TRIP("Add new trip"),

	RELOAD_CURRENCIES("Reload currencies"),
	CHANGE_CURRENCY("Change currency"),

	SEND_APP_RATING("Send app rating"),

	SEND_COMMENT("Send"),
	OPEN_SHARE_MY_TRIP("Open Share my trip"),
	RELOAD_TRIP("Reload"),
	REMOVE_TRIP("Delete"),
	
	POP_UP_NOTIFICATIONS("Pop-up notifications(On/Off)"),
	QUIET_HOURS("Quiet hours(On/Off)"),
	NOTIFICATIONS("Notifications"),
	OPEN_ATTACHEMNTS_FROM_SETTINGS("Open Attachements from Setting"),

	RENAME_TRIP("Rename trip"),
	POST_MY_TRIP_ON_SOCIAL_MEDIA("Post my trip on social media"),
	SHARE_MY_LOCATION("Share my location"),
	TRIPS_RATING_CHANGED("Trip's rating changed"),
	ADD_TRIP_TO_CALENDAR("Add trip to calendar"),
	MAP("Open Map from"),
	ATTACHMENTS("Open Attachments from"),
	OPEN_ONLINE_CHECKIN("Open Online checkin"),
	CALL_FROM_HOTEL("Call the hotel");
	
	private final String label;
	
	private TrackedAction(String label){
		this.label = label;
		
	}
	
	/**
	 * Returns the label rather than the constant name, so string concatenation and logging give
	 * the readable text, e.g. SKIP gives "SKIP INTRO".
	 */
	public String toString(){
		return label;
	}
}
