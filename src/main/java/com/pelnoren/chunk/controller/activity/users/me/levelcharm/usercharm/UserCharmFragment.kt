/*
 * Shows the user's charm level header and a scrolling list of charm privileges, all filled from
 * data that UserCharmPresenter pushes back through the UserCharmConsole.IView callbacks.
 * onInitViews binds the views, wires the header clicks and the retry action, styles the header and
 * hides it until onRequestCharmSuccess fills it in and reveals it. The StateFrameLayout gets
 * numeric states: 1 on retry, 3 on success, and 2 on failure only while the list is still empty.
 * The host activity (captured in onAttach) gets refresh show and hide calls, and a separate
 * OnLevelCharmListener gets the dark flag. The host reads that flag and the parent-resume flag
 * back through getRequestState and getFatherIsOnResume.
 */
package com.pelnoren.chunk.controller.activity.users.me.levelcharm.usercharm

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.OnLevelCharmListener
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.UserLevelCharmActivity
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.UserLevelCharmListener
import com.pelnoren.chunk.controller.adapter.users.me.UserCharmAdapter
import com.pelnoren.chunk.model.user.charm.CharmEntity
import com.pelnoren.chunk.model.user.charm.CharmPrivilegeInfoEntity
import com.pelnoren.party.R

class UserCharmFragment : BaseMVPFrameFragment2<UserCharmPresenter, UserCharmModel>(),
    UserCharmConsole.IView {

    /**
     * Pixel sizes computed once when the fragment is built; initHeadStyle uses them as the start
     * (14dp) and bottom (6dp) margins of the three percentage labels.
     */
    private val dip6 = DipPxConversion.dip2px(6f)
    private val dip14 = DipPxConversion.dip2px(14f)
    /**
     * One lazily built listener serves both clickable header views and picks the presenter action
     * by view id; clicks from any other id do nothing.
     */
    private val mOnBaseClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when (v?.id) {
                    R.id.charmLevelHeadUpgradeStrategy -> {
                        mPresenter.showUserCharmGetTip()
                    }

                    R.id.charmLevelHeadCurrentBeanCombo -> {
                        mPresenter.showUserCharmGetTreasure()
                    }

                }
            }
        }
    }
    /**
     * Built on first access, which includes the itemCount checks in onRequestCharmFailed and
     * onRequestState. A tapped item's lock flag and privilege entity go unchanged to
     * presenter.showPanel.
     */
    private val mAdapter by lazy {
        UserCharmAdapter().apply {
            setOnItemClickListener(object : UserCharmAdapter.OnItemClickListener{
                override fun onItemClick(
                    isLock: Boolean,
                    mCharmPrivilegeInfoEntity: CharmPrivilegeInfoEntity
                ) {
                    mPresenter.showPanel(isLock, mCharmPrivilegeInfoEntity)
                }

            })
        }
    }
    /**
     * All view references stay null until onInitViews runs, and every later use goes through ?. so
     * calls made before binding are silently skipped.
     */
    private var userCharmStateFrame: StateFrameLayout? = null
    private var userCharmRecyclerView: RecyclerView? = null
    private var mLinearLayoutManager: LinearLayoutManager? = null
    private var charmLevelHeadBg: View? = null
    private var charmLevelHeadCurrentLevelCharmRoot: ConstraintLayout? = null
    private var charmLevelHeadCurrentLevelCharm: BaseTextView? = null//当前魅力值
    private var charmLevelHeadCurrentCharmUnit: BaseTextView? = null//当前魅力值单位
    private var charmLevelHeadUpgradeStrategy: BaseTextView? = null//升级攻略
    private var charmLevelHeadSchedule: ProgressBar? = null
    private var charmLevelHeadUpgradeNeedExperience: BaseTextView? = null//离升级还需魅力值/已满级
    private var charmLevelHeadCurrentBeanCombo: BaseTextView? = null
    private var charmLevelHeadText1: BaseTextView? = null
    private var charmLevelHeadImg1: ImageView? = null
    private var charmLevelHeadText2: BaseTextView? = null
    private var charmLevelHeadImg2: ImageView? = null
    private var charmLevelHeadText3: BaseTextView? = null
    private var charmLevelHeadImg3: ImageView? = null
    private var charmLevelHeadTitle: BaseTextView? = null
    private var charmLevelHeadContent: BaseTextView? = null

    private var mOnLevelCharmListener: OnLevelCharmListener? = null
    /**
     * The listener stored here receives the dark flag worked out in onRequestState.
     */
    fun setOnLevelCharmListener(mOnLevelCharmListener: OnLevelCharmListener){
        this.mOnLevelCharmListener = mOnLevelCharmListener
    }
    /**
     * The base class gets a new presenter and model from these two provide methods.
     */
    override fun providePresenter(): UserCharmPresenter {
        return UserCharmPresenter()
    }

    override fun provideModel(): UserCharmModel {
        return UserCharmModel()
    }

    private var mUserLevelCharmListener: UserLevelCharmListener? = null
    /**
     * The host is kept only when it is a UserLevelCharmActivity; otherwise mUserLevelCharmListener
     * stays null and every refresh show or hide call is skipped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is UserLevelCharmActivity) {
            mUserLevelCharmListener = context
        }
    }

    override fun provideLayoutResId(): Int = R.layout.fragment_user_charm
    /**
     * Covers the header texts and icons only; the background, the root layout and the progress bar
     * keep their own visibility, and onRequestCharmSuccess sets the progress bar separately.
     */
    private fun visibleHead(visibility: Int) {
        charmLevelHeadCurrentLevelCharm?.setVisibility(visibility)
        charmLevelHeadCurrentCharmUnit?.setVisibility(visibility)
        charmLevelHeadUpgradeStrategy?.setVisibility(visibility)
        charmLevelHeadUpgradeNeedExperience?.setVisibility(visibility)
        charmLevelHeadCurrentBeanCombo?.setVisibility(visibility)
        charmLevelHeadText1?.setVisibility(visibility)
        charmLevelHeadImg1?.setVisibility(visibility)
        charmLevelHeadText2?.setVisibility(visibility)
        charmLevelHeadImg2?.setVisibility(visibility)
        charmLevelHeadText3?.setVisibility(visibility)
        charmLevelHeadImg3?.setVisibility(visibility)
        charmLevelHeadTitle?.setVisibility(visibility)
        charmLevelHeadContent?.setVisibility(visibility)
    }

    override fun onInitViews(view: View) {
        userCharmStateFrame = view.findViewById(R.id.userCharmStateFrame)
        userCharmRecyclerView = view.findViewById(R.id.userCharmRecyclerView)
        charmLevelHeadBg = view.findViewById(R.id.charmLevelHeadBg)
        charmLevelHeadCurrentLevelCharmRoot =
            view.findViewById(R.id.charmLevelHeadCurrentLevelCharmRoot)
        charmLevelHeadCurrentLevelCharm = view.findViewById(R.id.charmLevelHeadCurrentLevelCharm)
        charmLevelHeadCurrentCharmUnit = view.findViewById(R.id.charmLevelHeadCurrentCharmUnit)
        charmLevelHeadUpgradeStrategy = view.findViewById(R.id.charmLevelHeadUpgradeStrategy)
        charmLevelHeadSchedule = view.findViewById(R.id.charmLevelHeadSchedule)
        charmLevelHeadUpgradeNeedExperience =
            view.findViewById(R.id.charmLevelHeadUpgradeNeedExperience)
        charmLevelHeadCurrentBeanCombo = view.findViewById(R.id.charmLevelHeadCurrentBeanCombo)
        charmLevelHeadText1 = view.findViewById(R.id.charmLevelHeadText1)
        charmLevelHeadImg1 = view.findViewById(R.id.charmLevelHeadImg1)
        charmLevelHeadText2 = view.findViewById(R.id.charmLevelHeadText2)
        charmLevelHeadImg2 = view.findViewById(R.id.charmLevelHeadImg2)
        charmLevelHeadText3 = view.findViewById(R.id.charmLevelHeadText3)
        charmLevelHeadImg3 = view.findViewById(R.id.charmLevelHeadImg3)
        charmLevelHeadTitle = view.findViewById(R.id.charmLevelHeadTitle)
        charmLevelHeadContent = view.findViewById(R.id.charmLevelHeadContent)

        charmLevelHeadUpgradeStrategy?.setOnClickListener(mOnBaseClickListener)
        charmLevelHeadCurrentBeanCombo?.setOnClickListener(mOnBaseClickListener)
        // Retry asks the host to show its refresh indicator, puts the frame back in state 1 and
        // asks the presenter to reload.
        userCharmStateFrame?.let { stateFrame ->
            stateFrame.resetOnRetryListener {
                mUserLevelCharmListener?.showRefresh()
                stateFrame.setState(1)
                mPresenter.retry()
            }
        }
        // The recycler and header styling run before the header is hidden, so the header stays
        // invisible until a successful load calls visibleHead(View.VISIBLE).
        initRecycler()
        initHeadStyle()
        visibleHead(View.INVISIBLE)
        // Both calls run in this order, so the host ends up showing its refresh indicator.
        mUserLevelCharmListener?.let { listener ->
            listener.hideRefresh()
            listener.showRefresh()
        }
    }

    /**
     * Only additions animate, for 500 ms; removals, moves and changes are instant and change
     * animations are off, so rebinding existing rows does not animate.
     */
    private fun initRecycler() {
        userCharmRecyclerView?.let { recyclerView ->
            val animator = DefaultItemAnimator()
            animator.addDuration = 500
            animator.removeDuration = 0
            animator.moveDuration = 0
            animator.changeDuration = 0
            animator.supportsChangeAnimations = false
            recyclerView.itemAnimator = animator
            // Kept in a field so onAdapterScrollTo can scroll by position later.
            mLinearLayoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.layoutManager = mLinearLayoutManager
            recyclerView.adapter = mAdapter
        }
    }

    /**
     * Nothing happens when checkRun rejects the activity. The frame moves to state 3 even for a
     * null entity, but the header and list are filled only when the entity is non-null.
     */
    override fun onRequestCharmSuccess(mCharmEntity: CharmEntity?) {
        val mContextActivity = activity
        if (!checkRun(mContextActivity)) {
            return
        }
        userCharmStateFrame?.setState(3)
        mCharmEntity?.let { charmEntity ->
            isFatherIsOnResume = false

            // The adapter gets the user's current charm before the privilege list, so the rows are
            // bound with the new charm value.
            mAdapter.setCurrentUserCharm(mCharmEntity.charm)
            mAdapter.setData(mCharmEntity.charms)
            // The formatter is expected to return the number and its unit as two strings; any
            // other result leaves the previous header text in place.
            val strings =
                NumberUtil.formatNumberReturnSplitNumberAndUnit(mContextActivity, mCharmEntity.charm)
            if (strings != null && strings.size == 2) {
                charmLevelHeadCurrentLevelCharm?.let {
                    it.text = strings[0]
                    it.setTypeface(
                        Typeface.SANS_SERIF,
                        Typeface.BOLD
                    )
                    it.setTextColor(
                        ContextCompat.getColor(
                            it.context,
                            R.color.yc_80b
                        )
                    )
                }
                charmLevelHeadCurrentCharmUnit?.let {
                    it.text = strings[1]
                }
            }

            // maxCharm must be non-null here. At or above the maximum the progress bar is removed
            // and the full-level text replaces the remaining-charm text.
            if (charmEntity.charm >= charmEntity.maxCharm!!) {
                charmLevelHeadSchedule?.visibility = View.GONE
                charmLevelHeadUpgradeNeedExperience?.text =
                    getString(R.string.user_level_charm_charm_experience_points)
            } else {
                charmLevelHeadSchedule?.visibility = View.VISIBLE
                // Percentage toward the next privilege, using float division and then truncating:
                // 30 acquired of 120 needed gives 25.0, so 25; 1 of 3 gives 33.3, so 33.
                charmLevelHeadSchedule?.let { progressBar ->
                    progressBar.progress =
                        (charmEntity.toNextPrivilegeAcquiredCharm!!.toFloat() / charmEntity.nextPrivilegeNeedCharm!! * 100).toInt()
                }
                // Charm still missing for the next privilege, so 120 needed minus 30 acquired
                // shows 90 through the shared number formatter.
                val formatNumber =
                    NumberUtil.formatNumber(
                        requireActivity(),
                        charmEntity.nextPrivilegeNeedCharm!! - charmEntity.toNextPrivilegeAcquiredCharm!!
                    )
                charmLevelHeadUpgradeNeedExperience?.text =
                    getString(R.string.user_level_charm_upgrade_need_charm, formatNumber)
            }

            // The three labels show the bronze, sliver and gold values of bombBatter through the
            // same percentage format string. A null bombBatter passes null as the format argument.
            charmLevelHeadText1?.text = getString(
                R.string.user_level_charm_percentage,
                charmEntity.bombBatter?.bronze
            )
            charmLevelHeadText2?.text = getString(
                R.string.user_level_charm_percentage,
                charmEntity.bombBatter?.sliver
            )
            charmLevelHeadText3?.text = getString(
                R.string.user_level_charm_percentage,
                charmEntity.bombBatter?.gold
            )

            // Revealed only after every header field above has been written.
            visibleHead(View.VISIBLE)
        }
    }

    /**
     * Once rows exist they stay on screen after a failed request; only an empty list switches the
     * frame to state 2.
     */
    override fun onRequestCharmFailed(errno: Int, errMsg: String?) {
        if (mAdapter.itemCount > 0) {
            return
        }
        userCharmStateFrame?.setState(2)
    }

    /**
     * Runs 300 ms later on the RecyclerView's message queue, putting the item at offset 0 and then
     * turning on stack-from-end. It does nothing if the view or the layout manager is null.
     */
    override fun onAdapterScrollTo(position: Int) {
        userCharmRecyclerView?.postDelayed({
            mLinearLayoutManager?.let {
                it.scrollToPositionWithOffset(position, 0)
                it.setStackFromEnd(true)
            }
        }, 300)
    }

    /**
     * Last dark flag sent to mOnLevelCharmListener; getRequestState returns it, and it is false
     * before the first onRequestState.
     */
    private var isDark = false
    /**
     * Any loaded rows force the flag to false. A dark request with 5 items sends false, and with 0
     * items it sends true.
     */
    override fun onRequestState(isDark: Boolean) {
        var dark = isDark
        if (mAdapter.itemCount > 0) {
            dark = false
        }
        this.isDark = dark
        mOnLevelCharmListener?.onRequestState(dark)
    }

    /**
     * Set by the host through setFatherIsOnResume, cleared by each successful load, and read back
     * through getFatherIsOnResume.
     */
    private var isFatherIsOnResume = false
    override fun getFatherIsOnResume(): Boolean {
        return isFatherIsOnResume
    }

    /**
     * Turns the presenter's refresh request into the host's show or hide call; skipped when there
     * is no host listener.
     */
    override fun setCurrentNeedRefresh(b: Boolean) {
        mUserLevelCharmListener?.let {
            if (b) {
                it.showRefresh()
            } else {
                it.hideRefresh()
            }
        }
    }

    fun getRequestState(): Boolean = isDark

    fun setFatherIsOnResume(b: Boolean) {
        this.isFatherIsOnResume = b
    }

    /**
     * Skipped when checkRun rejects the activity. The layout params are cast to
     * ConstraintLayout.LayoutParams, so these views must sit inside a ConstraintLayout.
     */
    private fun initHeadStyle() {
        if (!checkRun(activity)) {
            return
        }
        charmLevelHeadCurrentLevelCharmRoot?.let {
            // Top margin is the status bar height plus 56dp, with 10dp on each side; if the status
            // bar is 72 px and 56dp converts to 168 px, the margin is 240 px.
            val margin =
                StatusBarUtil.getStatusBarHeight(it.context) + DipPxConversion.dip2px(56f)
            val dip10 = DipPxConversion.dip2px(10f)
            var layoutParams = it.layoutParams
            (layoutParams as ConstraintLayout.LayoutParams).setMargins(dip10, margin, dip10, 0)
        }
        charmLevelHeadBg?.let {
            it.setBackgroundResource(R.drawable.me_charm_bg)
            // The background height likewise adds 145dp to the status bar height, so it grows with
            // the status bar.
            val height =
                StatusBarUtil.getStatusBarHeight(it.context) + DipPxConversion.dip2px(145f)
            var layoutParams = it.layoutParams
            (layoutParams as ConstraintLayout.LayoutParams).height = height
        }
        // Initial color; onRequestCharmSuccess sets the same color again along with bold
        // sans-serif.
        charmLevelHeadCurrentLevelCharm?.let {
            it.setTextColor(
                ContextCompat.getColor(
                    it.context,
                    R.color.yc_80b
                )
            )
        }
        charmLevelHeadUpgradeStrategy?.let {
            it.setBackgroundResource(R.drawable.shape_solid_none_stroke_bc4bfd_1dp_radius_12dp)
            it.setTextColor(
                ContextCompat.getColor(
                    it.context,
                    R.color.color_bc4dfd
                )
            )
            it.text = getString(R.string.user_level_charm_how_get)
        }
        charmLevelHeadSchedule?.let {
            it.progressDrawable = ContextCompat.getDrawable(
                it.context,
                R.drawable.layer_list_user_new_charm_progress
            )
        }
        charmLevelHeadCurrentBeanCombo?.let {
            // setCompoundDrawables draws with the bounds it is given, so the help icon is sized
            // explicitly to 15dp by 15dp before it is attached at the end of the text.
            val drawable = ContextCompat.getDrawable(it.context, R.drawable.me_charm_help)
            drawable?.setBounds(
                0,
                0,
                DipPxConversion.dip2px(it.context, 15f),
                DipPxConversion.dip2px(it.context, 15f)
            )
            it.setTextColor(
                ContextCompat.getColor(
                    it.context,
                    R.color.yc_80b
                )
            )
            it.text = getString(R.string.user_level_charm_current_treasure_combo)
            it.setCompoundDrawables(null, null, drawable, null)
        }
        charmLevelHeadImg1?.setImageResource(R.drawable.me_charm_bronze)
        charmLevelHeadImg2?.setImageResource(R.drawable.me_charm_silve)
        charmLevelHeadImg3?.setImageResource(R.drawable.me_charm_gold)
        charmLevelHeadText1?.let {
            it.setTextColor(
                ContextCompat.getColor(
                    it.context,
                    R.color.color_cd8781
                )
            )
            it.setBackgroundResource(R.drawable.shape_solid_d6a298_stroke_none_radius_8dp)
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            // -1 is ConstraintLayout's unset value, which clears the label's top-to-top
            // constraint; the margins then set a 14dp start and a 6dp bottom.
            params.topToTop = -1
            params.setMargins(dip14, 0, 0, dip6)
        }
        charmLevelHeadText2?.let {
            it.setTextColor(
                ContextCompat.getColor(
                    it.context,
                    R.color.color_a6a7a8
                )
            )
            it.setBackgroundResource(R.drawable.shape_solid_dbdbdb_stroke_none_radius_8dp)
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            params.topToTop = -1
            params.setMargins(dip14, 0, 0, dip6)
        }
        charmLevelHeadText3?.let {
            it.setTextColor(
                ContextCompat.getColor(
                    it.context,
                    R.color.color_ff583c
                )
            )
            it.setBackgroundResource(R.drawable.shape_solid_ffc936_stroke_none_radius_8dp)
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            params.topToTop = -1
            params.setMargins(dip14, 0, 0, dip6)
        }
        // Fixed title and description for the charm tab header; no loaded data changes them.
        charmLevelHeadTitle?.text = getString(R.string.user_level_charm_tab_charm_title)
        charmLevelHeadContent?.text = getString(R.string.user_level_charm_tab_charm_content)
    }
}
