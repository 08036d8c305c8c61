/*
 * Shows the guess-and-draw rules as a swipeable pager dialog whose pages come from a GET to the
 * rules endpoint. onViewCreated sets things up in this order: a page callback that copies each
 * page's title into the header, an indicator bound to the pager, the adapter, the click handlers
 * and the centered window size, and then it starts the request. The fetched slides are parsed into
 * RuleEntity items, pushed into the shared GuessPagerAdapter, and the pager is reset to its first
 * page. One click listener serves both the close button and the guide row, and it dismisses the
 * dialog except when a seated user taps the guide.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.indicator.DesignV100PagerIndicator
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide.VoiceChatRoomGuessDrawModeGuideActivity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

import org.json.JSONObject

/**
 * 你画我猜——游戏详情规则弹窗
 */
class GuessDrawGameExplainDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {
    //UI
    private var guessDrawGameExplain_tv_title: BaseTextView? = null
    private var guessDrawGameExplain_iv_close: ImageView? = null
    private var guessDrawGameExplain_vp_content: ViewPager2? = null
    /**
     * Created in onViewCreated and null until then, so the page callback and the request callback
     * reach it only through null-safe calls.
     */
    private var guessPagerAdapter: GuessPagerAdapter? = null

    //data
    private var mSource: String = ""

    /**
     * Image options with the default_load placeholder, handed to the pager adapter when it is
     * built.
     */
    private var imageOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load)
        .setDuplicateLoadUriToDisplay(false)
        .build()

    companion object {
        @JvmStatic
        fun make(activity: FragmentActivity): GuessDrawGameExplainDialog {
            // Attaches the host activity; callers can chain setSource on the result before showing
            // it.
            val dialog = GuessDrawGameExplainDialog()
            dialog.setDependentActivity(activity)
            return dialog
        }
    }

    /**
     * Returns this so the call can be chained after make.
     */
    fun setSource(source: String): GuessDrawGameExplainDialog {
        this.mSource = source
        return this
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_guess_draw_game_explain_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        guessDrawGameExplain_tv_title = view.findViewById(R.id.guessDrawGameExplain_tv_title)
        guessDrawGameExplain_vp_content = view.findViewById(R.id.guessDrawGameExplain_vp_content)
        // The callback is registered before the adapter exists, and while guessPagerAdapter is
        // null it does nothing. Selecting page 1 shows getItem(1)'s title, or an empty string when
        // that item or its title is null.
        guessDrawGameExplain_vp_content?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                guessPagerAdapter?.let { adapter ->
                    guessDrawGameExplain_tv_title?.let {
                        it.text = adapter.getItem(position)?.title ?: ""
                    }
                }
            }
        })

        val pagerIndicator: DesignV100PagerIndicator =
            view.findViewById(R.id.guessDrawGameExplain_v_indicator)
        // The indicator is bound while the pager has no adapter and no data yet; the second
        // argument is passed as false.
        pagerIndicator.bindViewPager2(guessDrawGameExplain_vp_content, false)

        guessPagerAdapter = GuessPagerAdapter(imageOptions)
        guessDrawGameExplain_vp_content?.let {
            it.adapter = guessPagerAdapter
        }

        guessDrawGameExplain_iv_close = view.findViewById(R.id.guessDrawGameExplain_iv_close)
        guessDrawGameExplain_iv_close?.let {
            it.setOnClickListener(mOnBaseClickListener)
        }
        // Pressing back or tapping outside the dialog both close it.
        dialog?.let {
            it.setCancelable(true)
            it.setCanceledOnTouchOutside(true)
            val window = it!!.window
            if (window != null) {
                window.navigationBarColor = Color.BLACK
                val params = window.attributes
                params.gravity = Gravity.CENTER
                // Fixed width of 328 dp, converted to pixels for the device density; the height
                // follows the content.
                params.width = DipPxConversion.dip2px(328f)
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.onWindowAttributesChanged(params)
            }
        }
        // The request runs only after the adapter exists, so the success callback has an adapter
        // to fill.
        requestData()
        view.findViewById<View>(R.id.guessDrawGameExplain_ll_guide)?.setOnClickListener(
            mOnBaseClickListener)
    }

    override fun provideTag(): String {
        return "GuessDrawGameExplainDialog"
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun providePriority(): Int {
        return 200
    }

    /**
     * Sends nothing when provideActivity returns null. On failure nothing happens, and the pager
     * keeps whatever the adapter already holds.
     */
    private fun requestData() {

        provideActivity()?.let {
            OwnRequest.OwnRequestBuilder(it,
                object : OwnRequest.OwnRequestCallback<ArrayList<RuleEntity>>() {
                    override fun onRequestSuccess(data: ArrayList<RuleEntity>) {
                        if (guessPagerAdapter != null) {
                            guessPagerAdapter?.setData(data)
                        }
                        // Jumps back to the first page after new data, so the title and the
                        // indicator start at page 0.
                        guessDrawGameExplain_vp_content?.currentItem = 0
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                    }

                    // A null response, or a missing or empty slides array, gives an empty list.
                    // Otherwise each element becomes one RuleEntity, so three slides make three
                    // pages.
                    override fun onParseData(jsObj: JSONObject?): ArrayList<RuleEntity> {
                        val rules = mutableListOf<RuleEntity>()
                        jsObj?.optJSONArray("slides")?.let { arr ->
                            if (arr.length() > 0) {
                                for (i in 0 until arr.length()) {
                                    rules.add(RuleEntity(arr.optJSONObject(i)))
                                }
                            }
                        }
                        // On the JVM, Kotlin's mutableListOf returns an ArrayList, and this cast
                        // depends on that.
                        return rules as ArrayList<RuleEntity>
                    }

                })
                .interfaceName("/v3/api/drawguess/rules")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
        }
    }

    /**
     * Shared by the close button and the guide row. Every path except the seated-guide case ends
     * in dismissAllowingStateLoss.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.guessDrawGameExplain_ll_guide -> {
                    provideActivity()?.let { activity ->
                        if (BaseApplication.getAppStatusConfig()?.isInSeat == true) {
                            ToastUtils.showText(activity.getString(R.string.voice_chat_preview_room_guess_draw_guide_click_not_enable))
                            // Stays open while seated
                            return
                        } else {
                            // Starts the guide with mSource, then falls through to the dismiss
                            // below.
                            activity.startActivity(
                                VoiceChatRoomGuessDrawModeGuideActivity.buildIntent(
                                    activity,
                                    mSource
                                )
                            )
                        }
                    }
                }
            }
            // Reached for the close button, for the guide after it has been launched, and when
            // provideActivity returns null.
            dismissAllowingStateLoss()
        }
    }
}
