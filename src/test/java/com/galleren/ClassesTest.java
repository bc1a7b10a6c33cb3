/*
 * Drives the class and subject screens end to end under Robolectric, signing in as the seeded
 * admin and tapping real views, then checks both what the screen shows and the rows left in the
 * stub database. Each test starts from the private helper that opens the class list or the subject
 * master. It acts through alerts that must be answered before the next step, then reads results
 * back with classRow, subject and the list-row lookups. The seed holds two classes, Class 1-A with
 * id 1 and Class 2-B with id 2, and Class 1-A has students. Some tests also call the server
 * directly to show it keeps the delete rules without the screen.
 */
package com.galleren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.fragments.AddOrEditClassList;
import com.galleren.fragments.AddOrEditClassView;
import com.galleren.fragments.AddorEditSubjectFragment;
import com.galleren.fragments.SubjectMasterFragment;
import com.galleren.fragments.ViewRecords;
import com.galleren.stub.Db;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Add, edit / deactivate and delete classes (menu → Manage Records → Add Class), and add, edit
 * and delete subjects (menu → Manage Subjects), each from SplashActivity as the seeded admin.
 */
public class ClassesTest extends AppTestBase {

    /** From the start, logged in as the admin, to the class list. */
    private void openClassList() {
        // The admin is signed in before the app starts, and each fragment check confirms that a
        // tap reached the expected screen before the next tap depends on it.
        signInAdmin();
        startApp();
        click(view(R.id.lnrViewRecords));
        assertTrue(fragment() instanceof ViewRecords);
        click(view(R.id.btnAddClass));
        assertTrue(fragment() instanceof AddOrEditClassList);
    }

    /**
     * Scans every class row and returns the first whose name and section both match exactly, or
     * null when none does; tests use null to prove a class was never created or was deleted, and a
     * class without a section is looked up with an empty section.
     */
    private Db.Row classRow(String number, String section) {
        for (Db.Row c : db().table("classes").all()) {
            if (c.s("class_name").equals(number) && c.s("class_section").equals(section)) return c;
        }
        return null;
    }

    /** The list row whose class label is this text. */
    private View classListRow(String label) {
        // List rows label a class as "Class: " followed by name, dash and section, so Class 2 with
        // section B is found as "Class: Class 2-B", while a class with no section has no dash, as
        // "Class 4" shows; on failure the message lists every text the list held.
        View row = rowWithText((ListView) view(R.id.lstClassandSections), "Class: " + label);
        assertNotNull("row " + label + " in " + texts(view(R.id.lstClassandSections)), row);
        return row;
    }

    @Test
    public void addAClass() {
        // The seeded Class 1-A must be listed before anything is added, proving the list loaded.
        openClassList();
        assertNotNull(classListRow("Class 1-A"));
        click(view(R.id.imgAddClass));
        assertTrue(fragment() instanceof AddOrEditClassView);

        // Submitting the empty form must raise the name alert and write nothing, which the null
        // lookup of a blank class confirms.
        click(view(R.id.lblSubmit));
        assertEquals("Please enter Class Name!", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertNull(classRow("", ""));

        type(R.id.txtClassName, "Class 3");
        type(R.id.txtSectionName, "C");
        click(view(R.id.lblSubmit));
        answerAlert("Class added successfully.", DialogInterface.BUTTON_POSITIVE);

        assertTrue(fragment() instanceof AddOrEditClassList);
        View row = classListRow("Class 3-C");
        assertEquals("Active", ((TextView) row.findViewById(R.id.lblClassStatus)).getText().toString());
        Db.Row added = classRow("Class 3", "C");
        assertNotNull(added);
        // A new class is stored with status "1", which the list shows as Active.
        assertEquals("1", added.s("status"));

        // The new class is offered by the class pickers (here the record search's class picker).
        pressBack();
        // Back returns to ViewRecords, whose class picker must now offer the new class by its
        // name-dash-section label.
        assertTrue(fragment() instanceof ViewRecords);
        click(view(R.id.btnClass));
        assertNotNull(withText("Class 3-C"));
    }

    @Test
    public void editAClassAndMakeItInactive() {
        openClassList();
        // Class 2-B is the seeded class with id 2, as the later get("2") confirms.
        click(classListRow("Class 2-B").findViewById(R.id.lblEdit));
        assertTrue(fragment() instanceof AddOrEditClassView);
        assertEquals("EDIT CLASS", ((TextView) view(R.id.lblAddEditClass)).getText().toString());
        assertEquals("Class 2", ((TextView) view(R.id.txtClassName)).getText().toString());

        type(R.id.txtSectionName, "D");
        // The inactive choice is confirmed here and saved by the submit that follows.
        click(view(R.id.lnrInactive));
        assertEquals("Are you sure?", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        click(view(R.id.lblSubmit));
        answerAlert("Class updated successfully.", DialogInterface.BUTTON_POSITIVE);

        assertTrue(fragment() instanceof AddOrEditClassList);
        View row = classListRow("Class 2-D");
        assertEquals("Inactive", ((TextView) row.findViewById(R.id.lblClassStatus)).getText().toString());
        // Section D and status "0" sit on the same row id 2, so the edit changed the class rather
        // than adding a second one.
        Db.Row c = db().table("classes").get("2");
        assertEquals("D", c.s("class_section"));
        assertEquals("0", c.s("status"));

        // An inactive class is no longer offered by the pickers.
        pressBack();
        // The picker still offers Class 1-A but not the inactive Class 2-D; the absence is
        // searched for over the whole window's decor view.
        click(view(R.id.btnClass));
        assertNotNull(withText("Class 1-A"));
        assertNull(withText(current.getWindow().getDecorView(), "Class 2-D"));
    }

    @Test
    public void deleteAClassOnlyWhenItHasNoStudentsOrFees() {
        // Class 4 is inserted with an empty section and no students or fees, so it is the one
        // class this test can delete.
        db().table("classes").insert(new Db.Row("school_id", "1", "class_name", "Class 4", "class_section", "", "status", "1"));
        openClassList();

        // Class 1-A has students: the screen refuses.
        click(classListRow("Class 1-A").findViewById(R.id.lblDelete));
        // The refusal appears at once, with no confirmation asked first.
        assertEquals("Class has active Students or Students having fees records. Cannot Delete", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        // A student added to Class 4 while its confirmation shows: the server refuses, the list stays.
        click(classListRow("Class 4").findViewById(R.id.lblDelete));
        assertEquals("Do you want to delete this class?", alertMessage());
        // The student is inserted after the confirmation shows but before it is accepted, so only
        // the server's own check can catch it.
        Db.Row late = db().table("students").insert(new Db.Row("school_id", "1", "class_id", classRow("Class 4", "").id()));
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        answerAlert("Class has active Students or Students having fees records. Cannot Delete", DialogInterface.BUTTON_POSITIVE);
        assertTrue(((ListView) view(R.id.lstClassandSections)).getAdapter().getCount() > 0);
        // Removing the late student leaves Class 4 empty again, so the next delete succeeds.
        db().table("students").delete(late.id());

        // The empty class goes, after its confirmation.
        click(classListRow("Class 4").findViewById(R.id.lblDelete));
        assertEquals("Do you want to delete this class?", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        answerAlert("Class deleted successfully.", DialogInterface.BUTTON_POSITIVE);
        // The stored row and the list row are both gone while Class 2-B stays, so only the chosen
        // class was removed.
        assertNull(classRow("Class 4", ""));
        assertNull(rowWithText((ListView) view(R.id.lstClassandSections), "Class: Class 4"));
        assertNotNull(classListRow("Class 2-B"));
    }

    // ---- subjects ----

    /** From the start, logged in as the admin, to the subject master. */
    private void openSubjects() {
        signInAdmin();
        startApp();
        // The subject master opens straight from its menu tile, with no screen in between as the
        // class list has.
        click(view(R.id.lnrSubjects));
        assertTrue(fragment() instanceof SubjectMasterFragment);
    }

    private View subjectRow(String name) {
        // Returns null rather than failing when no row holds the name, so tests can assert a
        // subject's absence.
        return rowWithText((ViewGroup) view(R.id.rcvSubjectlist), name);
    }

    /** Taps a class in the subject form's class grid. */
    private void tickClass(String name) {
        // Grid cells are matched by their label and the tap goes to the cell's frame, which
        // toggles the class on or off, as the edit test's change from class 1 to class 2 shows.
        View cell = rowWithText((ViewGroup) view(R.id.grdClassandSections), name);
        assertNotNull("class " + name, cell);
        click(cell.findViewById(R.id.frmClass));
    }

    /** Picks a class in the subject master's class filter. */
    private void filterByClass(String name) {
        click(view(R.id.txtClass));
        // The filter opens a list dialog whose items are read through the Robolectric shadow,
        // checked for the wanted label and clicked by index; settle then lets the list reload for
        // that class.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(picker).getItems());
        assertTrue(items.toString(), items.contains(name));
        shadowOf(picker).clickOnItem(items.indexOf(name));
        settle();
    }

    private Db.Row subject(String name) {
        // Tests rely on this giving null once the subject has been deleted.
        return db().table("subjects").first("subject_name", name);
    }

    @Test
    public void addASubjectAndTickItsClasses() {
        openSubjects();
        assertNull(subjectRow("Science"));
        click(view(R.id.btnCreateSubject));
        assertTrue(fragment() instanceof AddorEditSubjectFragment);

        // Two validation steps, no name and then a two-letter name, are each refused before
        // anything is saved; three letters is the minimum.
        click(view(R.id.btnSave));
        assertEquals("Enter subject title.", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        type(R.id.txtsubject_name, "Sc");
        click(view(R.id.btnSave));
        assertEquals("Subject name should have minimum 3 character", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        type(R.id.txtsubject_name, "Science");
        type(R.id.txtsubject_shrtname, "SCI");
        // Ticking Class 1-A stores its id, so assigned_class reads "1".
        tickClass("Class 1-A");
        click(view(R.id.btnSave));
        answerAlert("Subject added successfully.", DialogInterface.BUTTON_POSITIVE);

        assertTrue(fragment() instanceof SubjectMasterFragment);
        assertNotNull(subjectRow("Science"));
        assertEquals("1", subject("Science").s("assigned_class"));
        assertEquals("SCI", subject("Science").s("short_name"));

        // Science shows under Class 1-A only; under Class 2-B the list has no subjects at all and
        // the empty label shows.
        filterByClass("Class 1-A");
        assertNotNull(subjectRow("Science"));
        filterByClass("Class 2-B");
        assertNull(subjectRow("Science"));
        assertEquals(View.VISIBLE, view(R.id.lblNoSubject).getVisibility());
    }

    @Test
    public void editASubjectAndChangeItsClasses() {
        // Maths starts assigned to class 1 alone.
        db().table("subjects").insert(new Db.Row("school_id", "1", "subject_name", "Maths", "short_name", "MAT",
                "assigned_class", "1"));
        openSubjects();
        click(subjectRow("Maths").findViewById(R.id.lblSubjectEdit));
        assertTrue(fragment() instanceof AddorEditSubjectFragment);
        // Waits until the form shows the stored name, so the edits below are not typed into a form
        // still loading.
        waitFor("the subject", () -> "Maths".equals(((TextView) view(R.id.txtsubject_name)).getText().toString()));
        settle();

        type(R.id.txtsubject_name, "Mathematics");
        // Ticks toggle: Class 1-A was assigned and is now unticked, Class 2-B is ticked, so the
        // stored value changes from "1" to "2".
        tickClass("Class 1-A");
        tickClass("Class 2-B");
        click(view(R.id.btnSave));
        answerAlert("Subject updated successfully.", DialogInterface.BUTTON_POSITIVE);

        assertTrue(fragment() instanceof SubjectMasterFragment);
        assertNotNull(subjectRow("Mathematics"));
        assertNull(subjectRow("Maths"));
        assertEquals("2", subject("Mathematics").s("assigned_class"));
        filterByClass("Class 2-B");
        assertNotNull(subjectRow("Mathematics"));
    }

    @Test
    public void deleteASubjectOnlyWhenItIsNotAssigned() {
        // Maths is assigned to class 1 and Drawing to no class, giving one refused and one allowed
        // delete.
        db().table("subjects").insert(new Db.Row("school_id", "1", "subject_name", "Maths", "short_name", "MAT",
                "assigned_class", "1"));
        db().table("subjects").insert(new Db.Row("school_id", "1", "subject_name", "Drawing", "short_name", "DRW",
                "assigned_class", ""));
        openSubjects();

        click(subjectRow("Maths").findViewById(R.id.lblSubjectDelete));
        assertEquals("This subject is assigned to class", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(subject("Maths"));

        // The unassigned subject asks for confirmation, then leaves both the table and the list
        // while Maths stays listed.
        click(subjectRow("Drawing").findViewById(R.id.lblSubjectDelete));
        assertEquals("Do you want to delete this subject?", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        answerAlert("Subject deleted successfully.", DialogInterface.BUTTON_POSITIVE);
        assertNull(subject("Drawing"));
        assertNull(subjectRow("Drawing"));
        assertNotNull(subjectRow("Maths"));
    }

    // ---- rules and error paths ----

    @Test
    public void aClassWithFeeRecordsIsNotDeletedAndTheServerRefusesToo() throws Exception {
        // Class 5 has no students but one fee head linked to it, so the fee record alone must
        // block the delete.
        Db.Row feeClass = db().table("classes").insert(new Db.Row("school_id", "1", "class_name", "Class 5",
                "class_section", "", "status", "1"));
        db().table("fee_head_classes").insert(new Db.Row("fees_head_id", "1", "class_id", feeClass.id(), "amount", "100"));
        openClassList();
        click(classListRow("Class 5").findViewById(R.id.lblDelete));
        assertEquals("Class has active Students or Students having fees records. Cannot Delete", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        // The server keeps the rule itself, for the fee records and for the students.
        assertTrue(serverCall("school_classes-delete_class_name", "class_id", feeClass.id()).contains("Cannot Delete"));
        assertTrue(serverCall("school_classes-delete_class_name", "class_id", "1").contains("Cannot Delete"));
        assertNotNull(classRow("Class 5", ""));
        assertNotNull(classRow("Class 1", "A"));
    }

    @Test
    public void aClassThatExistsIsRefused() {
        openClassList();
        click(view(R.id.imgAddClass));
        // Lowercase "class 1" and "a" are refused as the existing Class 1-A, so the duplicate
        // check ignores case; the table keeps its two seeded classes.
        type(R.id.txtClassName, "class 1");
        type(R.id.txtSectionName, "a");
        click(view(R.id.lblSubmit));
        answerAlert("This class already exists!", DialogInterface.BUTTON_POSITIVE);
        assertTrue("the form stays open", fragment() instanceof AddOrEditClassView);
        assertEquals(2, db().table("classes").all().size());
    }

    @Test
    public void theServerRefusesAnAssignedSubjectAndASecondSubjectOfTheSameName() throws Exception {
        // The class ids are stored as one comma-separated value.
        db().table("subjects").insert(new Db.Row("school_id", "1", "subject_name", "Maths", "short_name", "MAT",
                "assigned_class", "1,2"));
        openSubjects();
        click(subjectRow("Maths").findViewById(R.id.lblSubjectDelete));
        // This refusal text differs from the one the delete test gets for a subject assigned to
        // class 1 alone.
        assertEquals("Cannot delete. This subject is already assigned to classes. First un-assign the classes and then delete.",
                alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        click(view(R.id.btnCreateSubject));
        // "maths" clashes with Maths regardless of case; the form stays open and the table still
        // holds one subject.
        type(R.id.txtsubject_name, "maths");
        click(view(R.id.btnSave));
        answerAlert("This subject already exists!", DialogInterface.BUTTON_POSITIVE);
        assertTrue("the form stays open", fragment() instanceof AddorEditSubjectFragment);
        assertEquals(1, db().table("subjects").all().size());

        // The server keeps its own rule: an assigned subject is not deleted, whatever asks.
        assertTrue(serverCall("subjects-subjects_delete", "subject_id", subject("Maths").id()).contains("Cannot delete"));
        assertNotNull(subject("Maths"));
    }

    @Test
    public void anEndedSessionReturnsToLogin() {
        openClassList();
        // Clearing every session leaves the app showing a signed-in screen while the server holds
        // no session.
        db().table("sessions").deleteWhere(r -> true);
        click(view(R.id.imgAddClass));
        type(R.id.txtClassName, "Class 6");
        click(view(R.id.lblSubmit));
        // The submit leads to starting the login activity; waitFor polls until that start is
        // queued, and follow is expected to make it current, as the next check confirms.
        waitFor("the login screen", () -> shadowOf(current).peekNextStartedActivity() != null);
        follow();
        assertTrue(current instanceof Login);
        // No Class 6 row exists, so the refused submit saved nothing.
        assertNull(classRow("Class 6", ""));
    }

    private void pressBack() {
        // Back goes to the current activity, and settle lets the resulting fragment change finish
        // before the next check.
        current.onBackPressed();
        settle();
    }
}
