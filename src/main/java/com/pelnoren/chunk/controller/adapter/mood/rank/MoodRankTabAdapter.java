/*
 * Holds the rank tabs shown in a RecyclerView and keeps their select and open flags in step with
 * the current page and the region menu. onPageSelected moves the selected flag from the previous
 * position to the new one. setMoodRankRegionTabMenu opens the matching tab and remembers it,
 * resetMoodRankRegionTabMenu closes the remembered tab, and changeMoodRankRegionTabMenu copies a
 * chosen region's code and rank name into the region tab. Each of these rebinds only the affected
 * row.
 */
package com.pelnoren.chunk.controller.adapter.mood.rank;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.model.mood.rank.MoodRankRegionEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankTabEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class MoodRankTabAdapter extends BaseRecyclerViewAdapter<MoodRankTabAdapter.MoodRankTabViewHolder> {

    private final ArrayList<MoodRankTabEntity> mEntity = new ArrayList<>();
    private final OnBaseClickListener mOnBaseClickListener;
    /**
     * -1 means no tab has been selected yet. setData leaves this value unchanged, so it then
     * refers to a position in whatever list is current.
     */
    private int selectedPosition = -1;
    /**
     * The tab last opened or renamed; the reset method uses its index and rank type to find the
     * row to close.
     */
    private MoodRankTabEntity currentRegionTabEntity;

    public MoodRankTabAdapter(OnBaseClickListener onBaseClickListener) {
        mOnBaseClickListener = onBaseClickListener;
    }

    @Override
    public MoodRankTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row shares the listener passed to the constructor, and it is attached once per
        // holder.
        return new MoodRankTabViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mood_tank_tab_layout, parent, false), mOnBaseClickListener);
    }

    @Override
    public void onBindViewHolder(MoodRankTabViewHolder holder, int position) {
        holder.onBind(mEntity.get(position));
    }

    @Override
    public int getItemCount() {
        return mEntity.size();
    }

    public MoodRankTabEntity getItem(int position) {
        MoodRankTabEntity moodRankTabsEntity = null;
        // Both negative and too-large positions give null.
        if (position < 0) {
            return null;
        }
        if (mEntity.size() > position) {
            moodRankTabsEntity = mEntity.get(position);
        }
        return moodRankTabsEntity;
    }


    public void setData(List<MoodRankTabEntity> mEntity) {
        // The size before clearing is passed to notify together with the new list. A null list
        // empties the adapter.
        int count = getItemCount();
        this.mEntity.clear();
        if (mEntity != null) {
            this.mEntity.addAll(mEntity);
        }
        notify(count);
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it alter what is
     * shown without any notify.
     */
    public ArrayList<MoodRankTabEntity> getEntity() {
        return mEntity;
    }

    public void onPageSelected(int position) {
        // Selecting the current position again does nothing. Example: with 1 selected,
        // onPageSelected(3) clears tab 1, sets tab 3 and rebinds rows 1 and 3.
        if (position == selectedPosition) {
            return;
        }
        if (selectedPosition >= 0) {
            MoodRankTabEntity tab = getItem(selectedPosition);
            if (tab != null) {
                tab.setSelect(false);
                notifyItemChanged(selectedPosition);
            }
        }
        // The position is stored even when no tab exists there. In that case getItem returns null
        // and nothing is flagged or rebound.
        selectedPosition = position;
        if (selectedPosition >= 0) {
            MoodRankTabEntity tab = getItem(selectedPosition);
            if (tab != null) {
                tab.setSelect(true);
                notifyItemChanged(selectedPosition);
            }
        }
    }

    public static class MoodRankTabViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout tabLayout;
        private final BaseTextView tagView;
        private final ImageView tagIcon;
        private final View rootTabView;

        public MoodRankTabViewHolder(View itemView, OnBaseClickListener clickListener) {
            super(itemView);
            tabLayout = itemView.findViewById(R.id.tabLayout);
            tagView = itemView.findViewById(R.id.tagView);
            tagIcon = itemView.findViewById(R.id.tagIcon);
            rootTabView = itemView.findViewById(R.id.rootTabView);
            rootTabView.setOnClickListener(clickListener);
        }

        public void onBind(MoodRankTabEntity moodRankTabsEntity) {
            // The entity itself is stored as the view's untagged tag so the click listener can
            // read the tab from the clicked view; it is set even when null.
            rootTabView.setTag(moodRankTabsEntity);
            if (moodRankTabsEntity != null) {
                tagIcon.setVisibility(moodRankTabsEntity.isHasSubMenu() ? View.VISIBLE : View.GONE);
                // An open tab shows the down icon and a closed tab the up icon. The icon is
                // visible only when the tab has a sub menu.
                tagIcon.setImageResource(moodRankTabsEntity.isOpen() ? R.drawable.public_list_icn_position_down : R.drawable.public_list_icn_position_up);
                MultiLanguageString name = moodRankTabsEntity.getName();
                // The multi-language name is used first and the string resource second. With
                // neither, the text is left unchanged.
                if (name != null) {
                    tagView.setText(LangManager.instance().findValidText("", name));
                } else {
                    int nameRes = moodRankTabsEntity.getNameRes();
                    if (nameRes != 0) {
                        tagView.setText(tagView.getContext().getString(nameRes));
                    }
                }

                if (moodRankTabsEntity.isSelect()) {
                    tabLayout.setBackgroundResource(R.drawable.song_home_title_select_tb);
                } else {
                    // A resource of 0 removes the background, undoing the selection background
                    // when a row is rebound as unselected.
                    tabLayout.setBackgroundResource(0);
                }
            }
        }

    }


    public void setMoodRankRegionTabMenu(MoodRankTabEntity regionTabEntity) {
        if (regionTabEntity == null) {
            return;
        }
        for (int i = 0; i < mEntity.size(); i++) {
            MoodRankTabEntity tab = mEntity.get(i);
            // A tab matches only on both index and rank type, and only the first match is opened
            // and remembered.
            if (tab != null && tab.getIndex() == regionTabEntity.getIndex() && TextUtils.equals(tab.getRankType(), regionTabEntity.getRankType())) {
                tab.setOpen(true);
                currentRegionTabEntity = tab;
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void resetMoodRankRegionTabMenu() {
        if (currentRegionTabEntity == null) {
            return;
        }
        for (int i = 0; i < mEntity.size(); i++) {
            MoodRankTabEntity tab = mEntity.get(i);
            // The row is found again by the remembered tab's index and rank type rather than by
            // position or identity. This means it is still found after setData has replaced the
            // list with tabs that have equal keys.
            if (tab != null && tab.getIndex() == currentRegionTabEntity.getIndex() && TextUtils.equals(tab.getRankType(), currentRegionTabEntity.getRankType())) {
                tab.setOpen(false);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void changeMoodRankRegionTabMenu(MoodRankRegionEntity moodRankRegionEntity) {
        if (moodRankRegionEntity == null) {
            return;
        }
        for (int i = 0; i < mEntity.size(); i++) {
            MoodRankTabEntity tab = mEntity.get(i);
            // Only the first tab whose rank type equals the REGION entry of
            // MoodConfig.MoodRankTabEnum is changed. It takes the region's code and rank name and
            // becomes the remembered tab, but its open flag is not touched.
            if (tab != null && TextUtils.equals(tab.getRankType(), MoodConfig.MoodRankTabEnum.REGION.rankType)) {
                tab.setRankCode(moodRankRegionEntity.getCode());
                tab.setName(moodRankRegionEntity.getRankName());
                currentRegionTabEntity = tab;
                notifyItemChanged(i);
                break;
            }
        }
    }
}
