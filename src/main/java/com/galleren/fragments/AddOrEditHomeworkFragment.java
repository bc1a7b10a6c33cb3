/*
 * Builds and sends the form for posting, drafting or editing a homework. In edit mode,
 * GetHomeworkDetailsTask first fetches the class ids and chosen students, and the class and
 * student pickers then overwrite them through onReceiveMessage. Attachments arrive from the system
 * picker (onActivityResult) or as a cropped image (sortingReceiver). Each is copied to a local
 * file and recorded by showAttachment. saveHomework validates the form and starts AddHomeWorkTask
 * on a worker thread, which reads the shared selection and attachment fields.
 * processAddHomeWorkResult then handles the reply on the UI thread. homeworkView,
 * selectedClassesId/Name, assigned_students and filePath/messagetype/mime_type/file_removed are
 * the state that ties these steps together.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.apihelp.FileDataModel;
import com.galleren.apihelp.FormDataModel;
import com.galleren.apihelp.OkHttpHelper;
import com.galleren.bean.ClassListBean;
import com.galleren.bean.HomeWorkBean;
import com.galleren.bean.StudentBean;
import com.galleren.interfaces.Communicator;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Posts a new homework or edits one: title, description, submission date, the classes (all their
 * students, or chosen students of one class) picked through MultiClassSelecterFragment /
 * MultiSelectStudentFragment, which answer through Communicator, and an optional image or
 * document. "Save as draft" stores it without classes being required. An empty HomeWorkBean
 * argument means a new homework.
 */
public class AddOrEditHomeworkFragment extends SchoolFragment implements Communicator {

    /**
     * Non-null once init has run; onCreateView reuses it, so init, the edit-mode load and receiver
     * registration happen at most once per fragment instance.
     */
    View homeworkView;
    /**
     * Captured in onCreateView and used by the worker tasks for preferences, HTTP and
     * runOnUiThread, since they run off the UI thread.
     */
    Activity thisActivity;
    Resources res;
    /**
     * Shared by the details load and the save; each ProgressDialog.show replaces the reference,
     * and the result handlers and onDestroy dismiss whichever one is current.
     */
    ProgressDialog loading;

    TextView lblHeader, lblSubmissionDate, lblSelectClass, lblSelectedClasses, lblhint, lblFileName, lblRemove;
    EditText txtHomeworkTitle, txtHomeworkDescription;
    ImageView imgAttach, imgPreview;
    Button btnSubmit, btnSave;

    /**
     * An empty home_work_id means a new homework. homework_file and messagetype describe the file
     * already on the server, which the save keeps unless the user removes or replaces it.
     */
    HomeWorkBean homeWorkBean;
    String start = "", view = "", from = "";
    /**
     * Chosen class ids and names, comma separated without a trailing comma ("3,7"). When students
     * of one class were chosen, assigned_students holds them as {"class_id":"sid,sid"}; "" means
     * every student of the chosen classes.
     */
    String selectedClassesId = "", selectedClassesName = "", assigned_students = "";
    /**
     * The new attachment (a local copy), its type ("image" or "document") and MIME type.
     * file_removed is "yes" once an edited homework's existing file was removed.
     */
    String filePath = "", messagetype = "", mime_type = "", file_removed = "no";

    /**
     * Request codes that let onActivityResult tell the image picker from the document picker;
     * results with any other code are ignored.
     */
    private static final int SELECT_IMAGE = 1240;
    private static final int SELECT_DOCUMENT = 1241;

    /**
     * "sorting_filter": SchoolActivity sends a cropped image's uri under "message";
     * MultiClassSelecterFragment sends position "clear" when it closes, and the chosen classes are
     * shown again.
     */
    BroadcastReceiver sortingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without a non-empty "message" is taken as the class picker closing, so
            // only the label is refreshed.
            String url = intent.getStringExtra("message");
            if (url != null && !url.equalsIgnoreCase("")) {
                // The content uri is copied to a local file so the upload can read it as a File;
                // when the copy returns null the broadcast is dropped without an alert.
                String path = SendMessagePreviewFragment1.copyToLocalFile(thisActivity, Uri.parse(url));
                if (path != null) {
                    // Anything arriving through this broadcast is treated as an image, whatever
                    // its MIME type.
                    showAttachment(path, "image", SendMessagePreviewFragment1.getMimeType(thisActivity, Uri.parse(url), path));
                }
            } else {
                setClassLabel();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once: coming back from the class and student pickers keeps what was typed.
        if (homeworkView == null) {
            homeworkView = inflater.inflate(R.layout.fragment_add_or_edit_homework, container, false);
            thisActivity = getActivity();
            res = thisActivity.getResources();
            init();
        }
        return homeworkView;
    }

    private void init() {
        // Arguments are optional; keys that are absent or null leave the fields at their ""
        // defaults.
        Bundle args = getArguments();
        if (args != null) {
            // May be null for a new homework; it is then replaced by an empty bean just below.
            homeWorkBean = (HomeWorkBean) args.getSerializable("HomeWorkBean");
            if (args.getString("start") != null) {
                start = args.getString("start");
            }
            if (args.getString("view") != null) {
                view = args.getString("view");
            }
            if (args.getString("from") != null) {
                from = args.getString("from");
            }
            if (args.getString("selectedClassesId") != null) {
                selectedClassesId = args.getString("selectedClassesId");
                // The name is read only when ids were passed, and a null name becomes "", so the
                // label never shows names without ids.
                selectedClassesName = args.getString("selectedClassesName") == null ? "" : args.getString("selectedClassesName");
            }
        }
        if (homeWorkBean == null) {
            // A fresh bean marks the form as new: the edit branch below runs only when
            // home_work_id is not empty.
            homeWorkBean = new HomeWorkBean();
        }
        Utilities.logD("homework start " + start + " view " + view + " from " + from);

        lblHeader = (TextView) homeworkView.findViewById(R.id.lblHeader);
        txtHomeworkTitle = (EditText) homeworkView.findViewById(R.id.txtHomeworkTitle);
        txtHomeworkDescription = (EditText) homeworkView.findViewById(R.id.txtHomeworkDescription);
        lblSubmissionDate = (TextView) homeworkView.findViewById(R.id.lblSubmissionDate);
        lblSelectClass = (TextView) homeworkView.findViewById(R.id.lblSelectClass);
        lblSelectedClasses = (TextView) homeworkView.findViewById(R.id.lblSelectedClasses);
        imgAttach = (ImageView) homeworkView.findViewById(R.id.imgAttach);
        lblhint = (TextView) homeworkView.findViewById(R.id.lblhint);
        imgPreview = (ImageView) homeworkView.findViewById(R.id.imgPreview);
        lblFileName = (TextView) homeworkView.findViewById(R.id.lblFileName);
        lblRemove = (TextView) homeworkView.findViewById(R.id.lblRemove);
        btnSubmit = (Button) homeworkView.findViewById(R.id.btnSubmit);
        btnSave = (Button) homeworkView.findViewById(R.id.btnSave);

        // Every clickable view gets an OnClick, which dispatches on the view id.
        lblSubmissionDate.setOnClickListener(new OnClick());
        lblSelectClass.setOnClickListener(new OnClick());
        imgAttach.setOnClickListener(new OnClick());
        lblhint.setOnClickListener(new OnClick());
        lblRemove.setOnClickListener(new OnClick());
        btnSubmit.setOnClickListener(new OnClick());
        btnSave.setOnClickListener(new OnClick());
        btnSubmit.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));

        if (!homeWorkBean.home_work_id.equalsIgnoreCase("")) {
            // Edit: the list's bean already holds the decoded title and description.
            lblHeader.setText("Edit Homework");
            txtHomeworkTitle.setText(homeWorkBean.title);
            txtHomeworkDescription.setText(homeWorkBean.description);
            lblSubmissionDate.setText(homeWorkBean.submission_date);
            // Only the names are known at this point, so the label shows them (as "all students")
            // until GetHomeworkDetailsTask supplies the ids and the chosen students.
            selectedClassesName = homeWorkBean.assigned_classes;
            if (!homeWorkBean.homework_file.equalsIgnoreCase("")
                    && (homeWorkBean.messagetype.equalsIgnoreCase("image") || homeWorkBean.messagetype.equalsIgnoreCase("document"))) {
                // Shows the last path segment as the file name, e.g. "uploads/homework/sheet.pdf"
                // gives "sheet.pdf".
                lblFileName.setText(homeWorkBean.homework_file.split("/")[homeWorkBean.homework_file.split("/").length - 1]);
                lblFileName.setVisibility(View.VISIBLE);
                lblRemove.setVisibility(View.VISIBLE);
                if (homeWorkBean.messagetype.equalsIgnoreCase("image")) {
                    imgPreview.setVisibility(View.VISIBLE);
                    // Glide loads the server file straight from homework_file; no local copy is
                    // made, so filePath stays "" unless a new file is picked.
                    Glide.with(thisActivity.getApplicationContext()).load(homeWorkBean.homework_file).into(imgPreview);
                }
            }
            // The list does not carry the class ids and chosen students, so they are loaded.
            loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
            // A single-thread executor runs the one task; shutdown lets that task finish and then
            // lets the thread end.
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.execute(new GetHomeworkDetailsTask());
            es.shutdown();
        }
        // For a new homework this shows the classes passed in the arguments, or "No class
        // selected".
        setClassLabel();

        // Registered once here and unregistered in onDestroy, because init runs only once per
        // instance.
        LocalBroadcastManager.getInstance(thisActivity).registerReceiver(sortingReceiver, new IntentFilter("sorting_filter"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // HomeActivity's shared header frames: back is shown and next hidden while this form is
        // open.
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Dismissed here so a request still running when the fragment is destroyed does not leave
        // the dialog attached to the activity window.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // thisActivity is null only if onCreateView never ran, and in that case the receiver was
        // never registered.
        if (thisActivity != null) {
            LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(sortingReceiver);
        }
        super.onDestroy();
    }

    /**
     * "Class: 5 A, 6 B" with "(all students)" or "(n students)", or "No class selected".
     */
    void setClassLabel() {
        // Called from the broadcast receiver and the worker results, which can arrive before or
        // after the views exist.
        if (lblSelectedClasses == null) {
            return;
        }
        if (selectedClassesName == null || selectedClassesName.trim().equalsIgnoreCase("")) {
            lblSelectedClasses.setText(res.getString(R.string.screens2_no_class_selected));
        } else if (assigned_students.equalsIgnoreCase("")) {
            lblSelectedClasses.setText("Class: " + selectedClassesName + " (all students)");
        } else {
            // Counts non-blank ids over every class key, e.g. {"12":"4,9, ,15"} gives 3. If the
            // JSON does not parse, the count stays 0 and the label reads "(0 students)".
            int count = 0;
            try {
                JSONObject obj = new JSONObject(assigned_students);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    for (String id : obj.getString(keys.next()).split(",")) {
                        if (!id.trim().equalsIgnoreCase("")) {
                            count++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lblSelectedClasses.setText("Class: " + selectedClassesName + " (" + count + " students)");
        }
    }

    /**
     * The pickers' answer: "selectedList" (classes), "assign_all_students" and, from the student
     * picker, "selectedStudentList" (chosen students of the one class).
     */
    @Override
    public void onReceiveMessage(Bundle b) {
        // The pickers send these lists as Serializable; a missing key gives null.
        ArrayList<ClassListBean> selectedList = (ArrayList<ClassListBean>) b.getSerializable("selectedList");
        ArrayList<StudentBean> selectedStudents = (ArrayList<StudentBean>) b.getSerializable("selectedStudentList");
        // All three fields are reset, so each answer replaces the previous choice entirely; a null
        // class list leaves nothing selected.
        selectedClassesId = "";
        selectedClassesName = "";
        assigned_students = "";
        if (selectedList != null) {
            for (ClassListBean bean : selectedList) {
                // Joins with commas and no trailing comma, e.g. classes 3 and 7 give "3,7".
                selectedClassesId += (selectedClassesId.equalsIgnoreCase("") ? "" : ",") + bean.class_id;
                selectedClassesName += (selectedClassesName.equalsIgnoreCase("") ? "" : ",") + bean.class_name;
            }
            // Students are kept only when the student picker sent some and at least one class is
            // chosen. They are keyed by the first class, because the student picker works within
            // one class.
            if (selectedStudents != null && selectedStudents.size() > 0 && selectedList.size() > 0) {
                String ids = "";
                for (StudentBean student : selectedStudents) {
                    ids += (ids.equalsIgnoreCase("") ? "" : ",") + student.student_id;
                }
                try {
                    JSONObject obj = new JSONObject();
                    // For example, class 12 with students 4 and 9 yields {"12":"4,9"}.
                    obj.put(selectedList.get(0).class_id, ids);
                    assigned_students = obj.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Utilities.logI("classes " + selectedClassesId + " students " + assigned_students);
        setClassLabel();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only handed to the pickers inside one running activity; nothing is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lblSubmissionDate:
                    pickSubmissionDate();
                    break;

                case R.id.lblSelectClass:
                    Utilities.hideSoftKeyboard(thisActivity);
                    Bundle bundle = new Bundle();
                    // This fragment itself is the Communicator the picker calls back. That works
                    // because the Bundle stays in memory within the running activity, which is why
                    // writeToParcel writes nothing.
                    bundle.putParcelable("thisCommunicator", AddOrEditHomeworkFragment.this);
                    // The current class and student choice is passed so the picker opens with it
                    // already ticked.
                    bundle.putString("selected_class_ids", selectedClassesId);
                    bundle.putString("assigned_students", assigned_students);
                    // "adapter" starts the picker's "choose students" box ticked for chosen students.
                    bundle.putString("view", assigned_students.equalsIgnoreCase("") ? "add" : "adapter");
                    bundle.putString("from", "AddOrEditHomeworkFragment");
                    MultiClassSelecterFragment multiClassSelecter = new MultiClassSelecterFragment();
                    multiClassSelecter.setArguments(bundle);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Utilities.setAnimation(ft);
                    // replace plus addToBackStack lets the back button return here, and the
                    // retained homeworkView keeps the typed text and attachment.
                    ft.replace(R.id.frmRoot, multiClassSelecter, "MultiClassSelecterFragment");
                    ft.addToBackStack("MultiClassSelecterFragment");
                    ft.commit();
                    break;

                case R.id.imgAttach:
                case R.id.lblhint:
                    chooseAttachment();
                    break;

                case R.id.lblRemove:
                    // file_removed is set only when an edited homework had a server file; removing
                    // a newly picked local file just clears the fields below.
                    if (!homeWorkBean.homework_file.equalsIgnoreCase("")) {
                        file_removed = "yes";
                    }
                    filePath = "";
                    messagetype = "";
                    mime_type = "";
                    imgPreview.setVisibility(View.GONE);
                    lblFileName.setVisibility(View.GONE);
                    lblRemove.setVisibility(View.GONE);
                    break;

                case R.id.btnSubmit:
                    // "no" posts the homework and "yes" saves it as a draft; saveHomework relaxes
                    // its checks for drafts.
                    saveHomework("no");
                    break;

                case R.id.btnSave:
                    saveHomework("yes");
                    break;
            }
        }
    }

    /**
     * Submission dates run from today on; the label holds "dd-MM-yyyy".
     */
    private void pickSubmissionDate() {
        // Opens on today unless the label already holds a date that parses as "dd-MM-yyyy".
        final Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(lblSubmissionDate.getText().toString()));
        } catch (Exception e) {
            // An empty label (no date chosen yet) fails to parse and the dialog falls back to
            // today.
            Utilities.logD("no submission date yet");
        }
        DatePickerDialog dialog = new DatePickerDialog(thisActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                // DatePicker and Calendar both count months from 0, so the picked values are
                // passed on as they are; only day, month and year reach the label.
                picked.set(year, month, day);
                lblSubmissionDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is set to just before the current moment, so earlier days are disabled and
        // today stays selectable.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.show();
    }

    private void chooseAttachment() {
        // The item order matters: index 0 opens the image picker, index 1 opens the document
        // picker, and any other index does nothing.
        String[] data = res.getStringArray(R.array.screens2_arr_homework_attachment);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(thisActivity);
        alertDialog.setTitle("Add Attachment");
        alertDialog.setItems(data, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                if (which == 0) {
                    intent.setType("image/*");
                    startActivityForResult(intent, SELECT_IMAGE);
                } else if (which == 1) {
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, SendMessagePreviewFragment1.DOCUMENT_TYPES);
                    startActivityForResult(intent, SELECT_DOCUMENT);
                }
            }
        });
        alertDialog.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a result with no uri, or another request code leaves the current
        // attachment untouched.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || (requestCode != SELECT_IMAGE && requestCode != SELECT_DOCUMENT)) {
            return;
        }
        Uri uri = data.getData();
        // The picked content is copied locally so it can be previewed and uploaded as a File; a
        // null path means it could not be read.
        String path = SendMessagePreviewFragment1.copyToLocalFile(thisActivity, uri);
        if (path == null) {
            Utilities.showAlert(thisActivity, "Unable to read the selected file!");
            return;
        }
        String mime = SendMessagePreviewFragment1.getMimeType(thisActivity, uri, path);
        if (requestCode == SELECT_IMAGE) {
            showAttachment(path, "image", mime);
        } else {
            // The extension is checked again because the chooser may still return other files. A
            // rejected copy is deleted so it is not left behind; for example, "notes.txt" gives
            // "txt" and is refused.
            String ext = SendMessagePreviewFragment1.getExtension(path);
            if (!(ext.equals("pdf") || ext.equals("doc") || ext.equals("docx") || ext.equals("xls") || ext.equals("xlsx"))) {
                new File(path).delete();
                Utilities.showAlert(thisActivity, "Please select a pdf, doc, docx, xls or xlsx document!");
                return;
            }
            showAttachment(path, "document", mime);
        }
    }

    /**
     * Records a new local attachment and replaces any earlier one. file_removed is left as it is,
     * so replacing an edited homework's file after removing it still reports the removal.
     */
    void showAttachment(String path, String type, String mime) {
        filePath = path;
        messagetype = type;
        mime_type = mime;
        lblFileName.setText(new File(path).getName());
        lblFileName.setVisibility(View.VISIBLE);
        lblRemove.setVisibility(View.VISIBLE);
        if (type.equalsIgnoreCase("image")) {
            // Decodes the full bitmap from the local copy for the preview.
            imgPreview.setImageBitmap(BitmapFactory.decodeFile(path));
            imgPreview.setVisibility(View.VISIBLE);
        } else {
            imgPreview.setVisibility(View.GONE);
        }
    }

    /**
     * Post ("no") needs title, description, date and a class; a draft ("yes") only a title.
     */
    private void saveHomework(String save_as_draft) {
        Utilities.hideSoftKeyboard(thisActivity);
        String title = txtHomeworkTitle.getText().toString().trim();
        String description = txtHomeworkDescription.getText().toString().trim();
        String submission_date = lblSubmissionDate.getText().toString().trim();
        // The checks run in order and only the first failure is shown; a draft skips the
        // description, date and class checks.
        if (title.equalsIgnoreCase("")) {
            Utilities.showAlert(thisActivity, "Please enter the homework title!");
        } else if (save_as_draft.equalsIgnoreCase("no") && description.equalsIgnoreCase("")) {
            Utilities.showAlert(thisActivity, "Please enter the homework description!");
        } else if (save_as_draft.equalsIgnoreCase("no") && submission_date.equalsIgnoreCase("")) {
            Utilities.showAlert(thisActivity, "Please select the submission date!");
        } else if (save_as_draft.equalsIgnoreCase("no") && selectedClassesId.equalsIgnoreCase("")) {
            Utilities.showAlert(thisActivity, "Please select atleast one class!");
        } else if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
        } else {
            // Both buttons stay disabled until processAddHomeWorkResult re-enables them, so a
            // second tap cannot send a duplicate while the upload runs.
            btnSubmit.setEnabled(false);
            btnSave.setEnabled(false);
            loading = ProgressDialog.show(thisActivity, "", "Saving homework... Please wait");
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.execute(new AddHomeWorkTask(title, description, submission_date, save_as_draft));
            es.shutdown();
        }
    }

    /**
     * Sends the homework as one multipart form; title and description travel base64 encoded, as
     * ManageHomeworkFragment decodes them.
     */
    class AddHomeWorkTask implements Runnable {
        String title, description, submission_date, save_as_draft;

        AddHomeWorkTask(String title, String description, String submission_date, String save_as_draft) {
            this.title = title;
            this.description = description;
            this.submission_date = submission_date;
            this.save_as_draft = save_as_draft;
        }

        @Override
        public void run() {
            // If building or running the request throws, the empty response fails to parse later
            // and the user sees API_PROBLEM.
            String strResponse = "";
            try {
                String strCommand = res.getString(R.string.homework_add_homework_api);
                String apiUrl = res.getString(R.string.API_SERVER_URL);
                // The final character of the configured server URL is cut off before it is used as
                // the request URL.
                apiUrl = apiUrl.substring(0, apiUrl.length() - 1);

                // A kept file of an edited homework keeps its type; a new file brings its own.
                String type = messagetype;
                // Type cases: a new file sends its own type; no new file with the server file kept
                // sends the bean's type; a removed file with no replacement sends "".
                if (filePath.equalsIgnoreCase("") && file_removed.equalsIgnoreCase("no")) {
                    type = homeWorkBean.messagetype;
                }

                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("www-command", strCommand));
                parameters.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
                parameters.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));
                parameters.add(new FormDataModel("school_admin_id", SchoolPreferences.getAdminId(thisActivity)));
                parameters.add(new FormDataModel("account_type", SchoolPreferences.getAccountType(thisActivity)));
                // An empty id tells the server to create a homework rather than update one.
                parameters.add(new FormDataModel("home_work_id", homeWorkBean.home_work_id));
                parameters.add(new FormDataModel("title", Utilities.base64Encode(title)));
                parameters.add(new FormDataModel("description", Utilities.base64Encode(description)));
                parameters.add(new FormDataModel("submission_date", submission_date));
                parameters.add(new FormDataModel("save_as_draft", save_as_draft));
                parameters.add(new FormDataModel("assigned_class_ids", selectedClassesId));
                // An empty assigned_students means every student of the chosen classes, so the
                // flag is "yes".
                parameters.add(new FormDataModel("assign_all_students", assigned_students.equalsIgnoreCase("") ? "yes" : "no"));
                parameters.add(new FormDataModel("assigned_students", assigned_students));
                parameters.add(new FormDataModel("messagetype", type));
                // The extension is sent only with a new file; a kept server file sends "".
                parameters.add(new FormDataModel("extension", filePath.equalsIgnoreCase("") ? "" : SendMessagePreviewFragment1.getExtension(filePath)));
                parameters.add(new FormDataModel("file_removed", file_removed));

                OkHttpHelper http = new OkHttpHelper(thisActivity);
                // The 60-second timeouts leave room for uploading the attachment.
                http.setConnectionTimeout(60);
                http.setWriteTimeout(60);
                http.setReadTimeout(60);
                http.setApiUrl(apiUrl);
                http.setParameters(parameters);
                http.setMediaType(OkHttpHelper.MULTIPARTBODY_FORM);
                http.setLog(true);
                // Without a new file the form is sent as a plain "post"; with one, "file-post"
                // adds it under homework_file with its recorded MIME type.
                if (filePath.equalsIgnoreCase("")) {
                    http.setMethod("post");
                } else {
                    ArrayList<FileDataModel> files = new ArrayList<FileDataModel>();
                    files.add(new FileDataModel("homework_file", new File(filePath), mime_type));
                    http.setFileParams(files);
                    http.setMethod("file-post");
                }
                strResponse = http.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always called, even after a failure, so the dialog is closed and the buttons come
            // back.
            processAddHomeWorkResult(strResponse);
        }
    }

    /**
     * status "success" → the server's message, whose OK goes back to the screen that opened this
     * one (the homework list reloads itself); otherwise the message, or a logout on session_error.
     */
    void processAddHomeWorkResult(String strResponse) {
        String status = "", message = "", session_error = "";
        try {
            JSONObject response = new JSONObject(strResponse);
            status = response.has("status") ? response.getString("status") : "";
            message = response.has("message") ? response.getString("message") : "";
            session_error = response.has("session_error") ? response.getString("session_error") : "";
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or non-JSON response leaves status "" and puts API_PROBLEM in the message,
            // which the UI then shows as an alert.
            message = res.getString(R.string.API_PROBLEM);
        }
        final String finalStatus = status, finalMessage = message, finalSessionError = session_error;
        // The worker thread cannot touch views, so every UI reaction is posted to the main thread.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                btnSubmit.setEnabled(true);
                btnSave.setEnabled(true);
                // A session_error takes priority over status: the stored session is cleared and
                // the login screen opens.
                if (!finalSessionError.equalsIgnoreCase("")) {
                    Login.session = "1";
                    SchoolPreferences.logout(thisActivity);
                    Utilities.showActivity(thisActivity, Login.class);
                } else if (finalStatus.equalsIgnoreCase("success")) {
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(res.getString(R.string.app_name))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Pops this form off the back stack, back to the screen that
                                    // opened it.
                                    thisActivity.getFragmentManager().popBackStack();
                                }
                            })
                            .setMessage(finalMessage).create().show();
                } else if (finalMessage.equalsIgnoreCase("")) {
                    Utilities.showAlert(thisActivity, res.getString(R.string.API_PROBLEM));
                } else {
                    Utilities.showAlert(thisActivity, finalMessage);
                }
            }
        });
    }

    /**
     * Loads an edited homework's class ids, class names and chosen students:
     * homework_details{assigned_class_ids, assigned_classes, assigned_students}.
     */
    class GetHomeworkDetailsTask implements Runnable {

        @Override
        public void run() {
            String strResponse = "";
            try {
                String apiUrl = res.getString(R.string.API_SERVER_URL);
                apiUrl = apiUrl.substring(0, apiUrl.length() - 1);
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("www-command", res.getString(R.string.homework_details_api)));
                parameters.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
                parameters.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));
                parameters.add(new FormDataModel("home_work_id", homeWorkBean.home_work_id));

                OkHttpHelper http = new OkHttpHelper(thisActivity);
                // Shorter 15-second timeouts are used here than for the save, since this request
                // carries no file.
                http.setConnectionTimeout(15);
                http.setWriteTimeout(15);
                http.setReadTimeout(15);
                http.setApiUrl(apiUrl);
                http.setParameters(parameters);
                http.setMediaType(OkHttpHelper.JSON);
                http.setLog(true);
                http.setMethod("get");
                strResponse = http.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Starts from the current values, so a reply without homework_details leaves the
            // selection unchanged.
            String class_ids = selectedClassesId, class_names = selectedClassesName, students = assigned_students, session_error = "";
            boolean failed = false;
            try {
                JSONObject jsonResp = new JSONObject(strResponse);
                if (jsonResp.has("session_error")) {
                    session_error = jsonResp.getString("session_error");
                }
                if (jsonResp.has("homework_details")) {
                    JSONObject details = jsonResp.getJSONObject("homework_details");
                    // optString yields "" for a missing key, so an absent field clears the value
                    // instead of keeping the old one.
                    class_ids = details.optString("assigned_class_ids", "");
                    class_names = details.optString("assigned_classes", "");
                    // assigned_students may come back as an object or as a string. An empty
                    // object, a blank string or "{}" all become "", which means every student.
                    Object objStudents = details.opt("assigned_students");
                    students = "";
                    if (objStudents instanceof JSONObject) {
                        if (((JSONObject) objStudents).length() > 0) {
                            students = objStudents.toString();
                        }
                    } else if (objStudents != null && !objStudents.toString().trim().equalsIgnoreCase("")
                            && !objStudents.toString().trim().equalsIgnoreCase("{}")) {
                        students = objStudents.toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                // When the reply fails, names are kept only if ids are known, so the label never
                // lists classes that have no ids to send.
                class_names = class_ids.equalsIgnoreCase("") ? "" : class_names;
            }
            final String finalIds = class_ids, finalNames = class_names, finalStudents = students, finalSessionError = session_error;
            final boolean finalFailed = failed;
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    // As in the save result, a session error logs the user out and skips applying
                    // any values.
                    if (!finalSessionError.equalsIgnoreCase("")) {
                        Login.session = "1";
                        SchoolPreferences.logout(thisActivity);
                        Utilities.showActivity(thisActivity, Login.class);
                        return;
                    }
                    // The fields are assigned on the UI thread, after the dialog is dismissed, and
                    // the label is refreshed from them.
                    selectedClassesId = finalIds;
                    selectedClassesName = finalNames;
                    assigned_students = finalStudents;
                    setClassLabel();
                    if (finalFailed) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.API_PROBLEM));
                    }
                }
            });
        }
    }
}
