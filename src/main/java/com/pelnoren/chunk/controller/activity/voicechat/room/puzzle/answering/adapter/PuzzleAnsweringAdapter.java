/*
 * Supplies a RecyclerView with answer records and an optional trailing description row. Every row
 * is a PuzzleUserEntity. The description row is the one sentinel instance, explainEntity, and
 * getItemViewType finds it by reference identity. The bulk addData merges old and new records by
 * recordId, sorts them ascending and appends the sentinel when a description is given. The
 * single-message addData appends a record built from a push message unless its recordId is already
 * listed. The creator flag goes to every answer holder, and the click listener to every bind.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PuzzleAnsweringAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * View type ids: 1 for answer rows, 2 for the description row.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_ITEM_DEF = 2;

    private final ArrayList<PuzzleUserEntity> entity = new ArrayList<>();
    /**
     * Sentinel whose fields are never set. It is only ever compared by reference.
     */
    private final PuzzleUserEntity explainEntity = new PuzzleUserEntity();
    private final OnBaseClickListener clickListener;
    private final boolean isCreator;
    /**
     * Keeps the last non-empty description. A later bulk add with no description keeps this value
     * but drops the sentinel row.
     */
    private String description;

    public PuzzleAnsweringAdapter(OnBaseClickListener clickListener, boolean isCreator) {
        this.clickListener = clickListener;
        this.isCreator = isCreator;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM_DEF) {
            return new PuzzleAnsweringExplainAdapterHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.puzzle_answering_explain_adapter_holder, parent, false));
        } else {
            // Each new answer holder gets image options with the default head placeholder and a
            // circular displayer.
            DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                    .displayer(new CircleBitmapDisplayer())
                    .build();
            return new PuzzleAnsweringAdapterHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.puzzle_answering_adapter_layout, parent, false), options, isCreator);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The kind of row is chosen by the holder's class, not by looking at the position again.
        if (holder instanceof PuzzleAnsweringExplainAdapterHolder) {
            ((PuzzleAnsweringExplainAdapterHolder) holder).onBind(description);
        } else {
            ((PuzzleAnsweringAdapterHolder) holder).onBind(entity.get(position), clickListener, position);
        }
    }

    @Override
    public int getItemCount() {
        return entity.size();
    }

    @Override
    public int getItemViewType(int position) {
        PuzzleUserEntity userEntity = entity.get(position);
        // Because the check is by reference, a record whose fields happen to match the sentinel is
        // still an answer row.
        return userEntity == explainEntity ? TYPE_ITEM_DEF : TYPE_ITEM;
    }

    public void addData(VoiceChatRoomPuzzleAnswerMessage entity) {
        boolean isAdd = true;
        // Linear scan for a matching recordId that skips null entries. Example: if a push has
        // recordId 42 and 42 is already listed, nothing is added.
        for (int i = 0; i < this.entity.size(); i++) {
            PuzzleUserEntity puzzleUserEntity = this.entity.get(i);
            if (puzzleUserEntity != null) {
                if (entity.getRecordId() == puzzleUserEntity.getRecordId()) {
                    isAdd = false;
                    break;
                }
            }
        }
        if (isAdd) {
            PuzzleUserEntity puzzleUserEntity = new PuzzleUserEntity();
            puzzleUserEntity.setUser(entity.getSender());
            puzzleUserEntity.setAnswerTime(entity.getAnswerTime());
            puzzleUserEntity.setContent(entity.getContent());
            puzzleUserEntity.setIsContain(entity.getIsContain());
            puzzleUserEntity.setIsWinner(entity.getIsWinner());
            puzzleUserEntity.setRank(entity.getRank());
            puzzleUserEntity.setRecordId(entity.getRecordId());
            puzzleUserEntity.setIsWinner(entity.getIsWinner());
            puzzleUserEntity.setAnswerTime(entity.getAnswerTime());
            // The new row goes at the end of the list without sorting, so it can land after the
            // description row.
            this.entity.add(puzzleUserEntity);
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void removeItem(int position) {
        // position must be a valid index; the removal is reported as a single item change.
        entity.remove(position);
        notifyItemRemoved(position);
    }

    public void addData(String description, ArrayList<PuzzleUserEntity> entity) {
        // The count before the rebuild is handed to the base adapter's notify together with the
        // new contents.
        int oldItemCount = getItemCount();
        // Keyed by recordId, so an incoming record replaces an old one with the same id. Example:
        // old ids {1,3} and new ids {3,5} give {1,3(new),5}.
        HashMap<Integer, PuzzleUserEntity> hashMap = new HashMap<>();
        if (!this.entity.isEmpty()) {
            for (int i = 0; i < this.entity.size(); i++) {
                PuzzleUserEntity puzzleUserEntity = this.entity.get(i);
                // The description sentinel keeps the default recordId and is left out of the map;
                // it is re-added below only when a description is given.
                if (puzzleUserEntity == explainEntity) {
                    continue;
                }
                hashMap.put(puzzleUserEntity.getRecordId(), puzzleUserEntity);
            }
        }
        if (entity != null && !entity.isEmpty()) {
            for (int i = 0; i < entity.size(); i++) {
                PuzzleUserEntity puzzleUserEntity = entity.get(i);
                // Within the new list, a later entry overwrites an earlier one with the same id.
                hashMap.put(puzzleUserEntity.getRecordId(), puzzleUserEntity);
            }
        }
        Collection<PuzzleUserEntity> values = hashMap.values();
        this.entity.clear();
        this.entity.addAll(values);
        // HashMap iteration order is undefined, so sorting by recordId restores ascending order.
        Collections.sort(this.entity, new Comparator<PuzzleUserEntity>() {
            @Override
            public int compare(PuzzleUserEntity o1, PuzzleUserEntity o2) {
                return Integer.compare(o1.getRecordId(), o2.getRecordId());
            }
        });
        // The sentinel is appended after sorting, so the description row is always last.
        if (!TextUtils.isEmpty(description)) {
            this.entity.add(explainEntity);
            this.description = description;
        }
        notify(oldItemCount);
    }

}
