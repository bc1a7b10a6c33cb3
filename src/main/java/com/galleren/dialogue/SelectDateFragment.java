package com.galleren.dialogue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galleren.utilities.Utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date picker for the student form. Argument "callfrom" is "DOB" (date of birth) or
 * "admission_dmy" (admission date); the picked day goes back to EditContactsFragment as the local
 * broadcast "update_dateof_birth" with the String extras from, date (dd), month (MM), year (yyyy)
 * and strSet_date (dd-MM-yyyy).
 */
public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    String callFrom = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Without this argument, "from" is sent empty.
            callFrom = args.getString("callfrom", "");
        }
        final Calendar calendar = Calendar.getInstance();
        // Opens on today.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Both dates must lie in the past, so later days cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months start at 0.
        String date = String.format(Locale.US, "%02d", dayOfMonth);
        // Locale.US keeps ASCII digits whatever the device language. Picking 5 March 2010 sends
        // "05", "03", "2010" and "05-03-2010".
        String month = String.format(Locale.US, "%02d", monthOfYear + 1);
        String strYear = String.format(Locale.US, "%04d", year);
        Utilities.logD("SelectDateFragment " + callFrom + " " + date + "-" + month + "-" + strYear);

        Intent intent = new Intent("update_dateof_birth");
        intent.putExtra("from", callFrom);
        intent.putExtra("date", date);
        intent.putExtra("month", month);
        intent.putExtra("year", strYear);
        intent.putExtra("strSet_date", date + "-" + month + "-" + strYear);
        // Only receivers registered in this process when it is sent get it; nothing is kept for
        // later.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
