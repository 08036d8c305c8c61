/*
 * Keeps one process-wide cache of accompaniment entries, plus a paged history list, and queues
 * their database and file work onto background tasks. init posts MSG_INIT, and initDownSong then
 * fills two beat-id-keyed SparseArrays from the database: one for ordinary downloads and one for
 * host music and chat-room BGM. After that, isInitEd turns true and event 69 fires. mOperateEnum,
 * or an explicit enum argument, picks which map a lookup or change uses. Deletes, counters and
 * timestamp writes change the cached object at once and post a Task that taskHandler runs later.
 * The host map also tracks which entry is checked, playing or damaged, so it can step through
 * tracks by musicSequence.
 */
package com.pelnoren.chunk.model.accompany;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelnoren.chunk.PelnoRenApplication;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.database.beat.HostMusicDao;
import com.pelnoren.chunk.app.database.beat.RecordSelectedSongDao;
import com.pelnoren.chunk.app.database.beat.WorkInfoDao;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.user.work.WorkInfo;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Three locks are in use. The static gLocker guards the singleton, the default entry and most map
 * scans. The instance monitor guards the synchronized mutators. mLock guards the history fields.
 * Eviction takes the instance monitor first and then gLocker.
 */
public class RecordController {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile RecordController ins = null;
    private static final Object gLocker = new Object();

    /**
     * The first check skips locking once the instance exists. The second check, under gLocker,
     * stops two threads that both saw null from each building an instance.
     */
    public static RecordController getInstance() {
        if (ins == null) {
            synchronized (gLocker) {
                if (ins == null) {
                    ins = new RecordController();
                }
            }
        }
        return ins;
    }

    /**
     * This is the shared entry for beat id 0, built lazily and dropped by clearDefault. It is
     * volatile for the same double-checked pattern as ins.
     */
    private static volatile AccompanyInfo defaultInfo;
    /**
     * Returns null, and caches nothing, while the application context is null, so a later call
     * tries again. getBeatInfo calls this while already holding gLocker, which works because Java
     * monitors are reentrant.
     */
    public static AccompanyInfo buildDefault(){
        if (defaultInfo == null){
            synchronized (gLocker){
                if (defaultInfo == null){
                    Context context = PelnoRenApplication.getContext();
                    if (context != null) {
                        defaultInfo = new AccompanyInfo();
                        defaultInfo.setName(context.getString(R.string.accapella));
                        defaultInfo.setSingerName(context.getString(R.string.accapella));
                        defaultInfo.setBeatId(0);
                        // The user id is read once, when the entry is built, so clearDefault is
                        // needed for a later call to pick up a different user.
                        defaultInfo.setUserId(BaseUserConfig.ins().getUserId());
                        defaultInfo.setBeatType(2);
                        defaultInfo.setLocAudio(SDCardConfig.ACCOMPANY + "accapella.m4a");
                    }
                }
            }
        }
        return defaultInfo;
    }

    /**
     * Only nulls the field. The next buildDefault call then makes a fresh entry with the current
     * strings and user id.
     */
    public static void clearDefault(){
        if (defaultInfo != null){
            synchronized (gLocker){
                if (defaultInfo != null){
                    defaultInfo = null;
                }
            }
        }
    }


    /**
     * These are the message codes that taskHandler switches on. The two public ones can also be
     * posted from outside this class.
     */
    private static final int MSG_INIT = 101;
    private static final int MSG_DELETE_DB = 102;
    private static final int MSG_DELETE_FILE = 103;
    private static final int MSG_UPDATE_HOST_DB = 104;

    private static final int MSG_UPDATE_ACCOMPANY_SING_TIMES_DB = 105;
    private static final int MSG_UPDATE_ACCOMPANY_OPERATE_TIME_DB = 106;
    public static final int MSG_DELETE_IMPORT_BEAT_DB = 107;

    public static final int MSG_DELETE_OLDEST_DOWNLOAD_AND_NOT_USE_ACCOMPANY = 108;

    /**
     * Guards mHistoryPageId, mHistoryList, mHistorySpareArray, mHistoryServerTotal and
     * mSingNeedReSort in the methods that lock it.
     */
    private final ReentrantLock mLock = new ReentrantLock();
    /**
     * This mode decides whether the no-enum overloads and deleteBeatInfo use hostSparseArray or
     * accompanySparseArray. The host map is used for ACCOMPANY_HOST_MUSIC and
     * ACCOMPANY_CHAT_ROOM_BGM, and the ordinary map for every other value.
     */
    private AccompanyOperateEnum mOperateEnum = AccompanyOperateEnum.ACCOMPANY_DEFAULT;
    public void setOperateEnum(AccompanyOperateEnum mOperateEnum){
        this.mOperateEnum = mOperateEnum;
    }


    /**
     * The history page starts at the page id stored by the helper app instance. The history list
     * is assigned here because it is a final field without an initializer.
     */
    private RecordController(){
        mHistoryPageId = HelperUtils.getHelperAppInstance().getLocalAccompanyPage();
        mHistoryList = new ArrayList<AccompanyInfo>();
    }

    /**
     * Does no loading itself. initDownSong runs when the background task reaches MSG_INIT, so
     * until isInitEd turns true both maps may still be empty.
     */
    public void init(){
        Task task = new Task(MSG_INIT,taskHandler);
        task.postToBackground();
    }

    /**
     * Set only at the end of initDownSong and never reset here. Readers therefore learn only
     * whether at least one load has finished.
     */
    private volatile boolean isInitEd = false;
    /**
     * Runs on the background task under the instance monitor, so it cannot overlap the
     * synchronized delete, capacity and sequence methods.
     */
    private synchronized void initDownSong(){
        // Clearing first means a repeated init rebuilds the map from the database instead of
        // merging into old entries.
        accompanySparseArray.clear();
        List<AccompanyInfo> tempList = new ArrayList<AccompanyInfo>();

        List<AccompanyDownloadInfo> temList = recordSelectedSongDao.queryDownloadAccompanyList();
        if (!CollectionUtils.isEmpty(temList)) {
            for (AccompanyInfo data : temList) {
                if (data == null) {
                    continue;
                }
                // Only rows with download source 0 enter the map. For a duplicate beat id the
                // first row kept wins, because of the get-before-put. Rows with any other source
                // are collected for removal below.
                if (data.getDownloadSource() == 0) {
                    if (accompanySparseArray.get(data.getBeatId(),null) == null) {
                        accompanySparseArray.put(data.getBeatId(), data);
                    }
                }else {
                    tempList.add(data);
                }
            }
        }

        // The host map is rebuilt the same way. Here a plain put lets a later row with the same
        // beat id replace an earlier one.
        hostSparseArray.clear();
        List<HostMusicInfo> hostTemList = hostMusicDao.queryAllBySequenceDesc();
        if (!CollectionUtils.isEmpty(hostTemList)) {
            for (AccompanyInfo data : hostTemList) {
                if (data == null) {
                    continue;
                }
                hostSparseArray.put(data.getBeatId(), data);
            }
        }


        // Rows whose download source is not 0 are removed from the database, and then their files,
        // on this same background thread before the finished flag is set.
        if (tempList.size() > 0){
            recordSelectedSongDao.delete(AccompanyDownloadInfo.class, convertAccompanyDataForDown(tempList));
            for (AccompanyInfo info : tempList) {
                deleteAccompanyFiles(info);
            }
        }

        // The flag is set and event 69 is sent only after both maps are filled and the cleanup is
        // done.
        isInitEd = true;
        EventProxy.notifyEvent(69);
    }

    public boolean isInitEd(){
        return isInitEd;
    }


    /**
     * Runs a capacity check, then a network and storage check. It returns true only when the entry
     * fits, the network state is not 0 and SDCardUtils.hasSpace is true. In host modes with 200
     * entries, an absent beat fails isCanAdd, and a warning dialog with the limit 200 is shown on
     * the top activity.
     */
    public boolean isAlreadyToDownload(AccompanyInfo data){
        if (data == null){
            return false;
        }

        boolean result = false;
        if (!isCanAdd(false,data)){
            Activity currentGroupTopActivity = ActivityStack.getTop();
            if (currentGroupTopActivity != null && (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC
                    || mOperateEnum == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM)){
                DialogUtil.showWarningDlgWithPlurals(currentGroupTopActivity,R.plurals.host_music_is_reach_limit,200,200);
            }
            return false;
        }

        // With network present but no space, the method just returns false. The toast appears only
        // when the network state is 0.
        if (NetworkUtils.getNetWorkState() != 0){
            if(SDCardUtils.hasSpace()){
                result = true;
            }
        }else{
            ToastUtils.showText(R.string.http_network_none);
        }
        return result;
    }

    /**
     * Sorts by musicSequence in descending order. It returns only the sign of the difference. For
     * example, o1 = 5 and o2 = 3 gives a count of -2, which returns -1, so o1 sorts first.
     */
    private final Comparator<AccompanyInfo> hostComparator = new Comparator<AccompanyInfo>() {
        @Override
        public int compare(AccompanyInfo o1, AccompanyInfo o2) {
            int count = o2.getMusicSequence() - o1.getMusicSequence();
            if (count == 0)
                return 0;
            return count > 0 ? 1 : -1;
        }
    };

    /**
     * Adds getAllBeatFileSize of every ordinary entry with status 4. Entries with any other status
     * count as zero.
     */
    public long calculateAccompanySize(){
        SparseArray<AccompanyInfo> array = accompanySparseArray;
        if (CollectionUtils.isEmpty(array)){
            return 0;
        }

        long size = 0;
        for (int i = 0; i < array.size(); i++) {
            AccompanyInfo data = array.valueAt(i);
            if (data != null && data.getStatus() == 4) {
                size += data.getAllBeatFileSize();
            }
        }
        return size;
    }

    /**
     * Unlike calculateAccompanySize, this adds up every non-null host entry whatever its status.
     */
    public long calculateHostMusicSize(){
        SparseArray<AccompanyInfo> array = hostSparseArray;
        if (CollectionUtils.isEmpty(array)){
            return 0;
        }
        long size = 0;
        for (int i = 0; i < array.size(); i++) {
            AccompanyInfo data = array.valueAt(i);
            if (data != null) {
                size += data.getAllBeatFileSize();
            }
        }
        return size;
    }

    /**
     * Queries the import list from the database on the calling thread each time and adds up its
     * file sizes. It returns 0 for an empty or null list.
     */
    public long calculateImportAccompanySize(){
        List<AccompanyDownloadInfo> allImportList = recordSelectedSongDao.queryImportAccompanyList();
        if (CollectionUtils.isEmpty(allImportList)) {
            return 0l;
        }
        long size = 0;
        for (AccompanyInfo accompanyInfo : allImportList) {
            if (accompanyInfo != null) {
                size += accompanyInfo.getAllBeatFileSize();
            }
        }

        return size;
    }

    /**
     * Adds up the on-disk size of the file path of every stored work, using a new WorkInfoDao for
     * each call.
     */
    public long calculateMyWorkSize(){
        WorkInfoDao workInfoDao = new WorkInfoDao();
        List<WorkInfo> list = workInfoDao.queryAll(WorkInfo.class);
        if (CollectionUtils.isEmpty(list)) {
            return 0;
        }
        long size = 0;
        for (WorkInfo workInfo : list) {
            if(workInfo == null){
                continue;
            }
            size += SDCardUtils.getFileSize(workInfo.getFilePath());
        }

        return size;
    }

    /**
     * Same as the two-argument form, with pickDownloaded false, so any cached entry is returned
     * whatever its status.
     */
    public AccompanyInfo getBeatInfo(int id){
        return getBeatInfo(id,false);
    }

    /**
     * Uses ACCOMPANY_DEFAULT, so the ordinary map is searched whatever mOperateEnum is.
     */
    public AccompanyInfo getBeatInfo(int id,boolean pickDownloaded){
        return getBeatInfo(id,pickDownloaded,AccompanyOperateEnum.ACCOMPANY_DEFAULT);
    }


    /**
     * Dispatches on the sign of beatId. Zero gives the shared default entry, which may be null. A
     * positive id looks in the map chosen by the operateEnum argument, not by mOperateEnum. A
     * negative id is read from the database by local beat id. With pickDownloaded, a positive id
     * returns null unless the cached entry has status 4.
     */
    public AccompanyInfo getBeatInfo(int beatId,boolean pickDownloaded, AccompanyOperateEnum operateEnum){
        AccompanyInfo result = null;
        synchronized(gLocker){
            if (beatId == 0) {
                result = buildDefault();
            } else if(beatId > 0){
                SparseArray<AccompanyInfo> array = accompanySparseArray;
                if (operateEnum == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC || operateEnum == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM){
                    array = hostSparseArray;
                }
                if (!CollectionUtils.isEmpty(array)) {
                    result = array.get(beatId);
                    if (pickDownloaded){
                        if (result == null){
                            return null;
                        }
                        if(result.getStatus() != 4){
                            return null;
                        }
                    }
                }
            }else if(beatId < 0){
                // Negative ids are never looked up in the maps. A fresh DAO is built here rather
                // than the recordSelectedSongDao field being used.
                RecordSelectedSongDao recordSelectedSongDao = new RecordSelectedSongDao();
                result =  recordSelectedSongDao.queryByLocalBeatId(beatId);
            }
        }
        return result;
    }

    /**
     * Tries the plain local audio path first, then the High, Normal and Old variants in that
     * order, and stops at the first non-empty one. If every earlier lookup is empty, whatever the
     * Old lookup returns is the result. A null info yields "".
     */
    public String findCompereBGMLocalAudioPath(AccompanyInfo info) {
        if (info == null)
            return "";
        String localAudioPath = info.getLocAudio();
        if (localAudioPath == null || localAudioPath.length() <= 0) {
            localAudioPath = info.getLocAudio(AccompanyUtils.AccompanyAudioType.High);
        }
        if (localAudioPath == null || localAudioPath.length() <= 0) {
            localAudioPath = info.getLocAudio(AccompanyUtils.AccompanyAudioType.Normal);
        }
        if (localAudioPath == null || localAudioPath.length() <= 0) {
            localAudioPath = info.getLocAudio(AccompanyUtils.AccompanyAudioType.Old);
        }
        return localAudioPath;
    }

    /**
     * All three conditions must hold: the entry is cached in the map for the given mode, it has
     * status 4, and its download source is 0.
     */
    public boolean isDownloaded(AccompanyOperateEnum operateEnum,int beatId){
        AccompanyInfo downData = null;
        if (operateEnum == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC || operateEnum == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM){
            downData = hostSparseArray.get(beatId);
        }else {
            downData = accompanySparseArray.get(beatId);
        }
        return downData != null && downData.getStatus() == 4 && downData.getDownloadSource() == 0 ? true : false;
    }

    /**
     * Holds gLocker across the whole batch. The single-entry overload does not lock on its own.
     */
    public void syncLocalCacheBeatInfo(List<AccompanyInfo> list){
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        synchronized(gLocker){
            for(AccompanyInfo data : list){
                syncLocalCacheBeatInfo(data);
            }
        }
    }
    /**
     * Beat types 5 and 6 are left untouched. For other types, only an entry whose pitch is 0 is
     * synced, against the map chosen by mOperateEnum. On a cache miss the incoming entry is reset
     * to status 0 and unchecked.
     */
    public void syncLocalCacheBeatInfo(AccompanyInfo info) {
        if (info == null){
            return;
        }
        int beatType = info.getBeatType();
        if (beatType == 5 || beatType == 6){
        }else{
            if (info.getPitch() == 0) {
                AccompanyInfo cacheInfo = null;
                if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC || mOperateEnum == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM){
                    cacheInfo = hostSparseArray.get(info.getBeatId());
                }else{
                    cacheInfo = accompanySparseArray.get(info.getBeatId());
                }
                if (cacheInfo != null) {
                    // The incoming batch number and source are written onto the cached entry
                    // before the incoming entry copies from it.
                    cacheInfo.setBatchNo(info.getBatchNo());
                    cacheInfo.setSource(info.getSource());
                    info.copyAccompanyFromCache(cacheInfo);
                } else {
                    info.setStatus(0);
                    info.isChecked = false;
                }
            }
        }
    }

    /**
     * False for a null info. Otherwise this depends only on whether the original-audio path exists
     * on storage.
     */
    public boolean isOriginalSongExist(AccompanyInfo info){
        return info != null && SDCardUtils.isPathExist(info.getLocOriginalAudio());
    }

    public long queryImportNum(){
        long importNum = recordSelectedSongDao.queryImportAccompanyCount();
        return importNum;
    }


    /**
     * Deletes the six paths an entry can own: lyric, accompaniment audio, original audio, midi,
     * and the high and normal audio variants. A null locAudio field is passed as "" so
     * SDCardUtils.delete gets a string.
     */
    public void deleteAccompanyFiles(AccompanyInfo accompanyInfo){
        if (accompanyInfo == null) {
            return;
        }
        String locAudio = "";
        if(accompanyInfo.locAudio != null){
            locAudio = accompanyInfo.locAudio;
        }
        SDCardUtils.delete(accompanyInfo.getLocKsc());
        SDCardUtils.delete(locAudio);
        SDCardUtils.delete(accompanyInfo.getLocOriginalAudio());
        SDCardUtils.delete(accompanyInfo.getLocMidi());
        SDCardUtils.delete(accompanyInfo.localAudioHigh);
        SDCardUtils.delete(accompanyInfo.localAudioNormal);
    }

    /**
     * Returns null, not an empty list, for empty input. Otherwise it wraps each element in a new
     * AccompanyDownloadInfo, keeping the order.
     */
    private List<AccompanyDownloadInfo> convertAccompanyDataForDown(List<AccompanyInfo> list){
        List<AccompanyDownloadInfo> list_downLoad = null;
        if (CollectionUtils.isEmpty(list)){
            return list_downLoad;
        }
        list_downLoad = new ArrayList<AccompanyDownloadInfo>(list.size());
        for(int i = 0; i < list.size(); i++){
            list_downLoad.add(new AccompanyDownloadInfo(list.get(i)));
        }
        return list_downLoad;
    }

    /**
     * Works like convertAccompanyDataForDown but builds HostMusicInfo rows, which
     * updateHostMusicSequenceDB writes to the host table.
     */
    private List<HostMusicInfo> convertAccompanyDataForHost(List<AccompanyInfo> list){
        List<HostMusicInfo> list_host = null;
        if (CollectionUtils.isEmpty(list)){
            return list_host;
        }
        list_host = new ArrayList<HostMusicInfo>(list.size());
        for(int i = 0; i < list.size(); i++){
            list_host.add(new HostMusicInfo(list.get(i)));
        }
        return list_host;
    }


    /**
     * The entry leaves the in-memory map at once; the database row and the files are removed later
     * in two separate background tasks. The database branch uses the mode read at the time of the
     * call, so a mode change in between does not pick another table.
     */
    public synchronized void deleteBeatInfo(AccompanyInfo delData){
        if (delData == null) {
            return;
        }
        if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC || mOperateEnum == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM){
            hostSparseArray.remove(delData.getBeatId());
        }else {
            accompanySparseArray.remove(delData.getBeatId());
        }
        Task showTask = new Task(MSG_DELETE_DB,taskHandler,delData,mOperateEnum);
        showTask.postToBackground();

        // The file task is posted independently of the database task, so the order in which they
        // finish is not tied together here.
        Task showTask2 = new Task(MSG_DELETE_FILE,taskHandler,delData);
        showTask2.postToBackground();

    }

    /**
     * Touches neither map. Only the database row and the files are removed, each by its own
     * background task.
     */
    public synchronized void deleteImportBeatInfo(AccompanyInfo delData){
        if (delData == null) {
            return;
        }
        Task showTask = new Task(MSG_DELETE_IMPORT_BEAT_DB,taskHandler,delData);
        showTask.postToBackground();

        Task showTask2 = new Task(MSG_DELETE_FILE,taskHandler,delData);
        showTask2.postToBackground();

    }

    /**
     * Runs every background message posted by this class. values holds the extra arguments in the
     * order each poster passed them to the Task constructor.
     */
    private final ITaskHandler taskHandler = new ITaskHandler(){

        @Override
        public void handler(Task task, int type, Object[] values) {
            AccompanyInfo delData = null;
            switch(type){
                case MSG_INIT:
                    initDownSong();
                    break;
                case MSG_DELETE_DB:
                    // deleteBeatInfo packs the entry first and the mode second. The mode decides
                    // the table, so a change to mOperateEnum after posting has no effect on it.
                    delData = (AccompanyInfo)values[0];
                    AccompanyOperateEnum delEnum = (AccompanyOperateEnum) values[1];
                    if (!(delEnum == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC || delEnum == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM)){
                        recordSelectedSongDao.delete(AccompanyDownloadInfo.class, new AccompanyDownloadInfo(delData));
                    }else{
                        hostMusicDao.delete(HostMusicInfo.class, new HostMusicInfo(delData));
                    }
                    break;
                case MSG_DELETE_FILE:
                    delData = (AccompanyInfo)values[0];
                    deleteAccompanyFiles(delData);
                    break;
                case MSG_UPDATE_HOST_DB:
                    if (values != null){
                        List<AccompanyInfo> list = (List<AccompanyInfo>)values[0];
                        updateHostMusicSequenceDB(list);
                    }
                    break;
                case MSG_UPDATE_ACCOMPANY_SING_TIMES_DB:
                    if (values != null && values.length > 0){
                        // values[0] is the boxed beat id from updateAccompanySingTimes. The cast
                        // unboxes it.
                        int beatId = (int)values[0];
                        updateAccompanySingTimesDB(beatId);
                    }
                    break;
                case MSG_UPDATE_ACCOMPANY_OPERATE_TIME_DB:
                    AccompanyOperateEnum operateEnum = null;
                    // Exactly two values are expected, the entry and the mode, as posted by
                    // updateAccompanyOperateTime. Anything else is ignored.
                    if (values != null && values.length == 2){
                        delData = (AccompanyInfo)values[0];
                        operateEnum = (AccompanyOperateEnum) values[1];
                        updateAccompanyOperateTimeDB(delData,operateEnum);
                    }
                    break;
                case MSG_DELETE_IMPORT_BEAT_DB:
                    delData = (AccompanyInfo)values[0];
                    recordSelectedSongDao.delete(AccompanyDownloadInfo.class, new AccompanyDownloadInfo(delData));
                    break;
                // The database picks the eviction candidate. The map removal takes the instance
                // monitor and then gLocker, the same nesting used elsewhere. The row and file
                // deletes then run outside both locks.
                case MSG_DELETE_OLDEST_DOWNLOAD_AND_NOT_USE_ACCOMPANY:
                    AccompanyInfo oldestData = recordSelectedSongDao.queryOldestDownloadAndNotUseAccompany();
                    if (oldestData != null) {
                        synchronized (RecordController.this) {
                            synchronized (gLocker) {
                                accompanySparseArray.remove(oldestData.getBeatId());
                            }
                        }
                        recordSelectedSongDao.delete(AccompanyDownloadInfo.class, new AccompanyDownloadInfo(oldestData));
                        deleteAccompanyFiles(oldestData);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set when history entries are removed through the list form of delHistoryAccompany, and
     * cleared only by clearHistory.
     */
    private boolean isEditDeleted = false;
    private final RecordSelectedSongDao recordSelectedSongDao = new RecordSelectedSongDao();
    /**
     * Ordinary accompaniment entries keyed by beat id. The default entry (id 0) and negative
     * import ids are not stored here by the shown loaders.
     */
    private final SparseArray<AccompanyInfo> accompanySparseArray = new SparseArray<AccompanyInfo>();
    private final HostMusicDao hostMusicDao = new HostMusicDao();
    /**
     * Host-music and chat-room BGM entries keyed by beat id. The checked, playing and damaged
     * flags on these objects drive track selection.
     */
    private final SparseArray<AccompanyInfo> hostSparseArray = new SparseArray<AccompanyInfo>();

    /**
     * Returns null when the map is empty. Otherwise it returns a list that may be empty, holding
     * entries with a positive id and download source 0. It changes the shared cached objects
     * themselves, setting batchNo to null and source to "local".
     */
    public ArrayList<AccompanyInfo> getDownloadedAccompanyData(){
        SparseArray<AccompanyInfo> array = accompanySparseArray;
        if (CollectionUtils.isEmpty(array))
            return null;
        ArrayList<AccompanyInfo> records = new ArrayList<AccompanyInfo>();
        synchronized(gLocker){
            int size = array.size();
            for (int i = 0; i < size; i++) {
                AccompanyInfo data = array.valueAt(i);
                if (data == null || data.getBeatId() <= 0 || data.getDownloadSource() != 0) {
                    continue;
                }
                data.setBatchNo(null);
                data.setSource("local");
                records.add(data);
            }
        }
        return records;
    }

    /**
     * Returns the live map, not a copy, so callers see later changes and can change it themselves.
     */
    public SparseArray<AccompanyInfo> getEditAccompanyData(){
        return accompanySparseArray;
    }

    public SparseArray<AccompanyInfo> getEditAccompanyHostData(){
        return hostSparseArray;
    }

    /**
     * Reads the import list from the database on each call, on the caller's thread.
     */
    public List<AccompanyDownloadInfo> getEditAccompanyImportData(){
        List<AccompanyDownloadInfo> allImportList = recordSelectedSongDao.queryImportAccompanyList();
        return allImportList;
    }

    /**
     * Returns null for an empty map. Otherwise it returns host entries with status 4, with the
     * highest musicSequence first.
     */
    public ArrayList<AccompanyInfo> getHostMusicDataList(){
        SparseArray<AccompanyInfo> array = hostSparseArray;
        if (CollectionUtils.isEmpty(array))
            return null;
        ArrayList<AccompanyInfo> records = new ArrayList<>();
        synchronized(gLocker){
            int size = array.size();
            for (int i = 0; i < size; i++) {
                AccompanyInfo data = array.valueAt(i);
                if (data != null && data.getStatus() == 4) {
                    records.add(data);
                }
            }
            if (records.size() > 1) {
                Collections.sort(records, hostComparator);
            }
        }
        return records;
    }

    /**
     * Considers damaged entries too. Use findFirstAvailableCompereAccompany to skip them.
     */
    public AccompanyInfo getHostMaxSequence() {
        return getHostMaxSequence(hostSparseArray);
    }

    private AccompanyInfo getHostMaxSequence(SparseArray<AccompanyInfo> array) {
        return getHostMaxSequence(array, false);
    }

    // skipDamaged: ignore entries whose accompany file is marked as damaged
    private AccompanyInfo getHostMaxSequence(SparseArray<AccompanyInfo> array, boolean skipDamaged) {
        // With one entry, that entry is returned without a status check, and only the damaged flag
        // can turn it into null. With two or more, only status-4 entries compete. Starting from
        // Integer.MIN_VALUE lets any sequence win the first comparison. A tie keeps the first
        // entry in ascending beat-id order because the test is strict.
        if (CollectionUtils.isEmpty(array))
            return null;
        AccompanyInfo result = null;
        synchronized(gLocker) {
            int size = array.size();
            result = array.valueAt(0);
            if (size >= 2) {
                result = null;
                int maxSequence = Integer.MIN_VALUE;
                for (int i = 0; i < size; i++) {
                    AccompanyInfo data = array.valueAt(i);
                    if (data != null) {
                        if (data.getStatus() == 4) {
                            if (skipDamaged && data.isAccompanyFileDamaged()) {
                                continue;
                            }
                            if (maxSequence < data.getMusicSequence()) {
                                maxSequence = data.getMusicSequence();
                                result = data;
                            }
                        }
                    }
                }
            } else {
                if (!skipDamaged || result == null || !result.isAccompanyFileDamaged()) {
                    return result;
                }
                result = null;
            }
        }
        return result;
    }

    /**
     * Finds the healthy status-4 entry with the highest sequence still below the current one's.
     * For example, if the current sequence is 5 and the others are 7, 4 and 2, the result is 4.
     * When the current entry already has the lowest sequence, it returns null, so there is no
     * wrap-around. The parameter is reused as the loop variable only after its sequence has been
     * saved.
     */
    private AccompanyInfo getHostNextSequence(SparseArray<AccompanyInfo> array, AccompanyInfo data) {
        int condition = data.getMusicSequence();
        List<AccompanyInfo> temp = new ArrayList<AccompanyInfo>();
        for (int i = 0, len = array.size(); i < len; i++) {
            data = array.valueAt(i);
            if (data != null) {
                if (data.getStatus() == 4) {
                    if (data.isAccompanyFileDamaged()) {
                        continue;
                    }
                    if (condition > data.getMusicSequence()) {
                        temp.add(data);
                    }
                }
            }
        }
        AccompanyInfo result = null;
        if (temp.size() > 1) {
            Collections.sort(temp, hostComparator);
        }
        if (temp.size() > 0) {
            result = temp.get(0);
        }
        return result;
    }


    /**
     * Turns list order into sequence numbers from size-1 down to 0, so the first element gets the
     * highest value. For three items the sequences are 2, 1 and 0. A null element is skipped but
     * still uses up its number. The cached host entries are updated too, and then the same list is
     * written to the database in the background.
     */
    public synchronized void upDateHostMusicSequence(List<AccompanyInfo> list){
        if (CollectionUtils.isEmpty(list))
            return;
        int size = list.size();
        for(int i = 0; i < size; i++){
            AccompanyInfo data = list.get(i);
            if (data == null)
                continue;
            int sequence = size - i - 1;
            data.setMusicSequence(sequence);
            AccompanyInfo cache = hostSparseArray.get(data.getBeatId());
            if(cache != null){
                cache.setMusicSequence(sequence);
            }
        }
        Task showTask = new Task(MSG_UPDATE_HOST_DB, taskHandler, list);
        showTask.postToBackground();
    }

    /**
     * Converts to host rows and updates them all in one call. Any exception is caught here, so it
     * never reaches the task runner.
     */
    private void updateHostMusicSequenceDB(List<AccompanyInfo> list){
        if (CollectionUtils.isEmpty(list))
            return;
        List<HostMusicInfo> data = convertAccompanyDataForHost(list);
        try{
            hostMusicDao.updateAll(HostMusicInfo.class, data);

        }catch(Exception e){}
    }

    /**
     * Clears the checked and playing flags on every host entry without changing the damaged flags,
     * and without holding gLocker.
     */
    public void resetBGS(){
        SparseArray<AccompanyInfo> array = hostSparseArray;
        if (CollectionUtils.isEmpty(array))
            return;
        AccompanyInfo info = null;
        for (int i = 0, len = array.size(); i < len; i++) {
            info = array.valueAt(i);
            if (info != null) {
                info.isChecked = false;
                info.setPlaying(false);
            }
        }
    }

    /**
     * Clears the damaged, checked and playing flags on all host entries. It then picks the
     * highest-sequence entry, marks it checked and playing, and sends event 36 with it. Because
     * every damaged flag was just cleared, previously failed tracks can be chosen again.
     */
    public AccompanyInfo forceFindFirstCompereAccompany() {
        SparseArray<AccompanyInfo> array = hostSparseArray;
        if (CollectionUtils.isEmpty(array))
            return null;
        AccompanyInfo info = null;
        synchronized (gLocker) {
            for (int i = 0, len = array.size(); i < len; i++) {
                info = array.valueAt(i);
                if (info != null) {
                    info.isChecked = false;
                    info.setPlaying(false);
                    info.setAccompanyFileDamaged(false);
                }
            }
            info = getHostMaxSequence(array);
            if (info != null) {
                info.isChecked = true;
                info.setPlaying(true);
                EventProxy.notifyEvent(36, info);
            }
        }
        return info;
    }

    /**
     * Picks the highest-sequence entry that is not damaged and makes it the only checked and
     * playing entry. When none qualifies, no flags change and no event is sent.
     */
    public AccompanyInfo findFirstAvailableCompereAccompany() {
        SparseArray<AccompanyInfo> array = hostSparseArray;
        if (CollectionUtils.isEmpty(array))
            return null;
        AccompanyInfo info = null;
        synchronized (gLocker) {
            info = getHostMaxSequence(array, true);
            if (info != null) {
                info.isChecked = true;
                info.setPlaying(true);
                int len = array.size();
                for (int i = 0; i < len; i++) {
                    AccompanyInfo data = array.valueAt(i);
                    if (data != null) {
                        if (info != data) {
                            data.isChecked = false;
                            data.setPlaying(false);
                        }
                    }
                }
                EventProxy.notifyEvent(36, info);
            }
        }
        return info;
    }

    /**
     * Stops the first playing entry found in key order, marking it damaged when asked. It then
     * moves to the next lower healthy sequence. With nothing playing, it returns null and changes
     * nothing. When no successor exists, the old entry stays stopped but keeps its isChecked flag.
     * Event 36 is sent after gLocker is released.
     */
    public AccompanyInfo findNextAvailableCompereAccompany(boolean damaged) {
        SparseArray<AccompanyInfo> array = hostSparseArray;
        if (CollectionUtils.isEmpty(array))
            return null;
        AccompanyInfo info = null;
        boolean change = false;
        synchronized (gLocker) {
            int len = array.size();
            AccompanyInfo playing = null;
            for(int i = 0; i < len; i++){
                AccompanyInfo data = array.valueAt(i);
                if (data != null && data.isPlaying()) {
                    data.setPlaying(false);
                    if (damaged){
                        data.setAccompanyFileDamaged(true);
                    }
                    playing = data;
                    change = true;
                    break;
                }
            }
            if (change) {
                info = getHostNextSequence(array, playing);
                if (info != null) {
                    info.isChecked = true;
                    info.setPlaying(true);
                    // The previous entry is unchecked only here, once a successor has taken over.
                    playing.isChecked = false;
                }
            }
        }
        if (info != null) {
            EventProxy.notifyEvent(36, info);
        }

        return info;
    }

    /**
     * Acts on the first playing entry only. If that entry is already damaged, nothing changes and
     * no event is sent. Otherwise it is marked damaged, stopped and announced with event 36.
     */
    public void markCurrentPlayingCompereAccompanyDamaged() {
        SparseArray<AccompanyInfo> array = hostSparseArray;
        if (CollectionUtils.isEmpty(array))
            return;
        AccompanyInfo info = null;
        synchronized (gLocker) {
            int len = array.size();
            for (int i = 0; i < len; i++) {
                info = array.valueAt(i);
                if (info != null && info.isPlaying()) {
                    if (!info.isAccompanyFileDamaged()) {
                        info.setAccompanyFileDamaged(true);
                        info.setPlaying(false);
                        EventProxy.notifyEvent(36, info);
                    }
                    break;
                }
            }
        }
    }

    /**
     * In host modes, adding is allowed for a cappella ids or while the host map holds fewer than
     * 200 entries. At 200 or more, only a beat already present is allowed, so a null data is
     * refused. A non-import add in other modes is always allowed. An import add depends on the
     * database count staying below 1000.
     */
    public synchronized boolean isCanAdd(AccompanyOperateEnum operateEnum, boolean importAccompany,AccompanyInfo data){
        boolean result = false;
        if (operateEnum == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC || operateEnum == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM){
            result = true;
            SparseArray<AccompanyInfo> array = hostSparseArray;
            if((data != null && AccompanyConfig.isAccapellaAccompany(data.getBeatId()))
                    || array.size() < 200){
                return result;
            }
            AccompanyInfo info = null;
            if (data == null){
                info = null;
            }else{
                info = array.get(data.getBeatId());
            }
            if (info != null){
                result =  true;
            }else{
                result = false;
            }
        }else{
            if (!importAccompany){
                result = true;
                if (data != null && AccompanyConfig.isAccapellaAccompany(data.getBeatId())){
                    return result;
                }
                SparseArray<AccompanyInfo> array = accompanySparseArray;
                // At 1500 or more entries, each allowed add of an uncached beat posts one eviction
                // task. The method returns true before that task has run, so the map can stay at
                // or above the limit for a while.
                if(array.size() >= 1500){
                    AccompanyInfo info = null;
                    if (data == null){
                        info = null;
                    }else{
                        info = array.get(data.getBeatId());
                    }
                    // cache is full: evict the oldest unused download to make room
                    if (info == null){
                        Task task = new Task(MSG_DELETE_OLDEST_DOWNLOAD_AND_NOT_USE_ACCOMPANY,taskHandler);
                        task.postToBackground();
                    }
                }
            }else{
                result = false;
                if (recordSelectedSongDao.queryImportAccompanyCount() < 1000){
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Uses the current mode with no entry. In host modes with 200 or more entries this returns
     * false, because a null entry never matches an existing beat.
     */
    public synchronized boolean isCanAdd(){
        return isCanAdd(false, null);
    }

    public synchronized boolean isCanAdd(boolean importAccompany,AccompanyInfo data){
        return isCanAdd(mOperateEnum,importAccompany,data);
    }

    /**
     * The toast flag and downloading audio type are copied from cache into data before data is
     * stored. data then replaces any entry with the same beat_id in the map chosen by operateEnum.
     * This method does not take a lock.
     */
    public void addAccompanyMemoryData(AccompanyInfo data, AccompanyInfo cache, AccompanyOperateEnum operateEnum){
        if(data == null)
            return;
        if(cache != null){
            updateServerAccompanyData(data, cache);
        }
        if (operateEnum == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC || operateEnum == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM){
            hostSparseArray.put(data.beat_id, data);
        }else {
            accompanySparseArray.put(data.beat_id, data);
        }
    }

    /**
     * Applies only to positive ids already in the ordinary map. It copies the same two fields that
     * updateServerAccompanyData copies.
     */
    public void updateAccompanyMemoryData(int beatId, AccompanyInfo data){
        if (beatId <= 0 || data == null) {
            return;
        }
        SparseArray<AccompanyInfo> array = accompanySparseArray;
        if (CollectionUtils.isEmpty(array)) {
            return;
        }
        AccompanyInfo accompanyInfo = array.get(beatId);
        if (accompanyInfo != null) {
            updateServerAccompanyData(accompanyInfo, data);
        }
    }

    /**
     * Copies only the toast flag and the downloading audio type from data onto accompanyInfo.
     * Every other field stays as it was.
     */
    private void updateServerAccompanyData(AccompanyInfo accompanyInfo, AccompanyInfo data){
        accompanyInfo.setShowToast(data.getShowToast());
        accompanyInfo.setDownloadingAudioType(data.getDownloadingAudioType());
    }

    public void updateAccompanySingTimes(int beatId,String rc, String batchNo){
        updateAccompanySingTimes(beatId,rc, batchNo, null);
    }

    /**
     * Id 0 is ignored. Both positive and negative ids get the local counter update in the
     * background. Only positive ids, and only while the application context exists, are also
     * reported through beatData.
     */
    public void updateAccompanySingTimes(int beatId,String rc, String batchNo, String sid){
        if (beatId == 0){
            return;
        }
        Task showTask = new Task(MSG_UPDATE_ACCOMPANY_SING_TIMES_DB, taskHandler,beatId);
        showTask.postToBackground();

        Context context = BaseApplication.getContext();
        if (beatId > 0 && context != null) {
            beatData.reportAccompanySingTimes(context, beatId, rc,batchNo, sid);
        }
    }

    /**
     * Adds one to the singing count, capped at 999, and stamps the operate time with server time.
     * For example, 998 becomes 999, and 999 stays 999. A positive id updates the cached entry,
     * saves it and moves it to the front of the sing history. A negative id updates the database
     * row only, with no history change.
     */
    private void updateAccompanySingTimesDB(int beatId){
        if (beatId == 0){
            return;
        }
        AccompanyInfo accompanyInfo = null;
        if (beatId > 0){
            SparseArray<AccompanyInfo> array = accompanySparseArray;
            if (CollectionUtils.isEmpty(array)){
                return;
            }
            accompanyInfo = array.get(beatId);
            if (accompanyInfo != null){
                int times = accompanyInfo.getSingingTimes();
                times++;
                accompanyInfo.setOperateTime(TimeFormat.getServerTimeMillisByLocal());
                int singTimesMax =  999;
                times = Math.min(times,singTimesMax);
                accompanyInfo.setSingingTimes(times);
                recordSelectedSongDao.update(accompanyInfo);
                appendSingAccompany(accompanyInfo);
            }
        }else{
            AccompanyDownloadInfo accompanyDownloadInfo =  recordSelectedSongDao.queryByLocalBeatId(beatId);
            if (accompanyDownloadInfo != null){
                int times = accompanyDownloadInfo.getSingingTimes();
                times++;
                accompanyDownloadInfo.setOperateTime(TimeFormat.getServerTimeMillisByLocal());
                int singTimesMax =  999;
                times = Math.min(times,singTimesMax);
                accompanyDownloadInfo.setSingingTimes(times);
                recordSelectedSongDao.update(accompanyDownloadInfo);
            }
        }
    }

    /**
     * Returns early unless the entry has a non-zero id and status 4, and its local audio file,
     * found by the same fallback as findCompereBGMLocalAudioPath, exists. These checks run on the
     * caller's thread, and the write happens later.
     */
    public void updateAccompanyOperateTime(AccompanyInfo accompanyData,AccompanyOperateEnum operateEnum){
        if(accompanyData == null || accompanyData.getBeatId() == 0 || accompanyData.getStatus() != 4)
            return;
        String audioPath = findCompereBGMLocalAudioPath(accompanyData);
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        File accompanyFile = new File(audioPath);
        if (!accompanyFile.exists()) {
            return;
        }
        Task showTask = new Task(MSG_UPDATE_ACCOMPANY_OPERATE_TIME_DB, taskHandler, accompanyData,operateEnum);
        showTask.postToBackground();
    }

    /**
     * Does not make a new timestamp. It copies the operate time already on accompanyData onto the
     * cached entry for positive ids. It then saves accompanyData to the host or ordinary table,
     * chosen by operateEnum.
     */
    private void updateAccompanyOperateTimeDB(AccompanyInfo accompanyData,AccompanyOperateEnum operateEnum){
        if(accompanyData == null){
            return;
        }
        if (accompanyData.getBeatId() > 0){
            SparseArray<AccompanyInfo> array = accompanySparseArray;
            if (operateEnum == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC || operateEnum == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM) {
                array = hostSparseArray;
            }
            if (CollectionUtils.isEmpty(array)) {
                return;
            }
            AccompanyInfo accompanyInfo = array.get(accompanyData.getBeatId());
            if (accompanyInfo != null) {
                accompanyInfo.setOperateTime(accompanyData.getOperateTime());
            }
        }

        if (operateEnum == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC || operateEnum == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM){
            hostMusicDao.update(accompanyData);
        }else {
            recordSelectedSongDao.update(accompanyData);
        }
    }


    /**
     * Acts only on a cached positive id whose feed types or midi value differ. The cached entry
     * changes at once. Its database save goes through a one-off handler with type -1, outside the
     * taskHandler switch.
     */
    public void updateAccompanyFeedType(int beatId ,String feedTypeId,int midi){
        if (beatId <= 0){
            return;
        }
        SparseArray<AccompanyInfo> array = accompanySparseArray;
        if (CollectionUtils.isEmpty(array)){
            return;
        }
        AccompanyInfo accompanyInfo = array.get(beatId);
        if (accompanyInfo != null){
            if ( !TextUtils.equals(accompanyInfo.getFeedTypes(),feedTypeId) || midi != accompanyInfo.getMidi()){
                accompanyInfo.setFeedTypes(feedTypeId);
                accompanyInfo.setMidi(midi);
                Task task = new Task(-1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int type, Object[] values) {
                        recordSelectedSongDao.update(accompanyInfo);
                    }
                });
                task.postToBackground();
            }
        }
    }

    /**
     * Uses source 0, the value that initDownSong keeps and isDownloaded requires.
     */
    public void updateAccompanyDownloadSource(int beatId){
        updateAccompanyDownloadSource(beatId, 0);
    }

    /**
     * Changes only an entry whose current source is non-zero and different from the new one. For
     * example, a source of 2 asked to become 0 is updated and saved, but an entry already at 0 is
     * never changed by this method.
     */
    public void updateAccompanyDownloadSource(int beatId, int source){
        if (beatId <= 0){
            return;
        }
        SparseArray<AccompanyInfo> array = accompanySparseArray;
        if (CollectionUtils.isEmpty(array)){
            return;
        }
        AccompanyInfo accompanyInfo = array.get(beatId);
        if (accompanyInfo != null){
            int temSource = accompanyInfo.getDownloadSource();
            if (temSource != 0 && temSource != source){
                accompanyInfo.setDownloadSource(source);
                Task task = new Task(-2, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int type, Object[] values) {
                        recordSelectedSongDao.update(accompanyInfo);
                    }
                });
                task.postToBackground();
            }
        }
    }

    /**
     * A plain key lookup in the host map. It returns false for an empty map.
     */
    public boolean queryAccompanyIsAddToHost(int beatId){
        SparseArray<AccompanyInfo> array = hostSparseArray;
        if (CollectionUtils.isEmpty(array)){
            return false;
        }
        return array.get(beatId) != null ? true : false;
    }

    /**
     * Scans host entries linearly for one whose related import beat id matches, stopping at the
     * first hit.
     */
    public boolean queryImportAccompanyIsAddToHost(int beat_Id){
        SparseArray<AccompanyInfo> array = hostSparseArray;
        if (CollectionUtils.isEmpty(array)){
            return false;
        }
        boolean result = false;
        for (int i = 0;i < array.size();i++){
            AccompanyInfo temInfo = array.valueAt(i);
            if (temInfo == null){
                continue;
            }
            if(temInfo.getHostRelationImportBeatId() == beat_Id){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Puts higher singing counts first and breaks ties by the later server sort-order time. For
     * example, s1 with 5 and s2 with 3 gives dsceCompare(3, 5) = -1, so s1 sorts first.
     */
    private Comparator<AccompanyInfo> getAccompanySingComparator(){
        return new Comparator<AccompanyInfo>() {
            @Override
            public int compare(AccompanyInfo s1, AccompanyInfo s2) {
                int count = dsceCompare(s2.getSingingTimes(), s1.getSingingTimes());
                if (count == 0) {
                    count = dsceCompare(s2.getServerSortOrderTime(), s1.getServerSortOrderTime());
                }
                return count;
            }
        };
    }

    /**
     * Holds the display order of the loaded history page. mHistorySpareArray indexes the same
     * entries by beat id for duplicate checks.
     */
    private final List<AccompanyInfo> mHistoryList;
    private final SparseArray<AccompanyInfo> mHistorySpareArray = new SparseArray<AccompanyInfo>();
    /**
     * Set when the sing page gains an entry. The next query then re-sorts by singing count once.
     */
    private boolean mSingNeedReSort = false;
    /**
     * The total count reported by the server. Local appends and deletes adjust it without
     * reloading.
     */
    private int mHistoryServerTotal = 0;
    private int mHistoryPageId = 0;

    /**
     * Takes no lock itself. changeHistoryPage calls it while holding mLock.
     */
    public void clearHistory() {
        mHistoryServerTotal = 0;
        mSingNeedReSort = false;
        isEditDeleted = false;
        mHistorySpareArray.clear();
        mHistoryList.clear();
    }

    public boolean isEditDeleted(){
        return isEditDeleted;
    }

    public int getHistoryPageId(){
        mLock.lock();
        try{
            return mHistoryPageId;
        }finally {
            mLock.unlock();
        }

    }
    /**
     * Switching to a different page throws away all cached history for the old one. Passing the
     * current page does nothing.
     */
    public void changeHistoryPage(int pageNo){
        mLock.lock();
        try{
            if(pageNo != mHistoryPageId){
                mHistoryPageId = pageNo;
                clearHistory();
            }
        }finally {
            mLock.unlock();
        }
    }


    /**
     * Data for any page other than the current one is ignored. Entries are appended without a
     * duplicate check. A repeated beat id shows up twice in the list, while the sparse array keeps
     * the last one.
     */
    public void saveHistoryAccompany(int pageId, int serverTotal, List<AccompanyInfo> list){
        mLock.lock();
        try{
            if (mHistoryPageId == pageId) {
                mHistoryServerTotal = serverTotal;
                if (!CollectionUtils.isEmpty(list)) {
                    for (int i = 0; i < list.size(); i++) {
                        AccompanyInfo info = list.get(i);
                        if (info != null) {
                            mHistorySpareArray.put(info.getBeatId(), info);
                            mHistoryList.add(info);
                        }
                    }
                }
            }
        }finally {
            mLock.unlock();
        }
    }

    public List<AccompanyInfo> queryHistoryAccompanyById(int pageId){
        return queryHistoryAccompanyById(pageId, true);
    }

    /**
     * Returns null if the page does not match or nothing is cached. The source is set on the
     * shared entries to "history" for the history page and "sung" otherwise. When includeUsing is
     * false and a room exists, beats already in its mic sequence or duet deputy applications are
     * left out.
     */
    public List<AccompanyInfo> queryHistoryAccompanyById(int pageId, boolean includeUsing) {
        List<AccompanyInfo> list = null;
        mLock.lock();
        try {
            if (pageId == mHistoryPageId) {
                if (mHistoryList != null && mHistoryList.size() > 0) {
                    list = new ArrayList<AccompanyInfo>();
                    RoomManager manager = RoomManager.currentNullableInstance();
                    AccompanyInfo info = null;
                    for (int i = 0; i < mHistoryList.size(); i++) {
                        info = mHistoryList.get(i);
                        if (info != null) {
                            if (pageId == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_HISTORY.id) {
                                info.setSource("history");
                            } else {
                                info.setSource("sung");
                            }
                            if (includeUsing) {
                                list.add(info);
                            } else {
                                if (manager != null) {
                                    if (manager.getMembersAndMicSequenceManager().isBeatInMicSequence(info.getBeatId())
                                            || manager.getMembersAndMicSequenceManager().isBeatInDuetDeputyApply(info.getBeatId())) {
                                    } else {
                                        list.add(info);
                                    }
                                } else {
                                    list.add(info);
                                }
                            }
                        }
                    }
                }
                // The sing page re-sorts both the backing list and the returned copy only when the
                // returned list has more than one item. Otherwise the flag stays set for a later
                // query.
                if (pageId == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_SING.id) {
                    if (mSingNeedReSort && list != null && list.size() > 1) {
                        mSingNeedReSort = false;
                        Collections.sort(mHistoryList, getAccompanySingComparator());
                        Collections.sort(list, getAccompanySingComparator());
                    }
                }
            }
        } finally {
            mLock.unlock();
        }
        return list;
    }


    /**
     * Unlike saveHistoryAccompany, this drops beat ids already cached and returns only the newly
     * added entries. It returns null for a page mismatch or empty input. It does not take mLock
     * and does not change the server total.
     */
    public List<AccompanyInfo> appendHistoryAccompany(int pageId,List<AccompanyInfo> list){
        List<AccompanyInfo> temList = null;
        if (mHistoryPageId == pageId && !CollectionUtils.isEmpty(list)) {
            temList = new ArrayList<AccompanyInfo>();
            for (int i = 0; i < list.size(); i++) {
                AccompanyInfo info = list.get(i);
                if (info != null) {
                    int beatId = info.getBeatId();
                    AccompanyInfo beatInfo = mHistorySpareArray.get(beatId, null);
                    if (beatInfo == null) {
                        mHistorySpareArray.put(beatId, info);
                        mHistoryList.add(info);
                        temList.add(info);
                    }
                }
            }
        }
        return temList;
    }

    public void appendHistoryAccompany(AccompanyInfo beatInfo){
        appendAccompany(beatInfo, AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_HISTORY.id);
    }

    public void appendSingAccompany(AccompanyInfo beatInfo){
        appendAccompany(beatInfo, AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_SING.id);
    }

    /**
     * Acts only when the current page already has cached entries. An existing beat is moved to the
     * front, and a new one is added at the front and raises the total by one. On the sing page,
     * the resort flag means the next query reorders by singing count, so the front position there
     * lasts only until that query.
     */
    private void appendAccompany(AccompanyInfo beatInfo, int pageId){
        mLock.lock();
        try{
            if (beatInfo != null && pageId == mHistoryPageId) {
                if (mHistorySpareArray != null && mHistorySpareArray.size() > 0) {
                    if(pageId == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_SING.id){
                        mSingNeedReSort = true;
                    }
                    int beatId = beatInfo.getBeatId();
                    AccompanyInfo beatInfoTem = mHistorySpareArray.get(beatId, null);
                    if (beatInfoTem == null) {
                        mHistoryServerTotal++;
                        mHistorySpareArray.put(beatId, beatInfo);
                    } else {
                        mHistoryList.remove(beatInfoTem);
                    }
                    mHistoryList.add(0, beatInfo);
                }
            }
        }finally {
            mLock.unlock();
        }
    }


    /**
     * When the page matches and history is not empty, the total drops by one whether or not the
     * beat was cached. The entry is removed from the list by object identity or equality.
     */
    public void delHistoryAccompany(AccompanyInfo beatInfo,int pageId){
        mLock.lock();
        try{
            if (beatInfo != null && pageId == mHistoryPageId) {
                if (mHistorySpareArray != null && mHistorySpareArray.size() > 0) {
                    int beatId = beatInfo.getBeatId();
                    mHistorySpareArray.remove(beatId);
                    mHistoryServerTotal--;
                    mHistoryList.remove(beatInfo);
                }
            }
        }finally {
            mLock.unlock();
        }
    }


    /**
     * needClear wipes the whole page. Otherwise each entry is removed and the total drops by the
     * list's size. Either way, isEditDeleted becomes true.
     */
    public void delHistoryAccompany(boolean needClear,List<AccompanyInfo> list,int pageId){
        mLock.lock();
        try{
            if(!CollectionUtils.isEmpty(list) && pageId == mHistoryPageId){
                if(needClear){
                    mHistoryServerTotal = 0;
                    mHistorySpareArray.clear();
                    mHistoryList.clear();
                }else{
                    for (AccompanyInfo info : list) {
                        int beatId = info.getBeatId();
                        mHistorySpareArray.remove(beatId);
                        mHistoryList.remove(info);
                    }
                    mHistoryServerTotal = mHistoryServerTotal - list.size();
                }
                isEditDeleted = true;
            }
        }finally {
            mLock.unlock();
        }
    }

    public int getHistoryServerTotal(){
        mLock.lock();
        try{
            return mHistoryServerTotal;
        }finally {
            mLock.unlock();
        }
    }

    /**
     * A plain ascending three-way compare. It takes long so that both int singing counts and long
     * times fit. For example, 3 against 5 gives -1.
     */
    private int dsceCompare(long src, long des) {
        if (src < des)
            return -1;
        return src > des ? 1 : 0;
    }

    /**
     * Used only by updateAccompanySingTimes to report sing counts for positive beat ids.
     */
    private final AccompanyData beatData = new AccompanyData();
}
