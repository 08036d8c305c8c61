/*
 * Lists the grabbers of one red envelope, with a summary header above them and a footer row below.
 * Rows sit in one list whose first element is a fixed head placeholder and whose last is a fixed
 * footer placeholder, with the user entries between them. setData rebuilds that list, and addData
 * inserts a further page before the footer. Head and footer rows take their content from the
 * stored details entity, not from their list element. Avatar taps on the rows open the user panel
 * dialog.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.adapter

import android.content.Context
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
import com.pelnoren.chunk.controller.activity.roomsub.envelope.adapter.holder.RedEnvelopeDetailsHeadHolder
import com.pelnoren.chunk.controller.activity.roomsub.envelope.adapter.holder.RedEnvelopeDetailsHolder
import com.pelnoren.chunk.controller.activity.roomsub.envelope.adapter.holder.RedEnvelopeDetailsSideHolder
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeDetailsEntity
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeDetailsUserEntity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

class RedEnvelopeDetailsAdapter(context: Context) : LoadMoreAdapter<RecyclerView.ViewHolder>() {
    /**
     * It is cast to FragmentActivity when the user panel is shown, so the adapter must be built
     * with an activity context.
     */
    var context: Context
    private val TYPE_NORMAL = 1
    private val TYPE_FOOTER = 2

    private var mLayoutInflater: LayoutInflater = LayoutInflater.from(context)
    private var info: ArrayList<RedEnvelopeDetailsUserEntity> = ArrayList();
    /**
     * The same two instances are reused on every setData, which lets addData find the footer with
     * remove and append it again.
     */
    private var head = RedEnvelopeDetailsUserEntity()
    private var footer = RedEnvelopeDetailsUserEntity()
    private var TYPE_HEAD = 0
    private val mDisplayImageOptions: DisplayImageOptions
    private var mOnBaseClickListener: OnBaseClickListener
    /**
     * This is set by setData; while it is null, head and footer rows skip binding.
     */
    private var mRedEnvelopeDetailsEntity: RedEnvelopeDetailsEntity? = null

    init {
        this.context = context
        mDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer())
            .build()
        // Reads the entity stored under tag_0 on the clicked view. A list entry opens its user
        // only from user_avatar, while a bare BaseUserEntity opens from either follow_user_avatar
        // or user_avatar; any other view or tag does nothing.
        mOnBaseClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                val tag: Any? = v?.getTag(R.id.tag_0)
                if (tag is RedEnvelopeDetailsUserEntity) {
                    val entity: RedEnvelopeDetailsUserEntity = tag
                    if (v?.id == R.id.user_avatar) {
                        show(entity.userEntity)
                    }
                } else if (tag is BaseUserEntity) {
                    val entity: BaseUserEntity = tag
                    if (v?.id == R.id.follow_user_avatar || v?.id == R.id.user_avatar) {
                        show(entity)
                    }
                }
            }


        }
    }

    fun show(userEntity: BaseUserEntity) {
        UserPanelDialog.show(context as FragmentActivity,"red_envelope_detail",userEntity.userId,userEntity,false,FollowConfig.FollowSource.OTHERS,null)
    }
    /**
     * Matches the three row types: head, normal and footer.
     */
    fun getViewTypeCount(): Int {
        return 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        if (viewType == TYPE_HEAD) {
            val view = mLayoutInflater.inflate(R.layout.red_envelope_details_item_layout, parent, false)
            holder = RedEnvelopeDetailsHeadHolder(view, mDisplayImageOptions, mOnBaseClickListener)
        } else if (viewType == TYPE_NORMAL) {
            val view = mLayoutInflater.inflate(R.layout.red_envelope_list_details_item_layout, parent, false)
            holder = RedEnvelopeDetailsHolder(view, mDisplayImageOptions, mOnBaseClickListener)
        } else {
            val view =
                mLayoutInflater.inflate(R.layout.commen_consume_record_last_white_14_day, parent, false)
            holder = RedEnvelopeDetailsSideHolder(view)
        }
        return holder
    }

    /**
     * Index 0 is the head and the last index is the footer; with only head and footer (size 2),
     * position 1 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_HEAD
        } else if (position > 0 && position == info.size - 1) {
            TYPE_FOOTER
        } else
            TYPE_NORMAL
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RedEnvelopeDetailsHeadHolder) {
            if (mRedEnvelopeDetailsEntity != null)
                holder.onBind(
                    mRedEnvelopeDetailsEntity!!.type,
                    mRedEnvelopeDetailsEntity!!.message,
                    mRedEnvelopeDetailsEntity!!.userEntity,
                    mRedEnvelopeDetailsEntity!!.followUser,
                    mRedEnvelopeDetailsEntity!!.count,
                    mRedEnvelopeDetailsEntity!!.kd,
                    mRedEnvelopeDetailsEntity!!.receiveKd,
                    mRedEnvelopeDetailsEntity!!.receiveCount, mRedEnvelopeDetailsEntity!!.gold, mRedEnvelopeDetailsEntity!!.useGold,
                    mRedEnvelopeDetailsEntity!!.giveUserCount
                )
        } else if (holder is RedEnvelopeDetailsSideHolder) {
            if (mRedEnvelopeDetailsEntity != null)
                holder.onBind(
                    mRedEnvelopeDetailsEntity!!.status,mRedEnvelopeDetailsEntity!!.type,mRedEnvelopeDetailsEntity!!.duration)
        } else if (holder is RedEnvelopeDetailsHolder) {
            // Normal rows are bound only once the envelope type is known, because each row needs
            // the type alongside its own entry.
            if (mRedEnvelopeDetailsEntity?.type != null)
                holder.onBind(info.get(position), mRedEnvelopeDetailsEntity!!.type as Int)
        }
    }

    override fun getItemCount(): Int {
        return if (info.size != 0)
            info.size
        else 0
    }

    /**
     * Gives the number of user entries, which is the size less head and footer, never below 0: 3
     * users make size 5 and return 3, and an empty list returns 0.
     */
    fun getOffsetTime(): Int {
        val i = info.size - 2
        return if  (i > 0) i else 0
    }

    fun setData(info: RedEnvelopeDetailsEntity) {
        // This count is captured before the list changes and is handed to notify.
        val itemCount = itemCount
        this.mRedEnvelopeDetailsEntity = info
        var envelopeDetailsUserEntities: ArrayList<RedEnvelopeDetailsUserEntity>?
        if (info.envelopeDetailsUserEntities == null || info.envelopeDetailsUserEntities.size == 0) {
            envelopeDetailsUserEntities =ArrayList()

        } else
            envelopeDetailsUserEntities = info.envelopeDetailsUserEntities
        this.info.clear()
        this.info.add(head)
        this.info.addAll(envelopeDetailsUserEntities)
        this.info.add(footer)
        notify(itemCount)
    }

    fun addData(info: RedEnvelopeDetailsEntity) {
        val itemCount = itemCount
        if (info.envelopeDetailsUserEntities != null && info.envelopeDetailsUserEntities.size != 0) {
            // The footer is taken off and re-added so that new entries land between the last user
            // and the footer; an empty page leaves the list as it is but still calls notify.
            this.info.remove(footer)
            this.info.addAll(info.envelopeDetailsUserEntities)
            this.info.add(footer)
        }
        notify(itemCount)
    }

}
