/*
 * Helpers for mood items: a publish-date label, a display name chosen by mood type, the sing panel
 * type derived from chorus state, whether the current room permits mood actions, local paths for
 * gift effect files, and grouping of moods by year with pinned items first. The functions keep no
 * state of their own. checkRoomStreamStatus reads the app's current room type and stream status,
 * and the gift path helpers supply the names and paths that DownloadVideoGiftUtils uses as
 * download keys and targets.
 */
package com.pelnoren.chunk.app.utils

import android.content.Context
import android.text.TextUtils
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.StreamConfig
import com.pelnoren.chunk.controller.manage.stream.StreamManager
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.party.R
import java.io.File
import java.util.TreeMap
import kotlin.jvm.JvmStatic

/**
 * 心情有关
 */
class MoodUtils {

    companion object {

        /**
         * Returns "" for a null mood. A pinned mood from an earlier year shows year/month and
         * every other mood shows month/day, so unpinned moods from past years carry no year.
         */
        @JvmStatic
        fun buildPublishTime(moodInfo: BaseMoodInfo?): String {
            var text = ""
            if (moodInfo != null) {
                val createTime = moodInfo.createTime
                text = if (moodInfo.isTop() && !TimeFormat.isCurrentYear(createTime * 1000)) {//置顶且不是当前年份
                    "${TimeFormat.getTime(createTime, TimeFormat.Pattern.yyyy)}" +
                            "/${TimeFormat.getTime(createTime, TimeFormat.Pattern.MM)}"
                } else {
                    "${TimeFormat.getTime(createTime, TimeFormat.Pattern.MM)}" +
                            "/${TimeFormat.getTime(createTime, TimeFormat.Pattern.dd)}"
                }
            }
            return text;
        }

        /**
         * Non-empty titles win. Otherwise the name follows the type: 1 and 2 use the scenario
         * name, and 3 uses the a cappella string. For 4 and 5 it comes from the accompaniment: the
         * import prefix plus its name for a negative beat id, a cappella for 0, the plain name
         * above 0, or a type-specific sing string when there is no accompaniment. Type 6 uses the
         * notation name. Any other type returns titles unchanged, which may be empty.
         */
        @JvmStatic
        fun buildMoodName(context: Context, moodInfo: BaseMoodInfo): String? {
            var moodName = moodInfo.titles;
            if (TextUtils.isEmpty(moodName)) {
                val type = moodInfo.type
                when (type) {
                    1, 2 -> {
                        moodName = moodInfo.getScenarioName();
                    }
                    3 -> {
                        moodName = context.getResources().getString(R.string.accapella)
                    }
                    4, 5 -> {
                        if (moodInfo.getRelatedAccompany() != null) {
                            moodName = if (moodInfo.getRelatedAccompany().getBeatId() < 0) {
                                context.getResources().getString(R.string.selected_import) +
                                        moodInfo.getRelatedAccompany().getName()
                            } else if (moodInfo.getRelatedAccompany().getBeatId() == 0) {
                                context.getResources().getString(R.string.accapella);
                            } else {
                                moodInfo.getRelatedAccompany().getName();
                            }
                        } else {
                            if (type == 4) {
                                moodName = context.getResources().getString(R.string.user_home_page_mood_sing)
                            } else if (type == 5) {
                                moodName = context.getResources().getString(R.string.user_home_page_mood_room_sing)
                            }
                        }
                    }
                    6 -> {
                        if (moodInfo.getNotation() != null) {
                            moodName = moodInfo.getNotation().getName();
                        }
                    }
                }
            }
            return moodName;
        }

        /**
         * 根据心情信息返回录音弹出框的类型
         * @param showSelectPanel1OnBoard  为false时，在桌子上的发起者心情返回类型2
         */
        @JvmStatic
        fun getSingPanelTypeByMoodInfo(moodInfo: BaseMoodInfo, showSelectPanel1OnBoard: Boolean = false): Int {
            // A chorus status of 0 gives 1 before the type is even checked. For example, type 4
            // with status 1 on a board gives 2 with the default false flag and 3 when true is
            // passed. Type 4 with status 2 gives 3 or 4 only for chorus type 1, depending on
            // whether it is an MV, and 1 otherwise.
            val chorusStatus = moodInfo.getChorusStatus()
            val type = moodInfo.getType()
            val singPanelType: Int
            when {
                chorusStatus == 0 -> {
                    singPanelType = 1;
                }
                type == 4 -> {
                    when (chorusStatus) {
                        1 -> {
                            singPanelType = if (moodInfo.isBoard() && !showSelectPanel1OnBoard) {
                                2;
                            } else {
                                3;
                            }
                        }
                        2 -> {
                            if (moodInfo.getChorusType() == 1) {
                                singPanelType = if (moodInfo.isMv()) {
                                    3;
                                } else {
                                    4;
                                }
                            } else {
                                singPanelType = 1;
                            }
                        }
                        else -> {
                            singPanelType = 1;
                        }
                    }
                }
                type == 1 && chorusStatus == 1 -> {
                    singPanelType = 3;
                }
                else -> {
                    singPanelType = 1;
                }
            }

            return singPanelType;
        }

        /**
         * 弹出对应类型的录音弹出框 用在心情合唱
         */
        @JvmStatic
        fun getSingPanelTypeByMoodInfoForMoodChorus(moodInfo: BaseMoodInfo): Int {
            // Differs from getSingPanelTypeByMoodInfo in three ways: type 4 with status 1 always
            // gives 2 whatever the board state, an unknown status under type 4 gives 0, and type 1
            // with status 1 gives 1 instead of 3.
            val chorusStatus = moodInfo.getChorusStatus()
            val type = moodInfo.getType()
            val singPanelType: Int
            when {
                type == 4 && chorusStatus != 0 -> {
                    when (chorusStatus) {
                        1 -> {
                            singPanelType = 2;
                        }
                        2 -> {
                            if (moodInfo.getChorusType() == 1) {
                                singPanelType = if (moodInfo.isMv()) {
                                    3;
                                } else {
                                    4;
                                }
                            } else {
                                singPanelType = 1;
                            }
                        }
                        else -> {
                            singPanelType = 0
                        }
                    }
                }
                else -> {
                    singPanelType = 1;
                }
            }

            return singPanelType;
        }

        /**
         * 1.房间类型是否可用操作mood(合唱等)
         * 2.是否在推流的房间 不可以
         */
        @JvmStatic
        fun checkRoomStreamStatus(): Pair<Boolean, Int> {
            // The first value says whether mood actions are allowed, and the second is the string
            // resource to show when they are not (0 when allowed). Voice chat and the two flash
            // room types are refused outright, a grab room gets its own message, and a normal room
            // is refused only while pushing a stream. A null room type falls through to allowed.
            val roomTypeEnum: RoomConfig.RoomTypeEnum? = BaseApplication.getAppStatusConfig()?.getCurrentRoomType()
            if (roomTypeEnum == RoomConfig.RoomTypeEnum.VoiceChat
                || roomTypeEnum == RoomConfig.RoomTypeEnum.FlashCarousel
                || roomTypeEnum == RoomConfig.RoomTypeEnum.FlashDuet
            ) {
                return Pair(false, R.string.mood_detail_video_not_workable_in_recording)
            } else if (roomTypeEnum == RoomConfig.RoomTypeEnum.Grab) {
                return Pair(false, R.string.mood_detail_not_workable_in_grab_room)
            } else if (roomTypeEnum == RoomConfig.RoomTypeEnum.Normal
                // 正常房间 并且 正在推流
                && StreamConfig.StreamMode.isPushMode(StreamManager.ins().getCurrentStreamStatus())
            ) {
                return Pair(false, R.string.mood_detail_video_not_workable_in_recording)
            } else {
                return Pair(true, 0);
            }
        }


        /**
         * An empty URL gives "" rather than the directory path. Otherwise the path joins the gift
         * directory with the file name split from the URL, the same name that
         * getMoodGiftEffectFileName returns.
         */
        @JvmStatic
        fun getMoodGiftEffectFilePathByUrl(url: String): String {
            if (url.isEmpty()) {
                return "";
            }
            return File(SDCardConfig.MOOD_GIFT_ANIM + FileUtils.splitUrl(url)).absolutePath;
        }

        /**
         * DownloadVideoGiftUtils uses this name as its in-flight and error-count key and expects
         * it to equal the MD5 of the downloaded file.
         */
        fun getMoodGiftEffectFileName(url: String): String {
            return FileUtils.splitUrl(url);
        }

        /**
         * 按照年份或者置顶分类
         */
        @JvmStatic
        fun groupByYearAndIsTop(list: List<BaseMoodInfo>): Map<Int, List<BaseMoodInfo>> {
            //降序
            val map: MutableMap<Int, MutableList<BaseMoodInfo>> = TreeMap<Int, MutableList<BaseMoodInfo>> { w1, w2 -> w2.compareTo(w1) }
            // The map above lists years newest first because its comparator reverses the natural
            // order. The current year is taken from TimeFormat.getServerTimeMillisByLocal.
            val createTime = TimeFormat.getServerTimeMillisByLocal()
            val currentYear = TimeFormat.getYear(createTime)
            val listTopMood = mutableListOf<BaseMoodInfo>()
            list.forEach {
                // createTime is in seconds, as the server gives it; getYear reads milliseconds
                val year = TimeFormat.getYear(it.createTime * 1000)
                // Pinned moods are set aside whatever their year, and they are neither bucketed
                // nor sorted.
                if (it.isTop()) {
                    listTopMood.add(it)
                } else {
                    if (map.containsKey(year)) {
                        map[year]?.add(it)
                    } else {
                        val lists = mutableListOf<BaseMoodInfo>()
                        lists.add(it)
                        map[year] = lists
                    }
                }
            }
            // Each year's list is ordered newest first by createTime.
            map.forEach { (_, u) ->
                if (u.size > 1) {
                    u.sortByDescending {
                        it.createTime
                    }
                }
            }
            // Pinned moods go to the front of the current year's list, creating that key if no
            // unpinned mood falls in it. For example, with current year Y, pinned moods from Y-5
            // and unpinned ones from Y-1 give the keys Y (pinned only) and then Y-1.
            if (listTopMood.isNotEmpty()) {
                if (map.containsKey(currentYear)) {
                    map[currentYear]?.addAll(0, listTopMood)
                } else {
                    map[currentYear] = listTopMood
                }
            }
            LogUtil.d("groupByYearAndIsTop", " map = $map")
            return map;
        }
    }

}
