/*
 * Shows a paged popup for daily check-in and banners, and runs the check-in request when the user
 * taps sign-in. Check-in data can be stored with setCheckInfo before the view exists, and
 * onCreateView binds it. After that, refreshCache rebinds it in place. A successful check-in
 * updates the adapter, notifies the listener and shows any reward message. It then moves to the
 * second page or closes. A static weak reference tracks the last shown instance so other code can
 * query or dismiss it. Closing animates toward the coordinates given to init, and event type 52
 * refreshes the adapter's VIP state.
 */
package com.pelnoren.chunk.controller.activity.gift;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.indicator.CircleIndicatorV2;
import com.pelnoren.chunk.controller.activity.mood.page.util.ScalePage2Transformer;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.adapter.gift.HomePopupAdapter;
import com.pelnoren.chunk.model.home.BannerClickedReport;
import com.pelnoren.chunk.model.home.CheckInData;
import com.pelnoren.chunk.model.home.CheckInInfo;
import com.pelnoren.chunk.model.home.CheckInResponseInfo;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.Random;

public class HomePopupDialogFragment extends BaseGiftDialogFragment implements EventObserver {

	/**
	 * onCheckInResult is only called with true, from the success path of checkIn. onDismiss runs
	 * from dismiss just before the dialog goes away.
	 */
	public interface IOnCheckInListener {
		void onCheckInResult(boolean isSuccess);

		void onDismiss();
	}

	private ViewPager2 homePopupVpViewPager;

	private HomePopupAdapter homePopupAdapter;
	private CheckInInfo mCheckInfo;
	private View rootView;
	private View controlView;
	/**
	 * These are the target coordinates passed to outAnimator when closing. They stay 0 unless init
	 * is called.
	 */
	private int outX;
	private int outY;

	/**
	 * Set at the end of onCreateView, once the adapter and pager exist, so refreshCache knows
	 * whether bindResource can touch them.
	 */
	private boolean isViewCreated = false;
	private IOnCheckInListener checkInListener;
	/**
	 * One listener serves the close button, the adapter's pages and the in-animation. It branches
	 * on the clicked view's id.
	 */
	private final OnBaseClickListener clickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View view) {
			if (view.getId() == R.id.signInContentTvSignIn) {
				if (mCheckInfo != null) {
					if (mCheckInfo.isChecked()) {
						ToastUtils.showText(R.string.sign_in_tomorrow);
					} else {
						checkIn();
					}
				}
			} else if (view.getId() == R.id.signInContentTvBuyVip) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					Intent intent = new Intent(activity, VipShopActivity.class);
					intent.putExtra("Origin", 10);
					startActivity(intent);
				}
			} else if (view.getId() == R.id.rootView || view.getId() == R.id.homePopupIvClose) {
				// Both checks guard the close animation against a dialog that is not currently on
				// screen.
				if (isShowing() && getDialog() != null) {
					outAnimator(rootView, controlView, outX, outY);
				}
			} else {
				// Any other id is treated as a page click, and only views tagged with a
				// CheckInInfo.Window open its link and report its banner id.
				if (isShowing() && getDialog() != null) {
					Object tag = view.getTag();
					if (tag instanceof CheckInInfo.Window) {
						CheckInInfo.Window bannerInfo = (CheckInInfo.Window) tag;
						new WebIntent.Builder(getActivity()).setData(bannerInfo.getLink()).build().show();
						new BannerClickedReport().reportBannerClicked(getActivity(), bannerInfo.getBannerId());
					}
				}
			}
		}
	};

	/**
	 * The reference is weak so the static field does not keep a closed fragment alive. show sets
	 * it, and onDestroyView clears it.
	 */
	private static WeakReference<HomePopupDialogFragment> mShowingInstance;

	/**
	 * Clears the field when its fragment has been collected. It dismisses a live instance without
	 * checking isShowing.
	 */
	public static void dismissIfAnyInstanceShowing() {
		HomePopupDialogFragment instance = null;
		if (mShowingInstance != null) {
			instance = mShowingInstance.get();
			if (instance == null) {
				mShowingInstance = null;
			}
		}
		if (instance != null) {
			instance.dismiss();
		}
	}

	/**
	 * Clears a collected reference the same way, then also requires the instance to report
	 * isShowing.
	 */
	public static boolean isAnyInstanceShowing() {
		HomePopupDialogFragment instance = null;
		if (mShowingInstance != null) {
			instance = mShowingInstance.get();
			if (instance == null) {
				mShowingInstance = null;
			}
		}
		return instance != null && instance.isShowing();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		supportStatusBar(false);
		View inflate = inflater.inflate(R.layout.home_popup_dailog_layout, null, false);

		View close = inflate.findViewById(R.id.homePopupIvClose);
		ViewGroup.LayoutParams layoutParams = close.getLayoutParams();
		if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
			Resources resources = close.getResources();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			int childWidthPx = displayMetrics.widthPixels;

			Context context = close.getContext();
			// The end margin centers a 312dp-wide area under the close button. For example, a
			// 1080px-wide screen at density 3 gives 312dp = 936px, so the margin is (1080 - 936) /
			// 2 = 72px.
			int dip2px = DipPxConversion.dip2px(context, 312.0f);
			((ViewGroup.MarginLayoutParams) layoutParams).setMarginEnd((childWidthPx - dip2px) / 2);
		}
		close.setOnClickListener(clickListener);
		rootView = inflate.findViewById(R.id.rootView);
		controlView = inflate.findViewById(R.id.homePopupClControl);
		homePopupVpViewPager = inflate.findViewById(R.id.homePopupVpViewPager);
		homePopupVpViewPager.setOffscreenPageLimit(1);
		homePopupAdapter = new HomePopupAdapter();
		homePopupAdapter.setOnClickListener(clickListener);
		homePopupVpViewPager.setAdapter(homePopupAdapter);
		// 调整ViewPager边距
		View childAt = homePopupVpViewPager.getChildAt(0);
		if (childAt instanceof RecyclerView) {
			Resources resources = childAt.getResources();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			int childWidthPx = displayMetrics.widthPixels;
			int childWidthDip = 327;
			float pxPerDip = displayMetrics.density;
			float intervalWidthPx = childWidthPx - (childWidthDip * pxPerDip);
			int intervalWidthDip = (int) (intervalWidthPx / 2);
			childAt.setPadding(intervalWidthDip, 0, intervalWidthDip, 0);
			((RecyclerView) childAt).setClipToPadding(false);
		}
		homePopupVpViewPager.setPageTransformer(new ScalePage2Transformer());
		CircleIndicatorV2 indicatorV2 = inflate.findViewById(R.id.homePopupIvIndicator);
		indicatorV2.setViewPager(homePopupVpViewPager);
		// This must come after the adapter is created, because bindResource writes into it. It
		// binds whatever setCheckInfo stored before the view existed.
		bindData(mCheckInfo);
		startInAnimator();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// The key listener routes the back key to onKey below.
			dialog.setOnKeyListener(this);
		}
		isViewCreated = true;
		// Registers for event type 52, which onNotify handles. onDestroyView removes the
		// registration.
		EventProxy.addEventListener(this, 52);
		return inflate;
	}

	private void startInAnimator() {
		inAnimator(rootView, controlView, 0.8f, true, clickListener);
	}

	/**
	 * Runs only while the activity is alive and check-in data is present, and it requests day
	 * getDays() + 1. onFailed is empty, so a failed request leaves the popup as it was.
	 */
	private void checkIn() {
		FragmentActivity activity = getActivity();
		if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
			if (mCheckInfo != null) {
				new CheckInData(activity).checkIn(mCheckInfo.getDays() + 1, new CheckInData.ICheckInListener() {
					@Override
					public void onSuccess(int code, CheckInResponseInfo info) {
						homePopupAdapter.onCheckedIn();
						if (checkInListener != null) {
							checkInListener.onCheckInResult(true);
						}
						String message = info.getMessage();
						String resourceRewardLink = info.getResourceRewardLink();
						// The dialog, which opens the reward link, appears only when both link and
						// message are non-empty. A message without a link falls back to a plain
						// hint, and a missing message shows nothing.
						if (!TextUtils.isEmpty(resourceRewardLink) && !TextUtils.isEmpty(message)) {
							DialogHint.make(DialogConfig.Type.Cancelable,
											1,
											activity,
											message,
											R.string.sign_in_now_use_reward,
											() -> {
												new WebIntent.Builder(activity).setData(resourceRewardLink).build().show();
											},
											R.string.sign_in_later_use_reward,
											null)
									.show();
						} else {
							if (!TextUtils.isEmpty(message)) {
								ImmersiveHint.make(ImmersiveConfig.Type.Hint, activity, message).show();
							}
						}
						// With more than one page, the popup moves to the second page. A single
						// page closes the popup.
						if (homePopupAdapter.getItemCount() > 1) {
							homePopupVpViewPager.setCurrentItem(1);
						} else {
							dismiss();
						}
					}

					@Override
					public void onFailed(int code, String errorMessage) {

					}
				});
			}
		}
	}

	/**
	 * Skips binding when the fragment is detached or the data is null.
	 */
	private void bindData(CheckInInfo checkInfo) {
		if (!isDetached() && checkInfo != null) {
			bindResource(checkInfo, true);
		}
	}

	/**
	 * When setPage is true, the day is already checked and there are two or more pages, the pager
	 * jumps without animation to a random page other than the first. nextInt(itemCount - 1) + 1
	 * covers 1 to itemCount - 1. For example, 4 pages give 1, 2 or 3, and 2 pages always give 1.
	 */
	private void bindResource(CheckInInfo checkInfo, boolean setPage) {
		mCheckInfo = checkInfo;
		homePopupAdapter.setData(mCheckInfo);
		int itemCount = homePopupAdapter.getItemCount();
		if (setPage && mCheckInfo.isChecked() && itemCount > 1) {
			int position;
			if (itemCount > 2) {
				position = new Random().nextInt(itemCount - 1);
			} else {
				position = 0;
			}
			homePopupVpViewPager.setCurrentItem(position + 1, false);
		}
	}

	/**
	 * Before the view exists it only stores the data. Afterwards it rebinds with setPage false, so
	 * the current page is kept.
	 */
	public void refreshCache(CheckInInfo checkInfo) {
		if (isViewCreated) {
			bindResource(checkInfo, false);
		} else {
			setCheckInfo(checkInfo);
		}
	}

	/**
	 * Must be called before closing for the out-animation to target these coordinates.
	 */
	public void init(int outX, int outY) {
		this.outX = outX;
		this.outY = outY;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hides the root immediately, then animates out. Returning true consumes the back key,
			// and other keys return false so the dialog handles them.
			rootView.setAlpha(0.0f);
			outAnimator(rootView, controlView, outX, outY);
			return true;
		}
		return false;
	}

	public void setCheckInListener(IOnCheckInListener checkInListener) {
		this.checkInListener = checkInListener;
	}

	public void setCheckInfo(CheckInInfo checkInfo) {
		mCheckInfo = checkInfo;
	}

	@Override
	public void dismiss() {
		if (checkInListener != null) {
			checkInListener.onDismiss();
		}
		super.dismiss();
	}

	@Override
	public int providePriority() {
		return 150;
	}

	@Override
	public void onNotify(Object originalData, int dataType, Object... args) {
		if (dataType == 52) {
			// Posting to rootView defers the adapter update to the view's message queue. The null
			// check covers a notification arriving before the adapter exists.
			rootView.post(() -> {
				if (homePopupAdapter != null) {
					homePopupAdapter.updateVip();
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the field only if it still points to this fragment, so a newer shown instance
		// stays tracked.
		if (mShowingInstance != null && mShowingInstance.get() == this) {
			mShowingInstance = null;
		}
		EventProxy.removeEventListener(this);
	}

	@Override
	public void show() {
		// Recorded before super.show, so the static helpers see this instance as soon as showing
		// begins.
		mShowingInstance = new WeakReference<>(this);
		super.show();
	}
}
