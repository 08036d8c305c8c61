/*
 * Shows a room's chat as a RecyclerView list of text and sticker messages, each split into a
 * "self" or "other" layout by whether the sender's user id is the logged-in user. The message list
 * lives in mMessages and is changed only through refresh, append and update, which lock the
 * adapter's own monitor; append keeps at most 300 entries by dropping the oldest. Binding runs
 * onBindViewHolder → AbsInnerHolder.bindData, which sets the avatar and its listeners by sender
 * type and then hands off to each holder's onBindData. The text holders build the message line
 * through convertGoldenMelodyRoomChatContent, which caches the result on the message. For sender
 * type 2 they also load a chat bubble effect whose callbacks check the holder's current message,
 * so a recycled row ignores results meant for an earlier message. Clicks and long clicks go
 * through two shared listeners that read the message from the view's tag and pass it to
 * AdapterListener.
 */
package com.pelnoren.chunk.controller.adapter.groom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil;
import com.pelnoren.chunk.app.image.NinePatchLoadConditionChecker;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.SimpleGifDisplayer;
import com.pelnoren.chunk.app.image.core.imageaware.GifImageViewAware;
import com.pelnoren.chunk.app.utils.AppUtils;
import com.pelnoren.chunk.app.utils.ClickableSpanTag;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.ChatBubbleView;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.controller.activity.users.medal.show.MedalWallShowActivity;
import com.pelnoren.chunk.model.bubble.BubbleLoadInfo;
import com.pelnoren.chunk.model.bubble.BubbleLoadListener;
import com.pelnoren.chunk.model.bubble.BubbleResInfo;
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager;
import com.pelnoren.chunk.model.bubble.LoadInterceptor;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

/**
 * Holds one mutable message list plus colours, image options and sizes, all resolved once in the
 * constructor and shared by every holder. Holders are inner classes, so they read these fields and
 * the shared click listeners directly.
 */
@SuppressWarnings("unused")
public class GoldenMelodyRoomMainPageChatAdapter extends BaseRecyclerViewAdapter<GoldenMelodyRoomMainPageChatAdapter.AbsInnerHolder> {
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder; any value not
     * listed there is inflated as an "other" text row.
     */
    private static final int TYPE_TEXT_SELF = 0x01;
    private static final int TYPE_TEXT_OTHER = 0x02;
    private static final int TYPE_STICKER_SELF = 0x03;
    private static final int TYPE_STICKER_OTHER = 0x04;

    /**
     * Read once when the adapter is built and copied into each holder on every bind. When true,
     * the bubble interceptors treat a resource found in memory (hasMem) as intercepted and fall
     * back to the default bubble, and a completed load with no bubble resource info also gets the
     * default bubble.
     */
    private final boolean isOptimizeSateToHideRes = OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Grab, 16);
    /**
     * Backing list, stored by reference from refresh, so append adds to and removes from the
     * caller's list. If refresh was given an unmodifiable list, append throws on add/remove. A
     * null list counts as empty.
     */
    private List<AbsRoomChatMessage> mMessages;
    /**
     * Names longer than this are cut to nicknameMaxLength - 1 characters and passed to
     * long_nickname_formatter. With a value below 1, substring(0, nicknameMaxLength - 1) throws
     * for any name longer than the limit.
     */
    private final int mNicknameMaxLength;
    /**
     * Screen width minus 149dp in pixels, e.g. 1080 - 447 = 633 if dip2px(149) yields 447. It is
     * handed to the content builders along with the text paint.
     */
    private final int longWidth;

    /**
     * Content colour for sender type 4 rows.
     */
    private final int mIntoRoomContentColor;
    /**
     * Content colour for sender types 3 and 1.
     */
    private final int mSystemContentColor;
    /**
     * Content colour for sender type 2 and any unlisted sender type.
     */
    private final int mUserContentColor;
    /**
     * Default name colour; sender type 2 messages that carry a chat effect id use white_70
     * instead.
     */
    private final int mUserNicknameColor;
    private final String mSystemAvatar;

    /**
     * Circle-cropped options with the system icon as placeholder, used for sender types 3 and 1.
     */
    private final DisplayImageOptions mSystemOptions;
    /**
     * Circle-cropped options with the default head as placeholder, used for types 2 and 4 and any
     * unlisted type.
     */
    private final DisplayImageOptions mUserOptions;
    /**
     * GIF options for stickers. Unlike the avatar options, they allow a repeated load of the same
     * URI to display again.
     */
    private final DisplayImageOptions mStickerOptions;
    /**
     * Largest side of a sticker box in pixels; the sticker holders scale both sides down so
     * neither exceeds it.
     */
    private final int mStickerMaxWH;
    /**
     * Half the pixel size of 1dp. Sticker dimensions are multiplied by it, e.g. if dip2px(1) is 3
     * the scale is 1.5, and a 100-unit width becomes 150px.
     */
    private final float mDipScale;

    /**
     * Optional receiver of the user actions; while null, the forwarding methods drop every event.
     */
    private AdapterListener mListener;

    /**
     * Replaces the receiver; later clicks go to the new one.
     */
    public void setListener(AdapterListener listener) {
        mListener = listener;
    }

    /**
     * Resolves colours, options and pixel sizes from the given context once. The context itself is
     * not kept.
     */
    public GoldenMelodyRoomMainPageChatAdapter(Context context, int nicknameMaxLength) {
        mNicknameMaxLength = nicknameMaxLength;
        longWidth = DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(149);

        mIntoRoomContentColor = ContextCompat.getColor(context, R.color.main_red);
        mSystemContentColor = ContextCompat.getColor(context, R.color.main_orange);
        mUserContentColor = ContextCompat.getColor(context, R.color.white);
        mUserNicknameColor = ContextCompat.getColor(context, R.color.main_orange);
        mSystemAvatar = "drawable://" + R.drawable.snatch_sing_room_right_system_notification;
        mSystemOptions = LoadImageUtils.getBuilder(R.drawable.snatch_sing_room_right_system_notification)
                .setDuplicateLoadUriToDisplay(false)
                .displayer(new CircleBitmapDisplayer())
                .build();
        mUserOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .setDuplicateLoadUriToDisplay(false)
                .displayer(new CircleBitmapDisplayer())
                .build();
        mStickerOptions = LoadImageUtils.getBuilder(R.drawable.input_expression_dynamic)
                .setDuplicateLoadUriToDisplay(true)
                .gifDisplayer(new SimpleGifDisplayer(1))
                .build();
        mStickerMaxWH = DipPxConversion.dip2px(75);
        mDipScale = DipPxConversion.dip2px(1) / 2f;
    }

    /**
     * Swaps in a new list by reference, without copying it. The old count is read before the swap
     * so the base class's notify gets the previous size next to the new list. Passing null empties
     * the adapter.
     */
    public void refresh(List<AbsRoomChatMessage> sources) {
        synchronized (this) {
            final int count = getItemCount();
            mMessages = sources;
            notify(count);
        }
    }

    /**
     * Adds one message at the end; null is ignored. At 300 or more entries the head is removed
     * first, so a 300-item list drops item 0 (to 299) and the new message lands at index 299.
     */
    public void append(AbsRoomChatMessage message) {
        if (message == null) return;
        synchronized (this) {
            if (mMessages != null) {
                if (mMessages.size() >= 300) {
                    mMessages.remove(0);
                    // Reported before the insert so the RecyclerView's positions match the list at
                    // each step.
                    notifyItemRemoved(0);
                }

                mMessages.add(message);
                notifyItemInserted(mMessages.size() - 1);
            } else {
                // Created on first append when refresh was never called or was given null; this
                // list is then owned by the adapter.
                mMessages = new ArrayList<>();

                mMessages.add(message);
                notifyItemInserted(0);
            }
        }
    }

    /**
     * Redraws the row that holds this exact instance. The search uses ==, not equals, so an equal
     * copy finds nothing and no change is reported.
     */
    public void update(AbsRoomChatMessage message) {
        if (message == null) return;
        synchronized (this) {
            if (mMessages != null) {
                int index = -1;
                for (int i = 0, size = mMessages.size(); i < size; i++) {
                    if (mMessages.get(i) == message) {
                        index = i;
                        break;
                    }
                }

                // Not finding the message is a silent no-op.
                if (index != -1) notifyItemChanged(index);
            }
        }
    }

    /**
     * Inflates the layout for the view type with attachToRoot false, because the RecyclerView
     * attaches the row itself.
     */
    @Override
    public AbsInnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbsInnerHolder holder;
        switch (viewType) {
            case TYPE_TEXT_SELF:
                holder = new SelfTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_golden_melody_main_page_chat_self, parent, false));
                break;

            case TYPE_STICKER_SELF:
                holder = new SelfStickerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_golden_melody_main_page_chat_sticker_self, parent, false));
                break;

            case TYPE_STICKER_OTHER:
                holder = new OtherStickerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_golden_melody_main_page_chat_sticker_other, parent, false));
                break;

            // Type 2 and any unexpected value share the "other" text layout.
            case TYPE_TEXT_OTHER:
            default:
                holder = new OtherTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_golden_melody_main_page_chat_other, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(AbsInnerHolder holder, int position) {
        // Passes the adapter-wide flag with every bind, so each holder's copy matches the
        // adapter's value.
        holder.bindData(getItem(position), position, isOptimizeSateToHideRes);
    }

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
        }

        return TYPE_TEXT_OTHER;
    }

    /**
     * Returns null for a negative position, a missing list or a position past the end, instead of
     * throwing. Unlike getItemCount it does not take the adapter lock.
     */
    public AbsRoomChatMessage getItem(int position) {
        return position >= 0 && mMessages != null && mMessages.size() > position ? mMessages.get(position) : null;
    }

    @Override
    public int getItemCount() {
        // Locks the same monitor as refresh, append and update, so the count is read while no
        // other locked mutation runs.
        synchronized (this) {
            return mMessages == null ? 0 : mMessages.size();
        }
    }

    /**
     * Each of these four forwards only when a listener is set.
     */
    private void onMessageResendClick(AbsRoomChatMessage message) {
        if (mListener != null) mListener.onMessageResendClick(message);
    }

    private void onUserAvatarClick(AbsRoomChatMessage message) {
        if (mListener != null) mListener.onUserAvatarClick(message);
    }

    private void onMessageLongClick(AbsRoomChatMessage message, View view) {
        if (mListener != null) mListener.onMessageLongClick(message, view);
    }

    private void onUserAvatarLongClick(AbsRoomChatMessage message) {
        if (mListener != null) mListener.onUserAvatarLongClick(message);
    }

    /**
     * Callbacks for resend, avatar tap, message long press (with the pressed view) and avatar long
     * press. They fire from the shared click listeners.
     */
    public interface AdapterListener {

        void onMessageResendClick(AbsRoomChatMessage message);

        void onUserAvatarClick(AbsRoomChatMessage message);

        void onMessageLongClick(AbsRoomChatMessage message, View view);

        void onUserAvatarLongClick(AbsRoomChatMessage message);

    }

    /**
     * Base holder for all four row types. It binds the avatar that every layout carries, then
     * calls onBindData. It also records preMessage so an async content build can tell whether the
     * holder has since been rebound.
     */
    public abstract class AbsInnerHolder extends RecyclerView.ViewHolder {
        private final ImageView goldenMelodyMainPageChatAdapter_iv_avatar;
        /**
         * Last message passed to convertGoldenMelodyRoomChatContent; compared by identity inside
         * the medal wall callback.
         */
        private MemberChatMessage preMessage;
        /**
         * Copy of the adapter's flag, set on every bind. The interceptors and load listeners in
         * the text holders read this field.
         */
        protected boolean isOptimizeSateToHideRes;

        public AbsInnerHolder(View itemView) {
            super(itemView);
            goldenMelodyMainPageChatAdapter_iv_avatar = itemView.findViewById(R.id.goldenMelodyMainPageChatAdapter_iv_avatar);
        }

        /**
         * Stores the flag before the null check. A null message returns early, leaving the avatar,
         * its listeners and its tag as the previous bind set them.
         */
        protected void bindData(AbsRoomChatMessage message, int position, boolean isOptimizeSateToHideRes) {
            this.isOptimizeSateToHideRes = isOptimizeSateToHideRes;
            if (message == null) return;
            int senderType = message.getSenderType();
            BaseUserEntity sender = message.getSender();

            String uri;
            // Only type 1 uses the built-in system icon. All other types, type 3 included, load
            // the sender's portrait, or an empty URI when there is no sender.
            if (senderType == 1) {
                uri = mSystemAvatar;
            } else {
                uri = sender == null ? "" : sender.getPortrait();
            }

            // Listeners are set or cleared in every branch because holders are reused; skipping a
            // branch would keep the previous row's handlers. Types 2 and 4 get a tappable avatar,
            // and long press only for someone other than the logged-in user. Types 3, 1 and
            // unlisted types get neither.
            DisplayImageOptions options;
            if (senderType == 2) {
                options = mUserOptions;
                goldenMelodyMainPageChatAdapter_iv_avatar.setOnClickListener(mClickListener);
                // A null sender is treated like the current user: no long press, so
                // onUserAvatarLongClick never gets a message without a sender.
                if (sender == null || BaseUserConfig.ins().isLogin(sender.getUserId())) {
                    goldenMelodyMainPageChatAdapter_iv_avatar.setOnLongClickListener(null);
                } else {
                    goldenMelodyMainPageChatAdapter_iv_avatar.setOnLongClickListener(mLongClickListener);
                }
            } else if (senderType == 4) {
                options = mUserOptions;

                if (sender == null || BaseUserConfig.ins().isLogin(sender.getUserId())) {
                    goldenMelodyMainPageChatAdapter_iv_avatar.setOnLongClickListener(null);
                } else {
                    goldenMelodyMainPageChatAdapter_iv_avatar.setOnLongClickListener(mLongClickListener);
                }

                goldenMelodyMainPageChatAdapter_iv_avatar.setOnClickListener(mClickListener);
            } else if (senderType == 3) {
                // Type 3 pairs the system placeholder options with the sender's portrait URI
                // chosen above.
                options = mSystemOptions;

                goldenMelodyMainPageChatAdapter_iv_avatar.setOnLongClickListener(null);
                goldenMelodyMainPageChatAdapter_iv_avatar.setOnClickListener(null);
            } else if (senderType == 1) {
                options = mSystemOptions;

                goldenMelodyMainPageChatAdapter_iv_avatar.setOnLongClickListener(null);
                goldenMelodyMainPageChatAdapter_iv_avatar.setOnClickListener(null);
            } else {
                options = mUserOptions;

                goldenMelodyMainPageChatAdapter_iv_avatar.setOnLongClickListener(null);
                goldenMelodyMainPageChatAdapter_iv_avatar.setOnClickListener(null);
            }

            // The message goes on the avatar's tag so mClickListener and mLongClickListener can
            // find it. onBindData runs last, after the avatar is fully bound.
            ImageLoader.ins().displayImage(uri, goldenMelodyMainPageChatAdapter_iv_avatar, options);
            goldenMelodyMainPageChatAdapter_iv_avatar.setTag(message);
            onBindData(message, position);
        }

        /**
         * Binds the row's own views; bindData calls it only with a non-null message.
         */
        protected abstract void onBindData(AbsRoomChatMessage message, int position);

        /**
         * Sets the content text for a member message. preMessage is updated before any early
         * return, so a pending medal-wall callback for an older message sees the mismatch. A null
         * message clears the text. A cached result is reused as is. A message with a medal wall
         * entity is built in the buildMedalWall callback; every other message is built at once by
         * convertGoldenMelodyRoomChatContentDef.
         */
        public final void convertGoldenMelodyRoomChatContent(final
                                                             MemberChatMessage message, final int senderType, final Context context, final TextPaint paint, final TextView textView, int longWidth, final int nicknameMaxLength, final int textColor) {
            preMessage = message;

            if (message == null) {
                textView.setText("");
                return;
            }

            // Once the message returns a non-null cache, none of the builders below run; the
            // cached CharSequence, spans included, is set straight away.
            CharSequence cache = message.getGoldenMelodyRoomMessageCache();
            if (cache != null) {
                textView.setText(cache);
                textView.requestLayout();
                return;
            }

            UserExtraEntity userExtraEntity = message.getUserExtra();
            if (userExtraEntity != null) {
                SimpleMedalWallEntity simpleMedalWallEntity = userExtraEntity.getSimpleMedalWallEntity();
                if (simpleMedalWallEntity != null) {
                    // The callback gets whether a medal wall was built and its view. The text is
                    // set and cached only if this holder is still showing the same message
                    // instance.
                    AppUtils.buildMedalWall(textView.getContext(), simpleMedalWallEntity, (hasMedalWall, view) -> {
                        // ignore the result if the holder was rebound to another message meanwhile
                        if (preMessage == message) {
                            CharSequence contentString;

                            // Type 2 starts from the VIP-icon nickname built by AppUtils in the
                            // name colour, then may add the level span, then a coloured colon,
                            // then the message body.
                            if (senderType == 2) {
                                Resources resources = context.getResources();
                                SpannableStringBuilder spannableStringBuilder = AppUtils.buildVipIconNickname(textView, message.getSender(), textColor, nicknameMaxLength);
                                contentString = spannableStringBuilder;

                                // The level span gets a clickable span over exactly its own range.
                                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colon and body appended next
                                // from joining the link.
                                if (hasMedalWall) {
                                    SpannableStringBuilder levelSpan = AppUtils.buildLevelSpannableString(view);
                                    final int start = spannableStringBuilder.length();
                                    spannableStringBuilder.append(levelSpan);
                                    spannableStringBuilder.setSpan(new ClickableSpanTag(){
                                        @Override
                                        public void onClick(@NonNull View view) {
                                            // Reads the medal wall entity from the message again
                                            // at tap time, so if it is gone by then the tap does
                                            // nothing.
                                            UserExtraEntity userExtraEntity = message.getUserExtra();
                                            if (userExtraEntity != null) {
                                                SimpleMedalWallEntity simpleMedalWallEntity = userExtraEntity.getSimpleMedalWallEntity();
                                                if (simpleMedalWallEntity != null) {
                                                    MedalWallShowActivity.Companion
                                                            .openActivity(simpleMedalWallEntity,
                                                                    false, message.getSender(), view.getContext());
                                                }
                                            }
                                        }

                                        @Override
                                        public void updateDrawState(@NonNull TextPaint ds) {
                                            // Forces an underline on the level badge link.
                                            ds.setUnderlineText(true);
                                        }
                                    }, start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                // The colon is the last character at this point, so the span
                                // covers length-1..length. With an exclusive end, the body
                                // appended next is not coloured.
                                spannableStringBuilder.append(resources.getString(R.string.colon));
                                spannableStringBuilder.setSpan(new ForegroundColorSpan(textColor), spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                spannableStringBuilder.append(message.getMessage());
                            } else if (senderType == 4) {
                                // Entry-style type 4 shows only the body, with no name or colon.
                                contentString = message.getMessage();
                            } else if (senderType == 1) {
                                // Type 1 uses the localized "system" string as its name, with the
                                // same truncation and optional level span as type 2, but with no
                                // colour span on the colon.
                                Resources resources = context.getResources();
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                                contentString = spannableStringBuilder;

                                String systemNickname = resources.getString(R.string.system);

                                // Example: a limit of 5 and a 7-character name fail the length
                                // check, so substring(0, 4) keeps 4 characters and
                                // long_nickname_formatter wraps them.
                                String text = systemNickname.length() > nicknameMaxLength ? resources.getString(R.string.long_nickname_formatter, systemNickname.substring(0, nicknameMaxLength - 1)) : systemNickname;
                                spannableStringBuilder.append(text);

                                if (hasMedalWall) {
                                    SpannableStringBuilder levelSpan = AppUtils.buildLevelSpannableString(view);
                                    final int start = spannableStringBuilder.length();
                                    spannableStringBuilder.append(levelSpan);
                                    spannableStringBuilder.setSpan(new ClickableSpanTag(){

                                        @Override
                                        public void onClick(@NonNull View view) {
                                            UserExtraEntity userExtraEntity = message.getUserExtra();
                                            if (userExtraEntity != null) {
                                                SimpleMedalWallEntity simpleMedalWallEntity = userExtraEntity.getSimpleMedalWallEntity();
                                                if (simpleMedalWallEntity != null) {
                                                    MedalWallShowActivity.Companion
                                                            .openActivity(simpleMedalWallEntity, false, message.getSender(), view.getContext());
                                                }
                                            }
                                        }

                                        @Override
                                        public void updateDrawState(@NonNull TextPaint ds) {
                                            ds.setUnderlineText(true);
                                        }
                                    }, start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                spannableStringBuilder.append(resources.getString(R.string.colon));
                                spannableStringBuilder.append(message.getMessage());
                            } else if (senderType == 3) {
                                Resources resources = context.getResources();
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

                                BaseUserEntity sender = message.getSender();
                                // A missing sender gives an empty name, so the line starts with
                                // the colon.
                                String nickname = sender == null ? "" : sender.getNickname();
                                String text = nickname.length() > nicknameMaxLength ?
                                        resources.getString(R.string.long_nickname_formatter, nickname.substring(0, nicknameMaxLength - 1)) : nickname;
                                spannableStringBuilder.append(text);

                                if (hasMedalWall) {
                                    SpannableStringBuilder levelSpan = AppUtils.buildLevelSpannableString(view);
                                    final int start = spannableStringBuilder.length();
                                    spannableStringBuilder.append(levelSpan);
                                    spannableStringBuilder.setSpan(new ClickableSpanTag(){
                                        @Override
                                        public void onClick(@NonNull View view) {
                                            UserExtraEntity userExtraEntity = message.getUserExtra();
                                            if (userExtraEntity != null) {
                                                SimpleMedalWallEntity simpleMedalWallEntity = userExtraEntity.getSimpleMedalWallEntity();
                                                if (simpleMedalWallEntity != null) {
                                                    MedalWallShowActivity.Companion
                                                            .openActivity(simpleMedalWallEntity,
                                                                    false, message.getSender(), view.getContext());
                                                }
                                            }
                                        }

                                        @Override
                                        public void updateDrawState(@NonNull TextPaint ds) {
                                            ds.setUnderlineText(true);
                                        }
                                    }, start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                spannableStringBuilder.append(resources.getString(R.string.colon));
                                spannableStringBuilder.append(message.getMessage());
                                contentString = spannableStringBuilder.toString();
                            } else {
                                //其他情况
                                contentString = message.getMessage();
                            }
                            // requestLayout runs after setText because the line length, and so the
                            // row height, may change. Caching happens only inside the guard, so a
                            // stale callback never writes the cache.
                            textView.setText(contentString);
                            textView.requestLayout();
                            message.saveGoldenMelodyRoomMessageCache(contentString);
                        }
                    });
                } else {
                    // No medal wall entity: the synchronous default builder runs. It also writes
                    // the cache.
                    GoldenMelodyRoomMainPageChatAdapter.this.convertGoldenMelodyRoomChatContentDef(message, senderType, context, paint, textView, longWidth, nicknameMaxLength, textColor);
                }
            } else {
                GoldenMelodyRoomMainPageChatAdapter.this.convertGoldenMelodyRoomChatContentDef(message, senderType, context, paint, textView, longWidth, nicknameMaxLength, textColor);
            }
        }
    }

    /**
     * Row for the user's own text messages: content bubble plus sending/failed indicators.
     * chatMessage always holds the message currently bound; the load checkers compare it with the
     * message captured at load time.
     */
    class SelfTextHolder extends AbsInnerHolder {
        private final ChatBubbleView goldenMelodyMainPageChatAdapter_tv_text;
        private final ImageView goldenMelodyMainPageChatAdapter_iv_failed;
        private final ImageView goldenMelodyMainPageChatAdapter_iv_sending;
        private MemberChatMessage chatMessage;

        public SelfTextHolder(View itemView) {
            super(itemView);
            goldenMelodyMainPageChatAdapter_tv_text = itemView.findViewById(R.id.goldenMelodyMainPageChatAdapter_tv_text);
            goldenMelodyMainPageChatAdapter_tv_text.getContextView().setMovementMethod(LinkMovementMethod.getInstance());
            goldenMelodyMainPageChatAdapter_iv_failed = itemView.findViewById(R.id.goldenMelodyMainPageChatAdapter_iv_failed);
            goldenMelodyMainPageChatAdapter_iv_sending = itemView.findViewById(R.id.goldenMelodyMainPageChatAdapter_iv_sending);
        }

        @Override
        protected void onBindData(AbsRoomChatMessage absMessage, int position) {
            // Only MemberChatMessage has content here; other types leave the bubble as it was.
            if (!(absMessage instanceof MemberChatMessage)) {
                return;
            }
            MemberChatMessage message = (MemberChatMessage) absMessage;
            // The previously bound message is kept so the bubble can be reused when the effect id
            // has not changed.
            MemberChatMessage preMessage = chatMessage;
            this.chatMessage = message;
            int senderType = message.getSenderType();
            goldenMelodyMainPageChatAdapter_tv_text.setTag(message);

            final Context context = goldenMelodyMainPageChatAdapter_tv_text.getContext();
            String chatEffectId = message.getChatEffectId();
            int nameColor;
            // white_70 applies only to type 2 messages that carry an effect id; every other case
            // uses the default orange name colour.
            if (chatEffectId == null || senderType != 2) {
                nameColor = mUserNicknameColor;
            } else {
                nameColor = ContextCompat.getColor(context, R.color.white_70);
            }


            BaseEmojiTextView tv = goldenMelodyMainPageChatAdapter_tv_text.getContextView();
            convertGoldenMelodyRoomChatContent(message, senderType, context, tv.getPaint(), tv, longWidth, mNicknameMaxLength, nameColor);
            // Types other than 2 drop any bubble effect and reset the background before their own
            // shape is set further down.
            if (senderType != 2) {
                goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                tv.setBackgroundResource(R.drawable.empty_bubble_s);
            }
            // Type 2 sits flush at the start (no margin) with 1dp vertical padding, leaving room
            // for the nine-patch bubble.
            if (senderType == 2) {
                setStartMargin(0);
                itemView.setPadding(dp12PxValue, DipPxConversion.dip2px(1), dp59PxValue, DipPxConversion.dip2px(1));
                tv.setTextColor(mUserContentColor);

                goldenMelodyMainPageChatAdapter_tv_text.setOnLongClickListener(mLongClickListener);
                // Same effect id as the previous bind: no new load. TextUtils.equals treats two
                // nulls as equal, so two messages without an effect id also take this branch;
                // tag_effect was then set to null, so the effects are cleared below.
                if (preMessage != null
                        && TextUtils.equals(preMessage.getChatEffectId(), chatMessage.getChatEffectId())) {
                    LoadNinePatchImageUtil.updateTextGravity(tv);
                    // The previous row had a shape background, so the default nine-patch bubble
                    // has to be loaded again. A previous type 2 row already has the right bubble,
                    // and only its animated effects are restored.
                    if (preMessage.getSenderType() != 2) {
                        tv.setBackgroundResource(R.drawable.empty_bubble_s);
                        // Reports the load as cancelled once the holder shows a different message
                        // type or effect id. chatMessage is read live at check time; message is
                        // the captured one.
                        NinePatchLoadConditionChecker loadConditionChecker = () -> chatMessage == null
                                || chatMessage.getSenderType() != message.getSenderType()
                                || !Objects.equals(chatMessage.getChatEffectId(), message.getChatEffectId());
                        goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                        LoadNinePatchImageUtil.loadResNinePatch(context, tv, R.drawable.grab_bubble_default3x, false, R.color.yc_main, loadConditionChecker);
                    } else {
                        // tag_effect holds the BubbleLoadInfo stored by the last completed load on
                        // this view. Its effects are re-applied only if its id matches, it has
                        // animation and resource info exists.
                        final Object o = goldenMelodyMainPageChatAdapter_tv_text.getTag(R.id.tag_effect);
                        if (o instanceof BubbleLoadInfo) {
                            BubbleLoadInfo effectInfo = (BubbleLoadInfo) o;
                            BubbleResInfo info = effectInfo.getBubbleResInfo();
                            if (TextUtils.equals(chatMessage.getChatEffectId(), effectInfo.getBubbleId())
                                    && effectInfo.hasAnim() && info != null) {

                                if (effectInfo.getVideoItem1() != null) {
                                    // A non-null first video item expects the effect list to have
                                    // an element 0; the second item is used only when the list has
                                    // more than one.
                                    goldenMelodyMainPageChatAdapter_tv_text.setTopEffect(effectInfo.getVideoItem1(), info.getEffectList().get(0).getEffectIndex());
                                } else {
                                    goldenMelodyMainPageChatAdapter_tv_text.clearTopEffect();
                                }

                                if (effectInfo.getVideoItem2() != null && info.getEffectList().size() > 1) {
                                    goldenMelodyMainPageChatAdapter_tv_text.setBottomEffect(effectInfo.getVideoItem2(), info.getEffectList().get(1).getEffectIndex());
                                } else {
                                    goldenMelodyMainPageChatAdapter_tv_text.clearBottomEffect();
                                }
                            } else {
                                goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                            }
                        } else {
                            goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                        }
                    }
                } else {
                    // New or changed effect id: the interceptor flag and the stored load info are
                    // reset first, so the reuse branch cannot pick up data from the old bubble.
                    goldenMelodyMainPageChatAdapter_tv_text.setTag(R.id.tag_effect_interceptor, false);
                    if (preMessage != null && preMessage.getSenderType() != 2) {
                        tv.setBackgroundResource(R.drawable.empty_bubble_s);
                    }
                    // This checker compares the sender type and the effect id when deciding
                    // whether the load is still wanted.
                    NinePatchLoadConditionChecker loadConditionChecker = () -> chatMessage == null
                            || chatMessage.getSenderType() != message.getSenderType()
                            || !Objects.equals(chatMessage.getChatEffectId(), message.getChatEffectId());

                    goldenMelodyMainPageChatAdapter_tv_text.setTag(R.id.tag_effect, null);
                    if (chatEffectId != null) {
                        // A non-numeric id leaves effectId at 0, and the load below still runs
                        // with 0.
                        int effectId = 0;
                        try {
                            effectId = Integer.parseInt(chatEffectId);
                        } catch (NumberFormatException ignore) {

                        }
                        BaseEmojiTextView finalTv = tv;
                        LoadInterceptor interceptor = new LoadInterceptor() {

                            @Override
                            public boolean isInterceptResLoad(String simpleKey, boolean hasMem) {
                                // Intercepts only when the resource is already in memory and the
                                // flag is set; the completion handler then shows the default
                                // bubble in white and clears effects.
                                return hasMem && isOptimizeSateToHideRes;
                            }

                            @Override
                            public void onLoadCompleteWithIntercept(String simpleKey) {
                                goldenMelodyMainPageChatAdapter_tv_text.setTag(R.id.tag_effect_interceptor, true);
                                goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                                LoadNinePatchImageUtil.load(context, finalTv, null, R.drawable.grab_bubble_default3x, R.color.white, false, loadConditionChecker);
                            }
                        };
                        BubbleLoadListener listener = new BubbleLoadListener(interceptor) {
                            @Override
                            public void onLoadComplete(BubbleLoadInfo info) {
                                super.onLoadComplete(info);
                                if (info.getBubbleId().equals(chatMessage.getChatEffectId())) {
                                    goldenMelodyMainPageChatAdapter_tv_text.setTag(R.id.tag_effect, info);
                                    BubbleResInfo bubbleResInfo = info.getBubbleResInfo();
                                    // With the flag set, missing resource info falls back to the
                                    // default bubble in white and marks the view as intercepted.
                                    if (bubbleResInfo == null && isOptimizeSateToHideRes) {
                                        goldenMelodyMainPageChatAdapter_tv_text.setTag(R.id.tag_effect_interceptor, true);
                                        goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                                        LoadNinePatchImageUtil.load(context, finalTv, null, R.drawable.grab_bubble_default3x, R.color.white, false, loadConditionChecker);
                                        return;
                                    }
                                    // Animation not ready, a rebound holder or missing resource
                                    // info: fall back to the default nine-patch tinted yc_main,
                                    // with no effects.
                                    if (!info.animIsReady() || loadConditionChecker.isCanceled() || bubbleResInfo == null) {
                                        goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                                        LoadNinePatchImageUtil.loadResNinePatch(context, finalTv, R.drawable.grab_bubble_default3x, false, R.color.yc_main, loadConditionChecker);
                                        return;
                                    }

                                    // Loads the bubble file with the default nine-patch as
                                    // fallback, then sets the top and bottom video effects from
                                    // effect list indices 0 and 1.
                                    LoadNinePatchImageUtil.load(context, finalTv, bubbleResInfo.getBubbleFile(), R.drawable.grab_bubble_default3x, R.color.white, false, loadConditionChecker);

                                    if (info.hasAnim()) {
                                        if (info.getVideoItem1() != null) {
                                            goldenMelodyMainPageChatAdapter_tv_text.setTopEffect(info.getVideoItem1(), bubbleResInfo.getEffectList().get(0).getEffectIndex());
                                        } else {
                                            goldenMelodyMainPageChatAdapter_tv_text.clearTopEffect();
                                        }

                                        if (info.getVideoItem2() != null && bubbleResInfo.getEffectList().size() > 1) {
                                            goldenMelodyMainPageChatAdapter_tv_text.setBottomEffect(info.getVideoItem2(), bubbleResInfo.getEffectList().get(1).getEffectIndex());
                                        } else {
                                            goldenMelodyMainPageChatAdapter_tv_text.clearBottomEffect();
                                        }
                                    } else {
                                        goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                                    }
                                }
                            }
                        };
                        // Request for the effect's bubble resources; the listener above handles
                        // the result.
                        ChatBubbleLoadManager
                                .getLoadManager()
                                .loadResource(context, effectId, "grabRoom",
                                        listener, "im", 100, false, true);
                    } else {
                        // No effect id: plain default bubble tinted yc_main, with no effects.
                        goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                        LoadNinePatchImageUtil.loadResNinePatch(context, tv, R.drawable.grab_bubble_default3x, false, R.color.yc_main, loadConditionChecker);
                    }
                }
            } else if (senderType == 4) {
                // Type 4: 5dp start margin and vertical padding, red content text, long press
                // allowed. The radius-10 or radius-15 shape is chosen by the message's multi-line
                // flag.
                setStartMargin(dp5PxValue);
                itemView.setPadding(dp12PxValue, dp5PxValue, dp59PxValue, dp5PxValue);
                tv.setTextColor(mIntoRoomContentColor);

                goldenMelodyMainPageChatAdapter_tv_text.setOnLongClickListener(mLongClickListener);
                tv.setBackgroundResource(message.isGoldenMelodyRoomMessageCacheMultiLines() ? R.drawable.shape_solid_mainred14_stroke_none_radius_10dp : R.drawable.shape_solid_mainred14_stroke_none_radius_15dp);
            } else if (senderType == 3) {
                // Type 3: orange text, no long press, orange shape chosen by the multi-line flag.
                setStartMargin(dp5PxValue);
                itemView.setPadding(dp12PxValue, dp5PxValue, dp59PxValue, dp5PxValue);
                tv.setTextColor(mSystemContentColor);

                goldenMelodyMainPageChatAdapter_tv_text.setOnLongClickListener(null);
                tv.setBackgroundResource(message.isGoldenMelodyRoomMessageCacheMultiLines() ? R.drawable.shape_solid_mainorange14_stroke_none_radius_10dp : R.drawable.shape_solid_mainorange14_stroke_none_radius_15dp);
            } else if (senderType == 1) {
                // Type 1 is styled the same as type 3.
                setStartMargin(dp5PxValue);
                itemView.setPadding(dp12PxValue, dp5PxValue, dp59PxValue, dp5PxValue);
                tv.setTextColor(mSystemContentColor);

                goldenMelodyMainPageChatAdapter_tv_text.setOnLongClickListener(null);
                tv.setBackgroundResource(message.isGoldenMelodyRoomMessageCacheMultiLines() ? R.drawable.shape_solid_mainorange14_stroke_none_radius_10dp : R.drawable.shape_solid_mainorange14_stroke_none_radius_15dp);
            } else {
                // Unlisted types: white text, no long press, deep purple shape chosen by the
                // multi-line flag.
                setStartMargin(dp5PxValue);
                itemView.setPadding(dp12PxValue, dp5PxValue, dp59PxValue, dp5PxValue);
                tv.setTextColor(mUserContentColor);

                goldenMelodyMainPageChatAdapter_tv_text.setOnLongClickListener(null);
                tv.setBackgroundResource(message.isGoldenMelodyRoomMessageCacheMultiLines() ? R.drawable.shape_solid_deeppurple3_radius_10dp : R.drawable.shape_solid_deeppurple3_radius_15dp);
            }

            // 2 shows the sending spinner, 3 shows the failed icon, and 1 and any other value hide
            // both. Only state 3 tags the failed icon with the message and makes it clickable, so
            // a tap resends exactly that message; every other state clears the tag and listener so
            // a recycled row cannot resend an old one.
            byte state = message.getState();
            if (state == 2) {
                goldenMelodyMainPageChatAdapter_iv_failed.setVisibility(View.GONE);
                goldenMelodyMainPageChatAdapter_iv_sending.setVisibility(View.VISIBLE);

                goldenMelodyMainPageChatAdapter_iv_failed.setTag(null);
                goldenMelodyMainPageChatAdapter_iv_failed.setOnClickListener(null);
            } else if (state == 1) {
                goldenMelodyMainPageChatAdapter_iv_sending.setVisibility(View.GONE);
                goldenMelodyMainPageChatAdapter_iv_failed.setVisibility(View.GONE);

                goldenMelodyMainPageChatAdapter_iv_failed.setTag(null);
                goldenMelodyMainPageChatAdapter_iv_failed.setOnClickListener(null);
            } else if (state == 3) {
                goldenMelodyMainPageChatAdapter_iv_sending.setVisibility(View.GONE);
                goldenMelodyMainPageChatAdapter_iv_failed.setVisibility(View.VISIBLE);

                goldenMelodyMainPageChatAdapter_iv_failed.setTag(message);
                goldenMelodyMainPageChatAdapter_iv_failed.setOnClickListener(mClickListener);
            } else {
                goldenMelodyMainPageChatAdapter_iv_sending.setVisibility(View.GONE);
                goldenMelodyMainPageChatAdapter_iv_failed.setVisibility(View.GONE);

                goldenMelodyMainPageChatAdapter_iv_failed.setTag(null);
                goldenMelodyMainPageChatAdapter_iv_failed.setOnClickListener(null);
            }
        }

        /**
         * These initializers run when the holder is constructed, right after the super
         * constructor, before any bind reads them.
         */
        private final int dp5PxValue = DipPxConversion.dip2px(5);
        private final int dp12PxValue = DipPxConversion.dip2px(12);
        private final int dp59PxValue = DipPxConversion.dip2px(59);

        /**
         * The bubble's parent in this layout must be a RelativeLayout, or the cast throws. Setting
         * the params back makes the margin change take effect.
         */
        private void setStartMargin(int pxValue) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) goldenMelodyMainPageChatAdapter_tv_text.getLayoutParams();
            layoutParams.setMarginStart(pxValue);
            goldenMelodyMainPageChatAdapter_tv_text.setLayoutParams(layoutParams);
        }
    }

    /**
     * Row for other users' text messages. Same content and bubble logic as the self row, with no
     * send-state indicators, a 25dp start margin and 87dp end padding for type 2, and a 30dp
     * margin for the rest.
     */
    class OtherTextHolder extends AbsInnerHolder {
        private final ChatBubbleView goldenMelodyMainPageChatAdapter_tv_text;
        private MemberChatMessage chatMessage;

        public OtherTextHolder(View itemView) {
            super(itemView);
            goldenMelodyMainPageChatAdapter_tv_text = itemView.findViewById(R.id.goldenMelodyMainPageChatAdapter_tv_text);
            goldenMelodyMainPageChatAdapter_tv_text.getContextView().setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        protected void onBindData(AbsRoomChatMessage absMessage, int position) {
            // Non-member messages leave the content unchanged.
            if (!(absMessage instanceof MemberChatMessage)) {
                return;
            }
            MemberChatMessage message = (MemberChatMessage) absMessage;
            // Previous binding, used to decide whether the current bubble can be kept.
            MemberChatMessage preMessage = chatMessage;
            this.chatMessage = message;
            int senderType = message.getSenderType();
            goldenMelodyMainPageChatAdapter_tv_text.setTag(message);

            final Context context = goldenMelodyMainPageChatAdapter_tv_text.getContext();
            String chatEffectId = message.getChatEffectId();
            int nameColor;
            // Same name colour rule as the self row.
            if (chatEffectId == null || senderType != 2) {
                nameColor = mUserNicknameColor;
            } else {
                nameColor = ContextCompat.getColor(context, R.color.white_70);
            }

            BaseEmojiTextView tv = goldenMelodyMainPageChatAdapter_tv_text.getContextView();
            convertGoldenMelodyRoomChatContent(message, senderType, context, tv.getPaint(), tv, longWidth, mNicknameMaxLength, nameColor);
            // Non-type-2 rows drop effects and reset the background before styling.
            if (senderType != 2) {
                goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                tv.setBackgroundResource(R.drawable.empty_bubble_s);
            }
            if (senderType == 2) {
                // Type 2 gets a 25dp start margin and 87dp end padding with 1dp vertical padding.
                setStartMargin(dp25PxValue);
                itemView.setPadding(dp12PxValue, DipPxConversion.dip2px(1), dp87PxValue, DipPxConversion.dip2px(1));

                tv.setTextColor(mUserContentColor);

                goldenMelodyMainPageChatAdapter_tv_text.setOnLongClickListener(mLongClickListener);
                // Same effect id (or both null) as the previous bind: no new bubble load, only
                // restoration.
                if (preMessage != null
                        && TextUtils.equals(preMessage.getChatEffectId(), chatMessage.getChatEffectId())) {
                    LoadNinePatchImageUtil.updateTextGravity(tv);
                    // The previous row had a shape background, so the default nine-patch is loaded
                    // first and effects are cleared afterwards.
                    if (preMessage.getSenderType() != 2) {
                        tv.setBackgroundResource(R.drawable.empty_bubble_s);
                        NinePatchLoadConditionChecker loadConditionChecker = () -> chatMessage == null
                                || chatMessage.getSenderType() != message.getSenderType()
                                || !Objects.equals(chatMessage.getChatEffectId(), message.getChatEffectId());

                        LoadNinePatchImageUtil.loadResNinePatch(context, tv, R.drawable.grab_bubble_default3x, false, R.color.yc_main, loadConditionChecker);
                        goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                    } else {
                        // Reuses the BubbleLoadInfo stored by an earlier completed load if its id
                        // still matches and it has animation and resource info.
                        final Object o = goldenMelodyMainPageChatAdapter_tv_text.getTag(R.id.tag_effect);
                        if (o instanceof BubbleLoadInfo) {
                            BubbleLoadInfo effectInfo = (BubbleLoadInfo) o;
                            BubbleResInfo info = effectInfo.getBubbleResInfo();
                            if (TextUtils.equals(chatMessage.getChatEffectId(), effectInfo.getBubbleId())
                                    && effectInfo.hasAnim() && info != null) {

                                if (effectInfo.getVideoItem1() != null) {
                                    goldenMelodyMainPageChatAdapter_tv_text.setTopEffect(effectInfo.getVideoItem1(), info.getEffectList().get(0).getEffectIndex());
                                } else {
                                    goldenMelodyMainPageChatAdapter_tv_text.clearTopEffect();
                                }

                                if (effectInfo.getVideoItem2() != null && info.getEffectList().size() > 1) {
                                    goldenMelodyMainPageChatAdapter_tv_text.setBottomEffect(effectInfo.getVideoItem2(), info.getEffectList().get(1).getEffectIndex());
                                } else {
                                    goldenMelodyMainPageChatAdapter_tv_text.clearBottomEffect();
                                }
                            } else {
                                goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                            }
                        } else {
                            goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                        }
                    }
                } else {
                    // Effect id changed: clear the interceptor flag and the stored info before the
                    // new load.
                    goldenMelodyMainPageChatAdapter_tv_text.setTag(R.id.tag_effect_interceptor, false);
                    if (preMessage != null && preMessage.getSenderType() != 2) {
                        tv.setBackgroundResource(R.drawable.empty_bubble_s);
                    }
                    goldenMelodyMainPageChatAdapter_tv_text.setTag(R.id.tag_effect, null);
                    // Cancelled once the holder shows a different message type or effect id.
                    NinePatchLoadConditionChecker loadConditionChecker = () -> chatMessage == null
                            || chatMessage.getSenderType() != message.getSenderType()
                            || !Objects.equals(chatMessage.getChatEffectId(), message.getChatEffectId());
                    if (chatEffectId != null) {
                        int effectId = 0;
                        try {
                            // A non-numeric id leaves effectId at 0, and the load still runs with
                            // 0.
                            effectId = Integer.parseInt(chatEffectId);
                        } catch (NumberFormatException ignore) {

                        }
                        BaseEmojiTextView finalTv = tv;
                        LoadInterceptor interceptor = new LoadInterceptor() {

                            @Override
                            public boolean isInterceptResLoad(String simpleKey, boolean hasMem) {
                                // Same interception rule as the self row: a memory hit plus the
                                // flag.
                                return hasMem && isOptimizeSateToHideRes;
                            }

                            @Override
                            public void onLoadCompleteWithIntercept(String simpleKey) {
                                goldenMelodyMainPageChatAdapter_tv_text.setTag(R.id.tag_effect_interceptor, true);
                                goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                                LoadNinePatchImageUtil.load(context, finalTv, null, R.drawable.grab_bubble_default3x, R.color.white, false, loadConditionChecker);
                            }
                        };
                        ChatBubbleLoadManager
                                .getLoadManager()
                                .loadResource(context, effectId, "grabRoom",
                                        new BubbleLoadListener(interceptor) {
                                            @Override
                                            public void onLoadComplete(BubbleLoadInfo info) {
                                                super.onLoadComplete(info);
                                                if (TextUtils.equals(info.getBubbleId(), chatMessage.getChatEffectId())) {
                                                    goldenMelodyMainPageChatAdapter_tv_text.setTag(R.id.tag_effect, info);
                                                    // A ready animation with resource info loads the
                                                    // bubble file and its effects; missing resource info
                                                    // falls back to the tinted default.
                                                    if (info.animIsReady()) {
                                                        BubbleResInfo bubbleResInfo = info.getBubbleResInfo();
                                                        if (bubbleResInfo != null) {
                                                            LoadNinePatchImageUtil.load(context, finalTv, bubbleResInfo.getBubbleFile(), R.drawable.grab_bubble_default3x, R.color.white, false, loadConditionChecker);
                                                            if (info.hasAnim()) {
                                                                if (info.getVideoItem1() != null) {
                                                                    goldenMelodyMainPageChatAdapter_tv_text.setTopEffect(info.getVideoItem1(), bubbleResInfo.getEffectList().get(0).getEffectIndex());
                                                                } else {
                                                                    goldenMelodyMainPageChatAdapter_tv_text.clearTopEffect();
                                                                }

                                                                if (info.getVideoItem2() != null && bubbleResInfo.getEffectList().size() > 1) {
                                                                    goldenMelodyMainPageChatAdapter_tv_text.setBottomEffect(info.getVideoItem2(), bubbleResInfo.getEffectList().get(1).getEffectIndex());
                                                                } else {
                                                                    goldenMelodyMainPageChatAdapter_tv_text.clearBottomEffect();
                                                                }
                                                            } else {
                                                                goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                                                            }
                                                        } else {
                                                            // Marks the view as intercepted exactly when the
                                                            // flag is set, then uses the default nine-patch.
                                                            goldenMelodyMainPageChatAdapter_tv_text.setTag(R.id.tag_effect_interceptor, isOptimizeSateToHideRes);
                                                            goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                                                            LoadNinePatchImageUtil.loadResNinePatch(context, finalTv, R.drawable.grab_bubble_default3x, false, R.color.yc_main, loadConditionChecker);
                                                        }
                                                    } else {
                                                        // Animation not ready: default nine-patch tinted
                                                        // yc_main, with no effects.
                                                        goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                                                        LoadNinePatchImageUtil.loadResNinePatch(context, finalTv, R.drawable.grab_bubble_default3x, false, R.color.yc_main, loadConditionChecker);
                                                    }
                                                }
                                            }
                                        }, "im", 100, false, true);
                    } else {
                        // No effect id: plain default bubble, with no effects.
                        goldenMelodyMainPageChatAdapter_tv_text.clearEffect();
                        LoadNinePatchImageUtil.loadResNinePatch(context, tv, R.drawable.grab_bubble_default3x, false, R.color.yc_main, loadConditionChecker);
                    }

                }
            } else if (senderType == 4) {
                // Type 4: 30dp start margin, red text, long press allowed, red shape by line
                // count.
                setStartMargin(dp30PxValue);
                itemView.setPadding(dp12PxValue, dp5PxValue, dp87PxValue, dp5PxValue);
                tv.setTextColor(mIntoRoomContentColor);

                goldenMelodyMainPageChatAdapter_tv_text.setOnLongClickListener(mLongClickListener);
                tv.setBackgroundResource(message.isGoldenMelodyRoomMessageCacheMultiLines() ? R.drawable.shape_solid_mainred14_stroke_none_radius_10dp : R.drawable.shape_solid_mainred14_stroke_none_radius_15dp);
            } else if (senderType == 3) {
                // Type 3: orange text, no long press.
                setStartMargin(dp30PxValue);
                itemView.setPadding(dp12PxValue, dp5PxValue, dp87PxValue, dp5PxValue);
                tv.setTextColor(mSystemContentColor);

                goldenMelodyMainPageChatAdapter_tv_text.setOnLongClickListener(null);
                tv.setBackgroundResource(message.isGoldenMelodyRoomMessageCacheMultiLines() ? R.drawable.shape_solid_mainorange14_stroke_none_radius_10dp : R.drawable.shape_solid_mainorange14_stroke_none_radius_15dp);
            } else if (senderType == 1) {
                // Type 1 is styled the same as type 3.
                setStartMargin(dp30PxValue);
                itemView.setPadding(dp12PxValue, dp5PxValue, dp87PxValue, dp5PxValue);
                tv.setTextColor(mSystemContentColor);

                goldenMelodyMainPageChatAdapter_tv_text.setOnLongClickListener(null);
                tv.setBackgroundResource(message.isGoldenMelodyRoomMessageCacheMultiLines() ? R.drawable.shape_solid_mainorange14_stroke_none_radius_10dp : R.drawable.shape_solid_mainorange14_stroke_none_radius_15dp);
            } else {
                // Unlisted types: white text on a deep purple shape, no long press.
                setStartMargin(dp30PxValue);
                itemView.setPadding(dp12PxValue, dp5PxValue, dp87PxValue, dp5PxValue);
                tv.setTextColor(mUserContentColor);

                goldenMelodyMainPageChatAdapter_tv_text.setOnLongClickListener(null);
                tv.setBackgroundResource(message.isGoldenMelodyRoomMessageCacheMultiLines() ? R.drawable.shape_solid_deeppurple3_radius_10dp : R.drawable.shape_solid_deeppurple3_radius_15dp);
            }
        }

        /**
         * Pixel sizes resolved once per holder when it is constructed.
         */
        private final int dp5PxValue = DipPxConversion.dip2px(5);
        private final int dp12PxValue = DipPxConversion.dip2px(12);
        private final int dp25PxValue = DipPxConversion.dip2px(25);
        private final int dp30PxValue = DipPxConversion.dip2px(30);
        private final int dp87PxValue = DipPxConversion.dip2px(87);

        /**
         * Here the bubble's parent must be a FrameLayout, unlike the self layout's RelativeLayout.
         */
        private void setStartMargin(int pxValue) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) goldenMelodyMainPageChatAdapter_tv_text.getLayoutParams();
            layoutParams.setMarginStart(pxValue);
            goldenMelodyMainPageChatAdapter_tv_text.setLayoutParams(layoutParams);
        }

    }

    /**
     * Row for the user's own stickers, with send-state indicators. It listens for GIF animation
     * end and rests the sticker on frame 0 until tapped.
     */
    class SelfStickerHolder extends AbsInnerHolder implements AnimationListener {
        private final ImageView goldenMelodyMainPageChatAdapter_iv_sticker;
        private final ImageView goldenMelodyMainPageChatAdapter_iv_failed;
        private final ImageView goldenMelodyMainPageChatAdapter_iv_sending;
        private final GifImageViewAware mImageAware;

        public SelfStickerHolder(View itemView) {
            super(itemView);
            goldenMelodyMainPageChatAdapter_iv_sticker = itemView.findViewById(R.id.goldenMelodyMainPageChatAdapter_iv_sticker);
            goldenMelodyMainPageChatAdapter_iv_failed = itemView.findViewById(R.id.goldenMelodyMainPageChatAdapter_iv_failed);
            goldenMelodyMainPageChatAdapter_iv_sending = itemView.findViewById(R.id.goldenMelodyMainPageChatAdapter_iv_sending);
            // The aware object is tied to the sticker view and gets this holder as its
            // AnimationListener.
            mImageAware = new GifImageViewAware(goldenMelodyMainPageChatAdapter_iv_sticker, this);

            // Sticker taps go to the shared listener, which replays the GIF.
            goldenMelodyMainPageChatAdapter_iv_sticker.setOnClickListener(mClickListener);
        }

        @Override
        protected void onBindData(AbsRoomChatMessage message, int position) {
            // bindData returns on a null message before calling this, so message is non-null here.
            // States map as in the self text row: only 3 makes the failed icon clickable for
            // resend.
            byte state = message.getState();
            if (state == 2) {
                goldenMelodyMainPageChatAdapter_iv_failed.setVisibility(View.GONE);
                goldenMelodyMainPageChatAdapter_iv_sending.setVisibility(View.VISIBLE);

                goldenMelodyMainPageChatAdapter_iv_failed.setTag(null);
                goldenMelodyMainPageChatAdapter_iv_failed.setOnClickListener(null);
            } else if (state == 1) {
                goldenMelodyMainPageChatAdapter_iv_sending.setVisibility(View.GONE);
                goldenMelodyMainPageChatAdapter_iv_failed.setVisibility(View.GONE);

                goldenMelodyMainPageChatAdapter_iv_failed.setTag(null);
                goldenMelodyMainPageChatAdapter_iv_failed.setOnClickListener(null);
            } else if (state == 3) {
                goldenMelodyMainPageChatAdapter_iv_sending.setVisibility(View.GONE);
                goldenMelodyMainPageChatAdapter_iv_failed.setVisibility(View.VISIBLE);

                goldenMelodyMainPageChatAdapter_iv_failed.setTag(message);
                goldenMelodyMainPageChatAdapter_iv_failed.setOnClickListener(mClickListener);
            } else {
                goldenMelodyMainPageChatAdapter_iv_sending.setVisibility(View.GONE);
                goldenMelodyMainPageChatAdapter_iv_failed.setVisibility(View.GONE);

                goldenMelodyMainPageChatAdapter_iv_failed.setTag(null);
                goldenMelodyMainPageChatAdapter_iv_failed.setOnClickListener(null);
            }

            if (message instanceof RoomChatStickerMessage) {
                RoomChatStickerMessage sticker = (RoomChatStickerMessage) message;
                ViewGroup.LayoutParams params = goldenMelodyMainPageChatAdapter_iv_sticker.getLayoutParams();
                if (params != null) {
                    // Scales the sticker's own size by mDipScale and clamps its longer side to
                    // mStickerMaxWH while keeping the aspect ratio. Example with scale 1.5 and max
                    // 225: 200×100 becomes 300×150; the width is larger, so width = 225 and height
                    // = 150 / 300 × 225 + 0.5 = 113.
                    int width = (int) (sticker.getEffectImageWidth() * mDipScale + 0.5f);
                    int height = (int) (sticker.getEffectImageHeight() * mDipScale + 0.5f);
                    if (width > mStickerMaxWH || height > mStickerMaxWH) {
                        // Equal sides go to the else branch, which clamps the height and gives the
                        // same width.
                        if (width > height) {
                            int w = width;
                            width = mStickerMaxWH;
                            height = (int) ((height * 1.0f) / w * width + 0.5f);
                        } else {
                            int h = height;
                            height = mStickerMaxWH;
                            width = (int) ((width * 1.0f) / h * height + 0.5f);
                        }
                    }
                    // The params object is changed in place; the display call below then lays out
                    // the view with the new size.
                    params.width = width;
                    params.height = height;
                }

                // Loads the sticker GIF through the aware wrapper so this holder gets the
                // animation callbacks.
                ImageLoader.ins().displayGifImage2(sticker.getEffectImage(), mImageAware, mStickerOptions, null, null);
            }
        }

        @Override
        public void onAnimationCompleted(int loopNumber) {
            Drawable drawable = goldenMelodyMainPageChatAdapter_iv_sticker.getDrawable();
            if (drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                gifDrawable.stop();
                gifDrawable.seekTo(0);
            }
        }
    }

    /**
     * Row for other users' stickers: the same sizing and replay behaviour as the self sticker row,
     * with no send-state indicators.
     */
    class OtherStickerHolder extends AbsInnerHolder implements AnimationListener {
        private final ImageView goldenMelodyMainPageChatAdapter_iv_sticker;
        private final GifImageViewAware mImageAware;

        public OtherStickerHolder(View itemView) {
            super(itemView);
            goldenMelodyMainPageChatAdapter_iv_sticker = itemView.findViewById(R.id.goldenMelodyMainPageChatAdapter_iv_sticker);
            mImageAware = new GifImageViewAware(goldenMelodyMainPageChatAdapter_iv_sticker, this);

            goldenMelodyMainPageChatAdapter_iv_sticker.setOnClickListener(mClickListener);
        }

        @Override
        protected void onBindData(AbsRoomChatMessage message, int position) {
            // Non-sticker messages leave the sticker view unchanged.
            if (message instanceof RoomChatStickerMessage) {
                RoomChatStickerMessage sticker = (RoomChatStickerMessage) message;
                ViewGroup.LayoutParams params = goldenMelodyMainPageChatAdapter_iv_sticker.getLayoutParams();
                if (params != null) {
                    // Same clamping as the self sticker: the longer side is capped at
                    // mStickerMaxWH with the ratio kept.
                    int width = (int) (sticker.getEffectImageWidth() * mDipScale + 0.5f);
                    int height = (int) (sticker.getEffectImageHeight() * mDipScale + 0.5f);
                    if (width > mStickerMaxWH || height > mStickerMaxWH) {
                        if (width > height) {
                            int w = width;
                            width = mStickerMaxWH;
                            height = (int) ((height * 1.0f) / w * width + 0.5f);
                        } else {
                            int h = height;
                            height = mStickerMaxWH;
                            width = (int) ((width * 1.0f) / h * height + 0.5f);
                        }
                    }
                    params.width = width;
                    params.height = height;
                }

                // Display goes through the aware wrapper so onAnimationCompleted below fires.
                ImageLoader.ins().displayGifImage2(sticker.getEffectImage(), mImageAware, mStickerOptions, null, null);
            }
        }

        @Override
        public void onAnimationCompleted(int loopNumber) {
            Drawable drawable = goldenMelodyMainPageChatAdapter_iv_sticker.getDrawable();
            if (drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                gifDrawable.stop();
                gifDrawable.seekTo(0);
            }
        }
    }

    /**
     * One listener for all rows, dispatched by view id. The failed icon and the avatar carry their
     * message in the view tag. A sticker tap restarts the GIF from frame 0 only when it is not
     * already playing, so a tap during playback does nothing.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.goldenMelodyMainPageChatAdapter_iv_failed) {
                Object tag = v.getTag();
                if (tag instanceof AbsRoomChatMessage) {
                    onMessageResendClick((AbsRoomChatMessage) tag);
                }
            } else if (id == R.id.goldenMelodyMainPageChatAdapter_iv_avatar) {
                Object tag = v.getTag();
                if (tag instanceof AbsRoomChatMessage) {
                    onUserAvatarClick((AbsRoomChatMessage) tag);
                }
            } else if (id == R.id.goldenMelodyMainPageChatAdapter_iv_sticker) {
                if (!(v instanceof ImageView)) return;
                Drawable drawable = ((ImageView) v).getDrawable();
                if (!(drawable instanceof GifDrawable)) return;
                GifDrawable gifDrawable = (GifDrawable) drawable;
                if (!gifDrawable.isRunning()) {
                    gifDrawable.stop();
                    gifDrawable.seekTo(0);
                    gifDrawable.start();
                }
            }
        }
    };

    /**
     * Long press on the bubble or the avatar forwards the tagged message. It returns true in every
     * case, so the press is consumed even when the tag holds no message.
     */
    private final View.OnLongClickListener mLongClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.goldenMelodyMainPageChatAdapter_tv_text) {
                Object tag = v.getTag();
                if (tag instanceof AbsRoomChatMessage) {
                    onMessageLongClick((AbsRoomChatMessage) tag, v);
                }
            } else if (v.getId() == R.id.goldenMelodyMainPageChatAdapter_iv_avatar) {
                Object tag = v.getTag();
                if (tag instanceof AbsRoomChatMessage) {
                    onUserAvatarLongClick((AbsRoomChatMessage) tag);
                }
            }
            return true;
        }
    };

    /**
     * Synchronous builder used when the message has no medal wall data. It produces the same name,
     * colon and body forms as the medal path without a level span; type 3 becomes a plain String.
     * It always sets the text and writes it to the message's cache.
     */
    public void convertGoldenMelodyRoomChatContentDef(final MemberChatMessage message, final int senderType, final Context context, final TextPaint paint, final TextView textView, int longWidth, final int nicknameMaxLength, final int textColor) {
        CharSequence contentString;

        // The colon gets the name colour; the body that follows stays outside the span because the
        // span's end is exclusive.
        if (senderType == 2) {
            Resources resources = context.getResources();
            SpannableStringBuilder spannableStringBuilder = AppUtils.buildVipIconNickname(textView, message.getSender(), textColor, nicknameMaxLength);
            contentString = spannableStringBuilder;
            spannableStringBuilder.append(resources.getString(R.string.colon));
            spannableStringBuilder.setSpan(new ForegroundColorSpan(textColor), spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(message.getMessage());
        } else if (senderType == 4) {
            // Type 4 shows only the body.
            contentString = message.getMessage();
        } else if (senderType == 1) {
            Resources resources = context.getResources();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            contentString = spannableStringBuilder;

            String systemNickname = resources.getString(R.string.system);
            // Truncation example: a limit of 4 and a 6-character name give substring(0, 3) wrapped
            // by long_nickname_formatter.
            String text = systemNickname.length() > nicknameMaxLength ? resources.getString(R.string.long_nickname_formatter, systemNickname.substring(0, nicknameMaxLength - 1)) : systemNickname;
            spannableStringBuilder.append(text);
            spannableStringBuilder.append(resources.getString(R.string.colon));
            spannableStringBuilder.append(message.getMessage());
        } else if (senderType == 3) {
            Resources resources = context.getResources();
            // A plain StringBuilder, so type 3 text carries no spans; a missing sender gives an
            // empty name before the colon.
            StringBuilder builder = new StringBuilder();
            BaseUserEntity sender = message.getSender();
            String nickname = sender == null ? "" : sender.getNickname();
            String text = nickname.length() > nicknameMaxLength ? resources.getString(R.string.long_nickname_formatter, nickname.substring(0, nicknameMaxLength - 1)) : nickname;
            builder.append(text);
            builder.append(resources.getString(R.string.colon));
            builder.append(message.getMessage());
            contentString = builder.toString();
        } else {
            //其他情况
            contentString = message.getMessage();
        }

        // requestLayout follows setText because the row height may change. Saving the cache means
        // later binds of this message skip every builder.
        textView.setText(contentString);
        textView.requestLayout();
        message.saveGoldenMelodyRoomMessageCache(contentString);
    }

}
