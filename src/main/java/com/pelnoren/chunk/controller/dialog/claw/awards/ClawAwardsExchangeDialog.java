/*
 * Runs a prize claim flow in a full-screen dialog holding a two-page ViewPager2: the first page
 * lists the prizes and the second searches for a user to send one to. Swiping is off, so pages
 * change only through clickNext, which passes the chosen prize to the second page, and
 * clickBefore. Claiming for oneself and sending to another user both first ask whether the award
 * was already got. An empty result goes straight to the claim request, while one or more results
 * open a single- or multi-entry dialog that takes this dialog as its callback listener. Every
 * request goes through mExchangeData, which is created in onViewCreated, and a failed request
 * shows the server message only for two specific codes and then closes the dialog.
 */
package com.pelnoren.chunk.controller.dialog.claw.awards;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.model.claw.ClawDollData;
import com.pelnoren.chunk.model.claw.ClawDollPrizesEntity;
import com.pelnoren.chunk.model.claw.award.AwardCheckResultEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换
 */

public class ClawAwardsExchangeDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider, ClawAwardsExchangeFragmentBefore.AwardsExchangeFragmentBeforeListener, ClawAwardsExchangeFragmentNext.AwardsExchangeFragmentNextListener {
	private static final String TAG = "AwardsExchangeDialog";

	/**
	 * Stores the arguments on a new instance; playAwardId is sent with every claim request, and
	 * isPresentable and the prize list go to the first page when it is built.
	 */
	public static ClawAwardsExchangeDialog makeDialog(FragmentActivity activity, boolean isPresentable, List<ClawDollPrizesEntity> prizesEntities, String playAwardId) {
		ClawAwardsExchangeDialog dialog = new ClawAwardsExchangeDialog();
		dialog.isPresentable = isPresentable;
		dialog.mList = prizesEntities;
		dialog.playAwardId = playAwardId;
		dialog.setDependentActivity(activity);
		return dialog;
	}

	@Override
	protected int provideThemeStyle() {
		return R.style.CustomDialogFragmentWithClipBoard;
	}

	@Override
	protected String provideTag() {
		return TAG;
	}

	@Override
	protected int provideDialogFragmentStyle() {
		return DialogFragment.STYLE_NO_FRAME;
	}

	// 兑换参数
	private List<ClawDollPrizesEntity> mList; //奖品列表
	private boolean isPresentable; //是否可赠送
	private ViewPager2 viewPager2;
	/**
	 * Page 0 is the prize list and page 1 the send page, and the pager adapter serves these
	 * instances by index.
	 */
	private final ArrayList<BaseFragment> mFragmentList = new ArrayList<>();
	/**
	 * Kept so the callbacks can push the chosen prize and the search result into the second page.
	 */
	private ClawAwardsExchangeFragmentNext fragmentNext;
	private String playAwardId;
	private ClawDollData mExchangeData;

	@Override
	protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.dialog_claw_awards_exchange, container, false);
		viewPager2 = view.findViewById(R.id.viewPager2);
		// The pages are built here, after makeDialog has set isPresentable and mList, because the
		// first page takes both in its constructor.
		initFragment();
		Activity activity = provideActivity();
		// The adapter is attached only when the host is a FragmentActivity, which
		// FragmentStateAdapter needs; otherwise the pager stays empty.
		if (activity instanceof FragmentActivity) {
			viewPager2.setUserInputEnabled(false);
			// With only two pages, this keeps both pages attached while the other one is shown.
			viewPager2.setOffscreenPageLimit(2);
			viewPager2.setAdapter(new FragmentStateAdapter((FragmentActivity) activity) {
				@Override
				public int getItemCount() {
					return mFragmentList.size();
				}

				@Override
				public Fragment createFragment(int position) {
					// Returns the same prebuilt instance for each position instead of creating a
					// new fragment.
					return mFragmentList.get(position);
				}
			});
		}

		return view;
	}

	private void initFragment() {
		ClawAwardsExchangeFragmentBefore fragmentBefore = new ClawAwardsExchangeFragmentBefore(isPresentable, mList);
		mFragmentList.add(fragmentBefore.setListener(this));
		fragmentNext = new ClawAwardsExchangeFragmentNext();
		mFragmentList.add(fragmentNext.setListener(this));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			if (window != null) {
				WindowManager.LayoutParams params = window.getAttributes();
				if (params != null) {
					// Makes the window fill the screen in both directions, centred.
					params.width = WindowManager.LayoutParams.MATCH_PARENT;
					params.height = WindowManager.LayoutParams.MATCH_PARENT;
					params.gravity = Gravity.CENTER;
					window.setAttributes(params);
				}
			}
		}
		// Every request method below uses this object, so none of them may run before
		// onViewCreated.
		mExchangeData = new ClawDollData();
	}

	@Override
	protected void onDialogCreated(Dialog dialog) {
		dialog.setCancelable(true);
		// The back button can close the dialog, but a tap outside cannot.
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public int providePriority() {
		return 200;
	}

	@Override
	public void dismissDialog() {
		dismiss();
	}

	@Override
	public void clickNext(ClawDollPrizesEntity prizesEntity) {
		fragmentNext.setData(prizesEntity);
		// The prize is set before the page is shown, and false switches pages without animation.
		viewPager2.setCurrentItem(1, false);
	}

	/**
	 * Claims the prize for the current user; success and failure both close the dialog, and
	 * success also shows a toast.
	 */
	private void receiveAwardsImp(int id) {
		Activity activity = provideActivity();
		if (checkRun(activity)) {
			mExchangeData.receiveAwards(activity, playAwardId, id, new ClawDollData.IReceiveAwardsUser() {
				@Override
				public void onReceiveAwardsSuccess() {
					ToastUtils.showText(R.string.claw_awards_exchange_receive_success);
					dismissDialog();
				}

				@Override
				public void onReceiveAwardsFail(int code, String msg) {
					if (!TextUtils.isEmpty(msg) && hasClawDollError(code)) {
						ToastUtils.showText(msg);
					}
					dismissDialog();
				}
			});
		}
	}

	/**
	 * Works like the one-argument version but sends the prize to userId and uses the send-success
	 * text.
	 */
	private void receiveAwardsImp(int id, int userId) {
		Activity activity = provideActivity();
		if (checkRun(activity)) {
			mExchangeData.receiveAwards(activity, playAwardId, userId, id, new ClawDollData.IReceiveAwardsUser() {
				@Override
				public void onReceiveAwardsSuccess() {
					ToastUtils.showText(R.string.claw_awards_exchange_receive_send_success);
					dismissDialog();
				}

				@Override
				public void onReceiveAwardsFail(int code, String msg) {
					if (!TextUtils.isEmpty(msg) && hasClawDollError(code)) {
						ToastUtils.showText(msg);
					}
					dismissDialog();
				}
			});
		}
	}


	/**
	 * 领取奖励
	 *
	 * @param prizesEntity
	 */
	@Override
	public void receiveAwards(ClawDollPrizesEntity prizesEntity) {
		Activity activity = provideActivity();
		if (checkRun(activity)) {
			// Passes no user id, unlike confirmSendGifts, which passes the recipient's id as a
			// string.
			mExchangeData.requestCheckIsAwardAlreadyGot(activity, prizesEntity.getId(), null, new ClawDollData.CheckIsAwardAlreadyGotListener() {
				@Override
				public void onCheckSuccess(List<AwardCheckResultEntity> resultList) {
					// A null or empty list lets the claim go ahead at once; one entry opens the
					// single-entry dialog and two or more open the multi-entry one, with false
					// passed here and true in confirmSendGifts.
					if (!CollectionUtils.isEmpty(resultList)) {
						// If the host is not a FragmentActivity, no follow-up dialog is shown and
						// this dialog stays open.
						if (activity instanceof FragmentActivity) {
							if (resultList.size() == 1) {
								DialogHint.make(new ClawAwardsExchangeSingleExistDialog((FragmentActivity) activity, false, prizesEntity, null)
										.setCallbackListener(ClawAwardsExchangeDialog.this))
										.show();
							} else {
								DialogHint.make(new ClawAwardsExchangeMultiExistDialog((FragmentActivity) activity, false, prizesEntity, resultList, null)
										.setCallbackListener(ClawAwardsExchangeDialog.this))
										.show();
							}
						}
					} else {
						receiveAwardsImp(prizesEntity.getId());
					}
				}

				@Override
				public void onCheckFail(int code, String msg) {
					if (!TextUtils.isEmpty(msg) && hasClawDollError(code)) {
						ToastUtils.showText(msg);
					}
					dismissDialog();
				}
			});
		}
	}

	@Override
	public void receiveAwardsLetter() {
		dismiss();
	}

	/**
	 * 领取奖励确认弹窗
	 *
	 * @param send
	 */
	@Override
	public void receiveAwardsConfirm(boolean send, int prizeId, BaseUserEntity userEntity) {
		// send picks between the gift request with the user's id and the self-claim; userEntity is
		// read only when send is true.
		if (send) {
			receiveAwardsImp(prizeId, userEntity.getUserId());
		} else {
			receiveAwardsImp(prizeId);
		}
	}

	/**
	 * 前往上一步页面
	 */
	@Override
	public void clickBefore() {
		viewPager2.setCurrentItem(0, false);
	}

	@Override
	public void searchUser(String keywords) {
		Activity activity = provideActivity();
		if (checkRun(activity)) {
			mExchangeData.searchPartyUser(activity, keywords, new ClawDollData.ISearchPartyUser() {
				@Override
				public void onSearchPartyUserSuccess(BaseUserEntity baseUserEntity) {
					// The found user, or null on failure, is pushed to the second page, so a
					// failed search clears any earlier result.
					fragmentNext.setUser(baseUserEntity);
				}

				@Override
				public void onSearchPartyUserFail(int code) {
					fragmentNext.setUser(null);
					if (hasClawDollError(code)) {
						ToastUtils.showText(R.string.claw_awards_exchange_search_no_user_hint);
					}
				}

			});
		}
	}

	@Override
	public void confirmSendGifts(BaseUserEntity userEntity, ClawDollPrizesEntity prizesEntity) {
		Activity activity = provideActivity();
		if (checkRun(activity)) {
			// Without a searched user the send stops at a toast and the dialog stays open.
			if (userEntity == null) {
				ToastUtils.showText(R.string.claw_awards_exchange_send_no_search_txt_hint);
				return;
			}
			// Runs the same check as receiveAwards, but with the recipient's id, and passes true
			// and the user to the follow-up dialogs.
			mExchangeData.requestCheckIsAwardAlreadyGot(activity, prizesEntity.getId(), String.valueOf(userEntity.getUserId()), new ClawDollData.CheckIsAwardAlreadyGotListener() {
				@Override
				public void onCheckSuccess(List<AwardCheckResultEntity> resultList) {
					if (!CollectionUtils.isEmpty(resultList)) {
						if (activity instanceof FragmentActivity) {
							if (resultList.size() == 1) {
								DialogHint.make(new ClawAwardsExchangeSingleExistDialog((FragmentActivity) activity, true, prizesEntity, userEntity)
										.setCallbackListener(ClawAwardsExchangeDialog.this))
										.show();
							} else {
								DialogHint.make(new ClawAwardsExchangeMultiExistDialog((FragmentActivity) activity, true, prizesEntity, resultList, userEntity)
										.setCallbackListener(ClawAwardsExchangeDialog.this))
										.show();
							}
						}
					} else {
						receiveAwardsImp(prizesEntity.getId(), userEntity.getUserId());
					}
				}

				@Override
				public void onCheckFail(int code, String msg) {
					if (!TextUtils.isEmpty(msg) && hasClawDollError(code)) {
						ToastUtils.showText(msg);
					}
					dismissDialog();
				}
			});
		}
	}

	/**
	 * Only these two codes count; any other failure closes the dialog without a toast.
	 */
	private boolean hasClawDollError(int code) {
		if (700000 == code) {
			return true;
		}
		if (700001 == code) {
			return true;
		}
		return false;
	}
}
