/*
 * Exposes a content provider for one speed-record URI, whose overrides only validate that URI,
 * alongside static helpers that write speed records, speed logs and their per-point details. Each
 * helper packs its arguments into a map keyed by column names and passes that map, with a
 * statement id, to Misc.mAbatisService. That field is shared static state and must be set before
 * any helper runs, or the call throws NullPointerException. The two nested classes hold paths, a
 * MIME type and column-name constants. The UriMatcher built in the static block routes only the
 * SpeedRecord path, so every other URI makes the provider overrides throw.
 */
package com.evvovex.android.hud.dbutil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.evvovex.android.hud.misc.Misc;

import java.util.HashMap;
import java.util.Map;

public class DatabaseProvider extends ContentProvider {

    private static final String TAG = "DatabaseProvider";

    public static SQLiteDatabase mSQLiteDatabase;

    private static final String DATABASE_NAME = "database";
    private static final int DATABASE_VERSION = 4;

    /**
     * Constants for the SpeedRecord URI. Its PATH is the one registered in sUriMatcher, and its ID
     * is the code match returns for it. The private constructor keeps it a pure constants holder.
     */
    public static final class SpeedRecordContent implements BaseColumns {
        public static final String TABLE_NAME = "SpeedRecordDetail";
        public static final String PATH = "SpeedRecord";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.note";
        /**
         * AUTHORITY is declared further down, but as a compile-time string constant its value is
         * inlined here, so CONTENT_URI is the authority followed by /SpeedRecord.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

        // ColumnInfo
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_RECORD = "record";
        public static final String COLUMN_SPEED_FIRST = "speedFirst";
        public static final String COLUMN_SPEED_LAST = "speedLast";
        public static final String COLUMN_LAT = "lat";
        public static final String COLUMN_LON = "lon";
        public static final String COLUMN_ALT = "alt";
        public static final String COLUMN_LAT_LAST = "latLast";
        public static final String COLUMN_LON_LAST = "lonLast";
        public static final String COLUMN_ALT_LAST = "altLast";
        public static final String COLUMN_CREATE_TIME = "createTime";
        public static final String COLUMN_DISTANCE = "distance";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_ADDR = "addr";
        public static final String COLUMN_AVG_SPEED = "avgSpeed";
        public static final String COLUMN_MAX_SPEED = "maxSpeed";
        public static final String COLUMN_TIME = "time";

        /**
         * Match code used by every switch below. UriMatcher returns it for SpeedRecord URIs, while
         * unregistered URIs give UriMatcher.NO_MATCH and reach the default branch.
         */
        public static final int ID = 1;

        private SpeedRecordContent() {}
    }

    /**
     * Constants for per-point detail rows. Its column names are the same keys that
     * insertSpeedRecordDetail and insertSpeedLogDetail put in their maps.
     */
    public static final class SpeedRecordDetailContent implements BaseColumns {
        public static final String TABLE_NAME = "SpeedRecordDetail";
        public static final String PATH = "SpeedRecordDetail";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.note";
        /**
         * This PATH is never added to sUriMatcher, so passing this CONTENT_URI to any provider
         * override ends in IllegalArgumentException.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

        // ColumnInfo
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_RECORD_ID = "record_id";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_SPEED = "speed";
        public static final String COLUMN_LAT = "lat";
        public static final String COLUMN_LON = "lon";
        public static final String COLUMN_ALT = "alt";
        public static final String COLUMN_ADDR = "addr";

        public static final int ID = 1;

        private SpeedRecordDetailContent() {}
    }

    public static final String AUTHORITY = "com.evvovex.android.hud.provider.SpeedMeter";
    /**
     * NO_MATCH is the code returned for the root and for any URI not registered in the static
     * block.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, SpeedRecordContent.PATH, SpeedRecordContent.ID);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        Cursor c = null;
        boolean makeNoification = false;
        // Any unregistered URI throws. For SpeedRecord the method falls through with c still null.
        switch (sUriMatcher.match(uri)) {
            case SpeedRecordContent.ID:
                // No cursor is produced; records are read through the Abatis service
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (makeNoification)
            c.setNotificationUri(getContext().getContentResolver(), uri);
        // Callers get a null Cursor for the registered URI and must handle that.
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Maps the SpeedRecord URI to its directory MIME type; any other URI throws.
        switch (sUriMatcher.match(uri)) {
            case SpeedRecordContent.ID:
                return SpeedRecordContent.CONTENT_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        switch (sUriMatcher.match(uri)) {
            case SpeedRecordContent.ID:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Nothing is stored, and the caller gets back the same URI it passed rather than a URI for
        // a new row.
        return uri;
    }

    @Override
    public int delete(Uri uri, String where, String[] wherArgs) {
        int count;
        switch (sUriMatcher.match(uri)) {
            case SpeedRecordContent.ID:
                count = 0;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers of the URI are notified even though count is 0 and no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count;
        switch (sUriMatcher.match(uri)) {
            case SpeedRecordContent.ID:
                count = 0;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // As in delete, observers are notified for a matched URI although the count is always 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Builds the parameter map for the insertSpeedRecord statement and returns the int from
     * executeAndGetLastRowId. Every argument except record goes through + "". That keeps strings
     * as they are but turns null into the text "null", so lat = null is stored as "null" rather
     * than SQL NULL. Record is put as given, so a null record stays null.
     */
    public static int insertSpeedRecord(String record,
                                        String speedFirst,
                                        String speedLast,
                                        String lat,
                                        String lon,
                                        String alt,
                                        String lat_end,
                                        String lon_end,
                                        String alt_end,
                                        String createTime,
                                        String distance,
                                        String type,
                                        String addr) {
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("record", record);
        param.put("speedFirst", speedFirst + "");
        param.put("speedLast", speedLast + "");
        param.put("lat", lat + "");
        param.put("lon", lon + "");
        param.put("alt", alt + "");
        param.put("latLast", lat_end + "");
        param.put("lonLast", lon_end + "");
        param.put("altLast", alt_end + "");
        param.put("createTime", createTime + "");
        param.put("distance", distance + "");
        param.put("type", type + "");
        param.put("addr", addr + "");

        // Exceptions from the service are not caught here, unlike in insertSpeedLogDetail.
        return Misc.mAbatisService.executeAndGetLastRowId("insertSpeedRecord", param);
    }

    /**
     * Uses the same keys as insertSpeedRecord plus _id, which selects the row. Both _id and record
     * are boxed as Integer and Long rather than converted to text, so record 1700 is put as Long
     * 1700.
     */
    public static int updateSpeedRecord(int _id,
                                        long record,
                                        String speedFirst,
                                        String speedLast,
                                        String lat,
                                        String lon,
                                        String alt,
                                        String lat_end,
                                        String lon_end,
                                        String alt_end,
                                        String createTime,
                                        String distance,
                                        String type,
                                        String addr) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("_id", _id);
        param.put("record", record);
        param.put("speedFirst", speedFirst + "");
        param.put("speedLast", speedLast + "");
        param.put("lat", lat + "");
        param.put("lon", lon + "");
        param.put("alt", alt + "");
        param.put("latLast", lat_end + "");
        param.put("lonLast", lon_end + "");
        param.put("altLast", alt_end + "");
        param.put("createTime", createTime + "");
        param.put("distance", distance + "");
        param.put("type", type + "");
        param.put("addr", addr + "");

        // Returns whatever int execute gives for the update statement; exceptions propagate to the
        // caller.
        return Misc.mAbatisService.execute("updateSpeedRecord", param);
    }

    /**
     * Writes one detail point whose record_id links it to a parent row. recordId is boxed as an
     * Integer, while every other argument is converted with + "", so null becomes "null".
     */
    public static int insertSpeedRecordDetail(int recordId,
                                              String time,
                                              String speed,
                                              String lat,
                                              String lon,
                                              String alt,
                                              String addr) {
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("record_id", recordId);
        param.put("time", time + "");
        param.put("speed", speed + "");
        param.put("lat", lat + "");
        param.put("lon", lon + "");
        param.put("alt", alt + "");
        param.put("addr", addr + "");

        return Misc.mAbatisService.execute("insertSpeedRecordDetail", param);
    }

    /**
     * Builds the insertSpeedLog parameters. Unlike insertSpeedRecord it takes distance as a float
     * and adds avgSpeed and maxSpeed, which are put without + "", so a null there stays null.
     */
    public static int insertSpeedLog(long record,
                                     String speedFirst,
                                     String speedLast,
                                     String lat,
                                     String lon,
                                     String alt,
                                     String lat_end,
                                     String lon_end,
                                     String alt_end,
                                     String createTime,
                                     float distance,
                                     String type,
                                     String addr,
                                     String avgSpeed,
                                     String maxSpeed) {
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("record", record);
        param.put("speedFirst", speedFirst + "");
        param.put("speedLast", speedLast + "");
        param.put("lat", lat + "");
        param.put("lon", lon + "");
        param.put("alt", alt + "");
        param.put("latLast", lat_end + "");
        param.put("lonLast", lon_end + "");
        param.put("altLast", alt_end + "");
        param.put("createTime", createTime + "");
        // Float-to-text by concatenation: 12.5f becomes "12.5", 100f becomes "100.0" and 1.0E7f
        // becomes "1.0E7", so stored distances carry a decimal point or an exponent.
        param.put("distance", distance + "");
        param.put("type", type + "");
        param.put("addr", addr + "");
        param.put("avgSpeed", avgSpeed);
        param.put("maxSpeed", maxSpeed);

        return Misc.mAbatisService.executeAndGetLastRowId("insertSpeedLog", param);
    }

    public static int insertSpeedLogDetail(int recordId,
                                           String time,
                                           String speed,
                                           String lat,
                                           String lon,
                                           String alt,
                                           String addr) {
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("record_id", recordId);
        param.put("time", time + "");
        param.put("speed", speed + "");
        param.put("lat", lat + "");
        param.put("lon", lon + "");
        param.put("alt", alt + "");
        param.put("addr", addr + "");

        // Any exception from the service is printed and swallowed, and the method then returns 0.
        // A caller therefore cannot tell a failure apart from a zero result of execute.
        try {
            return Misc.mAbatisService.execute("insertSpeedLogDetail", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Updates the row chosen by _id with the same keys insertSpeedLog uses. Here record is a
     * String put without + "", so a null record stays null.
     */
    public static int updateSpeedLog(int _id,
                                     String record,
                                     String speedFirst,
                                     String speedLast,
                                     String lat,
                                     String lon,
                                     String alt,
                                     String lat_end,
                                     String lon_end,
                                     String alt_end,
                                     String createTime,
                                     String distance,
                                     String type,
                                     String addr,
                                     String avgSpeed,
                                     String maxSpeed) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("_id", _id);
        param.put("record", record);
        param.put("speedFirst", speedFirst + "");
        param.put("speedLast", speedLast + "");
        param.put("lat", lat + "");
        param.put("lon", lon + "");
        param.put("alt", alt + "");
        param.put("latLast", lat_end + "");
        param.put("lonLast", lon_end + "");
        param.put("altLast", alt_end + "");
        param.put("createTime", createTime + "");
        param.put("distance", distance + "");
        param.put("type", type + "");
        param.put("addr", addr + "");
        param.put("avgSpeed", avgSpeed);
        param.put("maxSpeed", maxSpeed);

        // The int from execute is discarded, and any exception is printed and swallowed.
        try {
            Misc.mAbatisService.execute("updateSpeedLog", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns 0 in every case, so the result never tells the caller whether a row changed.
        return 0;
    }
}
