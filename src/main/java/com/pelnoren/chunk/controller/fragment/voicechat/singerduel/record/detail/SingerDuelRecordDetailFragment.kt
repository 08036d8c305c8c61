package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.record.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.fragment.voicechat.singerduel.record.SingerDuelParentRecordListener
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelUserRecordEntity
import com.pelnoren.party.R

/**
 * @description 歌王挑战赛-战绩-对局详情: the user's past games, newest first, each with its time,
 * mode, winning team and players. Paging continues from the last game's time.
 */
class SingerDuelRecordDetailFragment :
    BaseMVPFrameFragment2<SingerDuelRecordDetailContract.IPresenter, SingerDuelRecordDetailContract.IModel>(),
    SingerDuelRecordDetailContract.IView, SingerDuelParentRecordListener {

    companion object {
        @JvmStatic
        fun newInstance(): SingerDuelRecordDetailFragment = SingerDuelRecordDetailFragment()
    }

    private var nsflSingerDuelRecordDetailState: NestedStateFrameLayout? = null
    private var rvSingerDuelRecordDetailList: RecyclerView? = null

    private val mAdapter: RecordAdapter by lazy {
        RecordAdapter().apply {
            setLoadMoreCallback(object : LoadMoreAdapter.LoadMoreAdapterCallback {
                override fun onLoadMore() {
                    mPresenter.onRequest(lastCreateTime(), true)
                }
            })
        }
    }

    override fun provideLayoutResId(): Int = R.layout.fragment_singer_duel_record_detail

    override fun providePresenter(): SingerDuelRecordDetailPresenter = SingerDuelRecordDetailPresenter()

    override fun provideModel(): SingerDuelRecordDetailModel = SingerDuelRecordDetailModel()

    override fun onInitViews(view: View) {
        nsflSingerDuelRecordDetailState = view.findViewById(R.id.nsflSingerDuelRecordDetailState)
        rvSingerDuelRecordDetailList = view.findViewById(R.id.rvSingerDuelRecordDetailList)
        rvSingerDuelRecordDetailList?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mAdapter
        }
        nsflSingerDuelRecordDetailState?.failedPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                mPresenter.onRequest(0L, false)
            }
        }
    }

    override fun refresh() {
        mPresenter.onRequest(0L, false)
    }

    override fun onReceivedShowLoading() {
        if (mAdapter.itemCount == 0) {
            nsflSingerDuelRecordDetailState?.setState(1)
        }
    }

    override fun onReceivedShowEmpty() {
        mAdapter.setData(null)
        mAdapter.setLoadMoreCompleted(false)
        nsflSingerDuelRecordDetailState?.setState(4)
    }

    override fun onReceivedShowSuccess() {
        nsflSingerDuelRecordDetailState?.setState(3)
    }

    override fun onReceivedShowFailed() {
        mAdapter.setLoadMoreCompleted(false)
        nsflSingerDuelRecordDetailState?.setState(2)
    }

    override fun onReceivedAdapterData(dataList: MutableList<SingerDuelUserRecordEntity>?, isSetData: Boolean) {
        if (isSetData) {
            mAdapter.setData(dataList)
        } else {
            mAdapter.addData(dataList)
        }
        // An empty page ends the paging.
        mAdapter.setLoadMoreCompleted(!dataList.isNullOrEmpty())
    }

    private inner class RecordAdapter : LoadMoreAdapter<RecordViewHolder>() {
        private val mDatas = mutableListOf<SingerDuelUserRecordEntity>()

        fun setData(list: List<SingerDuelUserRecordEntity>?) {
            val oldCount = itemCount
            mDatas.clear()
            list?.let { mDatas.addAll(it) }
            notify(oldCount)
        }

        fun addData(list: List<SingerDuelUserRecordEntity>?) {
            if (list.isNullOrEmpty()) return
            val start = mDatas.size
            mDatas.addAll(list)
            notifyItemRangeInserted(start, list.size)
        }

        fun lastCreateTime(): Long = mDatas.lastOrNull()?.createTime ?: 0L

        override fun getItemCount(): Int = mDatas.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder =
            RecordViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_singer_duel_record_detail, parent, false))

        override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
            mDatas.getOrNull(position)?.let { holder.bind(it) }
        }
    }

    private val mAvatarOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()
    }

    private val mAvatarClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val user = v?.getTag(R.id.tag_0) as? BaseUserEntity ?: return
            mPresenter.onAvatarClick(user)
        }
    }

    private inner class RecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvSingerDuelRecordDetailTime: TextView? = itemView.findViewById(R.id.tvSingerDuelRecordDetailTime)
        private val tvSingerDuelRecordDetailMode: TextView? = itemView.findViewById(R.id.tvSingerDuelRecordDetailMode)
        private val tvSingerDuelRecordDetailWinner: TextView? = itemView.findViewById(R.id.tvSingerDuelRecordDetailWinner)
        private val llSingerDuelRecordDetailPlayers: LinearLayout? = itemView.findViewById(R.id.llSingerDuelRecordDetailPlayers)
        private val avatarSize = DipPxConversion.dip2px(36f)
        private val avatarMargin = DipPxConversion.dip2px(8f)

        fun bind(record: SingerDuelUserRecordEntity) {
            tvSingerDuelRecordDetailTime?.text = TimeFormat.getCommonFormatTime2ByServer(record.createTime)
            tvSingerDuelRecordDetailMode?.setText(if (record.is1v1Mode) R.string.singer_duel_1v1 else R.string.singer_duel_2v2)
            tvSingerDuelRecordDetailWinner?.setText(if (record.isBlueWinner) R.string.singer_duel_game_over_blue_win else R.string.singer_duel_game_over_red_win)
            llSingerDuelRecordDetailPlayers?.let { container ->
                container.removeAllViews()
                record.records?.forEachIndexed { index, player ->
                    val user = player?.user ?: return@forEachIndexed
                    val avatar = ImageView(container.context)
                    val params = LinearLayout.LayoutParams(avatarSize, avatarSize)
                    if (index > 0) {
                        params.marginStart = avatarMargin
                    }
                    avatar.setTag(R.id.tag_0, user)
                    avatar.setOnClickListener(mAvatarClickListener)
                    container.addView(avatar, params)
                    ImageLoader.ins().displayImage(user.portrait, avatar, mAvatarOptions)
                }
            }
        }
    }
}
