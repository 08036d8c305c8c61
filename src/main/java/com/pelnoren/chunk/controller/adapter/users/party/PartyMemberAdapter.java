/*
 * List adapter that shows one round avatar per party member. setData copies the given users into
 * its own list and refreshes only when that changes something. getView recycles rows through a
 * ViewHolder kept in the row's tag and loads each portrait through the shared circle-cropping
 * options.
 */
package com.pelnoren.chunk.controller.adapter.users.party;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class PartyMemberAdapter extends BaseAdapter {
    /**
     * Owned by the adapter; setData fills it by copying the elements, so later changes to the
     * caller's list are not seen here.
     */
    private final ArrayList<BaseUserEntity> userList = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    private final DisplayImageOptions mDisplayImageOptions;

    public PartyMemberAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .setDuplicateLoadUriToDisplay(false)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }

    /**
     * Examples: if the old list is empty and the new one is null or empty, nothing happens; if the
     * old list has three users and the new one is null, the list is cleared and the view
     * refreshed.
     */
    public void setData(ArrayList<BaseUserEntity> userList) {
        boolean notifyDataSetChanged = false;
        if (!this.userList.isEmpty()) {
            this.userList.clear();
            notifyDataSetChanged = true;
        }
        if (!CollectionUtils.isEmpty(userList)) {
            this.userList.addAll(userList);
            notifyDataSetChanged = true;
        }
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public BaseUserEntity getItem(int position) {
        // Out-of-range positions, such as 5 in a three-item list, give null instead of throwing.
        return position >= 0 && position < getCount() ? userList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row, not the user, across setData
        // calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row gets its holder stored as its tag; a recycled row returns the holder from
        // there.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.party_member_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bindData(getItem(position));
        return convertView;
    }

    private class ViewHolder {
        private ImageView userHeadImg;

        public ViewHolder(View view) {
            if (view != null) {
                userHeadImg = view.findViewById(R.id.userHeadImg);
            }
        }

        private void bindData(BaseUserEntity userEntity) {
            // A null user leaves the image view as it was.
            if (userEntity != null) {
                ImageLoader.ins().displayImage(userEntity.getPortrait(), userHeadImg, mDisplayImageOptions);
            }
        }
    }
}
