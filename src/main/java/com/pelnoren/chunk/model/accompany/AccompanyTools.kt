/*
 * Lists every file under the accompaniment folder and sorts it by suffix into unmatched audio,
 * MIDI and lyric groups. It then matches those files by absolute path against each successfully
 * downloaded entry from the database, plus an added a cappella entry. Each matched file leaves its
 * unmatched group and, depending on file kind, the sign of beatId and whether operateTime is
 * earlier than targetTime, may go into one of twelve Retain or Lose groups. The files still
 * unmatched are logged, and all fifteen groups are returned in one AccompanyFolderInfo. The work
 * runs synchronously on disk and database on the calling thread.
 */
package com.pelnoren.chunk.model.accompany

import android.text.TextUtils
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.database.beat.RecordSelectedSongDao
import com.pelnoren.chunk.app.utils.AccompanyUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.model.init.AccompanyFileExt
import com.pelnoren.chunk.model.init.AccompanyFolderInfo
import party.xlog.android.sdk.LogApi
import java.io.File

class AccompanyTools {

    /**
     * JvmOverloads gives Java callers a no-argument form that uses targetTime 0. With 0, only
     * entries whose operateTime is negative count as earlier, so almost every matched file goes to
     * a Lose group.
     */
    @JvmOverloads
    fun calculateAccompanyInfo(targetTime: Long = 0): AccompanyFolderInfo {
        val accompanyExt = AccompanyFileExt()
        val lyricExt = AccompanyFileExt()
        val midiExt = AccompanyFileExt()
        val accompanyPositiveLoseExt = AccompanyFileExt()
        val midiPositiveLoseExt = AccompanyFileExt()
        val lyricPositiveLoseExt = AccompanyFileExt()
        val accompanyNegativeLoseExt = AccompanyFileExt()
        val lyricNegativeLoseExt = AccompanyFileExt()
        val midiNegativeLoseExt = AccompanyFileExt()
        val accompanyPositiveRetainExt = AccompanyFileExt()
        val midiPositiveRetainExt = AccompanyFileExt()
        val lyricPositiveRetainExt = AccompanyFileExt()
        val accompanyNegativeRetainExt = AccompanyFileExt()
        val lyricNegativeRetainExt = AccompanyFileExt()
        val midiNegativeRetainExt = AccompanyFileExt()
        // The full disk listing has to exist before matching starts, because matching only removes
        // entries from these three groups and never reads the disk itself.
        traverseAccompanyFile(File(SDCardConfig.ACCOMPANY), accompanyExt, midiExt, lyricExt)
        // When the query returns null, the whole matching block is skipped: no a cappella entry is
        // added and every file stays unmatched. Otherwise the returned list itself gets the extra
        // entry.
        RecordSelectedSongDao().queryAllDownloadSuccessAccompanyList()?.also {
            val accompanyBeatBean = AccompanyDownloadInfo()
            // With beatId 0, every branch below needs beatId > 0 or < 0. Files matching this entry
            // are therefore taken out of the unmatched groups but added to none of the twelve
            // groups.
            accompanyBeatBean.beatId = 0
            accompanyBeatBean.locAudio = SDCardConfig.ACCOMPANY + "accapella.m4a"  // 清唱（无伴奏、无歌词）
            // Setting operateTime equal to targetTime makes isClear false for this entry, because
            // the comparison is strict.
            accompanyBeatBean.operateTime = targetTime
            it.add(accompanyBeatBean)
            for (accompanyBeat in it) {
                // isClear picks the Retain group when true and the Lose group when false. For
                // example, operateTime 100 with targetTime 200 gives true (Retain); 200 with 200
                // gives false (Lose).
                val isClear = accompanyBeat.operateTime < targetTime
                var lyricFile: File? = null
                // Paths are compared as exact strings. Only the first matching lyric file is
                // taken, and the loop stops right after removing it.
                for (file in lyricExt.fileList) {
                    if (TextUtils.equals(accompanyBeat.locKsc, file.absolutePath)) {
                        lyricFile = file
                        lyricExt.removeFile(file)
                        if (accompanyBeat.beatId > 0) {
                            if (isClear) {
                                lyricPositiveRetainExt.addFile(lyricFile)
                            } else {
                                lyricPositiveLoseExt.addFile(lyricFile)
                            }
                        } else if (accompanyBeat.beatId < 0) {
                            if (isClear) {
                                lyricNegativeRetainExt.addFile(lyricFile)
                            } else {
                                lyricNegativeLoseExt.addFile(lyricFile)
                            }
                        }
                        break
                    }
                }
                var midiFile: File? = null
                for (file in midiExt.fileList) {
                    if (TextUtils.equals(accompanyBeat.locMidi, file.absolutePath)) {
                        midiFile = file
                        midiExt.removeFile(file)
                        if (accompanyBeat.beatId > 0) {
                            if (isClear) {
                                midiPositiveRetainExt.addFile(midiFile)
                            } else {
                                midiPositiveLoseExt.addFile(midiFile)
                            }
                        } else if (accompanyBeat.beatId < 0) {
                            if (isClear) {
                                midiNegativeRetainExt.addFile(midiFile)
                            } else {
                                midiNegativeLoseExt.addFile(midiFile)
                            }
                        }
                        break
                    }
                }

                // An entry can point to up to four audio files (original, high, normal, old). Any
                // path that is empty is not looked for.
                val highAudio =
                    accompanyBeat.getLocAudioWithType(AccompanyUtils.AccompanyAudioType.High)
                val normalAudio =
                    accompanyBeat.getLocAudioWithType(AccompanyUtils.AccompanyAudioType.Normal)
                val oldAudio =
                    accompanyBeat.getLocAudioWithType(AccompanyUtils.AccompanyAudioType.Old)
                val isExistOriginalAudio= !TextUtils.isEmpty(accompanyBeat.locOriginalAudio)
                val isExistHighAudio= !TextUtils.isEmpty(highAudio)
                val isExistNormalAudio = !TextUtils.isEmpty(normalAudio)
                val isExistOldAudio= !TextUtils.isEmpty(oldAudio)
                var originalFile: File? = null
                var highFile: File? = null
                var normalFile: File? = null
                var oldFile: File? = null
                // A single pass over the unmatched audio list collects all four matches. It ends
                // early once every non-empty path has been found. Removal waits until after the
                // loop, so the list is not changed while it is being scanned.
                for (file in accompanyExt.fileList) {
                    if (isExistOriginalAudio
                        && originalFile == null && TextUtils.equals(
                            accompanyBeat.locOriginalAudio,
                            file.absolutePath
                        )
                    ) {
                        originalFile = file
                    }
                    if (isExistHighAudio
                        && highFile == null && TextUtils.equals(highAudio, file.absolutePath)
                    ) {
                        highFile = file
                    }
                    if (isExistNormalAudio &&
                        normalFile == null && TextUtils.equals(normalAudio, file.absolutePath)
                    ) {
                        normalFile = file
                    }
                    if (isExistOldAudio
                        && oldFile == null && TextUtils.equals(oldAudio, file.absolutePath)
                    ) {
                        oldFile = file
                    }
                    if (((!isExistOriginalAudio || originalFile != null)
                                && (!isExistHighAudio || highFile != null)
                                && (!isExistNormalAudio || normalFile != null)
                                && (!isExistOldAudio || oldFile != null))
                    ) {
                        break
                    }
                }
                // For a positive beatId with downloadSource 1 or 2, matched audio is removed from
                // the unmatched group but goes into no Retain or Lose group. Negative beatIds are
                // grouped whatever the source. Lyric and MIDI files ignore the source.
                val isPt = accompanyBeat.downloadSource == 1 || accompanyBeat.downloadSource == 2
                // The four blocks below share the same rules. If two paths are equal, the same
                // file is handled once for each of them.
                if (originalFile != null) {
                    accompanyExt.removeFile(originalFile)
                    if (accompanyBeat.beatId > 0) {
                        if (!isPt) {
                            if (isClear) {
                                accompanyPositiveRetainExt.addFile(originalFile)
                            } else {
                                accompanyPositiveLoseExt.addFile(originalFile)
                            }
                        }
                    } else if (accompanyBeat.beatId < 0) {
                        if (isClear) {
                            accompanyNegativeRetainExt.addFile(originalFile)
                        } else {
                            accompanyNegativeLoseExt.addFile(originalFile)
                        }
                    }
                }
                if (highFile != null) {
                    accompanyExt.removeFile(highFile)
                    if (accompanyBeat.beatId > 0) {
                        if (!isPt) {
                            if (isClear) {
                                accompanyPositiveRetainExt.addFile(highFile)
                            } else {
                                accompanyPositiveLoseExt.addFile(highFile)
                            }
                        }
                    } else if (accompanyBeat.beatId < 0) {
                        if (isClear) {
                            accompanyNegativeRetainExt.addFile(highFile)
                        } else {
                            accompanyNegativeLoseExt.addFile(highFile)
                        }
                    }
                }
                if (normalFile != null) {
                    accompanyExt.removeFile(normalFile)
                    if (accompanyBeat.beatId > 0) {
                        if (!isPt) {
                            if (isClear) {
                                accompanyPositiveRetainExt.addFile(normalFile)
                            } else {
                                accompanyPositiveLoseExt.addFile(normalFile)
                            }
                        }
                    } else if (accompanyBeat.beatId < 0) {
                        if (isClear) {
                            accompanyNegativeRetainExt.addFile(normalFile)
                        } else {
                            accompanyNegativeLoseExt.addFile(normalFile)
                        }
                    }
                }
                if (oldFile != null) {
                    accompanyExt.removeFile(oldFile)
                    if (accompanyBeat.beatId > 0) {
                        if (!isPt) {
                            if (isClear) {
                                accompanyPositiveRetainExt.addFile(oldFile)
                            } else {
                                accompanyPositiveLoseExt.addFile(oldFile)
                            }
                        }
                    } else if (accompanyBeat.beatId < 0) {
                        if (isClear) {
                            accompanyNegativeRetainExt.addFile(oldFile)
                        } else {
                            accompanyNegativeLoseExt.addFile(oldFile)
                        }
                    }
                }
            }
        }
        // Whatever is still here matched no entry. Each file is only logged by name; the lists
        // themselves are returned unchanged.
        for (file in accompanyExt.fileList) {
            LogUtil.d("wy--test", "name:${file.name}")
        }
        for (file in lyricExt.fileList) {
            LogUtil.d("wy--test", "name:${file.name}")
        }
        for (file in midiExt.fileList) {
            LogUtil.d("wy--test", "name:${file.name}")
        }
        // The arguments are positional, so their order must match the parameter order of
        // AccompanyFolderInfo. Swapping two arguments of the same type would not cause a compile
        // error.
        return AccompanyFolderInfo(
            accompanyExt,
            lyricExt,
            midiExt,
            accompanyPositiveLoseExt,
            midiPositiveLoseExt,
            lyricPositiveLoseExt,
            accompanyNegativeLoseExt,
            lyricNegativeLoseExt,
            midiNegativeLoseExt,
            accompanyPositiveRetainExt,
            midiPositiveRetainExt,
            lyricPositiveRetainExt,
            accompanyNegativeRetainExt,
            lyricNegativeRetainExt,
            midiNegativeRetainExt
        )
    }

    /**
     * A directory is walked recursively and a plain file is classified directly. Null does
     * nothing.
     */
    private fun traverseAccompanyFile(
        file: File?,
        accompanyExt: AccompanyFileExt,
        midiExt: AccompanyFileExt,
        lyricExt: AccompanyFileExt
    ) {
        file?.run {
            if (isDirectory) {
                getDirectorySize(file, accompanyExt, midiExt, lyricExt)
            } else {
                classify(file, accompanyExt, midiExt, lyricExt)
            }
        }
    }

    /**
     * Walks the tree depth-first and classifies each regular file. Nothing is summed or returned.
     * A folder whose listFiles returns null (unreadable, or not a directory) is skipped silently.
     */
    private fun getDirectorySize(
        dir: File,
        accompanyExt: AccompanyFileExt,
        midiExt: AccompanyFileExt,
        lyricExt: AccompanyFileExt
    ) {
        dir.listFiles()?.forEach {
            it?.run {
                if (isDirectory) {
                    getDirectorySize(this@run, accompanyExt, midiExt, lyricExt)
                } else {
                    classify(this@run, accompanyExt, midiExt, lyricExt)
                }
            }
        }
    }

    /**
     * The suffix match is case-sensitive, so "song.M4A" goes to the report branch rather than the
     * audio group. ".nomedia" files are skipped on purpose without a report. Any other suffix,
     * including none, is reported with its full path.
     */
    private fun classify(
        file: File,
        accompanyExt: AccompanyFileExt,
        midiExt: AccompanyFileExt,
        lyricExt: AccompanyFileExt
    ) {
        when (getSuffixName(file)) {
            ".m4a" -> accompanyExt.addFile(file)
            ".mid" -> midiExt.addFile(file)
            ".txt" -> lyricExt.addFile(file)
            ".nomedia" -> {
            }
            else -> LogApi.ins().report("AccTool", hashMapOf("file" to file.absolutePath))
        }
    }

    /**
     * Returns the text from the last dot of the absolute path onward, dot included. "/x/song.m4a"
     * gives ".m4a", and a path with no dot gives an empty string. Because the whole path is
     * searched, "/x/v1.2/readme" gives ".2/readme", which classify then reports.
     */
    private fun getSuffixName(f: File?): String {
        if (null != f) {
            val filePath = f.absolutePath
            val index = filePath.lastIndexOf(".")
            return if (index < 0) "" else filePath.substring(index, filePath.length)
        }
        return ""
    }
}
