package com.pelnoren.chunk.controller.adapter.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.im.message.AbsConversationMessage;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateSingerDuelInvitationMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.RoundedGrabBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;
import com.pelnoren.chunk.app.image.core.imageaware.ImageViewAware;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.SingleTypeViewRecyclePool;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ChatDetailAdapter extends BaseRecyclerViewAdapter<ChatDetailAdapter.AbsInnerHolder> {
	
	
	/**
	 * Callbacks from chat rows to the screen that owns them. Every click is forwarded only when a
	 * listener was supplied.
	 */
	public interface ChatDetailAdapterListener {
		
		void onWebUrlClicked(String url);
		
		void onItemClicked(View view, PrivateAbstractMessage item);
		void onItemResendClicked(PrivateAbstractMessage item);
		void onItemClickedOpenUserHonePage(BaseUserEntity userEntity);
		
		void onItemUserAvatarClicked();
		void onItemFriendAvatarClicked();
		
		void onItemLongClicked(PrivateAbstractMessage item);
		
		/**
		 * Lets the adapter ask whether a message is still being sent.
		 */
		boolean queryMessageIsSending(PrivateAbstractMessage item);
		
		void onUnreadMessageDisplayed(PrivateAbstractMessage item);
		
		void onAnchorDisplayed();
		
		void onBuyVipClicked();
		
		void onLoadMoreClicked();
		
		void onItemVipGiveAvatarClicked(BaseUserEntity senderGiveUser);
		
		void onOpenLineAlbum(int msgId);
		
		/**
		 * Status is 1 to accept and 2 to refuse, as sent by the two duel buttons.
		 */
		void onChangeSingerDuelInviteStatus(long sendTime, String inviteId, int styleId, int status);
		
		void onViewAttachedToWindow(int msgId, int position);
	}
	
	/**
	 * View type ids. Each must be distinct, because the adapter tells item layouts apart by these
	 * values. Pairs differ only by send or receive direction.
	 */
	private final int TAG_VIEW_TYPE_DEFAULT = 1;
	private final int TAG_TEXT_VIEW_TYPE_SEND = 2;
	private final int TAG_TEXT_VIEW_TYPE_RECEIVE = 3;
	private final int TAG_VIEW_TYPE_RECEIVE_NOT_SUPPORT = 4;
	private final int TAG_INVITATION_VIEW_TYPE_SEND = 5;
	private final int TAG_INVITATION_VIEW_TYPE_RECEIVE = 6;
	private final int TAG_IMAGE_VIEW_TYPE_SEND = 7;
	private final int TAG_IMAGE_VIEW_TYPE_RECEIVE = 8;
	private final int TAG_GIFT_VIEW_TYPE_SEND = 9;
	private final int TAG_GIFT_VIEW_TYPE_RECEIVE = 10;
	private final int TAG_FOLLOW_VIEW_TYPE_SEND = 11;
	private final int TAG_FOLLOW_VIEW_TYPE_RECEIVE = 12;
	private final int TAG_FOLLOW_VIEW_TYPE_SEND_V2 = 13;
	private final int TAG_FOLLOW_VIEW_TYPE_RECEIVE_V2 = 14;
	private final int TAG_SNATCH_SHARE_IMAGE_VIEW_TYPE_SEND = 15;
	private final int TAG_SNATCH_SHARE_IMAGE_VIEW_TYPE_RECEIVE = 16;
	private final int TAG_FEED_SHARE_SEND = 17;
	private final int TAG_FEED_SHARE_RECEIVE = 18;
	private final int TAG_VIDEO_AD_TYPE_SEND = 19;
	private final int TAG_VIDEO_AD_TYPE_RECEIVE = 20;
	private final int TAG_GOODS_TYPE_SEND = 21;
	private final int TAG_GOODS_TYPE_RECEIVE = 22;
	private final int TAG_VIP_GIF_TYPE_SEND = 23;
	private final int TAG_VIP_GIF_TYPE_RECEIVE = 24;
	private final int TYPE_BUY_VIP_HINT_TOP = 25;
	private final int TYPE_BUY_VIP_HINT_CENTER = 26;
	private final int TYPE_LOAD_MORE_HEADER = 27;
	private final int TAG_VIP_GIFT_TYPE_RECEIVE = 28;
	private final int TAG_CLAWS_TYPE_RECEIVE = 29;
	private final int TAG_CLAWS_TYPE_SEND = 30;
	private final int TAG_WISH_TYPE_SEND = 31;
	private final int TAG_WISH_TYPE_RECEIVE = 32;
	private final int TAG_GIVE_TYPE_SEND = 33;
	private final int TAG_GIVE_TYPE_RECEIVE = 34;
	private final int TAG_RECOMMENDATION_NOTICE_RECEIVE = 35;
	private final int TAG_PUBLIC_STYLES_SEND = 36;
	private final int TAG_PUBLIC_STYLES_RECEIVE = 37;
	private final int TAG_VIP_PUBLIC_TEXT_TYPE_RECEIVE = 38;
	private final int TAG_TEL_UNBOUND_TYPE_RECEIVE = 39;
	private final int TAG_INVITATION_GUESS_SEND = 40;
	private final int TAG_INVITATION_GUESS_RECEIVE = 41;
	private final int TAG_CLAW_DOLL_GUESS_SEND = 42;
	private final int TAG_CLAW_DOLL_GUESS_RECEIVE = 43;
	private final int TAG_FRAUD_RECEIVE = 44;
	private final int TAG_YACHT_TYPE_RECEIVE = 45;
	private final int TAG_YACHT_TYPE_SEND = 46;
	private final int TAG_ACCOMPANY_SHARE_RECEIVE = 47;
	private final int TAG_ACCOMPANY_SHARE_SEND = 48;
	private final int TAG_ACCOMPANY_GROUP_SHARE_RECEIVE = 49;
	private final int TAG_ACCOMPANY_GROUP_SHARE_SEND = 50;
	private final int TAG_WISH_LIMIT_TIME_TYPE_SEND = 51;
	private final int TAG_WISH_LIMIT_TIME_TYPE_RECEIVE = 52;
	private final int TAG_GIVE_LIMIT_TIME_TYPE_SEND = 53;
	private final int TAG_GIVE_LIMIT_TIME_TYPE_RECEIVE = 54;
	private final int TAG_CP_INVITE_RECEIVE = 55;
	private final int TAG_CP_INVITE_SEND = 56;
	private final int TAG_CP_RELATION_CHANGE_RECEIVE = 57;
	private final int TAG_CP_RELATION_CHANGE_SEND = 58;
	private final int TAG_ROOM_COLLECT_PARTY_INVITE_RECEIVE = 59;
	private final int TAG_VOICE_COLLECT_PARTY_INVITE_RECEIVE = 60;
	private final int TAG_GROUP_INVITE_RECEIVE = 61;
	private final int TAG_GROUP_INVITE_SEND = 62;
	private final int TAG_SINGER_DUEL_INVITE_SEND = 63;
	private final int TAG_SINGER_DUEL_INVITE_RECEIVE = 64;
	private final int TAG_GUESS_DRAW_ARTWORK_SHARE_RECEIVE = 65;
	private final int TAG_GUESS_DRAW_ARTWORK_SHARE_SEND = 66;
	/**
	 * Value of mAnchorMsgId when no message is marked as the anchor.
	 */
	private final int ANCHOR_NO_ID = -1;
	
	/**
	 * Lock held by this adapter.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	private final boolean isOptimizeSateToHideRes = OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Chat, 16);
	
	/**
	 * Profiles for both sides of the conversation. Together with the pendant fields, they choose
	 * what is shown for each side of a message.
	 */
	private BaseUserEntity mOwnInformation;    //拥有者属性
	private BaseUserEntity mTargetInformation; //对方属性
	
	private final ChatDetailAdapterListener mListener;       //数据相关监听
	private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			// Each view type routes by view id and reads its payload from a view tag. The default
			// tag holds the message. tag_0 holds a Boolean, a BaseUserEntity or a duel message,
			// depending on the view. Binding code has to set the matching tag, or the click is
			// silently ignored.
			if (v == null) return;
			final int id = v.getId();
			if (id == R.id.chatDetail_iv_sendFailed) {
				Object tag = v.getTag();
				if(mListener != null && tag instanceof PrivateAbstractMessage){
					mListener.onItemResendClicked((PrivateAbstractMessage) tag);
				}
			} else if (id == R.id.ivAvatar) {
				Object tag = v.getTag(R.id.tag_0);
				// Avatar views carry a Boolean in tag_0 that chooses between the user's own avatar
				// callback and the friend's. A missing tag means no callback.
				if(mListener != null && tag instanceof Boolean){
					final boolean isMyself = (boolean) tag;
					if(isMyself) {
						mListener.onItemUserAvatarClicked();
					} else {
						mListener.onItemFriendAvatarClicked();
					}
				}
			} else if (id == R.id.btvMsgContent 
					|| id == R.id.llGiftView 
					|| id == R.id.claws_content_layout
					|| id == R.id.ivGenderAvatar
					|| id == R.id.follow_content_layout
					|| id == R.id.accompany_content_layout
					|| id == R.id.cpAcceptLayout
					|| id == R.id.inviteCard
					|| id == R.id.clRoomCollectionPartyInvitation
					|| id == R.id.groupInviteLayout
					|| id == R.id.artworkShareLayout) {
				Object tag = v.getTag();
				if(mListener != null && tag != null && tag instanceof PrivateAbstractMessage){
					mListener.onItemClicked(v, (PrivateAbstractMessage) tag);
				}
			} else if (id == R.id.ivTagUserAvatar) {
				Object tag = v.getTag();
				Object baseUserTag = v.getTag(R.id.tag_0);
				// Both tags must be present: the message in the default tag and the user to open
				// in tag_0. Only the user is passed on.
				if(mListener == null || tag == null || baseUserTag == null){
					return;
				}
				if (tag instanceof PrivateAbstractMessage
						&& baseUserTag instanceof BaseUserEntity) {
					mListener.onItemClickedOpenUserHonePage((BaseUserEntity) baseUserTag);
				}
			} else if (id == R.id.chat_item_buy_vip_hint_root) {
				if (mListener != null) {
					mListener.onBuyVipClicked();
				}
			} else if (id == R.id.chatDetailAdapter_ll_pullDownLoadMore) {
				if (mListener != null) {
					mListener.onLoadMoreClicked();
				}
			} else if (id == R.id.vip_gift_sender_avatar) {
				if (mListener != null) {
					mListener.onItemVipGiveAvatarClicked((BaseUserEntity) v.getTag());
				}
			} else if (id == R.id.vip_gift_sender_check_rights) {
				if (mListener != null) {
					mListener.onWebUrlClicked((String) v.getTag());
				}
			} else if (id == R.id.item_content_view) {
				Object tag = v.getTag();
				// This view carries an Integer message id, not a message object.
				if(tag instanceof Integer) {
					Integer item = (Integer) tag;
					if (mListener != null) {
						mListener.onOpenLineAlbum(item);
					}
				}
			} else if (id == R.id.singerDuel_tv_receive) {
				Object tag = v.getTag(R.id.tag_0);
				if(tag instanceof PrivateSingerDuelInvitationMessage) {
					PrivateSingerDuelInvitationMessage message = (PrivateSingerDuelInvitationMessage) tag;
					if (mListener != null) {
						// 1: accept the invitation
						mListener.onChangeSingerDuelInviteStatus(message.getSendTime(), message.getInviteId(), message.getStyleId(),
								1);
					}
				}
			} else if (id == R.id.singerDuel_tv_refuse) {
				Object tag = v.getTag(R.id.tag_0);
				if(tag instanceof PrivateSingerDuelInvitationMessage) {
					PrivateSingerDuelInvitationMessage message = (PrivateSingerDuelInvitationMessage) tag;
					if (mListener != null) {
						// 2: refuse the invitation
						mListener.onChangeSingerDuelInviteStatus(message.getSendTime(), message.getInviteId(), message.getStyleId(),
								2);
					}
				}
			}
		}
	};
	private final OnBaseLongClickListener mLongClickListener = new OnBaseLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			Object tag = v.getTag();
			if(mListener != null && tag instanceof PrivateAbstractMessage){
				mListener.onItemLongClicked((PrivateAbstractMessage) tag);
			}
			return true;
		}
	};
	
	private boolean showHeader = false;
	private boolean loading = false;
	
	private final DisplayImageOptions mDisplayImageOptionsOfItemAvatar;            //以圆形显示的头像参数配置
	private final int mReceiveNotSupportForegroundColor;                         //接收消息时不被支持消息展示的前景色
	private final float mDipScale;                                               //dip的一半
	
	private final DisplayImageOptions mStickerOptions;
	
	private final DisplayImageOptions mItemDisplayImageLocalOptions;
	private final DisplayImageOptions mItemDisplayImageMessageOptions;
	private final BitmapFactory.Options mOptionsOfImageItem;
	private final int mImageMaxWH;
	private final int mImageMinWH;
	
	/**
	 * Items shown by the adapter, in display order.
	 */
	private List<AbsConversationMessage> mData;       //聊天内容列表数据
	
	private final int mStickerMaxWH;
	
	private String mPendantOfUser;//用户自己的头像挂件
	private String mPendantOfFriend;//好友头像挂件
	
	/**
	 * Starts with no anchor message.
	 */
	private int mAnchorMsgId = ANCHOR_NO_ID;
	
	private SingleTypeViewRecyclePool mSingleTypeViewTag;
	private SingleTypeViewRecyclePool mSingleTypeViewFollow;
	private final DisplayImageOptions mDisplayImageOptionsOfItemGrabImage;
	private final DisplayImageOptions mDisplayImageOptionsOfItemGrabLeftImage;
	private final DisplayImageOptions mDisplayImageOptionsOfItemSingerAvatar;
	private final DisplayImageOptions mAccompanyGroupShareCover;
	private final DisplayImageOptions mCpInviteMementoOptions;
	private final DisplayImageOptions mGroupCoverOptions;
	private DisplayImageOptions mItemDisplayImageOptionsOfItemSendBigAvatar;
	private DisplayImageOptions mItemDisplayImageOptionsOfItemReceiveBigAvatar;
	
	public ChatDetailAdapter(Context context, ChatDetailAdapterListener listener) {
		// Largest sticker side in pixels, which is 75dp.
		mStickerMaxWH = DipPxConversion.dip2px(75.0F);
		mListener = listener;
		// Avatars are drawn as circles, with the default head image as the placeholder.
		mDisplayImageOptionsOfItemAvatar = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
		
		final DisplayImageOptions.Builder builder = LoadImageUtils.getBuilder()
				.showImageForEmptyUri(R.drawable.chat_conversation_pic_fail)
				.showImageOnFail(R.drawable.chat_conversation_pic_fail)
				.showImageOnLoading(R.drawable.chat_conversation_pic_default);
		final DisplayImageOptions.Builder warpAvatarBuilder = LoadImageUtils.getBuilder(R.drawable.default_load);
		
		mItemDisplayImageLocalOptions = builder
				.displayer(new RoundedBitmapDisplayer(10))
				.considerExifParams(true)
				.build();
		
		// The same builder is reused for three option sets, so settings from an earlier call stay
		// on it for later builds unless overridden. Here that means the left grab options keep the
		// empty-URI, fail and loading placeholders and the EXIF handling set earlier. Reorder
		// these blocks with care.
		mDisplayImageOptionsOfItemGrabImage = builder
				.displayer(new RoundedGrabBitmapDisplayer(10))
				.cacheInMemory(false).considerExifParams(true)
				.cacheOnDisk(false)
				.build();
		
		mDisplayImageOptionsOfItemGrabLeftImage = builder
				.displayer(new RoundedGrabBitmapDisplayer(10).setLeft(true))
				.considerExifParams(true)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.build();
		
		mItemDisplayImageMessageOptions = warpAvatarBuilder
				.displayer(new RoundedBitmapDisplayer(10, false) {
					@Override
					public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
						if (imageAware instanceof ImageViewAware) {
							View wrappedView = imageAware.getWrappedView();
							if (wrappedView instanceof ImageView) {
								((ImageView) wrappedView).setScaleType(ImageView.ScaleType.CENTER_CROP);
							}
							// Uses the corner radius and margin from the
							// RoundedBitmapDisplayer(10, false) created above.
							imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin, false));
						}
					}
				})
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		
		mDisplayImageOptionsOfItemSingerAvatar = LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default)
				.build();
		
		mAccompanyGroupShareCover = LoadImageUtils.getBuilder(R.drawable.mood_pic_default_01)
				.build();
		
		mCpInviteMementoOptions = LoadImageUtils.getBuilder().build();
		
		mGroupCoverOptions = LoadImageUtils.getBuilder(R.drawable.default_load).build();
		
		// Foreground colour for received messages whose type is not supported.
		mReceiveNotSupportForegroundColor = ContextCompat.getColor(context, R.color.red);
		// Half of one dip in pixels. For example, at a density of 3, dip2px(1) is 3, so this holds
		// 1.5.
		mDipScale = DipPxConversion.dip2px(1.0F) / 2F;
		
		mStickerOptions = LoadImageUtils.getBuilder(R.drawable.input_expression_faker)
				.setDuplicateLoadUriToDisplay(true)
				.build();
		
		// Bounds in pixels for an image message's displayed side: at most 130dp and at least 38dp.
		mImageMaxWH = DipPxConversion.dip2px(130.0F);
		mImageMinWH = DipPxConversion.dip2px(38.0F);
		// Reusable decode options for image items.
		mOptionsOfImageItem = new BitmapFactory.Options();
	}
	
}
