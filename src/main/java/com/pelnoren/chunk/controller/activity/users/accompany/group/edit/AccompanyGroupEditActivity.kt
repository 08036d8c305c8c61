/*
 * An Android screen for editing one accompaniment group: a collapsing header shows a blurred
 * cover, the group name, the owner, and counts, and below it is a song list whose rows can be
 * reordered by dragging. It follows MVP. Clicks and adapter callbacks go to mPresenter, and the
 * presenter drives the view back through the onReceived* methods. Song edits are also mirrored
 * into the shared AccompanyGroupSongTemporary store. The open helpers seed that store before
 * launch, and the screen writes deletions and drag reorders back to it. initData dereferences with
 * !! the views that initViews looks up, so it depends on initViews having run first.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.group.edit

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.FailReason
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DialogUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupSongTemporary
import com.pelnoren.chunk.controller.adapter.accompany.AccompanyGroupSongAdapter
import com.pelnoren.chunk.controller.album.camera.CameraActivity
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity
import com.pelnoren.chunk.controller.dialog.user.ChangeAccompanyGroupDialogFragment
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.UserAccompanyGroupDetailEntity
import com.pelnoren.glimage.impl.blur.GaussianBlurImage
import com.pelnoren.party.R
import java.util.ArrayList
import java.util.Collections
import kotlin.math.abs

/**
 * @description 伴奏组编辑
 */
class AccompanyGroupEditActivity : BaseMVPFrameActivity<AccompanyGroupEditContract.IPresenter, AccompanyGroupEditContract.IModel>(),
    AccompanyGroupEditContract.IView {
    /**
     * 全局协调布局
     */
    private var mNsfAccompanyGroupEditRoot: NestedStateFrameLayout? = null

    /**
     * AppBar布局
     */
    private var mAblAccompanyGroupEdit: AppBarLayout? = null

    /**
     * 伴奏组头布局父布局
     */
    private var mClAccompanyGroupHead: ConstraintLayout? = null

    /**
     * 折叠布局
     */
    private var mCtlAccompanyGroupEdit: CollapsingToolbarLayout? = null

    /**
     * 标题栏
     */
    private var mTlAccompanyGroupEditToolbar: Toolbar? = null

    /**
     * toolbar返回键
     */
    private var mFlAccompanyGroupEditBackView: FrameLayout? = null

    /**
     * toolbar右侧按钮
     */
    private var mFlAccompanyGroupEditRightView: FrameLayout? = null

    /**
     * toolbar右侧按钮Text
     */
    private var mIvAccompanyGroupEditComplete: BaseTextView? = null

    /**
     * toolbar标题
     */
    private var mTvAccompanyGroupEditTitle: BaseTextView? = null

    /**
     * 顶部伴奏组背景
     */
    private var mIvAccompanyGroupBg: ImageView? = null

    /**
     * 顶部伴奏组背景的半透遮罩层
     */
    private var mIvAccompanyGroupBgMask: ImageView? = null

    /**
     * 顶部伴奏组封面
     */
    private var mIvAccompanyGroupCover: ImageView? = null

    /**
     * 更换封面图标
     */
    private var mIvAccompanyGroupEditIcon: ImageView? = null

    /**
     * 伴奏组名称
     */
    private var mTvAccompanyGroupName: BaseTextView? = null

    /**
     * 伴奏组头像
     */
    private var mTvAccompanyGroupUserAvatar: ImageView? = null

    /**
     * 伴奏组昵称
     */
    private var mTvAccompanyGroupUserName: BaseTextView? = null

    /**
     * 收藏总数
     */
    private var mTvAccompanyGroupCollectNum: BaseTextView? = null

    /**
     * 伴奏组歌曲总量
     */
    private var mTvAccompanyGroupSongNum: BaseTextView? = null

    /**
     * 添加伴奏
     */
    private var mTvAccompanyGroupAddSong: BaseTextView? = null


    /**
     * 是否已展开过AppBar
     */
    private var isOperateExpand: Boolean = false


    /**
     * recyclerView
     */
    internal var mRvpAccompanyGroupEdit: RecyclerView? = null

    /**
     * 修改伴奏组名称弹窗
     */
    private var mChangeAccompanyDialog: ChangeAccompanyGroupDialogFragment? = null

    /**
     * 封面图片 Options
     */
    private val mOptions: DisplayImageOptions =
        LoadImageUtils.getBuilder(R.drawable.library_group_img_default)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build()

    /**
     * 用户头像 Options
     */
    private val mAvatarOptions: DisplayImageOptions =
        LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(CircleBitmapDisplayer())
            .build()

    /**
     * Any activity launched through this launcher makes the presenter re-sync its data when it
     * returns, whatever the result code. The presenter gets the launcher through
     * startActivityLauncher.
     */
    private val mStartActivityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { mPresenter.synchronousData() }

    /**
     * 权限申请
     */
    private val mActivityResultLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result: Map<String, Boolean> ->
            EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result)
        }
    /**
     * Permission results are broadcast through EventProxy keyed by this instance's hashCode, so
     * the instance built in initViews must stay the one in use. Reading it before initViews throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPermissionNoticeUtils: PermissionNoticeUtils

    /**
     * 状态栏高度
     */
    private val mStatusBarHeight: Int by lazy {
        // Evaluates to 0 when the status bar cannot be made translucent, so the cover margin below
        // then only adds the fixed gap.
        if (StatusBarUtil.isAbleToSetStatusBar()) StatusBarUtil.getStatusBarHeight(this) else 0
    }

    /**
     * Last absolute AppBar offset seen. Repeated callbacks with the same offset are skipped, so
     * the colors are only recomputed on real movement.
     */
    private var mVerticalOffset: Int = 0

    /**
     * 适配器
     */
    private val mAdapter: AccompanyGroupSongAdapter by lazy {
        // Created lazily on first use, either by initData or by the drag callback.
        AccompanyGroupSongAdapter().apply {
            setAccompanyDataClickListener(object :
                AccompanyGroupSongAdapter.IAccompanyDataClickListener {
                override fun onAccompanyPlayOrPause(info: AccompanyInfo) {
                    mPresenter.playOrPauseOriginal(info)
                }

                // Long-press dragging is turned off in mTouchHelper, so a drag only starts here
                // from the adapter's handle callback. If no view holder is bound at that position,
                // for example when the row is off screen, nothing happens.
                override fun onAccompanyDrag(info: AccompanyInfo, position: Int) {
                    mRvpAccompanyGroupEdit?.findViewHolderForAdapterPosition(position)?.apply {
                        mTouchHelper.startDrag(this)
                    }
                }

                override fun onAccompanyCancel(info: AccompanyInfo) {

                }

                override fun onAccompanyAdd(info: AccompanyInfo) {
                }

                // The removal only runs after the user confirms in the dialog. On confirm, both
                // the presenter and the temporary store drop the song, keeping the two in step.
                override fun onDeleteCollect(info: AccompanyInfo) {
                    DialogHint.make(
                        DialogConfig.Type.Cancelable, 1, this@AccompanyGroupEditActivity,
                        R.string.accompany_group_remove_songs_from_group,
                        R.string.remove, {
                            mPresenter.removeAccompany(info)
                            AccompanyGroupSongTemporary.removeData(info)
                        },
                        R.string.cancel, null
                    ).show()
                }
            })
        }
    }

    /**
     * RecyclerView拖拽事件
     */
    internal val mTouchHelper: ItemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Rows may only be dragged up or down, and the swipe flags are 0, so onSwiped is never
            // triggered.
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Successive onMove calls swap the dragged row with each target in the backing list
            // and then animate the move. For example, dragging row 0 down past rows 1 and 2 gives
            // swaps (0,1) then (1,2), which leaves the original first song at index 2.
            val fromPosition: Int = viewHolder.absoluteAdapterPosition
            val toPosition: Int = target.absoluteAdapterPosition
            mAdapter.datas?.let { dataList ->
                Collections.swap(dataList, fromPosition, toPosition)
                mRvpAccompanyGroupEdit?.adapter?.notifyItemMoved(fromPosition, toPosition)
            }
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }

        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        // Runs when the drag ends. It stops any leftover item animation and refreshes the adapter,
        // then hands the reordered list to the temporary store, so the stored order matches what
        // is on screen.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            viewHolder.itemView.animation?.cancel()
            mAdapter.notify(mAdapter.itemCount)
            super.clearView(recyclerView, viewHolder)
            AccompanyGroupSongTemporary.setDefaultDataByDrag(mAdapter.datas)
        }
    })

    override fun providePresenter(): AccompanyGroupEditPresenter {
        return AccompanyGroupEditPresenter()
    }

    override fun provideModel(): AccompanyGroupEditModel {
        return AccompanyGroupEditModel()
    }

    /**
     * Binds every view and sets up the header layout, the toolbar padding, and the scroll-driven
     * colors. The cover load is started last.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true)
        setContentView(R.layout.activity_accompany_group_edit)
        mCtlAccompanyGroupEdit = findViewById(R.id.mCtlAccompanyGroupEdit)
        mAblAccompanyGroupEdit = findViewById(R.id.mAblAccompanyGroupEdit)
        mTlAccompanyGroupEditToolbar = findViewById(R.id.mTlAccompanyGroupEditToolbar)
        mFlAccompanyGroupEditBackView = findViewById(R.id.mFlAccompanyGroupEditBackView)
        mTvAccompanyGroupEditTitle = findViewById(R.id.mTvAccompanyGroupEditTitle)
        mFlAccompanyGroupEditRightView = findViewById(R.id.mFlAccompanyGroupEditRightView)
        mIvAccompanyGroupEditComplete = findViewById(R.id.mIvAccompanyGroupEditComplete)
        mIvAccompanyGroupBg = findViewById(R.id.mIvAccompanyGroupBg)
        mIvAccompanyGroupBgMask = findViewById(R.id.mIvAccompanyGroupBgMask)
        mIvAccompanyGroupCover = findViewById(R.id.mIvAccompanyGroupCover)
        mIvAccompanyGroupEditIcon = findViewById(R.id.mIvAccompanyGroupEditIcon)
        mTvAccompanyGroupName = findViewById(R.id.mTvAccompanyGroupName)
        mTvAccompanyGroupUserAvatar = findViewById(R.id.mTvAccompanyGroupUserAvatar)
        mTvAccompanyGroupUserName = findViewById(R.id.mTvAccompanyGroupUserName)
        mTvAccompanyGroupCollectNum = findViewById(R.id.mTvAccompanyGroupCollectNum)
        mClAccompanyGroupHead = findViewById(R.id.mClAccompanyGroupHead)
        mTvAccompanyGroupSongNum = findViewById(R.id.mTvAccompanyGroupSongNum)
        mTvAccompanyGroupAddSong = findViewById(R.id.mTvAccompanyGroupAddSong)
        mNsfAccompanyGroupEditRoot = findViewById(R.id.mNsfAccompanyGroupEditRoot)
        mRvpAccompanyGroupEdit = findViewById(R.id.mRvpAccompanyGroupEdit)
        // Wraps the permission launcher so the permission dialogs in onReceivedPortraitDialog can
        // request permissions through it.
        mPermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher)
        mIvAccompanyGroupEditIcon!!.visibility = View.VISIBLE
        mIvAccompanyGroupEditComplete!!.visibility = View.VISIBLE
        val drawable: Drawable? = ContextCompat.getDrawable(
            mTvAccompanyGroupName!!.context,
            R.drawable.public_icn_revise_80b_30
        )
        // setCompoundDrawables draws using the drawable's own bounds, so the edit icon is sized
        // here to 15dp square before being attached to the right side of the name.
        drawable?.setBounds(
            0,
            0,
            DipPxConversion.dip2px(mTvAccompanyGroupName!!.context, 15F),
            DipPxConversion.dip2px(mTvAccompanyGroupName!!.context, 15F)
        )
        mTvAccompanyGroupName!!.setCompoundDrawables(null, null, drawable, null)


        (mIvAccompanyGroupCover!!.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Places the cover 58dp below the status bar height computed above, so it stays clear
            // of the toolbar.
            topMargin = mStatusBarHeight + DipPxConversion.dip2px(mIvAccompanyGroupCover!!.context, 58F)
        }
        ViewHelper.setViewOutline(
            mIvAccompanyGroupCover!!,
            DipPxConversion.dip2px(mIvAccompanyGroupCover!!.context, 10F),
            0
        )
        // The margin was changed directly on the existing LayoutParams, so a layout pass is
        // requested for it to take effect.
        mIvAccompanyGroupCover!!.requestLayout()

        // Pads the toolbar by the status bar height because the status bar was made translucent at
        // the start of initViews.
        mTlAccompanyGroupEditToolbar!!.setPadding(0, getStatusBarHeight(), 0, 0)

        // The toolbar fades from transparent to white as the header collapses. Alpha is the offset
        // divided by the collapsing layout height minus dp100, capped at 1. For example, with a
        // height of 500px and dp100 of 300px, an offset of 50 gives 0.25 and any offset of 200 or
        // more gives 1. An offset of 0 is treated as 1, giving a near-transparent 0.005. The
        // AppBar turns white only at full opacity and is light grey otherwise.
        mAblAccompanyGroupEdit!!.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset: Int ->
            val realVerticalOffset: Int = abs(verticalOffset)
            if (mVerticalOffset != realVerticalOffset) {
                mVerticalOffset = realVerticalOffset
                val offsetY: Int = if (realVerticalOffset == 0) 1 else realVerticalOffset
                val rvV: Float = 1.0F * offsetY / (mCtlAccompanyGroupEdit!!.height - dp100)
                val alpha = if (rvV >= 1) 1.0F else rvV
                mTlAccompanyGroupEditToolbar?.setBackgroundColor(
                    CommonUtils.changeColor(
                        ContextCompat.getColor(
                            this,
                            R.color.transparent
                        ),
                        ContextCompat.getColor(this, R.color.white), alpha
                    )
                )
                mAblAccompanyGroupEdit?.setBackgroundColor(
                    if (alpha == 1f) ContextCompat.getColor(
                        this,
                        R.color.white
                    ) else ContextCompat.getColor(this, R.color.color_f4f4f4)
                )
            }
        })
        // Requests a load with a null URL before any detail arrives. Whenever onLoadingComplete
        // fires without a bitmap, it falls back to the default cover for the blurred background.
        onReceivedReloadCover(null)
    }

    /**
     * Every clickable header view shares mOnBaseClickListener. The failed page retries the detail
     * request, and the empty page opens the add-song flow.
     */
    override fun initData() {
        mFlAccompanyGroupEditBackView!!.setOnClickListener(mOnBaseClickListener)
        mFlAccompanyGroupEditRightView!!.setOnClickListener(mOnBaseClickListener)
        mIvAccompanyGroupCover!!.setOnClickListener(mOnBaseClickListener)
        mTvAccompanyGroupAddSong!!.setOnClickListener(mOnBaseClickListener)
        mTvAccompanyGroupName!!.setOnClickListener(mOnBaseClickListener)
        mNsfAccompanyGroupEditRoot!!.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                mPresenter.requestAccompanyGroupDetail()
            }
        })
        mNsfAccompanyGroupEditRoot!!.setEmptyPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                mPresenter.openAddAccompany()
            }
        })
        // If the list view is missing, the adapter and touch helper are never attached, but the
        // click listeners above are already set.
        val rvp: RecyclerView = mRvpAccompanyGroupEdit ?: return
        // The operate enum is given to the adapter before it is attached, so the first bind
        // already uses it.
        mAdapter.setOperateEnum(mPresenter.getOperateEnum())
        mTouchHelper.attachToRecyclerView(rvp)
        rvp.layoutManager = LinearLayoutManager(rvp.context, LinearLayoutManager.VERTICAL, false)
        rvp.adapter = mAdapter
    }

    /**
     * 事件监听
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        // Dispatches by view identity against the bound fields. A click on any other view is
        // ignored.
        override fun onBaseClick(v: View?) {
            when (v) {
                mFlAccompanyGroupEditBackView -> {
                    onBackPressed()
                }
                mFlAccompanyGroupEditRightView -> {
                    mPresenter.onChangeAccompanyGroup()
                }

                mIvAccompanyGroupCover -> {
                    mPresenter.onShowPortraitDialog()
                }
                mTvAccompanyGroupAddSong -> {
                    mPresenter.openAddAccompany()
                }
                mTvAccompanyGroupName -> {
                    mPresenter.showChangeNameAccompanyGroupDialog()
                }
            }
        }
    }

    /**
     * super.onBackPressed is not called, so whether and how the screen closes is decided entirely
     * by the presenter.
     */
    override fun onBackPressed() {
        mPresenter.onHandleBackPressed()
    }

    override fun startActivityLauncher(): ActivityResultLauncher<Intent> {
        return mStartActivityLauncher
    }

    /**
     * The empty layout is set before the state is switched, so the empty page uses this layout.
     */
    override fun onReceivedShowEmpty() {
        mNsfAccompanyGroupEditRoot?.apply {
            setEmptyRes(R.layout.mood_accompany_group_edit_empty)
            setState(4)
        }
        mFlAccompanyGroupEditRightView?.visibility = View.VISIBLE

        // Whichever of empty, fail, or success arrives first expands the AppBar once. Later
        // results leave a collapse done by the user alone.
        if (!isOperateExpand) {
            isOperateExpand = true
            mAblAccompanyGroupEdit?.setExpanded(true)
        }
    }

    /**
     * Only switches the state page. The expand flag and the right button are left untouched.
     */
    override fun onReceivedShowLoading() {
        mNsfAccompanyGroupEditRoot?.setState(1)
    }

    /**
     * Unlike empty and success, a failure does not reveal the right-hand toolbar button.
     */
    override fun onReceivedShowFail() {
        mNsfAccompanyGroupEditRoot?.setState(2)
        if (!isOperateExpand) {
            isOperateExpand = true
            mAblAccompanyGroupEdit?.setExpanded(true)
        }
    }

    override fun onReceivedShowSuccess() {
        mNsfAccompanyGroupEditRoot?.setState(3)
        mFlAccompanyGroupEditRightView?.visibility = View.VISIBLE
        if (!isOperateExpand) {
            isOperateExpand = true
            mAblAccompanyGroupEdit?.setExpanded(true)
        }
    }

    /**
     * A null user leaves the avatar and nickname as they were, and a null name leaves the title
     * unchanged. The songsNum parameter is not read here, because the song count comes from the
     * adapter instead.
     */
    override fun onReceivedBindDetail(
        name: String?,
        user: BaseUserEntity?,
        collectNum: Int,
        songsNum: Int
    ) {
        user?.let { bean->
            ImageLoader.ins().displayImage(
                bean.portrait,
                mTvAccompanyGroupUserAvatar,
                mAvatarOptions
            )
            mTvAccompanyGroupUserName?.text = bean.nickname
        }
        name?.let {
            onReceivedReNameIsDif(it)
        }
        // The plural form is chosen with a quantity of at least 1 while the real count is
        // formatted. So 0 collects selects the same form as 1 but still prints 0. If the lookup
        // throws IllegalStateException, the text is cleared to null.
        mTvAccompanyGroupCollectNum?.text = try {
            mTvAccompanyGroupCollectNum!!.resources.getQuantityString(
                R.plurals.share_accompany_group_collect_count,
                1.coerceAtLeast(collectNum),
                collectNum
            )
        } catch (e: IllegalStateException) {
            null
        }
    }

    override fun onReceivedAdapterData(mDataLists: ArrayList<AccompanyInfo>?) {
        mAdapter.setData(mDataLists)
        // Counts what the adapter holds after setData rather than the list passed in, using the
        // same at-least-1 plural rule.
        mTvAccompanyGroupSongNum?.text = try {
            mTvAccompanyGroupSongNum!!.resources.getQuantityString(
                R.plurals.local_song_num,
                1.coerceAtLeast(mAdapter.itemCount),
                mAdapter.itemCount
            )
        } catch (e: IllegalStateException) {
            null
        }
    }

    override fun onReceivedAdapterRemoveData(info: AccompanyInfo) {
        mAdapter.removeData(info)
        // Recomputes the count after the removal, so it matches the list on screen.
        mTvAccompanyGroupSongNum?.text = try {
            mTvAccompanyGroupSongNum!!.resources.getQuantityString(
                R.plurals.local_song_num,
                1.coerceAtLeast(mAdapter.itemCount),
                mAdapter.itemCount
            )
        } catch (e: IllegalStateException) {
            null
        }
    }

    /**
     * Always overwrites the title and returns whether the previous text differed. For example, "A"
     * replaced by "A" returns false, and "A" replaced by "B" returns true. If the title view is
     * missing, it returns false.
     */
    override fun onReceivedReNameIsDif(name: String?): Boolean {
        var isDif: Boolean = false
        mTvAccompanyGroupName?.let {
            isDif = it.text.toString() != name
            it.text = name
        }
        return isDif
    }

    /**
     * Loads the cover into the header image. Only a completed load refreshes the blurred
     * background, so failed and cancelled loads leave the previous background in place.
     */
    override fun onReceivedReloadCover(url: String?) {
        ImageLoader.ins()
            .displayImage(url, mIvAccompanyGroupCover, mOptions, object : ImageLoadingListener {
            override fun onLoadingStarted(imageUri: String?, view: View?) {}
            override fun onLoadingFailed(
                imageUri: String?,
                view: View?,
                failReason: FailReason?
            ) {

            }

            override fun onLoadingComplete(
                imageUri: String?,
                view: View?,
                loadedImage: Bitmap?
            ) {
                // 高斯模糊处理
                val blurBitmap: Bitmap? = loadedImage ?: BitmapFactory.decodeResource(
                    mIvAccompanyGroupCover?.resources,
                    R.drawable.library_group_img_default
                )
                // The blur result arrives in a callback, and only there is it set on the
                // background view.
                GaussianBlurImage(90, 50F, 0.5F).process(blurBitmap, false) {
                    mIvAccompanyGroupBg?.setImageBitmap(it)
                }
            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) {}
        })
    }

    /**
     * Forwards play state to the adapter, which is keyed by beatId.
     */
    override fun onReceivePlayStartOrPause(beatId: Int, isPlay: Boolean) {
        mAdapter.onReceivePlayStartOrPause(beatId, isPlay)
    }

    /**
     * The dialog is prefilled with the name currently shown, and typed input is trimmed before it
     * reaches the presenter. The dialog is kept in a field so the later cancel-loading and dismiss
     * calls can reach it.
     */
    override fun onReceivedShowChangeNameAccompanyGroupDialog() {
        val nameStr: String? = mTvAccompanyGroupName?.text?.toString()

        mChangeAccompanyDialog = ChangeAccompanyGroupDialogFragment.newInstanceChangeAccompanyGroupName(this, nameStr,
            object : ChangeAccompanyGroupDialogFragment.OnInputAccompanyGroupListener{
                override fun onInputStr(str: String) {
                    mPresenter.onChangeAccompanyGroupName(str.trim())
                }
            }
        )
        DialogHint.make(mChangeAccompanyDialog!!).show()
    }

    override fun onReceivedShowChangeNameAccompanyGroupCancelLoading() {
        mChangeAccompanyDialog?.cancelLoading()
    }

    /**
     * Uses dismissAllowingStateLoss so dismissing does not throw after state has been saved. The
     * field is then cleared, so later cancelLoading calls do nothing.
     */
    override fun onReceivedShowChangeNameAccompanyGroupDialogDismiss() {
        mChangeAccompanyDialog?.dismissAllowingStateLoss()
        mChangeAccompanyDialog = null
    }

    /**
     * Offers two sources, the camera and the local album. Each one first goes through the
     * permission dialog and only launches when permission is granted. Both pass the same max,
     * type, and id extras and request code 1012 via startActivityForResult, so their results do
     * not come back through mStartActivityLauncher.
     */
    override fun onReceivedPortraitDialog(playlistId: String?) {
        OperatorTable.make(OperatorConfig.Type.One, this)
            .addItems(
                OperatorConfig.OneItem<Any>(getString(R.string.friend_circle_cover_type_camera))
                    .setAction {
                        try {
                            // Stops before showing a permission dialog if the activity is already
                            // finishing.
                            if (isFinishing) return@setAction
                            mPermissionNoticeUtils.showDialogOfNew(
                                this,
                                PermissionsTypeV2.CAMERA_UPLOAD_AVATAR,
                                object : SimpleIonDialogClickListener() {
                                    override fun onPermissionResult(
                                        hasPermissions: Boolean,
                                        typeV2: PermissionsTypeV2?,
                                        intervalTime: Long
                                    ) {
                                        if (hasPermissions) {
                                            try {
                                                val intent: Intent = Intent()
                                                intent.setClass(
                                                    this@AccompanyGroupEditActivity,
                                                    CameraActivity::class.java
                                                )
                                                intent.putExtra("max", 1)
                                                intent.putExtra("type", 14)
                                                intent.putExtra("id", playlistId)
                                                startActivityForResult(intent, 1012)
                                            } catch (e: Exception) {
                                                DialogUtil.showWarningDlg(
                                                    this@AccompanyGroupEditActivity,
                                                    getString(R.string.photo_camera_fail_auth)
                                                )
                                            }
                                        }
                                    }
                                    override fun onDismiss() {}
                                }
                            )
                        } catch (e: Exception) {
                            // Any exception while asking for the camera permission shows the
                            // camera-failure warning instead.
                            DialogUtil.showWarningDlg(
                                this@AccompanyGroupEditActivity,
                                getString(R.string.photo_camera_fail_auth)
                            )
                        }
                    }.showSelected(false),
                OperatorConfig.OneItem<Any>(getString(R.string.friend_circle_cover_type_local))
                    .setAction {
                        // Unlike the camera option, this call is not wrapped, so only the launch
                        // itself is guarded.
                        mPermissionNoticeUtils.showDialogOfNew(
                            this,
                            PermissionsTypeV2.STORAGE_UPLOAD_AVATAR,
                            object : SimpleIonDialogClickListener() {
                                override fun onPermissionResult(
                                    hasPermissions: Boolean,
                                    typeV2: PermissionsTypeV2?,
                                    intervalTime: Long
                                ) {
                                    if (hasPermissions) {
                                        try {
                                            val intent = Intent()
                                            intent.setClass(
                                                this@AccompanyGroupEditActivity,
                                                LocalAlbumActivity::class.java
                                            )
                                            intent.putExtra("max", 1)
                                            intent.putExtra("type", 14)
                                            intent.putExtra("id", playlistId)
                                            startActivityForResult(intent, 1012)
                                        } catch (e: java.lang.Exception) {
                                            DialogUtil.showWarningDlg(
                                                this@AccompanyGroupEditActivity,
                                                getString(R.string.photo_album_fail)
                                            )
                                        }
                                    }
                                }

                                override fun onDismiss() {}

                            })
                    }.showSelected(false)
            ).show()
    }

    /**
     * A non-cancelable loading dialog at priority -1, dismissed by
     * onReceivedDismissLoadingInstructions, which passes the same priority value.
     */
    override fun onReceivedDisplayLoadingInstructions() {
        DialogHint.makeLoadingDialog(this)
            .priority(-1)
            .redefineCancelable(false)
            .redefineCancelableOutsideTouch(false).show()
    }

    override fun onReceivedDismissLoadingInstructions() {
        DialogHint.hideBelowPriority(this, -1)
    }

    companion object {

        /**
         * Computed once with no Context, when the companion is first used. It is used as the pixel
         * offset in the toolbar fade.
         */
        private val dp100: Int = DipPxConversion.dip2px(100F)

        /**
         * 普通进入
         */
        @JvmStatic
        fun open(context: Context, playlistId: String?, age: AccompanyGroupEnum,
            operateEnum: AccompanyOperateEnum, userAccompanyGroupDetail: UserAccompanyGroupDetailEntity?
        ){
            // The detail is stored before launch, so the new screen reads its initial data from
            // the shared store rather than from the Intent.
            AccompanyGroupSongTemporary.setDetailEditEntity(userAccompanyGroupDetail)
            val intent: Intent = Intent(context, AccompanyGroupEditActivity::class.java)

            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("id", playlistId)
            intent.putExtra("accompany_group_type", age)
            // The operate enum travels as its ordinal, so the receiver must map it back by
            // position. Reordering AccompanyOperateEnum changes the meaning of these extras.
            intent.putExtra("accompany_operate", operateEnum.ordinal)
            context.startActivity(intent)
        }

        /**
         * 返回回调进入
         * @param playlistId 伴奏组id
         * @param age 伴奏组类型
         * @param operateEnum 伴奏组操作来源
         * @param userAccompanyGroupDetail 伴奏组初始数据
         * @param mStartActivityLauncher 返回回调
         */
        @JvmStatic
        fun open(context: Context, playlistId: String?, age: AccompanyGroupEnum,
            operateEnum: AccompanyOperateEnum, userAccompanyGroupDetail: UserAccompanyGroupDetailEntity?,
            mStartActivityLauncher: ActivityResultLauncher<Intent>? = null, needScroll: Boolean = false){

            // A call with only the five leading arguments resolves to the first overload, because
            // Kotlin prefers the candidate that needs no defaults. So needScroll and the launcher
            // can only be supplied through this overload.
            AccompanyGroupSongTemporary.setDetailEditEntity(userAccompanyGroupDetail)
            val intent: Intent = Intent(context, AccompanyGroupEditActivity::class.java)

            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("id", playlistId)
            intent.putExtra("accompany_group_type", age)
            intent.putExtra("accompany_operate", operateEnum.ordinal)
            intent.putExtra("key_1",needScroll)
            // With no launcher, the screen is started without any result callback. With one, the
            // caller's result callback fires when this screen returns.
            if(mStartActivityLauncher== null){
                context.startActivity(intent)
            }else{
                mStartActivityLauncher?.launch(intent)
            }
        }

    }

}
