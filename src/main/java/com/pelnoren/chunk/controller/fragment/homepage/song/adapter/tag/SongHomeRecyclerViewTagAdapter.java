/*
 * Holds the room tags shown in a RecyclerView and tracks one selected index. setData replaces the
 * list and takes the first entry flagged as selected as the selected index. onPageSelected moves
 * that flag from the old index to the new one and redraws only those two rows. Every holder gets
 * the one shared click listener, and each row's position is written on bind so a click can be
 * mapped back through getItem.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.adapter.tag;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.RoomTagsEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class SongHomeRecyclerViewTagAdapter extends BaseRecyclerViewAdapter<SongHomeRecyclerViewTagAdapterHolder> {

    private final ArrayList<RoomTagsEntity> mEntity = new ArrayList<>();
    private final OnBaseClickListener mOnBaseClickListener;
    /**
     * -1 means nothing is selected; onPageSelected skips any negative index.
     */
    private int selectedPosition = -1;

    public SongHomeRecyclerViewTagAdapter(OnBaseClickListener onBaseClickListener) {
        this.mOnBaseClickListener = onBaseClickListener;
    }

    @Override
    public SongHomeRecyclerViewTagAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongHomeRecyclerViewTagAdapterHolder(mOnBaseClickListener, LayoutInflater.from(parent.getContext()).inflate(R.layout.song_home_recycler_view_tag_adapter_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(SongHomeRecyclerViewTagAdapterHolder holder, int position) {
        holder.onBind(mEntity.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mEntity.size();
    }


    /**
     * Returns null for any index outside 0..size-1 instead of throwing, so stale or unset
     * positions are harmless.
     */
    public RoomTagsEntity getItem(int position) {
        if (position < 0) return null;
        return mEntity != null && mEntity.size() > position ? mEntity.get(position) : null;
    }

    public void setData(ArrayList<RoomTagsEntity> entity) {
        // The count before clearing is handed to the base adapter's notify along with the new
        // contents.
        int lastSize = getItemCount();
        mEntity.clear();
        if (entity != null) {
            mEntity.addAll(entity);
        }
        // Only the first flagged entry counts; if none is flagged, selectedPosition keeps whatever
        // value it had before.
        for (int i = 0; i < mEntity.size(); i++) {
            RoomTagsEntity roomTagsEntity = mEntity.get(i);
            if (roomTagsEntity != null && roomTagsEntity.isSelect()) {
                selectedPosition = i;
                break;
            }
        }
        notify(lastSize);
    }

    /**
     * Hands out the live backing list, so edits made through it are not followed by any
     * notification.
     */
    public ArrayList<RoomTagsEntity> getEntity() {
        return mEntity;
    }

    /**
     * Example: selected is 1, call with 3: entry 1 is unflagged and row 1 redrawn, then entry 3 is
     * flagged and row 3 redrawn. The new index is stored even when no entry exists there.
     */
    public void onPageSelected(int position) {
        int lastPosition = selectedPosition;
        selectedPosition = position;
        if (lastPosition >= 0) {
            RoomTagsEntity item = getItem(lastPosition);
            if (item != null) {
                item.setSelect(false);
                notifyItemChanged(lastPosition);
            }
        }
        if (position >= 0) {
            RoomTagsEntity item = getItem(position);
            if (item != null) {
                item.setSelect(true);
                notifyItemChanged(position);
            }
        }

    }
}
