/*
 * Shows the avatars of up to five online users: setData keeps the whole list, but getCount caps
 * how many rows are drawn. Each bind loads the portrait with circular, default-head options and
 * tags the avatar view with a BaseUserEntity copied from the user. One click listener is shared by
 * all avatars; it reads that tag back and hands the entity to the registered IOnOnlineListener, so
 * clicks reach a caller only after setIOnOnlineListener.
 */
package com.pelnoren.chunk.controller.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.model.home.user.HomeUserInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 好友在线
 */

public class FriendOnlineAdapter extends BaseAdapter {

    /**
     * Upper bound on rows shown, applied in getCount.
     */
    private final int MAX_COUNT = 5;
    private final DisplayImageOptions mDisplayImageOptions;
    private LayoutInflater mLayoutInflater;
    private final ArrayList<HomeUserInfo> mInfo;
    private IOnOnlineListener mIOnOnlineListener;

    public FriendOnlineAdapter(Context context) {
        mInfo = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(context);
        // Built once: default head image while loading or absent, drawn as a circle by
        // CircleBitmapDisplayer.
        mDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(false).displayer(new CircleBitmapDisplayer()).build();
    }

    @Override
    public int getCount() {
        // The smaller of the list size and 5, e.g. 8 users give 5 rows and 3 users give 3; users
        // past the fifth stay in mInfo but are never bound.
        return MAX_COUNT > mInfo.size() ? mInfo.size() : MAX_COUNT;
    }

    @Override
    public HomeUserInfo getItem(int position) {
        return mInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the XML layout params apply while
            // the list view adds the row itself.
            convertView = mLayoutInflater.inflate(R.layout.friend_online_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.onBind(getItem(position));
        return convertView;
    }

    /**
     * 头像点击事件监听接口
     */
    public void setIOnOnlineListener(IOnOnlineListener listener) {
        // May stay null; avatar clicks are then ignored.
        mIOnOnlineListener = listener;
    }

    /**
     * Copies into the adapter's own list; null clears it; both paths notify so the row count is
     * recomputed.
     */
    public void setData(ArrayList<HomeUserInfo> data) {
        mInfo.clear();
        if (null != data) {
            mInfo.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * A single instance shared by every avatar; it identifies the user from the view's tag rather
     * than the position, so a recycled avatar reports the user it currently shows.
     */
    private OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.ivUserAvatarView:
                    Object tag = v.getTag();
                    // Views without an entity tag, or no registered listener, make the click a
                    // no-op.
                    if (tag instanceof BaseUserEntity && mIOnOnlineListener != null) {
                        BaseUserEntity info = (BaseUserEntity) tag;
                        mIOnOnlineListener.onShowUserPanel(info);
                    }
                    break;
            }
        }
    };

    private class ViewHolder {

        private ImageView ivUserAvatarView;

        public ViewHolder(View convertView) {
            ivUserAvatarView = (ImageView) convertView.findViewById(R.id.ivUserAvatarView);
        }

        void onBind(HomeUserInfo item) {
            // With a null portrait the load is skipped and the default head is shown instead, so a
            // recycled avatar does not keep the previous user's image.
            if (null!=item.getPortrait()){
                ImageLoader.getInstance().displayImage(item.getPortrait(), ivUserAvatarView, mDisplayImageOptions);
            } else {
                ImageLoader.getInstance().displayImage(null, ivUserAvatarView, mDisplayImageOptions);
            }
            ivUserAvatarView.setOnClickListener(onBaseClickListener);
            // A fresh entity per bind carrying nickname, portrait, id, level and gender; this
            // object is what the click listener later passes on.
            BaseUserEntity baseUserEntity =new BaseUserEntity();
            baseUserEntity.setNickname(item.getNickname() );
            baseUserEntity.setPortrait(item.getPortrait());
            baseUserEntity.setUserId(item.getUserId());
            baseUserEntity.setLevel(item.getLevel());
            baseUserEntity.setGender( item.getGender());

            ivUserAvatarView.setTag(baseUserEntity);
        }
    }


    /**
     * 头像点击 监听接口
     */
    public interface IOnOnlineListener {
        /**
         * Receives the entity copied from the clicked avatar's user.
         */
        void onShowUserPanel(BaseUserEntity userEntity);
    }
}
