/*
 * Walks the report card screens as the seeded admin, managing exams, entering marks per subject
 * and publishing report cards, with each test checking both the screen and the stub database rows.
 * Tests seed exams, their class links and subjects through the private helpers, then navigate from
 * the Report Card tile. openMarks and pickSubject chain the class picker, the exam list and the
 * subject list that the marks screen needs, in that order. Dates pass through one dd/MM/yyyy
 * formatter both when seeding and when reading fields back, and several steps wait for alerts
 * whose results arrive after the tap. The last group checks refusals and that an ended session
 * returns to login.
 */
package com.galleren;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galleren.fragments.AddOrEditExamFragment;
import com.galleren.fragments.EnterMarksFragment;
import com.galleren.fragments.ExamListFragment;
import com.galleren.fragments.ManageReportCardFragment;
import com.galleren.fragments.ReportCardManagemarksFragment;
import com.galleren.fragments.ReportCardPublishFragment;
import com.galleren.fragments.ReportCardSelection;
import com.galleren.fragments.SelectExamClassFragment;
import com.galleren.stub.Db;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exams, marks and report cards (menu → Report Card → ReportCardSelection). */
public class ExamsTest extends AppTestBase {

    /**
     * Exam dates are stored and shown as text in this pattern, so day 5 of month 3 becomes 05/03
     * followed by the four-digit year.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** From the start, logged in as the admin, to the Report Card menu. */
    private void openReportCard() {
        signInAdmin();
        startApp();
        // The menu is reached through the tile labelled Report Card rather than by a view id.
        click(menuTile("Report Card"));
        assertTrue(fragment() instanceof ReportCardSelection);
    }

    private Db.Row exam(String name, LocalDate from, LocalDate to, String... classIds) {
        // The exam row is inserted first so its id can key one exam_classes link per class id
        // given; with no class ids the exam belongs to no class.
        Db.Row e = db().table("exams").insert(new Db.Row("school_id", "1", "exam_name", name,
                "from_date", from.format(DMY), "to_date", to.format(DMY)));
        for (String c : classIds) db().table("exam_classes").insert(new Db.Row("exam_id", e.id(), "class_id", c));
        return e;
    }

    private Db.Row subject(String name, String shortName, String classIds) {
        // assigned_class takes the class ids as one string, such as "1" or a comma-separated list.
        return db().table("subjects").insert(new Db.Row("school_id", "1", "subject_name", name,
                "short_name", shortName, "assigned_class", classIds));
    }

    /** The row of a list (RecyclerView or grid) that holds this text, after laying the list out tall. */
    private View row(int listId, String text) {
        return rowWithText((ViewGroup) view(listId), text);
    }

    private List<String> listTexts(int listId) {
        // The lookup with empty text is made for its layout of the list, so texts then sees every
        // row; the row it returns is ignored.
        row(listId, "");
        return texts(view(listId));
    }

    /** Picks this entry in the single-choice dialog shown now (the class pickers). */
    private void pick(String item) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a picker", d);
        // Items are compared by their text and the first match is clicked by position, then settle
        // lets the choice apply; an absent item fails the test instead of leaving the screen
        // unchanged.
        for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) {
            if (d.getListView().getAdapter().getItem(i).toString().equals(item)) {
                shadowOf(d).clickOnItem(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the picker");
    }

    /** Sets a date in the date picker that tapping this field opens. */
    private void pickDate(int fieldId, LocalDate date) {
        click(view(fieldId));
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so month 3 is passed as 2; the OK button then
        // delivers the date to the field.
        d.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Types into a field as the user does: it takes the focus first. */
    private static void enter(EditText field, String text) {
        field.requestFocus();
        // Unlike pressKeys, setText places the whole text at once, so words such as "absent" reach
        // the screen's own check.
        field.setText(text);
    }

    /** Types with key presses, which the field's input type takes or drops as a keyboard's would. */
    private static void pressKeys(EditText field, String text) {
        field.requestFocus();
        // The virtual keyboard map turns each character into its key events, which the field
        // handles one by one, so ABS arrives only if the field's input type accepts letters.
        for (KeyEvent k : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.dispatchKeyEvent(k);
        }
    }

    private EditText markField(String student) {
        View r = row(R.id.rcvStudentList, student);
        assertNotNull("row of " + student + " in " + listTexts(R.id.rcvStudentList), r);
        // Each student's row carries its own mark field; on failure the message lists the rows
        // present.
        return r.findViewById(R.id.txtMarkEnter);
    }

    /** Enter Marks → class → exam: the marks screen of the exam. */
    private void openMarks(String className, String examName) {
        // The exam list appears only after a class is picked; tapping the exam opens its marks
        // screen, or shows a refusal when the exam has not started.
        click(view(R.id.btnEntermarks));
        assertTrue(fragment() instanceof EnterMarksFragment);
        click(view(R.id.txtSelectClass));
        pick(className);
        View r = row(R.id.rcvExamlist, examName);
        assertNotNull(examName + " in " + listTexts(R.id.rcvExamlist), r);
        click(r.findViewById(R.id.lnrExamList));
    }

    private void pickSubject(String name) {
        click(view(R.id.txtSelect_subject));
        View r = row(R.id.rcvsubject_list, name);
        assertNotNull(name + " in " + listTexts(R.id.rcvsubject_list), r);
        click(r.findViewById(R.id.lnrSubjectname));
    }

    private void waitForAlert(String message) {
        // Polls until the shown alert has this text, for results that arrive some time after the
        // tap.
        waitFor("the alert \"" + message + "\"", () -> message.equals(alertMessage()));
    }

    @Test
    public void createAnExam() {
        // Both dates lie ahead, three and seven days from today, so the exam is upcoming.
        LocalDate from = LocalDate.now().plusDays(3), to = from.plusDays(4);
        openReportCard();
        click(view(R.id.btnManageExams));
        assertTrue(fragment() instanceof ExamListFragment);
        // No exams exist yet, so the list starts with its empty label.
        assertEquals(View.VISIBLE, view(R.id.lblNoExam).getVisibility());

        click(view(R.id.btnAddNew));
        assertTrue(fragment() instanceof AddOrEditExamFragment);
        type(R.id.txtExamName, "Term 1");
        pickDate(R.id.txtFromDate, from);
        pickDate(R.id.txtToDate, to);
        assertEquals(from.format(DMY), ((TextView) view(R.id.txtFromDate)).getText().toString());
        // Class 1-A is the only class ticked, giving exactly one exam_classes link, with class id
        // 1.
        click(row(R.id.grdClassandSections, "Class 1-A").findViewById(R.id.frmClass));
        click(view(R.id.btnSave));
        waitForAlert("Exam added successfully.");
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        Db.Row e = db().table("exams").first("exam_name", "Term 1");
        assertNotNull(e);
        assertEquals(from.format(DMY), e.s("from_date"));
        assertEquals(to.format(DMY), e.s("to_date"));
        assertEquals(1, db().table("exam_classes").where("exam_id", e.id()).size());
        assertEquals("1", db().table("exam_classes").first("exam_id", e.id()).s("class_id"));

        // Back on the list, which shows the exam with its dates, also when filtered by its class.
        assertTrue(fragment() instanceof ExamListFragment);
        View r = row(R.id.rcvExamlist, "Term 1");
        assertNotNull(listTexts(R.id.rcvExamlist).toString(), r);
        // The duration line joins the two stored dates with " to ".
        assertEquals(from.format(DMY) + " to " + to.format(DMY),
                ((TextView) r.findViewById(R.id.lblExam_duration)).getText().toString());
        click(view(R.id.txtExamClass));
        pick("Class 1-A");
        assertNotNull(row(R.id.rcvExamlist, "Term 1"));
        // Filtering by Class 2-B, which the exam does not include, hides the list and shows the
        // empty label.
        click(view(R.id.txtExamClass));
        pick("Class 2-B");
        assertEquals(View.VISIBLE, view(R.id.lblNoExam).getVisibility());
        assertEquals(View.GONE, view(R.id.rcvExamlist).getVisibility());
    }

    @Test
    public void editAnExamThenDeleteIt() {
        LocalDate from = LocalDate.now().plusDays(10);
        // Term 2 starts in ten days and is linked to classes 1 and 2.
        Db.Row e = exam("Term 2", from, from.plusDays(2), "1", "2");
        openReportCard();
        click(view(R.id.btnManageExams));

        // While the exam is assigned to classes the screen refuses to delete it.
        click(row(R.id.rcvExamlist, "Term 2").findViewById(R.id.imgExam_delete));
        // The delete is refused while class links exist.
        assertEquals("This exam is assigned to classes", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        // Edit: the form shows the exam; untick both classes and rename it.
        click(row(R.id.rcvExamlist, "Term 2").findViewById(R.id.lblExamEdit));
        assertTrue(fragment() instanceof AddOrEditExamFragment);
        assertEquals("Term 2", ((TextView) view(R.id.txtExamName)).getText().toString());
        assertEquals(from.format(DMY), ((TextView) view(R.id.txtFromDate)).getText().toString());
        // Both ticked classes are unticked, so saving removes every link of this exam.
        click(row(R.id.grdClassandSections, "Class 1-A").findViewById(R.id.frmClass));
        click(row(R.id.grdClassandSections, "Class 2-B").findViewById(R.id.frmClass));
        type(R.id.txtExamName, "Term 2 (revised)");
        click(view(R.id.btnSave));
        waitForAlert("Exam updated successfully.");
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Term 2 (revised)", e.s("exam_name"));
        assertTrue(db().table("exam_classes").where("exam_id", e.id()).isEmpty());

        // Now it can go, after its confirmation.
        assertTrue(fragment() instanceof ExamListFragment);
        // With no links left the delete asks for confirmation, then removes the exam row and
        // leaves the list empty.
        click(row(R.id.rcvExamlist, "Term 2 (revised)").findViewById(R.id.imgExam_delete));
        assertEquals("Do you want to delete this exam?", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        waitForAlert("Exam deleted successfully.");
        assertNull(db().table("exams").get(e.id()));
        assertEquals(View.VISIBLE, view(R.id.lblNoExam).getVisibility());
    }

    @Test
    public void enterMarksAndSeeThemAgain() {
        // Both subjects are assigned to class 1, and the exam runs from yesterday to tomorrow, so
        // it has started.
        Db.Row eng = subject("English", "ENG", "1");
        subject("Maths", "MAT", "1");
        Db.Row e = exam("Unit Test", LocalDate.now().minusDays(1), LocalDate.now().plusDays(1), "1");
        openReportCard();
        openMarks("Class 1-A", "Unit Test");
        assertTrue(fragment() instanceof ReportCardManagemarksFragment);
        assertEquals("Unit Test", ((TextView) view(R.id.lblExam_name)).getText().toString());

        pickSubject("English");
        // The maximum is 50; the second student's ABS is typed as key presses, the other students
        // get numbers.
        type(R.id.txtMax_marks, "50");
        enter(markField("Arun"), "45");
        pressKeys(markField("Bina"), "ABS");
        enter(markField("Chitra"), "38");
        click(view(R.id.btnMarkSave));
        waitForAlert("Marks saved successfully.");
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(fragment() instanceof EnterMarksFragment);

        Db.Row sheet = db().table("marks").first("subject_id", eng.id());
        assertNotNull(sheet);
        assertEquals(e.id(), sheet.s("exam_id"));
        assertEquals("mark", sheet.s("exam_type"));
        assertEquals("50", sheet.s("maximum_mark"));
        // One marks row per exam, class and subject holds exam_type mark, the maximum as text and
        // all three entries, ABS included, as a JSON object of strings.
        assertEquals("{\"1\":\"45\",\"2\":\"ABS\",\"3\":\"38\"}", sheet.s("student_marks"));

        // Picking the subject again loads the saved marks.
        click(row(R.id.rcvExamlist, "Unit Test").findViewById(R.id.lnrExamList));
        pickSubject("English");
        waitFor("the saved marks", () -> "50".equals(((TextView) view(R.id.txtMax_marks)).getText().toString()));
        assertEquals("45", markField("Arun").getText().toString());
        assertEquals("ABS", markField("Bina").getText().toString());
        assertEquals("38", markField("Chitra").getText().toString());
        // The other subject starts blank.
        pickSubject("Maths");
        // A subject with no saved sheet leaves the maximum and every mark blank.
        assertEquals("", ((TextView) view(R.id.txtMax_marks)).getText().toString());
        assertEquals("", markField("Arun").getText().toString());
    }

    @Test
    public void publishAndUnpublishAReportCard() {
        Db.Row eng = subject("English", "ENG", "1");
        Db.Row mat = subject("Maths", "MAT", "1");
        Db.Row e = exam("Final", LocalDate.now().minusDays(5), LocalDate.now().minusDays(2), "1", "2");
        // English has marks for three students, one absent; Maths has marks for the first two
        // only.
        db().table("marks").insert(new Db.Row("exam_id", e.id(), "class_id", "1", "subject_id", eng.id(),
                "exam_type", "mark", "maximum_mark", "100", "student_marks", "{\"1\":\"91\",\"2\":\"ABS\",\"3\":\"67\"}"));
        db().table("marks").insert(new Db.Row("exam_id", e.id(), "class_id", "1", "subject_id", mat.id(),
                "exam_type", "mark", "maximum_mark", "100", "student_marks", "{\"1\":\"78\",\"2\":\"55\"}"));
        openReportCard();
        click(view(R.id.btnManage_report_card));
        assertTrue(fragment() instanceof ManageReportCardFragment);
        click(row(R.id.rcvfinal_examlist, "Final").findViewById(R.id.lnrExam));
        assertTrue(fragment() instanceof SelectExamClassFragment);
        // Choosing the exam and then the class opens the publish screen built from those marks.
        click(row(R.id.grdClass_forExam, "Class 1-A").findViewById(R.id.frmClass));
        assertTrue(fragment() instanceof ReportCardPublishFragment);

        // The table the server built from the saved marks: a header and one row per student.
        assertEquals("100", ((TextView) view(R.id.lblMaximum_mark)).getText().toString());
        // The header is Name followed by each subject's short name; the body reads row by row, a
        // name then one cell per mark, so the third student, with no Maths mark, shows 67 alone.
        assertEquals(List.of("Name", "ENG", "MAT"), listTexts(R.id.rcvreportcardPublish_header));
        List<String> body = listTexts(R.id.rcvreportcardPublish);
        assertEquals(List.of("Arun Kumar", "91", "78", "Bina Das", "ABS", "55", "Chitra Rao", "67"), body);
        assertEquals("PUBLISH to CiCo", ((TextView) view(R.id.lblPublish)).getText().toString());

        // Publishing asks for confirmation with the resource message, then reports success and
        // returns to the class choice, leaving the exam's report_cards row at yes.
        click(view(R.id.rlyReport_publish));
        assertEquals(context().getString(R.string.report_publish_message), alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        waitForAlert("Report card published successfully.");
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("yes", db().table("report_cards").first("exam_id", e.id()).s("published"));
        assertTrue(fragment() instanceof SelectExamClassFragment);

        // Reopening the class offers the unpublish action, which goes straight to its result alert
        // with no confirmation step and sets published back to no.
        click(row(R.id.grdClass_forExam, "Class 1-A").findViewById(R.id.frmClass));
        assertEquals("Unpublish From CiCo", ((TextView) view(R.id.lblPublish)).getText().toString());
        click(view(R.id.rlyReport_publish));
        waitForAlert("Report card unpublished successfully.");
        assertEquals("PUBLISH to CiCo", ((TextView) view(R.id.lblPublish)).getText().toString());
        assertEquals("no", db().table("report_cards").first("exam_id", e.id()).s("published"));
    }

    // ---- rules and error paths ----

    @Test
    public void anExamNeedsAName() {
        openReportCard();
        click(view(R.id.btnManageExams));
        click(view(R.id.btnAddNew));
        // Dates are set but the name is left empty, so the save is refused and no exam row is
        // written.
        pickDate(R.id.txtFromDate, LocalDate.now());
        pickDate(R.id.txtToDate, LocalDate.now());
        click(view(R.id.btnSave));
        assertEquals("Enter exam name.", alertMessage());
        assertTrue(db().table("exams").all().isEmpty());
    }

    @Test
    public void marksAboveTheMaximumOrWordsOtherThanAbsAreRefused() {
        subject("English", "ENG", "1");
        exam("Unit Test", LocalDate.now().minusDays(1), LocalDate.now(), "1");
        openReportCard();
        openMarks("Class 1-A", "Unit Test");
        pickSubject("English");
        type(R.id.txtMax_marks, "50");
        // 51 exceeds the maximum of 50, and "absent" is a word other than ABS; both are refused
        // and no marks row is stored.
        enter(markField("Arun"), "51");
        click(view(R.id.btnMarkSave));
        assertEquals("Enter mark less than or equal to maximum mark.", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        enter(markField("Arun"), "absent");
        click(view(R.id.btnMarkSave));
        assertEquals("Enter only Numbers. For Absent, type ABS.", alertMessage());
        assertTrue(db().table("marks").all().isEmpty());
    }

    @Test
    public void marksWaitForTheExamToStart() {
        subject("English", "ENG", "1");
        // The exam starts in two days, so opening its marks shows the wait message and stays on
        // the marks list.
        exam("Annual", LocalDate.now().plusDays(2), LocalDate.now().plusDays(5), "1");
        openReportCard();
        openMarks("Class 1-A", "Annual");
        assertEquals("Please enter the marks after the exam has been started.", alertMessage());
        assertTrue(fragment() instanceof EnterMarksFragment);
    }

    @Test
    public void aReportCardWithoutMarksCannotBePublished() {
        // The exam has ended but no marks were ever saved for it.
        Db.Row e = exam("Final", LocalDate.now().minusDays(5), LocalDate.now().minusDays(2), "1");
        openReportCard();
        click(view(R.id.btnManage_report_card));
        click(row(R.id.rcvfinal_examlist, "Final").findViewById(R.id.lnrExam));
        click(row(R.id.grdClass_forExam, "Class 1-A").findViewById(R.id.frmClass));
        // Without marks the no-marks label shows, the publish control is hidden and no report card
        // row exists.
        assertEquals(View.VISIBLE, view(R.id.lblNoExamMark).getVisibility());
        assertEquals(View.GONE, view(R.id.rlyReport_publish).getVisibility());
        assertTrue(db().table("report_cards").where("exam_id", e.id()).isEmpty());
    }

    @Test
    public void anEndedSessionLeadsToTheLogin() {
        openReportCard();
        // All sessions are cleared after the menu is open, so the next request made by the exams
        // screen leads back to login.
        db().table("sessions").deleteWhere(s -> true);
        click(view(R.id.btnManageExams));
        waitFor("the login screen", () -> shadowOf(current).peekNextStartedActivity() != null);
        follow();
        // The exact class is compared, so a subclass of Login would fail this check.
        assertEquals(Login.class, current.getClass());
    }
}
