package com.pelnoren.chunk.controller.adapter.chat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.im.message.FeedShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateClawsMessage;
import com.pelnoren.chunk.app.im.message.PrivateFollowMessage;
import com.pelnoren.chunk.app.im.message.PrivateGifImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateGoodsShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateTextMessage;
import com.pelnoren.chunk.app.im.message.PrivateVideoAdMessage;
import com.pelnoren.chunk.app.im.message.PrivateVipGiveMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedLeftBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.RoundedRightBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.imageaware.GifImageViewAware;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

public class ChatDetailAdapter extends BaseRecyclerViewAdapter<ChatDetailAdapter.AbsInnerHolder> {

    private BaseUserEntity mTargetInformation;
    private boolean loading;

    private final OnBaseClickListener mClickListener;
    private final OnBaseLongClickListener mLongClickListener;

    private final DisplayImageOptions mDisplayImageOptionsOfItemAvatar;
    private DisplayImageOptions mItemDisplayImageOptionsOfItemReceiveBigAvatar;

    private final DisplayImageOptions mItemDisplayImageLocalOptions;
    private final int mReceiveNotSupportForegroundColor;

    private final DisplayImageOptions mStickerOptions;
    private final int mStickerMaxWH;
    private final float mDipScale;


    //承载用户信息的View，一般在其左右会立刻显示用户头像

    private class FollowReceiveViewHolder extends FollowViewHolder {

        FollowReceiveViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, final PrivateAbstractMessage previousMsg, int position) {
            super.onBindUI(msg, previousMsg, position);
            // The big avatar comes from the chat partner's info. If that info has not been set,
            // the image view keeps its previous content.
            if (mTargetInformation != null) {
                ImageLoader.ins().displayImage(mTargetInformation.getPortrait(), ivBigAvatar, mItemDisplayImageOptionsOfItemReceiveBigAvatar);
            }
            // Fills profile data from the message's operator entity through followProfileData.
            if (msg instanceof PrivateFollowMessage) {
                PrivateFollowMessage privateFllowMessage = (PrivateFollowMessage) msg;
                followProfileData(this, privateFllowMessage.getOperatorEntity());
            }
        }

    }

    private final class FollowV2SendViewHolder extends FollowV2ViewHolder {
        FollowV2SendViewHolder(View itemView){super(itemView);}

        @Override
        protected boolean isSend(){return true;}
    }

    private final class FollowV2ReceiveViewHolder extends FollowV2ViewHolder {
        private FollowV2ReceiveViewHolder(View itemView){super(itemView);}
    }

    /**
     * 收到的不支持类型的信息，均以Text显示
     */
    private class TextReceiveNotSupportViewHolder extends AbsInnerHolder {

        private final BaseTextView btvMsgContent;
        private final ForegroundColorSpan colorSpan;

        TextReceiveNotSupportViewHolder(View itemView) {
            super(itemView);
            btvMsgContent = (BaseTextView) (itemView.findViewById(R.id.btvMsgContent));
            btvMsgContent.setOnClickListener(mClickListener);
            btvMsgContent.setOnLongClickListener(mLongClickListener);

            // One span is created per holder and reused on every bind. Setting it again moves it
            // onto the new builder.
            colorSpan = new ForegroundColorSpan(mReceiveNotSupportForegroundColor);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, final PrivateAbstractMessage previousMsg, int position) {
            //设置聊天内容
            btvMsgContent.setTag(msg);
            if (msg instanceof PrivateTextMessage) {
                PrivateTextMessage txtMsg = (PrivateTextMessage) msg;
                String txtContent = txtMsg.getText();
                SpannableStringBuilder style = new SpannableStringBuilder();
                style.append(txtContent);
                // The span covers the whole text. SPAN_INCLUSIVE_INCLUSIVE would also stretch it
                // over text inserted at either end. A null text from getText would fail at append
                // or length.
                style.setSpan(colorSpan, 0, txtContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                btvMsgContent.setText(style);
            } else if (btvMsgContent.getVisibility() != View.GONE) {
                btvMsgContent.setVisibility(View.GONE);
            }
        }

    }

    private class FeedSendViewHolder extends FeedReceiveViewHolder {
        FeedSendViewHolder(View itemView){super(itemView);}

        @Override
        protected boolean isSend(){return true;}
    }

    /**
     * Card for a shared feed, showing the author, cover and chorus-invite flag. FeedSendViewHolder
     * only changes isSend.
     */
    private class FeedReceiveViewHolder extends AbsInnerHolder {

        private final View followLayout;
        private final BaseTextView userName;
        private final BaseTextView chorusFlag;
        private final ImageView userAvatarImg;
        private final ImageView feedImage;

        FeedReceiveViewHolder(View itemView) {
            super(itemView);
            followLayout = (View) itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnClickListener(mClickListener);
            followLayout.setOnLongClickListener(mLongClickListener);

            userName = (BaseTextView) itemView.findViewById(R.id.userName);
            chorusFlag = (BaseTextView) itemView.findViewById(R.id.chorusFlag);
            userAvatarImg = (ImageView) itemView.findViewById(R.id.userAvatarImg);
            feedImage = (ImageView) itemView.findViewById(R.id.feedImage);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, final PrivateAbstractMessage previousMsg, int position) {
            followLayout.setTag(msg);
            if (msg instanceof FeedShareMessage) {
                FeedShareMessage feedShareMsg = (FeedShareMessage) msg;
                BaseUserEntity authorEntity = feedShareMsg.getUserEntity();
                // If the author entity is null, the name and avatar keep whatever was shown in the
                // recycled view.
                if (authorEntity != null) {
                    userName.setText(authorEntity.getNickname());
                    ImageLoader.ins().displayImage(
                            authorEntity.getPortrait(), userAvatarImg, mDisplayImageOptionsOfItemAvatar
                    );
                }
                ImageLoader.ins().displayImage(feedShareMsg.getCover(), feedImage, mItemDisplayImageLocalOptions);
                // The chorus flag is set every time, so recycled views never keep a stale badge.
                chorusFlag.setVisibility(feedShareMsg.isChorusInvite() ? View.VISIBLE : View.GONE);
            }
        }
    }

    private class GoodsSendViewHolder extends GoodsReceiveViewHolder {
        GoodsSendViewHolder(View itemView){super(itemView);}

        @Override
        protected boolean isSend(){return true;}
    }

    /**
     * Card for a shared goods item, showing title, price and cover.
     */
    private class GoodsReceiveViewHolder extends AbsInnerHolder {

        private final View followLayout;
        private final BaseTextView goodsTitle;
        private final BaseTextView priceText;
        private final ImageView goodsImage;

        GoodsReceiveViewHolder(View itemView) {
            super(itemView);
            followLayout = (View) itemView.findViewById(R.id.follow_content_layout);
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

    private class VideoAdSendViewHolder extends VideoAdReceiveViewHolder {
        VideoAdSendViewHolder(View itemView){super(itemView);}

        @Override
        protected boolean isSend(){return true;}
    }

    /**
     * Card for a video ad message, showing title, introduction and cover.
     */
    private class VideoAdReceiveViewHolder extends AbsInnerHolder {

        private final View followLayout;
        private final BaseTextView interestTitle;
        private final BaseTextView interestText;
        private final ImageView videoAdAvatar;

        VideoAdReceiveViewHolder(View itemView) {
            super(itemView);
            followLayout = (View) itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnClickListener(mClickListener);
            followLayout.setOnLongClickListener(mLongClickListener);

            // These reuse the goods layout ids, so the video ad card is bound onto the same view
            // structure as the goods card.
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
        VipGifSendViewHolder(View itemView){super(itemView);}

        @Override
        protected boolean isSend(){return true;}
    }

    /**
     * Shows a VIP animated image sized from the message's effect dimensions and capped at
     * mStickerMaxWH. It plays through once and replays on tap. The send variant only overrides
     * isSend.
     */
    private class VipGifReceiveViewHolder extends AbsInnerHolder implements AnimationListener {

        private final View followLayout;
        private final ImageView imageView;
        private final GifImageViewAware mImageAware;

        VipGifReceiveViewHolder(View itemView) {
            super(itemView);
            followLayout = (View) itemView.findViewById(R.id.follow_content_layout);
            followLayout.setOnLongClickListener(mLongClickListener);
            imageView = (ImageView) itemView.findViewById(R.id.vip_image);
            // The aware wrapper is built once per holder and reused on every bind, so it always
            // targets this holder's imageView.
            mImageAware = new GifImageViewAware(imageView, this);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, final PrivateAbstractMessage previousMsg, int position) {
            followLayout.setTag(msg);
            if (msg instanceof PrivateGifImageMessage) {
                PrivateGifImageMessage feedShareMsg = (PrivateGifImageMessage) msg;
                // Layout params can be null before the view is attached. In that case the size
                // step is skipped and the layout's own size is used.
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                if (layoutParams != null) {
                    // Scales the sticker's width and height by mDipScale and rounds to the nearest
                    // pixel by adding 0.5 before the cast. For example, 100 at a scale of 2.0
                    // gives 200.
                    int w = (int) (feedShareMsg.getEffectImageWidth() * mDipScale + 0.5f);
                    int h = (int) (feedShareMsg.getEffectImageHeight() * mDipScale + 0.5f);
                    // When either side exceeds mStickerMaxWH, the longer side is clamped to the
                    // cap and the other side is scaled by the same ratio, which keeps the aspect
                    // ratio. For example, w=600, h=300 with a cap of 400 becomes w=400, h=200. If
                    // neither side exceeds the cap, the size is left as it is.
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

                        if(imageView == null) {
                            return;
                        }

                        Drawable drawable = VipGifReceiveViewHolder.this.imageView.getDrawable();
                        if(drawable instanceof GifDrawable) {
                            GifDrawable gifDrawable = ((GifDrawable)drawable);
                            // A tap during playback is ignored. This keeps a running animation
                            // from restarting partway through.
                            if(gifDrawable.isPlaying()) {
                                return;
                            }
                            // Stopping and seeking to frame 0 before start makes each tap replay
                            // from the first frame instead of resuming.
                            gifDrawable.stop();
                            gifDrawable.seekTo(0);
                            gifDrawable.start();
                        }
                    }
                });

                // mImageAware was created with this holder as its AnimationListener. That is how
                // onAnimationCompleted gets called for the GIF loaded here.
                ImageLoader.ins().displayGifImage2(feedShareMsg.getEffectImage(), mImageAware, mStickerOptions, null, null);
            }
        }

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

        TopBuyVipHintHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(mClickListener);
            // The underlined text is built once in the constructor, because this hint does not
            // depend on any message. That is why onBindUI is empty.
            SpannableStringBuilder style = new SpannableStringBuilder();
            Resources resources = itemView.getResources();
            String text = resources.getString(R.string.chat_top_buy_vip_hint);
            //设置文字
            style.append(text);
            //设置下划线
            style.setSpan(new UnderlineSpan(), 0, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) itemView.findViewById(R.id.chatDetailAdapter_tv_topBuyVipHintText)).setText(style);
        }


        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage previousMsg, int position) {
        }
    }


    /**
     * 中间【购VIP】提示
     */
    private class CenterBuyVipHintHolder extends AbsInnerHolder {


        CenterBuyVipHintHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(mClickListener);
            ((TextView) itemView.findViewById(R.id.chatDetailAdapter_tv_topBuyVipHintText)).setText(itemView.getResources().getString(R.string.chat_center_buy_vip_hint));
        }


        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage previousMsg, int position) {

        }
    }

    /**
     * 加载更多视图
     */
    private class LoadMoreHeaderHolder extends AbsInnerHolder {

        private final LinearLayout chatDetailAdapter_ll_pullDownLoadMore;
        private final LinearLayout chatDetailAdapter_ll_loadingMore;


        LoadMoreHeaderHolder(View itemView) {
            super(itemView);
            chatDetailAdapter_ll_pullDownLoadMore = (LinearLayout) itemView.findViewById(R.id.chatDetailAdapter_ll_pullDownLoadMore);
            chatDetailAdapter_ll_loadingMore = (LinearLayout) itemView.findViewById(R.id.chatDetailAdapter_ll_loadingMore);
            // Only the pull-down prompt is clickable. The loading indicator has no listener.
            chatDetailAdapter_ll_pullDownLoadMore.setOnClickListener(mClickListener);
        }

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


        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage previousMsg, int position) {
        }
    }

    /**
     * VIP赠送礼
     */
    private class VipGiftReceiveViewHolder extends AbsInnerHolder {

        private final View followLayout;
        private final ImageView imageViewAvatar;
        private final BaseTextView textViewNickname;
        private final BaseTextView textViewVipDuration;
        private final BaseTextView textViewVipRights;

        VipGiftReceiveViewHolder(View itemView) {
            super(itemView);
            followLayout = (View) itemView.findViewById(R.id.follow_content_layout);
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
            // The isValid check comes before the cast and the uses. getUserOfGiftFrom is still
            // dereferenced without a null check.
            if (msg.isValid() && msg instanceof PrivateVipGiveMessage) {
                PrivateVipGiveMessage vipGiveMessage = (PrivateVipGiveMessage) msg;
                // The VIP URL is put on the rights view's tag so the shared click listener can
                // open it.
                textViewVipRights.setTag(vipGiveMessage.getVipUrl());
                ImageLoader.ins().displayImage(vipGiveMessage.getUserOfGiftFrom().getPortrait(), imageViewAvatar, mDisplayImageOptionsOfItemAvatar);//头像
                // The sender entity is stored on the avatar's tag for the shared click listener.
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

        private final View clawsLayout;
        private final ImageView itemClawsImage;
        private final View textArea;
        private final View anchor2;
        private final BaseTextView textClaws1View;
        private final BaseTextView textClaws2View;

        ClawsReceiveViewHolder(View itemView) {
            super(itemView);
            clawsLayout = (View) itemView.findViewById(R.id.claws_content_layout);
            itemClawsImage = (ImageView) itemView.findViewById(R.id.item_claws_image);
            textArea = (View) itemView.findViewById(R.id.textArea);
            anchor2 = (View) itemView.findViewById(R.id.anchor2);
            textClaws1View = (BaseTextView) itemView.findViewById(R.id.textClaws1View);
            textClaws2View = (BaseTextView) itemView.findViewById(R.id.textClaws2View);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage previousMsg, int position) {
            clawsLayout.setTag(msg);
            if (msg instanceof PrivateClawsMessage) {
                // Listeners are attached only when the message is a claws message. A holder bound
                // to another type keeps whatever listeners it had before.
                clawsLayout.setOnClickListener(mClickListener);
                clawsLayout.setOnLongClickListener(mLongClickListener);

                PrivateClawsMessage clawsMsg = (PrivateClawsMessage) msg;
                // Style 1 shows the picture with its text area and clears the bubble background.
                // The other style shows a bubble background with formatted HTML tips. Every view's
                // visibility is set in both branches, so a recycled holder always ends up in a
                // consistent state.
                if (clawsMsg.showDisplayStyle1()) {
                    int cornerRadius = DipPxConversion.dip2px(15.0F);
                    // The image options are rebuilt on every bind, with a 15dp radius rounded on
                    // the left for received items.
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

        private final View clawsLayout;
        private final ImageView itemClawsImage;
        private final View textArea;
        private final View anchor2;
        private final BaseTextView textClaws1View;
        private final BaseTextView textClaws2View;

        ClawsSendViewHolder(View itemView) {
            super(itemView);
            clawsLayout = (View) itemView.findViewById(R.id.claws_content_layout);
            itemClawsImage = (ImageView) itemView.findViewById(R.id.item_claws_image);
            textArea = (View) itemView.findViewById(R.id.textArea);
            anchor2 = (View) itemView.findViewById(R.id.anchor2);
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
                    // The sent variant rounds the right-hand corners, mirroring the received
                    // layout.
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
                    // The sent variant uses the send-side bubble background. Otherwise it matches
                    // ClawsReceiveViewHolder.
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

}
