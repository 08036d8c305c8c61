/*
 * Drives one card in a recommended-rooms list, which moves between a default look and a live look
 * for the room that is currently playing. onBind fills the static room data and resets the card,
 * but only when a different entity object arrives. activateNewItem then shows a looping loading
 * animation until either onActiveCurrentRoom fills the live panel (mic queue, friends, treasure
 * boxes, chat, sound toggle) or onStopCurrentRoom shows an error view instead. After that, the
 * onReceived… and add… methods push live updates into the same views. The rotation and mute-hint
 * animators are fields that are built lazily, reused, and ended by stopAnimator, stopDuetAnimator
 * and endAllAnimations.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.adapter.rec;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.app.widget.FamilyNameplateView;
import com.pelnoren.chunk.app.widget.roomitem.animator.AnimatorView;
import com.pelnoren.chunk.app.widget.roomitem.chat.RoomChatView;
import com.pelnoren.chunk.app.widget.textview.MarqueeTextView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IRoomViewHolderBackgroundCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.RoomTagsEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.controller.holder.FamilyCardSvgHolder;
import com.pelnoren.chunk.model.family.room.RoomFamilyEntity;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;
import com.pelnoren.chunk.model.room.SongRoomHomeEntity;
import com.pelnoren.chunk.model.room.TreasureEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class SongHolderHomeAdapterRecHolder extends RecyclerView.ViewHolder {

    /**
     * Every view is looked up once in the constructor and kept final, so each rebind and each live
     * update writes to the same view instances.
     */
    private final View rootView, duetFlagPlaceholderView, duetFlagLayout, RlDefaultView, RlCurrentView, loadFailView,
            noMicView, hasMicView, secondMicView, hasPasswordView, rlDefaultTagView,kdBoxLayoutTwo,
            soundImgClickArea, rlTagView, friendsView;

    private final MarqueeTextView micNum, micNotNum;

    private final BaseTextView btRoomNameOne, btRoomCodeOne, btOnLineNumOne, tvDefaultTagView, btFriendsNum;

    private final ImageView userHeadImgOne, loadingImg, ivRankImage1View,ivRankImage2View, ivRankImage3View;

    private final MarqueeTextView btRoomNameTwo;

    private final BaseTextView btRoomCodeTwo, btOnLineNumTwo, secondMicName, tvTagView;

    private final BaseTextView kdBoxNumTwo;

    private final ImageView userHeadImgTwo, firstMicAvatar, duetMicAvatar, soundImg, imgTagView,muteHint,kdBoxImageTwo;

    private final com.pelnoren.chunk.app.widget.roomitem.textview.MarqueeTextView firstMicName;

    private final FrameLayout duetMicAvatarLayout;

    private final AnimatorView animatorView;

    private final RoomChatView chatView;

    private final ImageView limitIcnView;

    /**
     * Receives the family entity in initFamilyInfo and a background resource id on each new bind
     * in onBind.
     */
    private final FamilyCardSvgHolder svgHolder;
    private final FamilyNameplateView familyNameplateViewOne,familyNameplateViewTwo;

    /**
     * The same avatar display options are used for every avatar load in this card: owner, mic
     * users, duet deputy and friend avatars.
     */
    private final DisplayImageOptions mUserAvatarDisplayImageOptions;
    /**
     * Asked for a background resource id each time onBind receives a different entity.
     */
    private final IRoomViewHolderBackgroundCallback mRoomViewHolderListener;

    /**
     * Returns the clickable root; onBind tags it with this holder so the shared click listener can
     * get back to the holder.
     */
    public View getRootView() {
        return this.rootView;
    }

    /**
     * avatar 旋转动画
     */
    private ImageView mFirstMicAvatar;
    /**
     * Holds duetMicAvatar while the duet rotation is running and is reset to null by
     * stopDuetAnimator; startDuetAvatarAnimator does nothing while it is null.
     */
    private ImageView mDuetMicAvatar;
    /**
     * A non-null mAnimation means the first-mic rotation is already running, so startAnimator will
     * not build a second one. stopAnimator ends it and sets it back to null.
     */
    private ObjectAnimator mAnimation;
    private ObjectAnimator mDuetAnimation;
    /**
     * One linear interpolator is shared by both rotations, so each avatar turns at a steady speed:
     * 0 to 359 degrees every 4000 ms.
     */
    private final LinearInterpolator interpolator = new LinearInterpolator();
    /**
     * The two mute-hint animators are created on first use and reused after that. Before starting
     * one, the code ends the other, so they never animate muteHint's alpha at the same time.
     */
    private volatile Animator mMuteHintFadeInAnim;
    private volatile Animator mMuteHintFadeOutAnim;

    /**
     * The same click listener is attached to the root view and to the sound click area. Both views
     * carry this holder as their tag, so the listener can tell which card was tapped.
     */
    public SongHolderHomeAdapterRecHolder(View container,
                                          DisplayImageOptions mUserAvatarDisplayImageOptions,
                                          IRoomViewHolderBackgroundCallback holder,
                                          OnBaseClickListener listener,
                                          Typeface typeface) {

        super(container);
        this.mUserAvatarDisplayImageOptions = mUserAvatarDisplayImageOptions;
        this.mRoomViewHolderListener = holder;

        rootView = container.findViewById(R.id.rootView);
        duetFlagLayout = container.findViewById(R.id.duetFlagLayout);
        duetFlagPlaceholderView = container.findViewById(R.id.duetFlagPlaceholderView);
        RlDefaultView = container.findViewById(R.id.RlDefaultView);
        RlCurrentView = container.findViewById(R.id.RlCurrentView);
        btRoomNameOne = container.findViewById(R.id.btRoomNameOne);
        btRoomCodeOne = container.findViewById(R.id.btRoomCodeOne);
        btOnLineNumOne = container.findViewById(R.id.btOnLineNumOne);
        userHeadImgOne = container.findViewById(R.id.userHeadImgOne);
        rlDefaultTagView = container.findViewById(R.id.rlDefaultTagView);
        tvDefaultTagView = container.findViewById(R.id.tvDefaultTagView);

        //loading状态
        loadingImg = container.findViewById(R.id.loadingImg);

        btRoomNameTwo = container.findViewById(R.id.btRoomNameTwo);
        // The marquees are started once here rather than on each bind, so later setText calls
        // change the text of a marquee that is already running.
        btRoomNameTwo.startMarquee();
        btRoomCodeTwo = container.findViewById(R.id.btRoomCodeTwo);
        btOnLineNumTwo = container.findViewById(R.id.btOnLineNumTwo);
        userHeadImgTwo = container.findViewById(R.id.userHeadImgTwo);

        btFriendsNum = container.findViewById(R.id.btFriendsNum);
        ivRankImage1View = container.findViewById(R.id.ivRankImage1View);
        ivRankImage2View = container.findViewById(R.id.ivRankImage2View);
        ivRankImage3View = container.findViewById(R.id.ivRankImage3View);


        friendsView = container.findViewById(R.id.friendsView);

        hasPasswordView = container.findViewById(R.id.hasPasswordView);
        loadFailView = container.findViewById(R.id.loadFailView);
        noMicView = container.findViewById(R.id.noMicView);
        hasMicView = container.findViewById(R.id.hasMicView);
        secondMicView = container.findViewById(R.id.secondMicView);
        micNum = container.findViewById(R.id.micNum);
        limitIcnView = container.findViewById(R.id.limitIcnView);
        micNum.startMarquee();
        micNotNum = container.findViewById(R.id.micNotNum);
        micNotNum.startMarquee();
        firstMicAvatar = container.findViewById(R.id.firstMicAvatar);
        duetMicAvatarLayout = container.findViewById(R.id.duetMicAvatarLayout);
        duetMicAvatar = container.findViewById(R.id.duetMicAvatar);
        firstMicName = container.findViewById(R.id.firstMicName);
        secondMicName = container.findViewById(R.id.secondMicName);
        animatorView = container.findViewById(R.id.animatorView);
        chatView = container.findViewById(R.id.chatView);
        soundImg = container.findViewById(R.id.soundImg);
        soundImgClickArea = container.findViewById(R.id.soundImgClickArea);
        // This tag is set only once, unlike rootView's tag, which onBind sets again on each new
        // entity.
        soundImgClickArea.setTag(this);
        muteHint = container.findViewById(R.id.muteHint);
        kdBoxLayoutTwo = container.findViewById(R.id.kdBoxLayoutTwo);
        kdBoxNumTwo = container.findViewById(R.id.kdBoxNumTwo);
        kdBoxImageTwo = container.findViewById(R.id.kdBoxImageTwo);
        rlTagView = container.findViewById(R.id.rlTagView);
        tvTagView = container.findViewById(R.id.tvTagView);
        imgTagView = container.findViewById(R.id.imgTagView);

        familyNameplateViewOne = container.findViewById(R.id.familyNameplateViewOne);
        familyNameplateViewTwo = container.findViewById(R.id.familyNameplateViewTwo);

        svgHolder = new FamilyCardSvgHolder(container, 18.0F);

        rootView.setOnClickListener(listener);
        soundImgClickArea.setOnClickListener(listener);

        // A null typeface leaves the font from the layout unchanged; the bold style is applied
        // only together with a supplied typeface.
        if (typeface != null) {
            firstMicName.setTypeface(typeface, Typeface.BOLD);
            secondMicName.setTypeface(typeface, Typeface.BOLD);
        }
    }

    /**
     * The entity this card last bound. onBind compares by object reference, not by equals, to
     * decide whether to redraw.
     */
    private SongHomeRecEntity tag;

    public SongHomeRecEntity getTag() {
        return tag;
    }

    /**
     * 设置当前绑定的推荐房间数据
     *
     * @param tag
     */
    public void setTag(SongHomeRecEntity tag) {
        // Replaces the reference that onBind checks. Setting it from outside to the entity about
        // to be bound makes the next onBind skip the redraw.
        this.tag = tag;
    }

    /**
     * 推荐房间列表的家族卡片显示
     *
     * @param familyEntity
     */
    public void initFamilyInfo(RoomFamilyEntity familyEntity) {
        // A null family hides both nameplates, but null is still passed on to svgHolder.bindData
        // below.
        if (familyEntity == null) {
            familyNameplateViewOne.setVisibility(View.GONE);
            familyNameplateViewTwo.setVisibility(View.GONE);
        } else {
            familyNameplateViewOne.setVisibility(View.VISIBLE);
            familyNameplateViewTwo.setVisibility(View.VISIBLE);
            // Both nameplate views get the same level, text and id, so they always show the same
            // plate.
            int level = familyEntity.getLevel();
            String nameplateText = familyEntity.getNameplateText();
            int nameplateId = familyEntity.getNameplateId();
            familyNameplateViewOne.loadResById(level, nameplateText, nameplateId);
            familyNameplateViewTwo.loadResById(level, nameplateText, nameplateId);
        }

        // Runs in both branches, so the svg card always follows the latest family value, including
        // null.
        svgHolder.bindData(familyEntity);
    }

    public void clearSvg() {
        svgHolder.clearSvg();
    }

    /**
     * Redraws only when the entity object changes. Binding the same instance again keeps the live
     * state set by activateNewItem and onActiveCurrentRoom, but it also ignores field changes made
     * inside that instance. The entity and its owner must be non-null, because getName and
     * getOwner().getPortrait() are called on them directly.
     */
    public void onBind(SongHomeRecEntity entity) {
        if(getTag() != entity) {
            setTag(entity);
            svgHolder.setBackgroundResource(mRoomViewHolderListener.getResourceId());
            // Resets the card to the default look before the new data is written, so nothing from
            // the room previously shown in this recycled view remains.
            restoreItemView();
            btRoomNameOne.setText(entity.getName());
            btRoomCodeOne.setText(entity.getRoomCode());
            // The count is turned into a string once and used for both the default and the live
            // member counters.
            String memberNum = String.valueOf(entity.getMemberNum());
            btOnLineNumOne.setText(memberNum);
            String portrait = entity.getOwner().getPortrait();

            ImageLoader.ins().displayImage(portrait, userHeadImgOne, mUserAvatarDisplayImageOptions);

            btRoomNameTwo.setText(entity.getName());
            btRoomCodeTwo.setText(entity.getRoomCode());
            btOnLineNumTwo.setText(memberNum);
            ImageLoader.ins().displayImage(portrait, userHeadImgTwo, mUserAvatarDisplayImageOptions);

            rootView.setTag(this);

            //房间标签
            RoomTagsEntity roomTagsEntity = entity.getRoomTagsEntity();
            // The tags appear only when a tags entity exists and isNotTag() returns true. The same
            // localized name goes into both the default tag view and the prefix tag view.
            if(roomTagsEntity != null && entity.isNotTag()){
                //普通标签
                this.rlDefaultTagView.setVisibility(View.VISIBLE);
                String tagName = LangManager.instance().findValidText(roomTagsEntity.getNames());
                tvDefaultTagView.setText(tagName);
                //前缀
                tvTagView.setBackgroundResource(roomTagsEntity.hasOrdinary() ? R.drawable.shape_solid_white_30_left_radius_2_dp : R.drawable.shape_solid_white_80_left_radius_2dp);
                imgTagView.setImageResource(roomTagsEntity.hasOrdinary() ? R.drawable.roomcard_img_roomtagcorner_normal : R.drawable.roomcard_img_roomtagcorner_special);
                tvTagView.setTextColor(tvTagView.getResources().getColor(roomTagsEntity.hasOrdinary()?R.color.white : R.color.color_ff583c));
                tvTagView.setText(tagName);
                //显示
                rlTagView.setVisibility(View.VISIBLE);
            } else {
                //普通标签
                rlDefaultTagView.setVisibility(View.GONE);
                //前缀
                rlTagView.setVisibility(View.GONE);
            }
            // This first duet flag comes from the list entity; activateNewItem and
            // onActiveCurrentRoom later set it again from the room's play mode.
            if(entity.isDuetModel()){
                duetFlagPlaceholderView.setVisibility(View.VISIBLE);
                duetFlagLayout.setVisibility(View.VISIBLE);
            } else {
                duetFlagPlaceholderView.setVisibility(View.GONE);
                duetFlagLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ending a running fade-in first sets alpha to 1 and leaves the hint visible, so the
     * visibility check below passes and the fade-out runs from full opacity. The hint fades over
     * 500 ms and its end listener sets it to GONE. If the hint is already GONE, nothing starts.
     */
    public void fadeOutMuteHint() {
        if(mMuteHintFadeInAnim != null && mMuteHintFadeInAnim.isRunning()) {
            mMuteHintFadeInAnim.end();
        }
        if(mMuteHintFadeOutAnim == null) {
            mMuteHintFadeOutAnim = ObjectAnimator.ofFloat(muteHint, "alpha", 1.f, 0.f);
            mMuteHintFadeOutAnim.setDuration(500);
            mMuteHintFadeOutAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    muteHint.setVisibility(View.GONE);
                }
            });
        }
        if(muteHint.getVisibility() == View.VISIBLE) {
            mMuteHintFadeOutAnim.start();
        }
    }

    /**
     * 设置声音图标
     *
     * @param isMute
     */
    public void setImageResource(boolean isMute) {
        if(soundImg != null) {
            soundImg.setImageResource(isMute ? R.drawable.homepage_roomcard_sound : R.drawable.homepage_roomcard_silence);
        }
    }

    /**
     * 恢复原样式
     */
    public void restoreItemView () {
        rootView.setTag(R.id.tag_0, 0);//标志位置0 未激活
        this.RlDefaultView.setVisibility(View.VISIBLE);
        this.RlCurrentView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        hasPasswordView.setVisibility(View.GONE);
        noMicView.setVisibility(View.GONE);
        hasMicView.setVisibility(View.GONE);
        animatorView.setVisibility(View.GONE);
        chatView.setVisibility(View.GONE);
        // The chat is emptied as well as hidden, so messages from an earlier room cannot reappear
        // when this card becomes active again.
        chatView.clear();
        soundImg.setVisibility(View.GONE);
        soundImgClickArea.setVisibility(View.GONE);
        endAllAnimations();
        muteHint.setVisibility(View.GONE);
        loadingImg.setVisibility(View.GONE); //去除播放动画
        duetFlagPlaceholderView.setVisibility(View.GONE);
        duetFlagLayout.setVisibility(View.GONE);
    }

    /**
     * end() jumps an animator to its final value and fires its listeners. A running fade-out
     * therefore finishes with muteHint GONE, while a running fade-in finishes with alpha 1 and the
     * view still visible.
     */
    private void endAllAnimations() {
        if(mMuteHintFadeInAnim != null && mMuteHintFadeInAnim.isRunning()) {
            mMuteHintFadeInAnim.end();
        }
        if(mMuteHintFadeOutAnim != null && mMuteHintFadeOutAnim.isRunning()) {
            mMuteHintFadeOutAnim.end();
        }
    }

    /**
     * 激活新的item，等待恢复原始状态
     */
    public void activateNewItem(RoomConfig.RoomPlayMode roomPlayMode) {
        this.RlDefaultView.setVisibility(View.GONE);
        this.RlCurrentView.setVisibility(View.VISIBLE);
        noMicView.setVisibility(View.GONE);
        hasMicView.setVisibility(View.GONE);
        if (roomPlayMode == RoomConfig.RoomPlayMode.Duet) {
            duetFlagPlaceholderView.setVisibility(View.VISIBLE);
            duetFlagLayout.setVisibility(View.VISIBLE);
        } else {
            duetFlagPlaceholderView.setVisibility(View.GONE);
            duetFlagLayout.setVisibility(View.GONE);
        }
        // The background is set again on every activation because stopAnimationDrawable clears it
        // to 0. Calling stop before start makes the frame animation restart from its first frame.
        loadingImg.setBackgroundResource(R.drawable.anim_room_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImg.getBackground();
        if (animationDrawable != null) {
            animationDrawable.stop();
            loadingImg.setVisibility(View.VISIBLE);
            animationDrawable.start();
        }
    }

    /**
     * The background must be null or an AnimationDrawable for this cast to work, which holds after
     * activateNewItem. Clearing it to 0 frees the frames but leaves loadingImg's visibility as it
     * was.
     */
    public void stopAnimationDrawable() {
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImg.getBackground();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        loadingImg.setBackgroundResource(0);
    }

    /**
     * Ends the live cycle with an error. Only code 110026 shows hasPasswordView; any other code
     * shows loadFailView. RlCurrentView stays visible, and the chat and the rotations are not
     * cleared here.
     */
    public void onStopCurrentRoom(int errorCode) {
        loadingImg.setVisibility(View.GONE); //去除播放动画
        if (errorCode == 110026) {
            hasPasswordView.setVisibility(View.VISIBLE);
            loadFailView.setVisibility(View.GONE);
        } else {
            hasPasswordView.setVisibility(View.GONE);
            loadFailView.setVisibility(View.VISIBLE);
        }
        noMicView.setVisibility(View.GONE);
        hasMicView.setVisibility(View.GONE);
        animatorView.setVisibility(View.GONE);
        chatView.setVisibility(View.GONE);
        soundImg.setVisibility(View.GONE);
        soundImgClickArea.setVisibility(View.GONE);
        endAllAnimations();
        muteHint.setVisibility(View.GONE);
        kdBoxLayoutTwo.setVisibility(View.GONE);
    }

    /**
     * 进入当前房间
     * @param songRoomDetailEntity
     */
    public void onActiveCurrentRoom (SongRoomHomeEntity songRoomDetailEntity) {
        if(songRoomDetailEntity == null){
            return;
        }
        loadingImg.setVisibility(View.GONE); //去除播放动画
        loadFailView.setVisibility(View.GONE);
        hasPasswordView.setVisibility(View.GONE);
        //设置在线人数
        btOnLineNumOne.setText(String.valueOf(songRoomDetailEntity.getMemberNum()));
        btOnLineNumTwo.setText(String.valueOf(songRoomDetailEntity.getMemberNum()));
        // No members makes the friends row INVISIBLE, so it keeps its space. Otherwise the friend
        // avatars are requested by room id, and the result comes back later through
        // requestFriendListener.
        List<MembersUserEntity> members = songRoomDetailEntity.getMembers();
        if(CollectionUtils.isEmpty(members)){
            friendsView.setVisibility(View.INVISIBLE);
        }else{
            if (CollectionUtils.isEmpty(members)){
                return;
            }
            //房间列表好友
            IMManagerPartyExtChat extChat = IMManagerParty.instance().getExtChat();
            extChat.add(requestFriendListener);
            extChat.requestFriendsAvatarList(songRoomDetailEntity.getRoomId(),members);
        }

        //更新麦位TextView
        refreshCurrentMicView(songRoomDetailEntity.getMicQueue());

        // One box hides the counter. More than one shows it; for example, 3 is formatted into
        // room_treasure_box_count. If look() finds no image for the type, the image from before
        // stays.
        int treasureNum = songRoomDetailEntity.getTreasureNum();
        if(treasureNum > 0){
            //有宝箱
            kdBoxLayoutTwo.setVisibility(View.VISIBLE);
            if(treasureNum == 1){
                kdBoxNumTwo.setVisibility(View.GONE);
            }else{
                kdBoxNumTwo.setVisibility(View.VISIBLE);
                kdBoxNumTwo.setText(kdBoxNumTwo.getResources().getString(R.string.room_treasure_box_count, treasureNum));
            }
            RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum = RoomConfig.TreasureBoxImageEnum.look(songRoomDetailEntity
                    .getTreasureType());
            if(treasureBoxImageEnum != null){
                kdBoxImageTwo.setImageResource(treasureBoxImageEnum.listImageRes);
            }
        }else {
            //无宝箱
            kdBoxLayoutTwo.setVisibility(View.GONE);
        }

        animatorView.setVisibility(View.VISIBLE);
        chatView.setVisibility(View.VISIBLE);
        // The sound icon reflects the stored mute preference each time the room becomes active.
        XMLSPHelperExtend xmlspHelperExtend = HelperUtils.getHelperAppInstance();
        boolean isMute = xmlspHelperExtend.hasRoomMute();
        soundImg.setImageResource(isMute ? R.drawable.homepage_roomcard_silence : R.drawable.homepage_roomcard_sound);
        soundImg.setVisibility(View.VISIBLE);
        soundImgClickArea.setVisibility(View.VISIBLE);

        //当前房间静音引导操作
        if(!xmlspHelperExtend.hasRoomMuteOperated()) {
            if(mMuteHintFadeOutAnim != null && mMuteHintFadeOutAnim.isRunning()) {
                mMuteHintFadeOutAnim.end();
            }
            if(mMuteHintFadeInAnim == null) {
                mMuteHintFadeInAnim = ObjectAnimator.ofFloat(muteHint, "alpha", 0.f, 1.f);
                mMuteHintFadeInAnim.setDuration(500);
                mMuteHintFadeInAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        muteHint.setVisibility(View.VISIBLE);
                    }
                });
            }
            if(muteHint.getVisibility() == View.GONE) {
                mMuteHintFadeInAnim.start();
            }
        } else {
            endAllAnimations();
            muteHint.setVisibility(View.GONE);
        }

        // The duet flag is set once more from the detailed room's play mode, which overrides the
        // value from the list entity.
        RoomConfig.RoomPlayMode roomPlayMode = songRoomDetailEntity.convertPlayMode();
        if (roomPlayMode == RoomConfig.RoomPlayMode.Duet) {
            duetFlagPlaceholderView.setVisibility(View.VISIBLE);
            duetFlagLayout.setVisibility(View.VISIBLE);
        } else {
            duetFlagPlaceholderView.setVisibility(View.GONE);
            duetFlagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 房间内好友头像列表回调
     */
    private final IMManagerPartyExtChat.IRequestFriendListener requestFriendListener = new IMManagerPartyExtChat.IRequestFriendListener() {
        @Override
        public void onSuccess(String ridCurrent,int friendRooms, List<String> accountArr) {
            if (CollectionUtils.isEmpty(accountArr)){
                friendsView.setVisibility(View.GONE);
            }else{
                friendsView.setVisibility(View.VISIBLE);
                int len = accountArr.size();
                btFriendsNum.setVisibility(View.VISIBLE);
                btFriendsNum.setText(btFriendsNum.getResources().getString(R.string.room_on_line_friend,friendRooms));

                String membersUserEntity1 = accountArr.get(0);
                ivRankImage1View.setVisibility(View.VISIBLE);
                ImageLoader.ins().displayImage(membersUserEntity1, ivRankImage1View, mUserAvatarDisplayImageOptions);
                if (len > 1){
                    String membersUserEntity2 = accountArr.get(1);
                    ivRankImage2View.setVisibility(View.VISIBLE);
                    ImageLoader.ins().displayImage(membersUserEntity2, ivRankImage2View, mUserAvatarDisplayImageOptions);
                }else{
                    ivRankImage2View.setVisibility(View.GONE);
                }
                if (len > 2){
                    String membersUserEntity3 = accountArr.get(2);
                    ivRankImage3View.setVisibility(View.VISIBLE);
                    ImageLoader.ins().displayImage(membersUserEntity3, ivRankImage3View, mUserAvatarDisplayImageOptions);
                }else{
                    ivRankImage3View.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 房间内人数变化
     *
     * @param memberNum
     */
    public void onReceivedRoomMembersCountChanged(int memberNum) {
        if (btOnLineNumOne != null) {
            btOnLineNumOne.setText(String.valueOf(memberNum));
            btOnLineNumTwo.setText(String.valueOf(memberNum));
        }
    }

    /**
     * 麦序人数变化
     */
    public void onReceivedMicSequenceCountChanged(int micQueueCounter) {
        if (micNum != null) {
            micNum.setText(micNum.getContext().getString(R.string.room_mic_length, micQueueCounter));
        }
    }

    /**
     * Index 0 fills the first mic slot, and index 1, if there is one, fills the second. A queue of
     * size 1 makes the second slot INVISIBLE so the layout keeps its shape. A compere shows the
     * host label; a null accompany leaves the previous name in place.
     */
    public void refreshCurrentMicView(List<MicQueueUserEntity> entity) {
        if(!CollectionUtils.isEmpty(entity)) {
            //有麦序
            //第一麦位
            refreshCurrentMicInfo(entity.get(0));
            //第二麦位
            if(entity.size()>1){
                MicQueueUserEntity micQueueUserEntity = entity.get(1);
                secondMicView.setVisibility(View.VISIBLE);
                if (micQueueUserEntity.isCompere()) {
                    //房主
                    secondMicName.setText(secondMicView.getResources().getString(R.string.host_compere));
                } else {
                    AccompanyEntity accompany = micQueueUserEntity.getAccompany();
                    if (accompany != null) {
                        secondMicName.setText(accompany.convertAccompanyName());
                    }
                }
            }else{
                secondMicView.setVisibility(View.INVISIBLE);
            }
            //隐藏一麦难求
            noMicView.setVisibility(View.GONE);
            //有麦序 显示当前的用户
            hasMicView.setVisibility(View.VISIBLE);
        } else {
            //没有麦序
            //显示一麦难求
            noMicView.setVisibility(View.VISIBLE);
            //隐藏当前的用户
            hasMicView.setVisibility(View.GONE);
        }
    }

    /**
     * The rotation starts only when mFirstMicAvatar is not already firstMicAvatar, which is true
     * on the first call and after stopAnimator has reset it. Later refreshes change the image
     * without restarting the spin.
     */
    private void refreshCurrentMicInfo(MicQueueUserEntity entity){
        if (entity != null) {

            ImageLoader.ins().displayImage(entity.getPortrait(), firstMicAvatar, mUserAvatarDisplayImageOptions);
            //设置头像的旋转动画
            if (mFirstMicAvatar != firstMicAvatar) {
                mFirstMicAvatar = firstMicAvatar;
                startAnimator();
            }

            //设置合唱的头像
            if(entity.isDuet()){
                duetMicAvatarLayout.setVisibility(View.VISIBLE);
                CurrentDuetDeputyUserEntity duetDeputyUser = entity.getCurrentDuetDeputyUser();
                if(duetDeputyUser != null){
                    ImageLoader.ins().displayImage(duetDeputyUser.getPortrait(),duetMicAvatar, mUserAvatarDisplayImageOptions);
                }else{
                    // When there is no deputy user, the duet icon resource is loaded through the
                    // image loader's DRAWABLE scheme, wrapped from the resource id as a string.
                    ImageLoader.ins().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.homepage_icn_duet)), duetMicAvatar, mUserAvatarDisplayImageOptions);
                }
                // mDuetMicAvatar has to be set before the start call, because
                // startDuetAvatarAnimator returns without doing anything while it is null.
                if (mDuetMicAvatar != duetMicAvatar) {
                    mDuetMicAvatar = duetMicAvatar;
                }
                startDuetAvatarAnimator();
            }else{
                // Leaving duet mode stops the duet rotation and clears its target, so entering
                // duet mode again later starts a new rotation.
                stopDuetAnimator();
                duetMicAvatarLayout.setVisibility(View.GONE);
            }

            if (entity.isCompere()) {
                //房主
                firstMicName.setText(firstMicName.getResources().getString(R.string.host_compere));
            } else {
                AccompanyEntity accompany = entity.getAccompany();
                if (accompany != null) {
                    firstMicName.setText(accompany.convertAccompanyName());
                }
            }
        }
    }

    /**
     * A non-zero count goes into micNum's queue text; zero instead shows the room_no_mic text in
     * micNotNum.
     */
    public void limitSettingNone(int currentSoloMusicNum){
        if(currentSoloMusicNum != 0){
            if (this.micNum == null) {
                return;
            }
            Context context = this.micNum.getContext();
            if (context == null) {
                return;
            }
            this.micNum.setText(String.format(context.getString(R.string.room_mic_length), currentSoloMusicNum));
            // With no limit the limit icon is made INVISIBLE, for a zero count as well.
            limitIcnView.setVisibility(View.INVISIBLE);
        }else{
            limitIcnView.setVisibility(View.INVISIBLE);
            if (this.micNotNum == null) {
                return;
            }
            Context context = this.micNotNum.getContext();
            if (context == null) {
                return;
            }
            this.micNotNum.setText(context.getString(R.string.room_no_mic));
        }
    }

    /**
     * suitType[0] is the singer type and suitType[1], if present, is the chorus type. With a
     * non-zero count, both non-empty uses hint_2, and exactly one non-empty uses hint_1 with that
     * type. For example, {"A", ""} with 2 gives hint_1 filled with "A" and 2. A null or empty
     * array, or two empty strings, falls back to the a-cappella text.
     */
    public void limitSettingSingers(String[] suitType,int currentSoloMusicNum) {
        limitIcnView.setVisibility(View.VISIBLE);
        if (currentSoloMusicNum != 0) {
            if (this.micNum == null) {
                return ;
            }

            Context context = this.micNum.getContext();
            if (context == null) {
                return ;
            }

            String limitSettingSingersSur = null;

            if (suitType != null && suitType.length > 0) {
                Resources resourcesRing = context.getResources();
                if(resourcesRing != null) {
                    String typeSingersRing = suitType[0];
                    String typeChorusRing = null;
                    if (suitType.length > 1) {
                        typeChorusRing = suitType[1];
                    }
                    if (!TextUtils.isEmpty(typeSingersRing) && !TextUtils.isEmpty(typeChorusRing)) {
                        // The count is used twice: once to pick the plural form and again as a
                        // format argument.
                        limitSettingSingersSur = resourcesRing.getQuantityString(R.plurals.limit_setting_singer_song_the_wheat_part_hint_2, currentSoloMusicNum,
                                typeSingersRing, typeChorusRing, currentSoloMusicNum);
                    } else if (!TextUtils.isEmpty(typeSingersRing) && TextUtils.isEmpty(typeChorusRing)) {
                        limitSettingSingersSur = resourcesRing.getQuantityString(R.plurals.limit_setting_singer_song_the_wheat_part_hint_1, currentSoloMusicNum,
                                typeSingersRing, currentSoloMusicNum);
                    } else if (TextUtils.isEmpty(typeSingersRing) && !TextUtils.isEmpty(typeChorusRing)) {
                        limitSettingSingersSur = resourcesRing.getQuantityString(R.plurals.limit_setting_singer_song_the_wheat_part_hint_1, currentSoloMusicNum,
                                typeChorusRing, currentSoloMusicNum);
                    }
                }

            }

            if (TextUtils.isEmpty(limitSettingSingersSur)) {
                limitSettingSingersSur = String.format(context.getString(R.string.limit_setting_singer_only_acapella_supported), currentSoloMusicNum);
            }
            this.micNum.setText(limitSettingSingersSur);
        } else {
            if (this.micNotNum == null) {
                return ;
            }

            Context context = this.micNotNum.getContext();
            if (context == null) {
                return ;
            }

            String limitSettingSingersText;

            // With a zero count, a null or empty array shows the a-cappella text. One element
            // fills the single-type text, and two or more fill the two-type text with only the
            // first two elements.
            if (suitType == null || suitType.length == 0) {
                limitSettingSingersText = context.getString(R.string.limit_setting_singer_acapella_supported_no_one_arrange_wheat);
                this.micNotNum.setText(limitSettingSingersText);
                return;
            }

            if (suitType.length == 1) {
                limitSettingSingersText = String.format(context.getString(R.string.limit_setting_singer_no_one_arrange_wheat), suitType[0]);
            } else {
                limitSettingSingersText = String.format(context.getString(R.string.limit_setting_singer_no_one_arrange_wheat_two), suitType[0], suitType[1]);
            }
            this.micNotNum.setText(limitSettingSingersText);
        }
    }

    /**
     * With a non-zero count and size 0, the a-cappella text is shown. Otherwise the two plurals
     * are nested; for example, size 3 and count 2 make part1 for 3 and then place it into part2
     * for 2.
     */
    public void limitSettingSongs(int size, int currentSoloMusicNum) {

        limitIcnView.setVisibility(View.VISIBLE);

        if (currentSoloMusicNum != 0) {
            if (this.micNum == null) {
                return;
            }
            Context context = micNum.getContext();
            if (context == null) {
                return;
            }

            String msg;
            Resources res = context.getResources();
            if (size == 0) {
                msg = res.getString(R.string.limit_setting_singer_only_acapella_supported, currentSoloMusicNum);
            } else {
                String brush = res.getQuantityString(R.plurals.limit_setting_songs_wheat_tips_part1, size, size);
                msg = res.getQuantityString(R.plurals.limit_setting_songs_wheat_tips_part2, currentSoloMusicNum, brush, currentSoloMusicNum);
            }
            this.micNum.setText(msg);
        } else {
            if (this.micNotNum == null) {
                return;
            }
            Context context = micNotNum.getContext();
            if (context == null) {
                return;
            }

            String msg;
            // With a zero count, a positive size gives the size plural; zero or a negative size
            // gives the a-cappella text.
            if (size > 0) {
                msg = context.getResources().getQuantityString(R.plurals.limit_setting_songs_wheat_none_arrange_wheat, size, size);
            } else {
                msg = context.getString(R.string.limit_setting_singer_acapella_supported_no_one_arrange_wheat);
            }

            this.micNotNum.setText(msg);
        }
    }

    /**
     * Builds a rotation only when there is a target and none is running. It turns 0 to 359 degrees
     * every 4000 ms, repeats forever, and starts after a 500 ms delay. clearAnimation removes any
     * older view animation first.
     */
    private synchronized void startAnimator() {
        if (mFirstMicAvatar != null && mAnimation == null){
            mFirstMicAvatar.clearAnimation();
            mAnimation = ObjectAnimator.ofFloat(mFirstMicAvatar, "rotation", 0, 359);
            mAnimation.setDuration(4000);
            mAnimation.setRepeatCount(ValueAnimator.INFINITE);
            mAnimation.setInterpolator(interpolator);
            mAnimation.setStartDelay(500);
            mAnimation.start();
        }
    }

    private synchronized void startDuetAvatarAnimator() {
        if (mDuetMicAvatar != null && mDuetAnimation == null){
            mDuetMicAvatar.clearAnimation();
            mDuetAnimation = ObjectAnimator.ofFloat(mDuetMicAvatar, "rotation", 0, 359);
            mDuetAnimation.setDuration(4000);
            mDuetAnimation.setRepeatCount(ValueAnimator.INFINITE);
            mDuetAnimation.setInterpolator(interpolator);
            mDuetAnimation.setStartDelay(500);
            mDuetAnimation.start();
        }
    }

    /**
     * 停止掉旋转
     */
    public synchronized void stopAnimator(){
        if (mAnimation != null){
            mAnimation.end();
            mAnimation = null;
        }
        if (mFirstMicAvatar != null){
            mFirstMicAvatar.clearAnimation();
            mFirstMicAvatar = null;
        }
        stopDuetAnimator();
    }

    /**
     * 停止掉旋转
     */
    public synchronized void stopDuetAnimator(){
        if (mDuetAnimation != null){
            mDuetAnimation.end();
            mDuetAnimation = null;
        }
        if (mDuetMicAvatar != null){
            mDuetMicAvatar.clearAnimation();
            mDuetMicAvatar = null;
        }
    }

    /**
     * Messages pile up in chatView until restoreItemView clears it.
     */
    public void addMess(AbsRoomChatMessage xgPush) {
        // 聊天消息
        if (chatView != null) {
            chatView.addMessage(xgPush);
        }
    }

    /**
     * 显示礼物动画
     */
    public void animatorView(OtherGiftMessage otherGiftMessage) {
        SketchyPresentEntity gift = otherGiftMessage.getGift();
        if (gift != null) {
            if (animatorView != null) {
                animatorView.addGiftView(gift.getIconHoverUrl());
            }
        }
    }

    /**
     * Posts to the view's message queue, so the gift view is added about 100 ms later; a null URL
     * is skipped at that point.
     */
    public void animatorViewPostDelayed(final String iconHoverUrl) {
        animatorView.postDelayed(() -> {
            if (iconHoverUrl != null) {
                animatorView.addGiftView(iconHoverUrl);
            }
        }, 100);
    }

    /**
     * A count below 1 or a missing treasure hides the box row. Otherwise the counter and image
     * follow the same rules as in onActiveCurrentRoom, with the type taken from the message's
     * treasure.
     */
    public void onReceivedTreasureBoxAppearedInLimiterMode(RoomTreasureBoxAppearMessage treasureBoxAppearMessage) {

        int treasureNum = treasureBoxAppearMessage.getTreasureNum();
        TreasureEntity treasure = treasureBoxAppearMessage.getTreasure();
        if(treasureNum < 1 || treasure == null) {
            kdBoxLayoutTwo.setVisibility(View.GONE);
        }else{
            kdBoxLayoutTwo.setVisibility(View.VISIBLE);
            if(treasureNum == 1) {
                kdBoxNumTwo.setVisibility(View.GONE);
            }else{
                kdBoxNumTwo.setVisibility(View.VISIBLE);
                kdBoxNumTwo.setText(kdBoxNumTwo.getResources().getString(R.string.room_treasure_box_count, treasureNum));
            }
            RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum = RoomConfig.TreasureBoxImageEnum.look(treasure.getTreasureType());
            if(treasureBoxImageEnum != null){
                kdBoxImageTwo.setImageResource(treasureBoxImageEnum.listImageRes);
            }
        }
    }

    /**
     * Treated exactly like the appear message: the box row reflects the count and treasure type
     * carried by the finish message.
     */
    public void onReceivedTreasureBoxFinishedInLimiterMode(RoomTreasureBoxFinishMessage treasureBoxFinishMessage) {

        int treasureNum = treasureBoxFinishMessage.getTreasureNum();
        TreasureEntity treasure = treasureBoxFinishMessage.getTreasure();
        if(treasureNum < 1 || treasure == null) {
            kdBoxLayoutTwo.setVisibility(View.GONE);
        }else{
            kdBoxLayoutTwo.setVisibility(View.VISIBLE);
            if(treasureNum == 1) {
                kdBoxNumTwo.setVisibility(View.GONE);
            }else{
                kdBoxNumTwo.setVisibility(View.VISIBLE);
                kdBoxNumTwo.setText(kdBoxNumTwo.getResources().getString(R.string.room_treasure_box_count, treasureNum));
            }
            RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum = RoomConfig.TreasureBoxImageEnum.look(treasure.getTreasureType());
            if(treasureBoxImageEnum != null){
                kdBoxImageTwo.setImageResource(treasureBoxImageEnum.listImageRes);
            }
        }
    }

    /**
     * deputyUserEntity is not used; the duet avatar comes from the entity's own
     * getCurrentDuetDeputyUser.
     */
    public void refreshCurrentDuetInfo(MicQueueUserEntity entity, CurrentDuetDeputyUserEntity deputyUserEntity) {
        refreshCurrentMicInfo(entity);
    }

}
