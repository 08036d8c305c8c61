/*
 * Lists music entries as cards for the recording screen, built through the hooks of
 * BaseMoreAdapter. The adapter keeps no selection of its own: on every bind it asks the listener
 * whether that position and entry are selecting, and styles the card to match. A selecting card
 * shows an accent border and text color plus a running frame animation. Taps reach the listener
 * through the holder stored as the card's tag, carrying the position and entry from the holder's
 * most recent bind. Because selection lives in the listener, the owner must rebind the affected
 * rows after a change for the cards to update.
 */
package com.pelnoren.chunk.controller.adapter.mood.record;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar;
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.party.R;

/**
 * 录制音乐组件列表Adapter
 */
public class MoodRecordMusicComponentAdapter extends BaseMoreAdapter<MoodMusicEntity> {

    private MoodRecordMusicComponentAdapterListener mListener;

    public void setListener(MoodRecordMusicComponentAdapterListener listener) {
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View convertView, int type) {
        return new InnerHolder(convertView);
    }

    @Override
    public void convert(RecyclerView.ViewHolder holder, int position, MoodMusicEntity item) {
        if (holder instanceof InnerHolder){
            // Without a listener every row is drawn as not selecting.
            boolean isSelecting = mListener != null && mListener.isSelecting(this,position,item);
            ((InnerHolder) holder).onBindHolder(position,item,isSelecting);
        }
    }

    @Override
    public int getLayoutId(int type) {
        return R.layout.item_mood_record_music_musics;
    }


    /**
     * The tag is the holder itself, not the entry. The click therefore uses whatever the holder
     * was last bound to, which stays correct after recycling.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof InnerHolder) {
                if (mListener != null) {
                    InnerHolder holder = (InnerHolder) tag;
                    mListener.onMoodMusicClicked(MoodRecordMusicComponentAdapter.this,holder.mHolderPosition,holder.mHolderItem);
                }
            }
        }
    };
    private final int unselectedColor;
    private final int selectingColor;

    /**
     * Both colors are resolved once here rather than on each bind, so the context is only needed
     * during construction.
     */
    public MoodRecordMusicComponentAdapter(Context context) {
        unselectedColor = ContextCompat.getColor(context, R.color.yc_white_70);
        selectingColor = ContextCompat.getColor(context, R.color.color_ff583c);
    }

    public interface MoodRecordMusicComponentAdapterListener {
        void onMoodMusicClicked(final MoodRecordMusicComponentAdapter adapter, int position,final MoodMusicEntity music);
        boolean isSelecting(final MoodRecordMusicComponentAdapter adapter, int position,final MoodMusicEntity music);
    }

    protected class InnerHolder extends RecyclerView.ViewHolder {

        private InnerHolder(View itemView) {
            super(itemView);
            moodRecordMusicComponentItem_ll_card = itemView.findViewById(R.id.moodRecordMusicComponentItem_ll_card);
            moodRecordMusicComponentItem_tv_name = itemView.findViewById(R.id.moodRecordMusicComponentItem_tv_name);
            moodRecordMusicComponentItem_scpb_progress = itemView.findViewById(R.id.moodRecordMusicComponentItem_scpb_progress);
            // Hidden when the holder is created; nothing in this adapter shows it again.
            moodRecordMusicComponentItem_scpb_progress.setVisibility(View.GONE);
            moodRecordMusicComponentItem_iv_playing = itemView.findViewById(R.id.moodRecordMusicComponentItem_iv_playing);
            moodRecordMusicComponentItem_ll_card.setOnClickListener(mClickListener);
            // Lets the shared click listener find this holder and its current position and entry.
            moodRecordMusicComponentItem_ll_card.setTag(this);
        }

        private final LinearLayout moodRecordMusicComponentItem_ll_card;
        private final TextView moodRecordMusicComponentItem_tv_name;
        private final SimpleCircleProgressBar moodRecordMusicComponentItem_scpb_progress;
        private final ImageView moodRecordMusicComponentItem_iv_playing;

        private int mHolderPosition;
        private MoodMusicEntity mHolderItem;
        private void onBindHolder(int position, MoodMusicEntity item, boolean isSelecting) {
            mHolderPosition = position;
            mHolderItem = item;
            // A null entry leaves the name text from the previous bind of this recycled view.
            if (item != null) {
                moodRecordMusicComponentItem_tv_name.setText(item.getName());
            }
            if (isSelecting) {
                moodRecordMusicComponentItem_ll_card.setBackgroundResource(R.drawable.shape_solid_none_stroke_ff583c_1_5dp_radius_5dp);
                moodRecordMusicComponentItem_tv_name.setTextColor(selectingColor);
                // A fresh animation-list drawable is set on each selecting bind and started only
                // if it really is an AnimationDrawable.
                moodRecordMusicComponentItem_iv_playing.setImageResource(R.drawable.animation_list_mood_record_music_playing);
                Drawable animDrawable = moodRecordMusicComponentItem_iv_playing.getDrawable();
                if (animDrawable instanceof AnimationDrawable)
                    ((AnimationDrawable) animDrawable).start();
                moodRecordMusicComponentItem_iv_playing.setVisibility(View.VISIBLE);
            } else {
                moodRecordMusicComponentItem_ll_card.setBackground(null);
                moodRecordMusicComponentItem_tv_name.setTextColor(unselectedColor);
                // INVISIBLE rather than GONE keeps the icon's space, so the card layout does not
                // shift when the selection changes.
                moodRecordMusicComponentItem_iv_playing.setVisibility(View.INVISIBLE);
                // The animation is stopped while the drawable is still attached; clearing it
                // afterwards releases the frames.
                Drawable animDrawable = moodRecordMusicComponentItem_iv_playing.getDrawable();
                if (animDrawable instanceof AnimationDrawable)
                    ((AnimationDrawable) animDrawable).stop();
                moodRecordMusicComponentItem_iv_playing.setImageDrawable(null);
            }
        }
    }
}
