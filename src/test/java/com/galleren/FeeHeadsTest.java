package com.galleren;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.galleren.fragments.FeeCreateEdit;
import com.galleren.fragments.Fees;
import com.galleren.fragments.FeesAssignAmountClasses;
import com.galleren.fragments.FeesViewEdit;
import com.galleren.stub.Db;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 16: fee heads (list, create and assign to classes, edit, delete), as the seeded admin. */
public class FeeHeadsTest extends FeesTestBase {

    private void openMasters() {
        openFeesAsAdmin();
        click(fv(R.id.btnFeesMasters));
        assertTrue(fragment() instanceof FeesViewEdit);
    }

    private ListView heads() {
        return fv(R.id.lstDetails);
    }

    @Test
    public void listFeeHeadsAllOrByClass() {
        seedHead("Tuition Fee", "monthly", 500, 1, 500, 2, 650);
        seedHead("Bus Fee", "annual", 3000, 2, 3000);
        openMasters();
        assertEquals(View.VISIBLE, heads().getVisibility());
        assertTrue(texts(heads()).containsAll(java.util.Arrays.asList("Tuition Fee", "500 (monthly)", "Bus Fee", "3000 (annual)")));

        click(fv(R.id.txtClassName));
        pickItem("Class 2-B");
        assertEquals("Class 2-B", ftext(R.id.txtClassName));
        assertTrue(texts(heads()).containsAll(java.util.Arrays.asList("Tuition Fee", "650 (monthly)", "Bus Fee", "3000 (annual)")));

        click(fv(R.id.txtClassName));
        pickItem("Class 1-A");
        assertEquals(1, heads().getAdapter().getCount());
        assertTrue(texts(heads()).contains("500 (monthly)"));
        assertTrue(!texts(heads()).contains("Bus Fee"));

        click(fv(R.id.txtClassName));
        pickItem("All");
        assertEquals(2, heads().getAdapter().getCount());
    }

    @Test
    public void createAFeeHeadAndAssignItToClasses() {
        openMasters();
        assertEquals(View.VISIBLE, fv(R.id.lblNotFound).getVisibility());
        click(fv(R.id.btnCreateMasters));
        assertTrue(fragment() instanceof FeeCreateEdit);
        assertEquals("ADD NEW FEES HEAD", ftext(R.id.lblFeeMasterHead));

        click(fv(R.id.btnCreateMasters));
        okAlert("Please enter Fees Head");
        ftype(R.id.txtCreateFeesHead, "Ex");
        click(fv(R.id.btnCreateMasters));
        okAlert("Enter min 3 and max 50 characters in Fees Head");
        ftype(R.id.txtCreateFeesHead, "Exam Fee");
        ftype(R.id.txtAssignAmount, "0.4");
        click(fv(R.id.btnCreateMasters));
        okAlert("Please enter valuable Assign Amount");
        assertTrue(db().table("fee_heads").all().isEmpty());

        ftype(R.id.txtAssignAmount, "750");
        click(fv(R.id.lblAnnualFee));
        click(fv(R.id.btnCreateMasters));
        waitFor("the assign screen", () -> fragment() instanceof FeesAssignAmountClasses);
        settle();
        Db.Row head = db().table("fee_heads").first("feeshead_name", "Exam Fee");
        assertRow(head, "due_type", "annual", "amount", "750");
        assertEquals("Exam Fee", ftext(R.id.lblFeesHeadName));
        assertEquals("750 (annual)", ftext(R.id.lblFeesHeadAmount));

        View grid = fv(R.id.grdClassandSections);
        tap(grid, "Class 1-A");
        View class2 = (View) tap(grid, "Class 2-B").getParent();
        assertEquals("750", ((android.widget.EditText) class2.findViewById(R.id.txtAmount)).getText().toString());
        // Class 2-B pays a different amount
        ((android.widget.EditText) class2.findViewById(R.id.txtAmount)).setText("800");
        click(fv(R.id.btnSubmit));
        okAlert("Fees head assigned to 2 classes successfully");
        assertEquals(2, db().table("fee_head_classes").where("fees_head_id", head.id()).size());
        assertEquals("750", db().table("fee_head_classes").where(a -> a.s("class_id").equals("1")).get(0).s("amount"));
        assertEquals("800", db().table("fee_head_classes").where(a -> a.s("class_id").equals("2")).get(0).s("amount"));

        if (!(fragment() instanceof FeesViewEdit)) {
            assertTrue(fragment() instanceof Fees);
            click(fv(R.id.btnFeesMasters));
        }
        assertTrue(texts(heads()).containsAll(java.util.Arrays.asList("Exam Fee", "750 (annual)")));
        click(fv(R.id.txtClassName));
        pickItem("Class 2-B");
        assertTrue(texts(heads()).contains("800 (annual)"));
    }
}
