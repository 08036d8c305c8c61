/*
 * Styles one tab label. The selected position gets white text at font_typical size, the others
 * yc_white_50 at font_small, and every label except the last gets a 15dp end margin. The shared
 * click listener is attached once in the constructor, and each bind re-tags the view with its
 * position and entity.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.controller.activity.roomsub.out.info.OutRoomEntity;
import com.pelnoren.party.R;

public class RoomOutViewRecyclerAdapterHolder extends RecyclerView.ViewHolder {

    private final BaseTextView outRoom_tv_name;

    public RoomOutViewRecyclerAdapterHolder(@NonNull View itemView, OnBaseClickListener clickListener, DisplayImageOptions options) {
        super(itemView);
        outRoom_tv_name = itemView.findViewById(R.id.outRoom_tv_name);
        outRoom_tv_name.setOnClickListener(clickListener);
    }

    @SuppressLint("SetTextI18n")
    public void onBind(OutRoomEntity songHome,int currentPosition,int selectedPosition,int itemCount){
        // Tags are reset on every bind because holders are recycled; the plain tag is the position
        // and tag_0 is the entity.
        outRoom_tv_name.setTag(currentPosition);
        outRoom_tv_name.setTag(R.id.tag_0,songHome);
        Resources resources = outRoom_tv_name.getResources();

        // getDimensionPixelSize already returns pixels, hence COMPLEX_UNIT_PX below; a plain
        // setTextSize would treat them as sp and scale them again.
        int selext = resources.getDimensionPixelSize(R.dimen.font_typical);

        int unselectSize = resources.getDimensionPixelSize(R.dimen.font_small);

        int selectColor = ContextCompat.getColor(outRoom_tv_name.getContext(), R.color.white);
        int unSelectColor = ContextCompat.getColor(outRoom_tv_name.getContext(), R.color.yc_white_50);

        outRoom_tv_name.setText(songHome.getResId());
        if(currentPosition == selectedPosition){
            outRoom_tv_name.setTextColor(selectColor);
            outRoom_tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,selext);
        }else{
            outRoom_tv_name.setTextColor(unSelectColor);
            outRoom_tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,unselectSize);
        }

        ViewGroup.LayoutParams layoutParams = outRoom_tv_name.getLayoutParams();
        if(layoutParams instanceof ViewGroup.MarginLayoutParams){
            // Only the last row drops its end margin; with itemCount 4, position 3 gets 0 and
            // positions 0 to 2 get dip2px(15). setLayoutParams is then called to apply the change.
            if(currentPosition == itemCount - 1){
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginEnd(0);
            }else{
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginEnd(DipPxConversion.dip2px(15.0F));
            }
            outRoom_tv_name.setLayoutParams(layoutParams);
        }
    }
}
