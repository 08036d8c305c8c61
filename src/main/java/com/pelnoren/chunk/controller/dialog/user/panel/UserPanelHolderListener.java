/*
 * Declares the callbacks a user panel holder uses to talk to its host. Provide-style methods hand
 * over data and show/hide flags, and on-style methods report taps with the clicked view and any
 * state the tap needs. Three methods report panel resource download success, failure and progress
 * as int values. No call order is fixed here. UserPanelHolderListenerAdapter gives every method a
 * default, so a host can extend it and override only the methods it uses.
 */
package com.pelnoren.chunk.controller.dialog.user.panel;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.DrawguessRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.GrabRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.GuessRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SharkBiteRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SingerDuelRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SongquizRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity;
import com.pelnoren.chunk.model.RelationShipEnum;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.guess.ChatRoomMemberInformationEntity;
import com.pelnoren.chunk.model.room.AlbumEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.room.PersonalityItemsEntity;
import com.pelnoren.chunk.model.room.RecommendReasonEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.room.duet.NormalRoomDuetInformationEntity;
import com.pelnoren.chunk.model.user.GalleryWorkEntity;
import com.pelnoren.chunk.model.user.UserPanelDisplayInfo;
import com.pelnoren.chunk.model.user.couple.UserCoupleInfo;

import java.util.ArrayList;
import java.util.List;

public interface UserPanelHolderListener {

    /**
     * Any Activity may be returned; the adapter's default is null.
     */
    Activity provideWorkerThreadActivity();

    void openSendGiftPanel();

    boolean provideShouldDisplayCurrentRoomStatus();

    String provideChatRoomCurrentUserRoomId();

    ChatRoomMemberInformationEntity provideChatRoomInformationEntity();

    boolean provideIsUserInVoiceChatRoom();

    String provideSelfCurrentRoomId();

    boolean provideIsSelf();

    UserCoupleInfo provideUserCoupleInfo();

    //处理头部元素点击事件
    void onCloseClicked(View viewClicked);// 关闭按钮

    boolean provideShowCloseBtn(); // 关闭按钮 是否要显示

    void onShowSelfClicked(View viewClicked, boolean toSelf, boolean isSelf); // 查看有你的按钮

    /**
     * Receives the relation with the target alongside the view, so the handler does not have to
     * look it up again.
     */
    void onFollowButtonClicked(View viewClicked, RelationShipEnum relationShipWithTarget); // 关注按钮

    boolean provideShowFollowButton(); // 关注按钮 是否要显示

    void onHomePageClicked(View viewClicked, boolean isSelf);

    void onAtItClicked(View viewClicked);

    boolean provideShowAt(); // @他 按钮是否要显示

    void onAlbumClicked(View viewClicked);

    AlbumEntity provideAlbum();

    boolean provideShowSetting(); // 设置按钮是否要显示

    boolean provideShowSwitchSelfButton(); //切换按钮是否要显示

    boolean provideShouldDisplayShowSelfButton(); //查看有你按钮是否要显示

    void onShowDressCollectionClicked(DressCollectionContract.DressType dressType);

    /**
     * The two booleans are passed straight through to the handler, which decides what a manage tap
     * means.
     */
    void onManageClicked(View viewClicked, boolean isSetAdmin, boolean setOwner);// 设置|取消管理员

    boolean provideHasManagePermission(); // 是否有权限设置管理员
    //主体内容


    String provideDisplayLocation();

    List<RecommendReasonEntity> provideRecommendReasons();

    /**
     * This getter and the next four take a provideSelf flag choosing which user's value is wanted;
     * the adapter's versions ignore the flag.
     */
    int provideUserId(boolean provideSelf);

    String providePortraitUrl(boolean provideSelf);

    String provideNickname(boolean provideSelf);

    int provideGender(boolean provideSelf);

    int provideLevel(boolean provideSelf);

    int provideZodiacId();

    int providePanelDecorationId();

    boolean provideDecorationsCount();

    /**
     * Returns an ArrayList of display entries, each pairing a key string such as
     * UserPanelConfig.USER_PANEL_DISPLAY_TAG with an int.
     */
    ArrayList<UserPanelDisplayInfo> provideUserDisplayTagInfo();

    int provideCharmShow();

    long provideCharmNum();

    boolean provideIsOnline();

    //动画处理

    boolean runExpendAnim();

    //圈子

    FamilyEntity provide();

    //异步加载 主页作品

    SongquizRecordEntity provideGongquizRecordEntity();

    SingerDuelRecordEntity provideSingerDuelRecordEntity();

    SharkBiteRecordEntity provideSharkBiteRecordEntity();

    GrabRecordEntity provideGrabRecordEntity();

    DrawguessRecordEntity provideDrawguessRecordEntity();

    GuessRecordEntity provideGuessRecordEntity();


    /**
     * Shares its return type with provideGongquizRecordEntity but is a separate method, so an
     * implementer supplies each value independently.
     */
    SongquizRecordEntity provideGuessSongCounter();

    //画廊作品

    FamilyEntity provideUserFamilyEntity();

    DressInfo provideFashionsDollInfo();

    int provideOtherGender();

    List<GalleryWorkEntity> provideGalleryWorks();

    List<PersonalityItemsEntity> providePersonalityTags();

    String providePanelUrl();

    String provideCertificationInformation();

    String provideUserPendant();

    NormalRoomDuetInformationEntity provideRoomDuetInformationEntity();


    int provideUserDressGuideDailyCount(); // 珍藏舞台按钮引导一天最多次数

    int provideUserDressGuideTotalCount(); // 珍藏舞台按钮引导生命周期最多次数

    int provideUserMoreGuideDailyCount(); // 更多按钮引导一天最多次数

    int provideUserMoreGuideTotalCount(); // 更多按钮引导生命周期最多次数

    SketchyRoomEntity provideCurrentRoom(); // 更多按钮是否需要显示 设置管理员前置需求：当前房间

    boolean provideHasRemoveFromMic();

    BaseUserEntity provideUser(boolean provideSelf);

    boolean provideHasEffect();

    GoldenMedalPanelEntity provideGoldenMedalPanelEntity();

    boolean shouldResponseClickEvent();

    boolean requestBindBaseData();

    boolean requestBindDetailedData();

    /**
     * The success and failure callbacks receive the panel info version as an int, while the
     * progress callback below receives an int progress.
     */
    void onPanelResDownloadSucceed(int panelInfoVersion);

    void onPanelResDownloadFailed(int panelInfoVersion);

    void onPanelResDownloading(int progress);

    void processImmersive(ImageView ivPortrait);

    /**
     * The return type is an enum from OptimizeOpenConfig; the adapter answers UserPanel.
     */
    OptimizeOpenConfig.ModuleType getOptimizeModuleType();

    void onMedalClick();

    int getStatusBarHeight();
    boolean  showSendGift();
    /**
     * Takes the guide step as a plain int; the GuideStepDef marker from UserPanelConfig could be
     * placed on such a parameter but is not used here.
     */
    void userPanelDressGuideReport(int guideStep);

    boolean isShowMedalWall();

    int provideRelationShip();

    /**
     * UserPanelDressInfo resolves from this package, since it is not imported.
     */
    UserPanelDressInfo provideDressShow();

    /**
     * Receives the room id as a String together with its RoomConfig.RoomTypeEnum.
     */
    void onRoomClicked(View view,String mRoomId, RoomConfig.RoomTypeEnum roomType);

    void onUserAvatarClicked(View view);

    void onArtworkClicked();

    void onFashionsDollClicked(View view);


}
