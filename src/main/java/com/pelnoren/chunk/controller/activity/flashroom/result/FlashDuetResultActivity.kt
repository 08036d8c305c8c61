/*
 * Shows the outcome of a finished flash duet: a random title image, the session length rounded up
 * to whole minutes, up to three sung beats plus a "more" line, the two users' avatars and
 * nicknames, a follow button and a back countdown. It is the view side of a presenter/model pair:
 * initViews binds the widgets, the presenter drives the page through the onReceive* callbacks, and
 * user actions (follow, back row, back key, retry on the failed page) go back through mPresenter.
 * The root NestedStateFrameLayout's integer state switches the page between the loading, failed,
 * success and empty displays. Leaving the page always goes through
 * mPresenter.openFlashCarouselMiddle(), whether from the back row, the back key or the countdown
 * reaching zero.
 */
package com.pelnoren.chunk.controller.activity.flashroom.result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.model.flashroom.FlashDuetResultEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import java.util.Random
import kotlin.ReplaceWith
import kotlin.math.ceil

class FlashDuetResultActivity : BaseMVPFrameActivity<FlashDuetResultContract.IPresenter, FlashDuetResultContract.IModel>(),
        FlashDuetResultContract.IView {
    /**
     * Placeholder options shared by both avatar loads, so either side shows the default head
     * drawable until or unless the portrait loads.
     */
    private val optionImg: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()

    /**
     * Candidate title images; onReceivedSetData picks one at random on each call, so the same
     * result can show a different title image each time it is delivered.
     */
    private val imgs = arrayOf(R.drawable.flashduet_title_img_01,
            R.drawable.flashduet_title_img_02,
            R.drawable.flashduet_title_img_03,
            R.drawable.flashduet_title_img_04,
            R.drawable.flashduet_title_img_05)

    private var nsflFlashDuetResultRoot: NestedStateFrameLayout? = null

    private var ivFlashDuetResultState: ImageView? = null
    private var civFlashDuetResultLeftAvatar: CircleImageView? = null
    private var btvFlashDuetResultLeftNickName: com.pelnoren.chunk.app.widget.user.NicknameView? = null
    private var btvFlashDuetResultTimeTitle: BaseTextView? = null
    private var btvFlashDuetResultTime: BaseTextView? = null
    private var civFlashDuetResultRightAvatar: CircleImageView? = null
    private var btvFlashDuetResultRightNickName: com.pelnoren.chunk.app.widget.user.NicknameView? = null
    private var llFlashDuetResultSongOne: LinearLayout? = null
    private var btvFlashDuetResultSongOne: BaseTextView? = null
    private var btvFlashDuetResultSingerOne: BaseTextView? = null
    private var llFlashDuetResultSongTwo: LinearLayout? = null
    private var btvFlashDuetResultSongTwo: BaseTextView? = null
    private var btvFlashDuetResultSingerTwo: BaseTextView? = null
    private var llFlashDuetResultSongThree: LinearLayout? = null
    private var btvFlashDuetResultSongThree: BaseTextView? = null
    private var btvFlashDuetResultSingerThree: BaseTextView? = null
    private var llFlashDuetResultSongMore: LinearLayout? = null
    private var btvFlashDuetResultSongMore: BaseTextView? = null
    private var btvFlashDuetResultFollow: BaseTextView? = null
    private var llFlashDuetResultBack: LinearLayout? = null
    private var btvFlashDuetResultBack: BaseTextView? = null

    /**
     * setContentView must run before the findViewById calls, otherwise every lookup returns null
     * and all later safe calls silently do nothing.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        setContentView(R.layout.activity_flash_duet_result)
        nsflFlashDuetResultRoot = findViewById(R.id.nsflFlashDuetResultRoot)
        ivFlashDuetResultState = findViewById(R.id.ivFlashDuetResultState)
        civFlashDuetResultLeftAvatar = findViewById(R.id.civFlashDuetResultLeftAvatar)
        btvFlashDuetResultLeftNickName = findViewById(R.id.btvFlashDuetResultLeftNickName)
        btvFlashDuetResultTimeTitle = findViewById(R.id.btvFlashDuetResultTimeTitle)
        btvFlashDuetResultTime = findViewById(R.id.btvFlashDuetResultTime)
        civFlashDuetResultRightAvatar = findViewById(R.id.civFlashDuetResultRightAvatar)
        btvFlashDuetResultRightNickName = findViewById(R.id.btvFlashDuetResultRightNickName)
        llFlashDuetResultSongOne = findViewById(R.id.llFlashDuetResultSongOne)
        btvFlashDuetResultSongOne = findViewById(R.id.btvFlashDuetResultSongOne)
        btvFlashDuetResultSingerOne = findViewById(R.id.btvFlashDuetResultSingerOne)
        llFlashDuetResultSongTwo = findViewById(R.id.llFlashDuetResultSongTwo)
        btvFlashDuetResultSongTwo = findViewById(R.id.btvFlashDuetResultSongTwo)
        btvFlashDuetResultSingerTwo = findViewById(R.id.btvFlashDuetResultSingerTwo)
        llFlashDuetResultSongThree = findViewById(R.id.llFlashDuetResultSongThree)
        btvFlashDuetResultSongThree = findViewById(R.id.btvFlashDuetResultSongThree)
        btvFlashDuetResultSingerThree = findViewById(R.id.btvFlashDuetResultSingerThree)
        llFlashDuetResultSongMore = findViewById(R.id.llFlashDuetResultSongMore)
        btvFlashDuetResultSongMore = findViewById(R.id.btvFlashDuetResultSongMore)
        btvFlashDuetResultFollow = findViewById(R.id.btvFlashDuetResultFollow)
        llFlashDuetResultBack = findViewById(R.id.llFlashDuetResultBack)
        btvFlashDuetResultBack = findViewById(R.id.btvFlashDuetResultBack)

        nsflFlashDuetResultRoot?.apply {
            // Starts in state 1, the same code onReceiveLoading sets, so the page shows loading
            // until the presenter reports a result; tapping the failed page re-runs
            // mPresenter.request().
            state = 1
            failedPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    mPresenter.request()
                }
            }
        }

        (ivFlashDuetResultState?.layoutParams as ConstraintLayout.LayoutParams).topMargin = StatusBarUtil.getStatusBarHeight(this) + DipPxConversion.dip2px(12F)
        // The top margin is the status bar height plus 12dp because the status bar is made
        // translucent above, so without it the title image would sit under the bar; requestLayout
        // applies the changed margin.
        ivFlashDuetResultState?.requestLayout()
        btvFlashDuetResultFollow?.apply {
            // The follow button gets only its background here; its click listener is attached
            // later, in onReceivedNeedAttentionSuccess.
            background = FlashDuetRoomConfig.LayoutConfig.generateButtonGradientBg(DipPxConversion.dip2px(27F).toFloat())
        }

        llFlashDuetResultBack?.apply {
            // Shares mOnBaseClickListener, which tells the back row from the follow button by view
            // id.
            setOnClickListener(mOnBaseClickListener)
        }
    }

    override fun initData() {
    }

    override fun providePresenter(): FlashDuetResultPresenter =
            FlashDuetResultPresenter()

    override fun provideModel(): FlashDuetResultModel =
            FlashDuetResultModel()


    companion object {
        // Does nothing when either argument is null; the entity travels in the "data" extra. A
        // non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because Android refuses to start an
        // activity from outside an activity task without it.
        fun open(context: Context?, flashDuetResult: FlashDuetResultEntity?) {
            if (context != null && flashDuetResult != null) {
                val intent = Intent(context, FlashDuetResultActivity::class.java)
                intent.putExtra("data", flashDuetResult)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
    }

    /**
     * The back key does not finish the activity itself; it hands over to the presenter, the same
     * path the back row and the countdown use.
     */
    @Deprecated("Deprecated in Java", ReplaceWith("mPresenter.openFlashCarouselMiddle()"))
    override fun onBackPressed() {
        mPresenter.openFlashCarouselMiddle()
    }

    /**
     * Each callback sets its own state code on the root layout: 1 loading, 4 empty, 3 success, 2
     * failed.
     */
    override fun onReceiveLoading() {
        nsflFlashDuetResultRoot?.state = 1
    }

    override fun onReceiveEmpty() {
        nsflFlashDuetResultRoot?.state = 4
    }

    override fun onReceiveSuccess() {
        nsflFlashDuetResultRoot?.state = 3
    }

    override fun onReceivedFailed() {
        nsflFlashDuetResultRoot?.state = 2
    }

    override fun onReceivedSetData(data: FlashDuetResultEntity?, anchor: BaseUserEntity?, deputy: BaseUserEntity?) {
        // nextInt(imgs.size) returns 0..4, so the index is always inside the array.
        var nextInt = Random().nextInt(imgs.size)
        ivFlashDuetResultState?.setImageResource(imgs[nextInt])

        data?.run {
            // Milliseconds become minutes and are rounded up: 90000 ms gives 1.5, so 2; 60000
            // gives exactly 1; 0 gives 0. t is passed both as the plural quantity and as the
            // format argument.
            var t = ceil((this.duration / 1000f / 60f).toDouble()).toInt()
            btvFlashDuetResultTime?.apply {
                text = context.resources.getQuantityString(R.plurals.flash_duet_result_song_secend, t, t)
            }

            // All three rows are hidden first so that rows filled by an earlier call do not stay
            // visible when the new list is shorter.
            llFlashDuetResultSongOne?.visibility = View.GONE
            llFlashDuetResultSongTwo?.visibility = View.GONE
            llFlashDuetResultSongThree?.visibility = View.GONE
            // Only a non-empty list reaches the when. Sizes 1 to 3 fill that many rows; the else
            // branch covers lists longer than three and shows only the first three.
            if (!CollectionUtils.isEmpty(this.singBeats)) {
                this.singBeats?.run {
                    when (this.size) {
                        1 -> {
                            llFlashDuetResultSongOne?.visibility = View.VISIBLE
                            btvFlashDuetResultSongOne?.text = this[0].beatName
                            btvFlashDuetResultSingerOne?.text = this[0].singerStr
                        }
                        2 -> {
                            llFlashDuetResultSongOne?.visibility = View.VISIBLE
                            btvFlashDuetResultSongOne?.text = this[0].beatName
                            btvFlashDuetResultSingerOne?.text = this[0].singerStr

                            llFlashDuetResultSongTwo?.visibility = View.VISIBLE
                            btvFlashDuetResultSongTwo?.text = this[1].beatName
                            btvFlashDuetResultSingerTwo?.text = this[1].singerStr
                        }
                        3 -> {
                            llFlashDuetResultSongOne?.visibility = View.VISIBLE
                            btvFlashDuetResultSongOne?.text = this[0].beatName
                            btvFlashDuetResultSingerOne?.text = this[0].singerStr

                            llFlashDuetResultSongTwo?.visibility = View.VISIBLE
                            btvFlashDuetResultSongTwo?.text = this[1].beatName
                            btvFlashDuetResultSingerTwo?.text = this[1].singerStr

                            llFlashDuetResultSongThree?.visibility = View.VISIBLE
                            btvFlashDuetResultSongThree?.text = this[2].beatName
                            btvFlashDuetResultSingerThree?.text = this[2].singerStr
                        }
                        else -> {
                            llFlashDuetResultSongOne?.visibility = View.VISIBLE
                            btvFlashDuetResultSongOne?.text = this[0].beatName
                            btvFlashDuetResultSingerOne?.text = this[0].singerStr

                            llFlashDuetResultSongTwo?.visibility = View.VISIBLE
                            btvFlashDuetResultSongTwo?.text = this[1].beatName
                            btvFlashDuetResultSingerTwo?.text = this[1].singerStr

                            llFlashDuetResultSongThree?.visibility = View.VISIBLE
                            btvFlashDuetResultSongThree?.text = this[2].beatName
                            btvFlashDuetResultSingerThree?.text = this[2].singerStr
                        }
                    }
                }
            }

            // The "more" row depends on singBeatNum, not on the list size, so the count and the
            // list can disagree. With singBeatNum 5 the row appears and 5 is formatted into the
            // HTML tip; with 3 or fewer it is hidden.
            if (this.singBeatNum > 3) {
                llFlashDuetResultSongMore?.visibility = View.VISIBLE
                btvFlashDuetResultSongMore?.run {
                    this.text = CommonUtils.fromHtml(context, R.string.flash_duet_result_song_num_tip, singBeatNum)
                }
            } else {
                llFlashDuetResultSongMore?.visibility = View.GONE
            }
        }

        // Whoever matches the logged-in user goes on the left and the other user on the right.
        // deputy is handled after anchor, so if both or neither match the login check, deputy's
        // avatar and nickname overwrite anchor's on that side.
        anchor?.apply {
            if (BaseUserConfig.ins().isLogin(this.userId)) {
                ImageLoader.ins().displayImage(this.portrait, civFlashDuetResultLeftAvatar, optionImg)
                btvFlashDuetResultLeftNickName?.setNickname(this)
            } else {
                ImageLoader.ins().displayImage(this.portrait, civFlashDuetResultRightAvatar, optionImg)
                btvFlashDuetResultRightNickName?.setNickname(this)
            }
        }
        deputy?.apply {
            if (BaseUserConfig.ins().isLogin(this.userId)) {
                ImageLoader.ins().displayImage(this.portrait, civFlashDuetResultLeftAvatar, optionImg)
                btvFlashDuetResultLeftNickName?.setNickname(this)
            } else {
                ImageLoader.ins().displayImage(this.portrait, civFlashDuetResultRightAvatar, optionImg)
                btvFlashDuetResultRightNickName?.setNickname(this)
            }
        }
    }

    /**
     * Once the follow succeeds, the button reads as followed and its listener is removed, so
     * further taps cannot call addAttention again.
     */
    override fun onReceivedAttentionSuccess() {
        btvFlashDuetResultFollow?.apply {
            visibility = View.VISIBLE
            text = this.context.getString(R.string.user_friends_followed)
            setOnClickListener(null)
        }
    }

    override fun onReceivedAttentionHide() {
        btvFlashDuetResultFollow?.visibility = View.GONE
    }

    /**
     * The gendered follow text is picked by isMan, and only this state attaches the click listener
     * that calls mPresenter.addAttention().
     */
    override fun onReceivedNeedAttentionSuccess(isMan: Boolean) {
        btvFlashDuetResultFollow?.apply {
            visibility = View.VISIBLE
            text = if (isMan) {
                this.context.getString(R.string.flash_duet_result_follow_he_for_play)
            } else {
                this.context.getString(R.string.flash_duet_result_follow_her_for_play)
            }
            setOnClickListener(mOnBaseClickListener)
        }
    }

    /**
     * At zero the label is hidden and the carousel is opened; for any other value the label shows
     * the formatted remaining time.
     */
    override fun onReceivedBackCountdown(time: Int) {
        btvFlashDuetResultBack?.apply {
            visibility = if (time == 0) View.GONE else View.VISIBLE
            text = this.context.getString(R.string.room_time_formatter, time)
        }

        if (time == 0) {
            mPresenter.openFlashCarouselMiddle()
        }
    }

    /**
     * This property is set when the activity object is constructed, so it already exists when
     * initViews and the attention callbacks attach it. Clicks on any other view id are ignored.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.btvFlashDuetResultFollow -> {
                    mPresenter.addAttention()
                }
                R.id.llFlashDuetResultBack -> {
                    mPresenter.openFlashCarouselMiddle()
                }
            }
        }
    }
}
