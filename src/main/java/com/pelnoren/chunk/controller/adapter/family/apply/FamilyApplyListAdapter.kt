/*
 * Lists family applications, each with an avatar, level, nickname, apply time and agree/ignore
 * buttons, followed by one tip row whenever the list is not empty. getItemCount and
 * getItemViewType together reserve the last position for TipViewHolder. setData, removeData and
 * clearData each read the count before changing dataList, so their notifications match what
 * RecyclerView shows. Taps on a row's avatar, agree or ignore view go through one shared listener,
 * which reads the entity from the view tag and forwards it to IFamilyApplyListAdapter.
 */
package com.pelnoren.chunk.controller.adapter.family.apply

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonArray
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.family.apply.FamilyApplyUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class FamilyApplyListAdapter : RecyclerView.Adapter<FamilyApplyListAdapter.ViewHolder>() {
    /**
     * Built once and reused for every avatar, which it draws through a CircleBitmapDisplayer.
     */
    private val mDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load)
            .displayer(CircleBitmapDisplayer()).build()
    private var dataList: ArrayList<FamilyApplyUserEntity>? = null

    /**
     * View types: a normal row for each application, and a tip row after the last application.
     */
    private val mViewTypeNormal = 1
    private val mViewTypeTip = 2

    override fun getItemViewType(position: Int): Int {
        // The last position is always the tip row. With 3 applications the count is 4, so
        // positions 0 to 2 are normal and position 3 is the tip.
        return if (position == itemCount - 1) {
            mViewTypeTip
        } else {
            mViewTypeNormal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        if (viewType == mViewTypeTip) {
            holder = TipViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_family_apply_list_tip, parent, false))
        } else {
            holder = NormalViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_family_apply_list, parent, false))
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The tip holder binds nothing. Normal positions are always below dataList.size, so
        // get(position) stays in range.
        if (holder is NormalViewHolder) {
            holder.bindData(dataList?.get(position))
        }
    }

    override fun getItemCount(): Int {
        // An empty or null list gives 0 rows, so the tip never appears on its own. Otherwise one
        // extra row is counted for the tip.
        return if (dataList.isNullOrEmpty()) {
            0
        } else {
            dataList!!.size + 1
        }
    }

    private var mFamilyApplyListAdapter: IFamilyApplyListAdapter? = null
    private val mOnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // The entity comes from the tag that NormalViewHolder.bindData set on the clicked
            // view; taps without such a tag are ignored.
            val tag = v?.tag
            if (v != null && tag is FamilyApplyUserEntity) {
                when (v.id) {
                    R.id.itemFamilyApplyList_civ_avatarView -> {
                        mFamilyApplyListAdapter?.onAvatarClick(tag.userEntity)
                    }
                    R.id.itemFamilyApplyList_tv_agreeView -> {
                        mFamilyApplyListAdapter?.onAgreeClick(tag.applyId)
                    }
                    else -> {
                        // Only the avatar, agree and ignore views use this listener, so this
                        // branch is reached from the ignore button.
                        mFamilyApplyListAdapter?.onIgnoreClick(tag.applyId)
                    }
                }
            }
        }
    }

    fun setFamilyApplyListAdapter(familyApplyListAdapter: IFamilyApplyListAdapter) {
        mFamilyApplyListAdapter = familyApplyListAdapter
    }

    fun setData(applyList: List<FamilyApplyUserEntity>) {
        var itemCount: Int

        itemCount = this.itemCount
        // A copy is stored, so later changes to applyList don't reach the adapter.
        val applys: ArrayList<FamilyApplyUserEntity> = ArrayList(applyList)//构造新数据对象
        dataList = applys//赋值
        // The old count includes the tip row. For example, 2 old applications give 3 removed rows,
        // and 4 new applications then give 5 inserted rows.
        if (itemCount > 0) notifyItemRangeRemoved(0, itemCount)//移除全部

        itemCount = this.itemCount
        if (itemCount > 0) notifyItemRangeInserted(0, itemCount)//添加全部
    }

    /**
     * description: 删除单个申请数据
     */
    fun removeData(applyId: Long) {
        val itemCount = getItemCount()
        // Matches on applyId; a miss leaves -1 and nothing changes.
        val removePos = dataList?.indexOfFirst { it.applyId == applyId } ?: -1
        if (removePos != -1) {
            dataList?.removeAt(removePos)

            val newItemCount = getItemCount()
            if (itemCount != newItemCount) {
                // Removing the only application drops the count from 2 to 0, because the tip row
                // goes too, so both rows are removed in one notice. Otherwise only the
                // application's row is removed and the tip shifts up.
                if (newItemCount == 0) {
                    notifyItemRangeRemoved(0, itemCount)
                } else {
                    notifyItemRemoved(removePos)
                }
            }
        }
    }

    /**
     * description: 获取applyId集合
     */
    fun getUserIds(): String? {
        // Returns null when there are no rows. Otherwise it returns a JSON array of every applyId
        // in list order, such as [5,9].
        var applyIds: String? = null
        if (getItemCount() > 0) {
            val jsonArray = JsonArray()
            dataList?.forEach {
                jsonArray.add(it.applyId)
            }
            applyIds = jsonArray.toString()
        }
        return applyIds
    }

    /**
     * description: 清空当前集合
     */
    fun clearData() {
        // The count is read before clearing, so it includes the tip row.
        val itemCount = getItemCount()
        dataList?.clear()
        if (itemCount > 0) notifyItemRangeRemoved(0, itemCount)
    }

    /**
     * description: 申请列表item点击回调
     */
    interface IFamilyApplyListAdapter {
        /**
         * onAgreeClick and onIgnoreClick receive the applyId of the tapped row's application.
         */
        fun onAgreeClick(familyId: Long)
        fun onIgnoreClick(familyId: Long)
        /**
         * Receives the row's userEntity, which may be null.
         */
        fun onAvatarClick(user: BaseUserEntity?)
    }

    /**
     * description: ViewHolder公共类
     */
    abstract inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindData(entity: FamilyApplyUserEntity?)
    }

    /**
     * description: 通用Holder
     */
    inner class NormalViewHolder(itemView: View) : ViewHolder(itemView) {
        private val itemFamilyApplyListCivAvatarView: ImageView = itemView.findViewById(R.id.itemFamilyApplyList_civ_avatarView)
        private val itemFamilyApplyListUlvUserLevelView: UserLevelView = itemView.findViewById(R.id.itemFamilyApplyList_ulv_userLevelView)
        private val itemFamilyApplyListItvUserName: NicknameView = itemView.findViewById(R.id.itemFamilyApplyList_itv_userName)
        private val itemFamilyApplyListTvApplyTime: TextView = itemView.findViewById(R.id.itemFamilyApplyList_tv_applyTime)
        private val itemFamilyApplyListTvAgreeView: TextView = itemView.findViewById(R.id.itemFamilyApplyList_tv_agreeView)
        private val itemFamilyApplyListTvIgnoreView: TextView = itemView.findViewById(R.id.itemFamilyApplyList_tv_ignoreView)

        init {
            // Listeners are attached once per holder. Which entity a tap refers to changes with
            // each bind, through the view tags.
            itemFamilyApplyListTvAgreeView.setOnClickListener(mOnClickListener)
            itemFamilyApplyListTvIgnoreView.setOnClickListener(mOnClickListener)
            itemFamilyApplyListCivAvatarView.setOnClickListener(mOnClickListener)
        }

        override fun bindData(entity: FamilyApplyUserEntity?) {
            // Null fields fall back to an empty portrait string, level 1 and createTime 0, so even
            // a null entity fills every view.
            ImageLoader.ins().displayImage(entity?.userEntity?.portrait
                    ?: "", itemFamilyApplyListCivAvatarView, mDisplayImageOptions)
            itemFamilyApplyListUlvUserLevelView.setUserLevel(entity?.userEntity?.level
                    ?: 1)
            itemFamilyApplyListItvUserName.setNickname(entity?.userEntity)
            itemFamilyApplyListTvApplyTime.text = itemFamilyApplyListTvApplyTime.resources
                    .getString(R.string.family_apply_list_apply_time, TimeFormat.getTime(entity?.createTime
                            ?: 0L, TimeFormat.Pattern.yyyy_MM_dd_HH_mm))
            // All three clickable views carry the entity, so the shared listener can read it back.
            itemFamilyApplyListTvAgreeView.tag = entity
            itemFamilyApplyListTvIgnoreView.tag = entity
            itemFamilyApplyListCivAvatarView.tag = entity
        }
    }

    /**
     * description: 列表末尾提示Holder
     */
    inner class TipViewHolder(itemView: View) : ViewHolder(itemView) {
        /**
         * The tip row's content comes entirely from its layout, so there is nothing to bind.
         */
        override fun bindData(entity: FamilyApplyUserEntity?) {
        }
    }
}
