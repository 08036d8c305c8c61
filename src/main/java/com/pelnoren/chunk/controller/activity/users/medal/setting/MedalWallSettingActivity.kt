/*
 * Runs a bottom-sheet style screen where the user picks which medals to show, either in chat or on
 * the profile, and returns the choice to the caller. The companion openers start it for a result.
 * initViews wires the views and plays the slide-up animation. The presenter then delivers the wall
 * data to onReceivedMyWallSucceed, which fills the title strip and a ViewPager2 of
 * MedalWallSettingFragment pages cached in map. Selections made in fragments go to the presenter
 * and come back through onReceivedSelectedMedalWallChange, which updates the header and fans out
 * to every cached fragment. Back presses and backdrop taps both go through the presenter's
 * checkHaveChanges, and a save ends in setResult plus the slide-down exit.
 */
package com.pelnoren.chunk.controller.activity.users.medal.setting

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Looper
import android.util.ArrayMap
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.CenterLayoutManager
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.users.medal.adapter.top.MedalWallTitleAdapter
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity
import com.pelnoren.chunk.controller.activity.users.medal.fr.MedalWallFragmentCallback
import com.pelnoren.chunk.controller.activity.users.medal.setting.adapter.MedalWallSettingTopAdapter
import com.pelnoren.chunk.controller.activity.users.medal.setting.fr.MedalWallSettingFragment
import com.pelnoren.chunk.controller.activity.users.medal.setting.fr.MedalWallSettingFragmentCallback
import com.pelnoren.party.R
import java.io.Serializable
import java.util.ArrayList

/**
 * Acts as the view of the MVP pair and as the callback for both fragment interfaces, so fragments
 * reach the presenter only through the overrides below.
 */
class MedalWallSettingActivity :
    BaseMVPFrameActivity<MedalWallSettingContract.IPresenter, MedalWallSettingContract.IModel>(),
    MedalWallSettingContract.IView,
    MedalWallSettingFragmentCallback, MedalWallFragmentCallback {

    /**
     * These values are written into the "id" extra by the openers below;
     * onReceivedSelectedMedalWallChange switches on the same two values.
     */
    companion object {
        /**
         * 勋章墙页面呼吸 - 聊天页面
         */
        const val TYPE_CHAT = 1

        /**
         * 勋章墙页面呼吸 - 个人信息
         */
        const val TYPE_INFORMATION = 2

        /**
         * Does nothing when context is null. Because it uses startActivityForResult, the caller
         * later receives RESULT_OK with the "data" and "id" extras built in
         * onReceivedMyWallSettingSucceed.
         */
        fun openChat(context: FragmentActivity?, info: ArrayList<SimpleMedalWallEntity>?, requestCode: Int) {
            if (context == null) {
                return
            }
            val intent = android.content.Intent(context, MedalWallSettingActivity::class.java)
            intent.putExtra("id", TYPE_CHAT)
            intent.putExtra("info", info)
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * Same as openChat, except that the "id" extra is TYPE_INFORMATION.
         */
        fun openInformation(context: FragmentActivity?, info: ArrayList<SimpleMedalWallEntity>?, requestCode: Int) {
            if (context == null) {
                return
            }
            val intent = android.content.Intent(context, MedalWallSettingActivity::class.java)
            intent.putExtra("id", TYPE_INFORMATION)
            intent.putExtra("info", info)
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Each lazy lookup runs on first access, so these views can only be read after setContentView
     * in initViews; they are nullable, so a missing view is skipped through ?. calls rather than
     * crashing.
     */
    private val medalWallSettingActivity_nestedStateFrameLayout: NestedStateFrameLayout? by lazy {
        findViewById(R.id.medalWallSettingActivity_nestedStateFrameLayout)
    }
    private val medalWallSettingActivity_root: View? by lazy {
        findViewById(R.id.medalWallSettingActivity_root)
    }
    private val medalWallSettingActivity_viewPager2: ViewPager2? by lazy {
        findViewById(R.id.medalWallSettingActivity_viewPager2)
    }
    private val medalWallSettingActivity_blankView: View? by lazy {
        findViewById(R.id.medalWallSettingActivity_blankView)
    }
    private val medalWallSettingActivity_chat: View? by lazy {
        findViewById(R.id.medalWallSettingActivity_chat)
    }
    private val medalWallSettingActivity_title: BaseTextView? by lazy {
        findViewById(R.id.medalWallSettingActivity_title)
    }
    private val medalWallSettingActivity_tipsText: BaseTextView? by lazy {
        findViewById(R.id.medalWallSettingActivity_tipsText)
    }
    private val medalWallSettingActivity_nicknameView: NicknameView? by lazy {
        findViewById(R.id.medalWallSettingActivity_nicknameView)
    }
    private val medalWallSettingActivity_userHead: ImageView? by lazy {
        findViewById(R.id.medalWallSettingActivity_userHead)
    }
    private val medalWallSettingActivity_wall: MedalWallView? by lazy {
        findViewById(R.id.medalWallSettingActivity_wall)
    }
    /**
     * One listener is shared by both adapters, the backdrop, the save button and the avatar, and
     * it dispatches on the clicked view's id.
     */
    private val mClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) {
                return
            }
            when (v.id) {
                // Title items carry their category in the tag. The presenter maps it to a page
                // index, and the pager jumps there without smooth scrolling; a null index leaves
                // the page unchanged.
                R.id.medalWallActivity_actRoot, R.id.medalWallActivity_root -> {
                    val tag = v.tag
                    if (tag is WallCategoriesEntity) {
                        val integer = mPresenter.onRequestTitleMyWall(tag)
                        integer?.toInt()?.let {
                            medalWallSettingActivity_viewPager2?.setCurrentItem(
                                it,
                                false
                            )
                        }
                    }
                }
                R.id.medalWallSettingActivity_blankView -> {
                    mPresenter.checkHaveChanges()
                }
                R.id.medalWallSettingActivity_save -> {
                    mPresenter.onClickedSave()
                }
                // A delete click needs the entity in the default tag and an Int under R.id.tag_0.
                // The top adapter, the presenter and every fragment created so far are told, so
                // that each page drops that medal from its selection.
                R.id.medalWallSettingTopAdapter_delete -> {
                    val tag = v.tag
                    val tag1 = v.getTag(R.id.tag_0)
                    if (tag is SimpleMedalWallEntity && tag1 is Int) {
                        medalWallSettingTopAdapter.notify(tag)
                        mPresenter.deleteWallSetting(tag)
                        for ((_, value) in map.entries) {
                            value?.onReceivedWallDelete(tag)
                        }
                    }
                }
                else -> {}
            }
        }
    }
    /**
     * Maps page position to fragment and is filled lazily by createFragment; only pages that have
     * already been created receive the delete and selection broadcasts.
     */
    private val map = ArrayMap<Int, MedalWallSettingFragment>()
    private val medalWallTitleAdapter = MedalWallTitleAdapter(mClickListener)
    private val medalWallSettingTopAdapter = MedalWallSettingTopAdapter(mClickListener)
    /**
     * Set once the exit animation starts, so repeated back presses or saves do not start a second
     * animation.
     */
    private var isFinishingWithAnimator = false
    /**
     * Keeps the title strip in step with swipes, because every page change runs update.
     */
    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            update(position)
        }
    }
    /**
     * Both lists are assigned in initViews rather than lazily, because they are configured as they
     * are found.
     */
    private var medalWallActivity_recyclerView: RecyclerView? = null
    private var medalWallSettingActivity_list: RecyclerView? = null

    /**
     * Marks the page as current in the title adapter and smoothly scrolls the strip's layout
     * manager to that index, using a fresh RecyclerView.State since no real one is available here.
     */
    private fun update(page: Int) {
        medalWallTitleAdapter.update(-2, page)
        val recyclerView = medalWallActivity_recyclerView
        val layoutManager = recyclerView?.layoutManager
        layoutManager?.smoothScrollToPosition(medalWallActivity_recyclerView, RecyclerView.State(), page)
    }

    /**
     * setContentView must come before any lazy view is touched. The content stays invisible with
     * the frame layout in state 1 until the presenter answers. The retry listener asks the
     * presenter again with null and returns the layout to state 1.
     */
    override fun initViews() {
        supportStatusBar(true)
        setContentView(R.layout.meadl_wall_setting_layout)
        medalWallSettingActivity_nestedStateFrameLayout?.let { frameLayout ->
            frameLayout.setState(1)
            medalWallSettingActivity_root?.visibility = View.INVISIBLE
            frameLayout.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    mPresenter.onRequestMyWall(null)
                    medalWallSettingActivity_root?.visibility = View.GONE
                    frameLayout.setState(1)
                }

            })
            startEnterAnimation(frameLayout, R.color.black)
        }
        // With saving disabled, ViewPager2 does not restore its own page state, so pages are
        // always built from the fragments the adapter creates.
        findViewById<ViewPager2?>(R.id.medalWallSettingActivity_viewPager2)?.let {
            it.registerOnPageChangeCallback(onPageChangeCallback)
            it.isSaveEnabled = false
        }
        // When a current user exists, the header shows their nickname and a circular avatar that
        // falls back to the default head image.
        val user = BaseUserConfig.ins().newUserEntity()
        user?.let { baseUser ->
            medalWallSettingActivity_nicknameView?.setNickname(baseUser)
            medalWallSettingActivity_userHead?.let {
                ImageLoader.ins().displayImage(
                    baseUser.getPortrait(), it,
                    LoadImageUtils.getBuilder(R.drawable.public_default_head)
                        .displayer(CircleBitmapDisplayer())
                        .setDuplicateLoadUriToDisplay(false)
                        .build()
                )
                it.setOnClickListener(mClickListener)
            }
        }
        medalWallSettingActivity_blankView?.setOnClickListener(mClickListener)
        // The horizontal title strip uses CenterLayoutManager, which smoothScrollToPosition in
        // update relies on.
        medalWallActivity_recyclerView = findViewById<RecyclerView?>(R.id.medalWallActivity_recyclerView)?.apply {
            adapter = medalWallTitleAdapter
            layoutManager = CenterLayoutManager(context).apply {
                orientation = RecyclerView.HORIZONTAL
            }
        }
        findViewById<View?>(R.id.medalWallSettingActivity_save)?.setOnClickListener(mClickListener)
        // The selected-medals list starts empty through setData(null) and lays out five items per
        // row.
        medalWallSettingActivity_list = findViewById<RecyclerView?>(R.id.medalWallSettingActivity_list)?.apply {
            adapter = medalWallSettingTopAdapter
            medalWallSettingTopAdapter.setData(null)
            layoutManager = GridLayoutManager(context, 5, RecyclerView.VERTICAL, false)

        }
    }

    override fun providePresenter(): MedalWallSettingContract.IPresenter {
        return MedalWallSettingPresenter()
    }

    override fun provideModel(): MedalWallSettingContract.IModel {
        return MedalWallSettingModel()
    }

    /**
     * Plays R.anim.share_out for this screen and no enter animation for the screen beneath it.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.share_out)
    }

    /**
     * Left empty.
     */
    override fun setRefreshing(isRefreshing: Boolean) {

    }

    /**
     * Posting waits for layout, so frameLayout.height is measured; for example, with a height of
     * 1200 the sheet slides from translationY 1200 to 0 while the backdrop fades from 0 to 0.6
     * alpha, both over 350 ms. Inside the post, color is the resolved ARGB value and shadows the
     * resource id parameter; the backdrop is coloured and rootView shown only when the animation
     * starts.
     */
    fun startEnterAnimation(rootView: View?, color: Int) {
        val frameLayout = medalWallSettingActivity_nestedStateFrameLayout ?: return
        val blankView = medalWallSettingActivity_blankView ?: return
        frameLayout.alpha = 1f
        frameLayout.post {
            val color = ContextCompat.getColor(this@MedalWallSettingActivity, color)
            val alphaAnimator = ObjectAnimator.ofFloat(medalWallSettingActivity_blankView, "alpha", 0f, 0.6f)
            alphaAnimator.duration = 350
            val translationAnimator =
                ObjectAnimator.ofFloat(frameLayout, "translationY", frameLayout.height.toFloat(), 0f)
            translationAnimator.duration = 350
            val animatorSet = AnimatorSet()
            animatorSet.play(alphaAnimator).with(translationAnimator)
            animatorSet.interpolator = AccelerateInterpolator()
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    medalWallSettingActivity_blankView?.setBackgroundColor(color)
                    rootView?.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    animation.removeListener(this)
                }
            })
            animatorSet.start()
        }
    }

    @Deprecated(
        "Deprecated in Java",
        ReplaceWith("finishWithAnimator()")
    )
    /**
     * Back never finishes the activity directly; the presenter's checkHaveChanges decides what
     * happens next.
     */
    override fun onBackPressed() {
        mPresenter.checkHaveChanges()
    }

    /**
     * Reverses the enter animation: the backdrop fades from 0.6 to 0 while the sheet slides down
     * by its own height. finish() runs only after the animation ends, so the sheet is hidden
     * before the share_out transition plays.
     */
    override fun finishWithAnimator() {
        if (!isFinishing && !isFinishingWithAnimator) {
            isFinishingWithAnimator = true
            val frameLayout = medalWallSettingActivity_nestedStateFrameLayout ?: return
            val mainHandler = Runnable {
                val alphaAnimator = ObjectAnimator.ofFloat(medalWallSettingActivity_blankView, "alpha", 0.6f, 0f)
                alphaAnimator.duration = 350
                val translationAnimator =
                    ObjectAnimator.ofFloat(frameLayout, "translationY", 0f, frameLayout.height.toFloat())
                translationAnimator.duration = 350
                val animatorSet = AnimatorSet()
                animatorSet.play(alphaAnimator).with(translationAnimator)
                animatorSet.interpolator = AccelerateInterpolator()
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        frameLayout.visibility = View.GONE
                        animation.removeListener(this)
                        finish()
                    }
                })
                animatorSet.start()
            }
            // Animators and views must be touched on the main thread, so a call from any other
            // thread is handed to runOnUiThread; on the main thread the Runnable runs at once.
            if (Looper.myLooper() !== Looper.getMainLooper() || Looper.myLooper() == null) {
                // 非主线程
                runOnUiThread(mainHandler)
            } else {
                mainHandler.run()
            }
        }
    }

    override fun onClickedItem(tag: MedalWallsEntity) {

    }

    /**
     * The presenter answers through onReceivedSelectedMedalWallChange, which refreshes this screen
     * and all cached fragments.
     */
    override fun onSelectedMedalWallChange(entity: MedalWallsEntity) {
        mPresenter.onSelectedMedalWallChange(entity)
    }

    /**
     * Chat mode shows the single medal wall preview and hides the grid of selected medals.
     */
    override fun onReceivedCurrentPageChat() {
        medalWallSettingActivity_chat?.visibility = View.VISIBLE
        medalWallSettingActivity_list?.visibility = View.GONE
        medalWallSettingActivity_title?.setText(R.string.display_in_chat_text)
        medalWallSettingActivity_tipsText?.setText(R.string.badges_will_tips)
    }

    /**
     * Profile mode shows the grid of selected medals and hides the chat preview.
     */
    override fun onReceivedCurrentPageInformation() {
        medalWallSettingActivity_chat?.visibility = View.GONE
        medalWallSettingActivity_list?.visibility = View.VISIBLE
        medalWallSettingActivity_title?.setText(R.string.display_in_profile_text)
        medalWallSettingActivity_tipsText?.setText(R.string.badges_will_be_displayed_txt)
    }

    override fun initData() {

    }

    /**
     * Shows the content, sets state 3 and fills the top grid with the preselected medals. The
     * pager is only built when categories is non-null, and it has one page per category.
     */
    override fun onReceivedMyWallSucceed(entity: MedalWallEntity, defSelectArray: ArrayList<SimpleMedalWallEntity>) {
        medalWallSettingActivity_root?.visibility = View.VISIBLE
        medalWallSettingActivity_nestedStateFrameLayout?.setState(3)

        medalWallSettingTopAdapter.setData(defSelectArray)

        // 勋章墙分级
        val categories = entity.getCategories()
        if (categories != null) {
            medalWallTitleAdapter.setData(entity.getCategories())
            medalWallSettingActivity_viewPager2?.let {
                it.adapter = object : FragmentStateAdapter(this) {
                    override fun getItemCount(): Int {
                        return categories.size
                    }

                    // Reuses the cached fragment for a position when there is one. Otherwise it
                    // creates one with the presenter's category for that position and this
                    // activity as callback, and caches it in map.
                    override fun createFragment(position: Int): Fragment {
                        var fragment = map[position]
                        if (fragment == null) {
                            fragment = MedalWallSettingFragment(
                                position,
                                mPresenter.getCallWallCategories(position),
                                this@MedalWallSettingActivity
                            )
                            map.put(position, fragment)
                        }
                        return fragment
                    }

                }
            }
        }
    }

    /**
     * The result extras come from the presenter's change data and change id rather than from
     * selectArray, and the screen then closes with the slide-down animation.
     */
    override fun onReceivedMyWallSettingSucceed(selectArray: ArrayList<SimpleMedalWallEntity>?) {
        val intent = android.content.Intent()
        intent.putExtra("data", mPresenter.getChangeData() as Serializable)
        intent.putExtra("id", mPresenter.getChangeId())
        setResult(Activity.RESULT_OK, intent)
        finishWithAnimator()
    }

    /**
     * When hasSuccessful is true, the content stays visible in state 3; otherwise state 2 is
     * shown, whose click listener from initViews retries the request.
     */
    override fun onReceivedMyWallFailed(hasSuccessful: Boolean) {
        if (hasSuccessful) {
            medalWallSettingActivity_root?.visibility = View.VISIBLE
            medalWallSettingActivity_nestedStateFrameLayout?.setState(3)
        } else {
            medalWallSettingActivity_nestedStateFrameLayout?.setState(2)
            medalWallSettingActivity_root?.visibility = View.GONE
        }
    }

    /**
     * For chat, the preview shows only the first entry, or null when the array is null, empty or
     * starts with null; for information, the whole array goes to the top grid. Any other id skips
     * the header, but every cached fragment still receives the array.
     */
    override fun onReceivedSelectedMedalWallChange(id: Int, array: ArrayList<SimpleMedalWallEntity>?) {
        when (id) {
            TYPE_CHAT -> {
                medalWallSettingActivity_chat?.visibility = View.VISIBLE
                medalWallSettingActivity_list?.visibility = View.GONE
                if (array == null || array.isEmpty()) {
                    medalWallSettingActivity_wall?.setLevel(null)
                } else {
                    val level = array[0]
                    if (level != null) {
                        medalWallSettingActivity_wall?.setLevel(level)
                    } else {
                        medalWallSettingActivity_wall?.setLevel(null)
                    }
                }

            }
            TYPE_INFORMATION -> {
                medalWallSettingActivity_chat?.visibility = View.GONE
                medalWallSettingActivity_list?.visibility = View.VISIBLE
                medalWallSettingTopAdapter.setData(array)
            }
            else -> {

            }
        }
        for ((_, value) in map.entries) {
            value?.onReceivedSelectedMedalWallChange(array)
        }
    }

    /**
     * These three overrides serve fragment requests by delegating straight to the presenter.
     */
    override fun getCallWallCategories(pos: Int): WallCategoriesEntity? {
        return mPresenter.getCallWallCategories(pos)
    }

    override fun onRequestFirstPage(): ArrayList<MedalWallsEntity>? {
        return mPresenter.onRequestFirstPage()
    }

    override fun onRequestSelectPage(medals: ArrayList<MedalWallsEntity>?): ArrayList<MedalWallsEntity>? {
        return mPresenter.onRequestSelectPage(medals)
    }

    /**
     * Returns false while the pager is missing, since currentItem then becomes -1; otherwise the
     * title adapter's answer for the current page index is returned.
     */
    override fun hasActivity(): Boolean {
        val currentItem = medalWallSettingActivity_viewPager2?.currentItem ?: -1
        return currentItem != -1 && medalWallTitleAdapter.getItemEntity(currentItem)
    }
}
