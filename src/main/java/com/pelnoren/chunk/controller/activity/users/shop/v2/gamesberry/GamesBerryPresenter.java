/*
 * Drives the screen: it reads the room and product kind from the launching intent, picks and loads
 * the matching list, places orders and tracks the last order until it is confirmed. A successful
 * payment request stores the transactionId and opens the pay URL in a web page. Each later resume
 * queries that order until the query reports status 1 or fails, and both outcomes clear the stored
 * id. It also acts as the model's callback and relays list results to the view.
 */
package com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry.info.GamesBerryShopGoldCoinEntity;
import com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry.info.GamesBerryShopKDInfo;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Locale;

public class GamesBerryPresenter extends GamesBerryContract.IPresenter implements GamesBerryContract.IModelCallback {

    /**
     * Non-null only between a successful payment request and the end of its order query. Its
     * presence is what triggers the query on resume.
     */
    private String transactionId;
    private String roomType;
    private String roomId;


    /**
     * Read from the "platform_pay" extra. Only "KD_BEAN" and "GOLD_COIN" select a list; any other
     * value shows no list and loads nothing.
     */
    private String productCode;
    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean intentNull, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, intentNull, savedInstanceState);
        // Registers this presenter as the model's only callback; model results are dropped until
        // this runs.
        mModel.setIModelCallback(this);
        if (intent != null){
            roomId = intent.getStringExtra("roomId");
            roomType = intent.getStringExtra("roomType");
            productCode = intent.getStringExtra("platform_pay");
        }
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // The adapter is set before the request so the success handler finds it non-null.
        if (TextUtils.equals(productCode, "KD_BEAN")){
            mView.setKdAdapter();
            getOnlineKDSProductList();
        }else if (TextUtils.equals(productCode, "GOLD_COIN")){
            mView.setGoldAdapter();
            getOnlineGoldProductList();
        }
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        // Returning from the pay web page resumes the view, so the order is checked then. While
        // the query keeps returning a status other than 1, every resume asks again.
        if (this.transactionId != null){
            mModel.requestQueryOrderStatus(mView.onProvideViewInstance(), transactionId);
        }
    }

    @Override
    public void resetOnRetry() {
        // Reloads the same kind as onIViewCreated but keeps the existing adapter.
        if (TextUtils.equals(productCode, "KD_BEAN")){
           getOnlineKDSProductList();
        }else if (TextUtils.equals(productCode, "GOLD_COIN")){
            getOnlineGoldProductList();
        }
    }

    private void getOnlineGoldProductList(){
        mModel.getOnlineGoldProductList(mView.onProvideViewInstance());
    }

    @Override
    public void getOnlineKDSProductList(){
        mModel.getOnlineKDSProductList(mView.onProvideViewInstance());
    }

    @Override
    public void requestPayment(GamesBerryShopKDInfo commQuerenInfo, String cardType) {
        // source is passed as null so it is left out of the request. roomId and roomType come from
        // the intent and may also be null.
        mModel.requestPayment(mView.onProvideViewInstance(),
                "gamesberry", cardType, this.roomId, this.roomType, null,
                commQuerenInfo.getProductId(), commQuerenInfo.getProductCode(), commQuerenInfo.getQuantity());
    }

    @Override
    public void requestPayment( GamesBerryShopGoldCoinEntity commQuerenInfo, String cardType) {
        mModel.requestPayment(mView.onProvideViewInstance(),
                "gamesberry", cardType, this.roomId, this.roomType, null,
                commQuerenInfo.getProductId(), commQuerenInfo.getProductCode(), commQuerenInfo.getQuantity());
    }

    @Override
    public void recoverOnlineGamesBerryKDSSuccess(ArrayList<ArrayList<GamesBerryShopKDInfo>> gamesBerryKDListTemp) {
        ((GamesBerryContract.IView)mView).recoverGamesBerryKDSListSuccess(gamesBerryKDListTemp);
    }

    @Override
    public void recoverOnlineGamesBerryKDSFailed(int errorCode, String message) {
        mView.recoverGamesBerryKDSListFailed();
    }

    @Override
    public void recoverOnlineGoldSuccess(ArrayList<ArrayList<GamesBerryShopGoldCoinEntity>> gamesBerryGoldList) {
        ((GamesBerryContract.IView)mView).recoverGamesBerryGoldListSuccess(gamesBerryGoldList);
    }

    @Override
    public void recoverOnlineGoldFailed(int errorCode, String message) {
        mView.recoverGamesBerryGoldListFailed(message, message);
    }

    @Override
    public void recoverRequestPaymentSuccess(String transactionId, String payUrl) {
        // Stored before opening the page so the resume that follows can query this order.
        this.transactionId = transactionId;
        MainWebActivity.openPage(mView.onProvideViewInstance(), payUrl);
    }

    @Override
    public void recoverRequestPaymentFailed(int errorCode, String message) {
        // A toast appears only for code 400013 or for any code at or below 5, zero and negatives
        // included; other failures show nothing.
        if (errorCode == 400013 || errorCode <= 5){
            mView.onReceivedToastNotify(R.string.games_berry_http_param_empty);
        }
    }

    @Override
    public void recoverQueryOrderSuccess(String productType, int quantity, int status, String failedCode, String failedText) {
        // Cleared first so later resumes stop querying, even when the activity is gone.
        this.transactionId = null;
        final FragmentActivity fragmentActivity = mView.onProvideViewInstance();
        if (fragmentActivity != null) {
            String productTypeName = "";
            // Only "GOLD" and "KD" get a name; for any other productType no dialog appears, though
            // the result is still set. Example: "KD" with quantity 100 formats the tip with 100
            // and the KD string.
            if (TextUtils.equals(productType, "GOLD"))
                productTypeName = fragmentActivity.getString(R.string.user_daily_gold_str);
            else if (TextUtils.equals(productType, "KD"))
                productTypeName = fragmentActivity.getString(R.string.k_dou);

            if (!TextUtils.isEmpty(productTypeName))
                DialogUtil.showWarningDlg(fragmentActivity, String.format(Locale.CHINA, fragmentActivity.getString(R.string.gold_shop_pay_success_tips),
                        quantity, productTypeName));
            mView.recoverPaySuccess();
        }
    }

    @Override
    public void recoverQueryOrderFailed(int errorCode, String message) {
        this.transactionId = null; // 查询失败，就清除 TransactionId ,这样的话就不会重复查询了
    }
}
