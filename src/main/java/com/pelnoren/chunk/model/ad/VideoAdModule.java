/*
 * Stores per-user video-ad viewing state and cached ad and room-guide-video data as small files
 * under the ad cache root, read and written with RandomAccessFile at fixed byte offsets. Most
 * public methods build a fresh FileGenerator, whose constructor makes sure the root and its "c"
 * and "cc" subfolders exist. They then ask it for one file's path, usually create that file
 * through checkFileAvailable, and open, seek, read or write, and close it in a finally block.
 * Integers sit in 5-byte slots, 4 data bytes plus one spacer byte, and I/O errors are swallowed,
 * so callers get 0, empty lists, null or false instead of exceptions. Finished downloads are
 * flagged by empty marker files whose existence is checked later.
 */
package com.pelnoren.chunk.model.ad;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.room.SingVideoEntity;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds no open files between calls, so each method reopens the file it needs; the debug flag is
 * its only instance state besides the layout constants.
 */
public class VideoAdModule {

    /**
     * When true, reads and writes of viewing records are traced through LogUtil under the tag
     * VideoAd.
     */
    private final boolean debug;
    /**
     * Header of the per-user goods viewing file: the int at byte 0 holds the day value passed to
     * clearCountsWithNewDay.
     */
    private final int RW_DATE_POSITION = 0;
    /**
     * Room-quit counter at byte 5, right after the 4-byte day int and one spacer byte.
     */
    private final int RW_QUIT_COUNT_POSITION = RW_DATE_POSITION + 5;
    /**
     * Daily viewed counter at byte 10.
     */
    private final int RW_VIEWED_COUNT_POSITION = RW_QUIT_COUNT_POSITION + 5;
    /**
     * Current-round files keep one int at byte 0 (the round or date value in the goods file) and
     * list ad ids from byte 5 on, each id in a 5-byte slot of int plus spacer.
     */
    private final int RW_CURRENT_ROUND_AD_ID_POSITION = RW_DATE_POSITION + 5;

    /**
     * Per-ad viewing records start at byte 15, after the three 5-byte header slots.
     */
    private final int RW_VIEWED_RECORD_POSITION = RW_VIEWED_COUNT_POSITION + 5;
    /**
     * Size of one record: four 5-byte slots (id, total, today, timestamp), so record n starts at
     * 15 + 20n, e.g. the third record at byte 55.
     */
    private final int RW_VIEWED_AD_OFFSET = 10 + 5 + 5;

    /**
     * The flag only switches logging; file layout and results do not depend on it.
     */
    public VideoAdModule(boolean debug) {
        this.debug = debug;
    }

    /**
     * Builds a module with logging off.
     */
    public VideoAdModule() {
        this(false);
    }

    /*******************广告清理逻辑*********************/
    public void clearOldVersionFiles() {
        // Removes the folder of the older cache layout only when it exists as a directory; any
        // failure is swallowed and the method returns normally.
        try {
            File oldVersionFolder = new File(SDCardConfig.AD_CACHE_ROOT_OLD);
            if (oldVersionFolder.exists() && oldVersionFolder.isDirectory()) {
                SDCardUtils.deleteDirectory(oldVersionFolder, false);
            }
        }catch (Exception ignore){}
    }

    /*******************用户已观看数据相关逻辑*********************/
    public int queryUserCountsDate(int userId) {
        // Returns the day value at byte 0 of the user's goods viewing file, or 0 when the file is
        // missing or shorter than 4 bytes, since the EOFException is swallowed. Unlike the other
        // methods it checks existence directly and never creates the file.
        RandomAccessFile raf = null;
        File viewedFile = new FileGenerator().generateUserViewedFileGoodsAd(userId);
        try {
            if (viewedFile != null && viewedFile.exists()) {
                raf = new RandomAccessFile(viewedFile, "rw");
                raf.seek(RW_DATE_POSITION);
                return raf.readInt();
            }
        } catch (Exception ignore) {

        }finally {
            silenceClose(raf);
        }
        return 0;
    }

    /**
     * Starts a new day: stores today at byte 0 and resets both the quit counter and the viewed
     * counter to 0, creating the file first if needed. The spacer bytes between the three ints are
     * left as they are.
     */
    public void clearCountsWithNewDay(int userId, int today) {
        RandomAccessFile raf = null;
        FileGenerator fg = new FileGenerator();
        File viewedFile = fg.generateUserViewedFileGoodsAd(userId);
        try {
            if (fg.checkFileAvailable(viewedFile)) {
                raf = new RandomAccessFile(viewedFile, "rw");
                raf.seek(RW_DATE_POSITION);
                raf.writeInt(today);
                raf.seek(RW_QUIT_COUNT_POSITION);
                raf.writeInt(0);
                raf.seek(RW_VIEWED_COUNT_POSITION);
                raf.writeInt(0);
            }
        } catch (Exception ignore) {
        } finally {
            silenceClose(raf);
        }
    }

    /**
     * Increments the viewed counter at byte 10 in place. A file shorter than 14 bytes reads as
     * count 0, so the first call on a new empty file writes 1 at byte 10 and the write grows the
     * file to 14 bytes.
     */
    public void appendAdViewedCount(int userId) {
        RandomAccessFile raf = null;
        FileGenerator fg = new FileGenerator();
        File viewedFile = fg.generateUserViewedFileGoodsAd(userId);
        try {
            if (fg.checkFileAvailable(viewedFile)) {
                raf = new RandomAccessFile(viewedFile, "rw");
                raf.seek(RW_VIEWED_COUNT_POSITION);
                int currentCount = 0;
                try{
                    currentCount = raf.readInt();
                }catch (EOFException ignore){}
                // Seek back because the read moved the pointer; without it the new count would
                // land after the counter slot, inside the first record.
                raf.seek(RW_VIEWED_COUNT_POSITION);
                raf.writeInt(++currentCount);
            }
        } catch (Exception ignore) {
        } finally {
            silenceClose(raf);
        }
    }

    /**
     * Reads the viewed counter at byte 10 read-only; a new or short file gives 0 through the
     * swallowed EOFException. The file is still created if missing, because checkFileAvailable
     * does that.
     */
    public int queryAdViewedCount(int user) {
        RandomAccessFile raf = null;
        FileGenerator fg = new FileGenerator();
        File viewedFile = fg.generateUserViewedFileGoodsAd(user);
        try {
            if (fg.checkFileAvailable(viewedFile)) {
                raf = new RandomAccessFile(viewedFile, "r");
                raf.seek(RW_VIEWED_COUNT_POSITION);
                return raf.readInt();
            }
        } catch (Exception ignore) {
        } finally {
            silenceClose(raf);
        }
        return 0;
    }

    /**
     * Increments the room-quit counter at byte 5 and returns the new value, e.g. a stored 2
     * becomes 3 and 3 is returned. Returns 0 when the file cannot be prepared or opened.
     */
    public int appendAndGetQuitRoomCount(int userId) {
        int currentCount = 0;
        RandomAccessFile raf = null;
        FileGenerator fg = new FileGenerator();
        File viewedFile = fg.generateUserViewedFileGoodsAd(userId);
        try {
            if (fg.checkFileAvailable(viewedFile)) {
                raf = new RandomAccessFile(viewedFile, "rw");
                raf.seek(RW_QUIT_COUNT_POSITION);
                currentCount = 0;
                try{
                    currentCount = raf.readInt();
                }catch (EOFException ignore){}
                // Rewind to the counter slot so the increment overwrites the value just read.
                raf.seek(RW_QUIT_COUNT_POSITION);
                raf.writeInt(++currentCount);
            }
        } catch (Exception ignore) {
        } finally {
            silenceClose(raf);
        }
        return currentCount;
    }

    /**
     * Resets the room-quit counter at byte 5 to 0; the return value is 0 in every case, whether or
     * not the write succeeded.
     */
    public int clearQuitRoomCount(int userId) {
        RandomAccessFile raf = null;
        FileGenerator fg = new FileGenerator();
        File viewedFile = fg.generateUserViewedFileGoodsAd(userId);
        try {
            if (fg.checkFileAvailable(viewedFile)) {
                raf = new RandomAccessFile(viewedFile, "rw");
                raf.seek(RW_QUIT_COUNT_POSITION);
                raf.writeInt(0);
            }
        } catch (Exception ignore) {
        } finally {
            silenceClose(raf);
        }
        return 0;
    }

    /**
     * Collects every stored viewing record for the user: goods records first, tagged with type 1,
     * then app-file records tagged with type 2. Each gets a string id such as "1_42" from
     * generateVideoAdIdWithType. Both files use the same 20-byte record layout from byte 15.
     */
    public ArrayList<VideoAdViewedRecordEntity> queryAdViewedRecords(int userId) {
        if(debug) LogUtil.d("VideoAd", "开始读取用户 [" + userId + "] 商品广告观看记录");
        ArrayList<VideoAdViewedRecordEntity> result = new ArrayList<>();
        FileGenerator fg = new FileGenerator();
        File viewedFile = fg.generateUserViewedFileGoodsAd(userId);
        if (fg.checkFileAvailable(viewedFile)) {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(viewedFile, "r");
                // Files of 15 bytes or less hold only the header, so there is nothing to read.
                if(raf.length() > RW_VIEWED_RECORD_POSITION){
                    raf.seek(RW_VIEWED_RECORD_POSITION);
                    // Reading stops at a stored id of -1 or, normally, when readInt hits end of
                    // file; that EOFException lands in the outer catch, which keeps the records
                    // already added.
                    while (true) {
                        int videoId = raf.readInt();
                        if (videoId == -1) break;
                        // Skip the spacer byte that follows each int.
                        raf.readByte();
                        int totalViewedCount = raf.readInt();
                        raf.readByte();
                        int todayViewedCount = raf.readInt();
                        raf.readByte();
                        int todayTimeStamp = raf.readInt();
                        raf.readByte();
                        result.add(new VideoAdViewedRecordEntity(1, videoId,generateVideoAdIdWithType(1, videoId), totalViewedCount, todayViewedCount, todayTimeStamp));
                        if(debug) LogUtil.d("VideoAd", "读取用户 [" + userId + "] 商品广告观看次数。 id = " + videoId + " | total = " + totalViewedCount + " | today = " + todayViewedCount + " | today = " + todayTimeStamp);
                    }
                }
            } catch (Exception ignore) {
            } finally {
                silenceClose(raf);
            }
        }
        if(debug) LogUtil.d("VideoAd", "结束读取用户 [" + userId + "] 商品广告观看记录");
        if(debug) LogUtil.d("VideoAd", "开始读取用户 [" + userId + "] 引流广告观看记录");
        // Same scan for the app-ad file; it has its own try block, so a failure in the goods file
        // does not stop app records from being read.
        File viewedAppFile = fg.generateUserViewedFileAppAd(userId);
        if(fg.checkFileAvailable(viewedAppFile)){
            RandomAccessFile raf = null;
            try{
                raf = new RandomAccessFile(viewedAppFile, "r");
                if(raf.length() > RW_VIEWED_RECORD_POSITION){
                    raf.seek(RW_VIEWED_RECORD_POSITION);
                    while(true){
                        int videoId = raf.readInt();
                        if (videoId == -1) break;
                        raf.readByte();
                        int totalViewedCount = raf.readInt();
                        raf.readByte();
                        int todayViewedCount = raf.readInt();
                        raf.readByte();
                        int todayTimeStamp = raf.readInt();
                        raf.readByte();
                        result.add(new VideoAdViewedRecordEntity(2, videoId,generateVideoAdIdWithType(2,videoId), totalViewedCount, todayViewedCount, todayTimeStamp));
                        if(debug) LogUtil.d("VideoAd", "读取用户 [" + userId + "] 引流广告观看次数。 id = " + videoId + " | total = " + totalViewedCount + " | today = " + todayViewedCount + " | today = " + todayTimeStamp);
                    }
                }
            }catch (Exception ignore){}finally {
                silenceClose(raf);
            }
        }
        if(debug) LogUtil.d("VideoAd", "结束读取用户 [" + userId + "] 引流广告观看记录");
        return result;
    }

    /**
     * Writes one record into the goods file when type is 1 and into the app file for any other
     * type. An existing record with the same numeric id is overwritten in place; otherwise a new
     * 20-byte record is appended at the end of the file, or at byte 15 when the file is still
     * shorter than the header.
     */
    public void saveViewedAd(int userId, VideoAdViewedRecordEntity adViewedRecord) {
        RandomAccessFile raf = null;
        FileGenerator fg = new FileGenerator();
        File viewedFile;
        if(adViewedRecord.type == 1){
            viewedFile = fg.generateUserViewedFileGoodsAd(userId);
        }else{
            viewedFile = fg.generateUserViewedFileAppAd(userId);
        }
        try {
            if (fg.checkFileAvailable(viewedFile)) {
                raf = new RandomAccessFile(viewedFile, "rw");
                boolean insert = true;
                long fileLength = raf.length();
                // Walks record starts 15, 35, 55, ... up to the length measured before any write,
                // reading only the id int of each.
                for (long i = RW_VIEWED_RECORD_POSITION; i < fileLength; i += RW_VIEWED_AD_OFFSET) {
                    raf.seek(i);
                    try {
                        int id = raf.readInt();
                        // After readInt the pointer sits on the spacer byte, so the writes start
                        // there and rewrite spacer, total, spacer, today, spacer and timestamp,
                        // leaving the record's trailing spacer untouched.
                        if (id == adViewedRecord.videoAdId) {//覆盖
                            raf.writeByte(0);
                            raf.writeInt(adViewedRecord.getTotalViewedCount());
                            raf.writeByte(0);
                            raf.writeInt(adViewedRecord.getTodayViewedCount());
                            raf.writeByte(0);
                            raf.writeInt(adViewedRecord.getTodayTimestamp());
                            insert = false;
                            if(debug) LogUtil.d("VideoAd", "更新用户 [" + userId + "] 广告观看次数。 id = " + adViewedRecord.videoAdId + " | total = " + adViewedRecord.getTotalViewedCount() + " | today = " + adViewedRecord.getTodayViewedCount() + " | today = " + adViewedRecord.getTodayTimestamp());
                            break;
                        }
                    } catch (EOFException ignore) {
                        // A slot cut short by end of file is skipped rather than aborting the
                        // whole save.
                        continue;
                    }
                }
                if (insert) {
                    // Appends at the measured length; for a new empty file the seek goes to byte
                    // 15 and the write extends the file past the unwritten header, so the first
                    // record ends at byte 35.
                    raf.seek(Math.max(RW_VIEWED_RECORD_POSITION, fileLength));
                    raf.writeInt(adViewedRecord.videoAdId);
                    raf.writeByte(0);
                    raf.writeInt(adViewedRecord.getTotalViewedCount());
                    raf.writeByte(0);
                    raf.writeInt(adViewedRecord.getTodayViewedCount());
                    raf.writeByte(0);
                    raf.writeInt(adViewedRecord.getTodayTimestamp());
                    raf.writeByte(0);
                    if(debug) LogUtil.d("VideoAd", "插入用户 [" + userId + "] 广告观看次数。 id = " + adViewedRecord.videoAdId + " | total = " + adViewedRecord.getTotalViewedCount() + " | today = " + adViewedRecord.getTodayViewedCount() + " | today = " + adViewedRecord.getTodayTimestamp());
                }
            }
        } catch (Exception ignore) {
        } finally {
            silenceClose(raf);
        }
    }

    /**
     * Returns the round value and the ids seen in the current round. The goods file gives its int
     * at byte 0 as the round and ids tagged "1_"; the app file gives only ids tagged "2_", listed
     * after the goods ids. Missing or empty files give round 0 and no ids.
     */
    public CurrentRoundViewedAdEntity queryCurrentRoundViewedAds(int userId){
        if(debug){
            LogUtil.d("VideoAd","开始读取用户 [" + userId + "] 本轮已观看过的商品广告。");
        }
        FileGenerator fg = new FileGenerator();
        ArrayList<String> viewedAdIds = new ArrayList<>();
        File viewedAdIdsFileGoods = fg.generateUserCurrentRoundViewedFileGoodsAd(userId);
        int currentRound = 0;
        if(fg.checkFileAvailable(viewedAdIdsFileGoods)){
            RandomAccessFile raf = null;
            try{
                raf = new RandomAccessFile(viewedAdIdsFileGoods,"rw");
                // An empty file keeps currentRound at 0 and adds nothing.
                if(raf.length() > 0){
                    // The labeled block lets a failed seek leave only the id scan while keeping
                    // the round already read.
                    get:{
                        currentRound = raf.readInt();
                        try{
                            raf.seek(RW_CURRENT_ROUND_AD_ID_POSITION);
                        }catch (Exception ignore){
                            break get;
                        }
                        // Ids end at a stored -1 or at end of file; the EOFException is caught
                        // below, keeping both the ids read so far and the round.
                        while(true){
                            int id = raf.readInt();
                            if(id == -1)break;
                            viewedAdIds.add(generateVideoAdIdWithType(1, id));
                            // Skip the spacer after each id.
                            raf.readByte();
                            if(debug) LogUtil.d("VideoAd", "读取用户 [" + userId + "] 本轮已观看过的商品广告。 id = " + id);
                        }
                    }
                }
            }catch (Exception ignore){}finally {
                silenceClose(raf);
            }
        }
        if(debug) LogUtil.d("VideoAd","结束读取用户 [" + userId + "] 本轮已观看过的引流广告。");
        if(debug) LogUtil.d("VideoAd","开始读取用户 [" + userId + "] 本轮已观看过的商品广告。");
        File viewedAdIdsFileApp = fg.generateUserCurrentRoundViewedFileAppAd(userId);
        if(fg.checkFileAvailable(viewedAdIdsFileApp)){
            RandomAccessFile raf = null;
            try{
                raf = new RandomAccessFile(viewedAdIdsFileApp,"rw");
                if(raf.length() > 0){
                    // The app file's first int is not used here, only its id list from byte 5.
                    raf.seek(RW_CURRENT_ROUND_AD_ID_POSITION);
                    while(true){
                        int id = raf.readInt();
                        if(id == -1)break;
                        viewedAdIds.add(generateVideoAdIdWithType(2, id));
                        raf.readByte();
                        if(debug) LogUtil.d("VideoAd", "读取用户 [" + userId + "] 本轮已观看过的引流广告。 id = " + id);
                    }
                }
            }catch (Exception ignore){}finally {
                silenceClose(raf);
            }
        }
        if(debug) LogUtil.d("VideoAd","结束读取用户 [" + userId + "] 本轮已观看过的引流广告。");
        return new CurrentRoundViewedAdEntity(currentRound, viewedAdIds);
    }

    /**
     * Appends one id with its spacer to the current-round goods file when type is 1, or to the app
     * file otherwise. Writing no earlier than byte 5 keeps the header slot free; in an empty file
     * the first id lands at byte 5 and the file grows to 10 bytes.
     */
    public void appendCurrentRoundViewedAd(int userId, int type, int videoAdId) {
        RandomAccessFile raf = null;
        FileGenerator fg = new FileGenerator();
        File file;
        if(type == 1){
            file = fg.generateUserCurrentRoundViewedFileGoodsAd(userId);
        }else{
            file = fg.generateUserCurrentRoundViewedFileAppAd(userId);
        }
        try {
            if (fg.checkFileAvailable(file)) {
                raf = new RandomAccessFile(file, "rw");
                long length = raf.length();
                raf.seek(Math.max(RW_CURRENT_ROUND_AD_ID_POSITION, length));
                raf.writeInt(videoAdId);
                raf.writeByte(0);
                if(debug) LogUtil.d("VideoAd", "插入用户 [" + userId + "] 本轮已观看的广告。 id = " + videoAdId);
            }
        } catch (Exception ignored) {

        } finally {
            silenceClose(raf);
        }
    }

    /**
     * Ends a round by truncating both current-round files to their 5-byte header, dropping every
     * listed id while keeping the int at byte 0. A file shorter than 5 bytes is instead extended
     * to 5.
     */
    public void clearCurrentRoundViewedAd(int userId){
        RandomAccessFile raf = null;
        FileGenerator fg = new FileGenerator();
        File file = fg.generateUserCurrentRoundViewedFileGoodsAd(userId);
        try{
            if(fg.checkFileAvailable(file)){
                raf = new RandomAccessFile(file, "rw");
                raf.setLength(RW_CURRENT_ROUND_AD_ID_POSITION);
            }
        } catch (Exception ignored) {
        } finally {
            silenceClose(raf);
        }
        // raf is reused for the second file; the first one was already closed in the finally block
        // above.
        file = fg.generateUserCurrentRoundViewedFileAppAd(userId);
        try{
            if(fg.checkFileAvailable(file)){
                raf = new RandomAccessFile(file, "rw");
                raf.setLength(RW_CURRENT_ROUND_AD_ID_POSITION);
            }
        } catch (Exception ignored) {
        } finally {
            silenceClose(raf);
        }
        if(debug) LogUtil.d("VideoAd", "清除用户 [" + userId + "] 本轮已观看的广告。");
    }

    /**
     * Like clearCurrentRoundViewedAd, but first writes date at byte 0 of the goods file, the value
     * queryCurrentRoundViewedAds later returns as the round. The app file is only truncated.
     */
    public void clearCurrentRoundViewedAdWithNewDay(int userId, int date) {
        RandomAccessFile raf = null;
        FileGenerator fg = new FileGenerator();
        File file = fg.generateUserCurrentRoundViewedFileGoodsAd(userId);
        try {
            if (fg.checkFileAvailable(file)) {
                raf = new RandomAccessFile(file, "rw");
                // A freshly opened file points at byte 0, so this overwrites the header int
                // without a seek; the truncation that follows keeps exactly that int and its
                // spacer slot.
                raf.writeInt(date);
                raf.setLength(RW_CURRENT_ROUND_AD_ID_POSITION);
            }
        } catch (Exception ignored) {
        } finally {
            silenceClose(raf);
        }
        file = fg.generateUserCurrentRoundViewedFileAppAd(userId);
        try {
            if (fg.checkFileAvailable(file)) {
                raf = new RandomAccessFile(file, "rw");
                raf.setLength(RW_CURRENT_ROUND_AD_ID_POSITION);
            }
        } catch (Exception ignored) {
        } finally {
            silenceClose(raf);
        }
        if (debug) LogUtil.d("VideoAd", "清除用户 [" + userId + "] 本轮已观看的广告。");
    }

    /*************************下载缓存文件模块******************************/

    public boolean saveCachedVideoAdEntity(VideoAdEntity adEntity){
        // Serializes the entity's JSON to the cache file "ad" from byte 0, three bytes per
        // character: writeChar's two big-endian bytes plus a 0 spacer. Returns true only after
        // every character is written, and false when the file cannot be prepared, mJson is null or
        // a write fails.
        RandomAccessFile raf = null;
        FileGenerator fg = new FileGenerator();
        File cachedEntityFile = fg.generateCachedAdEntityFile();
        boolean result = false;
        if(fg.checkFileAvailable(cachedEntityFile) && adEntity.mJson != null){
            char[] data = (adEntity.mJson.toString().toCharArray());
            try{
                raf = new RandomAccessFile(cachedEntityFile,"rw");
                raf.seek(0);
                for(char c : data){
                    raf.writeChar(c);
                    raf.writeByte(0);
                }
                result = true;
            }catch (Exception ignore){

            }finally {
                silenceClose(raf);
            }
        }
        return result;
    }

    /**
     * Rebuilds the cached ad entity by reversing the save encoding: for "A" the bytes 00 41 00
     * give high 0 and low 0x41, so (0 << 8) + 0x41 yields 'A', and the spacer is skipped. Returns
     * null when the file is missing, the text is not valid JSON or assertSelfNonNull fails.
     */
    public VideoAdEntity queryCachedVideoAdEntity(){
        RandomAccessFile raf = null;
        FileGenerator fg = new FileGenerator();
        File cachedEntityFile = fg.generateCachedAdEntityFile();
        VideoAdEntity result = null;
        if(cachedEntityFile != null && cachedEntityFile.exists()){
            StringBuilder builder = new StringBuilder();
            try{
                raf = new RandomAccessFile(cachedEntityFile,"r");
                raf.seek(0);
                while(true){
                    int high = raf.read();
                    // Stops at end of file, or before a character whose second byte is missing.
                    if(high == -1)break;
                    int low = raf.read();
                    if(low == -1)break;
                    char c = (char)((high << 8) + low);
                    builder.append(c);
                    // If a character's spacer byte is missing, readByte throws EOFException and
                    // the method returns null without parsing.
                    raf.readByte();
                }
                VideoAdEntity temp = new VideoAdEntity(new JSONObject(builder.toString()));
                if(temp.assertSelfNonNull()){//数据完整性校验
                    result = temp;
                }
            }catch (Exception ignore){
            }finally {
                silenceClose(raf);
            }
        }
        return result;
    }

    /**
     * Returns only the path v_<id> inside the "c" folder for the ad's video; it neither creates
     * nor checks the file.
     */
    public File queryVideoAdVideoCacheFile(VideoAdEntity entity){
        FileGenerator fg = new FileGenerator();
        return fg.generateCachedAdVideoFile(entity.getId());
    }

    /**
     * Marks a finished download by creating the empty marker cv_<id>; the marker's existence is
     * the whole flag.
     */
    public void saveAdVideoCacheSucceed(VideoAdEntity entity){
        FileGenerator fg = new FileGenerator();
        fg.checkFileAvailable(fg.generateCachedAdVideoSucceedFile(entity.getId()));
    }

    /**
     * True when the cv_<id> marker exists, regardless of the v_<id> video file itself.
     */
    public boolean queryAdVideoCacheSucceed(VideoAdEntity entity) {
        FileGenerator fg = new FileGenerator();
        File file = fg.generateCachedAdVideoSucceedFile(entity.getId());
        return file != null && file.exists();
    }

    /**
     * Composes the type-prefixed key used in viewing results, e.g. type 2 and id 7 give "2_7".
     */
    public String generateVideoAdIdWithType(int type, int id){
        return type + "_" + id;
    }

    /**
     * Deletes each direct child of the "c" folder, which covers the cached entity file, video
     * files and markers; File.delete fails on non-empty subdirectories, and the folder itself
     * stays.
     */
    public void cleanVideoAdCaches(){
        FileGenerator fg = new FileGenerator();
        if(fg.mVideoAdCachesFolder != null && fg.mVideoAdCachesFolder.isDirectory()){
            File[] children = fg.mVideoAdCachesFolder.listFiles();
            if(children != null){
                for(File f : children){
                    f.delete();
                }
            }
        }
    }
    /**********************用户已经观看过房间引导视频逻辑**************************/
    public boolean queryHasViewedRoomGuideVideo(int userId){
        // A user has seen the room guide video when the empty marker <id>_rg exists in the cache
        // root.
        FileGenerator fg = new FileGenerator();
        return fg.generateUserViewedFileRoomVideoGuide(userId).exists();
    }
    /**
     * Creates that marker; calling it again leaves the existing file untouched.
     */
    public void saveHasViewedRoomGuideVideo(int userId){
        FileGenerator fg = new FileGenerator();
        fg.checkFileAvailable(fg.generateUserViewedFileRoomVideoGuide(userId));
    }

    /**
     * Caches the guide entity's JSON in file "v" of the "cc" folder with the same
     * three-bytes-per-character encoding as saveCachedVideoAdEntity. Returns false when getJson
     * gives null, the file cannot be prepared or a write fails.
     */
    public boolean saveCachedRoomVideoGuideEntity(SingVideoEntity entity){
        RandomAccessFile raf = null;
        FileGenerator fg = new FileGenerator();
        File cachedEntityFile = fg.generateCachedRoomVideoGuideEntityFile();
        JSONObject json = entity.getJson();
        boolean result = false;
        if(fg.checkFileAvailable(cachedEntityFile) && json != null){
            char[] data = (json.toString().toCharArray());
            try{
                raf = new RandomAccessFile(cachedEntityFile,"rw");
                raf.seek(0);
                for(char c : data){
                    raf.writeChar(c);
                    raf.writeByte(0);
                }
                result = true;
            }catch (Exception ignore){

            }finally {
                silenceClose(raf);
            }
        }
        return result;
    }

    /**
     * Reads file "v" back with the same decoding as queryCachedVideoAdEntity and returns the
     * entity only when assertSelfNonNull passes, otherwise null.
     */
    public SingVideoEntity queryCachedRoomVideoGuideEntity(){
        RandomAccessFile raf = null;
        FileGenerator fg = new FileGenerator();
        File cachedEntityFile = fg.generateCachedRoomVideoGuideEntityFile();
        SingVideoEntity result = null;
        if(cachedEntityFile != null && cachedEntityFile.exists()){
            StringBuilder builder = new StringBuilder();
            try{
                raf = new RandomAccessFile(cachedEntityFile,"r");
                raf.seek(0);
                while(true){
                    int high = raf.read();
                    if(high == -1)break;
                    int low = raf.read();
                    if(low == -1)break;
                    char c = (char)((high << 8) + low);
                    builder.append(c);
                    raf.readByte();
                }
                SingVideoEntity temp = new SingVideoEntity(new JSONObject(builder.toString()));
                if(temp.assertSelfNonNull()){//数据完整性校验
                    result = temp;
                }
            }catch (Exception ignore){
            }finally {
                silenceClose(raf);
            }
        }
        return result;
    }

    /**
     * Path v_<entityId> for the guide video in "cc"; nothing is created.
     */
    public File queryRoomVideoGuideCacheFile(String entityId){
        FileGenerator fg = new FileGenerator();
        return fg.generateCachedRoomVideoGuideFile(entityId);
    }

    /**
     * Path i_<entityId> for the guide cover in "cc"; nothing is created.
     */
    public File queryRoomVideoGuideCoverCacheFile(String entityId){
        FileGenerator fg = new FileGenerator();
        return fg.generateCachedRoomVideoGuideCoverFile(entityId);
    }

    /**
     * Creates the video marker cv_<entityId>.
     */
    public void saveRoomVideoGuideCacheSucceed(String entityId){
        FileGenerator fg = new FileGenerator();
        fg.checkFileAvailable(fg.generateCachedRoomVideoGuideSucceedFile(entityId));
    }
    /**
     * Creates the cover marker ci_<entityId>.
     */
    public void saveRoomVideoGuideCoverCacheSucceed(String entityId){
        FileGenerator fg = new FileGenerator();
        fg.checkFileAvailable(fg.generateCachedRoomVideoGuideCoverSucceedFile(entityId));
    }
    /**
     * True only when both the video and cover markers exist, so a guide counts as cached after
     * both downloads are recorded.
     */
    public boolean queryRoomVideoGuideCacheSucceed(String entityId) {
        FileGenerator fg = new FileGenerator();
        File file = fg.generateCachedRoomVideoGuideSucceedFile(entityId);
        File coverFile = fg.generateCachedRoomVideoGuideCoverSucceedFile(entityId);
        return file.exists() && coverFile.exists();
    }
    /**
     * Deletes the direct children of the "cc" folder, as cleanVideoAdCaches does for "c".
     */
    public void cleanRoomGuideVideoCaches(){
        FileGenerator fg = new FileGenerator();
        if(fg.mRoomVideoGuideCachesFolder != null && fg.mRoomVideoGuideCachesFolder.isDirectory()){
            File[] children = fg.mRoomVideoGuideCachesFolder.listFiles();
            if(children != null){
                for(File f : children){
                    f.delete();
                }
            }
        }
    }

    /**
     * Closes the file if one was opened, swallowing errors so the finally blocks never throw.
     */
    private void silenceClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Maps users and ids to file paths under SDCardConfig.AD_CACHE_ROOT and makes sure folders and
     * files exist. A new instance is built for each call, so the constructor's folder checks run
     * every time.
     */
    private static class FileGenerator {
        private final File mFolder;
        private final File mVideoAdCachesFolder;
        private final File mRoomVideoGuideCachesFolder;

        private FileGenerator() {
            mFolder = new File(SDCardConfig.AD_CACHE_ROOT);
            // The return value is ignored: mkdirs returns false for a folder that already exists,
            // which is the usual case.
            checkFolderAvailable(mFolder);
            // Subfolder "c" holds the cached ad entity, ad videos and their markers.
            mVideoAdCachesFolder = new File(mFolder,"c");
            checkFolderAvailable(mVideoAdCachesFolder);
            // Subfolder "cc" holds the room guide entity, videos, covers and their markers.
            mRoomVideoGuideCachesFolder = new File(mFolder,"cc");
            checkFolderAvailable(mRoomVideoGuideCachesFolder);
        }

        //商品广告
        private File generateUserViewedFileGoodsAd(int id){
            // Goods viewing file named by the bare user id, e.g. 42 for user 42.
            return new File(mFolder, Integer.toString(id));
        }

        //引流广告
        private File generateUserViewedFileAppAd(int id){
            // App viewing file, e.g. 42_app.
            return new File(mFolder, id + "_app");
        }

        /**
         * Guide marker, e.g. 42_rg.
         */
        private File generateUserViewedFileRoomVideoGuide(int id){
            return new File(mFolder, id + "_rg");
        }

        /**
         * Current-round goods id list, e.g. r_42.
         */
        private File generateUserCurrentRoundViewedFileGoodsAd(int id){
            return new File(mFolder, "r_" + id);
        }

        /**
         * Current-round app id list, e.g. r_42_app.
         */
        private File generateUserCurrentRoundViewedFileAppAd(int id){
            return new File(mFolder, "r_" + id + "_app");
        }

        /**
         * One file for the cached ad entity, not tied to any user.
         */
        private File generateCachedAdEntityFile(){
            return new File(mVideoAdCachesFolder,"ad");
        }
        private File generateCachedAdVideoFile(int videoId){
            return new File(mVideoAdCachesFolder,"v_" + videoId);
        }
        private File generateCachedAdVideoSucceedFile(int videoId){
            return new File(mVideoAdCachesFolder,"cv_" + videoId);
        }
        /**
         * One file for the cached guide entity, not tied to any user.
         */
        private File generateCachedRoomVideoGuideEntityFile(){
            return new File(mRoomVideoGuideCachesFolder,"v");
        }
        private File generateCachedRoomVideoGuideFile(String entityId){
            return new File(mRoomVideoGuideCachesFolder,"v_" + entityId);
        }
        private File generateCachedRoomVideoGuideSucceedFile(String entityId){
            return new File(mRoomVideoGuideCachesFolder,"cv_" + entityId);
        }
        private File generateCachedRoomVideoGuideCoverFile(String entityId){
            return new File(mRoomVideoGuideCachesFolder,"i_" + entityId);
        }
        private File generateCachedRoomVideoGuideCoverSucceedFile(String entityId){
            return new File(mRoomVideoGuideCachesFolder,"ci_" + entityId);
        }

        /**
         * Ensures a directory exists at the path: a plain file of that name is deleted and
         * replaced by a directory. Returns true only when this call created the directory.
         */
        private boolean checkFolderAvailable(File folder) {
            if (folder == null) return false;
            if (folder.exists() && !folder.isDirectory()) {
                return folder.delete() && folder.mkdirs();
            } else {
                return folder.mkdirs();
            }
        }

        /**
         * Returns true when a regular file exists at the path or could be created as an empty
         * file, creating missing parent folders first. A directory at the path yields false, since
         * createNewFile returns false for an existing path.
         */
        private boolean checkFileAvailable(File f) {
            if (f == null) return false;
            if (f.exists()) {
                try {
                    if (f.isDirectory() && !f.createNewFile()) {
                        return false;
                    } else {
                        return true;
                    }
                } catch (IOException e) {
                    return false;
                }
            } else {
                File parent = f.getParentFile();
                try {
                    // With a parent the condition is true and the file is created after the
                    // parent; with no parent createNewFile runs inside the condition, so success
                    // falls to the else branch and returns true, while failure returns false.
                    if (parent != null || !f.createNewFile()) {
                        return parent != null && (parent.exists() || parent.mkdirs()) && f.createNewFile();
                    } else {
                        return true;
                    }
                } catch (IOException e) {
                    return false;
                }
            }
        }
    }
}
