/*
 * Shows the dialog that follows a gold-coin purchase and lets the user wear the bought item
 * straight away. The static show builds the fragment, fills it through set, and passes it to
 * DialogHint for display. The fragment reports priority 150 and supplies its activity from a weak
 * reference. onCreateView picks one of two modes. In time-limited mode, where duration is positive
 * and bpItemId is non-empty, the send button uses the backpack item through DecorationData. In
 * plain mode, dressAtOnce asks BuySuccessModel to set the dress, and the result comes back through
 * onRequestUseSucceed. Closing notifies the dismiss listener, and showPutInBackpackToast decides
 * whether dismiss shows the backpack hint.
 */
package com.pelnoren.chunk.controller.activity.gold.buy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.gold.OnDialogDismissListener;
import com.pelnoren.chunk.controller.activity.gold.info.DressEffectInfo;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;
import com.pelnoren.chunk.controller.activity.users.dress.v3.DressContract2;
import com.pelnoren.chunk.model.DecorationData;
import com.pelnoren.chunk.model.user.backpack.BackpackUseItemEntity;
import com.pelnoren.chunk.model.user.dress.BaseInfo;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class BuySuccessDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider, BuySuccessModel.IModelDataCallback {
    private static final String TAG = "BuySuccessDialog";

    /**
     * Receives close requests and the tip type after a successful dress, and also gets the
     * Dialog's own dismiss events.
     */
    private OnDialogDismissListener onDismissListener;
    private BaseTextView sendView;

    private GoldCoinProductDetailEntity mGoldCoinProductDetailEntity;
    private BaseInfo mBaseInfo;
    /**
     * Backpack item id, which together with a positive duration switches the dialog into
     * time-limited mode.
     */
    private String bpItemId;
    private int duration;
    private final BuySuccessModel mBuySuccessModel;
    /**
     * provideActivity reads this reference, and show() skips display once it yields null or a
     * finishing activity.
     */
    private WeakReference<FragmentActivity> mActRef;

    /**
     * Starts true, so a dismiss that did not go through close(false) still tells the user the
     * limited-time item went to the backpack.
     */
    private boolean showPutInBackpackToast = true;

    /**
     * The send button wears the item in whichever mode is active. Every other registered view
     * (root, content area, putInView) closes with the backpack hint enabled. In plain mode
     * dressAtOnce only starts the request before closing without the hint.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.sendView) {
                if (!TextUtils.isEmpty(bpItemId) && duration > 0) {
                    useAndDress();
                } else {
                    dressAtOnce();
                    close(false);
                }

            } else {
                close(true);
            }

        }
    };

    /**
     * The model is created here and this dialog registers as its callback, so requestSetDress
     * results reach onRequestUseSucceed.
     */
    public BuySuccessDialog() {
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoardSupportInput);
        setCancelable(true);
        mBuySuccessModel = new BuySuccessModel();
        mBuySuccessModel.setIModelDataCallback(this);
    }

    /**
     * Passing true lets dismiss show the backpack hint. Passing false is used once the item is
     * being worn. This method does not dismiss the dialog itself; it only notifies the listener.
     */
    private void close(boolean isSetPutInBackpackToastLocked) {
        this.showPutInBackpackToast = isSetPutInBackpackToastLocked;
        if (onDismissListener != null) {
            onDismissListener.onDismiss(getDialog());
        }
    }

    /**
     * Takes the type from mBaseInfo first, then from the product's DressEffectInfo, and returns
     * silently when both are empty. mBaseInfo is only set in onCreateView, so before the view
     * exists only the effect info can supply the type. If the tab needs mBaseInfo or effect info
     * and it is null, no request is sent.
     */
    private void dressAtOnce() {
        if (mBuySuccessModel != null) {
            String subProductType = "";
            if (mBaseInfo != null) {
                subProductType = mBaseInfo.getType();
            }
            if (TextUtils.isEmpty(subProductType)) {
                DressEffectInfo dressEffectInfo = mGoldCoinProductDetailEntity.getDressEffectInfo();
                if (dressEffectInfo != null) {
                    subProductType = dressEffectInfo.getType();
                }
            }
            if (TextUtils.isEmpty(subProductType)) {
                return;
            }
            int olbType = DressContract2.Utils.convertOlbTabs(subProductType);

            // Tabs 3 and 4 are mic animations identified by effect id; the others use the decoration id
            switch (olbType) {
                case 0:
                case 1:
                case 2:
                case 5:
                case 6:
                    if (mBaseInfo != null) {
                        int decorationId = mBaseInfo.getDecorationId();
                        mBuySuccessModel.requestSetDress(getActivity(), olbType, decorationId);
                    }
                    break;
                case 3:
                case 4:
                    if (mGoldCoinProductDetailEntity != null) {
                        DressEffectInfo dressEffectInfo = mGoldCoinProductDetailEntity.getDressEffectInfo();
                        if (dressEffectInfo != null) {
                            int effectId = dressEffectInfo.getEffectId();
                            mBuySuccessModel.requestSetDress(getActivity(), olbType, effectId);
                        }
                    }
                    break;
                default:
                    ToastUtils.showText(R.string.hyperlink_not_supported);
                    break;
            }
        }
    }

    /**
     * Runs only when checkRun accepts the activity. On success it stores the returned decoration
     * as the one in use and closes without the backpack hint. On failure it shows the server
     * message and leaves the dialog open.
     */
    private void useAndDress() {
        FragmentActivity context = getActivity();
        if (checkRun(context)) {
            DecorationData decorationData = new DecorationData();
            decorationData.requestUseDecoration(context, bpItemId, 1, 1, new DecorationData.IUseDecorationListener() {
                @Override
                public void onRequestUseBackpackDecorationSucceed(BackpackUseItemEntity backpackUseItemEntity) {
                    ToastUtils.showText(R.string.back_pack_limit_time_dress_dress_success);
                    BaseUserConfig.ins().updateUsingDressInfo(backpackUseItemEntity.getDecoration());
                    close(false);
                }

                @Override
                public void onRequestUseBackpackDecorationFailed(int errCode, String message) {
                    ToastUtils.showText(message);
                }
            });
        }
    }

    /**
     * Returns null without creating anything when the activity is null or finishing; otherwise
     * returns the DialogHint that was asked to show the fragment.
     */
    public static DialogHint show(FragmentActivity activity, GoldCoinProductDetailEntity goldCoinProductDetailEntity, String bpItemId, int duration, OnDialogDismissListener onDialogDismissListener) {
        DialogHint dialogHint = null;
        if (activity != null && !activity.isFinishing()) {
            BuySuccessDialog dialog = new BuySuccessDialog();
            dialog.set(activity, goldCoinProductDetailEntity, bpItemId, duration, onDialogDismissListener);
            dialogHint = DialogHint.make(dialog);
            dialogHint.show();
        }
        return dialogHint;
    }

    /**
     * Must run before onCreateView, which reads every field stored here.
     */
    private void set(FragmentActivity activity, GoldCoinProductDetailEntity goldCoinProductDetailEntity, String bpItemId, int duration, OnDialogDismissListener onDialogDismissListener) {
        this.mActRef = new WeakReference<>(activity);
        this.mGoldCoinProductDetailEntity = goldCoinProductDetailEntity;
        this.bpItemId = bpItemId;
        this.duration = duration;
        this.onDismissListener = onDialogDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mBaseInfo is filled here from the product entity, and dressAtOnce and
        // onRequestUseSucceed read it later.
        View view = inflater.inflate(R.layout.buy_buyccess_layout, container, false);
        sendView = (BaseTextView) view.findViewById(R.id.sendView);
        if (mGoldCoinProductDetailEntity != null) {
            mBaseInfo = mGoldCoinProductDetailEntity.getDressInfo();
            GoldCoinProductsEntity goldCoinProductsEntity = mGoldCoinProductDetailEntity.getGoldCoinProductsEntity();
            if (goldCoinProductsEntity != null) {
                ImageView productImageView = (ImageView) view.findViewById(R.id.imageView);
                ImageLoader.ins().displayImage(goldCoinProductsEntity.getImage(), productImageView);
            }

            // Same mode test as the click handler and dismiss, so the labels and the send action
            // always agree.
            if (duration > 0 && !TextUtils.isEmpty(bpItemId)) {
                TextView limitTimeFlag = (TextView) view.findViewById(R.id.limitTimeFlag);
                if (limitTimeFlag != null) {
                    limitTimeFlag.setVisibility(View.VISIBLE);
                    // The duration is formatted into the day string; for example, 7 produces the
                    // limit_time_day2 text for seven days.
                    String text = limitTimeFlag.getContext().getString(R.string.limit_time_day2, duration);
                    limitTimeFlag.setText(text);
                }
                TextView putInView = (TextView) view.findViewById(R.id.putInView);
                if (putInView != null) {
                    putInView.setVisibility(View.VISIBLE);
                    putInView.setOnClickListener(onBaseClickListener);
                }
                sendView.setText(R.string.back_pack_limit_time_dress_use_and_dress);
            } else {
                sendView.setText(R.string.dress_use_immediately);
            }

        }
        // The root and content views also close with the backpack hint, because they fall into the
        // else branch of the click handler.
        view.setOnClickListener(onBaseClickListener);
        sendView.setOnClickListener(onBaseClickListener);
        View contentView = view.findViewById(R.id.contentView);
        contentView.setOnClickListener(onBaseClickListener);

        // getDialog may still be null at this point. When it is not, the Dialog's own dismiss is
        // forwarded to the same listener that close uses.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(dialog);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Showing after the activity saved its state makes FragmentManager throw
     * IllegalStateException, which is swallowed here so the dialog is simply not shown.
     */
    @Override
    public void show() {
        try {
            FragmentActivity activity = provideActivity();
            if (activity != null && !activity.isFinishing()) {
                show(activity.getSupportFragmentManager(), TAG);
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * The hint needs both the flag and time-limited mode, so plain mode never shows it.
     * dismissAllowingStateLoss avoids the exception a normal dismiss raises after state is saved,
     * and any other exception is ignored.
     */
    @Override
    public void dismiss() {
        if (showPutInBackpackToast && !TextUtils.isEmpty(bpItemId) && duration > 0) {
            ToastUtils.showText(R.string.back_pack_limit_time_put_in_backpack_hint);
        }

        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Reports whether the host activity is attached and still running, not whether the dialog
     * window is visible.
     */
    @Override
    public boolean isShowing() {

        FragmentActivity activity = this.getActivity();
        return activity != null && !activity.isFinishing();
    }

    @Override
    public FragmentActivity provideActivity() {
        return mActRef.get();
    }

    @Override
    public int providePriority() {
        return 150;
    }

    /**
     * The model calls this with the tab index it parsed. The method records mBaseInfo as the dress
     * in use, passes the tab to the listener's showTips, then dismisses.
     */
    @Override
    public void onRequestUseSucceed(int type) {
        if (mBaseInfo != null) {
            BaseUserConfig.ins().updateUsingDressInfo(mBaseInfo);
        }
        ToastUtils.showText(R.string.back_pack_limit_time_dress_dress_success);
        if (onDismissListener != null) {
            onDismissListener.showTips(type);
        }
        dismiss();
    }

    @Override
    public void onRequestUseFailed() {

    }
}
