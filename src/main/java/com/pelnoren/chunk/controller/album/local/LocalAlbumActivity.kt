/*
 * Runs a local photo picker screen with three parts: a four-column grid of pictures, a horizontal
 * strip of the chosen pictures along the bottom, and a category list that slides down from the
 * title. User actions in these lists are passed to mPresenter. The presenter answers through the
 * set*, display*, hide* and recover* methods, which load data into the adapters or change views.
 * The tag on titleView holds the drawer state. drawer(), the close button and the back key all
 * read that tag, so it must stay in step with what is on screen. The upload dialog is created
 * separately in initData and is shown, updated and closed only through presenter callbacks.
 */
package com.pelnoren.chunk.controller.album.local

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.CustomLinearLayoutManager
import com.pelnoren.chunk.controller.album.adapter.LocalAlbumAdapter
import com.pelnoren.chunk.controller.album.adapter.LocalAlbumBottomAdapter
import com.pelnoren.chunk.controller.album.adapter.LocalAlbumListAdapter
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.info.LocalAlbumListEntity
import com.pelnoren.chunk.controller.album.listener.OnChoiceClickListener
import com.pelnoren.chunk.controller.album.listener.OnOperationClickListener
import com.pelnoren.chunk.controller.dialog.MyWordDialog
import com.pelnoren.party.R

import java.util.ArrayList

/**
 * 本地相册
 *
 */
class LocalAlbumActivity : BaseMVPFrameActivity<LocalAlbumContract.IPresenter, LocalAlbumContract.IModel>(), LocalAlbumContract.IView {

    /**
     * Both values are stored in titleView.tag. The boxed tag is compared with them by value
     * equality, so the tag must always be set from these fields.
     */
    private val openDrawer: Int = 1 //展开
    private val hideDrawer: Int = 2 //回收
    /**
     * Its retry listener only sets the layout state to 1 and starts no query of its own.
     */
    private var stateFrameLayout: StateFrameLayout? = null

    /**
     * The presenter shows or hides this container through displayBottomSelectionList and
     * hideBottomSelectionList.
     */
    private var allBottomView: View? = null
    /**
     * This is the category drawer panel. It slides vertically through translationY and is GONE
     * while the drawer is hidden.
     */
    private var moreListView: View? = null

    private var allRecyclerView: RecyclerView? = null //所有图片列表
    /**
     * Its visibility is controlled by setBottomSelectionList according to the number of chosen
     * pictures.
     */
    private var allBottomRecyclerView: RecyclerView? = null //下部选中图片列表

    private var titleView: View? = null //标题
    private var titleIdentificationView: ImageView? = null //标题标识
    private var titleNameView: BaseTextView? = null //标题名称

    private var determineView: BaseTextView? = null //确定

    private var localAlbumListRecyclerView: RecyclerView? = null //所有分类

    private var mLocalAlbumListAdapter: LocalAlbumListAdapter? = null //分类适配器
    private var mLocalAlbumBottomAdapter: LocalAlbumBottomAdapter? = null //下部选中适配器
    private var mLocalAlbumAdapter: LocalAlbumAdapter? = null //全部图片适配器

    /**
     * It stays null until initData runs, so any dialog callback made before then does nothing.
     */
    private var uploadingDialog: MyWordDialog? = null //上传相片提示框

    override fun provideModel(): LocalAlbumContract.IModel {
        return LocalAlbumModel()
    }

    override fun providePresenter(): LocalAlbumContract.IPresenter {
        return LocalAlbumPresenter()
    }

    /**
     * 展开或收起分类列表
     */
    fun drawer() {
        if (titleView?.tag == openDrawer) {
            hideDrawer()
            titleView?.tag = hideDrawer
            titleIdentificationView?.setImageResource(R.drawable.albumpage_tittle_button_unfold)
        } else {
            mPresenter.queryAllItemAlbums()
            displayDrawer()
            titleView?.tag = openDrawer
            titleIdentificationView?.setImageResource(R.drawable.albumpage_tittle_button_fold)
        }
    }

    /**
     * 初始化视图
     */
    override fun initViews() {
        // The status bar mode is set before the content view is inflated.
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.local_album_layout)
        stateFrameLayout = findViewById(R.id.stateFrameLayout)
        stateFrameLayout?.resetOnRetryListener { stateFrameLayout?.setState(1) }
        allBottomView = findViewById(R.id.allBottomView)
        moreListView = findViewById(R.id.moreListView)
        allRecyclerView = findViewById(R.id.allRecyclerView)
        allBottomRecyclerView = findViewById(R.id.allBottomRecyclerView)
        titleIdentificationView = findViewById(R.id.titleIdentificationView)
        titleIdentificationView?.setImageResource(R.drawable.albumpage_tittle_button_unfold)
        titleNameView = findViewById(R.id.titleNameView)
        determineView = findViewById(R.id.determineView)
        determineView?.setOnClickListener(onClickListener)

        // In the bottom strip, a tap previews by index within the strip, and delete asks the
        // presenter to unselect that entity.
        mLocalAlbumBottomAdapter = LocalAlbumBottomAdapter(this, object :OnOperationClickListener{
            override fun see(index: Int) {
                mPresenter.seePreview(allBottomRecyclerView, index)
            }

            override fun delete(info: LocalAlbumEntity) {
                mPresenter.deleteLocalAlbumChoice(info)
            }
        })
        // The strip runs horizontally and is not reversed, so the last index sits at the right
        // end. recoverUpdateLocalAlbumChoiceSuccess scrolls to that end.
        val mLocalAlbumBottomLayoutManager = LinearLayoutManager(this)
        mLocalAlbumBottomLayoutManager.orientation = RecyclerView.HORIZONTAL
        mLocalAlbumBottomLayoutManager.reverseLayout = false
        allBottomRecyclerView?.layoutManager = mLocalAlbumBottomLayoutManager
        allBottomRecyclerView?.adapter = mLocalAlbumBottomAdapter

        mLocalAlbumAdapter = LocalAlbumAdapter(this,object : OnChoiceClickListener {

            // The grid reports the new checked state of a picture. The presenter decides whether
            // the choice is accepted.
            override fun choice(info: LocalAlbumEntity, isChecked: Boolean) {
                mPresenter.updateLocalAlbumChoice(info,isChecked)
            }

            // A tap on a grid cell opens a preview of the grid list at position p.
            override fun onClickItem(p: Int) {
                mPresenter.seePreviewList(allRecyclerView,p)
            }
        })
        val mLocalAlbumGridLayoutManager = GridLayoutManager(this, 4)
        mLocalAlbumGridLayoutManager.orientation = RecyclerView.VERTICAL
        mLocalAlbumGridLayoutManager.reverseLayout = false
        allRecyclerView?.layoutManager = mLocalAlbumGridLayoutManager
        allRecyclerView?.adapter = mLocalAlbumAdapter


        localAlbumListRecyclerView = findViewById(R.id.localAlbumListRecyclerView)
        // The row view must carry its LocalAlbumListEntity as the tag and its Int position under
        // R.id.tag_0. A category is shown only when both types match. drawer() runs in every case,
        // so a row tap always toggles the drawer shut.
        mLocalAlbumListAdapter = LocalAlbumListAdapter(this, object : OnBaseClickListener(){
            override fun onBaseClick(v: View?) {
                val info = v?.tag
                val p = v?.getTag(R.id.tag_0)
                if(info is LocalAlbumListEntity && p is Int){
                    mPresenter.displayClassificationItemAlbums(info,p)
                }
                drawer()
            }
        })
        val mLocalAlbumListLayoutManager = CustomLinearLayoutManager(this)
        mLocalAlbumListLayoutManager.reverseLayout = false
        mLocalAlbumListLayoutManager.orientation = RecyclerView.VERTICAL
        localAlbumListRecyclerView?.layoutManager = mLocalAlbumListLayoutManager
        localAlbumListRecyclerView?.adapter = mLocalAlbumListAdapter

        findViewById<View>(R.id.closeView).setOnClickListener(onClickListener)
        titleView = findViewById(R.id.titleView)
        // The tag starts as hideDrawer, so the first tap on the title opens the drawer.
        titleView?.tag = hideDrawer
        titleView?.setOnClickListener(onClickListener)
    }

    /**
     * 初始化数据
     */
    override fun initData() {

        uploadingDialog = MyWordDialog(this)
        // Re-download is ignored here. Only closing the dialog is passed on to the presenter.
        uploadingDialog?.setIDownLoadCompleteListener(object : MyWordDialog.IDownLoadStateListener {
            override fun onReDownLoad() {
            }

            override fun onCloseDialog() {
                mPresenter.onCloseDialog()
            }
        })
    }

    /**
     * One listener serves closeView, titleView and determineView and dispatches them by view id.
     * Clicks from any other id fall through and do nothing.
     */
    private val onClickListener = object : OnBaseClickListener() {

        override fun onBaseClick(v: View?) {
            val viewId = v?.id
            when (viewId) {
                R.id.closeView -> {
                    // If the drawer is open, close just hides it. Otherwise the screen is finished
                    // through the presenter.
                    if (titleView?.tag == openDrawer) {
                        drawer()
                    } else {
                        mPresenter.finish()
                    }
                }
                R.id.titleView -> drawer()
                R.id.determineView -> mPresenter.onClickSubmit()
            }
        }
    }

        /**
     * 键盘事件分发
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only a back key-down is handled here. The base logic runs first. The method returns
        // false after closing an open drawer and true after asking the presenter to finish. Any
        // other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event!!.action == KeyEvent.ACTION_DOWN) {
            superLogicOnKeyDown(keyCode, event)
            if (titleView?.tag == openDrawer) {
                drawer()
                return false
            }
            mPresenter.finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 底部图片列表size
     */
    override fun setBottomSelectionList(count: Int) {
        val allRecyclerLayoutParams = allRecyclerView?.layoutParams
        // The cast needs the parent of allRecyclerView to be a FrameLayout, otherwise it throws a
        // ClassCastException.
        val layoutParams = allRecyclerLayoutParams as FrameLayout.LayoutParams?

        if (count == 0) {
            layoutParams?.bottomMargin = 0
            allBottomRecyclerView?.visibility = View.GONE
            determineView?.setBackgroundResource(R.drawable.shape_solid_none_stroke_17_unchecked)
        } else {
            layoutParams?.bottomMargin = DipPxConversion.dip2px(55f)
            allBottomRecyclerView?.visibility = View.VISIBLE
            determineView?.setBackgroundResource(R.drawable.shape_solid_none_stroke_17)
        }
        // The params are assigned again so the view lays itself out once more with the new margin.
        allRecyclerView?.layoutParams = layoutParams
    }

    /**
     *  隐藏底部图片列表
     */
    override fun hideBottomSelectionList() {
        allBottomView?.visibility = View.GONE
    }

    /**
     * 显示底部图片列表
     */
    override fun displayBottomSelectionList() {
        allBottomView?.visibility = View.VISIBLE
    }

    /**
     * 获取图片管理
     */
    override fun getAlbumManager(): LoaderManager {
        // This LoaderManager is tied to this activity's lifecycle, and the presenter uses it to
        // load the pictures.
        return LoaderManager.getInstance(this)
    }

    /**
     * 显示所有图片
     */
    override fun recoverQueryAllAlbumsSuccess(info: ArrayList<LocalAlbumEntity>,formType: Int) {
        // formType is passed to the adapter unchanged.
        mLocalAlbumAdapter?.setAlbumsData(info,formType)
    }

    /**
     * 显示所有分类图片
     */
    override fun recoverQueryAllItemAlbums(memoryCacheLocalAlbumListEntity: ArrayList<LocalAlbumListEntity>) {
        mLocalAlbumListAdapter?.setAlbumsData(memoryCacheLocalAlbumListEntity)
    }

    /**
     * 设置标题类型
     */
    override fun setTitleText(name: String?) {
        titleNameView?.text = name
    }

    /**
     * 选中图片列表
     */
    override fun recoverUpdateLocalAlbumChoiceSuccess(memoryCacheDisplayLocalAlbumEntity: ArrayList<LocalAlbumEntity>) {
        mLocalAlbumBottomAdapter?.setAlbumsData(memoryCacheDisplayLocalAlbumEntity)
        // The adapter is updated before the scroll so that the newest choice at lastIndex exists
        // and comes into view. An empty list gives lastIndex -1, so no scroll happens. Any
        // exception from scrolling is swallowed.
        try {
            val i = memoryCacheDisplayLocalAlbumEntity.lastIndex
            if(i >= 0){
                allBottomRecyclerView?.smoothScrollToPosition(i)
            }
        }catch (e: Exception){
        }
    }

    /**
     * 设置底部文字
     */
    override fun setDetermineViewText(size: Int) {
        // Both format arguments are strings. For example, 3 chosen pictures and a presenter
        // maximum of 9 fill the placeholders with "3" and "9".
        determineView?.text = getString(R.string.str_confirm_pic, size.toString(), mPresenter.getMaxCountSize().toString())
    }

    /**
     * 设置进度
     */
    override fun recoverUpdateLocalAlbumProgress(size: Float) {
        // toInt truncates toward zero, so a progress of 42.9 is shown as 42.
        uploadingDialog?.updateProgress(size.toInt())
    }

    /**
     * 设置文本
     */
    override fun recoverUpdateFailText(string: String?) {
        uploadingDialog?.updateDownloadFailView(string)
    }

    override fun recoverUpdateCloseDialog() {
        uploadingDialog?.closeDialog()
    }

    override fun recoverUpdateShowDialog() {
        uploadingDialog?.show()
    }

    /**
     * 展示抽屉
     */
    fun displayDrawer() {
        // The view is made visible before the animation starts, otherwise the slide would not be
        // seen.
        moreListView?.visibility = View.VISIBLE
        // The panel slides from one full display height above its place down to 0 over 200 ms. The
        // title cannot be clicked while it moves, which stops the drawer from being toggled again
        // mid-animation.
        val animator = ObjectAnimator.ofFloat(moreListView, "translationY", -DeviceConfig.displayHeightPixels().toFloat(), 0f)
        animator.duration = 200
        animator.interpolator = AccelerateInterpolator()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                titleView?.isClickable = false
            }

            override fun onAnimationEnd(animation: Animator) {
                titleView?.isClickable = true
            }

            override fun onAnimationCancel(animation: Animator) {
                titleView?.isClickable = true
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animator.start()
    }

    /**
     * 收起抽屉
     */
    fun hideDrawer() {
        // This is the opening slide in reverse. The panel stays visible while it moves and becomes
        // GONE only after the animation ends or is cancelled.
        val animator = ObjectAnimator.ofFloat(moreListView, "translationY", 0f, -DeviceConfig.displayHeightPixels().toFloat())
        animator.duration = 200
        animator.interpolator = AccelerateInterpolator()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                titleView?.isClickable = false
            }

            override fun onAnimationEnd(animation: Animator) {
                moreListView?.visibility = View.GONE
                titleView?.isClickable = true
            }

            override fun onAnimationCancel(animation: Animator) {
                moreListView?.visibility = View.GONE
                titleView?.isClickable = true
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animator.start()
    }
}
