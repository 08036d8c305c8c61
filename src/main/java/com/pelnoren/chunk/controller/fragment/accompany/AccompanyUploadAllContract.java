/*
 * Defines the MVP contract for the uploaded-accompaniment list. The presenter requests uploads or
 * deletions from the model, and the model reports back through ImportModelCallback. The presenter
 * then relays the outcome to the view's onReceived methods. Requests and results both carry an int
 * requestTag.
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import android.content.Context;

import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseContract;
import com.pelnoren.chunk.model.accompany.AccompanyBeatUploadEntity;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;

import java.util.List;

public interface AccompanyUploadAllContract extends AbsAccompanyBaseContract {
    interface IView extends AbsAccompanyBaseContract.IViewFragment {
        void showRefreshLoading(boolean show);

        /**
         * Has the same requestTag parameter as requestUploadData and the model callback, so a
         * result can be matched to its request.
         */
        void onReceivedAccompanyDataSuccess(int requestTag, List<AccompanyInfo> accompanyInfos, AccompanyBeatUploadEntity beatUploadEntity);

        void onReceivedAccompanyDataFail(int errorCode, String msg);

        void onReceivedDeleteUploadAccompanySuccess(int accompanyId);

        void onInitDataAdapter(AccompanyOperateEnum operateEnum, boolean enableRecordButton);
    }

    interface IModel extends AbsAccompanyBaseContract.IModel {
        void requestUploadData(Context context, int requestTag);

        void requestDeleteAccompany(Context context, int accompanyId, int requestTag);

        interface ImportModelCallback {
            void requestUploadSuccess(int requestTag, List<AccompanyInfo> list, AccompanyBeatUploadEntity uploadAccompanyInfos);

            void requestUploadFail(int errorCode, String msg);

            void deleteUploadAccompanySuccess(int accompanyId);

            void deleteUploadAccompanyFail(int errorCode, String msg);
        }

        /**
         * The model's request methods return nothing, so this callback must be set before they are
         * called, or their results are lost.
         */
        void setImportModelCallback(ImportModelCallback callback);
    }

    abstract class IPresenter extends AbsAccompanyBaseContract.IPresenterFragment<IView, IModel> {

        public abstract void requestUploadData(int requestTag);

        public abstract void openAccompanyUploadGuide();

        /**
         * Takes the whole AccompanyInfo, but the model's delete and the view's success callback
         * use only the int accompany id.
         */
        public abstract void deleteUploadAccompany(AccompanyInfo accompanyInfo, int requestTag);

        public abstract void shareAccompany(AccompanyInfo info);
    }
}
