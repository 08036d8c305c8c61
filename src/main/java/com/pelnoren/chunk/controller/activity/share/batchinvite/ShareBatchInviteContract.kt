package com.pelnoren.chunk.controller.activity.share.batchinvite

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.user.social.FriendsInfo

/**
 * Contract for the MVP layers of the batch invite pages.
 */
interface ShareBatchInviteContract {
	interface IModel : MVPFrameContract.IModel {
		/**
		 * The model reports the results of both the friend list request and the search request
		 * through this callback.
		 */
		interface ShareLocalInviteCallback {

			/**
			 * 好友列表初始化成功
			 */
			fun onInviteBatchFriendSuccess(info: ArrayList<FriendsInfo?>?, count: Int = 0)

			/**
			 * 好友列表初始化失败
			 * @param errno Int
			 * @param msg String
			 * @return Unit
			 */
			fun onInviteBatchFriendFailure(errno: Int, msg: String?)
		}

		/**
		 * 请求好友列表
		 */
		fun requestBatchFriend(context: Context,count: Int)

		/**
		 * 好友搜索
		 * @param context Context
		 * @param searchName String
		 */
		fun requestBatchInviteSearch(context: Context,count: Int,searchName: String?)

		/**
		 * This has to be set before any request, or the results have nowhere to go.
		 */
		fun setCallback(callback: ShareLocalInviteCallback)
	}

	interface IView : MVPFrameContract.IView<Fragment> {
		/**
		 * 好友列表为空
		 */
		fun onInviteBatchFriendEmpty()

		/**
		 * 好友列表初始化成功
		 */
		fun onInviteBatchFriendSuccess()

		/**
		 * 好友列表数据状态更新成功
		 */
		fun onInviteBatchFriendStateSuccess()

		/**
		 * 好友列表初始化失败
		 * @param errno Int
		 * @param msg String
		 * @return Unit
		 */
		fun onInviteBatchFriendFailure(errno: Int, msg: String?)

		/**
		 * 初始化，放在添加粉丝数据正式发起请求前调用
		 * @return Unit
		 */
		fun onInviteBatchFriendInit()

		/**
		 * 初始化，放在添加粉丝数据正式发起请求前调用
		 * @return Unit
		 */
		fun onInviteBatchFriendSearchInit()
	}

	/**
	 * Each page owns one presenter, which supplies that page's list adapter.
	 */
	abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
		/**
		 * count, passed to the model requests, is brought back to its initial value by resetCount.
		 */
		abstract fun request()

		abstract fun requestSearch(searchKey: String?)

		//设置为初始值
		abstract fun resetCount()

		//监听好友
		abstract fun setListener(mListener: ShareBatchInviteInterface?)

		//重新初始化
		abstract fun friendSearchInit()

		abstract fun getAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>

		/**
		 * Returns TYPE_INIT_FRIEND or TYPE_SEARCH_FRIEND, matching the page the presenter serves.
		 */
		abstract fun getCurrentType(): Int
	}
}
