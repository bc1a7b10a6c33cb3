/*
 * Drives the class time table screen as the admin and then as a teacher. The admin picks a class,
 * fills cells through the long-press subject dialog, adds and removes period rows within the limit
 * of ten, and saves. The test then reads the stored JSON from the timetables table and reloads
 * each class. Subjects are inserted into db() before the screen opens, each tied to class ids. The
 * error tests check the alerts shown for editing or saving with no class or with no change.
 */
package com.galleren;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galleren.fragments.TimeTableFragment;
import com.galleren.stub.Db;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class time table (menu → Class Time Table → TimeTableFragment). */
public class TimeTableTest extends AppTestBase {

    /**
     * Day label ids in row order, Monday first; cell() indexes it by its day argument, 0 to 5.
     */
    private static final int[] DAYS = {R.id.lblDay1, R.id.lblDay2, R.id.lblDay3, R.id.lblDay4, R.id.lblDay5, R.id.lblDay6};

    private void openTimeTable() {
        signInAdmin();
        startApp();
        click(menuTile("Class Time Table"));
        assertTrue(fragment() instanceof TimeTableFragment);
    }

    /** The grid laid out tall, so that every period row is bound. */
    private RecyclerView grid() {
        RecyclerView rv = view(R.id.rcvTimeTable);
        layOutTall(rv);
        return rv;
    }

    private int rows() {
        return grid().getAdapter().getItemCount();
    }

    /** The cell of a period (0 = the first row) and day (0 = Monday). */
    private TextView cell(int period, int day) {
        // The adapter position is the period number. A null holder means that row was not bound,
        // and the assertion names it.
        RecyclerView.ViewHolder h = grid().findViewHolderForAdapterPosition(period);
        assertNotNull("period row " + period, h);
        return h.itemView.findViewById(DAYS[day]);
    }

    private void pickClass(String name) {
        click(view(R.id.txtClassName));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Items are matched on the adapter's toString text. A match clicks by index and returns,
        // so only an unmatched name reaches the AssertionError.
        for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) {
            if (d.getListView().getAdapter().getItem(i).toString().equals(name)) {
                shadowOf(d).clickOnItem(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + name + " in the class picker");
    }

    /** Long-presses a cell and picks this subject in the subject dialog; "Others" takes the typed name. */
    private void setCell(int period, int day, String subject, String typed) {
        cell(period, day).performLongClick();
        settle();
        // The subject dialog is a platform DialogFragment, found by tag on the activity's
        // FragmentManager.
        DialogFragment dialog = (DialogFragment) current.getFragmentManager().findFragmentByTag("TimeTableSubjectDialog");
        assertNotNull("the subject dialog", dialog);
        ListView list = dialog.getView().findViewById(R.id.lstSubjects);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(subject)) {
                // performItemClick needs a row view, so one is built from the adapter for that
                // position.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                settle();
                // When a typed name is given it goes into txtOthers and OK is pressed; otherwise
                // the item click is the last step.
                if (typed != null) {
                    ((EditText) dialog.getView().findViewById(R.id.txtOthers)).setText(typed);
                    click(dialog.getView().findViewById(R.id.btnOk));
                }
                return;
            }
        }
        throw new AssertionError("no " + subject + " in the subject dialog");
    }

    /**
     * Each subject belongs to school 1 and carries the short name shown in cells. Its
     * assigned_class is set as given, e.g. "1" for Class 1-A.
     */
    private Db.Row subject(String name, String shortName, String classIds) {
        return db().table("subjects").insert(new Db.Row("school_id", "1", "subject_name", name,
                "short_name", shortName, "assigned_class", classIds));
    }

    @Test
    public void setATimeTable() {
        Db.Row eng = subject("English", "ENG", "1");
        subject("Maths", "MAT", "1");
        subject("History", "HIS", "2");
        openTimeTable();
        // Eight rows show even before a class is picked.
        assertEquals(8, rows());

        // A class with no saved table: eight empty rows.
        pickClass("Class 1-A");
        assertEquals(8, rows());
        assertEquals("", cell(0, 0).getText().toString());

        setCell(0, 0, "ENG", null);
        setCell(1, 1, "Others", "Yoga");
        assertEquals("ENG", cell(0, 0).getText().toString());
        assertEquals("Yoga", cell(1, 1).getText().toString());

        // Rows: up to ten, then one less.
        click(view(R.id.lblAddRow));
        click(view(R.id.lblAddRow));
        assertEquals(10, rows());
        click(view(R.id.lblAddRow));
        assertEquals("Maximum row count 10 reached.", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        click(view(R.id.lblDeleteRow));
        assertEquals(9, rows());

        click(view(R.id.lblSaveTimeTable));
        waitFor("the answer", () -> "Time table saved successfully.".equals(alertMessage()));
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        Db.Row t = db().table("timetables").first("class_id", "1");
        assertNotNull(t);
        // The stored JSON holds one object per row in its subject array, with day names as keys
        // and a matching _id key for each. ENG on Monday carries English's row id, while the typed
        // Yoga has an empty id.
        JsonArray periods = JsonParser.parseString(t.s("timetable")).getAsJsonObject().getAsJsonArray("subject");
        assertEquals(9, periods.size());
        JsonObject first = periods.get(0).getAsJsonObject();
        assertEquals("ENG", first.get("monday").getAsString());
        assertEquals(eng.id(), first.get("monday_id").getAsString());
        assertEquals("Yoga", periods.get(1).getAsJsonObject().get("tuesday").getAsString());
        assertEquals("", periods.get(1).getAsJsonObject().get("tuesday_id").getAsString());

        // Another class has its own (empty) table; the first one shows its saved table again.
        pickClass("Class 2-B");
        assertEquals(8, rows());
        assertEquals("", cell(0, 0).getText().toString());
        pickClass("Class 1-A");
        assertEquals(9, rows());
        assertEquals("ENG", cell(0, 0).getText().toString());
        assertEquals("Yoga", cell(1, 1).getText().toString());
        assertNull(db().table("timetables").first("class_id", "2"));

        // A teacher reads the table, without the Add row / Delete row controls.
        current.finish();
        signInTeacher();
        startApp();
        click(menuTile("Class Time Table"));
        // The teacher's screen hides the row controls, but picking a class still shows the saved
        // entries.
        assertFalse(view(R.id.lblAddRow).isShown());
        assertFalse(view(R.id.lblDeleteRow).isShown());
        pickClass("Class 1-A");
        assertEquals("ENG", cell(0, 0).getText().toString());
    }

    // ---- rules and error paths ----

    @Test
    public void withoutAClassNothingIsEditedOrSaved() {
        subject("English", "ENG", "1");
        openTimeTable();
        // A long-press with no class gives an alert and opens no subject dialog.
        cell(0, 0).performLongClick();
        settle();
        assertEquals("Select a class to Add/Edit Period.", alertMessage());
        assertNull(current.getFragmentManager().findFragmentByTag("TimeTableSubjectDialog"));
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        // Saving with no class gives its own alert, and the timetables table stays empty.
        click(view(R.id.lblSaveTimeTable));
        assertEquals("Select class and add period.", alertMessage());
        assertTrue(db().table("timetables").all().isEmpty());
    }

    @Test
    public void savingWithNoChangeIsRefused() {
        subject("English", "ENG", "1");
        openTimeTable();
        pickClass("Class 1-A");
        // Saving right after picking a class, with no cell set, is refused and nothing is stored.
        click(view(R.id.lblSaveTimeTable));
        assertEquals("please add period.", alertMessage());
        assertTrue(db().table("timetables").all().isEmpty());
    }
}
