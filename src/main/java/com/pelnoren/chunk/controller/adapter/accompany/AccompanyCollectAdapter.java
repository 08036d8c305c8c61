/*
 * Shows the user's collected accompaniments in one of two modes, chosen when the adapter is built.
 * In share mode a tap on a row hands its item to the collect listener for sharing, and the collect
 * and record controls are hidden. In normal mode a tap uses the base listener, and a long press
 * asks, in a dialog, whether to remove the item from the collection. The collect time of the last
 * item serves as the offset for loading the next page.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.widget.RecordButtonsView;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.party.R;

import java.util.List;

public class AccompanyCollectAdapter extends AccompanyAdapter {
    private final boolean isShareAccompany;
    /**
     * Kept here as well as in the superclass, because share and cancel-collect calls are made only
     * on this interface.
     */
    private IAccompanyCollectListener mDataClickListener;

    public AccompanyCollectAdapter(Context context, AccompanyOperateEnum operateEnum, boolean isShareAccompany) {
        super(context, operateEnum);
        this.isShareAccompany = isShareAccompany;
    }

    public long getLastOffsetTime() {
        // Uses the collect time of the item at index getNorItemCount() - 1, and falls back to 0
        // when getItem returns null.
        AccompanyInfo info = getItem(getNorItemCount() - 1);
        if (info != null) {
            return info.getCollectTime();
        }
        return 0L;
    }

    public List<AccompanyInfo> getData() {
        return getMData();
    }

    protected final OnBaseClickListener shareClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            AccompanyInfo accompanyInfo = (AccompanyInfo) v.getTag(R.id.rl_selected_song_info);
            if (mDataClickListener != null) {
                mDataClickListener.shareAccompany(accompanyInfo);
            }
        }
    };
    /**
     * Only a long press on the row root starts a cancel; it reads the position that must have been
     * stored in the row's tag.
     */
    protected final OnBaseLongClickListener mLongClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.rootView) {
                int position = (int) v.getTag(R.id.rl_selected_song_position);
                cancelCollectAccompany(position);
            }
            return super.onLongClick(v);
        }
    };

    private void cancelCollectAccompany(int position) {
        int size = getMData().size();
        // The position is checked against the list size here, and the chosen beat is looked up
        // again when the dialog is confirmed, since the list may change while it is open.
        if (size > 0) {
            if (size > position) {
                AccompanyInfo accompanyInfo = getMData().get(position);
                // Items with beat type 2 are skipped before any dialog is shown.
                if (accompanyInfo.getBeatType() == 2) {
                    return;
                }
                // The dialog needs an Activity, so with any other context a long press does
                // nothing.
                if (mContext instanceof Activity) {
                    DialogHint.make(DialogConfig.Type.Cancelable, (Activity) mContext, R.string.accompany_collected_cancel_title, R.string.yes, () -> {
                        if (getMData().contains(accompanyInfo)) {
                            AccompanyInfo infoBean = accompanyInfo;
                            IAccompanyCollectListener mDataClickListener = AccompanyCollectAdapter.this.mDataClickListener;
                            if (mDataClickListener != null) {
                                mDataClickListener.onCancelCollect(infoBean);
                            }
                        }
                    }, R.string.no, null).show();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
        return new CollectHolder(itemView, mOptions, baseClickListener, mLongClickListener, mOperateEnum, this, isShareAccompany, shareClickListener);
    }

    /**
     * Registers the same listener with the superclass, for normal data clicks, and locally, for
     * share and cancel-collect.
     */
    public void setAccompanyCollectListener(IAccompanyCollectListener listener) {
        super.setAccompanyDataClickListener(listener);
        this.mDataClickListener = listener;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.accompany_collect_item_layout;
    }

    public interface IAccompanyCollectListener extends IAccompanyDataClickListener {
        void shareAccompany(AccompanyInfo accompanyInfo);
    }

    /**
     * Adds the share and long-press behaviour on top of the normal row binding done by
     * NormalViewHolder.
     */
    static class CollectHolder extends NormalViewHolder {
        private final ImageView imgShareAccompany;
        private final boolean isShareAccompany;
        private final OnBaseClickListener mShareClickListener;
        private final OnBaseLongClickListener mLongClickListener;
        private final OnBaseClickListener mClickListener;

        private CollectHolder(View itemView, DisplayImageOptions options, OnBaseClickListener baseClickListener, OnBaseLongClickListener mLongClickListener, AccompanyOperateEnum operateEnum, RecordButtonsView.IRoomSingSongListener recordButtonsListener, boolean isShareAccompany, OnBaseClickListener shareClickListener) {
            super(itemView, options, baseClickListener, operateEnum, recordButtonsListener);
            this.mClickListener = baseClickListener;
            this.mShareClickListener = shareClickListener;
            imgShareAccompany = itemView.findViewById(R.id.imgShareAccompany);
            this.isShareAccompany = isShareAccompany;
            this.mLongClickListener = mLongClickListener;
        }

        @Override
        public void bindData(int position, Object... bo) {
            super.bindData(position, bo);
            // The share/normal setup runs only when exactly two arguments are given and the first
            // is an AccompanyInfo; the superclass binding has already run either way.
            if (bo == null || bo.length != 2)
                return;
            if (!(bo[0] instanceof AccompanyInfo))
                return;

            // Share mode swaps the row click to the share listener and hides the collect, record
            // and rating views; normal mode restores the base click listener and adds the
            // long-press handler.
            if (isShareAccompany) {
                imgShareAccompany.setVisibility(View.VISIBLE);
                collectImg.setVisibility(View.GONE);
                recordButton.setVisibility(View.GONE);
                tvFavorableRate.setVisibility(View.GONE);
                rootView.setOnClickListener(mShareClickListener);
            } else {
                imgShareAccompany.setVisibility(View.GONE);
                rootView.setOnClickListener(mClickListener);
                rootView.setOnLongClickListener(mLongClickListener);
            }
        }
    }
}
