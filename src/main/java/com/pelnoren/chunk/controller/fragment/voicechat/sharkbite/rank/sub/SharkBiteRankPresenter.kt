/*
 * Runs the shark bite rank screen. When the view is created it subscribes to the model and
 * requests the default period, and every later period choice goes back through
 * processRankPeriodSelected to the same model call. Successful responses update the cached period
 * list, the current period and the last requested period, which the period dialog then uses.
 * Failures only notify the view and show a toast. The rank type is read once from the launching
 * intent's "position" extra, and avatar clicks open a user panel. The subscription is released
 * when the view is destroyed.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.rank.sub

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.voicechat.home.sharkbite.SharkBiteHomeRankSelectPeriodDialog
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.voicechat.sharkbite.rank.SharkBiteRankPeriodsEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.rank.SharkBiteRankRankingEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.rank.SharkBiteRankResponseEntity
import com.pelnoren.party.R

public class SharkBiteRankPresenter : SharkBiteRankContract.IPresenter() {
	/**
	 * Holds the last non-empty period list; it is kept when a response has none, so the dialog
	 * still has choices to show.
	 */
	private var _periods: Array<SharkBiteRankPeriodsEntity>? = null
	/**
	 * Holds the period reported by the latest successful response; failures leave it unchanged.
	 */
	private var _requestedPeriod: SharkBiteRankPeriodsEntity? = null
	@SharkBiteRankContract.RankTypePosition
	private var _rankTypePosition: Int = 0
	private var _requestSubscription: Subscription? = null
	/**
	 * -1 means no successful response has set the current period yet.
	 */
	private var _curPeriod: Int = -1

	/**
	 * lazy keeps a single instance, and the model's isUnsubscribed compares against that same
	 * instance.
	 */
	private val _requestSubscriber: SharkBiteRankContract.IModel.RequestSubscriber by lazy {
		object : SharkBiteRankContract.IModel.RequestSubscriber {

			override fun onRequestRankSucceed(response: SharkBiteRankResponseEntity): Unit {
				val periods = response.periods
				if (periods != null && periods.isNotEmpty()) {
					_periods = periods
				}

				// The current period is only taken from the first successful response
				if (_curPeriod == -1) {
					_curPeriod = response.currentPeriod
				}

				// Takes the period from the response, so even the first request, sent with a null
				// period, ends up with whatever period the server reports.
				_requestedPeriod = response.requestPeriod
				mView.onReceivedRequestRankSucceed(_curPeriod, response.requestPeriod, response.lastUpdateTime, response.explainUrl, response.rankings, response.myRanking)
			}

			override fun onRequestRankFailed(period: SharkBiteRankPeriodsEntity?, errNo: Int, errMsg: String?): Unit {
				// The view gets back the period that was asked for, and the cached state is left
				// untouched.
				mView.onReceivedRequestRankFailed(period)
				mView.onReceivedToastNotify(R.string.guess_rank_request_failure_text)
			}

		}
	}

	protected override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?): Unit {
		// If the intent or the extra is missing, the current value is kept.
		_rankTypePosition = intent?.getIntExtra("position", _rankTypePosition) ?: _rankTypePosition
	}

	protected override fun onIViewCreated(): Unit {
		// Subscribing before the first request ensures its response has a receiver.
		_requestSubscription = mModel.subscribeRequest(_requestSubscriber)
		// null requests the default period and leaves the choice to the server.
		processRankPeriodSelected(null)
	}

	protected override fun onIViewDestroyed(): Unit {
		// Empties the model's slot so in-flight responses no longer reach this view.
		_requestSubscription?.unsubscribe()

		_requestSubscription = null
	}

	override fun processRankPeriodClicked(): Unit {
		val entitys = _periods
		// Until a successful response brings periods, the click does nothing.
		if (entitys != null && entitys.isNotEmpty()) {
			val activity = mView.provideFragmentAct()
			if (activity == null) return

			// The dialog receives the current and requested periods, and a choice made in it goes
			// back through processRankPeriodSelected.
			val dialog = SharkBiteHomeRankSelectPeriodDialog.newInstance(activity, _curPeriod, _requestedPeriod, entitys, (object : SharkBiteHomeRankSelectPeriodDialog.Listener {

				override fun onPeriodSelected(period: SharkBiteRankPeriodsEntity): Unit {
					this@SharkBiteRankPresenter.processRankPeriodSelected(period)
				}

			}))
			dialog.show()
		}
	}

	override fun processSelfAvatarClicked(): Unit {
		val activity = mView.provideFragmentAct()
		if (activity != null) {
			// The panel is built from the entity returned by BaseUserConfig's newUserEntity, using
			// that entity's own user id.
			val userEntity = BaseUserConfig.ins().newUserEntity()
			UserPanelDialog.showWithPart2Source(activity, "shark_bite_home", userEntity.getUserId(), userEntity, false, FollowConfig.FollowSource.SHARK_BITE_HOME, null, "sharkbite")
		}
	}

	override fun processRankPeriodSelected(period: SharkBiteRankPeriodsEntity?): Unit {
		val activity = mView.provideFragmentAct()
		// With no activity, no request is sent and no callback follows, so the view keeps its old
		// data.
		if (activity != null) {
			mModel.requestRank(activity as Context, _rankTypePosition, period)
		}
	}

	override fun processRankAvatarClicked(ranking: SharkBiteRankRankingEntity): Unit {
		val activity = mView.provideFragmentAct()
		if (activity != null) {
			// The cast requires every ranking to be a BaseUserEntity; otherwise it throws.
			UserPanelDialog.showWithPart2Source(activity, "shark_bite_home", ranking.getUserId(), ranking as BaseUserEntity, false, FollowConfig.FollowSource.SHARK_BITE_HOME, null, "sharkbite")
		}
	}

}
