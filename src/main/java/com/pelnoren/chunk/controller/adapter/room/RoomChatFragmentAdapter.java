/*
 * Binds a list of room chat messages to RecyclerView rows and picks one of ten row layouts from
 * the message's class and from whether its sender is the logged-in user. getItemViewType picks the
 * type and onCreateViewHolder inflates the matching holder. onBindViewHolder then calls
 * BaseInnerHolder.setData, which fills the shared header (time label, avatar, nickname, level,
 * nameplate, medal wall, role badge) and then passes the message to the subclass's onBindData for
 * the row body. Text rows load bubble skins and animated effects asynchronously and cache the
 * result in view tags, so a rebind with the same bubble id can reuse it. Clicks and long presses
 * go through two shared listeners, which read the payload back from the view tag and forward it to
 * the one RoomChatFragmentAdapterListener set with setListener.
 */
package com.pelnoren.chunk.controller.adapter.room;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.ImageMessageUploadInterface;
import com.pelnoren.chunk.app.im.message.ImageUploadSubscriber;
import com.pelnoren.chunk.app.im.message.MemberAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyShareMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil;
import com.pelnoren.chunk.app.image.NinePatchLoadConditionChecker;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.SimpleGifDisplayer;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.image.core.imageaware.GifImageViewAware;
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.ChatBubbleView;
import com.pelnoren.chunk.app.widget.CircleProgressTextView;
import com.pelnoren.chunk.app.widget.FamilyNameplateView;
import com.pelnoren.chunk.app.widget.MedalWallView;
import com.pelnoren.chunk.app.widget.PendantAvatarView;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.ViewHelper;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.family.FamilyConfig;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.bubble.BubbleEffectInfo;
import com.pelnoren.chunk.model.bubble.BubbleLoadInfo;
import com.pelnoren.chunk.model.bubble.BubbleLoadListener;
import com.pelnoren.chunk.model.bubble.BubbleResInfo;
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager;
import com.pelnoren.chunk.model.bubble.LoadInterceptor;
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

/**
 * Generic over BaseInnerHolder, so one onBindViewHolder binds every row type through setData. The
 * holder classes are inner, non-static classes and read the adapter's colors, display options,
 * listeners and getItem directly.
 */
public class RoomChatFragmentAdapter extends BaseRecyclerViewAdapter<RoomChatFragmentAdapter.BaseInnerHolder> {
    /**
     * Read once when the adapter is built and fixed for its lifetime. setData copies it into each
     * holder on every bind. When it is true, both text rows skip the remote bubble load and use
     * the local default nine-patch skin with no effects.
     */
    private final boolean isOptimizeSateToHideRes = OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.SONG, 16);

    /**
     * View types come in self/other pairs. getItemViewType returns the SELF member when the sender
     * is the logged-in user, and onCreateViewHolder maps SELF types to the *_right layouts and
     * OTHER types to the *_left layouts.
     */
    private static final int TYPE_TEXT_SELF = 1;
    private static final int TYPE_TEXT_OTHER = 2;
    private static final int TYPE_STICKER_SELF = 3;
    private static final int TYPE_STICKER_OTHER = 4;
    private static final int TYPE_ACCOMPANY_SHARE_SELF = 5;
    private static final int TYPE_ACCOMPANY_SHARE_OTHER = 6;
    private static final int TYPE_ACCOMPANY_GROUP_SHARE_SELF = 7;
    private static final int TYPE_ACCOMPANY_GROUP_SHARE_OTHER = 8;
    private static final int TYPE_IMAGE_SELF = 9;
    private static final int TYPE_IMAGE_OTHER = 10;

    /**
     * Text colors are resolved in the constructor. Non-user messages use mSystemColor; user text
     * uses mUserColorOthers in left rows and mUserColorSelf in own rows.
     */
    private final int mSystemColor;
    private final int mUserColorOthers;
    private final int mUserColorSelf;
    /**
     * Backing list, null until refreshData or the first appendData. refreshData stores the
     * caller's list itself, so appendData later adds to and trims that same list object.
     */
    private List<AbsRoomChatMessage> mMessages;

    private final String mSystemAvatar;
    /**
     * mSystemOptions loads the avatar of every non-user message and mUserOptions the avatar of
     * user messages; each has its own placeholder drawable.
     */
    private final DisplayImageOptions mSystemOptions;
    private final DisplayImageOptions mUserOptions;
    private final DisplayImageOptions mStickerOptions;
    /**
     * Also used for the sharing user's avatar in accompaniment group cards, not only for singer
     * avatars.
     */
    private final DisplayImageOptions mAccompanyShareSingerAvatar;
    private final DisplayImageOptions mAccompanyGroupShareCover;
    /**
     * Upper bound in pixels (75dp) for either side of a sticker, applied by both sticker holders
     * after scaling by mDipScale.
     */
    private final int mStickerMaxWH;
    /**
     * Factor applied to the sticker width and height carried by the message before they are
     * capped; see the constructor for how it is derived.
     */
    private final float mDipScale;
    /**
     * Single receiver of all row events. It may be null; every dispatch checks it first, so events
     * that happen before setListener are dropped.
     */
    private RoomChatFragmentAdapterListener mListener;
    /**
     * Shared by the BaseEmojiTextView of every text row; it forwards the clicked link string
     * unchanged.
     */
    private final BaseEmojiTextView.OnLinkClickListener mLinkClickListener = new BaseEmojiTextView.OnLinkClickListener() {
        @Override
        public void OnLinkClick(String link) {
            if (mListener != null) {
                mListener.onMessageLinkClicked(link);
            }
        }
    };
    /**
     * One click listener for all rows. It branches on the view id and, except for stickers, reads
     * the payload from the view's tag, which the holders reset on each bind. Ids not listed in the
     * switch are ignored.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            Object tag;
            switch (view.getId()) {
                case R.id.roomChatFragmentAdapter_pav_avatar:
                    tag = view.getTag();
                    // The avatar tag is the message only for user messages. setData sets it to
                    // null for other messages and removes this listener, so system avatars never
                    // produce a callback.
                    if (tag instanceof AbsRoomChatMessage) {
                        if (mListener != null) {
                            mListener.onUserAvatarClick((AbsRoomChatMessage) tag);
                        }
                    }
                    break;
                // Retry icon on own rows. In the text, sticker and share rows its tag and click
                // listener are set only while the message is in the failed state. In the own image
                // row they are set on every bind.
                case R.id.roomCharFragmentAdapter_iv_failed:
                    tag = view.getTag();
                    if (tag instanceof AbsRoomChatMessage) {
                        if (mListener != null) {
                            mListener.onMessageResendClick((AbsRoomChatMessage) tag);
                        }
                    }
                    break;
                // Sticker taps replay the GIF locally and reach no listener. A stopped GIF, as
                // left by onAnimationCompleted, is rewound to frame 0 and restarted; a GIF that is
                // still running is left alone.
                case R.id.roomChatFragmentAdapter_iv_sticker:
                    if (view instanceof ImageView) {
                        Drawable drawable = ((ImageView) view).getDrawable();
                        if (drawable instanceof GifDrawable) {
                            GifDrawable gifDrawable = (GifDrawable) drawable;
                            if (!gifDrawable.isRunning()) {
                                gifDrawable.stop();
                                gifDrawable.seekTo(0);
                                gifDrawable.start();
                            }
                        }
                    }
                    break;
                // Here the tag is the FamilyNameplateGroupEntity stored in setData, not the
                // message.
                case R.id.mFnvRoomChatNameplate:
                    tag = view.getTag();
                    if (tag instanceof FamilyNameplateGroupEntity) {
                        if (mListener != null) {
                            mListener.onFamilyNameplateClick((FamilyNameplateGroupEntity) tag);
                        }
                    }
                    break;
                // The single-accompaniment and group share cards both use this id. The listener
                // receives whichever share message onBindData stored in the tag.
                case R.id.accompany_content_layout:
                    tag = view.getTag();
                    if (tag instanceof AbsRoomChatMessage) {
                        if (mListener != null) {
                            mListener.onAccompanyShareClick((AbsRoomChatMessage) tag);
                        }
                    }
                    break;
                // Own image rows use imageContentView and other users' rows use imageView. Only
                // the image URL and the clicked view are passed on, and only when the tag is a
                // MemberImageChatMessage.
                case R.id.imageContentView:
                case R.id.imageView:
                    tag = view.getTag();
                    if (tag instanceof MemberImageChatMessage) {
                        if (mListener != null) {
                            mListener.onChatImageClick(((MemberImageChatMessage) tag).getImageUrl(), view);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Handles long presses on user text bubbles and on other users' avatars. The text-bubble
     * callback also receives the pressed view, so the receiver can anchor UI to it.
     */
    private final View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            Object tag;
            if (view.getId() == R.id.roomCharFragmentAdapter_betv_content) {
                tag = view.getTag();
                if (tag instanceof AbsRoomChatMessage) {
                    if (mListener != null) {
                        mListener.onMessageLongClick((AbsRoomChatMessage) tag, view);
                    }
                }
            } else if (view.getId() == R.id.roomChatFragmentAdapter_pav_avatar) {
                tag = view.getTag();
                if (tag instanceof AbsRoomChatMessage) {
                    if (mListener != null) {
                        mListener.onUserAvatarLongClick((AbsRoomChatMessage) tag);
                    }
                }
            }
            // Returns true on every path, so the long press is consumed even when the view id
            // matches neither branch or no listener is set. This includes the share cards, which
            // also register this listener.
            return true;
        }
    };

    /**
     * Used for own images that are not yet confirmed uploaded and for all images from other users:
     * rounded corners, no memory cache, disk cache, EXIF orientation respected.
     */
    private final DisplayImageOptions mItemDisplayImageMessageOptions;
    /**
     * Used once an own image has uploaded: rounded and EXIF-aware, with the builder's default
     * cache settings.
     */
    private final DisplayImageOptions mUploadSucceedOptions;
    /**
     * Bounds in pixels for image rows, 38dp and 80dp. configImageViewSize fits each image between
     * them.
     */
    private final int mImageMinWH;
    private final int mImageMaxWH;
    /**
     * Corner radius in pixels (10dp), shared by both image display options.
     */
    private final int radius = DipPxConversion.dip2px(10);


    /**
     * Resolves colors, placeholders, display options and pixel sizes once, so binding only reads
     * fields. The Context is used only for resources here and is not stored.
     */
    public RoomChatFragmentAdapter(Context context) {
        Resources resources = context.getResources();
        mSystemColor = resources.getColor(R.color.color_ff583c);
        mUserColorOthers = resources.getColor(R.color.yc_70b);
        mUserColorSelf = resources.getColor(R.color.white);

        mSystemAvatar = "drawable://" + R.drawable.karaokeroom_informs;
        mSystemOptions = LoadImageUtils.getBuilder(R.drawable.karaokeroom_informs)
                .setDuplicateLoadUriToDisplay(false)
                .build();
        mUserOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .setDuplicateLoadUriToDisplay(false)
                .build();
        mStickerOptions = LoadImageUtils.getBuilder(R.drawable.input_expression_dynamic)
                .setDuplicateLoadUriToDisplay(true)
                .gifDisplayer(new SimpleGifDisplayer(1)).build();
        mAccompanyShareSingerAvatar = LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default).build();
        mAccompanyGroupShareCover = LoadImageUtils.getBuilder(R.drawable.mood_pic_default_01).build();
        mStickerMaxWH = DipPxConversion.dip2px(75);
        // Half of the pixel size of one dp. If dip2px(1) returns 3, this is 1.5, and a sticker
        // width of 100 becomes (int)(100 * 1.5 + 0.5) = 150 pixels.
        mDipScale = DipPxConversion.dip2px(1) / 2.0f;

        mItemDisplayImageMessageOptions = LoadImageUtils.getBuilder(R.drawable.default_load)
                .displayer(new RoundedBitmapDisplayer(radius, false))
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        mUploadSucceedOptions = LoadImageUtils.getBuilder(R.drawable.default_load)
                .displayer(new RoundedBitmapDisplayer(radius, false))
                .considerExifParams(true)
                .build();
        // At 3 pixels per dp these are 240 and 114 pixels; the worked examples in
        // configImageViewSize use those values.
        mImageMaxWH = DipPxConversion.dip2px(80);
        mImageMinWH = DipPxConversion.dip2px(38);
    }

    /**
     * Replaces any previous listener; passing null stops all callbacks.
     */
    public void setListener(RoomChatFragmentAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Swaps in a new list and passes the item count from before the swap to the base adapter's
     * notify. The list is kept by reference, not copied.
     */
    public void refreshData(List<AbsRoomChatMessage> messages) {
        int oldCount = getItemCount();
        mMessages = messages;
        notify(oldCount);
    }

    /**
     * Appends one message at the end and keeps at most 300 rows. At 300 the oldest row is removed
     * first, so with 300 messages the new one lands at index 299 and the count stays 300. Null
     * messages are ignored.
     */
    public void appendData(AbsRoomChatMessage message) {
        if (message == null) return;

        if (mMessages != null) {
            // The removal is notified before the insertion, so RecyclerView receives the changes
            // in the same order the list undergoes them.
            if (mMessages.size() >= 300) {
                mMessages.remove(0);
                notifyItemRemoved(0);
            }
            mMessages.add(message);
            notifyItemInserted(mMessages.size() - 1);
        } else {
            mMessages = new ArrayList<>();
            mMessages.add(message);
            notifyItemInserted(0);
        }
    }

    /**
     * Returns null for a negative or out-of-range position, or when no list is set, so setData and
     * getItemViewType must handle null.
     */
    public AbsRoomChatMessage getItem(int position) {
        return (position >= 0) && (mMessages != null) && (mMessages.size() > position) ? mMessages.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mMessages == null ? 0 : mMessages.size();
    }

    /**
     * Inflates the layout for the view type with parent so layout params come from the
     * RecyclerView, without attaching it. Unknown types fall back to the left text row, matching
     * the fallback in getItemViewType.
     */
    @Override
    public BaseInnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseInnerHolder holder;
        switch (viewType) {
            case TYPE_TEXT_OTHER:
                holder = new OtherTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_chat_left, parent, false));
                break;
            case TYPE_TEXT_SELF:
                holder = new SelfTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_chat_right, parent, false));
                break;
            case TYPE_STICKER_SELF:
                holder = new SelfStickerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_chat_sticker_right, parent, false));
                break;
            case TYPE_STICKER_OTHER:
                holder = new OtherStickerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_chat_sticker_left, parent, false));
                break;
            case TYPE_ACCOMPANY_SHARE_SELF:
                holder = new SelfAccompanyShareHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_chat_accompany_share_right, parent, false));
                break;
            case TYPE_ACCOMPANY_SHARE_OTHER:
                holder = new OtherAccompanyShareHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_chat_accompany_share_left, parent, false));
                break;
            case TYPE_ACCOMPANY_GROUP_SHARE_SELF:
                holder = new SelfAccompanyGroupShareHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_chat_accompany_group_share_right, parent, false));
                break;
            case TYPE_ACCOMPANY_GROUP_SHARE_OTHER:
                holder = new OtherAccompanyGroupShareHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_chat_accompany_group_share_left, parent, false));
                break;
            case TYPE_IMAGE_SELF:
                holder = new SelfImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_image_chat_right, parent, false));
                break;
            case TYPE_IMAGE_OTHER:
                holder = new OtherImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_image_chat_left, parent, false));
                break;
            default:
                holder = new OtherTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_chat_left, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Every row binds through the common setData together with the adapter-wide optimize flag. A
     * null item makes setData return after storing the flag.
     */
    @Override
    public void onBindViewHolder(BaseInnerHolder holder, int position) {
        holder.setData(getItem(position), position, isOptimizeSateToHideRes);
    }

    /**
     * The first matching message class decides the type pair, and the sender decides the side. A
     * null sender, or one that is not the logged-in user, gives the OTHER type. Null items and
     * unlisted message classes become TYPE_TEXT_OTHER and render as left text rows.
     */
    @Override
    public int getItemViewType(int position) {
        AbsRoomChatMessage message = getItem(position);
        if (message == null) return TYPE_TEXT_OTHER;

        if (message instanceof MemberChatMessage) {
            BaseUserEntity sender = message.getSender();
            return sender != null && BaseUserConfig.ins().isLogin(sender.getUserId()) ? TYPE_TEXT_SELF : TYPE_TEXT_OTHER;
        } else if (message instanceof RoomChatStickerMessage) {
            BaseUserEntity sender = message.getSender();
            return sender != null && BaseUserConfig.ins().isLogin(sender.getUserId()) ? TYPE_STICKER_SELF : TYPE_STICKER_OTHER;
        } else if (message instanceof MemberAccompanyShareMessage) {
            BaseUserEntity sender = message.getSender();
            return sender != null && BaseUserConfig.ins().isLogin(sender.getUserId()) ? TYPE_ACCOMPANY_SHARE_SELF : TYPE_ACCOMPANY_SHARE_OTHER;
        } else if (message instanceof MemberAccompanyGroupShareMessage) {
            BaseUserEntity sender = message.getSender();
            return sender != null && BaseUserConfig.ins().isLogin(sender.getUserId()) ? TYPE_ACCOMPANY_GROUP_SHARE_SELF : TYPE_ACCOMPANY_GROUP_SHARE_OTHER;
        } else if (message instanceof MemberImageChatMessage) {
            BaseUserEntity sender = message.getSender();
            return sender != null && BaseUserConfig.ins().isLogin(sender.getUserId()) ? TYPE_IMAGE_SELF : TYPE_IMAGE_OTHER;
        }

        return TYPE_TEXT_OTHER;
    }

    /**
     * Rebinds the row holding this exact message object, for example after its send state changed.
     * Messages are matched by identity (==), not equals, so an equal copy is not found and nothing
     * is notified.
     */
    public void refreshItemStatus(AbsRoomChatMessage message) {
        if (message == null) {
            return;
        }
        int changedIndex = -1;
        // The scan reads mMessages while holding the adapter's monitor.
        synchronized (this) {
            if (mMessages != null) {
                int messageSize = mMessages.size();
                for (int i = 0; i < messageSize; i++) {
                    AbsRoomChatMessage innerMessage = mMessages.get(i);
                    if (innerMessage == message) {
                        changedIndex = i;
                        break;
                    }
                }
                // Message not in the list, for example already trimmed by appendData's 300-row
                // cap: nothing to refresh.
                if (changedIndex == -1) {
                    return;
                }
                notifyItemChanged(changedIndex);
            }
        }
    }

    /**
     * Header shared by every row. Each row layout must contain the time label, avatar, nickname,
     * both level views, identity badge, nameplate, medal wall and tag-root ids, because they are
     * looked up and used without null checks. Subclasses add their body views and implement
     * onBindData.
     */
    abstract class BaseInnerHolder extends RecyclerView.ViewHolder {
        /**
         * Last role whose badge style was applied to this holder's view. It lets showIdentityIcon
         * skip restyling when a recycled row shows the same role again.
         */
        private RoomConfig.RoleEnum mPreRole;
        private final TextView roomCharFragmentAdapter_tv_time;
        private final PendantAvatarView roomChatFragmentAdapter_pav_avatar;
        private final NicknameView roomChatFragmentAdapter_itv_nickname;
        private final UserLevelView roomChatFragmentAdapter_ulv_level;
        private final UserLevelView roomChatFragmentAdapter_ulv_levelOne;
        private final BaseTextView roomChatFragmentAdapterIdentityTv;
        private final FamilyNameplateView mFnvRoomChatNameplate;
        private final MedalWallView mTvRoomChatWall;
        private final LinearLayout mLlRoomChatTagRoot;

        /**
         * Copy of the adapter's flag, refreshed on every setData. The bubble load interceptors and
         * listeners read it through the holder.
         */
        protected boolean isOptimizeSateToHideRes;

        BaseInnerHolder(View view) {
            super(view);
            roomCharFragmentAdapter_tv_time = view.findViewById(R.id.roomCharFragmentAdapter_tv_time);
            roomChatFragmentAdapter_pav_avatar = view.findViewById(R.id.roomChatFragmentAdapter_pav_avatar);
            roomChatFragmentAdapter_itv_nickname = view.findViewById(R.id.mItvRoomChatNickname);
            roomChatFragmentAdapter_ulv_level = view.findViewById(R.id.mUlvRoomChatLevel);
            roomChatFragmentAdapter_ulv_levelOne = view.findViewById(R.id.mUlvRoomChatLevelOne);
            roomChatFragmentAdapterIdentityTv = view.findViewById(R.id.mIvRoomChatOwner);
            mFnvRoomChatNameplate = view.findViewById(R.id.mFnvRoomChatNameplate);
            mTvRoomChatWall = view.findViewById(R.id.mTvRoomChatWall);
            mLlRoomChatTagRoot = view.findViewById(R.id.mLlRoomChatTagRoot);

            // Set here and again in setData for user messages. setData removes it for non-user
            // messages, so the avatar's click state always follows the last bind.
            roomChatFragmentAdapter_pav_avatar.setOnClickListener(mClickListener);
        }

        /**
         * Fills the header in a fixed order and calls onBindData last, so subclasses see a header
         * that already matches this message. Every visibility is set explicitly on each branch,
         * because the holder may have shown a different message before.
         */
        void setData(AbsRoomChatMessage message, int position, boolean isOptimizeSateToHideRes) {
            // The flag is stored before the null check, so it is updated even when there is
            // nothing to bind.
            this.isOptimizeSateToHideRes = isOptimizeSateToHideRes;
            if (message == null) return;

            long sendTime = message.getSendTime();

            BaseUserEntity sender = message.getSender();
            // 时间格式化
            if (position > 0) {
                AbsRoomChatMessage preMessage = getItem(position - 1);
                // The label shows when the previous row is missing or at least 3 * 60 * 1000 =
                // 180000 send-time units older. For example, send times 1,000,000 and 1,170,000
                // differ by 170,000, so the label is hidden. Only the adjacent row is compared, so
                // a run of closely spaced messages shows a single label.
                boolean showTime = preMessage == null || sendTime - preMessage.getSendTime() >= 3 * 60 * 1000;
                roomCharFragmentAdapter_tv_time.setVisibility(showTime ? View.VISIBLE : View.GONE);
                if (showTime) {
                    roomCharFragmentAdapter_tv_time.setText(TimeFormat.getTime(sendTime, TimeFormat.Pattern.slashes_MM_dd_HH_mm));
                }
            } else {
                // The first row always shows its time.
                roomCharFragmentAdapter_tv_time.setVisibility(View.VISIBLE);
                roomCharFragmentAdapter_tv_time.setText(TimeFormat.getTime(sendTime, TimeFormat.Pattern.slashes_MM_dd_HH_mm));
            }

            DisplayImageOptions options;
            String portrait;
            // 头象数据处理
            String pendantUrl = message.getPendantUrl();
            // The pendant is applied before the message-kind branches, so system and notice
            // messages get it too.
            roomChatFragmentAdapter_pav_avatar.displayPendant(pendantUrl);

            final UserLevelView levelView;
            // 家族称号设置加载
            final FamilyNameplateGroupEntity nameplate = message.getFamilyNameplate();
            final GroupRoleEntity userFamilyRole = message.getUserFamilyRole();
            // With a family nameplate, the level goes into the second level view. getUserLevelView
            // hides both first, and the branches below decide whether the chosen one shows.
            levelView = getUserLevelView(nameplate != null);

            // System messages get a fixed name and avatar, no level and no tag row; the sender and
            // nameplate are not used.
            if (message.isSystem()) {
                roomChatFragmentAdapter_itv_nickname.setNickname(R.string.system, null, 0);
                portrait = mSystemAvatar;
                levelView.setVisibility(View.GONE);
                mLlRoomChatTagRoot.setVisibility(View.GONE);
            } else if (message.isRoomNotice()) {
                mLlRoomChatTagRoot.setVisibility(View.GONE);
                if (sender != null) {
                    portrait = sender.getPortrait();
                    roomChatFragmentAdapter_itv_nickname.setNickname(sender);
                    levelView.setVisibility(View.GONE);
                } else {
                    roomChatFragmentAdapter_itv_nickname.setNickname(R.string.room_notice, null, 0);
                    portrait = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(TextUtils.equals(message.getRoomType(), RoomConfig.RoomTypeEnum.Normal.type) ? R.drawable.groupchat_notice : R.drawable.snatch_sing_room_right_room_notice));
                    levelView.setVisibility(View.GONE);
                }
            } else {
                // Ordinary messages show the sender's name, portrait and level. With no sender,
                // the nickname is cleared, the level hidden and the portrait left empty.
                if (sender != null) {
                    roomChatFragmentAdapter_itv_nickname.setNickname(sender);
                    portrait = sender.getPortrait();
                    levelView.setVisibility(View.VISIBLE);
                    levelView.setUserLevel(sender.getLevel());
                } else {
                    roomChatFragmentAdapter_itv_nickname.setNickname(null);
                    levelView.setVisibility(View.GONE);
                    portrait = "";
                }
                // The nameplate and its tag row show only for ordinary messages that carry a
                // nameplate. The view's tag is the nameplate itself, so mClickListener can forward
                // it.
                if (nameplate != null) {
                    mLlRoomChatTagRoot.setVisibility(View.VISIBLE);
                    mFnvRoomChatNameplate.setVisibility(View.VISIBLE);
                    mFnvRoomChatNameplate.setTag(nameplate);
                    String title = null;
                    // A family title is passed only when the role has a non-empty title and
                    // MemberRole.look does not map it to visitor; otherwise title stays null.
                    if (userFamilyRole != null) {
                        FamilyConfig.MemberRole memberRole = FamilyConfig.MemberRole.look(userFamilyRole.getRole());
                        String innerTitle = userFamilyRole.getTitle();
                        if (!TextUtils.isEmpty(innerTitle) && memberRole != FamilyConfig.MemberRole.visitor) {
                            title = userFamilyRole.getTitle();
                        }
                    }
                    mFnvRoomChatNameplate.loadResById(nameplate.getLevel(), nameplate.getNameplateName(), title, nameplate.getNameplateId());
                    mFnvRoomChatNameplate.setOnClickListener(mClickListener);
                } else {
                    mLlRoomChatTagRoot.setVisibility(View.GONE);
                    mFnvRoomChatNameplate.setVisibility(View.GONE);
                }
            }

            // 设置勋章墙
            mTvRoomChatWall.setVisibility(View.GONE);
            // The medal wall was hidden just above and shows again only when the message carries a
            // medal wall entity, so a recycled row never keeps the previous user's medals.
            UserExtraEntity userExtra = message.getUserExtra();
            if (userExtra != null) {
                SimpleMedalWallEntity medalWall = userExtra.getSimpleMedalWallEntity();
                if (medalWall != null) {
                    mTvRoomChatWall.setTagUser(message.getSender());
                    mTvRoomChatWall.setLevel(medalWall);
                    mTvRoomChatWall.setVisibility(View.VISIBLE);
                }
            }
            // isUser decides avatar behaviour. User messages get the user placeholder options, the
            // message as tag and the click listener. All other messages get the system options and
            // no click or long-press handling.
            if (message.isUser()) {
                options = mUserOptions;
                roomChatFragmentAdapter_pav_avatar.setTag(message);
                roomChatFragmentAdapter_pav_avatar.setOnClickListener(mClickListener);
                // 只有别人的头像可以长按
                if (sender != null && !BaseUserConfig.ins().isLogin(sender.getUserId())) {
                    roomChatFragmentAdapter_pav_avatar.setOnLongClickListener(mLongClickListener);
                } else {
                    // Own avatars, and avatars of user messages with no sender, have any earlier
                    // long-press listener removed.
                    roomChatFragmentAdapter_pav_avatar.setOnLongClickListener(null);
                }
            } else {
                options = mSystemOptions;
                roomChatFragmentAdapter_pav_avatar.setTag(null);
                roomChatFragmentAdapter_pav_avatar.setOnLongClickListener(null);
                roomChatFragmentAdapter_pav_avatar.setOnClickListener(null);
            }
            // Loads the portrait chosen by the kind branches with the options chosen by isUser.
            roomChatFragmentAdapter_pav_avatar.displayAvatarByCustomOptions(portrait, options);

            showIdentityIcon(message);

            // Body binding runs last, after all header views are set.
            onBindData(message, position);
        }

        /**
         * @param hasFamily 是否有家族
         * @return A sign UserLevelView
         */
        private UserLevelView getUserLevelView(boolean hasFamily) {
            // Both level views are hidden on every call, so the one not chosen stays hidden; the
            // caller then shows or hides the returned view.
            roomChatFragmentAdapter_ulv_levelOne.setVisibility(View.GONE);
            roomChatFragmentAdapter_ulv_level.setVisibility(View.GONE);
            return hasFamily ? roomChatFragmentAdapter_ulv_levelOne : roomChatFragmentAdapter_ulv_level;
        }

        abstract void onBindData(AbsRoomChatMessage message, int position);

        /**
         * Shows the badge from the sender role. OWNER and MANAGER each have their own text,
         * outline drawable and text color. Any other result from lookForChatMessageValue hides the
         * badge and resets mPreRole.
         */
        void showIdentityIcon(AbsRoomChatMessage message) {
            RoomConfig.RoleEnum roleEnum = RoomConfig.RoleEnum.lookForChatMessageValue(message.getSenderRole());
            if (roleEnum == RoomConfig.RoleEnum.OWNER) {
                roomChatFragmentAdapterIdentityTv.setVisibility(View.VISIBLE);
                // Restyles only when the role differs from the last one applied. For example, two
                // owner messages bound in turn to this holder set the text and colors once.
                if (mPreRole != roleEnum) {
                    roomChatFragmentAdapterIdentityTv.setText(R.string.room_owner_2);
                    roomChatFragmentAdapterIdentityTv.setBackgroundResource(R.drawable.shape_solid_none_stroke_ff583c_1dp_radius_7dp);
                    roomChatFragmentAdapterIdentityTv.setTextColor(ContextCompat.getColor(roomChatFragmentAdapterIdentityTv.getContext(), R.color.color_ff583c));
                    mPreRole = roleEnum;
                }
            } else if (roleEnum == RoomConfig.RoleEnum.MANAGER) {
                roomChatFragmentAdapterIdentityTv.setVisibility(View.VISIBLE);
                if (mPreRole != roleEnum) {
                    roomChatFragmentAdapterIdentityTv.setText(R.string.room_chat_admin);
                    roomChatFragmentAdapterIdentityTv.setBackgroundResource(R.drawable.shape_solid_none_stroke_859fea_1dp_radius_7dp);
                    roomChatFragmentAdapterIdentityTv.setTextColor(ContextCompat.getColor(roomChatFragmentAdapterIdentityTv.getContext(), R.color.color_859fea));
                    mPreRole = roleEnum;
                }
            } else {
                roomChatFragmentAdapterIdentityTv.setVisibility(View.GONE);
                // Reset so that the next OWNER or MANAGER bind on this holder restyles the badge
                // from scratch.
                mPreRole = null;
            }
        }
    }

    /**
     * Left text row for other users' and system messages. A ChatBubbleView wraps a
     * BaseEmojiTextView that carries the text and a nine-patch bubble skin, with optional top and
     * bottom animated effects.
     */
    private class OtherTextHolder extends BaseInnerHolder {
        /**
         * Message from this holder's previous bind. Comparing its chat effect id with the new one
         * decides between reusing the loaded bubble and reloading. The load callbacks also read it
         * to tell whether the row has since been rebound.
         */
        private AbsRoomChatMessage chatMessage;
        private final ChatBubbleView roomCharFragmentAdapter_betv_content;
        private final BaseEmojiTextView contextView;

        private OtherTextHolder(View view) {
            super(view);
            roomCharFragmentAdapter_betv_content = view.findViewById(R.id.roomCharFragmentAdapter_betv_content);
            // Links inside the text become clickable through LinkMovementMethod, and taps on them
            // go to mLinkClickListener.
            contextView = roomCharFragmentAdapter_betv_content.getContextView();
            contextView.setHasXmlDefinedDispatchToParent(false);
            contextView.setMovementMethod(LinkMovementMethod.getInstance());
            contextView.setOnLinkClickListener(mLinkClickListener);
        }

        /**
         * Binds text color, text and bubble. Whenever the effect id changed, the empty bubble
         * background is applied first, so the previous skin is not shown while the new one loads.
         */
        @Override
        void onBindData(AbsRoomChatMessage message, int position) {
            AbsRoomChatMessage preMessage = chatMessage;
            chatMessage = message;

            // 气泡变了，先清空背景
            if (preMessage == null || !TextUtils.equals(preMessage.getChatEffectId(), chatMessage.getChatEffectId())) {
                contextView.setBackgroundResource(R.drawable.empty_bubble_l);
            }
            // User messages make the bubble long-pressable and tag it with the message for
            // onMessageLongClick. Other messages clear the tag, the listener and the cached effect
            // info.
            if (message.isUser()) {
                roomCharFragmentAdapter_betv_content.setTag(message);
                contextView.setTextColor(mUserColorOthers);
                roomCharFragmentAdapter_betv_content.setOnLongClickListener(mLongClickListener);
            } else {
                roomCharFragmentAdapter_betv_content.setTag(null);
                contextView.setTextColor(mSystemColor);
                roomCharFragmentAdapter_betv_content.setOnLongClickListener(null);
                LogUtil.d("RoomChatFragmentAdapter", "系统消息 tag_effect null ");
                roomCharFragmentAdapter_betv_content.setTag(R.id.tag_effect, null);
            }

            contextView.setText(message.getTextContent());
            Context context = roomCharFragmentAdapter_betv_content.getContext();

            // Same bubble id as the previous bind, with null equal to null: reuse what the holder
            // already shows instead of starting another load.
            if (preMessage != null && TextUtils.equals(preMessage.getChatEffectId(), chatMessage.getChatEffectId())) {
                // 气泡没变，复用已加载的特效
                LoadNinePatchImageUtil.updateTextGravity(contextView);
                // The resource the default skin would have been loaded with. It is compared with
                // the Integer stored under tag_3 on the text view to tell the default skin from a
                // custom one.
                final int bubbleNormalRes = chatMessage.getChatEffectId() != null && !RoomChatFragmentAdapter.this.isOptimizeSateToHideRes
                        ? R.drawable.home_room_chat_bubble_5b3x : R.drawable.home_room_chat_bubble_5b;

                Object tagObj = roomCharFragmentAdapter_betv_content.getContextView().getTag(R.id.tag_3);
                if (tagObj instanceof Integer) {
                    // Default skin: text color by isUser and no effects. If tag_3 holds no
                    // Integer, nothing beyond what was set above changes.
                    if (((Integer) tagObj).equals(bubbleNormalRes)) {
                        // 当前是默认气泡：普通文字颜色，无特效
                        if (message.isUser()) {
                            contextView.setTextColor(mUserColorOthers);
                        } else {
                            contextView.setTextColor(mSystemColor);
                        }
                        roomCharFragmentAdapter_betv_content.clearEffect();
                    } else {
                        contextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                        Object effectObj = roomCharFragmentAdapter_betv_content.getTag(R.id.tag_effect);
                        if (effectObj instanceof BubbleLoadInfo) {
                            BubbleLoadInfo info = (BubbleLoadInfo) effectObj;
                            BubbleResInfo resInfo = info.getBubbleResInfo();
                            // 和当前最新的 一致，并且加载完成了
                            if (TextUtils.equals(chatMessage.getChatEffectId(), info.getBubbleId()) && info.hasAnim() && resInfo != null) {
                                // 上部动画
                                BubbleEffectInfo topEffectInfo = resInfo.getEffectList().get(0);
                                // Effect list index 0 is the top effect and index 1, when present,
                                // the bottom one. Each effect needs both its video item and its
                                // list entry.
                                if (info.getVideoItem1() != null && topEffectInfo != null) {
                                    roomCharFragmentAdapter_betv_content.setTopEffect(info.getVideoItem1(), topEffectInfo.getEffectIndex());
                                } else {
                                    roomCharFragmentAdapter_betv_content.clearTopEffect();
                                }
                                // 底部动画
                                if (resInfo.getEffectList().size() > 1) {
                                    BubbleEffectInfo bottomEffectInfo = resInfo.getEffectList().get(1);
                                    if (info.getVideoItem2() != null && bottomEffectInfo != null) {
                                        roomCharFragmentAdapter_betv_content.setBottomEffect(info.getVideoItem2(), bottomEffectInfo.getEffectIndex());
                                    } else {
                                        roomCharFragmentAdapter_betv_content.clearBottomEffect();
                                    }
                                } else {
                                    roomCharFragmentAdapter_betv_content.clearBottomEffect();
                                }
                            } else {
                                roomCharFragmentAdapter_betv_content.clearEffect();
                            }
                        } else {
                            roomCharFragmentAdapter_betv_content.clearEffect();
                        }
                    }
                }
            } else {
                // 气泡变了，重新加载
                roomCharFragmentAdapter_betv_content.setTag(R.id.tag_effect_interceptor, false);
                // Different bubble: the interceptor flag and the cached load info are reset, so
                // the reuse path cannot pick up the old bubble's data before the new load
                // finishes.
                LogUtil.d("RoomChatFragmentAdapter", "preMessage.getChatEffectId(), chatMessage.getChatEffectId() 不一致  tag_effect null ");
                roomCharFragmentAdapter_betv_content.setTag(R.id.tag_effect, null);
                // Color passed with the local placeholder skin: the same color resources as
                // mUserColorOthers for user messages and mSystemColor for others.
                int normalNinePatchRes = message.isUser() ? R.color.yc_70b : R.color.color_ff583c;

                String mCurrentMessageBubleId = message.getChatEffectId();
                // Cancels nine-patch loads started by this bind once the holder has been rebound
                // to a message with a different effect id. chatMessage is read when the checker
                // runs; message is the one from this bind.
                final NinePatchLoadConditionChecker checker = () -> !Objects.equals(chatMessage.getChatEffectId(), message.getChatEffectId());
                // A remote bubble is loaded only for a non-null id with the optimize flag off.
                // Otherwise the local default skin is used and effects are cleared.
                if (mCurrentMessageBubleId != null && !RoomChatFragmentAdapter.this.isOptimizeSateToHideRes) {
                    // A non-numeric id leaves bubbleId at 0, and the load is still requested.
                    int bubbleId = 0;
                    try {
                        bubbleId = Integer.parseInt(mCurrentMessageBubleId);
                    } catch (NumberFormatException ignored) {
                    }
                    // Interceptor handed to the load listener. It reports interception only when
                    // the animation is closed and the holder's flag is on, and an intercepted load
                    // ends with the static 3x skin.
                    LoadInterceptor interceptor = new LoadInterceptor() {
                        @Override
                        public boolean isInterceptResLoad(String url, boolean animIsClosed) {
                            return animIsClosed && OtherTextHolder.this.isOptimizeSateToHideRes;
                        }

                        @Override
                        public void onLoadCompleteWithIntercept(String url) {
                            OtherTextHolder.this.showCompleteWithIntercept(R.drawable.home_room_chat_bubble_5b3x, checker);
                        }
                    };
                    // Runs when the bubble resources are ready. Results for an id other than the
                    // row's current effect id are dropped, so a late load cannot skin a recycled
                    // row.
                    BubbleLoadListener listener = new BubbleLoadListener(interceptor) {
                        @Override
                        public void onLoadComplete(BubbleLoadInfo info) {
                            super.onLoadComplete(info);
                            if (TextUtils.equals(info.getBubbleId(), OtherTextHolder.this.chatMessage.getChatEffectId())) {
                                // Cached under tag_effect, so a later bind with the same id takes
                                // the reuse path above instead of loading again.
                                roomCharFragmentAdapter_betv_content.setTag(R.id.tag_effect, info);
                                BubbleResInfo resInfo = info.getBubbleResInfo();
                                // No resources while the optimize flag is on: show the static skin
                                // through the same path as an intercepted load.
                                if (resInfo == null && OtherTextHolder.this.isOptimizeSateToHideRes) {
                                    OtherTextHolder.this.showCompleteWithIntercept(R.drawable.home_room_chat_bubble_5b3x, checker);
                                    return;
                                }
                                // A full skin needs the load not cancelled, the animation ready
                                // and resources present. The nine-patch comes from the bubble
                                // file, with the 3x default as fallback and white text, and
                                // effects follow the same top/bottom index rule as the reuse path.
                                if (!checker.isCanceled() && info.animIsReady() && resInfo != null) {
                                    // 1. 9Patch
                                    LoadNinePatchImageUtil.load(context, contextView, resInfo.getBubbleFile(), R.drawable.home_room_chat_bubble_5b3x, R.color.white, true, checker);
                                    // 2. View
                                    if (info.hasAnim()) {
                                        if (info.getVideoItem1() != null) {
                                            roomCharFragmentAdapter_betv_content.setTopEffect(info.getVideoItem1(), resInfo.getEffectList().get(0).getEffectIndex());
                                        } else {
                                            roomCharFragmentAdapter_betv_content.clearTopEffect();
                                        }
                                        if (info.getVideoItem2() != null && resInfo.getEffectList().size() > 1) {
                                            roomCharFragmentAdapter_betv_content.setBottomEffect(info.getVideoItem2(), resInfo.getEffectList().get(1).getEffectIndex());
                                        } else {
                                            roomCharFragmentAdapter_betv_content.clearBottomEffect();
                                        }
                                    } else {
                                        roomCharFragmentAdapter_betv_content.clearEffect();
                                    }
                                } else {
                                    // 换成九宫格占位图
                                    LoadNinePatchImageUtil.loadResNinePatch(context, contextView, R.drawable.home_room_chat_bubble_5b3x, false, normalNinePatchRes, checker);
                                    // If any of those conditions fails, the placeholder skin is
                                    // loaded and no effects remain.
                                    roomCharFragmentAdapter_betv_content.clearEffect();
                                }
                            }
                        }
                    };
                    ChatBubbleLoadManager manager = ChatBubbleLoadManager.getLoadManager();
                    // Starts the asynchronous load; only the listener above applies its result to
                    // the row.
                    manager.loadResource(context, bubbleId, "room", listener, "im", 100, true, false);
                } else {
                    // Local default skin with no effects. The checker still lets a rebind cancel
                    // this load.
                    LoadNinePatchImageUtil.loadResNinePatch(context, contextView, R.drawable.home_room_chat_bubble_5b, false, normalNinePatchRes, checker);
                    roomCharFragmentAdapter_betv_content.clearEffect();
                }
            }
        }

        // 加载被拦截时显示静态气泡
        private void showCompleteWithIntercept(int ninePatchRes, NinePatchLoadConditionChecker checker) {
            // Marks the bubble as intercepted, drops all effects and loads the given static skin
            // with no bubble file and white text. The checker can still cancel this load.
            roomCharFragmentAdapter_betv_content.setTag(R.id.tag_effect_interceptor, true);
            roomCharFragmentAdapter_betv_content.clearEffect();
            LoadNinePatchImageUtil.load(roomCharFragmentAdapter_betv_content.getContext(), contextView, null, ninePatchRes, R.color.white, true, checker);
        }
    }


    /**
     * Right text row for own messages. It uses the same bubble reuse and reload logic as
     * OtherTextHolder with the green skins, plus sending and failed icons driven by the message
     * state.
     */
    private class SelfTextHolder extends BaseInnerHolder {
        private AbsRoomChatMessage chatMessage;
        private final ImageView roomCharFragmentAdapter_iv_failed;
        private final ImageView roomCharFragmentAdapter_iv_sending;
        private final ChatBubbleView roomCharFragmentAdapter_betv_content;
        private final BaseEmojiTextView contextView;

        private SelfTextHolder(View view) {
            super(view);
            roomCharFragmentAdapter_iv_failed = view.findViewById(R.id.roomCharFragmentAdapter_iv_failed);
            roomCharFragmentAdapter_iv_sending = view.findViewById(R.id.roomCharFragmentAdapter_iv_sending);
            roomCharFragmentAdapter_betv_content = view.findViewById(R.id.roomCharFragmentAdapter_betv_content);
            contextView = roomCharFragmentAdapter_betv_content.getContextView();
            contextView.setHasXmlDefinedDispatchToParent(false);
            contextView.setMovementMethod(LinkMovementMethod.getInstance());
            contextView.setOnLinkClickListener(mLinkClickListener);
        }

        /**
         * Same order as OtherTextHolder: background reset, color and text, send-state icons, then
         * bubble. The reuse path here does not check tag_3 and applies cached effects whenever the
         * cached info matches.
         */
        @Override
        void onBindData(AbsRoomChatMessage message, int position) {
            AbsRoomChatMessage preMessage = chatMessage;
            chatMessage = message;
            // 气泡变了，先清空背景
            if (preMessage == null || !TextUtils.equals(preMessage.getChatEffectId(), chatMessage.getChatEffectId())) {
                contextView.setBackgroundResource(R.drawable.empty_bubble_l);
            }
            // User messages keep mUserColorSelf and get the long press; other messages use
            // mSystemColor and have the tag and long press cleared.
            if (message.isUser()) {
                roomCharFragmentAdapter_betv_content.setTag(message);
                contextView.setTextColor(mUserColorSelf);
                roomCharFragmentAdapter_betv_content.setOnLongClickListener(mLongClickListener);
            } else {
                roomCharFragmentAdapter_betv_content.setTag(null);
                contextView.setTextColor(mSystemColor);
                roomCharFragmentAdapter_betv_content.setOnLongClickListener(null);
            }

            contextView.setText(message.getTextContent());
            Context context = roomCharFragmentAdapter_betv_content.getContext();

            // State 1 and any unlisted value set the spinner INVISIBLE, so it keeps its space;
            // state 3 sets it GONE. Only state 3 makes the retry icon visible and tappable with
            // the message as tag.
            byte state = message.getState();
            if (state == 2) { // 发送中
                roomCharFragmentAdapter_iv_failed.setVisibility(View.GONE);
                roomCharFragmentAdapter_iv_sending.setVisibility(View.VISIBLE);

                roomCharFragmentAdapter_iv_failed.setTag(null);
                roomCharFragmentAdapter_iv_failed.setOnClickListener(null);
            } else if (state == 1) { // 成功
                roomCharFragmentAdapter_iv_sending.setVisibility(View.INVISIBLE);
                roomCharFragmentAdapter_iv_failed.setVisibility(View.GONE);

                roomCharFragmentAdapter_iv_failed.setTag(null);
                roomCharFragmentAdapter_iv_failed.setOnClickListener(null);
            } else if (state == 3) { // 失败
                roomCharFragmentAdapter_iv_sending.setVisibility(View.GONE);
                roomCharFragmentAdapter_iv_failed.setVisibility(View.VISIBLE);

                roomCharFragmentAdapter_iv_failed.setTag(message);
                roomCharFragmentAdapter_iv_failed.setOnClickListener(mClickListener);
            } else {
                roomCharFragmentAdapter_iv_sending.setVisibility(View.INVISIBLE);
                roomCharFragmentAdapter_iv_failed.setVisibility(View.GONE);

                roomCharFragmentAdapter_iv_failed.setTag(null);
                roomCharFragmentAdapter_iv_failed.setOnClickListener(null);
            }

            // Reuse path: only the effects are reapplied, and the skin already on the text view
            // stays.
            if (preMessage != null && TextUtils.equals(preMessage.getChatEffectId(), chatMessage.getChatEffectId())) {
                // 气泡没变，复用已加载的特效
                LoadNinePatchImageUtil.updateTextGravity(contextView);
                Object obj = roomCharFragmentAdapter_betv_content.getTag(R.id.tag_effect);
                if (obj instanceof BubbleLoadInfo) {
                    BubbleLoadInfo info = (BubbleLoadInfo) obj;
                    BubbleResInfo resInfo = info.getBubbleResInfo();
                    // 和当前最新的 一致，并且加载完成了
                    if (TextUtils.equals(chatMessage.getChatEffectId(), info.getBubbleId()) && info.hasAnim() && resInfo != null) {
                        // 上部动画
                        BubbleEffectInfo topEffectInfo = resInfo.getEffectList().get(0);
                        if (info.getVideoItem1() != null && topEffectInfo != null) {
                            roomCharFragmentAdapter_betv_content.setTopEffect(info.getVideoItem1(), topEffectInfo.getEffectIndex());
                        } else {
                            roomCharFragmentAdapter_betv_content.clearTopEffect();
                        }
                        // 底下动画
                        if (resInfo.getEffectList().size() > 1) {
                            BubbleEffectInfo bottomEffectInfo = resInfo.getEffectList().get(1);
                            if (info.getVideoItem2() != null && bottomEffectInfo != null) {
                                roomCharFragmentAdapter_betv_content.setBottomEffect(info.getVideoItem2(), bottomEffectInfo.getEffectIndex());
                            } else {
                                roomCharFragmentAdapter_betv_content.clearBottomEffect();
                            }
                        } else {
                            roomCharFragmentAdapter_betv_content.clearBottomEffect();
                        }
                    } else {
                        roomCharFragmentAdapter_betv_content.clearEffect();
                    }
                } else {
                    roomCharFragmentAdapter_betv_content.clearEffect();
                }

            } else {
                // 气泡变了，重新加载
                roomCharFragmentAdapter_betv_content.setTag(R.id.tag_effect_interceptor, false);
                // Reload path, as in OtherTextHolder: clear the cached info, then either load the
                // remote bubble or fall back to the local green skin.
                roomCharFragmentAdapter_betv_content.setTag(R.id.tag_effect, null);
                String chatEffectId = message.getChatEffectId();
                // Text color passed with the placeholder skin: white for user messages, the system
                // color otherwise.
                int textColor = message.isUser() ? R.color.white : R.color.color_ff583c;

                // Same cancellation rule as the left row; TextUtils.equals also treats two nulls
                // as equal.
                NinePatchLoadConditionChecker checker = () -> !TextUtils.equals(chatMessage.getChatEffectId(), message.getChatEffectId());
                if (chatEffectId != null && !RoomChatFragmentAdapter.this.isOptimizeSateToHideRes) {
                    int bubbleId = 0;
                    try {
                        bubbleId = Integer.parseInt(chatEffectId);
                    } catch (NumberFormatException ignored) {
                    }
                    // An intercepted load here ends with the static green 3x skin.
                    LoadInterceptor interceptor = new LoadInterceptor() {
                        @Override
                        public boolean isInterceptResLoad(String url, boolean animIsClosed) {
                            return animIsClosed && SelfTextHolder.this.isOptimizeSateToHideRes;
                        }

                        @Override
                        public void onLoadCompleteWithIntercept(String url) {
                            SelfTextHolder.this.showCompleteWithIntercept(R.drawable.home_room_chat_bubble_green3x, checker);
                        }
                    };
                    BubbleLoadListener listener = new BubbleLoadListener(interceptor) {

                        @Override
                        public void onLoadComplete(BubbleLoadInfo info) {
                            super.onLoadComplete(info);
                            // Drops results for an id this row no longer shows, and caches
                            // matching ones for the reuse path.
                            if (TextUtils.equals(SelfTextHolder.this.chatMessage.getChatEffectId(), info.getBubbleId())) {
                                roomCharFragmentAdapter_betv_content.setTag(R.id.tag_effect, info);

                                BubbleResInfo resInfo = info.getBubbleResInfo();
                                if (resInfo == null && SelfTextHolder.this.isOptimizeSateToHideRes) {
                                    SelfTextHolder.this.showCompleteWithIntercept(R.drawable.home_room_chat_bubble_green3x, checker);
                                    return;
                                }
                                // Full-skin path, as in the left row. In the fallback branch,
                                // effects are cleared before the placeholder skin is loaded.
                                if (!checker.isCanceled() && info.animIsReady() && resInfo != null) {
                                    // 1. 9Patch
                                    LoadNinePatchImageUtil.load(context, contextView, resInfo.getBubbleFile(), R.drawable.home_room_chat_bubble_green3x, R.color.white, true, checker);
                                    // 2. View
                                    if (info.hasAnim()) {
                                        if (info.getVideoItem1() != null) {
                                            roomCharFragmentAdapter_betv_content.setTopEffect(info.getVideoItem1(), resInfo.getEffectList().get(0).getEffectIndex());
                                        } else {
                                            roomCharFragmentAdapter_betv_content.clearTopEffect();
                                        }
                                        if (info.getVideoItem2() != null && resInfo.getEffectList().size() > 1) {
                                            roomCharFragmentAdapter_betv_content.setBottomEffect(info.getVideoItem2(), resInfo.getEffectList().get(1).getEffectIndex());
                                        } else {
                                            roomCharFragmentAdapter_betv_content.clearBottomEffect();
                                        }
                                    } else {
                                        // As in OtherTextHolder, all effects are cleared when
                                        // there is no animation.
                                        roomCharFragmentAdapter_betv_content.clearEffect();
                                    }
                                } else {
                                    // 先销毁View，然后换成九宫格占位图
                                    roomCharFragmentAdapter_betv_content.clearEffect();
                                    LoadNinePatchImageUtil.loadResNinePatch(context, contextView, R.drawable.home_room_chat_bubble_green3x, true, textColor, checker);
                                }
                            }
                        }
                    };
                    ChatBubbleLoadManager.getLoadManager().loadResource(context, bubbleId, "room", listener, "im", 100, true, true);
                } else {
                    // Local default: effects are cleared first, then the green skin is loaded with
                    // the state-based text color.
                    roomCharFragmentAdapter_betv_content.clearEffect();
                    LoadNinePatchImageUtil.loadResNinePatch(context, contextView, R.drawable.home_room_chat_bubble_green, true, textColor, checker);
                }
            }
        }

        // 加载被拦截时显示静态气泡
        private void showCompleteWithIntercept(int ninePatchRes, NinePatchLoadConditionChecker checker) {
            // Same intercepted-load handling as the left row, with whichever green skin the caller
            // passes.
            roomCharFragmentAdapter_betv_content.setTag(R.id.tag_effect_interceptor, true);
            roomCharFragmentAdapter_betv_content.clearEffect();
            LoadNinePatchImageUtil.load(roomCharFragmentAdapter_betv_content.getContext(), contextView, null, ninePatchRes, R.color.white, true, checker);
        }
    }

    /**
     * Left sticker row: a GIF scaled within the sticker cap and played through a GifImageViewAware
     * that reports loop completion back to this holder.
     */
    private class OtherStickerHolder extends BaseInnerHolder implements AnimationListener {
        private final ImageView roomChatFragmentAdapter_iv_sticker;
        private final GifImageViewAware mImageAware;

        private OtherStickerHolder(View view) {
            super(view);
            roomChatFragmentAdapter_iv_sticker = view.findViewById(R.id.roomChatFragmentAdapter_iv_sticker);
            // The holder itself is the AnimationListener, so onAnimationCompleted below fires for
            // the GIF shown in this view.
            mImageAware = new GifImageViewAware(roomChatFragmentAdapter_iv_sticker, this);
            roomChatFragmentAdapter_iv_sticker.setOnClickListener(mClickListener);
        }

        /**
         * Messages that are not stickers leave the view as it was. The size is the message
         * dimensions times mDipScale, rounded. If either side exceeds mStickerMaxWH, the larger
         * side is set to the cap and the other is scaled to keep the ratio. For example, with a
         * cap of 225 and a scaled size of 300 x 150, width wins: height = 150 / 300 * 225 + 0.5 =
         * 113 and width = 225.
         */
        @Override
        void onBindData(AbsRoomChatMessage message, int position) {
            if (message instanceof RoomChatStickerMessage) {
                RoomChatStickerMessage stickerMessage = (RoomChatStickerMessage) message;
                ViewGroup.LayoutParams params = roomChatFragmentAdapter_iv_sticker.getLayoutParams();
                // Without layout params, the view keeps its size from the layout.
                if (params != null) {
                    int width = (int) (stickerMessage.getEffectImageWidth() * mDipScale + 0.5F);
                    int height = (int) (stickerMessage.getEffectImageHeight() * mDipScale + 0.5F);
                    if (width > mStickerMaxWH || height > mStickerMaxWH) {
                        // Equal sides take the else branch, so a square sticker over the cap ends
                        // at cap x cap.
                        if (width > height) {
                            height = (int) (1.0f * height / width * mStickerMaxWH + 0.5F);
                            width = mStickerMaxWH;
                        } else {
                            width = (int) (1.0f * width / height * mStickerMaxWH + 0.5F);
                            height = mStickerMaxWH;
                        }
                    }
                    params.width = width;
                    params.height = height;
                }
                String url = stickerMessage.getEffectImage();
                ImageLoader.ins().displayGifImage2(url, mImageAware, mStickerOptions, null, null);
            }
        }

        /**
         * Called when a loop ends. It stops the GIF and rewinds to frame 0, so the sticker rests
         * on its first frame until a tap, which mClickListener turns into a replay.
         */
        @Override
        public void onAnimationCompleted(int loopNumber) {
            Drawable drawable = roomChatFragmentAdapter_iv_sticker.getDrawable();
            if (drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                gifDrawable.stop();
                gifDrawable.seekTo(0);
            }
        }
    }

    /**
     * Right sticker row: send-state icons as in SelfTextHolder, then the same sticker sizing and
     * GIF playback as OtherStickerHolder.
     */
    private class SelfStickerHolder extends BaseInnerHolder implements AnimationListener {
        private final ImageView roomChatFragmentAdapter_iv_sticker;
        private final ImageView roomCharFragmentAdapter_iv_failed;
        private final ImageView roomCharFragmentAdapter_iv_sending;
        private final GifImageViewAware mImageAware;

        private SelfStickerHolder(View view) {
            super(view);
            roomChatFragmentAdapter_iv_sticker = view.findViewById(R.id.roomChatFragmentAdapter_iv_sticker);
            roomCharFragmentAdapter_iv_failed = view.findViewById(R.id.roomCharFragmentAdapter_iv_failed);
            roomCharFragmentAdapter_iv_sending = view.findViewById(R.id.roomCharFragmentAdapter_iv_sending);

            mImageAware = new GifImageViewAware(roomChatFragmentAdapter_iv_sticker, this);
            roomChatFragmentAdapter_iv_sticker.setOnClickListener(mClickListener);
        }

        /**
         * The state icons are set before the type check, so they update even for a message that is
         * not a sticker.
         */
        @Override
        void onBindData(AbsRoomChatMessage message, int position) {
            byte state = message.getState();
            if (state == 2) { // 发送中
                roomCharFragmentAdapter_iv_failed.setVisibility(View.GONE);
                roomCharFragmentAdapter_iv_sending.setVisibility(View.VISIBLE);

                roomCharFragmentAdapter_iv_failed.setTag(null);
                roomCharFragmentAdapter_iv_failed.setOnClickListener(null);
            } else if (state == 1) { // 成功
                roomCharFragmentAdapter_iv_sending.setVisibility(View.INVISIBLE);
                roomCharFragmentAdapter_iv_failed.setVisibility(View.GONE);

                roomCharFragmentAdapter_iv_failed.setTag(null);
                roomCharFragmentAdapter_iv_failed.setOnClickListener(null);
            } else if (state == 3) { // 失败
                roomCharFragmentAdapter_iv_sending.setVisibility(View.GONE);
                roomCharFragmentAdapter_iv_failed.setVisibility(View.VISIBLE);

                roomCharFragmentAdapter_iv_failed.setTag(message);
                roomCharFragmentAdapter_iv_failed.setOnClickListener(mClickListener);
            } else {
                roomCharFragmentAdapter_iv_sending.setVisibility(View.INVISIBLE);
                roomCharFragmentAdapter_iv_failed.setVisibility(View.GONE);

                roomCharFragmentAdapter_iv_failed.setTag(null);
                roomCharFragmentAdapter_iv_failed.setOnClickListener(null);
            }
            if (message instanceof RoomChatStickerMessage) {
                RoomChatStickerMessage stickerMessage = (RoomChatStickerMessage) message;
                ViewGroup.LayoutParams params = roomChatFragmentAdapter_iv_sticker.getLayoutParams();
                if (params != null) {
                    int width = (int) (stickerMessage.getEffectImageWidth() * mDipScale + 0.5F);
                    int height = (int) (stickerMessage.getEffectImageHeight() * mDipScale + 0.5F);
                    if (width > mStickerMaxWH || height > mStickerMaxWH) {
                        if (width > height) {
                            height = (int) (1.0f * height / width * mStickerMaxWH + 0.5F);
                            width = mStickerMaxWH;
                        } else {
                            width = (int) (1.0f * width / height * mStickerMaxWH + 0.5F);
                            height = mStickerMaxWH;
                        }
                    }
                    params.width = width;
                    params.height = height;
                }
                String url = stickerMessage.getEffectImage();
                ImageLoader.ins().displayGifImage2(url, mImageAware, mStickerOptions, null, null);
            }
        }

        /**
         * Same rewind-on-completion as the left sticker row.
         */
        @Override
        public void onAnimationCompleted(int loopNumber) {
            Drawable drawable = roomChatFragmentAdapter_iv_sticker.getDrawable();
            if (drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                gifDrawable.stop();
                gifDrawable.seekTo(0);
            }
        }
    }

    /**
     * Left card for a shared accompaniment. A tap on the card reaches onAccompanyShareClick
     * through its tag; the card also registers the shared long-press listener.
     */
    private class OtherAccompanyShareHolder extends BaseInnerHolder {
        private final View accompanyContentLayout;
        private final ImageView singerImage;
        private final BaseTextView accompanyName;
        private final BaseTextView singerName;

        private OtherAccompanyShareHolder(View view) {
            super(view);
            accompanyContentLayout = view.findViewById(R.id.accompany_content_layout);
            accompanyContentLayout.setOnClickListener(mClickListener);
            accompanyContentLayout.setOnLongClickListener(mLongClickListener);
            singerImage = view.findViewById(R.id.singerImage);
            // Clips the avatar to the view's outline.
            singerImage.setClipToOutline(true);
            accompanyName = view.findViewById(R.id.accompanyName);
            singerName = view.findViewById(R.id.singerName);
        }

        /**
         * Only a MemberAccompanyShareMessage fills the card; other messages leave the previous
         * values and tag in place.
         */
        @Override
        void onBindData(AbsRoomChatMessage message, int position) {
            if (message instanceof MemberAccompanyShareMessage) {
                accompanyContentLayout.setTag(message);
                MemberAccompanyShareMessage accompanyShareMessage = (MemberAccompanyShareMessage) message;
                // Both the accompaniment name and the singer name pass through
                // AccompanyConfig.getConvertAccompanyOrSingerName together with the accompaniment
                // id.
                accompanyName.setText(AccompanyConfig.getConvertAccompanyOrSingerName(accompanyShareMessage.getAccompanyId(), accompanyShareMessage.getAccompanyName()));
                singerName.setText(AccompanyConfig.getConvertAccompanyOrSingerName(accompanyShareMessage.getAccompanyId(), accompanyShareMessage.getSingerName()));
                ImageLoader.ins().displayImage(accompanyShareMessage.getSingerAvatar(), singerImage, mAccompanyShareSingerAvatar);
            }
        }
    }

    /**
     * Right version of the accompaniment card, with send-state icons.
     */
    private class SelfAccompanyShareHolder extends BaseInnerHolder {
        private final View accompanyContentLayout;
        private final ImageView singerImage;
        private final BaseTextView accompanyName;
        private final BaseTextView singerName;
        private final ImageView roomCharFragmentAdapter_iv_failed;
        private final ImageView roomCharFragmentAdapter_iv_sending;

        private SelfAccompanyShareHolder(View view) {
            super(view);
            accompanyContentLayout = view.findViewById(R.id.accompany_content_layout);
            accompanyContentLayout.setOnClickListener(mClickListener);
            accompanyContentLayout.setOnLongClickListener(mLongClickListener);
            singerImage = view.findViewById(R.id.singerImage);
            singerImage.setClipToOutline(true);
            accompanyName = view.findViewById(R.id.accompanyName);
            singerName = view.findViewById(R.id.singerName);
            roomCharFragmentAdapter_iv_failed = view.findViewById(R.id.roomCharFragmentAdapter_iv_failed);
            roomCharFragmentAdapter_iv_sending = view.findViewById(R.id.roomCharFragmentAdapter_iv_sending);
        }

        /**
         * Sets the send state first, with the same four-way mapping as the other own rows, then
         * fills the card as in OtherAccompanyShareHolder.
         */
        @Override
        void onBindData(AbsRoomChatMessage message, int position) {
            byte state = message.getState();
            if (state == 2) { // 发送中
                roomCharFragmentAdapter_iv_failed.setVisibility(View.GONE);
                roomCharFragmentAdapter_iv_sending.setVisibility(View.VISIBLE);

                roomCharFragmentAdapter_iv_failed.setTag(null);
                roomCharFragmentAdapter_iv_failed.setOnClickListener(null);
            } else if (state == 1) { // 成功
                roomCharFragmentAdapter_iv_sending.setVisibility(View.INVISIBLE);
                roomCharFragmentAdapter_iv_failed.setVisibility(View.GONE);

                roomCharFragmentAdapter_iv_failed.setTag(null);
                roomCharFragmentAdapter_iv_failed.setOnClickListener(null);
            } else if (state == 3) { // 失败
                roomCharFragmentAdapter_iv_sending.setVisibility(View.GONE);
                roomCharFragmentAdapter_iv_failed.setVisibility(View.VISIBLE);

                roomCharFragmentAdapter_iv_failed.setTag(message);
                roomCharFragmentAdapter_iv_failed.setOnClickListener(mClickListener);
            } else {
                roomCharFragmentAdapter_iv_sending.setVisibility(View.INVISIBLE);
                roomCharFragmentAdapter_iv_failed.setVisibility(View.GONE);

                roomCharFragmentAdapter_iv_failed.setTag(null);
                roomCharFragmentAdapter_iv_failed.setOnClickListener(null);
            }
            if (message instanceof MemberAccompanyShareMessage) {
                accompanyContentLayout.setTag(message);
                MemberAccompanyShareMessage accompanyShareMessage = (MemberAccompanyShareMessage) message;
                accompanyName.setText(AccompanyConfig.getConvertAccompanyOrSingerName(accompanyShareMessage.getAccompanyId(), accompanyShareMessage.getAccompanyName()));
                singerName.setText(AccompanyConfig.getConvertAccompanyOrSingerName(accompanyShareMessage.getAccompanyId(), accompanyShareMessage.getSingerName()));
                ImageLoader.ins().displayImage(accompanyShareMessage.getSingerAvatar(), singerImage, mAccompanyShareSingerAvatar);
            }
        }
    }

    /**
     * Left card for a shared accompaniment group: group name, song count, collect count, cover,
     * and the sharing user's avatar and name.
     */
    private class OtherAccompanyGroupShareHolder extends BaseInnerHolder {
        private final View accompanyContentLayout;
        private final ImageView imgAccompanyGroupImage;
        private final BaseTextView tvAccompanyGroupName;
        private final BaseTextView tvAccompanyNum;
        private final BaseTextView tvAccompanyGroupCollectCount;
        private final ImageView imgAccompanyGroupFrom;
        private final BaseTextView tvAccompanyGroupFromName;

        private OtherAccompanyGroupShareHolder(View view) {
            super(view);
            accompanyContentLayout = view.findViewById(R.id.accompany_content_layout);
            accompanyContentLayout.setOnClickListener(mClickListener);
            accompanyContentLayout.setOnLongClickListener(mLongClickListener);
            imgAccompanyGroupImage = view.findViewById(R.id.imgAccompanyGroupImage);
            imgAccompanyGroupImage.setClipToOutline(true);
            tvAccompanyGroupName = view.findViewById(R.id.tvAccompanyGroupName);
            tvAccompanyNum = view.findViewById(R.id.tvAccompanyNum);
            tvAccompanyGroupCollectCount = view.findViewById(R.id.tvAccompanyGroupCollectCount);
            imgAccompanyGroupFrom = view.findViewById(R.id.imgAccompanyGroupFrom);
            tvAccompanyGroupFromName = view.findViewById(R.id.tvAccompanyGroupFromName);
        }

        @Override
        void onBindData(AbsRoomChatMessage message, int position) {
            // Returns before touching any view when the view has no context or the message is not
            // a group share.
            if (tvAccompanyGroupName.getContext() == null || !(message instanceof MemberAccompanyGroupShareMessage)) {
                return;
            }

            MemberAccompanyGroupShareMessage shareMsg = (MemberAccompanyGroupShareMessage) message;
            accompanyContentLayout.setTag(message);
            tvAccompanyGroupName.setText(shareMsg.getName());
            // The plural form is chosen with a quantity of at least 1, while the number shown
            // stays the real count. For example, 0 songs selects the form for quantity 1 and
            // formats 0 into it.
            tvAccompanyNum.setText(tvAccompanyGroupName.getContext().getResources().getQuantityString(R.plurals.local_song_num, Math.max(1, shareMsg.getBeatNum()), shareMsg.getBeatNum()));
            tvAccompanyGroupCollectCount.setText(tvAccompanyGroupName.getContext().getResources().getQuantityString(R.plurals.share_accompany_group_collect_count, Math.max(1, shareMsg.getCollectNum()), shareMsg.getCollectNum()));
            // An empty or null cover sets the local group drawable directly instead of going
            // through the image loader.
            if (TextUtils.isEmpty(shareMsg.getCover())) {
                imgAccompanyGroupImage.setImageResource(R.drawable.library_group_img_default);
            } else {
                ImageLoader.ins().displayImage(shareMsg.getCover(), imgAccompanyGroupImage, mAccompanyGroupShareCover);
            }
            // The sharing user's avatar reuses the singer-avatar options and placeholder.
            ImageLoader.ins().displayImage(shareMsg.getGroupUserAvatar(), imgAccompanyGroupFrom, mAccompanyShareSingerAvatar);
            tvAccompanyGroupFromName.setText(shareMsg.getGroupUserName());
        }
    }

    /**
     * Right version of the group card, with send-state icons.
     */
    private class SelfAccompanyGroupShareHolder extends BaseInnerHolder {
        private final View accompanyContentLayout;
        private final ImageView imgAccompanyGroupImage;
        private final BaseTextView tvAccompanyGroupName;
        private final BaseTextView tvAccompanyNum;
        private final BaseTextView tvAccompanyGroupCollectCount;
        private final ImageView imgAccompanyGroupFrom;
        private final BaseTextView tvAccompanyGroupFromName;
        private final ImageView roomCharFragmentAdapter_iv_failed;
        private final ImageView roomCharFragmentAdapter_iv_sending;

        private SelfAccompanyGroupShareHolder(View view) {
            super(view);
            accompanyContentLayout = view.findViewById(R.id.accompany_content_layout);
            accompanyContentLayout.setOnClickListener(mClickListener);
            accompanyContentLayout.setOnLongClickListener(mLongClickListener);
            imgAccompanyGroupImage = view.findViewById(R.id.imgAccompanyGroupImage);
            imgAccompanyGroupImage.setClipToOutline(true);
            tvAccompanyGroupName = view.findViewById(R.id.tvAccompanyGroupName);
            tvAccompanyNum = view.findViewById(R.id.tvAccompanyNum);
            tvAccompanyGroupCollectCount = view.findViewById(R.id.tvAccompanyGroupCollectCount);
            imgAccompanyGroupFrom = view.findViewById(R.id.imgAccompanyGroupFrom);
            tvAccompanyGroupFromName = view.findViewById(R.id.tvAccompanyGroupFromName);
            roomCharFragmentAdapter_iv_failed = view.findViewById(R.id.roomCharFragmentAdapter_iv_failed);
            roomCharFragmentAdapter_iv_sending = view.findViewById(R.id.roomCharFragmentAdapter_iv_sending);
        }

        @Override
        void onBindData(AbsRoomChatMessage message, int position) {
            byte state = message.getState();

            if (state == 2) { // 发送中
                roomCharFragmentAdapter_iv_failed.setVisibility(View.GONE);
                roomCharFragmentAdapter_iv_sending.setVisibility(View.VISIBLE);

                roomCharFragmentAdapter_iv_failed.setTag(null);
                roomCharFragmentAdapter_iv_failed.setOnClickListener(null);
            } else if (state == 1) { // 成功
                roomCharFragmentAdapter_iv_sending.setVisibility(View.INVISIBLE);
                roomCharFragmentAdapter_iv_failed.setVisibility(View.GONE);

                roomCharFragmentAdapter_iv_failed.setTag(null);
                roomCharFragmentAdapter_iv_failed.setOnClickListener(null);
            } else if (state == 3) { // 失败
                roomCharFragmentAdapter_iv_sending.setVisibility(View.GONE);
                roomCharFragmentAdapter_iv_failed.setVisibility(View.VISIBLE);

                roomCharFragmentAdapter_iv_failed.setTag(message);
                roomCharFragmentAdapter_iv_failed.setOnClickListener(mClickListener);
            } else {
                roomCharFragmentAdapter_iv_sending.setVisibility(View.INVISIBLE);
                roomCharFragmentAdapter_iv_failed.setVisibility(View.GONE);

                roomCharFragmentAdapter_iv_failed.setTag(null);
                roomCharFragmentAdapter_iv_failed.setOnClickListener(null);
            }

            if (tvAccompanyGroupName.getContext() == null || !(message instanceof MemberAccompanyGroupShareMessage)) {
                return;
            }

            accompanyContentLayout.setTag(message);
            MemberAccompanyGroupShareMessage shareMsg = (MemberAccompanyGroupShareMessage) message;
            tvAccompanyGroupName.setText(shareMsg.getName());
            tvAccompanyNum.setText(tvAccompanyGroupName.getContext().getResources().getQuantityString(R.plurals.local_song_num, Math.max(1, shareMsg.getBeatNum()), shareMsg.getBeatNum()));
            tvAccompanyGroupCollectCount.setText(tvAccompanyGroupName.getContext().getResources().getQuantityString(R.plurals.share_accompany_group_collect_count, Math.max(1, shareMsg.getCollectNum()), shareMsg.getCollectNum()));

            if (TextUtils.isEmpty(shareMsg.getCover())) {
                imgAccompanyGroupImage.setImageResource(R.drawable.library_group_img_default);
            } else {
                ImageLoader.ins().displayImage(shareMsg.getCover(), imgAccompanyGroupImage, mAccompanyGroupShareCover);
            }

            ImageLoader.ins().displayImage(shareMsg.getGroupUserAvatar(), imgAccompanyGroupFrom, mAccompanyShareSingerAvatar);
            tvAccompanyGroupFromName.setText(shareMsg.getGroupUserName());
        }
    }

    /**
     * Sizes the image view between mImageMinWH and mImageMaxWH, loads the image into it and
     * switches the scale type when the bitmap arrives.
     */
    abstract class BaseImageHolder extends BaseInnerHolder {

        BaseImageHolder(View view) {
            super(view);
        }

        /**
         * uploadSucceed selects the display options and the starting scale type. Images not yet
         * confirmed uploaded start CENTER_INSIDE, so the placeholder shows uncropped, and every
         * successful load sets CENTER_CROP. An uploaded image keeps the view's current scale type
         * until its load completes.
         */
        protected void onBindImage(int imageWidth, int imageHeight, String imageUrl, final ImageView imageView, boolean uploadSucceed) {
            configImageViewSize(imageHeight, imageWidth, imageView);
            if (!uploadSucceed) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            ImageLoader.ins().displayImage(imageUrl, imageView, uploadSucceed ? mUploadSucceedOptions : mItemDisplayImageMessageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });
        }

        /**
         * If either side exceeds the max, the longer side becomes the max and the other follows
         * the aspect ratio; smaller images keep their size; then each side is raised to at least
         * the min. With max 240 and min 114: 480 x 960 has ratio 0.5 and gives height 240, width
         * 120. 1000 x 100 gives width 240, height 24, raised to 114. 50 x 50 becomes 114 x 114.
         */
        private void configImageViewSize(int imageHeight, int imageWidth, View imageView) {
            int width, height;
            if (mImageMaxWH < imageHeight || mImageMaxWH < imageWidth) {
                // Float division: a height of 0 with a width over the max gives an infinite ratio,
                // hence width max and height 0, which the min then raises.
                float aspectRatio = 1.0f * imageWidth / imageHeight;
                // 1.0f * mImageMaxWH / mImageMaxWH is 1, so this tests for a portrait shape. A
                // square image over the max takes the else branch and ends at max x max.
                if (aspectRatio < 1.0f * mImageMaxWH / mImageMaxWH) {
                    height = mImageMaxWH;
                    width = (int) (mImageMaxWH * aspectRatio + 0.5F);
                } else {
                    width = mImageMaxWH;
                    height = (int) (mImageMaxWH / aspectRatio + 0.5F);
                }
            } else {
                width = imageWidth;
                height = imageHeight;
            }

            // The min is applied after capping, so an extreme aspect ratio does not keep its
            // shape.
            if (mImageMinWH > height) height = mImageMinWH;
            if (mImageMinWH > width) width = mImageMinWH;
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = height;
            params.width = width;
            imageView.setLayoutParams(params);
        }
    }

    /**
     * Own image row. While uploading it shows the local file with a progress overlay, once
     * uploaded it shows the remote URL, and on failure it shows a retry icon. It subscribes to
     * upload callbacks only while the bound message is sending with a local file.
     */
    private class SelfImageHolder extends BaseImageHolder implements ImageUploadSubscriber {
        private final ImageView roomCharFragmentAdapter_iv_failed;
        private final ImageView imageContentView;
        private final View imageMessageImageUploadMongolia;
        private final CircleProgressTextView imageMessageImageUploadProgress;
        /**
         * Message this holder is subscribed to, if any. It is unsubscribed and cleared at the
         * start of every bind, so a recycled holder stops receiving progress for a message it no
         * longer shows.
         */
        private ImageMessageUploadInterface mSubscribedMessage;

        private SelfImageHolder(View view) {
            super(view);
            roomCharFragmentAdapter_iv_failed = view.findViewById(R.id.roomCharFragmentAdapter_iv_failed);
            imageContentView = view.findViewById(R.id.imageContentView);
            // Rounded outline of 10dp on the image view.
            ViewHelper.setViewOutline(imageContentView, DipPxConversion.dip2px(10), 0);
            imageMessageImageUploadMongolia = view.findViewById(R.id.imageMessageImageUploadMongolia);
            imageMessageImageUploadProgress = view.findViewById(R.id.imageMessageImageUploadProgress);
        }

        @Override
        void onBindData(AbsRoomChatMessage message, int position) {
            if (!(message instanceof MemberImageChatMessage)) return;

            MemberImageChatMessage imageChatMessage = (MemberImageChatMessage) message;
            // Only user messages make the image clickable with the message as tag. Other messages
            // clear the tag, so mClickListener ignores taps on them.
            if (message.isUser()) {
                imageContentView.setTag(message);
                imageContentView.setOnClickListener(mClickListener);
            } else {
                imageContentView.setTag(null);
            }
            // The retry icon is always tagged and clickable, but its visibility is set per state.
            roomCharFragmentAdapter_iv_failed.setTag(message);
            roomCharFragmentAdapter_iv_failed.setOnClickListener(mClickListener);
            if (mSubscribedMessage != null) {
                mSubscribedMessage.unsubscribeUploadState(this);
                mSubscribedMessage = null;
            }

            // Failed: retry icon visible and no overlay. The row shows the local file while the
            // message still has its path, otherwise the image URL, with the not-uploaded options.
            if (imageChatMessage.getState() == 3) { // 失败
                roomCharFragmentAdapter_iv_failed.setVisibility(View.VISIBLE);
                imageMessageImageUploadProgress.setVisibility(View.GONE);
                imageMessageImageUploadMongolia.setVisibility(View.GONE);
                String failedPath = imageChatMessage.getImageFilePath();
                onBindImage(imageChatMessage.getImageWidth(), imageChatMessage.getImageHeight(), failedPath != null ? ImageDownloader.Scheme.FILE.wrap(failedPath) : imageChatMessage.getImageUrl(), imageContentView, false);
            } else if (imageChatMessage.getState() == 1) { // 成功
                // Sent: handled by the same method the upload callback uses, which also hides the
                // overlay, progress and retry icon.
                onUploadStateSucceed(imageChatMessage);
            } else if (imageChatMessage.getState() == 2) { // 发送中
                // Sending with a local file: subscribe, set up the progress view with 0 and 100,
                // show the overlay and load the local file. Sending without a file path changes no
                // views on this bind.
                String imageFilePath = imageChatMessage.getImageFilePath();
                if (imageFilePath != null) {
                    imageChatMessage.subscribeUploadState(this);
                    mSubscribedMessage = imageChatMessage;
                    imageMessageImageUploadProgress.setProgressMax(0, 100);
                    imageMessageImageUploadProgress.setVisibility(View.VISIBLE);
                    imageMessageImageUploadMongolia.setVisibility(View.VISIBLE);
                    roomCharFragmentAdapter_iv_failed.setVisibility(View.GONE);
                    onBindImage(imageChatMessage.getImageWidth(), imageChatMessage.getImageHeight(), ImageDownloader.Scheme.FILE.wrap(imageFilePath), imageContentView, false);
                }
            }
        }

        /**
         * Upload progress callback; the percent goes straight to the progress view.
         */
        @Override
        public void onUploadProgressUpdated(ImageMessageUploadInterface imageMessage, int percent) {
            if (imageMessageImageUploadProgress != null) imageMessageImageUploadProgress.setProgress(percent);
        }

        /**
         * Unsubscribes, swaps in the uploaded image with the succeed options, then hides the
         * progress, overlay and retry icon. onBindData also calls it directly for messages that
         * are already sent.
         */
        @Override
        public void onUploadStateSucceed(ImageMessageUploadInterface imageMessage) {
            imageMessage.unsubscribeUploadState(this);
            onBindImage(imageMessage.getImageWidth(), imageMessage.getImageHeight(), imageMessage.getImageUrl(), imageContentView, true);
            if (imageMessageImageUploadProgress != null) imageMessageImageUploadProgress.setVisibility(View.GONE);
            if (imageMessageImageUploadMongolia != null) imageMessageImageUploadMongolia.setVisibility(View.GONE);
            if (roomCharFragmentAdapter_iv_failed != null) roomCharFragmentAdapter_iv_failed.setVisibility(View.GONE);
        }

        /**
         * Unsubscribes and shows the retry icon; the local image shown while sending stays in
         * place.
         */
        @Override
        public void onUploadStateFailed(ImageMessageUploadInterface imageMessage) {
            imageMessage.unsubscribeUploadState(this);
            if (imageMessageImageUploadProgress != null) imageMessageImageUploadProgress.setVisibility(View.GONE);
            if (imageMessageImageUploadMongolia != null) imageMessageImageUploadMongolia.setVisibility(View.GONE);
            if (roomCharFragmentAdapter_iv_failed != null) roomCharFragmentAdapter_iv_failed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Left image row. It always loads the remote URL with the not-uploaded options. The view is
     * clickable from construction, but a tap reaches the listener only when the tag holds an image
     * message.
     */
    private class OtherImageHolder extends BaseImageHolder {
        private final ImageView imageView;

        private OtherImageHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            imageView.setOnClickListener(mClickListener);
            ViewHelper.setViewOutline(imageView, DipPxConversion.dip2px(10), 0);
        }

        @Override
        void onBindData(AbsRoomChatMessage message, int position) {
            if (!(message instanceof MemberImageChatMessage)) return;

            MemberImageChatMessage imageChatMessage = (MemberImageChatMessage) message;
            // Only user messages get the tag; others clear it, so taps on them are ignored.
            if (message.isUser()) {
                imageView.setTag(message);
                imageView.setOnClickListener(mClickListener);
            } else {
                imageView.setTag(null);
            }
            onBindImage(imageChatMessage.getImageWidth(), imageChatMessage.getImageHeight(), imageChatMessage.getImageUrl(), imageView, false);
        }
    }

    /**
     * Receiver for row events, invoked from the adapter's shared click, long-click and link
     * listeners.
     */
    public interface RoomChatFragmentAdapterListener {
        /**
         * The retry icon of a failed own message was tapped.
         */
        void onMessageResendClick(AbsRoomChatMessage message);

        /**
         * The avatar of a user message was tapped.
         */
        void onUserAvatarClick(AbsRoomChatMessage message);

        /**
         * The avatar of another user's message was long-pressed.
         */
        void onUserAvatarLongClick(AbsRoomChatMessage message);

        /**
         * A user text bubble was long-pressed; view is the bubble that received the press.
         */
        void onMessageLongClick(AbsRoomChatMessage message, View view);

        /**
         * A link inside a message's text was tapped.
         */
        void onMessageLinkClicked(String link);

        /**
         * A family nameplate was tapped; receives the nameplate entity, not the message.
         */
        void onFamilyNameplateClick(FamilyNameplateGroupEntity nameplate);

        /**
         * A single or group share card was tapped; the argument is whichever share message the
         * card holds.
         */
        void onAccompanyShareClick(AbsRoomChatMessage accompanyShareMessage);

        /**
         * An image on either side was tapped; receives the message's image URL and the tapped
         * view.
         */
        void onChatImageClick(String imageUrl, View imageView);
    }

}
