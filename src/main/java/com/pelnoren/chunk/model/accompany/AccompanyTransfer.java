/*
 * Moves downloaded accompaniment and host-music files, along with their original-audio and lyric
 * files, from the paths stored in the database into the SDCardConfig.ACCOMPANY and
 * SDCardConfig.ACCOMPANY_HOST directories, then writes the new paths back through the two DAOs.
 * start() runs the accompaniment pass, then the host-music pass, then a cache refresh. A pass is
 * skipped once its persisted done-flag is true. A pass marks itself done when its list is empty or
 * when at least one record was written back, and sets an instance refresh flag that
 * refreshCacheData reads afterwards, so the three calls must stay in this order.
 */
package com.pelnoren.chunk.model.accompany;

import android.text.TextUtils;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.database.beat.HostMusicDao;
import com.pelnoren.chunk.app.database.beat.RecordSelectedSongDao;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import party.xlog.android.sdk.LogApi;

public class AccompanyTransfer {

    private final String TAG = "AccompanyTransfer";

    /**
     * These are the keys of the persisted booleans that mark each pass as finished; once a key is
     * true, later start() calls skip that pass.
     */
    private final String ACCOMPANY_TRANSFER_KEY = "accompany_transfer_key";
    private final String HOST_TRANSFER_KEY = "host_transfer_key";

    //标记是否需要，刷新点歌、录制信息(在转移成功 即刷新)
    private boolean isRefreshAccompanyData = false;
    /**
     * Each flag is set only when its pass wrote changed records to its DAO, and each pass's
     * finally block reads it to decide whether to persist the done-flag.
     */
    private boolean isRefreshHostMusicData = false;

    //点歌录制信息(伴奏)
    private final List<AccompanyDownloadInfo> updateAccompanyList = new ArrayList<>();
    /**
     * This DAO reads all accompaniment records and writes back the changed ones collected in
     * updateAccompanyList in a single updateAll call.
     */
    private final RecordSelectedSongDao recordDao = new RecordSelectedSongDao();
    //主持音乐
    private final List<HostMusicInfo> updateHostMusicList = new ArrayList<>();
    private final HostMusicDao hostMusicDao = new HostMusicDao();

    /**
     * 开始转移
     */
    public void start() {
        // An exception that escapes any step, for example from a DAO query, is reported here and
        // skips every step after it, including the cache refresh.
        try {
            transferAccompany();
            transferHostMusic();
            refreshCacheData();
        } catch (Exception e) {
            LogApi.ins().report(e);
        }
    }

    /**
     * 转移点歌、录制信息
     */
    private void transferAccompany() {
        // The method returns before touching the filesystem once the done-flag is stored, so a
        // finished migration is not repeated.
        if (isAccompanyTransfer()) {
            return;
        }
        // With no target directory the pass stays undone, so it runs again on the next start().
        if (TextUtils.isEmpty(SDCardConfig.ACCOMPANY)) {
            return;
        }
        LogUtil.d(TAG, SDCardConfig.ACCOMPANY);

        //创建新路径
        File file = new File(SDCardConfig.ACCOMPANY);
        // mkdirs creates the target and any missing parents, because renameTo into a directory
        // that does not exist fails.
        if (!file.exists()) {
            file.mkdirs();
        }

        //查询修改
        List<AccompanyDownloadInfo> list = recordDao.queryAllAccompanyList();
        transferAccompanyData(list);
    }

    /**
     * 主持音乐转换
     */
    private void transferHostMusic() {
        if (isHostMusicTransfer()) {
            return;
        }
        if (TextUtils.isEmpty(SDCardConfig.ACCOMPANY_HOST)) {
            return;
        }
        LogUtil.d(TAG, SDCardConfig.ACCOMPANY_HOST);

        //创建新路径
        File file = new File(SDCardConfig.ACCOMPANY_HOST);
        if (!file.exists()) {
            file.mkdirs();
        }

        //查询修改
        List<HostMusicInfo> list = hostMusicDao.queryAll();
        transferHostMusicData(list);
    }

    /**
     * 刷新被修改的数据
     */
    private void refreshCacheData() {
        //如果被修改，刷新缓存数据
        if (isRefreshAccompanyData || isRefreshHostMusicData) {
            // RecordController is re-initialised only when at least one pass rewrote stored paths.
            RecordController.getInstance().init();
        }
    }

    /**
     * 获取是否伴奏转移
     */
    private boolean isAccompanyTransfer() {
        // The default is false, so a device with no stored value runs the migration.
        return HelperUtils.getHelperInstance().getBValue(ACCOMPANY_TRANSFER_KEY, false);
    }

    /**
     * 设置是否伴奏转移
     */
    private void setAccompanyTransfer(boolean transfer) {
        HelperUtils.getHelperInstance().setValue(ACCOMPANY_TRANSFER_KEY, transfer);
    }

    /**
     * 获取是否主持音乐转移
     */
    private boolean isHostMusicTransfer() {
        return HelperUtils.getHelperInstance().getBValue(HOST_TRANSFER_KEY, false);
    }

    /**
     * 设置是否主持音乐转移
     */
    private void setHostMusicTransfer(boolean transfer) {
        HelperUtils.getHelperInstance().setValue(HOST_TRANSFER_KEY, transfer);
    }

    /**
     * Each finished download's audio is moved into SDCardConfig.ACCOMPANY, followed by its
     * original audio and lyric, and the changed records are collected for a single update.
     */
    private void transferAccompanyData(List<AccompanyDownloadInfo> list) {
        try {
            if (CollectionUtils.isEmpty(list)) {
                // There is nothing to migrate, so the pass is marked done here. The finally block
                // still runs after this return, but it skips because isRefreshAccompanyData is
                // false.
                setAccompanyTransfer(true);
                return;
            }

            long star = System.currentTimeMillis();
            LogUtil.d(TAG, "迁移共计伴奏条数：" + list.size());

            for (int index = 0; index < list.size(); index++) {
                AccompanyDownloadInfo accompany = list.get(index);
                if (accompany == null) {
                    continue;
                }

                //仅处理下载完成(状态4)的歌曲
                if (accompany.getStatus() != 4) {
                    continue;
                }

                // The target keeps only the file name: a locAudio ending in song.mp3 becomes
                // song.mp3 inside SDCardConfig.ACCOMPANY.
                String locAudio = accompany.getLocAudio();
                if (TextUtils.isEmpty(locAudio)) {
                    continue;
                }

                //未转移前的伴奏旧路径
                File oldFile = new File(locAudio);
                //新文件路径
                File newFile = new File(SDCardConfig.ACCOMPANY, oldFile.getName());

                //如果旧路径文件不存在，判断新路径文件是否存在
                if (!oldFile.exists()) {
                    //判断新路径文件是否存在
                    if (newFile.exists()) {
                        // The audio already sits in the target under the same name, so only the
                        // stored path is repointed, and the companion files are still checked.
                        accompany.setLocAudio(newFile.getAbsolutePath());
                        transferOriginalAudio(accompany);
                        transferLyric(accompany);
                        updateAccompanyList.add(accompany);
                    }
                    // If neither the old file nor the new one exists, the record is left unchanged
                    // and is not updated.
                    continue;
                }
                //转移成功后
                if (oldFile.renameTo(newFile)) {
                    // Only a successful rename changes the record. A failed rename, which
                    // File.renameTo reports by returning false, leaves the record out of the
                    // update with its old path.
                    accompany.setLocAudio(newFile.getAbsolutePath());
                    transferOriginalAudio(accompany);
                    transferLyric(accompany);
                    updateAccompanyList.add(accompany);
                }
            }

            //数据是否需要更新
            if (updateAccompanyList.size() > 0) {
                //更新录制库
                recordDao.updateAll(AccompanyDownloadInfo.class, updateAccompanyList);
                // The flag is set only after updateAll returns, so a failing update leaves the
                // pass undone.
                isRefreshAccompanyData = true;

                long end = System.currentTimeMillis();
                LogUtil.d(TAG, "所有伴奏迁移共计花费时间：" + (end - star));
                LogUtil.d(TAG, "迁移伴奏成功:" + updateAccompanyList.size() + "首");
            }
        } catch (Exception e) {
            // Clearing the flag makes the finally block skip the done-flag, so the migration is
            // retried on the next start(); files already moved are then picked up by the new-path
            // branch.
            isRefreshAccompanyData = false;
            LogApi.ins().report(e, "Q#AM", "Accompany");
        } finally {
            // The pass is persisted as done only when records were written back, so a non-empty
            // list with nothing movable stays undone.
            if (isRefreshAccompanyData) {
                setAccompanyTransfer(true);
            }
        }
    }

    /**
     * The original-vocal file moves next to the accompaniment. A failed rename clears the stored
     * path, and if neither the old nor the new file exists the path is left as it was.
     */
    private void transferOriginalAudio(AccompanyInfo accompanyInfo) {
        String originalAudio = accompanyInfo.getLocOriginalAudio();
        if (!TextUtils.isEmpty(originalAudio)) {
            File oldFile = new File(originalAudio);
            File newFile = new File(SDCardConfig.ACCOMPANY, oldFile.getName());
            //旧路径存在,文件移动
            if (oldFile.exists()) {
                if (oldFile.renameTo(newFile)) {
                    accompanyInfo.setLocOriginalAudio(newFile.getAbsolutePath());
                } else {
                    //移动失败则清空路径
                    accompanyInfo.setLocOriginalAudio("");
                }
            } else {
                //新路径文件存在,则直接使用新路径
                if (newFile.exists()) {
                    accompanyInfo.setLocOriginalAudio(newFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Accompaniment records keep their lyrics in SDCardConfig.ACCOMPANY.
     */
    private void transferLyric(AccompanyInfo accompanyInfo) {
        transferLyric(accompanyInfo, true);
    }

    /**
     * isAccompany picks SDCardConfig.ACCOMPANY when true or SDCardConfig.ACCOMPANY_HOST when
     * false. The path is moved, cleared after a failed rename, repointed when only the new file
     * exists, and untouched otherwise.
     */
    private void transferLyric(AccompanyInfo accompanyInfo, boolean isAccompany) {
        if (!TextUtils.isEmpty(accompanyInfo.getLocKsc())) {
            File oldFile = new File(accompanyInfo.getLocKsc());
            File newFile = new File(isAccompany ? SDCardConfig.ACCOMPANY : SDCardConfig.ACCOMPANY_HOST, oldFile.getName());
            if (oldFile.exists()) {
                if (oldFile.renameTo(newFile)) {
                    accompanyInfo.setLocKsc(newFile.getAbsolutePath());
                } else {
                    //移动失败则清空路径
                    accompanyInfo.setLocKsc("");
                }
            } else {
                if (newFile.exists()) {
                    accompanyInfo.setLocKsc(newFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * 转移主持音乐数据
     */
    private void transferHostMusicData(List<HostMusicInfo> list) {
        // This follows the same flow as transferAccompanyData, but it targets
        // SDCardConfig.ACCOMPANY_HOST, moves only the audio and lyric, and reports failures under
        // "HostMusic".
        try {
            if (CollectionUtils.isEmpty(list)) {
                setHostMusicTransfer(true);
                return;
            }

            long star = System.currentTimeMillis();
            LogUtil.d(TAG, "迁移共计主持音乐条数：" + list.size());

            for (int index = 0; index < list.size(); index++) {
                HostMusicInfo hostMusic = list.get(index);

                if (hostMusic == null) {
                    continue;
                }

                //仅处理下载完成(状态4)的歌曲
                if (hostMusic.getStatus() != 4) {
                    continue;
                }

                String locAudio = hostMusic.getLocAudio();
                if (TextUtils.isEmpty(locAudio)) {
                    continue;
                }

                //未转移前的旧路径
                File oldFile = new File(locAudio);
                //新文件路径
                File newFile = new File(SDCardConfig.ACCOMPANY_HOST, oldFile.getName());

                //检测旧文件
                if (!oldFile.exists()) {
                    //判断新路径文件是否存在
                    if (newFile.exists()) {
                        hostMusic.setLocAudio(newFile.getAbsolutePath());
                        // Passing false sends the lyric to the host-music directory instead of the
                        // accompaniment one.
                        transferLyric(hostMusic, false);
                        updateHostMusicList.add(hostMusic);
                    }
                    continue;
                }

                //转移成功后
                if (oldFile.renameTo(newFile)) {
                    hostMusic.setLocAudio(newFile.getAbsolutePath());
                    transferLyric(hostMusic, false);
                    updateHostMusicList.add(hostMusic);
                }
            }

            //数据是否需要更新
            if (updateHostMusicList.size() > 0) {
                //更新主持音乐库
                hostMusicDao.updateAll(HostMusicInfo.class, updateHostMusicList);
                isRefreshHostMusicData = true;

                long end = System.currentTimeMillis();
                LogUtil.d(TAG, "迁移主持音乐成功:" + updateHostMusicList.size() + "首");
                LogUtil.d(TAG, "迁移共计花费时间：" + (end - star));
            }
        } catch (Exception e) {
            // As in the accompaniment pass, clearing the flag leaves the host-music pass to be
            // retried on the next start().
            isRefreshHostMusicData = false;
            LogApi.ins().report(e, "Q#AM", "HostMusic");
        } finally {
            if (isRefreshHostMusicData) {
                setHostMusicTransfer(true);
            }
        }
    }
}
