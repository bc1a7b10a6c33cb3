/*
 * Lets a user attach one photo, video or audio clip to a group message and posts it, with the ids
 * of the chosen groups, to the server as a multipart request. The arguments bundle supplies the
 * sender, the recipient label, the message body and the list of groups, and init builds the view
 * once and points the attach and send buttons at OnClick. OnClick's chooser dialogs start camera,
 * recorder or picker activities under distinct request codes, and onActivityResult turns each
 * result into a local file path in filePath plus a type string in message_type. Pressing send
 * collects the ids of groups whose state is 1 and runs SendMeassageTask, which reads those shared
 * fields to build the request and shows the outcome back on the UI thread.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.GroupSelectClassAdapter;
import com.galleren.bean.GroupListBean;
import com.galleren.utilities.ExpandableHeightGridView;
import com.galleren.utilities.ExpandableHeightListView;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class GroupGeneralMessagePreview1 extends SchoolFragment {

	/**
	 * Inflated once and kept, so later onCreateView calls return the same view and init does not
	 * run again.
	 */
	View messagePreviewView;
	Activity thisActivity;

	Resources res;
	ImageView imgAttach, imgPreview;
	Button btnSend;
	EditText txtMessage;

	GroupSelectClassAdapter adapter;
	ExpandableHeightListView lstStudents;
	ExpandableHeightGridView gridView;
	Bundle b;
	FrameLayout frmCount;
	TextView lblCount;

	String messages = "";

	TextView lblSchool, lblSender, lblTo, lblMessage, lblhint;

	static final String TAG = "MediaRecording";
	Handler handler;

	/**
	 * Request codes 1 and 2 share one switch in onActivityResult with 1337, 1338, 1234, 1235 and
	 * 1236, so every code must stay distinct or results would reach the wrong branch.
	 */
	static final int REQUEST_VIDEO_CAPTURE = 1;
	private static final int CAMERA_PIC_REQUEST = 1337;
	private static final int CAMERA_VIDEO_REQUEST = 1338;
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final String MP3_FILE_SUFFIX = ".mp3";
	private static String mCurrentVideoPath = "";
	/**
	 * Static, so it belongs to the class rather than the fragment instance; takePicture writes it
	 * before the camera starts and the CAMERA_PIC_REQUEST branch reads it when the result arrives.
	 */
	private static String mCurrentPhotoPath = "";
	private static final int SELECT_PICTURE = 1234;
	private static final int SELECT_VIDEO = 1235;
	private static final int SELECT_AUDIO = 1236;

	/**
	 * Path of the single attachment; each successful result overwrites it, so only the last pick
	 * is sent, wrapped in a FileBody by SendMeassageTask.
	 */
	private String filePath = "";

	/**
	 * Holds "image", "video" or "audio", set together with filePath and sent as the message_type
	 * part; it stays empty until an attachment is chosen.
	 */
	private String message_type = "";
	private String node = "";

	/**
	 * One multipart body per send. Each send replaces it with a fresh object before adding parts.
	 */
	MultipartEntity reqEntity = new MultipartEntity(
			HttpMultipartMode.BROWSER_COMPATIBLE);

	/**
	 * Rebuilt on each send press as a list in which every id ends with a comma, for example group
	 * ids 4 and 9 give "4,9,"; textmessage is read from the edit box at the same moment.
	 */
	String selectedClassesId = "", sender = "", to = "", textmessage = "";

	/**
	 * Replaced in init by the "selectedList" argument; a bean counts as chosen when its state
	 * field equals 1.
	 */
	ArrayList<GroupListBean> selectedList1 = new ArrayList<GroupListBean>();

	static final int RECORD_AUDIO = 2;
	VideoView videoView;

	/**
	 * Creates and initialises the view only on the first call; later calls, such as after
	 * returning from a camera or picker, reuse the kept view and its listeners.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (messagePreviewView == null) {

			messagePreviewView = inflater.inflate(
					R.layout.send_message_preview1, container, false);
			thisActivity = getActivity();
			res = thisActivity.getResources();
			init();
		}
		return messagePreviewView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Requires arguments holding "sender", "to", "message" and a serializable "selectedList";
	 * sender and to feed the greeting, and messages is the body placed between the greeting and
	 * the sign-off.
	 */
	private void init() {
		b = getArguments();
		sender = b.getString("sender");
		to = b.getString("to");
		messages = b.getString("message");

		imgAttach = (ImageView) messagePreviewView.findViewById(R.id.imgAttach);
		imgPreview = (ImageView) messagePreviewView
				.findViewById(R.id.imgPreview);

		videoView = (VideoView) messagePreviewView
				.findViewById(R.id.videoView);

		lblhint = (TextView) messagePreviewView
				.findViewById(R.id.lblhint);
		txtMessage = (EditText) messagePreviewView
				.findViewById(R.id.txtMessage);

		imgAttach.setOnClickListener(new OnClick());

		// Unchecked cast: the argument must be an ArrayList of GroupListBean, or a
		// ClassCastException follows here.
		selectedList1 = (ArrayList<GroupListBean>) b
				.getSerializable("selectedList");

		gridView = (ExpandableHeightGridView) messagePreviewView
				.findViewById(R.id.gridView);
		gridView.setExpanded(true);
		gridView.setNumColumns(2);

		lstStudents = (ExpandableHeightListView) messagePreviewView
				.findViewById(R.id.lstStudents);
		lstStudents.setExpanded(true);

		frmCount = (FrameLayout) messagePreviewView.findViewById(R.id.frmCount);

		lblCount = (TextView) messagePreviewView.findViewById(R.id.lblCount);

		btnSend = (Button) messagePreviewView.findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new OnClick());

		btnSend.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,
				Color.parseColor("#23598f")));

		frmCount.setVisibility(View.GONE);

		// An adapter is built only for a non-empty list; with an empty list the grid receives
		// whatever the adapter field holds, which is null on first creation.
		if (selectedList1.size() > 0) {
			adapter = new GroupSelectClassAdapter(thisActivity, handler,
					selectedList1, "selectClass");
		}
		gridView.setAdapter(adapter);
		gridView.setVisibility(View.VISIBLE);
		lstStudents.setVisibility(View.GONE);

		// lstStudents sits inside a scrolling parent; the parent is told not to intercept while a
		// finger is down and released on up, then the event is passed to the list itself, and
		// returning true marks it consumed.
		lstStudents.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}

				// Handle ListView touch events.
				v.onTouchEvent(event);
				return true;
			}
		});

	}

	/**
	 * Each branch that succeeds leaves filePath and message_type describing one attachment; a
	 * failure inside a try block is printed and leaves the previous values.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_VIDEO_CAPTURE:

			// The returned content Uri is resolved to a file path through getPath, and the clip
			// plays in videoView as a preview.
			if (resultCode == Activity.RESULT_OK && data != null) {
				try {
					filePath = getPath(data.getData());
					Utilities.logD("filePath" + filePath);
					videoView.setVideoPath(filePath);
					videoView.requestFocus();
					videoView.start();
					message_type = "video";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case RECORD_AUDIO:

			try {
				if (resultCode == Activity.RESULT_OK) {

					// The directory's modification time is read before the copy so the loop below
					// can compare it with each recording's time.
					File dir = new File(Environment.getExternalStorageDirectory(), "/Sounds");
					long oldTime = dir.lastModified();
					// For recordings the content is copied to a local file and that path is stored.
					filePath = copyUriToFile(data.getData());
					Utilities.logD("filePath" + filePath);
					// Lists files ending in "3ga" and compares their times with the earlier
					// directory time; a match only calls getName, so filePath is not changed by
					// it. If the directory cannot be listed, f is null, the loop throws, and
					// message_type is never set to "audio" even though filePath was already
					// replaced.
					File f[] = dir.listFiles(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							return name.endsWith("3ga");
						}
					});

					for (int i = 0; i < f.length; i++) {
						long newTime = f[i].lastModified();
						if (oldTime == newTime) {
							f[i].getName();

						}
					}
					message_type = "audio";
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case CAMERA_PIC_REQUEST:

			if (resultCode == Activity.RESULT_OK) {
				// The camera wrote its image to mCurrentPhotoPath; loadBitmap decodes that file
				// through a file Uri and createFileFromBitmap saves a new JPEG copy, whose path
				// becomes filePath, or null if saving failed.
				if (!mCurrentPhotoPath.equalsIgnoreCase("")
						&& !mCurrentPhotoPath.equalsIgnoreCase("")) {
					Bitmap bitmap = loadBitmap(Uri
							.fromFile(new File(mCurrentPhotoPath)).toString());
					Utilities.logE("Bitmap===>>>" + bitmap);
					String filename = createFileFromBitmap(bitmap);

					if (filename != null)
						imgPreview.setImageURI(Uri.fromFile(new File(filename)));
					// Setting the bitmap after the URI replaces whatever setImageURI showed with
					// the decoded image.
					imgPreview.setImageBitmap(bitmap);
					filePath = filename;
					System.out.println("path==in camera" + filePath);
					message_type = "image";
				}
			}

			break;
		case CAMERA_VIDEO_REQUEST:

			// Follows the same decode-and-save path as photos but records the type as "video".
			if (resultCode == Activity.RESULT_OK) {
				if (!mCurrentVideoPath.equalsIgnoreCase("")
						&& !mCurrentVideoPath.equalsIgnoreCase("")) {
					Bitmap bitmap = loadBitmap(Uri
							.fromFile(new File(mCurrentVideoPath)).toString());
					Utilities.logE("Bitmap===>>>" + bitmap);
					String filename = createFileFromBitmap(bitmap);

					if (filename != null)
						imgPreview.setImageURI(Uri.fromFile(new File(filename)));
					imgPreview.setImageBitmap(bitmap);
					filePath = filename;
					System.out.println("path==in camera" + filePath);
					message_type = "video";
				}
			}

			break;
		case SELECT_PICTURE:

			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					try {
						Uri selectedImageUri = data.getData();
						// The picked image's file path is read from its DATA column, then the
						// image is decoded and saved again as a fresh JPEG; a null cursor or a
						// missing row throws and is caught below.
						String[] projection = { MediaStore.Images.Media.DATA };
						Cursor cursor = thisActivity.getContentResolver()
								.query(selectedImageUri, projection, null,
										null, null);
						cursor.moveToFirst();

						filePath = cursor.getString(cursor
								.getColumnIndex(projection[0]));
						cursor.close();

						System.out
								.println("---------------------------- file path"
										+ filePath);

						Bitmap bitmap = loadBitmap(Uri.fromFile(new File(filePath))
								.toString());
						String filename = createFileFromBitmap(bitmap);

						imgPreview.setImageBitmap(bitmap);
						filePath = filename;
						message_type = "image";
						System.out.println("path==in gallery" + filePath);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case SELECT_VIDEO:

			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					try {
						// A gallery video goes through the same getPath lookup and preview as a
						// recorded one.
						filePath = getPath(data.getData());
						Utilities.logD("filePath" + filePath);
						videoView.setVideoPath(filePath);
						videoView.requestFocus();
						videoView.start();

						message_type = "video";

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case SELECT_AUDIO:

			try {
				// The picked content is copied into the cache directory, so filePath always names
				// a local file; the superclass handler is called a second time here.
				if (resultCode == Activity.RESULT_OK && data != null) {
					data.getData();
					filePath = copyUriToFile(data.getData());
					Utilities.logD("filePath" + filePath);
					message_type = "audio";
				}
				super.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}

	} 
	/**
	 * Takes the first column of the first row of the given Uri, keeps only the text after its last
	 * colon (for example "video:42" gives "42"), and looks that value up as an _ID in the external
	 * video store to return its DATA path. An empty cursor on either query makes getString throw,
	 * which the callers catch.
	 */
	public String getPath(Uri uri) {
		Cursor cursor = thisActivity.getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		String document_id = cursor.getString(0);
		document_id = document_id.substring(document_id.lastIndexOf(":")+1);
		cursor.close();

		cursor = thisActivity.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				null, MediaStore.Video.Media._ID + " = ? ", new String[]{document_id}, null);
		cursor.moveToFirst();
		String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

		return path;
	}

	/**
	 * Copies the content behind a Uri into the app cache directory in 8 KiB chunks and returns the
	 * copy's absolute path. The file is named after the content's display name, or "audio" when
	 * none is found, so a second copy with the same name overwrites the first. The nested finally
	 * blocks close the output and then the input even when reading fails.
	 */
	private String copyUriToFile(Uri uri) throws IOException {
		String name = "audio";
		Cursor cursor = thisActivity.getContentResolver().query(uri,
				new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getString(0) != null)
				name = cursor.getString(0);
			cursor.close();
		}
		File dest = new File(thisActivity.getCacheDir(), name);
		InputStream in = thisActivity.getContentResolver().openInputStream(uri);
		try {
			FileOutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8 * 1024];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return dest.getAbsolutePath();
	}

	/**
	 * Opens the string as a URL, here always a file Uri, and decodes the stream into a bitmap; any
	 * failure, or data BitmapFactory cannot decode, yields null, and both streams are closed in
	 * every case.
	 */
	public Bitmap loadBitmap(String URL) {
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedInputStream buf = null;
		try {

			URLConnection conn = new URL(URL).openConnection();
			conn.connect();
			in = conn.getInputStream();
			buf = new BufferedInputStream(in, 8 * 1024);
			bitmap = BitmapFactory.decodeStream(buf);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (buf != null) {
				try {
					buf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Saves the bitmap as a JPEG at quality 100 under the current time in milliseconds plus
	 * ".jpg", in an app-named folder on external storage when it is mounted, or the app's external
	 * pictures directory otherwise. It returns the absolute path, or null on any exception, which
	 * includes a null bitmap failing in compress.
	 */
	String createFileFromBitmap(Bitmap bitmap) {

		String filename = null;
		try {
			File f = null;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				f = new File(Environment.getExternalStorageDirectory(),
						getResources().getString(R.string.app_name));
			} else {
				f = thisActivity
						.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			}
			// The target folder is created when missing so the file below can be written.
			if (!f.exists())
				f.mkdirs();

			filename = System.currentTimeMillis() + JPEG_FILE_SUFFIX;
			File dest = new File(f, filename);
			dest.getAbsoluteFile();
			dest.createNewFile();
			FileOutputStream out = new FileOutputStream(dest);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			filename = dest.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return filename;

	}

	/**
	 * One listener class serves both buttons and dispatches on the view id; new instances are
	 * attached in init and again after a failed send.
	 */
	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.imgAttach:
				lblhint.setVisibility(View.GONE);
				takePictureOrVideo();
				break;

			case R.id.btnSend:

				// Reset on every press so ids from an earlier attempt do not build up.
				selectedClassesId = "";
				textmessage = txtMessage.getText().toString();

				if (Utilities.haveInternet(thisActivity)) {

					for (GroupListBean bean : selectedList1) {

						if (bean.state == 1) {
							selectedClassesId = selectedClassesId
									+ bean.group_id + ",";
							Utilities.logI("class id" + bean.group_id);
						}
					}
					if (selectedClassesId.equalsIgnoreCase("")) {
						Utilities.showAlert(thisActivity,
								"Please select atleast one group!");
					} else {
						// The button is greyed and its listener removed so a second press cannot
						// start another upload; onPostExecute restores both unless the send
						// succeeded.
						btnSend.setBackgroundResource(R.drawable.button_grey);
						btnSend.setOnClickListener(null);
						new SendMeassageTask().execute();
					}
				} else {
					Utilities.showAlert(thisActivity,
							"Unable to connect to the server, try again!");
				}

				break;
			}
		}

		/**
		 * Items come from a string array whose positions 0, 1 and 2 map to photo, video and audio.
		 */
		private void takePictureOrVideo() {
			final String data[] = res.getStringArray(R.array.arr_audio_video_photo);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					thisActivity);
			alertDialog.setTitle("Photo or Video");
			alertDialog.setItems(data, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
					if (which == 0) {

						// Reads the ALWAYS_FINISH_ACTIVITIES system setting ("Don't keep
						// activities"); when it is nonzero, the host activity is destroyed once
						// the user leaves it for another app, so instead of opening the chooser
						// the user is asked to turn it off and offered the developer settings
						// screen.
						if (Build.VERSION.SDK_INT >= 14) {
							try {

								int stayOnWhilePluggedIn = Settings.System.getInt(thisActivity.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);

								if (stayOnWhilePluggedIn == 0) {
									imgPreview.setVisibility(View.VISIBLE);
									videoView.setVisibility(View.GONE);
									showImageChooser();
								} else {
									new AlertDialog.Builder(thisActivity)
											.setTitle(
													res.getString(R.string.app_name))
											.setPositiveButton(
													"Yes",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
															startActivity(new Intent(
																	"android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));

														}
													})
											.setNegativeButton(
													"No",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

															dialog.cancel();

														}
													})
											.setMessage(
													"Please turn of Don't Keep Activities in Developer Options .")
											.create().show();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							// Below API 14 the setting is not checked and the camera opens
							// directly, skipping the photo chooser.
							imgPreview.setVisibility(View.VISIBLE);
							videoView.setVisibility(View.GONE);
							takePicture();
						}

					} else if (which == 1) {
						imgPreview.setVisibility(View.GONE);
						videoView.setVisibility(View.VISIBLE);
						showVideoChooser();
					} else if (which == 2) {
						showAudioChooser();
					} else if (which == 2) {
						dialog.dismiss();
					}
				}
			});
			alertDialog.create().show();
		}

		/**
		 * Item 0 records audio behind the same developer-setting check, and item 1 picks an
		 * existing audio file.
		 */
		private void showAudioChooser() {
			String[] data = res.getStringArray(R.array.arr_audio_options);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(thisActivity);
			alertDialog.setTitle("Add Attachment");
			alertDialog.setItems(data, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
					if (which == 0) {
						if (Build.VERSION.SDK_INT >= 14) {

						try {
							int stayOnWhilePluggedIn = Settings.System.getInt(thisActivity.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
							if (stayOnWhilePluggedIn == 0) {
								recordAudio();
							} else {
								new AlertDialog.Builder(thisActivity).setTitle(res.getString(R.string.app_name)).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
									}
								}).setNegativeButton("No", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).setMessage("Please turn of Don't Keep Activities in Developer Options .").create().show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						}
						else {
							recordAudio();
						}

					} else if (which == 1) {
						selectAudio();
					} else if (which == 2) {
						dialog.dismiss();
					}
				}
			});
			alertDialog.create().show();
		}

		/**
		 * The recorder starts only when some installed app handles the intent; if none does,
		 * nothing happens and no result arrives.
		 */
		private void recordAudio() {
			Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
			if (intent.resolveActivity(thisActivity.getPackageManager()) != null) {
				startActivityForResult(intent, RECORD_AUDIO);
			}

		}

		private void selectAudio() {
			Intent intent = null;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
			} else {
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
			}
			intent.setType("*/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);// important
			intent.putExtra("return-data", true);
			startActivityForResult(
					Intent.createChooser(intent, getString(R.string.add_group)),
					SELECT_AUDIO);

		}

		/**
		 * Collects the DATA path of every row in the external audio store, logging each one; the
		 * list is empty when the query returns null or no rows.
		 */
		List<String> getsonglist() {

			List<String> songs = new ArrayList<String>();
			// Find songs
			Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			Cursor cursor = thisActivity.getContentResolver().query(media, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Get the field values
					String fullpath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

					Log.e("Full Path : ", fullpath);
					songs.add(fullpath);

				} while (cursor.moveToNext());

			}

			return songs;
		}

		/**
		 * Uses the same item array as the photo chooser: item 0 records a video behind the
		 * developer-setting check, and item 1 opens the gallery.
		 */
		private void showVideoChooser() {
			String[] data = res.getStringArray(R.array.arr_browse_photos);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					thisActivity);
			alertDialog.setTitle("Add Attachment");
			alertDialog.setItems(data, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
					if (which == 0) {
						if (Build.VERSION.SDK_INT >= 14) {

							try {

								int stayOnWhilePluggedIn = Settings.System.getInt(thisActivity.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);

								if (stayOnWhilePluggedIn == 0) {

									dispatchTakeVideoIntent();
								} else {
									new AlertDialog.Builder(thisActivity)
											.setTitle(
													res.getString(R.string.app_name))
											.setPositiveButton(
													"Yes",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
															startActivity(new Intent(
																	"android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));

														}
													})
											.setNegativeButton(
													"No",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

															dialog.cancel();

														}
													})
											.setMessage(
													"Please turn of Don't Keep Activities in Developer Options .")
											.create().show();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							dispatchTakeVideoIntent();
						}
					} else if (which == 1) {
						openGalleryforVideo();
					} else if (which == 2) {
						dialog.dismiss();
					}
				}
			});
			alertDialog.create().show();
		}

		private void openGalleryforVideo() {
			Intent intent = null;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			} else {
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Video.Media.INTERNAL_CONTENT_URI);
			}
			intent.setType("video/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);// important
			intent.putExtra("return-data", true);
			startActivityForResult(intent, SELECT_VIDEO);
		}

		/**
		 * Starts the capture only when some app can handle it; the returned Uri is resolved in the
		 * REQUEST_VIDEO_CAPTURE branch.
		 */
		private void dispatchTakeVideoIntent() {
			Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			if (takeVideoIntent.resolveActivity(thisActivity
					.getPackageManager()) != null) {
				startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
			}
		}

		private void showImageChooser() {
			String[] data = res.getStringArray(R.array.arr_browse_photos);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					thisActivity);
			alertDialog.setTitle("Add Attachment");
			alertDialog.setItems(data, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
					if (which == 0) {
						if (Build.VERSION.SDK_INT >= 14) {

							try {

								int stayOnWhilePluggedIn = Settings.System
										.getInt(thisActivity.getContentResolver(),
												Settings.System.ALWAYS_FINISH_ACTIVITIES,
												0);

								if (stayOnWhilePluggedIn == 0) {

									takePicture();
								} else {
									new AlertDialog.Builder(thisActivity)
											.setTitle(
													res.getString(R.string.app_name))
											.setPositiveButton(
													"Yes",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
															startActivity(new Intent(
																	"android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));

														}
													})
											.setNegativeButton(
													"No",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

															dialog.cancel();

														}
													})
											.setMessage(
													"Please turn of Don't Keep Activities in Developer Options .")
											.create().show();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							takePicture();
						}
					} else if (which == 1) {
						openGallery();
					} else if (which == 2) {
						dialog.dismiss();
					}
				}
			});
			alertDialog.create().show();
		}

		/**
		 * The result returns under SELECT_PICTURE, where the image's path is read from the DATA
		 * column.
		 */
		private void openGallery() {

			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(
					Intent.createChooser(intent, "Select Picture"),
					SELECT_PICTURE);
		}

		/**
		 * EXTRA_OUTPUT makes the camera write the full image to the prepared file, which the
		 * CAMERA_PIC_REQUEST branch later decodes. If preparing the file throws, the camera still
		 * starts without an output file and mCurrentPhotoPath keeps its earlier value.
		 */
		private void takePicture() {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				File f = setUpPhotoFile();
				mCurrentPhotoPath = f.getAbsolutePath();

				Utilities.logE("Picturepath===>>>" + f.getAbsolutePath());
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			} catch (IOException e) {
				e.printStackTrace();
			}
			startActivityForResult(intent, CAMERA_PIC_REQUEST);
		}

		private File setUpPhotoFile() throws IOException {

			File f = createImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			return f;
		}

		/**
		 * Uses the fixed name profile_pic.jpg inside the album folder, so every capture reuses one
		 * file, and an existing one is deleted and recreated empty. When the album path does not
		 * exist, createNewFile is called on that path itself and f is not created.
		 */
		private File createImageFile() throws IOException {

			File albumF = getAlbumDir();
			File f = new File(albumF + File.separator + "profile_pic.jpg");

			if (!albumF.exists()) {
				albumF.createNewFile();
			} else if (!f.exists()) {
				System.out.println("exists");
				f.createNewFile();

			} else {
				f.delete();
				System.out.println("delete");
				f.createNewFile();
			}
			return f;
		}

		/**
		 * Returns a "GalleRen" folder under the app's external cache directory when storage is
		 * mounted. mkdirs returns false for a folder that already exists, so exists is checked
		 * before returning null on failure. When storage is not mounted, only a log line is
		 * written and null is returned.
		 */
		private File getAlbumDir() {

			File storageDir = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				storageDir = new File(getActivity()
						.getApplicationContext().getExternalCacheDir(),
						"GalleRen");
				if (storageDir != null) {
					if (!storageDir.mkdirs()) {
						if (!storageDir.exists()) {
							Log.e("", "CameraSamplefailed to create directory");
							return null;
						}
					}
				}
			} else {
				Log.e("", getString(R.string.app_name)
						+ "External storage is not mounted READ/WRITE.");
			}
			return storageDir;
		}

	}

	/**
	 * Fields are filled in doInBackground and read in onPostExecute, with an empty string meaning
	 * the server sent no such key.
	 */
	class SendMeassageTask extends AsyncTask<String, String, String> {
		String response = "", message = "", status = "", general_message = "", students = "";
		ProgressDialog loading;
		String error = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loading = ProgressDialog.show(thisActivity, "",
					"Sending Message... Please wait");

			thisActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					btnSend.setText("Sending message...");
				}
			});
		}

		@Override
		protected String doInBackground(String... args) {

			try {

				// general_message joins the greeting, the body from the arguments and a sign-off
				// with the school name, for example to "Parents" gives "Dear Parents,\r\n" first;
				// it is only logged, while the request's message part carries textmessage.
				String firstMessage = "Dear "
						+ to
						+ ",\r\n";

				String lastMessage = "\r\nRegards,\r\n"
						+ sender
						+ "\r\n"
						+ SchoolPreferences
								.getSchoolName(thisActivity);
				general_message = firstMessage + messages + lastMessage;
				Utilities.logD("general message" + general_message + " count"
						+ general_message.length());
				Utilities.logI("message content" + messages);

				// A fresh entity on each run keeps parts from an earlier attempt out of this
				// request.
				reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("www-command", new StringBody(
						"school_groups-group_general_msg_sending"));
				reqEntity.addPart(
						"teacher_id",
						new StringBody(SchoolPreferences
								.getTeacherId(thisActivity)));
				reqEntity.addPart(
						"session_token",
						new StringBody(SchoolPreferences
								.getSessionToken(thisActivity)));

				reqEntity.addPart("selected_group_ids", new StringBody(
						selectedClassesId));
				// Only the message text is given UTF-8 explicitly; the other string parts use
				// StringBody's default charset.
				reqEntity.addPart("message", new StringBody(
						textmessage, StandardCharsets.UTF_8));
				reqEntity.addPart("message_type", new StringBody(message_type));

				// A null filePath, left by a failed save, makes the File constructor throw, which
				// the catch below turns into the API_PROBLEM message.
				reqEntity.addPart("upload_file", new FileBody(
						new File(filePath)));

				response = Utilities.callPostAPI(thisActivity, "", reqEntity);

				Utilities.logI("url "
						+ SchoolPreferences.getTeacherId(thisActivity)
						+ "admin  "
						+ SchoolPreferences.getAdminId(thisActivity)
						+ selectedClassesId + general_message);

				Utilities.logI("response= " + response);

				// The literal "error" from callPostAPI is treated as a failed call; any other
				// reply is parsed as a JSON object, and a non-JSON reply falls into the catch.
				if (!response.equalsIgnoreCase("error")) {
					JSONObject object = new JSONObject(response);

					// Each key is optional; a missing key leaves its field as an empty string.
					if (object.has("status")) {
						status = object.getString("status");
						Utilities.logI("status==>" + status);
					}
					if (object.has("message")) {
						message = object.getString("message");
						Utilities.logI("message==>" + message);
					}
					if (object.has("students")) {
						students = object.getString("students");
						Utilities.logI("message==>" + message);
					}
					if (object.has("session_error")) {
						error = object.getString("session_error");
						Utilities.logV("session error" + error);
					}
				} else {

					message = res.getString(
							R.string.API_PROBLEM);

				}
			} catch (final Exception e) {
				e.printStackTrace();

				message = res.getString(R.string.API_PROBLEM);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Shows a short toast when the first progress value is "error".
			if (values[0].equals("error")) {
				Toast.makeText(thisActivity, "Connection Busy",
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Runs on the UI thread after the upload: it dismisses the progress dialog, then either
		 * confirms success or restores the send button and reports the failure.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (loading != null) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
			}

			// Success shows the server message and calls fragmentTrancationClear with
			// "MenuScreenFragment"; the button stays disabled in this case.
			if (!status.equals("") && status.equalsIgnoreCase("success")) {
				new AlertDialog.Builder(thisActivity)
						.setTitle(
								thisActivity.getResources().getString(
										R.string.app_name))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										dialog.cancel();
									}
								}).setMessage("" + message).create().show();

				Utilities.fragmentTrancationClear(thisActivity, "MenuScreenFragment");

			} else {
				btnSend.setText("SEND");
				btnSend.setBackgroundResource(R.drawable.button_blue);
				btnSend.setOnClickListener(new OnClick());

				// Failures are checked in order: a session error logs out and opens Login, then a
				// students text is shown, then an empty message gets the generic connection alert,
				// and otherwise the server message is shown.
				if (!error.equalsIgnoreCase("")) {
					Login.session = "1";
					SchoolPreferences.logout(thisActivity);
					Utilities.showActivity(thisActivity, Login.class);
				} else if (!students.equalsIgnoreCase("")) {
					Utilities.showAlert(thisActivity, students);
				} else if (message.equals("")) {
					Utilities.showAlert(thisActivity,
							"Unable to connect to the server, try again!");

				} else {
					Utilities.showAlert(thisActivity, message);
				}
			}

		}
	}

	/**
	 * Hides HomeActivity's static frmNext view each time this screen resumes.
	 */
	@Override
	public void onResume() {

		super.onResume();

		HomeActivity.frmNext.setVisibility(View.GONE);
	}

}
