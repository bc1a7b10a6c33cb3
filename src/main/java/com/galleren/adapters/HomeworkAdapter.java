/*
 * Binds a list of homework beans to a RecyclerView. Each bean's messagetype picks one of three row
 * layouts, and the row shows titles, dates, reply counts, class labels and a file status through
 * overlays and a progress bar. Clicks go through the inner OnClick listener, which finds its bean
 * from a position or bean stored in the clicked view's tag, then opens the edit or responses
 * fragment, asks for storage permissions, opens a viewer or starts a download. DownloadFileFromURL
 * writes a picture or document to a fixed external storage folder on a worker thread, moves the
 * bean's file_exist flag from N to D and then to Y (or back to N), and calls notifyDataSetChanged
 * so the next bind shows the new state. The click handlers and the task share the backing list and
 * the strFileUrl, strFileName and file_from fields, and positions saved in tags at bind time are
 * used as indexes into whatever list is current when a click or task ends.
 */
package com.galleren.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.galleren.MyMediaPlayerActivity;
import com.galleren.R;
import com.galleren.bean.HomeWorkBean;
import com.galleren.fragments.AddOrEditHomeworkFragment;
import com.galleren.fragments.HomeworkResponsesFragment;
import com.galleren.utilities.Utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Rows are created in onCreateViewHolder from the type that getItemViewType returns and filled in
 * onBindViewHolder, which hands off to configureViewHolder1 or configureViewHolder7. The fallback
 * ViewHolder is created but never filled.
 */
public class HomeworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; only their being distinct matters, and -1 stands for every other
     * messagetype.
     */
    public static final int HOME_WORKS_BEAN = 1;
    private static final int TEXT_DOC_ARRAY_BEAN = 12;
    /**
     * Backing list indexed by adapter position; every position stored in a view tag or held by a
     * DownloadFileFromURL task is looked up in whatever list this field holds at that moment.
     */
    ArrayList<HomeWorkBean> lstHomeWorkBeans;
    /**
     * Application context used for the Glide loads, so those requests follow the application's
     * lifecycle rather than the activity's.
     */
    Context thisContext;
    /**
     * Activity used for colors, drawables, fragment transactions, permission requests and starting
     * viewer activities.
     */
    Activity thisActivity;
    /**
     * Set to the bean being bound in onBindViewHolder; the configure methods fetch their bean from
     * the list again by position.
     */
    Object data;
    /**
     * Sent to HomeworkResponsesFragment under the key class_id.
     */
    String class_id = "";
    Handler mHandler;
    /**
     * Cached from the activity in the constructor; the binding code calls
     * thisActivity.getResources() directly.
     */
    Resources res;
    /**
     * Written by the document and picture click handlers. DownloadFileFromURL declares locals with
     * the same names, so the task neither reads nor writes these fields. strFileName keeps the
     * last segment of the most recent homework_file URL from one click to the next.
     */
    String strFileUrl = "";
    String strFileName = "";
    /**
     * Set by onPostExecute to MyPicture or Mydoc from the finishing task's filetype and read right
     * afterwards to choose which branch updates the row.
     */
    String file_from = "";

    /**
     * Keeps the caller's list itself, so later changes to it show up once notifyDataSetChanged is
     * called. The application context is taken here for Glide.
     */
    public HomeworkAdapter(Activity thisActivity, ArrayList<HomeWorkBean> lstHomeWorkBeans,
                           Handler mHandler, String class_id) {

        super();
        this.thisActivity = thisActivity;
        this.mHandler = mHandler;
        res = thisActivity.getResources();
        this.lstHomeWorkBeans = lstHomeWorkBeans;
        this.thisContext = thisActivity.getApplicationContext();
        this.class_id = class_id;

    }

    /**
     * Inflates inflate_homework for type 1 and inflate_doc_homework for type 12. Passing parent
     * with attachToRoot false applies the parent's layout params without adding the row, which
     * RecyclerView adds itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;


        switch (viewType) {
            case HOME_WORKS_BEAN:
                view = inflater.inflate(R.layout.inflate_homework, parent, false);
                viewHolder = new ViewHolder1(view);
                break;
            case TEXT_DOC_ARRAY_BEAN:
                view = inflater.inflate(R.layout.inflate_doc_homework, parent, false);
                viewHolder = new ViewHolder7(view);
                break;
            // Type -1, from any other messagetype, gets the platform's one-line text layout, and
            // onBindViewHolder leaves it unfilled.
            default:
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }


    /**
     * View references of an inflate_homework row, looked up once when the holder is created so
     * each rebind only sets values.
     */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {

        FrameLayout frmBg;
        LinearLayout lnrBg;
        FrameLayout frmImage;
        FrameLayout frmBlur;
        TextView lblHomeworkTitle;
        TextView lblDraft;
        TextView lblHomeworkDueDate;
        TextView lblResponseCount;
        TextView lblAssignedClasses;
        TextView lblHomeworkDescription;
        TextView lbl_name_time;
        ImageView imgReply;
        ImageView img_msg_picture;
        ImageView img_download;
        ProgressBar ProgressBar;

        public ViewHolder1(View itemView) {
            super(itemView);

            this.ProgressBar = itemView.findViewById(R.id.ProgressBar);
            this.frmBg = itemView.findViewById(R.id.frmBg);
            this.lnrBg = itemView.findViewById(R.id.lnrBg);
            this.frmImage = itemView.findViewById(R.id.frmImage);
            this.frmBlur = itemView.findViewById(R.id.frmBlur);
            this.imgReply = itemView.findViewById(R.id.imgReply);
            this.img_download = itemView.findViewById(R.id.img_download);
            this.img_msg_picture = itemView.findViewById(R.id.img_msg_picture);
            this.lblHomeworkTitle = itemView.findViewById(R.id.lblHomeworkTitle);
            this.lblDraft = itemView.findViewById(R.id.lblDraft);
            this.lblHomeworkDueDate = itemView.findViewById(R.id.lblHomeworkDueDate);
            this.lblResponseCount = itemView.findViewById(R.id.lblResponseCount);
            this.lblAssignedClasses = itemView.findViewById(R.id.lblAssignedClasses);
            this.lblHomeworkDescription = itemView.findViewById(R.id.lblHomeworkDescription);
            this.lbl_name_time = itemView.findViewById(R.id.lbl_name_time);

        }
    }


    /**
     * Holds the same views as ViewHolder1 plus a document icon, a download button and a file-name
     * label from inflate_doc_homework. Because OnClick switches on view ids, not on holder types,
     * the shared ids such as frmBg and lnrBg lead to the same actions in both layouts.
     */
    public static class ViewHolder7 extends RecyclerView.ViewHolder {

        FrameLayout frmBg;
        LinearLayout lnrBg;
        FrameLayout frmImage;
        FrameLayout frmBlur;
        TextView lblHomeworkTitle;
        TextView lblDraft;
        TextView lblHomeworkDueDate;
        TextView lblResponseCount;
        TextView lblAssignedClasses;
        TextView lblHomeworkDescription;
        TextView lbl_name_time;
        ImageView imgReply;
        ImageView img_doc_picture, img_doc_download;
        ProgressBar ProgressBar;
        TextView lblFileName;

        public ViewHolder7(View itemView) {
            super(itemView);

            this.ProgressBar = itemView.findViewById(R.id.ProgressBar);
            this.frmBg = itemView.findViewById(R.id.frmBg);
            this.lnrBg = itemView.findViewById(R.id.lnrBg);
            this.frmImage = itemView.findViewById(R.id.frmImage);
            this.frmBlur = itemView.findViewById(R.id.frmBlur);
            this.imgReply = itemView.findViewById(R.id.imgReply);
            this.img_doc_picture = itemView.findViewById(R.id.img_doc_picture);
            this.img_doc_download = itemView.findViewById(R.id.img_doc_download);
            this.lblHomeworkTitle = itemView.findViewById(R.id.lblHomeworkTitle);
            this.lblDraft = itemView.findViewById(R.id.lblDraft);
            this.lblHomeworkDueDate = itemView.findViewById(R.id.lblHomeworkDueDate);
            this.lblResponseCount = itemView.findViewById(R.id.lblResponseCount);
            this.lblAssignedClasses = itemView.findViewById(R.id.lblAssignedClasses);
            this.lblHomeworkDescription = itemView.findViewById(R.id.lblHomeworkDescription);
            this.lblFileName = itemView.findViewById(R.id.lblFileName);
            this.lbl_name_time = itemView.findViewById(R.id.lbl_name_time);

        }
    }


    /**
     * Stores the bean in data and dispatches on the holder's view type; the fallback type matches
     * neither case and stays as inflated. Any exception while binding is printed and swallowed, so
     * views set before the failure keep their new values and the rest keep what the recycled
     * holder last showed.
     */
    @SuppressWarnings("unused")
	@Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {


        try {
            data = lstHomeWorkBeans.get(pos);

            switch (holder.getItemViewType()) {
                case HOME_WORKS_BEAN:
                    configureViewHolder1((ViewHolder1) holder, pos);
                    break;
                case TEXT_DOC_ARRAY_BEAN:
                    configureViewHolder7((ViewHolder7) holder, pos);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("unused")
	@Override
    public int getItemViewType(int position) {

        // Matching ignores case: "" or "Image" gives 1, "DOCUMENT" gives 12, and any other value,
        // such as "audio", falls through to -1.
        if (lstHomeWorkBeans.get(position).messagetype.equalsIgnoreCase("") || lstHomeWorkBeans.get(position).messagetype.equalsIgnoreCase("image")) {
            return HOME_WORKS_BEAN;
        } else if (lstHomeWorkBeans.get(position).messagetype.equalsIgnoreCase("document")) {
            return TEXT_DOC_ARRAY_BEAN;
        }


        return -1;
    }
    @Override
    public int getItemCount() {
        return lstHomeWorkBeans.size();
    }
    
	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so the caller has to notify
	 * before the RecyclerView sees the new size and rows.
	 */
	public void setNewList(ArrayList<HomeWorkBean> lstHomeWorkBeans) {
    	this.lstHomeWorkBeans = lstHomeWorkBeans;
    }

    /**
     * Fills an image or plain row. It loads the picture when homework_file is set, maps file_exist
     * to the overlay and spinner, fills the text labels, and stores positions and beans in tags
     * for OnClick. Holders are recycled between rows, so any view that a branch here does not set
     * keeps the previous row's state; this happens in the file_exist chain and for the poster
     * label.
     */
    private void configureViewHolder1(ViewHolder1 holder1, int pos) {
        final HomeWorkBean HomeWorkBeans = lstHomeWorkBeans.get(pos);

        if (HomeWorkBeans.homework_file == null || HomeWorkBeans.homework_file.equalsIgnoreCase("")) {
            holder1.frmImage.setVisibility(View.GONE);
        }
        else {
            holder1.frmImage.setVisibility(View.VISIBLE);
            holder1.img_msg_picture.setVisibility(View.VISIBLE);

            try {

                // A string that new URL rejects throws, is caught below, and skips the Glide load.
                // fitCenter scales the picture to fit inside the view and keeps its aspect ratio.
                URL Image_URL = new URL(HomeWorkBeans.homework_file);
                if (Image_URL.equals(null))
                    holder1.img_msg_picture.setVisibility(View.GONE);

                RequestOptions options = new RequestOptions().fitCenter();

                Glide.with(thisContext)

                        .load(Image_URL)
                        .apply(options)
                        .into(holder1.img_msg_picture);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // DownloadFileFromURL sets D when it starts and Y or N when it ends. Y hides both the blur
        // overlay and the spinner, D shows only the spinner, N shows only the overlay, and any
        // other value leaves both as the recycled view had them.
        if (HomeWorkBeans.file_exist.equalsIgnoreCase("Y")) {
            holder1.frmBlur.setVisibility(View.GONE);
            holder1.ProgressBar.setVisibility(View.GONE);

        } else if (HomeWorkBeans.file_exist.equalsIgnoreCase("D")) {
            holder1.frmBlur.setVisibility(View.GONE);
            holder1.ProgressBar.setVisibility(View.VISIBLE);

        } else if (HomeWorkBeans.file_exist.equalsIgnoreCase("N")) {
            holder1.frmBlur.setVisibility(View.VISIBLE);
            holder1.ProgressBar.setVisibility(View.GONE);
        }
        holder1.lblHomeworkTitle.setText(HomeWorkBeans.title);

        // Linkify scans the text already in the view, so it must run after setText. ALL turns web,
        // email, phone and map addresses into links drawn in the color set below.
        holder1.lblHomeworkDescription.setText(HomeWorkBeans.description);
        Linkify.addLinks(holder1.lblHomeworkDescription, Linkify.ALL);
        holder1.lblHomeworkDescription.setLinkTextColor(Color.parseColor("#2f6699"));
        if (HomeWorkBeans.save_as_draft.equalsIgnoreCase("yes")) {

        }
        // Shows created_date and added_time joined by two spaces when created_date is non-blank,
        // and submission_date alone otherwise.
        if (HomeWorkBeans != null
                && null != HomeWorkBeans.created_date && !HomeWorkBeans.created_date.equalsIgnoreCase(""))
            holder1.lblHomeworkDueDate.setText(HomeWorkBeans.created_date + "  "
                    + HomeWorkBeans.added_time);
        else
            holder1.lblHomeworkDueDate.setText(HomeWorkBeans.submission_date);

        // A blank or "0" count hides the reply label; any other value, for example "3", shows
        // "Parents Reply (3)". imgReply is hidden in both branches, so the label is the only
        // visible reply control.
        if (HomeWorkBeans.response_count.trim().equalsIgnoreCase("") || HomeWorkBeans.response_count.equalsIgnoreCase("0")) {
            holder1.imgReply.setVisibility(View.GONE);
            holder1.lblResponseCount.setVisibility(View.GONE);
        } else {
            holder1.imgReply.setVisibility(View.GONE);
            holder1.lblResponseCount.setVisibility(View.VISIBLE);
            holder1.lblResponseCount.setText("Parents Reply (" + HomeWorkBeans.response_count + ")");
        }
        // Rows with assigned classes get a gray background and a "Class: ..." label with the draft
        // label hidden. Rows without them show the draft label on a white background.
        if (!HomeWorkBeans.assigned_classes.trim().equalsIgnoreCase("")) {
            holder1.lblDraft.setVisibility(View.GONE);
            holder1.frmBg.setBackgroundColor(Utilities.getColor(thisActivity, R.color.homework_list_inflate_gray));

            holder1.lblAssignedClasses.setVisibility(View.VISIBLE);
            holder1.lblAssignedClasses.setText("Class: " + HomeWorkBeans.assigned_classes);
        } else {
            holder1.lblDraft.setVisibility(View.VISIBLE);
            holder1.frmBg.setBackgroundColor(Utilities.getColor(thisActivity, R.color.white));

            holder1.lblAssignedClasses.setVisibility(View.GONE);
        }
        // If either field is null, the label is left untouched and keeps the text from the row
        // this holder showed before. added_time is checked here but not printed.
        if (HomeWorkBeans.added_by != null && HomeWorkBeans.added_time != null) {
            holder1.lbl_name_time.setText("Posted by " + HomeWorkBeans.added_by);
        }
        // Set to false again below when editaccess is not "1".
        holder1.lblHomeworkDescription.setClickable(true);

        // The image views carry their position under resource-id keys, so OnClick can read it with
        // getTag(key) without clashing with other tags. These are bind-time positions, read back
        // as indexes into lstHomeWorkBeans.
        holder1.img_msg_picture.setTag(R.string.image_set_position, pos);
        holder1.img_download.setTag(R.string.image_download_position, pos);
        holder1.img_download.setOnClickListener(new OnClick());
        holder1.img_msg_picture.setOnClickListener(new OnClick());


        // The reply views carry the bean itself, which OnClick checks with instanceof before
        // opening responses. The background views and the description carry a bare Integer that
        // OnClick casts to int.
        holder1.lblResponseCount.setTag(HomeWorkBeans);
        holder1.imgReply.setTag(HomeWorkBeans);
        holder1.frmBg.setTag(pos);
        holder1.lnrBg.setTag(pos);
        holder1.lblHomeworkDescription.setTag(pos);
        // The null and blank checks are covered by equals("1"), so only the exact value 1 attaches
        // the edit and reply listeners. setOnClickListener also makes each view clickable, and
        // every view gets its own OnClick instance, which holds no state.
        if (HomeWorkBeans.editaccess != null && !HomeWorkBeans.editaccess.equalsIgnoreCase("")
                && HomeWorkBeans.editaccess.equalsIgnoreCase("1")) {

            holder1.frmBg.setClickable(true);
            holder1.lnrBg.setClickable(true);
            holder1.lblHomeworkDescription.setClickable(true);
            holder1.lblResponseCount.setClickable(true);
            holder1.imgReply.setClickable(true);
            holder1.frmBg.setOnClickListener(new OnClick());
            holder1.lnrBg.setOnClickListener(new OnClick());
            holder1.lblHomeworkDescription.setOnClickListener(new OnClick());
            holder1.lblResponseCount.setOnClickListener(new OnClick());
            holder1.imgReply.setOnClickListener(new OnClick());
        } else {
            // setClickable(false) stops these views from reporting taps, while a listener attached
            // when the holder last showed an editable row stays attached.
            holder1.frmBg.setClickable(false);
            holder1.lnrBg.setClickable(false);
            holder1.lblHomeworkDescription.setClickable(false);
            holder1.lblResponseCount.setClickable(false);
            holder1.imgReply.setClickable(false);
        }
    }


    /**
     * Binds document rows the same way configureViewHolder1 binds picture rows, except that it
     * takes the file name from the URL instead of loading a picture, picks an icon from the bean's
     * extension, and also ties the download button to file_exist.
     */
    private void configureViewHolder7(ViewHolder7 holder7, int pos) {
        final HomeWorkBean HomeWorkBeans = lstHomeWorkBeans.get(pos);

        if (HomeWorkBeans == null || HomeWorkBeans.homework_file == null
                || HomeWorkBeans.homework_file.equalsIgnoreCase("")) {
            holder7.frmImage.setVisibility(View.GONE);
            holder7.img_doc_picture.setVisibility(View.GONE);

        } else {
            holder7.frmImage.setVisibility(View.VISIBLE);
            holder7.img_doc_picture.setVisibility(View.VISIBLE);

            try {

                String doc_file_name3 = HomeWorkBeans.homework_file;
                // The name is the last "/"-separated part of the URL, so ".../hw/notes.docx" gives
                // "notes.docx", and the part after the last dot, "docx", is only logged.
                // String.split drops trailing empty parts, so a URL ending in "/" yields the
                // segment before it, and a name with no dot logs whole as the suffix.
                String doc_file_name1 = doc_file_name3
                        .split("/")[(doc_file_name3.split("/").length) - 1];
                String doc_file_name2 = doc_file_name1
                        .substring(doc_file_name1.lastIndexOf(".") + 1);

                Utilities.logD("doc_file_name1" + doc_file_name1);
                Utilities.logD("doc_file_name2" + doc_file_name2);
                Utilities.logD("doc_file_name3" + doc_file_name3);
                holder7.lblFileName.setText(doc_file_name1);

                // The icon comes from the bean's extension field, not from the URL, compared
                // without case. pdf, xls, xlsx, doc and docx each have a drawable; any other or
                // missing extension hides the icon and clears the file name set above.
                if (HomeWorkBeans.extension != null
                        && !HomeWorkBeans.extension
                        .equalsIgnoreCase("")
                        && HomeWorkBeans.extension
                        .equalsIgnoreCase("pdf")) {
                    holder7
                            .img_doc_picture
                            .setImageDrawable(thisActivity
                                    .getResources().getDrawable(
                                            R.drawable.pdf));
                } else if (HomeWorkBeans.extension != null
                        && !HomeWorkBeans.extension
                        .equalsIgnoreCase("")
                        && HomeWorkBeans.extension
                        .equalsIgnoreCase("xls")) {
                    holder7
                            .img_doc_picture
                            .setImageDrawable(thisActivity
                                    .getResources().getDrawable(
                                            R.drawable.xls));
                } else if (HomeWorkBeans.extension != null
                        && !HomeWorkBeans.extension
                        .equalsIgnoreCase("")
                        && HomeWorkBeans.extension
                        .equalsIgnoreCase("xlsx")) {
                    holder7
                            .img_doc_picture
                            .setImageDrawable(thisActivity
                                    .getResources().getDrawable(
                                            R.drawable.xlxs));
                } else if (HomeWorkBeans.extension != null
                        && !HomeWorkBeans.extension
                        .equalsIgnoreCase("")
                        && HomeWorkBeans.extension
                        .equalsIgnoreCase("doc")) {
                    holder7
                            .img_doc_picture
                            .setImageDrawable(thisActivity
                                    .getResources().getDrawable(
                                            R.drawable.doc));
                } else if (HomeWorkBeans.extension != null
                        && !HomeWorkBeans.extension
                        .equalsIgnoreCase("")
                        && HomeWorkBeans.extension
                        .equalsIgnoreCase("docx")) {
                    holder7
                            .img_doc_picture
                            .setImageDrawable(thisActivity
                                    .getResources().getDrawable(
                                            R.drawable.docx));
                } else {
                    holder7.img_doc_picture.setVisibility(View.GONE);
                    holder7.lblFileName.setText("");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The download button shows only in state N. In state D only the spinner shows, and in
        // state Y neither does.
        if (HomeWorkBeans.file_exist.equalsIgnoreCase("Y")) {
            holder7.frmBlur.setVisibility(View.GONE);
            holder7.img_doc_download.setVisibility(View.GONE);
            holder7.ProgressBar.setVisibility(View.GONE);

        } else if (HomeWorkBeans.file_exist.equalsIgnoreCase("D")) {
            holder7.frmBlur.setVisibility(View.GONE);
            holder7.img_doc_download.setVisibility(View.GONE);
            holder7.ProgressBar.setVisibility(View.VISIBLE);

        } else if (HomeWorkBeans.file_exist.equalsIgnoreCase("N")) {
            holder7.frmBlur.setVisibility(View.VISIBLE);
            holder7.img_doc_download.setVisibility(View.VISIBLE);
            holder7.ProgressBar.setVisibility(View.GONE);
            // The button image is set again on every bind in state N, so a recycled holder always
            // shows the download drawable here.
            holder7.img_doc_download.setImageDrawable(thisActivity
                    .getResources().getDrawable(R.drawable.download_audio));
        }

        // From here on, the text, reply-count, class and edit-access handling match
        // configureViewHolder1 line for line.
        holder7.lblHomeworkTitle.setText(HomeWorkBeans.title);

        holder7.lblHomeworkDescription.setText(HomeWorkBeans.description);
        Linkify.addLinks(holder7.lblHomeworkDescription, Linkify.ALL);
        holder7.lblHomeworkDescription.setLinkTextColor(Color.parseColor("#2f6699"));
        if (HomeWorkBeans.save_as_draft.equalsIgnoreCase("yes")) {

        }
        if (HomeWorkBeans != null
                && null != HomeWorkBeans.created_date && !HomeWorkBeans.created_date.equalsIgnoreCase(""))
            holder7.lblHomeworkDueDate.setText(HomeWorkBeans.created_date + "  "
                    + HomeWorkBeans.added_time);
        else
            holder7.lblHomeworkDueDate.setText(HomeWorkBeans.submission_date);

        if (HomeWorkBeans.response_count.trim().equalsIgnoreCase("") || HomeWorkBeans.response_count.equalsIgnoreCase("0")) {
            holder7.imgReply.setVisibility(View.GONE);
            holder7.lblResponseCount.setVisibility(View.GONE);
        } else {
            holder7.imgReply.setVisibility(View.GONE);
            holder7.lblResponseCount.setVisibility(View.VISIBLE);
            holder7.lblResponseCount.setText("Parents Reply (" + HomeWorkBeans.response_count + ")");
        }
        if (!HomeWorkBeans.assigned_classes.trim().equalsIgnoreCase("")) {
            holder7.lblDraft.setVisibility(View.GONE);
            holder7.frmBg.setBackgroundColor(Utilities.getColor(thisActivity, R.color.homework_list_inflate_gray));

            holder7.lblAssignedClasses.setVisibility(View.VISIBLE);
            holder7.lblAssignedClasses.setText("Class: " + HomeWorkBeans.assigned_classes);
        } else {
            holder7.lblDraft.setVisibility(View.VISIBLE);
            holder7.frmBg.setBackgroundColor(Utilities.getColor(thisActivity, R.color.white));

            holder7.lblAssignedClasses.setVisibility(View.GONE);
        }

        if (HomeWorkBeans.added_by != null && HomeWorkBeans.added_time != null) {
            holder7.lbl_name_time.setText("Posted by " + HomeWorkBeans.added_by);
        }
        holder7.lblHomeworkDescription.setClickable(true);

        // Both document views use the same doc_download_position key, so a tap on the icon or on
        // the button reaches the same OnClick case with the same position.
        holder7.img_doc_picture.setTag(R.string.doc_download_position, pos);
        holder7.img_doc_download.setTag(R.string.doc_download_position, pos);
        holder7.img_doc_download.setOnClickListener(new OnClick());
        holder7.img_doc_picture.setOnClickListener(new OnClick());


        holder7.lblResponseCount.setTag(HomeWorkBeans);
        holder7.imgReply.setTag(HomeWorkBeans);
        holder7.frmBg.setTag(pos);
        holder7.lnrBg.setTag(pos);
        holder7.lblHomeworkDescription.setTag(pos);
        if (HomeWorkBeans.editaccess != null && !HomeWorkBeans.editaccess.equalsIgnoreCase("")
                && HomeWorkBeans.editaccess.equalsIgnoreCase("1")) {

            holder7.frmBg.setClickable(true);
            holder7.lnrBg.setClickable(true);
            holder7.lblHomeworkDescription.setClickable(true);
            holder7.lblResponseCount.setClickable(true);
            holder7.imgReply.setClickable(true);
            holder7.frmBg.setOnClickListener(new OnClick());
            holder7.lnrBg.setOnClickListener(new OnClick());
            holder7.lblHomeworkDescription.setOnClickListener(new OnClick());
            holder7.lblResponseCount.setOnClickListener(new OnClick());
            holder7.imgReply.setOnClickListener(new OnClick());

        } else {
            holder7.frmBg.setClickable(false);
            holder7.lnrBg.setClickable(false);
            holder7.lblHomeworkDescription.setClickable(false);
            holder7.lblResponseCount.setClickable(false);
            holder7.imgReply.setClickable(false);
        }


    }

    /**
     * Holder for the -1 view type. It keeps no view references, and frmBg is never assigned.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        FrameLayout frmBg;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }


    /**
     * Downloads one homework file to shared storage. The row at position is set to "D" while the
     * task runs and to "Y" when it ends, or back to "N" if it failed. filetype must be "picture"
     * or "doc"; any other value
     * leaves folderpath empty, so the file is written relative to the process's working directory.
     */
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Either "picture" or "doc"; onPreExecute and doInBackground compare it exactly, and
         * onPostExecute compares it without case.
         */
        String filetype = "";
        /**
         * Adapter position taken when the task was created; onPreExecute and onPostExecute use it
         * on the UI thread to find the bean.
         */
        int position;

        public DownloadFileFromURL(String filetype, int position) {

            this.filetype = filetype;
            this.position = position;
        }

        /**
         * Runs on the UI thread before doInBackground. Marking the row D and rebinding shows the
         * spinner and hides the download button at once, while any other filetype leaves the row
         * unchanged.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (filetype.equals("picture")) {

                lstHomeWorkBeans.get(position).file_exist = "D";
                notifyDataSetChanged();

            } else if (filetype.equals("doc")) {
                lstHomeWorkBeans.get(position).file_exist = "D";
                notifyDataSetChanged();
            }


        }


        /**
         * Runs on a worker thread with the file URL as its only argument. It returns null on
         * success and "failed" after any exception, and onPostExecute turns that into Y or N.
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;


            String folderpath = "";
            InputStream input = null;
            OutputStream output = null;

            try {
                URL url = new URL(f_url[0]);

                Utilities.print("current url=====" + url);
                String strFileUrl = String.valueOf(url);
                // Saved under the last URL segment, so ".../hw/sheet.xlsx" is written as
                // sheet.xlsx. These locals shadow the adapter fields with the same names.
                String strFileName = strFileUrl.split("/")[(strFileUrl.split("/").length) - 1];
                // This connection only supplies the content length. url.openStream opens a
                // separate connection for the bytes, read through an 8 KB buffer.
                URLConnection connection = url.openConnection();

                connection.connect();

                // getContentLength returns -1 when the server sends no length; the value is used
                // only for the progress percentage.
                int lenghtOfFile = connection.getContentLength();


                input = new BufferedInputStream(url.openStream(),
                        8192);

                // Pictures go to <external storage>/GalleRen_Pics and documents to
                // Downloads/GalleRen/GalleRen_Docs. The open and view handlers in
                // OnClick rebuild these same paths from the URL's last segment, so a change here
                // must be made there too.
                if (filetype.equals("picture")) {
                    folderpath = Environment.getExternalStorageDirectory()
                            + File.separator + "GalleRen_Pics";
                } else if (filetype.equals("doc")) {
                    folderpath = Environment
                            .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS)
                            + File.separator
                            + "GalleRen"
                            + File.separator + "GalleRen_Docs";
                }


                File cacheDir = new File(folderpath);

                if (!cacheDir.exists()) {
                    // mkdirs creates the whole chain, including Downloads/GalleRen for
                    // documents. Its result is ignored, and a folder that cannot be made shows up
                    // as an exception from FileOutputStream below.
                    cacheDir.mkdirs();
                }


                // Asks the media scanner to scan the folder path before the file is written; the
                // callback only logs the scanned path and its content URI.
                MediaScannerConnection.scanFile(thisActivity,
                        new String[]{cacheDir.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });


                // FileOutputStream creates the file or truncates an existing one with the same
                // name, so a second download of the same URL overwrites the first.
                File outputFile = new File(folderpath, strFileName);
                output = new FileOutputStream(outputFile);

                byte data[] = new byte[1024];
                long total = 0;

                // Each read fills at most 1024 bytes and returns -1 at end of stream. Only count
                // bytes are written, because the last read is usually short.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total is a long, so total * 100 does not overflow on large files; for
                    // example, 10240 of 51200 bytes gives 20. The value goes to onProgressUpdate.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    output.write(data, 0, count);
                }

                // Flushing and closing before returning means the file is complete by the time
                // onPostExecute marks the row Y.
                output.flush();

                output.close();
                input.close();


            } catch (Exception e) {
                // Any failure, such as a malformed URL, a folder that could not be made or a
                // network error, is logged and reported as "failed".
                Log.e("Error: ", "download failed", e);
                return "failed";
            }

            return null;
        }


        /**
         * Called on the UI thread for each publishProgress. It adds nothing to the default
         * behavior, so the spinner set by onPreExecute is the only progress shown.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);


        }


        /**
         * Runs on the UI thread with doInBackground's result, where null means success.
         */
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (filetype.equalsIgnoreCase("picture")) {
                file_from = "MyPicture";
            } else if (filetype.equalsIgnoreCase("doc")) {
                file_from = "Mydoc";
            }

            Utilities.print("file BroadcastSender position ====" + position);
            Utilities.print("image BroadcastSender size ====" + lstHomeWorkBeans.size());

            // file_from is a shared adapter field that holds the last finished task's type. Both
            // branches end with file_exist = "Y" (or "N" after a failure) on the row at the
            // position captured when the task was created. If the list was replaced in between,
            // that index refers to the new list, and both branches skip an out-of-range index.
            if (file_from.equalsIgnoreCase("MyPicture")) {
                try {
                    HomeWorkBean bean = lstHomeWorkBeans.get(position);
                    Utilities.print("image BroadcastReceiver file_pos ====" + position);
                    bean.file_exist = file_url == null ? "Y" : "N";

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (file_from.equalsIgnoreCase("Mydoc")) {
                if (position < lstHomeWorkBeans.size()) {
                    HomeWorkBean bean11 = lstHomeWorkBeans.get(position);
                    bean11.file_exist = file_url == null ? "Y" : "N";
                }
            }
            // Rebinds every row so the new flag shows, even if neither branch above changed a
            // bean.
            notifyDataSetChanged();
        }

    }

    /**
     * One listener type for every clickable row view. It dispatches on the clicked view's id and
     * reads positions or beans from the tags set during binding.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(final View v) {

            switch (v.getId()) {

                case R.id.frmBg:
                case R.id.lnrBg:
                case R.id.lblHomeworkDescription:
                    Utilities.logD("Test---->Clicked--->");

                    // Position stored as a plain Integer tag by the configure methods.
                    int position2 = (int) v.getTag();
                    final HomeWorkBean bean = lstHomeWorkBeans.get(position2);
                    // AddOrEditHomeworkFragment receives the bean under HomeWorkBean, plus the
                    // fixed values start=list, view=adapter and Mode=ManageHomeworkList.
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("HomeWorkBean", bean);
                    mBundle.putString("start", "list");
                    mBundle.putString("view", "adapter");
                    mBundle.putString("Mode", "ManageHomeworkList");
                    FragmentTransaction fragmentTransaction;
                    final int position = position2;
                    // When file_exist is N, a download starts for image and document rows before
                    // the fragment opens, and rows with a blank messagetype start none. Both
                    // branches commit the same fragment transaction, so the edit screen opens in
                    // every case while any download runs in the background.
                    if (bean.file_exist.equalsIgnoreCase("N")) {
                        final String file_url = bean.homework_file;
                        if (bean.messagetype.equalsIgnoreCase("image")) {
                            new DownloadFileFromURL("picture",
                                    position).execute(file_url);
                        } else if (bean.messagetype.equalsIgnoreCase("document")) {
                            new DownloadFileFromURL("doc", position)
                                    .execute(file_url);
                        }
                        final AddOrEditHomeworkFragment aoehf = new AddOrEditHomeworkFragment();
                        aoehf.setArguments(mBundle);
                        fragmentTransaction = thisActivity
                                .getFragmentManager().beginTransaction();
                        Utilities.setAnimation(fragmentTransaction);
                        // replace swaps whatever is in frmRoot for this fragment, and the
                        // back-stack entry lets Back return to the list.
                        fragmentTransaction.replace(R.id.frmRoot, aoehf,
                                "AddOrEditHomeworkFragment");
                        fragmentTransaction.addToBackStack("AddOrEditHomeworkFragment");
                        fragmentTransaction.commit();

                    } else {
                        final AddOrEditHomeworkFragment aoehf = new AddOrEditHomeworkFragment();
                        aoehf.setArguments(mBundle);
                        fragmentTransaction = thisActivity
                                .getFragmentManager().beginTransaction();
                        Utilities.setAnimation(fragmentTransaction);
                        fragmentTransaction.replace(R.id.frmRoot, aoehf,
                                "AddOrEditHomeworkFragment");
                        fragmentTransaction.addToBackStack("AddOrEditHomeworkFragment");
                        fragmentTransaction.commit();

                    }

                    break;

                case R.id.imgReply:
                case R.id.lblResponseCount:
                    // Only views tagged with a bean open responses; a view with an Integer tag is
                    // ignored.
                    if (v.getTag() instanceof HomeWorkBean) {
                        final HomeWorkBean hwb = (HomeWorkBean) v.getTag();
                        actionOpenResponses(hwb);
                    }
                    break;

                case R.id.img_doc_download:
                case R.id.img_doc_picture:

                    // TedPermission calls onPermissionGranted when the listed permissions are
                    // granted and onPermissionDenied otherwise, which here does nothing beyond
                    // showing the Common_Permission message. Unlike the two picture cases, this
                    // case also asks for RECORD_AUDIO.
                    TedPermission.with(thisActivity)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {

                                    int pos = (int) v.getTag(R.string.doc_download_position);
                                    final HomeWorkBean bean = lstHomeWorkBeans.get(pos);
                                    final String file_url = bean.homework_file;

                                    String folderPath = "";

                                    // folderPath and strFileName are set only when homework_file
                                    // is non-blank.
                                    if (bean.homework_file != null && !bean.homework_file.equalsIgnoreCase("")) {

                                        strFileUrl = bean.homework_file;

                                        strFileName = strFileUrl
                                                .split("/")[(strFileUrl.split("/").length) - 1];

                                        folderPath = Environment
                                                .getExternalStoragePublicDirectory(
                                                        Environment.DIRECTORY_DOWNLOADS)
                                                + File.separator
                                                + "GalleRen"
                                                + File.separator
                                                + "GalleRen_Docs";
                                    }

                                    // In state N a document download starts for this row, in state
                                    // Y the stored copy opens, and in state D, with a download
                                    // running, nothing happens.
                                    if (bean.file_exist.equalsIgnoreCase("N")) {
                                        new DownloadFileFromURL("doc", pos)
                                                .execute(file_url);
                                    } else if (bean.file_exist.equalsIgnoreCase("Y")) {

                                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                        StrictMode.setVmPolicy(builder.build());
                                        // Path of the downloaded copy, such as
                                        // <Downloads>/GalleRen/GalleRen_Docs/notes.docx, wrapped
                                        // as a file URI.
                                        final String SaveImagePath = folderPath
                                                + File.separator + strFileName;
                                        Uri A = Uri.fromFile(new File(SaveImagePath));
                                        Intent docView = new Intent(
                                                Intent.ACTION_VIEW);
                                        // FLAG_ACTIVITY_CLEAR_TOP is set on the viewing intent
                                        // that the chooser below wraps.
                                        docView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        strFileUrl = bean.homework_file;

                                        strFileName = strFileUrl
                                                .split("/")[(strFileUrl
                                                .split("/").length) - 1];

                                        final String extension = strFileName
                                                .substring(strFileName
                                                        .lastIndexOf(".") + 1);
                                        if (bean.extension != null
                                                && !bean.extension
                                                .equalsIgnoreCase("")
                                                && bean.extension
                                                .equalsIgnoreCase("pdf")) {
                                            docView.setDataAndType(A,
                                                    "application/pdf");
                                        } else if (bean.extension != null
                                                && !bean.extension
                                                .equalsIgnoreCase("")
                                                && bean.extension
                                                .equalsIgnoreCase("xls")) {
                                            docView.setDataAndType(A,
                                                    "application/vnd.ms-excel");
                                        } else if (bean.extension != null
                                                && !bean.extension
                                                .equalsIgnoreCase("")
                                                && bean.extension
                                                .equalsIgnoreCase("xlsx")) {
                                            docView.setDataAndType(
                                                    A,
                                                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                                        } else if (bean.extension != null
                                                && !bean.extension
                                                .equalsIgnoreCase("")
                                                && bean.extension
                                                .equalsIgnoreCase("doc")) {
                                            docView.setDataAndType(A,
                                                    "application/msword");
                                        } else if (bean.extension != null
                                                && !bean.extension
                                                .equalsIgnoreCase("")
                                                && bean.extension
                                                .equalsIgnoreCase("docx")) {
                                            docView.setDataAndType(
                                                    A,
                                                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                                        } else {


                                            docView.setDataAndType(A, "*/*");
                                        }
                                        // createChooser shows an app picker titled ChooseFile, and
                                        // the result returns to the activity with request code 0.
                                        // If no activity can handle the intent, the exception is
                                        // caught and ignored.
                                        try {
                                            thisActivity
                                                    .startActivityForResult(
                                                            Intent.createChooser(
                                                                    docView,
                                                                    "ChooseFile"),
                                                            0);
                                        } catch (ActivityNotFoundException e) {

                                        }
                                    }
                                }

                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                                }
                            })
                            .setDeniedMessage(thisActivity.getString(R.string.Common_Permission))
                            .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE
                                    , Manifest.permission.RECORD_AUDIO
                                    , Manifest.permission.CAMERA
                                    , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .check();

                    break;

                // Picture download button: state N starts a picture download for this row, and
                // states Y and D do nothing.
                case R.id.img_download:

                    TedPermission.with(thisActivity)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {

                                    // Position from the image_download_position tag set in
                                    // configureViewHolder1.
                                    int pos = (int) v.getTag(R.string.image_download_position);
                                    final HomeWorkBean bean = lstHomeWorkBeans.get(pos);
                                    final String file_url = bean.homework_file;

                                    if (bean.file_exist.equalsIgnoreCase("N")) {

                                        new DownloadFileFromURL("picture",
                                                pos).execute(file_url);
                                    } else if (bean.file_exist
                                            .equalsIgnoreCase("Y")) {
                                    }
                                }

                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                                }
                            })
                            .setDeniedMessage(thisActivity.getString(R.string.Common_Permission))
                            .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE
                                    , Manifest.permission.CAMERA
                                    , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .check();


                    break;

                case R.id.img_msg_picture:

                    TedPermission.with(thisActivity)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {

                                    // The viewer gets <external
                                    // storage>/GalleRen_Pics/<last URL segment>, the same
                                    // path DownloadFileFromURL writes pictures to.
                                    // MyMediaPlayerActivity receives the path even if that file
                                    // has not been downloaded yet. When homework_file is blank,
                                    // path is empty and the name left in strFileName from an
                                    // earlier call is used.
                                    int pos = (int) v.getTag(R.string.image_set_position);
                                    final HomeWorkBean bean = lstHomeWorkBeans.get(pos);
                                    Bundle mbundle = new Bundle();
                                    String path = "";
                                    if (bean.homework_file != null && !bean.homework_file.equalsIgnoreCase("")) {

                                        strFileUrl = bean.homework_file;

                                        strFileName = strFileUrl.split("/")[(strFileUrl.split("/").length) - 1];

                                        path = Environment.getExternalStorageDirectory() + File.separator
                                                + "GalleRen_Pics";

                                        File cacheDir = new File(path);
                                        // The folder scan is only requested here and does not hold
                                        // up the viewer; its callback only logs.
                                        MediaScannerConnection.scanFile(thisActivity, new String[]{cacheDir.toString()},
                                                null, new MediaScannerConnection.OnScanCompletedListener() {
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                                    }
                                                });
                                    }

                                    mbundle.putString("Image", path + "/" + strFileName);
                                    Intent intent = new Intent(thisActivity, MyMediaPlayerActivity.class);
                                    intent.putExtras(mbundle);
                                    thisActivity.startActivity(intent);
                                }

                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                                }
                            })
                            .setDeniedMessage(thisActivity.getString(R.string.Common_Permission))
                            .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE
                                    , Manifest.permission.CAMERA
                                    , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .check();


                    break;


                default:
                    break;
            }

        }

    }

    /**
     * Opens HomeworkResponsesFragment for one bean in place of the list and adds a back-stack
     * entry. The fragment gets the object that hwb.clone() returns, not the list's own instance;
     * if clone throws, the empty bean made on the next line is sent instead.
     */
    void actionOpenResponses(HomeWorkBean hwb) {
        HomeWorkBean tempHWBean = new HomeWorkBean();
        try {
            tempHWBean = (HomeWorkBean) hwb.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("HomeWorkBean", tempHWBean);
        // class_id, given to the constructor, goes with the bean so the responses screen knows the
        // class.
        bundle.putString("class_id", class_id);
        HomeworkResponsesFragment responseFragment = new HomeworkResponsesFragment();
        responseFragment.setArguments(bundle);
        FragmentTransaction ft = thisActivity.getFragmentManager()
                .beginTransaction();

        Utilities.setAnimation(ft);
        ft.replace(R.id.frmRoot, responseFragment,
                "HomeworkResponsesFragment");
        ft.addToBackStack("HomeworkResponsesFragment");
        ft.commit();
    }
}
