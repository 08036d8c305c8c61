/*
 * Inflates the same interest-category cell layout, hides its category icon and fills the flow
 * layout with tags it builds itself, without a generator. bindData stores the entity's items for
 * the inner adapter, zeroes the tag row's left margin and lifts the row 5 dp. The adapter is
 * created and attached on the first call and only notified on later calls. Each tag is a
 * pill-shaped TextView whose text uses the item's highlight color and whose background is the same
 * color at low alpha.
 */
package com.pelnoren.chunk.controller.adapter.users.info;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.party.R;

import java.util.List;

public class UserRelationshipActivityInterestTagsHolder {
    private final View mRoot;
    private final SingleTypeFlowLayout item_userInformation_stfl_tags;
    private final ImageView item_userInformation_iv_categoryIcon;
    private List<TagItemEntity> mTags;

    public UserRelationshipActivityInterestTagsHolder(Activity activity, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        mRoot = inflater.inflate(R.layout.item_user_information_interest_tag_ceil, parent, false);
        item_userInformation_iv_categoryIcon = mRoot.findViewById(R.id.item_userInformation_iv_categoryIcon);
        item_userInformation_stfl_tags = mRoot.findViewById(R.id.item_userInformation_stfl_tags);
    }

    public void bindData(InterestEntity entity) {
        // A null entity leaves mTags null, so the adapter shows zero tags.
        mTags = entity != null ? entity.getItems() : null;
        item_userInformation_iv_categoryIcon.setVisibility(View.GONE);
        // The cast requires the flow layout's parent to be a LinearLayout. The same fixed margins
        // are set on every bind, so repeating the call changes nothing.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item_userInformation_stfl_tags.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = -DipPxConversion.dip2px(5f);
        if (mAdapter == null) {
            mAdapter = new InnerAdapter();
            item_userInformation_stfl_tags.setAdapter(mAdapter);
        } else
            mAdapter.notifyDataSetChanged();
    }

    public View getView() {
        return mRoot;
    }

    private InnerAdapter mAdapter;

    private class InnerAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {

        public TagItemEntity getItem(int position) {
            // Positions beyond the list return null instead of throwing.
            return mTags == null ? null : (mTags.size() > position ? mTags.get(position) : null);
        }

        @Override
        public View getView(View convertView, int position, ViewGroup parent) {
            TagItemEntity entity = getItem(position);
            // A new view requires a non-null entity, because generateCommonInterestTag reads its
            // title without a null check. Each entity gets a new view with its own colors; a
            // recycled view is kept only without an entity, and then only its text is cleared.
            if (convertView == null || entity != null) {
                // 标签样式
                convertView = generateCommonInterestTag(parent.getContext(), entity);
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

    private TextView generateCommonInterestTag(Context context, TagItemEntity itemEntity) {
        // The tags use 11 dp padding on both sides and a 27 dp height.
        final int padding = DipPxConversion.dip2px(context, 11f);
        final int viewHeight = DipPxConversion.dip2px(context, 27f);
        // Half the height as the corner radius gives fully rounded ends; if the height converts to
        // 54 px, the radius is 27 px.
        final float radius = viewHeight / 2f;
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, viewHeight));
        view.setPadding(padding, 0, padding, 0);
        view.setText(itemEntity.getTitle());
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        // White is set first as a fallback. If anything in the try block throws, the view keeps
        // white text and its default background.
        view.setTextColor(ContextCompat.getColor(context, R.color.white));
        try {
            int color = itemEntity.getHighLightColor();
            view.setTextColor(color);
            GradientDrawable bg = new GradientDrawable();
            // The RGB of the highlight color is kept and its alpha is forced to 0x1a, which is 26
            // of 255, about 10%; for example, 0xFFFF5722 becomes 0x1AFF5722.
            bg.setColor((color & 0x00ffffff) | 0x1a000000);
            bg.setCornerRadius(radius);
            view.setBackground(bg);
        } catch (Exception e) {

        }
        return view;
    }
}
