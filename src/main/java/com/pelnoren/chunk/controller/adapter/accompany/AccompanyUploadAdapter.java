/*
 * Adapts the accompaniment list adapter to uploaded entries, with its own row layout and holder.
 * The inherited holder binds each row first, and this holder then adjusts it. In share mode every
 * row shows only a share icon, and a tap shares the entry. Otherwise the upload's transfer status
 * decides whether the row shows a progress label, a failure label, or the normal collect and
 * record actions. Taps, shares and long presses go to an IAccompanyUploadListener, which
 * setAccompanyUploadListener also registers with the parent adapter.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.widget.RecordButtonsView;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.party.R;

public class AccompanyUploadAdapter extends AccompanyAdapter {
    /**
     * Fixed at construction, so every row bound by this adapter follows the same share or status
     * mode.
     */
    private final boolean isShareAccompany;

    public AccompanyUploadAdapter(Context context, AccompanyOperateEnum aoe, boolean isShareAccompany) {
        super(context, aoe);
        this.isShareAccompany = isShareAccompany;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
        // Holders get this class's share and long-press listeners along with the inherited
        // options, click listener and mode.
        return new UploadHolder(itemView, mOptions, baseClickListener, mLongClickListener, mOperateEnum, this, isShareAccompany, shareClickListener);
    }

    private IAccompanyUploadListener mDataClickListener;
    /**
     * Reads the entry from the clicked view's rl_selected_song_info tag. In share mode that view
     * is the row's rootView.
     */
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
     * Reads the position and entry tags from rootView and asks the listener for the portrait
     * dialog, then returns the base listener's result.
     */
    protected final OnBaseLongClickListener mLongClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.rootView) {
                int position = (int) v.getTag(R.id.rl_selected_song_position);
                AccompanyInfo info = (AccompanyInfo) v.getTag(R.id.rl_selected_song_info);
                if (mDataClickListener != null) {
                    mDataClickListener.showPortraitDialog(info, position);
                }
            }
            return super.onLongClick(v);
        }
    };

    public void setAccompanyUploadListener(IAccompanyUploadListener dataClickListener) {
        // Passing the listener up lets the parent adapter send its own data-click events to the
        // same object, since IAccompanyUploadListener extends IAccompanyDataClickListener.
        super.setAccompanyDataClickListener(dataClickListener);
        mDataClickListener = dataClickListener;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.accompany_upload_item_layout;
    }

    static class UploadHolder extends NormalViewHolder {
        private final BaseTextView tvTranslateStatus;
        private final ImageView imgShareAccompany;
        private final boolean isShareAccompany;
        private final OnBaseLongClickListener mLongClickListener;
        private final OnBaseClickListener mClickListener;
        private final OnBaseClickListener mShareClickListener;

        private UploadHolder(View itemView, DisplayImageOptions options, OnBaseClickListener onBaseClickListener, OnBaseLongClickListener onBaseLongClickListener, AccompanyOperateEnum aoe,
                             RecordButtonsView.IRoomSingSongListener listener, boolean isShareAccompany, OnBaseClickListener clickShareListener) {
            super(itemView, options, onBaseClickListener, aoe, listener);
            mClickListener = onBaseClickListener;
            mShareClickListener = clickShareListener;
            mLongClickListener = onBaseLongClickListener;
            tvTranslateStatus = itemView.findViewById(R.id.tvTranslateStatus);
            imgShareAccompany = itemView.findViewById(R.id.imgShareAccompany);
            this.isShareAccompany = isShareAccompany;
        }

        @Override
        public void bindData(int position, Object... args) {
            // The parent binds first and the rest of this method overrides parts of that result,
            // so this order must stay.
            super.bindData(position, args);
            // Requires exactly two arguments with the entry first; otherwise only the parent's
            // binding applies.
            if (args == null || args.length != 2 || !(args[0] instanceof AccompanyInfo)) {
                return;
            }
            // Play controls are hidden and the singer image is made inert for every row that
            // passes the check.
            imgPlay.setVisibility(View.GONE);
            vPlayBg.setVisibility(View.GONE);
            singerImageCard.setOnClickListener(null);
            singerImageCard.setClickable(false);
            // Set on every bind so it replaces any long-press listener the parent binding
            // attached.
            rootView.setOnLongClickListener(mLongClickListener);
            // Share mode ignores transfer status and hides every action view.
            if (isShareAccompany) {
                imgShareAccompany.setVisibility(View.VISIBLE);
                tvTranslateStatus.setVisibility(View.GONE);
                collectImg.setVisibility(View.GONE);
                recordButton.setVisibility(View.GONE);
                tvFavorableRate.setVisibility(View.GONE);
                rootView.setOnClickListener(mShareClickListener);
            } else {
                imgShareAccompany.setVisibility(View.GONE);
                AccompanyInfo info = (AccompanyInfo) args[0];
                int transferStatus = info.getTransferStatus();
                // 0 shows an in-progress label and -1 a failure label in warning red, and both
                // hide the actions. 1 restores collect and record with the normal row click. Any
                // other value changes none of these views.
                switch (transferStatus) {
                    case 0: {
                        tvTranslateStatus.setVisibility(View.VISIBLE);
                        tvTranslateStatus.setText(R.string.accompany_import_upload_translate_ing);
                        tvTranslateStatus.setTextColor(ContextCompat.getColor(tvTranslateStatus.getContext(), R.color.yc_50b));
                        collectImg.setVisibility(View.GONE);
                        recordButton.setVisibility(View.GONE);
                        tvFavorableRate.setVisibility(View.GONE);
                        // Removing the listener means a tap on this row dispatches nothing.
                        rootView.setOnClickListener(null);
                    }
                    break;
                    case -1: {
                        tvTranslateStatus.setVisibility(View.VISIBLE);
                        tvTranslateStatus.setText(R.string.accompany_import_upload_translate_fail);
                        tvTranslateStatus.setTextColor(ContextCompat.getColor(tvTranslateStatus.getContext(), R.color.yc_warning_red));
                        collectImg.setVisibility(View.GONE);
                        recordButton.setVisibility(View.GONE);
                        tvFavorableRate.setVisibility(View.GONE);
                        rootView.setOnClickListener(null);
                    }
                    break;
                    case 1: {
                        tvTranslateStatus.setVisibility(View.GONE);
                        collectImg.setVisibility(View.VISIBLE);
                        recordButton.setVisibility(View.VISIBLE);
                        // tvFavorableRate is not set here, so it keeps whatever the parent binding
                        // chose.
                        rootView.setOnClickListener(mClickListener);
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * showPortraitDialog repeats the parent interface's signature, so one implementation serves
     * both. shareAccompany is the only new callback.
     */
    public interface IAccompanyUploadListener extends IAccompanyDataClickListener {
        void showPortraitDialog(AccompanyInfo info, int position);

        void shareAccompany(AccompanyInfo info);
    }
}
