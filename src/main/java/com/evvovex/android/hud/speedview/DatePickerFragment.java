package com.evvovex.android.hud.speedview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import com.evvovex.android.hud.misc.Misc;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {
	Integer year = null;
	Integer month = null;
	Integer day = null;
	
	TextView mTextViewParent;
	
	/**
	 * The system recreates the fragment through this constructor; the date then goes to the view
	 * whose id the arguments keep.
	 */
	public DatePickerFragment() {
	}

	public DatePickerFragment(TextView textView, int year, int month, int day) {
		super();
		
		mTextViewParent = textView;
		this.year = year;
		this.month = month;
		this.day = day;
		Bundle arguments = new Bundle();
		arguments.putInt("textViewId", textView.getId());
		setArguments(arguments);

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();

		// Use the current date as the default date in the picker
		if (year == null) {
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		}

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
 
		// Store dialog picker date
		String date = year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", day);
		if (mTextViewParent == null) {
			mTextViewParent = (TextView) getActivity().findViewById(getArguments().getInt("textViewId"));
		}
		mTextViewParent.setText(date);
		// The tag holds the parsed date as a Long, for readers that need the numeric value rather
		// than the text.
		mTextViewParent.setTag(Long.valueOf(Misc.dateStringToDate(date)));
		
	}
}
