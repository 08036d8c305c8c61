/*
 * Declares the roles of the screen as a presenter, a model, a model callback and a view. Requests
 * go from the view to the presenter to the model. The model answers through IModelCallback, which
 * the presenter implements and relays to IView. Product lists travel as a list of rows, each row a
 * list of items.
 */
package com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry.info.GamesBerryShopGoldCoinEntity;
import com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry.info.GamesBerryShopKDInfo;

import java.util.ArrayList;

public interface GamesBerryContract {
    /**
     * An abstract class rather than an interface, because its base MVPFrameContract.IPresenter is
     * extended as a class.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel>{
        public abstract void getOnlineKDSProductList(); /// 获取线上k豆商品列表

        /**
         * One overload per product kind; cardType is the pay type chosen by the tapped button.
         */
        public abstract void requestPayment(GamesBerryShopKDInfo commQuerenInfo, String cardType);  // 下单支付
        public abstract void requestPayment(GamesBerryShopGoldCoinEntity commQuerenInfo, String cardType);  // 下单支付

        public abstract void resetOnRetry();
    }
    interface IModel  extends MVPFrameContract.IModel{
        /**
         * Must be set before any request, because the model drops results while it is null.
         */
        void setIModelCallback(IModelCallback iModelCallback);
        void getOnlineKDSProductList(Context context);  /// 线上获取k豆产品列表
        void getOnlineGoldProductList(Context context);  ///  线上获取 金币产品列表

        void requestQueryOrderStatus(Context context, String transactionId);
        /**
         * Empty or null strings are left out of the request body, so source may be passed as null.
         */
        void requestPayment(Context context, String vendor, String platform, String roomId, String roomType, String source, String productId, String productCode, int quantity );

    }
    interface IModelCallback{
        /**
         * The outer list holds rows in the order their rowIndex first appears in the response.
         */
        void recoverOnlineGamesBerryKDSSuccess(ArrayList<ArrayList<GamesBerryShopKDInfo>> gamesBerryKDListTemp); // 线上获取k豆成功
        void recoverOnlineGamesBerryKDSFailed(int errorCode, String message); // 线上获取k豆失败

        void recoverOnlineGoldSuccess(ArrayList<ArrayList<GamesBerryShopGoldCoinEntity>> gamesBerryGoldList); // 线上获取金币成功
        void recoverOnlineGoldFailed(int errorCode, String message); // 线上获取金币失败

        void recoverRequestPaymentSuccess(String transactionId, String payUrl); // 获取第三方支付连接
        void recoverRequestPaymentFailed(int errorCode, String message); // 获取第三方支付连接失败

        /**
         * Called only when the queried order has status 1.
         */
        void recoverQueryOrderSuccess(String productType, int quantity, int status,
                                                   String failedCode, String failedText); // 支付成功订单
        void recoverQueryOrderFailed(int errorCode, String message); // 支付失败订单
    }
    interface IView extends MVPFrameContract.IView<FragmentActivity>{
        void setKdAdapter();
        void setGoldAdapter();
        void recoverGamesBerryKDSListSuccess(ArrayList<ArrayList<GamesBerryShopKDInfo>> gamesBerryKDListTemp);
        void recoverGamesBerryKDSListFailed();
        void recoverGamesBerryGoldListSuccess(ArrayList<ArrayList<GamesBerryShopGoldCoinEntity>> gamesBerryGoldList);
        /**
         * Unlike the model callback, the error code arrives here as a String.
         */
        void recoverGamesBerryGoldListFailed(String errorCode, String message);
        void recoverPaySuccess();
    }
}
