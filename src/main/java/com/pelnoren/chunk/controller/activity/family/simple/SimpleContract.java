/*
 * Declares the MVP contract for a minimal screen: a FragmentActivity-bound view with callbacks for
 * a received intent and for view destruction, plus model and presenter types that add nothing to
 * MVPFrameContract.
 */
package com.pelnoren.chunk.controller.activity.family.simple;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;

interface SimpleContract {

    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        /**
         * 收到 intent 内容
         */
        void onReceivedIntent();

        /**
         * 收到 View 销毁通知
         */
        void onReceivedViewDestroyed();
    }

    interface IModel extends MVPFrameContract.IModel {
    }

    abstract class IPresenter<V extends IView, M extends IModel> extends MVPFrameContract.IPresenter<V, M> {
    }
}
