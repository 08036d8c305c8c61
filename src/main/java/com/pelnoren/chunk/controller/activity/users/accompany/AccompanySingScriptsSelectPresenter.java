/*
 * Drives the page that lists the scripts for one accompaniment. It turns the extras the page is
 * opened with into state and routes list results, taps and collect actions between the model and
 * the view. onIViewReceivedIntent fills the accompaniment, sing type and same-topic fields first.
 * onIViewCreated then registers this presenter as the model callback and calls requestScripts,
 * which takes the first page from the static holders on AccompanySingScriptsSelectActivity rather
 * than from the model. Later pages come from the model through requestScriptsMore and return
 * through the success and failure callbacks, with mSingType choosing quick-sing scripts (1 or 2)
 * or bomb-sing notations (4).
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.mood.record.create.CreateMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.play.PlayMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.talk.TalkMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2;
import com.pelnoren.party.R;

import java.util.List;

public class AccompanySingScriptsSelectPresenter extends AccompanySingScriptsSelectContract.IPresenter implements AccompanySingScriptsSelectContract.IModel.IModelCallback {
	private AccompanyInfo info; // 伴奏数据，重要数据
	/**
	 * Read from the "type" extra with 0 as the default; onMoodScriptsClicked treats 0 as the
	 * talk-recording case, while 1, 2 and 4 pick the script source.
	 */
	private int mSingType; // 伴奏录制方式，重要数据
	private String topicId; // 同话题录制携带字段
	private String topicTitle; // 同话题录制携带字段
	/**
	 * Only compared with 1, so any other value, including the default 0, reaches the recorder as
	 * false.
	 */
	private int mSource; // 为1时以true传给录制页

	// ================================================================================
	// Activity Lifecycle
	// ================================================================================
	@Override
	protected final void onIViewCreated() {
		// Must be registered before requestScripts runs, or the collected-ids and paging results
		// would have no receiver.
		mModel.setCallback(this);
		// With no accompaniment the title is skipped, but loading and the script request still go
		// ahead.
		if (info != null) {
			mView.showTopView(info.convertAccompanyName());
		}
		mView.showLoading();
		requestScripts();
	}

	@Override
	protected void onIViewReceivedIntent(Intent intent, boolean firstCreate, Bundle savedInstanceState) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// These keys match the ones written by
				// AccompanySingTypeSelectActivity.toAccompanySingPartSelectActivity.
				info = bundle.getParcelable("song_bean");
				mSingType = bundle.getInt("type", 0);
				if (bundle.containsKey("topicId")) {
					topicId = bundle.getString("topicId");
				}
				if (bundle.containsKey("topicTitle")) {
					topicTitle = bundle.getString("topicTitle");
				}
				if (bundle.containsKey("source")) {
					mSource = intent.getIntExtra("source", 0);
				}
			}
		}
	}

	@Override
	public int onProvideType() {
		return mSingType;
	}

	@Override
	protected void onIViewResumed() {
		super.onIViewResumed();
	}

	@Override
	protected final void onIViewDestroyed() {
		super.onIViewDestroyed();
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		super.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void handleBackPressed() {
		mView.onReceivedFinishInstructions();
	}

	// ================================================================================
	// MVP
	// ================================================================================
	@Override
	public void requestScripts() {
		final FragmentActivity fragmentActivity = mView.onProvideViewInstance();
		// The collected-ids result comes back through onRequestAccompanyCollectSucceed, which sets
		// the collect button state.
		mModel.requestAccompanyCollectedIds(fragmentActivity);
		// The first page is not fetched here: the type selection page stored its list before
		// opening this one. Any other type delivers nothing to the list.
		if (mSingType == 1 || mSingType == 2) {
			onRequestMoodQuickSingScriptsSucceed(AccompanySingScriptsSelectActivity.getQuickParamData());
		} else if (mSingType == 4) {
			onRequestMoodBombSingScriptsSucceed(AccompanySingScriptsSelectActivity.getBombParamData());
		}
	}

	@Override
	public void requestScriptsMore(int offSet) {
		// Without an accompaniment there is no beat id to page by, so the call does nothing.
		if (info == null) {
			return;
		}
		FragmentActivity fragmentActivity = mView.onProvideViewInstance();
		if (mSingType == 1 || mSingType == 2) {
			mModel.requestMoodQuickSingScripts(fragmentActivity, info.getBeatId(), offSet);
		} else if (mSingType == 4) {
			mModel.requestMoodBombSingScripts(fragmentActivity, info.getBeatId(), offSet);
		}
	}

	@Override
	public void onMoodScriptsClicked(Object data) {
		// The item's runtime class picks the destination, and a same-topic entity is attached only
		// when both topicId and topicTitle are non-empty.
		if (data instanceof NotationEntity) {
			NotationEntity notationEntity = (NotationEntity) data;
			if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(topicTitle)) {
				PlayMoodRecordActivity.open(mView.onProvideViewInstance(), notationEntity.getNotationId(), notationEntity.getRelatedAccompany(), null, null, new MoodSameTopicEntity(topicId, topicTitle));
			} else {
				PlayMoodRecordActivity.open(mView.onProvideViewInstance(), notationEntity.getNotationId(), notationEntity.getRelatedAccompany(), null, null, null);
			}
		} else if (data instanceof MoodScriptDetailEntity) {
			MoodScriptDetailEntity detailEntity = (MoodScriptDetailEntity) data;
			// Only type 0 opens the talk recorder with the tapped script; every other type opens
			// CreateMoodRecordActivity with no script at all.
			if (mSingType == 0) {
				if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(topicTitle)) {
					TalkMoodRecordActivity.open(mView.onProvideViewInstance(), detailEntity.getId(), detailEntity, null, new MoodSameTopicEntity(topicId, topicTitle));
				} else {
					TalkMoodRecordActivity.open(mView.onProvideViewInstance(), detailEntity.getId(), detailEntity, null, null);
				}
			} else {
				CreateMoodRecordActivity.open(mView.onProvideViewInstance(), null);
			}
		} else if (data instanceof MoodScriptDetailEntityV2) {
			MoodScriptDetailEntityV2 detailEntity = (MoodScriptDetailEntityV2) data;
			if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(topicTitle)) {
				// The recorder gets the accompaniment, the script's beat and the script itself,
				// with mSource converted to a boolean.
				SongsMoodRecordActivity.openWithPartMode(mView.onProvideViewInstance(), info,detailEntity.getBeatEntity(), (mSource == 1), null, new MoodSameTopicEntity(topicId, topicTitle), detailEntity, false, 0);
			} else {
				SongsMoodRecordActivity.openWithPartMode(mView.onProvideViewInstance(), info,detailEntity.getBeatEntity(),  (mSource == 1), null, null, detailEntity, false, 0);
			}
		}
	}

	@Override
	public void onCollectAccompany() {
		if (info == null) {
			return;
		}
		// The local cache is checked first, so an already collected accompaniment only shows a
		// toast and sends no request.
		boolean isCollect = AccompanyCollectManager.ins().isAccompanyCollected(info.getBeatId());
		if (isCollect) {
			mView.onReceivedToastNotify(R.string.room_collected_hint);
		} else {
			mModel.onCollectAccompany(mView.onProvideViewInstance(), info.getBeatId(), "orderSing");
		}
	}

	@Override
	public void onRequestAccompanyCollectSucceed() {
		if (info == null) {
			return;
		}
		// Runs after the collected ids have loaded, so the cached check reflects the server's
		// list.
		boolean isCollected = AccompanyCollectManager.ins().isAccompanyCollected(info.getBeatId());
		mView.receiveCollectStatus(isCollected);
	}

	/**
	 * The list came from the type selection page via requestScripts, or from a later page via the
	 * model.
	 */
	@Override
	public void onRequestMoodQuickSingScriptsSucceed(List<MoodScriptDetailEntityV2> list) {
		((AccompanySingScriptsSelectContract.IView) mView).showMoodQuickSingScriptsSucceed(list);
	}

	@Override
	public void onRequestMoodQuickSingScriptsFailed(int errorCode, String message) {
		mView.showMoodQuickSingScriptsFail(errorCode, message);
	}

	@Override
	public void onRequestMoodBombSingScriptsSucceed(List<NotationEntity> list) {
		((AccompanySingScriptsSelectContract.IView) mView).showMoodBombSingScriptsSucceed(list);
	}

	@Override
	public void onRequestMoodBombSingScriptsFailed(int errorCode, String message) {
		mView.showMoodBombSingScriptsFail(errorCode, message);
	}

	@Override
	public void onCollectSuccess(int requestCode) {
		mView.onReceivedToastNotify(R.string.accompany_collect_success);
		// The status is set to true directly, without checking AccompanyCollectManager again.
		mView.receiveCollectStatus(true);
	}

	@Override
	public void onCollectFail(int errorCode, String message) {
		final FragmentActivity fragmentActivity = mView.onProvideViewInstance();
		// This error code means the VIP collect limit was reached: a dialog shows the limit
		// count in colour between two strings and offers the VIP shop.
		if (errorCode == ErrorCodeConfig.ACCOMPANIES_COLLECT_NOT_VIP_FULLED) {
			String textLimit1 = fragmentActivity.getString(R.string.accompany_collect_vip_max_limit_title_1);
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textLimit1);
			String textMax = String.valueOf(HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax());
			// The span covers only the number. For example, if the first string has length n and
			// the limit is 30, the span is [n, n+2). SPAN_EXCLUSIVE_EXCLUSIVE keeps the second
			// string, appended afterwards, out of the colour.
			int start = spannableStringBuilder.length();
			spannableStringBuilder.append(textMax);
			int end = spannableStringBuilder.length();
			spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fragmentActivity, R.color.color_ff583c)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableStringBuilder.append(fragmentActivity.getString(R.string.accompany_collect_vip_max_limit_title_2));
			DialogHint.make(DialogConfig.Type.Cancelable, 1, fragmentActivity, spannableStringBuilder, R.string.accompany_collect_open_vip, new HintAction() {
				@Override
				public void onAction() {
					Bundle args = new Bundle();
					args.putInt("Origin", 20);
					Intent intent = new Intent(fragmentActivity, VipShopActivity.class);
					intent.putExtras(args);
					fragmentActivity.startActivity(intent);
					// Passing 0 and 0 turns off the transition animation into the VIP shop.
					fragmentActivity.overridePendingTransition(0, 0);
				}
			}, R.string.accompany_collect_not_open_vip, null).show();
		} else {
			// Any code other than the VIP limit gets a toast: the full-list message for
			// ACCOMPANIES_COLLECT_FULLED and the generic failure message for everything else.
			mView.onReceivedToastNotify((errorCode == ErrorCodeConfig.ACCOMPANIES_COLLECT_FULLED) ? R.string.golden_melody_collect_failed_by_fulled : R.string.golden_melody_collect_failed);
		}
	}
}
