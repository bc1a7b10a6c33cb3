/*
 * Shows one student's absence days on a month calendar and lets the teacher delete one of them.
 * The fragment arguments supply the first list of absent dates and the absence counts. Each later
 * month change posts a view request whose response refills lstDates and the counters, and
 * initializeCalendar then rebuilds the day decorator from that list. Tapping a marked day asks for
 * confirmation and posts a delete request, and a successful delete reissues the view request. Both
 * request runnables read the shared strDate and strStudentid fields, so strDate must be set before
 * run() is called.
 */
package com.galleren.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.galleren.HomeActivity;
import com.galleren.R;
import com.galleren.apihelp.ApiConfig;
import com.galleren.apihelp.AppConfig;
import com.galleren.bean.AbsentReportResponse;
import com.galleren.bean.StudentAttendance;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AbsentReportCalenderViewFragment extends SchoolFragment {

    View v;
    Activity thisActivity;
    Resources res;
    Context context;

    TextView lblName, lblMonthCount, lblYearCount;
    Bundle bundle;

    /**
     * Shared request state: strDate is the date sent by both SendAbsentReport and
     * DeleteAbsentReport. strAbsent_date first holds the comma-separated list and is then reused
     * for each single entry while parsing. The counts stay as the text received and are only
     * shown, never computed.
     */
    String strName = "", strStudentid = "", strDate = "", strClassname = "", strAbsent_date = "", strmonth_absent_count = "", stryear_absent_count = "", strSelectDate = "", strLstDate = "";
    int lastdate;
    Calendar c;
    MaterialCalendarView calenderView;
    /**
     * Absent days currently marked. They are filled from the arguments, then cleared and refilled
     * by each view response, and read by both the tap handler and initializeCalendar.
     */
    ArrayList<CalendarDay> lstDates = new ArrayList<>();

    ProgressDialog progressDialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        thisActivity = getActivity();
        // The application context is kept so EventDecorator can load its drawable later.
        context = thisActivity.getApplicationContext();
        res = thisActivity.getResources();

        v = inflater.inflate(R.layout.fragment_absent_report_calender_view, container, false);

        bundle = getArguments();
        // Dates and counts are read only when a "mode" key is present; without it lstDates stays
        // empty and init shows zero counts.
        if (bundle != null && bundle.containsKey("mode")) {
            strName = bundle.getString("name", "");
            strStudentid = bundle.getString("studentId", "");
            strClassname = bundle.getString("className", "");
            strAbsent_date = bundle.getString("absent_date", "");
            strmonth_absent_count = bundle.getString("month_absent_count", "");
            stryear_absent_count = bundle.getString("year_absent_count", "");

            // A value with commas is split into several days, for example "23-05-14,23-05-20"
            // gives two entries; a value without commas is parsed as a single date in the else
            // branch. With the "yy" pattern, SimpleDateFormat fits a two-digit year into a century
            // window around the current date and takes a four-digit year literally.
            if (strAbsent_date != null && !strAbsent_date.equalsIgnoreCase("")) {
                if (strAbsent_date.contains(",")) {
                    String[] parts = strAbsent_date.split(",");
                    for (int s = 0; s < parts.length; s++) {
                        strAbsent_date = parts[s];
                        @SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat("yy-MM-dd");
                        Date date = null;
                        try {
                            date = format.parse(strAbsent_date);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            lstDates.add(CalendarDay.from(calendar));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    @SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat("yy-MM-dd");
                    Date date = null;
                    try {
                        date = format.parse(strAbsent_date);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        lstDates.add(CalendarDay.from(calendar));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            Utilities.print("bundleData Dates ====> " + lstDates.size() + " " + lstDates);
        }

        // init must run after parsing because initializeCalendar decorates from lstDates.
        init(v);

        return v;
    }

    private void init(View view) {

        lblName = view.findViewById(R.id.lblName);
        lblMonthCount = view.findViewById(R.id.lblMonthCount);
        lblYearCount = view.findViewById(R.id.lblYearCount);
        calenderView = view.findViewById(R.id.calenderView);

        // Allow navigation up to the last day of the current month
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        // The maximum date and the month display mode only take effect once commit() is called on
        // the state editor.
        calenderView.state().edit().setMaximumDate(calendar).setCalendarDisplayMode(CalendarMode.MONTHS).commit();

        // The first decoration uses only the dates from the arguments; no request has been sent
        // yet.
        initializeCalendar();

        lblName.setText(strName + "   Class " + strClassname);
        // There are three outcomes. A mode of "Absent" shows the passed counts. Any other
        // non-empty mode leaves the labels as the layout set them. A missing or empty mode shows
        // zeros.
        if (bundle != null && bundle.getString("mode") != null && !bundle.getString("mode").equals("")) {
            if (bundle.getString("mode").equalsIgnoreCase("Absent")) {
                lblMonthCount.setText("Month Absent- " + strmonth_absent_count);
                lblYearCount.setText("Year Absent- " + stryear_absent_count);
            }
        } else {
            lblMonthCount.setText("Month Absent- 0");
            lblYearCount.setText("Year Absent- 0");
        }

        calenderView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

                // CalendarDay months count from zero here, hence the +1. The parts are not
                // zero-padded, so 5 March 2024 becomes "2024-3-5".
                String strYear = String.valueOf(date.getYear());
                String strMonth = String.valueOf(date.getMonth() + 1);
                String strDay = String.valueOf(date.getDay());
                strDate = strYear.concat("-").concat(strMonth).concat("-").concat(strDay);
                // run() is called directly on the UI thread; it only builds the request and
                // enqueues it, and the response arrives later through the callback.
                new SendAbsentReport().run();
            }
        });

        calenderView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {

                // Both the tapped day and each list entry are built into strings the same unpadded
                // way, so equal dates always give equal strings. A tap on an unmarked day only
                // logs once for each entry.
                String strYear = String.valueOf(date.getYear());
                String strMonth = String.valueOf(date.getMonth() + 1);
                String strDay = String.valueOf(date.getDay());
                strSelectDate = strYear.concat("-").concat(strMonth).concat("-").concat(strDay);
                for (int i = 0; i < lstDates.size(); i++) {
                    date = lstDates.get(i);
                    strYear = String.valueOf(date.getYear());
                    strMonth = String.valueOf(date.getMonth() + 1);
                    strDay = String.valueOf(date.getDay());
                    strLstDate = strYear.concat("-").concat(strMonth).concat("-").concat(strDay);

                    if (strSelectDate.equalsIgnoreCase(strLstDate)) {
                        AlertDialog alertDialog = new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The shared strDate is overwritten with the tapped day,
                                        // which DeleteAbsentReport sends. It also becomes the date
                                        // of the reload that follows a successful delete.
                                        strDate = strSelectDate;
                                        new DeleteAbsentReport().run();
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setMessage("Are sure want to delete the record?")
                                .create();

                        alertDialog.show();
                    } else {
                        Utilities.print("onDateSelected Dates strSelectDate notEqual====> ");
                    }
                }
            }
        });

    }

    /**
     * Posts the view request for strStudentid and strDate, then rebuilds lstDates, the count
     * labels and the calendar marks from the reply.
     */
    public class SendAbsentReport implements Runnable {

        @Override
        public void run() {
            // The list is emptied before the request is sent. Until a reply arrives, taps find no
            // matching day, and after a network failure the list stays empty while the old marks
            // remain drawn.
            if (lstDates.size() > 0) {
                lstDates.clear();
            }

            try {

                String path = thisActivity.getResources().getString(R.string.view_absent_report_api);
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                // The command name from resources and the stored teacher id and session token go
                // with every request as multipart form fields.
                builder.addFormDataPart("www-command", path);
                builder.addFormDataPart("teacher_id", SchoolPreferences.getTeacherId(thisActivity));
                builder.addFormDataPart("session_token", SchoolPreferences.getSessionToken(thisActivity));
                builder.addFormDataPart("student_id", strStudentid);
                builder.addFormDataPart("date", strDate);

                MultipartBody requestBody = builder.build();

                Call<AbsentReportResponse> viewNoticeCall = AppConfig.getRetrofit()
                        .create(ApiConfig.class).sendAbsentReport(requestBody);

                // Retrofit on Android delivers enqueue callbacks on the main thread, so the labels
                // and the calendar are changed directly in this callback.
                viewNoticeCall.enqueue(new Callback<AbsentReportResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<AbsentReportResponse> call,
                                           @NonNull Response<AbsentReportResponse> response) {

                        AbsentReportResponse absentReportResponse = response.body();
                        if (absentReportResponse != null) {
                            // A missing body or a missing status both end in the same generic
                            // alert.
                            if (absentReportResponse.getStatus() != null) {

                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });

                                Utilities.print("SendonResponse Gson response ====> " + new Gson().toJson(response.body()));

                                try {
                                    if (absentReportResponse.getStatus().equalsIgnoreCase("success")) {
                                        // Only the first student_attendance entry is used. An
                                        // empty or missing list throws inside this try, the catch
                                        // below swallows it, and the labels and marks are left
                                        // unchanged.
                                        strAbsent_date = absentReportResponse.getStudent_attendance().get(0).getAbsent_date();
                                        strmonth_absent_count = absentReportResponse.getStudent_attendance().get(0).getMonth_absent_count();
                                        stryear_absent_count = absentReportResponse.getStudent_attendance().get(0).getYear_absent_count();
                                        lblMonthCount.setText("Month Absent- " + strmonth_absent_count);
                                        lblYearCount.setText("Year Absent- " + stryear_absent_count);

                                        // The parsing is the same as for the arguments: split on
                                        // commas, parse each part with "yy-MM-dd", and skip
                                        // entries that fail.
                                        if (strAbsent_date.contains(",")) {
                                            String[] parts = strAbsent_date.split(",");
                                            for (int i = 0; i < parts.length; i++) {
                                                strAbsent_date = parts[i];
                                                @SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat("yy-MM-dd");
                                                Date date = null;
                                                try {
                                                    date = format.parse(strAbsent_date);
                                                    Calendar calendar = Calendar.getInstance();
                                                    calendar.setTime(date);
                                                    lstDates.add(CalendarDay.from(calendar));
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            @SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat("yy-MM-dd");
                                            Date date = null;
                                            try {
                                                date = format.parse(strAbsent_date);
                                                Calendar calendar = Calendar.getInstance();
                                                calendar.setTime(date);
                                                lstDates.add(CalendarDay.from(calendar));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // The calendar is redrawn only after the whole list has
                                        // been rebuilt, because the decorator copies the list when
                                        // it is created.
                                        initializeCalendar();

                                    } else if (absentReportResponse.getStatus().equalsIgnoreCase("failed")) {

                                        lblMonthCount.setText("Month Absent- 0");
                                        lblYearCount.setText("Year Absent- 0");
                                        initializeCalendar();

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            } else {
                                Utilities.showAlert(thisActivity, "Error occurs,try again...");
                            }
                        } else {
                            Utilities.showAlert(thisActivity, "Error occurs,try again...");
                        }

                    }
                    @Override
                    public void onFailure(@NonNull Call<AbsentReportResponse> call, @NonNull Throwable t) {
                        // A network or parsing failure shows the resource message; the labels and
                        // decorations keep their previous state.
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.API_PROBLEM));
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends the same form fields as SendAbsentReport but with the delete command path, through the
     * same sendAbsentReport API method. strDate must already hold the tapped day.
     */
    public class DeleteAbsentReport implements Runnable {

        @Override
        public void run() {

            try {

                String path = thisActivity.getResources().getString(R.string.delete_absent_report_api);
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("www-command", path);
                builder.addFormDataPart("teacher_id", SchoolPreferences.getTeacherId(thisActivity));
                builder.addFormDataPart("session_token", SchoolPreferences.getSessionToken(thisActivity));
                builder.addFormDataPart("student_id", strStudentid);
                builder.addFormDataPart("date", strDate);

                MultipartBody requestBody = builder.build();

                Call<AbsentReportResponse> viewNoticeCall = AppConfig.getRetrofit()
                        .create(ApiConfig.class).sendAbsentReport(requestBody);

                viewNoticeCall.enqueue(new Callback<AbsentReportResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<AbsentReportResponse> call,
                                           @NonNull Response<AbsentReportResponse> response) {

                        AbsentReportResponse absentReportResponse = response.body();

                        Utilities.print("onResponse Gson response ====> " + new Gson().toJson(response.body()));

                        if (absentReportResponse!=null) {
                            if (absentReportResponse.getStatus() != null) {

                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });


                                try {
                                    // Only a "success" status is acted on; any other status leaves
                                    // the screen as it was, without a message.
                                    if (absentReportResponse.getStatus().equalsIgnoreCase("success")) {

                                        Utilities.showAlert(thisActivity, absentReportResponse.getMessage());
                                        // The reload reuses strDate, which still holds the deleted
                                        // day, so the view request asks about that day's month.
                                        new SendAbsentReport().run();

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            } else {
                                Utilities.showAlert(thisActivity, "Error occurs,try again...");
                            }
                        } else {
                            Utilities.showAlert(thisActivity, "Error occurs,try again...");
                        }

                    }
                    @Override
                    public void onFailure(@NonNull Call<AbsentReportResponse> call, @NonNull Throwable t) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.API_PROBLEM));
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared HomeActivity frmNext view is hidden every time this fragment becomes visible
        // again.
        HomeActivity.frmNext.setVisibility(View.GONE);
    }

    // Calender view methods
    private void initializeCalendar() {
        // Days from neighbouring months are hidden, old decorators are dropped so marks from a
        // previous list do not remain, and any selected day is cleared before the new marks are
        // added.
        calenderView.setShowOtherDates(MaterialCalendarView.SHOW_NONE);
        calenderView.removeDecorators();
        calenderView.clearSelection();

        int color = Color.parseColor("#FFFFFF");

        Utilities.print("ListonResponse Gson response lstDates ====> " + lstDates.size());
        // Exactly one decorator is active after each call, built from a snapshot of lstDates at
        // this moment.
        calenderView.addDecorators(new EventDecorator(context, color, lstDates));


    }

    /**
     * Marks every day found in its date set with black text and the circle_red_icon background.
     */
    public class EventDecorator implements DayViewDecorator {

        private final int color;
        private final HashSet<CalendarDay> dates;
        private Context context;
        private Drawable drawable;

        public EventDecorator(Context context, int color, Collection<CalendarDay> dates) {
            this.context = context;
            this.color = color;
            // Copying into a HashSet gives a fast lookup for every day the calendar draws, and
            // later changes to lstDates do not reach this decorator.
            this.dates = new HashSet<>(dates);
            // The drawable is loaded once and reused for every decorated day.
            drawable = ContextCompat.getDrawable(context, R.drawable.circle_red_icon);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Matching relies on CalendarDay equality by year, month and day, so the time of day
            // in the parsed Calendar has no effect.
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {

            view.addSpan(new ForegroundColorSpan(Color.BLACK));
            view.setBackgroundDrawable(drawable);

        }

    }

}
