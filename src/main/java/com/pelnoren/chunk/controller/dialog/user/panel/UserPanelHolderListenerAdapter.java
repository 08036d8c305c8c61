/*
 * Gives every UserPanelHolderListener method a do-nothing default so a host can extend this class
 * and override only what it needs. Click and download callbacks are empty, object getters return
 * null, numbers return 0 and flags return false. There are four exceptions: the settings flag is
 * true, charm show is 1, the display tag list holds one entry, and the module type is UserPanel.
 * Callers of a getter that a subclass has not overridden must therefore cope with null, zero and
 * false.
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

/**
 * The class is not abstract, so it can also be created directly as a listener that ignores every
 * event.
 */
public class UserPanelHolderListenerAdapter implements UserPanelHolderListener{
    @Override
    public boolean provideShouldDisplayCurrentRoomStatus() {
        return false;
    }

    @Override
    public void openSendGiftPanel() {

    }

    @Override
    public Activity provideWorkerThreadActivity() {
        // Returns null, so a subclass that needs an Activity from this getter has to override it.
        return null;
    }

    @Override
    public String provideChatRoomCurrentUserRoomId() {
        return null;
    }

    @Override
    public ChatRoomMemberInformationEntity provideChatRoomInformationEntity() {
        return null;
    }

    @Override
    public boolean provideIsUserInVoiceChatRoom() {
        return false;
    }

    @Override
    public String provideSelfCurrentRoomId() {
        return null;
    }

    @Override
    public boolean provideIsSelf() {
        // Returns false regardless of any provideSelf argument later passed to the per-user
        // getters.
        return false;
    }

    @Override
    public UserCoupleInfo provideUserCoupleInfo() {
        return null;
    }

    @Override
    public void onCloseClicked(View viewClicked) {

    }

    @Override
    public boolean provideShowCloseBtn() {
        return false;
    }

    @Override
    public void onShowSelfClicked(View viewClicked, boolean toSelf, boolean isSelf) {

    }

    @Override
    public void onFollowButtonClicked(View viewClicked, RelationShipEnum relationShipWithTarget) {

    }

    @Override
    public boolean provideShowFollowButton() {
        return false;
    }

    @Override
    public void onHomePageClicked(View viewClicked, boolean isSelf) {

    }

    @Override
    public void onAtItClicked(View viewClicked) {

    }

    @Override
    public boolean provideShowAt() {
        return false;
    }

    @Override
    public void onAlbumClicked(View viewClicked) {

    }

    @Override
    public AlbumEntity provideAlbum() {
        return null;
    }

    @Override
    public boolean provideShowSetting() {
        // This is the only boolean default here that is true; every other flag in this adapter
        // returns false.
        return true;
    }

    @Override
    public boolean provideShowSwitchSelfButton() {
        return false;
    }

    @Override
    public boolean provideShouldDisplayShowSelfButton() {
        return false;
    }

    @Override
    public void onShowDressCollectionClicked(DressCollectionContract.DressType dressType) {

    }

    @Override
    public void onManageClicked(View viewClicked, boolean isSetAdmin, boolean setOwner) {

    }

    @Override
    public boolean provideHasManagePermission() {
        return false;
    }

    @Override
    public String provideDisplayLocation() {
        return null;
    }

    @Override
    public List<RecommendReasonEntity> provideRecommendReasons() {
        // Returns null rather than an empty list, as provideGalleryWorks and
        // providePersonalityTags do, so a caller that iterates the result needs a null check
        // first.
        return null;
    }

    @Override
    public int provideUserId(boolean provideSelf) {
        // The provideSelf flag is ignored by this getter and the other per-user getters, so self
        // and target both get 0 or null.
        return 0;
    }

    @Override
    public String providePortraitUrl(boolean provideSelf) {
        return null;
    }

    @Override
    public String provideNickname(boolean provideSelf) {
        return null;
    }

    @Override
    public int provideGender(boolean provideSelf) {
        return 0;
    }

    @Override
    public int provideLevel(boolean provideSelf) {
        return 0;
    }

    @Override
    public int provideZodiacId() {
        return 0;
    }

    @Override
    public int providePanelDecorationId() {
        return 0;
    }

    @Override
    public boolean provideDecorationsCount() {
        return false;
    }

    @Override
    public ArrayList<UserPanelDisplayInfo> provideUserDisplayTagInfo() {
        // Builds a new list on every call, so a caller may change it without affecting later
        // calls. It holds one entry keyed by USER_PANEL_DISPLAY_TAG with the value 2500; the
        // recommend and room keys are not added.
        ArrayList<UserPanelDisplayInfo>providePanelDisplayInfoList=new ArrayList<>();
        providePanelDisplayInfoList.add(new UserPanelDisplayInfo(UserPanelConfig.USER_PANEL_DISPLAY_TAG,2500));
        return providePanelDisplayInfoList;
    }



    @Override
    public int provideCharmShow() {
        // Returns 1 where the other int getters here return 0, while provideCharmNum below stays
        // at 0.
        return 1;
    }

    @Override
    public long provideCharmNum() {
        return 0;
    }

    @Override
    public boolean provideIsOnline() {
        return false;
    }

    @Override
    public boolean runExpendAnim() {
        return false;
    }

    @Override
    public FamilyEntity provide() {
        return null;
    }

    @Override
    public SongquizRecordEntity provideGongquizRecordEntity() {
        return null;
    }

    @Override
    public SingerDuelRecordEntity provideSingerDuelRecordEntity() {
        return null;
    }

    @Override
    public SharkBiteRecordEntity provideSharkBiteRecordEntity() {
        return null;
    }

    @Override
    public GrabRecordEntity provideGrabRecordEntity() {
        return null;
    }

    @Override
    public DrawguessRecordEntity provideDrawguessRecordEntity() {
        return null;
    }

    @Override
    public GuessRecordEntity provideGuessRecordEntity() {
        return null;
    }



    @Override
    public SongquizRecordEntity provideGuessSongCounter() {
        return null;
    }

    @Override
    public FamilyEntity provideUserFamilyEntity() {
        return null;
    }

    @Override
    public DressInfo provideFashionsDollInfo() {
        return null;
    }

    @Override
    public int provideOtherGender() {
        return 0;
    }

    @Override
    public List<GalleryWorkEntity> provideGalleryWorks() {
        return null;
    }

    @Override
    public List<PersonalityItemsEntity> providePersonalityTags() {
        return null;
    }

    @Override
    public String providePanelUrl() {
        return null;
    }

    @Override
    public String provideCertificationInformation() {
        return null;
    }

    @Override
    public String provideUserPendant() {
        return null;
    }

    @Override
    public NormalRoomDuetInformationEntity provideRoomDuetInformationEntity() {
        return null;
    }

    @Override
    public int provideUserDressGuideDailyCount() {
        // All four guide counts default to 0. UserPanelConfig's guide limits (1 per day, 3 in
        // total) are separate constants that these defaults do not return.
        return 0;
    }

    @Override
    public int provideUserDressGuideTotalCount() {
        return 0;
    }

    @Override
    public int provideUserMoreGuideDailyCount() {
        return 0;
    }

    @Override
    public int provideUserMoreGuideTotalCount() {
        return 0;
    }

    @Override
    public SketchyRoomEntity provideCurrentRoom() {
        return null;
    }

    @Override
    public boolean provideHasRemoveFromMic() {
        return false;
    }

    @Override
    public BaseUserEntity provideUser(boolean provideSelf) {
        return null;
    }

    @Override
    public boolean provideHasEffect() {
        return false;
    }

    @Override
    public GoldenMedalPanelEntity provideGoldenMedalPanelEntity() {
        return null;
    }

    @Override
    public boolean shouldResponseClickEvent() {
        // Returns false, like requestBindBaseData and requestBindDetailedData below; a subclass
        // must override each one to get true.
        return false;
    }

    @Override
    public boolean requestBindBaseData() {
        return false;
    }

    @Override
    public boolean requestBindDetailedData() {
        return false;
    }

    /**
     * This callback and the two after it are empty, so download success, failure and progress are
     * dropped unless overridden.
     */
    @Override
    public void onPanelResDownloadSucceed(int panelInfoVersion) {

    }

    @Override
    public void onPanelResDownloadFailed(int panelInfoVersion) {

    }

    @Override
    public void onPanelResDownloading(int progress) {

    }

    @Override
    public void processImmersive(ImageView ivPortrait) {

    }

    @Override
    public OptimizeOpenConfig.ModuleType getOptimizeModuleType() {
        // Returns the UserPanel module type instead of null; this is the only enum getter here
        // with a non-null default.
        return OptimizeOpenConfig.ModuleType.UserPanel;
    }

    @Override
    public void onMedalClick() {

    }

    @Override
    public int getStatusBarHeight() {
        // Returns 0, so a subclass must override this to report a real height.
        return 0;
    }

    @Override
    public boolean showSendGift() {
        return false;
    }

    @Override
    public void userPanelDressGuideReport(int guideStep) {

    }

    @Override
    public boolean isShowMedalWall() {
        return false;
    }

    @Override
    public int provideRelationShip() {
        return 0;
    }

    @Override
    public UserPanelDressInfo provideDressShow() {
        // Returns null, like provideFashionsDollInfo above, so dress display data has to come from
        // a subclass.
        return null;
    }

    /**
     * Like the other click callbacks in this class, this ignores its view, room id and room type.
     */
    @Override
    public void onRoomClicked(View view, String mRoomId, RoomConfig.RoomTypeEnum roomType) {

    }

    @Override
    public void onUserAvatarClicked(View view) {

    }

    @Override
    public void onArtworkClicked() {

    }


    @Override
    public void onFashionsDollClicked(View view) {

    }
}
