/*
 * Inflates and fills one interest-category row. Each row shows a round category icon, then either
 * a flow layout of that category's tags or the category's default text when it has none. A tap
 * anywhere on the row reports the row's position to the HolderClickListener given at construction.
 * The inner adapter reads mTags and mData from the holder, so bindData must set them before the
 * flow layout asks for views. Each tag view comes from a generator sized 27dp high with 12.5dp
 * padding on both sides, and getView hands back the inflated root for the caller to add to its
 * parent.
 */
package com.pelnoren.chunk.controller.activity.users.me.myDetail;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class UserDetailActivityInterestTagsHolder {
    /**
     * Receives the index last passed to bindData when the row is tapped.
     */
    public interface HolderClickListener {
        void onHolderClick(int position);
    }

    private final WeakReference<Activity> mActivityRef;
    private final View mRoot;
    private final UserDetailActivityInterestTagsGenerator mGenerator;
    private final ImageView item_userInformation_iv_categoryIcon;
    /**
     * Tag list of the bound category, read live by InnerAdapter; null when the category or its
     * items are null.
     */
    private List<TagItemEntity> mTags;
    private InnerAdapter mAdapter;
    /**
     * Set by bindData and read at click time, so the latest bind decides the reported index.
     */
    private int position;

    private final SingleTypeFlowLayout item_userInformation_stfl_tags;
    private BaseTextView item_userInformation_empty;
    private InterestEntity mData;
    
    public UserDetailActivityInterestTagsHolder(Activity activity, ViewGroup parent, final HolderClickListener clickListener) {
        mActivityRef = new WeakReference<>(activity);
        // Inflated with attachToRoot false, so the caller decides where to add it; parent only
        // supplies layout params.
        mRoot = activity.getLayoutInflater().inflate(R.layout.item_user_detail_interest_tag_ceil, parent, false);
        item_userInformation_iv_categoryIcon = (ImageView) mRoot.findViewById(R.id.item_userInformation_iv_categoryIcon);
        item_userInformation_stfl_tags = (SingleTypeFlowLayout) mRoot.findViewById(R.id.item_userInformation_stfl_tags);
        item_userInformation_empty = (BaseTextView) mRoot.findViewById(R.id.item_userInformation_empty);
        mRoot.setOnClickListener(new OnBaseClickListener() {
			@Override
			public void onBaseClick(View v) {
				// With a null listener, taps do nothing.
				if (clickListener != null) {
		            clickListener.onHolderClick(UserDetailActivityInterestTagsHolder.this.position);
		        }
			}
        });
        // Converted to pixels once per holder; the generator halves the height to get its corner
        // radius.
        int itemHeight = DipPxConversion.dip2px(activity, 27.0f);
        int itemPadding = DipPxConversion.dip2px(activity, 12.5f);
        mGenerator = new UserDetailActivityInterestTagsGenerator(itemHeight, itemPadding, itemPadding);
    }

    /**
     * 绑定兴趣爱好数据
     * @param position
     * @param data
     */
    public void bindData(int position,InterestEntity data) {
        this.position = position;
        mData = data;
        // A null category gives null tags, which takes the empty-text branch below.
        mTags = data != null ? data.getItems() : null;
        
        // A null category loads an empty URI, with the default interest picture as the builder's
        // placeholder and circle display.
        ImageLoader.getInstance().displayImage((data == null)?"":data.getIcon(), item_userInformation_iv_categoryIcon, LoadImageUtils.getBuilder(R.drawable.interest_icon_default_picture).displayer(new CircleBitmapDisplayer()).build());
        
        if (mTags != null && mTags.size() > 0) {
        	item_userInformation_empty.setVisibility(View.GONE);
            item_userInformation_stfl_tags.setVisibility(View.VISIBLE);
            // The adapter is created and attached on the first bind that has tags; later binds
            // with tags only notify it, since it reads mTags and mData live.
            if (mAdapter == null) {
                mAdapter = new InnerAdapter();
                item_userInformation_stfl_tags.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } else {
        	item_userInformation_empty.setVisibility(View.VISIBLE);
        	// Shows empty text when the data is null or has no default text.
        	item_userInformation_empty.setText((data == null || TextUtils.isEmpty(data.getDefaultText())) ? "" : data.getDefaultText());
            item_userInformation_stfl_tags.setVisibility(View.GONE);
        }
    }
    
    /**
     * 兴趣爱好tagAdapter
     *
     */
    private class InnerAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {

        public TagItemEntity getItem(int position) {
            // A null list or an out-of-range position gives null instead of throwing.
            return (mTags == null || mTags.size() <= position) ? null : mTags.get(position);
        }

        @Override
        public View getView(View view, int position, ViewGroup viewGroup) {
            TagItemEntity item = getItem(position);
            if (view == null) {
            	// A new view takes its color from mData when created; a reused view only gets new
            	// text and keeps its earlier background.
            	view = mGenerator.generateInterestTag(viewGroup.getContext(), mData, item);
            } else {
                ((TextView) view).setText(item == null || TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
            }
            return view;
        }

        @Override
        public int getCount() {
            // Sets how many tag views the flow layout requests; 0 for a null list.
            return mTags == null ? 0 : mTags.size();
        }
    }

    public View getView() {
        return mRoot;
    }
}
