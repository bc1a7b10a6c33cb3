/*
 * Drives the attendance screens end to end against the in-process API server: each test seeds
 * absences or payment state, signs in, walks from the home menu through fragments by clicking
 * views, and then checks both what the screen shows and the rows the server wrote. The calendar
 * helpers measure and lay out the calendar view, find its day cells by class name, read each
 * cell's date through reflection, and treat a cell as absent when its text carries a
 * foreground-colour span. Every click or back press ends in `settle()`, so each check runs only
 * after the app's server calls have finished.
 */
package com.galleren;

import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galleren.fragments.AbsentReportCalenderViewFragment;
import com.galleren.fragments.AttendenceTypeSelectFragment;
import com.galleren.fragments.MenuScreenFragment;
import com.galleren.fragments.MessagePreviewFragment;
import com.galleren.fragments.SelectClassSectionFragment;
import com.galleren.fragments.SelectStudentFragment;
import com.galleren.fragments.ViewAbsentReportList;
import com.galleren.fragments.ViewAbsentReportWithSearch;
import com.galleren.stub.Db;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Attendance (menu → Manage Attendance): mark absentees and alert their parents, a student's
 * absent report on a calendar, delete an absence.
 */
public class AttendanceTest extends AppTestBase {

    /**
     * Read once per test instance, so the seeded dates, the expected server dates and the labels
     * in one test all agree on the same day.
     */
    private final LocalDate today = LocalDate.now();

    /** From the start to the attendance menu. */
    private void openAttendance() {
        // Signs in before this call, so the splash screen leads to the home screen rather than the
        // login form.
        startApp();
        click(view(R.id.lnrMarkAttendance));
        assertTrue(fragment() instanceof AttendenceTypeSelectFragment);
    }

    /** The row of a list, grid or recycler view that holds this text, laid out tall first. */
    private View row(int listId, String text) {
        // Returns null rather than failing, so callers can use it to show a row is absent. The
        // list is laid out tall first, so rows that would sit below the screen are also built.
        return rowWithText((ViewGroup) view(listId), text);
    }

    /** The tappable part of a student picker's row. */
    private View studentRow(String label) {
        // Fails with the list's visible texts, which shows what the picker held when the label was
        // not found.
        View r = row(R.id.lstStudents, label);
        assertNotNull(label + " in " + texts(view(R.id.lstStudents)), r);
        // The inner layout is returned because the row's click listener sits there and not on the
        // row itself.
        return r.findViewById(R.id.lnrStudent);
    }

    private Db.Row student(String firstName) {
        // Returns the first seeded student with this first name; the tests rely on first names
        // being unique in the seed.
        return db().table("students").first("first_name", firstName);
    }

    /** An absence as the marking records it. */
    private void absent(Db.Row student, LocalDate day) {
        // Writes the same fields that marking through the app stores, so the report screens cannot
        // tell a seeded absence from a marked one.
        db().table("absences").insert(new Db.Row("school_id", "1", "student_id", student.id(),
                "class_id", student.s("class_id"), "date", day.toString(), "marked_by", "2", "message", "", "mobile", ""));
    }

    private List<Db.Row> absences(Db.Row student) {
        return db().table("absences").where("student_id", student.id());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The calendar's day cells (the library's DayView), laid out. */
    private List<TextView> dayCells() {
        MaterialCalendarView cal = view(R.id.calenderView);
        // The width is exact and the height is at most 1600, and layout then uses the measured
        // height, so the month grid gets real cells without an attached window.
        cal.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        cal.layout(0, 0, 1080, cal.getMeasuredHeight());
        List<TextView> out = new ArrayList<>();
        collectDays(cal, out);
        return out;
    }

    private static void collectDays(View v, List<TextView> out) {
        // Matches on the simple class name, so any view of that name counts, whatever its package.
        if (v.getClass().getSimpleName().equals("DayView")) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectDays(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static CalendarDay dateOf(TextView cell) {
        try {
            // Reads each cell's date through `getDate` by reflection; a missing method or a failed
            // call becomes an AssertionError.
            Method m = cell.getClass().getMethod("getDate");
            m.setAccessible(true);
            return (CalendarDay) m.invoke(cell);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static CalendarDay calendarDay(LocalDate d) {
        // This calendar counts months from zero, so month value 3 (March) becomes 2 here;
        // `redDays` adds the 1 back.
        return CalendarDay.from(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
    }

    /** The days the calendar draws as absent (the red circle's decoration) in the month shown. */
    private Set<LocalDate> redDays() {
        CalendarDay month = ((MaterialCalendarView) view(R.id.calenderView)).getCurrentDate();
        Set<LocalDate> out = new LinkedHashSet<>();
        for (TextView cell : dayCells()) {
            CalendarDay d = dateOf(cell);
            // The grid also draws days of the months before and after, so cells outside the month
            // shown are skipped.
            if (d.getYear() != month.getYear() || d.getMonth() != month.getMonth()) continue;
            CharSequence t = cell.getText();
            // An absent day is recognised by its decoration, a colour span on the cell text, and
            // not by any state of the cell.
            if (t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), ForegroundColorSpan.class).length > 0) {
                out.add(LocalDate.of(d.getYear(), d.getMonth() + 1, d.getDay()));
            }
        }
        return out;
    }

    /** Taps a day of the calendar's month. */
    private void tapDay(LocalDate day) {
        for (TextView cell : dayCells()) {
            // The visibility check skips hidden cells that carry the same date, so the tap lands
            // on the cell of the month shown.
            if (dateOf(cell).equals(calendarDay(day)) && cell.getVisibility() == View.VISIBLE) {
                click(cell);
                return;
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    private Set<LocalDate> days(LocalDate... d) {
        // A set, so repeated days collapse: on the 1st of a month, `days(first, today)` holds one
        // day, and the expected counts follow that size.
        return new LinkedHashSet<>(java.util.Arrays.asList(d));
    }

    @Test
    public void markAbsenteesAndAlertTheirParents() {
        signInTeacher();
        // Without the paid mark, students are crossed out and cannot be picked, as the last test
        // shows.
        server.markPaid("1");
        openAttendance();
        click(view(R.id.lblMarkAbsent));
        assertTrue(fragment() instanceof SelectClassSectionFragment);
        click(row(R.id.grdClassandSections, "Class 1-A").findViewById(R.id.frmClass));
        assertTrue(fragment() instanceof SelectStudentFragment);
        assertNotNull(row(R.id.lstStudents, "2. Bina Das"));

        // Pressing Next with nobody ticked must stop at an alert, before any server call.
        click(view(R.id.frmNext));
        assertEquals("Please select atleast one student", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        click(studentRow("1. Arun Kumar"));
        click(studentRow("3. Chitra Rao"));
        click(view(R.id.frmNext));
        assertTrue(fragment() instanceof MessagePreviewFragment);
        String template = db().table("schools").get("1").s("absent_template");
        // The preview shows the school's absent template as it is stored.
        assertEquals(template, text(R.id.lblMessage));
        assertEquals("Selected: 2", text(R.id.lblCount));

        click(view(R.id.btnSend));
        // Sending runs in the background, so the test waits for the result alert instead of
        // reading it right away.
        waitFor("the answer", () -> "Absent alert sent to the parents of 2 students.".equals(alertMessage()));
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(fragment() instanceof MenuScreenFragment);

        for (String name : new String[]{"Arun", "Chitra"}) {
            // Each ticked student gets exactly one absence for today, holding the template and
            // that student's mobile number.
            List<Db.Row> rows = absences(student(name));
            assertEquals(name, 1, rows.size());
            assertEquals(today.toString(), rows.get(0).s("date"));
            assertEquals(template, rows.get(0).s("message"));
            assertEquals(student(name).s("mobile"), rows.get(0).s("mobile"));
        }
        assertTrue(absences(student("Bina")).isEmpty());
        // One SMS row per ticked student: two students give two rows.
        assertEquals(2, db().table("sms").where("kind", "absent").size());
    }

    @Test
    public void viewAStudentsAbsentReport() {
        Db.Row arun = student("Arun");
        // One or two days, depending on whether today is the 1st.
        Set<LocalDate> thisMonth = days(today.withDayOfMonth(1), today);
        // The 10th of the previous month always exists, so this date is valid in any month.
        LocalDate lastMonth = today.minusMonths(1).withDayOfMonth(10);
        for (LocalDate d : thisMonth) absent(arun, d);
        absent(arun, lastMonth);
        // False in January: the previous month's absence then falls in last year and drops out of
        // the year count; for example, in January the year label shows only `thisMonth.size()`.
        boolean sameYear = lastMonth.getYear() == today.getYear();

        signInTeacher();
        openAttendance();
        click(view(R.id.lblViewAbsentReport));
        assertTrue(fragment() instanceof ViewAbsentReportWithSearch);

        // Found by name.
        type(R.id.txtFirstName, "Arun");
        click(view(R.id.btnSearch));
        assertTrue(fragment() instanceof ViewAbsentReportList);
        assertEquals("Class: Class 1-A", ((TextView) row(R.id.rcvlistDetails, "Arun Kumar").findViewById(R.id.lblClassName)).getText().toString());
        click(row(R.id.rcvlistDetails, "Arun Kumar"));
        waitFor("the absent report", () -> fragment() instanceof AbsentReportCalenderViewFragment);
        assertEquals("Arun Kumar   Class Class 1-A", text(R.id.lblName));
        assertEquals("Month Absent- " + thisMonth.size(), text(R.id.lblMonthCount));
        assertEquals("Year Absent- " + (thisMonth.size() + (sameYear ? 1 : 0)), text(R.id.lblYearCount));
        assertEquals(thisMonth, redDays());

        // Another month asks the server again.
        ((MaterialCalendarView) view(R.id.calenderView)).goToPrevious();
        settle();
        assertEquals("Month Absent- 1", text(R.id.lblMonthCount));
        // For example, in January this is 1, because December's single absence is the whole of
        // last year.
        assertEquals("Year Absent- " + (sameYear ? thisMonth.size() + 1 : 1), text(R.id.lblYearCount));
        assertEquals(days(lastMonth), redDays());

        // Found by class and date: the list marks today's absentees; a student with no absence gets the NoAbsent view.
        pressBack();
        pressBack();
        assertTrue(fragment() instanceof ViewAbsentReportWithSearch);
        click(view(R.id.lblClass));
        assertTrue(fragment() instanceof SelectClassSectionFragment);
        click(row(R.id.grdClassandSections, "Class 1-A").findViewById(R.id.frmClass));
        assertTrue(fragment() instanceof SelectStudentFragment);
        // The class route defaults to today, shown as day/month/two-digit year.
        assertEquals(today.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yy")), text(R.id.lbldatepick));
        // Only the searched student has an absence today in this test, so the count is 1 and only
        // that row shows the absent label.
        assertEquals("1", text(R.id.lblAbsentCount));
        assertEquals(View.VISIBLE, row(R.id.lstStudents, "1. Arun Kumar").findViewById(R.id.lblAbsent).getVisibility());
        assertEquals(View.GONE, row(R.id.lstStudents, "2. Bina Das").findViewById(R.id.lblAbsent).getVisibility());
        click(studentRow("2. Bina Das"));
        waitFor("the absent report", () -> fragment() instanceof AbsentReportCalenderViewFragment);
        assertEquals("Bina Das   Class Class 1-A", text(R.id.lblName));
        // With no absences the labels use a different wording from the one that counts absences.
        assertEquals("This month: 0", text(R.id.lblMonthCount));
        assertEquals("This year: 0", text(R.id.lblYearCount));
        assertTrue(redDays().isEmpty());
    }

    @Test
    public void deleteAnAbsence() {
        Db.Row chitra = student("Chitra");
        Set<LocalDate> thisMonth = days(today.withDayOfMonth(1), today);
        for (LocalDate d : thisMonth) absent(chitra, d);

        signInTeacher();
        openAttendance();
        click(view(R.id.lblViewAbsentReport));
        type(R.id.txtFirstName, "Chitra");
        click(view(R.id.btnSearch));
        click(row(R.id.rcvlistDetails, "Chitra Rao"));
        waitFor("the absent report", () -> fragment() instanceof AbsentReportCalenderViewFragment);
        assertEquals(thisMonth, redDays());

        // Cancel keeps it.
        tapDay(today);
        assertEquals("Are sure want to delete the record?", alertMessage());
        pressAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(thisMonth.size(), absences(chitra).size());

        tapDay(today);
        assertEquals("Are sure want to delete the record?", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        // Deletion goes through the server, so the test waits for its result alert before
        // checking.
        waitFor("the answer", () -> "Absent record deleted successfully.".equals(alertMessage()));
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        // The expected red days are the seeded ones minus today; on the 1st this leaves an empty
        // set and zero counts.
        Set<LocalDate> left = new LinkedHashSet<>(thisMonth);
        left.remove(today);
        assertEquals(left, redDays());
        assertEquals("Month Absent- " + left.size(), text(R.id.lblMonthCount));
        assertEquals("Year Absent- " + left.size(), text(R.id.lblYearCount));
        assertEquals(left.size(), absences(chitra).size());
        for (Db.Row a : absences(chitra)) assertFalse(a.s("date").equals(today.toString()));
    }

    @Test
    public void searchChecks() {
        signInTeacher();
        openAttendance();
        click(view(R.id.lblViewAbsentReport));

        // With both fields empty, the first check to fail is the one for the mobile number.
        click(view(R.id.btnSearch));
        assertEquals("Please enter mobile number", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        type(R.id.txtFirstName, "A");
        click(view(R.id.btnSearch));
        // A single character fails the minimum length check.
        assertEquals("Please enter minimum 2 characters", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        // Two spaces pass the length check, but the form still treats them as no detail.
        type(R.id.txtFirstName, "  ");
        click(view(R.id.btnSearch));
        assertEquals("Please give anyone detail for search", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(fragment() instanceof ViewAbsentReportWithSearch);

        // The name is cleared first so that only the mobile number drives the search; the test
        // expects it to match one student and leave out another.
        type(R.id.txtFirstName, "");
        type(R.id.txtMobile, "9811111112");
        click(view(R.id.btnSearch));
        assertTrue(fragment() instanceof ViewAbsentReportList);
        assertNotNull(row(R.id.rcvlistDetails, "Bina Das"));
        assertNull(row(R.id.rcvlistDetails, "Arun Kumar"));
    }

    @Test
    public void markingNeedsAPaidPlanAndAnActivatedTemplate() {
        // Unpaid (the billing stand-in): every student is "not paid", shown crossed and cannot be ticked.
        signInTeacher();
        openAttendance();
        click(view(R.id.lblMarkAbsent));
        click(row(R.id.grdClassandSections, "Class 1-A").findViewById(R.id.frmClass));
        View arun = studentRow("1. Arun Kumar");
        // The cross shows the student as unpaid; the finger tap below must not tick the row, so
        // Next still finds no selection.
        assertEquals(View.VISIBLE, arun.findViewById(R.id.imgCross).getVisibility());
        tap(arun);
        click(view(R.id.frmNext));
        assertEquals("Please select atleast one student", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        // Paid, but the school's absent template is not activated: the preview says so and does not send.
        server.markPaid("1");
        // Clearing the template after marking the school paid isolates the second condition the
        // preview checks.
        db().table("schools").get("1").put("absent_template", "");
        // Two back presses return to the attendance menu, so the picker is built again and fetches
        // the students with the paid state.
        pressBack();
        pressBack();
        click(view(R.id.lblMarkAbsent));
        click(row(R.id.grdClassandSections, "Class 1-A").findViewById(R.id.frmClass));
        arun = studentRow("1. Arun Kumar");
        assertEquals(View.GONE, arun.findViewById(R.id.imgCross).getVisibility());
        tap(arun);
        click(view(R.id.frmNext));
        assertTrue(fragment() instanceof MessagePreviewFragment);
        assertEquals("To activate this, Please send a request through FEEDBACK option.", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        click(view(R.id.btnSend));
        // The server log must not hold the send command, and no absence row may exist after the
        // press.
        assertFalse(server.log.contains("send_alerts-mobile_selected_student_msg_sending"));
        assertTrue(db().table("absences").all().isEmpty());
    }

    /** A finger's tap: unlike performClick it respects a view made unclickable. */
    private void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up at the same point inside the view, 50 ms apart, go through touch dispatch,
        // which honours the view's clickable and enabled state.
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        settle();
    }

    private void pressBack() {
        // Goes through the activity's back handling, so fragment back-stack pops happen as they
        // would for a user.
        current.onBackPressed();
        settle();
    }
}
