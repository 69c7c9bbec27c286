/*
 * Checks, for three record model classes, that values set by reflection come out in the model's
 * JSON and query string, and come back intact when that JSON is read into a fresh instance.
 * roundTrip does all the work: it sets every field, serialises the record, parses the result into
 * a copy and compares the getters. The three tests only choose the class. Each model must have a
 * public no-argument constructor and the reflected setter and getter names, or the reflective
 * calls throw.
 */
package com.evvovex.android.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvovex.android.hud.rank.Rank;
import com.evvovex.android.hud.recordtimer.MyRecord;
import com.evvovex.android.hud.speedview.Log;
import com.evvovex.android.util.json.JSONAcceptable;
import com.evvovex.android.util.json.PlainJson;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;

/** The record models mirror their setters into JSON, form a query and read JSON back. */
public class RecordJsonTest extends HudTestCase {
	/**
	 * Each name builds both a setter and a getter name, and in lower case it is also the value, so
	 * setRegId gets "regid". CarName gets "my car" instead, so the query string must encode its
	 * space as "+".
	 */
	private static final String[] TEXTS = { "RegId", "RecordId", "Lat", "Lon", "Alt", "LatLast", "LonLast", "AltLast", "Addr",
			"CarName", "NickName", "Locale", "Vendor", "Type", "CreateTime", "SpeedFirst", "SpeedLast" };

	private static void roundTrip(Class<? extends JSONAcceptable> model) throws Exception {
		JSONAcceptable record = model.newInstance();
		for (String field : TEXTS) {
			model.getMethod("set" + field, String.class).invoke(record, field.equals("CarName") ? "my car" : field.toLowerCase());
		}
		model.getMethod("setRecord", Float.class).invoke(record, 4.25f);
		model.getMethod("setRank", Integer.class).invoke(record, 3);

		JSONObject json = new JSONObject(record.toString());
		assertEquals("my car", json.getString("carName"));
		assertEquals(4.25, json.getDouble("record"), 0);
		String params = (String) model.getMethod("toParamString").invoke(record);
		// The query string must begin with regId, recordId and record in that order and end with
		// type then vendor, so the order of the parameters is checked as well as their values.
		assertTrue(params, params.startsWith("regId=regid&recordId=recordid&record=4.25&"));
		assertTrue(params, params.contains("&carName=my+car&") && params.endsWith("&type=type&vendor=vendor"));

		// The copy is filled from PlainJson's getJson, not from the JSONObject above.
		PlainJson plain = new PlainJson();
		plain.setJson(record.toString());
		JSONAcceptable copy = model.newInstance();
		copy.fromJSONObejct(plain.getJson());
		for (String field : TEXTS) {
			Method getter = model.getMethod("get" + field);
			assertEquals(field, getter.invoke(record), getter.invoke(copy));
		}
		assertEquals(4.25f, model.getMethod("getRecord").invoke(copy));
		// Read through Number so the check holds whatever numeric type getRank returns.
		assertEquals(3, ((Number) model.getMethod("getRank").invoke(copy)).intValue());
		// No setRange call is made, so 365 comes from the model itself, not from the setters
		// above.
		assertEquals(365, model.getMethod("getRange").invoke(copy));
	}

	@Test
	public void rankRoundTrip() throws Exception {
		roundTrip(Rank.class);
	}

	@Test
	public void myRecordRoundTrip() throws Exception {
		roundTrip(MyRecord.class);
	}

	@Test
	public void logRoundTrip() throws Exception {
		roundTrip(Log.class);
	}
}
