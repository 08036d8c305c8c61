/*
 * Shows friends' portraits in a list, one image per row, with an optional cap on the number of
 * rows. setFriendsData replaces the held friends and refreshes the view. getCount applies the cap
 * set by setMaxCount, so the list asks getView only for the first rows. Each row loads its
 * friend's portrait through the shared ImageLoader, using display options built around the default
 * head drawable.
 */
package com.pelnoren.chunk.controller.adapter.users.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleFriendsAdapter extends BaseAdapter {

    private List<FriendsInfo> friendsBeanList = new ArrayList<>();
    private Context context;
    private DisplayImageOptions options;
    /**
     * A value of -1 means no cap; any other value limits how many rows getCount reports.
     */
    private int maxCount = -1;

    public SimpleFriendsAdapter(Context context) {
        this.context=context;
        options = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
    }

    /**
     * The list is always cleared and a refresh always sent, so null or an empty list empties the
     * view.
     */
    public void setFriendsData(List<FriendsInfo> datas) {
        friendsBeanList.clear();
        if (!CollectionUtils.isEmpty(datas)) {
            friendsBeanList.addAll(datas);
        }
        notifyDataSetChanged();
    }
    
    public void setMaxCount(int count) {
        this.maxCount = count;
    }

    @Override
    public int getCount() {
        int size = CollectionUtils.isEmpty(friendsBeanList) ? 0 : friendsBeanList.size();
        // With maxCount 4 and 10 friends the count is 4, with 3 friends it stays 3, and with
        // maxCount -1 all 10 are reported. A cap of 0 reports no rows.
        return (maxCount != -1 && size > maxCount) ? maxCount : size;
    }

    @Override
    public FriendsInfo getItem(int position) {
        // Indexes the full list, not the capped count.
        return friendsBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_online_friends, null);
            holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The entry itself must be non-null; only its user is checked below.
        FriendsInfo friendsBean = friendsBeanList.get(position);
        BaseUserEntity userEntity = friendsBean.getUser();
        // With no portrait the image view shows the default head image and a load still pending
        // for the previous friend is dropped.
        ImageLoader.getInstance().displayImage(userEntity != null ? userEntity.getPortrait() : null, holder.item_img, options);
        return convertView;
    }


    /**
     * Holds the single image view so it is looked up only when a row is inflated.
     */
    class ViewHolder {
        ImageView item_img;
    }

}
