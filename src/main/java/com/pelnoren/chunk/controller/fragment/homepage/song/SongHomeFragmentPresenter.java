/*
 * Presents the song home screen: a pager of room tags whose pages are loaded through mModel and
 * shown through mView, plus room previews, room entry, entry buttons and a floating suspension
 * window. The first resume issues a full page request and later resumes refresh the current tab.
 * The model answers through the IDataCallback methods of this same object, which keep the response
 * in mSongHomeResponseEntity and push tags and page data to the view. A room model is bound while
 * a page shows a room and unbound on pause, tab loading, room entry or event 67. The
 * shouldPreviewRoom flag and the mLastPreview fields together decide whether an arriving preview
 * result still reaches its caller.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.groom.home.GoldenMelodyHomeActivity;
import com.pelnoren.chunk.controller.activity.mood.publish.MoodChooseSongActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.adapter.home.RoomBaseSubscriber;
import com.pelnoren.chunk.controller.dialog.SongHomeTipsDialog;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IOnClickEnterRoomCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IPageHolderDataBindCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IRequestRoomEntityCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IRoomCurrentRestrictModeCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.MicSequenceCurrentCountCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.RoomTagsEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeBannerChildEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeResponseEntity;
import com.pelnoren.chunk.controller.fragment.party.PartyListActivity;
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.SongRoomHomeEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongHomeFragmentPresenter extends SongHomeFragmentContract.IPresenter implements SongHomeFragmentContract.IModel.IDataCallback {

    /**
     * Latest whole-page response; its tag list backs the pager, and paging and pull-down results
     * are written into the matching tag by tag id. Stays null until the first page request
     * succeeds or fails.
     */
    private SongHomeResponseEntity mSongHomeResponseEntity;
    /**
     * Although it is registered for events 67 and 69, it acts only on event 67 carrying at least
     * one argument, and then only unbinds the room model.
     */
    private final EventObserver mEventObserver = (sender, eventId, args) -> {
        if (eventId == 67 && args != null && args.length != 0) {
            unBindRoomModel();
        }
    };
    /**
     * False until the first resume has issued the full page request; later resumes refresh
     * instead.
     */
    private boolean isInit = false;

    /**
     * Registers the event listener and makes this presenter the model's data callback, so the
     * model's results come back here; this must run before any request is issued.
     */
    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        EventProxy.addEventListener(mEventObserver, 67);
        EventProxy.addEventListener(mEventObserver, 69);
        mModel.setIDataCallback(this);
    }

    /**
     * Reads the "key_1" extra into hasLoadedByHomeHC; an absent extra or a null intent leaves it
     * false.
     */
    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean onNewIntent, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, onNewIntent, savedInstanceState);
        if (intent != null) {
            hasLoadedByHomeHC = intent.getBooleanExtra("key_1", false);
        }
    }

    /**
     * Refreshes the tab the pager shows now: resets the view's retry state, shows loading only
     * when the current tag cannot be read, then asks for that tab's data and hides loading again
     * when no request was issued.
     */
    @Override
    public void toTopAndRefresh() {
        mView.onReceivedStateRetry();
        int currentItem = mView.getCurrentItem();
        RoomTagsEntity roomTagsEntity = null;
        // The catch absorbs both a null response entity and an index outside the tag list, leaving
        // roomTagsEntity null so the loading indicator is shown.
        try {
            ArrayList<RoomTagsEntity> entity = mSongHomeResponseEntity.getRoomTagsEntity();
            if (entity != null) {
                roomTagsEntity = entity.get(currentItem);
            }
        } catch (Exception ignored) {
        }
        if (roomTagsEntity == null) {
            mView.onReceivedShowLoading();
        }
        // provideRequestPagingData returns false when nothing was requested (no response yet, bad
        // index, or tag already loading), so no result will arrive to hide the loader.
        if (!provideRequestPagingData(currentItem)) {
            mView.onReceivedHideLoading();
        }
        tryRequestSuspendedWindow();
    }

    /**
     * Asks the model for the floating window only while the application-wide first-show flag is
     * set; the flag is checked again when the result arrives.
     */
    private void tryRequestSuspendedWindow() {
        if (BaseApplication.isFirstShowFloatWindow) {
            mModel.onRequestSuspendedWindow(mView.onProvideActivity());
        }
    }

    /**
     * Retry from a page: unlike provideRequestPagingData, it marks the tag loading and requests it
     * whatever state the tag is in, so a page in an error state can be loaded again. A null tag
     * does nothing.
     */
    @Override
    public void pageRetryRequestData(RoomTagsEntity roomTagsEntity, int position, IPageHolderDataBindCallback callback) {
        if (roomTagsEntity != null) {
            roomTagsEntity.loadingState();
            // Tags whose namesIds is 2 are served by the whole-page request; duet and family tags
            // have their own requests; any other id uses generic paging for that position.
            switch (roomTagsEntity.getNamesIds()) {
                case 2:
                    mModel.pageRequestData(mView.onProvideActivity());
                    break;
                case 3://对唱
                    mModel.requestDuetData(mView.onProvideActivity(), position, roomTagsEntity);
                    break;
                case 4://家族
                    mModel.requestFamilyData(mView.onProvideActivity(), position, roomTagsEntity);
                    break;
                default:
                    mModel.provideRequestPagingData(mView.onProvideActivity(), position, roomTagsEntity);
                    break;
            }
        }
    }

    /**
     * Unbinds the room model, then requests the data for the tag at position and returns the
     * model's answer for whether a request went out. Returns false when there is no response yet,
     * the index is out of range, or the tag is already loading.
     */
    @Override
    public boolean provideRequestPagingData(int position) {
        // Switching or refreshing a tab drops any room model bound for the previous page.
        unBindRoomModel();
        if (mSongHomeResponseEntity != null) {
            RoomTagsEntity roomTagsEntity = null;
            try {
                roomTagsEntity = mSongHomeResponseEntity.getRoomTagsEntity().get(position);
            } catch (Exception ignored) {
            }
            if (roomTagsEntity != null) {
                switch (roomTagsEntity.getNamesIds()) {
                    // The namesIds 2 tag always triggers the page request, with no loading-state
                    // check, unlike the other branches.
                    case 2:
                        return mModel.pageRequestData(mView.onProvideActivity());
                    case 3://对唱
                        // The loading-state check stops a second request for a tag whose request
                        // is still pending; the tag is marked loading before the call so a repeat
                        // call returns false.
                        if (!roomTagsEntity.hasLoadingState()) {
                            roomTagsEntity.loadingState();
                            return mModel.requestDuetData(mView.onProvideActivity(), position, roomTagsEntity);
                        }
                        break;
                    case 4://家族
                        if (!roomTagsEntity.hasLoadingState()) {
                            roomTagsEntity.loadingState();
                            return mModel.requestFamilyData(mView.onProvideActivity(), position, roomTagsEntity);
                        }
                        break;
                    default:
                        if (!roomTagsEntity.hasLoadingState()) {
                            roomTagsEntity.loadingState();
                            return mModel.provideRequestPagingData(mView.onProvideActivity(), position, roomTagsEntity);
                        }
                        break;
                }

            }
        }
        return false;
    }

    @Override
    public void suspensionCloseClick() {
        mModel.suspensionCloseClick(mView.onProvideActivity());
    }

    @Override
    public void suspensionClick(String url, int operationType) {
        mModel.suspensionClick(mView.onProvideActivity(), url, operationType);
    }

    /**
     * Enters the room of a recommended entry. Ordinary entries and entries without a tag enter at
     * once; a themed entry first checks the user's stored list of acknowledged tag ids and shows a
     * notice dialog if its tag is not there. A null entry does nothing.
     */
    @Override
    public void enterRoom(final SongHomeRecEntity songHomeRecEntity, final IOnClickEnterRoomCallback callback) {
        if (songHomeRecEntity != null) {
            // On success, shouldPreviewRoom is cleared so a preview result still in flight is
            // dropped, and the model unbinds the given room; on failure the flag is set again so
            // previews resume.
            final EnterRoomUtils.IEnterRoomListener iEnterRoomListener = new EnterRoomUtils.IEnterRoomListener() {
                @Override
                public void onSuccess(String roomId, RoomConfig.RoomTypeEnum roomTypeEnum) {
                    shouldPreviewRoom = false;
                    mModel.unBindRoomModel(roomId);
                    if (callback != null) {
                        callback.enterRoomSuccess(songHomeRecEntity);
                    }
                }

                @Override
                public void onFailed(int code, String error, String roomId) {
                    shouldPreviewRoom = true;
                    if (callback != null) {
                        callback.enterRoomFailed(code, error);
                    }
                }
            };
            if (!songHomeRecEntity.hasOrdinary()) {
                final RoomTagsEntity roomTagsEntity = songHomeRecEntity.getRoomTagsEntity();
                if (roomTagsEntity != null) {
                    //主题房
                    final int tagId = roomTagsEntity.getTagId();
                    // The stored list is a JSON array text saved per user id; a null value or text
                    // that fails to parse leaves specialRoomArray null, which is treated as an
                    // empty list.
                    String specialRoomList = HelperUtils.getHelperAppInstance().getSpecialRoomList(BaseUserConfig.ins().getUserId());
                    JSONArray specialRoomArray = null;
                    if (specialRoomList != null) {
                        try {
                            specialRoomArray = new JSONArray(specialRoomList);
                        } catch (JSONException e) {
                        }
                    }
                    boolean isContains = false;
                    if (specialRoomArray != null) {
                        for (int index = 0; index < specialRoomArray.length(); ++index) {
                            // optInt yields 0 for a missing or non-numeric entry, and org.json
                            // coerces a numeric string such as "12" to 12, so ids saved as strings
                            // by setSpecialRoomList still match.
                            int optInt = specialRoomArray.optInt(index);
                            if (optInt == tagId) {
                                isContains = true;
                                break;
                            }
                        }
                    }
                    // A tag already in the list skips the notice: e.g. stored "[12]" and tagId 12
                    // enters directly, while tagId 7 shows the dialog.
                    if (isContains) {
                        mModel.enterRoom(mView.onProvideActivity(), songHomeRecEntity, "recommendationRoom", iEnterRoomListener);
                    } else {
                        // Captured as final values because the dialog listener runs later and
                        // needs to know whether a fresh array must be created.
                        final boolean hasArrayNull = specialRoomArray == null;
                        final JSONArray finalSpecialRoomArray = specialRoomArray;
                        // The dialog needs the fragment's host activity; when it is not attached,
                        // no dialog is shown.
                        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
                        if (activity != null) {
                            DialogHint make = SongHomeTipsDialog.make(activity, LangManager.instance().findValidText(roomTagsEntity.getIntoNotice()), new SongHomeTipsDialog.SongHomeTipsDialogListener() {
                                @Override
                                public void onJoinRoom(boolean checked) {
                                    // A checked box records the tag so the notice is not shown
                                    // again for this user, whether the user joins or cancels.
                                    if (checked) {
                                        setSpecialRoomList(hasArrayNull, String.valueOf(tagId), finalSpecialRoomArray);
                                    }
                                    mModel.enterRoom(mView.onProvideActivity(), songHomeRecEntity, "recommendationRoom", iEnterRoomListener);
                                }

                                @Override
                                public void onCancel(boolean checked) {
                                    if (checked) {
                                        setSpecialRoomList(hasArrayNull, String.valueOf(tagId), finalSpecialRoomArray);
                                    }
                                    if (callback != null) {
                                        // Cancelling is reported to the caller as a failure with
                                        // code -1 and an empty message, without asking the model
                                        // to enter.
                                        callback.enterRoomFailed(-1, "");
                                    }
                                }
                            });
                            make.show();
                        }
                    }
                } else {
                    mModel.enterRoom(mView.onProvideActivity(), songHomeRecEntity, "recommendationRoom", iEnterRoomListener);
                }
            } else {
                mModel.enterRoom(mView.onProvideActivity(), songHomeRecEntity, "recommendationRoom", iEnterRoomListener);
            }
        }
    }

    /**
     * Appends tagId and saves the array back under the current user id. When the earlier read gave
     * no usable array, a new one holding only this tag replaces whatever was stored. The id is
     * stored as a string.
     */
    private void setSpecialRoomList(boolean hasArrayNull, String tagId, JSONArray specialRoomArray) {
        if (hasArrayNull) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(tagId);
            HelperUtils.getHelperAppInstance().setSpecialRoomList(jsonArray.toString(), BaseUserConfig.ins().getUserId());
        } else {
            specialRoomArray.put(tagId);
            HelperUtils.getHelperAppInstance().setSpecialRoomList(specialRoomArray.toString(), BaseUserConfig.ins().getUserId());
        }
    }

    /**
     * Full page request with a loading indicator; the indicator is hidden at once when the model
     * reports that no request was issued, otherwise onPageRequestDataSucceed or
     * onPageRequestDataFailed hides it.
     */
    @Override
    public void pageRequestData() {
        mView.onReceivedShowLoading();
        if (!mModel.pageRequestData(mView.onProvideActivity())) {
            mView.onReceivedHideLoading();
        }
    }

    /**
     * Pull-down refresh chooses the request by the tag's kind, checked in order: hot tag, duet,
     * family, then generic. Only the hot and generic refreshes receive the page callback; duet and
     * family results come back through the paging callbacks instead.
     */
    @Override
    public void pagePullDownRefresh(RoomTagsEntity roomTagsEntity, int position, IPageHolderDataBindCallback callback) {
        if (roomTagsEntity != null) {
            if (roomTagsEntity.hasHotTagsEntity()) {
                mModel.hotPullDownRefresh(mView.onProvideActivity(), roomTagsEntity, callback);
            } else if (roomTagsEntity.isDuetTagsEntity()) {
                mModel.requestDuetData(mView.onProvideActivity(), position, roomTagsEntity);
            } else if (roomTagsEntity.isFamilyTagsEntity()) {
                mModel.requestFamilyData(mView.onProvideActivity(), position, roomTagsEntity);
            } else {
                mModel.pagePullDownRefresh(mView.onProvideActivity(), roomTagsEntity, callback);
            }
        }
    }

    /**
     * The model decides whether the click should navigate; only when it returns true is the banner
     * link opened through a WebIntent limited to the target app.
     */
    @Override
    public void onClickBanner(SongHomeBannerChildEntity entity) {
        if (mModel.requestBannerClicked(mView.onProvideActivity(), entity)) {
            new WebIntent.Builder(mView.onProvideActivity()).setData(entity.getLink()).build().showOnlyTargetApp();
        }
    }

    @Override
    public void onClickMore() {
        mView.onReceivedOpenActivityInstructions(PartyListActivity.class, null, false);
    }

    /**
     * Position, room id and callback of the most recent preview request; only the response for
     * this room id is delivered, and only to this callback.
     */
    private int mLastPreviewPagerPosition;
    private String mLastPreviewRoomId;
    private IRequestRoomEntityCallback mLastPreviewRoomCallback;

    /**
     * Loads a room preview, skipping the network call when the same room id is already pending. A
     * repeat call only moves the stored position and callback, so the later caller gets the
     * result. Example: room "a" at position 1 sends a request; room "a" at position 2 before the
     * reply sends none, and the reply goes to the second callback only if the pager is at position
     * 2. If room "b" is asked for before "a" replies, the reply for "a" is dropped.
     */
    @Override
    public void requestPreviewRoom(int position, final String roomId, final IRequestRoomEntityCallback callback) {
        boolean newRoom = !TextUtils.equals(roomId, mLastPreviewRoomId);
        if (newRoom) {
            mLastPreviewRoomId = roomId;
        }
        mLastPreviewPagerPosition = position;
        mLastPreviewRoomCallback = callback;
        // Position and callback are updated first, so a repeat call for the same room still
        // redirects delivery.
        if (!newRoom) {
            return;
        }

        mModel.requestPreviewRoom(mView.onProvideActivity(), roomId, new IRequestRoomEntityCallback() {
            @Override
            public void onRequestRoomPreviewEntitySuccess(SongRoomHomeEntity entity) {
                //点击了
                if (!shouldPreviewRoom) {
                    //点击后重置
                    shouldPreviewRoom = true;
                    mLastPreviewRoomId = null;
                    mLastPreviewRoomCallback = null;
                    mLastPreviewPagerPosition = -1;
                    return;
                }
                //是否是当前页面
                boolean isCurrentPage = mView.getCurrentItem() == mLastPreviewPagerPosition;
                //是否是上次保存的房间id
                boolean isCurrentRoom = TextUtils.equals(mLastPreviewRoomId, roomId);
                // Pending state is cleared before the callback runs, so a later request for the
                // same room id goes to the network again.
                if (isCurrentRoom) {
                    IRequestRoomEntityCallback tempCallback = mLastPreviewRoomCallback;

                    mLastPreviewRoomId = null;
                    mLastPreviewRoomCallback = null;
                    mLastPreviewPagerPosition = -1;
                    // A reply that arrives after the user has moved to another page is dropped
                    // even though it matches the room.
                    if (tempCallback != null && isCurrentPage) {
                        tempCallback.onRequestRoomPreviewEntitySuccess(entity);
                    }
                }
            }

            @Override
            public void onRequestRoomPreviewEntityFailure(int code, String error) {
                //点击了
                if (!shouldPreviewRoom) {
                    //点击后重置
                    shouldPreviewRoom = true;
                    mLastPreviewRoomId = null;
                    mLastPreviewRoomCallback = null;
                    mLastPreviewPagerPosition = -1;
                    return;
                }
                //是否是当前页面
                boolean isCurrentPage = mView.getCurrentItem() == mLastPreviewPagerPosition;
                //是否是上次保存的房间id
                boolean isCurrentRoom = TextUtils.equals(mLastPreviewRoomId, roomId);
                // Mirrors the success path, so failures are delivered under the same room and page
                // conditions.
                if (isCurrentRoom) {
                    IRequestRoomEntityCallback tempCallback = mLastPreviewRoomCallback;

                    mLastPreviewRoomId = null;
                    mLastPreviewRoomCallback = null;
                    mLastPreviewPagerPosition = -1;
                    if (tempCallback != null && isCurrentPage) {
                        tempCallback.onRequestRoomPreviewEntityFailure(code, error);
                    }
                }
            }
        });
    }

    /**
     * Cleared by a successful room entry and by pause, and set again on resume, on failed entry
     * and after a preview result is discarded; while false, arriving preview results are dropped.
     */
    private boolean shouldPreviewRoom = true;

    /**
     * Binds the previewed room to the model only when the app status config exists and reports no
     * current room type; in any other case, including a null config, any bound room model is
     * unbound instead.
     */
    @Override
    public void onBindRoomMode(SongRoomHomeEntity preRoomEntity, RoomBaseSubscriber sub) {
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null && appStatusConfig.getCurrentRoomType() == null) {
            mModel.bindRoomModel(mView.onProvideActivity(), preRoomEntity, sub);
        } else {
            unBindRoomModel();
        }
    }

    @Override
    public void joinGroup() {
        mModel.joinGroup();
    }

    @Override
    public void onConnectIMGroupSucceed() {
        mModel.onConnectIMGroupSucceed();
    }

    /**
     * The room-event handlers from here on forward to the model; some pass the activity as context
     * and some do not, matching the model's signatures.
     */
    @Override
    public void onReceivedNextSingerPreparing(LastTaskEntity lastTaskEntity, int currentSum, StreamConfigEntity streamConfigEntity) {
        mModel.onReceivedNextSingerPreparing(lastTaskEntity, currentSum, streamConfigEntity);
    }

    @Override
    public void onReceivedNoneNextSinger(LastTaskEntity songList, StreamConfigEntity streamConfigEntity) {
        mModel.onReceivedNoneNextSinger(mView.onProvideActivity(), songList, streamConfigEntity);
    }

    @Override
    public void onReceivedMicSequenceRemoved(String songNameIds, String singReceivedIncentiveKey, String singReceivedIncentiveValue) {
        mModel.onReceivedMicSequenceRemoved(mView.onProvideActivity(), songNameIds, singReceivedIncentiveKey, singReceivedIncentiveValue);
    }

    @Override
    public void onReceivedMicSequencePrior(String userId, String startTime, String endTime) {
        mModel.onReceivedMicSequencePrior(mView.onProvideActivity(), userId, startTime, endTime);
    }

    @Override
    public void onReceivedUserIntoVoiceSeats(int currentSum, StreamConfigEntity streamConfigEntity) {
        mModel.onReceivedUserIntoVoiceSeats(currentSum, streamConfigEntity);
    }

    /**
     * Called from tab loading, pause, room entry and event 67, so the model's unbind must tolerate
     * being called when nothing is bound.
     */
    @Override
    public void unBindRoomModel() {
        mModel.unBindRoomModel();
    }

    @Override
    public void onReceivedRoomStreamConfigChanged(StreamConfigEntity streamConfigEntity) {
        mModel.onReceivedRoomStreamConfigChanged(streamConfigEntity);
    }

    @Override
    public void onReceivedUserLeaveVoiceSeats() {
        mModel.onReceivedUserLeaveVoiceSeats();
    }

    @Override
    public void onReceivedThisRoomGiftRewardCriticalHitInLimiterMode(int roomScreenTypeValue, String testUid, int test1, long test2, int roomScreenShowTypeValue, long test4) {
        mModel.onReceivedThisRoomGiftRewardCriticalHitInLimiterMode(mView.onProvideActivity(), roomScreenTypeValue, testUid, test1, test2, roomScreenShowTypeValue, test4);
    }

    @Override //收到房间摸式变更
    public void onReceivedRoomSingModeChanged(BaseUserEntity sendUser, long roomId, RoomConfig.SingModeEnum singMode) {
        mModel.onReceivedRoomSingModeChanged(mView.onProvideActivity(), sendUser, roomId, singMode);
    }

    @Override //收到禁麦配置
    public void onReceivedBanMicModeChanged(BaseUserEntity sendUser, long roomId, RoomConfig.BanMicModeEnum banMicMode) {
        mModel.onReceivedBanMicModeChanged(mView.onProvideActivity(), sendUser, roomId, banMicMode);
    }

    @Override
    public void provideMicSequenceCurrentCount(MicSequenceCurrentCountCallback callback) {
        mModel.provideMicSequenceCurrentCount(mView.onProvideActivity(), callback);
    }

    @Override
    public void provideRoomCurrentRestrictMode(IRoomCurrentRestrictModeCallback callback) {
        mModel.provideRoomCurrentRestrictMode(mView.onProvideActivity(), callback);
    }

    @Override
    public void onGrabRoomClick() {
        // An empty extras bundle is passed rather than null.
        Bundle extra = new Bundle();
        mView.onReceivedOpenActivityInstructions(GoldenMelodyHomeActivity.class, extra, false);
    }

    /**
     * Enters a room by type only, with an empty room id and a fixed source; success unbinds the
     * room model and failure is ignored here.
     */
    @Override
    public void onFlashDuetRoomClick() {
        EnterRoomUtils enterRoomUtils = new EnterRoomUtils(mView.onProvideActivity());
        EnterRoomConfig enterRoomConfig = new EnterRoomConfig.Builder("", RoomConfig.RoomTypeEnum.FlashCarousel)
                .source("roomHome")
                .build();
        enterRoomUtils.enterRoom(enterRoomConfig, new EnterRoomUtils.IEnterRoomListener() {
            @Override
            public void onSuccess(String roomId, RoomConfig.RoomTypeEnum roomTypeEnum) {
                unBindRoomModel();
            }

            @Override
            public void onFailed(int code, String error, String roomId) {

            }
        });
    }

    @Override
    public void onPracticeSingClick() {
        XLogHelper.reportBusiness("songHomePracticeSing", "click", null);
        mView.onReceivedOpenActivityInstructions(MoodChooseSongActivity.class, null, false);
    }

    /**
     * Same flow as onFlashDuetRoomClick with a different room type and source.
     */
    @Override
    public void onSingerDuelClick() {
        EnterRoomUtils enterRoomUtils = new EnterRoomUtils(mView.onProvideActivity());
        EnterRoomConfig enterRoomConfig = new EnterRoomConfig.Builder("", RoomConfig.RoomTypeEnum.SingerDuelHome)
                .source("songHome")
                .build();
        enterRoomUtils.enterRoom(enterRoomConfig, new EnterRoomUtils.IEnterRoomListener() {
            @Override
            public void onSuccess(String roomId, RoomConfig.RoomTypeEnum roomTypeEnum) {
                unBindRoomModel();
            }

            @Override
            public void onFailed(int code, String error, String roomId) {

            }
        });
    }

    /**
     * Each resume re-enables previews. The first resume issues the full page request, and each
     * later one refreshes the current tab. When the intent flag was set, the next-launch home
     * target is set on the UI thread after 300 ms.
     */
    @Override
    protected void onIViewResumed() {
        mView.checkPageLoadingState();
        shouldPreviewRoom = true;
        if (isInit) {
            toTopAndRefresh();
        } else {
            pageRequestData();
            isInit = true;
        }
        tryRequestSuspendedWindow();
        if (hasLoadedByHomeHC) {
            new Task(0, (task, code, subCode) -> {
                HelperUtils.getHelperAppInstance().setNextLaunchHomePageTarget(mView.onProvideViewInstance());
            }).postToUI(300L);
        }
    }

    /**
     * Pausing blocks delivery of pending preview results and releases the bound room model, so
     * nothing keeps playing in the background.
     */
    @Override
    protected void onIViewPaused() {
        super.onIViewPaused();
        shouldPreviewRoom = false;
        unBindRoomModel();
    }

    /**
     * Removes the observer added in onIViewCreated so events stop reaching a destroyed view.
     */
    @Override
    protected void onIViewDestroyed() {
        super.onIViewDestroyed();
        EventProxy.removeEventListener(mEventObserver);
    }

    /**
     * A null entity counts as failure; a non-null one is shown only if the first-show flag is
     * still set when the result arrives, since it may have been cleared while the request was
     * pending.
     */
    @Override
    public void onRequestSuspendedWindowSuccess(SuspensionInfo entity) {
        if (entity == null) {
            mView.onRequestSuspendedWindowFailed();
        } else {
            if (BaseApplication.isFirstShowFloatWindow) {
                mView.onRequestSuspendedWindowSuccess(entity);
            } else {
                mView.onRequestSuspendedWindowFailed();
            }
        }
    }

    /**
     * Accepts the page result only when there is no stored response yet or the pager currently
     * shows the namesIds 2 tag; otherwise the result is dropped but loading is still hidden.
     * Example: stored tags [2, 5] with current item 1 drops the result.
     */
    @Override
    public void onPageRequestDataSucceed(SongHomeResponseEntity songHomeResponseEntity) {
        // Read before the stored response is replaced, so the current item is checked against the
        // old tag list.
        int currentItem = mView.getCurrentItem();
        boolean isCurrent = mSongHomeResponseEntity == null;
        if (!isCurrent) {
            ArrayList<RoomTagsEntity> songHomeResponseEntityRoomTagsEntity = mSongHomeResponseEntity.getRoomTagsEntity();
            if (songHomeResponseEntityRoomTagsEntity != null && songHomeResponseEntityRoomTagsEntity.size() > currentItem) {
                RoomTagsEntity roomTagsEntity = songHomeResponseEntityRoomTagsEntity.get(currentItem);
                isCurrent = roomTagsEntity != null && roomTagsEntity.getNamesIds() == 2;
            }
        }
        mView.onReceivedHideLoading();
        if (isCurrent) {

            // An accepted null response clears the stored entity and publishes no tags.
            mSongHomeResponseEntity = songHomeResponseEntity;
            if (songHomeResponseEntity != null) {
                ArrayList<RoomTagsEntity> roomTagsEntity = songHomeResponseEntity.getRoomTagsEntity();
                provideRequestTagSuccess(roomTagsEntity);
            }
        }
    }

    /**
     * Uses the same acceptance rule as onPageRequestDataSucceed. With no stored response, builds
     * the default tag list so the pager can still show tabs. The first namesIds 2 tag is put in
     * its error state before the tags are published.
     */
    @Override
    public void onPageRequestDataFailed() {
        int currentItem = mView.getCurrentItem();
        boolean isCurrent = mSongHomeResponseEntity == null;
        if (!isCurrent) {
            ArrayList<RoomTagsEntity> songHomeResponseEntityRoomTagsEntity = mSongHomeResponseEntity.getRoomTagsEntity();
            if (songHomeResponseEntityRoomTagsEntity != null && songHomeResponseEntityRoomTagsEntity.size() > currentItem) {
                RoomTagsEntity roomTagsEntity = songHomeResponseEntityRoomTagsEntity.get(currentItem);
                isCurrent = roomTagsEntity != null && roomTagsEntity.getNamesIds() == 2;
            }
        }
        mView.onReceivedHideLoading();
        if (isCurrent) {
            ArrayList<RoomTagsEntity> roomTagsEntity;
            if (mSongHomeResponseEntity != null) {
                roomTagsEntity = mSongHomeResponseEntity.getRoomTagsEntity();
            } else {
                mSongHomeResponseEntity = new SongHomeResponseEntity();
                roomTagsEntity = RoomTagsEntity.getBuildDefaultRoomTagsEntity(false, false);
                // The default tags are stored in a new response entity, so later paging results
                // have a tag list to be written into.
                mSongHomeResponseEntity.reduction(roomTagsEntity);
            }
            if (roomTagsEntity != null) {
                for (int index = 0; index < roomTagsEntity.size(); ++index) {
                    RoomTagsEntity roomTag = roomTagsEntity.get(index);
                    if (roomTag.getNamesIds() == 2) {
                        roomTag.errorState();
                        break;
                    }
                }
                provideRequestTagSuccess(roomTagsEntity);
            }
        }
    }

    /**
     * Hands the tags to the view, then moves the pager to the first tag flagged as selected; with
     * none selected, the current item is left unchanged.
     */
    @Override
    public void provideRequestTagSuccess(ArrayList<RoomTagsEntity> roomTagsEntity) {
        if (roomTagsEntity != null) {
            mView.provideRequestTagSuccess(roomTagsEntity);
            for (int index = 0; index < roomTagsEntity.size(); ++index) {
                RoomTagsEntity roomTagsEntity1 = roomTagsEntity.get(index);
                if (roomTagsEntity1.isSelect()) {
                    mView.setCurrentItem(index);
                    return;
                }
            }
        }
    }

    /**
     * Stores the page data on the stored tag whose id equals the incoming tag's id, not by
     * position, then refreshes the pager item at position. Nothing is stored or refreshed when no
     * page response is held.
     */
    @Override
    public void provideRequestPagingDataSucceed(ArrayList<Object> info, int position, RoomTagsEntity roomTagsEntity) {
        mView.onReceivedHideLoading();
        if (mSongHomeResponseEntity != null) {
            ArrayList<RoomTagsEntity> songHomeResponseEntityRoomTagsEntity = mSongHomeResponseEntity.getRoomTagsEntity();
            if (songHomeResponseEntityRoomTagsEntity != null) {
                for (int index = 0; index < songHomeResponseEntityRoomTagsEntity.size(); ++index) {
                    RoomTagsEntity songHomeResponseTagsEntity = songHomeResponseEntityRoomTagsEntity.get(index);
                    if (songHomeResponseTagsEntity.getTagId() == roomTagsEntity.getTagId()) {
                        songHomeResponseTagsEntity.setInfo(info);
                        break;
                    }
                }
            }
            mView.onViewPage2NotifyItemChanged(position);
        }
    }

    /**
     * The pager item is still refreshed on failure so the page can redraw from its tag's state.
     */
    @Override
    public void provideRequestPagingDataFailed(int code, String error, int position, RoomTagsEntity roomTagsEntity) {
        mView.onReceivedHideLoading();
        mView.onViewPage2NotifyItemChanged(position);
    }

    /**
     * Stores refreshed data on the tag with the same id without notifying the pager.
     */
    @Override
    public void pagePullDownRefreshSucceed(RoomTagsEntity roomTagsEntity, ArrayList<Object> info) {
        if (mSongHomeResponseEntity != null) {
            ArrayList<RoomTagsEntity> songHomeResponseEntityRoomTagsEntity = mSongHomeResponseEntity.getRoomTagsEntity();
            if (songHomeResponseEntityRoomTagsEntity != null) {
                for (int index = 0; index < songHomeResponseEntityRoomTagsEntity.size(); ++index) {
                    RoomTagsEntity songHomeResponseTagsEntity = songHomeResponseEntityRoomTagsEntity.get(index);
                    if (songHomeResponseTagsEntity.getTagId() == roomTagsEntity.getTagId()) {
                        songHomeResponseTagsEntity.setInfo(info);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Set from the "key_1" intent extra in onIViewReceivedIntent; when true, each resume schedules
     * setNextLaunchHomePageTarget.
     */
    private boolean hasLoadedByHomeHC = false;

    private boolean isReportIng = false;

    private synchronized void reportHistoryAccompanySingTimes() {
        if ((isReportIng)) {
            return;
        }
        //已经上报过了
        if (BaseUserConfig.ins().hasReportHistoryAccompanySingTimes()) {
            return;
        }
        RecordController controller = RecordController.getInstance();
        if (controller == null) {
            return;
        }
        if (controller.isInitEd()) {
            isReportIng = true;
            ArrayList<AccompanyInfo> infoList = controller.getDownloadedAccompanyData();
            //非空
            if (CollectionUtils.isEmpty(infoList)) {
                return;
            }
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject;
            try {
                for (int index = 0; index < infoList.size(); ++index) {
                    AccompanyInfo accompanyInfo = infoList.get(index);
                    if (accompanyInfo != null) {
                        jsonObject = new JSONObject();
                        jsonObject.put("beatId", accompanyInfo.getBeatId());
                        jsonObject.put("count", accompanyInfo.getSingingTimes());
                        jsonArray.put(jsonObject);
                    }
                }
            } catch (JSONException ignored) {
            }
            mModel.reportHistoryAccompanySingTimes(mView.onProvideActivity(),jsonArray.toString());
        }
    }

}
