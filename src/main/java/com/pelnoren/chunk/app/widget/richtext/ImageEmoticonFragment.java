/*
 * Emoticon grid in which each cell shows one drawable: the bean's fileResId, or a fixed delete
 * icon for BACK_SAPCE beans. It uses the inflater and data list of the base class.
 */
package com.pelnoren.chunk.app.widget.richtext;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.party.R;

public class ImageEmoticonFragment extends AbstractEmoticonFragment {


    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.input_view_image_emoticon_item, parent, false);
            }
            EmoticonBean eb = mData.get(position);
            ImageView view = (ImageView) convertView.findViewById(com.net.ping.R.id.image);
            // A null bean sets resource 0, which leaves the cell image empty.
            view.setImageResource(eb != null ? (eb.type == EmoticonBean.TYPE.BACK_SAPCE ? R.drawable.chat_face_delete : eb.fileResId) : 0);
            return convertView;
        }

        @Override
        public int getCount() {
            // Reporting zero once the view is destroyed is what lets the notifyDataSetChanged call
            // in onDestroyView clear the grid.
            return hasViewDestroyed ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null, so callers read beans from mData directly, as the click
            // listener in the base class does.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    };

    @Override
    protected int getViewResId() {
        return R.layout.input_view_image_emoticon_layout;
    }

    @Override
    protected BaseAdapter getAdapter() {
        return mAdapter;
    }
}
