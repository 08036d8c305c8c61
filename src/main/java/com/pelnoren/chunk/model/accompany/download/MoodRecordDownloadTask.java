/*
 * Downloads the files for one accompaniment (lyric, guide vocal, MIDI and beat) one after another,
 * reporting a single 0–100 progress figure and the result through ICallback. downloadResOfWork
 * builds a queue of FileEntity items, each with a fixed progress slot, and startDownload pops the
 * first item. Each finished item calls tryNext, which pops the next one, until the queue is empty
 * and onSuccess fires. A zipped beat file goes through postToBackground to unzip, and unzip posts
 * its result back through taskHandler, which calls tryNext or onDownloadFail. cancel and
 * onDownloadFail null the queue, and tryNext stops when it finds a null queue.
 */
package com.pelnoren.chunk.model.accompany.download;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.common.download.core.DownloadCallback;
import com.pelnoren.chunk.app.common.download.core.DownloadTask;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.FileTypeUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ZipUtil;
import com.pelnoren.chunk.model.accompany.AccompanyDownloadStatusEnum;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.LinkedList;

import net.lingala.zip4j.exception.ZipException;

/**
 * Holds the state of one download run at a time: the current AccompanyInfo, its queue and the
 * active DownloadTask are overwritten by each downloadResOfWork call.
 */
public class MoodRecordDownloadTask {

    /**
     * Receives the results of a run; every call carries the beat id of the AccompanyInfo being
     * downloaded.
     */
    public interface ICallback {

        /**
         * Called once per run, after the last queued file is done or at once when nothing needed
         * queueing.
         */
        void onSuccess(AccompanyInfo accompany);
        /**
         * Called when the lyric entry is done, or up front when the run has no lyric entry.
         */
        void onLyricSuccess(int beatId);
        /**
         * progress is on the 0–100 scale and is clamped by getProgress on most paths.
         */
        void onDownloading(int beatId, int progress);
        /**
         * Called at most once per failing run, after the queue has been cleared.
         */
        void onFailure(int beatId, AccompanyDownloadStatusEnum status, int code, String msg);
    }

    /**
     * Type codes stored in FileEntity; they pick the progress slot, the failure status
     * (getDownloadFail) and the AccompanyInfo field written by setPath.
     */
    public interface IDownloadFileType {
        /**
         * Marker for int values that should hold one of these codes; it declares no retention, so
         * it only documents intent.
         */
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface Def {}

        int LYRIC = 0;// 歌词文件
        int ORIGINAL = 1;// 导唱文件
        int MIDI = 2;// MIDI文件
        int BEAT = 3;// 伴奏文件
    }

    /**
     * The per-file slots below add up to this total: 10 + 40 + 10 + 35 + 5 = 100.
     */
    protected final int PROGRESS_TOTAL = 100;// 总进度

    protected final int PROGRESS_LYRIC = 10;// 歌词文件下载进度
    protected final int PROGRESS_ORIGINAL = 40;// 导唱文件下载进度
    protected final int PROGRESS_MIDI = 10;// MIDI文件下载进度
    protected final int PROGRESS_BEAT = 35;// 伴奏文件下载进度
    protected final int PROGRESS_ZIP = 5;// 伴奏zip文件解压进度

    /**
     * Guards mDownloadTask and mDownloadList in cancel and tryNext, so a cancel cannot interleave
     * with popping the next entry.
     */
    private final Object gLocker = new Object();
    /**
     * Base directory handed to every FileEntity this class creates.
     */
    protected final String mFileRootPath;

    public MoodRecordDownloadTask(String fileRootPath) {
        mFileRootPath = fileRootPath;
    }

    protected DownloadTask mDownloadTask;
    private LinkedList<FileEntity> mDownloadList;
    private ICallback mCallback;
    private AccompanyInfo mInfo;
    /**
     * Holds the progress of the file being downloaded within its own slot, or the overall figure
     * while unzipping; written from download and unzip callbacks, hence volatile.
     */
    private volatile int mDowningProgress;

    // 歌词文件是否需要下载下载标简
    protected boolean hasLyricTask;

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public MoodRecordDownloadTask setCallback(ICallback callback){
        mCallback = callback;
        return this;
    }

    /**
     * Entry point for a run: replaces any previous queue with a new one built for operate and
     * starts at its head. It does not stop a DownloadTask still running for an earlier run.
     */
    public void downloadResOfWork(AccompanyOperateEnum operate, AccompanyInfo accompanyInfo) {
        mInfo = accompanyInfo;
        if (!CollectionUtils.isEmpty(mDownloadList)) {
            mDownloadList.clear();
        }
        mDownloadList = createDownloadTaskOfWork(operate, accompanyInfo);
        startDownload(mDownloadList, accompanyInfo);
    }

    /**
     * Only acts when accompanyInfo has the same beat id as the current run; requests for other
     * beats are ignored.
     */
    public void cancel(AccompanyInfo accompanyInfo) {
        if (accompanyInfo == null) return;
        if (mInfo == null || accompanyInfo.getBeatId() != mInfo.getBeatId()) return;
        // Nulling mDownloadList inside the lock makes any later tryNext return without starting
        // another file or reporting success.
        synchronized (gLocker) {
            if (mDownloadTask != null) {
                mDownloadTask.setSuspend(false);
                mDownloadTask.cancel();
                mDownloadTask.setStop(true);
                mDownloadTask = null;
            }

            if (mDownloadList != null) {
                if (mDownloadList.size() > 0) {
                    mDownloadList.clear();
                }
                mDownloadList = null;
            }
        }
    }

    /**
     * Builds the ordered queue and each entry's progress slot. Host music and chat-room BGM fetch
     * only the beat, with slot 0–95 and unzip 95–100. Other operations queue lyric 0–10, guide
     * vocal 10–50, MIDI 50–60, then beat 60–95 with unzip 95–100. Entries without a network URL
     * are skipped, but their slot still advances, so later slots stay fixed.
     */
    protected LinkedList<FileEntity> createDownloadTaskOfWork(AccompanyOperateEnum operate, AccompanyInfo accompanyInfo) {
        LinkedList<FileEntity> list = new LinkedList<>();

        String addr;
        String fileMd5;
        String zipFileMd5;
        int progressStart = 0;// 上次已经下载内容的占比
        // Host and BGM paths try the Normal audio set, then High, then Old, moving on whenever the
        // URL or either MD5 is empty.
        if (operate == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC
                || operate == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM) {
            hasLyricTask = false;
            addr = accompanyInfo.getBeatUrl(AccompanyUtils.AccompanyAudioType.Normal);
            fileMd5 = accompanyInfo.getFileMd5(AccompanyUtils.AccompanyAudioType.Normal);
            zipFileMd5 = accompanyInfo.getZipMd5(AccompanyUtils.AccompanyAudioType.Normal);
            if(TextUtils.isEmpty(addr) || TextUtils.isEmpty(fileMd5) || TextUtils.isEmpty(zipFileMd5)) {
                addr = accompanyInfo.getBeatUrl(AccompanyUtils.AccompanyAudioType.High);
                fileMd5 = accompanyInfo.getFileMd5(AccompanyUtils.AccompanyAudioType.High);
                zipFileMd5 = accompanyInfo.getZipMd5(AccompanyUtils.AccompanyAudioType.High);
                if(TextUtils.isEmpty(addr) || TextUtils.isEmpty(fileMd5) || TextUtils.isEmpty(zipFileMd5)) {
                    addr = accompanyInfo.getBeatUrl(AccompanyUtils.AccompanyAudioType.Old);
                    fileMd5 = accompanyInfo.getFileMd5(AccompanyUtils.AccompanyAudioType.Old);
                    zipFileMd5 = accompanyInfo.getZipMd5(AccompanyUtils.AccompanyAudioType.Old);
                }
            }
            // Numbers this accompaniment one past the highest sequence the RecordController
            // reports for the host; with no such entry the sequence is left as it is.
            AccompanyInfo maxSerialInfo = RecordController.getInstance().getHostMaxSequence();
            if (maxSerialInfo != null) accompanyInfo.setMusicSequence(maxSerialInfo.getMusicSequence() + 1);
        } else {
            String addrLRC = accompanyInfo.getKscUrl();
            if (URLUtil.isNetworkUrl(addrLRC)) {
                list.add(new FileEntity(IDownloadFileType.LYRIC, mFileRootPath, 0, PROGRESS_LYRIC,
                        accompanyInfo.getLocKsc(), addrLRC));
                hasLyricTask = true;
            } else {
                hasLyricTask = false;
            }

            addr = accompanyInfo.getOriginalBeatUrl();
            if (URLUtil.isNetworkUrl(addr)) {
                list.add(new FileEntity(IDownloadFileType.ORIGINAL, mFileRootPath,
                        PROGRESS_LYRIC, PROGRESS_ORIGINAL, accompanyInfo.getLocOriginalAudio(), addr, accompanyInfo.getOriginalBeatFileMd5()));
            }
            // Counted whether or not the lyric and guide vocal were queued, so MIDI always starts
            // at 50.
            progressStart += PROGRESS_LYRIC + PROGRESS_ORIGINAL;

            if (operate != AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT) {
                // 连麦时不下载MIDI文件
                addr = accompanyInfo.getMidiUrl();
                if (URLUtil.isNetworkUrl(addr)) {
                    list.add(new FileEntity(IDownloadFileType.MIDI, mFileRootPath, progressStart, PROGRESS_MIDI,
                            accompanyInfo.getLocMidi(), addr, accompanyInfo.getMidiFileMd5()));
                }
            }
            // Raises progressStart to 60, the beat's fixed starting point on this path.
            progressStart += PROGRESS_MIDI;

            addr = accompanyInfo.getBeatUrl();
            fileMd5 = accompanyInfo.getFileMd5();
            zipFileMd5 = accompanyInfo.getZipMd5();
        }

        // 压缩文件PROGRESS_TOTAL减去其它文件加上压缩文件的进度
        if (URLUtil.isNetworkUrl(addr) && !TextUtils.isEmpty(fileMd5) && !TextUtils.isEmpty(zipFileMd5)) {
            list.add(new FileEntity(IDownloadFileType.BEAT, mFileRootPath, progressStart, PROGRESS_TOTAL - progressStart - PROGRESS_ZIP,
                    PROGRESS_TOTAL - PROGRESS_ZIP, PROGRESS_ZIP, accompanyInfo.getLocAudio(), addr, fileMd5, zipFileMd5));
        }

        return list;
    }

    /**
     * An empty queue means every file was already in place, so success is reported without
     * stamping times.
     */
    private void startDownload(LinkedList<FileEntity> list, AccompanyInfo accompanyInfo) {
        // 如果下载任务列表为空，已经下载完成了
        if (CollectionUtils.isEmpty(list)) {
            if (mCallback != null) mCallback.onSuccess(accompanyInfo);
            return;
        }

        // Creation and operate times use server-aligned time, while the download start uses the
        // device clock, because tryNext subtracts it from System.currentTimeMillis() to get the
        // duration.
        long beatTimestamp = TimeFormat.getServerTimeMillisByLocal();
        accompanyInfo.setCreateTime(beatTimestamp);
        accompanyInfo.setOperateTime(beatTimestamp);
        accompanyInfo.setDownloadStartTime(System.currentTimeMillis());
        // 直接下载伴奏文件，歌词文件肯定已经下载好了
        if (!hasLyricTask) {
            if (mCallback != null){
                mCallback.onDownloading(accompanyInfo.getBeatId(), PROGRESS_LYRIC);
                mCallback.onLyricSuccess(accompanyInfo.getBeatId());
            }
        }
        FileEntity fileEntity = list.pollFirst();
        if (fileEntity != null) {
            download(fileEntity, accompanyInfo);
        }
    }

    /**
     * Handles one queue entry. A file already on disk jumps progress to the end of its slot and
     * moves on. A null download target skips the entry. Otherwise a DownloadTask is stored in
     * mDownloadTask and submitted. Because tryNext can call back into download, runs of files that
     * are already present chain within one call.
     */
    private void download(FileEntity fileEntity, AccompanyInfo accompanyInfo) {
        if (fileEntity.isLocalFileExist()) {
            if (mCallback != null) mCallback.onDownloading(
                    accompanyInfo.getBeatId(), getProgress(fileEntity.getProgressStart() + fileEntity.getProgressPercent()));
            onCheckLyricSuccess(fileEntity, accompanyInfo);
            tryNext(accompanyInfo);
            return;
        }
        File file;
        if ((file = fileEntity.getDownFile(accompanyInfo.getBeatId())) == null) {
            tryNext(accompanyInfo);
            return;
        }

        // Passing isText lets the download layer treat lyric-type files differently from binary
        // audio.
        mDownloadTask = new DownloadTask(fileEntity.getUrl(), file, new DownloadCallback() {
            @Override
            public void onPrepare() {}
            @Override
            public void onStart(long totalSize) {}
            @Override
            public void onDownloading(long totalSize, long transferredSize) {
                onDownloadIng(accompanyInfo.getBeatId(), totalSize, transferredSize, fileEntity.getProgressStart(), fileEntity.getProgressPercent());
            }

            @Override
            public void onSuccess(File file) {
                if (file == null) {
                    onDownloadFail(accompanyInfo, AccompanyDownloadStatusEnum.ACCOMPANY_OTHER_FAIL, 0, "文件未找到");
                    return;
                }
                // Only a beat whose content is detected as zip is unzipped; unzip later continues
                // the chain through MSG_UNZIP_SUCCESS or MSG_UNZIP_FAIL.
                if (isNeedUnzip(file, fileEntity)) {
                    // 下载成功后读取本地缓存文件进行解压
                    new Task(MSG_UNZIP, taskHandler, file, fileEntity, accompanyInfo).postToBackground();
                    return;
                }
                // The MD5 check here applies to files that are not unzipped: lyric, guide vocal,
                // MIDI, and a beat that arrived as a plain file.
                if (fileEntity.isFileValid(file)) {
                    fileEntity.setLocalFilePath(file.getAbsolutePath());
                    setPath(fileEntity, accompanyInfo);
                    if(mCallback != null) {
                        mCallback.onDownloading(accompanyInfo.getBeatId(), getProgress(fileEntity.getProgressStart() + fileEntity.getProgressPercent()));
                    }
                    onCheckLyricSuccess(fileEntity, accompanyInfo);
                    tryNext(accompanyInfo);
                } else {
                    AccompanyDownloadStatusEnum status = AccompanyDownloadStatusEnum.ACCOMPANY_DEFAULT;
                    int code = -1;
                    String msg = "";
                    // Type codes 2 and 1 are MIDI and ORIGINAL in IDownloadFileType. Other types
                    // keep ACCOMPANY_DEFAULT with code −1 and an empty message.
                    if (fileEntity.getFileType() == 2) {
                        status = AccompanyDownloadStatusEnum.ACCOMPANY_MIDI_MD5_FAIL;
                        code = 10;
                        msg = "MIDI MD5检验失败";
                    } else if (fileEntity.getFileType() == 1) {
                        status = AccompanyDownloadStatusEnum.ACCOMPANY_ORIGINAL_SONG_MD5_FAIL;
                        code = 11;
                        msg = "导唱MD5检验失败";
                    }
                    onDownloadFail(accompanyInfo, status, code, msg);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The failure status comes from the entry type, while the code and message come
                // from the download layer. The partial file is then deleted.
                onDownloadFail(accompanyInfo, getDownloadFail(fileEntity), code, msg);
                SDCardUtils.delete(file);
            }
        }, fileEntity.isText());
        mDownloadTask.submit();
    }

    /**
     * Removes every local file the AccompanyInfo points to, so a failed unzip leaves no half-set
     * of assets. The wav name comes from the Old audio path: "/a/song.m4a" gives "/a/song.wav".
     */
    private void deleteAccompanyFile(AccompanyInfo info) {
        if(info == null) return;
        SDCardUtils.delete(info.getLocKsc());// 删除歌词文件
        SDCardUtils.delete(info.getLocOriginalAudio());// 删除导唱文件
        SDCardUtils.delete(info.getLocMidi());// 删除MIDI文件
        String oldPath = info.getLocAudio(AccompanyUtils.AccompanyAudioType.Old);
        SDCardUtils.delete(oldPath);// 删除老版本的伴奏文件

        // 删除wav文件
        if(!TextUtils.isEmpty(oldPath)) {
            File file = new File(oldPath);
            String fileName = file.getName();
            if(!TextUtils.isEmpty(fileName)) {
                File parent = file.getParentFile();
                if(parent != null) {
                    String wavFileName = fileName.replace(".m4a", "").replace(".aac", "") + ".wav";
                    SDCardUtils.delete(parent.getAbsolutePath() + File.separator + wavFileName);
                }
            }
        }
        SDCardUtils.delete(info.getLocAudio(AccompanyUtils.AccompanyAudioType.High));// 删除新版歌曲文件
        SDCardUtils.delete(info.getLocAudio(AccompanyUtils.AccompanyAudioType.Normal));// 删除新版歌曲文件
    }

    /**
     * Both conditions are required, so a zip-looking lyric, guide or MIDI file is validated as it
     * is.
     */
    private boolean isNeedUnzip(File file, FileEntity fileEntity) {
        return FileTypeUtil.isZipFile(file) && fileEntity.getFileType() == IDownloadFileType.BEAT;
    }

    /**
     * Runs through MSG_UNZIP. For beat ids at or above 100000000, the zip is first copied to
     * zipTempDir/<beatId> beside it, and if the copy fails the original is used. A zip that passes
     * isZipFileValid is extracted and its first entry is used; otherwise the file itself is
     * treated as the beat. The result is MD5-checked, and the outcome goes back through
     * MSG_UNZIP_FAIL or MSG_UNZIP_SUCCESS.
     */
    private void unzip(File originFile, FileEntity fileEntity, AccompanyInfo accompanyInfo) {
        boolean hasError = false;
        boolean isLarge = accompanyInfo.getBeatId() >= 100000000;
        File destination = originFile;
        File localFile = null;
        File zipFile = null;
        try {
            boolean success;
            if (isLarge) {
                File tempDir = new File(originFile.getParentFile(), "zipTempDir" + File.separator + accompanyInfo.getBeatId());
                if(!tempDir.exists()){
                    tempDir.mkdirs();
                    //防止保存在音乐文件夹内，部分歌库内的音乐被添加到了音乐播放器内
                    SDCardUtils.createNoMedia(tempDir);
                }
                localFile = new File(tempDir, originFile.getName());
                success = SDCardUtils.copyFile(originFile, localFile);
                if (success) {
                    destination = localFile;
                }
            }

            File[] files = null;
            int errorCode = 0;
            String errorMsg = "";
            AccompanyDownloadStatusEnum downloadStatus = null;
            // If the zip check fails, files stays null and the branch below treats destination as
            // the finished beat file and checks its MD5.
            if(fileEntity.isZipFileValid(destination)) {
                // 直接解压
                files = ZipUtil.unzip(destination, "ZIP_PASSWORD_PLACEHOLDER", new ZipUtil.ZipProgressListener() {

                    int zipProgress;
                    @Override
                    public void onProgressChanged(int percent) {
                        // Maps extraction percent into the unzip slot: with start 95 and span 5,
                        // 50% gives 95 + 5 × 0.5 = 97.5, truncated to 97. A task is posted only
                        // when the integer changes.
                        zipProgress = (int) (fileEntity.getZipProgressStart() + fileEntity.getZipProgressPercent() * (percent * 0.01f));
                        if(mDowningProgress != zipProgress) {
                            mDowningProgress = zipProgress;
                            new Task(MSG_UNZIP_PROGRESS, taskHandler, accompanyInfo.getBeatId(), mDowningProgress).postToUI();
                        }
                    }
                });
            }

            // Only the first extracted entry is used as the beat; it must be a regular file and
            // pass the MD5 check.
            if(files != null && files.length > 0) {
                zipFile = files[0];
                if(zipFile == null || !zipFile.isFile()) {
                    hasError = true;
                    errorCode = 12;
                    errorMsg = "未知错误";
                    downloadStatus = AccompanyDownloadStatusEnum.ACCOMPANY_OTHER_FAIL;
                } else if(!fileEntity.isFileValid(zipFile)) {
                    hasError = true;
                    errorCode = 9;
                    errorMsg = "伴奏MD5检验失败";
                    downloadStatus = AccompanyDownloadStatusEnum.ACCOMPANY_SONG_MD5_FAIL;
                }
            } else if(destination == null || !destination.isFile()) {
                hasError = true;
                errorCode = 6;
                errorMsg = "文件解压失败";
                downloadStatus = AccompanyDownloadStatusEnum.ACCOMPANY_SONG_ZIP_FAIL;
            } else {
                zipFile = destination;
                if(!fileEntity.isFileValid(destination)) {
                    hasError = true;
                    errorCode = 9;
                    errorMsg = "伴奏MD5检验失败";
                    downloadStatus = AccompanyDownloadStatusEnum.ACCOMPANY_SONG_MD5_FAIL;
                }
            }

            // 解压完成之后重命名
            if (isLarge && zipFile != null) {
                String fileName = accompanyInfo.getBeatId() + "_" + zipFile.getName();
                File renameFile = new File(originFile.getParent(), fileName);
                success = zipFile.renameTo(renameFile);
                if (success) {
                    zipFile = renameFile;
                }
            }

            // A failure is posted only when a status was set; otherwise syncFileLocalPath decides
            // between success and a zip failure.
            if(hasError && downloadStatus != null) {
                new Task(MSG_UNZIP_FAIL, taskHandler, accompanyInfo, downloadStatus, errorCode, errorMsg).postToUI();
            } else if(syncFileLocalPath(fileEntity, zipFile)) {
                setPath(fileEntity, accompanyInfo);
                new Task(MSG_UNZIP_SUCCESS, taskHandler, accompanyInfo).postToUI();
            } else {
                hasError = true;
                AccompanyDownloadStatusEnum status = AccompanyDownloadStatusEnum.ACCOMPANY_SONG_ZIP_FAIL;
                int code = 6;
                String msg = "文件解压失败";
                new Task(MSG_UNZIP_FAIL, taskHandler, accompanyInfo, status, code, msg).postToUI();
            }
        } catch (ZipException e) {
            hasError = true;
            AccompanyDownloadStatusEnum status = AccompanyDownloadStatusEnum.ACCOMPANY_SONG_ZIP_FAIL;
            int code = 6;
            String msg = "文件解压失败";
            new Task(MSG_UNZIP_FAIL, taskHandler, accompanyInfo, status, code, msg).postToUI();
        } finally {
            // Zip leftovers are always removed: the original download for these beat ids and
            // whatever destination still detects as zip.
            if (isLarge && FileTypeUtil.isZipFile(originFile)) {
                SDCardUtils.delete(originFile);
            }
            if(FileTypeUtil.isZipFile(destination)) {
                SDCardUtils.delete(destination);
            }
            // On any failure, every local asset of the accompaniment and the extracted file are
            // deleted, so the next run starts clean.
            if(hasError) {
                deleteAccompanyFile(accompanyInfo);
                SDCardUtils.delete(zipFile);
            }
        }
    }

    /**
     * Records the unzipped beat path on the entry. Here it always returns true; an override that
     * returns false makes unzip report ACCOMPANY_SONG_ZIP_FAIL with code 6.
     */
    protected boolean syncFileLocalPath(FileEntity fileEntity, File zipFile) {
        fileEntity.setLocalFilePath(zipFile.getAbsolutePath());
        return true;
    }

    /**
     * Copies the entry's local path into the matching AccompanyInfo field; unknown types and null
     * arguments change nothing.
     */
    private void setPath(FileEntity fileEntity, AccompanyInfo accompanyInfo) {
        if (fileEntity == null || accompanyInfo == null) return;
        String filePath = fileEntity.getLocalFilePath();
        switch (fileEntity.getFileType()) {
            case IDownloadFileType.LYRIC:
                accompanyInfo.setLocKsc(filePath);
                break;
            case IDownloadFileType.ORIGINAL:
                accompanyInfo.setLocOriginalAudio(filePath);
                break;
            case IDownloadFileType.MIDI:
                accompanyInfo.setLocMidi(filePath);
                break;
            case IDownloadFileType.BEAT:
                accompanyInfo.setLocAudio(filePath);
                break;
            default:
                break;
        }
    }

    /**
     * Advances the queue. Java monitors are reentrant, so when download calls back here for a file
     * already present, the nested call holds the same lock without blocking.
     */
    private void tryNext(AccompanyInfo info) {
        // 这里上锁为了防止判断的时候调用了cancel()，导致mDownloadTask为空
        synchronized (gLocker) {
            if (mDownloadTask != null) {
                mDownloadTask = null;
            }
            LinkedList<FileEntity> list = mDownloadList;
            // 队列已被取消或失败清空，不再继续
            if (list == null) return;
            // An empty queue finishes the run. It records the elapsed time, lifts progress to 100
            // if it stopped short (slots can end below 100 when entries were skipped), then
            // reports success.
            if (CollectionUtils.isEmpty(list)) {
                info.setDownloadDuringTime(System.currentTimeMillis() - info.getDownloadStartTime());
                if (mDowningProgress < PROGRESS_TOTAL) {
                    mDowningProgress = PROGRESS_TOTAL;
                    onDownloadIng(info.getBeatId(), mDowningProgress);
                }
                onDownloadSuccess(info);
            } else {
                FileEntity next = list.pollFirst();
                if (next != null) {
                    download(next, info);
                }
            }
        }
    }

    private void onDownloadIng(int beatId, int progress) {
        if (mCallback != null) mCallback.onDownloading(beatId, getProgress(progress));
    }

    /**
     * mDowningProgress keeps only the share within this file's slot, and the slot start is added
     * on reporting. Example: beat slot 60 + 35, half transferred gives 0.5 × 35 = 17 (truncated),
     * reported as 77. An unknown size (totalSize ≤ 0) reuses the previous value.
     */
    private void onDownloadIng(int beatId, long totalSize, long transferredSize, int progressStart, int progressPercent) {
        if (totalSize > 0) {
            mDowningProgress = (int) (((float) transferredSize / (float) totalSize) * progressPercent);
        }
        if (mCallback != null) mCallback.onDownloading(beatId, getProgress(mDowningProgress + progressStart));
    }

    /**
     * Clamps to 0–100 so slot arithmetic cannot report out-of-range values.
     */
    private int getProgress(int progress){
        if(progress < 0){
            progress = 0;
        }
        return Math.min(progress, PROGRESS_TOTAL);
    }

    /**
     * Only lyric entries trigger onLyricSuccess; other types pass silently.
     */
    private void onCheckLyricSuccess(FileEntity fileEntity, AccompanyInfo accompanyInfo) {
        if(fileEntity.getFileType() == IDownloadFileType.LYRIC) {
            if (mCallback != null) mCallback.onLyricSuccess(accompanyInfo.getBeatId());
        }
    }

    private void onDownloadSuccess(AccompanyInfo info) {
        if (mCallback != null) mCallback.onSuccess(info);
    }

    /**
     * Clearing and nulling the queue makes any pending tryNext stop, so no further file starts
     * after a failure and success is not reported.
     */
    private void onDownloadFail(AccompanyInfo accompanyInfo, AccompanyDownloadStatusEnum status, int code, String msg) {
        if (mDownloadList != null) {
            if (mDownloadList.size() > 0) {
                mDownloadList.clear();
            }
            mDownloadList = null;
        }
        if (mDownloadTask != null) {
            mDownloadTask = null;
        }
        if (mCallback != null) mCallback.onFailure(accompanyInfo.getBeatId(), status, code, msg);
    }

    /**
     * Unknown type codes fall back to ACCOMPANY_DEFAULT.
     */
    private AccompanyDownloadStatusEnum getDownloadFail(FileEntity fileEntity) {
        AccompanyDownloadStatusEnum status = AccompanyDownloadStatusEnum.ACCOMPANY_DEFAULT;
        switch (fileEntity.getFileType()) {
            case IDownloadFileType.LYRIC:
                status = AccompanyDownloadStatusEnum.ACCOMPANY_LRC_DOWNLOAD_FAIL;
                break;
            case IDownloadFileType.ORIGINAL:
                status = AccompanyDownloadStatusEnum.ACCOMPANY_ORIGINAL_SONG_DOWNLOAD_FAIL;
                break;
            case IDownloadFileType.MIDI:
                status = AccompanyDownloadStatusEnum.ACCOMPANY_MIDI_DOWNLOAD_FAIL;
                break;
            case IDownloadFileType.BEAT:
                status = AccompanyDownloadStatusEnum.ACCOMPANY_SONG_DOWNLOAD_FAIL;
                break;
            default:
                break;
        }
        return status;
    }

    /**
     * Message codes for Task; each matches a parameter count checked by taskHandler before
     * casting.
     */
    private final int MSG_UNZIP = 100;
    private final int MSG_UNZIP_PROGRESS = 101;
    private final int MSG_UNZIP_SUCCESS = 102;
    private final int MSG_UNZIP_FAIL = 103;
    /**
     * Dispatches the unzip round trip: MSG_UNZIP runs unzip, and the other three report progress,
     * continue the queue or fail the run. A message whose parameter count does not match is
     * dropped.
     */
    private final ITaskHandler taskHandler = (task, what, params) -> {
        switch (what) {
        case MSG_UNZIP:
            if (params != null && params.length == 3) {
                unzip((File) params[0], (FileEntity)params[1], (AccompanyInfo)params[2]);
            }
            break;
        case MSG_UNZIP_PROGRESS:
            if (params != null && params.length == 2) {
                onDownloadIng((int)params[0], (int)params[1]);
            }
            break;
        case MSG_UNZIP_SUCCESS:
            if (params != null && params.length == 1) {
                tryNext((AccompanyInfo)params[0]);
            }
            break;
        case MSG_UNZIP_FAIL:
            if(params != null && params.length == 4) {
                onDownloadFail((AccompanyInfo)params[0], (AccompanyDownloadStatusEnum)params[1], (int)params[2], (String)params[3]);
            }
        default:
            break;
        }
    };
}
