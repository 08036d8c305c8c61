/*
 * Emoticon grid that shows BACK_SAPCE beans in the image cell layout and every other bean as text.
 * Its adapter reports two view types so recycled cells come from the matching layout. Like the
 * image variant, it reports zero items once the base class marks the view destroyed.
 */
package com.pelnoren.chunk.app.widget.richtext;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.party.R;

public class WordEmoticonFragment extends AbstractEmoticonFragment {
    final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // getItem checks its bounds, so an out-of-range position yields null and falls to the
            // word type.
            EmoticonBean eb = getItem(position);
            if (eb != null && eb.type == EmoticonBean.TYPE.BACK_SAPCE) {
                // View type numbers must stay below getViewTypeCount, which is 2. Both values
                // used here are below it.
                return VIEWTYPE_DELETE;
            } else {
                return VIEWTYPE_WORLD;
            }
        }

        @Override
        public EmoticonBean getItem(int position) {
            // Positions below 0 or at or past the list size return null instead of throwing.
            if (mData != null && position >= 0 && position < mData.size()) {
                return mData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmoticonBean eb = getItem(position);
            // A convertView is handed back only for the same view type, so inflating by type here
            // is enough; a recycled view already has the right layout.
            if (convertView == null) {
                if (getItemViewType(position) == VIEWTYPE_DELETE) {
                    convertView = mInflater.inflate(R.layout.input_view_image_emoticon_item, parent, false);
                } else {
                    convertView = mInflater.inflate(R.layout.input_view_world_emoticon_item, parent, false);
                }
            }
            if (eb != null && eb.type == EmoticonBean.TYPE.BACK_SAPCE) {
                convertView.findViewById(com.net.ping.R.id.image);

            } else {
                View text1 = convertView.findViewById(android.R.id.text1);
                // The text is set only when the view is a BaseTextView, and a null bean shows an
                // empty string.
                if (text1 instanceof BaseTextView) {
                    ((BaseTextView) text1).setText(eb != null ? eb.string : "");
                }
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return hasViewDestroyed ? 0 : mData.size();
        }
    };
    private static final int VIEWTYPE_WORLD  = 1;

    private static final int VIEWTYPE_DELETE = 0;

    @Override
    protected int getViewResId() {
        return R.layout.input_view_world_emoticon_layout;
    }

    @Override
    protected BaseAdapter getAdapter() {

        return mAdapter;
    }
}
