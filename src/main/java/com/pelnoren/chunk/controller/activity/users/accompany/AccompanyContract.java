/*
 * MVP contract for the accompaniment screen: a FragmentActivity-bound view, a presenter that
 * exposes the operate mode and the song to replace, and a model that only takes a callback.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;

public interface AccompanyContract {

    interface IView extends MVPFrameContract.IView<FragmentActivity> {

    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        /**
         * AccompanyPresenter returns the value it read from its launch extras.
         */
        public abstract AccompanyOperateEnum onProvideOperate();

        public abstract MicQueueUserEntity onProvideReplaceSong();

    }

    interface IModel extends MVPFrameContract.IModel {

        void setCallback(IModelCallback callback);

        interface IModelCallback {

        }

    }

}
