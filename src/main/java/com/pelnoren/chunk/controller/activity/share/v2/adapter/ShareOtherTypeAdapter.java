/*
 * Lists the share types given to setList as rows of icon and text for an Android list view.
 * getView reuses inflated share_item_layout rows through a ViewHolder and binds each row to the
 * ShareType at its position.
 */
package com.pelnoren.chunk.controller.activity.share.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class ShareOtherTypeAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<OtherConfig.ShareType> list = new ArrayList<>();

    public ShareOtherTypeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the rows and refreshes the view; null clears the list and leaves it empty. Returns
     * this so calls can be chained after the constructor.
     */
    public ShareOtherTypeAdapter setList(ArrayList<OtherConfig.ShareType> data){
        list.clear();
        if(data!=null){
            list.addAll(data);
        }
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public OtherConfig.ShareType getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates only when no recycled view is given; otherwise reuses the ViewHolder kept in the
     * view's tag and rebinds it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.share_item_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindData(getItem(position));
        return convertView;
    }

    /**
     * Holds the icon and label views; the icon id comes from the com.net.ping R class, the label
     * id from the app's own R.
     */
    static class ViewHolder {
        ImageView icon;
        BaseTextView nameTv;

        ViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(com.net.ping.R.id.icon);
            nameTv = (BaseTextView) convertView.findViewById(R.id.name_tv);
        }

        /**
         * A null type leaves the row's views unchanged, so a recycled row keeps its earlier icon
         * and text.
         */
        void bindData(OtherConfig.ShareType otherType){
            if(otherType!=null){
                icon.setImageResource(otherType.getIcon());
                nameTv.setText(otherType.getStrId());
            }
        }
    }
}
