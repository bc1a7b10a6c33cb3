/*
 * Feeds a ListView with student records from SearchListBean. Each row shows a serial number, the
 * name, the class, the mobile number, an optional OTP, a profile photo, an inactive marker and an
 * install icon. Row views are recycled through a ViewHolder kept in the view's tag. An Edit link
 * is shown according to the account type and the student-access setting from SchoolPreferences.
 * Taps are forwarded to the caller's Handler as Messages with the row position in arg1: Edit sends
 * what 106 directly, while a tap on the mobile number sends what 105 only after the CALL_PHONE
 * permission is granted through TedPermission.
 */
package com.galleren.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.galleren.R;
import com.galleren.bean.SearchListBean;
import com.galleren.utilities.SchoolPreferences;

import java.util.ArrayList;

public class ViewRecordAdapter extends BaseAdapter {
    Activity thisActivity;
    LayoutInflater inflater;
    ArrayList<SearchListBean> searchList = new ArrayList<>();
    /**
     * The record for the row in the current getView call, overwritten on each call.
     */
    SearchListBean data;
    Handler handler;
    Resources res;

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView lblClassStatus, lblStudentName, lblClassName, lblMobile, lblEdit, lblClass, lblSNo, lblotp;
        ImageView imgCico, img_profile;
    }

    public ViewRecordAdapter(Activity thisActivity, ArrayList<SearchListBean> searchList, Handler handler) {
        this.searchList = searchList;
        this.thisActivity = thisActivity;
        res = thisActivity.getResources();
        inflater = thisActivity.getLayoutInflater();
        this.handler = handler;
    }

    /**
     * Replaces the backing list and asks the ListView to redraw, so positions in later messages
     * index the new list.
     */
    public void update_list(ArrayList<SearchListBean> searchList) {

        this.searchList = searchList;

        notifyDataSetChanged();
    }

    public int getCount() {
        return searchList.size();
    }

    public Object getItem(int position) {
        return searchList.get(position);
    }

    /**
     * Ids are plain positions, so they are not stable across list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * All rows share a single view type, so a row view may be reused for any position; getView
     * resets each row's contents from its record.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Must stay within the range 0 to getViewTypeCount()-1; this holds because there is only one
     * view type.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        data = searchList.get(position);

        // On a recycled view this new holder is replaced by the one stored in the view's tag.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.view_records_contact_list_inflate, null);

            holder.lblStudentName = (TextView) convertView
                    .findViewById(R.id.lblStudentName);

            holder.lblClassStatus = (TextView) convertView
                    .findViewById(R.id.lblClassStatus);

            holder.lblClass = (TextView) convertView
                    .findViewById(R.id.lblClass);

            holder.lblMobile = (TextView) convertView
                    .findViewById(R.id.lblMobile);

            holder.lblClassName = (TextView) convertView
                    .findViewById(R.id.lblClassName);

            holder.lblEdit = (TextView) convertView.findViewById(R.id.lblEdit);

            holder.lblSNo = (TextView) convertView.findViewById(R.id.lblSNo);
            holder.imgCico = (ImageView) convertView.findViewById(R.id.imgCico);
            holder.img_profile = (ImageView) convertView.findViewById(R.id.img_profile);
            holder.lblotp = (TextView) convertView.findViewById(R.id.lblotp);


            // Stores the holder in the row view so the else branch can get it back when the
            // ListView passes this view in as convertView.
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Only "0" (shown as Inactive in red) and "1" (hides the label and uses the normal text
        // colour) are handled; any other value changes neither view. student_status must be
        // non-null.
        if (data.student_status.equalsIgnoreCase("0")) {
            holder.lblClassStatus.setVisibility(View.VISIBLE);
            holder.lblClassStatus.setText("Inactive");
            holder.lblClassStatus.setTextColor(thisActivity.getResources().getColor(R.color.count_red));
            holder.lblStudentName.setTextColor(thisActivity.getResources().getColor(R.color.count_red));
        } else if (data.student_status.equalsIgnoreCase("1")) {
            holder.lblClassStatus.setVisibility(View.INVISIBLE);
            holder.lblStudentName.setTextColor(thisActivity.getResources().getColor(R.color.text));
        }

        // "yes" in any letter case shows the icon. INVISIBLE keeps its space, so the row layout
        // does not shift.
        if (data.cico_install.equalsIgnoreCase("yes")) {

            holder.imgCico.setVisibility(View.VISIBLE);
        } else {
            holder.imgCico.setVisibility(View.INVISIBLE);
        }
        // Null name parts are concatenated as the text "null".
        holder.lblStudentName.setText(data.first_name + " " + data.last_name);
        holder.lblClass.setText(data.class_name);
        holder.lblClassName.setText("Class: " + data.class_name);
        holder.lblMobile.setText(data.mobile_number);
        // The OTP line appears only for a non-null, non-empty otp and then reads "Otp : " followed
        // by the value; otherwise GONE removes it from the layout.
        if(data!=null && data.otp!=null && !data.otp.equalsIgnoreCase(""))
        {
            holder.lblotp.setVisibility(View.VISIBLE);
            holder.lblotp.setText("Otp : "+data.otp);
        }else
        {
            holder.lblotp.setVisibility(View.GONE);
        }

        // Glide loads the image asynchronously and shows profile_thumbnew while loading and on
        // error. A null or empty URL sets that same drawable directly so the row does not show an
        // earlier record's photo.
        if (data.profile_image != null && !data.profile_image.equalsIgnoreCase("")) {
            Glide.with(thisActivity)
                    .load(data.profile_image)
                    .apply(RequestOptions.placeholderOf(R.drawable.profile_thumbnew).error((R.drawable.profile_thumbnew))).into(holder.img_profile);
        } else {
            holder.img_profile.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.profile_thumbnew));
        }


        // Serial numbers start at 1, so position 0 shows "1." and position 9 shows "10.".
        holder.lblSNo.setText(position + 1 + ".");

        // ORing in the underline flag keeps the TextView's other paint flags.
        holder.lblMobile.setPaintFlags(holder.lblMobile.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.lblEdit.setPaintFlags(holder.lblEdit.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Both clickable views carry the position as their tag, and OnClick parses it back into
        // Message.arg1.
        holder.lblEdit.setTag(position);
        holder.lblMobile.setTag(position);
        // Edit is visible for admin accounts; for any other account it is visible only when
        // student access is "yes" and the account type is teacher. Every other combination hides
        // it with GONE.
        if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("admin")) {
            holder.lblEdit.setVisibility(View.VISIBLE);
        } else {

            if (SchoolPreferences.getStudentAccess(thisActivity).equalsIgnoreCase("yes")) {
                if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("teacher")) {
                    holder.lblEdit.setVisibility(View.VISIBLE);
                } else {
                    holder.lblEdit.setVisibility(View.GONE);
                }
            } else {
                holder.lblEdit.setVisibility(View.GONE);
            }
        }

        // New listeners are attached on every call; they use only the view's tag and the adapter's
        // handler and activity.
        holder.lblMobile.setOnClickListener(new OnClick());
        holder.lblEdit.setOnClickListener(new OnClick());


        return convertView;

    }

    /**
     * Turns taps on Edit and on the mobile number into Handler messages carrying the row position.
     */
    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.lblEdit:
                    Message m1 = new Message();
                    // The tag holds the position set in getView, so the value arrives as arg1 on
                    // the handler's side.
                    m1.arg1 = Integer.parseInt(v.getTag().toString());
                    m1.what = 106;
                    handler.sendMessage(m1);
                    break;

                case R.id.lblMobile:

                    // The message is built before the permission check and must be final so that
                    // the anonymous listener can send it later.
                    final Message m = new Message();
                    m.arg1 = Integer.parseInt(v.getTag().toString());
                    m.what = 105;

                    // TedPermission checks CALL_PHONE, requests it if needed and shows the
                    // Call_Permission text when it is denied. The message is sent only from
                    // onPermissionGranted.
                    TedPermission.with(thisActivity)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    handler.sendMessage(m);
                                }

                                // A denial sends no message, so the handler never learns that the
                                // tap happened.
                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                                }
                            })
                            .setDeniedMessage(thisActivity.getString(R.string.Call_Permission))
                            .setPermissions(Manifest.permission.CALL_PHONE)

                            .check();

                    break;
            }


        }

    }

}
