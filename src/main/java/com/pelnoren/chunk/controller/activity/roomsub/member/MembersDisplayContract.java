package com.pelnoren.chunk.controller.activity.roomsub.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.MembersUserEntity;

import java.util.List;

/**
 * 房间成员协议
 */

public interface MembersDisplayContract {

    interface IModel {

        /**
         * Implemented by the presenter; the model only calls it while a callback is set, so
         * results arriving after it is cleared are dropped.
         */
        interface IModelCallback {

            /**
             * 请求成员列表成功回调
             *
             * @param dataList    结果数据
             * @param roomMumbers 房间人数
             */
            void onRequestMembersListSucceed(List<MembersUserEntity> dataList, int roomMumbers);

            /**
             * 请求成员列表失败回调
             *
             * @param errorCode
             * @param errorMsg
             */
            void onRequestMembersListFailed(int errorCode, String errorMsg);

            /**
             * 请求更多成员列表成功回调
             *
             * @param dataList    结果数据
             * @param roomMumbers 房间人数
             */
            void onRequestMoreMembersListSucceed(List<MembersUserEntity> dataList, int roomMumbers);

            /**
             * 请求更多成员列表失败回调
             *
             * @param errorCode
             * @param errorMsg
             */
            void onRequestMoreMembersListFailed(int errorCode, String errorMsg);
        }

        /**
         * 设置回调引用
         *
         * @param callback
         */
        void setCallback(IModelCallback callback);

        /**
         * 请求成员列表
         *
         * @param context     上下文
         * @param roomId      房间id
         * @param roomTypeEnum 房间类型
         */
        void requestMembersList(Context context, String roomId, RoomConfig.RoomTypeEnum roomTypeEnum);

        /**
         * 加载更多成员列表
         *
         * @param context      上下文
         * @param roomId      房间id
         * @param roomTypeEnum 房间类型
         * @param offset       标志位
         */
        void requestMoreMembersList(Context context, String roomId, RoomConfig.RoomTypeEnum roomTypeEnum, long offset);
    }

    /**
     * Implemented by the activity; the presenter drives all screen state through these calls.
     */
    interface IView {
        /**
         * 显示加载状态界面（小图标）
         */
        void onReceivedShowLoadingPageInstructions();

        /**
         * 显示成功状态界面（内容）
         */
        void onReceivedShowSucceedPageInstructions();

        /**
         * 显示失败状态界面（重试图标）
         */
        void onReceivedShowFailedPageInstructions();

        /**
         * 通知界面刷新已经完成了
         */
        void onReceivedRefreshComplete();

        /**
         * 通知界面销毁
         */
        void onReceivedFinishInstructions();

        /**
         * 通知界面销毁（提供了Intent数据，返回给上一个界面）
         *
         * @param data
         * @param resultCode
         */
        void onReceivedResultFinishInstructions(Intent data, int resultCode);

        /**
         * 显示一行小文本
         *
         * @param msgId
         */
        void onReceivedToastNotify(@StringRes int msgId);

        /**
         * 显示一行小文本
         *
         * @param msg
         */
        void onReceivedToastNotify(String msg);

        /**
         * 显示信息弹框
         *
         * @param titleId       标题
         * @param msgId         text:内容
         * @param singleAction  单击事件
         */
        void onReceivedSingleDialogNotify(@StringRes int titleId, @StringRes int msgId, HintAction singleAction);

        /**
         * 显示信息弹框
         *
         * @param titleId    标题
         * @param msgId      text:内容
         * @param singleBtnId 确认
         * @param singleAction 单击事件
         * @param cancelAction 取消事件
         */
        void onReceivedMultiDialogNotify(@StringRes int titleId, @StringRes int msgId, @StringRes int singleBtnId, HintAction singleAction, HintAction cancelAction);

        /**
         * 成员列表(跟随roomId匹配)
         *
         * @param dataList
         */
        void onReceivedMembersList(List<MembersUserEntity> dataList);

        /**
         * 更多 成员列表(跟随roomId匹配)
         *
         * @param dataList
         */
        void onReceivedMoreMembersList(List<MembersUserEntity> dataList);

        /**
         * 显示用户对话框
         *
         * @param selectedUserId （被点击用户的Id）
         * @param selectedUser               （被点击用户数据）
         * @param roomTypeEnum   （房间类型）
         * @param roomId         （房间id）
         * @param role           （视角用户的角色）
         * @param followSource   关注行为来源
         * @param listener       选择用户对话框回调监听
         */
        void onReceivedShowUserPanel(int selectedUserId, BaseUserEntity selectedUser, RoomConfig.RoomTypeEnum roomTypeEnum, String roomId, RoomConfig.RoleEnum role, FollowConfig.FollowSource followSource, UserPanelDialog.UserPanelListener listener);


        /**
         * 无更多数据
         */
        void onReceivedNoMoreMembers();

        /**
         * 有更多数据
         */
        void onReceivedHasMoreMembers();

        /**
         * 显示成员总人数
         * @param count
         */
        void onReceivedMembersTotalCount(int count);


        /**
         * 请求启动某一个界面
         *
         * @param cls      目标界面类
         * @param param    启动参数
         * @param isFinish 是否销毁
         */
        void onRequestOpenActivity(Class cls, Bundle param, boolean isFinish);

        /**
         * 请求启动某一个界面
         *
         * @param intent   目标intent
         * @param isFinish 是否销毁
         */
        void onRequestOpenActivity(Intent intent, boolean isFinish);

        /**
         * Also used as the Context for network requests.
         */
        Activity provideActivity();
    }

    /**
     * Lifecycle hooks do nothing by default; subclasses override the ones they need.
     */
    abstract class IPresenter {
        /**
         * VM绑定关系
         *
         * @param view
         * @param model
         */
        public final void setVM(IView view, IModel model) {
            // Must be called before any lifecycle hook, because the hooks use mView and mModel
            // without null checks.
            mView = view;
            mModel = model;
        }

        public void onIViewCreated() {
        }

        public void onIViewStarted() {

        }

        public void onIViewResumed() {

        }

        public void onIViewPaused() {

        }

        public void onIViewStopped() {

        }

        public void onIViewDestroyed() {

        }

        /**
         * 处理一些数据
         *
         * @param data
         */
        public void onIViewReceivedIntent(Intent data) {

        }

        /**
         * 请求成员列表
         */
        public abstract void requestMembers();

        /**
         * 加载更多成员列表
         */
        public abstract void loadMoreMembers();

        /**
         * 显示用户面板
         */
        public abstract void showMemberPanel(MembersUserEntity userEntity);

        protected IView mView;
        protected IModel mModel;
    }


}
