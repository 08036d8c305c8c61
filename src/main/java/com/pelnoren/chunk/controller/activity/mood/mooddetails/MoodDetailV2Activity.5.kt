package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.AppStatusConfig
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.AutoWrapLineLayout
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.textview.MarqueeTextView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.media.v55.MediaPlayListener
import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.party.R

class MoodDetailV2Activity : BaseMVPFrameActivity<MoodDetailV2Presenter, MoodDetailV2Model>(),
    MoodDetailV2Console.IView, MediaPlayListener {

    private var isFromScenario: Boolean = false
    internal var moodDescribeOverLine: Boolean = false

    private var moodDetailV2PlayCount: BaseTextView? = null
    private var moodDetailV2PublishTime: BaseTextView? = null
    private var moodDetailV2ScoreLevelRoot: LinearLayout? = null
    private var moodDetailV2ScoreLevel: AppCompatImageView? = null
    private var moodDetailV2Score: BaseTextView? = null

    private var moodDetailV2TopAvatar: ImageView? = null
    private var moodDetailV2TopNickname: NicknameView? = null
    private var moodDetailV2TopLevel: UserLevelView? = null
    private var moodDetailV2BottomOfficial: ImageView? = null
    private var moodDetailV2TopFollow: BaseTextView? = null
    private var moodDetailV2MusicNameLayout: LinearLayout? = null
    private var moodDetailV2MusicNameLayoutRoot: AutoWrapLineLayout? = null
    private var moodDetailV2MusicName: MarqueeTextView? = null
    private var moodDetailV2DescriptionText: BaseTextView? = null
    private var moodDetailV2ImgLabel: ImageView? = null
    private var moodDetailV2DescriptionRoot: ConstraintLayout? = null
    private var moodDetailV2Line1: View? = null
    private var moodDetailV2AddIconRoot: LinearLayout? = null
    private var moodDetailV2ChorusRoot: ConstraintLayout? = null
    private var moodDetailV2Empty1: View? = null
    private var moodDetailV2Empty2: View? = null
    private var moodDetailV2TopChorusAvatar: ImageView? = null
    private var moodDetailV2TopInfoChorusRoot: LinearLayout? = null
    private var moodDetailV2TopNicknameChorus: NicknameView? = null
    private var moodDetailV2TopFollowChorus: BaseTextView? = null
    private var moodDetailV2TopLevelChorus: UserLevelView? = null
    private var moodDetailV2JoinChorus: BaseTextView? = null
    private var moodDetailV2GuideState: BaseTextView? = null
    private var moodDetailV2Container: ConstraintLayout? = null

    private fun handleUserPanel(moodInfo: BaseMoodInfo?) {
        // A null mood leaves every view in its previous state.
        if (moodInfo == null) {
            return
        }
        ImageLoader.ins().displayImage(
            moodInfo.user.portrait,
            moodDetailV2TopAvatar,
            LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer())
                .build()
        )
        moodDetailV2TopNickname?.setNickname(moodInfo.user)
        moodDetailV2TopLevel?.setUserLevel(moodInfo.user.level)
        moodDetailV2PlayCount?.text = NumberUtil.formatNumber(
            this@MoodDetailV2Activity,
            moodInfo.playCount
        )
        moodDetailV2PublishTime?.text = TimeFormat.getCommonFormatTime1(
            this@MoodDetailV2Activity,
            moodInfo.createTime
        )
        moodDetailV2BottomOfficial?.visibility = if (moodInfo.isOfficial) View.VISIBLE else View.GONE
        // The follow button appears only for another user's mood that the viewer does not already
        // follow.
        moodDetailV2TopFollow?.visibility =
            if (moodInfo.getUser().userId != BaseUserConfig.ins().userIdInt && !moodInfo.isFollow) View.VISIBLE else View.GONE

        if (moodInfo.singScore != null) {
            moodDetailV2ScoreLevelRoot?.visibility = View.VISIBLE
            val level = moodInfo.singScore!!.level

            moodDetailV2ScoreLevel?.visibility = View.VISIBLE
            // An empty level clears the image with resource 0 but keeps the view visible, so the
            // row's layout space is kept.
            if (!TextUtils.isEmpty(level)) {
                moodDetailV2ScoreLevel?.setImageResource(moodInfo.singScore!!.scoreDrawable)
            } else {
                moodDetailV2ScoreLevel?.setImageResource(0)
            }
            val score = moodInfo.singScore!!.score
            // A null score hides only the score text; the level icon can still be shown.
            if (score != null) {
                moodDetailV2Score?.visibility = View.VISIBLE
                moodDetailV2Score?.text = score.toString()
            } else {
                moodDetailV2Score?.visibility = View.GONE
            }
        } else {
            moodDetailV2ScoreLevelRoot?.visibility = View.GONE
            moodDetailV2ScoreLevel?.visibility = View.GONE
            moodDetailV2Score?.visibility = View.GONE
        }

        moodDetailV2TopFollow?.setOnClickListener(mOnBaseClickListener)
        moodDetailV2TopAvatar?.setOnClickListener(mOnBaseClickListener)
        moodDetailV2TopNickname?.setOnClickListener(mOnBaseClickListener)

        //添加曲子详情点击事件
        val appStatusConfig: AppStatusConfig? = BaseApplication.getAppStatusConfig()
        // The music row is clickable only when the app status config exists and allows jumping to
        // accompaniment details; a null config leaves it without a listener.
        if (appStatusConfig != null && appStatusConfig.isAbleToJumpAccompanyDetails) {
            moodDetailV2MusicNameLayout?.setOnClickListener(mOnBaseClickListener)
        }

        // The label source has a fixed priority: a related accompaniment with a positive beatId,
        // then a notation with a positive id, then a non-zero scenario. The first match wins, and
        // with none the row and record button are hidden.
        val relatedAccompany = moodInfo.relatedAccompany
        if (relatedAccompany != null && relatedAccompany.beatId > 0) {
            moodDetailV2MusicNameLayout?.visibility = View.VISIBLE
            moodRecordBtn(View.VISIBLE)
            moodDetailV2MusicName?.visibility = View.VISIBLE
            moodDetailV2MusicName?.text =
                AccompanyConfig.getConvertAccompanyOrSingerName(
                    relatedAccompany.beatId,
                    relatedAccompany.name
                )
            moodDetailV2MusicName?.startMarquee()
        } else if (moodInfo.notation != null && moodInfo.notation.notationId > 0) {
            moodDetailV2MusicNameLayout?.visibility = View.VISIBLE
            moodRecordBtn(View.VISIBLE)
            moodDetailV2MusicName?.visibility = View.VISIBLE
            moodDetailV2MusicName?.text = LangManager.instance().translateText(moodInfo.notation.name)
            moodDetailV2MusicName?.startMarquee()
        } else if (moodInfo.scenarioId != 0) {
            moodDetailV2MusicNameLayout?.visibility = View.VISIBLE
            moodRecordBtn(View.VISIBLE)
            moodDetailV2MusicName?.visibility = View.VISIBLE
            moodDetailV2MusicName?.text = LangManager.instance().translateText(moodInfo.scenarioName)
            moodDetailV2MusicName?.startMarquee()
        } else {
            moodDetailV2MusicNameLayout?.visibility = View.GONE
            moodRecordBtn(View.GONE)
            moodDetailV2MusicName?.visibility = View.GONE
        }

        //模版作品
        if (moodDetailV2GuideState != null) {
            if (moodInfo.isTemplate()) {
                moodDetailV2GuideState?.visibility = View.VISIBLE

                var drawable: Drawable? = null
                // Only local types 2 and 4 have a badge style; any other template type hides the
                // badge.
                when (moodInfo.getLocalType()) {
                    //引导作品
                    2 -> {
                        moodDetailV2GuideState?.setText(R.string.mood_detail_template_guide_work)
                        moodDetailV2GuideState?.setTextColor(
                            ContextCompat.getColor(
                                moodDetailV2GuideState!!.getContext(),
                                R.color.color_faaca8
                            )
                        )
                        drawable = ContextCompat.getDrawable(
                            moodDetailV2GuideState!!.getContext(),
                            R.drawable.library_icn_guidedsinging_details
                        )
                        moodDetailV2GuideState?.background = ContextCompat.getDrawable(
                            moodDetailV2GuideState!!.getContext(),
                            R.drawable.shape_solid_202023_stroke_413332_radius_20
                        )
                    }
                    //示范作品
                    4 -> {
                        moodDetailV2GuideState?.setText(R.string.mood_detail_template_demonstration_work)
                        moodDetailV2GuideState?.setTextColor(
                            ContextCompat.getColor(
                                moodDetailV2GuideState!!.getContext(),
                                R.color.color_c5ddff
                            )
                        )
                        drawable = ContextCompat.getDrawable(
                            moodDetailV2GuideState!!.getContext(),
                            R.drawable.library_icn_demonstration_details
                        )
                        moodDetailV2GuideState?.background = ContextCompat.getDrawable(
                            moodDetailV2GuideState!!.getContext(),
                            R.drawable.shape_solid_202023_stroke_323a46_radius_20
                        )
                    }
                    else -> moodDetailV2GuideState?.visibility = View.GONE
                }

                // Compound drawables need explicit bounds; this sizes the icon to 12 dp square
                // before placing it at the start of the text.
                if (drawable != null) {
                    drawable!!.setBounds(
                        0,
                        0,
                        DipPxConversion.dip2px(12f),
                        DipPxConversion.dip2px(12f)
                    )
                    moodDetailV2GuideState?.setCompoundDrawables(drawable, null, null, null)
                }
            } else {
                moodDetailV2GuideState?.visibility = View.GONE
            }
        }

        // Private moods hide the record button and music row even if a label was set above, so
        // this step must follow the label selection.
        if (moodInfo.isPrivate) {
            moodRecordBtn(View.GONE)
            moodDetailV2MusicNameLayout?.visibility = View.GONE
        }

        // Opened from a scenario, only the music row is hidden; the record button keeps the state
        // chosen above.
        if (isFromScenario) {
            moodDetailV2MusicNameLayout?.visibility = View.GONE
        }

        val param1 = moodDetailV2Empty1?.layoutParams as ConstraintLayout.LayoutParams?
        val param2 = moodDetailV2Empty2?.layoutParams as ConstraintLayout.LayoutParams?

        when (moodInfo.chorusStatus) {
            0 -> {
                moodDetailV2Line1?.visibility = View.GONE
                moodDetailV2AddIconRoot?.visibility = View.GONE
                moodDetailV2ChorusRoot?.visibility = View.GONE
                moodDetailV2JoinChorus?.visibility = View.GONE

                // Without a description the upper spacer is two 5 dp units tall; with one it
                // collapses to 1 px, because the description block supplies its own spacing.
                if (TextUtils.isEmpty(mPresenter.spannable)) {
                    param1?.height = getDp5() * 2
                } else {
                    param1?.height = 1
                }
                param2?.height = getDp20()
                moodDetailV2Empty1?.requestLayout()
                moodDetailV2Empty2?.requestLayout()
            }
            1 -> {
                // The chorus entry and add icon are shown only for board moods of type 4 or 5;
                // every other status-1 mood hides the whole chorus area.
                if (moodInfo.isBoard && (moodInfo.type == 4 || moodInfo.type == 5)) {
                    moodDetailV2Line1?.visibility = View.VISIBLE
                    moodDetailV2AddIconRoot?.visibility = View.VISIBLE
                    moodDetailV2ChorusRoot?.visibility = View.VISIBLE
                    moodDetailV2JoinChorus?.visibility = View.VISIBLE
                } else {
                    moodDetailV2Line1?.visibility = View.GONE
                    moodDetailV2AddIconRoot?.visibility = View.GONE
                    moodDetailV2ChorusRoot?.visibility = View.GONE
                    moodDetailV2JoinChorus?.visibility = View.GONE
                }

                moodDetailV2TopChorusAvatar?.visibility = View.GONE
                moodDetailV2TopInfoChorusRoot?.visibility = View.GONE

                if (TextUtils.isEmpty(mPresenter.spannable)) {
                    param1?.height = getDp5() * 2
                } else {
                    param1?.height = 1
                }
                param2?.height = getDp20()
                moodDetailV2Empty1?.requestLayout()
                moodDetailV2Empty2?.requestLayout()

                // The constraint set is cloned from the container's current state after
                // visibilities are set, so applyTo keeps every other constraint and changes only
                // the add-icon anchoring.
                val constraintSet1 = ConstraintSet()
                constraintSet1.clone(moodDetailV2Container)

                // With the music and score rows both gone, the add icon is centred on the parent.
                // Otherwise it is aligned top and bottom with the music row container. This branch
                // also relies on moodDetailV2AddIconRoot and moodDetailV2MusicNameLayoutRoot being
                // bound, because of the non-null assertions.
                if (moodDetailV2MusicNameLayout != null && moodDetailV2ScoreLevelRoot != null) {
                    if (moodDetailV2MusicNameLayout!!.visibility == View.GONE && moodDetailV2ScoreLevelRoot!!.visibility == View.GONE) {
                        constraintSet1.connect(
                            moodDetailV2AddIconRoot!!.id,
                            ConstraintSet.TOP,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.TOP
                        )
                        constraintSet1.connect(
                            moodDetailV2AddIconRoot!!.id,
                            ConstraintSet.BOTTOM,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.BOTTOM
                        )
                    } else {
                        constraintSet1.connect(
                            moodDetailV2AddIconRoot!!.id,
                            ConstraintSet.TOP,
                            moodDetailV2MusicNameLayoutRoot!!.id,
                            ConstraintSet.TOP
                        )
                        constraintSet1.connect(
                            moodDetailV2AddIconRoot!!.id,
                            ConstraintSet.BOTTOM,
                            moodDetailV2MusicNameLayoutRoot!!.id,
                            ConstraintSet.BOTTOM
                        )
                    }
                }
                constraintSet1.applyTo(moodDetailV2Container)
                moodDetailV2JoinChorus?.setOnClickListener(mOnBaseClickListener)
            }
            2 -> {
                moodDetailV2Line1?.visibility = View.VISIBLE
                moodDetailV2AddIconRoot?.visibility = View.VISIBLE
                moodDetailV2ChorusRoot?.visibility = View.VISIBLE
                moodDetailV2TopChorusAvatar?.visibility = View.VISIBLE
                moodDetailV2TopInfoChorusRoot?.visibility = View.VISIBLE
                moodDetailV2JoinChorus?.visibility = View.GONE

                // In the chorus-partner state the upper spacer is always one 5 dp unit, whether or
                // not a description exists.
                param1?.height = getDp5()
                param2?.height = getDp20()
                moodDetailV2Empty1?.requestLayout()
                moodDetailV2Empty2?.requestLayout()
                val constraintSet2 = ConstraintSet()
                constraintSet2.clone(moodDetailV2Container)

                // Same anchoring rule as the status-1 branch: centre on the parent when both rows
                // are hidden, otherwise align with the music row container.
                if (moodDetailV2MusicNameLayout != null && moodDetailV2ScoreLevelRoot != null) {
                    if (moodDetailV2MusicNameLayout!!.visibility == View.GONE && moodDetailV2ScoreLevelRoot!!.visibility == View.GONE) {
                        constraintSet2.connect(
                            moodDetailV2AddIconRoot!!.id,
                            ConstraintSet.TOP,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.TOP
                        )
                        constraintSet2.connect(
                            moodDetailV2AddIconRoot!!.id,
                            ConstraintSet.BOTTOM,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.BOTTOM
                        )
                    } else {
                        constraintSet2.connect(
                            moodDetailV2AddIconRoot!!.id,
                            ConstraintSet.TOP,
                            moodDetailV2MusicNameLayoutRoot!!.id,
                            ConstraintSet.TOP
                        )
                        constraintSet2.connect(
                            moodDetailV2AddIconRoot!!.id,
                            ConstraintSet.BOTTOM,
                            moodDetailV2MusicNameLayoutRoot!!.id,
                            ConstraintSet.BOTTOM
                        )
                    }
                }
                constraintSet2.applyTo(moodDetailV2Container)
                moodDetailV2TopChorusAvatar?.setOnClickListener(mOnBaseClickListener)
                moodDetailV2TopNicknameChorus?.setOnClickListener(mOnBaseClickListener)
                moodDetailV2TopFollowChorus?.setOnClickListener(mOnBaseClickListener)
                // A null chorus user leaves the partner's avatar, nickname, level and follow
                // button as they were, while the containers are still shown.
                val chorusUser = moodInfo.chorusUser
                if (chorusUser != null) {
                    // Same rule for the chorus partner: hidden for the viewer's own account or an
                    // already-followed partner.
                    moodDetailV2TopFollowChorus?.visibility =
                        if (chorusUser.userId != BaseUserConfig.ins().userIdInt && !moodInfo.isChorusUserIsFollow) View.VISIBLE else View.GONE

                    ImageLoader.ins().displayImage(
                        chorusUser.portrait,
                        moodDetailV2TopChorusAvatar,
                        LoadImageUtils.getBuilder(R.drawable.public_default_head)
                            .displayer(CircleBitmapDisplayer()).build()
                    )
                    moodDetailV2TopNicknameChorus?.setNickname(chorusUser)
                    moodDetailV2TopLevelChorus?.setUserLevel(chorusUser.level)
                }
            }
        }

        val spannable: Spannable? = mPresenter.spannable
        if (TextUtils.isEmpty(spannable)) {
            moodDetailV2DescriptionRoot?.visibility = View.GONE
        } else {
            moodDetailV2DescriptionRoot?.visibility = View.VISIBLE

            // The description's line count is only known after the view has been laid out, so the
            // text is set and measured inside a one-shot global layout callback, which removes
            // itself first so later layouts do not re-collapse the text.
            moodDetailV2DescriptionText?.viewTreeObserver?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    moodDetailV2DescriptionText?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    moodDetailV2DescriptionText?.let {
                        it.setText(spannable)
                        // Text that wraps past one line is collapsed to a single ellipsized line,
                        // and the expand label and click handlers are shown; moodDescribeOverLine
                        // records this state for whoever handles those clicks.
                        if (it.lineCount > 1) {
                            moodDetailV2ImgLabel?.visibility = View.VISIBLE
                            it.ellipsize = TextUtils.TruncateAt.END
                            it.isSingleLine = true
                            moodDetailV2DescriptionText?.setOnClickListener(mOnBaseClickListener)
                            moodDetailV2DescriptionRoot?.setOnClickListener(mOnBaseClickListener)
                            moodDescribeOverLine = true
                        } else {
                            moodDetailV2ImgLabel?.visibility = View.GONE
                            // Clearing the ellipsis and single-line mode restores the full text
                            // when a rebind produces text that fits on one line.
                            it.ellipsize = null
                            it.isSingleLine = false
                            moodDescribeOverLine = false
                        }
                    }
                }
            })
        }

        // Type 3 overrides any earlier chorus or record-button visibility, so it must come after
        // the chorus switch.
        if (moodInfo.type == 3) {
            //类型为3时隐藏录制键和合唱入口
            moodRecordBtn(View.GONE)
            moodDetailV2JoinChorus?.visibility = View.GONE
        }

        // When the music name, guide state and score rows are all gone, the whole row container is
        // hidden and the spacer above it shrinks to 1 px. Otherwise an empty band would remain.
        // This check must run after every step that can hide those three views.
        if (moodDetailV2MusicNameLayout != null && moodDetailV2MusicNameLayout!!.visibility == View.GONE && moodDetailV2GuideState != null && moodDetailV2GuideState!!.visibility == View.GONE && moodDetailV2ScoreLevelRoot != null && moodDetailV2ScoreLevelRoot!!.visibility == View.GONE) {
            moodDetailV2MusicNameLayoutRoot?.visibility = View.GONE
            // This overrides the spacer height set in the chorus branch above, so it must stay
            // after that switch.
            param1?.height = 1
            moodDetailV2Empty1?.requestLayout()
        } else {
            moodDetailV2MusicNameLayoutRoot?.visibility = View.VISIBLE
        }
    }



}
