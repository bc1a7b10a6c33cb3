/*
 * Builds one message screen whose layout and send rules depend on the Mode argument read in init:
 * classes and students are sent by their state flag, all groups are sent, and the chat mode only
 * displays. An attachment comes from the pickers via onActivityResult or from a cropped-image
 * broadcast while resumed. Both copy the content into a cache file and pass it to showAttachment,
 * which sets filePath, message_type and mime_type. A send tap builds comma-joined id lists and
 * starts SendMeassageTask; success clears the stack and opens ChatFragment.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.ClassArrayAdapter1;
import com.galleren.adapters.ClassListAdapter1;
import com.galleren.adapters.StudentArrayAdapter;
import com.galleren.adapters.StudentListAdapter1;
import com.galleren.apihelp.FileDataModel;
import com.galleren.apihelp.FormDataModel;
import com.galleren.apihelp.OkHttpHelper;
import com.galleren.bean.ClassArrayBean;
import com.galleren.bean.ClassListBean;
import com.galleren.bean.GroupListBean;
import com.galleren.bean.StudentArrayBean;
import com.galleren.bean.StudentBean;
import com.galleren.utilities.ExpandableHeightGridView;
import com.galleren.utilities.ExpandableHeightListView;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Composer and viewer of the message-history flow. The "Mode" argument tells who opened it:
 * "SendMessageSelectClass1" (classes), "selectstudentFragment1" / "messageprepare" (students of
 * one class), "group" (groups), "ChatFragment" (a sent message, read only) and
 * "HomeworkResponsesFragment" (a reply to a parent's homework response). MessagePrepareFragment1's
 * class flow sends no mode and is treated as the class mode.
 */
public class SendMessagePreviewFragment1 extends SchoolFragment {

	/**
	 * Kept across view recreation, so a non-null value means init has already run and the view is
	 * reused as it is.
	 */
	View messagePreviewView;
	Activity thisActivity;
	Resources res;
	/**
	 * The arguments, read by init, showSentMessage and their helpers.
	 */
	Bundle b;

	TextView lblHeader, lblDate, lblSender, lblClassName, lblCount, lblMessage, lblhint, lblFileName;
	EditText txtMessage;
	ImageView imgAttach, imgPreview;
	VideoView videoView;
	Button btnSend;
	FrameLayout frmCount;
	ExpandableHeightGridView gridView;
	ExpandableHeightListView lstStudents;
	Handler handler;

	/**
	 * Request codes of the pickers, matched in onActivityResult.
	 */
	private static final int SELECT_PICTURE = 1234;
	private static final int SELECT_VIDEO = 1235;
	private static final int SELECT_AUDIO = 1236;
	private static final int SELECT_DOC = 1239;
	/** The document types the pickers offer: pdf, doc, docx, xls, xlsx. */
	static final String[] DOCUMENT_TYPES = {"application/pdf", "application/msword",
			"application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-excel",
			"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"};

	String mode = "", textmessage = "";
	/**
	 * The id lists are rebuilt on each send tap. classId and responseId come from the arguments
	 * and go out with every send, as "" when missing.
	 */
	String selectedClassesId = "", selectedClassesName = "", selectedStudentIds = "",
			selectedGroupIds = "", responseId = "", classId = "";
	/**
	 * The attachment: a local copy of the picked file, its message_type (image, video, audio or
	 * doc; "text" when there is none) and its MIME type for the upload part.
	 */
	private String filePath = "", message_type = "text", mime_type = "";

	/**
	 * Class beans of the class mode; only those with state 1 are counted and sent.
	 */
	ArrayList<ClassListBean> selectedList = new ArrayList<ClassListBean>();
	/**
	 * Student beans of the student modes, filtered the same way by state 1.
	 */
	ArrayList<StudentBean> selectedList1 = new ArrayList<StudentBean>();
	/**
	 * Groups of the group mode; all of them are sent and none is filtered.
	 */
	ArrayList<GroupListBean> selectedGroupList = new ArrayList<GroupListBean>();
	/**
	 * Display rows for the class grid, each name held in class_id. They are group names in the
	 * group mode, and class or group names in the read-only mode.
	 */
	ArrayList<ClassArrayBean> lstClassArray = new ArrayList<ClassArrayBean>();
	/**
	 * Display rows of student names for the read-only and reply modes, also kept in class_id.
	 */
	ArrayList<StudentArrayBean> lstStudentArray = new ArrayList<StudentArrayBean>();

	/**
	 * SchoolActivity broadcasts a cropped image's uri under "message"; it becomes the attachment.
	 */
	BroadcastReceiver cropReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("message");
			if (url != null && !url.equalsIgnoreCase("")) {
				// The cropped image is copied like a picked one, so the upload always works from a
				// local file path.
				String path = copyToLocalFile(thisActivity, Uri.parse(url));
				if (path != null) {
					showAttachment(path, "image", getMimeType(thisActivity, Uri.parse(url), path));
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once, so coming back to this screen keeps the typed text and the attachment.
		if (messagePreviewView == null) {
			messagePreviewView = inflater.inflate(R.layout.send_message_preview1, container, false);
			thisActivity = getActivity();
			res = thisActivity.getResources();
			init();
		}
		return messagePreviewView;
	}

	private void init() {
		b = getArguments();
		mode = b.getString("Mode");
		if (mode == null) {
			mode = "SendMessageSelectClass1";
		}

		lblHeader = (TextView) messagePreviewView.findViewById(R.id.lblHeader);
		lblDate = (TextView) messagePreviewView.findViewById(R.id.lblDate);
		lblSender = (TextView) messagePreviewView.findViewById(R.id.lblSender);
		lblClassName = (TextView) messagePreviewView.findViewById(R.id.lblClassName);
		lblCount = (TextView) messagePreviewView.findViewById(R.id.lblCount);
		lblMessage = (TextView) messagePreviewView.findViewById(R.id.lblMessage);
		lblhint = (TextView) messagePreviewView.findViewById(R.id.lblhint);
		lblFileName = (TextView) messagePreviewView.findViewById(R.id.lblFileName);
		txtMessage = (EditText) messagePreviewView.findViewById(R.id.txtMessage);
		imgAttach = (ImageView) messagePreviewView.findViewById(R.id.imgAttach);
		imgPreview = (ImageView) messagePreviewView.findViewById(R.id.imgPreview);
		videoView = (VideoView) messagePreviewView.findViewById(R.id.videoView);
		frmCount = (FrameLayout) messagePreviewView.findViewById(R.id.frmCount);
		gridView = (ExpandableHeightGridView) messagePreviewView.findViewById(R.id.gridView);
		gridView.setExpanded(true);
		lstStudents = (ExpandableHeightListView) messagePreviewView.findViewById(R.id.lstStudents);
		lstStudents.setExpanded(true);
		btnSend = (Button) messagePreviewView.findViewById(R.id.btnSend);

		imgAttach.setOnClickListener(new OnClick());
		btnSend.setOnClickListener(new OnClick());
		btnSend.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));

		if (mode.equalsIgnoreCase("SendMessageSelectClass1")) {
			// The same list object is handed to the adapter, and ClassCountRefresh and the send
			// later read its state flags.
			selectedList = (ArrayList<ClassListBean>) b.getSerializable("selectedList");
			selectedClassesName = b.getString("name");
			ClassListAdapter1 classListAdapter = new ClassListAdapter1(thisActivity, selectedList, handler, "preview", this);
			gridView.setAdapter(classListAdapter);
			gridView.setVisibility(View.VISIBLE);
			lstStudents.setVisibility(View.GONE);
			lblClassName.setText("To: Classes");
			ClassCountRefresh();
		} else if (mode.equalsIgnoreCase("selectstudentFragment1") || mode.equalsIgnoreCase("messageprepare")) {
			selectedList1 = (ArrayList<StudentBean>) b.getSerializable("selectedList");
			classId = b.getString("id");
			selectedClassesName = b.getString("name");
			StudentListAdapter1 studentListAdapter = new StudentListAdapter1(thisActivity, selectedList1, handler, this);
			lstStudents.setAdapter(studentListAdapter);
			gridView.setVisibility(View.GONE);
			lstStudents.setVisibility(View.VISIBLE);
			lblClassName.setText("To: Students of " + selectedClassesName);
			countRefresh();
		} else if (mode.equalsIgnoreCase("group")) {
			// Groups come under the key "selectedList1", unlike the other modes' "selectedList".
			selectedGroupList = (ArrayList<GroupListBean>) b.getSerializable("selectedList1");
			for (GroupListBean bean : selectedGroupList) {
				ClassArrayBean classArrayBean = new ClassArrayBean();
				// The group's name goes into class_id, the same field addClassNames uses for the
				// names it shows.
				classArrayBean.class_id = bean.group_name;
				lstClassArray.add(classArrayBean);
			}
			ClassArrayAdapter1 classArrayAdapter = new ClassArrayAdapter1(thisActivity, lstClassArray, handler, "group", this);
			gridView.setAdapter(classArrayAdapter);
			gridView.setVisibility(View.VISIBLE);
			lstStudents.setVisibility(View.GONE);
			lblClassName.setText("To: Groups");
			// Every group counts, since groups carry no selection state here.
			lblCount.setText("Selected: " + lstClassArray.size());
		} else if (mode.equalsIgnoreCase("ChatFragment")) {
			showSentMessage();
		} else if (mode.equalsIgnoreCase("HomeworkResponsesFragment")) {
			responseId = b.getString("response_id");
			classId = b.getString("class_id");
			lblHeader.setText("Reply to Parent");
			// In this mode the recipients are the parents of the named students; addStudentNames
			// also hides the class grid.
			addStudentNames(b.getString("student_name"));
			lblClassName.setText("To: Parent of");
			// Outside the student modes countRefresh counts lstStudentArray, so this shows the
			// number of names passed.
			countRefresh();
			lblDate.setText("Submitted on " + b.getString("submission_date") + " " + b.getString("submission_time"));
			lblDate.setVisibility(View.VISIBLE);
			lblSender.setText("Class: " + b.getString("class_name"));
			lblSender.setVisibility(View.VISIBLE);
			lblMessage.setText("Parent's reply: " + b.getString("parent_comment"));
			lblMessage.setVisibility(View.VISIBLE);
		}

		// MessagePrepareFragment1 hands over the text it prepared.
		if (b.getString("message") != null && !mode.equalsIgnoreCase("ChatFragment")) {
			txtMessage.setText(b.getString("message"));
		}

		// The list sits inside the scrolling parent; the parent may not take the gesture from DOWN
		// to UP, so the list scrolls itself.
		lstStudents.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				// The event goes to the list and is then consumed, so no other listener of the
				// list sees it.
				v.onTouchEvent(event);
				return true;
			}
		});
	}

	/**
	 * Read-only view of a sent message (ChatAdapter's "View"): who posted it and when, its
	 * recipients, its text and its attachment. Nothing can be edited or sent.
	 */
	private void showSentMessage() {
		lblHeader.setText("Message Details");
		lblDate.setText(b.getString("date") + " " + b.getString("time"));
		lblDate.setVisibility(View.VISIBLE);
		lblSender.setText("Posted by " + b.getString("posted_by"));
		lblSender.setVisibility(View.VISIBLE);

		String class_name = b.getString("class_name");
		String group_name = b.getString("group_name");
		// The labels are set in the order class, group, student, so the last kind present wins: a
		// message with both classes and students reads "To: Students".
		if (class_name != null && !class_name.trim().equalsIgnoreCase("")) {
			addClassNames(class_name);
			lblClassName.setText("To: Classes");
		}
		if (group_name != null && !group_name.trim().equalsIgnoreCase("")) {
			// Group names go into the same grid rows as class names.
			addClassNames(group_name);
			lblClassName.setText("To: Groups");
		}
		addStudentNames(b.getString("student_name"));
		if (lstStudentArray.size() > 0) {
			lblClassName.setText("To: Students");
		}
		if (lstClassArray.size() > 0) {
			gridView.setAdapter(new ClassArrayAdapter1(thisActivity, lstClassArray, handler, "view", this));
			gridView.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.GONE);
		}
		// The group student count is shown only when group names are listed. Otherwise the student
		// names are counted, or else the grid rows; three classes and no students show "Selected:
		// 3".
		String counts = b.getString("group_student_counts");
		if (counts != null && !counts.equalsIgnoreCase("") && lstClassArray.size() > 0
				&& group_name != null && !group_name.trim().equalsIgnoreCase("")) {
			lblCount.setText("Students: " + counts);
		} else if (lstStudentArray.size() > 0) {
			countRefresh();
		} else {
			lblCount.setText("Selected: " + lstClassArray.size());
		}

		lblMessage.setText(b.getString("message"));
		lblMessage.setVisibility(View.VISIBLE);
		// The editing controls are hidden, leaving the screen read only.
		txtMessage.setVisibility(View.GONE);
		imgAttach.setVisibility(View.GONE);
		lblhint.setVisibility(View.GONE);
		btnSend.setVisibility(View.GONE);

		// A missing type becomes "", which matches no branch, so no attachment is shown.
		String type = b.getString("message_type") == null ? "" : b.getString("message_type");
		if (type.equalsIgnoreCase("image")) {
			imgPreview.setVisibility(View.VISIBLE);
			Glide.with(thisActivity.getApplicationContext()).load(b.getString("attached_file_url")).into(imgPreview);
		} else if (type.equalsIgnoreCase("video")) {
			imgPreview.setVisibility(View.VISIBLE);
			Glide.with(thisActivity.getApplicationContext()).load(b.getString("video_thumb_url")).into(imgPreview);
			lblFileName.setText("Video: " + b.getString("file_name"));
			lblFileName.setVisibility(View.VISIBLE);
		} else if (type.equalsIgnoreCase("audio")) {
			lblFileName.setText("Audio: " + b.getString("file_name"));
			lblFileName.setVisibility(View.VISIBLE);
		} else if (type.equalsIgnoreCase("doc")) {
			lblFileName.setText("Document: " + b.getString("file_name"));
			lblFileName.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Comma-separated class or group names ("5 A,6 B") become rows of the class grid.
	 */
	private void addClassNames(String names) {
		// Blank pieces are skipped, so "5 A,,6 B," gives two rows.
		for (String name : names.split(",")) {
			if (!name.trim().equalsIgnoreCase("")) {
				ClassArrayBean bean = new ClassArrayBean();
				bean.class_id = name.trim();
				lstClassArray.add(bean);
			}
		}
	}

	/**
	 * Comma-separated student names become rows of the student list, which is shown when there
	 * is at least one.
	 */
	private void addStudentNames(String names) {
		// A null list leaves lstStudentArray as it was, and the visibility below still follows its
		// size.
		if (names != null) {
			for (String name : names.split(",")) {
				if (!name.trim().equalsIgnoreCase("")) {
					StudentArrayBean bean = new StudentArrayBean();
					bean.class_id = name.trim();
					lstStudentArray.add(bean);
				}
			}
		}
		if (lstStudentArray.size() > 0) {
			lstStudents.setAdapter(new StudentArrayAdapter(thisActivity, lstStudentArray, handler, this));
			lstStudents.setVisibility(View.VISIBLE);
		} else {
			lstStudents.setVisibility(View.GONE);
		}
		// In the chat mode, showSentMessage decides the grid's visibility after this call.
		if (!mode.equalsIgnoreCase("ChatFragment")) {
			gridView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		// Registered on resume and removed on pause, so a crop broadcast on the "sorting_filter"
		// action only reaches a visible screen.
		LocalBroadcastManager.getInstance(thisActivity).registerReceiver(cropReceiver, new IntentFilter("sorting_filter"));
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(cropReceiver);
		super.onPause();
	}

	/**
	 * Counts the students marked with state 1; in the read-only and reply modes every listed name
	 * counts.
	 */
	public void countRefresh() {
		int count = 0;
		if (mode.equalsIgnoreCase("selectstudentFragment1") || mode.equalsIgnoreCase("messageprepare")) {
			for (StudentBean bean : selectedList1) {
				if (bean.state == 1) {
					count++;
				}
			}
		} else {
			count = lstStudentArray.size();
		}
		lblCount.setText("Selected: " + count);
	}

	/**
	 * Same count over the classes of the class mode.
	 */
	public void ClassCountRefresh() {
		int count = 0;
		for (ClassListBean bean : selectedList) {
			if (bean.state == 1) {
				count++;
			}
		}
		lblCount.setText("Selected: " + count);
	}

	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgAttach:
				chooseAttachment();
				break;

			case R.id.btnSend:
				textmessage = txtMessage.getText().toString().trim();
				// Cleared before rebuilding, so a second tap after a failed send does not append
				// the ids twice.
				selectedClassesId = "";
				selectedStudentIds = "";
				selectedGroupIds = "";
				// Each check below ends the switch with break and leaves the button active.
				if (!Utilities.haveInternet(thisActivity)) {
					Utilities.showAlert(thisActivity, "Unable to connect to the server, try again!");
					break;
				}
				// Text or an attachment is enough; an attachment alone is sent with empty text.
				if (textmessage.equalsIgnoreCase("") && filePath.equalsIgnoreCase("")) {
					Utilities.showAlert(thisActivity, "Please enter your message!");
					break;
				}
				// Ids are joined with a trailing comma, e.g. "4,9,".
				if (mode.equalsIgnoreCase("SendMessageSelectClass1")) {
					for (ClassListBean bean : selectedList) {
						if (bean.state == 1) {
							selectedClassesId += bean.class_id + ",";
						}
					}
					if (selectedClassesId.equalsIgnoreCase("")) {
						Utilities.showAlert(thisActivity, "Please select atleast one class!");
						break;
					}
				} else if (mode.equalsIgnoreCase("selectstudentFragment1") || mode.equalsIgnoreCase("messageprepare")) {
					for (StudentBean bean : selectedList1) {
						if (bean.state == 1) {
							selectedStudentIds += bean.student_id + ",";
						}
					}
					if (selectedStudentIds.equalsIgnoreCase("")) {
						Utilities.showAlert(thisActivity, "Please select atleast one Student!");
						break;
					}
				} else if (mode.equalsIgnoreCase("group")) {
					for (GroupListBean bean : selectedGroupList) {
						selectedGroupIds += bean.group_id + ",";
					}
					// Empty only when no group was passed in.
					if (selectedGroupIds.equalsIgnoreCase("")) {
						Utilities.showAlert(thisActivity, "Please select atleast one group!");
						break;
					}
				}
				Utilities.logI("classes " + selectedClassesId + " students " + selectedStudentIds
						+ " groups " + selectedGroupIds + " response " + responseId);
				// Greyed and unhooked so a second tap cannot start another send; a failed send
				// hooks it up again.
				btnSend.setBackgroundResource(R.drawable.button_grey);
				btnSend.setOnClickListener(null);
				new SendMeassageTask().execute();
				break;
			}
		}
	}

	/**
	 * Photo, video, audio or document, each picked from the system's file chooser.
	 */
	private void chooseAttachment() {
		// The chosen index picks the picker: 0 image, 1 video, 2 audio, 3 documents. Any other
		// index only closes the dialog.
		String[] data = res.getStringArray(R.array.screens2_arr_attachment);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(thisActivity);
		alertDialog.setTitle("Add Attachment");
		alertDialog.setItems(data, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				// CATEGORY_OPENABLE limits the chooser to content that can be opened as a stream,
				// which copyToLocalFile needs.
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				if (which == 0) {
					intent.setType("image/*");
					startActivityForResult(intent, SELECT_PICTURE);
				} else if (which == 1) {
					intent.setType("video/*");
					startActivityForResult(intent, SELECT_VIDEO);
				} else if (which == 2) {
					intent.setType("audio/*");
					startActivityForResult(intent, SELECT_AUDIO);
				} else if (which == 3) {
					intent.setType("*/*");
					intent.putExtra(Intent.EXTRA_MIME_TYPES, DOCUMENT_TYPES);
					startActivityForResult(intent, SELECT_DOC);
				}
			}
		});
		alertDialog.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or an empty result changes nothing, and the previous attachment
		// stays.
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		String type;
		switch (requestCode) {
		case SELECT_PICTURE:
			type = "image";
			break;
		case SELECT_VIDEO:
			type = "video";
			break;
		case SELECT_AUDIO:
			type = "audio";
			break;
		case SELECT_DOC:
			type = "doc";
			break;
		default:
			// Results with other request codes are ignored.
			return;
		}
		String path = copyToLocalFile(thisActivity, uri);
		if (path == null) {
			Utilities.showAlert(thisActivity, "Unable to read the selected file!");
			return;
		}
		// The school's video size limit in MB (preference videosizeallowed), when it has one.
		if (type.equalsIgnoreCase("video")) {
			try {
				// A preference that is not a number throws and is caught, so the video is taken
				// with no limit; 0 or less also means no limit. With 25 the cap is 25 * 1024 *
				// 1024 = 26,214,400 bytes.
				long allowed = Long.parseLong(SchoolPreferences.getvideosizeallowed(thisActivity).trim());
				if (allowed > 0 && new File(path).length() > allowed * 1024 * 1024) {
					// The rejected copy is removed, and the previous attachment stays.
					new File(path).delete();
					Utilities.showAlert(thisActivity, "Video size should not exceed " + allowed + " MB!");
					return;
				}
			} catch (Exception e) {
				Utilities.logE("no video size limit");
			}
		}
		showAttachment(path, type, getMimeType(thisActivity, uri, path));
	}

	/**
	 * Makes the picked file the attachment and shows it: images in the preview, videos in the
	 * video view, audio and documents by file name.
	 */
	void showAttachment(String path, String type, String mime) {
		// Only one attachment is held; a new pick replaces these fields and the preview.
		filePath = path;
		message_type = type;
		mime_type = mime;
		lblhint.setVisibility(View.GONE);
		imgPreview.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		lblFileName.setText(new File(path).getName());
		lblFileName.setVisibility(View.VISIBLE);
		if (type.equalsIgnoreCase("image")) {
			imgPreview.setImageBitmap(BitmapFactory.decodeFile(path));
			imgPreview.setVisibility(View.VISIBLE);
		} else if (type.equalsIgnoreCase("video")) {
			videoView.setVideoPath(path);
			videoView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies the content behind the uri into GalleRen under the app's cache folder and returns
	 * the copy's path, or null when it cannot be read. AddOrEditHomeworkFragment uses it too.
	 */
	static String copyToLocalFile(Activity thisActivity, Uri uri) {
		try {
			ContentResolver resolver = thisActivity.getContentResolver();
			String name = null;
			// Only content uris are asked for a display name. Others fall back to the uri's last
			// path segment, then to "attachment".
			if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
				Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						name = cursor.getString(0);
					}
					cursor.close();
				}
			}
			if (name == null || name.equalsIgnoreCase("")) {
				name = uri.getLastPathSegment();
			}
			if (name == null || name.equalsIgnoreCase("")) {
				name = "attachment";
			}
			// Characters other than letters, digits, dot, underscore and hyphen become "_", so "my
			// report (1).pdf" becomes "my_report__1_.pdf".
			name = name.replaceAll("[^A-Za-z0-9._-]", "_");
			if (!name.contains(".")) {
				// A name without a dot gets the extension of the resolver's MIME type when one is
				// known, so getExtension can read it later.
				String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
				if (ext != null) {
					name = name + "." + ext;
				}
			}
			// The external cache is used when available, and the internal cache otherwise.
			File dir = thisActivity.getExternalCacheDir() != null ? thisActivity.getExternalCacheDir() : thisActivity.getCacheDir();
			// A folder of its own keeps each copy apart while the file keeps the picked name.
			dir = new File(new File(dir, "GalleRen"), "" + System.currentTimeMillis());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File dest = new File(dir, name);
			InputStream in = resolver.openInputStream(uri);
			// A null stream gives null, the same result as an exception.
			if (in == null) {
				return null;
			}
			OutputStream out = new FileOutputStream(dest);
			byte[] buffer = new byte[8 * 1024];
			int read;
			// Copied in 8 KB chunks until read returns -1 at the end of the stream.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
			return dest.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The MIME type the resolver reports, else the one of the file's extension, else a generic
	 * binary type.
	 */
	static String getMimeType(Activity thisActivity, Uri uri, String path) {
		String mime = null;
		try {
			// Any exception from the resolver leaves mime null, and the lookup moves on to the
			// extension.
			mime = thisActivity.getContentResolver().getType(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mime == null) {
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path));
		}
		return mime == null ? "application/octet-stream" : mime;
	}

	/**
	 * The file's extension in lower case ("pdf"), or "" when it has none.
	 */
	static String getExtension(String path) {
		String name = new File(path).getName();
		// Only the file name is examined, so dots in folder names are ignored; "Report.V2.PDF"
		// gives "pdf".
		return name.contains(".") ? name.substring(name.lastIndexOf(".") + 1).toLowerCase() : "";
	}

	/**
	 * Sends the text (base64, as ChatAdapter decodes it) and the attachment to the chosen
	 * recipients as one multipart form.
	 */
	class SendMeassageTask extends AsyncTask<String, String, String> {
		/**
		 * This task's own dialog, shown in onPreExecute and dismissed in onPostExecute.
		 */
		ProgressDialog loading;
		/**
		 * Empty until the reply sets them; a missing key stays "", which onPostExecute reads as
		 * absent.
		 */
		String response = "", message = "", status = "", error = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = ProgressDialog.show(thisActivity, "", "Sending Message... Please wait");
			btnSend.setText("Sending message...");
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String strCommand = res.getString(R.string.send_message_message_send_api);
				String apiUrl = res.getString(R.string.API_SERVER_URL);
				// The configured server URL is used without its last character.
				apiUrl = apiUrl.substring(0, apiUrl.length() - 1);

				ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
				parameters.add(new FormDataModel("www-command", strCommand));
				parameters.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
				parameters.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));
				parameters.add(new FormDataModel("school_admin_id", SchoolPreferences.getAdminId(thisActivity)));
				parameters.add(new FormDataModel("account_type", SchoolPreferences.getAccountType(thisActivity)));
				// With no file the type is sent as "text", whatever message_type holds.
				parameters.add(new FormDataModel("message_type", filePath.equalsIgnoreCase("") ? "text" : message_type));
				parameters.add(new FormDataModel("message", Utilities.base64Encode(textmessage)));
				parameters.add(new FormDataModel("selected_class_ids", selectedClassesId));
				parameters.add(new FormDataModel("selected_student_ids", selectedStudentIds));
				parameters.add(new FormDataModel("selected_group_ids", selectedGroupIds));
				// Null arguments are sent as empty strings.
				parameters.add(new FormDataModel("class_id", classId == null ? "" : classId));
				parameters.add(new FormDataModel("response_id", responseId == null ? "" : responseId));
				// The extension is taken from the local copy's name, for example "pdf".
				parameters.add(new FormDataModel("extension", filePath.equalsIgnoreCase("") ? "" : getExtension(filePath)));

				OkHttpHelper http = new OkHttpHelper(thisActivity);
				http.setConnectionTimeout(60);
				http.setWriteTimeout(60);
				http.setReadTimeout(60);
				http.setApiUrl(apiUrl);
				http.setParameters(parameters);
				http.setMediaType(OkHttpHelper.MULTIPARTBODY_FORM);
				http.setLog(true);
				// Without a file a plain multipart post is made. With one, the file goes as the
				// "upload_file" part, with the MIME type found when it was picked.
				if (filePath.equalsIgnoreCase("")) {
					http.setMethod("post");
				} else {
					ArrayList<FileDataModel> files = new ArrayList<FileDataModel>();
					files.add(new FileDataModel("upload_file", new File(filePath), mime_type));
					http.setFileParams(files);
					http.setMethod("file-post");
				}
				response = http.execute();
				Utilities.logI("response= " + response);

				// OkHttpHelper gives "" when the call failed.
				if (!response.equalsIgnoreCase("")) {
					// A reply that is not JSON throws and lands in the catch with the generic API
					// message.
					JSONObject jObj = new JSONObject(response);
					if (jObj.has("status")) {
						status = jObj.getString("status");
					}
					if (jObj.has("message")) {
						message = jObj.getString("message");
					}
					if (jObj.has("session_error")) {
						error = jObj.getString("session_error");
					}
				} else {
					message = res.getString(R.string.API_PROBLEM);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = res.getString(R.string.API_PROBLEM);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			// On success the button stays greyed and unhooked, since OK leaves this screen.
			if (status.equalsIgnoreCase("success")) {
				// Its OK opens the message history.
				new AlertDialog.Builder(thisActivity)
						.setTitle(res.getString(R.string.app_name))
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								openMessageHistory();
							}
						})
						.setMessage("" + message)
						.create().show();
			} else {
				// A failed send restores the label, background and click listener that were taken
				// away at the tap.
				btnSend.setText(res.getString(R.string.screens2_send));
				btnSend.setBackgroundResource(R.drawable.button_blue);
				btnSend.setOnClickListener(new OnClick());
				// A session_error logs out and opens Login without showing the server's message.
				if (!error.equalsIgnoreCase("")) {
					Login.session = "1";
					SchoolPreferences.logout(thisActivity);
					Utilities.showActivity(thisActivity, Login.class);
				} else if (message.equalsIgnoreCase("")) {
					Utilities.showAlert(thisActivity, "Unable to connect to the server, try again!");
				} else {
					Utilities.showAlert(thisActivity, message);
				}
			}
		}
	}

	/**
	 * After a send the whole stack is cleared and the message history opens in its
	 * "fromMessageUpload" mode, whose back goes to the menu.
	 */
	void openMessageHistory() {
		// The stack is cleared first, then ChatFragment is added as a new back-stack entry.
		Utilities.fragmentTrancationClear(thisActivity, "MenuScreenFragment");
		ChatFragment chatFragment = new ChatFragment();
		Bundle bundle = new Bundle();
		bundle.putString("Mode", "fromMessageUpload");
		chatFragment.setArguments(bundle);
		FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
		Utilities.setAnimation(ft);
		ft.replace(R.id.frmRoot, chatFragment, "ChatFragment");
		ft.addToBackStack("ChatFragment");
		ft.commit();
	}
}
