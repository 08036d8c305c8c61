/*
 * Shows a newcomer gift package in a dialog with three panels (loading, content, retry), of which
 * the helper methods keep exactly one visible. There are two ways in. The no-arg constructor
 * followed by init() supplies the package up front; the view then loads its background image and
 * animates in. The link constructor instead fetches the package by packId through HomeData, and
 * the callback feeds the response into init(). Tapping pay starts ShopPayActivity for a result,
 * and an OK result reports the payment, clears the cached novice info, notifies the listener and
 * opens a completion dialog.
 */
package com.pelnoren.chunk.controller.activity.gift;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListenerComplete;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.PriceUtil;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.chunk.controller.activity.users.shop.ShopPayActivity;
import com.pelnoren.chunk.model.gift.NoviceInfo;
import com.pelnoren.chunk.model.gift.PackageData;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.gift.PackagePayInfo;
import com.pelnoren.chunk.model.home.HomeData;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

public class NewcomerPackageDialogFragment extends BaseGiftDialogFragment implements HomeData.IOnRequestGiftPackageListener {
    private String[] payVendors;
    /**
     * The package being offered. While it is null, loadingComplete and the pay click return early,
     * and onSuccess dismisses.
     */
    private NoviceInfo mNoviceInfo;
    private String currencySymbol;
    private View rootView;
    private View llControlView;
    private View inflate;
    private View mLoadSuccess, mLoadFail, mLoading;
    private View iv_content_loading;
    private ObjectAnimator objectAnimator;

    /**
     * Created by init() only when novice info is present. onActivityResult needs it to be non-null
     * before it does any success handling.
     */
    private PackageData mPackageData;

    /**
     * Request code for ShopPayActivity, matched again in onActivityResult.
     */
    private static final int PAY_CODE = 10001;

    /**
     * Together with outY, the target passed to outAnimator when the non-link dialog closes.
     * onSuccess carries the current values through init() unchanged.
     */
    private int outX;
    private int outY;
    private String roomId;
    private int packSource;
    private boolean isFromLink = false;
    private int packId;
    private HomeData homeData;

    public NewcomerPackageDialogFragment() {

    }

    /**
     * The link path. Nothing is known about the package yet, so mNoviceInfo stays null until
     * onSuccess calls init(), and onCreateView takes the fetch branch.
     */
    public NewcomerPackageDialogFragment(FragmentActivity context, int packId) {
        setActivity(context);
        this.packId = packId;
        isFromLink = true;
    }

    /**
     * A weak reference, so the static field does not keep a destroyed fragment alive. show() sets
     * it, and onDestroyView clears it only while it still points to that instance.
     */
    private static WeakReference<NewcomerPackageDialogFragment> mShowingInstance;

    /**
     * Returns true only when the reference still resolves and that instance reports isShowing(). A
     * reference whose fragment has been collected is dropped here.
     */
    public static boolean isAnyInstanceShowing() {
        NewcomerPackageDialogFragment instance = null;
        if (mShowingInstance != null) {

            instance = mShowingInstance.get();
            if (instance == null) {
                mShowingInstance = null;
            }
        }

        return instance != null && instance.isShowing();
    }

    private IGiftBuyStateListener mIGiftBuyState;

    /**
     * Stores the listener whose onBuySucceed runs after a successful purchase.
     */
    void setActivity(FragmentActivity context, IGiftBuyStateListener listener) {
        super.setActivity(context);
        mIGiftBuyState = listener;
    }

    /**
     * Copies every argument, whether or not noviceInfo is null, so a later call overwrites the
     * earlier state.
     */
    public void init(String currencySymbol, String[] payVendors, NoviceInfo noviceInfo, int outX, int outY, String roomId, int packSource) {
        this.currencySymbol = currencySymbol;
        this.payVendors = payVendors;
        this.mNoviceInfo = noviceInfo;
        this.outX = outX;
        this.outY = outY;
        this.roomId = roomId;
        this.packSource = packSource;
        if (noviceInfo != null) {
            int noviceId = noviceInfo.getPackId();
            mPackageData = new PackageData();

            // The open is reported only when roomId is null or empty, since TextUtils.isEmpty
            // treats both the same way.
            if (TextUtils.isEmpty(roomId)) {
                mPackageData.reportOpenPackages(provideActivity().getApplicationContext(), noviceId, roomId, packSource);
            }
        }
    }

    /**
     * Inflates a fresh layout on each call and wires the close and retry clicks before choosing
     * between the preset path and the link path.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        supportStatusBar(false);
        inflate = getLayoutInflater().inflate(R.layout.newcomer_package_layout, null);
        mLoadSuccess = inflate.findViewById(R.id.fl_content_success);
        mLoadFail = inflate.findViewById(R.id.fl_content_fail);
        mLoadFail.setOnClickListener(onBaseClickListener);
        mLoading = inflate.findViewById(R.id.fl_content_loading);
        iv_content_loading = inflate.findViewById(R.id.iv_content_loading);
        llControlView = inflate.findViewById(R.id.ll_control_view);
        inflate.findViewById(R.id.gift_close).setOnClickListener(onBaseClickListener);
        if (!isFromLink) {
            // Without novice info the bare layout is returned early, which also skips installing
            // the back-key listener below.
            if (mNoviceInfo == null)
                return inflate;

            if (TextUtils.isEmpty(mNoviceInfo.getBackground())) dismiss();
            // The content panel is shown before the image arrives. loadingComplete fills it in and
            // runs the entrance animation.
            showSuccessView();
            ImageLoader.ins().loadImage(mNoviceInfo.getBackground(), new ImageLoadingListenerComplete() {

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On the preset path, a failed or cancelled image load closes the dialog,
                    // because this path has no retry panel flow.
                    dismiss();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadingComplete(loadedImage, inflate);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    dismiss();
                }

            });
        } else {
            // On this path loadingComplete skips inAnimator, so the control view is made visible
            // here instead.
            llControlView.setVisibility(View.VISIBLE);
            // HomeData is built once and reused across retries, with this fragment as its result
            // listener.
            if (homeData == null) {
                homeData = new HomeData(getActivity());
                homeData.setOnRequestGiftPackageListener(this);
            }
            requestData();
        }

        Dialog dialog = getDialog();
        // Back presses are routed to onKey, which mirrors the close button.
        if (dialog != null) dialog.setOnKeyListener(this);

        return inflate;
    }

    /**
     * Also used by the retry panel's click, so every retry restarts the loading animation and
     * requests the same packId again.
     */
    private void requestData() {
        showLoadingView();
        homeData.requestPackNovice(String.valueOf(packId));
    }

    @Override
    public void onSuccess(PackageInfo packageInfo) {
        // Re-runs init() with the response while keeping outX, outY and roomId. packSource is
        // fixed to 5 here, and it then goes into the open report and the payment info.
        init(packageInfo.getCurrencySymbol(), packageInfo.getPayVendors(), packageInfo.getNoviceInfo(), outX, outY, roomId, 5);
        // mNoviceInfo was just replaced by init(). If the response carries no novice info, init()
        // leaves it null and there is nothing to draw, so the dialog is closed.
        if (mNoviceInfo == null) {
            dismiss();
            return;
        }
        ImageLoader.ins().loadImage(mNoviceInfo.getBackground(), new ImageLoadingListenerComplete() {

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Shows the retry panel, and tapping it refetches the package.
                showFailView();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showSuccessView();
                loadingComplete(loadedImage, inflate);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismiss();
            }

        });
    }

    @Override
    public void onFail(int code, String msg) {
        // These three codes close the dialog outright. Any other code shows the retry panel.
        if (code == 470003 || code == 470001 || code == 470004) {
            dismiss();
        } else {
            showFailView();
        }
    }

    /**
     * Builds the animator on first use and reuses it on later retries.
     */
    private void showLoadingView() {
        mLoadSuccess.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mLoadFail.setVisibility(View.GONE);
        if (objectAnimator == null) {
            objectAnimator = buildLoadingAnimation();
        }
        objectAnimator.start();
    }

    private void showSuccessView() {
        mLoadSuccess.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mLoadFail.setVisibility(View.GONE);
        if (objectAnimator != null) {
            // end() is needed because the animation repeats forever and would otherwise keep
            // running under the hidden loading panel.
            objectAnimator.end();
        }
    }

    private void showFailView() {
        mLoadSuccess.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mLoadFail.setVisibility(View.VISIBLE);
        if (objectAnimator != null) {
            objectAnimator.end();
        }
    }

    /**
     * Moves the loading image vertically from 0 to -18, then to 18, then back to 0 over 1500 ms,
     * and restarts indefinitely until end() is called.
     */
    private ObjectAnimator buildLoadingAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv_content_loading, getPropertyName(), 0, -18, 18, 0);
        animator.setDuration(1500);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static reference only if it is still this fragment, so a newer instance shown
        // since then stays tracked.
        if (mShowingInstance != null && mShowingInstance.get() == this)
            mShowingInstance = null;
        if (objectAnimator != null)
            objectAnimator.end();
    }


    /**
     * Binds the pay button, the background bitmap and the formatted price. It also stores the
     * container that the close animation moves.
     */
    private void loadingComplete(Bitmap bitmap, View rootView) {
        if (mNoviceInfo == null)
            return;
        View pay_view = rootView.findViewById(R.id.pay_view);
        pay_view.setOnClickListener(onBaseClickListener);
        StrokeTextView price_view = (StrokeTextView) rootView.findViewById(R.id.price_view);

        ImageView bg_view = (ImageView) rootView.findViewById(R.id.bg_view);
        bg_view.setImageBitmap(bitmap);

        price_view.setText(PriceUtil.getPriceAbbreviated(getActivity(), currencySymbol, mNoviceInfo.getPrice()));
        this.rootView = rootView.findViewById(R.id.rootView);
        // The entrance animation runs only on the preset path, starting from a 0.6f value passed
        // to the base class.
        if (!isFromLink)
            inAnimator(this.rootView, llControlView, 0.6f);
    }

    /**
     * Passes whether the package is time-limited to the completion dialog through its arguments.
     */
    private void payComplete() {
        NewcomerPackageCompleteDialogFragment dialog = new NewcomerPackageCompleteDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("showTimeLimitHint", mNoviceInfo.isEffectivenessProduct());
        dialog.setArguments(args);
        dialog.setActivity(getActivity());
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogFragment);
        dialog.setCancelable(true);
        DialogHint.make(dialog).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions are required: the matching request code, an OK result and a
        // non-null Intent. A purchase also needs the "platform_pay" extra.
        if (requestCode == PAY_CODE && data != null && resultCode == Activity.RESULT_OK) {
            String bundleId = data.getStringExtra("platform_pay");
            if (bundleId != null) {
                // When mPackageData was never created, nothing below runs: no report, no cache
                // clear, no listener call and no completion dialog.
                if (mPackageData != null) {
                    mPackageData.reportPaySucceed(getActivity(), bundleId, 1, packSource);
                    //如果购买成功,清除缓存信息
                    PackageInfo info = BaseUserConfig.ins().getPackageInfo();
                    if (info != null) {
                        info.emptyNoviceInfo();
                    }
                    if (mIGiftBuyState != null) mIGiftBuyState.onBuySucceed();
                    payComplete();
                }
            }
        }
    }

    /**
     * One listener handles the pay button, the close button and the retry panel, told apart by
     * view id.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.pay_view) {
                if (mNoviceInfo == null)
                    return;
                Intent intent = new Intent(getActivity(), ShopPayActivity.class);
                // The payment data comes from mNoviceInfo, and the result comes back through
                // onActivityResult with PAY_CODE.
                intent.putExtra("currency_pay_vendors", mNoviceInfo.paymentVendorsEntitiesArrays());

                JSONArray paymentVendorsOriginalData = mNoviceInfo.getPaymentVendorsOriginalData();
                if (paymentVendorsOriginalData != null) {
                    intent.putExtra("currency_pay_vendors_original_data", paymentVendorsOriginalData.toString());
                }
                intent.putExtra("pay_type", "pay_type_gift_package");
                PackagePayInfo packagePayInfo = new PackagePayInfo();
                packagePayInfo.setPackId(mNoviceInfo.getPackId());
                packagePayInfo.setName(mNoviceInfo.getName());
                packagePayInfo.setPackSource(packSource);
                packagePayInfo.setPackIdIndex(0);
                packagePayInfo.setUsdPrice(mNoviceInfo.getUsdPrice());
                packagePayInfo.setRoomId(roomId);
                packagePayInfo.setPrice(mNoviceInfo.getPrice());
                packagePayInfo.setProductCode(mNoviceInfo.getProductCode());
                packagePayInfo.setPackageType("pack_novice");
                packagePayInfo.setProductId(mNoviceInfo.getProductId());
                packagePayInfo.setCreditCardSupport(mNoviceInfo.getCreditCardSupport());
                packagePayInfo.setPayerMaxBarcodeEnabled(mNoviceInfo.getPayerMaxBarcodeEnabled());
                packagePayInfo.setPayerMaxEWalletEnabled(mNoviceInfo.getPayerMaxEWalletEnabled());
                packagePayInfo.setPayerMaxEBankEnabled(mNoviceInfo.getPayerMaxEBankEnabled());
                intent.putExtra("gift_package_info", packagePayInfo);
                intent.putExtra("currency_symbol", currencySymbol);
                startActivityForResult(intent, PAY_CODE);
            } else if (v.getId() == R.id.gift_close) {
                // The link path closes directly. The preset path plays the exit animation toward
                // outX and outY using the stored container.
                if (isFromLink)
                    dismiss();
                else
                    outAnimator(rootView, llControlView, outX, outY);
            } else if (v.getId() == R.id.fl_content_fail) {
                requestData();
            }
        }
    };

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes only the back key, handling it the same way as the close button. Other keys
        // return false so default handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFromLink) {
                dismiss();
            } else {
                outAnimator(rootView, llControlView, outX, outY);
            }
            return true;
        }
        return false;
    }

    @Override
    public void show() {
        // The reference is recorded before the base class shows the dialog, so
        // isAnyInstanceShowing can find this instance.
        mShowingInstance = new WeakReference<NewcomerPackageDialogFragment>(this);
        super.show();
    }

    private String getPropertyName() {
        return "translationY";
    }

    @Override
    public int providePriority() {
        return 250;
    }
}
