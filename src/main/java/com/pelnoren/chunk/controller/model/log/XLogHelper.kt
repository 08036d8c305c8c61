/*
 * Builds analytics events as string-keyed maps and passes them to LogApi.ins().log together with
 * an Event category. Most reporters put an action value and a des description into a "timing" map,
 * and put an optional status into a second "extra" map. Resource reporting is two-step:
 * reportResourcePrepared stores a start time and its map in resCache, keyed by the url's hashCode.
 * The throwable variant of reportResource then looks that entry up, completes it and sends it. The
 * nested name classes and annotation companions hold the string constants that callers pass in as
 * view, click and action names.
 */
package com.pelnoren.chunk.controller.model.log

import com.pelnoren.chunk.app.tools.other.base.OtherConfig
import com.pelnoren.chunk.app.utils.CollectionUtils
import org.json.JSONObject
import party.xlog.android.sdk.Event
import party.xlog.android.sdk.LogApi

// 页面停留：view
// 按钮点击：click
// 事件接收：receive

class XLogHelper {
    /**
     * Runtime-retained marker annotation with no members, applicable to type parameters; it is
     * separate from WebView.Action below.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.TYPE_PARAMETER)
    annotation class Action

    /**
     * Groups the level and action strings meant for the level and action arguments of the
     * string-based reportWebView.
     */
    class WebView {
        /**
         * info error
         */
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE_PARAMETER, AnnotationTarget.VALUE_PARAMETER)
        annotation class Level {
            /**
             * With SOURCE retention the annotations are not available at runtime, so they only
             * label parameters; the companion constants are the actual values passed.
             */
            companion object {
                const val info = "info"
                const val error = "error"
            }
        }

        /**
         * app.ssl
         * app.http
         * app.start
         * app.end
         * app.wifi
         */
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE_PARAMETER, AnnotationTarget.VALUE_PARAMETER)
        annotation class Action {
            /**
             * Every WebView action value carries the "app." prefix, which keeps it apart from the
             * plain view/click actions used by the other reporters.
             */
            companion object {
                const val ssl = "app.ssl"
                const val http = "app.http"
                const val start = "app.start"
                const val end = "app.end"
                const val wifi = "app.wifi"
            }
        }
    }

    /**
     * Holds the map keys and action values shared by all reporters; a key such as status always
     * lands in the extra map, while action and des always land in the timing map.
     */
    companion object {
        // extra
        const val action = "action"
        /**
         * Key under which reportBusiness stores its page argument.
         */
        const val page = "page"
        /**
         * Key for the optional status text; reporters only add it when they have a non-null value.
         */
        const val status = "status"
        const val success = "success"
        const val fail = "fail"
        const val cancel = "cancel"

        // action
        const val view = "view"
        /**
         * Action value written by reportClick and reportClickPermissions.
         */
        const val click = "click"
        /**
         * Key for the description string, e.g. a view name or "view.clickView".
         */
        const val des = "des"
        /**
         * Action value written by every reportReceive overload.
         */
        const val receive = "receive"
        const val loginSuccess = "loginSuccess"
        const val extra = "extra"
        const val close = "close"
        const val destroy = "destroy"

        // 资源上报开始时记录的数据，按 url 的 hashCode 存放
        private val resCache: CollectionUtils.SparseArraySafety<Pair<Long, HashMap<String, Any>>> by lazy { CollectionUtils.SparseArraySafety<Pair<Long, HashMap<String, Any>>>() }

        /**
         * 页面停留
         */
        @JvmStatic
        @JvmOverloads
        fun reportView(view: String, status: String? = null, event: Event = Event.LOGIN) {
            // The timing map always has exactly action and des; for example, reportView("login")
            // sends {action:"view", des:"login"} with an empty extra map.
            val timing: HashMap<String, Any> = HashMap<String, Any>().apply {
                put(action, XLogHelper.view)
                put(des, view)
            }
            val extra: HashMap<String, Any> = HashMap<String, Any>().apply {
                status?.let { put(XLogHelper.status, it) }
            }
            // Event defaults to LOGIN; reportViewOfBusiness reuses this path with BUSINESS.
            LogApi.ins().log(event, timing, extra)
        }
        @JvmStatic
        @JvmOverloads
        fun reportViewJ(view: String, json: JSONObject? = null) {
            // The JSON becomes the status string through toString; a null json leaves status null,
            // so no status key is sent.
            reportView(view, json?.toString())
        }
        @JvmStatic
        @JvmOverloads
        fun reportViewOfBusiness(view: String, status: String? = null) {
            reportView(view, status, Event.BUSINESS)
        }

        /**
         * 按钮点击事件
         */
        @JvmStatic
        @JvmOverloads
        fun reportClick(view: String, clickView: String, status: String? = null, event: Event = Event.LOGIN) {
            // des joins the two names with a dot, e.g. reportClick("login", "next") gives des
            // "login.next".
            val timing: HashMap<String, Any> = HashMap<String, Any>().apply {
                put(action, XLogHelper.click)
                put(des, "$view.$clickView")
            }
            val extra: HashMap<String, Any> = HashMap<String, Any>().apply {
                status?.let { put(XLogHelper.status, it) }
            }
            LogApi.ins().log(event, timing, extra)
        }
        @JvmStatic
        @JvmOverloads
        fun reportClickOfBusiness(view: String, clickView: String, status: String? = null) {
            reportClick(view, clickView, status, Event.BUSINESS)
        }

        /**
         * 事件接收/得到结果
         * 收到广播等
         */
        @JvmStatic
        fun reportReceive(view: String, json: JSONObject?) {
            // Unlike the view and click reporters, this overload has no event parameter and always
            // logs under Event.LOGIN.
            val timing: HashMap<String, Any> = HashMap<String, Any>().apply {
                put(action, XLogHelper.receive)
                put(des, view)
            }
            val extra: HashMap<String, Any> = HashMap<String, Any>().apply {
                json?.let { put(XLogHelper.status, it.toString()) }
            }
            LogApi.ins().log(Event.LOGIN, timing, extra)
        }

        /**
         * The Result annotation only marks the result argument; any string is accepted and copied
         * into des.
         */
        @JvmStatic
        @JvmOverloads
        fun reportReceive(view: String, type: OtherConfig.LoginType?, @XLogHelper.Result result: String, status: String?, userId: String? = null) {
            val timing: HashMap<String, Any> = HashMap<String, Any>().apply {
                put(com.pelnoren.chunk.controller.model.log.XLogHelper.Companion.action, XLogHelper.receive)
                // A null login type is written as the literal segment "unknown", so des always has
                // three dot-separated parts: view, provider and result.
                if (type == null) {
                    put(des, "$view.unknown.${result}")
                } else {
                    put(des, "$view.${type.PROVIDER}.${result}")
                }
            }
            val extra: HashMap<String, Any> = HashMap<String, Any>().apply {
                status?.let { put(XLogHelper.status, it) }
            }
            // The trimmed userId is added to the timing map, not the extra map, and only when one
            // is supplied.
            userId?.let {
                timing["userId"] = it.trim()
            }
            LogApi.ins().log(Event.LOGIN, timing, extra)
        }

        @JvmStatic
        @JvmOverloads
        fun reportReceive(view: String, type: OtherConfig.LoginType?, @XLogHelper.Result result: String, statusJson: JSONObject?, userId: String? = null) {
            // Converts the JSON to its string form and delegates, so both overloads produce the
            // same map shapes.
            reportReceive(view, type, result, statusJson?.let { it.toString() }, userId)
        }

        @JvmStatic
        @JvmOverloads
        fun reportResourcePrepared(imageUri: String?, startTime: Long = System.currentTimeMillis()): HashMap<String, Any> {
            // The returned map always holds url (empty string when imageUri is null) and
            // startTime; only a non-null url is cached, keyed by its hashCode.
            return HashMap<String, Any>(10).apply {
                put("url", imageUri ?: "")
                put("startTime", startTime)
            }.also {
                // The cache keeps a reference to the same map that is returned, so keys the caller
                // adds later are present when the throwable variant of reportResource reads the
                // entry back.
                imageUri?.let { url->
                    resCache.append(url.hashCode(), Pair(startTime, it))
                }
            }
        }
        @JvmStatic
        @JvmOverloads
        fun reportResource(name: String, url: String?, logMap: HashMap<String, Any>, finishedTime: Long, msg: String? = null) {
            // Calls remove on the cache entry for this url's hashCode, so a url reported here is
            // not reported again through the throwable variant's lookup.
            url?.apply { resCache.remove(hashCode()) }
            logMap.apply {
                // A finishedTime of 0 means "now"; any other value is kept as given.
                put("finishedTime", if (finishedTime == 0L) System.currentTimeMillis() else finishedTime)
                put("name", name)
            }
            // The refer map is empty unless msg is non-null, in which case it holds only the
            // trimmed msg.
            val refer = HashMap<String, String>().apply {
                msg?.let { put("msg", it.trim()) }
            }
            LogApi.ins().log(Event.RESOURCE, logMap, refer)
        }
        @JvmStatic
        fun reportResource(name: String, url: String?, throwable: Throwable?, netResponseCode: Int) {
            // Without a url there is no cache key, so nothing is logged.
            if (url == null) return
            val finishedTime = System.currentTimeMillis()
            // Only urls passed to reportResourcePrepared have an entry; when take yields null, no
            // event is sent.
            resCache.take(url.hashCode())?.let {
                it.second.apply {
                    // A statusCode already placed in the prepared map wins over netResponseCode.
                    if (!containsKey("statusCode")) put("statusCode", netResponseCode)
                }

                // Uses the throwable's own message, or its cause's message when the first is null;
                // with no throwable, msg is null and refer stays empty.
                val msg = throwable?.message ?: throwable?.cause?.message
                // finishedTime is never 0 here, so the delegate keeps the timestamp taken above
                // instead of replacing it.
                reportResource(name, url, it.second, finishedTime, msg?.trim())
            }
        }

        @JvmStatic
        @JvmOverloads
        fun reportBusiness(page: String, action: String, extra: HashMap<String, String>? = null) {
            // The action parameter shadows the companion constant, so the key must be qualified;
            // otherwise the caller's value would also become the key.
            val timing: HashMap<String, Any> = HashMap<String, Any>().apply {
                put(com.pelnoren.chunk.controller.model.log.XLogHelper.Companion.action, action)
                put(com.pelnoren.chunk.controller.model.log.XLogHelper.Companion.page, page)
            }
            // extra is passed through as is and may be null.
            LogApi.ins().log(Event.BUSINESS, timing, extra)
        }

        /**
         * 动态申请权限结果
         *  1:授权 | 2:拒绝 | 其它：des 为空
         */
        @JvmStatic
        fun reportClickPermissions(view: String, result: Int) {
            // Example: view "album" with result 1 gives des "album.granted", 2 gives
            // "album.denied", and any other result gives an empty des.
            val timing: HashMap<String, Any> = HashMap<String, Any>().apply {
                put(action, XLogHelper.click)
                put(des, when (result) {
                    1 -> "$view.granted"
                    2 -> "$view.denied"
                    else -> ""
                })
            }
            // The raw result number is always sent as status, so a case with an empty des can
            // still be told apart by its status.
            val extra: HashMap<String, Any> = HashMap<String, Any>().apply {
                put(status, result.toString())
            }
            LogApi.ins().log(Event.LOGIN, timing, extra)
        }


        /**
         * Sends the caller's JSON unchanged under Event.WEBVIEW and always returns true.
         */
        @JvmStatic
        fun reportWebView(detail: JSONObject): Boolean {
            LogApi.ins().log(Event.WEBVIEW, detail)
            return true
        }

        /**
         * 上报WebView相关的事件。
         *
         * 本方法用于上报WebView加载的URL及其状态。
         *
         * @param action 事件的动作描述。
         * @param url 事件发生时的URL。
         * @param extra 包含额外信息的HashMap。
         * @param msg 可选的消息内容。
         * @param level 日志的等级，默认为信息级别。
         */
        @JvmStatic
        @JvmOverloads
        fun reportWebView(action: String, url: String?, extra: HashMap<String, String>?, msg: String? = null, level: String = WebView.Level.info) {
            // The timing map always has action, url (empty when null) and level, and has message
            // only when msg is given; extra is passed through unchanged.
            val timing = HashMap<String, Any>().apply {
                put(Companion.action, action)
                put("url", url ?: "")
                put("level", level)
                msg?.let { put("message", it) }
            }
            LogApi.ins().log(Event.WEBVIEW, timing, extra)
        }

        /**
         * Each name holder is created once, on first access, by Kotlin's lazy; JvmStatic lets Java
         * read them as static getters.
         */
        @JvmStatic
        val loginClickName by lazy { LoginClickName() }
        @JvmStatic
        val loginViewName by lazy { LoginViewName() }
        //顶替历史页面
        @JvmStatic
        val loginHistoryViewName by lazy { LoginHistoryViewName() }
        @JvmStatic
        val loginHistoryClickName by lazy { LoginHistoryClickName() }
        @JvmStatic
        val voiceChatRoomClickName by lazy { VoiceChatRoom.Click() }
        @JvmStatic
        val voiceChatRoomViewName by lazy { VoiceChatRoom.View() }
        @JvmStatic
        val serverResType by lazy { ServerRes.Type() }
    }

    /**
     * Has default (runtime) retention; it only marks the result parameters of reportReceive and
     * checks nothing.
     */
    @Target(AnnotationTarget.VALUE_PARAMETER)
    annotation class Result

    /**
     * Instance string constants used as clickView names for reportClick.
     */
    class LoginClickName {
        // 更多
        val more = "more"

        // 返回
        val back = "back"

        // 意见反馈
        val feedback = "feedback"

        // 用户协议
        val agreement = "agreement"

        // 隐私政策
        val privacy = "privacy"

        // 历史登录
        val history = "history"

        // 编辑
        val edit = "edit"

        //取消编辑
        val cancelEdit = "cancelEdit"

        //删除用户
        val deleteUser = "deleteUser"

       //切换账号
        val otherAccount = "otherAccount"

        // 清空输入
        val clear = "clear"

        // 选择国别码
        val countryCode = "countryCode"

        // 下一步
        val next = "next"

        // 提交
        val submit = "submit"

        // 关闭
        val close = "close"

        // 国家列表
        val list = "list"

        // 搜索数据
        val search = "search"

        // 搜索结果点击
        val searchList = "searchList"

        // 推送码--点击
        val recode = "recode"

        // 设置头像
        val avatar = "avatar"

        //性别
        val gender = "gender"

        //完成
        val complete = "complete"

        //拍照
        val camera = "camera"

        //相册
        val album = "album"

        //取消
        val cancel = "cancel"

        //国家
        val country = "country"

        //选择年
        val year = "year"

        //重新选择年
        val reyear = "reyear"

        //忽略日期
        val ignore = "ignore"

        //隐藏密码
        val pwdHidden = "pwdHidden"

        //登录
        val login = "login"

        //找回密码
        val forgot = "forgot"

        //发送验证码
        val sendCode = "sendCode"

        //注册
        val register = "register"

        //验证码登录
        val verify = "verify"

        //确定
        val confirm = "confirm"

        //游客
        val visitor = "visitor"

        //变更验证方式
        val changeTelephoneVerifyType = "verifyTypeChange"
        // 平台
        private val platform = "platform"

        /**
         * Returns "platform" when loginType is null, otherwise "platform." followed by the type's
         * PROVIDER value.
         */
        fun getPlatform(loginType: OtherConfig.LoginType?): String {
            val builder = StringBuilder(platform)
            loginType?.let {
                builder.append(".")
                builder.append(it.PROVIDER)
            }
            return builder.toString()
        }
    }

    /**
     * Instance string constants used as view names; several are built from perfectInfo, so
     * perfectInfo must stay declared above them.
     */
    class LoginViewName {
        // 启动页
        val guide = "guide"

        // 登录页
        val login = "login"

        val home = "home"

        val phoneNumber = "phoneNumber"

        // 更多
        val homeMore = "homeMore"

        // 意见反馈
        val feedback = "feedback"

        // 用户协议
        val agreement = "agreement"

        // 隐私政策
        val privacy = "privacy"

        // 选择国别码
        val countryCode = "countryCode"

        // 登录历史
        val history = "history"

        //验证码
        val verifyCode = "verifyCode"

        //验证码更多
        val verifyCodeMore = "verifyCodeMore"

        //完善信息
        val perfectInfo = "perfectInfo"

        //头像表情广场
        val avatarTable = "avatarTable"

        //完善信息相册
        val perfectInfoAlbum = "$perfectInfo.album"

        //完善信息拍照
        val perfectInfoCamera = "$perfectInfo.camera"

        //完善信息上传头像
        val perfectInfoUploadAvatar = "$perfectInfo.uploadAvatar"

        //完善信息权限自定义询问
        val perfectInfoPermissionHint = "$perfectInfo.permissionHint"

        //完善信息暂不设置、重新编辑的自定义询问
        val perfectInfoHint = "$perfectInfo.hint"

        //完善信息打开相机权限设置
        val perfectInfoCameraPermission = "$perfectInfo.cameraPermission"

        //完善信息打开相册权限设置
        val perfectInfoAlbumPermission = "$perfectInfo.albumPermission"

        //生日
        val birthday = "birthday"

        //国家选择列表
        val country = "country"

        //手机密码登录页
        val phonePassword = "phonePassword"

        //手机密码设置页
        val phoneSetPassword = "phoneSetPassword"

        //忘记密码页面
        val forgotPassword = "forgotPassword"

        //手机修改密码页面
        val phoneModifyPassword = "phoneModifyPassword"

        //邮箱登录
        val mailLogin = "mailLogin"

        //邮箱注册
        val mailRegister = "mailRegister"

        //邮箱修改密码页
        val mailFindPassword = "mailFindPassword"

        //账号不可用页面
        val accountUnavailable = "accountUnavailable"

        //账号不可用页面跳转退款页面
        val accountUnavailableRefund = "accountUnavailableRefund"

        /**
         * Private suffixes used only by the two hint builders below.
         */
        private val authFailHint = "failHint"
        private val authCancelHint = "cancelHint"

        /**
         * Gives "platform.failHint" for a null flavour, otherwise inserts ".PROVIDER" before the
         * suffix; the "platform" text here is its own literal, not LoginClickName's field.
         */
        fun getLoginFailHint(flavour: OtherConfig.LoginType?): String {
            return "platform${flavour?.let { ".${it.PROVIDER}" } ?: ""}.$authFailHint"
        }

        /**
         * Same shape as the fail hint but ends in "cancelHint".
         */
        fun getLoginCancelHint(flavour: OtherConfig.LoginType?): String {
            return "platform${flavour?.let { ".${it.PROVIDER}" } ?: ""}.$authCancelHint"
        }
    }

    //当前登录弹窗
    class LoginHistoryViewName {
        /**
         * View names for the login dialog and the replace screen, exposed through
         * loginHistoryViewName.
         */
        val loginDialog = "loginDialog"
        val loginReplace = "loginReplace"
    }

    /**
     * Click names for the login history dialog, exposed through loginHistoryClickName.
     */
    class LoginHistoryClickName {
        //重试
        val retry = "retry"

        // 刷新名字
        val nicknameRefresh = "nicknameRefresh"

        // 刷新头像
        val avatarRefresh = "avatarRefresh"

        // 确认
        val confirm = "confirm"

        // 取消
        val cancel = "cancel"
    }

    /**
     * Groups voice chat room click and view names, each reached through its own lazy holder.
     */
    class VoiceChatRoom {
        // 音效点击
        class Click {
            // 音乐音效打开 （没有人演唱状态下是音乐，否则是音效）
            val musicEffectsOpen = "musicEffectsOpen"

            // 音乐音效关闭
            val musicEffectsClose = "musicEffectsClose"

            // 音效打开
            val effectsOpen = "effectsOpen"

            // 音效关闭 （收起音乐音效面板）
            val effectsClose = "effectsClose"

            // 伴奏音量面板打开、关闭
            val bgmPanelOpen = "open"

            // 伴奏音量调节
            val bgmVolumeAdjust = "value"
        }

        /**
         * Property names do not match their values: the three bgmAdjust fields send
         * "..._musicPanel" strings.
         */
        class View {
            // 音效面板
            val effects = "effects"

            // 您画我猜调伴奏面板
            val guessDraw_bgmAdjust = "guessDraw_musicPanel"

            // 全民唱哪弹伴奏面板
            val singerDuel_bgmAdjust = "singerDuel_musicPanel"

            // 海黑舞群魔伴奏面板
            val sharkBite_bgmAdjust = "sharkBite_musicPanel"
        }
    }

    /**
     * Resource kind names, reached through serverResType.
     */
    class ServerRes {
        /**
         * Instance values naming the kinds of resources; other covers anything that is not image,
         * zip or video.
         */
        class Type {
            val image = "image"
            val zip = "zip"
            val video = "video"

            //其它
            val other = "other"
        }
    }

    /**
     * logo 启动页面 相关
     */
    class LogoViewName {
        //logo 启动页
        val logo = "logo"

        //初次进入 App，在预权限
        val noticePermission = "$logo.noticePermission"

        //未授予广播权限，提示弹窗（预权限）
        val permissionsHint = "$logo.permissionsHint"

        /**
         * Built from permissionsHint, giving "logo.permissionsHint.toSystemSetting"; the chained
         * values depend on logo and permissionsHint being declared first.
         */
        val permissionsHintToSystemSetting = "$permissionsHint.toSystemSetting"

        //未授予初始化语聊房音频权限，提示弹窗（预权限）
        val audioNoticePermission = "$logo.audioPermission"

        //授权结束 初始化加载
        val logoLoading = "$logo.loading"

        //国内版无游客 访问Visitor接口失败 自动重试弹窗
        val logoVisitor = "$logo.visitor"


        /**
         * Gives "logo.harmonyOS".
         */
        val harmonyOS = "$logo.harmonyOS"

    }

    /**
     * Unlike the login name classes, this class and LogoViewName have no lazy holder in the
     * companion, so callers create their own instances.
     */
    class LogoClickName {
        // 初始化加载（国内版大厅）
        val initHint = "initHint"

        val go = "go"

    }

    //语音聊天室你画我猜教学相关预埋点位
    class VoiceChatRoomGuessDrawModeGuide {

        /**
         * An annotation used as a namespace: its companion supplies the view name constants for
         * the guess-draw guide.
         */
        @Retention(AnnotationRetention.RUNTIME)
        annotation class View {companion object {
            //介绍面板
            const val introPanel = "guessDrawIntroPanel"
            //教学尝试卡片
            const val tryPlayCard = "guessDrawTeachTryPlayCard"
        } }

        /**
         * Click name constants for the guess-draw guide, reached the same way as View's.
         */
        @Retention(AnnotationRetention.RUNTIME)
        annotation class Click {companion object {
            //教程试玩
            const val startTeach = "startTeach"
            //立即开始
            const val playNow = "playNow"
            //暂不游玩
            const val tryLater = "tryLater"
        } }

    }

}
