/*
 * A bottom-anchored dialog where the user picks a time option and, in guess-song mode, up to three
 * song styles, then confirms. make() fills the data fields before the view exists, and
 * onViewCreated reads them to bind views, preselect a time, fill the style slots and refresh the
 * confirm button. Each style slot keeps its chosen style id as an Int tag on its name view, and 0
 * means empty; the click handler, refreshCommitStatus, onConfirm and removeStyle all read or reset
 * that tag. The time items and the slot views share one click listener, which routes by view
 * identity or by view id.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.graphics.Rect
import android.graphics.Typeface
import android.util.SparseIntArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.collection.SimpleArrayMap
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.StylePagePanelCallback
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.v2.GuessSongStylePanelDialog
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum
import com.pelnoren.chunk.model.wantplay.WantPlayInfo
import com.pelnoren.chunk.model.wantplay.WantPlayStyleInfo
import com.pelnoren.chunk.model.wantplay.WantPlayTimeConfigInfo
import com.pelnoren.party.R
import android.util.SparseArray
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.model.guess.style.GuessSongStyleV2Entity

/**
 * Reports priority 150 through DialogHint.AutoPriorityProvider, so DialogHint can order it against
 * other queued dialogs.
 */
class EnrollForGameDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {
    private var mStylePanel: GuessSongStylePanelDialog? = null
    private var closeIv: ImageView? = null
    private var hintTv: BaseTextView? = null
    private var timeHintTv: BaseTextView? = null
    private var titleTv: BaseTextView? = null
    private var confirmTv: BaseTextView? = null
    private var styleName1: BaseTextView? = null
    private var styleName2: BaseTextView? = null
    private var styleName3: BaseTextView? = null
    private var styleIcon1: ImageView? = null
    private var styleIcon2: ImageView? = null
    private var styleIcon3: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var timeAdapter: TimeAdapter? = null
    /**
     * Time options from WantPlayInfo; when the list is not empty its first entry becomes the
     * default selection in onViewCreated.
     */
    private var list: List<WantPlayTimeConfigInfo>? = null
    private var styles: ArrayList<WantPlayStyleInfo>? = null
    private var playMode: VoiceRoomPlayModeEnum? = null
    /**
     * The current time choice, handed to the listener on confirm; TimeAdapter highlights the item
     * equal to it, so it can stay null when the list is null or empty.
     */
    private var select: WantPlayTimeConfigInfo? = null
    private var selectIndex: Int = 0
    private var actionListener: IActionListener? = null

    companion object {
        /**
         * The fields set here are read in onViewCreated, so they must be assigned on the instance
         * before the dialog is shown.
         */
        fun make(fragmentActivity: FragmentActivity?, wantPlayInfo: WantPlayInfo, playMode: VoiceRoomPlayModeEnum, actionListener: IActionListener?): EnrollForGameDialog {
            var ret = EnrollForGameDialog()
            ret.setDependentActivity(fragmentActivity)
            ret.list = wantPlayInfo.list
            ret.playMode = playMode
            ret.styles = wantPlayInfo.styles
            ret.actionListener = actionListener
            return ret
        }
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    override fun provideTag(): String? {
        return "EnrollForGameDialog"
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.layout_enroll_for_game, container, false)
    }

    /**
     * Back and outside taps both close the dialog; the window spans the full width, wraps its
     * height and sits at the bottom of the screen.
     */
    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window: Window? = dialog.getWindow()
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            val layoutParams = window.getAttributes()
            // 设置window位置
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Views must be bound before cleanStyle and setStyleInfo run, since both write to them, and
     * refreshCommitStatus comes last because it reads the tags those calls set.
     */
    override fun onViewCreated() {
        super.onViewCreated()
        supportStatusBar(false)
        closeIv = findViewById(R.id.closeIv)
        hintTv = findViewById(R.id.hintTv)
        timeHintTv = findViewById(R.id.timeHintTv)
        titleTv = findViewById(R.id.titleTv)
        val titleId: Int
        val hintId: Int
        // Only guess-song mode gets the enroll title and hint; every other mode gets the
        // time-selection wording.
        if (playMode == VoiceRoomPlayModeEnum.GuessSong) {
            titleId = R.string.want_play_enroll_for_title
            hintId = R.string.want_play_enroll_for_hint
        } else {
            titleId = R.string.want_play_enroll_for_select_time_title
            hintId = R.string.want_play_enroll_for_select_time_hint
        }
        titleTv?.setText(titleId)
        hintTv?.setText(hintId)
        closeIv?.setOnClickListener(clickListener)
        recyclerView = findViewById(R.id.recyclerView)
        confirmTv = findViewById(R.id.confirmTv)
        styleName1 = findViewById(R.id.styleName1)
        styleName2 = findViewById(R.id.styleName2)
        styleName3 = findViewById(R.id.styleName3)
        styleName1?.setOnClickListener(clickListener)
        styleName2?.setOnClickListener(clickListener)
        styleName3?.setOnClickListener(clickListener)
        styleIcon1 = findViewById(R.id.styleIcon1)
        styleIcon2 = findViewById(R.id.styleIcon2)
        styleIcon3 = findViewById(R.id.styleIcon3)
        styleIcon1?.setOnClickListener(clickListener)
        styleIcon2?.setOnClickListener(clickListener)
        styleIcon3?.setOnClickListener(clickListener)
        confirmTv?.setOnClickListener(clickListener)
        // The style hint and the three style slots appear only in guess-song mode, so in other
        // modes every slot tag stays 0 and onConfirm sends an empty map.
        if (playMode == VoiceRoomPlayModeEnum.GuessSong) {
            findViewById<View>(R.id.styleHintTv)?.visibility = View.VISIBLE
            findViewById<View>(R.id.styleLayout1)?.visibility = View.VISIBLE
            findViewById<View>(R.id.styleLayout2)?.visibility = View.VISIBLE
            findViewById<View>(R.id.styleLayout3)?.visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.styleHintTv)?.visibility = View.GONE
            findViewById<View>(R.id.styleLayout1)?.visibility = View.GONE
            findViewById<View>(R.id.styleLayout2)?.visibility = View.GONE
            findViewById<View>(R.id.styleLayout3)?.visibility = View.GONE
        }
        // Example: size 0 leaves select null and hides the grid; size 1 preselects that entry but
        // hides the grid, as there is nothing to choose; size 3 shows the grid with the first
        // entry preselected.
        val size = list?.size ?: 0
        if (size > 1) {
            // With several options the grid is always shown, but its caption appears only in
            // guess-song mode.
            timeHintTv?.visibility = if (playMode == VoiceRoomPlayModeEnum.GuessSong) View.VISIBLE else View.GONE
            recyclerView?.visibility = View.VISIBLE
            timeAdapter = TimeAdapter()
            timeAdapter?.setData(list)
            if (list != null) {
                select = list!![0]
            }
            recyclerView?.also {
                val dividerSize = DipPxConversion.dip2px(15f)
                val layoutManager = GridLayoutManager(it.context, 2)
                layoutManager.orientation = GridLayoutManager.VERTICAL
                it.layoutManager = (layoutManager)
                it.adapter = (timeAdapter)
                // Spacing in the two-column grid depends on parity. Example: position 0 in the
                // left column gets 10dp above and below, and position 1 in the right column gets
                // 21dp above and nothing below.
                it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        val itemPosition = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
                        if (itemPosition % 2 == 1) {
                            outRect.top = DipPxConversion.dip2px(21f)
                        } else {
                            outRect.top = DipPxConversion.dip2px(10f)
                            outRect.bottom = DipPxConversion.dip2px(10f)
                        }
                    }
                })
            }
        } else {
            if (size == 1) {
                select = list?.get(0)
            }
            timeHintTv?.visibility = View.GONE
            recyclerView?.visibility = View.GONE
        }
        // Every slot starts empty with tag 0. refreshCommit is false here because a single
        // refreshCommitStatus call follows once all slots are filled.
        cleanStyle(styleName1, styleIcon1, "1", false)
        cleanStyle(styleName2, styleIcon2, "2", false)
        cleanStyle(styleName3, styleIcon3, "3", false)
        // Each style goes into the slot named by its own index field, so list order does not
        // matter. Indexes outside 1 to 3 are skipped, and if two styles share an index the later
        // one wins.
        if (styles != null && styles?.isNotEmpty() == true) {
            styles?.apply {
                val len = this.size
                for (inx in 0 until len) {
                    this[inx].apply {
                        when (index) {
                            1 -> {
                                setStyleInfo(styleName1, styleIcon1, styleId, name)
                            }
                            2 -> {
                                setStyleInfo(styleName2, styleIcon2, styleId, name)
                            }
                            3 -> {
                                setStyleInfo(styleName3, styleIcon3, styleId, name)
                            }
                            else -> {

                            }
                        }
                    }
                }
            }
        }
        refreshCommitStatus()
    }

    /**
     * Opens the style panel only when the host is a FragmentActivity. The slot's current id is
     * passed as both key and value, so an empty slot passes 0.
     */
    private fun showStyleDialog(styleTv: BaseTextView?, styleIcon: ImageView?, styleId: Int) {
        val targetActivity = provideActivity()
        if (targetActivity is FragmentActivity) {
            val sparseArray = SparseIntArray()
            sparseArray.put(styleId, styleId)
            val styleDialog = GuessSongStylePanelDialog.instance(targetActivity, sparseArray)
            if (styleDialog != null) {
                styleDialog.setCallback(object : StylePagePanelCallback {
                    override fun onSelected(selectStyle: SparseArray<GuessSongStyleV2Entity>) {
                        // The panel is opened for one slot, so its first pick fills that slot.
                        val style = if (selectStyle.size() > 0) selectStyle.valueAt(0) else return
                        // A style name that LangManager cannot resolve fills the slot with an
                        // empty string; the tag still takes the picked style id.
                        setStyleInfo(styleTv, styleIcon, style.styleId, LangManager.instance().findValidText(style.name) ?: "")
                        refreshCommitStatus()
                    }
                })
                mStylePanel = styleDialog
                // The panel is shown through the DialogHint queue rather than directly.
                DialogHint.make(styleDialog).show()
            }
        }
    }

    /**
     * Resets one slot to empty. Tag 0 marks it unset, and the label is the localized style prompt
     * with the slot number appended, for example the prompt followed by "2".
     */
    private fun cleanStyle(styleTv: BaseTextView?, styleIcon: ImageView?, indexStr: String, refreshCommit: Boolean = true) {
        styleTv?.also {
            it.setTag(0)
            val text = "${it.context.getString(R.string.want_play_enroll_for_style)}${indexStr}"
            it.text = text
            it.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            it.setTextColor(ContextCompat.getColor(it.context, R.color.design_50b))
        }
        styleIcon?.setImageResource(R.drawable.public_icn_arrow_50b_40)
        // removeStyle and onViewCreated pass false so that they can refresh once after all their
        // changes.
        if (refreshCommit) {
            refreshCommitStatus()
        }
    }

    /**
     * Marks a slot as filled. The bold text and the close icon signal that tapping the icon now
     * clears the slot. It does not refresh the confirm button, so every caller does that itself.
     */
    internal fun setStyleInfo(styleTv: BaseTextView?, styleIcon: ImageView?, styleId: Int, name: String) {
        styleTv?.also {
            it.setTag(styleId)
            it.setText(name)
            it.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            it.setTextColor(ContextCompat.getColor(it.context, R.color.design_80b))
        }
        styleIcon?.setImageResource(R.drawable.public_icn_close_80b_48)
    }

    /**
     * The confirm button looks active when at least one of the three slots holds a non-zero style
     * id. It stays clickable either way; onConfirm shows a toast when no slot is set in guess-song mode.
     */
    internal fun refreshCommitStatus() {
        var commit = false
        val styleId1 = tagObject2Int(styleName1?.tag)
        val styleId2 = tagObject2Int(styleName2?.tag)
        val styleId3 = tagObject2Int(styleName3?.tag)
        // Example: tags 0, 57 and 0 give commit = true; three zero tags give false.
        commit = styleId1 != 0 || styleId2 != 0 || styleId3 != 0
        confirmTv?.also {
            it.setBackgroundResource(if (commit) R.drawable.shape_solid_main_red_radius_23dp else R.drawable.shape_solid_10b_radius_23dp)
            it.setTextColor(ContextCompat.getColor(it.context, if (commit) R.color.white else R.color.design_50b))
        }
    }

    /**
     * This is a property initializer, so it is set during construction, before onViewCreated and
     * TimeAdapter attach it to views.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) {
                return
            }
            if (v == closeIv) {
                dismiss()
            } else if (v == confirmTv) {
                onConfirm()
            } else if (v == styleName1) {
                // Tapping a slot's name always reopens the panel with the current id, which lets
                // the user replace a filled style.
                val styleId = tagObject2Int(v.tag)
                showStyleDialog(styleName1, styleIcon1, styleId)
            } else if (v == styleIcon1) {
                val styleId = tagObject2Int(styleName1?.tag)
                if (styleId != 0) {
                    cleanStyle(styleName1, styleIcon1, "1")
                } else {
                    showStyleDialog(styleName1, styleIcon1, styleId)
                }
            } else if (v == styleName2) {
                val styleId = tagObject2Int(v.tag)
                showStyleDialog(styleName2, styleIcon2, styleId)
            } else if (v == styleIcon2) {
                val styleId = tagObject2Int(styleName2?.tag)
                if (styleId != 0) {
                    cleanStyle(styleName2, styleIcon2, "2")
                } else {
                    showStyleDialog(styleName2, styleIcon2, styleId)
                }
            } else if (v == styleName3) {
                val styleId = tagObject2Int(v.tag)
                showStyleDialog(styleName3, styleIcon3, styleId)
            } else if (v == styleIcon3) {
                val styleId = tagObject2Int(styleName3?.tag)
                if (styleId != 0) {
                    cleanStyle(styleName3, styleIcon3, "3")
                } else {
                    showStyleDialog(styleName3, styleIcon3, styleId)
                }
            } else {
                // Only time items are handled here. Their tag holds the option and tag_1 holds the
                // adapter position written in onBindViewHolder. The whole list is redrawn so that
                // the highlight moves to the new choice.
                when (v.id) {
                    R.id.timeTv -> {
                        val info = v.tag
                        val index = v.getTag(R.id.tag_1)
                        if (info is WantPlayTimeConfigInfo) {
                            select = info
                            selectIndex = index as Int
                            timeAdapter?.notifySetChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * A null or non-Int tag counts as 0, so a slot whose tag was never set reads as empty.
     */
    private fun tagObject2Int(tagObj: Any?): Int {
        return if (tagObj is Int) {
            tagObj
        } else 0
    }

    /**
     * Keys are slot numbers 1 to 3 and only filled slots are sent, so the map may hold one to
     * three entries, or none outside guess-song mode. select may be null when the time list was empty.
     */
    private fun onConfirm() {
        var styleInfos: SimpleArrayMap<Int, WantPlayStyleInfo> = SimpleArrayMap()
        val styleId1 = tagObject2Int(styleName1?.tag)
        if (styleId1 != 0) {
            styleInfos.put(1, WantPlayStyleInfo(1, styleId1))
        }
        val styleId2 = tagObject2Int(styleName2?.tag)
        if (styleId2 != 0) {
            styleInfos.put(2, WantPlayStyleInfo(2, styleId2))
        }
        val styleId3 = tagObject2Int(styleName3?.tag)
        if (styleId3 != 0) {
            styleInfos.put(3, WantPlayStyleInfo(3, styleId3))
        }
        // In guess-song mode with no style chosen, a toast appears and the listener is not called.
        // In other modes the listener is called even with an empty map.
        if (styleInfos.size() == 0 && playMode == VoiceRoomPlayModeEnum.GuessSong) {
            ToastUtils.showText(R.string.want_play_enroll_for_choose_style)
        } else {
            // The dialog does not dismiss itself here; it stays open after the listener returns.
            actionListener?.onConfirm(select, styleInfos)
        }
    }

    /**
     * An inner class, so it reads the dialog's select and clickListener directly. It works on its
     * own copy of the time list rather than on the dialog's list field.
     */
    inner class TimeAdapter : BaseRecyclerViewAdapter<TimeAdapter.TimeItemViewHolder>() {
        private val layoutInflater = LayoutInflater.from(context)
        private val data: ArrayList<WantPlayTimeConfigInfo> = ArrayList()

        inner class TimeItemViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
            val timeTv: BaseTextView = view.findViewById(R.id.timeTv)
            // Every time item shares the dialog's listener, which recognizes it by the R.id.timeTv
            // view id.
            init {
                timeTv.setOnClickListener(clickListener)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeItemViewHolder {
            return TimeItemViewHolder(layoutInflater.inflate(R.layout.layout_enroll_for_game_choose_time,parent,false))
        }

        /**
         * The tags written here are what the click handler reads back when the item is tapped.
         */
        override fun onBindViewHolder(holder: TimeItemViewHolder, position: Int) {
            val item = data[position]
            holder.timeTv.text = item.show
            holder.timeTv.tag = item
            holder.timeTv.setTag(R.id.tag_1, position)
            // Uses ==, so the highlight follows WantPlayTimeConfigInfo's equality rather than the
            // position.
            if (item == select) {
                holder.timeTv.setTextColor(ContextCompat.getColor(holder.timeTv.context, R.color.main_red))
                holder.timeTv.setBackgroundResource(R.drawable.want_play_select_time_bg_select)
            } else {
                holder.timeTv.setTextColor(ContextCompat.getColor(holder.timeTv.context, R.color.yc_50b))
                holder.timeTv.setBackgroundResource(R.drawable.want_play_select_time_bg)
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

        /**
         * The old item count is captured before the list is cleared and then handed to notify
         * together with the new contents.
         */
        fun setData(data: List<WantPlayTimeConfigInfo>?) {
            val count = itemCount
            this.data.clear()
            if (data != null) {
                this.data.addAll(data)
            }
            notify(count)
        }

        fun notifySetChanged() {
            notify(itemCount)
        }
    }

    override fun providePriority(): Int {
        return 150
    }

    /**
     * The selected time may be null, and the map is keyed by slot number 1 to 3 with only filled
     * slots included.
     */
    interface IActionListener {
        fun onConfirm(select: WantPlayTimeConfigInfo?, styleInfos: SimpleArrayMap<Int, WantPlayStyleInfo>)
    }

    /**
     * Clears each slot named by a value's index field; the map keys are not consulted. Null values
     * and other indexes are skipped. An empty map returns early without a refresh, and otherwise
     * the confirm button is refreshed once after all clears.
     */
    fun removeStyle(styleInfos: SimpleArrayMap<Int, WantPlayStyleInfo>) {
        if (styleInfos.isEmpty()) {
            return
        }
        val len = styleInfos.size()
        for (i in 0 until len) {
            when (styleInfos.valueAt(i)?.index) {
                1 -> {
                    cleanStyle(styleName1, styleIcon1, "1", false)
                }
                2 -> {
                    cleanStyle(styleName2, styleIcon2, "2", false)
                }
                3 -> {
                    cleanStyle(styleName3, styleIcon3, "3", false)
                }
                else -> {

                }
            }
        }
        refreshCommitStatus()
    }
}
