/*
 * Shows absent-report entries as numbered rows with each student's name and class. Tapping a row
 * copies that student's id, name and class into shared adapter fields and starts
 * SendAbsentReportTask. The task shows a progress dialog and posts a multipart form with the
 * teacher id and session token from preferences. On the reply it replaces frmRoot with
 * AbsentReportCalenderViewFragment in "Absent" or "NoAbsent" mode, or shows an alert. The same
 * request and handling also exist as the Runnable SendAbsentReport, which actionSendReport drives.
 * Both paths share progressDialog and the selected-student fields.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.galleren.R;
import com.galleren.apihelp.ApiConfig;
import com.galleren.apihelp.AppConfig;
import com.galleren.bean.AbsentReportListBean;
import com.galleren.bean.AbsentReportResponse;
import com.galleren.fragments.AbsentReportCalenderViewFragment;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rows are read from the list on every bind and every click, so the caller's list and the adapter
 * must stay in step, with notifyDataSetChanged after any change.
 */
public class StudentAbsentListAdapter extends RecyclerView.Adapter<StudentAbsentListAdapter.MyViewHolder>
{
    /**
     * The constructor replaces this empty list with the caller's list, so the initial value only
     * lasts until construction ends.
     */
    ArrayList<AbsentReportListBean> absentReportList = new ArrayList<>();
    /**
     * Serves as the context for dialogs, resources, preferences and the fragment manager, and is
     * used to post work onto the main thread.
     */
    Activity thisActivity;
    /**
     * Shared by both request paths: it is assigned where the dialog is shown and dismissed from
     * the response or failure callback through this same field.
     */
    ProgressDialog progressDialog;
    /**
     * A scratch slot that each onBindViewHolder overwrites; only the bind in progress reads it.
     */
    AbsentReportListBean reportBean;
    /**
     * Only closeloading touches it, dismissing it when it is non-null and showing.
     */
    ProgressDialog loading;
    /**
     * Holds the selected student's id, full name and class, written by OnClick just before a
     * request starts; the form body and the result fragment's arguments are built from these
     * fields.
     */
    String strStudentId = "", strName = "",strClassName = "";

    /**
     * Caches the views of one inflated row so that binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView lblSNo, lblStudentName, lblClassName;
        /**
         * The tappable container of a row; its tag carries the row's position for OnClick.
         */
        LinearLayout lnrName;

        public MyViewHolder(View view)
        {
            super(view);
            lblSNo = (TextView) view.findViewById(R.id.lblSNo);
            lblStudentName = (TextView) view.findViewById(R.id.lblStudentName);
            lblClassName = (TextView) view.findViewById(R.id.lblClassName);
            lnrName = (LinearLayout) view.findViewById(R.id.lnrName);
        }
    }


    /**
     * Keeps the caller's list object itself rather than a copy, so both sides see the same
     * entries.
     */
    public StudentAbsentListAdapter(Activity thisActivity, ArrayList<AbsentReportListBean> absentReportList)
    {
        this.absentReportList = absentReportList;
        this.thisActivity = thisActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_absent_report_list_inflate, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        reportBean = absentReportList.get(position);

        // Numbering is one-based: position 0 shows "1." and position 4 shows "5.".
        holder.lblSNo.setText((position + 1) + ".");
        holder.lblClassName.setText("Class: " +reportBean.class_name);
        // First and last name are joined by one space; a null part prints as "null" through string
        // concatenation.
        holder.lblStudentName.setText(reportBean.first_name + " " +reportBean.last_name);

        // The tag is boxed as an Integer and OnClick turns it back into an index with toString and
        // parseInt. Tagging again on every bind keeps a recycled view pointing at its current row.
        holder.lnrName.setTag(position);
        // A new listener is made per bind, but it holds no row state, so any instance behaves the
        // same.
        holder.lnrName.setOnClickListener(new OnClick());

    }

    @Override
    public int getItemCount()
    {
        return absentReportList.size();
    }

    /**
     * Resolves the tapped row from the view tag, copies that student's details into the shared
     * selection fields and starts the request.
     */
    public class OnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Other view ids are ignored; the listener is only attached to lnrName.
            if (view.getId() == R.id.lnrName)
            {
                // Example: a row bound at position 2 carries tag 2, so pos is 2 and the third
                // entry is read.
                int pos = Integer.parseInt(view.getTag().toString());
                AbsentReportListBean bean = absentReportList.get(pos);
                // These fields must be written before execute, because doInBackground and the
                // later response callback read the fields rather than a copy. They therefore hold
                // whatever the most recent click set.
                strStudentId = bean.student_id;
                strName = bean.first_name + " " + bean.last_name;
                strClassName = bean.class_name;
                // A fresh task is created each time, since an AsyncTask instance can be executed
                // only once.
                new SendAbsentReportTask().execute();
            }
        }
    }

    /**
     * A second entry point to the same request. Three tasks go onto one single-thread executor and
     * run strictly in submission order: post the dialog, queue the network call, then post a
     * dismiss.
     */
    void actionSendReport()
    {
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // display loading before background operation
                thisActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The dialog is assigned on the main thread; the callbacks dismiss it
                        // through this same field.
                        progressDialog = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
                    }
                });
            }
        });

        // Calls the background task
        executorService.execute(new SendAbsentReport());

        // Starts another runnable to close the loading once background operation is over
        executorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                thisActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Skips the dismiss when there is no dialog or it is already closed, for
                        // example after a response callback dismissed it.
                        if (progressDialog != null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        });

        // shutdown lets the three queued tasks finish but accepts no new ones; each call to
        // actionSendReport builds its own executor.
        executorService.shutdown();
    }


    /**
     * The Runnable form of the request used by actionSendReport;
     * SendAbsentReportTask.doInBackground builds the same form and handles the reply the same way.
     */
    public class SendAbsentReport implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                String strAPI = "";
                // The command name comes from a string resource and is sent as the www-command
                // form part.
                strAPI = thisActivity.getResources().getString(R.string.view_absent_report_api);
                MultipartBody.Builder builder = new MultipartBody.Builder();
                // FORM makes the body multipart/form-data, with one part per addFormDataPart call.
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("www-command", strAPI);
                // Teacher id and session token are read from SchoolPreferences at send time, not
                // when the adapter is built.
                builder.addFormDataPart("teacher_id", SchoolPreferences.getTeacherId(thisActivity));
                builder.addFormDataPart("session_token", SchoolPreferences.getSessionToken(thisActivity));
                // Uses the student id set by the most recent OnClick.
                builder.addFormDataPart("student_id", strStudentId);
                builder.addFormDataPart("date", "");

                MultipartBody requestBody = builder.build();
                // A Retrofit proxy for ApiConfig is created on every request from the Retrofit
                // instance that AppConfig supplies.
                ApiConfig config = AppConfig.getRetrofit().create(ApiConfig.class);
                Call<AbsentReportResponse> absentResponseCall = config.sendAbsentReport(requestBody);

                // enqueue returns at once and the outcome arrives in the callback, so run ends
                // before any reply. Exceptions thrown inside the callback are not caught by the
                // surrounding try.
                absentResponseCall.enqueue(new Callback<AbsentReportResponse>()
                {
                    @Override
                    public void onResponse(Call<AbsentReportResponse> call, Response<AbsentReportResponse> response)
                    {
                        // body() is null for a non-2xx HTTP status, which falls through to the
                        // final else branch.
                        final AbsentReportResponse absentResponse = response.body();

                        // Logs the parsed body serialized back to JSON; Gson writes "null" when
                        // there is no body.
                        Utilities.print("StudentList onResponse Gson response ====> " + new Gson().toJson(response.body()));

                        if (absentResponse != null)
                        {
                            // A body without a status is handled like a missing body: close the
                            // dialog and alert.
                            if (absentResponse.getStatus() != null)
                            {
                                // The dialog is closed before the outcome is checked, for both
                                // success and failed.
                                thisActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        progressDialog.dismiss();
                                    }
                                });

                                try
                                {
                                    // The status is compared ignoring case, so "SUCCESS" also
                                    // matches. Any status other than success or failed only closes
                                    // the dialog and opens nothing.
                                    if (absentResponse.getStatus().equalsIgnoreCase("success"))
                                    {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("mode", "Absent");
                                        bundle.putString("name", strName);
                                        bundle.putString("studentId", strStudentId);
                                        bundle.putString("className", strClassName);
                                        // Only the first attendance entry is read; an exception
                                        // here, such as from an empty list, is caught below, and
                                        // then no screen opens.
                                        bundle.putString("absent_date", absentResponse.getStudent_attendance().get(0).getAbsent_date());
                                        bundle.putString("month_absent_count", absentResponse.getStudent_attendance().get(0).getMonth_absent_count());
                                        bundle.putString("year_absent_count", absentResponse.getStudent_attendance().get(0).getYear_absent_count());

                                        AbsentReportCalenderViewFragment fragment = new AbsentReportCalenderViewFragment();
                                        fragment.setArguments(bundle);

                                        // Uses the platform android.app FragmentManager, matching
                                        // the android.app.FragmentTransaction import.
                                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                                        Utilities.setAnimation(transaction);
                                        // replace swaps out whatever is in frmRoot, and
                                        // addToBackStack lets Back return to this list.
                                        transaction.replace(R.id.frmRoot, fragment, "AbsentReportCalenderViewFragment");
                                        transaction.addToBackStack("AbsentReportCalenderViewFragment");
                                        transaction.commit();
                                    }
                                    else if (absentResponse.getStatus().equalsIgnoreCase("failed"))
                                    {
                                        Bundle bundle = new Bundle();
                                        // NoAbsent mode carries only the student's identity, with
                                        // no dates or counts.
                                        bundle.putString("mode", "NoAbsent");
                                        bundle.putString("name", strName);
                                        bundle.putString("studentId", strStudentId);
                                        bundle.putString("className", strClassName);

                                        AbsentReportCalenderViewFragment fragment = new AbsentReportCalenderViewFragment();
                                        fragment.setArguments(bundle);

                                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                                        Utilities.setAnimation(transaction);
                                        transaction.replace(R.id.frmRoot, fragment, "AbsentReportCalenderViewFragment");
                                        transaction.addToBackStack("AbsentReportCalenderViewFragment");
                                        transaction.commit();
                                    }
                                }
                                catch (Exception e)
                                {
                                    // Errors while building or committing the fragment are only
                                    // printed; the dialog has already been closed by this point.
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                thisActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        progressDialog.dismiss();
                                    }
                                });
                                // The dismiss is posted to the main thread, while showAlert is
                                // called directly on the callback's thread.
                                Utilities.showAlert(thisActivity, "Error occurs,try again...");
                            }
                        }
                        else
                        {
                            thisActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    progressDialog.dismiss();
                                }
                            });

                            Utilities.showAlert(thisActivity, "Error occurs,try again...");
                        }
                    }

                    // Network errors and response conversion failures arrive here: the dialog is
                    // closed and the API_PROBLEM message shown.
                    @Override
                    public void onFailure(Call<AbsentReportResponse> call, Throwable t)
                    {
                        thisActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressDialog.dismiss();
                            }
                        });

                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.API_PROBLEM));
                    }
                });
            }
            catch (Exception e)
            {
                // Catches errors raised while reading resources or preferences, building the form
                // or creating the call.
                e.printStackTrace();
            }
        }
    }

    /**
     * The AsyncTask path that OnClick starts. onPreExecute shows the dialog, doInBackground only
     * builds and queues the call, and the Retrofit callback closes the dialog and navigates.
     */
    public class SendAbsentReportTask extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // onPreExecute already runs on the main thread, so runOnUiThread runs this block at
            // once.
            thisActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progressDialog = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
                }
            });
        }

        @Override
        protected String doInBackground(String... strings)
        {
            // Builds the same form and handles the reply the same way as SendAbsentReport.run; a
            // change to one copy must also be made to the other to keep the two paths alike.
            try
            {
                String strAPI = "";
                strAPI = thisActivity.getResources().getString(R.string.view_absent_report_api);
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("www-command", strAPI);
                builder.addFormDataPart("teacher_id", SchoolPreferences.getTeacherId(thisActivity));
                builder.addFormDataPart("session_token", SchoolPreferences.getSessionToken(thisActivity));
                builder.addFormDataPart("student_id", strStudentId);
                builder.addFormDataPart("date", "");

                MultipartBody requestBody = builder.build();
                ApiConfig config = AppConfig.getRetrofit().create(ApiConfig.class);
                Call<AbsentReportResponse> absentResponseCall = config.sendAbsentReport(requestBody);

                absentResponseCall.enqueue(new Callback<AbsentReportResponse>()
                {
                    @Override
                    public void onResponse(Call<AbsentReportResponse> call, Response<AbsentReportResponse> response)
                    {
                        // A null body again marks a non-2xx reply and leads to the alert branch.
                        final AbsentReportResponse absentResponse = response.body();

                        Utilities.print("StudentList onResponse Gson response ====> " + new Gson().toJson(response.body()));

                        if (absentResponse != null)
                        {
                            if (absentResponse.getStatus() != null)
                            {
                                thisActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        progressDialog.dismiss();
                                    }
                                });

                                try
                                {
                                    // A case-insensitive match; unknown statuses fall through with
                                    // the dialog already closed.
                                    if (absentResponse.getStatus().equalsIgnoreCase("success"))
                                    {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("mode", "Absent");
                                        bundle.putString("name", strName);
                                        bundle.putString("studentId", strStudentId);
                                        bundle.putString("className", strClassName);
                                        // Reads the first attendance entry as above; an empty list
                                        // throws into the catch below.
                                        bundle.putString("absent_date", absentResponse.getStudent_attendance().get(0).getAbsent_date());
                                        bundle.putString("month_absent_count", absentResponse.getStudent_attendance().get(0).getMonth_absent_count());
                                        bundle.putString("year_absent_count", absentResponse.getStudent_attendance().get(0).getYear_absent_count());

                                        AbsentReportCalenderViewFragment fragment = new AbsentReportCalenderViewFragment();
                                        fragment.setArguments(bundle);

                                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                                        Utilities.setAnimation(transaction);
                                        transaction.replace(R.id.frmRoot, fragment, "AbsentReportCalenderViewFragment");
                                        transaction.addToBackStack("AbsentReportCalenderViewFragment");
                                        transaction.commit();
                                    }
                                    else if (absentResponse.getStatus().equalsIgnoreCase("failed"))
                                    {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("mode", "NoAbsent");
                                        bundle.putString("name", strName);
                                        bundle.putString("studentId", strStudentId);
                                        bundle.putString("className", strClassName);

                                        AbsentReportCalenderViewFragment fragment = new AbsentReportCalenderViewFragment();
                                        fragment.setArguments(bundle);

                                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                                        Utilities.setAnimation(transaction);
                                        transaction.replace(R.id.frmRoot, fragment, "AbsentReportCalenderViewFragment");
                                        transaction.addToBackStack("AbsentReportCalenderViewFragment");
                                        transaction.commit();
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                thisActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        progressDialog.dismiss();
                                    }
                                });
                                Utilities.showAlert(thisActivity, "Error occurs,try again...");
                            }
                        }
                        else
                        {
                            thisActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    progressDialog.dismiss();
                                }
                            });

                            Utilities.showAlert(thisActivity, "Error occurs,try again...");
                        }
                    }

                    @Override
                    public void onFailure(Call<AbsentReportResponse> call, Throwable t)
                    {
                        // Failure path: close the dialog on the main thread, then alert with the
                        // API_PROBLEM string.
                        thisActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressDialog.dismiss();
                            }
                        });

                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.API_PROBLEM));
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Returns null right after queueing, so onPostExecute runs before the reply arrives
            // and the result string carries nothing.
            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            // Nothing further is needed here, because the Retrofit callback owns dismissing the
            // dialog and navigating.
            super.onPostExecute(s);
        }
    }

    ArrayList<AbsentReportListBean> lstResponse = new ArrayList<>();

    /**
     * Posts the dismiss to the main thread and does nothing if the dialog is null or already
     * closed.
     */
    private void closeloading()
    {
        thisActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (loading != null && loading.isShowing())
                {
                    loading.dismiss();
                }
            }
        });
    }
}
