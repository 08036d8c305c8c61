/*
 * Requests gift send records for a mood, processes them off the UI thread, caches the latest
 * result and reports it on the UI thread. mMoodId and mGiftTrackViewHashCode identify the current
 * request, and mFlags tracks its state. Flag 2 means the request is in flight, and flag 4 means
 * the processed list is stored in mSendList. A network success posts task 257 to the background,
 * which collects effect URLs, orders the list and re-checks that the request is still current. It
 * then stores the list, switches the flag from 2 to 4 and posts task 258, which calls the stored
 * callback on the UI thread. A repeat call for the same mood and view reuses the cached list
 * instead of requesting again.
 */
package com.pelnoren.chunk.controller.activity.mood.animation

import android.content.Context
import android.text.TextUtils
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.utils.DownloadVideoGiftUtils
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity
import com.pelnoren.chunk.model.mood.gift.GiftsInfo
import com.pelnoren.chunk.model.mood.gift.MoodGiftData
import java.util.LinkedList

/**
 * 心情礼物赠送信息的管理器，主要用于请求并加工服务器返回的数据，并且缓存最近一次请求的数据
 */

class MoodGiftSendDataManager : MoodGiftData.IGiftSendCallback {

    companion object {
        const val GIFT_SEND_INFO_REQUESTING = 2
        const val SHOW_TRACK_ON_SEND_INFO_SUCCESS = 4
    }

    /**
     * A bit set of the two companion constants; it is changed only through addFlag and removeFlag.
     */
    private var mFlags: Int = 0
    private var giftSendCallback: MoodGiftData.IGiftSendCallback? = null

    private var mMoodId: String? = null
    /**
     * Kept as a nullable Int so that "no request yet" never matches a real hash.
     */
    private var mGiftTrackViewHashCode: Int? = null

    /**
     * Holds the processed list from ordering, not the raw server list.
     */
    private var mSendList: MutableList<GiftSendEntity>? = null

    /**
     * mFlags：2 请求中，4 请求成功并加工完数据
     */
    @Synchronized
    fun requestMoodGiftSendInfo(context: Context, moodId: String, count: Int, isFromMoodDetail: Boolean, giftTrackViewHashCode: Int, callback: MoodGiftData.IGiftSendCallback) {
        // Same mood, same track view and a request already in flight or finished: no new network
        // request is started.
        if (TextUtils.equals(mMoodId, moodId) && mGiftTrackViewHashCode != null && mGiftTrackViewHashCode == giftTrackViewHashCode && (hasFlag(2) || hasFlag(4))) {//请求中
            /*
                重复发现，因为数据已经请求了，还在较小的时间内一直循环调用。
                如果第一次请求成功，就会派生出3个任务（一个异步任务，两个回调任务）。
                这里重叠的请求相当于将需要执行的任务提前了。
                这种情况会很频繁，如果重复的任务执行会影响数据加工
             */
            if (TextUtils.equals(mMoodId, moodId) && mGiftTrackViewHashCode != null && mGiftTrackViewHashCode == giftTrackViewHashCode && hasFlag(4)) {
                // The cached list is fed back through onGiftSendSuccess, so it runs through tasks
                // 257 and 258 again. The callback stored by the earlier call receives it, because
                // giftSendCallback is not replaced on this path.
                val sendList = mSendList
                if (sendList != null) {//已有加工好的数据，直接复用
                    onGiftSendSuccess(moodId, isFromMoodDetail, giftTrackViewHashCode, sendList)
                } else {
                    // Flag 4 is set but no list is cached, so the data is requested again while
                    // the flags stay as they are.
                    mSendList = null

                    giftSendCallback = callback
                    val giftData = MoodGiftData(context)
                    giftData.requestMoodGiftSendInfo(moodId, count, isFromMoodDetail, giftTrackViewHashCode, this)
                }
            }
        } else {
            // Flag 4 is cleared here, so a leftover 4 from an earlier mood does not remain set
            // alongside 2.
            removeFlag(4)
            addFlag(2)

            // The key is recorded before the request starts, so a late result for an older mood or
            // view fails the checks in tasks 257 and 258.
            mMoodId = moodId
            mGiftTrackViewHashCode = giftTrackViewHashCode
            mSendList = null

            giftSendCallback = callback
            val giftData = MoodGiftData(context)
            giftData.requestMoodGiftSendInfo(moodId, count, isFromMoodDetail, giftTrackViewHashCode, this)
        }
    }

    /**
     * 返站回的数据有点大，感觉加工等这些操作需要时间，加一个线程+有序的状态做控制
     */
    private val taskHandler: ITaskHandler = object : ITaskHandler {
        // Task 257 runs on a background thread and task 258 on the UI thread. Each expects exactly
        // four args in the order mood id, from-detail flag, track hash and list, and ignores any
        // other shape.
        override fun handler(task: Task?, msg: Int, args: Array<out Any>?) {
            when (msg) {
                257 -> {
                    if (args != null && args.size == 4) {//argNum=4
                        val moodId = args[0] as String
                        val argIsFromDetail = args[1] as Boolean
                        val argGiftTrackViewHashCode = args[2] as Int
                        val argSendList = args[3] as MutableList<GiftSendEntity>

                        // Results whose mood or track hash no longer match the current request are
                        // dropped before any processing is done.
                        if (TextUtils.equals(mMoodId, moodId) && mGiftTrackViewHashCode != null && argGiftTrackViewHashCode == mGiftTrackViewHashCode) {
                            // Each distinct effect URL appears once. For example, three gifts
                            // sharing one effect URL produce a single download entry.
                            var downloadList = mutableListOf<String>() //收集需要下载的特效地址
                            argSendList.forEach {
                                it.giftList.forEach {
                                    if (it.isEffect && !downloadList.contains(it.effectUrl)) {
                                        downloadList.add(it.effectUrl)
                                    }
                                }
                            }
                            if (argIsFromDetail) {//只在详情才下载
                                DownloadVideoGiftUtils.downloadBatch(downloadList)
                            }
                            // The ordering runs outside the lock because it can be long. The key
                            // is then checked again inside the lock, since a new request may have
                            // replaced it in the meantime.
                            val mList = order(argIsFromDetail, argSendList)
                            synchronized(this@MoodGiftSendDataManager) {
                                if (TextUtils.equals(mMoodId, moodId) && mGiftTrackViewHashCode != null && argGiftTrackViewHashCode == mGiftTrackViewHashCode) {
                                    mSendList = mList
                                    removeFlag(2)
                                    addFlag(4)
                                    // Here this is the handler object, so task 258 is handled in
                                    // the branch below on the UI thread.
                                    Task(258, this, moodId, argIsFromDetail, argGiftTrackViewHashCode, mList).postToUI() //直接再发起一个任务，而不是通知
                                }
                            }
                        }
                    }
                }
                258 -> {//加工完成后回到主线程通知业务侧
                    if (args != null && args.size == 4) {//argNum=4
                        val moodId = args[0] as String
                        val argIsFromDetail = args[1] as Boolean
                        val argGiftTrackViewHashCode = args[2] as Int
                        val argSendList = args[3] as MutableList<GiftSendEntity>
                        //到这里已经确定信息是最新的
                        giftSendCallback?.onGiftSendSuccess(moodId, argIsFromDetail, argGiftTrackViewHashCode, argSendList)
                    }
                }
            }
        }
    }

    private fun hasFlag(mark: Int): Boolean {
        // Infix and binds tighter than ==, so this tests (mark and mFlags) == mark.
        return mark and this.mFlags == mark
    }

    private fun addFlag(mark: Int) {
        this.mFlags = mark or this.mFlags
    }

    private fun removeFlag(mark: Int) {
        // Clears only the bits of mark. For example, flags 6 with mark 4 gives 2.
        this.mFlags = this.mFlags and mark.inv()
    }

    /**
     * The raw list is handed off to the background task, so processing does not run on the calling
     * thread.
     */
    override fun onGiftSendSuccess(moodId: String, isFromDetail: Boolean, giftTrackViewHashCode: Int, sendList: List<GiftSendEntity>) {
        //这两步走异步分别为 flag 改变和 加工数据
        Task(257, taskHandler, moodId, isFromDetail, giftTrackViewHashCode, sendList).postToBackground()
    }

    override fun onGiftSendFailed(moodId: String, isFromDetail: Boolean, errno: Int, errMsg: String?) {
        // Flags are cleared only when the failure belongs to the current mood, so a repeat call
        // for it starts a fresh request.
        if (TextUtils.equals(mMoodId, moodId)) {
            removeFlag(2)
            removeFlag(4)
        }
        giftSendCallback?.onGiftSendFailed(moodId, isFromDetail, errno, errMsg)
    }

    fun getGiftSendEntityListByMoodId(moodId: String): MutableList<GiftSendEntity>? {
        // The list is returned whenever the mood matches, whatever the track view. It is null
        // while a request is still in flight.
        if (mMoodId == moodId) return mSendList
        return null
    }

    fun reset() {
        // mGiftTrackViewHashCode is kept, but with mMoodId null the duplicate check can no longer
        // match, so the next call sends a new request.
        mFlags = 0
        mMoodId = null

        giftSendCallback = null
        mSendList = null
    }

    /**
     * 详情和列表不一样，控件只能同时播放一个礼物。当从服务器请来这么多数据，必须做下分函
     */
    private fun order(isFromDetail: Boolean, sendList: MutableList<GiftSendEntity>): MutableList<GiftSendEntity> {
        val mList = if (isFromDetail) {
            orderToDetail(sendList)
        } else {
            //按次序--相同的赠送请求接口拆开
            val list = mutableListOf<GiftSendEntity>()
            // In list mode every gift becomes its own entry with its num unchanged, in the
            // original order and with no cap. For example, A sending [x×3, y] gives [A:x×3],
            // [A:y].
            sendList.forEach { sendEntity ->//遍历人
                sendEntity.giftList.forEach {//遍历礼物
                    val mGifts = ArrayList<GiftsInfo>(1)
                    mGifts.add(it)
                    list.add(GiftSendEntity(sendEntity.userEntity, mGifts))//一个礼物一次子项
                }
            }
            list
        }
        return mList
    }

    /**
     * 心情详情的排序
     * 1、条数限制 trackAnimMaxCount
     * 2、特效礼物按数量拆成单个子项，排在普通礼物之前
     */
    private fun orderToDetail(sendList: MutableList<GiftSendEntity>): MutableList<GiftSendEntity> {
        // Effect entries end up ahead of normal entries, while each group keeps its arrival order.
        val mACList = LinkedList<GiftSendEntity>()//特效子项集合
        val mARList = LinkedList<GiftSendEntity>()//礼物子项集合
        var mCount = 0
        sendList.forEach {//遍历请求回来的每一项，一项为人赠送的一种礼物
            for (i in 0 until it.giftList.size) {
                // This break ends only the inner loop. Every later sender then breaks at once
                // because mCount stays at the cap.
                if (mCount >= MoodGiftAnimationController.trackAnimMaxCount) break//超过 条数 ，退出遍历
                val mSendEntity = it.giftList[i]
                if (mSendEntity.isEffect) {//音效礼物
                    // This is the smaller of num and the cap. For example, with num 5 the gift
                    // expands into five entries of num 1, as long as the total stays under 2000.
                    val mEffectMaxCount = if (mSendEntity.num < MoodGiftAnimationController.trackAnimMaxCount) mSendEntity.num else MoodGiftAnimationController.trackAnimMaxCount//相同调用，排除超过限制的
                    for (j in 0L until mEffectMaxCount) {//遍历礼物数量
                        if (mCount >= MoodGiftAnimationController.trackAnimMaxCount) break//超过 条数 ，退出遍历
                        mCount++
                        val mList = arrayListOf<GiftsInfo>()
                        // A copy is made so that setting num to 1 does not change the shared
                        // source item.
                        val mSendInfo = mSendEntity.copy()
                        mSendInfo.num = 1
                        mList.add(mSendInfo)
                        mACList.add(GiftSendEntity(it.userEntity, mList))//一个礼物一次子项
                    }
                } else {
                    // Normal gifts take one slot each and keep their original num. For example, A
                    // sending effect e×3 and normal n, then B sending normal m, gives [A:e, A:e,
                    // A:e, A:n, B:m].
                    if (mCount >= MoodGiftAnimationController.trackAnimMaxCount) break//超过 条数 ，退出遍历
                    mCount++
                    val mList = arrayListOf<GiftsInfo>()
                    mList.add(mSendEntity)
                    mARList.add(GiftSendEntity(it.userEntity, mList))//一个礼物一次子项
                }
            }
        }

        val mList = LinkedList<GiftSendEntity>()
        mList.addAll(mACList)
        mList.addAll(mARList)
        return mList
    }

    /**
     * 按数量降序，数量相同时按礼物 id 降序
     */
    private fun comparatorNumOrId(g1: GiftsInfo, g2: GiftsInfo): Int {
        // A higher num sorts first, and ties sort by higher giftId. For example, nums 3 and 5
        // return 1, which puts the item with 5 ahead.
        val dvalue = g1.num - g2.num
        return when {
            dvalue > 0 -> -1
            dvalue < 0 -> 1
            else -> g2.giftId - g1.giftId
        }
    }


}
