/*
 * Lists groups by name with underlined Edit and Delete labels, and passes a tap to the
 * AddEditGroupInterface given by the caller along with the row position. setNewlist swaps the
 * backing list, so the caller must call notifyDataSetChanged afterwards for the rows to redraw.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.GroupListBean;
import com.galleren.interfaces.AddEditGroupInterface;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {

    ArrayList<GroupListBean> classList = new ArrayList<GroupListBean>();
    ViewHolder viewHolder = null;
    Activity thisActivity;
    Resources res;
    GroupListBean data;
    LayoutInflater inflater;
    AddEditGroupInterface addEditGroupInterface;

    public GroupListAdapter(Activity thisActivity, ArrayList<GroupListBean> list,
            AddEditGroupInterface addEditGroupInterface) {
        this.classList = list;
        this.thisActivity = thisActivity;
        res = thisActivity.getResources();
        inflater = thisActivity.getLayoutInflater();
        this.addEditGroupInterface = addEditGroupInterface;
    }

    /**
     * Only replaces the reference and does not notify, so the list view keeps showing old rows
     * until notifyDataSetChanged is called.
     */
    public void setNewlist(ArrayList<GroupListBean> bean) {
        this.classList = bean;

    }

    @Override
    public int getCount() {
        return classList.size();
    }

    @Override
    public Object getItem(int position) {
        return classList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        data = classList.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.addeditgrouplist_inflate, null);
            viewHolder.lblClassName = (TextView) convertView.findViewById(R.id.lblClassName);
            viewHolder.lblEdit = (TextView) convertView.findViewById(R.id.lblEdit);
            viewHolder.lblDelete = (TextView) convertView.findViewById(R.id.lblDelete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Appending "" makes a null group_name show as the text "null" instead of failing.
        viewHolder.lblClassName.setText(data.group_name + "");
        // OR-ing keeps the existing paint flags, and repeating it on a recycled row changes
        // nothing.
        viewHolder.lblEdit.setPaintFlags(viewHolder.lblEdit.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        viewHolder.lblDelete.setPaintFlags(viewHolder.lblDelete.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Tags are reset on each bind so a recycled row reports its current position.
        viewHolder.lblEdit.setTag(position);
        viewHolder.lblDelete.setTag(position);
        viewHolder.lblEdit.setOnClickListener(new OnClick());
        viewHolder.lblDelete.setOnClickListener(new OnClick());

        return convertView;
    }

    public class OnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the two label ids are handled, and a click from any other view does nothing.
            int viewId = v.getId();
            switch (viewId) {
                case R.id.lblEdit:
                    // The position indexes the list the caller gave, or the list given last to
                    // setNewlist, so the callback must use that same list.
                    addEditGroupInterface.EditGroup(Integer.parseInt(v.getTag().toString()));
                    break;
                case R.id.lblDelete:
                    addEditGroupInterface.DeleteGroup(Integer.parseInt(v.getTag().toString()));
                    break;
            }
        }

    }

    /**
     * Caches the row's label views so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView lblClassName, lblEdit, lblDelete;
    }
}
