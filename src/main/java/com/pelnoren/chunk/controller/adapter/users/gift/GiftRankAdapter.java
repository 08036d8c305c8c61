/*
 * Shows a gift ranking list where each row holds a user's avatar, nickname, online dot, current
 * room and gift total. The first three positions get crowns and a taller layout. Data comes in
 * through setData, which replaces everything, or addData, which appends a page, and each sends
 * range notifications that match the change. One shared click listener is passed to every holder.
 * Avatar and room clicks carry their entity in the view tag, and the listener forwards them to the
 * OnRoomClickListener set by the caller. The giftType given at construction picks the unit label
 * for totals.
 */
package com.pelnoren.chunk.controller.adapter.users.gift;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.user.gift.GiftRankInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GiftRankAdapter extends RecyclerView.Adapter<GiftRankAdapter.ViewHolder> {

    private final List<GiftRankInfo> giftRankBeanList = new ArrayList<>();

    /**
     * View type constants: 0 selects the 60-height row layout and 1 the 70-height layout used for
     * the top three.
     */
    private final int ITEM_HEIGHT_60 = 0;
    private final int ITEM_HEIGHT_70 = 1;   //1-3名的排行

    private final DisplayImageOptions options;
    /**
     * A value of 0 labels totals with the k-bean string; any other value uses the gold-coin
     * string.
     */
    private final int giftType;

    /**
     * May stay null, in which case clicks are consumed without any callback.
     */
    private OnRoomClickListener onRoomClickListener;

    public void setData(List<GiftRankInfo> giftRankBeans) {
        // The removal is reported with the old count before clearing, because after the clear
        // getItemCount would return 0. For example, 10 old rows and 5 new ones give removed(0, 10)
        // and then inserted(0, 5).
        notifyItemRangeRemoved(0, getItemCount());
        giftRankBeanList.clear();
        if (CollectionUtils.isEmpty(giftRankBeans)) {
            // A null or empty list leaves the adapter empty, with only the removal reported.
            return;
        }
        giftRankBeanList.addAll(giftRankBeans);
        notifyItemRangeInserted(0, getItemCount());
    }

    public void addData(List<GiftRankInfo> giftRankBeans) {
        if (CollectionUtils.isEmpty(giftRankBeans)) {
            return;
        }
        // The insert range starts at the old size: with 20 rows and a page of 10, this reports
        // inserted(20, 10).
        int positionStart = getItemCount();
        giftRankBeanList.addAll(giftRankBeans);
        int itemCount = getItemCount();
        notifyItemRangeInserted(positionStart, itemCount - positionStart);
    }

    public GiftRankAdapter(int giftType) {
        options = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
        this.giftType = giftType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder holder = null;
        // Each of the two declared view types maps to its own layout, and both holders receive the
        // same giftType.
        switch (viewType) {
            case ITEM_HEIGHT_60:
                holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_rank_60, parent, false), giftType);
                break;
            case ITEM_HEIGHT_70:
                holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_rank_70, parent, false), giftType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GiftRankInfo giftRankInfo = giftRankBeanList.get(position);
        // isLast is computed from the current count, so the final row gets the closing divider.
        // The shared click listener and image options go to every holder.
        holder.bindData(giftRankInfo, position, position == getItemCount() - 1, mClickListener, options);


    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 use the taller layout, matching the three crown positions set in
        // bindData. Position 3 onward uses the shorter layout.
        if (position < 3) {
            return ITEM_HEIGHT_70;   //1-3的排行
        } else {
            return ITEM_HEIGHT_60;
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(giftRankBeanList) ? 0 : giftRankBeanList.size();
    }

    /**
     * Returns null when the list is empty; otherwise the position must be in range or List.get
     * throws.
     */
    public GiftRankInfo getItem(int position) {
        if (CollectionUtils.isEmpty(giftRankBeanList)) return null;
        return giftRankBeanList.get(position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout ll_bg;

        ImageView img_spec; // 特殊标识

        View civ_icon_layout;
        CircleImageView civ_icon; // 用户头像

        BaseTextView tv_nickName;

        LinearLayout in_room_layout;    //用户在直播房流程Layout
        BaseTextView tv_grab_room;  //用户在抢唱房/k歌房名称
        BaseTextView tv_roomName;    //用户所在房间名称
        BaseTextView tv_roomType;    //房间状态[房间/抢唱房]

        BaseTextView tv_kd_num; // kb数量/金币数量

        View view_divider, view_divider_2; // 分割线

        int giftType;

        public ViewHolder(View itemView, int giftType) {
            super(itemView);
            ll_bg = (RelativeLayout) itemView.findViewById(R.id.ll_bg);
            img_spec = (ImageView) itemView.findViewById(R.id.img_spec);
            civ_icon_layout = itemView.findViewById(R.id.civ_icon_layout);
            civ_icon = (CircleImageView) itemView.findViewById(R.id.civ_icon);

            tv_nickName = (BaseTextView) itemView.findViewById(R.id.tv_nickName);
            in_room_layout = (LinearLayout) itemView.findViewById(R.id.in_room_layout);
            tv_grab_room = (BaseTextView) itemView.findViewById(R.id.tv_grab_room);
            tv_roomName = (BaseTextView) itemView.findViewById(R.id.tv_roomName);
            tv_roomType = (BaseTextView) itemView.findViewById(R.id.tv_roomType);

            tv_kd_num = (BaseTextView) itemView.findViewById(R.id.tv_kd_num);

            view_divider = itemView.findViewById(R.id.view_divider);
            view_divider_2 = itemView.findViewById(R.id.view_divider_2);
            this.giftType = giftType;
        }


        public void bindData(GiftRankInfo giftRankInfo, int position, boolean isLast, View.OnClickListener clickListener, DisplayImageOptions options) {
            // Everything user-related, including room status and the online dot, is set only when
            // the entry has a user. The total, dividers and crown are set regardless.
            BaseUserEntity user = giftRankInfo.getUser();
            if (null != user) {
                // The user is stored as the view tag so the shared click listener can pass it to
                // onImgClick.
                civ_icon_layout.setTag(user);
                civ_icon_layout.setOnClickListener(clickListener);
                ImageLoader.ins().displayImage(user.getPortrait(), civ_icon, options);
                tv_nickName.setText(user.getNickname());

                SketchyRoomEntity currentRoom = giftRankInfo.getCurrentRoom();
                if (null != currentRoom) {
                    RoomConfig.RoomTypeEnum typeEnum = currentRoom.getTypeEnum();
                    // A grab room shows only a fixed label and never the room name, whatever the
                    // online state.
                    if (typeEnum == RoomConfig.RoomTypeEnum.Grab) {
                        tv_grab_room.setVisibility(View.VISIBLE);
                        in_room_layout.setVisibility(View.GONE);
                        tv_grab_room.setText(R.string.user_panel_in_grab_room);
                    } else if (typeEnum == RoomConfig.RoomTypeEnum.VoiceChat) {
                        tv_grab_room.setVisibility(View.GONE);
                        tv_roomType.setText(R.string.user_panel_chat_room_in_progress_in_profile_title);
                        // The room name area is shown and made clickable only while the user is
                        // online. The room itself is the tag the click listener reads back.
                        if (giftRankInfo.isOnline()) {
                            in_room_layout.setVisibility(View.VISIBLE);
                            in_room_layout.setTag(currentRoom);
                            in_room_layout.setOnClickListener(clickListener);
                            tv_roomName.setText(currentRoom.getName());
                        } else {
                            in_room_layout.setVisibility(View.GONE);
                        }
                    } else if (typeEnum == RoomConfig.RoomTypeEnum.Normal) {
                        tv_grab_room.setVisibility(View.GONE);
                        tv_roomType.setText(R.string.gift_at_room);
                        if (giftRankInfo.isOnline()) {
                            in_room_layout.setVisibility(View.VISIBLE);
                            in_room_layout.setTag(giftRankInfo.getCurrentRoom());
                            in_room_layout.setOnClickListener(clickListener);
                            tv_roomName.setText(giftRankInfo.getCurrentRoom().getName());
                        } else {
                            in_room_layout.setVisibility(View.GONE);
                        }
                    } else {
                        // Any other room type hides both the grab label and the room area.
                        in_room_layout.setVisibility(View.GONE);
                        tv_grab_room.setVisibility(View.GONE);
                    }
                } else {
                    in_room_layout.setVisibility(View.GONE);
                    tv_grab_room.setVisibility(View.GONE);
                }

                // The online state picks a green or grey dot drawn to the right of the nickname.
                if (giftRankInfo.isOnline()) {
                    tv_nickName.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(tv_nickName.getContext(), R.drawable.circle_point_green), null);
                } else {
                    tv_nickName.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(tv_nickName.getContext(), R.drawable.circle_point_grey), null);
                }
            }
            String gift = tv_kd_num.getContext().getString(giftType == 0 ? R.string.string_k_beans : R.string.user_profile_gold_coin);

            // The total is formatted by NumberUtil, placed with the unit into the gift_rank_des
            // template, and parsed as HTML, so any markup in the template is rendered.
            tv_kd_num.setText(CommonUtils.fromHtml(String.format(Locale.CHINA, tv_kd_num.getContext().getString(R.string.gift_rank_des), NumberUtil.formatNumber(giftRankInfo.getKdNum()), gift)));

            // The last row swaps the regular divider for the second one, and every other row shows
            // only the regular one. Both are set each time because holders are reused.
            if (isLast) {
                view_divider.setVisibility(View.GONE);
                view_divider_2.setVisibility(View.VISIBLE);
            } else {
                view_divider.setVisibility(View.VISIBLE);
                view_divider_2.setVisibility(View.GONE);
            }


            // Crown images mark ranks one to three. Every later position hides the image, so a
            // recycled top-three holder does not keep its crown.
            if (position == 0) {
                img_spec.setVisibility(View.VISIBLE);
                img_spec.setBackgroundResource(R.drawable.public_contribution_first_crown);
            } else if (position == 1) {
                img_spec.setVisibility(View.VISIBLE);
                img_spec.setBackgroundResource(R.drawable.public_contribution_second_crown);
            } else if (position == 2) {
                img_spec.setVisibility(View.VISIBLE);
                img_spec.setBackgroundResource(R.drawable.public_contribution_third_crown);
            } else {
                img_spec.setVisibility(View.GONE);
            }


        }
    }


    /**
     * Dispatches by view id. The room area passes its SketchyRoomEntity tag to onItemClick, and
     * the avatar passes its BaseUserEntity tag to onImgClick.
     */
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.in_room_layout:
                    // The cast relies on bindData storing a room in this tag, which both room
                    // branches that attach this listener do.
                    SketchyRoomEntity roomBean = (SketchyRoomEntity) v.getTag();
                    if (null != onRoomClickListener) {
                        onRoomClickListener.onItemClick(roomBean);
                    }
                    break;
                case R.id.civ_icon_layout:
                    Object tag = v.getTag();
                    if (null != onRoomClickListener) {
                        // Because of the type check, a view with any other tag is ignored.
                        if (tag instanceof BaseUserEntity) {
                            onRoomClickListener.onImgClick((BaseUserEntity) tag);
                        }
                    }

                    break;
            }

        }
    };

    public void setOnRoomClickListener(OnRoomClickListener onRoomClickListener) {
        this.onRoomClickListener = onRoomClickListener;
    }

    /**
     * Implemented by the caller to receive taps on a row's room area or avatar.
     */
    public interface OnRoomClickListener {

        void onItemClick(SketchyRoomEntity data);

        void onImgClick(BaseUserEntity mUser);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
