/*
 * Dialog fragment that previews one memento: its name, background colour and description, plus
 * either a static image or an SVGA animation. A companion show overload creates the dialog with
 * either a full info object or only an id. On onStart it builds the view from the stored info, or
 * it first requests the detail and then builds. Building binds the text and starts
 * MementoLoadManager, whose listener picks the image or the animation. A failed detail request
 * shows errorLayout, and a failed resource load shows reloadLayout; tapping either calls
 * reloadRes, which retries whichever step failed. Subclasses add their own controls through
 * buildBottomOptionLayout and buildMementoInfo.
 */
package com.pelnoren.chunk.controller.dialog.cp

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.app.widget.image.LoadingCircleView
import com.pelnoren.chunk.controller.activity.couple.info.CoupleTokenEntity
import com.pelnoren.chunk.model.cp.BaseMementoInfo
import com.pelnoren.chunk.model.cp.IMementoLoadListener
import com.pelnoren.chunk.model.cp.MementoData
import com.pelnoren.chunk.model.cp.MementoDetailInfo
import com.pelnoren.chunk.model.cp.MementoLoadInfo
import com.pelnoren.chunk.model.cp.MementoLoadManager
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * 描述:纪念信物预览
 */
open class MementoInfoDialog : BaseDialogFragmentBizarreTypeDialog(){
    /**
     * Stays "" until initMementoId or initMemento sets it; loadResource does nothing while it is
     * empty.
     */
    private var mMementoId = ""
    /**
     * Null means the detail has not arrived yet, so onStart and reloadRes request it by mMementoId
     * instead of building.
     */
    protected var mMementoDetailInfo: BaseMementoInfo? = null


    companion object {
        const val TAG = "MementoPreviewDialog"

        //普通信物
        @JvmStatic
        fun show(activity: FragmentActivity?, mementoInfo: MementoDetailInfo): DialogHint? {
            // Returns null and shows nothing when the activity is null or finishing; otherwise it
            // shows a MementoPreviewDialog that already holds the info, so no detail request is
            // made.
            var dialogHint: DialogHint? = null
            if (activity != null && !activity.isFinishing) {
                val dialog = MementoPreviewDialog()
                dialog.setDependentActivity(activity)
                dialog.initMemento(mementoInfo)
                dialogHint = DialogHint.make(dialog)
                dialogHint.show()
            }
            return dialogHint
        }

        @JvmStatic
        fun show(activity: FragmentActivity?, mementoId: String): DialogHint? {
            // Only the id is stored here, so the dialog fetches the detail itself in onStart.
            var dialogHint: DialogHint? = null
            if (activity != null && !activity.isFinishing) {
                val dialog = MementoPreviewDialog()
                dialog.setDependentActivity(activity)
                dialog.initMementoId(mementoId)
                dialogHint = DialogHint.make(dialog)
                dialogHint.show()
            }
            return dialogHint
        }

        @JvmStatic
        fun show(activity: FragmentActivity?, mementoInfo: CoupleTokenEntity,
                 isWear: Boolean, showWearBtn: Boolean, actionListener: MementoWearDialog.IActionListener?): MementoInfoDialog? {
            // Unlike the other overloads, this one returns the MementoWearDialog itself rather
            // than the DialogHint wrapper, so callers can keep driving the wear state.
            var dialog: MementoWearDialog? = null
            if (activity != null && !activity.isFinishing) {
                dialog = MementoWearDialog()
                dialog.setDependentActivity(activity)
                dialog.initMemento(mementoInfo)
                dialog.isWear(isWear)
                dialog.showWearBtn(showWearBtn)
                dialog.setActionListener(actionListener)
                DialogHint.make(dialog).show()
            }
            return dialog
        }

    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun provideTag(): String? {
        return TAG
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    /**
     * Back press and taps outside the window both close the dialog, and the window is stretched to
     * full screen so rootView can catch taps around the card.
     */
    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        if (null != window) {
            window.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }


    /////////////////////////////////////初始化页面
    protected fun initMementoId(mementoId: String) {
        mMementoId = mementoId
    }

    /**
     * A null id from the info becomes "", which later makes loadResource skip loading.
     */
    protected fun <T : BaseMementoInfo> initMemento(mementoDetail: T) {
        this.mMementoId = mementoDetail.getMementoId() ?: ""
        this.mMementoDetailInfo = mementoDetail
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        supportStatusBar(false, false)
        return inflater.inflate(R.layout.memento_info_dialog_layout, container, false)
    }

    /**
     * Protected so subclasses can drive the detail-request spinner; showLoading toggles the same
     * view.
     */
    protected var mementoInfoLoadingView: LoadingCircleView? = null
    private var contentLayout: View? = null
    private var previewBg: View? = null
    private var mementoNameTv: BaseTextView? = null
    private var svgaIv: SVGAImageView? = null
    private var previewIv: AppCompatImageView? = null
    private var closeIv: AppCompatImageView? = null
    private var reloadLayout: LinearLayoutCompat? = null
    private var bottomLayout: FrameLayout? = null
    private var mementoDescribeTv: BaseTextView? = null
    private var spaceView: View? = null
    private var spaceView1: View? = null
    private var mementoResLoadingView: BaseTextView? = null
    private var errorLayout: View? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true

        contentLayout = view.findViewById(R.id.contentLayout)
        contentLayout?.let {
            ViewHelper.setViewOutline(it, DipPxConversion.dip2px(15f), 0)
        }
        closeIv = view.findViewById(R.id.closeIV)
        previewBg = view.findViewById(R.id.previewBg)
        reloadLayout = view.findViewById(R.id.reloadLayout)
        errorLayout = view.findViewById(R.id.errorLayout)
        mementoNameTv = view.findViewById(R.id.mementoNameTv)
        mementoDescribeTv = view.findViewById(R.id.mementoDescribeTv)
        svgaIv = view.findViewById(R.id.svgaIv)
        previewIv = view.findViewById(R.id.previewIv)
        bottomLayout = view.findViewById(R.id.bottomLayout)
        spaceView1 = view.findViewById(R.id.spaceView1)
        spaceView = view.findViewById(R.id.spaceView)
        mementoResLoadingView = view.findViewById(R.id.mementoResLoadingView)
        mementoInfoLoadingView = view.findViewById(R.id.networkRequestLoadingView)
        // Assigning the attributes back to the window applies the full-screen size, and the
        // transparent background leaves only the layout's own drawing visible.
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(0))
            val attributes = it.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = attributes
        }
        closeIv?.setOnClickListener(clickListener)
        reloadLayout?.setOnClickListener(clickListener)
        rootView?.setOnClickListener(clickListener)
        errorLayout?.setOnClickListener(clickListener)
        // contentLayout matches neither branch of the listener, so it takes the tap and a tap on
        // the card itself does not dismiss through rootView.
        contentLayout?.setOnClickListener(clickListener)
        // Runs once per view creation, before any data is bound; bottomLayout is only made visible
        // later in buildMementoInfo.
        buildBottomOptionLayout(bottomLayout)
        spaceView1?.visibility = View.VISIBLE
    }

    /**
     * errorLayout and reloadLayout both retry through reloadRes, which works out which step to
     * repeat; the close button and the full-screen root dismiss.
     */
    private val clickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) {
                return
            }
            if (v == errorLayout || v == reloadLayout) {
                reloadRes()
            } else if (v == rootView || v == closeIv) { //点击外部关闭或者点击关闭按钮也关闭
                dismiss()
            }
        }
    }


    /**
     * Runs on every start, so returning to the dialog binds again and reloads the resource; after
     * a successful request the stored info is reused instead of being requested again.
     */
    override fun onStart() {
        super.onStart()
        mMementoDetailInfo?.let {
            buildMementoInfo(it)
        } ?: kotlin.run {
            requestMementoDetail(mMementoId)
        }
    }


    /**
     * Changes visibility only when the current state differs from the requested one.
     */
    fun showLoading(loading: Boolean) {
        mementoInfoLoadingView?.let {
            if ((it.visibility == View.VISIBLE) != loading) {
                it.visibility = if (loading) View.VISIBLE else View.GONE
            }
        }
    }

    /////////////////请求纪念信物详情
    private fun requestMementoDetail(mementoId: String) {
        // The spinner is shown before the activity check, and a response hides it again whether it
        // succeeds or fails.
        mementoInfoLoadingView?.visibility = View.VISIBLE
        provideActivity()?.let {
            val iMementoData = MementoData()
            iMementoData.requestMementoDetail(it, mementoId,
                object : MementoData.IMementoDetailListener {
                    // Stores the result first so that later onStart or reloadRes calls take the
                    // resource-only path.
                    override fun onMementoDetailSuccess(mementoDetail: MementoDetailInfo) {
                        mementoInfoLoadingView?.visibility = View.GONE
                        initMemento(mementoDetail)
                        //创建信物信息
                        buildMementoInfo(mementoDetail)
                    }

                    override fun onMementoDetailFailed(errno: Int, errMsg: String?) {
                        mementoInfoLoadingView?.visibility = View.GONE
                        onDetailInfoFailed()
                    }
                })
        }
    }


    /**
     * Open so subclasses can bind extra fields after this call; T is any BaseMementoInfo, both a
     * fetched MementoDetailInfo and one passed to initMemento.
     */
    protected open fun <T : BaseMementoInfo> buildMementoInfo(mementoInfo: T) {
        bindInfo(mementoInfo.name, mementoInfo.backgroundColor, mementoInfo.letter)
        bottomLayout?.visibility = View.VISIBLE
    }

    /**
     * The resource load starts before the text is set, so the spinner appears while the name,
     * colour and description are filled in; a null name or description shows as empty text.
     */
    private fun bindInfo(name: String?, @ColorInt bgColor: Int, des: String?) {
        loadResource(mMementoId)
        //信物名称
        mementoNameTv?.text = name ?: ""
        //背景色
        previewBg?.let {
            it.setBackgroundColor(bgColor)
        }
        //描述
        mementoDescribeTv?.text = des ?: ""
    }

    /**
     * Without stored info the failure came from the detail request, so that request is repeated;
     * otherwise only the resource load failed and is started again.
     */
    private fun reloadRes() {
        mMementoDetailInfo ?: kotlin.run {
            errorLayout?.visibility = View.GONE
            requestMementoDetail(mMementoId)
            return
        }
        reloadLayout?.visibility = View.GONE
        loadResource(mMementoId)
    }

    /////////////////请求纪念信物展示相关资源相关
    private fun loadResource(mNanshenceId: String) {
        // Returns early without showing the resource spinner when there is no activity or the id
        // is empty.
        val activity: Activity = provideActivity() ?: return
        if (TextUtils.isEmpty(mNanshenceId)) {
            return
        }
        mementoResLoadingView?.visibility = View.VISIBLE
        MementoLoadManager.getLoadManager().loadResource(activity, mNanshenceId, mementoLoadListener)
    }


    /**
     * Every callback hides the resource spinner first, then shows either previewIv or svgaIv and
     * hides the other.
     */
    private val mementoLoadListener = object : IMementoLoadListener() {
        // Returns true only when the memento has an effect and the OptimizeOpenConfig check for
        // the Preview module passes.
        override fun isInterceptResLoad(mementoId: String, hasEffect: Boolean): Boolean {
            return hasEffect && OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Preview, 64)
        }

        // Shows the static slice image in place of an animation.
        override fun onLoadCompleteWithIntercept(mementoId: String, sliceUrl: String?) {
            mementoResLoadingView?.visibility = View.GONE
            previewIv?.visibility = View.VISIBLE
            svgaIv?.visibility = View.GONE
            ImageLoader.ins().displayImage(sliceUrl, previewIv)
        }

        // A null resource info, or an animation that is not ready, counts as a failure and shows
        // reloadLayout.
        override fun onLoadComplete(mementoLoadInfo: MementoLoadInfo) {
            mementoResLoadingView?.visibility = View.GONE
            val resourceInfo = mementoLoadInfo.mementoResourceInfo
            if (resourceInfo == null) {
                onFailed()
                return
            }
            if (resourceInfo.hasAnim()) {
                if (mementoLoadInfo.animIsReady()) {
                    previewIv?.visibility = View.GONE
                    svgaIv?.visibility = View.VISIBLE
                    loadAndPlayAnim(mementoLoadInfo.enterVideoItem, mementoLoadInfo.standbyVideoItem, true)
                } else {
                    onFailed()
                }
            } else {
                previewIv?.visibility = View.VISIBLE
                svgaIv?.visibility = View.GONE
                ImageLoader.ins().displayImage(resourceInfo.sliceUrl, previewIv)
                if (resourceInfo.hasAnim()) {
                    LogUtil.d("MementoInfoDialog", "enterVideoItem  is null  standbyVideoItem is null ")
                }
            }
        }
    }

    //循环播放
    private fun loadAndPlayAnim(enterVideoItem: SVGAVideoEntity?, standbyVideoItem: SVGAVideoEntity?, isEnterAnim: Boolean) {
        // Plays the enter animation once and then hands over to the standby animation, which
        // repeats. For example, with both items present: loops=1 for enter, then onFinished calls
        // back with false, setting loops=0 and clearing the callback so the standby loop does not
        // call back again.
        val useVideoItem = if (isEnterAnim) {
            enterVideoItem
        } else {
            standbyVideoItem
        }
        // A missing enter item skips straight to the standby animation instead of leaving the view
        // empty.
        if (useVideoItem == null && isEnterAnim) {//进场动画加载 异常，直接播放待机动画
            loadAndPlayAnim(enterVideoItem, standbyVideoItem, false)
            return
        }
        svgaIv?.let {
            if (isEnterAnim) {
                it.loops = 1
                it.callback = object : SVGACallback {
                    override fun onPause() {}
                    override fun onFinished() {
                        loadAndPlayAnim(enterVideoItem, standbyVideoItem, false)
                    }

                    override fun onRepeat() {}

                    override fun onStep(frame: Int, percentage: Double) {}
                }
            } else {
                it.loops = 0
                it.callback = null
            }
            it.setVideoItem(useVideoItem)
            it.startAnimation()
        }
    }

    /**
     * Public so code holding the dialog can show the detail error state; tapping it calls
     * reloadRes.
     */
    fun onDetailInfoFailed() {
        errorLayout?.visibility = View.VISIBLE
    }

    // 请求资源失败
    private fun onFailed() {
        // Hides both preview views so that only the reload prompt is visible.
        reloadLayout?.visibility = View.VISIBLE
        previewIv?.visibility = View.GONE
        svgaIv?.visibility = View.GONE
    }

    /**
     * Empty hook that lets subclasses add views to the bottom frame; it is called from
     * onViewCreated before any data is bound.
     */
    open fun buildBottomOptionLayout(bottomLayout: FrameLayout?) {
    }
}
