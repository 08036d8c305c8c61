/*
 * Lists a host's accompaniment tracks and lets the user reorder them by dragging a handle, or
 * remove them by a delete button or a long press. The adapter keeps its own list, which
 * setDataList refills. Drag moves arrive as ITouchHelperListener callbacks that swap entries, and
 * a full refresh follows when the drag finishes. Deletion always goes through a confirmation
 * dialog and then reports the removed item to IOnDragItemListener. That same listener is also told
 * when dragging starts and stops. Entries with beat type 2, and tracks that are playing, are never
 * removed.
 */
package com.pelnoren.chunk.controller.adapter.music;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.activity.users.music.ITouchHelperListener;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HostMusicAdapter extends BaseRecyclerViewAdapter<HostMusicAdapter.ViewHolder> implements ITouchHelperListener {

    /**
     * setDataList copies the elements in, so later changes to the caller's list do not affect this
     * one. getDataList, however, hands out this live list.
     */
    private final List<AccompanyInfo> dataList = new ArrayList<>();
    private final Context mContext;
    private final DisplayImageOptions mOptions;
    /**
     * Bound to the main looper; it defers the playing-indicator updates made in onBindViewHolder.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The position and item come from tags set at bind time. After a drag, the position may be
     * stale, so deleteAccompany checks it again and the dialog action also compares beatId.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.del_image) {
                int position = (int) v.getTag(R.id.rl_selected_song_position);
                AccompanyInfo info = (AccompanyInfo) v.getTag(R.id.rl_selected_song_info);
                // Beat type 2 entries ignore the delete button silently.
                if (info.getBeatType() == 2) return;
                if (info.isPlaying()) {
                    ToastUtils.showText(R.string.host_music_is_playing_del);
                } else {
                    deleteAccompany(info.getBeatId(), position);
                }
            }
        }
    };

    /**
     * A long press on the row works like the delete button. For a playing track it shows a toast
     * and consumes the event; otherwise it returns the base listener's result.
     */
    private final OnBaseLongClickListener mOnBaseLongClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.rl_root_view) {
                int position = (int) v.getTag(R.id.rl_selected_song_position);
                AccompanyInfo info = (AccompanyInfo) v.getTag(R.id.rl_selected_song_info);
                if (info.getBeatType() == 2) return super.onLongClick(v);
                if (info.isPlaying()) {
                    ToastUtils.showText(R.string.host_music_is_playing_del);
                    return true;
                }
                deleteAccompany(info.getBeatId(), position);
            }
            return super.onLongClick(v);
        }
    };

    /**
     * Pressing the drag handle asks the listener to start dragging this holder, but only when
     * there are at least two items. Lifting or cancelling ends the drag. It returns false, so the
     * touch is never consumed here.
     */
    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // The holder was stored on the handle as its tag in onBindViewHolder.
                    ViewHolder holder = (ViewHolder) v.getTag();
                    if (dragItemListener != null && getItemCount() > 1) dragItemListener.startDragItem(true, holder);
                }
                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (dragItemListener != null) {
                        dragItemListener.startDragItem(false, null);
                    }
                }
                break;
                default:
                    break;
            }

            return false;
        }
    };

    public HostMusicAdapter(Context context) {
        this.mContext = context;
        // Avatar loads fall back to the default avatar drawable.
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default).build();
    }

    public void setDataList(List<AccompanyInfo> list) {
        // The size is captured before clearing so the base class notify receives the count from
        // before the change.
        int itemCount = getItemCount();
        dataList.clear();
        // A null or empty list leaves the adapter empty.
        if (!CollectionUtils.isEmpty(list)) dataList.addAll(list);
        notify(itemCount);
    }

    public List<AccompanyInfo> getDataList() {
        return dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.host_music_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AccompanyInfo info = dataList.get(position);
        if (info != null) {
            // Locally imported tracks show a fixed placeholder head instead of loading an avatar.
            if (info.isLocalImport()) {
                holder.singer_image.setImageResource(R.drawable.public_library_default_head);
            } else {
                ImageLoader.ins().displayImage(info.getSingerAvatar(), holder.singer_image, mOptions);
            }
            String accompanyName = info.convertAccompanyName();
            if (info.isLocalImport()) {
                // Imported tracks get the selected_import string placed in front of their name.
                accompanyName = mContext.getString(R.string.selected_import) + accompanyName;
            }
            holder.song_name.setText(accompanyName);
            holder.singer_name.setText(info.convertSingerName());
            // A checked row shows a running animation while playing and a static rhythm frame
            // while paused. Unchecked rows stop any running animation and clear the image. Both
            // updates are posted to the main handler, so they run after this bind returns.
            if (info.isChecked) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info.isPlaying()) {
                            holder.singing_song_img.setImageResource(R.drawable.animation_list_compere_panel_palying);
                            // Setting the animation-list resource makes the drawable an
                            // AnimationDrawable, which must be started explicitly.
                            AnimationDrawable drawable = (AnimationDrawable) holder.singing_song_img.getDrawable();
                            if (drawable != null) drawable.start();
                        } else {
                            Drawable dw = holder.singing_song_img.getDrawable();
                            if (dw instanceof AnimationDrawable) {
                                ((AnimationDrawable)dw).stop();
                            }
                            // The animation is stopped before the static frame replaces it.
                            holder.singing_song_img.setImageResource(R.drawable.room_panel_rhythm1);
                        }
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable dw = holder.singing_song_img.getDrawable();
                        if (dw instanceof AnimationDrawable) {
                            ((AnimationDrawable)dw).stop();
                        }
                        holder.singing_song_img.setImageDrawable(null);
                    }
                });
            }
            // The tags are rewritten on every bind, so recycled views carry the position and item
            // they currently show.
            holder.rl_root_view.setTag(R.id.rl_selected_song_position, position);
            holder.rl_root_view.setTag(R.id.rl_selected_song_info, info);
            holder.rl_root_view.setOnLongClickListener(mOnBaseLongClickListener);
            holder.drag_image.setTag(holder);
            holder.drag_image.setOnTouchListener(onTouchListener);
            holder.del_image.setTag(R.id.rl_selected_song_position, position);
            holder.del_image.setTag(R.id.rl_selected_song_info, info);
            holder.del_image.setOnClickListener(mOnBaseClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(dataList) ? 0 : dataList.size();
    }

    /**
     * Called repeatedly while dragging, each time swapping two entries in the list and moving the
     * row on screen. For example, dragging from 2 to 3 swaps entries 2 and 3.
     */
    @Override
    public void onItemMoveChange(int fromPosition, int toPosition) {
        try {
            Collections.swap(dataList, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
    }

    /**
     * Swaps do not change the size, so the count passed to notify equals the current one. The
     * listener is told the drag ended before the list is refreshed.
     */
    @Override
    public void onMoveFinish() {
        int itemCount = getItemCount();
        if (dragItemListener != null) {
            dragItemListener.endDragItem();
        }
        try {
            notify(itemCount);
        } catch (Exception ignored) {
        }
    }

    /**
     * The dialog appears only when the context is an Activity; otherwise the call does nothing.
     * The position must still be in range and the entry must not be of beat type 2.
     */
    private void deleteAccompany(final int beatId, final int position) {
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        if (dataList.size() <= position) {
            return;
        }
        if (dataList.get(position).getBeatType() == 2) {
            return;
        }

        if (mContext instanceof Activity) {
            DialogHint.make(DialogConfig.Type.Cancelable, (Activity) mContext, R.string.host_music_del_song, R.string.confirm, new HintAction() {
                @Override
                public void onAction() {
                    // The list may have changed while the dialog was open. The entry at this
                    // position is therefore removed only if it still has the same beatId and is
                    // not playing, and the count is taken before removal for notify.
                    int itemCount = getItemCount();
                    if (dataList != null && dataList.size() > position) {
                        AccompanyInfo info = dataList.get(position);
                        if (info != null && beatId == info.getBeatId()) {
                            if (info.isPlaying()) {
                                ToastUtils.showText(R.string.host_music_is_playing_del);
                                return;
                            }
                            dataList.remove(info);
                            if (dragItemListener != null) {
                                dragItemListener.onDeleteData(info);
                            }
                            HostMusicAdapter.this.notify(itemCount);
                        }
                    }
                }
            }, R.string.cancel, null).show();
        }
    }

    /**
     * Holds the row's views. The root, handle and delete views receive their tags and listeners in
     * onBindViewHolder, not here.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View rl_root_view;
        private final ImageView singing_song_img;
        private final ImageView singer_image;
        private final ImageView drag_image;

        private final ImageView del_image;
        private final BaseTextView song_name;
        private final BaseTextView singer_name;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_root_view = itemView.findViewById(R.id.rl_root_view);
            singing_song_img = (ImageView) itemView.findViewById(R.id.singing_song_img);
            singer_image = (ImageView) itemView.findViewById(R.id.singer_image);
            drag_image = (ImageView) itemView.findViewById(R.id.drag_image);
            del_image = (ImageView) itemView.findViewById(R.id.del_image);
            song_name = (BaseTextView) itemView.findViewById(R.id.song_name);
            singer_name = (BaseTextView) itemView.findViewById(R.id.singer_name);
        }
    }

    private IOnDragItemListener dragItemListener;

    public void setDragItemListener(IOnDragItemListener dragItemListener) {
        this.dragItemListener = dragItemListener;
    }

    /**
     * startDragItem(true, holder) comes on a handle press and startDragItem(false, null) on
     * release or cancel. endDragItem comes when a move finishes, and onDeleteData after a
     * confirmed removal.
     */
    public interface IOnDragItemListener {

        void startDragItem(boolean isDrag, HostMusicAdapter.ViewHolder holder);

        void endDragItem();

        void onDeleteData(AccompanyInfo info);
    }

}
