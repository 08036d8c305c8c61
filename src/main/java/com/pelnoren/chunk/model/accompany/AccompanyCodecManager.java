/*
 * Imports a local audio or video file as an accompaniment by copying it to a temp file, checking
 * its duration, converting it to m4a and recording it in the local database. The steps are chained
 * through Task objects that carry a message code, and AddAccompanimentTaskHandler dispatches each
 * code: copying and conversion are posted with postToBackground, while progress, failure and
 * success are posted with postToUI. The handler holds the callback only weakly, so results are
 * dropped once the callback has been collected. On each failure path the handler posts MSG_FAIL
 * and deletes the temp file and the ksc file, plus the m4a output where one may exist.
 */
package com.pelnoren.chunk.model.accompany;

import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.database.beat.RecordSelectedSongDao;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.mc.mediakit.audio.MKConverter;
import com.mc.videokit.kit.analysis.MCAudioInformationAnalyzer;

import java.io.File;
import java.lang.ref.WeakReference;

public class AccompanyCodecManager {

    /**
     * Handed to every handler that startConvert creates; the handler keeps it only through a
     * WeakReference.
     */
    private final ImportConvertM4aCallback mCallback;

    public AccompanyCodecManager(ImportConvertM4aCallback callback) {
        mCallback = callback;
    }

    /**
     * One handler drives a whole import: each step posts a new Task back to this same handler with
     * the next message code, so data passes between steps only through the Task params.
     */
    private static class AddAccompanimentTaskHandler implements ITaskHandler {
        /**
         * Message codes double as task ids.
         */
        static final int MSG_FAIL = 1;
        static final int MSG_SUCCESS = 2;
        static final int MSG_COPY_TO_TEMP = 3;
        static final int MSG_CODEC = 4;
        static final int MSG_CODEC_PROGRESS = 5;
        private final WeakReference<ImportConvertM4aCallback> mImportConvertM4aCallback;

        AddAccompanimentTaskHandler(ImportConvertM4aCallback callback) {
            mImportConvertM4aCallback = new WeakReference<>(callback);
        }

        /**
         * MSG_COPY_TO_TEMP and MSG_CODEC are posted with postToBackground, and the other codes
         * with postToUI.
         */
        @Override
        public void handler(Task task, int what, Object[] params) {
            ImportConvertM4aCallback callback = mImportConvertM4aCallback.get();
            switch (what) {
                // Null params means nothing is reported; otherwise the callback receives -1 when
                // the first param is missing or not an Integer.
                case MSG_FAIL:
                    if (params != null) {
                        int code = -1;
                        if (params.length > 0 && params[0] instanceof Integer) {
                            code = (Integer) params[0];
                        }
                        if (callback != null) {
                            callback.convertFail(code);
                        }
                    }
                    break;
                case MSG_SUCCESS:
                    // Success is reported only when there is exactly one param and it is an
                    // AccompanyInfo; anything else is dropped without a callback.
                    if (params != null && params.length == 1) {
                        if (params[0] instanceof AccompanyInfo) {
                            AccompanyInfo downloadInfo = (AccompanyInfo) params[0];
                            if (callback != null) {
                                callback.convertSuccess(downloadInfo);
                            }
                        }
                    }
                    break;
                case MSG_COPY_TO_TEMP:
                    // Param order must match the Task built in startConvert: mediaId, source file,
                    // song name, singer, ksc.
                    onCopyToTempDir((String) params[0], (File) params[1], (String) params[2], (String) params[3], (String) params[4]);
                    break;
                case MSG_CODEC:
                    // Param order must match the Task built in onCopyToTempDir: temp file, m4a
                    // file, song name, singer, user id, ksc.
                    onCodecToM4a((File) params[0], (File) params[1], (String) params[2], (String) params[3], (String) params[4], (String) params[5]);
                    break;
                case MSG_CODEC_PROGRESS:
                    int progress = (int) params[0];
                    if (callback != null) {
                        callback.convertProgress(progress);
                    }
                    break;
            }
        }

        /**
         * Copies the source into the accompaniment directory under a hashed name, then posts the
         * conversion step. The temp name and the output name share one md5 of user id, song,
         * singer and current time, so imports made in different milliseconds get distinct files.
         */
        private void onCopyToTempDir(String mediaId, File originAudioFile, String songName, String singer, String ksc) {
            HashUtils hashUtil = new HashUtils();
            String userId = BaseUserConfig.ins().getUserId();
            String encryptFileName = hashUtil.md5String(userId + songName + singer + System.currentTimeMillis());
            String extension = originAudioFile.getAbsolutePath();
            // Extension is taken from the last dot of the absolute path; a path with no dot gives
            // an empty extension.
            int dotIndex = extension.lastIndexOf(".");
            extension = dotIndex < 0 ? "" : extension.substring(dotIndex);
            // A .mp4 source is read from the MediaStore video collection rather than the audio one
            // when a media id is given.
            boolean isMv = ".mp4".equalsIgnoreCase(extension);
            // Example: source /x/song.MP3 with hash abc gives abc_temp.MP3 and abc.m4a; the
            // extension keeps its original case.
            File tempAccompanyFile = new File(SDCardConfig.ACCOMPANY, encryptFileName + "_temp" + extension);
            File m4aFile = new File(SDCardConfig.ACCOMPANY, encryptFileName + ".m4a");
            File parent = tempAccompanyFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Leftover files with these names are removed first, so the copy and the conversion
            // start from empty targets.
            SDCardUtils.delete(tempAccompanyFile);
            SDCardUtils.delete(m4aFile);

            boolean success;
            // Without a media id the file is copied directly; with one, the content is read
            // through the collection URI plus a separator plus the id, and any exception counts as
            // a failed copy.
            if (TextUtils.isEmpty(mediaId)) {
                success = SDCardUtils.copyFile(originAudioFile, tempAccompanyFile);
            } else {
                success = false;
                try {
                    Uri originUri;
                    if (isMv) {
                        originUri = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + mediaId);
                    } else {
                        originUri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + mediaId);
                    }
                    success = SDCardUtils.copyStream(BaseApplication.getContext(), originUri, tempAccompanyFile);
                } catch (Exception ignore) {
                }
            }
            if (success) {
                new Task(MSG_CODEC, this, tempAccompanyFile, m4aFile, songName, singer, userId, ksc).postToBackground();
            } else {
                // A failed copy reports code 5, the same code used for a track that is too short.
                new Task(MSG_FAIL, this, 5).postToUI();
                SDCardUtils.delete(tempAccompanyFile);
                SDCardUtils.deleteFile(ksc);
            }
        }

        /**
         * Checks duration before converting: a track below ACCOMPANY_IMPORT_MIN_TIME fails with
         * code 5, a track above ACCOMPANY_IMPORT_MAX_TIME fails with code 3, and only a track
         * between them reaches MKConverter.
         */
        private void onCodecToM4a(File tempAccompanyFile, File m4aFile, String songName, String singer, String userId, String ksc) {
            final MCAudioInformationAnalyzer informationAnalyzer = new MCAudioInformationAnalyzer(tempAccompanyFile);
            //单位：毫秒
            int duration = informationAnalyzer.analyzeAudioDurationMilliseconds();
            if (duration < AccompanyConfig.ACCOMPANY_IMPORT_MIN_TIME) {
                //小于15s
                new Task(MSG_FAIL, this, 5).postToUI();
                SDCardUtils.delete(tempAccompanyFile);
                SDCardUtils.delete(m4aFile);
                SDCardUtils.deleteFile(ksc);
            } else {
                if (duration > AccompanyConfig.ACCOMPANY_IMPORT_MAX_TIME) {
                    //大于10min
                    new Task(MSG_FAIL, this, 3).postToUI();
                    SDCardUtils.delete(tempAccompanyFile);
                    SDCardUtils.delete(m4aFile);
                    SDCardUtils.deleteFile(ksc);
                } else {
                    MKConverter.audioConvert(tempAccompanyFile.getAbsolutePath(), m4aFile.getAbsolutePath(), new MKConverter.MKConvertCallback() {

                        // Highest percent already posted; a new value is posted only when it
                        // rises, so repeated or falling converter reports cause no UI traffic.
                        int lastPercent = 0;

                        @Override
                        public void convertProgress(float v) {
                            // The converter reports a fraction, which is truncated: 0.537 becomes
                            // 53.
                            int progress = (int) (v * 100);
                            if (lastPercent < progress) {
                                lastPercent = progress;
                                new Task(MSG_CODEC_PROGRESS, AddAccompanimentTaskHandler.this, lastPercent).postToUI();
                            }
                        }

                        @Override
                        public void convertComplete(int resultCode) {
                            boolean success;
                            //0：成功，1：不需要转码，其它：失败
                            if (resultCode == 0) {
                                success = true;
                            } else if (resultCode == 1) {
                                // When no transcoding is needed, the temp file's bytes are copied
                                // unchanged to the .m4a name.
                                success = SDCardUtils.copyFile(tempAccompanyFile, m4aFile);
                            } else {
                                success = false;
                            }

                            if (success) {
                                // Forces a final 100 so the UI sees completion even when the
                                // converter's last report was below 1.0.
                                onCallbackProgress100ToUI();
                                AccompanyInfo downloadInfo = onSaveToDataBase(m4aFile, songName, singer, userId, ksc);
                                if (downloadInfo != null) {
                                    //插入数据库成功
                                    new Task(MSG_SUCCESS, AddAccompanimentTaskHandler.this, downloadInfo).postToUI();
                                } else {
                                    //插入数据库失败
                                    new Task(MSG_FAIL, AddAccompanimentTaskHandler.this).postToUI();
                                    SDCardUtils.delete(m4aFile);
                                    SDCardUtils.deleteFile(ksc);
                                }
                                // The temp file is deleted whether or not the insert worked; the
                                // m4a file survives only when the row was saved.
                                SDCardUtils.delete(tempAccompanyFile);
                            } else {
                                // This failure passes the converter's raw result code to the
                                // callback.
                                new Task(MSG_FAIL, AddAccompanimentTaskHandler.this, resultCode).postToUI();
                                SDCardUtils.delete(tempAccompanyFile);
                                SDCardUtils.delete(m4aFile);
                                SDCardUtils.deleteFile(ksc);
                            }
                        }

                        private void onCallbackProgress100ToUI() {
                            if (lastPercent != 100) {
                                lastPercent = 100;
                                new Task(MSG_CODEC_PROGRESS, AddAccompanimentTaskHandler.this, lastPercent).postToUI();
                            }
                        }
                    }, AccompanyConfig.ACCOMPANY_IMPORT_MIN_TIME, AccompanyConfig.ACCOMPANY_IMPORT_MAX_TIME);
                }
            }
        }

        /**
         * Builds a local-import record and inserts it, then reads a row back by the beat id 10 it
         * was given and rewrites that row's beat id as its negated row id, so row 42 ends with
         * beat id -42. Returns the stored row, or null when the insert returned -1 or no row was
         * read back.
         */
        private AccompanyInfo onSaveToDataBase(File m4aFile, String songName, String singer, String userId, String ksc) {
            AccompanyInfo downloadInfo = new AccompanyInfo();
            downloadInfo.setName(songName);
            downloadInfo.setSingerName(singer);
            downloadInfo.setLocalImport(true);
            downloadInfo.setBeatFileSize((int) m4aFile.length());
            downloadInfo.setLocAudio(m4aFile.getAbsolutePath());
            long currentTimeMillis = TimeFormat.getServerTimeMillisByLocal();
            downloadInfo.setCreateTime(currentTimeMillis);
            downloadInfo.setUserId(userId);
            downloadInfo.setFileMd5(new HashUtils().md5File(m4aFile));
            downloadInfo.setBeatId(10);
            downloadInfo.setLocKsc(ksc);
            downloadInfo.setStatus(4);
            downloadInfo.setBeatType(1);
            downloadInfo.setOperateTime(currentTimeMillis);
            RecordSelectedSongDao dao = new RecordSelectedSongDao();
            if (dao.insert(AccompanyDownloadInfo.class, new AccompanyDownloadInfo(downloadInfo)) != -1) {
                AccompanyDownloadInfo info = dao.queryByLocalBeatId(10);
                if (info != null) {
                    info.setBeatId(-info.getId());
                    dao.updateAccompanyDownloadInfo(info);
                    return info;
                }
            }
            return null;
        }
    }

    /**
     * Overload for a plain file with no MediaStore id, which makes onCopyToTempDir copy the file
     * directly.
     */
    public void startConvert(File tempFile, String songName, String singer, String ksc) {
        startConvert(null, tempFile, songName, singer, ksc);
    }

    public void startConvert(String mediaId, File tempFile, String songName, String singer, String ksc) {
        // Each call creates a fresh handler, so concurrent imports do not share progress state;
        // the pipeline starts on a background task.
        new Task(AddAccompanimentTaskHandler.MSG_COPY_TO_TEMP, new AccompanyCodecManager.AddAccompanimentTaskHandler(mCallback), mediaId, tempFile, songName, singer, ksc).postToBackground();
    }

    /**
     * convertFail receives 5 for a failed copy or a short track, 3 for a long track, the
     * converter's result code for a failed conversion, and -1 when no integer code is attached.
     */
    public interface ImportConvertM4aCallback {
        void convertProgress(int progress);

        void convertFail(int errorCode);

        void convertSuccess(AccompanyInfo downloadInfo);
    }
}
