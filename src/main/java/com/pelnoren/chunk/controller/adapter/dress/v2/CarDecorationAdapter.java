/*
 * Car decoration variant of the dress adapter. Each non-empty list becomes a title row, a spacer
 * row and its items padded to an even count. Each item is bound as an image with name, intro, a
 * new mark, an applied mark and a selection border. onQueryItemCount, onQueryItemViewType and
 * onQueryItem must agree on this layout, because the base adapter asks all three about the same
 * positions. Clicks reach the base selection logic through the holder stored as the row's tag, and
 * the image load callbacks set the car image's scale type.
 */
package com.pelnoren.chunk.controller.adapter.dress.v2;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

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

public final class CarDecorationAdapter extends AbsDressAdapter {

	/**
	 * The tag leads back to the holder, and the holder's last bound info becomes the selection.
	 */
	private final View.OnClickListener mClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof CarDecorationHolder) {
				CarDecorationHolder holder = (CarDecorationHolder) tag;
				notifySelectedPositionChanged(holder);
			}
		}
	};

	public CarDecorationAdapter(int tab) {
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
		// Reached when there are no owned items or the position lies past them. If others is
		// empty, every remaining position counts as an item, so this never returns 0.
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
		// Skips headers to reach an item, and padding slots return null. With 3 owned, position 5
		// gives 5 - 2 = 3: inside the padded 4 but not below the size 3, so null. With 5 others,
		// position 8 gives 8 - 2 - 4 - 2 = 0, the first others item.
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
		return new CarDecorationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dress_car_decoration, parent, false), options);
	}

	protected class CarDecorationHolder extends AbsIconHolder implements ImageLoadingListener {

		private final FrameLayout itemDressCarDecoration_aafl_frame;
		private final BaseTextView itemDressCarDecoration_tv_name;
		private final BaseTextView itemDressCarDecoration_tv_ownFlavour;
		private final ImageView itemDressCarDecoration_iv_new;
		private final ImageView itemDressCarDecoration_iv_selected;
		private final ImageView itemDressCarDecoration_iv_car;

		public CarDecorationHolder(View itemView, DisplayImageOptions options) {
			super(itemView, options);
			itemDressCarDecoration_aafl_frame = itemView.findViewById(R.id.itemDressCarDecoration_aafl_frame);
			itemDressCarDecoration_tv_name = itemView.findViewById(R.id.itemDressCarDecoration_tv_name);
			itemDressCarDecoration_tv_ownFlavour = itemView.findViewById(R.id.itemDressCarDecoration_tv_ownFlavour);
			itemDressCarDecoration_iv_new = itemView.findViewById(R.id.itemDressCarDecoration_iv_new);
			itemDressCarDecoration_iv_selected = itemView.findViewById(R.id.itemDressCarDecoration_iv_selected);
			itemDressCarDecoration_iv_car = itemView.findViewById(R.id.itemDressCarDecoration_iv_car);
			// With the tag set, one shared click listener serves every holder.
			itemView.setTag(this);
			itemView.setOnClickListener(mClickListener);
		}

		@Override
		protected void onBindData(int position, DressDetailsInfo holderInfo, boolean isSelected) {
			// For applied items, notifyUsingPositionChanged is called without notify and only
			// records this row as in use. A null info is a padding slot, so every view is cleared
			// and a recycled row shows nothing.
			if (holderInfo != null) {
				ImageLoader.ins().displayImage(holderInfo.getImage(), itemDressCarDecoration_iv_car, options, this);
				itemDressCarDecoration_tv_name.setText(holderInfo.getName());
				itemDressCarDecoration_tv_ownFlavour.setText(holderInfo.getIntro());
				itemDressCarDecoration_iv_new.setVisibility(holderInfo.hasNew() ? View.VISIBLE : View.GONE);
				if (holderInfo.hasApply()) {
					itemDressCarDecoration_iv_selected.setVisibility(View.VISIBLE);
					notifyUsingPositionChanged(this, false);
				} else {
					itemDressCarDecoration_iv_selected.setVisibility(View.GONE);
				}
				if (isSelected) {
					itemDressCarDecoration_aafl_frame.setBackgroundResource(R.drawable.select_dress_gray_border_bg);
				} else {
					itemDressCarDecoration_aafl_frame.setBackground(null);
				}
			} else {
				itemDressCarDecoration_tv_name.setText("");
				// The blank slot passes no load listener, unlike the item branch.
				ImageLoader.ins().displayImage("", itemDressCarDecoration_iv_car, options);
				itemDressCarDecoration_tv_ownFlavour.setText("");
				itemDressCarDecoration_iv_new.setVisibility(View.GONE);
				itemDressCarDecoration_iv_selected.setVisibility(View.GONE);
				itemDressCarDecoration_aafl_frame.setBackground(null);
			}
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// Drops the previous bitmap, so a recycled row shows no old car while loading.
			itemDressCarDecoration_iv_car.setImageDrawable(null);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// On failure the default drawable is shown centered inside, and a successful load
			// switches back to FIT_CENTER, so each outcome sets its own scale type.
			itemDressCarDecoration_iv_car.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			itemDressCarDecoration_iv_car.setImageResource(R.drawable.me_dress_show_default);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			itemDressCarDecoration_iv_car.setScaleType(ImageView.ScaleType.FIT_CENTER);
			itemDressCarDecoration_iv_car.setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	}


}
