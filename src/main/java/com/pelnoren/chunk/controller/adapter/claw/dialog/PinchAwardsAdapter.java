/*
 * Feeds a RecyclerView with one header row followed by one row per prize. setData stores the pinch
 * count, scales, avatar, notice and instruction list on the adapter. onBindViewHolder copies the
 * current values into each holder just before binding: the header gets them through setHead and
 * prize rows through their count field. The header shows either the count and notice or an ended
 * message, depending on whether the count has reached the last scale, plus a progress view, the
 * avatar and a foldable instruction list. Prize rows show degree, name and cover, and add a mask
 * once the degree is at or below the count.
 */
package com.pelnoren.chunk.controller.adapter.claw.dialog;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.chunk.app.widget.claw.PinchTipProgressView;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.claw.ClawDollPrizesEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomInstructionEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class PinchAwardsAdapter extends BaseRecyclerViewAdapter<PinchAwardsAdapter.BaseViewHeadHolder> {
    /**
     * Number of rows before the first prize. getItemCount adds it and
     * convertViewPositionToDataPosition subtracts it, so prize i sits at view position i + 1.
     */
    private final int headCount = 1;
    private final int HEAD_TYPE = 0;
    private final int NORMAL_TYPE = 1;

    private final List<ClawDollPrizesEntity> mList = new ArrayList<>();

    private final ArrayList<ClawDollRoomInstructionEntity> mInstructionList = new ArrayList<>();
    private String mAvatar;
    /**
     * Stored by reference, not copied; the header compares its last element with the pinch count.
     */
    private int[] mScales;
    private int mPinchCount;
    private String mCleanNotice;


    /**
     * Notifies only when content was cleared or added, using the count from before the update. The
     * instruction list is replaced whenever a non-empty list is passed.
     */
    public void setData(List<ClawDollPrizesEntity> data, int[] scales, int pinchCount, String avatar, String cleanNotice, List<ClawDollRoomInstructionEntity> instructionList) {
        // Read before any change; for example, 3 prizes give 4 once the header is counted, so
        // notify gets the size the list had before this call.
        int oldCount = getItemCount();
        boolean notify = false;
        // These values are overwritten on every call, even when no notify follows; in that case
        // they reach the holders only at their next bind.
        mPinchCount = pinchCount;
        this.mCleanNotice = cleanNotice;
        mScales = scales;
        mAvatar = avatar;
        if (!mList.isEmpty()) {
            mList.clear();
            notify = true;
        }
        if (!CollectionUtils.isEmpty(data)) {
            mList.addAll(data);
            notify = true;
        }
        // A null or empty instruction list keeps the previous instructions.
        if (!CollectionUtils.isEmpty(instructionList)) {
            mInstructionList.clear();
            mInstructionList.addAll(instructionList);
            notify = true;
        }
        if (notify) {
            notify(oldCount);
        }
    }

    private ClawDollPrizesEntity getItem(int position) {
        // View position 0 maps to -1, so the header row always receives null from here.
        position = convertViewPositionToDataPosition(position);
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }


    /**
     * The header holder is given the avatar, count and scales each time it is bound, so a later
     * setData also updates a header that is already built.
     */
    @NonNull
    @Override
    public BaseViewHeadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than NORMAL_TYPE gets a header holder.
        if (viewType == NORMAL_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.claw_pinch_awards_item, parent, false);
            // The pinch count is given to each prize holder when it is created and again on
            // every bind, so holders built before a setData use the current count.
            return new AwardsExchangeViewHolder(view, mPinchCount);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.claw_pinch_awards_head_item, parent, false);
            return new AwardsExchangeViewHeadHolder(view, mAvatar, mPinchCount, mScales, mCleanNotice, mInstructionList);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHeadHolder holder, int position) {
        if (holder instanceof AwardsExchangeViewHolder) {
            ((AwardsExchangeViewHolder) holder).mPinchCount = mPinchCount;
        } else if (holder instanceof AwardsExchangeViewHeadHolder) {
            ((AwardsExchangeViewHeadHolder) holder).setHead(mAvatar, mPinchCount, mScales, mCleanNotice, mInstructionList);
        }
        // Runs for both kinds of holder; for the header, the base no-op bindData receives null.
        holder.bindData(position, getItem(position));
    }


    @Override
    public int getItemCount() {
        // Never below 1: with no prizes the header row is still shown.
        return mList.size() + headCount;
    }

    private int convertViewPositionToDataPosition(int viewPosition) {
        return viewPosition - headCount;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEAD_TYPE : NORMAL_TYPE;
    }

    public static class BaseViewHeadHolder extends RecyclerView.ViewHolder {

        BaseViewHeadHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Empty by default; the header does its work in setHead instead.
         */
        public void bindData(int position, Object data) {

        }
    }

    static class AwardsExchangeViewHeadHolder extends BaseViewHeadHolder {

        private LinearLayout llPlayDescContent;
        /**
         * Kept per holder across binds and flipped by each click on the description row.
         */
        private boolean isPlayDescOpen = false;
        private final ImageView imgPlayDesc;

        /**
         * Only the fold icon is looked up here; the content views are found and filled by setHead
         * on each bind.
         */
        AwardsExchangeViewHeadHolder(@NonNull View itemView, String avatar, int mPinchCount, int[] mScales, String cleanNotice, ArrayList<ClawDollRoomInstructionEntity> mInstructionList) {
            super(itemView);
            imgPlayDesc = itemView.findViewById(R.id.imgPlayDesc);
        }

        private void setHead(String avatar, int mPinchCount, int[] mScales, String cleanNotice, ArrayList<ClawDollRoomInstructionEntity> mInstructionList) {
            BaseTextView tvTips1 = itemView.findViewById(R.id.tvTips1);
            StrokeTextView tvTips2 = itemView.findViewById(R.id.tvTips2);
            BaseTextView tvTips3 = itemView.findViewById(R.id.tvTips3);
            BaseTextView tvTips4 = itemView.findViewById(R.id.tvTips4);
            // The last scale is treated as the final threshold, so a non-null array needs at least
            // one value. For example, scales {10, 20, 30} with count 25 show the count, while
            // count 30 takes the ended branch. With null scales the count is always shown.
            if (mScales == null || mScales[mScales.length - 1] > mPinchCount) {
                // The font is loaded from assets each time this branch runs.
                Typeface typeface = Typeface.createFromAsset(tvTips2.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf");
                tvTips2.setTypeface(typeface);
                tvTips2.setText(String.valueOf(mPinchCount));

                tvTips4.setVisibility(View.VISIBLE);
                // An empty notice leaves whatever text tvTips4 already held.
                if (!TextUtils.isEmpty(cleanNotice)) {
                    tvTips4.setText(cleanNotice);
                }
            } else {
                tvTips1.setText(R.string.claw_pinch_tip_play_already_pinch_end);
                tvTips2.setVisibility(View.GONE);
                tvTips3.setVisibility(View.GONE);
                tvTips4.setVisibility(View.GONE);

            }
            ImageView imgAvatar = itemView.findViewById(R.id.imgAvatar);
            PinchTipProgressView pinchTipProgressView = itemView.findViewById(R.id.pinchTipProgressView);
            // The progress view gets the same scales and count in both branches.
            pinchTipProgressView.setData(mScales, mPinchCount);


            LinearLayout llPlayDesc = itemView.findViewById(R.id.llPlayDesc);
            // The listener reads llPlayDescContent only when clicked, and by then the lookup below
            // has assigned it.
            llPlayDesc.setOnClickListener(v -> {
                isPlayDescOpen = !isPlayDescOpen;
                if (isPlayDescOpen) {
                    imgPlayDesc.setImageResource(R.drawable.c_room_popup_clipsend_fold_logo_blue);
                    llPlayDescContent.setVisibility(View.VISIBLE);
                } else {
                    imgPlayDesc.setImageResource(R.drawable.c_room_popup_clipsend_open_logo_blue);
                    llPlayDescContent.setVisibility(View.GONE);
                }
            });
            llPlayDescContent = itemView.findViewById(R.id.llPlayDescContent);
            RecyclerView recyclerView = itemView.findViewById(R.id.mClawPinchTipDialogHowPlayRecycler);

            ImageLoader.ins().displayImage(avatar, imgAvatar, LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build());
            // A new instruction adapter is created on every bind and is given the outer adapter's
            // instruction list itself, not a copy.
            PlayInstructionAdapter adapter = new PlayInstructionAdapter();
            recyclerView.setAdapter(adapter);
            adapter.setData(mInstructionList);
        }

    }

    static class AwardsExchangeViewHolder extends BaseViewHeadHolder {
        private final ImageView imgAwards;
        private final BaseTextView tvAwardsName;
        private final View tvMask;
        private final BaseTextView tvPinchTip;
        private int mPinchCount;

        private final DisplayImageOptions mOptions;

        /**
         * The count passed in is only the initial value; onBindViewHolder overwrites it before
         * each bind.
         */
        AwardsExchangeViewHolder(@NonNull View itemView, int ping) {
            super(itemView);
            Typeface typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf");
            mPinchCount = ping;

            RelativeLayout rlCardRoot = itemView.findViewById(R.id.rlCardRoot);
            // Clips the card's drawing to its outline.
            rlCardRoot.setClipToOutline(true);

            imgAwards = itemView.findViewById(R.id.imgAwards);
            tvAwardsName = itemView.findViewById(R.id.tvAwardsName);

            tvMask = itemView.findViewById(R.id.tvMask);

            tvPinchTip = itemView.findViewById(R.id.tvPinchTip);
            tvPinchTip.setTypeface(typeface);


            mOptions = LoadImageUtils.getBuilder(R.drawable.c_public_img_load_room).build();
        }

        @Override
        public void bindData(int position, Object data) {
            super.bindData(position, data);
            // The instanceof check also skips null, which getItem returns for positions outside
            // the prize range.
            if (data instanceof ClawDollPrizesEntity) {
                ClawDollPrizesEntity clawDollPrizesEntity = (ClawDollPrizesEntity) data;

                int degree = clawDollPrizesEntity.getDegree();
                tvPinchTip.setText(String.valueOf(degree));
                tvAwardsName.setText(clawDollPrizesEntity.getName());

                ImageLoader.ins().displayImage(clawDollPrizesEntity.getCoverImage(), imgAwards, mOptions);
                // For example, with a count of 25, prizes of degree 20 or 25 get the mask and a
                // prize of degree 30 does not.
                if (degree <= mPinchCount) {
                    tvMask.setVisibility(View.VISIBLE);
                } else {
                    tvMask.setVisibility(View.GONE);
                }
            }
        }

    }

}
