/*
 * Inflates one interest-category cell, a category icon above a flow layout of tag views, and fills
 * it from an InterestEntity. The constructor converts the tag height and padding from dp to px
 * once and gives them to a generator that builds each tag view. bindData stores the entity and its
 * item list in fields that the inner adapter reads on every getCount and getView call. The first
 * bindData creates and attaches the adapter with that call's isCommon and text size. Later calls
 * only notify it, so those two settings stay as they were at the first bind.
 */
package com.pelnoren.chunk.controller.adapter.users.info;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class UserInfoInterestTagsHolder {
    private final View mRoot;
    private final SingleTypeFlowLayout item_userInformation_stfl_tags;
    private final ImageView item_userInformation_iv_categoryIcon;
    private List<TagItemEntity> mTags;
    private InterestEntity mData;
    private final UserInfoInterestTagsGenerator mGenerator;
    private final WeakReference<Activity> mActivityRef;

    public UserInfoInterestTagsHolder(Activity activity, ViewGroup parent) {
        // Defaults are a 27 dp tag height and 12.5 dp padding.
        this(activity, parent, 27f, 12.5f);
    }

    public UserInfoInterestTagsHolder(Activity activity, ViewGroup parent, float viewHeightDpi, float paddingDpi) {
        mActivityRef = new WeakReference<>(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        mRoot = inflater.inflate(R.layout.item_user_information_interest_tag_ceil, parent, false);
        item_userInformation_iv_categoryIcon = mRoot.findViewById(R.id.item_userInformation_iv_categoryIcon);
        item_userInformation_stfl_tags = mRoot.findViewById(R.id.item_userInformation_stfl_tags);
        int viewHeight = DipPxConversion.dip2px(activity, viewHeightDpi);
        int padding = DipPxConversion.dip2px(activity, paddingDpi);
        // The same padding value is passed for both of the generator's padding arguments, giving
        // the tags symmetric spacing.
        mGenerator = new UserInfoInterestTagsGenerator(viewHeight, padding, padding);
    }

    public void bindData(InterestEntity entity, boolean isCommon) {
        bindData(entity, isCommon, 12);
    }

    public void bindData(InterestEntity entity, boolean isCommon, int textSize) {
        mData = entity;
        // A null entity leaves mTags null, so the adapter reports zero tags rather than failing.
        mTags = mData != null ? mData.getItems() : null;
        // The common style hides the icon and pulls the tag row up 5 dp through a negative top
        // margin; the cast requires the flow layout's parent to be a LinearLayout.
        if (isCommon) {
            item_userInformation_iv_categoryIcon.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) item_userInformation_stfl_tags.getLayoutParams()).topMargin = -DipPxConversion.dip2px(5f);
        } else {
            item_userInformation_iv_categoryIcon.setVisibility(View.VISIBLE);
            // The builder sets interest_icon_default_picture as the placeholder drawable for the
            // icon load.
            ImageLoader.ins().displayImage(mData == null ? "" : mData.getIcon(), item_userInformation_iv_categoryIcon, LoadImageUtils.getBuilder(R.drawable.interest_icon_default_picture).build());
        }
        // Only the first call builds the adapter, so isCommon and textSize from later calls do not
        // change how new tag views are styled.
        if (mAdapter == null) {
            mAdapter = new InnerAdapter(isCommon, textSize);
            item_userInformation_stfl_tags.setAdapter(mAdapter);
        } else
            mAdapter.notifyDataSetChanged();
    }

    public View getView() {
        return mRoot;
    }

    private InnerAdapter mAdapter;

    private class InnerAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {
        private boolean isCommon;
        private int textSize = 12;

        public InnerAdapter(boolean isCommon, int textSize) {
            this.isCommon = isCommon;
            this.textSize = textSize;
        }

        public TagItemEntity getItem(int position) {
            // Positions beyond the list return null instead of throwing, and getView turns that
            // into empty text.
            return mTags == null ? null : (mTags.size() > position ? mTags.get(position) : null);
        }

        @Override
        public View getView(View convertView, int position, ViewGroup parent) {
            TagItemEntity entity = getItem(position);
            // A new view gets the full style from the generator. A recycled view is cast to
            // TextView and only its title changes, so it keeps the colors it was built with.
            if (convertView == null) {
                // 标签样式
                if (isCommon)
                    convertView = mGenerator.generateCommonInterestTag(parent.getContext(), mData, entity, textSize);
                else
                    convertView = mGenerator.generateInterestTag(parent.getContext(), mData, entity, textSize);
            } else {
                ((TextView) convertView).setText(entity != null ? entity.getTitle() : "");
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return mTags == null ? 0 : mTags.size();
        }
    }

}
