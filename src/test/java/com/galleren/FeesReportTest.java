/*
 * Walks every fees-report path: by student, by month, by fee head and the discount, balance and
 * misc lists. Each path ends on the same receipt screen, where an admin can edit the latest
 * receipt and mail it. The @Before records two payments dated today, so date and month labels are
 * computed from LocalDate.now() in English. The expected totals follow from the seeded heads: 3900
 * billed and 3000 received for student 1, 500 for student 4. Editing a receipt changes what the
 * balance list and the month totals show afterwards, and a later receipt carries the earlier
 * balance forward and makes the earlier one read-only.
 */
package com.galleren;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galleren.fragments.FeesRecordSearch;
import com.galleren.fragments.FeesReport;
import com.galleren.fragments.FeesReportByGroup;
import com.galleren.fragments.FeesReportByGroupDate;
import com.galleren.fragments.FeesReportByGroupMonth;
import com.galleren.fragments.FeesReportByGroupPaymentList;
import com.galleren.fragments.FeesReportByMonth;
import com.galleren.fragments.FeesReportByMonthDate;
import com.galleren.fragments.FeesReportByMonthStudentList;
import com.galleren.fragments.FeesReportDiscountBalanceList;
import com.galleren.fragments.FeesReportDiscountandBalance;
import com.galleren.fragments.FeesReportReceipt;
import com.galleren.fragments.FeesReportSearchStudentDetails;
import com.galleren.fragments.MenuScreenFragment;
import com.galleren.stub.Db;

import org.junit.Before;
import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Fee reports by student, month, fee head and discount/balance/misc; a receipt viewed, edited, mailed. */
public class FeesReportTest extends FeesTestBase {

    private Db.Row tuition, bus, arunPaid, devPaid;
    private final LocalDate today = LocalDate.now();
    /**
     * Uses the same formats as the app's labels: the date in dd MMM yyyy form and the short month
     * upper-cased, such as JUL.
     */
    private final String day = today.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
    private final String month = today.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH).toUpperCase(Locale.ENGLISH);

    /** Payments taken today: Arun (Class 1-A) and Dev (Class 2-B). */
    @Before
    public void payments() throws Exception {
        // Tuition is assigned to classes 1 and 2 at 500 each; Bus is assigned to class 1 only, at
        // 3000.
        tuition = seedHead("Tuition Fee", "monthly", 500, 1, 500, 2, 500);
        bus = seedHead("Bus Fee", "annual", 3000, 1, 3000);
        // 2 x 500 + 3000 + misc 100 - less 200 = 3900, 3000 received, 900 carried
        arunPaid = pay("1", tuition.id() + "," + bus.id() + ",", "04,05,", "[{\"id\":\"" + tuition.id()
                + "\",\"amount\":\"500\"},{\"id\":\"" + bus.id() + "\",\"amount\":\"3000\"}]", 3000, 200, 100);
        // Student 4 pays April tuition of 500, so today's receipts total 3000 + 500 = 3500.
        devPaid = pay("4", tuition.id() + ",", "04,", "[{\"id\":\"" + tuition.id() + "\",\"amount\":\"500\"}]", 500, 0, 0);
    }

    private void openReports() {
        openFeesAsAdmin();
        click(fv(R.id.btnFeesReport));
        assertTrue(fragment() instanceof FeesReport);
    }

    /**
     * Each report screen here goes back through the in-screen back frame.
     */
    private void back() {
        click(view(R.id.frmBack));
    }

    private AbsListView list(int id) {
        return fv(id);
    }

    /** Fees Report → By Student → the student's receipts → the receipt. */
    private void openArunsReceipt(String received) {
        click(fv(R.id.btnByStudent));
        assertTrue(fragment() instanceof FeesRecordSearch);
        assertEquals("F E E S   R E P O R T   B Y   S T U D E N T", HomeActivity.lblTitle.getText().toString());
        // The search needs only the first letters. The receipt list then shows the date and
        // received amount of each receipt, and tapping the date opens that receipt.
        ftype(R.id.txtFirstName, "Ar");
        click(fv(R.id.btnSearch));
        click(row(list(R.id.lstDetails), "Arun Kumar").findViewById(R.id.lnrStudent));
        assertTrue(fragment() instanceof FeesReportSearchStudentDetails);
        assertEquals("Arun Kumar", ftext(R.id.lblStudentName));
        // The received amount is a parameter because editing changes it from 3000.00 to 3500.00.
        assertEquals(Arrays.asList(day, received), listTexts(list(R.id.lstFeesHeader)));
        click(row(list(R.id.lstFeesHeader), day).findViewById(R.id.lnrStudent));
        assertTrue(fragment() instanceof FeesReportReceipt);
    }

    @Test
    public void byStudentShowsTheReceiptsAndOneReceipt() {
        openReports();
        openArunsReceipt("3000.00");
        assertEquals("Deposit Date: " + day, ftext(R.id.lblDate));
        assertEquals(arunPaid.s("receipt_number"), ftext(R.id.txtReceiptNo));
        assertEquals("Arun Kumar", ftext(R.id.txtStudentName));
        assertEquals("Class 1-A", ftext(R.id.txtClassSec));
        // APR and MAY of the academic start year, from the months 04 and 05 that were paid.
        int from = academicYearFrom();
        assertEquals("APR " + from + " - MAY " + from, ftext(R.id.txtYear));
        List<String> rows = texts(fv(R.id.lnrReceipt));
        // Tuition shows the per-month 500 with x2, not 1000.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("1. Tuition Fee: ", "500", "x2", "2. Bus Fee: ", "3000")));
        assertEquals("100", ftext(R.id.txtMISC));
        assertEquals("200", ftext(R.id.txtless));
        // The balance due carried in is zero on the first receipt. The total is 1000 + 3000 + 100
        // − 200 = 3900, and receiving 3000 leaves 900.
        assertEquals("0.00", ftext(R.id.txtBalanceDue));
        assertEquals("3900", ftext(R.id.txttotal));
        assertEquals("3000", ftext(R.id.txtReceived));
        assertEquals("900", ftext(R.id.txtBalance));
        assertEquals(View.VISIBLE, fv(R.id.btnPayFees).getVisibility());
        assertEquals(View.VISIBLE, fv(R.id.btnReports).getVisibility());
    }

    @Test
    public void anAdminEditsAReceiptAndMailsTheReport() {
        openReports();
        openArunsReceipt("3000.00");
        // The received checks run in order: empty, then zero, then above the total.
        ftype(R.id.txtReceived, "");
        click(fv(R.id.btnPayFees));
        okAlert("Please enter received amount");
        ftype(R.id.txtReceived, "0");
        click(fv(R.id.btnPayFees));
        okAlert("Please enter valid received amount");
        ftype(R.id.txtReceived, "99999");
        click(fv(R.id.btnPayFees));
        okAlert("Received amount is higher than total amount");

        // A discount of 100 instead of 200 raises the total to 1000 + 3000 + 100 − 100 = 4000, and
        // receiving 3500 leaves 500.
        ftype(R.id.txtless, "100");
        assertEquals("4000", ftext(R.id.txttotal));
        ftype(R.id.txtReceived, "3500");
        assertEquals("500", ftext(R.id.txtBalance));
        click(fv(R.id.btnPayFees));
        okAlert("Fees receipt " + arunPaid.s("receipt_number") + " updated successfully");
        // After an update the app returns to the main menu, so the reports are opened again from
        // there.
        assertTrue(fragment() instanceof MenuScreenFragment);
        assertRow(arunPaid, "discount_amount", "100", "total_amount", "4000", "amount_received", "3500", "balance_amount", "500");

        // the reports follow: the balance list and this month's total
        openFeesFromMenu();
        click(fv(R.id.btnFeesReport));
        click(fv(R.id.btnReceiptBalance));
        click(fv(R.id.btnBalance));
        // The balance list now shows the edited 500, not 900.
        assertEquals(Arrays.asList("Arun Kumar", "500.00", "Class - Class 1-A"), listTexts(list(R.id.lstDetails)));
        assertEquals("Total Rs 500.00", ownText(R.id.lblAmount));
        back();
        back();
        click(fv(R.id.btnByMonth));
        // The month tile sums received amounts: the edited 3500 plus student 4's 500 gives 4000.
        assertTrue(listTexts(list(R.id.grdMonths)).containsAll(Arrays.asList(month, "4000.00")));
        back();

        // the report mail: the student has no email, so it goes to the school admin after the question
        openArunsReceipt("3500.00");
        // With no student email a confirmation is asked first; a negative answer writes no mail
        // row.
        click(fv(R.id.btnReports));
        answerAlert("This student didn't have email id so the report will sent to the school admin. Are you sure you want to send this report to admin?",
                DialogInterface.BUTTON_NEGATIVE);
        assertTrue(db().table("mails").all().isEmpty());
        click(fv(R.id.btnReports));
        answerAlert("This student didn't have email id so the report will sent to the school admin. Are you sure you want to send this report to admin?",
                DialogInterface.BUTTON_POSITIVE);
        okAlert("Fees report sent to admin@galleren.test");
        Db.Row mail = db().table("mails").first("feesrecord_id", arunPaid.id());
        assertEquals("admin@galleren.test", mail.s("to_email"));
        // The mail body carries the edited received amount and balance.
        assertTrue(mail.s("body"), mail.s("body").contains("Received: Rs 3500") && mail.s("body").contains("Balance: Rs 500"));
    }

    @Test
    public void byMonthThenDayThenPaymentsOfThatDay() {
        openReports();
        click(fv(R.id.btnByMonth));
        assertTrue(fragment() instanceof FeesReportByMonth);
        int from = academicYearFrom();
        assertEquals("ACADEMIC YEAR " + from + " - " + (from + 1), ftext(R.id.lblAcademic));
        AbsListView months = list(R.id.grdMonths);
        List<String> tiles = listTexts(months);
        // 24 texts come from 12 month tiles, each holding a name and a total.
        assertEquals(24, tiles.size());
        assertEquals("3500.00", tiles.get(tiles.indexOf(month) + 1));
        // Any other month has no receipts; APR is used unless the run is in April. An empty tile
        // gets no click listener, and Next without a pick is refused.
        String empty = month.equals("APR") ? "MAY" : "APR";
        assertEquals("0.00", tiles.get(tiles.indexOf(empty) + 1));
        assertFalse(row(months, empty).findViewById(R.id.frmClass).hasOnClickListeners());
        click(view(R.id.frmNext));
        okAlert("Please select a month");

        click(row(months, month).findViewById(R.id.frmClass));
        assertTrue(fragment() instanceof FeesReportByMonthDate);
        // The heading uses the full month name followed by the year.
        assertEquals(today.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH).toUpperCase(Locale.ENGLISH) + " " + today.getYear(),
                ftext(R.id.lblPayment));
        assertEquals(Arrays.asList(day, "3500.00"), listTexts(list(R.id.lstFeesHeader)));
        assertEquals("Total Rs 3500.00", ownText(R.id.lblAmount));

        click(row(list(R.id.lstFeesHeader), day).findViewById(R.id.lnrStudent));
        assertTrue(fragment() instanceof FeesReportByMonthStudentList);
        assertEquals(day, ftext(R.id.lblPayment));
        // The day lists each payment of that date with its received amount and class.
        assertEquals(Arrays.asList("Arun Kumar", "3000.00", "Class - Class 1-A", "Dev Menon", "500.00", "Class - Class 2-B"),
                listTexts(list(R.id.lstFeesHeader)));
        assertEquals("Total Rs 3500.00", ownText(R.id.lblAmount));

        click(row(list(R.id.lstFeesHeader), "Dev Menon").findViewById(R.id.lnrStudent));
        assertTrue(fragment() instanceof FeesReportReceipt);
        assertEquals("Dev Menon", ftext(R.id.txtStudentName));
        assertEquals(devPaid.s("receipt_number"), ftext(R.id.txtReceiptNo));
        assertEquals("500", ftext(R.id.txtReceived));
    }

    @Test
    public void byFeeHeadThenMonthThenDayThenPayments() {
        openReports();
        click(fv(R.id.btnFeesGroup));
        assertTrue(fragment() instanceof FeesReportByGroup);
        assertEquals("Select Fees Head", ftext(R.id.lblHeader));
        // Head totals use the head amounts on the receipts, not the money received: tuition 2 ×
        // 500 + 500 = 1500 and bus 3000, although the first receipt received only 3000 in all.
        assertEquals(Arrays.asList("Tuition Fee", "1500.00", "Bus Fee", "3000.00"), listTexts(list(R.id.lstDetails)));

        click(row(list(R.id.lstDetails), "Tuition Fee").findViewById(R.id.lnrStudent));
        assertTrue(fragment() instanceof FeesReportByGroupMonth);
        AbsListView months = list(R.id.grdMonths);
        List<String> tiles = listTexts(months);
        assertEquals("1500.00", tiles.get(tiles.indexOf(month) + 1));
        click(row(months, month).findViewById(R.id.frmClass));

        assertTrue(fragment() instanceof FeesReportByGroupDate);
        assertEquals(month + " " + today.getYear(), ftext(R.id.lblSelectedMonth));
        assertEquals("Total Rs 1500.00", ownText(R.id.lblAmount));
        ListView days = fv(R.id.gridViewHeader);
        // There is one row per day of the month, so today's row sits at index dayOfMonth − 1, and
        // its view is built straight from the adapter at that index.
        assertEquals(today.lengthOfMonth(), days.getAdapter().getCount());
        String dayRow = month + " " + today.getDayOfMonth() + ", " + today.getYear();
        List<String> dayTexts = texts(days.getAdapter().getView(today.getDayOfMonth() - 1, null, days));
        assertEquals(Arrays.asList(dayRow, "1500.00"), dayTexts);
        click(row(days, dayRow).findViewById(R.id.lnrStudent));

        assertTrue(fragment() instanceof FeesReportByGroupPaymentList);
        assertEquals("Tuition Fee", ftext(R.id.lblFeeHead));
        assertEquals(day, ftext(R.id.lblPayment));
        // Student 1's tuition share is 1000 here, not the 3000 received.
        assertEquals(Arrays.asList("Arun Kumar", "1000.00", "Class - Class 1-A", "Dev Menon", "500.00", "Class - Class 2-B"),
                listTexts(list(R.id.lstFeesHeader)));
        assertEquals("Total Rs 1500.00", ownText(R.id.lblAmount));
        click(row(list(R.id.lstFeesHeader), "Arun Kumar").findViewById(R.id.lnrStudent));
        assertTrue(fragment() instanceof FeesReportReceipt);
        assertEquals("3900", ftext(R.id.txttotal));
    }

    @Test
    public void discountBalanceAndMiscLists() {
        openReports();
        click(fv(R.id.btnReceiptBalance));
        assertTrue(fragment() instanceof FeesReportDiscountandBalance);

        click(fv(R.id.btnDiscount));
        assertTrue(fragment() instanceof FeesReportDiscountBalanceList);
        assertEquals("Discount List", ftext(R.id.lblHeader));
        // Each list totals one receipt field: less 200 here, then balance 900, then misc 100.
        assertEquals(Arrays.asList("Arun Kumar", "200.00", "Class - Class 1-A"), listTexts(list(R.id.lstDetails)));
        assertEquals("Total Rs 200.00", ownText(R.id.lblAmount));
        back();

        click(fv(R.id.btnBalance));
        assertEquals("Balance List", ftext(R.id.lblHeader));
        assertEquals(Arrays.asList("Arun Kumar", "900.00", "Class - Class 1-A"), listTexts(list(R.id.lstDetails)));
        assertEquals("Total Rs 900.00", ownText(R.id.lblAmount));
        back();

        click(fv(R.id.btnMisc));
        assertEquals("MISC List", ftext(R.id.lblHeader));
        assertEquals(Arrays.asList("Arun Kumar", "100.00", "Class - Class 1-A"), listTexts(list(R.id.lstDetails)));
        assertEquals("Total Rs 100.00", ownText(R.id.lblAmount));
        click(row(list(R.id.lstDetails), "Arun Kumar").findViewById(R.id.lnrStudent));
        assertTrue(fragment() instanceof FeesReportReceipt);
        // A receipt opened from the misc list is titled Misc Fee Report; one opened from the
        // balance list is titled Balance Fee Report.
        assertEquals("Misc Fee Report", ftext(R.id.lblFeeReport));
        assertEquals("100", ftext(R.id.txtMISC));
    }

    @Test
    public void onlyTheLatestReceiptIsEditableAndATeacherOnlyReads() throws Exception {
        Db.Row admission = seedHead("Admission Fee", "onetime", 2000, 1, 2000);
        // 2000 + the 900 carried = 2900, 2600 received, 300 carried on
        Db.Row later = pay("1", admission.id() + ",", "", "[{\"id\":\"" + admission.id() + "\",\"amount\":\"2000\"}]", 2600, 0, 0);
        openReports();
        click(fv(R.id.btnByStudent));
        ftype(R.id.txtFirstName, "Ar");
        click(fv(R.id.btnSearch));
        click(row(list(R.id.lstDetails), "Arun Kumar").findViewById(R.id.lnrStudent));
        // Newest receipt first; both rows share today's date, so rows are picked by received
        // amount.
        assertEquals(Arrays.asList(day, "2600.00", day, "3000.00"), listTexts(list(R.id.lstFeesHeader)));
        click(row(list(R.id.lstFeesHeader), "3000.00").findViewById(R.id.lnrStudent));
        // the older receipt: its balance was carried into the later one
        assertEquals(View.GONE, fv(R.id.btnPayFees).getVisibility());
        assertEquals(View.VISIBLE, fv(R.id.btnReports).getVisibility());
        // The older receipt hides the pay button and also disables the received field.
        assertFalse(fv(R.id.txtReceived).isEnabled());
        back();
        click(row(list(R.id.lstFeesHeader), "2600.00").findViewById(R.id.lnrStudent));
        assertEquals(View.VISIBLE, fv(R.id.btnPayFees).getVisibility());
        // The balance due shows the first receipt's 900 carried in; 2900 − 2600 received leaves
        // 300.
        assertEquals("900.00", ftext(R.id.txtBalanceDue));
        assertEquals("2900", ftext(R.id.txttotal));
        assertEquals("300", ftext(R.id.txtBalance));
        // one head: Less and Misc count from the amounts the receipt opened with
        ftype(R.id.txtless, "20");
        // 2900 − 20 = 2880, and adding misc 100 gives 2980; clearing both returns 2900, so a blank
        // field counts as zero.
        assertEquals("2880", ftext(R.id.txttotal));
        ftype(R.id.txtMISC, "100");
        assertEquals("2980", ftext(R.id.txttotal));
        ftype(R.id.txtMISC, "");
        ftype(R.id.txtless, "");
        assertEquals("2900", ftext(R.id.txttotal));
        // a lower one-time amount: the total keeps the balance carried in
        android.widget.EditText amount = fv(R.id.lnrReceipt).findViewById(R.id.txtTuitionFees);
        amount.setText("1800");
        // 1800 + 900 = 2700, and receiving 2600 leaves 100.
        assertEquals("2700", ftext(R.id.txttotal));
        ftype(R.id.txtReceived, "2600");
        assertEquals("100", ftext(R.id.txtBalance));
        click(fv(R.id.btnPayFees));
        okAlert("Fees receipt " + later.s("receipt_number") + " updated successfully");
        // past_due_balance keeps the 900 carried in while the totals reflect the edit.
        assertRow(later, "past_due_balance", "900", "total_amount", "2700", "amount_received", "2600", "balance_amount", "100");
        // The admin activity is closed before the teacher signs in and the app starts again.
        current.finish();

        // a teacher given fees access
        signInTeacher().put("fees_access", "yes");
        startApp();
        openFeesFromMenu();
        click(fv(R.id.btnFeesReport));
        click(fv(R.id.btnReceiptBalance));
        click(fv(R.id.btnBalance));
        // The balance list holds a single row, the latest receipt's 100; the first receipt's 900
        // is not listed.
        assertEquals(Arrays.asList("Arun Kumar", "100.00", "Class - Class 1-A"), listTexts(list(R.id.lstDetails)));
        click(row(list(R.id.lstDetails), "Arun Kumar").findViewById(R.id.lnrStudent));
        assertEquals("Balance Fee Report", ftext(R.id.lblFeeReport));
        // A teacher can open and mail the receipt but cannot edit it.
        assertEquals(View.GONE, fv(R.id.btnPayFees).getVisibility());
        assertEquals(View.VISIBLE, fv(R.id.btnReports).getVisibility());
        assertFalse(fv(R.id.txtReceived).isEnabled());
    }
}
