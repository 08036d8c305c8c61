package com.pelnoren.chunk.controller.activity.voicechat

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.wantplay.WantPlayManager
import com.pelnoren.chunk.controller.dialog.GuessSongQuickMatchDialog
import com.pelnoren.chunk.controller.dialog.guess.room.ChatQueryRoomDialogFragment
import com.pelnoren.chunk.model.guess.GuessSongMatchConfig
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.chunk.model.wantplay.WantPlayEnrollForSuccessInfo
import com.pelnoren.chunk.model.wantplay.WantPlayStyleInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * 极速开始
 */
class QuickStartManager {
    var mGuickMatchDialog: GuessSongQuickMatchDialog? = null//猜歌快速开始
    /**
     * Serves two purposes: it is the delay before the query panel appears, and it is the threshold
     * onRequestRoomSuccess uses to decide whether that panel has to be dismissed or was never
     * shown.
     */
    private val requestTimeLevel = 500L//在这个时间以内响应直接消除
    /**
     * Set by requestQuickJoinRoom right before the first request, and compared against the current
     * time when a room id arrives.
     */
    private var startRequestTime: Long = 0L//开始请求时间
    /**
     * Holds the query panel opened by the delayed show task; it is dismissed and cleared when a
     * room is entered after the threshold, or when a GuessSong request fails.
     */
    private var mChatQueryRoomDialog: DialogHint? = null
    /**
     * Mode of the current run, overwritten by each requestQuickJoinRoom; the endpoint choice, the
     * failure handling and the cancel request all read this field rather than the mode carried by
     * a request or response.
     */
    private var mVoiceChatRoomPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum? = null
    /**
     * Delayed task that opens the query panel; it is cancelled if a room id arrives within
     * requestTimeLevel or a GuessSong request fails.
     */
    private var mDelayShowQueryRunnable: Runnable? = null
    /**
     * Pending retry. Each new retry replaces this reference, and stopRequestQueryRoom removes it.
     */
    private var mDelayRequestRunnable: Runnable? = null
    /**
     * Once true, room ids still in flight are ignored and no further retries are scheduled, until
     * the next requestQuickJoinRoom resets it.
     */
    private var stopRequest: Boolean = false
    /**
     * Reset to 0 at start and on stop, and pre-incremented inside each retry runnable, so the
     * polls send index 0, 1, 2 and so on; the user cancel sends the current value.
     */
    private var currentRequestIndex: Int = 0//当前请求的索引
    /**
     * Held by the success, failure and stop paths so the stop flag, the index and the retry
     * runnable change together.
     */
    private val mLock = ReentrantLock()
    /**
     * Every delayed task goes through this sender; the init block binds it to the handler below.
     */
    private var mMessageSender: MessageSender? = MessageSender()
    private var mHandler : InnerHandler? = null
    /**
     * Creates the main-looper handler and hands it to the sender before any delayed task can be
     * posted.
     */
    init {
        mHandler = InnerHandler(this)
        mMessageSender?.initial(mHandler!!)
    }

    //<editor-fold defaultstate="collapsed" desc="get请求数据时的包装类">

    open class AbsRequestParam(val playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum)

    /**
     * A failure is represented by an empty roomId together with errno and errMsg; a success
     * carries only the roomId.
     */
    open class AbsResponseResult(val playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
                                 val roomId: String,
                                 val errno: Int? = null,
                                 val errMsg: String? = null)

    /**
     * Carries the picker's type and styleId, which become request parameters for the GuessSong
     * endpoint.
     */
    class GuessSongRequestParam(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
                                val type: Int,
                                val styleId: Int) : AbsRequestParam(playMode)

    /**
     * Echoes the request's type and styleId so that a retry built from this result can rebuild the
     * same GuessSong request.
     */
    class GuessSongResponseResult(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
                                  roomId: String,
                                  val type: Int,
                                  val styleId: Int,
                                  errno: Int? = null,
                                  errMsg: String? = null) : AbsResponseResult(playMode, roomId, errno, errMsg)
    //</editor-fold>

    /**
     * 开始匹配
     */
    @SuppressLint("CheckResult")
    fun requestQuickMatch(context: FragmentActivity, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, listener: IQuickJoinListener?) {
        /**
         * Only GuessSong and GuessDraw start anything, and any other mode returns without a
         * request. A failed GuessSong config request is ignored, so no dialog appears.
         */
        when (playMode) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong -> {
                //先请求数据
                OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<GuessSongMatchConfig>() {

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                    }

                    override fun onParseData(jsonObject: JSONObject?): GuessSongMatchConfig? {
                        if (jsonObject == null) return null
                        return GuessSongMatchConfig(jsonObject)
                    }

                    override fun onRequestSuccess(config: GuessSongMatchConfig) {
                        // The dialog is shown only while the activity is alive; if the activity is
                        // finishing, the flow ends here without a dialog.
                        if (!context.isFinishing) {
                            mGuickMatchDialog = GuessSongQuickMatchDialog.make(context, config, object : GuessSongQuickMatchDialog.IActionListener {
                                override fun onMatch(type: Int, styleId: Int) {
                                    checkStyle(playMode, type, styleId, context, listener)
                                }

                            })
                            mGuickMatchDialog?.show()
                        }
                    }

                }).interfaceName("/v3/api/songquiz/quick/join/config")
                        .httpMethodEnum(HttpMethodEnum.GET)//请求方式
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)//loading
                        .buildOwn()
                        .enqueue()
            }
            // GuessDraw skips the picker and the style check and starts matching immediately.
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw ->
                requestQuickJoinRoom(AbsRequestParam(playMode), context, listener)
            else -> {
            }
        }

    }

    /**
     * 检查猜歌是不是合法
     */
    @SuppressLint("CheckResult")
    internal fun checkStyle(voiceChatRoomPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, type: Int, styleId: Int, context: FragmentActivity, listener: IQuickJoinListener?) {
        // Asks the style endpoint about the single styleId the user picked.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<ArrayList<WantPlayStyleInfo>>() {

            override fun onRequestFailed(errno: Int, errMsg: String?) {
            }

            override fun onParseData(jsonObject: JSONObject?): ArrayList<WantPlayStyleInfo>? {
                if (jsonObject == null) return null
                val list = ArrayList<WantPlayStyleInfo>()
                // If the styles array is missing, the list stays empty, and the check below then
                // rejects the style.
                val styles = jsonObject.optJSONArray("styles")
                if (styles != null) {
                    val len = styles.length()
                    for (i in 0 until len) {
                        list.add(WantPlayStyleInfo(styles.optJSONObject(i)))
                    }
                }
                return list
            }

            override fun onRequestSuccess(successInfo: ArrayList<WantPlayStyleInfo>) {
                // The style is accepted only when exactly one style comes back and its id equals
                // the requested one. For example, a request for styleId 7 that gets back [7]
                // joins, while [] or [5] or [7, 8] shows the disabled-style hint.
                if (successInfo.size == 1 && successInfo[0].styleId == styleId) {
                    // The picker is closed only on success, so after a rejected style the picker
                    // stays open for another choice.
                    mGuickMatchDialog?.dismiss()
                    requestQuickJoinRoom(GuessSongRequestParam(voiceChatRoomPlayMode, type, styleId), context, listener)
                } else {
                    DialogHint.make(DialogConfig.Type.Cancelable, 1, context, R.string.guess_song_quick_match_style_disable, R.string.str_confirm, null).show()
                }

            }

        }).interfaceName("/v3/api/songquiz/style")
                .httpMethodEnum(HttpMethodEnum.GET)//请求方式
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)//loading
                .param("styleId", styleId.toString())
                .buildOwn()
                .enqueue()
    }

    /**
     * 开始快速加入的匹配房间
     */
    internal fun requestQuickJoinRoom(requestParam: AbsRequestParam, context: FragmentActivity, listener: IQuickJoinListener?) {
        // Overwrites the mode, clears the stop flag, records the start time and zeroes the index
        // before the first request, so state left over from an earlier run does not stop or offset
        // this one.
        mVoiceChatRoomPlayMode = requestParam.playMode
        stopRequest = false
        startRequestTime = System.currentTimeMillis()
        currentRequestIndex = 0
        requestQuickJoinRoomInnerImp(context, requestParam, 0)
        // GuessDraw never shows the query panel; its failures only show a message and never stop
        // or retry here.
        if (mVoiceChatRoomPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) return

        // The panel opens only if no room id has arrived within requestTimeLevel. Its countdown
        // end stops the polling, its cancel goes through cancelRequestQueryRoom, and its enroll
        // action calls wantPlayEnroll.
        mDelayShowQueryRunnable = Runnable { onReceivedShowQueryRoomPanel(context, object : ChatQueryRoomDialogFragment.IChatQueryRoomCountListener {

            override fun countDownEnd() {
                stopRequestQueryRoom()
            }

            override fun cancel(isFromUser: Boolean) {
                cancelRequestQueryRoom(context, isFromUser)
            }

            override fun wantPlayEnroll() {
                wantPlayEnroll(requestParam.playMode, context, listener)
            }

        }) }
        requestPostDelayTask(mDelayShowQueryRunnable, requestTimeLevel)
    }
    /**
     * 停止请求
     */
    internal fun stopRequestQueryRoom() {
        // Stopping does not dismiss the panel or cancel its show task; it only blocks later
        // results and retries and removes the pending retry.
        mLock.withLock {
            stopRequest = true
            currentRequestIndex = 0
            requestCancelDelayTask(mDelayRequestRunnable)
        }
    }

    /**
     *
     *取消请求
     */
    internal fun cancelRequestQueryRoom(context: Context, isFromUser: Boolean) {
        // The DELETE request reads currentRequestIndex before stopRequestQueryRoom resets it to 0.
        // Swapping these two calls would always send index 0.
        if (isFromUser) {
            requestCancelQuickJoinRoom(context, currentRequestIndex)
        }
        stopRequestQueryRoom()
    }

    /**
     * 请求加入房间的请求成功
     */
    @SuppressLint("CheckResult")
    private fun onRequestRoomSuccess(context: FragmentActivity, absResponseResult: AbsResponseResult) {
        mLock.withLock {
            // A result that arrives after a stop is dropped, even when it carries a room id, so
            // the room is not entered.
            if (stopRequest) return
            if (TextUtils.isEmpty(absResponseResult.roomId)) {
                // An empty roomId means no room yet: except for GuessDraw, poll again after 1000 ms
                // with the next index, built from the same style fields so a GuessSong retry keeps
                // its type and styleId.
                if (mVoiceChatRoomPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) return
                mDelayRequestRunnable = Runnable { requestQuickJoinRoomInnerImp(context, buildRequestParam(absResponseResult), ++currentRequestIndex) }
                requestPostDelayTask(mDelayRequestRunnable, 1000L)
            } else { //进入房间
                // For example, with a start at time 0, a room id at 300 ms cancels the panel task
                // so the panel never appears. A room id at 800 ms comes after the panel opened at
                // 500 ms, so the panel is dismissed before the room is entered.
                if (System.currentTimeMillis() - startRequestTime > requestTimeLevel) {
                    mChatQueryRoomDialog?.dismiss()
                    mChatQueryRoomDialog = null
                } else {
                    requestCancelDelayTask(mDelayShowQueryRunnable)
                }
                enterRoom(context, absResponseResult.roomId)
            }
        }
    }
    /**
     * 加入房间的失败， 收到一个错误码后直接停止
     */
    private fun onRequestRoomFailed(context: FragmentActivity, response: AbsResponseResult) {
        mLock.withLock {
            // The branch follows the stored mode of the current run, not the mode inside the
            // response.
            when (mVoiceChatRoomPlayMode) {
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw -> {
                    when {
                        // A GuessDraw failure neither retries nor stops. Only the code that was
                        // passed to filterErrorCode for this mode, when it comes with a message,
                        // shows a dialog.
                        response.errno == 443150 -> {
                            response.errMsg?.let {
                                DialogHint.make(DialogConfig.Type.Cancelable, 4, context, it, R.string.confirm, null).show()
                            }
                        }
                    }
                }
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong -> {
                    // A GuessSong failure ends the whole attempt: polling stops, the pending panel
                    // task is cancelled, and an open panel is dismissed. A message dialog appears
                    // only for the code filtered for GuessSong.
                    stopRequestQueryRoom()
                    requestCancelDelayTask(mDelayShowQueryRunnable)
                    mChatQueryRoomDialog?.dismiss()
                    mChatQueryRoomDialog = null
                    when {
                        response.errno == 443167 -> {
                            response.errMsg?.let { msg ->
                                DialogHint.make(DialogConfig.Type.Cancelable, 4, context, msg, R.string.confirm, null).show()
                            }
                        }
                    }
                }
                else -> {
                    // Any other mode retries after 1000 ms unless it was stopped, and the runnable
                    // increments the index when it runs.
                    if (!stopRequest) {
                        mDelayRequestRunnable = Runnable { requestQuickJoinRoomInnerImp(context, buildRequestParam(response), ++currentRequestIndex) }
                        requestPostDelayTask(mDelayRequestRunnable, 1000L)
                    }

                }
            }
        }
    }

    private fun enterRoom(context: Context, roomId: String?) {
        // Always enters as a VoiceChat room and tags the entry with the source "quickJoin".
        EnterRoomUtils(context).enterRoom(EnterRoomConfig.Builder(roomId, RoomConfig.RoomTypeEnum.VoiceChat).source("quickJoin").build(), null)
    }

    /**
     * 显示正在查询房间的界面
     * @param queryRoomCountListener 取消请求的回调
     */
    private fun onReceivedShowQueryRoomPanel(context: FragmentActivity, queryRoomCountListener: ChatQueryRoomDialogFragment.IChatQueryRoomCountListener) {
        // The reference is kept so that the success and failure paths can dismiss the panel later.
        mChatQueryRoomDialog = ChatQueryRoomDialogFragment.open(context, queryRoomCountListener)
        mChatQueryRoomDialog?.show()
    }

    /**
     * 请求加入快速加入房间的接口(具体内部)
     */
    @SuppressLint("CheckResult")
    private fun requestQuickJoinRoomInnerImp(context: FragmentActivity, requestParam: AbsRequestParam, index: Int) {
        val tempMapParams: HashMap<String, String> = HashMap()
        val loadingEnum: HttpRequestLoadingEnum
        val isShowToast: Boolean
        val errCodeList: IntArray?
        val url: String?
        val builder: OwnRequest.OwnRequestBuilder<*>
        // The endpoint and options are chosen by the stored mode field, which requestQuickJoinRoom
        // set from requestParam.
        when (mVoiceChatRoomPlayMode) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw -> {
                loadingEnum = HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT
                errCodeList = intArrayOf(443150)
                // GuessDraw shows the default loading and a toast. GuessSong, which can be re-sent
                // every second, runs with no loading and no toast.
                isShowToast = true
                url = "/v3/api/drawguess/match"
            }
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong -> {
                loadingEnum = HttpRequestLoadingEnum.HTTP_LOADING_NONE
                errCodeList = intArrayOf(443167)
                isShowToast = false
                url = "/v3/api/quick/join/room"

                // Parameters are added only for a GuessSongRequestParam; a plain AbsRequestParam
                // in GuessSong mode is posted with no parameters.
                if (requestParam is GuessSongRequestParam) {
                    tempMapParams["type"] = requestParam.type.toString()
                    tempMapParams["styleId"] = requestParam.styleId.toString()
                    tempMapParams["index"] = index.toString()
                    tempMapParams["playMode"] = requestParam.playMode.type
                }

            }
            else -> {//其他玩法
                loadingEnum = HttpRequestLoadingEnum.HTTP_LOADING_NONE
                errCodeList = null
                isShowToast = false
                url = ""

                // With a null or Unknown mode no network call is made; an empty roomId result goes
                // straight into the no-room path of onRequestRoomSuccess.
                if (mVoiceChatRoomPlayMode == null || mVoiceChatRoomPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown) {
                    onRequestRoomSuccess(context, AbsResponseResult(requestParam.playMode, ""))
                    return
                }
            }
        }


        builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<String>() {

            override fun onRequestSuccess(roomId: String) {
                // The original request goes into the result, so the GuessSong type and styleId
                // survive into buildRequestParam for the next retry.
                onRequestRoomSuccess(context, buildResponseResult(requestParam, roomId))
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                onRequestRoomFailed(context, buildResponseResult(requestParam, errno, errMsg))
            }

            override fun onParseData(jsonObject: JSONObject?): String {
                // A missing body parses to an empty string, which onRequestRoomSuccess treats as
                // no room yet.
                return jsonObject?.optString("roomId") ?: ""
            }

        })
                .interfaceName(url)
                .httpMethodEnum(HttpMethodEnum.POST)
                .param(tempMapParams)//请求参数
                .httpRequestLoadingEnum(loadingEnum)//loading
                .isShowToast(isShowToast)
        // Other modes have a null list and register no error-code filter.
        if (errCodeList != null) { //错误码回调
            builder.filterErrorCode(*errCodeList)
        }

        builder.buildOwn().enqueue()
    }

    /**
     * 请求取消快速加入房间的接口
     */
    @SuppressLint("CheckResult")
    private fun requestCancelQuickJoinRoom(context: Context, index: Int) {
        // Nothing is sent when there is no known mode, since the playMode parameter would have no
        // value.
        if (mVoiceChatRoomPlayMode == null || mVoiceChatRoomPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown) return
        // Fire-and-forget: the callback ignores the outcome, so a failed cancel changes nothing on
        // this side.
        OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
                .interfaceName("/v3/api/quick/join/room")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("playMode", mVoiceChatRoomPlayMode?.type)
                .param("index", index.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)//loading
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }

    internal fun wantPlayEnroll(playModeEnum: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, ac: FragmentActivity, listener: IQuickJoinListener?) {
        // Creates a new WantPlayManager for each call with the source "chatroomList"; only a
        // successful enrollment reaches the listener, and cancel and failure are ignored.
        WantPlayManager().requestWantPlay(ac, null, playModeEnum, "chatroomList", object : WantPlayManager.IWantPlayCallBack {
            override fun onEnrollForSuccess(successInfo: WantPlayEnrollForSuccessInfo) {
                listener?.onReceiveEnrollForSuccess(successInfo)
            }

            override fun onCancelEnrollForSuccess(wantPlayInfo: WantPlayEnrollForSuccessInfo) {
            }

            override fun onEnrollForFailed(errno: Int, errMsg: String?) {
            }

        })
    }

    /**
     * Passed from requestQuickMatch down to wantPlayEnroll; it is told only about a successful
     * enrollment from the query panel.
     */
    interface IQuickJoinListener {
        /**
         * 点击报名按钮，报名成功
         */
        fun onReceiveEnrollForSuccess(successInfo: WantPlayEnrollForSuccessInfo)
    }

    /**
     * 延迟执行任务
     */
    private fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long) {
        // A null runnable is skipped, so callers can pass runnable fields that have not been
        // assigned yet.
        if (runnable != null) {
            mMessageSender?.postDelayed(runnable, delayTimeMillis)
        }
    }

    /**
     * 取消延迟执行任务
     */
    private fun requestCancelDelayTask(runnable: Runnable?) {
        // Removal goes through the same sender that posted the task, so a runnable that was never
        // posted or has already run is simply not found.
        if (runnable != null) {
            mMessageSender?.removeCallback(runnable)
        }
    }

    /**
     * Turns a result back into the request for the next retry. Only a GuessSong result that keeps
     * its style fields gives a GuessSongRequestParam; every other case gives a plain param with
     * just the mode.
     */
    private fun buildRequestParam(result : AbsResponseResult) : AbsRequestParam { //根据全类型返回对应的类
        return when (result.playMode) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong -> {
                if (result is GuessSongResponseResult) { //猜歌
                    GuessSongRequestParam(result.playMode, result.type, result.styleId)
                }
                else AbsRequestParam(result.playMode)
            }
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw -> AbsRequestParam(result.playMode)
            else -> AbsRequestParam(result.playMode)
        }
    }

    /**
     * Success form: the roomId is stored as received, and a GuessSong request also copies its type
     * and styleId so a retry keeps them.
     */
    private fun buildResponseResult(request: AbsRequestParam, roomId: String): AbsResponseResult { //根据全类型返回对应的类
        return when (request.playMode) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong -> {
                if (request is GuessSongRequestParam) { //猜歌
                    GuessSongResponseResult(request.playMode, roomId, request.type, request.styleId, null, null)
                } else {
                    AbsResponseResult(request.playMode, roomId)
                }
            }
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw -> AbsResponseResult(request.playMode, roomId)
            else -> AbsResponseResult(request.playMode, roomId)
        }
    }

    /**
     * Failure form: the roomId is always empty, and errno and errMsg are kept for
     * onRequestRoomFailed's code checks.
     */
    private fun buildResponseResult(request: AbsRequestParam, errno: Int, errMsg: String?): AbsResponseResult { //根据全类型返回对应的类
        return when (request.playMode) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong -> {
                if (request is GuessSongRequestParam) {
                    GuessSongResponseResult(request.playMode, "", request.type, request.styleId, errno, errMsg)
                } else {
                    AbsResponseResult(request.playMode, "", errno, errMsg)
                }
            }
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw -> AbsResponseResult(request.playMode, "", errno, errMsg)
            else -> AbsResponseResult(request.playMode, "", errno, errMsg)
        }
    }

    /**
     * Bound to the main looper, and holds the manager only through a weak reference.
     */
    class InnerHandler(model: QuickStartManager) : Handler(Looper.getMainLooper()) {
        private var mModelReference: WeakReference<QuickStartManager> = WeakReference(model)
    }
}
