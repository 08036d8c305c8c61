/*
 * Builds and animates a panel of user pairs, where each TacitUsersEntity becomes one row showing a
 * left and a right avatar with a name. When the holder is added to a container, addToContainer
 * first builds the rows into memberHolders and then plays the timeline that reads that list. The
 * panel fades from 0.6 to full opacity and loads two local Lottie animations into the background
 * and ribbon views. The rows then slide in one by one, and after a fixed delay the panel fades
 * out, removes itself and reports to TacitListener.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.result

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawHolderImp
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity
import com.pelnoren.party.R

/**
 * @desc <pre>
 * desc: 你画我猜游戏 结算场景 心有灵犀区
 * </pre>
 */
class GuessDrawResultTacitHolder(
        var inflater: LayoutInflater,
        var tacitUsers: ArrayList<TacitUsersEntity>,
        parent: ViewGroup?,
        var listener: TacitListener)
    : GuessDrawHolderImp(inflater, parent,
        R.layout.holder_guess_draw_result_tacit_layout) {


    //region   ****************************** 控件属性  ******************************
    //根布局
    private lateinit var guessDrawResult_cl_root: View
    //心有灵犀区 背景
    private lateinit var guessDrawResult_v_topTacitBg: AutoHeightDefaultAnimationView
    //心有灵犀区 量子纠缠 动画
    private lateinit var guessDrawResult_lav_ribbon: AutoHeightDefaultAnimationView
    //成员
    private lateinit var guessDrawResult_ll_tacitList: LinearLayout

    //成员Holder列表
    private var memberHolders: ArrayList<TacitHolder>? = null
    //endregion

    init {
        // mLayout comes from the base holder; the lateinit view fields must be set here before
        // addToContainer touches them.
        initView(mLayout)
    }


    override fun initView(view: View) {
        // Reading any of these lateinit fields before initView runs throws, so initView must stay
        // in init.
        guessDrawResult_cl_root = view.findViewById(R.id.guessDrawResult_cl_root)
        guessDrawResult_v_topTacitBg = view.findViewById(R.id.guessDrawResult_v_topTacitBg)
        guessDrawResult_lav_ribbon = view.findViewById(R.id.guessDrawResult_lav_ribbon)
        guessDrawResult_ll_tacitList = view.findViewById(R.id.guessDrawResult_ll_tacitList)
    }

    override fun addToContainer(container: ViewGroup?) {
        // The base call runs first, then the rows are built and then the timeline starts, because
        // playEnterAnimation reads memberHolders and would animate nothing if the rows were not
        // yet built.
        super.addToContainer(container)
        onReceivedTacitUsers(tacitUsers)
        playEnterAnimation()
    }

    /**
     * 解析心有灵犀列表
     */
    private fun onReceivedTacitUsers(tacitUsers: java.util.ArrayList<TacitUsersEntity>) {
        // Clearing the old views and starting a new list keeps a second call from leaving earlier
        // rows behind.
        guessDrawResult_ll_tacitList.removeAllViews()
        memberHolders = java.util.ArrayList<TacitHolder>()

        // An empty list adds no rows, but the fade-in, the Lottie animations and the timed
        // fade-out still run.
        for (i in 0 until tacitUsers.size) {
            val tacitUserEntity = tacitUsers[i]
            addTacitView(guessDrawResult_ll_tacitList, tacitUserEntity)
        }
    }

    /**
     * 显示成员（心有灵犀区）
     * @param parentViewGroup
     * @param entity
     */
    private fun addTacitView(parentViewGroup: ViewGroup, entity: TacitUsersEntity?) {
        // Building a TacitHolder already appends its row to parentViewGroup, so this method only
        // binds the data and keeps the holder for the slide animation.
        val holder = TacitHolder(inflater, parentViewGroup)
        holder.bindData(entity)
        // Only onReceivedTacitUsers sets memberHolders, so holders added before it runs are not
        // kept for animation.
        memberHolders?.add(holder)
    }

    /**
     * 播放进场动画
     */
    private fun playEnterAnimation() {
        // The fade starts from 0.6 rather than 0, so the panel is partly visible from its first
        // frame.
        val rootAlphaAnimate = ObjectAnimator.ofPropertyValuesHolder(guessDrawResult_cl_root, PropertyValuesHolder.ofFloat("alpha", 0.6f, 1.0f))
        rootAlphaAnimate.duration = 240
        rootAlphaAnimate.interpolator = LinearInterpolator()
        rootAlphaAnimate.start()
        // If the callback returns null, the view is left without an animation and the rest of the
        // timeline goes on.
        LottieAnimationManager.ins().generateLocalAnimation(-85, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity?>() {
            override fun onBuildFinished(animationEntity: AbsLottieAnimationEntity?) {
                super.onBuildFinished(animationEntity)
                if (animationEntity == null) {
                    return
                }
                guessDrawResult_v_topTacitBg.prepareAndPlayAnimation(animationEntity);
            }
        })
        LottieAnimationManager.ins().generateLocalAnimation(-86, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity?>() {
            override fun onBuildFinished(animationEntity: AbsLottieAnimationEntity?) {
                super.onBuildFinished(animationEntity)
                if (animationEntity == null) {
                    return
                }
                guessDrawResult_lav_ribbon.prepareAndPlayAnimation(animationEntity);
            }
        })
        // Each row's start delay is 800 + 280 × index ms, measured from this call: 800, 1080 and
        // 1360 ms for three rows.
        var delay = 800
        if (memberHolders != null) {
            for (i in memberHolders!!.indices) {
                if (i > 0) {
                    delay += 280
                }
                val rootView = memberHolders!![i].rootView
                // The rows may not have been laid out yet, so each one is measured with
                // UNSPECIFIED specs to get a width for the slide distance.
                val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                rootView.measure(widthMeasureSpec, heightMeasureSpec)
                // The row starts shifted left by its own measured width and slides to 0 in 200 ms.
                // For example, a 300 px row moves from −300 to 0.
                val itemTranslationAnimate = ObjectAnimator.ofPropertyValuesHolder(rootView, PropertyValuesHolder.ofFloat("translationX", (-rootView.measuredWidth).toFloat(), 0f))
                itemTranslationAnimate.duration = 200
                itemTranslationAnimate.startDelay = delay.toLong()
                itemTranslationAnimate.interpolator = LinearInterpolator()
                itemTranslationAnimate.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        // The row is forced fully opaque only when its delayed slide begins, so
                        // whatever alpha it had before lasts through the wait.
                        rootView.alpha = 1.0f
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The listener is dropped once the slide ends, so the animator keeps no
                        // reference to the row's view after it finishes.
                        animation.removeAllListeners()
                    }
                })
                itemTranslationAnimate.start()
            }
        }
        // The fade-out has a fixed 3200 ms delay, counted from this call. It does not depend on
        // how many rows there are.
        val rootViewAnimate = ObjectAnimator.ofPropertyValuesHolder(guessDrawResult_cl_root, PropertyValuesHolder.ofFloat("alpha", 1f, 0f))
        rootViewAnimate.duration = 200
        rootViewAnimate.startDelay = 3200
        rootViewAnimate.interpolator = LinearInterpolator()
        rootViewAnimate.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
                // Once the fade-out ends, the holder detaches itself before it notifies the
                // listener, so the listener sees the panel already gone.
                removeFromContainer()
                listener.onAnimationEnd()
            }
        })
        rootViewAnimate.start()
    }

    /**
     * The rows are rebuilt by onReceivedTacitUsers every time the holder is added, so nothing is
     * cleared here.
     */
    override fun reset() {
    }


    //region   ****************************** 回调定义  ******************************
    interface TacitListener {

        /**
         * 动画展示结束
         */
        fun onAnimationEnd()
    }
    //endregion


    /**
     * 心有灵犀内部Holder
     */
    class TacitHolder(val layoutInflater: LayoutInflater, parentView: ViewGroup) {

        //region   ****************************** 属性  ******************************
        //根布局
        val contentView: View by lazy {
            // The row is inflated with attachToRoot false, on first access inside init. It is
            // attached later, by the explicit addView at the end of init.
            layoutInflater.inflate(R.layout.holder_guess_draw_result_tacit_item_layout, parentView, false)
        }
        //内容根布局
        private val guessDrawResult_v_tacitRootView: View
        //内容背景
        private val guessDrawResult_v_tacitBg: View

        //心心相印图标
        private val guessDrawResult_iv_tacitConnect: ImageView

        //头像左控件
        private val guessDrawResult_pav_tacitAvatarLeft: PendantAvatarView
        //头像右控件
        private val guessDrawResult_pav_tacitAvatarRight: PendantAvatarView
        //名字左控件
        private val guessDrawResult_tv_tacitUserNameLeft: BaseTextView
        //名字右控件
        private val guessDrawResult_tv_tacitUserNameRight: BaseTextView

        //endregion

        val rootView: View
            get() = guessDrawResult_v_tacitRootView

        /**
         * The child views are looked up in the inflated row, the row is given its gradient
         * background, and only then is the row added to the parent.
         */
        init {
            guessDrawResult_v_tacitRootView = contentView.findViewById(R.id.guessDrawResult_v_tacitRootView)
            guessDrawResult_v_tacitBg = contentView.findViewById(R.id.guessDrawResult_v_tacitBg)
            guessDrawResult_iv_tacitConnect = contentView.findViewById(R.id.guessDrawResult_iv_tacitConnect)
            guessDrawResult_pav_tacitAvatarLeft = contentView.findViewById(R.id.guessDrawResult_pav_tacitAvatarLeft)
            guessDrawResult_pav_tacitAvatarRight = contentView.findViewById(R.id.guessDrawResult_pav_tacitAvatarRight)
            guessDrawResult_tv_tacitUserNameLeft = contentView.findViewById(R.id.guessDrawResult_tv_tacitUserNameLeft)
            guessDrawResult_tv_tacitUserNameRight = contentView.findViewById(R.id.guessDrawResult_tv_tacitUserNameRight)

            // The background is drawn in code: a 1 dp stroke, 15 dp corners and four colors from
            // bottom-left to top-right. The row gets this background only if a context is found.
            val context = guessDrawResult_v_tacitRootView?.context
            if (context != null) {
                val gradientDrawable = GradientDrawable()
                gradientDrawable.orientation = GradientDrawable.Orientation.BL_TR
                gradientDrawable.setStroke(DipPxConversion.dip2px(1f), ContextCompat.getColor(context, R.color.yc_white_60))
                gradientDrawable.cornerRadius = DipPxConversion.dip2px(15f).toFloat()
                gradientDrawable.colors = intArrayOf(
                        ContextCompat.getColor(context, R.color.color_c1ffff_75),//左下角
                        ContextCompat.getColor(context, R.color.color_ffd5d9_75),
                        ContextCompat.getColor(context, R.color.color_fffbde_75),
                        ContextCompat.getColor(context, R.color.color_afecff_75))//右上角
                guessDrawResult_v_tacitRootView?.background = gradientDrawable

            }
            // Constructing a TacitHolder therefore changes the parent, appending one row each
            // time.
            parentView.addView(contentView)
        }

        /**
         * 绑定数据
         * @param entity
         */
        fun bindData(entity: TacitUsersEntity?) {
            // A null entity leaves the already added row with only the content from its layout.
            if (entity == null) {
                return
            }
            val userInfoLeft = entity.left
            // A missing left or right user leaves that side unbound.
            if (userInfoLeft != null) {
                // When the user ID is valid, the portrait and nickname are shown. Otherwise a
                // fixed drawable and string resource fill that side, but the left pendant is still
                // passed.
                if (IMConstant.hasValidUserId(userInfoLeft.userId)) {
                    guessDrawResult_pav_tacitAvatarLeft.displayAvatarAndPendant(userInfoLeft.portrait, entity.leftPendant)
                    guessDrawResult_tv_tacitUserNameLeft.setText(userInfoLeft.nickname)
                } else {
                    guessDrawResult_pav_tacitAvatarLeft.displayAvatarAndPendant(R.drawable.drawguess_chatroom_icn_leave_80, entity.leftPendant)
                    guessDrawResult_tv_tacitUserNameLeft.setText(R.string.guess_rank_no_ranking_text)
                }

            }
            // A missing right user returns early, after the left side may already be bound.
            val userInfoRight = entity.right ?: return
            if (IMConstant.hasValidUserId(userInfoRight.userId)) {
                guessDrawResult_pav_tacitAvatarRight.displayAvatarAndPendant(userInfoRight.portrait, entity.rightPendant)
                guessDrawResult_tv_tacitUserNameRight.setText(userInfoRight.nickname)
            } else {
                guessDrawResult_pav_tacitAvatarRight.displayAvatarAndPendant(R.drawable.drawguess_chatroom_icn_leave_80, entity.rightPendant)
                guessDrawResult_tv_tacitUserNameRight.setText(R.string.guess_rank_no_ranking_text)
            }
        }


    }


}
