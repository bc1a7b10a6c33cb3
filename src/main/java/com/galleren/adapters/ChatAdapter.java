/*
 * Binds a mixed list of chat beans (image, video, audio, text, date header and document) to
 * RecyclerView rows: getItemViewType picks a view type from the bean's class, onCreateViewHolder
 * inflates the matching layout and holder, and the matching configureViewHolder method fills it
 * in. Rows with an attachment carry a file_exist state of N, D or Y. DownloadFileFromURL moves
 * that state from N to D and then to Y or N, and the click handlers either start that download or
 * open the saved file from the same folder the download wrote it to. Long presses and the edit
 * icon store the row's message_id in a shared field and open a view/delete dialog. Each choice
 * runs a background request on a single-thread executor and hands the JSON reply to the UI thread,
 * where it either opens a preview fragment or posts to the caller's Handler. message_id,
 * strFileName, the message detail strings and loading are shared between these steps, so each must
 * be set before the step that reads it.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.galleren.HomeActivity;
import com.galleren.MyMediaPlayerActivity;
import com.galleren.R;
import com.galleren.apihelp.FormDataModel;
import com.galleren.apihelp.OkHttpHelper;
import com.galleren.bean.ChatDateBean;
import com.galleren.bean.MessageArrayBean;
import com.galleren.bean.TextAudioBean;
import com.galleren.bean.TextBean;
import com.galleren.bean.TextDocBean;
import com.galleren.bean.TextImageBean;
import com.galleren.bean.TextVideoBean;
import com.galleren.fragments.SendMessagePreviewFragment1;
import com.galleren.player.AudioWife;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Application context, used only for the Glide loads, so image requests are tied to the
     * application's lifecycle rather than to the activity's; dialogs, resources and permission
     * requests go through thisActivity instead.
     */
    Context thisContext;
    /**
     * Hosting activity; click handlers cast it to HomeActivity to write selectedPosition, so this
     * adapter only works inside that activity.
     */
    Activity thisActivity;
    Resources res;
    /**
     * Handler supplied by the constructor's caller; deleteResult posts a Message to it after a
     * delete request returns a reply with a "message" key.
     */
    Handler mHandler;
    /**
     * Unparameterized list whose elements are the bean classes tested in getItemViewType; every
     * bind and click reads it by index, and setNewList can replace it.
     */
    ArrayList<?> lstChatBean;
    ArrayList<MessageArrayBean> lstMessage;
    public Handler handler = new Handler();
    public Message msg1 = new Message();
    public Bundle bundle = new Bundle();
    MediaPlayer mp = new MediaPlayer();
    /**
     * Set by onBindViewHolder to the item currently being bound, so it holds the most recently
     * bound bean.
     */
    Object data;
    /**
     * Shared state between click handlers, background tasks and result handlers: message_id is
     * written before a view or delete request runs and read inside it; strFileUrl and strFileName
     * hold the last attachment a handler worked on; the detail strings are filled by
     * viewdetailsResult and then copied into the preview bundle.
     */
    String strVideoUri = "", file_from = "", message_type = "", msg = "",
            video_thumb_url = "", attached_file_url = "", class_id = "",
            student_id = "", student_name = "", group_id = "",
            group_name = "", group_student_counts = "", class_name = "",
            file_name = "", posted_by = "", date = "", time = "", strFileUrl = "", strFileName = "",
            message_id = "", videoCompression = "";
    /**
     * Labels of the list dialog in viewOrDelete1, where item index 0 means view, 1 means delete
     * and any other index cancels, so the order here must match those checks.
     */
    String[] arrOptions = {"View", "Delete", "Cancel"};
    File myfile;
    int file_pos;
    /**
     * Index of the bean last chosen through a long press or the edit icon, found with indexOf; it
     * is -1 if the bean is no longer in the list.
     */
    int pos = 0;
    /**
     * Progress dialog shared by the view and delete flows; the null checks keep at most one dialog
     * on screen, and the dismiss step sets it back to null so a later request can show a new one.
     */
    ProgressDialog loading;

    /**
     * Keeps the activity, its application context and resources, the list and the caller's
     * Handler. videoCompression picks the folder videos are saved to and opened from. The size log
     * reads the list, so a null list fails here.
     */
    public ChatAdapter(Activity thisActivity, ArrayList<?> lstChatBean, Handler mHandler, String videoCompression) {
        Utilities.logD("size" + lstChatBean.size());
        this.thisActivity = thisActivity;
        this.mHandler = mHandler;
        thisContext = thisActivity.getApplicationContext();
        res = thisActivity.getResources();
        this.lstChatBean = lstChatBean;
        this.videoCompression = videoCompression;
    }

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; they must stay distinct and different from -1, which marks an unknown
     * bean.
     */
    public static final int TEXT_IMAGE_ARRAY_BEAN = 2;
    public static final int TEXT_VIDEO_ARRAY_BEAN = 3;
    public static final int TEXT_AUDIO_ARRAY_BEAN = 4;
    public static final int TEXT_ARRAY_BEAN = 5;
    public static final int DATE_ARRAY_BEAN = 6;
    public static final int TEXT_DOC_ARRAY_BEAN = 7;

    /**
     * Chooses the layout and holder class for each view type; an id with no case, such as -1, gets
     * the platform simple_list_item_1 layout in a plain ViewHolder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TEXT_IMAGE_ARRAY_BEAN:
                rootView = inflater.inflate(R.layout.text_image_inflate, parent, false);
                return new ViewHolder2(rootView);
            case TEXT_VIDEO_ARRAY_BEAN:
                rootView = inflater.inflate(R.layout.text_video_inflate, parent, false);
                return new ViewHolder3(rootView);
            case TEXT_AUDIO_ARRAY_BEAN:
                rootView = inflater.inflate(R.layout.audio_wife_main, parent, false);
                return new ViewHolder4(rootView);
            case TEXT_ARRAY_BEAN:
                rootView = inflater.inflate(R.layout.text_inflate, parent, false);
                return new ViewHolder5(rootView);
            case DATE_ARRAY_BEAN:
                rootView = inflater.inflate(R.layout.chat_date_inflate, parent, false);
                return new ViewHolder6(rootView);
            case TEXT_DOC_ARRAY_BEAN:
                rootView = inflater.inflate(R.layout.text_doc_inflate, parent, false);
                return new ViewHolder7(rootView);
            // onBindViewHolder has no case for this holder, so a row of an unknown bean class is
            // inflated but never filled.
            default:
                rootView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                return new ViewHolder(rootView);
        }
    }

    /**
     * Dispatches on the holder's own view type, which is the one it was created with, so each cast
     * below matches the holder class returned by onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // Stored before the switch, so the field is updated even when the row's configure
            // method later throws.
            data = lstChatBean.get(position);
            switch (holder.getItemViewType()) {
                case TEXT_IMAGE_ARRAY_BEAN:
                    ViewHolder2 vh2 = (ViewHolder2) holder;
                    configureViewHolder2(vh2, position);
                    break;
                case TEXT_VIDEO_ARRAY_BEAN:
                    ViewHolder3 vh3 = (ViewHolder3) holder;
                    configureViewHolder3(vh3, position);
                    break;
                case TEXT_AUDIO_ARRAY_BEAN:
                    ViewHolder4 vh4 = (ViewHolder4) holder;
                    configureViewHolder4(vh4, position);
                    break;
                case TEXT_ARRAY_BEAN:
                    ViewHolder5 vh5 = (ViewHolder5) holder;
                    configureViewHolder5(vh5, position);
                    break;
                case DATE_ARRAY_BEAN:
                    ViewHolder6 vh6 = (ViewHolder6) holder;
                    configureViewHolder6(vh6, position);
                    break;
                case TEXT_DOC_ARRAY_BEAN:
                    ViewHolder7 vh7 = (ViewHolder7) holder;
                    configureViewHolder7(vh7, position);
                    break;
            }
        } catch (Exception e) {
            // Any exception in a configure method, for example a null message_type or file_exist,
            // ends the bind here, so the row keeps the views and text left on it from its previous
            // use.
            e.printStackTrace();
        }
    }

    /**
     * Fills an image row. The picture, caption and poster line are filled only for message_type
     * "image"; the download overlay, the tags and the listeners are set for every bean of this
     * class.
     */
    private void configureViewHolder2(final ViewHolder2 vh2, final int position) {
        TextImageBean chatBean = (TextImageBean) lstChatBean.get(position);
        // The compare ignores case, so "Image" and "IMAGE" are also filled in; any other type
        // leaves the picture and labels as they were.
        if (chatBean.message_type.equalsIgnoreCase("image")) {
            if (chatBean.attached_file_url != null &&
                    !chatBean.attached_file_url.equalsIgnoreCase("")) {
                vh2.img_msg_picture.setVisibility(View.VISIBLE);
                try {
                    URL newurl = new URL(chatBean.attached_file_url);
                    // fitCenter scales the whole picture into the ImageView bounds without
                    // cropping; a malformed URL throws in the URL constructor and is caught, so no
                    // load starts.
                    RequestOptions options = new RequestOptions().fitCenter();
                    Glide.with(thisContext).load(newurl).apply(options).
                            into(vh2.img_msg_picture);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (chatBean.message != null && !chatBean.message.equalsIgnoreCase("")) {
                // The message text arrives base64-encoded and is decoded before display; an empty
                // or null message hides the label instead.
                String msg = Utilities.base64Decode(chatBean.message);
                vh2.lbl_Message.setVisibility(View.VISIBLE);
                vh2.lbl_Message.setText(msg);
                // Linkify.ALL turns web addresses, email addresses, phone numbers and map
                // addresses in the decoded text into clickable spans, which the next call colors.
                Linkify.addLinks(vh2.lbl_Message, Linkify.ALL);
                vh2.lbl_Message.setLinkTextColor(Color.parseColor("#2f6699"));
            } else {
                vh2.lbl_Message.setVisibility(View.GONE);
            }
            // The poster line is written only when both parts are present; for example added_by
            // "Teacher" and added_time "10:30" give "Posted by Teacher 10:30".
            if (chatBean.added_by != null && chatBean.added_time != null) {
                String name_time = "Posted by" + " " + chatBean.added_by +
                        " " + chatBean.added_time;
                vh2.lbl_name_time.setText(name_time);
            }
        }
        // file_exist "Y" means the file is saved locally, so the blur overlay and spinner are
        // hidden; "D" means a download is running and shows the spinner; "N" shows the blur
        // overlay so the user can start a download.
        if (chatBean.file_exist.equalsIgnoreCase("Y")) {
            vh2.frmBlur.setVisibility(View.GONE);
            vh2.ProgressBar.setVisibility(View.GONE);
        } else if (chatBean.file_exist.equalsIgnoreCase("D")) {
            vh2.frmBlur.setVisibility(View.GONE);
            vh2.ProgressBar.setVisibility(View.VISIBLE);
        } else if (chatBean.file_exist.equalsIgnoreCase("N")) {
            vh2.frmBlur.setVisibility(View.VISIBLE);
            vh2.ProgressBar.setVisibility(View.GONE);
        }
        // Positions are stored under resource-id keys, as View.setTag(int, Object) requires; the
        // image click handlers read them back with the same keys.
        vh2.img_msg_picture.setTag(R.string.image_set_position, position);
        vh2.img_download.setTag(R.string.image_download_position, position);
        vh2.cardview.setTag(R.string.card_view_position, position);
        // The image card stores its position under card_view_position, not the bean, which is why
        // OnCreateContextMenu's final branch reads that key.
        vh2.cardview.setOnLongClickListener(new OnCreateContextMenu());
        // The edit icon carries the bean itself, and OnClick tells the row type apart with
        // instanceof on it.
        vh2.imgEdit.setTag(lstChatBean.get(position));
        vh2.imgEdit.setOnClickListener(new OnClick());
        vh2.img_download.setOnClickListener(new OnClick());
        vh2.img_msg_picture.setOnClickListener(new OnClick());
    }

    /**
     * Fills a video row. The thumbnail comes from video_thumb_url, and the download icon switches
     * between a play image and a download image to match the saved state.
     */
    private void configureViewHolder3(final ViewHolder3 vh3, final int position) {
        TextVideoBean chatBean = (TextVideoBean) lstChatBean.get(position);
        if (chatBean.message_type.equalsIgnoreCase("video")) {
            vh3.video_view.setVisibility(View.VISIBLE);
            // With no thumbnail URL the thumbnail view is hidden; otherwise Glide loads it, and a
            // malformed URL is caught before any load starts.
            if (chatBean.video_thumb_url != null &&
                    !chatBean.video_thumb_url.equalsIgnoreCase("")) {
                vh3.img_video_picture.setVisibility(View.VISIBLE);
                try {
                    URL newurl = new URL(chatBean.video_thumb_url);
                    RequestOptions options = new RequestOptions().fitCenter();
                    Glide.with(thisContext).load(newurl).apply(options).
                            into(vh3.img_video_picture);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                vh3.img_video_picture.setVisibility(View.GONE);
            }
            if (chatBean.message != null && !chatBean.message.equalsIgnoreCase("")) {
                String msg = Utilities.base64Decode(chatBean.message);
                vh3.lbl_Message.setVisibility(View.VISIBLE);
                vh3.lbl_Message.setText(msg);
                Linkify.addLinks(vh3.lbl_Message, Linkify.ALL);
                vh3.lbl_Message.setLinkTextColor(Color.parseColor("#2f6699"));
            } else {
                vh3.lbl_Message.setVisibility(View.GONE);
            }
            if (chatBean.added_by != null && chatBean.added_time != null) {
                String name_time = "Posted by" + " " + chatBean.added_by +
                        " " + chatBean.added_time;
                vh3.lbl_name_time.setText(name_time);
            }
        }
        // For "Y" the icon becomes the play image and OnClick opens the saved file, for "N" it
        // becomes the download image and OnClick starts the download, and for "D" only the spinner
        // is visible.
        if (chatBean.file_exist.equalsIgnoreCase("Y")) {
            vh3.img_video_download.setVisibility(View.VISIBLE);
            vh3.Progress_bar.setVisibility(View.GONE);
            vh3.img_video_download.setImageDrawable(thisActivity.getResources().
                    getDrawable(R.drawable.play_video));
        } else if (chatBean.file_exist.equalsIgnoreCase("D")) {
            vh3.img_video_download.setVisibility(View.GONE);
            vh3.Progress_bar.setVisibility(View.VISIBLE);
        } else if (chatBean.file_exist.equalsIgnoreCase("N")) {
            vh3.img_video_download.setVisibility(View.VISIBLE);
            vh3.Progress_bar.setVisibility(View.GONE);
            vh3.img_video_download.setImageDrawable(thisActivity.getResources().
                    getDrawable(R.drawable.download_video));
        }
        // OnClick reads this position back under the same key to find the TextVideoBean and choose
        // between downloading and playing.
        vh3.img_video_download.setTag(R.string.video_download_position, position);
        vh3.img_video_download.setOnClickListener(new OnClick());
        // The video card is tagged with its bean, so OnCreateContextMenu takes the TextVideoBean
        // branch for it.
        vh3.cardview.setTag(lstChatBean.get(position));
        vh3.cardview.setOnLongClickListener(new OnCreateContextMenu());
        vh3.imgEdit.setTag(lstChatBean.get(position));
        vh3.imgEdit.setOnClickListener(new OnClick());
    }


    /**
     * Fills an audio row and wires its download, play and pause views. Play and pause drive the
     * shared AudioWife instance with a file Uri under Downloads/GalleRen, the folder
     * DownloadFileFromURL uses for the "audio" type.
     */
    private void configureViewHolder4(final ViewHolder4 vh4, final int position) {
        final TextAudioBean chatBean = (TextAudioBean) lstChatBean.get(position);
        if (chatBean.message_type.equalsIgnoreCase("audio")) {

            if (chatBean.message != null && !chatBean.message.equalsIgnoreCase("")) {
                String msg = Utilities.base64Decode(chatBean.message);
                vh4.lbl_Message.setVisibility(View.VISIBLE);
                vh4.lbl_Message.setText(msg);
                Linkify.addLinks(vh4.lbl_Message, Linkify.ALL);
                vh4.lbl_Message.setLinkTextColor(Color.parseColor("#2f6699"));
            } else {
                vh4.lbl_Message.setVisibility(View.GONE);
            }
            if (chatBean.added_by != null && chatBean.added_time != null) {
                String name_time = "Posted by" + " " + chatBean.added_by +
                        " " + chatBean.added_time;
                vh4.lbl_name_time.setText(name_time);
            }
        }
        // The seek bar is enabled only when the file is saved ("Y"); during "D" only the spinner
        // shows, and in "N" only the download view is visible, which also stops a second download
        // from starting while one is running.
        if (chatBean.file_exist.equalsIgnoreCase("Y")) {
            vh4.mMediaSeekBar.setEnabled(true);
            vh4.mDownloadMedia.setVisibility(View.GONE);
            vh4.mPlayMedia.setVisibility(View.VISIBLE);
            vh4.progressBar.setVisibility(View.GONE);
        } else if (chatBean.file_exist.equalsIgnoreCase("D")) {
            vh4.mMediaSeekBar.setEnabled(false);
            vh4.mDownloadMedia.setVisibility(View.GONE);
            vh4.mPlayMedia.setVisibility(View.GONE);
            vh4.progressBar.setVisibility(View.VISIBLE);
        } else if (chatBean.file_exist.equalsIgnoreCase("N")) {
            vh4.mMediaSeekBar.setEnabled(false);
            vh4.mDownloadMedia.setVisibility(View.VISIBLE);
            vh4.mPlayMedia.setVisibility(View.GONE);
            vh4.progressBar.setVisibility(View.GONE);
        }
        // Play and pause carry the row position as a plain Integer tag, which their listeners cast
        // back to int to look up the bean.
        vh4.mPlayMedia.setTag(position);
        vh4.mPauseMedia.setTag(position);
        // The download starts only after TedPermission reports that all four requested permissions
        // are granted; on denial nothing runs apart from TedPermission showing the given denied
        // message.
        vh4.mDownloadMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TedPermission.with(thisActivity)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                // Sets the shared file fields from the URL's last path segment;
                                // for example a URL ending in "/voice/a1.mp3" gives "a1.mp3".
                                strFileUrl = chatBean.attached_file_url;
                                strFileName = strFileUrl.split("/")[strFileUrl.split("/").length - 1];
                                String attached_file_url = chatBean.attached_file_url;
                                // The "audio" type sends the file to Downloads/GalleRen and marks
                                // this position "D" and then "Y" or "N"; execute places the task
                                // on AsyncTask's serial executor, so several downloads run one
                                // after another.
                                DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL("audio", position);
                                downloadFileFromURL.execute(attached_file_url);
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                            }
                        })
                        .setDeniedMessage(thisActivity.getString(R.string.Common_Permission))
                        .setPermissions("android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.RECORD_AUDIO", "android.permission.CAMERA",
                                "android.permission.WRITE_EXTERNAL_STORAGE")
                        .check();
            }
        });
        // Toggles playback for this row. The same AudioWife instance serves every audio row, so a
        // click must first check whether that instance is already holding this row's file.
        vh4.mPlayMedia.setOnClickListener(new View.OnClickListener() {
            // These fields belong to the listener object and keep their values between clicks;
            // they are only rebuilt when the bean has a non-empty attachment URL.
            String path = "", strUrlFileName = "";

            @Override
            public void onClick(View v) {
                // The position comes from the tag rather than the captured parameter, so it
                // reflects the tag set by the most recent bind of this holder.
                int pos = (int) v.getTag();
                TextAudioBean bean = (TextAudioBean) lstChatBean.get(pos);
                if (bean.attached_file_url != null && !bean.attached_file_url.equalsIgnoreCase("")) {
                    strUrlFileName = bean.attached_file_url;
                    strUrlFileName = strUrlFileName.split("/")[strUrlFileName.split("/").length - 1];
                    // Same folder and file name as DownloadFileFromURL builds for audio, so the
                    // Uri points at the file that download wrote.
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            + File.separator + "GalleRen";
                    Utilities.print("audio file path: " + path + " " + strUrlFileName);
                }
                Uri uri = Uri.fromFile(new File(path, strUrlFileName));

                // Attaches this row's play, pause, seek bar and time views to the shared player
                // before deciding whether to pause, resume or restart.
                AudioWife.getInstance().init(thisActivity, uri).setPlayView(vh4.mPlayMedia)
                        .setPauseView(vh4.mPauseMedia).setSeekBar(vh4.mMediaSeekBar)
                        .setRuntimeView(vh4.mRunTime).setTotalTimeView(vh4.mTotalTime);
                // Three cases: the same file is playing, so pause; the same file is loaded but not
                // playing, so resume; anything else resets the player and starts this file from
                // the start.
                if (AudioWife.getInstance().isPlaying() &&
                        AudioWife.getInstance().getCurrentURI().equals(uri)) {

                    AudioWife.getInstance().pause();

                } else if (!AudioWife.getInstance().isPlaying() &&
                        AudioWife.getInstance().getCurrentURI() != null &&
                        AudioWife.getInstance().getCurrentURI().equals(uri)) {

                    // Resumes the already loaded file, so playback continues from where it was
                    // paused.
                    AudioWife.getInstance().play();
                } else {

                    // Another file or no file is loaded, so the player is reset and set up again
                    // with this row's Uri and views before play is called.
                    AudioWife.getInstance().resetToPosition();

                    AudioWife.getInstance().init(thisActivity,
                            Uri.fromFile(new File(path, strUrlFileName)))
                            .setPlayView(vh4.mPlayMedia).setPauseView(vh4.mPauseMedia)
                            .setSeekBar(vh4.mMediaSeekBar).setRuntimeView(vh4.mRunTime)
                            .setTotalTimeView(vh4.mTotalTime).play();


                }
            }
        });
        // Same Uri building as the play listener. A click pauses when this file is playing;
        // otherwise it resets and starts this row's file.
        vh4.mPauseMedia.setOnClickListener(new View.OnClickListener() {
            String path = "", strUrlFileName = "";

            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                TextAudioBean bean = (TextAudioBean) lstChatBean.get(pos);
                if (bean.attached_file_url != null && !bean.attached_file_url.equalsIgnoreCase("")) {
                    strUrlFileName = bean.attached_file_url;
                    strUrlFileName = strUrlFileName.split("/")[strUrlFileName.split("/").length - 1];
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            + File.separator + "GalleRen";
                    Utilities.print("audio file path: " + path + " " + strUrlFileName);
                }
                Uri uri = Uri.fromFile(new File(path, strUrlFileName));

                // The pause view is only treated as pause when this row's file is the one playing;
                // in every other state a click here starts playback.
                if (AudioWife.getInstance().isPlaying() &&
                        AudioWife.getInstance().getCurrentURI().equals(uri)) {

                    AudioWife.getInstance().pause();

                } else {

                    AudioWife.getInstance().resetToPosition();

                    AudioWife.getInstance().init(thisActivity,
                            Uri.fromFile(new File(path, strUrlFileName)))
                            .setPlayView(vh4.mPlayMedia).setPauseView(vh4.mPauseMedia)
                            .setSeekBar(vh4.mMediaSeekBar).setRuntimeView(vh4.mRunTime)
                            .setTotalTimeView(vh4.mTotalTime).play();
                }
            }
        });
        // Tagging the card and edit icon with the bean lets OnCreateContextMenu and OnClick take
        // the TextAudioBean branch.
        vh4.cardview.setTag(lstChatBean.get(position));
        vh4.cardview.setOnLongClickListener(new OnCreateContextMenu());
        vh4.imgEdit.setTag(lstChatBean.get(position));
        vh4.imgEdit.setOnClickListener(new OnClick());
    }

    /**
     * Fills a text-only row with the decoded, linkified message and the poster line; only
     * message_type "text" is filled.
     */
    private void configureViewHolder5(final ViewHolder5 vh5, final int position) {
        TextBean chatBean = (TextBean) lstChatBean.get(position);
        if (chatBean.message_type.equalsIgnoreCase("text")) {
            if (chatBean.message != null && !chatBean.message.equalsIgnoreCase("")) {
                String msg = Utilities.base64Decode(chatBean.message);
                vh5.lbl_Message.setVisibility(View.VISIBLE);
                vh5.lbl_Message.setText(msg);
                Linkify.addLinks(vh5.lbl_Message, Linkify.ALL);
                vh5.lbl_Message.setLinkTextColor(Color.parseColor("#2f6699"));
            } else {
                vh5.lbl_Message.setVisibility(View.GONE);
            }
            if (chatBean.added_by != null && chatBean.added_time != null) {
                String name_time = "Posted by" + " " + chatBean.added_by +
                        " " + chatBean.added_time;
                vh5.lbl_name_time.setText(name_time);
            }
        }
        vh5.cardview.setTag(lstChatBean.get(position));
        vh5.cardview.setOnLongClickListener(new OnCreateContextMenu());
        vh5.imgEdit.setTag(lstChatBean.get(position));
        vh5.imgEdit.setOnClickListener(new OnClick());
    }

    /**
     * Fills a date header row from added_date; a null date leaves the label with its previous
     * text.
     */
    private void configureViewHolder6(final ViewHolder6 vh6, final int position) {
        final ChatDateBean chatBean = (ChatDateBean) lstChatBean.get(position);

        if (chatBean.added_date != null)
            vh6.lbl_date.setText(chatBean.added_date);
        // The header is tagged with a ChatDateBean, which matches none of the bean branches in
        // OnCreateContextMenu, so a long press falls to its final branch.
        vh6.rytHead.setTag(lstChatBean.get(position));
        vh6.rytHead.setOnLongClickListener(new OnCreateContextMenu());
    }

    /**
     * Fills a document row with a type icon, the decoded message, the poster line and the file
     * name, then sets the download state and listeners.
     */
    private void configureViewHolder7(final ViewHolder7 vh7, final int position) {
        TextDocBean chatBean = (TextDocBean) lstChatBean.get(position);
        if (chatBean.message_type.equalsIgnoreCase("doc")) {
            vh7.img_doc_picture.setVisibility(View.VISIBLE);
            // The extension picks the icon for pdf, xls, xlsx, doc and docx, ignoring case; any
            // other or missing extension hides the icon.
            if (chatBean.extension != null &&
                    !chatBean.extension.equalsIgnoreCase("") && chatBean.extension.equalsIgnoreCase("pdf")) {
                vh7.img_doc_picture.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.pdf));
            } else if (chatBean.extension != null &&
                    !chatBean.extension.equalsIgnoreCase("") && chatBean.extension.equalsIgnoreCase("xls")) {
                vh7.img_doc_picture.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.xls));
            } else if (chatBean.extension != null &&
                    !chatBean.extension.equalsIgnoreCase("") && chatBean.extension.equalsIgnoreCase("xlsx")) {
                vh7.img_doc_picture.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.xlxs));
            } else if (chatBean.extension != null &&
                    !chatBean.extension.equalsIgnoreCase("") && chatBean.extension.equalsIgnoreCase("doc")) {
                vh7.img_doc_picture.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.doc));
            } else if (chatBean.extension != null &&
                    !chatBean.extension.equalsIgnoreCase("") && chatBean.extension.equalsIgnoreCase("docx")) {
                vh7.img_doc_picture.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.docx));
            } else {
                vh7.img_doc_picture.setVisibility(View.GONE);
            }
            if (chatBean.message != null && !chatBean.message.equalsIgnoreCase("")) {
                String msg = Utilities.base64Decode(chatBean.message);
                vh7.lbl_Message.setVisibility(View.VISIBLE);
                vh7.lbl_Message.setText(msg);
                Linkify.addLinks(vh7.lbl_Message, Linkify.ALL);
                vh7.lbl_Message.setLinkTextColor(Color.parseColor("#2f6699"));
            } else {
                vh7.lbl_Message.setVisibility(View.GONE);
            }
            if (chatBean.added_by != null && chatBean.added_time != null) {
                String name_time = "Posted by" + " " + chatBean.added_by +
                        " " + chatBean.added_time;
                vh7.lbl_name_time.setText(name_time);
            }
            // The shown name is the text after the last '/'; for example ".../files/report.docx"
            // gives "report.docx", and a value with no '/' is shown whole because lastIndexOf
            // returns -1.
            if (chatBean.attached_file_url != null &&
                    !chatBean.attached_file_url.equalsIgnoreCase("")) {
                String StrfileName = chatBean.
                        attached_file_url.substring(chatBean.attached_file_url.
                                lastIndexOf('/') + 1, chatBean.attached_file_url.length());
                Utilities.logD("StrfileName_=======>" + StrfileName);
                vh7.lblFileName.setText(StrfileName);
            } else {
                vh7.lblFileName.setText("");
            }
        }
        // "Y" hides both the download icon and spinner, leaving the file icon as the way to open
        // the file; "N" shows the download icon; "D" shows only the spinner.
        if (chatBean.file_exist.equalsIgnoreCase("Y")) {
            vh7.img_doc_download.setVisibility(View.GONE);
            vh7.Progress_bar.setVisibility(View.GONE);
        } else if (chatBean.file_exist.equalsIgnoreCase("D")) {
            vh7.img_doc_download.setVisibility(View.GONE);
            vh7.Progress_bar.setVisibility(View.VISIBLE);
        } else if (chatBean.file_exist.equalsIgnoreCase("N")) {
            vh7.img_doc_download.setVisibility(View.VISIBLE);
            vh7.Progress_bar.setVisibility(View.GONE);
            vh7.img_doc_download.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.download_audio));
        }
        // Both views share one key, and OnClick handles them in one case, so tapping the icon or
        // the download button behaves the same.
        vh7.img_doc_download.setTag(R.string.document_download_position, position);
        vh7.img_doc_picture.setTag(R.string.document_download_position, position);
        vh7.img_doc_download.setOnClickListener(new OnClick());
        vh7.img_doc_picture.setOnClickListener(new OnClick());
        vh7.cardview.setTag(lstChatBean.get(position));
        vh7.cardview.setOnLongClickListener(new OnCreateContextMenu());
        vh7.imgEdit.setTag(lstChatBean.get(position));
        vh7.imgEdit.setOnClickListener(new OnClick());
    }

    /**
     * Returns the first view type whose bean class the item matches; the order of the checks
     * decides the result for any item that matches more than one.
     */
    @Override
    public int getItemViewType(int position) {
        if (lstChatBean.get(position) instanceof TextImageBean) {
            return TEXT_IMAGE_ARRAY_BEAN;
        } else if (lstChatBean.get(position) instanceof TextVideoBean) {
            return TEXT_VIDEO_ARRAY_BEAN;
        } else if (lstChatBean.get(position) instanceof TextAudioBean) {
            return TEXT_AUDIO_ARRAY_BEAN;
        } else if (lstChatBean.get(position) instanceof TextBean) {
            return TEXT_ARRAY_BEAN;
        } else if (lstChatBean.get(position) instanceof ChatDateBean) {
            return DATE_ARRAY_BEAN;
        } else if (lstChatBean.get(position) instanceof TextDocBean) {
            return TEXT_DOC_ARRAY_BEAN;
        }
        // -1 makes onCreateViewHolder use its default branch and leaves the row unbound.
        return -1;
    }

    /**
     * Reads the current list, so after setNewList the count follows the new list.
     */
    @Override
    public int getItemCount() {
        return lstChatBean.size();
    }


    /**
     * Only swaps the list reference; the RecyclerView is not told, so the caller has to trigger a
     * notify for rows to reflect the new list.
     */
    public void setNewList(ArrayList<?> lstChatBean) {
        this.lstChatBean = lstChatBean;
    }


    /*********************************delete******************************************/
    private void deleteDetails() {
        // A single-thread executor runs its tasks in submission order, so showing the dialog,
        // running the request and dismissing the dialog happen in that order.
        final ExecutorService exe = Executors.newSingleThreadExecutor();
        try {
            // Asks for confirmation first; only the Delete button submits work, and Cancel just
            // closes the dialog.
            AlertDialog.Builder alert = new AlertDialog.Builder(thisActivity);
            alert.setTitle("Are you sure?")
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs on the executor thread but posts the dialog creation to the UI
                            // thread, because a ProgressDialog must be shown from there.
                            exe.submit(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loading == null) {
                                                loading = ProgressDialog.show(thisActivity,
                                                        thisActivity.getString(R.string.app_name),
                                                        "Loading...");

                                            }
                                        }
                                    });
                                }
                            });
                            // Runs the blocking request on the executor thread; it reads the
                            // shared message_id field, which the long-press or edit handler set
                            // before the dialog opened.
                            exe.submit(new DeleteDetailTask());
                            // Queued after the request, and its UI post comes after the one
                            // deleteResult made, so the dialog is dismissed after the result has
                            // been handled.
                            exe.submit(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loading != null) {
                                                loading.dismiss();
                                                loading = null;
                                            }
                                        }
                                    });
                                }
                            });
                            // shutdown lets the three queued tasks finish and refuses new ones, so
                            // the thread ends after the dismiss step.
                            exe.shutdown();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closes the confirmation without sending any request.
                            dialog.dismiss();
                        }
                    })
                    .create().show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the delete request for the current message_id and passes the reply to deleteResult; it
     * runs on the executor thread.
     */
    class DeleteDetailTask implements Runnable {
        String strResponse = "", status = "", data = "";
        boolean cancelTask = false;
        String activate_status = "";

        /**
         * Only sets cancelTask; run does not read it.
         */
        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {

                // The base URL and command name come from string resources.
                String URL = thisActivity.getResources().
                        getString(R.string.API_SERVER_URL), strWwwCommand = "";
                strWwwCommand = thisActivity.getResources().
                        getString(R.string.send_message_message_delete_api);

                // Drops the last character of the base URL; for example a value ending in a slash
                // loses that slash. An empty value throws here and the request is skipped through
                // the catch.
                URL = URL.substring(0, URL.length() - 1);

                // The request carries the command name, the teacher id and session token from
                // SchoolPreferences, and the message id.
                ArrayList<FormDataModel> formDataModels = new ArrayList<>();
                formDataModels.add(new FormDataModel("www-command", strWwwCommand));
                formDataModels.add(new FormDataModel("teacher_id",
                        SchoolPreferences.getTeacherId(thisActivity)));
                formDataModels.add(new FormDataModel("session_token",
                        SchoolPreferences.getSessionToken(thisActivity)));
                formDataModels.add(new FormDataModel("message_id", message_id));

                ArrayList<FormDataModel> headerName = new ArrayList<>();
                headerName.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

                // The three timeouts are set to 15 and the method to "get" before execute is
                // called; the URL, headers and parameters set here are all OkHttpHelper receives.
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(URL);
                okHttpHelper.setHeaders(headerName);
                okHttpHelper.setParameters(formDataModels);
                okHttpHelper.setMediaType(OkHttpHelper.JSON);
                okHttpHelper.setLog(true);
                okHttpHelper.setMethod("get");
                strResponse = okHttpHelper.execute();
                // The reply is parsed by deleteResult; if execute throws, the catch below logs it
                // and deleteResult is never called.
                deleteResult(strResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves to the UI thread to parse the reply. Any reply with a "message" key, whatever its
     * value, sends a Message with arg1 1 and what 118 to mHandler.
     */
    private void deleteResult(final String response) {
        try {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        JSONObject jobj = new JSONObject(response);
                        // A null or non-JSON reply throws inside this try and is only logged, so
                        // nothing is posted to the handler.
                        if (jobj.has("message")) {
                            Utilities.logI("message==>" + jobj.getString("message"));
                            Message message = new Message();
                            message.arg1 = 1;
                            message.what = 118;
                            mHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************View details******************************************/
    private void viewDetails() {
        // Same three-step executor sequence as deleteDetails, without a confirmation: show the
        // dialog, run ViewDetailTask, then dismiss.
        final ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading == null) {
                            loading = ProgressDialog.show(thisActivity,
                                    thisActivity.getString(R.string.app_name),
                                    "Loading... Please wait");


                        }
                    }
                });
            }
        });
        // ViewDetailTask reads the shared message_id, so the caller must set it first; the
        // long-press and edit handlers set it just before opening the dialog that leads here.
        exe.submit(new ViewDetailTask());
        exe.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null) {
                            loading.dismiss();
                            loading = null;
                        }
                    }
                });
            }
        });
        exe.shutdown();
    }


    /**
     * Sends the view request for the current message_id and passes the reply to viewdetailsResult;
     * it runs on the executor thread.
     */
    class ViewDetailTask implements Runnable {
        String strResponse = "", status = "", data = "";
        boolean cancelTask = false;
        String activate_status = "";

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {

                String URL = thisActivity.getResources().
                        getString(R.string.API_SERVER_URL), strWwwCommand = "";
                strWwwCommand = thisActivity.getResources().
                        getString(R.string.send_message_message_view_api);

                // Same trimming of the base URL's last character as in DeleteDetailTask.
                URL = URL.substring(0, URL.length() - 1);

                ArrayList<FormDataModel> formDataModels = new ArrayList<>();
                formDataModels.add(new FormDataModel("www-command", strWwwCommand));
                formDataModels.add(new FormDataModel("teacher_id",
                        SchoolPreferences.getTeacherId(thisActivity)));
                formDataModels.add(new FormDataModel("session_token",
                        SchoolPreferences.getSessionToken(thisActivity)));
                // Same fields as the delete request; only the command name read from resources
                // differs.
                formDataModels.add(new FormDataModel("message_id", message_id));

                ArrayList<FormDataModel> headerName = new ArrayList<>();
                headerName.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(URL);
                okHttpHelper.setHeaders(headerName);
                okHttpHelper.setParameters(formDataModels);
                okHttpHelper.setMediaType(OkHttpHelper.JSON);
                okHttpHelper.setLog(true);
                okHttpHelper.setMethod("get");
                strResponse = okHttpHelper.execute();
                // viewdetailsResult posts its own work to the UI thread, so calling it from this
                // background thread is allowed.
                viewdetailsResult(strResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a custom View/Delete/Cancel dialog on the UI thread; the Delete choice is shown only
     * to admin accounts.
     */
    private void viewOrDelete() {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The title bar must be removed before setContentView is called, which happens at
                // the end of this runnable.
                final Dialog dialog = new Dialog(thisActivity,R.style.MyAlertDialogStyle);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = LayoutInflater.from(thisActivity);
                View rootView = inflater.inflate(R.layout.dialog_view_delete_inflate, null);
                TextView lblView = rootView.findViewById(R.id.lblView);
                TextView lblDelete = rootView.findViewById(R.id.lblDelete);
                TextView lblCancel = rootView.findViewById(R.id.lblCancel);
                // The account type from SchoolPreferences is compared ignoring case; any value
                // other than "admin" hides Delete.
                if (SchoolPreferences.getAccountType(thisActivity).
                        equalsIgnoreCase("admin")) {
                    lblDelete.setVisibility(View.VISIBLE);
                } else {
                    lblDelete.setVisibility(View.GONE);
                }
                // Starts the view flow and then closes the chooser; the request runs on its own
                // executor, so the dialog closes without waiting for the reply.
                lblView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDetails();
                        dialog.dismiss();
                    }
                });
                // Opens the delete confirmation and closes this chooser, so only the confirmation
                // stays on screen.
                lblDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDetails();
                        dialog.dismiss();
                    }
                });
                lblCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(rootView);
                // Not cancelable, so Back and touches outside do nothing and one of the three
                // labels must close the dialog.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * List-dialog form of the view/delete choice built from arrOptions; View is routed through a
     * check of the always-finish-activities setting.
     */
    private void viewOrDelete1() {
        final String[] items = arrOptions;
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
        builder.setItems(arrOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                // Index 0 is View; on devices older than ICE_CREAM_SANDWICH it goes straight to
                // viewDetails.
                if (item == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        try {
                            // Reads the always-finish-activities setting with a default of 0; 0
                            // runs viewDetails, and any other value asks whether to open developer
                            // settings.
                            if (Settings.System.getInt(thisActivity.getContentResolver(),
                                    Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 0) {
                                viewDetails();
                            } else {
                                new AlertDialog.Builder(thisActivity).
                                        setTitle(res.getString(R.string.app_name)).
                                        setPositiveButton("Yes", new DialogInterface.
                                                OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.cancel();
                                                // Yes opens the system developer settings screen,
                                                // where that option can be changed; viewDetails is
                                                // not run on this path.
                                                thisActivity.startActivity(new Intent
                                                        (Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                                            }
                                        }).setNegativeButton("No", new DialogInterface.
                                        OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();

                                    }
                                }).setMessage("Do you want to view or delete details")
                                        .create().show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        viewDetails();
                } else if (item == 1) {
                    // Index 1 opens the delete confirmation; any other index just cancels the list
                    // dialog.
                    deleteDetails();
                } else
                    dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Parses the view reply on the UI thread. On status "success" it copies each message_details
     * entry into the shared detail fields and opens SendMessagePreviewFragment1 with them.
     */
    private void viewdetailsResult(final String finalResponse) {
        try {
            Utilities.print("Response View Message Details "+finalResponse);
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strMessage = "";
                        // A null or non-JSON reply throws here and is only logged, so no fragment
                        // opens.
                        JSONObject jobj = new JSONObject(finalResponse);
                        if (jobj.has("message")) {
                            strMessage = jobj.getString("message");
                            Utilities.logI("message==>" + strMessage);

                        }
                        if (jobj.has("status")) {
                            String success = jobj.getString("status");
                            // The status compare ignores case; details are read only when
                            // message_details is present.
                            if (success.equalsIgnoreCase("success")
                                    && jobj.has("message_details")) {
                                JSONArray jarr = jobj.
                                        getJSONArray("message_details");
                                // Each entry overwrites the shared fields, so with several entries
                                // the bundle gets the last entry's values, and a key missing from
                                // an entry leaves the earlier value in place.
                                for (int i = 0; i < jarr.length(); i++) {
                                    MessageArrayBean messageArrayBean =
                                            new MessageArrayBean();
                                    JSONObject json = jarr.getJSONObject(i);
                                    if (json.has("date")) {
                                        messageArrayBean.date = json.
                                                getString("date");
                                        date = messageArrayBean.date;
                                    }
                                    if (json.has("time")) {
                                        messageArrayBean.time = json.
                                                getString("time");
                                        time = messageArrayBean.time;
                                    }

                                    if (json.has("posted_by")) {
                                        messageArrayBean.posted_by = json.
                                                getString("posted_by");
                                        posted_by = messageArrayBean.posted_by;
                                    }

                                    if (json.has("message_id")) {
                                        messageArrayBean.message_id = json.
                                                getString("message_id");
                                        message_id = messageArrayBean.message_id;
                                    }

                                    if (json.has("message_type")) {
                                        messageArrayBean.message_type = json.
                                                getString("message_type");
                                        message_type = messageArrayBean.message_type;
                                    }

                                    if (json.has("message")) {
                                        messageArrayBean.message = json.
                                                getString("message");
                                        // The message is base64-decoded before it is stored, so
                                        // the preview receives plain text.
                                        messageArrayBean.message =
                                                Utilities.base64Decode(messageArrayBean.message);
                                        msg = messageArrayBean.message;
                                    }
                                    if (json.has("file_name")) {
                                        messageArrayBean.file_name = json.
                                                getString("file_name");
                                        file_name = messageArrayBean.file_name;
                                    }
                                    if (json.has("video_thumb_url")) {
                                        messageArrayBean.video_thumb_url = json.
                                                getString("video_thumb_url");
                                        video_thumb_url = messageArrayBean.video_thumb_url;
                                    }

                                    if (json.has("attach_file_url")) {
                                        messageArrayBean.attached_file_url = json.
                                                getString("attach_file_url");
                                        attached_file_url = messageArrayBean.attached_file_url;
                                    }

                                    if (json.has("class_name")) {
                                        messageArrayBean.class_name = json.
                                                getString("class_name");
                                        class_name = messageArrayBean.class_name;
                                    }

                                    if (json.has("student_name")) {
                                        messageArrayBean.student_name = json.
                                                getString("student_name");
                                        student_name = messageArrayBean.student_name;
                                    }

                                    if (json.has("student_id")) {
                                        messageArrayBean.student_id = json.
                                                getString("student_id");
                                        student_id = messageArrayBean.student_id;
                                    }

                                    if (json.has("group_name")) {
                                        messageArrayBean.group_name = json.
                                                getString("group_name");
                                        group_name = messageArrayBean.group_name;
                                    }

                                    if (json.has("group_student_counts")) {
                                        messageArrayBean.group_student_counts = json.
                                                getString("group_student_counts");
                                        group_student_counts = messageArrayBean.
                                                group_student_counts;
                                    }


                                }
                            }
                            // Runs for any "success" status, even without message_details, so the
                            // bundle then holds whatever the shared fields last contained.
                            try {
                                if (success.equalsIgnoreCase("success")) {
                                    // Mode "ChatFragment" plus the detail fields are passed as the
                                    // fragment's arguments.
                                    Bundle bundleMessageView = new Bundle();
                                    bundleMessageView.putString("Mode", "ChatFragment");
                                    bundleMessageView.putString("date", date);
                                    bundleMessageView.putString("time", time);
                                    bundleMessageView.putString("posted_by", posted_by);
                                    bundleMessageView.putString("message_id", message_id);
                                    bundleMessageView.putString("message_type", message_type);
                                    bundleMessageView.putString("file_name", file_name);
                                    bundleMessageView.putString("message", msg);
                                    bundleMessageView.putString("video_thumb_url", video_thumb_url);
                                    bundleMessageView.putString("class_name", class_name);
                                    bundleMessageView.putString("student_name", student_name);
                                    bundleMessageView.putString("group_name", group_name);
                                    bundleMessageView.putString("group_student_counts",
                                            group_student_counts);
                                    bundleMessageView.putString("attached_file_url",
                                            attached_file_url);
                                    bundleMessageView.putString("student_id",
                                            student_id);
                                    SendMessagePreviewFragment1 newFragment
                                            = new SendMessagePreviewFragment1();

                                    newFragment.setArguments(bundleMessageView);

                                    FragmentTransaction transaction = thisActivity.
                                            getFragmentManager().
                                            beginTransaction();
                                    Utilities.setAnimation(transaction);
                                    // Replaces whatever is in R.id.frmRoot with the preview under
                                    // the tag "sendMessagePreviewFragment1".
                                    transaction.replace(R.id.frmRoot, newFragment,
                                            "sendMessagePreviewFragment1");

                                    // Adding the transaction to the back stack makes Back return
                                    // to the screen that was in R.id.frmRoot before.
                                    transaction.addToBackStack("sendMessagePreviewFragment1");


                                    transaction.commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                        // Read a second time only for logging.
                        if (jobj.has("message")) {
                            strMessage = jobj.getString("message");
                            Utilities.logI("message==>" + strMessage);

                        }
                        if (jobj.has("students")) {
                            String studentName = jobj.getString("students");
                            Utilities.logI("message==>" + strMessage);

                        }
                        // A session_error value is only logged; in the other case the API_PROBLEM
                        // string is read but not shown.
                        if (jobj.has("session_error")) {
                            Utilities.logV("session error" + jobj.
                                    getString("session_error"));

                        } else {
                            thisActivity.getResources().
                                    getString(R.string.API_PROBLEM);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback holder for view type -1; the constructor only stores the root view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the views of an image row, looked up once per inflated row so binding does not repeat
     * findViewById.
     */
    private static class ViewHolder2 extends RecyclerView.ViewHolder {
        TextView lbl_Message, lbl_name_time;
        ImageView img_msg_picture, img_download, imgEdit;
        FrameLayout frmBlur;
        ProgressBar ProgressBar;
        CardView cardview;

        public ViewHolder2(View itemView) {
            super(itemView);
            lbl_Message = itemView.findViewById(R.id.lbl_Message);
            lbl_name_time = itemView.findViewById(R.id.lbl_name_time);
            img_msg_picture = itemView.findViewById(R.id.img_msg_picture);
            img_download = itemView.findViewById(R.id.img_download);
            frmBlur = itemView.findViewById(R.id.frmBlur);
            cardview = itemView.findViewById(R.id.cardview);
            ProgressBar = itemView.findViewById(R.id.ProgressBar);
            imgEdit = itemView.findViewById(R.id.imgEdit);
        }
    }

    /**
     * Holds the views of a video row; configureViewHolder3 uses the thumbnail, download icon,
     * spinner, labels, card and edit icon.
     */
    private static class ViewHolder3 extends RecyclerView.ViewHolder {
        TextView lbl_Message, lbl_name_time;
        VideoView video_view;
        ImageView img_video_download, img_video_picture, imgPlayVideo, imgEdit,
                img_video_thumbnail;
        ProgressBar Progress_bar;
        CardView cardview;

        public ViewHolder3(View itemView) {
            super(itemView);
            lbl_Message = itemView.findViewById(R.id.lbl_Message);
            lbl_name_time = itemView.findViewById(R.id.lbl_name_time);
            video_view = itemView.findViewById(R.id.video_view);
            img_video_download = itemView.findViewById(R.id.img_video_download);
            img_video_picture = itemView.findViewById(R.id.img_video_picture);
            imgPlayVideo = itemView.findViewById(R.id.imgPlayVideo);
            Progress_bar = itemView.findViewById(R.id.Progress_bar);
            cardview = itemView.findViewById(R.id.cardview);
            imgEdit = itemView.findViewById(R.id.imgEdit);
        }
    }

    /**
     * Holds the audio row views that configureViewHolder4 hands to AudioWife: play, pause, seek
     * bar and the run and total time labels.
     */
    private static class ViewHolder4 extends RecyclerView.ViewHolder {
        TextView lbl_Message, lbl_name_time, mPlaybackTime, mRunTime, mTotalTime;
        View mDownloadMedia, mPlayMedia, mPauseMedia;
        ProgressBar progressBar;
        SeekBar mMediaSeekBar;
        CardView cardview;
        ImageView imgEdit;

        public ViewHolder4(View itemView) {
            super(itemView);
            lbl_Message = itemView.findViewById(R.id.lbl_Message);
            lbl_name_time = itemView.findViewById(R.id.lbl_name_time);
            mDownloadMedia = itemView.findViewById(R.id.download);
            mPlayMedia = itemView.findViewById(R.id.play);
            mPauseMedia = itemView.findViewById(R.id.pause);
            progressBar = itemView.findViewById(R.id.progressBar);
            mMediaSeekBar = itemView.findViewById(R.id.media_seekbar);
            mRunTime = itemView.findViewById(R.id.run_time);
            mTotalTime = itemView.findViewById(R.id.total_time);
            cardview = itemView.findViewById(R.id.cardview);
            imgEdit = itemView.findViewById(R.id.imgEdit);
        }
    }

    /**
     * Holds the views of a text-only row.
     */
    private static class ViewHolder5 extends RecyclerView.ViewHolder {
        TextView lbl_Message, lbl_name_time;
        ImageView imgEdit;
        CardView cardview;


        public ViewHolder5(View itemView) {
            super(itemView);
            lbl_Message = itemView.findViewById(R.id.lbl_Message);
            lbl_name_time = itemView.findViewById(R.id.lbl_name_time);
            cardview = itemView.findViewById(R.id.cardview);
            imgEdit = itemView.findViewById(R.id.imgEdit);

        }
    }

    /**
     * Holds the views of a date header row.
     */
    private static class ViewHolder6 extends RecyclerView.ViewHolder {
        TextView lbl_date;
        RelativeLayout rytHead;


        public ViewHolder6(View itemView) {
            super(itemView);
            lbl_date = itemView.findViewById(R.id.lbl_date);
            rytHead = itemView.findViewById(R.id.rytHead);

        }
    }

    /**
     * Holds the views of a document row, including the file name label and the file icon that also
     * opens the file.
     */
    private static class ViewHolder7 extends RecyclerView.ViewHolder {
        TextView lbl_Message, lbl_name_time, lblFileName;
        ImageView img_doc_picture, img_doc_download, imgrunDoc, imgEdit;
        ProgressBar Progress_bar;
        VideoView video_view;
        CardView cardview;


        public ViewHolder7(View itemView) {
            super(itemView);
            lbl_Message = itemView.findViewById(R.id.lbl_Message);
            lbl_name_time = itemView.findViewById(R.id.lbl_name_time);
            lblFileName = itemView.findViewById(R.id.lblFileName);
            img_doc_picture = itemView.findViewById(R.id.img_doc_picture);
            img_doc_download = itemView.findViewById(R.id.img_doc_download);
            imgrunDoc = itemView.findViewById(R.id.imgrunDoc);
            Progress_bar = itemView.findViewById(R.id.Progress_bar);
            cardview = itemView.findViewById(R.id.cardview);
            imgEdit = itemView.findViewById(R.id.imgEdit);

        }
    }


    /**
     * Long-press handler for row cards and date headers. It finds the message behind the pressed
     * row, stores its message_id and position, and opens the view/delete dialog.
     */
    class OnCreateContextMenu implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // Only views with the id R.id.cardview are handled; other ids, such as the date
            // header's rytHead, fall through and do nothing.
            switch (v.getId()) {
                case R.id.cardview:
                    // Card tags hold the bean for audio, video, text and document rows, so
                    // instanceof selects the row type; image cards hold an Integer under a key
                    // instead and reach the final branch.
                    if (v.getTag() instanceof TextAudioBean) {
                        TextAudioBean chatBean = (TextAudioBean) v.getTag();
                        message_id = chatBean.message_id;
                        viewOrDelete();
                        // indexOf searches the current list for the tagged bean and gives -1 if
                        // that bean is no longer there; the result also goes to
                        // HomeActivity.selectedPosition.
                        pos = lstChatBean.indexOf(chatBean);
                        ((HomeActivity) thisActivity).selectedPosition = pos;
                    } else if (v.getTag() instanceof TextVideoBean) {
                        TextVideoBean chatBean = (TextVideoBean) v.getTag();
                        message_id = chatBean.message_id;
                        viewOrDelete();
                        pos = lstChatBean.indexOf(chatBean);
                        ((HomeActivity) thisActivity).selectedPosition = pos;
                    } else if (v.getTag() instanceof TextBean) {
                        TextBean chatBean = (TextBean) v.getTag();
                        message_id = chatBean.message_id;
                        viewOrDelete();
                        pos = lstChatBean.indexOf(chatBean);
                        ((HomeActivity) thisActivity).selectedPosition = pos;
                    } else if (v.getTag() instanceof TextDocBean) {
                        TextDocBean chatBean = (TextDocBean) v.getTag();
                        message_id = chatBean.message_id;
                        viewOrDelete();
                        pos = lstChatBean.indexOf(chatBean);
                        ((HomeActivity) thisActivity).selectedPosition = pos;
                    } else {
                        // For image cards the position comes from the keyed tag and is used
                        // directly, without searching the list.
                        int position = (int) v.getTag(R.string.card_view_position);
                        TextImageBean chatBean = (TextImageBean) lstChatBean.get(position);
                        message_id = chatBean.message_id;
                        viewOrDelete();
                        ((HomeActivity) thisActivity).selectedPosition = position;
                    }
                    break;
            }
            // Returning false reports the long press as not consumed to the view system.
            return false;
        }
    }


    /**********************Download file from url**************/
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Folder the file is written to, chosen in doInBackground from filetype.
         */
        String path = "";
        /**
         * One of "video", "picture", "audio" or "doc"; onPreExecute and onPostExecute compare it,
         * and doInBackground picks the folder from it.
         */
        String filetype = "";

        /**
         * Index in lstChatBean fixed when the task is created; the state updates before and after
         * the download are written to the bean at this index.
         */
        int position;

        /**
         * The type string must match the bean class at pos, since the state updates cast the item
         * to the class named by the type.
         */
        public DownloadFileFromURL(String type, int pos) {
            this.filetype = type;
            this.position = pos;
        }

        /**
         * Runs on the UI thread before the download, marking the bean "D" and refreshing so the
         * row shows its spinner and the click handlers, which act only on "N" or "Y", ignore
         * further taps.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This compare is case-sensitive, so the type strings passed by the click handlers
            // must be lower case.
            if (filetype.equals("video")) {
                ((TextVideoBean) lstChatBean.get(position)).file_exist = "D";
                notifyDataSetChanged();
            } else if (filetype.equals("picture")) {

                ((TextImageBean) lstChatBean.get(position)).file_exist = "D";
                notifyDataSetChanged();
            } else if (filetype.equals("audio")) {
                ((TextAudioBean) lstChatBean.get(position)).file_exist = "D";
                notifyDataSetChanged();
            }
            // A separate if rather than an else, but "doc" matches none of the earlier checks, so
            // each type still sets "D" once.
            if (filetype.equals("doc")) {
                ((TextDocBean) lstChatBean.get(position)).file_exist = "D";
                notifyDataSetChanged();
            }

        }

        /**
         * Runs on a background thread: opens the URL, picks the folder from filetype, creates it
         * if needed, and copies the stream into a file named after the URL's last path segment.
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Only the first argument is used; execute is always called with one URL string.
                URL url = new URL(f_url[0]);
                Utilities.print("current url=====" + url);
                String strFileUrl = String.valueOf(url);
                // strFileName is local to this task, so a later click or download cannot change
                // the name this task writes its file under. This line sets it from the URL's last
                // path segment, e.g. ".../files/a.pdf" gives "a.pdf".
                String strFileName = strFileUrl.split("/")[strFileUrl.split("/").length - 1];
                URLConnection conection = url.openConnection();
                // connect and getContentLength read the headers on this first connection, while
                // the body is read through a second stream opened from the same URL.
                conection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = conection.getContentLength();
                Utilities.logD("lenghtOfFile" + lenghtOfFile);
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // The target folder depends on filetype and must match the folder the click
                // handlers later open. For example, videos with videoCompression "N" go to
                // Downloads/GalleRen, and other videos go to its GalleRenVideos
                // subfolder.
                if (filetype != null && !filetype.equalsIgnoreCase("")
                        && filetype.equalsIgnoreCase("video")) {
                    if (videoCompression != null &&
                            !videoCompression.equalsIgnoreCase("")
                            && videoCompression.equalsIgnoreCase("N")) {
                        path = Environment.
                                getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                + File.separator + "GalleRen";
                        // Requests a media scan of the folder path; the callback only logs the
                        // scanned path and Uri.
                        final File file = new File(path);
                        MediaScannerConnection.scanFile(thisActivity,
                                new String[]{file.toString()},
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                    }
                                });
                    } else {
                        path = Environment.
                                getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                + File.separator + "GalleRen" + File.separator +
                                "GalleRenVideos";
                        final File file = new File(path);
                        MediaScannerConnection.scanFile(thisActivity,
                                new String[]{file.toString()},
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                    }
                                });
                    }

                } else if (filetype != null && !filetype.equalsIgnoreCase("")
                        && filetype.equalsIgnoreCase("doc")) {
                    path = Environment.
                            getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            + File.separator + "GalleRen" + File.separator +
                            "GalleRen_Docs";
                } else if (filetype != null && !filetype.equalsIgnoreCase("")
                        && filetype.equalsIgnoreCase("Picture")) {
                    // Pictures go to GalleRen_Pics under the root of external storage, not under
                    // Downloads; the img_msg_picture handler reads from that same folder.
                    path = Environment.getExternalStorageDirectory() +
                            File.separator + "GalleRen_Pics";
                    final File file = new File(path);
                    MediaScannerConnection.scanFile(thisActivity,
                            new String[]{file.toString()},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                }
                            });
                }
                else {
                    // Any other type, which is "audio" in the shown callers, goes to
                    // Downloads/GalleRen, the folder the audio play and pause listeners read.
                    path = Environment.
                            getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            + File.separator + "GalleRen";
                }

                //Save Directory Location
                final File file = new File(path);
                // The mkdirs result is not checked; if the folder cannot be created, the
                // FileOutputStream below throws and the catch returns null, so the item goes back
                // to "N".
                if (!file.exists()) file.mkdirs();

                // A file with the same name in that folder is overwritten.
                OutputStream output = new FileOutputStream(new File(path, strFileName));
                // Reads in 1 KB chunks; input.read returns -1 at end of stream, which ends the
                // loop.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // total is a long, so total * 100 does not overflow for large files; for
                    // example 4096 of 16384 bytes gives 25. A content length of 0 makes this
                    // division throw, which the catch turns into a null result.
                    Utilities.logD("lenghtOfFile publishProgress" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                // The URL string is returned only after the file has been flushed and closed;
                // onPostExecute treats a non-null result as success.
                return strFileUrl;

            } catch (Exception e) {
                Log.e("Error: ", "download failed", e);
            }
            return null;
        }

        /**
         * Receives the percentages published in doInBackground on the UI thread but only passes
         * them to the superclass, so no progress number is shown.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Marks the downloaded item as available and refreshes the list
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // doInBackground returns null when its catch has run. So this step marks the item "Y"
            // only when the file was written, and "N" otherwise so it can be downloaded again.
            super.onPostExecute(file_url);
            String state = file_url != null ? "Y" : "N";
            // Maps the type to the shared file_from field, which selects the bean class to update
            // below.
            if (filetype.equalsIgnoreCase("audio")) {
                file_from = "MyAudio";
            } else if (filetype.equalsIgnoreCase("video")) {
                file_from = "MyVideo";
            } else if (filetype.equalsIgnoreCase("picture")) {
                file_from = "MyPicture";
            } else if (filetype.equalsIgnoreCase("doc")) {
                file_from = "Mydoc";
            }

            Utilities.print("file BroadcastSender position ====" + position);
            Utilities.print("image BroadcastSender size ====" + lstChatBean.size());

            // Each branch casts the item at the stored position to the class that matches the
            // type, then writes "Y" or "N".
            if (file_from.equalsIgnoreCase("MyAudio")) {
                ((TextAudioBean) lstChatBean.get(position)).file_exist = state;
            } else if (file_from.equalsIgnoreCase("MyVideo")) {
                ((TextVideoBean) lstChatBean.get(position)).file_exist = state;
            } else if (file_from.equalsIgnoreCase("MyPicture")) {
                // Only the picture branch is wrapped, so a failing cast or index here is logged
                // and the refresh below still runs.
                try {
                    TextImageBean bean = (TextImageBean) lstChatBean.get(position);
                    Utilities.print("image BroadcastReceiver file_pos ====" + position);
                    bean.file_exist = state;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (file_from.equalsIgnoreCase("Mydoc")) {
                ((TextDocBean) lstChatBean.get(position)).file_exist = state;
            }
            // Refreshes every row so the saved or failed state changes icons, spinners and
            // overlays.
            notifyDataSetChanged();
        }
    }

    /**
     * Click handler shared by the edit icon and the download/open views; it branches on the
     * clicked view's id and reads the row from that view's tag.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                // The edit icon is tagged with its bean for every row type, image rows included,
                // so each branch stores the message_id and position and opens the view/delete
                // dialog.
                case R.id.imgEdit:
                    if (v.getTag() instanceof TextAudioBean) {
                        TextAudioBean chatBean = (TextAudioBean) v.getTag();
                        message_id = chatBean.message_id;
                        viewOrDelete();
                        pos = lstChatBean.indexOf(chatBean);
                        ((HomeActivity) thisActivity).selectedPosition = pos;
                    } else if (v.getTag() instanceof TextVideoBean) {
                        TextVideoBean chatBean = (TextVideoBean) v.getTag();
                        message_id = chatBean.message_id;
                        viewOrDelete();
                        pos = lstChatBean.indexOf(chatBean);
                        ((HomeActivity) thisActivity).selectedPosition = pos;
                    } else if (v.getTag() instanceof TextBean) {
                        TextBean chatBean = (TextBean) v.getTag();
                        message_id = chatBean.message_id;
                        viewOrDelete();
                        pos = lstChatBean.indexOf(chatBean);
                        ((HomeActivity) thisActivity).selectedPosition = pos;
                    } else if (v.getTag() instanceof TextDocBean) {
                        TextDocBean chatBean = (TextDocBean) v.getTag();
                        message_id = chatBean.message_id;
                        viewOrDelete();
                        pos = lstChatBean.indexOf(chatBean);
                        ((HomeActivity) thisActivity).selectedPosition = pos;
                    } else if (v.getTag() instanceof TextImageBean) {
                        TextImageBean chatBean = (TextImageBean) v.getTag();
                        message_id = chatBean.message_id;
                        viewOrDelete();
                        pos = lstChatBean.indexOf(chatBean);
                        ((HomeActivity) thisActivity).selectedPosition = pos;
                    }


                    break;
                // Both document views share this case; the work runs only after TedPermission
                // reports all four permissions granted.
                case R.id.img_doc_download:
                case R.id.img_doc_picture:
                    TedPermission.with(thisActivity)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    // Reads the position stored under document_download_position,
                                    // the key configureViewHolder7 used for both views.
                                    int tag = (int) v.getTag(R.string.document_download_position);
                                    TextDocBean bean = (TextDocBean) lstChatBean.get(tag);
                                    String attached_file_url = bean.attached_file_url;
                                    String path = "";
                                    ((HomeActivity) thisActivity).selectedPosition = tag;
                                    if (bean.attached_file_url != null
                                            && !bean.attached_file_url.equalsIgnoreCase("")) {
                                        // Builds the same folder and file name DownloadFileFromURL
                                        // uses for "doc", so opening finds the file the download
                                        // wrote.
                                        strFileUrl = bean.attached_file_url;
                                        strFileName = strFileUrl.split("/")[strFileUrl.split("/").length - 1];
                                        path = Environment.
                                                getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +
                                                File.separator + "GalleRen" + File.separator +
                                                "GalleRen_Docs";
                                    }
                                    // "N" starts the download, "Y" opens the saved file, and "D"
                                    // does nothing, so taps during a running download are ignored.
                                    if (bean.file_exist.equalsIgnoreCase("N")) {
                                        DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL("doc", tag);
                                        downloadFileFromURL.execute(attached_file_url);
                                    } else if (bean.file_exist.equalsIgnoreCase("Y")) {
                                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                        StrictMode.setVmPolicy(builder.build());
                                        // Uses the shared strFileName set just above from the
                                        // bean's URL.
                                        Uri uri = Uri.fromFile(new File(path + File.separator + strFileName));
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        if (bean.extension != null &&
                                                !bean.extension.equalsIgnoreCase("") && bean.extension.equalsIgnoreCase("pdf")) {
                                            intent.setDataAndType(uri, "application/pdf");
                                        } else if (bean.extension != null &&
                                                !bean.extension.equalsIgnoreCase("") && bean.extension.equalsIgnoreCase("xls")) {
                                            intent.setDataAndType(uri, "application/vnd.ms-excel");
                                        } else if (bean.extension != null &&
                                                !bean.extension.equalsIgnoreCase("") && bean.extension.equalsIgnoreCase("xlsx")) {
                                            intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                                        } else if (bean.extension != null &&
                                                !bean.extension.equalsIgnoreCase("") && bean.extension.equalsIgnoreCase("doc")) {
                                            intent.setDataAndType(uri, "application/msword");
                                        } else if (bean.extension != null &&
                                                !bean.extension.equalsIgnoreCase("") && bean.extension.equalsIgnoreCase("docx")) {
                                            intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                                        } else {
                                            intent.setDataAndType(uri, "*/*");
                                        }

                                        // The chooser is started for a result with request code 0;
                                        // if no app can handle the intent, the exception is
                                        // swallowed and nothing opens.
                                        try {
                                            thisActivity.startActivityForResult(Intent.createChooser(intent, "ChooseFile"), 0);
                                        } catch (ActivityNotFoundException ex) {
                                        }

                                    }
                                }

                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                                }
                            })
                            .setDeniedMessage(thisActivity.getString(R.string.Common_Permission))
                            .setPermissions("android.permission.READ_EXTERNAL_STORAGE",
                                    "android.permission.RECORD_AUDIO", "android.permission.CAMERA",
                                    "android.permission.WRITE_EXTERNAL_STORAGE")
                            .check();
                    break;
                // Image download button: starts a "picture" download when the bean is "N"; a "Y"
                // bean does nothing here because the picture itself is the view that opens it.
                case R.id.img_download:
                    TedPermission.with(thisActivity)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    int tag = (int) v.getTag(R.string.image_download_position);
                                    TextImageBean bean = (TextImageBean) lstChatBean.get(tag);
                                    String attached_file_url = bean.attached_file_url;
                                    ((HomeActivity) thisActivity).selectedPosition = tag;
                                    // The "picture" task marks the bean "D" and then "Y" or "N",
                                    // which toggles the blur overlay and spinner in
                                    // configureViewHolder2.
                                    if (bean.file_exist.equalsIgnoreCase("N")) {
                                        DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL("picture", tag);
                                        downloadFileFromURL.execute(attached_file_url);
                                    } else if (bean.file_exist.equalsIgnoreCase("Y")) {

                                    }

                                }

                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                                }
                            })
                            .setDeniedMessage(thisActivity.getString(R.string.Common_Permission))
                            .setPermissions("android.permission.READ_EXTERNAL_STORAGE",
                                    "android.permission.RECORD_AUDIO", "android.permission.CAMERA",
                                    "android.permission.WRITE_EXTERNAL_STORAGE")
                            .check();
                    break;
                // Tapping the picture opens MyMediaPlayerActivity with the local path of the saved
                // image under the extra "Image".
                case R.id.img_msg_picture:
                    TedPermission.with(thisActivity)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    int tag = (int) v.getTag(R.string.image_set_position);
                                    TextImageBean bean = (TextImageBean) lstChatBean.get(tag);
                                    String path = "";
                                    ((HomeActivity) thisActivity).selectedPosition = tag;
                                    String attached_file_url = bean.attached_file_url;
                                    if (attached_file_url != null &&
                                            !bean.attached_file_url.equalsIgnoreCase("")) {
                                        strFileUrl = bean.attached_file_url;
                                        strFileName = strFileUrl.split("/")[strFileUrl.
                                                split("/").length - 1];
                                        // Same folder and file name as DownloadFileFromURL uses
                                        // for "picture", so the path points at the downloaded
                                        // file.
                                        path = Environment.getExternalStorageDirectory() +
                                                File.separator + "GalleRen_Pics";
                                        File file = new File(path, strFileName);
                                        // Requests a media scan of that file before the viewer
                                        // starts; the callback only logs.
                                        MediaScannerConnection.scanFile(thisActivity,
                                                new String[]{file.toString()},
                                                null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                                    }
                                                });
                                    }
                                    // The path is passed as a string joined with "/", for example
                                    // folder plus "/" plus "a.jpg".
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Image", path + "/" + strFileName);
                                    Intent intent = new Intent(thisActivity,
                                            MyMediaPlayerActivity.class);
                                    intent.putExtras(bundle);
                                    thisActivity.startActivity(intent);
                                }

                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                                }
                            })
                            .setDeniedMessage(thisActivity.getString(R.string.Common_Permission))
                            .setPermissions("android.permission.READ_EXTERNAL_STORAGE",
                                    "android.permission.RECORD_AUDIO", "android.permission.CAMERA",
                                    "android.permission.WRITE_EXTERNAL_STORAGE")
                            .check();
                    break;
                // Video icon: "N" starts a "video" download and "Y" plays the saved file in
                // MyMediaPlayerActivity; "D" does nothing.
                case R.id.img_video_download:
                    TedPermission.with(thisActivity)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    int tag = (int) v.getTag(R.string.video_download_position);
                                    TextVideoBean bean = (TextVideoBean) lstChatBean.get(tag);
                                    String attached_file_url = bean.attached_file_url;
                                    String path = "";
                                    ((HomeActivity) thisActivity).selectedPosition = tag;

                                    if (bean.attached_file_url != null && !bean.attached_file_url.equalsIgnoreCase("")) {
                                        strFileUrl = bean.attached_file_url;
                                        strFileName = strFileUrl.split("/")[strFileUrl.split("/").length - 1];
                                        // videoCompression "N" means Downloads/GalleRen and any
                                        // other value means its GalleRenVideos subfolder, the same
                                        // rule doInBackground applies, so playback finds the
                                        // downloaded file.
                                        if (videoCompression != null &&
                                                !videoCompression.equalsIgnoreCase("")
                                                && videoCompression.equalsIgnoreCase("N")) {
                                            path = Environment.
                                                    getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                                    + File.separator + "GalleRen";
                                        } else {
                                            path = Environment.
                                                    getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                                    + File.separator + "GalleRen" + File.separator +
                                                    "GalleRenVideos";
                                        }
                                    }
                                    if (bean.file_exist.equalsIgnoreCase("N")) {
                                        DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL("video", tag);
                                        downloadFileFromURL.execute(attached_file_url);
                                    } else if (bean.file_exist.equalsIgnoreCase("Y")) {
                                        Bundle bundle = new Bundle();
                                        Utilities.print("current video url " + strFileName);
                                        // The local file path is passed under the extra "VideoUri"
                                        // as a plain string, not as a Uri.
                                        bundle.putString("VideoUri", path + "/" + strFileName);
                                        Intent intent = new Intent(thisActivity, MyMediaPlayerActivity.class);
                                        intent.putExtras(bundle);
                                        thisActivity.startActivity(intent);
                                    }
                                }

                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                                }
                            })
                            .setDeniedMessage(thisActivity.getString(R.string.Common_Permission))
                            .setPermissions("android.permission.READ_EXTERNAL_STORAGE",
                                    "android.permission.RECORD_AUDIO", "android.permission.CAMERA",
                                    "android.permission.WRITE_EXTERNAL_STORAGE")
                            .check();
                    break;
            }
        }
    }

    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        thisActivity.getContentResolver().
                insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

}
