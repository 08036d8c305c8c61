/*
 * Keeps the device's locally stored draft works for a list screen and derives three views of them:
 * the full list, the list filtered by the selected category, and a list filtered by a search
 * keyword with the matching text coloured. Public calls mostly record a new sort, category or
 * keyword and post a Task to this object. handler then does the database query, filtering,
 * counting and sorting on the background thread and posts a second Task to the UI thread, which
 * passes the result to the registered IDbReadCallback. Per-category counts live in an array of
 * ClassifyType entries indexed by getId() minus one and are rebuilt or adjusted whenever works are
 * loaded, added or deleted.
 */
package com.pelnoren.chunk.controller.activity.users.work;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.database.beat.WorkInfoDao;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodDraftUtils;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.mood.draft.MoodDraftParamsEntity;
import com.pelnoren.chunk.model.user.work.WorkInfo;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own Task target: every Task built with this as the handler comes back into handler()
 * with its message id and the arguments given to the Task constructor.
 */
public class LocalWorkModel implements LocalWorkContract.IModel, ITaskHandler {

    /**
     * Held weakly so the model does not keep the Context alive; the display-name and search paths
     * fall back to BaseApplication.getContext() when it has been cleared.
     */
    private final WeakReference<Context> mContext;
    /**
     * Receives results on the UI thread from MSG_UI_UPDATE_ALL_VIEW and MSG_SEARCH_RESULT_INFO;
     * while it is null those results are dropped.
     */
    private IDbReadCallback iDbReadCallback;

    // 背景任務
    private final int MSG_BG_QUERY_ALL_INFO = 100;
    // 介面更新
    private final int MSG_UI_UPDATE_ALL_VIEW = 101;
    // 背景刪除選中作品
    private final int MSG_BG_DELETE_SELECTED_INFO = 103;
    // 更新 記憶 草稿作品
    private final int MSG_ADD_BY_UPLOAD_FAIL_QUERY = 105;
    // 搜尋
    private final int MSG_SEARCH_INFO = 107;
    // 搜尋結果
    private final int MSG_SEARCH_RESULT_INFO = 108;

    /**
     * Source of the draft rows, the per-work lookup by create time and the accompaniment info
     * lookups.
     */
    private final WorkInfoDao workInfoDao;

    /**
     * Holds the WorkInfo objects as loaded, with isMV, score and showName filled in; the category
     * and search lists hold clones of these.
     */
    private List<WorkInfo> mAllWorkList;    //全部本地作品列表數據
    /**
     * Entry for a type sits at index getId() - 1, so the array order must match the ids returned
     * by ClassifyType.getId().
     */
    private LocalWorkConfig.ClassifyType[] mClassifyTypes;    //區分作品各類型的作品數量
    /**
     * Guards only the rebuild in initialCurrentWorkClassify.
     */
    private final Object mClassifyLock = new Object();
    /**
     * Rebuilt on each reload; it is also the list shown when the keyword is cleared or empty.
     */
    private List<WorkInfo> mClassifyWorkList;    //根據類型排序過濾獲取自己的作品列表數據
    /**
     * Null or empty means no search is active; a reload through initWorkInfo resets it to null.
     */
    private String mSearchKeyword;    //搜索的關鍵字
    private List<WorkInfo> mSearchWorkList;    //搜索出來的作品列表數據
    /**
     * Storage orders by size; any other value orders by update time.
     */
    private LocalWorkConfig.SortType mSortType;    //排序
    private LocalWorkConfig.ClassifyType mClassifyType;
    /**
     * Set to true by each request that changes the source, sort, category or keyword, and cleared
     * once initWorkInfo or rebuildAllWorkList has regenerated the lists.
     */
    private boolean isSourceSortClassifyKeywordChange = false;

    /**
     * No query is issued here; the lists stay null until queryUserAllVisibleWork or a category or
     * sort change loads them, so set the callback before that.
     */
    public LocalWorkModel(Context context) {
        workInfoDao = new WorkInfoDao();
        mClassifyTypes = LocalWorkConfig.ClassifyType.findAllTypes();
        mSortType = LocalWorkConfig.SortType.Time;
        mClassifyType = LocalWorkConfig.ClassifyType.All;
        // Marks the default All category through setSelected, the same call made when the user
        // picks another category.
        mClassifyType.setSelected();
        mContext = new WeakReference<>(context);
    }

    @Override
    public void setIDbReadCallback(IDbReadCallback iDbReadCallback) {
        // Replaces any earlier callback; only the last one set gets results.
        this.iDbReadCallback = iDbReadCallback;
    }

    // 查詢所有草稿作品
    @Override
    public void queryUserAllVisibleWork() {
        // The whole list is re-read from the database, which also clears any active search in
        // initWorkInfo.
        isSourceSortClassifyKeywordChange = true;
        new Task(MSG_BG_QUERY_ALL_INFO, this).postToBackground();
    }

    @Override
    public void updateWorkFromRedraft(long workCreateTime) {
        isSourceSortClassifyKeywordChange = true;
        // false tells the handler to replace an existing entry with the same id instead of adding
        // a second one.
        new Task(MSG_ADD_BY_UPLOAD_FAIL_QUERY, this, workCreateTime, false).postToBackground();
    }

    @Override
    public void insertWorkFromUpload(long workCreateTime) {
        isSourceSortClassifyKeywordChange = true;
        // true tells the handler to append the work without first removing an entry with the same
        // id.
        new Task(MSG_ADD_BY_UPLOAD_FAIL_QUERY, this, workCreateTime, true).postToBackground();
    }

    /**
     * 移除單個作品
     *
     * @param work 待移除的作品
     */
    @Override
    public void deleteWork(WorkInfo work) {
        // Wraps the single work so both delete paths share the one background step.
        List<WorkInfo> allInfos = new ArrayList<>(1);
        allInfos.add(work);
        deleteWork(allInfos);
    }

    /**
     * 移除選中删除的作品數據
     */
    @Override
    public void deleteWork(List<WorkInfo> allInfos) {
        // The list is read later on the background thread, so its contents at that point are what
        // get deleted.
        new Task(MSG_BG_DELETE_SELECTED_INFO, this, allInfos).postToBackground();
    }

    @Override
    public void handler(Task task, int what, Object[] args) {

        switch (what) {
            case MSG_BG_QUERY_ALL_INFO:
                // 後台查詢
                String orderByColumn;
                // Storage sorts by the workSize column; every other sort type, including Time,
                // uses updateTime.
                switch (mSortType) {
                    case Storage:
                        orderByColumn = "workSize";
                        break;
                    default:
                        orderByColumn = "updateTime";
                        break;
                }
                // The query already returns rows in this column's order, and initWorkInfo keeps
                // that order without sorting again.
                List<WorkInfo> workInfoList = workInfoDao.queryWorkDraftActivityShowList(orderByColumn);
                initWorkInfo(workInfoList);
                break;
            case MSG_UI_UPDATE_ALL_VIEW:
                if (iDbReadCallback != null) {
                    // args[0] is the list given when the UI Task was created, cast back to
                    // List<WorkInfo>.
                    List<WorkInfo> works = CollectionUtils.castList(args[0], WorkInfo.class);
                    iDbReadCallback.onReadResult(works);
                }
                break;
            case MSG_BG_DELETE_SELECTED_INFO:
                List<WorkInfo> selectedWorks = CollectionUtils.castList(args[0], WorkInfo.class);
                // tempArray refers to the same array as mClassifyTypes, so the decrements below
                // change the live counts at once.
                LocalWorkConfig.ClassifyType[] tempArray = mClassifyTypes;
                // A null or empty selection does nothing; this case posts no Task, so the callback
                // is not invoked after a delete.
                if (selectedWorks != null && selectedWorks.size() > 0) {
                    for (WorkInfo workInfo : selectedWorks) {
                        // 刪除的後台的數據
                        WorkInfoModel.ins().deleteWorkInfo(workInfo.getCreateTime());
                        // Decrements every count the work was added to: All, its type entry, and
                        // Mv or Chorus when they apply.
                        removeToWorkClassify(tempArray, workInfo);
                        // Each list drops only the first entry with the same id; a list that is
                        // still null is skipped.
                        removeWorkInfoInArrayList(mAllWorkList, workInfo);
                        removeWorkInfoInArrayList(mClassifyWorkList, workInfo);
                        removeWorkInfoInArrayList(mSearchWorkList, workInfo);
                    }
                    mClassifyTypes = tempArray;
                }
                break;
            case MSG_ADD_BY_UPLOAD_FAIL_QUERY:

                // 設置初始值
                long workCreateTime = (Long) args[0];
                // A null result means no draft exists for that create time and nothing changes.
                WorkInfo workInfo = workInfoDao.queryWorkDraftActivityInfo(workCreateTime);
                if (workInfo != null) {
                    // Fills isMV and score first, because the display name reads
                    // paramsEntity.hasCover and the category match reads isMV.
                    MoodDraftParamsEntity paramsEntity = initMemoryWork(workInfo);

                    Context context = mContext.get();
                    initWorkInfoShowInfo(context == null ? BaseApplication.getContext() : context, workInfo, paramsEntity);

                    Object insertWav = args[1];
                    // args[1] is the flag set by insertWorkFromUpload (true) or
                    // updateWorkFromRedraft (false).
                    if (insertWav instanceof Boolean && (boolean) insertWav) {
                        // 表示 从上传草稿 转化为 正常作品 需要 添加 置顶
                        if (mAllWorkList == null) {
                            mAllWorkList = new ArrayList<>();
                        }
                        // Position does not matter because rebuildAllWorkList sorts the list
                        // afterwards.
                        mAllWorkList.add(workInfo);
                    } else {
                        // 只是重绘 需要更新 插入到顶部
                        if (mAllWorkList == null) {
                            mAllWorkList = new ArrayList<>();
                            mAllWorkList.add(workInfo);
                        } else {
                            // Drops the old copy by id so a redrafted work is not listed twice.
                            removeWorkInfoInArrayList(mAllWorkList, workInfo);
                            mAllWorkList.add(workInfo);
                        }
                    }

                    // Recounts every category from the whole list, whatever category is currently
                    // selected.
                    initialCurrentWorkClassify(mAllWorkList);

                    /**重新生成各个列表数据*/
                    rebuildAllWorkList(mAllWorkList);

                    // With no keyword the category list is shown; otherwise the rebuilt search
                    // list is shown.
                    if (TextUtils.isEmpty(mSearchKeyword)) {
                        new Task(MSG_UI_UPDATE_ALL_VIEW, this, mClassifyWorkList).postToUI();
                    } else {
                        new Task(MSG_UI_UPDATE_ALL_VIEW, this, mSearchWorkList).postToUI();
                    }
                }
                break;
            case MSG_SEARCH_INFO:
                // Nothing has been loaded yet, so the search is abandoned without a result Task.
                if (mAllWorkList == null || mAllWorkList.size() <= 0) {
                    return;
                }
                if (args.length <= 0) {
                    return;
                }
                String keyword = (String) args[0];
                List<WorkInfo> works;
                // An empty keyword shows the category list, sorted in place by the current sort.
                if (TextUtils.isEmpty(keyword)) {
                    // 展示为类型
                    works = mClassifyWorkList;
                    initSortWork(works, mSortType);
                } else {
                    // Searches the full list, not just the current category, and always orders the
                    // hits by update time.
                    works = searchListByKeyword(mAllWorkList, keyword);
                    // 升序无论 是 按照 什么排列的 都要按照时间来排列
                    initSortWork(works, LocalWorkConfig.SortType.Time);
                }
                // The same list object is cleared and refilled each time, so the list passed to
                // the UI is the one a later search overwrites.
                if (mSearchWorkList == null) {
                    mSearchWorkList = new ArrayList<>();
                } else {
                    mSearchWorkList.clear();
                }
                if (works != null) {
                    mSearchWorkList.addAll(works);
                }
                new Task(MSG_SEARCH_RESULT_INFO, this, mSearchWorkList).postToUI();
                break;
            case MSG_SEARCH_RESULT_INFO:
                if (iDbReadCallback != null) {
                    List<WorkInfo> show = CollectionUtils.castList(args[0], WorkInfo.class);
                    iDbReadCallback.onSearchResult(show);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 如果原數據：{所有作品，初始化某classify，已搜尋：某classify+keyword}
     * 各個分類的作品信息  假設當前分類+當前搜索進行對比 對比的結果 是 當前作品需要對 所有作品列表數據 、分類列表數據 和搜索後的列表數據 進行重新排列顯示
     * @param workList
     */
    private void rebuildAllWorkList(List<WorkInfo> workList){
        // 拷貝一份 列表
        List<WorkInfo> copyList = new ArrayList<>();
        // Regenerates all three lists from workList after one work was added or replaced; work on
        // a copy keeps the source from being cleared when workList is mAllWorkList itself.
        if (!CollectionUtils.isEmpty(workList)) {
            copyList.addAll(workList);
        }
        List<WorkInfo> classificationWorkList = new ArrayList<>();
        List<WorkInfo> searchWorkList = new ArrayList<>();
        // Every work matching the selected category goes into the category list as a clone; with
        // no keyword every work also goes into the search list as a clone.
        for(WorkInfo workInfo : copyList){
            // 當前選中的分類
             boolean isOK = initMatchClassify(workInfo, mClassifyType);
             if(isOK){
                 classificationWorkList.add(workInfo.clone());
             }
             // 無關鍵字或關鍵字匹配
             if(TextUtils.isEmpty(mSearchKeyword)){
                 searchWorkList.add(workInfo.clone());
             }
        }
        // With a keyword, only works whose showName contains it are added, as highlighted clones,
        // across all categories.
        if (!TextUtils.isEmpty(mSearchKeyword)) {
            searchWorkList.addAll(searchListByKeyword(copyList, mSearchKeyword));
        }
        /**根據類型，和排序方式移動作品列表順序*/
        initSortWork(copyList, mSortType);
        if (mAllWorkList == null) {
            mAllWorkList = new ArrayList<>(copyList);
        } else {
            mAllWorkList.clear();
            mAllWorkList.addAll(copyList);
        }
        /**根據類型，和排序方式移動作品列表順序*/
        initSortWork(classificationWorkList, mSortType);
        if (mClassifyWorkList == null) {
            mClassifyWorkList = new ArrayList<>(classificationWorkList);
        } else {
            mClassifyWorkList.clear();
            mClassifyWorkList.addAll(classificationWorkList);
        }
        /**排序*/
        initSortWork(searchWorkList, LocalWorkConfig.SortType.Time);
        if (mSearchWorkList == null) {
            mSearchWorkList = new ArrayList<>(searchWorkList);
        } else {
            mSearchWorkList.clear();
            mSearchWorkList.addAll(searchWorkList);
        }
        isSourceSortClassifyKeywordChange = false;
    }

    /**
     * 過濾出 當前選中分類的數據.
     * <p>
     * 1,獲取個別的排序數據,同時,根據類型,移動列表順序,方便修改所有數據
     * <p>
     * 2,通知更新
     *
     * @param tempAllWorkList 源數據
     */
    private void initWorkInfo(List<WorkInfo> tempAllWorkList) {

        // Decorates each loaded work, builds the category list of clones, stores the full list and
        // posts the category list to the UI; the order is the query's order.
        List<WorkInfo> classifyLists = new ArrayList<>();
        /**各個分類的作品信息*/
        if (tempAllWorkList != null) {
            // Resources are needed for the fallback names, so a cleared Context is replaced with
            // the application context.
            Context context = mContext.get();
            context = context == null ? BaseApplication.getContext() : context;
            LocalWorkConfig.ClassifyType currentType = mClassifyType;
            for (WorkInfo workInfo : tempAllWorkList) {
                MoodDraftParamsEntity paramsEntity = initMemoryWork(workInfo);
                initWorkInfoShowInfo(context, workInfo, paramsEntity);
                // 对比当前分类
                boolean isOK = initMatchClassify(workInfo, currentType);
                if(isOK){
                    // Clones go into the category list so later span changes on them do not alter
                    // the full list's entries.
                    classifyLists.add(workInfo.clone());
                }
            }
        }
        /**如果是全部選項,重寫分類的所有作品數量*/
        if (mClassifyType == LocalWorkConfig.ClassifyType.All) {
            // Counts are rebuilt only when All is selected, since only then does classifyLists
            // hold every work; e.g. works of types 4, 4 and 2 give Sing 2, Say 1 and All 3. Under
            // any other category the earlier counts stay.
            initialCurrentWorkClassify(classifyLists);
        }
        /**初始化當前作品列表數據*/
        mAllWorkList = tempAllWorkList == null ? null : new ArrayList<>(tempAllWorkList);
        /**根據類型，和排序方式移動作品列表順序*/
        mClassifyWorkList = new ArrayList<>(classifyLists);
        // A reload ends any active search, so the screen returns to the category view.
        mSearchKeyword = null;
        mSearchWorkList = null;
        isSourceSortClassifyKeywordChange = false;
        // The posted list is classifyLists itself, while mClassifyWorkList is a separate copy of
        // it.
        new Task(MSG_UI_UPDATE_ALL_VIEW, this, classifyLists).postToUI();
    }

    /**
     * 根据作品类型进行过滤
     * @param work
     * @param classifyType
     */
    private boolean initMatchClassify(WorkInfo work,LocalWorkConfig.ClassifyType classifyType) {
        // All matches every work; Sing is type 4, Create 3, Room 5, Play 6, Say 2, Mv uses isMV,
        // Chorus is ext 1 or 2, and any other category takes type 1. A type 4 work with ext 2
        // matches Sing and Chorus but not Say.
        boolean matchClassify = true;
        if (classifyType != LocalWorkConfig.ClassifyType.All) {
            matchClassify = false;
            switch (classifyType) {
                case Sing:
                    if (work.getWorkType() == 4) {
                        matchClassify = true;
                    }
                    break;
                case Create:
                    if (work.getWorkType() == 3) {
                        matchClassify = true;
                    }
                    break;
                case Mv:
                    if (work.isMV) {
                        matchClassify = true;
                    }
                    break;
                case Room:
                    if (work.getWorkType() == 5) {
                        matchClassify = true;
                    }
                    break;
                case Play:
                    if (work.getWorkType() == 6) {
                        matchClassify = true;
                    }
                    break;
                case Say:
                    if (work.getWorkType() == 2) {
                        matchClassify = true;
                    }
                    break;
                case Chorus:
                    if (work.getWorkTypeExt() == 2
                            || work.getWorkTypeExt() == 1) {
                        matchClassify = true;
                    }
                    break;
                default:
                    if (work.getWorkType() == 1) {
                        matchClassify = true;
                    }
                    break;
            }
        }
        return matchClassify;
    }

    /**
     * Builds showName and showModel for the list row; showName is later searched and highlighted.
     */
    private void initWorkInfoShowInfo(Context context, WorkInfo workInfo, MoodDraftParamsEntity paramsEntity) {
        // A non-empty title takes priority over any song or accompaniment name.
        boolean isWorkTitleReplaced = !TextUtils.isEmpty(workInfo.getTitles());
        String showName;
        String showModel;
        String songName = workInfo.getSongName();
        String accompanyIdStr = workInfo.getAccompanyId();

        int accompanyId = -1;
        boolean isNumAccompanyId = true;
        // Any parse failure, such as null or a non-numeric id, makes the name come from
        // LangManager's conversion of the song name instead of AccompanyConfig.
        try {
            accompanyId = Integer.parseInt(accompanyIdStr);
        } catch (Exception e) {
            isNumAccompanyId = false;
        }

        if (isWorkTitleReplaced) {
            showName = workInfo.getTitles();
            // A type 3 work without a cover shows the a cappella label even when it has a title.
            if (workInfo.getWorkType() == 3 && !paramsEntity.hasCover) {
                showName = context.getString(R.string.accapella);
            }
        } else {
            if (isNumAccompanyId) {
                // 转换伴奏或者歌手歌名
                showName = AccompanyConfig.getConvertAccompanyOrSingerName(accompanyId, songName);
            } else {
                showName = LangManager.instance().convertString(songName);
            }
            // With no song name, types 5, 6 and the default case get a fixed label plus the create
            // time in MMddHHmm form; type 3 gets just the a cappella label.
            if (TextUtils.isEmpty(showName)) {
                // 未替换为歌名
                if (workInfo.getWorkType() == 5) {
                    showName = context.getResources().getString(R.string.work_box_cache_name_room) + TimeFormat.getTime(workInfo.getCreateTime(), TimeFormat.Pattern.MMddHHmm);
                } else if (workInfo.getWorkType() == 6) {
                    showName = context.getResources().getString(R.string.work_box_cache_name_mood_play) + TimeFormat.getTime(workInfo.getCreateTime(), TimeFormat.Pattern.MMddHHmm);
                } else if (workInfo.getWorkType() == 3) {
                    showName = context.getString(R.string.accapella);
                } else {
                    showName = context.getResources().getString(R.string.work_box_cache_name_mood) + TimeFormat.getTime(workInfo.getCreateTime(), TimeFormat.Pattern.MMddHHmm);
                }
            }
        }
        // Types 1 to 6 each get a mode label; any other type gets an empty string.
        switch (workInfo.getWorkType()) {
            case 1:
                showModel = context.getString(R.string.mood_record_sing);
                break;
            case 2:
                showModel = context.getString(R.string.mood_record_say);
                break;
            case 4:
                showModel = context.getString(R.string.mood_record_accompany);
                break;
            case 5:
                showModel = context.getString(R.string.song_room);
                break;
            case 6:
                showModel = context.getString(R.string.mood_record_music_instrument_accompanied);
                break;
            case 3:
                showModel = context.getString(R.string.mood_record_free);
                break;
            default:
                showModel = "";
                break;
        }

        // The import prefix is added only to generated names, never to a user title.
        if (!isWorkTitleReplaced && workInfo.isLocalImport()) {
            // 本地导入
            showName = context.getString(R.string.selected_import) + showName;
        }
        // Wrapped as a SpannableString so search can set colour spans on the clones' names.
        workInfo.showName = new SpannableString(showName);
        workInfo.showModel = showModel;
    }

    private void addToWorkClassify(LocalWorkConfig.ClassifyType[] array, LocalWorkConfig.ClassifyType type) {
        // A type whose getId() is 3 updates array[2]; ids are 1-based positions in the
        // findAllTypes array.
        array[type.getId() - 1].num += 1;
    }

    private void addToWorkClassify(LocalWorkConfig.ClassifyType[] array, WorkInfo workInfo) {
        changeToWorkClassifyImp(array, workInfo, true);
    }

    private void removeToWorkClassify(LocalWorkConfig.ClassifyType[] array, LocalWorkConfig.ClassifyType type) {
        array[type.getId() - 1].num -= 1;
    }

    private void removeToWorkClassify(LocalWorkConfig.ClassifyType[] array, WorkInfo works) {
        changeToWorkClassifyImp(array, works, false);
    }

    /**
     * One work can count toward up to four entries: Mv when isMV, Chorus when ext is 1 or 2,
     * exactly one type entry, and All. An MV duet of type 4 with ext 1 adds one each to Mv,
     * Chorus, Sing and All.
     */
    private void changeToWorkClassifyImp(LocalWorkConfig.ClassifyType[] array, WorkInfo works, boolean isAdd) {
        LocalWorkConfig.ClassifyType classify;
        if (works.isMV) {
            if (isAdd) {
                addToWorkClassify(array, LocalWorkConfig.ClassifyType.Mv);
            } else {
                removeToWorkClassify(array, LocalWorkConfig.ClassifyType.Mv);
            }
        }
        if (works.getWorkTypeExt() == 1 || works.getWorkTypeExt() == 2) {
            if (isAdd) {
                addToWorkClassify(array, LocalWorkConfig.ClassifyType.Chorus);
            } else {//取消添加合唱作品
                removeToWorkClassify(array, LocalWorkConfig.ClassifyType.Chorus);
            }
        }
        // Type 1 and any type not listed here count as Other.
        switch (works.getWorkType()) {
            case 4:
                classify = LocalWorkConfig.ClassifyType.Sing;
                break;
            case 2:
                classify = LocalWorkConfig.ClassifyType.Say;
                break;
            case 3:
                classify = LocalWorkConfig.ClassifyType.Create;
                break;
            case 5:
                classify = LocalWorkConfig.ClassifyType.Room;
                break;
            case 6:
                classify = LocalWorkConfig.ClassifyType.Play;
                break;
            default:
                classify = LocalWorkConfig.ClassifyType.Other;
                break;
        }
        if (isAdd) {
            addToWorkClassify(array, classify);
        } else {//取消作品
            removeToWorkClassify(array, classify);
        }

        if (isAdd) {
            addToWorkClassify(array, LocalWorkConfig.ClassifyType.All);
        } else {// 取消添加全部作品
            removeToWorkClassify(array, LocalWorkConfig.ClassifyType.All);
        }
    }

    @Override
    public void initialCurrentWorkClassify(List<WorkInfo> allWorks) {
        // Counts into a fresh array and swaps the reference only when done, so readers see either
        // the old or the new counts. A null or empty list leaves counts as findAllTypes returns
        // them.
        synchronized (mClassifyLock) {
            LocalWorkConfig.ClassifyType[] tempArray = LocalWorkConfig.ClassifyType.findAllTypes();
            if (allWorks != null && allWorks.size() > 0) {
                for (WorkInfo works : allWorks) {
                    addToWorkClassify(tempArray, works);
                }
            }
            mClassifyTypes = tempArray;
        }
    }

    @Override
    public List<LocalWorkConfig.ClassifyType> provideCurrentLocalWorkClassify() {
        List<LocalWorkConfig.ClassifyType> result = new ArrayList<>();
        // Only categories with at least one work are returned, in array order, so empty categories
        // are hidden.
        if (!CollectionUtils.isEmpty(mClassifyTypes)) {
            for (LocalWorkConfig.ClassifyType type : mClassifyTypes) {
                if (type != null && type.num > 0) {
                    result.add(type);
                }
            }
        }
        return result;
    }

    @Override
    public LocalWorkConfig.ClassifyType provideCurrentSelectedLocalWorkClassify() {
        return mClassifyType;
    }

    @Override
    public void changeCurrentSelectedLocalWorkClassify(LocalWorkConfig.ClassifyType selectedClassify) {
        // Picking the current category does nothing; otherwise the list is re-read from the
        // database rather than filtered in memory.
        if (mClassifyType != selectedClassify) {
            isSourceSortClassifyKeywordChange = true;
            mClassifyType = selectedClassify;
            if (mClassifyType != null) {
                mClassifyType.setSelected();
            }
            new Task(MSG_BG_QUERY_ALL_INFO, this).postToBackground();
        }
    }

    @Override
    public LocalWorkConfig.SortType provideCurrentSelectedLocalWorkSort() {
        return mSortType;
    }

    @Override
    public void changeCurrentSelectedLocalWorkSort(LocalWorkConfig.SortType selectedSort) {
        // A new sort triggers a full reload, since the database query itself orders by the chosen
        // column.
        if (mSortType != selectedSort) {
            isSourceSortClassifyKeywordChange = true;
            mSortType = selectedSort;
            new Task(MSG_BG_QUERY_ALL_INFO, this).postToBackground();
        }
    }

    @Override
    public void searchClick(CharSequence charSequence) {
        // Repeating the same keyword does nothing; a new one is stored before the background
        // search runs.
        String keyword = charSequence.toString();
        if (!TextUtils.equals(mSearchKeyword, keyword)) {
            isSourceSortClassifyKeywordChange = true;
            mSearchKeyword = keyword;
            new Task(MSG_SEARCH_INFO, this, keyword).postToBackground();
        }
    }

    @Override
    public void searchClearClick() {
        // Shows the category list directly on the UI thread without a background step;
        // mSearchWorkList keeps its old contents.
        if (mSearchKeyword != null) {
            isSourceSortClassifyKeywordChange = true;
            mSearchKeyword = null;
            new Task(MSG_UI_UPDATE_ALL_VIEW, this, mClassifyWorkList).postToUI();
        }
    }

    @Override
    public AccompanyInfo getAccompanyInfo(int accompanyId) {
        // Delegates straight to the DAO on the calling thread.
        return workInfoDao.getAccompanyInfo(accompanyId);
    }

    @Override
    public AccompanyInfo getImportAccompanyInfo(int accompanyId) {
        // Delegates straight to the DAO on the calling thread.
        return workInfoDao.getImportAccompanyInfo(accompanyId);
    }

    private boolean searchByKeyword(WorkInfo workInfo, String keyword) {
        String showName = workInfo.showName.toString().toLowerCase(Locale.ROOT);
        int i = showName.indexOf(keyword.toLowerCase(Locale.ROOT));
        if (i >= 0) {
            WorkInfo clone = workInfo.clone();
            ForegroundColorSpan sp = new ForegroundColorSpan(ContextCompat.getColor(mContext.get(), R.color.main_red));
            clone.showName.setSpan(sp, i, i + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return true;
        }
        return false;
    }

    private List<WorkInfo> searchListByKeyword(List<WorkInfo> allWork, String keyword) {
        // Matches by case-insensitive substring on showName, both sides lowered with Locale.ROOT.
        // For showName "My Song" and keyword "song" the hit is at 3 and the clone gets a red span
        // over 3 to 7.
        if (allWork != null && allWork.size() > 0 && !TextUtils.isEmpty(keyword)) {
            List<WorkInfo> result = new ArrayList<>();
            ForegroundColorSpan sp;
            for (WorkInfo workInfo : allWork) {
                boolean containKeyword;
                String showName = workInfo.showName.toString().toLowerCase(Locale.ROOT);
                int i = showName.indexOf(keyword.toLowerCase(Locale.ROOT));
                containKeyword = i >= 0;
                if (containKeyword) {
                    // The span goes on a clone so the source work's name keeps no highlight.
                    WorkInfo clone = workInfo.clone();
                    Context context = mContext.get();
                    sp = new ForegroundColorSpan(ContextCompat.getColor(context == null ? BaseApplication.getContext() : context, R.color.main_red));
                    clone.showName.setSpan(sp, i, i + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    result.add(clone);
                }
            }
            return result;
        }
        // With an empty list or empty keyword the input list itself is returned, not a copy.
        return allWork;
    }

    /**
     * 解析 json串,主要是获取草稿作品的分数
     */
    private MoodDraftParamsEntity initMemoryWork(WorkInfo workInfo) {
        // Parses the draft's stored parameters to get its score, cover and MV flags.
        MoodDraftParamsEntity paramsEntity = MoodDraftUtils.parseMoodScore(workInfo);
        // Score and level are set only when the parsed parameters carry score materials; otherwise
        // the work keeps its earlier values.
        if (paramsEntity.score != null && paramsEntity.score.scoreMaterials != null) {
            workInfo.draftScore = paramsEntity.score.scoreMaterials.pitchScore;
            workInfo.level = paramsEntity.score.scoreLevel;
        }
        // isMV is always overwritten, which the Mv category match and counts rely on.
        workInfo.isMV = paramsEntity.isMv;
        return paramsEntity;
    }

    /**根据排序方式对作品列表数据进行排序（降序）*/
    private void initSortWork(List<WorkInfo> works, LocalWorkConfig.SortType sortType) {
        // Sorts in place, largest first; a null or empty list or a null sort type leaves the list
        // unchanged. Storage compares size, then newer update time; e.g. sizes 10 and 20 put 20
        // first, and equal sizes put the later updateTime first.
        if (!CollectionUtils.isEmpty(works) && sortType != null) {
            Collections.sort(works, (o1, o2) -> {
                // Null entries sort after all non-null ones.
                if (o1 == null && o2 == null) {
                    return 0;
                } else if (o1 != null && o2 != null) {
                    long result = 0;
                    switch (sortType) {
                        case Storage:
                            result = o1.getWorkSize() - o2.getWorkSize();
                            if (result > 0) {
                                return -1;
                            } else if (result < 0) {
                                return 1;
                            }
                            result = o1.getUpdateTime() - o2.getUpdateTime();
                            if (result > 0) {
                                return -1;
                            } else if (result < 0) {
                                return 1;
                            }
                            break;
                        default:
                            result = o1.getUpdateTime() - o2.getUpdateTime();
                            if (result > 0) {
                                return -1;
                            } else if (result < 0) {
                                return 1;
                            }
                            break;
                    }
                    return 0;
                } else if (o1 == null) {
                    return 1;
                }
                return -1;
            });
        }
    }

    private void removeWorkInfoInArrayList(List<WorkInfo> lists, WorkInfo workInfo) {
        // A null or empty list or a null work leaves the list unchanged.
        if (CollectionUtils.isEmpty(lists) || workInfo == null) {
            return;
        }
        int size = lists.size();
        // Stops after the first removal, so the cached size is never used past the shortened list.
        for (int i = 0; i < size; i++) {
            WorkInfo temp = lists.get(i);
            if (temp != null && temp.getId() == workInfo.getId()) {
                lists.remove(i);
                break;
            }
        }
    }

}
