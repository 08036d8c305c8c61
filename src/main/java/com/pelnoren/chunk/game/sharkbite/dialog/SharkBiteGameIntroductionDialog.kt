/*
 * Presents the shark bite rules as a swipeable ViewPager2 of image pages and reports how far the
 * user got through them. open packs the source and whether the user asked for the dialog into the
 * arguments, then queues it through DialogHint. onInflateView binds the views and the adapter, and
 * onViewCreated reads the arguments and starts tracking the furthest page selected.
 * onViewDestroyed stops the tracking, marks the introduction as viewed when the last page was
 * reached, and sends the report. Unlike the elimination dialog, every open call builds a new
 * instance.
 */
package com.pelnoren.chunk.game.sharkbite.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.IntDef
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.analysis.BehaviorManager
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.party.R

/**
 * 鲨鱼咬人玩法介绍弹窗
 */
class SharkBiteGameIntroductionDialog : BaseDialogFragmentBizarreTypeDialog() {

    /**
     * An IntDef kept at runtime that records where the dialog was opened from. report maps each
     * value to a page label, and UNKNOWN or any other number is reported as "unknown".
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(value = [Source.SHARK_BITE_HOME_PAGE, Source.SHARK_BITE_ROOM, Source.SHARK_BITE_AUTO_START_ROOM, Source.UNKNOWN])
    annotation class Source {
        companion object {
            const val UNKNOWN = -1
            const val SHARK_BITE_HOME_PAGE = 0
            const val SHARK_BITE_ROOM = 1
            const val SHARK_BITE_AUTO_START_ROOM = 2
        }
    }

    /**
     * Highest page index selected so far, and it only grows. For example, swiping to index 2 and
     * then back to 1 leaves it at 2.
     */
    private var _viewedMaxPosition = 0
    /**
     * Read from the arguments in onViewCreated; it stays false when there are no arguments.
     */
    private var _isUserClicked: Boolean = false
    @Source
    private var _source = Source.UNKNOWN
    private lateinit var sharkBiteGameIntroductionDialog_cl_root: ConstraintLayout
    private lateinit var sharkBiteGameIntroductionDialog_vp_content: ViewPager2
    private lateinit var sharkBiteGameIntroductionDialog_iv_close: ImageView

    /**
     * 弹窗内容资源名
     */
    private val _imageResources: Array<String> = SharkBiteConfig.Resources.Image.GameIntroduction.PAGES

    /**
     * Compares the clicked view with the close button by identity, so clicks from any other view
     * are ignored.
     */
    private val _clickListener: View.OnClickListener by lazy {
        object : OnBaseClickListener() {

            override fun onBaseClick(view: View?) {
                when (view) {
                    sharkBiteGameIntroductionDialog_iv_close -> dismiss()
                }
            }

        }
    }

    private val _onPageChangeCallback: ViewPager2.OnPageChangeCallback by lazy {
        object : ViewPager2.OnPageChangeCallback() {

            /**
             * Keeps a running maximum. Moving backward never lowers it, so the report reflects the
             * deepest page reached.
             */
            override fun onPageSelected(position: Int) {
                if (position > _viewedMaxPosition) {
                    _viewedMaxPosition = position
                }
            }
        }
    }

    /**
     * Binds the views during inflation, so the lateinit fields are set whenever a view exists.
     * onViewDestroyed checks this before touching them.
     */
    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.dialog_shark_bite_game_instroductrion, container, false)
        bindView(view)
        return view
    }

    override fun onViewCreated() {

        arguments?.run {

            // The flag is carried as a byte: 1 means true, and any other value or a missing key
            // (default 0) means false.
            _isUserClicked = this.getByte("is", 0) == 1.toByte()
            _source = this.getInt("source", Source.UNKNOWN)
        }

        // Starts on the first page and resets the maximum, so a recreated view counts from page 0
        // again.
        sharkBiteGameIntroductionDialog_vp_content.setCurrentItem(0)
        _viewedMaxPosition = 0

        // Registered here and unregistered in onViewDestroyed, so each view lifecycle holds
        // exactly one registration.
        sharkBiteGameIntroductionDialog_vp_content.registerOnPageChangeCallback(_onPageChangeCallback)

    }

    override fun onViewDestroyed() {
        // A dialog restored from saved state dismisses itself before any view is bound.
        if (!::sharkBiteGameIntroductionDialog_vp_content.isInitialized) return

        sharkBiteGameIntroductionDialog_vp_content.unregisterOnPageChangeCallback(_onPageChangeCallback)

        // Index size − 1 is the last page. With 3 pages the flag is set only when index 2 was
        // reached, with one page it is set without any swiping, and an empty array never matches.
        if (_viewedMaxPosition == _imageResources.size - 1) {
            //滑动到最后一张则更新标志位,说明已经引导过了
            HelperUtils.getHelperAppInstance().setHasViewedChatRoomGameIntroduction(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite.type)
        }

        // Runs on every teardown that passes the guard, whether or not the last page was reached.
        report()
    }

    override fun onDialogCreated(dialog: Dialog) {

        dialog.run {
            // Unlike the elimination dialog, this one closes on a back press or a touch outside
            // it.
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setWindowWidthMatchParentAfterDialogCreated(
                dialog,
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        }
    }

    private fun bindView(view: View) {
        sharkBiteGameIntroductionDialog_cl_root =
            view.findViewById(R.id.sharkBiteGameIntroductionDialog_cl_root)
        sharkBiteGameIntroductionDialog_vp_content =
            view.findViewById(R.id.sharkBiteGameIntroductionDialog_vp_content)
        sharkBiteGameIntroductionDialog_iv_close =
            view.findViewById<ImageView>(R.id.sharkBiteGameIntroductionDialog_iv_close).apply {
                setOnClickListener(_clickListener)
            }

        sharkBiteGameIntroductionDialog_vp_content.adapter =
            SharkBiteGameIntroductionDialogPagerAdapter(_imageResources)
        // Keeps one page on each side of the current page in the view hierarchy, so the
        // neighbouring image is already there when swiping.
        sharkBiteGameIntroductionDialog_vp_content.offscreenPageLimit = 1
    }

    private fun report() {
        val page = when (_source) {
            Source.SHARK_BITE_HOME_PAGE -> "sharkbiteHome"
            Source.SHARK_BITE_ROOM -> "pkPreparePage"
            Source.SHARK_BITE_AUTO_START_ROOM -> "matchPrepare"
            else -> "unknown"
        }

        // Sends the number of pages reached, not an index: a maximum index of 2 reports 3.
        BehaviorManager.ins().reportSharkBiteGameIntroductionViewed(_isUserClicked, page, _viewedMaxPosition + 1)
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun provideTag(): String {
        return "SharkBiteGameIntroductionDialog"
    }


    companion object {

        /**
         * Creates a new instance on every call. The values go into arguments rather than fields,
         * so they survive the fragment being recreated.
         */
        @JvmStatic
        fun open(dependencyAct: FragmentActivity, @Source source: Int, isUserClicked: Boolean) {
            val dialog = SharkBiteGameIntroductionDialog()
            dialog.setDependentActivity(dependencyAct)
            dialog.arguments = Bundle().apply {
                putByte("is", if (isUserClicked) 1 else 0)
                putInt("source", source)
            }
            val hint = DialogHint.make(dialog)
            hint.show()
        }


    }
}
