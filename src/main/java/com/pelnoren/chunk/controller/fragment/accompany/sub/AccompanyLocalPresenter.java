/*
 * Runs a screen that lists local accompaniments on several pages: downloaded, sung, history and
 * others. When the view is created, the presenter registers itself as the model's callback, sets
 * up the adapter and switches to the saved page. On each resume it reloads the first page unless a
 * spinner-backed request is still running. The download page is read straight from
 * RecordController, and visiting it can start a server sync at most once per day. Other pages use
 * RecordController's cached history or ask the model. Results come back through the callbacks and
 * are dropped if mCurrentPageId has changed since the request.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.database.beat.RecordSelectedSongDao;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.users.accompany.EditLocalAccompanyLyricActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.edit.AccompanyEditActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.edit.AccompanyHistoryEditActivity;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyDownloadInfo;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccompanyLocalPresenter extends AccompanyLocalContract.IPresenter implements AccompanyLocalContract.IModel.LocalCallback {

    /**
     * Starts at -1 so that the first changeLocalAccompany call passes its equality check, unless
     * the saved page id is also -1.
     */
    private int mCurrentPageId = -1;
    /**
     * Read from the "key_1" extra. While true, every resume schedules setNextLaunchHomePageTarget
     * for this view.
     */
    private boolean hasLoadedByHomeHC = false;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isInitiative, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, isInitiative, savedInstanceState);
        if (intent != null) {
            // A missing extra gives false. A null intent leaves the previous value unchanged.
            hasLoadedByHomeHC = intent.getBooleanExtra("key_1", false);
        }
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Must come before changeLocalAccompany, because model requests started from there report
        // back through this presenter.
        mModel.setModelCallback(this);
        mView.onInitDataAdapter(getOperateEnum());
        // Passing true only switches the page in the view. It skips saving the page and skips the
        // request. The data is loaded by requestLocalAccompany in onIViewResumed.
        changeLocalAccompany(HelperUtils.getHelperAppInstance().getLocalAccompanyPage(), true);
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        // Entries deleted on an edit screen make the shown list stale, so it is cleared before the
        // reload below.
        if (RecordController.getInstance().isEditDeleted()) {
            mView.onRefreshClearData();
        }
        // Skips reloading while a request started with the spinner is still outstanding. Otherwise
        // the same page would be requested twice.
        if (!isRefreshIng) {
            requestLocalAccompany(0, false);
        }
        updateAccompanyDownloadSource();
        if (hasLoadedByHomeHC) {
            // Posted to the UI thread with a 300 ms delay.
            new Task(0, (task, whatAPI, objects) -> HelperUtils.getHelperAppInstance().setNextLaunchHomePageTarget(mView.onProvideViewInstance())).postToUI(300);
        }
        // Sets the spinner to match isRefreshIng after the calls above have run.
        mView.showRefreshLoading(isRefreshIng);
    }

    /**
     * 检测并同步下载的合唱
     */
    private void syncDownloadAccompany() {
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            // The stored sync time is written only in syncHistoryAccompanySuccess. A failed or
            // ignored sync therefore leaves it unchanged, and the next visit to the download page
            // tries again.
            final long lastSyncTime = HelperUtils.getHelperAppInstance().getSyncAccompanyTime();
            final long currentTimeMills = TimeFormat.getServerTimeMillisByLocal();
            // 24 × 3,600,000 ms = 86,400,000 ms, which is one day. A sync runs only when more than
            // that has passed since the last recorded sync.
            final long timeSpace = 24 * 3600000L;
            if ((currentTimeMills - lastSyncTime) > timeSpace) {// 开始同步
                final ArrayList<AccompanyInfo> localHistoryList = RecordController.getInstance().getDownloadedAccompanyData();
                if (!CollectionUtils.isEmpty(localHistoryList)) {
                    Pair<List<AccompanyInfo>, String> result = getSortIds(localHistoryList);
                    if (result != null) {
                        final List<AccompanyInfo> list = result.first;
                        final String ids = result.second;
                        // An empty id string means no entry had a positive beat id, so there is
                        // nothing to send.
                        if (TextUtils.isEmpty(ids)) return;
                        mModel.syncHistoryAccompany(activity, list, ids);
                    }
                }
            }
        }
    }

    /**
     * Sorts the caller's list in place, newest first, and keeps at most the first 100 entries. It
     * then joins the positive beat ids with commas. For example, beat ids 12, 0 and 7 give "12,7".
     * The returned list can still hold entries without an id. It returns null for a null or empty
     * list.
     */
    private Pair<List<AccompanyInfo>, String> getSortIds(List<AccompanyInfo> list) {
        if (list == null) return null;
        final int size = list.size();
        if (size > 1) {
            Collections.sort(list, (o1, o2) -> {
                // The arguments are swapped (o2 before o1) so the order is descending. Equal
                // operate times fall back to create time, also descending.
                int result = localCompare(o2.getOperateTime(), o1.getOperateTime());
                if (result == 0) {
                    result = localCompare(o2.getCreateTime(), o1.getCreateTime());
                }
                return result;
            });
            if (size > 100) {// 最多只同步100条
                // subList is a view backed by the sorted list, not a copy.
                list = list.subList(0, 100);
            }
        }
        if (!CollectionUtils.isEmpty(list)) {
            final StringBuilder builder = new StringBuilder();
            for (int i = 0, isize = list.size(); i < isize; i++) {
                final AccompanyInfo accompanyInfo = list.get(i);
                if (accompanyInfo != null) {
                    final int requestId = accompanyInfo.getBeatId();
                    if (requestId > 0) {
                        // The comma test uses the ids already written, so skipped items leave no
                        // stray comma.
                        if (builder.length() > 0) {
                            builder.append(",");
                        }
                        builder.append(requestId);
                    }
                }
            }
            return new Pair<>(list, builder.toString());
        }
        return null;
    }

    /**
     * Maps the current page to a source tag: cache, sung, history or other. The tag is stored on
     * the room field when the operate enum is a room mode. A null enum goes to the mood field.
     */
    private void updateAccompanyDownloadSource() {
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig == null) return;
        String source;
        if (mCurrentPageId == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_DOWNLOAD.id) {
            source = "cache";
        } else if (mCurrentPageId == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_SING.id) {
            source = "sung";
        } else if (mCurrentPageId == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_HISTORY.id) {
            source = "history";
        } else {
            source = "other";
        }
        AccompanyOperateEnum operateEnum = getOperateEnum();
        if (operateEnum != null && operateEnum.isRoom()) {
            appStatusConfig.setCurrentRoomAccompanySource(source);
        } else {
            appStatusConfig.setCurrentMoodAccompanySource(source);
        }
    }

    @Override
    public void requestLocalAccompany(int pageIndex, boolean isByRefreshClick) {
        requestHistoryAccompanyByPageId(pageIndex, isByRefreshClick, mCurrentPageId);
    }

    @Override
    public void editClick() {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            AccompanyOperateEnum operateEnum = getOperateEnum();
            if (mCurrentPageId == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_DOWNLOAD.id) {
                // The record-music mode opens the editor with type 2. Every other mode uses type
                // 1.
                int type = (operateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) ? 2 : 1;
                AccompanyEditActivity.open(activity, type);
            } else {
                AccompanyHistoryEditActivity.open(activity, operateEnum, mCurrentPageId);
            }
        }
    }

    @Override
    public void onRequestHistoryAccompanySuccess(int pageId, List<AccompanyInfo> list, int pageIndex) {
        // The flag and spinner are cleared before the page check. A response for a page that is no
        // longer shown still ends the spinner, but its data is dropped.
        isRefreshIng = false;
        mView.showRefreshLoading(false);
        if (mCurrentPageId != pageId) return;
        mView.onReceiveDataSuccess(pageId, list, pageIndex);
    }

    @Override
    public void onRequestHistoryAccompanyFail(int pageId, int errorType, int errorCode, String errorMessage) {
        // Same order as the success path: the spinner always stops, and the error is shown only
        // for the current page.
        isRefreshIng = false;
        mView.showRefreshLoading(false);
        if (mCurrentPageId != pageId) return;
        mView.onReceiveDataFail(pageId, errorType, errorCode, errorMessage);
    }

    @Override
    public void syncHistoryAccompanySuccess(final List<AccompanyInfo> localAccompanyList, List<AccompanyInfo> netAccompanyList) {
        // The merge runs on a background task, with both lists passed in as task arguments. The
        // database write happens there too. Only the view notification goes back to the UI thread.
        new Task(-1, (task, whatAPI, objects) -> {
            if (objects != null && objects.length == 2) {
                // Recorded before the emptiness checks. A sync that returns nothing still counts,
                // and blocks another sync for a day.
                HelperUtils.getHelperAppInstance().setSyncAccompanyTime(TimeFormat.getServerTimeMillisByLocal());
                final List<AccompanyInfo> list = (List<AccompanyInfo>) objects[0];
                final List<AccompanyInfo> netList = (List<AccompanyInfo>) objects[1];
                if (!CollectionUtils.isEmpty(list) && !CollectionUtils.isEmpty(netList)) {
                    // For each remote entry, the first local entry with the same beat id takes the
                    // server's fields, then the inner loop stops. The cost is local size × remote
                    // size, and the local list holds at most 100 entries.
                    for (int i = 0, size = netList.size(); i < size; i++) {
                        final AccompanyInfo remote = netList.get(i);
                        if (remote != null) {
                            for (int j = 0, isize = list.size(); j < isize; j++) {
                                final AccompanyInfo local = list.get(j);
                                if (local != null && remote.getBeatId() == local.getBeatId()) {
                                    local.setFeedTypes(remote.getFeedTypes());
                                    local.setMidi(remote.getMidi());
                                    local.setVip(remote.getVip());
                                    local.setSingingTimes(remote.getSingingTimes());

                                    local.setDuet(remote.getDuet());
                                    local.setHalf(remote.getHalf());
                                    local.setDeputy(remote.getDeputy());
                                    local.setPreludeTime(remote.getPreludeTime());

                                    local.setOriginalBeatUrl(remote.getOriginalBeatUrl());
                                    local.setOriginalBeatFileMd5(remote.getOriginalBeatFileMd5());
                                    local.setOriginalBeatFileSize(remote.getOriginalBeatFileSize());
                                    break;
                                }
                            }
                        }
                    }
                    try {
                        // Writes back every local entry, updated or not, as AccompanyDownloadInfo.
                        // A failed write is swallowed, and the view is still notified.
                        new RecordSelectedSongDao().updateAll(AccompanyDownloadInfo.class, convertAccompany(localAccompanyList));
                    } catch (Exception e) {
                        // ignore
                    }
                    new Task(-2, (task1, whatAPI1, objects1) -> mView.notifyDataChange()).postToUI();
                }
            }
        }, localAccompanyList, netAccompanyList).postToBackground();
    }

    @Override
    public void onReceivedDeleteAccompanySuccess(AccompanyInfo info, int position, int pageId) {
        // Called after the server delete succeeds. The entry is removed from the page's history,
        // and any cached beat info for the same beat id is also deleted.
        RecordController.getInstance().delHistoryAccompany(info, pageId);

        final AccompanyInfo beatData = RecordController.getInstance().getBeatInfo(info.getBeatId(), true);
        if (beatData != null) {
            RecordController.getInstance().deleteBeatInfo(beatData);
        }
        // Status 0 is also set on the purely local delete path in deleteAccompany.
        info.setStatus(0);
        mView.onReceivedDeleteAccompany(position, pageId);
    }

    /**
     * Builds one AccompanyDownloadInfo per entry, keeping the same order.
     */
    private List<AccompanyDownloadInfo> convertAccompany(List<AccompanyInfo> localAccompanyList) {
        final int size = localAccompanyList.size();
        List<AccompanyDownloadInfo> infos = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            infos.add(new AccompanyDownloadInfo(localAccompanyList.get(i)));
        }
        return infos;
    }

    @Override
    public void deleteAccompany(final AccompanyInfo info, final int position) {
        // Entries with beat type 2 get no dialog and no delete.
        if (info != null && info.getBeatType() != 2) {
            // In the on-mic room mode, a beat that is queued in the mic sequence or has a pending
            // duet deputy application cannot be removed. A toast is shown instead.
            if (getOperateEnum() == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT) {
                RoomManager roomManager = RoomManager.currentNullableInstance();
                if (roomManager != null && (roomManager.getMembersAndMicSequenceManager().isBeatInMicSequence(info.getBeatId())
                        || roomManager.getMembersAndMicSequenceManager().isBeatInDuetDeputyApply(info.getBeatId()))) {
                    mView.onReceivedToastNotify(R.string.already_accompany);
                    return;
                }
            }
            FragmentActivity activity = mView.onProvideViewInstance().getActivity();
            if (activity != null) {
                // The sung and history pages get a server tag and delete through the model,
                // finishing in onReceivedDeleteAccompanySuccess. Any other page, such as
                // downloads, deletes locally as soon as the user confirms.
                final int pageId = HelperUtils.getHelperAppInstance().getLocalAccompanyPage();
                String addHintStr = activity.getString(R.string.whether_remove_accompany);
                String type = "";
                if (pageId == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_SING.id) {
                    addHintStr = activity.getString(R.string.accompany_history_sing_delte_hint, 1);
                    type = AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_SING.serverTag;
                } else if (pageId == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_HISTORY.id) {
                    addHintStr = activity.getString(R.string.accompany_history_sing_delte_hint, 1);
                    type = AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_HISTORY.serverTag;
                }
                final String finalType = type;
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, addHintStr, R.string.confirm_two,
                        () -> {
                            if (!TextUtils.isEmpty(finalType)) {
                                mModel.deleteAccompany(activity, info, position, pageId, finalType);
                            } else {
                                info.setStatus(0);
                                RecordController.getInstance().deleteBeatInfo(info);
                                // This path reports mCurrentPageId, while the server path reports
                                // the stored page id captured above.
                                mView.onReceivedDeleteAccompany(position, mCurrentPageId);
                            }
                        }, R.string.cancel, null).show();
            }
        }
    }

    @Override
    public void changeLocalAccompany(int pageId, boolean isOnlyDataChange) {
        // Selecting the page already shown does nothing, including no request and no sync.
        if (mCurrentPageId == pageId) return;
        mCurrentPageId = pageId;
        mView.onReceivedChangePage(pageId, isOnlyDataChange);
        if (!isOnlyDataChange) {
            // If RecordController is already on this page, the method returns early. Saving the
            // page, the request and the download sync are all skipped.
            if (pageId == RecordController.getInstance().getHistoryPageId()) return;
            RecordController.getInstance().changeHistoryPage(pageId);
            HelperUtils.getHelperAppInstance().saveLocalAccompanyPage(pageId);
            updateAccompanyDownloadSource();
            requestHistoryAccompanyByPageId(0, false, pageId);
        }
        // Reached when isOnlyDataChange is true, as on first creation, or after a real page
        // switch.
        if (pageId == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_DOWNLOAD.id) {
            syncDownloadAccompany();
        }
    }

    /**
     * True only while a model request started together with the spinner is outstanding. Either
     * history callback clears it.
     */
    private boolean isRefreshIng = false;

    /**
     * The download page is served from local data at once. For the first page (index below 1), a
     * refresh click or an edit-screen delete goes to the model; otherwise the cached history is
     * shown, or fetched with the spinner when the cache is empty. For example, index 0 with 20
     * cached items shows them without a request. Later pages always go to the model and leave the
     * spinner alone.
     */
    private void requestHistoryAccompanyByPageId(int pageIndex, boolean isByRefreshClick, int pageId) {
        final RecordController instance = RecordController.getInstance();
        if (pageId == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_DOWNLOAD.id) {
            final ArrayList<AccompanyInfo> list = instance.getDownloadedAccompanyData();
            isRefreshIng = false;
            mView.showRefreshLoading(false);
            mView.onReceiveDataSuccess(pageId, list, 0);
        } else {
            FragmentActivity activity = mView.onProvideViewInstance().getActivity();
            if (activity != null) {
                if (pageIndex < 1) {
                    final boolean isDeletedBySelf = instance.isEditDeleted();
                    if (isByRefreshClick || isDeletedBySelf) {
                        if (isDeletedBySelf) {
                            // After an edit-screen delete, the cached history is cleared and
                            // reloaded with the spinner. The request passes false even when a
                            // refresh click is also set.
                            instance.clearHistory();
                            isRefreshIng = true;
                            mView.showRefreshLoading(true);
                            mModel.requestHistoryAccompany(activity, pageId, pageIndex, false);
                        } else {
                            mModel.requestHistoryAccompany(activity, pageId, pageIndex, true);
                        }
                    } else {
                        List<AccompanyInfo> list = instance.queryHistoryAccompanyById(pageId);
                        if (CollectionUtils.isEmpty(list)) {
                            isRefreshIng = true;
                            mView.showRefreshLoading(true);
                            mModel.requestHistoryAccompany(activity, pageId, pageIndex, false);
                        } else {
                            isRefreshIng = false;
                            mView.showRefreshLoading(false);
                            mView.onReceiveDataSuccess(pageId, list, pageIndex);
                        }
                    }
                } else {
                    // Paging requests do not touch isRefreshIng, so the resume reload is not
                    // blocked while they run.
                    mModel.requestHistoryAccompany(activity, pageId, pageIndex, false);
                }
            }
        }
    }

    @Override
    public void toModifyLyric(AccompanyInfo info) {
        if (info == null) return;
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null) {
            // Party-imported accompaniments cannot have their lyrics edited. A toast is shown and
            // no screen opens.
            if (info.isPartyImport()) {
                mView.onReceivedToastNotify(R.string.accompany_import_not_support_change);
                return;
            }
            Intent intent = new Intent(activity, EditLocalAccompanyLyricActivity.class);
            intent.putExtra("accompany_operate", getOperateEnum().ordinal());
            intent.putExtra("lyric_path", info.getLocKsc());
            intent.putExtra("song_name", info.getName());
            intent.putExtra("song_id", info.getBeatId());
            mView.onReceivedOpenActivityInstructions(intent, false);
        }
    }

    private int localCompare(long v1, long v2) {
        // Same result as Long.compare: -1, 0 or 1.
        return (v1 < v2) ? -1 : ((v1 == v2) ? 0 : 1);
    }

    /**
     * The stored sync time is not updated on failure, so the next download-page visit retries.
     */
    @Override
    public void syncHistoryAccompanyFail(int errorType, String errorMessage) {
        // ignore
    }
}
