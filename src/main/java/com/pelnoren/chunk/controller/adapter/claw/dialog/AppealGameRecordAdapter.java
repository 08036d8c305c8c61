/*
 * Lists claw-doll appeal records in a RecyclerView and reports a tapped record to a listener.
 * setData replaces the backing list and notifies only when something changed. Each holder writes
 * its record into the root view's tag_0, and one shared click handler reads it back and passes it
 * to the current listener.
 */
package com.pelnoren.chunk.controller.adapter.claw.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.claw.ClawDollAppealRecordEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:娃娃游戏对战记录申述 列表适配器
 */
public class AppealGameRecordAdapter extends BaseRecyclerViewAdapter<AppealGameRecordAdapter.AwardsExchangeViewHolder> {

    private final List<ClawDollAppealRecordEntity> mList = new ArrayList<>();
    private AppealGameRecordListener mListener;
    /**
     * One handler for every row; it reads mListener at click time, so a listener set after binding
     * still gets the clicks.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            if (v == null) {
                return;
            }

            // Read once into a local, so the null check and the call use the same reference.
            AppealGameRecordListener listener = mListener;
            switch (v.getId()) {
                case R.id.rootView:
                    if (listener != null) {
                        // The tag is set in bindData; a row bound with null data keeps whatever
                        // tag it had before.
                        listener.onSelectGameRecord((ClawDollAppealRecordEntity) v.getTag(R.id.tag_0));
                    }
                    break;
            }
        }
    };

    public void setListener(AppealGameRecordListener listener) {
        this.mListener = listener;
    }

    public void setData(List<ClawDollAppealRecordEntity> list) {
        int itemCount = getItemCount();
        // Stays false only when the list was already empty and the new one is null or empty; in
        // that case no notification is sent.
        boolean success = false;
        if (!mList.isEmpty()) {
            mList.clear();
            success = true;
        }

        if (!CollectionUtils.isEmpty(list)) {
            mList.addAll(list);
            success = true;
        }

        if (success) {
            notify(itemCount);
        }
    }

    /**
     * Bounds-checked, returning null outside 0 to size-1 so that bindData skips the row.
     */
    private ClawDollAppealRecordEntity getData(int position) {
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public AwardsExchangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.claw_appeal_game_record_item, parent, false);
        return new AwardsExchangeViewHolder(view, mOnBaseClickListener);
    }

    @Override
    public void onBindViewHolder(AwardsExchangeViewHolder holder, int position) {
        holder.bindData(getData(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class AwardsExchangeViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final BaseTextView tvGameTime;
        private final BaseTextView tvAwardsName;

        AwardsExchangeViewHolder(View itemView, OnBaseClickListener listener) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            rootView.setOnClickListener(listener);
            tvGameTime = itemView.findViewById(R.id.tvGameTime);
            tvAwardsName = itemView.findViewById(R.id.tvAwardsName);
        }

        private void bindData(ClawDollAppealRecordEntity data) {
            // A null record leaves the previous texts and tag in place on a reused holder.
            if (data != null) {
                rootView.setTag(R.id.tag_0, data);

                // createdAt is turned into a string before it is formatted with the month-day-time
                // pattern.
                tvGameTime.setText(TimeFormat.getTime(String.valueOf(data.getCreatedAt()), TimeFormat.Pattern.MM_dd_HH_mm_ss));

                tvAwardsName.setText(data.getAwardName());
            }
        }
    }

    /**
     * Receives the record stored on the tapped row.
     */
    public interface AppealGameRecordListener {
        void onSelectGameRecord(ClawDollAppealRecordEntity entity);
    }
}
