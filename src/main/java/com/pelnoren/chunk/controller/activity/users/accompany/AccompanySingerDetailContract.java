/*
 * Declares the MVP roles for the singer detail screen: the view gets the init call and page
 * results, the presenter requests pages by offset and opens the import screen, and the model
 * fetches pages and reports them through SingerCallback.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Context;

import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseContract;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanySearchResultEntity;

public interface AccompanySingerDetailContract extends AbsAccompanyBaseContract {
    interface IView extends AbsAccompanyBaseContract.IViewActivity {
        void onViewInit(String singerName, AccompanyOperateEnum operate);

        void onReceivedAccompanyDataSuccess(int offset, AccompanySearchResultEntity result);
        void onReceivedAccompanyDataFail(int code, String msg);
    }
    abstract class IPresenter extends AbsAccompanyBaseContract.IPresenterActivity<IView, IModel> {

        /**
         * Package-private, so only code in this package, such as the activity's retry and
         * load-more handlers, can call it.
         */
        abstract void requestData(int offset);

        public abstract void openImportAccompanyActivity();
    }
    interface IModel extends AbsAccompanyBaseContract.IModel {
        void requestAccompanyData(Context context, int singerId, int offset);

        void setSingerCallback(SingerCallback singerCallback);

        interface SingerCallback {
            /**
             * offset is the one passed to requestAccompanyData, so a result can be tied to the
             * page that asked for it.
             */
            void requestAccompanySuccess(int offset, AccompanySearchResultEntity result);
            void requestAccompanyFail(int code, String msg);
        }
    }
}
