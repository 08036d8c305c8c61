/*
 * Shows a drop-down list of selectable types inside a reusable PopupWindow and reports either the
 * chosen entry or the dismissal to a listener. Call setData first to supply the types and the
 * listener, then call show(). The window is created once, but each show() inflates new content and
 * a new adapter. A click on a row reads the entity from the row's tag, marks it as the only
 * selected entry, calls onItemChoose and dismisses the window. Because onCancel is wired to the
 * dismiss listener, it also runs after every choice.
 */
package com.pelnoren.chunk.controller.popup

import android.graphics.Outline
import android.content.Context
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class PopChooseTypeWindow(context: Context) {
    /**
     * Held weakly, so show() quietly does nothing after the context has been collected.
     */
    private var mContextReference: WeakReference<Context>? = null
    private var mPopupWindow: PopupWindow? = null
    private var mItemChooseListener: OnPopChooseTypeItemChooseListener? = null
    private var mAdapter: ChooseAdapter? = null
    private var mTypes: Array<PopChooseTypeEntity>? = null
    /**
     * The tag is the entity that bindData stored on the row. Dismissing here also triggers the
     * window's dismiss listener, so onCancel follows onItemChoose.
     */
    private val mClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val tag = v?.tag
            if (tag is PopChooseTypeEntity) {
                mAdapter?.updateSelect(tag)
                mItemChooseListener?.onItemChoose(tag)
                mPopupWindow?.dismiss()
            }
        }

    }

    init {
        mContextReference = WeakReference(context)
    }

    /**
     * Only stores the array and the listener, and returns this for chaining. Values set after
     * show() take effect at the next show().
     */
    fun setData(types: Array<PopChooseTypeEntity>, itemChooseListener: OnPopChooseTypeItemChooseListener): PopChooseTypeWindow {
        mTypes = types
        mItemChooseListener = itemChooseListener
        return this
    }

    fun show(anchor: View, anchorWidth: Int) {
        val context: Context = mContextReference?.get()?: return
        // The window and its settings are created lazily once and reused by later calls.
        if (null == mPopupWindow) {
            mPopupWindow = PopupWindow(context)
            mPopupWindow?.let {
                it.isTouchable = true
                it.isFocusable = true
                it.isOutsideTouchable = true
                // setTouchModal exists only from API 29 (Q), so older versions keep the default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    it.isTouchModal = true
                }
                it.setBackgroundDrawable(AppCompatResources.getDrawable(context, R.color.transparent))
                // This runs on every dismissal, whether from an outside touch or after a choice.
                it.setOnDismissListener {
                    mItemChooseListener?.onCancel()
                }
            }
        }
        mPopupWindow?.let {
            // The layout and adapter are rebuilt on each call, so mAdapter always refers to the
            // list currently on screen.
            val layout = LayoutInflater.from(context).inflate(R.layout.layout_pop_choose_type, null)
            val recyclerView: RecyclerView = layout.findViewById(R.id.popChooseType_recyclerView)
            mAdapter = ChooseAdapter(mClickListener)
            recyclerView.adapter = mAdapter
            val clLayout: View = layout.findViewById(R.id.popChooseType_cl_layout)
            clLayout.clipToOutline = true
            // Clips the content to a rounded rectangle whose corner radius is padding_normal. A
            // null view gives a 0 by 0 outline.
            clLayout.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    outline?.setRoundRect(0, 0, view?.width ?: 0, view?.height ?: 0, clLayout.resources.getDimensionPixelSize(R.dimen.padding_normal).toFloat())
                }
            }
            it.contentView = layout
            mAdapter?.setData(mTypes)
            if (!it.isShowing) {
                // The x offset splits the space left after 144dp evenly on each side of
                // anchorWidth. Example: anchorWidth 600px with 144dp = 288px gives (600-288)/2 =
                // 156. The y offset is padding_tiny, and the popup is only shown if it is not
                // already visible.
                it.showAsDropDown(anchor,
                        (anchorWidth - DipPxConversion.dip2px(anchor.context, 144F)) / 2,
                        anchor.context.resources.getDimensionPixelSize(R.dimen.padding_tiny), Gravity.CENTER)
            }
        }
    }

    /**
     * isSelect is a var because updateSelect changes the caller's entities in place.
     */
    data class PopChooseTypeEntity(val id: String, val name: String, var isSelect: Boolean) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The field order id, name, flag must match the read order in createFromParcel.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(id)
            out.writeString(name)
            out.writeInt(if (isSelect) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PopChooseTypeEntity> = object : Parcelable.Creator<PopChooseTypeEntity> {
                override fun createFromParcel(input: Parcel): PopChooseTypeEntity {
                    // The non-null assertions throw if a null string was read.
                    return PopChooseTypeEntity(input.readString()!!, input.readString()!!, input.readInt() != 0)
                }

                override fun newArray(size: Int): Array<PopChooseTypeEntity?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    interface OnPopChooseTypeItemChooseListener {
        fun onCancel()

        fun onItemChoose(typeEntity: PopChooseTypeEntity)
    }

    inner class ChooseAdapter(val itemClickListener: OnBaseClickListener) : RecyclerView.Adapter<ChooseAdapter.ChooseTypeViewHolder>() {

        private var types: Array<PopChooseTypeEntity>? = null

        /**
         * Notifies the removal of the old range and then the insertion of the new one. A null
         * array counts as 0 items, so neither notification is sent for it.
         */
        fun setData(types: Array<PopChooseTypeEntity>?) {
            val oldSize = itemCount
            if (oldSize > 0) {
                notifyItemRangeRemoved(0, oldSize)
            }
            this.types = types
            val newSize = itemCount
            if (newSize > 0) {
                notifyItemRangeInserted(0, newSize)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseTypeViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pop_choose_type, parent, false)
            return ChooseTypeViewHolder(view, itemClickListener)
        }

        override fun onBindViewHolder(holder: ChooseTypeViewHolder, position: Int) {
            holder.bindData(types?.get(position))
        }

        override fun getItemCount(): Int {
            return types?.size ?: 0
        }

        /**
         * Walks the array passed to setData and sets isSelect to true only for entries whose id
         * equals the clicked one, so exactly one id stays selected. It then rebinds every row.
         */
        fun updateSelect(entity: PopChooseTypeEntity) {
            types?.let { types ->
                types.forEach {
                    it.isSelect = TextUtils.equals(it.id, entity.id)
                }
            }
            notifyItemRangeChanged(0, itemCount)
        }


        inner class ChooseTypeViewHolder(itemView: View, clickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {

            init {
                // The click listener is set once per holder, and clicks are routed by the tag
                // instead of the adapter position.
                itemView.setOnClickListener(clickListener)
            }

            fun bindData(typeEntity: PopChooseTypeEntity?) {
                (itemView as? TextView)?.let {
                    typeEntity?.let { entity ->
                        it.tag = entity
                        it.text = entity.name
                        it.isSelected = entity.isSelect
                        // A selected row uses fake bold as well as the selected state.
                        it.paint.isFakeBoldText = entity.isSelect
                    }
                }
            }
        }
    }
}
