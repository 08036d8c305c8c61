/*
 * Shows music category names as a row of tabs and tracks one selected position. A click on an
 * unselected tab is only reported to TabClickListener. mSelectedPosition changes solely through
 * setSelectedPosition, so the listener must call it for the highlight to move. The selected tab is
 * drawn with the larger font and disabled, and the others with the normal font and enabled.
 */
package com.pelnoren.chunk.controller.adapter.mood.edit.music;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.mood.edit.MoodMusicCategoryEntity;
import com.pelnoren.party.R;

import java.util.List;

public class MoodEditMusicComponentTabAdapter extends BaseRecyclerViewAdapter<MoodEditMusicComponentTabAdapter.InnerHolder> {
	private final int fontLargerPixelSize;
	private final int fontNormalPixelSize;
	private List<MoodMusicCategoryEntity> mCategories;
	/**
	 * Starts at 0, so the first tab counts as selected until setSelectedPosition is called.
	 */
	private int mSelectedPosition;
	private TabClickListener mListener;
	private final View.OnClickListener mClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof InnerHolder) {
				onItemClicked(((InnerHolder) tag).position);
			}
		}
	};

	public MoodEditMusicComponentTabAdapter(Resources resources) {
		fontLargerPixelSize = resources.getDimensionPixelSize(R.dimen.font_larger);
		fontNormalPixelSize = resources.getDimensionPixelSize(R.dimen.font_normal);
	}

	public void setListener(TabClickListener listener) {
		mListener = listener;
	}

	public void refresh(List<MoodMusicCategoryEntity> categories) {
		// The count is read before the list is replaced, so notify receives the size from before
		// the swap; a null list counts as 0.
		final int oldSize = getItemCount();
		mCategories = categories;
		notify(oldSize);
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	/**
	 * Only the previous and new rows are rebound; for example, moving from 2 to 5 notifies rows 2
	 * and 5. Passing the current value does nothing.
	 */
	public void setSelectedPosition(int selectedPosition) {
		if (mSelectedPosition != selectedPosition) {
			int oldSelected = mSelectedPosition;
			mSelectedPosition = selectedPosition;
			notifyItemChanged(oldSelected);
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
	 * Returns null for a negative index, an index past the end, or when no list has been set.
	 */
	public MoodMusicCategoryEntity getCategory(int position) {
		MoodMusicCategoryEntity category = null;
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
		// A click on the tab that is already selected is ignored.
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
		protected int position;
		private final TextView mTextView;

		private InnerHolder(View itemView) {
			super(itemView);
			// The holder tags its view with itself so the shared click listener can read the
			// position stored at bind time. If the layout root is not a TextView, the holder shows
			// nothing and takes no clicks.
			if (itemView instanceof TextView) {
				mTextView = (TextView) itemView;
				mTextView.setTag(this);
				mTextView.setOnClickListener(mClickListener);
			} else {
				mTextView = null;
			}
		}

		private void bindData(int position, MoodMusicCategoryEntity item) {
			this.position = position;
			if (mTextView != null) {
				if (position == mSelectedPosition) {
					mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontLargerPixelSize);
					mTextView.setEnabled(false);
				} else {
					mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontNormalPixelSize);
					mTextView.setEnabled(true);
				}

				// With a null category the text is left as it was, so a recycled tab keeps its
				// earlier name.
				if (item != null) {
					mTextView.setText(item.getCategoryName());
				}
			}
		}
	}
}
