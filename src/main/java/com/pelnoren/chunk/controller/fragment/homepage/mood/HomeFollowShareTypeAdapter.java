/*
 * Feeds share-type icons to an AdapterView. The adapter keeps its own list, inflates one row
 * layout per recycled view, and binds each entry's icon through a view holder stored on the row
 * under a keyed tag.
 */
package com.pelnoren.chunk.controller.fragment.homepage.mood;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class HomeFollowShareTypeAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Owned by the adapter; setList copies entries into it, so later changes to the caller's list
     * are not shown until setList is called again.
     */
    private final ArrayList<OtherConfig.ShareType> list = new ArrayList<>();
    public HomeFollowShareTypeAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list clears the adapter; either way the view is told to redraw.
     */
    public void setList(ArrayList<OtherConfig.ShareType> list) {
        this.list.clear();
        if (list != null)
            this.list.addAll(list);
        notifyDataSetChanged();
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
     * The holder is kept under the R.id.tag_0 key, so it stays separate from the plain tag, which
     * is set to the bound entity on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mood_share_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(R.id.tag_0, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag_0);
        }
        final OtherConfig.ShareType entity = getItem(position);
        viewHolder.bindData(entity);
        convertView.setTag(entity);
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        ViewHolder(View convertView) {
            // The icon id comes from the com.net.ping R class rather than this app's R.
            icon = convertView.findViewById(com.net.ping.R.id.icon);
        }

        void bindData(OtherConfig.ShareType entity) {
            // A null entity leaves a recycled row showing its previous icon.
            if (entity != null) {
                icon.setImageResource(entity.getIcon());
            }
        }
    }
}
