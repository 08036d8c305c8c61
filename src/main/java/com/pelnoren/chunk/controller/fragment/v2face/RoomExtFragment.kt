package com.pelnoren.chunk.controller.fragment.v2face

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.YachtConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.DialogUtil
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.VipWebActivity
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity
import com.pelnoren.chunk.getSerializableExtraCompat
import com.pelnoren.party.R
import java.io.File

/**
 * Lets a room user pick an album image to send, but only if their VIP level meets the configured
 * minimum and their VIP is available; otherwise it steers them to the VIP shop or the VIP page.
 * The chosen image path reaches the host through IExtFragmentListener.
 */
class RoomExtFragment : BaseFragment() {

    private var vipIcon: ImageView? = null
    private var ivAlbumView: ConstraintLayout? = null
    /**
     * Host callback; every notification goes through the safe call, so a null listener silently
     * drops both album-opening and image-sent events.
     */
    var mListener: IExtFragmentListener? = null
    var mRoomId: String? = null
    /**
     * Set from the "use_launcher" argument. It picks how the album result comes back (alumLauncher
     * vs. the activity's onActivityResult) and which Origin code the VIP shop gets.
     */
    var isFromSongRoom : Boolean = false

    fun setListener(listener: IExtFragmentListener) {
        mListener = listener
    }

    /**
     * onGo2AlbumActivity fires just before the album screen is opened; onSendImage receives only
     * non-empty paths, checked at both delivery points below.
     */
    interface IExtFragmentListener {
        fun onGo2AlbumActivity()
        fun onSendImage(path: String)
    }

    /**
     * Reads the arguments whenever they are set; a missing "room_id" leaves mRoomId null and a
     * missing "use_launcher" gives false, which blocks opening the album and selects the
     * non-launcher path.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        if (args != null) {
            mRoomId = args.getString("room_id")
            isFromSongRoom = args.getBoolean("use_launcher")
        }
    }

    /**
     * Declared as a property so registration happens during construction, which AndroidX requires
     * to be before the fragment is started. The granted/denied map is re-broadcast through
     * EventProxy under the notice helper's hashCode, so the helper can match results to itself.
     */
    private val mActivityResultLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult<Array<String>, Map<String, Boolean>>(ActivityResultContracts.RequestMultiplePermissions()) { result: Map<String, Boolean> ->
            EventProxy.notifyEvent(this.mPermissionNoticeUtils.hashCode(), result)
        }

    /**
     * Must be declared after mActivityResultLauncher, because Kotlin initialises properties in
     * order and the launcher is passed to the constructor here. The lambda above only reads this
     * field when a result arrives, by which time it is set.
     */
    private val mPermissionNoticeUtils = PermissionNoticeUtils(this.mActivityResultLauncher)





    /**
     * Handles the album result in two shapes: a ready path in the "data" extra is sent straight
     * away, otherwise the selection list in "info" is resolved through a two-step Task. Results
     * other than RESULT_OK, or with no Intent, are ignored.
     */
    val alumLauncher : ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult : ActivityResult ->
            val data = activityResult.data
            if(activityResult.resultCode == Activity.RESULT_OK && data != null){
                var image = data.getStringExtra("data")
                if(image == null) {
                    // 257 copies the picked album image in the background, 258 delivers the resulting path
                    Task(257,object :ITaskHandler{
                        override fun handler(task: Task, msg: Int, args: Array<out Any>?) {
                            when(msg){
                                257 -> {
                                    // The safe cast yields null if the extra is missing or not a
                                    // list; only the first selected entity is used, even if
                                    // several come back.
                                    var info =  data.getSerializableExtraCompat("info",ArrayList::class.java) as? ArrayList<LocalAlbumEntity>
                                    if(info != null && info.size !=0){
                                        info[0]?.let {
                                            var startTime = TimeFormat.getServerTimeMillisByLocal()
                                            var imgPath : String? = null
                                            // With a non-empty id, the content URI is built by
                                            // appending the id to the external images URI (id "42"
                                            // gives ".../images/media/42") and copied to a file.
                                            // Without an id, the entity's own path is used as is.
                                            imgPath = if(!TextUtils.isEmpty(it.id)){
                                                var uri = Uri.parse(
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + it.id
                                                )
                                                SDCardUtils.copyAlbumFile(this@RoomExtFragment.activity,uri )
                                            }else{
                                                it.path
                                            }
                                            // Logs how many milliseconds the copy took, using the
                                            // same clock at both ends.
                                            LogUtil.d("wy--test","copy image : time:" + (TimeFormat.getServerTimeMillisByLocal() - startTime))
                                            // Hands the resolved path, possibly null, to this same
                                            // handler as the only argument under message 258.
                                            Task(258,this,imgPath).postToBackground()
                                        }
                                    }
                                }
                                258 ->{
                                    // Accepts exactly one argument, and only as a non-empty
                                    // String. A null path from a failed copy or an entity with no
                                    // path is not a String and is dropped without notice.
                                    if(args != null && args.size == 1){
                                        when(val imgPath = args[0]){
                                            is String ->{
                                                if(imgPath.length > 0){
                                                    mListener?.onSendImage(imgPath)
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                    ).postToBackground()
                    // Leaves the result lambda so the direct "data" branch below is skipped once
                    // the Task is queued.
                    return@registerForActivityResult
                }
                if(image.length > 0){
                    mListener?.onSendImage(image)
                }
            }

        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.room_ext_layout,null)

        val baseUserConfig = BaseUserConfig.ins()

        vipIcon = view.findViewById(R.id.vipIcon)

        // Shows the badge for the minimum VIP level needed to send images; a null drawable leaves
        // whatever the layout shows.
        val vipDrawable = YachtConfig.getVipLevelDrawable(view.context, baseUserConfig.roomSendImageMinVipLevel, true)
        if(vipDrawable != null){
            vipIcon?.setImageDrawable(vipDrawable)
        }


        ivAlbumView = view.findViewById(R.id.ivAlbumView)
        ivAlbumView?.let {
            // Three outcomes. At or above the minimum level with VIP available, permission is
            // requested. At the level but without available VIP, the shop opens. Below the level,
            // a dialog names the required level and can open the VIP page.
            it.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    if(v == ivAlbumView){
                        val minVipLevel = baseUserConfig.roomSendImageMinVipLevel
                        val vipAvailable = baseUserConfig.isVipAvailable
                        if(baseUserConfig.vipLevel >= minVipLevel){
                            if(vipAvailable){
                                requestPermission()
                            }else{
                                val act = activity
                                // Skips navigation when the fragment is detached or its activity
                                // is finishing, since startActivity needs a live host.
                                if(act != null && !act.isFinishing){
                                    val intent = Intent(act, VipShopActivity::class.java)
                                    intent.putExtra(
                                        "Origin",
                                        if(isFromSongRoom){
                                            // Origin 23 is sent for the song-room case and 24
                                            // otherwise; the dialog's VIP page link below always
                                            // passes "23".
                                            23
                                        }else{
                                            24
                                        }
                                    )
                                    startActivity(intent)
                                }
                            }
                        }else{
                            val act = activity
                            if(act != null && !act.isFinishing){
                                val dialog =
                                    DialogHint.make(
                                        DialogConfig.Type.Cancelable,
                                        act,
                                        act.getString(R.string.room_chat_vip_level_not, baseUserConfig.roomSendImageMinVipLevel),
                                        R.string.user_mood_collect_goto,
                                        { VipWebActivity.openVipPage(act, "23") },
                                        R.string.dialog_default_cancel,
                                        null
                                    )
                                dialog.priority(200).show()
                            }
                        }
                    }

                }

            })
        }

        return view
    }

    /**
     * Shows the storage notice for picture upload and opens LocalAlbumActivity (type 16, with the
     * room id) only if permission is granted, the activity is still alive and mRoomId is
     * non-empty.
     */
    private fun requestPermission(){
        val act = this.activity
        if(act != null && !act.isFinishing){
            mPermissionNoticeUtils.showDialogOfNew(act, PermissionsTypeV2.STORAGE_UPLOAD_PIC, object : SimpleIonDialogClickListener() {
                override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                    try {
                        if(hasPermissions && !act.isFinishing){
                            if(mRoomId != null && mRoomId!!.length > 0){
                                mListener?.onGo2AlbumActivity()
                                val intent = Intent()
                                intent.setClass(act, LocalAlbumActivity::class.java)
                                intent.putExtra("type", 16)
                                intent.putExtra("room_id", mRoomId)
                                if(this@RoomExtFragment.isFromSongRoom){
                                    // In the song room the result returns to alumLauncher above.
                                    // Otherwise it goes to the host activity under request code
                                    // 1039, which this fragment does not handle.
                                    alumLauncher.launch(intent)
                                }else{
                                    act.startActivityForResult(intent, 1039)
                                }
                            }
                        }
                    } catch (e : Exception){
                        // Any exception while starting the album is shown as a warning dialog
                        // instead of propagating out of the permission callback.
                        DialogUtil.showWarningDlg(act, act.getString(R.string.photo_album_fail))
                    }
                }
            })
        }
    }
}
