/*
 * Shows a form that adds or edits one student, fills it from the fragment arguments, loads the
 * class list from the server, and on submit validates the fields and posts them as a multipart
 * request. Values enter through getArguments() in init, are copied into the EditTexts, are read
 * back into the str* fields when submit is tapped, and are sent by UpdateStudent. When strFrom is
 * not "add", submit first runs CheckFessDifferenceTask, which hands off to UpdateStudent only on a
 * "success" status; picking a class while editing runs the same check without the hand-off. Photos
 * come from the camera or the gallery, pass through CropImage, and are re-encoded to a JPEG whose
 * File is kept in file or file_aadhar, depending on isAadharClicked. Dates from the picker come in
 * through a local broadcast that is registered in onCreateView and removed in onDestroy.
 */
package com.galleren.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.galleren.HomeActivity;
import com.galleren.InternalStorageContentProvider;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.bean.Classitem;
import com.galleren.dialogue.SelectDateFragment;
import com.galleren.utilities.MinMaxFilter;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the form views and every value shared between the UI thread, the Volley callback,
 * GetClassesTask and the two Runnable tasks. The tasks read these fields directly on their own
 * threads, so each field must be filled before the task that reads it is submitted.
 */
public class EditContactsFragment extends SchoolFragment {

	/**
	 * One scratch file shared by camera capture, the gallery copy and the cropper, so each new
	 * pick overwrites the last one.
	 */
	private static final String TEMP_PHOTO_FILE_NAME = ".temp_photo.jpg";

	private View v;
	private Activity thisActivity;
	private ImageView imgSelectDOB,imgAdvanceArrow,img_thumnail,img_delete, imgStatusActive,imgStatusInactive, img_aadhar_close, img_aadhar, img_More_Uparrow, img_More_downarrow, img_Admission;
	private EditText txtClassName,  txt_VehicleStoppage, txt_EmailID, txtDOB, txtFirstName, txtLastName, txtMobileNumber, txt_VehicleNo, txtAdmissionNo, txtGender, txtAlterMobileNumber, txtContactPerson, txtRollNumber,txtAadharNo, txtDate, txtMonth, txtYear, txt_AdmissionMonth, txtMother_sName, txt_Admission_Date, txt_AdmissionYear, txt_Category,  txt_BloodGroup, txt_Address;
	public EditText Frm_More;
	TextView lblStatusActive, lblStatusInactive, lbl_Aadhar_delete, lbl_Aadhar_upload, lbl_Aadhar_view;
	private Context context;
	private ScrollView scrlEditContacts;
	LinearLayout  lnr_More_options, lnrStatusActive, lnrStatusInactive, lnr_view_delete, lnr_upload;
	public FrameLayout Frm_aadhar_profile;
	EditText txtFather_sName;

	/**
	 * imagedeleted and aadharimagedeleted always hold "Y" and are sent only when isClickable or
	 * isAadharDelete is set. paid_count defaults to "0", which keeps the name fields editable when
	 * no count is passed in.
	 */
	private String alternate_mobile_number="", class_name="",dob="", email_id="",aadhar_no="", first_name="", gender="",
			last_name = "", mobile_number="", imagedeleted = "Y", aadharimagedeleted = "Y", student_id = "", roll_no="", paid_count="0", admission_no = "", student_status = "";
	String father_sName, mother_sName;
	// For advance layout
	private LinearLayout lnrAdvance,lnrContactPerson;
	private TextView lblSubmit,lblAdvance;

	// Variable Declaration 
	private String strGenderArray[] = new String[] { "Select","Male", "Female" },strGender="", strContactPerson="", strContactPersonArray[] = new String[] {"Parent", "Guardian"}, strFrom = "", account_type ="", profile_image = "", aadhar_photo = "";
	/**
	 * Null until GetClassesTask parses the class response. It has no "Select" entry, so its
	 * indexes line up with classMap, and both the class dialog and resetClassListPosition index
	 * into it directly.
	 */
	private String[] classArray;
	private String path = "";
	/**
	 * class_selected_pos indexes classArray and classMap. old_class_selected_pos keeps the
	 * position found when editing, so that a class change the server rejects can be rolled back.
	 */
	private int  class_selected_pos,gender_selected_pos, contact_selected_pos, old_class_selected_pos;

	private Bundle extras;
	private  StringRequest stringRequest;
	private Matcher matcher;
	private Pattern pattern;

	private ArrayList<String> arrayList = new ArrayList<String>(); 
	/**
	 * The str* values are captured from the form on submit and read later by the background tasks.
	 * strClassId is the class id sent to the server, set either when the list is parsed or when a
	 * class is picked.
	 */
	private String strClass_id = "", strClassName = "", strClass_name = "", strClass_status = "", strClassId = "",strFirstName="",
			strLastName="",strMobileNumber="", student_photo = "", strDOB ="", strAlternateMobileNumber="", strEmail_ID="", strRollNo="", strAdmissionNo = "";
    /**
     * Pairs each class name with its id, in the same order as classArray. It is looked up by
     * case-insensitive name to turn the visible class name into strClassId.
     */
    private ArrayList<Classitem> classMap = new ArrayList<Classitem>();
    private Resources res;
    private ProgressDialog loading; 
    
    /**
     * Set in init to the external-storage root when it is mounted, otherwise to the app's internal
     * files directory.
     */
    File mFileTemp;
    /**
     * The three request codes route onActivityResult: the camera and the gallery both lead into
     * the crop step, and only the crop result stores a photo.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 2;
    public static final int REQUEST_CODE_GALLERY = 991;
    public static final int REQUEST_CODE_CROP_IMAGE = 993;
    
    // MultipartEntity
 	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
 	/**
 	 * The last cropped image, decoded from mFileTemp. The same bitmap is shown in the preview and
 	 * compressed to disk.
 	 */
 	Bitmap bitmap;
 	/**
 	 * file holds the profile photo and file_aadhar the Aadhar photo. Each is set only after a
 	 * successful crop and stays set, so it is attached to every later submit from this fragment
 	 * instance.
 	 */
 	File file,file_aadhar;
 	/**
 	 * Both flags are recomputed on each submit before validation reads them.
 	 */
 	boolean checkDate = true, check_Admission_Date = true;
 	/**
 	 * "1" is sent when the active radio is chosen and "0" when the inactive radio is chosen.
 	 */
 	String strClassStatus = "1";
 	private UpdateStudent updateStudent;
	/**
	 * isClickable marks a profile photo deletion and isAadharDelete an Aadhar photo deletion.
	 * UpdateStudent clears each flag after adding its part, so a deletion is requested on one
	 * submit only.
	 */
	boolean isClickable = false, isAadharDelete = false;
	/**
	 * Chooses which slot a cropped photo goes into, and which directory and file name
	 * createFileFromBitmap uses. It is set by the permission callback just before chooseImage.
	 */
	public  boolean isAadharClicked = false;
	String category = "", doj = "", strCategory="", strAdmission_DMY = "";        
	private int Category_selected_pos;
    String emailID ;
    /**
     * Index 0 is "Select". Category_selected_pos follows these indexes, so the dialog can
     * pre-check the current value.
     */
    private String[] strCategoryArray = new String[] { "Select","General", "OBC", "SC","ST", "Others" };
    private String str_AadharId;
	String strFather_sName, strMother_sName,strVehicle_No, strEmailID, strVehicleStoppage,strBloodGroup,strAddress;
	String address;
	String vehicleStoppage;
	String bloodGroup;
	String vehicleNo;

	/**
	 * Inflates the layout, registers the date receiver on the activity's LocalBroadcastManager,
	 * and wires the form in init. The receiver stays registered until onDestroy, so dates can
	 * still arrive while the fragment is paused.
	 */
	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {

		thisActivity = getActivity();
		context = thisActivity.getApplicationContext();
		res = thisActivity.getResources();
		v = arg0.inflate(R.layout.edit_contacts, arg1, false);
		
		
		// Only broadcasts with the action "update_dateof_birth" reach mDateofBirth.
		LocalBroadcastManager.getInstance(thisActivity).registerReceiver(mDateofBirth, new IntentFilter("update_dateof_birth"));
		 init(v);
		return v;
	}
	
	/**
	 * Takes "date", "month" and "year" extras and writes them straight into the text fields. A
	 * "from" extra equal to "DOB" (ignoring case) targets the birth-date fields, and any other
	 * value targets the admission-date fields, so every broadcast is expected to carry "from".
	 */
	private BroadcastReceiver mDateofBirth = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent temp_data) {


			if (temp_data != null) {

				Utilities.logD("Selected date" + temp_data.getStringExtra("date")+ temp_data.getStringExtra("month")+ temp_data.getStringExtra("year"));
				Utilities.logD("Selected" + temp_data.getStringExtra("strSet_date"));
		        if (temp_data.getStringExtra("from").equalsIgnoreCase("DOB")) {
		        	
		        	
				txtDate.setText(temp_data.getStringExtra("date"));
				txtMonth.setText(temp_data.getStringExtra("month"));
				txtYear.setText(temp_data.getStringExtra("year"));
		        }else {
		        txt_Admission_Date.setText(temp_data.getStringExtra("date"));
		        txt_AdmissionMonth.setText(temp_data.getStringExtra("month"));
		        txt_AdmissionYear.setText(temp_data.getStringExtra("year"));
		        }


			}
		}
	}; 
	/**
	 * Registers this fragment as HomeActivity's current fragment each time it becomes visible,
	 * since onPause clears it, and sets the shared toolbar title and buttons.
	 */
	@Override
	public void onResume() {
		((HomeActivity) thisActivity).fragment = this;
		// The regex ".(?!$)" matches every character that is not the last one, and "$0 " puts a
		// space after each match. For example "abc" becomes "a b c", and the loop below turns it
		// into "A B C".
		StringBuilder str = new StringBuilder(SchoolPreferences
				.getSchoolName(thisActivity).replaceAll(".(?!$)", "$0 "));
		// Upper-cases the characters in place, one at a time. Characters that are not lowercase
		// letters are left as they are.
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (Character.isLowerCase(c)) {
				str.setCharAt(i, Character.toUpperCase(c));
			}
		}
		// lblTitle, frmBack, frmNext and frmNextBack are static views on HomeActivity, shared by
		// every fragment hosted there.
		HomeActivity.lblTitle.setText(str);
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
		super.onResume();
	}

	/**
	 * Runs in this order: find the views, read the arguments, copy them into the form, attach
	 * listeners, then start the class-list request. class_name is therefore known before
	 * GetClassesTask looks for its position.
	 */
	private void init(View v) {

		((HomeActivity) thisActivity).fragment = this;
		// Temp file for the captured or picked photo
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The file lives in the root of external storage. takePicture checks the same mounted
            // state to decide which URI the camera writes to.
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(thisActivity.getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

		Utilities.setupUI(v.findViewById(R.id.root), thisActivity);
		lblSubmit = (TextView) v.findViewById(R.id.lblSubmit);
		lnrAdvance =(LinearLayout) v.findViewById(R.id.lnrAdvance);
		lnrContactPerson = (LinearLayout) v.findViewById(R.id.lnrContactPerson);
		scrlEditContacts =(ScrollView) v.findViewById(R.id.scrlEditContacts);

		// For Edit texts
		txtFirstName = (EditText) v.findViewById(R.id.txtFirstName);
		txtLastName = (EditText) v.findViewById(R.id.txtLastName);

		txtClassName = (EditText) v.findViewById(R.id.txtClassName);
		txtRollNumber = (EditText) v.findViewById(R.id.txtRollNumber);

		txtMobileNumber = (EditText) v.findViewById(R.id.txtMobileNumber);
		txtAadharNo = (EditText) v.findViewById(R.id.txtAadharNo);
		txtDate = (EditText) v.findViewById(R.id.txtDate);
        // The day and month fields take a MinMaxFilter with the bounds shown plus a two-character
        // limit. The year field only gets a four-character limit, so a short year is caught at
        // submit by the length check.
        txtDate.setFilters(new InputFilter[]{new MinMaxFilter("0", "31"), new InputFilter.LengthFilter(2)});
        txtMonth = (EditText) v.findViewById(R.id.txtMonth);
		txtMonth.setFilters(new InputFilter[]{new MinMaxFilter("0", "12"), new InputFilter.LengthFilter(2)});
        txtYear = (EditText) v.findViewById(R.id.txtYear);
        txtYear.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        imgSelectDOB = (ImageView) v.findViewById(R.id.imgSelectDOB);
		txtGender = (EditText) v.findViewById(R.id.txtGender);
		txtAlterMobileNumber = (EditText) v.findViewById(R.id.txtAlterMobileNumber);
		txtContactPerson = (EditText) v.findViewById(R.id.txtContactPerson);
		txtAdmissionNo = (EditText) v.findViewById(R.id.txtAdmissionNo);
		lnrStatusActive = (LinearLayout) v.findViewById(R.id.lnrStatusActive);
		lnrStatusInactive = (LinearLayout) v.findViewById(R.id.lnrStatusInactive);
		imgStatusActive = (ImageView) v.findViewById(R.id.imgStatusActive);
		imgStatusInactive = (ImageView) v.findViewById(R.id.imgStatusInactive);
		lblStatusActive = (TextView) v.findViewById(R.id.lblStatusActive);
		lblStatusInactive = (TextView) v.findViewById(R.id.lblStatusInactive);
		lnr_upload = (LinearLayout) v.findViewById(R.id.lnr_upload);
		img_thumnail = (ImageView) v.findViewById(R.id.img_thumnail);
		img_delete = (ImageView) v.findViewById(R.id.img_delete);
		lbl_Aadhar_upload = (TextView) v.findViewById(R.id.lbl_Aadhar_upload);
		lbl_Aadhar_view = (TextView) v.findViewById(R.id.lbl_Aadhar_view);
		lbl_Aadhar_delete = (TextView) v.findViewById(R.id.lbl_Aadhar_delete);
		Frm_aadhar_profile = (FrameLayout) v.findViewById(R.id.Frm_aadhar_profile);
		lnr_view_delete = (LinearLayout) v.findViewById(R.id.lnr_view_delete);
		img_aadhar = (ImageView) v.findViewById(R.id.img_aadhar);
		img_aadhar_close = (ImageView) v.findViewById(R.id.img_aadhar_close);
		Frm_More = (EditText) v.findViewById(R.id.Frm_More);
		lnr_More_options = (LinearLayout) v.findViewById(R.id.lnr_More_options);
		img_More_downarrow = (ImageView) v.findViewById(R.id.img_More_downarrow);
		img_More_Uparrow = (ImageView) v.findViewById(R.id.img_More_Uparrow);
		img_Admission = (ImageView) v.findViewById(R.id.img_Admission);
		txtFather_sName = (EditText) v.findViewById(R.id.txtFather_sName);
		txtMother_sName = (EditText) v.findViewById(R.id.txtMother_sName);
		txt_Admission_Date = (EditText) v.findViewById(R.id.txt_Admission_Date);
		txt_AdmissionMonth = (EditText) v.findViewById(R.id.txt_AdmissionMonth);
		txt_AdmissionYear = (EditText) v.findViewById(R.id.txt_AdmissionYear);
		txt_EmailID = (EditText) v.findViewById(R.id.txt_EmailID);
		txt_Category = (EditText) v.findViewById(R.id.txt_Category);
		txt_VehicleNo = (EditText) v.findViewById(R.id.txt_VehicleNo);
		txt_VehicleStoppage = (EditText) v.findViewById(R.id.txt_VehicleStoppage);
		txt_BloodGroup = (EditText) v.findViewById(R.id.txt_BloodGroup);
		txt_Address = (EditText) v.findViewById(R.id.txt_Address);
		// The admission-date fields get the same filters as the birth-date fields.
		txt_Admission_Date.setFilters(new InputFilter[]{
                new MinMaxFilter("0", "31"),
                new InputFilter.LengthFilter(2)
        });
		txt_AdmissionMonth.setFilters(new InputFilter[]{
                new MinMaxFilter("0", "12"),
                new InputFilter.LengthFilter(2)
        });
		txt_AdmissionYear.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(4)
        });
		/* get the student values from previous page */
		extras = getArguments();
		// Each key is copied only if it is present. Missing keys keep their field initializers,
		// and father_sName, mother_sName, vehicleNo, vehicleStoppage, bloodGroup and address have
		// no initializer.
		if (extras != null && !extras.equals("")) {

			if (extras.containsKey("alternate_mobile_number")) {
				alternate_mobile_number = extras.getString("alternate_mobile_number");
			}
			if (extras.containsKey("class_name")) {
				class_name = extras.getString("class_name");
			}
			if (extras.containsKey("dob")) {
				dob =extras. getString("dob","");
			}
			if (extras.containsKey("email_id")) {
				email_id = extras.getString("email_id");
			}
			if (extras.containsKey("aadhar_no")) {
				aadhar_no = extras.getString("aadhar_no");
			}
			if (extras.containsKey("first_name")) {
				first_name = extras.getString("first_name");
			}if (extras.containsKey("gender")) {
				gender = extras.getString("gender");
			}if (extras.containsKey("last_name")) {
				last_name = extras.getString("last_name");
			}if (extras.containsKey("mobile_number")) {
				mobile_number = extras.getString("mobile_number");
			}if (extras.containsKey("profile_image")) {
				profile_image = extras.getString("profile_image");
			}if (extras.containsKey("aadhar_photo")) {
				aadhar_photo = extras.getString("aadhar_photo");
			}if (extras.containsKey("student_id")) {
				student_id = extras.getString("student_id");
			}if (extras.containsKey("roll_no")) {
				roll_no = extras.getString("roll_no");
			}if (extras.containsKey("strFrom")) {
				strFrom = extras.getString("strFrom");
			}if (extras.containsKey("paid_count")) {
				paid_count = extras.getString("paid_count");
			}if (extras.containsKey("admission_no")) {
				admission_no = extras.getString("admission_no");
			}if (extras.containsKey("account_type")) {
				account_type = extras.getString("account_type");
			}if (extras.containsKey("father_sName")) {
				father_sName = extras.getString("father_sName");
			}if (extras.containsKey("mother_sName")) {
				mother_sName = extras.getString("mother_sName");
			}if (extras.containsKey("doj")) {
				doj = extras.getString("doj");
			}if (extras.containsKey("category")) {
				category = extras.getString("category");
			}if (extras.containsKey("vehicleNo")) {
				vehicleNo = extras.getString("vehicleNo");
			}if (extras.containsKey("vehicleStoppage")) {
				vehicleStoppage = extras.getString("vehicleStoppage");
			}if (extras.containsKey("bloodGroup")) {
				bloodGroup = extras.getString("bloodGroup");
			}if (extras.containsKey("address")) {
				address = extras.getString("address");
			}if (extras.containsKey("student_status")) {
				// btnActive clears both radios before one is marked. A status other than "1" or
				// "0" leaves both unmarked, and strClassStatus keeps its default "1".
				student_status = extras.getString("student_status");
				Utilities.print("extraData student_status mn ==> "+student_status);
				if (student_status.equalsIgnoreCase("1")) {
					btnActive();
					imgStatusActive.setImageDrawable(res.getDrawable(R.drawable.radio_select));
					lblStatusActive.setTextColor(Color.parseColor("#32B4DE"));
					strClassStatus = "1";
				} else if (student_status.equalsIgnoreCase("0")) {
					btnActive();
					imgStatusInactive.setImageDrawable(res.getDrawable(R.drawable.radio_select));
					lblStatusInactive.setTextColor(Color.parseColor("#32B4DE"));
					strClassStatus = "0";
				}
			}
		}

		if (strFrom.equalsIgnoreCase("add")) {
			lnrContactPerson.setVisibility(View.GONE);
			
		} else {
			lnrContactPerson.setVisibility(View.GONE);
			
		}

		txtFirstName.setText(first_name);
		txtAlterMobileNumber.setText(alternate_mobile_number);
		// dob is expected as year-month-day. Splitting "Y-M-D" on "-" gives [Y, M, D], which go to
		// the year, month and day fields. Submit rebuilds it in the opposite order, as
		// day-month-year, and the string needs at least three parts.
		if (dob!=null && !dob.equalsIgnoreCase("")) {
			String[] results = dob.split("-");
			txtYear.setText(results [0]);
			txtMonth.setText(results [1]);
			txtDate.setText(results [2]);
		}
		txtFather_sName.setText(father_sName);
		txtMother_sName.setText(mother_sName);
		txt_EmailID.setText(email_id);
		txt_VehicleNo.setText(vehicleNo);
		
		txt_VehicleStoppage.setText(vehicleStoppage);
		txt_BloodGroup.setText(bloodGroup);
		txt_Address.setText(address);
		txtAadharNo.setText(aadhar_no);
		txtLastName.setText(last_name);
		txtMobileNumber.setText(mobile_number);
		txtRollNumber.setText(roll_no);
		txtAdmissionNo.setText(admission_no);
		// doj uses the same year-month-day layout as dob and fills the three admission fields.
		if (doj!=null && !doj.equalsIgnoreCase("")) {
			String[] results = doj.split("-");
			txt_AdmissionYear.setText(results [0]);
			txt_AdmissionMonth.setText(results [1]);
			txt_Admission_Date.setText(results [2]);
		}
		// A known category, matched ignoring case, is rewritten in the array's spelling and given
		// its dialog index. An unmatched value keeps index 0 and is shown as received.
		if (category.equalsIgnoreCase("General")) {
			Category_selected_pos = 1;
			category = "General";
		} else if (category.equalsIgnoreCase("OBC")) {
			Category_selected_pos = 2;
			category = "OBC";
		} else if (category.equalsIgnoreCase("SC")) {
			Category_selected_pos = 3;
			category = "SC";
		} else if (category.equalsIgnoreCase("ST")) {
			Category_selected_pos = 4;
			category = "ST";
		} else if (category.equalsIgnoreCase("Others")) {
			Category_selected_pos = 5;
			category = "Others";
		} else if (category.equalsIgnoreCase("Select")) {
			Category_selected_pos = 0;
			category = "Select";
		}
		txt_Category.setText(category);
		// With a profile URL, Glide loads it and falls back to the default thumbnail on error, and
		// the delete icon is shown. Without one, the default thumbnail is set and delete is
		// hidden.
		if (profile_image!=null && !profile_image.equalsIgnoreCase("")) {
			Glide.with(thisActivity)
					.load(profile_image)
					.apply(RequestOptions
							.placeholderOf(R.drawable.profile_thumbnew)
							.error(R.drawable.profile_thumbnew))
					.into(img_thumnail);

			img_delete.setVisibility(View.VISIBLE);
		} else {
			img_thumnail.setImageResource(R.drawable.profile_thumbnew);
			img_delete.setVisibility(View.GONE);
		}
		
		// An existing Aadhar photo shows the view/delete row in place of the upload label. The two
		// are always set as opposites.
		if (aadhar_photo!=null && !aadhar_photo.equalsIgnoreCase("")) {
		
			Glide.with(thisActivity)
					.load(aadhar_photo)
					.into(img_aadhar);

			lnr_view_delete.setVisibility(View.VISIBLE);
			lbl_Aadhar_upload.setVisibility(View.GONE);
		} else {
			lnr_view_delete.setVisibility(View.GONE);
			lbl_Aadhar_upload.setVisibility(View.VISIBLE);
		}


		// "male" or "female" in any case maps to dialog index 1 or 2, and an empty value shows
		// "Select" at index 0. Any other text is shown as is, with the dialog pre-checking index
		// 0.
		if (gender.equalsIgnoreCase("male")) {

			gender_selected_pos = 1;
			gender = "Male";
		} else if(gender.equalsIgnoreCase("female")) {
			gender_selected_pos = 2;
			gender = "Female";
		} else if(gender.equalsIgnoreCase("")) {
			gender_selected_pos = 0;
			gender = "Select";
		}
		txtGender.setText(gender);

		// An empty class name shows "Select", which submit rejects until a class is picked.
		if (class_name.equals("")) {
			txtClassName.setText("Select");
		} else {
			txtClassName.setText(class_name);
		}


		// For Click event
		lnrAdvance.setOnClickListener(new OnClick());
		// Each view gets its own OnClick instance. They hold no state and dispatch on the view id,
		// so sharing one instance would behave the same.
		lblSubmit.setOnClickListener(new OnClick());
		txtGender.setOnClickListener(new OnClick());
		txtContactPerson.setOnClickListener(new OnClick());
		imgSelectDOB.setOnClickListener(new OnClick());
		
		txtClassName.setOnClickListener(new OnClick());
		lnrStatusActive.setOnClickListener(new OnClick());
		lnrStatusInactive.setOnClickListener(new OnClick());
		lnr_upload.setOnClickListener(new OnClick());
		img_delete.setOnClickListener(new OnClick());
		lbl_Aadhar_upload.setOnClickListener(new OnClick());
		lbl_Aadhar_view.setOnClickListener(new OnClick());
		lbl_Aadhar_delete.setOnClickListener(new OnClick());
		img_aadhar_close.setOnClickListener(new OnClick());
		img_aadhar.setOnClickListener(new OnClick());
		Frm_aadhar_profile.setOnClickListener(new OnClick());
		Frm_More.setOnClickListener(new OnClick());
		img_Admission.setOnClickListener(new OnClick());
		txt_Category.setOnClickListener(new OnClick());
        
		// Started only after class_name has been read, because GetClassesTask compares the parsed
		// classes with it.
		postMethod();
		
		// For Focus
		txtFirstName.setOnFocusChangeListener(new OnFocus());
		// Each OnFocus hides the soft keyboard when its view loses focus.
		txtAlterMobileNumber.setOnFocusChangeListener(new OnFocus());
		txtClassName.setOnFocusChangeListener(new OnFocus());
		imgSelectDOB.setOnFocusChangeListener(new OnFocus());
		txtAadharNo.setOnFocusChangeListener(new OnFocus());
		txtLastName.setOnFocusChangeListener(new OnFocus());
		txtMobileNumber.setOnFocusChangeListener(new OnFocus());
		txtFather_sName.setOnFocusChangeListener(new OnFocus());
		txtMother_sName.setOnFocusChangeListener(new OnFocus());
		txt_Admission_Date.setOnFocusChangeListener(new OnFocus());
		txt_AdmissionMonth.setOnFocusChangeListener(new OnFocus());
		txt_AdmissionYear.setOnFocusChangeListener(new OnFocus());
		txt_Address.setOnFocusChangeListener(new OnFocus());
		txt_EmailID.setOnFocusChangeListener(new OnFocus());
		txt_Category.setOnFocusChangeListener(new OnFocus());
		txt_VehicleNo.setOnFocusChangeListener(new OnFocus());
		txt_VehicleStoppage.setOnFocusChangeListener(new OnFocus());
		txt_BloodGroup.setOnFocusChangeListener(new OnFocus());
		txtGender.setOnFocusChangeListener(new OnFocus());
		img_Admission.setOnFocusChangeListener(new OnFocus());
	

		// The name fields are locked only when paid_count is not "0" and account_type is not
		// "admin", ignoring case. For example, paid_count "2" with any other account type disables
		// both fields, while paid_count "0" or an "admin" account leaves them editable.
		if (!paid_count.equals("0") && !account_type.equalsIgnoreCase("admin")) {
			txtFirstName.setEnabled(false);
			txtLastName.setEnabled(false);
		} else {
			txtFirstName.setEnabled(true);
			txtLastName.setEnabled(true);
		}


		lblSubmit.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,Color.parseColor("#23598f")));
	}

	/**
	 * Resets both status radios to the unselected icon and default text colour. Every caller then
	 * marks exactly one of them.
	 */
	private void btnActive() {
		
		lblStatusActive.setTextColor(res.getColor(R.color.text));
		lblStatusInactive.setTextColor(res.getColor(R.color.text));
	
		imgStatusActive.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
		imgStatusInactive.setImageDrawable(res.getDrawable(R.drawable.radio_normal));



	}

	/*
	 * Loads the teacher's class list used for the class name selection
	 */
	private void postMethod() {

		// Every parameter is placed in the URL query string, built from the stored teacher id,
		// session token, account type and admin id.
		String strUrl = res.getString(R.string.API_SERVER_URL)
				+ "www-command=home-teacher_classes" + "&teacher_id="
				+ SchoolPreferences.getTeacherId(thisActivity)
				+ "&session_token="
				+ SchoolPreferences.getSessionToken(thisActivity)
				+ "&account_type="
				+ SchoolPreferences.getAccountType(thisActivity)
				+ "&admin_id=" + SchoolPreferences.getAdminId(thisActivity);
		// Volley calls these listeners on the main thread, so the dialogs below can be built
		// directly.
		stringRequest = new StringRequest(Request.Method.POST, strUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						Utilities.logE("result :" + result);
						// Connectivity is checked after the response arrives. When it is available
						// the JSON is parsed off the main thread by GetClassesTask; otherwise a
						// dialog pops this fragment off the back stack when OK is tapped.
						if (Utilities.haveInternet(thisActivity)) {
							new GetClassesTask(result).execute();
						} else {
							new AlertDialog.Builder(thisActivity)
							.setTitle(
									thisActivity.getResources().getString(
											R.string.app_name))
											.setPositiveButton(
													"OK",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															getFragmentManager()
															.popBackStack();
														}
													}).setMessage(
															"Unable to connect server. Please try again later!")
															.create().show();

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// On a network error the request is cancelled, and the dialog's OK
						// finishes the whole activity, not just this fragment.
						stringRequest.cancel();
						try {
							new AlertDialog.Builder(thisActivity)
							.setTitle(
									thisActivity.getResources().getString(
											R.string.app_name))
											.setPositiveButton(
													"OK",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															thisActivity.finish();
														}
													})
													.setMessage(
															"Something went wrong! Please restart the app again.")
															.create().show();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		// Uses the request queue shared through SchoolApplication.
		RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
		requestQueue.add(stringRequest);
		// The retry policy is set on the same request object after queueing: a 10-second initial
		// timeout, Volley's default retry count and its default backoff multiplier.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * Parses the class-list JSON on a background thread into arrayList, classArray and classMap,
	 * and finds the position and id of the student's current class. It changes no views, so the
	 * class dialog sees the new classArray the next time it is opened.
	 */
	public class GetClassesTask extends AsyncTask<String, String, String> {

		JSONObject classObj, teacherObj;
		String SERVER_URL, strResponse = "";
		JSONArray classArr, teacherArr;
		String class_list = "", session_expire = "";

		// Takes the class list response to parse
		public GetClassesTask(String result) {

			// Keeps the raw response body that doInBackground parses.
			this.strResponse = result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Rebuilds every list from scratch, so running the task again does not duplicate entries.
		 */
		@Override
		protected String doInBackground(String... params) {
			if (!arrayList.isEmpty()) {
				arrayList.clear();
			}
			// arrayList always starts with "Select", so its indexes are one higher than those of
			// classArray and classMap.
			arrayList.add("Select");
			if (classMap.size() > 0)
				classMap.clear();

			try {
				classObj = new JSONObject(strResponse);

				if (classObj.has("class_list")) {
					classArr = classObj.getJSONArray("class_list");

					// Sized to the server list. Entries are filled in the same loop pass as
					// classMap, keeping their indexes aligned.
					classArray = new String[classArr.length()];

					for (int i = 0; i < classArr.length(); i++) {
						JSONObject dataObj = classArr.getJSONObject(i);
						if (dataObj.has("class_id")) {
							strClass_id = dataObj.getString("class_id");
						}
						if (dataObj.has("class_name")) {
							strClass_name = dataObj.getString("class_name");
						} else {
							strClass_name = "";
						}

						arrayList.add(strClass_name);
						classArray[i] = strClass_name;

						if (dataObj.has("class_status")) {
							strClass_status = dataObj.getString("class_status");
						}

						Classitem mClassitem = new Classitem();
						mClassitem.strClass_id = strClass_id;
						mClassitem.strClass_name = strClass_name;
						classMap.add(mClassitem);

					}
				}
				if (classObj.has("session_error")) {
					session_expire = classObj.getString("session_error");
					Utilities.logI("session_error" + session_expire);
				}

				// Looks for class_name ignoring case, and the last match wins. For example,
				// class_name "b" against ["a", "B"] gives position 1 and B's id. With no match,
				// class_selected_pos and strClassId keep their previous values.
				for (int i = 0; i < classMap.size(); i++) {
					Classitem mClassitem = classMap.get(i);
					
					if (mClassitem.strClass_name.equalsIgnoreCase(class_name)) {
						
						strClassId = mClassitem.strClass_id;
						class_selected_pos = i;
						Utilities.logV("GetClass strClassId==>> " + strClassId);
						
					}
					
				}
				
				// Only edit mode records the starting position, which resetClassListPosition later
				// restores.
				if (strFrom.equalsIgnoreCase("edit")) {
					old_class_selected_pos = class_selected_pos;
					Utilities.logV("Class Position==>> " + class_selected_pos);
				}


			} catch (Exception e) {
				// A malformed response is only logged, and whatever was parsed before the
				// exception stays in the lists.
				e.printStackTrace();
			}
			Utilities.logV("Response while api call : " + strResponse);
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);

		}

	}
	
	
	// With the help of resetClassListPosition() we restore the previous (old) position of the class name
		void resetClassListPosition() {
			
			// Restores the position recorded by GetClassesTask and reads its name from classArray,
			// so classArray must already be filled. It is called from both the UI thread and
			// background threads, which is why the text is set through runOnUiThread.
			class_selected_pos = old_class_selected_pos;
			strClassName = classArray[class_selected_pos].toString();
			thisActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					txtClassName.setText(strClassName);
				}
			});
			
		}
	/**
	 * Handles every clickable view in the form by switching on its id.
	 */
	private class OnClick implements OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// Opens the date picker tagged "DOB", the same value mDateofBirth tests to route a
			// date into the birth-date fields.
			case R.id.imgSelectDOB:
				SelectDateFragment fragment = new SelectDateFragment();
				Bundle bundle = new Bundle();
				bundle.putString("callfrom", "DOB");
				fragment.setArguments(bundle);
				fragment.show(getFragmentManager(), "dateFragment");
				break;
			// Opens the same picker tagged "admission_dmy". Any "from" value other than "DOB"
			// sends the date to the admission fields.
			case R.id.img_Admission:
				
				fragment = new SelectDateFragment();
				bundle = new Bundle();
				bundle.putString("callfrom",
						"admission_dmy");
				fragment.setArguments(bundle);
				fragment.show(getFragmentManager(),
						"dateFragment");
				
				break;
				// Confirming only resets the thumbnail and sets isClickable. The deletion reaches
				// the server on the next submit, as the "imagedeleted" part.
				case R.id.img_delete:
				new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).
				setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						img_thumnail.setImageDrawable(res.getDrawable(R.drawable.profile_thumbnew));
						isClickable = true;
						img_delete.setVisibility(View.GONE);
						dialog.cancel();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setMessage("Are you sure want to delete the photo?").create().show();
				
				break;
			// Marks the active radio and sets the status sent on submit to "1"; the inactive radio
			// below sets "0".
			case R.id.lnrStatusActive:
				btnActive();
				imgStatusActive.setImageDrawable(res.getDrawable(R.drawable.radio_select));
				lblStatusActive.setTextColor(Color.parseColor("#32B4DE"));
				strClassStatus = "1";
				break;
			case R.id.lnrStatusInactive:
				btnActive();
				imgStatusInactive.setImageDrawable(res.getDrawable(R.drawable.radio_select));
				lblStatusInactive.setTextColor(Color.parseColor("#32B4DE"));
				strClassStatus = "0";
				break;
			// Tapping either the preview overlay or its close icon hides the Aadhar preview.
			case R.id.Frm_aadhar_profile:
			case R.id.img_aadhar_close:
				Frm_aadhar_profile.setVisibility(View.GONE);
				break;
			case R.id.lbl_Aadhar_view:
				// Clearing focus first triggers OnFocus on the name field, which hides the
				// keyboard before the preview is shown.
				txtFirstName.clearFocus();
				Frm_aadhar_profile.setVisibility(View.VISIBLE);
				break;
			case R.id.lblSubmit:

				// Every field is copied into a member before validation, because the tasks started
				// below read these members later on another thread.
				strFirstName = txtFirstName.getText().toString().trim();
				strLastName = txtLastName.getText().toString().trim();
				strMobileNumber = txtMobileNumber.getText().toString().trim();
				strRollNo = txtRollNumber.getText().toString().trim();
				strClassName = txtClassName.getText().toString().trim();
				strFather_sName = txtFather_sName.getText().toString().trim();
				strMother_sName = txtMother_sName.getText().toString().trim();
				strEmailID = txt_EmailID.getText().toString().trim();
				strCategory = txt_Category.getText().toString().trim();
				strVehicle_No = txt_VehicleNo.getText().toString().trim();
				strVehicleStoppage = txt_VehicleStoppage.getText().toString().trim();
				strBloodGroup = txt_BloodGroup.getText().toString().trim();
				strAddress = txt_Address.getText().toString().trim();
				strGender = txtGender.getText().toString().trim();


				String D = txtDate.getText().toString().trim();
				String M = txtMonth.getText().toString().trim();
				String Y = txtYear.getText().toString().trim();
				java.util.Date date = new java.util.Date();

				// All three parts empty counts as valid, and strDOB is not rebuilt in that case. A
				// missing part, a zero part, or a year shorter than four digits is invalid.
				if (D.equalsIgnoreCase("") && M.equalsIgnoreCase("") && Y.equalsIgnoreCase("")) {

					checkDate = true;

				} else if(D.equalsIgnoreCase("") || M.equalsIgnoreCase("") || Y.equalsIgnoreCase("") ||
						Integer.parseInt(D)==0 || Integer.parseInt(M)==0 || Integer.parseInt(Y)==0 || Y.length()<4) {

					checkDate = false;

				} else {
					// Built as day-month-year to match the "dd-MM-yyyy" parser.
					strDOB = txtDate.getText().toString() + "-" + txtMonth.getText().toString()+ "-" + txtYear.getText().toString();
					// SimpleDateFormat is lenient by default, so day 31 with month 02 rolls over
					// into March instead of failing. Only a result that is not before the current
					// time makes the date invalid.
					SimpleDateFormat input = new SimpleDateFormat("dd-MM-yyyy");
					Date d2 = null;
					try {

						d2 = input.parse(strDOB);
					} catch (ParseException ex) {
						ex.printStackTrace();
					}
					Date currentTime = new Date();
					if (currentTime.after(d2)) {
						checkDate = true;
					} else {
						checkDate = false;
					}


				}
// Admission date

				String AD = txt_Admission_Date.getText().toString().trim();
				// The admission date follows exactly the same three-way rule as the birth date,
				// using strAdmission_DMY.
				String AM = txt_AdmissionMonth.getText().toString().trim();
				String AY = txt_AdmissionYear.getText().toString().trim();


				if (AD.equalsIgnoreCase("") && AM.equalsIgnoreCase("") && AY.equalsIgnoreCase("")) {

					check_Admission_Date = true;

				} else if(AD.equalsIgnoreCase("") || AM.equalsIgnoreCase("") || AY.equalsIgnoreCase("") ||
						Integer.parseInt(AD)==0 || Integer.parseInt(AM)==0 || Integer.parseInt(AY)==0 || AY.length()<4) {

					check_Admission_Date = false;

				} else {
					strAdmission_DMY = txt_Admission_Date.getText().toString() + "-" + txt_AdmissionMonth.getText().toString()+ "-" + txt_AdmissionYear.getText().toString();
					SimpleDateFormat input = new SimpleDateFormat("dd-MM-yyyy");
					Date d3 = null;
					try {

						d3 = input.parse(strAdmission_DMY);
					} catch (ParseException ex) {
						ex.printStackTrace();
					}
					Date currentTime = new Date();
					if (currentTime.after(d3)) {
						check_Admission_Date = true;
					} else {
						check_Admission_Date = false;
					}


				}




				str_AadharId = txtAadharNo.getText().toString().trim();
				strAlternateMobileNumber = txtAlterMobileNumber.getText().toString().trim();
				strAdmissionNo = txtAdmissionNo.getText().toString().trim();
				// The checks run in order, and only the first failure is reported, usually with
				// focus moved to its field. Lengths count characters, so "12345" fails with the
				// "should be 10 digits" message. Email and alternate number are checked only when
				// they are not empty.
				if (strFirstName.equals("")) {
					Utilities.showAlert(thisActivity,
							"Please enter the First Name!");
					txtFirstName.requestFocus();
				} else if (strFirstName.length() < 2) {
					Utilities.showAlert(thisActivity,
							"First name should be minimum 2 characters!");
					txtFirstName.requestFocus();
				} else if (strClassName.equals("")
						|| strClassName.equalsIgnoreCase("Select")) {
					Utilities.showAlert(thisActivity,
							"Please select the Class Name!");
					txtClassName.requestFocus();
				} else if (strMobileNumber.equals("")) {
					Utilities.showAlert(thisActivity,
							"Please enter the Mobile Number!");
					txtMobileNumber.requestFocus();
				} else if (strMobileNumber.length() < 10) {
					Utilities.showAlert(thisActivity,
							"Mobile Number should be 10 digits!");
					txtMobileNumber.requestFocus();
				}else if (strMobileNumber.length() > 10) {
					Utilities.showAlert(thisActivity,
							"Mobile Number should not be more than 10 digits!");
					txtMobileNumber.requestFocus();
				}else if (!checkDate) {
					Utilities.showAlert(thisActivity,
							"Invalid date of birth!");
					
				}else if (!check_Admission_Date) {
					Utilities.showAlert(thisActivity,
							"Invalid date of Admission!");
					
				} else if (!strEmailID.equals("") && !Patterns.EMAIL_ADDRESS.matcher(strEmailID).matches()) {

					Utilities.showAlert(thisActivity,
							"Please enter the valid Email Address!");
					txt_EmailID.requestFocus();

				}
				else if (!strAlternateMobileNumber.equals("")
						&& strAlternateMobileNumber.length() < 10) {
					Utilities.showAlert(thisActivity,
							"Alternate Mobile Number should be 10 digits!");
					txtAlterMobileNumber.requestFocus();
				}  else if (!strAlternateMobileNumber.equals("")
						&& strAlternateMobileNumber.length() > 10) {
					Utilities.showAlert(thisActivity,
							"Alternate Mobile Number should not be more than 10 digits!");
					txtAlterMobileNumber.requestFocus();
				}
				// Check internet connection
				else if (Utilities.haveInternet(thisActivity)) {

					// Reached only when every validation rule above has passed.
					Utilities.logE("Inside the Add record API calling with internet!");
					
					// Editing first asks the server to approve the class through
					// CheckFessDifferenceTask(true), which submits UpdateStudent only on success.
					// Adding goes straight to UpdateStudent.
					if (!strFrom.equalsIgnoreCase("add")) {
						
						// Each task gets its own one-thread executor. shutdown() lets the
						// submitted task finish and then ends the thread.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(new CheckFessDifferenceTask(true));
						executor.shutdown();
						
					} else {
						
						ExecutorService executor = Executors.newSingleThreadExecutor();
						executor.submit(new UpdateStudent());
						executor.shutdown();
					}
				} else {
					Utilities.logE("Outside the Add record API calling without internet!");
					Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
				}
				break;

			case R.id.txtGender:
				
				Utilities.logV("gender_selected_pos-->> " + gender_selected_pos);
				
				// The dialog opens with the current index checked, and a pick updates the index,
				// the string and the field together. Choosing "Select" puts "Select" in the field,
				// and that is what submit sends.
				new AlertDialog.Builder(thisActivity)
				.setTitle("Gender")
				.setSingleChoiceItems(strGenderArray,
						gender_selected_pos,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								dialog.cancel();

								gender_selected_pos = item;
								strGender = strGenderArray[item]
										.toString();
								txtGender
								.setText(strGender);
							}
						}).show();
				break;
				
			// Same single-choice pattern for the contact person. Its value is sent only when
			// adding.
			case R.id.txtContactPerson:
				
				new AlertDialog.Builder(thisActivity)
				.setTitle("Contact Person")
				.setSingleChoiceItems(strContactPersonArray,
						contact_selected_pos,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								dialog.cancel();

								contact_selected_pos = item;
								strContactPerson = strContactPersonArray[item]
										.toString();
								txtContactPerson
								.setText(strContactPerson);
							}
						}).show();
				break;
			
			// Same single-choice pattern for the category, with the dialog pre-checking
			// Category_selected_pos.
			case R.id.txt_Category:
				
				Utilities.logV("gender_selected_pos-->> " + Category_selected_pos);
				
				new AlertDialog.Builder(thisActivity)
				.setTitle("Category")
				.setSingleChoiceItems(strCategoryArray,
						Category_selected_pos,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								dialog.cancel();

								Category_selected_pos = item;
								strCategory = strCategoryArray[item]
										.toString();
								txt_Category
								.setText(strCategory);
							}
						}).show();
				break;
				
			// Toggles the extra-fields section. The up and down arrows are always set opposite to
			// each other to show its state.
			case R.id.Frm_More:
				if (lnr_More_options.getVisibility() == View.GONE) {
					lnr_More_options.setVisibility(View.VISIBLE);
					img_More_Uparrow.setVisibility(View.VISIBLE);
					img_More_downarrow.setVisibility(View.GONE);
				} else {
					lnr_More_options.setVisibility(View.GONE);
					img_More_Uparrow.setVisibility(View.GONE);
					img_More_downarrow.setVisibility(View.VISIBLE);
				}
				break;

			// Asks for the listed runtime permissions through TedPermission. If they are denied
			// nothing happens, apart from whatever denied message TedPermission shows.
			case R.id.lbl_Aadhar_upload:
				TedPermission
				.with(thisActivity)
				.setPermissionListener(
						new PermissionListener() {

							@Override
							public void onPermissionGranted() {
								// Set before chooseImage, so the crop result and
								// createFileFromBitmap treat the photo as the Aadhar image.
								isAadharClicked = true;
								chooseImage();
								
							}

							@Override
							public void onPermissionDenied(
									ArrayList<String> deniedPermissions) {

							}
						})
						.setDeniedMessage(
								thisActivity
								.getString(R.string.Common_Permission))
								.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
										Manifest.permission.RECORD_AUDIO,
										Manifest.permission.CAMERA,
										Manifest.permission.WRITE_EXTERNAL_STORAGE)
										.check();
				break;

			case R.id.lnr_upload:
				TedPermission
				.with(thisActivity)
				.setPermissionListener(
						new PermissionListener() {

							@Override
							public void onPermissionGranted() {
								// Cleared here, so a photo picked from this row goes to the
								// profile thumbnail and file.
								isAadharClicked = false;
								chooseImage();
								
							}

							@Override
							public void onPermissionDenied(
									ArrayList<String> deniedPermissions) {

							}
						})
						.setDeniedMessage(
								thisActivity
								.getString(R.string.Common_Permission))
								.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
										Manifest.permission.RECORD_AUDIO,
										Manifest.permission.CAMERA,
										Manifest.permission.WRITE_EXTERNAL_STORAGE)
										.check();
				break;

			case R.id.lbl_Aadhar_delete:
				new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).
				setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Like the profile delete, this only changes the UI and sets a flag.
						// "aadharimagedeleted" goes out with the next submit.
						isAadharDelete = true;
						lnr_view_delete.setVisibility(View.GONE);
						lbl_Aadhar_upload.setVisibility(View.VISIBLE);
						dialog.cancel();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setMessage("Are you sure want to delete the photo?").create().show();

				break;		

			case R.id.txtClassName:

				new AlertDialog.Builder(thisActivity)
				.setTitle("Class Name")
				.setSingleChoiceItems(classArray, class_selected_pos,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								dialog.cancel();

								// Stores the picked index and name, then looks up the matching id
								// in classMap by name, ignoring case.
								class_selected_pos = item;
								strClassName = classArray[item].toString();
								txtClassName.setText(strClassName);
								for (int i = 0; i < classMap.size(); i++) {
									Classitem mClassitem = classMap.get(i);
									if (mClassitem.strClass_name.equalsIgnoreCase(strClassName)) {

										strClassId = mClassitem.strClass_id;
										// When editing a student, check the class change with the server; adding a student skips the check
										if (!strFrom.equalsIgnoreCase("add")) {
											
											// In edit mode, every class pick is checked with
											// CheckFessDifferenceTask(false). That task only
											// reports, and it rolls the selection back if the
											// server does not return success.
											ExecutorService executor = Executors.newSingleThreadExecutor();
											executor.submit(new CheckFessDifferenceTask(false));
											executor.shutdown();
											
										}
									}
								}
							}
						}).show();

				break;	
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView, so no broadcast reaches this fragment after
		// it is destroyed.
		LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(mDateofBirth);
		
	}

	@Override
	public void onPause() {
		// Clears HomeActivity's reference while another screen is in front. onResume sets it
		// again.
		super.onPause();
		((HomeActivity) thisActivity).fragment = null;
	}

	private class OnFocus implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// Only focus loss hides the keyboard; gaining focus does nothing.
			if (hasFocus == false) {
				Utilities.hideSoftKeyboard(thisActivity);

			}
		}

	}
	
	/**
	 * Photo flow: the gallery copies the picked content into mFileTemp and then crops; the camera
	 * has already written into mFileTemp through EXTRA_OUTPUT and then crops; the crop result is
	 * decoded from mFileTemp and stored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			
			// The gallery result does not check resultCode; a cancel is detected only by the
			// missing data Intent.
			if (data == null) {
				return;
			}
			
			InputStream inputStream;
			
						
			try {
				// The picked item is read through the ContentResolver, so any content URI the
				// picker returns can be copied into the scratch file the cropper reads.
				inputStream = thisActivity.getContentResolver().openInputStream(data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				
				startCropImage();
				
			} catch (Exception e) {

				e.printStackTrace();
				
			}
			
			break;
		case REQUEST_CODE_TAKE_PICTURE:
			
			// 0 is Activity.RESULT_CANCELED, so a cancelled capture skips the crop.
			if (resultCode == 0) {
				
				return;
				
			}
			
			startCropImage();
			
			break;
		case REQUEST_CODE_CROP_IMAGE:
			
			if (data == null) {
				return;
			}
			
			// The extra is only checked for presence. The image itself is decoded from mFileTemp,
			// the same path passed as "image-path" in startCropImage.
			String imagePath = data.getStringExtra("image-path");
			
			if (imagePath == null) {
				return;
			}
			
			if (isAadharClicked) {
				
				// If decoding fails, BitmapFactory returns null, createFileFromBitmap throws
				// inside its try and returns null, and the break leaves the previous photo and
				// file unchanged.
				bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
				path =  createFileFromBitmap(bitmap);
				if (path == null) {
					break;
				}
				file_aadhar = new File(path);
				// The preview shows the full decoded bitmap, while the file that gets uploaded is
				// the quality-50 JPEG written by createFileFromBitmap.
				img_aadhar.setImageURI(Uri.fromFile(new File(path)));
				img_aadhar.setImageBitmap(bitmap);
				lnr_view_delete.setVisibility(View.VISIBLE);
				lbl_Aadhar_upload.setVisibility(View.GONE);
			}else {

				bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
				path =  createFileFromBitmap(bitmap);
				if (path == null) {
					break;
				}
				file = new File(path);
				img_thumnail.setImageURI(Uri.fromFile(new File(path)));
				img_thumnail.setImageBitmap(bitmap);
			}
			
			break;
		}
	}
	
	/**
	 * 
	 * Copy file
	 * 
	 * @param srFile
	 * @param dtFile
	 * @throws IOException
	 */
	public static void copyToFile(File srFile, File dtFile) throws IOException {
		
		// The nested finally blocks close the output and then the input, even when a read or write
		// throws.
		InputStream inputStream = new FileInputStream(srFile);
		
		try {
			
			OutputStream outputStream = new FileOutputStream(dtFile);
			
			try {
				
			    byte[] buffer = new byte[1024];
			    
			    int read;
			    
			    // Copies 1024 bytes at a time and stops when read returns 0 or -1.
			    while ((read = inputStream.read(buffer)) > 0) {
			    	
			    	outputStream.write(buffer, 0, read);

			    }

			}
			finally {

				outputStream.close();

			}

		}
		finally {

			inputStream.close();

		}

	}

	/**
	 * 
	 * Take image
	 * 
	 */
	private void chooseImage() {

		// Posts to the UI thread so the dialog can be built whatever thread the permission
		// callback runs on.
		thisActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Reuses the attachment layout with every section hidden except the photo row.
				final Dialog alertDialog = new Dialog(thisActivity,R.style.MyAlertDialogStyle);
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				LayoutInflater inflate = LayoutInflater.from(thisActivity);

				View view = inflate.inflate(R.layout.dialog_attachment_inflate,null);

				TextView lblPhotoCamera = (TextView) view.findViewById(R.id.lblPhotoCamera);
				TextView lblPhotoGallery = (TextView) view.findViewById(R.id.lblPhotoGallery);
				TextView lblPhotoCancel = (TextView) view.findViewById(R.id.lblPhotoCancel);
				TextView lblCrop = (TextView) view.findViewById(R.id.lblCrop);
				lblCrop.setText("Select Photo");
				ImageView img_Cico = (ImageView) view.findViewById(R.id.img_Cico);

				LinearLayout lnrMainAttach = (LinearLayout) view.findViewById(R.id.lnrMainAttach);
				LinearLayout lnrPhotoAttach = (LinearLayout) view.findViewById(R.id.lnrPhotoAttach);
				LinearLayout lnrVideoAttach = (LinearLayout) view.findViewById(R.id.lnrVideoAttach);
				LinearLayout lnrAudioAttach = (LinearLayout) view.findViewById(R.id.lnrAudioAttach);

				lnrMainAttach.setVisibility(View.GONE);
				lnrPhotoAttach.setVisibility(View.VISIBLE);
				img_Cico.setVisibility(View.GONE);
				lnrVideoAttach.setVisibility(View.GONE);
				lnrAudioAttach.setVisibility(View.GONE);

				lblPhotoCamera.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						takePicture();
						alertDialog.dismiss();
					}
				});

				lblPhotoGallery.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						openGallery();
						alertDialog.dismiss();
					}
				});

				lblPhotoCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						alertDialog.dismiss();
					}
				});

				alertDialog.setContentView(view);
				// Not cancelable, so it closes only through the camera, gallery or cancel labels.
				// Each of those dismisses it after starting its action.
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
		});
	}
	
	// --------------------------> Take pic and open gallary functions
		/**
		 * 
		 * take picture from camera
		 * 
		 */
		private void takePicture() {

			StrictMode.setVmPolicy(
			        new StrictMode.VmPolicy.Builder()
			        .build());
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			try {

				Uri mImageCaptureUri = null;
				// Repeats the mounted check from init. A mounted volume gives a file URI for
				// mFileTemp; otherwise the InternalStorageContentProvider URI is used.
				String state = android.os.Environment.getExternalStorageState();
	            if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
	                mImageCaptureUri = Uri.fromFile(mFileTemp);
	            } else {
	                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
	            }
	            // The camera writes its full-size image to this URI, which is why the
	            // REQUEST_CODE_TAKE_PICTURE branch can crop mFileTemp without reading the result
	            // Intent.
	            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				intent.putExtra("return-data", true);
				// If no app handles the capture Intent, the exception is swallowed and nothing is
				// shown.
				startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);

			} catch (ActivityNotFoundException e) {
				
				// no camera app available
				
			}
		}

		/**
		 * 
		 * select picture from gallery
		 * 
		 */
		private void openGallery() {

			Intent intent = new Intent();
			
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			
			startActivityForResult(intent, REQUEST_CODE_GALLERY);
			
		}
		
		/**
		 * 
		 * open cropping
		 * 
		 */
		private void startCropImage() {
			
			Intent intent = new Intent(thisActivity, CropImage.class);
			// The cropper reads and overwrites mFileTemp in place. aspectX and aspectY are both 4,
			// which requests a square crop.
			intent.putExtra("image-path", mFileTemp.getPath());
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 4);
			intent.putExtra("aspectY", 4);
			startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
		}
		
		/**
		 * Re-encodes the bitmap as a JPEG at quality 50 and returns its absolute path, or null on
		 * any exception. The local file and path shadow the fields of the same name; the caller
		 * assigns the fields.
		 */
		String createFileFromBitmap(Bitmap bitmap) {

			try {
				File file;
				String path = "";
				// Aadhar photos go to the app's internal files directory. Profile photos go to a
				// dot-prefixed folder named after the app in the external-storage root, or to the
				// app's external Pictures directory when storage is not mounted.
				if (isAadharClicked) {
					file = thisActivity.getFilesDir();
				} else if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					file = new File(Environment.getExternalStorageDirectory(), "."
							+ getResources().getString(R.string.app_name));
				} else {
					file = thisActivity
							.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				}
				// A failed mkdirs is not reported here; it surfaces as an exception when the file
				// is created, and the method then returns null.
				if (!file.exists()) {
					file.mkdirs();
				}
				// The file names are fixed, so each new pick overwrites the previous file of the
				// same kind.
				String tempName = "temp_file.jpg";
				if (isAadharClicked) {
					tempName = "temp_file_aadhar.jpg";
				}
				File newFile = new File(file, tempName);
				newFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(newFile);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				} finally {
					fos.close();
				}
				path = newFile.getAbsolutePath();
				return path;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		/**
		 * 
		 * copy stream
		 * 
		 * @param input
		 * @param output
		 * @throws IOException
		 */
		public static void copyStream(InputStream input, OutputStream output) throws IOException {
		    
			// Copies until read returns -1 and never closes either stream; the caller owns and
			// closes both.
			byte[] buffer = new byte[1024];
		    int bytesRead;
		    
		    while ((bytesRead = input.read(buffer)) != -1) {
		    	
		        output.write(buffer, 0, bytesRead);
		        
		    }

		}
	
		/*
		 * Sends the student details (add or edit) to the server.
		 * Started from the submit button, or after a successful class check.
		 */
		private class UpdateStudent implements Runnable {
			
			/**
			 * Per-run results filled in from the server JSON. An empty session_expire and
			 * session_error means the session is still valid.
			 */
			String strResponse = "", strStatus = "", strMessage = "", session_expire = "", session_error = "";
			/**
			 * Shows a progress dialog, builds the multipart request from the captured fields,
			 * posts it synchronously on this executor thread, and then reports on the UI thread.
			 * strStatus "success" pops the fragment after OK.
			 */
			@Override
			public void run() {
				thisActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Only one progress dialog exists at a time. A task started while
						// another's dialog is still up reuses it, and the first task to finish
						// closes it.
						if (loading == null) {
							loading = ProgressDialog.show(thisActivity, res.getString(R.string.app_name), "Loading... Please wait");
						}

					}
				});

				try {
					// A fresh entity on every run, so parts from an earlier check or submit are
					// not sent again.
					reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					reqEntity.addPart("teacher_id", new StringBody(SchoolPreferences.getTeacherId(thisActivity)));
					reqEntity.addPart("session_token", new StringBody(SchoolPreferences.getSessionToken(thisActivity)));
					reqEntity.addPart("school_admin_id",new StringBody(SchoolPreferences.getAdminId(thisActivity)));
					reqEntity.addPart("account_type",new StringBody(SchoolPreferences.getAccountType(thisActivity)));
					// Photo parts are attached only when a crop has produced a file, so an
					// unchanged photo is not re-uploaded.
					if (file != null) {
						reqEntity.addPart("student_photo", new FileBody(
								file));
					} 
					if (file_aadhar!=null) {
						reqEntity.addPart("aadhar_photo", new FileBody(file_aadhar));
					} 
					// Each flag is cleared as soon as its part is added, so a deletion is
					// requested on one submit only.
					if (isClickable) {
						reqEntity.addPart("imagedeleted", new StringBody(imagedeleted));
						isClickable = false;
					} if (isAadharDelete) {
						reqEntity.addPart("aadharimagedeleted", new StringBody(aadharimagedeleted));
						isAadharDelete = false;
					}
					reqEntity.addPart("student_id", new StringBody(student_id));
					reqEntity.addPart("operation_type", new StringBody(strFrom));
					// Only the names, address and vehicle stoppage are encoded as UTF-8. The other
					// parts use the single-argument StringBody constructor's default charset.
					reqEntity.addPart("s_edit_first_name",new StringBody(strFirstName, StandardCharsets.UTF_8));
					reqEntity.addPart("s_edit_last_name", new StringBody(strLastName, StandardCharsets.UTF_8));
					// Carries the class id resolved from classMap, not the visible class name.
					reqEntity.addPart("s_edit_class_name", new StringBody(	strClassId));
					// The birth date is sent as day-month-year. The admission date below uses the
					// same order.
					reqEntity.addPart("s_edit_dob", new StringBody(	strDOB.trim()));
					reqEntity.addPart("s_edit_gender",new StringBody(strGender));
					reqEntity.addPart("s_edit_mobile_number",new StringBody(strMobileNumber));
					reqEntity.addPart("s_edit_alt_phone", new StringBody(strAlternateMobileNumber));
					reqEntity.addPart("s_edit_aadhar_no", new StringBody(str_AadharId));
					reqEntity.addPart("s_edit_roll_number", new StringBody(strRollNo));
					reqEntity.addPart("s_edit_admission_no", new StringBody(strAdmissionNo));
					reqEntity.addPart("s_edit_status", new StringBody(strClassStatus));
					reqEntity.addPart("s_edit_father_name", new StringBody(strFather_sName, StandardCharsets.UTF_8));
					reqEntity.addPart("s_edit_mother_name", new StringBody(strMother_sName, StandardCharsets.UTF_8));
					reqEntity.addPart("s_edit_address", new StringBody(strAddress, StandardCharsets.UTF_8));
					reqEntity.addPart("s_edit_vechile_no", new StringBody(strVehicle_No));
					reqEntity.addPart("s_edit_blood_group", new StringBody(strBloodGroup));
					reqEntity.addPart("s_edit_vechile_stoppage", new StringBody(strVehicleStoppage, StandardCharsets.UTF_8));
					reqEntity.addPart("s_edit_category", new StringBody(strCategory));
					reqEntity.addPart("s_edit_admission_date", new StringBody(strAdmission_DMY.trim()));
					reqEntity.addPart("s_edit_gender", new StringBody(strGender));
					reqEntity.addPart("s_edit_email_id", new StringBody(strEmailID));
					
				
					// The contact person is only sent when adding a student.
					if (strFrom.equalsIgnoreCase("add")) {
						reqEntity.addPart("rdo_contact_person", new StringBody(	strContactPerson));
					} 
					
					Utilities.logV("teacher_id-->> " + SchoolPreferences.getTeacherId(thisActivity));
					Utilities.logV("session_token-->> <hidden>");
					Utilities.logV("school_admin_id-->> " + SchoolPreferences.getAdminId(thisActivity));
					Utilities.logV("account_type-->> " + SchoolPreferences.getAccountType(thisActivity));
					Utilities.logV("student_id-->> " + student_id);
					Utilities.logV("operation_type-->> " + strFrom);
					Utilities.logV("s_edit_first_name-->> " + strFirstName);
					Utilities.logV("s_edit_last_name-->> " + strLastName);
					Utilities.logV("s_edit_class_name-->> " + strClassId);
					Utilities.logV("s_edit_dob-->> " + strDOB);
					Utilities.logV("s_edit_gender-->> " + strGender);
					Utilities.logV("s_edit_mobile_number-->> " + strMobileNumber);
					Utilities.logV("s_edit_alt_phone-->> " + strAlternateMobileNumber);
					Utilities.logV("s_edit_aadhar_no-->> " + str_AadharId);
					Utilities.logV("rdo_contact_person-->> " + strContactPerson);
					Utilities.logV("s_edit_roll_number-->> " + strRollNo);
					Utilities.logV("stud-data s_edit_strAdmissionNo-->> " + strAdmissionNo);
					Utilities.logV("stud-data s_edit_strStatus-->> " + strClassStatus);
					Utilities.logV("stud-data reqEntity-->> " + reqEntity);

					// A response equal to "error", ignoring case, is treated as a failed call.
					// Anything else is parsed as JSON, with each key read only if it is present.
					strResponse = Utilities.callPostAPI(thisActivity,res.getString(R.string.update_student_api),reqEntity);
					Utilities.logV("UpdateStudent Response ==>> " + strResponse);
					if (!strResponse.equalsIgnoreCase("error")) {
						JSONObject jsonObj = new JSONObject(strResponse);
						if (jsonObj.has("status")) {
							strStatus = jsonObj.getString("status");
						}
						if (jsonObj.has("message")) {
							strMessage = jsonObj.getString("message");
						}
						if (jsonObj.has("session_expire")) {
							session_expire = jsonObj.getString("session_expire");
						}
						if (jsonObj.has("session_error")) {
							session_error = jsonObj.getString("session_error");
						}
						Utilities.logV("strStatus" + strStatus);
						Utilities.logV("strMessage" + strMessage);
						Utilities.logV("session_error" + session_error);
					} else {
						// A failed call leaves strStatus empty, so the dialog shows the
						// API_PROBLEM text and OK does not pop the fragment.
						strMessage = res.getString(R.string.API_PROBLEM);
					}

				} catch (Exception e) {
					// A JSON or I/O failure is reported the same way as an "error" response.
					e.printStackTrace();
					strMessage = res.getString(R.string.API_PROBLEM);
				}

				// Update UI
				thisActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// The progress dialog is closed before either the logout or the result
						// dialog is shown.
						if (loading != null) {
							loading.cancel();
							loading = null;
						}
						// Either session key being non-empty logs the user out and opens Login,
						// without showing the server message.
						if (!session_expire.equalsIgnoreCase("")) {
							Utilities.logI("session expired..");
							Login.session = "1";
							
							SchoolPreferences.logout(thisActivity);
							Utilities.showActivity(thisActivity, Login.class);
						} else if (!session_error.equalsIgnoreCase("")) {
							Utilities.logI("session expired..");
							Login.session = "1";
						
							SchoolPreferences.logout(thisActivity);
							Utilities.showActivity(thisActivity, Login.class);
						} else {
							new AlertDialog.Builder(thisActivity)
							.setTitle(res.getString(R.string.app_name))
							.setCancelable(false)
							.setMessage(strMessage)
							.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.cancel();
									
									// Leaves the form only after a successful save, and only once
									// the user has acknowledged the message.
									if (strStatus.equalsIgnoreCase("success")) {
										thisActivity.getFragmentManager().popBackStack();
									}
								}
							}).create().show();
						}
					}
				});
			}

		}
		
		
		/*
		 * Checks with the server whether the student's class can be changed (fee difference).
		 * Started when the class name is changed while editing, and on submit when editing.
		 */
		private class CheckFessDifferenceTask implements Runnable {

			/**
			 * Per-run results, parsed the same way as in UpdateStudent.
			 */
			String strResponse = "", strStatus = "", strMessage = "", session_expire = "", session_error = "";
			/**
			 * true when started from submit, so a successful check continues with UpdateStudent;
			 * false when started from the class dialog, where the check only reports.
			 */
			boolean postApi = false;
			
			/**
			 * Fixes the follow-up behaviour for this run of the task.
			 */
			public CheckFessDifferenceTask(boolean postApi) {
				
				this.postApi = postApi;
				
			}
			
			/**
			 * Posts the student id and the newly chosen class id to the class-check endpoint, then
			 * either continues, rolls back the class selection, or logs out.
			 */
			@Override
			public void run() {
				
				// Uses the same shared progress dialog as UpdateStudent.
				thisActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (loading == null) {
							loading = ProgressDialog.show(thisActivity,
									res.getString(R.string.app_name),
									"Loading... Please wait");
						}

					}
				});

				try {

					reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					reqEntity.addPart("teacher_id",
							new StringBody(SchoolPreferences
									.getTeacherId(thisActivity)));
					reqEntity.addPart("session_token",
							new StringBody(SchoolPreferences
									.getSessionToken(thisActivity)));
					// Sends strClassId, which the class dialog or GetClassesTask set just before
					// this task was submitted.
					reqEntity.addPart("student_id", new StringBody(
							student_id));
					reqEntity.addPart("class_id", new StringBody(
							strClassId));
					
					Utilities.logV("Alert current class id: " + strClassId);
					Utilities.logV("Alert current class name: " + strClassName);

					strResponse = Utilities.callPostAPI(thisActivity,
							res.getString(R.string.edit_student_class_check),
							reqEntity);
					Utilities.logV("Response ==>> " + strResponse);
					// As in UpdateStudent, the literal "error" marks a failed call.
					if (!strResponse.equalsIgnoreCase("error")) {
						JSONObject jsonObj = new JSONObject(strResponse);
						if (jsonObj.has("status")) {
							strStatus = jsonObj.getString("status");
						}
						if (jsonObj.has("message")) {
							strMessage = jsonObj.getString("message");
						}
						if (jsonObj.has("session_expire")) {
							session_expire = jsonObj
									.getString("session_expire");
						}
						if (jsonObj.has("session_error")) {
							session_error = jsonObj
									.getString("session_error");
						}
						Utilities.logV("strStatus" + strStatus);
						Utilities.logV("strMessage" + strMessage);
						Utilities.logV("session_error" + session_error);
					} else {
						strMessage = res.getString(
								R.string.API_PROBLEM);
						
						// A failed call rolls back the class at once from this background thread.
						// The API_PROBLEM dialog then appears, because strStatus stays empty, and
						// its OK rolls back again.
						resetClassListPosition();
					}

				} catch (Exception e) {
					e.printStackTrace();
					strMessage = res.getString(R.string.API_PROBLEM);
					
					// Exceptions take the same rollback path as an "error" response.
					resetClassListPosition();
				}

				// Update UI
				thisActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Closed first, so the progress dialog UpdateStudent shows next is a new
						// one.
						if (loading != null) {
							loading.cancel();
							loading = null;
						}
						// Session expiry takes priority over the check result and ends in the
						// Login screen.
						if (!session_expire.equalsIgnoreCase("")) {
							Utilities.logI("session expired..");
							Login.session = "1";
							
							SchoolPreferences.logout(thisActivity);
							Utilities.showActivity(thisActivity, Login.class);
						} else if (!session_error.equalsIgnoreCase("")) {
							Utilities.logI("session expired..");
							Login.session = "1";
							
							SchoolPreferences.logout(thisActivity);
							Utilities.showActivity(thisActivity, Login.class);
						} else {

							// Only a "success" status lets the class change stand. Any other
							// status, including an empty one, shows the server message.
							if (strStatus.equalsIgnoreCase("success")) {
								
								// The save continues only when submit started this check. A check
								// from the class dialog ends silently on success.
								if (postApi) {
									
									ExecutorService executor = Executors.newSingleThreadExecutor();
									executor.submit(new UpdateStudent());
									executor.shutdown();
									
								}
								
							} else {

								// Not cancelable, so the class rollback runs only through the OK
								// button.
								new AlertDialog.Builder(thisActivity)
								.setTitle(res.getString(R.string.app_name))
								.setCancelable(false)
								.setMessage(strMessage)
								.setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// After dismissal the selection goes back to the
												// class recorded when the form loaded.
												dialog.cancel();
												
												// Reset class name selected
												resetClassListPosition();
												
											}
										}).create().show();
							}
						}
					}
				});
			}

		}
	
}
