/*
 * Shows the information tab of a user's home page: views are looked up once in onInitViews, then
 * onRequestUserInfo fills them from a UserInformationEntity. It fills constellation, signature,
 * location, personality and interest tags, an album and relationship pager, a grid of decoration
 * counts, a CP panel and a family card. Every clickable part shares one OnBaseClickListener, which
 * routes by view id to the presenter, while the host activity is reached through
 * OnUserHomeInfoListener. The isCreate flag is set only after all views exist and gates the CP
 * refresh. mFont and coupleTokenId carry state from one data refresh to the next.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.info

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.location.LocationUtil
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.SpanFormatter
import com.pelnoren.chunk.app.utils.getQuantityAnnotationText
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.app.widget.textview.MarqueeTextView
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Activity
import com.pelnoren.chunk.controller.activity.users.home.adapter.UserHomeInfoAlbumAndRelationshipAdapter
import com.pelnoren.chunk.controller.adapter.users.info.UserInfoInterestItemsAdapter
import com.pelnoren.chunk.controller.adapter.users.info.UserInfoInterestTagsHolder
import com.pelnoren.chunk.controller.adapter.users.info.UserLabelItemsAdapter
import com.pelnoren.chunk.controller.album.info.AlbumImageLocationProviderRecyclerViewImpl
import com.pelnoren.chunk.controller.album.preview.PreviewTransformHolder
import com.pelnoren.chunk.model.cp.IMementoLoadListener
import com.pelnoren.chunk.model.cp.MementoLoadInfo
import com.pelnoren.chunk.model.cp.MementoLoadManager
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.chunk.model.family.GroupRoleEntity
import com.pelnoren.chunk.model.family.UserFamilyCounterEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.InterestEntity
import com.pelnoren.chunk.model.room.TagItemEntity
import com.pelnoren.chunk.model.room.UserInformationEntity
import com.pelnoren.chunk.model.user.ZodiacEnum
import com.pelnoren.chunk.model.user.couple.UserCoupleInfo
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlin.jvm.JvmStatic

/**
 * MVP view for the info tab. The presenter and model come from providePresenter and provideModel.
 * Expand and collapse of the tag sections is tracked by the presenter (labelIsOpen,
 * interestIsOpen), and this class only redraws for the state it is given.
 */
class UserHomeInfoFragment : BaseMVPFrameFragment2<UserHomeInfoContract.IPresenter, UserHomeInfoContract.IModel>(),
    UserHomeInfoContract.IView {
    // 头部信息
    private var mSflUserHomeInfoStateView: StateFrameLayout? = null

    /**
     * Any scroll of this container fires EventProxy event 71; the listener passes no scroll
     * offsets along.
     */
    private var mNsvUserHomeInfoView: NestedScrollView? = null

    /**
     * The two page dots of mRvUserHomeInfoView. When the pager stops, the one for the current page
     * gets color_ff583c and the other gets yc_20b.
     */
    internal var mIndicatorView1: CircleImageView? = null
    internal var mIndicatorView2: CircleImageView? = null

    /**
     * Five-column grid of decoration counts. Its spacing comes from the item decoration added in
     * onInitViews and its adapter is rebuilt on each data refresh.
     */
    private var collectionRecycler: RecyclerView? = null

    // 动态专辑和印象标签
    private var mRvUserHomeInfoView: RecyclerView? = null
    /**
     * Built with the fragment, so one adapter instance serves every refresh. Its callbacks reach
     * mPresenter and the host listener only when the user acts, which is after the views and the
     * presenter are set up.
     */
    private var mAlbumAndRelationshipAdapter: UserHomeInfoAlbumAndRelationshipAdapter = UserHomeInfoAlbumAndRelationshipAdapter().apply {
        mListener = object : UserHomeInfoAlbumAndRelationshipAdapter.OnUserHomeInfoAlbumAndRelationshipListener {
            // The owner adding a photo goes straight to the album; a visitor triggers the
            // presenter's invite-to-add-photo flow instead.
            override fun addPhoto(isSelf: Boolean) {
                if (isSelf) {
                    mPresenter.enterAlbum()
                } else {
                    // 设置他人访问相册进入逻辑
                    mPresenter.inviteAddPhoto()
                }

            }

            // Only the position is forwarded to the host; the clicked view and the URL are ignored
            // here.
            override fun lookBigPhoto(v: View?, url: String?, position: Int) {
                this@UserHomeInfoFragment.mListener?.lookPhoto(position)
            }

            override fun enterAlbum() {
                mPresenter.enterAlbum()
            }

            override fun enterRelationship() {
                mPresenter.onReceivedClickLookUserRelationship()
            }

            // Wraps the given RecyclerView in AlbumImageLocationProviderRecyclerViewImpl and hands
            // it to PreviewTransformHolder.saveLocationProvider.
            override fun obtainRv(rv: RecyclerView?) {
                PreviewTransformHolder.saveLocationProvider(AlbumImageLocationProviderRecyclerViewImpl(rv))
            }
        }
    }

    // 个性标签
    private var mClUserHomeInfoPersonalityLabelRoot: ConstraintLayout? = null
    /**
     * Flow layout for personality tags. It is capped at one line unless the presenter reports the
     * section as open.
     */
    private var mSflUserHomeInfoPersonalityLabel: SingleTypeFlowLayout? = null
    /**
     * Arrow beside the personality tags. It is invisible when the tags fit on one line, and its
     * drawable switches between launch and recover in onLabelOpen and onLabelClose.
     */
    private var mIvUserHomeInfoPersonalityLabelInterest: ImageView? = null
    /**
     * Created lazily on the first non-empty personality list and then reused; later refreshes only
     * call setData.
     */
    private var mUserLabelItemsAdapter: UserLabelItemsAdapter? = null

    /**
     * Label, text and icon of the constellation row; onRequestUserInfo shows or hides all three
     * together.
     */
    private var mTvUserHomeInfoConstellation: BaseTextView? = null
    private var mTvUserHomeInfoConstellationContent: BaseTextView? = null
    private var mIvUserHomeInfoConstellationIcon: ImageView? = null

    /**
     * Its marquee is started in onInitViews, before any text is set.
     */
    private var mMtvUserHomeInfoSignatureContent: MarqueeTextView? = null

    // 兴趣标签
    // 一行时部分
    private var mClUserHomeInfoInterestTagsRoot: ConstraintLayout? = null
    /**
     * Collapsed one-line view of all interest items flattened together. It is made INVISIBLE
     * rather than GONE while the expanded list shows.
     */
    private var mSflUserHomeInfoInterestTags: SingleTypeFlowLayout? = null
    private var mIvUserHomeInfoInterestTagsInterest: ImageView? = null
    /**
     * Created on first use and reused, like mUserLabelItemsAdapter.
     */
    private var mInterestItemsAdapter: UserInfoInterestItemsAdapter? = null

    // 全部展开时部分
    private var mLlUserHomeInfoInterestFlowLayoutAll: LinearLayout? = null

    /**
     * Location label and content, shown only when a location string was produced.
     */
    private var mTvUserHomeInfoLocation: BaseTextView? = null
    private var mTvUserHomeInfoLocationContent: BaseTextView? = null

    /**
     * Holds the page dots. It is visible only for visitors when the relationship page has
     * something to show.
     */
    private var mLlIndicatorRoot: LinearLayout? = null

    // 个性标签和兴趣标签的信息和兼容策略
    private var mClUserHomeInfoLabelAndInterestRoot: ConstraintLayout? = null
    /**
     * CP panel. Clicking it opens the CP house through the presenter, and it is GONE when the user
     * has no couple info.
     */
    private var viewCp: View? = null

    private var imgAvatarLeft: CircleImageView? = null
    private var imgAvatarRight: CircleImageView? = null

    /**
     * Static and SVGA memento views. Once a load finishes exactly one of them is visible, and
     * while a new memento loads both are INVISIBLE.
     */
    private var imgStaticToken: ImageView? = null
    private var imgSVGAToken: SVGAImageView? = null

    private var tvCpDays: BaseTextView? = null
    private var tvCpValues: BaseTextView? = null

    /**
     * Display options for the CP avatars, falling back to public_default_head; built on first use.
     */
    private val avatarOption by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    }

    /**
     * Memento id last shown in the CP panel. It is compared on each refresh so an unchanged
     * memento is not reloaded and its animation is not restarted.
     */
    private var coupleTokenId: String? = null

    /**
     * Family card. Its tag holds the family id that the click handler passes to openFamily.
     */
    private var mItemFamilyLayout: View? = null
    private var familyMore: View? = null
    private var familyIcon: ImageView? = null
    private var familyName: TextView? = null
    private var familyNameplateView: FamilyNameplateView? = null
    private var familyNumber: TextView? = null
    private var familyWeekActive: TextView? = null
    private var familyLastActive: TextView? = null

    /**
     * Family cover options with 10dp rounded corners and default_load as the fallback image.
     */
    private val familyOption by lazy {
        LoadImageUtils.getBuilder(R.drawable.default_load)
            .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(10f)))
            .build()
    }

    /**
     * Single click handler for every clickable view here, including collection cells and the
     * family card; it dispatches on the view id.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) {
                return
            }
            when (v.id) {
                R.id.mClUserHomeInfoPersonalityLabelRoot -> {
                    mPresenter.openOrCloseLabel()
                }
                R.id.mClUserHomeInfoInterestTagsRoot -> {
                    mPresenter.openOrCloseInterest()
                }

                R.id.viewCp -> {
                    mPresenter.openCpHouse()
                }
                R.id.collectionItemView -> {
                    // The tag_1 value is set by CollectionItemViewHolder.bindData. A cell without
                    // a DressType tag does nothing, and DressType values not listed below fall to
                    // the empty else.
                    when (v.getTag(R.id.tag_1)) {
                        is DressCollectionContract.DressType -> {
                            when (v.getTag(R.id.tag_1) as DressCollectionContract.DressType) {
                                (DressCollectionContract.DressType.Pendant) -> {
                                    mPresenter?.onDecorationPendant()
                                }

                                (DressCollectionContract.DressType.Panel) -> {
                                    mPresenter.onDecorationPanel()
                                }

                                (DressCollectionContract.DressType.Car) -> {
                                    mPresenter.onDecorationCar()
                                }

                                (DressCollectionContract.DressType.OnMicQueue) -> {
                                    mPresenter.onDecorationOnMicQueue()
                                }

                                (DressCollectionContract.DressType.InMicQueue) -> {
                                    mPresenter.onDecorationInMicQueue()
                                }

                                (DressCollectionContract.DressType.BUBBLE) -> {
                                    mPresenter?.onDecorationBubbleClick()
                                }

                                (DressCollectionContract.DressType.HOME) -> {
                                    mPresenter?.onDecorationProfileClick()
                                }


                                else -> {

                                }
                            }
                        }
                    }


                }
                // The family id comes from the view tag set in showFamilyUi. A missing or non-Int
                // tag is ignored.
                R.id.itemFamilyLayout -> {
                    (v.tag as? Int)?.let {
                        mPresenter.openFamily(it)
                    }
                }
            }
        }
    }



    /**
     * Factory hooks for the MVP base class, which supplies the presenter, the model and the layout
     * inflated for this fragment.
     */
    override fun providePresenter(): UserHomeInfoPresenter {
        return UserHomeInfoPresenter()
    }

    override fun provideModel(): UserHomeInfoModel {
        return UserHomeInfoModel()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.mood_user_home_info_fragment
    }

    /**
     * Looks up every view and attaches the listeners and layout managers. The steps run in this
     * order so that isCreate and the onFragCreate callback come last, after every view exists. Any
     * data pushed before that point makes refreshUserCoupleInfo return without doing anything.
     */
    override fun onInitViews(parentView: View) {
        mSflUserHomeInfoStateView = parentView.findViewById(R.id.mSflUserHomeInfoStateView)
        mNsvUserHomeInfoView = parentView.findViewById(R.id.mNsvUserHomeInfoView)
        mRvUserHomeInfoView = parentView.findViewById(R.id.mRvUserHomeInfoView)
        mLlIndicatorRoot = parentView.findViewById(R.id.mLlIndicatorRoot)
        mIndicatorView1 = parentView.findViewById(R.id.mIndicatorView1)
        mIndicatorView2 = parentView.findViewById(R.id.mIndicatorView2)
        collectionRecycler = parentView.findViewById(R.id.collectionRecycler)

        mMtvUserHomeInfoSignatureContent = parentView.findViewById(R.id.mMtvUserHomeInfoSignatureContent)
        mTvUserHomeInfoConstellation = parentView.findViewById(R.id.mTvUserHomeInfoConstellation)

        mMtvUserHomeInfoSignatureContent?.startMarquee()
        mTvUserHomeInfoConstellationContent = parentView.findViewById(R.id.mTvUserHomeInfoConstellationContent)
        mIvUserHomeInfoConstellationIcon = parentView.findViewById(R.id.mIvUserHomeInfoConstellationIcon)

        mTvUserHomeInfoLocation = parentView.findViewById(R.id.mTvUserHomeInfoLocation)
        mTvUserHomeInfoLocationContent = parentView.findViewById(R.id.mTvUserHomeInfoLocationContent)
        mClUserHomeInfoLabelAndInterestRoot = parentView.findViewById(R.id.mClUserHomeInfoLabelAndInterestRoot)

        mClUserHomeInfoPersonalityLabelRoot = parentView.findViewById(R.id.mClUserHomeInfoPersonalityLabelRoot)
        mSflUserHomeInfoPersonalityLabel = parentView.findViewById(R.id.mSflUserHomeInfoPersonalityLabel)
        mIvUserHomeInfoPersonalityLabelInterest = parentView.findViewById(R.id.mIvUserHomeInfoPersonalityLabelInterest)

        mClUserHomeInfoInterestTagsRoot = parentView.findViewById(R.id.mClUserHomeInfoInterestTagsRoot)
        mSflUserHomeInfoInterestTags = parentView.findViewById(R.id.mSflUserHomeInfoInterestTags)
        mLlUserHomeInfoInterestFlowLayoutAll = parentView.findViewById(R.id.mLlUserHomeInfoInterestFlowLayoutAll)
        mIvUserHomeInfoInterestTagsInterest = parentView.findViewById(R.id.mIvUserHomeInfoInterestTagsInterest)

        viewCp = parentView.findViewById<View?>(R.id.viewCp)?.apply {
            setOnClickListener(mOnBaseClickListener)
        }

        imgAvatarLeft = parentView.findViewById(R.id.imgAvatarLeft)
        imgAvatarRight = parentView.findViewById(R.id.imgAvatarRight)

        imgStaticToken = parentView.findViewById(R.id.imgStaticToken)
        imgSVGAToken = parentView.findViewById(R.id.imgSVGAToken)

        tvCpDays = parentView.findViewById(R.id.tvCpDays)
        tvCpValues = parentView.findViewById(R.id.tvCpValues)

        mItemFamilyLayout = parentView.findViewById(R.id.itemFamilyLayout)
        familyMore = parentView.findViewById(R.id.familyMore)
        familyIcon = parentView.findViewById(R.id.familyIcon)
        familyName = parentView.findViewById(R.id.familyName)
        familyNameplateView = parentView.findViewById<FamilyNameplateView>(R.id.familyNameplateView)
        familyNumber = parentView.findViewById(R.id.familyNumber)
        familyWeekActive = parentView.findViewById(R.id.familyWeekActive)
        familyLastActive = parentView.findViewById(R.id.familyLastActive)

        // 给 nsv 添加一个滑动监听
        mNsvUserHomeInfoView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            EventProxy.notifyEvent(71)
        })

        // Retry puts the state view back into state 1, the same state onUILoading sets, and asks
        // the host to request the data again.
        mSflUserHomeInfoStateView?.let {
            it.resetOnRetryListener {
                it.setState(1)
                mListener?.onReRequest()
            }
        }

        // Horizontal list snapped one page at a time by PagerSnapHelper, so the album page and the
        // relationship page behave like pages.
        mRvUserHomeInfoView?.let {
            val layoutManager = LinearLayoutManager(it.context)
            layoutManager.orientation = RecyclerView.HORIZONTAL
            it.layoutManager = layoutManager
            PagerSnapHelper().attachToRecyclerView(it)

            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Runs when a fling or drag settles. Nested scrolling of the list is turned
                    // off, and the dots are recolored from the first visible position: position 0
                    // lights dot 1 and any later position lights dot 2.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        it.setNestedScrollingEnabled(false)
                        // 当用户滑动停止时，根据第一个可见的 item 更新指示器

                        if (layoutManager.findFirstVisibleItemPosition() == 0) {
                            mIndicatorView1?.setImageResource(R.color.color_ff583c)
                            mIndicatorView2?.setImageResource(R.color.yc_20b)
                        } else {
                            mIndicatorView2?.setImageResource(R.color.color_ff583c)
                            mIndicatorView1?.setImageResource(R.color.yc_20b)
                        }
                    }
                }
            })
            it.adapter = mAlbumAndRelationshipAdapter


        }

        // Five columns. The margin math below assumes every cell is 45dp wide, which
        // CollectionItemViewHolder enforces.
        val layoutManager = GridLayoutManager(context, 5, RecyclerView.VERTICAL, false)
        collectionRecycler?.layoutManager = layoutManager

        val paddingTop = DipPxConversion.dip2px(15f)
        val itemWidth = DipPxConversion.dip2px(45f)
        // First guess at the gap between cells, made before the list is measured: device width
        // minus 60dp minus five 45dp cells, spread over the 4 gaps. For example, 1080px at density
        // 3 gives 1080 - 180 - 675 = 225, so itemMargin = 225 / 4 = 56.
        val remainingSpace = DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(60f) - itemWidth * 5
        var itemMargin = remainingSpace / 4
        var changeMargin = false  //重新算过margin

        // Decoration that spreads each cell's share of the gaps so the 5 columns stay evenly
        // spaced. itemMargin and changeMargin are captured variables and change in place.
        collectionRecycler?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)

                val parentWidth = collectionRecycler?.width ?: 0
                // The first time the list reports a real width, the margin is recomputed once from
                // that width in place of the device estimate. changeMargin keeps later rows from
                // recomputing it.
                if (parentWidth > 0 && !changeMargin) {
                    changeMargin = true
                    val remainingSpace = parentWidth - itemWidth * 5
                    itemMargin = remainingSpace / (5 - 1)
                }

                // Every cell after the first row of 5 gets a 15dp top gap; first-row cells have
                // none.
                if (position >= 5) {
                    outRect.top = paddingTop
                }
                // 设置左右间距，这里将间距平均分配
                val remain = position % 5
                // Each cell gets 4/5 of itemMargin in total, and neighbours add up to one full
                // margin. With m = 56: column 0 is 0/45, column 1 is 11/34, column 4 is 44/0. So
                // column 0 to 1 spans 45 + 11 = 56, and the outer edges are 0.
                outRect.left = itemMargin * remain / (5)
                outRect.right = itemMargin - (remain + 1) * itemMargin / (5)
            }
        })


        // view 创建完毕
        isCreate = true
        // Marks the views as ready, which unblocks refreshUserCoupleInfo, and then tells the host
        // it can push data.
        mListener?.onFragCreate()
    }



    /**
     * Fills the whole tab from one user record. It returns at once when there is no activity or
     * the activity is finishing. A null record skips every section except the CP panel and the
     * family card, which are then hidden.
     */
    override fun onRequestUserInfo(isSelf: Boolean, data: UserInformationEntity?) {
        val activity = activity ?: return
        if (activity.isFinishing) {
            return
        }

        data?.let {
            // Stored in the presenter before any view is touched.
            mPresenter?.setUserInfo(it) // 保存数据信息
            // 先更新基本信息内容
            val personage = data.profile
            if (personage != null) {
                // An unknown zodiac id gives null, and then the label, text and icon are all
                // hidden together.
                val btc = ZodiacEnum.look(personage.zodiacId)

                this.mTvUserHomeInfoConstellationContent?.let {
                    if (btc != null) {
                        this.mTvUserHomeInfoConstellation?.visibility = View.VISIBLE
                        it.visibility = View.VISIBLE

                        this.mIvUserHomeInfoConstellationIcon?.let { icon ->
                            icon.visibility = View.VISIBLE
                            val drawable = ContextCompat.getDrawable(icon.context, btc.iconRes)
                            icon.setImageDrawable(drawable)
                        }

                        it.setText(btc.textRes)
                    } else {
                        it.visibility = View.GONE
                        this.mIvUserHomeInfoConstellationIcon?.visibility = View.GONE
                        this.mTvUserHomeInfoConstellation?.visibility = View.GONE

                    }

                }

                // An empty signature shows a prompt to introduce yourself on your own page, or a
                // no-signature text for visitors. The same fallback is used when the profile
                // itself is null.
                val signature = personage.signature
                this.mMtvUserHomeInfoSignatureContent?.let { tv ->
                    if (TextUtils.isEmpty(signature)) {
                        tv.setText(if (isSelf) R.string.user_home_page_introduce_myself else R.string.user_home_page_no_autograph)
                    } else {
                        tv.setText(signature)
                    }
                }

            } else {
                this.mMtvUserHomeInfoSignatureContent?.let { tv ->
                    tv.setText(if (isSelf) R.string.user_home_page_introduce_myself else R.string.user_home_page_no_autograph)
                }
            }

            // 更新地址信息
            this.mTvUserHomeInfoLocationContent?.let {
                // No location is shown when the user turned the location switch off. When
                // BaseUserConfig reports this userId as logged in, the display location is shown;
                // for anyone else, a distance converted from the location is shown.
                val location =
                    if (data.isLocationSwitchOn) {
                        if (BaseUserConfig.ins().isLogin(data.userId)) {
                            LocationUtil.getDisplayLocation(data.location)
                        } else {
                            LocationUtil.convertLocationToDistance(data.location)
                        }

                    } else {
                        null
                    }
                if (!TextUtils.isEmpty(location)) {
                    it.visibility = View.VISIBLE
                    this.mTvUserHomeInfoLocation?.visibility = View.VISIBLE
                    it.text = location
                } else {
                    this.mTvUserHomeInfoLocation?.visibility = View.GONE
                    it.visibility = View.GONE
                }

            }

            // 个性标签
            val personalityItemEntities = data.personalityItems
            // Hidden when there are no personality items. The adapter is attached to the flow
            // layout only once, on creation.
            if (!CollectionUtils.isEmpty(personalityItemEntities) && !activity.isFinishing) {
                mClUserHomeInfoPersonalityLabelRoot?.visibility = View.VISIBLE

                this.mSflUserHomeInfoPersonalityLabel?.let {
                    if (mUserLabelItemsAdapter == null) {
                        mUserLabelItemsAdapter = UserLabelItemsAdapter(requireActivity() as Activity?).apply {
                            it.adapter = this
                        }
                    }
                    mUserLabelItemsAdapter!!.setData(personalityItemEntities)

                    // Waits 300ms so the flow layout has laid out the new tags before
                    // isHasMoreLines is read. If the tags fit on one line while capped at 1, the
                    // arrow is hidden and clicks are dropped. In every other case, including when
                    // the layout was expanded before, the arrow and click stay on. After that the
                    // cap goes back to 1 and the open state is restored.
                    it.postDelayed({
                        if (!it.isHasMoreLines && it.maxLines == 1) {
                            mIvUserHomeInfoPersonalityLabelInterest?.visibility = View.INVISIBLE
                            mClUserHomeInfoPersonalityLabelRoot?.setOnClickListener(null)
                        } else {
                            mIvUserHomeInfoPersonalityLabelInterest?.visibility = View.VISIBLE
                            mClUserHomeInfoPersonalityLabelRoot?.setOnClickListener(mOnBaseClickListener)
                        }
                        it.maxLines = 1
                        if (mPresenter.labelIsOpen) {
                            onLabelOpen()
                        }
                    }, 300)

                }

            } else {
                mClUserHomeInfoPersonalityLabelRoot?.visibility = View.GONE
            }

            // 兴趣标签
            val interestEntities: MutableList<InterestEntity> = data.interests
            // Interest groups are flattened into one list for the collapsed flow layout, and the
            // grouped list is kept for the expanded view.
            if (!CollectionUtils.isEmpty(interestEntities) && !activity.isFinishing) {
                // 先处理数据的整合

                // 遍历一次取得所有 item 信息
                val mTagItemEntities = mutableListOf<TagItemEntity>()
                var size = interestEntities.size
                for (i in 0 until size) {
                    val interestEntity = interestEntities[i]
                    // Null groups are skipped, and the items of every other group are appended in
                    // order.
                    if (interestEntity != null) {
                        mTagItemEntities.addAll(interestEntity.items)
                    }
                }

                // The section stays hidden when every group has no items, even though the group
                // list itself is not empty.
                if (!CollectionUtils.isEmpty(mTagItemEntities)) {
                    mClUserHomeInfoInterestTagsRoot?.visibility = View.VISIBLE

                    this.mSflUserHomeInfoInterestTags?.let {
                        if (mInterestItemsAdapter == null) {
                            mInterestItemsAdapter = UserInfoInterestItemsAdapter(requireActivity() as Activity?).apply {
                                it.adapter = this
                            }
                        }
                        mInterestItemsAdapter!!.setData(mTagItemEntities)

                        // After layout, the expand arrow and click are enabled only when the tags
                        // need more than one line. The cap then returns to one line.
                        it.postDelayed({
                            if (it.isHasMoreLines) {
                                mIvUserHomeInfoInterestTagsInterest?.visibility = View.VISIBLE
                                mClUserHomeInfoInterestTagsRoot?.setOnClickListener(mOnBaseClickListener)
                            } else {
                                mIvUserHomeInfoInterestTagsInterest?.visibility = View.INVISIBLE
                                mClUserHomeInfoInterestTagsRoot?.setOnClickListener(null)
                            }
                            it.maxLines = 1
                        }, 300)

                    }

                } else {
                    mClUserHomeInfoInterestTagsRoot?.visibility = View.GONE
                }

                // The expanded list is redrawn from the grouped data whenever the presenter holds
                // the section open, so a refresh does not collapse it.
                if (mPresenter.interestIsOpen) {
                    onInterestOpen(interestEntities)
                }

            } else {
                mClUserHomeInfoInterestTagsRoot?.visibility = View.GONE
            }

            // The shared container is hidden only when both tag sections are hidden. It reads
            // visibility right after the branches above set it.
            mClUserHomeInfoLabelAndInterestRoot?.let {
                val interestDataVisible = mClUserHomeInfoInterestTagsRoot?.visibility == View.VISIBLE
                val labelDataVisible = mClUserHomeInfoPersonalityLabelRoot?.visibility == View.VISIBLE
                if (interestDataVisible || labelDataVisible) {
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            }

            // A fresh copy of the album photos, or an empty list when there is no album or no
            // photo list.
            val albumPhotos = data.album?.photos?.let { ArrayList(it) } ?: ArrayList()
            // 遍历一次取得所有 item 信息
            var dataSize = 0
            // dataSize is the total item count across all common-interest groups, with null item
            // lists counted as 0. For example, groups with 3, 0 and 2 items give 5.
            data.commonInterests?.let { interestEntities ->
                if (interestEntities.isNotEmpty()) {
                    interestEntities.forEach {
                        val size = if (it?.items == null) 0 else it.items.size
                        if (size > 0) {
                            dataSize += size
                        }
                    }
                }
            }

            val albumHost = data.album?.host ?: ""
            // The dots show only for visitors, and only when there are past meetings, shared
            // interests or a follow-source text. That is the same data the adapter below uses to
            // fill the relationship page.
            mLlIndicatorRoot?.visibility = if (!isSelf && (data.meetCount > 0 || dataSize > 0 || !TextUtils.isEmpty(data.followSourceText))) View.VISIBLE else View.GONE

            // Pushes everything the album and relationship pager needs at once, including the
            // common-interest count worked out above.
            mAlbumAndRelationshipAdapter?.let { adapter ->
                adapter.setData(isSelf, data.relationShip, data.albumPhotoCount, albumHost, albumPhotos, data.meetCount, dataSize, data.followSourceText)
            }
            // The bold font is loaded from assets once and cached in mFont, which showFamilyUi
            // shares.
            if (mFont == null && activity != null) {
                mFont = Typeface.createFromAsset(activity?.assets, "fonts/Kelson Sans Bold.ttf")
            }
            // A new CollectionAdapter is bound to the current record on every refresh, replacing
            // the old one.
            context?.let {
                val collectionAdapter = CollectionAdapter(it, data, mOnBaseClickListener)
                collectionRecycler?.adapter = collectionAdapter
            }
        }

        // The profile owner goes on the left when the couple info names them as leftUserId, and on
        // the right otherwise, with the pair user filling the other side.
        val userCoupleInfo = data?.userCoupleInfo
        if (data != null && userCoupleInfo != null) {
            if (userCoupleInfo.leftUserId == data.userId) {
                refreshUserCoupleInfo(userCoupleInfo, data, userCoupleInfo.pairUser)
            } else {
                refreshUserCoupleInfo(userCoupleInfo, userCoupleInfo.pairUser, data)
            }
        } else {
            refreshUserCoupleInfo(null, null, null)
        }

        // Runs even when data is null, which hides the family card.
        showFamilyUi(data?.userFamilyEntity, data?.userFamilyRole, data?.userFamilyCounter)
    }

    /**
     * Shows the family card only when a family exists. The card's tag and click listener are set
     * here, so its click can open that family. The three counter texts use the shared mFont once
     * it is loaded.
     */
    private fun showFamilyUi(family: FamilyEntity?, userFamilyRole: GroupRoleEntity?, userFamilyCounter: UserFamilyCounterEntity?) {
        if (family == null) {
            mItemFamilyLayout?.visibility = View.GONE
            return
        }
        mItemFamilyLayout?.visibility = View.VISIBLE
        mItemFamilyLayout?.tag = family.familyId
        mItemFamilyLayout?.setOnClickListener(mOnBaseClickListener)
        ImageLoader.ins().displayImage(family.cover, familyIcon, familyOption)
        familyName?.text = family.name
        familyNameplateView?.let {
            it.visibility = View.VISIBLE
            // The nameplate is drawn from the family level, the nameplate text and id, and the
            // user's role title, which may be null.
            it.
            loadResById(family.level, family.nameplateText, userFamilyRole?.title,family.nameplateID)
        }
        // With no counter data, all three stat lines are hidden.
        if (userFamilyCounter == null) {
            familyNumber?.visibility = View.GONE
            familyWeekActive?.visibility = View.GONE
            familyLastActive?.visibility = View.GONE
        } else {
            // Loads the font here as well when onRequestUserInfo has not cached it yet, but only
            // when checkRun(activity) passes.
            if (mFont == null && checkRun(activity)) {
                mFont = Typeface.createFromAsset(activity?.assets, "fonts/Kelson Sans Bold.ttf")
            }
            if (mFont != null) {
                familyNumber?.typeface = mFont
                familyWeekActive?.typeface = mFont
                familyLastActive?.typeface = mFont
            }

            familyNumber?.visibility = View.VISIBLE
            // Without a context the method stops here, after the member count view was made
            // visible but before its text is set.
            val context = context ?: return
            familyNumber?.text = NumberUtil.formatNumber(context, userFamilyCounter.memberNum)
            // Weekly activity is shown only for a positive score. Recent activity below follows
            // the same rule.
            if (userFamilyCounter.activeScoreOfWeek > 0) {
                familyWeekActive?.visibility = View.VISIBLE
                val activeNum = NumberUtil.formatNumber(context, userFamilyCounter.activeScoreOfWeek)
                familyWeekActive?.text = context.getString(R.string.family_weekly_active, activeNum)
            } else {
                familyWeekActive?.visibility = View.GONE
            }
            if (userFamilyCounter.recentActivity > 0) {
                familyLastActive?.visibility = View.VISIBLE
                val activityNum = NumberUtil.formatNumber(context, userFamilyCounter.recentActivity)
                familyLastActive?.text=context.getString(R.string.family_plaza_recent_event, activityNum)
            } else {
                familyLastActive?.visibility = View.GONE
            }
        }
    }

    /** 刷新 CP 信息
     * @param userCoupleInfo CP 信息
     * @param leftUser 左边用户
     * @param rightUser 右边用户
     * */
    private fun refreshUserCoupleInfo(userCoupleInfo: UserCoupleInfo?, leftUser: BaseUserEntity?, rightUser: BaseUserEntity?) {
        // Does nothing until onInitViews has finished.
        if (!isCreate) {
            return
        }

        val context = this.context ?: return

        // Clearing coupleTokenId means a later couple record always reloads its memento, even if
        // the id is the same.
        if (userCoupleInfo == null) {
            coupleTokenId = null
            viewCp?.visibility = View.GONE
        } else {
            viewCp?.visibility = View.VISIBLE
            ImageLoader.ins().displayImage(leftUser?.portrait, imgAvatarLeft, avatarOption)
            ImageLoader.ins().displayImage(rightUser?.portrait, imgAvatarRight, avatarOption)
            // Plural text for the number of CP days, which SpanFormatter then fills with the same
            // duration.
            val titleCp = getQuantityAnnotationText(context, R.plurals.personal_cp_days, userCoupleInfo.duration, true, true, 18)
            tvCpDays?.text = SpanFormatter.format(titleCp, userCoupleInfo.duration)
            val titleText = context.resources.getString(R.string.cp_house_cp_value_title)
            // Builds "title number" and spans the bold and color over everything after the title.
            // For example, the title "CP value" with number 1.2k gives "CP value 1.2k", with spans
            // from 8 to 13, covering the space and the number.
            val builder = SpannableStringBuilder()
            builder.append(titleText + " ")
            val bold = StyleSpan(Typeface.BOLD)
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_f4627e))
            val number = NumberUtil.formatNumber2(context, userCoupleInfo.coupleNum)
            builder.append(number)
            //加粗
            builder.setSpan(bold, titleText.length, builder.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            builder.setSpan(colorSpan, titleText.length, builder.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            tvCpValues?.text = builder

            // 加载 CP 动画
            if (userCoupleInfo.mementoId != coupleTokenId) {
                imgSVGAToken?.visibility = View.INVISIBLE
                imgStaticToken?.visibility = View.INVISIBLE
                if (!userCoupleInfo.mementoId.isNullOrEmpty()) {
                    MementoLoadManager.loadManager.loadResource(context, userCoupleInfo.mementoId!!, object : IMementoLoadListener() {
                        override fun onLoadComplete(mementoLoadInfo: MementoLoadInfo) {
                            // A memento with animation plays in the SVGA view: any current
                            // animation is stopped, then the enter animation starts. A memento
                            // without animation shows its slice image in the static view.
                            if (mementoLoadInfo.hasAnim()) {
                                imgSVGAToken?.visibility = View.VISIBLE
                                imgStaticToken?.visibility = View.GONE

                                imgSVGAToken?.stopAnimation()
                                loadAndPlayAnim(mementoLoadInfo.enterVideoItem, mementoLoadInfo.standbyVideoItem, true)


                            } else {
                                imgSVGAToken?.visibility = View.GONE
                                imgStaticToken?.visibility = View.VISIBLE
                                ImageLoader.ins().displayImage(mementoLoadInfo.mementoResourceInfo?.sliceUrl, imgStaticToken)
                            }

                        }

                        // Loading the effect is blocked only when it has an effect and
                        // OptimizeOpenConfig says to hide resources for the UserHome module with
                        // flag 64.
                        override fun isInterceptResLoad(mementoId: String, isHasEffect: Boolean): Boolean {
                            return isHasEffect && OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.UserHome,
                                64)
                        }

                        // When the effect is blocked, the static slice image is shown in its
                        // place.
                        override fun onLoadCompleteWithIntercept(mementoId: String, sliceUrl: String?) {
                            imgSVGAToken?.visibility = View.GONE
                            imgStaticToken?.visibility = View.VISIBLE
                            ImageLoader.ins().displayImage(sliceUrl, imgStaticToken)
                        }


                    }
                    )
                }
            }

            // Recorded even when the id is null or empty, so the next refresh compares against it.
            coupleTokenId = userCoupleInfo.mementoId
        }
    }

    /**
     * Plays the enter animation once, and its onFinished callback then starts the standby
     * animation. When the enter item is null it goes straight to standby. The method calls itself
     * at most once directly, because standby never calls itself.
     */
    private fun loadAndPlayAnim(enterVideoItem: SVGAVideoEntity?, standbyVideoItem: SVGAVideoEntity?, isEnterAnim: Boolean) {
        val con = if (isEnterAnim) {
            enterVideoItem
        } else {
            standbyVideoItem
        }
        //第一次的时候没有进入动画 不能循环 如果返回空 顺延第二次动画 直到成功
        if (con == null && isEnterAnim) {
            loadAndPlayAnim(enterVideoItem, standbyVideoItem, false)
        } else {
            imgSVGAToken?.let { anim ->
                if (isEnterAnim) {
                    anim.loops = 1
                    anim.callback = object : SVGACallback {
                        override fun onFinished() {
                            loadAndPlayAnim(enterVideoItem, standbyVideoItem, false)
                        }

                        override fun onPause() {

                        }

                        override fun onRepeat() {

                        }

                        override fun onStep(frame: Int, percentage: Double) {
                        }
                    }
                } else {
                    //idle 的时候要循环播放
                    anim.loops = 0
                    anim.callback = null
                }

                anim.setVideoItem(con)
                anim.startAnimation()
            }
        }
    }

    /**
     * Loading, success and failure set state 1, 3 and 2 on the state view. Failure also reports
     * code -1 with no message to the presenter.
     */
    override fun onUILoading() {
        mSflUserHomeInfoStateView?.let {
            it.setState(1)
        }
    }

    override fun onUISuccess() {
        mSflUserHomeInfoStateView?.let {
            it.setState(3)
        }
    }

    override fun onUIFailure() {
        mSflUserHomeInfoStateView?.let {
            it.setState(2)
        }

        mPresenter?.onRequestUserInfoFailed(-1, null)
    }

    /**
     * Expanded state: maxLines -1 and a full adapter refresh so the flow layout places every tag
     * again. onLabelClose reverses this with maxLines 1.
     */
    override fun onLabelOpen() {
        mIvUserHomeInfoPersonalityLabelInterest?.setImageResource(R.drawable.personalpage_recover)
        mSflUserHomeInfoPersonalityLabel?.let {
            it.maxLines = -1
            it.adapter?.notifyDataSetChanged()
        }
    }

    override fun onLabelClose() {
        mIvUserHomeInfoPersonalityLabelInterest?.setImageResource(R.drawable.personalpage_launch)
        mSflUserHomeInfoPersonalityLabel?.let {
            it.maxLines = 1
            it.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Hides the one-line flow and rebuilds the expanded list from scratch, with one
     * UserInfoInterestTagsHolder per group that has items. removeAllViews first keeps repeated
     * opens from adding duplicates.
     */
    override fun onInterestOpen(interests: List<InterestEntity?>) {
        mIvUserHomeInfoInterestTagsInterest?.setImageResource(R.drawable.personalpage_recover)

        mSflUserHomeInfoInterestTags?.let {
            it.visibility = View.INVISIBLE
        }

        mLlUserHomeInfoInterestFlowLayoutAll?.let { ll ->
            ll.removeAllViews()
            ll.visibility = View.VISIBLE
            interests.forEach { entity ->
                if (entity != null && !entity.items.isNullOrEmpty()) {
                    val holder: UserInfoInterestTagsHolder = UserInfoInterestTagsHolder(activity, ll, 20F, 7F)
                    holder.bindData(entity, false)
                    ll.addView(holder.view)
                }
            }

        }
    }

    /**
     * Brings back the one-line flow and empties and hides the expanded list built by
     * onInterestOpen.
     */
    override fun onInterestClose() {
        mIvUserHomeInfoInterestTagsInterest?.setImageResource(R.drawable.personalpage_launch)
        mSflUserHomeInfoInterestTags?.let {
            it.visibility = View.VISIBLE
        }
        mLlUserHomeInfoInterestFlowLayoutAll?.let { ll ->
            ll.removeAllViews()
            ll.visibility = View.GONE
        }
    }

    override fun onRequestUserInfoFailed(errno: Int, errMsg: String?) {

    }

    /**
     * Passes the presenter's request straight to the host.
     */
    override fun clearAlbumEntity() {
        mListener?.clearAlbumEntity()
    }

    /**
     * Set at the end of onInitViews and checked by refreshUserCoupleInfo.
     */
    private var isCreate = false

    /**
     * Bold font shared by onRequestUserInfo and showFamilyUi, so it is loaded from assets at most
     * once per fragment on success.
     */
    private var mFont: Typeface? = null

    /**
     * Host callbacks. This is null unless onAttach found a UserHomePagerV2Activity or setListener
     * was called.
     */
    private var mListener: OnUserHomeInfoListener? = null

    /**
     * Hooks the host up automatically only when it is a UserHomePagerV2Activity; any other host
     * has to call setListener itself.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is UserHomePagerV2Activity) {
            val activity = activity as UserHomePagerV2Activity
            setListener(activity)
        }
    }

    fun setListener(listener: OnUserHomeInfoListener?) {
        mListener = listener
    }

    interface OnUserHomeInfoListener {
        /** 进入大图查看照片 lookPhoto */
        fun lookPhoto(position: Int)

        /** 数据页面创建 onFragCreate */
        fun onFragCreate()

        /*** 需要再次请求 onReRequest */
        fun onReRequest()

        /**
         * Called when the presenter asks the view to clear its album entity.
         */
        fun clearAlbumEntity()
    }

    /**
     * Grid adapter with one cell per DressCollectionContract.DressType except the first constant.
     * Cell position p shows values()[p + 1]. All cells share the same user record and the
     * fragment's click listener.
     */
    class CollectionAdapter(context: Context, private val userInfo: UserInformationEntity?, private val mOnBaseClickListener: OnBaseClickListener) :
        RecyclerView.Adapter<CollectionAdapter.CollectionItemViewHolder>() {
        private val layoutInflater = LayoutInflater.from(context)


        /**
         * Cell view. Its width is forced to 45dp to match the fragment's margin math, and the bold
         * font is loaded for each holder that is created.
         */
        inner class CollectionItemViewHolder(view: View, private val userInfo: UserInformationEntity?, private val mOnBaseClickListener: OnBaseClickListener) : RecyclerView.ViewHolder(view) {
            private val rootView: View = view
            private val collectionBg: ImageView = view.findViewById(R.id.collectionBg)
            private val collectionNumber: StrokeTextView = view.findViewById(R.id.collectionNumber)
            private val collectionName: StrokeTextView = view.findViewById(R.id.collectionName)

            init {
                val itemWidth = DipPxConversion.dip2px(45f)
                view.layoutParams.width = itemWidth

                val typeface = Typeface.createFromAsset(view.context.assets, "fonts/Kelson Sans Bold.ttf")
                collectionNumber.typeface = typeface
                collectionName.typeface = typeface
            }

            // Does nothing when the type or the user record is null. Otherwise it tags the root
            // with the type so the fragment's click handler can dispatch on it. When
            // decorationShow is 0 every count is replaced by the user_panel_star text.
            fun bindData(dressType: DressCollectionContract.DressType?) {
                if (dressType == null || userInfo == null) {
                    return
                }
                rootView.setTag(R.id.tag_1, dressType)
                rootView.setOnClickListener(mOnBaseClickListener)
                val hide = userInfo.decorationShow == 0

                when (dressType) {
                    DressCollectionContract.DressType.Pendant -> {
                        collectionBg.setImageResource(R.drawable.customize_collection_pendant)
                        collectionNumber.setBorderColor(ContextCompat.getColor(collectionNumber.context, R.color.color_ff7200))
                        collectionName.setBorderColor(ContextCompat.getColor(collectionName.context, R.color.color_ff7200))
                        collectionNumber.text = if (hide) itemView.context.getString(R.string.user_panel_star) else userInfo.pendant1.toString()
                        collectionName.setText(R.string.dress_pendant)
                    }
                    DressCollectionContract.DressType.Panel -> {
                        collectionBg.setImageResource(R.drawable.customize_collection_background)
                        collectionNumber.setBorderColor(ContextCompat.getColor(collectionNumber.context, R.color.color_2c98ff))
                        collectionName.setBorderColor(ContextCompat.getColor(collectionName.context, R.color.color_2c98ff))
                        collectionNumber.text = if (hide) itemView.context.getString(R.string.user_panel_star) else userInfo.panel1.toString()
                        collectionName.setText(R.string.dress_panel)
                    }
                    DressCollectionContract.DressType.Car -> {
                        collectionBg.setImageResource(R.drawable.customize_collection_car)
                        collectionNumber.setBorderColor(ContextCompat.getColor(collectionNumber.context, R.color.color_5c24ff))
                        collectionName.setBorderColor(ContextCompat.getColor(collectionName.context, R.color.color_5c24ff))
                        collectionNumber.text =  if (hide) itemView.context.getString(R.string.user_panel_star) else userInfo.car.toString()
                        collectionName.setText(R.string.dress_car)
                    }
                    DressCollectionContract.DressType.OnMicQueue -> {
                        collectionBg.setImageResource(R.drawable.customize_collection_onmic)
                        collectionNumber.setBorderColor(ContextCompat.getColor(collectionNumber.context, R.color.color_df3123))
                        collectionName.setBorderColor(ContextCompat.getColor(collectionName.context, R.color.color_df3123))
                        collectionNumber.text =  if (hide) itemView.context.getString(R.string.user_panel_star) else userInfo.onMicQueue.toString()
                        collectionName.setText(R.string.dress_on_wheat)
                    }
                    DressCollectionContract.DressType.InMicQueue -> {
                        collectionBg.setImageResource(R.drawable.customize_collection_start_effect)
                        collectionNumber.setBorderColor(ContextCompat.getColor(collectionNumber.context, R.color.color_df00e1))
                        collectionName.setBorderColor(ContextCompat.getColor(collectionName.context, R.color.color_df00e1))
                        collectionNumber.text =  if (hide) itemView.context.getString(R.string.user_panel_star) else userInfo.inMicQueue.toString()
                        collectionName.setText(R.string.dress_in_the_wheat)
                    }
                    DressCollectionContract.DressType.BUBBLE -> {
                        collectionBg.setImageResource(R.drawable.customize_collection_bubble)
                        collectionNumber.setBorderColor(ContextCompat.getColor(collectionNumber.context, R.color.color_00c397))
                        collectionName.setBorderColor(ContextCompat.getColor(collectionName.context, R.color.color_00c397))
                        collectionNumber.text =  if (hide) itemView.context.getString(R.string.user_panel_star) else userInfo.chatEffectNumber.toString()
                        collectionName.setText(R.string.dress_bubble)
                    }
                    DressCollectionContract.DressType.HOME -> {
                        collectionBg.setImageResource(R.drawable.customize_collection_floating_screen)
                        collectionNumber.setBorderColor(ContextCompat.getColor(collectionNumber.context, R.color.color_db6d00))
                        collectionName.setBorderColor(ContextCompat.getColor(collectionName.context, R.color.color_db6d00))
                        collectionNumber.text =  if (hide) itemView.context.getString(R.string.user_panel_star) else userInfo.profileEffectNumber.toString()
                        collectionName.setText(R.string.dress_profile)
                    }

                    else -> {

                    }
                }
            }
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder {
            val itemView = layoutInflater.inflate(R.layout.collection_item_layout, parent, false)
            return CollectionItemViewHolder(itemView, userInfo, mOnBaseClickListener)
        }

        override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
            // getOrNull keeps a position past the last enum constant from throwing; bindData then
            // ignores the null.
            val dressType = DressCollectionContract.DressType.values().getOrNull(position + 1)
            holder.bindData(dressType)
        }

        override fun getItemCount(): Int {
            // One less than the number of DressType constants, which matches the +1 offset in
            // onBindViewHolder.
            return DressCollectionContract.DressType.values().size - 1
        }
    }

    /**
     * Two factories. One passes a whole user record under "data" and the other passes only the id
     * under "userId"; this class does not read those arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance(userInfo: UserInformationEntity): UserHomeInfoFragment {
            return UserHomeInfoFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable("data", userInfo)
                arguments = bundle
            }
        }

        @JvmStatic
        fun newInstance(userId: Int): UserHomeInfoFragment {
            return UserHomeInfoFragment().apply {
                val bundle = Bundle()
                bundle.putInt("userId", userId)
                arguments = bundle
            }
        }
    }

}
