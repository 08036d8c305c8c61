/*
 * Front end for song resource bundles: it owns one GrabDownloadControl, feeds it a play list
 * tagged with a play id, and asks it whether a song's files are complete. Callers queue songs with
 * setDownloadData. They call playNextSong when a song is about to play, so a missing song jumps
 * ahead of the queue. They then read file locations from getGrabMediaPathInfo. cleanCacheFile is
 * static and needs no instance; it prunes old entries from the shared cache directory.
 */
package com.pelnoren.chunk.app.grab;

import android.text.TextUtils;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodySongEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * 抢唱伴奏资源
 *
 */

public class GrabAccompanyManager {

    private final GrabDownloadControl mGrabDownloadControl;

    public GrabAccompanyManager() {
        mGrabDownloadControl = new GrabDownloadControl();
    }

    /**
     * Old entries are moved into a staging folder, and that folder is then removed with a single
     * directory delete. The listing is taken before the staging folder is created, and the
     * .nomedia marker is never moved.
     */
    public static void cleanCacheFile() {
        File file = new File((SDCardConfig.DOWN_GRAB_MUSIC));
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                long curTime = System.currentTimeMillis();
                File tempParentFile = new File(SDCardConfig.DOWN_GRAB_MUSIC + "cleanTempFile" + File.separator);
                if (!tempParentFile.exists()) {
                    tempParentFile.mkdirs();
                }
                for (File file1 : files) {
                    if (file1 != null) {
                        String absPath = file1.getAbsolutePath();
                        String filename = SDCardUtils.getFilenameWithPath(absPath);
                        if (filename != null && !TextUtils.equals(".nomedia", filename)) {
                            long day = curTime - file1.lastModified();
                            // 259200000 ms is 3 × 24 × 3600 × 1000. An entry last modified 72
                            // hours or more ago is moved; one touched 71 hours ago stays.
                            if (day >= 259200000L) {//3天后删除
                                File file2 = new File(tempParentFile, filename);
                                file1.renameTo(file2);
                            }
                        }
                    }
                }
                SDCardUtils.deleteDirectory(tempParentFile);
            }
        }
    }


    public void setGrabInterceptor(IGrabInterceptor interceptor) {
        mGrabDownloadControl.setGrabInterceptor(interceptor);
    }

    /**
     * Clears the progress and completion listener.
     */
    public void setGrabInterceptor(){
        setGrabInterceptor(null);
    }

    /**
     * 设置抢比待播歌单
     *
     * @param data
     */
    public void setDownloadData(String playId, ArrayList<GoldenMelodySongEntity> data) {
        // A new play id stops the running download and clears both the queue and the collected
        // timings. The same play id keeps the running download and only drops waiting entries, so
        // sending the list again does not restart a song in progress. data must not be null.
        String drrPlayId = mGrabDownloadControl.getPlayId();
        if (!TextUtils.equals(drrPlayId, playId)) {
            mGrabDownloadControl.stop();
        } else {
            mGrabDownloadControl.clearWaitingTasks();
        }
        for (int i = 0; i < data.size(); i++) {
            GoldenMelodySongEntity entity = data.get(i);
            if (entity != null) {
                mGrabDownloadControl.addTask(entity);
            }
        }
        // For an unchanged play id, start only begins a download when none is running.
        mGrabDownloadControl.start(playId);
    }


    /**
     * 将要播放此歌曲，
     *
     * @param entity 此歌曲需要获取的下一个
     */
    public boolean playNextSong(String playId,GoldenMelodySongEntity entity) {
        // Returns true only when every required file is already on disk. Otherwise the song
        // replaces the running download, unless it is the same song, and false is returned.
        // Missing files are reported as errors under this play id.
        if (entity == null) {
            return false;
        }
        boolean isExist = mGrabDownloadControl.hasGrabAccompanyExist(playId,entity);
        if (!isExist) {
            mGrabDownloadControl.forceChangeCurrentTask(entity);
        }
        return isExist;
    }

    /**
     * 获取抢比媒体文件路径对象
     *
     * @param entity
     * @return 媒体文件路径对象
     */
    public GrabMediaPathInfo getGrabMediaPathInfo(GoldenMelodySongEntity entity) {
        GrabMediaPathInfo grabMediaPathInfo = new GrabMediaPathInfo();
        GrabNameGenerator generator = new GrabNameGenerator();
        // Type 1 yields the song's directory path. File names are appended by string
        // concatenation, so that path must end with a separator. Nothing here checks that the
        // files exist, and a null entity throws.
        String modelDirFilePath = generator.generate(entity.getSongId(),1);
        String accompanyPath = modelDirFilePath + "beat.m4a";
        grabMediaPathInfo.setAccompanyPath(accompanyPath);
        String originalPath = modelDirFilePath + "original.m4a";
        grabMediaPathInfo.setOriginalPath(originalPath);
        String midiPath = modelDirFilePath + "midi.mid";
        grabMediaPathInfo.setMidiPath(midiPath);
        File frameLyricFile = new File(modelDirFilePath, "word.txt");
        File standardLyricFile = new File(modelDirFilePath, "word.lrc");
        // word.lrc is chosen only when word.txt is missing and word.lrc exists. When neither file
        // is present, the path still points at word.txt.
        String lyricPath = modelDirFilePath+(!frameLyricFile.exists() && standardLyricFile.exists() ? "word.lrc" : "word.txt");
        grabMediaPathInfo.setLyricPath(lyricPath);
        return grabMediaPathInfo;
    }


    /**
     * The control stays usable: a later setDownloadData starts it again.
     */
    public void release() {
        mGrabDownloadControl.stop();
    }

    public void setGrabMediaUpload(boolean grabMediaUpload) {
        mGrabDownloadControl.setGrabMediaUpload(grabMediaUpload);
    }

    /**
     * 抢唱资源转换器
     */
    public static interface IGrabInterceptor {

        /**
         * 当抢唱资源下载进度改变时回调
         *
         * @param songId   歌曲Id
         * @param current 当前下载的字节数
         * @param total   总共所需
         */
        void onProgress(int songId, int current, int total);

        /**
         * 当抢唱资源处理完成之后回调
         *
         * @param songId  歌曲Id
         * @param isSuccess true：成功 false：失败
         */
        void onComplete(int songId, boolean isSuccess);
    }

    /**
     * 抢唱媒体文件信息
     */
    public static class GrabMediaPathInfo {
        //伴奏
        String accompanyPath;
        //原唱
        String originalPath;
        //旋律线
        String midiPath;
        //歌词
        String lyricPath;

        public String getAccompanyPath() {
            return accompanyPath;
        }

        public void setAccompanyPath(String accompanyPath) {
            this.accompanyPath = accompanyPath;
        }

        public String getOriginalPath() {
            return originalPath;
        }

        public void setOriginalPath(String originalPath) {
            this.originalPath = originalPath;
        }

        public String getMidiPath() {
            return midiPath;
        }

        public void setMidiPath(String midiPath) {
            this.midiPath = midiPath;
        }

        public String getLyricPath() {
            return lyricPath;
        }

        public void setLyricPath(String lyricPath) {
            this.lyricPath = lyricPath;
        }
    }


}
