package com.pelnoren.chunk.controller.activity.roomsub.record;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.controller.activity.roomsub.record.info.RecordBombInfo;
import com.pelnoren.chunk.controller.activity.roomsub.record.info.RecordTreasureInfo;
import com.pelnoren.chunk.controller.popup.PopChooseTypeWindow;

import java.util.ArrayList;

/**
 * MVP contract for the pop beans and treasure chest record screen: view, model and presenter.
 */
public interface PopBeansAndTreasureChestContract {

    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        /**
         * 获取爆呗记录数据
         *
         * @param list
         * @param myBombNum
         * @param offset
         */
        void onReceivedPopBeansRecord(ArrayList<RecordBombInfo> list, String myBombNum, int offset);

        /**
         * 加载更多爆呗记录数据
         *
         * @param list
         * @param offset
         */
        void onLoadMoreReceivedPopBeansRecord(ArrayList<RecordBombInfo> list, int offset);

        /**
         * 获取爆呗记录数据失败
         */
        void onReceivedPopBeansRecordFailed();

        /**
         * 接收爆呗记录,无权限
         *
         * @param offset
         */
        void onReceivedPopBeansRecordNoPermission(long offset);

        /**
         * 加载更多爆呗记录失败
         */
        void onReceivedPopBeansRecordLoadMoreFail();

        /**
         * 获取宝箱礼物数据
         *
         * @param list
         * @param myBombNum
         * @param offset
         */
        void onReceivedPopTreasureChestRecord(ArrayList<RecordTreasureInfo> list, String myBombNum, int offset);

        /**
         * 加载更多宝箱礼物数据
         *
         * @param list
         * @param offset
         */
        void onPullReceivedPopTreasureChestRecord(ArrayList<RecordTreasureInfo> list, int offset);

        /**
         * 获取宝箱礼物数据失败
         */
        void onReceivedPopTreasureChestFailed();

        /**
         * 接收宝箱礼物记录,无权限
         *
         * @param offset
         */
        void onReceivedPopTreasureChestRecordNoPermission(long offset);

        /**
         * 拉取宝箱礼物/加载更多少礼物记录失败
         */
        void onReceivedPopTreasureChestLoadMoreFail();

        /**
         * Called when the view is torn down so it can drop its listeners.
         */
        void onDestroyed();
    }

    interface IModel extends MVPFrameContract.IModel {

        /**
         * The model reports every result through this single callback, which the presenter sets.
         */
        void setCallback(IModelCallback callback);

        /**
         * 接口回调
         */
        interface IModelCallback {
            /**
             * 接收爆呗记录数据
             *
             * @param list
             * @param myBombNum
             * @param lastOffset
             * @param offset
             */
            void onReceivedPopBeansRecordSuccess(ArrayList<RecordBombInfo> list, String myBombNum, long lastOffset, int offset);

            /**
             * 接收爆呗记录数据,失败
             *
             * @param offset
             */
            void onReceivedPopBeansRecordFailed(long offset);

            /**
             * 接收爆呗记录,无权限
             *
             * @param offset
             */
            void onReceivedPopBeansRecordNoPermission(long offset);

            /**
             * 接收宝箱礼物记录数据
             *
             * @param list
             * @param myBombNum
             * @param lastOffset
             * @param offset
             */
            void onReceivedPopTreasureChestSuccess(ArrayList<RecordTreasureInfo> list, String myBombNum, long lastOffset, int offset, PopChooseTypeWindow.PopChooseTypeEntity popChooseTypeEntity);

            /**
             * 接收宝箱礼物记录数据,失败
             *
             * @param offset
             */
            void onReceivedPopTreasureChestFailed(long offset, PopChooseTypeWindow.PopChooseTypeEntity popChooseTypeEntity);

            /**
             * 接收宝箱礼物记录,无权限
             *
             * @param offset
             */
            void onReceivedPopTreasureChestNoPermission(long offset);

        }

        /**
         * 获取爆呗记录
         *
         * @param context
         * @param pageSize
         * @param offset
         * @param typeEntity
         */
        void requestPopBeansRecord(Context context, int pageSize, long offset, PopChooseTypeWindow.PopChooseTypeEntity typeEntity);

        /**
         * 获取宝箱礼物记录
         *
         * @param context
         * @param pageSize
         * @param offset
         * @param typeEntity
         */
        void requestPopTreasureChestRecord(Context context, int pageSize, long offset, PopChooseTypeWindow.PopChooseTypeEntity typeEntity);
    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        /**
         * 请求beans or treasure chest 记录
         *
         * @param requestType
         * @param beansType
         * @param treasureType
         */
        public abstract void requestRecord(int requestType, PopChooseTypeWindow.PopChooseTypeEntity beansType, PopChooseTypeWindow.PopChooseTypeEntity treasureType);

        /**
         * 获取爆呗记录
         *
         * @param offset
         * @param typeEntity
         */
        public abstract void requestPopBeansRecord(long offset, PopChooseTypeWindow.PopChooseTypeEntity typeEntity);

        /**
         * 获取宝箱礼物记录
         *
         * @param offset
         * @param typeEntity
         */
        public abstract void requestPopTreasureChestRecord(long offset, PopChooseTypeWindow.PopChooseTypeEntity typeEntity);

    }
}
