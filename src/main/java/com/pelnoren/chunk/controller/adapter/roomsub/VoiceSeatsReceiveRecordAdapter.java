/*
 * Shows a record of received voice seats, one row per entry, with the receiving user's avatar and
 * nickname, the receive time and the duration in days. The base adapter drives it through
 * createHolder, getLayoutId and convert. Each holder wires its avatar to one shared click
 * listener. convert stores the row's user on the avatar as a tag, and the listener reads that tag
 * back to hand the user to IItemClickListener.onLookUser.
 */
package com.pelnoren.chunk.controller.adapter.roomsub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsReceiveEntity;
import com.pelnoren.party.R;

public class VoiceSeatsReceiveRecordAdapter extends BaseMoreAdapter<VoiceSeatsReceiveEntity> {


    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final DisplayImageOptions options;
    private IItemClickListener mItemClickListener;

    public VoiceSeatsReceiveRecordAdapter(Context context) {

        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Built once and reused for every avatar: the default head drawable plus a circular
        // displayer.
        options = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
    }

    public void setItemClickListener(IItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Package-level accessor over the base adapter's getItem, used by convert.
     */
    VoiceSeatsReceiveEntity getDataItem(int position) {
        return getItem(position);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
        return new ReceiveRecordViewHolder(itemView, mOnBaseClickListener);
    }

    @Override
    public void convert(RecyclerView.ViewHolder viewHolder, int position, VoiceSeatsReceiveEntity data) {
        if (viewHolder instanceof ReceiveRecordViewHolder) {
            ReceiveRecordViewHolder holder = (ReceiveRecordViewHolder) viewHolder;
            // The entity is fetched again by position instead of using the data argument, and
            // nothing is bound when it is null.
            VoiceSeatsReceiveEntity dataItem = getDataItem(position);
            if (dataItem != null) {
                BaseUserEntity userEntity = dataItem.getUserEntity();
                if (userEntity != null) {
                    // This tag is what the avatar click listener reads to find which user to open.
                    holder.receiveUserImg.setTag(userEntity);
                    ImageLoader.ins().displayImage(userEntity.getPortrait(), holder.receiveUserImg, options);
                    holder.receiveUserNickName.setText(userEntity.getNickname());
                } else {
                    // Clearing the tag stops a recycled row from opening the previous user. The
                    // image and nickname are reset in the same way instead of being left as they
                    // were.
                    holder.receiveUserImg.setTag(null);
                    ImageLoader.ins().displayImage(null, holder.receiveUserImg, options);
                    holder.receiveUserNickName.setText("");
                }
                // TimeFormat turns the receive time into a date string with the named pattern, and
                // the duration fills a day-count string resource.
                holder.receiveTime.setText(TimeFormat.getTime(dataItem.getReceiveTime(), TimeFormat.Pattern.yyyy_MM_dd_2));
                holder.receiveDuration.setText(mContext.getString(R.string.voice_seats_receive_day_value, dataItem.getReceiveDuration()));
            }
        }

    }


    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_voice_seats_receive_record;
    }

    public static class ReceiveRecordViewHolder extends RecyclerView.ViewHolder {

        ImageView receiveUserImg;
        BaseTextView receiveUserNickName;
        BaseTextView receiveTime;
        BaseTextView receiveDuration;


        /**
         * Only the avatar gets the listener, so taps elsewhere in the row are not reported.
         */
        ReceiveRecordViewHolder(View itemView, OnBaseClickListener onBaseClickListener) {
            super(itemView);
            receiveUserImg = itemView.findViewById(R.id.receiveUserImg);
            receiveUserImg.setOnClickListener(onBaseClickListener);
            receiveUserNickName = itemView.findViewById(R.id.receiveUserNickName);
            receiveTime = itemView.findViewById(R.id.receiveTime);
            receiveDuration = itemView.findViewById(R.id.receiveDuration);
        }
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {

            // Dispatches by view id and handles only the avatar id. Nothing is reported unless the
            // tag is a BaseUserEntity and a listener has been set.
            switch (v.getId()) {
                case R.id.receiveUserImg:
                    Object tag = v.getTag();
                    if (tag instanceof BaseUserEntity) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onLookUser((BaseUserEntity) tag);
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Callback for a tap on a row's avatar, given the user bound to that row.
     */
    public interface IItemClickListener {

        void onLookUser(BaseUserEntity userEntity);
    }
}
