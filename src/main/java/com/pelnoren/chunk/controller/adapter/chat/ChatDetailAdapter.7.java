package com.pelnoren.chunk.controller.adapter.chat;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateAccompanyShareMessage;
import com.pelnoren.chunk.app.im.message.PrivateClawDollMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiveMessage;
import com.pelnoren.chunk.app.im.message.PrivateMoodNoticeMessage;
import com.pelnoren.chunk.app.im.message.PrivatePublicStylesMessage;
import com.pelnoren.chunk.app.im.message.PrivatePublicTextMessage;
import com.pelnoren.chunk.app.im.message.PrivateWishMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.party.R;

/**
 * The holders come in send and receive pairs whose binding is the same; the send one overrides
 * isSend to return true, and the receive one keeps the base behaviour from AbsInnerHolder.
 */
public class ChatDetailAdapter extends BaseRecyclerViewAdapter<ChatDetailAdapter.AbsInnerHolder> {

    private final OnBaseClickListener mClickListener;
    private final OnBaseLongClickListener mLongClickListener;
    private final DisplayImageOptions mItemDisplayImageLocalOptions;
    private final DisplayImageOptions mDisplayImageOptionsOfItemGrabImage;
    private final DisplayImageOptions mDisplayImageOptionsOfItemGrabLeftImage;
    private final DisplayImageOptions mDisplayImageOptionsOfItemSingerAvatar;

    /**
     * Receiving-side guess invitation; it reuses the image holder and replaces its content with a
     * fixed local banner.
     */
    private class PrivateInvitationGuessReceiveViewHolder extends ImageViewHolder {

        PrivateInvitationGuessReceiveViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            // The base bind runs first, then the fixed banner overrides whatever image it loaded,
            // and the view is forced visible.
            super.onBindUI(msg, prevMsg, position);
            ImageLoader.ins().displayImage(R.drawable.chat_share_guess_banner, btvMsgContent, mDisplayImageOptionsOfItemGrabLeftImage);
            btvMsgContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sending-side variant of the guess invitation; it differs only in display options and in
     * reporting itself as sent.
     */
    private class PrivateInvitationGuessSendViewHolder extends ImageViewHolder {

        PrivateInvitationGuessSendViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            super.onBindUI(msg, prevMsg, position);
            // Uses the sending-side display options, while the receiving holder uses the left-side
            // ones.
            ImageLoader.ins().displayImage(R.drawable.chat_share_guess_banner, btvMsgContent, mDisplayImageOptionsOfItemGrabImage);
            btvMsgContent.setVisibility(View.VISIBLE);
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }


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
            // The tag carries the message to the shared click listener, so it must be set on every
            // bind, before the type check.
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
            // Only mood notice messages fill the views; for any other type the tag is still
            // updated but the text and image stay from the previous bind.
            if (msg instanceof PrivateMoodNoticeMessage) {
                PrivateMoodNoticeMessage noticeMessage = (PrivateMoodNoticeMessage) msg;
                btvMsgTitle.setText(noticeMessage.getTitle());
                btvMsgContent.setText(noticeMessage.getDescribe());
                ImageLoader.ins().displayImage(noticeMessage.getCover(),
                        imageView, mItemDisplayImageLocalOptions);
                // Only the exact string "1" shows the play overlay; null or any other value hides
                // it, which also resets a recycled holder.
                if ("1".equals(noticeMessage.getPlay())) {
                    imagePlayView.setVisibility(View.VISIBLE);
                } else {
                    imagePlayView.setVisibility(View.GONE);
                }
            }
        }
    }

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

        /**
         * Only the tag is refreshed; the cast result is not used, so the content view shows
         * whatever the layout provides.
         */
        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            followLayout.setTag(msg);
            if (msg instanceof PrivateWishMessage) {
                PrivateWishMessage wishMessage = (PrivateWishMessage) msg;
            }
        }
    }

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


    private class ClawDollSendViewHolder extends AbsInnerHolder {

        private final View clawsLayout;
        private final ImageView itemClawsImage;
        private final View textArea;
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
            // The tag is set before the type check, so click handlers always get the bound
            // message, even when it is not a claw-doll message and the views keep their old
            // content.
            clawsLayout.setTag(msg);
            if (msg instanceof PrivateClawDollMessage) {
                // Click listeners are attached here during binding, not in the constructor, and
                // only for claw-doll messages; a holder bound to another type keeps whatever
                // listeners it had before.
                clawsLayout.setOnClickListener(mClickListener);
                clawsLayout.setOnLongClickListener(mLongClickListener);
                PrivateClawDollMessage clawDollMessage = (PrivateClawDollMessage) msg;
                // The options are rebuilt on every bind rather than held in a field; the
                // placeholder is the room-loading drawable and corners are rounded by 5 dp,
                // converted to pixels for the current screen density.
                DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.c_public_img_load_room).displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(5.0F))).build();
                // Every branch sets visibility for all four views and resets the background,
                // because a recycled holder may still show the other style's state from its
                // previous message.
                if (clawDollMessage.showDisplayStyle1()) {
                    ImageLoader.ins().displayImage(clawDollMessage.getImage(), itemClawsImage, options);
                    textClaws1View.setText(clawDollMessage.getShareTitle());
                    itemClawsImage.setVisibility(View.VISIBLE);
                    textArea.setVisibility(View.VISIBLE);
                    anchor2.setVisibility(View.GONE);
                    textClaws2View.setVisibility(View.GONE);
                    // Style 1 clears the bubble background that style 2 sets, so a holder reused
                    // across styles does not keep the send bubble behind the image card.
                    clawsLayout.setBackground(null);
                } else {
                    // Style 2 shows only the round image in anchor2 and the share content, drawn
                    // on the sending-side bubble background.
                    clawsLayout.setBackgroundResource(R.drawable.chat_bg_share_send);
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

        @Override
        protected boolean isSend() {
            return true;
        }
    }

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
                // Listeners are attached only when the message is a claw-doll message, and are
                // reattached on every such bind.
                clawsLayout.setOnClickListener(mClickListener);
                clawsLayout.setOnLongClickListener(mLongClickListener);
                PrivateClawDollMessage clawDollMessage = (PrivateClawDollMessage) msg;
                // Same per-bind options as the sending holder: room-loading placeholder with 5 dp
                // rounded corners.
                DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.c_public_img_load_room).displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(5.0F))).build();
                // Both branches reset every view's visibility and the background, so recycling a
                // holder between style 1 and style 2 messages leaves nothing stale.
                if (clawDollMessage.showDisplayStyle1()) {
                    ImageLoader.ins().displayImage(clawDollMessage.getImage(), itemClawsImage, options);
                    textClaws1View.setText(clawDollMessage.getShareTitle());
                    itemClawsImage.setVisibility(View.VISIBLE);
                    textArea.setVisibility(View.VISIBLE);
                    anchor2.setVisibility(View.GONE);
                    textClaws2View.setVisibility(View.GONE);
                    clawsLayout.setBackground(null);

                } else {
                    // The receiving side uses its own bubble drawable; this is the only visual
                    // difference from the sending holder.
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
     * Binds nothing; the layout alone supplies the whole display for this message type.
     */
    private class FraudReceiveViewHolder extends AbsInnerHolder {

        FraudReceiveViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {

        }

    }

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
            // Clipping to the outline lets the view's outline shape crop the avatar.
            singerImage.setClipToOutline(true);
            accompanyName = (BaseTextView) itemView.findViewById(R.id.accompanyName);
            singerName = (BaseTextView) itemView.findViewById(R.id.singerName);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            accompanyContentLayout.setTag(msg);
            if (msg instanceof PrivateAccompanyShareMessage) {
                PrivateAccompanyShareMessage accompanyShareMessage = (PrivateAccompanyShareMessage) msg;
                // The name passes through AccompanyConfig together with the accompaniment id, so
                // what is shown may differ from the raw name in the message.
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
                // Visibility is changed only when it differs, which avoids needless layout
                // requests while scrolling.
                if (btvMsgContent.getVisibility() != View.VISIBLE) {
                    btvMsgContent.setVisibility(View.VISIBLE);
                }
            } else {
                // A message of another type hides the text view instead of leaving the previous
                // message's text visible in a recycled holder.
                if (btvMsgContent.getVisibility() != View.GONE) {
                    btvMsgContent.setVisibility(View.GONE);
                }
            }
        }
    }

    private class TelUnboundReceiveViewHolder extends AbsInnerHolder {

        private final View followLayout;

        TelUnboundReceiveViewHolder(View itemView) {
            super(itemView);
            followLayout = itemView.findViewById(R.id.follow_content_layout);
            // The tag set in onBindUI is what both listeners read to find the message.
            followLayout.setOnLongClickListener(mLongClickListener);
            followLayout.setOnClickListener(mClickListener);
        }

        @Override
        public void onBindUI(PrivateAbstractMessage msg, PrivateAbstractMessage prevMsg, int position) {
            followLayout.setTag(msg);
        }
    }
}
