/*
 * Supplies tag titles to a SingleTypeFlowLayout, one inflated row per TagItemEntity. The list
 * starts null and is either set by refresh or grown by append, and each of these asks the layout
 * to redraw. An optional color switches newly built rows to an alternate text color, background
 * and icon.
 */
package com.pelnoren.chunk.controller.adapter.users;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class UserInformationPersonalityAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {
	private List<TagItemEntity> mTags;
    private int color =0;
	public void append(final TagItemEntity tag) {
		if (mTags == null) {
			mTags = new ArrayList<>();
		}
		mTags.add(tag);
		notifyDataSetChanged();
	}

	public void refresh(List<TagItemEntity> items){
		// Keeps the caller's list itself, not a copy, so a later append adds to that same list.
		mTags = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(View convertView, int i, ViewGroup viewGroup) {
		InnerHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_information_personality_tags, viewGroup, false);
			holder = new InnerHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (InnerHolder) convertView.getTag();
		}
		holder.bindData(getItem(i));
		return convertView;
	}

	@Override
	public int getCount() {
		return null == mTags ? 0 : mTags.size();
	}

	public TagItemEntity getItem(int i) {
		// An index at or past the size gives null rather than throwing, and bindData then clears
		// the text.
		return null == mTags || i >= mTags.size() ? null : mTags.get(i);
	}

	private class InnerHolder {
		private View mRoot;
		private TextView mTextView;

		public InnerHolder(View root) {
			bindView(root);
		}

		private void bindView(View root) {
			if (null != root) {
				mRoot = root;
				mTextView = (TextView) root.findViewById(R.id.item_userInformation_btv_personalityTagName);
				// The color is read only when a holder is built, so setTextColor must be called
				// before rows are inflated; rows already created keep their styling. Zero means
				// the layout's own styling.
				if(color != 0) {
					mTextView.setTextColor(color);
					root.findViewById(R.id.item_userInformation_btv_personalityTagLayout).setBackgroundResource(R.drawable.shape_solid_192847_stroke_none_radius_13_5);
					((ImageView)root.findViewById(R.id.item_userInformation_btv_personalityTagIcon)).setImageResource(R.drawable.interest_personality_label);
				}
			}
		}

		void bindData(TagItemEntity item) {
			if (null != item) {
				if(mTextView != null) {
					mTextView.setText(item.getTitle());
				}
			} else {
				if(mTextView != null) {
					mTextView.setText("");
				}
			}
		}
	}

    public void setTextColor(int color) {
        this.color = color;
    }
}
