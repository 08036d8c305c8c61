/*
 * Shows a dialog for using a backpack memento item. The user picks a count with a seek bar and
 * plus/minus buttons, can tick a wear box, and gets both back through IUseMementoListener when the
 * use button is pressed. show() stores the item and listener on a new instance before it is
 * displayed, so onViewCreated and bindView can fill the views from them. bindView starts the
 * resource load through MementoLoadManager. The shared callback object then switches between a
 * loading view, a static slice image, an SVGA enter-then-standby animation, or a reload button on
 * failure.
 */
package com.pelnoren.chunk.controller.dialog

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.model.cp.IMementoLoadListener
import com.pelnoren.chunk.model.cp.MementoLoadInfo
import com.pelnoren.chunk.model.cp.MementoLoadManager
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity
import com.net.ping.R
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity

class BackpackUseMementoDialog : BaseDialogFragmentBizarreTypeDialog() {
    private var topBg: View? = null
    private var imgStaticToken: ImageView? = null
    private var imgSVGAToken: SVGAImageView? = null
    private var reloadLayout: LinearLayout? = null
    private var mementoNameTv: BaseTextView? = null
    private var mementoNum: BaseTextView? = null

    private var hintTv: BaseTextView? = null
    private var tvExtra: BaseEmojiTextView? = null

    private var subtract: ImageView? = null
    private var seekBar: SeekBar? = null
    private var add: ImageView? = null
    private var useNumTv: BaseTextView? = null

    private var useCheck: CheckBox? = null
    private var use: BaseTextView? = null

    private var mementoResLoadingView: View? = null
    /**
     * Set by show() before the view exists. When it is null, bindView fills nothing and the seek
     * bar keeps its layout defaults.
     */
    private var item: BackpackItemDetailEntity? = null
    /**
     * Memento id of the current item as a string, kept so the reload button can retry the same
     * load. It stays empty when the item has no mementoInfo, and loadResource then returns without
     * loading.
     */
    private var coupleTokenId: String = ""

    /**
     * Receives the chosen count and wear choice; with no listener, pressing use only dismisses.
     */
    private var listener: IUseMementoListener? = null

    /**
     * One listener shared by the exit, reload, plus, minus and use views, routed by view id.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null)
                return
            when (v.id) {
                R.id.add -> {
                    // SeekBar clamps progress to its max, so pressing plus at the item count
                    // leaves progress unchanged.
                    seekBar?.progress = (seekBar?.progress ?: 0) + 1
                }
                com.pelnoren.party.R.id.reloadLayout -> {
                    // Hidden at once on tap; loadResource also shows the loading view, and
                    // onFailed makes this visible again if the retry fails.
                    v.visibility = View.GONE
                    loadResource(coupleTokenId)
                }
                com.pelnoren.party.R.id.subtract -> {
                    // Going down to 0 is caught by onProgressChanged, which puts progress back to
                    // 1.
                    seekBar?.progress = (seekBar?.progress ?: 1) - 1
                }
                com.pelnoren.party.R.id.topExit -> {
                    dismiss()
                }
                com.pelnoren.party.R.id.use -> {
                    dismiss()
                    // The count falls back to 1 and the wear flag to false when their views are
                    // missing.
                    listener?.onUse(seekBar?.progress ?: 1, useCheck?.isChecked ?: false)
                }
                else -> {}
            }
        }
    }

    /**
     * Shared by every load started from loadResource, including reloads, so results always land in
     * the same two image views.
     */
    private val callback = object : IMementoLoadListener() {
        override fun onLoadComplete(mementoLoadInfo: MementoLoadInfo) {
            mementoResLoadingView?.visibility = View.GONE
            val mementoResInfo = mementoLoadInfo.mementoResourceInfo
            // A completed load without resource info is treated as a failure and shows the reload
            // button.
            if (mementoResInfo != null) {
                // 2）有动画资源则展示动画，没有展示切图
                if (mementoLoadInfo.hasAnim()) {
                    if (mementoLoadInfo.animIsReady()) {
                        imgStaticToken?.visibility = View.GONE
                        imgSVGAToken?.visibility = View.VISIBLE
                        loadAndPlayAnim(
                            mementoLoadInfo.enterVideoItem,
                            mementoLoadInfo.standbyVideoItem,
                            true
                        )
                    } else {
                        // An animation that exists but is not ready counts as a failure here,
                        // rather than falling back to the slice image.
                        onFailed()
                    }
                } else {
                    // No animation: the static slice URL is shown and the SVGA view hidden.
                    imgStaticToken?.visibility = View.VISIBLE
                    imgSVGAToken?.visibility = View.GONE
                    ImageLoader.ins().displayImage(
                        mementoResInfo.sliceUrl,
                        imgStaticToken
                    )
                }
            } else {
                onFailed()
            }
        }

        // True only when the resource has an effect and the OptimizeOpenConfig check for the
        // Preview module passes; any resource without an effect returns false.
        override fun isInterceptResLoad(mementoId: String, hasEffect: Boolean): Boolean {
            return hasEffect && OptimizeOpenConfig
                .checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Preview, 64)
        }

        // Shows the given slice URL in the static view and hides the SVGA view, whatever animation
        // the resource has.
        override fun onLoadCompleteWithIntercept(mementoId: String, sliceUrl: String?) {
            mementoResLoadingView?.visibility = View.GONE
            imgStaticToken?.visibility = View.VISIBLE
            imgSVGAToken?.visibility = View.GONE
            // 开启优化后，只显示静态切图
            ImageLoader.ins().displayImage(
                sliceUrl,
                imgStaticToken
            )
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        supportStatusBar(false, false)
        return inflater.inflate(
            com.pelnoren.party.R.layout.backpack_use_memento_layout,
            container,
            false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Back press does not close the dialog, so the exit and use buttons are the ways out.
        setCancelable(false)

        topBg = view.findViewById(com.pelnoren.party.R.id.topBg)

        imgStaticToken = view.findViewById(com.pelnoren.party.R.id.imgStaticToken)
        imgSVGAToken = view.findViewById(com.pelnoren.party.R.id.imgSVGAToken)
        reloadLayout = view.findViewById(com.pelnoren.party.R.id.reloadLayout)
        mementoNameTv = view.findViewById(com.pelnoren.party.R.id.mementoNameTv)
        mementoNum = view.findViewById(com.pelnoren.party.R.id.mementoNum)

        hintTv = view.findViewById(com.pelnoren.party.R.id.hintTv)
        tvExtra = view.findViewById(com.pelnoren.party.R.id.tvExtra)

        subtract = view.findViewById(com.pelnoren.party.R.id.subtract)
        seekBar = view.findViewById(com.pelnoren.party.R.id.seekBar)
        add = view.findViewById(R.id.add)
        useNumTv = view.findViewById(com.pelnoren.party.R.id.useNumTv)

        useCheck = view.findViewById(com.pelnoren.party.R.id.useCheck)
        use = view.findViewById(com.pelnoren.party.R.id.use)

        mementoResLoadingView = view.findViewById(com.pelnoren.party.R.id.mementoResLoadingView)

        view.findViewById<View>(com.pelnoren.party.R.id.topExit)?.setOnClickListener(clickListener)

        reloadLayout?.setOnClickListener(clickListener)
        subtract?.setOnClickListener(clickListener)
        add?.setOnClickListener(clickListener)
        use?.setOnClickListener(clickListener)

        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress 0 is bumped to 1, so at least one item is chosen. The corrected value
                // calls this listener again with 1, which then updates the buttons and label.
                if (progress == 0) {
                    seekBar?.progress = 1
                    return
                }

                // Plus is disabled at the item count: with num 3, progress 3 disables it and
                // progress 2 enables it. With no item it stays enabled.
                add?.isEnabled = !(item != null && progress == item?.num)
                // Minus is enabled only above 1 and only when more than one item is owned. With no
                // item, num counts as 1, so minus is disabled.
                subtract?.isEnabled = progress > 1 && (item?.num ?: 1) > 1

                // The label is formatted from the current progress and the item count.
                useNumTv?.setText(
                    useNumTv?.context?.getString(
                        com.pelnoren.party.R.string.input_statistics_text,
                        progress,
                        item?.num
                    )
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // Switches the use button text to the use-and-dress string when ticked and to the plain
        // use string when not.
        useCheck?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            use?.setText(
                use?.context?.getString(
                    if (isChecked) com.pelnoren.party.R.string.backpack_cpuple_memento_use_and_dress
                    else com.pelnoren.party.R.string.back_pack_limit_time_dress_use
                )
            )
        })

        // Runs after all listeners are attached, so the progress set in bindView updates the
        // buttons and label.
        bindView()
    }

    /**
     * Fills name, count, hint and extra text from item. It also starts loading the memento
     * resource and tints the top background with the memento's background color.
     */
    private fun bindView() {
        item?.let {
            mementoNameTv?.text = it.name

            it.mementoInfo?.let {
                coupleTokenId = it.mementoId.toString()
                loadResource(coupleTokenId)

                (topBg?.background as? GradientDrawable)?.setColor(it.background)
            }

            mementoNum?.text =
                mementoNum?.context?.getString(
                    com.pelnoren.party.R.string.mood_gift_number,
                    it.num
                )
            tvExtra?.setFontHighlight(true)
            tvExtra?.text = it.memoExtra
            hintTv?.text = LangManager.instance()
                .findValidText("", it.memo)
            // Max is set before progress, so the starting value of 1 is checked against the owned
            // count; num 5 gives a range 0..5 starting at 1.
            seekBar?.max = it.num
            seekBar?.progress = 1
        }
    }

    /**
     * Does nothing without an activity or with an empty id. Otherwise it shows the loading view,
     * hides reload, and hands the shared callback to MementoLoadManager.
     */
    private fun loadResource(mementoId: String) {
        provideActivity()?.let { activity ->
            if (TextUtils.isEmpty(mementoId))
                return
            mementoResLoadingView?.visibility = View.VISIBLE
            reloadLayout?.visibility = View.GONE
            MementoLoadManager.loadManager.loadResource(activity, mementoId, callback)
        }
    }

    /**
     * Only reveals reload; the callback paths that call this have already hidden the loading view.
     */
    private fun onFailed() {
        reloadLayout?.visibility = View.VISIBLE
    }

    /**
     * Plays enterVideoItem once, then standbyVideoItem on repeat from the onFinished callback.
     * When enterVideoItem is null it goes straight to standby.
     */
    private fun loadAndPlayAnim(
        enterVideoItem: SVGAVideoEntity?,
        standbyVideoItem: SVGAVideoEntity?,
        isEnterAnim: Boolean
    ) {
        val current = if (isEnterAnim) enterVideoItem else standbyVideoItem
        if (current == null && isEnterAnim) {
            loadAndPlayAnim(enterVideoItem, standbyVideoItem, false)
            return
        }
        imgSVGAToken?.run {
            // 1）当前播放进入动画且进入动画不为空，则需要注册播放完进入动画监听器，然后再播放待机动画
            // 2）否则不需要注册监听器，循环播放待机动画
            if (isEnterAnim) {
                // One loop for the enter animation, so onFinished switches to standby after a
                // single play.
                loops = 1
                callback = object : SVGACallback {
                    override fun onFinished() {
                        loadAndPlayAnim(enterVideoItem, standbyVideoItem, false)
                    }

                    override fun onPause() {}
                    override fun onRepeat() {}
                    override fun onStep(frame: Int, percentage: Double) {}
                }
            } else {
                // Loops 0 keeps the standby animation repeating. Clearing callback stops a
                // leftover enter callback from restarting standby.
                loops = 0
                callback = null
            }
            setVideoItem(current)
            startAnimation()
        }
    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun provideTag(): String? {
        return TAG
    }

    override fun provideThemeStyle(): Int {
        return com.pelnoren.party.R.style.CustomDialogFragmentWithClipBoard
    }

    /**
     * Called from the use click with the count and whether the wear box was ticked.
     */
    fun interface IUseMementoListener {
        fun onUse(num: Int, isWear: Boolean)
    }

    companion object {
        const val TAG = "BackpackUseMementoDialog"

        @JvmStatic
        fun show(
            activity: FragmentActivity?,
            item: BackpackItemDetailEntity,
            listener: IUseMementoListener
        ): DialogHint? {
            // Returns null and shows nothing when activity is null or finishing.
            if (activity?.isFinishing == false) {
                val dialog = BackpackUseMementoDialog()
                dialog.setDependentActivity(activity)
                // Item and listener must be set before show, so bindView finds them when the view
                // is created.
                dialog.item = item
                dialog.listener = listener
                val dialogHint = DialogHint.make(dialog)
                dialogHint.show()
                return dialogHint
            }
            return null
        }
    }
}
