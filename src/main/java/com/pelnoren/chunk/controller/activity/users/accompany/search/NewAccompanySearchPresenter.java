/*
 * Runs the accompaniment search screen: it reads the operate mode, target mic-queue user and
 * source from the launch intent, loads search history and collected ids, and sends searches to the
 * model by tab. Each search keyword is trimmed and saved as mSourceKey, a converted copy is made
 * by tTos, and both go to the model; the "all", "beat" and "singer" results come back to the view
 * through the model callbacks. Tapping a song either requests a mic slot or, when a queue user was
 * passed in, replaces that user's song. Previewing an original track goes through
 * MediaPlayerManager and mutes the current room while it plays, tracked by isRoomMute. The mute is
 * lifted on stop, on a page switch and when playback ends or fails.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.controller.activity.mood.accompany.MoodAccompanyDetailActivity2;
import com.pelnoren.chunk.controller.activity.mood.feedback.FeedbackToWebHelp;
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.roomsub.accompany.RoomAccompanyAndMicActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanySingTypeSelectActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanySingerDetailActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.ImportAccompanyActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.fragment.accompany.AccompanyCommonModel;
import com.pelnoren.chunk.media.v55.MediaPlayListener;
import com.pelnoren.chunk.media.v55.MediaPlayerManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanySearchEntity;
import com.pelnoren.chunk.model.accompany.AccompanySearchResultEntity;
import com.pelnoren.chunk.model.accompany.AccompanySingersInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.ReplaceMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;

import java.util.List;

public class NewAccompanySearchPresenter extends NewAccompanySearchContract.IPresenter implements NewAccompanySearchContract.IModel.IModelCallback, AccompanyCommonModel.AccompanyCommonCallback, MediaPlayListener {
    /**
     * Comes from the "accompany_operate" extra, defaulting to ACCOMPANY_RECORD_MUSIC. It is
     * forwarded to RecordController, the view pager, the singer detail and accompaniment detail
     * screens, and the import screen.
     */
    private AccompanyOperateEnum mOperateEnum;

    /**
     * Non-null only when the screen was opened with a "song_bean" extra. Its presence makes
     * onRoomAccompanyClick replace this user's queued song instead of requesting a new mic slot.
     */
    private MicQueueUserEntity mUserEntity;

    private AccompanyCommonModel mCommonModel;

    /**
     * Zero means nothing is playing. It is set from the media tag in onPlayStateChange and cleared
     * by switchPage.
     */
    private int currentPlayBeatId; // 当前播放作品id

    /**
     * Changed only by switchPage. It is the page index passed to the view in every play-state
     * notification.
     */
    private int currentIndex; // 当前播放作品所在页面index

    /**
     * Set only when this presenter installs the room play-mute intercept, so that
     * clearRoomMuteIntercept undoes just its own intercept and does it once.
     */
    private volatile boolean isRoomMute = false;

    private int mSource; // 入口资源类型

    /**
     * An empty value means there is no active search: requestSearch(int) then does nothing, and
     * clearCurrentSearch resets it to empty.
     */
    private String mSourceKey;//原始搜索关键词

    /**
     * Always derived from mSourceKey by tTos. It is passed as the first key of every model search
     * request, with the raw key beside it.
     */
    private String mConvertKey;//转换后的搜索关键字

    /**
     * The model callback is set before querySearchHistory so that the history result reaches
     * onQueryLocalHistoryResult. The player listener registered here is removed in
     * onIViewDestroyed. mOperateEnum and mUserEntity are the values filled in by
     * onIViewReceivedIntent.
     */
    @Override
    protected final void onIViewCreated() {
        mModel.setCallback(this);
        querySearchHistory();
        MediaPlayerManager.ins().playPageCreate();
        MediaPlayerManager.ins().registerPlayListener(this);
        RecordController.getInstance().setOperateEnum(mOperateEnum);
        mCommonModel = new AccompanyCommonModel();
        mCommonModel.setCallback(this);
        mCommonModel.requestCollectedAccompanyIds(mView.onProvideViewInstance());
        mView.onReceiveInitViewPager(mOperateEnum, mUserEntity);
    }

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isNewIntent, Bundle savedInstanceState) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && !extras.isEmpty()) {
                // toImportAccompany writes this key as the enum's ordinal, and the value is mapped
                // back here through AccompanyOperateEnum.check.
                if (extras.containsKey("accompany_operate"))
                    mOperateEnum = AccompanyOperateEnum.check(extras.getInt("accompany_operate"));
                if (extras.containsKey("song_bean"))
                    mUserEntity = extras.getParcelable("song_bean");
                if (extras.containsKey("source")) {
                    mSource = extras.getInt("source");
                }
            }
            // The default applies only when an intent was received. With a null intent,
            // mOperateEnum keeps its earlier value.
            if (null == mOperateEnum) {
                mOperateEnum = AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC;
            }
        }
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back press does no search cleanup here; it only asks the view to finish.
     */
    @Override
    public void handleBackPressed() {
        mView.onReceivedFinishInstructions();
    }

    /**
     * Leaving the screen stops any preview so the room does not stay muted while the search page
     * is hidden.
     */
    @Override
    protected void onIViewStopped() {
        super.onIViewStopped();
        MediaPlayerManager.ins().stopPlayback();
        clearRoomMuteIntercept();
    }

    /**
     * Pairs with the registration in onIViewCreated. The listener is removed before super so that
     * player callbacks stop reaching this presenter.
     */
    @Override
    protected void onIViewDestroyed() {
        MediaPlayerManager.ins().playPageDestroy();
        MediaPlayerManager.ins().unRegisterPlayListener(this);
        super.onIViewDestroyed();
    }

    /**
     * Synchronized with the volatile flag because it is called from stop, page switch and the
     * player callbacks. The flag is reset even when no room manager exists any more, so a later
     * preview can set the intercept again.
     */
    private synchronized void clearRoomMuteIntercept() {
        if (isRoomMute) {
            RoomManager manager = RoomManager.currentNullableInstance();
            if (null != manager) {
                manager.clearPlayMuteIntercept();
            }
            isRoomMute = false;
        }
    }

    @Override
    public void querySearchHistory() {
        mModel.querySearchHistory();
    }

    /**
     * Reruns the current keyword on the given tab, for example after a tab change. The history is
     * not saved again and no key-change notice is sent.
     */
    @Override
    public void requestSearch(int currentPosition) {
        if (TextUtils.isEmpty(mSourceKey)) return;
        mView.showSearchResult();
        requestSearchByTabIndex(currentPosition, mConvertKey, mSourceKey);
    }

    /**
     * Both null and all-blank keywords are ignored. For example, "  " trims to "" and returns at
     * the second check.
     */
    @Override
    public void requestSearch(int currentPosition, String keyword) {
        if (TextUtils.isEmpty(keyword)) return;
        String key = keyword.trim();
        if (TextUtils.isEmpty(key)) return;
        // A keyword equal to the current one after trimming, such as "abc " after "abc", returns
        // here. Nothing is saved or requested again.
        if (TextUtils.equals(key, mSourceKey)) return;
        mSourceKey = key;
        mConvertKey = tTos(mSourceKey);
        mView.showSearchResult();
        // History is saved and the result view is shown even when checkEnableRequest then refuses.
        // Only the key-change notice and the network request are skipped.
        mModel.saveSearchHistory(mSourceKey);
        if (!mView.checkEnableRequest()) return;
        mView.notifyKeyChange();
        requestSearchByTabIndex(currentPosition, mConvertKey, mSourceKey);
    }

    /**
     * Paging is routed only for tab 1 (songs) and tab 2 (singers), using the current keys and the
     * caller's next page index.
     */
    @Override
    public void requestSearchMore(int currentTabIndex, int nextPageIndex) {
        switch (currentTabIndex) {
            case 0 -> {

            }
            case 1 ->
                    mModel.requestSearchSongMore(mView.onProvideViewInstance(), mConvertKey, mSourceKey, mSource, nextPageIndex);
            case 2 ->
                    mModel.requestSearchSingerMore(mView.onProvideViewInstance(), mConvertKey, mSourceKey, mSource, nextPageIndex);
            default -> {

            }
        }
    }

    /**
     * Both keys become empty, so a following requestSearch(int) returns at its empty check until a
     * new keyword is entered.
     */
    @Override
    public void clearCurrentSearch() {
        mSourceKey = "";
        mConvertKey = "";
        mView.notifyKeyChange();
        querySearchHistory();
    }

    /**
     * Returns the converted text, but falls back to the original content when conversion gives an
     * empty result or throws. For example, if t2s yields "" then the input string itself is
     * returned.
     */
    private String tTos(String content) {
        String searchName = content;
        try {
            searchName = SimplifiedConvertUtils.instance().t2s(searchName);
            LogUtil.d("searchName after tTos:" + searchName);
            if (TextUtils.isEmpty(searchName)) {
                searchName = content;
            }
        } catch (Exception e) {
            if (TextUtils.isEmpty(searchName)) {
                searchName = content;
            }
        } finally {
            if (TextUtils.isEmpty(searchName)) {
                searchName = content;
            }
        }
        return searchName;
    }

    /**
     * The loading indicator turned on here is turned off in both onRequestSearchSucceed and
     * onRequestSearchFailed. Tab 0 asks for all results, tab 1 for songs and tab 2 for singers.
     */
    private void requestSearchByTabIndex(int tabIndex, String convertKey, String sourceKey) {
        mView.showLoading(true);
        switch (tabIndex) {
            case 0 ->
                    mModel.requestSearchAll(mView.onProvideViewInstance(), convertKey, sourceKey, mSource);
            case 1 ->
                    mModel.requestSearchSong(mView.onProvideViewInstance(), convertKey, sourceKey, mSource);
            case 2 ->
                    mModel.requestSearchSinger(mView.onProvideViewInstance(), convertKey, sourceKey, mSource);
        }
    }

    /**
     * Both the shown list and the stored history are cleared only when the user confirms; cancel
     * does nothing.
     */
    @Override
    public void clearSearchHistory() {
        DialogHint.make(DialogConfig.Type.Cancelable, 1, mView.onProvideViewInstance(), R.string.accompany_search_recently_search_clear_hint
                , R.string.confirm, () -> {
                    mView.clearAccompanySearchHistory();
                    mModel.clearSearchHistory();
                }, R.string.cancel, null).show();
    }

    @Override
    public void toAccompanyFeedBackWithParams() {
        FeedbackToWebHelp.INSTANCE.startFeedbackToWeb(mView.onProvideViewInstance(), mSourceKey);
    }

    /**
     * Passes true for the mode flag when mSource is 1, and false for any other source.
     */
    @Override
    public void toMoodRecord(AccompanyInfo detailInfo) {
        if (isTopSelf()) {
            SongsMoodRecordActivity.openWithAllMode(mView.onProvideViewInstance(), detailInfo, null, mSource == 1, null, null, true, 0);
        }
    }

    @Override
    public void toOpenVipPanel(int origin) {
        if (isTopSelf()) {
            Bundle bundle = new Bundle();
            bundle.putInt("Origin", origin);
            Intent intent = new Intent(mView.onProvideViewInstance(), VipShopActivity.class);
            intent.putExtras(bundle);
            mView.onRequestOpenActivityWithTransition(intent, 0, 0);
        }
    }

    /**
     * Guards navigation so that nothing is opened when another activity is already above this
     * search screen.
     */
    private boolean isTopSelf() {
        return ActivityStack.getTop() instanceof NewAccompanySearchActivity;
    }

    /**
     * The beat id is sent with the fixed "feedSearch" tag. The outcome arrives in
     * onCollectAccompanySuccess or onCollectAccompanyFail.
     */
    @Override
    public void onCollectAccompany(AccompanyInfo accompanyInfo) {
        if (accompanyInfo == null) return;
        mCommonModel.collectAccompany(mView.onProvideViewInstance(), accompanyInfo.getBeatId(), "feedSearch", null);
    }

    @Override
    public void onRequestCollectedAccompanyIdsSuccess() {
        mView.onReceivedCollectData();
    }

    /**
     * Nothing happens if the activity is finishing or the app is in the background. Otherwise the
     * row is refreshed, then the room screen opens when scratching is needed or the count mode is
     * ONE, and event 76 is posted in every other case.
     */
    @Override
    public void onRequestSongMicSuccess(boolean isNeedScratch, RoomConfig.RoomSingCountMode mode, AccompanyInfo accompanyInfo, MicDuetParamEntity duetParams) {
        final FragmentActivity context = mView.onProvideViewInstance();
        if (null != context && !context.isFinishing() && !SystemUtils.isAppBroughtToBackground()) {
            mView.notifyItemChanged(accompanyInfo.getBeatId());
            if (isNeedScratch || mode == RoomConfig.RoomSingCountMode.ONE) {
                RoomActivity2.startActivityByAccompany(context);
            } else {
                EventProxy.notifyEvent(76);
            }
        }
    }

    /**
     * Returns false for every error code without showing anything here.
     */
    @Override
    public boolean onRequestSongMicFail(int errCode, String errMsg) {
        return false;
    }

    @Override
    public void enterSingerDetail(AccompanySingersInfo item) {
        AccompanySingerDetailActivity.openSingerDetailActivity(mView.onProvideViewInstance()
                , mOperateEnum, mUserEntity, item.getSingerId(), item.getName());
    }

    /**
     * A null room is ignored; otherwise the room is entered as a Normal room type.
     */
    @Override
    public void enterRoom(SketchyRoomEntity item) {
        if (null == item) return;
        new EnterRoomUtils(mView.onProvideViewInstance()).enterRoom(item.getRoomId(), RoomConfig.RoomTypeEnum.Normal);
    }

    @Override
    public void onOpenAccompanySingTypeSelectActivity(AccompanyInfo accompanyInfo) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(mView.onProvideViewInstance(), AccompanySingTypeSelectActivity.class);
        bundle.putParcelable("song_bean", accompanyInfo);
        // The current source is forwarded so that the next screen receives the same "source" value
        // this one was given.
        bundle.putInt("source", mSource);
        intent.putExtras(bundle);
        mView.onRequestOpenActivityWithTransition(intent, 0, 0);
    }

    @Override
    public void toAccompanyDetail(AccompanyInfo accompanyInfo) {
        if (accompanyInfo == null) return;
        MoodAccompanyDetailActivity2.openWithBeatIdAndSource(mView.onProvideViewInstance(), accompanyInfo.getBeatId(), mSource, mOperateEnum, mUserEntity);
    }

    /**
     * The choice depends only on whether a queue user came with the intent. For example, opened
     * with "song_bean" means a replace dialog, and opened without it means a mic request.
     */
    @Override
    public void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity scoreDuetData) {
        if (mUserEntity != null) {
            onReplaceSong(accompanyInfo, scoreDuetData);
        } else {
            onRequestMicSong(accompanyInfo, scoreDuetData);
        }
    }

    /**
     * Returns without a request when there is no song or the activity is finishing; the result
     * comes back in onRequestSongMicSuccess or onRequestSongMicFail.
     */
    private void onRequestMicSong(AccompanyInfo accompanyInfo, MicDuetParamEntity scoreDuetEntity) {
        if (null == accompanyInfo) return;
        final FragmentActivity context = mView.onProvideViewInstance();
        if (context.isFinishing()) return;
        mCommonModel.requestSongMic(context, accompanyInfo, scoreDuetEntity);
    }

    /**
     * mUserEntity is copied into a final local, so the confirm action uses the user present when
     * the dialog was built.
     */
    private void onReplaceSong(final AccompanyInfo accompanyInfo, final MicDuetParamEntity scoreDuetParamEntity) {
        final MicQueueUserEntity entity = mUserEntity;
        if (entity == null || accompanyInfo == null) return;
        final FragmentActivity context = mView.onProvideViewInstance();
        if (context.isFinishing()) return;
        // The dialog title needs the name of the song being replaced, so a user with no
        // accompaniment gets no dialog at all.
        AccompanyEntity replacedSong = entity.getAccompany();
        if (replacedSong == null) {
            return;
        }
        DialogHint.make(DialogConfig.Type.Cancelable, 1, context, context.getString(R.string.accompany_replace_song_title, replacedSong.convertAccompanyName())
                , R.string.confirm, () -> mCommonModel.requestReplaceSong(context, entity, accompanyInfo, scoreDuetParamEntity), R.string.cancel, null)
                .show();
    }

    @Override
    public void toImportAccompany() {
        final FragmentActivity context = mView.onProvideViewInstance();
        Bundle bundle = new Bundle();
        // Written as the ordinal so the receiving screen can read it back with
        // AccompanyOperateEnum.check, as onIViewReceivedIntent does.
        bundle.putInt("accompany_operate", mOperateEnum.ordinal());
        bundle.putParcelable("song_bean", mUserEntity);
        Intent intent = new Intent(context, ImportAccompanyActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onQueryLocalHistoryResult(List<AccompanySearchEntity> result) {
        mView.showAccompanySearchHistory(result);
    }

    @Override
    public void onSaveSearchHistoryResult(AccompanySearchEntity insertEntity) {
        mView.addAccompanySearchHistory(insertEntity);
    }

    /**
     * Each search code is routed to its tab's display. An unknown code only hides the loading
     * indicator.
     */
    @Override
    public void onRequestSearchSucceed(String searchKey, String convertKey, String searchCode, AccompanySearchResultEntity entity) {
        mView.showLoading(false);
        switch (searchCode) {
            case "all":
                mView.showAllSearchSuccess(searchKey, convertKey, entity);
                break;
            case "beat":
                mView.showSongSearchSuccess(searchKey, convertKey, entity);
                break;
            case "singer":
                mView.showSingerSearchSuccess(searchKey, convertKey, entity);
                break;
        }
    }

    /**
     * This follows the same routing as the success path, and the loading indicator is hidden
     * before any failure is shown.
     */
    @Override
    public void onRequestSearchFailed(String searchCode, int code, String message) {
        mView.showLoading(false);
        switch (searchCode) {
            case "all":
                mView.showAllSearchFail(code, message);
                break;
            case "beat":
                mView.showSongSearchFail(code, message);
                break;
            case "singer":
                mView.showSingerSearchFail(code, message);
                break;
        }
    }

    /**
     * Returns silently if the activity is finishing, no room manager exists or the response is
     * null. Otherwise it shows a toast, refreshes the row, updates the room's mic sequence with
     * the response and opens the mic queue screen, in that order.
     */
    @Override
    public void onRequestReplaceSongSuccess(ReplaceMicQueueResponseEntity entity, MicQueueUserEntity user, AccompanyInfo accompanyInfo) {
        final FragmentActivity context = mView.onProvideViewInstance();
        RoomManager manager = RoomManager.currentNullableInstance();
        if (context.isFinishing() || manager == null || entity == null) {
            return;
        }
        mView.onReceivedToastNotify(R.string.accompany_replace_song_success);
        mView.notifyItemChanged(accompanyInfo.getBeatId());
        manager.modifyMicSequenceReplace(entity, user);
        RoomAccompanyAndMicActivity.openAccompanyAndMicActivityOfReplace(context, entity);
    }

    @Override
    public void onRequestReplaceSongFail(int errCode, String errMsg) {
        // Codes that show their own message set this to false. REPLACE_SONG_FAIL_OTHER, 130021 and
        // any code not listed keep it true, so the server message is shown instead.
        boolean needToast = true;
        if (errCode == ErrorCodeConfig.REPLACE_SONG_DISABLE) {
            needToast = false;
            mView.onReceivedToastNotify(R.string.accompany_replace_song_disable);
        } else if (errCode == ErrorCodeConfig.REPLACE_SONG_FAIL) {
            needToast = false;
            mView.onReceivedToastNotify(R.string.accompany_replace_song_fail_1);
        } else if (errCode == ErrorCodeConfig.REPLACE_SONG_FAIL_2) {
            needToast = false;
            ImmersiveHint hint = ImmersiveHint.make(ImmersiveConfig.Type.Failed, mView.onProvideViewInstance(), R.string.accompany_replace_song_fail_2);
            hint.show();
        } else if (errCode == ErrorCodeConfig.REPLACE_SONG_FAIL_OTHER) {
            needToast = true;
        } else if (errCode == 130021) {
            needToast = true;
            // Besides the server message toast, this code also marks the user's VIP as expired in
            // the local user config.
            BaseUserConfig.ins().setVipExpires();
        } else if (errCode == ErrorCodeConfig.ROOM_SING_LIMIT_SINGER_ERROR || errCode == ErrorCodeConfig.ROOM_SING_LIMIT_SONG_ERROR || ErrorCodeConfig.hasBaseNetError(errCode)) {
            needToast = false;
        }

        // An empty server message shows nothing, even when needToast is true.
        if (needToast && !TextUtils.isEmpty(errMsg)) {
            mView.onReceivedToastNotify(errMsg);
        }
    }

    @Override
    public void onCollectAccompanySuccess(int beatId) {
        mView.onReceivedToastNotify(R.string.accompany_collect_success);
        mView.notifyItemChanged(beatId);
    }

    /**
     * The not-VIP-full case opens an upgrade dialog, the full case and every other code show a
     * toast.
     */
    @Override
    public void onCollectAccompanyFail(int errCode, String errMsg) {
        final FragmentActivity context = mView.onProvideViewInstance();
        if (errCode == ErrorCodeConfig.ACCOMPANIES_COLLECT_NOT_VIP_FULLED) {
            String hintText = context.getString(R.string.accompany_collect_vip_max_limit_title_1);
            SpannableStringBuilder builder = new SpannableStringBuilder(hintText);
            String highLightText = String.valueOf(HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax());
            // The span covers only the appended number. For example, a first title of 10 chars and
            // a limit of 50 gives a span from 10 to 12, and the second title is appended after it
            // unstyled.
            int length = builder.length();
            builder.append(highLightText);
            int newLength = builder.length();
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ff583c)), length, newLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(context.getString(R.string.accompany_collect_vip_max_limit_title_2));
            // Confirming opens the VIP shop with Origin 20 and no transition animation; the other
            // button only closes the dialog.
            DialogHint.make(DialogConfig.Type.Cancelable, 1, context, builder, R.string.accompany_collect_open_vip,
                    new HintAction() {
                        @Override
                        public void onAction() {
                            Bundle bundle = new Bundle();
                            bundle.putInt("Origin", 20);
                            Intent intent = new Intent(context, VipShopActivity.class);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                            context.overridePendingTransition(0, 0);
                        }
                    }, R.string.accompany_collect_not_open_vip, null).show();
        } else if (errCode == ErrorCodeConfig.ACCOMPANIES_COLLECT_FULLED) {
            mView.onReceivedToastNotify(R.string.golden_melody_collect_failed_by_fulled);
        } else {
            mView.onReceivedToastNotify(R.string.golden_melody_collect_failed);
        }
    }

    @Override
    public void onCancelCollectAccompanySuccess(AccompanyInfo accompanyInfo) {

    }

    /**
     * The old page's preview is stopped using the previous index before the new one is stored, so
     * the view resets the right page's item.
     */
    @Override
    public void switchPage(int currentIndex) {
        if (currentPlayBeatId > 0) {
            stopPlay(this.currentIndex);
        }
        currentPlayBeatId = 0;
        this.currentIndex = currentIndex;
    }

    /**
     * The view is told about currentPlayBeatId, not about an item looked up from the index, so the
     * index only picks the page.
     */
    @Override
    public void stopPlay(int index) {
        mView.onReceivePlayStartOrPause(index, currentPlayBeatId, false);
        MediaPlayerManager.ins().stopPlayback();
        clearRoomMuteIntercept();
    }

    /**
     * When the user is in a room, playback is refused while they are first on the mic queue, the
     * first duet deputy or on a voice seat. Starting a preview mutes the room and pausing it lifts
     * the mute, and in voice chat rooms playback is refused after that.
     */
    @Override
    public void playOrPauseOriginal(AccompanyInfo accompanyInfo) {
        Activity context = mView.onProvideViewInstance();
        if (context.isFinishing() || accompanyInfo == null) {
            return;
        }
        String playUrl = accompanyInfo.getOriginalBeatUrl();
        if (TextUtils.isEmpty(playUrl)) {
            return;
        }
        RoomManager manager = RoomManager.currentNullableInstance();
        if (null != manager) {
            MembersAndMicSequenceManager sequenceManager = manager.getMembersAndMicSequenceManager();
            if (sequenceManager.isMicSequenceFirstUser(BaseUserConfig.ins().getUserIdInt())
                    || sequenceManager.isMicSequenceFirstDuetDeputyUser(BaseUserConfig.ins().getUserIdInt())) {//主麦或者副麦在唱歌
                DialogHint.make(DialogConfig.Type.Cancelable, 1, context, R.string.accompany_can_not_play_hint, R.string.confirm, null).show();
                return;
            }

            if (manager.getVoiceSeatsManager().isSelfOnSeat()) {//上主播坐席
                DialogHint.make(DialogConfig.Type.Cancelable, 1, context, R.string.accompany_can_not_play_hint, R.string.confirm, null).show();
                return;
            }
            // isRoomMute ensures the intercept is set once, however many items are started in a
            // row.
            if (!accompanyInfo.isPlaying()) {
                if (!isRoomMute) {
                    isRoomMute = true;
                    manager.setPlayMuteIntercept();
                }
            } else {
                clearRoomMuteIntercept();
            }
        }

        // This check runs after the room mute may already have been set; for voice chat rooms it
        // lifts that mute and returns without playing.
        AppStatusConfig config = BaseApplication.getAppStatusConfig();
        if (config != null && config.getCurrentRoomType() == RoomConfig.RoomTypeEnum.VoiceChat) {
            clearRoomMuteIntercept();
            DialogHint.make(DialogConfig.Type.UnCancelable, 1, context, R.string.accompany_can_not_play_hint, R.string.mood_plaza_more_option_delete_positive, null).show();
            return;
        }
        // The item's own playing flag decides between pause and play, so each call toggles that
        // item.
        if (accompanyInfo.isPlaying()) {
            accompanyInfo.setPlaying(false);
            MediaPlayerManager.ins().pausePlayback();
            mView.onReceivePlayStartOrPause(currentIndex, accompanyInfo.getBeatId(), false);
        } else {
            accompanyInfo.setPlaying(true);
            int deputy = accompanyInfo.getDeputy();
            int half = accompanyInfo.getHalf();
            int prelete = accompanyInfo.getPreludeTime();
            // Playback starts 3 seconds before the prelude ends, never below zero. For example, a
            // 5000 ms prelude gives 2000, and a 1000 ms prelude gives 0.
            int preleteTime = Math.max(0, prelete - 3 * 1000);
            // When both points exist the earlier one wins. For example, deputy 30000 and half
            // 20000 make deputy 20000, which then replaces the prelude-based start.
            if (deputy > 0 && half > 0) {
                deputy = Math.min(deputy, half);
            }
            if (deputy > 0) {
                preleteTime = deputy;
            }
            int duration = 0;
            // A duration is set only when half exists and differs from the start. For example,
            // start 2000 and half 40000 give 40000, while start 20000 equal to half 20000 leaves
            // 0.
            if (half > 0 && half != preleteTime) {
                duration = Math.max(preleteTime, half);
            }
            String id = String.valueOf(accompanyInfo.getBeatId());
            // The beat id is passed as the media tag, and onPlayStateChange parses it back to know
            // which item changed.
            MediaPlayerManager.ins().playRange(playUrl, id, preleteTime, duration, hashCode(), false);
            mView.onReceivePlayStartOrPause(currentIndex, accompanyInfo.getBeatId(), true);
        }
    }

    @Override
    public void onProgressChange(String mediaTag, String path, int progress, int duration, int bufferDuration, int secondaryProgress) {

    }

    @Override
    public void onCacheProgressChange(String path, String id, int progress) {
    }

    /**
     * The tag is parsed back into the beat id given to playRange. A non-numeric tag becomes 0, and
     * then no view update or toast follows for statuses -1, -2 or 7.
     */
    @Override
    public void onPlayStateChange(String mediaTag, String path, int status, int errCode, Object... extras) {
        final Activity context = mView.onProvideViewInstance();
        if (context.isFinishing()) {
            return;
        }

        try {
            currentPlayBeatId = Integer.parseInt(mediaTag);
        } catch (NumberFormatException e) {
            currentPlayBeatId = 0;
        }
        // Status 5 stops playback and lifts the mute without telling the view. Statuses -1 and -2
        // also reset the item and show the failure toast, and status 7 resets the item without a
        // toast.
        switch (status) {
            case 5:
                MediaPlayerManager.ins().stopPlayback();
                clearRoomMuteIntercept();
                break;
            case -2:
            case -1:
                if (currentPlayBeatId > 0) {
                    Runnable runnable = () -> {
                        clearRoomMuteIntercept();
                        mView.onReceivePlayStartOrPause(currentIndex, currentPlayBeatId, false);
                        mView.onReceivedToastNotify(R.string.accompany_play_original_failed);
                    };
                    // The lambda reads currentPlayBeatId when it runs, not when it is posted, so a
                    // later callback may change the id it reports.
                    context.runOnUiThread(runnable);
                }
                break;
            case 7:
                if (currentPlayBeatId > 0) {
                    Runnable runnable = () -> {
                        clearRoomMuteIntercept();
                        mView.onReceivePlayStartOrPause(currentIndex, currentPlayBeatId, false);
                    };
                    context.runOnUiThread(runnable);
                }
                break;
        }
    }

    @Override
    public void onCurrentMediaInfoChange(String mediaTag, String path) {
    }

    @Override
    public void onSeekResult(String mediaTag, String path, int result, boolean canCacheRequest) {
    }
}
