/*
 * Shows a dialog of guide images that the user swipes through, where tapping an image opens its
 * web link. make stores the module list and the owning activity before the dialog is shown.
 * onViewCreated then sizes the pager so neighbouring pages peek in, attaches a PagerAdapter that
 * shares this dialog's click listener, fills it with the stored list and posts the guide-completed
 * request. Taps on the close button and on images both reach viewClick, which tells them apart by
 * view id and reads the position and link that PagerAdapter stored as tags.
 */
package com.pelnoren.chunk.controller.activity.gift

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.display.CustomRoundedBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.indicator.DesignV100PagerIndicator
import com.pelnoren.chunk.controller.activity.mood.page.util.ScalePage2Transformer
import com.pelnoren.chunk.model.gift.ReturnUserInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

import java.util.ArrayList

class FunctionGuideDialog: BaseDialogFragmentBizarreTypeDialog(),
    DialogHint.AutoPriorityProvider {

    /**
     * Set only by make before showing and read once in onViewCreated, so data supplied later is
     * not displayed.
     */
    private var mData: ArrayList<ReturnUserInfo.Module>? = null//业务数据

    private var viewpager2: ViewPager2? = null
    private var ivClose: ImageView? = null

    private fun setData(data: ArrayList<ReturnUserInfo.Module>?) {
        mData = data
    }

    /**
     * Shared with PagerAdapter for every page; built around signin_bg_fail with 15 dp rounded
     * corners.
     */
    private var imageOptions: DisplayImageOptions =
        LoadImageUtils.getBuilder(R.drawable.signin_bg_fail)
            .setDuplicateLoadUriToDisplay(false)
            .displayer(
                CustomRoundedBitmapDisplayer(
                    DipPxConversion.dip2px(15f)
                )
            ).build()

    /**在dialog show之后,为了更改window的定位信息
     * @param dialog
     */
    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        setWindowWidthMatchParentAfterDialogCreated(
            dialog,
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.function_guide_layout, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewpager2 = view.findViewById(R.id.viewpager2)
        viewpager2?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
            }
        })
        // ViewPager2 holds its pages in an internal RecyclerView as its first child. Padding each
        // side by (screen width − 327 dp) / 2 centres a 327 dp page, and turning off clipToPadding
        // lets the neighbouring pages show inside the padding. At 1080 px and density 3 this gives
        // (1080 − 981) / 2 = 49.5, so 49 px.
        val recyclerView = viewpager2?.getChildAt(0)
        if (recyclerView is RecyclerView) {
            val displayMetrics = recyclerView.resources.displayMetrics
            //按屏幕宽度设置左右内边距
            val py = (displayMetrics.widthPixels - displayMetrics.density * 327) / 2
            recyclerView.setPadding(py.toInt(), 0, py.toInt(), 0)
            recyclerView.clipToPadding = false
        }
        viewpager2?.setPageTransformer(ScalePage2Transformer())

        val indicator: DesignV100PagerIndicator = view.findViewById(R.id.indicator)
        indicator.bindViewPager2(viewpager2, false)
        val pagerAdapter =
            PagerAdapter(
                imageOptions,
                mOnBaseClickListener
            )
        viewpager2?.adapter = pagerAdapter

        ivClose = view.findViewById(R.id.ivClose)
        ivClose?.let {
            it.setOnClickListener(mOnBaseClickListener)
            val layoutParams = it.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                val screenWidth = it.resources.displayMetrics.widthPixels
                // Lines the close button's end edge up with a centred 312 dp area: at 1080 px and
                // density 3, (1080 − 936) / 2 = 72 px.
                val rightMargin: Int = (screenWidth - DipPxConversion.dip2px(it.context, 312f))/2
                layoutParams.marginEnd = rightMargin
            }
        }
        // The back key dismisses the dialog but an outside touch does not. The window is set again
        // to full width, wrapped height and centred, then applied with onWindowAttributesChanged.
        dialog?.let {
            it.setCancelable(true) //按返回键是否取消
            it.setCanceledOnTouchOutside(false) //点外部是否取消
            it.window?.let { it1 ->
                it1.navigationBarColor = Color.BLACK
                val layoutParams = it1.attributes
                layoutParams.gravity = Gravity.CENTER
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.onWindowAttributesChanged(layoutParams)
            }
        }
        // Data is set after the adapter is attached, and the indicator shows only with two or more
        // pages; a null or empty list leaves an empty pager. The completion request below is sent
        // every time the view is created, whatever the user then does.
        pagerAdapter.setData(mData)
        viewpager2?.currentItem = 0
        if (pagerAdapter.itemCount <= 1) indicator.visibility = View.GONE else indicator.visibility =
            View.VISIBLE
        //系统引导完成
        completeFunctionGuide()
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun providePriority(): Int {
        return 200
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun provideTag(): String {
        return "FunctionGuideDialog"
    }

    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) = viewClick(v)
    }

    /**
     * Only the close button and the page images are handled. An image tap needs the activity; it
     * reports the 1-based position when the tag is present and opens a non-empty link through
     * WebIntent, then dismisses the dialog. With no link, the tap is only reported and the dialog
     * stays open.
     */
    private fun viewClick(view: View?) {
        if (view?.id == R.id.ivClose) {
            dismiss()
        } else if (view?.id == R.id.ivDesc) {
            provideActivity()?.let {
                val tag0 = view.getTag(R.id.tag_0) //position
                val tag1 = view.getTag(R.id.tag_1) //link
                if(tag0 is Int) reportClickEvent(tag0)
                if (tag1 is String && tag1.isNotEmpty()) {
                    val intent = WebIntent.Builder(it)
                        .setData(tag1)
                        .build()
                    intent.showOnlyTargetApp()
                    dismiss()
                }
            }
        }
    }

    /**
     * Sends a POST with no loading UI and ignores the response; it is skipped when no activity is
     * available.
     */
    private fun completeFunctionGuide() {
        provideActivity()?.let {
            OwnRequest.OwnRequestBuilder(it, OwnRequest.IgnoreCallback())
                .interfaceName("/api/regression/introductory")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
        }
    }

    /**
     * clickType is introductory followed by the position, so the first page gives introductory1.
     */
    private fun reportClickEvent(position: Int) {
        provideActivity()?.let {
            OwnRequest.OwnRequestBuilder<Any?>(it, OwnRequest.IgnoreCallback())
                .param("clickType", "introductory$position")
                .interfaceName("/api/regression/click/report")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
        }
    }

    companion object {

        /**
         * Data can only be passed in here, since nothing else sets mData before onViewCreated
         * reads it.
         */
        @JvmStatic
        fun make(activity: FragmentActivity, data: ArrayList<ReturnUserInfo.Module>?): FunctionGuideDialog {
            val dialog = FunctionGuideDialog()
            dialog.setData(data)
            dialog.setDependentActivity(activity)
            return dialog
        }
    }
}
