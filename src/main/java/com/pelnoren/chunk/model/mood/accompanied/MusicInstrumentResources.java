/*
 * Loads per-fingering instrument resources and the bundled animation frames for the accompaniment
 * feature. loadResource first uses the files of the locally installed version if they are present.
 * Otherwise it unzips a cached archive, or downloads one and unzips it, into the folder for the
 * current version. Results reach a ResourceLoadListener; a null listener marks a silent background
 * load. The two fields mLastTask and mLastSilentTask track the latest foreground and silent
 * DownloadTask, so a new load of either kind cancels the previous one. The resource's
 * prepare-downloading flag blocks a second foreground load of the same resource while one is
 * running.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.BitmapUtil;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.ZipUtil;
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentResourceFileGenerator;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import net.lingala.zip4j.exception.ZipException;

import party.xlog.android.sdk.LogApi;

/**
 * 乐器加载资源管理帮助类
 */
public final class MusicInstrumentResources {

    /**
     * Progress reported when loading completes, and also used as the total for every progress
     * callback, so values read as percentages.
     */
    private static final int LOAD_PROGRESS_MAX = 100;
    /**
     * Progress that a load jumps to when a cached zip can go straight to unzipping, which skips
     * the download range.
     */
    private static final int LOAD_PROGRESS_ZIP = 99;
    /**
     * Latest download started with no listener; reference identity with a resource decides whether
     * a silent download is already underway for it.
     */
    private DownloadTask mLastSilentTask;

    /**
     * Lists the sub-entries on the calling thread but deletes them on a background Task; a folder
     * with zero or one entry is left alone because there is nothing older to remove.
     */
    private void cleanOldSubFolder(File path) {
        if (!path.exists()) {
            return;
        }
        LogUtil.d("Clean", "准备清理 " + path.getAbsolutePath());
        final File[] subs = path.listFiles();
        if (subs != null && subs.length > 1) {
            new Task(
                    0,
                    (task, type, subscribe) -> onCleanOldSubFolder(subs))
                    .postToBackground();
        } else {
            LogUtil.d("Clean", "数量小于2,放弃清理 ");
        }
    }

    /**
     * Checks the count again because the array is handed over from cleanOldSubFolder and may be
     * null; with fewer than two entries no deletion happens.
     */
    private void onCleanOldSubFolder(File[] files) {
        if (files == null) {
            return;
        }
        if (files.length < 2) {
            LogUtil.d("Clean", "放弃 子文件夹数量不足" + files.length);
            return;
        }
        // mFileComparator sorts by numeric name, highest first, so index 0 is the newest version
        // and is kept; e.g. folders 3, 10, 7 sort to 10, 7, 3 and 7 and 3 are deleted.
        Arrays.sort(files, mFileComparator);
        for (int i = 1; i < files.length; i++) {
            File f = files[i];
            SDCardUtils.delete(f);
            LogUtil.d("Clean", "移除 " + f.getAbsolutePath());
        }
        LogUtil.d("Clean", "保留 " + files[0].getAbsolutePath());
    }

    /**
     * Latest download started with a listener; cancelCurrentTask cancels it and restLastTask
     * clears it when it finishes.
     */
    private DownloadTask mLastTask;

    /**
     * Returns the string decoded from a fixed Base64 constant; it is used as the zip password both
     * here and in the network task listener.
     */
    private String fuckTheWold() {
        return Base64Utils.decode("MTUyMGE3ZjZlYTQ4ZDM3YmU3N2EzZjFiYmNjMmQxNGM=");
    }

    /**
     * Verifies the archive, then on a background Task extracts it into a temporary folder and
     * renames that folder to the version folder, so the version folder only appears once
     * extraction is complete. fromLocal is passed through to onDownloadSucceed. The zip file is
     * deleted on every path, whether extraction succeeds or fails.
     */
    private <T extends MusicFingeringEntity> void onLoadResourceUnZip(final T resource,
                                                                      final MusicInstrumentResourceFileGenerator generator,
                                                                      final File zipFile,
                                                                      final File targetFolder,
                                                                      final File targetTempFolder,
                                                                      final ResourceLoadListener<T> listener,
                                                                      final boolean fromLocal) {
        final String md5 = resource.getMd5();
        // The MD5 check is skipped only when the resource says to ignore it; an empty expected MD5
        // counts as a mismatch. On failure the listener is called directly on the calling thread,
        // and the corrupt zip is deleted so the next attempt downloads it again.
        if (!resource.ignoreMd5() && (TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(new HashUtils().md5File(zipFile)))) {
            if (listener != null) {
                listener.onDownloadFailed(resource);
                resource.setPrepareDownloading(false);
            }
            SDCardUtils.delete(zipFile);
            return;
        }
        // The outcome stays false unless both folders are non-null, the unzip succeeds and the
        // rename succeeds; any exception is reported to LogApi and leaves it false.
        new Task(-1, (task, type, subscribe) -> {
            boolean unzipResult = false;
            if (targetTempFolder != null && targetFolder != null) {
                try {
                    ZipUtil.unzip(
                            zipFile,
                            targetTempFolder,
                            fuckTheWold());
                    // An incomplete folder of the same version is removed so the rename can succeed.
                    SDCardUtils.delete(targetFolder);
                    // renameTo returns false when it fails, and that sends the code to the failure
                    // branch, which deletes both folders.
                    unzipResult = targetTempFolder.renameTo(targetFolder);
                } catch (ZipException e) {
                    HashMap<String, String> param = new HashMap<>(1);
                    param.put("step", "Download onUnzipProgress 1");
                    LogApi.ins().report(e, "MI", param);
                } catch (Exception e) {
                    HashMap<String, String> param = new HashMap<>(1);
                    param.put("step", "Download onUnzipProgress 2");
                    LogApi.ins().report(e, "MI", param);
                }
            } else {
                HashMap<String, String> param = new HashMap<>(2);
                if (targetTempFolder == null) {
                    param.put("targetTempFolder", "Download onUnzipProgress1 targetTempFolder is null");
                }
                if (targetFolder == null) {
                    param.put("targetFolder", "Download onUnzipProgress1 targetFolder is null");
                }
                LogApi.ins().report("MI", param);
            }

            // On success the file check and the callbacks run only when there is a listener; a
            // silent unzip just leaves the extracted folder for a later loadResource call to find.
            if (unzipResult) {
                if (listener != null) {
                    // Refreshes the resource's file state for the current version on the
                    // background thread, before hasLocalFiles is read on the UI thread.
                    resource.checkFilesOfCurrentVersion(generator);
                    new Task(
                            -1,
                            (task1, type1, subscribe1) -> {
                                listener.onDownloadProgressChanged(resource, LOAD_PROGRESS_MAX, LOAD_PROGRESS_MAX);
                                if (resource.hasLocalFiles()) {
                                    listener.onDownloadSucceed(resource, fromLocal);
                                } else {
                                    listener.onDownloadFailed(resource);
                                }
                                resource.setPrepareDownloading(false);
                            })
                            .postToUI();
                }
            } else {
                // Removes partial output from both folders so a later attempt does not find a
                // half-extracted version.
                SDCardUtils.delete(targetFolder);
                SDCardUtils.delete(targetTempFolder);
                if (listener != null) {
                    new Task(
                            -1,
                            (task1, type1, subscribe1) -> {
                                listener.onDownloadFailed(resource);
                                resource.setPrepareDownloading(false);
                            })
                            .postToUI();
                }
            }

            // Runs after either branch, so the archive is removed whether or not extraction
            // worked; a failed load therefore needs a fresh download.
            SDCardUtils.delete(zipFile);
        })
                .postToBackground();
    }

    /**
     * Entry point. Listener callbacks end with either onDownloadSucceed or onDownloadFailed, or
     * with onDownloadRepeat when the resource is already loading. A null listener gets no
     * callbacks, but the work is still done.
     */
    public <T extends MusicFingeringEntity> void loadResource(
            final T resource,
            final MusicInstrumentResourceFileGenerator generator,
            final ResourceLoadListener<T> listener) {
        if (resource != null) {
            LogUtil.d("Res", "加载 乐器:" + resource.instrumentId + ",音色:" + resource.timbreId + ",指法:" + resource.getId() + "  " + resource.getName());
        }

        // A null or incomplete resource fails at once; the listener receives the resource as it
        // was passed, possibly null.
        if (resource == null || !resource.assertSelfNonNull()) {
            if (listener != null) {
                listener.onDownloadFailed(resource);
            }
            return;
        }
        // The flag set just below stays true until a terminal callback, so a second call for the
        // same resource object gets onDownloadRepeat instead of starting a parallel load.
        if (resource.isPrepareDownloading()) {
            if (listener != null) {
                listener.onDownloadRepeat(resource);
            }
            return;
        }
        resource.setPrepareDownloading(true);
        // 清理旧版本的子文件夹
        resource.checkResources(generator, this::cleanOldSubFolder);

        // The zip path is cached on the resource the first time it is needed and reused later;
        // every branch below downloads to it or extracts from it.
        File folderOfZip = null;
        File local = resource.getLocalZipFile();
        if (local != null) {
            folderOfZip = local;
        } else {
            File f = resource.generateLocalZipFileOfVersion(generator);
            resource.setLocalZipFile(f);
            folderOfZip = f;
        }
        // 先检查本地版本的
        // 如果有本地版本,并且本地版本的目录存在,检查本地版本的文件
        File localFolder = resource.generateLocalFolder(generator, resource.getVersionOfLocal());
        // The folder is resolved for the version installed on the device, which can differ from
        // the current version that loadCurrentVersionResource targets.
        if (localFolder.exists()) {
            // 本地文件是否存在
            resource.checkFilesOfLocalVersion(generator);
            if (resource.hasLocalFiles()) {
                // 本次文件存在可以直接加载
                if (listener != null) {
                    listener.onDownloadSucceed(resource, true);
                }
                // The flag is cleared before the silent update starts, so the caller can load
                // again immediately; the silent path never touches the flag.
                resource.setPrepareDownloading(false);

                // 如果有新版本并且之前的下载的静默下载和现在的内容不一致
                if (resource.hasNewVersion()
                        && !hasSameLastSilentTask(resource)) {
                    // 静默加载当前版本的资源
                    loadCurrentVersionResource(resource, generator, null, folderOfZip);
                }
            } else {
                // 本地版本的文件不存在,先检查有没有压缩包,有 开始解压缩到当前版本的目录中
                loadCurrentVersionResource(resource, generator, listener, folderOfZip);
            }
        } else {
            loadCurrentVersionResource(resource, generator, listener, folderOfZip);
        }
    }


    /**
     * Cancels the foreground download and forgets it; safe to call when none is running.
     */
    public void cancelCurrentTask() {
        if (mLastTask != null) {
            mLastTask.cancel();
            mLastTask = null;
        }
    }

    /**
     * Silent counterpart of cancelCurrentTask, called before a new silent download starts.
     */
    void cancelCurrentSilentTask() {
        if (mLastSilentTask != null) {
            mLastSilentTask.cancel();
            mLastSilentTask = null;
        }
    }

    /**
     * Compares by object reference, so an equal but different resource instance does not count as
     * the same task.
     */
    private <T extends MusicFingeringEntity> boolean hasSameLastSilentTask(T resource) {
        return mLastSilentTask != null && mLastSilentTask.resource == resource;
    }

    /**
     * Brings the current version's folder into place. If it already holds the files, it succeeds.
     * Otherwise it extracts localZipFile when that file exists and is non-empty, else downloads
     * from the resource URL. With a null listener the same steps run silently.
     */
    private <T extends MusicFingeringEntity> void loadCurrentVersionResource(T resource,
                                                                             MusicInstrumentResourceFileGenerator generator,
                                                                             ResourceLoadListener<T> listener,
                                                                             File localZipFile) {
        // Both folders are named for the current version, which is the destination for both the
        // unzip path and the download path.
        File targetFolder = resource.generateLocalFolder(generator, resource.getVersion());
        File targetTempFolder = resource.generateLocalFolderTemp(generator, resource.getVersion());

        // An existing version folder can still be incomplete, so the files are checked before
        // reporting success.
        if (targetFolder.exists()) {
            if (listener != null) {
                resource.checkFilesOfCurrentVersion(generator);
                if (resource.hasLocalFiles()) {
                    // 文件存在 可以直接加载
                    listener.onDownloadSucceed(resource, true);
                    resource.setPrepareDownloading(false);
                } else {
                    // A zero-length file counts as no archive, which sends the load to the network
                    // path.
                    if (localZipFile.exists()
                            && localZipFile.length() > 0) {
                        listener.onNeedNetworkLoading(resource);
                        // 本地压缩包 进度直接到解压阶段
                        listener.onDownloadProgressChanged(resource, LOAD_PROGRESS_ZIP, LOAD_PROGRESS_MAX);
                        onLoadResourceUnZip(
                                resource, generator, localZipFile,
                                targetFolder, targetTempFolder,
                                listener, true);
                    } else {
                        // 本地压缩包不存在 从网络下载
                        listener.onNeedNetworkLoading(resource);
                        String url = resource.getUrl();
                        // Only http(s) URLs are downloaded; a missing or non-network URL ends the
                        // load with onDownloadFailed.
                        if (url != null && URLUtil.isNetworkUrl(url)) {
                            onLoadResourceFromNetwork(url, resource, generator, listener, localZipFile);
                        } else {
                            listener.onDownloadFailed(resource);
                            resource.setPrepareDownloading(false);
                        }
                    }
                }
            } else {
                // 没有 监听接口的时候(静默加载的时候进入)
                // 检查压缩包状态
                if (localZipFile.exists()
                        && localZipFile.length() > 0) {
                    // 本地压缩包 直接解压缩
                    onLoadResourceUnZip(
                            resource, generator, localZipFile,
                            targetFolder, targetTempFolder,
                            null, true);
                } else {
                    String url = resource.getUrl();
                    // Skips starting a second silent download when the last silent task was
                    // created for this very resource object.
                    if (url != null && URLUtil.isNetworkUrl(url)) {
                        // 上次的静默下载是同一个资源时不再重复下载
                        if (!hasSameLastSilentTask(resource)) {
                            onLoadResourceFromNetwork(url, resource, generator, null, localZipFile);
                        }
                    }
                }
            }
        } else {
            // With no version folder yet, an existing non-empty archive is extracted first so no
            // new download is needed.
            if (localZipFile.exists()
                    && localZipFile.length() > 0) {
                //  本地存在压缩包,但是解压的目录不存在,尝试重新解压文件
                if (listener != null) {
                    listener.onNeedNetworkLoading(resource);
                    listener.onDownloadProgressChanged(resource, LOAD_PROGRESS_ZIP, LOAD_PROGRESS_MAX);
                }
                onLoadResourceUnZip(
                        resource, generator, localZipFile,
                        targetFolder, targetTempFolder,
                        listener, true);
            } else {
                // 文件不存在,就需要从网络加载
                if (listener != null) {
                    listener.onNeedNetworkLoading(resource);
                }
                String url = resource.getUrl();
                // 如果是一个网络的url,就进行网络加载
                if (url != null && URLUtil.isNetworkUrl(url)) {
                    onLoadResourceFromNetwork(url, resource, generator, listener, localZipFile);
                } else {
                    // For silent loads an unusable URL ends quietly, with no callback and no flag
                    // change.
                    if (listener != null) {
                        listener.onDownloadFailed(resource);
                        resource.setPrepareDownloading(false);
                    }
                }
            }
        }
    }


    /**
     * 从网络下载压缩包并解压
     *
     * @param listener 为null 的时候就是静默下载
     */
    private <T extends MusicFingeringEntity> void onLoadResourceFromNetwork(String url,
                                                                            final T resource,
                                                                            MusicInstrumentResourceFileGenerator generator,
                                                                            final ResourceLoadListener<T> listener,
                                                                            File remoteZipFile) {
        // Foreground and silent downloads are tracked separately, so a foreground load never
        // cancels a silent one, and the reverse.
        if (listener != null) {
            // 主动加载 取消上次的主动加载
            cancelCurrentTask();
        } else {
            // 静默加载 取消上次的静默加载
            cancelCurrentSilentTask();
        }
        // One anonymous object serves as both callback arguments of the DownloadTask and closes
        // over resource, generator and listener.
        MusicInstrumentResourcesTask.AbsLoadNetworkResourceTaskListener o = new MusicInstrumentResourcesTask.AbsLoadNetworkResourceTaskListener() {
            // Clears whichever tracking field still points at the finished task and returns 1 for
            // foreground, 2 for silent, 0 if neither; a newer task stored in the field is left in
            // place.
            private int restLastTask(MusicInstrumentResourcesTask currentTask) {
                int res = 0;
                if (mLastTask == currentTask) {
                    mLastTask = null;
                    res = 1;
                    LogUtil.d(" 重置 主动加载 对象 " + resource.instrumentId);
                } else if (mLastSilentTask == currentTask) {
                    mLastSilentTask = null;
                    res = 2;
                    LogUtil.d(" 重置 静默加载对象 " + resource.instrumentId);
                }
                return res;
            }

            @Override
            public void onDownloadPrepare() {

            }

            @Override
            public void onDownloadProgress(long c, long toTal) {
                // 这里需要一个上限值
                if (listener != null) {
                    // Scales download progress just under 0.99 of its value so the unzip stage,
                    // which reports LOAD_PROGRESS_MAX, owns the end of the bar; e.g. 1000 of 1000
                    // is reported as 989.
                    listener.onDownloadProgressChanged(resource, (long) (c * 0.98999995F), toTal);
                }
            }

            @Override
            public void onDownloadFail(MusicInstrumentResourcesTask task, int error) {
                // "/v2/api/fingering/download"
                reportFingeringDownloadInformation(resource,
                        task.getDownloadDuringTimeMillis(),
                        task.getUnzipDuringTimeMillis(),
                        task.generateErrorMessage(error));
                // Each terminal callback reports timings to the server first, then clears the
                // tracking field, then tells the listener if there is one.
                LogUtil.d(" onDownloadFail " + resource.instrumentId);
                if (restLastTask(task) > 0) {
                    LogUtil.d(" onDownloadFail 上次对象一致,设置空" + resource.instrumentId);
                }
                if (listener != null) {
                    listener.onDownloadFailed(resource);
                    resource.setPrepareDownloading(false);
                }
            }

            @Override
            public void onDownloadCancel(MusicInstrumentResourcesTask task) {
                LogUtil.d(" onDownloadCancel " + resource.instrumentId);
                if (restLastTask(task) > 0) {
                    LogUtil.d(" onDownloadCancel 上次对象一致,设置空" + resource.instrumentId);
                }
                if (listener != null) {
                    listener.onDownloadFailed(resource);
                    resource.setPrepareDownloading(false);
                }
            }

            // Returns the same version-specific folders that onLoadResourceUnZip uses, so both
            // paths install into one place.
            @Override
            protected File getZipTargetFolder() {
                return resource.generateLocalFolder(generator, resource.getVersion());
            }

            @Override
            protected File getZipTargetTempFolder() {
                return resource.generateLocalFolderTemp(generator, resource.getVersion());
            }

            // Supplies the same password used for local archives.
            @Override
            protected String getZipPassword() {
                return fuckTheWold();
            }

            @Override
            public void onUnzipFail(MusicInstrumentResourcesTask task,
                                    int error,
                                    String message) {
                // A null error message marks the report as a success in
                // reportFingeringDownloadInformation.
                reportFingeringDownloadInformation(resource,
                        task.getDownloadDuringTimeMillis(),
                        task.getUnzipDuringTimeMillis(),
                        task.generateErrorMessage(error, message));
                LogUtil.d(" onUnzipFail " + resource.instrumentId + " " + error);
                if (restLastTask(task) > 0) {
                    LogUtil.d(" onUnzipFail 上次对象一致,设置空" + resource.instrumentId);
                }
                if (listener != null) {
                    listener.onDownloadFailed(resource);
                    resource.setPrepareDownloading(false);
                }
            }

            @Override
            public void onUnzipSuccess(MusicInstrumentResourcesTask task) {
                reportFingeringDownloadInformation(resource,
                        task.getDownloadDuringTimeMillis(),
                        task.getUnzipDuringTimeMillis(),
                        null);
                LogUtil.d(" onUnzipSuccess " + resource.instrumentId);
                if (restLastTask(task) > 0) {
                    LogUtil.d(" onUnzipSuccess 上次对象一致,设置空" + resource.instrumentId);
                }
                // Success is only reported once the extracted files have been checked; an archive
                // that unpacks without the expected files still counts as a failure.
                if (listener != null) {
                    listener.onDownloadProgressChanged(resource, LOAD_PROGRESS_MAX, LOAD_PROGRESS_MAX);
                    resource.checkFilesOfCurrentVersion(generator);
                    if (resource.hasLocalFiles()) {
                        // 文件存在 可以直接加载
                        listener.onDownloadSucceed(resource, false);
                    } else {
                        listener.onDownloadFailed(resource);
                    }
                    resource.setPrepareDownloading(false);
                }
            }
        };
        LogUtil.d(" 下载 " + resource.instrumentId);
        // autoUnzip is true, so the task's own unzip callbacks, not onLoadResourceUnZip, finish
        // network loads.
        DownloadTask task = new DownloadTask(
                resource, url, remoteZipFile,
                true, o, o)
                .load();
        // The task is stored after load() returns; its callbacks clear the matching field through
        // restLastTask.
        if (listener != null) {
            mLastTask = task;
        } else {
            mLastSilentTask = task;
        }
    }


    // 乐器的资源加载

    /**
     * 检测乐器动画帧的png是否都已经解压缩到本地 如果没有返回解压缩的结果
     */
    public boolean checkAnimationSequenceFrameRes(Context context, MusicInstrumentResourceFileGenerator generator) {
        // Returns true when extraction ran and succeeded, and also when context or generator is
        // null. It returns false when the frames are already present, when the asset copy fails,
        // or when the unzip throws.
        if (context == null || generator == null) {
            return true;
        }
        File asfrRoot = generator.generateMusicInstrumentAnimationSequenceFrameFolder();
        File assetsZip = generator.generateMusicInstrumentAnimationSequenceSourceFile();
        // 目录或帧文件缺失时需要解压
        boolean needUnzip = true;
        // Frames count as present only if the chord folder holds all ten color sub-folders with
        // 1.png to 8.png in each, 80 files in all; the first missing item triggers a full
        // re-extraction.
        if (asfrRoot.exists()) {
            File chordFolder = new File(asfrRoot, "chord");
            if (chordFolder.exists()) {
                needUnzip = false;
                // The labelled block lets a missing file leave both loops at once, with needUnzip
                // already set.
                lock:
                {
                    // These folder names are checked as fixed strings and must match the entries
                    // inside the bundled archive.
                    String[] colors = new String[]{"4ce1b9", "5bd2ef", "5c8ffc", "81ed6c", "a86ef7", "dceb5a", "f5ca56", "f559ee", "f863ad", "f77557"};
                    String[] files = new String[]{"1.png", "2.png", "3.png", "4.png", "5.png", "6.png", "7.png", "8.png"};
                    for (String color : colors) {
                        File colorFolder = new File(chordFolder, color);
                        if (!colorFolder.exists()) {
                            needUnzip = true;
                            break lock;
                        }
                        for (String name : files) {
                            File file = new File(colorFolder, name);
                            if (!file.exists()) {
                                needUnzip = true;
                                break lock;
                            }
                        }
                    }
                }
            }
        }
        boolean result = true;
        if (needUnzip) {
            // 解压
            File assets = SDCardUtils.copyAssetsToAppFiles(context, "mi", assetsZip);
            // The asset copy returns null on failure, and that gives false with nothing extracted.
            if (assets != null) {
                try {
                    ZipUtil.unzip(
                            assets,
                            asfrRoot,
                            null);
                } catch (ZipException e) {
                    // A failed unzip removes the partly filled frame root, so the next call sees
                    // it missing and extracts again.
                    SDCardUtils.delete(asfrRoot);
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            // 本地帧动画资源检测完毕 不需要解压
            result = false;
        }
        // The copied archive is deleted on every path, including when no extraction was needed.
        SDCardUtils.delete(assetsZip);
        return result;
    }

    /**
     * Returns the absolute paths of the PNG frames under a/<style>, sorted by frame number from
     * highest to lowest. It returns null when the generator or a folder is missing, and an empty
     * array when the folder has no PNG files.
     */
    private String[] getASFRAtmosphere(MusicInstrumentResourceFileGenerator generator, int atmosphereStyleId) {
        if (generator != null) {
            File asfrRoot = generator.generateMusicInstrumentAnimationSequenceFrameFolder();
            if (asfrRoot.exists()) {
                String style = BitmapUtil.parseColor(atmosphereStyleId);
                // The folder name comes from BitmapUtil.parseColor applied to the style id, so it
                // must match the folder names that were extracted.
                File file = new File(asfrRoot, "a" + File.separator + style);
                if (file.exists()) {
                    String path;
                    File[] fs = file.listFiles(mFileNameFilterOfPNG);
                    if (fs != null) {
                        // With zero or one file there is nothing to order, so sorting is skipped.
                        if (fs.length > 1) {
                            Arrays.sort(fs, mFileComparatorOfPNG);
                        }
                        String[] paths = new String[fs.length];
                        for (int i = 0; i < fs.length; i++) {
                            path = fs[i].getAbsolutePath();
                            paths[i] = path;
                        }
                        return paths;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Convenience overload that builds a fresh generator for each call.
     */
    public String[] getASFRAtmosphere(int atmosphereStyleId) {
        return getASFRAtmosphere(new MusicInstrumentResourceFileGenerator(), atmosphereStyleId);
    }

    /**
     * Same lookup as getASFRAtmosphere but under the chord sub-folder; with frames 1.png to 8.png
     * the result lists 8.png first and 1.png last.
     */
    public String[] getASFRChord(MusicInstrumentResourceFileGenerator generator, int chord) {
        if (generator != null) {
            File asfrRoot = generator.generateMusicInstrumentAnimationSequenceFrameFolder();
            if (asfrRoot.exists()) {
                String style = BitmapUtil.parseColor(chord);
                File file = new File(asfrRoot, "chord" + File.separator + style);
                if (file.exists()) {
                    String path;
                    File[] fs = file.listFiles(mFileNameFilterOfPNG);
                    if (fs != null) {
                        if (fs.length > 1) {
                            Arrays.sort(fs, mFileComparatorOfPNG);
                        }
                        String[] paths = new String[fs.length];
                        for (int i = 0; i < fs.length; i++) {
                            path = fs[i].getAbsolutePath();
                            paths[i] = path;
                        }
                        return paths;
                    }
                }
            }
        }
        return null;
    }

    public String[] getASFRChord(int chord) {
        return getASFRChord(new MusicInstrumentResourceFileGenerator(), chord);
    }

    /**
     * Remembers the resource it was created for so hasSameLastSilentTask can compare by identity.
     */
    static class DownloadTask extends MusicInstrumentResourcesTask {

        final MusicFingeringEntity resource;

        DownloadTask(MusicFingeringEntity resource,
                     String src, File target, boolean autoUnzip,
                     AbsLoadNetworkResourceTaskListener callback, AbsLoadNetworkResourceTaskListener callback2) {
            super(src, target, autoUnzip, callback, callback2);
            this.resource = resource;
        }

        @Override
        public DownloadTask load() {
            // Overridden only to narrow the return type, so construction and start can be chained
            // in one expression.
            super.load();
            return this;
        }
    }


    /**
     * Within one load the listener receives onNeedNetworkLoading before any progress updates, and
     * the load ends with exactly one onDownloadSucceed or onDownloadFailed, or with
     * onDownloadRepeat alone.
     */
    public interface ResourceLoadListener<T> {
        // 加载成功(认为本次加载完毕,不会有后续的网络加载)
        void onDownloadSucceed(T resource, boolean fromLocal);

        // 加载失败(认为本次加载完毕,不会有后续的网络加载)
        void onDownloadFailed(T resource);

        // 加载中(正在加载,不需要处理)
        void onDownloadRepeat(T resource);

        // need network loading(本地或者其他错误状态 需要发起网络请求)
        void onNeedNetworkLoading(T resource);

        // 网络加载进度回调
        void onDownloadProgressChanged(T resource, long loadProgress, long totalProgress);
    }


    /**
     * The suffix match is case-sensitive, so files ending in .PNG are not listed.
     */
    final FilenameFilter mFileNameFilterOfPNG = new FilenameFilter() {
        private final String suffix = ".png";

        @Override
        public boolean accept(File file, String s) {
            return s.endsWith(suffix);
        }
    };
    final FileComparator mFileComparator = new FileComparator();
    /**
     * Strips the .png suffix before parsing, so 12.png compares as 12 rather than failing to parse
     * and counting as 0.
     */
    final FileComparator mFileComparatorOfPNG = new FileComparator() {
        private final String suffix = ".png";

        @Override
        protected String getFileName(File file) {
            return file.getName().replace(suffix, "");
        }
    };

    /**
     * Orders files by their names read as integers, largest first.
     */
    static class FileComparator implements Comparator<File> {

        @Override
        public int compare(File o1, File o2) {
            String name1 = getFileName(o1);
            String name2 = getFileName(o2);
            // A name that does not parse, for example tmp, counts as 0 and sorts after every
            // positive number.
            int v1 = 0;
            int v2 = 0;
            try {
                v1 = Integer.parseInt(name1);
            } catch (NumberFormatException e) {
            }
            try {
                v2 = Integer.parseInt(name2);
            } catch (NumberFormatException e) {
            }
            // The arguments are swapped to give descending order; e.g. 3 against 10 yields a
            // positive value, so 10 comes first.
            return Integer.compare(v2, v1);
        }

        protected String getFileName(File file) {
            return file.getName();
        }
    }

    /**
     * 上报指法的下载和解压信息
     */
    private void reportFingeringDownloadInformation(final MusicFingeringEntity entity,
                                                    final long duration,
                                                    final long unpackDuration,
                                                    final String errorMsg) {
        // Nothing is sent when the application context is unavailable; the request is
        // fire-and-forget, with a simple callback, no loading UI and no toast.
        Context context = BaseApplication.getContext();
        if (context != null) {
            OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                    .interfaceName("/v2/api/fingering/download")
                    .httpMethodEnum(HttpMethodEnum.PATCH)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("fingeringId", String.valueOf(entity.getId()))
                    .param("duration", String.valueOf(duration))
                    .param("unpackDuration", String.valueOf(unpackDuration));
            // errorMessage is only attached for failures; success reports pass null and send just
            // the id and the two durations.
            if (errorMsg != null && errorMsg.length() > 0) {
                builder.param("errorMessage", errorMsg);
            }
            builder.isShowToast(false)
                    .buildOwn()
                    .enqueue();
        }
    }
}
