/*
 * Backs a RecyclerView list of friends, where each row shows a circular avatar, nickname, online
 * dot, level and the room the friend is in. Callers fill the shared data list through the
 * setDataSource overloads, which report the old item count to the inherited notify(int). Binding
 * goes through the ViewHolder hierarchy: the base holder tags its views with the row's
 * FriendsInfo, and one shared click listener reads that tag back to toggle selection, call the
 * listener or open a user panel. Each row uses a DefaultViewHolder, and a null item binds as an
 * empty placeholder row.
 */
package com.pelnoren.chunk.controller.activity.chat.launch.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class UserLaunchAdapter extends LoadMoreAdapter<UserLaunchAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Built once from the default head drawable with a circle displayer and shared by every
     * holder, so each avatar and its placeholder is drawn round.
     */
    private final DisplayImageOptions options;
    private final List<FriendsInfo> data = new ArrayList<>();
    /**
     * May be null; the search-row click checks it, and so does the avatar click even though that
     * branch never calls it.
     */
    private final IChatFriendListAdapterListener mListener;

    public UserLaunchAdapter(Context context, IChatFriendListAdapterListener listener) {
        this.mContext = context;
        this.options = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
        this.mListener = listener;
    }

    /**
     * Empties the list, but reaches notify only when there was something to remove: with 3 items
     * it clears and passes 3, and when already empty it does nothing.
     */
    public synchronized void setDataSource() {
        int oldLength = getItemCount();
        boolean isUpdateUI = false;
        if (!data.isEmpty()) {
            data.clear();
            isUpdateUI = true;
        }
        if (isUpdateUI) {
            this.notify(oldLength);
        }
    }

    /**
     * With bUpdate true the new items replace the old ones, and with false they are appended.
     * Example: 2 items, bUpdate false and t of 3 gives 5 items and notify(2). An empty t with
     * bUpdate false changes nothing and sends no notify.
     */
    public synchronized void setDataSource(boolean bUpdate, ArrayList<FriendsInfo> t) {
        int oldLength = getItemCount();
        boolean isUpdateUI = false;
        if (bUpdate) {
            if (!data.isEmpty()) {
                data.clear();
                isUpdateUI = true;
            }
        }
        if (!CollectionUtils.isEmpty(t)) {
            data.addAll(t);
            isUpdateUI = true;
        }
        if (isUpdateUI) {
            this.notify(oldLength);
        }
    }

    /**
     * Returns null for any index outside 0..size-1 rather than throwing, and onBindUI accepts null
     * and draws a placeholder row.
     */
    public FriendsInfo getItem(int position) {
        if ((position >= 0) && (position < getItemCount())) {
            return this.data.get(position);
        } else {
            return null;
        }
    }

    /**
     * One listener shared by every row root and avatar, dispatching on the clicked view's id. Row
     * data is found through view tags, not positions, so a click stays correct after the list
     * changes.
     */
    private final OnBaseClickListener onClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.rlInvitationRoot) {
                // The selection target is the FriendsInfo in the checkBox child's plain tag, not
                // the friendInfo keyed tag that onBindUI sets.
                View checkBox = v.findViewById(R.id.checkBox);
                if (checkBox != null) {
                    Object obj = checkBox.getTag();
                    if (obj instanceof FriendsInfo) {
                        FriendsInfo info = (FriendsInfo) obj;
                        // Flips the selection on the model object itself and then passes the
                        // current count to notify so the rows redraw from it.
                        info.setSelected(!info.isSelected());
                        UserLaunchAdapter.this.notify(getItemCount());
                    }
                }
            } else if (id == R.id.rlSearchItemRoot) {
                // The tag was set by ViewHolder.onBindUI, so it holds whatever item was last bound
                // to this row, including null for a placeholder.
                Object obj = v.getTag(R.id.friendInfo);
                if (obj instanceof FriendsInfo) {
                    if (mListener != null){
                        mListener.onItemClick((FriendsInfo) obj);
                    }
                }
            } else if (id == R.id.user_head) {
                Object tag = v.getTag(R.id.friendInfo);
                if ((tag instanceof FriendsInfo) && mListener != null) {
                    // The dialog needs a FragmentActivity; with any other context the avatar click
                    // does nothing.
                    if (mContext instanceof FragmentActivity) {
                        FriendsInfo grabPKPlayerInfo = (FriendsInfo) tag;
                        UserPanelDialog.show((FragmentActivity) mContext, "un_use",
                                grabPKPlayerInfo.getUserId(),
                                grabPKPlayerInfo,
                                false,
                                null);
                    }
                }
            }
        }
    };


    /**
     * viewType is ignored, so every row is a DefaultViewHolder. The two status drawables are
     * loaded again for each new holder from the parent's context.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.private_chat_launch_item_layout, parent, false);
        Drawable mOnlineStatusOfGreenDrawable = ContextCompat.getDrawable(context, R.drawable.circle_point_green);
        Drawable mOnlineStatusOfGreyDrawable = ContextCompat.getDrawable(context, R.drawable.circle_point_grey);
        return new DefaultViewHolder(view, onClickListener, options, mOnlineStatusOfGreenDrawable, mOnlineStatusOfGreyDrawable);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The second argument is true only for the final index, so size 5 flags position 4.
        holder.onBindUI(position == (data.size() - 1), this.getItem(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow positions rather than items when the list is
        // replaced or appended.
        return position;
    }

    /**
     * Adds the green and grey online-status drawables that the concrete holder switches between.
     */
    abstract static class ViewHolderOfOnlineStatus extends ViewHolder {

        final Drawable mOnlineStatusOfGreenDrawable;
        final Drawable mOnlineStatusOfGreyDrawable;

        ViewHolderOfOnlineStatus(View convertView, OnBaseClickListener onClickListener, DisplayImageOptions options, Drawable mOnlineStatusOfGreenDrawable, Drawable mOnlineStatusOfGreyDrawable) {
            super(convertView, onClickListener, options);
            this.mOnlineStatusOfGreenDrawable = mOnlineStatusOfGreenDrawable;
            this.mOnlineStatusOfGreyDrawable = mOnlineStatusOfGreyDrawable;
        }
    }

    private static class DefaultViewHolder extends ViewHolderOfOnlineStatus {

        private final UserLevelView userLevelView;
        private final LinearLayout ll_current_room;
        private final BaseTextView user_inCurrentRoom;
        private final BaseTextView tv_grab_room;
        private final BaseTextView tv_roomType;

        DefaultViewHolder(View convertView, OnBaseClickListener onClickListener, DisplayImageOptions options, Drawable mOnlineStatusOfGreenDrawable, Drawable mOnlineStatusOfGreyDrawable) {
            super(convertView, onClickListener, options, mOnlineStatusOfGreenDrawable, mOnlineStatusOfGreyDrawable);
            userLevelView = convertView.findViewById(R.id.userLevelView);
            ll_current_room = (LinearLayout) convertView.findViewById(R.id.ll_current_room);
            user_inCurrentRoom = (BaseTextView) convertView.findViewById(R.id.user_inCurrentRoom);
            tv_grab_room = (BaseTextView) convertView.findViewById(R.id.tv_grab_room);
            tv_roomType = (BaseTextView) convertView.findViewById(R.id.tv_roomType);
            // This plain tag holds the holder itself, while the row data is kept under the
            // separate friendInfo key, so the two do not overwrite each other.
            convertView.setTag(this);
        }

        @Override
        void onBindUI(boolean isLastItem, FriendsInfo data) {
            // The base call must run first so both click tags point at the new item before any
            // other view is updated.
            super.onBindUI(isLastItem, data);
            if(data != null){
                ImageLoader.ins().displayImage(data.getPortrait(), user_head, options);
                user_name.setNickname(data);
                if(data.isOnline()){
                    userOnline.setImageDrawable(mOnlineStatusOfGreenDrawable);
                }else{
                    userOnline.setImageDrawable(mOnlineStatusOfGreyDrawable);
                }
                userLevelView.setUserLevel(data.getLevel());
                SketchyRoomEntity roomEntity = data.getCurrentRoom();
                // Because holders are reused, every branch below sets the visibility of the room
                // views again so that nothing carries over from the last friend bound here.
                if(roomEntity != null) {
                    RoomConfig.RoomTypeEnum roomTypeEnum = roomEntity.getTypeEnum();
                    // A Grab room shows its own label whether or not the friend is online, and the
                    // room name row is hidden.
                    if (roomTypeEnum == RoomConfig.RoomTypeEnum.Grab) {
                        tv_grab_room.setVisibility(View.VISIBLE);
                        ll_current_room.setVisibility(View.GONE);
                        tv_grab_room.setText(R.string.user_panel_in_grab_room);
                    } else if (roomTypeEnum == RoomConfig.RoomTypeEnum.VoiceChat) {
                        tv_grab_room.setVisibility(View.GONE);
                        tv_roomType.setText(R.string.user_panel_chat_room_in_progress_in_profile_title);
                        // VoiceChat and Normal differ only in the label text; the room name
                        // appears only while the friend is online, so an offline friend in a room
                        // shows no room row.
                        if(data.isOnline()){
                            ll_current_room.setVisibility(View.VISIBLE);
                            user_inCurrentRoom.setText(roomEntity.getName());
                        }else{
                            ll_current_room.setVisibility(View.GONE);
                        }
                    }else if (roomTypeEnum == RoomConfig.RoomTypeEnum.Normal) {
                        tv_grab_room.setVisibility(View.GONE);
                        tv_roomType.setText(R.string.in_room);
                        if(data.isOnline()){
                            ll_current_room.setVisibility(View.VISIBLE);
                            user_inCurrentRoom.setText(roomEntity.getName());
                        }else{
                            ll_current_room.setVisibility(View.GONE);
                        }

                    }else {
                        ll_current_room.setVisibility(View.GONE);
                        tv_grab_room.setVisibility(View.GONE);
                    }
                }else{
                    ll_current_room.setVisibility(View.GONE);
                    tv_grab_room.setVisibility(View.GONE);
                }
                ll_current_room.setTag(data);
            }else{
                // Placeholder row for a null item: default avatar, empty nickname, grey dot, level
                // 0 and a white background.
                ImageLoader.ins().displayImage(null, user_head, options);
                user_name.setNickname(null);
                userOnline.setImageDrawable(mOnlineStatusOfGreyDrawable);
                userLevelView.setUserLevel(0);
                ll_current_room.setVisibility(View.GONE);
                mConvertView.setBackgroundColor(ContextCompat.getColor(mConvertView.getContext(), R.color.white));
            }
        }
    }

    /**
     * Looks up the views shared by every row type and attaches the click listener to both the root
     * and the avatar, so one click can be told from the other by view id.
     */
    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        final View line_item;
        final View line_bottom;
        final ImageView user_head;
        final NicknameView user_name;
        final ImageView userOnline;
        final DisplayImageOptions options;
        final View mConvertView;

        public ViewHolder(View convertView, OnBaseClickListener onClickListener, DisplayImageOptions options) {
            super(convertView);
            convertView.setOnClickListener(onClickListener);
            this.options = options;

            this.user_head = (ImageView) convertView.findViewById(R.id.user_head);
            this.user_head.setOnClickListener(onClickListener);
            this.user_name = (NicknameView) convertView.findViewById(R.id.user_name);
            line_item = convertView.findViewById(R.id.line_item);
            line_bottom = convertView.findViewById(R.id.line_bottom);
            userOnline = convertView.findViewById(R.id.userOnline);
            mConvertView = convertView;
        }

        /**
         * Keys the item under friendInfo on both clickable views; subclasses must call this so the
         * listener reads the current item.
         */
        void onBindUI(boolean isLastItem, FriendsInfo data) {
            mConvertView.setTag(R.id.friendInfo, data);
            user_head.setTag(R.id.friendInfo, data);
        }
    }

    /**
     * Implemented by the screen that owns the list; called only for clicks on a row whose id is
     * rlSearchItemRoot.
     */
    public interface IChatFriendListAdapterListener {
        void onItemClick(FriendsInfo entity);
    }
}
