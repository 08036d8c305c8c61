/*
 * Drives the song-library page that lists accompaniments by tab: it reads the launch intent to fix
 * the operation mode, the queue entry to replace, an auto-jump tab and the page level, then on
 * creation registers itself as callback on both the page model and an AccompanyCommonModel and
 * picks the initial tab. Lifecycle hooks fetch config, tab data, collected ids and upload and
 * draft counts. User actions such as default sing, host music, import and search are checked
 * against the current RoomManager state and handed to the models, whose success and failure
 * callbacks come back here and become view updates, toasts, dialogs or screen launches.
 * mCurrentTabId is the shared state that aims refresh, scroll, playback-stop and loading calls at
 * the visible tab. Values read from the intent shape the initial tab only if onIViewReceivedIntent
 * runs before onIViewCreated.
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.database.beat.WorkInfoDao;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindParent;
import com.pelnoren.chunk.controller.activity.chorus.ChorusHomeActivity;
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.roomsub.accompany.RoomAccompanyAndMicActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.ImportAccompanyActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.search.NewAccompanySearchActivity;
import com.pelnoren.chunk.controller.activity.users.login.LoginCheckActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.activity.users.work.LocalWorkActivity;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.controller.manage.stream.StreamManager;
import com.pelnoren.chunk.model.accompany.AccompanyConfigEntity;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.AppendOrPriorMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.ReplaceMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSModule;
import com.pelnoren.chunk.thirdparty.widget.page.TabInfo;
import com.pelnoren.party.R;

import java.util.List;
import java.util.Set;

/**
 * @ClassName: BaseAccompanyPresenter
 * @Description: 首页曲库基类的Presenter
 */
public final class BaseAccompanyPresenter
        extends BaseAccompanyContract.IPresenter
        implements BaseAccompanyContract.IModel.IModelCallback, AccompanyCommonModel.AccompanyCommonCallback {

    /**
     * Sent with the import screen intent; handleActivityResult matches this code to re-query the
     * import count when that screen returns.
     */
    private final int REQUEST_IMPORT_CODE = 1024; //导入伴奏请求码
    /**
     * Recomputed in onIViewCreated and changed only through changeCurrentTabByViewPager;
     * showRefreshLoading compares it against "hot", "local", "collect", "recommend" and
     * "categories".
     */
    private String mCurrentTabId = "local";   //当前选中key
    /**
     * Stays null until onIViewCreated builds it, so the methods that use it assume creation has
     * already happened.
     */
    private AccompanyCommonModel mCommonModel; //用于曲库基类的数据处理
    /**
     * Keeps ACCOMPANY_DEFAULT when the intent has no "accompany_operate" key; it chooses the
     * initial tab and the onDefaultSing branch, and is passed on to the import and search screens.
     */
    private AccompanyOperateEnum mOperateEnum = AccompanyOperateEnum.ACCOMPANY_DEFAULT; //伴奏操作类型
    /**
     * When non-null, onDefaultSing replaces this queue entry instead of requesting a new mic song.
     */
    private MicQueueUserEntity mReplaceSong;// 需要替换的用户信息
    /**
     * Set once in onIViewCreated, and left as "" when no room is active; onHostMusic sends it with
     * the compere request.
     */
    private String mRoomId; //房间id
    /**
     * Set only when the intent carries "jump2T", and read only in record-music mode.
     */
    private String autoJumpTabId = null;//根据首页的标签跳转
    /**
     * When it is 1 the view shows its own swipe loading; any other value sends loading state to
     * the host activity, if that activity implements IRefreshBindParent.
     */
    private int pageLevel = 0;  //页面层级
    /**
     * Each key is read only when present, so a missing key leaves its field at the default. Null
     * or empty extras return early, and then onReceivedLoadedByHomeHC is not called either.
     */
    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean bundleIsEmpty, Bundle bundle) {
        super.onIViewReceivedIntent(intent, bundleIsEmpty, bundle);
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            return;
        }
        //校验伴奏操作类型
        if (extras.containsKey("accompany_operate")) {
            // onImportAccompany writes this key as the enum's ordinal; check turns the stored int
            // back into an enum value.
            mOperateEnum = AccompanyOperateEnum.check(extras.getInt("accompany_operate"));
        }
        if (extras.containsKey("song_bean")) {
            //需要替换的伴奏
            mReplaceSong = extras.getParcelable("song_bean");
        }
        //是否从首页点击直接进入
        mView.onReceivedLoadedByHomeHC(extras.getBoolean("key_1", false));
        if (extras.containsKey("jump2T")) {
            // Bundle.getInt returns the 50003 fallback only if the stored value is not an int,
            // because the key's presence is checked first.
            autoJumpTabId = HomeRedirection.getSingPageTabId(extras.getInt("jump2T", 50003));
        }
        if (extras.containsKey("page_level")) {
            pageLevel = extras.getInt("page_level", 0);
        }
    }

    @Override
    protected void onIViewReceivedNewIntent(Intent intent) {
        super.onIViewReceivedNewIntent(intent);
    }

    /**
     * Order matters here: the mode goes to RecordController and both callbacks are set before any
     * request is made. The tab is chosen by mode. In record-music mode it is autoJumpTabId, or the
     * HomeRedirection default when that is empty. HOST_MUSIC and CHAT_ROOM_BGM start on "collect".
     * Every other mode starts on "local".
     */
    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();

        // The RecordController singleton receives this screen's mode, so shared recording code
        // follows it.
        RecordController.getInstance().setOperateEnum(mOperateEnum);
        //初始化公共的处理的逻辑
        mCommonModel = new AccompanyCommonModel();
        mCommonModel.setCallback(this);
        //设置数据监听器
        mModel.setCallback(this);

        RoomManager roomManager = RoomManager.currentNullableInstance();
        ConfigurationManager configurationManager = roomManager == null ? null : roomManager.getConfigurationManager();
        // Each manager in the chain may be null, so the room id falls back to "" outside a room.
        mRoomId = configurationManager == null ? "" : configurationManager.getRoomId();

        //校验当前页面显示栏目
        mCurrentTabId = mOperateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC ? //录制,显示乐造记忆栏目
                (TextUtils.isEmpty(autoJumpTabId) ? HomeRedirection.getSingPageTabId() : autoJumpTabId) :
                (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC || mOperateEnum == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM ? //房间主持人点歌,显示收藏界面,添加到房间里的选项框加了背景音乐
                        "collect" : "local"); //默认都显示本地

        //查询导入的伴奏数量
        long importNum = RecordController.getInstance().queryImportNum();

        //刷新导入的伴奏数量
        mView.onRefreshImportNum(importNum);

        //默认选中项
        mView.onReceivedInitViewPager(mOperateEnum, mReplaceSong);

        //是否显示导入伴奏提示
        if (HelperUtils.getHelperAppInstance().isShowImportAccompanyGuide()){
            // The guide setter is called before the count check, so it still runs when importNum
            // is 0, and in that case no guide appears.
            HelperUtils.getHelperAppInstance().setShowImportAccompanyGuide();
            if (importNum > 0){
                mView.onReceivedShowImportAccompanyGuide();
            }
        }
    }

    /**
     * Runs on every start. The upload count is first drawn from the local helper value, and
     * requestConfigData's result later overwrites it with the server total in
     * requestConfigDataSuccess. The draft count comes synchronously from WorkInfoDao.
     */
    @Override
    protected void onIViewStarted() {

        final FragmentActivity act = mView.onProvideViewInstance().getActivity();
        if (act == null || act.isFinishing()) {
            return;
        }

        //刷新上传数量
        mView.onRefreshUploadNum(HelperUtils.getHelperAppInstance().getUploadAccompanyCount());

        //请求配置数据
        mModel.requestConfigData(act);

         // Draft works are counted from the local database on every start, so drafts saved
         // elsewhere show up when the page returns.
         long draftsCount = new WorkInfoDao().queryWorkDraftNum();
         mView.onRefreshDraftNum(draftsCount);

    }

    /**
     * The first resume fetches the tab list and collected ids. Later resumes only refresh the
     * local page at RecordController's history page id. The guest check is posted to the UI queue,
     * so it runs after this callback returns.
     */
    @Override
    protected void onIViewResumed() {

        final FragmentActivity act = mView.onProvideViewInstance().getActivity();

        if (act == null || act.isFinishing()) {
            return;
        }

        if (mView.isFirstRequestData()) {

            //首次显示请求栏目数据
            mModel.requestTabData(act, mOperateEnum);

            //首次请求收藏的伴奏id列表(已登录用户)
            mCommonModel.requestCollectedAccompanyIds(act);
        } else {
            //刷新本地页面录音数据
            mView.onRefreshLocalPage(RecordController.getInstance().getHistoryPageId());
        }

        new Task(0, (task, code, options) -> {

            // Checked again inside the task because the activity can start finishing between
            // posting and running.
            if (act.isFinishing()){
                return;
            }

            // A guest login first needs the oauth check, which reports success or failure itself;
            // other logins are reported as guest success straight away.
            if (BaseUserConfig.ins().isGuestLogin()) {
                //游客登陆需要获取口令
                requestGuestCheckOauth();
            } else {
                mView.onReceivedGuestSuccess();
            }
        }).postToUI();
    }

    @Override
    protected void onIViewPaused() {
        super.onIViewPaused();

        mView.onIViewPaused();
    }

    /**
     * Only REQUEST_IMPORT_CODE is handled, and resultCode is ignored, so the count is re-queried
     * even when the import screen was cancelled.
     */
    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMPORT_CODE) {
            //从导入伴奏界面返回刷新数据
            long importNum = RecordController.getInstance().queryImportNum();
            //刷新导入的伴奏数量
            mView.onRefreshImportNum(importNum);
        }
    }

    @Override
    protected void onIViewStopped() {
        super.onIViewStopped();

    }

    /**
     * The view is told about destruction before the base class tears down, while mView is still
     * usable.
     */
    @Override
    protected void onIViewDestroyed() {
        mView.onIViewDestroyed();
        super.onIViewDestroyed();
    }

    /**
     * The mode, as its ordinal, and the replacement target go to the import screen so it works in
     * the same context; its return is caught by handleActivityResult through REQUEST_IMPORT_CODE.
     */
    @Override
    public void onImportAccompany() {

        final FragmentActivity act = mView.onProvideViewInstance().getActivity();

        if (act == null || act.isFinishing()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("accompany_operate", mOperateEnum.ordinal());
        bundle.putParcelable("song_bean", mReplaceSong);

        Intent intent = new Intent(act, ImportAccompanyActivity.class);
        intent.putExtras(bundle);
        mView.onReceivedOpenActivityForResultInstructions(intent, REQUEST_IMPORT_CODE, false);
    }

    /**
     * Unlike most actions here, only a null activity stops this; a finishing activity still opens
     * search.
     */
    @Override
    public void onSearchAccompany() {
        //搜索伴奏需要进入搜索界面
        final FragmentActivity act = mView.onProvideViewInstance().getActivity();
        if (act == null) {
            return;
        }
        NewAccompanySearchActivity.openSearchAccompany(act, mReplaceSong,mOperateEnum,3);
    }

    /**
     * Pull-to-refresh. The RecordController history is cleared before the current tab is asked to
     * reload, and config is requested again so the upload total and chorus rank refresh along with
     * the list.
     */
    @Override
    public void onRefreshAccompanyData() {

        final FragmentActivity act = mView.onProvideViewInstance().getActivity();

        if (act == null || act.isFinishing()) {
            return;
        }

        //清除索引值
        RecordController.getInstance().clearHistory();

        //下拉要刷新数据
        mView.onReceivedRefreshRequestData(mCurrentTabId);

        //请求配置数据
        mModel.requestConfigData(act);
    }

    /**
     * Returns true only when the current tab's list has children and the first visible position is
     * past 0. For example, first visible item 3 gives true, item 0 gives false, and a missing or
     * empty list gives false. The cast assumes the list uses a LinearLayoutManager.
     */
    @Override
    public boolean isFirstDataGone() {

        RecyclerView recyclerView = mView.getRecyclerView(mCurrentTabId);

        if (recyclerView == null) {
            return false;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null || layoutManager.getChildCount() <= 0){
            return false;
        }
        //第一个节点非第一个位置
        return layoutManager.findFirstVisibleItemPosition() > 0;
    }

    @Override
    public void setReplaceSong(MicQueueUserEntity replaceSong) {
        mReplaceSong = replaceSong;
    }


    @Override
    public void onStopPlayback() {
        mView.onStopPlayback(mCurrentTabId);
    }

    @Override
    public Set<String> getShowTab() {
        return mModel.getShowTab();
    }

    @Override
    public Set<String> getShowSpecialTab() {
        return mModel.getShowSpecialTab();
    }

    /**
     * 控制对应界面刷新隐藏
     *
     * @param tabId       刷新目标页面
     * @param showLoading true 显示 false 隐藏
     */
    @Override
    public void showRefreshLoading(String tabId, boolean showLoading) {
        // Loading changes matter only for the visible tab. For example, with mCurrentTabId
        // "collect", a "hot" call takes the else branch and hides the swipe loading. Any id not
        // listed counts as not showing.
        LogUtil.d("showRefreshLoading", "tag:" + tabId + "  showLoading:" + showLoading);
        if (TextUtils.isEmpty(tabId)) {
            return;
        }
        boolean isShowingPage;
        switch (tabId) {
            case "hot":
                isShowingPage = TextUtils.equals(mCurrentTabId, "hot");
                break;
            case "local":
                isShowingPage = TextUtils.equals(mCurrentTabId, "local");
                break;
            case "collect":
                isShowingPage = TextUtils.equals(mCurrentTabId, "collect");
                break;
            case "recommend":
                isShowingPage = TextUtils.equals(mCurrentTabId, "recommend");
                break;
            case "categories":
                isShowingPage = TextUtils.equals(mCurrentTabId, "categories");
                break;
            default:
                isShowingPage = false;
        }
        // pageLevel 1 means this page owns its refresh indicator; deeper or shallower levels hand
        // it to the host activity.
        if (isShowingPage) {
            if (pageLevel == 1){
                mView.onReceivedSwipeLoading(showLoading);
            } else {
                FragmentActivity activity = mView.onProvideViewInstance().getActivity();
                if (activity instanceof IRefreshBindParent){
                    ((IRefreshBindParent) activity).showRefreshLoading(showLoading, tabId);
                }
            }
        } else {
            mView.onReceivedSwipeLoading(false);
        }
    }

    /**
     * Any failure reports guest failure to the view, and error code 100005 also opens
     * LoginCheckActivity with the request path; success reports guest success.
     */
    @Override
    public void requestGuestCheckOauth() {
        final FragmentActivity act = mView.onProvideViewInstance().getActivity();
        if (act == null || act.isFinishing()) {
            return;
        }

        mCommonModel.requestGuestCheckOauth(act, new OwnRequest.SimpleCallback() {

            @Override
            protected void onRequestFailed(int errorCode, String errorInfo) {
                mView.onReceivedGuestFail();

                if (errorCode == 100005) {
                    LoginCheckActivity.open(act, "/v2/api/guest/check/oauth");
                }
            }

            @Override
            protected void onRequestSuccess(Object o) {
                mView.onReceivedGuestSuccess();
            }
        });
    }

    /**
     * 点击点歌开始录制
     */
    private void requestMicSong(AccompanyInfo entity) {

        // The third argument to requestSongMic is null; the outcome arrives in
        // onRequestSongMicSuccess or onRequestSongMicFail.
        if (entity == null) {
            return;
        }

        final FragmentActivity act = mView.onProvideViewInstance().getActivity();

        if (act == null || act.isFinishing()) {
            return;
        }

        mCommonModel.requestSongMic(act, entity, null);
    }


    /**
     * 替换歌曲
     */
    private void requestReplaceSong(AccompanyInfo entity, MicQueueUserEntity replaceUserEntity) {

        // The entry being replaced must carry an accompaniment, whose name goes into the confirm
        // dialog. The request is sent only from the dialog's confirm button, and its result
        // arrives in onRequestReplaceSongSuccess or onRequestReplaceSongFail.
        if (replaceUserEntity == null || entity == null) {
            return;
        }

        final FragmentActivity act = mView.onProvideViewInstance().getActivity();

        if (act == null || act.isFinishing()) {
            return;
        }

        AccompanyEntity accompanyEntity = replaceUserEntity.getAccompany();
        if (accompanyEntity == null) {
            return;
        }

        DialogHint.make(DialogConfig.Type.Cancelable, 1, act,
                act.getString(R.string.accompany_replace_song_title, accompanyEntity.convertAccompanyName()),
                R.string.confirm, () -> {

                    mCommonModel.requestReplaceSong(act, replaceUserEntity, entity, null);

                }, R.string.cancel, null).show();
    }

    /**
     * 乐造记忆
     */
    @Override
    public void requestMoodRecord(AccompanyInfo entity) {

        // Only the activity is checked; entity is passed to SongsMoodRecordActivity without a null
        // check.
        final FragmentActivity act = mView.onProvideViewInstance().getActivity();

        if (act == null || act.isFinishing()) {
            return;
        }

        SongsMoodRecordActivity.openWithAllMode(act, entity, null, false,
                null,null,true,0);
    }

    @Override
    public void tabClickStatistics(String tabId) {
        mModel.tabClickStatistics(mView.onProvideViewInstance().getActivity(), tabId);
    }

    /**
     * Playback on the old tab stops before the id switches, and switching to the tab that is
     * already current does nothing.
     */
    @Override
    public void changeCurrentTabByViewPager(String mCurrentTabId) {
        if (!TextUtils.equals(this.mCurrentTabId, mCurrentTabId)) {
            mView.onStopPlayback(this.mCurrentTabId);
            this.mCurrentTabId = mCurrentTabId;
        }
    }

    /**
     * The scroll and the reload both target mCurrentTabId, so they act on the same tab.
     */
    @Override
    public void toTopAndRefresh() {
        onScrollToTop();

        mView.onReceivedRefreshRequestData(mCurrentTabId);
    }

    /**
     * 打开合唱页面
     */
    @Override
    public void openChorus() {
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null) {
            ChorusHomeActivity.open(activity);
        }
    }

    /**
     * 默认伴奏录制
     */
    @Override
    public void onDefaultSing() {

        // Record-music mode sends the built default to mood recording. Otherwise the checks run in
        // this order: no room means nothing happens; no queue permission gives a toast; an active
        // mic ban gives a toast with the minutes left; a duet room that can't sing gives a toast.
        // Only after all of these does it replace mReplaceSong or request a new mic song. A null
        // configuration manager also means nothing happens.
        AccompanyInfo entity = RecordController.buildDefault();

        if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) {//乐造记忆
            requestMoodRecord(entity);
        } else { //房间内录制
            RoomManager roomManager = RoomManager.currentNullableInstance();

            if (roomManager == null) {
                return;
            }
            ConfigurationManager configurationManager = roomManager.getConfigurationManager();
            if (configurationManager != null) {
                long banMicTime = configurationManager.getForbiddenMicTime();

                if (!configurationManager.hasMicQueuePermission()) { //没有排麦权限，不能使用默认伴奏
                    mView.onReceivedToastNotify(R.string.text_format_sys_chat_room_ban_mic_no_permission);
                } else if (CommonUtils.isBan(banMicTime)) {//禁止点歌伴奏
                    // The minute count both picks the plural form and fills the format argument,
                    // so 5 minutes left gives the plural text with 5 in it.
                    int leftTimeByMinute = TimeFormat.getTimeLeftInMinutes(banMicTime);
                    String banNotice = mView.onProvideViewInstance().getResources().getQuantityString(R.plurals.ban_song_remind, leftTimeByMinute, leftTimeByMinute);
                    mView.onReceivedToastNotify(banNotice);
                } else {
                    // Duet rooms block the default accompaniment unless isDuetRoomEnableSing
                    // allows singing.
                    if (roomManager.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet //双排房间判断是否支持
                            && !roomManager.getConfigurationManager().isDuetRoomEnableSing()) {
                        mView.onReceivedToastNotify(R.string.accompany_sing_duet_is_not_support_default);
                        return;
                    }

                    // A pending replacement target takes precedence, so the default song replaces
                    // that entry rather than joining the queue.
                    if (mReplaceSong != null) {
                        requestReplaceSong(entity, mReplaceSong); //替换歌曲
                    } else {
                        requestMicSong(entity);
                    }
                }

            }


        }
    }

    /**
     * 草稿
     */
    @Override
    public void onOpenDrafts() {

        FragmentActivity activity = mView.onProvideViewInstance().getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent(activity, LocalWorkActivity.class);
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    /**
     * 主持音录制
     */
    @Override
    public void onHostMusic() {
        // The ban check comes before the role check. A missing configuration manager is treated as
        // VISITOR, and only OWNER or MANAGER may add host music. Without a headset and before the
        // headset hint has been done, the request runs only from the dialog's button; otherwise it
        // runs at once. If the hint text resolves empty, neither the dialog nor the request
        // happens.
        final FragmentActivity act = mView.onProvideViewInstance().getActivity();

        if (act == null || act.isFinishing()) {
            return;
        }

        RoomManager roomManager = RoomManager.currentNullableInstance();

        if (roomManager == null) {
            return;
        }

        long banMicTime = roomManager.getConfigurationManager().getForbiddenMicTime();

        if (CommonUtils.isBan(banMicTime)) {//禁止点歌伴奏
            int leftTimeByMinute = TimeFormat.getTimeLeftInMinutes(banMicTime);
            String banNotice = mView.onProvideViewInstance().getResources().getQuantityString(R.plurals.ban_song_remind, leftTimeByMinute, leftTimeByMinute);
            mView.onReceivedToastNotify(banNotice);
        } else {

            ConfigurationManager configurationManager = roomManager.getConfigurationManager();
            RoomConfig.RoleEnum role = configurationManager == null ?
                    RoomConfig.RoleEnum.VISITOR : configurationManager.getIdentity();

            if (role == RoomConfig.RoleEnum.OWNER || role == RoomConfig.RoleEnum.MANAGER) {

                // Wrapped as a HintAction so the dialog path and the direct path send the same
                // compere request; the result arrives in onCompereSuccess or onCompereFail.
                HintAction action1 = () -> mModel.requestCompere(act, mRoomId);

                if (!roomManager.isHeadsetConnected() && !roomManager.getConfigurationManager().hasDoneHeadsetHint()) {
                    Spanned hintText = CommonUtils.fromHtml(act, R.string.room_none_microphone_hint);

                    if (hintText != null && hintText.length() > 0) {
                        DialogHint dialogHint = DialogHint.make(DialogConfig.Type.Cancelable, 2, act,
                                hintText, R.string.public_i_known, action1);

                        // The extra hint line is added only when StreamManager reports hardware
                        // support.
                        if (StreamManager.ins().supportHw()) {
                            dialogHint.extraHint(R.string.room_none_microphone_hint_extra);
                        }

                        dialogHint.show();
                    }
                } else {
                    action1.onAction();
                }
            } else {
                //访客无权操作添加主持音乐
                mView.onReceivedToastNotify(R.string.accompany_add_host_music_permission_hint);
            }
        }
    }

    /**
     * 滑动到头部
     */
    @Override
    public void onScrollToTop() {
        mView.onReceivedScrollToTop(mCurrentTabId);
    }

    /**
     * 打开录制历史记录
     */
    @Override
    public void openAccompanyHistoryPop(TabInfo entity, View anchorView) {
        // The record count comes from the helper's saved local page value, while the history list
        // comes from the model; both go to the popup with the tapped tab and its anchor.
        int recordCount = HelperUtils.getHelperAppInstance().getLocalAccompanyPage();

        mView.onReceivedShowAccompanyHistoryPop(mModel.getAccompanyHistoryData(), recordCount, entity, anchorView);
    }

    @Override
    public void onRequestTabSuccess(List<TabInfo> entities) {
        // The tab list is passed with mCurrentTabId so the view can select the tab decided in
        // onIViewCreated.
        mView.onReceiveTabDataSuccess(entities, mCurrentTabId);
    }

    @Override
    public void onRequestCollectedAccompanyIdsSuccess() {
        //收藏的伴奏id列表(已登陆用户)
        mView.onReceiveCollectedAccompanyIdsSuccess();
    }

    /**
     * Nothing happens if the activity is gone or the app is in the background. When isNotSelf is
     * true or the sing count mode is ONE, the room opens at once. Otherwise the view shows a
     * manual preview, with the flag set only when beatId is 0 and beatType is 2, and with duet set
     * only when the duet params say so.
     */
    @Override
    public void onRequestSongMicSuccess(boolean isNotSelf, RoomConfig.RoomSingCountMode singCountMode, AccompanyInfo entity, MicDuetParamEntity duetParamEntity) {

        final FragmentActivity act = mView.onProvideViewInstance().getActivity();

        if (act == null || act.isFinishing() || SystemUtils.isAppBroughtToBackground()) {
            return;
        }

        mView.onReceiveItemChange(entity, mCurrentTabId);
        if (isNotSelf || singCountMode == RoomConfig.RoomSingCountMode.ONE) {
            //设置跳过预览进度开关,预览进度等于演唱进度，直接开始录音
            RoomActivity2.startActivityByAccompany(act);
        } else {
            //设置不跳过预览进度开关,手动进行预览
            boolean isDuet = duetParamEntity != null && duetParamEntity.isDuet();
            mView.onNotifySongMicSuccess(entity.getSingerAvatar(),
                    entity.getBeatId() == 0 && entity.getBeatType() == 2, isDuet);
        }
    }

    /**
     * Returns true only for codes 140030 and 140031, after queuing a room-limit warning; every
     * other code returns false and is left to the caller.
     */
    @Override
    public boolean onRequestSongMicFail(int code, String msg) {

        if (code == 140030 ||
                code == 140031) {
            mView.onReceivedShowRoomLimitWarning(() -> {
                final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The activity is fetched again inside the warning action because that action runs
                // later; 140030 opens Singers restrict mode and 140031 opens Songs.
                RoomAccompanyAndMicActivity.openAccompanyAndMicActivityOfRoomModeChange(activity, code == 140030 ? RoomConfig.RoomRestrictMode.Singers : RoomConfig.RoomRestrictMode.Songs);
            });

            return true;
        }

        return false;
    }

    /**
     * A null response entity, a finished activity or no active room skips every update.
     */
    @Override
    public void onRequestReplaceSongSuccess(ReplaceMicQueueResponseEntity replaceMicQueueResponseEntity, MicQueueUserEntity entity, AccompanyInfo accompanyInfo) {

        final FragmentActivity act = mView.onProvideViewInstance().getActivity();
        RoomManager manager = RoomManager.currentNullableInstance();
        if (act == null || act.isFinishing() || manager == null) {
            return;
        }

        if (replaceMicQueueResponseEntity != null) {
            // The room's mic sequence is updated first, so the view's item change and replace
            // notice reflect the new queue.
            manager.modifyMicSequenceReplace(replaceMicQueueResponseEntity, entity);
            mView.onReceivedToastNotify(R.string.accompany_replace_song_success);
            mView.onReceiveItemChange(accompanyInfo, mCurrentTabId);

            mView.onNotifyReplaceSongSuccess(replaceMicQueueResponseEntity.getTask(), isDuetRoom());
        }
    }

    /**
     * showToast decides whether the server message is shown. Codes with their own feedback
     * (110041, 110042, 110044, 140030, 140031) keep it false. Codes 110043 and 130021 show the
     * server text, and 130021 also marks the VIP as expired. Any other code shows it unless it is
     * a base network error. For example, 110043 with msg "x" toasts "x", and an empty msg shows
     * nothing.
     */
    @Override
    public void onRequestReplaceSongFail(int code, String msg) {
        final FragmentActivity act = mView.onProvideViewInstance().getActivity();
        if (act == null || act.isFinishing()) {
            return;
        }

        boolean showToast = false;

        if (code == 110041) { //不允许替换歌曲
            showToast = false;
            mView.onReceivedToastNotify(R.string.accompany_replace_song_disable);
        } else if (code == 110042) {
            showToast = false;
            mView.onReceivedToastNotify(R.string.accompany_replace_song_fail_1);
        } else if (code == 110044) {
            showToast = false;
            ImmersiveHint.make(ImmersiveConfig.Type.Failed, act,
                    R.string.accompany_replace_song_fail_2)
                    .show();
        } else if (code == 110043) {
            showToast = true;
        } else if (code == 130021) {
            BaseUserConfig.ins().setVipExpires();
            showToast = true;
        } else if (code == 140030 ||
                code == 140031) {
            showToast = false;

            mView.onReceivedShowRoomLimitWarning(() -> {
                RoomConfig.RoomRestrictMode mode = code == 140030 ? RoomConfig.RoomRestrictMode.Singers:RoomConfig.RoomRestrictMode.Songs;
                RoomAccompanyAndMicActivity.openAccompanyAndMicActivityOfRoomModeChange(act, mode);
            });
        } else {
            // 非基础网络错误时提示内容
            showToast = !ErrorCodeConfig.hasBaseNetError(code);
        }

        if (showToast && !TextUtils.isEmpty(msg)) {
            mView.onReceivedToastNotify(msg);
        }
    }

    @Override
    public void onCollectAccompanySuccess(int position) {
        mView.onReceivedToastNotify(R.string.accompany_collect_success);
    }

    /**
     * Code 350005 builds a dialog text from the first title, the VIP collect limit drawn in color
     * and the second title; its button opens VipShopActivity with Origin 20. Code 350002 gets the
     * full toast, and any other code gets the generic failure toast.
     */
    @Override
    public void onCollectAccompanyFail(int code, String msg) {

        FragmentActivity activity = mView.onProvideViewInstance().getActivity();

        if (activity == null){
            return;
        }

        if (code == 350005) { //vip

            String firstHint = activity.getString(R.string.accompany_collect_vip_max_limit_title_1);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(firstHint);

            String num = String.valueOf(HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax());
            // The span covers only the appended number. For example, a first part 10 chars long
            // plus "50" colors the range 10 to 12.
            int start = stringBuilder.length();
            stringBuilder.append(num);
            int end = stringBuilder.length();
            stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ff583c)),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            stringBuilder.append(activity.getString(R.string.accompany_collect_vip_max_limit_title_2));

            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, stringBuilder,
                    R.string.accompany_collect_open_vip,
                    new HintAction() {
                        @Override
                        public void onAction() {
                            Bundle bundle = new Bundle();
                            bundle.putInt("Origin", 20);

                            Intent intent = new Intent(activity, VipShopActivity.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(0, 0);
                        }
                    },  R.string.accompany_collect_not_open_vip, null).show();

        } else if (code == 350002) {//满了
            mView.onReceivedToastNotify(R.string.golden_melody_collect_failed_by_fulled);
        } else {
            mView.onReceivedToastNotify(R.string.golden_melody_collect_failed);
        }
    }

    @Override
    public void onCancelCollectAccompanySuccess(AccompanyInfo entity) {

    }

    /**
     * getTask is used without a null check. When the task belongs to the logged-in user, the
     * compere BGS is synced. A first entry caches this user's compere task, starts the mic network
     * countdown and finishes the activity; a later entry is appended to the mic sequence. Both
     * cases then toast and notify the view.
     */
    @Override
    public void onCompereSuccess(String phone, AppendOrPriorMicQueueResponseEntity entity, AccompanyInfo accompanyInfo) {

        final FragmentActivity act = mView.onProvideViewInstance().getActivity();
        if (act == null || act.isFinishing()) {
            return;
        }
        MicQueueUserEntity task = entity.getTask();
        final int userId = task.getUserId();
        // BGS sync happens only when the task's user is the logged-in user.
        if (BaseUserConfig.ins().isLogin(userId)) {
            RoomCompereBGSModule.syncRoomCompereBGS(act, userId);
        }
        RoomManager manager = RoomManager.currentNullableInstance();
        if (manager == null) return;
        // isFirst decides between leaving the page with own-compere tracking and staying on it
        // after an in-place queue append.
        if (entity.isFirst()) {
            String taskId = task.getTaskId();
            // 把自己主持信息记录下来
            manager.getMembersAndMicSequenceManager().appendOwnCompereCache(taskId);
            // 启动自己上麦的网络不稳定倒计时
            manager.getMembersAndMicSequenceManager().startOwnMicNetworkInstabilityTimeCountDown(taskId);

            act.finish();
        } else {
            manager.modifyMicSequenceAppend(entity);
        }
        mView.onReceivedToastNotify(R.string.accompany_add_host_music_success);

        mView.onNotifyCompereSuccess(task, isDuetRoom());
    }

    /**
     * 是否是双排房间
     */
    private boolean isDuetRoom() {
        // Counts as a duet room only when a room is active and its play mode is Duet; with no room
        // it returns false.
        RoomManager roomManager = RoomManager.currentNullableInstance();
        return roomManager != null && roomManager.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet;
    }

    @Override
    public void onCompereFail(int code, String msg) {
        mView.onReceivedToastNotify(msg);
    }

    /**
     * A null config is ignored. Otherwise the server's upload total replaces the local count shown
     * in onIViewStarted, and the chorus rank users are refreshed.
     */
    @Override
    public void requestConfigDataSuccess(AccompanyConfigEntity accompanyConfigEntity) {

        if (accompanyConfigEntity == null) {
            return;
        }

        mView.onRefreshUploadNum(accompanyConfigEntity.getUploadTotal());

        mView.onRefreshChorusRank(accompanyConfigEntity.getUserEntities());

    }
}
