/*
 * Drives the student-records screens as the admin: search by mobile, first name and class, adding
 * a student after the plan and class checks, editing under the fee rule, calling a parent, and
 * direct server calls for the add rules. Most tests reach ViewRecords through openRecords, and any
 * db() changes they need are made before the screens load. They move between fragments with click,
 * back and the alert helpers. Each test checks both the rows the screen shows and the stored rows
 * in the students table. The photo path needs the ImageDecoder shadow and a camera picture that
 * the test writes itself.
 */
package com.galleren;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.fragments.EditContactsFragment;
import com.galleren.fragments.SelectClassSectionFragment;
import com.galleren.fragments.ViewRecords;
import com.galleren.fragments.ViewRecordsContactList;
import com.galleren.stub.Db;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import eu.janmuller.android.simplecropimage.CropImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search student records, add and edit students, call a parent (menu → Manage Records), each
 * from SplashActivity as the seeded admin.
 */
public class StudentRecordsTest extends AppTestBase {

    /**
     * signInAdmin runs before startApp, so the start goes to the home menu. The lnrViewRecords
     * tile must then land on ViewRecords, and every caller assumes that screen.
     */
    private void openRecords() {
        signInAdmin();
        startApp();
        click(view(R.id.lnrViewRecords));
        assertTrue(fragment() instanceof ViewRecords);
    }

    /**
     * The tests use this to step from the result list back to ViewRecords, or twice from the class
     * grid.
     */
    private void back() {
        current.onBackPressed();
        settle();
    }

    /** Waits for the search answer: the result list or "not found". */
    private void awaitResults() {
        // Either outcome ends the wait: a list with an adapter, or a visible lblNotFound for a
        // search with no match. The fragment check comes first, and && stops there, so the two
        // views are looked at only once ViewRecordsContactList shows.
        waitFor("the search result", () -> fragment() instanceof ViewRecordsContactList
                && (((ListView) view(R.id.lstDetails)).getAdapter() != null
                || view(R.id.lblNotFound).getVisibility() == View.VISIBLE));
        settle();
    }

    /** The result row of the student with this full name, or null. */
    private View resultRow(String fullName) {
        // Looks through the ListView's row views for this text.
        return rowWithText((ViewGroup) view(R.id.lstDetails), fullName);
    }

    private String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * This is the first students row whose first_name matches. The Hari test expects null when
     * none match.
     */
    private Db.Row student(String firstName) {
        return db().table("students").first("first_name", firstName);
    }

    /** Picks an item of the single-choice dialog showing now. */
    private void pickItem(String item) {
        // This takes the most recent AlertDialog, so it must be called right after the click that
        // opened the picker.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(picker).getItems());
        // The item list is the failure message, so a missing class shows what the picker did
        // offer.
        assertTrue(items.toString(), items.contains(item));
        // The shadow clicks by position, so the name is turned into its index first.
        shadowOf(picker).clickOnItem(items.indexOf(item));
        settle();
    }

    private void searchByFirstName(String name) {
        type(R.id.txtFirstName, name);
        click(view(R.id.btnSearch));
        // A one-letter name gets an alert instead of a search, so only names of two or more
        // letters wait for results. For "C" the caller reads the alert itself.
        if (name.length() >= 2) awaitResults();
    }

    @Test
    public void searchRecordsByMobileFirstNameAndClass() {
        openRecords();

        // A typed mobile hides the first-name field, as checked next. After each part the field is
        // cleared, so the next search uses only its own input.
        type(R.id.txtMobile, "9811111112");
        assertEquals(View.GONE, view(R.id.txtFirstName).getVisibility());
        click(view(R.id.btnSearch));
        awaitResults();
        View row = resultRow("Bina Das");
        assertNotNull(row);
        assertEquals("Class: Class 1-A", rowText(row, R.id.lblClassName));
        assertEquals("9811111112", rowText(row, R.id.lblMobile));
        // The mobile match finds one student only; a student with another number must be absent.
        assertNull(resultRow("Arun Kumar"));
        back();
        type(R.id.txtMobile, "");

        searchByFirstName("C");
        assertEquals("Please enter minimum 2 characters", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(fragment() instanceof ViewRecords);
        // Two letters pass the length rule, and here they find exactly one row.
        searchByFirstName("Ch");
        assertNotNull(resultRow("Chitra Rao"));
        assertEquals(1, ((ListView) view(R.id.lstDetails)).getAdapter().getCount());
        back();
        type(R.id.txtFirstName, "");

        // The class search goes through SelectClassSectionFragment, and tapping a cell's frmClass
        // starts the search for that class.
        click(view(R.id.btnClass));
        assertTrue(fragment() instanceof SelectClassSectionFragment);
        View cell = rowWithText((ViewGroup) view(R.id.grdClassandSections), "Class 2-B");
        click(cell.findViewById(R.id.frmClass));
        awaitResults();
        // Three students are in Class 2-B in the seeded data. A student of another class must not
        // appear.
        assertEquals(3, ((ListView) view(R.id.lstDetails)).getAdapter().getCount());
        assertNotNull(resultRow("Dev Menon"));
        assertNotNull(resultRow("Farid Khan"));
        assertNull(resultRow("Arun Kumar"));
        // Two backs: from the result list to the class grid, then to ViewRecords.
        back();
        back();

        // A number that matches no student shows the not-found label, and the list is gone.
        type(R.id.txtMobile, "9999999999");
        click(view(R.id.btnSearch));
        awaitResults();
        assertEquals(View.VISIBLE, view(R.id.lblNotFound).getVisibility());
        assertEquals(View.GONE, view(R.id.lstDetails).getVisibility());
    }

    /**
     * Robolectric 4.18's legacy ImageDecoder shadow lacks the API 34+ file-descriptor entry
     * (nCreate(FileDescriptor, long, boolean, Source)) that ImageView.setImageURI(file) reaches, so the
     * form's photo preview would get no decoder; this reads the descriptor as a stream instead.
     */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoderShadow extends ShadowImageDecoder {
        @Implementation(minSdk = 34)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                              ImageDecoder.Source source) {
            // Wraps the descriptor in a stream and passes it to the shadow's stream entry with an
            // 8192-byte read buffer.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], source);
        }
    }

    @Test
    @Config(shadows = FileImageDecoderShadow.class)
    public void addAStudentAfterTheClassAndPlanChecks() throws Exception {
        openRecords();

        // The billing stand-in answers "not paid": the app offers its payment dialog, not the form.
        click(view(R.id.btnAddRecord));
        awaitAlert(current.getString(R.string.paymentdialog));
        assertTrue(fragment() instanceof ViewRecords);
        pressAlert(DialogInterface.BUTTON_NEGATIVE);

        // The test's own call marks the school paid; the records screen, opened again, opens the form.
        server.markPaid("1");
        // Storage is reported mounted before the form opens; the photo step later writes to a file
        // Uri.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        back();
        click(view(R.id.lnrViewRecords));
        click(view(R.id.btnAddRecord));
        waitFor("the student form", () -> fragment() instanceof EditContactsFragment);
        settle();

        // Submitting an empty form stops at the first-name rule first.
        click(view(R.id.lblSubmit));
        assertEquals("Please enter the First Name!", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        type(R.id.txtFirstName, "Gita");
        type(R.id.txtLastName, "Iyer");
        click(view(R.id.txtClassName));
        pickItem("Class 2-B");
        // Nine digits fail the length rule; the ten-digit number typed after the alert passes.
        type(R.id.txtMobileNumber, "983333333");
        click(view(R.id.lblSubmit));
        assertEquals("Mobile Number should be 10 digits!", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        type(R.id.txtMobileNumber, "9833333333");

        // Date of birth from the date picker.
        click(view(R.id.imgSelectDOB));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 4 is May. The form then shows 07, 05 and 2012,
        // and the stored dob becomes 2012-05-07.
        picker.updateDate(2012, 4, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("07", ((TextView) view(R.id.txtDate)).getText().toString());
        assertEquals("05", ((TextView) view(R.id.txtMonth)).getText().toString());
        assertEquals("2012", ((TextView) view(R.id.txtYear)).getText().toString());

        // A photo from the camera, cropped by the crop screen.
        takeAndCropPhoto(200, 120);

        click(view(R.id.lblSubmit));
        answerAlert("Student added successfully.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(fragment() instanceof ViewRecords);

        Db.Row gita = student("Gita");
        assertNotNull(gita);
        // Picking Class 2-B stores its class id, 2.
        assertEquals("2", gita.s("class_id"));
        assertEquals("9833333333", gita.s("mobile"));
        assertEquals("2012-05-07", gita.s("dob"));
        // The stored photo value is passed to server.fileUrl to fetch the uploaded bytes back.
        assertFalse("the photo was uploaded", gita.s("photo").isEmpty());
        byte[] upload;
        try (InputStream in = new URL(server.fileUrl(gita.s("photo"))).openStream()) {
            upload = in.readAllBytes();
        }
        // The picture was 200 by 120. Equal width and height show that the crop step ran before
        // the upload.
        Bitmap stored = BitmapFactory.decodeByteArray(upload, 0, upload.length);
        assertNotNull("the upload is an image", stored);
        assertEquals("cropped square", stored.getWidth(), stored.getHeight());

        // The search finds the new student with her class and fields.
        searchByFirstName("Gita");
        View row = resultRow("Gita Iyer");
        assertNotNull(row);
        assertEquals("Class: Class 2-B", rowText(row, R.id.lblClassName));
        assertEquals("9833333333", rowText(row, R.id.lblMobile));
        // Editing the found row refills the form from the stored record, including the class and
        // the date fields.
        click(row.findViewById(R.id.lblEdit));
        assertTrue(fragment() instanceof EditContactsFragment);
        assertEquals("Class 2-B", ((TextView) view(R.id.txtClassName)).getText().toString());
        assertEquals("07", ((TextView) view(R.id.txtDate)).getText().toString());
        assertEquals("2012", ((TextView) view(R.id.txtYear)).getText().toString());
    }

    /** The camera (the test writes its picture), then the crop screen, back to the student form. */
    private void takeAndCropPhoto(int width, int height) throws Exception {
        // With all four permissions granted, TedPermission's check calls onPermissionGranted at
        // once instead of starting TedPermissionActivity.
        shadowOf(current.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(view(R.id.lnr_upload));
        Dialog chooser = ShadowDialog.getLatestDialog();
        click(chooser.findViewById(R.id.lblPhotoCamera));

        ShadowActivity home = shadowOf(current);
        // No camera runs. The test takes the started intent, writes a JPEG to its EXTRA_OUTPUT
        // file, and delivers RESULT_OK itself.
        ShadowActivity.IntentForResult camera = home.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The Uri must be a file Uri because the picture is written with FileOutputStream on its
        // path.
        assertEquals("file", output.getScheme());
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result Intent is empty, so the app has to read the picture from the output Uri it
        // chose.
        home.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        settle();

        // The app answers the camera result by starting CropImage for a result.
        ShadowActivity.IntentForResult crop = home.getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // setup() takes the crop screen through its lifecycle, and it must finish on its own. Its
        // result code and intent are then handed to the home activity as if it had returned.
        Activity cropScreen = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        assertTrue(cropScreen.isFinishing());
        home.receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        settle();
    }

    @Test
    public void editAStudentAndChangeTheClassUnlessFeesWerePaid() {
        // The fee payment is inserted before the screens load, so the server's class-change check
        // already sees it for class 2.
        db().table("fee_payments").insert(new Db.Row("school_id", "1", "student_id", student("Esha").id(),
                "class_id", "2", "total_amount", "500"));
        openRecords();

        // Esha has paid fees in Class 2-B: the server's check refuses the change and the picker goes back.
        searchByFirstName("Esha");
        click(resultRow("Esha Nair").findViewById(R.id.lblEdit));
        assertTrue(fragment() instanceof EditContactsFragment);
        settle();
        click(view(R.id.txtClassName));
        // Choosing another class asks the server first. Its refusal shows an alert and puts the
        // class field back to Class 2-B.
        pickItem("Class 1-A");
        awaitAlert("Fees have been collected for this student in the present class, so the class cannot be changed.");
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Class 2-B", ((TextView) view(R.id.txtClassName)).getText().toString());
        // Two backs leave the form and the result list. The first-name field is then cleared for
        // the next search.
        back();
        back();
        type(R.id.txtFirstName, "");

        // Dev has no fee records: he moves to Class 1-A with a new mobile number.
        searchByFirstName("Dev");
        click(resultRow("Dev Menon").findViewById(R.id.lblEdit));
        assertTrue(fragment() instanceof EditContactsFragment);
        settle();
        assertEquals("Dev", ((TextView) view(R.id.txtFirstName)).getText().toString());
        click(view(R.id.txtClassName));
        pickItem("Class 1-A");
        type(R.id.txtMobileNumber, "9844444444");
        click(view(R.id.lblSubmit));
        // After an update the app returns to the result list, not ViewRecords, and that list
        // already shows the new class and mobile.
        answerAlert("Student updated successfully.", DialogInterface.BUTTON_POSITIVE);

        assertTrue(fragment() instanceof ViewRecordsContactList);
        View row = resultRow("Dev Menon");
        assertEquals("Class: Class 1-A", rowText(row, R.id.lblClassName));
        assertEquals("9844444444", rowText(row, R.id.lblMobile));
        // The table confirms the move to class 1 and that the refused change never reached the
        // other student.
        assertEquals("1", student("Dev").s("class_id"));
        assertEquals("2", student("Esha").s("class_id"));
    }

    @Test
    public void callAParentFromARecordRow() {
        openRecords();
        searchByFirstName("Arun");
        // Tapping the mobile label starts a call. CALL_PHONE is not yet granted, so
        // TedPermissionActivity is started first.
        click(resultRow("Arun Kumar").findViewById(R.id.lblMobile));

        // The first call asks for the phone permission.
        Intent ask = shadowOf(current).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        TedPermissionActivity permission = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        // The grant is set on the application before onRequestPermissionsResult reports
        // PERMISSION_GRANTED, so the permission state and the reported result agree.
        shadowOf(current.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        permission.onRequestPermissionsResult(10, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle();

        // Only after the grant does the app start ACTION_CALL, with the row's number as a tel:
        // Uri.
        Intent call = shadowOf(current).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9811111111", call.getDataString());
    }

    // ---- rules and error paths ----

    @Test
    public void theServerRefusesAStudentWhileThePlanIsUnpaidAndChecksTheForm() throws Exception {
        // Posts to the server directly, without the form, to check the rules the server keeps
        // itself: first the unpaid plan, then, once paid, an unknown class id and an impossible
        // date.
        signInAdmin();
        String answer = serverCall("students-update_student", "operation_type", "add", "s_edit_first_name", "Hari",
                "s_edit_class_name", "1", "s_edit_mobile_number", "9855555555");
        assertTrue(answer, answer.contains("Please make the payment"));
        server.markPaid("1");
        answer = serverCall("students-update_student", "operation_type", "add", "s_edit_first_name", "Hari",
                "s_edit_class_name", "99", "s_edit_mobile_number", "9855555555");
        assertTrue(answer, answer.contains("Please select the Class Name!"));
        answer = serverCall("students-update_student", "operation_type", "add", "s_edit_first_name", "Hari",
                "s_edit_class_name", "1", "s_edit_mobile_number", "9855555555", "s_edit_dob", "31-02-2012");
        assertTrue(answer, answer.contains("Invalid date of birth!"));
        // None of the three calls stored a student.
        assertNull(student("Hari"));
    }

    @Test
    public void withoutAClassTheAppOffersToAddOne() {
        // Both tables are emptied, so the add button meets a school with no class.
        db().table("students").deleteWhere(r -> true);
        db().table("classes").deleteWhere(r -> true);
        openRecords();
        click(view(R.id.btnAddRecord));
        awaitAlert(current.getString(R.string.student_add_popup));
        // Accepting the popup opens the class list, which shows its empty-state label.
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(fragment() instanceof com.galleren.fragments.AddOrEditClassList);
        assertEquals(View.VISIBLE, view(R.id.lblNoClassFound).getVisibility());
    }

    @Test
    public void anEndedSessionReturnsToLogin() {
        openRecords();
        // Every session is deleted after the screen is open, so the next search is sent without a
        // valid session.
        db().table("sessions").deleteWhere(r -> true);
        type(R.id.txtFirstName, "Arun");
        click(view(R.id.btnSearch));
        // Waits until some activity has been started, then follows it and checks that it is Login.
        waitFor("the login screen", () -> shadowOf(current).peekNextStartedActivity() != null);
        follow();
        assertTrue(current instanceof Login);
    }
}
