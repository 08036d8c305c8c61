/*
 * Shows a list of friends in a RecyclerView in one of four row styles and tracks which friends are
 * selected. The style is fixed by the mode passed to the constructor. Callers fill the backing
 * list through setDataSource. onCreateViewHolder picks a holder subclass for the mode, and
 * onBindViewHolder gives each holder the friend at its position plus whether it is the last row.
 * Holders tag their views with the bound friend, and one shared click listener reads those tags to
 * open a user panel, report a row click, toggle a selection or send a grab-room invite. Selection
 * lives on the FriendsInfo objects themselves, and changes to the list or to selection end with a
 * call to notify.
 */
package com.pelnoren.chunk.controller.adapter.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over an in-memory list of FriendsInfo whose row layout and click behaviour depend on the
 * ModeEnum chosen at construction.
 */
public class ChatFriendListAdapter extends LoadMoreAdapter<ChatFriendListAdapter.ViewHolder> {
	private final Context mContext;
	private final LayoutInflater mLayoutInflater;
	/**
	 * Image options built once in the constructor and shared by every holder: circular display
	 * with the default head drawable as placeholder.
	 */
	private final DisplayImageOptions options;
	/**
	 * Online and offline markers, loaded once and handed to every holder rather than loaded again
	 * per row.
	 */
	private final Drawable mOnlineStatusOfGreenDrawable;
	private final Drawable mOnlineStatusOfGreyDrawable;
	private final IChatFriendListAdapterListener mListener;
	/**
	 * Backing list; the item count, positions and selection state all come from it, and it may
	 * hold null entries, which the loops below skip.
	 */
	private final List<FriendsInfo> data = new ArrayList<>();
	/**
	 * Fixed for the adapter's lifetime, so every holder it creates is of the same subclass.
	 */
	private final ModeEnum mModeEnum;
	/**
	 * Only DefaultViewHolder reads this: when true, rows keep a white background even for friends
	 * marked as top.
	 */
	private final boolean isSearch;
	/**
	 * Empties the list. It takes the count first so notify receives the size before clearing, and
	 * it does nothing when the list is already empty.
	 */
	public void setDataSource() {
		synchronized (this) {
			if ( ! data.isEmpty()) {
				int  count = getItemCount();
				data.clear();
				notify(count);
			}
		}
	}

	/**
	 * Optionally clears the list, then appends dataList. notify runs only if something changed:
	 * with needClear false and a null or empty dataList, no refresh happens. Example: 5 items,
	 * needClear true, 3 new items gives notify(5) and a list of 3.
	 */
	public synchronized void setDataSource(boolean needClear, ArrayList<FriendsInfo> dataList) {
		int  count  = getItemCount();
		boolean flag = false;
		// The empty check keeps a clear of an already empty list from counting as a change.
		if (needClear && !data.isEmpty() ) {

			data.clear();
			flag = true;
		}
		if (!CollectionUtils.isEmpty(dataList)) {
			data.addAll(dataList);
			flag = true;
		}
		if (flag) {
			notify(count);
		}
	}

	/**
	 * Marks every non-null friend selected and refreshes only if at least one was unselected
	 * before.
	 */
	public synchronized void setSelectAll() {
		int  count  = getItemCount();
		boolean flag = false;
		for (FriendsInfo friendsInfo:data) {
			if (friendsInfo != null  && !friendsInfo.isSelected()) {
				flag = true;
				friendsInfo.setSelected(true);
			}
		}
		if (flag) {
			notify(count);
		}
	}

	/**
	 * Mirror of setSelectAll: clears selection on every non-null friend and refreshes only if one
	 * was selected.
	 */
	public void setCancelSelectAll() {
		int  count  = getItemCount();
		boolean flag = false;
		for (FriendsInfo friendsInfo:data) {
			if (friendsInfo != null  && friendsInfo.isSelected()) {
				flag = true;
				friendsInfo.setSelected(false);
			}
		}
		if (flag) {
			notify(count);
		}
	}
	/**
	 * Finds friendsInfo by reference, not equals, and sets it selected (true). Only the first
	 * match is changed, and notify runs only when a match was found.
	 */
	public void setCancelSelect(FriendsInfo friendsInfo) {
		int  count  = getItemCount();
		boolean flag = false;
		for (FriendsInfo item:data) {
			if (item != null  && item == friendsInfo) {
				flag = true;
				item.setSelected(true);
				break;
			}
		}
		if (flag) {
			notify(count);
		}
	}

	/**
	 * Collects selected friends in list order. The capacity is the full item count, so the result
	 * never needs to grow. Returns an empty list when nothing is selected.
	 */
	public synchronized ArrayList<BaseUserEntity> getSelect() {
		ArrayList<BaseUserEntity> select = new ArrayList<>(getItemCount());
		for (FriendsInfo friendsInfo:data) {
			if (friendsInfo != null  && friendsInfo.isSelected()) {
				select.add(friendsInfo);
			}
		}
		return select;
	}

	/**
	 * Returns null instead of throwing for any position outside 0 to size minus 1. Holders
	 * therefore bind null rows through their null branches.
	 */
	public FriendsInfo getItem(int position) {
		return  position >= 0 && position < getItemCount() ? data.get(position) : null;
	}
	public ChatFriendListAdapter(Context context, IChatFriendListAdapterListener listener, ModeEnum modeEnum, boolean isSearch) {
		this.mModeEnum = modeEnum;
		this.mContext = context;
		// Placeholder and circular display apply to every avatar this adapter loads.
		options = LoadImageUtils.getBuilder(R.drawable.public_default_head)
				.displayer(new CircleBitmapDisplayer())//设置成圆形图片
				.build();
		mLayoutInflater= LayoutInflater.from(context);
		mOnlineStatusOfGreenDrawable = ContextCompat.getDrawable(context,R.drawable.circle_point_green);
		mOnlineStatusOfGreyDrawable  = ContextCompat.getDrawable(context,R.drawable.circle_point_grey);
		this.mListener =  listener;
		this.isSearch = isSearch;
	}

	/**
	 * Chooses the layout and holder for the adapter's mode; viewType is ignored because one
	 * adapter has a single mode. INVITATION and VIDEO_AD share one layout, SNATCH_SHARE_IMAGE uses
	 * the grab layout, and DEFAULT and any other mode use the search layout.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder  holder;
		if (mModeEnum == ModeEnum.INVITATION) {
			View view = mLayoutInflater.inflate(R.layout.private_chat_search_friend_invitation_item_layout,parent,false);
			holder = new InvitationViewHolder(view,onClickListener,options, mOnlineStatusOfGreenDrawable, mOnlineStatusOfGreyDrawable);
		} else if (mModeEnum == ModeEnum.VIDEO_AD) {
			View view = mLayoutInflater.inflate(R.layout.private_chat_search_friend_invitation_item_layout,parent,false);
			holder = new VideoAdViewHolder(view,onClickListener,options, mOnlineStatusOfGreenDrawable, mOnlineStatusOfGreyDrawable);
		}  else if (mModeEnum == ModeEnum.SNATCH_SHARE_IMAGE) {
			View view = mLayoutInflater.inflate(R.layout.private_chat_search_friend_grab_item_layout,parent,false);
			// Grab rows only receive the green marker; offline friends get no marker at all.
			holder = new GrabViewHolder(view,onClickListener,options, mOnlineStatusOfGreenDrawable);
		} else {
			View view = mLayoutInflater.inflate(R.layout.private_chat_search_friend_item_layout,parent,false);
			holder = new DefaultViewHolder(view,onClickListener,options, mOnlineStatusOfGreenDrawable, mOnlineStatusOfGreyDrawable,isSearch);
		}
		return holder;
	}

	/**
	 * Every mode binds the same way. isLastItem is true only for the final position and drives the
	 * divider choice in the checkbox holders.
	 */
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if (mModeEnum == ModeEnum.INVITATION) {
			holder.onBindUI(position == data.size() - 1, getItem(position));
		} else if (mModeEnum == ModeEnum.VIDEO_AD) {
			holder.onBindUI(position == data.size() - 1, getItem(position));

		} else if (mModeEnum == ModeEnum.SNATCH_SHARE_IMAGE) {
			holder.onBindUI(position == data.size() - 1, getItem(position));
		} else {
			holder.onBindUI(position == data.size() - 1, getItem(position));
		}
	}

	/**
	 * Also used as the starting count passed to notify by the mutating methods above.
	 */
	@Override
	public int getItemCount() {
		return data.size();
	}

	/**
	 * The id is the position itself, so ids do not follow a friend when the list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	public enum ModeEnum {
		DEFAULT,
		INVITATION,//邀请的样式
		VIDEO_AD,//视频广告的邀请样式
		SNATCH_SHARE_IMAGE//抢唱分享图片参与好友对战
	}

	/**
	 * Shared by every holder and every clickable view in them. Each case reads the friend from a
	 * tag that the holder's onBindUI set, so a view clicked before binding carries no FriendsInfo
	 * and is ignored.
	 */
	private final OnBaseClickListener  onClickListener= new OnBaseClickListener() {

		@Override
		public void onBaseClick(View view) {
			switch (view.getId()) {
				// Opens the user panel for the tagged friend. This happens only when a listener is
				// set and the context is a FragmentActivity; otherwise the click does nothing.
				case R.id.user_head:
					Object object = view.getTag(R.id.friendInfo);
					if (object instanceof FriendsInfo) {
						if (mListener != null) {
							FriendsInfo friendsInfo = (FriendsInfo) object;
							if(mContext instanceof FragmentActivity){
								UserPanelDialog.show((FragmentActivity) mContext,"un_use" ,friendsInfo.getUserId(),friendsInfo,false,null);
							}
						}
					}
					break;
				// The whole row was clicked in a layout whose root has this id; the friend is
				// forwarded to onItemClick.
				case R.id.rlSearchItemRoot:
					Object userInfo = view.getTag(R.id.friendInfo);
					if (userInfo instanceof FriendsInfo) {
						if (mListener != null) {
							FriendsInfo friendsInfo = (FriendsInfo) userInfo;
							mListener.onItemClick(friendsInfo);
						}
					}
					break;
				// The row root carries no friend tag here. The friend comes from the plain tag on
				// its checkbox, which the checkbox holders set on bind. Its selection flips, the
				// list refreshes and the listener is told.
				case R.id.rlInvitationRoot:
					View checkBox = view.findViewById(R.id.checkBox);
					if (checkBox != null) {
						Object tag = checkBox.getTag();
						if (tag instanceof FriendsInfo) {
							FriendsInfo friendsInfo = (FriendsInfo) tag;
							friendsInfo.setSelected(!friendsInfo.isSelected());
							ChatFriendListAdapter.this.notify(getItemCount());
							if (mListener != null) {
								mListener.onItemSelectStatusChanged();
							}
						}
					}
					break;
				// Grab-room invite: acts only on a friend not yet selected. It tells the listener,
				// then marks the friend selected, so on the next bind the button shows the
				// already-invited text and further clicks are ignored.
				case R.id.leftTextView:
					Object userObj = view.getTag(R.id.friendInfo);
					if (userObj instanceof FriendsInfo) {
						if (mListener != null) {
							FriendsInfo friendsInfo = (FriendsInfo) userObj;
							if (!friendsInfo.isSelected()){
								mListener.onSnatchItemClick(friendsInfo);
								setCancelSelect(friendsInfo);
							}
						}
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Stops at the first unselected friend. Returns false for an empty list, because flag starts
	 * false and the loop never runs.
	 */
	public boolean isSelectAll() {
		boolean flag = false;
		for (FriendsInfo friendsInfo:data) {
			flag = friendsInfo.isSelected();

			if (!flag)
				break;
		}
		return flag;
	}

	/**
	 * Base holder that finds the views common to all layouts and makes the row root clickable
	 * through the shared listener.
	 */
	public abstract static class ViewHolder extends RecyclerView.ViewHolder {
		final DisplayImageOptions options;
		final ImageView  user_head;
		final BaseTextView user_name;
		final View line_item;
		final View line_bottom;
		/**
		 * Row root. onBindUI stores the friend on it under the friendInfo key, separate from the
		 * plain tag that subclasses use for the holder itself.
		 */
		View mConvertView;
		public ViewHolder(View convertView, OnBaseClickListener listener, DisplayImageOptions options) {
			super(convertView);
			convertView.setOnClickListener(listener);
			this.options = options;
			this.user_head = (ImageView)convertView.findViewById(R.id.user_head);
			this.user_name = (BaseTextView)convertView.findViewById(R.id.user_name);
			this.line_item = convertView.findViewById(R.id.line_item);
			this.line_bottom = convertView.findViewById(R.id.line_bottom);
			mConvertView = convertView;
		}

		/**
		 * Subclasses call this first, so the root tag is updated even when the friend is null.
		 */
		void onBindUI(boolean isLastItem, FriendsInfo friendsInfo) {
			mConvertView.setTag(R.id.friendInfo, friendsInfo);
		}
	}

	/**
	 * Adds the online and offline markers for the three styles that show both.
	 */
	abstract static class ViewHolderOfOnlineStatus extends ViewHolder {
		final Drawable mOnlineStatusOfGreenDrawable;
		final Drawable mOnlineStatusOfGreyDrawable;

		ViewHolderOfOnlineStatus(View convertView,
				                 OnBaseClickListener listener,
								 DisplayImageOptions options,
								 Drawable mOnlineStatusOfGreenDrawable,
								 Drawable mOnlineStatusOfGreyDrawable) {
			super(convertView, listener, options);
			this.mOnlineStatusOfGreenDrawable = mOnlineStatusOfGreenDrawable;
			this.mOnlineStatusOfGreyDrawable = mOnlineStatusOfGreyDrawable;
		}
	}

	/**
	 * Row for the DEFAULT mode: avatar, name with status marker, level, and a line showing the
	 * room the friend is in.
	 */
	private static class DefaultViewHolder extends ViewHolderOfOnlineStatus {
		private final UserLevelView userLevelView;
		private final BaseTextView tv_roomType;
		private final LinearLayout  ll_current_room;
		private final BaseTextView user_inCurrentRoom;

		private final BaseTextView tv_grab_room;
		private final boolean isSearch;

		DefaultViewHolder(View convertView,
						  OnBaseClickListener listener,
						  DisplayImageOptions options,
						  Drawable mOnlineStatusOfGreenDrawable,
						  Drawable mOnlineStatusOfGreyDrawable, boolean isSearch) {
			super(convertView, listener, options, mOnlineStatusOfGreenDrawable, mOnlineStatusOfGreyDrawable);
			userLevelView = (UserLevelView) convertView.findViewById(R.id.userLevelView);
			ll_current_room = (LinearLayout) convertView.findViewById(R.id.ll_current_room);
			user_inCurrentRoom = (BaseTextView)convertView.findViewById(R.id.user_inCurrentRoom);
			tv_grab_room   = (BaseTextView) convertView.findViewById(R.id.tv_grab_room);
			tv_roomType   = (BaseTextView) convertView.findViewById(R.id.tv_roomType);
			// Plain tag holds the holder; the friend is kept under the friendInfo key, so the two
			// tags do not clash.
			convertView.setTag(this);
			this.isSearch = isSearch;
		}

		@Override
		void onBindUI(boolean isLastItem, FriendsInfo friendsInfo) {
			super.onBindUI(isLastItem, friendsInfo);
			// White is the default background; the null branch below falls back to it.
			int colorWhite = R.color.white;
			if (friendsInfo != null) {
				ImageLoader.ins().displayImage(friendsInfo.getPortrait(), user_head, options);
				user_name.setText(friendsInfo.getNickname());
				if (friendsInfo.isOnline()){
					user_name.setCompoundDrawablesWithIntrinsicBounds(null,null,mOnlineStatusOfGreenDrawable, null);
				}else {
					user_name.setCompoundDrawablesWithIntrinsicBounds(null,null,mOnlineStatusOfGreyDrawable, null);
				}
				userLevelView.setUserLevel(friendsInfo.getLevel());
				SketchyRoomEntity currentRoom = friendsInfo.getCurrentRoom();
				// Room display depends on room type. Grab shows only the grab label. VoiceChat and
				// Normal show the room line with the room name only while the friend is online.
				// Any other type, or no room, hides both.
				if (currentRoom != null) {
					RoomConfig.RoomTypeEnum  roomTypeEnum = currentRoom.getTypeEnum();
					if (roomTypeEnum == RoomConfig.RoomTypeEnum.Grab) {
						tv_grab_room.setVisibility(View.VISIBLE);
						ll_current_room.setVisibility(View.GONE);
						tv_grab_room.setText(R.string.user_panel_in_grab_room);
					} else if (roomTypeEnum == RoomConfig.RoomTypeEnum.VoiceChat) {
						tv_grab_room.setVisibility(View.GONE);
						tv_roomType.setText(R.string.user_panel_chat_room_in_progress_in_profile_title);
						if (friendsInfo.isOnline()){
							ll_current_room.setVisibility(View.VISIBLE);
							user_inCurrentRoom.setText(currentRoom.getName());
						}else {
							ll_current_room.setVisibility(View.GONE);
						}
					} else if (roomTypeEnum == RoomConfig.RoomTypeEnum.Normal) {
						tv_grab_room.setVisibility(View.GONE);
						tv_roomType.setText(R.string.in_room);
						if (friendsInfo.isOnline()){
							ll_current_room.setVisibility(View.VISIBLE);
							user_inCurrentRoom.setText(currentRoom.getName());
						}else {
							ll_current_room.setVisibility(View.GONE);
						}
					} else {
						ll_current_room.setVisibility(View.GONE);
						tv_grab_room.setVisibility(View.GONE);
					}
				} else {
					ll_current_room.setVisibility(View.GONE);
					tv_grab_room.setVisibility(View.GONE);
				}
				// The room container carries the friend as its plain tag.
				ll_current_room.setTag(friendsInfo);

				// Example: with isSearch false and isTop true the row uses color_f4f4f4; in search
				// results it is always white.
				if (isSearch) {
					colorWhite = R.color.white;
					mConvertView.setBackgroundColor(ContextCompat.getColor(mConvertView.getContext(), colorWhite));
				} else {
					colorWhite = friendsInfo.isTop() ? R.color.color_f4f4f4 : R.color.white;
					mConvertView.setBackgroundColor(ContextCompat.getColor(mConvertView.getContext(), colorWhite));
				}
			} else {
				ImageLoader.ins().displayImage(null, user_head, options);
				user_name.setText("");
				user_name.setCompoundDrawablesWithIntrinsicBounds(null,null, mOnlineStatusOfGreyDrawable, null);
				userLevelView.setUserLevel(0);
				ll_current_room.setVisibility(View.GONE);
				mConvertView.setBackgroundColor(ContextCompat.getColor(mConvertView.getContext(), colorWhite));

			}
		}
	}


	/**
	 * Checkbox row for INVITATION mode. Selection is shown by the checkbox and toggled through the
	 * row root click.
	 */
	private static class InvitationViewHolder extends  ViewHolderOfOnlineStatus {
		private final CheckBox checkBox;
		InvitationViewHolder(View convertView,
							 OnBaseClickListener listener,
							 DisplayImageOptions options,
							 Drawable mOnlineStatusOfGreenDrawable,
							 Drawable mOnlineStatusOfGreyDrawable) {
			super(convertView, listener, options, mOnlineStatusOfGreenDrawable,mOnlineStatusOfGreyDrawable);
			checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(this);
		}

		@Override
		void onBindUI(boolean isLastItem, FriendsInfo friendsInfo) {
			super.onBindUI(isLastItem, friendsInfo);
			if (friendsInfo != null) {
				ImageLoader.ins().displayImage(friendsInfo.getPortrait(), user_head, options);
				user_name.setText(friendsInfo.getNickname());
				if (friendsInfo.isOnline()) {
					user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, mOnlineStatusOfGreenDrawable, null);
				} else {
					user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, mOnlineStatusOfGreyDrawable, null);
				}
				// Checked state comes from the model, so the model stays the source of truth after
				// a refresh.
				checkBox.setChecked(friendsInfo.isSelected());
			}
			// Set even for a null friend; the click handler's instanceof check then ignores that
			// row.
			checkBox.setTag(friendsInfo);
			// The last row shows the bottom line instead of the item divider.
			if (isLastItem) {
				line_bottom.setVisibility(View.VISIBLE);
				line_item.setVisibility(View.GONE);
			} else {
				line_bottom.setVisibility(View.GONE);
				line_item.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Same binding as the invitation row, used for VIDEO_AD mode with the same layout.
	 */
	private static class VideoAdViewHolder extends  ViewHolderOfOnlineStatus {
		private final CheckBox checkBox;
		VideoAdViewHolder(View convertView,
							 OnBaseClickListener listener,
							 DisplayImageOptions options,
							 Drawable mOnlineStatusOfGreenDrawable,
							 Drawable mOnlineStatusOfGreyDrawable) {
			super(convertView, listener, options, mOnlineStatusOfGreenDrawable,mOnlineStatusOfGreyDrawable);
			checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(this);
		}

		@Override
		void onBindUI(boolean isLastItem, FriendsInfo friendsInfo) {
			super.onBindUI(isLastItem, friendsInfo);
			if (friendsInfo != null) {
				ImageLoader.ins().displayImage(friendsInfo.getPortrait(), user_head, options);
				user_name.setText(friendsInfo.getNickname());
				if (friendsInfo.isOnline()) {
					user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, mOnlineStatusOfGreenDrawable, null);
				} else {
					user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, mOnlineStatusOfGreyDrawable, null);
				}
				checkBox.setChecked(friendsInfo.isSelected());
			}
			checkBox.setTag(friendsInfo);
			if (isLastItem) {
				line_bottom.setVisibility(View.VISIBLE);
				line_item.setVisibility(View.GONE);
			} else {
				line_bottom.setVisibility(View.GONE);
				line_item.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Row for SNATCH_SHARE_IMAGE mode with an invite button, level and a clickable avatar. It has
	 * no grey marker.
	 */
	private static class GrabViewHolder extends ViewHolder {

		private final BaseTextView invitationView;
		private final UserLevelView userLevelView;
		private final View leftTextView;
		private final Drawable mOnlineStatusOfGreenDrawable;

		GrabViewHolder(View convertView,
						 OnBaseClickListener listener,
						 DisplayImageOptions options,
					   Drawable mOnlineStatusOfGreenDrawable) {
			super(convertView, listener, options);
			invitationView = (BaseTextView) convertView.findViewById(R.id.invitationView);
			userLevelView = (UserLevelView) convertView.findViewById(R.id.userLevelView);
			leftTextView = convertView.findViewById(R.id.leftTextView);
			// leftTextView and the avatar get their own click registration, so their clicks reach
			// the shared listener's own cases rather than the row root's.
			leftTextView.setOnClickListener(listener);
			user_head.setOnClickListener(listener);
			convertView.setTag(this);
			this.mOnlineStatusOfGreenDrawable = mOnlineStatusOfGreenDrawable;
		}


		@Override
		void onBindUI(boolean isLastItem, FriendsInfo friendsInfo) {
			super.onBindUI(isLastItem, friendsInfo);
			// Both clickable children carry the friend under the friendInfo key, which the
			// leftTextView and user_head cases read.
			leftTextView.setTag(R.id.friendInfo,friendsInfo);
			user_head.setTag(R.id.friendInfo,friendsInfo);
			if (friendsInfo != null) {
				ImageLoader.ins().displayImage(friendsInfo.getPortrait(), user_head, options);
				// A selected friend counts as already invited, so the button switches to the
				// invited text and background.
				if (friendsInfo.isSelected()) {
					invitationView.setText(R.string.private_chat_invitation_already_btn_text);
					invitationView.setBackgroundResource(R.drawable.snatch_sing_match_share_party_invited_button);
				} else {
					invitationView.setText(R.string.private_chat_invitation_btn_text);
					invitationView.setBackgroundResource(R.drawable.snatch_sing_room_judges_add_button);
				}
				user_name.setText(friendsInfo.getNickname());
				if (friendsInfo.isOnline()) {
					user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, mOnlineStatusOfGreenDrawable, null);
				} else {
					user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				userLevelView.setUserLevel(friendsInfo.getLevel());
			} else {
			    // For a null friend only the level is reset.
			    userLevelView.setUserLevel(0);
			}
			invitationView.setTag(friendsInfo);
		}
	}


	/**
	 * Callbacks from the shared click listener: onItemClick for a row click,
	 * onItemSelectStatusChanged after a checkbox toggle, and onSnatchItemClick for an invite on a
	 * friend not yet invited.
	 */
	public interface IChatFriendListAdapterListener {

		void onItemClick(FriendsInfo item);
		void onItemSelectStatusChanged();
        void onSnatchItemClick(FriendsInfo friendsInfo);
	}
}
