/*
 * Shows sticker category names as a row of tabs with one selected position, in the same way as the
 * music tab adapter. A click on an unselected tab only calls TabClickListener. The highlight moves
 * when the caller invokes setSelectedPosition, which rebinds the old and new rows. The selected
 * tab uses the larger font and is disabled, and the others use the normal font and stay enabled.
 */
package com.pelnoren.chunk.controller.adapter.mood.edit.sticker;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.mood.edit.MoodStickerCategoryEntity;
import com.pelnoren.party.R;

import java.util.List;

public class MoodEditStickerComponentTabAdapter extends BaseRecyclerViewAdapter<MoodEditStickerComponentTabAdapter.InnerHolder> {
	private List<MoodStickerCategoryEntity> mCategories;
	private TabClickListener mListener;
	/**
	 * Defaults to 0, so the first tab is selected before any call to setSelectedPosition.
	 */
	private int mSelectedPosition;
	private final int fontLargerPixelSize;
	private final int fontNormalPixelSize;
	private final View.OnClickListener mClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof InnerHolder) {
				onItemClicked(((InnerHolder) tag).position);
			}
		}
	};

	public MoodEditStickerComponentTabAdapter(Resources resources) {
		fontLargerPixelSize = resources.getDimensionPixelSize(R.dimen.font_larger);
		fontNormalPixelSize = resources.getDimensionPixelSize(R.dimen.font_normal);
	}

	public void setListener(TabClickListener listener) {
		mListener = listener;
	}

	public void refresh(List<MoodStickerCategoryEntity> categories) {
		// The size is taken before the swap so that notify can compare it with the new list; null
		// counts as 0.
		final int oldSize = getItemCount();
		mCategories = categories;
		notify(oldSize);
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	/**
	 * For example, moving from 0 to 3 notifies only rows 0 and 3; an equal value changes nothing.
	 */
	public void setSelectedPosition(int selectedPosition) {
		if (mSelectedPosition != selectedPosition) {
			int oldSelectedPosition = mSelectedPosition;
			mSelectedPosition = selectedPosition;
			notifyItemChanged(oldSelectedPosition);
			notifyItemChanged(selectedPosition);
		}
	}

	@Override
	public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mood_edit_image_tabs, parent, false));
	}

	@Override
	public void onBindViewHolder(InnerHolder holder, int position) {
		holder.bindData(position, getCategory(position));
	}

	/**
	 * Returns null when the index is negative, lies beyond the list, or no list is set; bindData
	 * then leaves the tab text as it was.
	 */
	public MoodStickerCategoryEntity getCategory(int position) {
		MoodStickerCategoryEntity category = null;
		if (position >= 0 && mCategories != null && mCategories.size() > position) {
			category = mCategories.get(position);
		}
		return category;
	}


	@Override
	public int getItemCount() {
		return mCategories == null ? 0 : mCategories.size();
	}

	private void onItemClicked(int position) {
		// Clicking the tab that is already selected does nothing.
		if (position != mSelectedPosition) {
			if (mListener != null) {
				mListener.onPositionClicked(position);
			}
		}
	}

	public interface TabClickListener {
		void onPositionClicked(int position);
	}

	public class InnerHolder extends RecyclerView.ViewHolder {
		private final TextView mTextView;
		protected int position;

		private InnerHolder(View itemView) {
			super(itemView);
			// The view carries its holder as its tag so the shared click listener can read the
			// bound position. A root view that is not a TextView leaves the holder without text or
			// clicks.
			if (itemView instanceof TextView) {
				mTextView = (TextView) itemView;
				mTextView.setTag(this);
				mTextView.setOnClickListener(mClickListener);
			} else {
				mTextView = null;
			}
		}

		private void bindData(int position, MoodStickerCategoryEntity item) {
			this.position = position;
			if (mTextView != null) {
				if (position == mSelectedPosition) {
					mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontLargerPixelSize);
					mTextView.setEnabled(false);
				} else {
					mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontNormalPixelSize);
					mTextView.setEnabled(true);
				}

				if (item != null) {
					mTextView.setText(item.getCategoryName());
				}
			}
		}
	}
}
