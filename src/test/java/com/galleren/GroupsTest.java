/*
 * End-to-end tests of student groups, opened as the seeded admin through Manage Records and Add
 * Group. Data is seeded by inserting straight into the groups and group_members tables, while
 * checks read the members back through GroupsModule and the table rows. The helpers chain the
 * screens: editGroup opens a group's edit screen and waits for its members to load, and
 * addStudents walks from there through class and student selection to submit. Rows are found by
 * their text because the lists number members as "1. First Last".
 */
package com.galleren;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.fragments.GroupAddEdit;
import com.galleren.fragments.GroupList;
import com.galleren.fragments.GroupSelectClass;
import com.galleren.fragments.GroupSelectStudent;
import com.galleren.fragments.ViewRecords;
import com.galleren.stub.Db;
import com.galleren.stub.GroupsModule;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Groups of students (menu → Manage Records → Add Group → GroupList), each from SplashActivity
 * as the seeded admin.
 */
public class GroupsTest extends AppTestBase {

    /**
     * Each test starts the app fresh as the admin and ends on the group list.
     */
    private void openGroups() {
        signInAdmin();
        startApp();
        click(view(R.id.lnrViewRecords));
        assertTrue(fragment() instanceof ViewRecords);
        click(view(R.id.btnAddGroup));
        assertTrue(fragment() instanceof GroupList);
    }

    /**
     * Writes the group and its members directly into the server's tables for school 1, with status
     * "1" as the app expects, so tests start from known data without using the screens.
     */
    private Db.Row group(String name, String... memberIds) {
        Db.Row g = db().table("groups").insert(new Db.Row("school_id", "1", "group_name", name, "status", "1"));
        for (String id : memberIds) db().table("group_members").insert(new Db.Row("group_id", g.id(), "student_id", id));
        return g;
    }

    private View groupRow(String name) {
        return rowWithText((ViewGroup) view(R.id.lstClassandSections), name);
    }

    /** The first names of the group's members on the server. */
    private List<String> members(Db.Row g) {
        List<String> out = new ArrayList<>();
        // The members come from the server's own lookup, and their first names are returned in its
        // order.
        for (Db.Row st : GroupsModule.members(db(), g.id())) out.add(st.s("first_name"));
        return out;
    }

    private void back() {
        // Goes back one screen and settles, so that the previous fragment has reloaded before it
        // is checked.
        current.onBackPressed();
        settle();
    }

    /** Opens the group's edit screen from the list and waits for its members. */
    private void editGroup(String name) {
        click(groupRow(name).findViewById(R.id.lblEdit));
        assertTrue(fragment() instanceof GroupAddEdit);
        // The edit screen shows either the member list or "not found", depending on what loads, so
        // the wait accepts either.
        waitFor("the members", () -> view(R.id.lstStudents).getVisibility() == View.VISIBLE
                || view(R.id.lblNotFound).getVisibility() == View.VISIBLE);
        settle();
    }

    private View memberRow(String text) {
        return rowWithText((ViewGroup) view(R.id.lstStudents), text);
    }

    /** GroupAddEdit → select students → a class → tick these students → submit. */
    private void addStudents(String className, String... names) {
        click(view(R.id.lblSelectStudents));
        assertTrue(fragment() instanceof GroupSelectClass);
        click(rowWithText((ViewGroup) view(R.id.grdClassandSections), className).findViewById(R.id.frmClass));
        assertTrue(fragment() instanceof GroupSelectStudent);
        waitFor("the students", () -> view(R.id.lstStudents).getVisibility() == View.VISIBLE);
        // Each name is matched as part of the row text, so a first name alone is enough.
        for (String n : names) click(findRowContaining((ViewGroup) view(R.id.lstStudents), n).findViewById(R.id.lnrStudent));
        click(view(R.id.btnSubmit));
    }

    /** The list row one of whose texts contains this text (rows read "1. First Last"). */
    private static View findRowContaining(ViewGroup list, String text) {
        // The loop sees only the child views the list has created, so the list is laid out first;
        // no match fails the test instead of returning null.
        layOutTall(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            for (String t : texts(list.getChildAt(i))) if (t.contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text);
    }

    @Test
    public void listGroupsAndTheInfoLink() {
        openGroups();
        // With no groups the list shows the "No Group Found!" label.
        assertEquals(View.VISIBLE, view(R.id.lblNoClassFound).getVisibility());
        assertEquals("No Group Found!", ((TextView) view(R.id.lblNoClassFound)).getText().toString());
        click(view(R.id.img_info));
        assertEquals(current.getString(R.string.group_alert), alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        group("Choir", "1", "4");
        group("Chess Club");
        // Chess Club, Choir and Team 3 to 11 make 11 groups, more than fit on one screen.
        for (int i = 3; i <= 11; i++) group("Team " + i);
        // Going back and opening the list again makes it reload the groups inserted after it was
        // first shown.
        back();
        click(view(R.id.btnAddGroup));
        assertNotNull(groupRow("Choir"));
        assertNotNull(groupRow("Chess Club"));
        assertEquals(11, ((ListView) view(R.id.lstClassandSections)).getAdapter().getCount());
        // The last group must also be found, which needs the whole list laid out.
        assertNotNull(groupRow("Team 11"));
        assertEquals(View.GONE, view(R.id.lblNoClassFound).getVisibility());
    }

    @Test
    public void createAGroup() {
        openGroups();
        click(view(R.id.imgAddClass));
        assertTrue(fragment() instanceof GroupAddEdit);
        // An empty name is refused before any request is sent.
        click(view(R.id.lblSubmit));
        assertEquals("Please enter Group Name!", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        type(R.id.txtClassName, "Choir");
        click(view(R.id.lblSubmit));
        answerAlert("Group created successfully.", DialogInterface.BUTTON_POSITIVE);
        Db.Row g = db().table("groups").first("group_name", "Choir");
        assertNotNull(g);
        // A new group is stored as active.
        assertEquals("1", g.s("status"));

        // Students added from the same screen join the new group.
        addStudents("Class 1-A", "Arun", "Chitra");
        // The new group stays open on the edit screen, so students picked straight after creating
        // it join that group.
        answerAlert("Group updated successfully.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(fragment() instanceof GroupAddEdit);
        assertEquals(List.of("Arun", "Chitra"), members(g));
        assertNotNull(memberRow("2. Chitra Rao"));

        back();
        assertTrue(fragment() instanceof GroupList);
        editGroup("Choir");
        assertNotNull(memberRow("1. Arun Kumar"));
        assertNotNull(memberRow("2. Chitra Rao"));
    }

    @Test
    public void addStudentsToAGroup() {
        Db.Row choir = group("Choir");
        openGroups();
        editGroup("Choir");
        assertEquals(View.VISIBLE, view(R.id.lblNotFound).getVisibility());

        // None ticked is checked.
        addStudents("Class 1-A");
        assertEquals("Please select atleast one Student!", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        // The two backs return from the student screen and the class screen to the edit screen.
        back();
        back();

        addStudents("Class 1-A", "Arun", "Chitra");
        answerAlert("Group updated successfully.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(fragment() instanceof GroupAddEdit);
        assertNotNull(memberRow("1. Arun Kumar"));
        assertNotNull(memberRow("2. Chitra Rao"));

        // Students of another class join; the members of the first class stay.
        addStudents("Class 2-B", "Dev");
        answerAlert("Group updated successfully.", DialogInterface.BUTTON_POSITIVE);
        // Adding from a second class appends to the group and keeps the earlier members.
        assertEquals(List.of("Arun", "Chitra", "Dev"), members(choir));

        // Opened again from the list, the group shows its members.
        back();
        assertTrue(fragment() instanceof GroupList);
        editGroup("Choir");
        assertNotNull(memberRow("1. Arun Kumar"));
        assertNotNull(memberRow("2. Chitra Rao"));
        assertNotNull(memberRow("3. Dev Menon"));
    }

    @Test
    public void editAGroupAndRemoveAMember() {
        // Students 1 and 4 are Arun and Dev, so they list as "1. Arun Kumar" and "2. Dev Menon".
        Db.Row choir = group("Choir", "1", "4");
        openGroups();
        editGroup("Choir");
        assertEquals("EDIT GROUP", ((TextView) view(R.id.lblAddEditClass)).getText().toString());
        assertEquals("Choir", ((TextView) view(R.id.txtClassName)).getText().toString());

        type(R.id.txtClassName, "Choir Team");
        // Remove only ticks the row's checkbox, and the submit removes whatever is ticked, so
        // unticking Arun keeps him and ticking Dev removes him.
        click(memberRow("1. Arun Kumar").findViewById(R.id.lblRemove));
        settle();
        assertTrue("Remove ticks the row", ((CheckBox) memberRow("1. Arun Kumar").findViewById(R.id.checkBox)).isChecked());
        click(memberRow("1. Arun Kumar").findViewById(R.id.checkBox));
        assertFalse(((CheckBox) memberRow("1. Arun Kumar").findViewById(R.id.checkBox)).isChecked());
        click(memberRow("2. Dev Menon").findViewById(R.id.checkBox));
        click(view(R.id.lblSubmit));
        answerAlert("Group updated successfully.", DialogInterface.BUTTON_POSITIVE);

        assertNotNull(memberRow("1. Arun Kumar"));
        assertNull(memberRow("2. Dev Menon"));
        // The group row read here must show the new name, and the group stays active.
        assertEquals("Choir Team", choir.s("group_name"));
        assertEquals("1", choir.s("status"));
        assertEquals(List.of("Arun"), members(choir));
        back();
        // Back on the list the group appears only under its new name.
        assertNotNull(groupRow("Choir Team"));
        assertNull(groupRow("Choir"));
    }

    @Test
    public void deleteAGroupAfterItsConfirmation() {
        Db.Row choir = group("Choir", "1", "4");
        openGroups();
        click(groupRow("Choir").findViewById(R.id.lblDelete));
        assertEquals("Do you want to delete this group?", alertMessage());
        // Cancelling the confirmation leaves the group in place.
        pressAlert(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(db().table("groups").get(choir.id()));

        click(groupRow("Choir").findViewById(R.id.lblDelete));
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        answerAlert("Group deleted successfully.", DialogInterface.BUTTON_POSITIVE);
        assertNull(db().table("groups").get(choir.id()));
        // Deleting the group also deletes its member rows, and the list falls back to its empty
        // label.
        assertTrue(db().table("group_members").where("group_id", choir.id()).isEmpty());
        assertEquals("No Group Found!", ((TextView) view(R.id.lblNoClassFound)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.lblNoClassFound).getVisibility());
    }

    // ---- rules and error paths ----

    @Test
    public void aSecondGroupOfTheSameNameIsRefusedAndATeacherCannotChangeGroups() throws Exception {
        group("Choir");
        openGroups();
        click(view(R.id.imgAddClass));
        type(R.id.txtClassName, "choir");
        click(view(R.id.lblSubmit));
        // Names are compared without case, so "choir" clashes with "Choir" and no second group is
        // stored.
        answerAlert("A group with this name already exists!", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, db().table("groups").all().size());

        signInTeacher();
        // The server itself refuses a teacher's delete, so the check does not rely on the app
        // hiding the screen.
        String answer = serverCall("school_groups-delete_group", "group_id", "1");
        assertTrue(answer, answer.contains("Only the school admin"));
        assertEquals(1, db().table("groups").all().size());
    }

    @Test
    public void anEndedSessionReturnsToLogin() {
        openGroups();
        // Deleting every session ends the admin's login on the server while the app is still open.
        db().table("sessions").deleteWhere(r -> true);
        click(view(R.id.imgAddClass));
        type(R.id.txtClassName, "Choir");
        click(view(R.id.lblSubmit));
        waitFor("the login screen", () -> org.robolectric.Shadows.shadowOf(current).peekNextStartedActivity() != null);
        follow();
        // The next request must send the user back to the login screen, and the group must not be
        // created.
        assertTrue(current instanceof Login);
        assertTrue(db().table("groups").all().isEmpty());
    }
}
