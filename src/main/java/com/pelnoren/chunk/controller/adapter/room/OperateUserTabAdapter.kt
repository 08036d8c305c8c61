/*
 * Shows each KickedOutRoomEntity as a single-line, centered text chip that is built in code rather
 * than inflated from a layout, and passes taps on a chip to an outside listener. setData replaces
 * the backing list and hands notify the item count from before the change. Binding stores the
 * entity in the view's tag and attaches one shared click listener, which reads the tag back to
 * find which entity was tapped.
 */
package com.pelnoren.chunk.controller.adapter.room

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.room.KickedOutRoomEntity
import com.pelnoren.party.R

class OperateUserTabAdapter : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>(){
    private val mDatas = arrayListOf<KickedOutRoomEntity>()

    var mOnOperateUserTabListener: OnOperateUserTabListener? = null
    /**
     * A null list is ignored, so the current items stay; an empty list clears them. The count is
     * read before clearing so notify gets the old size: replacing 3 items with 5 calls notify(3).
     */
    fun setData(data: List<KickedOutRoomEntity>?){
        if (data == null){
            return
        }
        val itemCount = getItemCount()
        mDatas.clear()
        mDatas.addAll(data)
        notify(itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each row is a bare BaseTextView, and bindUI relies on this when it casts itemView back
        // to that type.
        return OperateUserTabViewHolder(BaseTextView(parent.context).apply{
            setTextColor(ContextCompat.getColor(parent.context,R.color.yc_80b))
            textSize = 13f
            gravity = Gravity.CENTER
            background = ContextCompat.getDrawable(parent.context,R.drawable.shape_solid_white_radius_10dp)
            minimumHeight = DipPxConversion.dip2px(35f)
            maxLines = 1
        })
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OperateUserTabViewHolder){
            holder.bindUI(mDatas[position],mOnBaseClickListener)
        }
    }

    /**
     * One instance serves every row. The entity comes from the tag set in bindUI, and nothing is
     * forwarded when either the tag or mOnOperateUserTabListener is null.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            v?.run{
                val data = v.tag as KickedOutRoomEntity?
                data?.run { mOnOperateUserTabListener?.onItemClick(this) }
            }
        }
    }

    class OperateUserTabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bindUI(data: KickedOutRoomEntity, mOnBaseClickListener: OnBaseClickListener) {
            itemView.run {
                val textView = this as BaseTextView
                textView.run {
                    textView.text = data.message
                    tag = data
                    textView.setOnClickListener(mOnBaseClickListener)
                }
            }
        }
    }

    interface OnOperateUserTabListener{
        fun onItemClick(data: KickedOutRoomEntity)
    }

}
