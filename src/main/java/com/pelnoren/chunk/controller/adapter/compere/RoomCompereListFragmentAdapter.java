/*
 * Lists songs, each shown by its song and singer name, tracks which single item is selected, and
 * leaves click decisions to a CompereListClickListener. Selection is kept in three places:
 * mSelectedPosition, mCurrentSelectedInfo and each item's isChecked flag. setData, playFirst,
 * updatePlayingSong, binding and row clicks all update these. Row clicks are throttled, and the
 * listener's boolean result decides whether a click changes the selection. Bound rows show the
 * play or stop icon and the animation only for the checked item.
 */
package com.pelnoren.chunk.controller.adapter.compere;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.party.R;

import java.util.List;
import java.util.Locale;

public class RoomCompereListFragmentAdapter extends BaseRecyclerViewAdapter<RoomCompereListFragmentAdapter.InnerViewHolder> {

    @ColorInt
    private final int mAvailableAccompanyColor;
    @ColorInt
    private final int mDamagedAccompanyColor;

    /**
     * Minimum gap in milliseconds between handled row clicks. For example, a click 500 ms after
     * the last handled one is ignored, while a click 800 ms or more after it is handled.
     */
    private final long mClickInterval = 800;
    private List<AccompanyInfo> mData;
    /**
     * -1 means nothing is selected; otherwise this is the index in mData of mCurrentSelectedInfo.
     */
    private int mSelectedPosition = -1;
    /**
     * Prefix shown directly before the name of locally imported songs.
     */
    private final String mChar;
    private final LayoutInflater mInflater;
    private AccompanyInfo mCurrentSelectedInfo;
    private CompereListClickListener mListener;
    /**
     * Time of the last handled click. It is shared by all rows, so the throttle applies across the
     * whole list.
     */
    private long mLastClickTime;

    public RoomCompereListFragmentAdapter(LayoutInflater inflater) {
        this.mInflater = inflater;
        Context context = inflater.getContext();
        mChar = context.getString(R.string.selected_import);
        mAvailableAccompanyColor = ContextCompat.getColor(context, R.color.yc_20b);
        mDamagedAccompanyColor = ContextCompat.getColor(context, R.color.yc_warning_red);
    }

    /**
     * 设置监听器.
     *
     * @param listener 监听器.
     */
    public void setListener(CompereListClickListener listener) {
        this.mListener = listener;
    }

    public void setData(List<AccompanyInfo> data) {
        // The count is taken before mData is replaced, so notify receives the old size.
        int itemCount = getItemCount();
        mSelectedPosition = -1;
        mCurrentSelectedInfo = null;
        if (data != null) {
            int size = data.size();
            AccompanyInfo accompanyInfo;
            // Only the first checked item becomes the selection. For a null list the selection
            // stays cleared and the count becomes zero.
            for (int i = 0; i < size; i++) {
                accompanyInfo = data.get(i);
                if (accompanyInfo != null && accompanyInfo.isChecked) {
                    mSelectedPosition = i;
                    mCurrentSelectedInfo = accompanyInfo;
                    break;
                }
            }
        }
        this.mData = data;
        notify(itemCount);
    }

    @NonNull
    @Override
    public InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_room_compere_list, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InnerViewHolder holder, int position) {
        // Skips positions that lie beyond the current list.
        if (mData != null && mData.size() > position) {
            holder.setData(mData.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public AccompanyInfo getItem(int position) {
        // Returns null for a null list or an index past the end.
        return mData != null && mData.size() > position ? mData.get(position) : null;
    }

    public AccompanyInfo playFirst() {
        int itemCount = getItemCount();
        // Makes item 0 checked, playing and selected. If the list is empty or item 0 is null,
        // nothing is changed or notified and null is returned.
        AccompanyInfo accompanyInfo = getItem(0);
        if (accompanyInfo != null) {
            accompanyInfo.isChecked = true;
            accompanyInfo.setPlaying(true);
            mCurrentSelectedInfo = accompanyInfo;
            mSelectedPosition = 0;
            notify(itemCount);
        }
        return accompanyInfo;
    }

    /**
     * 点击非播放项.
     *
     * @param originalInfo 之前选择项 可能为空.
     * @param info         当前选择项.
     */
    private boolean onAnotherAccompanyClicked(AccompanyInfo originalInfo, AccompanyInfo info) {
        // Without a listener every click counts as rejected, so row clicks never change the
        // selection.
        return mListener != null && mListener.onAnotherAccompanyClicked(originalInfo, info);
    }

    /**
     * 点击播放项.
     *
     * @param info 当前选择项.
     */
    private boolean onCurrentAccompanyClicked(AccompanyInfo info) {
        return mListener != null && mListener.onCurrentAccompanyClicked(info);
    }

    /**
     * 设置正在播放歌曲.
     *
     * @param info 歌曲信息, 可能为空.
     */
    public void updatePlayingSong(AccompanyInfo info) {
        if (info != null) {
            // If info is already the selection but is no longer checked, the selection is cleared
            // instead; otherwise info becomes the selection.
            if (!(mCurrentSelectedInfo == info && !info.isChecked)) {
                mCurrentSelectedInfo = info;
                List<AccompanyInfo> data = mData;
                int selectedPosition = mSelectedPosition;
                if (data != null) {
                    // Matching is by identity, so an equal but distinct object is not found and
                    // mSelectedPosition keeps its old value.
                    for (int i = 0, size = data.size(); i < size; i++) {
                        if (data.get(i) == info) {
                            mSelectedPosition = i;
                            break;
                        }
                    }
                }
                notifyItemChanged(mSelectedPosition);
                // The old row is refreshed too, unless it is the same row or there was none. For
                // example, moving the selection from 2 to 5 notifies row 5 and then row 2.
                if (!(selectedPosition == mSelectedPosition || selectedPosition == -1)) {
                    notifyItemChanged(selectedPosition);
                }
            } else {
                mCurrentSelectedInfo = null;
                int selectedPosition = mSelectedPosition;
                mSelectedPosition = -1;
                if (selectedPosition != -1) {
                    notifyItemChanged(selectedPosition);
                }
            }
        } else {
            // A null info clears the selection and refreshes only the row that was selected
            // before.
            mCurrentSelectedInfo = null;
            int selectedPosition = mSelectedPosition;
            mSelectedPosition = -1;
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition);
            }
        }
    }

    /**
     * 伴奏点击监听器.
     */
    public interface CompereListClickListener {
        /**
         * 点击非当前播放项.
         *
         * @param originalInfo 之前选择项 可能为空.
         * @param info         当前选择项.
         */
        boolean onAnotherAccompanyClicked(AccompanyInfo originalInfo, AccompanyInfo info);

        /**
         * 点击当前播放项.
         *
         * @param info 当前选择的伴奏.
         */
        boolean onCurrentAccompanyClicked(AccompanyInfo info);
    }

    /**
     * Non-static so that binding and clicks can read and write the adapter's selection fields
     * directly.
     */
    public class InnerViewHolder extends RecyclerView.ViewHolder {
        private BaseTextView compereDialogItem_btv_songName;
        private ImageView compereDialogItem_iv_playingAnim;
        private ImageView compereDialogItem_iv_playButton;
        /**
         * Position of the data last bound. The click handler uses this instead of asking the
         * adapter for a position.
         */
        private int mCurrentPosition = -1;

        private InnerViewHolder(final View itemView) {
            super(itemView);
            bindView(itemView);
            addListeners(itemView);
        }

        private void setData(final AccompanyInfo info, final int position) {
            this.mCurrentPosition = position;
            // The item is kept as the tag so the click handler can read it back. A null item
            // clears the tag and skips all view updates.
            itemView.setTag(info);
            if (info == null) {
                return;
            }
            boolean selected = info.isChecked;
            // Binding a checked item also makes it the adapter's selection, so the selection
            // follows the last bound row whose isChecked is set.
            if (selected) {
                mSelectedPosition = position;
                mCurrentSelectedInfo = info;
            }
            compereDialogItem_iv_playButton.setImageResource(info.isPlaying() ? R.drawable.room_panel_stop : R.drawable.room_panel_play);
            compereDialogItem_iv_playingAnim.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            compereDialogItem_iv_playButton.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            compereDialogItem_btv_songName.setTextColor(info.isAccompanyFileDamaged() ? mDamagedAccompanyColor : mAvailableAccompanyColor);
            if (info.isLocalImport()) {
                // Locally imported songs show the mChar prefix directly before the song and singer
                // name; a null prefix becomes empty.
                String songName = String.format(Locale.getDefault(), "%s%s", (mChar == null ? "" : mChar), info.buildSongAndSingerName());
                compereDialogItem_btv_songName.setText(songName);
            } else {
                compereDialogItem_btv_songName.setText(info.buildSongAndSingerName());
            }
            if (selected) {
                // The animation list is set again on each selected bind, then started or stopped
                // to match isPlaying.
                compereDialogItem_iv_playingAnim.setImageResource(R.drawable.animation_list_compere_panel_palying);
                AnimationDrawable ad = (AnimationDrawable) compereDialogItem_iv_playingAnim.getDrawable();
                if (info.isPlaying()) {
                    ad.start();
                } else {
                    ad.stop();
                }
            } else {
                // Unselected rows stop any running animation before clearing the image, because a
                // recycled view may still hold one.
                Drawable dr = compereDialogItem_iv_playingAnim.getDrawable();
                if (dr instanceof AnimationDrawable) {
                    ((AnimationDrawable) dr).stop();
                }
                compereDialogItem_iv_playingAnim.setImageDrawable(null);
            }
        }

        private void bindView(final View parent) {
            compereDialogItem_btv_songName = parent.findViewById(R.id.compereDialogItem_btv_songName);
            compereDialogItem_iv_playingAnim = parent.findViewById(R.id.compereDialogItem_iv_playingAnim);
            compereDialogItem_iv_playButton = parent.findViewById(R.id.compereDialogItem_iv_playButton);
        }

        private void addListeners(final View parent) {
            parent.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(final View v) {
                    long now = System.currentTimeMillis();
                    // Clicks closer together than mClickInterval are dropped, and only a handled
                    // click updates mLastClickTime.
                    if (now - mLastClickTime < mClickInterval) {
                        return;
                    }
                    mLastClickTime = now;
                    boolean valid = false;
                    Object tag = v.getTag();
                    if (tag instanceof AccompanyInfo) {
                        AccompanyInfo info = (AccompanyInfo) tag;
                        int position = mCurrentPosition;
                        // The same object at the same position counts as a click on the current
                        // item.
                        if (mCurrentSelectedInfo == info && mSelectedPosition == position) {
                            valid = onCurrentAccompanyClicked(info);
                        } else {
                            AccompanyInfo previousInfo = mCurrentSelectedInfo;
                            int previousPosition = mSelectedPosition;
                            // A different object means a switch. The same object at another
                            // position is treated as a click on the current item.
                            if (previousInfo != info) {
                                if (previousInfo != null) {
                                    // The previous item is unchecked before the listener runs,
                                    // and checked again if the listener rejects the change.
                                    previousInfo.isChecked = false;
                                }
                                valid = onAnotherAccompanyClicked(previousInfo, info);
                                if (!valid && previousInfo != null) {
                                    previousInfo.isChecked = true;
                                }
                            } else {
                                valid = onCurrentAccompanyClicked(info);
                            }
                            // After an accepted click, the old row is redrawn so its check and
                            // animation are cleared.
                            if (valid && previousPosition != -1 && previousPosition != position) {
                                notifyItemChanged(previousPosition);
                            }
                        }
                        // Only an accepted click moves the selection. A rejected click changes
                        // nothing except restoring the previous item's flag.
                        if (valid) {
                            info.isChecked = true;
                            mSelectedPosition = position;
                            mCurrentSelectedInfo = info;
                            notifyItemChanged(position);
                        }
                    }
                }
            });
        }
    }
}
