/*
 * Names of tapped UI elements for analytics; toString returns each constant's label, e.g.
 * TRIPS_RATING_CHANGED gives "SLIDE TO RATE THE TRIP".
 */
package net.talnovo.android.TravList.analytics;

public enum TrackedElement {
	
	TAP_HERE_TO_SCAN_QR_CODE_FROM_EMAIL("TAP HERE TO SCAN QR CODE FROM EMAIL"),
	ICON("Icon"),
	EXTERNAL_ACTION ("External actions"),
	INTERNAL_ACTION ("Internal actions"),
	SKIP ("Skip"),
	DONE ("Done"),
	MANUAL ("Manual"),
	QR_CODE("QR code"),
	SEND ("Send"),
	SHARE_MY_TRIP ("Share my trip"),
	RELOAD_TRIP ("Reload"),
	REMOVE_TRIP ("Delete"),
	HOW_DO_YOU_FIND("How do you find our app for your needs?"),
	POP_UP_NOTIFICATIONS("Pop-up notifications"),
	QUIET_HOURS("Quiet hours"),
	NOTIFICATIONS("Notifications"),
	MY_DOCUMENTS("My documents"),
	RENAME_TRIP("Rename"),
	POST_MY_TRIP_ON_SOCIAL_MEDIA("Post this trip"),
	SHARE_MY_LOCATION("Share my location"),
	TRIPS_RATING_CHANGED("SLIDE TO RATE THE TRIP"),
	ADD_TRIP_TO_CALENDAR("Add trip to calendar"),
	SHARE_MY_TRIP_TRIPSOPTIONS("Share this trip"),
	MAP("Map"),
	ATTACHMENTS("Attachments"),
	ONLINE_CHECKIN("Online Checkin"),
	CALL_THE_HOTEL("Call the hotel");
	
	
	private final String label;
	
	private TrackedElement(String label){
		this.label = label;
		
	}
	
	/**
	 * String contexts see the label, not the constant name, so renaming a constant keeps the
	 * reported text while editing a label changes it.
	 */
	public String toString(){
		return label;
	}

}
