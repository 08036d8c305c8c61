/*
 * Shows TagItemEntity labels in a SingleTypeFlowLayout and tracks the ones the user picked, up to
 * ten, in mSelectInfo. Data arrives through setData or addData and is drawn by getView. Its
 * ViewHolder paints each label as selected or not from the entity's own flag and adds selected
 * ones to mSelectInfo as they are bound. Clicks then toggle membership in mSelectInfo without
 * touching the entity's flag, and report the new selection size to the listener. The constructor
 * flag only picks which limit message is shown, and setColor or setBgColor can replace the
 * defaults from initColor.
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
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class InterestLabelAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {

    /**
     * Selected items, filled by onBind for items flagged as selected and updated by clicks;
     * getSelectInfo hands out this same list rather than a copy.
     */
    private final ArrayList<TagItemEntity> mSelectInfo = new ArrayList<>();
    private final ArrayList<TagItemEntity> mInfo = new ArrayList<>();
    private final Resources mResources;
    private final LayoutInflater mLayoutInflater;
    /**
     * True shows the interest limit toast, and false shows the label limit toast.
     */
    private final boolean isInterestOrLabel;
    private OnItemClickListener mOnItemClickListener;
    private int transparentColor;
    private int borderColor;
    private int selectedColor;
    private int notChooseColor;
    private int chooseColor;

    public InterestLabelAdapter(Context context, boolean isInterestOrLabel) {
        mLayoutInflater = LayoutInflater.from(context);
        mResources = context.getResources();
        this.isInterestOrLabel = isInterestOrLabel;
        initColor();
    }

    public void setColor(int transparentColor, int borderColor, int selectedColor,
                         int notChooseColor, int chooseColor) {
        // Every argument is a color resource id resolved through getColor, and -1 keeps the
        // current color; for example, setColor(-1, -1, R.color.red, -1, -1) changes only the
        // selected color.
        if (transparentColor != -1) {
            this.transparentColor = mResources.getColor(transparentColor);
        }
        if (borderColor != -1) {
            this.borderColor = mResources.getColor(borderColor);
        }
        if (selectedColor != -1) {
            this.selectedColor = mResources.getColor(selectedColor);
        }
        if (notChooseColor != -1) {
            this.notChooseColor = mResources.getColor(notChooseColor);
        }
        if (chooseColor != -1) {
            this.chooseColor = mResources.getColor(chooseColor);
        }
    }


    /**
     * Differs from setColor only for selectedColor, which is taken as an already resolved color
     * value and kept unchanged when 0; the other four are resource ids, with -1 meaning keep.
     */
    public void setBgColor(int transparentColor, int borderColor, int selectedColor,
                         int notChooseColor, int chooseColor) {
        if (transparentColor != -1) {
            this.transparentColor = mResources.getColor(transparentColor);
        }
        if (borderColor != -1) {
            this.borderColor = mResources.getColor(borderColor);
        }

        // The value is stored as is, with no resource lookup.
        if(selectedColor != 0){
            this.selectedColor = selectedColor;
        }

        if (notChooseColor != -1) {
            this.notChooseColor = mResources.getColor(notChooseColor);
        }
        if (chooseColor != -1) {
            this.chooseColor = mResources.getColor(chooseColor);
        }
    }

    private void initColor() {
        // By default, the selected fill and the unselected text share yc_main, while the selected
        // text is white and the unselected fill is transparent.
        transparentColor = mResources.getColor(R.color.transparent);
        borderColor = mResources.getColor(R.color.color_acadae);
        selectedColor = mResources.getColor(R.color.yc_main);
        notChooseColor = mResources.getColor(R.color.yc_main);
        chooseColor = mResources.getColor(R.color.white);
    }

    @Override
    public View getView(View convertView, int position, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.interest_label_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            // The holder is stored under the tag_0 key, which keeps it apart from the plain tag
            // that onBind puts on labelView.
            convertView.setTag(R.id.tag_0, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_0);
        }
        holder.onBind(mInfo.get(position));
        return convertView;
    }

    public ArrayList<TagItemEntity> getSelectInfo() {
        return mSelectInfo;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return mInfo.size();
    }

    /**
     * Appends without clearing and without touching mSelectInfo; notifyDataSetChanged runs even
     * for null input.
     */
    public void addData(List<TagItemEntity> info) {
        if (info != null) {
            mInfo.addAll(info);
        }
        notifyDataSetChanged();
    }

    public void setData(List<TagItemEntity> info) {
        if (info != null) {
            // Both lists are cleared before reloading, so mSelectInfo is rebuilt only as onBind
            // meets items flagged as selected; a null list leaves everything as it was.
            mInfo.clear();
            mSelectInfo.clear();
            addData(info);
        }
    }

    /**
     * Does the same reload as the list overload, taking the items from the entity; a null entity
     * or null items change nothing.
     */
    public void setData(InterestEntity interestEntity) {
        if (interestEntity != null) {
            List<TagItemEntity> items = interestEntity.getItems();
            if (items != null) {
                mInfo.clear();
                mSelectInfo.clear();
                addData(items);
            }
        }
    }

    class ViewHolder {
        private final GradientDrawable mGradientDrawable;
        private final BaseTextView labelView;

        public ViewHolder(View view) {
            labelView = (BaseTextView) view.findViewById(R.id.labelView);
            mGradientDrawable = new GradientDrawable();
            mGradientDrawable.setCornerRadius(DipPxConversion.dip2px(13.5f));
            mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        }

        public void onBind(TagItemEntity itemEntity) {
            labelView.setText(itemEntity.getTitle());
            if (itemEntity.isSelect()) {
                whetherSelected(true, getAdapter().selectedColor);
                // The contains check stops an item from being added twice when the same item is
                // bound again, for example after notifyDataSetChanged.
                if (!mSelectInfo.contains(itemEntity)) {
                    mSelectInfo.add(itemEntity);
                }
            } else {
                whetherSelected(false, getAdapter().borderColor);
            }
            labelView.setBackground(mGradientDrawable);
            labelView.setTag(itemEntity);
            labelView.setOnClickListener(onClickListener);
        }

        private final OnBaseClickListener onClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                if (view.getTag() instanceof TagItemEntity) {
                    TagItemEntity tag = (TagItemEntity) view.getTag();
                    // With an empty selection the tap can only select, so the lookup and the limit
                    // check are skipped.
                    if (mSelectInfo.size() == 0) {
                        whetherSelected(true, getAdapter().selectedColor);
                        mSelectInfo.add(tag);
                    } else {
                        boolean isSelected = false;
                        // Membership is decided by comparing item ids, so an entity with the same
                        // id as a stored one counts as selected.
                        for (int i = 0; i < mSelectInfo.size(); i++) {
                            if (mSelectInfo.get(i).getItemId() == tag.getItemId()) {
                                isSelected = true;
                                break;
                            }
                        }
                        if (isSelected) {
                            // Removal uses the list's equals-based remove with the tapped entity.
                            mSelectInfo.remove(tag);
                            whetherSelected(false, getAdapter().borderColor);
                        } else {
                            // With 10 stored, a tap on an unselected label only shows the limit
                            // toast; for example, an eleventh pick leaves the size at 10.
                            if (mSelectInfo.size() >= 10) {
                                if(isInterestOrLabel){
                                    ToastUtils.showText(R.string.maximum_option_10_interest);
                                }else{
                                    ToastUtils.showText(R.string.maximum_option_10_label);
                                }
                            } else {
                                whetherSelected(true, getAdapter().selectedColor);
                                mSelectInfo.add(tag);
                            }
                        }
                    }
                    // The listener hears every tap on a tagged label, including one rejected at
                    // the limit, and receives the current selection size.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(mSelectInfo.size());
                    }
                }
            }
        };

        private void whetherSelected(boolean isSelected, int selectedColor) {
            if (isSelected) {
                mGradientDrawable.setColor(selectedColor);
                labelView.setTextColor(getAdapter().chooseColor);
            } else {
                labelView.setTextColor(getAdapter().notChooseColor);
                mGradientDrawable.setColor(getAdapter().transparentColor);
            }
            // The 1-pixel stroke takes the passed color, which is selectedColor when selected and
            // borderColor when not, and surrounds the transparentColor fill in the unselected
            // state.
            mGradientDrawable.setStroke(1, selectedColor);
        }

        final InterestLabelAdapter getAdapter() {
            return InterestLabelAdapter.this;
        }
    }

    public interface OnItemClickListener {
        void onClick(int selectCount);
    }
}
