/*
 * Narrows the JS-bridge web contract for payment pages. The view adds a go-back request, and the
 * model adds the pay and callback URLs, the chosen pay method and the purchase entities for each
 * product kind. The presenter is bound to AbsJsBridgeWebPresenter with this model and a
 * FragmentActivity-typed view.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.contract;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter.AbsJsBridgeWebPresenter;
import com.pelnoren.chunk.model.gift.PackagePayInfo;
import com.pelnoren.chunk.model.user.shop.GoldCoinEntity;
import com.pelnoren.chunk.model.user.shop.KDShopEntity;
import com.pelnoren.chunk.model.user.shop.LessonPayEntity;
import com.pelnoren.chunk.model.user.shop.RefundWebEntity;
import com.pelnoren.chunk.model.user.shop.VipProductEntity;
import com.pelnoren.chunk.pay.PayMethod;

public interface WebPayContract {

    interface IView<T> extends JsBridgeWebContract.IView<T> {

        void onReceiveWebViewGoBack();

    }

    interface IModel extends JsBridgeWebContract.IModel {

        String callbackUrl();

        String payUrl();

        PayMethod getPayMethod();

        /**
         * Pairs with getPayMethod and payType, which read back the method stored here.
         */
        void savePayType(PayMethod payType);

        String payType();

        LessonPayEntity provideLessonInfo();

        GoldCoinEntity provideGoldCoinEntity();

        RefundWebEntity provideRefundWebEntity();
        PackagePayInfo providePackagePayInfo();

        KDShopEntity provideShopKDInfo();
        VipProductEntity.VipProductDetailExtEntity provideVipPayInfo();

    }

    /**
     * Left empty so payment screens can depend on one presenter type instead of repeating the
     * generic bounds.
     */
    abstract class IPresenter extends AbsJsBridgeWebPresenter<WebPayContract.IModel, WebPayContract.IView<FragmentActivity>> {

    }

}
