/*
 * Lists homework responses for a class in a RecyclerView and lets the teacher mark each one good
 * or unsatisfactory with a reason, call the parent, message them, or fetch the attached image or
 * document. onBindViewHolder sends HWResponseBean items to configureViewHolder1, which fills the
 * row, stores the bean as the tag of the row's frmBg frame, and attaches listeners that find that
 * bean again through the frame or through a stored position. Feedback taps go through actionCheck
 * and actionShowSpinner, which change the bean in place, and actionUpdateTeacherResponse then
 * posts it with UpdateteacherResponseTask on a single-thread executor. Attachments are fetched by
 * DownloadFileFromURL. It moves a bean's file_exist from "N" to "D" and then to "Y" or back to
 * "N", and each rebind turns that value into the row's blur, download icon and progress bar.
 */
package com.galleren.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.galleren.MyMediaPlayerActivity;
import com.galleren.R;
import com.galleren.apihelp.FormDataModel;
import com.galleren.apihelp.OkHttpHelper;
import com.galleren.bean.HWResponseBean;
import com.galleren.fragments.SendMessagePreviewFragment1;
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

import org.json.JSONObject;

/**
 * Has two view types. Items that are HWResponseBean get the full response layout and bound
 * content. Any other item gets a plain single-text row with nothing bound into it.
 */
public class HomeworkResponseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns this code for HWResponseBean items and -1 for anything else. -1
     * falls into the default branch of onCreateViewHolder.
     */
    public static final int HOME_WORKS_RESPONSE_BEAN = 1;

    Activity thisActivity;
    Handler mHandler;
    Resources res;
    /**
     * The list is kept by reference, not copied. Bind, clicks and download tasks cast entries to
     * HWResponseBean and write feedback, comment and file_exist straight into those shared
     * objects.
     */
    ArrayList<?> lstHWResponseBean;
    /**
     * Reason choices shown in each row's spinner. Binding reads entry 0 as the fallback reason, so
     * the list needs at least one entry whenever an HWResponseBean row is bound.
     */
    ArrayList<String> lstReason;

    Object data;
    Handler handler;
    /**
     * One progress dialog shared by all feedback updates. Null means none is showing, and the null
     * checks when showing and dismissing keep a second dialog from stacking on an open one.
     */
    ProgressDialog loading;
    /**
     * strFileUrl, strFileName and file_from are shared by the click handlers and the download
     * task. class_id is passed on to the message preview fragment.
     */
    String strFileUrl = "", strFileName = "", file_from = "", class_name = "", class_id = "";


    /**
     * class_id1 is kept for the message screen's arguments. The list and reason list are held as
     * given, so later changes the caller makes to them show up here.
     */
    public HomeworkResponseAdapter(Activity activity, ArrayList<?> homeworks, Handler handler, ArrayList<String> reason, String class_id1) {
        this.thisActivity = activity;
        this.mHandler = handler;
        res = activity.getResources();
        lstHWResponseBean = homeworks;
        lstReason = reason;
        class_id = class_id1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder type follows the code from getItemViewType. Code 1 inflates the response
        // layout into ViewHolder1, and anything else gets the platform's single-line text layout
        // in ViewHolder.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view;
        switch (viewType) {
            case HOME_WORKS_RESPONSE_BEAN:
                view = inflater.inflate(R.layout.inflate_homework_responses, parent, false);
                viewHolder = new ViewHolder1(view);
                break;
            default:
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                viewHolder = new ViewHolder(view);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // The current item is stored on the adapter before dispatch. Only response rows go on
            // to configureViewHolder1, and other rows are left as inflated.
            data = lstHWResponseBean.get(position);
            switch (holder.getItemViewType()) {
                case HOME_WORKS_RESPONSE_BEAN:
                    ViewHolder1 hwViewHolder = (ViewHolder1) holder;
                    configureViewHolder1(hwViewHolder, position);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // This decides the view type from the runtime class of the item alone, so the list can mix
        // types and non-bean entries fall back to -1.
        if (lstHWResponseBean.get(position) instanceof HWResponseBean)
            return HOME_WORKS_RESPONSE_BEAN;

        return -1;
    }

    @Override
    public int getItemCount() {
        return lstHWResponseBean.size();
    }

    /**
     * This only swaps the reference. The caller must call a notify method afterwards, or the
     * RecyclerView keeps its old item count and rows.
     */
    public void setNewList(ArrayList<?> hwResponseList) {
        lstHWResponseBean = hwResponseList;
    }

    /**
     * Fills one response row from the bean at position. It sets up the attachment area by filetype
     * and the download state by file_exist, then fills the text fields. It tags the views so the
     * listeners can find the bean or position, rebuilds the reason spinner, and last brings both
     * check images and the bean's feedback into line with each other.
     */
    void configureViewHolder1(ViewHolder1 vh1, int position) {
        HWResponseBean hwResponseBean = (HWResponseBean) lstHWResponseBean.get(position);
        // This only puts the check drawable on the matching image. The actionCheck calls at the
        // end of this method set both images and their tags, so the recycled row's old state is
        // replaced there.
        if (hwResponseBean != null && hwResponseBean.teacher_feedback != null && !hwResponseBean.teacher_feedback.equalsIgnoreCase("") && hwResponseBean.teacher_feedback.equalsIgnoreCase("unsatisfactory")) {
            vh1.imgCheckUnsatisfactory.setImageResource(R.drawable.check);
        } else if (hwResponseBean != null && hwResponseBean.teacher_feedback != null && !hwResponseBean.teacher_feedback.equalsIgnoreCase("") && hwResponseBean.teacher_feedback.equalsIgnoreCase("good")) {
            vh1.imgCheckGood.setImageResource(R.drawable.check);
        }


        // Image attachments. A filetype that is neither "image" nor "document" leaves both
        // attachment areas as the recycled row last had them.
        if (hwResponseBean.filetype != null && !hwResponseBean.filetype.equalsIgnoreCase("") && hwResponseBean.filetype.equalsIgnoreCase("image")) {
            if (hwResponseBean.response_attachment != null && !hwResponseBean.response_attachment.equalsIgnoreCase("")) {
                vh1.lnrResponseImg.setVisibility(View.VISIBLE);
                vh1.frm_res_Image.setVisibility(View.VISIBLE);
                vh1.img_msg_picture.setVisibility(View.VISIBLE);
                try {
                    // A string that is not a valid URL throws MalformedURLException here. That is
                    // caught below, so the row stays visible but no picture is loaded.
                    URL logo = new URL(hwResponseBean.response_attachment);
                    if (logo.equals(null)) {
                        vh1.img_msg_picture.setVisibility(View.GONE);
                    }

                    String str_doc_attachment = hwResponseBean.response_attachment;
                    // This takes the last path segment and the text after its last dot. For
                    // example "a/b/photo.jpg" gives "photo.jpg" and "jpg". With no dot,
                    // lastIndexOf gives -1 and substring(0) returns the whole name.
                    String doc_attachment = str_doc_attachment.split("/")[str_doc_attachment.split("/").length - 1];
                    String doc_file_name = doc_attachment.substring(doc_attachment.lastIndexOf(".") + 1);
                    Utilities.logD("doc_file_name image" + doc_attachment);
                    Utilities.logD("doc_file_extension image" + doc_file_name);
                    Utilities.logD("doc_file_url image" + logo);
                    vh1.lblFileNameImage.setVisibility(View.GONE);
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions = requestOptions.fitCenter();
                    // Glide loads the URL into the image view off the main thread. fitCenter
                    // scales it to fit inside the view while keeping its aspect ratio.
                    Glide.with(thisActivity).load(logo).apply(requestOptions).into(vh1.img_msg_picture);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                vh1.lnrResponseImg.setVisibility(View.GONE);
                vh1.frm_res_Image.setVisibility(View.GONE);
            }


            // "Y" hides the blur and the progress bar, "D" (download running) shows only the
            // progress bar, and "N" shows the blur. These are the same values the image click
            // handlers check before downloading or opening.
            if (hwResponseBean.file_exist.equalsIgnoreCase("Y")) {
                vh1.frm_res_Blur.setVisibility(View.GONE);
                vh1.ProgressBarResponse.setVisibility(View.GONE);
            } else if (hwResponseBean.file_exist.equalsIgnoreCase("D")) {
                vh1.frm_res_Blur.setVisibility(View.GONE);
                vh1.ProgressBarResponse.setVisibility(View.VISIBLE);
            } else if (hwResponseBean.file_exist.equalsIgnoreCase("N")) {
                vh1.frm_res_Blur.setVisibility(View.VISIBLE);
                vh1.ProgressBarResponse.setVisibility(View.GONE);
            }

        } else if (hwResponseBean.filetype != null && !hwResponseBean.filetype.equalsIgnoreCase("") && hwResponseBean.filetype.equalsIgnoreCase("document")) {


            // Document attachments: the name label shows the URL's last path segment, and the icon
            // depends on the bean's extension field rather than on the URL's suffix.
            if (hwResponseBean != null && hwResponseBean.response_attachment != null && !hwResponseBean.response_attachment.equalsIgnoreCase("")) {
                vh1.lnrResponseDoc.setVisibility(View.VISIBLE);
                vh1.frmImage.setVisibility(View.VISIBLE);
                vh1.img_doc_picture.setVisibility(View.VISIBLE);
                try {
                    String str_doc_attachment_name = hwResponseBean.response_attachment;
                    // For example "uploads/hw12.docx" puts "hw12.docx" in the label. The suffix is
                    // worked out here for logging only, and the icon check below uses
                    // hwResponseBean.extension.
                    String doc_file_name = str_doc_attachment_name.split("/")[str_doc_attachment_name.split("/").length - 1];
                    String doc_file_name_ext = doc_file_name.substring(doc_file_name.lastIndexOf(".") + 1);
                    Utilities.logD("doc_file_name1" + doc_file_name);
                    Utilities.logD("doc_file_name2" + doc_file_name_ext);
                    Utilities.logD("doc_file_name3" + str_doc_attachment_name);
                    vh1.lblFileName.setText(doc_file_name);


                    // Only pdf, xls, xlsx, doc and docx have icons. Any other extension hides the
                    // icon and clears the file name label.
                    if (hwResponseBean.extension != null && !hwResponseBean.extension.equalsIgnoreCase("") && hwResponseBean.extension.equalsIgnoreCase("pdf")) {
                        vh1.img_doc_picture.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.pdf));
                    } else if (hwResponseBean.extension != null && !hwResponseBean.extension.equalsIgnoreCase("") && hwResponseBean.extension.equalsIgnoreCase("xls")) {
                        vh1.img_doc_picture.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.xls));
                    } else if (hwResponseBean.extension != null && !hwResponseBean.extension.equalsIgnoreCase("") && hwResponseBean.extension.equalsIgnoreCase("xlsx")) {
                        vh1.img_doc_picture.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.xlxs));
                    } else if (hwResponseBean.extension != null && !hwResponseBean.extension.equalsIgnoreCase("") && hwResponseBean.extension.equalsIgnoreCase("doc")) {
                        vh1.img_doc_picture.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.doc));
                    } else if (hwResponseBean.extension != null && !hwResponseBean.extension.equalsIgnoreCase("") && hwResponseBean.extension.equalsIgnoreCase("docx")) {
                        vh1.img_doc_picture.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.docx));
                    } else {
                        vh1.img_doc_picture.setVisibility(View.GONE);
                        vh1.lblFileName.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                vh1.frmImage.setVisibility(View.GONE);
                vh1.img_doc_picture.setVisibility(View.GONE);
                vh1.lnrResponseDoc.setVisibility(View.GONE);
            }
            // This is the same three-state mapping as for images. With "N" the download icon is
            // shown on the blur so tapping it starts DownloadFileFromURL, and "D" shows only the
            // progress bar while the download runs.
            if (hwResponseBean.file_exist.equalsIgnoreCase("Y")) {
                vh1.frmBlur.setVisibility(View.GONE);
                vh1.img_doc_download.setVisibility(View.GONE);
                vh1.ProgressBar.setVisibility(View.GONE);
            } else if (hwResponseBean.file_exist.equalsIgnoreCase("D")) {
                vh1.frmBlur.setVisibility(View.GONE);
                vh1.img_doc_download.setVisibility(View.GONE);
                vh1.ProgressBar.setVisibility(View.VISIBLE);
            } else if (hwResponseBean.file_exist.equalsIgnoreCase("N")) {
                vh1.frmBlur.setVisibility(View.VISIBLE);
                vh1.img_doc_download.setVisibility(View.VISIBLE);
                vh1.ProgressBar.setVisibility(View.GONE);
                vh1.img_doc_download.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.download_audio));
            }
        }

        vh1.lblResponseTitle.setText(hwResponseBean.student_name);
        vh1.lblResponseDesc.setText(hwResponseBean.parent_comment);
        // Date and time are joined with one space, so a null field shows up as the text "null".
        vh1.lblResponseDate.setText(hwResponseBean.submission_date + " " + hwResponseBean.submission_time);
        vh1.lblResponseClassName.setText("Class " + hwResponseBean.class_name);

        // The bean is stored as frmBg's plain tag. The feedback, reason, call and message
        // listeners get frmBg from their VIEW_TAG1 tag and read the bean from it. This is reset on
        // every bind, so a recycled row always points at its current bean.
        vh1.frmBg.setTag(hwResponseBean);

        vh1.lnrCheckGood.setTag(R.integer.VIEW_TAG1, vh1.frmBg);
        vh1.lnrCheckGood.setOnClickListener(new OnClick());

        vh1.lnrCheckUnsatisfactory.setTag(R.integer.VIEW_TAG1, vh1.frmBg);
        vh1.lnrCheckUnsatisfactory.setOnClickListener(new OnClick());

        vh1.lnrCheckUnsatisfactory.setTag(R.integer.VIEW_TAG1, vh1.frmBg);
        vh1.lnrCheckUnsatisfactory.setOnClickListener(new OnClick());

        vh1.rytReason.setTag(R.integer.VIEW_TAG1, vh1.frmBg);
        vh1.rytReason.setOnClickListener(new OnClick());

        vh1.lnrMakeCall.setTag(R.integer.VIEW_TAG1, vh1.frmBg);
        vh1.lnrMakeCall.setOnClickListener(new OnClick());

        vh1.lnrMessage.setTag(R.integer.VIEW_TAG1, vh1.frmBg);
        vh1.lnrMessage.setOnClickListener(new OnClick());


        // The download and open handlers look the bean up by the position stored here. Both
        // document views share the doc_download_position key.
        vh1.img_doc_picture.setTag(R.string.doc_download_position, position);
        vh1.img_doc_download.setTag(R.string.doc_download_position, position);
        vh1.img_doc_download.setOnClickListener(new OnClick());
        vh1.img_doc_picture.setOnClickListener(new OnClick());

        // The picture view and its download button use different tag keys, and each click case
        // reads the key that matches its own view.
        vh1.img_msg_picture.setTag(R.string.image_set_position, position);
        vh1.img_download.setTag(R.string.image_download_position, position);
        vh1.img_download.setOnClickListener(new OnClick());
        vh1.img_msg_picture.setOnClickListener(new OnClick());


        vh1.spnReason.setTag(R.integer.VIEW_TAG1, vh1.frmBg);
        // The old listener is removed before the adapter and selection are replaced. A recycled
        // row then cannot pass the new selection to a listener and post an update for the wrong
        // bean.
        vh1.spnReason.setOnItemSelectedListener(null);
        ArrayAdapter<String> reason = new ArrayAdapter<>(thisActivity, R.layout.spinner_text, lstReason);
        vh1.spnReason.setAdapter(reason);
        reason.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // indexOf returns -1 for a comment not in the list (including null), and Math.max turns
        // that into 0. For example, a saved "Late" that is no longer a choice selects the first
        // reason. Passing false selects without animation.
        vh1.spnReason.setSelection(Math.max(lstReason.indexOf(hwResponseBean.teacher_comment), 0), false);
        // Android also reports a selection once the adapter is attached. The saved reason is
        // selected before the listener is attached, so that report triggers no update.
        vh1.spnReason.setOnItemSelectedListener(new OnItemSelectedListener());
        reason.notifyDataSetChanged();
        // When the saved comment is not a choice, the first reason is written into the bean too. A
        // later unsatisfactory update then sends the reason the label shows.
        if (lstReason.indexOf(hwResponseBean.teacher_comment) != -1) {
            vh1.lblReasonSpinner.setText(hwResponseBean.teacher_comment);
        } else {
            vh1.lblReasonSpinner.setText(lstReason.get(0));
            hwResponseBean.teacher_comment = lstReason.get(0);
        }


        // Calling actionCheck with forced states also rewrites the bean through actionShowSpinner.
        // For "good", both calls end with feedback "good" and an empty comment. For
        // "unsatisfactory", both end with the comment taken from lblReasonSpinner, which was just
        // set above. With any other feedback the check images keep their recycled state.
        if (hwResponseBean.teacher_feedback.equalsIgnoreCase("unsatisfactory")) {
            actionCheck("unchecked", vh1.imgCheckGood, vh1.frmBg);
            actionCheck("checked", vh1.imgCheckUnsatisfactory, vh1.frmBg);
        } else if (hwResponseBean.teacher_feedback.equalsIgnoreCase("good")) {
            actionCheck("checked", vh1.imgCheckGood, vh1.frmBg);
            actionCheck("unchecked", vh1.imgCheckUnsatisfactory, vh1.frmBg);
        }

        // Tapping the row background is handled by the frmBg case of OnClick, which reads the bean
        // from this frame's tag.
        vh1.frmBg.setOnClickListener(new OnClick());
    }


    /**
     * "checked" and "unchecked" force that state, while an empty text toggles the current one.
     * Toggling reads the image's tag; any tag other than "checked", including none, counts as
     * unchecked.
     */
    void actionCheck(String text, ImageView imageView, FrameLayout frame) {

        // The lookup searches only inside the row's frmBg frame. The reason row, both check images
        // and the reason label must sit inside that frame in the layout, or the lookups return
        // null.
        RelativeLayout rytReason = frame.findViewById(R.id.rytReason);
        if (!text.equalsIgnoreCase("")) {
            if (text.equalsIgnoreCase("checked")) {
                imageView.setImageResource(R.drawable.check);
                imageView.setTag("checked");
                actionShowSpinner(true, rytReason, imageView, frame);
            } else {
                imageView.setImageResource(R.drawable.uncheck);
                imageView.setTag("unchecked");
                actionShowSpinner(false, rytReason, imageView, frame);
            }
        } else {
            if (String.valueOf(imageView.getTag()).equalsIgnoreCase("checked")) {
                imageView.setImageResource(R.drawable.uncheck);
                imageView.setTag("unchecked");
                actionShowSpinner(false, rytReason, imageView, frame);
            } else {
                imageView.setImageResource(R.drawable.check);
                imageView.setTag("checked");
                actionShowSpinner(true, rytReason, imageView, frame);
            }
        }
    }


    /**
     * This keeps the two choices mutually exclusive. Checking one unchecks the other, and
     * unchecking one checks the other, so exactly one stays selected. The bean is updated to
     * match: "unsatisfactory" keeps the reason label's text as the comment, and "good" clears it.
     * The reason row is shown only when unsatisfactory becomes selected.
     */
    void actionShowSpinner(boolean showHide, RelativeLayout rytReason, ImageView img, FrameLayout fm) {
        // Both check images and the reason label are found in the same frame as the tapped image.
        // That frame's tag holds the bean, so the update always goes to this row's bean.
        ImageView imgCheckUnsatisfactory = fm.findViewById(R.id.imgCheckUnsatisfactory);
        ImageView imgCheckGood = fm.findViewById(R.id.imgCheckGood);
        TextView lblReasonSpinner = fm.findViewById(R.id.lblReasonSpinner);

        HWResponseBean hwResponseBean = (HWResponseBean) fm.getTag();
        // The tapped image's id picks which pair of rules applies. For example, unchecking the
        // good image shows the reason row, checks unsatisfactory and copies the label's current
        // reason, such as "Incomplete", into the bean.
        if (img.getId() == R.id.imgCheckUnsatisfactory) {
            if (showHide) {
                rytReason.setVisibility(View.VISIBLE);
                imgCheckGood.setImageResource(R.drawable.uncheck);
                imgCheckGood.setTag("unchecked");

                hwResponseBean.teacher_feedback = "unsatisfactory";
                // The comment comes from the label and not from the spinner. Binding and
                // onItemSelected both keep the label set to a reason from lstReason.
                hwResponseBean.teacher_comment = lblReasonSpinner.getText().toString().trim();
            } else {
                rytReason.setVisibility(View.GONE);
                imgCheckGood.setImageResource(R.drawable.check);
                imgCheckGood.setTag("checked");

                hwResponseBean.teacher_feedback = "good";
                hwResponseBean.teacher_comment = "";
            }

        } else if (img.getId() == R.id.imgCheckGood) {
            if (showHide) {
                rytReason.setVisibility(View.GONE);
                imgCheckUnsatisfactory.setImageResource(R.drawable.uncheck);
                imgCheckUnsatisfactory.setTag("unchecked");

                hwResponseBean.teacher_feedback = "good";
                hwResponseBean.teacher_comment = "";
            } else {
                rytReason.setVisibility(View.VISIBLE);
                imgCheckUnsatisfactory.setImageResource(R.drawable.check);
                imgCheckUnsatisfactory.setTag("checked");

                hwResponseBean.teacher_feedback = "unsatisfactory";
                hwResponseBean.teacher_comment = lblReasonSpinner.getText().toString().trim();
            }
        }
    }

    // Shows a progress dialog, sends the feedback in the background, then dismisses the dialog
    void actionUpdateTeacherResponse(HWResponseBean hwResponseBean) {
        // The caller has already changed the bean. Without a connection only the alert appears,
        // and the row keeps showing the new choice even though nothing was sent.
        if (Utilities.haveInternet(thisActivity)) {
            // A new single-thread executor is made on each call, so its three jobs run strictly in
            // order: post the dialog, send the request, post the dismissal. The dismissal is
            // posted to the main thread after the show, so it runs after it.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loading == null) {
                                loading = ProgressDialog.show(thisActivity, "", "Updating response feedback... Please wait");
                            }
                        }
                    });
                }
            });
            executor.execute(new UpdateteacherResponseTask(hwResponseBean));
            executor.execute(new Runnable() {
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
            // shutdown lets the three queued jobs finish and then frees the thread. It does not
            // block the UI thread that called it.
            executor.shutdown();
        } else {
            Utilities.showAlert(thisActivity, "Unable to connect server. Please try again later!");
        }
    }

    /**
     * Runs when the user picks a reason. It writes the reason to the spinner text, the label and
     * the bean, then sends an update with whatever feedback the bean has at that moment.
     */
    class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /*
         * On Selecting any spinner item, this method is fired
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            Utilities.logE("Spinner clicked ");

            try {
                Spinner spinner = (Spinner) parent;
                // This continues only when the spinner has a laid-out child. Without one,
                // getSelectedView would be null and the text update on the next line would fail.
                if (parent.getChildAt(0) != null && !parent.getChildAt(0).equals("")) {
                    ((TextView) spinner.getSelectedView()).setText(lstReason.get(position));
                    // The spinner was tagged with its row's frmBg during binding. That frame leads
                    // to the bean and to the reason label.
                    FrameLayout fm = (FrameLayout) spinner.getTag(R.integer.VIEW_TAG1);
                    HWResponseBean hwResponseBean = (HWResponseBean) fm.getTag();

                    TextView lblReasonSpinner = fm.findViewById(R.id.lblReasonSpinner);
                    lblReasonSpinner.setText(lstReason.get(position));
                    // The chosen reason is stored before sending, so the request posts the new
                    // comment together with the feedback already on the bean.
                    hwResponseBean.teacher_comment = lstReason.get(position);
                    actionUpdateTeacherResponse(hwResponseBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            try {
                Spinner spinner = (Spinner) parent;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One listener type serves every tappable view in a row and switches on the view's id. Views
     * with other ids do nothing.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_doc_download:
                case R.id.img_doc_picture:

                    // TedPermission asks for the listed runtime permissions and calls
                    // onPermissionGranted once they are all granted. If any are refused, the
                    // handlers here do nothing further.
                    TedPermission.with(thisActivity)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    // The position comes from the tag set during binding and is
                                    // used to fetch the bean from the shared list.
                                    int position = (int) view.getTag(R.string.doc_download_position);
                                    HWResponseBean hwResponseBean = (HWResponseBean) lstHWResponseBean.get(position);
                                    String doc_attachment = hwResponseBean.response_attachment;

                                    String strFilePath = "";
                                    if (hwResponseBean.response_attachment != null && !hwResponseBean.response_attachment.equalsIgnoreCase("")) {

                                        strFileUrl = hwResponseBean.response_attachment;
                                        strFileName = strFileUrl.split("/")[strFileUrl.split("/").length - 1];
                                        // This is the same folder DownloadFileFromURL writes "doc"
                                        // files into. A file marked "Y" is then opened from where
                                        // the download saved it.
                                        strFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "GalleRen" + File.separator + "GalleRen_Docs";

                                    }
                                    // "N" starts a download in the background. "Y" opens the saved
                                    // file. "D" does nothing while a download is already running.
                                    if (hwResponseBean.file_exist.equalsIgnoreCase("N")) {
                                        new DownloadFileFromURL("doc", position).execute(doc_attachment);
                                    } else if (hwResponseBean.file_exist.equalsIgnoreCase("Y")) {
                                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                        StrictMode.setVmPolicy(builder.build());

                                        Uri uri = Uri.fromFile(new File(strFilePath + File.separator + strFileName));
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        strFileUrl = hwResponseBean.response_attachment;
                                        strFileName = strFileUrl.split("/")[strFileUrl.split("/").length - 1];
                                        String doc_file_name = strFileName.substring(strFileName.lastIndexOf(".") + 1);

                                        if (doc_file_name != null && !doc_file_name.equalsIgnoreCase("") && doc_file_name.equalsIgnoreCase("pdf")) {
                                            intent.setDataAndType(uri, "application/pdf");
                                        } else if (doc_file_name != null && !doc_file_name.equalsIgnoreCase("") && doc_file_name.equalsIgnoreCase("xls")) {
                                            intent.setDataAndType(uri, "application/vnd.ms-excel");
                                        } else if (doc_file_name != null && !doc_file_name.equalsIgnoreCase("") && doc_file_name.equalsIgnoreCase("xlsx")) {
                                            intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                                        } else if (doc_file_name != null && !doc_file_name.equalsIgnoreCase("") && doc_file_name.equalsIgnoreCase("doc")) {
                                            intent.setDataAndType(uri, "application/msword");
                                        } else if (doc_file_name != null && !doc_file_name.equalsIgnoreCase("") && doc_file_name.equalsIgnoreCase("docx")) {
                                            intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                                        } else {
                                            intent.setDataAndType(uri, "*/*");
                                        }
                                        // A chooser titled "ChooseFile" wraps the intent. If no
                                        // app can handle it, the ActivityNotFoundException is
                                        // caught and nothing is shown.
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
                            .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .check();


                    break;
                case R.id.img_download:

                    TedPermission.with(thisActivity)

                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    // The image download button only starts a download when
                                    // file_exist is "N". For "Y" and "D" it does nothing.
                                    int position = (int) view.getTag(R.string.image_download_position);
                                    HWResponseBean lstSchoolDetailBean = (HWResponseBean) lstHWResponseBean.get(position);
                                    String str_attachment = lstSchoolDetailBean.response_attachment;
                                    if (lstSchoolDetailBean.file_exist.equalsIgnoreCase("N")) {
                                        new DownloadFileFromURL("picture", position).execute(str_attachment);
                                    } else if (lstSchoolDetailBean.file_exist.equalsIgnoreCase("Y")) {

                                    }

                                }

                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                                }
                            })
                            .setDeniedMessage(thisActivity.getString(R.string.Common_Permission))
                            .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .check();


                    break;
                case R.id.img_msg_picture:

                    TedPermission.with(thisActivity)

                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {

                                    // Tapping the picture opens MyMediaPlayerActivity with an
                                    // "Image" extra built from the picture folder and the file
                                    // name. This happens whatever the bean's file_exist value is.
                                    int position = (int) view.getTag(R.string.image_set_position);
                                    HWResponseBean lstSchoolDetailBean = (HWResponseBean) lstHWResponseBean.get(position);
                                    String str_attachment = lstSchoolDetailBean.response_attachment;
                                    String strFilePath = "";
                                    if (str_attachment != null && !lstSchoolDetailBean.response_attachment.equalsIgnoreCase("")) {
                                        strFileUrl = lstSchoolDetailBean.response_attachment;
                                        strFileName = strFileUrl.split("/")[strFileUrl.split("/").length - 1];

                                        // This is the same folder DownloadFileFromURL uses for
                                        // "picture" files.
                                        strFilePath = Environment.getExternalStorageDirectory() + File.separator + "GalleRen_Pics";
                                        File file = new File(strFilePath);
                                        // This asks the media scanner to index the folder path in
                                        // the background. The callback only logs the scanned path
                                        // and Uri.
                                        MediaScannerConnection.scanFile(thisActivity, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                                Log.i("ExternalStorage", "-> uri=" + uri);
                                            }
                                        });
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Image", strFilePath + "/" + strFileName);
                                    Intent i = new Intent(thisActivity, MyMediaPlayerActivity.class);
                                    i.putExtras(bundle);
                                    thisActivity.startActivity(i);


                                }

                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                                }
                            })
                            .setDeniedMessage(thisActivity.getString(R.string.Common_Permission))
                            .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .check();


                    break;
                case R.id.frmBg:

                    Object hwResponseBean = view.getTag();
                    if (hwResponseBean instanceof HWResponseBean) {
                        HWResponseBean hwResponse = (HWResponseBean) hwResponseBean;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("HWResponseBean", hwResponse);
                    }


                    break;

                case R.id.lnrMakeCall:

                    // The call button's VIEW_TAG1 tag is the row frame, and the frame's tag is the
                    // bean whose parent_number is dialled.
                    FrameLayout frm_phone = (FrameLayout) view.getTag(R.integer.VIEW_TAG1);
                    HWResponseBean data = (HWResponseBean) frm_phone.getTag();

                    TedPermission.with(thisActivity)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    // ACTION_CALL places the call straight away without showing
                                    // the dialer first. That is why the request above asks only
                                    // for CALL_PHONE.
                                    intent.setData(Uri.parse("tel:" + data.parent_number));
                                    thisActivity.startActivity(intent);
                                }

                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                }
                            })
                            .setDeniedMessage(thisActivity.getString(R.string.Common_Permission))
                            .setPermissions(Manifest.permission.CALL_PHONE)
                            .check();

                    break;
                case R.id.lnrCheckGood:

                    FrameLayout fm_good = (FrameLayout) view.getTag(R.integer.VIEW_TAG1);
                    HWResponseBean hwResponseBean_good = (HWResponseBean) fm_good.getTag();
                    ImageView imgCheckGood = fm_good.findViewById(R.id.imgCheckGood);
                    // An empty text toggles the good image. The resulting feedback and comment,
                    // changed in place, are sent at once. For example, tapping a checked good
                    // option switches the row to unsatisfactory with the label's reason.
                    actionCheck("", imgCheckGood, fm_good);
                    actionUpdateTeacherResponse(hwResponseBean_good);
                    break;
                case R.id.lnrCheckUnsatisfactory:

                    FrameLayout fm_unsatisfactory = (FrameLayout) view.getTag(R.integer.VIEW_TAG1);
                    HWResponseBean hwResponseBean_unsatisfactory = (HWResponseBean) fm_unsatisfactory.getTag();
                    ImageView imgCheckUnsatisfactory = fm_unsatisfactory.findViewById(R.id.imgCheckUnsatisfactory);
                    // The same toggle-then-send flow as the good option, applied to the
                    // unsatisfactory image.
                    actionCheck("", imgCheckUnsatisfactory, fm_unsatisfactory);
                    actionUpdateTeacherResponse(hwResponseBean_unsatisfactory);
                    break;
                case R.id.lnrMessage:

                    FrameLayout fm_message = (FrameLayout) view.getTag(R.integer.VIEW_TAG1);
                    HWResponseBean hwResponseBean_message = (HWResponseBean) fm_message.getTag();

                    // This copies the response fields and the adapter's class_id into string
                    // arguments. "Mode" holds the source name "HomeworkResponsesFragment".
                    Bundle bundle = new Bundle();
                    bundle.putString("Mode", "HomeworkResponsesFragment");
                    bundle.putString("response_id", hwResponseBean_message.response_id);
                    bundle.putString("student_name", hwResponseBean_message.student_name);
                    bundle.putString("parent_comment", hwResponseBean_message.parent_comment);
                    bundle.putString("teacher_feedback", hwResponseBean_message.teacher_feedback);
                    bundle.putString("teacher_comment", hwResponseBean_message.teacher_comment);
                    bundle.putString("submission_date", hwResponseBean_message.submission_date);
                    bundle.putString("submission_time", hwResponseBean_message.submission_time);
                    bundle.putString("class_name", hwResponseBean_message.class_name);
                    bundle.putString("parent_number", hwResponseBean_message.parent_number);
                    bundle.putString("filetype", hwResponseBean_message.filetype);
                    bundle.putString("extension", hwResponseBean_message.extension);
                    bundle.putString("response_attachment", hwResponseBean_message.response_attachment);
                    bundle.putString("class_id", class_id);

                    SendMessagePreviewFragment1 fragment = new SendMessagePreviewFragment1();
                    fragment.setArguments(bundle);
                    // This uses the framework FragmentManager. It replaces whatever is in frmRoot,
                    // so the host activity's layout must contain that container. Adding to the
                    // back stack lets Back return to this list.
                    FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                    Utilities.setAnimation(transaction);
                    transaction.replace(R.id.frmRoot, fragment, "sendMessagePreviewFragment1");
                    transaction.addToBackStack("sendMessagePreviewFragment1");
                    transaction.commit();

                    break;
                case R.id.rytReason:

                    FrameLayout spinner = (FrameLayout) view.getTag(R.integer.VIEW_TAG1);
                    HWResponseBean spin_hwResponseBean = (HWResponseBean) spinner.getTag();

                    Spinner spnReason = spinner.findViewById(R.id.spnReason);
                    // performClick opens the spinner's dropdown, so tapping anywhere on the reason
                    // row acts like tapping the spinner.
                    spnReason.performClick();


                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Posts one bean's response_id, teacher_feedback and teacher_comment as form fields, together
     * with the teacher id and session token from SchoolPreferences. It then shows the server's
     * message as a toast. It runs on the executor thread between the dialog show and dismiss jobs.
     */
    class UpdateteacherResponseTask implements Runnable {
        HWResponseBean hwResponseBean;
        String strResponse = "", status = "", select = "";
        /**
         * cancelTask is checked once, just before the request is sent. If it is set by then, run
         * returns without contacting the server.
         */
        boolean cancelTask = false;

        UpdateteacherResponseTask(HWResponseBean hwResponseBean) {
            this.hwResponseBean = hwResponseBean;
        }

        private void setCancel(boolean isCancel) {
            this.cancelTask = isCancel;
        }


        @Override
        public void run() {
            try {
                // The command name comes from resources and is sent as the www-command form field
                // next to the teacher and response fields.
                String iKeys = thisActivity.getResources().getString(R.string.update_teacher_response_api);

                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The last character of the configured server URL is dropped. For example, a base
                // ending in a slash loses that slash. An empty value throws here, and the catch
                // below shows the API problem toast.
                apiUrl = apiUrl.substring(0, apiUrl.length() - 1);
                ArrayList<FormDataModel> formDataModels = new ArrayList<FormDataModel>();
                formDataModels.add(new FormDataModel("www-command", iKeys));
                formDataModels.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
                formDataModels.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));
                formDataModels.add(new FormDataModel("response_id", hwResponseBean.response_id));
                formDataModels.add(new FormDataModel("teacher_feedback", hwResponseBean.teacher_feedback));
                formDataModels.add(new FormDataModel("teacher_comment", hwResponseBean.teacher_comment));

                ArrayList<FormDataModel> formDataModelHeaders = new ArrayList<FormDataModel>();
                formDataModelHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                OkHttpHelper http = new OkHttpHelper(thisActivity);
                http.setConnectionTimeout(15);
                http.setWriteTimeout(15);
                http.setReadTimeout(15);
                http.setApiUrl(apiUrl);
                http.setHeaders(formDataModelHeaders);
                http.setParameters(formDataModels);
                http.setMediaType(OkHttpHelper.MULTIPARTBODY_FORM);
                http.setLog(true);
                http.setMethod("post");
                if (cancelTask == true) {
                    return;
                }
                // This is a blocking network call, which is fine here because run executes on the
                // executor's background thread and not on the UI thread.
                strResponse = http.execute();
                processAddHomeWorkResult(strResponse);

            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, res.getString(R.string.API_PROBLEM));
                    }
                });
            }

        }

        /**
         * The server's message is shown whatever the status value, and a missing "message" key
         * shows an empty toast. A reply that is not a JSON object throws JSONException, which is
         * printed, and no toast appears.
         */
        void processAddHomeWorkResult(String strResponse) {
            try {
                final JSONObject response = new JSONObject(strResponse);
                final String status = response.has("status") ? response.getString("status") : "";
                String message = response.has("message") ? response.getString("message") : "";

                final String finalMessage = message;

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Utilities.showToast(thisActivity, finalMessage);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Downloads the first URL passed in into the folder for its kind ("picture" or "doc"). The row
     * moves from "D" to "Y" when the download succeeds, or back to "N" when it fails.
     */
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {

        String filetype = "";
        int position = 0;

        /**
         * The kind string must be "picture" or "doc" to pick a folder and update the row's state.
         * The position is the index in the shared list at the moment of the tap.
         */
        public DownloadFileFromURL(String str_filetype, int str_position) {
            filetype = str_filetype;
            position = str_position;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before the download. It marks the row "D" and
            // redraws the list so the progress bar appears and a second tap does not start another
            // download.
            if (filetype.equals("picture")) {
                ((HWResponseBean) lstHWResponseBean.get(position)).file_exist = "D";
                notifyDataSetChanged();
            } else if (filetype.equals("doc")) {

                ((HWResponseBean) lstHWResponseBean.get(position)).file_exist = "D";
                notifyDataSetChanged();
            }

        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Only the first argument is used. An invalid URL throws here and ends up in the
                // catch below, which returns null.
                URL url = new URL(f_url[0]);
                Utilities.print("current url=====" + url);
                String strFileUrl = String.valueOf(url);
                // The file name is the last path segment of the URL. For example,
                // ".../uploads/hw12.pdf" gives "hw12.pdf". These values are local to this task,
                // so overlapping downloads or clicks do not overwrite them.
                String strFileName = strFileUrl.split("/")[strFileUrl.split("/").length - 1];
                // This first connection is used only to read the content length. The bytes come
                // from a second stream opened by openStream on the next line.
                URLConnection conection = url.openConnection();
                conection.connect();
                int lenghtOfFile = conection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                String filepath = "";

                // Pictures go to a folder at the root of external storage, and documents to a
                // subfolder of the public Downloads directory. The click handlers open files from
                // these same paths.
                if (filetype.equals("picture")) {

                    filepath = Environment.getExternalStorageDirectory() + File.separator + "GalleRen_Pics";
                } else if (filetype.equals("doc")) {

                    filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "GalleRen" + File.separator + "GalleRen_Docs";
                }

                File file1 = new File(filepath);
                // mkdirs also creates any missing parent folders. Its result is not checked, so a
                // folder that cannot be made only shows up when the output file fails to open.
                if (!file1.exists()) {
                    file1.mkdirs();
                }

                MediaScannerConnection.scanFile(thisActivity, new String[]{file1.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

                // FileOutputStream truncates any existing file with the same name, so downloading
                // again replaces the earlier copy.
                OutputStream output = new FileOutputStream(new File(filepath, strFileName));
                byte data[] = new byte[1024];
                long total = 0;

                // This copies in chunks of up to 1024 bytes and adds each count to total. Each
                // step publishes a whole-number percent, but onProgressUpdate does nothing beyond
                // the base call.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // Returning the file name tells onPostExecute that the download succeeded.
                return strFileName;

            } catch (Exception e) {
                // Any failure while connecting, creating the folder or writing is logged, and the
                // method falls through to return null, which onPostExecute treats as a failed
                // download.
                Log.e("Error: ", "download failed", e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String file_url) {
            // This runs on the UI thread. The shared file_from field is set from this task's kind
            // and then picks the branch. Both branches set the bean's final state in the same way.
            super.onPostExecute(file_url);
            if (filetype.equalsIgnoreCase("picture")) {
                file_from = "MyPicture";
            } else if (filetype.equalsIgnoreCase("doc")) {
                file_from = "Mydoc";
            }

            Utilities.print("file BroadcastSender position ====" + position);
            Utilities.print("image BroadcastSender size ====" + lstHWResponseBean.size());
            if (file_from.equalsIgnoreCase("MyPicture")) {

                try {
                    HWResponseBean hwResponseBean = (HWResponseBean) lstHWResponseBean.get(position);
                    int file_pos = position;
                    Utilities.print("image BroadcastReceiver file_pos ====" + file_pos);
                    // The row becomes "Y" only when doInBackground returned the file name. A
                    // failed download returns null and the row goes back to "N".
                    hwResponseBean.file_exist = file_url != null ? "Y" : "N";

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (file_from.equalsIgnoreCase("Mydoc")) {

                HWResponseBean hwResponseBean = (HWResponseBean) lstHWResponseBean.get(position);
                hwResponseBean.file_exist = file_url != null ? "Y" : "N";

            }


            // The whole list is redrawn so the updated file_exist changes the row's blur, download
            // icon and progress bar on the next bind.
            notifyDataSetChanged();
        }
    }


    /**
     * Holds the platform's single-text layout for items that are not HWResponseBean. Its frmBg
     * field is never looked up, and nothing is bound into it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up every view of the response layout once, when the row is created, so binding and the
     * listeners can reach them without searching again. Each id must exist in the inflated layout,
     * or the matching field is null and binding throws.
     */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {


        RelativeLayout rytReason;
        LinearLayout lnrCheckGood, lnrCheckUnsatisfactory;
        ImageView imgCheckGood, imgCheckUnsatisfactory;
        TextView lblResponseTitle, lblResponseDesc, lblResponseDate, lblReasonSpinner;
        Spinner spnReason;
        TextView lblResponseClassName;
        LinearLayout lnrMakeCall, lnrMessage;
        // document
        LinearLayout lnrResponseDoc;
        ProgressBar ProgressBar;
        FrameLayout frmBg, frmImage, frmBlur;
        ImageView img_doc_picture, img_doc_download;
        TextView lblFileName;
        // --attachment
        LinearLayout lnrResponseImg;
        ProgressBar ProgressBarResponse;
        FrameLayout frm_res_Image, frm_res_Blur;
        ImageView img_download, img_msg_picture;
        TextView lblFileNameImage;

        public ViewHolder1(View itemView) {
            super(itemView);
            rytReason = itemView.findViewById(R.id.rytReason);
            lnrCheckGood = itemView.findViewById(R.id.lnrCheckGood);
            lnrCheckUnsatisfactory = itemView.findViewById(R.id.lnrCheckUnsatisfactory);
            imgCheckGood = itemView.findViewById(R.id.imgCheckGood);
            imgCheckUnsatisfactory = itemView.findViewById(R.id.imgCheckUnsatisfactory);
            lblResponseTitle = itemView.findViewById(R.id.lblResponseTitle);
            lblResponseDesc = itemView.findViewById(R.id.lblResponseDesc);
            lblResponseDate = itemView.findViewById(R.id.lblResponseDate);
            lblReasonSpinner = itemView.findViewById(R.id.lblReasonSpinner);
            spnReason = itemView.findViewById(R.id.spnReason);
            lblResponseClassName = itemView.findViewById(R.id.lblResponseClassName);
            lnrMakeCall = itemView.findViewById(R.id.lnrMakeCall);
            lnrMessage = itemView.findViewById(R.id.lnrMessage);
            lnrResponseDoc = itemView.findViewById(R.id.lnrResponseDoc);
            ProgressBar = itemView.findViewById(R.id.ProgressBar);
            frmBg = itemView.findViewById(R.id.frmBg);
            frmImage = itemView.findViewById(R.id.frmImage);
            frmBlur = itemView.findViewById(R.id.frmBlur);
            img_doc_picture = itemView.findViewById(R.id.img_doc_picture);
            img_doc_download = itemView.findViewById(R.id.img_doc_download);
            lblFileName = itemView.findViewById(R.id.lblFileName);
            lnrResponseImg = itemView.findViewById(R.id.lnrResponseImg);
            ProgressBarResponse = itemView.findViewById(R.id.ProgressBarResponse);
            frm_res_Image = itemView.findViewById(R.id.frm_res_Image);
            frm_res_Blur = itemView.findViewById(R.id.frm_res_Blur);
            img_download = itemView.findViewById(R.id.img_download);
            img_msg_picture = itemView.findViewById(R.id.img_msg_picture);
            lblFileNameImage = itemView.findViewById(R.id.lblFileNameImage);


        }
    }
}
