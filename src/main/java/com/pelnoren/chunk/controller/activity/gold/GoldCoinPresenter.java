/*
 * Presenter for the gold shop screen: it takes view actions, forwards them to the model, and turns
 * model results into view updates. The starting product type and source come from the launch
 * intent, and the presenter registers itself as the model's callback when the view is created.
 * Shop list results fill or extend the product list and drive the award progress bar. A claimed
 * award or a returned product detail leads to a reload of the view's current page. The award list
 * from the last successful list load is kept to decide whether the award button area stays visible
 * after a failure.
 */
package com.pelnoren.chunk.controller.activity.gold;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.activity.gold.dress.GoldDressActivity;
import com.pelnoren.chunk.controller.activity.gold.get.GetSuccessDialog;
import com.pelnoren.chunk.controller.activity.gold.info.DressEffectInfo;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinAwardsEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;
import com.pelnoren.chunk.controller.activity.users.privacy.PrivacyActivity;
import com.pelnoren.chunk.model.gold.GoldShopPageInfo;
import com.pelnoren.chunk.model.user.dress.BaseInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class GoldCoinPresenter extends GoldCoinShopContract.IPresenter implements GoldCoinShopContract.IModelDataCallback {

    /**
     * Last award list received from a successful list load. It stays null until one arrives and is
     * read when a later load fails.
     */
    private ArrayList<GoldCoinAwardsEntity> awardsInfo;

    /**
     * Used when the intent names no type, and also for the bottom-only refresh after an activity
     * result.
     */
    private ProductType defaultProductType = ProductType.all;
    private String source;
    /**
     * Request code passed to startActivityForResult for the detail screen, and checked against it
     * in handleActivityResult.
     */
    final public static int OPEN_CODE = 0x111;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isRestoring, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, isRestoring, savedInstanceState);
        if (intent != null) {
            String defaultType = intent.getStringExtra("gold_coin_product_type");
            source = intent.getStringExtra("gold_source_type");
            // Only a non-empty type string replaces the default; ProductType.look maps the string
            // to a type.
            if (!TextUtils.isEmpty(defaultType)) {
                defaultProductType = ProductType.look(defaultType);
            }
        }
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // The model reports nothing until this runs, so requests made before the view is created
        // lose their results.
        mModel.setModelDataCallback(this);
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        // On every resume the coin count is read again from BaseUserConfig, so the balance changed
        // on other screens shows.
        onRefreshGold();
    }

    private void onRefreshGold() {
        mView.onRefreshGold(BaseUserConfig.ins().getGoldCoinNum());
    }

    @Override
    public void onReceivedShopListFailed(ProductType productType, int errorNo, String msg) {
        // A failed load keeps the button area visible only if a list loaded earlier had awards.
        if (CollectionUtils.isEmpty(awardsInfo)) {
            mView.goneButtonView();
        } else {
            mView.visibleButtonView();
        }
        mView.onReceivedShopListFailed(errorNo, msg, productType);
    }

    @Override
    public void onReceivedLoadMoreShopListFailed(ProductType productType, int errorNo, String msg, int offset) {
        mView.onReceivedLoadMoreShopListFailed(errorNo, msg, productType);
    }

    @Override
    public void onReceivedShopListSuccess(ProductType productType, ArrayList<GoldCoinProductsEntity> goldCoinProductsEntities, ArrayList<GoldCoinAwardsEntity> awardsInfo, int packId, int consumedGold, String title, int offset) {
        // Offset 0 replaces the list for that type; any other offset appends the page.
        if (offset == 0) {
            ((GoldCoinShopContract.IView)mView).onReceivedShopRefreshSetList(productType, goldCoinProductsEntities);
        } else {
            ((GoldCoinShopContract.IView)mView).onReceivedShopRefreshAddList(productType, goldCoinProductsEntities);
        }
        mView.onReceivedTips(title);
        mView.onReceivedAwards();
        // Kept before the progress is drawn, so a later failure can check whether awards exist.
        this.awardsInfo = awardsInfo;
        onReceivedRefreshShopListBottomSuccess(awardsInfo, packId, consumedGold, title);
    }

    @Override
    public void onReceivedRefreshShopListBottomSuccess(ArrayList<GoldCoinAwardsEntity> awardsInfo, int packId, int consumedGold, String title) {
        // No awards hides the button area and skips the progress bar.
        if (CollectionUtils.isEmpty(awardsInfo)) {
            mView.goneButtonView();
            return;
        }

        final int size = awardsInfo.size();
        // The bar runs 0 to 10000, split evenly across the awards. With 4 awards each gets 2500;
        // with 3 each gets 3333 (integer division), so a full bar reads 9999.
        final int mAverageProcess = 10000 / size;

        int progress = 0;
        if (size >= 1) {
            GoldCoinAwardsEntity goldCoinAwardsEntity1 = awardsInfo.get(0);
            if (goldCoinAwardsEntity1 != null) {
                mView.onReceivedAwards1(goldCoinAwardsEntity1, consumedGold);
                // The first segment fills from zero gold toward the first award's gold.
                progress = getGold(consumedGold, mAverageProcess, goldCoinAwardsEntity1.getGold());
            }
            // Each later segment fills between the previous award's gold and its own. A segment is
            // drawn only when both awards are non-null, and an award beyond the fourth is never
            // drawn.
            GoldCoinAwardsEntity goldCoinAwardsEntity2 = size >= 2 ? awardsInfo.get(1) : null;
            if (goldCoinAwardsEntity2 != null && goldCoinAwardsEntity1 != null) {
                mView.onReceivedAwards2(goldCoinAwardsEntity2, consumedGold);

                if (consumedGold >= goldCoinAwardsEntity2.getGold()) {
                    progress += mAverageProcess;
                } else {
                    int diffGold = goldCoinAwardsEntity2.getGold() - goldCoinAwardsEntity1.getGold();
                    // Example: awards at 100, 200, 300 and 400 gold with 250 consumed and 2500 per
                    // segment. Segments one and two are full (5000). Segment three adds
                    // (250-200)/100*2500 = 1250. Segment four would be negative and is skipped, so
                    // the level is 6250.
                    float process = (consumedGold - goldCoinAwardsEntity1.getGold()) * 1.0F / diffGold * mAverageProcess;
                    if (process > 0) {
                        // The compound add casts the float back to int, which drops the fraction.
                        progress += process;
                    }
                }
            }
        }
        if (size >= 3) {
            GoldCoinAwardsEntity goldCoinAwardsEntity2 = awardsInfo.get(1);
            GoldCoinAwardsEntity goldCoinAwardsEntity3 = awardsInfo.get(2);
            if (goldCoinAwardsEntity3 != null && goldCoinAwardsEntity2 != null) {
                mView.onReceivedAwards3(goldCoinAwardsEntity3, consumedGold);

                if (consumedGold >= goldCoinAwardsEntity3.getGold()) {
                    progress += mAverageProcess;
                } else {
                    int diffGold = goldCoinAwardsEntity3.getGold() - goldCoinAwardsEntity2.getGold();
                    float process = (consumedGold - goldCoinAwardsEntity2.getGold()) * 1.0F / diffGold * mAverageProcess;
                    if (process > 0) {
                        progress += process;
                    }
                }
            }
        }
        if (size >= 4) {
            GoldCoinAwardsEntity goldCoinAwardsEntity3 = awardsInfo.get(2);
            GoldCoinAwardsEntity goldCoinAwardsEntity4 = awardsInfo.get(3);
            if (goldCoinAwardsEntity4 != null && goldCoinAwardsEntity3 != null) {
                mView.onReceivedAwards4(goldCoinAwardsEntity4, consumedGold);
                if (consumedGold >= goldCoinAwardsEntity4.getGold()) {
                    progress += mAverageProcess;
                } else {
                    int diffGold = goldCoinAwardsEntity4.getGold() - goldCoinAwardsEntity3.getGold();
                    float process = (consumedGold - goldCoinAwardsEntity3.getGold()) * 1.0F / diffGold * mAverageProcess;
                    if (process > 0) {
                        progress += process;
                    }
                }
            }
        }
        mView.setLevel(progress);
    }

    @Override
    public void requestGetFailed(int errorNo, String msg) {
        // For these two error codes only, the first page of the current page type is reloaded
        // without a loading indicator. Other errors are ignored.
        if (errorNo == 450041 || errorNo == 450042) {
            GoldShopPageInfo pageInfo = mView.getCurrentPageInfo();
            if (pageInfo != null) {
                requestShopList(pageInfo.getPageType(), 0);
            }
        }
    }

    @Override
    public void requestGetSuccess(int kdNum, GoldCoinAwardsEntity entity, int exchangeKdNum) {
        FragmentActivity context = mView.onProvideViewInstance();
        // The dialog is shown only while the activity is still alive and the claimed entity is
        // known.
        if (!context.isFinishing() && entity != null) {
            GetSuccessDialog.show(context, entity.getImage(), kdNum, exchangeKdNum, new OnDialogDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    GoldShopPageInfo pageInfo = mView.getCurrentPageInfo();
                    if (pageInfo != null) {
                        // Closing the dialog reloads the current page at its current offset with a
                        // loading indicator, so the claimed state appears.
                        mModel.requestShopList(mView.onProvideViewInstance(), pageInfo.getPageType(), source, pageInfo.getOffset(), true);
                    }
                }

                @Override
                public void showTips(int show) {
                    GoldCoinPresenter.this.show(show);
                }
            });
        }
    }

    public void show(int show) {
        // Only a value of 3, while the dress switch is off, shows a dialog that cannot be
        // cancelled. Its confirm button opens the privacy settings screen, and its other button
        // does nothing.
        if (show == 3 && !BaseUserConfig.ins().hasDressSwitch()) {
            FragmentActivity context = mView.onProvideViewInstance();
            if (!context.isFinishing() && !context.isFinishing()) {
                DialogHint.make(DialogConfig.Type.UnCancelable, 1, context, R.string.fashions_display_switch_offed_hint, R.string.go_settings, ()->{
                    context.startActivity(new Intent(context, PrivacyActivity.class));
                }, R.string.tell_me_next_time, null).priority(200).show();
            }
        }
    }

    @Override
    public void requestGetFirstTimeSuccess(BaseInfo baseInfo, GoldCoinAwardsEntity entity, DressEffectInfo dressEffectInfo, int kdNum, int exchangeKdNum) {
        FragmentActivity context = mView.onProvideViewInstance();
        if (!context.isFinishing() && entity != null) {
            // Same as requestGetSuccess, but the dialog also gets the decoration and dress effect
            // info from the reply.
            GetSuccessDialog.show(context, entity.getImage(), baseInfo, dressEffectInfo, kdNum, exchangeKdNum, new OnDialogDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    GoldShopPageInfo pageInfo = mView.getCurrentPageInfo();
                    if (pageInfo != null) {
                        mModel.requestShopList(mView.onProvideViewInstance(), pageInfo.getPageType(), source, pageInfo.getOffset(), true);
                    }
                }

                @Override
                public void showTips(int show) {
                    GoldCoinPresenter.this.show(show);
                }
            });
        }
    }

    @Override
    public void requestShopList(ProductType productType, int offset) {
        // View-side paging always loads without a loading indicator.
        mModel.requestShopList(mView.onProvideViewInstance(), productType, source, offset, false);
    }

    @Override
    public void requestGet(GoldCoinAwardsEntity awardsEntity) {
        mModel.requestGet(mView.onProvideViewInstance(), awardsEntity);
    }

    @Override
    public void requestGoldDressDetails(GoldCoinProductsEntity entity) {
        // A null entity is ignored. Otherwise the detail screen opens only once the detail reply
        // arrives.
        if (entity != null) {
            mModel.requestProductDetail(mView.onProvideViewInstance(), entity.getProductId());
        }
    }

    @Override
    public ProductType getDefaultProductType() {
        return defaultProductType;
    }

    @Override
    public void onReceivedDetailSuccess(GoldCoinProductDetailEntity detailEntity) {
        Activity activity = mView.onProvideViewInstance();
        if (!activity.isFinishing() && !activity.isFinishing()) {
            Intent intent = new Intent(activity, GoldDressActivity.class);
            intent.putExtra("info", detailEntity);
            // The detail entity is handed to the detail screen; its result comes back to
            // handleActivityResult with OPEN_CODE.
            activity.startActivityForResult(intent, OPEN_CODE);
        }
    }

    @Override
    public void onReceivedDetailFailed(int errorNo, String msg) {
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // Any result other than an OK from the detail screen refreshes only the award pack area,
        // using the default product type rather than the current page's type.
        if (resultCode != Activity.RESULT_OK || requestCode != OPEN_CODE) {
            mModel.requestRefreshShopListBottom(mView.onProvideViewInstance(), defaultProductType, source);
        } else {
            if (data != null) {
                // An OK result leads to a reload only when it carries a detail entity and the view
                // has a current page.
                GoldCoinProductDetailEntity entity = data.getParcelableExtra("info");
                if (entity != null) {
                    GoldShopPageInfo pageInfo = mView.getCurrentPageInfo();
                    if (pageInfo != null) {
                        mModel.requestShopList(mView.onProvideViewInstance(), pageInfo.getPageType(), source, pageInfo.getOffset(), true);
                    }
                }
            }
        }
    }

    /**
     * Progress of the first segment: below the award's gold it is proportional, otherwise full.
     * For example, 50 of 100 gold with 2500 per segment gives 1250, and 150 of 100 gives 2500.
     */
    public int getGold(int consumedGold, int mAverageProcess, int gold) {
        if (gold > consumedGold) {
            return (int) (consumedGold * 1.0F / gold * mAverageProcess);
        }
        return mAverageProcess;
    }

}
