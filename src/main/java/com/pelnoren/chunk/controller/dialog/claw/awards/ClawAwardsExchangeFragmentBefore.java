/*
 * Shows the first step of a prize-exchange dialog. It has a grid of prizes from the constructor
 * list, an optional choice between keeping a prize and giving it away, and close, cancel and
 * confirm buttons. The adapter reports taps through onSelectAwards, which stores the chosen prize
 * and recolours the confirm button. The click handler then forwards close, cancel or confirm to
 * the host through the listener set with setListener. The list and the presentable flag come only
 * from the two-argument constructor, and the grid layout is fixed once when the view is created.
 */
package com.pelnoren.chunk.controller.dialog.claw.awards;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.adapter.claw.dialog.AwardsExchangeAdapter;
import com.pelnoren.chunk.model.claw.ClawDollPrizesEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class ClawAwardsExchangeFragmentBefore extends BaseFragment implements AwardsExchangeAdapter.AwardsExchangeSelectListener {

    /**
     * Host callbacks for the dialog's buttons; none is called while no listener has been set.
     */
    public interface AwardsExchangeFragmentBeforeListener {
        void receiveAwardsLetter();

        void receiveAwards(ClawDollPrizesEntity mSelectPrizes);

        void clickNext(ClawDollPrizesEntity mSelectPrizes);

        void receiveAwardsConfirm(boolean isPresentable, int leftAmount, BaseUserEntity giveUser);

        void dismissDialog();
    }

    /**
     * Set by the two-argument constructor; when false the keep-or-give choice is hidden and a hint
     * is shown instead.
     */
    private boolean isPresentable;

    private RadioGroup selectGroup;

    private BaseTextView selectNotGiveHint;

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Reads the listener once per click. With no listener every button does nothing,
            // including confirm, which then shows no toast for a missing selection.
            AwardsExchangeFragmentBeforeListener listener = mListener;
            switch (v.getId()) {
                case R.id.imgClose: {
                    if (listener != null) {
                        listener.dismissDialog();
                    }
                    break;
                }
                case R.id.tvSure: {
                    if (listener != null) {
                        // Confirm needs a prize chosen in the grid, and that selection arrives
                        // only through onSelectAwards.
                        if (mSelectPrizes == null) {
                            ToastUtils.showText(R.string.claw_awards_exchange_send_no_select);
                        } else {
                            // Only the selectOther button leads to the giving step. Any other
                            // checked id claims the prize for the user, and the group's checked id
                            // is read even when the group is hidden because the prize is not
                            // presentable.
                            if (selectGroup.getCheckedRadioButtonId() == R.id.selectOther) {
                                listener.clickNext(mSelectPrizes);
                            } else {
                                listener.receiveAwards(mSelectPrizes);
                            }
                        }
                    }
                    break;
                }
                case R.id.tvCancel: {
                    if (listener != null) {
                        listener.receiveAwardsLetter();
                    }
                    break;
                }
            }
        }
    };
    /**
     * Prize last reported by the adapter, or null when nothing is selected.
     */
    private ClawDollPrizesEntity mSelectPrizes;
    /**
     * Prizes shown in the grid; stays null with the no-argument constructor, which the layout code
     * counts as zero items.
     */
    private List<ClawDollPrizesEntity> mData;
    private AwardsExchangeFragmentBeforeListener mListener;
    private BaseTextView tvSure;

    public ClawAwardsExchangeFragmentBefore() {
    }

    public ClawAwardsExchangeFragmentBefore(boolean isPresentableGift, List<ClawDollPrizesEntity> data) {
        isPresentable = isPresentableGift;
        mData = data;
    }

    public ClawAwardsExchangeFragmentBefore setListener(AwardsExchangeFragmentBeforeListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_claw_awards_exchange_before, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.imgClose).setOnClickListener(mOnBaseClickListener);
        // 赠送还是兑换
        selectGroup = (RadioGroup) findViewById(R.id.selectGroup);
        selectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Runs on check changes after setup, by which time tvSure is assigned. Keeping the
                // prize gives the confirm label, and any other choice gives the next-step label.
                if (id == R.id.selectSelf) {
                    tvSure.setText(R.string.claw_awards_exchange_receive_sure);
                } else {
                    tvSure.setText(R.string.claw_awards_exchange_receive_next);
                }
            }
        });
        selectNotGiveHint = (BaseTextView) view.findViewById(R.id.selectNotGiveHint);
        view.findViewById(R.id.tvCancel).setOnClickListener(mOnBaseClickListener);
        tvSure = (BaseTextView) view.findViewById(R.id.tvSure);
        tvSure.setOnClickListener(mOnBaseClickListener);

        // The grid is built before the presentable flag is applied, and both steps only read
        // fields set at construction.
        initBindDataView(view);

        if (isPresentable) {
            // 可以转增
            selectGroup.setVisibility(View.VISIBLE);
            selectNotGiveHint.setVisibility(View.GONE);
        } else {
            // 不可以转增
            selectGroup.setVisibility(View.GONE);
            selectNotGiveHint.setVisibility(View.VISIBLE);
        }
    }

    private void initBindDataView(View view) {
        Context context = view.getContext();
        // A 15dp gap used both between grid items and above them.
        int spacing = DipPxConversion.dip2px(context, 15);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        int size = mData == null ? 0 : mData.size();
        // One prize gets a single 125dp-wide column with only top spacing, since ItemDecorationTwo
        // is given zero horizontal margin.
        if (size == 1) {
            params.width = DipPxConversion.dip2px(context, 125);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new ItemDecorationTwo(false, 1, 0, spacing));
        } else if (size == 2) {
            params.width = DipPxConversion.dip2px(context, 265);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new ItemDecorationTwo(false, 2, spacing, spacing));
        } else {
            recyclerView.setPadding((DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(context, 280) - spacing) / 2, 0, 0, 0);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new ItemDecorationOther(2, spacing, spacing));
        }
        // The fragment listens to the adapter so that taps update mSelectPrizes and the confirm
        // button.
        AwardsExchangeAdapter adapter = new AwardsExchangeAdapter();
        adapter.setListener(this);
        adapter.setData(mData);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSelectAwards(ClawDollPrizesEntity entity) {
        mSelectPrizes = entity;
        if (entity != null) {
            tvSure.setBackgroundResource(R.drawable.shape_solid_ff8e43_stroke_none_radius_20);
            tvSure.setTextColor(ContextCompat.getColor(tvSure.getContext(), R.color.white));
        } else {
            tvSure.setBackgroundResource(R.drawable.shape_solid_e5e5e5_stroke_none_radius_20);
            tvSure.setTextColor(ContextCompat.getColor(tvSure.getContext(), R.color.color_999999));
        }
    }

    /**
     * Splits a horizontal margin across the columns of a grid so each item gives up the same total
     * width, and puts a fixed gap above every item.
     */
    static class ItemDecorationTwo extends RecyclerView.ItemDecoration {

        private final boolean hasLeftRightMargin;
        private final int mSpanCount;
        private final int mHMargin;
        private final int mVMargin;

        ItemDecorationTwo(boolean hasLeftRightMargin, int spanCount, int hMargin, int vMargin) {
            this.hasLeftRightMargin = hasLeftRightMargin;
            mSpanCount = spanCount;
            mHMargin = hMargin;
            mVMargin = vMargin;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int index = parent.getChildAdapterPosition(view);
            outRect.top = mVMargin;
            int remainder = index % mSpanCount;
            if (hasLeftRightMargin) {
                outRect.left = mHMargin - mHMargin * remainder / mSpanCount;
                outRect.right = mHMargin * (remainder + 1) / mSpanCount;
            } else {
                outRect.left = mHMargin * remainder / mSpanCount;
                outRect.right = mHMargin - mHMargin * (remainder + 1) / mSpanCount;
            }
        }
    }

    /**
     * Used for the sideways grid: every item gets the gap above it and to its right, and nothing
     * on its left, whatever its position.
     */
    static class ItemDecorationOther extends RecyclerView.ItemDecoration {

        private final int mSpanCount;
        private final int mHMargin;
        private final int mVMargin;

        ItemDecorationOther(int spanCount, int hMargin, int vMargin) {
            mSpanCount = spanCount;
            mHMargin = hMargin;
            mVMargin = vMargin;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = mVMargin;
            outRect.left = 0;
            outRect.right = mHMargin;
        }
    }

}
