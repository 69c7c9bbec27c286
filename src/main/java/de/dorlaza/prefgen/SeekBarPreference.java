/*
 * A preference that shows a seek bar with a title, a description and a live number, and stores an
 * int in the default shared preferences. onCreateView must run first: it inflates the layout, sets
 * mSeekBar and monitorBox and loads the stored value, and getVaue, onProgressChanged and setPref
 * all use those views. Values are snapped to interval and clamped to minimum and maximum by
 * validateValue. When a touch is released, the value is saved and passed straight to the listener
 * kept by setOnPreferenceChangeListener, which must be non-null by then.
 */
package de.dorlaza.prefgen;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.evvovex.android.hud.R;

public class SeekBarPreference extends Preference implements OnSeekBarChangeListener
{

    private SeekBar mSeekBar;
    private TextView monitorBox;

    /**
     * Every constructor sets this; the view is inflated through it.
     */
    Context mContext;
    public int minimum = 0;
    public int maximum = 100;
    public int interval = 1;
    Preference.OnPreferenceChangeListener mOnPreferenceChangeListener;
    private TextView textViewDesc;
    private String description;
    /**
     * Starting progress: seeded by setOldValue or onSetInitialValue, replaced in onCreateView by
     * any stored value, then tracked by onProgressChanged.
     */
    private float oldValue = 50;
    Preference mother;

    public void setDescription(String text) {
        description = text;
    }

    public int getMinimum() {
        return minimum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getVaue() {
        return validateValue(mSeekBar.getProgress());
    }

    public void setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener onPreferenceChangeListener)
    {
        super.setOnPreferenceChangeListener(onPreferenceChangeListener);
        // Kept in a field so setPref can call it directly, without going through
        // callChangeListener.
        this.mOnPreferenceChangeListener = onPreferenceChangeListener;
    }

    public SeekBarPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    public SeekBarPreference(Context context)
    {
        super(context);
        mContext = context;
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected View onCreateView(ViewGroup parent)
    {

        setPersistent(true);


        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View thisView = mInflater.inflate(R.layout.preference_seekbar, null);


        LinearLayout layout = (LinearLayout) thisView.findViewById(R.id.layout_root);

        TextView view = (TextView) thisView.findViewById(R.id.textview_title);
        textViewDesc = (TextView) thisView.findViewById(R.id.textview_description);
        textViewDesc.setText(description);
        view.setText(getTitle());

        mSeekBar = (SeekBar) thisView.findViewById(R.id.seekbar_control);

        // The bar itself runs from 0 to maximum; minimum is applied only by validateValue, so with
        // minimum 10 a progress of 3 is reported as 10.
        mSeekBar.setMax(maximum);
        // A value stored under the key wins over oldValue, which serves only as the fallback.
        oldValue = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(getKey(), (int)oldValue);
        mSeekBar.setProgress((int)oldValue);
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The content description doubles as a flag: "1" after a finger lifts, empty while
                // touching. The listener returns false, so the seek bar still handles the event,
                // but only after setPref has saved the progress from the last move.
                if (MotionEvent.ACTION_UP == event.getAction())
                {
                    mSeekBar.setContentDescription("1");
                    setPref();
                }
                else
                {
                    mSeekBar.setContentDescription("");
                }
                return false;
            }
        });
        monitorBox = (TextView) thisView.findViewById(R.id.textview_monitor);
        monitorBox.setText("" + mSeekBar.getProgress());

        layout.setId(android.R.id.widget_frame);
        return layout;

    }

    public int getMaximum()
    {
        return maximum;
    }

    public void setMaximum(int maximum)
    {
        this.maximum = maximum;
    }

    public float getOldValue()
    {
        return oldValue;
    }

    public void setOldValue(float oldValue)
    {
        this.oldValue = oldValue;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        //no-op
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Snaps to the nearest multiple of interval before clamping: interval 5 and progress 12
        // give round(2.4) = 2, so 10.
        int minTemp = Math.round(progress / (float) interval);
        int val = validateValue(minTemp * interval);
        oldValue = val;
        monitorBox.setText("" + val);

        // Progress changes that arrive while the flag from the last release is still set, such as
        // the bar's own handling of that release, are saved too.
        if (TextUtils.equals(mSeekBar.getContentDescription(), "1"))
        {
            setPref();
        }
    }

    private void setPref()
    {
        int val = validateValue(mSeekBar.getProgress());
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(getKey(), val).commit();
        mOnPreferenceChangeListener.onPreferenceChange(this, val);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index)
    {

        // A default from XML falls back to 50 when the attribute holds no int, and is clamped like
        // any other value.
        int dValue = ta.getInt(index, 50);
        return validateValue(dValue);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
        if (defaultValue != null)
        {
            try
            {
                // Parsing through a string accepts an Integer, a Float or numeric text; an
                // unparseable default is ignored and oldValue keeps its value.
                oldValue = Float.parseFloat("" + defaultValue);
            } catch (Exception e)
            {
            }
            ;
        }
    }

    private int validateValue(int value)
    {

        // Out-of-range values are clamped without rounding, while in-range ones snap to the
        // nearest multiple: interval 5 and value 23 give round(4.6) = 5, so 25. An interval of 0
        // makes value % interval throw ArithmeticException.
        if (value < minimum)
            value = minimum;
        else if (value > maximum)
            value = maximum;
        else if (value % interval != 0)
            value = Math.round(value / (float) interval) * interval;

        return value;
    }

}
