/*
 * Shows students as selectable rows and reacts to taps in one of two modes, picked by strCallFrom.
 * In the AbsentReport mode a tap selects only that student, redraws the list and starts
 * SendAbsentReportTask. That task posts a multipart form request through Retrofit and, on a
 * success or failed status, puts AbsentReportCalenderViewFragment into frmRoot. In any other mode
 * a tap flips the row's state between 0 and 1, and getView styles each row from that state and its
 * paid status. The task opens the shared progress dialog, and closeloading closes it on the
 * response, failure and exception paths.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galleren.R;
import com.galleren.apihelp.ApiConfig;
import com.galleren.apihelp.AppConfig;
import com.galleren.bean.AbsentReportResponse;
import com.galleren.bean.StudentBean;
import com.galleren.fragments.AbsentReportCalenderViewFragment;
import com.galleren.fragments.MessagePreviewFragment;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class StudentSelectAdapter extends BaseAdapter
{
    Resources res;
    Activity thisActivity;
    LayoutInflater inflater;
    /**
     * Holds the caller's list by reference, so the state values written on tap are visible to
     * whoever passed the list in.
     */
    ArrayList<StudentBean> studentList = new ArrayList<StudentBean>();
    /**
     * data holds the row being bound in the current getView call and is overwritten on every call.
     */
    StudentBean data,data1;
    /**
     * Created in the task's onPreExecute and shared with closeloading, which is the only code that
     * dismisses it.
     */
    ProgressDialog loading;
    Handler handler;
    /**
     * When it equals preview (case ignored), each tap also calls countRefresh on
     * messagePreviewFragment.
     */
    String strFrom = "";
    /**
     * AbsentReport selects single selection plus the report request; any other value, including
     * the empty default, gives toggle rows styled by paid status.
     */
    String strCallFrom = "";
    MessagePreviewFragment messagePreviewFragment;

    /**
     * Used from the message preview; strCallFrom keeps its empty default, so rows use the toggle
     * mode.
     */
    public StudentSelectAdapter(Activity thisActivity, ArrayList<StudentBean> StudentList, String strFrom, MessagePreviewFragment messagePreviewFragment) {
        this.studentList = StudentList;
        this.thisActivity = thisActivity;
        this.messagePreviewFragment = messagePreviewFragment;
        this.strFrom = strFrom;
        this.inflater = thisActivity.getLayoutInflater();
    }

    /**
     * messagePreviewFragment stays null with this constructor, so it only suits callers whose
     * strFrom is not preview, since a preview tap would call countRefresh on it.
     */
    public StudentSelectAdapter(Activity thisActivity, ArrayList<StudentBean> StudentList, String strFrom, String strCallFrom) {
        this.studentList = StudentList;
        this.thisActivity = thisActivity;
        this.strFrom = strFrom;
        this.strCallFrom = strCallFrom;
        this.inflater = thisActivity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return studentList.size();
    }

    @Override
    public Object getItem(int position) {
        return studentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        data = studentList.get(position);

        // Child views are looked up only for a freshly inflated row; a recycled row reuses the
        // holder kept in its tag, so the branches below must reset anything a previous student set
        // on it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.select_student_inflate, null);
            holder.lblStudentName = (TextView) convertView.findViewById(R.id.lblStudentName);
            holder.lblabsent = (TextView) convertView.findViewById(R.id.lblAbsent);
            holder.lnrStudent = (LinearLayout) convertView.findViewById(R.id.lnrStudent);
            holder.imgTick = (ImageView) convertView.findViewById(R.id.imgTick);
            holder.imgCross = (ImageView) convertView.findViewById(R.id.imgCross);
            holder.imgCico = (ImageView) convertView.findViewById(R.id.imgCico);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Outside AbsentReport the CICO icon follows cico_install; a value other than yes or no
        // leaves the icon as the recycled row had it.
        if(!strCallFrom.equalsIgnoreCase("AbsentReport")) {
            if(data.cico_install.equalsIgnoreCase("yes")) {
                holder.imgCico.setVisibility(View.VISIBLE);
            }
            else if(data.cico_install.equalsIgnoreCase("no")) {
                holder.imgCico.setVisibility(View.GONE);
            }
        }

        if(strCallFrom.equalsIgnoreCase("multi_select")) {

            if(data.cico_install.equalsIgnoreCase("yes")) {
                holder.imgCico.setVisibility(View.VISIBLE);
            }
            else if(data.cico_install.equalsIgnoreCase("no")) {
                holder.imgCico.setVisibility(View.GONE);
            }
        }

        // For example strStudentSNo 3, first_name A and last_name B give the label "3. A B".
        String strname = data.strStudentSNo + ". " + data.first_name+ " " + data.last_name;
        holder.lblStudentName.setText(strname);

        // OnClick reads the position back from this tag. setOnClickListener also makes the row
        // clickable again, so a row that a not-paid student made unclickable becomes clickable
        // once it is bound to another student.
        holder.lnrStudent.setTag(position);
        holder.lnrStudent.setOnClickListener(new OnClick());

        // In absent-report rows the absent label follows the absent field, and only the selected
        // row (state 1) gets the tick, white text and highlight background.
        if(strCallFrom.equalsIgnoreCase("AbsentReport")) {

            if(data.absent.equalsIgnoreCase("yes")){
                holder.lblabsent.setVisibility(View.VISIBLE);
            }
            else if(data.absent.equalsIgnoreCase("no")){
                holder.lblabsent.setVisibility(View.GONE);
            }

            if(data.state == 1) {
                holder.lblStudentName.setTextColor(Color.WHITE);
                holder.imgTick.setVisibility(View.VISIBLE);
                holder.imgCross.setVisibility(View.GONE);
                holder.lnrStudent.setBackgroundColor(Color.parseColor("#00a2e8"));
            } else {
                holder.lblStudentName.setTextColor(Color.BLACK);
                holder.imgTick.setVisibility(View.GONE);
                holder.lnrStudent.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
        else {
            // State 1 means selected. A not-paid student is drawn like an unselected row with a
            // cross and made unclickable, even when its state is 1. A status that is neither paid
            // nor not paid shows a tick with the normal selected colours.
            if(data.state == 1) {
                holder.lblStudentName.setTextColor(Color.WHITE);
                if(data.paid_status.equalsIgnoreCase("paid")){
                    holder.imgTick.setVisibility(View.VISIBLE);
                    holder.imgCross.setVisibility(View.GONE);
                    holder.lnrStudent.setBackgroundColor(Color.parseColor("#00a2e8"));
                } else if (data.paid_status.equalsIgnoreCase("not paid")){
                    holder.lnrStudent.setClickable(false);
                    holder.imgCross.setVisibility(View.VISIBLE);
                    holder.imgTick.setVisibility(View.GONE);
                    holder.lblStudentName.setTextColor(Color.BLACK);
                    holder.lnrStudent.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    holder.imgTick.setVisibility(View.VISIBLE);
                    holder.lblStudentName.setTextColor(Color.WHITE);
                    holder.lnrStudent.setBackgroundColor(Color.parseColor("#00a2e8"));
                }
            } else {

                // Unselected rows keep a white background and black text. Paid and unknown
                // statuses still show a tick, so here the tick shows payment and only the
                // background shows selection.
                if(data.paid_status.equalsIgnoreCase("not paid")) {
                    holder.lnrStudent.setClickable(false);
                    holder.lblStudentName.setTextColor(Color.BLACK);
                    holder.imgCross.setVisibility(View.VISIBLE);
                    holder.imgTick.setVisibility(View.GONE);
                    holder.lnrStudent.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                else if (data.paid_status.equalsIgnoreCase("paid")){
                    holder.imgTick.setVisibility(View.VISIBLE);
                    holder.imgCross.setVisibility(View.GONE);
                    holder.lblStudentName.setTextColor(Color.BLACK);
                    holder.lnrStudent.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    holder.imgTick.setVisibility(View.VISIBLE);
                    holder.lblStudentName.setTextColor(Color.BLACK);
                    holder.lnrStudent.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        }
        return convertView;
    }

    /**
     * Holds the child views of one inflated row; it is stored in the row's tag so recycled rows
     * skip findViewById.
     */
    class ViewHolder {
        TextView lblStudentName;
        LinearLayout lnrStudent;
        ImageView imgTick,imgCross,imgCico;
        TextView lblabsent;
    }

    /**
     * A new instance is attached on every bind; it finds the bean only through the position stored
     * in the row's tag.
     */
    public class OnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.lnrStudent) {
                // The tag holds the Integer set in getView; the cast unboxes it.
                int position = (int) v.getTag();

                // countRefresh runs before the state change below, so at that call the tapped bean
                // still holds its previous state.
                if(strFrom.equalsIgnoreCase("preview")) {
                    messagePreviewFragment.countRefresh();
                }

                if(strCallFrom.equalsIgnoreCase("AbsentReport")) {
                     // only the tapped student stays selected
                     for(int i = 0; i < studentList.size(); i++) {
                        StudentBean bean = studentList.get(i);
                        if(position == i) {
                            bean.state = 1;
                        } else {
                            bean.state = 0;
                        }
                        studentList.set(i,bean);
                     }
                        // The redraw comes first so the highlight moves at once; the task then
                        // fetches the report for the tapped position.
                        notifyDataSetChanged();
                        new SendAbsentReportTask(position).execute();
                }
                else {
                    // Flips 0 to 1; any other value, not only 1, becomes 0.
                    StudentBean bean = studentList.get((int) v.getTag());

                    if(bean.state == 0) {
                        bean.state = 1;
                    }
                    else {
                        bean.state = 0;
                    }
                    // The bean is the same object already in the list, so set changes nothing new;
                    // notifyDataSetChanged is what redraws the rows.
                    studentList.set((int) v.getTag(), bean);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Fetches the absent report for the student at selectedpos. doInBackground only builds and
     * enqueues the Retrofit call and returns at once, so onPostExecute runs before any response
     * arrives. The dialog and screen change are driven from the Retrofit callbacks.
     */
    class SendAbsentReportTask extends AsyncTask<String,String,String> {

        int selectedpos = 0;

        public SendAbsentReportTask(int selectedpos) {
            this.selectedpos = selectedpos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread; the dialog is kept in the shared loading
            // field so closeloading can dismiss it later.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            // The bean is read by index on the background thread, so the list must still hold that
            // position when the task runs.
            final StudentBean listData = studentList.get(selectedpos);

            try {

                // The form carries the command name from string resources, the teacher id and
                // session token from SchoolPreferences, and the tapped student's id.
                String apicommand = thisActivity.getResources().getString(R.string.view_absent_report_api);

                MultipartBody.Builder builder_two = new MultipartBody.Builder();
                builder_two.setType(MultipartBody.FORM);
                builder_two.addFormDataPart("www-command", apicommand);
                builder_two.addFormDataPart("teacher_id", SchoolPreferences.getTeacherId(thisActivity));
                builder_two.addFormDataPart("session_token", SchoolPreferences.getSessionToken(thisActivity));
                builder_two.addFormDataPart("student_id", listData.student_id);
                builder_two.addFormDataPart("date", "");
                MultipartBody requestBody_two = builder_two.build();
                Retrofit retrofit = AppConfig.getRetrofit();
                ApiConfig apiConfig = retrofit.create(ApiConfig.class);

                Call<AbsentReportResponse> call = apiConfig.sendAbsentReport(requestBody_two);
                // enqueue sends the request asynchronously; on Android, Retrofit delivers these
                // callbacks on the main thread, and the dialog calls and fragment transaction
                // below depend on that.
                call.enqueue(new Callback<AbsentReportResponse>() {
                    @Override
                    public void onResponse(Call<AbsentReportResponse> call, Response<AbsentReportResponse> response) {
                        AbsentReportResponse responseData = response.body();
                        Utilities.print("StudentList onResponse Gson response ====> " + new Gson().toJson(response.body()));

                        if (responseData != null) {
                            if (responseData.getStatus() != null) {
                                try {
                                    // The dialog is closed before the status check, so a status
                                    // other than success or failed ends with no screen change and
                                    // no alert.
                                    closeloading();

                                    // On success the first student_attendance entry supplies the
                                    // absent date and the month and year counts. An empty list
                                    // makes get(0) throw, and the catch below only closes the
                                    // dialog again.
                                    if (responseData.getStatus().equalsIgnoreCase("success")) {

                                        Bundle b = new Bundle();
                                        b.putString("mode","Absent");
                                        b.putString("name",listData.first_name + " " + listData.last_name);
                                        b.putString("studentId",listData.student_id);
                                        b.putString("className",listData.class_name);
                                        b.putString("absent_date",responseData.getStudent_attendance().get(0).getAbsent_date());
                                        b.putString("month_absent_count",responseData.getStudent_attendance().get(0).getMonth_absent_count());
                                        b.putString("year_absent_count",responseData.getStudent_attendance().get(0).getYear_absent_count());

                                        AbsentReportCalenderViewFragment fragment = new AbsentReportCalenderViewFragment();
                                        fragment.setArguments(b);
                                        // replace swaps whatever frmRoot shows for the calendar
                                        // fragment, and addToBackStack lets Back return to this
                                        // list.
                                        FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                                        Utilities.setAnimation(ft);
                                        ft.replace(R.id.frmRoot, fragment, "AbsentReportCalenderViewFragment");
                                        ft.addToBackStack("AbsentReportCalenderViewFragment");
                                        ft.commit();
                                    }
                                    else if (responseData.getStatus().equalsIgnoreCase("failed")) {

                                        Bundle b = new Bundle();
                                        b.putString("mode","NoAbsent");
                                        b.putString("name",listData.first_name + " " + listData.last_name);
                                        b.putString("studentId",listData.student_id);
                                        b.putString("className",listData.class_name);

                                        AbsentReportCalenderViewFragment fragment = new AbsentReportCalenderViewFragment();
                                        fragment.setArguments(b);
                                        FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                                        Utilities.setAnimation(ft);
                                        ft.replace(R.id.frmRoot, fragment, "AbsentReportCalenderViewFragment");
                                        ft.addToBackStack("AbsentReportCalenderViewFragment");
                                        ft.commit();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    closeloading();
                                }
                            } else {
                                // A null status or a null body, handled below, both close the
                                // dialog and show the same generic retry alert.
                                closeloading();
                                Utilities.showAlert(thisActivity, "Error occurs,try again...");
                            }
                        } else {
                            closeloading();
                            Utilities.showAlert(thisActivity, "Error occurs,try again...");
                        }
                    }

                    @Override
                    public void onFailure(Call<AbsentReportResponse> call, Throwable t) {
                        // A network or conversion failure shows the API_PROBLEM string from
                        // resources.
                        closeloading();
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.API_PROBLEM));
                    }
                });
            } catch (Exception e) {
                // An error while building or enqueuing the request closes the dialog and shows no
                // alert.
                e.printStackTrace();
                closeloading();
            }
            // Returns null before the request finishes; onPostExecute does nothing with the
            // result.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * closeloading posts to the UI thread because it can also be called from doInBackground. The
     * null and isShowing checks mean repeated calls from several paths have no further effect.
     */
    private void closeloading() {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
            }
        });
    }
}
