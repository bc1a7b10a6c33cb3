/*
 * Loads the teacher's classes from the server into a grid and lets the user pick a photo, video or
 * audio attachment through chained chooser dialogs. The first view creation runs init, which wires
 * the attach button and starts a Volley POST; the response is parsed by GetClassesTask off the
 * main thread, and its onPostExecute either logs the user out, fills the grid or shows the empty
 * label. Tapping the attach image opens takePictureOrVideo, whose sub-choosers launch camera,
 * recorder or picker activities under distinct request codes. onActivityResult then stores the
 * chosen item in filePath and updates the preview, while mCurrentPhotoPath carries the camera
 * output path from launch to result.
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
import android.graphics.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.ClassSelectAdapter;
import com.galleren.bean.ClassListBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadImageorVideoFragment extends SchoolFragment{
    public Camera mCamera = null;
    ClassSelectAdapter adapter;
    View selectClassView;
    Activity thisActivity;
    Resources res ;
    TextView lblhint;
    VideoView videoView;
    TextView lblPlay;
    ImageView imgAttach,imgPreview;
    Uri uri1;
    MediaRecorder recorder;
    TextView lblNoClassFound;
    GridView grdClassandSections;
    /**
     * These two codes share the onActivityResult switch with SELECT_* and CAMERA_* codes, so every
     * request code here has to stay distinct or two branches would collide.
     */
    static final int REQUEST_VIDEO_CAPTURE = 1;
    static final int RECORD_AUDIO = 2;
    ProgressDialog loading;
    /**
     * GetClassesTask appends to this list on its worker thread, and onPostExecute reads its size
     * on the main thread after that step finishes; nothing here clears it.
     */
    ArrayList<ClassListBean> classList = new ArrayList<ClassListBean>();
    StringRequest stringRequest;
    /**
     * Replaced with a fresh entity on each GetClassesTask run, so parts never pile up across runs.
     */
    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    File audiofile = null;
    static final String TAG = "MediaRecording";
    private static final int SELECT_PICTURE = 1234;
    private static final int SELECT_VIDEO = 1235;
    private static final int SELECT_AUDIO = 1236;
    /**
     * Current attachment location: a content URI string for video and audio, or the absolute path
     * of a re-encoded JPEG copy for pictures; starts empty and can become null if saving the copy
     * fails.
     */
    private String filePath = "";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Static, so the value outlives this fragment instance; takePicture sets it before the camera
     * opens and the CAMERA_PIC_REQUEST branch reads it when the result comes back.
     */
    private static String mCurrentPhotoPath ="";
    /**
     * Read only by the CAMERA_VIDEO_REQUEST branch, which does nothing while this is empty.
     */
    private static String mCurrentVideoPath = "";
    private static final int CAMERA_PIC_REQUEST = 1337;
    private static final int CAMERA_VIDEO_REQUEST = 1338;
    /**
     * from is passed to ClassSelectAdapter; node decides whether GetClassesTask attaches the file
     * at filePath or an empty part.
     */
    private String node = "", from = "";
    private SurfaceHolder mHolder = null;
    private static final String MP3_FILE_SUFFIX = ".mp3";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so when the fragment's view is recreated (for example on
        // return from the back stack) the same view is returned and init, with its server request,
        // is not repeated.
        if (selectClassView==null) {
            selectClassView = inflater.inflate(R.layout.fragment_uploadimageorvideo, container, false);
            thisActivity = getActivity();
            res = thisActivity.getResources();
            init(selectClassView);
        }
        return selectClassView;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the home menu items before the superclass handles the menu.
        inflater.inflate(R.menu.home, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * All views are looked up before PostMethod starts the request, so grdClassandSections and
     * lblNoClassFound are bound by the time the asynchronous result reaches onPostExecute.
     */
    private void init(View view) {
        grdClassandSections = (GridView) selectClassView.findViewById(R.id.grdClassandSections);
        lblNoClassFound = (TextView) selectClassView.findViewById(R.id.lblNoClassFound);
        lblhint = (TextView) selectClassView.findViewById(R.id.lblhint);
        imgAttach = (ImageView) view.findViewById(R.id.imgAttach);
        imgPreview = (ImageView) view.findViewById(R.id.imgPreview);
        videoView = (VideoView)selectClassView.findViewById(R.id.videoView);
        imgAttach.setOnClickListener(new OnClick());
        PostMethod();
    }
    /**
     * When no installed app handles video capture, resolveActivity returns null and the call does
     * nothing, with no message to the user; a result arrives under REQUEST_VIDEO_CAPTURE.
     */
    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(thisActivity.getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
    }
    /**
     * Same guard as video capture: without a recorder app nothing happens, otherwise the result
     * arrives under RECORD_AUDIO.
     */
    private void recordAudio() {
        Intent takeAudioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        if (takeAudioIntent.resolveActivity(thisActivity.getPackageManager()) != null) {
            startActivityForResult(takeAudioIntent, RECORD_AUDIO);
        }
    }
    /**
     * The intent asks for content of an audio type, and the chooser title comes from the
     * add_group string.
     */
    private void selectAudio(){
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.add_group)),SELECT_AUDIO);
    }
    /**
     * The progress dialog opened here is closed in one of three places: onPostExecute, the
     * no-internet branch, or the error listener.
     */
    private void PostMethod() {
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        String result= "";
        // Parameters are appended straight onto the API_SERVER_URL string with no separator added
        // and no encoding, so that string has to supply the joining character and values go out as
        // stored in preferences.
        result=res.getString(R.string.API_SERVER_URL)+"www-command=home-teacher_classes"+
                "&teacher_id="+SchoolPreferences.getTeacherId(thisActivity)+
                "&session_token="+SchoolPreferences.getSessionToken(thisActivity)+
                "&account_type="+SchoolPreferences.getAccountType(thisActivity)+
                "&admin_id="+SchoolPreferences.getAdminId(thisActivity);
        // Volley delivers both listeners on the main thread, which is why they can touch dialogs
        // directly; parsing is handed to GetClassesTask to keep JSON work off that thread.
        stringRequest = new StringRequest(com.android.volley.Request.Method.POST, result,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utilities.logE("result :" + response);
                        // The network check runs after a response has already arrived; when it
                        // fails, the progress dialog is dismissed before the alert, and OK leaves
                        // this screen.
                        if(Utilities.haveInternet(thisActivity))
                            new GetClassesTask(response).execute();
                        else {
                            if (loading != null && loading.isShowing())
                                loading.dismiss();
                            new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton(
                                    "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getFragmentManager().popBackStack();
                                        }
                                    }

                            ).setMessage("Unable to connect server. Please try again later!").create().show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Cancelling stops any further delivery for this request before the dialog is
                // shown.
                stringRequest.cancel();
                if (loading != null && loading.isShowing())
                    loading.dismiss();
                // Building or showing the dialog is wrapped so that a failure, such as
                // thisActivity no longer being able to host a window, is only logged; OK here
                // finishes the whole host activity.
                try {
                    new AlertDialog
                            .Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton(
                            "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    thisActivity.finish();
                                }
                            }

                    ).setMessage("Something went wrong! Please restart the app again.").create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // With a 10000 ms timeout, 1 retry and multiplier 1.0, the retry waits 10000 + 10000 × 1.0
        // = 20000 ms, so a dead server reaches onErrorResponse after about 30 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
    }
    /**
     * Parses the class-list response in doInBackground and keeps results in its fields and in
     * classList, which onPostExecute then reads to update the screen.
     */
    public class GetClassesTask extends AsyncTask<String, String, String> {
        /**
         * session_expire stays empty unless the response carries session_error; onPostExecute
         * treats any non-empty value as an expired session.
         */
        String strResponse = "", SERVER_URL, class_list = "", session_expire = "";
        JSONObject classObj, teacherObj;
        JSONArray classArr, teacherArr;

        public GetClassesTask(String response) {
            strResponse = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // A non-empty node attaches the file at filePath as the mail_attach part;
                // otherwise an empty string part takes its place.
                if(!node.equalsIgnoreCase("")){
                    reqEntity.addPart("mail_attach", new FileBody(new File(filePath)));
                    Utilities.logV("mail_attach==>> " + new FileBody(new File(filePath)));
                }else {
                    reqEntity.addPart("mail_attach",new StringBody(""));
                    Utilities.logV("mail_attach==>>  Empty");
                }
                // Any failure from here on (malformed JSON, a non-array class_list, a non-object
                // entry) jumps to the catch, leaving classList with the entries added so far, so
                // the screen may show a partial grid or the empty label.
                classObj = new JSONObject(strResponse);
                Utilities.logD("classList :" + classObj);
                if (classObj.has("class_list")) {
                    classArr = classObj.getJSONArray("class_list");
                    // Example: {"class_list":[{"class_id":"7","class_name":"A"}]} yields one bean
                    // with class_id "7" and class_name "A", while class_status keeps the bean's
                    // default because the key is absent.
                    for (int i = 0; i < classArr.length(); i++) {
                        ClassListBean classBean = new ClassListBean();
                        JSONObject subClassArray = classArr.getJSONObject(i);
                        if (subClassArray.has("class_id"))
                            classBean.class_id = subClassArray.getString("class_id");
                        if (subClassArray.has("class_name"))
                            classBean.class_name = subClassArray.getString("class_name");
                        if (subClassArray.has("class_status"))
                            classBean.class_status = subClassArray.getString("class_status");
                        classList.add(classBean);
                    }
                }

                // A session_error key whose value is an empty string sets session_expire to "",
                // which onPostExecute does not count as an expired session.
                if (classObj.has("session_error"))
                {
                    session_expire = classObj.getString("session_error");
                    Utilities.logI("session_error"+session_expire);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utilities.logV("Response while api call : " + strResponse);
            // The result travels through fields, not this return value, so onPostExecute ignores
            // its parameter.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // The progress dialog is dismissed first, so it closes in each of the three outcomes
            // below.
            if (loading != null && loading.isShowing())
                loading.dismiss();
            // A session error wins over any classes in the same response: the user is logged out
            // and sent to Login even if classList was filled.
            if(!session_expire.equalsIgnoreCase("")) {
                Utilities.logI("session expired..");
                // The static flag is set before logout and before Login is shown, so Login can
                // already read it when it starts.
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            }
            else if(classList.size()>0) {
                grdClassandSections.setVisibility(View.VISIBLE);
                Utilities.logI("list has value");
                lblNoClassFound.setVisibility(View.GONE);
                // The adapter receives the same list instance the task filled, plus from and an
                // empty string.
                adapter = new ClassSelectAdapter(thisActivity, classList,from,"");
                grdClassandSections.setAdapter(adapter);

            }
            else{
                Utilities.logI("list has no value");
                grdClassandSections.setVisibility(View.GONE);
                lblNoClassFound.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Only the attach image is handled; clicks from any other view id fall through the switch and
     * do nothing.
     */
    public class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgAttach:
                    // The hint is hidden as soon as the user starts choosing an attachment and is
                    // not shown again in this code.
                    lblhint.setVisibility(View.GONE);
                    takePictureOrVideo();
                    break;
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_VIDEO_CAPTURE:
                // This branch runs only when the camera app reports success; a cancelled capture
                // leaves filePath and the video view unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // data is not null-checked here; a missing intent makes getData throw,
                        // which the catch logs, leaving filePath unchanged.
                        filePath = data.getData().toString();
                        Utilities.logD("filePath"+filePath);
                        videoView.setVideoPath(filePath);
                        videoView.requestFocus();
                        videoView.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case RECORD_AUDIO:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        String path = "";
                        // The recorder's .3ga files in the Sounds folder are listed, and the name
                        // of a file whose last-modified time equals the folder's own is kept in
                        // path.
                        File parent = new File(Environment.getExternalStorageDirectory(), "/Sounds");
                        // Despite its name, size holds the Sounds folder's last-modified time in
                        // milliseconds; for example a folder at 5000 ms with files at 4000 and
                        // 5000 ms picks the second file.
                        long size = parent.lastModified();
                        filePath = data.getData().toString();
                        Utilities.logD("filePath"+filePath);
                        File dir = new File(Environment.getExternalStorageDirectory(), "/Sounds");
                        // listFiles returns null when the folder is missing, which makes the loop
                        // throw; the catch logs it after filePath has already been set from the
                        // intent.
                        File[] files = dir.listFiles(new FilenameFilter() {

                            public boolean accept(File dir, String name) {
                                return name.endsWith("3ga");

                            }
                        });
                        for (int i = 0; i < files.length; i++) {

                            if(size == files[i].lastModified()) {
                                path = files[i].getName();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case SELECT_VIDEO:
                // Unlike the capture branch, a null intent is checked first, so a cancelled pick
                // changes nothing.
                if(resultCode==Activity.RESULT_OK && data != null){
                    try {
                        filePath = data.getData().toString();
                        Utilities.logD("filePath"+filePath);
                        videoView.setVideoPath(filePath);
                        videoView.requestFocus();
                        videoView.start();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case SELECT_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        try {

                            Uri selectedImageUri = data.getData();
                            // The DATA column gives a filesystem path for the picked image; a null
                            // cursor or a missing column throws inside the try and is only logged.
                            String[] projection = {MediaStore.MediaColumns.DATA};
                            Cursor cursor = thisActivity.getContentResolver().query(selectedImageUri, projection, null, null,
                                    null);
                            cursor.moveToFirst();

                            int column_index = cursor.getColumnIndex(projection[0]);
                            filePath = cursor.getString(column_index);
                            cursor.close();
                            System.out.println("---------------------------- file path"+ filePath);

                            final Bitmap imageBit = loadBitmap(Uri.fromFile(new File(filePath)).toString());
                            final String path = createFileFromBitmap(imageBit);
                            imgPreview.setImageBitmap(imageBit);
                            filePath = path;
                            System.out.println("path==in gallery"+filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case SELECT_AUDIO:
                try {
                    // No resultCode check: any non-null intent replaces filePath with the returned
                    // URI string.
                    if(data!=null){
                        Uri selectedAudio = data.getData();
                        filePath = data.getData().toString();
                        Utilities.logD("filePath"+filePath);
                    }
                    super.onActivityResult(requestCode, resultCode, data);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case CAMERA_PIC_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // mCurrentPhotoPath is the file the camera wrote through EXTRA_OUTPUT; it is
                    // decoded and saved as a new JPEG, and the bitmap set last is what the preview
                    // shows.
                    if(!mCurrentPhotoPath.equalsIgnoreCase("") && !mCurrentPhotoPath.equalsIgnoreCase("")){
                        final Bitmap imageBit = loadBitmap(Uri.fromFile(new File(mCurrentPhotoPath)).toString());
                        Utilities.logE("Bitmap===>>>"+imageBit);
                        final String path = createFileFromBitmap(imageBit);
                        if (path != null)
                            imgPreview.setImageURI(Uri.fromFile(new File(path)));
                        imgPreview.setImageBitmap(imageBit);
                        filePath = path;
                        System.out.println("path==in camera"+filePath);
                    }
                }
                break;
            case CAMERA_VIDEO_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // Mirrors the picture branch but reads mCurrentVideoPath.
                    if(!mCurrentVideoPath.equalsIgnoreCase("") && !mCurrentVideoPath.equalsIgnoreCase("")){
                        final Bitmap imageBit = loadBitmap(Uri.fromFile(new File(mCurrentVideoPath)).toString());
                        Utilities.logE("Bitmap===>>>"+imageBit);
                        final String path = createFileFromBitmap(imageBit);
                        if (path != null)
                            imgPreview.setImageURI(Uri.fromFile(new File(path)));
                        imgPreview.setImageBitmap(imageBit);
                        filePath = path;
                        System.out.println("path==in camera"+filePath);
                    }
                }
                break;
        }
    }
    /**
     * Keeps the created file's path in mCurrentPhotoPath so the result branch can find the image
     * after the camera returns.
     */
    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        return f;
    }
    /**
     * The name is fixed as profile_pic.jpg, so each capture reuses one file: an existing file is
     * deleted and recreated empty before the camera writes into it.
     */
    private File createImageFile() throws IOException {
        File image = null;
        File storageDir = getAlbumDir();
        image = new File(storageDir + File.separator + "profile_pic.jpg");
        if (!storageDir.exists()) {
            storageDir.createNewFile();
        }else{
            if(!image.exists()){
                System.out.println("exists");
                image.createNewFile();
            }else {
                image.delete();
                System.out.println("delete");
                image.createNewFile();
            }
        }
        return image;
    }
    /**
     * Returns a "GalleRen" folder under the external cache dir, or null when it can't be
     * created; on unmounted storage it also returns null.
     */
    private File getAlbumDir() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())) {
            storageDir = new File(getActivity().getApplicationContext().getExternalCacheDir(), "GalleRen");

            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.e("", "CameraSamplefailed to create directory");
                        return null;
                    }
                }
            }

        } else {
            Log.e("", getString(R.string.app_name)+ "External storage is not mounted READ/WRITE.");
        }
        return storageDir;
    }
    /**
     * If setUpPhotoFile throws an IOException, the camera still opens but without EXTRA_OUTPUT,
     * and mCurrentPhotoPath keeps its previous value for the result branch.
     */
    protected void takePicture() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File image = setUpPhotoFile();
            mCurrentPhotoPath = image.getAbsolutePath();
            Utilities.logE("Picturepath===>>>" + image.getAbsolutePath());
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));

        } catch (IOException e) {
            e.printStackTrace();
        }
        startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
    }
    public Bitmap loadBitmap(String URL) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedInputStream buf = null;
        try {
            URLConnection conn = new URL(URL).openConnection();
            conn.connect();
            in = conn.getInputStream();
            buf = new BufferedInputStream(in, 8192);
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
     * Writes the bitmap as a JPEG at quality 100 under an app-named folder on external storage, or
     * under the app's Pictures files folder when storage isn't mounted, and returns the absolute
     * path; any exception, including a null bitmap, returns null.
     */
    String createFileFromBitmap(Bitmap bitmap) {
        try {
            File rootDir;
            String pathName;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                rootDir = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
            } else {
                rootDir = thisActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            }
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            // The name is the current time in milliseconds, e.g. 1234567890123.jpg; two saves in
            // the same millisecond share a name, and the second overwrites the first because
            // FileOutputStream truncates it.
            pathName = System.currentTimeMillis() + JPEG_FILE_SUFFIX;
            File newFile = new File(rootDir, pathName);
            newFile.getAbsoluteFile();
            newFile.createNewFile();
            FileOutputStream out = new FileOutputStream(newFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            return newFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Items come from arr_browse_photos by position: 0 launches the camera, 1 opens the image
     * gallery and 2 just closes the dialog.
     */
    private void showImageChooser(){
        final String[] name=res.getStringArray(R.array.arr_browse_photos);
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(thisActivity);
        builder.setTitle("Add Attachment");
        builder.setItems(name, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                if(item==0) {// Camera
                    // With Don't Keep Activities on, the host activity is destroyed while the
                    // camera app is in front, so the user is asked to turn it off instead of the
                    // camera being opened; an unset value reads as 0.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        try {
                            int isDontKeepActivitiesOn = android.provider.Settings.System.getInt(thisActivity.getContentResolver(),
                                    Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
                            if(isDontKeepActivitiesOn!=0) {
                                new AlertDialog.Builder(thisActivity)
                                        .setTitle(res.getString(R.string.app_name))
                                        .setPositiveButton(
                                                "Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialoginterface, int i) {
                                                        dialoginterface.cancel();
                                                        // Yes only opens the developer settings screen; the
                                                        // camera is not launched afterwards.
                                                        startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                                                    }

                                                }

                                        ).setNegativeButton(
                                        "No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialoginterface, int i) {
                                                dialoginterface.cancel();
                                            }
                                        }
                                ).setMessage("Please turn of Don't Keep Activities in Developer Options .").create().show();
                            }else {
                                takePicture();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        takePicture();
                    }
                }else if(item == 1) {// Gallery
                    openGallery();
                }else if(item == 2){
                    dialog.dismiss();
                }
            }
        });
        final android.app.AlertDialog photoOptionsAlertDialog = builder.create();
        photoOptionsAlertDialog.show();
    }
    private void openGallery() {
        // The picked image comes back under SELECT_PICTURE, where its path is resolved through the
        // media store.
        Intent imageChooserIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(imageChooserIntent, "Select Picture"), SELECT_PICTURE);
    }
    /**
     * Top-level chooser from arr_audio_video_photo: position 0 leads to the photo chooser, 1 to
     * the video chooser and 2 to the audio chooser; before Ice Cream Sandwich, position 0 goes
     * straight to the camera.
     */
    private void takePictureOrVideo(){
        final String[] name=res.getStringArray(R.array.arr_audio_video_photo);
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(thisActivity);
        builder.setTitle("Photo or Video");
        builder.setItems(name, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                if(item==0) {// Take Photo
                    // The photo option checks Don't Keep Activities here, before showImageChooser,
                    // which checks it again if the camera is then chosen.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        try {
                            int isDontKeepActivitiesOn = android.provider.Settings.System.getInt(thisActivity.getContentResolver(),
                                    Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
                            if(isDontKeepActivitiesOn==0){
                                showImageChooser();
                            }else{
                                new AlertDialog.Builder(thisActivity)
                                        .setTitle(res.getString(R.string.app_name))
                                        .setPositiveButton(
                                                "Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialoginterface, int i) {
                                                        dialoginterface.cancel();
                                                        startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                                                    }

                                                }

                                        ).setNegativeButton(
                                        "No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialoginterface, int i) {
                                                dialoginterface.cancel();
                                            }
                                        }
                                ).setMessage("Please turn of Don't Keep Activities in Developer Options .").create().show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        takePicture();
                    }
                }else if(item == 1) {// Take Video
                    showVideoChooser();
                }else if(item == 2){
                    showAudioChooser();
                }else if(item == 2){
                    dialog.dismiss();
                }
            }
        });
        final android.app.AlertDialog photoOptionsAlertDialog = builder.create();
        photoOptionsAlertDialog.show();
    }
    /**
     * Items from arr_audio_options: 0 records audio, guarded by the same Don't Keep Activities
     * check, 1 picks an existing clip and 2 closes the dialog.
     */
    private void showAudioChooser(){
        final String[] name=res.getStringArray(R.array.arr_audio_options);
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(thisActivity);
        builder.setTitle("Add Attachment");
        builder.setItems(name, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();

                if(item==0) {// Record audio
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        try {
                            int isDontKeepActivitiesOn = android.provider.Settings.System.getInt(thisActivity.getContentResolver(),
                                    Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
                            if(isDontKeepActivitiesOn==0){
                                recordAudio();
                            }else{
                                new AlertDialog.Builder(thisActivity)
                                        .setTitle(res.getString(R.string.app_name))
                                        .setPositiveButton(
                                                "Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialoginterface, int i) {
                                                        dialoginterface.cancel();
                                                        startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                                                    }

                                                }

                                        ).setNegativeButton(
                                        "No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialoginterface, int i) {
                                                dialoginterface.cancel();
                                            }
                                        }
                                ).setMessage("Please turn of Don't Keep Activities in Developer Options .").create().show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        recordAudio();
                    }
                }else if(item == 1) {// Pick existing audio
                    selectAudio();
                }else if(item == 2){
                    dialog.dismiss();
                }
            }
        });
        final android.app.AlertDialog photoOptionsAlertDialog = builder.create();
        photoOptionsAlertDialog.show();
    }
    /**
     * Reuses the arr_browse_photos labels, but position 0 records a video and position 1 opens a
     * video picker; position 2 closes the dialog.
     */
    private void showVideoChooser(){
        final String[] name=res.getStringArray(R.array.arr_browse_photos);
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(thisActivity);
        builder.setTitle("Add Attachment");
        builder.setItems(name, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();

                if(item==0) {// Record video
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        try {
                            int isDontKeepActivitiesOn = android.provider.Settings.System.getInt(thisActivity.getContentResolver(),
                                    Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
                            if(isDontKeepActivitiesOn==0){
                                dispatchTakeVideoIntent();
                            }else{
                                new AlertDialog.Builder(thisActivity)
                                        .setTitle(res.getString(R.string.app_name))
                                        .setPositiveButton(
                                                "Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialoginterface, int i) {
                                                        dialoginterface.cancel();
                                                        startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                                                    }

                                                }

                                        ).setNegativeButton(
                                        "No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialoginterface, int i) {
                                                dialoginterface.cancel();
                                            }
                                        }
                                ).setMessage("Please turn of Don't Keep Activities in Developer Options .").create().show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        dispatchTakeVideoIntent();
                    }
                }else if(item == 1) {// Gallery
                    openGalleryforVideo();
                }else if(item == 2){
                    dialog.dismiss();
                }
            }
        });
        final android.app.AlertDialog photoOptionsAlertDialog = builder.create();
        photoOptionsAlertDialog.show();
    }
    /**
     * Whether storage is mounted chooses between the external and internal video collections; the
     * result comes back under SELECT_VIDEO, where the returned URI string becomes filePath and
     * plays in videoView.
     */
    private void openGalleryforVideo(){
        Intent intent;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }else{
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        }
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, SELECT_VIDEO);
    }
}
