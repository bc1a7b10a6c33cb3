/*
 * Drives a list that shows one of two row kinds, picked by the from string: fee heads with an
 * amount, paid months and a status icon for "fees_assign", or classes with a selected or normal
 * marker for "fees_classes". Both modes keep the caller's list object and change its beans in
 * place, toggling state or class_state on tap and redrawing with notifyDataSetChanged. Class taps
 * and the end of a status change are reported to the host through the Handler with codes 101 and
 * 114. Tapping the status icon, when online, posts the flipped status to the server through
 * Volley, and flips the bean's status locally only after a success reply.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galleren.R;
import com.galleren.bean.FeesViewEditBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeesAssignAmountAdapter extends BaseAdapter {

    /**
     * Both constructors replace this empty list with the caller's list object itself, so every
     * toggle and status change made here is visible to the host that passed it.
     */
    ArrayList<FeesViewEditBean> feeslist = new ArrayList<FeesViewEditBean>();
    LayoutInflater inflater;
    /**
     * viewHolder and data are overwritten by every getView call, so they describe only the row
     * drawn last; click handlers therefore look beans up by the position stored in view tags.
     */
    ViewHolder viewHolder = null;
    FeesViewEditBean data;
    Activity thisActivity;
    Resources res;
    Handler handler;
    ProgressDialog loading;
    StringRequest stringRequest;
    /**
     * Picks the row layout in getView; any value other than "fees_assign" or "fees_classes"
     * (ignoring case) makes getView return the view it was given, which can be null.
     */
    String from ="";
    /**
     * Stays empty with the four-argument constructor; while empty, status icons never appear and
     * inactive heads stay clickable.
     */
    String studentID = "";

    public FeesAssignAmountAdapter(Activity thisActivity, ArrayList<FeesViewEditBean> arrayList, String from, Handler handler) {
        this.feeslist = arrayList;
        this.thisActivity = thisActivity;
        inflater = thisActivity.getLayoutInflater();
        this.from = from;
        this.handler = handler;
    }

    public FeesAssignAmountAdapter(Activity thisActivity, ArrayList<FeesViewEditBean> arrayList, String studentID, String from, Handler handler) {
        this.feeslist = arrayList;
        this.thisActivity = thisActivity;
        this.studentID = studentID;
        inflater = thisActivity.getLayoutInflater();
        this.from = from;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return feeslist.size();
    }

    @Override
    public Object getItem(int index) {
        return feeslist.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup parent) {
        // A new row is inflated on every call, so the recycled view passed in as arg1 is never
        // reused and each row gets its own holder and listeners.
        data = feeslist.get(position);
        if (from.equalsIgnoreCase("fees_assign")) {
            viewHolder = new ViewHolder();
            arg1 = inflater.inflate(R.layout.fees_masters_assignamnt_inflate, null);
            viewHolder.lnrRoot = (LinearLayout) arg1.findViewById(R.id.lnrRoot);
            viewHolder.lblGroup = (TextView) arg1.findViewById(R.id.lblGroup);
            viewHolder.lblAmount = (TextView) arg1.findViewById(R.id.lblAmount);
            viewHolder.lblPaidmonths = (TextView) arg1.findViewById(R.id.lblPaidmonths);
            viewHolder.lblNA = (TextView) arg1.findViewById(R.id.lblNA);
            viewHolder.imgStatus = (ImageView) arg1.findViewById(R.id.imgStatus);
            arg1.setTag(viewHolder);

            viewHolder.lblGroup.setText(data.feeshead_name);
            // Shows amount when prev_paid is empty or paid_count is exactly "0", otherwise
            // prev_paid; e.g. amount "500", prev_paid "450", paid_count "2" shows 450.
            if (data.prev_paid.equalsIgnoreCase("") || data.paid_count.equalsIgnoreCase("0")) {
                viewHolder.lblAmount.setText(data.amount);
            } else {
                viewHolder.lblAmount.setText(data.prev_paid);
            }

            // Both start hidden; only the branch below reveals the status icon, and lblNA stays
            // hidden in every case.
            viewHolder.lblNA.setVisibility(View.GONE);
            viewHolder.imgStatus.setVisibility(View.GONE);
            // paid_count must parse as an integer whenever studentID is set and it is non-empty,
            // because a non-numeric value throws here before the empty check further down.
            if (!studentID.equalsIgnoreCase("") && !data.paid_count.equalsIgnoreCase("")) {
                // The icon appears only for heads with nothing paid yet; its drawable follows
                // status, and any value other than "active" shows the inactive one.
                if (Integer.parseInt(data.paid_count) == 0) {
                    viewHolder.imgStatus.setVisibility(View.VISIBLE);
                    viewHolder.lblNA.setVisibility(View.GONE);
                    if (data.status.equalsIgnoreCase("active")) {
                        viewHolder.imgStatus.setImageResource(R.drawable.active_status);
                    } else {
                        viewHolder.imgStatus.setImageResource(R.drawable.inactive);
                    }
                }
            }

            // The position in the tag lets OnClick find this row's bean, since the data field will
            // have moved on to another row by the time of the tap.
            viewHolder.imgStatus.setTag(position);
            viewHolder.imgStatus.setOnClickListener(new OnClick());

            viewHolder.lblPaidmonths.setText(data.paid_months_display);
            // An empty paid_count keeps the layout's default colours and adds no row click
            // listener.
            if (!data.paid_count.equalsIgnoreCase("")) {
                // Non-monthly heads with any payment are greyed out and get no click listener, so
                // they cannot be selected.
                if (!data.due_type.equalsIgnoreCase("monthly") && Integer.parseInt(data.paid_count) > 0) {
                    viewHolder.lnrRoot.setBackgroundColor(Color.parseColor("#d3d3d3"));
                    viewHolder.lblGroup.setTextColor(Color.parseColor("#01356A"));
                    viewHolder.lblAmount.setTextColor(Color.parseColor("#01356A"));
                    viewHolder.lblPaidmonths.setTextColor(Color.parseColor("#01356A"));
                } else {
                    // Monthly heads count paid months by commas: "1,2,3" gives 3 entries, and 12
                    // or more greys the row like a fully paid head. An empty paid_months still
                    // counts as one entry, since split returns the whole string.
                    if (data.paid_months.split(",").length >= 12) {
                        viewHolder.lnrRoot.setBackgroundColor(Color.parseColor("#d3d3d3"));
                        viewHolder.lblGroup.setTextColor(Color.parseColor("#01356A"));
                        viewHolder.lblAmount.setTextColor(Color.parseColor("#01356A"));
                        viewHolder.lblPaidmonths.setTextColor(Color.parseColor("#01356A"));
                        /**
                         * Adding a condition as for this state there is no need of below code making row unclickable
                         */
                    } else {
                        // Selected rows (state 1) are drawn blue with white text; any other state
                        // is white with blue text and red paid months.
                        if (data.state == 1) {
                            viewHolder.lnrRoot.setBackgroundColor(Color.parseColor("#00a2e8"));
                            viewHolder.lblGroup.setTextColor(Color.parseColor("#ffffff"));
                            viewHolder.lblAmount.setTextColor(Color.parseColor("#ffffff"));
                            viewHolder.lblPaidmonths.setTextColor(Color.WHITE);
                        } else {
                            viewHolder.lnrRoot.setBackgroundColor(Color.parseColor("#ffffff"));
                            viewHolder.lblGroup.setTextColor(Color.parseColor("#00a2e8"));
                            viewHolder.lblAmount.setTextColor(Color.parseColor("#00a2e8"));
                            viewHolder.lblPaidmonths.setTextColor(Color.parseColor("#ED1C24"));
                        }

                        viewHolder.lnrRoot.setTag(position);
                        // Rows of inactive heads cannot be toggled while a student is set; with no
                        // student, every row reaching this branch gets the listener.
                        if (!(data.status.equals("inactive") && !studentID.equals(""))) {
                            viewHolder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Flips the tapped bean's state, where any non-zero value
                                    // becomes 0; the redraw rebuilds all rows so the colours above
                                    // follow the new state.
                                    FeesViewEditBean feesData = feeslist.get(((Integer) view.getTag()));
                                    if (feesData.state == 0) {
                                        feesData.state = 1;
                                    } else {
                                        feesData.state = 0;
                                    }
                                    // Stores the same bean back at its position; the flip already
                                    // happened on the shared object.
                                    feeslist.set((int) (Integer) view.getTag(), feesData);
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }

        } else if (from.equalsIgnoreCase("fees_classes")) {

            viewHolder = new ViewHolder();
            arg1 = inflater.inflate(R.layout.select_class_inflate, null);
            viewHolder.lblClass = (TextView) arg1.findViewById(R.id.lblClass);
            viewHolder.frmClass = (FrameLayout) arg1.findViewById(R.id.frmClass);
            viewHolder.imgClass = (ImageView) arg1.findViewById(R.id.imgClass);
            arg1.setTag(viewHolder);

            viewHolder.lblClass.setText(data.class_name);
            viewHolder.frmClass.setTag(position);
            viewHolder.frmClass.setOnClickListener(new OnClick());
            if (data.class_state == 1) {
                viewHolder.lblClass.setTextColor(Color.WHITE);
                viewHolder.imgClass.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.class_select));
            } else {
                viewHolder.lblClass.setTextColor(Color.BLACK);
                viewHolder.imgClass.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.class_normal));
            }
        }

        return arg1;
    }

    /**
     * Sends a request to flip the fee head's status on the server. It sends the opposite of the
     * bean's current status and updates the local copy only when the server answers success.
     */
    private void PostMethod(FeesViewEditBean data, int position) {

        String status = "";
        if (data.status.equalsIgnoreCase("active")) {
            status = "inactive";
        } else {
            status = "active";
        }
        Utilities.logV("data clasee id = " + data.class_id);
        // Kept in a field so that either Volley listener can dismiss it.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // Values are appended to the query string as they stand; although the request is a POST,
        // every parameter travels in the URL, and status carries the flipped value.
        String url = thisActivity.getResources().getString(R.string.API_SERVER_URL)
                + "www-command=feesrecord-feeshead_active_deactive&teacher_id="
                + SchoolPreferences.getTeacherId(thisActivity)
                + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity)
                + "&student_id=" + studentID
                + "&class_id=" + data.class_id
                + "&fees_head_id=" + data.fees_head_id
                + "&status=" + status;


        // The session token is masked before logging
        Utilities.logE("url :" + url.replace("&session_token=" + SchoolPreferences.getSessionToken(thisActivity),
                "&session_token=***"));

        stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utilities.logE("result :" + response);
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        // Only a "success" status changes the head; otherwise the server's message
                        // (or its session error) is shown instead.
                        String message = thisActivity.getResources().getString(R.string.API_PROBLEM);
                        boolean updated = false;
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // optString gives an empty string when status is missing, so such a
                            // reply counts as a failure.
                            updated = jsonObj.optString("status").equalsIgnoreCase("success");
                            // session_error wins over message, and the fallback keeps API_PROBLEM
                            // when the reply has neither; a reply that is not JSON leaves updated
                            // false with that fallback message.
                            message = jsonObj.has("session_error") ? jsonObj.getString("session_error")
                                    : jsonObj.optString("message", message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An exception while building or showing the dialog is only printed, so
                        // the local status flip below still runs.
                        try {
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Code 114 asks the host to reload the heads from the
                                            // server. It is sent only once the user taps OK.
                                            Message msg = new Message();
                                            msg.what = 114;
                                            handler.sendMessage(msg);
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setMessage(updated ? "Status updated successfully" : message)
                                    .setCancelable(false)
                                    .create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // On failure the local status stays as it was and the user only sees the
                        // dialog.
                        if (!updated) {
                            return;
                        }
                        // Reads the bean by the position captured at tap time rather than through
                        // the data argument; any status other than "active" becomes "active".
                        FeesViewEditBean feesData = feeslist.get(position);
                        if (feesData.status.equalsIgnoreCase("active")) {
                            feesData.status = "inactive";
                        } else {
                            feesData.status = "active";
                        }
                        feeslist.set(position, feesData);
                        // Redrawing picks the status drawable again from the new status.
                        notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        stringRequest.cancel();
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        try {
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Tapping OK finishes the host activity; unlike the
                                            // success dialog, this one is not marked
                                            // non-cancelable, so going back only closes the
                                            // dialog.
                                            thisActivity.finish();
                                        }
                                    })
                                    .setMessage("Something went wrong! Please restart the app again.")
                                    .create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // The app's one request queue takes the request.
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // Each attempt first waits 10 seconds; with a backoff multiplier of 1 the timeout grows by
        // its own length per retry, so the single default retry waits 20 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
    }

    /**
     * One holder type serves both layouts; only the fields found in the active mode's layout are
     * filled.
     */
    class ViewHolder {
        LinearLayout lnrRoot;
        TextView lblGroup, lblAmount, lblPaidmonths, lblNA;
        TextView lblClass;
        FrameLayout frmClass;
        ImageView imgStatus,imgClass;
    }

    /**
     * Shared by status icons and class cells; it dispatches on the tapped view's id and reads the
     * row position from that view's tag.
     */
    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            Message message;
            switch (view.getId()) {
                case R.id.frmClass:
                    message = new Message();
                    FeesViewEditBean feesListData = feeslist.get(((Integer) view.getTag()));
                    // Any class_state other than 0 becomes 0.
                    if (feesListData.class_state == 0) {
                        feesListData.class_state = 1;
                    } else {
                        feesListData.class_state = 0;
                    }
                    feeslist.set((int) (Integer) view.getTag(), feesListData);
                    notifyDataSetChanged();
                    // arg1 carries the position, so the host can find the bean it just toggled in
                    // the shared list.
                    message.arg1 = Integer.parseInt(view.getTag().toString());
                    message.what = 101;
                    handler.sendMessage(message);
                    break;
                case R.id.lblGroup:
                case R.id.lblAmount:
                    message = new Message();
                    // Code 110 passes the tapped row position to the host for a group or amount
                    // tap.
                    message.arg1 = Integer.parseInt(view.getTag().toString());
                    message.what = 110;
                    handler.sendMessage(message);
                    break;
                case R.id.imgStatus:

                    // Without a connection nothing is sent and only the notice is shown.
                    if (Utilities.haveInternet(thisActivity)) {
                        FeesViewEditBean data = feeslist.get((Integer) view.getTag());
                        PostMethod(data, (Integer) view.getTag());
                    } else {
                        new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setMessage("Unable to connect server. Please try again later!")
                                .create().show();
                    }

                    break;
            }
        }
    }
}
