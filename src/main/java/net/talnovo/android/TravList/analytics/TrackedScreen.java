/*
 * Analytics screen names; each constant maps to the label its toString returns, e.g. FEED_BACK
 * gives "Feedback".
 */
package net.talnovo.android.TravList.analytics;

public enum TrackedScreen {
	
	FIRST_RUN_SCREEN ("First run"),
	WELCOME_SCREEN ("Welcome"),
	HOME ("Home"),
	TRIPS ("Trips"),
	OFFERS ("Offers"),
	CURRENCY_CONVERTER ("Currency converter"),
	SETTINGS ("Settings"),
	TRIP_DETAILS ("Trip Details"),
	DOCUMENTS ("Documents"),
	MAP ("Map"),
	FLIGHT_ALERTS ("Flight Alerts"),
	FLIGHT_ALERTS_FOR_SEGMENT("Flight Alerts for segment"),
	ONLINE_CHECKIN("Online checkIn"),
	TRIPS_OPTIONS ("Trip's Options"),
	SHARE_MY_TRIP ("Share my trip"),
	ADD_NEW_TRIP ("Add new trip"),
	MANAGE_TRIPS ("Manage trips"),
	QUIET_HOURS ("Quiet hours"),
	POP_UP_NOTIFICATIONS ("Pop-up notifications"),
	FEED_BACK ("Feedback"),
	ABOUT_TRAVLIST ("About TravList"),
	FAQ ("FAQ"),
	TOOLS ("Tools"),
	PRIVACY_POLICY("Privacy policy"),
	THIRD_PARTY_NOTES("Third party notes"),
	HELP("Help");
	
	private final String label;
	
	private TrackedScreen(String label){
		this.label = label;
		
	}
	
	/**
	 * Any code that formats a screen as text reports this label, not the constant name.
	 */
	public String toString(){
		return label;
	}

}
