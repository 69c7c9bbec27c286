/*
 * Holds one ranking record twice: as typed fields and as the JSONObject jsonObj. Each setter
 * writes the value into jsonObj first and then into its field, so the two stay in step when a
 * record is built by hand. fromJSONObejct fills every field from a server object and then adopts
 * that object as jsonObj. toString therefore returns the server's JSON text, which FragmentRank
 * passes to the detail screen and the detail screen parses back. toParamString turns the fields
 * into a query string.
 */
package com.evvovex.android.hud.rank;

import android.text.TextUtils;

import com.evvovex.android.util.json.JSONAcceptable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the information of one ranking record
 */
public class Rank implements JSONAcceptable {

    String regId;
    String recordId;
    /**
     * Record value, parsed from a JSON string by fromJSONObejct.
     */
    Float record;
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
    Integer range;
    String vendor;
    String type;
    String createTime;
    String speedFirst;
    String speedLast;
    Integer rank;


    /**
     * JSON form of the record. It starts empty, is filled key by key by the setters and is
     * replaced whole by fromJSONObejct, after which the setters write into the adopted object.
     */
    JSONObject jsonObj = new JSONObject();
    private void writeObject(ObjectOutputStream stream) throws IOException {
    }
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    }

    public String getSpeedFirst() {
        return speedFirst;
    }

    /**
     * Each setter follows this pattern: a JSONException from put is printed and the field is still
     * assigned. A null value removes the key from jsonObj instead of storing it.
     */
    public void setSpeedFirst(String speedFirst) {
        try {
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

    /**
     * put rejects NaN and infinite numbers with a JSONException, so such a value is set on the
     * field but missing from jsonObj.
     */
    public void setRecord(Float record) {
        try {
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

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        try {
            jsonObj.put("rank", rank);
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

    /**
     * Returns the JSON text of jsonObj rather than a summary of the fields.
     */
    public String toString() {
        return jsonObj.toString();
    }

    /**
     * Builds a query string of the non-empty fields; addr, carName, nickName and vendor are
     * URL-encoded with UTF-8.
     */
    public String toParamString() {
        // Fields are appended in a fixed order, each as "&name=value" except regId, which has no
        // leading ampersand. When regId is empty the result therefore starts with "&"; a record
        // with only record 12.5 set gives "&record=12.5".
        String urlString = "";
        if (!TextUtils.isEmpty(regId))   {
            urlString += "regId=" + regId;
        }

        if (!TextUtils.isEmpty(recordId))   {
            urlString += "&recordId=" + recordId;
        }

        // record is tested only for null and written in its float form, so 12.5f becomes "12.5".
        if (record != null)   {
            urlString += "&record=" + record;
        }

        if (!TextUtils.isEmpty(lat))   {
            urlString += "&lat=" + lat;
        }

        if (!TextUtils.isEmpty(alt))   {
            urlString += "&alt=" + alt;
        }

        if (!TextUtils.isEmpty(latLast))   {
            urlString += "&latLast=" + latLast;
        }

        if (!TextUtils.isEmpty(lonLast))   {
            urlString += "&lonLast=" + lonLast;
        }

        if (!TextUtils.isEmpty(altLast))   {
            urlString += "&altLast=" + altLast;
        }

        // lon is appended after the last-point values, not next to lat.
        if (!TextUtils.isEmpty(lon))   {
            urlString += "&lon=" + lon;
        }

        // addr, carName, nickName and vendor pass through URLEncoder with UTF-8, so "My Car"
        // becomes "My+Car"; all other values are inserted as they are.
        if (!TextUtils.isEmpty(addr))   {
            try {
                urlString += "&addr=" + URLEncoder.encode(addr, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(carName))   {
            try {
                urlString += "&carName=" + URLEncoder.encode(carName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(nickName))   {
            try {
                urlString += "&nickName=" + URLEncoder.encode(nickName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(locale))   {
            urlString += "&locale=" + locale;
        }

        // createTime is checked only for null, so an empty string still adds "&createTime=".
        if (createTime != null) {
            urlString += "&createTime=" + createTime;
        }

        if (!TextUtils.isEmpty(speedFirst))   {
            urlString += "&speedFirst=" + speedFirst;
        }

        if (!TextUtils.isEmpty(speedLast))   {
            urlString += "&speedLast=" + speedLast;
        }

        if (!TextUtils.isEmpty(type))   {
            urlString += "&type=" + type;
        }
        if (!TextUtils.isEmpty(vendor))   {
            try {
                urlString += "&vendor=" + URLEncoder.encode(vendor, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // An all-empty record yields an empty string.
        return urlString;
    }

    @Override
    public void fromJSONObejct(JSONObject jsonObject) throws JSONException {
        // getString and getInt throw JSONException when a key is missing, so every key except
        // range must be present. Fields read before the failing key keep their new values, and
        // jsonObj is not replaced.
        regId = jsonObject.getString("regId");
        recordId = jsonObject.getString("recordId");
        rank = jsonObject.getInt("rank");
        // record arrives as text and is parsed with new Float, which throws NumberFormatException
        // if the text is not a number. That exception is not a JSONException and reaches the
        // caller as it is.
        record = new Float(jsonObject.getString("record"));

        lat = jsonObject.getString("lat");
        lon = jsonObject.getString("lon");
        alt = jsonObject.getString("alt");

        latLast = jsonObject.getString("latLast");
        lonLast = jsonObject.getString("lonLast");
        altLast = jsonObject.getString("altLast");

        addr = jsonObject.getString("addr");
        carName = jsonObject.getString("carName");
        nickName = jsonObject.getString("nickName");
        locale = jsonObject.getString("locale");

        // range is optional: a missing or non-integer value falls back to 365.
        try {
            range = jsonObject.getInt("range");
        } catch (Exception e) {
            range = 365;
        }

        vendor = jsonObject.getString("vendor");
        type = jsonObject.getString("type");
        createTime = jsonObject.getString("createTime");

        speedFirst = jsonObject.getString("speedFirst");
        speedLast = jsonObject.getString("speedLast");

        // The source object itself is kept, not a copy, so later setter calls change the caller's
        // object too.
        jsonObj = jsonObject;
    }

    @Override
    public void fromJSONObejct(String jsonObjectString) throws JSONException {
        // Parses the text into a JSONObject, throwing JSONException on malformed text, and fills
        // the record from it; ActivityRecordDetail uses this form.
        fromJSONObejct(new JSONObject(jsonObjectString));
    }
}
