/*
 * Checks the fees-due flow: picking a class lists each student who still owes, with the owed
 * months per head, and ticked students can be sent a dues SMS. The @Before derives the due months
 * from today's date, so the expected texts and totals are computed rather than fixed, and they
 * change with the month the suite runs in. The stub server and database decide the outcome of a
 * send: sending works after server.markPaid and is refused without it, and successful sends are
 * read back from the sms table.
 */
package com.galleren;

import android.view.View;
import android.widget.AbsListView;

import com.galleren.fragments.FeedbackFragment;
import com.galleren.fragments.FeesDue;
import com.galleren.fragments.FeesDueStudent;
import com.galleren.fragments.MenuScreenFragment;
import com.galleren.stub.Db;

import org.junit.Before;
import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The fees-due list of a class and the SMS to the parents of past-due students. */
public class FeesDueTest extends FeesTestBase {

    /**
     * Parallel arrays in academic-year order, April first, so index i of one matches index i of
     * the other.
     */
    private static final String[] NAMES = {"APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC", "JAN", "FEB", "MAR"};
    private static final String[] NUMBERS = {"04", "05", "06", "07", "08", "09", "10", "11", "12", "01", "02", "03"};
    /** Months of this academic year up to this month. */
    private final List<String> dueNames = new ArrayList<>();
    /**
     * Comma-terminated month numbers, the same form pay takes; in June this is "04,05,06,".
     */
    private String dueNumbers = "";

    private Db.Row tuition, exam;

    /** Class 1-A: Arun has paid everything due, Bina April's tuition only, Chitra nothing. */
    @Before
    public void payments() throws Exception {
        String now = NUMBERS[0];
        // Walks from April and stops after adding the current month. In July dueNames is APR to
        // JUL (four entries) and dueNumbers "04,05,06,07,"; a January run covers ten months.
        for (int i = 0; i < 12; i++) {
            dueNames.add(NAMES[i]);
            dueNumbers += NUMBERS[i] + ",";
            if (Integer.parseInt(NUMBERS[i]) == LocalDate.now().getMonthValue()) break;
        }
        tuition = seedHead("Tuition Fee", "monthly", 500, 1, 500);
        exam = seedHead("Exam Fee", "annual", 1000, 1, 1000);
        String amounts = "[{\"id\":\"" + tuition.id() + "\",\"amount\":\"500\"},{\"id\":\"" + exam.id() + "\",\"amount\":\"1000\"}]";
        // Student 1 pays every due month of tuition plus the exam fee, so nothing is left due. In
        // July that is 500 × 4 + 1000 = 3000.
        pay("1", tuition.id() + "," + exam.id() + ",", dueNumbers, amounts, 500 * dueNames.size() + 1000, 0, 0);
        // Student 2 pays April's tuition only.
        pay("2", tuition.id() + ",", "04,", amounts, 500, 0, 0);
    }

    private void openDue() {
        openFeesAsAdmin();
        click(fv(R.id.btnFeesDue));
        assertTrue(fragment() instanceof FeesDue);
    }

    private AbsListView students() {
        return fv(R.id.lstStudents);
    }

    @Test
    public void aClassListsEachStudentWithFeesDue() {
        openDue();
        // Next without a class selected is refused.
        click(view(R.id.frmNext));
        okAlert("Please select a class");
        tap(fv(R.id.grdClassandSections), "Class 1-A");
        assertTrue(fragment() instanceof FeesDueStudent);
        assertEquals("Class 1-A", ftext(R.id.lblClassName));

        // Student 2 owes every month after April. In April that list is empty, and the expected
        // text then drops the tuition line.
        List<String> binaDue = dueNames.subList(1, dueNames.size());
        String binaMonths = (binaDue.isEmpty() ? "" : "Tuition Fee: " + String.join(", ", binaDue) + " (Rs " + 500 * binaDue.size() + ")\n")
                + "Exam Fee: Annual (Rs 1000)";
        String chitraMonths = "Tuition Fee: " + String.join(", ", dueNames) + " (Rs " + 500 * dueNames.size() + ")\nExam Fee: Annual (Rs 1000)";
        // A Paid line appears only for a student who has paid something. In July student 2 shows
        // Not Paid 500 × 3 + 1000 = 2500 and student 3 shows 500 × 4 + 1000 = 3000. The fully paid
        // student 1 is absent, and numbering starts again at 1.
        assertEquals(Arrays.asList(
                "1. Bina Das", binaMonths, "Paid : 500", "Not Paid : " + (500 * binaDue.size() + 1000),
                "2. Chitra Rao", chitraMonths, "Not Paid : " + (500 * dueNames.size() + 1000)),
                listTexts(students()));
        assertEquals(View.VISIBLE, fv(R.id.btnSend).getVisibility());
        assertEquals(View.GONE, fv(R.id.lblNoStudentFound).getVisibility());

        // a class with nothing due shows the no-student panel
        click(view(R.id.frmBack));
        tap(fv(R.id.grdClassandSections), "Class 2-B");
        // Both heads were assigned to class 1 only, so Class 2-B owes nothing, and the list and
        // send button are hidden.
        assertEquals(View.VISIBLE, fv(R.id.lblNoStudentFound).getVisibility());
        assertEquals(View.GONE, fv(R.id.btnSend).getVisibility());
        assertEquals(View.GONE, students().getVisibility());

        click(fv(R.id.lblGoFeedBack));
        assertTrue(fragment() instanceof FeedbackFragment);
    }

    @Test
    public void tickedPastDueStudentsGetAnSms() {
        // Without this call the send is refused with a plan alert, as the last test shows.
        server.markPaid("1");
        openDue();
        tap(fv(R.id.grdClassandSections), "Class 1-A");
        click(fv(R.id.btnSend));
        okAlert("Please select atleast one student!");
        assertTrue(db().table("sms").all().isEmpty());

        // Tapping a row's student area ticks that student.
        click(row(students(), "1. Bina Das").findViewById(R.id.lnrStudent));
        click(row(students(), "2. Chitra Rao").findViewById(R.id.lnrStudent));
        click(fv(R.id.btnSend));
        okAlert("SMS sent to the parents of 2 students");
        assertTrue(fragment() instanceof MenuScreenFragment);

        // One row per ticked student, in student-id order; student 3's message carries the full
        // amount due.
        List<Db.Row> sms = db().table("sms").where("kind", "fees_due");
        assertEquals(2, sms.size());
        assertRow(sms.get(0), "student_id", "2", "mobile", "9811111112");
        assertRow(sms.get(1), "student_id", "3", "mobile", "9811111113");
        assertTrue(sms.get(1).s("message"), sms.get(1).s("message").contains("Rs " + (500 * dueNames.size() + 1000)));
    }

    @Test
    public void noSmsWithoutAPaidPlan() {
        openDue();
        tap(fv(R.id.grdClassandSections), "Class 1-A");
        click(row(students(), "2. Chitra Rao").findViewById(R.id.lnrStudent));
        click(fv(R.id.btnSend));
        // A refused send stays on the list screen and writes no sms row.
        okAlert("Your plan does not cover these students: Chitra Rao");
        assertTrue(fragment() instanceof FeesDueStudent);
        assertTrue(db().table("sms").all().isEmpty());
    }
}
