/*
 * Runs Android runtime permission requests and the explanation dialogs shown around them, for
 * microphone, location, camera, storage, Bluetooth and audio scenarios keyed by PermissionsTypeV2.
 * Two entry points do the actual request: onRequestPermission sends a list through the instance's
 * multi-permission launcher and receives the answer through EventProxy under the instance hash
 * code, while onRequestPermissionGroup registers a one-shot single-permission launcher. Three
 * parallel flows (Logo microphone, Logo location, New) repeat one loop: showDialog skips the
 * dialog if permission is held, a confirmed dialog runs the request, and a failed request reopens
 * a dialog.
 */
package com.pelnoren.chunk.app.utils

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_MEDIA_AUDIO
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.IntDef
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment.STYLE_NO_FRAME
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.permission.PermissionsDialogV2
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.permission.PermissionModel
import com.pelnoren.chunk.app.utils.permission.PermissionStatusUtils
import com.pelnoren.chunk.app.utils.permission.PermissionsDispatcher
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.party.R

/**
 * The primary constructor takes an already registered launcher or none; the secondary one builds
 * the launcher from an activity. All request state lives in the instance, and results are matched
 * to it through its hash code, so one instance serves the screen it was created for.
 */
class PermissionNoticeUtils(launcher: ActivityResultLauncher<Array<String>>? = null) {//初始化

    /**
     * Listener registered with EventProxy by the latest onRequestPermission call. Each call
     * removes the previous one before adding its own, so only the most recent request's callback
     * receives results, and the listener stays registered after it fires until the next call
     * replaces it.
     */
    private var mEventObserver: EventObserver? = null
    //麦克风权限请求计数
    internal var mSingleMicrophonePermissionCount = 0
    /**
     * Event id used both when posting launcher results and when filtering them in the observer.
     * The -999 placeholder is replaced in init, which runs for both constructors before any
     * request can be made, so poster and observer use the same value.
     */
    private var mHashCode = -999

    /**
     * Launcher for the RequestMultiplePermissions contract used by onRequestPermission; either
     * passed in or set by the secondary constructor, and a request is launched only while it is
     * non-null.
     */
    private var mActivityResultLauncher: ActivityResultLauncher<Array<String>>? = launcher

    /**
     * Runs as part of the primary constructor, so it finishes before the secondary constructor's
     * body registers its launcher.
     */
    init {
        mHashCode = hashCode()
    }

    /**
     * Registers the multi-permission launcher on the given activity. Its callback does not answer
     * callers directly: it posts the Map<String, Boolean> result as event args under hashCode(),
     * which equals mHashCode because a Kotlin lambda has no this of its own, and the observer set
     * up by onRequestPermission picks it up.
     */
    constructor(activity: ComponentActivity) : this() {
        // registerForActivityResult on a ComponentActivity must be called before the activity
        // reaches STARTED, so this constructor belongs in activity creation, not in later click
        // handlers.
        mActivityResultLauncher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            //这里处理接收的返回结果
            EventProxy.notifyEvent(hashCode(), it)
        }
    }


    /**
     * Requests a list of permissions and reports one PermissionsResult. Already held lists are
     * answered synchronously with GRANTED; otherwise the system dialog is launched and the answer
     * arrives later through EventProxy. The map given to the callback holds the permissions
     * checked so far, up to the first missing one, then is updated with the system's answers.
     * EXCEPTION is reported for a null or empty list, a finishing or destroyed activity, a
     * non-ComponentActivity, or a thrown exception. requestCode is only echoed back.
     */
    fun onRequestPermission(activity: Activity,
                            requestCode: Int = 1,
                            permissions: List<String>?,
                            callback: PermissionRequestCallback) {
        // An empty list is treated as an error, not as trivially granted, and no map is passed.
        if (permissions == null || permissions.isEmpty()) {
            callback.onRequestPermissionResult(requestCode, null, PermissionsResult.EXCEPTION)
            return
        }
        try {
            val permissionsArray = permissions.toTypedArray()
            // A linked map keeps entries in the order they were checked, so callers see them in
            // request order.
            val permissionsMap: MutableMap<String, Boolean> = linkedMapOf()
            // Holds the result of the last permission checked. The loop stops at the first missing
            // one, so this ends as granted only if every permission in the list is held. Example:
            // [CAMERA held, RECORD_AUDIO missing, X] gives {CAMERA: true, RECORD_AUDIO: false},
            // leaves X unchecked, and ends as denied.
            var checkResult: Int? = null
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(
                        activity, permission
                    ).also { checkResult = it } == PackageManager.PERMISSION_GRANTED) {
                    permissionsMap[permission] = true
                } else {
                    permissionsMap[permission] = false
                    break
                }
            }
            // Everything held: status is saved as granted and the callback runs before this method
            // returns, so callers may receive the result synchronously.
            if (checkResult == PackageManager.PERMISSION_GRANTED) {
                PermissionStatusUtils().savePermissionStatus(activity, permissions, true) //保存已获取的权限
                callback.onRequestPermissionResult(requestCode, permissionsMap, PermissionsResult.GRANTED)
                return
            }
            // A finishing or destroyed activity cannot host the system dialog, so the request is
            // stored as not granted and reported as EXCEPTION.
            if (activity.isFinishing || activity.isDestroyed) {
                PermissionStatusUtils().savePermissionStatus(activity, permissions, false) //保存未获取的权限
                callback.onRequestPermissionResult(requestCode, permissionsMap, PermissionsResult.EXCEPTION) //出现异常
                return
            }
            if(activity is ComponentActivity) {
                // Launches the system dialog for the whole list, including permissions already
                // held; the answer reaches the observer below through EventProxy rather than
                // through a direct callback.
                mActivityResultLauncher?.launch(permissionsArray)

                // One observer per instance: the previous call's observer is removed here, so a
                // request still pending from that call never reaches its callback.
                if (mEventObserver != null)
                    EventProxy.removeEventListener(mEventObserver)

                mEventObserver = EventObserver { sender: Any?, eventId: Int, args: Array<Any?>? ->
                    if (mHashCode == eventId) {
                        if (args != null && args.isNotEmpty()) {
                            // check uses the raw values of PermissionsResult, 1 for GRANTED and 2
                            // for DENIED. It starts at 2, becomes 1 for each granted entry and
                            // returns to 2 with a break at the first denied one, so the result is
                            // GRANTED only for a non-empty map whose entries are all true.
                            // Example: {FINE: true, COARSE: false} gives 2; an empty map gives 2.
                            var check = 2
                            // The cast expects the args posted by the launcher callback of the
                            // secondary constructor, whose first element is the permission result
                            // map.
                            val tempMap = args[0] as Map<String, Boolean>

                            for (entry in tempMap.entries) {
                                val permission = entry.key
                                if (entry.value) {
                                    // System answers overwrite or extend the entries recorded
                                    // during the pre-check above.
                                    permissionsMap[permission] = true
                                    check = 1
                                } else {
                                    permissionsMap[permission] = false
                                    check = 2
                                    break
                                }
                            }
                            // The whole requested list is saved with a single flag, true only when
                            // check is GRANTED.
                            PermissionStatusUtils().savePermissionStatus(activity, permissions, check == 1)
                            // Logging hooks are wrapped in try/catch so an exception thrown there
                            // cannot stop the result callback that follows.
                            if (callback is PermissionRequestCallback.LogCallback) {
                                try {
                                    callback.onLogOfRequestResult(check)
                                } catch (e: Exception) {
                                }
                            }
                            callback.onRequestPermissionResult(requestCode, permissionsMap, check)
                        } else {
                            PermissionStatusUtils().savePermissionStatus(activity, permissions, false) //保存未获取的权限
                            callback.onRequestPermissionResult(requestCode, permissionsMap, PermissionsResult.EXCEPTION)
                            return@EventObserver
                        }
                    }
                }
                if (mEventObserver != null)
                    EventProxy.addEventListener(mEventObserver, mHashCode)

                // onLogOfRequest runs after the launch and the observer registration; its
                // exceptions are swallowed for the same reason as the result hook.
                if (callback is PermissionRequestCallback.LogCallback) {
                    try {
                        callback.onLogOfRequest(permissionsArray)
                    } catch (e: Exception) {
                    }
                }
            }else{
                // Only a ComponentActivity uses the launcher's result path, so other activities
                // get EXCEPTION without any system request.
                callback.onRequestPermissionResult(requestCode, permissionsMap, PermissionsResult.EXCEPTION) //出现异常
                return
            }
        } catch (e: Exception) {
            // Any exception from the checks, launch or listener setup is reported with a null map,
            // unlike the early returns above, which pass the partial map.
            callback.onRequestPermissionResult(requestCode, null, PermissionsResult.EXCEPTION) //出现异常
            return
        }
    }


    /**
     * Requests one permission with a launcher registered just for this call, so it needs neither
     * the constructor launcher nor EventProxy. Results go to PermissionRequestGroupCallback with
     * the permission string, or null when an exception is caught. An empty permission is reported
     * as EXCEPTION; a held permission is answered synchronously with GRANTED.
     */
    fun onRequestPermissionGroup(activity: Activity,
                                 requestCode: Int = 1,
                                 permission: String,
                                 callback: PermissionRequestGroupCallback?) {
        // An empty permission and a null callback both end here; the ?. call skips the callback
        // when it is null, so nothing is reported.
        if (TextUtils.isEmpty(permission) || callback == null) {
            callback?.onRequestPermissionResult(requestCode, null, PermissionsResult.EXCEPTION)
            return
        }
        try {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                PermissionStatusUtils().savePermissionStatus(activity, permission, true) //保存已获取的权限
                callback.onRequestPermissionResult(requestCode,
                    permission,
                    PermissionsResult.GRANTED)
            } else {
                if (activity.isFinishing || activity.isDestroyed) {
                    PermissionStatusUtils().savePermissionStatus(activity, permission, false) //保存未获取的权限
                    callback.onRequestPermissionResult(requestCode,
                        permission,
                        PermissionsResult.EXCEPTION) //出现异常
                    return
                }
                if(activity is ComponentActivity) {
                    val activitys = activity as ComponentActivity
                    // Declared before it is assigned so the result callback can refer to the
                    // launcher and unregister it.
                    var groupLauncher: ActivityResultLauncher<String>? = null
                    // activityResultRegistry.register with a key is not tied to the lifecycle, so
                    // it can run at any time but must be unregistered by hand. The key joins the
                    // instance hash and System.nanoTime() so repeated calls get distinct registry
                    // entries.
                    groupLauncher = activitys.activityResultRegistry.register("permission_group_${mHashCode}_${System.nanoTime()}", ActivityResultContracts.RequestPermission()) {
                        // Unregistering first makes the launcher one-shot and releases its
                        // registry entry whatever the answer.
                        groupLauncher?.unregister()
                        when {
                            // The Boolean comes from Java as a platform type, so a null answer is
                            // checked explicitly and treated as DENIED.
                            it == null -> {
                                PermissionStatusUtils().savePermissionStatus(activitys, permission, false) //保存未获取的权限
                                callback.onRequestPermissionResult(requestCode,
                                    permission,
                                    PermissionsResult.DENIED)
                            }
                            it -> {
                                PermissionStatusUtils().savePermissionStatus(activitys, permission, true) //保存已获取的权限
                                callback.onRequestPermissionResult(requestCode,
                                    permission,
                                    PermissionsResult.GRANTED)
                            }
                            else -> {
                                PermissionStatusUtils().savePermissionStatus(activitys, permission, false) //保存未获取的权限
                                callback.onRequestPermissionResult(requestCode,
                                    permission,
                                    PermissionsResult.DENIED)
                            }
                        }
                    }
                    // Launched only after the assignment, so the callback can find groupLauncher
                    // when the answer arrives.
                    groupLauncher?.launch(permission)
                }else{
                    // Without a ComponentActivity there is no registry: the permission is stored
                    // as not granted and reported as EXCEPTION.
                    PermissionStatusUtils().savePermissionStatus(activity, permission, false) //保存未获取的权限
                    callback.onRequestPermissionResult(requestCode,
                        permission,
                        PermissionsResult.EXCEPTION) //出现异常
                }
            }
        } catch (e: Exception) {
            // Caught exceptions pass null in place of the permission string.
            callback.onRequestPermissionResult(requestCode,
                null,
                PermissionsResult.EXCEPTION) //出现异常
        }
    }

    /**
     * 先显示权限说明弹框；已有权限则直接回调
     */
    fun showDialogOfLogo(
            activity: Activity?,
            type: PermissionsTypeV2,
            listener: SimpleIonDialogClickListener?,
    ): Boolean {
        // Returns whether the dialog path was taken: false for a null or finishing activity, and
        // false when a checked microphone type already has permission, in which case the listener
        // gets true at once. Only the two microphone types check the current permission;
        // LOGO_MICROPHONE_INITIAL_NEED and every other type always show the dialog.
        if (activity == null || activity.isFinishing)
            return false
        var needDialog = true
        when (type) {
            PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_REJECT, //麦克风权限-拒绝
            PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_DETECTION -> { //麦克风权限-已获取
                needDialog = !PermissionsDispatcher.hasSelfPermissions(
                    activity,
                    PermissionModel.PermissionGroupModel.MICROPHONE
                ) //有权限：不需要弹框
            }
            // No check for this type: needDialog stays true, so the explanation dialog is always
            // shown.
            PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_NEED -> { //麦克风权限-未设置

            }
            else -> {
            }
        }
        if (needDialog) {
            var dialog = PermissionsDialogV2()
            // The cast requires a FragmentActivity; any other Activity fails here with
            // ClassCastException.
            dialog.setPermissionsType(activity as FragmentActivity, type)
            // Confirming moves to the system request with the type the dialog reports back;
            // declining reports false with the dialog's time.
            dialog.ionDialogClickListener = object : PermissionsDialogV2.IonDialogClickListener {
                override fun onPermissionResult(isOfUser: Boolean, permissionsType: PermissionsTypeV2, permissionTime: Long) {
                    if (isOfUser) {
                        requestPermissionOfLogo(activity, permissionsType, listener)
                    } else {
                        listener?.onPermissionResult(false, permissionsType, permissionTime)
                    }
                }
            }
            dialog.setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoard)
            // Tapping outside the dialog only calls onExternalDismiss on the listener.
            DialogHint.make(dialog).extraSetOutsideCancelListener {
                if (listener != null)
                    listener.onExternalDismiss()
            }.show() //显示对话框
        } else {
            // Permission already held: answered immediately with the current time as the result
            // time.
            listener?.onPermissionResult(true, type, System.currentTimeMillis())
        }
        return needDialog
    }

    /**
     * Runs the system microphone request for the three LOGO_MICROPHONE types and reports any other
     * type as false with time 0. GRANTED gives the listener true with the request start time; any
     * other result, EXCEPTION included, goes to showNoPermissionDialogV2OfLogo with
     * LOGO_MICROPHONE_INITIAL_REJECT, which reopens showDialogOfLogo, so the user can loop through
     * dialog and request until granted or declined.
     */
    fun requestPermissionOfLogo(
            activity: Activity?,
            type: PermissionsTypeV2,
            listener: SimpleIonDialogClickListener? = null,
    ) {
        if (activity == null || activity.isFinishing)
            return
        // Set just before the request below; onRequestPermission may call back synchronously, so
        // the assignment must come before that call.
        var time = 0L
        var needDialog = true
        val callback = object : PermissionRequestCallback {
            override fun onRequestPermissionResult(
                    requestCode: Int,
                    permissions: Map<String, Boolean>?,
                    @PermissionsResult result: Int,
            ) {
                needDialog = false
                if (result == PermissionsResult.GRANTED) {
                    listener?.onPermissionResult(true, type, time)
                } else {
                    showNoPermissionDialogV2OfLogo(
                        activity,
                        PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_REJECT,
                        time,
                        listener
                    )
                }
            }
        }

        when (type) {
            PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_REJECT, //麦克风权限-拒绝
            PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_DETECTION, //麦克风权限-已获取
            PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_NEED -> { //麦克风权限-未设置
                time = System.currentTimeMillis()
                // Request code 1 is only echoed back and is not checked by this callback.
                onRequestPermission(activity, 1, mutableListOf(RECORD_AUDIO), callback)
            }
            else -> {
                listener?.onPermissionResult(false, type, 0)
                return
            }
        }
    }

    /**
     * 否则，先: 请求系统权限成功后回调接口；权限失败，则提醒/去系统设置
     */
    internal fun showDialogTipOfLogo(
            act: Activity?,
            type: PermissionsTypeV2,
            time: Long = 0L,
            listener: SimpleIonDialogClickListener? = null,
    ) {
        // Maps a microphone type to the dialog variant to show and passes it to
        // showNoPermissionDialogV2OfLogo. Example: LOGO_MICROPHONE_INITIAL_NEED becomes
        // LOGO_MICROPHONE_INITIAL_REJECT, which re-checks permission in showDialogOfLogo;
        // LOGO_MICROPHONE_INITIAL_REJECT_ALWAYS becomes LOGO_MICROPHONE_INITIAL_NEED, which shows
        // its dialog straight away.
        if (act == null || act.isFinishing)
            return

        // The wrapper forwards only onPermissionResult to the caller's listener; other callbacks,
        // such as onExternalDismiss, reach the wrapper's inherited implementation instead.
        val callback = object: SimpleIonDialogClickListener() {
            override fun onPermissionResult(isOfUser: Boolean, type: PermissionsTypeV2?, time: Long) {
                listener?.onPermissionResult(isOfUser, type, time)
            }
        }

        var permissionsType: PermissionsTypeV2?
        when (type) {
            PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_REJECT, //麦克风权限-拒绝
            PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_DETECTION, //麦克风权限-已获取
            PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_NEED -> { //麦克风权限-未设置
                permissionsType = PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_REJECT
            }
            PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_REJECT_ALWAYS -> {
                permissionsType = PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_NEED
            }
            else -> {
                // Types outside the microphone set report false with the given time and show
                // nothing.
                listener?.onPermissionResult(false, type, time)
                return
            }
        }

        showNoPermissionDialogV2OfLogo(act, permissionsType, time, callback)
    }

    /**
     * 否则，再: 请求系统权限成功后: 回调接口；权限失败，则提醒/去系统设置
     */
    private fun showNoPermissionDialogV2OfLogo(
            act: Activity?,
            type: PermissionsTypeV2,
            time: Long = 0L,
            listener: SimpleIonDialogClickListener? = null,
    ) {
        // LOGO_MICROPHONE_INITIAL_REJECT returns to showDialogOfLogo, which re-checks the
        // permission first; any other type shows its dialog unconditionally and reports the view.
        if (act == null || act.isFinishing)
            return

        when (type) {
            PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_REJECT -> {
                showDialogOfLogo(act, type, listener)
            }
            else -> {
                // The dialog text for the type feeds the view report; a null text becomes an empty
                // string.
                val title = type.getTextString(act)
                // The report is a JSON object with the type's enum name and its text, built by
                // nesting two buildJsonObject calls.
                var reportJson = JsonUtils.buildJsonObject(
                    JsonUtils.buildJsonObject("name", type.name),
                    "text", title ?: ""
                )

                val dialog = PermissionsDialogV2()
                dialog.setPermissionsType(act as FragmentActivity, type)
                dialog.ionDialogClickListener = object : PermissionsDialogV2.IonDialogClickListener {
                    override fun onPermissionResult(isOfUser: Boolean, permissionsType: PermissionsTypeV2, permissionTime: Long) {
                        if (isOfUser) {
                            // Confirming requests again with the type given to this method, not
                            // the one the dialog passes back; declining reports false with the
                            // time passed in, so the original request time is kept.
                            requestPermissionOfLogo(act, type, listener)
                        } else {
                            listener?.onPermissionResult(false, type, time)
                        }
                    }
                }
                dialog.setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoard)
                DialogHint.make(dialog).extraSetOutsideCancelListener {
                    if (listener != null)
                        listener.onExternalDismiss()
                }.show() //显示对话框
                // The view is reported after show() whatever it returned.
                XLogHelper.reportView(XLogHelper.LogoViewName().permissionsHintToSystemSetting, reportJson?.toString())
            }
        }
    }

//------------------------------------------位置权限-------------------------------------------------

    /**
     * 先显示权限说明弹框；已有权限则直接回调
     */
    fun showDialogOfLogoLocation(
        activity: Activity?,
        type: PermissionsTypeV2,
        listener: SimpleIonDialogClickListener?,
    ) {
        // Same flow as showDialogOfLogo for location, without a return value: the ten location
        // types skip the dialog when hasSelfLocationPermissions holds and answer true at once,
        // while any other type always shows it.
        if (activity == null || activity.isFinishing)
            return

        var needDialog = true
        when (type) {
            PermissionsTypeV2.LOCATION, //位置权限
            PermissionsTypeV2.LOGO_LOCATION_INITIAL, //位置权限-初始化默认
            PermissionsTypeV2.LOCATION_REJECT_ALWAYS, //位置权限-拒绝并勾选-永不询问
            PermissionsTypeV2.LOCATION_REJECT_NEED, //位置权限-拒绝-弹框询问
            PermissionsTypeV2.LOCATION_RANK, //位置权限-排行版无权限-弹框询问
            PermissionsTypeV2.LOCATION_RANK_REJECT_NEED, //位置权限-排行版拒绝-弹框询问
            PermissionsTypeV2.LOCATION_RANK_REJECT_ALWAYS, //位置权限-排行版拒绝并勾选-永不询问
            PermissionsTypeV2.LOCATION_RANK_PUBLISH, //位置权限-发布作品-弹框询问
            PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_NEED, //位置权限-发布作品-拒绝 -弹框询问
            PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_ALWAYS -> { //位置权限-发布作品-拒绝并勾选-永不询问
                needDialog = !PermissionsDispatcher.hasSelfLocationPermissions(activity) //有权限：不需要弹框
            }
            else -> {
            }
        }

        if (needDialog) {
            val dialog = PermissionsDialogV2()
            // The cast requires a FragmentActivity, as in the microphone flow.
            dialog.setPermissionsType(activity as FragmentActivity, type)
            dialog.ionDialogClickListener = object : PermissionsDialogV2.IonDialogClickListener {
                override fun onPermissionResult(isOfUser: Boolean, permissionsType: PermissionsTypeV2, permissionTime: Long) {
                    if (isOfUser) {
                        // Confirming passes the dialog's reported type on to the location request.
                        requestPermissionOfLogoLocation(activity, permissionsType, listener)
                    } else {
                        listener?.onPermissionResult(false, permissionsType, permissionTime)
                    }
                }
            }
            dialog.setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoard)
            DialogHint.make(dialog).extraSetOutsideCancelListener {
                if (listener != null)
                    listener.onExternalDismiss()
            }.show() //显示对话框
        } else {
            listener?.onPermissionResult(true, type, System.currentTimeMillis())
        }
    }

    /**
     *
     * 否则，先: 请求系统权限成功后: 回调接口
     *          权限失败，则提醒/去系统设置
     */
    fun requestPermissionOfLogoLocation(
        mActivity: Activity?,
        type: PermissionsTypeV2,
        mListener: SimpleIonDialogClickListener? = null,
    ) {
        // Requests fine and coarse location together. Because onRequestPermission reports GRANTED
        // only when every entry is true, a user who allows only approximate location gets a
        // non-GRANTED result here and is sent down the reject dialog path.
        if (mActivity == null || mActivity.isFinishing)
            return
        // Captured before the request so both outcomes report the same start time, including when
        // the callback runs synchronously.
        val time = System.currentTimeMillis()
        val mCallback = object : PermissionRequestCallback {
            override fun onRequestPermissionResult(
                requestCode: Int,
                permissions: Map<String, Boolean>?,
                @PermissionsResult result: Int,
            ) {
                if (result == PermissionsResult.GRANTED) {
                    mListener?.onPermissionResult(true, type, time)
                } else {
                    // Every failure, whatever the scenario type, goes to the generic
                    // LOCATION_REJECT_ALWAYS variant, which returns to showDialogOfLogoLocation
                    // and re-checks permission there.
                    showNoPermissionDialogV2OfLogoLocation(
                        mActivity,
                        PermissionsTypeV2.LOCATION_REJECT_ALWAYS,
                        time,
                        mListener
                    )
                }
            }
        }

        when (type) {
            PermissionsTypeV2.LOCATION, //位置权限
            PermissionsTypeV2.LOGO_LOCATION_INITIAL, //位置权限-初始化默认
            PermissionsTypeV2.LOCATION_REJECT_ALWAYS, //位置权限-拒绝并勾选-永不询问
            PermissionsTypeV2.LOCATION_REJECT_NEED, //位置权限-拒绝-弹框询问
            PermissionsTypeV2.LOCATION_RANK, //位置权限-排行版无权限-弹框询问
            PermissionsTypeV2.LOCATION_RANK_REJECT_NEED, //位置权限-排行版拒绝-弹框询问
            PermissionsTypeV2.LOCATION_RANK_REJECT_ALWAYS, //位置权限-排行版拒绝并勾选-永不询问
            PermissionsTypeV2.LOCATION_RANK_PUBLISH, //位置权限-发布作品-弹框询问
            PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_NEED, //位置权限-发布作品-拒绝 -弹框询问
            PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_ALWAYS -> { //位置权限-发布作品-拒绝并勾选-永不询问
                onRequestPermission(mActivity, 1, mutableListOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), mCallback)
            }
            else -> {
                // Non-location types report false with time 0 and request nothing.
                mListener?.onPermissionResult(false, type, 0)
                return
            }
        }
    }

    /**
     * 否则，先: 请求系统权限成功后: 回调接口；权限失败，则提醒/去系统设置
     */
    internal fun showDialogTipOfLogoLocation(
        mActivity: Activity?,
        type: PermissionsTypeV2,
        time: Long = 0L,
        mListener: SimpleIonDialogClickListener? = null,
    ) {
        // Maps a location scenario to the reject variant to show: a plain or always-rejected type
        // becomes its REJECT_ALWAYS variant and a REJECT_NEED type keeps itself. Example:
        // LOCATION_RANK becomes LOCATION_RANK_REJECT_ALWAYS. LOGO_LOCATION_INITIAL shows nothing
        // and reports false through the wrapper.
        if (mActivity == null || mActivity.isFinishing)
            return

        // As in the microphone tip, only onPermissionResult reaches the caller's listener.
        val mCallback = object: SimpleIonDialogClickListener() {
            override fun onPermissionResult(isOfUser: Boolean, type: PermissionsTypeV2?, time: Long) {
                mListener?.onPermissionResult(isOfUser, type, time)
            }
        }

        when (type) {
            PermissionsTypeV2.LOCATION, //位置权限
            PermissionsTypeV2.LOCATION_REJECT_ALWAYS //位置权限-拒绝并勾选-永不询问
                -> {
                showNoPermissionDialogV2OfLogoLocation(mActivity, PermissionsTypeV2.LOCATION_REJECT_ALWAYS, time,
                    mCallback)
            }
            PermissionsTypeV2.LOGO_LOCATION_INITIAL //位置权限-初始化默认
                -> {
                mCallback.onPermissionResult(false, type, time)
            }
            PermissionsTypeV2.LOCATION_REJECT_NEED //位置权限-拒绝-弹框询问
                -> {
                showNoPermissionDialogV2OfLogoLocation(mActivity, PermissionsTypeV2.LOCATION_REJECT_NEED, time,
                    mCallback)
            }
            PermissionsTypeV2.LOCATION_RANK,//位置权限-排行版无权限-弹框询问
            PermissionsTypeV2.LOCATION_RANK_REJECT_ALWAYS //位置权限-排行版拒绝并勾选-永不询问
                -> {
                showNoPermissionDialogV2OfLogoLocation(mActivity, PermissionsTypeV2.LOCATION_RANK_REJECT_ALWAYS, time,
                    mCallback)
            }
            PermissionsTypeV2.LOCATION_RANK_REJECT_NEED //位置权限-排行版拒绝-弹框询问
                -> {
                showNoPermissionDialogV2OfLogoLocation(mActivity, PermissionsTypeV2.LOCATION_RANK_REJECT_NEED, time,
                    mCallback)
            }
            PermissionsTypeV2.LOCATION_RANK_PUBLISH, //位置权限-发布作品-弹框询问
            PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_ALWAYS //位置权限-发布作品-拒绝并勾选-永不询问
                -> {
                showNoPermissionDialogV2OfLogoLocation(mActivity, PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_ALWAYS, time,
                    mCallback)
            }
            PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_NEED //位置权限-发布作品-拒绝 -弹框询问
                -> {
                showNoPermissionDialogV2OfLogoLocation(mActivity, PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_NEED, time,
                    mCallback)
            }
            else -> {
                mListener?.onPermissionResult(false, type, time)
                return
            }
        }
    }

    /**
     * 否则，再: 请求系统权限成功后: 回调接口；权限失败，则提醒/去系统设置
     */
    private fun showNoPermissionDialogV2OfLogoLocation(
        mActivity: Activity?,
        type: PermissionsTypeV2,
        time: Long = 0L,
        mListener: SimpleIonDialogClickListener? = null,
    ) {
        // The three REJECT_ALWAYS types return to showDialogOfLogoLocation, which re-checks
        // permission before any dialog; the REJECT_NEED types show their dialog directly, and
        // confirming runs the location request again with the same type.
        if (mActivity == null || mActivity.isFinishing)
            return

        when (type) {
            PermissionsTypeV2.LOCATION_REJECT_ALWAYS, //位置权限-拒绝-永远拒绝
            PermissionsTypeV2.LOCATION_RANK_REJECT_ALWAYS, //位置权限-排行版拒绝-永远拒绝
            PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_ALWAYS //位置权限-发布作品-拒绝-永远拒绝
                -> {
                showDialogOfLogoLocation(mActivity, type, mListener)
            }
            else -> {
                val dialog = PermissionsDialogV2()
                dialog.setPermissionsType(mActivity as FragmentActivity, type)
                dialog.ionDialogClickListener = object : PermissionsDialogV2.IonDialogClickListener {
                    override fun onPermissionResult(isOfUser: Boolean, permissionsType: PermissionsTypeV2, permissionTime: Long) {
                        if (isOfUser) {
                            requestPermissionOfLogoLocation(mActivity, type, mListener)
                        } else {
                            // Declining reports the time passed in, keeping the original request
                            // time.
                            mListener?.onPermissionResult(false, type, time)
                        }
                    }
                }
                dialog.setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoard)
                DialogHint.make(dialog).extraSetOutsideCancelListener {
                    if (mListener != null)
                        mListener.onExternalDismiss()
                }.show() //显示对话框
            }
        }
    }

    /**
     * 先显示权限说明弹框；已有权限则直接回调
     */
    fun showDialogOfNew(
            act: Activity?,
            type: PermissionsTypeV2,
            listener: SimpleIonDialogClickListener?,
    ) {
        // Picks the permission to check per scenario, then shows the explanation dialog unless it
        // is held. Camera types check the camera group; upload, scan and picture storage types
        // check READ_MEDIA_IMAGES from API 33 and the read plus write storage pair below it; photo
        // and video saving checks the storage pair on every API; microphone, Bluetooth and
        // accompaniment types check their own groups. Types not listed always get the dialog.
        if (act == null || act.isFinishing)
            return
        var needDialog = true
        when (type) {
            PermissionsTypeV2.CAMERA_QR, //相机: 扫码
            PermissionsTypeV2.CAMERA_QR_REJECT_ALWAYS, //相机: 扫码-拒绝-永不询问
            PermissionsTypeV2.CAMERA_QR_REJECT_NEED, //相机: 扫码-拒绝-弹框询问
            PermissionsTypeV2.CAMERA_UPLOAD_AVATAR, //相机: 拍照上传头像
            PermissionsTypeV2.CAMERA_UPLOAD_AVATAR_REJECT_ALWAYS, //相机: 拍照上传头像-拒绝-永不询问
            PermissionsTypeV2.CAMERA_UPLOAD_AVATAR_REJECT_NEED, //相机: 拍照上传头像-拒绝-弹框询问
            PermissionsTypeV2.CAMERA_CHAT_ALBUM, //相机: 拍照上传聊天室相册封面
            PermissionsTypeV2.CAMERA_CHAT_ALBUM_REJECT_ALWAYS, //相机: 拍照上传聊天室相册封面-拒绝-永不询问
            PermissionsTypeV2.CAMERA_CHAT_ALBUM_REJECT_NEED, //相机: 拍照上传聊天室相册封面-拒绝-弹框询问
            PermissionsTypeV2.CAMERA_MV, //相机: 拍摄MV视频
            PermissionsTypeV2.CAMERA_MV_REJECT_ALWAYS, //相机: 拍摄MV视频-拒绝-永不询问
            PermissionsTypeV2.CAMERA_MV_REJECT_NEED -> { //相机: 拍摄MV视频-拒绝-弹框询问
                needDialog = !PermissionsDispatcher.hasSelfPermissions(act, PermissionModel.PermissionGroupModel.CAMERA) //拒绝：需要显示弹框
            } //有权限：不需要弹框

            PermissionsTypeV2.STORAGE_UPLOAD_AVATAR, //存储: 上传头像
            PermissionsTypeV2.STORAGE_UPLOAD_AVATAR_REJECT_ALWAYS, //存储: 上传头像-拒绝-永不询问
            PermissionsTypeV2.STORAGE_UPLOAD_AVATAR_REJECT_NEED, //存储: 上传头像-拒绝-弹框询问

            PermissionsTypeV2.STORAGE_QR, //存储: 扫码相册
            PermissionsTypeV2.STORAGE_QR_REJECT_ALWAYS, //存储: 扫码相册-拒绝-永不询问
            PermissionsTypeV2.STORAGE_QR_REJECT_NEED, //存储: 扫码相册-拒绝-弹框询问

            PermissionsTypeV2.STORAGE_UPLOAD_PIC, //存储: 上传图片
            PermissionsTypeV2.STORAGE_UPLOAD_PIC_REJECT_ALWAYS, //存储: 上传图片-拒绝-永不询问
            PermissionsTypeV2.STORAGE_UPLOAD_PIC_REJECT_NEED -> { //存储: 上传图片-拒绝-弹框询问
                needDialog = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From API 33 (TIRAMISU) image access is checked through READ_MEDIA_IMAGES
                    // instead of the external storage pair.
                    !PermissionsDispatcher.hasSelfPermissions(act, PermissionModel.PermissionsModel.READ_MEDIA_IMAGES)
                } else {
                    !PermissionsDispatcher.hasSelfPermissions(act, PermissionModel.PermissionsModel.READ_EXTERNAL_STORAGE, PermissionModel.PermissionsModel.WRITE_EXTERNAL_STORAGE)
                }
            } //拒绝：需要显示弹框

            PermissionsTypeV2.STORAGE_SAVE_PHOTO, //存储: 保存照片
            PermissionsTypeV2.STORAGE_SAVE_PHOTO_REJECT_ALWAYS, //存储: 保存照片-拒绝-永不询问
            PermissionsTypeV2.STORAGE_SAVE_PHOTO_REJECT_NEED, //存储: 保存照片-拒绝-弹框询问

            PermissionsTypeV2.STORAGE_SAVE_VIDEO, //存储: 保存视频
            PermissionsTypeV2.STORAGE_SAVE_VIDEO_REJECT_ALWAYS, //存储: 保存视频-拒绝-永不询问
            PermissionsTypeV2.STORAGE_SAVE_VIDEO_REJECT_NEED -> { //存储: 保存视频-拒绝-弹框询问
                needDialog = !PermissionsDispatcher.hasSelfPermissions(act, PermissionModel.PermissionsModel.READ_EXTERNAL_STORAGE, PermissionModel.PermissionsModel.WRITE_EXTERNAL_STORAGE) //拒绝：需要显示弹框
            } //有权限：不需要弹框

            PermissionsTypeV2.MICROPHONE_MV, //麦克风: 上传MV视频时添加配音
            PermissionsTypeV2.MICROPHONE_MV_REJECT_ALWAYS, //麦克风: 上传MV视频时添加配音-拒绝-永不询问
            PermissionsTypeV2.MICROPHONE_MV_REJECT_NEED, //麦克风: 上传MV视频时添加配音-拒绝-弹框询问

            PermissionsTypeV2.MICROPHONE_CHAT_ROOM, //麦克风: 房间内使用麦克风
            PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_ALWAYS, //麦克风: 房间内使用麦克风-拒绝-永不询问
            PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_NEED, //麦克风: 房间内使用麦克风-拒绝
            PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION, //麦克风: 中控台语音输入
            PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION_REJECT_ALWAYS, //麦克风: 中控台语音输入-拒绝-永远拒绝
            PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION_REJECT_NEED, //麦克风: 中控台语音输入-拒绝

            PermissionsTypeV2.MICROPHONE_FLASH_ROOM, //麦克风: 闪聊房间内使用麦克风
            PermissionsTypeV2.MICROPHONE_FLASH_ROOM_REJECT_ALWAYS, //麦克风: 闪聊房间内使用麦克风-拒绝-永远拒绝
            PermissionsTypeV2.MICROPHONE_FLASH_ROOM_REJECT_NEED, //麦克风: 闪聊房间内使用麦克风-拒绝

            PermissionsTypeV2.MICROPHONE_SEATS_GRAB, //麦克风: 抢麦
            PermissionsTypeV2.MICROPHONE_SEATS_GRAB_REJECT_ALWAYS, //麦克风: 抢麦-拒绝-永远拒绝
            PermissionsTypeV2.MICROPHONE_SEATS_GRAB_REJECT_NEED -> { //麦克风: 抢麦-拒绝
                needDialog = !PermissionsDispatcher.hasSelfPermissions(act, PermissionModel.PermissionGroupModel.MICROPHONE)
            }
            PermissionsTypeV2.VOICE_SEATS_BLUETOOTH, //音频: 蓝牙
            PermissionsTypeV2.VOICE_SEATS_BLUETOOTH_REJECT_ALWAYS, //音频: 蓝牙-拒绝-永远拒绝
            PermissionsTypeV2.VOICE_SEATS_BLUETOOTH_REJECT_NEED -> { //音频: 蓝牙-拒绝
                needDialog = !PermissionsDispatcher.hasSelfPermissions(act, PermissionModel.PermissionGroupModel.BLUETOOTH)
            }

            PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY, //录音: 手机音乐库导入伴奏
            PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY_REJECT_ALWAYS, //录音: 手机音乐库导入伴奏-拒绝-永远拒绝
            PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY_REJECT_NEED -> { //录音: 手机音乐库导入伴奏-拒绝-弹框询问
                // Audio files use READ_MEDIA_AUDIO from API 33 and READ_EXTERNAL_STORAGE alone
                // below it.
                needDialog = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    !PermissionsDispatcher.hasSelfPermissions(act, PermissionModel.PermissionGroupModel.READ_MEDIA_AUDIO)
                } else {
                    !PermissionsDispatcher.hasSelfPermissions(act, PermissionModel.PermissionsModel.READ_EXTERNAL_STORAGE)
                }
            }

            else -> {
            }
        }

        if (needDialog) {
            var dialog = PermissionsDialogV2()
            dialog.setPermissionsType(act as FragmentActivity, type)
            dialog.ionDialogClickListener = object : PermissionsDialogV2.IonDialogClickListener {
                override fun onPermissionResult(isOfUser: Boolean, permissionsType: PermissionsTypeV2, permissionTime: Long) {
                    if (isOfUser) {
                        // Confirming requests with this method's type, unlike the Logo flows,
                        // which use the type the dialog passes back.
                        requestPermissionOfNew(act, type, listener)
                    } else {
                        listener?.onPermissionResult(false, type, permissionTime)
                    }
                }
            }
            dialog.setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoard)
            // show() returns whether the dialog was shown; the LogListener hook runs only in that
            // case.
            val flag = DialogHint.make(dialog).extraSetOutsideCancelListener {
                if (listener != null)
                    listener.onExternalDismiss()
            }.show() //显示对话框

            if (flag && listener is SimpleIonDialogClickListener.LogListener) {
                listener.onLogOfShowPermissionsHint(type)
            }
        } else {
            // Permission already held: answered immediately with true and the current time.
            listener?.onPermissionResult(true, type, System.currentTimeMillis())
        }
    }

    /**
     * 否则，先: 请求系统权限成功后: 回调接口
     *          权限失败，则提醒/去系统设置
     */
    fun requestPermissionOfNew(
            act: Activity?,
            type: PermissionsTypeV2,
            listener: SimpleIonDialogClickListener? = null,
    ) {
        // Maps each scenario to the Android permissions to request and reports the result. The
        // LogListener hook sees every result, EXCEPTION included, before the listener does.
        // GRANTED reports true with the request start time; anything else goes to
        // showNoPermissionDialogV2OfNew with the same scenario type, so a plain type such as
        // CAMERA_QR shows its dialog again and confirming repeats this request.
        if (act == null || act.isFinishing)
            return
        val time = System.currentTimeMillis()
        val callback = object : PermissionRequestCallback {
            override fun onRequestPermissionResult(
                    requestCode: Int,
                    permissions: Map<String, Boolean>?,
                    @PermissionsResult result: Int,
            ) {
                if (listener is SimpleIonDialogClickListener.LogListener) {
                    listener.onLogOfRequestPermissionResult(type, result)
                }

                if (result == PermissionsResult.GRANTED) {
                    listener?.onPermissionResult(true, type, time)
                } else {
                    showNoPermissionDialogV2OfNew(act, type, time, listener)
                }
            }
        }

        when (type) {
            PermissionsTypeV2.CAMERA_QR, //相机: 扫码
            PermissionsTypeV2.CAMERA_QR_REJECT_ALWAYS, //相机: 扫码-拒绝-永不询问
            PermissionsTypeV2.CAMERA_QR_REJECT_NEED-> { //相机: 扫码-拒绝-弹框询问
                onRequestPermission(act, 1, mutableListOf(CAMERA), callback)
            }
            PermissionsTypeV2.CAMERA_UPLOAD_AVATAR, //相机: 拍照上传头像
            PermissionsTypeV2.CAMERA_UPLOAD_AVATAR_REJECT_ALWAYS, //相机: 拍照上传头像-拒绝-永不询问
            PermissionsTypeV2.CAMERA_UPLOAD_AVATAR_REJECT_NEED -> { //相机: 拍照上传头像-拒绝-弹框询问
                onRequestPermission(act, 1, mutableListOf(CAMERA), callback)
            }
            PermissionsTypeV2.CAMERA_CHAT_ALBUM, //相机: 拍照上传聊天室相册封面
            PermissionsTypeV2.CAMERA_CHAT_ALBUM_REJECT_ALWAYS, //相机: 拍照上传聊天室相册封面-拒绝-永不询问
            PermissionsTypeV2.CAMERA_CHAT_ALBUM_REJECT_NEED -> { //相机: 拍照上传聊天室相册封面-拒绝-弹框询问
                onRequestPermission(act, 1, mutableListOf(CAMERA), callback)
            }
            PermissionsTypeV2.CAMERA_MV, //相机: 拍摄MV视频
            PermissionsTypeV2.CAMERA_MV_REJECT_ALWAYS, //相机: 拍摄MV视频-拒绝-永不询问
            PermissionsTypeV2.CAMERA_MV_REJECT_NEED -> { //相机: 拍摄MV视频-拒绝-弹框询问
                onRequestPermission(act, 1, mutableListOf(CAMERA), callback)
            }

            PermissionsTypeV2.STORAGE_UPLOAD_AVATAR, //存储: 上传头像
            PermissionsTypeV2.STORAGE_UPLOAD_AVATAR_REJECT_ALWAYS, //存储: 上传头像-拒绝-永不询问
            PermissionsTypeV2.STORAGE_UPLOAD_AVATAR_REJECT_NEED -> { //存储: 上传头像-拒绝-弹框询问
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    onRequestPermission(act, 1, mutableListOf(READ_MEDIA_IMAGES), callback)
                } else {
                    // Below API 33 both external storage permissions are requested and both must
                    // be granted for a GRANTED result.
                    onRequestPermission(act, 1, mutableListOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), callback)
                }
            }
            PermissionsTypeV2.STORAGE_QR, //相册: 扫码上传图片
            PermissionsTypeV2.STORAGE_QR_REJECT_ALWAYS, //相册: 扫码上传图片-拒绝-永不询问
            PermissionsTypeV2.STORAGE_QR_REJECT_NEED -> { //相册: 扫码上传图片-拒绝-弹框询问
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    onRequestPermission(act, 1, mutableListOf(READ_MEDIA_IMAGES), callback)
                } else {
                    onRequestPermission(act, 1, mutableListOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), callback)
                }
            }
            PermissionsTypeV2.STORAGE_UPLOAD_PIC, //存储: 上传图片
            PermissionsTypeV2.STORAGE_UPLOAD_PIC_REJECT_ALWAYS, //存储: 上传图片-拒绝-永不询问
            PermissionsTypeV2.STORAGE_UPLOAD_PIC_REJECT_NEED -> { //存储: 上传图片-拒绝-弹框询问
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    onRequestPermission(act, 1, mutableListOf(READ_MEDIA_IMAGES), callback)
                } else {
                    onRequestPermission(act, 1, mutableListOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), callback)
                }
            }

            PermissionsTypeV2.STORAGE_SAVE_PHOTO, //存储: 保存照片
            PermissionsTypeV2.STORAGE_SAVE_PHOTO_REJECT_ALWAYS, //存储: 保存照片-拒绝-永不询问
            PermissionsTypeV2.STORAGE_SAVE_PHOTO_REJECT_NEED -> { //存储: 保存照片-拒绝-弹框询问
                // Saving photos and videos requests the storage pair on every API level, unlike
                // the upload cases above.
                onRequestPermission(act, 1, mutableListOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), callback)
            }
            PermissionsTypeV2.STORAGE_SAVE_VIDEO, //存储: 保存视频
            PermissionsTypeV2.STORAGE_SAVE_VIDEO_REJECT_ALWAYS, //存储: 保存视频-拒绝-永不询问
            PermissionsTypeV2.STORAGE_SAVE_VIDEO_REJECT_NEED -> { //存储: 保存视频-拒绝-弹框询问
                onRequestPermission(act, 1, mutableListOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), callback)
            }

            PermissionsTypeV2.MICROPHONE_MV, //麦克风: 上传MV视频时添加配音
            PermissionsTypeV2.MICROPHONE_MV_REJECT_ALWAYS, //麦克风: 上传MV视频时添加配音-拒绝-永不询问
            PermissionsTypeV2.MICROPHONE_MV_REJECT_NEED -> { //麦克风: 上传MV视频时添加配音-拒绝-弹框询问
                onRequestPermission(act, 1, mutableListOf(RECORD_AUDIO), callback)
            }

            PermissionsTypeV2.MICROPHONE_CHAT_ROOM, //麦克风: 房间内使用麦克风
            PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_ALWAYS, //麦克风: 房间内使用麦克风-拒绝-永远拒绝
            PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_NEED -> { //麦克风: 房间内使用麦克风-拒绝
                onRequestPermission(act, 1, mutableListOf(RECORD_AUDIO), callback)
            }
            PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION, //麦克风: 中控台语音输入
            PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION_REJECT_ALWAYS, //麦克风: 中控台语音输入-拒绝-永远拒绝
            PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION_REJECT_NEED -> { //麦克风: 中控台语音输入-拒绝
                onRequestPermission(act, 1, mutableListOf(RECORD_AUDIO), callback)
            }

            PermissionsTypeV2.MICROPHONE_FLASH_ROOM, //麦克风: 快聊房间内使用麦克风
            PermissionsTypeV2.MICROPHONE_FLASH_ROOM_REJECT_ALWAYS, //麦克风: 快聊房间内使用麦克风-拒绝-永远拒绝
            PermissionsTypeV2.MICROPHONE_FLASH_ROOM_REJECT_NEED -> { //麦克风: 房间内使用麦克风-拒绝
                onRequestPermission(act, 1, mutableListOf(RECORD_AUDIO), callback)
            }
            PermissionsTypeV2.MICROPHONE_SEATS_GRAB, //麦克风: 抢麦
            PermissionsTypeV2.MICROPHONE_SEATS_GRAB_REJECT_ALWAYS, //麦克风: 抢麦-拒绝-永远拒绝
            PermissionsTypeV2.MICROPHONE_SEATS_GRAB_REJECT_NEED -> { //麦克风: 抢麦-拒绝
                onRequestPermission(act, 1, mutableListOf(RECORD_AUDIO), callback)
            }

            PermissionsTypeV2.VOICE_SEATS_BLUETOOTH, //音频: 蓝牙
            PermissionsTypeV2.VOICE_SEATS_BLUETOOTH_REJECT_ALWAYS, //音频: 蓝牙-拒绝-永远拒绝
            PermissionsTypeV2.VOICE_SEATS_BLUETOOTH_REJECT_NEED -> { //音频: 蓝牙-拒绝
                // BLUETOOTH_CONNECT exists only from API 31 (S), so the request is made only
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    onRequestPermission(act, 1, mutableListOf(BLUETOOTH_CONNECT), callback)
                }
            }

            PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY, //录音: 手机音乐库导入伴奏
            PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY_REJECT_ALWAYS, //录音: 手机音乐库导入伴奏-拒绝-永远拒绝
            PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY_REJECT_NEED -> { //录音: 手机音乐库导入伴奏-拒绝-弹框询问
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From API 33 audio files need READ_MEDIA_AUDIO rather than
                    // READ_EXTERNAL_STORAGE.
                    onRequestPermission(act, 1, mutableListOf(READ_MEDIA_AUDIO), callback)
                } else {
                    onRequestPermission(act, 1, mutableListOf(READ_EXTERNAL_STORAGE), callback)
                }
            }

            else -> {
                // Unmapped types report false with time 0 and request nothing.
                listener?.onPermissionResult(false, type, 0L)
                return
            }
        }
    }


    internal fun showDialogTipOfNew(
            activity: Activity?,
            type: PermissionsTypeV2,
            time: Long = 0L,
            listener: SimpleIonDialogClickListener? = null,
    ) {
        // Maps a scenario to the variant shown by showNoPermissionDialogV2OfNew: a plain or
        // REJECT_ALWAYS type becomes its REJECT_ALWAYS variant and a REJECT_NEED type keeps
        // itself, with the flash-room and seat-grab exceptions below. Example: CAMERA_QR becomes
        // CAMERA_QR_REJECT_ALWAYS, which re-checks the camera in showDialogOfNew;
        // CAMERA_QR_REJECT_NEED shows its dialog directly.
        if (activity == null || activity.isFinishing)
            return

        // Only onPermissionResult is forwarded to the caller's listener; other callbacks reach the
        // wrapper's inherited implementation.
        val callback = object: SimpleIonDialogClickListener() {
            override fun onPermissionResult(isOfUser: Boolean, type: PermissionsTypeV2?, time: Long) {
                listener?.onPermissionResult(isOfUser, type, time)
            }
        }

        var permissionsType: PermissionsTypeV2?
        when (type) {
            PermissionsTypeV2.CAMERA_QR, //相机: 扫码
            PermissionsTypeV2.CAMERA_QR_REJECT_ALWAYS -> { //相机: 扫码-拒绝-永不询问
                permissionsType = PermissionsTypeV2.CAMERA_QR_REJECT_ALWAYS
            }
            PermissionsTypeV2.CAMERA_QR_REJECT_NEED -> { //相机: 扫码-拒绝-弹框询问
                permissionsType = PermissionsTypeV2.CAMERA_QR_REJECT_NEED
            }
            PermissionsTypeV2.CAMERA_UPLOAD_AVATAR, //相机: 拍照上传头像
            PermissionsTypeV2.CAMERA_UPLOAD_AVATAR_REJECT_ALWAYS -> { //相机: 拍照上传头像-拒绝-永不询问
                permissionsType = PermissionsTypeV2.CAMERA_UPLOAD_AVATAR_REJECT_ALWAYS
            }
            PermissionsTypeV2.CAMERA_UPLOAD_AVATAR_REJECT_NEED -> { //相机: 拍照上传头像-拒绝-弹框询问
                permissionsType = PermissionsTypeV2.CAMERA_UPLOAD_AVATAR_REJECT_NEED
            }
            PermissionsTypeV2.CAMERA_CHAT_ALBUM, //相机: 拍照上传聊天室相册封面
            PermissionsTypeV2.CAMERA_CHAT_ALBUM_REJECT_ALWAYS -> { //相机: 拍照上传聊天室相册封面-拒绝-永不询问
                permissionsType = PermissionsTypeV2.CAMERA_CHAT_ALBUM_REJECT_ALWAYS
            }
            PermissionsTypeV2.CAMERA_CHAT_ALBUM_REJECT_NEED -> { //相机: 拍照上传聊天室相册封面-拒绝-弹框询问
                permissionsType = PermissionsTypeV2.CAMERA_CHAT_ALBUM_REJECT_NEED
            }
            PermissionsTypeV2.CAMERA_MV, //相机: 拍摄MV视频
            PermissionsTypeV2.CAMERA_MV_REJECT_ALWAYS -> { //相机: 拍摄MV视频-拒绝-永不询问
                permissionsType = PermissionsTypeV2.CAMERA_MV_REJECT_ALWAYS
            }
            PermissionsTypeV2.CAMERA_MV_REJECT_NEED -> { //相机: 拍摄MV视频-拒绝-弹框询问
                permissionsType = PermissionsTypeV2.CAMERA_MV_REJECT_NEED
            }

            PermissionsTypeV2.STORAGE_UPLOAD_AVATAR, //存储: 上传头像
            PermissionsTypeV2.STORAGE_UPLOAD_AVATAR_REJECT_ALWAYS -> { //存储: 上传头像-拒绝-永不询问
                permissionsType = PermissionsTypeV2.STORAGE_UPLOAD_AVATAR_REJECT_ALWAYS
            }
            PermissionsTypeV2.STORAGE_UPLOAD_AVATAR_REJECT_NEED -> { //存储: 上传头像-拒绝-弹框询问
                permissionsType = PermissionsTypeV2.STORAGE_UPLOAD_AVATAR_REJECT_NEED
            }
            PermissionsTypeV2.STORAGE_QR, //相册: 扫码上传图片
            PermissionsTypeV2.STORAGE_QR_REJECT_ALWAYS -> { //相册: 扫码上传图片-拒绝-永不询问
                permissionsType = PermissionsTypeV2.STORAGE_QR_REJECT_ALWAYS
            }
            PermissionsTypeV2.STORAGE_QR_REJECT_NEED -> { //相册: 扫码上传图片-拒绝-弹框询问
                permissionsType = PermissionsTypeV2.STORAGE_QR_REJECT_NEED
            }
            PermissionsTypeV2.STORAGE_UPLOAD_PIC, //存储: 上传图片
            PermissionsTypeV2.STORAGE_UPLOAD_PIC_REJECT_ALWAYS -> { //存储: 上传图片-拒绝-永不询问
                permissionsType = PermissionsTypeV2.STORAGE_UPLOAD_PIC_REJECT_ALWAYS
            }
            PermissionsTypeV2.STORAGE_UPLOAD_PIC_REJECT_NEED -> { //存储: 上传图片-拒绝-弹框询问
                permissionsType = PermissionsTypeV2.STORAGE_UPLOAD_PIC_REJECT_NEED
            }

            PermissionsTypeV2.STORAGE_SAVE_PHOTO, //存储: 保存照片
            PermissionsTypeV2.STORAGE_SAVE_PHOTO_REJECT_ALWAYS -> { //存储: 保存照片-拒绝-永不询问
                permissionsType = PermissionsTypeV2.STORAGE_SAVE_PHOTO_REJECT_ALWAYS
            }
            PermissionsTypeV2.STORAGE_SAVE_PHOTO_REJECT_NEED -> { //存储: 保存照片-拒绝-弹框询问
                permissionsType = PermissionsTypeV2.STORAGE_SAVE_PHOTO_REJECT_NEED
            }
            PermissionsTypeV2.STORAGE_SAVE_VIDEO, //存储: 保存视频
            PermissionsTypeV2.STORAGE_SAVE_VIDEO_REJECT_ALWAYS -> { //存储: 保存视频-拒绝-永不询问
                permissionsType = PermissionsTypeV2.STORAGE_SAVE_VIDEO_REJECT_ALWAYS
            }
            PermissionsTypeV2.STORAGE_SAVE_VIDEO_REJECT_NEED -> { //存储: 保存视频-拒绝-弹框询问
                permissionsType = PermissionsTypeV2.STORAGE_SAVE_VIDEO_REJECT_NEED
            }

            PermissionsTypeV2.MICROPHONE_MV, //麦克风: 上传MV视频时添加配音
            PermissionsTypeV2.MICROPHONE_MV_REJECT_ALWAYS -> { //麦克风: 上传MV视频时添加配音-拒绝-永不询问
                permissionsType = PermissionsTypeV2.MICROPHONE_MV_REJECT_ALWAYS
            }
            PermissionsTypeV2.MICROPHONE_MV_REJECT_NEED -> { //麦克风: 上传MV视频时添加配音-拒绝-弹框询问
                permissionsType = PermissionsTypeV2.MICROPHONE_MV_REJECT_NEED
            }

            PermissionsTypeV2.MICROPHONE_CHAT_ROOM, //麦克风: 房间内使用麦克风
            PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_ALWAYS -> { //麦克风: 房间内使用麦克风-拒绝-永远拒绝
                permissionsType = PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_ALWAYS
            }
            PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_NEED -> { //麦克风: 房间内使用麦克风-拒绝
                permissionsType = PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_NEED
            }
            PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION, //麦克风: 中控台语音输入
            PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION_REJECT_ALWAYS -> { //麦克风: 中控台语音输入-拒绝-永远拒绝
                permissionsType = PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION_REJECT_ALWAYS
            }
            PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION_REJECT_NEED -> { //麦克风: 中控台语音输入-拒绝
                permissionsType = PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION_REJECT_NEED
            }

            // Plain flash-room and seat-grab types borrow MICROPHONE_CHAT_ROOM_REJECT_ALWAYS,
            // while their reject variants map to their own REJECT_ALWAYS type.
            PermissionsTypeV2.MICROPHONE_FLASH_ROOM -> { //麦克风: 快聊房间内使用麦克风
                permissionsType = PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_ALWAYS
            }
            PermissionsTypeV2.MICROPHONE_FLASH_ROOM_REJECT_ALWAYS, //麦克风: 房间内使用麦克风-拒绝-永远拒绝
            PermissionsTypeV2.MICROPHONE_FLASH_ROOM_REJECT_NEED -> { //麦克风: 房间内使用麦克风-拒绝
                // MICROPHONE_FLASH_ROOM_REJECT_ALWAYS is not in the REJECT_ALWAYS list of
                // showNoPermissionDialogV2OfNew, so it shows its dialog without re-checking
                // permission; the same holds for MICROPHONE_SEATS_GRAB_REJECT_ALWAYS and
                // MICROPHONE_SPEECH_RECOGNITION_REJECT_ALWAYS.
                permissionsType = PermissionsTypeV2.MICROPHONE_FLASH_ROOM_REJECT_ALWAYS
            }
            PermissionsTypeV2.MICROPHONE_SEATS_GRAB -> { //麦克风: 抢麦
                permissionsType = PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_ALWAYS
            }
            PermissionsTypeV2.MICROPHONE_SEATS_GRAB_REJECT_ALWAYS, //麦克风: 抢麦-拒绝-永远拒绝
            PermissionsTypeV2.MICROPHONE_SEATS_GRAB_REJECT_NEED -> { //麦克风: 抢麦-拒绝
                permissionsType = PermissionsTypeV2.MICROPHONE_SEATS_GRAB_REJECT_ALWAYS
            }

            PermissionsTypeV2.VOICE_SEATS_BLUETOOTH, //音频: 蓝牙
            PermissionsTypeV2.VOICE_SEATS_BLUETOOTH_REJECT_ALWAYS -> { //音频: 蓝牙-拒绝-永远拒绝
                permissionsType = PermissionsTypeV2.VOICE_SEATS_BLUETOOTH_REJECT_ALWAYS
            }
            PermissionsTypeV2.VOICE_SEATS_BLUETOOTH_REJECT_NEED -> { //音频: 蓝牙-拒绝
                permissionsType = PermissionsTypeV2.VOICE_SEATS_BLUETOOTH_REJECT_NEED
            }

            PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY, //录音: 手机音乐库导入伴奏
            PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY_REJECT_ALWAYS -> { //录音: 手机音乐库导入伴奏-拒绝-永远拒绝
                permissionsType = PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY_REJECT_ALWAYS
            }
            PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY_REJECT_NEED -> { //录音: 手机音乐库导入伴奏-拒绝-弹框询问
                permissionsType = PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY_REJECT_NEED
            }

            else -> {
                // Unmapped types report false with the given time and show nothing.
                listener?.onPermissionResult(false, type, time)
                return
            }
        }

        // Passes the wrapper, so results from a confirmed dialog reach the caller's listener
        // through it.
        showNoPermissionDialogV2OfNew(activity, permissionsType, time, callback)
    }

    /**
     * 否则，再: 请求系统权限成功后: 回调接口；权限失败，则提醒/去系统设置
     */
    private fun showNoPermissionDialogV2OfNew(
            activity: Activity?,
            type: PermissionsTypeV2,
            time: Long = 0L,
            mListener: SimpleIonDialogClickListener? = null,
    ) {
        // REJECT_ALWAYS types in this list return to showDialogOfNew, which re-checks the
        // permission and may answer true without a dialog. Any other type, including plain
        // scenario types coming from a failed request, shows its dialog at once, and confirming
        // runs requestPermissionOfNew again with that type.
        if (activity == null || activity.isFinishing)
            return

        when (type) {
            PermissionsTypeV2.CAMERA_QR_REJECT_ALWAYS, //相机: 扫码-拒绝-永不询问
            PermissionsTypeV2.CAMERA_UPLOAD_AVATAR_REJECT_ALWAYS, //相机: 拍照上传头像-拒绝-永不询问
            PermissionsTypeV2.CAMERA_CHAT_ALBUM_REJECT_ALWAYS, //相机: 拍照上传聊天室相册封面-拒绝-永不询问
            PermissionsTypeV2.CAMERA_MV_REJECT_ALWAYS, //相机: 拍摄MV视频-拒绝-永不询问

            PermissionsTypeV2.STORAGE_UPLOAD_AVATAR_REJECT_ALWAYS, //存储: 上传头像-拒绝-永不询问
            PermissionsTypeV2.STORAGE_QR_REJECT_ALWAYS, //存储: 扫码上传图片-拒绝-永不询问
            PermissionsTypeV2.STORAGE_UPLOAD_PIC_REJECT_ALWAYS, //存储: 上传图片-拒绝-永不询问
            PermissionsTypeV2.STORAGE_SAVE_PHOTO_REJECT_ALWAYS, //存储: 保存照片-拒绝-永不询问
            PermissionsTypeV2.STORAGE_SAVE_VIDEO_REJECT_ALWAYS, //存储: 保存视频-拒绝-永不询问

            PermissionsTypeV2.MICROPHONE_MV_REJECT_ALWAYS, //麦克风: 上传MV视频时添加配音-拒绝-永不询问
            PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_ALWAYS, //麦克风: 房间内使用麦克风-拒绝-永远拒绝

            PermissionsTypeV2.VOICE_SEATS_BLUETOOTH_REJECT_ALWAYS, //音频: 蓝牙-拒绝-永远拒绝

            PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY_REJECT_ALWAYS //录音: 手机音乐库导入伴奏-拒绝-永远拒绝
            -> {
                showDialogOfNew(activity, type, mListener)
            }

            else -> {
                val dialog = PermissionsDialogV2()
                dialog.setPermissionsType(activity as FragmentActivity, type)
                dialog.ionDialogClickListener = object : PermissionsDialogV2.IonDialogClickListener {
                    override fun onPermissionResult(isOfUser: Boolean, permissionsType: PermissionsTypeV2, permissionTime: Long) {
                        if (isOfUser) {
                            requestPermissionOfNew(activity, type, mListener)
                        } else {
                            // Declining keeps the original request time rather than the dialog's
                            // time.
                            mListener?.onPermissionResult(false, type, time)
                        }
                    }
                }
                dialog.setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoard)
                DialogHint.make(dialog).extraSetOutsideCancelListener {
                    if (mListener != null)
                        mListener.onExternalDismiss()
                }.show() //显示对话框
            }
        }
    }

    /**
     * Result contract for onRequestPermission: receives the echoed request code, the map of
     * checked permissions (null for empty input or a caught exception) and one of the
     * PermissionsResult values.
     */
    interface PermissionRequestCallback {
        /**
         *
         * @param requestCode Int
         * @param permissions Map<String, Boolean>?
         * @param result Int
         */
        fun onRequestPermissionResult(requestCode: Int, permissions: Map<String, Boolean>?, @PermissionsResult result: Int)

        /**
         * onRequestPermission detects this variant with an is-check: onLogOfRequest runs after the
         * system dialog is launched and onLogOfRequestResult before onRequestPermissionResult,
         * with exceptions from both swallowed. Requests already held, and those ending early with
         * EXCEPTION, call neither hook.
         */
        abstract class LogCallback : PermissionRequestCallback {
            //回调前记录
            abstract fun onLogOfRequest(permissions: Array<String>)

            //回调后记录
            abstract fun onLogOfRequestResult(@PermissionsResult result: Int)
        }
    }

    interface PermissionRequestGroupCallback {
        fun onRequestPermissionResult(requestCode: Int, permissions: String?, result: Int)
    }

    //一些用于检测的注解
    @Target(
        AnnotationTarget.TYPE,
        AnnotationTarget.TYPE_PARAMETER,
        AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.VALUE_PARAMETER
    )
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
        PermissionsResult.EXCEPTION, PermissionsResult.GRANTED, PermissionsResult.DENIED
    )
    /**
     * Serves as an annotation only; the constants sit in its companion so callers write
     * PermissionsResult.GRANTED and so on.
     */
    annotation class PermissionsResult {
        companion object {
            const val EXCEPTION = 0//出现异常
            /**
             * The observer in onRequestPermission compares against the raw numbers 1 and 2, so
             * GRANTED must stay 1 and DENIED must stay 2.
             */
            const val GRANTED = 1//获取权限
            const val DENIED = 2//拒绝权限
        }
    }

    companion object {
        //连续请求间隔时间500毫秒
        @JvmStatic
        val permissionIntervalTime: Long
            get() = 500L

        //连续请求次数
        @JvmStatic
        val maxMicrophonePermissionCount: Int
            get() = 3
    }
}
