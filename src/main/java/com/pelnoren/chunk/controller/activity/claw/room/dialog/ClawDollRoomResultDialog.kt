/*
 * Shows the result popup for a claw-doll round and turns the user's choice, a countdown or a back
 * press into calls on IClawDollRoomResultDialog. The constructor clamps priorityAt, registers the
 * instance as the current static one, loads a font and calls initView, which inflates a
 * full-screen Dialog and then fills it through setTitleData (title, award, buttons, countdown) and
 * setPinchData (bottom progress panel). The ResultEntity subclass picks the title layout first,
 * and ResultType decides only when a plain ResultEntity arrives; ResultType alone chooses button
 * texts and which callbacks fire. One shared runnable rewrites the right button's label every 100
 * ms and dismisses at zero, and a second runnable swaps a completed success dialog for a new Pinch
 * dialog after one second. Every dismissal path removes both runnables, and the
 * isNextRoundButtonClickOrPinch flag decides whether the dismiss listener reports the round as
 * over.
 */
package com.pelnoren.chunk.controller.activity.claw.room.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieImageAsset
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.DialogUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic
import kotlin.math.ceil

/**
 * The Activity is kept only through a weak reference, so pending runnables and the static instance
 * slot do not hold it alive. priorityAt is used here as a number of seconds for the countdowns,
 * not as the value returned by providePriority.
 */
class ClawDollRoomResultDialog(
    activity: Activity,
    private val resultType: ResultType,
    private val resultEntity: ResultEntity,
    private val iClawDollRoomResultDialog: IClawDollRoomResultDialog?,
    private var priorityAt: Int
) : DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    /**
     * Each entry carries the string resources and visibilities for the left and right buttons, and
     * every entry sets View.VISIBLE for both. For each entry whose dialog runs a countdown, the
     * right label is claw_doll_room_result_next, the same resource the tick runnable formats with
     * the seconds left, so the label keeps one format while counting down.
     */
    enum class ResultType(
        val leftString: Int,
        val leftVisible: Int,
        val rightString: Int,
        val rightVisible: Int
    ) {
        /**
         * The HasQueue entries put claw_doll_room_result_now on the right button, start no
         * countdown, and their right button calls onGetNowClick and dismisses.
         */
        SuccessHasQueue(
            R.string.claw_doll_room_result_known,
            View.VISIBLE,
            R.string.claw_doll_room_result_now,
            View.VISIBLE
        ),
        SuccessNoQueue(
            R.string.claw_doll_room_result_now,
            View.VISIBLE,
            R.string.claw_doll_room_result_next,
            View.VISIBLE
        ),
        /**
         * Same button setup as SuccessNoQueue; setTitleData tells the two apart only by showing an
         * extra bottom line for this type.
         */
        SuccessNoQueueDonate(
            R.string.claw_doll_room_result_now,
            View.VISIBLE,
            R.string.claw_doll_room_result_next,
            View.VISIBLE
        ),
        /**
         * For Fail and FailDonate the left button only dismisses, and the dismiss listener then
         * calls onNotifyRoundOver.
         */
        Fail(
            R.string.claw_doll_room_result_leave,
            View.VISIBLE,
            R.string.claw_doll_room_result_next,
            View.VISIBLE
        ),
        FailDonate(
            R.string.claw_doll_room_result_leave,
            View.VISIBLE,
            R.string.claw_doll_room_result_next,
            View.VISIBLE
        ),
        FailDonateNoQueue(
        R.string.claw_doll_room_result_now,
        View.VISIBLE,
        R.string.claw_doll_room_result_next,
        View.VISIBLE
    ),
        FailDonateHasQueue(
        R.string.claw_doll_room_result_known,
        View.VISIBLE,
        R.string.claw_doll_room_result_now,
        View.VISIBLE
    ),
        /**
         * pinchRunnable creates dialogs of these two types, choosing PinchHasQueue when the
         * current dialog is SuccessHasQueue and PinchNoQueue otherwise.
         */
        PinchHasQueue(
            R.string.claw_doll_room_result_known,
            View.VISIBLE,
            R.string.claw_doll_room_result_now,
            View.VISIBLE
        ),
        PinchNoQueue(
            R.string.claw_doll_room_result_now,
            View.VISIBLE,
            R.string.claw_doll_room_result_next,
            View.VISIBLE
        )
    }

    /**
     * onGetNowClick comes from the left button of the NoQueue types and the right button of the
     * HasQueue types; onNextRoundClick comes from the right button of the NoQueue, Fail and
     * FailDonate types; onNotifyRoundOver is sent only from the dismiss listener.
     */
    interface IClawDollRoomResultDialog {
        fun onGetNowClick()
        fun onNextRoundClick()
        fun onNotifyRoundOver()
    }

    /**
     * Read by setPinchData for the bottom progress panel and by setTitleData for the completion
     * check, which holds when grabbedCount equals pinchCount and does not exceed maxPinchCount;
     * the next-round fields are used only by the Pinch types.
     */
    class PinchEntity(
        val grabbedCount: Int, // 已抓数量
        val pinchCount: Int, // 总数量
        val pinchName: String, // 抓的奖励名
        val maxPinchCount: Int, // 最大数量
        val coverImage: String, // 奖励图片
        val nextRoundPinchCount: Int = 0, //下一轮所需数量
        val nextRoundPinchName: String = "" //下一轮的奖励名称
    )

    /**
     * The runtime class of this entity picks the branch in setTitleData; a plain ResultEntity
     * matches none of the is-checks, so the layout is then chosen from resultType.
     */
    open class ResultEntity(
        val awardUrl: String,
        val awardName: String,
        val pinchEntity: PinchEntity?
    )

    /**
     * queueCount is formatted into the bottom text of the success layout.
     */
    class SuccessHasQueue(awardUrl: String, awardName: String, val queueCount: Int, pinchEntity: PinchEntity?) :
        ResultEntity(awardUrl, awardName, pinchEntity)

    /**
     * donateCountLeft is shown as a bare number in the middle content line, drawn with the loaded
     * typeface.
     */
    class FailDonate(awardUrl: String, awardName: String, val donateCountLeft: Int, pinchEntity: PinchEntity?) :
        ResultEntity(awardUrl, awardName, pinchEntity)

    /**
     * countToDonate at zero or below blanks the first two content lines and shows a single fixed
     * text instead of the count.
     */
    class Fail(awardUrl: String, awardName: String, val countToDonate: Int, pinchEntity: PinchEntity?) :
        ResultEntity(awardUrl, awardName, pinchEntity)

    /**
     * queueCount is formatted into the bottom text of the insurance layout; this dialog starts no
     * countdown.
     */
    class FailDonateHasQueue(awardUrl: String, awardName: String, val queueCount: Int, pinchEntity: PinchEntity?) :
        ResultEntity(awardUrl, awardName, pinchEntity)


    /**
     * Multiplied by 1000 to give the one-second delay before pinchRunnable runs.
     */
    private val beforePinchCountDown = 1 //抓中几个的倒计时时间(s)
    /**
     * Both countdowns below are overwritten in init from priorityAt, so the values 4 and 5 only
     * stay in effect when priorityAt is 5 or less.
     */
    private var pinchCountDown = 4    //捏中几个的倒计时时间(s)
    private var nextRoundCountDown = 5    //下一轮的倒计时时间(s)

    /**
     * Milliseconds left in the running countdown; startCountDown sets it and each tick of runnable
     * subtracts 100.
     */
    private var leftTotalTime = 0
    /**
     * The one tick runnable shared by every countdown in this dialog; it keeps its TextView behind
     * a weak reference so a pending post does not keep the view alive.
     */
    private val runnable = object : Runnable {
        var view: WeakReference<TextView>? = null
        override fun run() {
            // Subtracting before the check means the first tick, 100 ms after start, already shows
            // the reduced time.
            leftTotalTime -= 100
            val textView = view?.get()
            // At zero the label shows 0, further ticks are removed, and the dialog dismisses
            // itself, which runs the dismiss listener.
            if (leftTotalTime <= 0) {
                textView?.text = textView?.context?.getString(R.string.claw_doll_room_result_next, 0)
                textView?.removeCallbacks(this)
                dismiss()
            } else {
                // Seconds are rounded up, e.g. 4900 ms left gives ceil(4.9) = 5 and 4000 ms gives
                // 4, so the label drops by one only when a whole second has passed.
                textView?.text = textView?.context?.getString(R.string.claw_doll_room_result_next, ceil(leftTotalTime / 1_000.0).toInt())
                textView?.postDelayed(this, 100)
            }
        }

    }
    /**
     * Read by provideActivity, initView and pinchRunnable; the weak reference may be cleared once
     * the activity is collected.
     */
    private val contextRef = WeakReference<Activity>(activity)
    /**
     * When true, the dismiss listener skips onNotifyRoundOver. The right button of the NoQueue and
     * Fail types and pinchRunnable set it; the other click paths clear it, as does
     * resetLackOfCoinIfShowing.
     */
    private var isNextRoundButtonClickOrPinch = false
    /**
     * Replaces this dialog with a Pinch dialog for the same award, listener and priorityAt;
     * parsePinchEntity hands over a plain ResultEntity so the new dialog's setTitleData falls
     * through to its resultType switch and reaches the Pinch branch.
     */
    private val pinchRunnable = Runnable {
        val context = contextRef.get()!!
        // Constructing the new dialog stores it in instanceReference before this one is dismissed,
        // so the identity check in dismiss leaves the new dialog registered.
        DialogHint.make(
            ClawDollRoomResultDialog(
                context, if (resultType == ResultType.SuccessHasQueue) ResultType.PinchHasQueue else ResultType.PinchNoQueue,
                parsePinchEntity(), iClawDollRoomResultDialog, priorityAt
            )
        ).show()
        // Set before dismiss so the dismiss listener does not report the round as over while the
        // Pinch dialog takes its place.
        isNextRoundButtonClickOrPinch = true
        dismiss()
    }

    /**
     * All view fields are assigned in initView and stay null when the activity was not valid,
     * which is why every access below goes through a safe call.
     */
    private var dialogClawDollRoomResultAnimation: LottieAnimationView? = null
    private var dialogClawDollRoomResultCover: ImageView? = null
    private var dialogClawDollRoomResultTitle: ImageView? = null
    private var dialogClawDollRoomResultTitle1: ImageView? = null
    private var dialogClawDollRoomResultPanel: View? = null
    private var dialogClawDollRoomResultIcon: ImageView? = null
    private var dialogClawDollRoomResultName: TextView? = null
    private var dialogClawDollRoomResultContentTop: TextView? = null
    private var dialogClawDollRoomResultLayoutContent: View? = null
    private var dialogClawDollRoomResultContent1: TextView? = null
    private var dialogClawDollRoomResultContent2: TextView? = null
    private var dialogClawDollRoomResultContent3: TextView? = null
    private var dialogClawDollRoomResultContentBottom: TextView? = null
    private var dialogClawDollRoomResultLayoutButton: View? = null
    private var dialogClawDollRoomResultLeft: TextView? = null
    private var dialogClawDollRoomResultRight: TextView? = null
    private var dialogClawDollRoomResultBottom: View? = null
    private var dialogClawDollRoomResultProgress: ProgressBar? = null
    private var dialogClawDollRoomResultTvProgress: TextView? = null
    private var dialogClawDollRoomResultTvBottomContent1: TextView? = null
    private var dialogClawDollRoomResultTvCount: StrokeTextView? = null
    private var dialogClawDollRoomResultTvBottomContent2: TextView? = null
    private var dialogClawDollRoomResultTvNext: TextView? = null

    /**
     * Null when initView found no valid activity; show, dismiss and isShowing then do nothing or
     * report false.
     */
    private var mDialog: Dialog? = null
    /**
     * Also set on the inflated root view, whose id matches neither button, so taps there land in
     * the empty else branch; setting a listener makes the root clickable so those taps are
     * consumed.
     */
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                (R.id.dialogClawDollRoomResult_left) -> {
                    when (resultType) {
                        // For the NoQueue types the left button calls onGetNowClick and dismisses
                        // with the flag cleared, so the dismiss listener also calls
                        // onNotifyRoundOver right after.
                        ResultType.SuccessNoQueue, ResultType.SuccessNoQueueDonate, ResultType.PinchNoQueue, ResultType.FailDonateNoQueue -> {
                            isNextRoundButtonClickOrPinch = false
                            iClawDollRoomResultDialog?.onGetNowClick()
                            dismiss()
                        }
                        // HasQueue types just dismiss; the dismiss listener sends nothing for
                        // these types.
                        ResultType.FailDonateHasQueue, ResultType.SuccessHasQueue, ResultType.PinchHasQueue -> {
                            isNextRoundButtonClickOrPinch = false
                            dismiss()
                        }
                        // Dismissing with the flag cleared makes the dismiss listener send
                        // onNotifyRoundOver for Fail and FailDonate.
                        ResultType.Fail, ResultType.FailDonate -> {
                            isNextRoundButtonClickOrPinch = false
                            dismiss()
                        }
                    }
                }
                (R.id.dialogClawDollRoomResult_right) -> {
                    when (resultType) {
                        ResultType.SuccessNoQueue, ResultType.SuccessNoQueueDonate,
                        ResultType.PinchNoQueue, ResultType.FailDonateNoQueue,
                        ResultType.Fail, ResultType.FailDonate -> {
                            // The dialog stays open after this click; the countdown or another
                            // caller dismisses it later, and the flag set here then stops
                            // onNotifyRoundOver unless resetLackOfCoinIfShowing clears it first.
                            isNextRoundButtonClickOrPinch = true
                            iClawDollRoomResultDialog?.onNextRoundClick()
                        }
                        // In the HasQueue types the right button carries the get-now action, so it
                        // calls onGetNowClick and dismisses.
                        ResultType.FailDonateHasQueue, ResultType.SuccessHasQueue, ResultType.PinchHasQueue -> {
                            isNextRoundButtonClickOrPinch = false
                            iClawDollRoomResultDialog?.onGetNowClick()
                            dismiss()
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Runs on every dismissal, including a back press, since the dialog is cancelable; it repeats
     * the callback removal done in dismiss so that path also stops the ticks and the pending pinch
     * swap.
     */
    private val dismissListener = DialogInterface.OnDismissListener {
        runnable.view?.get()?.removeCallbacks(runnable)
        dialogClawDollRoomResultLayoutButton?.removeCallbacks(pinchRunnable)
        // Only the NoQueue, Fail and FailDonate types report the round over, and only when no
        // right-button click or pinch swap set the flag; HasQueue types never report it here.
        if (!isNextRoundButtonClickOrPinch) {
            when (resultType) {
                ResultType.SuccessNoQueueDonate, ResultType.SuccessNoQueue,
                ResultType.FailDonateNoQueue, ResultType.PinchNoQueue,
                ResultType.Fail, ResultType.FailDonate -> {
                    iClawDollRoomResultDialog?.onNotifyRoundOver()
                }
                else -> {
                }
            }
        }
    }

    private var typeface: Typeface

    /**
     * Runs in this order: clamp priorityAt, derive both countdowns, register the instance, load
     * the font, then build and fill the views, which read all of these.
     */
    init {
        // A value below 5 becomes 5, so the shortest next-round countdown is 5 s and the pinch
        // countdown is 4 s; priorityAt 8 gives 8 s and 7 s.
        if (priorityAt < 5)
            priorityAt = 5
        nextRoundCountDown = priorityAt
        // The pinch countdown is always one second shorter than the next-round countdown.
        pinchCountDown = nextRoundCountDown - 1
        // Registered before the views are built, so dismissIfShowing and resetLackOfCoinIfShowing
        // act on the most recently constructed dialog.
        instanceReference = WeakReference(this)
        // Assigned before initView because setTitleData and setPinchData apply this font to the
        // number labels.
        typeface = Typeface.createFromAsset(activity.assets, "fonts/Kelson Sans Bold.ttf")
        initView()
    }

    /**
     * Builds the Dialog only while the activity is alive and not finishing; otherwise the view
     * fields stay null, the fill steps below change nothing, and show does nothing.
     */
    fun initView() {

        provideActivity().let {
            if (isActivityValid(it)) {
                val context = it!!
                mDialog = Dialog(context, R.style.theme_dialog)
                DialogUtil.supportStatusBar(true, mDialog?.window)
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_claw_doll_room_result, null)
                // Each button also gets the same listener below; the branch taken is chosen by
                // view id.
                view.setOnClickListener(onClickListener)
                mDialog?.setContentView(view)
                // Back press may dismiss the dialog, while touches outside do not.
                mDialog?.setCancelable(true)
                mDialog?.setCanceledOnTouchOutside(false)
                // Set before any countdown or pinch post so every dismissal path removes them and
                // applies the round-over rule.
                mDialog?.setOnDismissListener(dismissListener)
                dialogClawDollRoomResultAnimation = view.findViewById<LottieAnimationView>(R.id.dialogClawDollRoomResult_animation)
                dialogClawDollRoomResultCover = view.findViewById<ImageView>(R.id.dialogClawDollRoomResult_cover)
                dialogClawDollRoomResultTitle = view.findViewById<ImageView>(R.id.dialogClawDollRoomResult_title)
                dialogClawDollRoomResultTitle1 = view.findViewById<ImageView>(R.id.dialogClawDollRoomResult_title1)
                dialogClawDollRoomResultPanel = view.findViewById(R.id.dialogClawDollRoomResult_panel)
                dialogClawDollRoomResultIcon = view.findViewById<ImageView>(R.id.dialogClawDollRoomResult_icon)
                dialogClawDollRoomResultName = view.findViewById(R.id.dialogClawDollRoomResult_name)
                dialogClawDollRoomResultContentTop = view.findViewById(R.id.dialogClawDollRoomResult_contentTop)
                dialogClawDollRoomResultLayoutContent = view.findViewById(R.id.dialogClawDollRoomResult_layoutContent)
                dialogClawDollRoomResultContent1 = view.findViewById(R.id.dialogClawDollRoomResult_content)
                dialogClawDollRoomResultContent2 = view.findViewById(R.id.dialogClawDollRoomResult_content2)
                dialogClawDollRoomResultContent3 = view.findViewById(R.id.dialogClawDollRoomResult_content3)
                dialogClawDollRoomResultContentBottom = view.findViewById(R.id.dialogClawDollRoomResult_contentBottom)
                dialogClawDollRoomResultLayoutButton = view.findViewById(R.id.dialogClawDollRoomResult_layoutButton)
                dialogClawDollRoomResultLeft = view.findViewById(R.id.dialogClawDollRoomResult_left)
                dialogClawDollRoomResultRight = view.findViewById(R.id.dialogClawDollRoomResult_right)
                dialogClawDollRoomResultLeft?.setOnClickListener(onClickListener)
                dialogClawDollRoomResultRight?.setOnClickListener(onClickListener)
                dialogClawDollRoomResultBottom = view.findViewById(R.id.dialogClawDollRoomResult_bottom)
                dialogClawDollRoomResultProgress = view.findViewById(R.id.dialogClawDollRoomResult_progress)
                dialogClawDollRoomResultTvProgress = view.findViewById(R.id.dialogClawDollRoomResult_tvProgress)
                dialogClawDollRoomResultTvBottomContent1 = view.findViewById(R.id.dialogClawDollRoomResult_tvBottomContent1)
                dialogClawDollRoomResultTvCount = view.findViewById(R.id.dialogClawDollRoomResult_tvCount)
                dialogClawDollRoomResultTvBottomContent2 = view.findViewById(R.id.dialogClawDollRoomResult_tvBottomContent2)
                dialogClawDollRoomResultTvNext = view.findViewById(R.id.dialogClawDollRoomResult_tvNext)
                // Layout is set after setContentView so the window fills the screen.
                mDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
        // setTitleData runs first and may post pinchRunnable or start the countdown; setPinchData
        // only fills the bottom panel.
        setTitleData()
        setPinchData()
    }

    /**
     * Chooses the layout from the entity's runtime class before looking at resultType, and may
     * start a countdown or post the pinch swap, so it should run once per dialog.
     */
    private fun setTitleData() {

        // Hidden by default because only the Pinch branch shows the animation and the second title
        // image.
        dialogClawDollRoomResultAnimation?.visibility = View.GONE
        dialogClawDollRoomResultTitle1?.visibility = View.GONE

        val awardUrl: String
        val awardName: String
        // Pinch types show the pinch reward from pinchEntity, falling back to empty strings when
        // it is null; every other type uses the award fields of the entity itself.
        if (resultType == ResultType.PinchHasQueue || resultType == ResultType.PinchNoQueue) {
            val pinchEntity = resultEntity.pinchEntity
            awardUrl = pinchEntity?.coverImage ?: ""
            awardName = pinchEntity?.pinchName ?: ""
        } else {
            awardUrl = resultEntity.awardUrl
            awardName = resultEntity.awardName
        }
        // The award icon gets corners rounded by 10 dp converted to pixels for the icon's context.
        ImageLoader.ins()
            .displayImage(
                awardUrl, dialogClawDollRoomResultIcon,
                LoadImageUtils.getBuilder()
                    .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(dialogClawDollRoomResultIcon?.context, 10f)))
                    .build()
            )
        dialogClawDollRoomResultName?.text = awardName
        // Made visible here as a default; the success branches hide it again when a pinch swap is
        // scheduled.
        dialogClawDollRoomResultLayoutButton?.visibility = View.VISIBLE

        // Matched by entity class, so a SuccessHasQueue entity takes this branch whatever
        // resultType says.
        if (resultEntity is SuccessHasQueue) {
            dialogClawDollRoomResultCover?.visibility = View.VISIBLE
            dialogClawDollRoomResultTitle?.visibility = View.VISIBLE
            dialogClawDollRoomResultCover?.setImageResource(R.drawable.c_room_popup_result_success_insurance)
            dialogClawDollRoomResultTitle?.setImageResource(R.drawable.c_room_popup_result_success_clip_traditional)
            dialogClawDollRoomResultName?.visibility = View.VISIBLE
            dialogClawDollRoomResultContentTop?.visibility = View.GONE
            dialogClawDollRoomResultLayoutContent?.visibility = View.VISIBLE
            dialogClawDollRoomResultContent1?.text = dialogClawDollRoomResultContent1?.context?.getString(R.string.claw_doll_room_result_award_content_can)
            dialogClawDollRoomResultContent1?.visibility = View.VISIBLE
            dialogClawDollRoomResultContent2?.text = dialogClawDollRoomResultContent2?.context?.getString(R.string.claw_doll_room_result_award_content_mine)
            dialogClawDollRoomResultContent2?.visibility = View.VISIBLE
            dialogClawDollRoomResultContent3?.text = dialogClawDollRoomResultContent3?.context?.getString(R.string.claw_doll_room_result_award_content_get)
            dialogClawDollRoomResultContent3?.visibility = View.VISIBLE
            dialogClawDollRoomResultContentBottom?.text = dialogClawDollRoomResultContentBottom?.context?.getString(
                R.string.claw_doll_room_result_award_content_out, (resultEntity as SuccessHasQueue).queueCount
            )
            dialogClawDollRoomResultContentBottom?.visibility = View.VISIBLE
            val pinchEntity = resultEntity.pinchEntity
            // A completed pinch needs grabbedCount equal to pinchCount and not above
            // maxPinchCount; e.g. 3 of 3 with a max of 5 hides the buttons and swaps to the Pinch
            // dialog after 1 s, while 2 of 3 shows the buttons.
            if (pinchEntity != null && pinchEntity.grabbedCount == pinchEntity.pinchCount && pinchEntity.grabbedCount <= pinchEntity.maxPinchCount) {
                dialogClawDollRoomResultLayoutButton?.visibility = View.GONE
                resultEntity.pinchEntity?.let {
                    // Posted on the button layout view so dismiss and the dismiss listener can
                    // remove it through that same view.
                    dialogClawDollRoomResultLayoutButton?.postDelayed(pinchRunnable, (beforePinchCountDown * 1000).toLong())
                }
            } else {
                // No countdown is started in this branch, so the dialog waits for a button or a
                // back press.
                dialogClawDollRoomResultLayoutButton?.visibility = View.VISIBLE
                dialogClawDollRoomResultLeft?.text = dialogClawDollRoomResultLeft?.context?.getString(resultType.leftString)
                dialogClawDollRoomResultRight?.text = dialogClawDollRoomResultRight?.context?.getString(resultType.rightString)
                dialogClawDollRoomResultLeft?.visibility = resultType.leftVisible
                dialogClawDollRoomResultRight?.visibility = resultType.rightVisible
            }
        } else if (resultEntity is FailDonate || resultEntity is Fail) {
            dialogClawDollRoomResultCover?.visibility = View.VISIBLE
            dialogClawDollRoomResultTitle?.visibility = View.VISIBLE
            dialogClawDollRoomResultCover?.setImageResource(R.drawable.c_room_popup_result_fail)
            dialogClawDollRoomResultTitle?.setImageResource(R.drawable.c_room_popup_result_fail_traditional)
            dialogClawDollRoomResultName?.visibility = View.GONE
            dialogClawDollRoomResultContentTop?.visibility = View.VISIBLE
            dialogClawDollRoomResultLayoutContent?.visibility = View.VISIBLE
            dialogClawDollRoomResultContentBottom?.visibility = View.GONE
            dialogClawDollRoomResultContent1?.visibility = View.VISIBLE
            dialogClawDollRoomResultContent2?.visibility = View.VISIBLE
            // The middle line holds the number, so it alone gets the loaded font.
            dialogClawDollRoomResultContent2?.typeface = typeface
            dialogClawDollRoomResultContent3?.visibility = View.VISIBLE
            dialogClawDollRoomResultContentTop?.text = dialogClawDollRoomResultContentTop?.context?.getString(R.string.claw_doll_room_result_award_content_continue)

            if (resultEntity is FailDonate) {
                dialogClawDollRoomResultContent1?.text = dialogClawDollRoomResultContent1?.context?.getString(R.string.claw_doll_room_result_award_content_hai_you)
                dialogClawDollRoomResultContent2?.text = resultEntity.donateCountLeft.toString()
                dialogClawDollRoomResultContent3?.text = dialogClawDollRoomResultContent3?.context?.getString(R.string.claw_doll_room_result_award_content_bao_jia_ji_hui)
            } else if (resultEntity is Fail) {
                // A count of zero or below leaves the first two lines empty and fills only the
                // third with a fixed text.
                if (resultEntity.countToDonate <= 0) {
                    dialogClawDollRoomResultContent1?.text = ""
                    dialogClawDollRoomResultContent2?.text = ""
                    dialogClawDollRoomResultContent3?.text = dialogClawDollRoomResultContent3?.context?.getString(R.string.claw_doll_room_result_award_content_free_safeguard)
                } else {
                    dialogClawDollRoomResultContent1?.text = dialogClawDollRoomResultContent1?.context?.getString(R.string.claw_doll_room_result_award_content_zai_wan)
                    dialogClawDollRoomResultContent2?.text = resultEntity.countToDonate.toString()
                    dialogClawDollRoomResultContent3?.text = dialogClawDollRoomResultContent3?.context?.getString(R.string.claw_doll_room_result_award_content_bao_jia)
                }
            }
            dialogClawDollRoomResultLayoutButton?.visibility = View.VISIBLE
            dialogClawDollRoomResultLeft?.text = dialogClawDollRoomResultLeft?.context?.getString(resultType.leftString)
            // The right label starts at the full seconds value, and the countdown then rewrites it
            // every 100 ms until it dismisses the dialog at zero.
            dialogClawDollRoomResultRight?.text = dialogClawDollRoomResultRight?.context?.getString(resultType.rightString, nextRoundCountDown)
            dialogClawDollRoomResultLeft?.visibility = resultType.leftVisible
            dialogClawDollRoomResultRight?.visibility = resultType.rightVisible
            startCountDown(nextRoundCountDown, dialogClawDollRoomResultRight)

        } else if (resultEntity is FailDonateHasQueue) {
            dialogClawDollRoomResultCover?.visibility = View.VISIBLE
            dialogClawDollRoomResultTitle?.visibility = View.VISIBLE
            dialogClawDollRoomResultCover?.setImageResource(R.drawable.c_room_popup_result_success_insurance)
            dialogClawDollRoomResultTitle?.setImageResource(R.drawable.c_room_popup_result_success_insurance_traditional)
            dialogClawDollRoomResultName?.visibility = View.GONE
            dialogClawDollRoomResultContentTop?.visibility = View.GONE
            dialogClawDollRoomResultLayoutContent?.visibility = View.VISIBLE
            dialogClawDollRoomResultContentBottom?.visibility = View.VISIBLE
            dialogClawDollRoomResultContent1?.visibility = View.VISIBLE
            dialogClawDollRoomResultContent2?.visibility = View.VISIBLE
            dialogClawDollRoomResultContent3?.visibility = View.VISIBLE

            dialogClawDollRoomResultContent1?.text = dialogClawDollRoomResultContent1?.context?.getString(R.string.claw_doll_room_result_award_content_can)
            dialogClawDollRoomResultContent2?.text = dialogClawDollRoomResultContent2?.context?.getString(R.string.claw_doll_room_result_award_content_mine)
            dialogClawDollRoomResultContent3?.text = dialogClawDollRoomResultContent3?.context?.getString(R.string.claw_doll_room_result_award_content_get)
            dialogClawDollRoomResultContentBottom?.text = dialogClawDollRoomResultContentBottom?.context?.getString(
                R.string.claw_doll_room_result_award_content_bao_jia_over_out, (resultEntity as FailDonateHasQueue).queueCount
            )

            dialogClawDollRoomResultLayoutButton?.visibility = View.VISIBLE
            dialogClawDollRoomResultLeft?.text = dialogClawDollRoomResultLeft?.context?.getString(resultType.leftString)
            dialogClawDollRoomResultRight?.text = dialogClawDollRoomResultRight?.context?.getString(resultType.rightString)
            dialogClawDollRoomResultLeft?.visibility = resultType.leftVisible
            dialogClawDollRoomResultRight?.visibility = resultType.rightVisible

        } else {
            // Reached only by entities that are not one of the checked subclasses, such as the
            // plain ResultEntity built by parsePinchEntity; the layout is then chosen from
            // resultType.
            when (resultType) {
                ResultType.SuccessNoQueueDonate, ResultType.SuccessNoQueue -> {
                    dialogClawDollRoomResultCover?.visibility = View.VISIBLE
                    dialogClawDollRoomResultTitle?.visibility = View.VISIBLE
                    dialogClawDollRoomResultCover?.setImageResource(R.drawable.c_room_popup_result_success_insurance)
                    dialogClawDollRoomResultTitle?.setImageResource(R.drawable.c_room_popup_result_success_clip_traditional)
                    dialogClawDollRoomResultName?.visibility = View.VISIBLE
                    dialogClawDollRoomResultContentTop?.visibility = View.GONE
                    dialogClawDollRoomResultLayoutContent?.visibility = View.VISIBLE
                    dialogClawDollRoomResultContent1?.visibility = View.VISIBLE
                    dialogClawDollRoomResultContent2?.visibility = View.VISIBLE
                    dialogClawDollRoomResultContent3?.visibility = View.VISIBLE

                    dialogClawDollRoomResultContent1?.text = dialogClawDollRoomResultContent1?.context?.getString(R.string.claw_doll_room_result_award_content_can)
                    dialogClawDollRoomResultContent2?.text = dialogClawDollRoomResultContent2?.context?.getString(R.string.claw_doll_room_result_award_content_mine)
                    dialogClawDollRoomResultContent3?.text = dialogClawDollRoomResultContent3?.context?.getString(R.string.claw_doll_room_result_award_content_get)
                    // The Donate variant keeps the bottom line visible with a fixed text;
                    // SuccessNoQueue hides it.
                    if (resultType == ResultType.SuccessNoQueueDonate) {
                        dialogClawDollRoomResultContentBottom?.visibility = View.VISIBLE
                        dialogClawDollRoomResultContentBottom?.text =
                            dialogClawDollRoomResultContentBottom?.context?.getString(R.string.claw_doll_room_result_award_content_need_pay)
                    } else
                        dialogClawDollRoomResultContentBottom?.visibility = View.GONE

                    // Same completion check as the SuccessHasQueue branch; when it holds,
                    // pinchRunnable will pick PinchNoQueue because this resultType is not
                    // SuccessHasQueue.
                    val pinchEntity = resultEntity.pinchEntity
                    if (pinchEntity != null && pinchEntity.grabbedCount == pinchEntity.pinchCount && pinchEntity.grabbedCount <= pinchEntity.maxPinchCount) {
                        dialogClawDollRoomResultLayoutButton?.visibility = View.GONE
                        resultEntity.pinchEntity?.let {
                            dialogClawDollRoomResultLayoutButton?.postDelayed(pinchRunnable, (beforePinchCountDown * 1000).toLong())
                        }
                    } else {

                        dialogClawDollRoomResultLayoutButton?.visibility = View.VISIBLE
                        dialogClawDollRoomResultLeft?.text = dialogClawDollRoomResultLeft?.context?.getString(resultType.leftString)
                        dialogClawDollRoomResultRight?.text = dialogClawDollRoomResultRight?.context?.getString(resultType.rightString, nextRoundCountDown)
                        dialogClawDollRoomResultLeft?.visibility = resultType.leftVisible
                        dialogClawDollRoomResultRight?.visibility = resultType.rightVisible
                        startCountDown(nextRoundCountDown, dialogClawDollRoomResultRight)

                    }
                }

                // Insurance layout without a queue count, with a fixed bottom text and the
                // next-round countdown on the right button.
                ResultType.FailDonateNoQueue -> {

                    dialogClawDollRoomResultCover?.visibility = View.VISIBLE
                    dialogClawDollRoomResultTitle?.visibility = View.VISIBLE
                    dialogClawDollRoomResultCover?.setImageResource(R.drawable.c_room_popup_result_success_insurance)
                    dialogClawDollRoomResultTitle?.setImageResource(R.drawable.c_room_popup_result_success_insurance_traditional)
                    dialogClawDollRoomResultName?.visibility = View.GONE
                    dialogClawDollRoomResultContentTop?.visibility = View.GONE
                    dialogClawDollRoomResultLayoutContent?.visibility = View.VISIBLE
                    dialogClawDollRoomResultContentBottom?.visibility = View.VISIBLE
                    dialogClawDollRoomResultContent1?.visibility = View.VISIBLE
                    dialogClawDollRoomResultContent2?.visibility = View.VISIBLE
                    dialogClawDollRoomResultContent3?.visibility = View.VISIBLE

                    dialogClawDollRoomResultContent1?.text = dialogClawDollRoomResultContent1?.context?.getString(R.string.claw_doll_room_result_award_content_can)
                    dialogClawDollRoomResultContent2?.text = dialogClawDollRoomResultContent2?.context?.getString(R.string.claw_doll_room_result_award_content_mine)
                    dialogClawDollRoomResultContent3?.text = dialogClawDollRoomResultContent3?.context?.getString(R.string.claw_doll_room_result_award_content_get)
                    dialogClawDollRoomResultContentBottom?.text =dialogClawDollRoomResultContentBottom?.context?.getString(R.string.claw_doll_room_result_award_content_bao_jia_over)

                    dialogClawDollRoomResultLayoutButton?.visibility = View.VISIBLE
                    dialogClawDollRoomResultLeft?.text =dialogClawDollRoomResultLeft?.context?.getString(resultType.leftString)
                    dialogClawDollRoomResultRight?.text = dialogClawDollRoomResultRight?.context?.getString(resultType.rightString,nextRoundCountDown)
                    dialogClawDollRoomResultLeft?.visibility = resultType.leftVisible
                    dialogClawDollRoomResultRight?.visibility = resultType.rightVisible
                    startCountDown(nextRoundCountDown,dialogClawDollRoomResultRight)
                }
                // Swaps the cover and title for an animation and a second title image, and hides
                // the content lines so only the name, buttons and bottom panel remain.
                ResultType.PinchHasQueue, ResultType.PinchNoQueue -> {

                    dialogClawDollRoomResultAnimation?.visibility = View.VISIBLE
                    dialogClawDollRoomResultTitle1?.visibility = View.VISIBLE
                    dialogClawDollRoomResultTitle1?.setImageResource(R.drawable.c_room_popup_result_clipsend_traditional)

                    // The animation arrives asynchronously through the callback below.
                    LottieAnimationManager.ins().generateLocalAnimation(-25,
                        object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity?>() {
                            override fun onBuildFinished(entity: AbsLottieAnimationEntity?) {
                                // If the dialog has already gone, the callback returns without
                                // touching the views.
                                if (!isShowing())
                                    return
                                if (entity != null) {
                                    // Uses the entity's local image folder for a local animation
                                    // and a fixed folder name otherwise, and routes each bitmap
                                    // request through the entity.
                                    dialogClawDollRoomResultAnimation?.imageAssetsFolder = if (entity.isLocalAnim) entity.localAssetImagesFolder else "fancied"
                                    dialogClawDollRoomResultAnimation?.setComposition(entity.animationContent.composition)
                                    dialogClawDollRoomResultAnimation?.setImageAssetDelegate { asset: LottieImageAsset? ->
                                        if (asset == null) null else entity.delegateBitmapLoading(asset)
                                    }
                                    dialogClawDollRoomResultAnimation?.playAnimation()
                                }
                            }
                        })

                    dialogClawDollRoomResultCover?.visibility = View.GONE
                    dialogClawDollRoomResultTitle?.visibility = View.GONE
                    // Adds 63 dp to the panel's top padding and keeps the other three paddings,
                    // making room above the panel for the animation now that the cover is hidden.
                    dialogClawDollRoomResultPanel?.setPadding(
                        dialogClawDollRoomResultPanel?.paddingLeft ?: 0, (dialogClawDollRoomResultPanel?.paddingTop
                            ?: 0) + DipPxConversion.dip2px(dialogClawDollRoomResultPanel?.context, 63f),
                        dialogClawDollRoomResultPanel?.paddingRight ?: 0, dialogClawDollRoomResultPanel?.paddingBottom ?: 0
                    )
                    dialogClawDollRoomResultName?.visibility = View.VISIBLE
                    dialogClawDollRoomResultContentTop?.visibility = View.GONE
                    dialogClawDollRoomResultLayoutContent?.visibility = View.GONE
                    dialogClawDollRoomResultContentBottom?.visibility = View.GONE
                    dialogClawDollRoomResultLayoutButton?.visibility = View.VISIBLE
                    dialogClawDollRoomResultLeft?.text = dialogClawDollRoomResultLeft?.context?.getString(resultType.leftString)
                    // PinchHasQueue shows a plain label with no countdown; PinchNoQueue formats
                    // the label with nextRoundCountDown but counts down from pinchCountDown, so
                    // with priorityAt 5 it reads 5 and changes to 4 at the first tick.
                    if (resultType == ResultType.PinchHasQueue) {
                        dialogClawDollRoomResultRight?.text = dialogClawDollRoomResultRight?.context?.getString(resultType.rightString)
                    } else {
                        dialogClawDollRoomResultRight?.text = dialogClawDollRoomResultRight?.context?.getString(resultType.rightString, nextRoundCountDown)
                        startCountDown(pinchCountDown, dialogClawDollRoomResultRight)
                    }
                    dialogClawDollRoomResultLeft?.visibility = resultType.leftVisible
                    dialogClawDollRoomResultRight?.visibility = resultType.rightVisible
                }
                else -> {
                }
            }
        }
    }

    /**
     * Fills the bottom panel: failure types hide it, Pinch types measure progress toward the next
     * round, and the other types measure progress of the current pinch; a null pinchEntity hides
     * it in the last two cases.
     */
    private fun setPinchData() {
        when (resultType) {
            // The failure types never show pinch progress, even when pinchEntity is present.
            ResultType.FailDonateNoQueue, ResultType.Fail, ResultType.FailDonate, ResultType.FailDonateHasQueue -> {
                dialogClawDollRoomResultBottom?.visibility = View.GONE
            }
            ResultType.PinchHasQueue, ResultType.PinchNoQueue -> {
                val pinchEntity = resultEntity.pinchEntity
                if (pinchEntity == null)
                    dialogClawDollRoomResultBottom?.visibility = View.GONE
                else {
                    dialogClawDollRoomResultBottom?.visibility = View.VISIBLE
                    // Pinch progress runs toward nextRoundPinchCount, e.g. 3 grabbed of 6 gives a
                    // bar at 3/6.
                    dialogClawDollRoomResultProgress?.max = pinchEntity.nextRoundPinchCount
                    dialogClawDollRoomResultProgress?.progress = pinchEntity.grabbedCount
                    dialogClawDollRoomResultTvProgress?.text =
                        dialogClawDollRoomResultTvProgress?.context?.getString(
                            R.string.claw_doll_room_result_pinch_progress,
                            pinchEntity.grabbedCount, pinchEntity.nextRoundPinchCount
                        )
                    // At or past maxPinchCount only the max-count text stays; the count, second
                    // tip and next reward name are hidden.
                    if (pinchEntity.grabbedCount >= pinchEntity.maxPinchCount) {
                        dialogClawDollRoomResultTvBottomContent1?.visibility = View.VISIBLE
                        dialogClawDollRoomResultTvBottomContent1?.text =
                            dialogClawDollRoomResultTvBottomContent1?.context?.getString(R.string.claw_doll_room_result_pinch_max_count)
                        dialogClawDollRoomResultTvCount?.visibility = View.GONE
                        dialogClawDollRoomResultTvBottomContent2?.visibility = View.GONE
                        dialogClawDollRoomResultTvNext?.visibility = View.GONE
                    } else {
                        dialogClawDollRoomResultTvBottomContent1?.visibility = View.VISIBLE
                        dialogClawDollRoomResultTvCount?.visibility = View.VISIBLE
                        dialogClawDollRoomResultTvCount?.typeface = typeface
                        dialogClawDollRoomResultTvBottomContent2?.visibility = View.VISIBLE
                        dialogClawDollRoomResultTvNext?.visibility = View.VISIBLE
                        dialogClawDollRoomResultTvBottomContent1?.text =
                            dialogClawDollRoomResultTvBottomContent1?.context?.getString(R.string.claw_doll_room_result_pinch_tip1)
                        // Remaining for the next round, e.g. 6 − 3 = 3, shown next to the next
                        // reward's name.
                        dialogClawDollRoomResultTvCount?.text = (pinchEntity.nextRoundPinchCount - pinchEntity.grabbedCount).toString()
                        dialogClawDollRoomResultTvBottomContent2?.text =
                            dialogClawDollRoomResultTvBottomContent2?.context?.getString(R.string.claw_doll_room_result_pinch_tip2)
                        dialogClawDollRoomResultTvNext?.text = pinchEntity.nextRoundPinchName
                    }
                }

            }
            else -> {
                // Covers every type not listed above, which are the success types.
                val pinchEntity = resultEntity.pinchEntity
                if (pinchEntity == null)
                    dialogClawDollRoomResultBottom?.visibility = View.GONE
                else {
                    dialogClawDollRoomResultBottom?.visibility = View.VISIBLE
                    // Progress here runs toward the current pinchCount rather than the next-round
                    // target.
                    dialogClawDollRoomResultProgress?.max = pinchEntity.pinchCount
                    dialogClawDollRoomResultProgress?.progress = pinchEntity.grabbedCount
                    dialogClawDollRoomResultTvProgress?.text =
                        dialogClawDollRoomResultTvProgress?.context?.getString(
                            R.string.claw_doll_room_result_pinch_progress,
                            pinchEntity.grabbedCount, pinchEntity.pinchCount
                        )
                    // Uses a strict greater-than, so reaching exactly maxPinchCount still shows
                    // the count and tips.
                    if (pinchEntity.grabbedCount > pinchEntity.maxPinchCount) {
                        dialogClawDollRoomResultTvBottomContent1?.visibility = View.VISIBLE
                        dialogClawDollRoomResultTvBottomContent1?.text =
                            dialogClawDollRoomResultTvBottomContent1?.context?.getString(R.string.claw_doll_room_result_pinch_max_count)
                        dialogClawDollRoomResultTvCount?.visibility = View.GONE
                        dialogClawDollRoomResultTvBottomContent2?.visibility = View.GONE
                        dialogClawDollRoomResultTvNext?.visibility = View.GONE
                    } else {

                        dialogClawDollRoomResultTvBottomContent1?.visibility = View.VISIBLE
                        dialogClawDollRoomResultTvCount?.visibility = View.VISIBLE
                        dialogClawDollRoomResultTvCount?.typeface = typeface
                        dialogClawDollRoomResultTvBottomContent2?.visibility = View.VISIBLE
                        dialogClawDollRoomResultTvNext?.visibility = View.VISIBLE
                        // still selects between the remaining count with the first pair of tips
                        // and, once the target is reached, the grabbed count with the other pair.
                        val still = pinchEntity.grabbedCount < pinchEntity.pinchCount
                        dialogClawDollRoomResultTvBottomContent1?.text =
                            dialogClawDollRoomResultTvBottomContent1?.context?.getString(
                                if (still) R.string.claw_doll_room_result_pinch_tip1 else R.string.claw_doll_room_result_pinch_tip1_1
                            )
                        // E.g. 2 of 5 shows 3 remaining; 5 of 5 with a max of 5 shows 5 with the
                        // other tips.
                        dialogClawDollRoomResultTvCount?.text =
                            (if (still) pinchEntity.pinchCount - pinchEntity.grabbedCount else pinchEntity.grabbedCount).toString()
                        dialogClawDollRoomResultTvBottomContent2?.text =
                            dialogClawDollRoomResultTvBottomContent2?.context?.getString(
                                if (still) R.string.claw_doll_room_result_pinch_tip2 else R.string.claw_doll_room_result_pinch_tip2_1
                            )
                        dialogClawDollRoomResultTvNext?.text = pinchEntity.pinchName
                    }
                }
            }
        }
    }

    /**
     * Starts the shared tick runnable on the given label; with a null label nothing is posted and
     * no timed dismiss happens.
     */
    private fun startCountDown(totalTime: Int, textView: TextView?) {
        textView?.let {
            // Stored in milliseconds because each tick subtracts 100.
            leftTotalTime = totalTime * 1000
            runnable.view = WeakReference(it)
            it.postDelayed(runnable, 100)
        }

    }

    /**
     * Copies the three base fields into a plain ResultEntity, dropping any subclass and its extra
     * fields, so the Pinch dialog's setTitleData reaches the resultType switch.
     */
    private fun parsePinchEntity(): ResultEntity {
        return ResultEntity(resultEntity.awardUrl, resultEntity.awardName, resultEntity.pinchEntity)
    }

    /**
     * Shows the dialog only when it exists and is not already showing; an exception from
     * Dialog.show is printed and the dialog stays hidden.
     */
    override fun show() {
        if (mDialog?.isShowing != true) {
            try {
                mDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Removes both pending runnables before dismissing, so neither a tick nor the pinch swap runs
     * after the dialog is gone.
     */
    override fun dismiss() {
        runnable.view?.get()?.removeCallbacks(runnable)
        dialogClawDollRoomResultLayoutButton?.removeCallbacks(pinchRunnable)
        // If the dialog was showing, the platform then calls dismissListener, which applies the
        // round-over rule.
        mDialog?.dismiss()
        // Clears the static slot only when it still points here, so a newer dialog, such as the
        // one made by pinchRunnable, stays registered.
        if (instanceReference?.get() === this) {
            instanceReference = null
        }
    }

    /**
     * False when no Dialog was built.
     */
    override fun isShowing(): Boolean {
        return mDialog?.isShowing ?: false
    }

    /**
     * Null once the weak reference has been cleared.
     */
    override fun provideActivity(): Activity? {
        return contextRef.get()
    }

    /**
     * A null, destroyed or finishing activity counts as invalid, and initView then builds no
     * Dialog.
     */
    private fun isActivityValid(activity: Activity?): Boolean {
        return activity != null && !activity.isDestroyed && !activity.isFinishing
    }

    /**
     * A fixed value for every instance; it does not depend on priorityAt.
     */
    override fun providePriority(): Int {
        return 200
    }

    companion object {
        /**
         * Points at the most recently constructed dialog; dismiss clears it only for its own
         * instance.
         */
        private var instanceReference: WeakReference<ClawDollRoomResultDialog>? = null
        /**
         * Does nothing when no instance is registered or the registered one is not showing.
         */
        @JvmStatic
        fun dismissIfShowing() {
            instanceReference?.get()?.let {
                if (it.isShowing())
                    it.dismiss()
            }
        }

        // Clears the flag so that a later dismiss reports the round as over.
        @JvmStatic
        fun resetLackOfCoinIfShowing() {
            // Acts only on the registered instance and only while it is showing, so a dialog not
            // yet shown keeps its flag.
            instanceReference?.get()?.let {
                if (it.isShowing())
                    it.isNextRoundButtonClickOrPinch = false
            }
        }
    }
}
