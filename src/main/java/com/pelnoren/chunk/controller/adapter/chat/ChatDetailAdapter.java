/*
 * Drives the RecyclerView of a one-to-one chat screen. It keeps a list of conversation messages,
 * optionally preceded by a "load more" header at view position 0, maps each message's icon type to
 * one of several dozen row layouts, and binds each row through a family of inner view holders.
 * Every holder passes through AbsInnerHolder.bind, which decides the time bar from the message
 * above, shows the sending or failed marker on outgoing rows, draws the own or friend avatar and
 * then calls the subclass's onBindUI. Holders read adapter-wide state directly: user information,
 * pendants, image options, and the header and loading flags. Clickable views keep their message in
 * a view tag, so one shared click listener can forward taps to ChatDetailAdapterListener, while
 * refresh, appendHead, appendItem, updateItem and deleteItem translate data indexes to view
 * positions before notifying.
 */
package com.pelnoren.chunk.controller.adapter.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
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
import android.text.TextUtils;
import java.util.ArrayList;
import android.content.res.Resources;
import com.pelnoren.chunk.app.im.message.PrivateGiftMessage;
import com.pelnoren.chunk.app.im.message.fancied.CenterBuyVipHintConversationMessage;
import com.pelnoren.chunk.app.im.message.fancied.TopBuyVipHintConversationMessage;
import com.pelnoren.chunk.app.image.core.display.RoundedLeftTopBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.RoundedRightTopBitmapDisplayer;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView;
import com.pelnoren.chunk.model.room.FollowProfileEntity;
import com.pelnoren.chunk.model.room.ProfileEntity;
import com.pelnoren.chunk.model.room.RecommendReasonEntity;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.utils.TimeCountDown;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.PendantAvatarView;
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pelnoren.chunk.app.im.message.PrivateFollowMessage;
import com.pelnoren.chunk.app.im.message.PrivateGrabShareImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateTextMessage;
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil;
import com.pelnoren.chunk.app.image.NinePatchLoadConditionChecker;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.widget.ChatBubbleView;
import com.pelnoren.chunk.model.bubble.BubbleLoadInfo;
import com.pelnoren.chunk.model.bubble.BubbleLoadListener;
import com.pelnoren.chunk.model.bubble.BubbleResInfo;
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager;
import com.pelnoren.chunk.model.bubble.LoadInterceptor;
import java.io.File;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.view.ViewGroup;
import com.pelnoren.chunk.app.im.message.FeedShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateClawsMessage;
import com.pelnoren.chunk.app.im.message.PrivateGifImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateGoodsShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateVideoAdMessage;
import com.pelnoren.chunk.app.im.message.PrivateVipGiveMessage;
import com.pelnoren.chunk.app.image.core.display.RoundedLeftBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.RoundedRightBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.imageaware.GifImageViewAware;
import com.pelnoren.chunk.app.utils.CommonUtils;
import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import com.pelnoren.chunk.app.im.message.PrivateAccompanyShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateClawDollMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiveMessage;
import com.pelnoren.chunk.app.im.message.PrivateMoodNoticeMessage;
import com.pelnoren.chunk.app.im.message.PrivatePublicStylesMessage;
import com.pelnoren.chunk.app.im.message.PrivatePublicTextMessage;
import com.pelnoren.chunk.app.im.message.PrivateWishMessage;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.PrivateAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateCpInviteMessage;
import com.pelnoren.chunk.app.im.message.PrivateCpRelationChangeMessage;
import com.pelnoren.chunk.app.im.message.PrivateGroupInviteMessage;
import com.pelnoren.chunk.app.im.message.PrivateRoomCollectPartyInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateVoiceCollectPartyInvitationMessage;
import com.pelnoren.chunk.app.widget.CircleImageView;
import android.util.SparseArray;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.pelnoren.chunk.app.im.message.PrivateArtworkMessage;
import com.pelnoren.chunk.app.im.message.PrivateFollowV2Message;
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.VerticalTextView;
import com.pelnoren.chunk.model.room.PhotosEntity;

/**
 * View positions and data indexes differ by one whenever showHeader is true. Any code that reads
 * mData at a view position, or notifies about a data index, must go through
 * convertViewPosition2DataPosition or convertDataPosition2ViewPosition first; otherwise the
 * neighbouring row is rebound or the wrong message is read.
 */
public class ChatDetailAdapter extends BaseRecyclerViewAdapter<ChatDetailAdapter.AbsInnerHolder> {
    /**
     * 提供 ChatDetailAdapter 点击事件
     */
    public interface ChatDetailAdapterListener {
        /**
         * 重新发送
         */
        void onItemResendClicked(PrivateAbstractMessage messageEntity);

        /**
         * 长按
         */
        void onItemLongClicked(PrivateAbstractMessage messageEntity);

        /**
         * 点击了 好友头像
         */
        void onItemFriendAvatarClicked();

        /**
         * 点击了 本地用户头像
         */
        void onItemUserAvatarClicked();

        /**
         * 是否正在发送
         */
        boolean queryMessageIsSending(PrivateAbstractMessage messageEntity);

        /**
         * 消息气泡点击
         */
        void onItemClicked(View view, PrivateAbstractMessage messageEntity);

        /**
         * view 注册到了 window上
         */
        void onViewAttachedToWindow(int itemType, int position);

        /**
         * 点击加载历史消息
         */
        void onLoadMoreClicked();

        /**
         * 点击了好友头像 打开本人相应主页
         */
        void onItemClickedOpenUserHonePage(BaseUserEntity userInformation);

        /**
         * 点赠送开 自己的锦旗
         */
        void onOpenLineAlbum(int type);

        /**
         * 点击 web 链接
         */
        void onWebUrlClicked(String linkUrl);

        /**
         * 去续费 VIP
         */
        void onBuyVipClicked();

        /**
         * 点了 VIP 展示赠送 VIP 弹窗
         */
        void onItemVipGiveAvatarClicked(BaseUserEntity target);

        /**
         * 聊天明细界面中主播可见的
         */
        void onAnchorDisplayed();

        /**
         * 修改单挑邀请状态
         */
        void onChangeSingerDuelInviteStatus(long sendTime, String inviteId, int styleId, int handleType);

        /**
         * 存在未读消息
         */
        void onUnreadMessageDisplayed(PrivateAbstractMessage messageEntity);
    }
	
	/**
	 * Per-kind numeric tags running from 1 to 66. Many reuse the number of the ITEM_TYPE_ constant
	 * further down for the same kind of row: 2 for a sent text on both sides, and 27 for the
	 * load-more header on both sides.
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
	 * Means "no anchor message" and is the starting value of mAnchorMsgId. getAnchorViewPosition
	 * compares mAnchorMsgId with the literal -1, so this constant and that literal must stay
	 * equal.
	 */
	private final int ANCHOR_NO_ID = -1;
	
	/**
	 * Held by refreshGiftStatus for its whole scan of mData. The finally block releases it on
	 * every exit, including the early returns when a matching gift is found.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	/**
	 * Read once per adapter, for the Chat module with argument 16, and copied into every holder on
	 * each bind. The text bubble loader uses it to decide whether long-place bubble resources are
	 * intercepted and replaced by the plain background.
	 */
	private final boolean isOptimizeSateToHideRes = OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Chat, 16);
	
	/**
	 * Own user, shown on send-side rows. AbsInnerHolder.bind draws its portrait for isSend
	 * holders, and FollowV2ViewHolder swaps it with mTargetInformation depending on direction.
	 * Only updateOwnInformation replaces it, and that method then calls the base adapter's notify
	 * with the previous item count.
	 */
	private BaseUserEntity mOwnInformation;    //拥有者属性
    //好友的基本信息
    private BaseUserEntity mTargetInformation;
	
	/**
	 * Receives every user action from the rows. It may be null: each call site checks it first, so
	 * rows still render and simply swallow taps when no listener was given.
	 */
	private final ChatDetailAdapterListener mListener;       //数据相关监听
	/**
	 * One listener instance shared by every holder. It switches on the clicked view's id and reads
	 * its payload from view tags written while binding: the message under the default tag, and a
	 * second value (a Boolean, a user or a message) under R.id.tag_0. If a holder changes what it
	 * stores in a tag, the matching branch here must change with it.
	 */
	private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			// Guards against a null view before its id is read.
			if (v == null) return;
			final int id = v.getId();
			// The failed marker's tag is the message, written by AbsInnerHolder.bind on send rows,
			// so a tap asks the listener to resend that exact message object.
			if (id == R.id.chatDetail_iv_sendFailed) {
				Object tag = v.getTag();
				if(mListener != null && tag instanceof PrivateAbstractMessage){
					mListener.onItemResendClicked((PrivateAbstractMessage) tag);
				}
			} else if (id == R.id.ivAvatar) {
				// tag_0 on the avatar holds the holder's isSend flag, set once in the
				// AbsInnerHolder constructor. True routes to the local user's avatar callback;
				// false routes to the friend's avatar callback.
				Object tag = v.getTag(R.id.tag_0);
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
				// Each of these content views carries its bound message as the default tag. If a
				// row was bound with a null or non-private message, the instanceof check drops the
				// tap.
				Object tag = v.getTag();
				if(mListener != null && tag != null && tag instanceof PrivateAbstractMessage){
					mListener.onItemClicked(v, (PrivateAbstractMessage) tag);
				}
			} else if (id == R.id.ivTagUserAvatar) {
				// FollowV2ViewHolder binds ivTagUserAvatar with the message as the default tag and
				// the other party's user under tag_0. Both must be present, with the right types,
				// before the user's home page is requested.
				Object tag = v.getTag();
				Object baseUserTag = v.getTag(R.id.tag_0);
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
	/**
	 * Shared long-press handler. It returns true even when nothing is forwarded, so every long
	 * press is consumed and the view's click listener does not fire after it.
	 */
	private final OnBaseLongClickListener mLongClickListener = new OnBaseLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// The message is read from the default tag, which is the same tag the click branches
			// read.
			Object tag = v.getTag();
			if(mListener != null && tag instanceof PrivateAbstractMessage){
				mListener.onItemLongClicked((PrivateAbstractMessage) tag);
			}
			return true;
		}
	};
	
	/**
	 * Whether view position 0 is the load-more header. getItemCount and both position conversions
	 * depend on it; change it only through setShowHeader, which notifies the insert or removal.
	 */
	private boolean showHeader = false;
	/**
	 * Whether the header shows its loading indicator instead of the pull-down prompt.
	 * LoadMoreHeaderHolder reads it on every header bind.
	 */
	private boolean loading = false;
	
	/**
	 * Circle-cropped avatar options. They are shared by feed authors, VIP gift senders and follow
	 * V2 avatars.
	 */
	private final DisplayImageOptions mDisplayImageOptionsOfItemAvatar;            //以圆形显示的头像参数配置
	/**
	 * Colour resolved once in the constructor. It tints unsupported text in TextViewHolder,
	 * InvitationViewHolder and TextReceiveNotSupportViewHolder.
	 */
	private final int mReceiveNotSupportForegroundColor;                         //接收消息时不被支持消息展示的前景色
	/**
	 * Pixels per half dip: dip2px(1) divided by 2. At 3 px per dip this is 1.5, so a gif effect
	 * width of 100 becomes (int)(100 * 1.5 + 0.5) = 150 px before the sticker cap is applied.
	 */
	private final float mDipScale;                                               //dip的一半
	
	/**
	 * Sticker options for VIP gif rows, with their own placeholder drawable.
	 */
	private final DisplayImageOptions mStickerOptions;
	
	/**
	 * Rounded-corner options that respect EXIF orientation. They are used for the covers of feeds,
	 * goods, video ads, public styles and notices, and are handed to the album adapter of follow
	 * V2 rows.
	 */
	private final DisplayImageOptions mItemDisplayImageLocalOptions;
	/**
	 * Options for chat images: rounded corners, disk cache only, and a displayer that switches the
	 * target view to centre-crop when the bitmap arrives.
	 */
	private final DisplayImageOptions mItemDisplayImageMessageOptions;
	/**
	 * Reused BitmapFactory options for reading only the bounds of local image files. They are
	 * shared by every image send holder and mutated on each decode.
	 */
	private final BitmapFactory.Options mOptionsOfImageItem;
	/**
	 * Upper bound in pixels (130 dip) on either side of a chat image view. It is also the square
	 * size reserved when an image reports no usable size.
	 */
	private final int mImageMaxWH;
	/**
	 * Lower bound in pixels (38 dip). configImageViewSize raises the shorter side of a small image
	 * to this value and keeps the aspect ratio.
	 */
	private final int mImageMinWH;
	
	/**
	 * The caller's own list, not a copy. refresh, and appendHead when nothing is loaded yet, store
	 * the given reference; appendItem, deleteItem and clean then change that list in place.
	 */
	private List<AbsConversationMessage> mData;       //聊天内容列表数据
	
	/**
	 * Maximum width or height in pixels (75 dip) of a VIP gif sticker; larger stickers are scaled
	 * down keeping their ratio.
	 */
	private final int mStickerMaxWH;
	
	/**
	 * Own avatar pendant, passed with the own portrait to PendantAvatarView and to follow V2 rows.
	 */
	private String mPendantOfUser;//用户自己的头像挂件
	/**
	 * Friend's avatar pendant. updateTargetPendant rebinds only when it actually changes.
	 */
	private String mPendantOfFriend;//好友头像挂件
	
	/**
	 * Id of the message the screen should scroll to. getAnchorViewPosition looks it up afresh on
	 * each call, so its result follows later list changes.
	 */
	private int mAnchorMsgId = ANCHOR_NO_ID;
	
	/**
	 * Recycle pools shared by all FollowViewHolder instances, so the flow layouts of different
	 * rows reuse each other's child views. The first holder that needs them creates them.
	 */
	private SingleTypeViewRecyclePool mSingleTypeViewTag;
	private SingleTypeViewRecyclePool mSingleTypeViewFollow;

    /**
     * Options for grab-share and guess banners on the send side, with memory and disk caching
     * turned off.
     */
    private @NonNull
    final DisplayImageOptions mDisplayImageOptionsOfItemGrabImage;
    /**
     * The same options as the grab image options, but with the left variant of the grab displayer,
     * for rows on the friend's side.
     */
    private @NonNull
    final DisplayImageOptions mDisplayImageOptionsOfItemGrabLeftImage;
	/**
	 * Plain options with a default avatar drawable. They are used for accompany singer avatars and
	 * for the sender avatar of accompany group shares.
	 */
	private final DisplayImageOptions mDisplayImageOptionsOfItemSingerAvatar;
	/**
	 * Cover options for accompany group shares. An empty cover URL skips the loader and shows a
	 * fixed drawable instead.
	 */
	private final DisplayImageOptions mAccompanyGroupShareCover;
	/**
	 * Options for the memento slice image of CP invitation cards.
	 */
	private final DisplayImageOptions mCpInviteMementoOptions;
	/**
	 * Options for group covers in group invitation rows.
	 */
	private final DisplayImageOptions mGroupCoverOptions;
    /**
     * Built lazily by FollowViewHolder on its first bind, with a left-top rounded corner of 15
     * dip. Legacy follow send rows load the friend's portrait with it.
     */
    private @NonNull
    DisplayImageOptions mItemDisplayImageOptionsOfItemSendBigAvatar;
	/**
	 * Lazily built receive counterpart with a right-top rounded corner, used by legacy follow
	 * receive rows.
	 */
	private DisplayImageOptions mItemDisplayImageOptionsOfItemReceiveBigAvatar;
	
	/**
	 * Builds most image options and pixel sizes once per adapter, so holders only read them while
	 * binding. The context is used only to resolve the red colour for unsupported text.
	 */
	public ChatDetailAdapter(Context context, ChatDetailAdapterListener listener) {
		// 75 dip in pixels; at 3 px per dip this is 225 px, the cap used in the sticker example
		// below.
		mStickerMaxWH = DipPxConversion.dip2px(75.0F);
		mListener = listener;
		mDisplayImageOptionsOfItemAvatar = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
		
		// This one builder supplies the empty-URI, failure and loading drawables for the next
		// three option sets. Each of those sets changes the displayer and cache flags on this same
		// builder object before calling build.
		final DisplayImageOptions.Builder builder = LoadImageUtils.getBuilder()
				.showImageForEmptyUri(R.drawable.chat_conversation_pic_fail)
				.showImageOnFail(R.drawable.chat_conversation_pic_fail)
				.showImageOnLoading(R.drawable.chat_conversation_pic_default);
		// A second builder, seeded with default_load, used only for the chat image options below.
		final DisplayImageOptions.Builder warpAvatarBuilder = LoadImageUtils.getBuilder(R.drawable.default_load);
		
		mItemDisplayImageLocalOptions = builder
				.displayer(new RoundedBitmapDisplayer(10))
				.considerExifParams(true)
				.build();
		
		// Grab banners are shown from drawable resource ids, and this option set turns both memory
		// and disk caching off.
		mDisplayImageOptionsOfItemGrabImage = builder
				.displayer(new RoundedGrabBitmapDisplayer(10))
				.cacheInMemory(false).considerExifParams(true)
				.cacheOnDisk(false)
				.build();
		
		// setLeft(true) selects the left-hand variant of the grab displayer, for receive-side
		// banners.
		mDisplayImageOptionsOfItemGrabLeftImage = builder
				.displayer(new RoundedGrabBitmapDisplayer(10).setLeft(true))
				.considerExifParams(true)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.build();
		
		// Chat image options: the bitmap is cached on disk but not in memory, and EXIF orientation
		// is respected.
		mItemDisplayImageMessageOptions = warpAvatarBuilder
				.displayer(new RoundedBitmapDisplayer(10, false) {
					@Override
					public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
						// Only ImageViewAware targets are handled. For any other ImageAware this
						// displayer draws nothing.
						if (imageAware instanceof ImageViewAware) {
							View wrappedView = imageAware.getWrappedView();
							if (wrappedView instanceof ImageView) {
								((ImageView) wrappedView).setScaleType(ImageView.ScaleType.CENTER_CROP);
							}
							// Wraps the bitmap in a RoundedDrawable with the radius and margin
							// inherited from RoundedBitmapDisplayer. Centre-crop is forced first,
							// so the bitmap fills the view that configImageViewSize sized, even
							// though onBindImage set CENTER_INSIDE before loading.
							imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin, false));
						}
					}
				})
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		
		// Singer avatar options carry only a default drawable, with no shape displayer.
		mDisplayImageOptionsOfItemSingerAvatar = LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default)
				.build();
		
		mAccompanyGroupShareCover = LoadImageUtils.getBuilder(R.drawable.mood_pic_default_01)
				.build();
		
		mCpInviteMementoOptions = LoadImageUtils.getBuilder().build();
		
		mGroupCoverOptions = LoadImageUtils.getBuilder(R.drawable.default_load).build();
		
		// The only use of the constructor's context.
		mReceiveNotSupportForegroundColor = ContextCompat.getColor(context, R.color.red);
		// With dip2px(1) = 3 the result is 1.5; with dip2px(1) = 2 it is 1.0, so effect sizes are
		// then taken as pixels unchanged.
		mDipScale = DipPxConversion.dip2px(1.0F) / 2F;
		
		// Sticker placeholder drawable; setDuplicateLoadUriToDisplay is a loader flag set only for
		// these options.
		mStickerOptions = LoadImageUtils.getBuilder(R.drawable.input_expression_faker)
				.setDuplicateLoadUriToDisplay(true)
				.build();
		
		// 130 dip; at 3 px per dip this is 390 px, the figure used in the image size examples
		// below.
		mImageMaxWH = DipPxConversion.dip2px(130.0F);
		// 38 dip; at 3 px per dip this is 114 px.
		mImageMinWH = DipPxConversion.dip2px(38.0F);
		// Allocated once and mutated on every bounds decode. Only ImageSendViewHolder touches it.
		mOptionsOfImageItem = new BitmapFactory.Options();
	}
	

    /**
     * Stores the anchor without notifying. The caller reads the matching row afterwards through
     * getAnchorViewPosition.
     */
    public void setAnchorMsgId(int anchorMsgId) {
        mAnchorMsgId = anchorMsgId;
    }

    /**
     * Sets the flag before notifying, because notifyItemInserted(0) or notifyItemRemoved(0) leads
     * RecyclerView to read getItemCount and positions again, and those read showHeader. Passing
     * the current value does nothing at all.
     */
    public void setShowHeader(boolean showHeader) {
        if (this.showHeader != showHeader) {
            this.showHeader = showHeader;
            if (showHeader) {
                notifyItemInserted(0);
            } else {
                notifyItemRemoved(0);
            }
        }
    }

    /**
     * Rebinds row 0 only while the header is shown. While it is hidden, the new flag simply waits
     * for the next header bind.
     */
    public void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            if (showHeader) {
                notifyItemChanged(0);
            }
        }
    }

    /**
     * Replaces the list reference wholesale. The previous item count is captured before the swap
     * and handed to the base adapter's notify.
     */
    public void refresh(List<AbsConversationMessage> data) {
        int old = getItemCount();
        mData = data;
        notify(old);
    }

    /**
     * Returns the view position of the private message with this id. It returns the last view
     * position when the id is below 1, when no message matches, or when no list is loaded.
     * Example: with the header shown and the match at data index 4, the result is 5; with 10 rows
     * in total and no match, it is 9.
     */
    public int queryItemPosition(int msgId){
        int position = getItemCount() - 1;

        // Ids below 1 are not searched at all; the last row is returned straight away.
        if(msgId < 1){
            return position;
        }

        if(mData != null){

            // Linear scan in list order; the first private message with that id wins.
            for(int i = 0; i < mData.size(); i++){
                final AbsConversationMessage msg = mData.get(i);
                if(msg instanceof PrivateAbstractMessage && ((PrivateAbstractMessage) msg).getId() == msgId){
                    return convertDataPosition2ViewPosition(i);
                }
            }

            return position;
        }

        return position;
    }

    /**
     * Returns the anchor's view position, or -1 when no anchor is set or the anchor is not among
     * the loaded private messages.
     */
    public int getAnchorViewPosition() {

        if (mAnchorMsgId == -1) {
            return -1;
        }

        int index = -1;

        //顶部定位
        if (mData != null) {
            //查找指定位置
            for (int i = 0; i < mData.size(); i++) {
                final AbsConversationMessage msg = mData.get(i);
                // Only private messages have ids; hint messages in the list are skipped.
                if (msg instanceof PrivateAbstractMessage) {
                    if (((PrivateAbstractMessage) msg).getId() == mAnchorMsgId) {
                        index = i;
                        break;
                    }
                }
            }
        }

        // Only a found index is shifted by the header offset; the -1 sentinel is returned
        // unchanged.
        return index != -1 ? convertDataPosition2ViewPosition(index) : -1;
    }

    /**
     * Prepends older history. A null or empty batch is ignored.
     */
    public void appendHead(List<AbsConversationMessage> data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        /**
         * 1 第一种情况为：原始列表不为空，后添加列表也不为空，则执行拼装
         * 2 第二种情况为：原始列表为空，后添加列表不为空，则执行全量更新
         * 3 原始列表不为空，后添加列表为空和原始列表和后添加列表都为空的情况令其不做改变
         */
        if (mData != null && !mData.isEmpty()) {
            // Builds a new list instead of inserting into the old one, so the previously stored
            // list keeps its contents and mData now points at the merged copy. Example: old [c, d]
            // and batch [a, b] give [a, b, c, d].
            List<AbsConversationMessage> oldData = mData;
            int oldSize = oldData.size();
            List<AbsConversationMessage> newData = new ArrayList<>(oldSize + data.size());
            newData.addAll(data);
            newData.addAll(oldData);
            mData = newData;
            // The older messages are inserted after the header; the old first message is rebound,
            // as its time bar depends on the message above it.
            notifyItemRangeInserted(convertDataPosition2ViewPosition(0), data.size());
            // Continuing the example with the header shown: rows 1 and 2 are inserted and row 3,
            // the old first message c, is rebound, because until now c had no message above it and
            // always showed its time bar.
            notifyItemChanged(convertDataPosition2ViewPosition(data.size()));
        } else {
            // With nothing loaded yet, the batch itself becomes the list, handled like refresh.
            int old = getItemCount();
            mData = data;
            notify(old);
        }
    }

    /**
     * Adds a message at the end of the list. It always returns true, even for null input, which is
     * ignored.
     */
    public boolean appendItem(AbsConversationMessage data) {

        if (data != null) {
            if (mData != null) {
                mData.add(data);
                // The new row's view position is its data index plus the header offset. Only the
                // new row is bound, and its time bar is computed from the message above it at that
                // moment.
                notifyItemInserted(convertDataPosition2ViewPosition(mData.size() - 1));
            } else {
                // With no list yet, a fresh ArrayList is created here, so later appends go into a
                // list owned by the adapter.
                int old = getItemCount();
                mData = new ArrayList<>();
                mData.add(data);
                notify(old);
            }
        }

        return true;
    }


    /**
     * Rebinds the row that holds this message. Matching is by identity, except for singer duel
     * invitations, which also match a stored invitation with the same send time and invite id.
     */
    public void updateItem(AbsConversationMessage data) {

        if (data == null)
            return;

        if (mData != null) {

            int index = -1;
            for (int i = 0; i < mData.size(); i++) {
                final AbsConversationMessage temp = mData.get(i);

                boolean foundIt = temp == data;
                // Runs only when identity fails. Besides finding the row, it copies the new invite
                // status into the stored invitation, so the rebind shows the new state.
                if (!foundIt && data instanceof PrivateSingerDuelInvitationMessage) {
                    //copy the invite status onto the stored message of the same invitation
                    PrivateSingerDuelInvitationMessage init = (PrivateSingerDuelInvitationMessage) data;
                    if ((init.getSendTime() == temp.getSendTime())) {
                        if (temp instanceof PrivateSingerDuelInvitationMessage) {
                            if (TextUtils.equals(init.getInviteId(), ((PrivateSingerDuelInvitationMessage) temp).getInviteId())) {
                                foundIt = true;
                                ((PrivateSingerDuelInvitationMessage) temp).setInviteStatus(init.getInviteStatus());
                            }
                        }
                    }
                }
                // Stops at the first match. A message that is not in the list causes no
                // notification.
                if (foundIt) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                notifyItemChanged(convertDataPosition2ViewPosition(index));
            }
        }
    }

    /**
     * Removes the message by identity and returns whether a row was removed. Null input, or no
     * loaded list, returns false.
     */
    public boolean deleteItem(AbsConversationMessage data) {
        if (data == null) {
            return false;
        }
        boolean invalidated = false;
        if (mData != null) {

            int index = -1;
            for (int i = 0; i < mData.size(); i++) {
                final AbsConversationMessage tempData = mData.get(i);
                if (tempData == data) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                mData.remove(index);
                notifyItemRemoved(convertDataPosition2ViewPosition(index));
                // Removing the first message leaves a new first message with no predecessor, and
                // that message must now show its time bar. Data index 0 is rebound for that
                // reason.
                if (index == 0) {
                    notifyItemChanged(convertDataPosition2ViewPosition(0));
                }
                invalidated = true;
            }

        }
        return invalidated;
    }

    /**
     * Sets the own user and pendant together, and always calls notify with the previous count,
     * even when neither value changed.
     */
    public void updateOwnInformation(BaseUserEntity user, String pendant) {
        int old = getItemCount();
        mOwnInformation = user;
        this.mPendantOfUser = pendant;
        notify(old);
    }

    /**
     * Takes the new user when it is the same instance as the stored one, when none was stored yet,
     * or when mTargetInformation.update(user) returns true. Otherwise the call is ignored. In all
     * three accepted cases the stored reference becomes the passed object.
     */
    public void updateTargetInformation(BaseUserEntity user) {
        if (mTargetInformation == user || mTargetInformation == null || mTargetInformation.update(user)) {
            int old = getItemCount();
            mTargetInformation = user;
            notify(old);
        }
    }

    public void updateTargetPendant(String pendant) {

        // Two empty values, null or "", count as unchanged. Going from null to "" therefore causes
        // no rebind, and neither does setting the same text again.
        if (!TextUtils.isEmpty(pendant) || !TextUtils.isEmpty(mPendantOfFriend)) {
            if (!TextUtils.equals(pendant, mPendantOfFriend)) {
                int old = getItemCount();
                mPendantOfFriend = pendant;
                notify(old);
            }
        }

    }

    /**
     * Header row plus messages. For example, 12 messages with the header shown give 13 rows.
     */
    @Override
    public int getItemCount() {
        return (showHeader ? 1 : 0) + (mData == null ? 0 : mData.size());
    }


    /**
     * Passes the holder's absolute adapter position and the current item count to the listener,
     * then resumes the countdown of singer duel rows.
     */
    @Override
    public void onViewAttachedToWindow(AbsInnerHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (mListener != null) {
            mListener.onViewAttachedToWindow(holder.getAbsoluteAdapterPosition(), getItemCount());
        }

        // RecyclerView binds a holder before attaching it, so a freshly bound row has already
        // started its countdown in onBindUI and startCountDown adds nothing. A row that was
        // detached and reattached without a rebind restarts here, using the time left at that
        // moment.
        if (holder instanceof SingerDuelInviteSendViewHolder) {
            SingerDuelInviteSendViewHolder receiveViewHolder = (SingerDuelInviteSendViewHolder) holder;
            receiveViewHolder.startCountDown();
        } else if (holder instanceof SingerDuelInviteReceiveViewHolder) {
            SingerDuelInviteReceiveViewHolder sendViewHolder = (SingerDuelInviteReceiveViewHolder) holder;
            sendViewHolder.startCountDown();
        }
    }

    /**
     * Cancels singer duel countdowns when their rows leave the window, so no timer keeps rewriting
     * an off-screen label.
     */
    @Override
    public void onViewDetachedFromWindow(AbsInnerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof SingerDuelInviteSendViewHolder) {
            SingerDuelInviteSendViewHolder receiveViewHolder = (SingerDuelInviteSendViewHolder) holder;
            receiveViewHolder.stopCountDown();
        } else if (holder instanceof SingerDuelInviteReceiveViewHolder) {
            SingerDuelInviteReceiveViewHolder sendViewHolder = (SingerDuelInviteReceiveViewHolder) holder;
            sendViewHolder.stopCountDown();
        }
    }


    /**
     * Values returned by getItemViewType and matched in onCreateViewHolder. The value 1 is the
     * fallback for anything unmatched and maps to DefaultViewHolder.
     */
    private static final int ITEM_TYPE_TEXT_SEND = 2;
    private static final int ITEM_TYPE_TEXT_RECEIVE = 3;
    private static final int ITEM_TYPE_TEXT_RECEIVE_NOT_SUPPORT = 4;
    private static final int ITEM_TYPE_INVITATION_SEND = 5;
    private static final int ITEM_TYPE_INVITATION_RECEIVE = 6;
    private static final int ITEM_TYPE_IMAGE_SEND = 7;
    private static final int ITEM_TYPE_IMAGE_RECEIVE = 8;
    private static final int ITEM_TYPE_GIFT_SEND = 9;
    private static final int ITEM_TYPE_GIFT_RECEIVE = 10;
    private static final int ITEM_TYPE_FOLLOW_V1_RECEIVE = 12;
    private static final int ITEM_TYPE_FOLLOW_SEND = 13;
    private static final int ITEM_TYPE_FOLLOW_RECEIVE = 14;
    private static final int ITEM_TYPE_SNATCH_SHARE_IMAGE_SEND = 15;
    private static final int ITEM_TYPE_SNATCH_SHARE_IMAGE_RECEIVE = 16;
    private static final int ITEM_TYPE_DEVELOPING_SEND_FEED_SHARE = 17;
    private static final int ITEM_TYPE_DEVELOPING_RECEIVE_FEED_SHARE = 18;
    private static final int ITEM_TYPE_VIDEO_AD_SEND = 19;
    private static final int ITEM_TYPE_VIDEO_AD_RECEIVE = 20;
    private static final int ITEM_TYPE_GOODS_SEND = 21;
    private static final int ITEM_TYPE_GOODS_RECEIVE = 22;
    private static final int ITEM_TYPE_VIP_GIF_SEND = 23;
    private static final int ITEM_TYPE_VIP_GIF_RECEIVE = 24;
    private static final int ITEM_TYPE_TOP_BUY_VIP_HINT = 25;
    private static final int ITEM_TYPE_CENTER_BUY_VIP_HINT = 26;
    private static final int ITEM_TYPE_TOP_HEADER = 27;
    private static final int ITEM_TYPE_VIP_GIFT_RECEIVE = 28;
    private static final int ITEM_TYPE_CLAW_RECEIVE = 29;
    private static final int ITEM_TYPE_CLAW_SEND = 30;
    private static final int ITEM_TYPE_VIP_GIVE_SEND = 31;
    private static final int ITEM_TYPE_VIP_GIVE_RECEIVE = 32;
    private static final int ITEM_TYPE_ANCHOR_HAND_GROUND_SEND = 33;
    private static final int ITEM_TYPE_ANCHOR_HAND_GROUND_RECEIVE = 34;
    private static final int ITEM_TYPE_CHAT_GUIDE = 35;
    private static final int ITEM_TYPE_PUBLIC_STYLES_SEND = 36;
    private static final int ITEM_TYPE_PUBLIC_STYLES_RECEIVE = 37;
    private static final int ITEM_TYPE_NONE_SUPPORT_RECEIVE = 38;
    private static final int ITEM_TYPE_TEL_UNBOUND_RECEIVE = 39;

    private static final int ITEM_TYPE_INVITATION_GUESS_SEND = 40;
    private static final int ITEM_TYPE_INVITATION_GUESS_RECEIVE = 41;

    private static final int ITEM_TYPE_CLAW_DOLL_SEND_FEED_SHARE = 42;
    private static final int ITEM_TYPE_CLAW_DOLL_RECEIVE_FEED_SHARE = 43;
    private static final int ITEM_TYPE_INVITATION_FRAUD_SEND = 44;
    private static final int ITEM_TYPE_GIVE_YACHT_RECEIVE = 45;
    private static final int ITEM_TYPE_GIVE_YACHT_SEND = 46;
    private static final int ITEM_TYPE_ACCOMPANY_SEND = 48;
    private static final int ITEM_TYPE_ACCOMPANY_RECEIVE = 47;
    private static final int ITEM_TYPE_ACCOMPANY_GROUP_SEND = 50;
    private static final int ITEM_TYPE_ACCOMPANY_GROUP_RECEIVE = 49;
    private static final int ITEM_TYPE_CP_SEND = 56;
    private static final int ITEM_TYPE_CP_RECEIVE = 55;
    private static final int ITEM_TYPE_CP_RELATION_SEND = 58;
    private static final int ITEM_TYPE_CP_RELATION_RECEIVE = 57;
    private static final int ITEM_TYPE_ROOM_PARTY_INVITE = 59;
    private static final int ITEM_TYPE_VOICE_PARTY_INVITE = 60;

    private static final int ITEM_TYPE_GROUP_INVITE_SEND = 62;
    private static final int ITEM_TYPE_GROUP_INVITE_RECEIVE = 61;
    private static final int ITEM_TYPE_SINGER_DUEL_INVITE_SEND = 63;
    private static final int ITEM_TYPE_SINGER_DUEL_INVITE_RECEIVE = 64;
    private static final int ITEM_TYPE_SHARE_GUESS_DRAW_ARTWORK_SEND = 66;
    private static final int ITEM_TYPE_SHARE_GUESS_DRAW_ARTWORK_RECEIVE = 65;

    /**
     * Maps a row to a layout type. Row 0 is the header whenever showHeader is set. Private
     * messages map by icon type, with many kinds sending their plain and WITH_TIME variants to the
     * same type. The two buy-VIP hint messages have their own types, and anything else, including
     * a missing message, gets 1.
     */
    @Override
    public int getItemViewType(int position) {
        int itemViewType = 1;
        if (showHeader&&position == 0){
            return ITEM_TYPE_TOP_HEADER;
        }
        // The position is a view position; getItem removes the header offset itself.
        AbsConversationMessage message = getItem(position);
        if (message instanceof PrivateAbstractMessage) {
            PrivateAbstractMessage privateMessage = (PrivateAbstractMessage) message;
            // WITH_TIME icon variants land on the same holder as their plain ones. Whether a time
            // bar shows is decided in AbsInnerHolder.bind from create times, not from the icon
            // type.
            switch (privateMessage.getIconType()) {
                case IMAGE_RECEIVE:
                case IMAGE_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_IMAGE_RECEIVE;
                    break;
                case IMAGE_SEND:
                case IMAGE_SEND_WITH_TIME:
                // Images sent from the server use the same send layout, but ImageSendViewHolder
                // reads their size from extension data instead of a local file.
                case IMAGE_SEND_FROM_SERVER:
                    itemViewType = ITEM_TYPE_IMAGE_SEND;
                    break;
                case INVITATION_RECEIVE:
                case INVITATION_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_INVITATION_RECEIVE;
                    break;
                case INVITATION_SEND:
                case INVITATION_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_INVITATION_SEND;
                    break;
                case TEXT_RECEIVE_NOT_SUPPORT:
                case TEXT_RECEIVE_NOT_SUPPORT_WITH_TIME:
                    //不支持类型
                    itemViewType = ITEM_TYPE_TEXT_RECEIVE_NOT_SUPPORT;
                    break;
                case TEXT_RECEIVE:
                case TEXT_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_TEXT_RECEIVE;
                    break;
                case TEXT_SEND:
                case TEXT_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_TEXT_SEND;
                    break;
                case GIFT_RECEIVE:
                case GIFT_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_GIFT_RECEIVE;
                    break;
                case GIFT_SEND:
                case GIFT_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_GIFT_SEND;
                    break;
                case FOLLOW_RECEIVE:
                case FOLLOW_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_FOLLOW_V1_RECEIVE;
                    break;
                case FOLLOW_V2_SEND:
                case FOLLOW_V2_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_FOLLOW_SEND;
                    break;
                case FOLLOW_V2_RECEIVE:
                case FOLLOW_V2_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_FOLLOW_RECEIVE;
                    break;
                case FEED_SHARE_SEND:
                case FEED_SHARE_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_DEVELOPING_SEND_FEED_SHARE;
                    break;
                case FEED_SHARE_RECEIVE:
                case FEED_SHARE_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_DEVELOPING_RECEIVE_FEED_SHARE;
                    break;
                case VIDEO_AD_RECEIVE:
                case VIDEO_AD_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_VIDEO_AD_RECEIVE;
                    break;
                case VIDEO_AD_SEND:
                case VIDEO_AD_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_VIDEO_AD_SEND;
                    break;
                case GOODS_RECEIVE:
                case GOODS_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_GOODS_RECEIVE;
                    break;
                case GOODS_SEND:
                case GOODS_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_GOODS_SEND;
                    break;
                case VIP_GIF_SEND:
                case VIP_GIF_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_VIP_GIF_SEND;
                    break;
                case VIP_GIF_RECEIVE:
                case VIP_GIF_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_VIP_GIF_RECEIVE;
                    break;
                case CLAWS_RECEIVE:
                case CLAWS_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_CLAW_RECEIVE;
                    break;
                case CLAWS_SEND:
                case CLAWS_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_CLAW_SEND;
                    break;
                case TEL_UNBOUND_RECEIVE:
                case TEL_UNBOUND_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_TEL_UNBOUND_RECEIVE;
                    break;
                case VIP_GIFT_RECEIVE:
                case VIP_GIFT_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_VIP_GIFT_RECEIVE;
                    break;
                case WISH_RECEIVE:
                case WISH_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_VIP_GIVE_RECEIVE;
                    break;
                case WISH_SEND:
                case WISH_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_VIP_GIVE_SEND;
                    break;
                case GIVE_SEND:
                case GIVE_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_ANCHOR_HAND_GROUND_SEND;
                    break;
                case GIVE_RECEIVE:
                case GIVE_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_ANCHOR_HAND_GROUND_RECEIVE;
                    break;
                // Sent and received recommendation notices share one type. Its holder keeps isSend
                // false, so both directions render on the friend's side.
                case RECOMMENDATION_NOTICE_SEND:
                case RECOMMENDATION_NOTICE_SEND_WITH_TIME:
                case RECOMMENDATION_NOTICE_RECEIVE:
                case RECOMMENDATION_NOTICE_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_CHAT_GUIDE;
                    break;
                case PUBLIC_STYLES_SEND:
                case PUBLIC_STYLES_SEND_WITH_TIME:
                    itemViewType= ITEM_TYPE_PUBLIC_STYLES_SEND;
                    break;
                case PUBLIC_STYLES_RECEIVE:
                case PUBLIC_STYLES_RECEIVE_WITH_TIME:
                    itemViewType= ITEM_TYPE_PUBLIC_STYLES_RECEIVE;
                    break;
                case PUBLIC_TEXT_RECEIVE:
                case PUBLIC_TEXT_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_NONE_SUPPORT_RECEIVE;
                    break;
                case INVITATION_GUESS_SEND:
                case INVITATION_GUESS_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_INVITATION_GUESS_SEND;
                    break;
                case INVITATION_GUESS_RECEIVE:
                case INVITATION_GUESS_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_INVITATION_GUESS_RECEIVE;
                    break;
                case CLAW_DOLL_TEXT_SEND:
                case CLAW_DOLL_TEXT_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_CLAW_DOLL_SEND_FEED_SHARE;
                    break;
                case CLAW_DOLL_TEXT_RECEIVE:
                case CLAW_DOLL_TEXT_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_CLAW_DOLL_RECEIVE_FEED_SHARE;
                    break;
                case FRAUD_TEXT_SEND:
                case FRAUD_TEXT_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_INVITATION_FRAUD_SEND;
                    break;
                case GIVE_YACHT_RECEIVE:
                    itemViewType = ITEM_TYPE_GIVE_YACHT_RECEIVE;
                    break;
                case GIVE_YACHT_SEND:
                    itemViewType = ITEM_TYPE_GIVE_YACHT_SEND;
                    break;
                case SHARE_ACCOMPANY_SEND:
                    itemViewType = ITEM_TYPE_ACCOMPANY_SEND;
                    break;
                case SHARE_ACCOMPANY_RECEIVE:
                    itemViewType = ITEM_TYPE_ACCOMPANY_RECEIVE;
                    break;
                case SHARE_ACCOMPANY_GROUP_SEND:
                    itemViewType = ITEM_TYPE_ACCOMPANY_GROUP_SEND;
                    break;
                case SHARE_ACCOMPANY_GROUP_RECEIVE:
                    itemViewType = ITEM_TYPE_ACCOMPANY_GROUP_RECEIVE;
                    break;
                case SNATCH_SHARE_IMAGE_RECEIVE:
                case SNATCH_SHARE_IMAGE_RECEIVE_WITH_TIME:
                    itemViewType = ITEM_TYPE_SNATCH_SHARE_IMAGE_RECEIVE;
                    break;
                case SNATCH_SHARE_IMAGE_SEND:
                case SNATCH_SHARE_IMAGE_SEND_WITH_TIME:
                    itemViewType = ITEM_TYPE_SNATCH_SHARE_IMAGE_SEND;
                    break;
                case CP_INVITE_SEND:
                    itemViewType = ITEM_TYPE_CP_SEND;
                    break;
                case CP_INVITE_RECEIVE:
                    itemViewType = ITEM_TYPE_CP_RECEIVE;
                    break;
                case CP_INVITE_RELATION_SEND:
                    itemViewType = ITEM_TYPE_CP_RELATION_SEND;
                    break;
                case CP_INVITE_RELATION_RECEIVE:
                    itemViewType = ITEM_TYPE_CP_RELATION_RECEIVE;
                    break;
                // Party invitations from either side share one type per kind, and both holders
                // return false from isSend.
                case ROOM_PARTY_INVITE_SEND:
                case ROOM_PARTY_INVITE_RECEIVE:
                    itemViewType = ITEM_TYPE_ROOM_PARTY_INVITE;
                    break;
                case VOICE_PARTY_INVITE_SEND:
                case VOICE_PARTY_INVITE_RECEIVE:
                    itemViewType = ITEM_TYPE_VOICE_PARTY_INVITE;
                    break;
                case GROUP_INVITE_SEND_TIME:
                case GROUP_INVITE_SEND:
                    itemViewType = ITEM_TYPE_GROUP_INVITE_SEND;
                    break;
                case GROUP_INVITE_RECEIVE_TIME:
                case GROUP_INVITE_RECEIVE:
                    itemViewType = ITEM_TYPE_GROUP_INVITE_RECEIVE;
                    break;
                case SINGER_DUEL_INVITE_SEND:
                    itemViewType = ITEM_TYPE_SINGER_DUEL_INVITE_SEND;
                    break;
                case SINGER_DUEL_INVITE_RECEIVE:
                    itemViewType = ITEM_TYPE_SINGER_DUEL_INVITE_RECEIVE;
                    break;
                case GUESS_DRAW_ARTWORK_SHARE_SEND:
                    itemViewType = ITEM_TYPE_SHARE_GUESS_DRAW_ARTWORK_SEND;
                    break;
                case GUESS_DRAW_ARTWORK_SHARE_RECEIVE:
                    itemViewType = ITEM_TYPE_SHARE_GUESS_DRAW_ARTWORK_RECEIVE;
                    break;
                // Unlisted icon types keep the fallback value 1.
                default:
                    break;

            }
        } else if (message instanceof TopBuyVipHintConversationMessage) {
            itemViewType = ITEM_TYPE_TOP_BUY_VIP_HINT;
        } else if (message instanceof CenterBuyVipHintConversationMessage) {
            itemViewType = ITEM_TYPE_CENTER_BUY_VIP_HINT;
        }
        return itemViewType;
    }

    /**
     * Inflates the layout for the type without attaching it to the parent, as RecyclerView
     * requires. The layout is wrapped in the holder that knows that layout's view ids.
     */
    @NonNull
    @Override
    public AbsInnerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM_TYPE_TEXT_SEND:
                return new TextSendViewHolder(inflater.inflate(R.layout.item_chat_detail_text_send, parent, false));
            case ITEM_TYPE_TEXT_RECEIVE:
                return new TextViewHolder(inflater.inflate(R.layout.item_chat_detail_text, parent, false));
            case ITEM_TYPE_TEXT_RECEIVE_NOT_SUPPORT:
                return new TextReceiveNotSupportViewHolder(inflater.inflate(R.layout.item_chat_detail_text_receive_not_support, parent, false));
            case ITEM_TYPE_INVITATION_SEND:
                return new InvitationSendViewHolder(inflater.inflate(R.layout.item_chat_detail_invitation_send, parent, false));
            case ITEM_TYPE_INVITATION_RECEIVE:
                return new InvitationViewHolder(inflater.inflate(R.layout.item_chat_detail_invitation, parent, false));
            case ITEM_TYPE_IMAGE_SEND:
                return new ImageSendViewHolder(inflater.inflate(R.layout.item_chat_detail_image_send, parent, false));
            case ITEM_TYPE_IMAGE_RECEIVE:
                return new ImageReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_image_receive, parent, false));
            case ITEM_TYPE_GIFT_SEND:
                return new GiftSendViewHolder(inflater.inflate(R.layout.item_chat_detail_gift_send, parent, false));
            case ITEM_TYPE_GIFT_RECEIVE:
                return new GiftReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_gift_receive, parent, false));
            case ITEM_TYPE_FOLLOW_V1_RECEIVE:
                return new FollowReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_follow_receive, parent, false));
            case ITEM_TYPE_FOLLOW_SEND:
                return new FollowV2SendViewHolder(inflater.inflate(R.layout.item_chat_detail_follow_v2_send, parent, false));
            case ITEM_TYPE_FOLLOW_RECEIVE:
                return new FollowV2ReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_follow_v2_receive, parent, false));
            case ITEM_TYPE_SNATCH_SHARE_IMAGE_SEND:
                return new GrabShareImageSendViewHolder(inflater.inflate(R.layout.item_chat_detail_grab_share_image_send, parent, false));
            case ITEM_TYPE_SNATCH_SHARE_IMAGE_RECEIVE:
                return new GrabShareImageReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_grab_share_image_receive, parent, false));
            case ITEM_TYPE_DEVELOPING_SEND_FEED_SHARE:
                return new FeedSendViewHolder(inflater.inflate(R.layout.item_chat_detail_feed_send, parent, false));
            case ITEM_TYPE_DEVELOPING_RECEIVE_FEED_SHARE:
                return new FeedReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_feed_receive, parent, false));
            case ITEM_TYPE_VIDEO_AD_SEND:
                return new VideoAdSendViewHolder(inflater.inflate(R.layout.item_chat_detail_video_ad_send, parent, false));
            case ITEM_TYPE_VIDEO_AD_RECEIVE:
                return new VideoAdReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_video_ad_receive, parent, false));
            case ITEM_TYPE_GOODS_SEND:
                return new GoodsSendViewHolder(inflater.inflate(R.layout.item_chat_detail_goods_send, parent, false));
            case ITEM_TYPE_GOODS_RECEIVE:
                return new GoodsReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_goods_receive, parent, false));
            case ITEM_TYPE_VIP_GIF_SEND:
                return new VipGifSendViewHolder(inflater.inflate(R.layout.item_chat_detail_vip_gif_send, parent, false));
            case ITEM_TYPE_VIP_GIF_RECEIVE:
                return new VipGifReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_vip_gif_receive, parent, false));
            case ITEM_TYPE_TOP_BUY_VIP_HINT:
                return new TopBuyVipHintHolder(inflater.inflate(R.layout.item_chat_detail_top_buy_vip_hint, parent, false));
            case ITEM_TYPE_CENTER_BUY_VIP_HINT:
                return new CenterBuyVipHintHolder(inflater.inflate(R.layout.item_chat_detail_center_buy_vip_hint, parent, false));
            case ITEM_TYPE_TOP_HEADER:
                return new LoadMoreHeaderHolder(inflater.inflate(R.layout.item_chat_detail_load_more_header, parent, false));
            case ITEM_TYPE_VIP_GIFT_RECEIVE:
                return new VipGiftReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_vip_gift_receive, parent, false));
            case ITEM_TYPE_CLAW_RECEIVE:
                return new ClawsReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_claws_receive, parent, false));
            case ITEM_TYPE_CLAW_SEND:
                return new ClawsSendViewHolder(inflater.inflate(R.layout.item_chat_detail_claws_send, parent, false));
            case ITEM_TYPE_VIP_GIVE_SEND:
                return new WishSendViewHolder(inflater.inflate(R.layout.item_chat_detail_wish_send, parent, false));
            case ITEM_TYPE_VIP_GIVE_RECEIVE:
                return new WishReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_wish_receive, parent, false));
            case ITEM_TYPE_ANCHOR_HAND_GROUND_SEND:
                return new GiveSendViewHolder(inflater.inflate(R.layout.item_chat_detail_give_send, parent, false));
            case ITEM_TYPE_ANCHOR_HAND_GROUND_RECEIVE:
                return new GiveReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_give_receive, parent, false));
            case ITEM_TYPE_CHAT_GUIDE:
                return new PrivateRecommendationNoticeViewHolder(inflater.inflate(R.layout.item_chat_detail_private_recommendation_notice, parent, false));
            case ITEM_TYPE_PUBLIC_STYLES_SEND:
                return new PrivatePublicStylesSendViewHolder(inflater.inflate(R.layout.item_chat_detail_private_public_styles_send, parent, false));
            case ITEM_TYPE_PUBLIC_STYLES_RECEIVE:
                return new PrivatePublicStylesReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_private_public_styles_receive, parent, false));
            case ITEM_TYPE_NONE_SUPPORT_RECEIVE:
                return new PrivatePublicTextReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_private_public_text_receive, parent, false));
            case ITEM_TYPE_TEL_UNBOUND_RECEIVE:
                return new TelUnboundReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_tel_unbound_receive, parent, false));
            case ITEM_TYPE_INVITATION_GUESS_SEND:
                return new PrivateInvitationGuessSendViewHolder(inflater.inflate(R.layout.item_chat_detail_private_invitation_guess_send, parent, false));
            case ITEM_TYPE_INVITATION_GUESS_RECEIVE:
                return new PrivateInvitationGuessReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_private_invitation_guess_receive, parent, false));
            case ITEM_TYPE_CLAW_DOLL_SEND_FEED_SHARE:
                return new ClawDollSendViewHolder(inflater.inflate(R.layout.item_chat_detail_claw_doll_send, parent, false));
            case ITEM_TYPE_CLAW_DOLL_RECEIVE_FEED_SHARE:
                return new ClawDollReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_claw_doll_receive, parent, false));
            case ITEM_TYPE_INVITATION_FRAUD_SEND:
                return new FraudReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_fraud_receive, parent, false));
            case ITEM_TYPE_GIVE_YACHT_RECEIVE:
                return new YachtReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_yacht_receive, parent, false));
            case ITEM_TYPE_GIVE_YACHT_SEND:
                return new YachtSendViewHolder(inflater.inflate(R.layout.item_chat_detail_yacht_send, parent, false));
            case ITEM_TYPE_ACCOMPANY_SEND:
                return new AccompanyShareSendViewHolder(inflater.inflate(R.layout.item_chat_detail_accompany_share_send, parent, false));
            case ITEM_TYPE_ACCOMPANY_RECEIVE:
                return new AccompanyShareReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_accompany_share_receive, parent, false));
            case ITEM_TYPE_ACCOMPANY_GROUP_SEND:
                return new AccompanyGroupShareSendViewHolder(inflater.inflate(R.layout.item_chat_detail_accompany_group_share_send, parent, false));
            case ITEM_TYPE_ACCOMPANY_GROUP_RECEIVE:
                return new AccompanyGroupShareReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_accompany_group_share_receive, parent, false));
            case ITEM_TYPE_CP_SEND:
                return new CpInviteSendViewHolder(inflater.inflate(R.layout.item_chat_detail_cp_invite_send, parent, false));
            case ITEM_TYPE_CP_RECEIVE:
                return new CpInviteViewHolder(inflater.inflate(R.layout.item_chat_detail_cp_invite, parent, false));
            case ITEM_TYPE_CP_RELATION_SEND:
                return new CpRelationChangeSendViewHolder(inflater.inflate(R.layout.item_chat_detail_cp_relation_change_send, parent, false));
            case ITEM_TYPE_CP_RELATION_RECEIVE:
                // True marks the receive variant. CpRelationChangeSendViewHolder passes false to
                // the same holder code.
                return new CpRelationChangeViewHolder(inflater.inflate(R.layout.item_chat_detail_cp_relation_change, parent, false), true);
            case ITEM_TYPE_ROOM_PARTY_INVITE:
                // Room and voice party invitations are always built with the received flag,
                // whichever side sent them.
                return new RoomCollectPartyInviteViewHolder(inflater.inflate(R.layout.item_chat_detail_room_collect_party_invite, parent, false), true);
            case ITEM_TYPE_VOICE_PARTY_INVITE:
                return new VoiceCollectPartyInviteViewHolder(inflater.inflate(R.layout.item_chat_detail_voice_collect_party_invite, parent, false), true);
            case ITEM_TYPE_GROUP_INVITE_SEND:
                return new GroupInviteSendViewHolder(inflater.inflate(R.layout.item_chat_detail_group_invite_send, parent, false));
            case ITEM_TYPE_GROUP_INVITE_RECEIVE:
                return new GroupInviteReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_group_invite_receive, parent, false));
            case ITEM_TYPE_SINGER_DUEL_INVITE_SEND:
                return new SingerDuelInviteSendViewHolder(inflater.inflate(R.layout.item_chat_detail_singer_duel_invite_send, parent, false));
            case ITEM_TYPE_SINGER_DUEL_INVITE_RECEIVE:
                return new SingerDuelInviteReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_singer_duel_invite_receive, parent, false));
            case ITEM_TYPE_SHARE_GUESS_DRAW_ARTWORK_SEND:
                return new ArtworkSendViewHolder(inflater.inflate(R.layout.item_chat_detail_artwork_send, parent, false));
            case ITEM_TYPE_SHARE_GUESS_DRAW_ARTWORK_RECEIVE:
                return new ArtworkReceiveViewHolder(inflater.inflate(R.layout.item_chat_detail_artwork_receive, parent, false));
            // Type 1, and any unknown value, fall back to an empty default row that still gets the
            // common time bar and avatar handling.
            default:
                return new DefaultViewHolder(inflater.inflate(R.layout.item_chat_detail_default, parent, false));
        }
    }

    /**
     * Binds the row's message together with the message shown above it, which decides the time bar.
     */
    @Override
    public void onBindViewHolder(@NonNull AbsInnerHolder holder, int position) {
        // For the header, and for any view position outside the data, getItem returns null.
        AbsConversationMessage message = getItem(position);
        // The message above decides the time bar. For the first data row this lookup hits the
        // header or index -1 and yields null, which forces the time bar on.
        AbsConversationMessage preMessage = getItem(position - 1);
        // Non-private messages such as buy-VIP hints are passed on as null, so their rows hide the
        // time bar and bind no message content.
        holder.bind(message instanceof PrivateAbstractMessage ? (PrivateAbstractMessage) message : null,
                preMessage instanceof PrivateAbstractMessage ? (PrivateAbstractMessage) preMessage : null,
                position, isOptimizeSateToHideRes);
        // Runs after bind for every row. Only the header overrides it, because it has no message
        // to bind.
        holder.onBindUIWithoutPrivateAbstractMessage();
    }

    /**
     * 清除所有会话消息
     */
    public void clean() {
        // Empties the list in place and notifies only when something was actually removed.
        boolean hasClear = false;
        int oldItemCount = getItemCount();
        if (!mData.isEmpty()) {
            mData.clear();
            hasClear = true;
        }
        if (hasClear) {
            notify(oldItemCount);
        }
    }

    /**
     * Example: with the header shown, view position 1 is data index 0, and view position 0 becomes
     * -1, which getItem treats as having no message.
     */
    private int convertViewPosition2DataPosition(int viewPosition) {
        if (showHeader)
            return viewPosition-1;
        return viewPosition;

    }

    /**
     * Inverse of the above: data index 0 is view position 1 while the header is shown, and 0
     * otherwise.
     */
    private int convertDataPosition2ViewPosition(int dataPosition) {
        if (showHeader)
            return dataPosition+1;
        return dataPosition;
    }

    /**
     * Returns null for the header, for negative or too large positions, and when no list is
     * loaded. Callers can therefore pass position - 1 without checking bounds first.
     */
    private AbsConversationMessage getItem(int position) {
        int dataPosition = convertViewPosition2DataPosition(position);
        if (dataPosition >= 0 && mData != null && dataPosition < mData.size()) {
            return mData.get(dataPosition);
        }
        return null;
    }

    /**
     * Fills the interest and tag areas of a legacy follow row from a profile. Tag chips use the
     * profile's language. When the row carries neither an interest title nor an interest text,
     * default strings are shown in the profile's language if it is known, and otherwise in the
     * app's current language.
     */
    private void followProfileData(FollowViewHolder followViewHolder, FollowProfileEntity data) {
        LangTypeEnum langTypeEnum = null;
        ProfileEntity profileEntity = data.getProfile();
        if (profileEntity != null) {
            langTypeEnum = profileEntity.getLangTypeEnum();
            // The tag adapter is created once per holder, with the language of the first profile
            // that has one, and kept afterwards. Later profiles in another language reuse it.
            if (followViewHolder.mUserTagAdapter == null) {
                followViewHolder.mUserTagAdapter = new ChatFollowUserTagAdapter(langTypeEnum);
                followViewHolder.mTagFlowLayout.setAdapter(followViewHolder.mUserTagAdapter);
            }
            // Each flow layout is hidden when its adapter ends up empty, so an empty list of tags
            // or reasons takes no space.
            followViewHolder.mUserTagAdapter.setNewData(profileEntity.getChatUserTags());
            followViewHolder.mTagFlowLayout.setVisibility(followViewHolder.mUserTagAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        }

        String interestsTitle = data.getCommonInterestsLabel();
        String interestsText = data.getCommonInterestsTexts();
        List<RecommendReasonEntity> recommendReasonEntities = data.getRecommendReasonEntities();
        // Recommendation reasons are set even when no profile is present, because they come from
        // the follow entity itself.
        followViewHolder.mFollowAdapter.setNewData(recommendReasonEntities);
        followViewHolder.mFollowFlowLayout.setVisibility(followViewHolder.mFollowAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);

        followViewHolder.mInterestTitle.setFontHighlight(true);
        followViewHolder.mInterestText.setFontHighlight(true);

        // Both values must be empty to fall back to the defaults. If either one is present, both
        // views show the message's own values, even when one of them is empty.
        if (TextUtils.isEmpty(interestsTitle) && TextUtils.isEmpty(interestsText)) {
            if (langTypeEnum != null) {
                // Resources for the profile's language, so the default title and message match the
                // language of the tag chips.
                Resources resources = LangManager.getResourcesByLangTypeEnum(followViewHolder.mInterestTitle.getContext(), langTypeEnum);
                String title = resources.getString(R.string.chat_follow_default_title);
                String message = resources.getString(R.string.chat_follow_default_message);
                followViewHolder.mInterestTitle.setText(title);
                followViewHolder.mInterestText.setText(message);
            } else {
                followViewHolder.mInterestTitle.setText(R.string.chat_follow_default_title);
                followViewHolder.mInterestText.setText(R.string.chat_follow_default_message);
            }
        } else {
            followViewHolder.mInterestTitle.setText(interestsTitle);
            followViewHolder.mInterestText.setText(interestsText);
        }
    }

    /**
     * Updates the resource status of one gift message and rebinds its row. Gifts without a msgId
     * are matched by their numeric id against giftId; the others are matched by msgId. The scan
     * stops at the first match, whether or not the status actually changed.
     */
    public void refreshGiftStatus(String msgId,String giftId, int resourceStatus) {
        lock.lock();
        try {
            List<AbsConversationMessage> data = mData;
            int size = data.size();
            for (int i = 0; i < size; i++) {
                AbsConversationMessage abstractMessage = data.get(i);
                if (abstractMessage instanceof PrivateGiftMessage) {
                    PrivateGiftMessage privateGiftMessage = (PrivateGiftMessage) abstractMessage;
                    // A gift that lacks a msgId is compared only by id; if the id does not match,
                    // continue skips it, so such gifts are never compared on msgId.
                    if (TextUtils.isEmpty(privateGiftMessage.getMsgId())) {
                        if (TextUtils.equals(String.valueOf(privateGiftMessage.getId()), giftId)) {
                            if (privateGiftMessage.getResourceStatus() != resourceStatus) {
                                privateGiftMessage.setResourceStatus(resourceStatus);
                                // Adds the same header offset as convertDataPosition2ViewPosition:
                                // data index 3 is view row 4 while the header is shown.
                                notifyItemChanged(i + (showHeader?1:0));
                            }
                            return;
                        }
                        continue;
                    }
                    // A gift with a msgId is matched by that msgId alone, and its numeric id is
                    // not compared.
                    if (TextUtils.equals(privateGiftMessage.getMsgId(), msgId)) {
                        if (privateGiftMessage.getResourceStatus() != resourceStatus) {
                            privateGiftMessage.setResourceStatus(resourceStatus);
                            notifyItemChanged(i + (showHeader?1:0));
                        }
                        return;
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Base for legacy follow rows. A row has a large portrait, a flow of recommendation reasons
     * and a flow of user tags, and each flow is backed by an adapter-wide recycle pool.
     */
    private class FollowViewHolder extends AbsInnerHolder {
        ChatFollowRecommendAdapter mFollowAdapter;
        ChatFollowUserTagAdapter mUserTagAdapter;
        ImageView ivBigAvatar;
        SingleTypeFlowLayout mFollowFlowLayout;
        SingleTypeFlowLayout mTagFlowLayout;
        BaseEmojiTextView mInterestTitle;
        BaseEmojiTextView mInterestText;
        View followLayout;

        FollowViewHolder(View itemView) {
            super(itemView);
            ivBigAvatar = itemView.findViewById(R.id.goods_image);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            // The content layout is the click and long-press target; it carries the message set in
            // onBindUI.
            followLayout.setOnClickListener(mClickListener);
            followLayout.setOnLongClickListener(mLongClickListener);
            mFollowFlowLayout = itemView.findViewById(R.id.follow_flow_layout);
            mFollowAdapter = new ChatFollowRecommendAdapter();
            mFollowFlowLayout.setAdapter(mFollowAdapter);
            // Pools are created by the first holder and shared afterwards. A flow layout that
            // already has a pool keeps it.
            if (mSingleTypeViewFollow == null) {
                mSingleTypeViewFollow = new SingleTypeViewRecyclePool();
            }
            if (mFollowFlowLayout.getSingleTypeViewRecyclePool() == null) {
                mFollowFlowLayout.setSingleTypeViewRecyclePool(mSingleTypeViewFollow);
            }
            mTagFlowLayout = itemView.findViewById(R.id.tag_flow_layout);
            if (mSingleTypeViewTag == null) {
                mSingleTypeViewTag = new SingleTypeViewRecyclePool();
            }
            if (mTagFlowLayout.getSingleTypeViewRecyclePool() == null) {
                mTagFlowLayout.setSingleTypeViewRecyclePool(mSingleTypeViewTag);
            }
            mInterestTitle = itemView.findViewById(R.id.goods_title);
            mInterestText = itemView.findViewById(R.id.price_text);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMsg, int position) {
            DisplayImageOptions displayImageOptions;
            // Both big-avatar option sets are built on the first bind of any follow holder and
            // then reused by all of them, because they are stored on the adapter, not the holder.
            if (mItemDisplayImageOptionsOfItemReceiveBigAvatar == null) {
                displayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                        .displayer(new RoundedRightTopBitmapDisplayer(DipPxConversion.dip2px(15f)))
                        .build();
                mItemDisplayImageOptionsOfItemReceiveBigAvatar = displayImageOptions;
            }
            if (mItemDisplayImageOptionsOfItemSendBigAvatar == null) {
                displayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                        .displayer(new RoundedLeftTopBitmapDisplayer(DipPxConversion.dip2px(15f)))
                        .build();
                mItemDisplayImageOptionsOfItemSendBigAvatar = displayImageOptions;
            }
            // Keeps the message on the content layout for the shared click and long-press
            // handlers.
            followLayout.setTag(message);
        }
    }

    /**
     * Base of every row holder. The adapter calls bind, which handles what all rows share and then
     * hands over to onBindUI. Subclasses choose which common views exist through the provide
     * methods, and which side they belong to through isSend.
     */
    public abstract class AbsInnerHolder extends RecyclerView.ViewHolder {

        /**
         * 观察 item 前后两个时间 如果大于这个值就展示一个时间条
         */
        private static final long TIME_DIFF = 1 * 10 * 60 * 1000L;

        /**
         * The own or the friend's avatar, depending on isSend. It is null when the layout lacks
         * ivAvatar or a subclass returns null from provideAvatarView.
         */
        protected final PendantAvatarView mAvatarView;
        /**
         * 时间条，当两条消息 间隔超过一定时间 后显示
         */
        private final TextView mTimeView;

        /**
         * 正在发送的锁
         */
        private final View mSendingView;

        /**
         * 发送失败的红点
         */
        private final View mSendFailedView;

        /**
         * Copied from the adapter on each bind, before onBindUI runs, and read by subclasses while
         * they bind.
         */
        protected boolean isOptimizeSateToHideRes;

        /**
         * Fixed at construction. It decides whose avatar is drawn, whether the sending and failed
         * markers exist, and which bubble backgrounds text rows use.
         */
        final boolean isSend;

        /**
         * Calls the overridable isSend and provide methods from the constructor, before any
         * subclass field is set. Overrides must therefore return values that do not depend on
         * subclass state; every override in this adapter returns a constant or null.
         */
        AbsInnerHolder(View itemView) {
            super(itemView);
            // The virtual call already runs the subclass override, even though the subclass
            // constructor has not started yet.
            final boolean isSend = isSend();
            this.isSend = isSend;
            mAvatarView = provideAvatarView(itemView);
            mTimeView = provideTimeView(itemView);
            // Rows start without a time bar until bind decides otherwise.
            hideTimeLine();
            // Receive rows never look up the sending and failed markers. Both stay null for them,
            // and bind skips the status logic.
            if (isSend) {
                mSendingView = provideSendingView(itemView);
                mSendFailedView = provideSendFailedView(itemView);
                if (mSendFailedView != null) {
                    mSendFailedView.setOnClickListener(mClickListener);
                }
            }
            else {
                mSendingView = null;
                mSendFailedView = null;
            }
            // The avatar tag records isSend, so the shared click listener can tell own and friend
            // avatars apart.
            if (mAvatarView != null) {
                mAvatarView.setTag(R.id.tag_0,isSend);
                mAvatarView.setOnClickListener(mClickListener);
            }
        }

        /**
         * Formats the message's server time and shows the bar. Nothing happens when the layout has
         * no time view.
         */
        private void showTimeLine(long time) {
            if (mTimeView != null) {
                mTimeView.setText(TimeFormat.getCommonFormatTime2ByServer(time));
                mTimeView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Uses GONE rather than INVISIBLE, so a hidden bar takes no space in the row.
         */
        private void hideTimeLine() {
            if (mTimeView != null) {
                mTimeView.setVisibility(View.GONE);
            }
        }

        /**
         * Shared binding. It shows the time bar when this message is at least 10 minutes (600,000
         * ms) newer than the one above, or when there is none above. It then sets the sending or
         * failed marker, draws the avatar, reports received unread messages, and finally calls
         * onBindUI.
         */
        private void bind(PrivateAbstractMessage messageEntity, PrivateAbstractMessage preMessageEntity, int position, boolean isOptimizeSateToHideRes) {
            // Stored before onBindUI runs, so subclasses see the current value.
            this.isOptimizeSateToHideRes = isOptimizeSateToHideRes;
            if (messageEntity != null) {
                if (preMessageEntity != null) {
                    // Example: create times of 1,000,000 and 1,600,000 differ by exactly 600,000,
                    // so the bar shows; if the second were 1,599,999, the bar would be hidden.
                    if (messageEntity.getCreateTime() - preMessageEntity.getCreateTime() >= TIME_DIFF) {
                        showTimeLine(messageEntity.getCreateTime());
                    }
                    else {
                        hideTimeLine();
                    }
                }
                else {
                    // With no predecessor, the bar always appears above the first private message
                    // and above any message that follows a non-private row.
                    showTimeLine(messageEntity.getCreateTime());
                }

                if (isSend) {
                    // 只有发送中的消息会显示转菊花特效
                    if (mSendFailedView != null && mSendingView != null) {
                        // The failed marker carries the message, so tapping it resends that
                        // message.
                        mSendFailedView.setTag(messageEntity);
                        // Only statuses 2 and 4 show a marker. Any other status hides the failed
                        // marker with INVISIBLE, so it keeps its space, and hides the sending
                        // marker.
                        switch (messageEntity.getStatus()) {
                        case 2:
                            // 发送中
                            boolean isMessageStatusFail = true;
                            // Status 2 shows the sending spinner only while the listener confirms
                            // that the message is still being sent. With no listener, or a
                            // negative answer, the message counts as failed.
                            if (mListener != null && mListener.queryMessageIsSending(messageEntity)) {
                                isMessageStatusFail = false;
                                mSendFailedView.setVisibility(View.GONE);
                                mSendingView.setVisibility(View.VISIBLE);
                            }
                            if (isMessageStatusFail) {
                                mSendFailedView.setVisibility(View.VISIBLE);
                                mSendingView.setVisibility(View.GONE);
                                // Writes status 4 back into the message, so later binds take the
                                // failed branch directly without asking the listener again.
                                messageEntity.setStatus(4);
                            }
                            break;
                        case 4:
                            // 发送失败
                            mSendFailedView.setVisibility(View.VISIBLE);
                            mSendingView.setVisibility(View.GONE);
                            break;
                        default:
                            // INVISIBLE keeps the marker's space, so rows do not shift width when
                            // a message moves from sending to sent.
                            mSendFailedView.setVisibility(View.INVISIBLE);
                            mSendingView.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            }
            else {
                // A row without a private message clears both markers and the failed tag, so a
                // recycled holder cannot resend a message it no longer shows.
                hideTimeLine();
                if (mSendFailedView != null) {
                    mSendFailedView.setVisibility(View.INVISIBLE);
                    mSendFailedView.setTag(null);
                }
                if (mSendingView != null) {
                    mSendingView.setVisibility(View.INVISIBLE);
                }
            }

            // 显示自己/好友的头像
            if (isSend) {
                // The own avatar needs both the own user and an avatar view. Follow V2 rows have
                // no avatar view here and draw their avatars in onBindUI.
                if (mOwnInformation != null && mAvatarView != null) {
                    mAvatarView.displayAvatarAndPendant(mOwnInformation.getPortrait(), mPendantOfUser);
                }
            }
            else {
                // The friend's avatar is drawn with the friend's pendant.
                if (mTargetInformation != null && mAvatarView != null) {
                    mAvatarView.displayAvatarAndPendant(mTargetInformation.getPortrait(), mPendantOfFriend);
                }
                // 发现新的未读消息
                if (messageEntity != null && (messageEntity.getReadStatus() == PrivateAbstractMessage.ReadStatus.UNREAD) && mListener != null) {
                    // Fires on every bind of a received unread message, including rebinds of the
                    // same row, until that message's read status changes.
                    mListener.onUnreadMessageDisplayed(messageEntity);
                }
            }

            // Subclasses run last, so they can override anything bind set, such as the avatar
            // visibility in CP relation rows.
            onBindUI(messageEntity, preMessageEntity, position);
        }

        /**
         * 获取时间返回 view
         */
        protected TextView provideTimeView(View itemView) {
            // Layouts without btvTimeLine turn showTimeLine and hideTimeLine into no-ops.
            return itemView.findViewById(R.id.btvTimeLine);
        }

        /**
         * 提供默认的点击头像 view
         */
        protected PendantAvatarView provideAvatarView(View itemView) {
            // Layouts must declare ivAvatar as a PendantAvatarView. FollowV2ViewHolder overrides
            // this method to return null, because it binds its ivAvatar itself.
            return (PendantAvatarView) itemView.findViewById(R.id.ivAvatar);
        }

        /**
         * 提供 发送失败的按钮
         */
        protected View provideSendFailedView(View itemView) {
            // Called only for send holders.
            return itemView.findViewById(R.id.chatDetail_iv_sendFailed);
        }

        /**
         * 提供 正在发送的按钮
         */
        protected View provideSendingView(View itemView) {
            // Called only for send holders.
            return itemView.findViewById(R.id.chatDetail_iv_sending);
        }

        /**
         * 判断是不是本地用户的消息，true 代表本地用户，false 代表好友消息
         */
        protected boolean isSend() {
            // Receive side by default; send holders override this with true.
            return false;
        }

        /**
         * 子类在这里绑定消息内容
         *
         * @param messageEntity    注意，可能为空 当 messageEntity == null 时，根据实际情况隐藏或显示 View
         * @param preMessageEntity 注意，可能为空
         */
        protected abstract void onBindUI(PrivateAbstractMessage messageEntity, PrivateAbstractMessage preMessageEntity, int position);

        /**
         * 重写这个方法可绑定不依赖 PrivateAbstractMessage实体的数据
         */
        protected void onBindUIWithoutPrivateAbstractMessage(){

        }
    }

    /**
     * 文本发送消息
     */
    private class TextSendViewHolder extends TextViewHolder {

        /**
         * Reuses the text receive holder entirely. Only isSend differs, which switches the avatar,
         * the markers and the bubble backgrounds.
         */
        TextSendViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }

    /**
     * 单挑邀请发送消息
     */
    private class SingerDuelInviteSendViewHolder extends AbsInnerHolder {

        /**
         * Status label. For a pending invitation it carries the countdown text.
         */
        private final BaseTextView singerDuel_tv_receive_state ;
        private final LinearLayout singerDuelLayout;
        /**
         * The running countdown, or null when stopped. Each start creates a new one.
         */
        private TimeCountDown mTimeCountDown;
        /**
         * Guards against starting a second countdown while one runs; stopCountDown resets it.
         */
        private boolean isStart = false;
        /**
         * The last bound invitation, read again by startCountDown when the row is reattached.
         */
        private PrivateSingerDuelInvitationMessage message;

        SingerDuelInviteSendViewHolder(View itemView) {
            super(itemView);
            singerDuel_tv_receive_state = itemView.findViewById(R.id.singerDuel_tv_receive_state);
            singerDuelLayout = itemView.findViewById(R.id.roomWantPlayDialogPlayModeList_cl_root);
            // Long press goes through the shared handler, which reads the invitation from the
            // layout's default tag set in onBindUI.
            singerDuelLayout.setOnLongClickListener(mLongClickListener);
        }

        /**
         * Shows the invitation state on the sender's side. Status 0 uses one background with a
         * countdown label. Statuses 1, 2 and 3 share another background, each with fixed text, and
         * stop any running countdown; other values leave the label as it was.
         */
        @Override
        protected void onBindUI(PrivateAbstractMessage messageEntity, PrivateAbstractMessage preMessageEntity, int position) {
            if (messageEntity instanceof PrivateSingerDuelInvitationMessage) {
                message = (PrivateSingerDuelInvitationMessage) messageEntity;
                singerDuelLayout.setTag(messageEntity);
                int inviteStatue = message.getInviteStatus();
                String inviteId = message.getInviteId();
                long sendTime = message.getSendTime();
                Context context = singerDuel_tv_receive_state.getContext();
                switch (inviteStatue) {
                case 0:
                    //待对方接受
                    singerDuel_tv_receive_state.setTextColor(ContextCompat.getColor(context, R.color.white));
                    singerDuel_tv_receive_state.setBackgroundResource(R.drawable.shape_solid_53afef_50_radius_25dp);
                    // Remaining time against the SingerDuelConfig clock. startCountDown, and the
                    // receive holder, measure against TimeFormat.getServerTimeMillisByLocal
                    // instead.
                    long timeDifference = message.getExpireTime() - SingerDuelConfig.Time.provideCurrentTimeMillis();
                    if (timeDifference > 0) {
                        // Example: 4,200 ms left shows 5 seconds, because getTime rounds up.
                        int time = getTime(timeDifference);
                        singerDuel_tv_receive_state.setText(context.getString(R.string.singer_duel_game_invite_wait_receive, time));
                        // Does nothing if a countdown already runs for this holder, so rebinding
                        // does not reset the displayed time.
                        innerStartCountDown(timeDifference,message);
                    }
                    else {
                        // An already expired invitation that is still pending is reported to the
                        // listener with status 3 on each such bind, until the stored status
                        // changes.
                        stopCountDown();
                        updateSingerDuelInviteExpire(sendTime,inviteId,message.getStyleId());
                    }
                    break;
                case 1:
                    //已接受
                    singerDuel_tv_receive_state.setText(R.string.singer_duel_game_invite_received_btn);
                    singerDuel_tv_receive_state.setTextColor(ContextCompat.getColor(context, R.color.design_50b));
                    singerDuel_tv_receive_state.setBackgroundResource(R.drawable.shape_solid_10b_radius_25dp);
                    // Finished states need no timer.
                    stopCountDown();
                    break;
                case 2:
                    //对方正忙
                    singerDuel_tv_receive_state.setText(R.string.singer_duel_game_invite_receiver_is_busy);
                    singerDuel_tv_receive_state.setTextColor(ContextCompat.getColor(context, R.color.design_50b));
                    singerDuel_tv_receive_state.setBackgroundResource(R.drawable.shape_solid_10b_radius_25dp);
                    stopCountDown();
                    break;
                case 3:
                    //已过期
                    singerDuel_tv_receive_state.setText(R.string.singer_duel_game_invite_is_overtime_btn);
                    singerDuel_tv_receive_state.setTextColor(ContextCompat.getColor(context, R.color.design_50b));
                    singerDuel_tv_receive_state.setBackgroundResource(R.drawable.shape_solid_10b_radius_25dp);
                    stopCountDown();
                    break;
                default:
                }
            }
        }

        @Override
        protected boolean isSend() {
            return true;
        }

        /**
         * Called on attach. It restarts the countdown for a still-pending invitation, or reports
         * it expired when its time has already passed.
         */
        public void startCountDown() {
            if (message != null) {
                if (message.getInviteStatus() == 0) {
                    long timeDifference = message.getExpireTime() - TimeFormat.getServerTimeMillisByLocal();
                    if (timeDifference > 0) {
                        innerStartCountDown(timeDifference,message);
                    }
                    else {
                        updateSingerDuelInviteExpire(message.getSendTime(),message.getInviteId(), message.getStyleId());
                    }
                }
            }
        }

        /**
         * Starts at most one countdown per holder. The tick callback rewrites the label with the
         * seconds left. The finish callback reports expiry for the captured message, not for
         * whatever the holder shows later.
         */
        private void innerStartCountDown(long time, PrivateSingerDuelInvitationMessage msg) {
            if (!isStart) {
                isStart = true;
                // Built with the remaining milliseconds and 1000.
                mTimeCountDown = new TimeCountDown(time, 1000);
                mTimeCountDown.setOnTimeCountListener(new TimeCountDown.ITimeCount() {
                    @Override
                    public void onTick(long time) {
                        if (singerDuel_tv_receive_state != null) {
                            int time2Second = getTime(time);
                            singerDuel_tv_receive_state.setText(singerDuel_tv_receive_state.getContext().getString(R.string.singer_duel_game_invite_wait_receive, time2Second));
                        }
                    }

                    @Override
                    public void onFinish() {
                        updateSingerDuelInviteExpire(msg.getSendTime(),msg.getInviteId(), msg.getStyleId());
                    }
                });
                mTimeCountDown.start();
            }
        }

        /**
         * Converts milliseconds to whole seconds, rounding up: 3,001 ms gives 4, 3,000 gives 3,
         * and 0 gives 0.
         */
        private int getTime(long time) {
            int time2Second = (int) (time / 1000);
            int leftOverTime = (int) (time % 1000);
            return leftOverTime > 0 ? time2Second + 1 : time2Second;
        }


        /**
         * Clears the flag and the field first, then cancels the old countdown. With nothing
         * running, the call only resets the flag.
         */
        public void stopCountDown() {
            isStart = false;
            TimeCountDown tempTimeCountDown = mTimeCountDown;
            mTimeCountDown = null;
            if (tempTimeCountDown != null) {
                tempTimeCountDown.cancel();
            }
        }

        /**
         * Status 3 is what both holders send when the time runs out.
         */
        private void updateSingerDuelInviteExpire(long sendTime, String inviteId, int styleId) {
            if (mListener != null) {
                mListener.onChangeSingerDuelInviteStatus(sendTime, inviteId, styleId, 3);
            }
        }
    }


    /**
     * Recipient side of a singer duel invitation. While pending, refuse and accept buttons are
     * shown, and the accept label counts down; in other states a single status label replaces both
     * buttons.
     */
    private class SingerDuelInviteReceiveViewHolder extends AbsInnerHolder {
        private final LinearLayout singerDuelInviteLayout;
        private final BaseTextView singerDuel_tv_refuse;
        private final BaseTextView singerDuel_tv_receive_state;
        private final BaseTextView singerDuel_tv_receive;
        private TimeCountDown mTimeCountDown;
        private boolean isStart = false;
        private PrivateSingerDuelInvitationMessage message;

        SingerDuelInviteReceiveViewHolder(View itemView) {
            super(itemView);
            //邀请状态
            singerDuel_tv_receive_state = itemView.findViewById(R.id.singerDuel_tv_receive_state);
            //拒绝
            singerDuel_tv_refuse = itemView.findViewById(R.id.singerDuel_tv_refuse);
            //接收
            singerDuel_tv_receive = itemView.findViewById(R.id.singerDuel_tv_receive);
            //整个布局
            singerDuelInviteLayout = itemView.findViewById(R.id.singerDuelInviteLayout);
            // Both buttons go through the shared click listener, which reads the invitation from
            // tag_0.
            singerDuel_tv_refuse.setOnClickListener(mClickListener);
            singerDuel_tv_receive.setOnClickListener(mClickListener);
            singerDuelInviteLayout.setOnLongClickListener(mLongClickListener);
        }

        /**
         * Rewrites the buttons' tag_0 on every bind, so a recycled row acts on the invitation it
         * currently shows.
         */
        @Override
        protected void onBindUI(PrivateAbstractMessage messageEntity, PrivateAbstractMessage preMessageEntity, int position) {
            if (messageEntity instanceof PrivateSingerDuelInvitationMessage) {
                message = (PrivateSingerDuelInvitationMessage) messageEntity;
                singerDuelInviteLayout.setTag(messageEntity);
                String inviteId = message.getInviteId();
                int styleId = message.getStyleId();
                long sendTime = message.getSendTime();
                singerDuel_tv_refuse.setTag(R.id.tag_0, message);
                singerDuel_tv_receive.setTag(R.id.tag_0, message);
                int inviteStatue = ((PrivateSingerDuelInvitationMessage) messageEntity).getInviteStatus();
                Context context = singerDuel_tv_receive_state.getContext();
                switch (inviteStatue) {
                case 0:
                    //对方还未做任何操作，展示接收和取消按钮
                    singerDuel_tv_receive_state.setVisibility(View.GONE);
                    singerDuel_tv_refuse.setVisibility(View.VISIBLE);
                    singerDuel_tv_receive.setVisibility(View.VISIBLE);
                    // Remaining time against the server-adjusted local clock, the same clock
                    // startCountDown uses.
                    long timeDifference = message.getExpireTime() - TimeFormat.getServerTimeMillisByLocal();
                    if (timeDifference > 0) {
                        int time = getTime(timeDifference);
                        // The accept label shows the remaining seconds, rounded up, until the
                        // first tick replaces it.
                        singerDuel_tv_receive.setText(context.getString(R.string.singer_duel_game_invite_is_accept_btn, time));
                        innerStartCountDown(timeDifference,message);
                    }
                    else {
                        stopCountDown();
                        // Expired while still pending: the countdown is dropped and status 3 is
                        // reported, so the stored invitation can be updated and rebound.
                        updateSingerDuelInviteExpire(sendTime, inviteId, styleId);
                    }
                    break;
                case 1:
                    //我已接受，展示状态
                    singerDuel_tv_receive_state.setVisibility(View.VISIBLE);
                    singerDuel_tv_refuse.setVisibility(View.GONE);
                    // Once the invitation has left the pending state, both buttons are hidden and
                    // a tap can no longer send a second accept or refuse.
                    singerDuel_tv_receive.setVisibility(View.GONE);
                    singerDuel_tv_receive_state.setText(R.string.singer_duel_game_invite_received_btn);
                    stopCountDown();
                    break;
                case 2:
                    //展示状态
                    singerDuel_tv_receive_state.setVisibility(View.VISIBLE);
                    singerDuel_tv_refuse.setVisibility(View.GONE);
                    singerDuel_tv_receive.setVisibility(View.GONE);
                    singerDuel_tv_receive_state.setText(R.string.singer_duel_game_invite_is_accepted_btn);
                    stopCountDown();
                    break;
                case 3:
                    //已过期，展示状态
                    singerDuel_tv_receive_state.setVisibility(View.VISIBLE);
                    singerDuel_tv_refuse.setVisibility(View.GONE);
                    singerDuel_tv_receive.setVisibility(View.GONE);
                    singerDuel_tv_receive_state.setText(R.string.singer_duel_game_invite_is_overtime_btn);
                    stopCountDown();
                    break;
                default:
                }
            }
        }

        /**
         * Same attach logic as the send holder: resume while pending and time remains, or report
         * status 3.
         */
        public void startCountDown() {
            if (message != null) {
                if (message.getInviteStatus() == 0) {
                    long timeDifference = message.getExpireTime() - TimeFormat.getServerTimeMillisByLocal();
                    if (timeDifference > 0) {
                        innerStartCountDown(timeDifference,message);
                    }
                    else {
                        updateSingerDuelInviteExpire(message.getSendTime(),message.getInviteId(),message.getStyleId());
                    }
                }
            }
        }

        private int getTime(long time) {
            int time2Second = (int) (time / 1000);
            int leftOverTime = (int) (time % 1000);
            return leftOverTime > 0 ? time2Second + 1 : time2Second;
        }

        /**
         * Unlike the send holder, this reuses a countdown object if one is still referenced.
         * stopCountDown drops the reference, so after a stop a new countdown is created.
         */
        private void innerStartCountDown(long time, PrivateSingerDuelInvitationMessage msg) {
            if (!isStart) {
                isStart = true;
                if (mTimeCountDown == null) {
                    mTimeCountDown = new TimeCountDown(time, 1000);
                    mTimeCountDown.setOnTimeCountListener(new TimeCountDown.ITimeCount() {
                        @Override
                        public void onTick(long time) {
                            if (singerDuel_tv_receive != null) {
                                int time2Second = getTime(time);
                                singerDuel_tv_receive.setText(singerDuel_tv_receive.getContext().getString(R.string.singer_duel_game_invite_is_accept_btn, time2Second));
                            }
                        }

                        @Override
                        public void onFinish() {
                            updateSingerDuelInviteExpire(msg.getSendTime(),msg.getInviteId(), msg.getStyleId());
                        }
                    });
                }

                // Reached only when the isStart guard allowed a start.
                mTimeCountDown.start();
            }
        }

        public void stopCountDown() {
            isStart = false;
            TimeCountDown tempTimeCountDown = mTimeCountDown;
            mTimeCountDown = null;
            if (tempTimeCountDown != null) {
                tempTimeCountDown.cancel();
            }
        }

        private void updateSingerDuelInviteExpire(long sendTime, String inviteId, int styleId) {
            if (mListener != null) {
                mListener.onChangeSingerDuelInviteStatus(sendTime, inviteId, styleId, 3);
            }
        }
    }

    /**
     * Shared base of gift rows. The gift card is the click and long-press target and carries the
     * message, and a loading overlay follows the gift's resource status.
     */
    private abstract class AbsGiftViewHolder extends AbsInnerHolder {
        View llGiftView;
        View loadingView;

        AbsGiftViewHolder(View itemView) {
            super(itemView);
            llGiftView = itemView.findViewById(R.id.llGiftView);
            loadingView = itemView.findViewById(R.id.loadingLayout);

            llGiftView.setOnClickListener(mClickListener);

            llGiftView.setOnLongClickListener(mLongClickListener);

        }
        @Override
        public void onBindUI(PrivateAbstractMessage privateMessage, PrivateAbstractMessage nextPrivateMessage, int position){
            // Tagged before the type check, so even a non-gift row carries its message for the
            // shared handlers.
            llGiftView.setTag(privateMessage);
            if (privateMessage instanceof PrivateGiftMessage) {
                int giftResourceStatus = ((PrivateGiftMessage) privateMessage).getResourceStatus();
                // Status 0 hides the overlay; any other status shows it. refreshGiftStatus changes
                // this value and rebinds the row.
                if(giftResourceStatus == 0){
                    loadingView.setVisibility(View.GONE);
                }else{
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Text rows with an optional custom chat bubble. The bubble is chosen by the message's chat
     * effect id, and may load a nine-patch image and animation effects asynchronously.
     */
    public class TextViewHolder extends AbsInnerHolder {
        ChatBubbleView btvMsgContent;
        /**
         * The message bound last. setBubble compares its effect id with the new one to decide
         * whether to reload the bubble.
         */
        private PrivateTextMessage chatMessage;

        TextViewHolder(View itemView) {
            super(itemView);

            btvMsgContent = itemView.findViewById(R.id.btvMsgContent);
            btvMsgContent.setOnClickListener(mClickListener);
            btvMsgContent.setOnLongClickListener(mLongClickListener);
        }

        @Override
        public void onBindUI(@NonNull PrivateAbstractMessage model, @Nullable PrivateAbstractMessage upperModel, int position) {
            // Set before the type check, so a non-text row still carries its message for clicks
            // and long presses.
            btvMsgContent.setTag(model);

            if (model instanceof PrivateTextMessage) {
                PrivateTextMessage textMessage = (PrivateTextMessage) model;
                setMsgContext(textMessage);
                setBubble(textMessage);
            } else {
                // Non-text messages hide the bubble; setMsgContext makes it visible again on the
                // next text bind.
                if (btvMsgContent.getVisibility() != View.GONE) {
                    btvMsgContent.setVisibility(View.GONE);
                }
            }
        }


        /**
         * Puts the text into the bubble's inner text view and makes the bubble visible.
         */
        private void setMsgContext(@NonNull PrivateTextMessage model) {
            String text = model.getText();
            // Text with the unsupported icon type is tinted with mReceiveNotSupportForegroundColor
            // across its full length.
            if (model.getIconType() == PrivateAbstractMessage.IconType.TEXT_RECEIVE_NOT_SUPPORT) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(text);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(mReceiveNotSupportForegroundColor), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                btvMsgContent.getContextView().setText(spannableStringBuilder);
            } else {
                btvMsgContent.getContextView().setText(text);
            }

            if (btvMsgContent.getVisibility() != View.VISIBLE) {
                btvMsgContent.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Applies the bubble background. When the holder is rebound to a message with the same
         * effect id as last time, the current background is kept and only gravity, text colour and
         * animation are refreshed. Otherwise the previous bubble state is cleared and a new load
         * starts.
         */
        private void setBubble(@NonNull PrivateTextMessage model) {
            Context context = btvMsgContent.getContext();
            // Swapped first, so the cancel check of any load still in flight compares against the
            // new message.
            PrivateTextMessage oldModel = chatMessage;
            chatMessage = model;
            int resId = R.drawable.chat_message_background_send3x;
            int defaultResId = R.drawable.chat_message_background_send;
            // Two null effect ids also count as equal, so plain bubbles are not reloaded on
            // rebind.
            if (oldModel != null && TextUtils.equals(oldModel.getChatEffectId(), chatMessage.getChatEffectId())) {
                LoadNinePatchImageUtil.updateTextGravity(btvMsgContent.getContextView());
                // Works out the background used when no custom bubble is drawn. It matches what
                // the reload branch below passes to the loaders for the same effect id and side.
                if (chatMessage.getChatEffectId() == null) {
                    if (!isSend) {
                        defaultResId = R.drawable.chat_message_background_receive;
                    }
                } else {
                    if (isSend) {
                        defaultResId = resId;
                    } else {
                        defaultResId = R.drawable.chat_message_background_receive3x;
                    }
                }

                // When the Integer under tag_3 of the text view equals that default background,
                // the text gets the yc_main colour, otherwise white. The loaders below pass the
                // same two colours for default and custom backgrounds.
                Object obj = btvMsgContent.getContextView().getTag(R.id.tag_3);
                if (obj instanceof Integer) {
                    if ((int) obj == defaultResId) {
                        btvMsgContent.getContextView().setTextColor(ContextCompat.getColor(context, R.color.yc_main));
                    } else {
                        btvMsgContent.getContextView().setTextColor(ContextCompat.getColor(context, R.color.white));
                    }
                }

                // Replays the bubble animation only when the stored load info belongs to this
                // effect id and has an animation; otherwise effects are cleared.
                obj = btvMsgContent.getTag(R.id.tag_effect);
                if (obj instanceof BubbleLoadInfo) {
                    BubbleLoadInfo info = (BubbleLoadInfo) obj;
                    if (TextUtils.equals(chatMessage.getChatEffectId(), info.getBubbleId()) && info.hasAnim()) {
                        btvMsgContent.startAnim();
                    } else {
                        btvMsgContent.clearEffect();
                    }
                } else {
                    btvMsgContent.clearEffect();
                }
            } else {
                // Forgets the previous bubble's info and interception flag before loading, so the
                // reuse branch never reads stale state from another effect.
                btvMsgContent.setTag(R.id.tag_effect, null);
                btvMsgContent.setTag(R.id.tag_effect_interceptor, false);
                // A lambda defined next cancels any load still pending, once the holder is rebound
                // to a message whose effect id differs. Rebinding to another message with the same
                // effect id does not cancel.
                String effectId = model.getChatEffectId();
                // Cancels pending loads once the holder is rebound to a message with another effect
                NinePatchLoadConditionChecker conditionChecker = () -> !TextUtils.equals(chatMessage.getChatEffectId(), model.getChatEffectId());
                // An effect id selects a custom bubble; null selects the plain background.
                if (effectId != null) {
                    int bubbleId = 0;
                    // A non-numeric effect id leaves bubbleId at 0, and the request is still sent.
                    try {
                        bubbleId = Integer.parseInt(effectId);
                    } catch (NumberFormatException e) {
                    }
                    // Custom bubbles fall back to the 3x backgrounds for their side.
                    defaultResId = isSend ? R.drawable.chat_message_background_send3x : R.drawable.chat_message_background_receive3x;
                    final int backgroundResId = defaultResId;
                    ChatBubbleLoadManager manager = ChatBubbleLoadManager.getLoadManager();
                    // Decides, per resource, whether it is skipped: only long-place resources are
                    // skipped, and only while the optimisation flag is on.
                    LoadInterceptor loadInterceptor = new LoadInterceptor() {
                        @Override
                        public boolean isInterceptResLoad(String url, boolean isLongPlace) {
                            return isLongPlace && isOptimizeSateToHideRes;
                        }

                        @Override
                        public void onLoadCompleteWithIntercept(String url) {
                            // When a resource was skipped, the bubble is marked as intercepted,
                            // effects are dropped, and the fallback background is drawn with white
                            // text.
                            btvMsgContent.setTag(R.id.tag_effect_interceptor, true);
                            btvMsgContent.clearEffect();
                            LoadNinePatchImageUtil.load(context, btvMsgContent.getContextView(), null, backgroundResId, R.color.white, true, conditionChecker);
                        }
                    };
                    BubbleLoadListener listener = new BubbleLoadListener(loadInterceptor) {
                        @Override
                        public void onLoadComplete(BubbleLoadInfo info) {
                            // Ignores results that arrive after the holder was rebound to a
                            // message with another effect id.
                            if (!conditionChecker.isCanceled()) {
                                if (info.animIsReady()) {
                                    BubbleResInfo resInfo = info.getBubbleResInfo();
                                    if (resInfo != null) {
                                        // Stored so that a later rebind with the same effect id
                                        // can replay the animation without loading again.
                                        btvMsgContent.setTag(R.id.tag_effect, info);
                                        File file = resInfo.getBubbleFile();
                                        LoadNinePatchImageUtil.load(context, btvMsgContent.getContextView(), file, backgroundResId, R.color.white, true, conditionChecker);
                                        if (info.hasAnim()) {
                                            if (info.getVideoItem1() != null) {
                                                // Effect 0 of the resource drives the top effect and
                                                // effect 1 the bottom one. The bottom effect also
                                                // requires at least two entries in the effect list.
                                                btvMsgContent.setTopEffect(info.getVideoItem1(), resInfo.getEffectList().get(0).getEffectIndex());
                                            } else {
                                                btvMsgContent.clearTopEffect();
                                            }
                                            if (info.getVideoItem2() != null && resInfo.getEffectList().size() > 1) {
                                                btvMsgContent.setBottomEffect(info.getVideoItem2(), resInfo.getEffectList().get(1).getEffectIndex());
                                            } else {
                                                btvMsgContent.clearBottomEffect();
                                            }
                                        } else {
                                            btvMsgContent.clearEffect();
                                        }
                                    } else {
                                        // With no bubble resource, the interception flag mirrors
                                        // the optimisation flag, effects are cleared, and the
                                        // plain fallback is drawn with yc_main text.
                                        btvMsgContent.setTag(R.id.tag_effect_interceptor, isOptimizeSateToHideRes);
                                        btvMsgContent.clearEffect();
                                        LoadNinePatchImageUtil.loadResNinePatch(context, btvMsgContent.getContextView(), backgroundResId, true, R.color.yc_main, conditionChecker);
                                    }
                                } else {
                                    // If the animation is not ready, the same fallback background
                                    // is drawn and effects are cleared.
                                    btvMsgContent.clearEffect();
                                    LoadNinePatchImageUtil.loadResNinePatch(context, btvMsgContent.getContextView(), backgroundResId, true, R.color.yc_main, conditionChecker);
                                }
                            }
                        }
                    };
                    // Requests the bubble for private chat on this side; the outcome arrives in
                    // the listener above.
                    manager.loadResource(context, bubbleId, "private_chat", listener, "im", 100, true, isSend);
                } else {
                    // Plain bubble: no effects, the default background for this side, and yc_main
                    // text.
                    btvMsgContent.clearEffect();
                    defaultResId = isSend ? R.drawable.chat_message_background_send : R.drawable.chat_message_background_receive;
                    final int backgroundResId = defaultResId;
                    LoadNinePatchImageUtil.loadResNinePatch(context, btvMsgContent.getContextView(), backgroundResId, true, R.color.yc_main, conditionChecker);
                }
            }
        }
    }


    /**
     * Received invitation text, also the base of the sent one. It shows the invitation's coloured
     * text with font highlighting enabled once in the constructor.
     */
    private class InvitationViewHolder extends AbsInnerHolder {
        BaseEmojiTextView btvMsgContent;

        InvitationViewHolder(View itemView) {
            super(itemView);

            btvMsgContent = itemView.findViewById(R.id.btvMsgContent);
            btvMsgContent.setOnClickListener(mClickListener);
            btvMsgContent.setOnLongClickListener(mLongClickListener);
            btvMsgContent.setFontHighlight(true);
        }

        @Override
        public void onBindUI(@NonNull PrivateAbstractMessage model, @Nullable PrivateAbstractMessage upperModel, int position) {
            if (model instanceof PrivateInvitationMessage) {
                PrivateInvitationMessage invitation = (PrivateInvitationMessage) model;
                btvMsgContent.setTag(model);
                String text = invitation.getColorText();
                // An unsupported icon type tints the whole text, the same way TextViewHolder does.
                if (model.getIconType() == PrivateAbstractMessage.IconType.TEXT_RECEIVE_NOT_SUPPORT) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append(text);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(mReceiveNotSupportForegroundColor), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    btvMsgContent.setText(spannableStringBuilder);
                } else {
                    btvMsgContent.setText(text);
                }
                if (btvMsgContent.getVisibility() != View.VISIBLE) {
                    btvMsgContent.setVisibility(View.VISIBLE);
                }
            } else {
                if (btvMsgContent.getVisibility() != View.GONE) {
                    btvMsgContent.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Outgoing chat image. On the first bind of a message it works out the display size and URI
     * and caches them on the message, and later binds reuse the cache.
     */
    private class ImageSendViewHolder extends ImageViewHolder {
        ImageSendViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindUI(@NonNull PrivateAbstractMessage model, @Nullable PrivateAbstractMessage upperModel, int position) {
            super.onBindUI(model, upperModel, position);
            if (model instanceof PrivateImageMessage) {
                PrivateImageMessage imageMessage = (PrivateImageMessage) model;
                // The cache stays empty until cacheImageInformation runs, either here or in
                // onBindImage.
                if (TextUtils.isEmpty(imageMessage.getCachedUri())) {
                    int width = -1;
                    int height = -1;
                    String uri = null;
                    // Locally sent images read their size from the file at the message URL.
                    // Server-side images take it from the message's image extension data.
                    if (imageMessage.getIconType() == PrivateAbstractMessage.IconType.IMAGE_SEND || imageMessage.getIconType() == PrivateAbstractMessage.IconType.IMAGE_SEND_WITH_TIME) {
                        uri = imageMessage.getUrl();
                        // Bounds-only decoding fills outWidth and outHeight without allocating
                        // pixels. Both are reset to -1 first, so a failed decode cannot reuse the
                        // previous image's size.
                        mOptionsOfImageItem.inJustDecodeBounds = true;
                        mOptionsOfImageItem.outHeight = -1;
                        mOptionsOfImageItem.outWidth = -1;
                        try {
                            BitmapFactory.decodeFile(uri, mOptionsOfImageItem);
                        } catch (Exception e) {

                        }
                        width = mOptionsOfImageItem.outWidth;
                        height = mOptionsOfImageItem.outHeight;
                        // The local path is wrapped in the loader's file scheme so that the image
                        // loader reads it from disk.
                        uri = ImageDownloader.Scheme.FILE.wrap(imageMessage.getUrl());
                    } else {
                        // This may also replace the message URL with one found in the extension
                        // data, before getUrl is read below.
                        int[] wh = parseImageSizeFromImageElement(imageMessage);
                        width = wh[0];
                        height = wh[1];
                        uri = imageMessage.getUrl();
                    }
                    // Unknown or invalid size: a square of the maximum size is reserved.
                    if (width <= 0 || height <= 0) {
                        width = mImageMaxWH;
                        height = mImageMaxWH;
                    } else {
                        // Rotations of 90 and 270 degrees give an odd number of quarter turns and
                        // swap the sides; 0 and 180 keep them. For 270: 270 / 90 = 3, and 3 % 2 =
                        // 1.
                        if (imageMessage.getRotation() / 90 % 2 == 1) {
                            int swap = width;
                            width = height;
                            height = swap;
                        }
                    }
                    // Caches the URI, width and height on the message, so the next bind skips
                    // decoding.
                    imageMessage.cacheImageInformation(uri, width, height);
                }
                // Size and URI always come from the cache, whichever branch filled it.
                onBindImage(imageMessage, imageMessage.getCachedWidth(), imageMessage.getCachedHeight(), imageMessage.getCachedUri(), btvMsgContent);
                btvMsgContent.setVisibility(View.VISIBLE);
            } else {
                btvMsgContent.setVisibility(View.GONE);
            }
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }


    /**
     * Incoming chat image. It uses the same caching as the send side, but the size always comes
     * from the extension data.
     */
    private class ImageReceiveViewHolder extends ImageViewHolder {
        ImageReceiveViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindUI(@NonNull PrivateAbstractMessage model, @Nullable PrivateAbstractMessage upperModel, int position) {
            super.onBindUI(model, upperModel, position);
            if (model instanceof PrivateImageMessage) {
                PrivateImageMessage imageMessage = (PrivateImageMessage) model;
                // parseImageSizeFromImageElement may also overwrite the message URL, and getUrl
                // below then returns that URL.
                if (TextUtils.isEmpty(imageMessage.getCachedUri())) {
                    int[] wh = parseImageSizeFromImageElement(imageMessage);
                    int width = wh[0];
                    int height = wh[1];
                    if (width <= 0 || height <= 0) {
                        width = mImageMaxWH;
                        height = mImageMaxWH;
                    } else {
                        if (imageMessage.getRotation() / 90 % 2 == 1) {
                            int swap = width;
                            width = height;
                            height = swap;
                        }
                    }
                    imageMessage.cacheImageInformation(imageMessage.getUrl(), width, height);
                }
                onBindImage(imageMessage, imageMessage.getCachedWidth(), imageMessage.getCachedHeight(), imageMessage.getCachedUri(), btvMsgContent);
                btvMsgContent.setVisibility(View.VISIBLE);
            } else {
                btvMsgContent.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Sent invitation; only the side differs from the received one.
     */
    private class InvitationSendViewHolder extends InvitationViewHolder {
        InvitationSendViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }


    /**
     * Received grab-share banner. Mode "pk" selects one of two drawable banners, and any other
     * mode selects the other.
     */
    private class GrabShareImageReceiveViewHolder extends ImageViewHolder {

        GrabShareImageReceiveViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindUI(@NonNull PrivateAbstractMessage model, @Nullable PrivateAbstractMessage upperModel, int position) {
            super.onBindUI(model, upperModel, position);

            if (model instanceof PrivateGrabShareImageMessage) {
                PrivateGrabShareImageMessage imageMessage = (PrivateGrabShareImageMessage) model;
                if (TextUtils.equals("pk", imageMessage.getMode())) {
                    // Left-variant grab options for the friend's side.
                    ImageLoader.ins().displayImage(R.drawable.snatch_sing_share_chat_join_button, btvMsgContent, mDisplayImageOptionsOfItemGrabLeftImage);
                } else {
                    ImageLoader.ins().displayImage(R.drawable.snatch_sing_share_chat_join_button_1, btvMsgContent, mDisplayImageOptionsOfItemGrabLeftImage);
                }
                btvMsgContent.setVisibility(View.VISIBLE);
            } else {
                btvMsgContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sent grab-share banner; it uses the send-side grab options.
     */
    private class GrabShareImageSendViewHolder extends ImageViewHolder {

        GrabShareImageSendViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindUI(@NonNull PrivateAbstractMessage model, @Nullable PrivateAbstractMessage upperModel, int position) {
            super.onBindUI(model, upperModel, position);

            if (model instanceof PrivateGrabShareImageMessage) {
                PrivateGrabShareImageMessage imageMessage = (PrivateGrabShareImageMessage) model;
                if (TextUtils.equals("pk", imageMessage.getMode())) {
                    ImageLoader.ins().displayImage(R.drawable.snatch_sing_share_chat_join_button, btvMsgContent, mDisplayImageOptionsOfItemGrabImage);
                } else {
                    ImageLoader.ins().displayImage(R.drawable.snatch_sing_share_chat_join_button_1, btvMsgContent, mDisplayImageOptionsOfItemGrabImage);
                }
                btvMsgContent.setVisibility(View.VISIBLE);
            } else {
                btvMsgContent.setVisibility(View.GONE);
            }
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }


    /**
     * Sent gift card with image, name and charm text; loading-overlay handling comes from
     * AbsGiftViewHolder.
     */
    private class GiftSendViewHolder extends AbsGiftViewHolder {
        private final ImageView ivGiftImageView;
        private final BaseTextView btGiftNameView, btGiftDescriptionView;

        GiftSendViewHolder(View itemView) {
            super(itemView);

            ivGiftImageView = itemView.findViewById(R.id.ivGiftImageView);
            btGiftNameView = itemView.findViewById(R.id.btGiftNameView);
            btGiftDescriptionView = itemView.findViewById(R.id.btGiftDescriptionView);
        }

        @Override
        public void onBindUI(@NonNull PrivateAbstractMessage model, @Nullable PrivateAbstractMessage upperModel, int position) {
            super.onBindUI(model, upperModel, position);
            if (model instanceof PrivateGiftMessage) {
                PrivateGiftMessage giftMessage = (PrivateGiftMessage) model;
                // The gift image is loaded without explicit display options.
                ImageLoader.ins().displayImage(giftMessage.getImage(), ivGiftImageView);
                btGiftNameView.setText(giftMessage.getName());
                // The charm value is formatted into the send-side string resource.
                btGiftDescriptionView.setText(btGiftDescriptionView.getContext().getResources().getString(R.string.chat_gift_discount_roger, giftMessage.getCharm()));
            }
        }


        @Override
        protected boolean isSend() {
            return true;
        }
    }


    /**
     * Received gift card; the same fields as the sent one, with the receive-side charm string.
     */
    private class GiftReceiveViewHolder extends AbsGiftViewHolder {
        private final ImageView ivGiftImageView;
        private final BaseTextView btGiftNameView, btGiftDescriptionView;

        GiftReceiveViewHolder(View itemView) {
            super(itemView);

            ivGiftImageView = itemView.findViewById(R.id.ivGiftImageView);
            btGiftNameView = itemView.findViewById(R.id.btGiftNameView);
            btGiftDescriptionView = itemView.findViewById(R.id.btGiftDescriptionView);
        }

        @Override
        public void onBindUI(@NonNull PrivateAbstractMessage model, @Nullable PrivateAbstractMessage upperModel, int position) {
            super.onBindUI(model, upperModel, position);
            if (model instanceof PrivateGiftMessage) {
                PrivateGiftMessage giftMessage = (PrivateGiftMessage) model;
                ImageLoader.ins().displayImage(giftMessage.getImage(), ivGiftImageView);
                btGiftNameView.setText(giftMessage.getName());
                btGiftDescriptionView.setText(btGiftDescriptionView.getContext().getResources().getString(R.string.chat_gift_discount_him_receiving, giftMessage.getCharm()));
            }
        }
    }

    /**
     * Sent legacy follow card, showing the friend's portrait and the target profile of the follow.
     */
    private class FollowSendViewHolder extends FollowViewHolder {
        FollowSendViewHolder(View itemView) {
            super(itemView);
        }


        @Override
        public void onBindUI(@NonNull PrivateAbstractMessage model, @Nullable PrivateAbstractMessage upperModel, int position) {
            super.onBindUI(model, upperModel, position);

            // The options are non-null here, because the superclass onBindUI built them lazily
            // just before.
            if (mTargetInformation != null) {
                ImageLoader.ins().displayImage(mTargetInformation.getPortrait(), ivBigAvatar, mItemDisplayImageOptionsOfItemSendBigAvatar);
            }

            if (model instanceof PrivateFollowMessage) {
                PrivateFollowMessage followMessage = (PrivateFollowMessage) model;
                // The target profile of the follow fills the interests and tags.
                followProfileData(this, followMessage.getTargetEntity());
            }
        }


        @Override
        protected boolean isSend() {
            return true;
        }
    }


    //承载用户信息的View，一般在其左右会立刻显示用户头像

    private class FollowReceiveViewHolder extends FollowViewHolder {

        /**
         * Received legacy follow card, showing the friend's portrait and the operator profile.
         */
        FollowReceiveViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, final PrivateAbstractMessage previousMsg, int position) {
            super.onBindUI(msg, previousMsg, position);
            if (mTargetInformation != null) {
                ImageLoader.ins().displayImage(mTargetInformation.getPortrait(), ivBigAvatar, mItemDisplayImageOptionsOfItemReceiveBigAvatar);
            }
            if (msg instanceof PrivateFollowMessage) {
                PrivateFollowMessage privateFllowMessage = (PrivateFollowMessage) msg;
                followProfileData(this, privateFllowMessage.getOperatorEntity());
            }
        }

    }

    /**
     * Sent follow V2 card. FollowV2ViewHolder swaps the own and friend users according to isSend.
     */
    private final class FollowV2SendViewHolder extends FollowV2ViewHolder {
        FollowV2SendViewHolder(View itemView){super(itemView);}

        @Override
        protected boolean isSend(){return true;}
    }

    /**
     * Received follow V2 card; all binding lives in FollowV2ViewHolder.
     */
    private final class FollowV2ReceiveViewHolder extends FollowV2ViewHolder {
        private FollowV2ReceiveViewHolder(View itemView){super(itemView);}
    }

    /**
     * 收到的不支持类型的信息，均以Text显示
     */
    private class TextReceiveNotSupportViewHolder extends AbsInnerHolder {

        /**
         * Text view for unsupported received content.
         */
        private final BaseTextView btvMsgContent;
        private final ForegroundColorSpan colorSpan;

        TextReceiveNotSupportViewHolder(View itemView) {
            super(itemView);
            btvMsgContent = (BaseTextView) (itemView.findViewById(R.id.btvMsgContent));
            btvMsgContent.setOnClickListener(mClickListener);
            btvMsgContent.setOnLongClickListener(mLongClickListener);

            // One span object per holder, applied again to each new text.
            colorSpan = new ForegroundColorSpan(mReceiveNotSupportForegroundColor);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, final PrivateAbstractMessage previousMsg, int position) {
            //设置聊天内容
            btvMsgContent.setTag(msg);
            // The content is shown only for text messages; any other message hides the view.
            if (msg instanceof PrivateTextMessage) {
                PrivateTextMessage txtMsg = (PrivateTextMessage) msg;
                String txtContent = txtMsg.getText();
                SpannableStringBuilder style = new SpannableStringBuilder();
                style.append(txtContent);
                // Tints the whole text; an empty text gives an empty span range.
                style.setSpan(colorSpan, 0, txtContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                btvMsgContent.setText(style);
            } else if (btvMsgContent.getVisibility() != View.GONE) {
                btvMsgContent.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sent feed share; it binds exactly like the received one.
     */
    private class FeedSendViewHolder extends FeedReceiveViewHolder {
        FeedSendViewHolder(View itemView){super(itemView);}

        @Override
        protected boolean isSend(){return true;}
    }

    /**
     * Feed share card: author name and avatar, cover image, and a chorus flag.
     */
    private class FeedReceiveViewHolder extends AbsInnerHolder {

        private final View followLayout;
        private final BaseTextView userName;
        private final BaseTextView chorusFlag;
        private final ImageView userAvatarImg;
        private final ImageView feedImage;

        FeedReceiveViewHolder(View itemView) {
            super(itemView);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnClickListener(mClickListener);
            followLayout.setOnLongClickListener(mLongClickListener);

            userName = (BaseTextView) itemView.findViewById(R.id.userName);
            chorusFlag = (BaseTextView) itemView.findViewById(R.id.chorusFlag);
            userAvatarImg = (ImageView) itemView.findViewById(R.id.userAvatarImg);
            feedImage = (ImageView) itemView.findViewById(R.id.feedImage);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, final PrivateAbstractMessage previousMsg, int position) {
            // Tagged before the type check, so even a non-feed message reaches the shared
            // handlers.
            followLayout.setTag(msg);
            if (msg instanceof FeedShareMessage) {
                FeedShareMessage feedShareMsg = (FeedShareMessage) msg;
                BaseUserEntity authorEntity = feedShareMsg.getUserEntity();
                // Author fields are set only when the message carries an author.
                if (authorEntity != null) {
                    userName.setText(authorEntity.getNickname());
                    ImageLoader.ins().displayImage(
                            authorEntity.getPortrait(), userAvatarImg, mDisplayImageOptionsOfItemAvatar
                    );
                }
                ImageLoader.ins().displayImage(feedShareMsg.getCover(), feedImage, mItemDisplayImageLocalOptions);
                // The chorus flag is visible only for chorus invites.
                chorusFlag.setVisibility(feedShareMsg.isChorusInvite() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sent goods share; it binds exactly like the received one.
     */
    private class GoodsSendViewHolder extends GoodsReceiveViewHolder {
        GoodsSendViewHolder(View itemView){super(itemView);}

        @Override
        protected boolean isSend(){return true;}
    }

    /**
     * Goods share card: title, price and cover; the content layout is the click target.
     */
    private class GoodsReceiveViewHolder extends AbsInnerHolder {

        private final View followLayout;
        private final BaseTextView goodsTitle;
        private final BaseTextView priceText;
        private final ImageView goodsImage;

        GoodsReceiveViewHolder(View itemView) {
            super(itemView);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnClickListener(mClickListener);
            followLayout.setOnLongClickListener(mLongClickListener);

            goodsTitle = (BaseTextView) itemView.findViewById(R.id.goods_title);
            priceText = (BaseTextView) itemView.findViewById(R.id.price_text);
            goodsImage = (ImageView) itemView.findViewById(R.id.goods_image);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, final PrivateAbstractMessage previousMsg, int position) {
            followLayout.setTag(msg);
            if (msg instanceof PrivateGoodsShareMessage) {
                PrivateGoodsShareMessage feedShareMsg = (PrivateGoodsShareMessage) msg;
                goodsTitle.setText(feedShareMsg.getTitle());
                priceText.setText(feedShareMsg.getPrice());
                ImageLoader.ins().displayImage(feedShareMsg.getCover(), goodsImage, mItemDisplayImageLocalOptions);
            }
        }
    }

    /**
     * Sent video ad; it binds exactly like the received one.
     */
    private class VideoAdSendViewHolder extends VideoAdReceiveViewHolder {
        VideoAdSendViewHolder(View itemView){super(itemView);}

        @Override
        protected boolean isSend(){return true;}
    }

    /**
     * Video ad card: title, introduction and cover; the content layout is the click target.
     */
    private class VideoAdReceiveViewHolder extends AbsInnerHolder {

        private final View followLayout;
        private final BaseTextView interestTitle;
        private final BaseTextView interestText;
        private final ImageView videoAdAvatar;

        VideoAdReceiveViewHolder(View itemView) {
            super(itemView);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnClickListener(mClickListener);
            followLayout.setOnLongClickListener(mLongClickListener);

            interestTitle = (BaseTextView) itemView.findViewById(R.id.goods_title);
            interestText = (BaseTextView) itemView.findViewById(R.id.price_text);
            videoAdAvatar = (ImageView) itemView.findViewById(R.id.goods_image);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, final PrivateAbstractMessage previousMsg, int position) {
            followLayout.setTag(msg);
            if (msg instanceof PrivateVideoAdMessage) {
                PrivateVideoAdMessage videoAdMessage = (PrivateVideoAdMessage) msg;
                interestTitle.setText(videoAdMessage.getTitle());
                interestText.setText(videoAdMessage.getIntroduce());
                ImageLoader.ins().displayImage(videoAdMessage.getCover(), videoAdAvatar, mItemDisplayImageLocalOptions);
            }
        }
    }

    /**
     * VIP动图
     */
    private class VipGifSendViewHolder extends VipGifReceiveViewHolder {
        /**
         * Sent VIP sticker; it binds exactly like the received one.
         */
        VipGifSendViewHolder(View itemView){super(itemView);}

        @Override
        protected boolean isSend(){return true;}
    }

    /**
     * VIP sticker gif. A tap replays it, and the holder listens for the end of the animation so it
     * can rewind.
     */
    private class VipGifReceiveViewHolder extends AbsInnerHolder implements AnimationListener {

        private final View followLayout;
        private final ImageView imageView;
        private final GifImageViewAware mImageAware;

        VipGifReceiveViewHolder(View itemView) {
            super(itemView);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnLongClickListener(mLongClickListener);
            imageView = (ImageView) itemView.findViewById(R.id.vip_image);
            // The holder is passed to GifImageViewAware as its AnimationListener.
            mImageAware = new GifImageViewAware(imageView, this);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, final PrivateAbstractMessage previousMsg, int position) {
            followLayout.setTag(msg);
            if (msg instanceof PrivateGifImageMessage) {
                PrivateGifImageMessage feedShareMsg = (PrivateGifImageMessage) msg;
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                if (layoutParams != null) {
                    // Scales the effect size by mDipScale and rounds to the nearest pixel.
                    int w = (int) (feedShareMsg.getEffectImageWidth() * mDipScale + 0.5f);
                    int h = (int) (feedShareMsg.getEffectImageHeight() * mDipScale + 0.5f);
                    // Example with a 225 px cap: 300 by 150 is wider than tall, so height becomes
                    // (int)(150 / 300.0 * 225 + 0.5) = 113 and width becomes 225, keeping the 2:1
                    // ratio.
                    if (w > mStickerMaxWH || h > mStickerMaxWH) {
                        if (w > h) {
                            h = (int) (((float) h / w) * mStickerMaxWH + 0.5f);
                            w = mStickerMaxWH;
                        } else {
                            w = (int) (((float) w / h) * mStickerMaxWH + 0.5f);
                            h = mStickerMaxWH;
                        }
                    }
                    layoutParams.width = w;
                    layoutParams.height = h;
                    imageView.setLayoutParams(layoutParams);
                }
                //点击重新播放
                followLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The listener is replaced on each bind, and acts on whatever drawable the
                        // image view holds at tap time.
                        if(imageView == null) {
                            return;
                        }

                        Drawable drawable = VipGifReceiveViewHolder.this.imageView.getDrawable();
                        if(drawable instanceof GifDrawable) {
                            GifDrawable gifDrawable = ((GifDrawable)drawable);
                            // A tap during playback is ignored.
                            if(gifDrawable.isPlaying()) {
                                return;
                            }
                            // Stop, rewind to frame 0, then start: the gif replays from the
                            // beginning.
                            gifDrawable.stop();
                            gifDrawable.seekTo(0);
                            gifDrawable.start();
                        }
                    }
                });

                // Loads the gif through the gif-aware target with the sticker options.
                ImageLoader.ins().displayGifImage2(feedShareMsg.getEffectImage(), mImageAware, mStickerOptions, null, null);
            }
        }

        /**
         * At the end of a loop, the gif is stopped and rewound, so it rests on its first frame
         * until it is tapped.
         */
        @Override
        public void onAnimationCompleted(int loopNumber) {

            Drawable drawable = imageView.getDrawable();
            if(drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = ((GifDrawable)drawable);
                gifDrawable.stop();
                gifDrawable.seekTo(0);
            }
        }
    }


    /**
     * 置顶【购VIP】提示
     */
    private class TopBuyVipHintHolder extends AbsInnerHolder {

        /**
         * Top buy-VIP hint. The whole row is clickable, and its fixed text is underlined once, at
         * construction.
         */
        TopBuyVipHintHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(mClickListener);
            SpannableStringBuilder style = new SpannableStringBuilder();
            Resources resources = itemView.getResources();
            String text = resources.getString(R.string.chat_top_buy_vip_hint);
            //设置文字
            style.append(text);
            //设置下划线
            style.setSpan(new UnderlineSpan(), 0, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) itemView.findViewById(R.id.chatDetailAdapter_tv_topBuyVipHintText)).setText(style);
        }


        /**
         * There is no per-message content to bind.
         */
        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage previousMsg, int position) {
        }
    }


    /**
     * 中间【购VIP】提示
     */
    private class CenterBuyVipHintHolder extends AbsInnerHolder {


        /**
         * Centre buy-VIP hint. It uses the same text view id as the top hint, but shows plain text
         * without an underline.
         */
        CenterBuyVipHintHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(mClickListener);
            ((TextView) itemView.findViewById(R.id.chatDetailAdapter_tv_topBuyVipHintText)).setText(itemView.getResources().getString(R.string.chat_center_buy_vip_hint));
        }


        /**
         * There is no per-message content to bind.
         */
        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage previousMsg, int position) {

        }
    }

    /**
     * 加载更多视图
     */
    private class LoadMoreHeaderHolder extends AbsInnerHolder {

        /**
         * Prompt area that starts a history load when tapped.
         */
        private final LinearLayout chatDetailAdapter_ll_pullDownLoadMore;
        /**
         * Indicator shown while history is loading.
         */
        private final LinearLayout chatDetailAdapter_ll_loadingMore;


        LoadMoreHeaderHolder(View itemView) {
            super(itemView);
            chatDetailAdapter_ll_pullDownLoadMore = (LinearLayout) itemView.findViewById(R.id.chatDetailAdapter_ll_pullDownLoadMore);
            chatDetailAdapter_ll_loadingMore = (LinearLayout) itemView.findViewById(R.id.chatDetailAdapter_ll_loadingMore);
            chatDetailAdapter_ll_pullDownLoadMore.setOnClickListener(mClickListener);
        }

        /**
         * Binds from the adapter's loading flag, because the header row has no message; exactly
         * one of the two areas is visible.
         */
        @Override
        protected void onBindUIWithoutPrivateAbstractMessage() {
            if (loading) {   //正在加载中
                chatDetailAdapter_ll_pullDownLoadMore.setVisibility(View.GONE);
                chatDetailAdapter_ll_loadingMore.setVisibility(View.VISIBLE);
            } else {
                chatDetailAdapter_ll_loadingMore.setVisibility(View.GONE);
                chatDetailAdapter_ll_pullDownLoadMore.setVisibility(View.VISIBLE);
            }
        }


        /**
         * The header has no message, so this stays empty.
         */
        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage previousMsg, int position) {
        }
    }

    /**
     * VIP赠送礼
     */
    private class VipGiftReceiveViewHolder extends AbsInnerHolder {

        /**
         * VIP gift received from another user, showing the sender, the VIP duration text and a
         * rights link.
         */
        private final View followLayout;
        private final ImageView imageViewAvatar;
        private final BaseTextView textViewNickname;
        private final BaseTextView textViewVipDuration;
        private final BaseTextView textViewVipRights;

        VipGiftReceiveViewHolder(View itemView) {
            super(itemView);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnLongClickListener(mLongClickListener);
            imageViewAvatar = (ImageView) itemView.findViewById(R.id.vip_gift_sender_avatar);
            imageViewAvatar.setOnClickListener(mClickListener);
            textViewNickname = (BaseTextView) itemView.findViewById(R.id.vip_gift_sender_nickname);
            textViewVipDuration = (BaseTextView) itemView.findViewById(R.id.vip_gift_sender_vip_duration);
            textViewVipRights = (BaseTextView) itemView.findViewById(R.id.vip_gift_sender_check_rights);
            textViewVipRights.setOnClickListener(mClickListener);
        }



        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage previousMsg, int position) {
            followLayout.setTag(msg);
            // Needs a valid PrivateVipGiveMessage before the sender is read.
            if (msg.isValid() && msg instanceof PrivateVipGiveMessage) {
                PrivateVipGiveMessage vipGiveMessage = (PrivateVipGiveMessage) msg;
                // The rights link and avatar tags feed the shared click listener's VIP branches.
                textViewVipRights.setTag(vipGiveMessage.getVipUrl());
                ImageLoader.ins().displayImage(vipGiveMessage.getUserOfGiftFrom().getPortrait(), imageViewAvatar, mDisplayImageOptionsOfItemAvatar);//头像
                imageViewAvatar.setTag(vipGiveMessage.getUserOfGiftFrom());
                textViewNickname.setText(vipGiveMessage.getUserOfGiftFrom().getNickname());//昵称
                textViewVipDuration.setText(vipGiveMessage.getText());
            }
        }
    }


    /**
     * 爪子：接收
     */
    private class ClawsReceiveViewHolder extends AbsInnerHolder {

        /**
         * Claws row on the friend's side, with two display styles.
         */
        private final View clawsLayout;
        private final ImageView itemClawsImage;
        private final View textArea;
        private final View anchor2;
        private final BaseTextView textClaws1View;
        private final BaseTextView textClaws2View;

        ClawsReceiveViewHolder(View itemView) {
            super(itemView);
            clawsLayout = itemView.findViewById(R.id.claws_content_layout);
            itemClawsImage = (ImageView) itemView.findViewById(R.id.item_claws_image);
            textArea = itemView.findViewById(R.id.textArea);
            anchor2 = itemView.findViewById(R.id.anchor2);
            textClaws1View = (BaseTextView) itemView.findViewById(R.id.textClaws1View);
            textClaws2View = (BaseTextView) itemView.findViewById(R.id.textClaws2View);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage previousMsg, int position) {
            clawsLayout.setTag(msg);
            if (msg instanceof PrivateClawsMessage) {
                // Click handlers are attached while binding, and only for claws messages.
                clawsLayout.setOnClickListener(mClickListener);
                clawsLayout.setOnLongClickListener(mLongClickListener);

                PrivateClawsMessage clawsMsg = (PrivateClawsMessage) msg;
                // Style 1 shows a rounded image with the name; style 2 shows text on a share
                // background. Each style hides the other style's views.
                if (clawsMsg.showDisplayStyle1()) {
                    // A new option set, with a 15 dip left-rounded displayer, is built on every
                    // bind.
                    int cornerRadius = DipPxConversion.dip2px(15.0F);
                    DisplayImageOptions displayImageOptions = LoadImageUtils.getBuilder(R.drawable.party_chat_share_picture)
                            .displayer(new RoundedLeftBitmapDisplayer(cornerRadius))
                            .build();
                    ImageLoader.ins().displayImage(R.drawable.party_chat_share_picture, itemClawsImage, displayImageOptions);
                    textClaws1View.setText(clawsMsg.getName());
                    itemClawsImage.setVisibility(View.VISIBLE);
                    textArea.setVisibility(View.VISIBLE);
                    anchor2.setVisibility(View.GONE);
                    textClaws2View.setVisibility(View.GONE);
                    clawsLayout.setBackground(null);
                } else {
                    clawsLayout.setBackgroundResource(R.drawable.chat_bg_share_receive);
                    itemClawsImage.setVisibility(View.GONE);
                    textArea.setVisibility(View.GONE);
                    anchor2.setVisibility(View.VISIBLE);
                    textClaws2View.setVisibility(View.VISIBLE);
                    // The name is formatted into the tips string, and the result is parsed as
                    // HTML.
                    String showMsg = String.format(textClaws2View.getResources().getString(R.string.room_claws_show_item_tips), clawsMsg.getName());
                    textClaws2View.setText(CommonUtils.fromHtml(showMsg));
                }
            }
        }
    }

    /**
     * 爪子：发送
     */
    private class ClawsSendViewHolder extends AbsInnerHolder {

        /**
         * Claws row on the own side, the mirror of the receive holder.
         */
        private final View clawsLayout;
        private final ImageView itemClawsImage;
        private final View textArea;
        private final View anchor2;
        private final BaseTextView textClaws1View;
        private final BaseTextView textClaws2View;

        ClawsSendViewHolder(View itemView) {
            super(itemView);
            clawsLayout = itemView.findViewById(R.id.claws_content_layout);
            itemClawsImage = (ImageView) itemView.findViewById(R.id.item_claws_image);
            textArea = itemView.findViewById(R.id.textArea);
            anchor2 = itemView.findViewById(R.id.anchor2);
            textClaws1View = (BaseTextView) itemView.findViewById(R.id.textClaws1View);
            textClaws2View = (BaseTextView) itemView.findViewById(R.id.textClaws2View);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage previousMsg, int position) {
            clawsLayout.setTag(msg);
            if (msg instanceof PrivateClawsMessage) {
                clawsLayout.setOnClickListener(mClickListener);
                clawsLayout.setOnLongClickListener(mLongClickListener);

                PrivateClawsMessage clawsMsg = (PrivateClawsMessage) msg;
                if (clawsMsg.showDisplayStyle1()) {
                    int cornerRadius = DipPxConversion.dip2px(15.0F);
                    // Right-rounded displayer for the send side.
                    DisplayImageOptions displayImageOptions = LoadImageUtils.getBuilder(R.drawable.party_chat_share_picture)
                            .displayer(new RoundedRightBitmapDisplayer(cornerRadius))
                            .build();
                    ImageLoader.ins().displayImage(R.drawable.party_chat_share_picture, itemClawsImage, displayImageOptions);
                    textClaws1View.setText(clawsMsg.getName());
                    itemClawsImage.setVisibility(View.VISIBLE);
                    textArea.setVisibility(View.VISIBLE);
                    anchor2.setVisibility(View.GONE);
                    textClaws2View.setVisibility(View.GONE);
                    clawsLayout.setBackground(null);
                } else {
                    // Send-side share background for style 2.
                    clawsLayout.setBackgroundResource(R.drawable.chat_bg_share_send);
                    itemClawsImage.setVisibility(View.GONE);
                    textArea.setVisibility(View.GONE);
                    anchor2.setVisibility(View.VISIBLE);
                    textClaws2View.setVisibility(View.VISIBLE);
                    String showMsg = String.format(textClaws2View.getResources().getString(R.string.room_claws_show_item_tips), clawsMsg.getName());
                    textClaws2View.setText(CommonUtils.fromHtml(showMsg));
                }
            }
        }

        @Override
        protected boolean isSend(){return true;}
    }

    /**
     * Received guess invitation. It always shows the same banner, whatever the message holds.
     */
    private class PrivateInvitationGuessReceiveViewHolder extends ImageViewHolder {

        PrivateInvitationGuessReceiveViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            super.onBindUI(msg, prevMsg, position);
            // Left-variant grab options for the friend's side.
            ImageLoader.ins().displayImage(R.drawable.chat_share_guess_banner, btvMsgContent, mDisplayImageOptionsOfItemGrabLeftImage);
            btvMsgContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sent guess invitation, the same fixed banner with send-side options.
     */
    private class PrivateInvitationGuessSendViewHolder extends ImageViewHolder {

        PrivateInvitationGuessSendViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            super.onBindUI(msg, prevMsg, position);
            ImageLoader.ins().displayImage(R.drawable.chat_share_guess_banner, btvMsgContent, mDisplayImageOptionsOfItemGrabImage);
            btvMsgContent.setVisibility(View.VISIBLE);
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }


    /**
     * Sent public styles card: highlighted description and cover.
     */
    private class PrivatePublicStylesSendViewHolder extends AbsInnerHolder {

        private final View followLayout;
        private final BaseEmojiTextView btvMsgTitle;
        private final ImageView imageView;

        PrivatePublicStylesSendViewHolder(View itemView) {
            super(itemView);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnClickListener(mClickListener);
            followLayout.setOnLongClickListener(mLongClickListener);
            btvMsgTitle = (BaseEmojiTextView) itemView.findViewById(R.id.btvMsgTitle);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }


        @Override
        public void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            followLayout.setTag(msg);
            if (msg instanceof PrivatePublicStylesMessage) {
                PrivatePublicStylesMessage stylesMessage = (PrivatePublicStylesMessage) msg;
                btvMsgTitle.setFontHighlight(true);
                btvMsgTitle.setText(stylesMessage.getDescribe());
                ImageLoader.ins().displayImage(stylesMessage.getCover(),
                        imageView, mItemDisplayImageLocalOptions);
            }
        }

        @Override
        protected boolean isSend() {
            return true;
        }

    }

    /**
     * Received public styles card: highlighted description and cover.
     */
    private class PrivatePublicStylesReceiveViewHolder extends AbsInnerHolder {

        private final View followLayout;
        private final ImageView imageView;
        private final BaseEmojiTextView btvMsgTitle;


        PrivatePublicStylesReceiveViewHolder(View itemView) {
            super(itemView);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnClickListener(mClickListener);
            followLayout.setOnLongClickListener(mLongClickListener);
            btvMsgTitle = (BaseEmojiTextView) itemView.findViewById(R.id.btvMsgTitle);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            followLayout.setTag(msg);
            if (msg instanceof PrivatePublicStylesMessage) {
                PrivatePublicStylesMessage stylesMessage = (PrivatePublicStylesMessage) msg;
                btvMsgTitle.setFontHighlight(true);
                btvMsgTitle.setText(stylesMessage.getDescribe());
                ImageLoader.ins().displayImage(stylesMessage.getCover(),
                        imageView, mItemDisplayImageLocalOptions);
            }
        }
    }

    /**
     * Recommendation notice: title, description, cover, and a play icon shown only when getPlay()
     * returns "1".
     */
    private class PrivateRecommendationNoticeViewHolder extends AbsInnerHolder {

        private final View followLayout;
        private final ImageView imageView;
        private final ImageView imagePlayView;
        private final BaseEmojiTextView btvMsgTitle;
        private final BaseEmojiTextView btvMsgContent;


        PrivateRecommendationNoticeViewHolder(View itemView) {
            super(itemView);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnClickListener(mClickListener);
            followLayout.setOnLongClickListener(mLongClickListener);
            btvMsgTitle = (BaseEmojiTextView) itemView.findViewById(R.id.btvMsgTitle);
            btvMsgContent = (BaseEmojiTextView) itemView.findViewById(R.id.btvMsgContent);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            imagePlayView = (ImageView) itemView.findViewById(R.id.imagePlayView);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            followLayout.setTag(msg);
            if (msg instanceof PrivateMoodNoticeMessage) {
                PrivateMoodNoticeMessage noticeMessage = (PrivateMoodNoticeMessage) msg;
                btvMsgTitle.setText(noticeMessage.getTitle());
                btvMsgContent.setText(noticeMessage.getDescribe());
                ImageLoader.ins().displayImage(noticeMessage.getCover(),
                        imageView, mItemDisplayImageLocalOptions);
                // Any other play value, including null, hides the icon.
                if ("1".equals(noticeMessage.getPlay())) {
                    imagePlayView.setVisibility(View.VISIBLE);
                } else {
                    imagePlayView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Received wish row. Binding only tags the content layout with the message for click and
     * long-press handling.
     */
    private class WishReceiveViewHolder extends AbsInnerHolder {

        private final View followLayout;
        private final BaseEmojiTextView btvMsgContent;

        WishReceiveViewHolder(View itemView) {
            super(itemView);
            btvMsgContent = (BaseEmojiTextView) itemView.findViewById(R.id.btvMsgContent);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnClickListener(mClickListener);
            followLayout.setOnLongClickListener(mLongClickListener);

        }

        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            followLayout.setTag(msg);
            if (msg instanceof PrivateWishMessage) {
                PrivateWishMessage wishMessage = (PrivateWishMessage) msg;
            }
        }
    }

    /**
     * Sent wish row; it binds like the received one on the own side.
     */
    private class WishSendViewHolder extends AbsInnerHolder {

        private final View followLayout;
        private final BaseEmojiTextView btvMsgContent;

        WishSendViewHolder(View itemView) {
            super(itemView);
            btvMsgContent = (BaseEmojiTextView) itemView.findViewById(R.id.btvMsgContent);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnClickListener(mClickListener);
            followLayout.setOnLongClickListener(mLongClickListener);

        }

        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            followLayout.setTag(msg);
            if (msg instanceof PrivateWishMessage) {
                PrivateWishMessage wishMessage = (PrivateWishMessage) msg;
            }
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }

    /**
     * Received give row. Binding only tags the content layout with the message.
     */
    private class GiveReceiveViewHolder extends AbsInnerHolder {

        private final View followLayout;
        private final BaseEmojiTextView btvMsgContent;

        GiveReceiveViewHolder(View itemView) {
            super(itemView);
            btvMsgContent = (BaseEmojiTextView) itemView.findViewById(R.id.btvMsgContent);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnClickListener(mClickListener);
            followLayout.setOnLongClickListener(mLongClickListener);

        }

        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            followLayout.setTag(msg);
            if (msg instanceof PrivateGiveMessage) {
                PrivateGiveMessage giveMessage = (PrivateGiveMessage) msg;
            }
        }

    }

    /**
     * Sent give row; it binds like the received one on the own side.
     */
    private class GiveSendViewHolder extends AbsInnerHolder {

        private final View followLayout;
        private final BaseEmojiTextView btvMsgContent;

        GiveSendViewHolder(View itemView) {
            super(itemView);
            btvMsgContent = (BaseEmojiTextView) itemView.findViewById(R.id.btvMsgContent);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnClickListener(mClickListener);
            followLayout.setOnLongClickListener(mLongClickListener);

        }

        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            followLayout.setTag(msg);
            if (msg instanceof PrivateGiveMessage) {
                PrivateGiveMessage giveMessage = (PrivateGiveMessage) msg;
            }
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }


    /**
     * Sent yacht row. Binding only tags the content layout with the message.
     */
    private class YachtSendViewHolder extends AbsInnerHolder {

        private final View followLayout;

        YachtSendViewHolder(View itemView) {
            super(itemView);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnClickListener(mClickListener);
            followLayout.setOnLongClickListener(mLongClickListener);

        }

        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            followLayout.setTag(msg);
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }

    /**
     * Received yacht row. Binding only tags the content layout with the message.
     */
    private class YachtReceiveViewHolder extends AbsInnerHolder {

        private final View followLayout;

        YachtReceiveViewHolder(View itemView) {
            super(itemView);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnClickListener(mClickListener);
            followLayout.setOnLongClickListener(mLongClickListener);

        }

        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            followLayout.setTag(msg);
        }


    }


    /**
     * Claw doll share on the own side, with two styles like the claws rows.
     */
    private class ClawDollSendViewHolder extends AbsInnerHolder {

        private final View clawsLayout;
        private final ImageView itemClawsImage;
        private final View textArea;
        /**
         * The image view that style 2 uses for the shared image.
         */
        private final ImageView anchor2;          //风格2中的主播头像
        private final BaseTextView textClaws1View;
        private final BaseEmojiTextView textClaws2View;


        ClawDollSendViewHolder(View itemView) {
            super(itemView);
            clawsLayout = itemView.findViewById(R.id.claws_content_layout);
            itemClawsImage = (ImageView) itemView.findViewById(R.id.item_claws_image);

            textArea = itemView.findViewById(R.id.textArea);
            anchor2 = (ImageView) itemView.findViewById(R.id.anchor2);

            textClaws1View = (BaseTextView) itemView.findViewById(R.id.textClaws1View);
            textClaws2View = (BaseEmojiTextView) itemView.findViewById(R.id.textClaws2View);

        }

        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            clawsLayout.setTag(msg);
            if (msg instanceof PrivateClawDollMessage) {
                clawsLayout.setOnClickListener(mClickListener);
                clawsLayout.setOnLongClickListener(mLongClickListener);
                PrivateClawDollMessage clawDollMessage = (PrivateClawDollMessage) msg;
                // Options with a 5 dip rounded displayer are built on every bind and used by both
                // styles.
                DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.c_public_img_load_room).displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(5.0F))).build();
                // Style 1 shows the image with the share title; style 2 shows the image small
                // beside highlighted share content on a share background.
                if (clawDollMessage.showDisplayStyle1()) {
                    ImageLoader.ins().displayImage(clawDollMessage.getImage(), itemClawsImage, options);
                    textClaws1View.setText(clawDollMessage.getShareTitle());
                    itemClawsImage.setVisibility(View.VISIBLE);
                    textArea.setVisibility(View.VISIBLE);
                    anchor2.setVisibility(View.GONE);
                    textClaws2View.setVisibility(View.GONE);
                    clawsLayout.setBackground(null);
                } else {
                    clawsLayout.setBackgroundResource(R.drawable.chat_bg_share_send);
                    itemClawsImage.setVisibility(View.GONE);
                    textArea.setVisibility(View.GONE);
                    anchor2.setVisibility(View.VISIBLE);
                    // Style 2 reuses the message image in the smaller view.
                    ImageLoader.ins().displayImage(clawDollMessage.getImage(), anchor2, options);           //头像
                    textClaws2View.setVisibility(View.VISIBLE);
                    textClaws2View.setFontHighlight(true);
                    textClaws2View.setFontParseSize(true);
                    textClaws2View.setText(clawDollMessage.getShareContent());
                }
            }
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }

    /**
     * Claw doll share on the friend's side; it has the same styles with the receive background.
     */
    private class ClawDollReceiveViewHolder extends AbsInnerHolder {

        private final View clawsLayout;
        private final ImageView itemClawsImage;
        private final View textArea;
        private final ImageView anchor2;              //风格2中的主播头像
        private final BaseTextView textClaws1View;
        private final BaseEmojiTextView textClaws2View;


        ClawDollReceiveViewHolder(View itemView) {
            super(itemView);
            clawsLayout = itemView.findViewById(R.id.claws_content_layout);
            itemClawsImage = (ImageView) itemView.findViewById(R.id.item_claws_image);

            textArea = itemView.findViewById(R.id.textArea);
            anchor2 = (ImageView) itemView.findViewById(R.id.anchor2);

            textClaws1View = (BaseTextView) itemView.findViewById(R.id.textClaws1View);
            textClaws2View = (BaseEmojiTextView) itemView.findViewById(R.id.textClaws2View);


        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {

            clawsLayout.setTag(msg);
            if (msg instanceof PrivateClawDollMessage) {
                clawsLayout.setOnClickListener(mClickListener);
                clawsLayout.setOnLongClickListener(mLongClickListener);
                PrivateClawDollMessage clawDollMessage = (PrivateClawDollMessage) msg;
                DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.c_public_img_load_room).displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(5.0F))).build();
                if (clawDollMessage.showDisplayStyle1()) {
                    ImageLoader.ins().displayImage(clawDollMessage.getImage(), itemClawsImage, options);
                    textClaws1View.setText(clawDollMessage.getShareTitle());
                    itemClawsImage.setVisibility(View.VISIBLE);
                    textArea.setVisibility(View.VISIBLE);
                    anchor2.setVisibility(View.GONE);
                    textClaws2View.setVisibility(View.GONE);
                    clawsLayout.setBackground(null);

                } else {
                    clawsLayout.setBackgroundResource(R.drawable.chat_bg_share_receive);
                    itemClawsImage.setVisibility(View.GONE);
                    textArea.setVisibility(View.GONE);
                    anchor2.setVisibility(View.VISIBLE);

                    ImageLoader.ins().displayImage(clawDollMessage.getImage(), anchor2, options);           //头像
                    textClaws2View.setVisibility(View.VISIBLE);
                    textClaws2View.setFontHighlight(true);
                    textClaws2View.setFontParseSize(true);
                    textClaws2View.setText(clawDollMessage.getShareContent());

                }

            }
        }

    }

    /**
     * Fraud notice row. It binds nothing itself and relies on the shared bind for the time bar and
     * avatar.
     */
    private class FraudReceiveViewHolder extends AbsInnerHolder {

        FraudReceiveViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {

        }

    }

    /**
     * Sent accompaniment share: accompaniment name, singer name and singer avatar.
     */
    private class AccompanyShareSendViewHolder extends AbsInnerHolder {

        private final View accompanyContentLayout;
        private final ImageView singerImage;
        private final BaseTextView accompanyName;
        private final BaseTextView singerName;

        AccompanyShareSendViewHolder(View itemView) {
            super(itemView);
            accompanyContentLayout = itemView.findViewById(R.id.accompany_content_layout);
            accompanyContentLayout.setOnClickListener(mClickListener);
            accompanyContentLayout.setOnLongClickListener(mLongClickListener);
            singerImage = (ImageView) itemView.findViewById(R.id.singerImage);
            // Clips the singer image to its outline, so the layout's shape applies to the loaded
            // image.
            singerImage.setClipToOutline(true);
            accompanyName = (BaseTextView) itemView.findViewById(R.id.accompanyName);
            singerName = (BaseTextView) itemView.findViewById(R.id.singerName);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            accompanyContentLayout.setTag(msg);
            if (msg instanceof PrivateAccompanyShareMessage) {
                PrivateAccompanyShareMessage accompanyShareMessage = (PrivateAccompanyShareMessage) msg;
                // Both names pass through AccompanyConfig together with the accompaniment id
                // before they are shown.
                accompanyName.setText(AccompanyConfig.getConvertAccompanyOrSingerName(accompanyShareMessage.getAccompanyId(), accompanyShareMessage.getAccompanyName()));
                singerName.setText(AccompanyConfig.getConvertAccompanyOrSingerName(accompanyShareMessage.getAccompanyId(), accompanyShareMessage.getSingerName()));
                ImageLoader.ins().displayImage(accompanyShareMessage.getSingerAvatar(),
                        singerImage, mDisplayImageOptionsOfItemSingerAvatar);
            }
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }

    /**
     * Received accompaniment share; it binds the same fields on the friend's side.
     */
    private class AccompanyShareReceiveViewHolder extends AbsInnerHolder {

        private final View accompanyContentLayout;
        private final ImageView singerImage;
        private final BaseTextView accompanyName;
        private final BaseTextView singerName;

        AccompanyShareReceiveViewHolder(View itemView) {
            super(itemView);
            accompanyContentLayout = itemView.findViewById(R.id.accompany_content_layout);
            accompanyContentLayout.setOnClickListener(mClickListener);
            accompanyContentLayout.setOnLongClickListener(mLongClickListener);
            singerImage = (ImageView) itemView.findViewById(R.id.singerImage);
            singerImage.setClipToOutline(true);
            accompanyName = (BaseTextView) itemView.findViewById(R.id.accompanyName);
            singerName = (BaseTextView) itemView.findViewById(R.id.singerName);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            accompanyContentLayout.setTag(msg);
            if (msg instanceof PrivateAccompanyShareMessage) {
                PrivateAccompanyShareMessage accompanyShareMessage = (PrivateAccompanyShareMessage) msg;
                accompanyName.setText(AccompanyConfig.getConvertAccompanyOrSingerName(accompanyShareMessage.getAccompanyId(), accompanyShareMessage.getAccompanyName()));
                singerName.setText(AccompanyConfig.getConvertAccompanyOrSingerName(accompanyShareMessage.getAccompanyId(), accompanyShareMessage.getSingerName()));
                ImageLoader.ins().displayImage(accompanyShareMessage.getSingerAvatar(),
                        singerImage, mDisplayImageOptionsOfItemSingerAvatar);
            }
        }
    }

    /**
     * Received public text. It shows the highlighted description, or hides the view for other
     * message types.
     */
    private class PrivatePublicTextReceiveViewHolder extends AbsInnerHolder {

        BaseEmojiTextView btvMsgContent;

        PrivatePublicTextReceiveViewHolder(View itemView) {
            super(itemView);
            btvMsgContent = (BaseEmojiTextView) itemView.findViewById(R.id.btvMsgContent);
            btvMsgContent.setOnClickListener(mClickListener);
            btvMsgContent.setOnLongClickListener(mLongClickListener);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            btvMsgContent.setTag(msg);
            if (msg instanceof PrivatePublicTextMessage) {
                PrivatePublicTextMessage publicTextMessage = (PrivatePublicTextMessage) msg;
                final String describe = publicTextMessage.getDescribe();
                btvMsgContent.setFontHighlight(true);
                btvMsgContent.setText(describe);
                if (btvMsgContent.getVisibility() != View.VISIBLE) {
                    btvMsgContent.setVisibility(View.VISIBLE);
                }
            } else {
                if (btvMsgContent.getVisibility() != View.GONE) {
                    btvMsgContent.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Phone-unbound notice. Binding only tags the content layout for the shared handlers.
     */
    private class TelUnboundReceiveViewHolder extends AbsInnerHolder {

        private final View followLayout;

        TelUnboundReceiveViewHolder(View itemView) {
            super(itemView);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnLongClickListener(mLongClickListener);
            followLayout.setOnClickListener(mClickListener);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            followLayout.setTag(msg);
        }
    }


    /**
     * Sent accompaniment group share: name, song count, collect count, cover, and the sharing
     * user's avatar and name.
     */
    private class AccompanyGroupShareSendViewHolder extends AbsInnerHolder {
        private final View accompanyContentLayout;
        private final ImageView imgAccompanyGroupImage;
        private final BaseTextView tvAccompanyGroupName;
        private final BaseTextView tvAccompanyNum;
        private final BaseTextView tvAccompanyGroupCollectCount;
        private final CircleImageView imgAccompanyGroupFrom;
        private final BaseTextView tvAccompanyGroupFromName;

        AccompanyGroupShareSendViewHolder(View v) {
            super(v);
            accompanyContentLayout = itemView.findViewById(R.id.accompany_content_layout);
            accompanyContentLayout.setOnClickListener(mClickListener);
            accompanyContentLayout.setOnLongClickListener(mLongClickListener);
            imgAccompanyGroupImage = (ImageView) itemView.findViewById(R.id.imgAccompanyGroupImage);
            imgAccompanyGroupImage.setClipToOutline(true);
            tvAccompanyGroupName = (BaseTextView) itemView.findViewById(R.id.tvAccompanyGroupName);
            tvAccompanyNum = (BaseTextView) itemView.findViewById(R.id.tvAccompanyNum);
            tvAccompanyGroupCollectCount = (BaseTextView) itemView.findViewById(R.id.tvAccompanyGroupCollectCount);
            imgAccompanyGroupFrom = (CircleImageView) itemView.findViewById(R.id.imgAccompanyGroupFrom);
            tvAccompanyGroupFromName = (BaseTextView) itemView.findViewById(R.id.tvAccompanyGroupFromName);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMessage, int position) {
            accompanyContentLayout.setTag(message);
            PrivateAccompanyGroupShareMessage mMessage = (PrivateAccompanyGroupShareMessage) message;
            tvAccompanyGroupName.setText(mMessage.getName());
            // Math.max(1, n) picks the plural form while n itself is formatted. For n = 0, the
            // form for quantity 1 is chosen and "0" is printed; for n = 5, the plural form is
            // chosen.
            tvAccompanyNum.setText(tvAccompanyGroupName.getContext()
                    .getResources()
                    .getQuantityString(R.plurals.local_song_num,
                            Math.max(1, mMessage.getBeatNum()),
                            mMessage.getBeatNum()));
            tvAccompanyGroupCollectCount.setText(tvAccompanyGroupName.getContext()
                    .getResources()
                    .getQuantityString(R.plurals.share_accompany_group_collect_count,
                            Math.max(1, mMessage.getCollectNum()),
                            mMessage.getCollectNum()));
            // An empty cover shows a fixed default drawable and skips the loader.
            if (TextUtils.isEmpty(mMessage.getCover())) {
                imgAccompanyGroupImage.setImageResource(R.drawable.library_group_img_default);
            } else {
                ImageLoader.ins().displayImage(mMessage.getCover(), imgAccompanyGroupImage, mAccompanyGroupShareCover);
            }
            ImageLoader.ins().displayImage(mMessage.getGroupUserAvatar(), imgAccompanyGroupFrom, mDisplayImageOptionsOfItemSingerAvatar);
            tvAccompanyGroupFromName.setText(mMessage.getGroupUserName());
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }

    /**
     * Received accompaniment group share, with the same fields, bound only for matching message
     * types.
     */
    private class AccompanyGroupShareReceiveViewHolder extends AbsInnerHolder {
        private final View accompanyContentLayout;
        private final ImageView imgAccompanyGroupImage;
        private final BaseTextView tvAccompanyGroupName;
        private final BaseTextView tvAccompanyNum;
        private final BaseTextView tvAccompanyGroupCollectCount;
        private final CircleImageView imgAccompanyGroupFrom;
        private final BaseTextView tvAccompanyGroupFromName;

        AccompanyGroupShareReceiveViewHolder(View v) {
            super(v);
            accompanyContentLayout = itemView.findViewById(R.id.accompany_content_layout);
            accompanyContentLayout.setOnClickListener(mClickListener);
            accompanyContentLayout.setOnLongClickListener(mLongClickListener);
            imgAccompanyGroupImage = (ImageView) itemView.findViewById(R.id.imgAccompanyGroupImage);
            imgAccompanyGroupImage.setClipToOutline(true);
            tvAccompanyGroupName = (BaseTextView) itemView.findViewById(R.id.tvAccompanyGroupName);
            tvAccompanyNum = (BaseTextView) itemView.findViewById(R.id.tvAccompanyNum);
            tvAccompanyGroupCollectCount = (BaseTextView) itemView.findViewById(R.id.tvAccompanyGroupCollectCount);
            imgAccompanyGroupFrom = (CircleImageView) itemView.findViewById(R.id.imgAccompanyGroupFrom);
            tvAccompanyGroupFromName = (BaseTextView) itemView.findViewById(R.id.tvAccompanyGroupFromName);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMessage, int position) {
            accompanyContentLayout.setTag(message);
            if (message instanceof PrivateAccompanyGroupShareMessage) {
                PrivateAccompanyGroupShareMessage mMessage = (PrivateAccompanyGroupShareMessage) message;
                tvAccompanyGroupName.setText(mMessage.getName());
                tvAccompanyNum.setText(tvAccompanyGroupName.getContext()
                        .getResources()
                        .getQuantityString(R.plurals.local_song_num,
                                Math.max(1, mMessage.getBeatNum()),
                                mMessage.getBeatNum()));
                tvAccompanyGroupCollectCount.setText(tvAccompanyGroupName.getContext()
                        .getResources()
                        .getQuantityString(R.plurals.share_accompany_group_collect_count,
                                Math.max(1, mMessage.getCollectNum()),
                                mMessage.getCollectNum()));
                if (TextUtils.isEmpty(mMessage.getCover())) {
                    imgAccompanyGroupImage.setImageResource(R.drawable.library_group_img_default);
                } else {
                    ImageLoader.ins().displayImage(mMessage.getCover(), imgAccompanyGroupImage, mAccompanyGroupShareCover);
                }
                ImageLoader.ins().displayImage(mMessage.getGroupUserAvatar(), imgAccompanyGroupFrom, mDisplayImageOptionsOfItemSingerAvatar);
                tvAccompanyGroupFromName.setText(mMessage.getGroupUserName());
            }
        }
    }

    /**
     * CP invitation card on the friend's side, showing the memento slice image.
     */
    private class CpInviteViewHolder extends AbsInnerHolder {
        private final ImageView inviteCard;
        private final ImageView mementoSliceIv;

        CpInviteViewHolder(View v) {
            super(v);
            inviteCard = v.findViewById(R.id.inviteCard);
            inviteCard.setOnClickListener(mClickListener);
            inviteCard.setOnLongClickListener(mLongClickListener);
            mementoSliceIv = v.findViewById(R.id.mementoSliceIv);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMessage, int position) {
            // The card is tagged only for CP invitations, so a foreign message keeps the previous
            // tag.
            if (message instanceof PrivateCpInviteMessage) {
                inviteCard.setTag(message);
                PrivateCpInviteMessage cpInviteMessage = (PrivateCpInviteMessage) message;
                ImageLoader.ins().displayImage(cpInviteMessage.getMementoSliceImage(), mementoSliceIv, mCpInviteMementoOptions);
            }
        }

        @Override
        protected boolean isSend() {
            return false;
        }
    }

    /**
     * CP invitation card on the own side; only isSend differs.
     */
    private class CpInviteSendViewHolder extends CpInviteViewHolder {
        CpInviteSendViewHolder(View v) {
            super(v);
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }

    /**
     * CP relation change row. Reason 2 shows a card with the avatar; any other reason hides both
     * and shows a one-line hint instead.
     */
    private class CpRelationChangeViewHolder extends AbsInnerHolder {
        private final View cpAcceptLayout;
        private final TextView cpRelationHintTv;
        /**
         * True for the receive variant and false for the send variant, set by the constructors.
         */
        private final boolean isReceived;

        CpRelationChangeViewHolder(View v, boolean received) {
            super(v);
            isReceived = received;
            cpAcceptLayout = v.findViewById(R.id.cpAcceptLayout);
            cpRelationHintTv = v.findViewById(R.id.cpRelationHintTv);
            cpAcceptLayout.setOnClickListener(mClickListener);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMessage, int position) {
            if (message instanceof PrivateCpRelationChangeMessage) {
                cpAcceptLayout.setTag(message);
                // Long press is attached only once a matching message is bound.
                cpAcceptLayout.setOnLongClickListener(mLongClickListener);
                PrivateCpRelationChangeMessage cpRelationChangeMessage = (PrivateCpRelationChangeMessage) message;
                // Reason 2 is the only value that shows the card and the avatar; the avatar
                // visibility set by the shared bind is overridden here.
                if (cpRelationChangeMessage.getReason() == 2) {
                    // 接受邀请时显示“接受”的卡片
                    if (mAvatarView != null) {
                        mAvatarView.setVisibility(View.VISIBLE);
                    }
                    cpAcceptLayout.setVisibility(View.VISIBLE);
                    cpRelationHintTv.setVisibility(View.GONE);
                } else {
                    if (mAvatarView != null) {
                        mAvatarView.setVisibility(View.GONE);
                    }
                    cpAcceptLayout.setVisibility(View.GONE);
                    cpRelationHintTv.setVisibility(View.VISIBLE);

                    // Stays empty for reasons this switch does not list, and for reason 3 when the
                    // local user is neither the invited nor the inviting user.
                    String hint = "";
                    // Each case first takes the text LangManager.findValidText returns for the
                    // message's own text; an empty result falls back to a string resource.
                    switch (cpRelationChangeMessage.getReason()) {
                        case 3: {
                            // Compares against the local user's id to choose the invited user's
                            // text or the inviting user's text.
                            if (cpRelationChangeMessage.getInvitedUser().getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                                // 对我发出的邀请已失效
                                hint = LangManager.instance().findValidText("", cpRelationChangeMessage.getTextOfInvitedUser());
                                if (TextUtils.isEmpty(hint)) {
                                    hint = cpRelationHintTv.getContext().getString(R.string.cp_private_chat_his_invite_invalid);
                                }
                            } else if (cpRelationChangeMessage.getInviteUser().getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                                // 我发出的邀请已失效
                                hint = LangManager.instance().findValidText("", cpRelationChangeMessage.getTextOfInviteUser());
                                if (TextUtils.isEmpty(hint)) {
                                    hint = cpRelationHintTv.getContext().getString(R.string.cp_private_chat_my_invite_invalid);
                                }
                            }
                        }
                        break;
                        case 1: {
                            // For reason 1 the choice depends only on which side the row is on:
                            // the receive row uses the inviting user's text and the send row uses
                            // the invited user's text.
                            if (isReceived) {
                                hint = LangManager.instance().findValidText("", cpRelationChangeMessage.getTextOfInviteUser());
                                if (TextUtils.isEmpty(hint)) {
                                    hint = cpRelationHintTv.getContext().getString(R.string.cp_private_chat_refuse_my_invite);
                                }
                            } else {
                                hint = LangManager.instance().findValidText("", cpRelationChangeMessage.getTextOfInvitedUser());
                                if (TextUtils.isEmpty(hint)) {
                                    hint = cpRelationHintTv.getContext().getString(R.string.cp_private_chat_refuse_his_invite);
                                }
                            }
                        }
                        break;
                        // For reason 4, the message text is chosen first, and the fallback then
                        // depends on whether the local user sent the change.
                        case 4: {
                            if (isReceived) {
                                // On the receive row, the text follows who sent the change: the
                                // inviting user's sending selects the invited user's text, and
                                // anything else selects the inviting user's text.
                                if (cpRelationChangeMessage.getSender().getUserId() == cpRelationChangeMessage.getInviteUser().getUserId()) {// 由邀请者发出
                                    hint = LangManager.instance().findValidText("", cpRelationChangeMessage.getTextOfInvitedUser());
                                } else {
                                    hint = LangManager.instance().findValidText("", cpRelationChangeMessage.getTextOfInviteUser());
                                }
                            } else {
                                // On the send row, the text follows the local user's role: invited
                                // user's text when the local user is the invited one, otherwise
                                // the inviting user's text.
                                if (cpRelationChangeMessage.getInvitedUser().getUserId() == BaseUserConfig.ins().getUserIdInt()) {// 我是被邀请的人
                                    hint = LangManager.instance().findValidText("", cpRelationChangeMessage.getTextOfInvitedUser());
                                } else {// 我是邀请者
                                    hint = LangManager.instance().findValidText("", cpRelationChangeMessage.getTextOfInviteUser());
                                }
                            }
                            // The fallback string differs by whether the local user is the sender
                            // of this change.
                            if (cpRelationChangeMessage.getSender().getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                                // 是自己撤销
                                if (TextUtils.isEmpty(hint)) {
                                    hint = cpRelationHintTv.getContext().getString(R.string.cp_private_chat_rescind_cp_self);
                                }
                            } else {
                                // 是对方撤销
                                if (TextUtils.isEmpty(hint)) {
                                    hint = cpRelationHintTv.getContext().getString(R.string.cp_private_chat_his_rescind_cp);
                                }
                            }
                        }
                        break;
                    }

                    // An empty hint still leaves the hint view visible, with no text.
                    cpRelationHintTv.setText(hint);
                }
            }
        }

        @Override
        protected boolean isSend() {
            return false;
        }
    }

    /**
     * Send variant of the CP relation row; it passes false for the received flag.
     */
    private class CpRelationChangeSendViewHolder extends CpRelationChangeViewHolder {
        CpRelationChangeSendViewHolder(View v) {
            super(v, false);
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }

    /**
     * Room party invitation. It shows the local user's nickname, the invitation text, the room
     * name and the room code.
     */
    private class RoomCollectPartyInviteViewHolder extends AbsInnerHolder {
        private final View clRoomCollectionPartyInvitation;
        private final BaseTextView tvRoomCollectionPartyInvitee;
        private final BaseTextView tvRoomCollectionPartyInvitation;
        private final BaseTextView roomCollectionRoomName;
        private final BaseTextView roomCollectionRoomCode;
        private final boolean isReceived;

        RoomCollectPartyInviteViewHolder(View v, boolean received) {
            super(v);
            isReceived = received;
            clRoomCollectionPartyInvitation = v.findViewById(R.id.clRoomCollectionPartyInvitation);
            tvRoomCollectionPartyInvitee = (BaseTextView) v.findViewById(R.id.tvRoomCollectionPartyInvitee);
            tvRoomCollectionPartyInvitation = (BaseTextView) v.findViewById(R.id.tvRoomCollectionPartyInvitation);
            roomCollectionRoomName = (BaseTextView) v.findViewById(R.id.roomCollectionRoomName);
            roomCollectionRoomCode = (BaseTextView) v.findViewById(R.id.roomCollectionRoomCode);

            clRoomCollectionPartyInvitation.setOnClickListener(mClickListener);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMessage, int position) {
            if (message instanceof PrivateRoomCollectPartyInvitationMessage) {
                clRoomCollectionPartyInvitation.setTag(message);
                clRoomCollectionPartyInvitation.setOnLongClickListener(mLongClickListener);
                Context context = clRoomCollectionPartyInvitation.getContext();
                PrivateRoomCollectPartyInvitationMessage rcpiMessage = (PrivateRoomCollectPartyInvitationMessage) message;
                // The invitee line always names the local user, taken from BaseUserConfig, not
                // from the message.
                tvRoomCollectionPartyInvitee.setText(context.getString(R.string.room_collection_party_invitation_be_invitee_user, BaseUserConfig.ins().getUserNickname()));
                tvRoomCollectionPartyInvitation.setText(rcpiMessage.getInvitationText());

                roomCollectionRoomName.setText(rcpiMessage.getInviteRoomName());
                roomCollectionRoomCode.setText(roomCollectionRoomCode.getContext().getString(R.string.room_collection_party_invitation_room_code, rcpiMessage.getInviteRoomCode()));
            }
        }

        @Override
        protected boolean isSend() {
            return false;
        }
    }

    /**
     * Voice party invitation. It has the same fields and binding as the room variant, for its own
     * message type.
     */
    private class VoiceCollectPartyInviteViewHolder extends AbsInnerHolder {
        private final View clRoomCollectionPartyInvitation;
        private final BaseTextView tvRoomCollectionPartyInvitee;
        private final BaseTextView tvRoomCollectionPartyInvitation;
        private final BaseTextView roomCollectionRoomName;
        private final BaseTextView roomCollectionRoomCode;
        private final boolean isReceived;

        VoiceCollectPartyInviteViewHolder(View v, boolean received) {
            super(v);
            isReceived = received;
            clRoomCollectionPartyInvitation = v.findViewById(R.id.clRoomCollectionPartyInvitation);
            tvRoomCollectionPartyInvitee = (BaseTextView) v.findViewById(R.id.tvRoomCollectionPartyInvitee);
            tvRoomCollectionPartyInvitation = (BaseTextView) v.findViewById(R.id.tvRoomCollectionPartyInvitation);
            roomCollectionRoomName = (BaseTextView) v.findViewById(R.id.roomCollectionRoomName);
            roomCollectionRoomCode = (BaseTextView) v.findViewById(R.id.roomCollectionRoomCode);

            clRoomCollectionPartyInvitation.setOnClickListener(mClickListener);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMessage, int position) {
            if (message instanceof PrivateVoiceCollectPartyInvitationMessage) {
                clRoomCollectionPartyInvitation.setTag(message);
                clRoomCollectionPartyInvitation.setOnLongClickListener(mLongClickListener);
                Context context = clRoomCollectionPartyInvitation.getContext();
                PrivateVoiceCollectPartyInvitationMessage rcpiMessage = (PrivateVoiceCollectPartyInvitationMessage) message;
                tvRoomCollectionPartyInvitee.setText(context.getString(R.string.room_collection_party_invitation_be_invitee_user, BaseUserConfig.ins().getUserNickname()));
                tvRoomCollectionPartyInvitation.setText(rcpiMessage.getInvitationText());

                roomCollectionRoomName.setText(rcpiMessage.getInviteRoomName());
                roomCollectionRoomCode.setText(roomCollectionRoomCode.getContext().getString(R.string.room_collection_party_invitation_room_code, rcpiMessage.getInviteRoomCode()));
            }
        }

        @Override
        protected boolean isSend() {
            return false;
        }
    }

    /**
     * Sent group invitation: group cover and a sentence naming the group.
     */
    private class GroupInviteSendViewHolder extends AbsInnerHolder {
        private final CircleImageView groupCoverIv;
        private final BaseTextView inviteGroupContentTv;
        private final ConstraintLayout groupInviteLayout;

        GroupInviteSendViewHolder(View v) {
            super(v);
            groupCoverIv = (CircleImageView) v.findViewById(R.id.groupCoverIv);
            inviteGroupContentTv = (BaseTextView) v.findViewById(R.id.inviteGroupContentTv);
            groupInviteLayout = (ConstraintLayout) v.findViewById(R.id.groupInviteLayout);
            groupInviteLayout.setOnClickListener(mClickListener);
            groupInviteLayout.setOnLongClickListener(mLongClickListener);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMessage, int position) {
            if (message instanceof PrivateGroupInviteMessage) {
                groupInviteLayout.setTag(message);
                PrivateGroupInviteMessage m = (PrivateGroupInviteMessage) message;
                ImageLoader.ins().displayImage(m.getCover(), groupCoverIv, mGroupCoverOptions);
                inviteGroupContentTv.setText(inviteGroupContentTv.getContext().getString(R.string.group_invite_invite_to_group_content, m.getName()));
            }
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }

    /**
     * Received group invitation; it binds the same fields on the friend's side.
     */
    private class GroupInviteReceiveViewHolder extends AbsInnerHolder {
        private final CircleImageView groupCoverIv;
        private final BaseTextView inviteGroupContentTv;
        private final ConstraintLayout groupInviteLayout;

        GroupInviteReceiveViewHolder(View v) {
            super(v);
            groupCoverIv = (CircleImageView) v.findViewById(R.id.groupCoverIv);
            inviteGroupContentTv = (BaseTextView) v.findViewById(R.id.inviteGroupContentTv);
            groupInviteLayout = (ConstraintLayout) v.findViewById(R.id.groupInviteLayout);
            groupInviteLayout.setOnClickListener(mClickListener);
            groupInviteLayout.setOnLongClickListener(mLongClickListener);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage message, PrivateAbstractMessage nextMessage, int position) {
            if (message instanceof PrivateGroupInviteMessage) {
                groupInviteLayout.setTag(message);
                PrivateGroupInviteMessage m = (PrivateGroupInviteMessage) message;
                ImageLoader.ins().displayImage(m.getCover(), groupCoverIv, mGroupCoverOptions);
                inviteGroupContentTv.setText(inviteGroupContentTv.getContext().getString(R.string.group_invite_invite_to_group_content, m.getName()));
            }
        }
    }

    /**
     * Follow V2 card for either side. It shows the main user and the other ("tag") user with
     * gender icon and level, plus common interests, a source line, recommendation reasons and a
     * horizontal photo album; which user is which depends on isSend.
     */
    private abstract class FollowV2ViewHolder extends AbsInnerHolder {
        private final ImageView ivAvatar;
        private final ImageView ivGenderAvatar;
        private final UserLevelView userLabelView;

        private final ImageView tagUserAvatar;
        private final ImageView tagUserGenderAvatar;
        private final UserLevelView tagUserLabelView;

        private final View llSourceView;
        private final BaseTextView sourceConcernVIew;
        private final View llUserAlbumView;

        private final SingleTypeFlowLayout communionInterestsView;
        private final View llCommunionInterestsView;
        private final VerticalTextView distanceView;
        private final View llFreeMessageView;
        private final BaseTextView freeMessageView;

        private final RecyclerView userAlbumView;

        private final View llHellMessageView;
        private final BaseTextView hellMessageView;

        //加关注关注内容所属的层
        private final View followLayout;
        /**
         * Click handler for the main avatar only; it opens the home page of the user stored under
         * tag_0.
         */
        private final View.OnClickListener mSpecialClicklistener;

        protected FollowV2ViewHolder(View itemView) {
            super(itemView);

            ivAvatar = (ImageView) itemView.findViewById(R.id.ivAvatar);
            ivGenderAvatar = (ImageView) itemView.findViewById(R.id.ivGenderAvatar);
            userLabelView = (UserLevelView) itemView.findViewById(R.id.userLabelView);

            distanceView = (VerticalTextView) itemView.findViewById(R.id.distanceView);
            // Clears any children the layout declares, so reasons added on bind are the only
            // content.
            distanceView.removeAllViews();

            tagUserAvatar = (ImageView) itemView.findViewById(R.id.ivTagUserAvatar);
            tagUserGenderAvatar = (ImageView) itemView.findViewById(R.id.ivTagUserGenderAvatar);
            tagUserLabelView = (UserLevelView) itemView.findViewById(R.id.userTagUserLabelView);

            sourceConcernVIew = (BaseTextView) itemView.findViewById(R.id.sourceConcernVIew);

            communionInterestsView = (SingleTypeFlowLayout) itemView.findViewById(R.id.communionInterestsView);
            freeMessageView = (BaseTextView) itemView.findViewById(R.id.freeMessageView);
            llFreeMessageView = itemView.findViewById(R.id.llFreeMessageView);
            userAlbumView = (RecyclerView) itemView.findViewById(R.id.userAlbumView);
            llUserAlbumView = itemView.findViewById(R.id.llUserAlbumView);
            llSourceView = itemView.findViewById(R.id.llSourceView);

            llHellMessageView = itemView.findViewById(R.id.llHellMessageView);
            hellMessageView = (BaseTextView) itemView.findViewById(R.id.hellMessageView);
            llCommunionInterestsView = itemView.findViewById(R.id.llCommunionInterestsView);

            followLayout = itemView.findViewById(R.id.follow_content_layout);

            // The gender icon and the tag avatar use the shared listener, which reads the message
            // and the user from their tags.
            ivGenderAvatar.setOnClickListener(mClickListener);
            tagUserAvatar.setOnClickListener(mClickListener);

            followLayout.setOnLongClickListener(mLongClickListener);

            // Requires both the message tag and a user under tag_0, so a row bound without a user
            // does not open anything.
            mSpecialClicklistener = new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    Object tagParent = v.getTag();
                    Object tagBaseUserEntity = v.getTag(R.id.tag_0);
                    if (mListener != null && tagParent != null && tagBaseUserEntity != null && tagParent instanceof PrivateAbstractMessage && tagBaseUserEntity instanceof BaseUserEntity) {
                        mListener.onItemClickedOpenUserHonePage((BaseUserEntity) tagBaseUserEntity);
                    }
                }
            };
            ivAvatar.setOnClickListener(mSpecialClicklistener);
        }

        /**
         * Returns null so that the shared bind draws no avatar; this holder draws both avatars
         * itself.
         */
        @Override
        protected PendantAvatarView provideAvatarView(View itemView) {
            return null;
        }
        /**
         * Final, so the send and receive variants cannot change the binding, only the side through
         * isSend.
         */
        @Override
        protected final void onBindUI(PrivateAbstractMessage privateAbstractMessage, PrivateAbstractMessage nextPrivateMessage, int position) {
            // All three tags are written before the type check, so a non-follow message still
            // reaches the shared handlers.
            ivGenderAvatar.setTag(privateAbstractMessage);
            tagUserAvatar.setTag(privateAbstractMessage);
            followLayout.setTag(privateAbstractMessage);

            if (!(privateAbstractMessage instanceof PrivateFollowV2Message)) {
                return;
            }
            PrivateFollowV2Message privateFollowV2Message = (PrivateFollowV2Message) privateAbstractMessage;
            FollowProfileEntity followProfileEntity;
            BaseUserEntity userEntity;
            BaseUserEntity tagUserEntity;
            String userPendant;
            String tagUserPendant;
            // On the send row the own user is the main user and the target profile is shown; on
            // the receive row the friend is the main user and the operator profile is shown.
            if (isSend()) {
                userEntity = mOwnInformation;
                userPendant = mPendantOfUser;
                tagUserEntity = mTargetInformation;
                tagUserPendant = mPendantOfFriend;
                followProfileEntity = privateFollowV2Message.getTargetEntity();
            } else {
                userEntity = mTargetInformation;
                userPendant = mPendantOfFriend;
                tagUserEntity = mOwnInformation;
                tagUserPendant = mPendantOfUser;
                followProfileEntity = privateFollowV2Message.getOperatorEntity();
            }
            if (userEntity != null) {
                // A user that is neither male nor female keeps the gender icon's space but hides
                // it.
                if (userEntity.isMale()) {
                    ivGenderAvatar.setImageResource(R.drawable.male);
                    ivGenderAvatar.setVisibility(View.VISIBLE);
                } else if (userEntity.isFemale()) {
                    ivGenderAvatar.setImageResource(R.drawable.female);
                    ivGenderAvatar.setVisibility(View.VISIBLE);
                } else {
                    ivGenderAvatar.setVisibility(View.INVISIBLE);
                }
                userLabelView.setUserLevel(userEntity.getLevel());
                ImageLoader.ins().displayImage(userEntity.getPortrait(), ivAvatar, mDisplayImageOptionsOfItemAvatar);
                // The message and the user tags feed mSpecialClicklistener.
                ivAvatar.setTag(privateFollowV2Message);
                ivAvatar.setTag(R.id.tag_0, userEntity);
            }
            // The other user's avatar also stores that user under tag_0 for the shared listener's
            // ivTagUserAvatar branch.
            if (tagUserEntity != null) {
                ImageLoader.ins().displayImage(tagUserEntity.getPortrait(), tagUserAvatar, mDisplayImageOptionsOfItemAvatar);
                tagUserAvatar.setTag(R.id.tag_0, tagUserEntity);
                if(tagUserEntity.isMale()){
                    tagUserGenderAvatar.setImageResource(R.drawable.male);
                    tagUserGenderAvatar.setVisibility(View.VISIBLE);
                }else if(tagUserEntity.isFemale()){
                    tagUserGenderAvatar.setImageResource(R.drawable.female);
                    tagUserGenderAvatar.setVisibility(View.VISIBLE);
                }else {
                    tagUserGenderAvatar.setVisibility(View.INVISIBLE);
                }
                tagUserLabelView.setUserLevel(tagUserEntity.getLevel());
            }
            // All remaining sections are bound only when the chosen profile exists.
            if (followProfileEntity != null) {
                SingleTypeFlowLayout singleTypeFlowLayout = communionInterestsView;
                ArrayList<String> listInterestsEntities = followProfileEntity.getCommonInterestsNames();
                if(listInterestsEntities != null && listInterestsEntities.size() != 0){
                    // A new interests adapter is built and attached on each bind that has
                    // interests.
                    FollowV2UserInterestsAdapter followV2UserInterestsAdapter = new FollowV2UserInterestsAdapter(singleTypeFlowLayout.getContext());
                    singleTypeFlowLayout.setAdapter(followV2UserInterestsAdapter);
                    followV2UserInterestsAdapter.setData(listInterestsEntities);
                    llCommunionInterestsView.setVisibility(View.VISIBLE);
                }else {
                    llCommunionInterestsView.setVisibility(View.GONE);
                }

                // The source line comes from the message itself, not from the profile.
                String source = privateFollowV2Message.getSource();
                if(!TextUtils.isEmpty(source)){
                    llSourceView.setVisibility(View.VISIBLE);
                    sourceConcernVIew.setText(source);
                }else {
                    llSourceView.setVisibility(View.GONE);
                }
                // Reasons are rebuilt from scratch, so text from a recycled row does not remain.
                if(distanceView != null){
                    distanceView.clearChildren();
                    distanceView.setVisibility(View.GONE);
                }
                // Reasons are collected first and then added in a fixed order: types 3, 1 and 2.
                List<RecommendReasonEntity> recommendReasonEntities = followProfileEntity.getRecommendReasonEntities();
                if (recommendReasonEntities != null) {
                    int i = 0;
                    SparseArray<String> mapRecommend = new SparseArray<>();
                    for ( ; i < recommendReasonEntities.size(); i++) {
                        RecommendReasonEntity recommendReasonEntity = recommendReasonEntities.get(i);
                        if(recommendReasonEntity == null){
                            continue;
                        }
                        try {
                            // A non-numeric type throws, is caught, and that reason is skipped.
                            int type = Integer.parseInt(recommendReasonEntity.getType());
                            // Type 5 shows the free-message row, and type 0 shows the
                            // hello-message row with its text; neither goes into the map.
                            if (type == 5 ) { // 免费消息
                                llFreeMessageView.setVisibility(View.VISIBLE);
                            }else if(type == 0){
                                llHellMessageView.setVisibility(View.VISIBLE);
                                hellMessageView.setText(recommendReasonEntity.getText());
                            }else {
                                // A later reason of the same type overwrites the earlier one.
                                mapRecommend.put(type,recommendReasonEntity.getText());
                            }
                        } catch (Exception e) {
                        }
                    }
                    boolean visible = false;
                    // Only types 3, 1 and 2 are displayed from the map; other types collected
                    // there are ignored.
                    String gender = mapRecommend.get(3, null);
                    if(gender != null){
                        distanceView.addText(gender);
                        visible = true;
                    }
                    String constellation = mapRecommend.get(1, null);
                    if(constellation != null){
                        distanceView.addText(constellation);
                        visible = true;
                    }

                    String input = mapRecommend.get(2, null);
                    if(input != null){
                        distanceView.addText(input);
                        visible = true ;
                    }
                    // Hidden when none of the three types was present.
                    distanceView.setVisibility(visible?View.VISIBLE:View.GONE);
                }
                // Any non-null photo list shows the album, even an empty one.
                ArrayList<PhotosEntity> photosEntities = followProfileEntity.getPhotosEntities();
                if (photosEntities != null) {
                    llUserAlbumView.setVisibility(View.VISIBLE);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(userAlbumView.getContext(),
                            LinearLayoutManager.HORIZONTAL, false);
                    userAlbumView.setLayoutManager(linearLayoutManager);
                    // A new horizontal layout manager and adapter are built on each bind; album
                    // cells report taps through the shared listener.
                    FollowV2ViewHolderAdapter followV2ViewHolderAdapter = new FollowV2ViewHolderAdapter(mClickListener, mItemDisplayImageLocalOptions);
                    userAlbumView.setAdapter(followV2ViewHolderAdapter);
                    String hostUrl = followProfileEntity.getPhotosHost();
                    // Photos are handed over only when the friend's information is known, using
                    // the friend's user id with the photo host URL.
                    if(mTargetInformation != null) {
                        followV2ViewHolderAdapter.setData(hostUrl, mTargetInformation.getUserId(), photosEntities);
                    }
                }else {
                    llUserAlbumView.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * 默认的Holder
     */
    private class DefaultViewHolder extends AbsInnerHolder {

        /**
         * Fallback row for types with no dedicated layout; only the shared bind runs.
         */
        DefaultViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage privateMessage, PrivateAbstractMessage nextPrivateMessage, int position) {
        }
    }

    /**
     * 作品分享发送的Holder
     */
    private class ArtworkSendViewHolder extends AbsInnerHolder {
        /**
         * Sent artwork share: title and content, with the share layout as click target.
         */
        private final View artworkShareLayout;
        private final BaseTextView tvTitle;
        private final BaseTextView tvContent;

        ArtworkSendViewHolder(View itemView) {
            super(itemView);
            tvTitle = (BaseTextView) itemView.findViewById(R.id.tvTitle);
            tvContent = (BaseTextView) itemView.findViewById(R.id.tvContent);
            artworkShareLayout = itemView.findViewById(R.id.artworkShareLayout);
            artworkShareLayout.setOnClickListener(mClickListener);
        }

        @Override
        protected boolean isSend() {
            return true;
        }
        @Override
        protected void onBindUI(PrivateAbstractMessage privateMessage, PrivateAbstractMessage nextPrivateMessage, int position) {
            if (privateMessage instanceof PrivateArtworkMessage) {
                artworkShareLayout.setTag(privateMessage);
                PrivateArtworkMessage artworkMessage = (PrivateArtworkMessage) privateMessage;
                tvTitle.setText(artworkMessage.getShareTitle());
                tvContent.setText(artworkMessage.getShareContent());
            }
        }
    }

    /**
     * 作品分享接收的Holder
     */
    private class ArtworkReceiveViewHolder extends AbsInnerHolder {
        /**
         * Received artwork share; it binds the same fields on the friend's side.
         */
        private final View artworkShareLayout;
        private final BaseTextView tvTitle;
        private final BaseTextView tvContent;

        ArtworkReceiveViewHolder(View itemView) {
            super(itemView);
            tvTitle = (BaseTextView) itemView.findViewById(R.id.tvTitle);
            tvContent = (BaseTextView) itemView.findViewById(R.id.tvContent);
            artworkShareLayout = itemView.findViewById(R.id.artworkShareLayout);
            artworkShareLayout.setOnClickListener(mClickListener);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage privateMessage, PrivateAbstractMessage nextPrivateMessage, int position) {
            if (privateMessage instanceof PrivateArtworkMessage) {
                artworkShareLayout.setTag(privateMessage);
                PrivateArtworkMessage artworkMessage = (PrivateArtworkMessage) privateMessage;
                tvTitle.setText(artworkMessage.getShareTitle());
                tvContent.setText(artworkMessage.getShareContent());
            }
        }
    }

    /**
     * Base for image-like rows. It owns the image view that serves as click and long-press target,
     * and provides sizing and loading helpers for chat images.
     */
    private class ImageViewHolder extends AbsInnerHolder {
        protected ImageView btvMsgContent;
        ImageViewHolder(View itemView) {
            super(itemView);
            btvMsgContent = (ImageView) itemView.findViewById(R.id.btvMsgContent);
            btvMsgContent.setOnClickListener(mClickListener);
            btvMsgContent.setOnLongClickListener(mLongClickListener);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage privateMessage, PrivateAbstractMessage nextPrivateMessage, int position) {
            // Tags the image with the message before subclasses bind, and sets the click listener
            // again on each bind.
            btvMsgContent.setTag(privateMessage);
            btvMsgContent.setOnClickListener(mClickListener);
        }

        /**
         * Sizes the view from the image's pixel size, keeping the aspect ratio. An image fully
         * within the maximum is kept, unless one side is below the minimum; then the shorter side
         * is raised to the minimum. An image exceeding the maximum on either side has its longer
         * side shrunk to the maximum. Parameters come height first.
         */
        private void configImageViewSize(int height, int width, View imageView) {
            float ratio;
            if (mImageMaxWH >= height && mImageMaxWH >= width) {
                // Example with minimum 114: 60 wide by 120 high has ratio 0.5, so width becomes
                // 114 and height (int)(114 / 0.5 + 0.5) = 228.
                if (mImageMinWH > height || mImageMinWH > width) {
                    ratio = width * 1F / height;
                    // The minimum divided by itself is 1, so this only tests whether the image is
                    // taller than wide.
                    if (ratio < mImageMinWH * 1F / mImageMinWH) { // 比三角形顶点更偏Y轴
                        width = mImageMinWH;
                        height = (int) (width / ratio + 0.5F);
                    } else { // 比三角形顶点更偏X轴
                        height = mImageMinWH;
                        width = (int) (ratio * height + 0.5F);
                    }
                }
            } else {
                // Example with maximum 390: 800 wide by 400 high has ratio 2, so width becomes 390
                // and height (int)(390 / 2 + 0.5) = 195.
                ratio = width * 1F / height;
                // The maximum divided by itself is 1 as well: taller images are capped by height,
                // wider or square ones by width.
                if (ratio < mImageMaxWH * 1F / mImageMaxWH) {  // 比三角形顶点更偏Y轴
                    height = mImageMaxWH;
                    width = (int) (ratio * height + 0.5F);
                } else { // 比三角形顶点更偏X轴
                    width = mImageMaxWH;
                    height = (int) (width / ratio + 0.5F);
                }
            }
            // Writes the result into the existing layout params and applies them.
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            imageView.setLayoutParams(layoutParams);
        }

        /**
         * Loads a chat image into the view. A known size sizes the view before loading; an unknown
         * size waits for the bitmap and then caches its dimensions on the message.
         */
        void onBindImage(final PrivateImageMessage message, final int width, final int height, String url, ImageView imageView) {
            if (url == null) {
                return;
            }
            // Width and height must both be positive to be used; ImageSendViewHolder and
            // ImageReceiveViewHolder fall back to the maximum square before calling.
            boolean useSize = width > 0 && height > 0;

            if (useSize) {
                configImageViewSize(height, width, imageView);
            }

            // Centre-inside applies while the placeholder shows; the message displayer switches to
            // centre-crop when the bitmap arrives.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageLoader.ins().displayImage(url, imageView, mItemDisplayImageMessageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Resizes only when no size was known; the loaded bitmap's dimensions are
                    // cached so later binds size the view up front.
                    if (!useSize && loadedImage != null) {
                        message.cacheImageInformation(url, loadedImage.getWidth(), loadedImage.getHeight());
                        // 没有尺寸信息时按加载出的图片尺寸调整
                        configImageViewSize(loadedImage.getHeight(), loadedImage.getWidth(), imageView);
                    }
                }
            });

        }

        /**
         * Reads width and height from the message's image extension data, and may overwrite the
         * message URL. Entries of type 2 take priority: a positive size and any non-empty URL from
         * them always win. Other entries only replace the size when both sides are larger than the
         * current one, and only set the URL while none is set yet.
         */
        protected int[] parseImageSizeFromImageElement(PrivateImageMessage message) {
            int height = 0;
            int width = 0;
            String url = null;
            // toContentJson parses the extension JSON into a list of image entries.
            ArrayList<PrivateImageMessage.ImageInfo> imageInfos = message.toContentJson(message.getImgExtJson());
            for (int i = 0; i < imageInfos.size(); i++) {
                PrivateImageMessage.ImageInfo info = imageInfos.get(i);
                if (info == null) {
                    continue;
                }
                // Example: a type 1 entry of 200 by 100 with URL A, then a type 2 entry of 800 by
                // 400 with URL B, gives 800 by 400 and URL B. If a type 1 entry of 1000 by 500
                // followed, the size would grow to 1000 by 500 while the URL stayed B.
                if (info.getType() == 2) {
                    int w = (int) info.getWidth();
                    int h = (int) info.getHeight();
                    if (w > 0 && h > 0) {
                        width = w;
                        height = h;
                    }
                    // An empty URL in a type 2 entry leaves the URL found so far unchanged.
                    if (info.getUrl() != null && info.getUrl().length() > 0) {
                        url = info.getUrl();
                        message.setUrl(url);
                    }
                } else {
                    int w = (int) info.getWidth();
                    int h = (int) info.getHeight();
                    // Both sides must be positive and larger than the current size; a wider but
                    // shorter entry is ignored.
                    if (w > 0 && w > width && (h) > 0 && h > height) {
                        // Only the first qualifying URL is kept; later, larger entries change only
                        // the size.
                        if (url == null || url.length() <= 0) {
                            url = info.getUrl();
                            message.setUrl(url);
                        }
                        width = w;
                        height = h;
                    }
                }
            }
            // Returns width first, then height; 0 means no usable size was found, and callers then
            // fall back to the maximum square.
            return new int[]{width, height};
        }
    }
}
