/*
 * Shows a ranking list of CraneMachineRankingEntry rows in a RecyclerView. setData replaces the
 * adapter's own list and hands the old row count to the base class's notify. onBindViewHolder
 * fetches the entry by position and passes it to the holder along with the activity and the
 * position. The first row is drawn as the active entry, with a lamp and a state label instead of a
 * number. Later rows show their position as rank, and a row whose party id equals the user id from
 * BaseUserConfig is tinted.
 */
package com.pelnoren.chunk.controller.adapter.claw.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.claw.CraneMachineRankingEntry;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class CraneMachineRankingAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> {
    private final FragmentActivity mActivity;
    /**
     * The adapter owns this list, and setData copies entries into it rather than keeping the
     * caller's list, so later changes to that list do not reach the adapter.
     */
    private final List<CraneMachineRankingEntry> list = new ArrayList<>();

    public CraneMachineRankingAdapter(FragmentActivity activity) {
        this.mActivity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crane_machine_ranking, parent, false);
        return new CraneMachineRankingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever builds CraneMachineRankingViewHolder, so this check passes
        // for every holder this adapter creates.
        if (holder instanceof CraneMachineRankingViewHolder) {
            ((CraneMachineRankingViewHolder) holder).BindView(mActivity, position, getItem(position));
        }
    }

    /**
     * Returns null for a position outside 0..size-1 instead of throwing; BindView then leaves that
     * row's views as they were.
     */
    public CraneMachineRankingEntry getItem(int position) {
        if (position >= 0 && position < list.size()) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public void setData(List<CraneMachineRankingEntry> entryList) {
        // The count is read before clearing so notify receives the size the RecyclerView last
        // knew; for example, 5 old rows replaced by 3 new ones give notify(5).
        int itemCount = getItemCount();
        list.clear();
        // A null or empty argument leaves the list empty rather than failing.
        if (!CollectionUtils.isEmpty(entryList)) {
            list.addAll(entryList);
        }
        notify(itemCount);
    }

    static class CraneMachineRankingViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout item_layout;
        private final ImageView remind_lamp;
        private final ImageView avater;
        private final BaseTextView rank;
        private final BaseTextView name;
        private final BaseTextView item_gameing;
        /**
         * Built once per holder and reused on every bind instead of being rebuilt per row.
         */
        private final DisplayImageOptions mItemDisplayImageOptions = LoadImageUtils
                .getBuilder(R.drawable.public_default_head)
                .setDuplicateLoadUriToDisplay(false)
                .displayer(new CircleBitmapDisplayer())
                .build();

        public CraneMachineRankingViewHolder(@NonNull View itemView) {
            super(itemView);
            item_layout = itemView.findViewById(R.id.item_layout);
            remind_lamp = itemView.findViewById(R.id.remind_lamp);
            avater = itemView.findViewById(R.id.item_avatar);
            rank = itemView.findViewById(R.id.item_rank);
            name = itemView.findViewById(R.id.item_name);
            item_gameing = itemView.findViewById(R.id.item_gameing);
        }

        public void BindView(FragmentActivity activity, int position, CraneMachineRankingEntry entry) {
            if (entry != null) {
                ImageLoader.ins().displayImage(entry.getAvatar(), avater, mItemDisplayImageOptions);
                // The listener is replaced on each bind, so a recycled row opens the user panel
                // for the entry it currently shows, keyed by that entry's party id.
                avater.setOnClickListener(v -> UserPanelDialog.show(activity,
                        "claw_doll_line_up",
                        entry.getPartyId(),
                        null,
                        false,
                        FollowConfig.FollowSource.DOLL_FOLLOW,
                        null));
                name.setText(entry.getNickname());
                // Position 0 is the head of the ranking and shows no number. From position 1 on,
                // the rank text equals the position, so the second row shows 1 and the fourth
                // shows 3.
                if (position == 0) {
                    remind_lamp.setVisibility(View.VISIBLE);
                    item_gameing.setVisibility(View.VISIBLE);
                    rank.setVisibility(View.GONE);

                    // Only states 1 and 2 have text. For any other state, the text is cleared.
                    if (entry.getState() == 1) {
                        item_gameing.setText(item_gameing.getContext().getString(R.string.crane_machine_rank_prepare));
                    } else if (entry.getState() == 2) {
                        item_gameing.setText(item_gameing.getContext().getString(R.string.crane_machine_rank_playing));
                    } else {
                        item_gameing.setText("");
                    }
                } else {
                    // Both branches set all three visibilities, so a recycled row that switches
                    // between head and normal display keeps nothing from its previous position.
                    remind_lamp.setVisibility(View.GONE);
                    item_gameing.setVisibility(View.GONE);
                    rank.setVisibility(View.VISIBLE);
                    rank.setText(String.valueOf(position));
                }
                // Text colour and background are set for every row, matching or not, so a recycled
                // row loses the highlight when it later shows another user.
                boolean isMine = entry.getPartyId() == BaseUserConfig.ins().getUserIdInt();
                rank.setTextColor(ContextCompat.getColor(itemView.getContext(), isMine ? R.color.color_ff8e43 : R.color.color_999999));
                item_layout.setBackground(ContextCompat.getDrawable(item_layout.getContext(), isMine ? R.color.color_ff8e43_5 : R.color.white));
            }
        }
    }

}
