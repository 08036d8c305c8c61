/*
 * Shows a drop-down list of accompaniment history modes below an anchor view and reports which
 * mode the user taps. The constructor inflates the list and fills the nested adapter with the
 * modes and the current mode id. It then measures the content so the PopupWindow gets a fixed size
 * that fits it. A tap flows from the adapter's click handler to AccompanyHistoryListener, which
 * forwards the mode id to the caller's AccompanyHistoryPopListener and then dismisses; every
 * dismissal, by tap or otherwise, also reaches the caller's onDismiss. The anchor is held weakly,
 * so show must be called while it is still attached.
 */
package com.pelnoren.chunk.controller.popup.Accompany;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * Desc: 历史记录下拉控件.
 */
public class AccompanyHistoryDropDownPopup {
    private final PopupWindow mPopWindow;
    /**
     * Held weakly so the popup does not keep the anchor alive; show returns false once it has been
     * collected.
     */
    private final WeakReference<View> mAnchorReference;
    private final View mView;

    public AccompanyHistoryDropDownPopup(Context context, AccompanyConfig.AccompanyHistoryMode[] data, int selectModeId, View anchor, final AccompanyHistoryPopListener accompanyHistoryPopListener) {
        mAnchorReference = new WeakReference<>(anchor);
        // Inflated without a parent, so the root's own layout params are not applied; the size
        // comes from the explicit measure below instead.
        mView = LayoutInflater.from(context).inflate(R.layout.accompany_history_drop_down_popup, null, false);
        RecyclerView mRecyclerView = mView.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        AccompanyHistoryAdapter adapter = new AccompanyHistoryAdapter();
        adapter.setListener(new AccompanyHistoryAdapter.AccompanyHistoryListener() {
            @Override
            public void onSelectItem(int selectModeId) {
                // The caller's listener may be null; a selection still dismisses the popup.
                if (accompanyHistoryPopListener != null) {
                    accompanyHistoryPopListener.onSelected(selectModeId);
                }
                dismiss();
            }
        });
        // Data and adapter are attached before the measure below, so the measured size can include
        // the rows.
        adapter.setData(data, selectModeId);
        mRecyclerView.setAdapter(adapter);
        // A zero-size UNSPECIFIED spec lets the content take its natural width and height, which
        // then become the popup's fixed size.
        final int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mView.measure(spec, spec);
        mPopWindow = new PopupWindow(mView, mView.getMeasuredWidth(), mView.getMeasuredHeight());

        // A non-null background together with focusable lets outside touches and the back key
        // dismiss the popup.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        // With clipping off, the popup may extend past the screen edges instead of being shifted
        // to fit.
        mPopWindow.setClippingEnabled(false);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (accompanyHistoryPopListener != null) {
                    accompanyHistoryPopListener.onDismiss();
                }
            }
        });
    }

    /**
     * Returns true when the popup is visible afterwards, and false when the anchor is collected,
     * detached, or showing throws.
     */
    public boolean show() {
        if (mPopWindow.isShowing()) {
            return true;
        }
        final View anchor = mAnchorReference.get();
        if (anchor != null && anchor.isAttachedToWindow()) {
            try {
                // Placed directly below the anchor and shifted 6dp right of its left edge.
                mPopWindow.showAsDropDown(anchor, DipPxConversion.dip2px(6), 0);
            } catch (RuntimeException e) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Any exception from dismissing is swallowed, so callers may call this at any time.
     */
    public void dismiss() {
        try {
            if (mPopWindow.isShowing()) {
                mPopWindow.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public boolean isShowing() {
        return mPopWindow.isShowing();
    }

    public interface AccompanyHistoryPopListener {
        /**
         * 选中
         */
        void onSelected(int selectModeId);

        /**
         * 隐藏
         */
        void onDismiss();
    }


    /**
     * Lists the modes, colors the selected row and turns row taps into mode-id callbacks.
     */
    static class AccompanyHistoryAdapter extends BaseRecyclerViewAdapter<AccompanyHistoryAdapter.ViewHolder> {
        private AccompanyConfig.AccompanyHistoryMode[] mData;
        private AccompanyHistoryAdapter.AccompanyHistoryListener mListener;
        /**
         * Index of the highlighted row; -1 means no row is highlighted.
         */
        private int selectPosition = -1;
        private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (v == null) {
                    return;
                }
                // Read once into a local so the null check and the call below see the same
                // listener.
                final AccompanyHistoryListener mListener = AccompanyHistoryAdapter.this.mListener;
                if (v.getId() == R.id.rootView && mListener != null) {
                    // Both tags are written in bindData, so a row carries valid tags only after it
                    // has been bound.
                    int position = (int) v.getTag(R.id.tag_0);
                    int item_id = (int) v.getTag(R.id.tag_1);
                    int oldPosition = selectPosition;
                    // Example: with row 2 highlighted, tapping row 0 sets selectPosition to 0 and
                    // rebinds rows 0 and 2; tapping row 2 again instead clears the highlight and
                    // rebinds only row 2.
                    if (selectPosition == -1) {
                        //更新选中item
                        selectPosition = position;
                        notifyItemChanged(position);
                    } else if (selectPosition != position) {
                        //更新之前和当前选中item
                        oldPosition = selectPosition;
                        selectPosition = position;
                        notifyItemChanged(position);
                        notifyItemChanged(oldPosition);
                    } else {
                        //取消选中item，更新当前item
                        selectPosition = -1;
                        notifyItemChanged(position);
                    }

                    // Reached in all three branches, so tapping the already selected row still
                    // reports its id even though its highlight was just cleared.
                    mListener.onSelectItem(item_id);
                }
            }
        };

        public void setListener(@Nullable AccompanyHistoryAdapter.AccompanyHistoryListener listener) {
            mListener = listener;
        }

        public void setData(@Nullable AccompanyConfig.AccompanyHistoryMode[] data, int selectModeId) {
            // The old count is captured before mData is replaced and is then passed to notify.
            int curCount = 0;
            if (mData != null) {
                curCount = mData.length;
            }
            mData = data;
            //自适应选中模式
            if (mData != null && mData.length > 0) {
                // The first row whose id matches wins; if none matches, selectPosition keeps its
                // previous value.
                for (int i = 0; i < mData.length; i++) {
                    if (mData[i].id == selectModeId) {
                        selectPosition = i;
                        break;
                    }
                }
            }
            notify(curCount);
        }

        @Nullable
        private AccompanyConfig.AccompanyHistoryMode getItem(int position) {
            // Out-of-range positions and missing data give null, which bindData treats as nothing
            // to bind.
            if (position < 0 || mData == null || position >= mData.length) {
                return null;
            }
            return mData[position];
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.accompany_history_drop_down_pop_item, parent, false);
            return new AccompanyHistoryAdapter.ViewHolder(v, mOnBaseClickListener);
        }

        @Override
        public void onBindViewHolder(@NonNull AccompanyHistoryAdapter.ViewHolder holder, int position) {
            // The item count is passed so the holder can tell whether it is the last row.
            holder.bindData(position, selectPosition, getItemCount(), getItem(position));
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.length;
        }


        public interface AccompanyHistoryListener {
            void onSelectItem(int selectModeId);
        }


        static class ViewHolder extends RecyclerView.ViewHolder {
            private final View rootView;
            private final BaseTextView tvItemName;
            private final View bottomLine;

            ViewHolder(View itemView, OnBaseClickListener onBaseClickListener) {
                super(itemView);
                rootView = itemView.findViewById(R.id.rootView);
                // Every holder shares the adapter's single click listener; the tapped row is
                // identified by its tags.
                rootView.setOnClickListener(onBaseClickListener);
                tvItemName = itemView.findViewById(R.id.tvItemName);
                bottomLine = itemView.findViewById(R.id.bottomLine);
            }

            private void bindData(int position, int selectPosition, int itemCount, @Nullable AccompanyConfig.AccompanyHistoryMode historyMode) {
                if (historyMode == null) {
                    // A null mode leaves the recycled view's previous tags, color and text in
                    // place.
                    return;
                }
                rootView.setTag(R.id.tag_0, position);
                rootView.setTag(R.id.tag_1, historyMode.id);
                if (selectPosition == position) {
                    tvItemName.setTextColor(ContextCompat.getColor(tvItemName.getContext(), R.color.color_ff583c));
                } else {
                    tvItemName.setTextColor(ContextCompat.getColor(tvItemName.getContext(), R.color.yc_50b));
                }
                tvItemName.setText(historyMode.nameResId);
                // Example: with 3 rows, only position 2 hides its divider.
                if (position == itemCount - 1) {
                    bottomLine.setVisibility(View.GONE);
                } else {
                    bottomLine.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
