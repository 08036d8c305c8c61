/*
 * Keeps an ordered list of answer records and binds each one to a DetailedFragmentAdapterHolder,
 * handing every row the same click listener. The list can be replaced whole (setData), merged by
 * record ID and sorted ascending (setDataList), or extended at the head or tail with one item or a
 * batch. Each path changes the list first and then tells the RecyclerView about the change. The
 * batch paths use the inherited notify with the old count, and the insert paths use range-insert
 * notifications. getIndexId and getLastId read the record IDs at the two ends, or -1 when there is
 * none.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class DetailedFragmentAdapter extends LoadMoreAdapter<com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.adapter.DetailedFragmentAdapterHolder> {

    /**
     * The single backing list; getItemCount reads its size, so every change to it must be followed
     * by a notification or the RecyclerView will bind stale positions.
     */
    private final ArrayList<PuzzleUserEntity> entity = new ArrayList<>();
    private final OnBaseClickListener clickListener;

    public DetailedFragmentAdapter(OnBaseClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.adapter.DetailedFragmentAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A fresh options object is built for each created holder: circle-cropped, with the
        // default head drawable configured through LoadImageUtils.
        final DisplayImageOptions    options = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
        final LayoutInflater         from    = LayoutInflater.from(parent.getContext());
        final View                   view    = from.inflate(R.layout.detailed_fragment_adapter_layout, parent, false);
        final DetailedFragmentAdapterHolder holder  = new DetailedFragmentAdapterHolder(view, options);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DetailedFragmentAdapterHolder holder, int position) {
        holder.onBind(entity.get(position), position, clickListener);
    }

    @Override
    public int getItemCount() {
        return entity.size();
    }

    /**
     * 设置数据，替换全部的
     *
     * @param date 数据集合
     */
    public void setData(ArrayList<PuzzleUserEntity> date) {
        //获取当前列表的数据长度
        final int itemCount = getItemCount();
        //移除当前列表中的所有数据；
        entity.clear();
        //判断请求的数据不为空时
        if (date != null && !date.isEmpty()) {
            //将请求到的数据加入到指定位置
            entity.addAll(0, date);
        }
        //刷新对应位置的数据
        notify(itemCount);
    }

    /**
     * 合并数据，按记录ID去重并排序
     *
     * @param date 数据集合
     */
    public void setDataList(ArrayList<PuzzleUserEntity> date) {
        //获取当前列表的数据长度
        final int itemCount = getItemCount();
        //去重
        Map<Integer, PuzzleUserEntity> userMap = new HashMap<>();
        // Existing rows go into the map first and incoming rows second, so HashMap.put lets an
        // incoming record replace an existing one with the same record ID; for example, existing
        // 5,7 plus incoming 7,9 gives 5, the new 7, and 9.
        if (!entity.isEmpty()) {
            for (int i = 0; i < entity.size(); i++) {
                final PuzzleUserEntity puzzleUserEntity = entity.get(i);
                userMap.put(puzzleUserEntity.getRecordId(), puzzleUserEntity);
            }
        }
        if (date != null && !date.isEmpty()) {
            for (int i = 0; i < date.size(); i++) {
                final PuzzleUserEntity puzzleUserEntity = date.get(i);
                userMap.put(puzzleUserEntity.getRecordId(), puzzleUserEntity);
            }
        }
        // HashMap values come back in no fixed order, which is why the list is sorted again right
        // after it is refilled.
        Collection<PuzzleUserEntity> values = userMap.values();
        //移除当前列表中的所有数据；
        entity.clear();
        //加入去重后的数据
        entity.addAll(values);
        Collections.sort(entity, new Comparator<PuzzleUserEntity>() {
            @Override
            public int compare(PuzzleUserEntity o1, PuzzleUserEntity o2) {
                // Integer.compare gives ascending record IDs without the overflow that subtracting
                // two IDs could cause.
                return Integer.compare(o1.getRecordId(), o2.getRecordId());
            }
        });
        //刷新对应位置的数据
        notify(itemCount);
    }

    /**
     * 将数据添加到数据列的头部
     *
     * @param entity 添加的数据
     */
    public void addFirstData(ArrayList<PuzzleUserEntity> entity) {
        if (entity == null) {
            return;
        }
        final int size = entity.size();
        if (size == 0) {
            return;
        }
        // The whole batch goes in at index 0 and keeps its own order, so an existing row at
        // position 0 moves to position size.
        this.entity.addAll(0, entity);
        this.notifyItemRangeInserted(0, size);
    }

    /**
     * 将数据添加到数据列的尾部
     *
     * @param entity 添加的数据
     */
    public void addLastData(ArrayList<PuzzleUserEntity> entity) {
        if (entity == null) {
            return;
        }
        // Null and empty batches return early without notifying; for a real batch, the old count
        // is the first new position, so 4 rows plus 3 new gives notifyItemRangeInserted(4, 3).
        final int size = entity.size();
        if (size == 0) {
            return;
        }
        //获取当前列表的数据长度
        final int itemCount = getItemCount();
        //加入新数据到列表中；
        this.entity.addAll(entity);
        //刷新对应位置的数据
        this.notifyItemRangeInserted(itemCount, size);
    }

    /**
     * 添加单条数据到尾部，已有相同记录ID时忽略
     */
    public void addLastData(PuzzleUserEntity entity) {
        //防止重复添加
        boolean isAdd = true;
        // A linear scan that skips null rows; if any row already has the same record ID, nothing
        // is added and nothing is notified.
        for (int i = 0; i < this.entity.size(); i++) {
            PuzzleUserEntity puzzleUserEntity = this.entity.get(i);
            if (puzzleUserEntity != null && entity.getRecordId() == puzzleUserEntity.getRecordId()) {
                isAdd = false;
                break;
            }
        }
        if (isAdd) {
            //获取当前列表的数据长度
            final int itemCount = getItemCount();
            // The count read before add is the index the new item lands at.
            this.entity.add(entity);
            this.notifyItemInserted(itemCount);
        }
    }

    /**
     * 获取列表最后一个数据的ID
     *
     * @return 列表最后一条数据的记录ID，没有时为-1
     */
    public int getLastId() {
        // On an empty list, get(-1) throws and the catch turns that into -1; a null last row also
        // yields -1.
        try {
            final PuzzleUserEntity puzzleUserEntity = entity.get(entity.size() - 1);
            if (puzzleUserEntity != null) {
                return puzzleUserEntity.getRecordId();
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * 获取列表第一个数据的ID
     *
     * @return 列表第一条数据的记录ID，没有时为-1
     */
    public int getIndexId() {
        // As with getLastId, an empty list or a null first row gives -1.
        try {
            final PuzzleUserEntity puzzleUserEntity = entity.get(0);
            if (puzzleUserEntity != null) {
                return puzzleUserEntity.getRecordId();
            }
        } catch (Exception e) {
        }
        return -1;
    }
}
