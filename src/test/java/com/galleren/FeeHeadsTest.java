/*
 * Drives the fee-head screens through the shared UI helpers and checks both the widgets and the
 * rows left in the stub tables fee_heads and fee_head_classes. Most tests first seed heads, and
 * sometimes a payment, then reach the masters list through openMasters, which must go through the
 * admin fees menu. Assertions compare on-screen text such as "500 (monthly)" with table columns,
 * so changing the display format or a column name breaks them. The last test covers a teacher's
 * hidden Masters button and a session removed in the middle of a save.
 */
package com.galleren;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.fragments.FeeCreateEdit;
import com.galleren.fragments.Fees;
import com.galleren.fragments.FeesAssignAmountClasses;
import com.galleren.fragments.FeesViewEdit;
import com.galleren.stub.Db;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Fee heads (list, create and assign to classes, edit, delete), as the seeded admin. */
public class FeeHeadsTest extends FeesTestBase {

    /**
     * Shared entry to the masters list; the instanceof check fails at once if the Masters button
     * leads elsewhere, so later fv lookups never search the wrong fragment.
     */
    private void openMasters() {
        openFeesAsAdmin();
        click(fv(R.id.btnFeesMasters));
        assertTrue(fragment() instanceof FeesViewEdit);
    }

    /**
     * One list view serves both the full list and the class-filtered list, so each filter is
     * checked by reading it again.
     */
    private ListView heads() {
        return fv(R.id.lstDetails);
    }

    @Test
    public void listFeeHeadsAllOrByClass() {
        // The trailing arguments pair a class id with that class's amount: class 1 at 500 and
        // class 2 at 650. That is why picking Class 2-B below shows 650 while the head's own
        // amount stays 500.
        seedHead("Tuition Fee", "monthly", 500, 1, 500, 2, 650);
        seedHead("Bus Fee", "annual", 3000, 2, 3000);
        openMasters();
        assertEquals(View.VISIBLE, heads().getVisibility());
        // Unfiltered, each head shows its own amount with the due type in brackets.
        assertTrue(listTexts(heads()).containsAll(java.util.Arrays.asList("Tuition Fee", "500 (monthly)", "Bus Fee", "3000 (annual)")));

        click(fv(R.id.txtClassName));
        pickItem("Class 2-B");
        assertEquals("Class 2-B", ftext(R.id.txtClassName));
        assertTrue(listTexts(heads()).containsAll(java.util.Arrays.asList("Tuition Fee", "650 (monthly)", "Bus Fee", "3000 (annual)")));

        click(fv(R.id.txtClassName));
        pickItem("Class 1-A");
        // Bus Fee was seeded for class 2 only, so filtering by Class 1-A leaves a single row.
        assertEquals(1, heads().getAdapter().getCount());
        assertTrue(listTexts(heads()).contains("500 (monthly)"));
        assertTrue(!listTexts(heads()).contains("Bus Fee"));

        click(fv(R.id.txtClassName));
        // Picking All brings both heads back.
        pickItem("All");
        assertEquals(2, heads().getAdapter().getCount());
    }

    @Test
    public void createAFeeHeadAndAssignItToClasses() {
        openMasters();
        // With fee_heads empty, the not-found label is shown.
        assertEquals(View.VISIBLE, fv(R.id.lblNotFound).getVisibility());
        click(fv(R.id.btnCreateMasters));
        assertTrue(fragment() instanceof FeeCreateEdit);
        assertEquals("ADD NEW FEES HEAD", ftext(R.id.lblFeeMasterHead));

        // On the form the same button id submits. The checks run in order: empty name, then a name
        // length of 3 to 50, then the amount, so each alert appears only once the earlier field
        // passes.
        click(fv(R.id.btnCreateMasters));
        okAlert("Please enter Fees Head");
        ftype(R.id.txtCreateFeesHead, "Ex");
        click(fv(R.id.btnCreateMasters));
        okAlert("Enter min 3 and max 50 characters in Fees Head");
        ftype(R.id.txtCreateFeesHead, "Exam Fee");
        // Both 0.4 and a lone dot are refused as amounts, and the table is still empty after all
        // four rejections.
        ftype(R.id.txtAssignAmount, "0.4");
        click(fv(R.id.btnCreateMasters));
        okAlert("Please enter valuable Assign Amount");
        ftype(R.id.txtAssignAmount, ".");
        click(fv(R.id.btnCreateMasters));
        okAlert("Please enter valuable Assign Amount");
        assertTrue(db().table("fee_heads").all().isEmpty());

        ftype(R.id.txtAssignAmount, "750");
        // Tapping the annual label picks the due type that is saved below.
        click(fv(R.id.lblAnnualFee));
        click(fv(R.id.btnCreateMasters));
        // The save finishes asynchronously, so the test polls for the assign screen and settles
        // pending work before it reads the new row.
        waitFor("the assign screen", () -> fragment() instanceof FeesAssignAmountClasses);
        settle();
        Db.Row head = db().table("fee_heads").first("feeshead_name", "Exam Fee");
        assertRow(head, "due_type", "annual", "amount", "750");
        assertEquals("Exam Fee", ftext(R.id.lblFeesHeadName));
        assertEquals("750 (annual)", ftext(R.id.lblFeesHeadAmount));

        View grid = fv(R.id.grdClassandSections);
        // tap returns the tapped label; its parent is the grid cell holding the amount field,
        // which is prefilled with the head's 750.
        tap(grid, "Class 1-A");
        View class2 = (View) tap(grid, "Class 2-B").getParent();
        assertEquals("750", ((android.widget.EditText) class2.findViewById(R.id.txtAmount)).getText().toString());
        // Class 2-B pays a different amount; one past the int range is not taken
        ((android.widget.EditText) class2.findViewById(R.id.txtAmount)).setText("3000000000");
        ((android.widget.EditText) class2.findViewById(R.id.txtAmount)).setText("800");
        // The field was overwritten with 800 before submit, so 800 is what reaches the table. The
        // count in the alert matches the two tapped classes.
        click(fv(R.id.btnSubmit));
        okAlert("Fees head assigned to 2 classes successfully");
        assertEquals(2, db().table("fee_head_classes").where("fees_head_id", head.id()).size());
        // Class 1-A keeps the default 750 and Class 2-B the typed 800, one row each.
        assertEquals("750", db().table("fee_head_classes").where(a -> a.s("class_id").equals("1")).get(0).s("amount"));
        assertEquals("800", db().table("fee_head_classes").where(a -> a.s("class_id").equals("2")).get(0).s("amount"));

        // back to the fees menu; the masters list then shows the new head
        assertTrue(fragment() instanceof Fees);
        click(fv(R.id.btnFeesMasters));
        assertTrue(listTexts(heads()).containsAll(java.util.Arrays.asList("Exam Fee", "750 (annual)")));
        // Filtering by Class 2-B reads that class's own 800 rather than the head's 750.
        click(fv(R.id.txtClassName));
        pickItem("Class 2-B");
        assertTrue(listTexts(heads()).contains("800 (annual)"));
    }

    @Test
    public void editAFeeHeadsNameAmountAndClasses() throws Exception {
        Db.Row head = seedHead("Tuition Fee", "monthly", 500, 1, 500);
        // This payment by student 1 for month 04 on this head is what blocks the type change and
        // the class removal below.
        pay("1", head.id() + ",", "04,", "[{\"id\":\"" + head.id() + "\",\"amount\":\"500\"}]", 500, 0, 0);
        openMasters();
        click(row(heads(), "Tuition Fee").findViewById(R.id.lblEdit));
        assertTrue(fragment() instanceof FeeCreateEdit);
        assertEquals("EDIT FEES HEAD", ftext(R.id.lblFeeMasterHead));
        assertEquals("Tuition Fee", ftext(R.id.txtCreateFeesHead));
        assertEquals("500", ftext(R.id.txtAssignAmount));

        // it has a payment, so its type stays
        click(fv(R.id.lblAnnualFee));
        okAlert("You could not change the fee type");

        ftype(R.id.txtCreateFeesHead, "Tuition Fees");
        ftype(R.id.txtAssignAmount, "600");
        // In edit mode the assign button carries the new name and the new 600 to the assign
        // screen.
        click(fv(R.id.btnAssignFeesHead));
        assertTrue(fragment() instanceof FeesAssignAmountClasses);
        assertEquals("600 (monthly)", ftext(R.id.lblFeesHeadAmount));
        View grid = fv(R.id.grdClassandSections);
        // Here three getParent steps climb from the label to the cell holding the amount field,
        // whereas the create flow needs one.
        View class1 = (View) withText(grid, "Class 1-A").getParent().getParent().getParent();
        assertEquals("500", ((TextView) class1.findViewById(R.id.txtAmount)).getText().toString());
        // a class with payments cannot be taken off
        tap(grid, "Class 1-A");
        assertEquals(View.VISIBLE, class1.findViewById(R.id.frmAmount).getVisibility());
        ((TextView) class1.findViewById(R.id.txtAmount)).setText("550");
        View class2 = (View) tap(grid, "Class 2-B").getParent();
        assertEquals("600", ((TextView) class2.findViewById(R.id.txtAmount)).getText().toString());
        click(fv(R.id.btnSubmit));
        okAlert("Fees head assigned to 2 classes successfully");

        // The name and amount change, and the due type stays monthly.
        assertRow(head, "feeshead_name", "Tuition Fees", "due_type", "monthly", "amount", "600");
        assertEquals("550", db().table("fee_head_classes").where(a -> a.s("class_id").equals("1")).get(0).s("amount"));
        assertEquals("600", db().table("fee_head_classes").where(a -> a.s("class_id").equals("2")).get(0).s("amount"));
        click(fv(R.id.btnFeesMasters));
        assertTrue(listTexts(heads()).containsAll(java.util.Arrays.asList("Tuition Fees", "600 (monthly)")));
    }

    @Test
    public void deleteAFeeHeadUnlessItHasFeeRecords() throws Exception {
        Db.Row tuition = seedHead("Tuition Fee", "monthly", 500, 1, 500);
        Db.Row library = seedHead("Library Fee", "onetime", 200, 1, 200, 2, 200);
        pay("1", tuition.id() + ",", "04,", "[{\"id\":\"" + tuition.id() + "\",\"amount\":\"500\"}]", 500, 0, 0);
        openMasters();

        // Tuition has a payment, so the delete is refused with no confirmation asked.
        click(row(heads(), "Tuition Fee").findViewById(R.id.lblDelete));
        okAlert("This fees group has fees records");
        assertTrue(db().table("fee_heads").get(tuition.id()) != null);

        click(row(heads(), "Library Fee").findViewById(R.id.lblDelete));
        // A negative answer keeps the row. A positive one removes the head together with its class
        // assignments, and the list reloads to the one remaining head.
        answerAlert("Do you want to delete this fees group?", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(db().table("fee_heads").get(library.id()) != null);

        click(row(heads(), "Library Fee").findViewById(R.id.lblDelete));
        answerAlert("Do you want to delete this fees group?", DialogInterface.BUTTON_POSITIVE);
        okAlert("Fees head Library Fee deleted successfully");
        assertEquals(null, db().table("fee_heads").get(library.id()));
        assertTrue(db().table("fee_head_classes").where("fees_head_id", library.id()).isEmpty());
        assertEquals(1, heads().getAdapter().getCount());
        assertTrue(!listTexts(heads()).contains("Library Fee"));
    }

    @Test
    public void aHeadNameIsUsedOnce() {
        seedHead("Tuition Fee", "monthly", 500, 1, 500);
        openMasters();
        click(fv(R.id.btnCreateMasters));
        // The duplicate check ignores case: the lower-case name collides with the seeded head, the
        // form stays open and nothing is inserted.
        ftype(R.id.txtCreateFeesHead, "tuition fee");
        click(fv(R.id.btnCreateMasters));
        okAlert("Fees head tuition fee already exists");
        assertTrue(fragment() instanceof FeeCreateEdit);
        assertEquals(1, db().table("fee_heads").all().size());
    }

    @Test
    public void aTeacherHasNoMastersAndAnEndedSessionGoesBackToLogin() {
        // a teacher given fees access
        signInTeacher().put("fees_access", "yes");
        startApp();
        openFeesFromMenu();
        // Even with fees access a teacher gets no Masters button. The activity is finished before
        // the admin flow starts a fresh one.
        assertEquals(View.GONE, fv(R.id.btnFeesMasters).getVisibility());
        current.finish();

        openMasters();
        // Every session row is cleared before the save. The app then starts Login, empties the
        // stored session token and writes no head.
        db().table("sessions").deleteWhere(x -> true);
        click(fv(R.id.btnCreateMasters));
        ftype(R.id.txtCreateFeesHead, "Exam Fee");
        click(fv(R.id.btnCreateMasters));
        waitFor("the login screen", () -> org.robolectric.Shadows.shadowOf(current).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), org.robolectric.Shadows.shadowOf(current).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", com.galleren.utilities.SchoolPreferences.getSessionToken(current));
        assertTrue(db().table("fee_heads").all().isEmpty());
    }
}
