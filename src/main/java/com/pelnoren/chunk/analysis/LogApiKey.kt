/*
 * Collects the string keys that name log categories for LogApi reports, each a compile-time
 * constant in the companion object. Several keys extend a base key with a '#' suffix, such as
 * RDE#FULL beside RDE and LocGoogle#F beside LocGoogle, to mark a variant of the same category.
 */
package com.pelnoren.chunk.analysis

class LogApiKey {
    /**
     * Being const, each value is inlined into every caller at compile time, so callers compiled
     * separately keep the old string until rebuilt. A constant can be renamed freely, but changing
     * its string changes the key that is reported.
     */
    companion object {

        const val LOGIN = "Login"

        const val RAP = "RAP"
        const val LYRIC = "Lyric"

        const val MOOD_CHOOSE_SONG = "MOOD_CHOOSE_SONG"
        const val MOOD_MATERIALS = "MOOD_MATERIALS"

        /**
         * Variant of RES_DOWNLOAD_ERROR below; keep the shared prefix if either value changes.
         */
        const val RES_DOWNLOAD_ERROR_FULL = "RDE#FULL"

        /**
         * 资源下载错误
         */
        const val RES_DOWNLOAD_ERROR = "RDE"

        const val IM = "IM"
        const val CHT = "CHT"

        /**
         * 动画相关
         */
        const val ANIM_LOTTIE = "animLottie"
        /**
         * The name keeps its mixed case; callers must reference it exactly as ANIM_ViDEO.
         */
        const val ANIM_ViDEO = "animVideo"
        /**
         * scheme 授权相关
         */
        const val SCHEME_AUTHORIZED = "SchemeAu"
        const val SCHEME_UNAUTHORIZED = "SchemeUn"
        /**
         * 存储相关的
         */
        const val SQLITE_NEED_WRITEABLE = "sqliteNeedWriteable"
        const val SQLITE_WRITEABLE = "sqliteWriteable"
        const val VIDEO_KIT = "VideoKit"
        const val URL_FILE_NAME_GENERATOR = "UrlFileNameGenerator"
        const val AccTool = "AccTool"
        const val REF = "REF"
        /**
         * 语音识别相关的
         */
        const val ASR_STATISTIC = "AsrStatistic"
        const val ASR_RESULT = "AsrResult"

        const val GUESS_DRAW_ABNORMAL_DRAW_INDEX = "guessDrawAbnormalDrawIndex"

        /**
         * 支付相关的
         */
        const val GOOGLE_PAY = "GP"
        const val GOOGLE_PAY_REPORT = "GPR"
        const val IM_MESSAGE_SYNC = "ImMessageSync"
        const val SHARK_BITE_RESULT = "sharkBiteResult"
        const val PAY = "Pay"
        const val GUESS_DRAW_INVITE_ROOM_ON_SEAT = "guessDrawInviteRoomOnSeat"

        const val CHAT_ERROR = "ChatError"
        const val GROUP_CHAT_ERROR = "GroupChatError"
        // 房间组队对唱的邀请上台回调相关
        const val SINGER_DUEL_INVITE_ROOM_ON_SEAT = "singerDuelInviteRoomOnSeat"
        /**
         * h5 日志上报
         */
        const val STATICS_WEB_LOG = "staticsWebLog"

        const val DEV_SPECIAL = "DevS"

        const val SONG_HOME_PRACTICE_SING = "songHomePracticeSing"

        const val RTC_SEND = "rtcDGS"
        const val RTC_MISSED = "rtcDGM"
        const val RTC_RECEIVED_LOST = "rtcDGRLost"
        const val RTC_RECEIVED = "rtcDGR"
        const val VOICE_CHAT_ROOM_PREVIEW_ERROR = "vcrpe"

        /**
         * Player 模块日志
         */
        const val PLAYER = "Player"
        const val Q_ACCOMPANY_MOVE = "Q#AM"

        const val GRAB_DOWNLOAD = "GrabDownload"
        // 房间组队对唱的演唱结果消息相关
        const val SINGER_DUEL_SING_RESULT_MSG = "singerDuelSingResultMsg"
        // 房间组队对唱的说明页面相关
        const val SINGER_DUEL_GAME_EXPLAIN = "singerDuelInstructionPanel"

        const val ROOM = "Room"

        const val COS_PLAY = "CosPlay"
        const val LINK = "Link"

        // 数据存储空间不足错误
        const val NO_SPACE = "NoSpace"

        // 下载错误
        const val DOWNLOAD = "Download"
        const val DOWNLOAD_MUSIC = "DM"
        const val DOWNLOAD_LYRIC = "DL"

        const val GRAB = "Grab"

        // 音频服务相关
        const val AS = "AudioService"

        const val TRTC_WARNING = "trtcWarning"

        const val BRANCH_BUILD_SESSION = "branchBuildSession"

        const val BATTERY = "Battery"
        const val USB = "USB"
        /**
         * The deprecation message points callers to a permission check instead of logging under
         * this key.
         */
        @Deprecated("use permission check instead")
        const val BLUETOOTH = "Bluetooth"

        const val CHAT_GIFT_PANEL = "ChatGiftPanel"

        // 猜歌文字输入
        const val GUESS_SONG_TEXT_INPUT = "GuessSongTextInput"

        const val DEVICES_OUTPUTS = "DEVICES_OUTPUTS"

        // httpdns 相关
        @Deprecated("3.2.40 启用 DNS2", ReplaceWith("DNS2"))
        const val DNS_QUERY = "DNS_QUERY"
        // 替换了之前的 DNS_QUERY 和 DNS
        const val DNS2 = "HttpDNS"
        /**
         * Deprecated like DNS_QUERY, with DNS2 offered as the replacement through ReplaceWith.
         */
        @Deprecated("3.2.40 启用 DNS2", ReplaceWith("DNS2"))
        const val DNS = "DNS"

        // ssl校验失败
        const val SSL ="SSL"

        const val VOCAL = "Vocal"

        const val MUSIC_INSTRUMENT = "MI"

        const val VOICE_NOT_DISTURB_SWITCH = "VoiceNotDisturbSwitch"
        const val CHAT_REMIND_DEBUG = "chatRemindDebug"

        const val GOOGLE_ID_EMAIL = "GoogleIdEmail"

        // im 接收消息到达日志
        const val IM_PUSH = "IM#PUSH"

        const val OAID = "OAID"
        const val ADID = "ADID"

        const val LOC_GOOGLE = "LocGoogle"
        const val LOC_BAIDU = "LocBaidu"

        /**
         * Failure variants of the two location keys above, using the '#F' suffix.
         */
        const val LOC_GOOGLE_FAIL = "LocGoogle#F"
        const val LOC_BAIDU_FAIL = "LocBaidu#F"

        /**
         * Party3020Logger reports all of its events under this single key and tells them apart by
         * the payload's "event" field.
         */
        const val Event_Tracking_3020 = "Event_Tracking_3020"

        const val RAED = "RAED"

        const val ROCK = "Rock"

        const val GROUP_CHAT_SIMPLE_DETAIL = "groupChatSD"

        /**
         * Variant of IMAGE_LOADER below, in the same base#suffix form.
         */
        const val IMAGE_LOADER_GIF = "ImageLoader#Gif"

        const val IMAGE_LOADER = "ImageLoader"
    }
}
