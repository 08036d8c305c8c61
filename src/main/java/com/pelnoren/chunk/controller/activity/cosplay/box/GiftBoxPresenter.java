/*
 * Drives the gift box screen. On creation it registers itself as the model callback and loads the
 * box list; after that it handles draws, recharge and VIP shortcuts, back presses and activity
 * results. A draw first checks the free flag or the stored gold balance. isLotteryOperation then
 * blocks further draws until the request fails, the result screen cannot open, or the result
 * screen returns. That return starts a chain of effect panels, one per acquired effect, each
 * advanced by its panel's callback or by request code 17. Event 45 is listened for from intent
 * receipt until destruction.
 */
package com.pelnoren.chunk.controller.activity.cosplay.box;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.cosplay.box.view.GiftBoxEffectPanel;
import com.pelnoren.chunk.controller.activity.cosplay.box.view.GiftBoxPreviewActivity;
import com.pelnoren.chunk.controller.activity.cosplay.box.view.GiftBoxResultActivity;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.model.cosplay.box.EffectEntity;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxListInfo;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxLotteryInfo;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxesInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 礼盒的抽奖界面
 */

public class GiftBoxPresenter extends GiftBoxContract.IPresenter<GiftBoxContract.IView, GiftBoxContract.IModel> implements GiftBoxContract.IModel.IModelCallback, EventObserver {

    private final int REQUEST_GIFT_BOX_RESULT_CODE = 100;
    private final int REQUEST_GOLD_CHARGE = 101;

    private final int REQUEST_VIP_ACTION = 102;

    public  static final  int GIFT_BOX_LOTTERY_ONE_TIME = 1;

    /**
     * Starts true; set false while a draw request or its result screen is in progress.
     */
    private volatile boolean isLotteryOperation = true; //是否可以重新抽奖

    /**
     * Set after a successful draw, so the back press closes the screen with RESULT_OK.
     */
    private boolean isLottery = false;

    private GiftBoxListInfo mGiftBoxListInfo;

    private GiftBoxLotteryInfo mLotteryInfo; //当前的抽奖结果

    /**
     * Effects from the latest draw and the index of the one being shown; showEffectPanel stops
     * once the index reaches the list size.
     */
    private ArrayList<EffectEntity> acquiredEffects = null;
    private int currentEffectIndex = 0;

    private int mBoxId;



    @Override
    protected final void onIViewCreated() {
        mModel.setCallback(this);
        requestGiftBox();
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        mView.onIViewResumed();
    }

    @Override
    protected final void onIViewReceivedIntent(Intent intent, boolean newIntent, Bundle savedInstanceState) {
        mView.onReceivedIntent( intent);

        // Registered here and removed in onIViewDestroyed, so notifications arrive only while the
        // view is alive.
        EventProxy.addEventListener(this, 45);
    }

    @Override
    protected final void onIViewDestroyed() {
        super.onIViewDestroyed();
        mView.release();

        EventProxy.removeEventListener(45, this);
    }



    @Override
    public void requestGiftBox() {
        mModel.requestGiftBoxList(mView.onProvideViewInstance());
    }

    @Override
    public void onGiftBoxLottery(int boxId, long goldPrice, int lotteryTime, int isFree) {

        //设置抽奖状态为false
        isLotteryOperation = false;

        // Free draws skip the balance check. Example: goldPrice 100 with a stored balance of 80
        // opens the recharge panel and allows drawing again, with no request sent.
        boolean isEnough = isFree == 1;
        if ( !isEnough) {
            isEnough = BaseUserConfig.ins().getGoldCoinNum() >= goldPrice;
        }
        if ( isEnough) {
            mModel.requestGiftBoxLottery(mView.onProvideViewInstance(), boxId, lotteryTime, isFree);
        } else {
            isLotteryOperation = true;
            mView.onReceivedOpenRechargePanel();
        }
    }

    // 请求礼盒详情
    @Override
    public void requestGiftBoxDetail(final GiftBoxesInfo giftBoxesInfo) {
        if (giftBoxesInfo == null) {
            return;
        }
        Activity activity = mView.onProvideViewInstance();
        // Skips the report and the preview when the activity is already closing.
        if (activity.isFinishing()) {
            return;
        }

        //统计上报
        HashMap<String, String> map = new HashMap<>();
        map.put("feature", BaseUserConfig.ins().getUserId());
        map.put("box_id", String.valueOf(giftBoxesInfo.getBoxId()));
        new BranchAnalysis().eventCustom(activity, "box_show", "", map);

        Intent intent = new Intent(activity, GiftBoxPreviewActivity.class);
        intent.putExtra("gift_box_data", giftBoxesInfo);
        mView.onRequestOpenActivity(intent, false);
    }

    @Override
    public void onRequestOpenRechargeActivity() {
        Activity activity = mView.onProvideViewInstance();
        if ( activity.isFinishing()) {
            return;
        }

        Intent intent = UserAccountActivity.Companion.buildIntent(activity, 1, null, null, null);
        mView.onRequestOpenActivityForResult(intent, REQUEST_GOLD_CHARGE);
    }

    @Override
    public boolean isLotteryOperation() {
        return isLotteryOperation;
    }

    @Override
    public void handleBackPressed() {
        if ( isLottery) {
            // After at least one draw the screen closes with RESULT_OK and an empty intent;
            // otherwise it closes with the default result.
            mView.onReceivedFinishInstructions( Activity.RESULT_OK, new Intent());
        } else {
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    public void openBuyVipPanel() {
        Intent intent = new Intent(mView.onProvideViewInstance(), VipShopActivity.class);
        intent.putExtra("Origin", 2);
        mView.onRequestOpenActivityForResultWithTransition(intent, REQUEST_VIP_ACTION, 0,0);
    }

    @Override
    public void onRequestGiftBoxListSucceed(GiftBoxListInfo listInfo) {
        mGiftBoxListInfo = listInfo;
        mView.onReceivedGiftBoxInfo( mGiftBoxListInfo);
    }

    @Override
    public void onRequestGiftBoxListFailed(int code, String msg) {
        mView.onReceivedGiftBoxInfoFiled( code, msg);
    }

    @Override
    public void onRequestGiftBoxLotterySucceed(int lotteryTime, int boxId, GiftBoxLotteryInfo lotteryInfo) {
        // A null result ends the draw without opening anything, so drawing is allowed again.
        if(lotteryInfo == null){
            isLotteryOperation = true;
            return;
        }
        Activity activity = mView.onProvideViewInstance();
        if ( activity.isFinishing()) {
            return;
        }

        mLotteryInfo = lotteryInfo;
        mBoxId = boxId;

        Intent intent = new Intent( activity, GiftBoxResultActivity.class);
        intent.putExtra("partyTime", lotteryTime);
        intent.putParcelableArrayListExtra("gift_box_item_data", (ArrayList) lotteryInfo.getAcquiredItems());
        // The result screen receives the draw count and the acquired items; if it fails to open,
        // drawing is allowed again at once.
        boolean isShowed = mView.onRequestOpenActivityForResultWithTransition( intent, REQUEST_GIFT_BOX_RESULT_CODE, 0, 0);
        if ( !isShowed) {
            isLotteryOperation = true;
        }

        mView.onReceivedGiftBoxLotteryInfo( lotteryInfo);

        isLottery = true;
    }

    @Override
    public void onRequestGiftBoxLotteryFailed(int code, String msg) {
        // Failure code 450003 opens the recharge panel, and any other code shows the generic
        // failure toast; either way drawing is allowed again.
        if ( code == 450003) {
            mView.onReceivedOpenRechargePanel();
        } else {
            mView.onReceivedToastNotify( R.string.gift_box_request_fail, 1);
        }
        isLotteryOperation = true;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // Returning from the result screen, whatever its result code, allows drawing again and
        // restarts the effect chain at index 0. It also toasts the reward integral when that is
        // above zero.
        if ( requestCode == REQUEST_GIFT_BOX_RESULT_CODE && mLotteryInfo != null) {
            isLotteryOperation = true;
            //播放获得的特效
            acquiredEffects=mLotteryInfo.getAcquiredEffects();
            currentEffectIndex = 0;
            showEffectPanel();
            //提示抽奖获得的经验值
            int rewardIntegral=mLotteryInfo.getRewardIntegral();
            if (rewardIntegral>0){
                mView.onReceivedToastNotify(mView.onProvideViewInstance().getString(R.string.gift_box_get_exp,rewardIntegral),1);
            }
        } else if ( requestCode == REQUEST_GOLD_CHARGE && resultCode == Activity.RESULT_OK) {
            mView.onReceivedRechargeGold();
        }else if (requestCode==17){
            //播放下一个特效
            currentEffectIndex++;
            // Advances the same index the panel's callback uses, so both paths move through the
            // list in order.
            showEffectPanel();
        }else if ( REQUEST_VIP_ACTION == requestCode && resultCode == Activity.RESULT_OK) {
            //购买vip成功后的显示
            mView.buyVipSuccess();
        }
    }


    private void showEffectPanel(){
        // A null list or an out-of-range index ends the chain. Example: with two effects, calls
        // show index 0, then index 1, and a third call with index 2 does nothing.
        if(acquiredEffects!=null&&currentEffectIndex< acquiredEffects.size()){
           final EffectEntity curEntity=  acquiredEffects.get(currentEffectIndex);
            GiftBoxEffectPanel  effectPanel = GiftBoxEffectPanel.make(mView.onProvideViewInstance(), curEntity, () -> {
                currentEffectIndex++;
                showEffectPanel();
            });
            effectPanel.show();
            //直接更改状态
            if ( mBoxId == mView.provideBoxId()) {
                EventProxy.notifyEvent(46, curEntity.getEffectId());
            }
        }
    }

    @Override
    public void onRequestGiftBoxLotterySkipSucceed() {

    }

    @Override
    public void onRequestGiftBoxLotterySkipFailed(int code, String msg) {

    }

    @Override
    public void onNotify(Object sender, int id, Object... args) {
        // Only event 45 is handled, and only once the list has loaded. A reload is requested only
        // if that list reports first recharge as shown.
        if ( id == 45) {
            if (mGiftBoxListInfo == null) {
                return;
            }

            // 首次充值存在
            boolean isShowFirst = mGiftBoxListInfo.isShowFirstRecharge();

            // 重新获取下界面信息
            if ( isShowFirst) {
                requestGiftBox();
            }
        }
    }
}
