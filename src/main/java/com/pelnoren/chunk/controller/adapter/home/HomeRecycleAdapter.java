/*
 * Feeds a RecyclerView with three kinds of rows: a header with up to five recommended rooms, one
 * row per party, and a closing bottom row. Callers push data through the setters, which fill mInfo
 * or mRecommendationsInfo and then notify. onBindViewHolder then draws rows from those two lists.
 * One shared click listener sends each tap to its action by view id and reads the data objects
 * that binding stored as view tags. Joining a party runs through PartyData, and a successful join
 * updates the stored party in place before the list redraws.
 */
package com.pelnoren.chunk.controller.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.HorizontalListView;
import com.pelnoren.chunk.app.widget.PartyTimeView;
import com.pelnoren.chunk.controller.activity.party.members.PartyJoinedMembersActivity;
import com.pelnoren.chunk.controller.activity.roomsub.RoomRecommendActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.adapter.users.party.PartyMemberAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.home.PartiesInfo;
import com.pelnoren.chunk.model.home.PartyInfo;
import com.pelnoren.chunk.model.home.RecommendationsInfo;
import com.pelnoren.chunk.model.home.user.HomeUserInfo;
import com.pelnoren.chunk.model.party.PartyData;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Positions are laid out as header at 0, parties at 1 to mInfo.size(), and bottom at the last
 * index, so party data is always read at position - 1.
 */
public class HomeRecycleAdapter extends RecyclerView.Adapter {
	public static final int TYPE_HEADER = 0; //头部
	public static final int TYPE_NORMAL = 2;
	public static final int TYPE_BOTTOM = 3;
	/**
	 * Matches the two non-party positions (header and bottom) that getItemCount adds to the party
	 * count.
	 */
	public static final int BOTTOM_AND_INDEX = 2;

	private Context mContext;
	private final ArrayList<PartiesInfo> mInfo = new ArrayList<>();
	private LayoutInflater mLayoutInflater;
	private OnErrorHotListener mOnErrorHotListener;
	/**
	 * Until setRecommendationsHotInfo or setPartiesInfoInfo runs, onBindViewHolder binds nothing,
	 * so rows keep their inflated defaults.
	 */
	private boolean isAddData = false;  //是否添加数据
	private final ArrayList<RecommendationsInfo> mRecommendationsInfo = new ArrayList<>();
	/**
	 * Rebuilt by every HeaderViewHolder constructor; each header keeps its own copy in slots, so
	 * binding never reads this list.
	 */
	private final ArrayList<ViewHolder> mHeaderViewHolder = new ArrayList<>();
	/**
	 * Always points to the most recently created header holder.
	 */
	private HeaderViewHolder mTopHeaderViewHolder;

	private final DisplayImageOptions mMemberAvatarOptions;
	private final DisplayImageOptions mRootBgOptions;

	private String recText;

	public HomeRecycleAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mMemberAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
				.setDuplicateLoadUriToDisplay(false)
				.displayer(new CircleBitmapDisplayer())
				.build();
		// Below API 21 the party background is drawn with corners rounded to 11dp by the
		// displayer; from API 21 on, the image is shown as loaded.
		if (Build.VERSION.SDK_INT < 21) {
			mRootBgOptions = LoadImageUtils.getBuilder(R.drawable.partycard_default)
					.setDuplicateLoadUriToDisplay(false)
					.displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(context, 11)))
					.build();
		} else {
			mRootBgOptions = LoadImageUtils.getBuilder(R.drawable.partycard_default)
					.setDuplicateLoadUriToDisplay(false)
					.build();
		}
		// Default text for the header's error button when there are no recommendations;
		// updateRecText can replace it.
		recText = (String) mContext.getResources().getText(R.string.home_no_data);
	}

	protected final OnBaseClickListener onClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {

			// Every case reads data that onBindViewHolder or ViewHolder.onBindData attached to the
			// tapped view, so the tap acts on the row as it was last bound.
			switch (v.getId()) {
				case R.id.partyJoin:
					/**报名主会派对*/
					Object tagPartyJoin = v.getTag(R.id.tag_0);
					if (tagPartyJoin instanceof PartyInfo) {
						PartyInfo partyInfo = (PartyInfo) tagPartyJoin;
						// pos was saved at bind time; the callback only uses it while it is still
						// in range and still holds the same party id.
						final int pos = (int) v.getTag(R.id.tag_1);

						final int partyId = partyInfo.getPartyId();

						// Captured before the request so the party-started dialog can still enter
						// the room; it stays null when the party has no room.
						final String roomId = partyInfo.getRoom() != null ? partyInfo.getRoom().getRoomId() : null;

						PartyData partyData = new PartyData(mContext);
						partyData.requestJoinParty(String.valueOf(partyId),
								new PartyData.IPartyJoinRequestCallBack() {
									@Override
									public void onSuccess(PartyInfo partyInfo, int isOwner) {
										if (null != partyInfo) {
											ToastUtils.showText(R.string.party_join_success);
											/**报名成功后刷新数据和刷新人数等信息*/
											PartiesInfo partiesInfo = pos >= 0 && pos < mInfo.size() ? mInfo.get(pos) : null;
											if (partiesInfo != null && partiesInfo.getPartyInfo() != null
													&& partiesInfo.getPartyInfo().getPartyId() == partyId) {
												PartyInfo partyInfo1 = partiesInfo.getPartyInfo();
												if (partyInfo1 != null) {
													// The stored PartyInfo is changed in place: the
													// count and member list are copied from the server
													// reply, so the next bind shows the new values.
													partyInfo1.setMembersCount(partyInfo.getMembersCount());
													ArrayList<BaseUserEntity> memberInfo = partyInfo1.getMemberInfo();
													if (memberInfo != null) {
														memberInfo.clear();
														if (partyInfo.getMemberInfo() != null) {
															memberInfo.addAll(partyInfo.getMemberInfo());
														}
													}
												}
												notifyDataSetChanged();
											}
										}

									}

									@Override
									public void onFailure(int errorCode, String errorMsg) {
										// Only the three listed codes show a dialog; every other
										// code returns without any feedback.
										String dialogMsg = null;
										switch (errorCode) {
											case 430004://派对不可用
												dialogMsg = mContext.getString(R.string.party_is_not_enable);
												break;
											case 430005://派对已取消
												dialogMsg = mContext.getString(R.string.party_is_cancel);
												break;
											case 430017://派对已开始
												// This case shows its own two-button dialog and
												// returns, so it skips the shared confirm dialog
												// below; mContext must be an Activity for the cast
												// to succeed.
												DialogHint.make(DialogConfig.Type.Cancelable,
														(Activity) mContext, R.string.party_is_begin_is_enter_room,
														R.string.party_enter_room, new HintAction() {
															@Override
															public void onAction() {
																EnterRoomUtils enterRoomUtils = new EnterRoomUtils(mContext);
																enterRoomUtils.enterRoom(roomId);
															}
														}, R.string.cancel, null)
														.show();
												return;
											default:
												return;
										}
										// Reached only by the first two cases, with dialogMsg set
										// by them.
										DialogHint.make(DialogConfig.Type.Cancelable,
												(Activity) mContext, dialogMsg, R.string.confirm, null).show();
									}
								});
					}
					break;
				case R.id.partyShare:
					/**派对分享*/
					if (mOnErrorHotListener != null) {
						Object tagPartyShare = v.getTag(R.id.tag_0);
						if (tagPartyShare instanceof PartyInfo) {
							PartyInfo partyInfo = (PartyInfo) tagPartyShare;
							if (partyInfo != null) {
								mOnErrorHotListener.onShareClick(String.valueOf(partyInfo.getPartyId()),
										partyInfo.getName(), partyInfo.getBeginTime(), partyInfo.getDetailLink());
							}
						}
					}
					break;
				case R.id.userHeadImg:
					/**显示用户面板*/
					Object tagHeadImg = v.getTag(R.id.tag_0);
					// The panel needs a FragmentActivity; with any other context the tap does
					// nothing.
					if (tagHeadImg instanceof HomeUserInfo &&
							mContext instanceof FragmentActivity) {
						HomeUserInfo homeUserInfo = (HomeUserInfo) tagHeadImg;
						// The panel is given a BaseUserEntity built from the five fields that the
						// home list carries for the host.
						BaseUserEntity baseUserEntity = new BaseUserEntity();
						baseUserEntity.setNickname(homeUserInfo.getNickname());
						baseUserEntity.setGender(homeUserInfo.getGender());
						baseUserEntity.setLevel(homeUserInfo.getLevel());
						baseUserEntity.setPortrait(homeUserInfo.getPortrait());
						baseUserEntity.setUserId(homeUserInfo.getUserId());
						UserPanelDialog.show((FragmentActivity) mContext, homeUserInfo.getUserId(), baseUserEntity, false, null);
					}
					break;
				case R.id.llHotRecView:
				case R.id.rlHotRecView:
					/**热门推荐 查看更多*/
					/**有数据才启动*/
					if (mRecommendationsInfo.size() != 0) {
						Context context = v.getContext();
						if (context != null) {
							Intent intent = new Intent();
							intent.setClass(context, RoomRecommendActivity.class);
							context.startActivity(intent);
						}
					}
					break;
				case R.id.llPartyBgView:
					/**这个是派对跳转*/
					Object tagPartyUrl = v.getTag(R.id.tag_0);
					if (tagPartyUrl instanceof PartyInfo) {
						PartyInfo partyInfo = (PartyInfo) tagPartyUrl;
						//跳转到H5
						MainWebActivity.openPage(mContext, partyInfo.getDetailLink());
					}
					break;
				case R.id.btHostErrorView:
					/**重读数据*/
					if (mOnErrorHotListener != null) {
						mOnErrorHotListener.onClick();
					}
					break;
				case R.id.btGotoView:
					/**进入房间*/
					if (v.getTag() instanceof RecommendationsInfo) {
						RecommendationsInfo recommendationsInfo = (RecommendationsInfo) v.getTag();
						if (recommendationsInfo != null) {
							EnterRoomUtils enterRoomUtils = new EnterRoomUtils(mContext);
							enterRoomUtils.enterRoom(String.valueOf(recommendationsInfo.getRoomId()));
						}
					}
					break;
				case R.id.partyJoinListView:
					/**申请列表*/
					Object tagPartyJoinList = v.getTag(R.id.tag_0);
					if (tagPartyJoinList instanceof PartyInfo) {
						PartyInfo partyInfo = (PartyInfo) tagPartyJoinList;
						// The member list screen receives the party id and the current member
						// count as extras.
						Intent intent = new Intent(v.getContext(), PartyJoinedMembersActivity.class);
						intent.putExtra("partyId", partyInfo.getPartyId());
						intent.putExtra("member_count", partyInfo.getMembersCount());
						v.getContext().startActivity(intent);
					}
					break;
			}
		}
	};
	public boolean isVisibility = false;

	/**
	 * A null text keeps the current message, but the header is redrawn in either case.
	 */
	public void updateRecText(String text) {
		if (text != null) {
			recText = text;
		}
		notifyItemChanged(0);
	}

	//展示热门推荐数据和派对
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		switch (viewType) {
			// The header layout is inflated with its five room slots attached, so only the data
			// binding remains for onBindViewHolder.
			case TYPE_HEADER:
				// A new header holder is built on every header request; each holder keeps its own
				// five recommendation views, and building one clears and rebuilds mHeaderViewHolder.
				/**热门推荐*/
				View view = mLayoutInflater.inflate(R.layout.home_recycleview_head_layout,
						parent, false);
				viewHolder = new HeaderViewHolder(view);
				mTopHeaderViewHolder = (HeaderViewHolder) viewHolder;
				break;
			case TYPE_NORMAL:
				/**派对条目View */
				View inflaterView = mLayoutInflater.inflate(R.layout.home_recycleview_normal_layout,
						parent, false);
				viewHolder = new NormalViewHolder(inflaterView);
				break;
			case TYPE_BOTTOM:
				View bottomView = mLayoutInflater.inflate(R.layout.home_recycleview_button_layout,
						parent, false);
				viewHolder = new ButtonViewHolder(bottomView);
				break;
		}
		return viewHolder;
	}

	/**
	 * True only when at least one recommended room is held.
	 */
	public boolean getRecommendations() {
		return mRecommendationsInfo != null && mRecommendationsInfo.size() != 0;
	}

	/**
	 * Keeps at most the first five entries to match the five header slots; for example, eight
	 * entries keep indices 0 to 4. A null list clears the recommendations, and the header then
	 * shows the error button.
	 */
	public void setRecommendationsHotInfo(ArrayList<RecommendationsInfo> hotInfo) {
		mRecommendationsInfo.clear();
		isAddData = true;
		if (hotInfo != null) {
			for (int i = 0; i < hotInfo.size(); i++) {
				if (i < 5) {
					mRecommendationsInfo.add(hotInfo.get(i));
				}
			}
		}

		// Only the header row depends on this list, so only position 0 is redrawn.
		notifyItemChanged(0);
	}

	/**
	 * info must not be null because addAll is called on it directly; the whole list is redrawn
	 * since every position may have shifted.
	 */
	public void setPartiesInfoInfo(ArrayList<PartiesInfo> info) {
		mInfo.clear();
		isAddData = true;
		mInfo.addAll(info);
		notifyDataSetChanged();
	}

	/**
	 * Appends without setting isAddData, so rows appended before either setter has run still bind
	 * nothing.
	 */
	public void addData(ArrayList<PartiesInfo> info) {
		mInfo.addAll(info);
		notifyDataSetChanged();
	}

	public void setOnErrorHotListener(OnErrorHotListener onErrorHotListener) {
		mOnErrorHotListener = onErrorHotListener;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is tested first; getItemCount is always at least 2, so the header and the
		// bottom row never overlap. Example: with 3 parties the count is 5, giving header 0,
		// parties 1 to 3 and bottom 4.
		return position == 0 ?
				TYPE_HEADER :
				getItemCount() - 1 == position ? TYPE_BOTTOM : TYPE_NORMAL;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (isAddData) {
			if (holder instanceof HeaderViewHolder) {
				/**当前显示热门推荐*/
				HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
				if (mRecommendationsInfo != null && mRecommendationsInfo.size() != 0) {
					headerViewHolder.btHostErrorView.setVisibility(View.GONE);
					headerViewHolder.ivMoreView.setVisibility(View.VISIBLE);
					// With fewer than five rooms, get(i) throws for the extra slots; the catch
					// hides those slots and removes their click listeners. Example: with 2 rooms,
					// slots 2 to 4 are hidden.
					for (int i = 0; i < headerViewHolder.slots.size(); i++) {
						ViewHolder viewHolder = headerViewHolder.slots.get(i);
						try {
							viewHolder.onBindData(mRecommendationsInfo.get(i));
						} catch (Exception e) { //防止数据异常
							viewHolder.setVisibility();
						}
					}
				} else {
					for (int i = 0; i < headerViewHolder.slots.size(); i++) {
						ViewHolder viewHolder = headerViewHolder.slots.get(i);
						viewHolder.setVisibility();
					}
					headerViewHolder.ivMoreView.setVisibility(View.GONE);
					headerViewHolder.btHostErrorView.setVisibility(View.VISIBLE);
					headerViewHolder.btHostErrorView.setText(recText);
				}

				// The empty-state view sits in the header, because the header is the only row
				// present when there are no parties.
				if (mInfo.size() == 0) {
					headerViewHolder.homeEmptyView.setVisibility(View.VISIBLE);
				} else {
					headerViewHolder.homeEmptyView.setVisibility(View.GONE);
				}

			} else if (holder instanceof NormalViewHolder) {
				NormalViewHolder normalHolder = (NormalViewHolder) holder;
				if (mInfo.size() != 0) {
					PartiesInfo partiesInfo = null;
					try {
						// The catch leaves partiesInfo null for an out-of-range position, and the
						// row is then left unchanged.
						partiesInfo = mInfo.get(position - 1);
					} catch (Exception e) {
					}
					if (partiesInfo != null) {
						HomeUserInfo homeUserInfo = partiesInfo.getHomeUserInfo();
						if (homeUserInfo != null) {
							String portrait = homeUserInfo.getPortrait();

							ImageLoader.getInstance().displayImage(portrait,
									normalHolder.userHeadImg, mMemberAvatarOptions);
							normalHolder.userName.setText(homeUserInfo.getNickname());
							normalHolder.userHeadImg.setTag(R.id.tag_0, homeUserInfo);
							// The join button is hidden when the signed-in user is the party's
							// host, since the ids are compared as strings.
							if (TextUtils.equals(BaseUserConfig.ins().getUserId(),
									String.valueOf(homeUserInfo.getUserId()))) {
								normalHolder.partyJoin.setVisibility(View.GONE);
							} else {
								normalHolder.partyJoin.setVisibility(View.VISIBLE);
							}
						} else {
							// Without host data, the avatar, name and tag are cleared so a reused
							// holder does not show the previous row's host.
							ImageLoader.getInstance().displayImage(null, normalHolder.userHeadImg, mMemberAvatarOptions);
							normalHolder.userName.setText(null);
							normalHolder.userHeadImg.setTag(R.id.tag_0, null);
							normalHolder.partyJoin.setVisibility(View.VISIBLE);
						}

						PartyInfo partyInfo = partiesInfo.getPartyInfo();
						if (partyInfo != null) {
							// Reset on each bind so a reused holder keeps the section title only
							// at position 1, the first party.
							normalHolder.llPartyTitleView.setVisibility(View.GONE);
							normalHolder.llPartyBgView.setTag(R.id.tag_0, partyInfo);
							normalHolder.partyJoinListView.setTag(R.id.tag_0, partyInfo);
							normalHolder.partyShare.setTag(R.id.tag_0, partyInfo);

							normalHolder.partyJoin.setTag(R.id.tag_0, partyInfo);
							// Stores the index into mInfo, not the adapter position, for use by
							// the join callback.
							normalHolder.partyJoin.setTag(R.id.tag_1, position - 1);

							String name = partyInfo.getName();
							normalHolder.partyTitle.setText(name);

							if (position == 1) {
								normalHolder.llPartyTitleView.setVisibility(View.VISIBLE);
							}

							// The shown count is capped at 999; for example, 1500 members are
							// displayed as 999.
							normalHolder.partyJoinNum.setText(String.format(Locale.CHINA,
									mContext.getString(R.string.party_join_num),
									partyInfo.getMembersCount() >= 999 ? 999 : partyInfo.getMembersCount()));
							normalHolder.partyTimeView.setTime(partyInfo.getBeginTime());

							ImageLoader.getInstance().displayImage(partyInfo.getTemplateUrl(),
									normalHolder.bgView, mRootBgOptions);

							// Each row has its own PartyMemberAdapter, which is reattached and
							// filled with this party's members on every bind.
							normalHolder.partyJoinListView.setAdapter(normalHolder.adapter);
							normalHolder.adapter.setData(partyInfo.getMemberInfo());
						}
					}
				}
			} else if (holder instanceof ButtonViewHolder) {
				ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
				if (isVisibility) {
					buttonViewHolder.baseTextView.setVisibility(View.VISIBLE);
				} else {
					buttonViewHolder.baseTextView.setVisibility(View.GONE);
				}
			}
		}


	}

	/**
	 * Controls the bottom row's text and redraws only that last position.
	 */
	public void setVisibility(boolean visibility) {
		isVisibility = visibility;
		notifyItemChanged(getItemCount() - 1);
	}

	@Override
	public int getItemCount() {
		// Two extra rows, for the header and the bottom row, so an empty party list still gives a
		// count of 2.
		return mInfo.size() + 2;
	}


	/**
	 * Supplied by the host screen to retry loading recommendations and to share a party; both
	 * calls are skipped while it is null.
	 */
	public interface OnErrorHotListener {
		//点击重新获取热门推荐推荐数据
		void onClick();
		//派对分享
		void onShareClick(String id, String titles, long beign, String url);
	}

	/**
	 * 派对推荐界面
	 */
	private class NormalViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Finds the row's views once; the listeners set here stay in place, and each bind only
		 * changes tags and content.
		 */
		private final BaseTextView partyTitle;
		private final BaseTextView userName;
		private final BaseTextView partyJoinNum;
		private final ImageView userHeadImg;
		private final ImageView bgView;
		private final View partyJoin;
		private final View partyShare;
		private final View llPartyBgView;
		private final View llPartyTitleView;
		private final PartyTimeView partyTimeView;
		private final HorizontalListView partyJoinListView;
		private final PartyMemberAdapter adapter;

		public NormalViewHolder(View convertView) {
			super(convertView);

			partyTitle = (BaseTextView) convertView.findViewById(R.id.partyTitle);
			userName = (BaseTextView) convertView.findViewById(R.id.userName);
			partyJoinNum = (BaseTextView) convertView.findViewById(R.id.partyJoinNum);
			userHeadImg = (ImageView) convertView.findViewById(R.id.userHeadImg);
			bgView = (ImageView) convertView.findViewById(R.id.bgView);

			userHeadImg.setOnClickListener(onClickListener);

			partyJoin = convertView.findViewById(R.id.partyJoin);
			partyJoin.setOnClickListener(onClickListener);

			partyShare = convertView.findViewById(R.id.partyShare);
			partyShare.setOnClickListener(onClickListener);

			llPartyBgView = convertView.findViewById(R.id.llPartyBgView);
			llPartyTitleView = convertView.findViewById(R.id.llPartyTitleView);

			partyTimeView = (PartyTimeView) convertView.findViewById(R.id.partyTimeView);
			partyJoinListView = (HorizontalListView) convertView.findViewById(R.id.partyJoinListView);
			/**设置每个元素之间的间距*/
			partyJoinListView.setDividerWidth(mContext.getResources().getDimensionPixelOffset(R.dimen.padding_small));
			partyJoinListView.setOnClickListener(onClickListener);

			llPartyBgView.setOnClickListener(onClickListener);

			adapter = new PartyMemberAdapter(mContext);
		}
	}

	/**
	 * 派对热门推荐
	 */
	private class HeaderViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Holds the recommendation strip along with the error button and empty-state view that the
		 * header shows in place of data.
		 */
		private final LinearLayout llHotRecView;
		private final View rlHotRecView;
		private final BaseTextView btHostErrorView;
		private final View homeEmptyView;
		private final View ivMoreView;
		private final ArrayList<ViewHolder> slots = new ArrayList<>();

		HeaderViewHolder(View convertView) {
			super(convertView);
			llHotRecView = (LinearLayout) convertView.findViewById(R.id.llHotRecView);
			rlHotRecView = convertView.findViewById(R.id.rlHotRecView);
			btHostErrorView = (BaseTextView) convertView.findViewById(R.id.btHostErrorView);
			homeEmptyView = convertView.findViewById(R.id.homeEmptyView);
			ivMoreView = convertView.findViewById(R.id.ivMoreView);

			btHostErrorView.setOnClickListener(onClickListener);
			rlHotRecView.setOnClickListener(onClickListener);

			// mHeaderViewHolder is adapter-wide state; slots keeps this holder's copy, which
			// onBindViewHolder binds entry i to mRecommendationsInfo.get(i); its size of five
			// matches the cap applied in setRecommendationsHotInfo.
			mHeaderViewHolder.clear();
			// Each slot is inflated with convertView as its layout parent but not attached, then
			// added to llHotRecView in order, so slot i maps to strip position i.
			mHeaderViewHolder.add(new ViewHolder((ViewGroup) convertView));
			mHeaderViewHolder.add(new ViewHolder((ViewGroup) convertView));
			mHeaderViewHolder.add(new ViewHolder((ViewGroup) convertView));
			mHeaderViewHolder.add(new ViewHolder((ViewGroup) convertView));
			mHeaderViewHolder.add(new ViewHolder((ViewGroup) convertView));
			llHotRecView.addView(mHeaderViewHolder.get(0).convertView);
			llHotRecView.addView(mHeaderViewHolder.get(1).convertView);
			llHotRecView.addView(mHeaderViewHolder.get(2).convertView);
			llHotRecView.addView(mHeaderViewHolder.get(3).convertView);
			llHotRecView.addView(mHeaderViewHolder.get(4).convertView);
			slots.addAll(mHeaderViewHolder);
		}
	}

	private class ButtonViewHolder extends RecyclerView.ViewHolder {
		/**
		 * The single text view that setVisibility shows or hides at the end of the list.
		 */
		private final BaseTextView baseTextView;

		public ButtonViewHolder(View itemView) {
			super(itemView);
			baseTextView = (BaseTextView) itemView.findViewById(R.id.noDataView);
		}
	}

	/**
	 * One recommended-room card in the header; it starts invisible and becomes visible only after
	 * data is bound.
	 */
	private class ViewHolder {

		private final View convertView;
		private final ImageView ivImageView; //头图
		private final ImageView ivRoomLockView;
		private final BaseTextView btRoomNameView; //房间名字
		private final BaseTextView btOnlineView;//当前在线人数
		private final BaseTextView btRoomIdView; //房间号
		private final View btGotoView;

		public ViewHolder(ViewGroup parent) {
			convertView = mLayoutInflater.inflate(R.layout.
					home_hot_item_layout, parent, false);
			// INVISIBLE rather than GONE, so an unfilled slot still takes its space and the strip
			// keeps the same layout.
			convertView.setVisibility(View.INVISIBLE);
			ivImageView = (ImageView) convertView.findViewById(R.id.ivImageView);
			ivRoomLockView = (ImageView) convertView.findViewById(R.id.ivRoomLockView);
			btRoomNameView = (BaseTextView) convertView.findViewById(R.id.btRoomNameView);
			btOnlineView = (BaseTextView) convertView.findViewById(R.id.btOnlineView);
			btRoomIdView = (BaseTextView) convertView.findViewById(R.id.btRoomIdView);
			btGotoView = convertView.findViewById(R.id.btGotoView);

		}

		/**
		 * A null info leaves the card as it is; otherwise it fills the text fields and, when an
		 * owner is present, loads the owner's avatar.
		 */
		public void onBindData(RecommendationsInfo info) {
			if (info != null) {
				convertView.setVisibility(View.VISIBLE);
				/**进入房间的号*/
				btRoomIdView.setText(String.valueOf(info.getRoomCode()));
				/**房间当前在线人数*/
				btOnlineView.setText(String.valueOf(info.getMemberNum()));
				/**房间名称*/
				btRoomNameView.setText(info.getName());
				/**房主头像*/
				BaseUserEntity ownerInfo = info.getOwner();
				if (ownerInfo != null) {

					ImageLoader.getInstance().displayImage(ownerInfo.getPortrait(),
							ivImageView, mMemberAvatarOptions);
				}
				/**房间需要密码才能进入*/
				if (info.getHasPassword() == 1) { //需要密码
					ivRoomLockView.setVisibility(View.VISIBLE);
				} else {
					ivRoomLockView.setVisibility(View.GONE);
				}
				/**传递给点击事件重新进入房间所需要的参数*/

				btGotoView.setOnClickListener(onClickListener);
				// The tag carries the room for the btGotoView case of the shared listener, which
				// enters the room by its room id.
				btGotoView.setTag(info);
			}
		}

		/**隐藏条目并取消点击事件*/
		public void setVisibility() {
			convertView.setVisibility(View.INVISIBLE);
			// Removing the listener means a tap on a hidden slot triggers nothing.
			btGotoView.setOnClickListener(null);
		}
	}

}
