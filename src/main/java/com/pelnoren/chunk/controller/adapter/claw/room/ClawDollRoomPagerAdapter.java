/*
 * Adapts a fixed array of prebuilt page views to a RecyclerView-based pager. Each holder is an
 * inflated frame container, and binding moves the page for that position into it. A null array
 * gives zero pages.
 */
package com.pelnoren.chunk.controller.adapter.claw.room;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.party.R;

public class ClawDollRoomPagerAdapter extends RecyclerView.Adapter<ClawDollRoomPagerAdapter.InnerHolder> {

    private final View[] pages;

    public ClawDollRoomPagerAdapter(View[] pages){
        this.pages = pages;
    }

    @NonNull
    @Override
    public InnerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View pageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.part_frame_layout,parent,false);
        return new InnerHolder(pageView);
    }

    @Override
    public void onBindViewHolder(@NonNull InnerHolder holder, int position) {
        holder.bind(pages[position]);
    }

    @Override
    public int getItemCount() {
        return pages==null?0:pages.length;
    }

    static protected final class InnerHolder extends RecyclerView.ViewHolder{

        private InnerHolder(@NonNull View itemView) {
            super(itemView);
        }

        private void bind(View pageView){
            // If the inflated root is not a ViewGroup, binding returns and the holder stays empty.
            if(!(itemView instanceof ViewGroup)){
                return;
            }
            ViewGroup parentView = (ViewGroup) itemView;
            // Clearing first ensures a recycled container holds only the page for its new
            // position.
            parentView.removeAllViews();
            parentView.addView(pageView);
        }
    }
}
