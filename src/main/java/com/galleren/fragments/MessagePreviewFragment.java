/*
 * Previews a message along with the students it will go to, then posts it to the server on a
 * background task. init runs once, when the view is first inflated, and reads the arguments
 * bundle: the selected students, message id, message text, class name and absent flag. A click on
 * send gathers the ids of students whose state is 1 and runs SendMessageTask. That task builds a
 * multipart form, calls the API and stores the reply's fields; onPostExecute then uses those
 * fields to choose among a success dialog, a logout or an alert. The adapter is given this
 * fragment, and countRefresh recounts the selected rows.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.StudentSelectAdapter;
import com.galleren.bean.StudentBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class MessagePreviewFragment extends SchoolFragment {
    Activity thisActivity;
    View messagePreviewView;
    ListView lstStudents;
    Button btnSend;
    TextView lblMessage, lblSchoolName, lblClassName, lblCount;
    Bundle b;
    String strPreviewMessage = "";
    String strMessageId = "";
    Resources res;
    MultipartEntity reqEntity = new MultipartEntity(
            HttpMultipartMode.BROWSER_COMPATIBLE);
    ArrayList<StudentBean> selectedList = new ArrayList<StudentBean>();
    /**
     * True means sending is blocked. init sets it when the message id is empty, and the click
     * handler then does nothing.
     */
    boolean send = false;
    View headView;
    String absent = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so returning to this fragment reuses it, and init does not
        // run again or re-read the arguments.
        if (messagePreviewView == null) {
            messagePreviewView = inflater.inflate(R.layout.mark_attendance_preview, container, false);
            init();
        }
        return messagePreviewView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void init() {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        b = getArguments();
        lstStudents = (ListView) messagePreviewView.findViewById(R.id.lstStudents);
        btnSend = (Button) messagePreviewView.findViewById(R.id.btnSend);
        lblMessage = (TextView) messagePreviewView.findViewById(R.id.lblMessage);
        lblSchoolName = (TextView) messagePreviewView.findViewById(R.id.lblSchoolName);
        lblClassName = (TextView) messagePreviewView.findViewById(R.id.lblClassName);
        lblCount = (TextView) messagePreviewView.findViewById(R.id.lblCount);
        headView = messagePreviewView.findViewById(R.id.headView);
        if (b != null) {
            // The bundle keys read here are "selected", "messageId", "message", "classname" and
            // "absent"; "absent" defaults to an empty string when it is missing.
            selectedList = (ArrayList<StudentBean>) b.getSerializable("selected");
            strMessageId = b.getString("messageId");
            strPreviewMessage = b.getString("message");
            lblClassName.setText(b.getString("classname"));
            absent = b.getString("absent", "");
            // The first count is the size of the whole list, whatever each row's state.
            // countRefresh later shows only the rows whose state is 1.
            lblCount.setText("Selected: " + selectedList.size());
            // An empty message id means the message cannot be sent yet: the user sees the feedback
            // alert, and the button turns grey with a grey pressed colour.
            if (strMessageId.equalsIgnoreCase("")) {
                send = true;
                Utilities.showAlert(thisActivity, "To activate this, Please send a request through FEEDBACK option.");
                btnSend.setBackground(res.getDrawable(R.drawable.button_grey));
                btnSend.setOnTouchListener(new OnTouchEvent(R.drawable.button_grey, Color.parseColor("#9b9b9b")));

            }else{
                send = false;
                btnSend.setBackground(res.getDrawable(R.drawable.button_blue));
                btnSend.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));
            }
        }
        lblMessage.setText(strPreviewMessage);
        // The header view shows only when the absent argument equals "absent", ignoring case; in
        // every other case it is removed from the layout.
        if(absent.equalsIgnoreCase("absent")){
            headView.setVisibility(View.VISIBLE);
        }else{
            headView.setVisibility(View.GONE);
        }
        StudentSelectAdapter adapter = new StudentSelectAdapter(thisActivity, selectedList, "preview",this);
        lstStudents.setAdapter(adapter);

        btnSend.setOnClickListener(new OnClick());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the next button owned by HomeActivity on each resume, including after returning
        // from another screen.
        HomeActivity.frmNext.setVisibility(View.GONE);
    }

    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSend:
                    if (!send) {
                        if (Utilities.haveInternet(thisActivity)) {
                            // Ids are joined with a trailing comma: if students 4 and 9 have state
                            // 1, the result is "4,9,". An empty string means none are selected.
                            String studentIDs = "";
                            for (StudentBean model : selectedList) {
                                if (model.state == 1) {
                                    studentIDs += model.student_id + ",";
                                }
                            }
                            Utilities.logI("student ids" + studentIDs);
                            if (studentIDs.equalsIgnoreCase("")) {
                                Utilities.showAlert(thisActivity, "Please select atleast one student!");
                            } else {
                                // The ids go in through the constructor, so execute is given an
                                // empty parameter array.
                                new SendMessageTask(studentIDs).execute(new String[0]);
                            }
                        } else {
                            Utilities.showAlert(thisActivity, "Unable to connect server. Please try again later!");
                        }
                    }
                    break;
            }
        }

    }
    class SendMessageTask extends AsyncTask<String, String, String> {
        ProgressDialog loading;
        String selectedStudentsId = "";
        String response = "";
        String message = "";
        String status = "";
        String students = "";
        String error = "";

        public SendMessageTask(String selectedStudentsId) {
            this.selectedStudentsId = selectedStudentsId;
        }

        @Override
        protected void onProgressUpdate(String... data) {
            Utilities.logV("data " + data);
            if (data[0].equals("error")) {
                Toast.makeText(thisActivity, "Connection Busy", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the UI thread before the request starts and is dismissed in
            // onPostExecute.
            loading = ProgressDialog.show(thisActivity, "", "Sending Message... Please wait");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A fresh entity is built on each run, so form parts from an earlier send are
                // never carried into this request.
                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity
                        .addPart(
                                "www-command",
                                new StringBody(
                                        "send_alerts-mobile_selected_student_msg_sending"));
                reqEntity.addPart(
                        "teacher_id",
                        new StringBody(SchoolPreferences
                                .getTeacherId(thisActivity)));
                reqEntity.addPart(
                        "session_token",
                        new StringBody(SchoolPreferences
                                .getSessionToken(thisActivity)));
                reqEntity
                        .addPart(
                                "school_admin_id",
                                new StringBody(SchoolPreferences
                                        .getAdminId(thisActivity)));
                reqEntity.addPart("message_id", new StringBody(strMessageId));
                reqEntity.addPart("selected_students", new StringBody(
                        selectedStudentsId));
                Utilities.logI("ModeFrom type ====> "+ HomeActivity.strFrom);
                // The message type comes from the static HomeActivity.strFrom at send time, not
                // from the absent argument. Only "absent" or "fees" adds a msg_type part; any
                // other mode sends none.
                if (HomeActivity.strFrom.equalsIgnoreCase("absent"))
                {
                    reqEntity.addPart("msg_type", new StringBody("absent"));
                }
                else if (HomeActivity.strFrom.equalsIgnoreCase("fees"))
                {
                    reqEntity.addPart("msg_type", new StringBody("fees"));
                }
                // The reply is a JSON string; the literal "error", compared without case, is taken
                // to mean the call failed.
                response = Utilities.callPostAPI(thisActivity, "",reqEntity);

                Utilities.logI("selectedStudentsId " + selectedStudentsId);
                Utilities.logI("response= " + response);
                // Any key missing from the reply leaves its field as an empty string, which
                // onPostExecute reads as "not present".
                if (!response.equalsIgnoreCase("error")) {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status")) {
                        status = json.getString("status");
                        Utilities.logI("status==>" + status);
                    }
                    if (json.has("message")) {
                        message = json.getString("message");
                        Utilities.logI("message==>" + message);
                    }
                    if (json.has("students")) {
                        students = json.getString("students");
                        Utilities.logI("message==>" + message);
                    }
                    if (json.has("session_error")) {
                        error = json.getString("session_error");
                        Utilities.logV("session error" + error);
                    }

                } else {
                    message = res.getString(R.string.API_PROBLEM);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = res.getString(R.string.API_PROBLEM);
            }
            // The result value is not used; the outcome reaches onPostExecute through the task's
            // fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // On success, the dialog with the server's message is shown, and the fragment stack is
            // cleared back to the menu screen.
            if (status.equalsIgnoreCase("success")) {
                new AlertDialog.Builder(thisActivity)
                        .setTitle(thisActivity.getResources().getString(R.string.app_name))
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                             public void onClick(
                                                     DialogInterface dialog,
                                                     int which) {
                                                 dialog.cancel();
                                             }

                                         }
                        )

                        .setMessage(message + "").create().show();
                Utilities.fragmentTrancationClear(thisActivity, "MenuScreenFragment");
            } else {
                // Failures are checked in order. A session error comes first: it sets
                // Login.session to "1", logs out and opens the Login screen. Next, any students
                // text from the server is shown; otherwise the message is shown.
                if (!error.equalsIgnoreCase("")) {
                    Login.session = "1";
                    SchoolPreferences.logout(thisActivity);
                    Utilities.showActivity(thisActivity, Login.class);
                } else if (!students.equalsIgnoreCase(""))
                    Utilities.showAlert(thisActivity, students);
                else {
                    Utilities.showAlert(thisActivity, message);
                }
            }
        }
    }



    /**
     * Counts only the students whose state is 1. For example, 5 rows with 3 ticked gives
     * "Selected: 3".
     */
    public void countRefresh() {
        int count=0;
        for (StudentBean model : selectedList) {
            if(model.state==1){
                count++;
            }
        }
        lblCount.setText("Selected: "+count);
    }
}
