/*
 * Defines the view, model and presenter roles of the pending-import page, each building on the
 * shared accompaniment base contract. The presenter is typed over IView and IModel, the model
 * reports loaded data through an IModelCallback set with setImportCallback, and the view renders
 * what the presenter passes on.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.upload;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseContract;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;

import java.util.List;

/**
 * 描述：待上传的一键导入页面契约接口
 */
public interface UnUploadImportAccompanyContract extends AbsAccompanyBaseContract {
    interface IView extends AbsAccompanyBaseContract.IViewActivity{

        /**
         * The activity's implementation needs this to be called before onReceivedImportData or
         * onReceivedSortLocalAccompany.
         */
        void initAccompanyAdapter(AccompanyOperateEnum operationOptionEnum, String sortNameStr);

        void onReceivedSortLocalAccompany(String sortName);

        void onReceivedImportData(List<AccompanyInfo> accompanyInfoList);

        /**
         * 跳转页面的结果获取
         */
        ActivityResultLauncher<Intent> provideLauncher();

        void onReceivedDeleteAccompany(AccompanyInfo accompanyInfo);

        void notifyItemChangedById(int mediaId);

    }

    interface IModel extends AbsAccompanyBaseContract.IModel{

        interface IModelCallback{
            /**
             * Receives the loaded list; the model may pass an empty list but never null.
             */
            void requestImportDataSuccess(List<AccompanyInfo> accompanyInfoList);
        }

        /**
         * Until a callback is set, the results of requestImportData are dropped.
         */
        void setImportCallback(IModelCallback callback);

        /**
         * 获取导入的一键导入的歌曲
         */
        void requestImportData();
    }


   abstract class IPresenter extends AbsAccompanyBaseContract.IPresenterActivity<IView, IModel>{
        /**
         * 显示排序dialog
         */
       public abstract void showSortDialog();

        public abstract void  batchUploadAccompany();

        public abstract void  editAccompany();

        public abstract void  uploadAccompany(AccompanyInfo accompanyInfo);

        /**
         * 伴唱加入麦序
         * @param accompanyInfo 操作伴唱数据
         */
        @Override
        public abstract void onAddImportAccompanyToHostMusic(AccompanyInfo accompanyInfo);

        /**
         * picId is handed on unchanged from the adapter's click callback.
         */
        public abstract void showPortraitDialog(AccompanyInfo accompanyInfo, int picId);

        /**
         * 跳转页面返回后的result回调
         */
        public abstract void reUploadAccompany(boolean isNeedSign);

    }
}
