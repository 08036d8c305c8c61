/*
 * Binds one room tag to a row by choosing a label and an optional icon from the tag's numeric id,
 * and by drawing a highlight background when the tag is selected. The click listener is attached
 * once when the holder is built, and the row position is stored as the root view's tag on every
 * bind, so one shared listener can tell which row was clicked.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.adapter.tag;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.RoomTagsEntity;
import com.pelnoren.party.R;

public class SongHomeRecyclerViewTagAdapterHolder extends RecyclerView.ViewHolder {

    private final BaseTextView tagView;
    private final AppCompatImageView tagIcon;
    private final View rootSongHomeView;
    private final LinearLayoutCompat tabLayout;

    public SongHomeRecyclerViewTagAdapterHolder(OnBaseClickListener onBaseClickListener, View itemView) {
        super(itemView);
        tabLayout = itemView.findViewById(R.id.tabLayout);
        tagView = itemView.findViewById(R.id.tagView);
        tagIcon = itemView.findViewById(R.id.tagIcon);
        rootSongHomeView = itemView.findViewById(R.id.rootSongHomeView);
        // Attached once per view; the position the listener reads is refreshed on each bind.
        rootSongHomeView.setOnClickListener(onBaseClickListener);
    }

    public void onBind(RoomTagsEntity item, int position) {
        // Written before the null check so a recycled view never keeps an old position, even when
        // the item is null.
        rootSongHomeView.setTag(position);
        if (item != null) {
            // Ids 2, 3 and 4 use fixed string and drawable resources; any other id falls back to
            // text picked by LangManager from the tag's names.
            switch (item.getNamesIds()) {
                //热门
                case 2:
                    tagView.setText(R.string.song_home_hot);
                    // Visibility is set in every branch because recycled rows may still show an
                    // icon from an earlier tag.
                    tagIcon.setVisibility(View.GONE);
                    break;
                // 对唱
                case 3:
                    tagView.setText(R.string.song_home_duet);
                    tagIcon.setVisibility(View.VISIBLE);
                    tagIcon.setImageResource(R.drawable.public_room_icn_duet);
                    break;
                //家族
                case 4:
                    tagIcon.setVisibility(View.VISIBLE);
                    tagView.setText(R.string.family_title_name);
                    tagIcon.setImageResource(R.drawable.homepage_icn_family_36);
                    break;
                // Any id without a fixed drawable hides the icon.
                default:
                    tagIcon.setVisibility(View.GONE);
                    tagView.setText(LangManager.instance().findValidText(item.getNames()));
                    break;
            }
            // The background is cleared for unselected tags, since a recycled row may still carry
            // the selected drawable.
            if (item.isSelect()) {
                tabLayout.setBackgroundResource(R.drawable.song_home_title_select_tb);
            } else {
                tabLayout.setBackgroundResource(0);
            }


        }
    }

}
