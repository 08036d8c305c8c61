/*
 * Supplies the rows of a share-target list to an Android list view, each row built from a
 * ChatRecentInfo that holds either a user or a chat group. setData replaces the rows and may
 * append a pretend "more" user; getView reuses inflated rows through a ViewHolder, whose onBind
 * fills avatar, name and badges and attaches one shared click listener. That listener reads the
 * bound item back from the row and turns it into one IOnClickListener callback: share to a user,
 * share to a group, share to the current room, or open more targets. Clicks do nothing until a
 * listener is set with setIOnClickListener.
 */
package com.pelnoren.chunk.controller.activity.share.v2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.widget.FamilyNameplateView;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.model.chat.ChatRecentInfo;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.vip.VIPChatGroupEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class ShareMoreAdapter extends BaseAdapter{
    /**
     * Nickname that marks the pretend user added by setData; it equals the literal "more" used
     * there, so binding and click routing recognise that entry.
     */
    private static final String TAG = "more";
    /**
     * Nickname that, on a user marked as pretend, turns the row into a share-to-current-room entry
     * with its own icon and text.
     */
    public static final String ROOM_TAG = "room";
    private final LayoutInflater mLayoutInflater;
    /**
     * Backing rows for every adapter call; only setData changes it, always followed by
     * notifyDataSetChanged.
     */
    private final List<ChatRecentInfo> mInfo = new ArrayList<>();
    /**
     * Receiver of row clicks; may stay null, and every callback checks for that before calling.
     */
    private IOnClickListener mIOnClickListener;
    /**
     * Built once and reused for every avatar, so each image is drawn as a circle with the default
     * head shown as placeholder.
     */
    private final DisplayImageOptions mOptions ;


    public ShareMoreAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).
                displayer(new CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false)
                .build();

    }

    @Override
    public int getCount() {
        return mInfo.size();
    }

    @Override
    public ChatRecentInfo getItem(int position) {
        return mInfo.get(position);
    }

    /**
     * Uses the position as the id, so ids are not stable across setData calls.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row only when no recycled view is given and keeps its ViewHolder in the view's
     * plain tag; a recycled row gets the same holder back and is rebound to the item at the new
     * position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.share_and_invitation_item_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.onBind(getItem(position), convertView);
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private class ViewHolder {
        private final ImageView imageView;
        private final NicknameView baseTextView;
        private final BaseTextView  groupTypeFlag;
        private final FamilyNameplateView familyNameplateView;
        private final View line;

        public ViewHolder(View convertView) {
            imageView = (ImageView) convertView
                    .findViewById(R.id.imageView);
            baseTextView = (NicknameView) convertView
                    .findViewById(R.id.baseTextView);
            groupTypeFlag = (BaseTextView)convertView.findViewById(R.id.groupTypeFlag);
            familyNameplateView = (FamilyNameplateView) convertView.findViewById(R.id.familyNameplateView);
            line = convertView.findViewById(R.id.line);
        }

        /**
         * Chooses one of five layouts: the room entry, the more entry or an ordinary user when a
         * user is present, otherwise a family or VIP group; each branch sets the visibility of
         * every view it uses, since a recycled row may still show another layout's state.
         */
        public void onBind(ChatRecentInfo item, View convertView){
            if(item !=null){
                // The item goes under the tag_0 key so it does not overwrite the ViewHolder kept
                // in the plain tag; the shared listener reads it back from here on click.
                convertView.setTag(R.id.tag_0, item);
                convertView.setOnClickListener(onClickListener);
                BaseUserEntity baseUserEntity = item.getUser();

                if(baseUserEntity!=null){
                    // Pretend users are recognised by nickname, so a real user named "room" or
                    // "more" is only treated as special if also flagged pretend.
                    if(baseUserEntity.isPretendUser()&&TextUtils.equals(baseUserEntity.getNickname(),ROOM_TAG)){
                        ImageLoader.ins().displayImage(R.drawable.home_room_share_icn_room,imageView,mOptions);
                        baseTextView.setVisibility(View.VISIBLE);
                        baseTextView.setNickname(R.string.share_to_current_room,null,0.0f);
                        line.setVisibility(View.VISIBLE);
                    }else if(baseUserEntity.isPretendUser()&&TextUtils.equals(baseUserEntity.getNickname(),TAG)){
                        ImageLoader.ins().displayImage(R.drawable.home_room_share_enter,imageView,mOptions);
                        baseTextView.setVisibility(View.VISIBLE);
                        baseTextView.setNickname(R.string.more,null,0.0f);
                        line.setVisibility(View.GONE);
                    }else{
                        String portrait = baseUserEntity.getPortrait();
                        ImageLoader.ins().displayImage(portrait,imageView,mOptions);
                        baseTextView.setNickname(baseUserEntity);
                        baseTextView.setVisibility(View.VISIBLE);
                        line.setVisibility(View.GONE);
                    }
                    // No user row shows the family nameplate or the group type flag, whatever
                    // branch ran above.
                    familyNameplateView.setVisibility(View.GONE);
                    groupTypeFlag.setVisibility(View.GONE);
                }else{
                    // With no user, the item is read as a group; only family groups get a
                    // nameplate from their level and nameplate data, and only VIP groups show the
                    // group type flag.
                    AbsChatGroupEntity chatGroup = item.getGroup();
                    if(chatGroup instanceof FamilyChatGroupEntity){
                        final FamilyChatGroupEntity familyChatGroupEntity = (FamilyChatGroupEntity) chatGroup;
                        ImageLoader.ins().displayImage(familyChatGroupEntity.getCover(), imageView,mOptions);
                        baseTextView.setNickname(familyChatGroupEntity.getName(), null, 0.0f);
                        baseTextView.setVisibility(View.VISIBLE);
                        line.setVisibility(View.GONE);
                        familyNameplateView.setVisibility(View.VISIBLE);
                        groupTypeFlag.setVisibility(View.GONE);
                        familyNameplateView.loadResById(familyChatGroupEntity.getLevel(),familyChatGroupEntity.getNameplateText(),familyChatGroupEntity.getNameplateID());
                    }else if(chatGroup instanceof VIPChatGroupEntity){
                        final VIPChatGroupEntity vipChatGroupEntity = (VIPChatGroupEntity) chatGroup;
                        ImageLoader.ins().displayImage(vipChatGroupEntity.getCover(), imageView,mOptions);
                        baseTextView.setNickname(vipChatGroupEntity.getName(), null, 0.0f);
                        baseTextView.setVisibility(View.VISIBLE);
                        line.setVisibility(View.GONE);
                        familyNameplateView.setVisibility(View.GONE);
                        groupTypeFlag.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }

    /**
     * Replaces any earlier listener; passing null silences all row clicks.
     */
    public void  setIOnClickListener(IOnClickListener listener){
        this.mIOnClickListener = listener;
    }

    /**
     * Expects a non-null list. The "more" entry is added only when the list has exactly
     * displayCount items: with displayCount 8, 8 items give 9 rows ending in "more", while 5 or 9
     * items give 5 or 9 rows and no "more".
     */
    public void setData(List<ChatRecentInfo> data, int displayCount){
        mInfo.clear();
        mInfo.addAll(data);
        if(data.size()==displayCount){
            // The nickname "more" matches TAG, which is what lets onBind and the click listener
            // treat this user as the more entry.
            BaseUserEntity user = new BaseUserEntity(0,"more","more",0,0,0L,0,0L,0,0,0);
            user.setPretendUser(true);
            ChatRecentInfo chatRecent = new ChatRecentInfo(user);
            mInfo.add(chatRecent);
        }
        notifyDataSetChanged();
    }

    /**
     * Callbacks the adapter fires on row clicks; the chosen one depends on the item's conversation
     * tag and pretend-user nickname.
     */
    public interface  IOnClickListener{
        void  onClick(BaseUserEntity... entity);
        void  onShareGroup(AbsChatGroupEntity entity);
        void onShareCurrentRoom();
        void onMoreClick();
    }

    /**
     * One instance serves all rows; it learns which item was clicked only from the tag_0 tag set
     * in onBind, so a recycled row always reports its current item.
     */
    private final OnBaseClickListener onClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag(R.id.tag_0);
            if (tag instanceof ChatRecentInfo) {
                ChatRecentInfo item = (ChatRecentInfo) tag;
                int conversationTag = item.getConversationTag();
                // 1: user conversation; 3 and 4: group conversations
                if(conversationTag == 1){
                    BaseUserEntity baseUserEntity = item.getUser();
                    if(baseUserEntity!=null){
                        // User rows reach a callback only when the conversation tag is 1, so the
                        // more and room entries must carry that tag; more is checked before room,
                        // and every other user goes to onClick.
                        if(baseUserEntity.isPretendUser()&& TextUtils.equals(baseUserEntity.getNickname(), TAG)){
                            if(mIOnClickListener!=null){
                                mIOnClickListener.onMoreClick();
                            }
                        }else if(baseUserEntity.isPretendUser()&& TextUtils.equals(baseUserEntity.getNickname(), ROOM_TAG)){
                            if(mIOnClickListener!=null){
                                mIOnClickListener.onShareCurrentRoom();
                            }
                        }else{
                            if(mIOnClickListener!=null){
                                mIOnClickListener.onClick(baseUserEntity);
                            }
                        }
                    }
                }else if(conversationTag == 4 || conversationTag == 3){
                 if(mIOnClickListener!=null){
                     mIOnClickListener.onShareGroup(item.getGroup());
                 }
             }
            }
        }

    };



}
