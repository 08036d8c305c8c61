/*
 * Shows one row per level, with a title coloured by how the row's level compares with the current
 * user's level, and up to two privilege slots that each hold an icon, a title and an optional tag.
 * setCurrentUserLevel should be called before rows bind, because the row holder reads
 * mCurrentUserLevel each time it binds. setData replaces the backing list. One shared click
 * listener reads the state that onBind stored in view tags and passes it to the registered
 * OnItemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.users.me

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.user.DecorationConfig
import com.pelnoren.chunk.model.user.level.newlevel.LevelLevelsEntity
import com.pelnoren.chunk.model.user.level.newlevel.LevelPrivilegeInfoEntity
import com.pelnoren.party.R

class UserLevelAdapter : BaseRecyclerViewAdapter<UserLevelAdapter.UserLevelViewHolder>() {
    /**
     * Pixel sizes are converted once, on first use. dp28 and dp10 are margins for a row with one
     * privilege, and dp100 caps the first title's width when a row has two privileges.
     */
    private val dp10 by lazy { DipPxConversion.dip2px(10f) }
    private val dp28 by lazy { DipPxConversion.dip2px(28f) }
    private val dp100 by lazy { DipPxConversion.dip2px(100f) }

    private var mOnItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener?) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    /**
     * Starts at 0 until a level is set. Rows bound before setCurrentUserLevel is called compare
     * their level against 0.
     */
    private var mCurrentUserLevel: Long =0
    fun setCurrentUserLevel(mCurrentUserLevel: Long){
        this.mCurrentUserLevel = mCurrentUserLevel
    }

    /**
     * A single instance serves every privilege icon and title in every row, so it keeps no row
     * state of its own; everything it needs comes from the clicked view's tags.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            v?.let {view ->
                if(view.getTag(R.id.tag_0) is Boolean && view.getTag(R.id.tag_1) is LevelPrivilegeInfoEntity){
                    val isLock:Boolean= view.getTag(R.id.tag_0) as Boolean
                    val mLevelPrivilegeInfo:LevelPrivilegeInfoEntity= view.getTag(R.id.tag_1) as LevelPrivilegeInfoEntity
                    mOnItemClickListener?.onItemClick(isLock,mLevelPrivilegeInfo)
                }
            }
        }
    }

    /**
     * Built lazily once and shared by all rows, with mood_pic_default passed to the builder.
     */
    private val options: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.mood_pic_default)
            .setDuplicateLoadUriToDisplay(false)
            .considerExifParams(true).build()
    }
    private val mData by lazy { ArrayList<LevelLevelsEntity>() }

    /**
     * The previous list is always cleared. A null or empty argument leaves the adapter with no
     * rows and skips the notify call.
     */
    fun setData(mLevelLevelsEntities : ArrayList<LevelLevelsEntity>?){
        // The count is read before clear(), because itemCount comes from mData.size and would be 0
        // afterwards; notify receives the old size.
        val lastPositionCount = itemCount
        mData.clear()
        if(mLevelLevelsEntities != null && mLevelLevelsEntities.size >0){
            mData.addAll(mLevelLevelsEntities)
            notify(lastPositionCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserLevelViewHolder {
        return  UserLevelViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.item_charm_level_view,
            parent,false)
        )
    }

    /**
     * The shared click listener is handed to every holder, so tags set during binding are its only
     * link to the row.
     */
    override fun onBindViewHolder(holder: UserLevelViewHolder, position: Int) {
        holder.onBind(
            mData.get(position),
            mOnBaseClickListener
        )
    }

    override fun getItemCount(): Int {
       return mData.size
    }



    /**
     * An inner class, so onBind can read the adapter's mCurrentUserLevel and dp sizes directly.
     */
    inner class UserLevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val charmLevelTitle: BaseTextView = itemView.findViewById(R.id.charmLevelTitle)
        private val charmLevelImg1: ImageView = itemView.findViewById(R.id.charmLevelImg1)
        private val charmLevelText1: BaseTextView = itemView.findViewById(R.id.charmLevelText1)
        private val charmLevelImg2: ImageView = itemView.findViewById(R.id.charmLevelImg2)
        private val charmLevelText2: BaseTextView = itemView.findViewById(R.id.charmLevelText2)
        private val charmLevelLock: ImageView = itemView.findViewById(R.id.charmLevelLock)
        private val charmLevelTag1: BaseTextView = itemView.findViewById(R.id.charmLevelTag1)
        private val charmLevelTag2: BaseTextView = itemView.findViewById(R.id.charmLevelTag2)
        fun onBind(mLevelLevelsEntity : LevelLevelsEntity?,mOnBaseClickListener:OnBaseClickListener){
            mLevelLevelsEntity?.let {
                // level is force-unwrapped here and in the comparisons below, so an entity with a
                // null level throws while binding.
                charmLevelTitle.text= itemView.context.getString(R.string.user_level_charm_lv_grade,mLevelLevelsEntity.level!!.toString())
                charmLevelTitle.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD_ITALIC)
                // isLock is true when the user's level is at or above this row's level. For
                // example, with a current level of 5, a row at level 3 gives true and a row at
                // level 7 gives false. The value is only passed through view tags to the click
                // callback.
                val isLock:Boolean = mCurrentUserLevel >=mLevelLevelsEntity.level!!
                // There are three cases. An equal level gets the ok icon and color_ff583c, a lower
                // row level gets the ok icon and yc_80b, and a higher row level gets the locking
                // icon and yc_50b.
                if(mCurrentUserLevel == mLevelLevelsEntity.level!!){
                    charmLevelLock.setImageResource(R.drawable.me_level_ok)
                    charmLevelTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_ff583c))
                }else{
                    if(mCurrentUserLevel > mLevelLevelsEntity.level!!){
                        charmLevelLock.setImageResource(R.drawable.me_level_ok)
                        charmLevelTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.yc_80b))
                    }else{
                        charmLevelLock.setImageResource(R.drawable.me_level_locking)
                        charmLevelTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.yc_50b))
                    }
                }
                // Both casts assume the item layout places these views in a ConstraintLayout. The
                // params are changed in place and take effect after the requestLayout calls below.
                val mLevelImg1Params:ConstraintLayout.LayoutParams= charmLevelImg1.layoutParams as ConstraintLayout.LayoutParams
                val mLevelText1Params:ConstraintLayout.LayoutParams= charmLevelText1.layoutParams as ConstraintLayout.LayoutParams
                mLevelLevelsEntity.privilegeInfo?.let { levelPrivilegeInfo ->
                    if(levelPrivilegeInfo.size<=0){
                        charmLevelImg1.visibility=View.GONE
                        charmLevelImg2.visibility=View.GONE
                        charmLevelText1.visibility=View.GONE
                        charmLevelText2.visibility=View.GONE
                        charmLevelTag1.visibility=View.GONE
                        charmLevelTag2.visibility=View.GONE
                        return
                    }else if(levelPrivilegeInfo.size==1){
                        charmLevelImg1.visibility=View.VISIBLE
                        charmLevelText1.visibility=View.VISIBLE
                        charmLevelTag1.visibility=View.VISIBLE
                        charmLevelImg2.visibility=View.GONE
                        charmLevelText2.visibility=View.GONE
                        charmLevelTag2.visibility=View.GONE
                        // A single privilege gets a 28dp end margin on its icon, 10dp side margins
                        // on its title, and no width cap. The two-privilege branch below resets
                        // these to 0 and caps the title at 100dp. Every branch sets every value,
                        // so a recycled holder keeps nothing from its previous row.
                        mLevelImg1Params.marginEnd=dp28
                        mLevelText1Params.marginStart=dp10
                        mLevelText1Params.marginEnd=dp10
                        charmLevelText1.maxWidth=Int.MAX_VALUE
                    }else if(levelPrivilegeInfo.size>=2){
                        charmLevelImg1.visibility=View.VISIBLE
                        charmLevelText1.visibility=View.VISIBLE
                        charmLevelTag1.visibility=View.VISIBLE
                        charmLevelImg2.visibility=View.VISIBLE
                        charmLevelText2.visibility=View.VISIBLE
                        charmLevelTag2.visibility=View.VISIBLE
                        mLevelImg1Params.marginEnd=0
                        mLevelText1Params.marginStart=0
                        mLevelText1Params.marginEnd=0
                        charmLevelText1.maxWidth=dp100
                    }
                    // Layout is requested because the margins were changed directly on the
                    // existing params objects.
                    charmLevelImg1.requestLayout()
                    charmLevelText1.requestLayout()
                    // Index 0 fills the first slot, and every later index writes into the second
                    // slot. With three entries, index 1 is written to the second slot and then
                    // replaced by index 2, so the second slot shows the last entry.
                    for (i in 0 until levelPrivilegeInfo.size){
                        if(i==0){
                            ImageLoader.ins().displayImage(levelPrivilegeInfo[i].icon, charmLevelImg1, options)
                            charmLevelText1.text=levelPrivilegeInfo[i].title
                            // When look returns a config, its tag text is shown. When it returns
                            // null, the tag is hidden, which overrides the VISIBLE set earlier for
                            // this slot.
                            DecorationConfig.look(levelPrivilegeInfo[i].type)?.let {
                                charmLevelTag1.visibility=View.VISIBLE
                                charmLevelTag1.setText(it.tagStringResId)
                            } ?: let {
                                charmLevelTag1.visibility=View.GONE
                            }

                            // The icon and the title both carry the same lock flag and entity, so
                            // tapping either one produces the same callback.
                            charmLevelImg1.setTag(R.id.tag_0,isLock)
                            charmLevelImg1.setTag(R.id.tag_1,levelPrivilegeInfo[i])
                            charmLevelText1.setTag(R.id.tag_0,isLock)
                            charmLevelText1.setTag(R.id.tag_1,levelPrivilegeInfo[i])
                            charmLevelImg1.setOnClickListener(mOnBaseClickListener)
                            charmLevelText1.setOnClickListener(mOnBaseClickListener)
                        }else{
                            ImageLoader.ins().displayImage(levelPrivilegeInfo[i].icon, charmLevelImg2, options)
                            charmLevelText2.text=levelPrivilegeInfo[i].title
                            DecorationConfig.look(levelPrivilegeInfo[i].type)?.let {
                                charmLevelTag2.visibility=View.VISIBLE
                                charmLevelTag2.setText(it.tagStringResId)
                            } ?: let {
                                charmLevelTag2.visibility=View.GONE
                            }

                            charmLevelImg2.setTag(R.id.tag_0,isLock)
                            charmLevelImg2.setTag(R.id.tag_1,levelPrivilegeInfo[i])
                            charmLevelText2.setTag(R.id.tag_0,isLock)
                            charmLevelText2.setTag(R.id.tag_1,levelPrivilegeInfo[i])
                            charmLevelImg2.setOnClickListener(mOnBaseClickListener)
                            charmLevelText2.setOnClickListener(mOnBaseClickListener)
                        }
                    }
                } ?: let {
                    charmLevelImg1.visibility=View.GONE
                    charmLevelImg2.visibility=View.GONE
                    charmLevelText1.visibility=View.GONE
                    charmLevelText2.visibility=View.GONE
                    charmLevelTag1.visibility=View.GONE
                    charmLevelTag2.visibility=View.GONE
                }
            }
        }
    }

    /**
     * Receives the isLock value computed in onBind for the tapped row, meaning the user's level is
     * at or above that row's level, together with the tapped privilege.
     */
    interface OnItemClickListener{
        fun onItemClick(isLock:Boolean, mLevelPrivilegeInfoEntity:LevelPrivilegeInfoEntity)
    }
}
