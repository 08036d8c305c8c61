/*
 * Builds the sprite layers for a dressed-up character, called a doll, and keeps their image and
 * effect files on disk up to date. init copies the bundled "cos" assets to storage and loads
 * default items into mDefaultItemsMap. buildDrawItemsWithDoll looks up the requested items and
 * drops those the listener rejects. It gives each item local paths, reports a first
 * DollItemsBuildInfo at once, and starts downloads for missing or stale slices and one effect.
 * Download callbacks post Tasks to WorkHandler, which updates the shared items list and build
 * info, rebuilds the layers and reports again once progress reaches 100. The other public methods
 * look up items, force a refresh of one item's files, or preload the saved outfit.
 */
package com.pelnoren.chunk.app.cosplay.data;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.URLUtil;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.base.Progress;
import com.pelnoren.chunk.app.common.BaseResourceManager;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.cosplay.info.CosPlayInfo;
import com.pelnoren.chunk.app.cosplay.info.DollItemsBuildInfo;
import com.pelnoren.chunk.app.cosplay.info.base.BaseAssistInfo;
import com.pelnoren.chunk.app.cosplay.util.CosPlayConfig;
import com.pelnoren.chunk.app.database.cos.CosplayDaoManager;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.cosplay.resource.CosPlayDressResourceManager;
import com.pelnoren.chunk.controller.activity.cosplay.resource.CosPlayEffectResourceManager;
import com.pelnoren.chunk.model.room.DressInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

/**
 * Process-wide singleton from ins(); the default item map and the three resource managers are
 * shared by every caller.
 */
public final class CosPlayMemoryDataExtManager {

    /**
     * Task type for an upper or lower slice download that finished; WorkHandler reads its params
     * by position.
     */
    private static final int ON_RESOURCE_DOWNLOAD_COMPLETE = 0;
    /**
     * Task type for a finished effect download; its params are the build info, the listener, the
     * resource id and the saved path, which is empty on failure.
     */
    private static final int ON_EFFECT_RESOURCE_DOWNLOAD_COMPLETE = 1;
    /**
     * volatile so the double-checked locking in ins() never hands out a half-built instance.
     */
    private static volatile CosPlayMemoryDataExtManager instance;
    /**
     * Default items parsed from default.json and keyed by item id. They are used as a fallback for
     * ids missing from the database and as filler layers.
     */
    private final SparseArray<BaseAssistInfo> mDefaultItemsMap;

    /**
     * Held by WorkHandler while it handles slice download results, so that results arriving
     * together update the items list and progress counter one at a time.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private CosPlayMemoryDataExtManager() {
        mDefaultItemsMap = new SparseArray<>();
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static CosPlayMemoryDataExtManager ins() {
        if (instance == null) {
            synchronized (CosPlayMemoryDataExtManager.class) {
                if (instance == null) {
                    instance = new CosPlayMemoryDataExtManager();
                }
            }
        }
        return instance;
    }


    /**
     * Must run before any build, because findAvailableDefaultItem and the default fallbacks return
     * nothing while mDefaultItemsMap is empty.
     */
    public synchronized void init(Context context) {
        try {
            //默认资源文件检查是否更新
            boolean isBuildFiles = false;
            // The assets are copied only when at least one listed file is missing on storage; the
            // copy then writes the whole list, not just the missing files.
            String[] cosAssets = context.getAssets().list("cos");
            for (String fileName : cosAssets) {
                File sdFile = new File(CosPlayConfig.getCosPlayDefaultFilePath(), fileName);
                if (!sdFile.exists()) {
                    isBuildFiles = true;
                    break;
                }
            }
            if (isBuildFiles) {
                SDCardUtils.copyAssetsToAppFiles(context, CosPlayConfig.getCosPlayDefaultFilePath(), "cos", cosAssets);
            }
        } catch (IOException e) {
            BuglyManager.report(e);
        }

        // Declared outside the try so the JSONException handler can attach the raw text to the
        // report.
        String json = null;
        try {

            // An empty or missing file returns early, before the map is cleared, so entries from
            // an earlier init stay in place.
            json = SDCardUtils.getTinyFileContent(CosPlayConfig.getCosPlayDefaultFilePath() + File.separator + "default.json");
            if (TextUtils.isEmpty(json)) {
                return;
            }
            // A malformed file throws here, before clear(), which also keeps the previous map.
            JSONArray jsonArray = new JSONObject(json).optJSONArray("defaultConfig");
            // From here the map is replaced: with a parsed but absent "defaultConfig" array it
            // ends up empty.
            mDefaultItemsMap.clear();
            if (jsonArray == null) {
                return;
            }
            // Non-object elements are skipped, and a later entry with the same item id overwrites
            // the earlier one in the SparseArray.
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject optJSONObject = jsonArray.optJSONObject(index);
                if (optJSONObject != null) {
                    BaseAssistInfo baseAssistInfo = new BaseAssistInfo();
                    baseAssistInfo.defaultConfig(optJSONObject);
                    mDefaultItemsMap.put(baseAssistInfo.getItemId(), baseAssistInfo);
                }
            }
        } catch (JSONException e) {
            // The failing text is sent Base64-encoded under "jsonRead"; an empty string is sent
            // when nothing was read.
            HashMap<String, String> map = new HashMap<>(1);
            if (TextUtils.isEmpty(json)) {
                map.put("jsonRead", "");
            } else {
                map.put("jsonRead", Base64Utils.encode(json));
            }
            LogApi.ins().report(e, "CosPlay", map);
        }
    }

    /**
     * Empties the defaults without holding this monitor; builds after this get no default layers
     * until init runs again.
     */
    public void clear() {
        mDefaultItemsMap.clear();
    }


    /**
     * Id 0 and a null context both mean "no item"; otherwise each call opens a new
     * CosplayDaoManager for a single database lookup.
     */
    public synchronized BaseAssistInfo findItem(Context context, int itemId) {
        if (itemId == 0 || context == null) {
            return null;
        }
        return new CosplayDaoManager(context).findItem(itemId);
    }


    /**
     * Same lookup as findItem, but the item also gets its local slice paths from both slice
     * managers; effect paths are not bound here.
     */
    public synchronized BaseAssistInfo findItemWithResourcePath(Context context, int itemId) {
        if (itemId == 0 || context == null) {
            return null;
        }
        BaseAssistInfo baseAssistInfo = new CosplayDaoManager(context).findItem(itemId);
        if (baseAssistInfo != null) {
            ArrayList<BaseAssistInfo> temp = new ArrayList<>(1);
            temp.add(baseAssistInfo);
            // The managers take lists, so the single item is wrapped in a one-element list.
            upResourceManager.bindResourceFilePath(temp);
            downResourceManager.bindResourceFilePath(temp);
        }
        return baseAssistInfo;
    }


    /**
     * A null id array or context returns null rather than an empty list, so callers must check for
     * null.
     */
    public synchronized List<BaseAssistInfo> findItems(Context context, int... itemIds) {
        if (itemIds == null || context == null) {
            return null;
        }
        return new CosplayDaoManager(context).findItems(itemIds);
    }


    /**
     * Unlike the other finders this one has no null checks and passes the context and ids straight
     * to the DAO.
     */
    public synchronized SparseArray<BaseAssistInfo> findSparseArrayItems(Context context, int... itemIds) {
        return new CosplayDaoManager(context).findSparseArrayItems(itemIds);
    }


    /**
     * Called once by updateResultForce when every started refresh has reported, or at once when
     * nothing was started.
     */
    public interface ItemResourceUpdateListener {
        void onNext();
    }

    /******************************************************************************
     * 构建部分                                                                     *
     ******************************************************************************/
    public interface IBuildListener {
        /**
         * Asked once per loaded item; returning false drops that item from the build before any
         * paths are bound or downloads counted.
         */
        boolean isCategoryNeeded(int category);

        /**
         * Can be called more than once for one build: once at once, then again each time a
         * download result brings progress to 100.
         */
        void onBuild(DollItemsBuildInfo dollItemsBuildInfo);
    }

    /**
     * Manager for upper slices; it binds and downloads the files behind getUpperSliceUrl, as the
     * calls below pair them.
     */
    private final CosPlayDressResourceManager upResourceManager = new CosPlayDressResourceManager(true);
    private final CosPlayDressResourceManager downResourceManager = new CosPlayDressResourceManager(false);
    /**
     * Shared effect manager. updateResultForce builds a separate manager with true for preview
     * images.
     */
    private final CosPlayEffectResourceManager effectResourceManager = new CosPlayEffectResourceManager(false);
    /**
     * Created with this instance and handed to every download Task, so results come back through
     * WorkHandler.handler.
     */
    private final WorkHandler workHandler = new WorkHandler(this);


    /**
     * An empty or null id list reports an empty build with zero counts. Otherwise the listener
     * gets a first result before any download ends, and results that arrive later are reported
     * through WorkHandler.
     */
    public synchronized void buildDrawItemsWithDoll(Context context, final int gender, boolean useDefaultItem, final IBuildListener listener, int... itemId) {
        if (itemId == null || itemId.length == 0) {
            // 当前没有装扮（防呆处理）
            listener.onBuild(new DollItemsBuildInfo(new ArrayList<CosPlayInfo>(), null, 0, 0, false));
            return;
        }
        LogUtil.d("CosPlayManager", "需要获取装扮件数:" + itemId.length);

        // The result keeps the order of the requested ids and only items whose gender matches.
        // Defaults stand in for missing ids when useDefaultItem is set.
        final List<BaseAssistInfo> items = findGenderAvailableItems(context, gender, useDefaultItem, itemId);
        //过滤掉 该进场不需要的服装

        if (listener != null) {
            // Uses an explicit iterator so items can be removed while walking the list; null
            // entries are removed without asking the listener.
            for (Iterator<BaseAssistInfo> iterator = items.iterator(); iterator.hasNext(); ) {
                BaseAssistInfo item = iterator.next();
                //item 数据加载错误（防呆）
                if (item == null) {
                    iterator.remove();
                    continue;
                }
                //该进场不需要 进行过滤
                if (!listener.isCategoryNeeded(item.getCategoryId())) {
                    // Only categories the listener asks for stay; the removed items get no paths,
                    // downloads or layers.
                    iterator.remove();
                }
            }
        }
        // Only the first item in list order that has an effect is used; with the config flag set
        // no effect is bound, counted or downloaded.
        final BaseAssistInfo effectAssistInfo;
        if (!CosPlayConfig.hideOthersDressEffect()) {
            BaseAssistInfo temp = null;
            for (BaseAssistInfo item : items) {
                if (item != null && item.hasEffect()) {
                    temp = item;
                    break;
                }
            }
            effectAssistInfo = temp;
        } else {
            effectAssistInfo = null;
        }
        LogUtil.d("CosPlayManager", "已需要获取装扮件数:" + items.size());
        // Paths must be bound before the checks below, which treat an empty local path as "needs
        // download".
        this.upResourceManager.bindResourceFilePath(items);   //为其绑定资源路径
        this.downResourceManager.bindResourceFilePath(items);   //为其绑定资源路径
        if (effectAssistInfo != null) {
            // 绑定路径
            this.effectResourceManager.bindEffectResourcePath(effectAssistInfo);
        }

        //资源需下载数量
        float needDownLoadResourceCount = 0;
        //资源已下载
        int downloadResourceCount = 0;

        // needDownLoadResourceCount is the total number of resources with a URL, and
        // downloadResourceCount counts those already on disk. For example, one item with both
        // slice URLs where only the lower file exists, plus an effect with a fresh file, gives
        // totals of 3 and 2, and the item goes into upperDownLoadItems.
        boolean needEffectResourceDownload = false;
        final ArrayList<BaseAssistInfo> upperDownLoadItems = new ArrayList<>();
        final ArrayList<BaseAssistInfo> lowerDownLoadItems = new ArrayList<>();

        // Each item with both slice URLs adds 2 to the total. An item with neither URL adds
        // nothing, though its default upper path may still be filled in below.
        for (BaseAssistInfo item : items) {
            LogUtil.d("CosPlayManager", "AssistInfo:\n"
                    + " ID:" + item.getItemId() + "\n"
                    + " UP url:" + item.getUpperSliceUrl() + "\t up Path:" + item.getUpperSlicePath() + "\n"
                    + " down url:" + item.getLowerSliceUrl() + "\t down path:" + item.getLowerSlicePath());

            //下图资源下载判定
            if (!TextUtils.isEmpty(item.getLowerSliceUrl())) {
                // A lower slice is downloaded when its local path is empty or flagged old;
                // otherwise it already counts as loaded.
                needDownLoadResourceCount++;
                if (TextUtils.isEmpty(item.getLowerSlicePath()) || item.isLowerResourceIsOld()) {
                    LogUtil.d("CosPlayManager", "加入下载 :ID:" + item.getItemId() + "\t UP.");
                    lowerDownLoadItems.add(item);
                } else {
                    LogUtil.d("CosPlayManager", "构建参数:"
                            + "ID:" + item.getItemId() + "\t UP 已下载");
                    downloadResourceCount++;
                }
            }
            //上图资源下载判定
            if (!TextUtils.isEmpty(item.getUpperSliceUrl())) {
                // The upper slice follows the same rule and goes into its own list, because uppers
                // and lowers go to different managers.
                needDownLoadResourceCount++;
                if (TextUtils.isEmpty(item.getUpperSlicePath()) || item.isUpperResourceIsOld()) {
                    LogUtil.d("CosPlayManager", "加入下载 :ID:" + item.getItemId() + "\t down.");
                    upperDownLoadItems.add(item);
                } else {
                    LogUtil.d("CosPlayManager", "构建参数:"
                            + "ID:" + item.getItemId() + "\t down 已下载.");
                    downloadResourceCount++;
                }
            }

            //默认装扮的上图路径补全
            BaseAssistInfo baseAssistInfo = mDefaultItemsMap.get(item.getItemId());
            // For an item that also exists in the defaults, an empty upper path takes the
            // default's path, and the layer builder can then use it. The counters above are not
            // changed.
            if (baseAssistInfo != null) {
                String upperSlicePath = baseAssistInfo.getUpperSlicePath();
                if (!TextUtils.isEmpty(upperSlicePath)) {
                    if (TextUtils.isEmpty(item.getUpperSlicePath())) {
                        item.setUpperSlicePath(upperSlicePath);
                    }
                }
            }
        }

        //特效资源是否需要下载
        String effectResourceUrl = null;
        // The effect counts toward the total only when it has a URL, and it is downloaded on the
        // same empty-or-old rule as the slices.
        if (effectAssistInfo != null) {
            effectResourceUrl = effectAssistInfo.getResourceUrl();
            if (!TextUtils.isEmpty(effectResourceUrl)) {
                needDownLoadResourceCount++;
                if (TextUtils.isEmpty(effectAssistInfo.getResourcePath()) || effectAssistInfo.isEffectResourceIsOld()) {
                    needEffectResourceDownload = true;
                } else {
                    downloadResourceCount++;
                }
            }
        }

        // The first layer list is built from whatever local paths exist now; missing slices are
        // simply left out until their downloads finish.
        final ArrayList<CosPlayInfo> temp = new ArrayList<>();
        getDollItemsBuildInfo(gender, temp, items, useDefaultItem);
        // The last flag starts false and is set to true below as soon as any slice download is
        // started.
        final DollItemsBuildInfo dollItemsBuildInfo = new DollItemsBuildInfo(temp, effectAssistInfo, downloadResourceCount, needDownLoadResourceCount, false);

        LogUtil.d("CosPlayManager", "需要下载的"
                + " 总资源数: "
                + "上:" + upperDownLoadItems.size()
                + "\t 下:" + lowerDownLoadItems.size()
                + "\t effect:" + needEffectResourceDownload);

        // Every item in the list is handed to the upper manager in one call, and each reported
        // result turns into one Task.
        if (!CollectionUtils.isEmpty(upperDownLoadItems)) {
            //上图资源下载
            dollItemsBuildInfo.setHasUpdate(true);
            // The "normal" tag is passed with every download started by a build; "im" is used by
            // updateResultForce and "preload" by prepareResource.
            upResourceManager.tryUpdateResult(upperDownLoadItems, new BaseResourceManager.IResourcedOnlineLoadListener() {
                @Override
                public void onResourceStartDownload(String resourceId) {
                    LogUtil.d("CosPlayManager", "Upper->onResourceStartDownload--->:" + resourceId);
                }

                @Override
                public void onNetResourceDownloadSuccess(String resourceId, File resourcePath, boolean isFromFile) {
                    LogUtil.d("CosPlayManager", resourceId + " Upper 成功->资源加载进度:" + dollItemsBuildInfo.getResourceProgress() + "/" + dollItemsBuildInfo.getResourceAllProgress());
                    // Success params: true, false for the upper slice, resource id, saved path,
                    // build info, gender, items, useDefaultItem, listener, which is 9 in all as
                    // WorkHandler expects.
                    new Task(ON_RESOURCE_DOWNLOAD_COMPLETE, workHandler, true, false, resourceId, resourcePath.getAbsolutePath(), dollItemsBuildInfo, gender, items, useDefaultItem, listener).postToBackground();
                }

                @Override
                public void onNetResourceDownloadFailed(String resourceId, String msg) {
                    LogUtil.d("CosPlayManager", resourceId + " Upper 失败->资源加载进度:" + dollItemsBuildInfo.getResourceProgress() + "/" + dollItemsBuildInfo.getResourceAllProgress());
                    // Failure params: false, build info, gender, items, useDefaultItem, listener,
                    // which is 6 in all. Progress still advances, so one failed download does not
                    // block completion.
                    new Task(ON_RESOURCE_DOWNLOAD_COMPLETE, workHandler, false, dollItemsBuildInfo, gender, items, useDefaultItem, listener).postToBackground();
                }
            }, "normal");

        }
        // Lower downloads mark the build as updated in the same way and run alongside the upper
        // ones.
        if (!CollectionUtils.isEmpty(lowerDownLoadItems)) {
            dollItemsBuildInfo.setHasUpdate(true);
            //下图资源下载
            downResourceManager.tryUpdateResult(lowerDownLoadItems, new BaseResourceManager.IResourcedOnlineLoadListener() {
                @Override
                public void onResourceStartDownload(String resourceId) {
                    LogUtil.d("CosPlayManager", "Lower  onResourceStartDownload--->:" + resourceId);
                }

                @Override
                public void onNetResourceDownloadSuccess(String resourceId, File resourcePath, boolean isFromFile) {
                    LogUtil.d("CosPlayManager", resourceId + " Lower 成功->资源加载进度:" + dollItemsBuildInfo.getResourceProgress() + "/" + dollItemsBuildInfo.getResourceAllProgress());
                    // Same 9-value layout as the upper success, with true in the second slot so
                    // WorkHandler writes the lower path.
                    new Task(ON_RESOURCE_DOWNLOAD_COMPLETE, workHandler, true, true, resourceId, resourcePath.getAbsolutePath(), dollItemsBuildInfo, gender, items, useDefaultItem, listener).postToBackground();
                }

                @Override
                public void onNetResourceDownloadFailed(String resourceId, String msg) {
                    LogUtil.d("CosPlayManager", resourceId + " Lower 失败->资源加载进度:" + dollItemsBuildInfo.getResourceProgress() + "/" + dollItemsBuildInfo.getResourceAllProgress());
                    // The failure layout carries no slice flag, so upper and lower failures are
                    // handled the same way.
                    new Task(ON_RESOURCE_DOWNLOAD_COMPLETE, workHandler, false, dollItemsBuildInfo, gender, items, useDefaultItem, listener).postToBackground();
                }
            }, "normal");
        }

        // Only the single chosen effect is downloaded, keyed by its item id, which comes back as
        // resourceId.
        if (needEffectResourceDownload) {
            //特效下载
            effectResourceManager.downloadResource(effectAssistInfo.getItemId(), effectResourceUrl, new BaseResourceManager.IResourcedOnlineLoadListener() {
                @Override
                public void onResourceStartDownload(String resourceId) {
                    LogUtil.d("CosPlayManager", "effect--onResourceStartDownload--->:" + resourceId);
                }

                @Override
                public void onNetResourceDownloadSuccess(String resourceId, File resourcePath, boolean isFromFile) {
                    // The saved path goes to WorkHandler, which stores it only if the id matches
                    // the build's effect item.
                    new Task(ON_EFFECT_RESOURCE_DOWNLOAD_COMPLETE, workHandler, dollItemsBuildInfo, listener, resourceId, resourcePath.getAbsolutePath()).postToBackground();
                }

                @Override
                public void onNetResourceDownloadFailed(String resourceId, String msg) {
                    LogUtil.d("CosPlayManager", resourceId + " effect 失败->资源加载进度:" + dollItemsBuildInfo.getResourceProgress() + "/" + dollItemsBuildInfo.getResourceAllProgress());
                    // An empty path tells WorkHandler the effect failed; progress still advances.
                    new Task(ON_EFFECT_RESOURCE_DOWNLOAD_COMPLETE, workHandler, dollItemsBuildInfo, listener, resourceId, "").postToBackground();
                }
            }, "normal");
        }
        // Called even while downloads are still running, so the listener first sees a partial
        // build together with its progress counts.
        listener.onBuild(dollItemsBuildInfo);
    }

    /**
     * Static with a weak reference, so pending Tasks do not keep the manager reachable; a
     * collected manager makes results be dropped with a log line.
     */
    static class WorkHandler implements ITaskHandler {

        private final WeakReference<CosPlayMemoryDataExtManager> weakReference;

        public WorkHandler(CosPlayMemoryDataExtManager cosPlayMemoryDataExtManager) {
            weakReference = new WeakReference<>(cosPlayMemoryDataExtManager);
        }

        @Override
        public void handler(Task task, int taskType, Object[] params) {
            // Read once per Task; the rest of the method works on this strong reference.
            CosPlayMemoryDataExtManager cosPlayMemoryDataExtManager = weakReference.get();
            if (cosPlayMemoryDataExtManager == null) {
                LogUtil.d("CosPlayManager", "WorkHandler--->weakReference.get() is null");
                return;
            }
            // The success and failure layouts are told apart by the boolean in the first slot
            // together with the array length, and any other shape is ignored.
            switch (taskType) {
                case ON_RESOURCE_DOWNLOAD_COMPLETE:
                    // The lock is taken before touching the shared items list and released in
                    // finally, so an exception while handling cannot leave it held.
                    cosPlayMemoryDataExtManager.lock.lock();
                    try {
                        if (params != null && params.length > 0) {
                            // A success with a wrong length, or a false first slot, falls through
                            // to the 6-value failure check below.
                            if ((boolean) params[0] && params.length == 9) {
                                // 成功下载
                                boolean lowerSlice = (boolean) params[1];
                                String assistInfoId = (String) params[2];
                                String resourcePath = (String) params[3];
                                DollItemsBuildInfo buildInfo = (DollItemsBuildInfo) params[4];
                                int gender = (int) params[5];
                                List<BaseAssistInfo> items = (ArrayList<BaseAssistInfo>) params[6];
                                boolean useDefaultItem = (boolean) params[7];
                                IBuildListener listener = (IBuildListener) params[8];

                                // Ids are compared as strings because the download layer reports
                                // resource ids as text; only the first matching item is updated.
                                for (BaseAssistInfo item : items) {
                                    // Progress advances only when an item with that id is found; a
                                    // success for an unknown id adds nothing.
                                    if (TextUtils.equals(String.valueOf(item.getItemId()), assistInfoId)) {
                                        if (!lowerSlice) {
                                            // 下载成功的为上图
                                            item.setUpperSlicePath(resourcePath);
                                            item.setUpperResourceIsOld(false);

                                        } else {
                                            // 下载成功的为下图
                                            item.setLowerSlicePath(resourcePath);
                                            item.setLowerResourceIsOld(false);
                                        }
                                        buildInfo.resourceProgressAdd();
                                        break;
                                    }
                                }
                                // The layer list is rebuilt from all items, so the new path takes
                                // effect along with every result applied earlier.
                                ArrayList<CosPlayInfo> temp = new ArrayList<>();
                                cosPlayMemoryDataExtManager.getDollItemsBuildInfo(gender, temp, items, useDefaultItem);
                                buildInfo.setItems(temp);
                                cosPlayMemoryDataExtManager.extracted(buildInfo, listener);
                                return;
                            }
                            // A failure changes no paths: progress advances and the list is
                            // rebuilt from the current paths.
                            if (params.length == 6) {
                                // 下载失败
                                DollItemsBuildInfo buildInfo = (DollItemsBuildInfo) params[1];
                                buildInfo.resourceProgressAdd();
                                int gender = (int) params[2];
                                List<BaseAssistInfo> items = (ArrayList<BaseAssistInfo>) params[3];
                                boolean useDefaultItem = (boolean) params[4];
                                IBuildListener listener = (IBuildListener) params[5];
                                ArrayList<CosPlayInfo> temp = new ArrayList<>();
                                cosPlayMemoryDataExtManager.getDollItemsBuildInfo(gender, temp, items, useDefaultItem);
                                buildInfo.setItems(temp);
                                cosPlayMemoryDataExtManager.extracted(buildInfo, listener);
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // Exceptions caught above are swallowed, and the unlock here runs after
                        // either result.
                        cosPlayMemoryDataExtManager.lock.unlock();
                    }
                    break;
                // This case runs without the lock; it only touches the build info and the single
                // effect item.
                case ON_EFFECT_RESOURCE_DOWNLOAD_COMPLETE:
                    if (params != null && params.length == 4) {
                        DollItemsBuildInfo itemsBuildInfo = (DollItemsBuildInfo) params[0];
                        IBuildListener listener = (IBuildListener) params[1];
                        // Progress advances before the id check, so even a mismatched or failed
                        // effect moves the build toward completion.
                        itemsBuildInfo.resourceProgressAdd();
                        String resourceId = (String) params[2];
                        String savedPath = (String) params[3];
                        // The effect item stored in the build info is compared by its id as a
                        // string with the reported resource id.
                        if (TextUtils.equals(String.valueOf(itemsBuildInfo.getItemWithNormalAnimation().getItemId()), resourceId)) {
                            if (!TextUtils.isEmpty(savedPath)) {
                                itemsBuildInfo.getItemWithNormalAnimation().setResourcePath(savedPath);
                                LogUtil.d("CosPlayManager", resourceId + " effect 成功->资源加载进度:" + itemsBuildInfo.getResourceProgress() + "/" + itemsBuildInfo.getResourceAllProgress());
                            } else {
                                LogUtil.d("CosPlayManager", resourceId + " effect 失败->资源加载进度:" + itemsBuildInfo.getResourceProgress() + "/" + itemsBuildInfo.getResourceAllProgress());
                            }
                        } else {
                            LogUtil.d("CosPlayManager", resourceId + " effect 失败->资源加载进度:" + itemsBuildInfo.getResourceProgress() + "/" + itemsBuildInfo.getResourceAllProgress());
                        }
                        // Reports only when progress has reached 100; otherwise the listener waits
                        // for the remaining downloads.
                        cosPlayMemoryDataExtManager.extracted(itemsBuildInfo, listener);
                    }
                    break;
            }
        }
    }

    /**
     * The shared completion check used by every download result. It calls onBuild only when
     * getResourceProgressRatio is 100 or more, so partial results stay quiet.
     */
    private void extracted(DollItemsBuildInfo dollItemsBuildInfo, IBuildListener listener) {
        if (dollItemsBuildInfo.getResourceProgressRatio() >= 100) {
            listener.onBuild(dollItemsBuildInfo);
        }
    }

    /**
     * 构建默认的娃娃
     *
     * @param gender 性别
     * @return ArrayList<CosPlayInfo>
     */
    private ArrayList<CosPlayInfo> buildDefaultDoll(int gender) {
        // For gender 1 the categories are 200, 203 and 204, and for any other gender 100, 103 and
        // 104; category 0 comes last for both.
        ArrayList<CosPlayInfo> tmpInfos = new ArrayList<>();
        BaseAssistInfo defaultAssistInfo = findAvailableDefaultItem(gender, gender == 1 ? 200 : 100);
        appendAvailableAssist(tmpInfos, defaultAssistInfo);
        defaultAssistInfo = findAvailableDefaultItem(gender, gender == 1 ? 203 : 103);
        appendAvailableAssist(tmpInfos, defaultAssistInfo);
        defaultAssistInfo = findAvailableDefaultItem(gender, gender == 1 ? 204 : 104);
        appendAvailableAssist(tmpInfos, defaultAssistInfo);
        // Categories with no matching default are skipped, because appendAvailableAssist ignores a
        // null item.
        defaultAssistInfo = findAvailableDefaultItem(gender, 0);
        appendAvailableAssist(tmpInfos, defaultAssistInfo);
        return tmpInfos;
    }

    /**
     * Deletes the stored upper and effect files for one item, then downloads again each resource
     * whose URL is a network URL, calling the listener once after the last result.
     */
    public void updateResultForce(Context context, int itemId, final ItemResourceUpdateListener itemResourceUpdateListener) {
        BaseAssistInfo baseAssistInfo = findItem(context, itemId);
        if (baseAssistInfo != null) {
            try {
                // Both folder lookups and deletes sit in one try, so a failure is reported and the
                // downloads below still start.
                File upStorage = new File(upResourceManager.getTargetResourceRootPath(String.valueOf(itemId)));
                File effectStorage = new File(effectResourceManager.getTargetResourceRootPath(String.valueOf(itemId)));
                SDCardUtils.delete(upStorage);
                SDCardUtils.delete(effectStorage);
            } catch (Exception e) {
                BuglyManager.report(e);
            }
            // One counter shared by the four possible downloads; success and failure both count,
            // so onNext fires however the downloads end.
            final Progress progress = new Progress();
            BaseResourceManager.IResourcedOnlineLoadListener resourceLoadListener = new BaseResourceManager.IResourcedOnlineLoadListener() {
                @Override
                public void onResourceStartDownload(String resourceId) {

                }

                @Override
                public void onNetResourceDownloadSuccess(String resourceId, File resourcePath, boolean isFromFile) {
                    progress.getProgress().incrementAndGet();
                    updateCallback(progress, itemResourceUpdateListener);
                }

                @Override
                public void onNetResourceDownloadFailed(String resourceId, String msg) {
                    progress.getProgress().incrementAndGet();
                    updateCallback(progress, itemResourceUpdateListener);
                }
            };
            // Only http or https style URLs count. For example, a network upper and effect URL
            // with empty lower and preview give an expected count of 2, and onNext follows the
            // second callback.
            final boolean hasUpper = URLUtil.isNetworkUrl(baseAssistInfo.getUpperSliceUrl());
            final boolean hasLower = URLUtil.isNetworkUrl(baseAssistInfo.getLowerSliceUrl());
            final boolean hasPreview = URLUtil.isNetworkUrl(baseAssistInfo.getResourcePreviewUrl());
            final boolean hasEffect = URLUtil.isNetworkUrl(baseAssistInfo.getResourceUrl());
            // The expected total is set before any download starts, so a callback that comes back
            // at once cannot match a partial count.
            progress.getAllCount().addAndGet((hasUpper ? 1 : 0) + (hasLower ? 1 : 0) + (hasPreview ? 1 : 0) + (hasEffect ? 1 : 0));
            if (hasUpper) {
                upResourceManager.tryUpdateResult(baseAssistInfo, resourceLoadListener, "im");
            }

            if (hasLower) {
                downResourceManager.tryUpdateResult(baseAssistInfo, resourceLoadListener, "im");
            }
            if (hasPreview) {
                // Preview images use a new effect manager built with true rather than the shared
                // one.
                new CosPlayEffectResourceManager(true).tryUpdateResult(baseAssistInfo, resourceLoadListener, "im");
            }
            if (hasEffect) {
                effectResourceManager.tryUpdateResult(baseAssistInfo, resourceLoadListener, "im");
            }
            // This final check covers the case where no URL was a network URL. The expected count
            // is then 0, so onNext fires immediately. An unknown item also calls onNext directly.
            if (progress.getAllCount().get() == 0) {
                itemResourceUpdateListener.onNext();
            }
        } else {
            // An item not found, including id 0 or a null context, moves the caller on without any
            // download.
            itemResourceUpdateListener.onNext();
        }
    }

    /**
     * Preloads files for the given ids with the "preload" tag. Results are ignored, so this only
     * warms the storage for later builds.
     */
    public void prepareResource(Context context, int[] items) {
        List<BaseAssistInfo> baseAssistInfos = findItems(context, items);
        if (baseAssistInfos != null && baseAssistInfos.size() > 0) {
            upResourceManager.bindResourceFilePath(baseAssistInfos);
            downResourceManager.bindResourceFilePath(baseAssistInfos);
            for (BaseAssistInfo assistInfo : baseAssistInfos) {
                effectResourceManager.bindEffectResourcePath(assistInfo);
            }
            // Each list gets an item when the matching URL is set and the local file is missing or
            // old, the same rule the build uses.
            final ArrayList<BaseAssistInfo> needDownLoadUpperResource = new ArrayList<>();
            final ArrayList<BaseAssistInfo> needDownLoadDownResource = new ArrayList<>();
            final ArrayList<BaseAssistInfo> needDownLoadEffectResources = new ArrayList<>();
            for (BaseAssistInfo assistInfo : baseAssistInfos) {
                if (!TextUtils.isEmpty(assistInfo.getUpperSliceUrl())) {
                    if (TextUtils.isEmpty(assistInfo.getUpperSlicePath()) || assistInfo.isUpperResourceIsOld()) {
                        needDownLoadUpperResource.add(assistInfo);
                    }
                }

                if (!TextUtils.isEmpty(assistInfo.getLowerSliceUrl())) {
                    if (TextUtils.isEmpty(assistInfo.getLowerSlicePath()) || assistInfo.isLowerResourceIsOld()) {
                        needDownLoadDownResource.add(assistInfo);
                    }
                }
                if (!TextUtils.isEmpty(assistInfo.getResourceUrl())) {
                    if (TextUtils.isEmpty(assistInfo.getResourcePath()) || assistInfo.isEffectResourceIsOld()) {
                        needDownLoadEffectResources.add(assistInfo);
                    }
                }
            }
            // Shared no-op listener: preload results are neither counted nor reported.
            BaseResourceManager.IResourcedOnlineLoadListener resourcedOnlineLoadListener = new BaseResourceManager.IResourcedOnlineLoadListener() {
                @Override
                public void onResourceStartDownload(String resourceId) {

                }

                @Override
                public void onNetResourceDownloadSuccess(String resourceId, File resourcePath, boolean isFromFile) {

                }

                @Override
                public void onNetResourceDownloadFailed(String resourceId, String msg) {

                }
            };
            // Each manager is called only when its list has work; all three start without waiting
            // for each other.
            if (!CollectionUtils.isEmpty(needDownLoadUpperResource)) {
                upResourceManager.tryUpdateResult(needDownLoadUpperResource, resourcedOnlineLoadListener, "preload");
            }
            if (!CollectionUtils.isEmpty(needDownLoadDownResource)) {
                downResourceManager.tryUpdateResult(needDownLoadDownResource, resourcedOnlineLoadListener, "preload");
            }
            if (!CollectionUtils.isEmpty(needDownLoadEffectResources)) {
                effectResourceManager.tryUpdateResult(needDownLoadEffectResources, resourcedOnlineLoadListener, "preload");
            }
        }
    }

    /**
     * Preloads the user's saved outfit. Null contexts are ignored and only the application context
     * is kept, so no Activity is held by the Task.
     */
    public void prepareResource(Context context) {
        if (context == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            return;
        }
        // On the main looper the work is deferred into a Task posted with postToBackground, which
        // calls this method again with the application context.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // The params check guards against a Task that does not carry exactly one Context.
            new Task(0, (task, taskType, params) -> {
                if (params.length == 1 && params[0] instanceof Context) {
                    prepareResource((Context) params[0]);
                }
            }, applicationContext).postToBackground();
        } else {
            // Reached when not on the main looper; with no saved DressInfo nothing is preloaded.
            DressInfo dressInfo = BaseUserConfig.ins().getCosPlayInfo();
            if (dressInfo != null) {
                prepareResource(applicationContext, dressInfo.getItems());
            }
        }
    }

    /**
     * Called by each updateResultForce callback after it has counted its own result.
     */
    private void updateCallback(Progress progress, ItemResourceUpdateListener itemResourceUpdateListener) {
        // This compares against the full expected count, which is set before any download
        // starts, so only the last finished download matches.
        if (progress.getProgress().get() == progress.getAllCount().get()) {
            itemResourceUpdateListener.onNext();
        }
    }


    /**
     * Fills temp with layers for the given items and then adds defaults. A dress layer (100 or
     * 200) is added when none is available, and category 0 is always added. With useDefaultItem,
     * undercoat and shoes defaults are added by gender.
     */
    private synchronized void getDollItemsBuildInfo(int gender, ArrayList<CosPlayInfo> temp, List<BaseAssistInfo> items, boolean useDefaultItem) {

        boolean hasDress = false;
        boolean hasUnderCoat = false;
        boolean hasShoes = false;
        boolean hasTail = false;

        // Category flags are set only when the item actually produced a layer, so an item whose
        // files are not yet on disk gets a default in its place.
        for (int index = 0; index < items.size(); index++) {
            BaseAssistInfo item = items.get(index);
            if (item != null) {
                boolean available = appendAvailableAssist(temp, item);
                if (available) {
                    if (item.getCategoryId() == 200 || item.getCategoryId() == 100) {
                        hasDress = true;
                    }
                }
                // Undercoat, shoes and tail flags are tracked only when defaults may be added,
                // because only then are they read below.
                if (useDefaultItem) {
                    if (available) {
                        if (item.getCategoryId() == 103 || item.getCategoryId() == 203) {
                            hasUnderCoat = true;
                        }
                    }
                    if (available) {
                        if (item.getCategoryId() == 104 || item.getCategoryId() == 204) {
                            hasShoes = true;
                        }
                    }
                    if (available) {
                        if (item.getCategoryId() == 102) {
                            hasTail = true;
                        }
                    }
                }
            }
        }

        // Gender 1 uses categories 203 and 204; any other gender uses 103 and 104 and skips both
        // when a tail item (102) is worn.
        if (useDefaultItem) {
            if (gender == 1) {
                if (!hasUnderCoat) {
                    BaseAssistInfo item = findAvailableDefaultItem(gender, 203);
                    appendAvailableAssist(temp, item);
                }
                if (!hasShoes) {
                    BaseAssistInfo item = findAvailableDefaultItem(gender, 204);
                    appendAvailableAssist(temp, item);
                }
            } else {
                if (!hasTail) {
                    if (!hasUnderCoat) {
                        BaseAssistInfo item = findAvailableDefaultItem(gender, 103);
                        appendAvailableAssist(temp, item);
                    }
                    if (!hasShoes) {
                        BaseAssistInfo item = findAvailableDefaultItem(gender, 104);
                        appendAvailableAssist(temp, item);
                    }
                }
            }
        }

        // The dress check runs even without useDefaultItem, so a missing dress always falls back
        // to the default 200 or 100.
        if (!hasDress) {
            BaseAssistInfo item = findAvailableDefaultItem(gender, gender == 1 ? 200 : 100);
            appendAvailableAssist(temp, item);
        }

        // The category 0 default for this gender goes last, after every other layer.
        BaseAssistInfo item = findAvailableDefaultItem(gender, 0);
        appendAvailableAssist(temp, item);
    }

    /**
     * Scans the defaults in ascending item id order and returns the first with both the gender and
     * the category; an empty map gives null.
     */
    public synchronized BaseAssistInfo findAvailableDefaultItem(int gender, int type) {
        if (mDefaultItemsMap.size() == 0) {
            return null;
        }

        for (int index = 0; index < mDefaultItemsMap.size(); index++) {
            BaseAssistInfo baseAssistInfo = mDefaultItemsMap.valueAt(index);
            if (baseAssistInfo != null && baseAssistInfo.getGender() == gender && baseAssistInfo.getCategoryId() == type) {
                // Marks the shared map entry as default, so appendAvailableAssist later reads its
                // local paths straight away.
                baseAssistInfo.setDefault(true);
                return baseAssistInfo;
            }
        }
        return null;
    }


    /**
     * Returns a new list even for no ids. A repeated id is looked up again and added again, and
     * ids matching nothing are dropped.
     */
    private synchronized List<BaseAssistInfo> findGenderAvailableItems(Context context, int gender, boolean useDefaultItem, int... items) {
        List<BaseAssistInfo> availableItems = new ArrayList<>();
        if (items == null || items.length <= 0) {
            return availableItems;
        }
        // One database query covers every id; the loop below then walks the ids in the caller's
        // order.
        SparseArray<BaseAssistInfo> baseAssistInfoSparseArray = findSparseArrayItems(context, items);
        for (int itemId : items) {
            BaseAssistInfo baseAssistInfo = baseAssistInfoSparseArray.get(itemId);
            if (baseAssistInfo != null && gender == baseAssistInfo.getGender()) {
                availableItems.add(baseAssistInfo);
            } else if (useDefaultItem) {
                // A default stands in for an id only when that default has the same gender, and it
                // is marked default before it is added.
                BaseAssistInfo baseDefaultInfo = mDefaultItemsMap.get(itemId);
                if (baseDefaultInfo != null && gender == baseDefaultInfo.getGender()) {
                    baseDefaultInfo.setDefault(true);
                    availableItems.add(baseDefaultInfo);
                }
            }
        }
        return availableItems;
    }


    /**
     * Appends 0, 1 or 2 layers for one item and returns whether any were added. For example, a
     * non-default item with both slice URLs but only the upper file on disk adds nothing and
     * returns false.
     */
    private boolean appendAvailableAssist(Collection<CosPlayInfo> outItems, BaseAssistInfo baseAssistInfo) {
        if (baseAssistInfo == null || outItems == null) {
            return false;
        }
        boolean isAvailable;
        // Default items skip the URL check: each non-empty local path becomes a layer on its own,
        // so one file is enough.
        if (baseAssistInfo.isDefault()) {
            isAvailable = false;
            String upPath = baseAssistInfo.getUpperSlicePath();
            if (!TextUtils.isEmpty(upPath)) {
                isAvailable = true;
                outItems.add(new CosPlayInfo(baseAssistInfo.getLayerUpper(), upPath, baseAssistInfo.getSlicePosX(), baseAssistInfo.getSlicePosY()));
            }
            String downPath = baseAssistInfo.getLowerSlicePath();
            if (!TextUtils.isEmpty(downPath)) {
                isAvailable = true;
                outItems.add(new CosPlayInfo(baseAssistInfo.getLayerLower(), downPath, baseAssistInfo.getSlicePosX(), baseAssistInfo.getSlicePosY()));
            }
        } else {
            // For regular items the URLs choose the shape: upper only, lower only, or both layers.
            // Each shape needs every one of its files to be on disk.
            String upPath = baseAssistInfo.getUpperSliceUrl();
            String downPath = baseAssistInfo.getLowerSliceUrl();
            if (!TextUtils.isEmpty(upPath) && TextUtils.isEmpty(downPath)) {
                //服饰图附加到上层
                upPath = baseAssistInfo.getUpperSlicePath();
                if (!TextUtils.isEmpty(upPath)) {
                    isAvailable = true;
                    outItems.add(new CosPlayInfo(baseAssistInfo.getLayerUpper(), upPath, baseAssistInfo.getSlicePosX(), baseAssistInfo.getSlicePosY()));
                } else {
                    isAvailable = false;
                }

            } else if (TextUtils.isEmpty(upPath) && !TextUtils.isEmpty(downPath)) {
                //装备图附加到下层
                downPath = baseAssistInfo.getLowerSlicePath();
                // A lower-only item produces a single layer at its lower layer index.
                if (!TextUtils.isEmpty(downPath)) {
                    isAvailable = true;
                    outItems.add(new CosPlayInfo(baseAssistInfo.getLayerLower(), downPath, baseAssistInfo.getSlicePosX(), baseAssistInfo.getSlicePosY()));
                } else {
                    isAvailable = false;
                }
            } else if (!TextUtils.isEmpty(upPath) && !TextUtils.isEmpty(downPath)) {
                //上下分层
                upPath = baseAssistInfo.getUpperSlicePath();
                // With both URLs set, both local paths must exist before either layer is added, so
                // a half-downloaded item shows nothing.
                downPath = baseAssistInfo.getLowerSlicePath();
                if (!TextUtils.isEmpty(upPath) && !TextUtils.isEmpty(downPath)) {
                    isAvailable = true;
                    outItems.add(new CosPlayInfo(baseAssistInfo.getLayerUpper(), upPath, baseAssistInfo.getSlicePosX(), baseAssistInfo.getSlicePosY()));
                    outItems.add(new CosPlayInfo(baseAssistInfo.getLayerLower(), downPath, baseAssistInfo.getSlicePosX(), baseAssistInfo.getSlicePosY()));
                } else {
                    isAvailable = false;
                }
            } else {
                // An item with no slice URL produces no layer and counts as unavailable.
                isAvailable = false;
            }
        }
        return isAvailable;
    }

    /******************************************************************************
     *  @end 构建部分                                                                 *
     ******************************************************************************/
}
