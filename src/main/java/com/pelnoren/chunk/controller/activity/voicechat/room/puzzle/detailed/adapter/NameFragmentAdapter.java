/*
 * Keeps a list of ranked answer records and binds each one to a NameFragmentAdapterHolder with a
 * shared click listener. setData clears the list and hands the batch to addData. addData appends
 * it and passes the count it read beforehand to the inherited notify. getLastId returns the last
 * row's rank rather than a record ID.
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

public class NameFragmentAdapter extends LoadMoreAdapter<NameFragmentAdapterHolder> {

    private final ArrayList<PuzzleUserEntity> entity = new ArrayList<>();
    private final OnBaseClickListener clickListener;

    public NameFragmentAdapter(OnBaseClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.adapter.NameFragmentAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final DisplayImageOptions    options = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
        final LayoutInflater         from    = LayoutInflater.from(parent.getContext());
        final View                   view    = from.inflate(R.layout.name_fragment_adapter_layout, parent, false);
        final NameFragmentAdapterHolder holder  = new NameFragmentAdapterHolder(view, options);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull NameFragmentAdapterHolder holder, int position) {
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
        // Because the list is cleared first, the count that addData reads is 0, so notify receives
        // 0 rather than the old size.
        entity.clear();
        // date must not be null, since ArrayList.addAll throws NullPointerException on a null
        // collection; an empty list just appends nothing.
        addData(date);
    }

    /**
     * 追加数据到列表尾部
     *
     * @param date 数据集合
     */
    public void addData(ArrayList<PuzzleUserEntity> date) {
        //获取当前列表的数据长度
        final int itemCount = getItemCount();
        //加入新数据到列表中
        entity.addAll(date);
        //刷新对应位置的数据
        notify(itemCount);
    }

    /**
     * 获取列表最后一个数据的排名
     *
     * @return 列表最后一条数据的排名
     */
    public int getLastId() {
        // Returns the rank of the last row, or -1 when the list is empty or its last entry is
        // null.
        if (!entity.isEmpty()) {
            final PuzzleUserEntity puzzleUserEntity = entity.get(entity.size() - 1);
            if (puzzleUserEntity != null) {
                return puzzleUserEntity.getRank();
            }
        }
        return -1;
    }
}
