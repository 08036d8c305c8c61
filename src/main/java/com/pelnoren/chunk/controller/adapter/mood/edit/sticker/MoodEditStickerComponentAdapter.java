/*
 * Fills a RecyclerView grid of mood stickers through BaseMoreAdapter. convert passes each entity
 * to InnerHolder.onBindHolder, which loads the sticker's first-frame image and subscribes to its
 * download state and download progress. Unlike the music list, there is no selection callback, so
 * a sticker card shows only its image and the download progress circle. Card clicks pass the
 * entity stored in the frame's tag to the listener.
 */
package com.pelnoren.chunk.controller.adapter.mood.edit.sticker;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription;
import com.pelnoren.chunk.app.widget.AutoAdaptHeightFrameLayout;
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar;
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.model.mood.edit.AbsMoodResourceEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickerEntity;
import com.pelnoren.party.R;

import java.util.List;

public class MoodEditStickerComponentAdapter extends BaseMoreAdapter<MoodStickerEntity> {
	/**
	 * Built once and used for every first-frame image load in this adapter.
	 */
	private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.personalpage_mood_defaul_dark).build();
	private MoodEditStickerComponentAdapterListener mListener;
	/**
	 * Shared by every card; it does nothing when the tag holds no sticker or no listener is set.
	 */
	private final View.OnClickListener mClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof MoodStickerEntity && mListener != null) {
				mListener.onMoodStickerClicked((MoodStickerEntity) tag);
			}
		}
	};
	private List<MoodStickerEntity> mStickers;

	public void setListener(MoodEditStickerComponentAdapterListener listener) {
		mListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder createHolder(View realContentView, int viewType) {
		return new InnerHolder(realContentView);
	}

	@Override
	public int getLayoutId(int viewType) {
		return R.layout.item_mood_edit_sticker_stickers;
	}

	@Override
	public void convert(RecyclerView.ViewHolder holder, int position, MoodStickerEntity moodStickerEntity) {
		if (holder instanceof InnerHolder) {
			((InnerHolder) holder).onBindHolder(moodStickerEntity);
		}
	}

	protected class InnerHolder extends RecyclerView.ViewHolder implements AbsMoodResourceEntity.MoodResourceDownloadProgressBinder, AbsMoodResourceEntity.MoodResourceDownloadStateBinder {
		private final AutoAdaptHeightFrameLayout moodEditStickerComponentItem_aahfl_frame;
		private final ImageView moodEditStickerComponentItem_iv_image;
		private final SimpleCircleProgressBar moodEditStickerComponentItem_scpb_progress;

		private final DataBindingSubscription[] mSubscriptions = new DataBindingSubscription[3];
		private MoodStickerEntity mHolderItem;

		private InnerHolder(View itemView) {
			super(itemView);

			moodEditStickerComponentItem_aahfl_frame = (AutoAdaptHeightFrameLayout) itemView.findViewById(R.id.moodEditStickerComponentItem_aahfl_frame);
			moodEditStickerComponentItem_iv_image = (ImageView) itemView.findViewById(R.id.moodEditStickerComponentItem_iv_image);
			moodEditStickerComponentItem_scpb_progress = (SimpleCircleProgressBar) itemView.findViewById(R.id.moodEditStickerComponentItem_scpb_progress);

			moodEditStickerComponentItem_aahfl_frame.setOnClickListener(mClickListener);
		}

		private void onBindHolder(MoodStickerEntity item) {
			mHolderItem = item;
			// Every slot is released before rebinding so that a recycled holder stops getting
			// callbacks from the sticker it showed before. For a null item the tag is cleared and
			// the slots stay empty, while the image and progress keep their previous state.
			if (mSubscriptions[0] != null) {
				mSubscriptions[0].unbind();
				mSubscriptions[0] = null;
			}
			if (mSubscriptions[1] != null) {
				mSubscriptions[1].unbind();
				mSubscriptions[1] = null;
			}
			if (mSubscriptions[2] != null) {
				mSubscriptions[2].unbind();
				mSubscriptions[2] = null;
			}

			moodEditStickerComponentItem_aahfl_frame.setTag(item);
			if (item != null) {
				// This sets only the initial visibility, hiding the circle when the sticker file
				// is already local. Later callbacks change the circle's background and progress
				// but not its visibility.
				moodEditStickerComponentItem_scpb_progress.setVisibility(item.haslocalFile() ? View.GONE : View.VISIBLE);
				ImageLoader.ins().displayImage(item.getFirstFrameUrl(), moodEditStickerComponentItem_iv_image, mOptions);

				// Slot 0 takes the download-state subscription and slot 1 the progress
				// subscription. Here state is bound before progress, the reverse of the music
				// list.
				mSubscriptions[0] = item.bind(MoodStickerEntity.BIND_DOWNLOAD_STATE, this, true);
				mSubscriptions[1] = item.bind(MoodStickerEntity.BIND_DOWNLOAD_PROGRESS, this, true);
			}
		}

		/**
		 * The bar's max is total and its progress is progress; for example, 45 of 90 becomes
		 * setMaxAndProgress(90, 45).
		 */
		@Override
		public void onDownloadingProgressChanged(int progress, int total) {
			moodEditStickerComponentItem_scpb_progress.setMaxAndProgress(total, progress);
		}

		/**
		 * Downloaded clears the bar background. Not downloaded resets progress to 0 and shows the
		 * download icon, unless a local file already exists, in which case the background is
		 * cleared instead.
		 */
		@Override
		public void onDownloadStateChanged(boolean isDownloaded) {
			if (isDownloaded) {
				moodEditStickerComponentItem_scpb_progress.setBackground(null);
			} else {
				moodEditStickerComponentItem_scpb_progress.setProgress(0L);
				if (mHolderItem != null && mHolderItem.haslocalFile()) {
					moodEditStickerComponentItem_scpb_progress.setBackground(null);
				} else {
					moodEditStickerComponentItem_scpb_progress.setBackgroundResource(R.drawable.mood_edit_public_download);
				}
			}
		}
	}

	/**
	 * Receives the sticker whose card was clicked.
	 */
	public interface MoodEditStickerComponentAdapterListener {
		void onMoodStickerClicked(MoodStickerEntity stickerEntity);
	}
}
