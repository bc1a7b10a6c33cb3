/*
 * Backs an AdapterView of classes for one exam and works as a single-choice picker, styling each
 * row by the state field of its bean. A tap on a row's frmClass gives that class state 1 and every
 * other class state 0, then redraws the rows. It then posts a Message to the caller's handler with
 * what set to 550 and arg1 set to the tapped index. The states are changed on the beans in the
 * list the caller passed in, so the caller can read the choice from that list.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.ClassListBean;

import java.util.ArrayList;

public class SelectExamClassAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Activity thisActivity;
    ClassListBean bean;

    ArrayList<ClassListBean> lstExamClassDetails = new ArrayList<>();
    /**
     * viewHolder and position are shared fields overwritten by every getView call, so the index of
     * each row is kept in the frmClass tag instead.
     */
    SelectClassViewHolder viewHolder = null;

    Handler handler;

    String exam_name = "";
    String exam_id = "";

    int position;


    public SelectExamClassAdapter(Activity thisActivity, Handler handler, ArrayList<ClassListBean> lstExamClassDetails,
                                  String exam_name, String exam_id) {
        this.thisActivity = thisActivity;
        this.lstExamClassDetails = lstExamClassDetails;

        this.exam_id = exam_id;
        this.exam_name = exam_name;
        this.handler = handler;

        inflater = thisActivity.getLayoutInflater();


    }


    @Override
    public int getCount() {
        return lstExamClassDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return lstExamClassDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        bean = lstExamClassDetails.get(i);

        position = i;

        // Inflates and caches view lookups only when no recycled view is given, and otherwise
        // reuses the holder stored in the view's tag. Inflating with a null parent means the
        // root's layout_ attributes are not applied against viewGroup.
        if (view == null) {
            viewHolder = new SelectClassViewHolder();

            view = inflater.inflate(R.layout.select_class_inflate, null);

            viewHolder.lblClass = (TextView) view.findViewById(R.id.lblClass);
            viewHolder.frmClass = (FrameLayout) view.findViewById(R.id.frmClass);
            viewHolder.imgClass = (ImageView) view.findViewById(R.id.imgClass);

            view.setTag(viewHolder);

        } else {
            viewHolder = (SelectClassViewHolder) view.getTag();
        }


        viewHolder.lblClass.setText(bean.class_name);


        // The tag is refreshed on every call so that a recycled view reports its current index.
        viewHolder.frmClass.setTag(position);
        viewHolder.frmClass.setOnClickListener(new OnClick());


        // State 1 gives the selected look and any other value the normal one. Both branches set
        // the colour and the image, so a recycled view does not keep another row's look.
        if (bean.state == 1) {
            viewHolder.lblClass.setTextColor(Color.WHITE);
            viewHolder.imgClass.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.class_select));
        } else {
            viewHolder.lblClass.setTextColor(Color.BLACK);
            viewHolder.imgClass.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.class_normal));
        }


        return view;
    }


    //RecordViewHolder
    public class SelectClassViewHolder {
        public TextView lblClass;
        public FrameLayout frmClass;
        public ImageView imgClass;
    }


    //OnClick
    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.frmClass) {
                int tagPosition = Integer.parseInt(v.getTag().toString());

                ClassListBean tempBean = null;

                // Produces a single selection. For example, with 3 classes and a tap at index 1,
                // the states become 0, 1, 0. set writes back the same bean object it read.
                for (int i = 0; i < lstExamClassDetails.size(); i++) {
                    tempBean = lstExamClassDetails.get(i);
                    if (tagPosition == i) {
                        tempBean.state = 1;
                    } else {
                        tempBean.state = 0;
                    }
                    lstExamClassDetails.set(i, tempBean);
                }

                // Asks the AdapterView to redraw every row with the new states.
                notifyDataSetChanged();


                //Retrive Class

                for (int i = 0; i < lstExamClassDetails.size(); i++) {
                    ClassListBean bean = lstExamClassDetails.get(i);
                    if (i == tagPosition) {
                        ClassListBean beanSelectedClass = lstExamClassDetails.get(i);
                    }
                }

                // arg1 is parsed again from the tag, so it equals tagPosition.
                Message msgClick = new Message();
                msgClick.arg1 = Integer.parseInt(v.getTag().toString());
                msgClick.what = 550;
                handler.sendMessage(msgClick);
            }

        }

    }

}
