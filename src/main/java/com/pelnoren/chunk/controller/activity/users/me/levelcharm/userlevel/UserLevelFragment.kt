/*
 * Shows the user's level screen: a header with the current level, progress toward the next level
 * and three percentage figures, above a list of levels. It is the view side of an MVP trio; the
 * presenter is created through providePresenter and provideModel and calls back through the
 * UserLevelConsole.IView methods here. onInitViews binds the views, sets up the list and styles
 * the header, then keeps the header invisible until onRequestLevelSuccess fills it. Header clicks,
 * list item clicks and retry taps all go to the presenter. Refresh and dark-state changes go out
 * through the two listeners.
 */
package com.pelnoren.chunk.controller.activity.users.me.levelcharm.userlevel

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
import com.pelnoren.chunk.controller.adapter.users.me.UserLevelAdapter
import com.pelnoren.chunk.model.user.level.newlevel.LevelBombBatterEntity
import com.pelnoren.chunk.model.user.level.newlevel.LevelEntity
import com.pelnoren.chunk.model.user.level.newlevel.LevelPrivilegeInfoEntity
import com.pelnoren.party.R

class UserLevelFragment : BaseMVPFrameFragment2<UserLevelPresenter, UserLevelModel>(), UserLevelConsole.IView {

    /**
     * Last state reported by onRequestState, forced to false once the list holds items; read back
     * through getRequestState.
     */
    private var isDark: Boolean = false
    private var userLevelStateFrame: StateFrameLayout? = null
    private var userLevelRecyclerView: RecyclerView? = null
    private var charmLevelHeadBg: View? = null
    private var charmLevelHeadCurrentLevelCharmRoot: ConstraintLayout? = null
    private var charmLevelHeadCurrentLevelCharm: BaseTextView? = null
    private var charmLevelHeadCurrentCharmUnit: BaseTextView? = null
    private var charmLevelHeadUpgradeStrategy: BaseTextView? = null
    private var charmLevelHeadSchedule: ProgressBar? = null
    private var charmLevelHeadUpgradeNeedExperience: BaseTextView? = null
    private var charmLevelHeadCurrentBeanCombo: BaseTextView? = null
    private var charmLevelHeadText1: BaseTextView? = null
    private var charmLevelHeadImg1: ImageView? = null
    private var charmLevelHeadText2: BaseTextView? = null
    private var charmLevelHeadImg2: ImageView? = null
    private var charmLevelHeadText3: BaseTextView? = null
    private var charmLevelHeadImg3: ImageView? = null
    private var charmLevelHeadTitle: BaseTextView? = null
    private var charmLevelHeadContent: BaseTextView? = null

    /**
     * Set only in onAttach, and only when the host is UserLevelCharmActivity; otherwise it stays
     * null and every refresh call on it does nothing.
     */
    private var mUserLevelCharmListener: UserLevelCharmListener? = null

    /**
     * Kept so onAdapterScrollTo can scroll through this manager later without reading it back from
     * the RecyclerView.
     */
    private var mLinearLayoutManager: LinearLayoutManager? = null
    /**
     * Set from outside through setOnLevelCharmListener; it receives the value decided in
     * onRequestState.
     */
    private var mOnLevelCharmListener: OnLevelCharmListener? = null

    /**
     * Lazy, so one listener object serves both header buttons and picks the presenter action by
     * the clicked view's id.
     */
    private val mOnBaseClickListener: OnBaseClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when (v?.id) {
                    // Any other id falls through the when and does nothing.
                    R.id.charmLevelHeadUpgradeStrategy -> mPresenter.showUserCharmUpgradeStrategy()
                    R.id.charmLevelHeadCurrentBeanCombo -> mPresenter.showUserCharmBeanCombo()
                }
            }
        }
    }

    fun setOnLevelCharmListener(mOnLevelCharmListener: OnLevelCharmListener) {
        this.mOnLevelCharmListener = mOnLevelCharmListener
    }

    override fun providePresenter(): UserLevelPresenter = UserLevelPresenter()

    override fun provideModel(): UserLevelModel = UserLevelModel()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is UserLevelCharmActivity)
            // The instance check only tests for the activity class, so the cast to
            // UserLevelCharmListener depends on that activity implementing the interface.
            mUserLevelCharmListener = (context as UserLevelCharmListener?)
    }

    override fun provideLayoutResId(): Int = R.layout.fragment_user_level

    /**
     * Toggles only the header's text and image children. The background, the level root container
     * and the progress bar are left alone; the progress bar's visibility is set separately in
     * onRequestLevelSuccess.
     */
    private fun visibleHead(visibility: Int) {
        charmLevelHeadCurrentLevelCharm?.visibility = visibility
        charmLevelHeadCurrentCharmUnit?.visibility = visibility
        charmLevelHeadUpgradeStrategy?.visibility = visibility
        charmLevelHeadUpgradeNeedExperience?.visibility = visibility

        charmLevelHeadCurrentBeanCombo?.visibility = visibility

        charmLevelHeadText1?.visibility = visibility
        charmLevelHeadImg1?.visibility = visibility
        charmLevelHeadText2?.visibility = visibility
        charmLevelHeadImg2?.visibility = visibility
        charmLevelHeadText3?.visibility = visibility
        charmLevelHeadImg3?.visibility = visibility

        charmLevelHeadTitle?.visibility = visibility
        charmLevelHeadContent?.visibility = visibility
    }

    override fun onInitViews(view: View) {
        userLevelStateFrame = view.findViewById(R.id.userLevelStateFrame)
        userLevelRecyclerView = view.findViewById(R.id.userLevelRecyclerView)

        charmLevelHeadBg = view.findViewById(R.id.charmLevelHeadBg)
        charmLevelHeadCurrentLevelCharmRoot = view.findViewById(R.id.charmLevelHeadCurrentLevelCharmRoot)
        charmLevelHeadCurrentLevelCharm = view.findViewById(R.id.charmLevelHeadCurrentLevelCharm)
        charmLevelHeadCurrentCharmUnit = view.findViewById(R.id.charmLevelHeadCurrentCharmUnit)
        charmLevelHeadUpgradeStrategy = view.findViewById(R.id.charmLevelHeadUpgradeStrategy)
        charmLevelHeadSchedule = view.findViewById(R.id.charmLevelHeadSchedule)
        charmLevelHeadUpgradeNeedExperience = view.findViewById(R.id.charmLevelHeadUpgradeNeedExperience)

        charmLevelHeadCurrentBeanCombo = view.findViewById(R.id.charmLevelHeadCurrentBeanCombo)
        charmLevelHeadText1 = view.findViewById(R.id.charmLevelHeadText1)
        charmLevelHeadImg1 = view.findViewById(R.id.charmLevelHeadImg1)
        charmLevelHeadText2 = view.findViewById(R.id.charmLevelHeadText2)
        charmLevelHeadImg2 = view.findViewById(R.id.charmLevelHeadImg2)
        charmLevelHeadText3 = view.findViewById(R.id.charmLevelHeadText3)
        charmLevelHeadImg3 = view.findViewById(R.id.charmLevelHeadImg3)

        charmLevelHeadTitle = view.findViewById(R.id.charmLevelHeadTitle)
        charmLevelHeadContent = view.findViewById(R.id.charmLevelHeadContent)

        // Both header buttons share mOnBaseClickListener, which tells them apart by view id.
        charmLevelHeadUpgradeStrategy?.setOnClickListener(mOnBaseClickListener)
        charmLevelHeadCurrentBeanCombo?.setOnClickListener(mOnBaseClickListener)

        // On retry, the refresh indicator is shown and the state frame is set to 1 before the
        // presenter asks again; success later moves it to 3, and failure with an empty list moves
        // it to 2.
        userLevelStateFrame?.apply {
            resetOnRetryListener {
                mUserLevelCharmListener?.showRefresh()
                setState(1)
                mPresenter.retry()
            }
        }
        // The list is set up before the header is styled, and the header is then hidden with
        // INVISIBLE so it keeps its layout space until data arrives.
        initRecycler()
        initHeadStyle()
        visibleHead(View.INVISIBLE)

        // Hiding and then showing the refresh indicator leaves it shown once the views are set up.
        mUserLevelCharmListener?.hideRefresh()
        mUserLevelCharmListener?.showRefresh()
    }

    private fun initRecycler() {
        userLevelRecyclerView?.apply {
            // New rows fade in over 500 ms. Remove, move and change animations take no time, and
            // change animations are switched off, so rows updated by setData are redrawn in place.
            val mDefaultItemAnimator: DefaultItemAnimator = DefaultItemAnimator()
            mDefaultItemAnimator.addDuration = 500
            mDefaultItemAnimator.removeDuration = 0
            mDefaultItemAnimator.moveDuration = 0
            mDefaultItemAnimator.changeDuration = 0
            mDefaultItemAnimator.supportsChangeAnimations = false
            itemAnimator = mDefaultItemAnimator

            mLinearLayoutManager = LinearLayoutManager(context)
            layoutManager = mLinearLayoutManager

            // Reading mAdapter here creates the lazy adapter and registers its item click handler.
            adapter = mAdapter
        }
    }

    /**
     * Lazy so the adapter and its click bridge are built once, on first use in initRecycler or a
     * callback. Item clicks pass the lock flag and the privilege entity straight to the
     * presenter's showPanel.
     */
    private val mAdapter: UserLevelAdapter by lazy {
        UserLevelAdapter().apply {
            setOnItemClickListener(object : UserLevelAdapter.OnItemClickListener {
                override fun onItemClick(isLock: Boolean, mLevelPrivilegeInfoEntity: LevelPrivilegeInfoEntity) {
                    mPresenter.showPanel(isLock, mLevelPrivilegeInfoEntity)
                }
            })
        }
    }

    /**
     * Fills the list and the header from a level response. A null entity still sets the state
     * frame to 3 but leaves the header invisible. currentLevel, maxLevel and, below the top level,
     * both integral fields must be non-null, or the !! operators throw.
     */
    override fun onRequestLevelSuccess(mLevelEntity: LevelEntity?) {
        if (!checkRun(activity)) {
            return
        }
        userLevelStateFrame?.setState(3)
        mLevelEntity?.let {
            // Resets the flag that the presenter reads back through getFatherIsOnResume.
            isFatherIsOnResume = false
            // The current level is handed over before setData, so it is already set when the new
            // rows are bound.
            mAdapter.setCurrentUserLevel(it.currentLevel!!)
            mAdapter.setData(it.levels)

            charmLevelHeadCurrentLevelCharm?.apply {
                text = getString(R.string.user_level_charm_lv_grade, it.currentLevel!!.toString())
                setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC)
                setTextColor(ContextCompat.getColor(context, R.color.color_ff583c))
            }
            // At or above maxLevel the progress bar is removed and a fixed message replaces the
            // experience text.
            if (it.currentLevel!! >= it.maxLevel!!) {
                charmLevelHeadSchedule?.visibility = View.GONE
                charmLevelHeadUpgradeNeedExperience?.text = getString(R.string.user_level_charm_accumulating_experience_points)
            } else {
                charmLevelHeadSchedule?.visibility = View.VISIBLE
                // The acquired amount is converted to Float before dividing, so the division keeps
                // its fraction: 300 of 1200 gives 300f / 1200 * 100 = 25. The remaining 1200 - 300
                // = 900 is formatted by NumberUtil on the next line.
                charmLevelHeadSchedule?.progress = (it.toNextLevelAcquiredIntegral!!.toFloat() / it.nextLevelNeedIntegral!! * 100).toInt()
                val mExperience: String = NumberUtil.formatNumber(requireActivity(), (it.nextLevelNeedIntegral!! - it.toNextLevelAcquiredIntegral!!))
                charmLevelHeadUpgradeNeedExperience?.text = getString(R.string.user_level_charm_upgrade_need_experience, mExperience)
            }

            val mBombBatter: LevelBombBatterEntity? = it.bombBatter
            // The three texts take level50, level100 and level520 from bombBatter, matching the
            // 50, 100 and 520 images set in initHeadStyle.
            charmLevelHeadText1?.text = getString(R.string.user_level_charm_percentage, mBombBatter?.level50)
            charmLevelHeadText2?.text = getString(R.string.user_level_charm_percentage, mBombBatter?.level100)
            charmLevelHeadText3?.text = getString(R.string.user_level_charm_percentage, mBombBatter?.level520)
            visibleHead(View.VISIBLE)
            // visibleHead makes the unit text visible along with the rest of the header, so it has
            // to be hidden again afterwards.
            charmLevelHeadCurrentCharmUnit?.visibility = View.GONE
        }
    }

    override fun onRequestLevelFailed(errno: Int, errMsg: String?) {
        // If earlier data is still listed, a failed request leaves the screen as it is; only an
        // empty list switches the state frame to 2.
        if (mAdapter.itemCount > 0) return
        userLevelStateFrame?.setState(2)
    }

    override fun onAdapterScrollTo(position: Int) {
        // The scroll runs 300 ms later on the RecyclerView's handler. It puts the target row at
        // the top with no offset and then turns on stackFromEnd.
        userLevelRecyclerView?.postDelayed({
            mLinearLayoutManager?.apply {
                scrollToPositionWithOffset(position, 0)
                stackFromEnd = true
            }
        }, 300)
    }

    override fun onRequestState(isDark: Boolean) {
        // With items listed, the stored and forwarded value is always false; only an empty list
        // passes the presenter's value through.
        this.isDark = if (mAdapter.itemCount > 0) false else isDark
        mOnLevelCharmListener?.onRequestState(this.isDark)
    }

    /**
     * Cleared in onRequestLevelSuccess and set from outside through setFatherIsOnResume; the
     * presenter reads it through the overridden getter.
     */
    private var isFatherIsOnResume = false
    override fun getFatherIsOnResume(): Boolean = isFatherIsOnResume

    override fun setCurrentNeedRefresh(b: Boolean) {
        // With no UserLevelCharmListener attached, the request is ignored.
        mUserLevelCharmListener?.let {
            if (b) {
                it.showRefresh()
            } else {
                it.hideRefresh()
            }
        }
    }

    fun getRequestState(): Boolean = this.isDark

    fun setFatherIsOnResume(b: Boolean) {
        isFatherIsOnResume = b
    }

    /**
     * Applies the fixed styling and texts to the header once, during onInitViews; returns early if
     * checkRun rejects the current activity.
     */
    private fun initHeadStyle() {
        if (!checkRun(activity)) {
            return
        }

        charmLevelHeadCurrentLevelCharmRoot?.apply {
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            // The top margin adds the status bar height to 56 dp: if 56 dp converts to 168 px and
            // the status bar is 72 px, the level block starts 240 px down, with 10 dp on each
            // side.
            val headTopMargin = DipPxConversion.dip2px(56F) + StatusBarUtil.getStatusBarHeight(context)
            val defaultMargins = DipPxConversion.dip2px(10F)
            // The margins are set on the view's existing ConstraintLayout params, so this cast
            // requires the views' parent in R.layout.fragment_user_level to be a ConstraintLayout.
            layoutParams.setMargins(defaultMargins, headTopMargin, defaultMargins, 0)
        }

        charmLevelHeadBg?.apply {
            setBackgroundResource(R.drawable.me_level_bg)
            // The background height uses the same status bar term on top of 145 dp, so it still
            // covers the level block when the status bar is taller.
            val headHeight = DipPxConversion.dip2px(145F) + StatusBarUtil.getStatusBarHeight(context)
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = headHeight
        }

        charmLevelHeadCurrentLevelCharm?.apply {
            setTextColor(ContextCompat.getColor(context, R.color.color_ff583c))
        }
        charmLevelHeadCurrentCharmUnit?.visibility = View.GONE
        charmLevelHeadUpgradeStrategy?.apply {
            setBackgroundResource(R.drawable.shape_solid_none_stroke_ff583c_1dp_radius_12dp)
            setTextColor(ContextCompat.getColor(context, R.color.color_ff583c))
            text = getString(R.string.user_level_charm_upgrade_strategy)
        }

        charmLevelHeadSchedule?.apply {
            setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.layer_list_user_new_level_progress))
        }

        charmLevelHeadCurrentBeanCombo?.apply {
            val mBeanComboDrawable = ContextCompat.getDrawable(context, R.drawable.me_level_help)
            // Bounds are set by hand because setCompoundDrawables draws the drawable with whatever
            // bounds it has; this makes the help icon 15 dp square.
            mBeanComboDrawable?.setBounds(0, 0, DipPxConversion.dip2px(context, 15f), DipPxConversion.dip2px(context, 15f))
            setTextColor(ContextCompat.getColor(context, R.color.color_ff583c))
            text = getString(R.string.user_level_charm_current_bean_combo)
            setCompoundDrawables(null, null, mBeanComboDrawable, null)
        }

        charmLevelHeadImg1?.setImageResource(R.drawable.me_level_50)
        charmLevelHeadImg2?.setImageResource(R.drawable.me_level_100)
        charmLevelHeadImg3?.setImageResource(R.drawable.me_level_520)

        charmLevelHeadText1?.apply {
            setTextColor(ContextCompat.getColor(context, R.color.color_ff583c))
            setBackgroundResource(R.drawable.shape_solid_77b72c_stroke_none_radius_8dp)
        }

        charmLevelHeadText2?.apply {
            setTextColor(ContextCompat.getColor(context, R.color.color_ff583c))
            setBackgroundResource(R.drawable.shape_solid_77b72c_stroke_none_radius_8dp)
        }

        charmLevelHeadText3?.apply {
            setTextColor(ContextCompat.getColor(context, R.color.color_ff583c))
            setBackgroundResource(R.drawable.shape_solid_77b72c_stroke_none_radius_8dp)
        }

        charmLevelHeadTitle?.text = getString(R.string.user_level_charm_tab_level_title)
        charmLevelHeadContent?.text = getString(R.string.user_level_charm_tab_level_content)
    }
}
