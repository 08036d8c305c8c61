/*
 * Shows a centered, cancelable dialog for one gold coin award: the gold the user still lacks, the
 * award name and its image. Tapping the image, or the background shown when the image fails to
 * load, asks GoldCoinGiftModel for the decoration's details. The model calls back into this class,
 * which opens the preview screen that matches the decoration's type and then closes itself. The
 * host activity is held weakly, and showing, clicking and the callback each first check that it
 * still exists and is not finishing. DialogHint drives the dialog through show, dismiss,
 * isShowing, provideActivity and a fixed priority.
 */
package com.pelnoren.chunk.controller.activity.gold.get;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewCarActivity;
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewChatBubbleActivity;
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewHomeProfileActivity;
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewInMicQueueActivity;
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewOnMicQueueActivity;
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewPanelActivity;
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewPendantActivity;
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewUnknownTypeActivity;
import com.pelnoren.chunk.controller.activity.gold.info.DressEffectInfo;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinAwardsEntity;
import com.pelnoren.chunk.controller.activity.users.dress.v3.DressContract2;
import com.pelnoren.chunk.model.user.dress.BaseInfo;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class GoldCoinGiftDialog implements DialogHint.BizarreTypeDialog, GoldCoinGiftModel.IModelDataCallback, DialogHint.AutoPriorityProvider{

    private final Dialog mDialog;
    private final GoldCoinGiftModel mGoldCoinGiftModel;
    /**
     * Held weakly so an open dialog or a pending request does not keep the activity alive. Every
     * use reads it again and stops if it is null.
     */
    private final WeakReference<Activity> mActivity;
    private final GoldCoinAwardsEntity mGoldCoinAwardsEntity;

    public GoldCoinGiftDialog(FragmentActivity activity, GoldCoinAwardsEntity goldCoinAwardsEntity, int user_gold) {
        super();
        mActivity = new WeakReference<Activity>(activity);
        mDialog = new Dialog(activity, R.style.CustomDialogFragmentWithClipBoard);
        mDialog.setContentView(R.layout.gold_gift_layout);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mDialog.getWindow();
        // The window can be null. In that case the dialog keeps the style's default placement
        // instead of being centered and sized to its content's height.
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.gravity = Gravity.CENTER;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(params);
        }
        if(goldCoinAwardsEntity != null){
            // This is the award's gold minus the user's gold, for example 500 - 320 = 180. When
            // the user already has at least as much, the result is zero or negative and the
            // layout's own text is left in place.
            int gold = goldCoinAwardsEntity.getGold() - user_gold;
            if(gold > 0){
                BaseTextView goldNumberView = (BaseTextView) mDialog.findViewById(R.id.goldNumberView);
                goldNumberView.setText(String.valueOf(gold));
            }

            BaseTextView shopNameView = (BaseTextView) mDialog.findViewById(R.id.shopNameView);
            shopNameView.setText(goldCoinAwardsEntity.getName());
            ImageView iconView = (ImageView) mDialog.findViewById(R.id.iconView);
            // Both views start hidden, and the image load result reveals exactly one of them: the
            // icon on success, the fallback background on failure. A cancelled load leaves both
            // hidden.
            iconView.setVisibility(View.INVISIBLE);
            ImageView shopWishGoodsNameBg2View = (ImageView) mDialog.findViewById(R.id.shopWishGoodsNameBg2View);
            shopWishGoodsNameBg2View.setVisibility(View.INVISIBLE);
            // Both views share one listener so the details request can be made from whichever view
            // is visible. The field is set by its initializer before this constructor body runs,
            // so it is not null here.
            iconView.setOnClickListener(onBaseClickListener);
            shopWishGoodsNameBg2View.setOnClickListener(onBaseClickListener);
            ImageLoader.ins().displayImage(goldCoinAwardsEntity.getImage(), iconView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    iconView.setVisibility(View.INVISIBLE);
                    shopWishGoodsNameBg2View.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    iconView.setVisibility(View.VISIBLE);
                    shopWishGoodsNameBg2View.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            BaseTextView shopNameTagView = (BaseTextView) mDialog.findViewById(R.id.shopNameTagView);
        }
        // The model reports back to this instance. The award entity is stored after the views are
        // set up, but before any click can read it.
        mGoldCoinGiftModel = new GoldCoinGiftModel();
        mGoldCoinGiftModel.setIModelDataCallback(this);
        this.mGoldCoinAwardsEntity = goldCoinAwardsEntity;
    }

    @Override
    public void show() {
        Activity activity = mActivity.get();
        // The isShowing check stops a second show, and the activity check avoids showing on a
        // missing or finishing activity.
        if(activity != null && !activity.isFinishing() && !mDialog.isShowing()){
            mDialog.show();
        }
    }

    @Override
    public void dismiss() {
        if(mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return mDialog.isShowing();
    }


    /* ======================== DialogHint.AutoPriorityProvider ============================= */
    @Override
    public int providePriority() {
        // A constant priority reported to DialogHint through AutoPriorityProvider.
        return 150;
    }

    /* ======================== DialogHint.BizarreTypeDialog ============================= */
    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }

    final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            Activity activity = mActivity.get();
            // A click is ignored when the activity is gone or finishing, or when the dialog was
            // built without an award.
            if(activity == null || activity.isFinishing() || mGoldCoinAwardsEntity == null){
                return;
            }
            // The cast holds because the constructor only accepts a FragmentActivity, so the weak
            // reference always wraps one.
            mGoldCoinGiftModel.requestGet((FragmentActivity) activity, mGoldCoinAwardsEntity.getDecorationId(), mGoldCoinAwardsEntity.getAwardType());
        }
    };

    /* ======================== GoldCoinGiftModel.IModelDataCallback ============================= */
    @Override
    public void requestGetFirstTimeSuccess(BaseInfo baseInfo, DressEffectInfo dressEffectInfo, int kdNum, int exchangeKdNum) {
        Activity activity = mActivity.get();
        if(activity != null && !activity.isFinishing()){
            // The type comes from the decoration first. The effect's type is used only when the
            // decoration type is null or empty. If both are empty, no preview opens, but the
            // dialog still closes.
            String dressType = "";
            if(baseInfo != null){
                dressType = baseInfo.getType();
            }
            if(TextUtils.isEmpty(dressType) && dressEffectInfo != null){
                dressType = dressEffectInfo.getType();
            }
            if(!TextUtils.isEmpty(dressType)) {
                // The tab index picks the preview screen. Each case checks only the info objects
                // its screen reads: the pendant case needs both, the two mic queue cases need only
                // the effect id, and the rest need only the decoration.
                switch (DressContract2.Utils.convertOlbTabs(dressType)){
                    case 0:
                        if(baseInfo != null)  {
                            PreviewCarActivity.open(activity, baseInfo.getDecorationId(), baseInfo.getIntro());
                        }
                        break;
                    case 1:
                        if(dressEffectInfo != null && baseInfo != null) {
                            PreviewPendantActivity.open(activity, baseInfo.getSliceImage(), baseInfo.getIntro(), dressEffectInfo.getEffectId());
                        }
                        break;
                    case 2:
                        if(baseInfo != null) {
                            PreviewPanelActivity.open(activity, baseInfo.getSliceImage(), baseInfo.getIntro(), baseInfo.hasEffect(),baseInfo.getDecorationId());
                        }
                        break;
                    case 3:
                        if(dressEffectInfo != null) {
                            PreviewOnMicQueueActivity.open(activity, dressEffectInfo.getEffectId(), true);
                        }
                        break;
                    case 4:
                        if(dressEffectInfo != null) {
                            PreviewInMicQueueActivity.open(activity, dressEffectInfo.getEffectId(), true);
                        }
                        break;
                    case 5:
                        if(baseInfo != null) {
                            PreviewChatBubbleActivity.open(activity, baseInfo.getDecorationId(), baseInfo.getIntro());
                        }
                        break;
                    case 6:
                        if(baseInfo != null) {
                            PreviewHomeProfileActivity.open(activity, baseInfo.getDecorationId(), baseInfo.getIntro());
                        }
                        break;
                    // Any index outside 0 to 6 opens the generic screen with just the intro text.
                    default:
                        //提示无法预览
                        if(baseInfo != null) {
                            PreviewUnknownTypeActivity.open(activity, baseInfo.getIntro());
                        }
                        break;
                }
            }
        }
        // Runs on every success callback, even when the activity is gone or no preview was opened.
        GoldCoinGiftDialog.this.dismiss();
    }

    @Override
    public void requestGetFailed(int errorCode, String msg) {
    }
}
