/*
 * Frees storage by gathering files and folders into one list and passing it to
 * BackgroundFileCleaner in a single call. clear rebuilds the list on every call. Some cache roots
 * are added whole, while scanFile adds only those entries whose newer of modification and access
 * time is before a cutoff: 7 days for the stream media cache and 30 days elsewhere. The image
 * cache root is added only after more than 7 days since the last recorded auto clear, and
 * AccompanyTools supplies the old and invalid accompaniment, lyric and MIDI files.
 */
package com.pelnoren.chunk.model.init

import android.system.ErrnoException
import android.system.Os

import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.mood.BackgroundFileCleaner
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentResourceFileGenerator
import com.pelnoren.chunk.model.accompany.AccompanyTools

import java.io.File
import java.util.ArrayList

class StorageClearModel{

    private var hasClearImageCache: Boolean;
    private val deleteFileList:MutableList<File> = ArrayList<File>();

    private val noMediaFileName = ".nomedia";

    init {
        hasClearImageCache = false;
    }

    fun clear(){
        initDeleteFile();
    }

    private fun initDeleteFile(){
        // Emptied first, so a repeated clear call does not carry over entries from an earlier run.
        deleteFileList.clear();
        val time = TimeFormat.getServerTimeByLocal();
        deleteFileList.add(File(SDCardConfig.FILE_CACHE_SHARE_IMAGE));
        // Times here are compared with Os.stat times, which are in seconds; 7L*24*60*60 is 604800,
        // so stream cache entries unused for a week are taken.
        scanFile(time - (7L * 24 * 60 * 60 ), File(SDCardConfig.STREAM_MEDIA_CACHE),1);
        val helperAppInstance = HelperUtils.getHelperAppInstance();
        deleteFileList.add(File(SDCardConfig.ANIMATION_CHAT_ROOT));
        deleteFileList.add(File(SDCardConfig.ANIMATION_RESOURCE_ROOT));
        val MONTH_30L = 30L * 24 * 60 * 60;
        // Example: a time of 1000000000 gives a cutoff of 997408000. A file with mtime 997000000
        // but atime 997500000 is kept, because the newer of the two counts.
        val NOT_USE_TIME = time - MONTH_30L;
        scanFile(NOT_USE_TIME, File(SDCardConfig.DOWN_GRAB_MUSIC),1);
        val moodResourcesFolder = MoodResourcesFileGenerator().moodResourceRootFile;
        // Depth 2 means old direct children are queued whole, and still-used folders are opened
        // one level further; each decision is logged.
        scanFile(NOT_USE_TIME, moodResourcesFolder,1,2,true);
        val context = BaseApplication.getContext();
        if(context != null){
            scanFile(NOT_USE_TIME, File(context.cacheDir, "mix2"),1);
        }
        val musicInstrumentResourcesFolder = MusicInstrumentResourceFileGenerator().generateResourcesFolder()
        scanFile(NOT_USE_TIME, musicInstrumentResourcesFolder,1);
        val moodPreAssemblingResourcesFolder = MoodResourcesFileGenerator().moodPreAssemblingResourcesFolder;
        scanFile(NOT_USE_TIME, moodPreAssemblingResourcesFolder,1,1,true);
        // Seconds elapsed since the last auto clear; past 604800 the whole image cache is queued
        // and the current time is stored, so the next run waits another week.
        val lastAutoClearTime = time - helperAppInstance.getLastAutoClearTime();
        if(lastAutoClearTime > (7*24*60*60)){
            hasClearImageCache = true;
            helperAppInstance.setLastAutoClearTime(time);
            deleteFileList.add(File(SDCardConfig.IMAGE_CACHE_ROOT));
        }



        // The cutoff is multiplied by 1000, converting seconds to milliseconds for this call.
        val accompanyInfo = AccompanyTools().calculateAccompanyInfo(NOT_USE_TIME * 1000)
        val oldValidAccompanyFileList = accompanyInfo.oldValidAccompany.getFileList();
        deleteFileList.addAll(oldValidAccompanyFileList);
        val oldValidLyricFileList = accompanyInfo.oldValidLyric.getFileList();
        deleteFileList.addAll(oldValidLyricFileList);
        val oldValidMidiList = accompanyInfo.oldValidMidiList.getFileList();
        deleteFileList.addAll(oldValidMidiList);

        val invalidAccompany = accompanyInfo.invalidAccompany.getFileList();
        deleteFileList.addAll(invalidAccompany);
        val invalidLyric = accompanyInfo.invalidLyric.getFileList();
        deleteFileList.addAll(invalidLyric);
        val invalidMidi = accompanyInfo.invalidMidi.getFileList();
        deleteFileList.addAll(invalidMidi);

        // Uses the configured singer duel folder, or else singerDuel under the app cache dir;
        // without a context nothing is added.
        var singerDuelFile  = if(SDCardConfig.SINGER_DUEL_VOICE_CACHE_FOLDER == null){
            // 只要context 不为null，但内存不足，外部存储也满了，那么这里必定有值
            if(context != null){
                File(context.cacheDir, "singerDuel");
            }else{
                null;
            }
        }else{
            File(SDCardConfig.SINGER_DUEL_VOICE_CACHE_FOLDER)
        };
        if(singerDuelFile != null){
            deleteFileList.add(singerDuelFile)
        }
        // scanFile only collects entries; the deletion happens here, in this one call.
        BackgroundFileCleaner().clean(deleteFileList.toTypedArray(), true,true);
    }


    /**
     * Starts at level 1, so a maxLevel of 1 inspects only direct children and never descends.
     */
    private fun scanFile(targetTime: Long, targetFile: File, maxLevel: Int) {
        scanFile(targetTime, targetFile, 1, maxLevel, false);
    }

    class StorageClearErrnoException(message: String, cause: Throwable) : Exception(message, cause);

    /**
     * @param maxLevel 最大遍历深度
     */
    private fun scanFile(targetTime: Long, targetFile: File, currentLevel: Int, maxLevel: Int, log: Boolean) {
        // listFiles returns null for a missing folder, a plain file or an I/O error, and nothing
        // is added then.
        val listFiles = targetFile.listFiles()
        if(listFiles != null){
            for(listFile in listFiles){
                if(listFile == null){
                    continue;
                }
                if(noMediaFileName.equals(listFile.getName(), true)){
                    continue;
                }
                try {
                    val file = Os.stat(listFile.absolutePath);
                    // A file that was only read still counts as in use, because the later of the
                    // two times is taken.
                    val maxOf = maxOf(file.st_mtime, file.st_atime);
//                targetTime 是起始时间，如果 lastTime < targetTime则需要清除
                    if (maxOf < targetTime) {
                        if(log){
                            LogUtil.d("StorageClearModel", "scanFile ->delete ${listFile.absolutePath} \n file.st_time:${file.st_mtime} st_atime:${file.st_atime} st_ctime:${file.st_ctime} listFile.lastTime:${listFile.lastModified()} ");
                        }
                        deleteFileList.add(listFile);
                    }else{
                        if(log){
                            LogUtil.d("StorageClearModel", "scanFile ${listFile.absolutePath} \n file.st_time:${file.st_mtime} st_atime:${file.st_atime} st_ctime:${file.st_ctime} listFile.lastTime:${listFile.lastModified()} ");
                        }
                        // An old entry is queued whole, so recursion goes only into recent
                        // folders; a maxLevel of -1 disables descent.
                        if (listFile.isDirectory() && currentLevel < maxLevel && maxLevel != -1) {
                            // 不满足的话，且 当前层级未达到最大层级，且 最大层级不等于-1
                            scanFile(targetTime, listFile, currentLevel + 1, maxLevel, log);
                        }
                    }
                }catch (e :Exception){
                    // An errno failure is reported wrapped with the path as its message; after any
                    // error the loop moves on to the next entry.
                    if(e is ErrnoException){
                        BuglyManager.report(StorageClearErrnoException(listFile.absolutePath, e));
                    }else{
                        BuglyManager.report(e);
                    }
                }
            }
        }
    }
}
