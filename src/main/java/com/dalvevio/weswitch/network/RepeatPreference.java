/*
 * A list preference that offers the seven weekday names, Monday first, as both its labels and its
 * stored values. The chosen days are held in an Alarm.DaysOfWeek. When the dialog closes with a
 * positive result, its coded int is saved and passed to the change listeners, and getDaysOfWeek
 * returns that last saved int.
 */
package com.dalvevio.weswitch.network;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class RepeatPreference extends ListPreference {
    /**
     * Starts from code 0 and is updated in place by setDaysOfWeek; only its coded form reaches
     * mDaysOfWeek.
     */
    private Alarm.DaysOfWeek 
            mNewDaysOfWeek = new Alarm.DaysOfWeek(0);
    private int mDaysOfWeek;

    public RepeatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Weekday names ordered Monday through Sunday.
        DateFormatSymbols dfs = new DateFormatSymbols();
        // getWeekdays is indexed by the Calendar day constants, where SUNDAY is 1, so the names
        // are picked one by one to put Monday first.
        String[] weekdays = dfs.getWeekdays();
        String[] values = new String[] {
        		weekdays[Calendar.MONDAY],
        		weekdays[Calendar.TUESDAY],
        		weekdays[Calendar.WEDNESDAY],
        		weekdays[Calendar.THURSDAY],
        		weekdays[Calendar.FRIDAY],
        		weekdays[Calendar.SATURDAY],
        		weekdays[Calendar.SUNDAY],
        };
        setEntries(values);
        setEntryValues(values);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder b) {
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
    	if (positiveResult) {
    		// On cancel, mDaysOfWeek keeps its previous value and no listener is called.
    		mDaysOfWeek = mNewDaysOfWeek.getCoded();
    		callChangeListener(mDaysOfWeek);
    	}
    }
    
    /**
     * Hands the days to mNewDaysOfWeek and shows them as the summary; mDaysOfWeek changes only
     * when the dialog is later closed with a positive result.
     */
    public void setDaysOfWeek(Alarm.DaysOfWeek daysOfWeek) {
    	mNewDaysOfWeek.set(daysOfWeek); 
    	setSummary(daysOfWeek.toString(this.getContext(), true));
    }
    
    public int getDaysOfWeek() {
    	return mDaysOfWeek;
    }
}
