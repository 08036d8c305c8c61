/*
 * Shows the list of red-envelope records with one footer row at the end. Rows live in one list
 * whose last element is the shared footerInfo placeholder once data has been set. setData clears
 * the list and goes through addData, which appends a page and moves the footer back to the end.
 * Tapping an avatar opens the user panel, and any other tagged view opens the details screen for
 * that envelope.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.roomsub.envelope.adapter.holder.RedEnvelopeListHolder
import com.pelnoren.chunk.controller.activity.roomsub.envelope.adapter.holder.RedEnvelopeListSideHolder
import com.pelnoren.chunk.controller.activity.roomsub.envelope.details.RedEnvelopeDetailsActivity
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeListEntity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

class RedEnvelopeListAdapter(context: Context) : LoadMoreAdapter<RecyclerView.ViewHolder>() {
    var context: Context
    private var info = ArrayList<RedEnvelopeListEntity>()
    private var TYPE_NORMAL = 0
    private val TYPE_FOOTER = 1
    private var mLayoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val mDisplayImageOptions: DisplayImageOptions
    private var mOnBaseClickListener: OnBaseClickListener

    init {
        this.context = context
        mDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer())
            .build()
        // A tap on user_avatar shows that user's panel. Any other view carrying an entry under
        // tag_0 starts RedEnvelopeDetailsActivity with the envelope id as the "id" extra, and
        // views without such a tag are ignored.
        mOnBaseClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                val tag: Any? = v?.getTag(R.id.tag_0)
                if (tag is RedEnvelopeListEntity) {
                    val entity = tag
                    if (v?.id == R.id.user_avatar) {
                        val userEntity = entity.userEntity
                        // The adapter's context must be a FragmentActivity for this cast.
                        UserPanelDialog.show(this@RedEnvelopeListAdapter.context as FragmentActivity,"red_envelope_list_record",userEntity.userId,userEntity,false,FollowConfig.FollowSource.OTHERS,null)
                    } else {
                        val intent = Intent(this@RedEnvelopeListAdapter.context, RedEnvelopeDetailsActivity::class.java)
                        intent.putExtra("id", entity.redPacketId)
                        this@RedEnvelopeListAdapter.context.startActivity(intent)
                    }
                }
            }
        }
    }

    private val footerInfo = RedEnvelopeListEntity()
    fun getViewTypeCount(): Int {
        return 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_NORMAL) {
            val view = mLayoutInflater.inflate(R.layout.red_envelope_list_item_layout, parent, false)
            holder = RedEnvelopeListHolder(view, mDisplayImageOptions, mOnBaseClickListener)
        } else {
            val view =
                mLayoutInflater.inflate(R.layout.commen_consume_record_last_white_14_day, parent, false)
            holder = RedEnvelopeListSideHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return info.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RedEnvelopeListHolder) {
            holder.onBind(info.get(position))
            return
        }
        if (holder is RedEnvelopeListSideHolder) {
            holder.onBind()
        }
    }

    /**
     * Returns the createTime of the last real entry, the one just before the footer: entries plus
     * footer of size 4 read index 2. With only the footer, index -1 throws, and the caught
     * exception leaves 0.
     */
    fun getOffsetTime(): Long {
        var l: Long = 0
        try {
            l = info.get(info.size - 2).createTime
        } catch (e: Exception) {
        }
        return l
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position is the footer; every earlier position is normal.
        return if (info.size > 0 && position == info.size - 1) TYPE_FOOTER else TYPE_NORMAL
    }

    fun setData(info: ArrayList<RedEnvelopeListEntity>) {
        // Clearing first makes addData start from a count of 0 and drops the old footer, which
        // addData then appends again.
        this.info.clear()
        addData(info)
    }

    fun addData(info: ArrayList<RedEnvelopeListEntity>) {
        // The count before appending is what notify receives.
        val itemCount = getItemCount()
        this.info.addAll(info)
        // After a page is appended, the old footer sits in the middle; it is removed here and put
        // back at the end. On the first call there is no footer to remove, and an empty page still
        // leaves exactly one footer.
        this.info.remove(footerInfo)
        this.info.add(footerInfo)
        notify(itemCount)
    }
}
