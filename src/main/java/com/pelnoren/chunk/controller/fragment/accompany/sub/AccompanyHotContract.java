/*
 * Contract for the hot accompaniment list, made of a fragment view that is also a home redirection
 * target, a model, and a home-fragment presenter. The model reports through HotCallback: a loading
 * call, then success with the list or failure with a result code and message. The presenter's
 * requestHotAccompany(reset) starts a request.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.content.Context;

import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseContract;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;

import java.util.List;

public interface AccompanyHotContract extends AbsAccompanyBaseContract {

    interface IView extends AbsAccompanyBaseContract.IViewFragment, HomeRedirection {
        void onInitDataAdapter(AccompanyOperateEnum accompanyOperateEnum);
        void onReceivedAccompanyDataSuccess(List<AccompanyInfo> accompanys);
        void onReceivedAccompanyDataFail(int resultCode, String resultMsg);
        void showRefreshLoading(boolean display);
        /**
         * Lets the presenter ask whether a request is needed.
         */
        boolean isNeedRequestData();
    }

    interface IModel extends AbsAccompanyBaseContract.IModel {
        void setModelCallback(HotCallback modelCallback);

        void requestHotAccompany(Context context, boolean reset);

        /**
         * A request's loading call comes before its success or failure call.
         */
        interface HotCallback {
            void onRequestHotAccompanyLoading();
            void onRequestHotAccompanySuccess(List<AccompanyInfo> accompanys);
            void onRequestHotAccompanyFail(int resultCode, String resultMsg);
        }
    }

    abstract class IPresenter extends AbsAccompanyBaseContract.IPresenterHomeFragment<IView, IModel> {
        public abstract void requestHotAccompany(boolean reset);
    }
}
