/*
 * Shows one ranking record on its own screen. onCreate binds the text views, parses the record
 * from the JSON text in the launching intent's extra, copies each field into its view and then
 * derives the climb between the start and last altitude. The order initViews, initialize, fill is
 * required because the views and the record must both exist before any text is set.
 */
package com.evvovex.android.hud.rank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evvovex.android.hud.R;

/**
 * Activity to display detail of a ranking record
 */
public class ActivityRecordDetail extends Activity {

    private static final String TAG = "ActivityRecordDetail";
    private TextView mTextViewCreateTime;
    private TextView mTextViewRecord;
    /**
     * Record parsed from the intent extra in initialize; every view filled in onCreate reads from
     * it.
     */
    private Rank mTweet;
    private TextView mTextViewStartSpeed;
    private TextView mTextViewLastSpeed;
    private TextView mTextViewStartLat;
    private TextView mTextViewStartLon;
    private TextView mTextViewStartAlt;
    private TextView mTextViewLastLat;
    private TextView mTextViewLastLon;
    private TextView mTextViewLastAlt;
    private TextView mTextViewVendor;
    private TextView mTextViewCarName;
    private TextView mTextViewDriver;
    private TextView mTextViewLocale;
    private TextView mTextViewHill;
    private TextView mTextViewType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that it applies to the
        // views inflated from the layout.
        setTheme(R.style.MyTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_detail);
        initViews();
        initialize();

        mTextViewType.setText(mTweet.getType());
        mTextViewCreateTime.setText(mTweet.getCreateTime());
        // The record value gets an " S" suffix, so a record of 12.5 reads "12.5 S".
        mTextViewRecord.setText(mTweet.getRecord() + " S");
        mTextViewStartSpeed.setText(mTweet.getSpeedFirst());
        mTextViewLastSpeed.setText(mTweet.getSpeedLast());
        mTextViewStartLat.setText(mTweet.getLat());
        mTextViewStartLon.setText(mTweet.getLon());
        mTextViewStartAlt.setText(mTweet.getAlt());
        mTextViewLastLat.setText(mTweet.getLatLast());
        mTextViewLastLon.setText(mTweet.getLonLast());
        mTextViewLastAlt.setText(mTweet.getAltLast());
        mTextViewVendor.setText(mTweet.getVendor());
        mTextViewCarName.setText(mTweet.getCarName());
        mTextViewDriver.setText(mTweet.getNickName());
        mTextViewLocale.setText(mTweet.getLocale());

        // The altitude change is the last altitude minus the start altitude, both parsed from
        // strings; for example alt "120.5" and altLast "118" give -2.5. Float.valueOf throws
        // NumberFormatException on text that is not a number.
        float valAlt = Float.valueOf(mTweet.getAltLast()) - Float.valueOf(mTweet.getAlt());
        Math.toRadians(valAlt);

        // Only exactly equal altitudes count as flat. A positive change gets an explicit plus sign
        // because %.2f prints none, while a negative value carries its own minus, so -2.5 shows as
        // "downhill(-2.50 M)". String.format uses the default locale, so the decimal separator can
        // vary.
        if (valAlt == 0) {
            mTextViewHill.setText("flat(" + String.format("%.2f", valAlt) + " M)");
        } else if (valAlt > 0) {
            mTextViewHill.setText("uphill(+" + String.format("%.2f", valAlt) + " M)");
        } else if (valAlt < 0) {
            mTextViewHill.setText("downhill(" + String.format("%.2f", valAlt) + " M)");
        }
    }

    private void initialize() {
        Intent i = getIntent();
        if (i == null) {
            finish();
        }

        try {
            mTweet = new Rank();
            // The extra is turned into text by concatenation, so a missing key becomes the text
            // "null". Any parse error is printed, and mTweet stays the empty Rank created just
            // above.
            mTweet.fromJSONObejct(getIntent().getExtras().get("KEY_ACTION_RECORD_DETAIL") + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        mTextViewCreateTime = (TextView) findViewById(R.id.textview_create_time);
        mTextViewRecord = (TextView) findViewById(R.id.textview_record);
        mTextViewStartSpeed = (TextView) findViewById(R.id.textview_start_speed);
        mTextViewLastSpeed = (TextView) findViewById(R.id.textview_last_speed);
        mTextViewStartLat = (TextView) findViewById(R.id.textview_start_lat);
        mTextViewStartLon = (TextView) findViewById(R.id.textview_start_lon);
        mTextViewStartAlt = (TextView) findViewById(R.id.textview_start_alt);
        mTextViewLastLat = (TextView) findViewById(R.id.textview_last_lat);
        mTextViewLastLon = (TextView) findViewById(R.id.textview_last_lon);
        mTextViewLastAlt = (TextView) findViewById(R.id.textview_last_alt);
        mTextViewVendor = (TextView) findViewById(R.id.textview_manufacturer);
        mTextViewCarName = (TextView) findViewById(R.id.textview_vehicle);
        mTextViewDriver = (TextView) findViewById(R.id.textview_driver_name);
        mTextViewLocale = (TextView) findViewById(R.id.textview_locale);
        mTextViewHill = (TextView) findViewById(R.id.textview_hill);
        mTextViewType = (TextView) findViewById(R.id.textview_record_type);
    }

}
