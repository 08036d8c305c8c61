package com.pelnoren.chunk.controller.adapter.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateFollowMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiftMessage;
import com.pelnoren.chunk.app.im.message.PrivateGrabShareImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateTextMessage;
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil;
import com.pelnoren.chunk.app.image.NinePatchLoadConditionChecker;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.widget.ChatBubbleView;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView;
import com.pelnoren.chunk.model.bubble.BubbleEffectInfo;
import com.pelnoren.chunk.model.bubble.BubbleLoadInfo;
import com.pelnoren.chunk.model.bubble.BubbleLoadListener;
import com.pelnoren.chunk.model.bubble.BubbleResInfo;
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager;
import com.pelnoren.chunk.model.bubble.LoadInterceptor;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.io.File;

public class ChatDetailAdapter extends BaseRecyclerViewAdapter<ChatDetailAdapter.AbsInnerHolder> {
    /**
     * When true, bubble resources marked long-place are intercepted and replaced with a plain
     * background.
     */
    private final boolean isOptimizeSateToHideRes;
    private final int mReceiveNotSupportForegroundColor;
    private final BitmapFactory.Options mOptionsOfImageItem;
    private final int mImageMaxWH;
    private BaseUserEntity mTargetInformation;
    private final OnBaseClickListener mClickListener;
    private final OnBaseLongClickListener mLongClickListener;

    private @NonNull
    final DisplayImageOptions mDisplayImageOptionsOfItemGrabImage;
    private @NonNull
    final DisplayImageOptions mDisplayImageOptionsOfItemGrabLeftImage;
    private @NonNull
    DisplayImageOptions mItemDisplayImageOptionsOfItemSendBigAvatar;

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
        public void onBindUI(@NonNull PrivateAbstractMessage model, @Nullable PrivateAbstractMessage upperModel, int position) {
            // The message is stored in the tag so the shared click and long-click listeners can
            // tell which row was touched.
            llGiftView.setTag(model);
            if (model instanceof PrivateGiftMessage) {
                PrivateGiftMessage giftMessage = (PrivateGiftMessage) model;
                // The loading overlay shows while getResourceStatus is anything other than 0, so 0
                // means the gift resource is ready.
                loadingView.setVisibility(giftMessage.getResourceStatus() == 0 ? View.GONE : View.VISIBLE);
            }
        }
    }


    public class TextViewHolder extends AbsInnerHolder {
        ChatBubbleView btvMsgContent;
        private PrivateTextMessage chatMessage;

        TextViewHolder(View itemView) {
            super(itemView);

            btvMsgContent = itemView.findViewById(R.id.btvMsgContent);
            btvMsgContent.setOnClickListener(mClickListener);
            btvMsgContent.setOnLongClickListener(mLongClickListener);
        }

        @Override
        public void onBindUI(@NonNull PrivateAbstractMessage model, @Nullable PrivateAbstractMessage upperModel, int position) {
            btvMsgContent.setTag(model);

            if (model instanceof PrivateTextMessage) {
                PrivateTextMessage textMessage = (PrivateTextMessage) model;
                setMsgContext(textMessage);
                setBubble(textMessage);
            } else {
                if (btvMsgContent.getVisibility() != View.GONE) {
                    btvMsgContent.setVisibility(View.GONE);
                }
            }
        }


        private void setMsgContext(@NonNull PrivateTextMessage model) {
            String text = model.getText();
            // Unsupported received messages get a foreground colour span across the full text. If
            // getText returns null, append and length would throw, so this path expects non-null
            // text.
            if (model.getIconType() == PrivateAbstractMessage.IconType.TEXT_RECEIVE_NOT_SUPPORT) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(text);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(mReceiveNotSupportForegroundColor), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                btvMsgContent.getContextView().setText(spannableStringBuilder);
            } else {
                btvMsgContent.getContextView().setText(text);
            }

            // Visibility is only changed when it differs, because a non-text model in a recycled
            // row hides this view.
            if (btvMsgContent.getVisibility() != View.VISIBLE) {
                btvMsgContent.setVisibility(View.VISIBLE);
            }
        }


        private void setBubble(@NonNull PrivateTextMessage model) {
            Context context = btvMsgContent.getContext();
            PrivateTextMessage oldModel = chatMessage;
            chatMessage = model;
            int resId = R.drawable.chat_message_background_send3x;
            int defaultResId = R.drawable.chat_message_background_send;
            // If the holder is rebound to a message with the same effect id, the bubble already
            // drawn is reused: only text gravity, text colour and the animation state are
            // refreshed, and no new load starts. This is also the path taken when the same message
            // is rebound.
            if (oldModel != null && TextUtils.equals(oldModel.getChatEffectId(), chatMessage.getChatEffectId())) {
                LoadNinePatchImageUtil.updateTextGravity(btvMsgContent.getContextView());
                // This default id must match the one the other branch passed as background, so
                // that the tag_3 comparison below can tell a fallback background from a loaded
                // bubble.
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

                // tag_3 holds the background resource id last applied to the content view. If it
                // equals the plain default, the text is yc_main; if it differs, a bubble image was
                // applied and the text is white. With no Integer tag the current colour is left
                // unchanged.
                Object obj = btvMsgContent.getContextView().getTag(R.id.tag_3);
                if (obj instanceof Integer) {
                    if ((int) obj == defaultResId) {
                        btvMsgContent.getContextView().setTextColor(ContextCompat.getColor(context, R.color.yc_main));
                    } else {
                        btvMsgContent.getContextView().setTextColor(ContextCompat.getColor(context, R.color.white));
                    }
                }

                // The animation restarts only if the cached load info belongs to this same effect
                // id and has animation. Otherwise any leftover effect from a recycled row is
                // cleared.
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
                // The effect is changing, so both tags are reset before loading. This stops a late
                // callback, or the next same-effect rebind, from reading state that belongs to the
                // previous effect.
                btvMsgContent.setTag(R.id.tag_effect, null);
                btvMsgContent.setTag(R.id.tag_effect_interceptor, false);
                String effectId = model.getChatEffectId();
                // Cancels pending loads once the holder is rebound to a message with another effect
                NinePatchLoadConditionChecker conditionChecker = () -> !TextUtils.equals(chatMessage.getChatEffectId(), model.getChatEffectId());
                if (effectId != null) {
                    // An effect id that is not numeric leaves bubbleId at 0, and that value is
                    // still passed to loadResource.
                    int bubbleId = 0;
                    try {
                        bubbleId = Integer.parseInt(effectId);
                    } catch (NumberFormatException e) {
                    }
                    defaultResId = isSend ? R.drawable.chat_message_background_send3x : R.drawable.chat_message_background_receive3x;
                    final int backgroundResId = defaultResId;
                    ChatBubbleLoadManager manager = ChatBubbleLoadManager.getLoadManager();
                    LoadInterceptor loadInterceptor = new LoadInterceptor() {
                        @Override
                        public boolean isInterceptResLoad(String url, boolean isLongPlace) {
                            // Resources are intercepted only when isLongPlace and
                            // isOptimizeSateToHideRes are both true. In that case
                            // onLoadCompleteWithIntercept draws the plain 3x background instead of
                            // the bubble file.
                            return isLongPlace && isOptimizeSateToHideRes;
                        }

                        @Override
                        public void onLoadCompleteWithIntercept(String url) {
                            btvMsgContent.setTag(R.id.tag_effect_interceptor, true);
                            btvMsgContent.clearEffect();
                            LoadNinePatchImageUtil.load(context, btvMsgContent.getContextView(), null, backgroundResId, R.color.white, true, conditionChecker);
                        }
                    };
                    BubbleLoadListener listener = new BubbleLoadListener(loadInterceptor) {
                        @Override
                        public void onLoadComplete(BubbleLoadInfo info) {
                            if (!conditionChecker.isCanceled()) {
                                if (info.animIsReady()) {
                                    BubbleResInfo resInfo = info.getBubbleResInfo();
                                    if (resInfo != null) {
                                        // The load info is stored before drawing so that a later
                                        // same-effect rebind can find it and restart the animation
                                        // without reloading.
                                        btvMsgContent.setTag(R.id.tag_effect, info);
                                        File file = resInfo.getBubbleFile();
                                        LoadNinePatchImageUtil.load(context, btvMsgContent.getContextView(), file, backgroundResId, R.color.white, true, conditionChecker);
                                        if (info.hasAnim()) {
                                            if (info.getVideoItem1() != null) {
                                                // The top effect uses effect list entry 0. This
                                                // assumes the list is non-empty whenever
                                                // getVideoItem1 is non-null. The bottom effect
                                                // checks for a second entry before using index 1.
                                                btvMsgContent.setTopEffect(info.getVideoItem1(), ((BubbleEffectInfo) resInfo.getEffectList().get(0)).getEffectIndex());
                                            } else {
                                                btvMsgContent.clearTopEffect();
                                            }
                                            if (info.getVideoItem2() != null && resInfo.getEffectList().size() > 1) {
                                                btvMsgContent.setBottomEffect(info.getVideoItem2(), ((BubbleEffectInfo) resInfo.getEffectList().get(1)).getEffectIndex());
                                            } else {
                                                btvMsgContent.clearBottomEffect();
                                            }
                                        } else {
                                            btvMsgContent.clearEffect();
                                        }
                                    } else {
                                        // With no resource info, the interceptor flag follows
                                        // isOptimizeSateToHideRes, and the 3x background is drawn
                                        // from resources with yc_main text.
                                        btvMsgContent.setTag(R.id.tag_effect_interceptor, isOptimizeSateToHideRes);
                                        btvMsgContent.clearEffect();
                                        LoadNinePatchImageUtil.loadResNinePatch(context, btvMsgContent.getContextView(), backgroundResId, true, R.color.yc_main, conditionChecker);
                                    }
                                } else {
                                    btvMsgContent.clearEffect();
                                    LoadNinePatchImageUtil.loadResNinePatch(context, btvMsgContent.getContextView(), backgroundResId, true, R.color.yc_main, conditionChecker);
                                }
                            }
                        }
                    };
                    // The last argument passes isSend so the manager can load the variant for the
                    // send side or the receive side.
                    manager.loadResource(context, bubbleId, "private_chat", listener, "im", 100, true, isSend);
                } else {
                    btvMsgContent.clearEffect();
                    // Without an effect, the plain background for the message direction is used,
                    // and any effect left from a recycled row is cleared first.
                    defaultResId = isSend ? R.drawable.chat_message_background_send : R.drawable.chat_message_background_receive;
                    final int backgroundResId = defaultResId;
                    LoadNinePatchImageUtil.loadResNinePatch(context, btvMsgContent.getContextView(), backgroundResId, true, R.color.yc_main, conditionChecker);
                }
            }
        }
    }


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
                // This follows the same rule as text messages: unsupported received invitations
                // are fully coloured with mReceiveNotSupportForegroundColor.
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


    private class ImageSendViewHolder extends ImageViewHolder {
        ImageSendViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindUI(@NonNull PrivateAbstractMessage model, @Nullable PrivateAbstractMessage upperModel, int position) {
            super.onBindUI(model, upperModel, position);
            if (model instanceof PrivateImageMessage) {
                PrivateImageMessage imageMessage = (PrivateImageMessage) model;
                // Size and uri are worked out once per message and cached on it. Later binds read
                // getCachedWidth, getCachedHeight and getCachedUri directly, without decoding the
                // file again.
                if (TextUtils.isEmpty(imageMessage.getCachedUri())) {
                    int width = -1;
                    int height = -1;
                    String uri = null;
                    if (imageMessage.getIconType() == PrivateAbstractMessage.IconType.IMAGE_SEND || imageMessage.getIconType() == PrivateAbstractMessage.IconType.IMAGE_SEND_WITH_TIME) {
                        uri = imageMessage.getUrl();
                        // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without
                        // allocating pixels. The outputs are reset to -1 first because this
                        // options object is shared across binds. Without the reset, a file that
                        // fails to decode would keep the previous image's size.
                        mOptionsOfImageItem.inJustDecodeBounds = true;
                        mOptionsOfImageItem.outHeight = -1;
                        mOptionsOfImageItem.outWidth = -1;
                        try {
                            BitmapFactory.decodeFile(uri, mOptionsOfImageItem);
                        } catch (Exception e) {

                        }
                        width = mOptionsOfImageItem.outWidth;
                        height = mOptionsOfImageItem.outHeight;
                        // The local path is wrapped with the file scheme only after decoding,
                        // because decodeFile needs the bare path while ImageLoader needs a
                        // scheme-prefixed uri.
                        uri = ImageDownloader.Scheme.FILE.wrap(imageMessage.getUrl());
                    } else {
                        int[] wh = parseImageSizeFromImageElement(imageMessage);
                        width = wh[0];
                        height = wh[1];
                        uri = imageMessage.getUrl();
                    }
                    // Any missing or non-positive size falls back to a square of mImageMaxWH, so
                    // the bubble never gets a zero or negative measure. Rotation is only applied
                    // to sizes that were actually read.
                    if (width <= 0 || height <= 0) {
                        width = mImageMaxWH;
                        height = mImageMaxWH;
                    } else {
                        // Width and height swap only for odd multiples of 90 degrees. Example:
                        // rotation 90 gives 90/90%2 = 1, so a 400x300 image is cached as 300x400;
                        // rotation 180 gives 0 and keeps the order. Integer division makes 45
                        // count as 0, and a negative value such as -90 gives -1, so neither swaps.
                        if (imageMessage.getRotation() / 90 % 2 == 1) {
                            int swap = width;
                            width = height;
                            height = swap;
                        }
                    }
                    imageMessage.cacheImageInformation(uri, width, height);
                }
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


    private class ImageReceiveViewHolder extends ImageViewHolder {
        ImageReceiveViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindUI(@NonNull PrivateAbstractMessage model, @Nullable PrivateAbstractMessage upperModel, int position) {
            super.onBindUI(model, upperModel, position);
            if (model instanceof PrivateImageMessage) {
                PrivateImageMessage imageMessage = (PrivateImageMessage) model;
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


    private class InvitationSendViewHolder extends InvitationViewHolder {
        InvitationSendViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }


    private class GrabShareImageReceiveViewHolder extends ImageViewHolder {

        GrabShareImageReceiveViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindUI(@NonNull PrivateAbstractMessage model, @Nullable PrivateAbstractMessage upperModel, int position) {
            super.onBindUI(model, upperModel, position);

            if (model instanceof PrivateGrabShareImageMessage) {
                PrivateGrabShareImageMessage imageMessage = (PrivateGrabShareImageMessage) model;
                // Mode "pk" selects one join button drawable, and any other mode, including null,
                // selects the alternative.
                if (TextUtils.equals("pk", imageMessage.getMode())) {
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
                ImageLoader.ins().displayImage(giftMessage.getImage(), ivGiftImageView);
                btGiftNameView.setText(giftMessage.getName());
                btGiftDescriptionView.setText(btGiftDescriptionView.getContext().getResources().getString(R.string.chat_gift_discount_roger, giftMessage.getCharm()));
            }
        }


        @Override
        protected boolean isSend() {
            return true;
        }
    }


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

    private class FollowSendViewHolder extends FollowViewHolder {
        FollowSendViewHolder(View itemView) {
            super(itemView);
        }


        @Override
        public void onBindUI(@NonNull PrivateAbstractMessage model, @Nullable PrivateAbstractMessage upperModel, int position) {
            super.onBindUI(model, upperModel, position);

            // The big avatar shows the chat target's portrait and is skipped while
            // mTargetInformation is null. It does not come from the message.
            if (mTargetInformation != null) {
                ImageLoader.ins().displayImage(mTargetInformation.getPortrait(), ivBigAvatar, mItemDisplayImageOptionsOfItemSendBigAvatar);
            }

            if (model instanceof PrivateFollowMessage) {
                PrivateFollowMessage followMessage = (PrivateFollowMessage) model;
                followProfileData(this, followMessage.getTargetEntity());
            }
        }


        @Override
        protected boolean isSend() {
            return true;
        }
    }

}
