/*
 * Shows the end-of-game results screen for the shark bite game: a ranked player list, follow
 * buttons, a share button, a back countdown and an optional entry animation. Callers start it
 * through the companion open overloads, which put room and play ids into the intent. The overload
 * that takes finishing params also stores those params in SharkBiteResultParam first. The activity
 * is the view side of an MVP contract: the presenter pushes data in through the onReceive
 * callbacks, and clicks go back to presenter methods through one shared listener. Sharing draws
 * the title and a hidden second copy of the list into bitmaps, composes them in a detached layout
 * on a background Task, saves the image to the share cache path and passes the result to the
 * presenter.
 */
package com.pelnoren.chunk.game.sharkbite.result

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Typeface
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.start
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.utils.BitmapUtil
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.widget.AutoAdaptHeightFrameLayout
import com.pelnoren.chunk.app.widget.AutoAdaptHeightImageView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameOverUserEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.ProcessParams
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameOverMessage
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import com.mc.videokit.kit.widget.MCVideoEffectView

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/**
 * View half of the result contract, with presenter and model coming from providePresenter and
 * provideModel. Each view reference is nullable and is only touched through safe calls, so a view
 * the layout lacks is skipped rather than crashing.
 */
class SharkBiteResultActivity :
        BaseMVPFrameActivity<SharkBiteResultContract.IPresenter, SharkBiteResultContract.IModel>(),
        SharkBiteResultContract.IView {
    companion object {
        /**
         * EXTRA_IS_DEFAULT is true only when the screen is opened with a FinishingProcessParam,
         * and false for the overloads that pass ids alone.
         */
        private const val EXTRA_IS_DEFAULT: String = "key_1"
        private const val EXTRA_ROOM_ID: String = "room_id"
        private const val EXTRA_PLAY_ID: String = "play_id"

        /**
         * Stores the finishing params in SharkBiteResultParam before building the intent, so they
         * are in place before the activity starts. A null context makes the call do nothing. When
         * the context is not an Activity, FLAG_ACTIVITY_NEW_TASK is added, because Android
         * requires it to start an activity from outside an activity task.
         */
        @JvmStatic
        fun open(
                context: Context?,
                params: ProcessParams.FinishingProcessParam
        ) {
            context?.apply {
                SharkBiteResultParam.setGameResultParam(params)
                val intent = Intent(this, SharkBiteResultActivity::class.java).apply {
                    putExtra(EXTRA_IS_DEFAULT, true)
                    putExtra(EXTRA_ROOM_ID, params.roomId)
                    putExtra(EXTRA_PLAY_ID, params.playId)
                }
                if (this !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(intent)
            }
        }

        /**
         * Opens the screen from room and play ids alone, marking the default extra false and
         * storing nothing in SharkBiteResultParam; a null context does nothing.
         */
        @JvmStatic
        fun open(
                context: Context?,
                roomId: String?,
                playId: String?
        ) {
            context?.apply {
                val intent = Intent(this, SharkBiteResultActivity::class.java).apply {
                    putExtra(EXTRA_IS_DEFAULT, false)
                    putExtra(EXTRA_ROOM_ID, roomId)
                    putExtra(EXTRA_PLAY_ID, playId)
                }
                if (this !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(intent)
            }
        }

        /**
         * Same as the id overload, with a null room id.
         */
        @JvmStatic
        fun open(
                context: Context?,
                playId: String?
        ) {
            open(context, null, playId)
        }

        /**
         * Builds a hand-made game-over message and opens the screen with it. The message has six
         * players, each made from a fresh BaseUserConfig user entity, with tooth counts 5, 4, 3,
         * 2, 1 and 3 in order. Only the first player has isWinner set to 1, and only that player
         * carries a played-card breakdown.
         */
        fun debugSharkBiteResult(context: Context) {
            val bites = JSONObject().apply {
                val content = JSONObject().apply {
                    put("playId", "1111")
                    put("msgSeq", "1000")
                    // prepareTimeout and the display window's endTime both lie 150000 ms, that is
                    // 150 seconds, after the current time; startTime is now.
                    put("prepareTimeout", System.currentTimeMillis() + 150000)
                    val bitesPlayers = JSONArray()
                    val displayTime = JSONObject().apply {
                        put("startTime", System.currentTimeMillis())
                        put("endTime", System.currentTimeMillis() + 150000)
                    }
                    put("displayTime", displayTime)
                    //winner
                    val winner = JSONObject().apply {
                        put("user", BaseUserConfig.ins().newUserEntity().toBaseJsonObject())
                        put("pendant", "")
                        put("isRunaway", 1)
                        val playData = JSONObject().apply {
                            put("isWinner", 1)
                            put("toothNum", 5)
                            put("playedCardNum", 2)
                            put("roundNum", 4)

                            // Eleven entries are added here, each with cardType escape and num 4.
                            val playedCardStatDetail = JSONArray().apply {
                                val cardJ = JSONObject().apply {
                                    put("cardType", "escape")
                                    put("num", 4)
                                }
                                put(cardJ)
                                val cardQ = JSONObject().apply {
                                    put("cardType", "escape")
                                    put("num", 4)
                                }
                                put(cardQ)
                                val cardK = JSONObject().apply {
                                    put("cardType", "escape")
                                    put("num", 4)
                                }
                                put(cardK)
                                val cardA = JSONObject().apply {
                                    put("cardType", "escape")
                                    put("num", 4)
                                }
                                put(cardA)
                                val card2 = JSONObject().apply {
                                    put("cardType", "escape")
                                    put("num", 4)
                                }
                                put(card2)
                                val card3 = JSONObject().apply {
                                    put("cardType", "escape")
                                    put("num", 4)
                                }
                                put(card3)
                                val card4 = JSONObject().apply {
                                    put("cardType", "escape")
                                    put("num", 4)
                                }
                                put(card4)
                                val card5 = JSONObject().apply {
                                    put("cardType", "escape")
                                    put("num", 4)
                                }
                                put(card5)
                                val card6 = JSONObject().apply {
                                    put("cardType", "escape")
                                    put("num", 4)
                                }
                                put(card6)
                                val card7 = JSONObject().apply {
                                    put("cardType", "escape")
                                    put("num", 4)
                                }
                                put(card7)
                                val card8 = JSONObject().apply {
                                    put("cardType", "escape")
                                    put("num", 4)
                                }
                                put(card8)
                            }
                            put("playedCardStatDetail", playedCardStatDetail)
                        }
                        put("playData", playData)
                    }
                    bitesPlayers.put(winner)
                    val spreadAttack = JSONObject().apply {
                        put("user", BaseUserConfig.ins().newUserEntity().toBaseJsonObject())
                        put("pendant", "")
                        put("isRunaway", 1)
                        val playData = JSONObject().apply {
                            put("isWinner", 0)
                            put("toothNum", 4)
                            put("playedCardNum", 2)
                            put("roundNum", 4)
                        }
                        put("playData", playData)
                    }
                    bitesPlayers.put(spreadAttack)
                    val stun = JSONObject().apply {
                        put("user", BaseUserConfig.ins().newUserEntity().toBaseJsonObject())
                        put("pendant", "")
                        put("isRunaway", 1)
                        val playData = JSONObject().apply {
                            put("isWinner", 0)
                            put("toothNum", 3)
                            put("playedCardNum", 2)
                            put("roundNum", 4)
                        }
                        put("playData", playData)
                    }
                    bitesPlayers.put(stun)
                    val heal = JSONObject().apply {
                        put("user", BaseUserConfig.ins().newUserEntity().toBaseJsonObject())
                        put("pendant", "")
                        put("isRunAway", 0)
                        val playData = JSONObject().apply {
                            put("isWinner", 0)
                            put("toothNum", 2)
                            put("playedCardNum", 2)
                            put("roundNum", 4)
                        }
                        put("playData", playData)
                    }
                    bitesPlayers.put(heal)
                    val singleAttack = JSONObject().apply {
                        put("user", BaseUserConfig.ins().newUserEntity().toBaseJsonObject())
                        put("pendant", "")
                        put("isRunaway", 0)
                        val playData = JSONObject().apply {
                            put("isWinner", 0)
                            put("toothNum", 1)
                            put("playedCardNum", 2)
                            put("roundNum", 4)
                        }
                        put("playData", playData)
                    }
                    bitesPlayers.put(singleAttack)
                    val eat = JSONObject().apply {
                        put("user", BaseUserConfig.ins().newUserEntity().toBaseJsonObject())
                        put("pendant", "")
                        put("isRunaway", 0)
                        val playData = JSONObject().apply {
                            put("isWinner", 0)
                            put("toothNum", 3)
                            put("playedCardNum", 2)
                            put("roundNum", 4)
                        }
                        put("playData", playData)
                    }
                    bitesPlayers.put(eat)

                    put("players", bitesPlayers)
                }
                put("content", content)
            }

            // The message is built from the type argument 1 and the JSON above. Its parsed
            // displayTime, prepareTimeout and players are then passed on, with two empty strings
            // as the leading arguments.
            val sharkBiteGameOverMessage = SharkBiteGameOverMessage(1, bites)
            open(
                    context,
                    ProcessParams.FinishingProcessParam(
                            "",
                            "",
                            sharkBiteGameOverMessage.displayTime,
                            sharkBiteGameOverMessage.prepareTimeout,
                            sharkBiteGameOverMessage.players
                    )
            )
        }
    }

    /**
     * These fields are filled by findViewById in initViews. Two list containers exist:
     * sharkBiteResult_ll_content holds the visible rows, and sharkBiteResult_ll_contentShare,
     * inside sharkBiteResult_cl_listShare, holds a second copy used only to draw the share image.
     */
    private var sharkBiteResult_fl_root: FrameLayout? = null
    private var sharkBiteResult_nsf_layout: NestedStateFrameLayout? = null
    private var sharkBiteResult_cl_content: ConstraintLayout? = null
    private var sharkBiteResult_fl_fireworks: AutoAdaptHeightFrameLayout? = null
    private var sharkBiteResult_ev_fireworks_01: MCVideoEffectView? = null
    private var sharkBiteResult_lottie_shark: FixedSizeAnimationView? = null
    private var sharkBiteResult_iv_shark: ImageView? = null
    private var sharkBiteResult_iv_gameEnd: ImageView? = null
    private var sharkBiteResult_iv_logo: ImageView? = null
    private var sharkBiteResult_iv_back: ImageView? = null
    private var sharkBiteResult_sl_view: ScrollView? = null
    private var sharkBiteResult_ll_content: LinearLayout? = null
    private var sharkBiteResult_cl_listShare: ConstraintLayout? = null
    private var sharkBiteResult_ll_contentShare: LinearLayout? = null

    private var sharkBiteResult_cl_list: ConstraintLayout? = null
    private var sharkBiteResult_tv_share: BaseTextView? = null
    private var sharkBiteResult_tv_followAll: BaseTextView? = null
    private var sharkBiteResult_tv_followAllEd: BaseTextView? = null
    private var sharkBiteResult_tv_backTime: BaseTextView? = null

    private var sharkBiteResult_cl_title: ConstraintLayout? = null
    private var sharkBiteResult_iv_shareBg: ImageView? = null

    private var sharkBiteResult_cl_btn: ConstraintLayout? = null

    /**
     * Holds one holder per visible row, in player order, and is rebuilt on each onReceiveShowData.
     * Rows in the share copy are not kept here, so follow updates only reach the visible list.
     */
    private val userHolders = ArrayList<SharkBiteResultItemHolder>()

    /**
     * Loaded from assets on first access and then reused for every row in both lists.
     */
    private val createFromAsset: Typeface by lazy {
        Typeface.createFromAsset(assets, "fonts/Kelson Sans Bold.ttf")
    }

    /**
     * One listener serves all clickable views, including the rows' follow and avatar views. Those
     * row views carry their player as a BaseUserEntity tag, and a tag of any other type is
     * ignored. A click on the share preview only hides it.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) return
            when (v.id) {
                R.id.sharkBiteResult_iv_back -> {
                    mPresenter.finishActivity()
                }
                R.id.sharkBiteResult_tv_share -> {
                    mPresenter.buildShareBitmap()
                }
                R.id.sharkBiteResult_tv_followAll -> {
                    mPresenter.followAllUsers()
                }
                R.id.sharkBiteResult_iv_follow -> {
                    v.getTag().let {
                        if (it is BaseUserEntity) {
                            mPresenter.followUser(it)
                        }
                    }
                }
                R.id.sharkBiteResult_pav_avatar -> {
                    v.getTag().let {
                        if (it is BaseUserEntity) {
                            mPresenter.openUserPanel(it)
                        }
                    }
                }
                R.id.sharkBiteResult_iv_shareBg -> {
                    sharkBiteResult_iv_shareBg?.visibility = View.GONE
                }
            }
        }
    }

    override fun providePresenter(): SharkBiteResultContract.IPresenter = SharkBiteResultPresenter()

    override fun provideModel(): SharkBiteResultContract.IModel = SharkBiteResultModel()

    /**
     * The zero transition arguments turn off the open animation, and the screen is kept on while
     * this page is shown.
     */
    override fun onInitFuture() {
        overridePendingTransition(0, 0)
        setKeepScreenOn()
    }

    /**
     * setContentView must run before any findViewById here, or every lookup would return null. The
     * failed-page retry resets the state layout to 0 before asking the presenter for data again.
     * Success later sets state 3 and failure state 2.
     */
    override fun initViews() {
        supportStatusBar(false)
        setContentView(R.layout.activity_shark_bite_result)
        sharkBiteResult_fl_root = findViewById(R.id.sharkBiteResult_fl_root)
        supportContentView(sharkBiteResult_fl_root)
        sharkBiteResult_nsf_layout = findViewById<NestedStateFrameLayout>(R.id.sharkBiteResult_nsf_layout)?.apply {
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    sharkBiteResult_nsf_layout?.setState(0)
                    mPresenter?.requestData()
                }

            })
        }
        sharkBiteResult_cl_content = findViewById(R.id.sharkBiteResult_cl_content)
        sharkBiteResult_fl_fireworks = findViewById(R.id.sharkBiteResult_fl_fireworks)
        sharkBiteResult_ev_fireworks_01 = findViewById(R.id.sharkBiteResult_ev_fireworks_01)
        sharkBiteResult_lottie_shark = findViewById(R.id.sharkBiteResult_lottie_shark)
        sharkBiteResult_iv_shark = findViewById(R.id.sharkBiteResult_iv_shark)

        sharkBiteResult_iv_gameEnd = findViewById(R.id.sharkBiteResult_iv_gameEnd)
        sharkBiteResult_iv_logo = findViewById(R.id.sharkBiteResult_iv_logo)
        sharkBiteResult_iv_back = findViewById(R.id.sharkBiteResult_iv_back)
        supportTitleView(sharkBiteResult_iv_back, true)
        sharkBiteResult_iv_back?.setOnClickListener(mOnBaseClickListener)
        sharkBiteResult_sl_view = findViewById(R.id.sharkBiteResult_sl_view)

        sharkBiteResult_ll_content = findViewById(R.id.sharkBiteResult_ll_content)

        sharkBiteResult_cl_listShare = findViewById(R.id.sharkBiteResult_cl_listShare)

        sharkBiteResult_ll_contentShare = findViewById(R.id.sharkBiteResult_ll_contentShare)

        sharkBiteResult_cl_list = findViewById(R.id.sharkBiteResult_cl_list)

        sharkBiteResult_tv_share = findViewById<BaseTextView>(R.id.sharkBiteResult_tv_share)?.apply {
            setOnClickListener(mOnBaseClickListener)
        }
        sharkBiteResult_tv_followAll = findViewById<BaseTextView>(R.id.sharkBiteResult_tv_followAll)?.apply {
            setOnClickListener(mOnBaseClickListener)
        }
        sharkBiteResult_tv_followAllEd = findViewById(R.id.sharkBiteResult_tv_followAllEd)
        sharkBiteResult_tv_backTime = findViewById(R.id.sharkBiteResult_tv_backTime)
        sharkBiteResult_cl_title = findViewById(R.id.sharkBiteResult_cl_title)
        sharkBiteResult_iv_shareBg = findViewById(R.id.sharkBiteResult_iv_shareBg)

        sharkBiteResult_cl_btn = findViewById(R.id.sharkBiteResult_cl_btn)

        loadResource()
    }

    /**
     * Each image is loaded by file name through SharkBiteConfig.Resources. The follow-all and
     * already-followed buttons use the same yellow nine-patch, and the boolean arguments are
     * passed through as given.
     */
    private fun loadResource() {
        //游戏结束的大图
        SharkBiteConfig.Resources.displayViewBackground("shark_bite_game_ends.webp", sharkBiteResult_iv_gameEnd, true)
        //大鲨鱼图片
        SharkBiteConfig.Resources.displayImageResource("shark_bite_settlement_shark.webp", sharkBiteResult_iv_shark, false)
        //分享按钮
        SharkBiteConfig.Resources.displayNineResource("shark_bite_btn_green.9.png", sharkBiteResult_tv_share, false)
        //一键关注按钮
        SharkBiteConfig.Resources.displayNineResource("shark_bite_btn_yellow.9.png", sharkBiteResult_tv_followAll, false)
        //已关注按钮
        SharkBiteConfig.Resources.displayNineResource("shark_bite_btn_yellow.9.png", sharkBiteResult_tv_followAllEd, false)

    }

    override fun initData() {
    }

    /**
     * Shows the share button only when showShare is set, and widens it to 183dp when the follow
     * button is hidden. Both lists are then rebuilt from players, with rank index + 1. For
     * example, six players give rows ranked 1 to 6 in each container and six entries in
     * userHolders.
     */
    override fun onReceiveShowData(showFollow: Boolean, showShare: Boolean, selfUserId: Int, players: Array<SharkBiteGameOverUserEntity>?) {
        if (showShare) {
            sharkBiteResult_tv_share?.visibility = View.VISIBLE
            if (!showFollow) {
                val layoutParams = sharkBiteResult_tv_share?.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.width = DipPxConversion.dip2px(183f)
                sharkBiteResult_tv_share?.layoutParams = layoutParams
            }
        } else {
            sharkBiteResult_tv_share?.visibility = View.GONE
        }
        //一键关注按钮
        if (showFollow) {
            sharkBiteResult_tv_followAll?.visibility = View.VISIBLE
            sharkBiteResult_tv_followAll?.apply {
                setText(R.string.guess_song_follow_all)
            }
        } else {
            sharkBiteResult_tv_followAll?.visibility = View.GONE
        }

        // userHolders is cleared even when players is null. In that case the old rows stay on
        // screen, but no holder is left for follow updates.
        userHolders.clear()
        if (players != null) {
            sharkBiteResult_ll_content?.apply {
                removeAllViews()
                for ((index, value) in players.withIndex()) {
                    userHolders.add(SharkBiteResultItemHolder(
                            layoutInflater,
                            this,
                            mOnBaseClickListener).apply {
                        bindData(index + 1, selfUserId, value, createFromAsset)
                    })
                }
            }
            // Builds the share copy with the extra true flag. These holders are not stored, since
            // this list is only drawn into a bitmap.
            sharkBiteResult_ll_contentShare?.apply {
                removeAllViews()
                for ((index, value) in players.withIndex()) {
                    SharkBiteResultItemHolder(
                            layoutInflater,
                            this,
                            mOnBaseClickListener).apply {
                        bindData(index + 1, selfUserId, value, createFromAsset, true)
                    }
                }
            }
        }
    }

    /**
     * The countdown string resource is formatted as HTML with the remaining time put in as text.
     */
    override fun onReceivedCountDown(timeLeft: Int) {
        sharkBiteResult_tv_backTime?.apply {
            setText(CommonUtils.fromHtml(context, R.string.shark_bite_result_back_timing, timeLeft.toString()))
        }
    }

    /**
     * Setting state 3 on the state layout is paired with showing the content; the failure path
     * below sets 2 and hides it.
     */
    override fun onReceivedDataSuccess() {
        sharkBiteResult_nsf_layout?.apply {
            setState(3)
        }
        sharkBiteResult_cl_content?.visibility = View.VISIBLE
    }

    override fun onReceivedDataFail(errno: Int) {
        sharkBiteResult_nsf_layout?.apply {
            setState(2)
        }
        sharkBiteResult_cl_content?.visibility = View.GONE
    }

    /**
     * 隐藏分享背景
     */
    override fun onReceivedHideShareBg() {
        // Hides the share preview image on the presenter's request.
        sharkBiteResult_iv_shareBg?.visibility = View.GONE
    }

    /**
     * 处理进场动画
     */
    override fun onReceivedEnterAnimation(isRunAnim: Boolean, isFormChat: Boolean) {
        // When animating, the shark animation, list and game-end image start at scale 0 so
        // playEnterAnimation can grow them. The logo and static shark image are hidden, and the
        // countdown is shown. Otherwise everything is set to full scale, the animated shark is
        // made INVISIBLE and the countdown GONE. isFormChat then chooses between showing the
        // game-end image with the static shark, or the logo alone.
        if (isRunAnim) {
            sharkBiteResult_lottie_shark?.apply {
                visibility = View.VISIBLE
                scaleX = 0.0F
                scaleY = 0.0F
            }
            sharkBiteResult_cl_list?.apply {
                scaleX = 0.0F
                scaleY = 0.0F
            }
            sharkBiteResult_iv_gameEnd?.apply {
                scaleX = 0.0F
                scaleY = 0.0F
            }
            sharkBiteResult_iv_gameEnd?.visibility = View.VISIBLE
            sharkBiteResult_iv_logo?.visibility = View.GONE
            sharkBiteResult_iv_shark?.visibility = View.GONE

            sharkBiteResult_tv_backTime?.visibility = View.VISIBLE

            playEnterAnimation()
        } else {
            sharkBiteResult_ev_fireworks_01?.visibility = View.GONE
            sharkBiteResult_lottie_shark?.apply {
                visibility = View.INVISIBLE
                scaleX = 1.0F
                scaleY = 1.0F
            }
            sharkBiteResult_cl_list?.apply {
                scaleX = 1.0F
                scaleY = 1.0F
            }
            sharkBiteResult_iv_gameEnd?.apply {
                scaleX = 1.0F
                scaleY = 1.0F
            }

            sharkBiteResult_tv_backTime?.visibility = View.GONE

            if (isFormChat) {
                sharkBiteResult_iv_logo?.visibility = View.GONE
                sharkBiteResult_iv_gameEnd?.visibility = View.VISIBLE
                sharkBiteResult_iv_shark?.visibility = View.VISIBLE
            } else {
                sharkBiteResult_iv_logo?.visibility = View.VISIBLE
                sharkBiteResult_iv_gameEnd?.visibility = View.GONE
                sharkBiteResult_iv_shark?.visibility = View.GONE
            }
        }
    }

    /**
     * Starts the fireworks video, which becomes visible when it starts and GONE when it finishes,
     * and the looping shark animation. It then grows three views at once with 200 ms scale
     * animators. Each animator has three keyframes 0, 1.1 and 1 and a linear interpolator, so the
     * scale climbs to 1.1 over the first 100 ms and settles back to 1 over the next 100 ms. At 50
     * ms the scale is 0.55.
     */
    private fun playEnterAnimation() {
        sharkBiteResult_ev_fireworks_01?.apply {
            // 设置视频循环次数
            setLoopCount(0)
            //  设置各种结束状态
            setListener(object : MCVideoEffectView.VideoEffectListener {
                override fun onEffectStarted() {
                    sharkBiteResult_ev_fireworks_01?.visibility = View.VISIBLE
                }

                override fun onEffectRepeated() {

                }

                override fun onEffectCanceled() {

                }

                override fun onEffectFinished() {
                    sharkBiteResult_ev_fireworks_01?.visibility = View.GONE
                }
            })
            start(SharkBiteConfig.Resources.Video.generateVideoResourcesUri("shark_bite_fireworks.mp4"))
        }
        sharkBiteResult_lottie_shark?.setLoop(true)
        SharkBiteConfig.Resources.displayLottieResourceWithConfig("shark_bite_settlement_shark", sharkBiteResult_lottie_shark)

        val giScaleXAnimator = PropertyValuesHolder.ofFloat("scaleX", 0F, 1.1F, 1F)
        val giScaleYAnimator = PropertyValuesHolder.ofFloat("scaleY", 0F, 1.1F, 1F)
        val gameEndSet = ObjectAnimator.ofPropertyValuesHolder(sharkBiteResult_iv_gameEnd, giScaleXAnimator, giScaleYAnimator).apply {
            duration = 200 //动画时间
            interpolator = SharkBiteConfig.Animation.generateLinearInterpolator()
        }
        val sharkScaleXAnimator = PropertyValuesHolder.ofFloat("scaleX", 0F, 1.1F, 1F)
        val sharkScaleYAnimator = PropertyValuesHolder.ofFloat("scaleY", 0F, 1.1F, 1F)
        val sharkSet = ObjectAnimator.ofPropertyValuesHolder(sharkBiteResult_lottie_shark, sharkScaleXAnimator, sharkScaleYAnimator).apply {
            duration = 200 //动画时间
            interpolator = SharkBiteConfig.Animation.generateLinearInterpolator()
        }
        val listScaleXAnimator = PropertyValuesHolder.ofFloat("scaleX", 0F, 1.1F, 1F)
        val listScaleYAnimator = PropertyValuesHolder.ofFloat("scaleY", 0F, 1.1F, 1F)
        val listSet = ObjectAnimator.ofPropertyValuesHolder(sharkBiteResult_cl_list, listScaleXAnimator, listScaleYAnimator).apply {
            duration = 200 //动画时间
            interpolator = SharkBiteConfig.Animation.generateLinearInterpolator()
        }

        AnimatorSet().apply {
            playTogether(gameEndSet, sharkSet, listSet)
        }.start()
    }

    /**
     * 初始化分享背景
     */
    override fun buildShareBitmap(selfUserId: Int, players: Array<SharkBiteGameOverUserEntity>?) {
        // A view with no size yet cannot be drawn. The share list is therefore made INVISIBLE,
        // which unlike GONE keeps it in layout, and a one-shot global layout listener waits until
        // it has width and height before building. If it already has a size, it is made INVISIBLE
        // and built at once. The selfUserId and players arguments are not read here.
        sharkBiteResult_cl_listShare?.apply {
            if (this.getHeight() <= 0 || this.getWidth() <= 0) {
                this.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (this@apply.getHeight() > 0 && this@apply.getWidth() > 0) {
                            this@apply.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                            runShareBuildBitmapTask()
                        }
                    }
                })
                sharkBiteResult_cl_listShare?.visibility = View.INVISIBLE
                return
            } else {
                sharkBiteResult_cl_listShare?.visibility = View.INVISIBLE
            }

            runShareBuildBitmapTask()
        }
    }

    /**
     * Called from buildShareBitmap, either at once or from its layout listener once the share list
     * has a size.
     */
    fun runShareBuildBitmapTask() {
        // The live title and share list are drawn into bitmaps here on the UI thread; the rest of
        // the bitmap work is delayed by 100 and runs in the background on detached views only.
        // A view with zero width or height cannot back a bitmap, since Bitmap.createBitmap
        // throws on zero sizes. In that case its image is left empty.
        val titleBitmap = sharkBiteResult_cl_title?.takeIf { it.width > 0 && it.height > 0 }?.let { buildLayoutViewBitmap(it) }
        val contentBitmap = sharkBiteResult_ll_contentShare?.takeIf { it.width > 0 && it.height > 0 }?.let { buildLayoutViewBitmap(it) }
        Task(100, { _, _, _ ->
            val shareLayout = layoutInflater.inflate(R.layout.layout_shark_bite_result_share, null, false)
            val shareContentTitle = shareLayout.findViewById<AppCompatImageView>(R.id.shareContentTitle)
            titleBitmap?.let {
                shareContentTitle.setImageBitmap(it)
            }

            val shareContent = shareLayout.findViewById<AutoAdaptHeightImageView>(R.id.shareContent)
            contentBitmap?.let {
                // The aspect ratio is width over height of the drawn list. For example, a
                // 1080×2160 list gives 0.5, which sizes the image view to match the list.
                shareContent.setAspectHeightRatio(it.width * 1.0F / it.height)
                shareContent.setImageBitmap(it)
            }

            val displayWidthPixels = DeviceConfig.displayWidthPixels()
            val displayHeightPixels = DeviceConfig.displayHeightPixels()
            shareLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(displayWidthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            // Only a layout that measured to a nonzero size is drawn, so createBitmap is never
            // given a zero size here.
            if (shareLayout.measuredWidth > 0 && shareLayout.measuredHeight > 0) {
                shareLayout.layout(0, 0, shareLayout.measuredWidth, shareLayout.measuredHeight)
                val b = Bitmap.createBitmap(shareLayout.measuredWidth, shareLayout.measuredHeight, Bitmap.Config.ARGB_8888)
                val c = Canvas(b)
                shareLayout.draw(c)
                // Picks a scale for the on-screen preview. If the bitmap is smaller than the
                // display in both directions, the smaller ratio is used, so it grows until one
                // edge meets the screen. Otherwise the larger ratio is used. When the root keeps
                // the exact display width, widthRatio is 1.0, so the result is the larger of 1 and
                // heightRatio. On a 1080×2340 display, a 1080×1500 image scales by 1.56, while a
                // 1080×3000 one stays at 1.0.
                val widthRatio = displayWidthPixels * 1.0F / b.width
                val heightRatio = displayHeightPixels * 1.0F / b.height
                val ratio = if (widthRatio > 1F && heightRatio > 1F) {
                    widthRatio.coerceAtMost(heightRatio)
                } else {
                    widthRatio.coerceAtLeast(heightRatio)
                }
                val matrix = Matrix().apply {
                    preScale(ratio, ratio)
                }
                // The scaled copy is used only for the preview, while the saved file is made from
                // the unscaled b.
                val newBitmap = Bitmap.createBitmap(b, 0, 0, b.width, b.height, matrix, false)
                // Anything already at the share cache path is deleted first. The new image is then
                // saved there under a name made from share_, the current millis and .jpg.
                val file = File(SDCardConfig.FILE_CACHE_SHARE_IMAGE)
                if (file.exists()) {
                    SDCardUtils.delete(file)
                }
                val shareIcon = BitmapUtil.saveBitmap(b, SDCardConfig.FILE_CACHE_SHARE_IMAGE, "share_" + System.currentTimeMillis() + ".jpg")

                // The view work returns to the UI thread and is skipped if the activity is
                // finishing or destroyed by then. The preview is shown, the saved result goes to
                // the presenter, and the hidden share list is set GONE so it no longer takes
                // layout space.
                runOnUiThread {
                    if (isFinishing || isDestroyed) {
                        return@runOnUiThread
                    }
                    sharkBiteResult_iv_shareBg?.apply {
                        setImageBitmap(newBitmap)
                        visibility = View.VISIBLE
                    }

                    mPresenter.shareResultBitmap(shareIcon)

                    sharkBiteResult_cl_listShare?.visibility = View.GONE
                }
            }
        }).postToBackground()
    }

    /**
     * 一起关注成功，刷新其中一个用户
     */
    override fun onFollowUserSuccess(user: BaseUserEntity) {
        // Only the first holder whose user id matches is refreshed. The follow-all button is then
        // swapped for the already-followed one, but only once no holder still needs a follow.
        // Because none is true on an empty list, with no holders any follow success makes this
        // swap.
        for (holder in userHolders) {
            if (holder.isSameUser(user.userId)) {
                holder.refreshFollowUserSuccess()
                break
            }
        }
        val allFollow = userHolders.none {
            it.needFollowed()
        }
        if (allFollow) {
            sharkBiteResult_tv_followAll?.apply {
                visibility = View.INVISIBLE
                setOnClickListener(null)
            }
            sharkBiteResult_tv_followAllEd?.apply {
                // Saturation 0 turns the background grayscale. The colour filter is set on the
                // background drawable itself, so any other view sharing that drawable may show it
                // too.
                val cm = ColorMatrix()
                cm.setSaturation(0F)
                val f: ColorFilter = ColorMatrixColorFilter(cm)
                background?.colorFilter = f
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * 关注所有用户
     */
    override fun onReceiveFollowAllSuccess() {
        // Marks every visible row as followed without checking each user. It then hides the
        // follow-all button, removing its listener so it cannot fire again, and shows the
        // grayscale already-followed button in its place.
        userHolders.forEachIndexed { _, holder ->
            holder.refreshFollowUserSuccess()
        }
        sharkBiteResult_tv_followAll?.apply {
            visibility = View.INVISIBLE
            setOnClickListener(null)
        }
        sharkBiteResult_tv_followAllEd?.apply {
            val cm = ColorMatrix()
            cm.setSaturation(0F)
            val f: ColorFilter = ColorMatrixColorFilter(cm)
            background?.colorFilter = f
            visibility = View.VISIBLE
        }
    }

    /**
     * 初始化分享背景图片
     */
    private fun buildLayoutViewBitmap(b: View): Bitmap {
        // Draws the view at its current size into a new ARGB_8888 bitmap, which takes four bytes
        // per pixel. For example, a 1080×2000 view takes about 8.6 MB.
        val bitmap: Bitmap = Bitmap.createBitmap(b.width, b.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        b.draw(c)
        return bitmap
    }

    override fun release() {
    }
}
