/*
 * Bottom-anchored dialog panel that creates a group chat. It fills in a name built from the user's
 * nickname and a localized suffix, lets the user pick a cover from the camera or the local album,
 * uploads that cover, and posts the name and optional cover to the group creation endpoint.
 * onInflateView builds the views and wires one shared click listener, plus a text watcher that
 * keeps the counter and the submit button in step with the input. A picked image comes back
 * through onActivityResult into upload, which stores the uploaded URL in uploadPath and sets the
 * upload flag while it runs. requestCreateGroup then either opens the new group and dismisses the
 * panel, or re-enables the input so the user can try again.
 */
package com.pelnoren.chunk.controller.activity.chat.group.panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StyleRes
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.tools.v2.upload.CommonUpload
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback
import com.pelnoren.chunk.app.tools.v2.upload.V2AppLogs
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity
import com.pelnoren.chunk.app.utils.DialogUtil
import com.pelnoren.chunk.app.utils.FormatRulesUtils
import com.pelnoren.chunk.app.utils.HashUtils
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.edittext.BaseEmojiEditText
import com.pelnoren.chunk.controller.activity.chat.group.GroupChatActivity
import com.pelnoren.chunk.controller.activity.roomsub.envelope.TextWatcherImp
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity
import com.pelnoren.chunk.controller.album.camera.CameraActivity
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity
import com.pelnoren.chunk.model.CommonFileInfo
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupWithPersonalAttrsResponseEntity
import com.pelnoren.chunk.model.chat.group.vip.VIPChatGroupEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R
import org.json.JSONObject
import java.io.File
import java.util.Locale

/**
 * View fields are filled in onInflateView and stay nullable. Callers reach them through safe
 * calls, so a callback that arrives after the views are gone does nothing.
 */
class CreateGroupChatPanel : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    private var createGroupChatPanel_control: View? = null
    private var createGroupChatPanel_imageUpload: View? = null

    private var createGroupChatPanel_stateFrameLayout: StateFrameLayout? = null
    private var createGroupChatPanel_inputTips: BaseTextView? = null

    private var createGroupChatPanel_image: ImageView? = null
    private var createGroupChatPanel_input: BaseEmojiEditText? = null
    private var createGroupChatPanel_submit: BaseTextView? = null
    private var createGroupChatPanel_root: View? = null

    private var mActivityResultLauncher: ActivityResultLauncher<Array<String>>? = null
    var mPermissionNoticeUtils: PermissionNoticeUtils? = null


    /**
     * True from the start of upload until one of its three callbacks runs. While it is true, a tap
     * on submit returns without doing anything, so a group cannot be created before the cover URL
     * is known.
     */
    private var upload: Boolean = false
    /**
     * URL of the most recently completed upload. While it is null, requestCreateGroup sends no
     * cover field.
     */
    private var uploadPath: String? = null
    /**
     * Character budget for the group name. The edit text's max length, the "n/28" counter and the
     * nickname truncation all use it, with lengths counted by FormatRulesUtils.getStringCharNum.
     */
    private val maxCount = 28

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        // registerForActivityResult has to run before the fragment is started, which is why it is
        // called during inflation. The lambda reads mPermissionNoticeUtils only when a result
        // arrives, so by then it finds the helper created on the next line. The grant map is
        // passed on through EventProxy, keyed by that helper's hashCode.
        mActivityResultLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), it)
        }
        mPermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher)

        val view = inflater.inflate(R.layout.create_group_chat_panel_layout, container, false)
        createGroupChatPanel_control = view.findViewById(R.id.createGroupChatPanel_control)
        createGroupChatPanel_imageUpload = view.findViewById<View>(R.id.createGroupChatPanel_imageUpload)
            ?.apply {
                this.setOnClickListener(onBaseClickListener)
            }
        createGroupChatPanel_stateFrameLayout = view.findViewById(R.id.createGroupChatPanel_stateFrameLayout)

        createGroupChatPanel_inputTips = view.findViewById<BaseTextView>(R.id.createGroupChatPanel_inputTips)

        createGroupChatPanel_image = view.findViewById<ImageView>(R.id.createGroupChatPanel_image)
        // The user's portrait is shown as the cover until an upload completes and replaces it.
        ImageLoader
            .ins()
            .displayImage(BaseUserConfig.ins().userPortrait, createGroupChatPanel_image)

        createGroupChatPanel_input = view.findViewById<BaseEmojiEditText>(R.id.createGroupChatPanel_input)
            ?.apply {
                setMaxLength(maxCount)
                val append = resources.getString(R.string.chat_group_create_name)
                val nickname = BaseUserConfig.ins().userNickname.trim()
                val removeLen = FormatRulesUtils.getStringCharNum(append)
                val ellipsis = FormatRulesUtils.getStringCharNum("...")
                val nickNameLen = FormatRulesUtils.getStringCharNum(nickname)
                // Example: if the suffix counts 6 and "..." counts 3, the nickname may take 22. A
                // nickname counting 30 is cut to 19, followed by "..." and the suffix, for
                // 19+3+6=28. A nickname counting 10 is kept whole, for a total of 16.
                val max = maxCount - removeLen
                val needEllipsis = nickNameLen > max
                val builder = StringBuilder(catName(nickname, if (needEllipsis) max - ellipsis else max))
                if (needEllipsis) builder.append("...")
                builder.append(append)
                // The prefilled text is set before the watcher is added, so afterTextChanged does
                // not run for it. The counter is therefore written by hand below, and the submit
                // button keeps its layout look until the first edit.
                this.setText(builder)
                val len = FormatRulesUtils.getStringCharNum(builder.toString())
                createGroupChatPanel_inputTips?.text = String.format(Locale.ENGLISH, "%1\$d/%2\$d", len, maxCount)
                this.setSelection(this.length())
                this.requestFocus()
                this.requestFocusFromTouch()
                // The keyboard is shown after a 500 ms delay rather than right away, giving the
                // freshly inflated field time to attach and take focus.
                this.postDelayed({
                    SoftKeyboardUtils.showSoftInput(this@CreateGroupChatPanel.context, this)
                }, 500L)
                this.addTextChangedListener(object : TextWatcherImp() {
                    override fun afterTextChanged(s: Editable?) {
                        // An empty or null Editable counts as 0 without calling getStringCharNum.
                        // A count of 0 is what disables submit below.
                        val len = if (s?.isNotEmpty() == true) {
                            FormatRulesUtils.getStringCharNum(s.toString())
                        } else {
                            0
                        }
                        createGroupChatPanel_inputTips?.text = String.format(Locale.ENGLISH, "%1\$d/%2\$d", len, maxCount)
                        val submit = createGroupChatPanel_submit
                        if (null != submit) {
                            // Clearing the field disables submit and gives it the grey style. Any
                            // non-empty text restores the enabled style. Name validity is checked
                            // only on tap, not here.
                            if (len <= 0) {
                                submit.isEnabled = false
                                submit.setBackgroundResource(R.drawable.shape_solid_10b_radius_25dp)
                                submit.setTextColor(resources.getColor(R.color.yc_50b))
                            } else {
                                submit.isEnabled = true
                                submit.setTextColor(resources.getColor(R.color.white))
                                submit.setBackgroundResource(R.drawable.shape_solid_main_v2_radius_25dp)
                            }
                        }
                    }
                })
            }
        // Close and back share one branch in onBaseClick: hide the keyboard, then dismiss.
        view.findViewById<View>(R.id.createGroupChatPanel_close).setOnClickListener(onBaseClickListener)
        view.findViewById<View>(R.id.createGroupChatPanel_back).setOnClickListener(onBaseClickListener)
        createGroupChatPanel_submit = view.findViewById<BaseTextView>(R.id.createGroupChatPanel_submit)?.apply {
            this.setOnClickListener(onBaseClickListener)
        }
        // The root has no branch of its own in onBaseClick, so clicks on it fall through to the
        // empty else.
        createGroupChatPanel_root = view.findViewById<View>(R.id.createGroupChatPanel_root)?.apply {
            this.setOnClickListener(onBaseClickListener)
        }

        // The window is stretched to full width and height with bottom gravity. Cancelling on
        // outside touch is allowed, and the new attributes are applied through
        // onWindowAttributesChanged.
        dialog?.apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            window?.apply {
                setNavigationBarColor(Color.BLACK)
                val lp = attributes
                lp?.gravity = Gravity.BOTTOM
                lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
                onWindowAttributesChanged(lp)
            }
        }
        return view
    }

    override fun provideTag(): String {
        return "CreateGroupChatPanel"
    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    @StyleRes
    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoardSupportInput
    }

    /**
     * One listener serves every clickable view, branching on the view id. Ids with no branch are
     * ignored.
     */
    private val onBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            when (v.id) {
                R.id.createGroupChatPanel_back, R.id.createGroupChatPanel_close -> {
                    createGroupChatPanel_input?.let {
                        SoftKeyboardUtils.closeSoftKeyBoard(it.context, it)
                    }
                    dismiss()
                }
                R.id.createGroupChatPanel_submit -> {
                    // Submit stops quietly in three cases: the input is missing, an upload is
                    // still running, or the fragment is no longer attached to an activity.
                    val content = createGroupChatPanel_input?.text?.toString() ?: return
                    if (upload) {
                        return
                    }
                    val c = activity ?: return
                    try {
                        // isNameValid either returns or throws NickRuleException carrying a
                        // message resource. A false return sends nothing and shows nothing. On a
                        // pass, the input is disabled until a request callback re-enables it.
                        if (FormatRulesUtils.isNameValid(content)) {
                            createGroupChatPanel_input?.apply {
                                SoftKeyboardUtils.closeSoftKeyBoard(this.context, this)
                                this.isEnabled = false
                            }
                            requestCreateGroup(c, content, uploadPath)
                        }
                    } catch (e: FormatRulesUtils.NickRuleException) {
                        createGroupChatPanel_input?.apply {
                            this.isEnabled = true
                        }
                        ToastUtils.showText(e.msgResId)
                    }
                }

                R.id.createGroupChatPanel_imageUpload -> {
                    val c = activity ?: return
                    createGroupChatPanel_input?.let {
                        SoftKeyboardUtils.closeSoftKeyBoard(it.context, it)
                    }
                    // Opens a bottom sheet with two options, camera and local album. Each option
                    // first asks for its own permission type through mPermissionNoticeUtils, then
                    // starts its picker for request code 1012.
                    OperatorTable.make(OperatorConfig.Type.DesignV100Bottom, c)
                        .addItems(
                            OperatorConfig.DesignV100Bottom<Void>(c.getString(R.string.friend_circle_cover_type_camera), null)
                                .setAction(object : HintAction2<Void> {
                                    override fun onAction(t: Void?) {
                                        try {
                                            // Without the permission helper, the same warning
                                            // shown for a launch failure appears instead of a
                                            // permission prompt.
                                            if (mPermissionNoticeUtils == null) {
                                                DialogUtil.showWarningDlg(c, c.getString(R.string.photo_camera_fail_auth))
                                                return
                                            }
                                            mPermissionNoticeUtils?.showDialogOfNew(c, PermissionsTypeV2.CAMERA_UPLOAD_AVATAR, object : SimpleIonDialogClickListener() {
                                                override fun onDismiss() {}
                                                override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                                                    if (hasPermissions) {
                                                        try {
                                                            // Both pickers get the same extras and request code
                                                            // 1012. onActivityResult tells their results apart
                                                            // only by whether "data" or "info" comes back.
                                                            val intent = Intent(c, CameraActivity::class.java)
                                                            intent.putExtra("max", 1)
                                                            intent.putExtra("type", 15)
                                                            startActivityForResult(intent, 1012)
                                                        } catch (e: Exception) {
                                                            DialogUtil.showWarningDlg(c, c.getString(R.string.photo_camera_fail_auth))
                                                        }
                                                    }
                                                }
                                            })
                                        } catch (e: java.lang.Exception) {
                                            DialogUtil.showWarningDlg(c, c.getString(R.string.photo_camera_fail_auth))
                                        }
                                    }
                                })
                                .showSelected(false),
                            OperatorConfig.DesignV100Bottom<Void>(c.getString(R.string.friend_circle_cover_type_local), null)
                                .setAction(object : HintAction2<Void> {
                                    override fun onAction(t: Void?) {
                                        // Same flow as the camera option, but with the storage
                                        // permission type and album-specific warning text. A
                                        // failure while showing the permission dialog is not
                                        // caught here.
                                        if (mPermissionNoticeUtils == null) {
                                            DialogUtil.showWarningDlg(c, c.getString(R.string.photo_album_fail))
                                            return
                                        }
                                        mPermissionNoticeUtils?.showDialogOfNew(c, PermissionsTypeV2.STORAGE_UPLOAD_AVATAR, object : SimpleIonDialogClickListener() {
                                            override fun onDismiss() {}
                                            override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                                                if (hasPermissions) {
                                                    try {
                                                        val intent = Intent(c, LocalAlbumActivity::class.java)
                                                        intent.putExtra("max", 1)
                                                        intent.putExtra("type", 15)
                                                        startActivityForResult(intent, 1012)
                                                    } catch (e: Exception) {
                                                        DialogUtil.showWarningDlg(c, c.getString(R.string.photo_album_fail))
                                                    }
                                                }
                                            }
                                        })

                                    }
                                })
                                .showSelected(false)
                        )
                        .setStyle(2)
                        .show()
                }

                else -> {

                }
            }
        }
    }

    /**
     * Prepares text for the name field. It first replaces the line-break runs detected by
     * FormatRulesUtils.findBr, then cuts the text to max counted characters if it is longer. When
     * either step changed the text, it pulls the input's cursor back inside the new length.
     */
    private fun catName(target: String, max: Int): String {
        var text = target
        // 1.过滤连续回车
        if (FormatRulesUtils.findBr(text)) {
            text = FormatRulesUtils.replaceBr(text)
        }
        // 2.计算字符长度
        val len = FormatRulesUtils.getStringCharNum(text)
        // 3.截取字符
        var hasCut = false
        if (len > max) {
            hasCut = true
            text = FormatRulesUtils.subString(text, max)
        }
        // 4.更新输入框光标位置
        if (FormatRulesUtils.findBr(target) || hasCut) {
            createGroupChatPanel_input?.apply {
                val selection = this.selectionStart
                // Example: with the cursor at 40 and the trimmed text 22 chars long, the selection
                // becomes 22. A cursor already inside the text is left alone.
                this.setSelection(if (selection > text.length) text.length else selection)
            }
        }
        return text
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other request code, or that were not OK, are ignored after the base
        // class has seen them.
        if (requestCode == 1012 && resultCode == Activity.RESULT_OK) {
            // A result with a plain path under "data" is uploaded as-is. The "info" branch is
            // checked only when "data" is absent.
            if (data != null && data.hasExtra("data")) {
                val localPath = data.getStringExtra("data") ?: return
                upload(localPath)
            } else if (data != null && data.hasExtra("info")) {
                // Only the first entry is used, matching the "max" of 1 sent to the pickers. An
                // empty or missing list uploads nothing.
                val infolist = data.getParcelableArrayListExtra<LocalAlbumEntity>("info")
                if (infolist != null && infolist.isNotEmpty()) {
                    if (!TextUtils.isEmpty(infolist[0].id)) {
                        // An entry with an id is read as a MediaStore image. Its content URI is
                        // EXTERNAL_CONTENT_URI plus "/" plus the id, and it is copied to a file
                        // path before upload. If copyAlbumFile returns null, nothing is uploaded.
                        val uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + infolist[0].id)
                        SDCardUtils.copyAlbumFile(context, uri)?.apply {
                            upload(this)
                        }
                    } else {
                        val localPath = infolist[0].path
                        upload(localPath)
                    }
                }
            }
        }
    }

    /**
     * Uploads one local file to the "group" bucket and keeps the upload flag set until a callback
     * clears it. Each call replaces uploadPath on success, so the last completed upload is the one
     * used as the cover.
     */
    fun upload(familyCoverLocalPath: String) {
        upload = true
        // The file is described by its path, MD5 and size, all computed synchronously here before
        // the upload starts.
        val list = listOf(CommonFileInfo(familyCoverLocalPath,
                HashUtils().md5File(familyCoverLocalPath),
                SDCardUtils.getFileSize(familyCoverLocalPath)))
        CommonUpload("group", list)
            .start(context, V2AppLogs.LogsModule.Group, object : FileUploadCallback() {
                override fun onComplete(resultParamEntity: UploadResultParamEntity) {
                    // Only the first completed entry's URL is taken, since exactly one file was
                    // sent.
                    uploadPath = resultParamEntity.completeInfo[0].url
                    ImageLoader.ins().displayImage(uploadPath, createGroupChatPanel_image)
                    upload = false
                }

                override fun onFailed() {
                    // Failure and cancel both clear the flag, leave uploadPath at its earlier
                    // value and show the same request-failed toast.
                    upload = false
                    createGroupChatPanel_input?.isEnabled = true
                    ToastUtils.showText(R.string.http_request_fail)
                }

                override fun onCancel() {
                    upload = false
                    createGroupChatPanel_input?.isEnabled = true
                    ToastUtils.showText(R.string.http_request_fail)
                }
            })
    }

    /**
     * Posts name and optional cover. Success with a VIP group and personal attributes opens that
     * group and dismisses the panel. Any other outcome re-enables the input.
     */
    fun requestCreateGroup(c: Context, name: String, cover: String?) {
        // setState(1) here pairs with setState(3) in the completion paths below. The success path
        // skips it when the activity is already gone.
        createGroupChatPanel_stateFrameLayout?.setState(1)
        val map: HashMap<String, String> = HashMap()
        map["name"] = name
        if (cover != null) {
            map["cover"] = cover
        }
        // The builder below sends a POST without a loading view and with toasts on. The two codes
        // passed to filterErrorCode are the ones onRequestFailed handles itself.
        OwnRequest.OwnRequestBuilder(c, object : OwnRequest.OwnRequestCallback<ChatGroupWithPersonalAttrsResponseEntity>() {
            override fun onRequestSuccess(response: ChatGroupWithPersonalAttrsResponseEntity) {
                var vipChatGroupEntity: VIPChatGroupEntity? = null
                // The screen opens only when the created group is a VIPChatGroupEntity and
                // personal attributes are present. In any other case the panel stays open, the
                // input is re-enabled and the state is reset.
                if (response.chatGroup is VIPChatGroupEntity) {
                    vipChatGroupEntity = response.chatGroup as VIPChatGroupEntity?
                }
                val personalAttrs: ChatGroupPersonalAttrsEntity? = response.personalAttrs
                if (vipChatGroupEntity != null && personalAttrs != null) {
                    // The activity is re-read from the fragment rather than using the c parameter,
                    // so the group is not opened once the panel has detached.
                    val c = activity ?: return
                    GroupChatActivity.openGroupActivity(c, vipChatGroupEntity.getGroupId(), vipChatGroupEntity.getGroupType(), vipChatGroupEntity.getName(), vipChatGroupEntity.getCover())
                    createGroupChatPanel_stateFrameLayout?.setState(3)
                    dismiss()
                } else {
                    createGroupChatPanel_input?.isEnabled = true
                    createGroupChatPanel_stateFrameLayout?.setState(3)
                }
            }

            override fun onParseData(jsonObject: JSONObject): ChatGroupWithPersonalAttrsResponseEntity? {
                return ChatGroupWithPersonalAttrsResponseEntity(jsonObject)
            }

            // Every failure first re-enables the input and resets the state layout. Only the two
            // filtered codes lead to a follow-up screen.
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                createGroupChatPanel_input?.isEnabled = true
                createGroupChatPanel_stateFrameLayout?.setState(3)
                val c = activity ?: return
                // For 130031 a dialog shows the server's message with a button to the VIP center
                // web page, and nothing is shown when errMsg is null. For 460062 the VIP shop
                // opens with Origin 25.
                if (130031 == errno) {
                    if (errMsg != null) {
                        DialogHint.make(DialogConfig.Type.Cancelable, 4, c, errMsg,
                            R.string.user_mood_collect_goto, {
                                MainWebActivity.openPage(c, BaseUserConfig.ins().vipCenterUrl)
                            },
                            R.string.cancel, null).show()
                    }
                } else if (460062 == errno) {
                    val intent = Intent(c, VipShopActivity::class.java)
                    intent.putExtra("Origin", 25)
                    c.startActivity(intent)
                }
            }
        })
            .interfaceName("/v2/api/group/chat")
            .httpMethodEnum(HttpMethodEnum.POST)
            .filterErrorCode(130031, 460062)
            .isShowToast(true)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param(map)
            .buildOwn()
            .enqueue()
    }

    /**
     * Priority this panel reports to DialogHint through AutoPriorityProvider.
     */
    override fun providePriority(): Int {
        return 200
    }

}
