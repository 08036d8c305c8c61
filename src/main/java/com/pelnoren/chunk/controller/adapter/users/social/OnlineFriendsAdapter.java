/*
 * Shows a list of friends in a RecyclerView, each row with avatar, nickname, level, the room the
 * friend is in and a follow-relation badge. The adapter keeps its own list: setFriendsData
 * replaces it, and topFriend moves one entry locally, either to the head or back behind the pinned
 * entries. Both methods take the item count before the change and pass it to notify. Every row
 * shares one click listener. It reads the friend that bind stored in the tapped view's tags and
 * forwards it to the IOnDealDataListener, if one is set. The relationship flag is read at bind
 * time, so changing it shows only after rows are rebound.
 */
package com.pelnoren.chunk.controller.adapter.users.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class OnlineFriendsAdapter extends LoadMoreAdapter<OnlineFriendsAdapter.ViewHolder> {

    /**
     * Backing list owned by the adapter. Callers' lists are copied in with addAll, so later
     * changes to a caller's list do not show here.
     */
    private final ArrayList<FriendsInfo> data = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;

    private boolean isShowRelationship = true;//显示关系
    private boolean showCurrentRoom = false;//显示正在游玩房间
    private IOnDealDataListener listener;

    /**
     * Every row's clickable views share this listener. Each branch reads the FriendsInfo that bind
     * stored as a tag on that view, and nothing is forwarded while no listener is set.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.user_head: {
                    // The avatar's friend is stored under the user_head key rather than the plain
                    // tag. The flag passed on is true here but false for the relation tap.
                    FriendsInfo friendsInfo = (FriendsInfo) view.getTag(R.id.user_head);
                    if (listener != null) {
                        listener.requestUserInfo(friendsInfo, true);
                    }
                }
                break;
                case R.id.iv_topView:
                    FriendsInfo friend = (FriendsInfo) view.getTag();
                    Object tag = view.getTag(R.id.tag_0);
                    if (listener != null) {
                        // onMoreClick fires only when tag_0 holds an Integer; no tag or any other
                        // type drops the tap.
                        if (null != tag && (tag instanceof Integer)) {
                            listener.onMoreClick((Integer) tag, friend);
                        }
                    }
                    break;
                case R.id.ll_relation:
                    FriendsInfo friendsInfo = (FriendsInfo) view.getTag();
                    if (listener != null) {
                        listener.dealRelation(friendsInfo, false);
                    }
                    break;
                case R.id.ll_current_room: {
                    // bind sets this tag for every non-null friend. The room block is visible only
                    // for a VoiceChat or Normal room while the friend is online, so a visible
                    // block always has a room.
                    SketchyRoomEntity sketchyRoomEntity = ((FriendsInfo) view.getTag()).getCurrentRoom();
                    if (listener != null) {
                        listener.enterRoom(sketchyRoomEntity);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Built once from the default head drawable and shared by every row's avatar load.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();

    public OnlineFriendsAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void showFriendship(boolean b) {
        this.isShowRelationship = b;
    }

    /**
     * Replaces the whole list; a null or empty argument leaves the adapter empty. The old count is
     * read before clearing and is handed to notify.
     */
    public void setFriendsData(List<FriendsInfo> friendsInfoList) {
        int itemCount = getItemCount();
        data.clear();
        if (!CollectionUtils.isEmpty(friendsInfoList)) {
            data.addAll(friendsInfoList);
        }
        notify(itemCount);
    }

    public void setShowCurrentRoom(boolean b) {
        this.showCurrentRoom = b;
    }

    //更新本地数据
    public void topFriend(boolean top, int position, FriendsInfo friendsInfo) {
        // Moves one friend without reloading. With top true it goes to index 0; otherwise it goes
        // just ahead of the first entry that is not pinned. A position outside 0..size-1 triggers
        // a search by userId, and if that also finds nothing the list stays unchanged.
        int itemCount = getItemCount();
        if (friendsInfo == null) {
            return;
        }
        int count = getItemCount();
        if (position < 0 || position >= count) {
            position = -1;
            for (int i = 0; i < data.size(); i++) {
                FriendsInfo info = data.get(i);
                if (info.getUserId() == friendsInfo.getUserId()) {
                    position = i;
                    break;
                }
            }
        }
        if (position == -1) {
            return;
        }
        if (!top) {
            //只是本地更新
            data.remove(position);
            //获得 第一个未置顶的 的索引
            int index = -1;
            for (int i = 0; i < data.size(); i++) {
                FriendsInfo info = data.get(i);
                if (!info.isTop()) {
                    index = i;
                    break;
                }
            }
            // Example: unpinning with count 5 when every remaining entry is pinned gives index 4,
            // which equals the size after removal, so the friend is appended last.
            if (index == -1) {
                //插入尾部
                index = count - 1;
            }
            // The argument object is inserted, not the entry that was removed, so its fields
            // replace the old ones at the new place.
            data.add(index, friendsInfo);
        } else {

            data.remove(position);

            //置顶 置顶,排第一
            data.add(0, friendsInfo);
        }

        notify(itemCount);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_online_friends_show, null);
        return new ViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Compares against the current count, so with 10 rows only position 9 gets true.
        boolean isLast = position == getItemCount() - 1;
        holder.bind(data.get(position), position, mOptions, showCurrentRoom, isShowRelationship, isLast);
    }

    // 数据总量
    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(data) ? 0 : data.size();
    }

    public void setOnDealDataListener(IOnDealDataListener listener) {
        this.listener = listener;
    }

    /**
     * Ids equal positions, so the id under a given friend changes whenever topFriend reorders
     * entries.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's views and attaches the shared click listener to the avatar, room block and
     * relation block once, at creation. Per-friend state lives only in the tags that bind sets.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView user_head;

        private final UserLevelView userLevelView;
        private final NicknameView user_name;

        private final LinearLayout ll_current_room;
        private final BaseTextView tv_grab_room;
        private final BaseTextView user_inCurrentRoom;
        private final BaseTextView tv_roomType;

        private final LinearLayout ll_relation;
        private final ImageView iv_relation;
        private final BaseTextView tv_relation;

        private final View itemView;

        private ViewHolder(View itemView, OnBaseClickListener clickListener) {
            super(itemView);
            user_head = itemView.findViewById(R.id.user_head);
            user_head.setOnClickListener(clickListener);

            userLevelView = itemView.findViewById(R.id.userLevelView);
            user_name = itemView.findViewById(R.id.user_name);

            ll_current_room = itemView.findViewById(R.id.ll_current_room);
            ll_current_room.setOnClickListener(clickListener);
            tv_grab_room = itemView.findViewById(R.id.tv_grab_room);
            user_inCurrentRoom = itemView.findViewById(R.id.user_inCurrentRoom);
            tv_roomType = itemView.findViewById(R.id.tv_roomType);
            ll_relation = itemView.findViewById(R.id.ll_relation);
            ll_relation.setOnClickListener(clickListener);
            iv_relation = itemView.findViewById(R.id.iv_relation);
            tv_relation = itemView.findViewById(R.id.tv_relation);
            this.itemView = itemView;
        }

        /**
         * 绑定数据
         *
         * @param bean                FriendsInfo
         * @param isShowRelationship  是否显示关注
         * @param isShowCurrentRoom   是否显示正在游玩房间
         * @param showCurrentRoomName 是否为最后一项
         * @param position            索引位置
         */
        public void bind(FriendsInfo bean, int position, DisplayImageOptions options, boolean isShowCurrentRoom, boolean isShowRelationship, boolean showCurrentRoomName) {
            // With a null friend nothing is updated, so the views keep what the previous binding
            // showed.
            if (bean != null) {
                // With no portrait the default head is shown and a load still pending for the
                // previous friend is dropped.
                ImageLoader.ins().displayImage(bean.getPortrait(), user_head, options);
                user_name.setNickname(bean);

                userLevelView.setUserLevel(bean.getLevel());

                SketchyRoomEntity currentRoom = bean.getCurrentRoom();
                // A Grab room shows a fixed label and never the room block. VoiceChat and Normal
                // rooms show the room name only while the friend is online. Any other type, or no
                // room at all, hides both.
                if (currentRoom != null) {
                    RoomConfig.RoomTypeEnum roomTypeEnum = currentRoom.getTypeEnum();
                    if (roomTypeEnum == RoomConfig.RoomTypeEnum.Grab) {
                        tv_grab_room.setVisibility(View.VISIBLE);
                        ll_current_room.setVisibility(View.GONE);
                        tv_grab_room.setText(R.string.user_panel_in_grab_room);
                        // Clears the label's tag and compound drawables so nothing from an earlier
                        // binding of this recycled view carries over.
                        tv_grab_room.setTag(null);
                        tv_grab_room.setCompoundDrawables(null, null, null, null);
                    } else if (roomTypeEnum == RoomConfig.RoomTypeEnum.VoiceChat) {
                        tv_grab_room.setVisibility(View.GONE);
                        tv_roomType.setText(R.string.user_panel_chat_room_in_progress_in_profile_title);
                        if (bean.isOnline()) {
                            ll_current_room.setVisibility(View.VISIBLE);
                            user_inCurrentRoom.setText(currentRoom.getName());
                        } else {
                            ll_current_room.setVisibility(View.GONE);
                        }
                    } else if (roomTypeEnum == RoomConfig.RoomTypeEnum.Normal) {
                        tv_grab_room.setVisibility(View.GONE);
                        tv_roomType.setText(R.string.in_room);
                        if (bean.isOnline()) {
                            ll_current_room.setVisibility(View.VISIBLE);
                            user_inCurrentRoom.setText(currentRoom.getName());
                        } else {
                            ll_current_room.setVisibility(View.GONE);
                        }
                    } else {
                        ll_current_room.setVisibility(View.GONE);
                        tv_grab_room.setVisibility(View.GONE);
                    }
                } else {
                    ll_current_room.setVisibility(View.GONE);
                    tv_grab_room.setVisibility(View.GONE);
                }
                // The shared click listener reads these tags. They are rewritten on every bind so
                // a recycled row reports the friend it now shows.
                user_head.setTag(R.id.user_head, bean);
                ll_current_room.setTag(bean);
                showRelation(bean, isShowRelationship);
                //背景颜色
                itemView.setBackgroundResource(bean.isTop() ? R.drawable.selector_item_f4f4f4_bg : R.drawable.selector_item_white_bg);
            }
        }

        /**
         * When hidden, the tag is cleared as well. When shown, relationship value 2 and any value
         * outside 1..3 get the same icon and text.
         */
        private void showRelation(FriendsInfo bean, boolean isShowRelationship) {
            if (!isShowRelationship) {
                ll_relation.setVisibility(View.GONE);
                ll_relation.setTag(null);
            } else {

                Context context = tv_relation.getContext();

                ll_relation.setVisibility(View.VISIBLE);
                //@3 相互关注
                if (3 == bean.getRelationShip()) {
                    iv_relation.setImageResource(R.drawable.user_mutual_attention);
                    tv_relation.setText(context.getString(R.string.user_each_attention));
                } else if (2 == bean.getRelationShip()) {
                    //对方已关注, 显示回注按钮
                    iv_relation.setImageResource(R.drawable.user_fans);
                    tv_relation.setText(context.getString(R.string.attention));
                } else if (1 == bean.getRelationShip()) {
                    //主人已关注
                    iv_relation.setImageResource(R.drawable.user_attention);
                    tv_relation.setText(context.getString(R.string.user_has_attention));
                } else {
                    // 未关注
                    iv_relation.setImageResource(R.drawable.user_fans);
                    tv_relation.setText(context.getString(R.string.attention));
                }
                ll_relation.setTag(bean);
            }
        }
    }


    //回调接口
    public interface IOnDealDataListener {

        //根据关系值处理    各种情况
        void dealRelation(FriendsInfo friendsInfo, boolean isOperationTop);

        /**
         * Receives the current room of the friend whose room block was tapped.
         */
        void enterRoom(SketchyRoomEntity sketchyRoomEntity);

        /**
         * The position comes from the tapped view's tag_0 Integer, not from the adapter.
         */
        void onMoreClick(int position, FriendsInfo friendsInfo);

        void requestUserInfo(FriendsInfo friendsInfo, boolean isOperationTop);

    }


}
