package com.pelnoren.chunk.controller.adapter.chat;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateArtworkMessage;
import com.pelnoren.chunk.app.im.message.PrivateFollowV2Message;
import com.pelnoren.chunk.app.im.message.PrivateGiftMessage;
import com.pelnoren.chunk.app.im.message.PrivateImageMessage;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener;
import com.pelnoren.chunk.app.widget.PendantAvatarView;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.VerticalTextView;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowProfileEntity;
import com.pelnoren.chunk.model.room.PhotosEntity;
import com.pelnoren.chunk.model.room.RecommendReasonEntity;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.List;

public class ChatDetailAdapter extends BaseRecyclerViewAdapter<ChatDetailAdapter.AbsInnerHolder> {
    private final int mImageMaxWH;
    private final int mImageMinWH;
    private final OnBaseClickListener mClickListener;
    private final ChatDetailAdapterListener mListener;
    private final OnBaseLongClickListener mLongClickListener;
    private String mPendantOfUser;
    private String mPendantOfFriend;
    private final DisplayImageOptions mDisplayImageOptionsOfItemAvatar;
    private final DisplayImageOptions mItemDisplayImageLocalOptions;
    private final DisplayImageOptions mItemDisplayImageMessageOptions;

    //自己的基本信息
    private BaseUserEntity mOwnInformation;
    //好友的基本信息
    private BaseUserEntity mTargetInformation;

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
        private final View.OnClickListener mSpecialClicklistener;

        protected FollowV2ViewHolder(View itemView) {
            super(itemView);

            ivAvatar = (ImageView) itemView.findViewById(R.id.ivAvatar);
            ivGenderAvatar = (ImageView) itemView.findViewById(R.id.ivGenderAvatar);
            userLabelView = (UserLevelView) itemView.findViewById(R.id.userLabelView);

            distanceView = (VerticalTextView) itemView.findViewById(R.id.distanceView);
            // The view starts with no children. Reason texts are added per bind.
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

            ivGenderAvatar.setOnClickListener(mClickListener);
            tagUserAvatar.setOnClickListener(mClickListener);

            followLayout.setOnLongClickListener(mLongClickListener);

            mSpecialClicklistener = new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    Object tagParent = v.getTag();
                    Object tagBaseUserEntity = v.getTag(R.id.tag_0);
                    // Both tags are needed. The message tag tells this view apart from one bound
                    // without user data, and tag_0 carries the user whose home page is opened.
                    if (mListener != null && tagParent != null && tagBaseUserEntity != null && tagParent instanceof PrivateAbstractMessage && tagBaseUserEntity instanceof BaseUserEntity) {
                        mListener.onItemClickedOpenUserHonePage((BaseUserEntity) tagBaseUserEntity);
                    }
                }
            };
            ivAvatar.setOnClickListener(mSpecialClicklistener);
        }

        @Override
        protected PendantAvatarView provideAvatarView(View itemView) {
            return null;
        }
        @Override
        protected final void onBindUI(PrivateAbstractMessage privateAbstractMessage, PrivateAbstractMessage nextPrivateMessage, int position) {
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
            // The sides swap with direction. For a sent message, the main avatar is the own user
            // and the tagged one is the friend, and the profile comes from the target. For a
            // received message it is the reverse, and the profile comes from the operator.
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
                // The main avatar's click handler opens the home page only when both tags are
                // present. For that reason, a null userEntity leaves the previous binding's tags
                // on this holder.
                ivAvatar.setTag(privateFollowV2Message);
                ivAvatar.setTag(R.id.tag_0, userEntity);
            }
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
            if (followProfileEntity != null) {
                SingleTypeFlowLayout singleTypeFlowLayout = communionInterestsView;
                ArrayList<String> listInterestsEntities = followProfileEntity.getCommonInterestsNames();
                if(listInterestsEntities != null && listInterestsEntities.size() != 0){
                    // A new adapter is made on every bind. No state is shared between recycled
                    // rows.
                    FollowV2UserInterestsAdapter followV2UserInterestsAdapter = new FollowV2UserInterestsAdapter(singleTypeFlowLayout.getContext());
                    singleTypeFlowLayout.setAdapter(followV2UserInterestsAdapter);
                    followV2UserInterestsAdapter.setData(listInterestsEntities);
                    llCommunionInterestsView.setVisibility(View.VISIBLE);
                }else {
                    llCommunionInterestsView.setVisibility(View.GONE);
                }

                String source = privateFollowV2Message.getSource();
                if(!TextUtils.isEmpty(source)){
                    llSourceView.setVisibility(View.VISIBLE);
                    sourceConcernVIew.setText(source);
                }else {
                    llSourceView.setVisibility(View.GONE);
                }
                // Reason rows from a previously bound message are cleared first, because holders
                // are recycled.
                if(distanceView != null){
                    distanceView.clearChildren();
                    distanceView.setVisibility(View.GONE);
                }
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
                            // Types that are not numeric throw and are skipped silently. If the
                            // same type appears twice, the later text replaces the earlier one in
                            // the map.
                            int type = Integer.parseInt(recommendReasonEntity.getType());
                            // Types 5 and 0 only ever make their rows visible. Nothing in this
                            // method sets them back to GONE, so recycled rows can keep them
                            // visible.
                            if (type == 5 ) { // 免费消息
                                llFreeMessageView.setVisibility(View.VISIBLE);
                            }else if(type == 0){
                                llHellMessageView.setVisibility(View.VISIBLE);
                                hellMessageView.setText(recommendReasonEntity.getText());
                            }else {
                                mapRecommend.put(type,recommendReasonEntity.getText());
                            }
                        } catch (Exception e) {
                        }
                    }
                    // The texts are added in the fixed order type 3, then 1, then 2, no matter
                    // what order the list had. Other types are collected but never shown.
                    boolean visible = false;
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
                    // The row is hidden when none of types 3, 1 or 2 produced text.
                    distanceView.setVisibility(visible?View.VISIBLE:View.GONE);
                }
                ArrayList<PhotosEntity> photosEntities = followProfileEntity.getPhotosEntities();
                if (photosEntities != null) {
                    llUserAlbumView.setVisibility(View.VISIBLE);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(userAlbumView.getContext(),
                            LinearLayoutManager.HORIZONTAL, false);
                    userAlbumView.setLayoutManager(linearLayoutManager);
                    FollowV2ViewHolderAdapter followV2ViewHolderAdapter = new FollowV2ViewHolderAdapter(mClickListener, mItemDisplayImageLocalOptions);
                    userAlbumView.setAdapter(followV2ViewHolderAdapter);
                    String hostUrl = followProfileEntity.getPhotosHost();
                    // The album adapter is always given the friend's user id, even when the shown
                    // profile belongs to the own user. With no friend information, the album row
                    // stays visible but holds no data.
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

        DefaultViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage privateMessage, PrivateAbstractMessage nextPrivateMessage, int position) {
        }
    }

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
            llGiftView.setTag(privateMessage);
            if (privateMessage instanceof PrivateGiftMessage) {
                // Status 0 hides the loading overlay. Any other value shows it. Messages that are
                // not gift messages keep whatever visibility the overlay had before.
                int giftResourceStatus = ((PrivateGiftMessage) privateMessage).getResourceStatus();
                if(giftResourceStatus == 0){
                    loadingView.setVisibility(View.GONE);
                }else{
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 作品分享发送的Holder
     */
    private class ArtworkSendViewHolder extends AbsInnerHolder {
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
            btvMsgContent.setTag(privateMessage);
            // The listener is set again on each bind, the same as in the constructor. The tag, not
            // the listener, identifies the message.
            btvMsgContent.setOnClickListener(mClickListener);
        }

        private void configImageViewSize(int height, int width, View imageView) {
            // Fits the view to the bitmap's pixel size while keeping its aspect ratio. Within
            // [min,max] on both sides it keeps the size. Below min on either side, the shorter
            // side grows to min. Above max on either side, the longer side shrinks to max. A zero
            // height makes the ratio infinite or NaN, so callers must pass positive sizes.
            float ratio;
            if (mImageMaxWH >= height && mImageMaxWH >= width) {
                if (mImageMinWH > height || mImageMinWH > width) {
                    ratio = width * 1F / height;
                    // mImageMinWH/mImageMinWH is always 1, so this only asks whether the image is
                    // taller than wide. Example with min 100: 50x80 has ratio 0.625, so width
                    // becomes 100 and height becomes (int)(100/0.625+0.5)=160.
                    if (ratio < mImageMinWH * 1F / mImageMinWH) { // 比三角形顶点更偏Y轴
                        width = mImageMinWH;
                        height = (int) (width / ratio + 0.5F);
                    } else { // 比三角形顶点更偏X轴
                        height = mImageMinWH;
                        width = (int) (ratio * height + 0.5F);
                    }
                }
            } else {
                // This branch is reached when either side exceeds max. After scaling, the longer
                // side equals max. An image that is over max on one side and under min on the
                // other can end up below min.
                ratio = width * 1F / height;
                // Again the right side is 1, so this means taller than wide. Example with max 400:
                // 300x800 has ratio 0.375, so height becomes 400 and width becomes
                // (int)(0.375*400+0.5)=150.
                if (ratio < mImageMaxWH * 1F / mImageMaxWH) {  // 比三角形顶点更偏Y轴
                    height = mImageMaxWH;
                    width = (int) (ratio * height + 0.5F);
                } else { // 比三角形顶点更偏X轴
                    width = mImageMaxWH;
                    height = (int) (width / ratio + 0.5F);
                }
            }
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            imageView.setLayoutParams(layoutParams);
        }

        void onBindImage(final PrivateImageMessage message, final int width, final int height, String url, ImageView imageView) {
            // With no url, neither the size nor the image is applied, so a recycled view keeps its
            // old size and content.
            if (url == null) {
                return;
            }
            // Sizes from message metadata are applied before loading, so the row has its final
            // size before the bitmap arrives. Without them, sizing waits for the loaded bitmap.
            boolean useSize = width > 0 && height > 0;

            if (useSize) {
                configImageViewSize(height, width, imageView);
            }

            // CENTER_INSIDE keeps the whole bitmap visible, even while the view's size differs
            // from the image before sizing.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageLoader.ins().displayImage(url, imageView, mItemDisplayImageMessageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The loaded size is cached on the message only when no size was known. A
                    // later bind can then size the view before it loads. Sizes already supplied
                    // are not overwritten.
                    if (!useSize && loadedImage != null) {
                        message.cacheImageInformation(url, loadedImage.getWidth(), loadedImage.getHeight());
                        // 没有尺寸信息时按加载出的图片尺寸调整
                        configImageViewSize(loadedImage.getHeight(), loadedImage.getWidth(), imageView);
                    }
                }
            });

        }

        /**
         * Returns {width, height}, with {0,0} when nothing usable is found. An entry of type 2
         * wins for both size and url, and it overrides whatever earlier entries set. Other types
         * replace the size only when both width and height are strictly larger than the current
         * best. They set the url only while none is chosen yet. As a side effect, the chosen url
         * is written into the message.
         */
        protected int[] parseImageSizeFromImageElement(PrivateImageMessage message) {
            int height = 0;
            int width = 0;
            String url = null;
            ArrayList<PrivateImageMessage.ImageInfo> imageInfos = message.toContentJson(message.getImgExtJson());
            for (int i = 0; i < imageInfos.size(); i++) {
                PrivateImageMessage.ImageInfo info = imageInfos.get(i);
                if (info == null) {
                    continue;
                }
                if (info.getType() == 2) {
                    int w = (int) info.getWidth();
                    int h = (int) info.getHeight();
                    if (w > 0 && h > 0) {
                        width = w;
                        height = h;
                    }
                    if (info.getUrl() != null && info.getUrl().length() > 0) {
                        url = info.getUrl();
                        message.setUrl(url);
                    }
                } else {
                    int w = (int) info.getWidth();
                    int h = (int) info.getHeight();
                    // Both sides must grow. For example, 800x600 after 600x800 is ignored because
                    // its height is smaller.
                    if (w > 0 && w > width && (h) > 0 && h > height) {
                        if (url == null || url.length() <= 0) {
                            url = info.getUrl();
                            message.setUrl(url);
                        }
                        width = w;
                        height = h;
                    }
                }
            }
            return new int[]{width, height};
        }
    }

}
