/*
 * End-to-end tests of fee collection as the school admin, from searching a student through the
 * dues and months to the receipt and its stored payment. Each test first seeds fee heads and
 * earlier payments through seedHead and pay, then opens the collect screen with openCollect and a
 * student with openStudent. Assertions read the screens' texts and the server's fee_payments,
 * fee_payment_items, fee_head_off and sms tables, so amounts are checked both as shown and as
 * stored.
 */
package com.galleren;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.fragments.FeesRecordReceipt;
import com.galleren.fragments.FeesRecordSearch;
import com.galleren.fragments.FeesRecordSearchMonthly;
import com.galleren.fragments.FeesRecordSearchStudentDetails;
import com.galleren.fragments.FeesRecordSearchStudentList;
import com.galleren.fragments.MenuScreenFragment;
import com.galleren.fragments.SelectClassSectionFragment;
import com.galleren.stub.Db;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Collect fees: find the student, see the dues, record a payment with its receipt. */
public class FeesCollectTest extends FeesTestBase {

    /**
     * Opens the fees area as admin and then the collect screen, whose title is spelled out letter
     * by letter with spaces.
     */
    private void openCollect() {
        openFeesAsAdmin();
        click(fv(R.id.btnRecordFee));
        assertTrue(fragment() instanceof FeesRecordSearch);
        assertEquals("C O L L E C T   F E E S", HomeActivity.lblTitle.getText().toString());
    }

    private void back() {
        click(view(R.id.frmBack));
    }

    /**
     * Requires the result list to be on screen; each student row adds its texts in order (name,
     * roll number, class), so the results compare as one flat list.
     */
    private List<String> found() {
        assertTrue(fragment() instanceof FeesRecordSearchStudentList);
        ListView list = fv(R.id.lstDetails);
        return listTexts(list);
    }

    /** Searches a first name and opens the student's fee heads. */
    private void openStudent(String firstName, String fullName) {
        // The search goes by first name, and the wanted row is picked by full name because several
        // students can match.
        ftype(R.id.txtFirstName, firstName);
        click(fv(R.id.btnSearch));
        click(row(fv(R.id.lstDetails), fullName).findViewById(R.id.lnrStudent));
        assertTrue(fragment() instanceof FeesRecordSearchStudentDetails);
    }

    private ListView headRows() {
        return fv(R.id.lstFeesHeader);
    }

    @Test
    public void findAStudentByMobileNameRollNumberOrClass() {
        openCollect();
        // Only one character is typed here; it is refused before any search is made.
        ftype(R.id.txtFirstName, "a");
        assertEquals(View.GONE, fv(R.id.txtMobile).getVisibility());
        click(fv(R.id.btnSearch));
        okAlert("Please enter minimum 2 characters");

        // For "ar" only Arun Kumar is returned, though "Farid Khan" also contains "ar".
        ftype(R.id.txtFirstName, "ar");
        click(fv(R.id.btnSearch));
        assertEquals(Arrays.asList("Arun Kumar", "Roll No: 1", "Class: Class 1-A"), found());
        back();

        ftype(R.id.txtFirstName, "");
        // A partial mobile number matches every student whose number contains it: here three
        // students of Class 2-B.
        ftype(R.id.txtMobile, "98222");
        click(fv(R.id.btnSearch));
        List<String> byMobile = found();
        assertTrue(byMobile.toString(), byMobile.containsAll(Arrays.asList("Dev Menon", "Esha Nair", "Farid Khan")));
        assertFalse(byMobile.contains("Arun Kumar"));
        back();

        ftype(R.id.txtMobile, "");
        // A roll number matches across classes, so Bina (1-A) and Esha (2-B) both come back, in
        // class order.
        ftype(R.id.txtRollNo, "2");
        click(fv(R.id.btnSearch));
        assertEquals(Arrays.asList("Bina Das", "Roll No: 2", "Class: Class 1-A", "Esha Nair", "Roll No: 2", "Class: Class 2-B"), found());
        back();

        ftype(R.id.txtRollNo, "");
        click(fv(R.id.btnClass));
        assertTrue(fragment() instanceof SelectClassSectionFragment);
        tap(fv(R.id.grdClassandSections), "Class 2-B");
        assertEquals(Arrays.asList("Dev Menon", "Roll No: 1", "Class: Class 2-B", "Esha Nair", "Roll No: 2", "Class: Class 2-B",
                "Farid Khan", "Roll No: 3", "Class: Class 2-B"), found());
        // Picking a class goes straight to the results, and the last server call must be the
        // student list request.
        assertEquals("feesrecord-students_list", server.log.get(server.log.size() - 1));
    }

    @Test
    public void seeAStudentsDuesAndSwitchAHeadOffAndOn() throws Exception {
        Db.Row tuition = seedHead("Tuition Fee", "monthly", 500, 1, 500);
        Db.Row bus = seedHead("Bus Fee", "annual", 3000, 1, 2800);
        // Two months of Tuition at 500 are 1000 due; 800 received leaves the balance of 200.00
        // shown below.
        pay("1", tuition.id() + ",", "04,05,", "[{\"id\":\"" + tuition.id() + "\",\"amount\":\"500\"}]", 800, 0, 0);
        openCollect();
        openStudent("Arun", "Arun Kumar");

        assertEquals("Arun Kumar", ftext(R.id.lblStudentName));
        assertEquals("Class 1-A", ftext(R.id.lblClassName));
        assertEquals("1", ftext(R.id.lblRollNo));
        assertEquals("BAL: 200.00", ftext(R.id.lblDue));
        View tuitionRow = row(headRows(), "Tuition Fee");
        assertEquals(Arrays.asList("Tuition Fee", "500", "Paid: APR, MAY"), texts(tuitionRow));
        // Tuition already has payments, so it has no status switch; Bus has none yet, so its
        // switch is shown as active.
        assertEquals(View.GONE, tuitionRow.findViewById(R.id.imgStatus).getVisibility());
        View busRow = row(headRows(), "Bus Fee");
        assertEquals(Arrays.asList("Bus Fee", "2800"), texts(busRow));

        // off for this student
        ImageView status = busRow.findViewById(R.id.imgStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(R.drawable.active_status, shadowOf(status.getDrawable()).getCreatedFromResId());
        click(status);
        okAlert("Status updated successfully");
        // Switching off adds one fee_head_off row for Bus, turns the icon inactive, and makes the
        // row unselectable.
        assertEquals(1, db().table("fee_head_off").where("fees_head_id", bus.id()).size());
        busRow = row(headRows(), "Bus Fee");
        assertEquals(R.drawable.inactive, shadowOf(((ImageView) busRow.findViewById(R.id.imgStatus)).getDrawable()).getCreatedFromResId());
        assertFalse(busRow.findViewById(R.id.lnrRoot).hasOnClickListeners());

        // and on again
        click(busRow.findViewById(R.id.imgStatus));
        okAlert("Status updated successfully");
        assertTrue(db().table("fee_head_off").all().isEmpty());
        busRow = row(headRows(), "Bus Fee");
        assertEquals(R.drawable.active_status, shadowOf(((ImageView) busRow.findViewById(R.id.imgStatus)).getDrawable()).getCreatedFromResId());
        assertTrue(busRow.findViewById(R.id.lnrRoot).hasOnClickListeners());

        // a payment recorded meanwhile on another device: the server refuses, and nothing is switched off
        pay("1", bus.id() + ",", "", "[{\"id\":\"" + bus.id() + "\",\"amount\":\"2800\"}]", 2800, 0, 0);
        click(busRow.findViewById(R.id.imgStatus));
        okAlert("This fees head has fees records for this student");
        assertTrue(db().table("fee_head_off").all().isEmpty());
    }

    @Test
    public void recordAPaymentWithItsReceipt() throws Exception {
        server.markPaid("1");
        Db.Row tuition = seedHead("Tuition Fee", "monthly", 500, 1, 500);
        Db.Row bus = seedHead("Bus Fee", "annual", 3000, 1, 3000);
        // One Tuition month (500) with 400 received leaves a balance of 100.00.
        Db.Row first = pay("1", tuition.id() + ",", "04,", "[{\"id\":\"" + tuition.id() + "\",\"amount\":\"500\"}]", 400, 0, 0);
        openCollect();
        openStudent("Arun", "Arun Kumar");
        assertEquals("BAL: 100.00", ftext(R.id.lblDue));
        // Both heads are selected; Tuition is monthly, so Next goes to the month screen first.
        click(row(headRows(), "Tuition Fee").findViewById(R.id.lnrRoot));
        click(row(headRows(), "Bus Fee").findViewById(R.id.lnrRoot));
        click(view(R.id.frmNext));

        assertTrue(fragment() instanceof FeesRecordSearchMonthly);
        click(view(R.id.frmNext));
        okAlert("Please select a month");
        View months = fv(R.id.grdMonths);
        // April is paid already, so it cannot be chosen; June takes May with it
        tap(months, "APR");
        tap(months, "JUN");
        click(view(R.id.frmNext));

        assertTrue(fragment() instanceof FeesRecordReceipt);
        // The deposit date is today, and the receipt number is proposed as one more than the last
        // receipt.
        assertEquals("Deposit Date: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()), ftext(R.id.lblDate));
        assertEquals(String.valueOf(Integer.parseInt(first.s("receipt_number")) + 1), ftext(R.id.txtReceiptNo));
        assertEquals("Arun Kumar", ftext(R.id.txtStudentName));
        assertEquals("Class 1-A", ftext(R.id.txtClassSec));
        int from = academicYearFrom();
        // The period covers the months being paid, MAY to JUN, of the academic year starting in
        // year "from".
        assertEquals("MAY " + from + " - JUN " + from, ftext(R.id.txtYear));
        List<String> receipt = texts(fv(R.id.lnrReceipt));
        assertTrue(receipt.toString(), receipt.containsAll(Arrays.asList("1. Tuition Fee: ", "500", "x2", "2. Bus Fee: ", "3000")));
        assertEquals("100.00", ftext(R.id.txtBalanceDue));
        // Total 4100 = Tuition 500 × 2 months + Bus 3000 + past balance 100, and the received
        // field starts at the total.
        assertEquals("4100", ftext(R.id.txttotal));
        assertEquals("4100", ftext(R.id.txtReceived));

        ftype(R.id.txtReceived, "5000");
        click(fv(R.id.btnPayFees));
        // An amount received above the total is refused only on Pay, while a discount above the
        // total is refused as it is typed and the field is cleared.
        okAlert("Received amount is higher than total amount");
        ftype(R.id.txtless, "5000");
        okAlert("Less amount should not be higher than total amount");
        assertEquals("", ftext(R.id.txtless));

        ftype(R.id.txtMISC, "50");
        ftype(R.id.txtMiscRemarksRecord, "Late fee");
        ftype(R.id.txtless, "150");
        // 4100 + 50 misc − 150 discount = 4000; receiving 3500 leaves 500.
        assertEquals("4000", ftext(R.id.txttotal));
        ftype(R.id.txtReceived, "3500");
        assertEquals("500", ftext(R.id.txtBalance));
        click(fv(R.id.btnPayFees));

        // Pay opens a confirmation dialog that repeats the receipt number and the amount received
        // and asks about SMS.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        String receiptNo = ftext(R.id.txtReceiptNo);
        assertEquals(receiptNo, ((TextView) confirm.findViewById(R.id.lblReceiptNumber)).getText().toString());
        assertEquals("3500", ((TextView) confirm.findViewById(R.id.lblAmount)).getText().toString());
        click(confirm.findViewById(R.id.rbSmsYes));
        click(confirm.findViewById(R.id.lblSubmit));
        okAlert("Fees recorded successfully. Receipt No: " + receiptNo + ". SMS sent to the parent");
        assertTrue(fragment() instanceof MenuScreenFragment);

        Db.Row p = db().table("fee_payments").first("receipt_number", receiptNo);
        // Subtotal 4000 is the heads alone (1000 + 3000); total 4000 adds the past 100 and the 50
        // misc and takes off the 150 discount.
        assertRow(p, "student_id", "1", "past_due_balance", "100", "subtotal", "4000", "misc_amount", "50",
                "misc_remarks", "Late fee", "discount_amount", "150", "total_amount", "4000", "amount_received", "3500",
                "balance_amount", "500", "send_sms", "yes");
        List<Db.Row> items = db().table("fee_payment_items").where("payment_id", p.id());
        assertEquals(2, items.size());
        // Tuition is stored with months "5,6" and a count of 2, while the annual Bus head has no
        // months.
        assertRow(items.get(0), "fees_head_id", tuition.id(), "amount", "500", "months", "5,6", "paid_months_count", "2");
        assertRow(items.get(1), "fees_head_id", bus.id(), "amount", "3000", "months", "");
        Db.Row sms = db().table("sms").first("kind", "fees_receipt");
        assertEquals("9811111111", sms.s("mobile"));
        assertTrue(sms.s("message"), sms.s("message").contains("Rs 3500") && sms.s("message").contains("Balance: Rs 500"));

        // the student's dues now show the months paid and the balance carried
        openFeesFromMenu();
        click(fv(R.id.btnRecordFee));
        openStudent("Arun", "Arun Kumar");
        // The 500 not received is carried as the new balance, and Bus, now fully paid, shows
        // "Paid" and can no longer be selected.
        assertEquals("BAL: 500.00", ftext(R.id.lblDue));
        assertEquals(Arrays.asList("Tuition Fee", "500", "Paid: APR, MAY, JUN"), texts(row(headRows(), "Tuition Fee")));
        assertEquals(Arrays.asList("Bus Fee", "3000", "Paid"), texts(row(headRows(), "Bus Fee")));
        assertFalse(row(headRows(), "Bus Fee").findViewById(R.id.lnrRoot).hasOnClickListeners());
    }

    @Test
    public void aReceiptNumberIsUsedOnce() throws Exception {
        // A payment with a known receipt number is seeded first, so that number can be reused on
        // purpose.
        Db.Row exam = seedHead("Exam Fee", "annual", 1000, 1, 1000);
        Db.Row first = pay("1", exam.id() + ",", "", "[{\"id\":\"" + exam.id() + "\",\"amount\":\"1000\"}]", 1000, 0, 0);
        openCollect();
        openStudent("Bina", "Bina Das");
        click(row(headRows(), "Exam Fee").findViewById(R.id.lnrRoot));
        click(view(R.id.frmNext));
        assertTrue(fragment() instanceof FeesRecordReceipt);
        // The proposed receipt number is replaced by the one already taken.
        ftype(R.id.txtReceiptNo, first.s("receipt_number"));
        click(fv(R.id.btnPayFees));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.lblSubmit));
        okAlert("Receipt number " + first.s("receipt_number") + " already exists");
        // The refusal keeps the receipt screen open and stores no second payment.
        assertTrue(fragment() instanceof FeesRecordReceipt);
        assertEquals(1, db().table("fee_payments").all().size());

        // another number goes through (the screen sends its form again)
        ftype(R.id.txtReceiptNo, "B-7");
        click(fv(R.id.btnPayFees));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.lblSubmit));
        // Any free number is accepted, even a non-numeric one like "B-7".
        okAlert("Fees recorded successfully. Receipt No: B-7");
        Db.Row p = db().table("fee_payments").first("receipt_number", "B-7");
        // Student "2" is Bina, and since no SMS answer was picked, send_sms is "no" and no SMS row
        // is written.
        assertRow(p, "student_id", "2", "total_amount", "1000", "amount_received", "1000", "send_sms", "no");
        assertEquals(1, db().table("fee_payment_items").where("payment_id", p.id()).size());
        assertTrue(db().table("sms").all().isEmpty());
    }
}
