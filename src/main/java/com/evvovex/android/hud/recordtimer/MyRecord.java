/*
 * Holds one timed record with its start and end positions, speeds, names and ranking, and keeps it
 * in two forms: plain fields read by the getters and toParamString, and the JSON object jsonObj
 * returned by toString. Most setters write the value into jsonObj first and then into the field.
 * fromJSONObejct fills the fields from a parsed object and adopts that object as jsonObj.
 * toParamString turns the fields into a URL query string, encoding the free-text values.
 */
package com.evvovex.android.hud.recordtimer;

import android.text.TextUtils;

import com.evvovex.android.util.json.JSONAcceptable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRecord implements JSONAcceptable {
	String regId;

	String recordId;
	Float record;
	Integer range;
	int rank;

	String lat;
	String lon;
	String alt;

	String latLast;
	String lonLast;
	String altLast;

	String addr;

	String carName;
	String nickName;

	String locale;

	String vendor;
	String type;
	String createTime;

	String speed;
	String speedFirst;
	String speedLast;

	/**
	 * Starts empty and gains a key with each setter call that writes to it. After fromJSONObejct
	 * it is the caller's own object, so later setters change that object too.
	 */
	JSONObject jsonObj = new JSONObject();

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getSpeedFirst() {
		return speedFirst;
	}

	public void setSpeedFirst(String speedFirst) {
		try {
			// Putting a null value removes the key from jsonObj rather than storing a JSON null,
			// while the field below is still set to null; the same holds in the other setters.
			jsonObj.put("speedFirst", speedFirst);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.speedFirst = speedFirst;
	}

	public String getSpeedLast() {
		return speedLast;
	}

	public void setSpeedLast(String speedLast) {
		try {
			jsonObj.put("speedLast", speedLast);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.speedLast = speedLast;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		try {
			jsonObj.put("createTime", createTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.createTime = createTime;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		try {
			jsonObj.put("vendor", vendor);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.vendor = vendor;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		try {
			jsonObj.put("alt", alt);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.alt = alt;
	}

	public String getLatLast() {
		return latLast;
	}

	public void setLatLast(String latLast) {
		try {
			jsonObj.put("latLast", latLast);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.latLast = latLast;
	}

	public String getLonLast() {
		return lonLast;
	}

	public void setLonLast(String lonLast) {
		try {
			jsonObj.put("lonLast", lonLast);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.lonLast = lonLast;
	}

	public String getAltLast() {
		return altLast;
	}

	public void setAltLast(String altLast) {
		try {
			jsonObj.put("altLast", altLast);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.altLast = altLast;
	}

	public String getRegId() {
		return regId;
	}

	public void setRegId(String regId) {
		try {
			jsonObj.put("regId", regId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.regId = regId;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		try {
			jsonObj.put("recordId", recordId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.recordId = recordId;
	}

	public Float getRecord() {
		return record;
	}

	public void setRecord(Float record) {
		try {
			// A NaN or infinite Float makes put throw; the exception is only printed, so the field
			// below is still set and differs from jsonObj.
			jsonObj.put("record", record);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.record = record;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		try {
			jsonObj.put("lat", lat);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		try {
			jsonObj.put("lon", lon);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.lon = lon;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		try {
			jsonObj.put("addr", addr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.addr = addr;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		try {
			jsonObj.put("rank", rank);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The Integer is unboxed into the primitive int field here.
		this.rank = rank;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		try {
			jsonObj.put("carName", carName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.carName = carName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		try {
			jsonObj.put("nickName", nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.nickName = nickName;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		try {
			jsonObj.put("locale", locale);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.locale = locale;
	}

	public Integer getRange() {
		return range;
	}

	public void setRange(Integer range) {
		try {
			jsonObj.put("range", range);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.range = range;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		try {
			jsonObj.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.type = type;
	}

	@Override
	public String toString() {

		// Returns the JSON text of jsonObj, not of the fields, so a value set only through
		// setSpeed does not appear here.
		return jsonObj.toString();
	}

	/**
	 * Each non-empty value is appended as "&name=value" in a fixed order. Only regId has no
	 * leading "&", so output without a regId starts with "&". Only addr, carName, nickName and
	 * vendor are URL-encoded; the rest go in as they are. Example: regId "a", record 12.5f and
	 * carName "red car" give "regId=a&record=12.5&carName=red+car". speed, rank and range are not
	 * included.
	 */
	public String toParamString() {
		String urlString = "";

		if (!TextUtils.isEmpty(this.regId)) {
			urlString += ("regId=" + this.regId);
		}
		if (!TextUtils.isEmpty(this.recordId)) {
			urlString += ("&recordId=" + this.recordId);
		}
		if (this.record != null) {
			urlString += ("&record=" + this.record);
		}
		if (!TextUtils.isEmpty(this.lat)) {
			urlString += ("&lat=" + this.lat);
		}
		if (!TextUtils.isEmpty(this.alt)) {
			urlString += ("&alt=" + this.alt);
		}
		if (!TextUtils.isEmpty(this.latLast)) {
			urlString += ("&latLast=" + this.latLast);
		}
		if (!TextUtils.isEmpty(this.lonLast)) {
			urlString += ("&lonLast=" + this.lonLast);
		}
		if (!TextUtils.isEmpty(this.altLast)) {
			urlString += ("&altLast=" + this.altLast);
		}
		if (!TextUtils.isEmpty(this.lon)) {
			urlString += ("&lon=" + this.lon);
		}
		if (!TextUtils.isEmpty(this.addr)) {
			try {
				// UTF-8 is a charset every Java platform must support, so this catch is not
				// expected to run; if it did, the field would be left out.
				urlString += ("&addr=" + URLEncoder.encode(this.addr,
						"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(this.carName)) {
			try {
				urlString += ("&carName=" + URLEncoder.encode(this.carName,
						"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(this.nickName)) {
			try {
				urlString += ("&nickName=" + URLEncoder.encode(this.nickName,
						"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(this.locale)) {
			urlString += ("&locale=" + this.locale);
		}
		// Unlike the text fields, this one is tested only for null, so an empty string still
		// yields "&createTime=".
		if (this.createTime != null) {
			urlString += ("&createTime=" + this.createTime);
		}

		if (!TextUtils.isEmpty(this.speedFirst)) {
			urlString += ("&speedFirst=" + this.speedFirst);
		}

		if (!TextUtils.isEmpty(this.speedLast)) {
			urlString += ("&speedLast=" + this.speedLast);
		}

		if (!TextUtils.isEmpty(this.type)) {
			urlString += ("&type=" + this.type);
		}

		if (!TextUtils.isEmpty(this.vendor)) {
			try {
				urlString += ("&vendor=" + URLEncoder.encode(this.vendor,
						"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return urlString;
	}

	@Override
	public void fromJSONObejct(JSONObject jsonObject) throws JSONException {
		// A missing key makes getString or getInt throw JSONException part way through, leaving
		// the fields assigned so far changed while jsonObj keeps its old value. getString turns
		// non-string values into text, so JSON numbers are accepted for text fields.
		this.regId = jsonObject.getString("regId");
		this.recordId = jsonObject.getString("recordId");

		this.rank = jsonObject.getInt("rank");
		// record may be a JSON number or a numeric string; text that does not parse throws
		// NumberFormatException rather than JSONException.
		this.record = Float.valueOf(jsonObject.getString("record"));

		this.lat = jsonObject.getString("lat");
		this.lon = jsonObject.getString("lon");
		this.alt = jsonObject.getString("alt");

		this.latLast = jsonObject.getString("latLast");
		this.lonLast = jsonObject.getString("lonLast");
		this.altLast = jsonObject.getString("altLast");

		this.addr = jsonObject.getString("addr");

		this.carName = jsonObject.getString("carName");
		this.nickName = jsonObject.getString("nickName");

		this.locale = jsonObject.getString("locale");

		try {
			// Any failure reading range, such as a missing key, falls back to 365 instead of
			// ending the load.
			this.range = jsonObject.getInt("range");
		} catch (Exception e) {
			this.range = 365;
		}

		this.vendor = jsonObject.getString("vendor");

		this.type = jsonObject.getString("type");

		this.createTime = jsonObject.getString("createTime");

		this.speedFirst = jsonObject.getString("speedFirst");
		this.speedLast = jsonObject.getString("speedLast");

		// The parsed object itself becomes jsonObj, so toString reproduces the input, extra keys
		// included.
		this.jsonObj = jsonObject;
	}

	@Override
	public void fromJSONObejct(String jsonObjectString) throws JSONException {
		// Malformed text throws JSONException here, before any field is touched.
		JSONObject jsonObject = new JSONObject(jsonObjectString);
		fromJSONObejct(jsonObject);
	}
}
