/*
 * Shows a family level-up card with the new level, today's date and the user's portrait, and can
 * share a snapshot of that card. openFamilyLevelUpDialog puts the level into the arguments under
 * "type" and shows the dialog through DialogHint. onViewCreated then binds the views and attaches
 * one shared click listener. When the user taps share, onShareClick swaps the bottom bar and draws
 * the card into a bitmap after the next layout pass. saveImageAndShare writes that bitmap to a
 * file and passes it to shareImage, which opens the share screen and remembers the file so later
 * taps reuse it.
 */
package com.pelnoren.chunk.controller.dialog.family.call

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.BitmapUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity
import com.pelnoren.party.R

import java.io.File

class FamilyLevelUpDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    private var upByUserHead: ImageView? = null
    private var upDialogContent: View? = null
    /**
     * These four fields describe the last snapshot sent to the share screen. Only shareImage sets
     * them, and only when both sizes are non-zero; onShareClick reuses them while the file at
     * oldShareImgPath still exists.
     */
    private var oldShareImgHeight = 0
    private var oldShareImgWith = 0
    private var oldShareImgRotation = 0
    private var oldShareImgPath: String? = null

    companion object {

        /**
         * Does nothing when act is null. The level is passed only through the arguments under the
         * key "type", which initViews reads back.
         */
        fun openFamilyLevelUpDialog(act: FragmentActivity?, level: Int) {
            act?.let {
                val dialog = FamilyLevelUpDialog()
                dialog.setDependentActivity(it)
                val bundle = Bundle()
                bundle.putInt("type", level)
                dialog.arguments = bundle
                DialogHint.make(dialog)
                        .show()
            }
        }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // initViews must run before initEvent, because initEvent attaches listeners to the views
        // that initViews finds; any view still null is skipped.
        initViews()
        initEvent()
    }

    private var familyLeveTitle: TextView? = null

    private var curTime: TextView? = null
    private var rootLayout: View? = null
    private var backgroundBottom:View? = null
    private var backgroundBottomShare:View? = null
    private var tvContinue:View? = null
    private var tvShare:View? = null

    private fun initViews() {
        val args = arguments
        // Without arguments there is no level to show, so the dialog closes at once and none of
        // the views are bound.
        if (args == null) {
            dismiss()
            return
        }
        args.run {
            val mType = getInt("type")
            rootLayout = findViewById(R.id.rootLayout)
            upDialogContent = findViewById(R.id.upDialogContent)
            backgroundBottom = findViewById(R.id.backgroundBottom)
            backgroundBottomShare = findViewById(R.id.backgroundBottomShare)
            familyLeveTitle = findViewById(R.id.familyLeveTitle)
            upByUserHead = findViewById(R.id.upByUserHead)
            curTime = findViewById(R.id.curTime)
            tvContinue = findViewById(R.id.tvContinue)
            tvShare = findViewById(R.id.tvShare)
            familyLeveTitle?.run {
                // The level number is formatted into the title string resource.
                text = context?.getString(R.string.family_call_leve_up_title, mType)
            }
            curTime?.run { text = TimeFormat.getTime(System.currentTimeMillis(), TimeFormat.Pattern.yyyy_MM_dd_2) }
            upByUserHead?.let {
                ImageLoader.ins().displayImage(BaseUserConfig.ins().getUserPortrait(), it, LoadImageUtils.getBuilder(R.drawable.public_default_head).build())
            }
            // The share-mode bottom starts hidden; onShareClick shows it only while the snapshot
            // is being drawn.
            backgroundBottomShare?.visibility = View.GONE
            upDialogContent?.run {
                // The 15dp corner radius is converted to pixels before it is applied to the card's
                // outline.
                DipPxConversion.dip2px(15f).also {outLineRadio->
                    ViewHelper.setViewOutline(this, outLineRadio, 0)
                }
            }
        }
    }

    override fun providePriority(): Int {
        return 200
    }

    private fun initEvent() {
        // One listener serves all four views. Share starts the snapshot, and taps on the card fall
        // into an empty branch so the card consumes them instead of dismissing. Every other id,
        // meaning rootLayout and tvContinue, dismisses the dialog.
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                v ?: return
                when (v.id) {
                    R.id.tvShare ->{
                        onShareClick()
                    }
                    R.id.upDialogContent -> {
                    }
                    else -> dismiss()
                }
            }
        }.let {
            rootLayout?.run {setOnClickListener(it) }
            upDialogContent?.run { setOnClickListener(it) }
            tvContinue?.run { setOnClickListener(it) }
            tvShare?.run { setOnClickListener(it) }
        }

    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.family_level_up_dialog, container, false)
    }

    private fun onShareClick() {
        // Reuse the previously saved snapshot while it still exists
        val path = oldShareImgPath
        // A cached snapshot is used only if the file is still on disk; otherwise a new one is
        // drawn.
        if(!path.isNullOrEmpty()){
            val file = File(path)
            if(file.exists()){
                shareImage(file.absolutePath,oldShareImgWith,oldShareImgHeight,oldShareImgRotation)
                return
            }
        }
        // Before capture, the buttons are hidden and the share-mode bottom replaces the normal
        // one, so the image shows the share layout rather than the controls.
        tvContinue?.visibility = View.INVISIBLE
        tvShare?.visibility = View.INVISIBLE
        backgroundBottomShare?.visibility = View.VISIBLE
        backgroundBottom?.visibility = View.GONE
        // post defers the capture until the visibility changes above have been laid out, so width
        // and height describe the share-mode layout.
        upDialogContent?.run {post {
            upDialogContent?.run {
                val libraryViewWith = width
                // The bottom 64dp is cropped off because the view is drawn from the top-left into
                // a shorter bitmap. For example, a 900px-tall card with dip2px(64f) = 192 gives a
                // 708px-tall image.
                val libraryViewHeight = height - DipPxConversion.dip2px(64f)
                val bitMap = Bitmap.createBitmap(libraryViewWith, libraryViewHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitMap)
                draw(canvas)
                saveImageAndShare(bitMap,libraryViewWith,libraryViewHeight)
                // The original controls come back after the capture, whether or not the save
                // succeeded.
                tvContinue?.visibility = View.VISIBLE
                tvShare?.visibility = View.VISIBLE
                backgroundBottomShare?.visibility = View.GONE
                backgroundBottom?.visibility = View.VISIBLE
            }
        } }
    }

    private fun saveImageAndShare(bitmap: Bitmap, with:Int, height:Int) {
        //	wall-screen-想用来做分享的背景图片名称_用户ID_时间戳
        val fileName = "wall-screen-" + "family_level_up" + "_" + BaseUserConfig.ins().userId + "_" + TimeFormat.getServerTimeMillisByLocal() + ".jpg"
        val imagePath = BitmapUtil.saveBitmap(bitmap, SDCardConfig.CHAT_IMAGE, fileName)
        // The share screen opens only when saveBitmap returned a path; with no path, nothing is
        // shared and the cache stays as it was.
        if (!imagePath.isNullOrEmpty()) {
            shareImage(imagePath,with,height,0)
        }
        // The bitmap is recycled after saving in every case, so it must not be used after this
        // method returns.
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    /**
     * 分享方法。
     *
     * @param imagePath 本地图片地址
     */
    private fun shareImage(imagePath: String, width:Int, height:Int, rotation:Int) {
        // If either size is zero, no share screen opens and the cached snapshot is left unchanged.
        if(width != 0 && height != 0){
            context?.run {
                val intent = Intent(this, NewShareActivity::class.java)
                intent.putExtra("share_index", 24)
                intent.putExtra("url", imagePath)
                intent.putExtra("width", width)
                intent.putExtra("height", height)
                intent.putExtra("rotation", rotation)
                startActivity(intent)
            }
            // The cache is updated even when context is null and no activity was started.
            oldShareImgPath = imagePath
            oldShareImgWith = width
            oldShareImgHeight = height
            oldShareImgRotation = rotation
        }
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun provideTag(): String {
        return "FamilyLevelUpDialog"
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }
}
