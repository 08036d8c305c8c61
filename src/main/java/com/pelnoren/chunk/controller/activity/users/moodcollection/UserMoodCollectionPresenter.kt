/*
 * Drives the mood collection screen: it requests pages from the model, fills a lazily built
 * load-more adapter and forwards delete outcomes to the view. It registers itself as both model
 * listeners in onIViewCreated, so replies to earlier requests reach no one. mOffset keeps the
 * latest request's offset, which decides whether a reply replaces or extends the list.
 */
package com.pelnoren.chunk.controller.activity.users.moodcollection

import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter

class UserMoodCollectionPresenter : UserMoodCollectionContract.IPresenter(),
        UserMoodCollectionContract.IModel.UserWorksCollectionCallBack,
        UserMoodCollectionContract.IModel.IMoodCancelCollectListener,
        LoadMoreAdapter.LoadMoreAdapterCallback{

    private var mOffset = 0

    private val mAdapter : UserMoodCollectionAdapter by lazy {
        UserMoodCollectionAdapter().apply {
            setLoadMoreCallback(this@UserMoodCollectionPresenter)
        }
    }

    override val adapter: UserMoodCollectionAdapter
        get() = mAdapter

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel?.setCallBack(this, this)
    }

    override fun getCollectMoodData(offset: Int) {
        mOffset = offset
        mModel?.requestData(offset)
        // Only the first page shows the loading status; either reply callback turns it off.
        if (offset == 0) mView?.onReceivedLoadingStatus(true)
    }

    override fun deleteMoodCollect(vararg ids: String?) {
        mModel?.moodDelCollect(ids)
    }

    override fun onMoodCollectSuccess(collectedNum: Int, arrayList: ArrayList<UserMoodCollectEntity>) {
        mView?.let {
            // An empty reply shows the empty state without touching the adapter, even on later
            // pages; otherwise offset 0 replaces the list and any other offset appends.
            if (arrayList.size == 0) {
                it.moodDataEmpty()
            } else {
                if (mOffset > 0) mAdapter.addData(arrayList)
                else mAdapter.setNewData(arrayList)

                it.moodDataSuccess(collectedNum, arrayList.size)
            }

            it.onReceivedLoadingStatus(false)
        }
    }

    override fun onMoodCollectFiled(errno: Int, msg: String) {
        mView?.let {
            it.moodDataFiled(errno, msg)
            it.onReceivedLoadingStatus(false)
        }
    }

    override fun onCancelMoodCollectSuccess(collectedNum: Int) {
        mView?.mCancelMoodDataSuccess(collectedNum)
    }

    override fun onCancelMoodCollectFiled(error: Int, msg: String) {
        mView?.mCancelMoodDataFailed(error, msg)
    }

    override fun onLoadMore() {
        // The next offset is the number of rows already shown, so 20 rows request offset 20.
        getCollectMoodData(mAdapter.itemCount)
    }

}
