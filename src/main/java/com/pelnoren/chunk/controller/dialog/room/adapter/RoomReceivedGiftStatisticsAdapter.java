/*
 * Backs the three-cell top-giver grid of the received-gift dialog. setData copies the givers into
 * an internal list, while getItemCount stays fixed at three, so missing givers render as
 * placeholder cells. Each ViewHolder shows a rank badge chosen by position, the giver's avatar and
 * amount, and follow and thanks buttons. Those buttons carry the user and friend state in tags for
 * the dialog's shared click listener. onReceivedFollowUser and onReceivedThanksUser locate a giver
 * by user id and rebind only that cell.
 */
package com.pelnoren.chunk.controller.dialog.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ChatBaseUserEntity;
import com.pelnoren.chunk.model.room.SendGiftTopEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class RoomReceivedGiftStatisticsAdapter extends BaseRecyclerViewAdapter<RoomReceivedGiftStatisticsAdapter.ViewHolder> {

    /**
     * Owned by the dialog and passed to every ViewHolder; the dialog dispatches clicks by view id.
     */
    private final OnBaseClickListener mClickListener;
    /**
     * Holds references to the caller's entities, since addAll copies references;
     * onReceivedThanksUser sets the thanks flag on these same objects.
     */
    private final List<SendGiftTopEntity> mData = new ArrayList<>();

    public RoomReceivedGiftStatisticsAdapter(OnBaseClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_item_top3_room_received_gift_statistics, parent, false), mClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SendGiftTopEntity item = getItem(position);
        holder.onBindViewHolder(position, item);
    }

    public void setData(List<SendGiftTopEntity> data) {
        // Captured before clearing; because getItemCount is fixed, this value is always 3.
        final int size = getItemCount();
        boolean notifyDataSetChanged = false;
        // Notifies only when something changed: an empty list replaced by null or empty data
        // triggers no refresh, while clearing old givers or adding new ones does.
        if (!mData.isEmpty()) {
            mData.clear();
            notifyDataSetChanged = true;
        }

        if (!CollectionUtils.isEmpty(data)) {
            mData.addAll(data);
            notifyDataSetChanged = true;
        }

        if (notifyDataSetChanged) {
            // notify comes from BaseRecyclerViewAdapter and receives the count taken before the
            // update.
            notify(size);
        }
    }

    /**
     * Returns null for positions past the data; with one giver, positions 1 and 2 get null and
     * bind as empty slots.
     */
    private SendGiftTopEntity getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * Matches on the first entity whose non-null user has the same id, skipping entries without a
     * user. No entity field changes here; the rebind reads the new friend state from the IM friend
     * list.
     */
    public void onReceivedFollowUser(BaseUserEntity userEntity) {
        if (userEntity == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < mData.size(); i++) {
            SendGiftTopEntity topEntity = mData.get(i);
            if (topEntity == null) {
                continue;
            }
            BaseUserEntity user = topEntity.getUserEntity();
            if (user == null) {
                continue;
            }
            if (user.getUserId() == userEntity.getUserId()) {
                index = i;
                break;
            }
        }

        // Without a match, for example when the user is not among the givers, nothing is
        // refreshed.
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Works like onReceivedFollowUser, but first sets the matched entity's thanks flag so that the
     * rebind draws the already-thanked state.
     */
    public void onReceivedThanksUser(BaseUserEntity userEntity) {
        if (userEntity == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < mData.size(); i++) {
            SendGiftTopEntity topEntity = mData.get(i);
            if (topEntity == null) {
                continue;
            }
            BaseUserEntity user = topEntity.getUserEntity();
            if (user == null) {
                continue;
            }
            if (user.getUserId() != userEntity.getUserId()) {
                continue;
            }
            topEntity.setThanks(true);
            index = i;
            break;
        }

        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Fixed at three whatever mData holds, so the grid always has three cells and onBindViewHolder
     * may receive null items.
     */
    @Override
    public int getItemCount() {
        return 3;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Built once per holder, with circular display and public_default_head as the default
         * image.
         */
        private final DisplayImageOptions mOptions;
        private final OnBaseClickListener onBaseClickListener;

        private ImageView userAvatar;
        private ImageView userAvatarEmpty;
        private ImageView imgSendGiftRank;
        private BaseTextView tvAttention;
        private ImageView imgThanksArrow;
        private BaseTextView tvKdNum;
        private BaseTextView tvThanks;

        public ViewHolder(View itemView, OnBaseClickListener listener) {
            super(itemView);
            onBaseClickListener = listener;
            mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).imageScaleType(ImageScaleType.EXACTLY).displayer(new CircleBitmapDisplayer()).build();

            userAvatar = (ImageView) itemView.findViewById(R.id.userAvatar);
            userAvatarEmpty = (ImageView) itemView.findViewById(R.id.userAvatarEmpty);
            imgSendGiftRank = (ImageView) itemView.findViewById(R.id.imgSendGiftRank);
            imgThanksArrow = (ImageView) itemView.findViewById(R.id.imgThanksArrow);
            tvAttention = (BaseTextView) itemView.findViewById(R.id.tvAttention);
            tvKdNum = (BaseTextView) itemView.findViewById(R.id.tvKdNum);
            tvThanks = (BaseTextView) itemView.findViewById(R.id.tvThanks);
        }

        public void onBindViewHolder(int position, SendGiftTopEntity sendGiftTopEntity) {
            // Positions 0 and 1 get the first and second badges; any other position, including 2,
            // gets the third.
            if (position == 0) {
                imgSendGiftRank.setImageResource(R.drawable.room_sent_gift_1);
            } else if (position == 1) {
                imgSendGiftRank.setImageResource(R.drawable.room_sent_gift_2);
            } else {
                imgSendGiftRank.setImageResource(R.drawable.room_sent_gift_3);
            }

            if (sendGiftTopEntity != null) {
                BaseUserEntity userEntity = sendGiftTopEntity.getUserEntity();
                // For a giver without a user, only the rank badge is updated in this binding.
                if (userEntity == null) {
                    return;
                }

                // Restores white text, because a placeholder binding of this recycled holder sets
                // it to half-white.
                tvKdNum.setTextColor(ContextCompat.getColor(tvAttention.getContext(), R.color.white));

                Context context = tvKdNum.getContext();
                String kdNumStr = NumberUtil.formatNumber(context, sendGiftTopEntity.getKdNum());
                tvKdNum.setText(context.getString(R.string.room_received_gift_kd_num, kdNumStr));

                ImageLoader.ins().displayImage(userEntity.getPortrait(), userAvatar, mOptions);
                // Hides the empty-slot overlay that the placeholder binding shows.
                userAvatarEmpty.setVisibility(View.GONE);

                // Compares the giver with the current user's id from BaseUserConfig; the user's
                // own cell hides both the follow and thanks controls.
                if (BaseUserConfig.ins().getUserIdInt() == userEntity.getUserId()) {
                    //自己是不能关注自己的
                    tvAttention.setVisibility(View.INVISIBLE);
                    imgThanksArrow.setVisibility(View.INVISIBLE);
                    tvThanks.setVisibility(View.INVISIBLE);
                } else {
                    IMManagerParty imManagerParty = IMManagerParty.instance();
                    // If no IM manager instance exists, the follow button is not touched in this
                    // binding.
                    if (imManagerParty != null) {
                        ChatBaseUserEntity chatUserEntity = imManagerParty.getExtChat().getFriend(userEntity.getUserId());
                        tvAttention.setVisibility(View.VISIBLE);
                        tvAttention.setOnClickListener(onBaseClickListener);
                        // tag_0 carries the user and tag_1 the friend flag; the dialog's listener
                        // casts tag_1 to boolean, so both tags are set whenever the button is made
                        // clickable.
                        tvAttention.setTag(R.id.tag_0, userEntity);

                        // A non-null friend entry counts as already followed, so a click asks the
                        // listener to cancel following.
                        if (chatUserEntity != null) {
                            tvAttention.setTag(R.id.tag_1, true);

                            //已关注
                            tvAttention.setBackgroundResource(R.drawable.shape_solid_050505_96_stroke_1dp_yc20b_radius_10dp);
                            tvAttention.setTextColor(ContextCompat.getColor(tvAttention.getContext(), R.color.yc_white_50));
                            tvAttention.setText(R.string.user_friends_followed);
                        } else {
                            tvAttention.setTag(R.id.tag_1, false);

                            //关注用户
                            tvAttention.setTextColor(ContextCompat.getColor(tvAttention.getContext(), R.color.color_ff583c));
                            tvAttention.setBackgroundResource(R.drawable.shape_solid_white_stroke_none_radius_10dp);
                            tvAttention.setText(R.string.attention);
                        }
                    }

                    //是否感谢过
                    if (sendGiftTopEntity.isThanks()) {
                        // A thanked cell drops its click handler, so no second thanks can be sent
                        // from it; in the other branch, tag_0 gives the listener the user to
                        // thank.
                        imgThanksArrow.setImageResource(R.drawable.room_gift_bubble_black);
                        tvThanks.setOnClickListener(null);
                        tvThanks.setText(R.string.room_received_gift_already_thanks);
                        tvThanks.setBackgroundResource(R.drawable.shape_solid_white10_stroke_none_radius_11_5dp);
                    } else {
                        imgThanksArrow.setImageResource(R.drawable.room_gift_bubble);
                        tvThanks.setOnClickListener(onBaseClickListener);
                        tvThanks.setTag(R.id.tag_0, userEntity);
                        tvThanks.setText(R.string.room_received_gift_thanks);
                        tvThanks.setBackgroundResource(R.drawable.shape_solid_ff583c_stroke_none_radius_11_5dp);
                    }

                    // Made visible after both branches, because the own-user and placeholder paths
                    // hide these views.
                    imgThanksArrow.setVisibility(View.VISIBLE);
                    tvThanks.setVisibility(View.VISIBLE);
                }
            } else {
                // Placeholder for a rank with no giver: an oval background, the empty overlay, no
                // buttons and a waiting message in half-white text.
                userAvatar.setImageResource(R.drawable.shape_solid_white_10_stroke_none_oval);
                userAvatarEmpty.setVisibility(View.VISIBLE);

                tvAttention.setVisibility(View.INVISIBLE);
                imgThanksArrow.setVisibility(View.INVISIBLE);
                tvThanks.setVisibility(View.INVISIBLE);

                tvKdNum.setTextColor(ContextCompat.getColor(tvAttention.getContext(), R.color.yc_white_50));
                tvKdNum.setText(R.string.room_received_gift_wait_others);
            }
        }

    }

}
