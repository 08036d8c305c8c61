/*
 * Shows a confirmation screen after a VIP gift, with the recipient's avatar and nickname, the
 * sender's nickname and the gift duration, all read from fields that receiveParam fills from the
 * intent. After each layout pass it picks one of two bottom button bars by how much screen height
 * is left below the scroll view, and wires the chosen save and follow/message buttons to one
 * shared click listener. Saving draws the scroll view's content into a bitmap and caches its file
 * path in localPath. The follow button follows the user until the relationship counts as followed.
 * After that it sends a gift message carrying the cached image and waits for the
 * MessageSendCallback methods to dismiss the loading dialog.
 */
package com.pelnoren.chunk.controller.activity.users.vip

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.MessageBackstageOperator
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.dialog.custom.LoadingDialog
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.BitmapUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.user.social.FriendsData
import com.pelnoren.party.R
import java.io.File

/**
 * 会员赠送成功界面
 */
class VipGiftShopSuccessActivity : BaseActivity(), MessageBackstageOperator.MessageSendCallback {
    /**
     * The decor view is passed only so the root's layout params can be resolved; attachToRoot is
     * false, so the view is attached later by setContentView in initViews.
     */
    private val rootView: View by lazy {
        val root = if (window != null) window.decorView as ViewGroup else null
        layoutInflater.inflate(R.layout.vip_gift_shop_success_layout, root, false)
    }
    private var userEntity: BaseUserEntity? = null
    /**
     * Decides whether the shared button follows or sends a message, and is flipped to true after a
     * successful follow.
     */
    var isFollowed = false
    private var followSource: String? = null
    /**
     * The empty default is overwritten by getStringExtra in receiveParam, which yields null when
     * the extra is absent.
     */
    private var vipDuration: String? = ""
    private var saveLayout: ConstraintLayout? = null
    private var saveLayoutSmallScreen: ConstraintLayout? = null
    private lateinit var scrollView: ScrollView
    /**
     * Assigned only inside the global layout listener, so reading these lateinit fields before the
     * first layout pass throws UninitializedPropertyAccessException.
     */
    private lateinit var saveImgView: BaseTextView
    lateinit var followAndMessageView: BaseTextView//关注并留言
    private lateinit var titleView: TopView
    /**
     * Points at whichever save bar is visible, so getLocalPath can hide it during capture and show
     * it again afterwards.
     */
    private var saveLayoutTemp: ConstraintLayout? = null
    /**
     * Path of the captured image, reused as long as the file still exists on disk.
     */
    private var localPath: String? = null
    private var dialog: LoadingDialog? = null

    override fun receiveParam() {
        intent?.let {
            userEntity = it.getParcelableExtraCompat("user_info", BaseUserEntity::class.java)
            // For example, relationShip 3 gives true and 2 gives false; a missing extra defaults
            // to 0, which gives false.
            isFollowed = it.getIntExtra("relationShip", 0).run { this == 1 || this == 3 }
            followSource = it.getStringExtra("followSource")
            vipDuration = it.getStringExtra("vipDuration")
        }
    }

    override fun initData() {}

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white, true)
        setContentView(rootView)
        val avatarView: ImageView = findViewById(R.id.vipGiftShopSuccess_avatar)
        ImageLoader.ins().displayImage(userEntity?.portrait, avatarView, LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build())
        findViewById<BaseTextView>(R.id.vipGiftShopSuccess_nickname).text = userEntity?.nickname
        findViewById<BaseTextView>(R.id.vipGiftShopSuccess_content).text = getString(R.string.vip_gift_success_content, BaseUserConfig.ins().userNickname)
        val vipTitle = findViewById<BaseTextView>(R.id.vipGiftShopSuccess_duration)
        // The gradient runs vertically from 0 to the paint's text size, so it spans the height of
        // one line of text.
        vipTitle.paint.shader = LinearGradient(0f, 0f, 0f, vipTitle.paint.textSize, -0x71bd, -0xa7c4, Shader.TileMode.CLAMP)
        vipTitle.text = getString(R.string.vip_gift_success_vip, vipDuration)
        titleView = findViewById(R.id.vipGiftShopSuccess_title)
        titleView.let {
            it.setLeftImageResource(R.drawable.public_return)
            it.setLeftImgOnClickListener()
            it.setAppTitle(R.string.vip_gift_success_title)
            it.visibility = View.VISIBLE
        }
        saveLayout = findViewById(R.id.vipGiftShopSuccess_save_layout)
        saveLayoutSmallScreen = findViewById(R.id.vipGiftShopSuccess_save_layout_small_screen)
        scrollView = findViewById(R.id.vipGiftShopSuccess_capture_layout)
        val viewTreeObserver = scrollView.viewTreeObserver
        // Measuring happens in a layout listener because the visible rect is only meaningful after
        // layout; the listener is not removed, so this block runs again on every layout pass.
        viewTreeObserver?.addOnGlobalLayoutListener {
            val rect = Rect()
            scrollView.getGlobalVisibleRect(rect)
            // blankHeight is the screen height minus the bottom of the scroll view's visible rect.
            // For example, with a 2000 px display, top 200 and height 1780, 20 px remain; against
            // 37dp converted to 111 px, the compact bar is chosen.
            val blankHeight = DeviceConfig.displayHeightPixels() - rect.top - rect.height()
            if (blankHeight < DipPxConversion.dip2px(this@VipGiftShopSuccessActivity, 37f)) {
                saveLayout?.visibility = View.GONE
                saveLayoutSmallScreen?.visibility = View.VISIBLE
                saveLayoutTemp = saveLayoutSmallScreen
                saveImgView = findViewById(R.id.vipGiftShopSuccess_save_small_screen)
                followAndMessageView = findViewById(R.id.vipGiftShopSuccess_followAndMessage_small_Screen)
            } else {
                saveLayout?.visibility = View.VISIBLE
                saveLayoutSmallScreen?.visibility = View.GONE
                saveLayoutTemp = saveLayout
                // Only the roomy layout adds a 32dp bottom margin; the cast assumes the scroll
                // view's parent is a ConstraintLayout.
                val layoutParams = scrollView.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.bottomMargin = DipPxConversion.dip2px(this@VipGiftShopSuccessActivity, 32f)
                saveImgView = findViewById(R.id.vipGiftShopSuccess_save)
                followAndMessageView = findViewById(R.id.vipGiftShopSuccess_followAndMessage)
            }
            // Both branches assign the two button fields before this point, so the listener and
            // text are reapplied on each pass without hitting an uninitialized field.
            saveImgView.run {
                visibility = View.VISIBLE
                setOnClickListener(clickListener)
            }
            followAndMessageView.run {
                visibility = View.VISIBLE
                showFollowAndMessageViewText()
                setOnClickListener(clickListener)
            }
        }
    }

    /**
     * Called during layout and again after a follow succeeds, so the label follows isFollowed.
     */
    fun showFollowAndMessageViewText() {
        followAndMessageView.setText(
                if (isFollowed) R.string.vip_gift_success_send_message
                else R.string.vip_gift_success_follow)
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started; the result is published under the hashCode of
     * mPermissionNoticeUtils, which the lambda reads only when a result arrives.
     */
    private val mActivityResultLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result)
    }
    private val mPermissionNoticeUtils: PermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher)

    /**
     * Locks on the class object and captures only when no cached file exists. The title and save
     * bar are hidden so they stay out of the image, each child gets a gradient background, and the
     * scroll view is drawn into a bitmap before both changes are undone.
     */
    fun getLocalPath(saveDCIM: Boolean): String? {
        synchronized(VipGiftShopSuccessActivity::class) {
            if (localPath.isNullOrEmpty() || !File(localPath!!).exists()) {
                titleView.visibility = View.GONE
                saveLayoutTemp?.visibility = View.GONE

                // The bitmap height is the sum of the children's heights, not the scroll view's
                // own height. A child of 2600 px therefore yields a 2600 px image, even when less
                // of it is on screen.
                var height = 0
                val childCount = scrollView.childCount
                for (i in 0 until childCount) {
                    val childView = scrollView.getChildAt(i)
                    childView.setBackgroundResource(R.drawable.shape_gradient_ffbe8f_ffd6b7)
                    height += childView.height
                }
                val bitmap = Bitmap.createBitmap(scrollView.width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                scrollView.draw(canvas)
                // The name holds the sender id, the recipient id and the server-adjusted time, so
                // each new capture gets a separate file.
                localPath = BitmapUtil.saveBitmap(bitmap, SDCardConfig.IMAGE_CACHE_ROOT, String.format("vipGift_%d_to_%d_%d.jpg", BaseUserConfig.ins().userIdInt, userEntity?.userId, TimeFormat.getServerTimeMillisByLocal()))
                for (i in 0 until scrollView.childCount) {
                    // Resource id 0 clears the background, so the on-screen look returns to how it
                    // was before capture.
                    scrollView.getChildAt(i).setBackgroundResource(0)
                }
                titleView.visibility = View.VISIBLE
                saveLayoutTemp?.visibility = View.VISIBLE
            }
            // This copy runs on every call with saveDCIM true, even when the cached file is
            // reused, and each copy gets a time-based name.
            if (saveDCIM) SDCardUtils.saveImageToDCIM(this, localPath, String.format("vipGive%d.jpg", TimeFormat.getServerTimeMillisByLocal()), false)
            return localPath
        }
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.vipGiftShopSuccess_save, R.id.vipGiftShopSuccess_save_small_screen -> {
                    //安卓10以下需要先申请存储权限
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q){
                        // Below Android Q, storage permission is requested first, and the save and
                        // toast happen only in the callback when permission is granted.
                        mPermissionNoticeUtils.showDialogOfNew(this@VipGiftShopSuccessActivity, PermissionsTypeV2.STORAGE_SAVE_PHOTO, object : SimpleIonDialogClickListener() {
                            override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                                if (hasPermissions) {
                                    if (getLocalPath(true) != null) ToastUtils.showText(R.string.vip_gift_success_save_img_success)
                                }
                            }
                        })
                    }else{
                        if (getLocalPath(true) != null) ToastUtils.showText(R.string.vip_gift_success_save_img_success)
                    }
                }
                R.id.vipGiftShopSuccess_followAndMessage, R.id.vipGiftShopSuccess_followAndMessage_small_Screen -> {
                    // Disabled so repeat taps do nothing until the follow callbacks or
                    // onSendFinished enable it again.
                    followAndMessageView.isEnabled = false
                    if (isFollowed) {
                        showLoading()
                        // Sends the captured image without a DCIM copy; the loading dialog stays
                        // up until onSendFinished.
                        IMManagerParty.instance().extChat.messageSender.sendVipGift(userEntity, getLocalPath(false), 0, this@VipGiftShopSuccessActivity)
                    } else FriendsData(this@VipGiftShopSuccessActivity).addAttention(userEntity, followSource, object : FriendsData.AttentionListener() {
                        override fun onSuccess(t: FollowResponseOfPostEntity) {
                            followAndMessageView.isEnabled = true
                            // Only relationship codes 1 and 3 switch the button to messaging;
                            // other codes just re-enable it with the follow label.
                            if (t.relationShip == 1 || t.relationShip == 3) {
                                isFollowed = true
                                showFollowAndMessageViewText()
                                ToastUtils.showText(R.string.vip_gift_success_follow_success)
                            }
                        }

                        override fun onFail(errno: Int, msg: String?) {
                            followAndMessageView.isEnabled = true
                        }
                    })
                }
            }
        }
    }

    private fun showLoading() {
        // Created once on first use and reused for later sends.
        if (dialog == null) dialog = LoadingDialog(this, null)
        dialog?.show()
    }

    private fun stopLoading() {
        dialog?.dismiss()
    }

    override fun onBackPressed() {
        // Dismissed before leaving so the dialog does not stay open after the screen closes.
        stopLoading()
        super.onBackPressed()
    }

    override fun onSendStarted(targetUser: BaseUserEntity, message: PrivateAbstractMessage, oldMessage: PrivateAbstractMessage?): Boolean {
        // Returns true for every message without inspecting it.
        return true
    }

    override fun onSendFinished(targetUser: BaseUserEntity, message: PrivateAbstractMessage, oldMessage: PrivateAbstractMessage?) {
        // Posted through runOnUiThread because it touches views; when already on the UI thread,
        // the block runs at once.
        runOnUiThread {
            stopLoading()
            followAndMessageView.isEnabled = true
            // The success toast shows only when the status equals 3; for any other status the
            // loading simply ends.
            if (message.status == 3) ToastUtils.showText(R.string.vip_gift_success_send_message_success)
        }
    }

    /**
     * No progress is shown while a message is being sent.
     */
    override fun onSendProcessing(targetUser: BaseUserEntity, message: PrivateAbstractMessage, oldMessage: PrivateAbstractMessage?) {}
}
