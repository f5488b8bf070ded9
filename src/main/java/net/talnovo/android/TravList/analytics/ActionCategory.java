/*
 * Analytics action categories; toString yields the readable label given to each constant instead
 * of its name.
 */
package net.talnovo.android.TravList.analytics;

public enum ActionCategory {

	UI_ACTION ("UI actions"),
	EXTERNAL_ACTION ("External actions"),
	INTERNAL_ACTION ("Internal actions");
	
	private final String label;
	
	private ActionCategory(String label){
		this.label = label;
	}
	
	public String toString(){
		return label;
	}
}
