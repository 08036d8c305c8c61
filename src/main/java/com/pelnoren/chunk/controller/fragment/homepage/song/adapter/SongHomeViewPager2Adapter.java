/*
 * Backs a pager that has one page per RoomTagsEntity. Each page is inflated from
 * song_home_page_layout into a SongHomeViewPager2AdapterHomeHolder, and every holder shares the
 * one SongHomeAdapterBindCallback. setData replaces the whole list. currentPosition records an
 * index, and every later bind passes that index along with the page's own position.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.SongHomeAdapterBindCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.RoomTagsEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class SongHomeViewPager2Adapter extends BaseRecyclerViewAdapter<SongHomeViewPager2AdapterHomeHolder> {
    /**
     * Owned by the adapter and refilled only through setData, so callers' lists are never held
     * directly.
     */
    private final ArrayList<RoomTagsEntity> entity = new ArrayList<>();
    private final LayoutInflater layoutInflater;
    /**
     * Starts at 0 and changes only through currentPosition.
     */
    private int mCuPosition = 0;
    private final SongHomeAdapterBindCallback mSongHomeAdapterBindCallback;

    public SongHomeViewPager2Adapter(Context context, SongHomeAdapterBindCallback callback) {
        mSongHomeAdapterBindCallback = callback;
        //获取LayoutInflater对象
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public SongHomeViewPager2AdapterHomeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = R.layout.song_home_page_layout;
        View inflate = layoutInflater.inflate(layoutId, parent, false);
        return new SongHomeViewPager2AdapterHomeHolder(inflate, mSongHomeAdapterBindCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull SongHomeViewPager2AdapterHomeHolder holder, int position) {
        // Each holder gets its tab entity, the recorded index and its own position, so a holder
        // can compare the last two.
        holder.onBind(entity.get(position), mCuPosition, position);
    }

    @Override
    public int getItemCount() {
        return entity.size();
    }

    public void setData(ArrayList<RoomTagsEntity> data) {
        // Taken before clear, because afterwards getItemCount would return 0 and notify would not
        // see the old size.
        int lastSize = getItemCount();
        entity.clear();
        // Null data leaves the pager empty rather than throwing.
        if (data != null) {
            entity.addAll(data);
        }
        notify(lastSize);
    }

    /**
     * Only stores the index and triggers no rebind. Pages already bound keep the old value until
     * they are bound again.
     */
    public void currentPosition(int position) {
        mCuPosition = position;
    }
}
