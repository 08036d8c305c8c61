package com.pelnoren.chunk.controller.activity.users.account;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.model.user.account.EmailBindStatusEntity;
import com.pelnoren.chunk.model.user.account.TelephoneBindStatusEntity;

public interface AccountManageContract {
    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        /**
         * 获取账户安全数据成功后
         *
         * @param phoneEntity 手机绑定状态实体
         * @param mailEntity 邮箱账号实体
         * @param flavours 支持第三方登录的类型
         * @param flavourStatus 第三方登录的绑定状态值
         */
        void onReceivedRequestBindStatusSucceed(TelephoneBindStatusEntity phoneEntity, EmailBindStatusEntity mailEntity, OtherConfig.LoginType[] flavours, boolean[] flavourStatus);

        /**
         * 获取账户安全数据失败后
         */
        void onReceivedRequestBindStatusFailed();
        /**
         * 接收到请求绑定/解绑的指令后
         */
        void onReceivedShowLoadingDialogInstructions();
        /**
         * 请求绑定/解绑完成的指令后
         */
        void onReceivedDismissLoadingDialogInstructions();
        /**
         * 收到电话绑定状态实体后
         *
         * @param entity 电话绑定状态实体
         */
        void onReceivedTelephoneBindStatus(TelephoneBindStatusEntity entity);
        /**
         * 收到邮箱绑定状态实体后
         *
         * @param entity 邮箱绑定状态实体
         */
        void onReceivedEmailBindStatus(EmailBindStatusEntity entity);
        /**
         * 收到第三方登录类型和绑定状态后
         *
         * @param flavours 第三方登录类型
         * @param status 第三方登录的绑定状态
         */
        void onReceivedThirdFlavoursBindStatus(OtherConfig.LoginType[] flavours, boolean[] status);
        /**
         * 当第三方登录类型绑定状态更新后
         *
         * @param flavour 第三方登录类型
         * @param isBind 是否绑定
         */
        void onReceivedThirdFlavourBindStatusUpdated(OtherConfig.LoginType flavour, boolean isBind);
    }

    /**
     * Presenter callbacks are driven by the view's click handlers and the retry button on the
     * failed page.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {
        /**
         * 请求绑定状态
         */
        public abstract void requestBindStatus();
        /**
         * 改变手机绑定状态
         */
        public abstract void changePhoneBindStatus();
        /**
         * 改变邮箱绑定状态
         */
        public abstract void changeMailBindStatus();
        /**
         * 改变第三方登录绑定状态
         */
        public abstract void changeThirdFlavourBindStatus(OtherConfig.LoginType flavour);
    }

    interface IModel extends MVPFrameContract.IModel {
        /**
         * Returns a Subscription for the given subscriber; it is to be kept for cancelling later.
         */
        Subscription subscribeRequest(RequestSubscriber subscriber);

        /**
         * 请求绑定状态
         *
         * @param context 引用上下文
         */
        void requestBindStatus(Context context);
        /**
         * 保存电话绑定状态实体
         *
         * @param entity 电话绑定状态实体
         */
        void savePhoneBindStatus(TelephoneBindStatusEntity entity);
        /**
         * 提供电话绑定状态实体
         *
         * @return 返回电话绑定状态实体
         */
        TelephoneBindStatusEntity provideTelephoneBindStatus();
        /**
         * 保存邮箱绑定状态实体
         *
         * @param entity 邮箱绑定状态实体
         */
        void saveEmailBindStatus(EmailBindStatusEntity entity);
        /**
         * 提供邮箱绑定状态实体
         *
         * @return 返回邮箱绑定状态实体
         */
        EmailBindStatusEntity provideEmailBindStatus();

        /**
         * 取消绑定邮箱
         *
         * @param context 引用上下文
         */
        void requestCancelBindEmail(Context context);
        /**
         * 重新发送验证邮件
         *
         * @param context 引用上下文
         * @param mail 发送验证邮件的邮箱号码
         */
        void requestResendVerifyMail(Context context, String mail);
        /**
         * 重新请求绑定状态
         *
         * @param context 引用上下文
         */
        void requestRefreshBindStatus(Context context);
        /**
         * 提供支持第三方登录的类型
         *
         * @param context 引用上下文
         * @return 返回支持第三方登录的类型
         */
        OtherConfig.LoginType[] provideThirdFlavours(Context context);
        /**
         * 提供已绑定的第三方登录数量
         *
         * @return 返回已绑定的第三方登录数量
         */
        int provideBindFlavoursCount();
        /**
         * 提供第三方登录的绑定状态值
         *
         * @return 返回第三方登录的绑定状态值
         */
        boolean[] provideThirdFlavoursBindStatus();
        /**
         * 提供第三方登录中某一类型的绑定状态
         *
         * @param flavour 第三方登录中的一类类型
         * @return 返回第三方登录中的一类类型的绑定状态
         */
        boolean provideThirdFlavourBindStatus(OtherConfig.LoginType flavour);
        /**
         * 绑定第三方登录
         *
         * @param context 引用上下文
         * @param flavour 第三方登录类型
         */
        void requestBindThirdFlavour(Context context, OtherConfig.LoginType flavour, TripartiteUserInfo mInfo, String token);
        /**
         * 解绑第三方登录
         *
         * @param context 引用上下文
         * @param flavour 第三方登录类型
         */
        void requestUnbindThirdFlavour(Context context, OtherConfig.LoginType flavour);

        /**
         * 上报绑定情况
         *
         * @param context 引用上下文
         * @param thirdAccount 第三方账号
         */
        void onReportBind(Context context, String thirdAccount);

        interface RequestSubscriber {
            /**
             * 请求绑定状态成功后
             */
            void onRequestBindStatusSucceed();
            /**
             * 请求绑定状态失败后
             *
             * @param errorCode 错误码
             * @param msg 错误信息
             */
            void onRequestBindStatusFailed(int errorCode, String msg);
            /**
             * 请求取消绑定邮箱成功后
             */
            void onRequestCancelBindMailSucceed();
            /**
             * 请求取消绑定邮箱失败后
             *
             * @param errorCode 错误码
             * @param msg 错误信息
             */
            void onRequestCancelBindMailFailed(int errorCode, String msg);
            /**
             * 请求重新发送验证邮件成功后
             */
            void onRequestResendVerifyMailSucceed();
            /**
             * 请求重新发送验证邮件失败后
             *
             * @param errorCode 错误码
             * @param msg 错误信息
             */
            void onRequestResendVerifyMailFailed(int errorCode, String msg);
            /**
             * 绑定第三方登陆成功后
             *
             * @param flavour 第三方登陆的某一类类型
             * @param bound true:绑定 false:未绑定
             */
            void onRequestBindThirdFlavourSucceed(OtherConfig.LoginType flavour, boolean bound);
            /**
             * 绑定第三方登陆失败后
             *
             * @param errorCode 错误码
             * @param msg 错误信息
             * @param flavour 第三方登陆的某一类类型
             */
            void onRequestBindThirdFlavourFailed(int errorCode, String msg, OtherConfig.LoginType flavour);
            /**
             * 解绑第三方登陆成功后
             *
             * @param flavour 第三方登陆的某一类类型
             * @param bound true:绑定 false:未绑定
             */
            void onRequestUnbindThirdFlavourSucceed(OtherConfig.LoginType flavour, boolean bound);
            /**
             * 解绑第三方登陆失败后
             * @param errorCode 错误码
             * @param msg 错误信息
             * @param flavour 第三方登陆的某一类类型
             */
            void onRequestUnbindThirdFlavourFailed(int errorCode, String msg, OtherConfig.LoginType flavour);
            /**
             * 重新请求绑定状态失败后
             *
             * @param errorCode 错误码
             * @param msg 错误信息
             */
            void onRequestRefreshBindStatusFailed(int errorCode, String msg);
            /**
             * 重新请求绑定状态成功后
             */
            void onRequestRefreshBindStatusSucceed();
        }
    }
}
