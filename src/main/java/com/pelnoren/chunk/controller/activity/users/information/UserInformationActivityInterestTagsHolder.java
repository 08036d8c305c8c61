/*
 * Inflates one interest category cell, made of an icon and a flow layout of tags, and binds an
 * InterestEntity to it. bindData stores the category and its tag list, loads the icon, and sets
 * the adapter on the first bind or notifies it on later ones. InnerAdapter reads mTags and mData
 * from the holder each time it builds a view, so the most recently bound category drives both the
 * tag count and the colors. Tag views come from one generator sized 27 dp high with 12.5 dp
 * padding on each side.
 */
package com.pelnoren.chunk.controller.activity.users.information;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class UserInformationActivityInterestTagsHolder {
    private final WeakReference<Activity> mActivityRef;
    private final View mRoot;

    private final ImageView item_userInformation_iv_categoryIcon;
    private final SingleTypeFlowLayout item_userInformation_stfl_tags;
    private final UserInformationActivityInterestTagsGenerator mGenerator;
    private List<TagItemEntity> mTags;
    private InnerAdapter mAdapter;
    private InterestEntity mData;

    public UserInformationActivityInterestTagsHolder(Activity activity, ViewGroup parent) {
        mActivityRef = new WeakReference<>(activity);
        // Inflated with attachToRoot false, so the caller must add getView() to a parent itself.
        mRoot = activity.getLayoutInflater().inflate(R.layout.item_user_information_interest_tag_ceil, parent, false);
        item_userInformation_iv_categoryIcon = (ImageView) mRoot.findViewById(R.id.item_userInformation_iv_categoryIcon);
        item_userInformation_stfl_tags = (SingleTypeFlowLayout) mRoot.findViewById(R.id.item_userInformation_stfl_tags);
        //标签的高度
        int itemHeight = DipPxConversion.dip2px(activity, 27);
        int itemPadding = DipPxConversion.dip2px(activity, 12.5F);
        mGenerator = new UserInformationActivityInterestTagsGenerator(itemHeight, itemPadding, itemPadding);
    }

    public void bindData(InterestEntity data) {
        mData = data;
        // A null category leaves no tags, so the adapter reports 0 items.
        mTags = data != null ? data.getItems() : null;
        //加载兴趣图标
        ImageLoader.getInstance().displayImage(data == null ? "" : data.getIcon(), item_userInformation_iv_categoryIcon, LoadImageUtils.getBuilder(R.drawable.interest_icon_default_picture).build());
        //装填数据
        if (mAdapter == null) {
            // One adapter instance serves every later bind, and notifyDataSetChanged makes it
            // reread the new mTags.
            mAdapter = new InnerAdapter();
            item_userInformation_stfl_tags.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public View getView() {
        return mRoot;
    }

    private class InnerAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {

        @Override
        public View getView(View convertView, int position, ViewGroup parent) {
            TagItemEntity item = getItem(position);
            if (convertView == null) {
                // New views get the category colors from mData. A recycled view gets its text and
                // colors updated here, since it may come from another category.
                convertView = mGenerator.generateInterestTag(parent.getContext(), mData, item);
            } else {
                // The cast relies on convertView being a TextView made by generateInterestTag.
                mGenerator.refreshInterestTag((TextView) convertView, mData, item);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return UserInformationActivityInterestTagsHolder.this.mTags == null ? 0 : UserInformationActivityInterestTagsHolder.this.mTags.size();
        }

        public TagItemEntity getItem(int position) {
            // A position past the end of the list, or a null list, gives null instead of throwing.
            return mTags != null && mTags.size() > position ? mTags.get(position) : null;
        }

    }

}
