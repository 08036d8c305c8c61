/*
 * Holds the list of OutRoomEntity tabs and which one is selected. Each bind passes the entity, its
 * position, the selected position and the item count to the holder, which styles itself from them.
 * setData replaces the contents, and setSelectedPosition rebinds only the two affected rows.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.activity.roomsub.out.info.OutRoomEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class RoomOutViewRecyclerAdapter extends BaseRecyclerViewAdapter<RoomOutViewRecyclerAdapterHolder> {

    /**
     * Owned copy; setData clears and refills it, so later changes to the caller's list do not show
     * here.
     */
    private final ArrayList<OutRoomEntity> entities = new ArrayList<>();
    private final OnBaseClickListener mOnBaseClickListener;
    private int mSelectedPosition = 0;

    public RoomOutViewRecyclerAdapter(OnBaseClickListener clickListener){
        mOnBaseClickListener = clickListener;
    }

    @NonNull
    @Override
    public RoomOutViewRecyclerAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DisplayImageOptions options = LoadImageUtils.getBuilder().build();
        return new RoomOutViewRecyclerAdapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.room_out_view_recycler_adapter_layout,parent, false),mOnBaseClickListener,options);
    }

    @Override
    public void onBindViewHolder(@NonNull RoomOutViewRecyclerAdapterHolder holder, int position) {
        holder.onBind(entities.get(position),position,mSelectedPosition,getItemCount());
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    public void setData(ArrayList<OutRoomEntity> outRooms) {
        int curCount = this.getItemCount();
        this.entities.clear();
        if(null != outRooms){
            this.entities.addAll(outRooms);
        }
        // The count from before the replacement goes to the base class's notify method.
        notify(curCount);
    }

    public void setSelectedPosition(int position) {
        int preCount = mSelectedPosition;
        // Re-selecting the current position does nothing. Otherwise the new and old rows are
        // rebound if they are in range; for example, going from 0 to 2 with 5 items changes rows 2
        // and 0. An out-of-range position is still stored but notifies nothing.
        if(position == mSelectedPosition){
            return;
        }
        this.mSelectedPosition = position;
        if(position >=0 && position < getItemCount()){
            notifyItemChanged(position);
        }
        if(preCount >=0 && preCount < getItemCount()){
            notifyItemChanged(preCount);
        }
    }
}
