package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.record.song

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.fragment.voicechat.singerduel.record.SingerDuelParentRecordListener
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelSongPoolEntity
import com.pelnoren.party.R

/**
 * @description 歌王挑战赛-战绩-歌曲: the songs the user passed in games, newest first, each of
 * which can be collected into the user's accompaniments.
 */
class SingerDuelRecordSongsFragment :
    BaseMVPFrameFragment2<SingerDuelRecordSongsContract.IPresenter, SingerDuelRecordSongsContract.IModel>(),
    SingerDuelRecordSongsContract.IView, SingerDuelParentRecordListener {

    companion object {
        @JvmStatic
        fun newInstance(): SingerDuelRecordSongsFragment = SingerDuelRecordSongsFragment()
    }

    private var nsflSingerDuelRecordSongsState: NestedStateFrameLayout? = null
    private var rvSingerDuelRecordSongsList: RecyclerView? = null

    /**
     * Ids collected while this page lives; their rows show the collected label.
     */
    private val mCollectedIds = HashSet<Int>()

    private val mAdapter: SongAdapter by lazy {
        SongAdapter().apply {
            setLoadMoreCallback(object : LoadMoreAdapter.LoadMoreAdapterCallback {
                override fun onLoadMore() {
                    mPresenter.onRequestBeat(lastCreateTime())
                }
            })
        }
    }

    private val mCollectClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val id = v?.getTag(R.id.tag_0) as? Int ?: return
            if (!mCollectedIds.contains(id)) {
                mPresenter.onRequestCollectBeats(id)
            }
        }
    }

    override fun provideLayoutResId(): Int = R.layout.fragment_singer_duel_record_songs

    override fun providePresenter(): SingerDuelRecordSongsPresenter = SingerDuelRecordSongsPresenter()

    override fun provideModel(): SingerDuelRecordSongsModel = SingerDuelRecordSongsModel()

    override fun onInitViews(view: View) {
        nsflSingerDuelRecordSongsState = view.findViewById(R.id.nsflSingerDuelRecordSongsState)
        rvSingerDuelRecordSongsList = view.findViewById(R.id.rvSingerDuelRecordSongsList)
        rvSingerDuelRecordSongsList?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mAdapter
        }
        nsflSingerDuelRecordSongsState?.failedPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                mPresenter.onRequestBeat(0L)
            }
        }
    }

    override fun refresh() {
        mPresenter.onRequestBeat(0L)
    }

    override fun onReceivedShowLoading() {
        nsflSingerDuelRecordSongsState?.setState(1)
    }

    override fun onReceivedClearAllData() {
        mAdapter.setData(null)
    }

    override fun onReceivedShowEmpty() {
        mAdapter.setData(null)
        mAdapter.setLoadMoreCompleted(false)
        nsflSingerDuelRecordSongsState?.setState(4)
    }

    override fun onReceivedShowSuccess() {
        nsflSingerDuelRecordSongsState?.setState(3)
    }

    override fun onReceivedShowFailed() {
        mAdapter.setLoadMoreCompleted(false)
        nsflSingerDuelRecordSongsState?.setState(2)
    }

    override fun onReceivedSetData(beats: MutableList<SingerDuelSongPoolEntity>?) {
        mAdapter.setData(beats)
        mAdapter.setLoadMoreCompleted(!beats.isNullOrEmpty())
    }

    override fun onReceivedAddData(beats: MutableList<SingerDuelSongPoolEntity>?) {
        mAdapter.addData(beats)
        mAdapter.setLoadMoreCompleted(!beats.isNullOrEmpty())
    }

    override fun onReceivedCollectSong(id: Int) {
        mCollectedIds.add(id)
        mAdapter.notifyItemChangedById(id)
    }

    private inner class SongAdapter : LoadMoreAdapter<SongViewHolder>() {
        private val mDatas = mutableListOf<SingerDuelSongPoolEntity>()

        fun setData(list: List<SingerDuelSongPoolEntity>?) {
            val oldCount = itemCount
            mDatas.clear()
            list?.let { mDatas.addAll(it) }
            notify(oldCount)
        }

        fun addData(list: List<SingerDuelSongPoolEntity>?) {
            if (list.isNullOrEmpty()) return
            val start = mDatas.size
            mDatas.addAll(list)
            notifyItemRangeInserted(start, list.size)
        }

        fun lastCreateTime(): Long = mDatas.lastOrNull()?.createTime ?: 0L

        fun notifyItemChangedById(id: Int) {
            val index = mDatas.indexOfFirst { it.id == id }
            if (index >= 0) {
                notifyItemChanged(index)
            }
        }

        override fun getItemCount(): Int = mDatas.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder =
            SongViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_singer_duel_record_song, parent, false))

        override fun onBindViewHolder(holder: SongViewHolder, position: Int) {
            mDatas.getOrNull(position)?.let { holder.bind(it) }
        }
    }

    private inner class SongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvSingerDuelRecordSongName: TextView? = itemView.findViewById(R.id.tvSingerDuelRecordSongName)
        private val tvSingerDuelRecordSongTime: TextView? = itemView.findViewById(R.id.tvSingerDuelRecordSongTime)
        private val tvSingerDuelRecordSongCollect: TextView? = itemView.findViewById(R.id.tvSingerDuelRecordSongCollect)

        init {
            tvSingerDuelRecordSongCollect?.setOnClickListener(mCollectClickListener)
        }

        fun bind(song: SingerDuelSongPoolEntity) {
            tvSingerDuelRecordSongName?.text = song.name.orEmpty()
            tvSingerDuelRecordSongTime?.text = TimeFormat.getCommonFormatTime2ByServer(song.createTime)
            tvSingerDuelRecordSongCollect?.let {
                val collected = mCollectedIds.contains(song.id)
                it.setTag(R.id.tag_0, song.id)
                it.setText(if (collected) R.string.singer_duel_record_collected else R.string.singer_duel_record_collect)
                it.isEnabled = !collected
            }
        }
    }
}
