/*
 * Holds one JSON string behind a plain getter and setter.
 */
package com.evvovex.android.util.json;

public class PlainJson {

	String json;

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
	

}
