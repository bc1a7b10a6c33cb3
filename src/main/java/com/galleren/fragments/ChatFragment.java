/*
 * Shows the signed-in teacher's sent messages as one scrolling list, grouped under date headers.
 * chatList runs three steps on one background thread: it posts a loading dialog to the UI thread,
 * runs ChatTask to fetch and parse the message list, then posts the dialog's dismissal.
 * ChatListResult turns the JSON into a mixed list of date and message beans. For each attachment
 * it checks whether the file is already on external storage. It then hands a snapshot of that list
 * to ChatAdapter on the UI thread. The adapter can send a message back through mHandler to ask for
 * a reload. The back controls and title live in HomeActivity and are set in onResume.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galleren.HomeActivity;
import com.galleren.R;
import com.galleren.adapters.ChatAdapter;
import com.galleren.apihelp.FormDataModel;
import com.galleren.apihelp.OkHttpHelper;
import com.galleren.bean.ChatDateBean;
import com.galleren.bean.MessageListBean;
import com.galleren.bean.TextAudioBean;
import com.galleren.bean.TextBean;
import com.galleren.bean.TextDocBean;
import com.galleren.bean.TextImageBean;
import com.galleren.bean.TextVideoBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that lists sent messages and links to composing a new general message or returning to
 * the menu screen.
 */
public class ChatFragment extends SchoolFragment {

    View v;
    TextView lblAddNew, lblLoading, lblNotFound;
    RecyclerView.LayoutManager manager;
    RecyclerView rytChatList;
    FrameLayout frmTop, frmMessageBack, frm_NotFound;
    Resources res;
    /**
     * Filled with cleared contents at the start of each parse and not read anywhere else in this
     * class.
     */
    ArrayList<MessageListBean> lstChatBean = new ArrayList<>();
    ChatAdapter chatAdapter;
    Activity thisActivity;
    ProgressDialog loading;

    /**
     * Bound to the looper of the thread that builds the fragment. It is passed to ChatAdapter, so
     * the adapter can ask for a reload by sending a message whose what is 118. Any other message
     * is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // a message was deleted, reload the list
                case 118:
                    Utilities.logE("delete");
                    // Starts a full fetch and parse again, so the list reflects the server after
                    // the deletion.
                    chatList();
                    break;
            }
        }
    };
    Handler handler;

    /**
     * Filled while parsing, in response order. Each day's ChatDateBean header comes first,
     * followed by that day's message beans. An example is [date, text, image, date, video]. The
     * field is reused and cleared on every load.
     */
    ArrayList<Object> lstMessageArrayBeans = new ArrayList<>();
    /**
     * message_type keeps the last value read across items and across loads. An item without a
     * message_type key is therefore handled with the previous item's type. fromType starts as
     * "default" and changes only when the arguments carry a Mode.
     */
    String message_type = "", added_date = "", fromType = "default", videoCompression = "";
    /**
     * Shared scratch value for the video and doc lookup folders. It is overwritten for each item
     * that needs it.
     */
    String path = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The activity is cached here and used from background threads later, for resources,
        // preferences and runOnUiThread.
        thisActivity = this.getActivity();
        res = thisActivity.getResources();

        v = inflater.inflate(R.layout.fragment_chat, container, false);
        // Read once per view creation. The same value decides the video lookup folder while
        // parsing and is handed to the adapter.
        videoCompression = SchoolPreferences.getvideocompression(thisActivity);
        init(v);

        // The fetch starts before the arguments are read. Parsing does not depend on fromType, so
        // the order does not change the result.
        chatList();

        Bundle bundle = getArguments();

        if (bundle != null) {
            fromType = bundle.getString("Mode");
        }

        // Only when opened after a message upload does the hardware back key go through the same
        // path as the message-back button. That path leads to the menu screen rather than popping
        // the back stack.
        if (fromType.equalsIgnoreCase("fromMessageUpload")) {

            // The root view must be focusable and hold focus, or it would not receive key events
            // for the listener below.
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            v.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {

                            case KeyEvent.KEYCODE_BACK:
                                // Returning true consumes the key, so the activity's default back
                                // handling does not also run.
                                frmMessageBack.performClick();
                                return true;
                        }
                    }
                    // Key-up events and any other key fall through to normal handling.
                    return false;
                }
            });
        }

        return v;
    }

    /**
     * Binds the views and wires both clickable views to a shared click handler that switches on
     * the view id.
     */
    private void init(View v) {

        lblAddNew = (TextView) v.findViewById(R.id.lblAddNew);
        lblNotFound = (TextView) v.findViewById(R.id.lblNotFound);
        frmTop = (FrameLayout) v.findViewById(R.id.frmTop);
        frm_NotFound = (FrameLayout) v.findViewById(R.id.frm_NotFound);

        rytChatList = (RecyclerView) v.findViewById(R.id.rytChatList);

        // This button is looked up in the activity's layout, not in the fragment's view. That is
        // why its visibility is managed in onResume and onDestroyView.
        frmMessageBack = (FrameLayout) thisActivity.findViewById(R.id.frmMessageBack);

        lblAddNew.setOnClickListener(new OnClick());
        frmMessageBack.setOnClickListener(new OnClick());

    }

    /**
     * Inserts a MediaStore images row that points at the given file's absolute path, with a
     * wildcard image MIME type.
     */
    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        thisActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Orders the loading UI around the network call. A single-thread executor runs the three tasks
     * strictly one after another. Each runOnUiThread call from that thread posts to the main queue
     * in order. The dialog is therefore shown before the result is applied, and dismissed after
     * it.
     */
    private void chatList() {

        // A new executor is made for each load. A reload started while another is running gets its
        // own thread, so two loads can overlap.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(new Runnable() {
            @Override
            public void run() {
                // ProgressDialog must be created on the UI thread, so the first task only posts
                // it.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
                    }
                });
            }
        });
        // Runs the request and parsing in this executor thread. The UI update that ChatListResult
        // posts is queued before the dismiss task below.
        service.execute(new ChatTask());

        // Posted after ChatTask has finished. This includes the case where ChatTask caught an
        // exception, so the dialog is still dismissed on failure.
        service.execute(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null && loading.isShowing())
                            loading.dismiss();
                    }
                });
            }
        });
        // Lets the already-queued tasks finish, then lets the thread end. No new tasks are
        // accepted.
        service.shutdown();

    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog still showing when the fragment is destroyed mid-load. The null check
        // covers a destroy before the show task ran.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading != null && loading.isShowing())
                    loading.dismiss();
            }
        });
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // spaced-out, upper-case school name as the title
        String strSchoolName = SchoolPreferences.getSchoolName(thisActivity);
        // The regex matches every character that is not the last one and appends a space. For
        // example "Abc" becomes "A b c".
        strSchoolName = strSchoolName.replaceAll(".(?!$)", "$0 ");
        StringBuilder strCheck = new StringBuilder(strSchoolName);
        // Upper-cases each lower-case letter in place, so "A b c" becomes "A B C" for the title.
        for (int i = 0; i < strCheck.length(); i++) {
            char c = strCheck.charAt(i);
            if (Character.isLowerCase(c)) {
                strCheck.setCharAt(i, Character.toUpperCase(c));
            }
        }
        // These controls are static members of HomeActivity, shared with the other screens that
        // set them.
        HomeActivity.lblTitle.setText(strCheck);
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);

        // Only the message-upload mode shows the message-back button. Any mode other than the two
        // named here leaves its visibility unchanged.
        if (fromType.equalsIgnoreCase("fromMessageUpload")) {
            HomeActivity.frmMessageBack.setVisibility(View.VISIBLE);
            HomeActivity.frmBack.setVisibility(View.VISIBLE);
        } else if (fromType.equalsIgnoreCase("default")) {
            HomeActivity.frmBack.setVisibility(View.VISIBLE);
            HomeActivity.frmMessageBack.setVisibility(View.GONE);
        }
    }

    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Dispatches on the clicked view's id. Both views registered in init share this
            // handler.
            switch (v.getId()) {

                case R.id.lblAddNew:
                    // Without a connection, the compose screen is not opened and an alert is shown
                    // instead.
                    if (Utilities.haveInternet(thisActivity)) {
                        // FireBaseAnalytics
                        Bundle bundle = new Bundle();
                        // The teacher id is prefixed with an empty string so that it is stored as
                        // a String whatever type the preference returns.
                        bundle.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                        bundle.putString("action_name", "button_click");
                        HomeActivity.getFireBaseObject().logEvent("SEND_GENERAL_MESSAGE", bundle);
                        // HomeActivity.strFrom is a static value shared with other screens.
                        HomeActivity.strFrom = "general";
                        GeneralMessageselection1 general = new GeneralMessageselection1();
                        // The analytics bundle is reused as the compose fragment's arguments, so
                        // that fragment receives user_id and action_name.
                        general.setArguments(bundle);

                        FragmentTransaction chat = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(chat);
                        chat.replace(R.id.frmRoot, general, "GeneralMessage");
                        // Added to the back stack, so back returns to this list.
                        chat.addToBackStack("GeneralMessage");
                        chat.commit();
                    } else {
                        // The OK button's listener does nothing. The builder closes the dialog
                        // when the button is pressed.
                        new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .setMessage("Unable to connect server. Please try again later!")
                                .create()
                                .show();
                    }
                    break;
                case R.id.frmMessageBack:
                    // Replaces the root container with the menu screen and does not add this
                    // change to the back stack.
                    MenuScreenFragment frag = new MenuScreenFragment();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    Utilities.setAnimation(fragmentTransaction);
                    fragmentTransaction.replace(R.id.frmRoot, frag, "MenuScreenFragment");
                    // Called after the replace is set up but before commit, so it runs before this
                    // transaction is applied.
                    Utilities.fragmentTrancationClear(thisActivity, "MenuScreenFragment");
                    fragmentTransaction.commit();

                    break;
            }
        }
    }

    /**
     * Runs on ChatTask's executor thread, not on the UI thread. This is why every view change is
     * posted with runOnUiThread. JSON, file checks and media scanning all happen off the UI
     * thread.
     */
    void ChatListResult(final String result) {
        try {
            lstChatBean.clear();
            // If result is not valid JSON, this throws to the outer catch, which shows the API
            // problem toast. The list views are not changed in that case.
            JSONObject responseObj = new JSONObject(result);
            Utilities.logD("message response" + result);

            try {
                // A response without message_list leaves the list empty, so the not-found view is
                // shown.
                if (responseObj.has("message_list")) {
                    JSONArray chatArray = responseObj.getJSONArray("message_list");
                    Utilities.logD("length" + chatArray.length());
                    // Cleared only when message_list is present, so a response without that key
                    // gives an empty snapshot only because of the earlier state. The list is still
                    // whatever the last parse left.
                    lstMessageArrayBeans.clear();

                    for (int i = 0; i < chatArray.length(); i++) {
                        //to store the message array with respect to date
                        MessageListBean chatbean = new MessageListBean();
                        // Each entry is one day: an optional added_date header followed by its
                        // dataarr items. The header is added before the items, so the adapter sees
                        // it first.
                        JSONObject msgobj = chatArray.getJSONObject(i);
                        ChatDateBean datebean = new ChatDateBean();
                        if (msgobj.has("added_date")) {
                            datebean.added_date = msgobj.getString("added_date");
                            lstMessageArrayBeans.add(datebean);
                        }
                        if (msgobj.has("dataarr")) {

                            JSONArray msgarraylist = msgobj.getJSONArray("dataarr");
                            Utilities.logD("message_array" + msgarraylist.length());
                            for (int j = 0; j < msgarraylist.length(); j++) {
                                JSONObject msgarray = msgarraylist.getJSONObject(j);
                                if (msgarray.has("message_type")) {
                                    message_type = msgarray.getString("message_type");
                                    Utilities.logD("  msgarray.message_type " + message_type);
                                }
                                // Matching is case-insensitive. A type other than image, video,
                                // audio, text or doc adds nothing, so the item is skipped.
                                if (message_type.equalsIgnoreCase("image")) {
                                    TextImageBean imagebean = new TextImageBean();
                                    if (msgarray.has("added_time"))
                                        imagebean.added_time = msgarray.getString("added_time");
                                    if (msgarray.has("added_by"))
                                        imagebean.added_by = msgarray.getString("added_by");
                                    if (msgarray.has("message_id"))
                                        imagebean.message_id = msgarray.getString("message_id");
                                    if (msgarray.has("message_type")) {
                                        imagebean.message_type = msgarray.getString("message_type");
                                        Utilities.logD("  msgarray.message_type " + imagebean.message_type);
                                    }
                                    if (msgarray.has("message"))
                                        imagebean.message = msgarray.getString("message");
                                    if (msgarray.has("attached_file_url")) {
                                        imagebean.attached_file_url = msgarray.getString("attached_file_url");
                                        if (imagebean.attached_file_url != null && !imagebean.attached_file_url.equalsIgnoreCase("")) {
                                            // The local file name is the last segment after the
                                            // final slash. For example, a URL ending in
                                            // /uploads/pic.jpg gives pic.jpg. split drops trailing
                                            // empty strings, so a URL ending in a slash gives the
                                            // segment before it.
                                            String[] image_arr = imagebean.attached_file_url.split("/");
                                            String fileName = image_arr[image_arr.length - 1];
                                            File pictureFile;
                                            String imagepath = Environment.getExternalStorageDirectory() + File.separator + "GalleRen_Pics";
                                            pictureFile = new File(imagepath, fileName);
                                            // Both flags are set together: "Y" when the file
                                            // already exists in the GalleRen_Pics folder and "N"
                                            // otherwise. The adapter reads them to tell downloaded
                                            // images from those still to fetch.
                                            if (pictureFile.exists()) {
                                                imagebean.file_exist = "Y";
                                                imagebean.download_state = "Y";
                                            } else {
                                                imagebean.file_exist = "N";
                                                imagebean.download_state = "N";
                                            }

                                            // let the media scanner pick up the file
                                            MediaScannerConnection.scanFile(thisActivity, new String[]{pictureFile.toString()}, null,
                                                    new MediaScannerConnection.OnScanCompletedListener() {

                                                        @Override
                                                        public void onScanCompleted(String path, Uri uri) {
                                                            Log.i("ExternalStorage", "Scanned " + path + ":");
                                                            Log.i("ExternalStorage", "-> uri=" + uri);
                                                        }
                                                    });

                                        }
                                    }
                                    if (msgarray.has("video_thumb_url"))
                                        imagebean.video_thumb_url = msgarray.getString("video_thumb_url");
                                    if (msgarray.has("class_id"))
                                        imagebean.class_id = msgarray.getString("class_id");
                                    if (msgarray.has("student_id"))
                                        imagebean.student_id = msgarray.getString("student_id");
                                    if (msgarray.has("group_id"))
                                        imagebean.group_id = msgarray.getString("group_id");

                                    lstMessageArrayBeans.add(imagebean);
                                } else if (message_type.equalsIgnoreCase("video")) {
                                    TextVideoBean videobean = new TextVideoBean();
                                    if (msgarray.has("added_time"))
                                        videobean.added_time = msgarray.getString("added_time");
                                    if (msgarray.has("added_by"))
                                        videobean.added_by = msgarray.getString("added_by");
                                    if (msgarray.has("message_id"))
                                        videobean.message_id = msgarray.getString("message_id");
                                    if (msgarray.has("message_type")) {
                                        videobean.message_type = msgarray.getString("message_type");
                                        Utilities.logD("  msgarray.message_type " + videobean.message_type);
                                    }
                                    if (msgarray.has("message"))
                                        videobean.message = msgarray.getString("message");
                                    if (msgarray.has("attached_file_url")) {
                                        videobean.attached_file_url = msgarray.getString("attached_file_url");
                                        if (videobean.attached_file_url != null && !videobean.attached_file_url.equalsIgnoreCase("")) {
                                            // The file name is taken the same way as for images:
                                            // the last segment of the URL.
                                            String[] video_arr = videobean.attached_file_url.split("/");
                                            String fileName = video_arr[video_arr.length - 1];

                                            File videoFile;
                                            // Where videos are looked for depends on the stored
                                            // compression setting. "N" means the
                                            // Downloads/GalleRen folder; any other value,
                                            // including empty, means its GalleRenVideos
                                            // subfolder. The same setting is passed to the
                                            // adapter, so the two lookups stay in step.
                                            if (videoCompression != null && !videoCompression.equalsIgnoreCase("") && videoCompression.equalsIgnoreCase("N")) {
                                                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "GalleRen";
                                            } else {
                                                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "GalleRen" + File.separator + "GalleRenVideos";
                                            }
                                            videoFile = new File(path, fileName);

                                            // Only existence is checked here. The audio branch
                                            // below also requires the file to be readable.
                                            if (videoFile.exists()) {
                                                videobean.file_exist = "Y";
                                                videobean.download_state = "Y";
                                            } else {
                                                videobean.file_exist = "N";
                                                videobean.download_state = "N";
                                            }
                                        }
                                    }
                                    if (msgarray.has("video_thumb_url"))
                                        videobean.video_thumb_url = msgarray.getString("video_thumb_url");
                                    if (msgarray.has("class_id"))
                                        videobean.class_id = msgarray.getString("class_id");
                                    if (msgarray.has("student_id"))
                                        videobean.student_id = msgarray.getString("student_id");
                                    if (msgarray.has("group_id"))
                                        videobean.group_id = msgarray.getString("group_id");

                                    lstMessageArrayBeans.add(videobean);
                                } else if (message_type.equalsIgnoreCase("audio")) {
                                    TextAudioBean audiobean = new TextAudioBean();
                                    if (msgarray.has("added_time"))
                                        audiobean.added_time = msgarray.getString("added_time");
                                    if (msgarray.has("added_by"))
                                        audiobean.added_by = msgarray.getString("added_by");
                                    if (msgarray.has("message_id"))
                                        audiobean.message_id = msgarray.getString("message_id");
                                    if (msgarray.has("message_type")) {
                                        audiobean.message_type = msgarray.getString("message_type");
                                        Utilities.logD("  msgarray.message_type " + audiobean.message_type);
                                    }
                                    if (msgarray.has("message"))
                                        audiobean.message = msgarray.getString("message");
                                    if (msgarray.has("attached_file_url")) {
                                        audiobean.attached_file_url = msgarray.getString("attached_file_url");
                                        if (audiobean.attached_file_url != null && !audiobean.attached_file_url.equalsIgnoreCase("")) {
                                            String[] audio_arr = audiobean.attached_file_url.split("/");
                                            String fileName = audio_arr[audio_arr.length - 1];

                                            File audioFile;
                                            // Audio is looked up directly in Downloads/GalleRen,
                                            // whatever the compression setting.
                                            String audiopath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "GalleRen";
                                            audioFile = new File(audiopath, fileName);

                                            // A file that exists but cannot be read is marked as
                                            // not downloaded, the same as a missing file.
                                            if (audioFile.exists() && audioFile.canRead()) {
                                                audiobean.file_exist = "Y";
                                                audiobean.download_state = "Y";
                                            } else {
                                                audiobean.file_exist = "N";
                                                audiobean.download_state = "N";
                                            }
                                        }
                                    }
                                    if (msgarray.has("video_thumb_url"))
                                        audiobean.video_thumb_url = msgarray.getString("video_thumb_url");
                                    if (msgarray.has("class_id"))
                                        audiobean.class_id = msgarray.getString("class_id");
                                    if (msgarray.has("student_id"))
                                        audiobean.student_id = msgarray.getString("student_id");
                                    if (msgarray.has("group_id"))
                                        audiobean.group_id = msgarray.getString("group_id");

                                    lstMessageArrayBeans.add(audiobean);
                                } else if (message_type.equalsIgnoreCase("text")) {
                                    TextBean textbean = new TextBean();
                                    if (msgarray.has("added_time"))
                                        textbean.added_time = msgarray.getString("added_time");
                                    if (msgarray.has("added_by"))
                                        textbean.added_by = msgarray.getString("added_by");
                                    if (msgarray.has("message_id"))
                                        textbean.message_id = msgarray.getString("message_id");
                                    if (msgarray.has("message_type")) {
                                        textbean.message_type = msgarray.getString("message_type");
                                        Utilities.logD("  msgarray.message_type " + textbean.message_type);
                                    }
                                    if (msgarray.has("message"))
                                        textbean.message = msgarray.getString("message");
                                    if (msgarray.has("attached_file_url"))
                                        textbean.attached_file_url = msgarray.getString("attached_file_url");
                                    if (msgarray.has("video_thumb_url"))
                                        textbean.video_thumb_url = msgarray.getString("video_thumb_url");
                                    if (msgarray.has("class_id"))
                                        textbean.class_id = msgarray.getString("class_id");
                                    if (msgarray.has("student_id"))
                                        textbean.student_id = msgarray.getString("student_id");
                                    if (msgarray.has("group_id"))
                                        textbean.group_id = msgarray.getString("group_id");

                                    lstMessageArrayBeans.add(textbean);
                                } else if (message_type.equalsIgnoreCase("doc")) {
                                    TextDocBean docbean = new TextDocBean();
                                    if (msgarray.has("added_time"))
                                        docbean.added_time = msgarray.getString("added_time");
                                    if (msgarray.has("added_by"))
                                        docbean.added_by = msgarray.getString("added_by");
                                    if (msgarray.has("message_id"))
                                        docbean.message_id = msgarray.getString("message_id");
                                    if (msgarray.has("message_type")) {
                                        docbean.message_type = msgarray.getString("message_type");
                                        Utilities.logD("  msgarray.message_type " + docbean.message_type);
                                    }
                                    if (msgarray.has("message"))
                                        docbean.message = msgarray.getString("message");
                                    if (msgarray.has("attached_file_url")) {
                                        docbean.attached_file_url = msgarray.getString("attached_file_url");
                                        if (docbean.attached_file_url != null && !docbean.attached_file_url.equalsIgnoreCase("")) {
                                            String[] doc_arr = docbean.attached_file_url.split("/");
                                            // The local name keeps whatever extension the URL's
                                            // last segment has. The separate extension field does
                                            // not change it.
                                            String filename = doc_arr[doc_arr.length - 1];

                                            File docFile;
                                            // Docs live in their own GalleRen_Docs
                                            // subfolder under Downloads.
                                            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "GalleRen" + File.separator + "GalleRen_Docs";
                                            docFile = new File(path, filename);

                                            if (docFile.exists()) {
                                                docbean.file_exist = "Y";
                                                docbean.download_state = "Y";
                                            } else {
                                                docbean.file_exist = "N";
                                                docbean.download_state = "N";
                                            }
                                        }
                                    }
                                    if (msgarray.has("video_thumb_url"))
                                        docbean.video_thumb_url = msgarray.getString("video_thumb_url");
                                    if (msgarray.has("class_id"))
                                        docbean.class_id = msgarray.getString("class_id");
                                    if (msgarray.has("student_id"))
                                        docbean.student_id = msgarray.getString("student_id");
                                    if (msgarray.has("group_id"))
                                        docbean.group_id = msgarray.getString("group_id");
                                    if (msgarray.has("extension"))
                                        docbean.extension = msgarray.getString("extension");

                                    lstMessageArrayBeans.add(docbean);
                                }

                            }
                        }
                    }

                }
            }catch(Exception e){
                // A failure partway through keeps the items parsed so far. The code still goes on
                // to display that partial list.
                e.printStackTrace();
            }

            // A shallow copy is handed to the UI thread and the adapter. A later load clearing and
            // refilling lstMessageArrayBeans on another thread then cannot change the list being
            // shown.
            final ArrayList lstChat_final = (ArrayList) lstMessageArrayBeans.clone();
            Utilities.logD("finalsize"+lstChat_final.size());

            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The post may run after the fragment has been detached. Skipping the update
                    // then avoids touching views of a fragment that is no longer shown.
                    if (isAdded()) {
                        frmTop.setVisibility(View.VISIBLE);
                        Utilities.logE("lstNotificationBean size: " + lstChat_final.size());
                        // A non-empty snapshot shows the list. An empty one hides it and shows the
                        // not-found frame.
                        if (lstChat_final.size() > 0) {
                            rytChatList.setVisibility(View.VISIBLE);
                            frm_NotFound.setVisibility(View.GONE);
                            // chatAdapter is set back to null just below, so this branch runs on
                            // every load. Each load therefore builds a fresh adapter and layout
                            // manager.
                            if (chatAdapter == null) {
                                chatAdapter = new ChatAdapter(thisActivity, lstChat_final, mHandler, videoCompression);
                                rytChatList.setLayoutManager(new LinearLayoutManager(thisActivity));
                                rytChatList.setAdapter(chatAdapter);
                                // HomeActivity.selectedPosition is -1 when no position is pending.
                                // A pending position is scrolled to once and then reset. Otherwise
                                // the list scrolls to the last item, the newest message. For 12
                                // items that is index 11.
                                int selectedPosition = ((HomeActivity) thisActivity).selectedPosition;
                                if (selectedPosition != -1) {
                                    rytChatList.scrollToPosition(selectedPosition);
                                    ((HomeActivity) thisActivity).selectedPosition = -1;
                                } else {
                                    rytChatList.scrollToPosition(lstChat_final.size() - 1);
                                }
                                Utilities.logD("rytChatList selectedPosition " + selectedPosition);
                                chatAdapter = null;
                            } else {
                                chatAdapter.setNewList(lstChat_final);
                                chatAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // The top frame stays visible even when there are no items, and only
                            // the list area switches.
                            rytChatList.setVisibility(View.GONE);
                            frm_NotFound.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Reached when the response cannot be parsed at all, for example when it is not a JSON
            // object. The user sees a generic API problem message.
            e.printStackTrace();
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showToast(thisActivity, res.getString(R.string.API_PROBLEM));
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // frmMessageBack belongs to the activity's layout and outlives this view, so it is hidden
        // here. Otherwise it would stay on the next screen.
        frmMessageBack.setVisibility(View.GONE);
    }

    /**
     * Runnable that does the blocking request on the caller's thread and feeds the raw response
     * straight into ChatListResult.
     */
    class ChatTask implements Runnable {

        /**
         * Keeps the last raw response. It starts empty until execute returns.
         */
        String strResponse = "";
        /**
         * cancelTask is set only through setCancel and is not read in run.
         */
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }


        @Override
        public void run() {

            try {
                String complete_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String sendmessage_list_command = thisActivity.getResources().getString(R.string.sendmessage_list_api);

                // removing the slash mark from server url
                complete_url = complete_url.substring(0, complete_url.length() - 1);

                // The command name, teacher id and session token go as form parameters. The
                // command selects the message-list operation on the server.
                ArrayList<FormDataModel> parameterList = new ArrayList<>();
                parameterList.add(new FormDataModel("www-command", sendmessage_list_command));
                parameterList.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
                parameterList.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));
                // An empty header list is passed, so the request carries no extra headers beyond
                // those OkHttpHelper adds itself.
                ArrayList<FormDataModel> headerList_ = new ArrayList<>();

                // All three timeouts use the same value of 15, in whatever unit OkHttpHelper uses.
                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(complete_url);
                helper.setHeaders(headerList_);
                helper.setParameters(parameterList);
                helper.setLog(true);
                helper.setMethod("get");
                // This blocks the executor thread until the request finishes. That is why the
                // dismiss task in chatList waits for it.
                strResponse = helper.execute();
                // Parsing and posting the UI update happen in this same thread right after the
                // response arrives.
                ChatListResult(strResponse);

            } catch (Exception e) {
                // An exception here skips ChatListResult, so the list and empty view keep their
                // previous state. chatList's final task still dismisses the loading dialog.
                e.printStackTrace();

            }
        }
    }
}
