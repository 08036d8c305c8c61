/*
 * Groups the integer codes shared by the group-chat message classes. ContentType holds the message
 * content types that builders such as the sticker and tips builders pass as their type. The
 * companion holds the allUser999 constant. ReadStatus is an IntDef, so lint can check the values
 * assigned where it is applied.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import androidx.annotation.IntDef

/**
 * The class is open, but every member is a constant reachable through the class name, so no
 * instance is needed.
 */
open class FamilyChatMessageConfig {

    /**
     * These are plain constants with no IntDef, so nothing checks the values. The numbers are not
     * contiguous: they run 0–16, then 22–28, and TIPS_GROUP (24) is listed before JOIN_GROUP (22).
     * A new code must pick a number not already used.
     */
    class ContentType {
        companion object {
            const val UNKNOWN = 0
            /**  文字  */
            const val TEXT = 1
            /**  图片  */
            const val IMAGE = 2
            /**  图文  */
            const val IMAGE_TEXT = 3
            /**  动态贴纸  */
            const val STICKER = 4
            /**  防诈骗提示  */
            const val FRAUD_PREVENTION_TIPS = 5
            /**  分享抢房  */
            const val SHARE_GRAB_ROOM = 6
            /**  分享作品  */
            const val SHARE_WORKS = 7
            /**  分享陪唱  */
            const val SHARE_ACCOMPANY = 8
            /**  分享陪唱房间  */
            const val SHARE_ACCOMPANY_GROUP = 9
            /**  提示  */
            const val TIPS = 10
            /**  房主变更  */
            const val OWNER_CHANGE = 11
            /**  成员状态变更  */
            const val MEMBER_CHANGE = 12
            /**  等级变更  */
            const val GRADE_CHANGE = 13
            /**  音视频呼叫类型  */
            const val CALL = 14
            /**  音视频拨打时长奖励  */
            const val CALL_REWARD = 15
            /**  vip礼物奖励类型  */
            const val DOLL = 16
            /**  游戏 打枪的服务端提示 配置 与TIPS一致  */
            const val TIPS_GROUP = 24
            /**  加入工会消息  */
            const val JOIN_GROUP = 22
            /**  离开工会消息  */
            const val OUT_GROUP = 23
            /**  通知 消息 服务端通知  */
            const val NOTICE_GROUP = 25
            /**  系统消息 文字  */
            const val TEXT_SYSTEM_GROUP = 26
            /**  系统消息 图片  */
            const val IMAGE_SYSTEM_GROUP = 27
            /**  系统消息 作品  */
            const val SHARE_ARTWORK = 28
        }
    }

    companion object {
        /**
         * Read as FamilyChatMessageConfig.allUser999 through the companion object.
         */
        const val allUser999: Int = -999
    }

    /**
     * RUNTIME retention keeps the annotation available by reflection. The IntDef limits annotated
     * values to 0, 1 and 2.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(ReadStatus.UNKNOWN, ReadStatus.UNREAD, ReadStatus.READ)
    annotation class ReadStatus {
        companion object {
            // 未知状态
            const val UNKNOWN = 0
            // 未读状态
            const val UNREAD = 1
            // 已读状态
            const val READ = 2
        }
    }
}
