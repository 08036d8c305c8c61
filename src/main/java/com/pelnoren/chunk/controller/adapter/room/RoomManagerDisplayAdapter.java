/*
 * Lists room managers in a RecyclerView, with avatar, level and nickname, and a delete button that
 * appears only when the viewer is the owner. Each clickable view stores its user under the
 * R.id.tag_0 tag at bind time, and one listener shared by all rows reads the tag and routes the
 * user to the remove or avatar callback by view id. refreshData and removeItem change the list,
 * then hand the previous count to the base adapter's notify.
 */
package com.pelnoren.chunk.controller.adapter.room;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.Iterator;
import java.util.List;

public class RoomManagerDisplayAdapter extends BaseRecyclerViewAdapter<RoomManagerDisplayAdapter.UserInnerHolder> {

    private List<? extends BaseUserEntity> mData;
    private final DisplayImageOptions mOptions;
    private final RoomManagerDisplayAdapterListener mListener;
    /**
     * Fixed at construction and passed into every holder, both when it is created and when it is
     * bound.
     */
    private final boolean isOwner;

    public interface RoomManagerDisplayAdapterListener{
        void onRemoveManagerClicked( BaseUserEntity user );

        void onManagerAvatarClicked( BaseUserEntity user );
    }

    public RoomManagerDisplayAdapter( boolean isOwner, RoomManagerDisplayAdapterListener listener ){
        this.isOwner = isOwner;
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer()).build();
        mListener = listener;
    }

    /**
     * Keeps the given list itself, so removeItem later removes from that same object.
     */
    public void refreshData( List<? extends BaseUserEntity> baseUserEntities ){
        int oldSize = getItemCount();
        mData = baseUserEntities;
        notify(oldSize);
    }

    @Override
    public UserInnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserInnerHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_room_manager_display_user,parent,false),isOwner,mClickListener,mOptions);
    }

    @Override
    public void onBindViewHolder(UserInnerHolder holder, int position) {
        holder.bindData(getItem(position),isOwner);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public BaseUserEntity getItem( int position ){
        // Returns null at or past the end and when there is no list; negative positions are not
        // checked here.
        return mData != null && mData.size() > position ? mData.get(position) : null;
    }

    private void onRemoveManagerClicked( BaseUserEntity user ){
        if( mListener != null ){
            mListener.onRemoveManagerClicked(user);
        }
    }

    private void onManagerAvatarClicked( BaseUserEntity user ){
        if( mListener != null ){
            mListener.onManagerAvatarClicked(user);
        }
    }

    /**
     * Removes at most one entry, the first whose user id equals the given user's, compared with
     * ==; null users, null or empty lists and no match change nothing.
     */
    public void removeItem(BaseUserEntity user) {
        int oldSize = getItemCount();
        boolean isRemoved = false;
        if( user != null && mData != null && !mData.isEmpty() ){
            Iterator<? extends BaseUserEntity> iterator = mData.iterator();
            while (iterator.hasNext()){
                BaseUserEntity next = iterator.next();
                // Null entries in the list are skipped, not matched.
                if( next != null && next.getUserId() == user.getUserId() ){
                    iterator.remove();
                    isRemoved = true;
                    break;
                }
            }
            // Sends no notification when nothing was removed, so the view is not refreshed
            // needlessly.
            if( isRemoved ){
                notify(oldSize);
            }
        }
    }

    public static class UserInnerHolder extends RecyclerView.ViewHolder{
        private final ImageView roomManagerDisplayAdapter_iv_avatar;
        private final UserLevelView roomManagerDisplayAdapter_ulv_level;
        private final TextView roomManagerDisplayAdapter_tv_nickname;
        private final Button roomManagerDisplayAdapter_btn_delete;
        private final DisplayImageOptions mOptions;

        private UserInnerHolder(View itemView, boolean isOwner, View.OnClickListener listener,DisplayImageOptions options) {
            super(itemView);
            mOptions = options;
            roomManagerDisplayAdapter_iv_avatar = (ImageView) itemView.findViewById(R.id.roomManagerDisplayAdapter_iv_avatar);
            roomManagerDisplayAdapter_ulv_level = (UserLevelView) itemView.findViewById(R.id.roomManagerDisplayAdapter_ulv_level);
            roomManagerDisplayAdapter_tv_nickname = (TextView) itemView.findViewById(R.id.roomManagerDisplayAdapter_tv_nickname);
            roomManagerDisplayAdapter_btn_delete = (Button) itemView.findViewById(R.id.roomManagerDisplayAdapter_btn_delete);

            // Only owners get a click handler on the delete button; the avatar is always
            // clickable.
            if( isOwner ){
                roomManagerDisplayAdapter_btn_delete.setOnClickListener(listener);
            }
            roomManagerDisplayAdapter_iv_avatar.setOnClickListener(listener);

        }

        protected void bindData (BaseUserEntity user, boolean isOwner){
            // The tag is cleared for non-owners, so a reused row cannot keep a user from an
            // earlier owner bind.
            if( isOwner ){
                roomManagerDisplayAdapter_btn_delete.setVisibility(View.VISIBLE);
                roomManagerDisplayAdapter_btn_delete.setTag(R.id.tag_0,user);
            } else {
                roomManagerDisplayAdapter_btn_delete.setVisibility(View.GONE);
                roomManagerDisplayAdapter_btn_delete.setTag(R.id.tag_0,null);
            }

            // For a null user, the avatar, level and nickname keep whatever the reused row showed
            // before.
            if( user != null ){
                ImageLoader.ins().displayImage(user.getPortrait(),roomManagerDisplayAdapter_iv_avatar,mOptions);
                roomManagerDisplayAdapter_iv_avatar.setTag(R.id.tag_0,user);
                roomManagerDisplayAdapter_ulv_level.setUserLevel(user.getLevel());
                roomManagerDisplayAdapter_tv_nickname.setText(user.getNickname());
            }
        }


    }

    /**
     * Declared after the constructor, but it is only read in onCreateViewHolder, after
     * construction has finished; both clickable views share it and are told apart by view id.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag;
            switch (v.getId()){
                case R.id.roomManagerDisplayAdapter_btn_delete:
                    // The user comes from the tag set in bindData; anything that is not a
                    // BaseUserEntity, null included, is ignored.
                    tag = v.getTag(R.id.tag_0);
                    if( tag instanceof BaseUserEntity ){
                        onRemoveManagerClicked((BaseUserEntity) tag);
                    }
                    break;

                case R.id.roomManagerDisplayAdapter_iv_avatar:

                    tag = v.getTag(R.id.tag_0);
                    if( tag instanceof BaseUserEntity ){
                        onManagerAvatarClicked((BaseUserEntity) tag);
                    }

                    break;
            }
        }
    };
}
