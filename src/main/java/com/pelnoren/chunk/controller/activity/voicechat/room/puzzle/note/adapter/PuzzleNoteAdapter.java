/*
 * Feeds a RecyclerView a list of puzzle note entries, optionally followed by one marker row. The
 * marker is a single shared entity instance that disabled() appends. getItemViewType tells it
 * apart by reference identity, so it gets the last-row layout. Every other entry is bound through
 * PuzzleNoteAdapterHolder with the shared click listener. getLastTime reads the creation time of
 * the last real entry, skipping the marker, which suits paging by time.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note.entity.PuzzlesNoteEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class PuzzleNoteAdapter extends LoadMoreAdapter<RecyclerView.ViewHolder> {
    private final ArrayList<PuzzlesNoteEntity> entity = new ArrayList<>();

    /**
     * Marker instance compared by identity, not equality; its fields are never filled here, so
     * only its place in the list matters.
     */
    private final PuzzlesNoteEntity lastEntity = new PuzzlesNoteEntity();
    private final int ITEM_TYPE = 1;
    private final int LAST_TYPE = 2;
    private final OnBaseClickListener clickListener;

    public PuzzleNoteAdapter(OnBaseClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than ITEM_TYPE falls through to the marker layout.
        if (viewType == ITEM_TYPE) {
            return new PuzzleNoteAdapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.puzzle_note_adapter_layout, parent, false));
        }
        return new PuzzleLastNoteAdapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.puzzle_note_last_adapter_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The marker holder needs no data, so only real entries are bound.
        if (holder instanceof PuzzleNoteAdapterHolder) {
            ((PuzzleNoteAdapterHolder) holder).onBind(entity.get(position), position, clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return entity.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (entity.get(position) == lastEntity) {
            return LAST_TYPE;
        }
        return ITEM_TYPE;
    }

    /**
     * Replaces the whole list, which also drops a marker added earlier, and passes the item count
     * from before the replacement to the inherited notify.
     */
    public void setData(ArrayList<PuzzlesNoteEntity> entities) {
        int offset = getItemCount();
        this.entity.clear();
        this.entity.addAll(entities);
        notify(offset);
    }

    public void disabled() {
        // Calling this twice appends the same instance twice; both copies report LAST_TYPE.
        entity.add(lastEntity);
        notifyItemInserted(entity.size() - 1);
    }

    /**
     * Returns -1 for an empty list. When the marker is last and an entry precedes it, that entry's
     * createTime is used. With the marker as the only item, its own default createTime of 0 is
     * returned.
     */
    public long getLastTime() {
        int size = entity.size();
        PuzzlesNoteEntity noteEntity = null;
        if (!entity.isEmpty()) {
            noteEntity = entity.get(size - 1);
            if (noteEntity == lastEntity && size > 1) {
                noteEntity = entity.get(size -2);
            }
            if (noteEntity != null) {
                return noteEntity.getCreateTime();
            }
        }
        return -1L;
    }
}
