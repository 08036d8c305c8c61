/*
 * Feeds a RecyclerView with room members, showing each one's circular avatar, nickname and level
 * in a row. Callers install a list with setData and extend it with addData; each hands the
 * previous item count to the base adapter's notify so it can update the view. Each row's root view
 * carries its member as a tag, and one shared click listener reads that tag back and forwards the
 * member to the OnMemberClickListener, if one is set.
 */
package com.pelnoren.chunk.controller.adapter.room;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class RoomAllMemberAdapter extends LoadMoreAdapter<RoomAllMemberAdapter.InnerViewHolder>{

    private final LayoutInflater mInflater;
    /**
     * Built once and shared by every row: avatars are cropped to circles, and the default head
     * drawable is passed to the builder.
     */
    private final DisplayImageOptions mOptions;
    /**
     * Null until the first setData or addData; getItemCount and getItem treat null as an empty
     * list.
     */
    private List<MembersUserEntity> mDatas;
    private OnMemberClickListener mListener;

    public void setListener(OnMemberClickListener listener) {
        mListener = listener;
    }

    /**
     * One instance serves every row; the member comes from the tag that InnerViewHolder.setData
     * puts on the root view, so a row that has never been bound sends nothing.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()){
                case R.id.rootView:
                    Object tag = v.getTag();
                    if( tag instanceof MembersUserEntity ){
                        onMemberClicked((MembersUserEntity)tag);
                    }
                    break;
            }
        }
    };

    public RoomAllMemberAdapter(Context context){
        mInflater = LayoutInflater.from(context);
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer()).build();
    }

    /**
     * Replaces the list reference outright, and null is accepted, which empties the adapter; the
     * count taken first lets notify compare old and new sizes.
     */
    public void setData( List<MembersUserEntity> datas ){
        int oldSize = getItemCount();
        mDatas = datas;
        notify(oldSize);
    }

    /**
     * Null or empty input changes nothing and sends no notification; otherwise the items go into
     * the list object already held, which is the same object an earlier caller passed in.
     */
    public void addData( List<MembersUserEntity> datas ){
        if( !CollectionUtils.isEmpty(datas) ){
            int oldSize = getItemCount();
            if( mDatas == null ){
                mDatas = datas;
            } else {
                mDatas.addAll(datas);
            }
            notify(oldSize);
        }
    }

    /**
     * Returns null for any index outside the list or when there is no list, instead of throwing.
     */
    private MembersUserEntity getItem( int index ){
        return mDatas == null || index < 0 || index >= mDatas.size() ? null : mDatas.get(index);
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InnerViewHolder(mInflater.inflate(R.layout.item_room_member,parent,false),onBaseClickListener);
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position) {
        // A null item leaves the holder's views as they were, because setData returns early.
        holder.setData(getItem(position),mOptions);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    private void onMemberClicked( MembersUserEntity userEntity ){
        if( mListener != null ){
            mListener.onMemberClicked(userEntity);
        }
    }

    public static class InnerViewHolder extends RecyclerView.ViewHolder{
        private final View rootView;
        private final ImageView user_head;
        private final UserLevelView userLevelView;
        private final NicknameView user_name;

        public InnerViewHolder(View itemView, OnBaseClickListener clickListener) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            user_head = itemView.findViewById(R.id.user_head);
            userLevelView = itemView.findViewById(R.id.userLevelView);
            user_name = itemView.findViewById(R.id.user_name);

            // Registered once when the holder is created; which member a click refers to is
            // decided later by the tag, not by this listener.
            rootView.setOnClickListener(clickListener);
        }

        public void setData( MembersUserEntity userEntity, DisplayImageOptions options ){
            // Nothing is drawn or tagged for a missing member.
            if( userEntity == null ) return;
            ImageLoader.ins().displayImage(userEntity.getPortrait(), user_head, options);
            user_name.setNickname(userEntity);
            userLevelView.setUserLevel(userEntity.getLevel());
            // Read back by the adapter's click listener, which checks the tag's type before using
            // it.
            rootView.setTag(userEntity);
        }
    }

    public interface OnMemberClickListener{
        void onMemberClicked( MembersUserEntity userEntity );
    }
}
