/*
 * Shows an image dialog in one of two ways and queues it through DialogHint with a fixed priority.
 * Built with BaseInfo and DressEffectInfo, its use button stores the item in BaseUserConfig and
 * asks GetSuccessModel to apply it on the server. The model's success callback shows a toast,
 * passes the applied tab to the dismiss listener and closes the dialog. Built without them, it
 * shows only a confirm button and a tip formatted with exchangeKdNum. The activity is held weakly,
 * and dismissal is forwarded to an OnDialogDismissListener.
 */
package com.pelnoren.chunk.controller.activity.gold.get;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.gold.OnDialogDismissListener;
import com.pelnoren.chunk.controller.activity.gold.info.DressEffectInfo;
import com.pelnoren.chunk.controller.activity.users.dress.v3.DressContract2;
import com.pelnoren.chunk.model.user.dress.BaseInfo;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class GetSuccessDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog, GetSuccessModel.IModelDataCallback, DialogHint.AutoPriorityProvider {

    private static final String TAG = "BuySuccessDialog";

    /**
     * Weak, so a queued dialog does not keep the activity alive; provideActivity returns null once
     * the activity is gone.
     */
    private WeakReference<FragmentActivity> mActRef;
    private String image;

    private View mRootView;
    private BaseTextView useView;

    private OnDialogDismissListener mOnDismissListener;
    private DressEffectInfo mDressEffectInfo;
    private BaseInfo mBaseInfo;
    private int kdNum;
    private int exchangeKdNum;
    private View contentView;
    private BaseTextView tipsView;
    /**
     * True only for the BaseInfo variant; onCreateView uses it to pick the button text and whether
     * the tip is shown.
     */
    private boolean needTips = false;

    /**
     * Created per dialog in the constructor with this dialog as its callback, so results of the
     * apply request come back to onRequestUseSucceed and onRequestUseFailed.
     */
    private final GetSuccessModel mGetSuccessModel;

    public GetSuccessDialog() {
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoardSupportInput);
        setCancelable(true);
        mGetSuccessModel = new GetSuccessModel();
        mGetSuccessModel.setIModelDataCallback(this);
    }

    /**
     * Builds and queues the BaseInfo variant; it returns null without showing anything when the
     * activity is null or finishing.
     */
    public static DialogHint show(FragmentActivity act, String image, BaseInfo baseInfo, DressEffectInfo info, int kdNum, int exchangeKdNum, OnDialogDismissListener onDismissListener) {
        DialogHint dialogHint = null;
        if (null != act && !act.isFinishing()) {
            GetSuccessDialog getSuccessDialog = new GetSuccessDialog();
            getSuccessDialog.set(act, image, baseInfo, info, kdNum, exchangeKdNum,onDismissListener);
            dialogHint = DialogHint.make(getSuccessDialog);
            dialogHint.show();
        }
        return dialogHint;
    }

    /**
     * Variant with no item to apply, so the use button only dismisses because mBaseInfo is null.
     */
    public static DialogHint show(FragmentActivity act, String image, int kdNum, int exchangeKdNum, OnDialogDismissListener onDismissListener) {
        DialogHint dialogHint = null;
        if (null != act && !act.isFinishing()) {
            GetSuccessDialog getSuccessDialog = new GetSuccessDialog();
            getSuccessDialog.set(act, image, kdNum, exchangeKdNum, onDismissListener);
            dialogHint = DialogHint.make(getSuccessDialog);
            dialogHint.show();
        }
        return dialogHint;
    }

    /**
     * Clears mBaseInfo and mDressEffectInfo, which leaves the use button with nothing to apply.
     */
    private void set(FragmentActivity act, String image, int kdNum, int exchangeKdNum, OnDialogDismissListener onDismissListener) {
        this.mActRef = new WeakReference<>(act);
        this.image = image;
        this.mBaseInfo = null;
        this.mDressEffectInfo = null;
        this.kdNum = kdNum;
        this.exchangeKdNum = exchangeKdNum;
        this.mOnDismissListener = onDismissListener;
        this.needTips = false;
    }

    private void set(FragmentActivity act, String image, BaseInfo baseInfo, DressEffectInfo info, int kdNum, int exchangeKdNum, OnDialogDismissListener onDismissListener) {
        this.mActRef = new WeakReference<>(act);
        this.image = image;
        this.mOnDismissListener = onDismissListener;
        this.mDressEffectInfo = info;
        this.mBaseInfo = baseInfo;
        this.kdNum = kdNum;
        this.exchangeKdNum = exchangeKdNum;
        this.needTips = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.get_success_layout, container, false);
        // With a null image the image view keeps its layout content.
        if (image != null) {
            ImageView imageView = mRootView.findViewById(R.id.imageView);
            ImageLoader.ins().displayImage(image, imageView);
        }
        useView = mRootView.findViewById(R.id.useView);
        useView.setOnClickListener(onBaseClickListener);
        tipsView = mRootView.findViewById(R.id.tipsView);
        contentView = mRootView.findViewById(R.id.contentView);
        // rootView dismisses on tap; contentView also gets the listener but matches no branch, so
        // taps inside the content are consumed instead of reaching rootView and closing the
        // dialog.
        mRootView.findViewById(R.id.rootView).setOnClickListener(onBaseClickListener);
        mRootView.findViewById(R.id.contentView).setOnClickListener(onBaseClickListener);
        // The BaseInfo variant keeps the layout's button text and hides the tip; the other sets
        // the confirm text and shows the tip with exchangeKdNum as its single format argument.
        if (needTips) {
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
            if (tipsView != null) {
                tipsView.setVisibility(View.GONE);
            }
        } else {
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
            useView.setText(R.string.confirm);
            if (tipsView != null) {
                tipsView.setText(String.format(getString(R.string.you_already_have_automatic_change), exchangeKdNum));
                tipsView.setVisibility(View.VISIBLE);
            }
        }
        return mRootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // The use button applies an item only when mBaseInfo is set, rootView dismisses, and
            // other ids do nothing.
            int viewId = v.getId();
            if (viewId == R.id.useView) {
                if (mBaseInfo != null) {
                    BaseUserConfig.ins().updateUsingDressInfo(mBaseInfo);
                    if (mGetSuccessModel != null){
                        // Takes the type from mBaseInfo and falls back to mDressEffectInfo when it
                        // is empty; a null type returns before dismiss and leaves the dialog open.
                        String type = mBaseInfo.getType();
                        if (TextUtils.isEmpty(type)){
                            if (mDressEffectInfo != null){
                                type = mDressEffectInfo.getType();
                            }
                        }
                        if (type == null){
                            return;
                        }
                        // Tabs 0, 1, 2, 5 and 6 send the decoration id, and tabs 3 and 4 send the
                        // effect id; any other tab sends no request but still dismisses.
                        int tab = DressContract2.Utils.convertOlbTabs(type);
                        switch (tab) {
                            case 0:
                            case 1:
                            case 2:
                            case 5:
                            case 6:
                                if (mBaseInfo != null){
                                    int decorationId = mBaseInfo.getDecorationId();
                                    mGetSuccessModel.requestSetDress(getActivity(), tab, decorationId);
                                }
                                break;
                            case 3:
                            case 4:
                                if (mDressEffectInfo != null){
                                    int effectId = mDressEffectInfo.getEffectId();
                                    mGetSuccessModel.requestSetDress(getActivity(), tab, effectId);
                                }
                                break;
                        }
                    }
                }
                // Dismisses right after starting the request; onRequestUseSucceed later calls
                // dismiss again, and the override swallows any exception from that.
                dismiss();
            } else if (viewId == R.id.rootView) {
                dismiss();
            }
        }
    };

    @Override
    public void show() {
        // Shows through the activity in mActRef rather than getActivity, because the fragment is
        // not attached yet.
        try {
            FragmentActivity act = provideActivity();
            if (null != act && !act.isFinishing()) {
                FragmentManager fragmentManager = act.getSupportFragmentManager();
                show(fragmentManager, TAG);
            }
        } catch (IllegalStateException e) {
            //页面状态已保存时展示会抛出异常，忽略
        }

    }

    @Override
    public void dismiss() {
        // Allows state loss and ignores every exception, so dismissing after the state is saved,
        // or dismissing twice, does not throw.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isShowing() {
        FragmentActivity act = getActivity();
        return null != act && !act.isFinishing();
    }

    @Override
    public FragmentActivity provideActivity() {
        return mActRef.get();
    }

    @Override
    public int providePriority() {
        return 150;
    }

    @Override
    public void onRequestUseSucceed(int tab) {
        ToastUtils.showText(R.string.costume_has_been_used_successfully);
        if (mOnDismissListener != null){
            mOnDismissListener.showTips(tab);
        }
        dismiss();
    }

    @Override
    public void onRequestUseFailed() {
    }
}
