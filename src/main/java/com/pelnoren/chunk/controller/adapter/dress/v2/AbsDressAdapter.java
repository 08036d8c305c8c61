/*
 * Base adapter for a two-section dress list: subclasses decide how the owned and others lists
 * become rows, including title rows, through the onQuery methods, while this class keeps the lists
 * and the selected and in-use state. refreshData swaps the lists and takes the first applied owned
 * entry as the in-use item. Bound item holders then report their position back through
 * notifyUsingPositionChanged, and clicks go through notifySelectedPositionChanged to the listener.
 * Selected and in-use state are each an info reference plus an adapter position, with -1 meaning
 * none, and are matched by identity. clearNewStatus sets a flag that makes each later bind clear
 * the item's new mark.
 */
package com.pelnoren.chunk.controller.adapter.dress.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

import java.util.List;

public abstract class AbsDressAdapter extends BaseRecyclerViewAdapter<AbsDressAdapter.AbsInnerHolder> {

	/**
	 * View type codes returned by onQueryItemViewType. Each of the four title codes inflates a
	 * fixed layout in onCreateViewHolder; any other value, including 5, goes to
	 * onCreateTypeItemViewHolder.
	 */
	protected final int VIEW_TYPE_OWNED_TITLE = 1;
	protected final int VIEW_TYPE_OTHERS_TITLE = 2;
	protected final int VIEW_TYPE_TITLE_SPACE_OWNED = 3;
	protected final int VIEW_TYPE_TITLE_SPACE_OTHERS = 4;
	protected final int VIEW_TYPE_ITEM = 5;

	private List<DressDetailsInfo> mOwnedItems;
	private List<DressDetailsInfo> mOthersItems;

	/**
	 * Clicked item and its adapter position, with -1 meaning nothing is selected. bindData
	 * compares this reference with the holder's info to decide the isSelected flag.
	 */
	private DressDetailsInfo mSelectedInfo;
	private int mSelectedPosition = -1;

	/**
	 * Item currently applied, and its position. refreshData sets the info but leaves the position
	 * at -1; the first bind of that item's holder fills in the position through
	 * notifyUsingPositionChanged(holder, false).
	 */
	private DressDetailsInfo mUsingInfo;
	private int mUsingPosition = -1;
	private DressAdapterListener mListener;
	private boolean clearNewTags;
	protected final DisplayImageOptions options;
	/**
	 * Tab identifier handed back unchanged in every onItemSelected call.
	 */
	private final int mTab;

	public AbsDressAdapter(int tab, DisplayImageOptions options) {
		mTab = tab;
		this.options = options;
	}

	public void setListener(DressAdapterListener listener) {
		mListener = listener;
	}

	/**
	 * The count is read before the lists change, so notify receives the old range. The selection
	 * is not reset here: mSelectedInfo stays set, and a row shows as selected only where that same
	 * instance is bound again.
	 */
	public final void refreshData(List<DressDetailsInfo> owned, List<DressDetailsInfo> others) {
		int oldRange = getItemCount();
		mOwnedItems = owned;
		mOthersItems = others;
		mUsingInfo = null;
		mUsingPosition = -1;
		// Scans the owned items in order and keeps the first one whose hasApply is true. An
		// IndexOutOfBoundsException ends the scan silently, keeping whatever was found so far.
		// Items in the others list are never considered.
		if (owned != null) {
			try {
				for (int i = 0; i < owned.size(); i++) {
					DressDetailsInfo temp = owned.get(i);
					if (temp != null && temp.hasApply()) {
						mUsingInfo = temp;
						break;
					}
				}
			} catch (IndexOutOfBoundsException ignore) {
			}
		}
		notify(oldRange);
	}

	public final void clearSeletcedStatus() {
		// The old row is redrawn before its position is reset to -1, so on rebind it loses its
		// border.
		if (mSelectedInfo != null) {
			mSelectedInfo = null;
			notifyItemChanged(mSelectedPosition);
			mSelectedPosition = -1;
		}
	}

	@Override
	public final AbsInnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final AbsInnerHolder holder;
		if (viewType == VIEW_TYPE_OWNED_TITLE) {
			holder = new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dress_owned_title, parent, false));
		} else if (viewType == VIEW_TYPE_OTHERS_TITLE) {
			holder = new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dress_others_title, parent, false));
		} else if (viewType == VIEW_TYPE_TITLE_SPACE_OWNED) {
			holder = new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dress_title_space, parent, false));
		} else if (viewType == VIEW_TYPE_TITLE_SPACE_OTHERS) {
			holder = new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dress_title_space_others, parent, false));
		} else {
			holder = onCreateTypeItemViewHolder(parent);
		}
		return holder;
	}

	protected final void notifySelectedPositionChanged(AbsInnerHolder holder) {
		// Ignores null holders, holders with no info (padding slots) and clicks on the item that
		// is already selected. Otherwise the old and new rows are both redrawn and the listener is
		// told; moving from position 3 to 5 redraws 3 and then 5.
		if (holder != null && holder.mHolderInfo != null && mSelectedInfo != holder.mHolderInfo) {
			int preUsingPosition = mSelectedPosition;
			mSelectedPosition = holder.mPosition;
			mSelectedInfo = holder.mHolderInfo;
			if (preUsingPosition != -1) {
				notifyItemChanged(preUsingPosition);
			}
			notifyItemChanged(mSelectedPosition);
			if (mListener != null) {
				mListener.onItemSelected(mTab, mSelectedInfo, mSelectedPosition);
			}
		}
	}

	/**
	 * Bind-time variant, called by item holders whose info has hasApply. With notify false only
	 * the fields change, so a bind requests no further redraws. When the info is already the
	 * in-use one, only its position is updated; this is how the position becomes known after
	 * refreshData. It never changes apply flags.
	 */
	protected final void notifyUsingPositionChanged(AbsInnerHolder holder, boolean notify) {
		if (holder != null && holder.mHolderInfo != null) {
			if (mUsingInfo != holder.mHolderInfo) {
				int preUsingPosition = mUsingPosition;
				mUsingPosition = holder.mPosition;
				mUsingInfo = holder.mHolderInfo;
				if (notify) {
					if (preUsingPosition != -1) {
						notifyItemChanged(preUsingPosition);
					}
					notifyItemChanged(mUsingPosition);
				}
			} else {
				mUsingPosition = holder.mPosition;
			}
		}
	}

	/**
	 * Public entry for applying or removing an item; null info and negative positions are ignored.
	 * notify false removes: only when both info and position match the in-use pair is the flag
	 * cleared, the state reset and the row redrawn. notify true applies: the old item's flag is
	 * cleared, the new one is set and both rows are redrawn. Re-applying the current item does
	 * nothing.
	 */
	public final void notifyUsingPositionChanged(DressDetailsInfo info, int position, boolean notify) {
		if (info != null && position >= 0) {
			if (!notify) {
				if (mUsingInfo == info && position == mUsingPosition) {
					mUsingInfo.setApply(false);
					mUsingInfo = null;
					mUsingPosition = -1;
					notifyItemChanged(position);
				}
			}else {
				if (mUsingInfo != info) {
					int preUsingPosition = mUsingPosition;
					if (mUsingInfo != null) {
						mUsingInfo.setApply(false);
					}
					info.setApply(true);
					mUsingPosition = position;
					mUsingInfo = info;
					if (preUsingPosition != -1) {
						notifyItemChanged(preUsingPosition);
					}
					notifyItemChanged(mUsingPosition);
				}
			}
		}
	}

	@Override
	public final void onBindViewHolder(AbsInnerHolder holder, int position) {
		// Title rows carry no data, so getItem is never queried for title positions.
		if (!(holder instanceof TitleHolder)) {
			holder.bindData(position, getItem(position));
		}
	}

	@Override
	public final int getItemCount() {
		return onQueryItemCount(mOwnedItems, mOthersItems);
	}

	@Override
	public final int getItemViewType(int position) {
		return onQueryItemViewType(position, mOwnedItems, mOthersItems);
	}

	public final DressDetailsInfo getItem(int position) {
		return onQueryItem(position, mOwnedItems, mOthersItems);
	}

	protected abstract AbsInnerHolder onCreateTypeItemViewHolder(ViewGroup parent);

	/**
	 * 查询条目数量
	 *
	 * @param ownedItems
	 * @param othersItems
	 * @return 返回条目数量，含用于分组标题条目
	 */
	protected abstract int onQueryItemCount(List<DressDetailsInfo> ownedItems, List<DressDetailsInfo> othersItems);

	/**
	 * 查询条目View类型
	 *
	 * @param position
	 * @param ownedItems
	 * @param othersItems
	 * @return 返回条目View类型，类型可先为 {@link #VIEW_TYPE_OWNED_TITLE}
	 * {@link #VIEW_TYPE_OTHERS_TITLE} {@link #VIEW_TYPE_TITLE_SPACE_OWNED}
	 * {@link #VIEW_TYPE_TITLE_SPACE_OTHERS} {@link #VIEW_TYPE_ITEM}
	 */
	protected abstract int onQueryItemViewType(int position, List<DressDetailsInfo> ownedItems, List<DressDetailsInfo> othersItems);

	/**
	 * 查询指定位置条目
	 *
	 * @param ownedItems
	 * @param othersItems
	 */
	protected abstract DressDetailsInfo onQueryItem(int position, List<DressDetailsInfo> ownedItems, List<DressDetailsInfo> othersItems);

	/**
	 * Only the change from false to true triggers a full notify, so visible rows rebind and
	 * bindData clears their new marks. Going from true to false just resets the flag. Passing the
	 * current value does nothing.
	 */
	public void clearNewStatus(boolean clear) {
		int count = getItemCount();
		if (clearNewTags != clear) {
			if (!clearNewTags) {
				clearNewTags = true;
				notify(count);
			} else {
				clearNewTags = false;
			}
		}
	}

	/**
	 * mPosition and mHolderInfo record the last bind, and the notify methods read them back on
	 * clicks and apply updates. mHolderInfo is null for padding slots.
	 */
	public abstract class AbsInnerHolder extends RecyclerView.ViewHolder {

		protected int mPosition;
		protected DressDetailsInfo mHolderInfo;

		public AbsInnerHolder(View itemView) {
			super(itemView);
		}

		private void bindData(int position, DressDetailsInfo holderInfo) {
			mHolderInfo = holderInfo;
			mPosition = position;
			if (holderInfo != null) {
				// The mark is cleared before onBindData, so the subclass already sees hasNew as
				// false.
				if (clearNewTags) holderInfo.setNew(false);
			}
			onBindData(position, holderInfo, mHolderInfo == mSelectedInfo);
		}

		protected abstract void onBindData(int position, DressDetailsInfo holderInfo, boolean isSelected);
	}

	/**
	 * Used for all four title types. It is never bound, so its onBindData stays empty.
	 */
	private class TitleHolder extends AbsInnerHolder {

		public TitleHolder(View itemView) {
			super(itemView);
		}

		@Override
		protected void onBindData(int position, DressDetailsInfo holderInfo, boolean isSelected) {
		}
	}

	protected abstract class AbsIconHolder extends AbsInnerHolder {

		protected final DisplayImageOptions options;

		public AbsIconHolder(View itemView, DisplayImageOptions options) {
			super(itemView);
			this.options = options;
		}
	}
	

	/**
	 * Receives the tab, the clicked info and its position each time the selection moves to a
	 * different item.
	 */
	public interface DressAdapterListener {

		void onItemSelected(int tab, DressDetailsInfo info, int position);
	}
}
