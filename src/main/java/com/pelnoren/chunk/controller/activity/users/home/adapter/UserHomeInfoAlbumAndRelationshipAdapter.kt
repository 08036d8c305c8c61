/*
 * Drives a two-row list on a user's home page, where row type TYPE_ONE shows a photo album grid
 * and TYPE_TWO shows relationship counts. setData stores every display value in adapter fields and
 * trims mData, whose entries double as view types. It then calls notify with the row count taken
 * before the change. onCreateViewHolder picks a holder by type, and onBindViewHolder hands that
 * holder the stored fields plus two private listeners. Album actions and clicks come back through
 * those listeners and are forwarded to the public mListener, which may be null.
 */
package com.pelnoren.chunk.controller.activity.users.home.adapter

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.adapter.users.info.UserAlbumAdapter
import com.pelnoren.chunk.model.room.PhotosEntity
import com.pelnoren.party.R

/**
 * <p>
 *     相册和关系
 *     包名：com.pelnoren.chunk.controller.activity.users.home.adapter
 *     类名：UserHomeInfoAlbumAndRelationshipAdapter
 * </p>
 */
class UserHomeInfoAlbumAndRelationshipAdapter : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {
    companion object{
        /**
         * 相册
         */
        const val TYPE_ONE = 0
        /**
         * 关系
         */
        const val TYPE_TWO = 1
    }

    /**
     * Each entry is both a row and its view type. The album comes first, so the relationship row,
     * when present, is always the last index.
     */
    private val mData: MutableList<Int> = mutableListOf(TYPE_ONE,TYPE_TWO)
    private var isSelf = false
    private var relationShip = 0
    private var photoCount = 0
    private var host = ""
    private val list: MutableList<PhotosEntity> = ArrayList<PhotosEntity>()
    private var passByNum = 0
    private var interestNum = 0
    private var followSource = ""

    /**
     * 相册照片的最小高度
     */
    private var mMinHeight = (DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(80f)) / 5 + DipPxConversion.dip2px(12f)

    var mListener : OnUserHomeInfoAlbumAndRelationshipListener? = null

    fun setData( isSelf:Boolean
               , relationShip:Int
               , photoCount:Int
               , host:String
               , list:List<PhotosEntity>
               , passByNum: Int
               , interestNum: Int
               , followSource:String) {
        // Read before mData is trimmed, so notify receives the row count as it was before this
        // call.
        val offset = itemCount
        this.isSelf = isSelf
        this.relationShip = relationShip
        this.photoCount = photoCount
        this.host = host
        this.list.clear()
        this.list.addAll(list)
        this.passByNum = passByNum
        this.interestNum = interestNum
        this.followSource = followSource

        // The size-2 guard means only the trailing relationship row can be removed, so the album
        // row at index 0 is kept. It also stops the second check below from removing anything
        // more.
        if (isSelf) {
            if (mData.size == 2) {
                mData.removeAt(mData.size - 1)
            }
        }

        // With no pass-by count, no interest count and no follow source, the relationship row
        // would have nothing to show, so it is dropped the same way.
        if (passByNum <= 0 && interestNum <= 0 && TextUtils.isEmpty(followSource)) {
            if (mData.size == 2) {
                mData.removeAt(mData.size - 1)
            }
        }

        notify(offset)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than TYPE_ONE gets a relationship holder, and both holders get the same
        // minimum height.
        return if (viewType == TYPE_ONE) {
            AlbumViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user_info_album_view, parent, false),mMinHeight)
        } else {
            RelationshipViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user_info_relationship_view, parent, false),mMinHeight)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AlbumViewHolder) {
            // The private wrapper listeners are passed rather than mListener, so album actions are
            // routed through them.
            holder.onBindUI(isSelf,relationShip,photoCount,host,list,mIUserPhotoHandleListener,mOnBaseClickListener)
        }else if (holder is RelationshipViewHolder) {
            holder.onBindUI(passByNum,interestNum,followSource,mOnBaseClickListener)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * The position indexes mData directly, so it must be below mData.size.
     */
    override fun getItemViewType(position: Int): Int {
        return mData[position]
    }

    /**
     *     页面相册
     *     包名：com.pelnoren.chunk.controller.activity.users.home.adapter
     *     类名：AlbumViewHolder
     */
    inner class AlbumViewHolder(itemView: View,mMinHeight: Int) : RecyclerView.ViewHolder(itemView) {

        /**
         * 相册标题
         */
        private val mLlUserHomeInfoAlbumTitle : LinearLayout = itemView.findViewById(R.id.mLlUserHomeInfoAlbumTitle)

        /**
         * 相册个数统计
         */
        private val mTvUserHomeInfoAlbumContent : BaseTextView = itemView.findViewById(R.id.mTvUserHomeInfoAlbumContent)

        /**
         * 相册内容布局
         */
        private val mRvUserHomeInfoAlbumList : RecyclerView = itemView.findViewById(R.id.mRvUserHomeInfoAlbumList)

        /**
         * 根容器
         */
        private val mFlUserHomeInfoAlbumListRoot : FrameLayout = itemView.findViewById(R.id.mFlUserHomeInfoAlbumListRoot)

        var albumAdapter : UserAlbumAdapter? = null

        init {
            mFlUserHomeInfoAlbumListRoot.minimumHeight = mMinHeight
        }

        /**
         * UI展示
         */
        fun onBindUI(isSelf:Boolean
                     , relationShip:Int
                     , photoCount:Int
                     , host:String
                     , list:List<PhotosEntity>
                     , mListener : UserAlbumAdapter.IUserPhotoHandleListener
                     , mOnBaseClickListener : OnBaseClickListener) {
            // The title is clickable only on one's own profile or when photos exist. Passing null
            // clears a listener left on a recycled holder.
            mLlUserHomeInfoAlbumTitle.setOnClickListener(
                    if ((isSelf || photoCount > 0))
                        mOnBaseClickListener
                    else
                        null
            )

            // With a count above zero, the count is shown. On one's own profile with zero photos,
            // the view stays visible but empty. For others with zero photos, INVISIBLE hides it
            // while keeping its space.
            if (isSelf || photoCount > 0) {
                mTvUserHomeInfoAlbumContent.text = if (photoCount > 0) photoCount.toString() else ""
                mTvUserHomeInfoAlbumContent.visibility = View.VISIBLE
            }else if (photoCount <= 0) {
                mTvUserHomeInfoAlbumContent.visibility = View.INVISIBLE
            }

            // A new adapter is built on every bind. The field keeps it so the span lookup below
            // can query its item types.
            albumAdapter = UserAlbumAdapter(itemView.context)
            albumAdapter!!.setListener(mListener)
            // Here the parameter mListener is the outer mIUserPhotoHandleListener wrapper, so the
            // inner RecyclerView reaches the adapter's public mListener.
            mListener.obtainRv(mRvUserHomeInfoAlbumList)
            val layoutManager = GridLayoutManager(itemView.context, 5)
            // An item whose type in albumAdapter is 0 takes all 5 spans, a full row. Every other
            // item takes one cell, giving five photos per row.
            layoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup(){
                override fun getSpanSize(position: Int): Int {
                    return if (albumAdapter!!.getItemViewType(position) == 0) layoutManager.spanCount else 1
                }
            }

            mRvUserHomeInfoAlbumList.layoutManager = layoutManager
            // Holders are recycled, so this guard stops a new decoration from stacking on each
            // bind.
            if (mRvUserHomeInfoAlbumList.itemDecorationCount == 0) {
                mRvUserHomeInfoAlbumList.addItemDecoration(UserPhotoItemDecoration(false,5, DipPxConversion.dip2px(itemView.context,6f),0))
            }
            mRvUserHomeInfoAlbumList.adapter = albumAdapter
            // The data is set after the adapter and layout manager are attached.
            albumAdapter!!.setData(isSelf,relationShip,photoCount,host,list)
        }
    }

    /**
     *     页面关系栏目
     *     包名：com.pelnoren.chunk.controller.activity.users.home.adapter
     *     类名：RelationshipViewHolder
     */
    inner class RelationshipViewHolder(itemView: View,mMinHeight: Int) : RecyclerView.ViewHolder(itemView) {

        /**
         * 根布局
         */
        private val mClUserHomeInfoRelationshipRoot: ConstraintLayout = itemView.findViewById(R.id.mClUserHomeInfoRelationshipRoot)

        /**
         * 拂采
         */
        private val mTvUserHomeInfoRelationshipOne: BaseTextView = itemView.findViewById(R.id.mTvUserHomeInfoRelationshipOne)

        /**
         * 共同爱好
         */
        private val mTvUserHomeInfoRelationshipTwo: BaseTextView = itemView.findViewById<BaseTextView>(R.id.mTvUserHomeInfoRelationshipTwo)

        /**
         * 你身边的关注者
         */
        private val mTvUserHomeInfoRelationshipThree: BaseTextView = itemView.findViewById<BaseTextView>(R.id.mTvUserHomeInfoRelationshipThree)
        private val mFlUserHomeInfoRelationship: FrameLayout = itemView.findViewById(R.id.mFlUserHomeInfoRelationship)

        init {
            mFlUserHomeInfoRelationship.minimumHeight = mMinHeight
        }

        fun onBindUI(passByNum:Int, interestNum:Int, followSource:String, mOnBaseClickListener : OnBaseClickListener) {
            // The whole relationship row is clickable whenever it is bound.
            mClUserHomeInfoRelationshipRoot.setOnClickListener(mOnBaseClickListener)

            // The text is the count followed by a string resource; for example, passByNum 3 gives
            // "3" plus that text. Zero or less sets GONE, so the line takes no space.
            if (passByNum > 0) {
                val spb = SpannableStringBuilder()
                mTvUserHomeInfoRelationshipOne.visibility = View.VISIBLE
                spb.append(passByNum.toString())
                spb.append(mTvUserHomeInfoRelationshipOne.context.getString(R.string.user_home_page_brush))
                mTvUserHomeInfoRelationshipOne.text = spb
            }else {
                mTvUserHomeInfoRelationshipOne.visibility = View.GONE
            }

            if (interestNum > 0) {
                val spb = SpannableStringBuilder()
                mTvUserHomeInfoRelationshipTwo.visibility = View.VISIBLE
                spb.append(interestNum.toString())
                spb.append(mTvUserHomeInfoRelationshipTwo.context.getString(R.string.user_home_page_common_interest))
                mTvUserHomeInfoRelationshipTwo.text = spb
            }else {
                mTvUserHomeInfoRelationshipTwo.visibility = View.GONE
            }

            // The follow source is shown as given, with no count prefix.
            if (followSource.isNotEmpty()) {
                val spb = SpannableStringBuilder()
                mTvUserHomeInfoRelationshipThree.visibility = View.VISIBLE
                spb.append(followSource)
                mTvUserHomeInfoRelationshipThree.text = spb
            }else {
                mTvUserHomeInfoRelationshipThree.visibility = View.GONE
            }
        }
    }

    /**
     * Each call is forwarded to mListener at the moment it happens, so mListener can be set after
     * binding. While it is null, calls are dropped.
     */
    private val mIUserPhotoHandleListener = object : UserAlbumAdapter.IUserPhotoHandleListener{
        override fun addPhoto(isSelf:Boolean) {
            mListener?.addPhoto(isSelf)
        }

        override fun lookBigPhoto(v: View?, url: String?, position: Int) {
            mListener?.lookBigPhoto(v,url,position)
        }

        override fun enterAlbum() {
            mListener?.enterAlbum()
        }

        override fun obtainRv(rv: RecyclerView?) {
            mListener?.obtainRv(rv)
        }

    }

    /**
     * Dispatches by view id: the album title opens the album and the relationship root opens
     * relationships. Clicks from any other id are ignored.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mLlUserHomeInfoAlbumTitle -> {
                    mListener?.enterAlbum()
                }
                R.id.mClUserHomeInfoRelationshipRoot -> {
                    mListener?.enterRelationship()
                }
            }
        }

    }

    /**
     * Callbacks the hosting screen implements to receive album and relationship actions from both
     * rows.
     */
    interface OnUserHomeInfoAlbumAndRelationshipListener {
        fun addPhoto(isSelf:Boolean)
        fun lookBigPhoto(v:View?,url:String?,position:Int)
        fun enterAlbum()
        fun obtainRv(rv: RecyclerView?)
        fun enterRelationship()
    }
}
