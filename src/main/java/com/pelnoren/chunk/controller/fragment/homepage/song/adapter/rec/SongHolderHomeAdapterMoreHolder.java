/*
 * Holder for the "more" row. Everything is set up once in the constructor: the shared bold font
 * and one click target. Binding changes nothing.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.adapter.rec;

import android.graphics.Typeface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeMoreEntity;
import com.pelnoren.party.R;

public class SongHolderHomeAdapterMoreHolder extends RecyclerView.ViewHolder {

    public SongHolderHomeAdapterMoreHolder(View itemView, OnBaseClickListener clickListener, Typeface font) {
        super(itemView);
        //更多布局控制和数据填充
        //设置字体
        BaseTextView btFindParty = itemView.findViewById(R.id.btFindParty);
        // The font and bold style are applied once at creation, since onBind does not touch the
        // view.
        btFindParty.setTypeface(font, Typeface.BOLD);
        // Clicks on invitationPartyView go to the adapter-wide OnBaseClickListener, not to this
        // holder.
        itemView.findViewById(R.id.invitationPartyView).setOnClickListener(clickListener);
    }

    /**
     * Empty. The row looks the same for any entity or position.
     */
    public void onBind(SongHomeMoreEntity entity, final int position) {

    }
}
