/*
 * Drives a dress-item preview screen: it reads the product entity and the flags "from",
 * "need_hide_wish" and "id" from the launching Intent, then either renders the passed entity at
 * once or fetches details through the model by productId. Fetched details come back through the
 * overridden model callbacks and are dispatched to a view method chosen by product type. Purchases
 * go through buyDress, and their results open either a success dialog or a recharge prompt.
 * onIViewReceivedIntent must run before onIViewCreated, because the latter reads fromTag and the
 * entity that the former stores, and needHideWish picks the custom model requests for both detail
 * and buy.
 */
package com.pelnoren.chunk.controller.activity.gold.dress;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.URLUtil;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.controller.activity.gold.OnDialogDismissListener;
import com.pelnoren.chunk.controller.activity.gold.buy.BuySuccessDialog;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.controller.activity.users.privacy.PrivacyActivity;
import com.pelnoren.chunk.model.user.dress.BaseInfo;
import com.pelnoren.party.R;

public class GoldDressPresenter extends GoldDressContract.IPresenter implements GoldDressContract.IModelDataCallback, GoldDressContract.IModelFrCallback {

    /**
     * Starts as the Intent's "info" extra and is replaced when fetched details arrive; every view
     * dispatch reads it.
     */
    private GoldCoinProductDetailEntity mGoldCoinProductDetailEntity;
    private String productId;
    /**
     * When true, the preview must be fetched by productId instead of being taken from the Intent
     * entity.
     */
    private boolean fromTag = false;
    private boolean needHideWish = false;

    /**
     * Picks requestCustomInfo when needHideWish is set and requestInfo otherwise; both send the
     * current view instance and productId.
     */
    @Override
    public void onReceivedDetail() {
        if (needHideWish) {
            mModel.requestCustomInfo(mView.onProvideViewInstance(), productId);
        } else {
            mModel.requestInfo(mView.onProvideViewInstance(), productId);
        }
    }

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isFirst, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, isFirst, savedInstanceState);
        // A null Intent leaves every field at its default, so onIViewCreated takes the non-fetch
        // branch and onReceivedDetailSuccess returns at once on the null entity.
        if (intent == null) {
            return;
        }
        // Registering here, before any request is sent, lets the model's detail and purchase
        // replies reach the overriding callbacks in this class.
        mModel.setIModelDataCallback(this);
        mGoldCoinProductDetailEntity = intent.getParcelableExtra("info");
        fromTag = intent.getBooleanExtra("from", false);
        needHideWish = intent.getBooleanExtra("need_hide_wish", false);
        productId = intent.getStringExtra("id");
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Fetch path: the view shows the needShowWifi state and a detail request starts. Otherwise
        // the Intent entity is shown immediately with no request.
        if (fromTag) {
            mView.needShowWifi();
            onReceivedDetail();
        } else {
            onReceivedDetailSuccess();
        }
    }

    /**
     * Returns silently when either the detail entity or its products entity is null. Each known
     * type string maps to exactly one view method, and this presenter is passed along as the
     * callback.
     */
    public void onReceivedDetailSuccess() {
        if (mGoldCoinProductDetailEntity == null) {
            return;
        }
        GoldCoinProductsEntity goldCoinProductsEntity = mGoldCoinProductDetailEntity.getGoldCoinProductsEntity();
        if (goldCoinProductsEntity == null) {
            return;
        }
        String productType = goldCoinProductsEntity.getProductType();
        // A null productType is routed to the unknown-type preview, since a switch on a null
        // String would throw NullPointerException.
        switch (productType == null ? "" : productType) {
            case "car":
                mView.showCarDecoration(mGoldCoinProductDetailEntity, this);
                break;
            case "panel":
                mView.showPanel(mGoldCoinProductDetailEntity, this);
                break;
            case "chatEffect":
                mView.showChatBubble(mGoldCoinProductDetailEntity, this);
                break;
            case "profileEffect":
                mView.showHomeProfileEffect(mGoldCoinProductDetailEntity,this);
                break;
            case "inMicQueue":
                mView.showSingingEffect(mGoldCoinProductDetailEntity, this);
                break;
            case "onMicQueue":
                mView.showBeginSingEffect(mGoldCoinProductDetailEntity, this);
                break;
            case "pendant":
                mView.showPendant(mGoldCoinProductDetailEntity, this);
                break;
            default:
                mView.showUnKnownType(mGoldCoinProductDetailEntity, this);
                break;
        }
    }

    @Override
    public void onReceivedDetailSuccess(GoldCoinProductDetailEntity entity) {
        // The field is stored before dispatch so that later calls, such as a buy from the shown
        // view, use the fetched entity rather than the Intent one.
        mGoldCoinProductDetailEntity = entity;
        onReceivedDetailSuccess();
        mView.receivedDetailSuccess();
    }

    @Override
    public void onReceivedDetailFailed(int code, String message) {
        // Code 450032 gets its own view state; any other code shows the generic detail failure.
        if (code == 450032) {
            mView.onReceivedDetailEmp();
        } else {
            mView.receivedDetailFailed();
        }
    }

    @Override
    public void onReceivedBuySuccess(GoldCoinProductDetailEntity info, int NetBaseWishStatus, String tips, int cdnWishStatus, int userRebateNum, int rebateCoinNum) {
        Intent intent = new Intent();
        intent.putExtra("info", info);
        BuySuccessDialog.show(mView.onProvideViewInstance(), info, tips, cdnWishStatus, new OnDialogDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent);
            }

            @Override
            public void showTips(int showTips) {
                // Only showTips value 3 acts, and only when the dress switch is off. It shows an
                // uncancelable hint at priority 200 whose confirm button opens PrivacyActivity and
                // whose second button has no action.
                if (showTips == 3) {
                    if (!BaseUserConfig.ins().hasDressSwitch()) {
                        final FragmentActivity context = mView.onProvideViewInstance();
                        // The dialog needs a live activity, so a missing or finishing one skips
                        // the hint.
                        if (context == null || context.isFinishing()) {
                            return;
                        }
                        DialogHint.make(DialogConfig.Type.UnCancelable, 1, context, R.string.fashions_display_switch_offed_hint, R.string.go_settings, () -> {
                            Intent intent1 = new Intent(context, PrivacyActivity.class);
                            context.startActivity(intent1);
                        }, R.string.tell_me_next_time, null).priority(200).show();
                    }
                }
            }
        });
    }

    @Override
    public void onReceivedBuyFailed(int code, String tips) {
        // Only code 450003 has a reaction here; any other failure code shows nothing from this
        // method.
        if (code == 450003) {
            Activity topActivity = mView.onProvideViewInstance();
            if (topActivity == null) {
                return;
            }
            DialogHint.make(DialogConfig.Type.Cancelable, topActivity, topActivity.getString(R.string.gift_box_need_recharge), R.string.common_recharge, () -> {
                try {
                    // The recharge action runs later, so it opens UserAccountActivity on whatever
                    // activity is on top at click time, not the captured one. Any exception from
                    // that is swallowed.
                    Activity activity = ActivityStack.getTop();
                    if (activity != null && !activity.isFinishing())
                        UserAccountActivity.Companion.open(activity, 1, null);
                } catch (Exception e) {
                }
            }, R.string.cancel, null).show();
        }
    }

    @Override
    public boolean getNeedHideWish() {
        return needHideWish;
    }

    @Override
    public void buyDress(GoldCoinProductDetailEntity goldCoinProductDetailEntity, int purchaseType) {
        if (goldCoinProductDetailEntity != null) {
            BaseInfo baseInfo = goldCoinProductDetailEntity.getDressInfo();
            if (baseInfo != null) {
                String bannerUrl = baseInfo.getImage();
                // The banner image is loaded synchronously, on the calling thread, before the
                // purchase request, and only for a network URL.
                if (URLUtil.isNetworkUrl(bannerUrl)) {
                    ImageLoader.ins().loadImageSync(bannerUrl);
                }
            }
        }
        if (needHideWish) {
            mModel.requestCustomBuy(mView.onProvideViewInstance(), goldCoinProductDetailEntity);
        } else {
            mModel.requestBuy(mView.onProvideViewInstance(), goldCoinProductDetailEntity, purchaseType);
        }
    }
}
