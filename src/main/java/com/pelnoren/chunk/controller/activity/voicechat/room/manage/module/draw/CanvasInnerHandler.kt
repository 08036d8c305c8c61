/*
 * Runs canvas synchronisation work on the thread of a given Looper by turning each posted Message
 * into one call on CanvasModule. Callers put one of the companion codes in what, and either a
 * single value or an Object array of positional arguments in obj. handleMessage checks and casts
 * these arguments and then calls the matching inner method. The module is held weakly, so messages
 * still queued after it is collected do nothing. Most branches that receive an argument array hand
 * it back through recycleParams once the call returns.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray
import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawEntity
import java.lang.ref.WeakReference

/**
 * Handler bound to the supplied Looper, so every module call below runs on that Looper's thread,
 * one message at a time.
 */
internal class CanvasInnerHandler : Handler {

    /**
     * Values of Message.what; any other value matches no branch and is ignored.
     */
    companion object {
        /** 重置 */
        const val MSG_RESET: Int = 1
        /** 回调当前画布状态 */
        const val MSG_CALLBACK_CUR_CANVAS_STATE: Int = 2
        /** 检查数据包( arg为Array<Any> ) */
        const val MSG_CHECK_DATA_PACK: Int = 3
        /** 处理包(接收的) */
        const val MSG_RECV_DATA_PACK: Int = 4
        /** 处理包(发送的) */
        const val MSG_SEND_DATA_PACK: Int = 5
        /** 处理丢包 */
        const val MSG_DROP_DATA_PACK: Int = 6
        /** 同步丢包 */
        const val MSG_SYNC_DATA_PACK: Int = 7
        /** 同步丢包成功, 设置缺失 */
        const val MSG_PROCESS_SYNC_DATA_SUCCEED: Int = 8
        /** 同步丢包失败, 重新j检查同步丢包 */
        const val MSG_PROCESS_SYNC_DATA_FAILED: Int = 9
        /** 处理待发送的包  */
        const val MSG_PROCESS_WAITING_SEND_DATA_PACK = 10
        /** 请求服务端丢包  */
        const val MSG_ASK_SERVER_MISSED_PACK_ID: Int = 11
        /** 重新同步丢包 */
        const val MSG_RESEND_DATA_PACK: Int = 12
    }

    /**
     * Weak so that queued messages do not keep the module alive.
     */
    private val mModelReference: WeakReference<CanvasModule>

    constructor(looper: Looper, module: CanvasModule) : super(looper) {
        mModelReference = WeakReference<CanvasModule>(module)
    }

    override fun handleMessage(msg: Message) {
        // Once the module has been collected, every message is dropped without any work.
        val module = mModelReference.get() ?: return
        when (msg.what) {
            MSG_RESET -> {
                // Expects obj to be a boxed Long and arg1 an int; any other obj type throws
                // ClassCastException.
                module.innerReset(msg.obj as Long, msg.arg1)
            }
            MSG_CALLBACK_CUR_CANVAS_STATE -> {
                module.innerCallbackCurCanvasState()
            }
            MSG_CHECK_DATA_PACK -> {
                // An obj that is not an array is ignored; elements are cast by position, here
                // [Long, Int, Int, Boolean].
                val paramArray = if(msg.obj is Array<*>) msg.obj as Array<Any?> else null
                if(paramArray != null) {
                    // An array of the wrong size skips the call, but it is still passed to
                    // recycleParams below.
                    if(paramArray.size == 4) {
                        module.innerProcessCheckDataPack(paramArray[0] as Long, paramArray[1] as Int, paramArray[2] as Int, paramArray[3] as Boolean)
                    }
                    // Runs whether or not the size matched, so the module gets each pooled array
                    // back.
                    module.recycleParams(paramArray)
                }
            }
            MSG_RECV_DATA_PACK -> {
                module.innerProcessRecvDataPack(msg.obj as GuessDrawEntity)
            }
            MSG_SEND_DATA_PACK -> {
                module.innerProcessSendDataPack(msg.obj as GuessDrawEntity)
            }
            MSG_DROP_DATA_PACK -> {
                module.innerProcessDropDataPack(msg.obj as GuessDrawEntity)
            }
            MSG_SYNC_DATA_PACK -> {
                val paramArray = if(msg.obj is Array<*>) msg.obj as Array<Any?> else null
                if(paramArray != null) {
                    if(paramArray.size == 3) {
                        // The third element may be null, which the nullable IntArray cast allows.
                        module.innerSyncDataPacks(paramArray[0] as Long, paramArray[1] as Int, paramArray[2] as IntArray?)
                    }
                    module.recycleParams(paramArray)
                }
            }
            MSG_PROCESS_SYNC_DATA_SUCCEED -> {
                val paramArray = if(msg.obj is Array<*>) msg.obj as Array<Any?> else null
                if(paramArray != null) {
                    if(paramArray.size == 4) {
                        // The fourth element must be a SparseArray of entities keyed by int; its
                        // generic type is not checked at runtime.
                        module.innerProcessDataPackSyncSucceed(paramArray[0] as Long, paramArray[1] as Int, paramArray[2] as IntArray?, paramArray[3] as SparseArray<GuessDrawEntity>)
                    }
                    module.recycleParams(paramArray)
                }
            }
            MSG_PROCESS_SYNC_DATA_FAILED -> {
                val paramArray = if(msg.obj is Array<*>) msg.obj as Array<Any?> else null
                if(paramArray != null && paramArray.size == 3) {
                    // The two flags come from arg1 and arg2, where 1 means true and any other
                    // value false.
                    module.innerProcessDataPackSyncFailed(paramArray[0] as Long, paramArray[1] as Int, paramArray[2] as IntArray?, msg.arg1 == 1, msg.arg2 == 1)
                }
            }
            MSG_PROCESS_WAITING_SEND_DATA_PACK -> {
                module.innerProcessWaitingSendDataPack()
            }
            MSG_ASK_SERVER_MISSED_PACK_ID -> {
                val args = if(msg.obj is Array<*>) msg.obj as Array<Any?> else null
                if(args != null) {
                    if(args.size == 4) {
                        module.innerProcessAskServerMissedDataPack(args[0] as Long, args[1] as Int, args[2] as Int, args[3] as Int)
                    }
                    module.recycleParams(args)
                }
            }
            MSG_RESEND_DATA_PACK ->{
                val args = if(msg.obj is Array<*>) msg.obj as Array<Any?> else null
                if(args != null) {
                    if(args.size == 3) {
                        // Unlike the sync branches, the IntArray cast here is non-null, so a null
                        // third element throws.
                        module.innerResendServerMissedDataPack(args[0] as Long, args[1] as Int, args[2] as IntArray)
                    }
                    module.recycleParams(args)
                }
            }
        }
    }
}
