/*
 * Builds and rebinds one interest-category cell: a circular category icon, plus either a flow
 * layout of tag views or an empty-state text. The constructor inflates the cell, wires a root
 * click that reports the last bound position, and sizes a tag generator from dp values converted
 * to pixels. bindData stores the position, the category and its tag list in fields that the inner
 * adapter reads on every count and view request. Because of that, the adapter is created once and
 * later binds only ask it to refresh. Tag views are reused only when they were built for the same
 * category object.
 */
package com.pelnoren.chunk.controller.activity.users.me.detail;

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
    private final WeakReference<Activity> mActivityRef;
    private final UserDetailActivityInterestTagsGenerator mGenerator;

    private final View mRoot;

    private final ImageView item_userInformation_iv_categoryIcon;
    private final SingleTypeFlowLayout item_userInformation_stfl_tags;
    private final BaseTextView item_userInformation_empty;

    public interface HolderClickListener {
        public void onHolderClick(int position);
    }

    public UserDetailActivityInterestTagsHolder(Activity activity, ViewGroup parent, final HolderClickListener clickListener) {
        mActivityRef = new WeakReference<Activity>(activity);
        mRoot = activity.getLayoutInflater().inflate(R.layout.item_user_detail_interest_tag_ceil, parent, false);

        item_userInformation_iv_categoryIcon = ((ImageView) mRoot.findViewById(R.id.item_userInformation_iv_categoryIcon));
        item_userInformation_stfl_tags = ((SingleTypeFlowLayout) mRoot.findViewById(R.id.item_userInformation_stfl_tags));
        item_userInformation_empty = ((BaseTextView) mRoot.findViewById(R.id.item_userInformation_empty));

        // The listener reads the position field when the click happens, not when it is created, so
        // it reports whatever position was last passed to bindData (0 before any bind).
        mRoot.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (clickListener != null) {
                    clickListener.onHolderClick(position);
                }
            }
        });

        // These dp values are converted for the current screen density; at a density of 2 they
        // give a tag height of about 54 pixels and gaps of about 25 pixels.
        int tagHeight = DipPxConversion.dip2px(activity, 27.0f);
        int tagVerticalSpace = DipPxConversion.dip2px(activity, 12.5f);
        int tagHorizontalSpace = DipPxConversion.dip2px(activity, 12.5f);
        mGenerator = new UserDetailActivityInterestTagsGenerator(tagHeight, tagVerticalSpace, tagHorizontalSpace);
    }

    /**
     * These fields are written by bindData and read live by InnerAdapter, so the adapter always
     * sees the most recently bound category.
     */
    private int position;
    private InterestEntity mData;
    private List<TagItemEntity> mTags;
    private InnerAdapter mAdapter;

    public void bindData(int position, InterestEntity data) {
        this.position = position;
        mData = data;
        // A null category yields null tags, which the check below treats the same as an empty
        // list.
        mTags = data != null ? data.getItems() : null;

        // The icon always goes through the circle displayer with the interest default picture set
        // in the options; a null category passes an empty URL.
        ImageLoader.ins().displayImage(data == null ? "" : data.getIcon(), item_userInformation_iv_categoryIcon, LoadImageUtils.getBuilder(R.drawable.interest_icon_default_picture).displayer(new CircleBitmapDisplayer()).build());
        if (mTags == null || mTags.isEmpty()) {
            item_userInformation_empty.setVisibility(View.VISIBLE);
            // The text is reset to "" when there is no default text, so text left over from an
            // earlier bind of this reused cell does not stay visible.
            item_userInformation_empty.setText(data == null || TextUtils.isEmpty(data.getDefaultText()) ? "" : data.getDefaultText());
            item_userInformation_stfl_tags.setVisibility(View.GONE);
        } else {
            item_userInformation_empty.setVisibility(View.GONE);
            item_userInformation_stfl_tags.setVisibility(View.VISIBLE);
            // The adapter is attached on the first bind that has tags; later binds only notify,
            // because the adapter reads mTags directly rather than holding its own copy.
            if (mAdapter == null) {
                mAdapter = new InnerAdapter();
                item_userInformation_stfl_tags.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public View getView() {
        return mRoot;
    }

    private class InnerAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {
        @Override
        public View getView(View convertView, int position, ViewGroup parent) {
            TagItemEntity item = getItem(position);

            // New tag views come from the generator, which also gets the category data; a view built
            // for the same category is assumed to be a TextView and only has its title replaced.
            if (convertView == null || convertView.getTag(R.id.item_userInformation_stfl_tags) != mData) {
                // The tag stores the category object itself, so a view is reused only while the
                // same instance is bound; a different category forces a fresh view from the
                // generator.
                convertView = mGenerator.generateInterestTag(parent.getContext(), mData, item);
                convertView.setTag(R.id.item_userInformation_stfl_tags, mData);
            } else {
                TextView textView = (TextView) convertView;
                textView.setText((item == null || TextUtils.isEmpty(item.getTitle())) ? "" : item.getTitle());
            }
            return convertView;
        }

        public TagItemEntity getItem(int position) {
            if (mTags == null) {
                return null;
            }
            // A position at or past the end of the list yields null, and getView then shows an
            // empty title.
            return mTags.size() > position ? mTags.get(position) : null;
        }

        @Override
        public int getCount() {
            // A null tag list counts as zero items, so the flow layout shows nothing.
            return mTags == null ? 0 : mTags.size();
        }
    }
}
