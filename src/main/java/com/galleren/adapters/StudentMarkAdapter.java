/*
 * Lists students in a RecyclerView, each with a field for a mark and a field for a grade, and
 * shows only one of the two depending on mark_grade. lstStudentDetails and lstStudentMarks are
 * read at the same position. Binding reads the selected subject from the fragment tagged
 * ReportCardManagemarksFragment and shows an overlay that blocks entry until a subject is chosen.
 * For teacher accounts, rows that already have a mark show a read-only panel instead of an
 * editable field. Typing while a field has focus writes the text into the matching MarkEnterBean
 * and sends message 525, with the row position, to the handler. setNewList swaps the data and
 * redraws it.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.galleren.R;
import com.galleren.bean.MarkEnterBean;
import com.galleren.bean.StudentBean;
import com.galleren.fragments.ReportCardManagemarksFragment;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class StudentMarkAdapter extends RecyclerView.Adapter<StudentMarkAdapter.MarkViewHolder> {
    Activity thisActivity;
    ProgressDialog loading;
    Resources res;
    StringRequest stringRequest;
    ArrayList<StudentBean> lstStudentDetails = new ArrayList<>();
    StudentBean studentBean;
    String strStudentId = "";
    String strName = "";
    String strClassName = "";
    /**
     * assigned_count and deleteID are public and not read anywhere in this adapter.
     */
    public String assigned_count = "0";
    public String deleteID = "";
    String from = "";
    /**
     * One flag shared by every row, set from whichever mark or grade field last gained or lost
     * focus.
     */
    boolean text_change=false;
    Handler handler;
    /**
     * "grade" in any case selects the grade field, and any other value selects the mark field.
     */
    String mark_grade="";
    /**
     * "yes" in any case, together with a teacher account, makes both fields non-focusable on every
     * bind.
     */
    String marks_saved="";
    boolean txt_abs=false;
  MarkEnterBean bean;

    ArrayList<MarkEnterBean> lstStudentMarks = new ArrayList<>();

    /**
     * Both lists are kept by reference. The marks list must be empty or at least as long as the
     * student list, because a non-empty marks list is read at each student position.
     */
    public StudentMarkAdapter(Activity studentFolderListFragmentActivity, Handler mHandler, ArrayList<StudentBean> lstBean,
                              ArrayList<MarkEnterBean> lstMarks,String mark_grade) {
        this.thisActivity = studentFolderListFragmentActivity;
        this.lstStudentDetails = lstBean;
        this.lstStudentMarks = lstMarks;
        this.handler = mHandler;
        this.mark_grade=mark_grade;
    }

    @Override
    public MarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_mark_enter_inflate, parent, false);
        return new MarkViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(MarkViewHolder holder, final int position) {

        // studentBean and bean are fields, so they hold the row bound most recently. bean is
        // cleared first and only set when marks exist, so with an empty marks list a row has no
        // bean.
        studentBean = lstStudentDetails.get(position);
        bean = null;
        if(lstStudentMarks.size()>0){
               // The same index as the student is used; with 3 students and 2 marks, binding
               // position 2 throws.
               bean = lstStudentMarks.get(position);

        }
        Utilities.logD("lblStudentName"+studentBean.first_name);

        holder.lblstudent_name.setText(studentBean.first_name);
        holder.lbl_SNo.setText(studentBean.strStudentSNo);

        // Positions are stored on every bind because holders are recycled; the TextWatcher and
        // Onclick read them back with parseInt.
        holder.txtMarkEnter.setTag(position);
        holder.txtGradeEnter.setTag(position);
        holder.frm_marksd.setTag(position);

        // Fresh listeners are set on each bind and replace those set in the holder constructor;
        // Onclick dispatches on view id, so it never reads the tags of the three untagged frames.
        holder.txtMarkEnter.setOnClickListener(new Onclick());
        holder.txtGradeEnter.setOnClickListener(new Onclick());
        holder.frm_marksd.setOnClickListener(new Onclick());
        holder.frm_mark_Grade.setOnClickListener(new Onclick());
        holder.frmMark_updated.setOnClickListener(new Onclick());
        holder.frmGrade_updated.setOnClickListener(new Onclick());

        // Rows whose first name is null or empty are hidden with GONE rather than shown blank.
        if(studentBean.first_name!=null && !studentBean.first_name.equalsIgnoreCase("")){
            holder.lnr_inflate_container.setVisibility(View.VISIBLE);
        }else{
            holder.lnr_inflate_container.setVisibility(View.GONE);

        }

        // Mark entry is blocked by an overlay until a subject is selected
        String subject_name = ((ReportCardManagemarksFragment)
                thisActivity.getFragmentManager().findFragmentByTag(
                        "ReportCardManagemarksFragment")).txtSelect_subject.getText().toString();
        // The cast in the lookup above needs a fragment with that tag in the activity's fragment
        // manager. The overlay is hidden for a chosen subject but shown again for an empty name or
        // for the "--No subjects---" placeholder.
        if(subject_name!=null &&!subject_name.equalsIgnoreCase("")){
            holder.frm_marksd.setVisibility(View.GONE);
            holder.frm_mark_Grade.setVisibility(View.GONE);
            if(subject_name.equalsIgnoreCase("--No subjects---")){
                holder.frm_marksd.setVisibility(View.VISIBLE);
                holder.frm_mark_Grade.setVisibility(View.VISIBLE);

            }
        }else{
            holder.frm_marksd.setVisibility(View.VISIBLE);
            holder.frm_mark_Grade.setVisibility(View.VISIBLE);
        }


        // Only text changes made while a field has focus update the marks
        holder.txtMarkEnter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Setting text while binding also runs the TextWatcher, and this flag is what
                // limits writes to the marks list to edits made in a focused field.
                text_change=hasFocus;
            }
        });
        holder.txtGradeEnter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                text_change=hasFocus;
            }
        });

        // Both read-only panels start hidden so that a recycled holder does not keep one from an
        // earlier row.
        holder.frmMark_updated.setVisibility(View.GONE);
        holder.frmGrade_updated.setVisibility(View.GONE);
        if(bean!=null && bean.mark!=null){

            // A teacher with a non-empty mark gets the read-only panel for the current mode, and
            // otherwise the mark is copied into both fields.
            if(SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("teacher")){

                if(bean.mark!=null &&
                        !bean.mark.equalsIgnoreCase("")){

                    if(mark_grade.equalsIgnoreCase("grade")){
                        holder.frmMark_updated.setVisibility(View.GONE);;
                        holder.frmGrade_updated.setVisibility(View.VISIBLE);
                        // This focusable value does not last, because the marks_saved check at the
                        // end of this method runs later and sets focusability again.
                        holder.txtMarkEnter.setFocusable(false);
                        holder.txtGradeEnter.setFocusable(false);

                    }else{
                        holder.frmMark_updated.setVisibility(View.VISIBLE);
                        holder.frmGrade_updated.setVisibility(View.GONE);
                        holder.txtMarkEnter.setFocusable(false);
                        holder.txtGradeEnter.setFocusable(false);

                    }

                    // Both labels get the same text; only the panel for the current mode is
                    // visible.
                    holder.txtMark_updated.setText(bean.mark);
                    holder.txtGrade_updated.setText(bean.mark);

                }
                else{

                    holder.txtMarkEnter.setText(bean.mark);
                    holder.txtGradeEnter.setText(bean.mark);
                }

            }else{

                holder.txtMarkEnter.setText(bean.mark);
                holder.txtGradeEnter.setText(bean.mark);
            }

        }else{
            // Clearing both fields keeps a recycled row from showing the previous student's mark.
            holder.txtMarkEnter.setText("");
            holder.txtGradeEnter.setText("");
        }

        // Both fields hold the same text, and only their visibility changes with the mode.
        if(mark_grade.equalsIgnoreCase("grade")){
            Utilities.logD("grade_check==="+mark_grade);
            holder.txtMarkEnter.setVisibility(View.GONE);
            holder.txtGradeEnter.setVisibility(View.VISIBLE);

        }else{
            Utilities.logD("mark_check==="+mark_grade);
            holder.txtMarkEnter.setVisibility(View.VISIBLE);
            holder.txtGradeEnter.setVisibility(View.GONE);

        }

        // This runs last, so it decides the final focusable state of both fields for every row,
        // whatever was set above.
        if(marks_saved.equalsIgnoreCase("yes")&&SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("teacher")){
            holder.txtMarkEnter.setFocusable(false);
            holder.txtGradeEnter.setFocusable(false);
        }else{
            holder.txtMarkEnter.setFocusable(true);
            holder.txtGradeEnter.setFocusable(true);
        }

    }

    @Override
    public int getItemCount() {
        return lstStudentDetails.size();
    }

    /**
     * No redraw is started here, so rows already bound keep their old mode until they are bound
     * again or setNewList is called.
     */
    public void setMarkorGrade(String mark_grade){
        this.mark_grade=mark_grade;
        Utilities.logD("mark_grade_check==="+mark_grade);

    }

    /**
     * The holder finds its views once; its TextWatchers stay for the holder's life and read the
     * position from the tag at the time of each change.
     */
    public class MarkViewHolder extends RecyclerView.ViewHolder {
        public TextView lblstudent_name,txtMark_updated,txtGrade_updated,lbl_SNo;
        public EditText txtMarkEnter,txtGradeEnter;
        public LinearLayout lnr_inflate_container;
        public FrameLayout frm_marksd,frm_mark_Grade,frmMark_updated,frmGrade_updated;


        public MarkViewHolder(View itemView) {
            super(itemView);
            lblstudent_name = (TextView) itemView.findViewById(R.id.lblstudent_name);
            txtMark_updated = (TextView) itemView.findViewById(R.id.txtMark_updated);
            txtGrade_updated = (TextView) itemView.findViewById(R.id.txtGrade_updated);
            lbl_SNo = (TextView) itemView.findViewById(R.id.lbl_SNo);
            txtMarkEnter = (EditText) itemView.findViewById(R.id.txtMarkEnter);
            txtGradeEnter = (EditText) itemView.findViewById(R.id.txtGradeEnter);
            frm_marksd = (FrameLayout) itemView.findViewById(R.id.frm_marksd);
            frm_mark_Grade = (FrameLayout) itemView.findViewById(R.id.frm_mark_Grade);
            frmMark_updated = (FrameLayout) itemView.findViewById(R.id.frmMark_updated);
            frmGrade_updated = (FrameLayout) itemView.findViewById(R.id.frmGrade_updated);
            lnr_inflate_container = (LinearLayout) itemView.findViewById(R.id.lnr_inflate_container);
            // onBindViewHolder sets new listeners on these two fields, so these only apply until
            // the first bind.
            txtMarkEnter.setOnClickListener(new Onclick());
            txtGradeEnter.setOnClickListener(new Onclick());

            txtMarkEnter.addTextChangedListener(new TextWatcher(txtMarkEnter));
            txtGradeEnter.addTextChangedListener(new TextWatcher(txtGradeEnter));
        }
    }

    /**
     * Clicks on an overlay frame ask the user to pick a subject, and clicks on a read-only panel
     * show a permission alert.
     */
    public class Onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmMark_updated:
                    Utilities.showAlert(thisActivity,"You don't have permissions to edit the marks.");

                    break;
                case R.id.frmGrade_updated:
                    Utilities.showAlert(thisActivity,"You don't have permissions to edit the marks.");

                    break;
                case R.id.txtMarkEnter:
                    int position = Integer.parseInt(v.getTag().toString());

                    break;
                case R.id.frm_marksd:

                    Utilities.showAlert(thisActivity,"Select subject to enter marks.");

                    break;
                case R.id.frm_mark_Grade:

                    Utilities.showAlert(thisActivity,"Select subject to enter marks.");

                    break;

                default:
                    break;
            }
        }
    }


    public class TextWatcher implements android.text.TextWatcher {

        /**
         * The watched EditText; its tag gives the row that the current text belongs to.
         */
        View v;

        public TextWatcher(View v) {
            this.v= v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


            // Changes made while no field has focus, such as setText while binding, are ignored
            // here.
            if( text_change){
                MarkEnterBean bean = new MarkEnterBean();
                int position = Integer.parseInt(v.getTag().toString());

                // Only the index equal to the position is updated; with 3 marks and position 5
                // nothing changes and no message is sent.
                for(int i=0;i<lstStudentMarks.size();i++){

                    if(i==position){
                        bean = lstStudentMarks.get(i);

                      if(s.equals("")){
                          bean.mark="";

                      }else{
                          // The mark becomes the field's full current text, for example "78" after
                          // the 8 is typed.
                          bean.mark=s.toString();
                      }

                        // "abs" in any case sets txt_abs, and nothing in this adapter sets it back
                        // to false.
                        if(bean.mark.equalsIgnoreCase("abs")){
                                txt_abs=true;
                        }

                        // The bean was already changed in place, so storing it again does not
                        // change the list's contents.
                        lstStudentMarks.set(i,bean);

                        // Sent on every change while a field has focus; the receiver gets what 525
                        // and arg1 set to the row position, for example 4 for the fifth row.
                        Message msgGet = new Message();
                        msgGet.arg1 = Integer.parseInt(v.getTag().toString());
                        msgGet.what = 525;
                        handler.sendMessage(msgGet);

                    }
                }

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * Both lists are kept by reference along with the saved flag, and every row is then redrawn so
     * that focusability and values follow the new data.
     */
    public void setNewList(ArrayList<StudentBean> lstStudentDetails,ArrayList<MarkEnterBean> lstMarks,String marks_saved) {
        this.lstStudentDetails = lstStudentDetails;
        this.lstStudentMarks = lstMarks;
        this.marks_saved=marks_saved;

        notifyDataSetChanged();

    }
}
