/*
 * Shows a date picker for a birth date, limited to ages between Constants.AGE_MIN and
 * Constants.AGE_MAX years back from today. The picker starts from a stored "MM-dd-yyyy" string, or
 * from today. newInstance keeps the listener and string in fields rather than in arguments.
 * onCreateDialog builds the picker from those fields, and the picked date goes back to the
 * listener with a month counted from 1.
 */
package com.dalvinor.datingly.ui.dialogs.edit_profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DatePickerDialog.OnDateSetListener listener;
    /**
     * Starting date as "MM-dd-yyyy"; null, empty or the R.string.add text means the picker starts
     * from today.
     */
    private String stringDate = null;

    public DatePickerFragment() {
    }

    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener, String stringDate) {
        DatePickerFragment dialog = new DatePickerFragment();
        dialog.setListener(listener, stringDate);
        return dialog;
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener, String stringDate){
        this.listener = listener;
        this.stringDate = stringDate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the system recreates has no listener, so it is closed.
        if (listener == null) dismiss();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState){

        // Stays null when the string is a placeholder or fails to parse, so the next check falls
        // back to the current date.
        Calendar calendar = null;

        if(stringDate != null && !stringDate.isEmpty() && !stringDate.equals(getString(R.string.add))) {
            calendar = this.getCalendar(stringDate);
        }

        if(calendar == null){
            calendar = Calendar.getInstance();
        }

        int year  = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day   = calendar.get(Calendar.DAY_OF_MONTH);

        int theme = AlertDialog.THEME_HOLO_LIGHT;

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), theme, this, year, month, day);

        setMinAge(dialog);

        setMaxAge(dialog);

        return dialog;
    }

    /**
     * The oldest allowed age becomes the earliest selectable date: today's month and day, AGE_MAX
     * years earlier.
     */
    private void setMaxAge(DatePickerDialog dialog) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-(Constants.AGE_MAX));

        long maxTime = calendar.getTimeInMillis();

        dialog.getDatePicker().setMinDate(maxTime);
    }

    /**
     * The youngest allowed age becomes the latest selectable date, AGE_MIN years before today, so
     * any later birth date cannot be picked.
     */
    private void setMinAge(DatePickerDialog dialog) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-(Constants.AGE_MIN));

        long minTime = calendar.getTimeInMillis();

        dialog.getDatePicker().setMaxDate(minTime);
    }

    /**
     * Returns null instead of throwing when the string does not match MM-dd-yyyy; for example
     * "03-15-1990" gives 15 March 1990.
     */
    private Calendar getCalendar(String stDate){
        Calendar calendar = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        Date dateObject;

        try {
            dateObject = dateFormat.parse(stDate);
            calendar = Calendar.getInstance();
            calendar.setTime(dateObject);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return calendar;
    }

    /**
     * The picker counts months from 0 as Calendar does, but the listener gets them counted from 1,
     * so March arrives as 2 and is passed on as 3.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int selectedMonth, int day){
        listener.onDateSet(view, year, ++selectedMonth, day);
    }
}
