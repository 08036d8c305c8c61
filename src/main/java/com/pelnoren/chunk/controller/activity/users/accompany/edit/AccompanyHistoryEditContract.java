/*
 * Defines the history edit screen's contract: the presenter actions the activity calls, the model
 * requests with their callbacks, and the view updates the presenter sends back. The presenter
 * links the view and the model, and receives model results through IModelCallback after it is
 * registered with setCallback.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.edit;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:伴奏编辑历史界面 Contract
 */
public interface AccompanyHistoryEditContract {

    /**
     * Description:伴奏编辑历史界面 IPresenter
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        public abstract void selectAll();

        public abstract void deleteAccompany(ArrayList<AccompanyInfo> delSelectList);

        /**
         * Carries only the added or removed flag, with no file size.
         */
        public abstract void onSelectSingle(boolean allAdded);

        public abstract void handleBackPressed();

        /**
         * Receives the number of items already shown, taken from the adapter's normal item count.
         */
        public abstract void loadMoreData(int currentPageSize);
    }

    /**
     * Description:伴奏编辑历史界面 IModel
     */
    interface IModel extends MVPFrameContract.IModel {
        void requestAccompanyEditData(int accompanyEditType);

        /**
         * Besides the list, takes the context, whether everything was selected, the operate type
         * as an int and a record title.
         */
        void deleteAccompany(Context context, boolean allSelected, List<AccompanyInfo> delSelectList,int accompanyOperate,String accompanyRecordTitle);

        /*
         *<pre>
         * @Description:  requestMoreAccompanyEditData(分页加载更多历史)
         *</pre>
         */
        void requestMoreAccompanyEditData(Context context, int accompanyEditType, int currentPageSize, boolean updateVertionCode);

        /**
         * Must be set before requests are made so that results have a target.
         */
        void setCallback(IModelCallback iModelCallback);

        /**
         * Description:伴奏编辑历史 IModelCallback
         */
        interface IModelCallback {

            /**
             * The first load returns only the list, while load-more callbacks also carry the page
             * size and edit type.
             */
            void requestAccompanyEditDataSuccess( List<AccompanyInfo> datas);

            void requestMoreAccompanyEditDataSuccess(int currentPageSize,List<AccompanyInfo> datas, int accompanyEditType);

            void requestMoreAccompanyEditDataFail(int accompanyEditType,int currentPageSize, int errorCode, String errorMessage);

            void onDeleteAccompanySuccess();

            void onDeleteAccompanyFail();
        }
    }

    /**
     * Description:伴奏编辑历史 IView
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        public void onReceivedShowSelectView(boolean updateAdapter,boolean isAllSelected, int selectCount);

        /*
         *<pre>
         * @Description:  onReceivedAccompanyEditData(接收伴奏历史处理)
         *</pre>
         */
        public void onReceivedAccompanyEditData(AccompanyOperateEnum accompanyOperateEnum,int accompanyEditType, List<AccompanyInfo> datas, int pageNum, int selectNum);

        /*
         *<pre>
         * @Description:  onReceivedAccompanyEditDataFail(获取伴奏历史数据异常)
         *</pre>
         */
        public void onReceivedAccompanyEditDataFail(int accompanyEditType, int errorCode, String errorMessage);

        /**
         * Receives the deleted items so the view can remove them and show the empty state if none
         * remain.
         */
        public void onReceivedDelData(int accompanyEditType, List<AccompanyInfo> delSelectList);

        /*
         *<pre>
         * @Description:  onReceivedChangeDeleteBtnEnable(是否允许点击删除按钮)
         *</pre>
         */
        public void onReceivedChangeDeleteBtnEnable(boolean canClick);
    }
}
