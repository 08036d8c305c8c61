/*
 * Defines how the shark bite rank screen's model, view and presenter talk to each other, plus an
 * int-limited annotation for choosing which ranking to show. The presenter calls the model's
 * requestRank and gets results back through a RequestSubscriber it has registered with
 * subscribeRequest. It then passes those results to the view's onReceivedRequest callbacks. A rank
 * type position is 0 or 1 and is turned into a server string before a request goes out.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.rank.sub

import android.content.Context
import androidx.annotation.IntDef
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.model.voicechat.sharkbite.rank.SharkBiteRankMyRankingEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.rank.SharkBiteRankPeriodsEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.rank.SharkBiteRankRankingEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.rank.SharkBiteRankResponseEntity

public interface SharkBiteRankContract {

	/**
	 * IntDef limits annotated Int parameters and fields to the two positions below when lint
	 * checks them; nothing enforces this at runtime.
	 */
	@IntDef(RankTypePosition.TYPE_POSITION_WIN, RankTypePosition.TYPE_POSITION_TEETH)
	@Retention(AnnotationRetention.RUNTIME)
	annotation class RankTypePosition {
		companion object {
			const val TYPE_POSITION_WIN = 0
			const val TYPE_POSITION_TEETH = 1

			// Maps a rank type position to the value the server expects
			fun findServerValue(@RankTypePosition rankTypePosition: Int): String {
				// The branches match the literals 0 and 1, so those literals must stay equal to
				// TYPE_POSITION_WIN and TYPE_POSITION_TEETH; for example, 1 yields "toothNum".
				when (rankTypePosition) {
					0 -> {
						return "win"
					}
					1 -> {
						return "toothNum"
					}
				}
				// Any other int falls through to "unknown", which the model sends as the rankType
				// value all the same.
				return "unknown"
			}
		}
	}

	interface IModel : MVPFrameContract.IModel {
		interface RequestSubscriber {
			fun onRequestRankSucceed(response: SharkBiteRankResponseEntity): Unit
			/**
			 * period is the one the failed request asked for, which is null when the default
			 * period was requested.
			 */
			fun onRequestRankFailed(period: SharkBiteRankPeriodsEntity?, errNo: Int, errMsg: String?): Unit
		}

		/**
		 * The model holds one subscriber at a time, and the returned Subscription is the handle
		 * that removes it.
		 */
		abstract fun subscribeRequest(s: SharkBiteRankContract.IModel.RequestSubscriber): Subscription?
		abstract fun requestRank(c: Context?, @RankTypePosition rankTypePosition: Int, period: SharkBiteRankPeriodsEntity?): Unit
	}

	interface IView : MVPFrameContract.IView<Fragment> {
		/**
		 * The presenter passes its remembered current period as currentPeriod, which can differ
		 * from the value in this particular response.
		 */
		fun onReceivedRequestRankSucceed(currentPeriod: Int, requestPeriod: SharkBiteRankPeriodsEntity?, lastUpdateTime: Long, explainUrl: String?, rankings: List<SharkBiteRankRankingEntity>?, myRanking: SharkBiteRankMyRankingEntity?): Unit
		fun onReceivedRequestRankFailed(period: SharkBiteRankPeriodsEntity?): Unit
	}

	abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
		abstract fun processRankPeriodClicked(): Unit
		abstract fun processSelfAvatarClicked(): Unit
		abstract fun processRankPeriodSelected(period: SharkBiteRankPeriodsEntity?): Unit
		abstract fun processRankAvatarClicked(ranking: SharkBiteRankRankingEntity): Unit
	}

}
