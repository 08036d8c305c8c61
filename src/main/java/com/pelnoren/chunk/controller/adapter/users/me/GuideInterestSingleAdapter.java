/*
 * Binds the interest tags of one InterestEntity category into rounded labels for a
 * SingleTypeFlowLayout and lets the user toggle them, with a cap of ten selections. setData copies
 * the entity's items into mInfo, takes the entity's highlight color as the selected color, and
 * recounts the selected items into mSelectInfo's counter mSelectInterestNum. getView then inflates
 * a row or reuses one, and its ViewHolder binds one TagItemEntity. A click flips the entity's
 * select flag, adjusts the shared counter, repaints the label and reports the category id and tag
 * to the registered listener.
 */
package com.pelnoren.chunk.controller.adapter.users.me;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class GuideInterestSingleAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {

    private final Resources mResources;

    private final LayoutInflater mLayoutInflater;

    /**
     * Items currently shown; getView reads entries by position, so getCount must stay equal to
     * this list's size.
     */
    private final ArrayList<TagItemEntity> mInfo = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Kept only so clicks can report its category id; the listener call is skipped while it is
     * null.
     */
    private InterestEntity mInterestEntity;
    private int bgColor;
    private int borderColor;
    private int selectedBgColor;
    private int textColor;
    private int selectedTextColor;
    /**
     * Number of selected items, shared by every ViewHolder; setData recomputes it, each accepted
     * click moves it by one, and it is compared against the limit of 10.
     */
    private int mSelectInterestNum = 0;

    public GuideInterestSingleAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mResources = context.getResources();
        // Colors must be resolved before any view is bound, since whetherSelected reads them.
        initColor();
    }

    /**
     * 选中时文本和背景的背景色
     */
    private void setSelectedHeightBgColor(int selectedHeightBgColor) {
        // Called from setData with the entity's highlight color, replacing the red default from
        // initColor for all later binds.
        this.selectedBgColor = selectedHeightBgColor;
    }

    private void initColor() {
        bgColor = mResources.getColor(R.color.transparent);
        borderColor = mResources.getColor(R.color.default_gray);
        selectedBgColor = mResources.getColor(R.color.red);
        textColor = mResources.getColor(R.color.default_gray);
        selectedTextColor = mResources.getColor(R.color.white);
    }

    @Override
    public View getView(View convertView, int position, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no view to reuse, so a new one is inflated with a new
        // holder; otherwise the holder stored in the view's tag is reused.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.guide_interest_label_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.onBind(mInfo.get(position));
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return mInfo.size();
    }

    public void setData(InterestEntity interestEntity) {
        // A null entity, or one with null items, leaves the current list and count unchanged; when
        // only the items are null, the highlight color is still applied.
        if (interestEntity != null) {
            mInterestEntity = interestEntity;
            setSelectedHeightBgColor(interestEntity.getHighlightColor());
            List<TagItemEntity> items = interestEntity.getItems();
            if (items != null) {
                mInfo.clear();
                addData(items);
                // Counting must follow the reload so the limit reflects preselected items; for
                // example, 3 items already flagged as selected give a count of 3.
                setSelectInterestNum();
            }
        }
    }

    private void addData(List<TagItemEntity> info) {
        if (info != null) {
            mInfo.addAll(info);
        }
        // notifyDataSetChanged runs even when info is null.
        notifyDataSetChanged();
    }

    class ViewHolder {
        private final GradientDrawable mGradientDrawable;
        private final BaseTextView labelView;

        public ViewHolder(View view) {
            labelView = (BaseTextView) view.findViewById(R.id.labelView);
            mGradientDrawable = new GradientDrawable();
            // Each holder owns its own drawable, so recoloring one label never affects another;
            // corners get a radius of 13.5 passed through DipPxConversion.dip2px.
            mGradientDrawable.setCornerRadius(DipPxConversion.dip2px(13.5f));
            mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        }

        public void onBind(TagItemEntity itemEntity) {
            labelView.setText(itemEntity.getTitle());
            // The entity's select flag decides the look: selected uses the highlight color for
            // fill and stroke, and unselected uses the border color for the stroke.
            if (itemEntity.isSelect()) {
                whetherSelected(true, getAdapter().selectedBgColor);
            } else {
                whetherSelected(false, getAdapter().borderColor);
            }
            labelView.setBackground(mGradientDrawable);
            // The entity is stored on the label's tag so the shared click listener can find which
            // item was tapped.
            labelView.setTag(itemEntity);
            labelView.setOnClickListener(onClickListener);
        }

        private final OnBaseClickListener onClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                if (view.getTag() instanceof TagItemEntity) {
                    TagItemEntity tag = (TagItemEntity) view.getTag();

                    // Deselecting is allowed even at the limit; for example, with 10 selected,
                    // tapping a selected label drops the count to 9 and notifies the listener.
                    if (tag.isSelect()) {
                        tag.setSelect(false);
                        mSelectInterestNum--;
                        whetherSelected(false, getAdapter().borderColor);
                        if (mOnItemClickListener != null && mInterestEntity != null) {
                            mOnItemClickListener.onClick(mInterestEntity.getCategoryId(), tag);
                        }
                        return;
                    }
                    //最多可以选择10个兴趣
                    if (mSelectInterestNum >= 10) {
                        ToastUtils.showText(R.string.guide_interest_max_select);
                    } else {
                        tag.setSelect(true);
                        mSelectInterestNum++;
                        whetherSelected(true, getAdapter().selectedBgColor);
                        if (mOnItemClickListener != null && mInterestEntity != null) {
                            mOnItemClickListener.onClick(mInterestEntity.getCategoryId(), tag);
                        }
                        return;
                    }
                }
            }
        };


        private void whetherSelected(boolean isSelected, int selectedHeightBgColor) {
            if (isSelected) {
                mGradientDrawable.setColor(selectedHeightBgColor);
                labelView.setTextColor(getAdapter().selectedTextColor);
            } else {
                labelView.setTextColor(getAdapter().textColor);
                mGradientDrawable.setColor(getAdapter().bgColor);
            }
            // The 1-pixel stroke always takes the passed color, so the unselected state gets a
            // border-colored outline around the bgColor fill.
            mGradientDrawable.setStroke(1, selectedHeightBgColor);
        }

        final GuideInterestSingleAdapter getAdapter() {
            return GuideInterestSingleAdapter.this;
        }
    }

    /**
     * Walks mInfo and counts the non-null entries whose select flag is set; an empty list gives 0.
     */
    private void setSelectInterestNum() {
        int selectNum = 0;
        if (!CollectionUtils.isEmpty(mInfo)) {
            for (TagItemEntity tagItemEntity : mInfo) {
                if (tagItemEntity != null && tagItemEntity.isSelect()) {
                    selectNum++;
                }
            }
        }
        mSelectInterestNum = selectNum;
    }

    public interface OnItemClickListener {
        void onClick(int categoryId, TagItemEntity tagItemEntity);
    }
}
