/*
 * MVP contract for the import screen. The model counts pending imported accompaniments and reports
 * the count through ImportModelCallback. The view hosts the upload fragment and shows the count.
 * The presenter exposes the four entry actions.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;

public interface ImportAccompanyContract {
    interface IModel extends MVPFrameContract.IModel {

        /**
         * The callback must be set before queryImportAccompanyCount, otherwise the model drops the
         * count.
         */
        void setImportModelCallback(ImportModelCallback importModelCallback);

        void queryImportAccompanyCount();

        interface ImportModelCallback {

            void onReceivedImportDataCount(int count);
        }
    }

    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        void initViewFragment(AccompanyOperateEnum operateEnum, MicQueueUserEntity replaceSong);

        /**
         * isAnim tells the view whether a growth in count should play the pop animation.
         */
        void onReceivedImportDataCount(int count, boolean isAnim);
    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        /**
         * 导入本地伴奏
         */
        public abstract void importAccompanyByPhone();

        /**
         * 通过pc导入伴奏
         */
        public abstract void importAccompanyByPc();

        /**
         * 通过网页链接导入伴奏
         */
        public abstract void importAccompanyByLink();

        /**
         * Opens the pending-upload list.
         */
        public abstract void toImportAccompany();
    }
}
