/*
 * Drives the homework screens end to end under Robolectric, against a local server and the Db
 * stub. Each test seeds stub tables, either directly or through a multipart add request, then
 * signs in and moves through the fragments by clicking views. It then checks both the rows shown
 * on screen and the rows stored in the stub. Titles, descriptions and parent comments are kept
 * Base64-encoded in the stub, so helpers encode when seeding and decode when looking up. After any
 * step that reaches the server, a test waits for the expected alert, row, file or field before it
 * reads state.
 */
package com.galleren;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galleren.fragments.AddOrEditHomeworkFragment;
import com.galleren.fragments.ChatFragment;
import com.galleren.fragments.HomeworkResponsesFragment;
import com.galleren.fragments.ManageHomeworkFragment;
import com.galleren.fragments.MultiClassSelecterFragment;
import com.galleren.fragments.MultiSelectStudentFragment;
import com.galleren.fragments.SendMessagePreviewFragment1;
import com.galleren.fragments.SingleClassSelectionFragment;
import com.galleren.stub.AccountModule;
import com.galleren.stub.Db;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Homework (menu → Manage Homework; an admin first picks a class): post and edit homework with an
 * attachment, browse it and open its attachment, read the parents' replies, mark them and answer them.
 */
public class HomeworkTest extends AppTestBase {

    /**
     * Day, month and year, each zero-padded and joined by dashes. Seeded and uploaded dates use
     * it, and so do the expected texts of the date field and of the stored submission_date, so day
     * 5 of month 7 reads "05-07-" followed by the four-digit year.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /**
     * UTF-8 bytes, then standard Base64, matching how the stub holds title, description and
     * parent_comment; for example "Hi" becomes "SGk=".
     */
    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Inverse of b64. A stored value that is not valid Base64 throws IllegalArgumentException,
     * which surfaces as a test error rather than an assertion failure.
     */
    private static String unb64(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    /** The row of a list, grid or recycler view that holds this text, laid out tall first. */
    private View row(int listId, String text) {
        // The id must name a ViewGroup, or the cast throws. The result is whatever rowWithText
        // returns, and the assertNull checks below rely on that being null when no row holds the
        // text.
        return rowWithText((ViewGroup) view(listId), text);
    }

    private View homeworkRow(String title) {
        View r = row(R.id.rvHomeWork, title);
        // The failure message lists every text in the list, so a missing title shows what was on
        // screen instead.
        assertNotNull(title + " in " + texts(view(R.id.rvHomeWork)), r);
        return r;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Db.Row student(String firstName) {
        return db().table("students").first("first_name", firstName);
    }

    private Db.Row homework(String title) {
        // Titles are stored encoded, so a plain where on the column can't match them; this decodes
        // every homework row and compares. It returns null when nothing matches, and callers
        // dereference the result straight away, so a missing row fails with a
        // NullPointerException.
        for (Db.Row h : db().table("homework").all()) if (unb64(h.s("title")).equals(title)) return h;
        return null;
    }

    /** A homework row as the add command keeps it (no attachment). */
    private Db.Row seedHomework(String title, String addedBy, String classIds, boolean draft) {
        // Due two days ahead, created today, with empty file, messagetype and extension columns.
        // assign_all is "yes", yet student links are still written one by one below.
        Db.Row h = db().table("homework").insert(new Db.Row("school_id", "1", "title", b64(title),
                "description", b64(title + " description"), "submission_date", LocalDate.now().plusDays(2).format(DMY),
                "save_as_draft", draft ? "yes" : "no", "class_ids", classIds, "assign_all", "yes", "file", "",
                "messagetype", "", "extension", "", "added_by", addedBy, "created_date", LocalDate.now().format(DMY),
                "added_time", "09:30 AM"));
        // Writes one homework_students row for each student of each listed class, so "1,2" links
        // every student of classes 1 and 2. "".split(",") yields one empty string, which is
        // skipped, so an empty class list gets no links.
        for (String c : classIds.split(",")) {
            if (c.isEmpty()) continue;
            for (Db.Row st : db().table("students").where("class_id", c)) {
                db().table("homework_students").insert(new Db.Row("homework_id", h.id(), "class_id", c, "student_id", st.id()));
            }
        }
        return h;
    }

    /** A parent's reply, as the parents' app would have sent it. */
    private Db.Row seedReply(Db.Row homework, Db.Row student, String comment) {
        // Dated today, with empty teacher_feedback and teacher_comment, so the reply starts
        // unmarked; the comment is encoded the way homework text is.
        return db().table("homework_responses").insert(new Db.Row("homework_id", homework.id(), "student_id", student.id(),
                "parent_comment", b64(comment), "filetype", "", "extension", "", "file", "",
                "submission_date", LocalDate.now().format(DMY), "submission_time", "06:15 PM",
                "teacher_feedback", "", "teacher_comment", ""));
    }

    /** Posts homework with a file through the server's add command, as the teacher's app on another phone would. */
    private void uploadHomework(String title, String type, String fileName, String mime, byte[] data) throws Exception {
        // Opens a fresh session for the teacher account directly on the stub, so the request below
        // carries a valid session_token without going through the login screen.
        Db.Row teacher = db().table("accounts").first("email", "teacher@galleren.test");
        String token = AccountModule.newSession(server, teacher);
        // An empty home_work_id with class 1 and assign_all_students "yes"; the file part carries
        // the given name and MIME type. Title and description are encoded as the stub stores them.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("www-command", "homework-add_homework")
                .addFormDataPart("teacher_id", teacher.id()).addFormDataPart("session_token", token)
                .addFormDataPart("home_work_id", "").addFormDataPart("title", b64(title))
                .addFormDataPart("description", b64(title + " description"))
                .addFormDataPart("submission_date", LocalDate.now().plusDays(3).format(DMY))
                .addFormDataPart("save_as_draft", "no").addFormDataPart("assigned_class_ids", "1")
                .addFormDataPart("assign_all_students", "yes").addFormDataPart("assigned_students", "")
                .addFormDataPart("messagetype", type).addFormDataPart("extension", "").addFormDataPart("file_removed", "no")
                .addFormDataPart("homework_file", fileName, RequestBody.create(MediaType.parse(mime), data)).build();
        // The call runs on its own thread, and join makes the helper wait for it. A one-element
        // array carries the body out of the lambda, because captured locals must be effectively
        // final. An exception's text becomes the answer, so the assertion below prints it.
        String[] answer = new String[1];
        Thread t = new Thread(() -> {
            try {
                answer[0] = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "api.php")
                        .post(body).build()).execute().body().string();
            } catch (Exception e) {
                answer[0] = e.toString();
            }
        });
        t.start();
        t.join();
        // Passes only when the body contains the quoted token "success"; otherwise the body or the
        // exception text is the failure message.
        assertTrue(answer[0], answer[0].contains("\"success\""));
    }

    private void openHomeworkAsTeacher() {
        // The teacher goes from the Homeworks tile straight to the list; the admin test below
        // shows an admin meets a class picker first.
        signInTeacher();
        startApp();
        click(view(R.id.lnrHomeWorks));
        assertTrue(fragment() instanceof ManageHomeworkFragment);
    }

    /** Picks a date in the date picker that tapping this field opens. */
    private void pickDate(int fieldId, LocalDate date) {
        click(view(fieldId));
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero and LocalDate months at one, so month 3 is passed
        // as 2.
        d.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Attach → Image / Document, then the picker hands back this file. */
    private void attach(String choice, File file) {
        click(view(R.id.imgAttach));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Finds the option by its label rather than its position. If no label matches, nothing is
        // clicked and the picker lookup below fails.
        for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) {
            if (d.getListView().getAdapter().getItem(i).toString().equals(choice)) shadowOf(d).clickOnItem(i);
        }
        settle();
        // The chosen option must have started an ACTION_GET_CONTENT activity for result. The test
        // answers it with a file Uri to the cache file, as a picker would.
        Intent picker = shadowOf(current).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(current).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
    }

    private File file(String name, byte[] data) throws Exception {
        // Written into the app's own cache directory, so the app can read it through the file Uri
        // handed back by attach.
        File f = new File(context().getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    private void waitForAlert(String message) {
        // Polls until the alert's message equals this exact text; the label names what was awaited
        // if the wait times out.
        waitFor("the alert \"" + message + "\"", () -> message.equals(alertMessage()));
    }

    @Test
    public void postHomeworkWithAnAttachmentOrAsADraft() throws Exception {
        openHomeworkAsTeacher();
        // Nothing is stored yet, so the empty-list label shows.
        assertEquals(View.VISIBLE, view(R.id.lblNoHomeWork).getVisibility());
        click(view(R.id.imgAddHomework));
        assertTrue(fragment() instanceof AddOrEditHomeworkFragment);

        // A blank form stops at the first check, the title, before anything is sent.
        click(view(R.id.btnSubmit));
        assertEquals("Please enter the homework title!", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        type(R.id.txtHomeworkTitle, "Fractions");
        type(R.id.txtHomeworkDescription, "Exercise 3.1, page 42");
        LocalDate due = LocalDate.now().plusDays(3);
        pickDate(R.id.lblSubmissionDate, due);
        assertEquals(due.format(DMY), ((TextView) view(R.id.lblSubmissionDate)).getText().toString());

        // Class 1-A, and of it only Arun and Bina.
        click(view(R.id.lblSelectClass));
        assertTrue(fragment() instanceof MultiClassSelecterFragment);
        click(row(R.id.grdClassandSections, "Class 1-A").findViewById(R.id.frmClass));
        click(view(R.id.lnrSelect));
        click(view(R.id.btnNext));
        assertTrue(fragment() instanceof MultiSelectStudentFragment);
        click(row(R.id.lstStudents, "1. Arun Kumar").findViewById(R.id.lnrStudent));
        click(row(R.id.lstStudents, "2. Bina Das").findViewById(R.id.lnrStudent));
        click(view(R.id.btnNext));
        assertTrue(fragment() instanceof AddOrEditHomeworkFragment);
        // Picking two students of one class is reported as that class with a count of 2.
        assertEquals("Class: Class 1-A (2 students)", ((TextView) view(R.id.lblSelectedClasses)).getText().toString());

        // Arbitrary bytes: only the file name and the preview's visibility are checked, not the
        // content.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        attach("Image", file("worksheet.png", png));
        assertEquals(View.VISIBLE, view(R.id.imgPreview).getVisibility());
        assertTrue(((TextView) view(R.id.lblFileName)).getText().toString().endsWith("worksheet.png"));

        click(view(R.id.btnSubmit));
        waitForAlert("Homework posted successfully.");
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        // Waits for both the return to the list and the new row, since the list shows it only
        // after the alert is dismissed and the list reloads.
        waitFor("the list", () -> fragment() instanceof ManageHomeworkFragment && row(R.id.rvHomeWork, "Fractions") != null);
        View r = homeworkRow("Fractions");
        assertEquals("Class: Class 1-A", text(r, R.id.lblAssignedClasses));
        assertEquals("Posted by Tara Teacher", text(r, R.id.lbl_name_time));
        assertEquals(View.VISIBLE, r.findViewById(R.id.frmImage).getVisibility());

        // Checks the stored row: only class 1, messagetype "image" from the Image option, and a
        // stored file path ending in the picked name.
        Db.Row h = homework("Fractions");
        assertEquals("Exercise 3.1, page 42", unb64(h.s("description")));
        assertEquals(due.format(DMY), h.s("submission_date"));
        assertEquals("no", h.s("save_as_draft"));
        assertEquals("1", h.s("class_ids"));
        assertEquals("image", h.s("messagetype"));
        assertTrue(h.s("file"), h.s("file").endsWith("/worksheet.png"));
        // The list comparison is order-sensitive, so the links must come back in the order of the
        // two students checked above.
        List<String> given = new ArrayList<>();
        for (Db.Row x : db().table("homework_students").where("homework_id", h.id())) given.add(x.s("student_id"));
        assertEquals(List.of(student("Arun").id(), student("Bina").id()), given);

        // A draft needs only its title, and the list shows it as Draft.
        click(view(R.id.lblAddHomework));
        type(R.id.txtHomeworkTitle, "Reading list");
        // Save, not Submit, stores the homework with save_as_draft "yes"; no description, date or
        // class was entered.
        click(view(R.id.btnSave));
        waitForAlert("Homework saved as draft.");
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        waitFor("the list", () -> fragment() instanceof ManageHomeworkFragment && row(R.id.rvHomeWork, "Reading list") != null);
        View draft = homeworkRow("Reading list");
        assertEquals(View.VISIBLE, draft.findViewById(R.id.lblDraft).getVisibility());
        // A draft row hides its class label and shows the Draft label instead.
        assertEquals(View.GONE, draft.findViewById(R.id.lblAssignedClasses).getVisibility());
        assertEquals("yes", homework("Reading list").s("save_as_draft"));
    }

    @Test
    public void browseHomeworkAndOpenItsAttachments() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 9, 8, 7};
        byte[] pdf = "%PDF-1.4 chart".getBytes(StandardCharsets.US_ASCII);
        // The two uploads go through the server, so their files exist to be downloaded. The two
        // seeded rows carry no file, and "Admin's notice" is added by account "1" rather than "2".
        uploadHomework("Fractions", "image", "worksheet.png", "image/png", png);
        uploadHomework("Bar chart", "document", "chart.pdf", "application/pdf", pdf);
        seedHomework("Reading list", "2", "", true);
        seedHomework("Admin's notice", "1", "1", false);

        openHomeworkAsTeacher();
        assertEquals(View.GONE, view(R.id.lblNoHomeWork).getVisibility());
        // The teacher's list leaves out the row added by account "1".
        assertNull("another account's homework", row(R.id.rvHomeWork, "Admin's notice"));
        View draft = homeworkRow("Reading list");
        assertEquals(View.VISIBLE, draft.findViewById(R.id.lblDraft).getVisibility());
        View doc = homeworkRow("Bar chart");
        assertEquals("Class: Class 1-A", text(doc, R.id.lblAssignedClasses));
        String docName = "chart.pdf";
        assertEquals(docName, text(doc, R.id.lblFileName));
        assertEquals(View.VISIBLE, doc.findViewById(R.id.img_doc_download).getVisibility());

        // Granted before the taps, so the download and open actions can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // The document downloads, then opens in the viewer the user picks.
        click(doc.findViewById(R.id.img_doc_download));
        // Documents are expected under the public Downloads folder, in two nested subfolders named
        // after the app.
        File docFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "GalleRen/GalleRen_Docs/" + docName);
        // The download runs in the background. Waiting for the full length, not just for the file
        // to exist, keeps the later checks from seeing a partly written file.
        waitFor("the download", () -> docFile.exists() && docFile.length() == pdf.length);
        settle();
        // Fetches the row again after settling, so the check sees it as it is after the download
        // rather than a view held from before.
        doc = homeworkRow("Bar chart");
        assertEquals(View.GONE, doc.findViewById(R.id.img_doc_download).getVisibility());
        click(doc.findViewById(R.id.img_doc_picture));
        // The document opens through a chooser whose wrapped ACTION_VIEW intent carries the PDF
        // type and the downloaded path.
        Intent chooser = shadowOf(current).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent viewer = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(docFile.getPath(), viewer.getData().getPath());

        // The image downloads, then opens in the app's media viewer.
        View image = homeworkRow("Fractions");
        String imageName = "worksheet.png";
        click(image.findViewById(R.id.img_download));
        // Images go to a folder directly under external storage, not under Downloads as documents
        // do.
        File imageFile = new File(Environment.getExternalStorageDirectory(), "GalleRen_Pics/" + imageName);
        waitFor("the download", () -> imageFile.exists() && imageFile.length() == png.length);
        // Here the bytes are compared exactly; for the document only the length was checked.
        assertArrayEquals(png, Files.readAllBytes(imageFile.toPath()));
        settle();
        click(homeworkRow("Fractions").findViewById(R.id.img_msg_picture));
        Intent media = shadowOf(current).getNextStartedActivity();
        // The image opens in the app's own media activity through an explicit component, with the
        // file path in the "Image" extra, rather than through a chooser.
        assertEquals(MyMediaPlayerActivity.class.getName(), media.getComponent().getClassName());
        assertEquals(imageFile.getPath(), media.getStringExtra("Image"));
    }

    @Test
    public void editHomeworkAsTheAdmin() {
        // Added by account "2" for class 1, so the admin sees the teacher's homework once class 1
        // is picked.
        Db.Row h = seedHomework("Poem", "2", "1", false);
        signInAdmin();
        startApp();
        click(view(R.id.lnrHomeWorks));
        // An admin must pick one class before the list appears.
        assertTrue(fragment() instanceof SingleClassSelectionFragment);
        click(row(R.id.grdClassandSections, "Class 1-A").findViewById(R.id.frmClass));
        assertTrue(fragment() instanceof ManageHomeworkFragment);
        View r = homeworkRow("Poem");
        assertEquals("Posted by Tara Teacher", text(r, R.id.lbl_name_time));

        // Tapping the row's background opens it for editing, with the title and class filled in.
        click(r.findViewById(R.id.lnrBg));
        assertTrue(fragment() instanceof AddOrEditHomeworkFragment);
        assertEquals("Edit Homework", ((TextView) view(R.id.lblHeader)).getText().toString());
        assertEquals("Poem", ((TextView) view(R.id.txtHomeworkTitle)).getText().toString());
        assertEquals("Class: Class 1-A (all students)", ((TextView) view(R.id.lblSelectedClasses)).getText().toString());

        type(R.id.txtHomeworkTitle, "Poem: learn two verses");
        click(view(R.id.btnSubmit));
        waitForAlert("Homework updated successfully.");
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        waitFor("the list", () -> fragment() instanceof ManageHomeworkFragment && row(R.id.rvHomeWork, "Poem: learn two verses") != null);
        // Reads the seeded row object itself; with the count still at one, the edit must have
        // changed that row rather than added another.
        assertEquals("Poem: learn two verses", unb64(h.s("title")));
        assertEquals("1", h.s("class_ids"));
        assertEquals(1, db().table("homework").all().size());
    }

    @Test
    public void readParentsRepliesMarkThemAndAnswer() {
        // Assigned to classes 1 and 2, so the class filter below has a reply to drop.
        Db.Row h = seedHomework("Map work", "2", "1,2", false);
        Db.Row arunsReply = seedReply(h, student("Arun"), "Arun finished the map.");
        seedReply(h, student("Dev"), "Dev needs one more day.");

        openHomeworkAsTeacher();
        View r = homeworkRow("Map work");
        // The count label counts both replies.
        assertEquals("Parents Reply (2)", text(r, R.id.lblResponseCount));
        click(r.findViewById(R.id.lblResponseCount));
        assertTrue(fragment() instanceof HomeworkResponsesFragment);
        assertNotNull(row(R.id.rvHomeWorkResponses, "Dev needs one more day."));
        View reply = row(R.id.rvHomeWorkResponses, "Arun finished the map.");
        assertNotNull(reply);
        assertEquals("Arun Kumar", text(reply, R.id.lblResponseTitle));
        assertEquals("Class Class 1-A", text(reply, R.id.lblResponseClassName));

        // Filtered by class.
        Spinner classes = view(R.id.spnClassName);
        // Finds the spinner entry by its ClassListBean class_name, since the adapter holds beans
        // rather than plain strings.
        int classOne = -1;
        for (int i = 0; i < classes.getAdapter().getCount(); i++) {
            if (((com.galleren.bean.ClassListBean) classes.getAdapter().getItem(i)).class_name.equals("Class 1-A")) classOne = i;
        }
        classes.setSelection(classOne);
        settle();
        // With class 1 selected, the reply from the other class is gone.
        assertNull(row(R.id.rvHomeWorkResponses, "Dev needs one more day."));
        reply = row(R.id.rvHomeWorkResponses, "Arun finished the map.");
        assertNotNull(reply);

        // Good, then unsatisfactory (with the first reason): each is saved.
        click(reply.findViewById(R.id.lnrCheckGood));
        // Feedback is saved through the server, so the test polls the reply row until the value
        // appears and then checks the confirming toast.
        waitFor("the feedback", () -> "good".equals(arunsReply.s("teacher_feedback")));
        assertEquals("Feedback updated successfully.", ShadowToast.getTextOfLatestToast());
        click(row(R.id.rvHomeWorkResponses, "Arun finished the map.").findViewById(R.id.lnrCheckUnsatisfactory));
        waitFor("the feedback", () -> "unsatisfactory".equals(arunsReply.s("teacher_feedback")));
        // Besides the feedback value, the reason text is stored as teacher_comment.
        assertEquals("Incomplete work", arunsReply.s("teacher_comment"));

        // Call rings the parent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(row(R.id.rvHomeWorkResponses, "Arun finished the map.").findViewById(R.id.lnrMakeCall));
        Intent call = shadowOf(current).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + student("Arun").s("mobile"), call.getDataString());

        // Message answers the parent.
        click(row(R.id.rvHomeWorkResponses, "Arun finished the map.").findViewById(R.id.lnrMessage));
        assertTrue(fragment() instanceof SendMessagePreviewFragment1);
        assertEquals("Reply to Parent", ((TextView) view(R.id.lblHeader)).getText().toString());
        type(R.id.txtMessage, "Well done, please colour it too.");
        click(view(R.id.btnSend));
        waitForAlert("Message sent successfully to 1 student.");
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(fragment() instanceof ChatFragment);
        // The sent message is linked to the reply through response_id, and recipients holds only
        // that student's id.
        Db.Row sent = db().table("messages").first("response_id", arunsReply.id());
        assertNotNull(sent);
        assertEquals("Well done, please colour it too.", sent.s("message"));
        assertEquals(student("Arun").id(), sent.s("recipients"));
    }

    @Test
    public void homeworkChecks() {
        // Posting (not a draft) needs a description, a date and a class; the server keeps nothing until then.
        openHomeworkAsTeacher();
        click(view(R.id.imgAddHomework));
        type(R.id.txtHomeworkTitle, "Spelling");
        click(view(R.id.btnSubmit));
        assertEquals("Please enter the homework description!", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        type(R.id.txtHomeworkDescription, "Ten words");
        click(view(R.id.btnSubmit));
        assertEquals("Please select the submission date!", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        pickDate(R.id.lblSubmissionDate, LocalDate.now().plusDays(1));
        click(view(R.id.btnSubmit));
        assertEquals("Please select atleast one class!", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        // Every failed check stays on the phone: no homework row and no add command in the server
        // log.
        assertTrue(db().table("homework").all().isEmpty());
        assertFalse(server.log.contains("homework-add_homework"));
    }

    @Test
    public void anEndedSessionReturnsToLogin() {
        signInTeacher();
        startApp();
        // Removing every session makes the stored token unknown to the server, so the next server
        // call from the Homeworks tile leads back to Login.
        db().table("sessions").deleteWhere(x -> true);
        click(view(R.id.lnrHomeWorks));
        // Waits until an activity has been started, then follow moves to it.
        waitFor("the login screen", () -> shadowOf(current).peekNextStartedActivity() != null);
        follow();
        assertTrue(current instanceof Login);
    }
}
