/*
 * Builds two lists in step, display names and ids, from the hosting HomeActivity's subject arrays
 * and extra-subject list, and shows the names in a list view. A tap broadcasts the name and id at
 * the tapped index and closes the dialog. The index of the "Others" entry is remembered. A tap on
 * that entry reveals a text box instead, and the OK button then sends the typed name. The host
 * must be HomeActivity, because its fields are read directly.
 */
package com.galleren.dialogue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galleren.HomeActivity;
import com.galleren.R;
import com.galleren.bean.SubjectBean;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

/**
 * Subject picker for one time table cell (row = period index, day 0 = Monday .. 5 = Saturday).
 * It lists the class's subjects that TimeTableFragment left in HomeActivity (short names with
 * their ids), then the extra subjects and "Others", which takes a typed name. The choice goes
 * back as the local broadcast "update_time_table" with the String extras row, column, sub_name
 * and sub_id.
 */
public class TimeTableSelectSubAlertDialog extends DialogFragment {

    Activity thisActivity;
    View v;
    ListView lstSubjects;
    LinearLayout lnrOthers;
    EditText txtOthers;
    Button btnOk;
    int row, day;
    /**
     * subjectNames and subjectIds are filled together, so list position n maps to entry n in both
     * lists.
     */
    ArrayList<String> subjectNames = new ArrayList<>();
    ArrayList<String> subjectIds = new ArrayList<>();
    /**
     * -1 means there is no Others entry; no list position can equal it, so every tap is sent at
     * once.
     */
    int othersPosition = -1;

    /**
     * Row and day travel in the arguments Bundle, so they survive the fragment being recreated;
     * onCreateView reads them back.
     */
    public static TimeTableSelectSubAlertDialog newInstance(int row, int day) {
        TimeTableSelectSubAlertDialog dialog = new TimeTableSelectSubAlertDialog();
        Bundle args = new Bundle();
        args.putInt("row", row);
        args.putInt("day", day);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        row = getArguments().getInt("row");
        day = getArguments().getInt("day");
        if (getDialog() != null) {
            // The title bar is removed before the view is inflated, because a window feature must
            // be requested before content is added.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        v = inflater.inflate(R.layout.dialog_time_table_subject, container, false);
        init();
        return v;
    }

    private void init() {
        lstSubjects = (ListView) v.findViewById(R.id.lstSubjects);
        lnrOthers = (LinearLayout) v.findViewById(R.id.lnrOthers);
        txtOthers = (EditText) v.findViewById(R.id.txtOthers);
        btnOk = (Button) v.findViewById(R.id.btnOk);

        // The cast throws ClassCastException when the dialog is shown from any other activity.
        HomeActivity homeActivity = (HomeActivity) thisActivity;
        // Clearing first stops the lists from growing if init runs again on the same instance.
        subjectNames.clear();
        subjectIds.clear();
        // The class's own subjects: SubjectArrayTemplst and SubjectIdArrayTemplst share indexes.
        if (homeActivity.SubjectArrayTemplst != null && homeActivity.SubjectIdArrayTemplst != null) {
            // The loop stops at the shorter array, so an unmatched name or id is dropped rather
            // than shifting the two lists out of step.
            for (int i = 0; i < homeActivity.SubjectArrayTemplst.length
                    && i < homeActivity.SubjectIdArrayTemplst.length; i++) {
                subjectNames.add(homeActivity.SubjectArrayTemplst[i]);
                subjectIds.add(homeActivity.SubjectIdArrayTemplst[i]);
            }
        }
        // Extra subjects (ids with "S"), with "Others" last, which has no id.
        if (homeActivity.lstExtraSubject != null) {
            for (SubjectBean bean : homeActivity.lstExtraSubject) {
                // othersPosition is read before the add, so it equals the index the Others entry
                // is about to get. For example, with 5 class subjects and 2 extras before it, the
                // value is 7.
                if (bean.subjectId.equalsIgnoreCase("") && bean.SubjectName.equalsIgnoreCase("Others")) {
                    othersPosition = subjectNames.size();
                }
                // The short name is preferred for display. The id is added in either case, so the
                // lists stay aligned.
                if (!bean.short_name.equalsIgnoreCase("")) {
                    subjectNames.add(bean.short_name);
                } else {
                    subjectNames.add(bean.SubjectName);
                }
                subjectIds.add(bean.subjectId);
            }
        }

        lstSubjects.setAdapter(new ArrayAdapter<>(thisActivity,
                android.R.layout.simple_list_item_1, subjectNames));
        lstSubjects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == othersPosition) {
                    // "Others" takes a name typed by the user instead of a listed subject.
                    lnrOthers.setVisibility(View.VISIBLE);
                    txtOthers.requestFocus();
                } else {
                    sendSubject(subjectNames.get(position), subjectIds.get(position));
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This runs only after lnrOthers has been shown. Text of only spaces counts as
                // empty after trim.
                String name = txtOthers.getText().toString().trim();
                if (name.equalsIgnoreCase("")) {
                    Utilities.showAlert(thisActivity, "Enter the subject name.");
                } else {
                    Utilities.hideKeypad(thisActivity, txtOthers);
                    // A typed subject goes out with an empty id, the same id the listed Others
                    // entry carries.
                    sendSubject(name, "");
                }
            }
        });
    }

    /**
     * row and column are sent as Strings, not ints, so a receiver must read them with
     * getStringExtra. Each pick ends with dismiss.
     */
    private void sendSubject(String subName, String subId) {
        Intent intent = new Intent("update_time_table");
        intent.putExtra("row", String.valueOf(row));
        intent.putExtra("column", String.valueOf(day));
        intent.putExtra("sub_name", subName);
        intent.putExtra("sub_id", subId);
        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
        dismiss();
    }
}
