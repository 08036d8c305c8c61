/*
 * Builds the room-out pager: each OutRoomEntity in entities is one page, drawn by
 * RoomOutViewPager2AdapterFriendHolder when the entity reports hasFriend and by
 * RoomOutViewPager2AdapterHolder otherwise. Both holder kinds get the click listener, retry
 * callback and holder callback passed to the constructor. setData replaces the whole page list,
 * while hasRequestOutRoomPage and getItem let the host inspect a page by position. Window attach
 * and detach events, and cPosition on bind, reach only the room holder.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.activity.roomsub.out.info.OutRoomEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class RoomOutViewPager2Adapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> {
    private final OnBaseClickListener mOnBaseClickListener;
    private final IRoomOutViewPager2AdapterHolderRetryCallBack onRetryListener;
    private final IRoomOutViewPager2AdapterHolderCallback mIRoomOutViewPager2AdapterHolderCallback;
    private int cPosition;

    public RoomOutViewPager2Adapter(OnBaseClickListener onBaseClickListener, IRoomOutViewPager2AdapterHolderRetryCallBack onRetryListener, IRoomOutViewPager2AdapterHolderCallback iRoomOutViewPager2AdapterHolderCallback) {
        this.mOnBaseClickListener = onBaseClickListener;
        this.onRetryListener = onRetryListener;
        mIRoomOutViewPager2AdapterHolderCallback = iRoomOutViewPager2AdapterHolderCallback;
    }

    private final ArrayList<OutRoomEntity> entities = new ArrayList<>();
    /**
     * View type returned for friend pages; other pages take super.getItemViewType, and any value
     * other than this one makes onCreateViewHolder build the room holder.
     */
    private final int TAG_HAS_FRIEND = 0x00000001;


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Image options are built once per created holder and handed to it, not rebuilt on each
        // bind.
        final DisplayImageOptions defaultOption = LoadImageUtils.getBuilder().build();
        if (viewType == TAG_HAS_FRIEND) {
            viewHolder = new RoomOutViewPager2AdapterFriendHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.room_out_view_friend_pager2_adapter_layout, parent, false), mOnBaseClickListener, onRetryListener, mIRoomOutViewPager2AdapterHolderCallback, defaultOption);
        } else {
            viewHolder = new RoomOutViewPager2AdapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.room_out_view_pager2_adapter_layout, parent, false), mOnBaseClickListener, onRetryListener, mIRoomOutViewPager2AdapterHolderCallback, defaultOption);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding dispatches on the holder's class, which matches the type chosen in
        // onCreateViewHolder.
        if (holder instanceof RoomOutViewPager2AdapterHolder) {
            ((RoomOutViewPager2AdapterHolder) holder).onBind(entities.get(position), position, cPosition);
        } else if (holder instanceof RoomOutViewPager2AdapterFriendHolder) {
            ((RoomOutViewPager2AdapterFriendHolder) holder).onBind(entities.get(position), position);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only room holders are told about attach and detach; friend holders get nothing here.
        if (holder instanceof RoomOutViewPager2AdapterHolder) {
            ((RoomOutViewPager2AdapterHolder) holder).onChildItemViewAttachedOrDetachedToWindow(true);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof RoomOutViewPager2AdapterHolder) {
            ((RoomOutViewPager2AdapterHolder) holder).onChildItemViewAttachedOrDetachedToWindow(false);
        }

    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (entities.get(position).hasFriend()) {
            return TAG_HAS_FRIEND;
        }
        return super.getItemViewType(position);
    }

    public void setData(ArrayList<OutRoomEntity> entities) {
        // The old page count is read before clearing and handed to notify; a null argument leaves
        // zero pages.
        int s = getItemCount();
        this.entities.clear();
        if (entities != null) {
            this.entities.addAll(entities);
        }
        notify(s);
    }

    /**
     * Returns true when the page at mPosition has no items; every api branch applies the same
     * cast-and-isEmpty test. Any exception also gives true: an index out of range, a null api,
     * null entities, or entities that are not an ArrayList, e.g. position 5 in a 3-page list
     * returns true.
     */
    public boolean hasRequestOutRoomPage(int mPosition) {
        try {
            OutRoomEntity outRoomEntity = entities.get(mPosition);
            if (outRoomEntity.getApi().equals("/v2/api/user/follows")) {
                return ((ArrayList<?>) outRoomEntity.getEntities()).isEmpty();
            } else if (outRoomEntity.getApi().equals("/api/room/information")) {
                return ((ArrayList<?>) outRoomEntity.getEntities()).isEmpty();
            } else {
                return ((ArrayList<?>) outRoomEntity.getEntities()).isEmpty();
            }
        } catch (Exception e) {
            return true;

        }
    }

    /**
     * Bounds-checked rather than relying on a catch: position -1, or 3 in a 3-page list, returns
     * null instead of throwing.
     */
    public OutRoomEntity getItem(int mPosition) {
        if (mPosition < 0 || mPosition >= getItemCount()) {
            return null;
        }
        return entities.get(mPosition);
    }

}
