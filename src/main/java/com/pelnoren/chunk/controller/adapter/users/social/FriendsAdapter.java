/*
 * Backs a RecyclerView list of friends. It keeps an ordered list of FriendsInfo entries and
 * inflates one row layout per entry. Each row shows avatar, name, level, online dot, optional
 * location, follow state, current room and an optional pin button. Callers fill the list with
 * setData or addFriendsData and patch it with userFunUpdate, topFriend or a blacklist removal;
 * each of these methods passes notify the row count taken before its change. Each bound row stores
 * its FriendsInfo, and for the pin button its position, in view tags. One shared click listener
 * reads those tags back and forwards the action to the IOnDealDataListener set by the caller.
 */
package com.pelnoren.chunk.controller.adapter.users.social;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.users.privacy.UserBlackItemConfig;
import com.pelnoren.chunk.controller.manage.BlackListManager;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @className: FriendsAdapter
 * @classDescription: 显示好友列表的 adapter
 */
public class FriendsAdapter extends LoadMoreAdapter<FriendsAdapter.FriendsBaseViewHolder> {

    /**
     * Receiver for row clicks; while it is null, every click branch in onClickListener does
     * nothing.
     */
    private IOnDealDataListener listener;

    /**
     * Shared by every row: avatars are drawn as circles and fall back to the default head
     * drawable.
     */
    protected final DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer())
            .setDuplicateLoadUriToDisplay(false).build();

    /**
     * The only backing store for the rows; item count, positions and bind data all read it
     * directly.
     */
    private final List<FriendsInfo> mData = new ArrayList<>();

    protected final Context context;
    /**
     * Read at bind time, so a change through setShowLocation shows up on rows bound afterwards.
     */
    protected boolean showLocation = true;
    protected boolean showDivider = true;
    protected boolean isSearch = false;

    /**
     * Fixed at construction; it gates the pin button's visibility and tags, the pinned background
     * colour and topFriend.
     */
    protected final boolean showTopOption;

    /**
     * 长按监听，未开启长按时为 null
     */
    private final OnBaseLongClickListener mLongClickListener;

    /**
     * addLongClick decides whether rows get a long-press handler; with false, mLongClickListener
     * stays null and rows get none.
     */
    public FriendsAdapter(Context context, boolean addLongClick, boolean showTopOption) {
        super();
        this.context = context;
        this.showTopOption = showTopOption;
        if (addLongClick) {

            mLongClickListener = new OnBaseLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The handler only reacts to the row root, and only when bind has stored a
                    // FriendsInfo under tag_0; anything else returns false so the press is not
                    // consumed.
                    if (v == null) {
                        return false;
                    }
                    switch (v.getId()) {
                        case R.id.root_view:
                            Object tag = v.getTag(R.id.tag_0);
                            if (tag instanceof FriendsInfo) {
                                onLongClickShowMenu((FriendsInfo) tag);
                                return true;
                            }
                            return false;
                    }
                    return false;
                }
            };

        } else {
            mLongClickListener = null;
        }
    }

    /**
     * 加载好友数据时，是否显示好友的地址
     *
     * @param showLocation 是否显示位置
     * @param showDivider  是否显示分割线
     * @param isSearch     是否为搜索结果
     * @return FriendsAdapter
     */
    public FriendsAdapter setShowLocation(boolean showLocation, boolean showDivider, boolean isSearch) {

        // isSearch is read only when a ViewHolder is created, so holders made before this call
        // keep their pin-button visibility.
        this.showLocation = showLocation;
        this.showDivider = showDivider;
        this.isSearch = isSearch;
        return this;
    }

    /**
     * Convenience form with long-press disabled.
     */
    public FriendsAdapter(Context context, boolean showTopOption) {
        this(context, false, showTopOption);
    }

    /**
     * 长按时弹出菜单
     */
    private void onLongClickShowMenu(final FriendsInfo info) {
        // The blacklist dialog needs a live Activity; with any other Context, a null info or a
        // finishing Activity the long press does nothing.
        if (context instanceof Activity && info != null) {
            final Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            // The row is removed only from the action of the success hint shown after a block
            // succeeds, not when the dialog is confirmed.
            UserBlackItemConfig<FriendsInfo> config =
                    new UserBlackItemConfig<FriendsInfo>(activity, "userFans")
                            .setAddListener(new UserInformationData.IBlackListener() {
                                @Override
                                public void onBlackSuccess(int user_id) {
                                    new BlackListManager().showAddBlackListSuccessHint((Activity) context, new HintAction() {
                                        @Override
                                        public void onAction() {
                                            remove(info);
                                        }
                                    });
                                }
                            });
            config.onFirstConfirm(info);
        }
    }


    /**
     * 移除数据
     */
    private void remove(FriendsInfo info) {
        // List.remove(Object) relies on FriendsInfo equality and drops only the first match; when
        // nothing matches, no notify is sent.
        if (info == null) {
            return;
        }

        int itemCount = getItemCount();

        boolean remove = mData.remove(info);

        if (remove) {
            notify(itemCount);
        }

    }

    /**
     * 更新列表中对应用户的关注关系
     */
    public void userFunUpdate(FriendsInfo info) {
        // Matches by user id string rather than object identity, so a FriendsInfo from another
        // screen can update the stored copy. Only the relationship field is copied, and only the
        // first match is updated.
        int itemCount = getItemCount();
        if (info == null) {
            return;
        }
        boolean find = false;
        String userIdString = info.getUserIdString();
        for (int i = 0; i < mData.size(); i++) {
            FriendsInfo data = mData.get(i);
            if (data != null) {
                String targetId = data.getUserIdString();

                // TextUtils.equals is null-safe, so two entries with null id strings also count as
                // a match.
                if (TextUtils.equals(userIdString, targetId)) {
                    data.setRelationShip(info.getRelationShip());
                    find = true;
                    break;
                }
            }
        }
        if (find)
            notify(itemCount);
    }

    /**
     * 在显示列表中添加好友信息,获取到数据之后
     */
    public void addFriendsData(List<FriendsInfo> friendsInfos) {
        // Appends a page after the existing rows; a null or empty list changes nothing and
        // triggers no notify.
        int itemCount = getItemCount();
        if (!CollectionUtils.isEmpty(friendsInfos)) {
            mData.addAll(friendsInfos);
            notify(itemCount);
        }

    }

    /**
     * get data
     *
     * @return FriendsInfos
     */
    public List<FriendsInfo> getData() {
        // Returns the live backing list, so changes made through it bypass notify.
        return mData;
    }

    /**
     * Replaces the whole list and always notifies, even when the new list is empty. It then
     * reports to the load-more base whether more pages remain.
     */
    public void setData(List<FriendsInfo> friendsInfos, boolean isCompleted) {
        int itemCount = getItemCount();

        mData.clear();

        if (!CollectionUtils.isEmpty(friendsInfos)) {
            mData.addAll(friendsInfos);
        }
        notify(itemCount);
        setLoadMoreCompleted(isCompleted);

    }

    /**
     * Out-of-range positions, including -1 on an empty list, give null instead of throwing.
     */
    public FriendsInfo getItem(int position) {
        List<FriendsInfo> data = mData;
        if (position >= 0 && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public FriendsBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows use one layout and share the long-press handler (possibly null) and the click
        // listener.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friends_show, parent, false), mLongClickListener, onClickListener);
    }

    @Override
    public void onBindViewHolder(FriendsBaseViewHolder holder, int position) {
        // A null item from getItem makes bind return early, leaving the recycled views unchanged.
        holder.bind(position, getItem(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever topFriend reorders rows.
        return position;
    }

    public void setOnDealDataListener(IOnDealDataListener listener) {
        this.listener = listener;
    }

    public FriendsInfo getEndItem() {
        // On an empty list this asks for position -1 and so returns null.
        return getItem(getItemCount() - 1);
    }

    /**
     * 好友列表置顶或取消置顶
     *
     * @param top      是否置顶
     * @param position 数据位置，越界时按用户 id 查找
     * @param info     好友信息
     */
    public void topFriend(boolean top, int position, FriendsInfo info) {
        // Does nothing when pinning is disabled for this adapter or no info is given.
        if (info == null || !showTopOption) {
            return;
        }

        // 传入位置越界时，按用户 id 重新查找
        int itemCount = getItemCount();
        // Positions stored on the pin button can be out of range after removals; only then is the
        // list searched by user id, and if no id matches the position becomes -1 and the call
        // ends.
        if (position < 0 || position >= itemCount) {
            int targetIndex = -1;
            for (int i = 0; i < mData.size(); i++) {
                FriendsInfo target = mData.get(i);
                if (target.getUserId() == info.getUserId()) {
                    targetIndex = i;
                    break;
                }
            }
            position = targetIndex;
        }

        if (position == -1) {
            return;
        }

        // Unpinning moves the entry to just before the first unpinned entry. Example: [A*, B*, C,
        // D] with * pinned, unpinning B at 1: after removal [A*, C, D], first unpinned is C at 1,
        // giving [A*, B, C, D].
        if (!top) {
            mData.remove(position);
            int idx = -1;
            for (int i = 0; i < mData.size(); i++) {
                if (!mData.get(i).isTop()) {
                    idx = i;
                    break;
                }
            }
            // If every remaining entry is pinned, idx becomes the old count minus one, which
            // equals the size after removal, so the entry goes to the end. Example: [A*, B*]
            // unpinning A gives idx 1 and [B*, A].
            if (idx == -1) {
                idx = itemCount - 1;
            }
            mData.add(idx, info);
        } else {
            // Pinning moves the entry to the very top; the removed slot is filled by info, not by
            // the object that was stored there.
            mData.remove(position);
            mData.add(0, info);

        }

        notify(itemCount);

    }


    /**
     * Fills one row from a FriendsInfo and keeps every view it touches in a defined state for each
     * branch, because recycled rows carry over the previous user's state.
     */
    class ViewHolder extends FriendsBaseViewHolder {

        private final ImageView user_head;
        private final UserLevelView userLevelView;
        private final NicknameView user_name;
        private final LinearLayout ll_relation;
        private final ImageView iv_relation;
        private final BaseTextView tv_relation;
        private final View line_item;
        private final View line_bottom;
        private final View userOnline;
        private final BaseTextView btAddressView;
        /** 地址前显示定位图标 */
        private final View locationIcon;

        private final LinearLayout ll_current_room;
        private final BaseTextView user_inCurrentRoom;
        private final BaseTextView tv_grab_room;
        private final BaseTextView tv_roomType;

        private final View mRootView;
        /**
         * 顶置按钮
         */
        private final View iv_topView;

        /**
         * The pin button's visibility is decided once here and never changed in bind; it is hidden
         * for search results even when pinning is enabled.
         */
        ViewHolder(View itemView, OnBaseLongClickListener longClickListener, OnBaseClickListener onBaseClickListner) {
            super(itemView);
            this.mRootView = itemView;
            user_head = itemView.findViewById(R.id.user_head);
            userLevelView = itemView.findViewById(R.id.userLevelView);
            user_name = itemView.findViewById(R.id.itvUserNameView);
            ll_relation = itemView.findViewById(R.id.ll_relation);
            iv_relation = itemView.findViewById(R.id.iv_relation);
            tv_relation = itemView.findViewById(R.id.tv_relation);
            line_item = itemView.findViewById(R.id.line_item);
            line_bottom = itemView.findViewById(R.id.line_bottom);
            userOnline = itemView.findViewById(R.id.userOnline);
            btAddressView = itemView.findViewById(R.id.btAddressView);
            locationIcon = itemView.findViewById(R.id.location_icon);
            ll_current_room = itemView.findViewById(R.id.ll_current_room);
            user_inCurrentRoom = itemView.findViewById(R.id.user_inCurrentRoom);
            tv_grab_room = itemView.findViewById(R.id.tv_grab_room);
            tv_roomType = itemView.findViewById(R.id.tv_roomType);
            itemView.setTag(this);
            itemView.setOnLongClickListener(longClickListener);

            iv_topView = itemView.findViewById(R.id.iv_topView);

            iv_topView.setOnClickListener(onBaseClickListner);

            iv_topView.setVisibility(showTopOption && !isSearch ? View.VISIBLE : View.GONE);
        }

        @Override
        public void bind(int position, FriendsInfo info) {
            if (info == null) {
                return;
            }
            // Read back by the long-press handler to find which friend was pressed.
            mRootView.setTag(R.id.tag_0, info);
            // A null portrait shows the default head and drops a load still pending for the
            // previous user, so a recycled row does not keep the previous user's picture.
            ImageLoader.ins().displayImage(info.getPortrait(), user_head, options);  // 设置用户头像

            user_name.setNickname(info);
            userOnline.setBackgroundResource(info.isOnline() ? R.drawable.circle_point_green : R.drawable.circle_point_grey);

            // Location appears only when both this adapter and the user allow it; the pin icon is
            // hidden when the location text is empty.
            if (showLocation && info.hasLocationSwitch()) {  // 设置地址
                btAddressView.setText(info.getLocationInfo());
                locationIcon.setVisibility(TextUtils.isEmpty(info.getLocationInfo()) ? View.GONE : View.VISIBLE);
            } else {
                btAddressView.setText("");
                locationIcon.setVisibility(View.GONE);

            }

            userLevelView.setUserLevel(info.getLevel());
            // Stored under the user_head id so the click listener can read it back with the same
            // key.
            user_head.setTag(R.id.user_head, info);
            user_head.setOnClickListener(onClickListener);

            showRelation(info); //设置关注
            // Only the last row shows the full-width bottom line; other rows show the item
            // separator.
            if (showDivider) {
                if (position == getItemCount() - 1) {//最后一个item
                    line_bottom.setVisibility(View.VISIBLE);
                    line_item.setVisibility(View.GONE);
                } else {
                    line_bottom.setVisibility(View.GONE);
                    line_item.setVisibility(View.VISIBLE);
                }
            } else {
                line_bottom.setVisibility(View.GONE);
                line_item.setVisibility(View.GONE);
            }

            ll_current_room.setTag(info);
            ll_current_room.setOnClickListener(onClickListener);

            //在房间信息 显示
            SketchyRoomEntity currentRoom = info.getCurrentRoom();
            if (currentRoom != null) {
                RoomConfig.RoomTypeEnum typeEnum = currentRoom.getTypeEnum();
                // Grab rooms show a fixed label whether or not the user is online. Voice chat and
                // normal rooms show the room name only while the user is online, and any other
                // type hides both views.
                if (typeEnum == RoomConfig.RoomTypeEnum.Grab) {
                    tv_grab_room.setVisibility(View.VISIBLE);
                    ll_current_room.setVisibility(View.GONE);
                    tv_grab_room.setText(com.pelnoren.party.R.string.user_panel_in_grab_room);
                    tv_grab_room.setTag(null);
                    tv_grab_room.setCompoundDrawables(null, null, null, null);
                } else if (typeEnum == RoomConfig.RoomTypeEnum.VoiceChat) {
                    tv_grab_room.setVisibility(View.GONE);
                    tv_roomType.setText(com.pelnoren.party.R.string.user_panel_chat_room_in_progress_in_profile_title);

                    if (info.isOnline()) {
                        ll_current_room.setVisibility(View.VISIBLE);
                        user_inCurrentRoom.setText(currentRoom.getName());
                    } else {
                        ll_current_room.setVisibility(View.GONE);
                    }
                } else if (typeEnum == RoomConfig.RoomTypeEnum.Normal) {
                    tv_grab_room.setVisibility(View.GONE);
                    tv_roomType.setText(com.pelnoren.party.R.string.in_room);
                    if (info.isOnline()) {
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


            // The bound position travels with the pin click; topFriend falls back to an id lookup
            // only when that position is out of range. Pinned rows get a grey background.
            if (showTopOption) {
                iv_topView.setTag(info);
                iv_topView.setTag(R.id.tag_0, position);
                mRootView.setBackgroundColor(ContextCompat.getColor(mRootView.getContext(), info.isTop() ? R.color.color_f4f4f4 : R.color.white));
            } else {
                // Clearing both tags makes a pin click on this row fail the type checks in the
                // click listener.
                iv_topView.setTag(null);
                iv_topView.setTag(R.id.tag_0, null);
                mRootView.setBackgroundColor(ContextCompat.getColor(mRootView.getContext(), R.color.white));
            }


        }

        private void showRelation(FriendsInfo info) {
            // Relationship codes 3, 2 and 1 each get their own icon and text. Any other value is
            // shown like code 2, as a follow prompt.
            ll_relation.setVisibility(View.VISIBLE);
            if (3 == info.getRelationShip()) {  // 相互關注
                iv_relation.setImageResource(R.drawable.user_mutual_attention);
                tv_relation.setText(context.getString(R.string.user_each_attention));
            } else if (2 == info.getRelationShip()) { // 只是粉絲
                iv_relation.setImageResource(R.drawable.user_fans);
                tv_relation.setText(context.getString(R.string.attention));

            } else if (1 == info.getRelationShip()) { // 只是關注
                iv_relation.setImageResource(R.drawable.user_attention);
                tv_relation.setText(context.getString(R.string.user_has_attention));
            } else {
                iv_relation.setImageResource(R.drawable.user_fans);
                tv_relation.setText(context.getString(R.string.attention));
            }

            ll_relation.setTag(info);
            ll_relation.setOnClickListener(onClickListener);

        }

    }

    //////////////onClick start ////////////////////

    private final OnBaseClickListener onClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Each branch reads the tag that bind stored on that view. The follow toggle asks the
            // listener for no confirmation, while an avatar click asks it to cache the fetched
            // user info.
            switch (v.getId()) {
                case R.id.ll_relation: // 關注
                    FriendsInfo friendsInfo = (FriendsInfo) v.getTag();
                    if (listener != null) {
                        listener.dealRelation(friendsInfo, false);
                    }
                    break;
                case R.id.user_head:
                    friendsInfo = (FriendsInfo) v.getTag(R.id.user_head);
                    if (listener != null) {
                        listener.requestUserInfo(friendsInfo, true);
                    }
                    break;
                case R.id.ll_current_room:
                    // This view is visible only when the user is online in a voice-chat or normal
                    // room, so the room read here is normally non-null.
                    SketchyRoomEntity currentRoom = ((FriendsInfo) v.getTag()).getCurrentRoom();
                    if (listener != null) {
                        listener.enterRoom(currentRoom);
                    }
                    break;
                case R.id.iv_topView:
                    if (listener != null) {
                        Object tag = v.getTag();
                        Object tag0 = v.getTag(R.id.tag_0);

                        // Both tags must be present; they are absent when pinning is disabled, so
                        // such clicks are ignored.
                        if (tag instanceof FriendsInfo && tag0 instanceof Integer) {
                            listener.moreClick((int) tag0, (FriendsInfo) tag);
                        }
                    }
                    break;
            }
        }
    };

    //////////////onClick end ////////////////////

    /////////////// RecyclerView.ViewHolder start ///////////////////////

    public static abstract class FriendsBaseViewHolder extends RecyclerView.ViewHolder {

        public FriendsBaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * No-op by default; the adapter itself only calls the position-based bind below.
         */
        public void bind(FriendsInfo friendsInfo, OnBaseClickListener onClickListener, DisplayImageOptions options) {

        }

        /**
         * No-op default that ViewHolder overrides to fill the row.
         */
        public void bind(int position, FriendsInfo info) {

        }
    }

    /////////////// RecyclerView.ViewHolder end ///////////////////////


    /**
     * 回调
     */
    public interface IOnDealDataListener {

        /**
         * 处理关注关系
         */
        void dealRelation(FriendsInfo dealInfo, boolean needConfirm);

        /**
         * 请求用户详细信息
         *
         * @param friendsInfo 用户信息
         */
        void requestUserInfo(FriendsInfo friendsInfo, boolean addCache);

        /**
         * 进入房间
         */
        void enterRoom(SketchyRoomEntity roomEntity);

        /**
         * 更多按钮
         */
        void moreClick(int position, FriendsInfo friendsInfo);

    }
}
