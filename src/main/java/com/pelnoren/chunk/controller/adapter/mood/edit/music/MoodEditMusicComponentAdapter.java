/*
 * Fills a RecyclerView grid of mood music entries through BaseMoreAdapter, whose createHolder,
 * getLayoutId and convert hooks are implemented here. convert hands each entity to
 * InnerHolder.onBindHolder, which subscribes to three live properties of the entity: download
 * state, download progress and selection. The card, name, progress circle and playing animation
 * are then repainted from those callbacks. Card clicks read the entity back from the card's tag,
 * so each row reports whichever entity was bound to it last.
 */
package com.pelnoren.chunk.controller.adapter.mood.edit.music;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription;
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar;
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.model.mood.edit.AbsMoodResourceEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.party.R;

public class MoodEditMusicComponentAdapter extends BaseMoreAdapter<MoodMusicEntity> {
	/**
	 * Both text colors are resolved once from the context here and reused by every holder:
	 * colorWhite_70 for an unselected name and colorff6529 for a selected one.
	 */
	private final int colorWhite_70;
	private final int colorff6529;
	private MoodEditMusicComponentAdapterListener mListener;
	/**
	 * One listener serves every card. It relies on onBindHolder storing the entity as the card's
	 * tag, and it does nothing when the tag is null or no listener is set.
	 */
	private final View.OnClickListener mClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof MoodMusicEntity && mListener != null) {
				mListener.onMoodMusicClicked((MoodMusicEntity) tag);
			}
		}
	};

	public MoodEditMusicComponentAdapter(Context context) {
		colorWhite_70 = ContextCompat.getColor(context, R.color.yc_white_70);
		colorff6529 = ContextCompat.getColor(context, R.color.color_ff6529);
	}

	public void setListener(MoodEditMusicComponentAdapterListener listener) {
		mListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder createHolder(View realContentView, int viewType) {
		return new InnerHolder(realContentView);
	}

	@Override
	public int getLayoutId(int viewType) {
		return R.layout.item_mood_edit_music_musics;
	}

	@Override
	public void convert(RecyclerView.ViewHolder holder, int position, MoodMusicEntity moodMusicEntity) {
		if (holder instanceof InnerHolder) {
			((InnerHolder) holder).onBindHolder(moodMusicEntity);
		}
	}

	/**
	 * The holder implements all three binder callbacks itself, so each subscription made in
	 * onBindHolder passes the holder as its receiver.
	 */
	protected class InnerHolder extends RecyclerView.ViewHolder implements AbsMoodResourceEntity.MoodResourceSelectedBinder, AbsMoodResourceEntity.MoodResourceDownloadProgressBinder, AbsMoodResourceEntity.MoodResourceDownloadStateBinder {
		private final LinearLayout moodEditMusicComponentItem_ll_card;
		private final TextView moodEditMusicComponentItem_tv_name;
		private final SimpleCircleProgressBar moodEditMusicComponentItem_scpb_progress;
		private final ImageView moodEditMusicComponentItem_iv_playing;

		/**
		 * Slot 0 holds the download-state subscription, slot 1 the progress subscription and slot
		 * 2 the selection subscription.
		 */
		private final DataBindingSubscription[] mSubscriptions = new DataBindingSubscription[3];
		private MoodMusicEntity mHolderItem;

		private InnerHolder(View itemView) {
			super(itemView);
			moodEditMusicComponentItem_ll_card = (LinearLayout) itemView.findViewById(R.id.moodEditMusicComponentItem_ll_card);
			moodEditMusicComponentItem_tv_name = (TextView) itemView.findViewById(R.id.moodEditMusicComponentItem_tv_name);
			moodEditMusicComponentItem_scpb_progress = (SimpleCircleProgressBar) itemView.findViewById(R.id.moodEditMusicComponentItem_scpb_progress);
			moodEditMusicComponentItem_iv_playing = (ImageView) itemView.findViewById(R.id.moodEditMusicComponentItem_iv_playing);

			moodEditMusicComponentItem_ll_card.setOnClickListener(mClickListener);
		}

		private void onBindHolder(MoodMusicEntity item) {
			mHolderItem = item;
			// Old subscriptions are released before rebinding. Without this, a recycled holder
			// would keep getting callbacks from the entity it showed before and would repaint this
			// row with that entity's state. With a null item all three slots end up empty, and the
			// views keep their previous content.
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

			// The tag is set even when item is null, so a click on that row finds no entity and is
			// ignored.
			moodEditMusicComponentItem_ll_card.setTag(item);
			if (item != null) {
				// This is the initial visibility only. The selection callback below overrides it,
				// hiding the progress while selected and showing it again when deselected unless
				// the file is already local.
				moodEditMusicComponentItem_scpb_progress.setVisibility(item.haslocalFile() ? View.GONE : View.VISIBLE);
				moodEditMusicComponentItem_tv_name.setText(item.getName());

				// Binding with true appears to deliver the current value at once. Order matters
				// here: if the selection is applied after the download callbacks, it can undo the
				// progress visibility they depend on. The download progress (slot 1) is bound first
				// for that reason.
				mSubscriptions[1] = item.bind(MoodMusicEntity.BIND_DOWNLOAD_PROGRESS, this, true);
				mSubscriptions[0] = item.bind(MoodMusicEntity.BIND_DOWNLOAD_STATE, this, true);
				mSubscriptions[2] = item.bind(MoodMusicEntity.BIND_SELECTED, this, true);
			}
		}

		/**
		 * When selected, the card gets a red stroke and the name uses colorff6529. A freshly
		 * loaded frame animation starts on the playing icon, and the progress circle is hidden.
		 * Deselecting reverses each step, but the progress circle returns only when mHolderItem
		 * has no local file.
		 */
		@Override
		public void onSelectedChanged(boolean selected) {
			if (selected) {
				moodEditMusicComponentItem_ll_card.setBackgroundResource(R.drawable.shape_solid_none_stroke_red_1_5dp_radius_5dp);
				moodEditMusicComponentItem_tv_name.setTextColor(colorff6529);

				moodEditMusicComponentItem_iv_playing.setImageResource(R.drawable.animation_list_mood_edit_music_playing);
				Drawable drawable = moodEditMusicComponentItem_iv_playing.getDrawable();
				if (drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).start();
				}

				moodEditMusicComponentItem_iv_playing.setVisibility(View.VISIBLE);

				moodEditMusicComponentItem_scpb_progress.setVisibility(View.GONE);
			} else {
				moodEditMusicComponentItem_ll_card.setBackground(null);
				moodEditMusicComponentItem_tv_name.setTextColor(colorWhite_70);

				moodEditMusicComponentItem_iv_playing.setVisibility(View.GONE);
				moodEditMusicComponentItem_scpb_progress.setVisibility(mHolderItem != null && mHolderItem.haslocalFile() ? View.GONE : View.VISIBLE);

				// The animation is stopped and the drawable dropped so that the hidden icon holds
				// no running animation; the next selection loads a new one.
				Drawable drawable = moodEditMusicComponentItem_iv_playing.getDrawable();
				if (drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).stop();
				}
				moodEditMusicComponentItem_iv_playing.setImageDrawable(null);
			}
		}

		/**
		 * The callback passes progress first, but the bar takes max first; for example, progress
		 * 30 with total 120 becomes setMaxAndProgress(120, 30).
		 */
		@Override
		public void onDownloadingProgressChanged(int progress, int total) {
			moodEditMusicComponentItem_scpb_progress.setMaxAndProgress(total, progress);
		}

		/**
		 * When not downloaded, progress resets to 0 and the download icon becomes the bar
		 * background. The exception is an entity with a local file, whose background stays empty
		 * as for a finished download.
		 */
		@Override
		public void onDownloadStateChanged(boolean isDownloaded) {
			if (isDownloaded) {
				moodEditMusicComponentItem_scpb_progress.setBackground(null);
			} else {
				moodEditMusicComponentItem_scpb_progress.setProgress(0L);
				if (mHolderItem != null && mHolderItem.haslocalFile()) {
					moodEditMusicComponentItem_scpb_progress.setBackground(null);
				} else {
					moodEditMusicComponentItem_scpb_progress.setBackgroundResource(R.drawable.mood_edit_public_download);
				}
			}
		}
	}

	/**
	 * Receives the entity of the clicked card; the adapter itself never changes selection.
	 */
	public interface MoodEditMusicComponentAdapterListener {
		void onMoodMusicClicked(MoodMusicEntity musicEntity);
	}
}
