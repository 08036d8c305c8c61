/*
 * Runs the carousel panel: six slot views that pop users in and fade them out, a center ViewPager2
 * moved forward by next(), and a looping Lottie animation started at construction. mUserState
 * marks occupied slots and mSelfState marks slots holding the logged-in user. addUser fills a
 * random free slot or, when all six are full, swaps out a random slot not held by the logged-in
 * user. mHideAnimators tracks running fade-outs so that reusing a slot in the middle of a fade
 * stops it from going GONE. userSizeController hands a size to each setUser and gets it back on
 * replacement, and hide and hideWithoutAnim reset it along with both arrays.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall.holders.carousel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.widget.FlashVerticalAnimationView
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.adapter.flashroom.carousel.FlashCarouseRoomPlantAdapter
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import kotlin.random.Random

/**
 * description:快速房间复听诗词holder
 */
class FlashCarouselHolder(
    val ac: FragmentActivity,
    val parent: ViewGroup
) {
    private val mPagerAdapter by lazy {
        FlashCarouseRoomPlantAdapter()
    }
    /**
     * Slot count; both state arrays and the index-to-view mapping in addUserViewByIndex and
     * queryIsUserExit work on indices 0..5, and any other index maps to no view.
     */
    private val userViewCount = 6
    private val userSizeController = UserSizeController()

    private var ahdavFlashLottie: AutoHeightDefaultAnimationView? = null
    private var userAnimation1: FlashVerticalAnimationView? = null
    private var userAnimation2: FlashVerticalAnimationView? = null
    private var userAnimation3: FlashVerticalAnimationView? = null
    private var userAnimation4: FlashVerticalAnimationView? = null
    private var userAnimation5: FlashVerticalAnimationView? = null
    private var userAnimation6: FlashVerticalAnimationView? = null
    private var centerViewPager: ViewPager2? = null

    //特效播放位置
    private val mUserState = BooleanArray(userViewCount)
    //自己头像占用位置
    private val mSelfState = BooleanArray(userViewCount)
    //随机
    private val mRandom by lazy {
        Random.Default
    }
    //正在执行的隐藏动画
    private val mHideAnimators = HashMap<View, Animator>()

    /**
     * Every view is looked up nullably, so a missing id only disables the code that uses that
     * view.
     */
    init {
        ahdavFlashLottie = parent.findViewById(R.id.ahdavFlashLottie)
        ahdavFlashLottie?.setLoop(true) //循环动画
        userAnimation1 = parent.findViewById(R.id.userAnimation1)
        userAnimation2 = parent.findViewById(R.id.userAnimation2)
        userAnimation3 = parent.findViewById(R.id.userAnimation3)
        userAnimation4 = parent.findViewById(R.id.userAnimation4)
        userAnimation5 = parent.findViewById(R.id.userAnimation5)
        userAnimation6 = parent.findViewById(R.id.userAnimation6)
        centerViewPager = parent.findViewById(R.id.centerViewPager)

        mUserState.fill(false)
        mSelfState.fill(false)
        // The callback plays the built entity only when it is non-null; because of setLoop(true)
        // above, it keeps repeating once it starts.
        LottieAnimationManager.ins()
            .generateLocalAnimation(-98, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {

                override fun onBuildFinished(absLottieAnimationEntity: AbsLottieAnimationEntity?) {
                    if (absLottieAnimationEntity != null) {
                        ahdavFlashLottie?.prepareAndPlayAnimation(absLottieAnimationEntity)
                    }
                }
            })
        centerViewPager?.apply {
            // Swiping is turned off, so pages change only from code such as next().
            isUserInputEnabled = false
            // Child 0 of a ViewPager2 is its internal RecyclerView, which is where overscroll is
            // drawn.
            getChildAt(0).overScrollMode = View.OVER_SCROLL_NEVER //去掉边缘滚动效果
            mPagerAdapter.bindVP(this) //绑定适配器
        }
    }

    /**
     * Pop-in: scales from 0 to 1.2 and back to 1 over 400 ms. It does not touch visibility or
     * alpha, so callers set those.
     */
    private fun showAnim(view: View) {
        val animation = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat("scaleX", 0F, 1.2F, 1F),
            PropertyValuesHolder.ofFloat("scaleY", 0F, 1.2F, 1F)
        )
        animation.duration = 400
        animation.interpolator = FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
        animation.start()
    }

    /**
     * Fades alpha to 0 over 600 ms and sets GONE only when the fade ends without being cancelled.
     * It is registered in mHideAnimators so that addFlashVerticalAnimationView can cancel it if
     * the slot is reused.
     */
    private fun hideAnim(view: View) {
        val animation = ObjectAnimator.ofPropertyValuesHolder(view,
            PropertyValuesHolder.ofFloat("alpha", 1F, 0F)
        )
        animation.duration = 600
        animation.interpolator = FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
        animation.addListener(object : AnimatorListenerAdapter() {
            private var canceled = false

            override fun onAnimationCancel(animation: Animator) {
                canceled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
                // Identity check: the end callback of an older animator must not remove a newer
                // one registered later for the same view.
                if (mHideAnimators[view] === animation) {
                    mHideAnimators.remove(view)
                }
                // A cancelled fade means the slot was reused, so the view must stay visible.
                if (!canceled) {
                    view.visibility = View.GONE
                }
            }
        })
        mHideAnimators[view] = animation
        animation.start()
    }

    /**
     * 隐藏面板
     */
    fun hide() {
        // State is cleared at once while the fades keep running. An addUser during a fade sees the
        // slot as free and takes the first-show branch, which cancels that fade.
        userSizeController.clear()
        mUserState.fill(false)
        mSelfState.fill(false)
        // Only visible slots are faded; GONE ones are already hidden.
        if (userAnimation1?.visibility == View.VISIBLE) {
            userAnimation1?.let {
                hideAnim(it)
            }
        }
        if (userAnimation2?.visibility == View.VISIBLE) {
            userAnimation2?.let {
                hideAnim(it)
            }
        }
        if (userAnimation3?.visibility == View.VISIBLE) {
            userAnimation3?.let {
                hideAnim(it)
            }
        }
        if (userAnimation4?.visibility == View.VISIBLE) {
            userAnimation4?.let {
                hideAnim(it)
            }
        }
        if (userAnimation5?.visibility == View.VISIBLE) {
            userAnimation5?.let {
                hideAnim(it)
            }
        }
        if (userAnimation6?.visibility == View.VISIBLE) {
            userAnimation6?.let {
                hideAnim(it)
            }
        }
    }

    /**
     * 无动画隐藏面板
     */
    fun hideWithoutAnim() {
        // Hides at once with no animation. Fades still running will set GONE again when they end.
        userSizeController.clear()
        mUserState.fill(false)
        mSelfState.fill(false)
        userAnimation1?.visibility = View.GONE
        userAnimation2?.visibility = View.GONE
        userAnimation3?.visibility = View.GONE
        userAnimation4?.visibility = View.GONE
        userAnimation5?.visibility = View.GONE
        userAnimation6?.visibility = View.GONE
    }

    /**
     * 切换到下一页
     */
    fun next() {
        // Slots are cleared before the pager moves forward one page with smooth scrolling.
        hideWithoutAnim()
        //下一轮
        centerViewPager?.currentItem?.let {
            centerViewPager?.setCurrentItem(it + 1, true)
        }
    }

    /**
     * 添加
     */
    fun addUser(user: BaseUserEntity?) {
        if (user == null) return
        //是否已存在
        val empty = ArrayList<Int>()
        val size = mUserState.size
        var isExist = false
        // Duplicates are checked by userId among occupied slots only. If the user is already
        // shown, nothing changes and no animation replays.
        for (index in 0 until size) {
            if (mUserState[index]) { // 存在撞头像
                isExist = queryIsUserExit(index, user.userId)
                if (isExist) {
                    break
                }
            }
        }
        if (isExist) { // 已包含用户
            return
        }
        // Example: with slots 1 and 4 occupied, empty is [0, 2, 3, 5], nextInt(4) gives 0..3, and
        // that entry picks the slot.
        for (index in 0 until size) {
            if (!mUserState[index]) {
                empty.add(index)
            }
        }
        val emptySize = empty.size
        if (emptySize > 0) { // 有空位随机显示
            val random = mRandom.nextInt(emptySize)
            if (random < emptySize) {
                val index = empty[random]
                addUserViewByIndex(index, user)
            }
            return
        }
        /** 没有空位随机替换其他位置(替换非自己) */
        val otherEmpty = ArrayList<Int>()
        // Reached only when all six slots are full. The candidates are slots not held by the
        // logged-in user, so with self at slot 2 one of the other five is replaced. If self fills
        // every slot, nothing is added.
        val selfSize = mSelfState.size
        for (index in 0 until selfSize) {
            if (!mSelfState[index]) {
                otherEmpty.add(index)
            }
        }
        val otherEmptySize = otherEmpty.size
        if (otherEmptySize > 0) {
            val random = mRandom.nextInt(otherEmptySize)
            if (random < otherEmptySize) {
                addUserViewByIndex(otherEmpty[random], user)
            }
            return
        }
        /** 所有位置都为自己 No Operation */
        return
    }

    /**
     * Maps slot index 0..5 to its view; an index outside that range, or a null view, adds nothing.
     */
    private fun addUserViewByIndex(index: Int, user: BaseUserEntity) {
        when (index) {
            0 -> {
                userAnimation1?.let {
                    addFlashVerticalAnimationView(it, user, index)
                }
            }
            1 -> {
                userAnimation2?.let {
                    addFlashVerticalAnimationView(it, user, index)
                }
            }
            2 -> {
                userAnimation3?.let {
                    addFlashVerticalAnimationView(it, user, index)
                }
            }
            3 -> userAnimation4?.let {
                addFlashVerticalAnimationView(it, user, index)
            }
            4 -> userAnimation5?.let {
                addFlashVerticalAnimationView(it, user, index)
            }
            5 -> userAnimation6?.let {
                addFlashVerticalAnimationView(it, user, index)
            }
        }
    }

    //是否存在该用户
    private fun queryIsUserExit(index: Int, userId: Int): Boolean {
        // Returns false for an index outside 0..5 or a null view, since a null userId never equals
        // an Int.
        val animationView: FlashVerticalAnimationView? = when (index) {
            0 -> userAnimation1
            1 -> userAnimation2
            2 -> userAnimation3
            3 -> userAnimation4
            4 -> userAnimation5
            5 -> userAnimation6
            else -> null
        }
        return animationView?.userId == userId
    }

    /**
     * @param animationView 竖向动画view
     * @param userEntity 用户信息
     * @param position 所处位置
     */
    private fun addFlashVerticalAnimationView(
        animationView: FlashVerticalAnimationView, userEntity: BaseUserEntity,
        position: Int
    ) {
        // Marks the slot as self so that later full-panel replacements skip it. Only hide and
        // hideWithoutAnim reset this.
        if (BaseUserConfig.ins().isLogin(userEntity.userId)) {
            mSelfState[position] = true
        }

        // The animator is removed from the map before it is cancelled. Cancelling makes the fade
        // skip setting GONE, and its end callback's identity check then finds nothing to remove.
        mHideAnimators.remove(animationView)?.cancel()
        // A cancelled fade can leave alpha part of the way down, so it is reset to full before
        // showing.
        if (animationView.alpha != 1f) {
            animationView.alpha = 1F
        }
        // First-show branch: the slot is free, or its view is GONE after hideWithoutAnim or a
        // finished fade. The view pops in and gets a new size without recycling one.
        if (!mUserState[position] || animationView.visibility == View.GONE) {
            // 第一次展示
            mUserState[position] = true
            showAnim(animationView)
            animationView.setUser(userEntity, userSizeController.provideUserSize())
            animationView.visibility = View.VISIBLE
            return
        }
        // Replace branch for an occupied, visible slot: it shrinks to 0 in 150 ms. Then the old
        // user's size is recycled before a new one is provided, and the new user pops in.
        val animation = ObjectAnimator.ofPropertyValuesHolder(
            animationView,
            PropertyValuesHolder.ofFloat("scaleX", 1F, 0F),
            PropertyValuesHolder.ofFloat("scaleY", 1F, 0F)
        )
        animation.duration = 150
        animation.interpolator = FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
                showAnim(animationView)
                userSizeController.recycleUserSize(animationView.getUserSize())
                animationView.setUser(userEntity, userSizeController.provideUserSize())
            }
        })
        animation.start()
    }

    /**
     * Scrolls the pager by numberOfPages widths using fake-drag steps. Each update drags the
     * change since the last frame times numberOfPages, so a width of 1080 with 2 pages drags 2160
     * px in total. The step is negated for leftToRight.
     */
    private fun fakeDrag(
        viewPager: ViewPager2,
        leftToRight: Boolean,
        duration: Long,
        numberOfPages: Int
    ) {
        val animator: ValueAnimator = ValueAnimator.ofInt(0, viewPager.width)
        var previousValue = 0
        animator.addUpdateListener { valueAnimator: ValueAnimator ->
            val currentValue = valueAnimator.animatedValue as Int
            val currentPxToDrag = (currentValue - previousValue).toFloat() * numberOfPages
            viewPager.fakeDragBy(if (leftToRight) -currentPxToDrag else currentPxToDrag)
            previousValue = currentValue
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // A fake drag has to begin before any fakeDragBy call and end afterwards;
                // onAnimationStart runs before the first update.
                viewPager.beginFakeDrag()
            }

            override fun onAnimationEnd(animation: Animator) {
                viewPager.endFakeDrag()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = duration
        animator.start()
    }

}
