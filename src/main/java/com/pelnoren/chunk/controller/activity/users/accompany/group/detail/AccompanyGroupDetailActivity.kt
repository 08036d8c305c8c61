/*
 * Shows one accompaniment playlist: a collapsing header with cover, blurred background, owner,
 * collect count and share and collect buttons, above a list of beats held by an AccompanyAdapter.
 * Views are bound in initViews and click listeners in initData. The presenter drives the screen by
 * calling the onReceived callbacks, which fill the header, pick the NestedStateFrameLayout state
 * and hand beats to the adapter. The app bar offset is turned into a 0..1 fraction that fades the
 * title, toolbar and action icons. showMore and mCollectNum are shared by the detail callback, the
 * scroll listener and the collect refresh.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.group.detail

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.FailReason
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseActivity
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupSongTemporary
import com.pelnoren.chunk.controller.adapter.accompany.AccompanyAdapter
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity
import com.pelnoren.chunk.model.room.MicQueueUserEntity
import com.pelnoren.chunk.model.user.UserAccompanyGroupDetailEntity
import com.pelnoren.glimage.impl.blur.GaussianBlurImage
import com.pelnoren.party.R
import java.io.Serializable
import kotlin.math.abs
import kotlin.math.max

/**
 * Implements the contract's IView. Every user action is forwarded to mPresenter, and the presenter
 * reports back through the override callbacks below.
 */
class AccompanyGroupDetailActivity : AbsAccompanyBaseActivity<AccompanyGroupDetailContract.IView,
        AccompanyGroupDetailContract.IPresenter, AccompanyGroupDetailContract.IModel>(),
    AccompanyGroupDetailContract.IView {

    /**
     * All view fields stay null until initViews binds them, so later code reaches them through
     * safe calls, or through !! where the view must already be bound.
     */
    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null
    private var refreshRecyclerView: RecyclerView? = null
    private var collapsingToolsBarLayout: CollapsingToolbarLayout? = null
    private var appBar: AppBarLayout? = null
    private var toolbar: Toolbar? = null
    private var flBackView: FrameLayout? = null
    private var tvAccompanyGroupDetailTitle: BaseTextView? = null
    private var imgAccompanyGroupBg: ImageView? = null
    private var imgAccompanyGroupCover: ImageView? = null
    private var tvAccompanyGroupName: BaseTextView? = null
    private var tvAccompanyGroupUserAvatar: ImageView? = null
    private var tvAccompanyGroupUserName: BaseTextView? = null
    private var tvAccompanyGroupCollectNum: BaseTextView? = null
    private var clAccompanyGroupShareAndCollect: ConstraintLayout? = null
    private var tvAccompanyGroupShare: BaseTextView? = null
    private var tvAccompanyGroupCollect: BaseTextView? = null
    private var nestedStateFrameLayout: NestedStateFrameLayout? = null
    private var imgEdit: ImageView? = null
    private var imgMore: ImageView? = null
    private var imgShare: ImageView? = null
    private var tvAccompanyGroupSongNum: BaseTextView? = null

    /**
     * Null until onReceivedInitAdapter runs, so the adapter-forwarding overrides at the end do
     * nothing before then.
     */
    private var mAdapter: AccompanyAdapter? = null
    /**
     * Count shown under the header: taken from the detail on load, then moved by one on each later
     * collect toggle.
     */
    private var mCollectNum = 0
    /**
     * Last absolute app bar offset; the offset listener ignores callbacks that repeat this value.
     */
    private var mVerticalOffset = 0
    /**
     * Assigned in initViews, and the permission callback at 135 reads it, so no permission result
     * may arrive before initViews has run.
     */
    private lateinit var mPermissionNoticeUtils: PermissionNoticeUtils

    /**
     * Routes clicks by comparing the clicked view with the stored fields. Avatar and name both
     * open the user, and the header share button and the toolbar share icon both call
     * accompanyGroupShare.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            when (v) {
                flBackView -> {
                    mPresenter.onHandleBackPressed()
                }

                tvAccompanyGroupShare -> mPresenter.accompanyGroupShare()

                tvAccompanyGroupCollect -> mPresenter.accompanyGroupCollect()

                imgShare -> mPresenter.accompanyGroupShare()

                imgMore -> mPresenter.showMore()

                imgEdit -> mPresenter.editGroup()

                tvAccompanyGroupUserName -> mPresenter.onClickUser()

                tvAccompanyGroupUserAvatar -> mPresenter.onClickUser()
            }
        }
    }

    /**
     * Cover options: exact scaling with the default group drawable as placeholder. setCoverBg also
     * blurs that same drawable when no bitmap is delivered.
     */
    private val mOptions: DisplayImageOptions =
        LoadImageUtils.getBuilder(R.drawable.library_group_img_default)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build()
    /**
     * Avatar options draw the portrait as a circle over the default head drawable.
     */
    private val mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
        .displayer(CircleBitmapDisplayer())
        .build()

    /**
     * Receives results from screens started through provideActivityLauncher. On RESULT_OK it reads
     * the temporary detail entity and resets the holder before passing the entity on, so a later
     * result cannot pick up the same entity. Any other result code leaves the holder untouched.
     */
    private val mStartActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode != RESULT_OK) {
                return@registerForActivityResult
            }
            AccompanyGroupSongTemporary.getDetailEntity().also { entity ->
                AccompanyGroupSongTemporary.resetDetail()
                if (entity != null) {
                    mPresenter.onNotifyAccompanyGroupDetail(entity)
                }
            }

        }

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the activity is started. The granted-permission map is posted as an event keyed by the hash
     * code of mPermissionNoticeUtils, so that instance's listener can receive it.
     */
    private val mActivityResultLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), it)
        }

    /**
     * 状态栏高度
     */
    private val mStatusBarHeight by lazy {
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            StatusBarUtil.getStatusBarHeight(this)
        } else {
            0
        }
    }

    companion object {
        /**
         * Starts the detail screen directly. The operate mode is stored by ordinal, so the
         * receiver has to map the int back by ordinal, and reordering AccompanyOperateEnum changes
         * its meaning. The casts pick the Parcelable and Serializable putExtra overloads. NEW_TASK
         * is added for contexts that are not activities, such as an application context, since
         * Android requires it there.
         */
        @JvmStatic
        fun open(
            context: Context, playlistId: String?, age: AccompanyGroupEnum,
            operateEnum: AccompanyOperateEnum, replaceSong: MicQueueUserEntity?
        ) {
            val intent = Intent(context, AccompanyGroupDetailActivity::class.java)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("id", playlistId)
            intent.putExtra("accompany_operate", operateEnum.ordinal)
            intent.putExtra("song_bean", replaceSong as Parcelable?)
            intent.putExtra("accompany_group_type", age as Serializable)
            context.startActivity(intent)
        }

        /**
         * Same extras as the overload above, but launches through the given launcher when there is
         * one, so the caller receives the activity result. Without a launcher it falls back to
         * startActivity.
         */
        @JvmStatic
        fun open(
            context: Context, playlistId: String?, age: AccompanyGroupEnum,
            operateEnum: AccompanyOperateEnum, replaceSong: MicQueueUserEntity?,
            mStartActivityLauncher: ActivityResultLauncher<Intent>? = null
        ) {
            val intent = Intent(context, AccompanyGroupDetailActivity::class.java)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("id", playlistId)
            intent.putExtra("accompany_operate", operateEnum.ordinal)
            intent.putExtra("song_bean", replaceSong as Parcelable?)
            intent.putExtra("accompany_group_type", age as Serializable)
            if (mStartActivityLauncher == null) {
                context.startActivity(intent)
            } else {
                mStartActivityLauncher.launch(intent)
            }
        }
    }

    override fun providePresenter(): AccompanyGroupDetailPresenter {
        return AccompanyGroupDetailPresenter()
    }

    override fun provideModel(): AccompanyGroupDetailModel {
        return AccompanyGroupDetailModel()
    }

    /**
     * Sets the status bar to translucent before inflating the layout, binds the views, then fits
     * the header around the status bar height.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true)
        setContentView(R.layout.activity_accompany_group_detail)
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout)
        collapsingToolsBarLayout = findViewById(R.id.collapsingToolsBarLayout)
        appBar = findViewById(R.id.appBar)
        // Starts fully expanded without animation, so the offset listener begins at offset 0.
        appBar?.setExpanded(true, false)
        toolbar = findViewById(R.id.toolbar)
        flBackView = findViewById(R.id.flBackView)

        // The cast needs flBackView to be a direct child of a CoordinatorLayout. Its margin
        // changes only when the status bar can be set, which matches mStatusBarHeight being
        // nonzero.
        val layoutParams = flBackView?.layoutParams as CoordinatorLayout.LayoutParams
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            layoutParams.topMargin = mStatusBarHeight
            flBackView?.layoutParams = layoutParams
        }

        tvAccompanyGroupDetailTitle = findViewById(R.id.tvAccompanyGroupDetailTitle)
        imgAccompanyGroupBg = findViewById(R.id.imgAccompanyGroupBg)
        imgAccompanyGroupCover = findViewById(R.id.imgAccompanyGroupCover)
        tvAccompanyGroupName = findViewById(R.id.tvAccompanyGroupName)
        tvAccompanyGroupUserAvatar = findViewById(R.id.tvAccompanyGroupUserAvatar)
        tvAccompanyGroupUserName = findViewById(R.id.tvAccompanyGroupUserName)
        tvAccompanyGroupCollectNum = findViewById(R.id.tvAccompanyGroupCollectNum)
        clAccompanyGroupShareAndCollect = findViewById(R.id.clAccompanyGroupShareAndCollect)
        tvAccompanyGroupShare = findViewById(R.id.tvAccompanyGroupShare)
        tvAccompanyGroupCollect = findViewById(R.id.tvAccompanyGroupCollect)
        nestedStateFrameLayout = findViewById(R.id.nestedStateFrameLayout)
        imgEdit = findViewById(R.id.imgEdit)
        imgMore = findViewById(R.id.imgMore)
        imgShare = findViewById(R.id.imgShare)
        refreshRecyclerView = findViewById(R.id.refreshRecyclerView)
        tvAccompanyGroupSongNum = findViewById(R.id.tvAccompanyGroupSongNum)

        mPermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher)

        //调整布局
        imgAccompanyGroupCover!!.also {
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            // Places the cover 58dp below the status bar, then gives it a 10dp outline through
            // ViewHelper. requestLayout applies the changed margin.
            layoutParams.topMargin = mStatusBarHeight + DipPxConversion.dip2px(it.context, 58f)
            ViewHelper.setViewOutline(
                it,
                DipPxConversion.dip2px(it.context, 10f),
                0
            )
            it.requestLayout()
        }

        toolbar?.setPadding(0, statusBarHeight, 0, 0)
        // Maps the collapse to a fraction. For example, if the layout is 900px tall, 70dp is 210px
        // and the status bar is 60px, the range is 630. An offset of 315 then gives 0.5: the title
        // and toolbar are halfway from transparent, the share and collect row is at alpha 0.5, and
        // because 0.5 is not below 0.5 the toolbar share icon shows.
        appBar?.addOnOffsetChangedListener { _, verticalOffset ->
            val offset = abs(verticalOffset)
            if (mVerticalOffset != offset) {
                mVerticalOffset = offset
                val totalMaxScrollRandge =
                    collapsingToolsBarLayout!!.height - (DipPxConversion.dip2px(70f) + mStatusBarHeight)
                // An offset of 0 is counted as 1, so a fully expanded bar gives a tiny nonzero
                // fraction rather than 0. Offsets at or beyond the range are clamped to 1.
                var precent = (if (mVerticalOffset == 0) 1 else mVerticalOffset) * 1f / totalMaxScrollRandge
                if (precent >= 1) {
                    precent = 1f
                }
                tvAccompanyGroupDetailTitle?.setTextColor(
                    CommonUtils.changeColor(
                        ContextCompat.getColor(
                            this,
                            R.color.transparent
                        ), ContextCompat.getColor(this, R.color.yc_80b), precent
                    )
                )
                toolbar?.setBackgroundColor(
                    CommonUtils.changeColor(
                        ContextCompat.getColor(
                            this,
                            R.color.transparent
                        ), ContextCompat.getColor(this, R.color.white), precent
                    )
                )
                clAccompanyGroupShareAndCollect?.alpha = 1 - precent
                // Below half collapse, edit and more show (only when showMore is true) and the
                // share icon hides. From half onward this flips, and the alphas below fade the two
                // groups against each other.
                if (precent < 0.5) {
                    if (showMore == true) {
                        imgMore?.visibility = View.VISIBLE
                        imgEdit?.visibility = View.VISIBLE
                    }
                    imgShare?.visibility = View.GONE
                } else {
                    if (showMore == true) {
                        imgMore?.visibility = View.GONE
                        imgEdit?.visibility = View.GONE
                    }
                    imgShare?.visibility = View.VISIBLE
                }
                imgShare?.alpha = precent
                imgMore?.alpha = 1 - precent
                imgEdit?.alpha = 1 - precent
                // The app bar turns white only when fully collapsed; any partial collapse keeps
                // the grey background.
                appBar?.setBackgroundColor(
                    if (precent == 1f) ContextCompat.getColor(
                        this,
                        R.color.white
                    ) else ContextCompat.getColor(
                        this,
                        R.color.color_f4f4f4
                    )
                )
            }
        }
        // Starts a cover load with no URL before any detail has arrived.
        // onReceivedGroupDetailSuccess calls setCoverBg again with the real cover.
        setCoverBg(null)
    }

    /**
     * Attaches the shared click router. A tap on the failed page switches to the loading state
     * before it asks the presenter to request the detail again.
     */
    override fun initData() {
        flBackView?.setOnClickListener(mOnBaseClickListener)
        imgEdit?.setOnClickListener(mOnBaseClickListener)
        imgMore?.setOnClickListener(mOnBaseClickListener)
        imgShare?.setOnClickListener(mOnBaseClickListener)
        imgAccompanyGroupCover?.setOnClickListener(mOnBaseClickListener)
        tvAccompanyGroupShare?.setOnClickListener(mOnBaseClickListener)
        tvAccompanyGroupCollect?.setOnClickListener(mOnBaseClickListener)
        tvAccompanyGroupUserAvatar?.setOnClickListener(mOnBaseClickListener)
        tvAccompanyGroupUserName?.setOnClickListener(mOnBaseClickListener)
        nestedStateFrameLayout?.also {it ->
            it.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    // loading state
                    it.setState(1)
                    mPresenter.requestAccompanyGroupDetail()
                }
            })
        }
    }

    /**
     * Builds the adapter for the given operate mode, and forwards each row action to the
     * presenter. onMoodRecord and toAccompanyDetail stop early when checkIsInSingOrGuess returns
     * true; the detail path passes false to that check. onCancelCollect does nothing here.
     */
    override fun onReceivedInitAdapter(operateEnum: AccompanyOperateEnum) {
        mAdapter = AccompanyAdapter(this, operateEnum)
            .apply {
                setAccompanyDataClickListener(object : AccompanyAdapter.IAccompanyDataClickListener {
                    override fun onRoomAccompanyClick(
                        songInfo: AccompanyInfo,
                        param: MicDuetParamEntity
                    ) {
                        mPresenter.onRoomAccompanyClick(songInfo, param)
                    }

                    override fun onAddHostMusic(songInfo: AccompanyInfo) {
                        mPresenter.onAddHostMusic(songInfo)
                    }

                    override fun openVip(vipOrigin: Int) {
                        mPresenter.openVip(vipOrigin)
                    }

                    override fun onMoodRecord(songInfo: AccompanyInfo) {
                        if (mPresenter.checkIsInSingOrGuess()) {
                            return
                        }
                        mPresenter.onMoodRecord(songInfo)
                    }

                    override fun onCollectAccompany(songInfo: AccompanyInfo, position: Int) {
                        mPresenter.onCollectAccompany(songInfo, position, "playlist")
                    }

                    override fun onCancelCollect(info: AccompanyInfo?) {}

                    override fun openAccompanySingTypeSelectPanel(songInfo: AccompanyInfo) {
                        mPresenter.openAccompanySingTypeSelectPanel(songInfo)
                    }

                    override fun toAccompanyDetail(songInfo: AccompanyInfo) {
                        if (mPresenter.checkIsInSingOrGuess(false)) {
                            return
                        }
                        mPresenter.toAccompanyDetail(songInfo)
                    }

                    override fun onRoomRestrictAddSong(songInfo: AccompanyInfo) {
                        mPresenter.onRoomRestrictAddSong(songInfo)
                    }

                    override fun onAddImportAccompanyToHostMusic(songInfo: AccompanyInfo) {
                        mPresenter.onAddImportAccompanyToHostMusic(songInfo)
                    }

                    override fun playOrPauseOriginal(songInfo: AccompanyInfo?) {
                        mPresenter.playOrPauseOriginal(songInfo)
                    }

                    override fun onRequestAccompanyInfo(info: AccompanyInfo) {
                        mPresenter.onRequestAccompanyInfo(info)
                    }
                })

            }
        refreshRecyclerView?.also {refreshRecyclerView->
            refreshRecyclerView.layoutManager = LinearLayoutManager(refreshRecyclerView.context, LinearLayoutManager.VERTICAL, false)
            refreshRecyclerView.adapter = mAdapter
        }
    }

    /**
     * Delegates without calling super, so only the presenter decides whether the screen closes.
     */
    override fun onBackPressed() {
        mPresenter.onHandleBackPressed()
    }

    /**
     * Hands the presenter the launcher at 121, so screens it opens report back into that callback.
     */
    override fun provideActivityLauncher(): ActivityResultLauncher<Intent> {
        return mStartActivityLauncher
    }


    /**
     * 是否显示“更多”按钮
     */
    private var showMore: Boolean? = false

    /**
     * Fills the header from the detail. It then shows either the empty state or the beats, with
     * the count label and the adapter mode chosen below.
     */
    override fun onReceivedGroupDetailSuccess(
        detail: UserAccompanyGroupDetailEntity,
        isCollect: Boolean
    ) {
        val user = detail.user
        // Holds the last expression of the run block, that is, BaseUserConfig's isLogin result for
        // the owner id combined with isCollect. It is null when the detail has no user. The owner
        // branch also dims the collect button to half alpha.
        val isCreator = user?.run {
            ImageLoader.ins().displayImage(
                portrait,
                tvAccompanyGroupUserAvatar,
                mAvatarOptions
            )
            tvAccompanyGroupUserName?.text = nickname
            if (userId == BaseUserConfig.ins().userIdInt) {
                showMore = true
                imgMore?.visibility = View.VISIBLE
                imgEdit?.visibility = View.VISIBLE
                tvAccompanyGroupCollect?.alpha = 0.5f
                tvAccompanyGroupCollect?.requestLayout()
            } else {
                imgMore?.visibility = View.GONE
                imgEdit?.visibility = View.GONE
                tvAccompanyGroupCollect?.alpha = 1f
                showMore = false
            }
            BaseUserConfig.ins().isLogin(userId) && isCollect
        }
        tvAccompanyGroupDetailTitle?.text = detail.name
        tvAccompanyGroupName?.text = detail.name
        // The count is seeded from the detail. The refresh call passes isFirst true, so it
        // restyles the button without moving the count. The collected look comes from
        // detail.isCollect equal to 1, not from the isCollect parameter.
        mCollectNum = detail.collectNum
        onReceivedRefreshAccompanyCollectStatus(
            true,
            detail.isCollect != null && detail.isCollect == 1
        )
        setCoverBg(detail.cover)
        // With no beats the song count label and the adapter data are left as they were.
        if (CollectionUtils.isEmpty(detail.beats)) {
            // empty state
            nestedStateFrameLayout?.state = 4
        } else {
            // content state
            nestedStateFrameLayout?.state = 3
            val size = detail.beats?.size ?: 0
            tvAccompanyGroupSongNum?.text = try {
                // Uses max(1, size) to choose the plural form while still formatting the real
                // size; for example, size 3 formats 3 with the form for 3. A format failure leaves
                // the label empty.
                resources.getQuantityString(R.plurals.local_song_num, max(1, size), size)
            } catch (e: IllegalStateException) {
                null
            }
            // The adapter gets the "collect" mode only when isCreator is exactly true; false and
            // null both take the plain setData.
            if (isCreator == true) {
                mAdapter?.setData(detail.beats, "collect")
            } else {
                mAdapter?.setData(detail.beats)
            }
        }
    }

    /**
     * Same plural rule as the song count. For example, number 0 picks the form for 1 but formats
     * 0. An IllegalStateException clears the text.
     */
    private fun setCollectNum(number: Int) {
        tvAccompanyGroupCollectNum?.text = try {
            tvAccompanyGroupCollectNum?.resources?.getQuantityString(
                R.plurals.share_accompany_group_collect_count, max(1, number), number
            )
        } catch (e: IllegalStateException) {
            null
        }
    }

    /**
     * Loads the cover into the cover view. When loading completes, it blurs the loaded bitmap, or
     * the decoded default drawable when none was delivered, and shows the result in the background
     * view from the process callback. Failed and cancelled loads leave the background unchanged.
     */
    private fun setCoverBg(url: String?) {
        ImageLoader.ins().displayImage(
            url,
            imgAccompanyGroupCover,
            mOptions,
            object : ImageLoadingListener {
                override fun onLoadingStarted(imageUri: String?, view: View?) {}

                override fun onLoadingFailed(
                    imageUri: String?,
                    view: View?,
                    failReason: FailReason?
                ) {
                }

                override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                    val image = loadedImage ?: BitmapFactory.decodeResource(
                        imgAccompanyGroupCover?.resources,
                        R.drawable.library_group_img_default
                    )
                    val gaussianBlurImage = GaussianBlurImage(90, 50f, 0.5f)
                    gaussianBlurImage.process(image, false) {
                        imgAccompanyGroupBg?.setImageBitmap(it)
                    }
                }

                override fun onLoadingCancelled(imageUri: String?, view: View?) {}
            })
    }

    /**
     * Clears showMore first. A base network error shows the failed page only while the adapter has
     * no items, so a failed reload keeps the existing list. A missing group switches to the
     * deleted view, and other error codes change nothing else.
     */
    override fun onReceivedGroupDetailFail(errno: Int, errMsg: String?) {
        showMore = false
        if (ErrorCodeConfig.hasBaseNetError(errno)) {
            if ((mAdapter?.norItemCount ?: 0) < 1) {
                // failed state
                nestedStateFrameLayout?.state = 2
            }
        } else if (errno == ErrorCodeConfig.ACCOMPANY_GROUP_IS_NO_EXIST) {
            onReceivedAccompanyGroupIsDeleted()
        }
    }

    /**
     * Inside run, layoutParams belongs to appBar. Setting its height to 0 after collapsing removes
     * the header area entirely. The share icon is hidden, the title cleared, and the empty state's
     * image and hint are replaced with the deleted-playlist versions.
     */
    override fun onReceivedAccompanyGroupIsDeleted() {
        //歌单已被创建者删除
        appBar?.run {
            setExpanded(false, false)
            imgShare?.visibility = View.GONE
            val layoutParams = layoutParams
            layoutParams.height = 0
            setLayoutParams(layoutParams)
        }
        tvAccompanyGroupDetailTitle?.text = ""
        nestedStateFrameLayout?.run {
            // empty state
            state = 4
            val ivEmpty = findViewById<ImageView>(R.id.ivEmpty)
            val tvEmptyHint = findViewById<BaseTextView>(R.id.tvEmptyHint)
            ivEmpty?.setImageResource(R.drawable.library_group_empty)
            tvEmptyHint?.setText(R.string.accompany_group_deleted_by_creator)
        }

    }

    /**
     * With isFirst the count is only shown; otherwise it moves by one, so 12 becomes 13 on collect
     * and 11 on uncollect. The button text and heart icon follow isCollect in both cases.
     */
    override fun onReceivedRefreshAccompanyCollectStatus(
        isFirst: Boolean,
        isCollect: Boolean
    ) {
        if (!isFirst) {
            if (isCollect) {
                mCollectNum++
            } else {
                mCollectNum--
            }
        }
        if (isCollect) {
            tvAccompanyGroupCollect?.setText(R.string.mood_pre_assembling_effect_collected)
            tvAccompanyGroupCollect?.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.public_icn_heart_main_40, 0, 0, 0
            )
        } else {
            tvAccompanyGroupCollect?.setText(R.string.user_collection)
            tvAccompanyGroupCollect?.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.public_icn_heart_80b_40, 0, 0, 0
            )
        }
        setCollectNum(mCollectNum)
    }

    /**
     * Drives only the swipe refresh indicator; the state layout is switched by the detail
     * callbacks.
     */
    override fun showLoading(show: Boolean) {
        swipeRefreshSmartMoreLayout?.setRefreshing(show)
    }

    /**
     * Runs the base handling first, then updates the matching row's play state in the adapter.
     */
    override fun onReceivePlayStartOrPause(beatId: Int, isPlay: Boolean) {
        super.onReceivePlayStartOrPause(beatId, isPlay)
        mAdapter?.onReceivePlayStartOrPause(beatId, isPlay)
    }

    /**
     * Base handling runs first; the adapter then refreshes the row with this beat id.
     */
    override fun notifyItemChangeById(beatId: Int) {
        super.notifyItemChangeById(beatId)
        mAdapter?.notifyItemChangedById(beatId)
    }

    /**
     * Base handling runs first, then the adapter is notified across its full item count.
     */
    override fun notifyDataChange() {
        super.notifyDataChange()
        mAdapter?.notify(mAdapter!!.itemCount);
    }
}
