package com.pelnoren.chunk.controller.activity.roomsub.accompany;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.im.message.MicDuetChangedMessage;
import com.pelnoren.chunk.model.room.AppendOrPriorMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.chunk.model.room.RemoveMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;

import java.util.List;

/**
 * Contract tying the mic-queue screen's model, view and presenter together; the model talks to the
 * room mic-queue endpoints, the presenter turns clicks into model calls, and the view only
 * redraws.
 */
public interface RoomMicSequenceContract {

    /**
     * Every request method reports back through the callback given to setCallback; if no callback
     * is set, results are dropped silently.
     */
    interface IModel extends MVPFrameContract.IModel {

        /**
         * 设置模型回调
         *
         * @param modelCallback 模型回调
         */
        void setCallback(IModelCallback modelCallback);

        /**
         * 从服务端请求当前队列情况
         *
         * @param context 上下文
         * @param roomId  房间ID
         */
        void requestServerMicSequences(Context context, String roomId);

        /**
         * 自己(主持麦)请求麦序
         *
         * @param context 上下文
         * @param roomId  房间ID
         */
        void requestCompereMicSequence(Context context, String roomId);

        /**
         * 添加至优先麦
         *
         * @param context     上下文
         * @param roomId      房间ID
         * @param micSequence 请求的麦序信息
         */
        void priorityMicSequence(Context context, String roomId, MicQueueUserEntity micSequence);

        /**
         * 删除麦序
         *
         * @param context     上下文
         * @param roomId      房间ID
         * @param micSequence 请求的麦序信息
         */
        void deleteMicSequence(Context context, String roomId, MicQueueUserEntity micSequence);

        /**
         * Same as the three-argument form, but also sends the chosen removal reasons; a null list
         * sends no reason ids at all.
         */
        void deleteMicSequence(Context context, String roomId, MicQueueUserEntity micSequence, List<MicqueueRemoveReasonEntity> reason);

        /**
         * 切歌 为唱歌者下麦
         *
         * @param context              上下文
         * @param roomId               房间ID
         * @param micQueueUserEntity   麦上的队列实体
         * @param currentDuetDeputyUserEntity 唱歌者的signer
         * @param reason               操作理由
         */
        void requestSingerUnderMic(Context context, String roomId, MicQueueUserEntity micQueueUserEntity, CurrentDuetDeputyUserEntity currentDuetDeputyUserEntity, MicSequenceData.MoveReasonEnum reason);

        /**
         * Each request has a success and a failure callback; the failure callbacks for priority
         * and delete carry the original entry back so the view can find the affected row.
         */
        interface IModelCallback {
            /**
             * 请求服务端麦序成功
             *
             * @param micSequences  麦序实体
             * @param waitSingCount 待演唱的数量
             */
            void onRequestServerMicSuccess(List<MicQueueUserEntity> micSequences, int waitSingCount);

            /**
             * 请求服务端麦序失败
             *
             * @param code    请求错误码
             * @param message 请求错误原因
             */
            void onRequestServerFail(int code, String message);

            /**
             * 主持麦请求麦序成功
             *
             * @param roomId                      房间ID
             * @param appendOrPriorMicQueueResponseEntity 请求成功返回的实体
             */
            void onCompereMicSequenceSuccess(String roomId, AppendOrPriorMicQueueResponseEntity appendOrPriorMicQueueResponseEntity);

            /**
             * 主持麦请求麦序失败
             *
             * @param code    请求错误码
             * @param message 请求错误原因
             */
            void onCompereMicSequenceFail(int code, String message);

            /**
             * 优先麦请求麦序成功
             *
             * @param roomId                      房间ID
             * @param micSequence                 请求的麦序信息
             * @param appendOrPriorMicQueueResponseEntity 请求成功返回的实体
             */
            void onPriorityMicSequenceSuccess(String roomId, MicQueueUserEntity micSequence, AppendOrPriorMicQueueResponseEntity appendOrPriorMicQueueResponseEntity);

            /**
             * 优先麦请求麦序失败
             *
             * @param micSequence 请求的麦序信息
             * @param code        请求错误码
             * @param message     请求错误原因
             */
            void onPriorityMicSequenceFail(MicQueueUserEntity micSequence, int code, String message);

            /**
             * 删除麦序成功
             *
             * @param roomId                   房间ID
             * @param micSequence              请求的麦序信息
             * @param removeMicQueueResponseEntity 请求成功返回的实体
             */
            void onDeleteMicSuccess(String roomId, MicQueueUserEntity micSequence, RemoveMicQueueResponseEntity removeMicQueueResponseEntity, List<MicqueueRemoveReasonEntity> reasonList);

            /**
             * 删除麦序失败
             *
             * @param micSequence 请求的麦序信息
             * @param code        请求错误码
             * @param message     请求错误原因
             */
            void onDeleteMicFail(MicQueueUserEntity micSequence, int code, String message);

            /**
             * 切歌 唱歌者下麦成功
             *
             * @param micQueueUserEntity   麦上的队列实体
             * @param currentDuetDeputyUserEntity 唱歌者的signer
             * @param reason               操作理由
             */
            void onSingerUnderMicSucceed(MicQueueUserEntity micQueueUserEntity, CurrentDuetDeputyUserEntity currentDuetDeputyUserEntity, MicSequenceData.MoveReasonEnum reason);

            /**
             * 设置唱歌者下麦失败
             *
             * @param code    错误码
             * @param message 失败原因
             */
            void onSingerUnderMicFailed(int code, String message);
        }
    }

    /**
     * The view receives results that are already decided; it should not issue requests itself but
     * hand user actions to the presenter.
     */
    interface IView extends MVPFrameContract.IView<Fragment> {

        /**
         * 展示初始信息
         *
         * @param userHasMicManagePermission   用户是否拥有管麦的权限
         * @param userHasCompereMicPermission 用户是否拥有主持麦的权限
         */
        void onReceivedInitInfo(boolean userHasMicManagePermission, boolean userHasCompereMicPermission);

        /**
         * 显示麦序
         *
         * @param micSequences  麦序队列信息
         * @param waitSingCount 待演唱的数量
         * @param needShowEmpty 如果没有数据是否显示空界面
         */
        void onReceivedServerMicSuccess(List<MicQueueUserEntity> micSequences, int waitSingCount, boolean needShowEmpty);

        /**
         * 请求服务端麦序失败
         *
         * @param code    请求错误码
         * @param message 请求错误原因
         */
        void onReceivedServerFai(int code, String message);

        /**
         * 从列表删除某个人
         *
         * @param micSequence 请求的麦序信息
         * @param needAnim    是否开启动画
         */
        void onReceivedDeleteMic(MicQueueUserEntity micSequence, boolean needAnim);

        /**
         * 添加至优先的人满
         *
         * @param micSequence 请求的麦序信息
         * @param sendCmd     是否发送Cmd
         */
        void onReceivedPriorityMic(MicQueueUserEntity micSequence, boolean sendCmd);

        /**
         * 抢他官麦的替换歌曲
         *
         * @param otherSongMicQueue 替换后的麦序信息
         */
        void onReceiveReplaceSong(MicQueueUserEntity otherSongMicQueue);

        /**
         * 展示. 上麦成功后，将可以切换到送礼列表 显示此麦序
         *
         * @param myMic       自己的麦序
         * @param userClicked 用户点击了切换
         * @param cmdSong     是否发送歌曲的cmd
         */
        void onReceiveCompereSuccess(MicQueueUserEntity myMic, boolean userClicked, boolean cmdSong);

        /**
         * 麦序界面选择录歌后，切换页面到伴奏页面
         */
        void onReceivedChangeToAccompanyPage();

        /**
         * 中途切换麦序位置后，刷新麦序界面的数据
         *
         * @param micSequence 触发刷新的麦序信息
         * @param sendCmd     是否想要发送切歌的cmd
         */
        void onReceivedRefreshMicData(MicQueueUserEntity micSequence, boolean sendCmd);


        /**
         * 显示或关闭 loading图标
         *
         * @param show true - 展示，false - 关闭
         */
        void showLoading(boolean show);


        /**
         * 麦序改变
         *
         * @param micSequence 改变的麦序信息
         */
        void onReceivedMicQueueChanged(MicQueueUserEntity micSequence);

        /**
         * 麦位歌手变更
         *
         * @param message 合唱变更消息
         */
        void onReceivedMicDuetChangedMessage(MicDuetChangedMessage message);

    }

    /**
     * Receives clicks forwarded from the fragment; requestServerMicSequences is package-private
     * because only the fragment's retry handler in this package calls it.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        /**
         * 点击了用户头像
         *
         * @param micSequence 用户头像所属的麦序信息
         */
        public abstract void onMemberClicked(MicQueueUserEntity micSequence);

        /*
         * 点击上麦演唱
         */
        public abstract void onMicSingClick();

        /**
         * 请求麦序的数据从服务端拿
         */
        abstract void requestServerMicSequences();


        /**
         * 点击了删除当前麦序
         *
         * @param micSequence 被点击的麦序
         * @param needAnim    是否需要动画
         */
        public abstract void onDeleteClick(MicQueueUserEntity micSequence, boolean needAnim);

        /**
         * 点击了切歌当前麦序
         *
         * @param micSequence 被点击的麦序
         * @param needAnim    是否需要动画
         */
        public abstract void onCutSongClick(MicQueueUserEntity micSequence, boolean needAnim);

        /**
         * 点击了优先麦序
         *
         * @param micSequence 被点击的麦序
         */
        public abstract void onPriorityClick(MicQueueUserEntity micSequence);

        /**
         * 点击了权限的替换歌曲
         *
         * @param micSequence 被点击的麦序
         */
        public abstract void onReplaceClick(MicQueueUserEntity micSequence);

        /*
         * 点击上麦主持
         */
        public abstract void onMicCompereClick();

        /**
         * 点击下载歌曲
         */
        public abstract void onDownloadClick(MicQueueUserEntity micQueue);

        /**
         * 合唱用户点击
         */
        public abstract void onDuetMemberClicked(MicQueueUserEntity micSequence, CurrentDuetDeputyUserEntity duetUserEntity);

        /**
         * 邀请合唱用户
         */
        public abstract void invitationDuetUser(MicQueueUserEntity micQueue);

        /**
         * 删除合唱用户
         */
        public abstract void removeDuetUser(MicQueueUserEntity micQueue);
    }
}
