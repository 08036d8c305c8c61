/*
 * Defines integer jump-target codes for the home page, grouped by range, and static helpers that
 * carry a code through a launch intent and turn it into tab positions, tab ids or server page
 * names. updateHomeIntent stamps an intent or bundle with a code, the current time and an optional
 * local flag, and getJumpTargetPair later reads them back. A repeated stamp time reuses the helper
 * app's stored target. A new stamp time either checks the stamped code locally or lets the helper
 * app update and maps its launchHomePage name through find. Implementers report the code for the
 * next home start.
 */
package com.pelnoren.chunk.controller.fragment.homepage

import android.content.Intent
import android.os.Bundle
import androidx.annotation.IntDef
import com.pelnoren.chunk.PelnoRenActivity
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.controller.activity.ad.manage.VideoExaminer

interface HomeRedirection {
    @HomeJumpTarget
    fun getNextHomeStartJumpTarget():Int

    @IntDef(value = [
        HomeJumpTarget.NONE,
        HomeJumpTarget.LIVE,
        HomeJumpTarget.LIVE_KARAOKE,
        HomeJumpTarget.LIVE_VOICE,
        HomeJumpTarget.LIVE_GRAB,
        HomeJumpTarget.LIVE_PARTY,
        HomeJumpTarget.LIVE_CHAT,
        HomeJumpTarget.ACCOMPANY_COLLECT,
        HomeJumpTarget.ACCOMPANY_HISTORY,
        HomeJumpTarget.ACCOMPANY_GUESS,
        HomeJumpTarget.ACCOMPANY,
        HomeJumpTarget.ACCOMPANY_HOT,
        HomeJumpTarget.WORKS_NEWEST,
        HomeJumpTarget.WORKS_FOLLOW,
        HomeJumpTarget.WORKS_RECOMMEND,
        HomeJumpTarget.WORKS_RANKING,
        HomeJumpTarget.CHAT,
        HomeJumpTarget.ME,
        HomeJumpTarget.FAMILY])
    @Retention(AnnotationRetention.RUNTIME)
    annotation class HomeJumpTarget{
        companion object{
            const val NONE = 0
            /**
             * Each group base (LIVE, WORKS, ACCOMPANY) is an exclusive lower bound: its sub-pages
             * are the codes strictly above it, up to the group's last code.
             */
            const val LIVE = 10000
            const val LIVE_KARAOKE = 10001
            const val LIVE_VOICE = 10002
            const val LIVE_GRAB = 10003
            const val LIVE_PARTY = 10004
            const val LIVE_CHAT = 10005
            /**accompany 分类*/
            const val ACCOMPANY_COLLECT = 50002//收藏
            /**
             * Highest sing sub-page code, so it is the inclusive upper bound of the accompany
             * range in valid and findSingSubIndex.
             */
            const val ACCOMPANY_CATEGORY = 50005//分类
            const val ACCOMPANY_HISTORY = 50001//最近使用
            const val ACCOMPANY_HOT = 50004//hot

            const val ACCOMPANY_GUESS = 50003//猜你喜欢
            /**伴唱*/
            const val ACCOMPANY = 50000
            /**works 分类*/
            const val WORKS_RANKING = 30002
            const val WORKS_FOLLOW = 30003
            const val WORKS_RECOMMEND = 30001
            const val WORKS_NEWEST = 30004
            const val WORKS = 30000
            const val FAMILY = 60000
            /**chat 分类
             * IM 消息*/
            const val CHAT = 90000
            const val ME = 70000
           /**
            * Accepts FAMILY, CHAT, ME and any sub-page inside a group range. It rejects NONE and
            * the bare group bases. For example, 10000 gives false, 10003 gives true and 50005
            * gives true.
            */
           fun valid(@HomeJumpTarget value:Int)= value == FAMILY
                    || value == CHAT || value == ME || (value > LIVE && value <= LIVE_CHAT)
                    || (value > ACCOMPANY && value <= ACCOMPANY_CATEGORY) || (value > WORKS && value <= WORKS_NEWEST)
        }
    }
    companion object {
        const val DELAY_TIME = 300L
        @HomeJumpTarget
        @JvmStatic
        fun getJumpTargetPair(intent:Intent?):VideoExaminer.Pair<Int,Boolean,String?>{
            var hasReportLog = false
            var targetName :String? = null
            var target:Int = 0
            // Falls back to 0 when the intent is null or has no stamped code.
            val preExitPage = intent?.getIntExtra(KEY_JUMP_TO_T,0)?:0
            //大于0时校验
            val startTime = (intent?.getLongExtra(KEY_JUMP_TO_T_TIME,0))?:0L
            // The elvis binds tighter than ==, so this is true only when the local flag written by
            // updateHomeIntent equals 1.
            val ignoreSer = (intent?.getIntExtra(KEY_JUMP_TO_LOCAL,0))?:0 == 1
            HelperUtils.getHelperAppInstance().let{helperApp->
                if (startTime > 0) {
                    // Reading the same stamped intent again returns the target stored on the
                    // helper app, without re-running the branches below.
                    if (startTime == helperApp.launchHomePageTime){
                        target = helperApp.nextLaunchHomePageTarget
                    }else {
                        // Recording the time here makes a later read of this same intent take the
                        // branch above.
                        helperApp.launchHomePageTime = startTime
                        target = if (ignoreSer){
                            if (HomeJumpTarget.valid(preExitPage)){
                                preExitPage
                            }else 0
                        }else{
                            // The reporting flag comes from updateStart. The helper's page name is
                            // mapped by find, and the name "preExitPage" defers to the stamped
                            // code. For example, "grab" yields 10003.
                            val hasT = helperApp.updateStart(startTime)
                            targetName = helperApp.launchHomePage
                            val preTarget = find(targetName,preExitPage)
                            hasReportLog = hasT
                            preTarget
                        }
                    }
                }
            }
            LogUtil.d("getHomeTarget","target >> $target , preExitPage:$preExitPage , ignoreSer:$ignoreSer , startTime:$startTime , hasReportLog:$hasReportLog")
            return VideoExaminer.Pair(target,hasReportLog,targetName)
        }

        @HomeJumpTarget
        @JvmStatic fun look(@HomeJumpTarget input:Int)= listOf(0,HomeJumpTarget.LIVE_KARAOKE,HomeJumpTarget.LIVE_VOICE,HomeJumpTarget.LIVE_GRAB,HomeJumpTarget.LIVE_PARTY,HomeJumpTarget.LIVE_CHAT
                ,HomeJumpTarget.ACCOMPANY_COLLECT,HomeJumpTarget.ACCOMPANY_CATEGORY,HomeJumpTarget.ACCOMPANY_GUESS,HomeJumpTarget.ACCOMPANY_HISTORY,HomeJumpTarget.ACCOMPANY_HOT
                ,HomeJumpTarget.WORKS_NEWEST,HomeJumpTarget.WORKS_FOLLOW,HomeJumpTarget.WORKS_RECOMMEND,HomeJumpTarget.WORKS_RANKING,HomeJumpTarget.CHAT,HomeJumpTarget.ME,HomeJumpTarget.FAMILY).firstOrNull { it == input }?:0

        @JvmStatic
        fun getLivePageTabIndex(tabSet:Set<String>,@HomeJumpTarget input:Int):Int{
            return when(input){
                HomeJumpTarget.LIVE_KARAOKE->CollectionUtils.indexOf(tabSet,"room")
                HomeJumpTarget.LIVE_VOICE->CollectionUtils.indexOf(tabSet,"chatRoom")
                HomeJumpTarget.LIVE_GRAB->CollectionUtils.indexOf(tabSet,"grab")
                HomeJumpTarget.LIVE_PARTY->CollectionUtils.indexOf(tabSet,"party")
                HomeJumpTarget.LIVE_CHAT->CollectionUtils.indexOf(tabSet,"chat")
                else-> -1
            }
        }

        @JvmStatic
        fun getSingPageTabId():String{
            val index = HelperUtils.getHelperAppInstance().homePageAccompanyTab
            return when(index){
                0->"local"
                1->"collect"
                2->"recommend"
                3->"hot"
                4->"categories"
                else-> "recommend"
            }
        }

        @HomeJumpTarget
        @JvmStatic @JvmOverloads fun findLiveSubIndex(@HomeJumpTarget input: Int,@HomeJumpTarget fallback:Int = HomeJumpTarget.LIVE_KARAOKE) = if (input > HomeJumpTarget.LIVE && input <= HomeJumpTarget.LIVE_CHAT) input else fallback
        @HomeJumpTarget
        @JvmStatic @JvmOverloads fun findSingSubIndex(@HomeJumpTarget input: Int,@HomeJumpTarget fallback:Int = HomeJumpTarget.ACCOMPANY_GUESS) = if (input > HomeJumpTarget.ACCOMPANY && input <= HomeJumpTarget.ACCOMPANY_CATEGORY) input else fallback
        @HomeJumpTarget
        @JvmStatic @JvmOverloads fun findWorksSubIndex(@HomeJumpTarget input: Int,@HomeJumpTarget fallback:Int = HomeJumpTarget.WORKS_RECOMMEND) = if (input > HomeJumpTarget.WORKS && input <= HomeJumpTarget.WORKS_NEWEST) input else fallback


        @JvmStatic
        fun getSingPageTabId(@HomeJumpTarget input: Int):String{
            // Sing codes 50001..50005 become indexes 0..4: 50001 gives "local", 50002 "collect",
            // 50003 "recommend", 50004 "hot" and 50005 "categories". Every other input yields an
            // index outside 0..4, so it ends at "recommend".
            val index = if (input > 50000 && input <= 50005) input - 50000 - 1 else if (input > 20000 && input <= 20005) input else 20001
            return when(index){
                0->"local"
                1->"collect"
                2->"recommend"
                3->"hot"
                4->"categories"
                else-> "recommend"
            }
        }

        @JvmStatic
        fun getWorksPageTabIndex(tabSet:Set<String>, @HomeJumpTarget input:Int):Int{
            return when(input){
                HomeJumpTarget.WORKS_RECOMMEND->CollectionUtils.indexOf(tabSet,"feedRecommend")
                HomeJumpTarget.WORKS_RANKING->CollectionUtils.indexOf(tabSet,"feedRank")
                HomeJumpTarget.WORKS_FOLLOW->CollectionUtils.indexOf(tabSet,"feedFollowed")
                HomeJumpTarget.WORKS_NEWEST->CollectionUtils.indexOf(tabSet,"feedNew")
                else-> -1
            }
        }


        @HomeJumpTarget
        @JvmStatic fun find(value:String?,@HomeJumpTarget preExitPage:Int):Int{
           return when(value){
               "room"-> HomeJumpTarget.LIVE_KARAOKE
               "chatRoom"->HomeJumpTarget.LIVE_VOICE
               "grab"->HomeJumpTarget.LIVE_GRAB
               "chat"->HomeJumpTarget.LIVE_CHAT
               "songs"->HomeJumpTarget.WORKS_RECOMMEND
               "sing"->HomeJumpTarget.ACCOMPANY_GUESS
               "family"->HomeJumpTarget.FAMILY
               "preExitPage"->preExitPage
               else-> HomeJumpTarget.NONE
           }
        }

        /**
         * Turns a code into a server page name. CHAT and LIVE_CHAT both give "chat", which find
         * maps back to LIVE_CHAT. Unlisted codes, such as NONE or the group bases, give "".
         */
        @JvmStatic fun getTargetServerName(@HomeJumpTarget value: Int):String =
                when(value){
                    HomeJumpTarget.ACCOMPANY_COLLECT->"beatCollection"
                    HomeJumpTarget.ACCOMPANY_GUESS->"beatRecommend"
                    HomeJumpTarget.ACCOMPANY_CATEGORY->"beatCategory"
                    HomeJumpTarget.ACCOMPANY_HOT->"beatHot"
                    HomeJumpTarget.ACCOMPANY_HISTORY->"beatHistory"
                    HomeJumpTarget.WORKS_RECOMMEND->"feedRecommend"
                    HomeJumpTarget.WORKS_RANKING->"feedRank"
                    HomeJumpTarget.WORKS_FOLLOW->"feedFollowed"
                    HomeJumpTarget.WORKS_NEWEST->"feedNew"
                    HomeJumpTarget.CHAT,HomeJumpTarget.LIVE_CHAT->"chat"
                    HomeJumpTarget.ME->"mine"
                    HomeJumpTarget.FAMILY->"family"
                    HomeJumpTarget.LIVE_VOICE->"chatRoom"
                    HomeJumpTarget.LIVE_GRAB->"grab"
                    HomeJumpTarget.LIVE_PARTY->"party"
                    HomeJumpTarget.LIVE_KARAOKE->"room"
                    else->""
                }

        /**
         * Stamps the helper's stored next target without the local flag, so getJumpTargetPair
         * takes the server path for this intent.
         */
        @JvmStatic fun updateHomeIntent(intent: Intent?) {
            updateHomeIntent(intent,HelperUtils.getHelperAppInstance().nextLaunchHomePageTarget,false)
        }

        /**
         * With the default ignoreSer set to true, the local flag is written, so the reading side
         * keeps the stamped code only if valid() accepts it.
         */
        @JvmStatic @JvmOverloads fun updateHomeIntent(intent: Intent?, @HomeJumpTarget target:Int, ignoreSer:Boolean = true) {
            // Only intents aimed at PelnoRenActivity are stamped. The fresh time makes
            // getJumpTargetPair treat the intent as a new launch.
            Unit.takeIf { null != intent && PelnoRenActivity::class.java.name == intent.component?.className }
                    ?.apply { intent?.putExtra(KEY_JUMP_TO_T,target);intent?.putExtra(KEY_JUMP_TO_T_TIME,System.currentTimeMillis());
                        if (ignoreSer) intent?.putExtra(KEY_JUMP_TO_LOCAL,1);}
        }

        /**
         * Unlike the intent form, this stamps any non-null bundle, with no component check.
         */
        @JvmStatic @JvmOverloads fun updateHomeIntent(bundle: Bundle?, @HomeJumpTarget target:Int, ignoreSer:Boolean = true) {
            Unit.takeIf { null != bundle }
                    ?.apply { bundle?.putInt(KEY_JUMP_TO_T,target);bundle?.putLong(KEY_JUMP_TO_T_TIME,System.currentTimeMillis());
                        if (ignoreSer) bundle?.putInt(KEY_JUMP_TO_LOCAL,1);}
        }

        /**
         * These keys are shared by the writers (updateHomeIntent) and the reader
         * (getJumpTargetPair), so renaming one side breaks the round trip.
         */
        private const val KEY_JUMP_TO_T = "jump2T"
        private const val KEY_JUMP_TO_T_TIME = "jump2T_time"
        private const val KEY_JUMP_TO_LOCAL = "jump2T_local"
    }
}
