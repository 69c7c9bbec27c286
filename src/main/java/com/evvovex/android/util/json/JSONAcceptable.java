/*
 * Declares two ways to fill an implementing object from JSON: from a parsed JSONObject or from a
 * JSON string.
 */
package com.evvovex.android.util.json;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONAcceptable {

	public void fromJSONObejct(JSONObject json) throws JSONException;
	
	public void fromJSONObejct(String json) throws JSONException;

}
