/*
 * Full-screen photo preview built on an MVP base. A ViewPager2 shows LocalAlbumEntity pages, and
 * the IView callbacks switch its toolbar between three modes: select (numbered checkbox), delete
 * and report. onReceivedAllPhotos fills the adapter, jumps to the first page and, once the pager
 * has a width, plays an enter transition from a given screen rect. The close button, the back key
 * and drag-to-dismiss all go to presenter.handleBackPressed, while
 * onReceivedFinishWithAnimationInstructions plays the transition in reverse and then finishes.
 * Saving clips the current page to a bitmap, asks for storage permission below Android Q, then
 * passes the bitmap to the presenter.
 */
package com.pelnoren.chunk.controller.album.preview

import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CheckBox
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.widget.image.ImageClipView
import com.pelnoren.chunk.controller.activity.image.tools.ImageLookUpDragHelper
import com.pelnoren.chunk.controller.activity.image.tools.ViewTransitionAnimatorHelper
import com.pelnoren.chunk.controller.album.adapter.PreviewAdapter
import com.pelnoren.chunk.controller.album.adapter.holder.PreviewViewHolder
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.listener.OnPreviewListener
import com.pelnoren.party.R

class PreviewActivity :
    BaseMVPFrameActivity<PreviewContract.IPresenter, PreviewContract.IModel>(),
    PreviewContract.IView {


    /**
     * Registered as a field initializer so it exists before the activity starts. Each result map
     * is sent through EventProxy under the hash of mPermissionNoticeUtils, so it needs initViews
     * to have set that field first.
     */
    private val mActivityResultLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        EventProxy.notifyEvent(
            mPermissionNoticeUtils.hashCode(),
            result
        )
    }
    /**
     * Built in initViews around the launcher above; the save path and the permission callback both
     * depend on it.
     */
    private lateinit var mPermissionNoticeUtils: PermissionNoticeUtils

    private val titleView: View by lazy { findViewById(R.id.titleView) }
    private var viewPagerView: ViewPager2? = null
    private var countView: CheckBox? = null//选中，预览相册
    private var titleNameView: BaseTextView? = null
    private var rightOperationView: BaseTextView? = null
    private var tvSaveView: BaseTextView? = null
    private val previewActivity_v_bg: View by lazy { findViewById(R.id.previewActivity_v_bg) }
    private var mPreviewAdapter: PreviewAdapter? = null
    private var viewTransitionAnimatorHelper: ViewTransitionAnimatorHelper? = null
    private var mDragHelper: ImageLookUpDragHelper? = null
    /**
     * Set when the exit starts, so repeated back presses or drags cannot start a second exit
     * animation.
     */
    private var isAnimatingFinish =false
    /**
     * True only while the delete toolbar is shown; it keeps the save button hidden when a page
     * scroll settles.
     */
    private var isDeleteMode =false
    private val onClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.closeView -> {
                    mPresenter.handleBackPressed(viewPagerView?.currentItem)
                }
                R.id.rightOperationView ->{
                    // With no pager the presenter is given page 0.
                    val currentItem = viewPagerView?.currentItem ?:0
                    mPresenter.onRightOperationCurrent(currentItem)
                }
                R.id.previewActivity_tv_save -> {
                    val viewPager = viewPagerView ?: return
                    // ViewPager2 keeps its pages in an internal RecyclerView at child index 0.
                    val recyclerView = viewPager.getChildAt(0) as RecyclerView
                    val viewHolder =
                        recyclerView.findViewHolderForLayoutPosition(viewPager.currentItem)
                    if (viewHolder != null) {
                        val view = viewHolder.itemView
                        // Only ImageClipView pages can produce a clipped bitmap; other page views
                        // are ignored.
                        if (view is ImageClipView) {
                            view.clipBitmap { bitmap ->
                                saveBitmap(bitmap)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun provideModel(): PreviewContract.IModel = PreviewModel()

    override fun providePresenter(): PreviewContract.IPresenter? = PreviewPresenter()

    override fun onInitFuture() {
        supportStatusBar(false)
        // Switching off the window animation leaves the view transition as the only visible entry
        // effect.
        overridePendingTransition(0, 0)
    }

    override fun initData() {

    }

    override fun initViews() {
        // The lazily found titleView and background resolve on first use, so nothing may touch
        // them before this layout is set.
        setContentView(R.layout.preview_layout)
        mPermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher)

        viewPagerView = findViewById(R.id.viewPagerView)
        countView = findViewById(R.id.countView)
        // Stays hidden until displaySelectAlbumButtonStyle shows it.
        countView?.visibility = View.GONE
        titleNameView = findViewById(R.id.titleNameView)
        tvSaveView = findViewById(R.id.previewActivity_tv_save)
        supportTitleView(titleView, true)
        rightOperationView = findViewById(R.id.rightOperationView)

        findViewById<View>(R.id.closeView).setOnClickListener(onClickListener)
        findViewById<View>(R.id.rightOperationView).setOnClickListener(onClickListener)
        tvSaveView?.visibility = if(mPresenter.onSaveCanShow()) View.VISIBLE else View.GONE
        tvSaveView?.setOnClickListener(onClickListener)
        viewPagerView?.apply {
            // Keeping one page bound on each side lets the idle handler below reach both
            // neighbours' holders.
            offscreenPageLimit = 1
            val recyclerView = getChildAt(0)
            if (recyclerView is RecyclerView) {
                recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                //取消动画
                recyclerView.itemAnimator = null
            }
            // Thresholds come from the screen height: on a 1920 px screen they are 320, 960 and
            // 1920. The background and title view are handed over for the helper to adjust.
            mDragHelper = ImageLookUpDragHelper(
                DeviceConfig.deviceHeightPixels() / 6f, DeviceConfig.deviceHeightPixels() / 2f,
                previewActivity_v_bg, titleView, DeviceConfig.deviceHeightPixels().toFloat()
            ){
                mPresenter.handleBackPressed(viewPagerView?.currentItem)//拖拽退出预览
            }
            // The same drag helper is shared by every page the adapter creates.
            mPreviewAdapter = PreviewAdapter(mDragHelper!!, object : OnPreviewListener {
                // A tap on a photo toggles the title bar.
                override fun onPhotoTap() {
                    titleView.visibility = if (titleView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }

            })

            adapter = mPreviewAdapter

            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
                override fun onPageSelected(position: Int) {
                    // Shows the "n/size" title for the new page, and the checkbox shows that
                    // page's selection number.
                    setTitleCount(mPreviewAdapter?.itemCount?:0,position)
                    mPreviewAdapter?.getItem(position)?.let {
                        setSelectIndex(it.selectIndex)
                    }?: setSelectIndex(0)
                    mPresenter?.handlePageSelected(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    if(state == ViewPager2.SCROLL_STATE_IDLE){
                        val child = getChildAt(0)
                        //对前后两个ViewHolder复位
                        if (child is RecyclerView) {
                            val findCurrentViewHolder =
                                child.findViewHolderForAdapterPosition(currentItem - 1)
                            if (findCurrentViewHolder is PreviewViewHolder) {
                                findCurrentViewHolder.resetDragState()
                            }

                            val findLastViewHolder =
                                child.findViewHolderForAdapterPosition(currentItem + 1)
                            if (findLastViewHolder is PreviewViewHolder) {
                                findLastViewHolder.resetDragState()
                            }
                        }
                        // The save button shows only when scrolling has stopped, delete mode is
                        // off and the presenter allows saving; any drag or settle hides it.
                        if (!isDeleteMode && mPresenter.onSaveCanShow()) {
                            tvSaveView?.visibility = View.VISIBLE
                        }
                    }else {
                        tvSaveView?.visibility = View.GONE
                    }
                }

            })
        }
        // Sends the current page's entity (null if absent) and the new checked state to the
        // presenter.
        countView?.setOnCheckedChangeListener { _, isChecked ->
            val currentItem = viewPagerView?.currentItem ?: 0
            val localAlbumEntity = mPreviewAdapter?.getItem(currentItem)
            mPresenter.updateLocalAlbumChoice(localAlbumEntity, isChecked)
        }
    }

    override fun setSelectIndex(selectIndex: Int) {
        countView?.apply {
            // Zero or negative means unselected: no text and the oval outline. A value of 3 shows
            // "3" on the other background.
            if (selectIndex <= 0) {
                setText("")
                setBackgroundResource(R.drawable.shape_solid_none_stroke_main_red_oval)
            } else {
                val selectCount = selectIndex.toString()
                text = selectCount
                setBackgroundResource(R.drawable.shape_solid_none_stroke_main_red)
            }
        }
    }

    /**
     * Select mode: the checkbox replaces the right button, and save returns if allowed.
     */
    override fun displaySelectAlbumButtonStyle() {
        countView?.visibility = View.VISIBLE
        rightOperationView?.visibility = View.GONE
        if(mPresenter.onSaveCanShow()) {
            tvSaveView?.visibility = View.VISIBLE
        }
        isDeleteMode = false
    }

    /**
     * Delete mode: the right button reads delete, and the checkbox and save are hidden.
     */
    override fun displayDelView() {
        rightOperationView?.text = getString(R.string.delete)
        rightOperationView?.visibility = View.VISIBLE
        countView?.visibility = View.GONE
        tvSaveView?.visibility = View.GONE
        isDeleteMode = true
    }

    /**
     * Report mode: the right button reads report; save stays visible when allowed.
     */
    override fun displayReportView() {
        rightOperationView?.text = getString(R.string.report)
        rightOperationView?.visibility = View.VISIBLE
        countView?.visibility = View.GONE
        if(mPresenter.onSaveCanShow()) {
            tvSaveView?.visibility = View.VISIBLE
        }
        isDeleteMode=false
    }

    override fun onReceivedAllPhotos(
        previewedLocalAlbumEntity: ArrayList<LocalAlbumEntity>,
        initialIndex: Int, viewLocation: RectF?
    ) {
        val viewPager = viewPagerView ?: return
        // The jump is instant so the enter transition starts from the chosen page, not from a
        // scroll.
        mPreviewAdapter?.refresh(previewedLocalAlbumEntity)
        viewPager.setCurrentItem(initialIndex, false)
        // The runnable reads view sizes and screen positions, so it may run only after layout.
        val runnable = Runnable {
            if (viewLocation != null) {
                val animationView = findAnimationView(viewPager)
                val point = IntArray(2)
                animationView.getLocationOnScreen(point)
                animationView.pivotX = animationView.width / 2f
                animationView.pivotY = animationView.height / 2f
                // Animates from viewLocation to the view's current on-screen rect. With point (0,
                // 200) and a 1080x1200 view that rect is (0, 200, 1080, 1400).
                viewTransitionAnimatorHelper = ViewTransitionAnimatorHelper(animationView, viewLocation,
                    RectF(point[0].toFloat(), point[1].toFloat(), (point[0] + animationView.width).toFloat(), (point[1] + animationView.height).toFloat())
                )
                viewTransitionAnimatorHelper?.apply {
                    prepare()
                    setCallback(object : ViewTransitionAnimatorHelper.Callback {
                        override fun onStart() {
                            // The background and title fade in together with the move.
                            previewActivity_v_bg.alpha = 0f
                            titleView.alpha = 0f
                        }

                        override fun onAnimating(fraction: Float) {
                            previewActivity_v_bg.alpha = fraction
                            titleView.alpha = fraction
                        }

                        override fun onEnd() {
                            previewActivity_v_bg.alpha = 1f
                            titleView.alpha = 1f
                        }
                    })
                    start()
                }
            } else {
                // With no source rect there is no transition, so both are shown fully at once.
                previewActivity_v_bg.alpha = 1f
                titleView.alpha = 1f
            }
        }
        if (viewPager.width > 0) {
            runnable.run()
        } else {
            // Waits for the first layout that gives the pager a width, then removes itself so the
            // runnable runs once.
            viewPager.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    if (viewPager.width > 0) {
                        viewPager.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        runnable.run()
                    }
                }

            })
        }
    }

    override fun setCurrentItem(albumIndex: Int) {
        viewPagerView?.setCurrentItem(albumIndex, false)
    }

    override fun setTitleCount(size: Int, currentIndex: Int) {
        // currentIndex is zero-based: index 2 of 10 shows "3/10".
        titleNameView?.text = String.format("%1\$d/%2\$d", currentIndex + 1, size)
    }

    override fun onBackPressed() {
        // super is not called; closing goes only through the presenter.
        mPresenter.handleBackPressed(viewPagerView?.currentItem)
    }

    override fun finish() {
        super.finish()
        // Also removes the exit window animation, matching the entry.
        overridePendingTransition(0, 0)
    }

    override fun onReceivedFinishWithAnimationInstructions(viewLocation: RectF?) {
        if (isAnimatingFinish) {
            return
        } else {
            isAnimatingFinish = true
        }
        val viewPager = viewPagerView
        val helper = viewTransitionAnimatorHelper
        // Any missing piece (including no enter helper because the entry had no source rect) means
        // finishing at once without animation.
        if (viewPager == null || helper == null || viewLocation == null) {
            finish()
            return
        }
        val animationView = findAnimationView(viewPager)
        // Any running enter animation is paused, and the drag helper's alpha handling during
        // restore is switched off before the reverse plays.
        helper.pause()
        mDragHelper?.setProcessAlphaWhileRestore(false)

        // If the user paged away, the animating view is no longer the one the enter helper drove.
        // A new helper is then built from the target rect to the enter helper's ORIGINAL rect.
        val owner =
            if (helper.isView(animationView)) helper
            else {
                animationView.pivotX = animationView.width / 2f
                animationView.pivotY = animationView.height / 2f
                ViewTransitionAnimatorHelper(animationView, viewLocation, helper.ORIGINAL).apply {
                    prepare()
                }
            }
        // The fade scales whatever alpha the background has now: 0.6 at fraction 0.5 gives 0.3.
        val startAlpha = previewActivity_v_bg.alpha
        owner.setCallback(object : ViewTransitionAnimatorHelper.Callback {
            override fun onStart() {

            }

            override fun onAnimating(fraction: Float) {
                val currentAlpha = startAlpha * fraction
                previewActivity_v_bg.alpha = currentAlpha
                titleView.alpha = currentAlpha
            }

            override fun onEnd() {
                // The helper is released before the activity closes.
                owner.release()
                finish()
            }
        })
        owner.reverse()
    }

    private fun findAnimationView(viewPager: ViewPager2): View {
        // Falls back to the whole pager when the current holder is missing or is not an
        // ImageClipView.
        var animationView: View = viewPager
        val child = viewPager.getChildAt(0)
        if (child is RecyclerView) {
            val findCurrentViewHolder =
                child.findViewHolderForAdapterPosition(viewPager.currentItem)
            if (findCurrentViewHolder != null && findCurrentViewHolder.itemView != null && findCurrentViewHolder.itemView is ImageClipView) {
                animationView = findCurrentViewHolder.itemView
            }
        }
        return animationView
    }

    private val simpleIonDialogClickListener: SimpleIonDialogClickListener = object : SimpleIonDialogClickListener() {
        // With permission, the stored bitmap is saved; without it, the app's system settings page
        // opens.
        override fun onPermissionResult(hasPermissions:Boolean, typeV2:PermissionsTypeV2?, intervalTime:Long) {
            if (hasPermissions) {
                mPresenter.saveImage(originBitmap)
            } else {
                CommonUtils.jumpAppDetailSettingIntent(this@PreviewActivity)
            }
        }

        override fun onDismiss() {

        }
    }

    /**
     * Holds the clipped bitmap between the permission request and its result.
     */
    private var originBitmap: Bitmap? =null
    private  fun saveBitmap(bitmap: Bitmap){
        originBitmap = bitmap
        // Below Android Q, writing to shared storage needs the storage permission, so the save
        // waits for the dialog; from Q on it saves straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mPermissionNoticeUtils.showDialogOfNew(this, PermissionsTypeV2.STORAGE_SAVE_PHOTO, simpleIonDialogClickListener)
        } else {
            mPresenter.saveImage(originBitmap)
        }
    }
}
