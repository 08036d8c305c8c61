/*
 * Chat effect variant of the dress adapter, with the same row layout: each non-empty list gets a
 * title row, a spacer row and its items padded to an even count. Each item shows a preview image,
 * name and intro. It also shows an effect icon when hasEffect is set, the new and applied marks,
 * and a border driven by the base adapter's isSelected flag. Row clicks find the holder from the
 * view tag and move the base selection. The holder's image callbacks set the preview's scale type
 * and, on success, its visibility.
 */
package com.pelnoren.chunk.controller.adapter.dress.v2;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

import java.util.List;

public final class ChatEffectAdapter extends AbsDressAdapter {

	/**
	 * The row's tag holds the holder, and its last bound info becomes the selection.
	 */
	private final View.OnClickListener mClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof ChatHolder) {
				ChatHolder holder = (ChatHolder) tag;
				notifySelectedPositionChanged(holder);
			}
		}
	};

	public ChatEffectAdapter(int tab) {
		super(tab, LoadImageUtils.getBuilder().setDuplicateLoadUriToDisplay(false).build());
	}

	@Override
	protected int onQueryItemViewType(int position, List<DressDetailsInfo> ownedItems, List<DressDetailsInfo> othersItems) {
		int preCount = 0;
		int viewType = 0;
		int currCount = 0;
		int count = ownedItems == null ? 0 : ownedItems.size();
		if (count > 0) {
			if (count % 2 == 1) {
				count++;
			}
			currCount = count;
			if (position == preCount) {
				viewType = VIEW_TYPE_OWNED_TITLE;
			} else if (position == preCount + 1) {
				viewType = VIEW_TYPE_TITLE_SPACE_OWNED;
			} else if (position < currCount + 2) {
				viewType = VIEW_TYPE_ITEM;
			} else {
				currCount += 2;
			}
		}
		// Owned rows are already decided here. Any other position is offset into the others
		// section, or counts as an item when that section is empty.
		if (viewType == 0) {
			position -= currCount;
			count = othersItems == null ? 0 : othersItems.size();
			if (count > 0) {
				if (position == 0) {
					viewType = VIEW_TYPE_OTHERS_TITLE;
				} else if (position == 1) {
					viewType = VIEW_TYPE_TITLE_SPACE_OTHERS;
				} else {
					viewType = VIEW_TYPE_ITEM;
				}
			} else {
				viewType = VIEW_TYPE_ITEM;
			}
		}
		return viewType;
	}

	@Override
	protected int onQueryItemCount(List<DressDetailsInfo> ownedItems, List<DressDetailsInfo> othersItems) {
		int count = 0;
		int ownedCount = ownedItems == null ? 0 : ownedItems.size();
		if (ownedCount % 2 == 1) {
			ownedCount++;
		}
		int othersCount = othersItems == null ? 0 : othersItems.size();
		if (othersCount % 2 == 1) {
			othersCount++;
		}
		count = ownedCount + othersCount + (ownedCount != 0 ? 2 : 0) + (othersCount != 0 ? 2 : 0);
		return count;
	}

	@Override
	protected DressDetailsInfo onQueryItem(int position, List<DressDetailsInfo> ownedItems, List<DressDetailsInfo> othersItems) {
		if (position < 0) return null;
		int count = 0;
		int ownedCount = ownedItems == null ? 0 : ownedItems.size();
		if (ownedCount > 0) {
			position -= 2;
			if (ownedCount % 2 == 1) {
				ownedCount++;
			}
			if (position < ownedCount) {
				return position < ownedItems.size() ? ownedItems.get(position) : null;
			}
		}
		count = position - ownedCount;
		int othersCount = othersItems == null ? 0 : othersItems.size();
		if (othersCount > 0) {
			count -= 2;
			if (count < othersCount) {
				return count < othersItems.size() ? othersItems.get(count) : null;
			}
		}
		return null;
	}


	@Override
	protected AbsInnerHolder onCreateTypeItemViewHolder(ViewGroup parent) {
		return new ChatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dress_chat_effect, parent, false), options);
	}

	protected class ChatHolder extends AbsIconHolder implements ImageLoadingListener {

		private final FrameLayout itemDressChat_aafl_frame;
		private final BaseTextView itemDressChat_tv_name;
		private final AppCompatImageView itemDressPanel_iv_hasEffect;
		private final BaseTextView itemDressChat_tv_ownFlavour;
		private final ImageView itemDressChat_iv_new;
		private final ImageView itemDressChat_iv_selected;
		private final ImageView itemDressChat_iv_effectPreview;

		public ChatHolder(View itemView, DisplayImageOptions options) {
			super(itemView, options);
			itemDressChat_aafl_frame = itemView.findViewById(R.id.itemDressChat_aafl_frame);
			itemDressChat_tv_name = itemView.findViewById(R.id.itemDressChat_tv_name);
			itemDressPanel_iv_hasEffect = itemView.findViewById(R.id.itemDressPanel_iv_hasEffect);
			itemDressChat_tv_ownFlavour = itemView.findViewById(R.id.itemDressChat_tv_ownFlavour);
			itemDressChat_iv_new = itemView.findViewById(R.id.itemDressChat_iv_new);
			itemDressChat_iv_selected = itemView.findViewById(R.id.itemDressChat_iv_selected);
			itemDressChat_iv_effectPreview = itemView.findViewById(R.id.itemDressChat_iv_effectPreview);
			// With the tag set, one shared click listener serves every holder.
			itemView.setTag(this);
			itemView.setOnClickListener(mClickListener);
		}

		@Override
		protected void onBindData(int position, DressDetailsInfo holderInfo, boolean isSelected) {
			if (holderInfo != null) {
				ImageLoader.ins().displayImage(holderInfo.getImage(), itemDressChat_iv_effectPreview, options, this);
				itemDressChat_tv_name.setText(holderInfo.getName());
				itemDressPanel_iv_hasEffect.setVisibility(holderInfo.hasEffect() ? View.VISIBLE : View.GONE);
				itemDressChat_tv_ownFlavour.setText(holderInfo.getIntro());
				itemDressChat_iv_new.setVisibility(holderInfo.hasNew() ? View.VISIBLE : View.GONE);
				if (holderInfo.hasApply()) {
					itemDressChat_iv_selected.setVisibility(View.VISIBLE);
					notifyUsingPositionChanged(this, false);
				} else {
					itemDressChat_iv_selected.setVisibility(View.GONE);
				}
				if (isSelected) {
					itemDressChat_aafl_frame.setBackgroundResource(R.drawable.select_dress_gray_border_bg);
				} else {
					itemDressChat_aafl_frame.setBackground(null);
				}
			} else {
				itemDressChat_tv_name.setText("");

				// The blank slot also passes this holder as the load listener, as the item branch
				// does.
				ImageLoader.ins().displayImage("", itemDressChat_iv_effectPreview, options, this);
				itemDressChat_tv_ownFlavour.setText("");
				itemDressPanel_iv_hasEffect.setVisibility(View.GONE);
				itemDressChat_iv_new.setVisibility(View.GONE);
				itemDressChat_iv_selected.setVisibility(View.GONE);
				itemDressChat_aafl_frame.setBackground(null);
			}
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// Empties the preview while the new image loads, so a recycled row shows nothing
			// stale.
			itemDressChat_iv_effectPreview.setImageDrawable(null);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// On failure the default drawable is shown centered inside; a successful load restores
			// FIT_CENTER.
			itemDressChat_iv_effectPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			itemDressChat_iv_effectPreview.setImageResource(R.drawable.me_dress_show_default);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Also makes the preview visible, which nothing else in this adapter does.
			itemDressChat_iv_effectPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			itemDressChat_iv_effectPreview.setImageBitmap(loadedImage);
			itemDressChat_iv_effectPreview.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	}
}
